package com.solrerel.voice.module.speaker.chat;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.entity.MessageBean;
import com.solrerel.voice.entity.OnlineStatus;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.network.Payload;
import com.solrerel.voice.util.AppUtils;
import com.solrerel.voice.util.MessageSender;
import com.solrerel.voice.view.ChatView;
import com.solrerel.voice.view.DialogIOSAlert;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import net.evdenex.imui.msglist.commons.models.IMessage;
import net.evdenex.imui.msglist.messages.MsgListAdapter;
import unnamed.AccountApi;
import unnamed.ByteUtils;
import unnamed.JsonMap;
import unnamed.JsonUtils;
import unnamed.LogUtil;
import unnamed.ProtoBytes;
import unnamed.ToastUtil;
import unnamed.UserApi;
import unnamed.VoiceMessagePlayer;
import unnamed.VoicePlayerManager;

/**
 * Chat screen with one friend. It receives message-service broadcasts, sends text in parts, and
 * offers tip, call, device and sub-account actions.
 */
public class FriendChatActivity extends BaseSwipeBackActivity implements View.OnTouchListener {
    public static final String TAG;
    public int counter = 0;
    public int UNREAD_COUNT;
    public int UNREAD_COUNT2;
    public boolean isChecking;
    public int msgCount;
    public ChatBroadcastReceiver messageReceiver;
    public KProgressHUD progressHud;
    public InputMethodManager inputMethodManager;
    public MsgListAdapter msgAdapter;
    public ChatView chatView;
    public DBManager dbManager;
    public NetWorkerService netService;
    public Window window;
    public UserBean friendUser;
    public UserFriendBean friendInfo;
    public long FRIEND_ID;
    public long MY_UID;
    public String FRIEND_NAME;
    public boolean isRemark;
    public boolean isLocalFriend;
    public boolean isRefreshing;
    public boolean isLoaded = false;
    public VoiceMessagePlayer voicePlayer;

    public class ChatScrollListener extends RecyclerView.OnScrollListener {

        public ChatScrollListener() {}

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            FriendChatActivity.setScrollState(FriendChatActivity.this, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (null != layoutManager) {
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                int totalCount = layoutManager.getItemCount();
                // The unread button is hidden and the unread count reset once more than
                // offset+threshold items lie from the first visible row to the end. For example,
                // with 50 items, first visible 40 and offset+threshold 8, 10 > 8 hides it.
                if ((totalCount - firstVisibleItemPosition) > FriendChatActivity.getScrollOffset(FriendChatActivity.this)
                        + FriendChatActivity.getVisibleThreshold(FriendChatActivity.this)) {
                    FriendChatActivity.getChatView(FriendChatActivity.this).getGoUnread().setVisibility(View.GONE);
                    FriendChatActivity.resetUnreadCount(FriendChatActivity.this, 0);
                }
            }
        }
    }

    public final void updateMsgTip(SwitchCompat s, final boolean isChecked) {
        // Local friends are updated at once. Other friends are updated only after the server
        // accepts the change.
        if (isLocalFriend) {
            friendInfo.setMsgTipSet(isChecked);
            dbManager.getFriendDao().updateMsgTip(FRIEND_ID, isChecked ? 1 : 0);
            chatView.getNavView().getRightIcon2().setImageResource(isChecked ? R.drawable.ic_volume_on : R.drawable.ic_volume_off);
            // Turning tips off also stops a voice of playType 1 from this friend if one is playing
            // now. Voices from other targets keep playing.
            if (!isChecked && VoicePlayerManager.getInstance().isPlaying() && VoicePlayerManager.getInstance().playType == 1) {
                if (VoicePlayerManager.getInstance().targetId == FRIEND_ID) {
                    VoicePlayerManager.getInstance().setPlaying(false);
                    VoicePlayerManager.getInstance().setInterrupted(true);
                    VoicePlayerManager.getInstance().stop();
                }
            }
        } else {
            UserApi.getInstance().setMsgTip(context, TAG, FRIEND_ID, isChecked ? 1 : 0, new DefaultNetCallback(context) {
                @Override
                public void onBusinessResult(int code, String msg, @NonNull String requestCode, long requestTime, String jsonData) {
                    super.onBusinessResult(code, msg, requestCode, requestTime, jsonData);
                    friendInfo.setMsgTipSet(isChecked);
                    FriendChatActivity.getDbManager(FriendChatActivity.this).getFriendDao().updateMsgTip(FRIEND_ID, isChecked ? 1 : 0);
                    FriendChatActivity.getChatView(FriendChatActivity.this).getNavView().getRightIcon2().setImageResource(isChecked ? R.drawable.ic_volume_on : R.drawable.ic_volume_off);
                    if (!isChecked && VoicePlayerManager.getInstance().isPlaying() && VoicePlayerManager.getInstance().playType == 1) {
                        if (VoicePlayerManager.getInstance().targetId == FRIEND_ID) {
                            VoicePlayerManager.getInstance().setPlaying(false);
                            VoicePlayerManager.getInstance().setInterrupted(true);
                            VoicePlayerManager.getInstance().stop();
                        }
                    }
                }

                @Override
                public void handleError(int code, String msg) {
                    super.handleError(code, msg);
                    if (s != null) {
                        s.setChecked(isChecked);
                    }
                }
            });
        }
    }

