/*
 * Runs a one-to-one chat screen for a friend, a temporary session or a mall session. init resolves
 * the friend id from the intent, builds the list adapter, binds NetWorkerService and fills the
 * list from the local database; loadFriendInfo later replaces the local friend record with the
 * server's copy and redraws the screen. Outgoing text, media, location and forwarded messages are
 * built as EvdenexMsg protobuf messages, shown in the list and saved to the database before
 * SendMessageRunnable sends them in 400-byte parts. Incoming voice and text, status changes and
 * friend updates arrive as broadcasts from the service and go to ChatBroadcastReceiver. Much state
 * is shared across methods: lastMessageTime drives the three-minute time labels, mediaSessionIds
 * and mediaItems index the media shown in previews, and the service's replyIntercomUser pair is
 * set on connect and resume and restored in onDestroy.
 */
package com.solrerel.voice.module.speaker.chat;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Size;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnCallbackListener;
import com.luck.picture.lib.interfaces.OnPermissionsInterceptListener;
import com.luck.picture.lib.interfaces.OnRequestPermissionListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.permissions.PermissionChecker;
import com.luck.picture.lib.permissions.PermissionResultCallback;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseActivity;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.base.LViewHolder;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.Device;
import com.solrerel.voice.entity.EvdenexMsgBean;
import com.solrerel.voice.entity.HypertextLink;
import com.solrerel.voice.entity.MessageBean;
import com.solrerel.voice.entity.OnlineStatus;
import com.solrerel.voice.entity.RecentChatBean;
import com.solrerel.voice.entity.TempQrCode;
import com.solrerel.voice.entity.TempSessionInfo;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.entity.UserGroupBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.account.management.AccountManagementActivity;
import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.module.main.DeviceListActivity;
import com.solrerel.voice.module.main.MapSOSActivity;
import com.solrerel.voice.module.main.view.CountDownCircleView;
import com.solrerel.voice.module.speaker.friend.FriendChatSetActivity;
import com.solrerel.voice.module.speaker.friend.FriendInfoActivity;
import com.solrerel.voice.module.speaker.group.GroupInfoActivity;
import com.solrerel.voice.module.speaker.main.CaptureActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.network.EvdenexNetLink;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.network.Payload;
import com.solrerel.voice.popwin.ListBottomPushMenu;
import com.solrerel.voice.service.BluetoothService;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.util.AppUtils;
import com.solrerel.voice.util.DeviceUtil;
import com.solrerel.voice.util.MessageSender;
import com.solrerel.voice.util.NotificationUtils;
import com.solrerel.voice.util.StorageUtils;
import com.solrerel.voice.view.ChatView;
import com.solrerel.voice.view.DialogIOSAlert;
import com.solrerel.voice.view.NavView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import net.evdenex.app.telphone.core.BleManager;
import net.evdenex.imui.chatinput.ChatInputView;
import net.evdenex.imui.chatinput.emoji.Constants;
import net.evdenex.imui.chatinput.listener.OnMenuClickListener;
import net.evdenex.imui.chatinput.listener.OnMoreClickListener;
import net.evdenex.imui.chatinput.listener.RecordVoiceListener;
import net.evdenex.imui.msglist.commons.ImageLoader;
import net.evdenex.imui.msglist.commons.models.IMessage;
import net.evdenex.imui.msglist.messages.MsgListAdapter;
import net.evdenex.imui.msglist.messages.ViewHolderController;
import unnamed.AccountApi;
import unnamed.AppExecutors;
import unnamed.AudioFocusUtil;
import unnamed.ByteUtils;
import unnamed.ByteXorCipher;
import com.bumptech.glide.load.DataSource;
import unnamed.DensityUtil;
import unnamed.DensityUtils;
import unnamed.DeviceHelper;
import unnamed.EditMediaInterceptFactory;
import unnamed.ImageEngineFactory;
import unnamed.GlideImageLoader;
import unnamed.MediaPreview;
import unnamed.ImageTarget;
import unnamed.MediaItem;
import unnamed.JsonMap;
import unnamed.JsonUtil;
import unnamed.JsonUtils;
import unnamed.LogUtil;
import unnamed.McsLogger;
import unnamed.Logger3;
import unnamed.MediaItem;
import unnamed.MediaProcessor;
import unnamed.NetApiClient;
import unnamed.NetworkUtil;
import unnamed.PictureUiStyleFactory;
import unnamed.MessagePopupMenu;
import com.google.protobuf.ByteString;
import unnamed.ProximityScreenHelper;
import unnamed.ResultException;
import unnamed.SessionCleaner;
import unnamed.SessionIdGenerator;
import unnamed.SnapchatPreview;
import unnamed.TempSessionDao;
import unnamed.TimeFormatUtils;
import unnamed.TimeUtils;
import unnamed.ToastUtil;
import unnamed.UserApi;
import unnamed.VoiceMessagePlayer;
import unnamed.VoicePlayerManager;

/**
 * Implements OnTouchListener because initViews registers the activity on the chat view, so a tap
 * on the chat view hides the keyboard and closes the input panels.
 */
public class FriendChatActivity extends BaseSwipeBackActivity implements View.OnTouchListener {
    public static final String TAG = "FriendChatActivity";

    /**
     * Created in initMessageList. Every method that adds, updates or scrolls messages needs it, so
     * init must call initMessageList before initChatData loads history into it.
     */
    public MsgListAdapter<MessageBean> msgAdapter;
    public InputMethodManager inputMethodManager;
    public Window window;
    public ChatScrollListener scrollListener;
    /**
     * Set in init from the app's current account. Its uid, nickname and icon build the UserBean on
     * every message this user sends.
     */
    public AccountBean account;
    /**
     * initChatData first reads this from the database, or creates an empty placeholder when no row
     * exists. Each successful loadFriendInfo response then replaces it.
     */
    public UserBean friendUser;
    /**
     * The friendship record of friendUser. It holds the message-tip flag, the two blacklist flags
     * and the snapchat flag, and both initChatData and loadFriendInfo reassign it.
     */
    public UserFriendBean friendInfo;
    public boolean loaded;
    /**
     * When set, the delayed placeholder from showReceivingVoice is added to the list, and an image
     * that finishes loading scrolls the list to the bottom while the list is idle.
     */
    public boolean receiveAnimating;
    /**
     * Copied from friendInfo.isBlack2Friend(). When true, updateChatUi hides the input bar, opens
     * the friend's info page and finishes this screen.
     */
    public boolean blackToFriend;
    /**
     * Holds the last RecyclerView scroll state reported to ChatScrollListener. 0 means idle, and
     * only then does a loaded image jump the list to the bottom.
     */
    public int scrollState;
    /**
     * Set by queryOnlineStatus to true when the response's bleConnectState is 1. It adds the
     * bluetooth mark to the title, enables the two small input buttons, and becomes the online
     * value that callbacks receive.
     */
    public boolean loadingHistory;
    /**
     * When set, the refresh layout's load-more listener skips loadMoreHistory.
     */
    public boolean noMoreHistory;
    public String friendName;
    /**
     * Plays the one-time setup tip started in onCreate. It is released when the tip completes, or
     * stopped and released in onPause.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Progress dialog shown while a location request waits to be delivered. refreshMessage
     * dismisses it when the request arrives, and handler message 102 dismisses it when the wait
     * times out.
     */
    public KProgressHUD progressHud;
    public boolean locationRequested;
    /**
     * Session id of the location-request text message. sendMessage records it only while
     * trackSession is set, and refreshMessage compares incoming updates against it.
     */
    public String currentSessionId;
    public Timer timer;
    public TimerTask timerTask;
    public int vibrateCount;
    /**
     * Read from the KEY_PREV_ID_KEY extra, and -1 when that extra is absent. Handler message 333
     * reopens this target.
     */
    public long prevId;
    /**
     * 1 reopens a friend chat and 2 a group chat when handler message 333 runs. The -1 default
     * matches neither, so no chat is launched.
     */
    public long prevTargetType;
    /**
     * Non-null only between startProximitySensor and stopProximitySensor. stopProximitySensor uses
     * it as the "registered" flag.
     */
    public SensorManager sensorManager;
    public DBManager dbManager;
    public boolean popupShowing;
    public long selfUid;
    public PopupWindow popupWindow;
    public long friendId;
    /**
     * Assigned each time showVolumePopup inflates the popup, so it stays null until the popup has
     * been shown once.
     */
    public SwitchCompat autoPlaySwitch;
    /**
     * The sum of unread voice and unread leave counts, computed in initChatData. Scrolling or
     * tapping the go-unread button sets it back to 0.
     */
    public int unreadCount;
    public int unreadOffset;
    public String alias;
    /**
     * Replaced on every new playback in playVoiceMessage. The proximity listener and
     * stopVoicePlayback act on whichever player is current.
     */
    public VoiceMessagePlayer voicePlayer;
    /**
     * Time of the last offline-message request that was sent successfully. requestOfflineMessages
     * uses it to allow at most one request every 5 seconds.
     */
    public long lastHistoryRequestTime;
    /**
     * Null until onServiceConnected runs, and null again after onServiceDisconnected. onResume and
     * setSessionActive check for null, but several send paths use it directly.
     */
    public NetWorkerService netService;
    public MessageBean playingVoiceMessage;
    public ChatBroadcastReceiver messageReceiver;
    /**
     * True when the friend's online state is 1, as set by loadFriendInfo and queryOnlineStatus.
     * The bluetooth mark in the title needs both this and loadingHistory.
     */
    public boolean resumed;
    public ChatView chatView;
    public int retryCount = 0;
    /**
     * Set only after init calls bindService, so onDestroy unbinds only a connection that this
     * activity made.
     */
    private boolean serviceBound;

    /**
     * The service link that makes this friend the service's current chat target, restores the
     * bluetooth recording state of the input bar, and installs the listener that mirrors recording
     * on the bluetooth device into the UI.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only a LocalBinder yields the service. The code below reads netService without a
            // null check.
            if (service instanceof NetWorkerService.LocalBinder) {
                NetWorkerService.LocalBinder binder = (NetWorkerService.LocalBinder) service;
                FriendChatActivity.this.netService = binder.getService();
            }

            // With a bluetooth device connected and phone intercom off, recording starts from the
            // device rather than from the on-screen button.
            if (FriendChatActivity.this.netService.isBleConnected()
                    && !FriendChatActivity.this.netService.isUsePhoneIntercom) {
                FriendChatActivity.this.chatView.getChatInputView().setBleDeviceRecordVoice(true);
                // replyIntercomUser is a two-element array holding a target id and a target type,
                // where type 1 is a friend. The array is overwritten a few lines below, so this
                // check still sees the previous target. Example: [friendId, 1] keeps the current
                // button image, while [groupId, 2] resets it to the normal mic image.
                if (FriendChatActivity.this.netService.replyIntercomUser[1] != 1L
                        || FriendChatActivity.this.netService.replyIntercomUser[0] != friendId) {
                    FriendChatActivity.this.chatView.getChatInputView()
                            .setRecordButtonImageResource(R.drawable.aurora_recordvoice_record_mic_nor);
                }
            }

            // This request is throttled: it is sent only if 5 seconds have passed since the last
            // successful one.
            requestOfflineMessages();

            // Mark this friend as the service's current chat target
            FriendChatActivity.this.netService.isNotInChatView = false;
            // Tells the service which friend is on screen. onPause clears this and onResume sets
            // it again.
            NetWorkerService worker = FriendChatActivity.this.netService;
            worker.inChatViewUid = friendId;
            // currentTarget refers to the service's own array, so the writes below change the
            // service's state directly rather than a copy.
            long[] currentTarget = FriendChatActivity.this.netService.replyIntercomUser;
            currentTarget[0] = friendId;
            FriendChatActivity.this.netService.replyIntercomUser[1] = 1L;

            // Replaces any listener installed earlier. onDestroy clears it only when no friend or
            // group chat screen remains open.
            FriendChatActivity.this.netService.setOnReceivedListener(new NetWorkerService.onReceivedListener() {
                @Override
                public void onReceived(byte[] data) {
                }

                @Override
                public void onBleDeviceRecordVoice(boolean recording) {
                    // A recording-start event is ignored while the phone itself is recording, but
                    // a stop event always passes, so the input view is still told when recording
                    // ends.
                    if (!recording || !FriendChatActivity.this.netService.isUsePhoneIntercom) {
                        if (recording) {
                            // Starting a recording makes this session active, which also cancels a
                            // pending switch-back (message 333).
                            setSessionActive(true);
                        }
                        // The service may call this off the UI thread, so the view update is
                        // posted to the UI thread.
                        runOnUiThread(() -> updateRecordState(recording));
                    }
                }

                @Override
                public void onDisconnect() {
                }

                @Override
                public void onChangeAutoPlayState() {
                    runOnUiThread(this::updateVolumeIcon);
                }

                // Mirrors the bluetooth device's recording state on the input bar and redraws the
                // whole chat UI. The mic image is reset when the service's reply target is not
                // this friend.
                public final void updateRecordState(boolean recording) {
                    ChatInputView input = FriendChatActivity.this.chatView.getChatInputView();
                    input.setBleDeviceRecordVoice(recording);
                    FriendChatActivity.this.updateChatUi();
                    if (FriendChatActivity.this.netService.replyIntercomUser[1] != 1L
                            || FriendChatActivity.this.netService.replyIntercomUser[0] != friendId) {
                        input.setRecordButtonImageResource(R.drawable.aurora_recordvoice_record_mic_nor);
                    }
                }

                // Runs when the service changes auto-play. It shows the volume-on icon and
                // unchecks the popup switch, which means message tips are on.
                public final void updateVolumeIcon() {
                    FriendChatActivity.this.chatView.getNavView().getRightIcon2().setImageResource(R.drawable.ic_volume_on);
                    if (FriendChatActivity.this.autoPlaySwitch != null) {
                        FriendChatActivity.this.autoPlaySwitch.setChecked(false);
                    }
                }

                @Override
                public void onConnected() {
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            FriendChatActivity.this.netService = null;
        }
    };

    public long lastActiveTime = 0L;

    /**
     * Runs on the main looper. 333 switches back to the previous chat, 101 opens the picture
     * selector, and 102 is the timeout for a location request.
     */
    public final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // setSessionActive removes any pending 333, so any activity in this chat cancels
                // the switch-back.
                case 333:
                    // Switch back to the previous chat target
                    MediaPlayer tipPlayer = MediaPlayer.create(FriendChatActivity.this.context, R.raw.switch_user_tip);
                    // Each tip player releases itself when it completes, so repeated switches do
                    // not keep players open.
                    tipPlayer.setOnCompletionListener(MediaPlayer::release);
                    tipPlayer.start();
                    // Shortcut slots are keyed as "type,id", the same format as the "1," +
                    // friendId keys used elsewhere. The slot index is sent to the bluetooth
                    // device.
                    int btnIdx = AppPrefs.getCurrentShortcutPrefs().findShortcutSlot(
                            FriendChatActivity.this.prevTargetType + "," + FriendChatActivity.this.prevId);
                    NetWorkerService.getInstance().sendShowInfoCommand2Ble(0, btnIdx, 0);

                    Logger3.debug("prevId >> " + FriendChatActivity.this.prevId);

