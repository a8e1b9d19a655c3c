package com.solrerel.voice.module.speaker.chat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.luck.picture.lib.interfaces.OnCallbackListener;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.MessageBean;
import com.solrerel.voice.entity.EvdenexMsgBean;
import com.solrerel.voice.entity.OnlineStatus;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.speaker.friend.FriendInfoActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.network.Payload;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.util.AppUtils;
import com.solrerel.voice.util.MessageSender;
import com.solrerel.voice.util.NotificationUtils;
import com.solrerel.voice.view.ChatView;
import com.solrerel.voice.view.NavView;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimerTask;
import net.evdenex.imui.msglist.commons.models.IMessage;
import net.evdenex.imui.msglist.messages.MsgListAdapter;
import net.evdenex.imui.msglist.messages.ViewHolderController;
import unnamed.AudioFocusUtil;
import unnamed.DateUtils;
import unnamed.DensityUtils;
import unnamed.DeviceHelper;
import unnamed.IndexableEntity;
import unnamed.MediaProcessor;
import unnamed.SessionCleaner;
import unnamed.TimeFormatUtils;
import unnamed.ToastUtil;
import unnamed.UserApi;
import unnamed.VoiceMessagePlayer;
import unnamed.VoicePlayerManager;

public class FriendChatActivity extends BaseSwipeBackActivity implements View.OnTouchListener {

    public ChatScrollListener scrollListener;
    public static final String TAG;
    public ChatView chatView;
    public MsgListAdapter msgAdapter;

    public Window window;

    public long friendId;    // 好友的ID
    public long selfUid;
    public String friendName;
    public int countP = 0;
    public VoiceMessagePlayer voicePlayer;

    /**
     * friendList and mediaItems are parallel lists: the session id at an index in friendList
     * belongs to the media entry at the same index in mediaItems. Every add, insert, remove and
     * clear must touch both, or index-based removal pairs the wrong entries.
     */
    public final ArrayList<String> friendList = new ArrayList<>();
    public final ArrayList<IndexableEntity> mediaItems = new ArrayList<>();

    public boolean blackToFriend;

    public UserFriendBean friendInfo;
    public UserBean friendUser;
    public AccountBean account;
    public DBManager dbManager;
    public boolean flagI;
    public boolean flagJ;
    public boolean flagL;
    public boolean flagM;
    public boolean flagO = false;
    public int countM;
    public int unreadCount2;
    public String alias;
    public boolean pendingLocation;
    public String currentSessionId;
    public KProgressHUD progressHud;

    public boolean isReceiveAnimating;

    public ChatBroadcastReceiver messageReceiver;

    public boolean hasLoaded = false;

    public int pageIndex = 1; // 消息页码
    public int pageSize = 20; // 每页计数

    public PopupWindow popupWindow;
    public SwitchCompat autoPlaySwitch;
    public MessageBean lastMessage;
    public TimerTask timerTask;

