package com.solrerel.voice.module.speaker.chat;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.base.LViewHolder;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.MessageBean;
import com.solrerel.voice.entity.EvdenexMsgBean;
import com.solrerel.voice.entity.TempQrCode;
import com.solrerel.voice.entity.TempSessionInfo;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.entity.UserGroupBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.network.Payload;
import com.solrerel.voice.service.BluetoothService;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.util.AppUtils;
import com.solrerel.voice.util.MessageSender;
import com.solrerel.voice.view.ChatView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import net.evdenex.imui.chatinput.ChatInputView;
import net.evdenex.imui.chatinput.listener.RecordVoiceListener;
import net.evdenex.imui.msglist.commons.models.IMessage;
import net.evdenex.imui.msglist.messages.MsgListAdapter;
import unnamed.DensityUtils;
import unnamed.FileUploader;
import unnamed.JsonUtil;
import unnamed.MediaItem;
import unnamed.SessionIdGenerator;
import unnamed.ToastUtil;
import unnamed.UserApi;
import unnamed.VoiceMessagePlayer;
import unnamed.VoicePlayerManager;

/** 好友/群聊消息收发页面 */
public class FriendChatActivity extends BaseSwipeBackActivity implements View.OnTouchListener {
    /**
     * This counts messages added to this page: every sendMessage call, but only forwards into this
     * conversation.
     */
    public int sentCount = 0;
    public AccountBean account;
    public UserFriendBean friendInfo;
    public long friendId;
    public long selfUid;
    public String friendName;
    public boolean skipFriendCheck;

    public int unreadCount2;
    public ChatView chatView;

    public MsgListAdapter<MessageBean> msgAdapter;
    public DBManager dbManager;
    public String currentSessionId;
    /**
     * Holds the time of the last message sent from this page. Zero means none yet, and both send
     * paths use it to decide whether to show a time label.
     */
    public long lastMsgTime = 0L;
    /**
     * forwardMessage appends to this list and to mediaItems in the same branches, so entries at
     * the same index belong together.
     */
    public final ArrayList uploadSessionIds = new ArrayList<>();
    public final ArrayList mediaItems = new ArrayList<>();
    public boolean snapchatMode = false;
    public boolean trackSession;

    public VoiceMessagePlayer voicePlayer;
    public ChatBroadcastReceiver chatReceiver;

    /**
     * Builds, shows, stores and optionally sends one outgoing message. A non-friend or blacklisted
     * target does not abort: the toast is shown, and the message is still listed and saved with
     * SEND_FAILED but never sent. The returned array holds the builder first and the bean second,
     * and callers read it by position.
     */
    public final Object[] sendMessage(
            final String text, final Payload.EvdenexMsg.PayloadType msgPayloadType,
            final IMessage.MessageType sendMsgType, final boolean sendOut) {
        boolean isFriend = true;
        // skipFriendCheck bypasses only the friend check. The blacklist check below always runs.
        if (!skipFriendCheck) {
            isFriend = isFriend();
            if (!isFriend) {
                ToastUtil.show(context, R.string.str_is_not_friend_txt);
            }
        }
        boolean from2Blacklist = isBlacklisted();
        if (from2Blacklist) {
            ToastUtil.show(context, R.string.str_you_have_been_join_blacklist_txt);
        }

        long sendTime = System.currentTimeMillis();
        final Payload.EvdenexMsg.Builder sendMsg = Payload.EvdenexMsg.newBuilder();
        sendMsg.setTargetId(this.friendId);
        sendMsg.setSourceId(this.selfUid);
        sendMsg.setTargetType(getTargetType()); //目标为个人或群
        SessionIdGenerator sessionIdGenerator = SessionIdGenerator.create();
        sendMsg.setSessionIdLeast(sessionIdGenerator.getLeastBits());
        sendMsg.setSessionIdMost(sessionIdGenerator.getMostBits());
        sendMsg.setTimeStamp(sendTime);
        sendMsg.setPayloadType(msgPayloadType);

        //生成显示的日期
        String dateString = formatTime(sendTime);
        // Zero means no message has been sent yet in this session, so the first one always gets a
        // label. Integer division truncates: a gap of 179,000 ms gives 2 minutes and hides the
        // label, while 180,000 ms gives 3 and shows it.
        if (lastMsgTime != 0) { //如果两次消息的间隔时间小于3分钟，不显示时间
            long diff = sendTime - lastMsgTime;
            long minutes = (diff / 60000);
            if (minutes < 3) { //小于3分钟
                dateString = "";
            }
        }
        // This is updated even when the label is hidden. A steady stream of messages each under 3
        // minutes apart never shows a time again, however long the stream lasts.
        lastMsgTime = sendTime;

        final MessageBean send2Bean = new MessageBean(text, sendMsgType.ordinal());
        send2Bean.setUserInfo(new UserBean(account.getUidLong(), account.getNickName(), this.account.getIcon()));
        if (isFriend && !from2Blacklist) {
            send2Bean.setMessageStatus(IMessage.MessageStatus.SEND_GOING);
        } else {
            send2Bean.setMessageStatus(IMessage.MessageStatus.SEND_FAILED);
        }
        send2Bean.setTimeString(dateString);
        send2Bean.setSessionId(sessionIdGenerator.toString());
        send2Bean.setTargetType(getTargetType().ordinal());
        send2Bean.setSnapchat(snapchatMode);
        // The bean is shown before it is saved or sent, so it appears at once with its initial
        // status.
        msgAdapter.addToStart(send2Bean, true);

        // The message is saved even when it is marked failed, so a refused send still stays in
        // history. buildPartial skips the initialization check that build() would run.
        saveLocalMessage(sendMsg.buildPartial(), send2Bean);

        // Sending happens on a new thread per message, and only when all three conditions hold.
        // With sendOut false the message is only shown and stored.
        if (sendOut && isFriend && !from2Blacklist) {
            new Thread(new SendTask(text, sendMsg, send2Bean)).start();
        }

        sentCount += 1;
        // With trackSession set, this keeps the session id of the latest message sent from this
        // page.
        if (trackSession) {
            currentSessionId = send2Bean.getSessionId();
        }

        return new Object[]{sendMsg, send2Bean};
    }

