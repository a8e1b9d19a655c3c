package com.solrerel.voice.module.speaker.chat;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.activity.OnBackPressedCallback;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.MessageBean;
import com.solrerel.voice.entity.EvdenexMsgBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.account.management.AccountManagementActivity;
import com.solrerel.voice.module.speaker.group.GroupInfoActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.network.Payload;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.util.AppUtils;
import com.solrerel.voice.util.MessageSender;
import com.solrerel.voice.view.ChatView;
import com.solrerel.voice.view.DialogIOSAlert;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import net.evdenex.imui.msglist.commons.models.IMessage;
import net.evdenex.imui.msglist.messages.MsgListAdapter;
import unnamed.AppExecutors;
import unnamed.ByteXorCipher;
import unnamed.DeviceUtil;
import unnamed.JsonMap;
import unnamed.JsonUtils;
import unnamed.Logger2;
import unnamed.MediaItem;
import unnamed.NetApiClient;
import unnamed.ResultException;
import unnamed.SessionCleaner;
import unnamed.TimeUtils;
import unnamed.ToastUtil;
import unnamed.UserApi;
import unnamed.VoiceMessagePlayer;

public class FriendChatActivity extends BaseSwipeBackActivity implements View.OnTouchListener {
    public static final String TAG;
    public MsgListAdapter msgAdapter;
    public ChatScrollListener scrollListener;
    public AccountBean account;
    public UserBean friendUser;
    public UserFriendBean friendInfo;
    public boolean flagJ;
    public boolean flagL;
    public boolean flagM;
    public MediaPlayer mediaPlayer;
    public boolean flagR;
    public Timer timer;
    public TimerTask timerTask;
    public long historyState;
    public long activeTargetId;
    public DBManager dbManager;
    public long selfUid;
    public PopupWindow popupWindow;
    public long friendId;
    public int unreadCount;
    public int pendingCount;
    public String friendName;
    public VoiceMessagePlayer voicePlayer;
    public long lastHistoryRequestTime;
    public NetWorkerService netService;
    public ChatBroadcastReceiver msgReceiver;
    public ChatView chatView;
    public int countP = 0;
    public long firstMsgTime = 0L;
    public final ArrayList mediaSessionIds = new ArrayList<>();
    public final ArrayList mediaItems = new ArrayList<>();
    public boolean hasLoaded = false;
    public int pageIndex = 1;
    public int pageSize = 20;

