/*
 * Runs the group chat screen. It loads a group's history from the local database into a paged
 * message list and keeps group details, member counts and online status in step with the server.
 * It sends text, media, location, sign-in and forwarded messages: each is saved to the database
 * and shown first, then a background sender splits it into packets for the bound network service.
 * Incoming traffic arrives as local broadcasts, which GroupEventReceiver turns into list updates.
 * On bind and resume the screen tells the network service which chat is in front and where
 * push-to-talk replies go, and it releases that on pause and destroy. Voice playback, proximity
 * sensing, audio focus and the volume popup share the player and sensor fields, and anonymous
 * groups add an audit mode for selecting, showing or shielding messages.
 */
package com.solrerel.voice.module.speaker.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Size;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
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

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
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
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.AtTextBean;
import com.solrerel.voice.entity.Device;
import com.solrerel.voice.entity.GroupBean;
import com.solrerel.voice.entity.GroupEvent;
import com.solrerel.voice.entity.GroupMemberBean;
import com.solrerel.voice.entity.GroupMemberOnlineStatus;
import com.solrerel.voice.entity.HypertextLink;
import com.solrerel.voice.entity.MessageBean;
import com.solrerel.voice.entity.EvdenexMsgBean;
import com.solrerel.voice.entity.RecentChatBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.entity.UserGroupBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.account.management.AccountManagementActivity;
import com.solrerel.voice.module.speaker.friend.FriendChatSetActivity;
import com.solrerel.voice.module.speaker.friend.FriendInfoActivity;
import com.solrerel.voice.module.speaker.group.GroupInfoActivity;
import com.solrerel.voice.module.speaker.group.JoinGroupAuditActivity;
import com.solrerel.voice.module.speaker.main.CaptureActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.network.EvdenexNetLink;
import com.solrerel.voice.network.Payload.EvdenexMsg;
import com.solrerel.voice.popwin.ListBottomPushMenu;
import com.solrerel.voice.service.BluetoothService;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.util.AppUtils;
import com.solrerel.voice.util.MessageUtils;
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
import net.evdenex.imui.chatinput.emoji.widget.EmoticonsEditText;
import net.evdenex.imui.chatinput.listener.OnMenuClickListener;
import net.evdenex.imui.chatinput.listener.OnMoreClickListener;
import net.evdenex.imui.chatinput.listener.RecordVoiceListener;
import net.evdenex.imui.msglist.commons.ImageLoader;
import net.evdenex.imui.msglist.commons.models.IMessage;
import net.evdenex.imui.msglist.messages.MsgListAdapter;
import net.evdenex.imui.msglist.messages.ViewHolderController;

import unnamed.AppExecutors;
import unnamed.AudioFocusUtil;
import unnamed.BitmapTarget;
import com.google.protobuf.ByteString;
import unnamed.ByteUtils;
import unnamed.ByteXorCipher;
import unnamed.MessagePopupMenu;
import unnamed.DensityUtil;
import unnamed.DeviceHelper;
import com.solrerel.voice.util.DeviceUtil;
import unnamed.EditMediaInterceptFactory;
import unnamed.GroupApi;
import unnamed.IconResolver;
import unnamed.ImageEngineFactory;
import unnamed.GlideImageLoader;
import unnamed.JsonMap;
import unnamed.JsonUtil;
import unnamed.JsonUtil;
import unnamed.Logger3;
import unnamed.MediaPreview;
import unnamed.MediaItem;
import unnamed.MediaProcessor;
import unnamed.MessageDao;
import unnamed.NetApiClient;
import unnamed.NetworkUtil;
import unnamed.ProximityScreenHelper;
import unnamed.ResultException;
import unnamed.ScreenUtil;
import unnamed.PictureUiStyleFactory;
import unnamed.SessionIdGenerator;
import com.bumptech.glide.request.transition.Transition;
import unnamed.TimeUtils;
import unnamed.ToastUtil;
import unnamed.VoiceMessagePlayer;
import unnamed.VoicePlayerManager;

/**
 * The activity is also the chat view's own touch listener, so every press in the chat area runs
 * onTouch before the view handles it.
 */
@SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
public class GroupChatActivity extends BaseSwipeBackActivity implements View.OnTouchListener {
    public static final String TAG = "GroupChatActivity";
    public ChatView chatView;
    public MsgListAdapter<MessageBean> msgAdapter;
    public InputMethodManager inputMethodManager;
    public Window window;
    // Added once in init and removed in onDestroy; the null check in init keeps onNewIntent from
    // stacking a second listener on the same list.
    public UnreadScrollListener scrollListener;
    public AccountBean account;
    public GroupBean group;
    // The current user's membership row for this group. loadLocalData and loadGroupInfo put an
    // empty bean in place when none exists, so role, state and tip reads after they finish don't
    // meet null.
    public UserGroupBean userGroup;
    // Unread voice plus leave-message count taken at load. showUnreadTip, goToUnread and the
    // scroll listener compare it with list positions, and each resets it to 0 once the unread rows
    // have been reached.
    public int unreadCount;
    public Timer timer;
    public TimerTask timerTask;
    // Last RecyclerView scroll state reported by UnreadScrollListener; a finished image load only
    // scrolls to the newest row when this is SCROLL_STATE_IDLE.
    public int scrollState;
    // 返回到对话来源
    public long prevTargetType;
    // Paired with prevTargetType, whose values select the screen to return to: 1 a friend chat, 2
    // a group, -1 when the intent gave none. A value of -2 also stops syncOfflineMessages.
    // setRecordingFlag(true) overwrites both with this group.
    public long prevId;
    // Non-null only while the proximity listener is registered; startProximitySensor treats a
    // non-null manager as already registered and stopProximitySensor sets it back to null.
    public SensorManager sensorManager;
    // Online and member counts make up the title as name(online/members); each source of counts
    // refreshes the title after writing them.
    public int onlineCount;
    public int memberCount;
    // Created anew by each showVolumePopup call; incoming messages dismiss it through
    // dismissVolumePopup.
    public PopupWindow volumePopup;
    // Switch inside the volume popup. It is checked when the group's message-tip state is anything
    // other than 1, and its listener turns each change into a server update.
    public SwitchCompat autoPlaySwitch;
    public DBManager dbManager;
    // Moves only after a successful send, so a request that failed to go out can be retried at
    // once.
    public long lastSyncTime; // 上次同步时间，防止频繁同步
    public long userId;
    // The voice last passed to playVoice; player callbacks use its type when resetting the playing
    // row and to find the next unheard voice.
    public MessageBean currentVoiceMessage;
    public long groupId;
    // Last touch point in screen pixels. dispatchTouchEvent lifts Y by 80, and onMessageLongClick
    // replaces both with the pressed row's top centre before placing its popup.
    public int touchX;
    public int touchY;
    // Session id of the message picked for forwarding. forwardMessage looks it up once per target,
    // and the forward result handler sets it to an empty string after a non-empty selection.
    public String pendingSessionId;
    // True when the membership state is 1. Non-members still get their own messages saved and
    // shown, but with status SEND_FAILED, and the senders here never start a network send for
    // them.
    public boolean joined;
    private boolean serviceBound;
    // True when the member's user state is 1; together with group state 1 it decides whether the
    // input bar takes clicks.
    public boolean forbidSpeaking;
    public boolean anonymous;
    // Set when the group is anonymous with message audit and the user's role is not 1.
    public boolean hiddenFlag;
    // One-shot flag set when an image preview opens, so the next onResume skips the server reload
    // of group info and the list rebuild; loadGroupInfo clears it on that call.
    public boolean skipNetRefresh;
    // A new player is created for each voice; stopVoicePlayback, playVoice and the sensor listener
    // reach the current one through this field.
    public VoiceMessagePlayer voicePlayer;
    // Bound service instance; null until onServiceConnected runs and again after
    // onServiceDisconnected.
    public NetWorkerService netWorker;
    public GroupEventReceiver eventReceiver;
    // True from a voice_start broadcast until updateIncomingMessage handles the matching received
    // voice; the delayed placeholder row is only added while it is still true.
    public boolean receivingVoice;
    // Rows added to the list since the last database page was read, plus any extra rows the first
    // page took beyond 20. loadMoreHistory passes it as the page offset, and the scroll listener
    // adds it to unreadCount when deciding to hide the unread tip.
    public int offsetCount = 0;
    // init binds only when netWorker is null and sets serviceBound, which onDestroy checks and
    // clears so the connection is unbound once.
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only the service's local binder exposes the service object.
            if (service instanceof NetWorkerService.LocalBinder) {
                netWorker = ((NetWorkerService.LocalBinder) service).getService();
            }
            // With a BLE device connected and phone intercom off, the record button is driven by
            // the device. The mic icon goes back to its idle image unless the reply target already
            // points at this group, with the id in slot 0 and type 2 in slot 1.
            if (netWorker.isBleConnected() && !netWorker.isUsePhoneIntercom) {
                chatView.getChatInputView().setBleDeviceRecordVoice(true);
                if (netWorker.replyIntercomUser[1] != 2L || netWorker.replyIntercomUser[0] != groupId) {
                    chatView.getChatInputView().setRecordButtonImageResource(R.drawable.aurora_recordvoice_record_mic_nor);
                }
            }
            // The first onResume runs before binding completes and skips its sync because
            // netWorker is still null, so the offline request is made here once the service is
            // available.
            syncOfflineMessages();