    /**
     * Shows canned replies only for a temporary session whose QR code belongs to the current user.
     * Without temporary session info the panel is left as it is.
     */
    public final void loadQuickReplies() {
        TempSessionInfo i = this.dbManager.getTagDao().getTempSessionInfo(this.friendId);
        if (i == null) {
            return;
        }
        final LinearLayout quick_reply = findViewById(R.id.ll_quick_reply);
        if (!i.isFromMall()) {
            // The panel stays hidden until the code details confirm ownership.
            quick_reply.setVisibility(View.GONE);

            HashMap<String, Object> params = new HashMap<>();
            params.put("codeId", i.getQrCodeId());
            UserApi.getInstance().getUserCodeDetails(params, new DefaultNetCallback(context) {
                @Override
                public void onBusinessResult(int code, String message, String jsonRaw, long jsonLong, String data) {
                    final TempQrCode qrCode = JsonUtil.fromJson(data, TempQrCode.class);
                    if (qrCode != null && qrCode.getUserId() == selfUid) {
                        quick_reply.setVisibility(View.VISIBLE);

                        final RecyclerView rvQuickReply = FriendChatActivity.this.findViewById(R.id.rv_quick_reply);
                        rvQuickReply.setAdapter(new RecyclerView.Adapter() {
                            final ArrayList replies = new ArrayList();

                            {
                                // Category 1 gets the move-car replies and category 2 the doorbell
                                // replies. Any other category leaves the list empty while the
                                // panel is still shown.
                                if (qrCode.getCodeCategory() == 1) {
                                    replies.add(FriendChatActivity.this.getString(R.string.str_move_car_10_min_arrive));
                                    replies.add(FriendChatActivity.this.getString(R.string.str_move_car_20_min_arrive));
                                    replies.add(FriendChatActivity.this.getString(R.string.str_move_car_30_min_arrive));
                                    replies.add(FriendChatActivity.this.getString(R.string.str_move_car_i_will_not));
                                } else if (qrCode.getCodeCategory() == 2) {
                                    replies.add(FriendChatActivity.this.getString(R.string.str_doorbell_who));
                                    replies.add(FriendChatActivity.this.getString(R.string.str_doorbell_what));
                                    replies.add(FriendChatActivity.this.getString(R.string.str_doorbell_come));
                                    replies.add(FriendChatActivity.this.getString(R.string.str_doorbell_unable));
                                }
                            }

                            @Override
                            public LViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                                return LViewHolder.inflate2(getQuickReplyContext(FriendChatActivity.this), parent, R.layout.recycle_item_label);
                            }

                            // A tap sends the reply at once, going through the same friend and
                            // blacklist checks as typed text.
                            private void onItemClick(String item, View view) {
                                sendMessage(item,
                                        Payload.EvdenexMsg.PayloadType.Text,
                                        IMessage.MessageType.SEND_TEXT, true);
                            }

                            @Override
                            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                                bindItem((LViewHolder) holder, position);
                            }

                            private void bindItem(LViewHolder holder, int position) {
                                final String item = (String) replies.get(position);
                                holder.setViewVisibility(R.id.iv_delete, View.GONE);
                                holder.setViewText(R.id.tv_label, item);
                                holder.rootView.setOnClickListener(view -> onItemClick(item, view));
                            }

                            @Override
                            public int getItemCount() {
                                return replies.size();
                            }
                        });
                    }
                }
            });
        } else {
            quick_reply.setVisibility(View.GONE);
        }
    }


    /**
     * Forwards the stored message to a user or group. targetId zero or below is ignored. Callers
     * pass 1 for a user and 2 for a group.
     */
    public final void forwardMessage(long targetId, int targetType) {
        if (targetId <= 0) {
            return;
        }
        EvdenexMsgBean originalMsg = dbManager.getChatDao().getMessage(friendId, friendName);
        long sendTime = System.currentTimeMillis();
        final Payload.EvdenexMsg.Builder sendMsg = Payload.EvdenexMsg.newBuilder();
        sendMsg.setTargetId(targetId);
        sendMsg.setSourceId(selfUid);
        if (targetType == 2) {
            sendMsg.setSourceGroupId(targetId);
        }
        // Any targetType other than 1 is sent as ToGroup.
        sendMsg.setTargetType(targetType == 1 ? Payload.EvdenexMsg.TargetType.ToUser : Payload.EvdenexMsg.TargetType.ToGroup);
        SessionIdGenerator sessionIdGenerator = SessionIdGenerator.create();
        sendMsg.setSessionIdLeast(sessionIdGenerator.getLeastBits());
        sendMsg.setSessionIdMost(sessionIdGenerator.getMostBits());
        sendMsg.setTimeStamp(sendTime);
        sendMsg.setPayloadType(Payload.EvdenexMsg.PayloadType.forNumber(originalMsg.getPayloadtype()));

        boolean isFriendOrInGroup = false;
        if (targetType == 2) {
            UserGroupBean userGroupBean = dbManager.getGroupDao().getUserGroup(targetId, selfUid);
            // A group forward is allowed only when the member state is 1, the group state is 1 and
            // the user state is 0.
            if (userGroupBean != null
                    && dbManager.getMessageDao().getMemberState(targetId) == 1
                    && userGroupBean.getState() == 1
                    && userGroupBean.getUserState() == 0) {
                isFriendOrInGroup = true;
            }
        } else {
            UserBean userBean = dbManager.getSessionDao().getUser(targetId);
            if (userBean != null) {
                UserFriendBean userFriendBean = userBean.getUserFriend();
                if (userFriendBean != null
                        && userFriendBean.getState() == 1 //是有效好友
                        && !userFriendBean.isBlack2User()) { //没有被对方拉黑
                    isFriendOrInGroup = true;
                }
            }
        }
        int newmsgtype;
        // Only these payload type numbers get their own display type. Any other is shown as text.
        switch (originalMsg.getPayloadtype()) {
            case 7 -> newmsgtype = IMessage.MessageType.SEND_VIDEO.ordinal();
            case 14 -> newmsgtype = IMessage.MessageType.SEND_LOCATION.ordinal();
            case 30 -> newmsgtype = IMessage.MessageType.SEND_NAME_CARD.ordinal();
            case 51 -> newmsgtype = IMessage.MessageType.SEND_IMAGE.ordinal();
            default -> newmsgtype = IMessage.MessageType.SEND_TEXT.ordinal();
        }

        final MessageBean send2Bean = new MessageBean(originalMsg.getText(), newmsgtype);
        send2Bean.setUserInfo(new UserBean(account.getUidLong(), account.getNickName(),
                account.getIcon()));
        if (isFriendOrInGroup) {
            send2Bean.setMessageStatus(IMessage.MessageStatus.SEND_GOING);
        } else {
            send2Bean.setMessageStatus(IMessage.MessageStatus.SEND_FAILED);
        }
        send2Bean.setSessionId(sessionIdGenerator.toString());
        send2Bean.setTargetType(targetType);


        //生成显示的日期
        String dateString = "";

        // Only a forward into the open conversation is listed, timestamped and counted here.
        // Forwards to other targets are only saved and sent, with an empty time string.
        if (targetId == friendId) { //是本页面的会话
            sendTime = System.currentTimeMillis();
            dateString = formatTime(sendTime);
            if (lastMsgTime != 0) { //如果两次消息的间隔时间小于3分钟，不显示时间
                long diff = sendTime - lastMsgTime;
                long minutes = (diff / 60000);
                if (minutes < 3) { //小于3分钟
                    dateString = "";
                }
            }
            lastMsgTime = sendTime;
            send2Bean.setTimeString(dateString);

            msgAdapter.addToStart(send2Bean, true);
            sentCount += 1;

            // Messages of type 3, or type 4 when not snapchat, are queued as media kind 1. Types
            // 7, or 8 when not snapchat, are queued as kind 2 in the branch below. Each entry adds
            // its session id and a media item together.
            if (originalMsg.getMessagetype() == 4 && !send2Bean.isSnapchat()
                    || originalMsg.getMessagetype() == 3) {
                //要上传的消息序列
                uploadSessionIds.add(send2Bean.getSessionId());
                //  [type,url,sessionid]
                MediaItem mediaItem = new MediaItem(1, send2Bean.getText(),
                        send2Bean.getSessionId());
                mediaItems.add(mediaItem);
            }


            if (originalMsg.getMessagetype() == 8 && !send2Bean.isSnapchat()
                    || originalMsg.getMessagetype() == 7) {
                uploadSessionIds.add(send2Bean.getSessionId());
                //  [type,url,sessionid]
                MediaItem mediaItem = new MediaItem(2, send2Bean.getText(),
                        send2Bean.getSessionId());
                mediaItems.add(mediaItem);
            }
        }

        //保存聊天的消息到数据库
        saveLocalMessage(sendMsg.buildPartial(), send2Bean);

        // When the target is not a valid friend or group, the message stays failed and nothing is
        // uploaded or sent.
        if(!isFriendOrInGroup){
            return;
        }

        //需要上传图片等文件
        if (newmsgtype == IMessage.MessageType.SEND_IMAGE.ordinal()
                || newmsgtype == IMessage.MessageType.SEND_VIDEO.ordinal()) {
            int uploadType = 2;
            if (newmsgtype != 7) {
                uploadType = 1;
            }
            FileUploader.getInstance().upload(context, uploadType,
                    send2Bean.getText(), new RetrySendMessageTask(this, targetId, send2Bean, uploadType, sendMsg));
        } else {
            String sendText = send2Bean.getText();
            new Thread(new SendTask(sendText, sendMsg, send2Bean)).start();
        }
    }

    public void initViews() {
        chatView.setOnTouchListener(this);
        chatView.getNavView().getTitle().setTypeface(Typeface.createFromAsset(context.getAssets(), "iconfont.ttf"));
        chatView.getNavView().getTitle().setHeight(DensityUtils.dp2px(context, (float) 24.0f));
        chatView.getNavView().setOnNavListener(this::onNavClick);
        // Speaker mode defaults to on when the preference has never been set.
        boolean etBroadCastHint = AppPrefs.getInstance().getBoolean("keySpeakerMode", true); //扬声器模式
        chatView.getNavView().setLeftSmallIconGone(etBroadCastHint);
        // Volume control and session lock are offered only with a connectable Bluetooth device.
        // The locked session is stored as the string "1," followed by the friend id.
        if (BluetoothService.getActiveInstance() != null && BluetoothService.getActiveInstance().hasConnectableDevice()) {

            chatView.getNavView().getRightIcon2().setOnClickListener(this::onVolumeClick);
            boolean isLockSession =  Objects.equals(AppPrefs.getLockedSession(context),
                    "1," + this.friendId);
            chatView.setLockState(true, isLockSession);
            chatView.setLockOnClickListener(this::toggleSessionLock);
        } else {
            chatView.getNavView().getRightIcon2().setOnClickListener(this::toggleMsgTip);
            chatView.setLockState(false, false);
        }
        // The unread button update is posted to the handler rather than run inline during setup.
        this.messageHandler.postDelayed(this::updateGoUnreadButton, 20L);

        final ChatInputView chatInputView = chatView.getChatInputView();
        //聊天输入框
        chatView.setRecordVoiceListener(new RecordVoiceListener() {

            // The field initializer captures the service when the listener is built, which may be
            // before it is running. onPreRecord refreshes it, and the later callbacks use that
            // refreshed value.
            private NetWorkerService netWorker = NetWorkerService.getInstance();

            // Returning false aborts the recording. Playback is stopped and recording is prepared
            // before the call-state check, so a refusal for an active call still leaves playback
            // stopped.
            @Override
            public boolean onPreRecord() {
                netWorker = NetWorkerService.getInstance();
                if (netWorker == null) { //服务未启动、异常
                    return false;
                }

                if (ContextCompat.checkSelfPermission(getSpeakerRecordContext(FriendChatActivity.this),
                        Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    requestRecordPermission(FriendChatActivity.this);
                    return false;
                }

                if (MessageSender.isOnewayExpired(getSpeakerCheckContext(FriendChatActivity.this), friendId)) {
                    initChatInput(FriendChatActivity.this);
                    return false;
                }

                prepareRecording(FriendChatActivity.this);
                setSpeakerPreparing(FriendChatActivity.this,false);
                VoicePlayerManager.getInstance().stopAll();
                int devicePhoneStatus = this.netWorker.callState;
                // A nonzero call state refuses recording while a phone call is in progress.
                if (devicePhoneStatus != 0) {
                    ToastUtil.show(getSpeakerPhoneContext(FriendChatActivity.this), R.string.str_is_on_the_phone);
                    return false;
                }

                setTypingState(FriendChatActivity.this,true);
                this.netWorker.prepareRecord();
                return true;
            }

            @Override
            public void onStartRecord() {
                getChatView(FriendChatActivity.this).getChatInputView().setRecordButtonImageResource(R.drawable.aurora_recordvoice_record_mic_pres);
                this.netWorker.startRecord();
            }

            @Override
            public void onFinishRecord(File audioFile, int duration) {
                getChatView(FriendChatActivity.this).getChatInputView().setRecordButtonImageResource(R.drawable.aurora_recordvoice_record_mic_nor);
                if (VoicePlayerManager.getInstance().isPlaying()) {
                    VoicePlayerManager.getInstance().stop();
                }

                setSpeakerSending(FriendChatActivity.this,true);

                //结束录音(准备发送)
                NetWorkerService netWorkerService = NetWorkerService.getInstance();
                netWorkerService.finishRecord();
            }

            @Override
            public void onCancelRecord() {
                //取消录音
                this.netWorker.cancelRecord();
            }

            @Override
            public void onStartSending() {
                boolean startsend = this.netWorker.startSending(
                        new HashMap() {
                            {
                                put("DEVICE_TYPE", 1);
                                put("TARGET_ID", friendId);
                                put("SOURCE_ID", selfUid);
                                put("TARGET_TYPE", getTargetTypeOf(FriendChatActivity.this));
                                // While voice is being sent, sending is allowed only when not
                                // already ready. Otherwise it needs the recording lock and also
                                // not being ready.
                                put("CAN_SEND", isSendingVoice(FriendChatActivity.this) ?
                                        !isReadyToSend(FriendChatActivity.this) : isRecordingLocked(FriendChatActivity.this) && !isReadyToSend(FriendChatActivity.this));
                                put("SNAPCHAT", isVisible(FriendChatActivity.this));
                            }
                        });
                // When the service refuses, the recording is dropped through the record-voice
                // button.
                if (!startsend) {
                    //立即取消
                    getChatView(FriendChatActivity.this).getChatInputView().getRecordVoiceButton().giveUpRecord();
                }
            }
        });

        // Without the record permission, the input menu starts dismissed.
        if (ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
            chatView.getChatInputView().dismissMenuLayout();
        }
        // This id always starts with the input menu dismissed.
        if(friendId == 1000L) {
            chatView.getChatInputView().dismissMenuLayout();
        }

        //留音按钮
        chatInputView.setVoiceMailButtonImageResource(R.drawable.ic_voice_mail_nor);
        // Voice mail uses the same flow as the talk button. Only the button images differ, and
        // VOICEMAIL is set on the send parameters.
        chatInputView.getVoiceMailButton().setRecordVoiceListener(new RecordVoiceListener() {

            private NetWorkerService netWorker = NetWorkerService.getInstance();

            @Override
            public boolean onPreRecord() {
                netWorker = NetWorkerService.getInstance();
                if (netWorker == null) { //服务未启动、异常
                    return false;
                }

                if (ContextCompat.checkSelfPermission(getVoiceMailRecordContext(FriendChatActivity.this),
                        Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    requestRecordPermission(FriendChatActivity.this);
                    return false;
                }

                if (MessageSender.isOnewayExpired(getVoiceMailCheckContext(FriendChatActivity.this), friendId)) {
                    initChatInput(FriendChatActivity.this);
                    return false;
                }

                prepareRecording(FriendChatActivity.this);
                setVoiceMailPreparing(FriendChatActivity.this,false);
                VoicePlayerManager.getInstance().stopAll();
                int devicePhoneStatus = this.netWorker.callState;
                if (devicePhoneStatus != 0) {
                    ToastUtil.show(getVoiceMailPhoneContext(FriendChatActivity.this), R.string.str_is_on_the_phone);
                    return false;
                }

                setTypingState(FriendChatActivity.this,true);
                this.netWorker.prepareRecord();
                return true;
            }

            @Override
            public void onStartRecord() {
                chatInputView.setVoiceMailButtonImageResource(R.drawable.ic_voice_mail_pres);
                this.netWorker.startRecord();
            }

            @Override
            public void onFinishRecord(File audioFile, int duration) {
                chatInputView.setVoiceMailButtonImageResource(R.drawable.ic_voice_mail_nor);
                if (VoicePlayerManager.getInstance().isPlaying()) {
                    VoicePlayerManager.getInstance().stop();
                }

                setVoiceMailSending(FriendChatActivity.this,true);

                //结束录音(准备发送)
                NetWorkerService netWorkerService = NetWorkerService.getInstance();
                netWorkerService.finishRecord();
            }

            @Override
            public void onCancelRecord() {
                //取消录音
                this.netWorker.cancelRecord();
            }

            @Override
            public void onStartSending() {
                boolean startsend = this.netWorker.startSending(
                        new HashMap() {
                            {
                                put("DEVICE_TYPE", 1);
                                put("TARGET_ID", friendId);
                                put("SOURCE_ID", selfUid);
                                put("TARGET_TYPE", getTargetTypeOf(FriendChatActivity.this));
                                put("CAN_SEND", isSendingVoice(FriendChatActivity.this) ?
                                        !isReadyToSend(FriendChatActivity.this): isRecordingLocked(FriendChatActivity.this) && !isReadyToSend(FriendChatActivity.this));
                                put("VOICEMAIL", true);
                                put("SNAPCHAT", isVisible(FriendChatActivity.this));
                            }
                        });
                if (!startsend) {
                    //立即取消
                    getChatView(FriendChatActivity.this).getChatInputView().getRecordVoiceButton().giveUpRecord();
                }
            }
        });

        //选择拨打电话 按钮点击事件
        chatInputView.getCallPhoneButton().setOnClickListener(this::onExtraClick);
        View smallLeftButton = chatInputView.getSmallLeftButton();
        // ColorStateList takes the first matching state set. The enabled color must come first,
        // and the empty set catches every other state.
        smallLeftButton.setBackgroundTintList(new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_enabled},
                new int[]{}
        }, new int[]{
                -11828755, //可用状态颜色
                -5592406
        }));
        smallLeftButton.setOnClickListener(this::onMoreClick);
        View smallRightButton = chatInputView.getSmallRightButton();
        smallRightButton.setBackgroundTintList(new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_enabled},
                new int[]{}
        }, new int[]{
                -11828755, //可用状态颜色
                -5592406
        }));
        smallRightButton.setOnClickListener(this::onOptionClick);

        // For this id the input bar and the lock are hidden, so the page is read-only.
        if(friendId == 2000) {
            chatView.setLockState(false, false);
            chatView.getChatInputView().setVisibility(View.GONE);
        }
        // The location button is kept only for the "cn" region. Comparing on the literal also
        // covers a null region.
        if (!"cn".equals(account.getRegion())) {
            chatView.getChatInputView().showLocationBtn(false);
        }

        //加载快速回复
        loadQuickReplies();
        if (AppUtils.isLiteMode()) {
            chatView.getChatInputView().showMoreBtn(false);
            chatView.getChatInputView().getVoiceMailButton().setVisibility(View.GONE);
            chatView.getChatInputView().getCallPhoneButton().setVisibility(View.GONE);
        }
    }

    /**
     * The input is cleared even when sendMessage marked the message failed, because that path
     * returns normally.
     */
    public final void sendTextMessage(String text) {
        chatView.getChatInputView().sending(true);
        this.sendMessage(text, Payload.EvdenexMsg.PayloadType.Text,
                IMessage.MessageType.SEND_TEXT, true);
        chatView.getChatInputView().sending(false);
        chatView.getChatInputView().getInputView().getText().clear();
    }


    public final boolean isBlacklisted() {
        return dbManager.getSessionDao().isBlacklisted(friendId);
    }

    public final boolean isFriend() {
        return dbManager.getSessionDao().isFriend(friendId);
    }

}
