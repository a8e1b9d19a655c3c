package com.solrerel.voice.module.speaker.chat;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Size;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.MessageBean;
import com.solrerel.voice.entity.EvdenexMsgBean;
import com.solrerel.voice.entity.OnlineStatus;
import com.solrerel.voice.entity.RecentChatBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.network.EvdenexNetLink;
import com.solrerel.voice.network.Payload;
import com.solrerel.voice.popwin.ListBottomPushMenu;
import com.solrerel.voice.util.NotificationUtils;
import com.solrerel.voice.view.ChatView;
import java.util.ArrayList;
import java.util.Locale;

import net.evdenex.imui.chatinput.ChatInputView;
import net.evdenex.imui.msglist.commons.ImageLoader;
import net.evdenex.imui.msglist.commons.models.IMessage;
import net.evdenex.imui.msglist.messages.MsgListAdapter;

import unnamed.DataSource;
import unnamed.ImageTarget;
import unnamed.ToastUtil;
import unnamed.VoiceMessagePlayer;
import unnamed.JsonMap;
import unnamed.ImagePreviewUtil;
import unnamed.AppExecutors;
import unnamed.RefreshLoadMoreListener;
import unnamed.AudioFocusUtil;
import unnamed.SessionIdGenerator;
import unnamed.VoicePlayerManager;
import unnamed.Logger3;
import unnamed.ImageLoader2;
import unnamed.JsonUtil;
import unnamed.RefreshLayout;
import unnamed.UserApi;

public class FriendChatActivity extends BaseSwipeBackActivity implements View.OnTouchListener {

    private static final int REQUEST_CODE_RECORD_AUDIO = 200;
    private static final int REQUEST_CODE_LOCATION = 201;

    public ChatView chatView;

    public NetWorkerService netService;
    public VoiceMessagePlayer voicePlayer;
    public boolean receiveAnimating;
    public AccountBean account;
    public UserBean friendUser;
    public UserFriendBean friendInfo;
    public long selfUid;
    public long friendId;
    public boolean blackToFriend;
    public int sendCount = 0;
    public int countM;
    public long firstMsgTime = 0L;
    public int unreadCount;
    public boolean skipFriendCheck;
    public boolean flagM;
    public MediaPlayer mediaPlayer;
    public final ArrayList mediaItems = new ArrayList<>();
    public MsgListAdapter msgAdapter;
    public boolean isResumed;
    public boolean flagJ;
    public InputMethodManager inputMethodManager;
    public boolean snapChat = false;
    public int pageSize = 20;
    public DBManager dbManager;
    public boolean flagR;
    public KProgressHUD progressHud;

    @Override
    public void onPause() {
        // The session is marked inactive before the base class pauses. Everything below undoes
        // what onResume set up.
        setSessionActive(false);
        super.onPause();
        isResumed = false;
        // The player is released and nulled so that the next use has to create a fresh instance.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (netService != null) {
            // An unfinished voice recording is cancelled rather than kept, so that it is not sent
            // after the screen leaves.
            if (netService.voiceRecording) {
                chatView.getChatInputView().cancelVoiceRecord();
            }
            // These three fields are the same ones onResume sets. Clearing them means this chat is
            // no longer treated as the open one.
            netService.active = false;
            netService.currentChatId = 0L;
            netService.chatState = 0;
        }
        stopVoicePlayback();

