package com.solrerel.voice.network;
import android.app.Service;
import android.app.job.JobScheduler;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.os.CountDownTimer;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import androidx.recyclerview.widget.RecyclerView;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.audio.VoicePlayerQueue;
import com.solrerel.voice.audio.VoiceRecorder;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.Device;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.service.BluetoothService;
import com.solrerel.voice.util.CommonUtils;
import com.solrerel.voice.util.LogUtils;
import com.solrerel.voice.util.PreferencesUtils;
import com.solrerel.voice.util.VoiceWindowUtil;
import com.solrerel.voice.util.WakeLockUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ConnectCallback;
import unnamed.BleController;
import unnamed.BleDevice;
import net.evdenex.app.telphone.core.BleManager;
import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioAttributes;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telecom.TelecomManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.carmelo.library.KeepLiveManager;
import com.evrovan.tts.TTSPlayer;
import com.evrovan.tts.ZhiyinInitInfo;
import com.evrovan.tts.listener.TTSPlayerListener;
import com.google.gson.Gson;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.solrerel.voice.R;
import com.solrerel.voice.audio.OpusCodec;
import com.solrerel.voice.entity.AtTextBean;
import com.solrerel.voice.entity.ChatSet;
import com.solrerel.voice.entity.DeviceBindMsgBean;
import com.solrerel.voice.entity.EvdenexMsgBean;
import com.solrerel.voice.entity.GroupBean;
import com.solrerel.voice.entity.GroupEvent;
import com.solrerel.voice.entity.GroupMemberBean;
import com.solrerel.voice.entity.Location;
import com.solrerel.voice.entity.NoticeBean;
import com.solrerel.voice.entity.RecentChatBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.entity.UserGroupBean;
import com.solrerel.voice.model.Model;
import com.solrerel.voice.model.dao.UserDao;
import com.solrerel.voice.module.account.LoginActivity;
import com.solrerel.voice.module.main.MapSOSActivity;
import com.solrerel.voice.module.speaker.chat.FriendChatActivity;
import com.solrerel.voice.module.speaker.chat.GroupChatActivity;
import com.solrerel.voice.module.speaker.contact.NewFriendActivity;
import com.solrerel.voice.module.speaker.main.MainActivity;
import com.solrerel.voice.net.AccountService;
import com.solrerel.voice.net.UserGroupService;
import com.solrerel.voice.net.UserService;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.net.exception.ServiceException;
import com.solrerel.voice.receiver.DaemonReceiver;
import com.solrerel.voice.receiver.DaemonWorker;
import com.solrerel.voice.receiver.MsgReceiver;
import com.solrerel.voice.service.DaemonJobService;
import com.solrerel.voice.util.AESCipher;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.util.AudioManagerUtil;
import com.solrerel.voice.util.ByteUtil;
import com.solrerel.voice.util.DeviceUtil;
import com.solrerel.voice.util.FileUtil;
import com.solrerel.voice.util.NetworkUtils;
import com.solrerel.voice.util.NotificationUtils;
import com.solrerel.voice.util.PermissionsChecker;
import com.solrerel.voice.util.PowUtil;
import com.solrerel.voice.util.PubUtil;
import com.solrerel.voice.util.TcpMessageUtils;
import unnamed.TimeUtils;
import unnamed.ToastUtil;
import com.solrerel.voice.util.Utils;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import unnamed.BleEventListener;
import net.evdenex.imui.msglist.commons.models.IMessage;

import unnamed.JsonUtil;
import unnamed.SosAudioRecorder;

/**
 * The system creates one service object. onCreate sets the static instance and activeInstance and
 * opens the database and listeners, onStartCommand makes the service foreground and sticky, and
 * onDestroy tears down the TCP link, receivers, location client and timers. Other classes reach it
 * through getInstance, getActiveInstance or LocalBinder.
 */
public class NetWorkerService extends Service {

    /**
     * Used as the request tag when fetching a user profile in getUser.
     */
    private static final String tag = NetWorkerService.class.getSimpleName();
    /**
     * Longest voice message in seconds; SEND_TIMEOUT is derived as 60 × 1000 = 60000 ms.
     */
    private static final int maxTime = 60; //最大60秒
    public static final int SEND_TIMEOUT = maxTime * 1000;

    /**
     * Message codes for MHandler. handleMessage and the BLE callback compare against the literal
     * numbers 202 to 211, so these constants must keep these values. For example, 203 drives the
     * once-a-second status push to the device, and 211 ends an intercom session when no frame has
     * arrived for 1000 ms.
     */
    private static final int WHAT_SEND_CONNECT_BLE_DEVICE = 203;
    private static final int WHAT_BLE_SET_LINK_CHECK_TIME = 204;
    private static final int WHAT_BLE_RESET_WRITE = 209;
    private static final int WHAT_BLE_RECEIVE_VOICE_STOP = 211;
    private static final int WHAT_CHANGE_REPLY_USER = 208;
    private static final int WHAT_LOCATION_TIMEOUT = 207;
    private static final int WHAT_DEVICE_NO_ANSWER_RECONNECTION = 206;
    private static final int WHAT_TCP_DISCONNECTED_TONE = 205;
    private static final int WHAT_DAEMON = 210;
    private static final int JUMP_2_PREVIOUS_CHAT = 202;
    /**
     * Values of locationType. The location listener compares against the literals 1 and 2, so the
     * constants and those literals must agree.
     */
    private static final int LOCATION_TYPE_NONE = 0;
    private static final int LOCATION_TYPE_SOS = 1;
    private static final int LOCATION_TYPE_SOS_WARNING = 2;
    /**
     * Looping alarm player built by startPlay for an incoming SOS; stopPlayAndVibr stops it,
     * releases it and clears the field.
     */
    MediaPlayer player;
    private AudioManager audioManager;
    /**
     * Daemon timer shared by the TCP reconnect task and the SOS location task. onDestroy cancels
     * it and sets it to null, so every schedule call first checks for null.
     */
    private Timer mTimer = new Timer(true);
    private TelephonyManager telephonyManager;
    /**
     * Single listener, typically a UI screen, told about received data, link changes, autoplay
     * state and device recording. Only one can be registered; setting a new one replaces the old.
     */
    private onReceivedListener mRecvListener = null;
    /**
     * Set in onCreate only after the permission check passes; inner classes use it as the Context
     * for audio focus and activity launches.
     */
    private static NetWorkerService instance;
    private static NetWorkerService activeInstance;
    /**
     * True from the first intercom frame, or from preRecordVoice, until stopSendVoice or
     * cancelSendVoice. While it is true, the BLE writer does not count its write-wait timeout.
     */
    public boolean isSendingVoice;
    private WakeLockUtil wakeLock;
    /**
     * True while the phone microphone records. Device start-talk notifications (command 60) are
     * ignored during that time.
     */
    public boolean isUsePhoneIntercom;
    private SensorManager mSensorManager;
    private MediaSession mediaSession;
    private JobScheduler jobScheduler;

    /**
     * Static backlog of voice messages. When stopSendVoice sees it non-empty, it drains it into
     * the player queue on a separate thread.
     */
    private static final ArrayList<Payload.EvdenexMsg> mVoiceMsg = new ArrayList<>();
    private final VoicePlayerQueue mPlayerQueue = new VoicePlayerQueue(this);
    private final TextMsgQueue mTextMsgQueue = new TextMsgQueue();
    private VoiceRecorder recorder;
    private String recordFile;
    /**
     * Refreshed from the application in connect2TcpServer before each connect, so the uid and
     * token used for sending follow the latest login.
     */
    private AccountBean accountBean;
    private BleManager bleManager;
    private BleController bleController;
    DBManager dbManager;

    /** Time of the last auto-played voice; settings reset it to 0. */
    public long autoPlayTimestamp;
    /**
     * Read together with inChatViewUid when deciding unread counts and notifications. When this is
     * false, inChatViewUid names the chat currently on screen, and messages for that chat are
     * neither counted as unread nor notified.
     */
    public boolean isNotInChatView = true;
    public long inChatViewUid = 0L;

    private WindowManager mWindowManager;
    private View floatView;

    /**
     * Last telephony state from the PHONE_STATE broadcast. Autoplay and vibration checks treat
     * anything other than idle as being in a call.
     */
    private String phoneState = TelephonyManager.EXTRA_STATE_IDLE;

    /**
     * Set when the device reports its buffer is full (62 with code 4 or 5, or 66 with 1) and
     * cleared by 66 with 0 or by a reset; while it is set, the BLE writer waits in 20 ms steps.
     */
    private boolean bleDeviceOpusBufferIsFull;
    /**
     * Set by notification 69 when no intercom is running; the writer turns it into resetBleIndex
     * and restarts its packet index.
     */
    private boolean blePlayEnd;
    /**
     * Counts prepare replies with code 4 and is reset by an 85 acknowledgement.
     */
    private int blePrepareFailCount;
    /**
     * Set by an 85 acknowledgement to the prepare command, or by code 20. The writer will not send
     * voice packets until it is true.
     */
    private boolean blePreparePlayIsOk;
    /**
     * Address of the device that started the current intercom. While it is set, notifications from
     * any other device are dropped.
     */
    private String currentIntercomDeviceAddress;
    /**
     * Anchor time for packet pacing, taken when the writer reaches cacheCount. Zero means not yet
     * taken, which makes the pacing gap negative and sends packets every 40 ms.
     */
    private long firstFrameSendTime;
    /**
     * Guards startPlay so a second SOS alarm does not start a second player; stopPlayAndVibr
     * clears it.
     */
    private boolean isCalling;
    private boolean isHeadsetPlug;
    private boolean isPlayingNoRecentChatHint;
    /**
     * 0 for none, 1 for an SOS request, 2 for periodic warning location. startLocation refuses new
     * requests while it is 1.
     */
    private int locationType;
    /**
     * Non-null only while reconnect attempts run every 5 s; cleared on a successful connect or in
     * onDestroy.
     */
    private CheckTCPConnectionStatusTimerTask mCheckTCPTimerTask;
    /**
     * Non-null only while the own SOS warning is active; it re-locates every 10 s and cancels
     * itself once the stored session id is gone.
     */
    private SendLocationTimerTask mSendLocationTimerTask;
    /**
     * Drain thread for mVoiceMsg; it resets this field to null when done, so stopSendVoice starts
     * at most one at a time.
     */
    private Thread mVoiceThread;
    private MyReceiver myReceiver;
    /**
     * Asks the running BLE writer to restart from packet index 0 and resend the prepare command.
     * Set by device notifications, by message 209 and when an intercom send ends.
     */
    private boolean resetBleIndex;
    private RunnableVoiceMessage runnableVoiceMessage;
    private RunnableWriteVoiceFile runnableWriteVoiceFile;
    private RecyclerView rvLog;
    /**
     * Time of the last SOS that was sent. An incoming call within 60 s of it may be answered
     * automatically if that setting is on.
     */
    private long sentSosTime;
    private boolean showLocationFailedToast;
    /**
     * Set when the controller's device disconnects and cleared on the next connect; the BLE writer
     * returns as soon as it sees it set.
     */
    private boolean shutdownWriteToBle;
    private long startRecordTime;
    private CountDownTimer timer;
    /**
     * Created while the service object is constructed, which happens on the main thread, so every
     * posted runnable and delayed message runs on the main looper.
     */
    private MHandler mHandler = new MHandler(this);
    /**
     * Set by disconnect2TcpServer and tokenExpired, cleared by connect. While it is set, a
     * disconnect event (-1) does not start reconnecting.
     */
    private boolean manuallyDisconnect = false;
    private final LogcatAdapter mLogAdapter = new LogcatAdapter(this);


    /**
     * 定时检查TCP连接状态
     */
    private class CheckTCPConnectionStatusTimerTask extends TimerTask {
        /**
         * Runs on the timer thread 200 ms after scheduling and then every 5000 ms.
         * connect2TcpServer is called right on that thread, so a blocking native connect delays
         * the next check; a success cancels this task.
         */
        @Override
        public void run() {
            boolean isConnectedNow = nativeIsConnected();
            LogUtils.w("TCP连接状态 ==> " + (isConnectedNow
                    ? "已连接"
                    : "未连接"));
            if (!isConnectedNow) {
                connect2TcpServer();
            }
        }
    }

    /**
     * Periodic task, every 10 s, for the user's own SOS warning. It keeps requesting type-2
     * locations while the per-user warning session id is stored, and removes itself once that id
     * is empty.
     */
    private class SendLocationTimerTask extends TimerTask {

