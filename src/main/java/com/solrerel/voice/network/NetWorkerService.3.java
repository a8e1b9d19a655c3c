package com.solrerel.voice.network;
import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.audio.VoicePlayerQueue;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.GroupMemberBean;
import com.solrerel.voice.entity.Location;
import com.solrerel.voice.entity.EvdenexMsgBean;
import com.solrerel.voice.entity.NoticeBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.model.Model;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.account.LoginActivity;
import com.solrerel.voice.net.UserService;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.service.BluetoothService;
import com.solrerel.voice.util.AESCipher;
import com.solrerel.voice.util.AudioManagerUtil;
import com.solrerel.voice.util.DeviceUtil;
import com.solrerel.voice.util.LogUtils;
import com.solrerel.voice.util.NotificationUtils;
import com.solrerel.voice.util.PowUtil;
import com.solrerel.voice.util.PreferencesUtils;
import com.solrerel.voice.util.TimeUtils;
import com.solrerel.voice.util.ToastUtils;
import com.solrerel.voice.util.VoiceWindowUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetWorkerService extends Service {

    /**
     * One thread runs the BLE write jobs one at a time, in the order they were submitted.
     */
    private final ExecutorService writeToBleSingleThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Slot 0 is the target id, slot 1 is the target type (1 for a user, 2 for a group), and slot 2
     * is the time it was set, in milliseconds.
     */
    public final long[] defaultIntercomUser = new long[3];
    /**
     * Slot 0 is the target id and slot 1 is the target type, using the same layout as the first
     * two slots of defaultIntercomUser.
     */
    public final long[] replyIntercomUser = new long[2];
    /**
     * This maps a user id to the time, in milliseconds, when that user was first reported offline.
     */
    private final HashMap<Long, Long> userOfflineMap = new HashMap<>();
    private onReceivedListener mRecvListener = null;
    private MHandler mHandler = new MHandler(this);
    private final VoicePlayerQueue mPlayerQueue = new VoicePlayerQueue(this);
    private AccountBean accountBean;
    DBManager dbManager;
    private int locationType;
    private String recordFile;
    private boolean showLocationFailedToast;
    private boolean manuallyDisconnect = false;
    public interface onReceivedListener {
        void onReceived(byte[] receivedData);

        void onChangeAutoPlayState();

        void onConnected();

        void onDisconnect();

        void onBleDeviceRecordVoice(boolean isRecord);
    }

    private static NetWorkerService instance;

    static {
        // This loads the native library when the class is first used, before any native call such
        // as nativeSendData.
        System.loadLibrary("EvdenexNetLink");
    }

    /**
     * This returns the shared instance and creates one on the first call if none is set.
     */
    public static NetWorkerService getInstance() {
        if (instance == null)
            instance = new NetWorkerService();
        return instance;
    }

    private void getUserOnlineState(final long uid, final int key) {
        UserService.getInstance().getUserOnlineState(String.valueOf(uid), new DefaultNetCallback(this) {
            @Override
            public void successCallback(int code, String msg, String timestamp, long time, String data) {
                super.successCallback(code, msg, timestamp, time, data);
                try {
                    JSONObject retObj = JSON.parseObject(data);
                    int onlineState = retObj.getIntValue("onlineState");
                    int disturbState = retObj.getIntValue("disturbState");
                    // Key -22 means a presence check: it may only play a busy or offline tone and
                    // never sends the show-info command to the device.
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
                            // The first offline report only records when the user was seen
                            // offline. Later reports play the tone only once more than 60000 ms
                            // have passed since then. Going online removes the entry, which
                            // restarts the wait.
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
                    // The device flag is inverted: 0 means online and 1 means offline.
                    sendShowInfoCommand2Ble(0, key, onlineState == 1 ? 0 : 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void playBeep(int res) {
        final MediaPlayer mediaPlayer = MediaPlayer.create(this, res);
        // The player frees itself once the beep ends.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mediaPlayer.start();
    }

    private boolean playingLastVoice;

    private void playLastVoice() {
        Model.getInstance().getGlobalThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // This guard stops two replays of the last voice message from running at once.
                // Every early return must clear the flag again.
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
                    // For one-to-one messages the BLE target is the sender. For group messages it
                    // is the group.
                    long id = targetType==1 ? lastVoiceMessage.getSourceid() : lastVoiceMessage.getSourcegroupid();
                    RunnableWriteToBLE runnableWriteToBLE = new RunnableWriteToBLE(targetType, id);
                    writeToBleSingleThreadExecutor.execute(runnableWriteToBLE);
                    String deviceUUID = DeviceUtil.getDeviceUUID(instance);
                    fileInputStream = new FileInputStream(file);
                    // The file is read in 48-byte blocks and each block is decrypted separately,
                    // with the device UUID bytes as the key. The buffer is cleared before each
                    // read, so a short last block is padded with zeros.
                    byte[] opusBytes = new byte[48];
                    // The loop ends at end of file or as soon as playingLastVoice is cleared.
                    while (playingLastVoice) {
                        Arrays.fill(opusBytes, (byte) 0);
                        int readLen = fileInputStream.read(opusBytes);
                        if (readLen < 0)
                            break;
                        byte[] decryptBytes = AESCipher.aesDecryptBytes(opusBytes, deviceUUID.getBytes());
                        runnableWriteToBLE.addCache(decryptBytes);
                    }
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

    private boolean skipWriteToBle;

    /**
     * This makes the current reply target the default intercom target and cancels any pending
     * message 202.
     */
    private void replyThisChat() {
        defaultIntercomUser[0] = replyIntercomUser[0];
        defaultIntercomUser[1] = replyIntercomUser[1];
        defaultIntercomUser[2] = System.currentTimeMillis();
        if (mHandler.hasMessages(202)) {
            mHandler.removeMessages(202);
        }
    }

    private void tokenExpired() {
        // This is set first so that the shutdown that follows counts as a deliberate disconnect.
        manuallyDisconnect = true;
        ToastUtils.show(this, R.string.token_out_time);
        EvdenexIMApp.getInstance().clearAccount();
        getInstance().stopService();
        stopService(new Intent(this, BluetoothService.class));
        stopForeground(true);
        stopSelf();
        NotificationUtils.clearNotif(this);
        NotificationUtils.sendNotification(this, R.mipmap.ic_launcher, getString(R.string.str_notify_txt),
                getString(R.string.str_session_expiration_txt), getString(R.string.token_out_time),
                new Intent(this, LoginActivity.class), -1, -1);

        // The broadcast and the stored notice use the same action string.
        Intent broadcast = new Intent();
        broadcast.setAction("net.evdenex.im.msgservice.token.outtime");
        sendBroadcast(broadcast);

        NoticeBean noticeBean = new NoticeBean();
        noticeBean.setKey(1L);
        noticeBean.setAction("net.evdenex.im.msgservice.token.outtime");
        noticeBean.setTitle(getString(R.string.str_session_expiration_txt));
        noticeBean.setMessage(getResources().getString(R.string.token_out_time));
        EvdenexIMApp.getInstance().setNoticeBean(noticeBean);

        Intent loginIntent = new Intent(this, LoginActivity.class);
        // Starting an activity from a service needs NEW_TASK. CLEAR_TASK removes the existing back
        // stack.
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(loginIntent);
    }

    public boolean readOfflineMessage(String sessionId) {
        // This returns false without sending when no account is loaded.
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
        builder.setPartNumber(-268435455);
        // With a null sessionId, the history request is sent with no session id fields set.
        if (sessionId != null) {
            final GUID sessionGUID = GUID.fromString(sessionId);
            builder.setSessionIdLeast(sessionGUID.getLeast());
            builder.setSessionIdMost(sessionGUID.getMost());
        }
        boolean result = nativeSendData(builder.build().toByteArray());
        LogUtils.i("读取离线消息: " + result);
        appendLog(result ? 1 : -1, "读取离线消息");
        return result;
    }


    /**
     * These fields carry sender details from onPlayerStarting to the later callbacks for the same
     * message.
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
            if (msg == null) {
                return;
            }
            final UserBean userBean = dbManager.getUserDao().getUserBean(msg.getSourceId());
            // Type 1 is a one-to-one message, keyed by sender. Type 2 is a group message, keyed by
            // group id.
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
            writeToBle = msg.isWriteToBle();
            if (writeToBle) {
                if (mHandler.hasMessages(202)) {
                    mHandler.removeMessages(202);
                }
                // The sender becomes the default intercom target only when no target is set yet.
                if (defaultIntercomUser[0] <= 0){
                    defaultIntercomUser[0] = uId;
                    defaultIntercomUser[1] = type;
                    defaultIntercomUser[2] = System.currentTimeMillis();
                }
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
            if (playMode == 1) {
                if (writeToBle) {
                    if (runnableWriteToBLE != null) {
                        // Skip type 2 leaves the BLE writer running and keeps it for further
                        // audio. Skip type 1 also sets skipWriteToBle before stopping it.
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
                    if (duration > 60) {
                        duration = 60;
                    }
                    if (duration < 1) {
                        duration = 1;
                    }
                    // A message sent to the user's own other device, or one whose source and
                    // target are the same id, is saved as the user's own recording instead of as a
                    // received message.
                    if (msg.getTargetType() != Payload.EvdenexMsg.TargetType.ToOwnOther
                            && msg.getSourceId() != msg.getTargetId()) {
                        NetWorkerService.this.receiveEnd(msg, audioFile, duration, stop);
                    } else {
                        recordFile = audioFile;
                        endRecord(msg, durationSecond, true);
                    }
                }
            });
        }

        @Override
        public void onOpusBytes(byte[] bytes) {
            // Opus frames are forwarded only while a BLE writer is active for the current message.
            if (writeToBle && runnableWriteToBLE != null) {
                runnableWriteToBLE.addCache(bytes);
            }
        }

        @Override
        public void onVoiceMsgReceivedFinished(boolean isIntact, final String sessionId) {
            if (isIntact) {
                appendLog(1, "来自[" + name + "]的" + (type == 2 ? "群组":"") + "语音播放结束\n>" + sessionId);
                // 应答语音消息接收
                final GUID sessionGUID = GUID.fromString(sessionId);
                NetWorkerService.this.replyServerMsgComplete(sessionGUID.getLeast(), sessionGUID.getMost());
                // The received notice goes to the friend only for one-to-one voice messages.
                if (type == 1) {
                    NetWorkerService.this.noticeFriendReceived(uId, sessionId);
                }
            } else {
                // After an incomplete voice message, a history request for that session is sent
                // 500 ms later.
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

    private final SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // Proximity changes are ignored while a voice message is waiting to play.
            if (EvdenexIMApp.getInstance().isVoiceMsgWaitPlay()) return;
            final NetWorkerService service = NetWorkerService.this;
            PreferencesUtils.getBoolean(service, "keySpeakerMode", true);
            // A reading of 0 means something is near, so audio moves to the earpiece and the
            // screen turns off. A far reading does nothing unless the last reading was near.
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

    private final TextMsgQueue.OnTextMsgListener onTextMsgListener = new TextMsgQueue.OnTextMsgListener() {

        long uId;
        int payloadType;
        int targetType;

        @Override
        public void onTextMsg(Payload.EvdenexMsg msg) {
            payloadType = msg.getPayloadTypeValue();
            targetType = msg.getTargetTypeValue();
            uId = msg.getSourceId();
            // Notice payloads are handled separately, and everything else goes through the text
            // path.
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
                // The received notice goes only to one-to-one senders, and payload type 3 is
                // excluded.
                if (payloadType != 3 && targetType == 1) {
                    NetWorkerService.this.noticeFriendReceived(uId, sessionId);
                }
            } else {
                // After an incomplete text message, a history request for that session is sent 500
                // ms later.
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

    private final ArrayList<String> noReplySessionId = new ArrayList<>();

    private final Map<String, Boolean> voicePlayMap = new HashMap<>();

    private boolean canWriteToBle = true;

    private Payload.EvdenexMsg oldPayload = null;

    public AMapLocationClient mLocationClient = null;

    public AMapLocationClientOption mLocationOption = null;

    private boolean isCanSendSos = true;

    AMapLocationListener aMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            long t = System.currentTimeMillis();
            if (aMapLocation == null) {
                return;
            }
            if (aMapLocation.getErrorCode() == 0) {
                // A good fix cancels any pending message 207.
                mHandler.removeMessages(207);

                // Updates stop after the first good fix.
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

                // Only the first fix after the gate opens is sent. Location type 1 (SOS) resets to
                // 0 afterwards, while type 2 keeps its value.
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
                LogUtils.e("location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
                dismissLoading();
                // The failure toast appears once per arming of showLocationFailedToast, only while
                // the app is in the foreground and never for location type 2.
                if (EvdenexIMApp.getInstance().isForeground()
                        && showLocationFailedToast
                        && locationType != 2) {
                    showLocationFailedToast = false;
                    ToastUtils.show(NetWorkerService.this, R.string.str_location_fail);
                }
            }
        }
    };

    long startPlaySosTime = 0;
    int noticeCount = 0;

    private FileOutputStream outStream = null;
}
