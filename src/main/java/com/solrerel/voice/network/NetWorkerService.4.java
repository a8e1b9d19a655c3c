package com.solrerel.voice.network;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.carmelo.library.KeepLiveManager;
import com.google.protobuf.ByteString;
import com.evrovan.tts.TTSPlayer;
import com.evrovan.tts.ZhiyinInitInfo;
import com.evrovan.tts.listener.TTSPlayerListener;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.audio.OpusCodec;
import com.solrerel.voice.audio.VoicePlayerQueue;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.DeviceBindMsgBean;
import com.solrerel.voice.entity.GroupBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.model.Model;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.speaker.main.MainActivity;
import com.solrerel.voice.receiver.DaemonReceiver;
import com.solrerel.voice.service.DaemonJobService;
import com.solrerel.voice.util.AudioManagerUtil;
import com.solrerel.voice.util.ByteUtil;
import com.solrerel.voice.util.DeviceUtil;
import com.solrerel.voice.util.FileUtil;
import com.solrerel.voice.util.LogUtils;
import com.solrerel.voice.util.PermissionsChecker;
import com.solrerel.voice.util.PowUtil;
import com.solrerel.voice.util.PreferencesUtils;
import com.solrerel.voice.util.TimeUtils;
import com.solrerel.voice.util.Utils;
import com.solrerel.voice.util.VoiceWindowUtil;
import com.solrerel.voice.util.WakeLockUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import net.evdenex.app.telphone.core.BleController;
import net.evdenex.app.telphone.core.BleManager;

public class NetWorkerService extends Service {

    /**
     * 发送BLE数据的单线程化线程池
     **/
    private final ExecutorService writeToBleSingleThreadExecutor = Executors.newSingleThreadExecutor();

    private WakeLockUtil wakeLock;
    private AccountBean accountBean;
    private static NetWorkerService instance;
    DBManager dbManager;
    private MHandler mHandler = new MHandler(this);
    private final VoicePlayerQueue mPlayerQueue = new VoicePlayerQueue(this);
    private SendLocationTimerTask mSendLocationTimerTask;
    private final TextMsgQueue mTextMsgQueue = new TextMsgQueue();
    private BleController bleController;
    private BleManager bleManager;
    private boolean playingLastVoice;
    /**
     * A daemon timer thread does not keep the process alive by itself.
     */
    private Timer mTimer = new Timer(true);

    private JobScheduler jobScheduler;

    /**
     * 悬浮窗日志记录
     */
    private WindowManager mWindowManager;
    private View floatView;
    private RecyclerView rvLog;
    private String logFileName = "";
    private final LogcatAdapter mLogAdapter = new LogcatAdapter(this);

    private SensorManager mSensorManager;
    public boolean isNearSensor = false;

    /**
     * 将未发送失败消息更新到数据库
     */
    private void updateGoingMsg2Failed() {
        dbManager.getEvdenexMsgDao().updateGoingMsg2Failed();
    }