                    // Type 1 reopens a friend chat and type 2 a group chat. Any other type only
                    // plays the tip and updates the device.
                    if (FriendChatActivity.this.prevTargetType == 1L) {
                        launchChat(FriendChatActivity.this.context, FriendChatActivity.this.prevId);
                    } else if (FriendChatActivity.this.prevTargetType == 2L) {
                        GroupChatActivity.launchFromContext(FriendChatActivity.this.mContext,
                                FriendChatActivity.this.prevId);
                    }
                    break;
                case 101:
                    openPictureSelector();
                    break;
                // Posted by onLocationStatusResult with a 10-second delay. It acts only if the
                // request is still pending, that is, if neither refreshMessage nor the user's
                // cancel has cleared pendingLocation first.
                case 102:
                    if (pendingLocation) {
                        pendingLocation = false;

                        if (FriendChatActivity.this.progressHud != null) {
                            FriendChatActivity.this.progressHud.dismiss();
                            FriendChatActivity.this.progressHud = null;
                        }

                        ToastUtil.show(FriendChatActivity.this.context,
                                R.string.str_user_offline_can_not_request_friend_location);
                    }
                    break;
            }
        }
    };

    public final ArrayList messageList = new ArrayList<>();
    public final ArrayList selectedMessages = new ArrayList<>();

    public boolean friendToBlack = false;
    /**
     * Set on a near reading so that the next far reading restores the speaker and screen only
     * once. Repeated far readings do nothing.
     */
    public boolean sensorNear = false;

    /**
     * Switches between earpiece and speaker and turns the screen off or on while a voice message
     * plays. It is registered only by startProximitySensor.
     */
    public final SensorEventListener proximityListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            boolean speakerMode = AppPrefs.getCurrentUserPrefs().getBooleanOr("keySpeakerMode", true);

            // A reading of exactly 0 counts as near and any other value counts as far.
            if (event.values[0] == 0.0D) {
                FriendChatActivity.this.sensorNear = true;
                // The audio route changes only when the user prefers the speaker. With the
                // earpiece preference, only the screen is toggled.
                if (speakerMode) {
                    AudioFocusUtil.setSpeakerOn(FriendChatActivity.this.context, false);
                    if (FriendChatActivity.this.voicePlayer != null)
                        FriendChatActivity.this.voicePlayer.setSpeakerOn(false);
                }

                ProximityScreenHelper.turnScreenOff(FriendChatActivity.this.context);

            } else {
                // Only a far reading that follows a near one acts, so far-to-far readings leave
                // the screen and audio alone.
                if (FriendChatActivity.this.sensorNear) {
                    FriendChatActivity.this.sensorNear = false;
                    if (speakerMode) {
                        AudioFocusUtil.setSpeakerOn(FriendChatActivity.this.context, true);
                        if (FriendChatActivity.this.voicePlayer != null)
                            FriendChatActivity.this.voicePlayer.setSpeakerOn(true);
                    }

                    ProximityScreenHelper.turnScreenOn(FriendChatActivity.this.context);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Handles the input bar's modes. Every mode switch, and location, first calls
     * setSessionActive(true) so a pending switch-back is cancelled.
     */
    public final OnMenuClickListener menuClickListener = new OnMenuClickListener() { // 채팅 레이아웃 이벤트 핸들링
        @Override
        public void onClickLocation() {
            setSessionActive(true);
            checkLocationPermission();
        }

        @Override
        public void onSendFiles(List list) {
        }

        // Both branches return false. sendTextMessage clears the input box itself.
        @Override
        public boolean onSendTextMessage(CharSequence text) {
            if (TextUtils.isEmpty(text)) {
                return false;
            } else {
                sendTextMessage(text.toString());
                return false;
            }
        }

        @Override
        public boolean switchToCameraMode() {
            setSessionActive(true);
            openPictureSelector();
            // Besides opening the picker, it sets a capture file under files/photo named from the
            // current time in the pattern year-month-day-hhmmss.
            String path = getFilesDir().getAbsolutePath() + "/photo";
            String fileName = new SimpleDateFormat("yyyy-MM-dd-HHmmss", Locale.getDefault()).format(new Date());
            FriendChatActivity.this.chatView.setCameraCaptureFile(path, fileName);
            return true;
        }

        @Override
        public boolean switchToEmojiMode() {
            setSessionActive(true);
            FriendChatActivity.this.scrollToBottom();
            return true;
        }

        @Override
        public boolean switchToGalleryMode() {
            setSessionActive(true);
            openPictureSelector();
            return true;
        }

        @Override
        public boolean switchToInputMode() {
            setSessionActive(true);
            FriendChatActivity.this.scrollToBottom();

            // Remember the soft keyboard height when it changed
            int lastHeight = FriendChatActivity.this.chatView.getChatInputView().getSoftKeyboardHeight();
            int oldHeight = AppPrefs.getGlobalPrefs().getInt(Constants.SOFT_KEYBOARD_HEIGHT, 0);
            // Only a measured height greater than 0 that differs from the saved one is stored, so
            // an unmeasured keyboard does not overwrite a good value.
            if (lastHeight > 0 && lastHeight != oldHeight)
                AppPrefs.getGlobalPrefs().putInt(Constants.SOFT_KEYBOARD_HEIGHT, lastHeight);

            return true;
        }

        @Override
        public boolean switchToMicrophoneMode() {
            setSessionActive(true);
            // 0 is PackageManager.PERMISSION_GRANTED. Returning false keeps the microphone panel
            // closed while permission is requested.
            if (ContextCompat.checkSelfPermission(FriendChatActivity.this.context, Manifest.permission.RECORD_AUDIO) != 0) {
                requestRecordPermission(null);
                return false;
            }

            FriendChatActivity.this.scrollToBottom();
            return true;
        }
    };

    /**
     * Handles the "more" panel. The capture result returns to onActivityResultCompat under request
     * code 102.
     */
    public final OnMoreClickListener moreClickListener = new OnMoreClickListener() {
        @Override
        public void onClickAlbum() {
            FriendChatActivity.this.openPictureSelector();
        }

        @Override
        public void onClickCapture() {
            // The capture screen returns mimeType, originalOutput and compressOutput extras, which
            // onActivityResultCompat passes to sendMediaMessage.
            CaptureActivity.start((BaseActivity) FriendChatActivity.this.context, 102);
        }

        @Override
        public void onClickLocation() {
            checkLocationPermission();
        }

        @Override
        public boolean switchToMoreMode() {
            setSessionActive(true);
            FriendChatActivity.this.scrollToBottom();
            return true;
        }
    };

    /**
     * The page number passed to getMessagePage. loadHistoryMessages resets it to 1, and each page
     * load increments it.
     */
    public int pageIndex = 1;
    /**
     * Starts at 20. initChatData raises it to unreadCount + 10 when more than 20 messages are
     * unread, and loadHistoryMessages restores 20 after the first page.
     */
    public int pageSize = 20;

    /**
     * Opens the gallery for multiple images and videos. Permissions go through the explanation
     * dialog below, and each picked item is sent with sendMediaMessage.
     */
    private void openPictureSelector() {
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofAll())
                .isDisplayCamera(false)
                .setSelectorUIStyle(PictureUiStyleFactory.create())
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .setImageEngine(ImageEngineFactory.create())
                .setEditMediaInterceptListener(EditMediaInterceptFactory.create())
                .setSelectionMode(SelectModeConfig.MULTIPLE)
                .isDirectReturnSingle(false)
                .isOriginalControl(false)
                .isOriginalSkipCompress(false)
                .isWithSelectVideoImage(true)
                .isVideoPauseResumePlay(false)
                .isUseSystemVideoPlayer(false)
                .setMaxVideoSelectNum(9)
                .setPermissionsInterceptListener(new OnPermissionsInterceptListener() {
                    // Adapts PermissionChecker's denied/granted callbacks to the picker's
                    // OnRequestPermissionListener, reporting false and true respectively.
                    private void requestWithCallback(Fragment caller, String[] permissions, OnRequestPermissionListener callback) {
                        PermissionChecker.getInstance().requestPermissions(caller, permissions, new PermissionResultCallback() {
                            @Override
                            public void onDenied() {
                                callback.onCall(permissions, false);
                            }

                            @Override
                            public void onGranted() {
                                callback.onCall(permissions, true);
                            }
                        });
                    }

                    // The dialog's confirm button calls this. The clicked view is accepted only to
                    // match the click listener's signature.
                    public final void requestFromDialog(Fragment caller, String[] permissions, OnRequestPermissionListener callback, View view) {
                        requestWithCallback(caller, permissions, callback);
                    }

                    @Override
                    public boolean hasPermissions(Fragment caller, String[] permissions) {
                        return PermissionChecker.checkSelfPermission(caller.getContext(), permissions);
                    }

                    @Override
                    public void requestPermission(Fragment caller, String[] permissions, OnRequestPermissionListener callback) {
                        // Permissions that are already granted are reported at once, with no
                        // dialog.
                        if (hasPermissions(caller, permissions)) {
                            callback.onCall(permissions, true);
                        } else {
                            // Explain why the permission is needed before asking for it
                            String message;
                            // Arrays.toString joins all requested names, so the camera text is
                            // chosen whenever CAMERA appears among them. Otherwise the album text
                            // is used.
                            if (Arrays.toString(permissions).contains(Manifest.permission.CAMERA)) {
                                message = getString(R.string.capture_request_permission_tips);
                            } else {
                                message = getString(R.string.photo_album_request_permission_tips);
                            }

                            new DialogIOSAlert(caller.getContext())
                                    .setTitleText(getString(R.string.str_request_permission_title_txt))
                                    .setMessageText(message)
                                    .setButtonTextColor(ContextCompat.getColor(FriendChatActivity.this.context, R.color.colorPrimary))
                                    .setNegativeButton(getString(R.string.common_cancel), null)
                                    .setPositiveButton(getString(R.string.common_confirm), view -> requestFromDialog(caller, permissions, callback, view))
                                    .showDialog();
                        }
                    }
                })
                .setPermissionDeniedListener((caller, permissions, requestCode, callback) -> onPermissionCallback(caller, permissions, requestCode, callback))
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        for (LocalMedia media : result) {
                            // A cropped copy is sent when the item was cropped and the crop path
                            // is set. Otherwise the item's own path is sent.
                            String sourcePath = (media.isCut() && !TextUtils.isEmpty(media.getCutPath())) ? media.getCutPath() : media.getPath();
                            // sendMediaMessage acts only on type 1 (picture) and type 2 (video).
                            // It returns at once for any other value, so such items are neither
                            // shown nor sent.
                            FriendChatActivity.this.sendMediaMessage(sourcePath, null, PictureMimeType.getMimeType(media.getMimeType()));
                        }
                    }
                });
    }

    /**
     * Stops the current voice message before recording, on pause, when a voice message starts
     * arriving, and on an SOS dialog broadcast. It also clears the playing id and the animation.
     */
    private void stopVoicePlayback() {
        VoiceMessagePlayer player = voicePlayer;
        // Does nothing unless a player exists and is playing. lastMessage must be non-null
        // then, because its type decides the flag passed with the cleared id.
        if (player != null && player.isPlaying()) {
            voicePlayer.stop();
            // An empty id tells the adapter that no message is playing.
            msgAdapter.setCurPlayVoiceMsgId("");
            ViewHolderController.getInstance().notifyAnimStop();
            ViewHolderController.getInstance()
                    .setLastMsgId("", lastMessage.getType() == IMessage.MessageType.SEND_VOICE.ordinal());
        }
    }

    public static void startFromActivity(Activity activity, long friendId) {
        Intent intent = new Intent(activity, FriendChatActivity.class);
        intent.putExtra("KEY_USER_FRIEND_KEY", friendId);
        activity.startActivity(intent);
    }

    /**
     * A Context that is not an Activity, such as a service or receiver, needs
     * FLAG_ACTIVITY_NEW_TASK to start an activity.
     */
    public static void launchChat(Context context, long friendId) {
        Intent intent = new Intent(context, FriendChatActivity.class);
        intent.putExtra("KEY_USER_FRIEND_KEY", friendId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The previous target extras are read in init and used by handler message 333 to reopen that
     * chat.
     */
    public static void launchChatWithPrev(Context context, long friendId, long prevTargetType, long prevId) {
        Intent intent = new Intent(context, FriendChatActivity.class);
        intent.putExtra("KEY_USER_FRIEND_KEY", friendId);
        intent.putExtra("KEY_PREV_TARGET_TYPE_KEY", prevTargetType);
        intent.putExtra("KEY_PREV_ID_KEY", prevId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
    public boolean hasMoreHistory;
    public boolean keyboardVisible;
    public boolean panelVisible;
    public boolean receivingVoice;
    public int mCountDown;
    public int mode;
    public String inputText;
    public int position = 0;
    public boolean initialized = false;
    public boolean handsetMode = false;

    /**
     * Restores the speaker unless a headset is plugged in. The listener is unregistered and the
     * screen helper released only when the sensor was registered, which is what the sensorManager
     * null check tracks.
     */
    private void stopProximitySensor() {
        handsetMode = false;
        if (!AudioFocusUtil.isHeadsetOn(mContext)) {
            AudioFocusUtil.restoreSpeaker(this);
        }
        SensorManager manager = sensorManager;
        if (manager != null) {
            manager.unregisterListener(proximityListener);
            sensorManager = null;
            ProximityScreenHelper.release();
        }
    }

    /**
     * The null check keeps repeated init calls, such as the one in onNewIntent, from registering a
     * second receiver. The receiver is not exported, so only this app can reach it.
     */
    private void registerMsgReceiver() {
        if (messageReceiver == null) {
            messageReceiver = new ChatBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("net.evdenex.im.msgservice.voice_start");
            filter.addAction("net.evdenex.im.msgservice.voice_end");
            filter.addAction("net.evdenex.im.msgservice.send_voice_end");
            filter.addAction("net.evdenex.im.msgservice.upfriendstate");
            filter.addAction("net.evdenex.im.msgservice.text_end");
            filter.addAction("net.evdenex.im.msgservice.cancelvoicerecord");
            filter.addAction("net.evdenex.im.update_msg_status");
            filter.addAction("net.evdenex.im.msgservice.sos.dialog");
            ContextCompat.registerReceiver(mContext, messageReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Called from onDestroy when a receiver was created.
     */
    private void unregisterMsgReceiver() {
        ChatBroadcastReceiver receiver = messageReceiver;
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Resolves friendId from a deep link's targetid or from the KEY_USER_FRIEND_KEY extra, with
     * the extra winning. It then sets up views, the service link and data. onCreate and
     * onNewIntent both call it, so each step must tolerate running twice.
     */
    private void init() {
        selfUid = (account = EvdenexIMApp.getInstance().getAccountOrDefault()).getUidLong();
        try {
            Uri data = getIntent().getData();
            if (data != null) {
                String url = data.toString();
                new StringBuilder().append("url scheme: ").append(url);
                // Long.parseLong throws NumberFormatException on a bad value. The catch below logs
                // it and shows the error toast.
                String queryParameter = data.getQueryParameter("targetid");
                if (queryParameter != null) {
                    friendId = Long.parseLong(queryParameter);
                    // A non-friend opened from the mall link is kept as a temporary session
                    if (url.startsWith("solrerel://userinfo/jumptochatoraddfriend")
                            && !dbManager.getSessionDao().isFriend(friendId)) {
                        // A new temporary-session record gets the "from_mall" marker. An existing
                        // record without the mall flag has its session cleared and is then
                        // re-marked.
                        TempSessionDao sessionDao = dbManager.getTagDao();
                        TempSessionInfo info = sessionDao.get(friendId);
                        if (info == null) {
                            TempSessionInfo newInfo = new TempSessionInfo();
                            newInfo.setUserId(friendId);
                            newInfo.setQrCodeId("from_mall");
                            sessionDao.save(newInfo);
                        } else if (!info.isFromMall()) {
                            SessionCleaner.getInstance().clear(friendId);
                            info.setQrCodeId("from_mall");
                            sessionDao.save(info);
                        }
                        // Every such link sends a friend application. Both callbacks only defer to
                        // DefaultNetCallback.
                        UserApi.getInstance().apply2AddFriend(EvdenexIMApp.getInstance().token, String.valueOf(friendId), "10", 1, null, new DefaultNetCallback(mContext, true) {
                            @Override
                            public void handleError(int code, String message) {
                                super.handleError(code, message);
                            }

                            @Override
                            public void onBusinessResult(int code, String message, String data, long time, String extra) {
                                super.onBusinessResult(code, message, data, time, extra);
                            }
                        });
                    }
                } else {
                    // Shown when the link has no targetid parameter. friendId then stays unchanged
                    // unless an extra supplies it.
                    ToastUtil.show(mContext, "\u53c2\u6570\u9519\u8bef\uff0c\u8df3\u8f6c\u5931\u8d25");
                }
            }
        } catch (NumberFormatException e) {
            Logger3.log(e.toString());
            ToastUtil.show(mContext, "\u53c2\u6570\u9519\u8bef\uff0c\u8df3\u8f6c\u5931\u8d25");
        }
        // An extra overrides any id taken from the link.
        if (getIntent().hasExtra("KEY_USER_FRIEND_KEY")) {
            friendId = getIntent().getLongExtra("KEY_USER_FRIEND_KEY", 0L);
        }
        // A missing or non-positive id closes the screen. The return skips all view and service
        // setup, but onCreate continues after init returns.
        if (friendId <= 0L) {
            finish();
            return;
        }
        // -1 is the default when no previous target was passed.
        prevTargetType = getIntent().getLongExtra("KEY_PREV_TARGET_TYPE_KEY", -1L);
        prevId = getIntent().getLongExtra("KEY_PREV_ID_KEY", -1L);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        window = getWindow();
        (chatView = (ChatView) findViewById(com.solrerel.voice.R.id.chat_view)).bindViews();
        chatView.getMessageListView().setShowSenderDisplayName(false);
        chatView.getMessageListView().setShowReceiverDisplayName(false);
        // The listener is added only once, and onDestroy removes it.
        if (scrollListener == null) {
            scrollListener = new ChatScrollListener();
            chatView.getMessageListView().addOnScrollListener(scrollListener);
        }
        // The adapter must exist before initChatData calls reloadMessages, which fills it.
        initMessageList();
        registerMsgReceiver();
        NetWorkerService service = netService;
        // The first call binds with flag 1 (BIND_AUTO_CREATE). A later call, from onNewIntent,
        // reuses the bound service and applies the bluetooth record state at once, because
        // onServiceConnected will not run again.
        if (service == null) {
            bindService(new Intent(this, NetWorkerService.class), serviceConnection, 1);
            serviceBound = true;
        } else if (service.isBleConnected() && !service.isUsePhoneIntercom) {
            chatView.getChatInputView().setBleDeviceRecordVoice(true);
            long[] target = netService.replyIntercomUser;
            if (target[1] != 1L || target[0] != friendId) {
                chatView.getChatInputView()
                        .setRecordButtonImageResource(com.solrerel.voice.R.drawable.aurora_recordvoice_record_mic_nor);
            }
        }
        // Asynchronous: the server's answer arrives after initChatData has filled friendUser from
        // the database, then replaces it and calls updateChatUi again.
        loadFriendInfo();
        initViews();
        loadQuickReplies();
        // the friend is read from the database before the title and input state are shown from it
        initChatData();
        updateChatUi();
    }

    /**
     * Registers the proximity listener only when the user enabled automatic handset switching and
     * no headset is plugged in. The null check prevents a second registration.
     */
    private void startProximitySensor() {
        if (!AppPrefs.getCurrentUserPrefs().getBoolean("keyAutoSwitchHandsetMode")) {
            return;
        }
        if (AudioFocusUtil.isHeadsetOn(mContext)) {
            return;
        }
        if (sensorManager == null) {
            Sensor defaultSensor = (sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_PROXIMITY);
            // On a device without a proximity sensor, sensorManager is still set, so
            // stopProximitySensor later unregisters a listener that was never added.
            if (defaultSensor != null) {
                sensorManager.registerListener(proximityListener, defaultSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    /**
     * resumed is the friend's online flag. updateChatUi redraws the title from it.
     */
    private void applyOnlineState(boolean online) {
        resumed = online;
        updateChatUi();
    }

    /**
     * The result arrives in onRequestPermissionsResult under REQUEST_CODE_LOCATION (201).
     */
    private void requestLocationPermission(View view) {
        ActivityCompat.requestPermissions(this, AppUtils.getLocationPermissions(), REQUEST_CODE_LOCATION);
    }

    /**
     * Lets a background callback apply the online state on the UI thread.
     */
    private void postOnlineState(boolean state) {
        FriendChatActivity activity = this;
        runOnUiThread(() -> activity.applyOnlineState(state));
    }

    /**
     * Handles a tap according to the message's type number. It returns false only when the shared
     * voice player is busy, and true otherwise.
     */
    public final boolean onMessageClick(MessageBean bean) {
        resetChatInput();
        int type = bean.getType();
        boolean received = false;
        switch (type) {
            case 4:
            case 8:
                // Only snapchat items are handled here. Taps on ordinary images reach the preview
                // through the click listener set in the image loader.
                if (bean.isSnapchat()) {
                    HashMap<String, Object> extras = bean.getExtras();
                    if (extras != null) {
                        ImageView view = (ImageView) extras.get("picture_view");
                        // The preview window, remaining seconds, session id and media type come
                        // from the message's extras map. The preview is shown with a fixed 5 and
                        // the remaining time.
                        int remainingTime = (Integer) extras.get("picture_preview_time_remaining");
                        String sessionId = (String) extras.get("session_id");
                        int mimeType = (Integer) extras.get("mime_type");
                        SnapchatPreview.show(mContext, view, bean, new MediaItem(mimeType, bean.getText(), sessionId), 5, remainingTime);
                    }
                }
                break;
            case 5:
            case 6:
            case 18:
            case 19:
                {
                    // While the shared voice player is busy, the tap is refused and nothing plays.
                    if (VoicePlayerManager.getInstance().isBusy()) {
                        return false;
                    }
                    int msgType = bean.getType();
                    IMessage.MessageType receiveVoice = IMessage.MessageType.RECEIVE_VOICE;
                    if (msgType == receiveVoice.ordinal() || bean.getType() == IMessage.MessageType.RECEIVE_VOICE_MAIL.ordinal()) {
                        IMessage.MessageStatus messageStatus = bean.getMessageStatus();
                        IMessage.MessageStatus status = IMessage.MessageStatus.RECEIVE_LISTENED;
                        // The first play of a received voice message marks it listened in the
                        // database. A listened report goes to the friend only for voice mail,
                        // offline or snapchat messages.
                        if (messageStatus != status) {
                            dbManager.getChatDao().updateMessageStatus(bean.getSessionId(), status.ordinal());
                            if (bean.getType() == IMessage.MessageType.RECEIVE_VOICE_MAIL.ordinal() || bean.isOffline()
                                    || bean.isSnapchat()) {
                                MessageSender.reportListened(friendId, bean.getSessionId());
                            }
                        }
                    }
                    // True for received voice and voice mail, and false for sent ones.
                    // playVoiceMessage uses it to decide whether to continue with the next unheard
                    // voice message when this one ends.
                    boolean receivedVoice = bean.getType() == receiveVoice.ordinal()
                            || bean.getType() == IMessage.MessageType.RECEIVE_VOICE_MAIL.ordinal() ? true : received;
                    msgAdapter.setCurPlayVoiceMsgId(bean.getSessionId());
                    playVoiceMessage(bean, receivedVoice);
                    break;
                }
            case 9:
            case 10:
                LocationActivity.Companion.startByLocation(this, bean.getText());
                break;
            case 16:
            case 17:
                try {
                    JsonMap json = JsonUtil.parseObject(bean.getText());
                    FriendInfoActivity.openFriendInfoByNmId((Activity) mContext, json.getString("nmIdStr"), json.getLongValue("idStr"));
                    break;
                } catch (Exception e) {
                    Logger3.log(e.toString());
                    break;
                }
            case 21:
                {
                    String text = bean.getText();
                    text.hashCode();
                    // Text "1" opens the web training page. "2" opens the device list and "3"
                    // account management, and both of those also close this chat.
                    switch (text) {
                        case "1":
                            WebActivity.Launcher.startSpiritTrain(mContext);
                            break;
                        case "2":
                            DeviceListActivity.start((Activity) mContext, false);
                            finish();
                            break;
                        case "3":
                            AccountManagementActivity.Companion.start((Activity) mContext);
                            finish();
                            break;
                        default:
                            break;
                    }
                    break;
                }
            case 22:
            case 23:
                try {
                    HypertextLink link = (HypertextLink) JsonUtil.toBean(bean.getText(), HypertextLink.class);
                    int linkType = link.getLinkType();
                    if (linkType != -100 && linkType != -101 && linkType != -102) {
                        WebActivity.startWithUrl((Activity) mContext, link.getLink(), null);
                        break;
                    }
                    // SOS links open the map instead of a web page
                    MapSOSActivity.start((Activity) mContext, friendId);
                    break;
                } catch (Exception e) {
                    Logger3.log(e.toString());
                    break;
                }
            default:
                break;
        }
        // Every type other than a busy voice tap reaches this line.
        return true;
    }

    /**
     * Shown after the microphone permission is denied. Its confirm button opens the app's
     * permission settings.
     */
    public final void showMicPermissionDialog() {
        FriendChatActivity activity = this;
        new DialogIOSAlert(this).setTitleText(getString(com.solrerel.voice.R.string.str_request_permission_title_txt))
                .setMessageText(getString(com.solrerel.voice.R.string.str_request_microphone_permission_txt))
                .setNegativeButton(getString(com.solrerel.voice.R.string.common_cancel), null)
                .setPositiveButton(getString(com.solrerel.voice.R.string.str_auto_run_go_setting_txt), view -> activity.onSettingsClick(view)).showDialog();
    }
    public boolean isTempSession;
    public boolean isFromMall;
    public String tempName;
    public boolean isBusy;
    public long markTime;
    /**
     * When set, addReceivedMessage reports each non-snapchat incoming message as reviewed.
     */
    public boolean reportReadEnabled;
    public PopupWindow volumePopup;
    public int menuX;
    public int menuY;
    /**
     * The session id that forwardMessage looks up to find the message to copy. It is cleared after
     * a forward result with at least one target.
     */
    public String forwardContent;
    public int newMessageCount = 0;
    /**
     * Time in milliseconds of the last message that got a time-label decision, or 0 when none has.
     * sendMessage, forwardMessage, updateMessage, addReceivedMessage and showReceivingVoice all
     * read it for the three-minute rule.
     */
    public long lastMessageTime = 0L;
    /**
     * Session ids of the picture and video messages in the list. refreshMessage finds a deleted
     * message's index here and removes the same index from mediaItems.
     */
    public final ArrayList mediaSessionIds = new ArrayList<>();
    /**
     * Media entries handed to MediaPreview. getMediaUrls maps them to paths so a tapped image can
     * be found by its path.
     */
    public final ArrayList mediaItems = new ArrayList<>();

    /**
     * Builds the long-press menu according to the message's type number. Nothing is shown while a
     * voice message plays or for the message whose animation is current.
     */
    public final void showMessageMenu(View view, MessageBean selectedMessage, int position) {
        if (VoicePlayerManager.getInstance().isPlaying()) {
            return;
        }
        if (ViewHolderController.getInstance().getLastMsgId().equals(selectedMessage.getSessionId())) {
            return;
        }
        setSessionActive(true);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        // The menu anchors horizontally at the centre of the bubble and vertically at its top edge
        // in window coordinates.
        menuX = x + view.getWidth() / 2;
        menuY = y;
        ArrayList arrayList = new ArrayList<>();
        int type = selectedMessage.getType();
        switch (type) {
            case 1:
            case 2:
                arrayList.add(R.string.msg_long_click_menu_copy);
                arrayList.add(R.string.msg_long_click_menu_forward);
                arrayList.add(R.string.msg_long_click_menu_favorite);
                break;
            case 3:
            case 4:
            case 7:
            case 8:
                // Forward, favorite and save are offered only while the media file or URI still
                // exists.
                if (StorageUtils.uriExists(selectedMessage.getText())) {
                    arrayList.add(R.string.msg_long_click_menu_forward);
                    arrayList.add(R.string.msg_long_click_menu_favorite);
                    arrayList.add(R.string.common_save);
                }
                break;
            case 5:
            case 6:
            case 18:
            case 19:
                // The label names the other route: with speaker mode on, the menu offers "use
                // handset".
                arrayList.add(AppPrefs.getCurrentUserPrefs().getBooleanOr("keySpeakerMode", true)
                        ? R.string.msg_long_click_menu_use_handset
                        : R.string.msg_long_click_menu_use_speaker);
                arrayList.add(R.string.msg_long_click_menu_favorite);
                break;
            case 9:
            case 10:
                arrayList.add(R.string.msg_long_click_menu_forward);
                arrayList.add(R.string.msg_long_click_menu_favorite);
                break;
            case 16:
            case 17:
                arrayList.add(R.string.msg_long_click_menu_forward);
                break;
            default:
                break;
        }
        // Snapchat messages lose every type-specific item.
        if (selectedMessage.isSnapchat()) {
            arrayList.clear();
        }
        // Delete is added for every message, snapchat ones included.
        arrayList.add(R.string.msg_long_click_menu_delete);
        if (arrayList.isEmpty()) {
            return;
        }
        // Integer.valueOf forces remove(Object), so the favorite id is removed by value. Passing a
        // plain int would remove by index.
        if (isTempSession) {
            arrayList.remove(Integer.valueOf(R.string.msg_long_click_menu_favorite));
        }
        // The menu item clicks are handled by FriendChatMessageMenuListener, which receives the
        // selected message.
        MessagePopupMenu.Builder builder = MessagePopupMenu.with(this.context).builder.setAnchor(view, 0)
                .setItems(arrayList).setLocation(menuX, menuY);
        builder.setPadding(DensityUtil.dp2px(this.context, 15), DensityUtil.dp2px(this.context, 10),
                DensityUtil.dp2px(this.context, 15), DensityUtil.dp2px(this.context, 10))
                .setOnItemClickListener(new FriendChatMessageMenuListener(this, selectedMessage)).show();
    }

    /**
     * Reloads a voice message from the database after a voice-end broadcast, rebuilds the list
     * item and updates or appends it. It also clears receivingVoice for received voice.
     */
    public final void updateMessage(String sessionId, int fromType, int msgStatus) {
        dismissPopup();
        if (fromType == IMessage.MessageType.RECEIVE_VOICE.ordinal()) {
            receivingVoice = false;
        }
        EvdenexMsgBean u = dbManager.getChatDao().getMessageBySessionId(friendId, sessionId);
        if (u == null) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // No label is shown when the last labelled message is under three whole minutes old.
        // Example: a gap of 179,999 ms divides by 60,000 to 2, so the label is blank, while
        // 180,000 ms gives 3 and the label is shown.
        String formatTime = formatTime(currentTimeMillis);
        // No time label when the previous one was shown less than three minutes ago
        if (lastMessageTime != 0L && (currentTimeMillis - lastMessageTime) / 60000L < 3L) {
            formatTime = "";
        }
        // A status of 1 leaves lastMessageTime unchanged, so the next message still measures its
        // gap from the earlier time.
        if (msgStatus != 1) {
            lastMessageTime = currentTimeMillis;
        }
        MessageBean messageBean = new MessageBean(u.getText(), u.getMessagetype());
        if (fromType == IMessage.MessageType.SEND_VOICE.ordinal()) {
            // A sent voice message carries this user's profile. Every other kind carries the
            // friend's.
            messageBean.setUserInfo(new UserBean(account.getUidLong(), account.getNickName(), account.getIcon()));
        } else {
            messageBean.setUserInfo(new UserBean(friendUser.getUid(), friendUser.getName(), friendUser.getIcon()));
        }
        // The stored status is an ordinal into MessageStatus and must lie within the enum's range.
        messageBean.setMessageStatus(IMessage.MessageStatus.values()[u.getMessagestatus()]);
        messageBean.setMediaFilePath(u.getMediaFilePath());
        messageBean.setDuration(u.getDuration());
        messageBean.setTimeString(formatTime);
        messageBean.setTimestamp(u.getTimestamp());
        messageBean.setOffline(u.isOffline());
        messageBean.setSessionId(u.getSessionid());
        messageBean.setTargetType(u.getTargettype());
        messageBean.setSnapchat(u.isSnapchat());
        // newMessageCount grows only when the adapter reports true for this update.
        if (msgAdapter.updateOrAddMessage(messageBean.getSessionId(), messageBean, isLastItemVisible())) {
            newMessageCount++;
        }
    }

    /**
     * setSessionActive(true) first cancels a pending switch-back, then the sender's info page
     * opens.
     */
    public final void openSenderProfile(MessageBean bean) {
        setSessionActive(true);
        UserBean fromUser = (UserBean) bean.getFromUser();
        FriendInfoActivity.openFriendInfo((Activity) this.context, fromUser.getUid());
    }

    /**
     * Shown when MessageSender reports the one-way period for this friend as expired, which blocks
     * recording.
     */
    public final void showOnewayAlert() {
        DialogIOSAlert dialogIOSAlert = new DialogIOSAlert(this.context);
        dialogIOSAlert.setTitleText(getString(R.string.str_warm_prompt_txt));
        dialogIOSAlert.setMessageText(getString(R.string.str_oneway_cant_intercom_tips));
        dialogIOSAlert.setMessageGravity(Gravity.CENTER);
        dialogIOSAlert.setPositiveButton(getString(R.string.str_confirm), null);
        dialogIOSAlert.showDialog();
    }

    /**
     * Re-sends a message from its status icon. The message must be to a friend or temporary
     * session, with this user not blacklisted and the network up.
     */
    public final void resendMessage(MessageBean msg) {
        setSessionActive(true);
        if (!isTempSession && !isFriend()) {
            ToastUtil.show(this.context, R.string.str_is_not_friend_txt);
            return;
        }
        if (isBlacklisted()) {
            ToastUtil.show(this.context, R.string.str_you_have_been_join_blacklist_txt);
            return;
        }
        // The network must be both available and connected. Otherwise only the failure toast is
        // shown.
        if (NetworkUtil.isNetworkAvailable(this.context) && NetworkUtil.isNetworkConnected(this.context)) {
            // The id is registered as awaiting a reply before the resend, in the same way
            // SendMessageRunnable registers ids, so the service can later decide whether the send
            // failed.
            netService.addNoReplySessionId(msg.getSessionId());
            netService.resendVoiceMessage(msg.getSessionId());
            return;
        }
        ToastUtil.show(this.context, R.string.msg_network_failed);
    }

    /**
     * Picks an explanation for the first denied permission. Any permission not listed gets the
     * generic text, and the confirm button opens the app's settings.
     */
    public final void showPermissionDialog(Context context, String permission) {
        String message = getString(R.string.str_request_permission_txt);
        switch (permission) {
            case "android.permission.ACCESS_FINE_LOCATION":
                message = getString(R.string.str_request_location_permission_txt);
                break;
            case "android.permission.READ_EXTERNAL_STORAGE":
            case "android.permission.READ_MEDIA_IMAGES":
            case "android.permission.WRITE_EXTERNAL_STORAGE":
                message = getString(R.string.str_request_storage_permission_txt);
                break;
            case "android.permission.CAMERA":
                message = getString(R.string.str_request_camera_capture_permission_txt);
                break;
            default:
                break;
        }
        new DialogIOSAlert(context).setTitleText(getString(R.string.str_request_permission_title_txt)).setMessageText(message)
                .setButtonTextColor(ContextCompat.getColor(this.context, R.color.colorPrimary))
                .setNegativeButton(getString(R.string.common_cancel), null)
                .setPositiveButton(getString(R.string.str_auto_run_go_setting_txt), view -> onSettingsClick(view))
                .showDialog();
    }

    /**
     * A primary bluetooth device without speaker support opens the volume popup. With no primary
     * device, or one that supports the speaker, the tap only toggles message tips.
     */
    public final void onVolumeClick(View view) {
        Device primaryDevice = BluetoothService.getActiveInstance().getPrimaryDevice();
        if (primaryDevice != null && !DeviceHelper.supportsSpeaker(primaryDevice.getDevAddr())) {
            showVolumePopup();
        } else {
            updateMsgTip(null, !friendInfo.isMsgTipSet());
        }
    }

    /**
     * The lock is stored as the string "1," + friendId. Tapping again while locked stores null,
     * which unlocks.
     */
    public final void toggleSessionLock(View view) {
        boolean locked = Objects.equals(AppPrefs.getLockedUser(this.context), "1," + friendId);
        AppPrefs.setLockedUser(this.context, locked ? null : "1," + friendId);
        chatView.setLockState(true, !locked);
        ToastUtil.show(this.context,
                locked ? R.string.str_unlock_current_session
                : R.string.str_lock_current_session);
    }

    /**
     * Adds a placeholder "receiving" item with media path "ready_voice" and duration 0 while a
     * voice message streams in. It does not advance lastMessageTime.
     */
    public final void showReceivingVoice(String sessionId) {
        dismissPopup();
        receivingVoice = true;
        long currentTimeMillis = System.currentTimeMillis();
        String formatTime = formatTime(currentTimeMillis);
        if (lastMessageTime != 0L && (currentTimeMillis - lastMessageTime) / 60000L < 3L) {
            formatTime = "";
        }
        MessageBean messageBean = new MessageBean("收到语音消息", IMessage.MessageType.RECEIVE_VOICE.ordinal());
        messageBean.setUserInfo(new UserBean(friendUser.getUid(), friendUser.getName(), friendUser.getIcon()));
        messageBean.setMessageStatus(IMessage.MessageStatus.RECEIVE_GOING);
        messageBean.setTimeString(formatTime);
        messageBean.setMediaFilePath("ready_voice");
        messageBean.setDuration(0L);
        messageBean.setSessionId(sessionId);
        // Added 150 ms later, and then only if receiveAnimating is set.
        this.messageHandler.postDelayed(() -> updateReceivedMessage(messageBean), 150L);
    }

    public final void toggleMsgTip(View view) {
        updateMsgTip(null, !friendInfo.isMsgTipSet());
    }

    /**
     * Configures a temporary session: mall sessions only show the blacklist button, while others
     * either expire at once or run a countdown.
     */
    public final void initTempSession() {
        isTempSession = false;
        TempSessionInfo c = dbManager.getTagDao().getTempSessionInfo(friendId);
        if (c == null) {
            return;
        }
        if (c.isFromMall()) {
            isTempSession = true;
            isFromMall = true;
            chatView.getAddBlacklistView().setOnClickListener(view -> onCancelClick(view));
            chatView.getAddBlacklistView().setVisibility(View.VISIBLE);
            return;
        }
        // The stored duration is in minutes and the scan time in milliseconds. Example: 10 minutes
        // gives 600 seconds, and a scan 250 seconds ago starts the ring at 250 of 600, running for
        // 350,000 ms.
        int sessionDuration = c.getSessionDuration() * 60;
        int elapsedSeconds = (int) ((System.currentTimeMillis() - c.getScanTime()) / 1000L);
        // The temporary session has expired: remove its data and close the chat
        if (elapsedSeconds >= sessionDuration) {
            dbManager.getTagDao().delete(friendId);
            dbManager.getGroupDao().deleteRecentChat(friendId, 1);
            dbManager.getChatDao().deleteByTarget(friendId, 1);
            sendBroadcast(new Intent("net.evdenex.im.msgservice.unreadcount"));
            finish();
            return;
        }
        isTempSession = true;
        tempName = c.getTempName();
        CountDownCircleView countDownView = chatView.getCountDownView();
        countDownView.setMaxValue(sessionDuration);
        countDownView.setCurrentValue(elapsedSeconds);
        // Both end callbacks only hide the ring and the blacklist button. Expiry data is deleted
        // only when the session is reopened after its time has run out.
        countDownView.start((sessionDuration - elapsedSeconds) * 1000, new CountDownCircleView.OnCountDownListener() {
            @Override
            public void onCancel() {
                countDownView.setVisibility(View.GONE);
                FriendChatActivity.this.chatView.getAddBlacklistView().setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                countDownView.setVisibility(View.GONE);
                FriendChatActivity.this.chatView.getAddBlacklistView().setVisibility(View.GONE);
            }
        });
        countDownView.setVisibility(View.VISIBLE);
        chatView.getAddBlacklistView().setOnClickListener(view -> onCancelClick(view));
        chatView.getAddBlacklistView().setVisibility(View.VISIBLE);
    }

    /**
     * n is the item count when the button was set up, so the target is n - unreadCount. Example:
     * 120 items with 15 unread scrolls to position 105.
     */
    public final void scrollToUnread(int n, View goUnread) {
        try {
            goUnread.setVisibility(View.GONE);
            // Below 100 unread the scroll animates. At 100 or more it jumps, which avoids a long
            // animation.
            if (unreadCount < 100) {
                chatView.getMessageListView().smoothScrollToPosition(n - unreadCount);
            } else {
                chatView.getMessageListView().scrollToPosition(n - unreadCount);
            }
            // Reset so that updateGoUnreadButton and the scroll listener stop showing the button.
            unreadCount = 0;
        } catch (Exception e) {
            Logger3.log(e.toString());
        }
    }

    /**
     * Appends a text-end message loaded from the database. It adds pictures and videos to the
     * media lists, counts the message, and may send a read receipt.
     */
    public final void addReceivedMessage(String sessionId, int fromType) {
        EvdenexMsgBean u = dbManager.getChatDao().getMessageBySessionId(friendId, sessionId);
        if (u == null) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        String formatTime = formatTime(currentTimeMillis);
        if (lastMessageTime != 0L && (currentTimeMillis - lastMessageTime) / 60000L < 3L) {
            formatTime = "";
        }
        // Unlike updateMessage, this always advances the label time.
        lastMessageTime = currentTimeMillis;
        MessageBean messageBean = new MessageBean(u.getText(), u.getMessagetype());
        // A fromType of 5 marks the message as this user's own and already sent.
        if (fromType == 5) {
            messageBean.setUserInfo(new UserBean(account.getUidLong(), account.getNickName(), account.getIcon()));
            messageBean.setMessageStatus(IMessage.MessageStatus.SEND_SUCCEED);
        } else {
            messageBean.setUserInfo(new UserBean(friendUser.getUid(), friendUser.getName(), friendUser.getIcon()));
        }
        messageBean.setTimeString(formatTime);
        messageBean.setOffline(u.isOffline());
        messageBean.setSessionId(u.getSessionid());
        messageBean.setTargetType(u.getTargettype());
        messageBean.setMediaFilePath(u.getMediaFilePath());
        messageBean.setSnapchat(u.isSnapchat());
        msgAdapter.updateOrAddMessage(messageBean.getSessionId(), messageBean, isLastItemVisible());
        // Non-snapchat type-4 and all type-3 messages join the media lists as kind 1 (picture).
        // Videos follow the same rule below with kind 2. Snapchat media stays out of the preview
        // gallery.
        if ((u.getMessagetype() == 4 && !messageBean.isSnapchat()) || u.getMessagetype() == 3) {
            mediaSessionIds.add(messageBean.getSessionId());
            mediaItems.add(new MediaItem(1, messageBean.getText(), messageBean.getSessionId()));
        }
        if ((u.getMessagetype() == 8 && !messageBean.isSnapchat()) || u.getMessagetype() == 7) {
            mediaSessionIds.add(messageBean.getSessionId());
            mediaItems.add(new MediaItem(2, messageBean.getText(), messageBean.getSessionId()));
        }
        newMessageCount++;
        // Read receipts go only to non-snapchat messages, and only when reportReadEnabled is set.
        if (reportReadEnabled && !messageBean.isSnapchat()) {
            MessageSender.sendReviewedFlag(friendId, sessionId);
        }
    }

    /**
     * Shows the "go to unread" button when the unread messages extend above the first visible row.
     */
    public final void updateGoUnreadButton() {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) msgAdapter.getLayoutManager();
        int itemCount = linearLayoutManager.getItemCount();
        int findFirstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
        // itemCount - firstVisible counts the rows from the first visible one to the end. Example:
        // 50 items with the first visible at 40 gives 10, so 15 unread shows the button.
        if (findFirstVisibleItemPosition > -1 && unreadCount > itemCount - findFirstVisibleItemPosition) {
            chatView.getGoUnread().setText(getResources().getString(R.string.msg_go_unread_msg, unreadCount));
            chatView.getGoUnread().setVisibility(View.VISIBLE);
            // The listener captures itemCount now, so scrollToUnread measures from this count even
            // if items arrive later.
            chatView.getGoUnread().setOnClickListener(view -> scrollToUnread(itemCount, view));
        } else {
            chatView.getGoUnread().setVisibility(View.GONE);
        }
    }

    /**
     * Shows a popup at 90% of the window width with an auto-play switch and a volume bar. The bar
     * drives the phone's music stream, or the bluetooth device when one is connected.
     */
    public final void showVolumePopup() {
        int width = getWindow().getDecorView().getWidth();
        View inflate = View.inflate(this, R.layout.popup_item_volume_control, null);
        autoPlaySwitch = (SwitchCompat) inflate.findViewById(R.id.sw_auto_play);
        // The switch is the inverse of the message-tip flag: checked means tips are off.
        // onSwitchChanged inverts it again.
        autoPlaySwitch.setChecked(!friendInfo.isMsgTipSet());
        autoPlaySwitch.setOnCheckedChangeListener((compoundButton, z) -> onSwitchChanged(compoundButton, z));
        SeekBar seekBar = (SeekBar) inflate.findViewById(R.id.sb_volume);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Phone audio uses the music stream, otherwise the volume goes to the Bluetooth device
                if (!FriendChatActivity.this.netService.isBleConnected()) {
                    try {
                        ((AudioManager) FriendChatActivity.this.getSystemService(Context.AUDIO_SERVICE))
                                .setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), 0);
                    } catch (Exception e) {
                        Logger3.log(e.toString());
                    }
                } else {
                    Device primaryDevice = BluetoothService.getActiveInstance().getPrimaryDevice();
                    if (primaryDevice != null) {
                        // The chosen level goes to the primary bluetooth device as a single byte.
                        // The bar's maximum of 15 fits in a byte.
                        BleManager.getInstance(FriendChatActivity.this.mContext)
                                .getOrCreateBleController(primaryDevice.getDevAddr())
                                .sendRawCommand(5, (byte) 1, (byte) seekBar.getProgress());
                    }
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
        });
        if (!netService.isBleConnected()) {
            try {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                seekBar.setMax(streamMaxVolume);
                seekBar.setProgress(streamVolume);
            } catch (Exception e) {
                Logger3.log(e.toString());
            }
        } else {
            Device primaryDevice = BluetoothService.getActiveInstance().getPrimaryDevice();
            int volume;
            if (primaryDevice != null) {
                // selectedValue is the device's last known volume. With no primary device the
                // value is -1, and the bar falls back to 10.
                volume = BleManager.getInstance(this.context).getOrCreateBleController(primaryDevice.getDevAddr()).selectedValue;
            } else {
                volume = -1;
            }
            seekBar.setMax(15);
            seekBar.setProgress(volume < 0 ? 10 : volume);
        }
        // Focusable with a transparent background so that a touch outside dismisses the popup.
        volumePopup = new PopupWindow(inflate, (int) (0.9 * width), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        volumePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        volumePopup.setOutsideTouchable(true);
        // With an anchor view from the shared voice player, the popup is positioned after that
        // view has laid out. Otherwise it drops below the title bar, offset by 5% of the width.
        // Example: a 1080-pixel window gives a 972-pixel popup at x 54, y 40.
        if (VoicePlayerManager.getInstance().hasAnchorView()) {
            View anchorView = VoicePlayerManager.getInstance().getAnchorView();
            if (anchorView != null) {
                anchorView.post(() -> showPopupMenu(anchorView, width));
            } else {
                volumePopup.showAsDropDown(chatView.getNavView(), (int) (width * 0.1 / 2.0), 40);
            }
        } else {
            volumePopup.showAsDropDown(chatView.getNavView(), (int) (width * 0.1 / 2.0), 40);
        }
    }

    /**
     * Opens the call confirmation dialog.
     */
    public final void onExtraClick(View view) {
        showCallDialog();
    }

    public final void scrollToBottom() {
        chatView.getMessageListView().smoothScrollToPosition(msgAdapter.getItemCount());
    }

    /**
     * Opens the friend's device information page, provided the device is reported as connected.
     */
    public final void onMoreClick(View view) {
        showDeviceInfo();
    }

    public final void onPlaceholder() {
    }

    /**
     * Opens the sub-account screen once the friend's device is online and a token is returned.
     */
    public final void onOptionClick(View view) {
        openSubAccount();
    }

    /**
     * The left button runs the back dispatcher, whose callback finishes the screen. The right
     * button opens chat settings.
     */
    public final void onNavClick(NavView.NavButton position) {
        if (position == NavView.NavButton.LeftBtnIcon) {
            getOnBackPressedDispatcher().onBackPressed();
        } else if (position == NavView.NavButton.RightBtnIcon) {
            FriendChatSetActivity.start((Activity) this.context, friendUser.getUid());
        }
    }

    /**
     * Releases the field rather than the argument. Both refer to the setup-tip player created in
     * onCreate.
     */
    public final void releasePlayer(MediaPlayer player) {
        mediaPlayer.release();
        mediaPlayer = null;
    }

    /**
     * Runs on a background executor from onResume. It does nothing while history is hidden by
     * device association.
     */
    public final void markMessagesRead() {
        if (!isChatHistoryHidden()) {
            markMessagesReviewed();
            dbManager.getChatDao().updateReceivedMessagesRead(friendId, 1);
        }
    }

    /**
     * The result arrives in onRequestPermissionsResult as REQUEST_CODE_RECORD_AUDIO (200).
     */
    public final void requestRecordPermission(View view) {
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.RECORD_AUDIO"}, 200);
    }

    /**
     * Handles results only when resultCode is -1 (RESULT_OK). Code 5 is a forward selection, 101 a
     * picked location and 102 a camera capture.
     */
    @Override
    public void onActivityResultCompat(int requestCode, int resultCode, Intent data) {
        if (resultCode == -1) {
            if (requestCode != 5) {
                if (requestCode != 101) {
                    if (requestCode == 102) {
                        int intExtra = data.getIntExtra("mimeType", -1);
                        String originalOutput = data.getStringExtra("originalOutput");
                        String compressOutput = data.getStringExtra("compressOutput");
                        if (intExtra != -1 && originalOutput != null && compressOutput != null) {
                            sendMediaMessage(originalOutput, compressOutput, intExtra);
                        }
                    }
                } else {
                    sendLocationMessage(data.getStringExtra("location"));
                }
            } else {
                // Maps each chosen target id to its type. forwardMessage treats type 2 as a group
                // and every other type as a user, and entries with a null type are skipped.
                Map map = (Map) data.getSerializableExtra("KEY_RESULT_DATA");
                for (Long key : (Set<Long>) map.keySet()) {
                    Integer num = (Integer) map.get(key);
                    if (num == null) {
                        continue;
                    }
                    forwardMessage(key, num);
                }
                // The forward source is cleared and the success toast shown once, and only when at
                // least one target was picked.
                if (!map.entrySet().isEmpty()) {
                    forwardContent = "";
                    ToastUtil.show(this.context, R.string.str_forward_success_txt);
                }
            }
        }
    }

    /**
     * Uses 201, the same value as REQUEST_CODE_LOCATION, so its result is handled by the location
     * branch of onRequestPermissionsResult.
     */
    public final void requestStoragePermission(View view) {
        ActivityCompat.requestPermissions(this, AppUtils.getCameraStoragePermissions(), 201);
    }
    /**
     * The number of rows the first page took beyond 20, set in loadHistoryMessages and passed to
     * every later page query.
     */
    public int offsetCount = 0;

    /**
     * mediaSessionIds and mediaItems are parallel lists: the session id at an index in mediaSessionIds
     * belongs to the media entry at the same index in mediaItems. Every add, insert, remove and
     * clear must touch both, or index-based removal pairs the wrong entries.
     */
    public boolean flagO = false;
    /**
     * Raw touch coordinates recorded for every touch, with y raised by 80 pixels.
     */
    public int touchX;
    public int touchY;
    /**
     * Set while a location request waits for delivery. refreshMessage, the 102 timeout and the
     * dialog's cancel each clear it.
     */
    public boolean pendingLocation;


    /**
     * When set, voice messages play through the earpiece regardless of the speaker preference.
     */
    public boolean hasLoaded = false;
    /**
     * The voice message most recently started. Playback callbacks and stopVoicePlayback read its
     * type to clear the right animation flag.
     */
    public MessageBean lastMessage;

    /**
     * Runs on every status-update broadcast. It redraws a message from its database row, removes
     * the message when the row is gone, and completes a pending location request once that request
     * has arrived.
     */
    public final void refreshMessage(String sessionId) {
        EvdenexMsgBean historyMsgBean = dbManager.getChatDao().getMessageBySessionId(friendId, sessionId);
        if (historyMsgBean != null) {
            // Rows that belong to another target are ignored.
            if (historyMsgBean.getTargetid() != friendId) {
                return;
            }
            long timestamp = historyMsgBean.getTimestamp();
            // Uses the stored previous message's time, not lastMessageTime. Example: a gap of
            // 240,000 ms gives 4, so the label is shown. No previous message (0) means no label.
            long prevTimestamp = dbManager.getChatDao().getPreviousTimestamp(friendId,
                    Payload.EvdenexMsg.TargetType.ToUser.ordinal(), timestamp);
            // 与上一条消息间隔至少3分钟时显示时间
            String timeText = prevTimestamp > 0L && (timestamp - prevTimestamp) / 60000L >= 3L ? formatTime(timestamp) : "";
            MessageBean messageBean = new MessageBean(historyMsgBean.getText(), historyMsgBean.getMessagetype());
            // This user's messages get the account's profile, and every other message gets the
            // friend's.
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
                // Cleared and the timeout removed before the location page opens, so message 102
                // cannot show its offline toast afterwards.
                pendingLocation = false;
                messageHandler.removeMessages(102);
                KProgressHUD hud = progressHud;
                if (hud != null) {
                    hud.dismiss();
                    progressHud = null;
                }
                LocationActivity.LAUNCHER.start((Activity) context, friendId);
            }
        } else {
            // A missing row means the message was deleted.
            msgAdapter.deleteById(sessionId);
            // Removal is by the index found in mediaSessionIds, applied to both lists, which relies on
            // them staying the same size and order.
            int index = mediaSessionIds.indexOf(sessionId);
            if (index > -1) {
                mediaSessionIds.remove(index);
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
     * A blacklisted friend closes this chat and opens the friend's info page. When isTempSession is set,
     * the local session, notification, settings, friend, group and chat rows are deleted first and
     * the recent and unread views are told to refresh.
     */
    public final void updateChatUi() {
        // Reads blackToFriend, isTempSession, isFromMall and the friend record, so it must run
        // after these are loaded. init and every loadFriendInfo response call it.
        if (blackToFriend) {
            // 隐藏输入框视图
            chatView.getChatInputView().setVisibility(View.GONE);
            if (isTempSession) {
                SessionCleaner.getInstance().clear(friendId);
                NotificationUtils.cancelNotify(context, (int) friendId);
                dbManager.getChatSetDao().deleteChatSet(friendId, 1);
                dbManager.getFriendDao().deleteBySourceId(friendId);
                dbManager.getGroupDao().deleteRecentChat(friendId, 1);
                dbManager.getChatDao().deleteByTarget(friendId, 1);
                sendBroadcast(new Intent("net.evdenex.im.msgservice.uprecent"));
                sendBroadcast(new Intent("net.evdenex.im.msgservice.unreadcount"));
            }

            FriendInfoActivity.openFriendInfo((Activity) context, friendId);
            finish();
        } else {
            // 显示输入框视图
            chatView.getChatInputView().setVisibility(View.VISIBLE);
            chatView.setMenuClickListener(menuClickListener);
            chatView.setOnMoreClickListener(moreClickListener);
            // The alias replaces the friend's name only when isTempSession is set and isFromMall is not. The
            // bluetooth mark is appended only when both loadingHistory and resumed are set.
            chatView.setNavTitle(String.format(Locale.getDefault(), "%s%s",
                    isTempSession && !isFromMall ? alias : friendUser.getName(),
                    (loadingHistory && resumed) ? getString(R.string.str_icon_bluetooth) : ""));
            // The settings icon appears only for a friend who has not blacklisted this user.
            chatView.getNavView().setShowRightIcon(isFriend() && !blackToFriend);

            ImageView rightIcon2 = chatView.getNavView().getRightIcon2();
            // The volume icon shows for temporary sessions and for friends who have not
            // blacklisted this user.
            rightIcon2.setVisibility(isTempSession || (isFriend() && !blackToFriend) ? View.VISIBLE : View.GONE);
            // The icon follows the message-tip flag: tips on shows volume-on.
            rightIcon2.setImageResource(friendInfo.isMsgTipSet() ? R.drawable.ic_volume_on : R.drawable.ic_volume_off);
            // The call button is hidden when calling is disabled, for friend id 1000, when dial
            // state is not 1 or wifi state is not 0, when there is no phone number, or for a
            // derived sub-account.
            chatView.getChatInputView().getCallPhoneButton().setVisibility((AppUtils.isCallDisabled()
                    || (friendId == 1000)
                    || friendUser.getDialState() != 1
                    || friendUser.getWifiState() != 0
                    || TextUtils.isEmpty(friendUser.getPhoneNum())
                    || friendUser.isDeriveSub()) ? View.GONE : View.VISIBLE);
            // Voice mail is hidden for friend id 1000 and whenever wifi state is not 0.
            chatView.getChatInputView().getVoiceMailButton().setVisibility((friendId == 1000) || friendUser.getWifiState() != 0 ? View.GONE : View.VISIBLE);

            // The small buttons need wifi state 1 and a friend who is this user's sub-account. The
            // left one also needs device type other than 101, and the right one a radar device
            // code.
            boolean showSmallButtons = friendUser.getWifiState() == 1;
            boolean mySub = friendUser.isMySub();
            boolean showSmallLeftButton = showSmallButtons && mySub && friendUser.getDevType() != 101;
            boolean showSmallRightButton = showSmallButtons && mySub && DeviceHelper.isRadarDevice(friendUser.getDevCode());

            chatView.getChatInputView().getSmallLeftButton().setVisibility(showSmallLeftButton ? View.VISIBLE : View.GONE);
            chatView.getChatInputView().getSmallRightButton().setVisibility(showSmallRightButton ? View.VISIBLE : View.GONE);

            boolean isDisplayPosition = friendUser.isDisplayPosition();
            // Position sharing counts only when the week string contains today's weekday and the
            // current time falls between the two whole hours in "begin-end". For example, "8-18"
            // checks 8:00 to 18:00 and "8-8" the whole day. A null string, a missing dash or a
            // non-number throws and hides the button.
            if (isDisplayPosition) {
                // 检查当前时间是否在共享时间段内
                try {
                    List<Integer> positionWeek = friendUser.getDisplayPositionWeek();
                    int weekday = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK);
                    // Calendar numbers days from 1 for Sunday to 7 for Saturday, so the stored
                    // week list must use the same numbering.
                    if (positionWeek.contains(weekday)) {
                        String dPositionTime = friendUser.getDisplayPositionTime();
                        String[] split = dPositionTime.split("-");
                        String sbegin = split[0];
                        String send = split[1];
                        isDisplayPosition = TimeUtils.isCurrentInTimeScope(Integer.parseInt(sbegin), 0, Integer.parseInt(send), 0);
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

            // Wifi state 1 hides the more and emoji buttons. The input button stays visible in
            // that state only when input is enabled.
            chatView.getChatInputView().showMoreBtn(friendUser.getWifiState() != 1);
            chatView.getChatInputView().showEmojiBtn(friendUser.getWifiState() != 1);
            chatView.getChatInputView().showInputBtn(friendUser.getWifiState() != 1 || AppUtils.isInputEnabled(context));
            chatView.getChatInputView().showLocationBtn(!flagO);
            // Snapchat mode needs flagO. With device association open, it also needs a connected
            // association device.
            if (account.isDeviceAssociationOpened()) {
                chatView.getChatInputView().openSnapchatMode(flagO && account.hasConnectedAssociationDevice());
            } else {
                chatView.getChatInputView().openSnapchatMode(flagO);
            }
        }
    }

    /**
     * The add-to-blacklist dialog's confirm button leads here, and it deletes the whole chat
     * history.
     */
    public final void onClearClick(final View view) {
        deleteChatHistory();
    }

    /**
     * Shows and saves a picture (1) or video (2) at once, then has MediaProcessor prepare the file
     * and hand it to FriendChatSendMessageTask for sending. Any other type is ignored.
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

        // sendOut is false, so no text-sending thread starts. The task below does the sending once
        // the media is ready.
        Object[] objects = sendMessage(content, payloadType, messageType, false);
        Payload.EvdenexMsg.Builder evdenexMessage = (Payload.EvdenexMsg.Builder) objects[0];
        MessageBean message = (MessageBean) objects[1];

        // The media entry is added even when the send is refused, because the failed message is
        // still in the list.
        mediaSessionIds.add(message.getSessionId());
        MediaItem indexableEntity = new MediaItem(mediaType, content, message.getSessionId());
        mediaItems.add(indexableEntity);

        // Processing runs only for a friend or temporary session while this user is not
        // blacklisted. Otherwise the message stays SEND_FAILED.
        boolean isFriend = (isTempSession || isFriend());
        if (isFriend && !isBlacklisted()) {
            FriendChatSendMessageTask task = new FriendChatSendMessageTask(this, message, mediaType, evdenexMessage);
            MediaProcessor.getInstance().process(context, mediaType, content, name, task);
        }
    }

    public final void onSettingsClick(View view) {
        AppUtils.openPermissionSettings(context, -1);
    }

    /**
     * When the fragment is still attached, the denial is reported and a settings dialog names the
     * first permission. A detached fragment is reported as granted.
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

    public final void updateReceivedMessage(MessageBean message) {
        "添加收听动画 = ".concat(String.valueOf(receiveAnimating));
        // The placeholder is added only while receiveAnimating is set.
        if (receiveAnimating) {
            msgAdapter.updateOrAddMessage(message.getSessionId(), message, isLastItemVisible());
        }
    }

    /**
     * Reached from the blacklist button of a temporary or mall session.
     */
    public final void onCancelClick(View v) {
        showAddBlackDialog();
    }

    /**
     * Checked means auto-play, which stores the message-tip flag as off.
     */
    public final void onSwitchChanged(CompoundButton button, boolean isChecked) {
        updateMsgTip(this.autoPlaySwitch, !isChecked);
    }

    /**
     * menuMargin is the window width. The popup sits 5% in from the left and 100 pixels plus the
     * anchor's height below the title bar. An open popup is moved with update, using -2
     * (WRAP_CONTENT) as its height.
     */
    public final void showPopupMenu(View view, int menuMargin) {
        // 计算弹出窗口显示的位置
        int viewHeight = view.getHeight();
        if (this.volumePopup.isShowing()) {
            PopupWindow popupWindow = this.volumePopup;
            NavView titleBar = chatView.getNavView();
            int menuWidth = (int) (0.9 * menuMargin);
            popupWindow.update(titleBar, (int) (0.1 * menuMargin / 2), viewHeight + 100, menuWidth, -2);
        } else {
            PopupWindow popupWindow = this.volumePopup;
            NavView navView = chatView.getNavView();
            popupWindow.showAsDropDown(navView, (int) (0.1 * menuMargin / 2), viewHeight + 100);
        }
    }

    /**
     * Called when the user cancels the progress dialog. The request text already sent is not
     * withdrawn.
     */
    public final void onLocationRequestCancel(DialogInterface dialog) {
        pendingLocation = false;
        messageHandler.removeMessages(102);
    }

    /**
     * status.getOnline() carries the bluetooth flag from queryOnlineStatus. When it is set, the
     * location page opens directly. Otherwise a request text is sent, a dialog is shown, and 102
     * is scheduled 10 seconds later.
     */
    public final void onLocationStatusResult(OnlineStatus status) {
        boolean onlineStatus = status.getOnline();
        if (onlineStatus) {
            LocationActivity.LAUNCHER.start((Activity) context, friendId);
        } else {
            // Set before the request is sent, so refreshMessage can recognise its delivery.
            pendingLocation = true;
            messageHandler.removeMessages(102);
            if (progressHud != null) {
                progressHud.dismiss();
            }

            progressHud = KProgressHUD.create(context)
                    .setLabel(getString(R.string.str_requesting_location))
                    .setCancellable(this::onLocationRequestCancel)
                    .show();
            // Any earlier timeout was removed above, so only this one can fire.
            messageHandler.sendEmptyMessageDelayed(102, 10000);

            // 给好友发送请求位置的消息
            trackSession = true;
            // trackSession makes sendMessage record this message's session id in currentSessionId,
            // which refreshMessage compares when the delivery update arrives.
            sendMessage(
                    getString(R.string.str_im_request_to_see_your_location),
                    Payload.EvdenexMsg.PayloadType.Text,
                    IMessage.MessageType.SEND_TEXT,
                    true);
            trackSession = false;
        }
    }

    public final void requestLocation(View view) {
        queryOnlineStatus(this::onLocationStatusResult);
    }

    /**
     * Runs before any child sees the event, so the touch position is recorded for every touch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        touchX = (int) ev.getRawX();
        touchY = (int) ev.getRawY() - 80;
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Clears the media lists first because loadHistoryMessages refills them. The adapter is then
     * cleared and refilled, and the list jumps to the newest message.
     */
    public final void reloadMessages() {
        mediaSessionIds.clear();
        mediaItems.clear();
        List<MessageBean> messages = loadHistoryMessages();
        msgAdapter.clear();
        msgAdapter.addToEndChronologically(messages);
        jumpToBottom();
    }

    /**
     * Loads the next page of older messages, using pageIndex and offsetCount, and inserts its
     * media at the front of the media lists.
     */
    public final void loadMoreHistory() {
        List<MessageBean> datas = new ArrayList<>();
        "偏移量 mOffsetCount = ".concat(String.valueOf(offsetCount));
        int type = Payload.EvdenexMsg.TargetType.ToUser.ordinal();
        List<EvdenexMsgBean> list = dbManager.getChatDao().getMessagePage(friendId, type, pageIndex, pageSize, offsetCount);
        // Advances even when the page comes back empty.
        pageIndex++;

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
            // The code treats the next row as the older one. Example: rows at 600,000 and 480,000
            // ms differ by 2 minutes, so the newer row's label is blank. The last row of a page
            // always keeps its label.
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

            if ((historyMsgBean.getMessagetype() == 4
                    && !messageBean.isSnapchat()) || historyMsgBean.getMessagetype() == 3) {
                // Inserting at 0 while walking from newest to oldest leaves the lists in
                // oldest-first order, ahead of the newer entries already loaded.
                mediaSessionIds.add(0, messageBean.getSessionId());
                MediaItem indexableEntity = new MediaItem(1, messageBean.getText(), messageBean.getSessionId());
                mediaItems.add(0, indexableEntity);
            }
            if ((historyMsgBean.getMessagetype() == 8
                    && !messageBean.isSnapchat()) || historyMsgBean.getMessagetype() == 7) {
                mediaSessionIds.add(0, messageBean.getSessionId());
                MediaItem indexableEntity = new MediaItem(2, messageBean.getText(), messageBean.getSessionId());
                mediaItems.add(0, indexableEntity);
            }
        }

        // Called before the empty check so the loading indicator stops even when nothing was
        // found.
        chatView.getRefreshLayout().finishLoadMore();
        if (datas.size() <= 0) {
            return;
        }

        msgAdapter.addToEndChronologically(datas);
        // Scrolls by 40 dp so the user sees that older messages were added.
        int move = DensityUtils.dp2px(context, 40.0F);
        chatView.getMessageListView().smoothScrollBy(0, -move);
    }

    /**
     * Deletes the chat on the server first. On success it stops this chat's voice playback,
     * removes local data, sends notice command "8" to the friend and leaves the screen.
     */
    public final void deleteChatHistory() {
        String selectedFilter = TAG;
        String userId = String.valueOf(friendId);

        UserApi.getInstance().deleteChat(context, selectedFilter, userId, new DefaultNetCallback(context) {
            @Override
            public void onBusinessResult(int code, String text, String info, long start, String requestId) {
                // The shared player stops only when it is playing this friend's one-to-one session
                // (target type 1).
                if (VoicePlayerManager.getInstance().isActive() && VoicePlayerManager.getInstance().targetType == 1
                        && VoicePlayerManager.getInstance().targetId == friendId) {
                    VoicePlayerManager.getInstance().setActive(false);
                    VoicePlayerManager.getInstance().setStopped(true);
                    VoicePlayerManager.getInstance().release();
                }
                //删除相关的通知、未读、消息
                SessionCleaner.getInstance().clear(friendId);
                NotificationUtils.cancelNotify(FriendChatActivity.this.context, (int) friendId);
                FriendChatActivity.this.dbManager.getChatSetDao().deleteChatSet(friendId, 1);
                FriendChatActivity.this.dbManager.getFriendDao().deleteBySourceId(friendId);
                FriendChatActivity.this.dbManager.getGroupDao().deleteRecentChat(friendId, 1);
                FriendChatActivity.this.dbManager.getChatDao().deleteByTarget(friendId, 1);
                sendBroadcast(new Intent("net.evdenex.im.msgservice.uprecent"));
                sendBroadcast(new Intent("net.evdenex.im.msgservice.unreadcount"));

                MessageSender.sendCommand(
                        "8",
                        FriendChatActivity.this.selfUid,
                        friendId,
                        false,
                        Payload.EvdenexMsg.PayloadType.Notice,
                        null);

                // Goes through the back dispatcher, whose callback finishes the screen.
                getOnBackPressedDispatcher().onBackPressed();
            }
        });
    }

    /**
     * Toggles or starts playback of one voice message. When messagePlayed is true and the message
     * finishes, it continues with the next voice message found by findNextVoiceMessage.
     */
    public final void playVoiceMessage(MessageBean messageBean, boolean messagePlayed) {

        String localPath = messageBean.getMediaFilePath();
        String msgId = messageBean.getSessionId();

        // 如果点击的项正在动画，则停止动画
        if (ViewHolderController.getInstance().getLastMsgId().equals(msgId)) {
            // Tapping the message that is playing stops it and gives up audio focus without
            // starting anything.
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

            // Set before playback because every callback and stopVoicePlayback read this message's
            // type.
            lastMessage = messageBean;
            // 开始新的播放
            voicePlayer = new VoiceMessagePlayer(localPath);
            voicePlayer.setOnEventListener(new VoiceMessagePlayer.OnPlayListener() {
                @Override
                public void onPrepare(VoiceMessagePlayer player) {
                    // On prepare: the snapchat countdown pauses, the screen stays on, the
                    // proximity sensor starts and audio focus is requested.
                    runOnUiThread(this::stopSnapchatCountdown);
                    FriendChatActivity.this.setKeepScreenOn(true);
                    FriendChatActivity.this.startProximitySensor();
                    // 获取音频焦点
                    AudioFocusUtil.requestFocus(FriendChatActivity.this.context);
                    EvdenexIMApp.getInstance().setLoginFlag(true);
                }

                @Override
                public void onStopped(VoiceMessagePlayer player, long result) {
                    runOnUiThread(() -> handlePlaybackEvent(result, player, messagePlayed));
                }

                private void stopSnapchatCountdown() {
                    // 移除阅后即焚的读秒
                    if (FriendChatActivity.this.lastMessage.getType() == 6
                            || FriendChatActivity.this.lastMessage.getType() == 19) {
                        if (FriendChatActivity.this.lastMessage.isSnapchat()) {
                            ViewHolderController.getInstance().stopSnapchatCountdownTimer(FriendChatActivity.this.lastMessage.getSessionId());
                        }
                    }
                }

                // Runs on the UI thread with the player's result code. -2 shows the missing-file
                // toast, -3 stops and resets everything, -1 only releases the screen and sensor,
                // and any other code acts only when the player's state is 2.
                private void handlePlaybackEvent(long eventCode, VoiceMessagePlayer vp, boolean b) {
                    // A snapchat voice message restarts its countdown with 3 whenever playback
                    // stops.
                    if (FriendChatActivity.this.lastMessage.getType() == 6
                            || FriendChatActivity.this.lastMessage.getType() == 19) {
                        if (FriendChatActivity.this.lastMessage.isSnapchat()) {
                            ViewHolderController.getInstance().startSnapchatCountdownTimer(FriendChatActivity.this.lastMessage, null, 3);
                        }
                    }

                    switch ((int) eventCode) {
                        case -2:
                            FriendChatActivity.this.setKeepScreenOn(false);
                            FriendChatActivity.this.stopProximitySensor();
                            ToastUtil.show(FriendChatActivity.this.context, R.string.str_file_not_exist);
                            msgAdapter.setCurPlayVoiceMsgId("");
                            ViewHolderController.getInstance().notifyAnimStop();
                            ViewHolderController.getInstance().setLastMsgId("", FriendChatActivity.this.lastMessage.getType() == IMessage.MessageType.SEND_VOICE.ordinal());
                            break;
                        case -3:
                            FriendChatActivity.this.setKeepScreenOn(false);
                            FriendChatActivity.this.stopProximitySensor();
                            if (vp != null && vp.isPlaying()) {
                                vp.stop();
                            }
                            msgAdapter.setCurPlayVoiceMsgId("");
                            ViewHolderController.getInstance().notifyAnimStop();
                            ViewHolderController.getInstance().setLastMsgId("", FriendChatActivity.this.lastMessage.getType() == IMessage.MessageType.SEND_VOICE.ordinal());
                            AudioFocusUtil.abandonFocus(FriendChatActivity.this.context);
                            break;
                        default:
                            // For codes other than -1, -2 and -3, nothing happens unless the
                            // player reports state 2.
                            if (vp.getState() == 2) {
                                msgAdapter.setCurPlayVoiceMsgId("");
                                ViewHolderController.getInstance().notifyAnimStop();
                                ViewHolderController.getInstance().setLastMsgId("", FriendChatActivity.this.lastMessage.getType() == IMessage.MessageType.SEND_VOICE.ordinal());

                                EvdenexIMApp.getInstance().setLoginFlag(false);

                                // While the service is sending voice, the next message is not
                                // played. Only the screen and sensor are released.
                                if (FriendChatActivity.this.netService.isSendingVoice) {
                                    FriendChatActivity.this.setKeepScreenOn(false);
                                    FriendChatActivity.this.stopProximitySensor();
                                } else {
                                    // Chains only when the finished message was a received voice
                                    // or voice-mail message. Sent ones stop after playing.
                                    if (b) {
                                        MessageBean resolve = FriendChatActivity.this.findNextVoiceMessage(FriendChatActivity.this.lastMessage);
                                        if (resolve != null) {
                                            FriendChatActivity.this.playVoiceMessage(resolve, true);
                                            // Set after the recursive call. playVoiceMessage first
                                            // compares its id with lastMsgId, and setting it
                                            // earlier would make that call stop playback instead.
                                            ViewHolderController.getInstance().setLastMsgId(resolve.getSessionId(), false);
                                        } else {
                                            FriendChatActivity.this.setKeepScreenOn(false);
                                            FriendChatActivity.this.stopProximitySensor();
                                            AudioFocusUtil.abandonFocus(FriendChatActivity.this.context);
                                        }
                                    } else {
                                        FriendChatActivity.this.setKeepScreenOn(false);
                                        FriendChatActivity.this.stopProximitySensor();
                                        AudioFocusUtil.abandonFocus(FriendChatActivity.this.context);
                                    }
                                }
                            }
                            break;
                        // Placed after default. Java matches case labels by value, so order does
                        // not matter here.
                        case -1:
                            FriendChatActivity.this.setKeepScreenOn(false);
                            FriendChatActivity.this.stopProximitySensor();
                            break;
                    }
                }
            });

            // The speaker is used only with the speaker preference on and hasLoaded false.
            // Otherwise playback goes to the earpiece.
            boolean isSpeakerMode = AppPrefs.getCurrentUserPrefs().getBooleanOr("keySpeakerMode", true);
            boolean useSpeaker = isSpeakerMode && !hasLoaded;
            AudioFocusUtil.setSpeakerphoneOn(context, useSpeaker);
            voicePlayer.play(true, useSpeaker);
        }
    }
    public boolean flagR;
    public long historyState;
    public long activeTargetId;
    public int pendingCount;
    public long firstMsgTime = 0L;

    /**
     * Saves a message as a favorite on the IO executor. It picks a payload type and text for the
     * message type, encodes voice files, sends the favorite to the server, and on success saves a
     * copy locally.
     */
    public final void collectMessage(MessageBean message) {
        AppExecutors.getInstance().getIoExecutor().execute(() -> {
            String storedText = message.getText();
            String payloadText = message.getText();
            int type = message.getType();
            boolean encodeFile = true;
            int payloadType;
            // Types 18 and 19 send the encoded file as payload type 81, and 5 and 6 as type 6.
            // Types 3 and 4 become 51 and 7 and 8 become 7, both using the stored row's text, 9
            // and 10 become 14, and all others become 4 with the plain text.
            if (type != 18 && type != 19) {
                payloadType = 4;
                switch (type) {
                    case 3:
                    case 4:
                        // The payload text comes from the database row, not from the list item.
                        payloadText = FriendChatActivity.this.dbManager.getChatDao()
                                .getMessageBySessionId(friendId, message.getSessionId()).getText();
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
                        payloadText = FriendChatActivity.this.dbManager.getChatDao()
                                .getMessageBySessionId(friendId, message.getSessionId()).getText();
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
                            String key = DeviceUtil.getDeviceUUID(FriendChatActivity.this.context);
                            // The key used below is the device UUID's bytes.
                            stream = new FileInputStream(file);
                            byte[] buffer = new byte[48];
                            byte[] encoded = new byte[0];
                            while (true) {
                                // The buffer is zeroed each round, so a final short read still
                                // encodes a full 48 bytes. Example: a 100-byte file is read as 48,
                                // 48 and 4 bytes, and all three passes encode a whole zero-padded
                                // buffer.
                                Arrays.fill(buffer, (byte) 0);
                                if (stream.read(buffer) < 0) {
                                    // Reaching the end replaces payloadText with the Base64 text.
                                    // For voice types the stored text is the media path.
                                    payloadText = Base64.encodeToString(encoded, Base64.DEFAULT);
                                    break;
                                }
                                // Each pass appends whatever xor returns for the 48-byte buffer to
                                // encoded, growing the array by one copy per block.
                                byte[] block = ByteXorCipher.xor(buffer, key.getBytes());
                                encoded = Arrays.copyOf(encoded, encoded.length + block.length);
                                System.arraycopy(block, 0, encoded, encoded.length - block.length, block.length);
                            }
                        }
                    } catch (Exception e) {
                        // When reading or encoding fails, payloadText keeps the message text.
                        McsLogger.log(e.toString());
                    } finally {
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException e) {
                                McsLogger.log(e.toString());
                            }
                        }
                    }
                }
            }
            // payloadType and storedText are reassigned above, so final copies are needed for the
            // callback's lambda.
            final int finalPayloadType = payloadType;
            final String finalStoredText = storedText;
            NetApiClient.getInstance().addFavorite(friendId, 1, message.getFromUser().getId(), message.getSessionId(),
                    payloadType, payloadText, message.getTimestamp(), message.getDuration(),
                    new DefaultNetCallback(FriendChatActivity.this.context, true) {
                        @Override
                        public void onBusinessResult(int statusCode, String code, String error, long time, String result) {
                            super.onBusinessResult(statusCode, code, error, time, result);
                            ToastUtil.show(FriendChatActivity.this.context,
                                    R.string.str_favorite_succeed);
                            AppExecutors.getInstance().getIoExecutor()
                                    .execute(() -> saveFavorite(message, finalPayloadType, finalStoredText, time));
                        }

                        // Stores the favorite in the draft table with target type 1 and the
                        // server's time as its time string.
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
                            // Status 2 marks this user's own message, and 10 marks everyone
                            // else's.
                            msgBean.setMessagestatus(sourceId == FriendChatActivity.this.selfUid ? 2 : 10);
                            msgBean.setText(text);
                            msgBean.setDuration(favorite.getDuration());
                            msgBean.setTimestring(time);
                            FriendChatActivity.this.dbManager.getDraftDao().saveFavorite(msgBean);
                        }
                    });
        });
    }

    public final MessageBean findNextVoiceMessage(MessageBean currMessageItem) {
        MessageBean messageItem = null;
        // Scans forward from the current message to the first row whose view type is 7. Example:
        // current at 3, rows 4 and 5 of other types, row 6 of type 7 returns row 6. With no match,
        // null is returned.
        int indexPos = msgAdapter.getMessagePositionById(currMessageItem.getSessionId());
        while (++indexPos < msgAdapter.getItemCount() && msgAdapter.getItemViewType(indexPos) != 7);
        if (indexPos < msgAdapter.getItemCount()) {
            messageItem = (MessageBean) msgAdapter.getMessageList().get(indexPos);
            if (messageItem.getType() == IMessage.MessageType.RECEIVE_VOICE.ordinal() || messageItem.getType() == IMessage.MessageType.RECEIVE_VOICE_MAIL.ordinal()) {
                if (messageItem.getMessageStatus() != IMessage.MessageStatus.RECEIVE_LISTENED) {
                    dbManager.getChatDao().updateMessageStatus(messageItem.getSessionId(), IMessage.MessageStatus.RECEIVE_LISTENED.ordinal());
                    // Mirrors onMessageClick: only the first play marks the message listened, and
                    // a report is sent only for voice mail, offline or snapchat messages.
                    if (messageItem.getType() == IMessage.MessageType.RECEIVE_VOICE_MAIL.ordinal() || messageItem.isOffline() || messageItem.isSnapchat()) {
                        MessageSender.sendListenedFlag(friendId, messageItem.getSessionId());
                    }
                }
            }
            // The next message is marked playing and its row redrawn before playback starts.
            msgAdapter.setCurPlayVoiceMsgId(messageItem.getSessionId());
            msgAdapter.notifyItemChanged(indexPos);
        }

        return messageItem;
    }

    /**
     * Used to decide whether an added message should scroll the list into view.
     */
    public final boolean isLastItemVisible() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) msgAdapter.getLayoutManager();
        return layoutManager.findLastVisibleItemPosition() == msgAdapter.getItemCount() - 1;
    }

    /**
     * Asks the server for messages that arrived while offline. It is skipped when historyState is
     * -2 or when the last successful request was under 5000 ms ago.
     */
    public void requestOfflineMessages() {
        if (historyState != -2L && System.currentTimeMillis() - lastHistoryRequestTime >= 5000L) {
            Payload.EvdenexMsg.Builder requestBuilder = Payload.EvdenexMsg.newBuilder();
            requestBuilder.setTargetId(friendId);
            requestBuilder.setSourceId(selfUid);
            requestBuilder.setTargetType(Payload.EvdenexMsg.TargetType.ToServer);
            requestBuilder.setTimeStamp(System.currentTimeMillis());
            requestBuilder.setPayloadLen(0);
            requestBuilder.setPayloadType(Payload.EvdenexMsg.PayloadType.RequestHistory);
            // A fixed part number that the offline-message request is built with.
            requestBuilder.setPartNumber(-268435455);
            requestBuilder.setIsNRT(true);

            boolean sent = netService.nativeSendData(requestBuilder.build().toByteArray());
            new StringBuilder().append("读取离线消息: ").append(sent);
            // Only a successful send restarts the 5-second window, so a failed request can be
            // retried at once.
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

    /**
     * An enabled callback overrides the default back handling, so back always finishes this
     * screen.
     */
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

    /**
     * Loads the first page into list items and fills the media lists. It also resets paging so
     * loadMoreHistory continues after this page.
     */
    public final List loadHistoryMessages() {
        List messageItems = new ArrayList<>();
        pageIndex = 1;
        List dataList = dbManager.getChatDao().getMessagePage(friendId, Payload.EvdenexMsg.TargetType.ToUser.ordinal(), pageIndex, pageSize, offsetCount);
        // Records how far the first page went beyond 20 rows. Example: 35 unread gives pageSize
        // 45, so offsetCount becomes 25, pageSize returns to 20 and pageIndex becomes 2.
        offsetCount = pageSize - 20;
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
                // The next row counts as the older message, so a row within three minutes of it
                // gets no label.
                EvdenexMsgBean nextMsg = (EvdenexMsgBean) dataList.get(nextIndex);
                final long lastTime = nextMsg.getTimestamp();
                final long timeDiffMinutes = (currentTime - lastTime) / 60000L;
                if (timeDiffMinutes < 3L) {
                    timeString = "";
                }
            }

            // The first row's time seeds sendLocationMessage's label rule.
            if (i == 0) {
                firstMsgTime = msg.getTimestamp();
            }

            chatMessage.setTimestamp(msg.getTimestamp());
            chatMessage.setTimeString(timeString);
            messageItems.add(chatMessage);

            if (msg.getMessagetype() == 4 && !chatMessage.isSnapchat()
                    || msg.getMessagetype() == 3) {
                // Same front insertion as loadMoreHistory, keeping the parallel lists aligned.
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

    /**
     * Always removes a pending switch-back (333). With active true it also marks the session,
     * records this friend as the active target and tells the service to reply to this chat.
     */
    public final void setSessionActive(boolean active) {
        if (messageHandler.hasMessages(333)) {
            messageHandler.removeMessages(333);
        }
        if (active) {
            historyState = 1L;
            activeTargetId = friendId;
            if (netService != null) {
                netService.replyThisChat();
            }
        }
    }

    /**
     * Skips friend id 2000. A response containing unidChannel saves its unidChannelTime; otherwise
     * the stored record is deleted.
     */
    public final void checkUnidChannel() {
        if (friendId == 2000L) {
            return;
        }
        UserApi.getInstance().getUserUnidChannel(friendId, new DefaultNetCallback(this) {

            @Override
            public void onBusinessResult(int statusCode, String code, String error, long time, String s) {
                try {
                    JsonMap jsonMap = JsonUtils.parseJsonObject(s);
                    // A parse failure is logged and leaves the stored record as it was.
                    if (jsonMap.containsKey("unidChannel")) {
                        int unidChannelTime = jsonMap.getIntValue("unidChannelTime");
                        FriendChatActivity.this.dbManager.getNoticeDao().save(friendId, 0L, unidChannelTime);
                    } else {
                        FriendChatActivity.this.dbManager.getNoticeDao().delete(friendId);
                    }
                } catch (Exception e) {
                    McsLogger.log(e.toString());
                }
            }
        });
    }

    /**
     * Sends one reviewed flag carrying every pending session id for this friend. Nothing is sent
     * when the list is empty.
     */
    public final void markMessagesReviewed() {
        List sessionIds = dbManager.getChatDao().getPendingSessionIds(friendId);
        if (!sessionIds.isEmpty()) {
            MessageSender.sendReviewedFlag(friendId, (String[]) sessionIds.toArray(new String[0]));
        }
    }

    /**
     * The mall flag wins over the temporary-session flag. A normal friend is addressed ToUser.
     */
    public final Payload.EvdenexMsg.TargetType getTargetType() {
        Payload.EvdenexMsg.TargetType type = Payload.EvdenexMsg.TargetType.ToUser;
        if (isFromMall) {
            type = Payload.EvdenexMsg.TargetType.ToNonFriendBusiness;
        } else if (isTempSession) {
            type = Payload.EvdenexMsg.TargetType.ToAnonymous;
        }
        return type;
    }

    /**
     * Its confirm button asks for the microphone again under code 200.
     */
    public final void showRecordPermissionDialog() {
        new DialogIOSAlert(context).setTitleText(getString(R.string.str_request_permission_title_txt))
                .setMessageText(getString(R.string.voice_request_permission_tips))
                .setNegativeButton(getString(R.string.common_cancel), null)
                .setPositiveButton(getString(R.string.common_confirm), v -> requestRecordPermission(v)).showDialog();
    }

    /**
     * Fetches the friend from the server and acts only when the returned uid matches friendId. It
     * then updates the blacklist and temporary-session state, saves the user and labels, tells the
     * bluetooth device the online state, and redraws the screen.
     */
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
                        // State 1 clears both blacklist flags and removes every trace of a
                        // temporary session, including the countdown and the stored record.
                        if (friend.getUserFriend().getState() == 1) {
                            FriendChatActivity.this.friendToBlack = false;
                            FriendChatActivity.this.blackToFriend = false;
                            FriendChatActivity.this.chatView.getCountDownView().stop();
                            FriendChatActivity.this.chatView.getCountDownView().setVisibility(View.GONE);
                            FriendChatActivity.this.chatView.getAddBlacklistView().setVisibility(View.GONE);
                            SessionCleaner.getInstance().remove(friendId);
                            FriendChatActivity.this.dbManager.getTagDao().delete(friendId);
                        } else if (FriendChatActivity.this.loaded
                                && FriendChatActivity.this.dbManager.getSessionDao().hasUser(friendId)) {
                            // Keeps the local message-tip setting instead of the server's when the
                            // user already exists locally.
                            boolean isMsgTipSet = friendInfo.isMsgTipSet();
                            UserFriendBean userFriend = friend.getUserFriend();
                            userFriend.setMsgTipSet(isMsgTipSet);
                            friend.setUserFriend(userFriend);
                        }

                        FriendChatActivity.this.friendUser = friend;
                        // Online state 1 counts as online and any other value as offline.
                        FriendChatActivity.this.resumed = FriendChatActivity.this.friendUser.getOnlineState() == 1;

                        int shortcutValue = AppPrefs.getCurrentShortcutPrefs().findShortcutSlot("1," + friendId);
                        // The device gets this friend's shortcut slot with 0 for online and 1 for
                        // offline.
                        NetWorkerService.getInstance().sendShowInfoCommand2Ble(0, shortcutValue,
                                FriendChatActivity.this.friendUser.getOnlineState() == 1 ? 0 : 1);

                        // History rows show the friend's avatar, so the server's icon is copied
                        // into it before saving.
                        FriendChatActivity.this.friendUser
                                .setAvatar(FriendChatActivity.this.friendUser.getIcon());
                        FriendChatActivity.this.dbManager.getUserDao()
                                .saveUserBean(FriendChatActivity.this.friendUser);
                        friendInfo = FriendChatActivity.this.friendUser.getUserFriend();
                        if (friendInfo != null) {
                            FriendChatActivity.this.blackToFriend = friendInfo.isBlack2Friend();
                            FriendChatActivity.this.snapChat = friendInfo.isSnapChat();
                            FriendChatActivity.this.dbManager.getCacheDao().deleteByUid(friend.getUid());
                            FriendChatActivity.this.dbManager.getCacheDao()
                                    .saveLabels(friend.getUid(), friendInfo.getLabelNames());
                        }

                        FriendChatActivity.this.updateChatUi();
                    }
                }
            };

            UserApi.getInstance().getUserByContext(context, TAG, String.valueOf(friendId), resultCallback);
        } catch (ResultException e) {
            ToastUtil.showText(context, e.getDetail());
        }
    }

    /**
     * Without location permission, an explanation dialog asks for it under code 201. With
     * permission, the location picker opens under request code 101.
     */
    public final void checkLocationPermission() {
        if (!AppUtils.hasPermissions(AppUtils.getLocationPermissions())) {
            new DialogIOSAlert(context).setTitleText(getString(R.string.str_request_permission_title_txt))
                    .setMessageText(getString(R.string.send_location_request_permission_tips))
                    .setNegativeButton(getString(R.string.common_cancel), null)
                    .setPositiveButton(getString(R.string.common_confirm), v -> requestLocationPermission(v)).showDialog();
        } else {
            SelectLocationActivity.launch(this, 101);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window style is applied before super.onCreate.
        AppUtils.initWindowStyle(this, null, 0, 404, false, true, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_chat);
        registerBackCallback();

        // Closes any open group info, group chat or account management screen, so this chat
        // replaces them.
        EvdenexIMApp.getInstance().finishActivitiesOfClass(GroupInfoActivity.class);
        EvdenexIMApp.getInstance().finishActivitiesOfClass(GroupChatActivity.class);
        EvdenexIMApp.getInstance().finishActivitiesOfClass(AccountManagementActivity.class);

        // init reads the database, so DBManager must exist before init runs.
        dbManager = new DBManager(context);
        init();
        // play the setup tip once, on the first opening of chat 1000
        if (friendId == 1000L && !AppPrefs.getGlobalPrefs().getBoolean("has_showtip", false)) {
            AppPrefs.getGlobalPrefs().putBoolean("has_showtip", true);
            // releasePlayer frees this player when the tip finishes.
            mediaPlayer = MediaPlayer.create(context, R.raw.setup_wizard);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public final void onCompletion(MediaPlayer mp) {
                    releasePlayer(mp);
                }
            });
            mediaPlayer.start();
        }
    }

    /**
     * Stops timers, detaches the scroll listener and removes the location timeout. It then hands
     * the service back its default target and listener state, unbinds only a connection this
     * activity made, and unregisters the receiver.
     */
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
        messageHandler.removeMessages(102);

        if (netService != null) {
            // An open group chat manages the service's reply target itself, so the default target
            // is restored only when no group chat exists.
            if (EvdenexIMApp.getInstance().findActivity(GroupChatActivity.class) == null) {
                long[] activeTarget = netService.replyIntercomUser;
                long[] savedTarget = netService.defaultIntercomUser;
                activeTarget[0] = savedTarget[0];
                activeTarget[1] = savedTarget[1];
            }
            // A chat screen opened meanwhile has put its own listener in place, which stays.
            if (EvdenexIMApp.getInstance().findActivity(GroupChatActivity.class) == null
                    && EvdenexIMApp.getInstance().findActivity(FriendChatActivity.class) == null) {
                netService.setOnReceivedListener(null);
            }
        }
        ServiceConnection connection = this.serviceConnection;
        // serviceBound is cleared before unbinding, so a second onDestroy path cannot unbind
        // twice.
        if (connection != null && serviceBound) {
            serviceBound = false;
            unbindService(connection);
        }
        unregisterMsgReceiver();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On PTT devices, key code 137 presses the record button by sending it a synthetic
        // ACTION_DOWN. onKeyUp sends the matching ACTION_UP.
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

    /**
     * Reopens the screen for the friend in the new intent. It cancels the switch-back, hides the
     * countdown and blacklist views, resets paging, reruns init and reloads the list.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        setSessionActive(false);
        chatView.getCountDownView().stop();
        chatView.getCountDownView().setVisibility(View.GONE);
        chatView.getAddBlacklistView().setVisibility(View.GONE);
        // Reset so the new friend's first page starts without an offset.
        offsetCount = 0;
        init();
        reloadMessages();
    }

    /**
     * Request code for the microphone permission.
     */
    private static final int REQUEST_CODE_RECORD_AUDIO = 200;
    /**
     * Request code for location permission. requestStoragePermission uses the same value.
     */
    private static final int REQUEST_CODE_LOCATION = 201;
    public int sendCount = 0;
    public boolean isResumed;
    public boolean snapChat = false;

    /**
     * Cancels the switch-back, stops the setup tip and any in-progress recording, tells the
     * service no chat is visible, stops voice playback and deactivates the shared player.
     */
    @Override
    public void onPause() {
        setSessionActive(false);
        super.onPause();
        isResumed = false;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (netService != null) {
            if (netService.isSendingVoice) {
                chatView.getChatInputView().cancelVoiceRecord();
            }
            netService.isNotInChatView = true;
            netService.inChatViewUid = 0L;
        }
        stopVoicePlayback();

        // Focus is kept while the shared player is still playing, for example auto-played
        // messages.
        if (!VoicePlayerManager.getInstance().isPlaying()) {
            AudioFocusUtil.abandonFocus(this);
        }
        VoicePlayerManager.getInstance().setActiveSession(-1L);
        VoicePlayerManager.getInstance().deactivate();
    }

    /**
     * Code 200 shows the settings dialog unless the first result is granted. Code 201 needs every
     * result granted before the picker opens. An empty result array counts as denied in both
     * cases.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_RECORD_AUDIO) {
            // only the first result decides
            if (grantResults.length > 0) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showMicPermissionDialog();
                }
            } else {
                showMicPermissionDialog();
            }
        } else if (requestCode == REQUEST_CODE_LOCATION) {
            boolean bOk = true;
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
                SelectLocationActivity.launch(this, 101);
            } else {
                showPermissionDialog(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }
    }

    /**
     * Repeats what onServiceConnected sets when the service is already bound. It also activates
     * the shared player for this friend, marks messages read in the background, refreshes the
     * recent and unread views, and reloads the friend and channel.
     */
    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        if (netService != null) {
            netService.isNotInChatView = false;
            netService.inChatViewUid = friendId;
            netService.replyIntercomUser[0] = friendId;
            netService.replyIntercomUser[1] = 1L;
            requestOfflineMessages();
        }

        VoicePlayerManager.getInstance().setActiveSession(friendId);
        VoicePlayerManager.getInstance().activate();

        // markMessagesRead runs on a background executor because it writes to the database and
        // sends the reviewed flag.
        AppExecutors.getInstance().getBackgroundExecutor().execute(this::markMessagesRead);
        NotificationUtils.cancelNotify(this, (int) friendId);
        sendBroadcast(new Intent("net.evdenex.im.msgservice.uprecent"));
        sendBroadcast(new Intent("net.evdenex.im.msgservice.unreadcount"));

        loadFriendInfo();
        checkUnidChannel();
    }

    /**
     * On touch down, the session becomes active, the keyboard hides and the input menus close.
     * Returning false lets the view still handle the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                setSessionActive(true);
                try {
                    View focusedView = getCurrentFocus();
                    if (inputMethodManager != null && focusedView != null) {
                        inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);

                        v.clearFocus();
                    }
                } catch (Exception e) {
                    Logger3.a(e.toString());
                }
                chatView.getChatInputView().dismissMenuLayout();
            }
            break;
            // There is no break, so ACTION_UP falls through to the default branch, which breaks.
            case MotionEvent.ACTION_UP: {
                v.performClick();
            }
            default:
                break;
        }
        return false;
    }

    public final void refreshOnlineStatus() {
        queryOnlineStatus(null);
    }

    /**
     * Empties and unfocuses the input box, hides the keyboard and hides the small title.
     */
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
        // Skips ids 1000 and 2000. The response updates the bluetooth flag, the online flag, the
        // title and the small buttons, then calls back with online set to the bluetooth flag
        // rather than the online state.
        UserApi.getInstance().getUserOnlineDisturbState(String.valueOf(friendId), new DefaultNetCallback(context) {

            @Override
            public void onBusinessResult(int code, String msg, String reqNetId,
                                         long reqTime, String body) {
                try {
                    JsonMap map = JsonUtil.parseMap(body);
                    FriendChatActivity.this.loadingHistory = map.getInt("bleConnectState") == 1;
                    // Any value other than 1 counts as offline.
                    int onlineState = map.getInt("onlineState") == 1 ? 1 : 0;
                    String os = map.getString("os");

                    FriendChatActivity.this.resumed = onlineState == 1;
                    chatView.setNavTitle(String.format(Locale.getDefault(), "%s%s",
                            (FriendChatActivity.this.isTempSession && !FriendChatActivity.this.isFromMall
                                    ? FriendChatActivity.this.alias : friendUser.getName()),
                            (FriendChatActivity.this.loadingHistory && FriendChatActivity.this.resumed
                                    ? getString(R.string.str_icon_bluetooth) : "")));
                    chatView.setOnlineStatus(onlineState, os);
                    chatView.getChatInputView().getSmallLeftButton().setEnabled(FriendChatActivity.this.loadingHistory);
                    chatView.getChatInputView().getSmallRightButton().setEnabled(FriendChatActivity.this.loadingHistory);

                    if (callback != null) {
                        OnlineStatus status = new OnlineStatus();
                        status.setOnline(FriendChatActivity.this.loadingHistory);
                        callback.onUserStatus(status);
                    }
                } catch (Exception e) {
                    Logger3.a(e.toString());
                }
            }
        });
    }

    /**
     * Copies a protobuf message and its list item into a database row and marks the target as a
     * recent chat. Every caller uses it before or instead of sending.
     */
    public final void saveLocalMessage(Payload.EvdenexMsg primalMsg, MessageBean newMessage) {
        EvdenexMsgBean nmbean = new EvdenexMsgBean();

        nmbean.setMsgId(primalMsg.getSessionIdLeast());
        nmbean.setTargetid(primalMsg.getTargetId());
        nmbean.setSourceid(primalMsg.getSourceId());
        nmbean.setSourcegroupid(primalMsg.getSourceGroupId());
        // Only target type 2 is stored as 2. Every other type, anonymous and business included, is
        // stored as 1.
        nmbean.setTargettype(primalMsg.getTargetTypeValue() == 2 ? 2 : 1);
        nmbean.setSessionid(primalMsg.getSessionId());
        nmbean.setTimestamp(primalMsg.getTimeStamp());
        nmbean.setPayloadtype(primalMsg.getPayloadTypeValue());
        nmbean.setMessagetype(newMessage.getType());
        nmbean.setText(newMessage.getText());
        nmbean.setMediaFilePath(newMessage.getMediaFilePath());
        // Duration is always saved as 0, and the display name and avatar as empty.
        nmbean.setDuration(0L);
        nmbean.setMessagestatus(newMessage.getMessageStatus().ordinal());
        nmbean.setTimestring(primalMsg.getTimeStamp());
        nmbean.setSnapchat(newMessage.isSnapchat());
        nmbean.setIuser_id(primalMsg.getSourceId());
        nmbean.setIuser_displayname("");
        nmbean.setIuser_avatarfilepath("");
        dbManager.getChatDao().saveMessage(nmbean);

        RecentChatBean recentChatBean = new RecentChatBean(nmbean.getTargetid(), nmbean.getTargettype());
        dbManager.getGroupDao().saveRecentChat(recentChatBean);
        sendBroadcast(new Intent("net.evdenex.im.msgservice.uprecent"));
    }

    /**
     * History is hidden only when device association is open, this friend hides history, and no
     * association device is connected.
     */
    public final boolean isChatHistoryHidden() {
        return account.isDeviceAssociationOpened() && friendInfo.isHideChatHistory() && !account.hasConnectedAssociationDevice();
    }

    public final void jumpToBottom() {
        chatView.getMessageListView().scrollToPosition(msgAdapter.getItemCount() - 1);
    }

    /**
     * Marks received messages read, loads the friend record, sizes the first page to cover the
     * unread messages, and loads history unless it is hidden.
     */
    public void initChatData() {
        dbManager.getChatDao().updateReceivedMessagesRead(friendId, 1);
        friendUser = dbManager.getSessionDao().findUserByUid(friendId);
        if (friendUser != null) {
            friendInfo = friendUser.getUserFriend();
            if (friendInfo != null) {
                blackToFriend = friendInfo.isBlack2Friend();
                snapChat = friendInfo.isSnapChat();
            }
        } else {
            // A placeholder with friendship state 3, so later code never meets a null friendUser
            // or friendInfo.
            friendUser = new UserBean();
            friendInfo = new UserFriendBean();
            friendInfo.setState(3);
            friendUser.setUserFriend(friendInfo);
        }

        // Chat 2000 shows a fixed title and state 1. The image loader shows its fixed icon
        // whatever the avatar string holds.
        if (friendId == 2000L) {
            friendUser.setNickName(getString(R.string.str_order_message));
            friendUser.setAvatar("R.drawable.ic_order_message");
            friendInfo.setState(1);
        }

        unreadCount = dbManager.getGroupDao().getSessionUnreadVoiceCount(friendId, 1)
                + dbManager.getGroupDao().getSessionUnreadLeaveCount(friendId, 1);
        // load enough messages to show all unread ones
        if (unreadCount > 20) {
            // Example: 35 unread gives a first page of 45 rows.
            pageSize = unreadCount + 10;
        }

        if (!isChatHistoryHidden()) {
            reloadMessages();
        }
    }

    /**
     * Shows, saves and sends a location. It follows sendMessage, but its time label measures the
     * gap from firstMsgTime.
     */
    public final void sendLocationMessage(String filePathLocal) {
        if (TextUtils.isEmpty(filePathLocal)) {
            return;
        }

        boolean isFriend = isTempSession || isFriend();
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
        // A label appears when no earlier time is known or the gap is three minutes or more.
        // Example: 200,000 ms gives 3, so the label is shown.
        if (firstMsgTime == 0 || (now - firstMsgTime) / (1000 * 60) >= 3) {
            time = formattedTime;
        } else {
            time = "";
        }
        firstMsgTime = now;

        final MessageBean sendingMessage = new MessageBean(filePathLocal, IMessage.MessageType.SEND_LOCATION.ordinal());
        sendingMessage.setUserInfo(new UserBean(account.getUidLong(), account.getNickName(), account.getIcon()));
        // A refused send is still shown and saved, with SEND_FAILED status.
        sendingMessage.setMessageStatus((isFriend && !isBlacklist) ? IMessage.MessageStatus.SEND_GOING : IMessage.MessageStatus.SEND_FAILED);
        sendingMessage.setTimeString(time);
        sendingMessage.setSessionId(sig.toString());
        sendingMessage.setTargetType(getTargetType().ordinal());
        sendingMessage.setSnapchat(snapChat);
        msgAdapter.addToStart(sendingMessage, true);

        // buildPartial is used because the payload is not set yet. SendMessageRunnable fills in
        // the part numbers and payload.
        Payload.EvdenexMsg primalMsg = builder.buildPartial();
        saveLocalMessage(primalMsg, sendingMessage);

        if (isFriend && !isBlacklist) {
            new Thread(new SendMessageRunnable(filePathLocal, builder, sendingMessage)).start();
        }

        ++sendCount;
    }

    /**
     * Builds the adapter with an image loader and click, long-press, avatar, status and link
     * listeners, then wires pull-to-refresh and load-more.
     */
    public final void initMessageList() {
        float density = getResources().getDisplayMetrics().density;
        ImageLoader imageLoader = new ImageLoader() {

            @Override
            public void loadAvatarImage(ImageView avatarView, String url) {
                // Chat 2000 always shows the fixed order icon.
                if (friendId == 2000L) {
                    avatarView.setImageResource(R.drawable.ic_order_message);
                    return;
                }
                GlideImageLoader.loadImage(FriendChatActivity.this.context, url, avatarView);
            }

            @Override
            public void loadVideo(ImageView imageView, String uri) {

            }

            @Override
            public void loadImage(final ImageView imageView, final String imgId_DownloadPath, final String downloadPath) {

                // images of burn-after-reading messages are not loaded
                if ((Boolean) imageView.getTag(R.drawable.ic_fire)) {
                    return;
                }

                GlideImageLoader.fetchImageWithDefaults(FriendChatActivity.this.context, downloadPath, imgId_DownloadPath, new ImageTarget(imageView) {
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        // While loading, the image holds a 100 dp square. A failed load keeps that
                        // size with the error drawable.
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

                    // The thumbnail size is computed on a background executor and applied on the
                    // UI thread.
                    public void handleBitmap(final Bitmap resource, DataSource dataSource) {
                        AppExecutors.getInstance().getBackgroundExecutor().execute(() ->
                                measureAndShow(resource, imageView, imgId_DownloadPath));
                    }

                    public final void measureAndShow(final Bitmap resource, final ImageView imageView, final String path) {
                        Size size = GlideImageLoader.computeThumbnailSize(resource);
                        runOnUiThread(() -> showBitmap(size, imageView, resource, path));
                    }

                    public final void showBitmap(Size size, ImageView imageView, Bitmap resource, String path) {
                        if (size != null) {
                            ViewGroup.LayoutParams params = imageView.getLayoutParams();
                            // The computed size is treated as dp and converted to pixels.
                            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size.getWidth(), FriendChatActivity.this.context.getResources().getDisplayMetrics());
                            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size.getHeight(), FriendChatActivity.this.context.getResources().getDisplayMetrics());
                            imageView.setLayoutParams(params);
                        }

                        imageView.setImageBitmap(resource);
                        // The tap opens the preview at this path's index in mediaItems. indexOf
                        // returns -1 when the path is not there.
                        imageView.setOnClickListener(view -> openPreview(path, imageView, view));

                        // Keeps the view at the bottom only while receiving and only when the list
                        // is idle.
                        if (FriendChatActivity.this.receiveAnimating
                                && FriendChatActivity.this.scrollState == 0) {
                            FriendChatActivity.this.jumpToBottom();
                        }
                    }

                    public final void openPreview(String path, ImageView imageView, View v) {
                        chatView.getChatInputView().dismissMenuLayout();

                        MediaPreview.show(FriendChatActivity.this.context,
                                FriendChatActivity.this.mediaItems,
                                FriendChatActivity.getMediaUrls(FriendChatActivity.this).indexOf(path), imageView);
                    }
                });
            }

            @Override
            public void loadMapImage(ImageView imageView, String docUrl) {
                GlideImageLoader.loadImage(FriendChatActivity.this.context, docUrl, imageView);
            }
        };

        MsgListAdapter.HoldersConfig holdersConfig = new MsgListAdapter.HoldersConfig();
        // Its three listeners for clicks, long presses and avatars are the activity's
        // onMessageClick, showMessageMenu and openSenderProfile.
        msgAdapter = new MsgListAdapter<MessageBean>("0", holdersConfig, imageLoader);

        msgAdapter.setOnMsgClickListener(this::onMessageClick);
        msgAdapter.setMsgLongClickListener((MsgListAdapter.OnMsgLongClickListener<MessageBean>) this::showMessageMenu);
        msgAdapter.setOnAvatarClickListener((MsgListAdapter.OnAvatarClickListener<MessageBean>) this::openSenderProfile);
        msgAdapter.setMsgStatusViewClickListener((MsgListAdapter.OnMsgStatusViewClickListener<MessageBean>) this::resendMessage);
        // For web view items, a touch that starts in the top 80% stops the list from intercepting
        // moves, so the page scrolls. Example: on a 500-pixel view, down at y 400 qualifies and at
        // y 450 it does not.
        msgAdapter.setOnItemTouchListener(new MsgListAdapter.OnItemTouchListener() {
            public boolean inTopArea = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v instanceof WebView) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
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

                // Links starting with tel: open a bottom menu: a disabled header, Call at position
                // 1 and Copy at position 2. All other links open in WebActivity.
                if (url.startsWith("tel:")) {
                    String[] items = new String[3];
                    // substring(4) drops the "tel:" prefix, leaving the number for the header and
                    // for copying.
                    final String phone = url.substring(4);
                    final ListBottomPushMenu mBottomPush = new ListBottomPushMenu(FriendChatActivity.this.context);
                    items[0] = phone + "可能是一个电话号码，你可以";
                    items[1] = getString(R.string.str_call);
                    items[2] = getString(R.string.msg_long_click_menu_copy);
                    mBottomPush.addArrayItems(items);
                    try {
                        // The header item is disabled and shrunk. Any failure doing so is ignored
                        // and the menu still shows.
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
                            mBottomPush.dismiss();
                        }

                        @Override
                        public void onCancel() {
                            mBottomPush.dismiss();
                        }
                    });
                    mBottomPush.show((Activity) FriendChatActivity.this.context);
                } else {
                    WebActivity.startWithUrl((Activity) FriendChatActivity.this.context, url, null);
                }
            }
        };
        msgAdapter.setOnLinkClickListener(linkListener);

        // Load-more is skipped once noMoreHistory is set.
        chatView.getRefreshLayout().setOnLoadMoreListener(refreshLayout -> {
            if (!FriendChatActivity.this.noMoreHistory) {
                FriendChatActivity.this.loadMoreHistory();
            }
        });
        // Pull-to-refresh asks the server for offline messages and ends the refresh animation at
        // once.
        chatView.getRefreshLayout().setOnRefreshListener(refreshLayout -> {
            if (FriendChatActivity.this.netService != null) {
                FriendChatActivity.this.requestOfflineMessages();
            }
            chatView.getRefreshLayout().finishRefresh();
        });
        chatView.setAdapter(msgAdapter);
    }
    public int sentCount = 0;
    public boolean trackSession;

    /**
     * The core send path. It checks friend and blacklist state, builds the protobuf message,
     * decides the time label, shows and saves the item, and optionally starts the sending thread.
     * It returns the builder and the list item in that order.
     */
    public final Object[] sendMessage(
            final String text, final Payload.EvdenexMsg.PayloadType msgPayloadType,
            final IMessage.MessageType sendMsgType, final boolean sendOut) {
        boolean isFriend = true;
        // isTempSession bypasses only the friend check. The blacklist check below always runs.
        if (!isTempSession) {
            isFriend = isFriend();
            if (!isFriend) {
                ToastUtil.show(context, R.string.str_is_not_friend_txt);
            }
        }
        // A blacklisted user still sees the message, marked failed.
        boolean from2Blacklist = isBlacklisted();
        if (from2Blacklist) {
            ToastUtil.show(context, R.string.str_you_have_been_join_blacklist_txt);
        }

        long sendTime = System.currentTimeMillis();
        final Payload.EvdenexMsg.Builder sendMsg = Payload.EvdenexMsg.newBuilder();
        sendMsg.setTargetId(this.friendId);
        sendMsg.setSourceId(this.selfUid);
        sendMsg.setTargetType(getTargetType()); //目标为个人或群
        // Each message gets a new id. Its string form becomes the list item's session id, by which
        // later status updates find the item.
        SessionIdGenerator sessionIdGenerator = SessionIdGenerator.create();
        sendMsg.setSessionIdLeast(sessionIdGenerator.getLeastBits());
        sendMsg.setSessionIdMost(sessionIdGenerator.getMostBits());
        sendMsg.setTimeStamp(sendTime);
        sendMsg.setPayloadType(msgPayloadType);

        //生成显示的日期
        String dateString = formatTime(sendTime);
        if (lastMessageTime != 0) { //如果两次消息的间隔时间小于3分钟，不显示时间
            long diff = sendTime - lastMessageTime;
            long minutes = (diff / 60000);
            if (minutes < 3) { //小于3分钟
                dateString = "";
            }
        }
        // Updated even when the send is refused.
        lastMessageTime = sendTime;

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
        send2Bean.setSnapchat(snapChat);
        msgAdapter.addToStart(send2Bean, true);

        // Saved before sending so failures and replies can update the row by session id.
        saveLocalMessage(sendMsg.buildPartial(), send2Bean);

        // sendOut false, used by sendMediaMessage, leaves sending to a later step.
        if (sendOut && isFriend && !from2Blacklist) {
            new Thread(new SendMessageRunnable(text, sendMsg, send2Bean)).start();
        }

        sentCount += 1;
        // trackSession is set only around the location request, so currentSessionId always names
        // that message.
        if (trackSession) {
            currentSessionId = send2Bean.getSessionId();
        }

        return new Object[]{sendMsg, send2Bean};
    }

    /**
     * Sets up quick replies for temporary sessions that are not from the mall: it fetches the QR
     * code's details and, when this user owns the code, lists four canned replies. Each tap sends
     * one as text.
     */
    public final void loadQuickReplies() {
        TempSessionInfo i = this.dbManager.getTagDao().getTempSessionInfo(this.friendId);
        if (i == null) {
            return;
        }
        final LinearLayout quick_reply = findViewById(R.id.ll_quick_reply);
        // Mall sessions, and friends without a temporary record, never show the row.
        if (!i.isFromMall()) {
            quick_reply.setVisibility(View.GONE);

            HashMap<String, String> params = new HashMap<>();
            params.put("codeId", i.getQrCodeId());
            UserApi.getInstance().getUserCodeDetails(params, new DefaultNetCallback(context) {
                @Override
                public void onBusinessResult(int code, String message, String jsonRaw, long jsonLong, String data) {
                    final TempQrCode qrCode = JsonUtil.fromJson(data, TempQrCode.class);
                    // Only the code's owner gets replies. For any other reader the row stays
                    // hidden.
                    if (qrCode != null && qrCode.getUserId() == selfUid) {
                        quick_reply.setVisibility(View.VISIBLE);

                        final RecyclerView rvQuickReply = FriendChatActivity.this.findViewById(R.id.rv_quick_reply);
                        rvQuickReply.setAdapter(new RecyclerView.Adapter() {
                            final ArrayList replies = new ArrayList();

                            {
                                // Categories 1 and 2 each have their own four replies. Any other
                                // category shows an empty row.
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
                                return LViewHolder.inflate2(FriendChatActivity.this.context, parent, R.layout.recycle_item_label);
                            }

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
                                // Tapping a reply sends its text as a normal text message.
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
     * Sends a copy of the message named by forwardContent to one target. It shows the copy only
     * when the target is this chat, always saves it, and then uploads media or sends text only
     * when the target accepts messages.
     */
    public final void forwardMessage(long targetId, int targetType) {
        if (targetId <= 0) {
            return;
        }
        // Looks the original up in this chat's rows by forwardContent.
        EvdenexMsgBean originalMsg = dbManager.getChatDao().getMessageBySessionId(friendId, forwardContent);
        long sendTime = System.currentTimeMillis();
        final Payload.EvdenexMsg.Builder sendMsg = Payload.EvdenexMsg.newBuilder();
        sendMsg.setTargetId(targetId);
        sendMsg.setSourceId(selfUid);
        // Group targets carry the group id as their source group as well.
        if (targetType == 2) {
            sendMsg.setSourceGroupId(targetId);
        }
        sendMsg.setTargetType(targetType == 1 ? Payload.EvdenexMsg.TargetType.ToUser : Payload.EvdenexMsg.TargetType.ToGroup);
        SessionIdGenerator sessionIdGenerator = SessionIdGenerator.create();
        sendMsg.setSessionIdLeast(sessionIdGenerator.getLeastBits());
        sendMsg.setSessionIdMost(sessionIdGenerator.getMostBits());
        sendMsg.setTimeStamp(sendTime);
        // The payload type is copied from the original row.
        sendMsg.setPayloadType(Payload.EvdenexMsg.PayloadType.forNumber(originalMsg.getPayloadtype()));

        boolean isFriendOrInGroup = false;
        if (targetType == 2) {
            UserGroupBean userGroupBean = dbManager.getUserGroupDao().getUserGroupBean(targetId, selfUid);
            // A group accepts the message only when a membership record exists, the group's state
            // is 1, the membership state is 1 and the user state is 0.
            if (userGroupBean != null
                    && dbManager.getMessageDao().getState(targetId) == 1
                    && userGroupBean.getState() == 1
                    && userGroupBean.getUserState() == 0) {
                isFriendOrInGroup = true;
            }
        } else {
            UserBean userBean = dbManager.getSessionDao().findUserByUid(targetId);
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
        // Payload types 7, 14, 30 and 51 keep their message kind. Any other type is forwarded as
        // text.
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

        // Only a forward into this same chat is shown, labelled, counted and added to the media
        // lists.
        if (targetId == friendId) { //是本页面的会话
            sendTime = System.currentTimeMillis();
            dateString = formatTime(sendTime);
            if (lastMessageTime != 0) { //如果两次消息的间隔时间小于3分钟，不显示时间
                long diff = sendTime - lastMessageTime;
                long minutes = (diff / 60000);
                if (minutes < 3) { //小于3分钟
                    dateString = "";
                }
            }
            lastMessageTime = sendTime;
            send2Bean.setTimeString(dateString);

            msgAdapter.addToStart(send2Bean, true);
            sentCount += 1;

            if (originalMsg.getMessagetype() == 4 && !send2Bean.isSnapchat()
                    || originalMsg.getMessagetype() == 3) {
                //要上传的消息序列
                mediaSessionIds.add(send2Bean.getSessionId());
                //  [type,url,sessionid]
                MediaItem mediaItem = new MediaItem(1, send2Bean.getText(),
                        send2Bean.getSessionId());
                mediaItems.add(mediaItem);
            }


            if (originalMsg.getMessagetype() == 8 && !send2Bean.isSnapchat()
                    || originalMsg.getMessagetype() == 7) {
                mediaSessionIds.add(send2Bean.getSessionId());
                //  [type,url,sessionid]
                MediaItem mediaItem = new MediaItem(2, send2Bean.getText(),
                        send2Bean.getSessionId());
                mediaItems.add(mediaItem);
            }
        }

        //保存聊天的消息到数据库
        saveLocalMessage(sendMsg.buildPartial(), send2Bean);

        // A refused forward is saved as failed and nothing is sent.
        if(!isFriendOrInGroup){
            return;
        }

        //需要上传图片等文件
        if (newmsgtype == IMessage.MessageType.SEND_IMAGE.ordinal()
                || newmsgtype == IMessage.MessageType.SEND_VIDEO.ordinal()) {
            // uploadType stays 2 only when newmsgtype equals 7. Otherwise it becomes 1.
            int uploadType = 2;
            if (newmsgtype != 7) {
                uploadType = 1;
            }
            MediaProcessor.getInstance().process(context, uploadType,
                    send2Bean.getText(), null, new FriendChatRetrySendMessageTask(this, targetId, send2Bean, uploadType, sendMsg));
        } else {
            // Text, locations and cards are sent directly in 400-byte parts.
            String sendText = send2Bean.getText();
            new Thread(new SendMessageRunnable(sendText, sendMsg, send2Bean)).start();
        }
    }

    /**
     * Sets up the title, the nav and lock listeners, both record buttons and the small buttons,
     * then hides controls by friend id, region and lite mode.
     */
    public void initViews() {
        chatView.setOnTouchListener(this);
        // The title uses the icon font so the bluetooth mark added to the title draws as a glyph.
        chatView.getNavView().getTitle().setTypeface(Typeface.createFromAsset(context.getAssets(), "iconfont.ttf"));
        chatView.getNavView().getTitle().setHeight(DensityUtils.dp2px(context, (float) 24.0f));
        chatView.getNavView().setOnNavListener(this::onNavClick);
        boolean etBroadCastHint = AppPrefs.getCurrentUserPrefs().getBooleanOr("keySpeakerMode", true); //扬声器模式
        chatView.getNavView().setLeftSmallIconGone(etBroadCastHint);
        // With a connectable bluetooth device, the volume icon opens the volume handling and the
        // lock shows its saved state. Without one, the icon toggles tips and the lock is hidden.
        if (BluetoothService.getActiveInstance() != null && BluetoothService.getActiveInstance().hasConnectableDevice()) {

            chatView.getNavView().getRightIcon2().setOnClickListener(this::onVolumeClick);
            boolean isLockSession =  Objects.equals(AppPrefs.getLockedUser(context),
                    "1," + this.friendId);
            chatView.setLockState(true, isLockSession);
            chatView.setLockOnClickListener(this::toggleSessionLock);
        } else {
            chatView.getNavView().getRightIcon2().setOnClickListener(this::toggleMsgTip);
            chatView.setLockState(false, false);
        }
        // Delayed 20 ms so the list has laid out before unread rows are counted.
        this.messageHandler.postDelayed(this::updateGoUnreadButton, 20L);

        final ChatInputView chatInputView = chatView.getChatInputView();
        //聊天输入框
        chatView.setRecordVoiceListener(new RecordVoiceListener() {

            // Read again in onPreRecord, because the service instance can change between
            // recordings.
            private NetWorkerService netWorker = NetWorkerService.getInstance();

            // Checks in order: the service exists, the microphone is allowed, the one-way period
            // has not expired, other audio is stopped and no phone call is active. Returning false
            // keeps the recording from starting.
            @Override
            public boolean onPreRecord() {
                netWorker = NetWorkerService.getInstance();
                if (netWorker == null) { //服务未启动、异常
                    return false;
                }

                if (ContextCompat.checkSelfPermission(FriendChatActivity.this.context,
                        Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    requestRecordPermission(null);
                    return false;
                }

                if (MessageSender.isOnewayExpired(FriendChatActivity.this.context, friendId)) {
                    FriendChatActivity.this.showOnewayAlert();
                    return false;
                }

                FriendChatActivity.this.stopVoicePlayback();
                FriendChatActivity.this.isBusy = false;
                VoicePlayerManager.getInstance().stopAll();
                int devicePhoneStatus = this.netWorker.isInPhoneCall() ? 1 : 0;
                if (devicePhoneStatus != 0) {
                    ToastUtil.show(FriendChatActivity.this.context, R.string.str_is_on_the_phone);
                    return false;
                }

                setSessionActive(true);
                this.netWorker.preRecordVoice();
                return true;
            }

            @Override
            public void onStartRecord() {
                FriendChatActivity.this.chatView.getChatInputView().setRecordButtonImageResource(R.drawable.aurora_recordvoice_record_mic_pres);
                this.netWorker.startRecordVoice();
            }

            // Restores the idle image, stops shared playback and has the service stop and send the
            // recording. isBusy is set so other code knows a send is in progress.
            @Override
            public void onFinishRecord(File audioFile, int duration) {
                FriendChatActivity.this.chatView.getChatInputView().setRecordButtonImageResource(R.drawable.aurora_recordvoice_record_mic_nor);
                if (VoicePlayerManager.getInstance().isPlaying()) {
                    VoicePlayerManager.getInstance().stop();
                }

                FriendChatActivity.this.isBusy = true;

                //结束录音(准备发送)
                NetWorkerService netWorkerService = NetWorkerService.getInstance();
                netWorkerService.stopSendVoice();
            }

            @Override
            public void onCancelRecord() {
                //取消录音
                this.netWorker.cancelSendVoice();
            }

            @Override
            public void onStartSending() {
                // The last argument allows the send: a temporary session needs only that this user
                // is not blacklisted, and any other session must also be a friend. A refused start
                // gives up the recording at once.
                boolean startsend = this.netWorker.startSendVoice(1, friendId, selfUid, getTargetType(),
                        FriendChatActivity.this.isTempSession ?
                                        !FriendChatActivity.this.blackToFriend : FriendChatActivity.this.isFriend() && !FriendChatActivity.this.blackToFriend);
                if (!startsend) {
                    //立即取消
                    FriendChatActivity.this.chatView.getChatInputView().getRecordVoiceButton().giveUpRecord();
                }
            }
        });

        // Without microphone permission the input menus start closed.
        if (ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
            chatView.getChatInputView().dismissMenuLayout();
        }
        if(friendId == 1000L) {
            chatView.getChatInputView().dismissMenuLayout();
        }

        //留音按钮
        chatInputView.setVoiceMailButtonImageResource(R.drawable.ic_voice_mail_nor);
        // Voice mail uses the same flow as the talk button. Only the button images differ, and
        // startSendVoice gets the talk button's arguments: nothing marks the message as voice mail.
        chatInputView.getVoiceMailButton().setRecordVoiceListener(new RecordVoiceListener() {

            private NetWorkerService netWorker = NetWorkerService.getInstance();

            @Override
            public boolean onPreRecord() {
                netWorker = NetWorkerService.getInstance();
                if (netWorker == null) { //服务未启动、异常
                    return false;
                }

                if (ContextCompat.checkSelfPermission(FriendChatActivity.this.context,
                        Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    requestRecordPermission(null);
                    return false;
                }

                if (MessageSender.isOnewayExpired(FriendChatActivity.this.context, friendId)) {
                    FriendChatActivity.this.showOnewayAlert();
                    return false;
                }

                FriendChatActivity.this.stopVoicePlayback();
                FriendChatActivity.this.isBusy = false;
                VoicePlayerManager.getInstance().stopAll();
                int devicePhoneStatus = this.netWorker.isInPhoneCall() ? 1 : 0;
                if (devicePhoneStatus != 0) {
                    ToastUtil.show(FriendChatActivity.this.context, R.string.str_is_on_the_phone);
                    return false;
                }

                setSessionActive(true);
                this.netWorker.preRecordVoice();
                return true;
            }

            @Override
            public void onStartRecord() {
                chatInputView.setVoiceMailButtonImageResource(R.drawable.ic_voice_mail_pres);
                this.netWorker.startRecordVoice();
            }

            @Override
            public void onFinishRecord(File audioFile, int duration) {
                chatInputView.setVoiceMailButtonImageResource(R.drawable.ic_voice_mail_nor);
                if (VoicePlayerManager.getInstance().isPlaying()) {
                    VoicePlayerManager.getInstance().stop();
                }

                FriendChatActivity.this.isBusy = true;

                //结束录音(准备发送)
                NetWorkerService netWorkerService = NetWorkerService.getInstance();
                netWorkerService.stopSendVoice();
            }

            @Override
            public void onCancelRecord() {
                //取消录音
                this.netWorker.cancelSendVoice();
            }

            @Override
            public void onStartSending() {
                boolean startsend = this.netWorker.startSendVoice(1, friendId, selfUid, getTargetType(),
                        FriendChatActivity.this.isTempSession ?
                                        !FriendChatActivity.this.blackToFriend: FriendChatActivity.this.isFriend() && !FriendChatActivity.this.blackToFriend);
                if (!startsend) {
                    //立即取消
                    FriendChatActivity.this.chatView.getChatInputView().getRecordVoiceButton().giveUpRecord();
                }
            }
        });

        //选择拨打电话 按钮点击事件
        chatInputView.getCallPhoneButton().setOnClickListener(this::onExtraClick);
        // The enabled state gets the first color and every other state the second.
        // queryOnlineStatus enables these buttons from the bluetooth flag.
        View smallLeftButton = chatInputView.getSmallLeftButton();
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

        // Chat 2000 has no input bar and no lock.
        if(friendId == 2000) {
            chatView.setLockState(false, false);
            chatView.getChatInputView().setVisibility(View.GONE);
        }
        // The location button shows only for accounts whose region is "cn".
        if (!"cn".equals(account.getRegion())) {
            chatView.getChatInputView().showLocationBtn(false);
        }

        //加载快速回复
        loadQuickReplies();
        // Lite mode hides the more panel, voice mail and the call button.
        if (AppUtils.isLiteMode()) {
            chatView.getChatInputView().showMoreBtn(false);
            chatView.getChatInputView().getVoiceMailButton().setVisibility(View.GONE);
            chatView.getChatInputView().getCallPhoneButton().setVisibility(View.GONE);
        }
    }

    /**
     * Marks the input as sending around the synchronous part of sendMessage, then empties the box.
     */
    public final void sendTextMessage(String text) {
        chatView.getChatInputView().sending(true);
        this.sendMessage(text, Payload.EvdenexMsg.PayloadType.Text,
                IMessage.MessageType.SEND_TEXT, true);
        chatView.getChatInputView().sending(false);
        chatView.getChatInputView().getInputView().getText().clear();
    }


    /**
     * Reads the stored flag for being blacklisted by this friend.
     */
    public final boolean isBlacklisted() {
        return dbManager.getSessionDao().isBlack2User2(friendId);
    }

    /**
     * Reads friendship from the local database, so it reflects the last saved state and not the
     * server's.
     */
    public final boolean isFriend() {
        return dbManager.getSessionDao().isFriend(friendId);
    }
    public int counter = 0;
    public int UNREAD_COUNT;
    public int UNREAD_COUNT2;
    public boolean isChecking;
    public int msgCount;
    public boolean isRemark;
    /**
     * When set, updateMsgTip changes the tip setting only locally, without a server call.
     */
    public boolean isLocalFriend;
    public boolean isRefreshing;
    public boolean isLoaded = false;

    /**
     * Records the scroll state for image loading and hides the unread button once the user scrolls
     * far enough up.
     */
    public class ChatScrollListener extends RecyclerView.OnScrollListener {

        public ChatScrollListener() {}

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            FriendChatActivity.this.scrollState = newState;
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (null != layoutManager) {
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                int totalCount = layoutManager.getItemCount();
                // Example: 60 items, first visible at 30, unreadOffset 0 and 20 unread gives 30 >
                // 20, so the button hides and unreadCount becomes 0.
                if ((totalCount - firstVisibleItemPosition) > FriendChatActivity.this.unreadOffset
                        + FriendChatActivity.this.unreadCount) {
                    FriendChatActivity.this.chatView.getGoUnread().setVisibility(View.GONE);
                    FriendChatActivity.this.unreadCount = 0;
                }
            }
        }
    }

    /**
     * Stores the message-tip setting, locally or on the server first, and updates the icon.
     * Turning tips off stops the shared player when it is auto-playing this friend.
     */
    public final void updateMsgTip(SwitchCompat s, final boolean isChecked) {
        if (isLocalFriend) {
            friendInfo.setMsgTipSet(isChecked);
            dbManager.getSessionDao().updateMsgTipSet(friendId, isChecked ? 1 : 0);
            chatView.getNavView().getRightIcon2().setImageResource(isChecked ? R.drawable.ic_volume_on : R.drawable.ic_volume_off);
            // Playback stops only when it is of play type 1 and for this friend.
            if (!isChecked && VoicePlayerManager.getInstance().isPlaying() && VoicePlayerManager.getInstance().playType == 1) {
                if (VoicePlayerManager.getInstance().targetId == friendId) {
                    VoicePlayerManager.getInstance().setPlaying(false);
                    VoicePlayerManager.getInstance().setInterrupted(true);
                    VoicePlayerManager.getInstance().stop();
                }
            }
        } else {
            UserApi.getInstance().setMsgTip(context, TAG, friendId, isChecked ? 1 : 0, new DefaultNetCallback(context) {
                @Override
                public void onBusinessResult(int code, String msg, @NonNull String requestCode, long requestTime, String jsonData) {
                    super.onBusinessResult(code, msg, requestCode, requestTime, jsonData);
                    friendInfo.setMsgTipSet(isChecked);
                    FriendChatActivity.this.dbManager.getSessionDao().updateMsgTipSet(friendId, isChecked ? 1 : 0);
                    FriendChatActivity.this.chatView.getNavView().getRightIcon2().setImageResource(isChecked ? R.drawable.ic_volume_on : R.drawable.ic_volume_off);
                    if (!isChecked && VoicePlayerManager.getInstance().isPlaying() && VoicePlayerManager.getInstance().playType == 1) {
                        if (VoicePlayerManager.getInstance().targetId == friendId) {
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
                        s.setOnCheckedChangeListener(null);
                        // isChecked is the inverse of the switch's new value, so setting it
                        // reverts the switch. The listener is removed around the change so the
                        // revert does not send another update.
                        s.setChecked(isChecked);
                        s.setOnCheckedChangeListener((compoundButton, z) -> onSwitchChanged(compoundButton, z));
                    }
                }
            });
        }
    }

    /**
     * Reads the device name and UUID, then opens the device page only when queryOnlineStatus
     * reports the bluetooth flag set. Otherwise it shows the offline toast.
     */
    public final void showDeviceInfo() {
        AccountApi.getInstance().getDeviceInfo(friendId, new DefaultNetCallback(context, true) {
            @Override
            public void onBusinessResult(int code, String msg, @NonNull String requestCode, long requestTime, String jsonData) {
                JsonMap jsonMap = JsonUtils.parseObject(jsonData);
                final String deviceName = (String) jsonMap.getOrDefault("deviceName", "");
                final String deviceUUID = (String) jsonMap.getOrDefault("deviceUUID", "");
                FriendChatActivity.this.queryOnlineStatus((OnlineStatus onlineStatus) -> {
                    if (!onlineStatus.getOnline()) {
                        ToastUtil.show(FriendChatActivity.this.context, R.string.the_current_device_is_offline);
                        return;
                    }
                    HashMap<String, String> splitMap = new HashMap<>();
                    splitMap.put("userId", String.valueOf(FriendChatActivity.this.friendUser.getUid()));
                    splitMap.put("nickName", FriendChatActivity.this.friendUser.getNickName());
                    splitMap.put("model", deviceName);
                    splitMap.put("deviceNo", deviceUUID);
                    WebActivity.startWithUrl((Activity) FriendChatActivity.this.context, "http://dev.example", splitMap);
                });
            }
        });
    }

    /**
     * Its confirm button leads to onClearClick, which deletes the chat history.
     */
    public final void showAddBlackDialog() {
        DialogIOSAlert dialogAlert = new DialogIOSAlert(context);
        dialogAlert.setTitleText(getString(R.string.friend_info_set_add_black_txt));
        dialogAlert.setMessageText(getString(R.string.str_add_black_tip_txt));
        dialogAlert.setNegativeButton(getString(R.string.common_cancel), null);
        dialogAlert.setPositiveButton(getString(R.string.common_confirm), v -> onClearClick(v));
        dialogAlert.showDialog();
    }

    /**
     * Opens the sub-account screen with the returned token and this friend as the current user,
     * but only when the token is present and the device is online.
     */
    public final void openSubAccount() {
        AccountApi.getInstance().getSubAccountToken(friendUser.getUid(), new DefaultNetCallback(context, true) {
            @Override
            public void onBusinessResult(int code, String msg, @NonNull String requestCode, long requestTime, String jsonData) {
                JsonMap jsonMap = JsonUtils.parseObject(jsonData);
                String token = jsonMap.getString("token");
                int onlineState = jsonMap.getIntValue("onlineState");
                onlineState = onlineState == 1 ? 1 : 0;
                if (!TextUtils.isEmpty(token) && onlineState != 0) {
                    SubAccountActivity.Companion.setToken(token);
                    SubAccountActivity.Companion.setCurrentUser(FriendChatActivity.this.friendUser);
                    SubAccountActivity.Companion.start((Activity) FriendChatActivity.this.context);
                } else {
                    ToastUtil.show(FriendChatActivity.this.context, R.string.the_current_device_is_offline);
                    FriendChatActivity.this.msgAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The title shows the number. Confirming sends notice "102" to the friend, shows a progress
     * dialog for 2 seconds, then places the call.
     */
    public final void showCallDialog() {
        DialogIOSAlert dialogAlert = new DialogIOSAlert(context);
        dialogAlert.setTitleText(friendUser.getPhoneNum());
        dialogAlert.setTitleGravity(Gravity.CENTER);
        dialogAlert.setNegativeButton(getString(R.string.common_cancel), null);
        dialogAlert.setPositiveButton(getString(R.string.str_call), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageSender.dispatchMessage("102",
                        FriendChatActivity.this.selfUid,
                        friendId,
                        false,
                        Payload.EvdenexMsg.PayloadType.Notice,
                        false, null);
                showCallingHud();
            }

            public final void placeCall(@NonNull KProgressHUD khud) {
                khud.dismiss();
                try {
                    String phoneNum = "";
                    // A non-empty area code is prefixed as "+" plus the code. Example: area code
                    // 86 and number 5551234 give tel:+865551234.
                    if (!TextUtils.isEmpty(FriendChatActivity.this.friendUser.getAreaCode())) {
                        phoneNum += "+";
                        phoneNum += FriendChatActivity.this.friendUser.getAreaCode();
                    }
                    Intent intent;
                    // With CALL_PHONE granted the call starts directly. Otherwise the dialer opens
                    // with the number filled in.
                    if (AppUtils.hasPermission(Manifest.permission.CALL_PHONE)) {
                        intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum + FriendChatActivity.this.friendUser.getPhoneNum()));
                    } else {
                        intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum + FriendChatActivity.this.friendUser.getPhoneNum()));
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    LogUtil.error(e.toString());
                }
            }

            public final void showCallingHud() {
                final KProgressHUD khud = KProgressHUD.create(FriendChatActivity.this.context)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel(getString(R.string.str_is_calling))
                        .setCancellable(false)
                        .setAnimationSpeed(2)
                        .show();
                FriendChatActivity.this.messageHandler.postDelayed(() -> placeCall(khud), 2000);
            }
        });
        dialogAlert.showDialog();
    }

    /**
     * Filters each service broadcast to this friend's conversation before updating the list.
     */
    public class ChatBroadcastReceiver extends BroadcastReceiver {

        public ChatBroadcastReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action == null) return;
            switch (action) {
                case "net.evdenex.im.update_msg_status":
                    String msg = intent.getStringExtra("sessionId");
                    FriendChatActivity.this.refreshMessage(msg);
                    break;
                case "net.evdenex.im.msgservice.voice_start":
                    // Runs before the filters below, so any voice start, even from someone else,
                    // cancels a pending switch-back.
                    FriendChatActivity.this.setSessionActive(false);
                    String s_id = intent.getStringExtra("sessionId");
                    long s_sid = intent.getLongExtra("sourceId", 0);
                    long s_tid = intent.getLongExtra("targetId", 0);
                    int s_ttype = intent.getIntExtra("targetType", 0);
                    // Only target types 1, 6 and 7, sent to this user by this friend, are handled.
                    if (s_ttype != 1 && s_ttype != 6 && s_ttype != 7) return;
                    if (s_tid != FriendChatActivity.this.selfUid) return;
                    if (s_sid != friendId) return;
                    FriendChatActivity.this.stopVoicePlayback();
                    FriendChatActivity.this.showReceivingVoice(s_id);
                    break;
                case "net.evdenex.im.msgservice.text_end":
                    String e_id = intent.getStringExtra("sessionId");
                    long e_sid = intent.getLongExtra("sourceId", 0);
                    long e_tid = intent.getLongExtra("targetId", 0);
                    int e_ttype = intent.getIntExtra("targetType", 0);
                    // Accepts type 5 as well, and messages in both directions. This user's own
                    // messages redraw the whole list.
                    if (e_ttype != 1 && e_ttype != 5 && e_ttype != 6 && e_ttype != 7) return;
                    if ((e_sid == friendId && e_tid == FriendChatActivity.this.selfUid) ||
                            (e_sid == FriendChatActivity.this.selfUid && e_tid == friendId)) {
                        FriendChatActivity.this.addReceivedMessage(e_id, e_ttype);
                        if (e_sid == FriendChatActivity.this.selfUid) FriendChatActivity.this.msgAdapter.notifyDataSetChanged();
                    } else {
                        return;
                    }
                    break;
                case "net.evdenex.im.msgservice.voice_end":
                    String v_id = intent.getStringExtra("sessionId");
                    long v_sid = intent.getLongExtra("sourceId", 0);
                    long v_tid = intent.getLongExtra("targetId", 0);
                    int v_ttype = intent.getIntExtra("targetType", 0);
                    // skipType is passed to updateMessage as its status argument. A value of 1
                    // there leaves lastMessageTime unchanged.
                    int v_skip = intent.getIntExtra("skipType", 0);
                    if (v_ttype != 1 && v_ttype != 6 && v_ttype != 7) return;
                    if (v_tid != FriendChatActivity.this.selfUid) return;
                    if (v_sid != friendId) return;
                    FriendChatActivity.this.updateMessage(v_id, IMessage.MessageType.RECEIVE_VOICE.ordinal(), v_skip);
                    // A skipType of 2 stores the received voice but leaves receivingVoice set.
                    if (v_skip != 2) FriendChatActivity.this.receivingVoice = false;
                    break;
                // The warnings are shown, but the voice message is still updated in the list.
                case "net.evdenex.im.msgservice.send_voice_end": {
                    if (!FriendChatActivity.this.isTempSession && !FriendChatActivity.this.isFriend()) {
                        ToastUtil.show(FriendChatActivity.this.context, R.string.str_is_not_friend_txt);
                    }
                    if (FriendChatActivity.this.blackToFriend) {
                        ToastUtil.show(FriendChatActivity.this.context,
                                R.string.str_you_have_been_join_blacklist_txt);
                    }
                    String s_v_id = intent.getStringExtra("sessionId");
                    FriendChatActivity.this.updateMessage(s_v_id, IMessage.MessageType.SEND_VOICE.ordinal(), 0);
                    FriendChatActivity.this.msgAdapter.notifyDataSetChanged();
                    break;
                }
                // A friend-state change reloads the friend from the server.
                case "net.evdenex.im.msgservice.upfriendstate":
                    FriendChatActivity.this.loadFriendInfo();
                    break;
                case "net.evdenex.im.msgservice.sos.dialog":
                    FriendChatActivity.this.stopVoicePlayback();
                    break;
                case "net.evdenex.im.msgservice.cancelvoicerecord":
                    FriendChatActivity.this.chatView.getChatInputView().getRecordVoiceButton().giveUpRecord();
                    break;
            }
        }
    }


    /**
     * Sends one message's text on its own thread in 400-byte parts. The session id stays
     * registered as awaiting a reply; if the reply has not cleared it 30 seconds after a
     * successful send, the message is marked failed.
     */
    public class SendMessageRunnable implements Runnable {
        public final MessageBean bean;
        public final String text;
        public final Payload.EvdenexMsg.Builder builder;

        public SendMessageRunnable(@NonNull String text,
                                   @NonNull Payload.EvdenexMsg.Builder builder,
                                   @NonNull MessageBean bean) {
            // Runs on the thread that creates the runnable, which is the UI thread in every caller
            // shown here.
            FriendChatActivity.this.msgAdapter.notifyDataSetChanged();
            this.text = text;
            this.bean = bean;
            this.builder = builder;
        }

        public final void onNetworkFailed() {
            ToastUtil.show(FriendChatActivity.this.context, R.string.msg_network_failed);
            // The list is updated only when the message went to this chat. A forward to another
            // chat just shows the toast.
            if (builder.getTargetId() == friendId) {
                FriendChatActivity.this.msgAdapter.updateMessage(bean);
            }
        }

        /**
         * Acts only while the service still holds the id as awaiting a reply. It then marks the
         * message failed in memory and in the database and broadcasts a status update so
         * refreshMessage redraws it.
         */
        public final void markFailed(String sessionId) {
            if (FriendChatActivity.this.netService.isContainsSessionId(sessionId)) {
                FriendChatActivity.this.netService.removeNoReplySessionId(sessionId);
                FriendChatActivity.this.dbManager.getChatDao().updateMessageStatus(bean.getSessionId(), IMessage.MessageStatus.SEND_FAILED.ordinal());
                bean.setMessageStatus(IMessage.MessageStatus.SEND_FAILED);
                String s_id = "net.evdenex.im.update_msg_status";
                Intent intent = new Intent(s_id);
                intent.setPackage(getPackageName());
                intent.putExtra("sessionId", sessionId);
                sendBroadcast(intent);
            }
        }

        @Override
        public void run() {
            try {
                // Empty text returns before the id is registered, so no failure is ever recorded
                // for it.
                if (TextUtils.isEmpty(this.text)) return;
                boolean success = true;
                long startTime = System.currentTimeMillis();
                String sessionId = builder.build().getSessionId();
                FriendChatActivity.this.netService.addNoReplySessionId(sessionId);
                int i = 0, pts = 0;
                byte[] bv;
                // Anonymous and non-friend business targets first get the stored key as part 1
                if ((builder.getTargetType() == Payload.EvdenexMsg.TargetType.ToAnonymous) ||
                        (builder.getTargetType() == Payload.EvdenexMsg.TargetType.ToNonFriendBusiness)) {
                    TempSessionInfo keyInfo = FriendChatActivity.this.dbManager.getTagDao().getTempSessionInfo(friendId);
                    String skey = keyInfo == null ? null : keyInfo.getQrCodeId();
                    if (TextUtils.isEmpty(skey)) return;
                    byte[] fullData = skey.getBytes(StandardCharsets.UTF_8);
                    pts = fullData.length;
                    // The key is padded or cut to 400 bytes and its length written to the last
                    // byte, keeping only the low 8 bits. Example: a 12-byte key fills bytes 0 to
                    // 11, and byte 399 holds 12.
                    bv = Arrays.copyOf(fullData, 400);
                    bv[399] = (byte) pts;
                    ByteUtils.encode(bv);
                    ByteString bsl = ByteString.copyFrom(bv);
                    i++;
                    builder.setPartNumber(i);
                    builder.setPayloadLen(bsl.size());
                    builder.setPayloadBytes(bsl);
                    // Polls every 100 ms while disconnected. The timeout counts from the start of
                    // the whole send, not from this part.
                    while (!FriendChatActivity.this.netService.nativeIsConnected()) {
                        if (System.currentTimeMillis() - startTime >= NetWorkerService.SEND_TIMEOUT) {
                            markFailed(sessionId);
                            return;
                        }
                        Thread.sleep(100);
                    }
                    byte[] a = builder.build().toByteArray();
                    success = FriendChatActivity.this.netService.nativeSendData(a);
                    new StringBuilder().append("send msg: => ").append(success).append("\n PartNumber：").append(i)
                            .append("\n >>").append(builder);
                    // An 80 ms pause separates consecutive parts.
                    Thread.sleep(80);
                }
                // The text goes out in 400-byte parts; the last part number carries the 0xF0000000 flag
                byte[] fullData = text.getBytes(StandardCharsets.UTF_8);
                int totalLen = fullData.length, maxChunkSize = 400;
                new StringBuilder().append("bv.length = ").append(totalLen);
                // Example: 900 bytes make 2 full chunks plus a 100-byte remainder, sent as parts
                // 1, 2 and 3 with the flag on 3, or 2, 3 and 4 after a key part. Exactly 800 bytes
                // flag the second full chunk instead.
                int numChunks = totalLen / maxChunkSize;
                int remainingBytes = totalLen % maxChunkSize;
                byte[] chunk = new byte[maxChunkSize];
                for (int j = 0; j < numChunks; j++) {
                    // The chunk buffer is reused, so it is zeroed before each copy.
                    Arrays.fill(chunk, (byte) 0);
                    System.arraycopy(fullData, j * maxChunkSize, chunk, 0, maxChunkSize);
                    ByteUtils.encode(chunk);
                    ByteString bs = ByteString.copyFrom(chunk);
                    i++;
                    builder.setPartNumber(i);
                    if (remainingBytes == 0 && j == numChunks - 1) {
                        builder.setPartNumber(i | 0xF0000000);
                    }
                    builder.setPayloadLen(bs.size());
                    builder.setPayloadBytes(bs);
                    while (!FriendChatActivity.this.netService.nativeIsConnected()) {
                        if (System.currentTimeMillis() - startTime >= NetWorkerService.SEND_TIMEOUT) {
                            markFailed(sessionId);
                            return;
                        }
                        Thread.sleep(100);
                    }
                    byte[] a = builder.build().toByteArray();
                    if (!FriendChatActivity.this.netService.nativeSendData(a)) {
                        success = false;
                    }
                    Thread.sleep(80);
                    new StringBuilder().append("send msg: => ").append(success).append("\n PartNumber：").append(i)
                            .append("\n >>").append(builder);
                }
                if (remainingBytes > 0) {
                    // The last chunk is sized to the remainder rather than padded to 400 bytes.
                    chunk = new byte[remainingBytes];
                    System.arraycopy(fullData, (numChunks * maxChunkSize), chunk, 0, remainingBytes);
                    ByteUtils.encode(chunk);
                    ByteString bs = ByteString.copyFrom(chunk);
                    i++;
                    builder.setPartNumber(i | 0xF0000000);
                    builder.setPayloadLen(bs.size());
                    builder.setPayloadBytes(bs);
                    while (!FriendChatActivity.this.netService.nativeIsConnected()) {
                        if (System.currentTimeMillis() - startTime >= NetWorkerService.SEND_TIMEOUT) {
                            markFailed(sessionId);
                            return;
                        }
                        Thread.sleep(100);
                    }
                    byte[] a = builder.build().toByteArray();
                    if (!FriendChatActivity.this.netService.nativeSendData(a)) {
                        success = false;
                    }
                    new StringBuilder().append("send msg: => ").append(success).append("\n PartNumber：").append(i)
                            .append("\n >>").append(builder);
                }
                // The status is written only while the id is still awaiting a reply, so a reply
                // that arrived during sending is not overwritten.
                if (FriendChatActivity.this.netService.isContainsSessionId(sessionId)) {
                    FriendChatActivity.this.dbManager.getChatDao().updateMessageStatus(bean.getSessionId(), success ? IMessage.MessageStatus.SEND_GOING.ordinal() : IMessage.MessageStatus.SEND_FAILED.ordinal());
                    bean.setMessageStatus(success ? IMessage.MessageStatus.SEND_GOING : IMessage.MessageStatus.SEND_FAILED);
                }
                if (!success) {
                    FriendChatActivity.this.netService.removeNoReplySessionId(sessionId);
                    runOnUiThread(this::onNetworkFailed);
                } else {
                    if (FriendChatActivity.this.netService.isContainsSessionId(sessionId)) {
                        // After a successful send, this thread waits 30 seconds. If no reply has
                        // removed the id by then, markFailed marks the message failed.
                        Thread.sleep(30000);
                        markFailed(sessionId);
                    }
                }
            } catch (InterruptedException e) {
                LogUtil.error(e.toString());
            }
        }
    }

    // Accessors and launchers under the names the rest of the chat code calls.

    /** The paths of the media items, in the same order. */
    public static List<String> getMediaUrls(FriendChatActivity a) {
        List<String> urls = new ArrayList<>();
        for (Object item : a.mediaItems) {
            urls.add(((MediaItem) item).getPath());
        }
        return urls;
    }

    public static void start(Context context, long friendId) { launchChat(context, friendId); }

    public static void launch(Context context, long friendId) { launchChat(context, friendId); }

    public static void startChat(Context context, long friendId) { launchChat(context, friendId); }

    public static void toActivity(Context context, long friendId) { launchChat(context, friendId); }

    public static void toActivity(Context context, long friendId, long prevTargetType, long prevId) {
        launchChatWithPrev(context, friendId, prevTargetType, prevId);
    }


    /**
     * Lets other chat classes send picked media through this screen's sendMediaMessage.
     */
    public static void sendPickedMedia(FriendChatActivity a, String content, String name, int mediaType) { a.sendMediaMessage(content, name, mediaType); }

}
