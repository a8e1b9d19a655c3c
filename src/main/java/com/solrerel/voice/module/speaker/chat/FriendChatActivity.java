package com.solrerel.voice.module.speaker.chat;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnPermissionsInterceptListener;
import com.luck.picture.lib.interfaces.OnRequestPermissionListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.permissions.PermissionChecker;
import com.luck.picture.lib.permissions.PermissionResultCallback;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseActivity;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.MessageBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.speaker.main.CaptureActivity;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.network.Payload;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.view.ChatView;
import com.solrerel.voice.view.DialogIOSAlert;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.evdenex.imui.chatinput.ChatInputView;
import net.evdenex.imui.chatinput.emoji.Constants;
import net.evdenex.imui.chatinput.listener.OnMenuClickListener;
import net.evdenex.imui.chatinput.listener.OnMoreClickListener;
import net.evdenex.imui.msglist.commons.models.IMessage;
import net.evdenex.imui.msglist.messages.MsgListAdapter;
import net.evdenex.imui.msglist.messages.ViewHolderController;
import unnamed.AudioFocusUtil;
import unnamed.EditMediaInterceptFactory;
import unnamed.ImageEngineFactory;
import unnamed.Logger3;
import unnamed.PictureUiStyleFactory;
import unnamed.ProximityScreenHelper;
import unnamed.ToastUtil;
import unnamed.VoiceMessagePlayer;

public class FriendChatActivity extends BaseSwipeBackActivity implements View.OnTouchListener {
    public static final String TAG = "FriendChatActivity";

    public MsgListAdapter msgAdapter;
    public InputMethodManager inputMethodManager;
    public Window window;
    public ChatScrollListener scrollListener;
    public AccountBean account;
    public UserBean friendUser;
    public UserFriendBean friendInfo;
    public boolean loaded;
    public boolean receiveAnimating;
    public boolean blackToFriend;
    public int scrollState;
    public boolean loadingHistory;
    public boolean noMoreHistory;
    public String friendName;
    public MediaPlayer mediaPlayer;
    public KProgressHUD progressHud;
    public boolean locationRequested;
    public String currentSessionId;
    public Timer timer;
    public TimerTask timerTask;
    public int vibrateCount;
    public long prevId;
    public long prevTargetType;
    public SensorManager sensorManager;
    public DBManager dbManager;
    public boolean popupShowing;
    public long selfUid;
    public PopupWindow popupWindow;
    public long friendId;
    public SwitchCompat autoPlaySwitch;
    public int unreadCount;
    public int unreadOffset;
    public String alias;
    public VoiceMessagePlayer voicePlayer;
    public long lastHistoryRequestTime;
    public NetWorkerService netService;
    public MessageBean playingVoiceMessage;
    public ChatBroadcastReceiver messageReceiver;
    public boolean resumed;
    public ChatView chatView;
    public int retryCount = 0;

