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

import net.evdenex.app.telphone.core.BleConnectCallback;
import net.evdenex.app.telphone.core.BleController;
import net.evdenex.app.telphone.core.BleDevice;
import net.evdenex.app.telphone.core.BleManager;

public class NetWorkerService extends Service {

    private static final String tag = NetWorkerService.class.getSimpleName();
    private static final int maxTime = 60; //最大60秒
    /**
     * 60 s expressed in milliseconds: 60 * 1000 = 60000.
     */
    public static final int SEND_TIMEOUT = maxTime * 1000;

    /**
     * The handler matches messages by these codes in hasMessages and removeMessages, so each must
     * stay distinct.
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
    private static final int LOCATION_TYPE_NONE = 0;
    private static final int LOCATION_TYPE_SOS = 1;
    private static final int LOCATION_TYPE_SOS_WARNING = 2;
    MediaPlayer player;
    private AudioManager audioManager;
    /**
     * A daemon timer does not keep the process alive, and all its tasks run one after another on
     * its single thread.
     */
    private Timer mTimer = new Timer(true);
    private TelephonyManager telephonyManager;
    private onReceivedListener mRecvListener = null;
    private static NetWorkerService instance;
    public boolean isSendingVoice;
    private WakeLockUtil wakeLock;
    public boolean isUsePhoneIntercom;
    private SensorManager mSensorManager;
    private MediaSession mediaSession;
    private JobScheduler jobScheduler;

    /**
     * Static, so the list is shared by every instance of the service.
     */
    private static final ArrayList<Payload.EvdenexMsg> mVoiceMsg = new ArrayList<>();
    private final VoicePlayerQueue mPlayerQueue = new VoicePlayerQueue(this);
    private final TextMsgQueue mTextMsgQueue = new TextMsgQueue();
    private VoiceRecorder recorder;
    private String recordFile;
    private AccountBean accountBean;
    private BleManager bleManager;
    private BleController bleController;
    DBManager dbManager;

    public boolean isNotInChatView = true;
    public long inChatViewUid = 0L;

    private WindowManager mWindowManager;
    private View floatView;

    private String phoneState = TelephonyManager.EXTRA_STATE_IDLE;

    private boolean bleDeviceOpusBufferIsFull;
    private boolean blePlayEnd;
    private int blePrepareFailCount;
    private boolean blePreparePlayIsOk;
    private String currentIntercomDeviceAddress;
    private long firstFrameSendTime;
    private boolean isCalling;
    private boolean isHeadsetPlug;
    private boolean isPlayingNoRecentChatHint;
    private int locationType;
    private CheckTCPConnectionStatusTimerTask mCheckTCPTimerTask;
    private SendLocationTimerTask mSendLocationTimerTask;
    private Thread mVoiceThread;
    private MyReceiver myReceiver;
    private boolean resetBleIndex;
    private RunnableVoiceMessage runnableVoiceMessage;
    private RunnableWriteVoiceFile runnableWriteVoiceFile;
    private RecyclerView rvLog;
    private long sentSosTime;
    private boolean showLocationFailedToast;
    private boolean shutdownWriteToBle;
    private long startRecordTime;
    private CountDownTimer timer;
    private MHandler mHandler = new MHandler(this);
    private boolean manuallyDisconnect = false;
    private final LogcatAdapter mLogAdapter = new LogcatAdapter(this);


    /**
     * 定时检查TCP连接状态
     */
    private class CheckTCPConnectionStatusTimerTask extends TimerTask {
        @Override
        public void run() {
            boolean isConnectedNow = nativeIsConnected();
            LogUtils.w("TCP连接状态 ==> " + (isConnectedNow
                    ? "已连接"
                    : "未连接"));
            // Polled on mTimer; each run that finds the link down starts a new connect attempt.
            if (!isConnectedNow) {
                connect2TcpServer();
            }
        }
    }

    private class SendLocationTimerTask extends TimerTask {

