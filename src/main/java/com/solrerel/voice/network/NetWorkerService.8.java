package com.solrerel.voice.network;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.protobuf.ByteString;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.entity.DeviceBindMsgBean;
import com.solrerel.voice.entity.Location;
import com.solrerel.voice.entity.NoticeBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.model.Model;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.receiver.MsgReceiver;
import com.solrerel.voice.util.LogUtils;
import com.solrerel.voice.util.PreferencesUtils;
import com.solrerel.voice.util.TimeUtils;
import com.solrerel.voice.util.ToastUtils;
import com.solrerel.voice.util.VoiceWindowUtil;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Service that turns an incoming SOS into a local record, UI broadcasts and a looping alarm, and
 * sends this user's own SOS and follow-up location points through nativeSendData. Ringer state is
 * saved in preferences while the alarm plays and restored when it stops.
 */
public class NetWorkerService extends Service {
    private MHandler mHandler = new MHandler(this);
    private boolean showLocationFailedToast;
    private double preLatitude, preLongitude;
    private long sentSosTime;
    DBManager dbManager;
    private Payload.EvdenexMsg oldPayload = null;
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    private int locationType;
    private boolean isCanSendSos = true;
    MediaPlayer player;
    private boolean isCalling;
    private CountDownTimer timer;
    long startPlaySosTime = 0;
    int noticeCount = 0;
    private KProgressHUD hud;