    public final void showDeviceInfo() {
        AccountApi.getInstance().getDeviceInfo(FRIEND_ID, new DefaultNetCallback(context, true) {
            @Override
            public void onBusinessResult(int code, String msg, @NonNull String requestCode, long requestTime, String jsonData) {
                JsonMap jsonMap = JsonUtils.parseObject(jsonData);
                // Missing device fields become empty strings. If the device is offline, only a
                // toast is shown and the page is not opened.
                final String deviceName = (String) jsonMap.getOrDefault("deviceName", "");
                final String deviceUUID = (String) jsonMap.getOrDefault("deviceUUID", "");
                FriendChatActivity.setOnlineStatus(FriendChatActivity.this, (OnlineStatus onlineStatus) -> {
                    if (!onlineStatus.getOnline()) {
                        ToastUtil.show(FriendChatActivity.getOfflineDialogContext(FriendChatActivity.this), R.string.the_current_device_is_offline);
                        return;
                    }
                    HashMap<String, String> splitMap = new HashMap<>();
                    splitMap.put("userId", String.valueOf(FriendChatActivity.getFriendUser(FriendChatActivity.this).getUid()));
                    splitMap.put("nickName", FriendChatActivity.getFriendUser(FriendChatActivity.this).getNickName());
                    splitMap.put("model", deviceName);
                    splitMap.put("deviceNo", deviceUUID);
                    WebActivity.start((Activity) FriendChatActivity.getDeviceActivityContext(FriendChatActivity.this), "http://dev.example", splitMap);
                });
            }
        });
    }

    public final void showAddBlackDialog() {
        DialogIOSAlert dialogAlert = new DialogIOSAlert(context);
        dialogAlert.setTitle(getString(R.string.friend_info_set_add_black_txt));
        dialogAlert.setMessage(getString(R.string.str_add_black_tip_txt));
        dialogAlert.setNegativeButton(getString(R.string.common_cancel), null);
        // Confirming runs onClearClick with the pressed view.
        dialogAlert.setPositiveButton(getString(R.string.common_confirm), v -> onClearClick(v));
        dialogAlert.show();
    }

    public final void openSubAccount() {
        AccountApi.getInstance().getSubAccountToken(friendUser.getUid(), new DefaultNetCallback(context, true) {
            @Override
            public void onBusinessResult(int code, String msg, @NonNull String requestCode, long requestTime, String jsonData) {
                JsonMap jsonMap = JsonUtils.parseObject(jsonData);
                String token = jsonMap.getString("token");
                int onlineState = jsonMap.getIntValue("onlineState");
                // Any onlineState other than 1 counts as offline. Opening the sub-account needs
                // both a non-empty token and an online state.
                onlineState = onlineState == 1 ? 1 : 0;
                if (!TextUtils.isEmpty(token) && onlineState != 0) {
                    SubAccountActivity.Companion.setToken(token);
                    SubAccountActivity.Companion.setCurrentUser(FriendChatActivity.getFriendUser(FriendChatActivity.this));
                    SubAccountActivity.Companion.start((Activity) FriendChatActivity.getSubAccountContext(FriendChatActivity.this));
                } else {
                    ToastUtil.show(FriendChatActivity.getOfflineToastContext(FriendChatActivity.this), R.string.the_current_device_is_offline);
                    FriendChatActivity.refreshMessages(FriendChatActivity.this);
                }
            }
        });
    }