    public final void collectMessage(MessageBean message) {
        AppExecutors.getInstance().getIoExecutor().execute(() -> {
            String storedText = message.getText();
            String payloadText = message.getText();
            int type = message.getType();
            boolean encodeFile = true;
            int payloadType;
            if (type != 18 && type != 19) {
                payloadType = 4;
                switch (type) {
                    case 3:
                    case 4:
                        payloadText = FriendChatActivity.getDbManager(FriendChatActivity.this).getChatDao()
                                .getRemoteId(message.getSessionId());
                        payloadType = 51;
                        encodeFile = false;
                        break;
                    case 5:
                    case 6:
                        storedText = message.getMediaFilePath();
                        payloadType = 6;
                        break;
                    case 7:
                    case 8:
                        payloadText = FriendChatActivity.getDbManager(FriendChatActivity.this).getChatDao()
                                .getRemoteId(message.getSessionId());
                        payloadType = 7;
                        encodeFile = false;
                        break;
                    case 9:
                    case 10:
                        payloadType = 14;
                        encodeFile = false;
                        break;
                    default:
                        encodeFile = false;
                        break;
                }
            } else {
                storedText = message.getMediaFilePath();
                payloadType = 81;
            }
            if (encodeFile) {
                String mediaFilePath = message.getMediaFilePath();
                if (!TextUtils.isEmpty(mediaFilePath)) {
                    File file = new File(mediaFilePath);
                    FileInputStream stream = null;
                    try {
                        if (file.exists()) {
                            // encrypt the file in 48-byte blocks and send the result as Base64
                            String key = DeviceUtil.getDeviceKey(FriendChatActivity.getEncryptContext(FriendChatActivity.this));
                            stream = new FileInputStream(file);
                            byte[] buffer = new byte[48];
                            byte[] encoded = new byte[0];
                            while (true) {
                                Arrays.fill(buffer, (byte) 0);
                                if (stream.read(buffer) < 0) {
                                    payloadText = Base64.encodeToString(encoded, 0);
                                    break;
                                }
                                byte[] block = ByteXorCipher.encrypt(buffer, key.getBytes());
                                encoded = Arrays.copyOf(encoded, encoded.length + block.length);
                                System.arraycopy(block, 0, encoded, encoded.length - block.length, block.length);
                            }
                        }
                    } catch (Exception e) {
                        Logger2.log(e.toString());
                    } finally {
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException e) {
                                Logger2.log(e.toString());
                            }
                        }
                    }
                }
            }
            final int finalPayloadType = payloadType;
            final String finalStoredText = storedText;
            NetApiClient.getInstance().addFavorite(friendId, 1, message.getFromUser().getId(), message.getSessionId(),
                    payloadType, payloadText, message.getTimestamp(), message.getDuration(),
                    new DefaultNetCallback(FriendChatActivity.getCallbackContext(FriendChatActivity.this), true) {
                        @Override
                        public void onBusinessResult(int statusCode, String code, String error, long time, String result) {
                            super.onBusinessResult(statusCode, code, error, time, result);
                            ToastUtil.showMessage(FriendChatActivity.getToastContext(FriendChatActivity.this),
                                    R.string.str_favorite_succeed);
                            AppExecutors.getInstance().getIoExecutor()
                                    .execute(() -> saveFavorite(message, finalPayloadType, finalStoredText, time));
                        }

                        public final void saveFavorite(MessageBean favorite, int favoritePayloadType, String text, long time) {
                            long sourceId = Long.parseLong(favorite.getFromUser().getId());
                            EvdenexMsgBean msgBean = new EvdenexMsgBean();
                            msgBean.setTargetid(FriendChatActivity.this.friendId);
                            msgBean.setSourceid(sourceId);
                            msgBean.setTargettype(1);
                            msgBean.setSessionid(favorite.getSessionId());
                            msgBean.setTimestamp(favorite.getTimestamp());
                            msgBean.setPayloadtype(favoritePayloadType);
                            msgBean.setMessagetype(favorite.getType());
                            msgBean.setMessagestatus(sourceId == FriendChatActivity.getSelfUid(FriendChatActivity.this) ? 2 : 10);
                            msgBean.setText(text);
                            msgBean.setDuration(favorite.getDuration());
                            msgBean.setTimestring(time);
                            FriendChatActivity.getDbManager(FriendChatActivity.this).getFavoriteDao().insert(msgBean);
                        }
                    });
        });
    }

    public final MessageBean findNextVoiceMessage(MessageBean currMessageItem) {
        MessageBean messageItem = null;
        int indexPos = msgAdapter.getMessagePositionById(currMessageItem.getSessionId());
        while (++indexPos < msgAdapter.getItemCount() && msgAdapter.getItemViewType(indexPos) != 7);
        if (indexPos < msgAdapter.getItemCount()) {
            messageItem = (MessageBean) msgAdapter.getMessageList().get(indexPos);
            if (messageItem.getType() == IMessage.MessageType.RECEIVE_VOICE.ordinal() || messageItem.getType() == IMessage.MessageType.RECEIVE_VOICE_MAIL.ordinal()) {
                if (messageItem.getMessageStatus() != IMessage.MessageStatus.RECEIVE_LISTENED) {
                    dbManager.getChatDao().updateMessageStatus(messageItem.getSessionId(), IMessage.MessageStatus.RECEIVE_LISTENED.ordinal());
                    if (messageItem.getType() == IMessage.MessageType.RECEIVE_VOICE_MAIL.ordinal() || messageItem.isOffline() || messageItem.isSnapchat()) {
                        MessageSender.sendListenedFlag(friendId, messageItem.getSessionId());
                    }
                }
            }
            msgAdapter.setCurPlayVoiceMsgId(messageItem.getSessionId());
            msgAdapter.notifyItemChanged(indexPos);
        }

        return messageItem;
    }

    public final boolean isLastItemVisible() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) msgAdapter.getLayoutManager();
        return layoutManager.findLastVisibleItemPosition() == msgAdapter.getItemCount() - 1;
    }

    public void requestOfflineMessages() {
        if (historyState != -2L && System.currentTimeMillis() - lastHistoryRequestTime >= 5000L) {
            Payload.EvdenexMsg.Builder requestBuilder = Payload.EvdenexMsg.newBuilder();
            requestBuilder.setTargetId(friendId);
            requestBuilder.setSourceId(selfUid);
            requestBuilder.setTargetType(Payload.EvdenexMsg.TargetType.ToServer);
            requestBuilder.setTimeStamp(System.currentTimeMillis());
            requestBuilder.setPayloadLen(0);
            requestBuilder.setPayloadType(Payload.EvdenexMsg.PayloadType.RequestHistory);
            requestBuilder.setPartNumber(-268435455);
            requestBuilder.setIsNRT(true);

            boolean sent = netService.sendData(requestBuilder.build().toByteArray());
            new StringBuilder().append("读取离线消息: ").append(sent);
            if (sent) {
                lastHistoryRequestTime = System.currentTimeMillis();
            }
        }
    }

    public final void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void registerBackCallback() {
        this.getOnBackPressedDispatcher().addCallback(this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        FriendChatActivity.this.finish();
                    }
                });
    }

    public final String formatTime(long timestamp) {
        return TimeUtils.formatChatTime(timestamp);
    }

    public final List loadHistoryMessages() {
        List messageItems = new ArrayList<>();
        pageIndex = 1;
        List dataList = dbManager.getChatDao().getMessagesPage(friendId, Payload.EvdenexMsg.TargetType.ToUser.ordinal(), pageIndex, pageSize, countP);
        countP = pageSize - 20;
        pageSize = 20;
        pageIndex++;
        for (int i = 0; i < dataList.size(); i++) {
            EvdenexMsgBean msg = (EvdenexMsgBean) dataList.get(i);
            MessageBean chatMessage = new MessageBean(msg.getText(), msg.getMessagetype());
            if (msg.getSourceid() == selfUid) {
                chatMessage.setUserInfo(new UserBean(account.getUidLong(), account.getNickName(), account.getIcon()));
            } else {
                chatMessage.setUserInfo(new UserBean(friendId, friendUser.getName(), friendUser.getAvatar()));
            }
            chatMessage.setMessageStatus(IMessage.MessageStatus.values()[msg.getMessagestatus()]);
            chatMessage.setMediaFilePath(msg.getMediaFilePath());
            chatMessage.setDuration(msg.getDuration());
            chatMessage.setOffline(msg.isOffline());
            chatMessage.setSessionId(msg.getSessionid());
            chatMessage.setTargetType(msg.getTargettype());
            chatMessage.setSnapchat(msg.isSnapchat());
            String timeString = formatTime(msg.getTimestamp());

            final long currentTime = msg.getTimestamp();
            final int nextIndex = i + 1;

            // messages less than three minutes apart share one time label
            if (nextIndex < dataList.size()) {
                EvdenexMsgBean nextMsg = (EvdenexMsgBean) dataList.get(nextIndex);
                final long lastTime = nextMsg.getTimestamp();
                final long timeDiffMinutes = (currentTime - lastTime) / 60000L;
                if (timeDiffMinutes < 3L) {
                    timeString = "";
                }
            }

            if (i == 0) {
                firstMsgTime = msg.getTimestamp();
            }

            chatMessage.setTimestamp(msg.getTimestamp());
            chatMessage.setTimeString(timeString);
            messageItems.add(chatMessage);

            if (msg.getMessagetype() == 4 && !chatMessage.isSnapchat()
                    || msg.getMessagetype() == 3) {
                mediaSessionIds.add(0, chatMessage.getSessionId());
                mediaItems.add(0, new MediaItem(1, chatMessage.getText(), chatMessage.getSessionId()));
            }
            if (msg.getMessagetype() == 8 && !chatMessage.isSnapchat()
                    || msg.getMessagetype() == 7) {
                mediaSessionIds.add(0, chatMessage.getSessionId());
                mediaItems.add(0, new MediaItem(2, chatMessage.getText(), chatMessage.getSessionId()));
            }
        }
        return messageItems;
    }

    public final void setSessionActive(boolean active) {
        if (messageHandler.hasMessages(333)) {
            messageHandler.removeMessages(333);
        }
        if (active) {
            historyState = 1L;
            activeTargetId = friendId;
            if (netService != null) {
                netService.onChatOpened();
            }
        }
    }

    public final void checkUnidChannel() {
        if (friendId == 2000L) {
            return;
        }
        UserApi.getInstance().getUserUnidChannel(friendId, new DefaultNetCallback(this) {

            @Override
            public void onBusinessResult(int statusCode, String code, String error, long time, String s) {
                try {
                    JsonMap jsonMap = JsonUtils.parseJsonObject(s);
                    if (jsonMap.containsKey("unidChannel")) {
                        int unidChannelTime = jsonMap.getIntValue("unidChannelTime");
                        FriendChatActivity.getDbManager(FriendChatActivity.this).getNoticeDao().save(friendId, 0L, unidChannelTime);
                    } else {
                        FriendChatActivity.getDbManager(FriendChatActivity.this).getNoticeDao().delete(friendId);
                    }
                } catch (Exception e) {
                    Logger2.log(e.toString());
                }
            }
        });
    }

    public final void markMessagesReviewed() {
        List sessionIds = dbManager.getChatDao().getUnreviewedSessionIds(friendId);
        if (!sessionIds.isEmpty()) {
            MessageSender.sendReviewedFlag(friendId, (String[]) sessionIds.toArray(new String[0]));
        }
    }

    public final Payload.EvdenexMsg.TargetType getTargetType() {
        Payload.EvdenexMsg.TargetType type = Payload.EvdenexMsg.TargetType.ToUser;
        if (flagM) {
            type = Payload.EvdenexMsg.TargetType.ToNonFriendBusiness;
        } else if (flagL) {
            type = Payload.EvdenexMsg.TargetType.ToAnonymous;
        }
        return type;
    }

    public final void showRecordPermissionDialog() {
        new DialogIOSAlert(context).setTitle(getString(R.string.str_request_permission_title_txt))
                .setMessage(getString(R.string.voice_request_permission_tips))
                .setNegativeButton(getString(R.string.common_cancel), null)
                .setPositiveButton(getString(R.string.common_confirm), v -> requestRecordPermission(v)).show();
    }

    public final void loadFriendInfo() {
        if (friendId == 2000L) {
            return;
        }

        try {
            DefaultNetCallback resultCallback = new DefaultNetCallback(context) {

                @Override
                public void onBusinessResult(int statusCode, String code, String error, long time, String s) {
                    super.onBusinessResult(statusCode, code, error, time, s);
                    UserBean friend = (UserBean) JsonUtils.parseBean(s, UserBean.class);
                    if (friend != null && friend.getUid() == friendId) {
                        if (friend.getUserFriend().getState() == 1) {
                            FriendChatActivity.setBlocked(FriendChatActivity.this, false);
                            FriendChatActivity.setSessionInBlacklist(FriendChatActivity.this, false);
                            FriendChatActivity.getChatView(FriendChatActivity.this).getCountDownView().stop();
                            FriendChatActivity.getChatView(FriendChatActivity.this).getCountDownView().setVisibility(View.GONE);
                            FriendChatActivity.getChatView(FriendChatActivity.this).getAddBlacklistView().setVisibility(View.GONE);
                            SessionCleaner.getInstance().remove(friendId);
                            FriendChatActivity.getDbManager(FriendChatActivity.this).getTagDao().delete(friendId);
                        } else if (FriendChatActivity.isLoaded(FriendChatActivity.this)
                                && FriendChatActivity.getDbManager(FriendChatActivity.this).getUserDao().contains(friendId)) {
                            boolean isMsgTipSet = friendInfo.isMsgTipSet();
                            UserFriendBean userFriend = friend.getUserFriend();
                            userFriend.setMsgTipSet(isMsgTipSet);
                            friend.setUserFriend(userFriend);
                        }

                        FriendChatActivity.setFriendUser(FriendChatActivity.this, friend);
                        FriendChatActivity.setOnline(FriendChatActivity.this,
                                FriendChatActivity.getFriendUser(FriendChatActivity.this).getOnlineState() == 1);

                        int shortcutValue = AppPrefs.getCurrentShortcutPrefs().getInt("1," + friendId);
                        NetWorkerService.getInstance().updateChatStatus(0, shortcutValue,
                                FriendChatActivity.getFriendUser(FriendChatActivity.this).getOnlineState() == 1 ? 0 : 1,
                                FriendChatActivity.getFriendUser(FriendChatActivity.this).getName());

                        FriendChatActivity.getFriendUser(FriendChatActivity.this)
                                .setAvatar(FriendChatActivity.getFriendUser(FriendChatActivity.this).getIcon());
                        FriendChatActivity.getDbManager(FriendChatActivity.this).getUserDao()
                                .save(FriendChatActivity.getFriendUser(FriendChatActivity.this));
                        friendInfo = FriendChatActivity.getFriendUser(FriendChatActivity.this).getUserFriend();
                        if (friendInfo != null) {
                            FriendChatActivity.setBlack2Friend(FriendChatActivity.this, friendInfo.isBlack2Friend());
                            FriendChatActivity.setSnapChat(FriendChatActivity.this, friendInfo.isSnapChat());
                            FriendChatActivity.getDbManager(FriendChatActivity.this).getCacheDao().delete(friend.getUid());
                            FriendChatActivity.getDbManager(FriendChatActivity.this).getCacheDao()
                                    .save(friend.getUid(), friendInfo.getLabelNames());
                        }

                        FriendChatActivity.handleFriendState(FriendChatActivity.this);
                    }
                }
            };

            UserApi.getInstance().getUserByContext(context, TAG, String.valueOf(friendId), resultCallback);
        } catch (ResultException e) {
            ToastUtil.showText(context, e.getDetail());
        }
    }

    public final void checkLocationPermission() {
        if (!AppUtils.hasPermissions(AppUtils.getLocationPermissions())) {
            new DialogIOSAlert(context).setTitle(getString(R.string.str_request_permission_title_txt))
                    .setMessage(getString(R.string.send_location_request_permission_tips))
                    .setNegativeButton(getString(R.string.common_cancel), null)
                    .setPositiveButton(getString(R.string.common_confirm), v -> requestLocationPermission(v)).show();
        } else {
            SelectLocationActivity.launchLocation(this, 101);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.initWindowStyle(this, null, 0, 404, false, true, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_chat);
        registerBackCallback();

        EvdenexIMApp.getInstance().finishActivitiesOfClass(GroupInfoActivity.class);
        EvdenexIMApp.getInstance().finishActivitiesOfClass(GroupChatActivity.class);
        EvdenexIMApp.getInstance().finishActivitiesOfClass(AccountManagementActivity.class);

        dbManager = new DBManager(context);
        init();
        // play the setup tip once, on the first opening of chat 1000
        if (friendId == 1000L && !AppPrefs.getGlobalPrefs().getBoolean("has_showtip", false)) {
            AppPrefs.getGlobalPrefs().putBoolean("has_showtip", true);
            mediaPlayer = MediaPlayer.create(context, R.raw.setup_wizard);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public final void onCompletion(MediaPlayer mp) {
                    releasePlayer(mp);
                }
            });
            mediaPlayer.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }

        if (scrollListener != null) {
            chatView.getMessageListView().removeOnScrollListener(scrollListener);
            scrollListener = null;
        }

        if (netService != null) {
            if (EvdenexIMApp.getInstance().findActivity(GroupChatActivity.class) == null) {
                long[] activeTarget = netService.activeTarget;
                long[] savedTarget = netService.savedTarget;
                activeTarget[0] = savedTarget[0];
                activeTarget[1] = savedTarget[1];
            }
            ServiceConnection connection = this.serviceConnection;
            if (connection != null) {
                unbindService(connection);
            }
        }
        unregisterMsgReceiver();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (AppUtils.isPttDevice()) {
            if (keyCode == 137) {
                MotionEvent motionEvent = MotionEvent.obtain(0L, 0L,
                        MotionEvent.ACTION_DOWN, 10.0f, 10.0f, 0);
                chatView.getChatInputView().getRecordVoiceButton().onTouchEvent(motionEvent);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (AppUtils.isPttDevice()) {
            if (keyCode == 137) {
                MotionEvent motionEvent = MotionEvent.obtain(0L, 0L,
                        MotionEvent.ACTION_UP, 10.0f, 10.0f, 0);
                chatView.getChatInputView().getRecordVoiceButton().onTouchEvent(motionEvent);
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        setSessionActive(false);
        chatView.getCountDownView().stop();
        chatView.getCountDownView().setVisibility(View.GONE);
        chatView.getAddBlacklistView().setVisibility(View.GONE);
        countP = 0;
        init();
        reloadChat();
    }
}