    /**
     * Binding gives the page the network service, then registers this friend as the service's chat
     * target and installs the device-recording callback.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service is taken from the binder only when the binder is a
            // NetWorkerService.LocalBinder.
            if (service instanceof NetWorkerService.LocalBinder) {
                NetWorkerService.LocalBinder binder = (NetWorkerService.LocalBinder) service;
                setNetService(FriendChatActivity.this, binder.getService());
            }

            if (getNetService(FriendChatActivity.this).bleConnected
                    && !getNetService(FriendChatActivity.this).bleRecordDisabled) {
                getChatView(FriendChatActivity.this).getChatInputView().setBleDeviceRecordVoice(true);
                // This runs before the target is overwritten below, so it compares against the
                // target the service held at bind time. The plain mic image is shown unless that
                // target was already this friend (type 1, id friendId).
                if (getNetService(FriendChatActivity.this).currentTarget[1] != 1L
                        || getNetService(FriendChatActivity.this).currentTarget[0] != friendId) {
                    getChatView(FriendChatActivity.this).getChatInputView()
                            .setRecordButtonImageResource(R.drawable.aurora_recordvoice_record_mic_nor);
                }
            }

            requestOfflineMessages();

            // Mark this friend as the service's current chat target
            getNetService(FriendChatActivity.this).chatPageActive = true;
            NetWorkerService worker = getNetService(FriendChatActivity.this);
            worker.chatTargetId = friendId;
            getNetService(FriendChatActivity.this).chatTargetType = 1;
            // Slot 0 holds the target id and slot 1 its type. Type 1 is a friend chat, and the
            // message 333 handler treats type 2 as a group chat.
            long[] currentTarget = getNetService(FriendChatActivity.this).currentTarget;
            currentTarget[0] = friendId;
            getNetService(FriendChatActivity.this).currentTarget[1] = 1L;

            getNetService(FriendChatActivity.this).setBleCallback(new NetWorkerService.NetworkCallback() {
                @Override
                public void onBleRecordStateChanged(boolean recording) {
                    // A recording-start event is ignored while device recording is disabled, but a
                    // stop event always passes, so the input view is still told when recording
                    // ends.
                    if (!recording || !getNetService(FriendChatActivity.this).bleRecordDisabled) {
                        if (recording) {
                            setTypingState(true);
                        }
                        // runOnUiThread keeps the view updates on the main thread whichever thread
                        // delivers the callback.
                        runOnUiThread(() -> updateRecordState(recording));
                    }
                }

                @Override
                public void onDisconnected() {
                }

                @Override
                public void onAutoPlayStopped() {
                    runOnUiThread(this::updateVolumeIcon);
                }

                public final void updateRecordState(boolean recording) {
                    ChatInputView input = getChatView(FriendChatActivity.this).getChatInputView();
                    input.setBleDeviceRecordVoice(recording);
                    updateRecordButton(FriendChatActivity.this);
                    if (getNetService(FriendChatActivity.this).currentTarget[1] != 1L
                            || getNetService(FriendChatActivity.this).currentTarget[0] != friendId) {
                        input.setRecordButtonImageResource(R.drawable.aurora_recordvoice_record_mic_nor);
                    }
                }

                // Runs after the service stops auto play: the nav icon goes back to volume on and
                // the auto-play switch is unchecked.
                public final void updateVolumeIcon() {
                    getChatView(FriendChatActivity.this).getNavView().getRightIcon2().setImageResource(R.drawable.ic_volume_on);
                    // The switch can be absent, in which case only the icon is reset.
                    if (getAutoPlaySwitch(FriendChatActivity.this) != null) {
                        getAutoPlaySwitch(FriendChatActivity.this).setChecked(false);
                    }
                }

                @Override
                public void onConnected() {
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Later getNetService calls see null until the service binds again.
            setNetService(FriendChatActivity.this, null);
        }
    };

    public long lastActiveTime = 0L;

    public final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message codes: 333 returns to the previous chat target, 101 opens the gallery, and
            // 102 ends a pending friend location request.
            switch (msg.what) {
                case 333:
                    // Switch back to the previous chat target
                    MediaPlayer.create(getMediaContext(FriendChatActivity.this), R.raw.switch_user_tip).start();
                    // Slots are keyed by "type,id", so a previous target type 2 with id 15 looks
                    // up "2,15".
                    int btnIdx = AppPrefs.getCurrentShortcutPrefs().findShortcutSlot(
                            getPrevTargetType(FriendChatActivity.this) + "," + getPrevId(FriendChatActivity.this));
                    NetWorkerService.getInstance().sendKeyEvent(0, btnIdx, 0);

                    Logger3.debug("prevId >> " + getPrevId(FriendChatActivity.this));

                    // Type 1 reopens a friend chat and type 2 a group chat. Any other type only
                    // plays the tip and sends the key event.
                    if (getPrevTargetType(FriendChatActivity.this) == 1L) {
                        launchChat(getChatLaunchContext(FriendChatActivity.this), getPrevId(FriendChatActivity.this));
                    } else if (getPrevTargetType(FriendChatActivity.this) == 2L) {
                        GroupChatActivity.launchFromContext(getGroupLaunchContext(FriendChatActivity.this),
                                getPrevId(FriendChatActivity.this));
                    }
                    break;
                case 101:
                    openGallery();
                    break;
                case 102:
                    // Acts only while a location request is still pending. Clearing the flag first
                    // makes a second 102 do nothing.
                    if (isLocationRequested(FriendChatActivity.this)) {
                        setLocationRequested(FriendChatActivity.this, false);

                        if (getProgressHud(FriendChatActivity.this) != null) {
                            getProgressHud(FriendChatActivity.this).dismiss();
                            setProgressHud(FriendChatActivity.this, null);
                        }

                        ToastUtil.show(getToastContext(FriendChatActivity.this),
                                R.string.str_user_offline_can_not_request_friend_location);
                    }
                    break;
            }
        }
    };

    public final ArrayList messageList = new ArrayList<>();
    public final ArrayList selectedMessages = new ArrayList<>();

    public boolean friendToBlack = false;
    public boolean sensorNear = false;

    public final SensorEventListener proximityListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // The speaker switch applies only while the user's speaker mode setting is on, which
            // defaults to true. The screen is turned off and on regardless of it.
            boolean speakerMode = AppPrefs.getCurrentUserPrefs().getBoolean("keySpeakerMode", true);

            // A reading of exactly 0 counts as near; any other value counts as far.
            if (event.values[0] == 0.0D) {
                setNearSensor(FriendChatActivity.this, true);
                if (speakerMode) {
                    AudioFocusUtil.setSpeakerOn(getContextForSpeakerOff(FriendChatActivity.this), false);
                    if (getVoicePlayer(FriendChatActivity.this) != null)
                        getVoicePlayer(FriendChatActivity.this).setSpeakerOn(false);
                }

                ProximityScreenHelper.turnScreenOff(getContextForScreenOff(FriendChatActivity.this));

            } else {
                // Only a change from near to far restores the speaker and screen. Repeated far
                // readings do nothing because sensorNear is already false.
                if (isSensorActive(FriendChatActivity.this)) {
                    setNearSensor(FriendChatActivity.this, false);
                    if (speakerMode) {
                        AudioFocusUtil.setSpeakerOn(getContextForSpeakerOn(FriendChatActivity.this), true);
                        if (getVoicePlayer(FriendChatActivity.this) != null)
                            getVoicePlayer(FriendChatActivity.this).setSpeakerOn(true);
                    }

                    ProximityScreenHelper.turnScreenOn(getContextForScreenOn(FriendChatActivity.this));
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public final OnMenuClickListener menuClickListener = new OnMenuClickListener() { // 채팅 레이아웃 이벤트 핸들링
        @Override
        public void onClickLocation() {
            setTypingState(true);
            showLocation();
        }

        @Override
        public void onSendFiles(List list) {
        }

        @Override
        public boolean onSendTextMessage(CharSequence text) {
            // Empty or null text is not sent; both branches return false.
            if (TextUtils.isEmpty(text)) {
                return false;
            } else {
                sendTextMessage(text.toString());
                return false;
            }
        }

        @Override
        public boolean switchToCameraMode() {
            setTypingState(true);
            openGallery();
            // The capture file goes under the app's files directory in "photo", named from the
            // current local time.
            String path = getFilesDir().getAbsolutePath() + "/photo";
            String fileName = new SimpleDateFormat("yyyy-MM-dd-hhmmss", Locale.getDefault()).format(new Date());
            getChatView(FriendChatActivity.this).setCameraCaptureFile(path, fileName);
            return true;
        }

        @Override
        public boolean switchToEmojiMode() {
            setTypingState(true);
            showInputPanel(FriendChatActivity.this);
            return true;
        }

        @Override
        public boolean switchToGalleryMode() {
            setTypingState(true);
            openGallery();
            return true;
        }

        @Override
        public boolean switchToInputMode() {
            setTypingState(true);
            showInputPanel(FriendChatActivity.this);

            // Remember the soft keyboard height when it changed
            int lastHeight = getChatView(FriendChatActivity.this).getChatInputView().getSoftKeyboardHeight();
            int oldHeight = AppPrefs.getGlobalPrefs().getInt(Constants.SOFT_KEYBOARD_HEIGHT, 0);
            // A height of 0 or less is never stored, and the value is rewritten only when it
            // differs. A stored 0 therefore means no height has been recorded yet.
            if (lastHeight > 0 && lastHeight != oldHeight)
                AppPrefs.getGlobalPrefs().putInt(Constants.SOFT_KEYBOARD_HEIGHT, lastHeight);

            return true;
        }

        @Override
        public boolean switchToMicrophoneMode() {
            setTypingState(true);
            // 0 is PackageManager.PERMISSION_GRANTED. Without record permission the request is
            // started, and returning false keeps the input from switching to microphone mode.
            if (ContextCompat.checkSelfPermission(getPermissionContext(FriendChatActivity.this), Manifest.permission.RECORD_AUDIO) != 0) {
                requestRecordPermission();
                return false;
            }

            showInputPanel(FriendChatActivity.this);
            return true;
        }
    };

    public final OnMoreClickListener moreClickListener = new OnMoreClickListener() {
        @Override
        public void onClickAlbum() {
            openAlbum(FriendChatActivity.this);
        }

        @Override
        public void onClickCapture() {
            // 102 here is an activity request code and has no link to handler message 102.
            CaptureActivity.start((BaseActivity) getCaptureContext(FriendChatActivity.this), 102);
        }

        @Override
        public void onClickLocation() {
            showLocation();
        }

        @Override
        public boolean switchToMoreMode() {
            setTypingState(true);
            showInputPanel(FriendChatActivity.this);
            return true;
        }
    };

    /**
     * Paging starts at index 1 with 20 items per page.
     */
    public int pageIndex = 1;
    public int pageSize = 20;

