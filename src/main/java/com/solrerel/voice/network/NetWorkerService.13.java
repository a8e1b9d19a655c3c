package com.solrerel.voice.network;
import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocationClient;
import com.carmelo.library.KeepLiveManager;
import com.google.protobuf.InvalidProtocolBufferException;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.speaker.chat.FriendChatActivity;
import com.solrerel.voice.module.speaker.chat.GroupChatActivity;
import com.solrerel.voice.util.AudioManagerUtil;
import com.solrerel.voice.util.LogUtils;
import com.solrerel.voice.util.PreferencesUtils;
import com.solrerel.voice.util.ToastUtils;
import com.solrerel.voice.util.VoiceWindowUtil;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import net.evdenex.app.telphone.core.BleController;
import net.evdenex.app.telphone.core.BleDevice;
import net.evdenex.app.telphone.core.BleManager;

/**
 * Service：维护与服务器的TCP连接并处理收到的消息
 */
public class NetWorkerService extends Service {
    /**
     * 语音播放
     */
    MediaPlayer player;

    private onReceivedListener mRecvListener = null;
    private MHandler mHandler = new MHandler(this);
    DBManager dbManager;
    private ExecutorService processMsgSingleThreadExecutor;
    public boolean isSendingVoice;

    private static NetWorkerService instance = null;

    /**
     * TCP断链检测任务
     */
    private CheckTCPConnectionStatusTimerTask mCheckTCPTimerTask;
    /**
     * 向服务器发送设备定位信息
     */
    private SendLocationTimerTask mSendLocationTimerTask;
    /**
     * 默认对讲用户
     */
    public final long[] defaultIntercomUser = new long[3];
    /**
     * 回复的对讲用户
     */
    public final long[] replyIntercomUser = new long[2];
    /**
     * 当前所在聊天界面的id
     */
    public long inChatViewUid = 0L;
    /**
     * A daemon timer. All TimerTasks run on its single thread, not on the handler thread.
     */
    private Timer mTimer = new Timer(true);
    private BleController bleController;
    private BleManager bleManager;
    public AMapLocationClient mLocationClient = null;
    private int locationType;
    private String currentIntercomDeviceAddress;
    private boolean resetBleIndex;
    private long sentSosTime;
    private boolean isHeadsetPlug;
    private TelephonyManager telephonyManager;
    private boolean manuallyDisconnect = false;
    /**
     * Starts idle and is replaced by each PHONE_STATE broadcast.
     */
    private String phoneState = TelephonyManager.EXTRA_STATE_IDLE;

    /**
     * onReceived gets the raw serialized EvdenexMsg bytes.
     */
    public interface onReceivedListener {
        /**
         * @param data payload数据
         */
        void onReceived(byte[] data);

        /**
         * 当TCP连接断开
         */
        void onDisconnect();

        /**
         * 当TCP连接成功
         */
        void onConnected();

        /**
         * 自动播放状态改变
         */
        void onChangeAutoPlayState();

        /**
         * 蓝牙设备录音状态
         */
        void onBleDeviceRecordVoice(boolean isSend);
    }

    /**
     * Negative codes report TCP events, 1 carries received bytes, 101-107 carry log text, and 2xx
     * are device, audio and intercom commands.
     */
    private class MHandler extends Handler {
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
                        return;
                    }
                    if (netWorker.mRecvListener != null) {
                        netWorker.mRecvListener.onDisconnect();
                    }
                    sendBroadTcpDisconnected();
                    // 通知蓝牙设备TCP未连接
                    sendShowInfoCommand2Ble(1, 0, 0);