        @Override
        public void run() {
            // The key is per user, e.g. "sosLocationMsgSessionId:42" for user ID 42.
            String lastSessionId = PreferencesUtils.getString(NetWorkerService.this, "sosLocationMsgSessionId:" + EvdenexIMApp.getInstance().userId);
            LogUtils.e("预警消息sessionID：" + lastSessionId);
            // An empty stored session ID means no SOS warning is pending, so this task cancels
            // itself and purges it from mTimer.
            if (TextUtils.isEmpty(lastSessionId)) {
                if (mSendLocationTimerTask != null) {
                    mSendLocationTimerTask.cancel();
                    mSendLocationTimerTask = null;
                }

                if (mTimer != null) {
                    mTimer.purge();
                }
            } else {
                startLocation(LOCATION_TYPE_SOS_WARNING);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////
    public interface onReceivedListener {
        void onReceived(byte[] data);

        void onDisconnect();

        void onConnected();

        void onChangeAutoPlayState();

        void onBleDeviceRecordVoice(boolean bRecording);
    }

    /**
     * 10 * 1000 = 10000 ms between continuous location updates.
     */
    private final static int continuousLocationInterval = 10 * 1000;

    ///////////////////////////////////////////////////////////////////////////////////

    private final ExecutorService writeToBleSingleThreadExecutor = Executors.newSingleThreadExecutor();
    private boolean skipWriteToBle;
    private boolean playingLastVoice;
    /**
     * The array references are final but the elements can be rewritten; the lengths stay 3 and 2.
     */
    public final long[] defaultIntercomUser = new long[3];
    public final long[] replyIntercomUser = new long[2];
    private final HashMap<Long, Long> userOfflineMap = new HashMap<>();

    private final BleConnectCallback bleConnectCallback = new BleConnectCallback() {
        @Override
        public void onConnectSuccess(BleDevice bleDevice) {
            // devices of type -1001 are ignored
            if (bleDevice.getType() == -1001) {
                return;
            }
            // Prefer the address of the connected intercom device over the one reported by this
            // callback.
            Device device = BluetoothService.getInstance()
                    .getConnectedIntercomDevice();
            if (device != null) {
                bleController = bleManager.getBleController(device.getDevAddr());
            } else {
                bleController = bleManager.getBleController(bleDevice.getAddress());
            }
            // Only one pending connect message at a time, so a burst of connect callbacks within
            // 500 ms results in one send.
            if (!mHandler.hasMessages(WHAT_SEND_CONNECT_BLE_DEVICE)) {
                mHandler.sendEmptyMessageDelayed(WHAT_SEND_CONNECT_BLE_DEVICE, 500);
            }
            // The 2000 ms check is queued only while the controller's device is still connected,
            // and only once; msg.obj carries the device for the handler.
            if (bleController != null && bleManager.isConnected(bleController.devAddress)) {
                if (!mHandler.hasMessages(WHAT_DEVICE_NO_ANSWER_RECONNECTION)) {
                    Message msg = new Message();
                    msg.what = WHAT_DEVICE_NO_ANSWER_RECONNECTION;
                    msg.obj = bleDevice;
                    mHandler.sendMessageDelayed(msg, 2000);
                }
            }
            // Writes resume on every accepted connect, undoing the flag set on disconnect.
            shutdownWriteToBle = false;
        }

        @Override
        public void onDisConnected(boolean isActive, BleDevice bleDevice) {
            // devices of type -1001 are ignored
            if (bleDevice.getType() == -1001) {
                return;
            }
            // React only when no controller is held or the disconnected device is the one the
            // controller drives; disconnects of other devices leave state untouched.
            if (bleController == null || Objects.equals(bleController.devAddress, bleDevice.getAddress())) {
                // Drop any pending connect message so it cannot fire for a device that is already
                // gone.
                if (mHandler.hasMessages(WHAT_SEND_CONNECT_BLE_DEVICE)) {
                    mHandler.removeMessages(WHAT_SEND_CONNECT_BLE_DEVICE);
                }
                if (mHandler.hasMessages(JUMP_2_PREVIOUS_CHAT)) {
                    mHandler.removeMessages(JUMP_2_PREVIOUS_CHAT);
                }
                // Stop sending only when the voice came from this BLE device, not from the phone's
                // own intercom, so a phone recording survives a device drop.
                if (isSendingVoice && !isUsePhoneIntercom && Objects.equals(currentIntercomDeviceAddress, bleDevice.getAddress())) {
                    if (mRecvListener != null) {
                        mRecvListener.onBleDeviceRecordVoice(false);
                    }
                    isSendingVoice = false;
                    currentIntercomDeviceAddress = null;
                    // Posted to mHandler so the window check runs on the handler's thread after
                    // this callback returns.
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
                // A disconnect also ends any last-voice playback and clears the app's wait-to-play
                // flag.
                if (playingLastVoice) {
                    playingLastVoice = false;
                    EvdenexIMApp.getInstance().setVoiceMsgWaitPlay(false);
                }
                // Cleared again in onConnectSuccess; while true, BLE writes are meant to stop.
                shutdownWriteToBle = true;
            }
        }
    };
    private ExecutorService processMsgSingleThreadExecutor;
    private String logFileName = "";
    private double preLatitude;
    private double preLongitude;
    private float rawX;
    private KProgressHUD hud;

}