    /**
     * Static pass-throughs like this one take the activity as a parameter and forward to its
     * members, letting the listener and helper classes reach them.
     */
    public static boolean checkBlacklisted(FriendChatActivity activity) {
        return activity.isBlacklisted();
    }

    public static Context getHostContext(FriendChatActivity activity) {
        return activity.mContext;
    }

    public static boolean checkFriend(FriendChatActivity activity) {
        return activity.isFriend();
    }

    public static Context getOwnerContext(FriendChatActivity activity) {
        return activity.mContext;
    }

    public static void accessLoadMoreHistory(FriendChatActivity activity) {
        activity.loadMoreHistory();
    }

    public static Context getActivityContext(FriendChatActivity activity) {
        return activity.mContext;
    }

    public static void accessPlayVoiceMessage(FriendChatActivity activity, MessageBean bean, boolean flag) {
        activity.playVoiceMessage(bean, flag);
    }

    public static Context getUiContext(FriendChatActivity activity) {
        return activity.mContext;
    }

    public static MessageBean getPlayingVoiceMessage(FriendChatActivity activity) {
        return activity.playingVoiceMessage;
    }

    public static MessageBean accessFindNextVoiceMessage(FriendChatActivity activity, MessageBean bean) {
        return activity.findNextVoiceMessage(bean);
    }

