package com.solrerel.voice.network;

import android.app.Service;
import android.text.TextUtils;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.GroupBean;
import com.solrerel.voice.entity.RecentChatBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.entity.UserGroupBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.speaker.chat.FriendChatActivity;
import com.solrerel.voice.module.speaker.chat.GroupChatActivity;
import com.solrerel.voice.util.AudioManagerUtil;
import com.solrerel.voice.util.LogUtils;
import com.solrerel.voice.util.PreferencesUtils;
import com.solrerel.voice.util.VoiceWindowUtil;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import net.evdenex.app.telphone.core.BleController;
import net.evdenex.app.telphone.core.BleDevice;
import net.evdenex.app.telphone.core.BleNotifyCallback;

public class NetWorkerService extends Service {

    private static NetWorkerService instance;
    DBManager dbManager;

    private onReceivedListener mRecvListener = null;
    private MHandler mHandler = new MHandler(this);
    private AccountBean accountBean;
    private BleController bleController;
    public boolean isSendingVoice;

    public boolean isUsePhoneIntercom;
    /**
     * Index 0 holds the chat uid and index 1 the target type, where 1 means a user and anything
     * else a group.
     */
    public final long[] replyIntercomUser = new long[2];
    private boolean isPlayingNoRecentChatHint;
    public long inChatViewUid = 0;

    private RunnableWriteVoiceFile runnableWriteVoiceFile;
    private RunnableVoiceMessage runnableVoiceMessage;
    private boolean bleDeviceOpusBufferIsFull;
    private boolean blePlayEnd;
    private int blePrepareFailCount;
    private boolean canWriteToBle = true;
    private boolean resetBleIndex;
    private boolean playingLastVoice;
    private boolean skipWriteToBle;
    private boolean blePreparePlayIsOk;
    private long firstFrameSendTime;