    private void dealwithSosMsg(Payload.EvdenexMsg payload) {
        LogUtils.i("处理SOS消息:\n" + payload.toString());
        // Only the most recent SOS payload is remembered, so a session is dropped only when it
        // repeats the one just handled. A session seen before a different one will be handled
        // again.
        if (oldPayload != null && oldPayload.getSessionId().equals(payload.getSessionId())) {
            LogUtils.i("判断重复消息");
            return;
        }
        // The payload is stored before any work is done, so a repeat that arrives while this one
        // is being handled is dropped.
        oldPayload = payload;
        sendBroadCancleVoiceRecord();
        DeviceBindMsgBean msg = new DeviceBindMsgBean();
        msg.setMsgId(payload.getSessionIdMost());
        msg.setSessionId(payload.getSessionId());
        msg.setMsgType(3);
        msg.setTargetId(payload.getTargetId());
        msg.setSourceId(payload.getSourceId());
        msg.setContent(payload.getPayloadBytes().toStringUtf8());
        msg.setTimestamp(System.currentTimeMillis());
        // The record is saved before the JSON parse below. A payload that is not valid location
        // JSON is still stored, but the dialog broadcasts and notice are skipped by the catch.
        dbManager.getDeviceBindMsgDao().saveDeviceBindMsgBean(msg);
        Intent intent = new Intent("net.evdenex.im.msgservice.sos");
        intent.putExtra("doNotRefreshUi", true);
        this.sendBroadcast(intent);

        VoiceWindowUtil.getInstance().setNeedShowWindow(false);
        VoiceWindowUtil.getInstance().setSkip(true);

        // Window removal is posted to mHandler so it runs on that handler's looper rather than the
        // caller's thread. The flags above are set straight away.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                VoiceWindowUtil.getInstance().removeVoiceWindow();
            }
        });

        // This stays true until stopPlayAndVibr clears it.
        EvdenexIMApp.getInstance().isAlerting = true;
        // startPlay returns at once while an alarm is already sounding, so a second SOS does not
        // start a second player.
        startPlay("Dione.ogg");
        try {
            String payloadJson = payload.getPayloadBytes().toStringUtf8();
            Location location = JSONObject.parseObject(payloadJson, Location.class);
            UserBean userBean = dbManager.getUserDao().getUserBean(payload.getSourceId());
            // A sender missing from the local user table is shown as "--" instead of failing.
            String name = userBean != null ? userBean.getName() : "--";
            String message = getString(R.string.str_sos_dialog_msg_txt, name, location.getAddress(), location.getLongitude(), location.getLatitude(), TimeUtils.getTime(location.getLocationTime()));
            String title = getString(R.string.str_sos_alarm_txt);

            Intent intent4 = new Intent(EvdenexIMApp.getInstance().getContext(), MsgReceiver.class);
            intent4.putExtra("title", title);
            intent4.putExtra("messages", message);
            intent4.putExtra("sosMsgId", msg.getMsgId());
            intent4.setAction("net.evdenex.im.msgservice.windowmsg");
            // This explicit broadcast to MsgReceiver carries the extras. The implicit broadcast on
            // the next line uses the same action but carries no extras.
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
            // The same title and message are kept on the app object, keyed by the message id.
            EvdenexIMApp.getInstance().setNoticeBean(noticeBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is shown while the app is in the background. A failure to create the HUD is
     * swallowed, and hud keeps any earlier instance.
     */
    private void showLoading(String message) {
        if (!EvdenexIMApp.getInstance().isForeground()) {
            return;
        }
        try {
            hud = KProgressHUD.create(this).setOverlay().setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel(message).setCancellable(true).setAnimationSpeed(2).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no HUD was created or it is already hidden.
     */
    final void dismissLoading() {
        if (hud != null && hud.isShowing()) {
            hud.dismiss();
        }
    }

    /**
     * Type 1 shows a loading HUD and sends message 207 after 180000 ms (3 minutes). Other types
     * send it after 5000 ms. While a type-1 session is active, later calls only show the HUD and
     * return, so type 1 is never replaced.
     */
    private void startLocation(int type) {
        if (type == 1) {
            showLoading(getString(R.string.str_is_located_txt));
        }
        if (locationType == 1) {
            return;
        }
        locationType = type;
        // Each new session allows an SOS to be sent again.
        isCanSendSos = true;
        // The option and client are built once and reused. startLocation runs on every call.
        if (mLocationOption == null) {
            mLocationOption = new AMapLocationClientOption();
            //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置是否只定位一次
            mLocationOption.setOnceLocation(false);
            mLocationOption.setOnceLocationLatest(true);
            //设置是否返回地址信息
            mLocationOption.setNeedAddress(true);
            //设置是否使用缓存定位
            mLocationOption.setLocationCacheEnable(false);
            //设置是否允许模拟位置
            mLocationOption.setMockEnable(true);
        }

        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(this);
            mLocationClient.setLocationOption(mLocationOption);
            //设置定位监听
            mLocationClient.setLocationListener(aMapLocationListener);
        }

        mLocationClient.startLocation();
        showLocationFailedToast = true;
        mHandler.sendEmptyMessageDelayed(207, type == 1 ? 180000 : 5000);
    }

    /**
     * 定位成功后上传用户位置信息
     */
    private void sendLocation2User(Location location) {
        // The first upload has no previous point (both 0) and is never filtered. A jump under 5 m
        // or over 1000 m is not sent. For example, 3 m and 1200 m are skipped and 300 m is sent.
        // The previous point changes only after a successful send, so both bounds are measured
        // from the last sent point, not the last fix.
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

        // Preferences, database and network work run on the shared pool, off the caller's thread.
        Model.getInstance().getGlobalThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                LogUtils.i("sendLocation2User..." + location.toString());
                long sourceId = EvdenexIMApp.getInstance().getAccount().getUidLong();
                String sessionId = PreferencesUtils.getString(NetWorkerService.this, "sosLocationMsgSessionId:" + EvdenexIMApp.getInstance().userId);
                // Without a stored SOS session id for this user, no follow-up points are sent.
                if (TextUtils.isEmpty(sessionId)) {
                    LogUtils.i("预警位置消息sessionId不存在。");
                    return;
                }
                long targetId = PreferencesUtils.getLong(NetWorkerService.this, "sosUserId");
                if (targetId <= 0) {
                    LogUtils.i("目标用户不存在。");
                    return;
                }
                // An unknown user, or one with no friend record, counts as not a friend and
                // blacklisted, so nothing is sent.
                boolean isFriend = false, isBlackList = true;
                UserBean userBean = dbManager.getUserDao().getUserBean(targetId);
                if (userBean != null) {
                    UserFriendBean friendBean = userBean.getUserFriend();
                    if (friendBean != null) {
                        isFriend = friendBean.getState() == 1;
                        isBlackList = friendBean.isBlack2User();
                    }
                }
                // This changes the caller's Location. The address is dropped from follow-up
                // points, and the SOS session id ties each point to its alarm.
                location.setAddress(null);
                location.setSessionId(sessionId);
                Gson gson = new Gson();
                String content = gson.toJson(location);
                ByteString locationContent = ByteString.copyFrom(content.getBytes(StandardCharsets.UTF_8));
                boolean isSuccess = false;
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
                if (isSuccess) {
                    preLatitude = location.getLatitude();
                    preLongitude = location.getLongitude();
                }
            }
        });
    }

    /**
     * 发送SOS求救信号给对应的用户
     */
    public void sendSosMsg2User(Location location) {
        // A local record (type 2) is always saved once SOS is enabled and a target exists, even
        // when nothing is sent. sosState is 0 when sent, -1 when not a friend, -2 when blacklisted
        // and -3 when the send failed. Because "not a friend" is checked first and isBlackList
        // defaults to true, an unknown target gets -1.
        Model.getInstance().getGlobalThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                LogUtils.i("sendSosMsg2User..." + location.toString());
                long sourceId = EvdenexIMApp.getInstance().getAccount().getUidLong();
                boolean sosStatus = PreferencesUtils.getBoolean(NetWorkerService.this, "sosStatus");
                if (!sosStatus) {
                    LogUtils.i("用户没有开启SOS功能。");
                    dismissLoading();
                    return;
                }
                long targetId = PreferencesUtils.getLong(NetWorkerService.this, "sosUserId");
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
                // The GUID is created outside the send branch so the local record has an id even
                // when no message goes out. msgId is the high half and sessionId is its string
                // form.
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
                    // Only a successful send updates sentSosTime.
                    sentSosTime = System.currentTimeMillis();
                }
                DeviceBindMsgBean msg = new DeviceBindMsgBean();
                msg.setMsgId(guid.getMost());
                msg.setSessionId(guid.toString());
                msg.setMsgType(2);
                msg.setTargetId(targetId);
                msg.setSourceId(sourceId);
                // Unlike follow-up points, the stored and sent content keeps the address.
                msg.setContent(content);
                msg.setTimestamp(System.currentTimeMillis());
                msg.setSosState(0);
                if (!isFriend) {
                    msg.setSosState(-1);
                    // Toasts are posted to mHandler because this code runs on a pool thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(NetWorkerService.this, getString(R.string.str_sos_send_fail_txt, getString(R.string.str_sos_alarm_txt)));
                        }
                    });
                } else if (isBlackList) {
                    msg.setSosState(-2);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(NetWorkerService.this, getString(R.string.str_sos_send_fail_2_txt, getString(R.string.str_sos_alarm_txt)));
                        }
                    });
                } else if (!isSuccess) {
                    msg.setSosState(-3);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(NetWorkerService.this, getString(R.string.str_sos_send_fail_txt, getString(R.string.str_sos_alarm_txt)));
                        }
                    });
                }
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

    /**
     * Stops the alarm and restores the ringer mode and ring volume that startPlay saved. -1 means
     * nothing was saved, and both are reset to -1 afterwards so a second call restores nothing. On
     * Android N and above without policy access, the settings screen opens instead and the saved
     * values are still discarded.
     */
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
            // The repeat counter is reset only when a timer existed.
            noticeCount = 0;
        }
        int mRingerMode = PreferencesUtils.getInt(this, "ringerMode");
        int currVolume = PreferencesUtils.getInt(this, "currVolume");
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
        EvdenexIMApp.getInstance().isAlerting = false;
    }

    /**
     * 循环播放assets中的提示音
     *
     * @param name 文件名
     */
    private void startPlay(String name) {
        // This guard is cleared only by stopPlayAndVibr.
        if (isCalling) {
            return;
        }
        isCalling = true;

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android N and above, changing the ringer mode needs notification policy access.
        // Without it, the settings screen opens and the current ringer state is neither saved nor
        // raised, but the sound still plays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!notificationManager.isNotificationPolicyAccessGranted()) {
                Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(intent);
            } else {
                // The current mode and volume are saved before the ring stream is raised to its
                // maximum, so stopPlayAndVibr can put them back.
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


        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);
        player = new MediaPlayer();
        try {
            AssetFileDescriptor assetFileDescriptor = getAssets().openFd(name);
            player.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            player.setAudioAttributes(
                    new AudioAttributes.Builder()
                            .setLegacyStreamType(AudioManager.STREAM_RING)
                            .build()
            );
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Looping keeps the sound going until the timer below pauses it.
                    player.setLooping(true);//循环播放
                    player.start();
                    LogUtils.i("开始播放");
                }
            });

        } catch (IOException e) {
            // On failure the player exists but is never prepared, so the timer's isPlaying checks
            // never start it.
            e.printStackTrace();
        }


        // The timer is created on mHandler's thread because CountDownTimer delivers its callbacks
        // on the looper of the thread that creates it.
        if (timer == null) {
            startPlaySosTime = System.currentTimeMillis();
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    // Runs for 24 h with a tick every second. onFinish then stops everything. Each
                    // gap is measured from the last pause. Timeline: play until about 10 s, then
                    // pause. At about 40 s play 12 s, then pause at about 52 s. Resume about 60 s
                    // later (about 112 s), then 3 minutes after that pause (about 304 s), then
                    // every 10 minutes. Each of these later plays lasts 12 s.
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
                                    // The gap to the next step is measured from this pause.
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
                                            // A player already stopped and released by
                                            // stopPlayAndVibr is null here, so a late pause does
                                            // nothing.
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
                            // From the fourth repeat on, the counter keeps growing and the
                            // 10-minute gap repeats until the timer ends.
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



    }
}