    public static Context getScreenContext(FriendChatActivity activity) {
        return activity.mContext;
    }

    /**
     * Opens the media picker for images and videos in multiple-selection mode, with up to 9 videos
     * and no camera tile. Each picked item is sent as its own message.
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

                    public final void requestFromDialog(Fragment caller, String[] permissions, OnRequestPermissionListener callback, View view) {
                        requestWithCallback(caller, permissions, callback);
                    }

                    @Override
                    public boolean hasPermissions(Fragment caller, String[] permissions) {
                        return PermissionChecker.checkSelfPermission(caller.getContext(), permissions);
                    }

                    @Override
                    public void requestPermission(Fragment caller, String[] permissions, OnRequestPermissionListener callback) {
                        // Permissions that are already granted report success at once, without the
                        // explanation dialog.
                        if (hasPermissions(caller, permissions)) {
                            callback.onCall(permissions, true);
                        } else {
                            // Explain why the permission is needed before asking for it
                            String message;
                            // The joined permission list is searched as text, so any request that
                            // includes the camera permission gets the capture explanation.
                            if (Arrays.toString(permissions).contains(Manifest.permission.CAMERA)) {
                                message = getString(R.string.capture_request_permission_tips);
                            } else {
                                message = getString(R.string.photo_album_request_permission_tips);
                            }

                            // Cancel only closes the dialog; the callback is called only after the
                            // user confirms and the system request returns.
                            new DialogIOSAlert(caller.getContext())
                                    .setTitle(getString(R.string.str_request_permission_title_txt))
                                    .setMsg(message)
                                    .setButtonColor(ContextCompat.getColor(getDialogContext(FriendChatActivity.this), R.color.colorPrimary))
                                    .setNegativeButton(getString(R.string.common_cancel), null)
                                    .setPositiveButton(getString(R.string.common_confirm), view -> requestFromDialog(caller, permissions, callback, view))
                                    .show();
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
                            // A cropped item is sent from its cut path when that path is
                            // non-empty; otherwise the original path is used.
                            String sourcePath = (media.isCut() && !TextUtils.isEmpty(media.getCutPath())) ? media.getCutPath() : media.getPath();
                            sendPickedMedia(FriendChatActivity.this, sourcePath, null,
                                    PictureMimeType.getMimeType(media.getMimeType()));
                        }
                    }
                });
    }

    public static DBManager getDbManager(FriendChatActivity activity) {
        return activity.dbManager;
    }

    public static void accessRegisterProximitySensor(FriendChatActivity activity) {
        activity.registerProximitySensor();
    }

    public static Context getLocalContext(FriendChatActivity activity) {
        return activity.mContext;
    }

    public static Handler getMessageHandler(FriendChatActivity activity) {
        return activity.messageHandler;
    }

    public static void updateTypingState(FriendChatActivity activity, boolean flag) {
        activity.setTypingState(flag);
    }

    public static Context getCallerContext(FriendChatActivity activity) {
        return activity.mContext;
    }

    public static boolean isSensorActive(FriendChatActivity activity) {
        return activity.sensorNear;
    }

    public static void accessRequestRecordPermission(FriendChatActivity activity) {
        activity.requestRecordPermission();
    }

    public static Context getGroupLaunchContext(FriendChatActivity activity) {
        return activity.mContext;
    }

    public static boolean isReceiveAnimating(FriendChatActivity activity) {
        return activity.receiveAnimating;
    }

    public static void accessShowLocation(FriendChatActivity activity) {
        activity.showLocation();
    }

    public static Context getCurrentContext(FriendChatActivity activity) {
        return activity.mContext;
    }

    public static boolean isLocationRequested(FriendChatActivity activity) {
        return activity.locationRequested;
    }

    public static void accessOpenGallery(FriendChatActivity activity) {
        activity.openGallery();
    }

    public static Context getViewContext(FriendChatActivity activity) {
        return activity.mContext;
    }

    public static boolean isFriendToBlack(FriendChatActivity activity) {
        return activity.friendToBlack;
    }

    public static Object[] accessSendMessage(FriendChatActivity activity, String text, Payload.EvdenexMsg.PayloadType payloadType,
            IMessage.MessageType messageType, boolean flag) {
        return activity.sendMessage(text, payloadType, messageType, flag);
    }

    public static Context getDisplayContext(FriendChatActivity activity) {
        return activity.mContext;
    }

    public static boolean isLoadingHistory(FriendChatActivity activity) {
        return activity.loadingHistory;
    }

    public static void accessSendTextMessage(FriendChatActivity activity, String text) {
        activity.sendTextMessage(text);
    }

    public static Context getPageContext(FriendChatActivity activity) {
        return activity.mContext;
    }

    private void stopVoicePlayback() {
        VoiceMessagePlayer player = voicePlayer;
        // Does nothing unless a player exists and is playing. playingVoiceMessage must be non-null
        // then, because its type decides the flag passed with the cleared id.
        if (player != null && player.isPlaying()) {
            voicePlayer.stop();
            // An empty id marks that no voice message is playing.
            msgAdapter.setCurPlayVoiceMsgId("");
            ViewHolderController.getInstance().notifyAnimStop();
            ViewHolderController.getInstance()
                    .setLastMsgId("", playingVoiceMessage.getType() == IMessage.MessageType.SEND_VOICE.ordinal());
        }
    }

    public static boolean hasNoMoreHistory(FriendChatActivity activity) {
        return activity.noMoreHistory;
    }

    public static void accessRefreshOnUiThread(FriendChatActivity activity, boolean flag) {
        activity.refreshOnUiThread(flag);
    }

    public static Context getChatContext(FriendChatActivity activity) {
        return activity.mContext;
    }

    /**
     * The friend id travels as a long extra under "KEY_USER_FRIEND_KEY". An Activity caller needs
     * no task flag.
     */
    public static void startFromActivity(Activity activity, long friendId) {
        Intent intent = new Intent(activity, FriendChatActivity.class);
        intent.putExtra("KEY_USER_FRIEND_KEY", friendId);
        activity.startActivity(intent);
    }

    public static boolean isBlackToFriend(FriendChatActivity activity) {
        return activity.blackToFriend;
    }

    public static void accessUpdateMessageStatus(FriendChatActivity activity, String text, int first, int second) {
        activity.updateMessageStatus(text, first, second);
    }

    public static Context getSessionContext(FriendChatActivity activity) {
        return activity.mContext;
    }

    public static void launchChat(Context context, long friendId) {
        Intent intent = new Intent(context, FriendChatActivity.class);
        intent.putExtra("KEY_USER_FRIEND_KEY", friendId);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so the
        // flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static int getVibrateCount(FriendChatActivity activity) {
        return activity.vibrateCount;
    }

    public static void accessShowOnewayAlert(FriendChatActivity activity) {
        activity.showOnewayAlert();
    }

    public static Context getHolderContext(FriendChatActivity activity) {
        return activity.mContext;
    }

    /**
     * Carries the previous chat target's type (1 friend, 2 group, as message 333 handles them) and
     * its id alongside the friend id.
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
}