    /**
     * 记录日志到文件
     *
     * @param level
     * @param log
     */
    private void appendLog(int level, final String log) {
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
            // removeViewImmediate throws if the view is not attached, and that exception is caught
            // here.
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
            int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            getResources().getDimensionPixelSize(statusBarHeightId);
            // 5 dp converted to pixels, e.g. 15 px at density 3.0. This is the collapsed size of
            // the log window.
            final int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0F, getResources().getDisplayMetrics());
            if (mWindowManager == null) {
                mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            }
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            final Point screenSize = new Point();
            mWindowManager.getDefaultDisplay().getSize(screenSize);
            params.width = screenSize.x;
            params.height = size;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            params.format = PixelFormat.RGBA_8888;
            // The window is not focusable, so key input still goes to the app underneath.
            // No-limits lets it be placed partly off screen when docked.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            params.gravity = Gravity.START | Gravity.TOP;
            params.x = 0;
            params.y = 0;
            params.alpha = 0.5F;
            // The view is inflated and added only once, and later calls reuse it.
            if (floatView == null) {
                floatView = View.inflate(this, R.layout.window_item_logcat, null);
                floatView.setVisibility(View.VISIBLE);
                mWindowManager.addView(floatView, params);
            }
            final View tvLog = floatView.findViewById(R.id.tv_log);
            final View llLogcat = floatView.findViewById(R.id.ll_logcat);
            TextView tvClose = (TextView) floatView.findViewById(2131297287);
            rvLog = (RecyclerView) floatView.findViewById(R.id.rv_logcat);
            rvLog.setAdapter(mLogAdapter);
            // 收起后贴边半透明显示
            final Runnable dockRunnable = new Runnable() {
                @Override
                public void run() {
                    if (tvLog.getVisibility() == View.VISIBLE) {
                        params.alpha = 0.5F;
                        // Two seconds after collapsing, the square slides so only a third of it
                        // stays on screen. With a 1080 px wide screen and size 15, x becomes 1075.
                        params.x = screenSize.x - params.width / 3;
                        mWindowManager.updateViewLayout(floatView, params);
                    }
                }
            };
            tvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tvLog.setVisibility(View.VISIBLE);
                    llLogcat.setVisibility(View.GONE);
                    params.width = size;
                    params.height = size;
                    // The collapsed window is a size × size square at the right edge, a third of
                    // the way down the screen.
                    params.x = screenSize.x - params.width;
                    params.y = screenSize.y / 3;
                    mWindowManager.updateViewLayout(floatView, params);
                    mHandler.postDelayed(dockRunnable, 2000L);
                }
            });
        } catch (Exception e) {
        }
    }

    private class SendLocationTimerTask extends TimerTask {
        @Override
        public void run() {
            String sessionId = PreferencesUtils.getString(NetWorkerService.this, "sosLocationMsgSessionId:" + EvdenexIMApp.getInstance().userId);
            LogUtils.e("预警消息sessionID：" + sessionId);
            // Once the SOS session id is cleared, the task cancels itself and purges the timer,
            // which stops the 10-second location updates.
            if (TextUtils.isEmpty(sessionId)) {
                if (mSendLocationTimerTask != null) {
                    mSendLocationTimerTask.cancel();
                    mSendLocationTimerTask = null;
                }
                if (mTimer != null) {
                    mTimer.purge();
                }
                return;
            }
            startLocation(2);//更新地理位置
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PermissionsChecker mPermissionsChecker = new PermissionsChecker(this);
        boolean isLacksPermission = mPermissionsChecker.lacksPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // When any listed permission is missing, the service stops before instance, dbManager or
        // any listener is set up.
        if (isLacksPermission) {
            stopSelf();
            LogUtils.e("必要权限未授权,停止IM服务");
            return;
        }
        instance = this;
        accountBean = EvdenexIMApp.getInstance().getAccount();
        dbManager = new DBManager(this);
        // Messages left marked as sending are set to failed before the TCP connection is queued,
        // so none stays stuck in the sending state.
        updateGoingMsg2Failed();
        mPlayerQueue.setVoicePlayerQueueLisenter(voicePlayerQueueListener);
        mTextMsgQueue.setOnTextMsgListener(onTextMsgListener);
        Model.getInstance().getGlobalThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                connect2TcpServer();//连接TCP服务器
            }
        });
        registerSOSReceiver();
        logFileName = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.getDefault()).format(new Date());
        boolean sosStatus = PreferencesUtils.getBoolean(NetWorkerService.this, "sosStatus");
        String sessionId = PreferencesUtils.getString(NetWorkerService.this, "sosLocationMsgSessionId:" + EvdenexIMApp.getInstance().userId);
        if (sosStatus && !TextUtils.isEmpty(sessionId)) {
            GUID sessionIdGuid = GUID.fromString(sessionId);
            DeviceBindMsgBean deviceBindMsgBean = dbManager.getDeviceBindMsgDao().getDeviceBindMsgBean(sessionIdGuid.getMost());
            // Location reporting resumes only for an active SOS session with state 2 and when no
            // task is already scheduled, so a second timer is not started.
            if (deviceBindMsgBean != null && deviceBindMsgBean.getSosState() == 2 && mSendLocationTimerTask == null) {
                preLatitude = 0;
                preLongitude = 0;
                mSendLocationTimerTask = new SendLocationTimerTask();
                // The first run is immediate and later runs follow every 10 000 ms.
                if (mTimer != null)
                    mTimer.schedule(mSendLocationTimerTask, 0, 1000 * 10);
            }
        }
        initBleDeviceListener();
        startDaemon();
    }

    private void initBleDeviceListener() {
        bleManager = BleManager.with(this).addBleConnectCallback(bleConnectCallback)
                .addBleNotifyCallback(bleNotifyCallback);
    }

    /**
     * 收到快捷键语音播报
     *
     * @param targetId
     * @param fromType
     */
    private void ttsBroadcast(final long targetId, final long fromType) {
        String ttsText = "";
        if (fromType == 1) {
            UserBean user = dbManager.getUserDao().getUserBean(targetId, true);
            if (user != null) ttsText = user.getName();
        } else if (fromType == 2) {
            GroupBean group = dbManager.getGroupDao().getGroupBean(targetId);
            if (group != null) ttsText = group.getName();
        }
        // An unknown target, a fromType other than 1 or 2, or an empty name produces no speech and
        // no BLE traffic.
        if (TextUtils.isEmpty(ttsText)) {
            return;
        }
        // The cache key comes from "shortcutKey" plus the display name, so every broadcast of the
        // same name finds the same cached file.
        String sha256Hex = Utils.md5Encrypt("shortcutKey" + ttsText);
        File ttsFile = FileUtil.getTtsFile(sha256Hex);
        if (ttsFile.exists()) {//离线直接播放
            playingLastVoice = true;
            AudioManagerUtil.requestAudioFocus(this);
            EvdenexIMApp.getInstance().setVoiceMsgWaitPlay(true);
            // The writer is started before any frames exist and is fed while the file is read.
            // Because the executor has a single thread, BLE writes from successive broadcasts run
            // one after another in submission order.
            final RunnableWriteToBLE runnableWriteToBLE = new RunnableWriteToBLE((int) fromType, targetId);
            writeToBleSingleThreadExecutor.execute(runnableWriteToBLE);
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(ttsFile);
                // The file is replayed in fixed 40-byte frames, the same size the synthesis branch
                // writes. The buffer is zeroed before each read, so a short final read still
                // queues a full 40-byte frame whose unread tail is zero.
                byte[] read = new byte[40];
                while (true) {
                    Arrays.fill(read, (byte) 0);
                    if (fileInputStream.read(read) < 0) {
                        break;
                    }
                    // The read buffer is reused on every pass, so each frame is queued as its own
                    // copy.
                    byte[] content = read.clone();
                    runnableWriteToBLE.addCache(content);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fileInputStream != null)
                        fileInputStream.close();
                    //控制器停止
                    runnableWriteToBLE.stop(false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {//在线合成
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
                    // The PCM buffer is reset at the start of each synthesis, so segments from an
                    // earlier utterance are not carried over.
                    pcm = new byte[0];
                }

                @Override
                public void onSynSeg(String s, byte[] data) {
                    // Each segment is appended by growing the array and copying it onto the end,
                    // so pcm always holds every segment received so far, in order.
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
                        short[] audio = ByteUtil.byteArray2ShortArray(pcm);
                        // Each frame is 320 samples in and a 40-byte block out. Samples after the
                        // last whole frame are not encoded. For example, 1000 samples give 3
                        // frames and the last 40 samples are dropped.
                        short[] input = new short[320];
                        byte[] output = new byte[40];
                        int num = audio.length / input.length;
                        int output_length;
                        for (int i = 0; i < num; i++) {
                            Arrays.fill(input, (short) 0);
                            Arrays.fill(output, (byte) 0);
                            System.arraycopy(audio, i * input.length, input, 0, input.length);
                            output_length = OpusCodec.encodeBytes(input, output);
                            if (output_length > 0) {
                                fileOutputStream.write(output);
                                // The output buffer is reused for every frame, so the writer gets
                                // a copy. The whole 40 bytes are written to the file to keep the
                                // fixed frame size the replay branch reads.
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
            player.speak(ttsText, sha256Hex, false);
        }
    }

    /**
     * 发送显示信息命令至蓝牙
     */
    public void sendShowInfoCommand2Ble(int cmd, int ble, int gsm) {
        if (bleController != null) {
            byte[] byteInfo = null;
            // For cmd 0 the frame is 4 bytes: cmd, ble, gsm and a 1/0 server-connection flag. For
            // cmd 1 and 2 it is 2 bytes: cmd and ble. Each int is narrowed to its low byte, so 300
            // becomes 44.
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
            bleController.sendData(90, byteInfo);
        }
    }

    /**
     * 通知对方消息已收到
     */
    private void noticeFriendReceived(final long targetId, final String sessionId) {
        // A target id below 1 or an empty session id sends nothing.
        if (targetId < 1 || TextUtils.isEmpty(sessionId)) {
            return;
        }
        // This runs on a pool thread because the retry loop below can block in one-second sleeps
        // for about ten seconds.
        Model.getInstance().getGlobalThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                long uid = EvdenexIMApp.getInstance().getAccount().getUidLong();
                // The payload is the UTF-8 bytes of the received message's session id. The
                // acknowledgement itself gets a fresh random GUID below.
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
        // With a headset connected, the proximity sensor is not registered.
        if (AudioManagerUtil.isConnectedHeadset(this)) {
            return;
        }
        if (mSensorManager == null) {
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            Sensor proximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            // On devices without a proximity sensor, the manager is still kept, so later calls do
            // not try again.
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
        // Audio routing is restored only if registerSensor had set up the manager.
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
        // Nothing happens unless the message is to be written to BLE or played automatically.
        if (!msg.isWriteToBle() && !msg.isAutoPlay()) {
            return;
        }
        // This stays 0 for target types other than group and user.
        long chatTargetId = 0;
        int targetTypeValue = msg.getTargetTypeValue();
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

    private double preLatitude;
    private double preLongitude;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showResidentNotification();
        KeepLiveManager.getInstance().registerReceiver(this);
        KeepLiveManager.getInstance().setServiceForeground(this, getResources().getString(R.string.app_name), getString(R.string.str_click_into_app_txt)
                , new Intent(this, MainActivity.class), R.mipmap.ic_launcher);
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    /**
     * 启动守护线程
     */
    private void startDaemon() {
        LogUtils.i("DaemonTag", "start daemon");
        //保证服务运行
        acquireWakeLock();
        startDaemonWorkerManager();
        // 华为8.0以下机型延时发送消息210
        if ("huawei".equals(Build.BRAND.toLowerCase()) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            mHandler.sendEmptyMessageDelayed(210, 5 * 1000);
        }

    }

    /**
     * 获取WakeLock，保证服务运行
     */
    private void acquireWakeLock() {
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
        // Scheduling with the same job id replaces the earlier job instead of adding another.
        builder = new JobInfo.Builder(10086, serviceName);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        // A persisted job survives reboot, which requires the RECEIVE_BOOT_COMPLETED permission.
        builder.setPersisted(true);
        // Below Android 7.0 the job runs every 5 s. From 7.0 on it runs every 15 minutes, the
        // minimum period there.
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
        // FLAG_CANCEL_CURRENT replaces any earlier pending broadcast, so only one daemon alarm is
        // pending.
        PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        long triggerAtMillis = System.currentTimeMillis() + (30 * 1000);
        // A one-shot alarm on wall-clock time, 30 s from now, that wakes the device.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pIntent);
    }
}