    /**
     * Re-reads one message by session id and updates it in the list. If the row is gone from the
     * database, the message is dropped from the adapter and from both media lists instead. Rows
     * for another target are ignored.
     */
    public final void refreshMessage(String sessionId) {
        EvdenexMsgBean historyMsgBean = dbManager.getChatDao().findMessage(friendId, sessionId);
        if (historyMsgBean != null) {
            if (historyMsgBean.getTargetid() != friendId) {
                return;
            }
            long timestamp = historyMsgBean.getTimestamp();
            long prevTimestamp = dbManager.getChatDao().getPreviousTimestamp(friendId,
                    Payload.EvdenexMsg.TargetType.ToUser.ordinal(), timestamp);
            // 与上一条消息间隔至少3分钟时显示时间
            String timeText = prevTimestamp > 0L && (timestamp - prevTimestamp) / 60000L >= 3L ? formatTime(timestamp) : "";
            MessageBean messageBean = new MessageBean(historyMsgBean.getText(), historyMsgBean.getMessagetype());
            if (historyMsgBean.getSourceid() == selfUid) {
                messageBean.setUserInfo(
                        new UserBean(account.getUidLong(),
                                account.getNickName(),
                                account.getIcon()));
            } else {
                messageBean.setUserInfo(
                        new UserBean(friendId,
                                friendUser.getName(),
                                friendUser.getAvatar()));
            }
            // The stored status is used as an index into the enum, so a value outside its range
            // throws here.
            messageBean.setMessageStatus(IMessage.MessageStatus.values()[historyMsgBean.getMessagestatus()]);
            messageBean.setMediaFilePath(historyMsgBean.getMediaFilePath());
            messageBean.setDuration(historyMsgBean.getDuration());
            messageBean.setTimestamp(historyMsgBean.getTimestamp());
            messageBean.setTimeString(timeText);
            messageBean.setOffline(historyMsgBean.isOffline());
            messageBean.setSessionId(historyMsgBean.getSessionid());
            messageBean.setTargetType(historyMsgBean.getTargettype());
            messageBean.setSnapchat(historyMsgBean.isSnapchat());
            msgAdapter.updateMessage(messageBean);
            // 请求位置的消息已送达，打开位置页面
            if (pendingLocation && Objects.equals(currentSessionId, messageBean.getSessionId())
                    && (messageBean.getMessageStatus() == IMessage.MessageStatus.SEND_ARRIVED
                    || messageBean.getMessageStatus() == IMessage.MessageStatus.SEND_LISTENED)) {
                pendingLocation = false;
                handler.removeMessages(102);
                KProgressHUD hud = progressHud;
                if (hud != null) {
                    hud.k();
                    progressHud = null;
                }
                LocationActivity.LAUNCHER.start((Activity) context, friendId);
            }
        } else {
            msgAdapter.deleteById(sessionId);
            // Removal is by the index found in friendList, applied to both lists, which relies on
            // them staying the same size and order.
            int index = friendList.indexOf(sessionId);
            if (index > -1) {
                friendList.remove(index);
                mediaItems.remove(index);
            }
        }
    }