    public final void showCallDialog() {
        DialogIOSAlert dialogAlert = new DialogIOSAlert(context);
        dialogAlert.setTitle(friendUser.getPhoneNum());
        dialogAlert.setTitleGravity(Gravity.CENTER);
        dialogAlert.setNegativeButton(getString(R.string.common_cancel), null);
        dialogAlert.setPositiveButton(getString(R.string.str_call), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notice is dispatched before the HUD appears, and the call itself follows
                // 2000 ms later from placeCall.
                MessageSender.dispatchMessage("102",
                        FriendChatActivity.getSelfUid(FriendChatActivity.this),
                        FRIEND_ID,
                        false,
                        Payload.EvdenexMsg.PayloadType.Notice,
                        false, null);
                showCallingHud();
            }

            public final void placeCall(@NonNull KProgressHUD khud) {
                khud.dismiss();
                try {
                    String phoneNum = "";
                    // The "+" and area code are added only when an area code exists. For example,
                    // area code 44 and number 12345 give "tel:+4412345"; without an area code the
                    // URI is "tel:12345".
                    if (!TextUtils.isEmpty(FriendChatActivity.getFriendUser(FriendChatActivity.this).getAreaCode())) {
                        phoneNum += "+";
                        phoneNum += FriendChatActivity.getFriendUser(FriendChatActivity.this).getAreaCode();
                    }
                    Intent intent;
                    // With CALL_PHONE granted, the call is placed directly. Otherwise, ACTION_DIAL
                    // only opens the dialer with the number filled in.
                    if (AppUtils.hasPermission(Manifest.permission.CALL_PHONE)) {
                        intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum + FriendChatActivity.getFriendUser(FriendChatActivity.this).getPhoneNum()));
                    } else {
                        intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum + FriendChatActivity.getFriendUser(FriendChatActivity.this).getPhoneNum()));
                    }
                    // FLAG_ACTIVITY_NEW_TASK is set on every call intent, whichever action it
                    // carries. Any failure to start the call is logged, not shown to the user.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    LogUtil.error(e.toString());
                }
            }

            public final void showCallingHud() {
                final KProgressHUD khud = KProgressHUD.create(FriendChatActivity.getProgressContext(FriendChatActivity.this))
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .p(getString(R.string.str_is_calling))
                        .o(false)
                        .m(2)
                        .show();
                FriendChatActivity.getHandler(FriendChatActivity.this).postDelayed(() -> placeCall(khud), 2000);
            }
        });
        dialogAlert.show();
    }

    public class ChatBroadcastReceiver extends BroadcastReceiver {

        public ChatBroadcastReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Intents without an action are ignored, and unknown actions fall through the switch.
            if (action == null) return;
            switch (action) {
                case "net.evdenex.im.update_msg_status":
                    String msg = intent.getStringExtra("sessionId");
                    FriendChatActivity.updateMsgStatus(FriendChatActivity.this, msg);
                    break;
                case "net.evdenex.im.msgservice.voice_start":
                    FriendChatActivity.setTypingState(FriendChatActivity.this, false);
                    String s_id = intent.getStringExtra("sessionId");
                    long s_sid = intent.getLongExtra("sourceId", 0);
                    long s_tid = intent.getLongExtra("targetId", 0);
                    int s_ttype = intent.getIntExtra("targetType", 0);
                    // Only target types 1, 6 and 7 count here, and only a voice sent by this
                    // friend to the current user. Missing extras default to 0.
                    if (s_ttype != 1 && s_ttype != 6 && s_ttype != 7) return;
                    if (s_tid != FriendChatActivity.getSelfUid(FriendChatActivity.this)) return;
                    if (s_sid != FRIEND_ID) return;
                    FriendChatActivity.refreshVoiceState(FriendChatActivity.this);
                    FriendChatActivity.markVoiceStarted(FriendChatActivity.this, s_id);
                    break;
                case "net.evdenex.im.msgservice.text_end":
                    String e_id = intent.getStringExtra("sessionId");
                    long e_sid = intent.getLongExtra("sourceId", 0);
                    long e_tid = intent.getLongExtra("targetId", 0);
                    int e_ttype = intent.getIntExtra("targetType", 0);
                    // Text end also accepts type 5 and either direction between the two users. The
                    // list is refreshed only when the current user sent the text.
                    if (e_ttype != 1 && e_ttype != 5 && e_ttype != 6 && e_ttype != 7) return;
                    if ((e_sid == FRIEND_ID && e_tid == FriendChatActivity.getSelfUid(FriendChatActivity.this)) ||
                            (e_sid == FriendChatActivity.getSelfUid(FriendChatActivity.this) && e_tid == FRIEND_ID)) {
                        FriendChatActivity.markTextEnd(FriendChatActivity.this, e_id, e_ttype);
                        if (e_sid == FriendChatActivity.getSelfUid(FriendChatActivity.this)) FriendChatActivity.refreshMessages(FriendChatActivity.this);
                    } else {
                        return;
                    }
                    break;
                case "net.evdenex.im.msgservice.voice_end":
                    String v_id = intent.getStringExtra("sessionId");
                    long v_sid = intent.getLongExtra("sourceId", 0);
                    long v_tid = intent.getLongExtra("targetId", 0);
                    int v_ttype = intent.getIntExtra("targetType", 0);
                    int v_skip = intent.getIntExtra("skipType", 0);
                    if (v_ttype != 1 && v_ttype != 6 && v_ttype != 7) return;
                    if (v_tid != FriendChatActivity.getSelfUid(FriendChatActivity.this)) return;
                    if (v_sid != FRIEND_ID) return;
                    FriendChatActivity.sendMediaMessage(FriendChatActivity.this, v_id, IMessage.MessageType.RECEIVE_VOICE.ordinal(), v_skip);
                    // A skipType of 2 stores the received voice but skips onVoiceEnd.
                    if (v_skip != 2) FriendChatActivity.onVoiceEnd(FriendChatActivity.this);
                    break;
                case "net.evdenex.im.msgservice.send_voice_end": {
                    if (!FriendChatActivity.isSendingVoice(FriendChatActivity.this) && !FriendChatActivity.isRecordingLocked(FriendChatActivity.this)) {
                        ToastUtil.show(FriendChatActivity.getNotFriendToastContext(FriendChatActivity.this), R.string.str_is_not_friend_txt);
                    }
                    if (FriendChatActivity.isReadyToSend(FriendChatActivity.this)) {
                        ToastUtil.show(FriendChatActivity.getBlacklistToastContext(FriendChatActivity.this),
                                R.string.str_you_have_been_join_blacklist_txt);
                    }
                    String s_v_id = intent.getStringExtra("sessionId");
                    FriendChatActivity.sendMediaMessage(FriendChatActivity.this, s_v_id, IMessage.MessageType.SEND_VOICE.ordinal(), 0);
                    FriendChatActivity.refreshMessages(FriendChatActivity.this);
                    break;
                }
                case "net.evdenex.im.msgservice.upfriendstate":
                    FriendChatActivity.refreshFriendState(FriendChatActivity.this);
                    break;
                case "net.evdenex.im.msgservice.sos.dialog":
                    FriendChatActivity.refreshVoiceState(FriendChatActivity.this);
                    break;
                case "net.evdenex.im.msgservice.cancelvoicerecord":
                    FriendChatActivity.getChatView(FriendChatActivity.this).getChatInputView().getRecordVoiceButton().giveUpRecord();
                    break;
            }
        }
    }


    /**
     * Sends one text message as numbered, encoded parts over NetWorkerService, and keeps the
     * message's DB status and list entry in step.
     */
    public class SendMessageRunnable implements Runnable {
        public final MessageBean bean;
        public final String text;
        public final Payload.EvdenexMsg.Builder builder;

        public SendMessageRunnable(@NonNull String text,
                                   @NonNull Payload.EvdenexMsg.Builder builder,
                                   @NonNull MessageBean bean) {
            FriendChatActivity.refreshMessages(FriendChatActivity.this);
            this.text = text;
            this.bean = bean;
            // The snap-chat flag is taken from isVisible when this runnable is built, not when it
            // runs.
            builder.setIsSnapChat(FriendChatActivity.isVisible(FriendChatActivity.this));
            this.builder = builder;
        }

        /**
         * This runs through runOnUiThread. The list is updated only if the message targets the
         * friend in this chat.
         */
        public final void onNetworkFailed() {
            ToastUtil.show(FriendChatActivity.getNetworkToastContext(FriendChatActivity.this), R.string.msg_network_failed);
            if (builder.getTargetId() == FRIEND_ID) {
                FriendChatActivity.getMsgAdapter(FriendChatActivity.this).updateMessage(bean);
            }
        }

        public final void markFailed(String sessionId) {
            // This runs only while the session is still registered, so a session that has already
            // completed or failed is not marked again. Removing the session first means later
            // checks skip it.
            if (FriendChatActivity.getNetService(FriendChatActivity.this).isSending(sessionId)) {
                FriendChatActivity.getNetService(FriendChatActivity.this).removeSendingSession(sessionId);
                FriendChatActivity.getDbManager(FriendChatActivity.this).getMessageDao().updateStatus(bean.getSessionId(), IMessage.MessageStatus.SEND_FAILED.ordinal());
                bean.setMessageStatus(IMessage.MessageStatus.SEND_FAILED);
                String s_id = "net.evdenex.im.update_msg_status";
                Intent intent = new Intent(s_id);
                // Setting the package confines the broadcast to this app. ChatBroadcastReceiver
                // handles this action by refreshing the message status.
                intent.setPackage(getPackageName());
                intent.putExtra("sessionId", sessionId);
                sendBroadcast(intent);
            }
        }

        @Override
        public void run() {
            try {
                if (TextUtils.isEmpty(this.text)) return;
                boolean success = true;
                long startTime = System.currentTimeMillis();
                // The session id is read once from the builder, and every part reuses that
                // builder, so all parts share one session and differ only in part number and
                // payload.
                String sessionId = builder.build().getSessionId();
                FriendChatActivity.getNetService(FriendChatActivity.this).addSendingSession(sessionId);
                int i = 0, pts = 0;
                byte[] bv;
                // Anonymous and non-friend business targets first get the stored key as part 1
                if ((builder.getTargetType() == Payload.EvdenexMsg.TargetType.ToAnonymous) ||
                        (builder.getTargetType() == Payload.EvdenexMsg.TargetType.ToNonFriendBusiness)) {
                    String skey = FriendChatActivity.getDbManager(FriendChatActivity.this).getSessionKeyDao().getKey(FRIEND_ID);
                    // With no stored key, nothing is sent at all, not even the text.
                    if (TextUtils.isEmpty(skey)) return;
                    byte[] fullData = skey.getBytes(StandardCharsets.UTF_8);
                    pts = fullData.length;
                    // Arrays.copyOf zero-pads the key to exactly 400 bytes and byte 399 then holds
                    // the key's real length, so the receiver can strip the padding. For example, a
                    // 16-byte key gives bytes 0–15 key, 16–398 zero, and 399 = 16. The cast keeps
                    // only the low 8 bits of pts.
                    bv = Arrays.copyOf(fullData, 400);
                    bv[399] = (byte) pts;
                    ByteUtils.encode(bv);
                    ProtoBytes bsl = ProtoBytes.copyFrom(bv);
                    // The key always takes part number 1, and i keeps counting from there, so text
                    // parts then start at 2.
                    i++;
                    builder.setPartNumber(i);
                    builder.setPayloadLen(bsl.size());
                    builder.setPayloadBytes(bsl);
                    // Each wait polls every 100 ms. Every wait measures from the same startTime,
                    // so SEND_TIMEOUT limits the whole message, not each part.
                    while (!FriendChatActivity.getNetService(FriendChatActivity.this).isConnected()) {
                        if (System.currentTimeMillis() - startTime >= NetWorkerService.SEND_TIMEOUT) {
                            markFailed(sessionId);
                            return;
                        }
                        Thread.sleep(100);
                    }
                    byte[] a = builder.build().toByteArray();
                    success = FriendChatActivity.getNetService(FriendChatActivity.this).send(a);
                    new StringBuilder().append("send msg: => ").append(success).append("\n PartNumber：").append(i)
                            .append("\n >>").append(builder);
                    Thread.sleep(80);
                }
                // The text goes out in 400-byte parts; the last part number carries the 0xF0000000 flag
                byte[] fullData = text.getBytes(StandardCharsets.UTF_8);
                int totalLen = fullData.length, maxChunkSize = 400;
                new StringBuilder().append("bv.length = ").append(totalLen);
                // The text is split into full 400-byte parts plus one shorter tail, and the flag
                // 0xF0000000 is ORed onto the last part number. For example, 1000 bytes gives
                // parts 1 and 2 of 400 bytes and part 3|0xF0000000 of 200 bytes. With a key part
                // these become 2, 3 and 4|flag.
                int numChunks = totalLen / maxChunkSize;
                int remainingBytes = totalLen % maxChunkSize;
                byte[] chunk = new byte[maxChunkSize];
                for (int j = 0; j < numChunks; j++) {
                    // The buffer is reused for every full part and encoded in place, so it is
                    // reset before the next slice is copied in.
                    Arrays.fill(chunk, (byte) 0);
                    System.arraycopy(fullData, j * maxChunkSize, chunk, 0, maxChunkSize);
                    ByteUtils.encode(chunk);
                    ProtoBytes bs = ProtoBytes.copyFrom(chunk);
                    i++;
                    builder.setPartNumber(i);
                    // When the length is an exact multiple of 400, there is no tail, so the last
                    // full part carries the end flag. For example, 800 bytes gives 1 and then
                    // 2|0xF0000000.
                    if (remainingBytes == 0 && j == numChunks - 1) {
                        builder.setPartNumber(i | 0xF0000000);
                    }
                    builder.setPayloadLen(bs.size());
                    builder.setPayloadBytes(bs);
                    while (!FriendChatActivity.getNetService(FriendChatActivity.this).isConnected()) {
                        if (System.currentTimeMillis() - startTime >= NetWorkerService.SEND_TIMEOUT) {
                            markFailed(sessionId);
                            return;
                        }
                        Thread.sleep(100);
                    }
                    byte[] a = builder.build().toByteArray();
                    if (!FriendChatActivity.getNetService(FriendChatActivity.this).send(a)) {
                        // Once any part fails, success stays false, but the remaining parts are
                        // still sent.
                        success = false;
                    }
                    // Consecutive parts go out at least 80 ms apart. No pause follows the tail
                    // part.
                    Thread.sleep(80);
                    new StringBuilder().append("send msg: => ").append(success).append("\n PartNumber：").append(i)
                            .append("\n >>").append(builder);
                }
                if (remainingBytes > 0) {
                    chunk = new byte[remainingBytes];
                    System.arraycopy(fullData, (numChunks * maxChunkSize), chunk, 0, remainingBytes);
                    ByteUtils.encode(chunk);
                    ProtoBytes bs = ProtoBytes.copyFrom(chunk);
                    i++;
                    builder.setPartNumber(i | 0xF0000000);
                    builder.setPayloadLen(bs.size());
                    builder.setPayloadBytes(bs);
                    while (!FriendChatActivity.getNetService(FriendChatActivity.this).isConnected()) {
                        if (System.currentTimeMillis() - startTime >= NetWorkerService.SEND_TIMEOUT) {
                            markFailed(sessionId);
                            return;
                        }
                        Thread.sleep(100);
                    }
                    byte[] a = builder.build().toByteArray();
                    if (!FriendChatActivity.getNetService(FriendChatActivity.this).send(a)) {
                        success = false;
                    }
                    new StringBuilder().append("send msg: => ").append(success).append("\n PartNumber：").append(i)
                            .append("\n >>").append(builder);
                }
                // The status is written only while the session is still registered. A markFailed
                // that has already run takes precedence and is not overwritten with SEND_GOING.
                if (FriendChatActivity.getNetService(FriendChatActivity.this).isSending(sessionId)) {
                    FriendChatActivity.getDbManager(FriendChatActivity.this).getMessageDao().updateStatus(bean.getSessionId(), success ? IMessage.MessageStatus.SEND_GOING.ordinal() : IMessage.MessageStatus.SEND_FAILED.ordinal());
                    bean.setMessageStatus(success ? IMessage.MessageStatus.SEND_GOING : IMessage.MessageStatus.SEND_FAILED);
                }
                if (!success) {
                    FriendChatActivity.getNetService(FriendChatActivity.this).removeSendingSession(sessionId);
                    runOnUiThread(this::onNetworkFailed);
                } else {
                    if (FriendChatActivity.getNetService(FriendChatActivity.this).isSending(sessionId)) {
                        // After every part has been sent, the thread blocks for 30 s. If nothing
                        // has removed the session from the sending set by then, the message is
                        // marked failed.
                        Thread.sleep(30000);
                        markFailed(sessionId);
                    }
                }
            } catch (InterruptedException e) {
                LogUtil.error(e.toString());
            }
        }
    }
}