                    if (EvdenexIMApp.getInstance().isForeground()) {
                        ToastUtils.show(NetWorkerService.this, R.string.str_tcp_server_disconnected);
                    }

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
                case 1: {
                    // 收到TCP数据
                    if (TextUtils.isEmpty(EvdenexIMApp.getInstance().token)) {
                        return;
                    }
                    // The executor is created lazily on the handler's thread. Its single worker
                    // parses messages off that thread, one at a time, in the order they arrived.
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
                                        // The listener gets the raw bytes before the blacklist and
                                        // friend filter below, so it also sees messages that are
                                        // then dropped.
                                        netWorker.mRecvListener.onReceived(data);
                                    }
                                    // 屏蔽黑名单及非好友消息
                                    if (evdenexMsg.getTargetType().ordinal() == Payload.EvdenexMsg.TargetType.ToUser.ordinal()) {
                                        UserBean user = dbManager.getUserDao().getUserBean(evdenexMsg.getSourceId());
                                        if (user != null) {
                                            if (user.getUserFriend() != null) {
                                                if (user.getUserFriend().isBlack2Friend()) {
                                                    // A blacklisted sender still gets EarlySOSState
                                                    // through. A known non-friend (state != 1) still
                                                    // gets EarlySOSState and Notice through. A sender
                                                    // missing from the database only gets Notice
                                                    // through.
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
                                    int partmsgnumber = evdenexMsg.getPartNumber();
                                    // The part number is widened to long before shifting, and the
                                    // mask keeps only the top 4 bits, so the sign of the int does
                                    // not matter. For example, 0xF0000002 gives 0x0F and is
                                    // acknowledged as the last part, while 0x10000002 gives 1 and
                                    // gets no reply.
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
                    // Index 0 of defaultIntercomUser is the id, index 1 the type (1 means friend,
                    // anything else opens a group), and index 2 the time in ms when it was set.
                    // The default counts as expired after 10 * 60 * 1000 = 600000 ms.
                    boolean isReplyUserEmpty = defaultIntercomUser[0] <= 0;
                    boolean isSameUser = defaultIntercomUser[0] == replyIntercomUser[0] && defaultIntercomUser[1] == replyIntercomUser[1];
                    boolean isOverdue = System.currentTimeMillis() - defaultIntercomUser[2] > 10 * 60 * 1000L;
                    // The reply user becomes the new default when no default exists, when both are
                    // the same, or when the default is expired. Otherwise the reply user is
                    // reverted to the default, a tip plays and the device is told which shortcut
                    // to show.
                    if (isReplyUserEmpty || isSameUser || isOverdue) {
                        defaultIntercomUser[0] = replyIntercomUser[0];
                        defaultIntercomUser[1] = replyIntercomUser[1];
                        defaultIntercomUser[2] = System.currentTimeMillis();
                    } else {
                        playBeep(R.raw.switch_user_tip);
                        replyIntercomUser[0] = defaultIntercomUser[0];
                        replyIntercomUser[1] = defaultIntercomUser[1];
                        // The shortcut key has the form "type,id", for example "1,12345" for
                        // friend 12345.
                        int userIndex = PreferencesUtils.getShortcutKeyIndex(NetWorkerService.this, replyIntercomUser[1] + "," + replyIntercomUser[0]);
                        sendShowInfoCommand2Ble(0, userIndex, 0);
                        // The second show command follows the first after 40 ms instead of being
                        // sent back to back.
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
                                    GroupChatActivity.toActivity(instance, replyIntercomUser[0]);
                                }
                            }
                        }
                    }
                    break;
                }
                case 203: {
                    // 每秒向蓝牙设备同步TCP连接状态
                    sendShowInfoCommand2Ble(1, nativeIsConnected() ? 1 : 0, 0);
                    // This message reposts itself every 1000 ms, so one post starts an endless
                    // loop. Each extra 203 posted starts another loop in parallel.
                    mHandler.sendEmptyMessageDelayed(203, 1000);
                    break;
                }
                case 204: {
                    if (bleController != null) {
                        bleController.sendData(0x38, (byte) 0x0A, (byte) 0x00);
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
                        bleManager.disconnect(bleDevice.getAddress(), false);
                    }
                    break;
                }
                case 207: {
                    // 请求定位超时
                    if (mLocationClient != null) {
                        mLocationClient.stopLocation();
                        // A timeout resets locationType to 0.
                        locationType = 0;
                        LogUtils.e("请求定位超时，停止定位");
                    }
                    break;
                }
                case 208: {
                    // 设置对讲用户
                    JSONObject custom = (JSONObject) msg.obj;
                    // fastjson's getLongValue returns 0 for a missing key. A type other than 1 or
                    // 2 only updates the reply user.
                    long customUid = custom.getLongValue("id");
                    long customSid = custom.getLongValue("type");
                    replyIntercomUser[0] = customUid;
                    replyIntercomUser[1] = customSid;
                    // A chat opens only while the app is in the foreground, no user is locked and
                    // that chat is not already on screen.
                    if (EvdenexIMApp.getInstance().isForeground()) {
                        if (TextUtils.isEmpty(PreferencesUtils.getLockUser(instance))) {
                            if (customSid == 1) {
                                if (inChatViewUid != customUid) {
                                    FriendChatActivity.toActivity(NetWorkerService.this, customUid, -2L, defaultIntercomUser[0]);
                                }
                            } else if (customSid == 2) {
                                if (inChatViewUid != customUid) {
                                    GroupChatActivity.toActivity(NetWorkerService.this, customUid, -2L, defaultIntercomUser[0]);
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
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                            // Each clip is released when it finishes, and the next one starts 5000
                            // ms later. Like 203, this loop runs until the message is removed.
                            sendEmptyMessageDelayed(210, 5000);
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
                    isSendingVoice = false;
                    currentIntercomDeviceAddress = null;
                    if (VoiceWindowUtil.getInstance().isNeedShowWindow()) {
                        VoiceWindowUtil.getInstance().showVoiceWindow();
                    }
                    resetBleIndex = true;
                    EvdenexIMApp.getInstance().setVoiceMsgWaitPlay(false);
                    // The flags are cleared before stopSendVoice, so listeners see sending as
                    // ended first.
                    stopSendVoice();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * TCP断链检测定时器
     */
    private class CheckTCPConnectionStatusTimerTask extends TimerTask {
        @Override
        public void run() {
            // 检测TCP连接
            boolean isTcpConnected = nativeIsConnected();
            LogUtils.w("TCP连接状态 ==> " + (isTcpConnected ? "已连接" : "未连接"));
            if (!isTcpConnected) {
                // 重连
                connect2TcpServer();
            }
        }
    }

    /**
     * 发送位置信息定时器：
     * 存在预警消息sessionID时请求定位，否则取消任务
     */
    private class SendLocationTimerTask extends TimerTask {
        @Override
        public void run() {
            // The key is per user. While a session id is stored, each tick requests location with
            // type 2. Once it is gone, the task cancels itself and purges it from the timer queue.
            String sessionId = PreferencesUtils.getString(NetWorkerService.this, "sosLocationMsgSessionId:" + EvdenexIMApp.getInstance().userId);
            LogUtils.e("预警消息sessionID：" + sessionId);
            if (TextUtils.isEmpty(sessionId)) {
                if (mSendLocationTimerTask != null) {
                    mSendLocationTimerTask.cancel();
                    mSendLocationTimerTask = null;
                }
                if (mTimer != null) {
                    mTimer.purge();
                }
            } else {
                startLocation(2);
            }
        }
    }

    private class MyReceiver extends BroadcastReceiver {
        private long lastScreenChangeTime;

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.i("onReceive " + intent.getAction());
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // Unknown actions keep flag -1 and do nothing.
            int flag = -1;
            switch (action) {
                case "net.evdenex.im.msgservice.sendsos":
                    flag = 0;
                    break;
                case "net.evdenex.im.msgservice.sos.dialog.stop":
                    flag = 1;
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
                    // 2.
                    startLocation(1);
                    break;
                case 1:
                    /* 关闭震动与响铃 */
                    long sosMsgId = intent.getLongExtra("sosMsgId", 0);
                    replySosMsg(sosMsgId);
                    stopPlayAndVibr();
                    break;
                case 2:
                    // This becomes null when the extra is missing, and then none of the state
                    // branches match.
                    phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                    if (TelephonyManager.EXTRA_STATE_IDLE.equals(phoneState)) {
                        LogUtils.i("电话状态：闲置");
                        // The keep-live receiver is unregistered while a call is off hook and
                        // registered again when the phone returns to idle.
                        KeepLiveManager.getInstance().registerReceiver(NetWorkerService.this);
                    } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(phoneState)) {
                        LogUtils.i("电话状态：呼出|接听");
                        KeepLiveManager.getInstance().unRegisterReceiver(NetWorkerService.this);

                        boolean isConnected = bleManager.isConnected(bleController);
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
                        boolean isConnected = bleManager.isConnected(bleController);
                        boolean isA2dpOn = AudioManagerUtil.isBluetoothA2dpOn(instance);

                        if ((!isConnected || isA2dpOn) && VoiceWindowUtil.getInstance().isNeedShowWindow()) {
                            VoiceWindowUtil.getInstance().setNeedShowWindow(false);
                            VoiceWindowUtil.getInstance().setSkip(true);
                            VoiceWindowUtil.getInstance().removeVoiceWindow();
                        }
                    }
                    // acceptRingingCall exists only from API 26 (O), so auto-answer is skipped
                    // below that.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        return;
                    }
                    if (telephonyManager == null) {
                        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    }
                    // 发送SOS后一分钟内自动接听来电
                    boolean autoAnswerSwitch = PreferencesUtils.getBoolean(NetWorkerService.this, "sosAutoAnswer");
                    // sentSosTime starts at 0, so the 60000 ms window stays closed until an SOS
                    // time is recorded.
                    if (autoAnswerSwitch && (System.currentTimeMillis() - sentSosTime) <= 60 * 1000L) {
                        // The live call state is checked here instead of the broadcast extra, so
                        // this only fires while the phone is still ringing.
                        if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
                            TelecomManager telecomManager = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
                            // The permission counts as granted unless it is explicitly
                            // PERMISSION_DENIED.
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
                    // Only a change more than 1000 ms after the last recorded one is recorded.
                    // Changes sooner than that remove the window and leave the time as it was.
                    // Example: recorded at t=0, so changes at 600 and 900 both remove it, and the
                    // one at 1500 is recorded.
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