    public final void setKeepScreenOn(boolean keep) {
        // 设置屏幕常亮
        "设置屏幕常亮: ".concat(String.valueOf(keep));
        if (keep) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * A blacklisted friend closes this chat and opens the friend's info page. When flagL is set,
     * the local session, notification, settings, friend, group and chat rows are deleted first and
     * the recent and unread views are told to refresh.
     */
    public final void updateChatUi() {
        if (blackToFriend) {
            // 隐藏输入框视图
            chatView.getChatInputView().setVisibility(View.GONE);
            if (flagL) {
                SessionCleaner.getInstance().clear(friendId);
                // The notification id is the friend id cut to its low 32 bits by intValue.
                NotificationUtils.cancel(context, Long.valueOf(friendId).intValue());
                dbManager.getSettingDao().deleteByTarget(friendId, 1);
                dbManager.getFriendDao().deleteByTarget(friendId);
                dbManager.getGroupDao().deleteByTarget(friendId, 1);
                dbManager.getChatDao().deleteByTarget(friendId, 1);
                sendBroadcast(new Intent("net.evdenex.im.msgservice.uprecent"));
                sendBroadcast(new Intent("net.evdenex.im.msgservice.unreadcount"));
            }

            FriendInfoActivity.start((Activity) context, friendId);
            finish();
        } else {
            // 显示输入框视图
            chatView.getChatInputView().setVisibility(View.VISIBLE);
            chatView.setMenuClickListener(menuClickListener);
            chatView.setOnMoreClickListener(moreClickListener);
            // The alias replaces the friend's name only when flagL is set and flagM is not. The
            // bluetooth mark is appended only when both flagI and flagJ are set.
            chatView.setNavTitle(String.format(Locale.getDefault(), "%s%s",
                    flagL && !flagM ? alias : friendUser.getName(),
                    (flagI && flagJ) ? getString(R.string.str_icon_bluetooth) : ""));
            chatView.getNavView().setShowRightIcon(isFriend() && !blackToFriend);

            ImageView rightIcon2 = chatView.getNavView().getRightIcon2();
            rightIcon2.setVisibility(flagL || (isFriend() && !blackToFriend) ? View.VISIBLE : View.GONE);
            rightIcon2.setImageResource(friendInfo.isMsgTipSet() ? R.drawable.ic_volume_on : R.drawable.ic_volume_off);
            // The call button is hidden when calls are disabled, the friend id is 1000, the dial
            // state is not 1, the wifi state is not 0, there is no phone number, or the friend is
            // a derived sub.
            chatView.getChatInputView().getCallPhoneButton().setVisibility((AppUtils.isCallDisabled()
                    || (friendId == 1000)
                    || friendUser.getDialState() != 1
                    || friendUser.getWifiState() != 0
                    || TextUtils.isEmpty(friendUser.getPhoneNum())
                    || friendUser.isDeriveSub()) ? View.GONE : View.VISIBLE);
            chatView.getChatInputView().getVoiceMailButton().setVisibility((friendId == 1000) || friendUser.getWifiState() != 0 ? View.GONE : View.VISIBLE);

            // The small buttons appear only in wifi state 1 for the user's own sub. The left one
            // also needs a device type other than 101, and the right one a supported device code.
            boolean showSmallButtons = friendUser.getWifiState() == 1;
            boolean mySub = friendUser.isMySub();
            boolean showSmallLeftButton = showSmallButtons && mySub && friendUser.getDevType() != 101;
            boolean showSmallRightButton = showSmallButtons && mySub && DeviceHelper.isSupported(friendUser.getDevCode());

            chatView.getChatInputView().getSmallLeftButton().setVisibility(showSmallLeftButton ? View.VISIBLE : View.GONE);
            chatView.getChatInputView().getSmallRightButton().setVisibility(showSmallRightButton ? View.VISIBLE : View.GONE);

            boolean isDisplayPosition = friendUser.isDisplayPosition();
            // Position sharing counts only when the week string contains today's weekday and the
            // current time falls between the two whole hours in "begin-end". For example, "8-18"
            // checks 8:00 to 18:00. A null string, a missing dash or a non-number throws and hides
            // the button.
            if (isDisplayPosition) {
                // 检查当前时间是否在共享时间段内
                try {
                    String positionWeek = friendUser.getDisplayPositionWeek();
                    String weekdayString = TimeFormatUtils.getWeekday(System.currentTimeMillis());
                    if (positionWeek.contains(weekdayString)) {
                        String dPositionTime = friendUser.getDisplayPositionTime();
                        String[] split = dPositionTime.split("-");
                        String sbegin = split[0];
                        String send = split[1];
                        isDisplayPosition = DateUtils.isInTimeRange(Integer.parseInt(sbegin), 0, Integer.parseInt(send), 0);
                    } else {
                        isDisplayPosition = false;
                    }
                } catch (Exception e) {
                    isDisplayPosition = false;
                }
            }
            if (isDisplayPosition) {
                chatView.getRequestLocationBtn().setVisibility(View.VISIBLE);
                chatView.getRequestLocationBtn().setOnClickListener(this::requestLocation);
            } else {
                chatView.getRequestLocationBtn().setVisibility(View.GONE);
            }

            // In wifi state 1 the more and emoji buttons are hidden, and text input stays only if
            // AppUtils allows it.
            chatView.getChatInputView().showMoreBtn(friendUser.getWifiState() != 1);
            chatView.getChatInputView().showEmojiBtn(friendUser.getWifiState() != 1);
            chatView.getChatInputView().showInputBtn(friendUser.getWifiState() != 1 || AppUtils.isInputEnabled(context));
            chatView.getChatInputView().showLocationBtn(!flagO);
            // With device association open, snapchat mode also needs a connected association
            // device.
            if (account.isDeviceAssociationOpened()) {
                chatView.getChatInputView().openSnapchatMode(flagO && account.hasConnectedAssociationDevice());
            } else {
                chatView.getChatInputView().openSnapchatMode(flagO);
            }
        }
    }

    public final void onClearClick(final View view) {
        deleteChatHistory();
    }

    /**
     * Only mediaType 1 (picture) and 2 (video) are handled; any other value returns without
     * sending.
     */
    public final void sendMediaMessage(final String content, String name, final int mediaType) {
        IMessage.MessageType messageType;
        Payload.EvdenexMsg.PayloadType payloadType;

        if (mediaType == 1) {
            payloadType = Payload.EvdenexMsg.PayloadType.Picture;
            messageType = IMessage.MessageType.SEND_IMAGE;
        } else if (mediaType == 2) {
            payloadType = Payload.EvdenexMsg.PayloadType.Video;
            messageType = IMessage.MessageType.SEND_VIDEO;
        } else {
            return;
        }

        Object[] objects = sendMessage(content, payloadType, messageType, false);
        Payload.EvdenexMsg.Builder evdenexMessage = (Payload.EvdenexMsg.Builder) objects[0];
        MessageBean message = (MessageBean) objects[1];

        // The media lists get the entry before the friend check, so it is indexed even when no
        // upload is started.
        friendList.add(message.getSessionId());
        IndexableEntity indexableEntity = new IndexableEntity(mediaType, content, message.getSessionId());
        mediaItems.add(indexableEntity);

        boolean isFriend = (flagL || isFriend());
        if (isFriend && !isBlacklisted()) {
            SendMessageTask task = new SendMessageTask(this, message, mediaType, evdenexMessage);
            MediaProcessor.getInstance().process(context, mediaType, content, name, task);
        }
    }

    public final void onSettingsClick(View view) {
        AppUtils.openPermissionSettings(context, -1);
    }

    public final void onSettingsClick2(View view) {
        AppUtils.openPermissionSettings(context, -1);
    }

    /**
     * Reports a denial and explains the first permission only while the fragment still has a
     * context, so permissions must hold at least one entry.
     */
    public final void onPermissionCallback(Fragment fragment, String[] permissions, int requestCode, OnCallbackListener callback) {
        Context forbiddenContext = fragment.getContext();
        if (forbiddenContext != null) {
            callback.onCall(Boolean.FALSE);
            showPermissionDialog(forbiddenContext, permissions[0]);
        } else {
            callback.onCall(Boolean.TRUE);
        }
    }

    /**
     * Only takes effect while the receive animation runs. Whether the list scrolls depends on the
     * last item being visible.
     */
    public final void updateReceivedMessage(MessageBean message) {
        "添加收听动画 = ".concat(String.valueOf(isReceiveAnimating));
        if (isReceiveAnimating) {
            msgAdapter.updateOrAddMessage(message.getSessionId(), message, isLastItemVisible());
        }
    }

    public final void onCancelClick(View v) {
        closePopup();
    }

    public final void onCancelClick2(View v) {
        closePopup();
    }

    public final void onSwitchChanged(CompoundButton button, boolean isChecked) {
        setAutoPlaySwitch(this.autoPlaySwitch, !isChecked);
    }

    /**
     * Places the menu under the title bar, offset 5% of menuMargin to the right and 100 px below
     * the view height. For example, with menuMargin 1000 the offset is 50 px and the width is 900
     * px. A height of -2 is WRAP_CONTENT.
     */
    public final void showPopupMenu(View view, int menuMargin) {
        // 计算弹出窗口显示的位置
        int viewHeight = view.getHeight();
        if (this.popupWindow.isShowing()) {
            PopupWindow popupWindow = this.popupWindow;
            NavView titleBar = chatView.getNavView();
            int menuWidth = (int) (0.9 * menuMargin);
            popupWindow.update(titleBar, (int) (0.1 * menuMargin / 2), viewHeight + 100, menuWidth, -2);
        } else {
            PopupWindow popupWindow = this.popupWindow;
            NavView navView = chatView.getNavView();
            popupWindow.showAsDropDown(navView, (int) (0.1 * menuMargin / 2), viewHeight + 100);
        }
    }

    public final void onLocationRequestCancel(DialogInterface dialog) {
        pendingLocation = false;
        handler.removeMessages(102);
    }

    /**
     * An online friend opens the location page at once. Otherwise a request text is sent and the
     * answer is awaited for up to 10 seconds; refreshMessage or message 102 ends the wait, and
     * cancelling the dialog clears it.
     */
    public final void onLocationStatusResult(OnlineStatus status) {
        boolean onlineStatus = status.getOnline();
        if (onlineStatus) {
            LocationActivity.LAUNCHER.start((Activity) context, friendId);
        } else {
            pendingLocation = true;
            // Any earlier timeout and dialog are dropped first so that a repeated request never
            // leaves two timers or two stacked dialogs.
            handler.removeMessages(102);
            if (progressHud != null) {
                progressHud.k();
            }

            progressHud = KProgressHUD.i(context)
                    .p(getString(R.string.str_requesting_location))
                    .u()
                    .n(this::onLocationRequestCancel)
                    .t();
            handler.sendEmptyMessageDelayed(102, 10000);

            // 给好友发送请求位置的消息
            sendMessage(
                    getString(R.string.str_im_request_to_see_your_location),
                    Payload.EvdenexMsg.PayloadType.Text,
                    IMessage.MessageType.SEND_TEXT,
                    true);
        }
    }

    public final void requestLocation(View view) {
        queryOnlineStatus(this::onLocationStatusResult);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Records the raw touch point, with y raised by 80 px, and always passes the event on.
        countM = (int) ev.getRawX();
        unreadCount2 = (int) ev.getRawY() - 80;
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Both media lists are cleared together before the history is reloaded, so they stay in step
     * with the adapter.
     */
    public final void reloadMessages() {
        friendList.clear();
        mediaItems.clear();
        List<MessageBean> messages = loadHistoryMessages();
        msgAdapter.clear();
        msgAdapter.addToEndChronologically(messages);
        scrollToBottom2();
    }

    /**
     * Loads the next page of history. pageIndex advances even when the page comes back empty.
     */
    public final void loadMoreHistory() {
        List<MessageBean> datas = new ArrayList<>();
        "偏移量 mOffsetCount = ".concat(String.valueOf(countP));
        int type = Payload.EvdenexMsg.TargetType.ToUser.ordinal();
        List<EvdenexMsgBean> list = dbManager.getChatDao().queryMessages(friendId, type, pageIndex, pageSize, countP);
        pageIndex++;

        // Items are inserted at index 0 of the media lists and compared with the following item,
        // so the page is expected newest first; after the loop the media lists run oldest to
        // newest.
        for (int i = 0; i < list.size(); i++) {
            EvdenexMsgBean historyMsgBean = list.get(i);
            MessageBean messageBean = new MessageBean(historyMsgBean.getText(), historyMsgBean.getMessagetype());
            if (historyMsgBean.getSourceid() == selfUid) {
                messageBean.setUserInfo(
                        new UserBean(account.getUidLong(),
                                account.getNickName(),
                                account.getIcon()));
            } else {
                messageBean.setUserInfo(
                        new UserBean(friendId,
                                friendUser.getName(),
                                friendUser.getAvatar()));
            }
            messageBean.setMessageStatus(IMessage.MessageStatus.values()[historyMsgBean.getMessagestatus()]);
            messageBean.setMediaFilePath(historyMsgBean.getMediaFilePath());
            messageBean.setDuration(historyMsgBean.getDuration());
            messageBean.setOffline(historyMsgBean.isOffline());
            messageBean.setSessionId(historyMsgBean.getSessionid());
            messageBean.setTargetType(historyMsgBean.getTargettype());
            messageBean.setSnapchat(historyMsgBean.isSnapchat());

            // 时间分割线,间隔是3分钟
            String timeText = formatTime(historyMsgBean.getTimestamp());
            long ts_ = historyMsgBean.getTimestamp();
            if (i < list.size() - 1) {
                EvdenexMsgBean tmp = list.get(i + 1);
                long diff = (ts_ - tmp.getTimestamp()) / (60 * 1000);
                if (diff < 3) {
                    timeText = "";
                }
            }

            messageBean.setTimestamp(historyMsgBean.getTimestamp());
            messageBean.setTimeString(timeText);
            datas.add(messageBean);

            // Types 3, and 4 when not snapchat, are indexed as pictures (1). Types 7, and 8 when
            // not snapchat, are indexed as videos (2). These are the same codes that
            // sendMediaMessage uses.
            if ((historyMsgBean.getMessagetype() == 4
                    && !messageBean.isSnapchat()) || historyMsgBean.getMessagetype() == 3) {
                friendList.add(0, messageBean.getSessionId());
                IndexableEntity indexableEntity = new IndexableEntity(1, messageBean.getText(), messageBean.getSessionId());
                mediaItems.add(0, indexableEntity);
            }
            if ((historyMsgBean.getMessagetype() == 8
                    && !messageBean.isSnapchat()) || historyMsgBean.getMessagetype() == 7) {
                friendList.add(0, messageBean.getSessionId());
                IndexableEntity indexableEntity = new IndexableEntity(2, messageBean.getText(), messageBean.getSessionId());
                mediaItems.add(0, indexableEntity);
            }
        }

        // This call comes before the empty check so it runs even when the page has no rows.
        chatView.getRefreshLayout().v();
        if (datas.size() <= 0) {
            return;
        }

        msgAdapter.addToEndChronologically(datas);
        // Scrolls up by 40 dp so that the newly added older messages come into view.
        int move = DensityUtils.dp2px(context, 40.0F);
        chatView.getMessageListView().smoothScrollBy(0, -move);
    }

    /**
     * Deletes the chat on the server first. All local cleanup happens only in the callback, after
     * which a "8" notice command goes to the friend and the screen closes.
     */
    public final void deleteChatHistory() {
        String selectedFilter = TAG;
        String userId = String.valueOf(friendId);

        UserApi.getInstance().deleteChat(context, selectedFilter, userId, new DefaultNetCallback(context) {
            @Override
            public void onBusinessResult(int code, String text, String info, long start, String requestId) {
                // Playback is stopped only if it belongs to this friend's one-to-one conversation
                // (target type 1).
                if (VoicePlayerManager.getInstance().isActive() && VoicePlayerManager.getInstance().targetType == 1
                        && VoicePlayerManager.getInstance().targetId == friendId) {
                    VoicePlayerManager.getInstance().setActive(false);
                    VoicePlayerManager.getInstance().setStopped(true);
                    VoicePlayerManager.getInstance().release();
                }
                //删除相关的通知、未读、消息
                SessionCleaner.getInstance().clear(friendId);
                NotificationUtils.cancel(getNotificationContext(FriendChatActivity.this), Long.valueOf(friendId).intValue());
                getDbManager(FriendChatActivity.this).getSettingDao().deleteByTarget(friendId, 1);
                getDbManager(FriendChatActivity.this).getFriendDao().deleteByTarget(friendId);
                getDbManager(FriendChatActivity.this).getGroupDao().deleteByTarget(friendId, 1);
                getDbManager(FriendChatActivity.this).getChatDao().deleteByTarget(friendId, 1);
                sendBroadcast(new Intent("net.evdenex.im.msgservice.uprecent"));
                sendBroadcast(new Intent("net.evdenex.im.msgservice.unreadcount"));

                MessageSender.sendCommand(
                        "8",
                        getSelfUidOf(FriendChatActivity.this),
                        friendId,
                        false,
                        Payload.EvdenexMsg.PayloadType.Notice,
                        null);

                getOnBackPressedDispatcher().onBackPressed();
            }
        });
    }

    /**
     * Tapping the message whose animation is running stops it. Tapping any other message stops
     * current playback and starts that one.
     */
    public final void playVoiceMessage(MessageBean messageBean, boolean messagePlayed) {

        String localPath = messageBean.getMediaFilePath();
        String msgId = messageBean.getSessionId();

        // 如果点击的项正在动画，则停止动画
        if (ViewHolderController.getInstance().getLastMsgId().equals(msgId)) {
            if (voicePlayer != null && voicePlayer.isPlaying()) {
                voicePlayer.stop();
            }
            msgAdapter.setCurPlayVoiceMsgId("");
            AudioFocusUtil.abandonFocus(this);  // 放弃音频焦点
        } else {
            // 停止之前的播放
            if (voicePlayer != null && voicePlayer.isPlaying()) {
                voicePlayer.stop();
            }

            lastMessage = messageBean;
            // 开始新的播放
            voicePlayer = new VoiceMessagePlayer(localPath);
            voicePlayer.setOnEventListener(new VoiceMessagePlayer.OnPlayListener() {
                @Override
                public void onPrepare(VoiceMessagePlayer player) {
                    // Player callbacks are moved to the UI thread before they touch views.
                    runOnUiThread(this::stopSnapchatCountdown);
                    setMicEnabled(FriendChatActivity.this, true);
                    resetPlayState(FriendChatActivity.this);
                    // 获取音频焦点
                    AudioFocusUtil.requestFocus(getPlaybackContext(FriendChatActivity.this));
                    EvdenexIMApp.getInstance().setVoicePlaying(true);
                }

                @Override
                public void onStopped(VoiceMessagePlayer player, long result) {
                    runOnUiThread(() -> handlePlaybackEvent(result, player, messagePlayed));
                }

                private void stopSnapchatCountdown() {
                    // 移除阅后即焚的读秒
                    if (getLastMessage(FriendChatActivity.this).getType() == 6
                            || getLastMessage(FriendChatActivity.this).getType() == 19) {
                        if (getLastMessage(FriendChatActivity.this).isSnapchat()) {
                            ViewHolderController.getInstance().stopSnapchatCountdownTimer(getLastMessage(FriendChatActivity.this).getSessionId());
                        }
                    }
                }

                private void handlePlaybackEvent(long eventCode, VoiceMessagePlayer vp, boolean b) {
                    if (getLastMessage(FriendChatActivity.this).getType() == 6
                            || getLastMessage(FriendChatActivity.this).getType() == 19) {
                        if (getLastMessage(FriendChatActivity.this).isSnapchat()) {
                            ViewHolderController.getInstance().startSnapchatCountdownTimer(getLastMessage(FriendChatActivity.this), null, 3);
                        }
                    }

                    // -2 means the file is missing, -3 stops the player and releases audio focus,
                    // and -1 ends the play state while keeping focus. Any other code acts only
                    // when the player state is 2.
                    switch ((int) eventCode) {
                        case -2:
                            setMicEnabled(FriendChatActivity.this, false);
                            finishPlayState(FriendChatActivity.this);
                            ToastUtil.show(getErrorContext(FriendChatActivity.this), R.string.str_file_not_exist);
                            msgAdapter.setCurPlayVoiceMsgId("");
                            ViewHolderController.getInstance().notifyAnimStop();
                            ViewHolderController.getInstance().setLastMsgId("", getLastMessage(FriendChatActivity.this).getType() == IMessage.MessageType.SEND_VOICE.ordinal());
                            break;
                        case -3:
                            setMicEnabled(FriendChatActivity.this, false);
                            finishPlayState(FriendChatActivity.this);
                            if (vp != null && vp.isPlaying()) {
                                vp.stop();
                            }
                            msgAdapter.setCurPlayVoiceMsgId("");
                            ViewHolderController.getInstance().notifyAnimStop();
                            ViewHolderController.getInstance().setLastMsgId("", getLastMessage(FriendChatActivity.this).getType() == IMessage.MessageType.SEND_VOICE.ordinal());
                            AudioFocusUtil.abandonFocus(getStopContext(FriendChatActivity.this));
                            break;
                        default:
                            if (vp.getState() == 2) {
                                msgAdapter.setCurPlayVoiceMsgId("");
                                ViewHolderController.getInstance().notifyAnimStop();
                                ViewHolderController.getInstance().setLastMsgId("", getLastMessage(FriendChatActivity.this).getType() == IMessage.MessageType.SEND_VOICE.ordinal());

                                EvdenexIMApp.getInstance().setVoicePlaying(false);

                                // When messagePlayed is set and the network worker is not busy,
                                // playback moves on to the message resolved after this one.
                                // Otherwise the chain stops and focus is released.
                                if (getNetWorker(FriendChatActivity.this).isBusy()) {
                                    setMicEnabled(FriendChatActivity.this, false);
                                    finishPlayState(FriendChatActivity.this);
                                } else {
                                    if (b) {
                                        MessageBean resolve = resolveMessage(FriendChatActivity.this, getLastMessage(FriendChatActivity.this));
                                        if (resolve != null) {
                                            startVoicePlay(FriendChatActivity.this, resolve, true);
                                            ViewHolderController.getInstance().setLastMsgId(resolve.getSessionId(), false);
                                        } else {
                                            setMicEnabled(FriendChatActivity.this, false);
                                            finishPlayState(FriendChatActivity.this);
                                            AudioFocusUtil.abandonFocus(getVoiceContext(FriendChatActivity.this));
                                        }
                                    } else {
                                        setMicEnabled(FriendChatActivity.this, false);
                                        finishPlayState(FriendChatActivity.this);
                                        AudioFocusUtil.abandonFocus(getVoiceContext(FriendChatActivity.this));
                                    }
                                }
                            }
                            break;
                        case -1:
                            setMicEnabled(FriendChatActivity.this, false);
                            finishPlayState(FriendChatActivity.this);
                            break;
                    }
                }
            });

            // The speaker is used only when the preference is on (true by default) and hasLoaded
            // is false.
            boolean isSpeakerMode = AppPrefs.getInstance().getBoolean("keySpeakerMode", true);
            boolean useSpeaker = isSpeakerMode && !hasLoaded;
            AudioFocusUtil.setSpeakerphoneOn(context, useSpeaker);
            voicePlayer.play(true, useSpeaker);
        }
    }
}