        @Override
        public void run() {
            // The key includes the current user id, so each account keeps its own warning session.
            String lastSessionId = PreferencesUtils.getString(NetWorkerService.this, "sosLocationMsgSessionId:" + EvdenexIMApp.getInstance().userId);
            LogUtils.e("预警消息sessionID：" + lastSessionId);
            if (TextUtils.isEmpty(lastSessionId)) {
                // The task cancels itself from its own run and purges the timer queue, so the
                // removal happens on the timer thread.
                if (mSendLocationTimerTask != null) {
                    mSendLocationTimerTask.cancel();
                    mSendLocationTimerTask = null;
                }

                if (mTimer != null) {
                    mTimer.purge();
                }
            } else {
                // A type-2 request has a 5000 ms timeout, and sendLocation2User sends only points
                // 5 to 1000 m away from the last point that was sent.
                startLocation(LOCATION_TYPE_SOS_WARNING);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////
    public interface onReceivedListener {
        /**
         * Receives the raw protobuf bytes of each packet addressed to this user, before the friend
         * and blacklist filtering in the handler.
         */
        void onReceived(byte[] data);

        /**
         * Called on the main thread from handler message -1, unless the disconnect was requested.
         */
        void onDisconnect();

        /**
         * Called on whichever thread ran connect2TcpServer: the pool thread or the timer thread.
         */
        void onConnected();

        /**
         * Called by startSendVoice when it changes autoplay settings for the chat that is on
         * screen.
         */
        void onChangeAutoPlayState();

        /**
         * true when a device intercom starts (command 60); false when it ends by command 65, the
         * end bit, the 211 timeout or a disconnect.
         */
        void onBleDeviceRecordVoice(boolean bRecording);
    }

    /**
     * 10 × 1000 = 10000 ms, the same period the SOS location task is scheduled with as a literal.
     */
    private final static int continuousLocationInterval = 10 * 1000;

    ///////////////////////////////////////////////////////////////////////////////////

    private final ExecutorService writeToBleSingleThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Set by device notifications, or by a finished message with skipType 1, to drop the rest of
     * the current BLE playback. The writer clears it when it returns, and stop skips the end tone
     * while it is set.
     */
    private boolean skipWriteToBle;
    /**
     * True while the last voice message or a shortcut-name prompt is being replayed to the device.
     * Device commands clear it to cut the replay short, and the writer's finally block clears it
     * at the end.
     */
    private boolean playingLastVoice;
    /**
     * Preferred intercom target as [id, type, time in ms]; type 1 is a friend and 2 a group.
     * Message 202 compares it with replyIntercomUser and may switch the reply target back after 10
     * minutes of no activity.
     */
    public final long[] defaultIntercomUser = new long[3];
    /**
     * Current reply target as [id, type]; set by the lock user, shortcut keys, the latest recent
     * chat or message 208.
     */
    public final long[] replyIntercomUser = new long[2];
    /**
     * First time each friend was seen offline, used to beep only once they have been offline for
     * more than 60 s.
     */
    private final HashMap<Long, Long> userOfflineMap = new HashMap<>();

    /**
     * Tracks which device is the active intercom controller, and ends intercom or replay state
     * when that device drops.
     */
    private final ConnectCallback bleConnectCallback = new ConnectCallback() {
        @Override
        public void onConnected(BleDevice bleDevice) {
            // devices of type -1001 are ignored
            if (bleDevice.getType() == -1001) {
                return;
            }
            // The primary device from BluetoothService wins, so the controller may point at a
            // different address from the device that just connected.
            Device device = BluetoothService.getInstance()
                    .getPrimaryDevice();
            if (device != null) {
                bleController = bleManager.getOrCreateBleController(device.getDevAddr());
            } else {
                bleController = bleManager.getOrCreateBleController(bleDevice.getAddress());
            }
            // Starts the once-a-second status push (203) 500 ms later, unless it is already
            // pending; the handler reschedules it until the device answers with command 90.
            if (!mHandler.hasMessages(WHAT_SEND_CONNECT_BLE_DEVICE)) {
                mHandler.sendEmptyMessageDelayed(WHAT_SEND_CONNECT_BLE_DEVICE, 500);
            }
            // The 2000 ms check is queued only while the controller's device is still connected,
            // and only once; msg.obj carries the device for the handler. Only an intercom
            // (protocol 1) device is sent the status command whose answer cancels it.
            if (bleController != null && bleController.isProtocol1Device() && bleManager.isDeviceConnected(bleController.deviceAddress)) {
                if (!mHandler.hasMessages(WHAT_DEVICE_NO_ANSWER_RECONNECTION)) {
                    Message msg = new Message();
                    msg.what = WHAT_DEVICE_NO_ANSWER_RECONNECTION;
                    msg.obj = bleDevice;
                    mHandler.sendMessageDelayed(msg, 2000);
                }
            }
            // Allows the BLE writer to run again after a disconnect stopped it.
            shutdownWriteToBle = false;
        }

        @Override
        public void onDisconnected(boolean isActive, BleDevice bleDevice) {
            // devices of type -1001 are ignored
            if (bleDevice.getType() == -1001) {
                return;
            }
            // Only the active controller's device, or any device when there is no controller,
            // resets intercom state.
            if (bleController == null || Objects.equals(bleController.deviceAddress, bleDevice.getAddress())) {
                if (mHandler.hasMessages(WHAT_SEND_CONNECT_BLE_DEVICE)) {
                    mHandler.removeMessages(WHAT_SEND_CONNECT_BLE_DEVICE);
                }
                if (mHandler.hasMessages(JUMP_2_PREVIOUS_CHAT)) {
                    mHandler.removeMessages(JUMP_2_PREVIOUS_CHAT);
                }
                // The device that was talking dropped mid-intercom, so sending is ended the same
                // way as a release: listener, flags, voice window and stopSendVoice.
                if (isSendingVoice && !isUsePhoneIntercom && Objects.equals(currentIntercomDeviceAddress, bleDevice.getAddress())) {
                    if (mRecvListener != null) {
                        mRecvListener.onBleDeviceRecordVoice(false);
                    }
                    isSendingVoice = false;
                    currentIntercomDeviceAddress = null;
                    // Posted so the window call runs on the main looper rather than on the BLE
                    // callback thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (VoiceWindowUtil.getInstance().isNeedShowWindow()) {
                                VoiceWindowUtil.getInstance().showVoiceWindow();
                            }
                        }
                    });

                    EvdenexIMApp.getInstance().setVoiceMsgWaitPlay(false);
                    stopSendVoice();
                }
                // A replay in progress cannot finish without the device, so the wait-to-play state
                // is released here.
                if (playingLastVoice) {
                    playingLastVoice = false;
                    EvdenexIMApp.getInstance().setVoiceMsgWaitPlay(false);
                }
                // Cleared again in onConnected; while true, BLE writes are meant to stop.
                shutdownWriteToBle = true;
            }
        }
    };
    /**
     * Created on the first received packet; a single thread keeps packets decoded and handled in
     * arrival order.
     */
    private ExecutorService processMsgSingleThreadExecutor;
    private String logFileName = "";
    /**
     * Last location sent during the SOS warning; zero means none yet, which turns off the distance
     * filter.
     */
    private double preLatitude;
    private double preLongitude;
    private float rawX;
    private KProgressHUD hud;

    /**
     * Cleared by notifications 61 (codes 2 and 6), 62 (codes 17 to 19) and 63, and set again by 69
     * and by the writer's resets. While it is false the writer waits in 50 ms steps and gives up
     * after 40 counted waits.
     */
    private boolean canWriteToBle = true; // 当前正在使用的设备 MAC 地址
    /**
     * Dispatches BLE device notifications by command code and updates the shared flags the BLE
     * writer and the intercom sender read. Runs on the BLE library's callback thread, so UI work
     * is posted to mHandler.
     */
    private final BleEventListener bleNotifyCallback = new BleEventListener() {
        @Override
        public void onCommandData(BleDevice device, int cmdCode, int ackCode, byte[] notifyData) {
            if (device.getType() == -1001) return;
            // Locks the callback to one talking device until its intercom ends.
            if (currentIntercomDeviceAddress != null && !Objects.equals(currentIntercomDeviceAddress, device.getAddress())) {
                // 当前正在有设备在发送语音数据，忽略其他设备的操作
                LogUtils.e("当前正在有设备在发送语音数据....");
                return;
            }
            LogUtils.e("cmdCode > " + cmdCode + (cmdCode != 60 ? ", data > " + Arrays.toString(notifyData) : ""));
            // Any reply from the device, even an empty one, cancels the pending no-answer
            // disconnect (206).
            if (mHandler.hasMessages(206)) {
                mHandler.removeMessages(206);
            }
            // An empty payload ends here, after the 206 cancel, so the cases below may read
            // notifyData[0] safely.
            if (notifyData.length == 0) return;
            // Only logged; the command is still processed below.
            if (ackCode == 170) {
                appendLog(0, "BLE " + cmdCode + "->错误回应:" + Arrays.toString(notifyData));
            }
            String key;
            switch (cmdCode) {
                // The device answered the status push, so the once-a-second 203 loop stops.
                case 90:
                    if (mHandler.hasMessages(203)) {
                        mHandler.removeMessages(203);
                    }
                    break;
                // Device reports the end of talking: the talk light is cleared with command 70 and
                // value 0, then sending stops.
                case 65:
                    // Command 70 is skipped while an SOS alarm rings or music plays, the same
                    // guard used before every command-70 send.
                    if (bleController != null && !EvdenexIMApp.getInstance().isAlerting && !AudioManagerUtil.isMusicActive()) {
                        bleController.sendRawCommand(70, (byte) 0);
                    }
                    if (mRecvListener != null) {
                        mRecvListener.onBleDeviceRecordVoice(false);
                    }
                    isSendingVoice = false;
                    currentIntercomDeviceAddress = null;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (VoiceWindowUtil.getInstance().isNeedShowWindow()) {
                                VoiceWindowUtil.getInstance().showVoiceWindow();
                            }
                        }
                    });
                    // The next BLE playback restarts at index 0, and stopSendVoice lets queued
                    // voice messages play.
                    resetBleIndex = true;
                    EvdenexIMApp.getInstance().setVoiceMsgWaitPlay(false);
                    stopSendVoice();
                    LogUtils.e("发送停止，继续播放");
                    break;
                // Device reports playback finished. When no intercom runs, the writer may write
                // again and restarts via blePlayEnd.
                case 69:
                    if (playingLastVoice) {
                        playingLastVoice = false;
                        EvdenexIMApp.getInstance().setVoiceMsgWaitPlay(false);
                    }
                    if (!isSendingVoice) {
                        blePlayEnd = true;
                        canWriteToBle = true;
                        bleDeviceOpusBufferIsFull = false; // 已经播放完毕，可以直接发送数据了
                    }
                    // Audio focus is kept while a voice window still has to be shown.
                    if (!VoiceWindowUtil.getInstance().isNeedShowWindow()) {
                        AudioManagerUtil.abandonAudioFocus(instance);
                    }
                    break;
                // Start-talk: each notification carries two header bytes and then opus frames. The
                // first one of a press opens a send session; later ones only add frames and push
                // the 1000 ms end timeout back. Ignored while the phone microphone is in use.
                case 60:
                    // 同步：开始对讲。
                    if (isUsePhoneIntercom) {
                        LogUtils.e("正在使用手机对讲");
                        break;
                    }
                    // Talking interrupts a replay of the last voice message.
                    if (playingLastVoice) {
                        skipWriteToBle = true; //停止继续写入缓冲数据
                        playingLastVoice = false;
                    }
                    // The lock user is stored as "type,id", so "1,12345" gives replyIntercomUser =
                    // [12345, 1]. A lock user also stops the chat screen from opening below.
                    key = PreferencesUtils.getLockUser(instance);
                    if (!TextUtils.isEmpty(key)) {
                        String[] s = key.split(",");
                        replyIntercomUser[0] = Long.parseLong(s[1]);
                        replyIntercomUser[1] = Long.parseLong(s[0]);
                    }

                    // Without a lock user or shortcut target, the newest recent chat becomes the
                    // reply target.
                    if (replyIntercomUser[0] <= 0 || replyIntercomUser[1] <= 0) {
                        List<RecentChatBean> recentChatBeans = dbManager.getRecentChatDao().getRecentChats(0, 1);
                        if (recentChatBeans.isEmpty()) {
                            // Locked on the class so only one "no recent chat" prompt is sent, and
                            // the flag blocks another for 5000 ms. The break below leaves the
                            // whole case, so these frames are dropped.
                            synchronized (NetWorkerService.class) {
                                if (!isPlayingNoRecentChatHint) {
                                    isPlayingNoRecentChatHint = true;
                                    sendShowInfoCommand2Ble(2, 0, 0);
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            isPlayingNoRecentChatHint = false;
                                        }
                                    }, 5000);
                                }
                                break;
                            }
                        }
                        RecentChatBean bean = recentChatBeans.get(0);
                        replyIntercomUser[0] = bean.getUid();
                        replyIntercomUser[1] = bean.getType();
                    }

                    // Cancels the pending end-of-talk timeout; it is re-armed after the frames are
                    // queued.
                    mHandler.removeMessages(211);
                    AudioManagerUtil.requestAudioFocus(instance);
                    VoiceWindowUtil.getInstance().removeVoiceWindow();
                    // 处于“等待播报”状态-请求对讲
                    EvdenexIMApp.getInstance().setVoiceMsgWaitPlay(true);
                    // Only the first notification of a press builds a new message and starts the
                    // two sender threads.
                    if (!isSendingVoice) {
                        if (mRecvListener != null) mRecvListener.onBleDeviceRecordVoice(true);
                        isSendingVoice = true;
                        currentIntercomDeviceAddress = device.getAddress();
                        replyThisChat();
                        Payload.EvdenexMsg.TargetType targetType;
                        if (replyIntercomUser[1] == 1)
                            targetType = Payload.EvdenexMsg.TargetType.ToUser;
                        else targetType = Payload.EvdenexMsg.TargetType.ToGroup;

                        // 针对 user    好友的状态,是黑名单，或者不是在我的好友列表中，就返回 false
                        // 针对 group   群聊是否可以发送消息
                        boolean reChatIsOk = true;
                        // reChatIsOk becomes sendNow: for a friend it needs state 1 and no
                        // blacklist; for a group it needs user-group state 1. A chat not in the
                        // database stays true. When it is false the voice is only written to the
                        // file, and endRecord later stores it as failed.
                        if (targetType != Payload.EvdenexMsg.TargetType.ToGroup) {
                            UserBean bean = dbManager.getUserDao().getUserBean(replyIntercomUser[0]);
                            if (bean != null) {
                                UserFriendBean userFriendBean = bean.getUserFriend();
                                if (userFriendBean != null) {
                                    reChatIsOk = userFriendBean.getState() == 1 && !userFriendBean.isBlack2User();
                                }
                            }
                        } else {
                            GroupBean groupBean = dbManager.getMessageDao().getGroupById(replyIntercomUser[0]);
                            if (groupBean != null) {
                                UserGroupBean userGroupBean = groupBean.getUserGroup();
                                if (userGroupBean != null) {
                                    reChatIsOk = userGroupBean.getState() == 1;
                                }
                            }
                        }
                        // The device shows the target's shortcut slot, or 0 when none is set;
                        // friends with a slot are also asked for their online state, which the
                        // device shows.
                        String key1 = replyIntercomUser[1] + "," + replyIntercomUser[0];
                        int shortcutKeyIndex = PreferencesUtils.getShortcutKeyIndex(NetWorkerService.this, key1);
                        sendShowInfoCommand2Ble(0, shortcutKeyIndex, 0);
                        if (shortcutKeyIndex > 0 && replyIntercomUser[1] == 1) {
                            getUserOnlineState(replyIntercomUser[0], shortcutKeyIndex);
                        }
                        // Fresh sender and file writer for this message; startSendVoice hands them
                        // the message header and starts their threads.
                        runnableWriteVoiceFile = new RunnableWriteVoiceFile();
                        runnableVoiceMessage = new RunnableVoiceMessage();
                        startSendVoice(1, replyIntercomUser[0], accountBean.getUidLong(), targetType, reChatIsOk);
                        // 在对话界面启用时，不进行会话页面跳转操作
                        if (EvdenexIMApp.getInstance().isForeground() &&
                                replyIntercomUser[0] != inChatViewUid &&
                                TextUtils.isEmpty(key)) {
                            if (replyIntercomUser[1] == 1)
                                FriendChatActivity.toActivity(instance, replyIntercomUser[0]);
                            else
                                GroupChatActivity.launchFromContext(instance, replyIntercomUser[0]);
                        }
                    }

                    // Frames start after the two header bytes and are 40 bytes each; for 122
                    // bytes, 120 remain, giving 3 frames. Bytes past the last full frame are not
                    // used.
                    if (notifyData.length > 2) {
                        byte[] dst = Arrays.copyOfRange(notifyData, 2, notifyData.length);
                        int n = dst.length / 40;
                        for (int i = 0; i < n; i++) {
                            byte[] opusFrame = new byte[40];
                            System.arraycopy(dst, i * 40, opusFrame, 0, 40);
                            if (runnableWriteVoiceFile != null) {
                                runnableWriteVoiceFile.addOpus(opusFrame);
                            }
                            if (runnableVoiceMessage != null) {
                                runnableVoiceMessage.addOpus(opusFrame);
                            }
                        }
                    }
                    // If no further notification arrives within 1000 ms, handler message 211 ends
                    // the intercom.
                    mHandler.sendEmptyMessageDelayed(211, 1000);

                    // 前两个字节的最高位为 1 表示录音结束
                    int vol = (notifyData[0] & 0xFF | (notifyData[1] << 8) & 0xFF00) >> 15;
                    // vol is bit 15 of the little-endian header: bytes [0x00, 0x80] give 0x8000 >>
                    // 15 = 1. The & 0xFF00 mask removes the sign extension of the high byte, so
                    // the result is 0 or 1.
                    if (vol == 1) {
                        mHandler.removeMessages(211);
                        if (bleController != null && !EvdenexIMApp.getInstance().isAlerting && !AudioManagerUtil.isMusicActive()) {
                            bleController.sendRawCommand(70, (byte) 0);
                        }

                        if (mRecvListener != null) {
                            mRecvListener.onBleDeviceRecordVoice(false);
                        }
                        isSendingVoice = false;
                        currentIntercomDeviceAddress = null;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (VoiceWindowUtil.getInstance().isNeedShowWindow()) {
                                    VoiceWindowUtil.getInstance().showVoiceWindow();
                                }
                            }
                        });
                        resetBleIndex = true;
                        EvdenexIMApp.getInstance().setVoiceMsgWaitPlay(false);
                        stopSendVoice();
                        LogUtils.e("发送停止，继续播放");
                    }
                    break;
                // First byte 1 asks the writer to restart; 2 and 6 stop further writes.
                case 61:
                    switch (notifyData[0]) {
                        case 1:
                            resetBleIndex = true;
                            break;
                        case 2:
                        case 6:
                            canWriteToBle = false;
                            bleDeviceOpusBufferIsFull = false;
                            break;
                    }
                    break;
                // Reply to the prepare command 62. Ack code 85 means ready; otherwise the first
                // byte picks the reaction.
                case 62:
                    if (ackCode == 85) {
                        blePreparePlayIsOk = true;
                        blePrepareFailCount = 0;
                        break;
                    }
                    switch (notifyData[0]) {
                        // Code 4 counts a failure and falls through to 5. Both mark the device
                        // buffer full and schedule a writer restart (209) after 1000 ms.
                        case 4:
                            blePrepareFailCount++;
                            // fall through
                        case 5:
                            bleDeviceOpusBufferIsFull = true;
                            mHandler.sendEmptyMessageDelayed(209, 1000);
                            break;
                        // These codes stop writes without a restart; the writer then runs into its
                        // 40-wait timeout.
                        case 17:
                        case 18:
                        case 19:
                            canWriteToBle = false;
                            break;
                        case 20:
                            blePreparePlayIsOk = true;
                            break;
                        // Any other code drops the remaining playback and ends a replay.
                        default:
                            skipWriteToBle = true; // 停止继续写入缓冲数据
                            if (playingLastVoice) {
                                playingLastVoice = false;
                                EvdenexIMApp.getInstance().setVoiceMsgWaitPlay(false);
                            }
                            break;
                    }
                    break;
                case 63:
                    LogUtils.e("停止发送数据");
                    canWriteToBle = false;
                    bleDeviceOpusBufferIsFull = false;
                    break;
                // Buffer level report: 0 lets the writer send again and resets pacing; 1 makes it
                // wait.
                case 66:
                    switch (notifyData[0]) {
                        case 0:
                            firstFrameSendTime = 0;
                            bleDeviceOpusBufferIsFull = false;
                            LogUtils.e("BLE 报告缓存快要播放完毕了给新数据吧  ===>");
                            break;
                        case 1:
                            bleDeviceOpusBufferIsFull = true;
                            LogUtils.e("BLE 报告缓存快要超出内存可分配区域了 <===");
                            break;
                    }
                    break;
                // Only first byte 0x01 acts: a pending voice window is dropped and marked skipped.
                case 43:
                    if (notifyData[0] != 0x01) break;
                    if (VoiceWindowUtil.getInstance().isNeedShowWindow()){
                        VoiceWindowUtil.getInstance().setNeedShowWindow(false);
                        VoiceWindowUtil.getInstance().setSkip(true);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                VoiceWindowUtil.getInstance().removeVoiceWindow();
                            }
                        });
                    }
                    break;
                // Key events from the device, by first byte.
                case 68:
                    switch (notifyData[0]) {
                        // Key 12 acts as a toggle: it stops a replay, or dismisses a pending voice
                        // window, or replays the last voice message when nothing is waiting to
                        // play.
                        case 12:
                            if (playingLastVoice) {
                                skipWriteToBle = true; // 停止继续写入缓冲数据
                                playingLastVoice = false;
                                EvdenexIMApp.getInstance().setVoiceMsgWaitPlay(false);
                            } else if (VoiceWindowUtil.getInstance().isNeedShowWindow()) {
                                skipWriteToBle = true;
                                VoiceWindowUtil.getInstance().setNeedShowWindow(false);
                                VoiceWindowUtil.getInstance().setSkip(true);
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        VoiceWindowUtil.getInstance().removeVoiceWindow();
                                    }
                                });
                            } else if (!EvdenexIMApp.getInstance().isVoiceMsgWaitPlay()) {
                                playLastVoice();
                            }
                            break;
                        // Resends stored failed messages on the BLE callback thread;
                        // resendSendFailedMessage sleeps 80 ms between messages.
                        case 15:
                            resendSendFailedMessage();
                            break;
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                            // Device keys 0 to 8 map to shortcut slots 1 to 9.
                            handleShortcutKey(notifyData[0] + 1);
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Shortcut slot shortcutId (SHORTCUT_KEY_1 to SHORTCUT_KEY_9) becomes the chat to reply to: it
     * is opened in the foreground, announced to the device in the background.
     */
    public void handleShortcutKey(int shortcutId) {
        // A lock user fixes the reply target, so shortcut keys are ignored while it is set.
        if (!TextUtils.isEmpty(PreferencesUtils.getLockUser(instance))) return;
        String key = PreferencesUtils.getShortcutKey(NetWorkerService.this, "SHORTCUT_KEY_" + shortcutId);
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Stored as "type,id", so element 1 is the id and element 0 the type, the same order as
        // the lock user.
        String[] s = key.split(",");
        LogUtils.e("快捷键按钮信息：" + Arrays.toString(s));

        // 存储将要回复的 chatId
        replyIntercomUser[0] = Long.parseLong(s[1]);
        replyIntercomUser[1] = Long.parseLong(s[0]);

        // 跳转会话界面
        if (EvdenexIMApp.getInstance().isForeground()) {
            // In the foreground the chat screen opens. In the background the device is told the
            // slot; for a friend that happens inside getUserOnlineState, once the online flag is
            // known.
            if (replyIntercomUser[1] == 1)
                FriendChatActivity.toActivity(instance, replyIntercomUser[0]);
            else
                GroupChatActivity.launchFromContext(instance, replyIntercomUser[0]);
        } else {
            if (replyIntercomUser[1] == 1) getUserOnlineState(replyIntercomUser[0], shortcutId);
            else sendShowInfoCommand2Ble(0, shortcutId, 0);
        }
        // Makes the chosen target the default and cancels any pending revert (202).
        replyThisChat();

        // When the setting is on, the target's name is spoken to the device through ttsBroadcast.
        if (PreferencesUtils.getBoolean(instance, "ttsBroadcastShortcutsName")) {
            ttsBroadcast(replyIntercomUser[0], replyIntercomUser[1]);
        }
    }

    static {
        // Loads the native library that implements the native methods at the end of the class. It
        // runs when the class loads, so any failure shows up before a service object exists.
        System.loadLibrary("EvdenexNetLink");
    }

    public static NetWorkerService getInstance() {
        if (instance == null)
            instance = new NetWorkerService();
        return instance;
    }

    /**
     * The service the system is running (set in onCreate, cleared in onDestroy), or null.
     */
    public static NetWorkerService getActiveInstance() {
        return activeInstance;
    }

    /**
     * From Android 8.0 the service must be started as a foreground service; onStartCommand passes
     * the foreground setup to KeepLiveManager.
     */
    public static void startNetWorkerService(Context context) {
        Intent intent = new Intent(context, NetWorkerService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Connects to the TCP server on the global pool; a manual disconnect no longer holds.
     */
    public void connect() {
        // Clears the manual-disconnect mark first, so a later drop reconnects again. The native
        // connect runs on the global pool, off the caller's thread.
        manuallyDisconnect = false;
        Model.getInstance().getGlobalThreadPool().execute(this::connect2TcpServer);
    }

    /**
     * Starts a connect when the link is down; returns whether it did.
     */
    public boolean reconnect() {
        // Does nothing and returns false while the native link reports connected.
        if (nativeIsConnected()) {
            return false;
        }
        connect();
        return true;
    }

    /**
     * Applies the running mode of the settings ("keyRunningMode": 0 standard, 1 performance,
     * 2 power saving, 3 super power saving). Performance adds the job daemon, its alarm twin and
     * the silent audio loop to the standard wake lock; the power saving modes hold no wake lock.
     */
    public void applyRunningMode() {
        // Every earlier daemon is cleared first, so switching modes does not leave jobs or the
        // silent-audio loop running.
        int mode = AppPrefs.getGlobalPrefs().getInt("keyRunningMode", 0);
        mHandler.removeMessages(WHAT_DAEMON);
        if (jobScheduler != null) {
            jobScheduler.cancelAll();
        }
        // Modes 2 and 3 run without a wake lock and without any daemon.
        if (mode >= 2) {
            releaseWakeLock();
            return;
        }
        acquireWakeLock();
        // Only mode 1 adds the periodic job, the alarm and the silent-audio loop. Modes 0 and 1
        // both hold the wake lock.
        if (mode == 1) {
            startDaemonJobService();
            startDaemonAlarmManager();
            mHandler.sendEmptyMessage(WHAT_DAEMON);
        }
    }

    /**
     * Registers the receiver anew once phone state may be read, so call state broadcasts reach it.
     */
    public void registerCallStateListener() {
        // Unregistering before registering keeps a single receiver; registerSOSReceiver always
        // creates a new one.
        unregisterSOSReceiver();
        registerSOSReceiver();
    }

    public void sendEvent(String event, String text) {
        sendEventWithSound(event, 0, text);
    }

    /**
     * Tells the user of an event on the phone itself: the sound res (when not 0), then the text
     * spoken. The event name is the utterance id.
     */
    public void sendEventWithSound(String event, int res, String text) {
        // The event is logged with level 0 before any sound plays.
        appendLog(0, event + ": " + text);
        if (res != 0) {
            playBeep(res);
        }
        // A new TTS player is created for every event and shuts itself down on end or error, so
        // overlapping events each hold their own player.
        final TTSPlayer tts = new TTSPlayer();
        tts.init(this, new TTSPlayerListener() {
            @Override public void onStart(String s) {}
            @Override public void onSynBegin(String s) {}
            @Override public void onSynSeg(String s, byte[] data) {}
            @Override public void onSynEnd(String s, Float f) {}
            @Override public void onError(String s, int i) { tts.shutdown(); }
            @Override public void onPause(String s) {}
            @Override public void onResume(String s) {}
            @Override public void onEnd(String o, String s) { tts.shutdown(); }
        });
        tts.speak(text, event, true);
    }

    /**
     * Asks the server whether uid is online. key -22 marks the check made after a voice send to a
     * friend, which only beeps. Any other key is a shortcut slot; the online flag is then sent to
     * the device, 0 for online and 1 for offline.
     */
    public void getUserOnlineState(final long uid, final int key) {
        UserService.getInstance().getUserOnlineState(String.valueOf(uid), new DefaultNetCallback(this) {
            @Override
            public void successCallback(int code, String msg, String timestamp, long time, String data) {
                super.successCallback(code, msg, timestamp, time, data);
                try {
                    JSONObject retObj = JSON.parseObject(data);
                    int onlineState = retObj.getIntValue("onlineState");
                    int disturbState = retObj.getIntValue("disturbState");
                    // -22 path: online clears the offline record and beeps if the friend is busy.
                    // Offline records the first time seen and beeps only once the friend has been
                    // offline for more than 60 s.
                    if (key == -22) {
                        if (onlineState == 1){
                            // user is online
                            userOfflineMap.remove(uid);

                            if (disturbState == 1) {
                                //目标用户正忙，请稍候
                                playBeep(R.raw.current_user_is_busy_tone);
                            }
                        } else {
                            // user is not online
                            Long offlineTime = userOfflineMap.get(uid);
                            // Example: the first offline result at t stores t; a later result at t
                            // + 70 s gives 70000 > 60000 and plays the tone. The record is cleared
                            // only by an online result.
                            if (offlineTime == null) {
                                userOfflineMap.put(uid, System.currentTimeMillis());
                            } else {
                                long millis = System.currentTimeMillis() - offlineTime;
                                // 默认1分钟
                                if (millis > 60 * 1000) {
                                    // 用户当前不在线，请稍候再设
                                    playBeep(R.raw.current_user_is_not_online_tone);
                                }
                            }
                        }
                        return;
                    }
                    // The online flag goes to the device display next to the slot number.
                    sendShowInfoCommand2Ble(0, key, onlineState == 1 ? 0 : 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void playBeep(int res) {
        // Each beep gets its own player, released when it completes.
        final MediaPlayer mediaPlayer = MediaPlayer.create(this, res);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mediaPlayer.start();
    }

    private void playLastVoice() {
        Model.getInstance().getGlobalThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // playingLastVoice guards against a second replay; device commands or the writer
                // clear it to stop this loop.
                if (playingLastVoice) {
                    LogUtils.i("正在播放语音消息,不允许重复播放");
                    return;
                }
                playingLastVoice = true;
                EvdenexMsgBean lastVoiceMessage = dbManager.getEvdenexMsgDao().getLastVoiceMessage();
                String mediaFilePath = lastVoiceMessage.getMediaFilePath();
                if (TextUtils.isEmpty(mediaFilePath)) {
                    playingLastVoice = false;
                    return;
                }
                File file = new File(mediaFilePath);
                if (!file.exists()) {
                    playingLastVoice = false;
                    return;
                }
                FileInputStream fileInputStream = null;
                try {
                    AudioManagerUtil.requestAudioFocus(NetWorkerService.this);
                    EvdenexIMApp.getInstance().setVoiceMsgWaitPlay(true);

                    int targetType = lastVoiceMessage.getTargettype();
                    // For a friend (type 1) the sender's id is the chat id; for a group the group
                    // id is.
                    long id = targetType==1 ? lastVoiceMessage.getSourceid() : lastVoiceMessage.getSourcegroupid();
                    RunnableWriteToBLE runnableWriteToBLE = new RunnableWriteToBLE(targetType, id);
                    // The single-thread executor means this writer starts only after any earlier
                    // BLE playback has finished.
                    writeToBleSingleThreadExecutor.execute(runnableWriteToBLE);
                    String deviceUUID = DeviceUtil.getDeviceUUID(instance);
                    fileInputStream = new FileInputStream(file);
                    // Reads 48 bytes at a time, the block size this reader expects for each frame
                    // that RunnableWriteVoiceFile encrypted with the device UUID. Each block is
                    // decrypted and queued for the device.
                    byte[] opusBytes = new byte[48];
                    while (playingLastVoice) {
                        Arrays.fill(opusBytes, (byte) 0);
                        int readLen = fileInputStream.read(opusBytes);
                        if (readLen < 0)
                            break;
                        byte[] decryptBytes = AESCipher.aesDecryptBytes(opusBytes, deviceUUID.getBytes());
                        runnableWriteToBLE.addCache(decryptBytes);
                    }
                    // stop() adds the end tone unless playback was skipped, and lets the writer
                    // drain what is already queued.
                    runnableWriteToBLE.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fileInputStream != null)
                        try {
                            fileInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                }
            }
        });
    }

    public void setOnReceivedListener(onReceivedListener recvListener) {
        this.mRecvListener = recvListener;
    }

    public void replyThisChat() {
        // The reply target becomes the default intercom user, stamped with the current time.
        defaultIntercomUser[0] = replyIntercomUser[0];
        defaultIntercomUser[1] = replyIntercomUser[1];
        defaultIntercomUser[2] = System.currentTimeMillis();
        // A pending revert check (202) would compare against the old default, so it is removed.
        if (mHandler.hasMessages(202)) {
            mHandler.removeMessages(202);
        }
    }

    private void tokenExpired() {
        // Set first, so the disconnect that follows does not start the reconnect timer.
        manuallyDisconnect = true;
        ToastUtil.show(this, R.string.token_out_time);
        EvdenexIMApp.getInstance().clearAccount();
        // Stops daemon work and the service, then the Bluetooth service, then removes this service
        // from the foreground.
        getInstance().stopService();
        stopService(new Intent(this, BluetoothService.class));
        stopForeground(true);
        stopSelf();
        NotificationUtils.clearNotification(this);
        NotificationUtils.showNotification(this, R.mipmap.ic_launcher, getString(R.string.str_notify_txt),
                getString(R.string.str_session_expiration_txt), getString(R.string.token_out_time),
                new Intent(this, LoginActivity.class), -1, -1);

        // Other components learn of the expiry through this broadcast and the stored notice before
        // the login screen opens.
        Intent broadcast = new Intent();
        broadcast.setAction("net.evdenex.im.msgservice.token.outtime");
        sendBroadcast(broadcast);

        NoticeBean noticeBean = new NoticeBean();
        noticeBean.setKey(1L);
        noticeBean.setAction("net.evdenex.im.msgservice.token.outtime");
        noticeBean.setTitle(getString(R.string.str_session_expiration_txt));
        noticeBean.setMessage(getResources().getString(R.string.token_out_time));
        EvdenexIMApp.getInstance().addNotice(noticeBean);

        // New task and clear task: the login screen replaces whatever stack the app had.
        Intent loginIntent = new Intent(this, LoginActivity.class);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(loginIntent);
    }

    /**
     * Asks the server for stored messages. With a session id the request names that one message,
     * as used after an incomplete receive; with null it is a general request sent after each
     * connect. Returns false without an account.
     */
    public boolean readOfflineMessage(String sessionId) {
        if (accountBean == null) {
            return false;
        }
        long uid = accountBean.getUidLong();
        Payload.EvdenexMsg.Builder builder = Payload.EvdenexMsg.newBuilder();
        builder.setTargetId(0L);
        builder.setSourceId(uid);
        builder.setTargetType(Payload.EvdenexMsg.TargetType.ToServer);
        builder.setTimeStamp(System.currentTimeMillis());
        builder.setPayloadLen(0);
        builder.setPayloadType(Payload.EvdenexMsg.PayloadType.RequestHistory);
        // -268435455 is 0xF0000001: part 1 with the top nibble 15 that marks a last part.
        builder.setPartNumber(-268435455);
        if (sessionId != null) {
            final GUID sessionGUID = GUID.fromString(sessionId);
            builder.setSessionIdLeast(sessionGUID.getLeast());
            builder.setSessionIdMost(sessionGUID.getMost());
        }
        // The returned value only reports whether the native layer accepted the bytes.
        boolean result = nativeSendData(builder.build().toByteArray());
        LogUtils.i("读取离线消息: " + result);
        appendLog(result ? 1 : -1, "读取离线消息");
        return result;
    }


    /**
     * Bridges the voice player queue to the service. Its fields hold the state of the message now
     * playing (chat id, type, name and BLE writer), so it assumes one message plays at a time.
     */
    private final VoicePlayerQueue.VoicePlayerQueueListener voicePlayerQueueListener = new VoicePlayerQueue.VoicePlayerQueueListener() {

        private long uId;
        private String name = "";
        private int type;
        private boolean writeToBle;
        private RunnableWriteToBLE runnableWriteToBLE;

        @Override
        public void onPlayerStarting(int playMode, Payload.EvdenexMsg msg, String audioFile) {
            LogUtils.i("开始播放语音");
            // A null message leaves the fields from the previous message untouched.
            if (msg == null) {
                return;
            }
            // The name comes from the user table. For groups the member nickname is the fallback,
            // while a friend message with no user row keeps the previous name.
            final UserBean userBean = dbManager.getUserDao().getUserBean(msg.getSourceId());
            if (msg.getTargetType() == Payload.EvdenexMsg.TargetType.ToUser) {
                type = 1;
                uId = msg.getSourceId();
                if (userBean != null) {
                    name = userBean.getName();
                }
            } else if (msg.getTargetType() == Payload.EvdenexMsg.TargetType.ToGroup) {
                type = 2;
                uId = msg.getSourceGroupId();
                if (userBean != null) {
                    name = userBean.getName();
                } else {
                    GroupMemberBean groupMemberBean = dbManager.getGroupMemberDao().getGroupMemberBean(msg.getSourceGroupId(), msg.getSourceId());
                    if (groupMemberBean != null) {
                        name = groupMemberBean.getNickName();
                    }
                }
            }
            appendLog(0, "开始播放来自[" + name + "]的" + (type == 2 ? "群组":"") + "语音\n>" + msg.getSessionId());
            NetWorkerService.this.receiveStart(msg);
            // writeToBle was set by isVoiceCanPlay when the first part arrived. When it is true
            // the decoded opus goes to the device and not to the phone speaker.
            writeToBle = msg.isWriteToBle();
            if (writeToBle) {
                if (mHandler.hasMessages(202)) {
                    mHandler.removeMessages(202);
                }
                // A message played on the device becomes the default intercom user only when none
                // is set.
                if (defaultIntercomUser[0] <= 0){
                    defaultIntercomUser[0] = uId;
                    defaultIntercomUser[1] = type;
                    defaultIntercomUser[2] = System.currentTimeMillis();
                }
                // One writer per message, queued behind any earlier playback on the single-thread
                // executor.
                runnableWriteToBLE = new RunnableWriteToBLE(type, uId);
                writeToBleSingleThreadExecutor.execute(runnableWriteToBLE);
            }

        }

        @Override
        public void onPlayerFinished(int playMode, final Payload.EvdenexMsg msg, final String audioFile, final long durationSecond, final boolean stop) {
            LogUtils.i("结束播放语音");
            if (msg == null) {
                return;
            }
            // Play mode 1 only. skipType 2 leaves both the writer and the phone window running;
            // skipType 1 also drops the rest of the BLE playback without the end tone.
            if (playMode == 1) {
                if (writeToBle) {
                    if (runnableWriteToBLE != null) {
                        if (msg.getSkipType() != 2) {
                            if (msg.getSkipType() == 1) {
                                skipWriteToBle = true;
                            }
                            runnableWriteToBLE.stop();
                            runnableWriteToBLE = null;
                        }
                    }
                } else {
                    if (msg.getSkipType() != 2) {
                        VoiceWindowUtil.getInstance().setNeedShowWindow(false);
                        VoiceWindowUtil.getInstance().removeVoiceWindow();
                        //音频播放完毕,释放音频焦点
                        if (!mPlayerQueue.playNext()) {
                            // Focus is given up only when the queue has nothing more to play.
                            AudioManagerUtil.abandonAudioFocus(NetWorkerService.this);
                        }
                    }
                }
            }

            Model.getInstance().getGlobalThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    // 重新计算音频播放时长,时间格式非毫秒
                    int duration = Math.round(durationSecond / 1000.0f);
                    // durationSecond is in milliseconds: 2600 rounds to 3 s, 300 becomes 1 and
                    // 75000 becomes 60. Both receiveEnd and endRecord expect values in this range.
                    if (duration > 60) {
                        duration = 60;
                    }
                    if (duration < 1) {
                        duration = 1;
                    }
                    // Incoming voice is stored by receiveEnd. A copy of the user's own message,
                    // from another device or sent to themselves, is stored as a sent voice through
                    // endRecord.
                    if (msg.getTargetType() != Payload.EvdenexMsg.TargetType.ToOwnOther
                            && msg.getSourceId() != msg.getTargetId()) {
                        NetWorkerService.this.receiveEnd(msg, audioFile, duration, stop);
                    } else {
                        synchronized (NetWorkerService.this) {
                            // endRecord reads the recordFile field, so it is swapped to this audio
                            // file under the service lock and restored afterwards; a concurrent
                            // RunnableWriteVoiceFile does the same under the same lock.
                            String current = recordFile;
                            recordFile = audioFile;
                            endRecord(msg, durationSecond, true);
                            recordFile = current;
                        }
                    }
                }
            });
        }

        @Override
        public void onOpusBytes(byte[] bytes) {
            // Frames reach the writer only when the message is played on the device and the writer
            // is still running.
            if (writeToBle && runnableWriteToBLE != null) {
                runnableWriteToBLE.addCache(bytes);
            }
        }

        @Override
        public void onVoiceMsgReceivedFinished(boolean isIntact, final String sessionId) {
            // A complete message is acknowledged to the server, and for a friend an arrival notice
            // goes back to the sender.
            if (isIntact) {
                appendLog(1, "来自[" + name + "]的" + (type == 2 ? "群组":"") + "语音播放结束\n>" + sessionId);
                // 应答语音消息接收
                final GUID sessionGUID = GUID.fromString(sessionId);
                NetWorkerService.this.replyServerMsgComplete(sessionGUID.getLeast(), sessionGUID.getMost());
                if (type == 1) {
                    NetWorkerService.this.noticeFriendReceived(uId, sessionId);
                }
            } else {
                // An incomplete message is requested again by session id after 500 ms.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        appendLog(-1, "来自[" + name + "]的" + (type == 2 ? "群组":"") + "语音接收不完整\n>" + sessionId);
                        readOfflineMessage(sessionId);
                    }
                }, 500);
            }
        }
    };

    public boolean isNearSensor = false;

    /**
     * Proximity sensor handling during phone playback. A reading of 0 means near: earpiece, queue
     * off speaker, screen off. The next non-zero reading restores speaker and screen, but only
     * after a near reading.
     */
    private final SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // Ignored while voice is waiting to play, such as during intercom.
            if (EvdenexIMApp.getInstance().isVoiceMsgWaitPlay()) return;
            final NetWorkerService service = NetWorkerService.this;
            PreferencesUtils.getBoolean(service, "keySpeakerMode", true);
            if (sensorEvent.values[0] == 0.0) {
                isNearSensor = true;
                AudioManagerUtil.setSpeakerMode(service, false);
                mPlayerQueue.setSpeakerMode(false);
                PowUtil.screenOff(service);
            } else {
                if (!isNearSensor) {
                    return;
                }
                isNearSensor = false;
                AudioManagerUtil.setSpeakerMode(service, true);
                mPlayerQueue.setSpeakerMode(true);
                PowUtil.screenOn(service);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };

    /**
     * Receives text-like messages from TextMsgQueue. The fields keep the last message's type and
     * sender for the completion callback that follows it.
     */
    private final TextMsgQueue.OnTextMsgListener onTextMsgListener = new TextMsgQueue.OnTextMsgListener() {

        long uId;
        int payloadType;
        int targetType;

        @Override
        public void onTextMsg(Payload.EvdenexMsg msg) {
            payloadType = msg.getPayloadTypeValue();
            targetType = msg.getTargetTypeValue();
            uId = msg.getSourceId();
            // Notice payloads go to the friend and group event handler; the other kinds are stored
            // as chat messages.
            if (msg.getPayloadType() == Payload.EvdenexMsg.PayloadType.Notice) {
                dealwithNoticetMsg(msg);
            } else{
                dealwithTextMsg(msg);
            }
        }

        @Override
        public void onTextMsgReceivedFinished(boolean isIntact, final String sessionId) {
            if (isIntact) {
                // 应答消息接收
                final GUID sessionGUID = GUID.fromString(sessionId);
                NetWorkerService.this.replyServerMsgComplete(sessionGUID.getLeast(), sessionGUID.getMost());
                // The arrival notice goes only to friends (target type value 1), and not for
                // payload type value 3.
                if (payloadType != 3 && targetType == 1) {
                    NetWorkerService.this.noticeFriendReceived(uId, sessionId);
                }
            } else {
                // An incomplete text message is requested again by session id after 500 ms.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        readOfflineMessage(sessionId);
                    }
                }, 500);
            }
        }
    };

    private final ArrayList<Long> headSetKeyEvArr = new ArrayList<>();

    private boolean bNmEarHookLongHold = false;

    /**
     * Session ids sent but not yet confirmed by a server reply. Resends run only while an id is
     * here, and server replies remove it.
     */
    private final ArrayList<String> noReplySessionId = new ArrayList<>();

    /**
     * Autoplay decision per voice session, made at the first part and reused for the later parts;
     * removed when the last part arrives.
     */
    private final Map<String, Boolean> voicePlayMap = new HashMap<>();

    /**
     * Last SOS payload handled, used to drop a repeat of the same session.
     */
    private Payload.EvdenexMsg oldPayload = null;

    public AMapLocationClient mLocationClient = null;

    public AMapLocationClientOption mLocationOption = null;

    /**
     * Lets one successful fix per startLocation call trigger a send; startLocation sets it to true
     * again.
     */
    private boolean isCanSendSos = true;

    /**
     * Location results arrive here on the location client's thread.
     */
    AMapLocationListener aMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            long t = System.currentTimeMillis();
            if (aMapLocation == null) {
                return;
            }
            // Error code 0 is success. The client is stopped at once, so each startLocation yields
            // one fix even with continuous mode.
            if (aMapLocation.getErrorCode() == 0) {
                mHandler.removeMessages(207);

                if (mLocationClient != null) {
                    mLocationClient.stopLocation();
                }

                double latitude = aMapLocation.getLatitude();
                double longitude = aMapLocation.getLongitude();
                String addr = aMapLocation.getAddress();

                LogUtils.i(TimeUtils.getTime(t) + ", lat = " + latitude + ", lon = " + longitude + ", addr = " + addr);

                Location location = new Location();
                location.setLatitude(latitude);
                location.setLongitude(longitude);
                location.setLocationTime(t);
                location.setAddress(addr);

                // A type-1 fix sends the SOS to all contacts and ends the SOS request; a type-2
                // fix sends a warning point.
                if (isCanSendSos) {
                    isCanSendSos = false;
                    if (locationType == 1) {
                        sendSosMsg2User(location);
                        locationType = 0;
                    } else if (locationType == 2) {
                        sendLocation2User(location);
                    }
                }
            } else {
                // On failure the loading spinner is hidden. A toast appears only once per request,
                // only in the foreground and never for warning points.
                LogUtils.e("location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
                dismissLoading();
                if (EvdenexIMApp.getInstance().isForeground()
                        && showLocationFailedToast
                        && locationType != 2) {
                    showLocationFailedToast = false;
                    ToastUtil.show(NetWorkerService.this, R.string.str_location_fail);
                }
            }
        }
    };

    /**
     * Start of the current ring or pause phase of the SOS alarm; noticeCount counts the phases
     * completed.
     */
    long startPlaySosTime = 0;
    int noticeCount = 0;

    /**
     * Record file stream opened by initStartRecord and handed to RunnableWriteVoiceFile under the
     * service lock.
     */
    private FileOutputStream outStream = null;

    /**
     * 将未发送失败消息更新到数据库
     */
    private void updateGoingMsg2Failed() {
        // Called in onCreate, so messages left in the sending state by an earlier run are stored
        // as failed.
        dbManager.getEvdenexMsgDao().updateGoingMsg2Failed();
    }

    /**
     * 记录日志到文件
     *
     * @param level
     * @param log
     */
    private void appendLog(int level, final String log) {
        // The level argument is not used. Writes run on the fixed pool, each prefixed with the
        // current time, into the file named at onCreate.
        Model.getInstance().getFixedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                Utils.writeLogToFile(logFileName, TimeUtils.getCurrentTime() + "\n" + log);
                LogUtils.i("WriteLogToFile", log);
            }
        });
    }

    /**
     * 销毁悬浮窗
     */
    private void destroyFloatView() {
        try {
            // Removal errors, such as a view that is not attached, are only printed.
            if (mWindowManager != null && floatView != null)
                mWindowManager.removeViewImmediate(floatView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建日志悬浮窗
     */
    private void createFloatView() {
        try {
            // Builds a translucent overlay, full screen width and 5 dp high, that holds a log
            // list. Exceptions are swallowed, so a denied overlay permission leaves no window.
            int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            getResources().getDimensionPixelSize(statusBarHeightId);
            final int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0F, getResources().getDisplayMetrics());
            if (mWindowManager == null) {
                mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            }
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            final Point screenSize = new Point();
            mWindowManager.getDefaultDisplay().getSize(screenSize);
            params.width = screenSize.x;
            params.height = size;
            // From Android 8.0 overlays must use TYPE_APPLICATION_OVERLAY; older versions use the
            // system alert type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            params.format = PixelFormat.RGBA_8888;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            params.gravity = Gravity.START | Gravity.TOP;
            params.x = 0;
            params.y = 0;
            params.alpha = 0.5F;
            // The view is added only once; later calls rebind the list and the close button to the
            // same view.
            if (floatView == null) {
                floatView = View.inflate(this, R.layout.window_item_logcat, null);
                floatView.setVisibility(View.VISIBLE);
                mWindowManager.addView(floatView, params);
            }
            final View tvLog = floatView.findViewById(R.id.tv_log);
            final View llLogcat = floatView.findViewById(R.id.ll_logcat);
            TextView tvClose = (TextView) floatView.findViewById(R.id.tv_close);
            rvLog = (RecyclerView) floatView.findViewById(R.id.rv_logcat);
            rvLog.setAdapter(mLogAdapter);
            // 收起后贴边半透明显示
            final Runnable dockRunnable = new Runnable() {
                @Override
                public void run() {
                    // Docking moves the collapsed window so only a third of it stays on screen:
                    // with width 15 px, x = screen width − 5.
                    if (tvLog.getVisibility() == View.VISIBLE) {
                        params.alpha = 0.5F;
                        params.x = screenSize.x - params.width / 3;
                        mWindowManager.updateViewLayout(floatView, params);
                    }
                }
            };
            // Close collapses the window to a size × size square on the right edge, one third down
            // the screen, and docks it 2000 ms later.
            tvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tvLog.setVisibility(View.VISIBLE);
                    llLogcat.setVisibility(View.GONE);
                    params.width = size;
                    params.height = size;
                    params.x = screenSize.x - params.width;
                    params.y = screenSize.y / 3;
                    mWindowManager.updateViewLayout(floatView, params);
                    mHandler.postDelayed(dockRunnable, 2000L);
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Without storage, phone-state and location permissions the service stops itself before
        // any field is set, leaving instance and activeInstance unset.
        PermissionsChecker mPermissionsChecker = new PermissionsChecker(this);
        boolean isLacksPermission = mPermissionsChecker.lacksPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (isLacksPermission) {
            stopSelf();
            LogUtils.e("必要权限未授权,停止IM服务");
            return;
        }
        instance = this;
        activeInstance = this;
        accountBean = EvdenexIMApp.getInstance().getAccount();
        dbManager = new DBManager(this);
        // Must run before the TCP connect below, so resendSendFailedMessage sees the interrupted
        // messages as failed.
        updateGoingMsg2Failed();
        // Listeners are attached before connecting, so packets that arrive at once have somewhere
        // to go.
        mPlayerQueue.setVoicePlayerQueueLisenter(voicePlayerQueueListener);
        mTextMsgQueue.setOnTextMsgListener(onTextMsgListener);
        Model.getInstance().getGlobalThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                connect2TcpServer();//连接TCP服务器
            }
        });
        registerSOSReceiver();
        // One log file per service start, named by the start time.
        logFileName = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.getDefault()).format(new Date());
        boolean sosStatus = PreferencesUtils.getBoolean(NetWorkerService.this, "sosStatus");
        String sessionId = PreferencesUtils.getString(NetWorkerService.this, "sosLocationMsgSessionId:" + EvdenexIMApp.getInstance().userId);
        // An SOS warning still in state 2 from a previous run resumes sending its location every
        // 10 s, starting at once and without a distance anchor.
        if (sosStatus && !TextUtils.isEmpty(sessionId)) {
            GUID sessionIdGuid = GUID.fromString(sessionId);
            DeviceBindMsgBean deviceBindMsgBean = dbManager.getDeviceBindMsgDao().getDeviceBindMsgBean(sessionIdGuid.getMost());
            if (deviceBindMsgBean != null && deviceBindMsgBean.getSosState() == 2 && mSendLocationTimerTask == null) {
                preLatitude = 0;
                preLongitude = 0;
                mSendLocationTimerTask = new SendLocationTimerTask();
                if (mTimer != null)
                    mTimer.schedule(mSendLocationTimerTask, 0, 1000 * 10);
            }
        }
        // BLE listeners and daemons are started last, once the database and queues exist.
        initBleDeviceListener();
        startDaemon();
    }

    private void initBleDeviceListener() {
        // Registers both listeners with the shared BleManager; onDestroy removes the same two
        // objects.
        bleManager = BleManager.getInstance(this).addConnectCallback(bleConnectCallback)
                .addDataListener(bleNotifyCallback);
    }

    /**
     * 收到快捷键语音播报
     *
     * @param targetId
     * @param fromType
     */
    private void ttsBroadcast(final long targetId, final long fromType) {
        // The spoken text is the friend's name or the group name; nothing happens when it is
        // empty.
        String ttsText = "";
        if (fromType == 1) {
            UserBean user = dbManager.getUserDao().getUserBean(targetId, true);
            if (user != null) ttsText = user.getName();
        } else if (fromType == 2) {
            GroupBean group = dbManager.getMessageDao().getGroupById(targetId);
            if (group != null) ttsText = group.getName();
        }
        if (TextUtils.isEmpty(ttsText)) {
            return;
        }
        // A hash of "shortcutKey" plus the name keys the cached opus file, so each name is
        // synthesized only once.
        String sha256Hex = Utils.md5Encrypt("shortcutKey" + ttsText);
        File ttsFile = FileUtil.getTtsFile(sha256Hex);
        // Cached path: runs on the caller's thread, reads 40-byte frames and queues them to a new
        // BLE writer.
        if (ttsFile.exists()) {//离线直接播放
            playingLastVoice = true;
            AudioManagerUtil.requestAudioFocus(this);
            EvdenexIMApp.getInstance().setVoiceMsgWaitPlay(true);
            final RunnableWriteToBLE runnableWriteToBLE = new RunnableWriteToBLE((int) fromType, targetId);
            writeToBleSingleThreadExecutor.execute(runnableWriteToBLE);
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(ttsFile);
                // The buffer is reused, so each frame is cloned before it is queued; the last
                // short read leaves zero padding.
                byte[] read = new byte[40];
                while (true) {
                    Arrays.fill(read, (byte) 0);
                    if (fileInputStream.read(read) < 0) {
                        break;
                    }
                    byte[] content = read.clone();
                    runnableWriteToBLE.addCache(content);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    // The stream is closed, then the writer is stopped without the end tone.
                    if (fileInputStream != null)
                        fileInputStream.close();
                    //控制器停止
                    runnableWriteToBLE.stop(false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {//在线合成
            // Online path: synthesis is set up per call with the device UUID, and PCM chunks are
            // collected until synthesis ends.
            ZhiyinInitInfo zhiyinInitInfo = new ZhiyinInitInfo.Builder()
                    .setBaseUrl("api.zhiyin.evrovan.com")
                    .setAppid("YOUR_ZHIYIN_APP_ID")
                    .setAppkey("YOUR_ZHIYIN_APP_KEY")
                    .setUuid(DeviceUtil.loadDeviceInfo(EvdenexIMApp.getInstance()).devUUID).create();
            TTSPlayer.initZhiyinInfo(EvdenexIMApp.getInstance(), zhiyinInitInfo);
            final TTSPlayer player = new TTSPlayer();
            player.init(EvdenexIMApp.getInstance(), new TTSPlayerListener() {
                byte[] pcm;

                @Override
                public void onStart(String s) {
                }

                @Override
                public void onSynBegin(String s) {
                    // A new utterance starts with an empty buffer, so chunks of an earlier one are
                    // not mixed in.
                    pcm = new byte[0];
                }

                @Override
                public void onSynSeg(String s, byte[] data) {
                    // Each chunk is appended by growing the array: 300 bytes plus a 200-byte chunk
                    // give 500, with the chunk copied to offset 300.
                    int len = pcm.length + data.length;
                    pcm = Arrays.copyOf(pcm, len);
                    System.arraycopy(data, 0, pcm, pcm.length - data.length, data.length);
                }

                @Override
                public void onSynEnd(String s, Float f) {
                    playingLastVoice = true;
                    AudioManagerUtil.requestAudioFocus(NetWorkerService.this);
                    EvdenexIMApp.getInstance().setVoiceMsgWaitPlay(true);
                    final RunnableWriteToBLE runnableWriteToBLE = new RunnableWriteToBLE((int) fromType, targetId);
                    writeToBleSingleThreadExecutor.execute(runnableWriteToBLE);
                    FileOutputStream fileOutputStream = null;
                    try {
                        File ttsFile = new File(FileUtil.getTtsFilePath(s));
                        fileOutputStream = new FileOutputStream(ttsFile);
                        // The PCM is read as 16-bit samples and encoded in blocks of 320 samples
                        // into 40-byte opus frames. For 32000 bytes that is 16000 samples and 50
                        // frames; a partial last block is not encoded.
                        short[] audio = ByteUtil.byteArray2ShortArray(pcm);
                        short[] input = new short[320];
                        byte[] output = new byte[40];
                        // Each frame is written to the cache file named by the utterance id, which
                        // is the hash passed to speak, and is queued to the device at the same
                        // time.
                        int num = audio.length / input.length;
                        int output_length;
                        for (int i = 0; i < num; i++) {
                            Arrays.fill(input, (short) 0);
                            Arrays.fill(output, (byte) 0);
                            System.arraycopy(audio, i * input.length, input, 0, input.length);
                            output_length = OpusCodec.encodeBytes(input, output);
                            if (output_length > 0) {
                                fileOutputStream.write(output);
                                runnableWriteToBLE.addCache(output.clone());
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (fileOutputStream != null)
                                fileOutputStream.close();
                            player.shutdown();
                            //控制器停止
                            runnableWriteToBLE.stop(false);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(String s, int i) {
                    player.shutdown();
                }

                @Override
                public void onPause(String s) {
                }

                @Override
                public void onResume(String s) {
                }

                @Override
                public void onEnd(String o, String s) {
                }
            });
            // The hash is also the utterance id, so the cache file written in onSynEnd matches the
            // name the cached path checks.
            player.speak(ttsText, sha256Hex, false);
        }
    }

    /**
     * 发送显示信息命令至蓝牙
     */
    public void sendShowInfoCommand2Ble(int cmd, int ble, int gsm) {
        // Nothing is sent without a controller. cmd 0 sends 4 bytes [0, ble, gsm, TCP up]; cmd 1
        // and 2 send 2 bytes [cmd, ble]. For example (1, 1, 0) sends [1, 1] with command 90.
        if (bleController != null) {
            byte[] byteInfo = null;
            switch (cmd) {
                case 0:
                    byteInfo = new byte[4];
                    byteInfo[0] = (byte) cmd;
                    byteInfo[1] = (byte) ble;
                    byteInfo[2] = (byte) gsm;
                    byteInfo[3] = (byte) (nativeIsConnected() ? 1 : 0);
                    break;
                case 1:
                case 2:
                    byteInfo = new byte[2];
                    byteInfo[0] = (byte) cmd;
                    byteInfo[1] = (byte) ble;
                    break;
            }
            bleController.sendRawCommand(90, byteInfo);
        }
    }

    /**
     * 通知对方消息已收到
     */
    private void noticeFriendReceived(final long targetId, final String sessionId) {
        // Invalid ids and empty sessions are skipped.
        if (targetId < 1 || TextUtils.isEmpty(sessionId)) {
            return;
        }
        Model.getInstance().getGlobalThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // The payload is the original session id as UTF-8, sent as a one-part ArriveFlag
                // to the friend under a new session id.
                long uid = EvdenexIMApp.getInstance().getAccount().getUidLong();
                ByteString payload = ByteString.copyFrom(sessionId.getBytes(StandardCharsets.UTF_8));
                Payload.EvdenexMsg.Builder builder = Payload.EvdenexMsg.newBuilder();
                builder.setTargetId(targetId);
                builder.setSourceId(uid);
                builder.setTargetType(Payload.EvdenexMsg.TargetType.ToUser);
                GUID guid = GUID.randomGUID();
                builder.setSessionIdLeast(guid.getLeast());
                builder.setSessionIdMost(guid.getMost());
                builder.setTimeStamp(System.currentTimeMillis());
                builder.setPayloadType(Payload.EvdenexMsg.PayloadType.ArriveFlag);
                builder.setPayloadLen(payload.size());
                builder.setPayloadBytes(payload);
                builder.setPartNumber(-268435455);
                byte[] data = builder.build().toByteArray();
                // 发送失败时每秒重试，最多重试10次
                int retries = 0;
                // Up to 11 send attempts, 1 s apart; the log line counts the notice as sent when
                // fewer than 10 retries were used.
                while (!nativeSendData(data)) {
                    if (retries++ >= 10) {
                        break;
                    }
                    SystemClock.sleep(1000);
                }
                appendLog(0, retries < 10 ? "通知对方已收到:发送成功" : "通知对方已收到:发送失败");
            }
        });
    }

    /**
     * 注册距离传感器
     */
    public void registerSensor() {
        // With a headset connected the sensor is not needed. mSensorManager also marks
        // registration, so the listener is registered once.
        if (AudioManagerUtil.isConnectedHeadset(this)) {
            return;
        }
        if (mSensorManager == null) {
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            Sensor proximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            if (proximitySensor != null) {
                mSensorManager.registerListener(mSensorEventListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    /**
     * 注销距离传感器
     */
    public void unregisterSensor() {
        isNearSensor = false;
        // Restores the audio channel and releases the screen wake lock only when a sensor was
        // registered.
        if (mSensorManager != null) {
            AudioManagerUtil.restoreAudioChannel(this);
            mSensorManager.unregisterListener(mSensorEventListener);
            mSensorManager = null;
            PowUtil.releaseScreenWakeLock();
        }
    }

    /**
     * 收到语音开始
     */
    private void receiveStart(Payload.EvdenexMsg msg) {
        // Only voice that will autoplay on the phone or play on the device gets audio focus, the
        // start broadcast and the voice window.
        if (!msg.isWriteToBle() && !msg.isAutoPlay()) {
            return;
        }
        long chatTargetId = 0;
        int targetTypeValue = msg.getTargetTypeValue();
        // For groups the chat id is the source group; for friends it is the message's target id.
        if (targetTypeValue == Payload.EvdenexMsg.TargetType.ToGroup.ordinal()) {
            chatTargetId = msg.getSourceGroupId();
        } else if (targetTypeValue == Payload.EvdenexMsg.TargetType.ToUser.ordinal()) {
            chatTargetId = msg.getTargetId();
        }
        AudioManagerUtil.requestAudioFocus(this);
        sendStartChatMsgBroadcast(msg.getSessionId(), msg.getSourceId(), chatTargetId, msg.getTargetType().ordinal());
        VoiceWindowUtil.getInstance().setNeedShowWindow(true);
        VoiceWindowUtil.getInstance().showVoiceWindow(msg.getSourceId(), chatTargetId, msg.getTargetType().ordinal());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start command; START_STICKY asks the system to recreate the service after
        // it is killed.
        showResidentNotification();
        KeepLiveManager.getInstance().registerReceiver(this);
        KeepLiveManager.getInstance().setServiceForeground(this, getResources().getString(R.string.app_name), getString(R.string.str_click_into_app_txt)
                , new Intent(this, MainActivity.class), R.mipmap.ic_launcher);
        return START_STICKY;
    }

    /**
     * 启动守护线程
     */
    private void startDaemon() {
        LogUtils.i("DaemonTag", "start daemon");
        //保证服务运行（按运行模式）
        applyRunningMode();
        // The work request is replaced on every start.
        startDaemonWorkerManager();
        // 华为8.0以下机型延时发送消息210
        if ("huawei".equals(Build.BRAND.toLowerCase()) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // On that brand before Android 8.0, the silent-audio loop starts 5 s later whatever
            // the running mode.
            mHandler.sendEmptyMessageDelayed(210, 5 * 1000);
        }

    }

    /**
     * 获取WakeLock，保证服务运行
     */
    private void acquireWakeLock() {
        // Not reference counted: one release undoes any number of acquires, so applyRunningMode
        // and the disconnect handler can acquire repeatedly.
        if (null == wakeLock) {
            wakeLock = WakeLockUtil.get(this, "vf:NetWorkService");
            wakeLock.setReferenceCounted(false);
        }
        wakeLock.acquire();
    }

    /**
     * 释放锁
     */
    private void releaseWakeLock() {
        if (null != wakeLock) {
            wakeLock.release();
        }
    }

    /**
     * 使用JobScheduler启动守护进程
     */
    private void startDaemonJobService() {
        jobScheduler = (JobScheduler) this.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo.Builder builder;
        ComponentName serviceName = new ComponentName(this, DaemonJobService.class);
        // A fixed job id means a new schedule replaces the old job. It is persisted, so it
        // survives a reboot.
        builder = new JobInfo.Builder(10086, serviceName);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setPersisted(true);
        // Below Android 7.0 the job runs every 5 s; from 7.0 the platform does not allow periods
        // shorter than 15 minutes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            builder.setPeriodic(5 * 1000);//android 7.0以下每5秒执行一次JobService
        } else {
            builder.setPeriodic(15 * 60 * 1000);//15分钟
        }
        jobScheduler.schedule(builder.build());
    }

    /**
     * 使用AlarmManager启动守护进程
     */
    private void startDaemonAlarmManager() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent i = new Intent(this, DaemonReceiver.class);
        // FLAG_CANCEL_CURRENT replaces any earlier pending alarm. The alarm fires once, 30 s from
        // now.
        PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        long triggerAtMillis = System.currentTimeMillis() + (30 * 1000);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pIntent);
    }

    /**
     * 清除已有工作后重新安排守护任务
     */
    private void startDaemonWorkerManager() {
        WorkManager.getInstance(this).cancelAllWork();
        OneTimeWorkRequest request;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            request = new OneTimeWorkRequest.Builder(DaemonWorker.class)
                    .setInitialDelay(5L, TimeUnit.SECONDS)
                    .build();
        } else {
            request = new OneTimeWorkRequest.Builder(DaemonWorker.class)
                    .setInitialDelay(15L, TimeUnit.MINUTES)
                    .build();
        }
        // Earlier work is cancelled first, so only this one-off request stays queued.
        WorkManager.getInstance(this).enqueue(request);
    }

    private void showResidentNotification() {
        String name = getString(R.string.notice_channel_other);

        Intent mainIntent = new Intent(this, MainActivity.class);
        // Tapping the resident notification opens the main screen.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = "com.solrerel.voice.channel_other";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        Notification notification
                = builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getString(R.string.str_click_into_app_txt))
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setSound(null)
                .setVibrate(null)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setShowWhen(false)
                .setAutoCancel(false).build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From Android 8.0 the channel must exist before notify; it is created silent, without
        // lights or a badge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_LOW);
            channel.setSound(null, null);
            channel.setVibrationPattern(null);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setShowBadge(false);
            // Register the channel with the system
            notificationManager.createNotificationChannel(channel);
        }

        // Fixed id -1001, so repeated start commands update one notification.
        notificationManager.notify(-1001, notification);
    }

    /**
     * 停止服务：
     */
    public void stopService() {
        try {
            // Clears scheduled daemons before stopping, so none restarts the service. Errors are
            // only printed.
            WorkManager.getInstance(this).cancelAllWork();//清除所有工作
            if (null != jobScheduler) {
                jobScheduler.cancelAll();
            }
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        LogUtils.w(getClass().getSimpleName() + " onDestroy.");
        destroyFloatView();
        // -1 ids make every later id comparison fail until a new target is chosen.
        replyIntercomUser[0] = -1;
        replyIntercomUser[1] = -1;
        defaultIntercomUser[0] = -1;
        defaultIntercomUser[1] = -1;
        VoiceWindowUtil.getInstance().setNeedShowWindow(false);
        VoiceWindowUtil.getInstance().removeVoiceWindow();

        // The TCP link is dropped with the manual mark, so no reconnect starts while the service
        // is being destroyed.
        KeepLiveManager.getInstance().unRegisterReceiver(this);
        disconnect2TcpServer();//断开TCP服务器
        unregisterSOSReceiver();


        // Removes the same listener objects added in initBleDeviceListener.
        if (bleManager != null) {
            bleManager
                    .removeConnectCallback(bleConnectCallback)
                    .removeDataListener(bleNotifyCallback);
        }

        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient.unRegisterLocationListener(aMapLocationListener);
            mLocationClient = null;
        }

        if(mSendLocationTimerTask != null){
            mSendLocationTimerTask.cancel();
            mSendLocationTimerTask = null;
        }

        if(null != mCheckTCPTimerTask){
            mCheckTCPTimerTask.cancel();
            mCheckTCPTimerTask = null;
        }
        // The timer is purged, cancelled and then set to null, so scheduling code elsewhere skips
        // it.
        if(mTimer != null) {
            mTimer.purge();
            mTimer.cancel();
            mTimer = null;
        }

        mHandler.removeMessages(WHAT_DAEMON);
        releaseWakeLock();
        // Cleared last, which also stops the silent-audio loop from rescheduling itself.
        activeInstance = null;
        super.onDestroy();
    }

    /**
     * Stores one incoming voice message once playback or receiving has ended, updates its recent
     * chat, broadcasts the change and may show a notification.
     */
    private void receiveEnd(Payload.EvdenexMsg evdenexMsg, String recordFilePath, int recordTime, boolean isComplete) {
        if (null == evdenexMsg) {
            return;
        }
        // skipType 1 voice is not stored while no chat screen is open.
        if (isNotInChatView && evdenexMsg.getSkipType() == 1) { // 不在聊天界面时跳过此类语音消息
            return;
        }
        // Hearing the default intercom user on the device refreshes its activity time, which
        // delays the 10-minute revert check.
        if (evdenexMsg.isWriteToBle() && this.defaultIntercomUser[0] == evdenexMsg.getSourceId() && this.defaultIntercomUser[1] == evdenexMsg.getTargetTypeValue()) {
            this.defaultIntercomUser[2] = System.currentTimeMillis();
        }

        boolean mIsTip = false;
        if (evdenexMsg.getTargetType().ordinal() == Payload.EvdenexMsg.TargetType.ToGroup.ordinal()) { // 接收到group message
            if (null != dbManager) {
                UserGroupBean userGroupBean = dbManager.getUserGroupDao().getUserGroupBean(evdenexMsg.getSourceGroupId(), accountBean.getUidLong());
                if (null != userGroupBean) {
                    mIsTip = userGroupBean.getMsgTipState() == 1;
                }
            }
        } else if (evdenexMsg.getTargetType().ordinal() == Payload.EvdenexMsg.TargetType.ToUser.ordinal()) { //接收到private message
            if (null != dbManager) {
                UserBean userBean = dbManager.getUserDao().getUserBean(evdenexMsg.getSourceId());
                if (null != userBean) {
                    if (null != userBean.getUserFriend()) {
                        mIsTip = userBean.getUserFriend().isMsgTipSet();
                    }
                }
            }
        }

        // The low half of the session GUID is the local message id.
        long mMsgId = evdenexMsg.getSessionIdLeast();
        EvdenexMsgBean evdenexMsgBean = new EvdenexMsgBean();
        evdenexMsgBean.setMsgId(mMsgId);
        evdenexMsgBean.setTargetid(evdenexMsg.getTargetId());
        if (evdenexMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToGroup) {
            evdenexMsgBean.setTargetid(evdenexMsg.getSourceGroupId());
        }
        evdenexMsgBean.setSourceid(evdenexMsg.getSourceId());
        evdenexMsgBean.setTargettype(evdenexMsg.getTargetTypeValue());
        evdenexMsgBean.setSourcegroupid(evdenexMsg.getSourceGroupId());
        evdenexMsgBean.setSessionid(evdenexMsg.getSessionId());
        evdenexMsgBean.setTimestamp(evdenexMsg.getTimeStamp());
        evdenexMsgBean.setPayloadtype(6);
        evdenexMsgBean.setMessagetype(IMessage.MessageType.RECEIVE_VOICE.ordinal());
        evdenexMsgBean.setText("");
        evdenexMsgBean.setMediaFilePath(recordFilePath);
        evdenexMsgBean.setDuration(recordTime);
        evdenexMsgBean.setOffline(evdenexMsg.getIsNRT());
        evdenexMsgBean.setComplete(isComplete);
        // The same rule holds for groups and friends: played voice is stored as received unless
        // skipType is 2, which stays in progress, like voice that was not played.
        int status = -1;
        if (evdenexMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToGroup) {/* 群组单元 */
            if (evdenexMsg.isAutoPlay()) {
                status = evdenexMsg.getSkipType() != 2 ?
                        IMessage.MessageStatus.RECEIVE_SUCCEED.ordinal() :
                        IMessage.MessageStatus.RECEIVE_GOING.ordinal();
            } else if (evdenexMsg.isWriteToBle()) {//蓝牙接收
                status = evdenexMsg.getSkipType() != 2 ?
                        IMessage.MessageStatus.RECEIVE_SUCCEED.ordinal() :
                        IMessage.MessageStatus.RECEIVE_GOING.ordinal();
            } else {
                status = IMessage.MessageStatus.RECEIVE_GOING.ordinal();
            }
        } else { /* 私聊单元 */
            if (evdenexMsg.isAutoPlay()) {
                status = evdenexMsg.getSkipType() != 2 ?
                        IMessage.MessageStatus.RECEIVE_SUCCEED.ordinal() :
                        IMessage.MessageStatus.RECEIVE_GOING.ordinal();
            } else if (evdenexMsg.isWriteToBle()) {//蓝牙接收
                status = evdenexMsg.getSkipType() != 2 ?
                        IMessage.MessageStatus.RECEIVE_SUCCEED.ordinal() :
                        IMessage.MessageStatus.RECEIVE_GOING.ordinal();
            } else {
                status = IMessage.MessageStatus.RECEIVE_GOING.ordinal();
            }
        }
        evdenexMsgBean.setMessagestatus(status);
        evdenexMsgBean.setTimestring(evdenexMsgBean.getTimestamp());
        evdenexMsgBean.setIuser_id(evdenexMsg.getSourceId());

        LogUtils.i(evdenexMsgBean.toString());

        String mAliasName = "", mNickName = "";
        int mUnReadCount = 0;
        String mAvatar = "";
        int mTargetType = 0;
        long mTargetId = 0;
        String mContent = "";
        int isTop = 0;
        Intent mIntent = null;
        if (evdenexMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToUser) {//private message
            mIntent = new Intent(this, FriendChatActivity.class);
            UserBean userBean = dbManager.getUserDao().getUserBean(evdenexMsg.getSourceId());
            if (null != userBean) {
                mNickName = userBean.getNickName();
                mAvatar = userBean.getAvatar();
                UserFriendBean userFriendBean = userBean.getUserFriend();
                if (null != userFriendBean) {
                    isTop = userFriendBean.isTopSet() ? 1 : 0;
                    mAliasName = userFriendBean.getAliasName();
                }
                evdenexMsgBean.setIuser_displayname(TextUtils.isEmpty(mAliasName) ? mNickName : mAliasName);
                evdenexMsgBean.setIuser_avatarfilepath(mAvatar);
            }
            mTargetId = evdenexMsg.getSourceId();
            mNickName = TextUtils.isEmpty(mAliasName) ? mNickName : mAliasName;
            String vs = TextUtils.isEmpty(mNickName) ? getString(R.string.str_voice_txt) : (mNickName.length() > 8 ? mNickName.substring(0, 8) + "..." : mNickName) + getString(R.string.str_voice_txt);
            mTargetType = 1;
            mUnReadCount = 0;
            mContent = getString(R.string.str_voice_txt);
        } else if (evdenexMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToGroup) {//group message
            mIntent = new Intent(this, GroupChatActivity.class);
            long id = evdenexMsg.getSourceGroupId();
            GroupBean groupBean = dbManager.getMessageDao().getGroupById(id);
            if (null != groupBean) {

                mNickName = groupBean.getName();
                if (TextUtils.isEmpty(mNickName)) {
                    mNickName = groupBean.getInitialName();
                    if(TextUtils.isEmpty(mNickName)){
                        List<GroupMemberBean> memberList = dbManager.getGroupMemberDao().getGroupMemberBeans(id, 1, 9);
                        UserDao userDao = dbManager.getUserDao();
                        StringBuilder sb = new StringBuilder();
                        for (GroupMemberBean groupMemberBean : memberList) {
                            if (!TextUtils.isEmpty(sb.toString())) {
                                sb.append("、");
                            }
                            UserBean userBean = userDao.getUserBean(groupMemberBean.getUserId(), true);
                            if (null == userBean) {
                                sb.append(groupMemberBean.getNickName());
                            } else {
                                sb.append(userBean.getName());
                            }
                        }
                        mNickName = sb.toString();
                        dbManager.getMessageDao().updateInitialName(id, mNickName);
                    }
                }

                // The group icon is stored as JSON and turned into a URL for the recent-chat list.
                mAvatar = PubUtil.iconJson2Url(groupBean.getIcon());
                UserGroupBean userGroupBean = groupBean.getUserGroup();
                if (null != userGroupBean) {
                    isTop = userGroupBean.getTopSetState();
                }
            }
            GroupMemberBean groupMemberBean = dbManager.getGroupMemberDao().getGroupMemberBean(id, evdenexMsg.getSourceId());
            if (null != groupMemberBean) {
                UserBean userBean = dbManager.getUserDao().getUserBean(evdenexMsg.getSourceId(), true);
                String useralias = "";
                if (null != userBean) {
                    UserFriendBean userFriend = userBean.getUserFriend();
                    if (null != userFriend) {
                        useralias = userFriend.getAliasName();
                    }
                }
                String nickName = useralias;
                if (null == nickName || nickName.equals("")) {
                    nickName = groupMemberBean.getNickName();
                }
                if (null != nickName && !nickName.equals("")) {
                    if (nickName.length() > 8) {
                        nickName = nickName.substring(0, 8) + "...";
                    }
                    mAliasName = nickName + ":";
                }
                evdenexMsgBean.setIuser_displayname(nickName);
                evdenexMsgBean.setIuser_avatarfilepath(PubUtil.iconJson2Url(groupMemberBean.getIcon()));
            } else {
                sendBroadcastUpdateGroup(id);
            }
            mTargetId = id;
            mTargetType = 2;
            mContent = mAliasName + getString(R.string.str_voice_txt);
        }

        // This must be read before saveEvdenexMsgBean, because the save makes the session id exist
        // and the unread count would then never increase.
        boolean isExist = dbManager.getEvdenexMsgDao().msgIsExist(evdenexMsg.getSessionId());
        LogUtils.i("保存收到消息到本地数据库");
        // Saved before the recent chat so the chat screen finds the message when the broadcasts
        // arrive.
        dbManager.getEvdenexMsgDao().saveEvdenexMsgBean(evdenexMsgBean);


        RecentChatBean recentChatBean = new RecentChatBean();
        recentChatBean.setUid(mTargetId);
        recentChatBean.setName(mNickName);
        recentChatBean.setType(mTargetType);// 1好友  2群
        recentChatBean.setTimestamp(evdenexMsgBean.getTimestamp());
        recentChatBean.setAvatar(mAvatar);
        recentChatBean.setContent(mContent);
        recentChatBean.setIsTop(isTop);

        mUnReadCount = dbManager.getRecentChatDao().getUnReadCount(mTargetId, mTargetType);
        // Unread count: a message seen before keeps the count. Otherwise it adds 1 unless that
        // chat is open. Example: count 3 with no chat open gives 4; with the same group open it
        // stays 3.
        mUnReadCount = isExist ? mUnReadCount : (isNotInChatView ? mUnReadCount + 1 : (evdenexMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToGroup ? (inChatViewUid != evdenexMsg.getSourceGroupId() ? mUnReadCount + 1 : mUnReadCount) : (inChatViewUid != evdenexMsg.getSourceId() ? mUnReadCount + 1 : mUnReadCount)));
        recentChatBean.setUnReadCount(mUnReadCount);
        dbManager.getRecentChatDao().saveRecentChat(recentChatBean);
        LogUtils.i("保存用户会话到本地DB-" + evdenexMsg.getSourceId());
        sendRecentChatBroadcast();
        sendUnReadCountBroadcast();
        sendChatVoiceMsgBroadcast(evdenexMsg.getSessionId(), evdenexMsg.getSourceId(), evdenexMsgBean.getTargetid(), evdenexMsg.getTargetType().ordinal(), evdenexMsg.getSkipType());

        boolean isNotTip = isNotInChatView ? (EvdenexIMApp.getInstance().isForeground() && EvdenexIMApp.getInstance().isTopActivity(MainActivity.class) ? true : false) : (evdenexMsg.getTargetType().ordinal() == Payload.EvdenexMsg.TargetType.ToGroup.ordinal() ? (inChatViewUid == evdenexMsg.getSourceGroupId() ? true : false) : (evdenexMsg.getTargetType().ordinal() == Payload.EvdenexMsg.TargetType.ToUser.ordinal() ? (inChatViewUid == evdenexMsg.getSourceId() ? true : false) : false));
        // No notification while the chat is open, or while the main screen is in the foreground
        // with no chat open.
        mIsTip = isNotTip ? false : mIsTip;
        // Offline messages and a logged-out state never notify.
        mIsTip = evdenexMsg.getIsNRT() ? false : mIsTip;
        mIsTip = TextUtils.isEmpty(EvdenexIMApp.getInstance().token) ? false : mIsTip;
        if (mIsTip) {
            String mTitle = getString(R.string.str_new_msg_notify_txt);
            if (null == mIntent) {
                mIntent = new Intent(this, MainActivity.class);
            } else {
                mIntent.putExtra("KEY_USER_FRIEND_KEY", mTargetId);
                mIntent.putExtra("KEY_GROUP_ID_DATA", mTargetId);
            }

            // The chat id, cut to int, is the notification id, so each chat keeps one
            // notification.
            NotificationUtils.showNotification(EvdenexIMApp.getAppContext(), R.mipmap.ic_launcher,
                    mTitle, mNickName, mContent, mIntent, Long.valueOf(mTargetId).intValue(), -111);
        }
    }

    /**
     * 断开TCP服务器
     */
    public void disconnect2TcpServer() {
        // Marked first, so the disconnect event from the native side does not start reconnecting.
        manuallyDisconnect = true;
        LogUtils.w("断开链接TCP服务器：" + nativeDisconn());
    }

    /**
     * Copies the top-level ".ogg" assets into the app's EvdenexAlarm directory, which is created
     * first when missing.
     */
    private void copySoundFile() {
        final AssetManager mgr = getAssets();
        File localFile = getFilesDir();
        File alarmDir = new File(localFile, "EvdenexAlarm");
        if (!alarmDir.exists()) {
            alarmDir.mkdirs();
        }
        String alarmDirPath = getFilesDir() + "/EvdenexAlarm";
        try {
            String[] files = mgr.list("");
            for (String file : files) {
                // Only top-level asset files ending in ".ogg" are copied into EvdenexAlarm. An
                // IOException from listing or copying ends the loop and is only logged.
                if (file.endsWith(".ogg")) {
                    Utils.copyFileFromAssets(this, file, String.format("%s/%s", alarmDirPath, file));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void connect2TcpServer() {
        accountBean = EvdenexIMApp.getInstance().getAccount();
        // No token means no login, so no attempt is made and no retry timer is started.
        if (TextUtils.isEmpty(accountBean.getToken())) {
            return;
        }
        String host = accountBean.getTcpUrl();
        // An empty host or port in the account falls back to fixed defaults.
        if (TextUtils.isEmpty(host)) {
            host = "203.0.113.10";
        }
        int port = 0;
        if (TextUtils.isEmpty(accountBean.getTcpPort())) {
            port = 28953;
        } else {
            port = Integer.parseInt(accountBean.getTcpPort());
        }
        // The device id is cut to int before it is passed to the native connect.
        int devID = (int) accountBean.getDevid();
        String token = accountBean.getToken();
        LogUtils.w(host + "," + port + "," + devID);
        boolean isConnected = nativeConnect(host, port, devID, token);
        LogUtils.w("发起链接TCP服务器：" + isConnected);
        // On success: the pending disconnect tone is cancelled, the device and UI are told the
        // link is up, and the reconnect task is removed.
        if (isConnected) {
            if (mHandler.hasMessages(205)) {
                mHandler.removeMessages(205);
            }
            sendShowInfoCommand2Ble(1, 1, 0);
            appendLog(1, "TCP服务器连接成功");
            sendBroadTcpConnected();
            if (mRecvListener != null) {
                mRecvListener.onConnected();
            }
            if (mCheckTCPTimerTask != null) {
                mCheckTCPTimerTask.cancel();
                mCheckTCPTimerTask = null;
                if (mTimer != null) {
                    mTimer.purge();
                }
            }
            // Offline messages are read on the handler and failed sends are resent on the pool
            // 500 ms after connecting, and only on a successful connect.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    readOfflineMessage(null);
                    Model.getInstance().getGlobalThreadPool().execute(NetWorkerService.this::resendSendFailedMessage);
                }
            }, 500);
        } else {
            // On failure the native side is reset, the device and UI are told the link is down,
            // and a check every 5 s is started once.
            if (!NetworkUtils.isAvailable(EvdenexIMApp.getAppContext()))
                LogUtils.e("网络不可用");
            if (!NetworkUtils.isConnected(EvdenexIMApp.getAppContext()))
                LogUtils.e("网络未连接");
            sendShowInfoCommand2Ble(1, 0, 0);
            appendLog(-1, "TCP服务器连接失败,等待重连");
            sendBroadTcpDisconnected();
            nativeDisconn();
            //启动定时器查询连接状态,连接成功后取消
            if (mCheckTCPTimerTask == null) {
                mCheckTCPTimerTask = new CheckTCPConnectionStatusTimerTask();
                if (mTimer != null) {
                    mTimer.schedule(mCheckTCPTimerTask, 200, 5000);
                }
            }

            // Refreshes the server address and device id from the account service, so the next
            // attempt may use a new host.
            checkToken();
        }

    }

    /**
     * 重发发送失败的消息
     */
    private void resendSendFailedMessage() {
        // Resends stored failed messages, skipping friends with no user row and groups the user
        // left. Messages still waiting for a reply are skipped too.
        List<EvdenexMsgBean> evdenexMsgBeans = dbManager.getEvdenexMsgDao().getSendFailedMessage();
        if (evdenexMsgBeans.isEmpty()) {
            return;
        }
        for (EvdenexMsgBean evdenexMsgBean : evdenexMsgBeans) {
            if (evdenexMsgBean.getTargettype() == 1) {
                long targetId = evdenexMsgBean.getTargetid();
                UserBean userBean = dbManager.getUserDao().getUserBean(targetId, true);
                if (userBean == null) {
                    continue;
                }
            } else {
                long targetId = evdenexMsgBean.getTargetid();
                //查询当前群是否还存在(逻辑是否删除)
                UserGroupBean userGroupBean = dbManager.getUserGroupDao().getUserGroupBean(targetId, accountBean.getUidLong());
                if (userGroupBean == null || userGroupBean.getState() != 1) continue;
            }
            String sessionId = evdenexMsgBean.getSessionid();
            // Marked pending before the resend starts, so resendVoiceMessage keeps its loop going
            // until a server reply removes the id.
            if (!isContainsSessionId(sessionId)) {
                addNoReplySessionId(sessionId);
                resendVoiceMessage(sessionId);
                appendLog(0, "重发消息->" + sessionId);
                // An 80 ms gap between messages; this blocks the calling thread for that long per
                // message.
                SystemClock.sleep(80);
            }
        }
    }

    /**
     * 检查连接的状态
     */
    private void checkToken() {
        AccountService.getInstance().checkToken(new DefaultNetCallback(this) {
            @Override
            public void successCallback(int status, String rid, String msg, long code, String json) {
                // Only the connection fields are copied into the stored account; the token and the
                // rest stay as they were.
                AccountBean accountBean = JSONObject.parseObject(json, AccountBean.class);
                if (accountBean == null) return;
                AccountBean loginAccountBean = EvdenexIMApp.getInstance().getAccount();
                loginAccountBean.setDevid(accountBean.getDevid());
                loginAccountBean.setTcpUrl(accountBean.getTcpUrl());
                loginAccountBean.setTcpPort(accountBean.getTcpPort());
                EvdenexIMApp.getInstance().setAccount(loginAccountBean);
            }

            @Override
            public void failCallback(int errorNo, String errorMsg) {

            }
        });
    }

    /**
     * 注册紧急报警广播接收器
     */
    private void registerSOSReceiver() {
        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        //发送Sos报警
        intentFilter.addAction("net.evdenex.im.msgservice.sendsos");
        //停止Sos报警
        intentFilter.addAction("com.solrerel.voice.ACTION_STOP_SOS_ALARM");
        //停止应答Sos
        intentFilter.addAction("net.evdenex.im.msgservice.sos.dialog.stop");
        //电话状态广播
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        //屏幕状态广播
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Not exported, so only this app and system broadcasts reach it. Phone-state broadcasts
        // need the phone permission, which is why registerCallStateListener registers again.
        ContextCompat.registerReceiver(this, myReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void unregisterSOSReceiver() {
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
            myReceiver = null;
        }
    }

    /**
     * 回应收到的Sos求救信息
     */
    private void replySosMsg(long deviceMsgId) {
        // Opens the SOS map for the sender of the stored SOS; an unknown id does nothing.
        DeviceBindMsgBean deviceBindMsgBean = dbManager.getDeviceBindMsgDao().getDeviceBindMsgBean(deviceMsgId);
        if (deviceBindMsgBean == null) return;
        Intent sos = new Intent(this, MapSOSActivity.class);
        sos.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sos.putExtra("sourceId", deviceBindMsgBean.getSourceId());
        startActivity(sos);
    }

    /**
     * 对接受到的消息进行处理
     */
    private void dealwithMsg(Payload.EvdenexMsg oldPayload) {
        // 其他类型接收部分,非回复
        if (oldPayload.getTargetType() == Payload.EvdenexMsg.TargetType.ToOwnOther
                && oldPayload.getPayloadType() != Payload.EvdenexMsg.PayloadType.Text
                && oldPayload.getPayloadType() != Payload.EvdenexMsg.PayloadType.Audio
                && oldPayload.getPayloadType() != Payload.EvdenexMsg.PayloadType.LocationPoint) {
            return;
        }
        // The shift is arithmetic, so a negative part number sign-extends and the & 0xf mask is
        // what keeps the result in 0..15. For 0xF0000001, >> 28 gives 0xFFFFFFFF, and the mask
        // turns that into 15. A top nibble of 15 is what triggers the completion reply here. The
        // listed content types never get this reply: the text queue sends theirs, and Audio its
        // own only in dealwithVoiceMsg.
        if (((oldPayload.getPartNumber() >> 28) & 0xf) == 15
                && oldPayload.getPayloadType() != Payload.EvdenexMsg.PayloadType.Text
                && oldPayload.getPayloadType() != Payload.EvdenexMsg.PayloadType.TextAt
                && oldPayload.getPayloadType() != Payload.EvdenexMsg.PayloadType.Notice
                && oldPayload.getPayloadType() != Payload.EvdenexMsg.PayloadType.LocationPoint
                && oldPayload.getPayloadType() != Payload.EvdenexMsg.PayloadType.NameCard
                && oldPayload.getPayloadType() != Payload.EvdenexMsg.PayloadType.Picture
                && oldPayload.getPayloadType() != Payload.EvdenexMsg.PayloadType.Audio
                && (oldPayload.getTargetType() == Payload.EvdenexMsg.TargetType.ToUser
                || oldPayload.getTargetType() == Payload.EvdenexMsg.TargetType.ToGroup)) {
            replyServerMsgComplete(oldPayload.getSessionIdLeast(), oldPayload.getSessionIdMost());
        }
        // Text-like kinds go to the text queue, which acknowledges them. Server replies and
        // arrival flags poll the database with sleeps, so they run on the global pool and do not
        // block the message thread.
        switch (oldPayload.getPayloadType()) {
            case BlankMsgOnlySessionId:  //无效文字群聊消息
                dealwithBlankGroupMsg(oldPayload);
                break;
            case Text:
            case TextAt:
            case Notice:
            case LocationPoint:
            case NameCard:
            case Picture:
                mTextMsgQueue.pushTextMessage(oldPayload);
                break;
            case Audio:
                dealwithVoiceMsg(oldPayload);
                break;
            case SOS:
                dealwithSosMsg(oldPayload);
                break;
            case SOSReply:
                dealwithSosReplyMsg(oldPayload);
                break;
            case EarlySOSState:
                dealwithSosWarningMsg(oldPayload);
                break;
            case EarlySOSReply:
                dealwithSosWarningReplyMsg(oldPayload);
                break;
            case EarlySOSPoint:
                dealwithSosLocationMsg(oldPayload);
                break;
            case ServerReply:
                Model.getInstance().getGlobalThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        dealwithServerReplyMsg(oldPayload);
                    }
                });
                break;
            case ArriveFlag:
                Model.getInstance().getGlobalThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        dealwithArriveFlagMsg(oldPayload);
                    }
                });
                break;
            default:
                break;
        }
    }

    private void dealwithArriveFlagMsg(Payload.EvdenexMsg oldPayload) {
        String sessionId = oldPayload.getPayloadBytes().toStringUtf8();
        appendLog(1, sessionId + "\n->对方已成功接收消息：已送达");
        // Waits up to 100 × 10 ms = 1 s for the stored status to read 2, then marks the message
        // arrived regardless.
        int i = 0;
        while (true) {
            int status = dbManager.getEvdenexMsgDao().getMessageStatus(sessionId);
            int maxCount = 100;
            if (status != 2 && i < maxCount) {
                i++;
                SystemClock.sleep(10);
            } else {
                break;
            }
        }
        dbManager.getEvdenexMsgDao().updateMessageStatus(sessionId, IMessage.MessageStatus.SEND_ARRIVED.ordinal());
        //发送通知
        sendUpdateMsgStatusBroadcast(sessionId);
    }

    public boolean isContainsSessionId(String sessionId) {
        return noReplySessionId.contains(sessionId);
    }

    /**
     * 添加未回复的sessionId
     */
    public void addNoReplySessionId(String sessionId) {
        if (!noReplySessionId.contains(sessionId)) {
            noReplySessionId.add(sessionId);
        }
    }

    public void removeNoReplySessionId(String sessionId) {
        noReplySessionId.remove(sessionId);
    }

    /**
     * 处理服务器的回应消息
     */
    private void dealwithServerReplyMsg(Payload.EvdenexMsg oldPayload) {
        appendLog(1, oldPayload.getSessionId() + "\n->收到服务器回应>消息发送成功");
        // The reply ends the resend cycle for this session, since resend loops run only while the
        // id is pending.
        removeNoReplySessionId(oldPayload.getSessionId());
        int i = 0;
        // Waits up to 10 × 100 ms = 1 s for the sent message to be stored, then marks it sent
        // whether or not it was found.
        while (true) {
            boolean isExist = dbManager.getEvdenexMsgDao().msgIsExist(oldPayload.getSessionId());
            if (isExist || i >= 10) {
                break;
            }
            ++i;
            SystemClock.sleep(100);
        }
        dbManager.getEvdenexMsgDao().updateMessageStatus(oldPayload.getSessionId(), IMessage.MessageStatus.SEND_SUCCEED.ordinal());
        sendUpdateMsgStatusBroadcast(oldPayload.getSessionId());
    }

    /**
     * 处理无效的群消息
     */
    private void dealwithBlankGroupMsg(Payload.EvdenexMsg oldPayload) {
        EvdenexIMApp evdenexIMApp = EvdenexIMApp.getInstance();
        // With a group chat on top, the full message is requested by session id at once.
        if (evdenexIMApp.isTopActivity(GroupChatActivity.class)) {
            readOfflineMessage(oldPayload.getSessionId());
        }
        Model.getInstance().getGlobalThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                EvdenexMsgBean evdenexMsgBean = new EvdenexMsgBean();
                evdenexMsgBean.setMsgId(oldPayload.getSessionIdLeast());
                evdenexMsgBean.setTargetid(oldPayload.getSourceGroupId()); // 群聊群id
                evdenexMsgBean.setSourceid(oldPayload.getSourceId()); // 消息发布者
                evdenexMsgBean.setTargettype(oldPayload.getTargetTypeValue());
                evdenexMsgBean.setSourcegroupid(oldPayload.getSourceGroupId()); // 消息所属群
                evdenexMsgBean.setSessionid(oldPayload.getSessionId());
                evdenexMsgBean.setTimestamp(oldPayload.getTimeStamp());//时间戳
                evdenexMsgBean.setPayloadtype(16);
                //保存消息
                dbManager.getEvdenexMsgDao().saveEvdenexMsgBean(evdenexMsgBean);

                // The message is stored first; the recent-chat entry is updated only when no group
                // chat is on top.
                if (EvdenexIMApp.getInstance().isTopActivity(GroupChatActivity.class)) return;

                //更新最近聊天
                long groupId = oldPayload.getSourceGroupId();

                String title = "";
                String avatarUrl = "";
                GroupBean group = dbManager.getMessageDao().getGroupById(groupId);
                int topSetState = 0;
                if (group != null) {
                    title = group.getName();
                    if (TextUtils.isEmpty(title)) {
                        title = group.getInitialName();
                    }
                    String icon = group.getIcon();
                    avatarUrl = PubUtil.iconJson2Url(icon);
                    UserGroupBean userGroupBean = group.getUserGroup();
                    if (userGroupBean != null) {
                        topSetState = userGroupBean.getTopSetState();
                    }
                }
                String itemName = "";
                GroupMemberBean groupMemberBean = dbManager.getGroupMemberDao().getGroupMemberBean(groupId, oldPayload.getSourceId());
                if (groupMemberBean != null) {
                    String groupRemark = "";
                    UserBean userBean = dbManager.getUserDao().getUserBean(oldPayload.getSourceId());
                    if (userBean != null) {
                        UserFriendBean userFriendBean = userBean.getUserFriend();
                        if (userFriendBean != null) {
                            groupRemark = userFriendBean.getAliasName();
                        }
                    }
                    if (groupRemark == null || groupRemark.equals("")) {
                        groupRemark = groupMemberBean.getNickName();
                    }
                    if (groupRemark != null && !groupRemark.equals("")) {
                        if (groupRemark.length() > 8) {
                            groupRemark = groupRemark.substring(0, 8) + "...";
                        }
                        itemName = groupRemark + ":";
                    }
                    evdenexMsgBean.setIuser_displayname(groupRemark);
                    evdenexMsgBean.setIuser_avatarfilepath(PubUtil.iconJson2Url(groupMemberBean.getIcon()));
                } else {
                    //本地没有成员信息时通知更新群信息
                    sendBroadcastUpdateGroup(groupId);
                }
                itemName = itemName + getString(R.string.str_blank_group_msg_txt);
                RecentChatBean recentChatBean = new RecentChatBean();
                recentChatBean.setUid(groupId);
                recentChatBean.setName(title);
                recentChatBean.setType(2);
                recentChatBean.setTimestamp(oldPayload.getTimeStamp());
                recentChatBean.setAvatar(avatarUrl);
                recentChatBean.setContent(itemName);
                recentChatBean.setIsTop(topSetState);
                // A blank group message always adds 1 to the group's unread count.
                recentChatBean.setUnReadCount(dbManager.getRecentChatDao().getUnReadCount(groupId, 2) + 1);
                dbManager.getRecentChatDao().saveRecentChat(recentChatBean);
                sendRecentChatBroadcast();
            }
        });
    }

    /**
     * 处理收到的报警信息
     */
    private void dealwithSosLocationMsg(Payload.EvdenexMsg oldPayload) {
        String msgObj = oldPayload.getPayloadBytes().toStringUtf8();
        LogUtils.i("locationJson：" + msgObj);
        Location location = JSONObject.parseObject(msgObj, Location.class);
        // The most significant half of the warning session GUID ties each point to its warning
        // record.
        location.setMsgId(GUID.fromString(location.getSessionId()).getMost());
        location.setReceivedTime(System.currentTimeMillis());
        dbManager.getLocationDao().saveLocationData(location);
    }

    /**
     * 接收到对方接收了求救状态信息
     */
    private void dealwithSosWarningReplyMsg(Payload.EvdenexMsg oldPayload) {
        String msgObj = oldPayload.getPayloadBytes().toStringUtf8();
        // The payload carries the warning's session id, whose most significant half is the record
        // id set to state 2.
        GUID sessionId = GUID.fromString(msgObj);
        //修改数据库
        dbManager.getDeviceBindMsgDao().updateSosState(sessionId.getMost(), 2);
        //通知页面变换
        sendBroadcastSOS();

        String msgSessionId = PreferencesUtils.getString(this, "sosLocationMsgSessionId:"
                + EvdenexIMApp.getInstance().userId);
        // Location sending starts only if this user has an active warning session stored.
        if (TextUtils.isEmpty(msgSessionId)) return;

        String title = getString(R.string.str_notify_txt);
        String sosWarning = getString(R.string.str_sos_warning_txt);
        String content = getString(R.string.str_sos_contact_received_status_txt, sosWarning);
        Intent intent = new Intent(this, MapSOSActivity.class);
        intent.putExtra("sourceId", accountBean.getUidLong());
        NotificationUtils.showNotification(this, R.mipmap.ic_launcher, title, sosWarning, content, intent, -1, -1);
        // Already sending: the running task keeps going and is not scheduled twice.
        if (mSendLocationTimerTask != null) return;
        preLatitude = preLongitude = 0;
        //开始发送位置信息
        mSendLocationTimerTask = new SendLocationTimerTask();
        if (mTimer != null) {
            mTimer.schedule(mSendLocationTimerTask, 0, 10000L);
        }
    }

    /**
     * 接收到对方发出的求救状态信息
     */
    private void dealwithSosWarningMsg(Payload.EvdenexMsg oldPayload) {
        String msgObj = oldPayload.getPayloadBytes().toStringUtf8();
        Location location = JSONObject.parseObject(msgObj, Location.class);
        // A closing warning sets the stored record to state 3; an opening warning is stored as
        // type 5 and notified.
        if (location.isCloseWarning()) {
            GUID sessionId = GUID.fromString(location.getSessionId());
            dbManager.getDeviceBindMsgDao().updateSosState(sessionId.getMost(), 3);
        } else {
            //保存到数据库
            DeviceBindMsgBean deviceBindMsgBean = new DeviceBindMsgBean();
            deviceBindMsgBean.setMsgId(oldPayload.getSessionIdMost());
            deviceBindMsgBean.setSessionId(oldPayload.getSessionId());
            deviceBindMsgBean.setMsgType(5);
            deviceBindMsgBean.setTargetId(oldPayload.getTargetId());
            deviceBindMsgBean.setSourceId(oldPayload.getSourceId());
            deviceBindMsgBean.setContent(msgObj);
            deviceBindMsgBean.setTimestamp(System.currentTimeMillis());

            dbManager.getDeviceBindMsgDao().saveDeviceBindMsgBean(deviceBindMsgBean);
            UserBean userBean = dbManager.getUserDao().getUserBean(oldPayload.getSourceId());
            String name = "";
            if (userBean != null) {
                name = userBean.getName();
            }
            String title = getString(R.string.str_notify_txt);
            String sosWarning = getString(R.string.str_sos_warning_txt);
            String content = getString(R.string.str_receive_sos_msg_content_txt, name, sosWarning);
            Intent intent = new Intent(this, MapSOSActivity.class);
            intent.putExtra("sourceId", oldPayload.getSourceId());
            NotificationUtils.showNotification(this, R.mipmap.ic_launcher, title, sosWarning, content, intent, -1, -1);
        }
        sendBroadcastSOS();
    }

    /**
     * 接收到对方收到了求救信息
     */
    private void dealwithSosReplyMsg(Payload.EvdenexMsg oldPayload) {
        //修改状态
        String sessionId = oldPayload.getPayloadBytes().toStringUtf8();
        GUID guid = GUID.fromString(sessionId);
        // Marks the matching SOS record as state 2 and asks the screens to refresh.
        dbManager.getDeviceBindMsgDao().updateSosState(guid.getMost(), 2);
        sendBroadcastSOS();
    }

    /**
     * 回应服务器消息接收完整
     */
    private void replyServerMsgComplete(long sessionIdL, long sessionIdM) {
        long sourceId = accountBean.getUidLong();
        Payload.EvdenexMsg.Builder replyServer = Payload.EvdenexMsg.newBuilder();
        replyServer.setTargetId(0);
        replyServer.setSourceId(sourceId);
        replyServer.setTargetType(Payload.EvdenexMsg.TargetType.ToServer);
        replyServer.setSessionIdLeast(sessionIdL);
        replyServer.setSessionIdMost(sessionIdM);
        replyServer.setTimeStamp(System.currentTimeMillis());
        replyServer.setPayloadLen(0);
        replyServer.setPayloadType(Payload.EvdenexMsg.PayloadType.ClientReply);
        // The part number is 0xF0000001, the single-and-last-part form used for every one-part
        // control packet.
        replyServer.setPartNumber(-0x0FFFFFFF);// 0xF0000001
        boolean isSampleBuffer = nativeSendData(replyServer.build().toByteArray());
        LogUtils.i("回应服务器消息接收完整: " + isSampleBuffer + "\n>"
                + GUID.fromValue(sessionIdL, sessionIdM).toString());
        appendLog(0, "回应服务器消息接收完整: " + isSampleBuffer + "\n>"
                + GUID.fromValue(sessionIdL, sessionIdM).toString());
    }

    /**
     * 收到的人声数据处理队列
     */
    private void dealwithVoiceMsg(Payload.EvdenexMsg oldPayload) {
        appendLog(0, oldPayload.getSessionId() + " > " + oldPayload.getPartNumber()
                + "\n正在接收语音数据>" + (EvdenexIMApp.getInstance().isVoiceMsgWaitPlay() ? "等待播放" :"直接播放"));
        // Duplicates of a complete message are dropped, but the last part is still acknowledged.
        if (dbManager.getEvdenexMsgDao().msgIsExistAndComplete(oldPayload.getSessionId())) { // 消息已存在且完整
            LogUtils.e("消息已存在并且完整,不处理: " + oldPayload.getSessionId());
            if (((oldPayload.getPartNumber() >> 28) & 0xf) == 15)
                replyServerMsgComplete(oldPayload.getSessionIdLeast(), oldPayload.getSessionIdMost());
            return;
        }
        // Offline copies, own messages and messages to oneself go to the offline queue, which
        // stores them without autoplay.
        if (oldPayload.getIsNRT() || oldPayload.getTargetType() == Payload.EvdenexMsg.TargetType.ToOwnOther
                || oldPayload.getSourceId() == oldPayload.getTargetId()) {
            mPlayerQueue.pushOfflineVoiceMessage(oldPayload);
        }
        else {
            // The first part, or part 1 arriving again, makes the autoplay decision; later parts
            // follow the stored decision.
            if (!voicePlayMap.containsKey(oldPayload.getSessionId()) || oldPayload.getPartNumber() == 1) {
                //通过消息类型判断是否需要播放
                boolean canPlay = isVoiceCanPlay(oldPayload);
                voicePlayMap.put(oldPayload.getSessionId(), canPlay);
                appendLog(0, oldPayload.getSessionId()
                        + " >\n正在接收语音数据>"
                        + (!EvdenexIMApp.getInstance().isVoiceMsgWaitPlay() ? "直接播放"
                        : "等待播放"));
                if (canPlay) {
                    mPlayerQueue.pushVoiceMessage(oldPayload);
                } else {
                    mPlayerQueue.pushOfflineVoiceMessage(oldPayload);
                }
            }
            else {
                if (voicePlayMap.get(oldPayload.getSessionId())) {
                    mPlayerQueue.pushVoiceMessage(oldPayload);
                } else {
                    mPlayerQueue.pushOfflineVoiceMessage(oldPayload);
                }
                // Top nibble 15 marks the last part, so the stored decision is removed.
                if (((oldPayload.getPartNumber() >> 28) & 0xf) == 15) {
                    voicePlayMap.remove(oldPayload.getSessionId());
                }
            }
        }
    }

    /**
     * 是否可以播放消息
     */
    public boolean isVoiceCanPlay(Payload.EvdenexMsg evdenexMsg) {
        boolean isCanPlay = false;
        // Do-not-disturb or a ringing SOS alarm stops all autoplay.
        if (PreferencesUtils.getBoolean(this, "doNotDisturb", false)
                || EvdenexIMApp.getInstance().isAlerting) {
            // 用户设置了勿扰模式 或者 正处于来电状态
            return false;
        }
        // The global chat set (-1, -1) can forbid autoplay in a daily time window.
        ChatSet chatSet = dbManager.getChatSetDao().getChatSet(-1, -1);
        boolean isGlobalPermission = chatSet.isProhibitAutoPlay() && TimeUtils.isCurrentInTimeScope(
                chatSet.getProhibitAutoPlayBeginTime(), 0, chatSet.getProhibitAutoPlayEndTime(), 0);
        if (isGlobalPermission) {
            // 处于禁止自动播放的时间段
            return false;
        }
        // Starts from the link state; the device model check below can override it.
        boolean isConnectedMachine = bleController != null && bleManager.isDeviceConnected(bleController.deviceAddress);

        int msgTargetType = evdenexMsg.getTargetTypeValue();
        boolean isMsgTip = false;
        if (dbManager != null) {
            long targetId = -1;
            if (msgTargetType == 1) {
                targetId = evdenexMsg.getSourceId();
            } else {
                targetId = evdenexMsg.getSourceGroupId();
            }
            if (msgTargetType == 1) {
                isMsgTip = dbManager.getUserDao().isMsgTip(targetId);
            } else if (msgTargetType == 2) {
                isMsgTip = dbManager.getUserGroupDao().isMsgTip(targetId, accountBean.getUidLong());
                // The group's chat set is created if missing, then read; a group window that
                // forbids autoplay turns off the message tip.
                dbManager.getChatSetDao().insertChatSet(targetId, msgTargetType);
                ChatSet groupChatSet =
                        dbManager.getChatSetDao().getChatSet(targetId, msgTargetType);
                boolean isGroupPermission = groupChatSet.isProhibitAutoPlay()
                        && TimeUtils.isCurrentInTimeScope(groupChatSet.getProhibitAutoPlayBeginTime(),
                        0, groupChatSet.getProhibitAutoPlayEndTime(), 0);
                isMsgTip = isMsgTip && !isGroupPermission;
            }
            if (bleController != null) {
                // The device model overrides the link state. Model 3006 never plays through the
                // device. Model 2006 plays only when its wear state (subVersion) is 2. Other models
                // keep the bleManager result.
                switch (bleController.deviceInfo.getModel()) {
                    case 3006:
                        isConnectedMachine = false;
                        break;
                    case 2006:
                        if (bleController.subVersion == 2) {
                            isConnectedMachine = true;
                        } else {
                            isConnectedMachine = false;
                        }
                        break;
                }
            }
            // 是否是蓝牙设备连接
            if (isConnectedMachine) {
                // 使用蓝牙设备播放
                boolean isBluetoothOn = AudioManagerUtil.isBluetoothA2dpOn(instance);

                // Through the device: it plays when tips are on and either no call is active or
                // Bluetooth A2DP is off.
                if (isMsgTip && (TelephonyManager.EXTRA_STATE_IDLE.equals(phoneState) || !isBluetoothOn)) {
                    isCanPlay = true;
                }
                // The decision is recorded on the message, so the player queue and receiveEnd act
                // on it later.
                evdenexMsg.setWriteToBle(isCanPlay);
                LogUtils.e("使用蓝牙设备播放 ==>> " + isCanPlay);
            } else {
                // 使用手机喇叭播放
                if (isMsgTip && TelephonyManager.EXTRA_STATE_IDLE.equals(phoneState)) {
                    // 没有通话时才自动播放消息
                    isCanPlay = true;
                }
                evdenexMsg.setAutoPlay(isCanPlay);
                LogUtils.e("使用手机播放 ==>> " + isCanPlay);
            }
        }
        // During a call a message that will not play gives a short vibration: 0 ms wait, 100 on,
        // 50 off, 100 on, no repeat.
        if (!isCanPlay && !TelephonyManager.EXTRA_STATE_IDLE.equals(phoneState)) {
            // 不播放且正在通话时，震动提醒
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            long[] mid = new long[]{0, 100, 50, 100};
            vibrator.vibrate(mid, -1);
        }
        return isCanPlay;
    }

    /**
     * 判断消息是否已存在且已接收完整
     */
    public boolean msgIsExist(String sessionid) {
        return dbManager.getEvdenexMsgDao().msgIsExistAndComplete(sessionid);
    }

    /**
     * 处理通知消息（好友、群组状态变化）
     */
    private void dealwithNoticetMsg(Payload.EvdenexMsg protoMsg) {
        LogUtils.i("处理通知事件:\n" + protoMsg.toString());
        if (protoMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToGroup) {
            dealwithGroupEvent(protoMsg);
            return;
        }
        String msgJson = protoMsg.getPayloadBytes().toStringUtf8();
        // Payloads longer than three characters are JSON acknowledgements that remove a pending
        // TCP message by its "random" value minus 1.
        if (msgJson.length() > 3) {
            TcpMessageUtils.removeMessage(JSONObject.parseObject(msgJson).getIntValue("random") - 1,
                    true);
            return;
        }
        // 0: 添加好友请求 1: 已添加好友 3： 好友被删除
        // 8：好友拉黑  9：取消拉黑
        int msg = Integer.valueOf(msgJson);
        // Numeric notices outside 0 to 11 are ignored.
        if (0 > msg || msg > 11) {
            return;
        }

        boolean isAddFriend = false;
        switch (msg) {
            // The cases fall through on purpose. With friendSet 0, a request (0) becomes an added
            // friend (1) and is accepted automatically. Both 1 and 3 then continue into the block
            // below, where only the new-friend broadcast applies to them.
            case 0:
                AccountBean accountBean = EvdenexIMApp.getInstance().getAccount();
                if (accountBean != null && accountBean.getFriendSet() == 0) {
                    // 无需验证时直接按已添加好友处理
                    msg = 1;
                    isAddFriend = true;
                }
            case 1:
            case 3:
                if (!isNotInChatView) {
                    sendBroadUpFriendState(msg);
                }
                if (msg == 1) {
                    dbManager.getChatSetDao().insertChatSet(protoMsg.getSourceId(), 1);
                    getUser(protoMsg, isAddFriend);
                }
                if (msg == 3) {
                    dbManager.getUserDao().updateFriendState(protoMsg.getSourceId(), msg);
                    dbManager.getChatSetDao().deleteChatSet(protoMsg.getSourceId(), 1);
                    long sosUserId = PreferencesUtils.getLong(this, "sosUserId");
                    if (sosUserId == protoMsg.getSourceId()) {
                        // 如果删除了求救联系人，发送一条消息给求救联系人，解除求救
                        TcpMessageUtils.sendCloseSosWarnMsg2SosContact(this);
                        PreferencesUtils.putLong(this, "sosUserId", -1);
                        PreferencesUtils.putString(this, "sosUserName", "");
                    }
                    sendBroadUpContact();
                }
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
                // Only an untouched request (0) shows the new-friend notification; requests (0)
                // and 2 also mark the contact badge.
                if (msg == 0) {
                    // 有新朋友申请
                    NotificationUtils.showNotification(this, R.mipmap.ic_launcher,
                            getString(R.string.str_new_msg_notify_txt),
                            getString(R.string.str_notify_txt),
                            getString(R.string.str_apply_add_friend_txt),
                            new Intent(this, NewFriendActivity.class), -2, -1);
                }
                if (msg == 0 || msg == 2) {
                    PreferencesUtils.putBoolean(this, "KEY_NOTICE_ADD_FRIEND_POINT", true);
                    sendUpContactBroadcast(1);
                }
                sendUpNewFriendBroadcast();
                break;
            case 8:
            case 9:
                // 8 sets the blacklist flag and 9 clears it. Blacklisting the SOS contact also
                // ends the warning sent to them.
                dbManager.getUserDao().updateIsBlack2User(protoMsg.getSourceId(),
                        msg == 8 ? 1 : 0);
                if (msg == 8 && PreferencesUtils.getLong(this, "sosUserId") == protoMsg.getSourceId()) {
                    // 如果拉黑了求救联系人，发送一条消息给求救联系人，解除求救
                    TcpMessageUtils.sendCloseSosWarnMsg2SosContact(this);
                    sendBroadUpContact();
                }
                break;
            case 10:
            case 11:
                if (!isNotInChatView) {
                    sendBroadUpGroupState(msg);
                }
                // 10 creates the group's chat settings; 11 marks the group left, deletes its
                // settings and records a removal event.
                if (msg == 10) {
                    dbManager.getChatSetDao().insertChatSet(protoMsg.getSourceGroupId(), 2);
                }
                if (msg == 11) {
                    dbManager.getUserGroupDao().updateGroupState(protoMsg.getSourceGroupId(), 3);
                    dbManager.getChatSetDao().deleteChatSet(protoMsg.getSourceGroupId(), 2);
                    dealwithGroupEvent(protoMsg);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 处理群组事件
     */
    private void dealwithGroupEvent(Payload.EvdenexMsg payload) {
        // Events the user sent to themselves are ignored.
        if (payload.getSourceId() == payload.getTargetId()) {
            return;
        }
        Model.getInstance().getGlobalThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                long tempGroupId = payload.getSourceGroupId();
                int eventType;
                long inviterId;
                List<Long> beInviterId;
                String msgText;
                // Group notices carry a JSON event. A personal notice 11 is treated as event 2:
                // the source removed the target from the group.
                if (payload.getTargetType() == Payload.EvdenexMsg.TargetType.ToGroup) {
                    GroupEvent groupEvent = JSONObject.parseObject(
                            payload.getPayloadBytes().toStringUtf8(), GroupEvent.class);
                    eventType = groupEvent.getType();
                    inviterId = groupEvent.getInviterId();
                    beInviterId = groupEvent.getBeInviterIdToLong();
                    msgText = groupEvent.getMsgText();
                } else {
                    eventType = 2;
                    inviterId = payload.getSourceId();
                    beInviterId = new ArrayList<>();
                    beInviterId.add(payload.getTargetId());
                    msgText = "";
                }

                // Muting (4) and unmuting (7) also refresh the open chat.
                if ((eventType == 4 || eventType == 7) && !isNotInChatView) {
                    sendBroadUpGroupState(eventType);
                }

                // Join events (1, 8, 9) always fetch the group first; the other events use the
                // stored group and fetch it only when it is missing.
                switch (eventType) {
                    case 1: // 邀请加入
                    case 8: // 二维码扫码加入
                    case 9: // 口令加入
                        UserGroupService.getInstance().getGroup(NetWorkerService.this, "",
                                String.valueOf(tempGroupId), new DefaultNetCallback(
                                        NetWorkerService.this) {
                                    @Override
                                    public void successCallback(int requestId, String url,
                                                                String sessionId, long ts,
                                                                String jsonArray) {
                                        super.successCallback(requestId, url, sessionId, ts,
                                                jsonArray);
                                        // Only response code 100 is saved and recorded on the join
                                        // path.
                                        if (requestId == 100) {
                                            GroupBean groupBean =
                                                    JSONObject.parseObject(jsonArray, GroupBean.class);
                                            UserGroupBean userGroupBean =
                                                    groupBean.getUserGroup();
                                            List<GroupMemberBean> gmbs =
                                                    groupBean.getGroupMembers();
                                            dbManager.getMessageDao().save(groupBean);
                                            dbManager.getUserGroupDao().saveUserGroupBean(userGroupBean);

                                            // The member list is replaced: stale members are
                                            // cleaned, then each fetched member is saved with its
                                            // group id and admin flag.
                                            dbManager.getGroupMemberDao().cleanGroupMembers(tempGroupId,
                                                    gmbs);

                                            for (GroupMemberBean gmb : gmbs) {
                                                gmb.setGroupId(groupBean.getgId());
                                                gmb.setAdmin(groupBean.getAdminUserId() == gmb.getUserId());
                                                dbManager.getGroupMemberDao().saveGroupMemberBean(gmb);
                                            }
                                            saveGroupEventMsg(eventType, inviterId, beInviterId,
                                                    msgText, tempGroupId, groupBean);
                                        }
                                    }
                                });
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        GroupBean groupBean = dbManager.getMessageDao().getGroupById(tempGroupId);
                        // 本地还没有该群时，先从服务器拉取群信息
                        if (groupBean == null) {
                            UserGroupService.getInstance().getGroup(NetWorkerService.this, "",
                                    String.valueOf(tempGroupId), new DefaultNetCallback(
                                            NetWorkerService.this) {
                                        @Override
                                        public void successCallback(int requestId, String url,
                                                                    String sessionId, long ts,
                                                                    String jsonArray) {
                                            super.successCallback(requestId, url, sessionId, ts,
                                                    jsonArray);
                                            GroupBean groupBean =
                                                    JSONObject.parseObject(jsonArray, GroupBean.class);
                                            UserGroupBean userGroupBean =
                                                    groupBean.getUserGroup();
                                            List<GroupMemberBean> gmbs =
                                                    groupBean.getGroupMembers();
                                            dbManager.getMessageDao().save(groupBean);
                                            dbManager.getUserGroupDao().saveUserGroupBean(userGroupBean);

                                            dbManager.getGroupMemberDao().cleanGroupMembers(tempGroupId,
                                                    gmbs);

                                            for (GroupMemberBean gmb : gmbs) {
                                                gmb.setGroupId(groupBean.getgId());
                                                gmb.setAdmin(groupBean.getAdminUserId() == gmb.getUserId());
                                                dbManager.getGroupMemberDao().saveGroupMemberBean(gmb);
                                            }
                                            saveGroupEventMsg(eventType, inviterId,
                                                    beInviterId, msgText, tempGroupId,
                                                    groupBean);
                                        }
                                    });
                        } else {
                            saveGroupEventMsg(eventType, inviterId, beInviterId, msgText,
                                    tempGroupId, groupBean);
                        }
                        break;
                }
            }

            private void saveGroupEventMsg(int eventType, long inviterId, List<Long> beInviterId,
                                           String msgText, long groupId, GroupBean groupBean) {
                // Builds the event text: the inviter's name, and the affected members joined with
                // "、", with the current user shown as "you".
                String memberName = getMemberName(inviterId);
                StringBuilder build = new StringBuilder();
                if (beInviterId != null) {
                    for (long beMemberId : beInviterId) {
                        // A removal (2) also sets each removed member's state to 3.
                        if (eventType == 2) {
                            dbManager.getGroupMemberDao().updateMemberState(groupId, beMemberId,
                                    3);
                        }
                        if (!TextUtils.isEmpty(build)) {
                            build.append("、");
                        }
                        if (beMemberId == EvdenexIMApp.getInstance().getAccount().getUidLong()) {
                            build.append(getString(R.string.str_you_txt));
                        } else {
                            build.append(getMemberName(beMemberId));
                        }
                    }
                }
                String beMemberName = build.toString();

                // 插入数据库
                EvdenexMsgBean evdenexMsgBean = new EvdenexMsgBean();
                evdenexMsgBean.setMsgId(payload.getSessionIdLeast());
                evdenexMsgBean.setTargetid(payload.getTargetId());
                evdenexMsgBean.setSourceid(groupId);
                evdenexMsgBean.setSourcegroupid(groupId);
                evdenexMsgBean.setTargettype(2);
                evdenexMsgBean.setSessionid(payload.getSessionId());
                evdenexMsgBean.setTimestamp(payload.getTimeStamp());
                evdenexMsgBean.setPayloadtype(payload.getPayloadTypeValue());
                evdenexMsgBean.setMessagetype(IMessage.MessageType.EVENT.ordinal());
                switch (eventType) {
                    case 1: // 被邀请加入群
                        evdenexMsgBean.setText(getString(R.string.str_be_invite_join_event_txt,
                                memberName, beMemberName));
                        break;
                    case 2: // 移出群聊
                        evdenexMsgBean.setText(getString(R.string.str_shift_out_event_2_txt,
                                memberName, beMemberName));
                        break;
                    case 3: // 群主转让
                        evdenexMsgBean.setText(getString(R.string.str_group_manager_transfer_event_txt, beMemberName));
                        break;
                    case 4: // 禁言
                        evdenexMsgBean.setText(getString(R.string.str_group_forbid_speaking_event_txt, beMemberName));
                        break;
                    case 5: // 退群
                        evdenexMsgBean.setText(getString(R.string.str_quit_group_event_txt, memberName));
                        break;
                    case 6: // 修改群名
                        evdenexMsgBean.setText(getString(R.string.str_modify_group_name_event_txt, msgText));
                        break;
                    case 7: // 解除禁言
                        evdenexMsgBean.setText(getString(R.string.str_group_relieve_forbid_speaking_event_txt, beMemberName));
                        break;
                    case 8: // 二维码扫码加群
                        evdenexMsgBean.setText(getString(R.string.str_qrcode_join_event_txt,
                                memberName));
                        break;
                    case 9: // 口令加群
                        evdenexMsgBean.setText(getString(R.string.str_group_password_join_event_txt,
                                memberName));
                        break;
                }
                evdenexMsgBean.setMessagestatus(IMessage.MessageStatus.RECEIVE_SUCCEED.ordinal());
                evdenexMsgBean.setTimestring(payload.getTimeStamp());
                // The event is stored as a received chat message and broadcast like a text
                // message.
                dbManager.getEvdenexMsgDao().saveEvdenexMsgBean(evdenexMsgBean);
                sendChatTextMsgBroadcast(evdenexMsgBean.getSessionid(),
                        evdenexMsgBean.getSourceid(), evdenexMsgBean.getSourcegroupid(),
                        evdenexMsgBean.getTargettype());

                String headUri = groupBean.getName();
                String avatar = PubUtil.iconJson2Url(groupBean.getIcon());
                UserGroupBean userGroupBean = groupBean.getUserGroup();
                int isTopState = 0;
                if (userGroupBean != null) {
                    isTopState = userGroupBean.getTopSetState();
                }
                RecentChatBean recentChatBean = new RecentChatBean();
                recentChatBean.setUid(groupId);
                recentChatBean.setName(headUri);
                recentChatBean.setType(2);
                recentChatBean.setTimestamp(payload.getTimeStamp());
                recentChatBean.setAvatar(avatar);
                recentChatBean.setContent(evdenexMsgBean.getText());
                recentChatBean.setIsTop(isTopState);
                // Events do not change the unread count; the stored count is written back
                // unchanged.
                int unreadCount = dbManager.getRecentChatDao().getUnReadCount(groupId, 2);
                recentChatBean.setUnReadCount(unreadCount);
                dbManager.getRecentChatDao().saveRecentChat(recentChatBean);
                sendBroadcast(new Intent("net.evdenex.im.msgservice.uprecent"));
            }

            private String getMemberName(long uid) {
                String memberName = "";
                UserBean userBean = dbManager.getUserDao().getUserBean(uid);
                if (userBean != null) {
                    UserFriendBean userFriendBean = userBean.getUserFriend();
                    if (userFriendBean != null) {
                        memberName = userFriendBean.getAliasName();
                    }
                }
                if (TextUtils.isEmpty(memberName)) {
                    GroupMemberBean groupMemberBean = dbManager.getGroupMemberDao().getGroupMemberBean(payload.getSourceGroupId(), uid);
                    if (groupMemberBean != null) {
                        memberName = groupMemberBean.getNickName();
                    }
                }
                // Non-empty names are wrapped in quotes for the event text; an empty name stays
                // empty.
                memberName = TextUtils.isEmpty(memberName) ? memberName : String.format("\"%s\"",
                        memberName);
                return memberName;
            }
        });

    }

    /**
     * 获取并保存好友信息，需要时自动同意好友请求
     */
    private void getUser(Payload.EvdenexMsg protoMsg, boolean isAddFriend) {
        try {
            UserService.getInstance().getUser(this, tag,
                    String.valueOf(protoMsg.getSourceId()), new DefaultNetCallback(this) {
                        @Override
                        public void successCallback(int requestId, String url, String sessionId,
                                                    long ts, String jsonArray) {
                            super.successCallback(requestId, url, sessionId, ts, jsonArray);
                            UserBean userBean = JSONObject.parseObject(jsonArray, UserBean.class);
                            if (userBean != null) {
                                dbManager.getUserDao().saveUserBean(userBean);
                            }

                            // Auto-accept is sent only after the profile was fetched, so the user
                            // row exists when the contact list refreshes.
                            if (isAddFriend) {
                                sendAgreeAddFriend(protoMsg.getSourceId());
                            }

                            sendBroadUpContact();
                        }
                    });
        } catch (ServiceException e) {
            ToastUtil.show(this, e.getMsg());
        }
    }

    /**
     * 发送同意好友请求的消息
     */
    private void sendAgreeAddFriend(long targetUid) {
        long uid = EvdenexIMApp.getInstance().getAccount().getUidLong();
        String msg = "1";
        ByteString payloadBytes = ByteString.copyFrom(msg.getBytes(StandardCharsets.UTF_8));
        long times = System.currentTimeMillis();
        Payload.EvdenexMsg.Builder builder = Payload.EvdenexMsg.newBuilder();
        builder.setTargetId(targetUid);
        builder.setSourceId(uid);
        builder.setTargetType(Payload.EvdenexMsg.TargetType.ToUser);
        GUID guid = GUID.randomGUID();
        builder.setSessionIdLeast(guid.getLeast());
        builder.setSessionIdMost(guid.getMost());
        // One-part packet (0xF0000001) whose Notice payload "1" tells the other side the request
        // was accepted.
        builder.setPartNumber(-268435455);
        builder.setTimeStamp(times);
        builder.setPayloadType(Payload.EvdenexMsg.PayloadType.Notice);
        builder.setPayloadLen(payloadBytes.size());
        builder.setPayloadBytes(payloadBytes);
        LogUtils.i("send msg:\n" + builder.toString());

        nativeSendData(builder.build().toByteArray());
    }

    private void dealwithSosMsg(Payload.EvdenexMsg payload) {
        LogUtils.i("处理SOS消息:\n" + payload.toString());
        // Only the previous SOS session is remembered, so only an immediate repeat is dropped.
        if (oldPayload != null && oldPayload.getSessionId().equals(payload.getSessionId())) {
            LogUtils.i("判断重复消息");
            return;
        }
        oldPayload = payload;
        // Any recording in progress is cancelled before the alarm starts.
        sendBroadCancleVoiceRecord();
        DeviceBindMsgBean msg = new DeviceBindMsgBean();
        msg.setMsgId(payload.getSessionIdMost());
        msg.setSessionId(payload.getSessionId());
        msg.setMsgType(3);
        msg.setTargetId(payload.getTargetId());
        msg.setSourceId(payload.getSourceId());
        msg.setContent(payload.getPayloadBytes().toStringUtf8());
        msg.setTimestamp(System.currentTimeMillis());
        dbManager.getDeviceBindMsgDao().saveDeviceBindMsgBean(msg);
        Intent intent = new Intent("net.evdenex.im.msgservice.sos");
        intent.putExtra("doNotRefreshUi", true);
        this.sendBroadcast(intent);

        // A pending voice window is cancelled so the SOS dialog is not covered.
        VoiceWindowUtil.getInstance().setNeedShowWindow(false);
        VoiceWindowUtil.getInstance().setSkip(true);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                VoiceWindowUtil.getInstance().removeVoiceWindow();
            }
        });

        // Set before the alarm plays. It blocks autoplay in isVoiceCanPlay and command-70 sends
        // until stopPlayAndVibr clears it.
        EvdenexIMApp.getInstance().isAlerting = true;
        startPlay("Dione.ogg");
        try {
            String payloadJson = payload.getPayloadBytes().toStringUtf8();
            Location location = JSONObject.parseObject(payloadJson, Location.class);
            UserBean userBean = dbManager.getUserDao().getUserBean(payload.getSourceId());
            String name = userBean != null ? userBean.getName() : "--";
            String message = getString(R.string.str_sos_dialog_msg_txt, name, location.getAddress(), location.getLongitude(), location.getLatitude(), TimeUtils.getTime(location.getLocationTime()));
            String title = getString(R.string.str_sos_alarm_txt);

            // The same title and text go to MsgReceiver, to the dialog action and to the stored
            // notice, which share the message id.
            Intent intent4 = new Intent(EvdenexIMApp.getAppContext(), MsgReceiver.class);
            intent4.putExtra("title", title);
            intent4.putExtra("messages", message);
            intent4.putExtra("sosMsgId", msg.getMsgId());
            intent4.setAction("net.evdenex.im.msgservice.windowmsg");
            this.sendBroadcast(intent4);
            this.sendBroadcast(new Intent("net.evdenex.im.msgservice.windowmsg"));

            Intent intent3 = new Intent();
            intent3.setAction("net.evdenex.im.msgservice.sos.dialog");
            intent3.putExtra("title", title);
            intent3.putExtra("messages", message);
            intent3.putExtra("sosMsgId", msg.getMsgId());
            this.sendBroadcast(intent3);
            NoticeBean noticeBean = new NoticeBean();
            noticeBean.setKey(msg.getMsgId());
            noticeBean.setTitle(title);
            noticeBean.setMessage(message);
            noticeBean.setAction("net.evdenex.im.msgservice.sos.dialog");
            EvdenexIMApp.getInstance().addNotice(noticeBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLoading(String message) {
        // The spinner is shown only while the app is in the foreground.
        if (!EvdenexIMApp.getInstance().isForeground()) {
            return;
        }
        try {
            hud = KProgressHUD.create(this).setOverlay().setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel(message).setCancellable(true).setAnimationSpeed(2).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void dismissLoading() {
        if (hud != null && hud.isShowing()) {
            hud.dismiss();
        }
    }

    private void startLocation(int type) {
        if (type == 1) {
            showLoading(getString(R.string.str_is_located_txt));
        }
        // An SOS request still waiting for its fix blocks every new request, but a type-1 call
        // still shows the spinner above.
        if (locationType == 1) {
            return;
        }
        locationType = type;
        isCanSendSos = true;
        if (mLocationOption == null) {
            mLocationOption = new AMapLocationClientOption();
            //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置是否只定位一次
            mLocationOption.setOnceLocation(false);
            // Continuous mode using the latest fix; the listener stops the client after the first
            // success.
            mLocationOption.setOnceLocationLatest(true);
            //设置是否返回地址信息
            mLocationOption.setNeedAddress(true);
            //设置是否使用缓存定位
            mLocationOption.setLocationCacheEnable(false);
            //设置是否允许模拟位置
            mLocationOption.setMockEnable(true);
        }

        // The client and its options are created once and reused for later requests.
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(this);
            mLocationClient.setLocationOption(mLocationOption);
            //设置定位监听
            mLocationClient.setLocationListener(aMapLocationListener);
        }

        mLocationClient.startLocation();
        showLocationFailedToast = true;
        // SOS requests time out after 180000 ms and warning points after 5000 ms, through handler
        // message 207.
        mHandler.sendEmptyMessageDelayed(207, type == 1 ? 180000 : 5000);
    }

    /**
     * 定位成功后上传用户位置信息
     */
    private void sendLocation2User(Location location) {
        // A point closer than 5 m or farther than 1000 m from the last sent point is not sent; the
        // anchor is 0 before the first send.
        if (preLatitude != 0 && preLongitude != 0) {
            LatLng pre = new LatLng(preLatitude, preLongitude);
            LatLng now = new LatLng(location.getLatitude(), location.getLongitude());
            float distance = AMapUtils.calculateLineDistance(pre, now);
            if (distance < 5) {
                LogUtils.i("5米之内的坐标位置,不上传");
                return;
            }else if(distance > 1000) {
                LogUtils.i("5米之内的坐标位置,不上传");
                return;
            }
        }

        Model.getInstance().getGlobalThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                LogUtils.i("sendLocation2User..." + location.toString());
                long sourceId = EvdenexIMApp.getInstance().getAccount().getUidLong();
                String sessionId = PreferencesUtils.getString(NetWorkerService.this, "sosLocationMsgSessionId:" + EvdenexIMApp.getInstance().userId);
                if (TextUtils.isEmpty(sessionId)) {
                    LogUtils.i("预警位置消息sessionId不存在。");
                    return;
                }
                long targetId = PreferencesUtils.getLong(NetWorkerService.this, "sosUserId");
                if (targetId <= 0) {
                    LogUtils.i("目标用户不存在。");
                    return;
                }
                boolean isFriend = false, isBlackList = true;
                UserBean userBean = dbManager.getUserDao().getUserBean(targetId);
                if (userBean != null) {
                    UserFriendBean friendBean = userBean.getUserFriend();
                    if (friendBean != null) {
                        isFriend = friendBean.getState() == 1;
                        isBlackList = friendBean.isBlack2User();
                    }
                }
                // The address is removed and the point is tagged with the warning session before
                // it is serialized.
                location.setAddress(null);
                location.setSessionId(sessionId);
                Gson gson = new Gson();
                String content = gson.toJson(location);
                ByteString locationContent = ByteString.copyFrom(content.getBytes(StandardCharsets.UTF_8));
                boolean isSuccess = false;
                // Only a friend (state 1) who is not blacklisted receives the point; otherwise
                // nothing is sent.
                if (isFriend && !isBlackList) {
                    Payload.EvdenexMsg.Builder evdenexMsg = Payload.EvdenexMsg.newBuilder();
                    evdenexMsg.setTargetId(targetId);
                    evdenexMsg.setSourceId(sourceId);
                    evdenexMsg.setTargetType(Payload.EvdenexMsg.TargetType.ToUser);
                    GUID guid = GUID.randomGUID();
                    evdenexMsg.setSessionIdLeast(guid.getLeast());
                    evdenexMsg.setSessionIdMost(guid.getMost());
                    evdenexMsg.setPartNumber(-268435455);
                    evdenexMsg.setTimeStamp(System.currentTimeMillis());
                    evdenexMsg.setPayloadType(Payload.EvdenexMsg.PayloadType.EarlySOSPoint);
                    evdenexMsg.setPayloadLen(locationContent.size());
                    evdenexMsg.setPayloadBytes(locationContent);
                    LogUtils.i("send msg:\n" + evdenexMsg.toString());
                    byte[] bytes = evdenexMsg.build().toByteArray();
                    isSuccess = nativeSendData(bytes);
                    LogUtils.i("发送位置消息: " + isSuccess);
                }
                // The anchor moves only after a successful send, so failed points are compared
                // with the last point sent.
                if (isSuccess) {
                    preLatitude = location.getLatitude();
                    preLongitude = location.getLongitude();
                }
            }
        });
    }

    /**
     * 发送SOS求救信号给对应的用户: each of the account's SOS contacts (kept on the account by the SOS screens).
     */
    public void sendSosMsg2User(Location location) {
        // Each contact is sent to on its own pool task; the list elements are unboxed as Long ids.
        for (Object contact : CommonUtils.getSosContacts(this)) {
            sendSosMsg2User(location, (Long) contact);
        }
    }

    public void sendSosMsg2User(Location location, long targetId) {
        Model.getInstance().getGlobalThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                LogUtils.i("sendSosMsg2User..." + location.toString());
                long sourceId = EvdenexIMApp.getInstance().getAccount().getUidLong();
                // SOS must be turned on for the account; otherwise the spinner is hidden and
                // nothing is sent or stored.
                boolean sosStatus = EvdenexIMApp.getInstance().getAccountOrDefault().isSosOpened();
                if (!sosStatus) {
                    LogUtils.i("用户没有开启SOS功能。");
                    dismissLoading();
                    return;
                }
                if (targetId <= 0) {
                    LogUtils.i("目标用户不存在。");
                    dismissLoading();
                    return;
                }
                boolean isFriend = false, isBlackList = true;
                UserBean userBean = dbManager.getUserDao().getUserBean(targetId);
                if (userBean != null) {
                    UserFriendBean friendBean = userBean.getUserFriend();
                    if (friendBean != null) {
                        isFriend = friendBean.getState() == 1;
                        isBlackList = friendBean.isBlack2User();
                    }
                }
                Gson gson = new Gson();
                String content = gson.toJson(location);
                ByteString locationContent = ByteString.copyFrom(content.getBytes(StandardCharsets.UTF_8));
                boolean isSuccess = false;
                // The GUID is made before the friend check, so a local record exists even when
                // nothing was sent.
                GUID guid = GUID.randomGUID();
                if (isFriend && !isBlackList) {
                    Payload.EvdenexMsg.Builder evdenexMsg = Payload.EvdenexMsg.newBuilder();
                    evdenexMsg.setTargetId(targetId);
                    evdenexMsg.setSourceId(sourceId);
                    evdenexMsg.setTargetType(Payload.EvdenexMsg.TargetType.ToUser);
                    evdenexMsg.setSessionIdLeast(guid.getLeast());
                    evdenexMsg.setSessionIdMost(guid.getMost());
                    evdenexMsg.setPartNumber(-268435455);
                    evdenexMsg.setTimeStamp(System.currentTimeMillis());
                    evdenexMsg.setPayloadType(Payload.EvdenexMsg.PayloadType.SOS);
                    evdenexMsg.setPayloadLen(locationContent.size());
                    evdenexMsg.setPayloadBytes(locationContent);
                    LogUtils.i("send msg:\n" + evdenexMsg.toString());
                    byte[] bytes = evdenexMsg.build().toByteArray();
                    isSuccess = nativeSendData(bytes);
                }
                if (isSuccess) {
                    sentSosTime = System.currentTimeMillis();
                }
                DeviceBindMsgBean msg = new DeviceBindMsgBean();
                msg.setMsgId(guid.getMost());
                msg.setSessionId(guid.toString());
                msg.setMsgType(2);
                msg.setTargetId(targetId);
                msg.setSourceId(sourceId);
                msg.setContent(content);
                msg.setTimestamp(System.currentTimeMillis());
                // Record states: 0 sent, -1 not a friend, -2 blacklisted, -3 send failed. Each
                // failure also shows a toast on the main thread.
                msg.setSosState(0);
                if (!isFriend) {
                    msg.setSosState(-1);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(NetWorkerService.this, getString(R.string.str_sos_send_fail_txt, getString(R.string.str_sos_alarm_txt)));
                        }
                    });
                } else if (isBlackList) {
                    msg.setSosState(-2);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(NetWorkerService.this, getString(R.string.str_sos_send_fail_2_txt, getString(R.string.str_sos_alarm_txt)));
                        }
                    });
                } else if (!isSuccess) {
                    msg.setSosState(-3);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(NetWorkerService.this, getString(R.string.str_sos_send_fail_txt, getString(R.string.str_sos_alarm_txt)));
                        }
                    });
                }
                // Stored for every attempt, then the screens are told to refresh.
                dbManager.getDeviceBindMsgDao().saveDeviceBindMsgBean(msg);
                LogUtils.i("广播在自己的列表中显示 求救信号,更新主页UI");
                sendBroadcastSOS();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                    }
                });
            }
        });
    }

    private void stopPlayAndVibr() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            LogUtils.i("停止播放");
        }
        isCalling = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
            noticeCount = 0;
        }
        // Restores the ringer saved by startPlay; -1 means nothing was saved, so the restore runs
        // only once.
        int mRingerMode = PreferencesUtils.getInt(this, "ringerMode");
        int currVolume = PreferencesUtils.getInt(this, "currVolume");
        // On Android 7.0 and later, without do-not-disturb policy access, the settings screen
        // opens instead and the saved values are still reset.
        if (currVolume > -1 && mRingerMode > -1) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (!notificationManager.isNotificationPolicyAccessGranted()) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.startActivity(intent);
                } else {
                    audioManager.setRingerMode(mRingerMode);
                    audioManager.setStreamVolume(AudioManager.STREAM_RING, currVolume, 0);
                }
            } else {
                audioManager.setRingerMode(mRingerMode);
                audioManager.setStreamVolume(AudioManager.STREAM_RING, currVolume, 0);
            }
            PreferencesUtils.putInt(this, "ringerMode", -1);
            PreferencesUtils.putInt(this, "currVolume", -1);
        }
        // Cleared last, so autoplay and BLE command 70 work again.
        EvdenexIMApp.getInstance().isAlerting = false;
    }

    /**
     * 循环播放assets中的提示音
     *
     * @param name 文件名
     */
    private void startPlay(String name) {
        // One alarm at a time; isCalling stays true until stopPlayAndVibr.
        if (isCalling) {
            return;
        }
        isCalling = true;

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android 7.0 and later, the ringer can be changed only with do-not-disturb policy
        // access. Without it the settings screen opens, nothing is saved and the volume is left as
        // it was.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!notificationManager.isNotificationPolicyAccessGranted()) {
                Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(intent);
            } else {
                PreferencesUtils.putInt(this, "ringerMode", audioManager.getRingerMode());
                PreferencesUtils.putInt(this, "currVolume", audioManager.getStreamVolume(AudioManager.STREAM_RING));

                int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                audioManager.setStreamVolume(AudioManager.STREAM_RING, maxVol, 0);
            }
        } else {
            PreferencesUtils.putInt(this, "ringerMode", audioManager.getRingerMode());
            PreferencesUtils.putInt(this, "currVolume", audioManager.getStreamVolume(AudioManager.STREAM_RING));

            int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            audioManager.setStreamVolume(AudioManager.STREAM_RING, maxVol, 0);
        }


        // The alarm plays through the speaker on the ring stream at full ring volume.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);
        player = new MediaPlayer();
        try {
            AssetFileDescriptor assetFileDescriptor = getAssets().openFd(name);
            player.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            assetFileDescriptor.close();
            player.setAudioAttributes(
                    new AudioAttributes.Builder()
                            .setLegacyStreamType(AudioManager.STREAM_RING)
                            .build()
            );
            // Prepared asynchronously; looping playback starts in the prepared callback.
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    player.setLooping(true);//循环播放
                    player.start();
                    LogUtils.i("开始播放");
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }


        // The schedule timer is created once and posted to the main looper, where CountDownTimer
        // needs to run.
        if (timer == null) {
            startPlaySosTime = System.currentTimeMillis();
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    // Ticks every second for 24 h. Schedule: ring 10 s then pause. After 30 s of
                    // pause ring 12 s, after 60 s ring 12 s, after 3 min ring 12 s, then every 10
                    // min ring 12 s. Each pause is measured from startPlaySosTime.
                    timer = new CountDownTimer(1000 * 3600 * 24, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            LogUtils.e("ontick...." + millisUntilFinished / 1000 + "s后结束");
                            Long currT = System.currentTimeMillis();
                            long tmcount = currT - startPlaySosTime;
                            LogUtils.e("时间差 tmcount = " + tmcount);

                            LogUtils.e("noticeCount = " + noticeCount);
                            //10秒后停止播放一次
                            if (noticeCount == 0 && tmcount > 1000 * 10) {
                                if (player != null && player.isPlaying()) {
                                    player.pause();
                                    startPlaySosTime = currT;
                                    noticeCount++;
                                }
                            }
                            //30秒 在播放一次
                            if (noticeCount == 1 && tmcount > 1000 * 30) {
                                if (player != null && !player.isPlaying()) {
                                    player.start();
                                    startPlaySosTime = currT;

                                    //播放12秒后暂停
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (player != null && player.isPlaying()) {
                                                player.pause();
                                                startPlaySosTime = System.currentTimeMillis();
                                                noticeCount++;
                                            }
                                        }
                                    }, 1000 * 12);
                                }
                            }
                            //1 分钟
                            if (noticeCount == 2 && tmcount > 1000 * 60
                            ) {
                                if (player != null && !player.isPlaying()) {
                                    player.start();
                                    startPlaySosTime = currT;

                                    //播放12秒后暂停
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (player != null && player.isPlaying()) {
                                                player.pause();
                                                startPlaySosTime = System.currentTimeMillis();
                                                noticeCount++;
                                            }
                                        }
                                    }, 1000 * 12);
                                }
                            }
                            // Once noticeCount reaches 4, the 10-minute case repeats for the rest
                            // of the 24 h.
                            if (noticeCount == 3 && tmcount > 1000 * 3 * 60) {
                                if (player != null && !player.isPlaying()) {
                                    player.start();
                                    startPlaySosTime = currT;
                                    //播放12秒后暂停
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (player != null && player.isPlaying()) {
                                                player.pause();
                                                startPlaySosTime = System.currentTimeMillis();
                                                noticeCount++;
                                            }
                                        }
                                    }, 1000 * 12);
                                }
                            }
                            if (noticeCount >= 4 && tmcount > 1000 * 10 * 60) {
                                if (player != null && !player.isPlaying()) {
                                    player.start();
                                    startPlaySosTime = currT;
                                    //播放12秒后暂停
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (player != null && player.isPlaying()) {
                                                player.pause();
                                                startPlaySosTime = System.currentTimeMillis();
                                                noticeCount++;
                                            }
                                        }
                                    }, 1000 * 12);
                                }
                            }
                        }

                        @Override
                        public void onFinish() {
                            stopPlayAndVibr();
                        }
                    };
                    timer.start();
                }
            });
        }



    }           //是否可以写数据至蓝牙

    /* ========================================= 消息处理 =================================================== */
    private void dealwithTextMsg(Payload.EvdenexMsg EvdenexMsg) {
        LogUtils.i("处理文字消息:\n" + EvdenexMsg.toString());
        // fromLocal covers messages addressed to oneself.
        boolean fromLocal = false;
        if (EvdenexMsg.getSourceId() == EvdenexMsg.getTargetId()) {   //发送给自己的消息
            fromLocal = true;
        }
        // isMeSend also covers messages the user sent from another client (ToOwnOther). Such
        // messages are stored as sent and not counted as unread.
        boolean isMeSend = false;   //是否是用户自己在别处使用app发送的消息或者使用外部程序发送的消息
        if (EvdenexMsg.getSourceId() == EvdenexMsg.getTargetId() || EvdenexMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToOwnOther) {
            isMeSend = true;
        }

        //message
        EvdenexMsgBean msgBean = new EvdenexMsgBean();
        // The message id is the low half of the session GUID; for groups the chat id is the source
        // group.
        msgBean.setMsgId(EvdenexMsg.getSessionIdLeast());
        msgBean.setTargetid(EvdenexMsg.getTargetId());
        if (EvdenexMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToGroup) {
            msgBean.setTargetid(EvdenexMsg.getSourceGroupId());
        }
        msgBean.setSourceid(EvdenexMsg.getSourceId());
        // Copies of the user's own messages are filed under friend chats (type 1).
        if (EvdenexMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToOwnOther) {
            msgBean.setTargettype(1);
        } else {
            msgBean.setTargettype(EvdenexMsg.getTargetTypeValue());
        }
        msgBean.setSourcegroupid(EvdenexMsg.getSourceGroupId());
        msgBean.setSessionid(EvdenexMsg.getSessionId());
        msgBean.setTimestamp(EvdenexMsg.getTimeStamp());
        msgBean.setPayloadtype(EvdenexMsg.getPayloadTypeValue());
        msgBean.setOffline(EvdenexMsg.getIsNRT());
        msgBean.setText(EvdenexMsg.getPayloadBytes().toStringUtf8());
        // The message type is picked by payload kind and direction; messages to oneself are always
        // stored as sent.
        switch (EvdenexMsg.getPayloadType()) {
            case Text:
                if (EvdenexMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToOwnOther) {
                    msgBean.setMessagetype(IMessage.MessageType.SEND_TEXT.ordinal());
                } else {
                    msgBean.setMessagetype(IMessage.MessageType.RECEIVE_TEXT.ordinal());
                }
                if (fromLocal) {
                    msgBean.setMessagetype(IMessage.MessageType.SEND_TEXT.ordinal());
                }
                break;
            case TextAt:
                msgBean.setMessagetype(IMessage.MessageType.RECEIVE_AT_TEXT.ordinal());
                if (fromLocal) {
                    msgBean.setMessagetype(IMessage.MessageType.SEND_TEXT.ordinal());
                    // An @-message to oneself is stored as plain text, taken from the JSON body.
                    AtTextBean atTextBean = JSONObject.parseObject(msgBean.getText(), AtTextBean.class);
                    msgBean.setText(atTextBean.getText());
                }
                break;
            case LocationPoint:
                if (EvdenexMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToOwnOther) {
                    msgBean.setMessagetype(IMessage.MessageType.SEND_LOCATION.ordinal());
                } else {
                    msgBean.setMessagetype(IMessage.MessageType.RECEIVE_LOCATION.ordinal());
                }
                if (fromLocal) {
                    msgBean.setMessagetype(IMessage.MessageType.SEND_LOCATION.ordinal());
                }
                break;
            case Picture:
                if (EvdenexMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToOwnOther) {
                    msgBean.setMessagetype(IMessage.MessageType.SEND_IMAGE.ordinal());
                } else {
                    msgBean.setMessagetype(IMessage.MessageType.RECEIVE_IMAGE.ordinal());
                }
                if (fromLocal) {
                    msgBean.setMessagetype(IMessage.MessageType.SEND_IMAGE.ordinal());
                }
                break;
            case NameCard:
                if (EvdenexMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToOwnOther) {
                    msgBean.setMessagetype(IMessage.MessageType.SEND_NAME_CARD.ordinal());
                } else {
                    msgBean.setMessagetype(IMessage.MessageType.RECEIVE_NAME_CARD.ordinal());
                }
                if (fromLocal) {
                    msgBean.setMessagetype(IMessage.MessageType.SEND_NAME_CARD.ordinal());
                }
                break;
            default:
                break;
        }
        msgBean.setMediaFilePath("");    //文字消息、名片无文件路径
        msgBean.setDuration(0);          //消息时长，0
        // Own messages are stored as sent, the others as received.
        if (EvdenexMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToOwnOther || isMeSend) {
            msgBean.setMessagestatus(IMessage.MessageStatus.SEND_SUCCEED.ordinal());
        } else {
            msgBean.setMessagestatus(IMessage.MessageStatus.RECEIVE_SUCCEED.ordinal());
        }
        msgBean.setTimestring(msgBean.getTimestamp());  //时间
        msgBean.setIuser_id(EvdenexMsg.getSourceId());
        long targetUid = 0;
        String targetName = "";
        String targetPortraitUrl = "";
        int isTop = 0;  //默认不为置顶
        int bussinessType = 0;  //1私聊  2群聊
        String preContent = "";
        Intent onClickIntent = null;
        if (EvdenexMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToUser ||
                EvdenexMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToOwnOther) {
            onClickIntent = new Intent(this, FriendChatActivity.class);
            //targetType为外部程序发的消息，则targetId为实际用户的Id
            if (EvdenexMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToOwnOther) {
                // For a copy of the user's own message the chat partner is the target; otherwise
                // it is the sender.
                targetUid = EvdenexMsg.getTargetId();
            } else {
                targetUid = EvdenexMsg.getSourceId();
            }
            /*parse user info*/
            UserBean userBean = dbManager.getUserDao().getUserBean(targetUid);
            if (userBean != null) {
                targetName = userBean.getNickName();
                targetPortraitUrl = userBean.getAvatar();
                UserFriendBean userFriend = userBean.getUserFriend();
                if (userFriend != null) {
                    isTop = userFriend.isTopSet() ? 1 : 0;
                    String aliasName = userFriend.getAliasName();
                    if (!TextUtils.isEmpty(aliasName)) {  //好友备注
                        targetName = aliasName;
                    }
                }
                msgBean.setIuser_displayname(targetName);
                msgBean.setIuser_avatarfilepath(targetPortraitUrl);
            }
            if (isMeSend) {
                preContent = "" + getString(R.string.str_me_txt);
            }
            bussinessType = 1;
        } else if (EvdenexMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToGroup) {
            onClickIntent = new Intent(this, GroupChatActivity.class);
            /*targetType为群消息，则targetId为实际群组的Id*/
            targetUid = EvdenexMsg.getSourceGroupId();
            /*parse group info*/
            GroupBean groupBean = dbManager.getMessageDao().getGroupById(targetUid);
            if (groupBean != null) {
                targetName = groupBean.getName();
                if (TextUtils.isEmpty(targetName)) {
                    targetName = groupBean.getInitialName();
                    if (TextUtils.isEmpty(targetName)) {
                        // A group with no name or initial name is named from its members, joined
                        // with "、", and the result is cached as the initial name.
                        List<GroupMemberBean> groupMemberBeans = dbManager.getGroupMemberDao().getGroupMemberBeans(targetUid, 1, 9);
                        UserDao userDao = dbManager.getUserDao();
                        StringBuilder sb = new StringBuilder();
                        for (GroupMemberBean gbl : groupMemberBeans) {
                            if (!TextUtils.isEmpty(sb.toString())) {
                                sb.append("、");
                            }
                            UserBean ub = userDao.getUserBean(gbl.getUserId(), true);
                            if (ub == null) {
                                sb.append(gbl.getNickName());
                            } else {
                                sb.append(ub.getName());
                            }
                        }
                        targetName = sb.toString();
                        dbManager.getMessageDao().updateInitialName(targetUid, targetName);
                    }
                }
                targetPortraitUrl = PubUtil.iconJson2Url(groupBean.getIcon());
                UserGroupBean userGroupBean = groupBean.getUserGroup();
                if (userGroupBean != null) {
                    isTop = userGroupBean.getTopSetState();
                }
            }
            /*parse group member info*/
            GroupMemberBean groupMember = dbManager.getGroupMemberDao().getGroupMemberBean(targetUid, EvdenexMsg.getSourceId());
            // The preview prefix is the sender's alias, else their member nickname, cut to 8
            // characters plus "...": "ABCDEFGHIJ" becomes "ABCDEFGH...:".
            if (groupMember != null) {
                //优先展示备注
                String cacheName = groupMember.getNickName();
                UserBean userBean = dbManager.getUserDao().getUserBean(EvdenexMsg.getSourceId(), true);
                String userDataBaseName = "";
                if (userBean != null) {
                    UserFriendBean userFriend = userBean.getUserFriend();
                    if (userFriend != null) {
                        userDataBaseName = userFriend.getAliasName();
                    }
                }
                if (userDataBaseName == null || userDataBaseName.equals("")) {
                    userDataBaseName = cacheName;
                }
                if (userDataBaseName == null || userDataBaseName.equals("")) {
                    preContent = "";
                } else {
                    if (userDataBaseName.length() > 8) {
                        userDataBaseName = userDataBaseName.substring(0, 8) + "...";
                    }
                    preContent = userDataBaseName + ":";
                }
                msgBean.setIuser_displayname(userDataBaseName);
                msgBean.setIuser_avatarfilepath(PubUtil.iconJson2Url(groupMember.getIcon()));
            } else {
                sendBroadcastUpdateGroup(targetUid);
            }
            if (isMeSend) {
                preContent = "" + getString(R.string.str_me_txt);
            }
            bussinessType = 2;
        }
        // This must be read before saveEvdenexMsgBean below, because after the save the session
        // always exists and a redelivered message could not be told apart from a new one.
        boolean hasMsgExist = dbManager.getEvdenexMsgDao().msgIsExist(EvdenexMsg.getSessionId());
        /*保存消息到本地DB*/
        LogUtils.i("保存收到消息到本地数据库");
        dbManager.getEvdenexMsgDao().saveEvdenexMsgBean(msgBean);

        /* 会话 */
        RecentChatBean recentChatBean = new RecentChatBean();
        recentChatBean.setUid(targetUid);
        recentChatBean.setName(targetName);
        recentChatBean.setType(bussinessType);
        recentChatBean.setTimestamp(msgBean.getTimestamp());
        recentChatBean.setAvatar(targetPortraitUrl);
        // This default preview is overridden below for location, picture, name card and @ messages.
        recentChatBean.setContent(preContent + msgBean.getText());
        switch (EvdenexMsg.getPayloadType()) {
            case LocationPoint:
                recentChatBean.setContent(preContent + "[" + getString(R.string.str_location_txt) + "]");
                break;
            case Picture:
                recentChatBean.setContent(preContent + "[" + getString(R.string.str_picture) + "]");
                break;
            case NameCard:
                String msgTxt = getString(R.string.str_recommend_to_you, JSON.parseObject(msgBean.getText()).getString("nameStr"));
                recentChatBean.setContent(preContent + msgTxt);
                break;
        }

        recentChatBean.setIsTop(isTop);
        /*是否有艾特消息*/
        AtTextBean atTextBean = null;
        boolean isInTargetIds = false;
        if (EvdenexMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToGroup) {
            if (EvdenexMsg.getPayloadType() == Payload.EvdenexMsg.PayloadType.TextAt && !isMeSend) {
                atTextBean = JSONObject.parseObject(msgBean.getText(), AtTextBean.class);
                recentChatBean.setContent(preContent + atTextBean.getText());
            }
            // Once a chat has an unread mention the flag stays set until something else clears it.
            if (dbManager.getRecentChatDao().isAt(targetUid)) {       //已经存在艾特消息则不必重复保存
                recentChatBean.setIsAt(1);
            } else {
                recentChatBean.setIsAt(0);
                //当前艾特消息并且 当前艾特的对象 是自己或所有人
                if (atTextBean != null) {
                    // The mention counts when the @ list holds this user's id or -1.
                    isInTargetIds = atTextBean.getAtIds().contains(EvdenexMsg.getTargetId())
                            || atTextBean.getAtIds().contains(-1L);
                    recentChatBean.setIsAt(isInTargetIds ? 1 : 0);
                }
            }
        }

        int unReadCount = dbManager.getRecentChatDao().getUnReadCount(targetUid, bussinessType);

        // The count stays the same for a redelivered message, the user's own message, or a message
        // for the open chat; otherwise it adds 1. Example: 2 unread with another chat open gives
        // 3.
        recentChatBean.setUnReadCount(
                hasMsgExist || EvdenexMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToOwnOther
                || isMeSend || (!isNotInChatView && (EvdenexMsg.getTargetType().ordinal() ==
                Payload.EvdenexMsg.TargetType.ToGroup.ordinal() ?
                inChatViewUid == EvdenexMsg.getSourceGroupId() : inChatViewUid == EvdenexMsg.getSourceId()))
                ? unReadCount : unReadCount + 1
        );
        dbManager.getRecentChatDao().saveRecentChat(recentChatBean);
        LogUtils.i(recentChatBean.toString());
        LogUtils.i("保存用户会话到本地DB-" + EvdenexMsg.getSourceId());
        sendRecentChatBroadcast();
        sendUnReadCountBroadcast();
        // For the user's own copies the broadcast swaps source and target, so the screen sees the
        // chat partner as the target.
        if (EvdenexMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToOwnOther) {
            sendChatTextMsgBroadcast(msgBean.getSessionid(), msgBean.getTargetid(), EvdenexMsg.getSourceId(), EvdenexMsg.getTargetType().ordinal());
        } else {
            sendChatTextMsgBroadcast(msgBean.getSessionid(), EvdenexMsg.getSourceId()
                    , msgBean.getTargetid(), EvdenexMsg.getTargetType().ordinal());
        }
        /* 发送消息提示 */
        if (EvdenexMsg.getTargetType() != Payload.EvdenexMsg.TargetType.ToOwnOther && !isMeSend) {
            boolean isMsgWarn = false;
            if (EvdenexMsg.getTargetType().ordinal() == Payload.EvdenexMsg.TargetType.ToGroup.ordinal()) {
                if (dbManager != null) {
                    UserGroupBean userGroupBean = dbManager.getUserGroupDao().getUserGroupBean(EvdenexMsg.getSourceGroupId(),
                            accountBean.getUidLong());
                    if (userGroupBean != null && userGroupBean.getMsgTipState() == 1) {
                        isMsgWarn = true;
                    }
                }
            } else if (EvdenexMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToUser) {
                if (dbManager != null) {
                    UserBean userBean = dbManager.getUserDao().getUserBean(EvdenexMsg.getSourceId());
                    if (userBean != null && userBean.getUserFriend() != null) {
                        isMsgWarn = userBean.getUserFriend().isMsgTipSet();
                    }
                }
            }
            // No notification while the chat is open, or while the main screen is in the
            // foreground with no chat open.
            if ((!isNotInChatView ? (EvdenexMsg.getTargetType().ordinal() == Payload.EvdenexMsg.TargetType.ToGroup.ordinal() ?
                    inChatViewUid == EvdenexMsg.getSourceGroupId() :
                    EvdenexMsg.getTargetType().ordinal() == Payload.EvdenexMsg.TargetType.ToUser.ordinal() &&
                            inChatViewUid == EvdenexMsg.getSourceId())
                    : EvdenexIMApp.getInstance().isForeground() &&
                    EvdenexIMApp.getInstance().isTopActivity(MainActivity.class))) {
                isMsgWarn = false;
            }
            // Being named in an @-message notifies even when notifications for that chat are off
            // or the chat is open.
            if (EvdenexMsg.getPayloadType() == Payload.EvdenexMsg.PayloadType.TextAt
                    && atTextBean != null
                    && atTextBean.getAtIds().contains(EvdenexMsg.getTargetId())) {  //如果被@了，则强行通知
                isMsgWarn = true;
            }
            // Offline copies never notify; nor does anything while the token is empty.
            if (EvdenexMsg.getIsNRT()) {    //非实时消息不提示
                isMsgWarn = false;
            }

            if (isMsgWarn && !TextUtils.isEmpty(EvdenexIMApp.getInstance().token)) {
                String title = getString(R.string.str_new_msg_notify_txt);
                String msgContent = recentChatBean.getContent();
                if (onClickIntent == null) {
                    onClickIntent = new Intent(this, MainActivity.class);
                } else {
                    onClickIntent.putExtra("KEY_USER_FRIEND_KEY", targetUid);
                    onClickIntent.putExtra("KEY_GROUP_ID_DATA", targetUid);
                }
                // The notification id is the chat id cut to int, so each chat keeps one
                // notification.
                NotificationUtils.showNotification(this, R.mipmap.ic_launcher
                        , title, targetName, msgContent, onClickIntent,
                        Long.valueOf(targetUid).intValue(), -1);
            }
        }
    }

    final void sendBroadUpContact() {
        Intent intent = new Intent("net.evdenex.im.msgservice.upcontact");
        sendBroadcast(intent);
    }

    private void sendBroadUpContactSingle(long fiendId) {
        Intent intent = new Intent(this, MsgReceiver.class);
        intent.setAction("net.evdenex.im.msgservice.upcontactsingle");
        intent.putExtra("friendId", fiendId);
        sendBroadcast(intent);
    }

    /**
     * voice_start and voice_end carry the same session, sender, chat and type fields, so a screen
     * can pair the start of playback with the stored result.
     */
    private void sendStartChatMsgBroadcast(String sessionId, long sourceId, long targetId, int targetType) {
        Intent intent = new Intent("net.evdenex.im.msgservice.voice_start");
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("sourceId", sourceId);
        intent.putExtra("targetId", targetId);
        intent.putExtra("targetType", targetType);
        sendBroadcast(intent);
    }

    private void sendChatVoiceMsgBroadcast(String sessionId, long sourceId, long targetId, int targetType, int skipType) {
        Intent intent = new Intent("net.evdenex.im.msgservice.voice_end");
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("sourceId", sourceId);
        intent.putExtra("targetId", targetId);
        intent.putExtra("targetType", targetType);
        intent.putExtra("skipType", skipType);
        sendBroadcast(intent);
    }

    final void sendChatTextMsgBroadcast(String sessionId, long sourceId, long targetId, int targetType) {
        Intent intent = new Intent("net.evdenex.im.msgservice.text_end");
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("sourceId", sourceId);
        intent.putExtra("targetId", targetId);
        intent.putExtra("targetType", targetType);
        sendBroadcast(intent);
    }

    //更新我方发送消息状态
    private void sendVoiceMsgBroadcast(String sessionId, long sourceId) {
        Intent intent = new Intent("net.evdenex.im.msgservice.send_voice_end");
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("sourceId", sourceId);
        sendBroadcast(intent);
    }

    public void sendUpdateMsgStatusBroadcast(String sessionId) {
        Intent intent = new Intent("net.evdenex.im.update_msg_status");
        intent.putExtra("sessionId", sessionId);
        sendBroadcast(intent);
    }

    private void sendRecentChatBroadcast() {
        Intent intent = new Intent("net.evdenex.im.msgservice.uprecent");
        sendBroadcast(intent);
    }

    private void sendBroadcastUpdateGroup(final long groupId) {
        Intent intent = new Intent(this, MsgReceiver.class);
        intent.setAction("net.evdenex.im.msgservice.upgroup");
        intent.putExtra("groupId", groupId);
        sendBroadcast(intent);
    }

    private void sendBroadcastSOS() {
        Intent intent = new Intent("net.evdenex.im.msgservice.sos");
        sendBroadcast(intent);
    }

    final void sendUnReadCountBroadcast() {
        Intent intent = new Intent("net.evdenex.im.msgservice.unreadcount");
        sendBroadcast(intent);
    }

    private void sendUpContactBroadcast(int count) {
        Intent intent = new Intent("net.evdenex.im.msgservice.addcontact");
        intent.putExtra("count", count);
        sendBroadcast(intent);
    }

    private void sendUpNewFriendBroadcast() {
        Intent intent = new Intent("net.evdenex.im.msgservice.upnewfriend");
        sendBroadcast(intent);
    }

    private void sendBroadUpGroupState(int state) {
        Intent intent = new Intent("net.evdenex.im.msgservice.upgroupstate");
        intent.putExtra("groupState", state);
        sendBroadcast(intent);
    }

    private void sendBroadUpFriendState(int state) {
        Intent intent = new Intent("net.evdenex.im.msgservice.upfriendstate");
        intent.putExtra("friendState", state);
        sendBroadcast(intent);
    }

    private void sendBroadCancleVoiceRecord() {
        Intent intent = new Intent("net.evdenex.im.msgservice.cancelvoicerecord");
        sendBroadcast(intent);
    }

    private void sendBroadTcpConnected() {
        Intent intent = new Intent("com.solrerel.voice.ACTION_TCP_SERVER_CONNECTED");
        sendBroadcast(intent);
    }

    private void sendBroadTcpDisconnected() {
        Intent intent = new Intent("com.solrerel.voice.ACTION_TCP_SERVER_DISCONNECTED");
        sendBroadcast(intent);
    }

    /* ======================================= 对讲机部分 ============================================ */
    public void preRecordVoice () {
        // Phone-microphone path: call this first, then startSendVoice and startRecordVoice. It
        // creates fresh sender and file writer objects and sets voice to wait.
        EvdenexIMApp.getInstance().setVoiceMsgWaitPlay(true);
        runnableWriteVoiceFile = new RunnableWriteVoiceFile();
        runnableVoiceMessage = new RunnableVoiceMessage();
        // The recorder and its listener are created once and reused. Each recorded frame goes to
        // whichever runnables are current.
        if (recorder == null) {
            recorder = new VoiceRecorder();
            recorder.setOnRecordingListener(new VoiceRecorder.OnRecordingListener() {
                @Override
                public void onRecording (byte[] opusData) {
                    if (runnableWriteVoiceFile != null) {
                        runnableWriteVoiceFile.addOpus(opusData);
                    }
                    if (runnableVoiceMessage != null) {
                        runnableVoiceMessage.addOpus(opusData);
                    }
                }

                @Override
                public void onRecordState (int recordState) {
                    // -1 (no microphone) and 1 (maximum length reached) both cancel the UI
                    // recording and end the send.
                    switch (recordState) {
                        case -1:    //录音设备不可用
                            LogUtils.e("录音功能不可用或被其它应用占用");
                            mHandler.post(new Runnable() {
                                @Override
                                public void run () {
                                    ToastUtil.show(NetWorkerService.this, "录音功能不可用或被其它应用占用");
                                }
                            });
                            sendBroadCancleVoiceRecord();
                            stopSendVoice();
                            break;
                        case 1:     //达到最大录制时长
                            LogUtils.e("达到录制最大时长强制结束");
                            sendBroadCancleVoiceRecord();
                            stopSendVoice();
                            break;
                    }
                }
            });
        }
        // Blocks BLE playback writes and the device's start-talk handling while the phone records.
        isUsePhoneIntercom = true;
        isSendingVoice = true;
        canWriteToBle = false;
    }

    public void startRecordVoice () {
        // recorder must already exist, so preRecordVoice has to run first.
        if (!recorder.isRecording()) {
            recorder.start();
            appendLog(0, "开始录制");
        }
    }

    /**
     * 开始发送语音
     */
    public boolean startSendVoice(int audioType, long targetid, long sourceid, Payload.EvdenexMsg.TargetType targetType, boolean sendNow) {
        // Talking turns do-not-disturb off through the account service; the local flag changes
        // only when that call succeeds.
        boolean isDoNotDisturb = PreferencesUtils.getBoolean(NetWorkerService.this, "doNotDisturb", false);
        if(isDoNotDisturb) { //免打扰若开着则关闭
            setDoNotDisturbState(false);
        }
        //提醒自动播放
        dbManager.getChatSetDao().updateProhibitAutoPlay(-1L, -1, 0, 0, 0);//全局提醒自动播放都打开

        //根据目标用户的消息提醒情况
        if(targetType == Payload.EvdenexMsg.TargetType.ToUser) {
            // Turns on message tips for the target, so its replies autoplay. setFriendMsgTip(…,
            // false) maps to state 1.
            if(!dbManager.getUserDao().isMsgTip(targetid)) {//好友设置消息通知
                setFriendMsgTip(targetid, false);
            }
        }else {
            if(!dbManager.getUserGroupDao().isMsgTip(targetid, sourceid)) {
                setGroupMsgTip(targetid, sourceid, false);
            }

            //提醒自动播放
            dbManager.getChatSetDao().updateProhibitAutoPlay(targetid, 2, 0, 0, 0);//单个群打开
        }

        //当前正处于该目标的聊天页面时，通知页面刷新自动播放状态
        if (inChatViewUid == targetid
                && (targetType == Payload.EvdenexMsg.TargetType.ToUser && EvdenexIMApp.getInstance().isTopActivity(FriendChatActivity.class)
                    || (targetType == Payload.EvdenexMsg.TargetType.ToGroup && EvdenexIMApp.getInstance().isTopActivity(GroupChatActivity.class)))
            ) {
            // The open chat screen is told its autoplay state changed.
            if(mRecvListener != null) {
                mRecvListener.onChangeAutoPlayState();
            }

        }

        appendLog(0, "开始发送");
        return startSendVoice(audioType, targetid, sourceid, targetType, sendNow, false);
    }

    /**
     * 设置组消息通知状态
     */
    private void setGroupMsgTip(final long gid, final long uid, boolean open) {
        // open false gives state 1 and true gives 0; the local row is updated only when the server
        // call succeeds.
        final int state = open ? 0 : 1;
        UserGroupService.getInstance().setMsgTip(NetWorkerService.this, "", gid,state, new DefaultNetCallback(NetWorkerService.this) {
            @Override
            public void successCallback(int han, String result, String resultStr, long targetid, String body) {
                super.successCallback(han, result, resultStr, targetid, body);
                dbManager.getUserGroupDao().updateIsMsgTip(gid, uid, state);//是否消息通知(0:不是 1:是)
            }
        });
    }

    /**
     * 设置好友消息通知状态
     */
    private void setFriendMsgTip(final long uid, boolean open) {
        final int state = open ? 0 : 1;
        UserService.getInstance().setMsgTip(NetWorkerService.this, "", uid, state, new DefaultNetCallback(NetWorkerService.this) {
            @Override
            public void successCallback(int han, String result, String resultStr, long targetid, String body) {
                super.successCallback(han, result, resultStr, targetid, body);
                dbManager.getUserDao().updateIsMsgTip(uid, state);//是否消息通知(0:不是 1:是)
            }
        });
    }

    /**
     * 设置免打扰状态
     */
    private void setDoNotDisturbState(final boolean doNotDisturb) {
        AccountService.getInstance().setDoNotDisturbState(null, doNotDisturb ? 1 : 0, new DefaultNetCallback(NetWorkerService.this) {
            @Override
            public void successCallback(int han, String result, String resultStr, long targetid, String body) {
                super.successCallback(han, result, resultStr, targetid, body);
                PreferencesUtils.putBoolean(instance, "doNotDisturb", doNotDisturb);

            }
        });
    }

    /**
     * 生成消息头，启动录音写文件线程，sendNow 时同时启动发送线程
     */
    public boolean startSendVoice(int audioType, long targetid, long sourceid, Payload.EvdenexMsg.TargetType targetType, boolean sendNow, boolean isPrivileged) {
        // initStartRecord sets recordFile and outStream before setData reads them, and both sides
        // hold the service lock.
        GUID guid = GUID.randomGUID();
        initStartRecord(guid.toString());

        Payload.EvdenexMsg.Builder evdenexMsgBuilder = Payload.EvdenexMsg.newBuilder();
        evdenexMsgBuilder.setTargetId(targetid);
        evdenexMsgBuilder.setSourceId(sourceid);
        if (targetType == Payload.EvdenexMsg.TargetType.ToGroup) {
            evdenexMsgBuilder.setSourceGroupId(targetid);
            evdenexMsgBuilder.setIsPrivileged(isPrivileged);
        }
        evdenexMsgBuilder.setTargetType(targetType);
        evdenexMsgBuilder.setPayloadType(Payload.EvdenexMsg.PayloadType.Audio);
        evdenexMsgBuilder.setSessionIdLeast(guid.getLeast());
        evdenexMsgBuilder.setSessionIdMost(guid.getMost());
        evdenexMsgBuilder.setTimeStamp(System.currentTimeMillis());

        // Without runnables, for example after a cancel, nothing is started and false is returned.
        if (runnableWriteVoiceFile == null || runnableVoiceMessage == null) {
            return false;
        }
        runnableWriteVoiceFile.setData(evdenexMsgBuilder);
        runnableVoiceMessage.setData(audioType, evdenexMsgBuilder);
        // The file writer always runs. The sender runs only when sendNow is true, so a blocked
        // chat still gets a local copy.
        new Thread(runnableWriteVoiceFile).start();

        if (sendNow) {
            new Thread(runnableVoiceMessage).start();
        }

        return true;
    }

    /**
     * 开始录音
     */
    private synchronized void initStartRecord(String name) {
        // Files go to weifeng/voice on external storage and are named "<session GUID>.ptt".
        String filePath = Environment.getExternalStorageDirectory().getPath()
                + "/weifeng/voice";
        File fileDir = new File(filePath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        String recordName = name + ".ptt";
        recordFile = filePath + "/" + recordName;
        // If the file cannot be opened, outStream stays null and the writer drops the frames.
        outStream = null;
        try {
            outStream = new FileOutputStream(recordFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * 发送消息后调用
     *
     * @param evdenexMsgContent
     * @param recordTimeLen     录音时长(单位:毫秒)
     * @param isSendSucess
     */
    private void endRecord(Payload.EvdenexMsg evdenexMsgContent, final long recordTimeLen, boolean isSendSucess) {
        // Stores one sent voice message and its recent-chat entry, then broadcasts. recordFile
        // must name the audio file when this is called.
        boolean isSelf = false;//是否是我自己发的消息
        if (evdenexMsgContent.getTargetType() == Payload.EvdenexMsg.TargetType.ToOwnOther || evdenexMsgContent.getSourceId() == evdenexMsgContent.getTargetId()) {
            isSelf = true;//自己发送的
        }
        //更新优先对讲用户的最后对讲时间
        if (!isSelf && defaultIntercomUser[0] == evdenexMsgContent.getTargetId()
                && defaultIntercomUser[1] == evdenexMsgContent.getTargetTypeValue()) {
            // Sending to the default intercom user refreshes its activity time.
            defaultIntercomUser[2] = System.currentTimeMillis();//保存时间戳(毫秒)
        }

        //计算录音时长(秒)，限定在1到60秒之间
        long time = Math.round(recordTimeLen / 1000f);
        // recordTimeLen is in ms: 2600 rounds to 3, 400 to 1 and 75000 is clamped to 60.
        time = time > 60L ? 60L : time;
        time = time < 1L ? 1L : time;

        EvdenexMsgBean evdenexMsgBean = new EvdenexMsgBean();
        evdenexMsgBean.setMsgId(evdenexMsgContent.getSessionIdLeast());
        evdenexMsgBean.setTargetid(evdenexMsgContent.getTargetId());
        // Own group copies are filed under the group id.
        if (evdenexMsgContent.getTargetType() == Payload.EvdenexMsg.TargetType.ToGroup && isSelf) {//自己发的组消息,聊天id按组
            evdenexMsgBean.setTargetid(evdenexMsgContent.getSourceGroupId());
        }
        evdenexMsgBean.setSourceid(evdenexMsgContent.getSourceId());
        evdenexMsgBean.setSourcegroupid(evdenexMsgContent.getSourceGroupId());
        if (evdenexMsgContent.getTargetType() == Payload.EvdenexMsg.TargetType.ToOwnOther) {//对自己发来的消息
            evdenexMsgBean.setTargettype(1);
        } else {
            evdenexMsgBean.setTargettype(evdenexMsgContent.getTargetTypeValue());
        }
        evdenexMsgBean.setSessionid(evdenexMsgContent.getSessionId());
        evdenexMsgBean.setTimestamp(evdenexMsgContent.getTimeStamp());
        evdenexMsgBean.setPayloadtype(evdenexMsgContent.getPayloadTypeValue());
        evdenexMsgBean.setMessagetype(IMessage.MessageType.SEND_VOICE.ordinal());
        evdenexMsgBean.setText("");
        evdenexMsgBean.setMediaFilePath(recordFile);
        evdenexMsgBean.setDuration(time);
        evdenexMsgBean.setMessagestatus(IMessage.MessageStatus.SEND_GOING.ordinal());
        evdenexMsgBean.setTimestring(evdenexMsgBean.getTimestamp());
        evdenexMsgBean.setIuser_id(evdenexMsgContent.getSourceId());
        evdenexMsgBean.setIuser_displayname("");
        evdenexMsgBean.setIuser_avatarfilepath("");

        //更新聊天记录
        String chatName = "";
        String chatIcon = "";
        int isTop = 0;
        boolean isMsgtip = false;
        boolean isBlack = false;
        if (evdenexMsgContent.getTargetType() == Payload.EvdenexMsg.TargetType.ToUser
                || evdenexMsgContent.getTargetType() == Payload.EvdenexMsg.TargetType.ToOwnOther) {
            UserBean userBean = dbManager.getUserDao().getUserBean(evdenexMsgContent.getTargetId());
            if (userBean != null) {
                chatName = userBean.getName();
                chatIcon = userBean.getAvatar();
                UserFriendBean userFriend = userBean.getUserFriend();
                if (userFriend != null) {
                    isTop = userFriend.isTopSet() ? 1 : 0;
                    isBlack = userFriend.isBlack2User();
                    isMsgtip = userFriend.getState() == 1;
                }
            }
            // A friend send counts as successful only if the friend is not blacklisted, the
            // friendship state is 1 and the send succeeded.
            evdenexMsgBean.setMessagestatus(!isBlack && isMsgtip && isSendSucess ? IMessage.MessageStatus.SEND_SUCCEED.ordinal() : IMessage.MessageStatus.SEND_FAILED.ordinal());//未被拉黑且仍是好友时发送成功
        } else if (evdenexMsgContent.getTargetType() == Payload.EvdenexMsg.TargetType.ToGroup) {
            GroupBean groupBean = dbManager.getMessageDao().getGroupById(evdenexMsgContent.getTargetId());
            if (groupBean != null) {
                chatName = groupBean.getName();
                chatIcon = groupBean.getIcon();
                chatIcon = PubUtil.iconJson2Url(chatIcon);
                UserGroupBean userGroupBean = groupBean.getUserGroup();
                if (userGroupBean != null) {
                    isTop = userGroupBean.getTopSetState();
                    isMsgtip = userGroupBean.getState() == 1;
                }
            }
            evdenexMsgBean.setMessagestatus(isMsgtip && isSendSucess ? IMessage.MessageStatus.SEND_SUCCEED.ordinal() : IMessage.MessageStatus.SEND_FAILED.ordinal());//仍在群内时发送成功
        }

        RecentChatBean recentChatBean = new RecentChatBean();
        recentChatBean.setUid(evdenexMsgBean.getTargetid());
        recentChatBean.setName(chatName);
        recentChatBean.setType(evdenexMsgBean.getTargettype());
        recentChatBean.setTimestamp(evdenexMsgBean.getTimestamp());
        recentChatBean.setAvatar(chatIcon);
        recentChatBean.setContent(getString(R.string.str_me_txt) + ":" + getString(R.string.str_voice_txt));
        recentChatBean.setIsTop(isTop);
        dbManager.getRecentChatDao().saveRecentChat(recentChatBean);

        // The overrides run in order before the save: messages to oneself count as sent, and a
        // message still waiting for a server reply stays in progress.
        if (isSelf) {//自己发给自己的消息直接显示成功
            evdenexMsgBean.setMessagestatus(IMessage.MessageStatus.SEND_SUCCEED.ordinal());
        }

        if (isContainsSessionId(evdenexMsgContent.getSessionId())) {
            evdenexMsgBean.setMessagestatus(IMessage.MessageStatus.SEND_GOING.ordinal());//需要等待服务器回复的消息保持发送中状态
        }
        // Saved after the recent chat, then the recent list and the sent-voice status are
        // broadcast.
        dbManager.getEvdenexMsgDao().saveEvdenexMsgBean(evdenexMsgBean);

        Intent refreshRecent = new Intent("net.evdenex.im.msgservice.uprecent");
        sendBroadcast(refreshRecent);

        sendVoiceMsgBroadcast(evdenexMsgBean.getSessionid(), evdenexMsgBean.getSourceid());
    }

    /**
     * 触发等待应答机制
     *
     * @param sessionId
     * @param isSendSucess
     * @throws InterruptedException
     */
    public void waitServerReply(final String sessionId, boolean isSendSucess) throws InterruptedException {

        //更新消息状态
        if (isSendSucess) {//发送成功
            // A message still pending after 30 s is resent; a server reply within that time
            // removes it from the pending list first.
            if (isContainsSessionId(sessionId)) {
                //等待发送回复
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(isContainsSessionId(sessionId)) {//30秒内未收到该消息的回复，需重发
                            resendVoiceMessage(sessionId);
                            appendLog(-1,sessionId + "\n->" + "等待服务器回应超时,尝试重发");
                        }
                    }
                }, 30000L);
            }
        } else {// 发送失败

            // On failure waiting stops at once, the message is marked failed and the device lights
            // the failure signal (70 with value 1).
            removeNoReplySessionId(sessionId);//不等回复了，直接移除
            dbManager.getEvdenexMsgDao().updateMessageStatus(sessionId, IMessage.MessageStatus.SEND_FAILED.ordinal());
            sendUpdateMsgStatusBroadcast(sessionId);//更新消息状态

            if(bleController != null  && !EvdenexIMApp.getInstance().isAlerting && !AudioManagerUtil.isMusicActive()) {
                bleController.sendRawCommand(70, (byte) 1);
            }
        }
    }

    //重发消息，在线程池中执行
    public void resendVoiceMessage(final String sessionId) {
        Model.getInstance().getGlobalThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Marked in progress before the first attempt, so the screen shows the resend.
                dbManager.getEvdenexMsgDao().updateMessageStatus(sessionId, IMessage.MessageStatus.SEND_GOING.ordinal());
                sendUpdateMsgStatusBroadcast(sessionId);//更新消息状态


                int sendFailedNum = 0;
                // Up to 3 rounds, 30 s apart, while no server reply has arrived. Each round
                // rebuilds the header from the stored message and marks it offline (isNRT).
                while (isContainsSessionId(sessionId) && sendFailedNum < 3) {//最多重发三次
                    EvdenexMsgBean evdenexMsgBean = dbManager.getEvdenexMsgDao().getEvdenexMsgBean(accountBean.getUidLong(), sessionId);
                    if (evdenexMsgBean == null) return;

                    Payload.EvdenexMsg.Builder mBuilder = Payload.EvdenexMsg.newBuilder();
                    mBuilder.setTargetId(evdenexMsgBean.getTargetid());
                    mBuilder.setSourceId(evdenexMsgBean.getSourceid());
                    mBuilder.setSourceGroupId(evdenexMsgBean.getSourcegroupid());
                    mBuilder.setTargetType(Payload.EvdenexMsg.TargetType.forNumber(evdenexMsgBean.getTargettype()));
                    GUID guid = GUID.fromString(evdenexMsgBean.getSessionid());
                    mBuilder.setSessionIdLeast(guid.getLeast());
                    mBuilder.setSessionIdMost(guid.getMost());
                    mBuilder.setTimeStamp(evdenexMsgBean.getTimestamp());
                    mBuilder.setPayloadType(Payload.EvdenexMsg.PayloadType.forNumber(evdenexMsgBean.getPayloadtype()));
                    mBuilder.setIsNRT(true);//重发的标志

                    long startTimeMilli = System.currentTimeMillis();

                    // Message type 5 is read from the voice file; types 1 and 9 resend the stored
                    // text. Other types only count rounds.
                    switch (evdenexMsgBean.getMessagetype()) {
                        case 5: {
                            String path = evdenexMsgBean.getMediaFilePath();
                            if (TextUtils.isEmpty(path)) {
                                return;
                            }
                            File filePath = new File(path);
                            if (!filePath.exists()) {
                                return;
                            }

                            FileInputStream inputStream = null;
                            try {
                                String key = DeviceUtil.getDeviceUUID(EvdenexIMApp.getInstance());
                                inputStream = new FileInputStream(filePath);
                                // 48-byte encrypted blocks decrypt to 40-byte frames, which are
                                // packed 10 per 400-byte part.
                                byte[] buffer = new byte[48];//每次读取的加密数据块
                                byte[] bufferEncry = new byte[400];//解密后的10帧语音数据，每帧40字节

                                int offset = 0;
                                int partNumber = 0;
                                while (inputStream.read(buffer) > 0) {
                                    // Each wait for the link gives up once 60 s have passed since
                                    // this round began, and marks the message failed.
                                    while (!nativeIsConnected()) {
                                        if (System.currentTimeMillis() - startTimeMilli >= 60000) {//超过一分钟仍未连接，停止重发
                                            sendFailed();
                                            return;
                                        }
                                        Thread.sleep(100);
                                    }
                                    byte[] unEncryBuf = AESCipher.aesDecryptBytes(buffer, key.getBytes());
                                    Arrays.fill(buffer, (byte) 0);
                                    System.arraycopy(unEncryBuf, 0, bufferEncry, offset * 40, 40);
                                    offset++;
                                    if (offset >= 10) {//凑满10帧发送一包
                                        mBuilder.setPayloadLen(400);
                                        mBuilder.setPayloadBytes(ByteString.copyFrom(bufferEncry));
                                        partNumber++;
                                        mBuilder.setPartNumber(partNumber);
                                        nativeSendData(mBuilder.build().toByteArray());
                                        Arrays.fill(bufferEncry, (byte) 0);
                                        Thread.sleep(80);
                                        offset = 0;//复位
                                    }
                                }
                                while (!nativeIsConnected()) {
                                    if (System.currentTimeMillis() - startTimeMilli >= 60000) {//超过一分钟仍未连接，停止重发
                                        sendFailed();
                                        return;
                                    }
                                    Thread.sleep(100);
                                }
                                mBuilder.setPayloadLen(0);
                                mBuilder.setPayloadBytes(ByteString.copyFrom(new byte[0]));
                                partNumber++;
                                // The last part sets the top nibble: part 3 becomes 0xF0000003.
                                mBuilder.setPartNumber((partNumber | 0xf0000000));//这是最后一个UDP包
                                nativeSendData(mBuilder.build().toByteArray());
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (inputStream != null) {
                                    try {
                                        inputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        break;
                        case 1://text
                        case 9: {
                            try {
                                String sendContent = evdenexMsgBean.getText();
                                if (TextUtils.isEmpty(sendContent)) {
                                    return;
                                }

                                // Text is split into 400-byte parts. 950 bytes give parts 1 and 2
                                // and then a 150-byte last part; 800 bytes mark part 2 as last.
                                byte[] sendBytes = sendContent.getBytes(StandardCharsets.UTF_8);//按400字节拆成多个包
                                int totalLen = sendBytes.length;
                                int count = totalLen / 400;
                                int remain = totalLen % 400;

                                byte[] buffer = new byte[400];
                                int partNum = 0;
                                for (int off = 0; off < count; off++) {
                                    Arrays.fill(buffer, (byte) 0);

                                    System.arraycopy(sendBytes, off * 400, buffer, 0, 400);
                                    ByteString bs = ByteString.copyFrom(buffer);

                                    partNum++;
                                    mBuilder.setPartNumber(partNum);
                                    if (remain == 0 && off == count - 1) {
                                        mBuilder.setPartNumber(partNum | 0xf0000000);//这是最后一个UDP包
                                    }

                                    mBuilder.setPayloadLen(bs.size());
                                    mBuilder.setPayloadBytes(bs);

                                    while (!nativeIsConnected()) {
                                        if (System.currentTimeMillis() - startTimeMilli >= 60000) {//超过一分钟仍未连接，停止重发
                                            sendFailed();
                                            return;
                                        }
                                        Thread.sleep(100);
                                    }

                                    byte[] arrSend = mBuilder.build().toByteArray();
                                    nativeSendData(arrSend);
                                    Thread.sleep(80);
                                }
                                if (remain > 0) {
                                    byte[] sendE = new byte[remain];
                                    System.arraycopy(sendBytes, totalLen - remain, sendE, 0, remain);

                                    ByteString bs2 = ByteString.copyFrom(sendE);
                                    partNum++;
                                    mBuilder.setPartNumber(partNum | 0xf0000000);//这是最后一个UDP包
                                    mBuilder.setPayloadLen(bs2.size());
                                    mBuilder.setPayloadBytes(bs2);

                                    while (!nativeIsConnected()) {
                                        if (System.currentTimeMillis() - startTimeMilli >= 60000) {//超过一分钟仍未连接，停止重发
                                            sendFailed();
                                            return;
                                        }
                                        Thread.sleep(100);
                                    }

                                    byte[] arrSend = mBuilder.build().toByteArray();
                                    nativeSendData(arrSend);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                        default:
                            break;
                    }

                    ++sendFailedNum;//重发次数加1
                    appendLog(0, sessionId + "\n->" + "第" + sendFailedNum + "次重发");

                    // Waits 30 s for a server reply before the next round; the reply removes the
                    // pending id and ends the loop.
                    SystemClock.sleep(30 * 1000);
                }
                // Also runs after an early return from a branch that did not mark failure; it acts
                // only while the id is still pending.
                sendFailed();
            }

            private void sendFailed() {
                if (isContainsSessionId(sessionId)) {//发送失败
                    removeNoReplySessionId(sessionId);
                    dbManager.getEvdenexMsgDao().updateMessageStatus(sessionId, IMessage.MessageStatus.SEND_FAILED.ordinal());
                    sendUpdateMsgStatusBroadcast(sessionId);//更新消息状态
                    appendLog(-1, sessionId + "\n->" + "多次尝试失败,停止重发");
                    if(bleController != null && !EvdenexIMApp.getInstance().isAlerting && !AudioManagerUtil.isMusicActive()) {
                        bleController.sendRawCommand(70, (byte) 1);
                    }
                }
            }
        });
    }
    /**
     * 内部类，继承了Binder
     */
    /** A BLE intercom device is linked: its controller is set and connected. */
    public boolean isBleConnected() {
        // True only when a controller exists and BleManager reports its address connected.
        return bleController != null && bleManager.isDeviceConnected(bleController.deviceAddress);
    }

    /** A phone call is ringing or under way (the telephony state is not idle). */
    public boolean isInPhoneCall() {
        return !TelephonyManager.EXTRA_STATE_IDLE.equals(phoneState);
    }

    public class LocalBinder extends Binder {
        /**
         * 获得Service的实例
         */
        public NetWorkerService getService() {
            // Bound clients call the service directly through this.
            return NetWorkerService.this;
        }
    }
    public void cancelSendVoice() {
        // Unlike stopSendVoice, the queues are cleared, so no more frames are sent. A sender that
        // has not sent a part yet returns without an end packet; the file writer still stores what
        // it wrote.
        if (recorder != null && recorder.isRecording()) {
            recorder.stop();
        }
        isUsePhoneIntercom = false;
        isSendingVoice = false;
        resetBleIndex = true;
        if (runnableWriteVoiceFile != null) {
            runnableWriteVoiceFile.cancel();
            runnableWriteVoiceFile = null;
        }
        if (runnableVoiceMessage != null) {
            runnableVoiceMessage.cancel();
            runnableVoiceMessage = null;
        }
        appendLog(0, "取消录制");
    }
    /**
     * 停止发送语音，并开始播放录音期间缓存的语音消息
     */
    public void stopSendVoice() {
        // Normal end of talking: the runnables stop but first drain their queued frames, then
        // voice that waited during talking may play.
        EvdenexIMApp.getInstance().setVoiceMsgWaitPlay(false);
        if (recorder != null && recorder.isRecording()) {
            recorder.stop();
        }
        isUsePhoneIntercom = false;
        isSendingVoice = false;
        resetBleIndex = true;
        if (runnableWriteVoiceFile != null) {
            runnableWriteVoiceFile.stop();
            runnableWriteVoiceFile = null;
        }
        if (runnableVoiceMessage != null) {
            runnableVoiceMessage.stop();
            runnableVoiceMessage = null;
        }
        // Voice in the static backlog is fed to the player one message every 50 ms while nothing
        // waits to play.
        if (mVoiceMsg.size() > 0) {
            if (mVoiceThread == null) {
                mVoiceThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (mVoiceMsg.size() > 0) {
                            try {
                                //这里判断如果还有声音在播放，就停等
                                if (EvdenexIMApp.getInstance()
                                        .isVoiceMsgWaitPlay()) {
                                    Thread.sleep(50L);
                                    continue;
                                }
                                mPlayerQueue.pushVoiceMessage(mVoiceMsg
                                        .remove(0));
                                Thread.sleep(50L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        mVoiceThread = null;
                    }
                });
                mVoiceThread.start();
            }
        }
        if (!VoiceWindowUtil.getInstance().isNeedShowWindow()) {
            AudioManagerUtil.abandonAudioFocus(this);
        }
    }
    /**
     * 是否正在播放语音
     *
     * @return true 正在播放，应该等待。false 空闲
     */
    public boolean needPlaybackOnlineVoice() {
        // Reports only the player queue, not BLE playback.
        return mPlayerQueue.isPlaying();
    }
    public int onNetWorkerEvent(int nMsgID, byte[] in_data) {
        LogUtils.i("NetWorkerEvent what => " + nMsgID);
        // Turns an event code and its bytes into a handler message. Code 1 data is copied so the
        // message owns its bytes; codes 101 to 107 are ASCII log text; other codes go through with
        // no object.
        Message msg = new Message();
        msg.what = nMsgID;
        switch (nMsgID) {
            case 1: // TL_MSG_RECV
                byte[] tmp = new byte[in_data.length];
                System.arraycopy(in_data, 0, tmp, 0, in_data.length);
                msg.obj = tmp;
                break;
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
                msg.obj = new String(in_data, 0, in_data.length, Charset.forName("ASCII"));
                break;
            default:
                break;
        }
        mHandler.sendMessage(msg);
        return 1;
    }
    @Override
    public IBinder onBind(Intent intent) {
        // The native version is logged on every bind.
        LogUtils.w("nativeGetVersion = " + nativeGetVersion());
        return new LocalBinder();
    }
    /**
     * Native link calls; connect and send return whether the native layer accepted the request.
     */
    public native boolean nativeConnect(String hostname, int port, long uid, String token);
    public native boolean nativeDisconn();
    public native boolean nativeIsConnected();
    public native boolean nativeSendData(byte[] sendData);
    public native String nativeGetVersion();
    /**
     * Sends one recorded voice message to the server, part by part, as frames arrive; it ends with
     * an end packet and waits for the server reply.
     */
    private class RunnableVoiceMessage implements Runnable {
        private int devType;// 设备类型
        private Payload.EvdenexMsg.Builder vmsg;// 语音消息
        private boolean bEndSign = false;// 结束标志
        /**
         * This flag shadows the service field of the same name; only stop and cancel clear it.
         */
        private boolean isSendingVoice;// 发送标志
        private String sessionId;// 会话标志
        private boolean isSendSuccess;// 发送是否成功
        private long stopTime;//发送结束的时间戳
        private int oncePacks;//每次取几个包

        /**
         * Frames are added by the recorder or BLE thread and taken by the sender, so every access
         * is synchronized.
         */
        private ArrayList<byte[]> mOpusList = new ArrayList<>();

        synchronized void addOpus(byte[] opus) {
            mOpusList.add(opus);
        }

        private synchronized int opusCount() {
            return mOpusList.size();
        }

        private synchronized byte[] takeOpus() {
            return mOpusList.isEmpty() ? null : mOpusList.remove(0);
        }

        private synchronized void clearOpus() {
            mOpusList.clear();
        }

        /**
         * Device type 1 packs 10 frames of 40 bytes into each 400-byte part; other types send one
         * frame per part.
         */
        void setData(int devType, Payload.EvdenexMsg.Builder msg) {
            this.devType = devType;
            this.vmsg = msg;
            if (devType == 1) {
                this.oncePacks = 10;
            } else {
                this.oncePacks = 1;
            }
            isSendingVoice = true;
        }

        /**
         * stopTime starts the 60 s window in which a dropped link may still come back before the
         * rest is abandoned.
         */
        void stop() {
            isSendingVoice = false;
            stopTime = System.currentTimeMillis();
        }

        //取消发送
        synchronized void cancel() {
            // Replaces the list so the sender sees it empty and its loop ends.
            isSendingVoice = false;
            mOpusList.clear();
            mOpusList = new ArrayList<>();
        }

        @Override
        public void run() {
            try {
                // The session is marked as waiting for a server reply before the first part, which
                // resend and reply handling depend on.
                sessionId = vmsg.build().getSessionId();
                addNoReplySessionId(sessionId);
                appendLog(0, "开始发送语音>" + sessionId);
                int partNumber = 1;

                int errPartNumber = 0;
                long duration = 0;
                // Keeps running while talking continues or a full part is queued, checking every
                // 20 ms.
                while (isSendingVoice || opusCount() >= oncePacks) {
                    if (opusCount() >= oncePacks) {
                        byte[] buff;
                        if (devType == 1) {
                            buff = new byte[oncePacks * 40];
                            for (int i = 0; i < oncePacks; i++) {
                                if (opusCount() > 0) {
                                    try {
                                        byte[] opBuff = takeOpus();
                                        if (opBuff != null && opBuff.length != 0) {
                                            System.arraycopy(opBuff, 0, buff, i * 40, 40);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            buff = takeOpus();
                            if (buff == null || buff.length == 0) continue;
                        }
                        // duration adds half the byte count, 20 ms per 40-byte frame: a 400-byte
                        // part adds 200, so 60000 is reached after 300 parts.
                        duration += buff.length / 2;
                        vmsg.setPayloadLen(buff.length);
                        vmsg.setPayloadBytes(ByteString.copyFrom(buff));
                        vmsg.setPartNumber(partNumber);
                        boolean success;
                        // checkTcpConnected returns true only after giving up, and the thread then
                        // ends without the end packet.
                        if (!checkTcpConnected()) {
                            if (nativeIsConnected()) {
                                success = nativeSendData(vmsg.build().toByteArray());
                                appendLog(success ? 0 : -1, "PartNumber：" + partNumber + " -> " + success);
                                if (!success) errPartNumber++;
                            } else {
                                appendLog(-1, "PartNumber：" + partNumber + " >TCP未连接发送失败");
                                errPartNumber++;
                            }
                        } else {
                            return;
                        }
                        // Part numbers start at 1; the last one is marked by ORing 0xF0000000.
                        partNumber++;
                        LogUtils.i("duration => " + duration + " ==> " + (duration / 1000 == 60));
                        // 超过60秒，发送结束帧并停止发送
                        if (duration / 1000 == 60) {
                            vmsg.setPayloadLen(0);
                            vmsg.setPayloadBytes(ByteString.copyFrom(new byte[0]));
                            vmsg.setPartNumber(partNumber | 0xF0000000);

                            if (!checkTcpConnected()) {
                                if (nativeIsConnected()) {
                                    success = nativeSendData(vmsg.build().toByteArray());
                                    appendLog(success ? 0 : -1, "PartNumber：" + (partNumber | 0xF0000000) + " -> " + success);
                                    if (!success) errPartNumber++;
                                } else {
                                    appendLog(-1, "PartNumber：" + (partNumber | 0xF0000000) + " >TCP未连接发送失败");
                                    errPartNumber++;
                                }
                            } else {
                                return;
                            }
                            // The send counts as successful when at most 15% of parts failed: 3 of
                            // 20 is 0.15 and passes, 4 of 20 fails.
                            isSendSuccess = (errPartNumber * 1.0 / partNumber) <= 0.15;
                            sendBroadCancleVoiceRecord();
                            // At 60 s the UI recording is cancelled and sending stops, just as it
                            // does when the user lets go.
                            stopSendVoice();
                            waitServerReply(sessionId, isSendSuccess);
                            return;
                        }
                        LogUtils.i(String.format(Locale.getDefault(), "%d==>%d %d bytes; isPrivileged = %s, sessionId = %s,partNum=%d,isLast=%s",
                                vmsg.getSourceId(), vmsg.getTargetId(), vmsg.getPayloadLen(), Boolean.toString(vmsg.getIsPrivileged()), sessionId, vmsg.getPartNumber() & 0x0FFFFFFF, Boolean.toString(((long) vmsg.getPartNumber() >> 28 & 0x0F) == 0x0F)));
                        Thread.sleep(80);
                    } else {
                        Thread.sleep(20);
                    }
                }
                // Nothing was ever sent, so no end packet is needed.
                if (partNumber == 1 && opusCount() == 0) {
                    return;
                }
                // 发送剩余不足一次包数的数据，并结束本次发送
                boolean success;
                int packSize = opusCount();
                if (packSize > 0) {
                    byte[] buff = new byte[0];
                    // Leftover frames fewer than a full part are sent as the last part, so no
                    // empty end packet follows.
                    if (devType == 1) {
                        buff = new byte[packSize * 40];
                        for (int i = 0; i < packSize; i++) {
                            byte[] opBuff = takeOpus();
                            if (opBuff != null && opBuff.length != 0) {
                                System.arraycopy(opBuff, 0, buff, i * 40, 40);
                            }
                        }
                    }
                    vmsg.setPayloadLen(buff.length);
                    vmsg.setPayloadBytes(ByteString.copyFrom(buff));
                    vmsg.setPartNumber(partNumber | 0xF0000000);

                    if (!checkTcpConnected()) {
                        if (nativeIsConnected()) {
                            success = nativeSendData(vmsg.build().toByteArray());
                            appendLog(success ? 0 : -1, "PartNumber：" + (partNumber | 0xF0000000) + " -> " + success);
                            if (!success) errPartNumber++;
                        } else {
                            appendLog(-1, "PartNumber：" + (partNumber | 0xF0000000) + " >TCP未连接发送失败");
                            errPartNumber++;
                        }
                    } else {
                        return;
                    }
                    isSendSuccess = (errPartNumber * 1.0 / partNumber) <= 0.15;
                    // 最后一帧
                    bEndSign = true;
                    LogUtils.i(String.format(Locale.getDefault(), "%d==>%d %d bytes; isPrivileged = %s, sessionId = %s,partNum=%d,isLast=%s",
                            vmsg.getSourceId(), vmsg.getTargetId(), vmsg.getPayloadLen(), Boolean.toString(vmsg.getIsPrivileged()), sessionId, vmsg.getPartNumber() & 0x0FFFFFFF, Boolean.toString(((long) vmsg.getPartNumber() >> 28 & 0x0F) == 0x0F)));
                }
                // Only when no leftover part was marked last is an empty end packet sent.
                if (!bEndSign) {// 最后一帧
                    vmsg.setPayloadLen(0);
                    vmsg.setPayloadBytes(ByteString.copyFrom(new byte[0]));
                    vmsg.setPartNumber(partNumber | 0xF0000000);

                    if (!checkTcpConnected()) {
                        if (nativeIsConnected()) {
                            success = nativeSendData(vmsg.build().toByteArray());
                            appendLog(success ? 0 : -1, "PartNumber：" + (partNumber | 0xF0000000) + " -> " + success);
                            if (!success) errPartNumber++;
                        } else {
                            appendLog(-1, "PartNumber：" + (partNumber | 0xF0000000) + " >TCP未连接发送失败");
                            errPartNumber++;
                        }
                    } else {
                        return;
                    }
                    isSendSuccess = (errPartNumber * 1.0 / partNumber) <= 0.15;
                    LogUtils.i(String.format(Locale.getDefault(), "%d==>%d %d bytes; isPrivileged = %s, sessionId = %s,partNum=%d,isLast=%s",
                            vmsg.getSourceId(), vmsg.getTargetId(), vmsg.getPayloadLen(), Boolean.toString(vmsg.getIsPrivileged()), sessionId, vmsg.getPartNumber() & 0x0FFFFFFF, Boolean.toString(((long) vmsg.getPartNumber() >> 28 & 0x0F) == 0x0F)));
                }

                if (isSendSuccess) {
                    appendLog(1, "语音发送结束 >\n" + sessionId + "\n->等待服务器回应");
                } else {
                    appendLog(-1, "语音发送结束 >\n" + sessionId + ">发送失败");
                }
                // Friends are checked for online state after the send, which may beep when they
                // are busy or offline.
                if (vmsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToUser) {
                    getUserOnlineState(vmsg.getTargetId(), -22);
                }
                // 等待回应
                waitServerReply(sessionId, isSendSuccess);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        private boolean checkTcpConnected() throws InterruptedException {
            // Waits for the link in 100 ms steps. It gives up only after stop and 60 s without a
            // link, then drops the queue and reports through waitServerReply.
            while (!nativeIsConnected()) {
                if (!isSendingVoice && (System.currentTimeMillis() - stopTime) >= 60000) {
                    appendLog(-1, "等待服务器重连超时");
                    clearOpus();
                    waitServerReply(sessionId, isSendSuccess);
                    return true;
                }
                Thread.sleep(100);
            }
            return false;
        }
    }
    /**
     * Writes each recorded frame, encrypted with the device UUID, to the record file, then stores
     * the sent message through endRecord.
     */
    private class RunnableWriteVoiceFile implements Runnable {
        private boolean isSendingVoice;// 发送标志
        private Payload.EvdenexMsg.Builder vmsg;
        private ArrayList<byte[]> mOpusList = new ArrayList<>();
        private FileOutputStream out;
        private String file;

        synchronized void addOpus(byte[] opus) {
            mOpusList.add(opus);
        }

        private synchronized int opusCount() {
            return mOpusList.size();
        }

        private synchronized byte[] takeOpus() {
            return mOpusList.isEmpty() ? null : mOpusList.remove(0);
        }
        void setData(Payload.EvdenexMsg.Builder msg) {
            this.vmsg = msg;
            // Copies the stream and path set by initStartRecord under the same lock, so a later
            // recording cannot swap them mid-copy.
            synchronized (NetWorkerService.this) {
                out = outStream;
                file = recordFile;
            }
            isSendingVoice = true;
        }

        void stop() {
            isSendingVoice = false;
        }

        //取消发送
        synchronized void cancel() {
            isSendingVoice = false;
            mOpusList.clear();
            mOpusList = new ArrayList<>();
        }

        @Override
        public void run() {
            long duration = 0;
            String uuid = DeviceUtil.getDeviceUUID(instance);
            // Drains the queue even after stop, checking every 50 ms while it is empty.
            while (isSendingVoice || opusCount() > 0) {
                if (opusCount() > 0) {
                    byte[] buff;
                    try {
                        buff = takeOpus();
                        if (buff == null || buff.length == 0) continue;
                        duration += buff.length / 2;
                        if (out != null) {
                            // Each 40-byte frame is encrypted on its own, which matches the
                            // block-wise decryption used when replaying the file.
                            out.write(AESCipher.aesEncryptBytes(buff, uuid.getBytes()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    SystemClock.sleep(50);
                }
            }

            if (out != null) {
                try {
                    out.close();
                    out = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // endRecord reads the recordFile field, so it is swapped to this writer's file and
            // restored, under the lock the other writers use. A duration of 0 stores the message
            // as failed.
            synchronized (NetWorkerService.this) {
                String current = recordFile;
                recordFile = file;
                endRecord(vmsg.build(), duration, duration > 0);
                recordFile = current;
            }
        }
    }
    /**
     * Plays opus frames on the BLE device. It sends a prepare command (62), waits for the device's
     * reply, then sends indexed packets of several frames (61) paced by time, reacting to the
     * flags the notification callback sets.
     */
    private class RunnableWriteToBLE implements Runnable {
        private int type;
        private long uId;
        private final ArrayList<byte[]> mOpusCache = new ArrayList<>();
        /**
         * 4 frames per packet every 80 ms by default, that is 20 ms per frame.
         */
        private int oncePacks = 4;// 每次几个包
        private int cacheCount;
        private int oneFrameTime = 80; // 每帧间隔80ms
        private boolean flag = true;
        RunnableWriteToBLE(int type, long uId) {
            this.type = type;
            this.uId = uId;
            // Devices of type -3001 take 3 frames every 60 ms.
            if (bleController != null && bleController.deviceInfo.getType() == -3001) {
                oncePacks = 3;
                oneFrameTime = 60;
            }
            // cacheCount is the number of packets sent without pacing: 500 / 80 + 3 = 9, or 500 /
            // 60 + 3 = 11.
            cacheCount = 500 / oneFrameTime + 3;
        }

        void addCache(byte[] opus) {
            mOpusCache.add(opus);
            LogUtils.i("向蓝牙设备追加音频数据");
        }

        void stop() {
            stop(true);
        }

        void stop(boolean needAppendEnd) {
            // The end tone is skipped when the caller asks, or when playback is being skipped
            // anyway.
            if (needAppendEnd && !skipWriteToBle) {
                appendEnd();
            }
            flag = false;
        }

        private void appendEnd() {
            try {
                // Queues the end tone from the asset in 40-byte frames. The final read that
                // returns -1 still adds one zero-filled frame.
                InputStream inputStream = getAssets().open("endvoice.bin");
                byte[] buffer;
                int index = 0;
                do {
                    buffer = new byte[40];
                    Arrays.fill(buffer, (byte) 0);
                    index = inputStream.read(buffer);
                    addCache(buffer);
                } while (index >= 0);
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void run() {

            try {

                //初始化各项状态
                blePreparePlayIsOk = false;
                // This writer owns the shared playback flags from here, so anything left by an
                // earlier writer is cleared first.
                canWriteToBle = true;
                bleDeviceOpusBufferIsFull = false;
                skipWriteToBle = false;//是否跳过本次任务
                blePlayEnd = false;
                firstFrameSendTime = 0;

                // The device shows the chat's shortcut slot during playback.
                int shortcutKey = PreferencesUtils.getShortcutKeyIndex(NetWorkerService.this, type + "," + uId);

                //起始填充数据
                while (flag) {
                    // Starts only after 40 frames are queued, or when stop is called with fewer.
                    if (mOpusCache.size() >= 40){//预先缓存40包
                        break;
                    }
                    Thread.sleep(20);//暂停一下，等待数据填充完成
                }

                long index = 0;
                int resetTime = 0;
                int flushTime = 0;
                int commEveyTime = 0;
                int fillTime = 0;

                while (true) {//真正播放

                    // Finished: all frames sent and stop called. An end packet with the index and
                    // the high bit of the second byte set is sent, so index 300 (0x012C) gives
                    // [0x2C, 0x81].
                    if (!flag && mOpusCache.size() < oncePacks) {//全部数据发送完成
                        if (skipWriteToBle) {
                            skipWriteToBle = false;
                            LogUtils.e("\u8df3\u8fc7\u672c\u6b21\u4efb\u52a1");
                            appendLog(0, "BLE -> \u8df3\u8fc7\u672c\u6b21\u4efb\u52a1");
                            return;
                        }
                        //结束包：包序号高字节置最高位
                        byte[] endData = {(byte) (index & 0xFF), (byte) (((index >> 8) & 0xFF) | 0x80)};
                        LogUtils.e("\u53d1\u9001\u97f3\u9891\u6570\u636e\u7ed3\u675f\uff1a" + bleController.sendRawCommand(61, endData) + " > " + Arrays.toString(endData));
                        LogUtils.e("\u84dd\u7259\u8bbe\u5907\u64ad\u653e\u7ed3\u675f");
                        return;
                    }

                    // Checked on every pass: a BLE disconnect ends playback, and a skip ends it
                    // without the end packet.
                    if (shutdownWriteToBle) {//中断连续任务
                        return;
                    } else if (skipWriteToBle) {//跳过本次任务
                        skipWriteToBle = false;
                        LogUtils.e("\u8df3\u8fc7\u672c\u6b21\u4efb\u52a1");
                        appendLog(0, "BLE -> \u8df3\u8fc7\u672c\u6b21\u4efb\u52a1");
                        return;
                    }

                    // Restart requested by the device or a timeout: all counters go back to zero
                    // and the prepare command is sent again.
                    if (resetBleIndex) {//数据续传
                        LogUtils.e("\u6570\u636e\u7eed\u4f20...");
                        appendLog(0, "BLE -> \u6570\u636e\u7eed\u4f20...");

                        resetBleIndex = false;
                        blePreparePlayIsOk = false;
                        canWriteToBle = true;
                        bleDeviceOpusBufferIsFull = false;
                        blePlayEnd = false;
                        firstFrameSendTime = 0;

                        index = 0;
                        resetTime = 0;
                        flushTime = 0;
                        commEveyTime = 0;
                        fillTime = 0;
                        continue;
                    }

                    if (blePlayEnd) {//音频播放结束，看是否需要继续
                        resetBleIndex = true;
                        continue;
                    }

                    // Counted only while no intercom runs: 40 waits of 50 ms, 2 s, end the task.
                    if (!canWriteToBle) {
                        if (flushTime == 40) {
                            LogUtils.e("\u7b49\u5f85\u5199\u5165\u6570\u636e\u8d85\u65f6\uff0c\u505c\u6b62\u672c\u6b21\u4efb\u52a1");
                            appendLog(0, "BLE -> \u7b49\u5f85\u5199\u5165\u6570\u636e\u8d85\u65f6\uff0c\u505c\u6b62\u672c\u6b21\u4efb\u52a1");
                            return;
                        }
                        if (!isSendingVoice) {
                            flushTime++;
                        }
                        LogUtils.e("\u4e0d\u80fd\u5199\u5165\u6570\u636e\uff0c\u7b49\u5f85...");
                        Thread.sleep(50);
                        continue;
                    }

                    // Index 0 means the device has not accepted a prepare command yet.
                    if (bleDeviceOpusBufferIsFull) {
                        LogUtils.w("BLE\u8bbe\u5907\u7f13\u5b58\u533a\u5df2\u6ee1\uff0c\u7b49\u5f85...");
                        Thread.sleep(20);
                        continue;
                    } else if (index == 0) {
                        // Sends the prepare command with the shortcut slot and the TCP state;
                        // success moves the index to 1.
                        boolean result = bleController.sendRawCommand(62, (byte) shortcutKey, (byte) (nativeIsConnected() ? 1 : 0));
                        LogUtils.i("\u53d1\u9001\u51c6\u5907\u547d\u4ee4 >> 62 ->" + result);
                        appendLog(0, "BLE -> \u53d1\u9001\u51c6\u5907\u547d\u4ee4 >> 62 ->" + result);
                        if (result) {
                            index++;
                            commEveyTime = 0;
                        }
                        if (!result) {
                            // After stop, 19 failed prepares end the task. Every fifth failure
                            // waits 5 s, the others 50 ms.
                            if (!flag && commEveyTime == 19) {
                                LogUtils.e("\u51c6\u5907\u547d\u4ee4\u53d1\u9001\u5931\u8d25\uff0c\u505c\u6b62\u672c\u6b21\u4efb\u52a1");
                                appendLog(0, "BLE -> \u591a\u6b21\u5c1d\u8bd5\u51c6\u5907\u547d\u4ee4\u53d1\u9001\u5931\u8d25\uff0c\u505c\u6b62\u672c\u6b21\u4efb\u52a1");
                                return;
                            }
                            commEveyTime++;
                            if (commEveyTime % 5 == 0) {
                                Thread.sleep(5000);//每发送5次停一下
                            } else {
                                Thread.sleep(50);
                            }
                            continue;
                        }
                    }

                    // Waits for the prepare reply in 50 ms steps. Every 20 steps, about 1 s, the
                    // prepare command is sent again; 60 steps end the task.
                    if (!blePreparePlayIsOk) {//等待回应信号
                        resetTime++;
                        if (resetTime % 20 == 0) {
                            if (resetTime == 60) {
                                LogUtils.e("\u7b49\u5f85\u51c6\u5907\u64ad\u653e\u56de\u5e94\u8d85\u65f63\u79d2\uff0c\u505c\u6b62\u672c\u6b21\u4efb\u52a1");
                                appendLog(0, "BLE -> \u7b49\u5f85\u51c6\u5907\u64ad\u653e\u56de\u5e94\u8d85\u65f63\u79d2\uff0c\u505c\u6b62\u672c\u6b21\u4efb\u52a1");
                                return;
                            }
                            LogUtils.e("\u8d85\u65f61\u79d2\u672a\u6536\u5230\u51c6\u5907\u64ad\u653e\u56de\u5e94\uff0c\u5c1d\u8bd5\u91cd\u65b0\u53d1\u9001\u51c6\u5907\u547d\u4ee4");
                            appendLog(0, "BLE -> \u8d85\u65f61\u79d2\u672a\u6536\u5230\u51c6\u5907\u64ad\u653e\u56de\u5e94\uff0c\u5c1d\u8bd5\u91cd\u65b0\u53d1\u9001\u51c6\u5907\u547d\u4ee4");
                            index = 0;
                        } else {
                            LogUtils.i("\u7b49\u5f85\u51c6\u5907\u64ad\u653e\u8bed\u97f3\u56de\u5e94");
                            Thread.sleep(50);
                        }
                        continue;
                    } else if (!playingLastVoice) {
                        //2秒后通知Handler
                        JSONObject json = new JSONObject();
                        // Each pass after the prepare reply queues message 208 for 2 s later,
                        // carrying this chat, so the reply target follows what the device is
                        // playing.
                        json.put("id", uId);
                        json.put("type", type);
                        Message msg = mHandler.obtainMessage(208, json);
                        mHandler.sendMessageDelayed(msg, 2000);
                    }

                    //等待填充数据
                    if (mOpusCache.size() < oncePacks) {
                        // Waits 800 ms for more frames; 10 waits in a row, 8 s, end the task.
                        if (fillTime == 10) {
                            LogUtils.e("\u7b49\u5f85\u586b\u5145\u6570\u636e\u8d85\u65f6\uff0c\u505c\u6b62\u672c\u6b21\u4efb\u52a1");
                            appendLog(0, "BLE -> \u7b49\u5f85\u586b\u5145\u6570\u636e\u8d85\u65f6\uff0c\u505c\u6b62\u672c\u6b21\u4efb\u52a1");
                            return;
                        }
                        fillTime++;
                        Thread.sleep(800);
                        LogUtils.i("\u7b49\u5f85\u586b\u5145\u6570\u636e");
                        continue;
                    }

                    // Checked again because the waits above may have taken seconds.
                    if (shutdownWriteToBle) {//中断连续任务
                        return;
                    } else if (skipWriteToBle) {//跳过本次任务
                        skipWriteToBle = false;
                        LogUtils.e("\u8df3\u8fc7\u672c\u6b21\u4efb\u52a1");
                        appendLog(0, "BLE -> \u8df3\u8fc7\u672c\u6b21\u4efb\u52a1");
                        return;
                    }

                    if (resetBleIndex) {//数据续传
                        LogUtils.e("\u6570\u636e\u7eed\u4f20...");
                        appendLog(0, "BLE -> \u6570\u636e\u7eed\u4f20...");

                        resetBleIndex = false;
                        blePreparePlayIsOk = false;
                        canWriteToBle = true;
                        bleDeviceOpusBufferIsFull = false;
                        blePlayEnd = false;
                        firstFrameSendTime = 0;

                        index = 0;
                        resetTime = 0;
                        flushTime = 0;
                        commEveyTime = 0;
                        fillTime = 0;
                        continue;
                    }

                    if (blePlayEnd) {//音频播放结束，看是否需要继续
                        resetBleIndex = true;
                    } else if (!canWriteToBle) {
                        if (flushTime == 40) {
                            LogUtils.e("\u7b49\u5f85\u5199\u5165\u6570\u636e\u8d85\u65f6\uff0c\u505c\u6b62\u672c\u6b21\u4efb\u52a1");//当前任务超时
                            appendLog(0, "BLE -> \u7b49\u5f85\u5199\u5165\u6570\u636e\u8d85\u65f6\uff0c\u505c\u6b62\u672c\u6b21\u4efb\u52a1");
                            return;
                        }
                        if (!isSendingVoice) {
                            flushTime++;
                        }
                        LogUtils.e("\u4e0d\u80fd\u5199\u5165\u6570\u636e\uff0c\u7b49\u5f85...");
                        Thread.sleep(50);
                    } else if (bleDeviceOpusBufferIsFull) {
                        LogUtils.w("BLE\u8bbe\u5907\u7f13\u5b58\u533a\u5df2\u6ee1\uff0c\u7b49\u5f85...");
                        Thread.sleep(20);
                    } else {
                        // Packet layout: the 2-byte index, low byte first, then oncePacks × 40
                        // bytes. Index 258 gives [0x02, 0x01], and 4 frames give 162 bytes.
                        int realLen = (oncePacks) * 40;
                        byte[] writeData = new byte[realLen];
                        for (int i = 0; i < oncePacks; i++) {
                            byte bs[] = mOpusCache.remove(0);
                            if (bs != null && bs.length != 0) {
                                System.arraycopy(bs, 0, writeData, i * 40, 40);
                            }
                        }

                        //包序号，低字节在前
                        byte[] indexByte = new byte[2];
                        Arrays.fill(indexByte, (byte) 0);
                        indexByte[0] = (byte) (index & 0xFF);
                        indexByte[1] = (byte) ((index >> 8) & 0xFF);

                        byte[] sendData = new byte[realLen + 2];
                        Arrays.fill(sendData, (byte) 0);
                        System.arraycopy(indexByte, 0, sendData, 0, 2);
                        System.arraycopy(writeData, 0, sendData, 2, realLen);

                        // The pacing anchor is taken when the index reaches cacheCount, so the
                        // packets before it go out every 40 ms to fill the device buffer.
                        if (firstFrameSendTime == 0 && index == cacheCount) {
                            firstFrameSendTime = System.currentTimeMillis();
                        }

                        // Up to 5 write attempts, 40 ms apart; a packet that still fails is
                        // skipped and the index moves on.
                        for (int m = 0; m < 5; m++) {
                            boolean result = bleController.sendRawCommand(61, sendData);
                            LogUtils.i("index >> " + index + " -> \u5199\u5165\u8bed\u97f3\u6570\u636e >> " + result);
                            appendLog(0, "BLE -> index >> " + index + " -> \u5199\u5165\u8bed\u97f3\u6570\u636e >> " + result);
                            if (!result) {
                                Thread.sleep(40L);
                            } else {
                                break;
                            }
                        }

                        //按帧时长控制发送节奏
                        long jg = (index - (cacheCount - 1)) * oneFrameTime - (System.currentTimeMillis() - firstFrameSendTime);
                        // Target gap = (index − (cacheCount − 1)) × frame time − time since the
                        // anchor. With cacheCount 9 and 80 ms, index 10 at 100 ms gives 160 − 100
                        // = 60 ms. Before the anchor the value is negative and 40 ms is used.
                        if (jg > 0) {
                            Thread.sleep(jg);
                        } else {
                            Thread.sleep(40L);
                        }
                        index++;
                    }
                    // Any pass that gets past the fill wait resets its counter.
                    fillTime = 0;
                }
            } catch (Exception e) {
                // On any exception the task stops and drops its queue; the finally block below
                // still runs.
                e.printStackTrace();
                stop();
                mOpusCache.clear();
                LogUtils.e("\u53d1\u751f\u5f02\u5e38\u7ed3\u675f\u53d1\u9001");
            } finally {
                // A replay simply ends. After voice playback, the default-target check (202) runs
                // 10 s later, the voice window closes and the next queued voice plays.
                if (playingLastVoice) {
                    playingLastVoice = false;
                    EvdenexIMApp.getInstance().setVoiceMsgWaitPlay(false);
                } else {
                    mHandler.sendEmptyMessageDelayed(202, 10000);
                    if (flag) {
                        VoiceWindowUtil.getInstance().setSkip(true);
                    }
                    VoiceWindowUtil.getInstance().setNeedShowWindow(false);
                    VoiceWindowUtil.getInstance().removeVoiceWindow();
                    //开始下一个播放队列
                    mPlayerQueue.playNext();
                }
            }
        }
    }

    private class MHandler extends Handler {
        /**
         * Holds the service weakly; handleMessage reads it but also calls service members
         * directly.
         */
        WeakReference<NetWorkerService> weakObj;

        MHandler(NetWorkerService netWorker) {
            this.weakObj = new WeakReference<>(netWorker);
        }

        @Override
        public void handleMessage(Message msg) {
            final NetWorkerService netWorker = weakObj.get();
            switch (msg.what) {
                case -1: {
                    // TCP服务器断开
                    if (manuallyDisconnect) {
                        // A requested disconnect is silent: no listener call, tone or reconnect.
                        return;
                    }
                    if (netWorker.mRecvListener != null) {
                        netWorker.mRecvListener.onDisconnect();
                    }
                    sendBroadTcpDisconnected();
                    // 通知蓝牙设备TCP未连接
                    sendShowInfoCommand2Ble(1, 0, 0);

                    if (EvdenexIMApp.getInstance().isForeground()) {
                        ToastUtil.show(NetWorkerService.this, R.string.str_tcp_server_disconnected);
                    }

                    // The native side is reset before the reconnect task starts; the wake lock
                    // keeps reconnect attempts running.
                    netWorker.nativeDisconn();

                    acquireWakeLock();

                    /* 启动重联定时器 */
                    if (mCheckTCPTimerTask == null) {
                        mCheckTCPTimerTask = new CheckTCPConnectionStatusTimerTask();
                        if (mTimer != null) {
                            mTimer.schedule(mCheckTCPTimerTask, 200, 5000);
                        }
                    }
                    appendLog(-1, "TCP服务器断开连接");
                    break;
                }
                case -2: {
                    // token过期
                    tokenExpired();
                    break;
                }
                // Received packet. Nothing is handled without a token, and decoding runs off the
                // main thread on one executor, in order.
                case 1: {
                    // 收到TCP数据
                    if (TextUtils.isEmpty(EvdenexIMApp.getInstance().token)) {
                        return;
                    }
                    if (processMsgSingleThreadExecutor == null) {
                        processMsgSingleThreadExecutor = Executors.newSingleThreadExecutor();
                    }
                    final byte[] data = (byte[]) msg.obj;
                    processMsgSingleThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                AccountBean account = EvdenexIMApp.getInstance().getAccount();
                                if (account == null) {
                                    return;
                                }
                                Payload.EvdenexMsg evdenexMsg = Payload.EvdenexMsg.parseFrom(data);
                                LogUtils.e(evdenexMsg.getSessionId() + ": " + evdenexMsg.getPartNumber());
                                LogUtils.w("recv msg:\n" + evdenexMsg.toString());
                                // 消息发给自己且不是自己发出的才处理
                                if (evdenexMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToOwnOther ||
                                        evdenexMsg.getTargetId() == account.getUidLong() && evdenexMsg.getSourceId() != account.getUidLong()) {
                                    //  回调实时消息数据出去
                                    if (netWorker.mRecvListener != null) {
                                        // The listener sees every packet addressed to this user
                                        // before friend and blacklist filtering.
                                        netWorker.mRecvListener.onReceived(data);
                                    }
                                    // 屏蔽黑名单及非好友消息
                                    if (evdenexMsg.getTargetType().ordinal() == Payload.EvdenexMsg.TargetType.ToUser.ordinal()) {
                                        // Friend messages are dropped from blacklisted users,
                                        // except warning state, and from non-friends, except
                                        // warning state and notices. Unknown senders may send only
                                        // notices.
                                        UserBean user = dbManager.getUserDao().getUserBean(evdenexMsg.getSourceId());
                                        if (user != null) {
                                            if (user.getUserFriend() != null) {
                                                if (user.getUserFriend().isBlack2Friend()) {
                                                    if (evdenexMsg.getPayloadType() != Payload.EvdenexMsg.PayloadType.EarlySOSState) {
                                                        LogUtils.i("发送方在黑名单中。。。");
                                                        return;
                                                    }
                                                } else {
                                                    if ((user.getUserFriend().getState() != 1)
                                                            && evdenexMsg.getPayloadType() != Payload.EvdenexMsg.PayloadType.EarlySOSState
                                                            && evdenexMsg.getPayloadType().ordinal() != Payload.EvdenexMsg.PayloadType.Notice.ordinal()) {
                                                        LogUtils.i("发送不是好友关系");
                                                        return;
                                                    }
                                                }
                                            }
                                        } else if (evdenexMsg.getPayloadType().ordinal() != Payload.EvdenexMsg.PayloadType.Notice.ordinal()) {
                                            LogUtils.i("发送不是好友关系");
                                            return;
                                        }
                                    }
                                    // 处理接收的消息
                                    dealwithMsg(evdenexMsg);
                                } else {
                                    // Packets not for this user are not processed, but their last
                                    // part is still acknowledged.
                                    int partmsgnumber = evdenexMsg.getPartNumber();
                                    int partNumber = (int) (((long) partmsgnumber >> 28) & 0x0F);
                                    if (partNumber == 0x0F) {
                                        // 分包的最后一包，应答
                                        long msgSessionIdLeast = evdenexMsg.getSessionIdLeast();
                                        long msgSessionIdMost = evdenexMsg.getSessionIdMost();
                                        replyServerMsgComplete(msgSessionIdLeast, msgSessionIdMost);
                                    }
                                }
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                }
                case 101:
                case 102:
                case 103:
                case 104:
                case 105:
                case 106:
                case 107: {
                    String sMsg = (String) msg.obj;
                    netWorker.appendLog(msg.what, sMsg);
                    break;
                }
                case 202: {
                    // Fires 10 s after voice playback ends. The reply target stays as it is if no
                    // default is set, if it already matches the default, or if the default has
                    // been idle more than 10 minutes; otherwise it switches back to the default
                    // with a tip tone.
                    boolean isReplyUserEmpty = defaultIntercomUser[0] <= 0;
                    boolean isSameUser = defaultIntercomUser[0] == replyIntercomUser[0] && defaultIntercomUser[1] == replyIntercomUser[1];
                    boolean isOverdue = System.currentTimeMillis() - defaultIntercomUser[2] > 10 * 60 * 1000L;
                    if (isReplyUserEmpty || isSameUser || isOverdue) {
                        defaultIntercomUser[0] = replyIntercomUser[0];
                        defaultIntercomUser[1] = replyIntercomUser[1];
                        defaultIntercomUser[2] = System.currentTimeMillis();
                    } else {
                        playBeep(R.raw.switch_user_tip);
                        replyIntercomUser[0] = defaultIntercomUser[0];
                        replyIntercomUser[1] = defaultIntercomUser[1];
                        int userIndex = PreferencesUtils.getShortcutKeyIndex(NetWorkerService.this, replyIntercomUser[1] + "," + replyIntercomUser[0]);
                        sendShowInfoCommand2Ble(0, userIndex, 0);
                        // The slot number is sent first, then 40 ms later the display command (2,
                        // 1), and an open chat screen switches to the default target.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendShowInfoCommand2Ble(2, 1, 0);
                            }
                        }, 40);
                        if (EvdenexIMApp.getInstance().isForeground()) {
                            if (EvdenexIMApp.getInstance().isTopActivity(FriendChatActivity.class) || EvdenexIMApp.getInstance().isTopActivity(GroupChatActivity.class)) {
                                if (replyIntercomUser[1] == 1) {
                                    FriendChatActivity.toActivity(instance, replyIntercomUser[0]);
                                } else {
                                    GroupChatActivity.launchFromContext(instance, replyIntercomUser[0]);
                                }
                            }
                        }
                    }
                    break;
                }
                case 203: {
                    // 每秒向蓝牙设备同步TCP连接状态
                    sendShowInfoCommand2Ble(1, nativeIsConnected() ? 1 : 0, 0);
                    // Keeps sending the TCP state every second until the device answers with
                    // command 90 or disconnects.
                    mHandler.sendEmptyMessageDelayed(203, 1000);
                    break;
                }
                case 204: {
                    if (bleController != null) {
                        bleController.sendRawCommand(0x38, (byte) 0x0A, (byte) 0x00);
                    }
                    break;
                }
                case 205: {
                    playBeep(R.raw.tcp_disconnected_tone);
                    break;
                }
                case 206: {
                    // 断开蓝牙设备
                    BleDevice bleDevice = (BleDevice) msg.obj;
                    if (bleManager != null) {
                        // Sent 2 s after a connect when the device has not answered; any
                        // notification from it removes this message first.
                        bleManager.disconnectDevice(bleDevice.getAddress(), false);
                    }
                    break;
                }
                case 207: {
                    // 请求定位超时
                    if (mLocationClient != null) {
                        // Locating timed out: the client stops and the request type is cleared, so
                        // a new SOS may start.
                        mLocationClient.stopLocation();
                        locationType = 0;
                        LogUtils.e("请求定位超时，停止定位");
                    }
                    break;
                }
                case 208: {
                    // 设置对讲用户
                    JSONObject custom = (JSONObject) msg.obj;
                    long customUid = custom.getLongValue("id");
                    long customSid = custom.getLongValue("type");
                    replyIntercomUser[0] = customUid;
                    replyIntercomUser[1] = customSid;
                    // In the foreground and without a lock user, the played chat opens, passing
                    // the previous default as the chat to go back to.
                    if (EvdenexIMApp.getInstance().isForeground()) {
                        if (TextUtils.isEmpty(PreferencesUtils.getLockUser(instance))) {
                            if (customSid == 1) {
                                if (inChatViewUid != customUid) {
                                    FriendChatActivity.toActivity(NetWorkerService.this, customUid, -2L, defaultIntercomUser[0]);
                                }
                            } else if (customSid == 2) {
                                if (inChatViewUid != customUid) {
                                    GroupChatActivity.launchWithPrevious(NetWorkerService.this, customUid, -2L, defaultIntercomUser[0]);
                                }
                            }
                        }
                    }
                    break;
                }
                case 209: {
                    // 重置蓝牙序号
                    resetBleIndex = true;
                    break;
                }
                case 210: {
                    // 循环播放静音音频
                    MediaPlayer player = MediaPlayer.create(NetWorkerService.this, R.raw.silent_audio_5s);
                    // The clip is released when it finishes and the next one starts 5000 ms later.
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                            // Each clip is released when it finishes, and the next one starts 5000
                            // ms later while this service is running. Like 203, this loop runs
                            // until the message is removed.
                            if (activeInstance == NetWorkerService.this) {
                                sendEmptyMessageDelayed(210, 5000);
                            }
                        }
                    });
                    player.start();
                    break;
                }
                case 211: {
                    // 音频对讲结束
                    if (mRecvListener != null) {
                        mRecvListener.onBleDeviceRecordVoice(false);
                    }
                    // No frame for 1000 ms after a start-talk, so the intercom ends as if the
                    // device had reported release.
                    isSendingVoice = false;
                    currentIntercomDeviceAddress = null;
                    if (VoiceWindowUtil.getInstance().isNeedShowWindow()) {
                        VoiceWindowUtil.getInstance().showVoiceWindow();
                    }
                    resetBleIndex = true;
                    EvdenexIMApp.getInstance().setVoiceMsgWaitPlay(false);
                    stopSendVoice();
                    break;
                }
                default:
                    break;
            }
        }
    }

    private class MyReceiver extends BroadcastReceiver {
        /**
         * Time of the last screen on or off, used to spot two changes within 1 s.
         */
        private long lastScreenChangeTime;

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.i("onReceive " + intent.getAction());
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // Maps the action to a local code. Headset plug is not in the receiver's filter, so
            // case 3 runs only if another registration delivers it.
            int flag = -1;
            switch (action) {
                case "net.evdenex.im.msgservice.sendsos":
                    flag = 0;
                    break;
                case "net.evdenex.im.msgservice.sos.dialog.stop":
                    flag = 1;
                    break;
                case "com.solrerel.voice.ACTION_STOP_SOS_ALARM":
                    flag = 6;
                    break;
                case "android.intent.action.PHONE_STATE":
                    flag = 2;
                    break;
                case "android.intent.action.HEADSET_PLUG":
                    flag = 3;
                    break;
                case "android.intent.action.SCREEN_OFF":
                    flag = 4;
                    break;
                case "android.intent.action.SCREEN_ON":
                    flag = 5;
                    break;
                default:
                    break;
            }
            switch (flag) {
                case 0:
                    // The SOS broadcast requests location with type 1, the periodic task with type
                    // 2. The alarm is on until its stop broadcast; its recording goes to the SOS
                    // contacts.
                    AppPrefs.getCurrentUserPrefs().putBoolean("sosAlarmState", true);
                    AppPrefs.getCurrentUserPrefs().putString("sosAlarmReceiveContacts", JsonUtil.toJson(CommonUtils.getSosContacts(context)));
                    SosAudioRecorder.getInstance().startSos();
                    startLocation(1);
                    break;
                case 1:
                    /* 关闭震动与响铃 */
                    long sosMsgId = intent.getLongExtra("sosMsgId", 0);
                    replySosMsg(sosMsgId);
                    stopPlayAndVibr();
                    break;
                case 6:
                    SosAudioRecorder.getInstance().stopSos();
                    break;
                case 2:
                    // The stored state feeds isVoiceCanPlay and isInPhoneCall. Keep-alive
                    // receivers are registered while idle and removed during a call.
                    phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                    if (TelephonyManager.EXTRA_STATE_IDLE.equals(phoneState)) {
                        LogUtils.i("电话状态：闲置");
                        KeepLiveManager.getInstance().registerReceiver(NetWorkerService.this);
                    } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(phoneState)) {
                        LogUtils.i("电话状态：呼出|接听");
                        KeepLiveManager.getInstance().unRegisterReceiver(NetWorkerService.this);

                        // During a call, a pending voice window is dropped when no device is
                        // connected or A2DP is on, because the phone's audio is busy.
                        boolean isConnected = bleController != null && bleManager.isDeviceConnected(bleController.deviceAddress);
                        boolean isA2dpOn = AudioManagerUtil.isBluetoothA2dpOn(instance);
                        // 未连接蓝牙设备或蓝牙A2DP开启时移除语音窗口
                        if ((!isConnected || isA2dpOn) && VoiceWindowUtil.getInstance().isNeedShowWindow()) {
                            VoiceWindowUtil.getInstance().setNeedShowWindow(false);
                            VoiceWindowUtil.getInstance().setSkip(true);
                            VoiceWindowUtil.getInstance().removeVoiceWindow();
                        }
                    } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(phoneState)) {
                        //来电
                        LogUtils.i("电话状态：来电");
                        boolean isConnected = bleController != null && bleManager.isDeviceConnected(bleController.deviceAddress);
                        boolean isA2dpOn = AudioManagerUtil.isBluetoothA2dpOn(instance);

                        if ((!isConnected || isA2dpOn) && VoiceWindowUtil.getInstance().isNeedShowWindow()) {
                            VoiceWindowUtil.getInstance().setNeedShowWindow(false);
                            VoiceWindowUtil.getInstance().setSkip(true);
                            VoiceWindowUtil.getInstance().removeVoiceWindow();
                        }
                    }
                    // Auto-answer needs TelecomManager.acceptRingingCall, which exists from
                    // Android 8.0.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        return;
                    }
                    if (telephonyManager == null) {
                        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    }
                    // 发送SOS后一分钟内自动接听来电
                    boolean autoAnswerSwitch = PreferencesUtils.getBoolean(NetWorkerService.this, "sosAutoAnswer");
                    // A ringing call within 60 s of sending an SOS is answered when the setting is
                    // on and the answer-calls permission is granted.
                    if (autoAnswerSwitch && (System.currentTimeMillis() - sentSosTime) <= 60 * 1000L) {
                        if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
                            TelecomManager telecomManager = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
                            boolean isPermission = ActivityCompat.checkSelfPermission(NetWorkerService.this, Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_DENIED;
                            if (isPermission) {
                                telecomManager.acceptRingingCall();
                            }
                        }
                    }
                    break;
                case 3:
                    int state = intent.getIntExtra("state", 0);
                    // 有线耳机状态
                    if (state == 1) {//插入
                        LogUtils.e("耳机检测：插入");
                        isHeadsetPlug = true;
                    } else { //拔出
                        LogUtils.e("耳机检测：拔出");
                        isHeadsetPlug = false;
                    }
                    break;
                case 4:
                case 5:
                    // 屏幕点亮、锁屏，短时间内连续变化时移除语音窗口
                    long currentTime = System.currentTimeMillis();
                    // Two screen changes within 1 s, for example off then on after 600 ms, drop a
                    // pending voice window; a single change only records its time.
                    if (currentTime - lastScreenChangeTime > 1000) {
                        lastScreenChangeTime = currentTime;
                        break;
                    }
                    if (VoiceWindowUtil.getInstance().isNeedShowWindow()) {
                        VoiceWindowUtil.getInstance().setNeedShowWindow(false);
                        VoiceWindowUtil.getInstance().setSkip(true);
                        VoiceWindowUtil.getInstance().removeVoiceWindow();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