    private String currentIntercomDeviceAddress; // 当前正在使用的设备 MAC 地址
    private final BleNotifyCallback bleNotifyCallback = new BleNotifyCallback() {
        @Override
        public void onIntercomNotify(BleDevice device, int cmdCode, int ackCode, byte[] notifyData) {
            if (device.getType() == -1001) return;
            // While one device is recording, packets from every other device are dropped. The lock
            // is released only by cmd 65 or by the end bit in cmd 60.
            if (currentIntercomDeviceAddress != null && !Objects.equals(currentIntercomDeviceAddress, device.getAddress())) {
                // 当前正在有设备在发送语音数据，忽略其他设备的操作
                LogUtils.e("当前正在有设备在发送语音数据....");
                return;
            }
            // Payloads for cmd 60 are not logged, since they carry audio and arrive for every
            // packet.
            LogUtils.e("cmdCode > " + cmdCode + (cmdCode != 60 ? ", data > " + Arrays.toString(notifyData) : ""));
            // Any notification from the accepted device cancels a pending 206, including one with
            // an empty payload.
            if (mHandler.hasMessages(206)) {
                mHandler.removeMessages(206);
            }
            // Empty payloads stop here, after the 206 cancel but before error logging and
            // dispatch.
            if (notifyData.length == 0) return;
            if (ackCode == 170) {
                appendLog(0, "BLE " + cmdCode + "->错误回应:" + Arrays.toString(notifyData));
            }
            String key;
            switch (cmdCode) {
                case 90:
                    if (mHandler.hasMessages(203)) {
                        mHandler.removeMessages(203);
                    }
                    break;
                case 65:
                    // Command 70 is only sent when no alert is active and no music is playing.
                    if (bleController != null && !EvdenexIMApp.getInstance().isAlerting && !AudioManagerUtil.isMusicActive()) {
                        bleController.sendData(70, (byte) 0);
                    }
                    if (mRecvListener != null) {
                        mRecvListener.onBleDeviceRecordVoice(false);
                    }
                    isSendingVoice = false;
                    currentIntercomDeviceAddress = null;
                    // Posted to the handler because the voice window is UI work.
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
                    break;
                case 69:
                    if (playingLastVoice) {
                        playingLastVoice = false;
                        EvdenexIMApp.getInstance().setVoiceMsgWaitPlay(false);
                    }
                    // Playback-finished state is cleared only when no recording is in progress.
                    if (!isSendingVoice) {
                        blePlayEnd = true;
                        canWriteToBle = true;
                        bleDeviceOpusBufferIsFull = false; // 已经播放完毕，可以直接发送数据了
                    }
                    if (!VoiceWindowUtil.getInstance().isNeedShowWindow()) {
                        AudioManagerUtil.abandonAudioFocus(instance);
                    }
                    break;
                case 60:
                    // 同步：开始对讲。
                    if (isUsePhoneIntercom) {
                        LogUtils.e("正在使用手机对讲");
                        break;
                    }
                    // Starting to talk stops feeding the replayed last voice to the device.
                    if (playingLastVoice) {
                        skipWriteToBle = true; //停止继续写入缓冲数据
                        playingLastVoice = false;
                    }
                    key = PreferencesUtils.getLockUser(instance);
                    if (!TextUtils.isEmpty(key)) {
                        // The lock-user value is stored as "type,uid". Index 1 goes to
                        // replyIntercomUser[0] as the uid and index 0 to replyIntercomUser[1] as
                        // the type.
                        String[] s = key.split(",");
                        replyIntercomUser[0] = Long.parseLong(s[1]);
                        replyIntercomUser[1] = Long.parseLong(s[0]);
                    }

                    if (replyIntercomUser[0] <= 0 || replyIntercomUser[1] <= 0) {
                        List<RecentChatBean> recentChatBeans = dbManager.getRecentChatDao().getRecentChatBeans(0, 1, 1);
                        if (recentChatBeans.isEmpty()) {
                            // This break leaves the whole case 60, so without a recent chat no
                            // audio focus is taken and no recording starts. The flag lets the hint
                            // be sent at most once per 5 seconds, however many packets arrive.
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

                    mHandler.removeMessages(211);
                    AudioManagerUtil.requestAudioFocus(instance);
                    VoiceWindowUtil.getInstance().removeVoiceWindow();
                    // 处于“等待播报”状态-请求对讲
                    EvdenexIMApp.getInstance().setVoiceMsgWaitPlay(true);
                    // Only the first packet of a recording sets up the target and the collectors.
                    // Later packets skip this block and only append frames.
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
                        if (targetType != Payload.EvdenexMsg.TargetType.ToGroup) {
                            UserBean bean = dbManager.getUserDao().getUserBean(replyIntercomUser[0]);
                            if (bean != null) {
                                UserFriendBean userFriendBean = bean.getUserFriend();
                                if (userFriendBean != null) {
                                    reChatIsOk = userFriendBean.getState() == 1 && !userFriendBean.isBlack2User();
                                }
                            }
                        } else {
                            GroupBean groupBean = dbManager.getGroupDao().getGroupBean(replyIntercomUser[0]);
                            if (groupBean != null) {
                                UserGroupBean userGroupBean = groupBean.getUserGroup();
                                if (userGroupBean != null) {
                                    reChatIsOk = userGroupBean.getState() == 1;
                                }
                            }
                        }
                        // Built in the same "type,uid" order as the stored lock-user and shortcut
                        // values, so the lookup keys match.
                        String key1 = replyIntercomUser[1] + "," + replyIntercomUser[0];
                        int shortcutKeyIndex = PreferencesUtils.getShortcutKeyIndex(NetWorkerService.this, key1);
                        sendShowInfoCommand2Ble(0, shortcutKeyIndex, 0);
                        if (shortcutKeyIndex > 0 && replyIntercomUser[1] == 1) {
                            getUserOnlineState(replyIntercomUser[0], shortcutKeyIndex);
                        }
                        // Each recording gets fresh collectors, so frames never join a previous
                        // recording's buffers.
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
                                GroupChatActivity.toActivity(instance, replyIntercomUser[0]);
                        }
                    }

                    if (notifyData.length > 2) {
                        byte[] dst = Arrays.copyOfRange(notifyData, 2, notifyData.length);
                        // Audio after the 2-byte header is cut into 40-byte opus frames, and any
                        // remainder under 40 bytes is dropped. For example, a 125-byte packet
                        // leaves 123 bytes, which gives 3 frames with 3 bytes discarded.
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
                    // Message 211 is pushed back 1 s on every audio packet and removed at start
                    // and at the end bit. It only fires if packets stop for a full second without
                    // an end marker.
                    mHandler.sendEmptyMessageDelayed(211, 1000);

                    // 前两个字节的最高位为 1 表示录音结束
                    int vol = (notifyData[0] & 0xFF | (notifyData[1] << 8) & 0xFF00) >> 15;
                    if (vol == 1) {
                        // This teardown repeats case 65 step by step, so any change to one must be
                        // made to both.
                        mHandler.removeMessages(211);
                        if (bleController != null && !EvdenexIMApp.getInstance().isAlerting && !AudioManagerUtil.isMusicActive()) {
                            bleController.sendData(70, (byte) 0);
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
                case 62:
                    // An ack of 85 counts as prepare success, whatever the payload holds.
                    if (ackCode == 85) {
                        blePreparePlayIsOk = true;
                        blePrepareFailCount = 0;
                        break;
                    }
                    switch (notifyData[0]) {
                        // Code 4 counts a prepare failure and then falls through to code 5's
                        // handling: mark the buffer full and send 209 after 1 s.
                        case 4:
                            blePrepareFailCount++;
                            // fall through
                        case 5:
                            bleDeviceOpusBufferIsFull = true;
                            mHandler.sendEmptyMessageDelayed(209, 1000);
                            break;
                        case 17:
                        case 18:
                        case 19:
                            canWriteToBle = false;
                            break;
                        case 20:
                            blePreparePlayIsOk = true;
                            break;
                        // Any other code stops writing buffered data to the device.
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
                case 68:
                    switch (notifyData[0]) {
                        case 12:
                            // The first matching branch wins. Stopping the last-voice replay comes
                            // first, then closing the voice window, and only then replaying the
                            // last voice when nothing is waiting to play.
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
                            // Shortcut keys are ignored while a lock user is set.
                            if (!TextUtils.isEmpty(PreferencesUtils.getLockUser(instance))) break;
                            // Device codes 0 to 8 map to SHORTCUT_KEY_1 to SHORTCUT_KEY_9.
                            int shortcutId = notifyData[0] + 1;
                            key = PreferencesUtils.getShortcutKey(NetWorkerService.this, "SHORTCUT_KEY_" + shortcutId);
                            if (TextUtils.isEmpty(key)) {
                                break;
                            }
                            String[] s = key.split(",");
                            LogUtils.e("快捷键按钮信息：" + Arrays.toString(s));

                            // 存储将要回复的 chatId
                            replyIntercomUser[0] = Long.parseLong(s[1]);
                            replyIntercomUser[1] = Long.parseLong(s[0]);

                            // 跳转会话界面
                            if (EvdenexIMApp.getInstance().isForeground()) {
                                if (replyIntercomUser[1] == 1)
                                    FriendChatActivity.toActivity(instance, replyIntercomUser[0]);
                                else
                                    GroupChatActivity.toActivity(instance, replyIntercomUser[0]);
                            } else {
                                // In the background, a user target sends its info after the online
                                // state lookup, while a group target sends its info to the device
                                // directly.
                                if (replyIntercomUser[1] == 1) getUserOnlineState(replyIntercomUser[0], shortcutId);
                                else sendShowInfoCommand2Ble(0, shortcutId, 0);
                            }
                            replyThisChat();

                            if (PreferencesUtils.getBoolean(instance, "ttsBroadcastShortcutsName")) {
                                ttsBroadcast(replyIntercomUser[0], replyIntercomUser[1]);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    };


}