            // Marks this group as the chat in front and makes it the push-to-talk reply target:
            // slot 0 holds the id and slot 1 the target type, 2 for a group. onPause and onResume
            // later switch the in-front state off and on.
            netWorker.isNotInChatView = false;
            netWorker.inChatViewUid = groupId;
            netWorker.replyIntercomUser[0] = groupId;
            netWorker.replyIntercomUser[1] = 2L;
            // The service keeps one listener; this replaces whatever another chat screen set, and
            // onDestroy clears it only when no chat screen remains open.
            netWorker.setOnReceivedListener(new NetWorkerService.onReceivedListener() {
                @Override
                public void onReceived(byte[] data) {
                }

                @Override
                public void onConnected() {

                }

                @Override
                public void onBleDeviceRecordVoice(boolean enabled) {
                    // Turning device recording on is ignored while phone intercom is in use;
                    // turning it off is always passed through.
                    if (enabled && netWorker.isUsePhoneIntercom) {
                        return;
                    }
                    if (enabled) {
                        // A device recording counts as activity here: any scheduled switch-back is
                        // cancelled and this group becomes the return target. This runs on the
                        // calling thread before the UI work is posted.
                        setRecordingFlag(true);
                    }
                    runOnUiThread(() -> {
                        chatView.getChatInputView().setBleDeviceRecordVoice(enabled);
                        // Any voice this screen is playing stops when the device record state
                        // changes, and the mic icon is reset unless replies point at this group.
                        stopVoicePlayback();
                        if (netWorker.replyIntercomUser[1] != 2L ||
                                netWorker.replyIntercomUser[0] != groupId) {
                            chatView.getChatInputView().setRecordButtonImageResource(R.drawable.aurora_recordvoice_record_mic_nor);
                        }
                    });
                }

                @Override
                public void onDisconnect() {

                }

                @Override
                public void onChangeAutoPlayState() {
                    // The service reports a change of auto-play state. The screen mirrors it as
                    // tip state 1, the volume-on icon and an unchecked switch, which fits the rule
                    // that the switch is checked when tip state is not 1.
                    runOnUiThread(() -> {
                        chatView.getNavView().getRightIcon2().setImageResource(R.drawable.ic_volume_on);
                        if (userGroup != null) {
                            userGroup.setMsgTipState(1);
                        }
                        if (autoPlaySwitch != null) {
                            autoPlaySwitch.setChecked(false);
                        }
                    });
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so later calls see the service as gone; onResume and pull-to-refresh skip
            // the offline sync while it is null.
            netWorker = null;
        }
    };
    public long lastMessageTime = 0L;
    // Main-thread handler: message 333 switches back to the previous conversation and 101 scrolls
    // to the bottom. setRecordingFlag removes a pending 333, so activity in this chat cancels the
    // switch.
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            int what = msg.what;
            if (what == 333) {
                // 切回上一个会话
                MediaPlayer tipPlayer = MediaPlayer.create(context, R.raw.switch_user_tip);
                // The tip player releases itself when done, so no field has to keep or free it.
                tipPlayer.setOnCompletionListener(MediaPlayer::release);
                tipPlayer.start();
                // The shortcut key is the target type and id joined by a comma, e.g. "1,42" for
                // friend 42; the slot found for it is passed to sendShowInfoCommand2Ble.
                int slot = AppPrefs.getCurrentShortcutPrefs().findShortcutSlot(prevTargetType + "," + prevId);
                NetWorkerService.getInstance().sendShowInfoCommand2Ble(0, slot, 0);
                Logger3.log("prevId >> " + prevId);
                // Only types 1 and 2 reopen a chat; -1 or any other type plays the tip and updates
                // the device without navigating.
                if (prevTargetType == 1L) {
                    FriendChatActivity.launch(context, prevId);
                } else if (prevTargetType == 2L) {
                    launchFromContext(context, prevId);
                }
            } else if (what == 101) {
                scrollToBottom();
            }
        }
    };
    // 多媒体Item
    public final ArrayList mediaSessionIds = new ArrayList<>();
    // Parallel to mediaSessionIds: index i of each list refers to the same message, so a tapped
    // image is found with mediaSessionIds.indexOf and the preview opens mediaItems at that index.
    // History loads insert at the front and new sends or arrivals append, which keeps both lists
    // oldest first.
    public final ArrayList mediaItems = new ArrayList<>();
    // True while the proximity sensor last read 0; playVoice then starts on the earpiece even in
    // speaker mode.
    public boolean nearSensor = false;
    // Registered only during voice playback by startProximitySensor; it moves audio between
    // speaker and earpiece and turns the screen off and on.
    public final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            boolean speakerMode = AppPrefs.getCurrentUserPrefs().getBooleanOr("keySpeakerMode", true);
            // A reading of exactly 0 counts as near; every other value counts as far.
            if (event.values[0] == 0.0) {
                // 贴近手机
                nearSensor = true;
                // Routing only changes in speaker mode; in earpiece mode the audio already plays
                // on the handset and only the screen is turned off.
                if (speakerMode) {
                    AudioFocusUtil.setSpeakerOn(context, false);
                    if (voicePlayer != null) {
                        voicePlayer.setSpeakerOn(false);
                    }
                }
                ProximityScreenHelper.screenOff(context);
            } else {
                // 远离手机
                if (!nearSensor) {
                    // A far reading without an earlier near one changes nothing, so the first
                    // event after registering leaves routing and screen as they are.
                    return;
                }
                nearSensor = false;
                if (speakerMode) {
                    AudioFocusUtil.setSpeakerOn(context, true);
                    if (voicePlayer != null) {
                        voicePlayer.setSpeakerOn(true);
                    }
                }
                ProximityScreenHelper.screenOn(context);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };
    // 1-based page number for getMessagePage; buildHistoryMessages resets it to 1 and leaves 2
    // behind, and loadMoreHistory advances it by one per load.
    public int pageIndex = 1;
    // Rows for the next read. It is raised for a single first read (unread count plus 10, the
    // current list size, or list size plus changed ids), and buildHistoryMessages puts it back to
    // 20.
    public int pageSize = 20;

    // Starts the screen for a group from an activity; the id travels as KEY_GROUP_ID_DATA, and
    // init closes the screen when it is not positive.
    public static void launch(Activity activity, long groupId) {
        Intent intent = new Intent(activity, GroupChatActivity.class);
        intent.putExtra("KEY_GROUP_ID_DATA", groupId);
        activity.startActivity(intent);
    }

    // Same as launch for any context; a non-activity context needs FLAG_ACTIVITY_NEW_TASK, without
    // which startActivity throws.
    public static void launchFromContext(Context context, long groupId) {
        Intent intent = new Intent(context, GroupChatActivity.class);
        intent.putExtra("KEY_GROUP_ID_DATA", groupId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // Also passes the conversation to return to, which init reads into prevTargetType and prevId
    // for the 333 handler message.
    public static void launchWithPrevious(Context context, long groupId, long prevTargetType, long prevId) {
        Intent intent = new Intent(context, GroupChatActivity.class);
        intent.putExtra("KEY_GROUP_ID_DATA", groupId);
        intent.putExtra("KEY_PREV_TARGET_TYPE_KEY", prevTargetType);
        intent.putExtra("KEY_PREV_ID_KEY", prevId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The status bar is styled before super.onCreate and the layout are set.
        AppUtils.setStatusBar(this, null, 0, 404, false, true, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat);
        setupBackPressCallback();
        // Friend chat screens, their settings and account management are closed, so this group
        // chat is the only chat screen left open.
        EvdenexIMApp.getInstance().finishActivitiesOfClass(FriendChatSetActivity.class);
        EvdenexIMApp.getInstance().finishActivitiesOfClass(FriendChatActivity.class);
        EvdenexIMApp.getInstance().finishActivitiesOfClass(AccountManagementActivity.class);
        // The database manager must exist before init, since loadLocalData and the history builder
        // read through it.
        dbManager = new DBManager(context);
        init();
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
        // Push-to-talk replies go back to the service default unless a friend chat is still open
        // and holds them.
        if (netWorker != null) {
            if (EvdenexIMApp.getInstance().findActivity(FriendChatActivity.class) == null) {
                netWorker.replyIntercomUser[0] = netWorker.defaultIntercomUser[0];
                netWorker.replyIntercomUser[1] = netWorker.defaultIntercomUser[1];
            }
            // A chat screen opened meanwhile has put its own listener in place, which stays.
            if (EvdenexIMApp.getInstance().findActivity(FriendChatActivity.class) == null
                    && EvdenexIMApp.getInstance().findActivity(GroupChatActivity.class) == null) {
                netWorker.setOnReceivedListener(null);
            }
        }
        // serviceBound is cleared before unbinding so a repeated call can't unbind twice.
        if (serviceConnection != null && serviceBound) {
            serviceBound = false;
            unbindService(serviceConnection);
        }
        // The receiver field is left set after unregistering.
        unregisterMsgReceiver();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware push-to-talk: on devices with a PTT key, key code 137 becomes a synthetic press
        // at (10, 10) on the record button and is consumed, so the button runs its normal record
        // flow; onKeyUp sends the matching release.
        if (AppUtils.hasPttKey()) {
            if (keyCode == 137) {// Voice Record
                this.chatView.getChatInputView().getRecordVoiceButton().onTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 10.0F, 10.0F, 0));
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (AppUtils.hasPttKey()) {
            if (keyCode == 137) {// Voice Record
                // The matching release ends the recording the key-down started.
                this.chatView.getChatInputView().getRecordVoiceButton().onTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_UP, 10.0F, 10.0F, 0));
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes init read the new group id and return target; without it getIntent would
        // keep returning the first intent.
        setIntent(intent);
        // Cancels a scheduled switch-back without making any group the return target.
        setRecordingFlag(false);
        // Rows counted for the old group's list no longer apply once init rebuilds it.
        offsetCount = 0;
        init();
        // Drops text typed for the previous group and hides the keyboard.
        clearInputField();
    }

    @Override
    public void onPause() {
        setRecordingFlag(false);
        super.onPause();
        if (netWorker != null) {
            // 蓝牙小机处于发送语音过程中切换群，取消发送
            if (netWorker.isSendingVoice) {
                this.chatView.getChatInputView().cancelVoiceRecord();
            }
            // The service stops treating this group as the chat in front; an in-chat id of 0 means
            // none.
            netWorker.isNotInChatView = true;
            netWorker.inChatViewUid = 0L;
        }
        stopVoicePlayback();
        // Audio focus stays held while the shared player is still playing.
        if (!VoicePlayerManager.getInstance().isPlaying()) {
            AudioFocusUtil.abandonAudioFocus(this);
        }
        // Chat id -1 tells the shared player no chat is in front; onResume sets it back to
        // groupId.
        VoicePlayerManager.getInstance().setCurrentChatId(-1L);
        VoicePlayerManager.getInstance().onChatPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 200) {// permission for record
            // An empty result, which the platform returns when the request is interrupted, is
            // treated like a denial.
            if (grantResults.length > 0) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showMicrophoneDialog();
                }
            } else {
                showMicrophoneDialog();
            }
        } else if (requestCode == 201) {// permission for location
            // Every requested location permission must be granted; the first denial shows the
            // rationale and stops, otherwise the picker opens with request code 101, handled in
            // onActivityResultCompat.
            if (grantResults.length > 0) {
                for (int grant : grantResults) {
                    if (grant != PackageManager.PERMISSION_GRANTED) {
                        showPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
                        return;
                    }
                }
                SelectLocationActivity.launch(this, 101);
            } else {
                showPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only when the service is already bound; on the first resume onServiceConnected does the
        // same work once binding finishes.
        if (netWorker != null) {
            netWorker.isNotInChatView = false;
            netWorker.inChatViewUid = groupId;
            netWorker.replyIntercomUser[0] = groupId;
            netWorker.replyIntercomUser[1] = 2L;
            syncOfflineMessages();
        }
        VoicePlayerManager.getInstance().setCurrentChatId(groupId);
        VoicePlayerManager.getInstance().onChatResume();
        // Marking messages read is a database write, so it runs on a background thread.
        AppExecutors.getInstance().background().execute(this::markGroupRead);
        // The notification id is the group id cast to int, which keeps only its low 32 bits.
        NotificationUtils.cancelNotify(this, (int) groupId);
        // Sends the recent-chat and unread-count refresh actions after the read marking was
        // queued.
        sendBroadcast(new Intent("net.evdenex.im.msgservice.uprecent"));
        sendBroadcast(new Intent("net.evdenex.im.msgservice.unreadcount"));
        // Online status is refreshed on every resume; the server reload of group details is
        // skipped once after an image preview.
        loadGroupInfo();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Always returns false, so the chat view still receives each event after this listener.
        int act = event.getAction();
        switch (act) {
            case MotionEvent.ACTION_DOWN:
                // A press in the chat area counts as activity: any pending switch-back is
                // cancelled and this group becomes the return target.
                setRecordingFlag(true);
                try {
                    View focusedView = getCurrentFocus();
                    if (inputMethodManager != null && focusedView != null) {
                        inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                        v.clearFocus();
                    }
                } catch (Exception e) {
                    Logger3.log(e.toString());
                }
                // The menu panel is only collapsed while the input bar is active; refreshGroupUi
                // has already dismissed it otherwise.
                if (!forbidSpeaking && group.getState() == 1) {
                    this.chatView.getChatInputView().dismissMenuLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
                v.performClick();
                break;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch is recorded in raw screen pixels before normal dispatch, with Y lifted by
        // 80.
        touchX = (int) event.getRawX();
        touchY = (int) event.getRawY() - 80;
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onActivityResultCompat(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 5) {// 转发
            // The result maps target id to target type (1 user, 2 group); entries with no type are
            // skipped, and each other entry gets its own forwarded copy.
            Map resultData = (Map) data.getSerializableExtra("KEY_RESULT_DATA");
            for (Long targetId : (Set<Long>) resultData.keySet()) {
                Integer targetType = (Integer) resultData.get(targetId);
                if (targetType == null) {
                    continue;
                }
                forwardMessage(targetId, targetType);
            }
            // The success toast shows whenever the map had entries, including ones skipped for a
            // missing type.
            if (!resultData.entrySet().isEmpty()) {
                pendingSessionId = "";
                ToastUtil.show(context, R.string.str_forward_success_txt);
            }
        } else if (requestCode == 21) {// @成员
            // Inserts an @ span for the chosen member; sendMessage later collects the ids of these
            // spans from the input view.
            long memberId = data.getLongExtra("groupMemberId", 0L);
            String nickname = data.getStringExtra("groupMemberNickname");
            ((EmoticonsEditText) chatView.getChatInputView().getInputView()).addAtSpan(nickname, memberId);
        } else {
            switch (requestCode) {
                case 101:
                    sendLocationMessage(data.getStringExtra("location"));
                    break;
                case 102:
                    sendSignInMessage();
                    break;
                case 103: {
                    // All three capture extras must be present; a missing mime type or path drops
                    // the capture without creating a message.
                    int mimeType = data.getIntExtra("mimeType", -1);
                    String originalOutput = data.getStringExtra("originalOutput");
                    String compressOutput = data.getStringExtra("compressOutput");
                    if (mimeType != -1 && originalOutput != null && compressOutput != null) {
                        sendMedia(originalOutput, compressOutput, mimeType);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    private void init() {
        // The account is read first because sends and history attribution compare against userId.
        // When the intent has no group id, the previous groupId stays, so an onNewIntent without
        // one keeps the same group.
        userId = (account = EvdenexIMApp.getInstance().getAccount()).getUidLong();
        if (getIntent().hasExtra("KEY_GROUP_ID_DATA")) {
            groupId = getIntent().getLongExtra("KEY_GROUP_ID_DATA", -1L);
        }
        // A missing or non-positive id closes the screen before any view or service setup.
        if (groupId <= 0L) {
            finish();
            return;
        }
        // -1 marks that the intent gave no return target.
        prevTargetType = getIntent().getLongExtra("KEY_PREV_TARGET_TYPE_KEY", -1L);
        prevId = getIntent().getLongExtra("KEY_PREV_ID_KEY", -1L);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        window = getWindow();
        chatView = findViewById(R.id.chat_view);
        // Views are bound before the adapter, receiver and listeners are attached.
        chatView.bindViews();
        // Own messages show no name; other senders show their display name.
        chatView.getMessageListView().setShowSenderDisplayName(false);
        chatView.getMessageListView().setShowReceiverDisplayName(true);
        if (scrollListener == null) {
            scrollListener = new UnreadScrollListener();
            chatView.getMessageListView().addOnScrollListener(scrollListener);
        }
        // initMessageList creates msgAdapter, which loadLocalData clears and fills below, so this
        // order must hold.
        initMessageList();
        registerMsgReceiver();
        // Binds only once. When onNewIntent finds the service already bound, the BLE record state
        // is applied here instead of in onServiceConnected.
        if (netWorker == null) {
            bindService(new Intent(this, NetWorkerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
            serviceBound = true;
        } else if (netWorker.isBleConnected() && !netWorker.isUsePhoneIntercom) {
            chatView.getChatInputView().setBleDeviceRecordVoice(true);
            if (netWorker.replyIntercomUser[1] != 2L || netWorker.replyIntercomUser[0] != groupId) {
                chatView.getChatInputView().setRecordButtonImageResource(R.drawable.aurora_recordvoice_record_mic_nor);
            }
        }
        loadLocalData();
        initListeners();
        refreshGroupUi();
        // The device is told the slot of this group's shortcut, keyed "2,<groupId>"; if the
        // service isn't running yet nothing is sent.
        int slot = AppPrefs.getCurrentShortcutPrefs().findShortcutSlot("2," + groupId);
        if (NetWorkerService.getInstance() != null) {
            NetWorkerService.getInstance().sendShowInfoCommand2Ble(0, slot, 0);
        }
    }

    public void loadLocalData() {
        // Received messages in this group are marked read in the message table before the first
        // page is read.
        dbManager.getChatDao().updateReceivedMessagesRead(groupId, 2);
        GroupBean bean = dbManager.getMessageDao().getGroupById(groupId);
        group = bean;
        // A group missing from the database gets empty beans, so the flags below read default
        // values instead of failing on null.
        if (bean != null) {
            if ((userGroup = bean.getUserGroup()) == null) {
                userGroup = new UserGroupBean();
                group.setUserGroup(userGroup);
            }
        } else {
            group = new GroupBean();
            userGroup = new UserGroupBean();
            group.setUserGroup(userGroup);
        }
        memberCount = dbManager.getGroupMemberDao().getGroupMemberSize(groupId);
        // Membership state 1 means joined; user state 1 means muted.
        joined = userGroup.getState() == 1;
        forbidSpeaking = userGroup.getUserState() == 1;
        // The assignment inside the condition sets anonymous for every group; hiddenFlag also
        // needs message audit and a role other than 1 from the device table.
        hiddenFlag = (anonymous = group.isAnonymous()) && group.isAuditMessage()
                && dbManager.getDeviceDao().getMemberRole(groupId, userId) != 1;
        int count = dbManager.getRecentChatDao().getSessionUnreadVoiceCount(groupId, 2)
                + dbManager.getRecentChatDao().getSessionUnreadLeaveCount(groupId, 2);
        unreadCount = count;
        // With many unread messages the first page grows to cover them: 25 unread loads 35 rows
        // instead of 20. buildHistoryMessages then records the 15 extra rows in offsetCount and
        // resets the size to 20.
        if (count > 20) {
            // 未读较多时首次多加载一些
            count += 10;
            pageSize = count;
        }
        // The preview lists are rebuilt with the message list, so they are emptied first to avoid
        // duplicate entries.
        mediaSessionIds.clear();
        mediaItems.clear();
        List list = buildHistoryMessages();
        msgAdapter.clear();
        msgAdapter.addToEndChronologically(list);
        scrollToBottom();
    }

    public final void loadGroupInfo() {
        // Online status is requested every time, even when the server reload below is skipped.
        EvdenexNetLink.getInstance().getOnlineStatus(2, groupId,
                (EvdenexNetLink.GroupOnlineStatusCallback) status -> onOnlineStatus(status));
        // Returning from an image preview skips exactly one reload.
        if (skipNetRefresh) {
            skipNetRefresh = false;
            return;
        }
        try {
            GroupApi.getInstance().getGroupInfo(context, TAG, String.valueOf(groupId), new DefaultNetCallback(context) {
                @Override
                public void onBusinessResult(int returnCode, String msg, String data, long other, String returnExtras) {
                    super.onBusinessResult(returnCode, msg, data, other, returnExtras);
                    // Return code 100 is success; any other code shows the server message and
                    // closes the screen.
                    if (returnCode == 100) {
                        GroupBean newData = (GroupBean) JsonUtil.fromJson(returnExtras, GroupBean.class);
                        // A reply for another group, such as one that arrives after onNewIntent
                        // switched groups, is ignored.
                        if (newData == null || newData.getgId() != groupId) {
                            return;
                        }
                        group = newData;
                        userGroup = group.getUserGroup();
                        List groupMembers = group.getGroupMembers();
                        // memberCount now comes from the server's member list rather than the
                        // local table.
                        memberCount = groupMembers.size();
                        onlineCount = group.getOnlineNum();
                        // Database writes run off the UI thread. cleanGroupMembers gets the fresh
                        // list first, then each member is saved with the group id and an admin
                        // flag taken from the group's admin user id.
                        AppExecutors.getInstance().background().execute(() -> {
                            dbManager.getMessageDao().save(group);
                            if (userGroup != null) {
                                dbManager.getUserGroupDao().saveUserGroupBean(userGroup);
                            }
                            // An empty member list leaves local members and the shown list
                            // untouched.
                            if (groupMembers.isEmpty()) {
                                return;
                            }
                            dbManager.getGroupMemberDao().cleanGroupMembers(groupId, groupMembers);
                            for (GroupMemberBean member : (List<GroupMemberBean>) groupMembers) {
                                member.setGroupId(group.getgId());
                                member.setAdmin(group.getAdminUserId() == member.getUserId());
                                dbManager.getGroupMemberDao().saveGroupMemberBean(member);
                            }
                            GroupChatActivity.this.runOnUiThread(() -> {
                                // pageSize is set to the current row count so the rebuild reloads
                                // the same span of history with fresh names and icons;
                                // buildHistoryMessages puts it back to 20.
                                pageSize = msgAdapter.getItemCount();
                                mediaSessionIds.clear();
                                mediaItems.clear();
                                List messages = buildHistoryMessages();
                                msgAdapter.clear();
                                msgAdapter.addToEndChronologically(messages);
                            });
                        });
                        // A reply without a membership row gets an empty one, so the flags read as
                        // not joined and not muted.
                        if (userGroup == null) {
                            userGroup = new UserGroupBean();
                        }
                        joined = userGroup.getState() == 1;
                        forbidSpeaking = userGroup.getUserState() == 1;
                        anonymous = group.isAnonymous();
                        // Here the role comes from the server membership row, where loadLocalData
                        // asked the device table.
                        hiddenFlag = anonymous && group.isAuditMessage() && userGroup.getRole() != 1;
                        refreshGroupUi();
                    } else {
                        ToastUtil.showText(GroupChatActivity.this.context, msg);
                        GroupChatActivity.this.finish();
                    }
                }
            });
        } catch (ResultException e) {
            ToastUtil.showText(context, e.getMsg());
        }
    }

    public final void onOnlineStatus(GroupMemberOnlineStatus status) {
        // The title takes the form name(online/members), e.g. "Hikers(3/12)"; an empty name falls
        // back to the generic group label.
        onlineCount = status.getOnlineCount();
        String name = group.getName();
        String title = (TextUtils.isEmpty(name) ? getString(R.string.str_group) : name) + "(" + onlineCount + "/"
                + memberCount + ")";
        chatView.setNavTitle(title);
    }

    public void syncOfflineMessages() {
        // A prevTargetType of -2 turns offline syncing off for this screen.
        if (prevTargetType != -2L) {
            // Requests within 5000 ms of the last successful one are dropped.
            if (System.currentTimeMillis() - lastSyncTime < 5000) return;
            // 请求离线消息
            EvdenexMsg.Builder messageBuilder = EvdenexMsg.newBuilder();
            messageBuilder.setSourceGroupId(groupId);
            messageBuilder.setSourceId(userId);
            // An empty request to the server of payload type RequestHistory. The part number
            // 0xf0000001 is part 1 with the 0xf0000000 last-part bits set, the same form
            // MessageSender gives a final part.
            messageBuilder.setTargetType(EvdenexMsg.TargetType.ToServer);
            messageBuilder.setTimeStamp(System.currentTimeMillis());
            messageBuilder.setPayloadLen(0);
            messageBuilder.setPayloadType(EvdenexMsg.PayloadType.RequestHistory);
            messageBuilder.setPartNumber(0xf0000001);
            messageBuilder.setIsNRT(true);
            // The send result only decides whether lastSyncTime moves forward.
            boolean r = netWorker.nativeSendData(messageBuilder.build().toByteArray());
            new StringBuilder().append("读取离线消息: ").append(r);
            if (r) {
                lastSyncTime = System.currentTimeMillis();
            }
        }
    }

    public void initListeners() {
        // The activity's onTouch runs for every press in the chat view.
        chatView.setOnTouchListener(this);
        // Without microphone permission the menu panel starts closed.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            chatView.getChatInputView().dismissMenuLayout();
        }
        chatView.getNavView().setOnNavListener(new NavView.NavListener() {
            // Label of the right text button in audit mode; comparing it with the localized
            // select-all string flips between select all and unselect all on each tap.
            public String rightText = GroupChatActivity.this.getString(R.string.select_all);

            @Override
            public void onNavButtonClick(NavView.NavButton button) {
                switch (button) {
                    case LeftBtnIcon:
                    case LeftTxtBtn:
                        // Goes through the back dispatcher so audit mode is left before the screen
                        // closes.
                        GroupChatActivity.this.getOnBackPressedDispatcher().onBackPressed();
                        break;
                    case RightBtnIcon:
                        // Opens group info for the id held in the loaded group bean.
                        GroupInfoActivity.startGroupInfo((Activity) context, group.getgId());
                        break;
                    case RightBtnTxt:
                        if (Objects.equals(rightText, GroupChatActivity.this.getString(R.string.select_all))) {
                            rightText = GroupChatActivity.this.getString(R.string.unselect_all);
                            chatView.getNavView().setRightTxt(rightText);
                            msgAdapter.selectAllAudit(true);
                            break;
                        }
                        rightText = GroupChatActivity.this.getString(R.string.select_all);
                        chatView.getNavView().setRightTxt(rightText);
                        msgAdapter.selectAllAudit(false);
                        break;
                    default:
                        break;
                }
            }
        });
        // The small left nav icon is hidden in speaker mode and shown in earpiece mode.
        boolean speakerMode = AppPrefs.getCurrentUserPrefs().getBooleanOr("keySpeakerMode", true);
        chatView.getNavView().setLeftSmallIconGone(speakerMode);
        // With a Bluetooth device connected, the volume icon can open the volume popup and the
        // session lock shows; without one the icon only toggles message tips and the lock is
        // hidden.
        if (BluetoothService.getActiveInstance() != null && BluetoothService.getActiveInstance().hasConnectedDevices()) {
            chatView.getNavView().getRightIcon2().setOnClickListener(this::onVolumeIconClick);
            // One session can be locked at a time; the stored key is type and id with a comma,
            // "2,<groupId>" for a group.
            boolean locked = Objects.equals(AppPrefs.getLockedUser(context), "2," + groupId);
            chatView.setLockState(true, locked);
            chatView.setLockOnClickListener(this::toggleSessionLock);
        } else {
            chatView.getNavView().getRightIcon2().setOnClickListener(this::toggleMsgTip);
            chatView.setLockState(false, false);
        }
        // The unread tip is checked 20 ms later, after the rows loaded above are posted for
        // layout.
        handler.postDelayed(this::showUnreadTip, 20L);
        chatView.setMenuClickListener(new OnMenuClickListener() {
            @Override
            public void onClickLocation() {
                setRecordingFlag(true);
                selectLocation();
            }

            @Override
            public boolean onSendTextMessage(CharSequence input) {
                // Empty input sends nothing.
                if (TextUtils.isEmpty(input)) {
                    return false;
                }
                sendTextMessage(input.toString());
                // Returns false whether or not a message went out; sendTextMessage clears the
                // input itself.
                return false;
            }

            @Override
            public boolean switchToCameraMode() {
                setRecordingFlag(true);
                scrollToBottom();
                // Camera captures go to files/photo under a name built from the pattern
                // yyyy-MM-dd-HHmmss in the default locale.
                String photoDir = getFilesDir().getAbsolutePath() + "/photo";
                chatView.setCameraCaptureFile(photoDir,
                        new SimpleDateFormat("yyyy-MM-dd-HHmmss", Locale.getDefault()).format(new Date()));
                return true;
            }

            @Override
            public boolean switchToEmojiMode() {
                setRecordingFlag(true);
                scrollToLatest();
                return true;
            }

            @Override
            public boolean switchToGalleryMode() {
                setRecordingFlag(true);
                scrollToBottom();
                return true;
            }

            @Override
            public boolean switchToInputMode() {
                setRecordingFlag(true);
                scrollToLatest();
                // The keyboard height is stored for later layouts only when it is known and
                // differs from the saved value.
                int softKeyboardHeight = chatView.getChatInputView().getSoftKeyboardHeight();
                int savedHeight = AppPrefs.getGlobalPrefs().getInt(Constants.SOFT_KEYBOARD_HEIGHT, 0);
                if (softKeyboardHeight > 0 && softKeyboardHeight != savedHeight) {
                    AppPrefs.getGlobalPrefs().putInt(Constants.SOFT_KEYBOARD_HEIGHT, softKeyboardHeight);
                }
                return true;
            }

            @Override
            public boolean switchToMicrophoneMode() {
                setRecordingFlag(true);
                // Without microphone permission the mode switch is refused and the permission
                // dialog shown.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    showRecordPermissionDialog();
                    return false;
                }
                scrollToLatest();
                return true;
            }

            @Override
            public void onSendFiles(List list) {
            }
        });
        chatView.setOnMoreClickListener(new OnMoreClickListener() {
            @Override
            public void onClickAlbum() {
                openGalleryPicker();
            }

            @Override
            public void onClickCapture() {
                // Request code 103 brings the capture's paths and mime type back to
                // onActivityResultCompat.
                CaptureActivity.start((BaseActivity) context, 103);
            }

            @Override
            public void onClickLocation() {
                selectLocation();
            }

            @Override
            public boolean switchToMoreMode() {
                setRecordingFlag(true);
                scrollToLatest();
                return true;
            }
        });
        chatView.setRecordVoiceListener(new RecordVoiceListener() {
            // Cached service instance; onPreRecord refreshes it before each recording, so start,
            // send and cancel use the instance checked there.
            public NetWorkerService netService = NetWorkerService.getInstance();

            @Override
            public void onCancelRecord() {
                // Aborts a voice send that may already be streaming.
                netService.cancelSendVoice();
            }

            @Override
            public void onFinishRecord(File voiceFile, int duration) {
                // Restores the idle mic icon and the swipe-back that onPreRecord turned off, then
                // tells the service to finish the voice send.
                chatView.getChatInputView().setRecordButtonImageResource(R.drawable.aurora_recordvoice_record_mic_nor);
                if (VoicePlayerManager.getInstance().isPlaying()) {
                    VoicePlayerManager.getInstance().interrupt();
                }
                setSwipeBackEnabled(true);
                NetWorkerService.getInstance().stopSendVoice();
            }

            @Override
            public boolean onPreRecord() {
                // Recording is refused while the service isn't running.
                if ((netService = NetWorkerService.getInstance()) == null) {
                    return false;
                }
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    showRecordPermissionDialog();
                    return false;
                }
                // Local and shared playback stop and swipe-back turns off before the phone-call
                // check, so a refusal for a call leaves swipe-back off.
                stopVoicePlayback();
                setSwipeBackEnabled(false);
                VoicePlayerManager.getInstance().stop();
                if (netService.isInPhoneCall()) {
                    ToastUtil.show(context, R.string.str_is_on_the_phone);
                    return false;
                }
                // A recording cancels any switch-back and makes this group the return target.
                setRecordingFlag(true);
                netService.preRecordVoice();
                return true;
            }

            @Override
            public void onStartRecord() {
                // Pressed mic icon while recording.
                chatView.getChatInputView().setRecordButtonImageResource(R.drawable.aurora_recordvoice_record_mic_pres);
                netService.startRecordVoice();
            }

            @Override
            public void onStartSending() {
                // joined goes as sendNow: a member's voice is sent as it records, a non-member's is
                // only written to file. A refusal (no recording prepared) discards the recording.
                if (!netService.startSendVoice(1, groupId, userId, EvdenexMsg.TargetType.ToGroup, joined)) {
                    chatView.getChatInputView().getRecordVoiceButton().giveUpRecord();
                }
            }
        });
        // Every keystroke passes AtInputFilter, which opens the member picker when @ is typed.
        chatView.getChatInputView().getInputView().setFilters(new InputFilter[]{new AtInputFilter()});
        // Location sending is only offered in the "cn" region.
        if (!"cn".equals(account.getRegion())) {
            chatView.getChatInputView().showLocationBtn(false);
        }
        if (AppUtils.shouldHideMoreBtn()) {
            chatView.getChatInputView().showMoreBtn(false);
        }
        // Shows the unaudited count at once for users allowed to audit.
        updateUnreadBadge();
    }

    private void initMessageList() {
        float rounding = getResources().getDisplayMetrics().density;
        ImageLoader imageLoader = new ImageLoader() {
            @Override
            public void loadAvatarImage(ImageView avatarImageView, String uriString) {
                try {
                    GlideImageLoader.loadImage(context, uriString, avatarImageView);
                } catch (Exception e) {
                    Logger3.log(e.toString());
                }
            }

            @Override
            public void loadImage(final ImageView imageView, final String msgId, String path) {
                // Images load through Glide into a target bound to the row's view; the start,
                // ready and failure callbacks size the view.
                GlideImageLoader.fetchImageWithDefaults(context, path, msgId, new BitmapTarget(imageView) {

                    @Override
                    public void onReady(Object resource, Transition transition) {
                        final Bitmap bitmap = (Bitmap) resource;
                        // The thumbnail size is worked out on a background thread and applied on
                        // the UI thread in dp, so a 120 by 80 size becomes 240 by 160 px at
                        // density 2.
                        AppExecutors.getInstance().background().execute(() -> {
                            Size s = GlideImageLoader.computeThumbnailSize(bitmap);
                            GroupChatActivity.this.runOnUiThread(() -> {
                                        if (s != null) {
                                            ViewGroup.LayoutParams params = imageView.getLayoutParams();
                                            params.width = (int) TypedValue.applyDimension(
                                                    TypedValue.COMPLEX_UNIT_DIP,
                                                    s.getWidth(),
                                                    GroupChatActivity.this.context.getResources().getDisplayMetrics()
                                            );
                                            params.height = (int) TypedValue.applyDimension(
                                                    TypedValue.COMPLEX_UNIT_DIP,
                                                    s.getHeight(),
                                                    GroupChatActivity.this.context.getResources().getDisplayMetrics()
                                            );
                                            imageView.setLayoutParams(params);
                                        }
                                        imageView.setImageBitmap(bitmap);
                                        // Tapping opens the preview at this message's index in
                                        // mediaSessionIds and sets skipNetRefresh, so returning
                                        // from the preview doesn't reload the list.
                                        imageView.setOnClickListener(v -> {
                                            chatView.getChatInputView().dismissMenuLayout();
                                            MediaPreview.show(GroupChatActivity.this.context, mediaItems,
                                                    mediaSessionIds.indexOf(msgId), imageView);
                                            skipNetRefresh = true;
                                        });
                                        // Keeps the newest row in view when an image finishes
                                        // loading while the list sits at the bottom and isn't
                                        // scrolling.
                                        if (isAtBottom() && scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                                            scrollToLatest();
                                        }
                                    }
                            );
                        });
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // Failed and in-progress loads both hold a 100 by 100 dp box.
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        params.width = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                100.0F,
                                GroupChatActivity.this.context.getResources().getDisplayMetrics()
                        );
                        params.height = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                100.0F,
                                GroupChatActivity.this.context.getResources().getDisplayMetrics()
                        );
                        imageView.setLayoutParams(params);
                        super.onLoadFailed(errorDrawable);
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        params.width = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                100.0F,
                                GroupChatActivity.this.context.getResources().getDisplayMetrics()
                        );
                        params.height = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                100.0F,
                                GroupChatActivity.this.context.getResources().getDisplayMetrics()
                        );
                        imageView.setLayoutParams(params);
                        imageView.setImageDrawable(placeholder);
                    }
                });
            }

            @Override
            public void loadVideo(ImageView imageCover, String url) {
            }

            @Override
            public void loadMapImage(ImageView imageView, String url) {
                GlideImageLoader.loadImage(context, url, imageView);
            }
        };
        MsgListAdapter.HoldersConfig config = new MsgListAdapter.HoldersConfig();
        msgAdapter = new MsgListAdapter<>("0", config, imageLoader);
        // Each list event goes to a method of the activity.
        msgAdapter.setOnMsgClickListener(message -> onMessageClick(message));
        msgAdapter.setMsgLongClickListener((view, message, index) -> onMessageLongClick(view, message, index));
        msgAdapter.setOnAvatarClickListener(message -> onAvatarClick(message));
        msgAdapter.setMsgStatusViewClickListener(message -> onStatusViewClick(message));
        msgAdapter.setOnLinkClickListener(new MsgListAdapter.OnLinkClickListener() {
            @Override
            public void onAnonymousGroupJoinAuditClick() {
                // Only the group's admin user may open the join audit screen; others get a toast.
                if (group.getAdminUserId() == userId) {
                    JoinGroupAuditActivity.start((Activity) context, groupId);
                    return;
                }
                ToastUtil.show(context, R.string.str_no_audit_permission);
            }

            @Override
            public void onUrlLinkClick(String url) {
                if (TextUtils.isEmpty(url)) return;
                // A tel: link opens a three-row menu: a disabled header with the number, call, and
                // copy.
                if (url.startsWith("tel:")) {
                    String[] items = new String[3];
                    // Removes the 4-character tel: prefix, so tel:5551234 gives 5551234.
                    String phone = url.substring(4);
                    ListBottomPushMenu menu = new ListBottomPushMenu(context);
                    items[0] = phone + "可能是一个电话号码，你可以";
                    items[1] = getString(R.string.str_call);
                    items[2] = getString(R.string.msg_long_click_menu_copy);
                    menu.addArrayItems(items);
                    try {
                        // The header row is disabled and set to 12 sp text; if that styling fails
                        // the menu still shows.
                        View tv = menu.getItemContainer().getChildAt(0);
                        tv.setEnabled(false);
                        TextView tvVal = tv.findViewById(R.id.TextView_value);
                        tvVal.setEnabled(false);
                        tvVal.setTextSize(12.0F);
                    } catch (Exception e) {
                    }
                    menu.setOnBottomPushMenuListener(new ListBottomPushMenu.BottomPushMenuListener() {
                        @Override
                        public void onItemClick(int position) {
                            // Position 1 dials and position 2 copies; position 0 is the disabled
                            // header and only dismisses.
                            if (position == 1) // call
                            {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    intent.setData(Uri.parse(url));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } catch (Exception e1) {
                                }
                            } else if (position == 2) // copy
                            {
                                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                // The copied text is the number without the tel: prefix.
                                ClipData clip = ClipData.newPlainText("Label", phone);
                                if (cmb != null) {
                                    cmb.setPrimaryClip(clip);
                                }
                                ToastUtil.show(context, R.string.str_copy_success_txt);
                            }
                            menu.dismiss();
                        }

                        @Override
                        public void onCancel() {
                            menu.dismiss();
                        }
                    });
                    menu.show((Activity) context);
                } else {
                    // Any other link opens in the in-app web screen.
                    WebActivity.startWithUrl((Activity) context, url, null);
                }
            }
        });
        // Load-more pages older history from the database; pull-to-refresh asks the server for
        // offline messages instead.
        chatView.getRefreshLayout().setOnLoadMoreListener(refreshLayout -> loadMoreHistory());
        chatView.getRefreshLayout().setOnRefreshListener(refreshLayout -> {
            if (netWorker != null) {
                syncOfflineMessages();
            }
            chatView.getRefreshLayout().finishRefresh();
        });
        chatView.setAdapter(msgAdapter);
        msgAdapter.getLayoutManager().scrollToPosition(0);
        // The audit buttons act on the rows selected in audit mode.
        chatView.getChatInputView().setAuditDisplayClickListener(this::displayAuditMessages);
        chatView.getChatInputView().setAuditShieldClickListener(this::shieldAuditMessages);
    }

    public final boolean onMessageClick(MessageBean message) {
        // Any tap on a message counts as activity in this chat.
        setRecordingFlag(true);
        int type = message.getType();
        if (type == 5 || type == 6) {// 语音
            // A voice tap is ignored while the shared player is playing.
            if (VoicePlayerManager.getInstance().isPlaying()) {
                return false;
            }
            // Opening a received voice marks it listened in the database.
            if (message.getType() == IMessage.MessageType.RECEIVE_VOICE.ordinal()) {
                IMessage.MessageStatus listened = IMessage.MessageStatus.RECEIVE_LISTENED;
                if (message.getMessageStatus() != listened) {
                    dbManager.getChatDao().updateMessageStatus(message.getSessionId(), listened.ordinal());
                }
            }
            // Only received voices continue to the next unheard one after playback.
            boolean autoNext = message.getType() == IMessage.MessageType.RECEIVE_VOICE.ordinal();
            msgAdapter.setCurPlayVoiceMsgId(message.getSessionId());
            playVoice(message, autoNext);
        } else if (type == 9 || type == 10) {// 位置
            LocationActivity.Companion.startByLocation(this, message.getText());
        } else if (type == 16 || type == 17) {// 名片
            try {
                // The card text is JSON whose nmIdStr and idStr fields open the profile; a parse
                // error is logged and nothing opens.
                JsonMap card = JsonUtil.parse(message.getText());
                FriendInfoActivity.openFriendInfoByNmId((Activity) context, card.getString("nmIdStr"), card.getLongValue("idStr"));
            } catch (Exception e) {
                Logger3.log(e.toString());
            }
        } else if (type == 22 || type == 23) {// 超链接
            try {
                HypertextLink link = (HypertextLink) JsonUtil.fromJson(message.getText(), HypertextLink.class);
                // Link type 0 is the sign-in link, opened only for members with request code 102;
                // any other type opens its URL.
                if (link.getLinkType() == 0) {
                    if (joined) {
                        WebActivity.startSign(this, groupId, group.getBleOffIsNotice() == 1, 102);
                    }
                } else {
                    WebActivity.startWithUrl((Activity) context, link.getLink(), null);
                }
            } catch (Exception e) {
                Logger3.log(e.toString());
            }
        }
        return true;
    }

    public final void onMessageLongClick(View view, MessageBean message, int index) {
        // Long presses are ignored while the shared player plays or when the pressed message is
        // the one playing here.
        if (VoicePlayerManager.getInstance().isPlaying()) {
            return;
        }
        if (ViewHolderController.getInstance().getLastMsgId().equals(message.getSessionId())) {
            return;
        }
        setRecordingFlag(true);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // The popup anchors at the top centre of the pressed row, in window coordinates.
        touchX = location[0] + view.getWidth() / 2;
        touchY = location[1];
        ArrayList menuItems = new ArrayList<>();
        int type = message.getType();
        // Cards (16, 17) can only be forwarded; the switch sets the options for every other type.
        if (type != 16 && type != 17) {
            switch (type) {
                case 1:
                case 2:
                    menuItems.add(R.string.msg_long_click_menu_copy);
                    menuItems.add(R.string.msg_long_click_menu_forward);
                    menuItems.add(R.string.msg_long_click_menu_favorite);
                    break;
                case 3:
                case 4:
                case 7:
                case 8:
                    // Images and videos (3, 4, 7, 8) offer forward, favorite and save only when
                    // their file still exists.
                    if (StorageUtils.uriExists(message.getText())) {
                        menuItems.add(R.string.msg_long_click_menu_forward);
                        menuItems.add(R.string.msg_long_click_menu_favorite);
                        menuItems.add(R.string.common_save);
                    }
                    break;
                case 5:
                case 6:
                    // Voice offers the route opposite to the current one: handset in speaker mode,
                    // speaker otherwise.
                    menuItems.add(AppPrefs.getCurrentUserPrefs().getBooleanOr("keySpeakerMode", true)
                            ? R.string.msg_long_click_menu_use_handset
                            : R.string.msg_long_click_menu_use_speaker);
                    menuItems.add(R.string.msg_long_click_menu_favorite);
                    break;
                case 9:
                case 10:
                    menuItems.add(R.string.msg_long_click_menu_forward);
                    menuItems.add(R.string.msg_long_click_menu_favorite);
                    break;
                default:
                    break;
            }
        } else {
            menuItems.add(R.string.msg_long_click_menu_forward);
        }
        // Delete is added for every type, then removed for role 1 in an anonymous group.
        menuItems.add(R.string.msg_long_click_menu_delete);
        if (anonymous && userGroup.getRole() == 1) {
            menuItems.remove(Integer.valueOf(R.string.msg_long_click_menu_delete));
        }
        // In an anonymous group, role 1 can select unaudited or shielded messages for audit.
        if (anonymous && userGroup.getRole() == 1 && (message.getAuditStatus() == IMessage.AuditStatus.UNAUDITED
                || message.getAuditStatus() == IMessage.AuditStatus.SHIELDED)) {
            menuItems.add(R.string.msg_status_select);
        }
        // The list is empty only for an image or video without its file, long-pressed by role 1 in
        // an anonymous group on a message that isn't unaudited or shielded.
        if (menuItems.isEmpty()) {
            return;
        }
        MessagePopupMenu.Builder builder = MessagePopupMenu.with(context).builder.anchor(view, 0).items(menuItems)
                .position(touchX, touchY);
        float horizontal = 15;
        float vertical = 10;
        // Padding is 15 dp left and right and 10 dp top and bottom; the listener gets the pressed
        // message for the chosen item.
        builder.padding(DensityUtil.dp2px(context, horizontal), DensityUtil.dp2px(context, vertical),
                DensityUtil.dp2px(context, horizontal), DensityUtil.dp2px(context, vertical))
                .onItemClick(new GroupChatMessageMenuListener(this, message)).show();
    }

    public final void onAvatarClick(MessageBean message) {
        setRecordingFlag(true);
        // In an anonymous group only the admin user can open member profiles.
        boolean isAdmin = group.getAdminUserId() == userId;
        if (anonymous && !isAdmin) {
            return;
        }
        UserBean fromUser = (UserBean) message.getFromUser();
        GroupMemberBean groupMember;
        String userNickName;
        // Another member's group nickname is passed on; for the user or a sender missing from the
        // member table it is empty.
        if (fromUser.getUid() != account.getUidLong()
                && (groupMember = dbManager.getGroupMemberDao().getGroupMemberBean(groupId, fromUser.getUid())) != null) {
            userNickName = groupMember.getUserNickName();
        } else {
            userNickName = "";
        }
        FriendInfoActivity.openFriendInfoWithNickname((Activity) context, fromUser.getUid(), userNickName);
    }

    public final void onStatusViewClick(MessageBean message) {
        setRecordingFlag(true);
        // Resend runs four checks in order: group active, joined, not muted unless the message is
        // a sign-in link, and network up; each failure shows its own toast.
        if (group.getState() != 1) {
            ToastUtil.show(context, R.string.str_group_manager_has_disband_the_group);
            return;
        }
        if (!joined) {
            ToastUtil.show(context, R.string.str_is_not_group_txt);
            return;
        }
        boolean isSignInLink = false;
        if (message.getType() == 22) {
            try {
                // A parse failure leaves it false, so a muted user can't resend that message.
                isSignInLink = ((HypertextLink) JsonUtil.fromJson(message.getText(), HypertextLink.class)).getLinkType() == 0;
            } catch (Exception e) {
            }
        }
        if (forbidSpeaking && !isSignInLink) {
            ToastUtil.show(context, R.string.str_forbid_speaking_txt);
            return;
        }
        if (NetworkUtil.isNetworkAvailable(context) && NetworkUtil.isNetworkConnected(context)) {
            // The session is registered as awaiting a reply before the service resends it.
            netWorker.addNoReplySessionId(message.getSessionId());
            netWorker.resendVoiceMessage(message.getSessionId());
            return;
        }
        ToastUtil.showText(context, getResources().getString(R.string.msg_network_failed));
    }

    public final void displayAuditMessages(View view) {
        // Selected rows are announced to the group as a notice of type 41 from this user listing
        // their session ids, then each is marked displayed in the database and the list.
        ArrayList<String> sessionIds = ViewHolderController.getInstance().getSelectedMessageSessionIds();
        new StringBuilder().append("展示：").append(sessionIds);
        if (sessionIds.isEmpty()) {
            return;
        }
        GroupEvent event = new GroupEvent();
        event.setType(41);
        event.setInviterId(userId);
        event.setBeInviterId(sessionIds);
        MessageUtils.sendNotice(JsonUtil.toJson(event), userId, groupId, true,
                EvdenexMsg.PayloadType.Notice, true, null);
        for (String sessionId : sessionIds) {
            MessageDao messageDao = dbManager.getChatDao();
            IMessage.AuditStatus status = IMessage.AuditStatus.DISPLAYED;
            messageDao.updateAuditState(sessionId, status.ordinal());
            msgAdapter.updateAuditStatus(sessionId, status);
        }
        setAuditMode(false);
    }

    public final void shieldAuditMessages(View view) {
        ArrayList<String> sessionIds = ViewHolderController.getInstance().getSelectedMessageSessionIds();
        new StringBuilder().append("屏蔽：").append(sessionIds);
        if (sessionIds.isEmpty()) {
            return;
        }
        // Shielding only changes the database and list; no notice is sent.
        for (String sessionId : sessionIds) {
            MessageDao messageDao = dbManager.getChatDao();
            IMessage.AuditStatus status = IMessage.AuditStatus.SHIELDED;
            messageDao.updateAuditState(sessionId, status.ordinal());
            msgAdapter.updateAuditStatus(sessionId, status);
        }
        setAuditMode(false);
    }

    // Entering audit swaps the nav icons for cancel and select-all text and shows the audit
    // buttons; leaving restores them and recounts unaudited messages.
    public final void setAuditMode(boolean auditMode) {
        NavView navView = chatView.getNavView();
        if (auditMode) {
            msgAdapter.setAuditMessage(true);
            navView.setLeftTxt(R.string.common_cancel);
            navView.setRightTxt(R.string.select_all);
            navView.getMenuBtn().setVisibility(View.GONE);
            navView.getRightIcon().setVisibility(View.GONE);
            navView.getRightIcon2().setVisibility(View.GONE);
            chatView.getChatInputView().showAuditButton(true);
            findViewById(R.id.tv_unaudited_count).setVisibility(View.GONE);
        } else {
            msgAdapter.setAuditMessage(false);
            navView.setShowLeftTxt(false);
            navView.setShowRightTxt(false);
            navView.getMenuBtn().setVisibility(View.VISIBLE);
            navView.getRightIcon().setVisibility(View.VISIBLE);
            navView.getRightIcon2().setVisibility(View.VISIBLE);
            chatView.getChatInputView().showAuditButton(false);
            updateUnreadBadge();
        }
    }

    // Null or empty lists are ignored, and the read marking runs off the UI thread.
    public final void processSessionIds(ArrayList sessionIds) {
        if (sessionIds != null && !sessionIds.isEmpty()) {
            AppExecutors.getInstance().background().execute(() -> reloadSessionMessages(sessionIds));
        }
    }

    public final void showUnreadTip() {
        // The tip shows when more messages are unread than rows from the first visible one to the
        // end: with 60 rows, the first visible at 50 and 15 unread, 15 is more than 10, so it
        // shows.
        LinearLayoutManager layoutManager = (LinearLayoutManager) msgAdapter.getLayoutManager();
        int itemCount = layoutManager.getItemCount();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        if (firstVisibleItemPosition > -1 && unreadCount > itemCount - firstVisibleItemPosition) {
            chatView.getGoUnread()
                    .setText(getResources().getString(R.string.msg_go_unread_msg, unreadCount));
            chatView.getGoUnread().setVisibility(View.VISIBLE);
            // itemCount is captured now, so the jump uses the row count from when the tip
            // appeared.
            chatView.getGoUnread().setOnClickListener(view -> goToUnread(itemCount, view));
        } else {
            chatView.getGoUnread().setVisibility(View.GONE);
        }
    }

    public final void goToUnread(int itemCount, View view) {
        try {
            view.setVisibility(View.GONE);
            // From the example the jump goes to 60 - 15 = 45; under 100 unread it scrolls
            // smoothly, otherwise it jumps at once. unreadCount is zeroed so the tip stays away.
            if (unreadCount < 100) {
                chatView.getMessageListView().smoothScrollToPosition(itemCount - unreadCount);
            } else {
                chatView.getMessageListView().scrollToPosition(itemCount - unreadCount);
            }
            unreadCount = 0;
        } catch (Exception e) {
            Logger3.log(e.toString());
        }
    }

    public final void onVolumeIconClick(View view) {
        // A device without speaker support gets the volume popup; others toggle message tips
        // directly.
        Device device = BluetoothService.getActiveInstance().getPrimaryDevice();
        if (device != null && !DeviceHelper.supportsSpeaker(device.getDevAddr())) {
            showVolumePopup();
        } else {
            // Sends the opposite of the current tip state: 1 becomes 0, any other value becomes 1.
            updateGroupMsgTip(null, userGroup.getMsgTipState() != 1);
        }
    }

    public final void toggleMsgTip(View view) {
        updateGroupMsgTip(null, userGroup.getMsgTipState() != 1);
    }

    public final void toggleSessionLock(View view) {
        // Locking stores this group's key and replaces any other locked session; unlocking stores
        // null.
        boolean locked = Objects.equals(AppPrefs.getLockedUser(context), "2," + groupId);
        AppPrefs.setLockedUser(context, locked ? null : "2," + groupId);
        chatView.setLockState(true, !locked);
        ToastUtil.show(context, locked ? R.string.str_unlock_current_session : R.string.str_lock_current_session);
    }

    public final void updateUnreadBadge() {
        // The unaudited count only shows for role 1 in an anonymous group with message audit.
        if (anonymous && group.isAuditMessage() && userGroup.getRole() == 1) {
            TextView view = findViewById(R.id.tv_unaudited_count);
            int count = dbManager.getChatDao().countUnauditedMessages(groupId, 2);
            if (count > 0) {
                view.setText(getString(R.string.unaudited_message_count_tips, count));
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    private void refreshGroupUi() {
        // The title uses the last known counts; onOnlineStatus overwrites it when fresh online
        // counts arrive.
        String name = group.getName();
        String title = (TextUtils.isEmpty(name) ? getString(R.string.str_group) : name) + "(" + onlineCount + "/"
                + memberCount + ")";
        chatView.setNavTitle(title);
        // Group info and volume icons show only while the group is active (state 1) and the user
        // is a member.
        chatView.getNavView().setShowRightIcon(group.getState() == 1 && joined);
        ImageView rightIcon2 = chatView.getNavView().getRightIcon2();
        rightIcon2.setVisibility(group.getState() == 1 && joined ? View.VISIBLE : View.GONE);
        rightIcon2.setImageResource(userGroup.getMsgTipState() == 1 ?
                R.drawable.ic_volume_on : R.drawable.ic_volume_off);
        ChatInputView chatInputView = chatView.getChatInputView();
        // Input works only when not muted and the group is active; otherwise its children stop
        // taking clicks and the hint says why, with muting shown ahead of a disbanded group.
        if (!forbidSpeaking && group.getState() == 1) {
            chatInputView.setChildClickable(true);
            chatInputView.getInputView().setHint(null);
        } else {
            chatInputView.setChildClickable(false);
            chatInputView.dismissMenuLayout();
            chatInputView.showSoftKeyboard();
            chatInputView.getInputView().setHint(forbidSpeaking ? R.string.str_forbid_speaking_txt
                    : R.string.str_group_manager_has_disband_the_group);
        }
    }

    private void clearInputField() {
        // Any error while clearing is only logged.
        ChatInputView chatInputView = chatView.getChatInputView();
        try {
            EditText inputView = chatInputView.getInputView();
            if (inputView != null) {
                inputView.setText("");
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
                    inputView.clearFocus();
                }
            }
        } catch (Exception e) {
            Logger3.log(e.toString());
        }
    }

    private void sendTextMessage(String content) {
        // sending(true) and sending(false) wrap the call; the input is cleared only afterwards
        // because sendMessage reads the @ members from the input view.
        this.chatView.getChatInputView().sending(true);
        sendMessage(content, EvdenexMsg.PayloadType.Text, IMessage.MessageType.SEND_TEXT, true);
        this.chatView.getChatInputView().sending(false);
        this.chatView.getChatInputView().getInputView().getText().clear();
    }

    private void sendMedia(String path, String thumbPath, int mimeType) {
        EvdenexMsg.PayloadType payloadType;
        IMessage.MessageType messageType;
        // Mime 1 is an image and 2 a video; anything else is dropped before a message is made.
        if (mimeType == 1) {
            payloadType = EvdenexMsg.PayloadType.Picture;
            messageType = IMessage.MessageType.SEND_IMAGE;
        } else if (mimeType == 2) {
            payloadType = EvdenexMsg.PayloadType.Video;
            messageType = IMessage.MessageType.SEND_VIDEO;
        } else {
            return;
        }

        // With send false, sendMessage records and shows the message but starts no text sender;
        // the file goes out through MediaProcessor below.
        Object[] response = sendMessage(path, payloadType, messageType, false);
        // A null result means nothing was recorded.
        if (response == null) return;

        EvdenexMsg.Builder messageBuilder = (EvdenexMsg.Builder) response[0];
        MessageBean message = (MessageBean) response[1];
        // The new item joins the preview lists at once, so it can be opened before the upload
        // finishes.
        mediaSessionIds.add(message.getSessionId());
        mediaItems.add(new MediaItem(mimeType, path, message.getSessionId()));

        if (!joined) {// 没有加入群
            return;
        }

        // The task receives the saved message, its mime type and the packet builder.
        MediaProcessor.getInstance().process(context, mimeType, path, null,
                new GroupChatSendMessageTask(this, message, mimeType, messageBuilder));
    }

    private void sendLocationMessage(String location) {
        // An empty location string sends nothing.
        if (TextUtils.isEmpty(location)) {
            return;
        }
        // A non-member is warned, but the message is still saved and shown with status SEND_FAILED
        // and is not sent.
        if (!joined) {
            ToastUtil.show(context, R.string.str_is_not_group_txt);
        }
        long currentTimeMillis = System.currentTimeMillis();
        EvdenexMsg.Builder messageBuilder = EvdenexMsg.newBuilder();
        messageBuilder.setTargetId(groupId);
        messageBuilder.setSourceId(userId);
        messageBuilder.setSourceGroupId(groupId);
        messageBuilder.setTargetType(EvdenexMsg.TargetType.ToGroup);
        // The generator's two halves go into the packet and its string form becomes the stored
        // session id.
        SessionIdGenerator generator = SessionIdGenerator.generate();
        messageBuilder.setSessionIdLeast(generator.getLeastBits());
        messageBuilder.setSessionIdMost(generator.getMostBits());
        messageBuilder.setTimeStamp(currentTimeMillis);
        messageBuilder.setPayloadType(EvdenexMsg.PayloadType.LocationPoint);
        String sendTime = formatTime(currentTimeMillis);
        // A time label is shown only for the first message or after a gap of 3 minutes or more: 2
        // min 59 s after the last one gives 2 whole minutes and no label, while 3 min gives 3 and
        // the label shows.
        if (lastMessageTime != 0L && (currentTimeMillis - lastMessageTime) / 60000L < 3L) {
            sendTime = "";
        }
        lastMessageTime = currentTimeMillis;
        MessageBean message = new MessageBean(location, IMessage.MessageType.SEND_LOCATION.ordinal());
        GroupMemberBean groupMember = dbManager.getGroupMemberDao().getGroupMemberBean(groupId, account.getUidLong());
        if (groupMember == null) {
            message.setUserInfo(new UserBean(account.getUidLong(), account.getNickName(), account.getIcon()));
        } else {
            message.setUserInfo(new UserBean(account.getUidLong(), account.getNickName(),
                    IconResolver.resolve(groupMember.getIcon())));
        }
        message.setMessageStatus(joined ? IMessage.MessageStatus.SEND_GOING : IMessage.MessageStatus.SEND_FAILED);
        message.setTimeString(sendTime);
        message.setSessionId(generator.toString());
        message.setTargetType(2);
        // Added at the list's start, where the newest row sits, then saved to the database.
        msgAdapter.addToStart(message, true);
        saveMessageToDb(messageBuilder.buildPartial(), message);
        if (joined) {
            new Thread(new MessageSender(location, messageBuilder, message)).start();
        }
        // Counts the new row so later page offsets skip it.
        offsetCount++;
    }

    public final void sendSignInMessage() {
        // Same flow as sendLocationMessage, with a sign-in link of type 0 as content and packet
        // payload.
        if (!joined) {
            ToastUtil.show(context, R.string.str_is_not_group_txt);
        }
        String sendTime = "";
        String content = JsonUtil.toJson(new HypertextLink(0, getString(R.string.str_sign_in_1), ""));
        long currentTimeMillis = System.currentTimeMillis();
        EvdenexMsg.Builder messageBuilder = EvdenexMsg.newBuilder();
        messageBuilder.setTargetId(groupId);
        messageBuilder.setSourceId(userId);
        messageBuilder.setSourceGroupId(groupId);
        messageBuilder.setTargetType(EvdenexMsg.TargetType.ToGroup);
        SessionIdGenerator generator = SessionIdGenerator.generate();
        messageBuilder.setSessionIdLeast(generator.getLeastBits());
        messageBuilder.setSessionIdMost(generator.getMostBits());
        messageBuilder.setTimeStamp(currentTimeMillis);
        messageBuilder.setPayloadType(EvdenexMsg.PayloadType.HypertextLink);
        String formatted = formatTime(currentTimeMillis);
        // The label rule is written the other way round from the other senders but gives the same
        // result.
        if (lastMessageTime == 0L || (currentTimeMillis - lastMessageTime) / 60000L >= 3L) {
            sendTime = formatted;
        }
        lastMessageTime = currentTimeMillis;
        MessageBean message = new MessageBean(content, IMessage.MessageType.SEND_HYPERTEXT_LINK.ordinal());
        GroupMemberBean groupMember = dbManager.getGroupMemberDao().getGroupMemberBean(groupId, account.getUidLong());
        if (groupMember == null) {
            message.setUserInfo(new UserBean(account.getUidLong(), account.getNickName(), account.getIcon()));
        } else {
            message.setUserInfo(new UserBean(account.getUidLong(), account.getNickName(),
                    IconResolver.resolve(groupMember.getIcon())));
        }
        message.setMessageStatus(joined ? IMessage.MessageStatus.SEND_GOING : IMessage.MessageStatus.SEND_FAILED);
        message.setTimeString(sendTime);
        message.setSessionId(generator.toString());
        message.setTargetType(2);
        msgAdapter.addToStart(message, true);
        saveMessageToDb(messageBuilder.buildPartial(), message);
        if (joined) {
            new Thread(new MessageSender(content, messageBuilder, message)).start();
        }
        offsetCount++;
    }

    private Object[] sendMessage(String content, EvdenexMsg.PayloadType payloadType,
                                 IMessage.MessageType messageType, boolean send) {
        // Sign-in keywords match exactly, with an ASCII or full-width #, in Chinese or English.
        boolean checkedSignIn = "#打卡".equals(content) ||
                "＃打卡".equals(content) ||
                "#Sign in".equals(content) ||
                "＃Sign in".equals(content);
        if (!joined) {
            ToastUtil.show(context, R.string.str_is_not_group_txt);
            // A non-member gets a toast; only a sign-in keyword stops here with null, and every
            // other message is recorded as failed.
            if (checkedSignIn) return null;
        }
        if (!"cn".equals(account.getRegion())) {// 签到只在国内区域
            checkedSignIn = false;
        }
        EmoticonsEditText editText = (EmoticonsEditText) chatView.getChatInputView().getInputView();
        // @ members come from spans in the input view, so this must run before the input is
        // cleared.
        List<Long> atUserIds = editText.getAtUserIds();
        String sendTime = "";
        int msgType;
        String payloadText;
        if (!atUserIds.isEmpty()) {// at指定人信息
            // Any @ mention turns the packet into TextAt carrying JSON of the ids and text, while
            // the list row shows the plain content.
            payloadType = EvdenexMsg.PayloadType.TextAt;
            msgType = IMessage.MessageType.SEND_TEXT.ordinal();
            payloadText = JsonUtil.toJson(new AtTextBean(atUserIds, content));
        } else {
            if (checkedSignIn) {// 签到
                // A sign-in keyword opens the sign-in page with request code 102 and replaces the
                // text with the sign-in link JSON.
                WebActivity.startSign(this, groupId, group.getBleOffIsNotice() == 1, 102);
                payloadType = EvdenexMsg.PayloadType.HypertextLink;
                msgType = IMessage.MessageType.SEND_HYPERTEXT_LINK.ordinal();
                content = JsonUtil.toJson(new HypertextLink(0, getString(R.string.str_sign_in_1), ""));
            } else {
                msgType = messageType.ordinal();
            }
            payloadText = content;
        }
        long currentTimeMillis = System.currentTimeMillis();
        EvdenexMsg.Builder messageBuilder = EvdenexMsg.newBuilder();
        messageBuilder.setTargetId(groupId);
        messageBuilder.setSourceId(userId);
        messageBuilder.setSourceGroupId(groupId);
        messageBuilder.setTargetType(EvdenexMsg.TargetType.ToGroup);
        SessionIdGenerator generator = SessionIdGenerator.generate();
        messageBuilder.setSessionIdLeast(generator.getLeastBits());
        messageBuilder.setSessionIdMost(generator.getMostBits());
        messageBuilder.setTimeStamp(currentTimeMillis);
        messageBuilder.setPayloadType(payloadType);
        String formatted = formatTime(currentTimeMillis);
        // Division by 60000 truncates to whole minutes.
        long difference = currentTimeMillis - lastMessageTime;
        if (lastMessageTime == 0L || difference / 60000L >= 3L) {
            sendTime = formatted;
        }
        lastMessageTime = currentTimeMillis;
        GroupMemberBean groupMember = dbManager.getGroupMemberDao().getGroupMemberBean(groupId, account.getUidLong());
        MessageBean message = new MessageBean(content, msgType);
        if (groupMember == null) {
            message.setUserInfo(new UserBean(account.getUidLong(),
                    account.getNickName(), account.getIcon()));
        } else {
            message.setUserInfo(new UserBean(account.getUidLong(),
                    account.getNickName(), IconResolver.resolve(groupMember.getIcon())));
        }
        message.setMessageStatus(joined ? IMessage.MessageStatus.SEND_GOING : IMessage.MessageStatus.SEND_FAILED);
        message.setTimeString(sendTime);
        message.setSessionId(generator.toString());
        message.setTargetType(2);
        msgAdapter.addToStart(message, true);
        saveMessageToDb(messageBuilder.buildPartial(), message);
        // Media calls pass send false and upload the file themselves; text goes through
        // MessageSender only for members.
        if (send && joined) {
            new Thread(new MessageSender(payloadText, messageBuilder, message)).start();
        }
        // Counts the new row so later page offsets skip it.
        offsetCount++;
        // Returns the builder and the message so sendMedia can finish the upload with them.
        return new Object[]{messageBuilder, message};
    }

    private void forwardMessage(long targetId, int targetType) {
        // Non-positive target ids are skipped.
        if (targetId <= 0L) return;
        // The original is looked up in this group by pendingSessionId; its payload type and text
        // are reused under a new session id.
        EvdenexMsgBean data = dbManager.getChatDao().getMessageBySessionId(groupId, pendingSessionId);
        long currentTimeMillis = System.currentTimeMillis();
        EvdenexMsg.Builder messageBuilder = EvdenexMsg.newBuilder();
        messageBuilder.setTargetId(targetId);
        messageBuilder.setSourceId(userId);
        // For a group target the source group id is the target itself; for a user it stays unset.
        if (targetType == 2) {
            messageBuilder.setSourceGroupId(targetId);
        }
        messageBuilder.setTargetType(targetType == 1 ?
                EvdenexMsg.TargetType.ToUser : EvdenexMsg.TargetType.ToGroup);
        SessionIdGenerator generator = SessionIdGenerator.generate();
        messageBuilder.setSessionIdLeast(generator.getLeastBits());
        messageBuilder.setSessionIdMost(generator.getMostBits());
        messageBuilder.setTimeStamp(currentTimeMillis);
        messageBuilder.setPayloadType(EvdenexMsg.PayloadType.forNumber(data.getPayloadtype()));
        boolean canSend = false;
        // A group target needs a local membership row, group state 1, membership state 1 and user
        // state 0; a user target needs a friend row with state 1 that isn't blacklisted. Otherwise
        // the copy is saved as failed and not sent.
        if (targetType == 2) {
            UserGroupBean targetUserGroup = dbManager.getUserGroupDao().getUserGroupBean(targetId, userId);
            if (targetUserGroup != null && dbManager.getMessageDao().getState(targetId) == 1
                    && targetUserGroup.getState() == 1 && targetUserGroup.getUserState() == 0) {
                canSend = true;
            }
        } else {
            UserBean userBean = dbManager.getUserDao().getUserBean(targetId);
            if (userBean != null) {
                UserFriendBean friendBean = userBean.getUserFriend();
                if (friendBean != null && friendBean.getState() == 1 && !friendBean.isBlack2User()) {
                    canSend = true;
                }
            }
        }
        int messageType;
        // Payload type decides the row type: 7 video, 14 location, 30 card, 51 image, anything
        // else text.
        switch (data.getPayloadtype()) {
            case 7:
                messageType = IMessage.MessageType.SEND_VIDEO.ordinal();
                break;
            case 14:
                messageType = IMessage.MessageType.SEND_LOCATION.ordinal();
                break;
            case 30:
                messageType = IMessage.MessageType.SEND_NAME_CARD.ordinal();
                break;
            case 51:
                messageType = IMessage.MessageType.SEND_IMAGE.ordinal();
                break;
            default:
                messageType = IMessage.MessageType.SEND_TEXT.ordinal();
        }
        MessageBean message = new MessageBean(data.getText(), messageType);
        // The avatar uses the user's icon in this group even when forwarding elsewhere.
        GroupMemberBean groupMember = dbManager.getGroupMemberDao().getGroupMemberBean(groupId, account.getUidLong());
        if (groupMember == null) {
            message.setUserInfo(new UserBean(account.getUidLong(), account.getNickName(), account.getIcon()));
        } else {
            message.setUserInfo(new UserBean(account.getUidLong(), account.getNickName(), IconResolver.resolve(groupMember.getIcon())));
        }
        message.setMessageStatus(canSend ? IMessage.MessageStatus.SEND_GOING : IMessage.MessageStatus.SEND_FAILED);
        message.setSessionId(generator.toString());
        message.setTargetType(targetType);

        if (targetId == groupId) {// 转发到当前群，直接显示
            // Only a copy into this same group is shown and counted in the list; copies elsewhere
            // are only saved.
            currentTimeMillis = System.currentTimeMillis();
            String text = formatTime(currentTimeMillis);
            long difference = currentTimeMillis - lastMessageTime;
            if (lastMessageTime != 0L && difference / 60000L < 3L) {
                text = "";
            }
            lastMessageTime = currentTimeMillis;
            message.setTimeString(text);
            msgAdapter.addToStart(message, true);
            offsetCount++;
            // Forwarded images (51) and videos (7) join the preview lists.
            if (data.getPayloadtype() == 51) {
                mediaSessionIds.add(message.getSessionId());
                mediaItems.add(new MediaItem(1, message.getText(), message.getSessionId()));
            }
            if (data.getPayloadtype() == 7) {
                mediaSessionIds.add(message.getSessionId());
                mediaItems.add(new MediaItem(2, message.getText(), message.getSessionId()));
            }
        }
        saveMessageToDb(messageBuilder.buildPartial(), message);
        if (!canSend) return;

        if (messageType != IMessage.MessageType.SEND_IMAGE.ordinal() &&
                messageType != IMessage.MessageType.SEND_VIDEO.ordinal()) {
            String content = message.getText();
            new Thread(new MessageSender(content, messageBuilder, message)).start();
        } else {
            // A message type value of 7 is sent as mime 2, video; any other as mime 1, image.
            int mimeType = messageType == 7 ? 2 : 1;
            String filePath = message.getText();
            // Media go through MediaProcessor with a retry task that also carries the target id.
            MediaProcessor.getInstance().process(context, mimeType, filePath, null,
                    new GroupChatRetrySendMessageTask(this, targetId, message, mimeType, messageBuilder));
        }
    }

    // Maps the partly built packet and the display message to one database row, then saves a
    // recent-chat entry for the target and sends the recent-chat refresh action.
    private void saveMessageToDb(EvdenexMsg message, MessageBean messageData) {
        EvdenexMsgBean evdenexMsg = new EvdenexMsgBean();
        // The low half of the session id doubles as the row's message id.
        evdenexMsg.setMsgId(message.getSessionIdLeast());
        evdenexMsg.setTargetid(message.getTargetId());
        evdenexMsg.setSourceid(message.getSourceId());
        evdenexMsg.setTargettype(message.getTargetTypeValue());
        evdenexMsg.setSourcegroupid(message.getSourceGroupId());
        evdenexMsg.setSessionid(message.getSessionId());
        evdenexMsg.setTimestamp(message.getTimeStamp());
        evdenexMsg.setPayloadtype(message.getPayloadTypeValue());
        evdenexMsg.setMessagetype(messageData.getType());
        evdenexMsg.setText(messageData.getText());
        evdenexMsg.setMediaFilePath(messageData.getMediaFilePath());
        evdenexMsg.setDuration(0L);
        evdenexMsg.setMessagestatus(messageData.getMessageStatus().ordinal());
        // The time string column stores the raw timestamp; labels are formatted when rows are read
        // back.
        evdenexMsg.setTimestring(message.getTimeStamp());
        evdenexMsg.setIuser_id(message.getSourceId());
        // Name and avatar columns stay empty; history reads them only for senders missing from the
        // member table.
        evdenexMsg.setIuser_displayname("");
        evdenexMsg.setIuser_avatarfilepath("");
        dbManager.getChatDao().saveMessage(evdenexMsg);
        // 更新最近聊天信息
        RecentChatBean chat = new RecentChatBean(evdenexMsg.getTargetid(), evdenexMsg.getTargettype());
        // The recent-chat entry is keyed by target id and type, so a forward updates the target's
        // entry.
        dbManager.getRecentChatDao().saveRecentChat(chat);
        sendBroadcast(new Intent("net.evdenex.im.msgservice.uprecent"));
    }

    // Rebuilds a row from its saved record when a voice ends and updates or adds it in the list;
    // records not found for this group are ignored.
    public final void updateIncomingMessage(String sessionId, long sourceId, int messageType, int skipType) {
        dismissVolumePopup();
        // Clearing receivingVoice keeps a placeholder still waiting in prepareVoiceMessage from
        // being added after the real row.
        if (messageType == IMessage.MessageType.RECEIVE_VOICE.ordinal()) {
            receivingVoice = false;
        }
        EvdenexMsgBean evdenexMsg = dbManager.getChatDao().getMessageBySessionId(groupId, sessionId);
        if (evdenexMsg == null) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        String sendTime = formatTime(currentTimeMillis);
        if (lastMessageTime != 0L && (currentTimeMillis - lastMessageTime) / 60000L < 3L) {
            sendTime = "";
        }
        // skipType 1 leaves lastMessageTime alone, so it doesn't hide the next message's label.
        if (skipType != 1) {
            lastMessageTime = currentTimeMillis;
        }
        GroupMemberBean groupMember = dbManager.getGroupMemberDao().getGroupMemberBean(groupId, sourceId);
        MessageBean message = new MessageBean(evdenexMsg.getText(), messageType);
        // Own voice takes the account's name and avatar; other senders take the member's display
        // name, with a bare member bean for senders not in the table.
        if (messageType == IMessage.MessageType.SEND_VOICE.ordinal()) {
            if (groupMember == null) {
                message.setUserInfo(new UserBean(account.getUidLong(), account.getNickName(), account.getIcon()));
            } else {
                message.setUserInfo(new UserBean(account.getUidLong(), account.getNickName(),
                        IconResolver.resolve(groupMember.getIcon())));
            }
        } else {
            if (groupMember == null) {
                groupMember = new GroupMemberBean();
                groupMember.setUserId(sourceId);
            }
            String displayName = groupMember.getDisplayName(anonymous);
            message.setUserInfo(new UserBean(groupMember.getUserId(), displayName,
                    IconResolver.resolve(groupMember.getIcon()), groupMember.getRole()));
        }
        // Status and audit values are stored as enum ordinals and read back by index.
        message.setMessageStatus(IMessage.MessageStatus.values()[evdenexMsg.getMessagestatus()]);
        message.setMediaFilePath(evdenexMsg.getMediaFilePath());
        message.setDuration(evdenexMsg.getDuration());
        message.setTimeString(sendTime);
        message.setTimestamp(evdenexMsg.getTimestamp());
        message.setOffline(evdenexMsg.isOffline());
        message.setSessionId(sessionId);
        message.setTargetType(evdenexMsg.getTargettype());
        message.setAuditStatus(IMessage.AuditStatus.values()[evdenexMsg.getAuditState()]);
        // offsetCount grows only when the adapter call returns true.
        if (msgAdapter.updateOrAddMessage(message.getSessionId(), message, isAtBottom())) {
            offsetCount++;
        }
        updateUnreadBadge();
    }

    // Builds a placeholder row for a voice still arriving, with status RECEIVE_GOING, media path
    // "ready_voice" and no duration.
    public final void prepareVoiceMessage(String sessionId, long sourceId) {
        dismissVolumePopup();
        receivingVoice = true;
        long currentTimeMillis = System.currentTimeMillis();
        String sendTime = formatTime(currentTimeMillis);
        if (lastMessageTime != 0L && (currentTimeMillis - lastMessageTime) / 60000L < 3L) {
            sendTime = "";
        }
        MessageBean message = new MessageBean("收到语音消息", IMessage.MessageType.RECEIVE_VOICE.ordinal());
        GroupMemberBean groupMember = dbManager.getGroupMemberDao().getGroupMemberBean(groupId, sourceId);
        if (groupMember == null) {
            groupMember = new GroupMemberBean();
            groupMember.setUserId(sourceId);
        }
        String displayName = groupMember.getDisplayName(anonymous);
        message.setUserInfo(new UserBean(groupMember.getUserId(), displayName, IconResolver.resolve(groupMember.getIcon())));
        message.setMessageStatus(IMessage.MessageStatus.RECEIVE_GOING);
        message.setTimeString(sendTime);
        message.setMediaFilePath("ready_voice");
        message.setDuration(0L);
        message.setSessionId(sessionId);
        // Added 150 ms later, and only if the voice hasn't ended in the meantime.
        handler.postDelayed(() -> addPendingVoiceMessage(message), 150L);
    }

    public final void addPendingVoiceMessage(MessageBean message) {
        if (receivingVoice) {
            // Keyed by the same session id as the final row, which updateIncomingMessage passes
            // when it rebuilds it.
            msgAdapter.updateOrAddMessage(message.getSessionId(), message, isAtBottom());
        }
    }

    // Rebuilds a finished text or media row from its saved record for this group, updates or adds
    // it, and counts it for paging.
    public final void updateTextMessage(String sessionId) {
        EvdenexMsgBean evdenexMsg = dbManager.getChatDao().getMessageBySessionId(groupId, sessionId);
        if (evdenexMsg == null) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        String sendTime = formatTime(currentTimeMillis);
        if (lastMessageTime != 0L && (currentTimeMillis - lastMessageTime) / 60000L < 3L) {
            sendTime = "";
        }
        lastMessageTime = currentTimeMillis;
        long sourceId = evdenexMsg.getSourceid();
        GroupMemberBean groupMember = dbManager.getGroupMemberDao().getGroupMemberBean(groupId, sourceId);
        MessageBean message = new MessageBean(evdenexMsg.getText(), evdenexMsg.getMessagetype());
        // Sent text and location rows show the account's name and icon; every other type shows the
        // sender as a group member.
        if (evdenexMsg.getMessagetype() != IMessage.MessageType.SEND_TEXT.ordinal()
                && evdenexMsg.getMessagetype() != IMessage.MessageType.SEND_LOCATION.ordinal()) {
            if (groupMember == null) {
                groupMember = new GroupMemberBean();
                groupMember.setUserId(sourceId);
            }
            String displayName = groupMember.getDisplayName(anonymous);
            message.setUserInfo(new UserBean(groupMember.getUserId(), displayName,
                    IconResolver.resolve(groupMember.getIcon()), groupMember.getRole()));
        } else if (groupMember == null) {
            message.setUserInfo(new UserBean(account.getUidLong(), account.getNickName(), account.getIcon()));
        } else {
            message.setUserInfo(new UserBean(account.getUidLong(), account.getNickName(),
                    IconResolver.resolve(groupMember.getIcon())));
        }
        message.setMessageStatus(IMessage.MessageStatus.values()[evdenexMsg.getMessagestatus()]);
        message.setTimeString(sendTime);
        message.setOffline(evdenexMsg.isOffline());
        message.setSessionId(evdenexMsg.getSessionid());
        message.setTargetType(evdenexMsg.getTargettype());
        message.setMediaFilePath(evdenexMsg.getMediaFilePath());
        message.setAuditStatus(IMessage.AuditStatus.values()[evdenexMsg.getAuditState()]);
        msgAdapter.updateOrAddMessage(message.getSessionId(), message, isAtBottom());
        // Images (51) and videos (7) are appended to the preview lists.
        if (evdenexMsg.getPayloadtype() == 51) {
            mediaSessionIds.add(message.getSessionId());
            mediaItems.add(new MediaItem(1, message.getText(), message.getSessionId()));
        }
        if (evdenexMsg.getPayloadtype() == 7) {
            mediaSessionIds.add(message.getSessionId());
            mediaItems.add(new MediaItem(2, message.getText(), message.getSessionId()));
        }
        offsetCount++;
        updateUnreadBadge();
    }

    private void updateMessageStatus(String sessionId) {
        // Status 0 is skipped; other values map by ordinal onto the list row.
        int statusValue = dbManager.getChatDao().getMessageStatus(sessionId);
        if (statusValue == 0) return;
        msgAdapter.updateMessageStatus(sessionId, IMessage.MessageStatus.values()[statusValue]);
    }

    private void onVoiceEnd() {
    }

    // Registered once per instance with RECEIVER_NOT_EXPORTED, so broadcasts from other apps are
    // not delivered.
    private void registerMsgReceiver() {
        if (eventReceiver == null) {
            eventReceiver = new GroupEventReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("net.evdenex.im.msgservice.voice_start");
            filter.addAction("net.evdenex.im.msgservice.voice_end");
            filter.addAction("net.evdenex.im.msgservice.send_voice_end");
            filter.addAction("net.evdenex.im.msgservice.upgroupstate");
            filter.addAction("net.evdenex.im.msgservice.text_end");
            filter.addAction("net.evdenex.im.msgservice.cancelvoicerecord");
            filter.addAction("net.evdenex.im.update_msg_status");
            filter.addAction("net.evdenex.im.msgservice.sos.dialog");
            filter.addAction("com.solrerel.voice.ACTION_SEND_SIGN_IN_MESSAGE");
            filter.addAction("com.solrerel.voice.ACTION_UPDATE_AUDIT_MESSAGE_STATE");
            ContextCompat.registerReceiver(context, eventReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    private void unregisterMsgReceiver() {
        if (eventReceiver != null) {
            unregisterReceiver(eventReceiver);
        }
    }

    // Request code 200 is answered in onRequestPermissionsResult.
    public final void requestRecordPermission(View view) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 200);
    }

    // Request code 201 is answered in onRequestPermissionsResult, which opens the picker once all
    // are granted.
    public final void requestLocationPermission(View view) {
        ActivityCompat.requestPermissions(this, AppUtils.getLocationPermissions(), 201);
    }

    // Posts to the UI thread, where window flags are changed.
    private void keepScreenOn(boolean keepScreenOn) {
        runOnUiThread(() -> setKeepScreenOnFlag(keepScreenOn));
    }

    public final void setKeepScreenOnFlag(boolean keepScreenOn) {
        new StringBuilder().append("设置屏幕保持常亮: ").append(keepScreenOn);
        if (keepScreenOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public final void openAppSettings(View view) {
        AppUtils.openAppSettings(context, -1);
    }

    public final void openSystemSettings(View v) {
        AppUtils.openAppSettings(context, -1);
    }

    // Shown after a denied microphone request; confirming opens the app settings.
    private void showMicrophoneDialog() {
        new DialogIOSAlert(this)
                .setTitleText(getString(R.string.str_request_permission_title_txt))
                .setMessageText(getString(R.string.str_request_microphone_permission_txt))
                .setNegativeButton(getString(R.string.common_cancel), null)
                .setPositiveButton(getString(R.string.str_auto_run_go_setting_txt), this::openAppSettings)
                .showDialog();
    }

    // Explains the need before the system prompt; confirming requests microphone permission.
    private void showRecordPermissionDialog() {
        new DialogIOSAlert(context)
                .setTitleText(getString(R.string.str_request_permission_title_txt))
                .setMessageText(getString(R.string.voice_request_permission_tips))
                .setNegativeButton(getString(R.string.common_cancel), null)
                .setPositiveButton(getString(R.string.common_confirm), this::requestRecordPermission)
                .showDialog();
    }

    // Without location permission a dialog leads to the request; with it the picker opens with
    // request code 101.
    private void selectLocation() {
        if (!AppUtils.hasPermissions(AppUtils.getLocationPermissions())) {
            new DialogIOSAlert(context)
                    .setTitleText(getString(R.string.str_request_permission_title_txt))
                    .setMessageText(getString(R.string.send_location_request_permission_tips))
                    .setNegativeButton(getString(R.string.common_cancel), null)
                    .setPositiveButton(getString(R.string.common_confirm), this::requestLocationPermission)
                    .showDialog();
        } else {
            SelectLocationActivity.launch(this, 101);
        }
    }

    // Reads the newest page from the database and turns each record into a list row, resetting
    // paging so loadMoreHistory continues behind it.
    private List buildHistoryMessages() {
        List<MessageBean> list = new ArrayList<>();
        pageIndex = 1;
        offsetCount = 0; // reset offset count
        // The first page is read with offset 0 and the current pageSize.
        List<EvdenexMsgBean> msgList = dbManager.getChatDao()
                .getMessagePage(groupId, EvdenexMsg.TargetType.ToGroup.ordinal(), pageIndex, pageSize, offsetCount);
        // Rows beyond 20 become the offset for later pages: a first page of 43 gives offset 23,
        // page index 2 and size 20.
        offsetCount = pageSize - 20;
        pageSize = 20;
        pageIndex++;
        for (int i = 0; i < msgList.size(); i++) {
            EvdenexMsgBean msg = msgList.get(i);
            MessageBean message = new MessageBean(msg.getText(), msg.getMessagetype());
            // Own records use the account's name; others use the member row, or the name and
            // avatar stored with the record when the sender is not in the member table.
            if (msg.getSourceid() == userId) {
                GroupMemberBean groupMember = dbManager.getGroupMemberDao().getGroupMemberBean(groupId, account.getUidLong());
                if (groupMember == null) {
                    message.setUserInfo(new UserBean(account.getUidLong(),
                            account.getNickName(), account.getIcon()));
                } else {
                    message.setUserInfo(new UserBean(account.getUidLong(),
                            account.getNickName(), IconResolver.resolve(groupMember.getIcon())));
                }
            } else {
                long sourceId = msg.getSourceid();
                GroupMemberBean groupMember = dbManager.getGroupMemberDao().getGroupMemberBean(groupId, sourceId);
                if (groupMember == null) {
                    message.setUserInfo(new UserBean(sourceId, msg.getIuser_displayname(),
                            msg.getIuser_avatarfilepath()));
                } else {
                    String displayName = groupMember.getDisplayName(anonymous);
                    message.setUserInfo(new UserBean(groupMember.getUserId(), displayName,
                            IconResolver.resolve(groupMember.getIcon()), groupMember.getRole()));
                }
            }
            message.setMessageStatus(IMessage.MessageStatus.values()[msg.getMessagestatus()]);
            message.setMediaFilePath(msg.getMediaFilePath());
            message.setDuration(msg.getDuration());
            message.setOffline(msg.isOffline());
            message.setSessionId(msg.getSessionid());
            message.setTargetType(msg.getTargettype());
            message.setAuditStatus(IMessage.AuditStatus.values()[msg.getAuditState()]);
            String text = formatTime(msg.getTimestamp());
            long currentTimestamp = msg.getTimestamp();
            // The code treats index 0 as newest, so the entry at i + 1 is older. A row shows its
            // time unless the older one came under 3 minutes before, and the oldest row in the
            // page always shows.
            if (i + 1 < msgList.size()) {
                EvdenexMsgBean prevMsg = msgList.get(i + 1);
                long prevTimestamp = prevMsg.getTimestamp();
                long difference = currentTimestamp - prevTimestamp;
                if ((difference / 60000L) < 3L) {
                    text = "";
                }
            }
            // The newest record sets lastMessageTime, so the next message sent compares against
            // it.
            if (i == 0) {
                lastMessageTime = msg.getTimestamp();
            }
            message.setTimestamp(msg.getTimestamp());
            message.setTimeString(text);
            list.add(message);
            // Preview entries are inserted at the front while walking newest to oldest, leaving
            // both lists oldest first.
            if (msg.getPayloadtype() == 51) {
                mediaSessionIds.add(0, message.getSessionId());
                mediaItems.add(0, new MediaItem(1, message.getText(), message.getSessionId()));
            }
            if (msg.getPayloadtype() == 7) {
                mediaSessionIds.add(0, message.getSessionId());
                mediaItems.add(0, new MediaItem(2, message.getText(), message.getSessionId()));
            }
        }
        return list;
    }

    // Reads the next older page with the current index, size 20 and offsetCount, builds rows as
    // buildHistoryMessages does, and adds them to the list.
    private void loadMoreHistory() {
        List<MessageBean> list = new ArrayList<>();
        new StringBuilder().append("偏移量 mOffsetCount = ").append(offsetCount);
        List<EvdenexMsgBean> msgList = dbManager.getChatDao()
                .getMessagePage(groupId, EvdenexMsg.TargetType.ToGroup.ordinal(), pageIndex, pageSize, offsetCount);
        pageIndex++;
        for (int i = 0; i < msgList.size(); i++) {
            EvdenexMsgBean msg = msgList.get(i);
            MessageBean message = new MessageBean(msg.getText(), msg.getMessagetype());
            if (msg.getSourceid() == userId) {
                GroupMemberBean groupMember = dbManager.getGroupMemberDao().getGroupMemberBean(groupId, account.getUidLong());
                if (groupMember == null) {
                    message.setUserInfo(new UserBean(account.getUidLong(),
                            account.getNickName(), account.getIcon()));
                } else {
                    message.setUserInfo(new UserBean(account.getUidLong(),
                            account.getNickName(), IconResolver.resolve(groupMember.getIcon())));
                }
            } else {
                long sourceId = msg.getSourceid();
                GroupMemberBean groupMember = dbManager.getGroupMemberDao().getGroupMemberBean(groupId, sourceId);
                if (groupMember == null) {
                    message.setUserInfo(new UserBean(sourceId, msg.getIuser_displayname(),
                            msg.getIuser_avatarfilepath()));
                } else {
                    String displayName = groupMember.getDisplayName(anonymous);
                    message.setUserInfo(new UserBean(groupMember.getUserId(), displayName,
                            IconResolver.resolve(groupMember.getIcon()), groupMember.getRole()));
                }
            }
            message.setMessageStatus(IMessage.MessageStatus.values()[msg.getMessagestatus()]);
            message.setMediaFilePath(msg.getMediaFilePath());
            message.setDuration(msg.getDuration());
            message.setOffline(msg.isOffline());
            message.setSessionId(msg.getSessionid());
            message.setTargetType(msg.getTargettype());
            message.setAuditStatus(IMessage.AuditStatus.values()[msg.getAuditState()]);
            String text = formatTime(msg.getTimestamp());
            long currentTimestamp = msg.getTimestamp();
            // Same label rule as buildHistoryMessages; older pages don't touch lastMessageTime.
            if (i + 1 < msgList.size()
                    && (currentTimestamp - msgList.get(i + 1).getTimestamp()) / 60000L < 3L) {
                text = "";
            }
            message.setTimestamp(msg.getTimestamp());
            message.setTimeString(text);
            list.add(message);
            if (msg.getPayloadtype() == 51) {
                mediaSessionIds.add(0, message.getSessionId());
                mediaItems.add(0, new MediaItem(1, message.getText(), message.getSessionId()));
            }
            if (msg.getPayloadtype() == 7) {
                mediaSessionIds.add(0, message.getSessionId());
                mediaItems.add(0, new MediaItem(2, message.getText(), message.getSessionId()));
            }
        }
        // The load-more spinner stops even when nothing older was found.
        chatView.getRefreshLayout().finishLoadMore();
        if (!list.isEmpty()) {
            msgAdapter.addToEndChronologically(list);
            // Scrolls back 40 dp after adding the page.
            chatView.getMessageListView().smoothScrollBy(0, -ScreenUtil.dp2px(context, 40.0F));
        }
    }

    // Runs off the UI thread. It marks the group read, then rebuilds on the UI thread enough rows
    // to cover the current list plus the changed sessions: 40 rows and 3 ids rebuild 43.
    public final void reloadSessionMessages(ArrayList sessionIds) {
        dbManager.getChatDao().updateReceivedMessagesRead(groupId, 2);
        runOnUiThread(() -> {
            pageSize = msgAdapter.getItemCount() + sessionIds.size();
            mediaSessionIds.clear();
            mediaItems.clear();
            List allMessages = buildHistoryMessages();
            refreshMessages(allMessages);
        });
    }

    // The bottom position is checked before clearing, since clearing changes it; the list only
    // jumps to the bottom if it was there.
    public final void refreshMessages(List allMessages) {
        boolean isBottom = isAtBottom();
        msgAdapter.clear();
        msgAdapter.addToEndChronologically(allMessages);
        if (isBottom) {
            scrollToBottom();
        }
    }

    // True when the last row is visible; an empty list also gives true, as both sides are -1.
    private boolean isAtBottom() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) msgAdapter.getLayoutManager();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int itemCount = msgAdapter.getItemCount();
        return lastVisibleItemPosition == itemCount - 1;
    }

    // Jumps without animation to the last row.
    private void scrollToBottom() {
        chatView.getMessageListView().scrollToPosition(
                msgAdapter.getItemCount() - 1);
    }

    // Smooth-scrolls to the position one past the last row.
    private void scrollToLatest() {
        chatView.getMessageListView().smoothScrollToPosition(
                msgAdapter.getItemCount());
    }

    // Tapping the voice that is already playing stops it; any other voice stops the current one
    // and starts a new player for its file.
    private void playVoice(MessageBean message, boolean autoNext) {
        message.getSessionId();
        currentVoiceMessage = message;
        // lastMsgId tracks the row whose play animation is running.
        if (ViewHolderController.getInstance().getLastMsgId().equals(message.getSessionId())) {
            // 再次点击正在播放的语音，停止播放
            if (voicePlayer != null && voicePlayer.isPlaying()) {
                voicePlayer.stop();
            }
            msgAdapter.setCurPlayVoiceMsgId("");
            AudioFocusUtil.abandonAudioFocus(this);
        } else {
            if (voicePlayer != null && voicePlayer.isPlaying()) {
                voicePlayer.stop();
            }
            // The old player is only stopped before the field is replaced.
            voicePlayer = new VoiceMessagePlayer(message.getMediaFilePath());
            voicePlayer.setOnEventListener(new VoiceMessagePlayer.OnEventListener() {
                @Override
                public void onEvent(VoiceMessagePlayer player, long state) {
                    // Events are handled on the UI thread.
                    runOnUiThread(() -> handlePlayerEvent(state, player, autoNext));
                }

                @Override
                public void onStart(VoiceMessagePlayer player) {
                    // Playback keeps the screen on, starts proximity sensing and takes audio
                    // focus.
                    keepScreenOn(true);
                    startProximitySensor();
                    AudioFocusUtil.requestAudioFocus(context);
                    EvdenexIMApp.getInstance().setLoginFlag(true);
                }

                public final void handlePlayerEvent(long state, VoiceMessagePlayer player, boolean playNext) {
                    int event = (int) state;
                    // Event -3 stops playback and resets the row and animation; -2 means the file
                    // is missing; -1 only releases screen and sensor. Other events count as
                    // completion only when the player state is 2.
                    if (event == -3) {
                        keepScreenOn(false);
                        stopProximitySensor();
                        if (player != null && player.isPlaying()) {
                            player.stop();
                        }
                        msgAdapter.setCurPlayVoiceMsgId("");
                        ViewHolderController.getInstance().notifyAnimStop();
                        ViewHolderController.getInstance().setLastMsgId("",
                                currentVoiceMessage.getType() == IMessage.MessageType.SEND_VOICE.ordinal());
                        AudioFocusUtil.abandonAudioFocus(context);
                        return;
                    }
                    if (event == -2) {// 文件不存在
                        keepScreenOn(false);
                        stopProximitySensor();
                        ToastUtil.show(context, R.string.str_file_not_exist);
                        msgAdapter.setCurPlayVoiceMsgId("");
                        ViewHolderController.getInstance().notifyAnimStop();
                        ViewHolderController.getInstance().setLastMsgId("",
                                currentVoiceMessage.getType() == IMessage.MessageType.SEND_VOICE.ordinal());
                        return;
                    }
                    if (event == -1) {
                        keepScreenOn(false);
                        stopProximitySensor();
                        return;
                    }
                    if (player.getState() == 2) {// 播放完成
                        msgAdapter.setCurPlayVoiceMsgId("");
                        ViewHolderController.getInstance().notifyAnimStop();
                        ViewHolderController.getInstance().setLastMsgId("",
                                currentVoiceMessage.getType() == IMessage.MessageType.SEND_VOICE.ordinal());
                        EvdenexIMApp.getInstance().setLoginFlag(false);
                        // A voice being sent ends the auto-play chain here.
                        if (netWorker.isSendingVoice) {
                            keepScreenOn(false);
                            stopProximitySensor();
                            return;
                        }
                        if (playNext) {// 连续播放下一条未听语音
                            // The next unheard voice plays with autoNext still true, so the chain
                            // runs until none is left.
                            MessageBean next = findNextVoiceMessage(currentVoiceMessage);
                            if (next != null) {
                                playVoice(next, true);
                                ViewHolderController.getInstance().setLastMsgId(next.getSessionId(), false);
                                return;
                            }
                        }
                        keepScreenOn(false);
                        stopProximitySensor();
                        AudioFocusUtil.abandonAudioFocus(context);
                    }
                }
            });
            boolean speakerMode = AppPrefs.getCurrentUserPrefs().getBooleanOr("keySpeakerMode", true);
            // The speaker is used only in speaker mode with nothing near the sensor.
            AudioFocusUtil.setSpeakerOn(context, speakerMode && !nearSensor);
            voicePlayer.play(true, speakerMode && !nearSensor);
        }
    }

    // Scans forward from the current row for the next row of view type 7; a hit is marked listened
    // and highlighted, and none found returns null.
    private MessageBean findNextVoiceMessage(MessageBean message) {
        int position = msgAdapter.getMessagePositionById(message.getSessionId());
        do {
            position++;
        } while (position < msgAdapter.getItemCount() && msgAdapter.getItemViewType(position) != 7);
        MessageBean next;
        if (position < msgAdapter.getItemCount()) {
            next = (MessageBean) msgAdapter.getMessageList().get(position);
            if (next.getType() == IMessage.MessageType.RECEIVE_VOICE.ordinal()) {
                IMessage.MessageStatus listened = IMessage.MessageStatus.RECEIVE_LISTENED;
                if (next.getMessageStatus() != listened) {
                    dbManager.getChatDao().updateMessageStatus(next.getSessionId(), listened.ordinal());
                }
            }
            msgAdapter.setCurPlayVoiceMsgId(next.getSessionId());
            msgAdapter.notifyItemChanged(position);
        } else {
            next = null;
        }
        return next;
    }

    private void stopVoicePlayback() {
        // Only acts while the player is playing; the row and animation are reset using the current
        // voice's type.
        if (voicePlayer != null && voicePlayer.isPlaying()) {
            voicePlayer.stop();
            msgAdapter.setCurPlayVoiceMsgId("");
            ViewHolderController.getInstance().notifyAnimStop();
            ViewHolderController.getInstance().setLastMsgId("",
                    currentVoiceMessage.getType() == IMessage.MessageType.SEND_VOICE.ordinal());
        }
    }

    private void startProximitySensor() {
        // Sensing stays off unless the auto-switch-to-handset preference is set, and doesn't start
        // with a headset connected.
        if (!AppPrefs.getCurrentUserPrefs().getBoolean("keyAutoSwitchHandsetMode")) {
            return;
        }
        if (AudioFocusUtil.isHeadsetConnected(context)) {
            return;
        }
        // Registers once; later calls find the manager set and return.
        if (sensorManager == null) {
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            Sensor proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            if (proximitySensor != null) {
                sensorManager.registerListener(sensorListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    private void stopProximitySensor() {
        // Resets the near state so the next playback picks its route afresh; the audio mode is
        // only reset when no headset is connected.
        nearSensor = false;
        if (!AudioFocusUtil.isHeadsetConnected(context)) {
            AudioFocusUtil.resetAudioMode(this);
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
            sensorManager = null;
            ProximityScreenHelper.release();
        }
    }

    // 取消切回上一个会话的计划，keepCurrent为true时把当前群记为返回目标
    private void setRecordingFlag(boolean keepCurrent) {
        if (handler.hasMessages(333)) {
            handler.removeMessages(333);
        }
        if (keepCurrent) {
            prevTargetType = 2L;
            prevId = groupId;
            if (netWorker != null) {
                netWorker.replyThisChat();
            }
        }
    }

    private void showVolumePopup() {
        // The popup is 90% of the window wide and offset 5% from the left, which centres it: at
        // 1080 px it is 972 px wide starting at 54.
        int windowWidth = getWindow().getDecorView().getWidth();
        View rootView = View.inflate(this, R.layout.popup_item_volume_control, null);
        autoPlaySwitch = rootView.findViewById(R.id.sw_auto_play);
        // Checked means auto-play, shown when tip state is anything other than 1.
        autoPlaySwitch.setChecked(userGroup.getMsgTipState() != 1);
        autoPlaySwitch.setOnCheckedChangeListener((buttonView, isAuto) -> onAutoPlayChanged(buttonView, isAuto));
        SeekBar sb = rootView.findViewById(R.id.sb_volume);
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Without BLE the bar sets the system music volume; with BLE the chosen level goes
                // to the primary device as a raw command.
                if (!netWorker.isBleConnected()) {
                    try {
                        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        //设置系统媒体音量
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), 0);
                    } catch (Exception e) {
                        Logger3.log(e.toString());
                    }
                } else {
                    Device device = BluetoothService.getActiveInstance().getPrimaryDevice();
                    if (device != null) {
                        BleManager.getInstance(context).getOrCreateBleController(device.getDevAddr())
                                .sendRawCommand(5, (byte) 1, (byte) seekBar.getProgress());
                    }
                }
            }
        });
        // Without BLE the range is the music stream's own max and current level; with BLE it is 0
        // to 15, starting at 10 when the device level is unknown (negative).
        if (!netWorker.isBleConnected()) {
            try {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//获取系统最大音量
                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); //获取当前值
                sb.setMax(maxVolume);
                sb.setProgress(currentVolume);
            } catch (Exception e) {
                Logger3.log(e.toString());
            }
        } else {
            Device device = BluetoothService.getActiveInstance().getPrimaryDevice();
            int volume;
            if (device != null) {
                volume = BleManager.getInstance(context).getOrCreateBleController(device.getDevAddr()).selectedValue;
            } else {
                volume = -1;
            }
            sb.setMax(15);
            sb.setProgress(volume < 0 ? 10 : volume);
        }

        volumePopup = new PopupWindow(rootView, (int) (windowWidth * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        volumePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        volumePopup.setOutsideTouchable(true);

        // While the shared player is active and has an anchor view, the popup is placed after that
        // view has laid out.
        if (VoicePlayerManager.getInstance().isActive()) {
            View anchor = VoicePlayerManager.getInstance().getAnchorView();
            if (anchor != null) {
                anchor.post(() -> positionVolumePopup(anchor, windowWidth));
            } else {
                volumePopup.showAsDropDown(chatView.getNavView(), (int) (windowWidth * 0.1 / 2), 40);
            }
        } else {
            volumePopup.showAsDropDown(chatView.getNavView(), (int) (windowWidth * 0.1 / 2), 40);
        }
    }

    public final void positionVolumePopup(View anchor, int windowWidth) {
        // The vertical offset is the anchor's height plus 100 px below the nav bar.
        int anchorY = anchor.getHeight();
        if (volumePopup.isShowing()) {
            volumePopup.update(chatView.getNavView(), (int) (windowWidth * 0.1 / 2), anchorY + 100,
                    (int) (windowWidth * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            volumePopup.showAsDropDown(chatView.getNavView(), (int) (windowWidth * 0.1 / 2), anchorY + 100);
        }
    }

    private void dismissVolumePopup() {
        if (volumePopup != null) {
            volumePopup.dismiss();
        }
    }

    public final void markGroupRead() {
        dbManager.getChatDao().updateReceivedMessagesRead(groupId, 2);
    }

    private String formatTime(long timeMill) {
        return TimeUtils.formatChatTime(timeMill);
    }

    public void setupBackPressCallback() {
        // In audit mode back only leaves audit; otherwise it closes the screen.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (msgAdapter.isAuditMessage()) {
                    setAuditMode(false);
                    return;
                }
                finish();
            }
        });
    }

    private void openGalleryPicker() {
        // Opens a multi-select picker for images and videos, at most 9 videos, portrait, without
        // the camera tile; each result is sent as its own message.
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofAll())
                .isDisplayCamera(false)
                .setSelectorUIStyle(PictureUiStyleFactory.create())
                .setRequestedOrientation(1)
                .setImageEngine(ImageEngineFactory.create())
                .setEditMediaInterceptListener(EditMediaInterceptFactory.create())
                .setSelectionMode(2)
                .isDirectReturnSingle(false)
                .isOriginalControl(false)
                .isOriginalSkipCompress(false)
                .isWithSelectVideoImage(true)
                .isVideoPauseResumePlay(false)
                .isUseSystemVideoPlayer(false)
                .setMaxVideoSelectNum(9)
                .setPermissionsInterceptListener(new OnPermissionsInterceptListener() {
                    @Override
                    public void requestPermission(Fragment fragment, String[] permissionArray,
                                                  OnRequestPermissionListener call) {
                        // Granted permissions skip the dialog; otherwise a dialog explains camera
                        // or album access before requesting.
                        if (hasPermissions(fragment, permissionArray)) {
                            call.onCall(permissionArray, true);
                            return;
                        }
                        String content = Arrays.toString(permissionArray).contains(Manifest.permission.CAMERA)
                                ? getString(R.string.capture_request_permission_tips)
                                : getString(R.string.photo_album_request_permission_tips);
                        new DialogIOSAlert(fragment.getContext())
                                .setTitleText(getString(R.string.str_request_permission_title_txt))
                                .setMessageText(content)
                                .setMsgColor(ContextCompat.getColor(context, R.color.colorPrimary))
                                .setNegativeButton(getString(R.string.common_cancel), null)
                                .setPositiveButton(getString(R.string.common_confirm), v ->
                                        proceedWithPermission(fragment, permissionArray, call, v))
                                .showDialog();
                    }

                    private void proceedWithPermission(Fragment fragment,
                                                       final String[] permissionArray,
                                                       OnRequestPermissionListener call, View v) {
                        requestPermissionsNow(fragment, permissionArray, call);
                    }

                    private void requestPermissionsNow(Fragment fragment, final String[] permissionArray,
                                                       OnRequestPermissionListener call) {
                        // The picker is told true or false according to the system result.
                        PermissionChecker.getInstance().requestPermissions(fragment, permissionArray, new PermissionResultCallback() {
                            @Override
                            public void onGranted() {
                                call.onCall(permissionArray, true);
                            }

                            @Override
                            public void onDenied() {
                                call.onCall(permissionArray, false);
                            }
                        });
                    }

                    @Override
                    public boolean hasPermissions(Fragment fragment, String[] permissionArray) {
                        return PermissionChecker.checkSelfPermission(fragment.getContext(), permissionArray);
                    }
                })
                .setPermissionDeniedListener((fragment, permissionArray, requestCode, call) ->
                        onPermissionDenied(fragment, permissionArray, requestCode, call))
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        for (LocalMedia media : result) {
                            String path;
                            // A cropped file is sent when one exists, otherwise the original.
                            if (media.isCut() && !TextUtils.isEmpty(media.getCutPath())) {
                                // 裁剪过
                                path = media.getCutPath();
                            } else {
                                // 原图
                                path = media.getPath();
                            }
                            // No thumbnail path is passed; types other than image (1) and video
                            // (2) are dropped by sendMedia.
                            sendMedia(path, null, PictureMimeType.getMimeType(media.getMimeType()));
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    // Builds the favorite data on a background thread, uploads it, and on success saves a local
    // copy through the draft table.
    private void favoriteMessage(MessageBean message) {
        AppExecutors.getInstance().background().execute(new Runnable() {
            @Override
            public void run() {
                String content = message.getText();
                String text = message.getText();
                // Payload type 4 is the default for unlisted types; images use 51, voice 6, video
                // 7 and location 14.
                int payloadType = 4;
                boolean readFile;
                switch (message.getType()) {
                    case 3:
                    case 4:// 图片
                        // Images and videos take their text from the saved record rather than the
                        // list row.
                        text = dbManager.getChatDao().getMessageBySessionId(groupId, message.getSessionId()).getText();
                        payloadType = 51;
                        readFile = false;
                        break;
                    case 5:
                    case 6:// 语音
                        // Voice uploads the file's encoded bytes as text while the file path
                        // becomes the local content.
                        content = message.getMediaFilePath();
                        payloadType = 6;
                        readFile = true;
                        break;
                    case 7:
                    case 8:// 视频
                        text = dbManager.getChatDao().getMessageBySessionId(groupId, message.getSessionId()).getText();
                        payloadType = 7;
                        readFile = false;
                        break;
                    case 9:
                    case 10:// 位置
                        payloadType = 14;
                        readFile = false;
                        break;
                    default:
                        readFile = false;
                        break;
                }
                if (readFile) {
                    String path = message.getMediaFilePath();
                    if (!TextUtils.isEmpty(path)) {
                        File recordPath = new File(path);
                        FileInputStream inputStream = null;
                        try {
                            if (recordPath.exists()) {
                                // 语音文件按48字节分块加密后Base64上传
                                String key = DeviceUtil.getDeviceUUID(context);
                                inputStream = new FileInputStream(recordPath);
                                // Each 48-byte block is zero-filled before its read, so a short
                                // final read leaves zeros in the tail; every block's XOR output is
                                // appended, and the whole is Base64 encoded when the stream ends.
                                byte[] datas = new byte[48];
                                byte[] result = new byte[0];
                                while (true) {
                                    Arrays.fill(datas, (byte) 0);
                                    // A missing file or a read error leaves text as the row's
                                    // text.
                                    if (inputStream.read(datas) < 0) {
                                        text = Base64.encodeToString(result, Base64.DEFAULT);
                                        break;
                                    }
                                    byte[] encoded = ByteXorCipher.xor(datas, key.getBytes());
                                    result = Arrays.copyOf(result, result.length + encoded.length);
                                    System.arraycopy(encoded, 0, result, result.length -
                                            encoded.length, encoded.length);
                                }
                            }
                        } catch (Exception e) {
                            Logger3.log(e.toString());
                        } finally {
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                    Logger3.log(e.toString());
                                }
                            }
                        }
                    }
                }
                final int favoritePayloadType = payloadType;
                final String favoriteContent = content;
                // Target type 2 with this group's id; sender, session, timestamp and duration come
                // from the row.
                NetApiClient.getInstance().addFavorite(groupId, 2,
                        message.getFromUser().getId(),
                        message.getSessionId(),
                        favoritePayloadType,
                        text,
                        message.getTimestamp(),
                        message.getDuration(),
                        new DefaultNetCallback(context, true) {
                            @Override
                            public void onBusinessResult(int returnCode,
                                                         String msg, String data, long other, String returnExtras) {
                                super.onBusinessResult(returnCode, msg, data, other, returnExtras);
                                ToastUtil.show(GroupChatActivity.this.context, R.string.str_favorite_succeed);
                                AppExecutors.getInstance().background().execute(() ->
                                        saveFavorite(message, favoritePayloadType, favoriteContent, other));
                            }

                            private void saveFavorite(MessageBean message, int payloadType,
                                                      String content, long other) {
                                // The sender id string is parsed as a number.
                                long sourceId = Long.parseLong(message.getFromUser().getId());
                                EvdenexMsgBean evdenexMsg = new EvdenexMsgBean();
                                evdenexMsg.setTargetid(groupId);
                                evdenexMsg.setSourceid(sourceId);
                                evdenexMsg.setTargettype(2);
                                evdenexMsg.setSessionid(message.getSessionId());
                                evdenexMsg.setTimestamp(message.getTimestamp());
                                evdenexMsg.setPayloadtype(payloadType);
                                evdenexMsg.setMessagetype(message.getType());
                                // Status 10 for others' messages, 2 for the user's own.
                                evdenexMsg.setMessagestatus(sourceId != userId ? 10 : 2);
                                evdenexMsg.setText(content);
                                evdenexMsg.setDuration(message.getDuration());
                                // The time string column holds the value the server returned as
                                // other.
                                evdenexMsg.setTimestring(other);
                                dbManager.getDraftDao().saveFavorite(evdenexMsg);
                            }
                        });
            }
        });
    }

    // A fragment without a context reports TRUE to the picker; otherwise FALSE is reported and a
    // rationale for the first permission shows.
    public final void onPermissionDenied(Fragment fragment, String[] permissionArray,
                                         int requestCode, OnCallbackListener call) {
        Context context = fragment.getContext();
        if (context == null) {
            call.onCall(Boolean.TRUE);
        } else {
            call.onCall(Boolean.FALSE);
            showPermissionRationale(context, permissionArray[0]);
        }
    }

    // Picks the message by permission: location, storage or media, camera, or a general text;
    // confirming opens the app settings.
    private void showPermissionRationale(Context context, String permission) {
        String message = getString(R.string.str_request_permission_txt);
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                message = getString(R.string.str_request_location_permission_txt);
                break;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.READ_MEDIA_IMAGES:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                message = getString(R.string.str_request_storage_permission_txt);
                break;
            case Manifest.permission.CAMERA:
                message = getString(R.string.str_request_camera_capture_permission_txt);
                break;
            default:
                break;
        }
        new DialogIOSAlert(context)
                .setTitleText(getString(R.string.str_request_permission_title_txt))
                .setMessageText(message)
                .setMsgColor(ContextCompat.getColor(this.context, R.color.colorPrimary))
                .setNegativeButton(getString(R.string.common_cancel), null)
                .setPositiveButton(getString(R.string.str_auto_run_go_setting_txt), this::openSystemSettings)
                .showDialog();
    }

    // A checked switch means auto-play, sent as tip state 0; unchecked sends 1.
    public final void onAutoPlayChanged(CompoundButton buttonView, boolean isAuto) {
        updateGroupMsgTip(autoPlaySwitch, !isAuto);
    }

    // Sends tip state 1 or 0 to the server; on success it stores the state on the bean and in the
    // database and updates the icon.
    private void updateGroupMsgTip(SwitchCompat view, final boolean newValue) {
        GroupApi.getInstance().setMsgTip(context, TAG, groupId, newValue ? 1 : 0,
                new DefaultNetCallback(context) {
                    @Override
                    public void onBusinessResult(int returnCode, String msg, String data, long other, String returnExtras) {
                        super.onBusinessResult(returnCode, msg, data, other, returnExtras);
                        userGroup.setMsgTipState(newValue ? 1 : 0);
                        dbManager.getUserGroupDao().updateIsMsgTip(groupId, userId, newValue ? 1 : 0);
                        chatView.getNavView().getRightIcon2().setImageResource(newValue ?
                                R.drawable.ic_volume_on : R.drawable.ic_volume_off);
                        // Turning tips off (0) while the shared player is playing this group
                        // disables, pauses and stops it.
                        if (!newValue && VoicePlayerManager.getInstance().isActive()
                                && VoicePlayerManager.getInstance().targetType == 2
                                && VoicePlayerManager.getInstance().targetId == groupId) {
                            VoicePlayerManager.getInstance().setEnabled(false);
                            VoicePlayerManager.getInstance().setPaused(true);
                            VoicePlayerManager.getInstance().stop();
                        }
                    }

                    @Override
                    public void handleError(int returnCode, String msg) {
                        super.handleError(returnCode, msg);
                        // On error the switch goes back to its old state with its listener
                        // detached, so the revert doesn't send another request.
                        if (view != null) {
                            view.setOnCheckedChangeListener(null);
                            view.setChecked(newValue);
                            view.setOnCheckedChangeListener((buttonView, isAuto) -> onAutoPlayChanged(buttonView, isAuto));
                        }
                    }
                });
    }

    // Opens the member picker with request code 21 when an ASCII or full-width @ is typed;
    // returning null keeps the typed text unchanged.
    public class AtInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source.toString().equals("@") || source.toString().equalsIgnoreCase("＠")) {
                boolean isAdmin = group.getAdminUserId() == userId;
                SelectAtUserActivity.launchForResult((BaseActivity) context, groupId, isAdmin, 21);
            }
            return null;
        }
    }

    // Sends one message's payload in 400-byte parts on its own thread and settles its status:
    // failed on a write error, on connection timeout, or when the session still awaits a reply 30
    // s after sending.
    public class MessageSender implements Runnable {
        public final String text;
        public final EvdenexMsg.Builder builder;
        public final MessageBean message;

        public MessageSender(String text, EvdenexMsg.Builder builder, MessageBean message) {
            this.text = text;
            this.builder = builder;
            this.message = message;
        }

        @Override
        public void run() {
            try {
                // Empty payloads aren't sent and keep their saved status.
                if (TextUtils.isEmpty(text)) {
                    return;
                }

                long timeStamp = System.currentTimeMillis();
                byte[] bv = text.getBytes(StandardCharsets.UTF_8);
                int length = bv.length;
                new StringBuilder().append("bv.length = ").append(length);
                // A 1000-byte payload gives k 2 and r 200: parts 1 and 2 of 400 bytes, then part 3
                // of 200 with the last-part flag. 800 bytes gives k 2 and r 0, and part 2 carries
                // the flag.
                int k = length / 400; // 要分成 k 块
                int r = length % 400; // 最后的小块大小

                byte[] datas = new byte[400];
                String sessionId = builder.build().getSessionId();
                // Registered as awaiting a reply before the first part goes out; the status checks
                // below read this registration.
                netWorker.addNoReplySessionId(sessionId);
                int partIndex = 0;
                boolean sendResult = true;
                for (int i = 0; i < k; i++) {
                    Arrays.fill(datas, (byte) 0);
                    System.arraycopy(bv, i * 400, datas, 0, 400);
                    // Each part is encoded in place by ByteUtils before it is wrapped.
                    ByteUtils.encode(datas);
                    ByteString buffer = ByteString.copyFrom(datas);
                    builder.setPartNumber(++partIndex);
                    if (r == 0 && i == k - 1) // 最后一块
                    {
                        builder.setPartNumber(partIndex | 0xf0000000);
                    }
                    builder.setPayloadLen(buffer.size());
                    builder.setPayloadBytes(buffer);
                    boolean canWrite = netWorker.nativeIsConnected();
                    // Waits in 100 ms steps for a connection; SEND_TIMEOUT counts from the start
                    // of the whole send, not per part.
                    while (!canWrite) {
                        long curTimeStamp = System.currentTimeMillis();
                        if (curTimeStamp - timeStamp >= NetWorkerService.SEND_TIMEOUT) {
                            onSessionSendFailed(sessionId);
                            return;
                        }
                        Thread.sleep(100L);
                        canWrite = netWorker.nativeIsConnected();
                    }
                    byte[] packet = builder.build().toByteArray();
                    // A failed write is remembered, but the remaining parts are still sent.
                    if (!netWorker.nativeSendData(packet)) {
                        sendResult = false;
                    }
                    // 80 ms gap after each full part.
                    Thread.sleep(80L);
                    new StringBuilder().append("send msg: => ").append(sendResult).append("\n").append(builder);
                }

                if (r > 0) {
                    byte[] datas2 = new byte[r];
                    System.arraycopy(bv, length - r, datas2, 0, r);
                    ByteUtils.encode(datas2);
                    ByteString buffer = ByteString.copyFrom(datas2);
                    // The remainder is the last part: its number, one after the full parts,
                    // carries the 0xf0000000 flag.
                    builder.setPartNumber(partIndex + 1 | 0xf0000000);
                    builder.setPayloadLen(buffer.size());
                    builder.setPayloadBytes(buffer);
                    boolean canWrite = netWorker.nativeIsConnected();
                    while (!canWrite) {
                        long curTimeStamp = System.currentTimeMillis();
                        if (curTimeStamp - timeStamp >= NetWorkerService.SEND_TIMEOUT) {
                            onSessionSendFailed(sessionId);
                            return;
                        }
                        Thread.sleep(100L);
                        canWrite = netWorker.nativeIsConnected();
                    }
                    byte[] packet = builder.build().toByteArray();
                    if (!netWorker.nativeSendData(packet)) {
                        sendResult = false;
                    }
                    new StringBuilder().append("send msg: => ").append(sendResult).append("\n").append(builder);
                }

                // The stored status is rewritten only while the session still awaits a reply.
                if (netWorker.isContainsSessionId(sessionId)) {
                    dbManager.getChatDao().updateMessageStatus(message.getSessionId(),
                            sendResult ? IMessage.MessageStatus.SEND_GOING.ordinal() :
                                    IMessage.MessageStatus.SEND_FAILED.ordinal());
                    message.setMessageStatus(sendResult ? IMessage.MessageStatus.SEND_GOING :
                            IMessage.MessageStatus.SEND_FAILED);
                }

                // On failure the registration is dropped and the toast and row refresh run on the
                // UI thread; on success the sender waits 30 s and fails the message if it is still
                // unanswered.
                if (!sendResult) {
                    netWorker.removeNoReplySessionId(sessionId);
                    runOnUiThread(this::notifySendFailed);
                } else if (netWorker.isContainsSessionId(sessionId)) {
                    // 30秒内没有回执视为发送失败
                    Thread.sleep(30000L);
                    onSessionSendFailed(sessionId);
                }
            } catch (InterruptedException e) {
                Logger3.log(e.toString());
            }
        }

        public final void notifySendFailed() {
            ToastUtil.show(context, R.string.msg_network_failed);
            // The row is refreshed only when the message targets this group.
            if (builder.getTargetId() == groupId) {
                msgAdapter.updateMessage(message);
            }
        }

        public final void onSessionSendFailed(String sessionId) {
            // A session no longer awaiting a reply is left alone, so the timeout and 30 s paths
            // can't fail it twice.
            if (!netWorker.isContainsSessionId(sessionId))
                return;

            netWorker.removeNoReplySessionId(sessionId);
            MessageDao messageDao = dbManager.getChatDao();
            IMessage.MessageStatus status = IMessage.MessageStatus.SEND_FAILED;
            messageDao.updateMessageStatus(message.getSessionId(), status.ordinal());
            message.setMessageStatus(status);
            // The broadcast reaches GroupEventReceiver, which reloads the row's status from the
            // database.
            Intent intent = new Intent("net.evdenex.im.update_msg_status");
            intent.putExtra("sessionId", sessionId);
            sendBroadcast(intent);
        }
    }

    public class GroupEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread; voice and text end events for other groups or non-group
            // targets are ignored.
            String action = intent.getAction();
            if (action == null) return;
            switch (action) {
                case "com.solrerel.voice.ACTION_SEND_SIGN_IN_MESSAGE": {
                    long targetGroupId = intent.getLongExtra("group_id", 0L);
                    // Only a sign-in for this group is sent here.
                    if (groupId == targetGroupId) {
                        sendSignInMessage();
                    }
                    break;
                }
                case "net.evdenex.im.update_msg_status": {
                    String sessionId = intent.getStringExtra("sessionId");
                    updateMessageStatus(sessionId);
                    break;
                }
                case "net.evdenex.im.msgservice.voice_start": {
                    // An incoming voice cancels any switch-back without changing the return
                    // target.
                    setRecordingFlag(false);
                    String sessionId = intent.getStringExtra("sessionId");
                    long sourceId = intent.getLongExtra("sourceId", 0L);
                    long targetId = intent.getLongExtra("targetId", 0L);
                    if (intent.getIntExtra("targetType", 0) != EvdenexMsg.TargetType.ToGroup.ordinal()) {
                        return;
                    }
                    if (targetId != groupId) {
                        return;
                    }
                    // Playback stops before the placeholder row is prepared.
                    stopVoicePlayback();
                    prepareVoiceMessage(sessionId, sourceId);
                    break;
                }
                case "com.solrerel.voice.ACTION_UPDATE_AUDIT_MESSAGE_STATE": {
                    long targetGroupId = intent.getLongExtra("groupId", 0L);
                    ArrayList<String> sessionIds = intent.getStringArrayListExtra("sessionIds");
                    // Audit updates for other groups are ignored.
                    if (targetGroupId != groupId) {
                        return;
                    }
                    processSessionIds(sessionIds);
                    break;
                }
                case "net.evdenex.im.msgservice.upgroupstate": {
                    int groupState = intent.getIntExtra("groupState", 0);
                    // State 10 means joined and 11 left; other states only reload group info.
                    if (groupState == 10 || groupState == 11) {
                        joined = groupState == 10;
                    }
                    loadGroupInfo();
                    break;
                }
                case "net.evdenex.im.msgservice.text_end": {
                    String sessionId = intent.getStringExtra("sessionId");
                    long targetId = intent.getLongExtra("targetId", 0L);
                    if ((long) intent.getIntExtra("targetType", 0) != EvdenexMsg.TargetType.ToGroup.ordinal()) {
                        return;
                    }
                    if (targetId != groupId) {
                        return;
                    }
                    updateTextMessage(sessionId);
                    break;
                }
                case "net.evdenex.im.msgservice.send_voice_end": {
                    // The warnings show, but the row is still updated.
                    if (!joined) {
                        ToastUtil.show(GroupChatActivity.this.context, R.string.str_is_not_group_txt);
                    }
                    if (forbidSpeaking) {
                        ToastUtil.show(GroupChatActivity.this.context, R.string.str_forbid_speaking_txt);
                    }
                    if (group.getState() != 1) {
                        ToastUtil.show(GroupChatActivity.this.context, R.string.str_group_manager_has_disband_the_group);
                    }
                    String sessionId = intent.getStringExtra("sessionId");
                    long sourceId = intent.getLongExtra("sourceId", 0L);
                    updateIncomingMessage(sessionId, sourceId, IMessage.MessageType.SEND_VOICE.ordinal(), 0);
                    break;
                }
                case "net.evdenex.im.msgservice.voice_end": {
                    String sessionId = intent.getStringExtra("sessionId");
                    long sourceId = intent.getLongExtra("sourceId", 0L);
                    long targetId = intent.getLongExtra("targetId", 0L);
                    int targetType = intent.getIntExtra("targetType", 0);
                    int skipType = intent.getIntExtra("skipType", 0);
                    if (targetType != EvdenexMsg.TargetType.ToGroup.ordinal()) {
                        return;
                    }
                    if (targetId != groupId) {
                        return;
                    }
                    updateIncomingMessage(sessionId, sourceId, IMessage.MessageType.RECEIVE_VOICE.ordinal(), skipType);
                    // skipType 2 skips onVoiceEnd.
                    if (skipType != 2) {
                        onVoiceEnd();
                    }
                    break;
                }
                case "net.evdenex.im.msgservice.sos.dialog":
                    // The SOS dialog action stops local voice playback.
                    stopVoicePlayback();
                    break;
                case "net.evdenex.im.msgservice.cancelvoicerecord":
                    // Discards the recording in progress.
                    chatView.getChatInputView().getRecordVoiceButton().giveUpRecord();
                    break;
                default:
                    break;
            }
        }
    }

    public class UnreadScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Stored so image loads can tell whether the list is idle.
            scrollState = newState;
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null) {
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // Hides the tip and clears unreadCount once more rows lie from the first visible
                // row to the end than unread plus new rows: with 50 rows, 10 unread and 2 new, it
                // hides when the first visible row is below 38.
                if (layoutManager.getItemCount() - firstVisibleItemPosition > unreadCount + offsetCount) {
                    chatView.getGoUnread().setVisibility(View.GONE);
                    unreadCount = 0;
                }
            }
        }
    }

    // Accessors under the names the rest of the chat code calls.

    public static void favoriteMessageFor(GroupChatActivity a, MessageBean message) { a.favoriteMessage(message); }

    // Same as launchFromContext.
    public static void start(Context context, long groupId) { launchFromContext(context, groupId); }
}