        // Audio focus is given up only when the shared voice player is idle, so that playback
        // still running elsewhere keeps focus.
        if (!VoicePlayerManager.getInstance().isPlaying()) {
            AudioFocusUtil.abandonFocus(this);
        }
        // -1 means no chat session is active for the voice player. onResume puts friendId back.
        VoicePlayerManager.getInstance().setActiveSession(-1L);
        VoicePlayerManager.getInstance().deactivate();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_RECORD_AUDIO) {
            // only the first result decides
            if (grantResults.length > 0) {
                // A denied microphone grant and an empty result both lead to the same dialog.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showMicrophonePermissionDialog();
                }
            } else {
                showMicrophonePermissionDialog();
            }
        } else if (requestCode == REQUEST_CODE_LOCATION) {
            boolean bOk = true;
            // Every requested location permission must be granted. A single denial, or an empty
            // result, counts as refused.
            if (grantResults.length > 0) {
                for (int i : grantResults) {
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        bOk = false;
                        break;
                    }
                }
            } else {
                bOk = false;
            }

            if (bOk) {
                // 101 is the request code that the location picker returns with.
                SelectLocationActivity.launchLocation(this, 101);
            } else {
                showPermissionDialog(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // Whenever netService is present, it and the voice player are told that this friend's chat
        // is now in front. onPause reverses this.
        if (netService != null) {
            netService.active = true;
            netService.currentChatId = friendId;
            netService.chatState = 1;
            netService.chatIds[0] = friendId;
            netService.chatIds[1] = 1L;
            // Offline messages are fetched on every resume, not only on first open.
            requestOfflineMessages();
        }

        VoicePlayerManager.getInstance().setActiveSession(friendId);
        VoicePlayerManager.getInstance().activate();

        // Marking messages read runs on a background executor, off the UI thread.
        AppExecutors.getInstance().getBackgroundExecutor().execute(this::markMessagesRead);
        // The notification id is friendId cut to an int. It has to match the id used when the
        // notification was posted.
        NotificationUtils.cancel(this, Long.valueOf(friendId).intValue());
        // These broadcasts let other screens refresh the recent-chat list and the unread badge
        // after the reads above.
        sendBroadcast(new Intent("net.evdenex.im.msgservice.uprecent"));
        sendBroadcast(new Intent("net.evdenex.im.msgservice.unreadcount"));

        loadFriendInfo();
        checkUnidChannel();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_UP falls through into default, which only breaks.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Touching the chat area reactivates the session and closes the keyboard and the
                // input menu.
                setSessionActive(true);
                try {
                    View v2 = getCurrentFocus();
                    if (inputMethodManager != null && v2 != null) {
                        inputMethodManager.hideSoftInputFromWindow(v2.getWindowToken(), 0);

                        v.clearFocus();
                    }
                } catch (Exception e) {
                    Logger3.a(e.toString());
                }
                chatView.getChatInputView().dismissMenuLayout();
            }
            break;
            case MotionEvent.ACTION_UP: {
                v.performClick();
            }
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the touched view still handles it.
        return false;
    }

    public final void refreshOnlineStatus() {
        queryOnlineStatus(null);
    }

    public final void resetChatInput() {
        ChatInputView chatInputView = chatView.getChatInputView();
        try {
            EditText editText = chatInputView.getInputView();
            if (editText != null) {
                editText.setText("");

                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    editText.clearFocus();
                }
            }
        } catch (Exception e) {
            Logger3.a(e.toString());
        }

        chatView.getNavView().getSmallTitle().setVisibility(View.GONE);
    }

    public final void queryOnlineStatus(EvdenexNetLink.UserOnlineStatusCallback callback) {
        // system chats have no online state
        if (friendId == 1000L || friendId == 2000L) {
            return;
        }
        // The result is applied only on success. Any parse or view error is logged and swallowed,
        // and in that case the callback is never called.
        UserApi.getInstance().getUserOnlineDisturbState(String.valueOf(friendId), new DefaultNetCallback(context) {

            @Override
            public void onBusinessResult(int code, String msg, String reqNetId,
                                         long reqTime, String body) {
                try {
                    JsonMap map = JsonUtil.parseMap(body);
                    setBleConnected(FriendChatActivity.this, map.getInt("bleConnectState") == 1);
                    // Any value other than 1 is treated as offline.
                    int onlineState = map.getInt("onlineState") == 1 ? 1 : 0;
                    String os = map.getString("os");

                    setOnlineState(FriendChatActivity.this, onlineState == 1);
                    // The title is the friend's name, or another title in some states, followed by
                    // a Bluetooth icon when those two checks hold.
                    chatView.setNavTitle(String.format(Locale.getDefault(), "%s%s",
                            (isSendingVoice(FriendChatActivity.this) && !isShowingMore(FriendChatActivity.this)
                                    ? getTitleName(FriendChatActivity.this) : friendUser.getName()),
                            (isLoadingHistory(FriendChatActivity.this) && isInForeground(FriendChatActivity.this)
                                    ? getString(R.string.str_icon_bluetooth) : "")));
                    chatView.setOnlineStatus(onlineState, os);
                    chatView.getChatInputView().getSmallLeftButton().setEnabled(isLoadingHistory(FriendChatActivity.this));
                    chatView.getChatInputView().getSmallRightButton().setEnabled(isLoadingHistory(FriendChatActivity.this));

                    if (callback != null) {
                        OnlineStatus status = new OnlineStatus();
                        status.setOnline(isLoadingHistory(FriendChatActivity.this));
                        callback.onUserStatus(status);
                    }
                } catch (Exception e) {
                    Logger3.a(e.toString());
                }
            }
        });
    }

    /**
     * Stores an outgoing message in the local chat table and then refreshes its recent-chat entry.
     * The message id is the session id's low part.
     */
    public final void saveLocalMessage(Payload.EvdenexMsg primalMsg, MessageBean newMessage) {
        EvdenexMsgBean nmbean = new EvdenexMsgBean();

        nmbean.setMsgId(primalMsg.getSessionIdLeast());
        nmbean.setTargetid(primalMsg.getTargetId());
        nmbean.setSourceid(primalMsg.getSourceId());
        nmbean.setSourcegroupid(primalMsg.getSourceGroupId());
        // Any target type other than 2 is stored as 1.
        nmbean.setTargettype(primalMsg.getTargetTypeValue() == 2 ? 2 : 1);
        nmbean.setSessionid(primalMsg.getSessionId());
        nmbean.setTimestamp(primalMsg.getTimeStamp());
        nmbean.setPayloadtype(primalMsg.getPayloadTypeValue());
        nmbean.setMessagetype(newMessage.getType());
        nmbean.setText(newMessage.getText());
        nmbean.setMediaFilePath(newMessage.getMediaFilePath());
        // Duration is always saved as 0 here.
        nmbean.setDuration(0L);
        nmbean.setMessagestatus(newMessage.getMessageStatus().ordinal());
        nmbean.setTimestring(primalMsg.getTimeStamp());
        nmbean.setSnapchat(newMessage.isSnapchat());
        nmbean.setIuser_id(primalMsg.getSourceId());
        nmbean.setIuser_displayname("");
        nmbean.setIuser_avatarfilepath("");
        dbManager.getChatDao().save(nmbean);

        RecentChatBean recentChatBean = new RecentChatBean(nmbean.getTargetid(), nmbean.getTargettype());
        dbManager.getGroupDao().save(recentChatBean);
        // The broadcast comes after both saves, so listeners read the updated recent list.
        sendBroadcast(new Intent("net.evdenex.im.msgservice.uprecent"));
    }

    public final boolean isChatHistoryHidden() {
        // History is hidden only when all three hold: association is turned on, this friend hides
        // history, and no associated device is connected.
        return account.isDeviceAssociationOpened() && friendInfo.isHideChatHistory() && !account.hasConnectedAssociationDevice();
    }

    public final void scrollToBottom() {
        chatView.getMessageListView().scrollToPosition(msgAdapter.getItemCount() - 1);
    }

    /**
     * Loads the friend and the first page of messages from the local database. A friend not found
     * there is replaced by an empty placeholder with state 3, so later code never sees a null
     * friendUser or friendInfo.
     */
    public void initChatData() {
        dbManager.getBlacklistDao().markRead(friendId, 1);
        friendUser = dbManager.getSessionDao().getUserById(friendId);
        if (friendUser != null) {
            friendInfo = friendUser.getUserFriend();
            if (friendInfo != null) {
                blackToFriend = friendInfo.isBlack2Friend();
                snapChat = friendInfo.isSnapChat();
            }
        } else {
            friendUser = new UserBean();
            friendInfo = new UserFriendBean();
            friendInfo.setState(3);
            friendUser.setUserFriend(friendInfo);
        }

        // Chat 2000 always gets the order-message name and icon and state 1, whatever the database
        // holds.
        if (friendId == 2000L) {
            friendUser.setNickName(getString(R.string.str_order_message));
            friendUser.setAvatar("R.drawable.ic_order_message");
            friendInfo.setState(1);
        }

        unreadCount = dbManager.getGroupDao().countUnread(friendId, 1)
                + dbManager.getGroupDao().countAll(friendId, 1);
        // load enough messages to show all unread ones
        if (unreadCount > 20) {
            // Example: with 35 unread messages the first page holds 45 instead of the default 20.
            pageSize = unreadCount + 10;
        }

        // When history is hidden, the list stays empty and nothing is read from the database.
        if (!isChatHistoryHidden()) {
            reloadMessages();
        }
    }

    public final void sendLocationMessage(String filePathLocal) {
        // A null or empty path sends nothing and leaves all counters unchanged.
        if (TextUtils.isEmpty(filePathLocal)) {
            return;
        }

        // Not being a friend or being blacklisted does not stop the method. The message is still
        // shown and saved, only with SEND_FAILED status and without a network send.
        boolean isFriend = skipFriendCheck || isFriend();
        if (!isFriend) {
            ToastUtil.show(context, R.string.str_is_not_friend_txt);
        }

        boolean isBlacklist = isBlacklisted();
        if (isBlacklist) {
            ToastUtil.show(context, R.string.str_you_have_been_join_blacklist_txt);
        }

        long now = System.currentTimeMillis();

        Payload.EvdenexMsg.Builder builder = Payload.EvdenexMsg.newBuilder();
        builder.setTargetId(friendId);
        builder.setSourceId(selfUid);
        builder.setTargetType(getTargetType());
        SessionIdGenerator sig = SessionIdGenerator.getInstance();
        builder.setSessionIdLeast(sig.getLeast());
        builder.setSessionIdMost(sig.getMost());
        builder.setTimeStamp(now);
        builder.setPayloadType(Payload.EvdenexMsg.PayloadType.LocationPoint);

        // the time is shown only when the previous message is at least 3 minutes old
        String formattedTime = formatTime(now);
        String time;
        // The difference is in whole minutes, rounded down. Example: 179 s gives 2, so no time is
        // shown; 180 s gives 3, so the time is shown.
        if (firstMsgTime == 0 || (now - firstMsgTime) / (1000 * 60) >= 3) {
            time = formattedTime;
        } else {
            time = "";
        }
        // The reference time moves on every send, including sends that fail.
        firstMsgTime = now;

        final MessageBean sendingMessage = new MessageBean(filePathLocal, IMessage.MessageType.SEND_LOCATION.ordinal());
        sendingMessage.setUserInfo(new UserBean(account.getUidLong(), account.getNickName(), account.getIcon()));
        sendingMessage.setMessageStatus((isFriend && !isBlacklist) ? IMessage.MessageStatus.SEND_GOING : IMessage.MessageStatus.SEND_FAILED);
        sendingMessage.setTimeString(time);
        sendingMessage.setSessionId(sig.toString());
        sendingMessage.setTargetType(getTargetType().ordinal());
        sendingMessage.setSnapchat(snapChat);
        // The bubble is added to the list before the save and the send, so it appears at once with
        // its initial status.
        msgAdapter.addToStart(sendingMessage, true);

        // buildPartial skips the protobuf check for unset required fields. The builder is passed
        // on to the send task to finish.
        Payload.EvdenexMsg primalMsg = builder.buildPartial();
        saveLocalMessage(primalMsg, sendingMessage);

        if (isFriend && !isBlacklist) {
            new Thread(new SendLocationTask(filePathLocal, builder, sendingMessage)).start();
        }

        // The counter goes up for failed sends as well.
        ++sendCount;
    }

    public final void initMessageList() {
        float density = getResources().getDisplayMetrics().density;
        ImageLoader imageLoader = new ImageLoader() {

            @Override
            public void loadAvatarImage(ImageView avatarView, String url) {
                if (friendId == 2000L) {
                    avatarView.setImageResource(R.drawable.ic_order_message);
                    return;
                }
                ImageLoader2.loadImage(FriendChatActivity.this.context, url, avatarView);
            }

            @Override
            public void loadVideo(ImageView imageView, String str) {

            }

            @Override
            public void loadImage(final ImageView imageView, final String imgId_DownloadPath, final String downloadPath) {

                // images of burn-after-reading messages are not loaded
                if ((Boolean) imageView.getTag(R.drawable.ic_fire)) {
                    return;
                }

                ImageLoader2.fetchImageWithDefaults(FriendChatActivity.this.context, downloadPath, imgId_DownloadPath, new ImageTarget(imageView) {
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        // A 100 dp square holds the space while loading and after a failure, until
                        // the real size is known.
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, FriendChatActivity.this.context.getResources().getDisplayMetrics());
                        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, FriendChatActivity.this.context.getResources().getDisplayMetrics());
                        imageView.setLayoutParams(params);
                        super.onLoadStarted(placeholder);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, FriendChatActivity.this.context.getResources().getDisplayMetrics());
                        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, FriendChatActivity.this.context.getResources().getDisplayMetrics());
                        imageView.setLayoutParams(params);
                        imageView.setImageDrawable(errorDrawable);
                    }

                    @Override
                    public void onResourceReady(Object resource, DataSource dataSource) {
                        handleBitmap((Bitmap) resource, dataSource);
                    }

                    public void handleBitmap(final Bitmap resource, DataSource dataSource) {
                        // Computing the thumbnail size runs in the background. The view is only
                        // changed later on the UI thread.
                        AppExecutors.getInstance().getBackgroundExecutor().execute(() ->
                                measureAndShow(resource, imageView, imgId_DownloadPath));
                    }

                    public final void measureAndShow(final Bitmap resource, final ImageView imageView, final String path) {
                        Size size = ImageLoader2.computeThumbnailSize(resource);
                        runOnUiThread(() -> showBitmap(size, imageView, resource, path));
                    }

                    public final void showBitmap(Size size, ImageView imageView, Bitmap resource, String path) {
                        // When no size can be computed, the view keeps its current layout size.
                        if (size != null) {
                            ViewGroup.LayoutParams params = imageView.getLayoutParams();
                            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size.getWidth(), FriendChatActivity.this.context.getResources().getDisplayMetrics());
                            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size.getHeight(), FriendChatActivity.this.context.getResources().getDisplayMetrics());
                            imageView.setLayoutParams(params);
                        }

                        imageView.setImageBitmap(resource);
                        // The click opens the preview at this path's position in the media URL
                        // list.
                        imageView.setOnClickListener(view -> openPreview(path, imageView, view));

                        if (FriendChatActivity.isReceiveAnimating(FriendChatActivity.this)
                                && FriendChatActivity.getLoadState(FriendChatActivity.this) == 0) {
                            FriendChatActivity.loadFirstPage(FriendChatActivity.this);
                        }
                    }

                    public final void openPreview(String path, ImageView imageView, View v) {
                        chatView.getChatInputView().dismissMenuLayout();

                        ImagePreviewUtil.showPreview(FriendChatActivity.this.context,
                                FriendChatActivity.getMediaItems(FriendChatActivity.this),
                                FriendChatActivity.getMediaUrls(FriendChatActivity.this).indexOf(path), imageView);
                    }
                });
            }

            @Override
            public void loadMapImage(ImageView imageView, String docUrl) {
                ImageLoader2.loadImage(FriendChatActivity.this.context, docUrl, imageView);
            }
        };

        MsgListAdapter.HoldersConfig holdersConfig = new MsgListAdapter.HoldersConfig();
        msgAdapter = new MsgListAdapter<MessageBean>("0", holdersConfig, imageLoader);

        msgAdapter.setOnMsgClickListener(this::onMessageClick);
        msgAdapter.setMsgLongClickListener((MsgListAdapter.OnMsgLongClickListener<MessageBean>) this::showMessageMenu);
        msgAdapter.setOnAvatarClickListener((MsgListAdapter.OnAvatarClickListener<MessageBean>) this::openSenderProfile);
        msgAdapter.setMsgStatusViewClickListener((MsgListAdapter.OnMsgStatusViewClickListener<MessageBean>) this::resendMessage);
        msgAdapter.setOnItemTouchListener(new MsgListAdapter.OnItemTouchListener() {
            public boolean inTopArea = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v instanceof WebView) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Only touches that start in the top 80% of the web view count.
                            // Example: for a 500 px view, a touch at y ≤ 400 counts.
                            inTopArea = event.getY() <= v.getHeight() * 0.8;
                            break;
                        case MotionEvent.ACTION_UP:
                            inTopArea = false;
                    }
                    // let the web view scroll while the touch started in its upper part
                    chatView.getMessageListView()
                            .requestDisallowInterceptTouchEvent(inTopArea && event.getAction() == MotionEvent.ACTION_MOVE);
                }
                return false;
            }
        });
        MsgListAdapter.OnLinkClickListener linkListener = new MsgListAdapter.OnLinkClickListener() {

            @Override
            public void onUrlLinkClick(String url) {
                if (TextUtils.isEmpty(url)) {
                    return;
                }

                if (url.startsWith("tel:")) {
                    String[] items = new String[3];
                    // Dropping the first four characters removes the "tel:" prefix and leaves the
                    // number.
                    final String phone = url.substring(4);
                    final ListBottomPushMenu mBottomPush = new ListBottomPushMenu(FriendChatActivity.this.context);
                    items[0] = phone + "可能是一个电话号码，你可以";
                    items[1] = getString(R.string.str_call);
                    items[2] = getString(R.string.msg_long_click_menu_copy);
                    mBottomPush.addArrayItems(items);
                    try {
                        // The first row is a header that cannot be tapped. Menu positions are 1
                        // for call and 2 for copy. Any styling failure is ignored.
                        View firstItem = mBottomPush.getItemContainer().getChildAt(0);
                        firstItem.setEnabled(false);
                        TextView txtItem1 = (TextView) firstItem.findViewById(R.id.TextView_value);
                        txtItem1.setEnabled(false);
                        txtItem1.setTextSize(12);
                    } catch (Exception e) {
                    }

                    mBottomPush.setOnBottomPushMenuListener(new ListBottomPushMenu.BottomPushMenuListener() {

                        @Override
                        public void onItemClick(int position) {
                            if (position == 1) {
                                try {
                                    // ACTION_DIAL only opens the dialer with the number filled in;
                                    // it does not place the call.
                                    Intent intent = new Intent(Intent.ACTION_DIAL,
                                            Uri.parse(url));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } catch (Exception e) {

                                }
                            } else if (position == 2) {
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("Label", phone);

                                if (clipboard != null) {
                                    clipboard.setPrimaryClip(clip);
                                }

                                ToastUtil.show(FriendChatActivity.this.context, R.string.str_copy_success_txt);
                            }
                            // The menu closes after any tap, including a tap on the disabled
                            // header row.
                            mBottomPush.dismiss();
                        }

                        @Override
                        public void onCancel() {
                            mBottomPush.dismiss();
                        }
                    });
                    mBottomPush.show((Activity) FriendChatActivity.this.context);
                } else {
                    // Every link that does not start with "tel:" opens in the in-app web page.
                    WebActivity.Companion.open((Activity) FriendChatActivity.this.context, url, null);
                }
            }
        };
        msgAdapter.setOnLinkClickListener(linkListener);

        chatView.getRefreshLayout().setOnRefreshLoadMoreListener(new RefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Loading more stops once the activity reports that there are no more messages.
                if (!FriendChatActivity.hasNoMoreMessages(FriendChatActivity.this)) {
                    FriendChatActivity.loadMoreMessages(FriendChatActivity.this);
                }
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (FriendChatActivity.getNetService(FriendChatActivity.this) != null) {
                    FriendChatActivity.this.requestOfflineMessages();
                }
                // The refresh indicator is closed at once, without waiting for the offline-message
                // request to finish.
                chatView.getRefreshLayout().finishRefresh();
            }
        });
        chatView.setAdapter(msgAdapter);
    }
}
