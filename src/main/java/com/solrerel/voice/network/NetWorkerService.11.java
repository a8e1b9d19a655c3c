package com.solrerel.voice.network;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import com.google.protobuf.ByteString;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.audio.VoicePlayerQueue;
import com.solrerel.voice.audio.VoiceRecorder;
import com.solrerel.voice.util.AESCipher;
import com.solrerel.voice.util.AudioManagerUtil;
import com.solrerel.voice.util.DeviceUtil;
import com.solrerel.voice.util.LogUtils;
import com.solrerel.voice.util.VoiceWindowUtil;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import net.evdenex.app.telphone.core.BleController;

public class NetWorkerService extends Service {
    private static NetWorkerService instance;
    private MHandler mHandler = new MHandler(this);
    private Thread mVoiceThread;
    /**
     * Static, so every instance of the service shares the messages queued for playback after
     * recording stops.
     */
    private static final ArrayList<Payload.EvdenexMsg> mVoiceMsg = new ArrayList<>();
    private final VoicePlayerQueue mPlayerQueue = new VoicePlayerQueue(this);
    private VoiceRecorder recorder;
    private RunnableVoiceMessage runnableVoiceMessage;
    private RunnableWriteVoiceFile runnableWriteVoiceFile;
    private FileOutputStream outStream = null;
    private boolean skipWriteToBle;
    private BleController bleController;
    public boolean isSendingVoice;
    public boolean isUsePhoneIntercom;
    private boolean resetBleIndex;
    /**
     * 内部类，继承了Binder
     */
    public class NetWorkerBinder extends Binder {
        /**
         * 获得Service的实例
         */
        public NetWorkerService getService() {
            return NetWorkerService.this;
        }
    }
    /**
     * Unlike stopSendVoice, this discards queued audio, does not start playback of cached messages
     * and keeps audio focus.
     */
    public void cancelSendVoice() {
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
        // At most one playback thread runs; it clears mVoiceThread itself once the list is empty.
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
                                // One cached message is handed over every 50 ms, and only while no
                                // voice message is flagged as waiting to play.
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
        // Audio focus is kept while the voice window still needs to show.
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
        return mPlayerQueue.isPlaying();
    }
    public int onNetWorkerEvent(int nMsgID, byte[] in_data) {
        LogUtils.i("NetWorkerEvent what => " + nMsgID);
        Message msg = new Message();
        msg.what = nMsgID;
        switch (nMsgID) {
            case 1: // TL_MSG_RECV
                // The handler gets its own copy of the received bytes.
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
                // IDs 101 to 107 carry ASCII text and reach the handler as a String; any other ID
                // posts only its what code.
                msg.obj = new String(in_data, 0, in_data.length, Charset.forName("ASCII"));
                break;
            default:
                break;
        }
        mHandler.sendMessage(msg);
        // The return value is always 1.
        return 1;
    }
    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.w("nativeGetVersion = " + nativeGetVersion());
        return new NetWorkerBinder();
    }
    public native boolean nativeConnect(String hostname, int port, long uid, String token);
    public native boolean nativeDisconn();
    public native boolean nativeIsConnected();
    public native boolean nativeSendData(byte[] sendData);
    public native String nativeGetVersion();
    private class RunnableVoiceMessage implements Runnable {
        private int devType;// 设备类型
        private Payload.EvdenexMsg.Builder vmsg;// 语音消息
        private boolean bEndSign = false;// 结束标志
        private boolean isSendingVoice;// 发送标志
        private String sessionId;// 会话标志
        private boolean isSendSuccess;// 发送是否成功
        private long stopTime;//发送结束的时间戳
        private int oncePacks;//每次取几个包

        private ArrayList<byte[]> mOpusList = new ArrayList<>();

        void addOpus(byte[] opus) {
            mOpusList.add(opus);
        }

        void setData(int devType, Payload.EvdenexMsg.Builder msg) {
            this.devType = devType;
            this.vmsg = msg;
            // devType 1 batches 10 packets into one 400-byte part; every other type sends one
            // packet per part.
            if (devType == 1) {
                this.oncePacks = 10;
            } else {
                this.oncePacks = 1;
            }
            isSendingVoice = true;
        }

        /**
         * Queued packets are kept, so run() still drains them and sends the closing frame.
         * stopTime starts the 60 s reconnect limit.
         */
        void stop() {
            isSendingVoice = false;
            stopTime = System.currentTimeMillis();
        }

        //取消发送
        void cancel() {
            // Unlike stop(), this throws away all unsent audio.
            isSendingVoice = false;
            mOpusList.clear();
            mOpusList = null;
        }

        @Override
        public void run() {
            try {
                sessionId = vmsg.build().getSessionId();
                addNoReplySessionId(sessionId);
                appendLog(0, "开始发送语音>" + sessionId);
                int partNumber = 1;

                int errPartNumber = 0;
                long duration = 0;
                // Keep looping while recording goes on, or while a full batch is still queued
                // after stop. A tail of fewer than oncePacks packets is sent after the loop as the
                // closing frame.
                while (isSendingVoice || mOpusList.size() >= oncePacks) {
                    if (mOpusList.size() >= oncePacks) {
                        byte[] buff;
                        if (devType == 1) {
                            // Each packet takes a fixed 40-byte slot. A null or empty packet
                            // leaves its slot zero, and only the first 40 bytes of a packet are
                            // copied.
                            buff = new byte[oncePacks * 40];
                            for (int i = 0; i < oncePacks; i++) {
                                if (mOpusList.size() > 0) {
                                    try {
                                        byte[] opBuff = mOpusList.remove(0);
                                        if (opBuff != null && opBuff.length != 0) {
                                            System.arraycopy(opBuff, 0, buff, i * 40, 40);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            buff = mOpusList.remove(0);
                            // Null or empty packets are skipped without the 80 ms pause.
                            if (buff == null || buff.length == 0) continue;
                        }
                        // Duration grows by half the payload bytes. A devType 1 part is 10 × 40 =
                        // 400 bytes and adds 200, so 300 such parts reach 60000 and trigger the
                        // 60-second cut below.
                        duration += buff.length / 2;
                        vmsg.setPayloadLen(buff.length);
                        vmsg.setPayloadBytes(ByteString.copyFrom(buff));
                        vmsg.setPartNumber(partNumber);
                        boolean success;
                        // This blocks while the link is down and returns true only after giving
                        // up, and by then waitServerReply has already run. nativeIsConnected is
                        // asked again because the link can drop between the two calls.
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
                            // Giving up ends the send without a closing frame; the reply wait was
                            // already started in checkTcpConnected.
                            return;
                        }
                        partNumber++;
                        LogUtils.i("duration => " + duration + " ==> " + (duration / 1000 == 60));
                        // 超过60秒，发送结束帧并停止发送
                        if (duration / 1000 == 60) {
                            vmsg.setPayloadLen(0);
                            vmsg.setPayloadBytes(ByteString.copyFrom(new byte[0]));
                            // The top nibble 0xF marks the closing frame and the low 28 bits keep
                            // the part count; the log lines undo this with & 0x0FFFFFFF and >> 28.
                            // For part 301 the value is 0xF000012D.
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
                            // A send counts as successful when at most 15% of frames failed, the
                            // closing frame included. With 20 frames, 3 failures gives 0.15 and
                            // passes, while 4 gives 0.20 and fails.
                            isSendSuccess = (errPartNumber * 1.0 / partNumber) <= 0.15;
                            sendBroadCancleVoiceRecord();
                            stopSendVoice();
                            waitServerReply(sessionId, isSendSuccess);
                            return;
                        }
                        LogUtils.i(String.format(Locale.getDefault(), "%d==>%d %d bytes; isPrivileged = %s, sessionId = %s,partNum=%d,isLast=%s",
                                vmsg.getSourceId(), vmsg.getTargetId(), vmsg.getPayloadLen(), Boolean.toString(vmsg.getIsPrivileged()), sessionId, vmsg.getPartNumber() & 0x0FFFFFFF, Boolean.toString(((long) vmsg.getPartNumber() >> 28 & 0x0F) == 0x0F)));
                        // Parts are spaced 80 ms apart.
                        Thread.sleep(80);
                    } else {
                        Thread.sleep(20);
                    }
                }
                // Nothing was sent and nothing is queued, so no closing frame is sent and no reply
                // is awaited.
                if (partNumber == 1 && mOpusList.isEmpty()) {
                    return;
                }
                // 发送剩余不足一次包数的数据，并结束本次发送
                boolean success;
                // With oncePacks of 1 the main loop empties the list, so a tail is normally left
                // only for devType 1.
                int packSize = mOpusList.size();
                if (packSize > 0) {
                    byte[] buff = new byte[0];
                    if (devType == 1) {
                        buff = new byte[packSize * 40];
                        for (int i = 0; i < packSize; i++) {
                            byte[] opBuff = mOpusList.remove(0);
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
                // Only when no tail went out as the closing frame is an empty closing frame sent
                // here.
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
            while (!nativeIsConnected()) {
                // While recording, this waits for reconnection with no limit. After stop() it
                // gives up 60 s past stopTime and drops the queued audio.
                if (!isSendingVoice && (System.currentTimeMillis() - stopTime) >= 60000) {
                    appendLog(-1, "等待服务器重连超时");
                    mOpusList.clear();
                    waitServerReply(sessionId, isSendSuccess);
                    return true;
                }
                Thread.sleep(100);
            }
            return false;
        }
    }
    private class RunnableWriteVoiceFile implements Runnable {
        private boolean isSendingVoice;// 发送标志
        private Payload.EvdenexMsg.Builder vmsg;
        private ArrayList<byte[]> mOpusList = new ArrayList<>();

        void addOpus(byte[] opus) {
            mOpusList.add(opus);
        }
        void setData(Payload.EvdenexMsg.Builder msg) {
            this.vmsg = msg;
            isSendingVoice = true;
        }

        void stop() {
            isSendingVoice = false;
        }

        //取消发送
        void cancel() {
            isSendingVoice = false;
            mOpusList.clear();
            mOpusList = null;
        }

        @Override
        public void run() {
            long duration = 0;
            String uuid = DeviceUtil.getDeviceUUID(instance);
            // Queued packets are still written after stop(); run() ends only when recording has
            // stopped and the list is empty.
            while (isSendingVoice || !mOpusList.isEmpty()) {
                if (mOpusList.size() > 0) {
                    byte[] buff;
                    try {
                        buff = mOpusList.remove(0);
                        if (buff == null || buff.length == 0) continue;
                        duration += buff.length / 2;
                        if (outStream != null) {
                            // Each packet is encrypted on its own with the bytes of the device
                            // UUID as key, and the results are written back to back.
                            outStream.write(AESCipher.aesEncryptBytes(buff, uuid.getBytes()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    SystemClock.sleep(50);
                }
            }

            if (outStream != null) {
                try {
                    outStream.close();
                    outStream = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The recording counts as valid only if some audio was written.
            endRecord(vmsg.build(), duration, duration > 0);
        }
    }
    private class RunnableWriteToBLE implements Runnable {
        private int type;
        private long uId;
        private final ArrayList<byte[]> mOpusCache = new ArrayList<>();
        private int oncePacks = 4;// 每次几个包
        private int cacheCount;
        private int oneFrameTime = 80; // 每帧间隔80ms
        private boolean flag = true;
        RunnableWriteToBLE(int type, long uId) {
            this.type = type;
            this.uId = uId;
            // Devices of type -3001 get 3 packets per write and a 60 ms frame gap.
            if (bleController != null && bleController.bleDevice.getType() == -3001) {
                oncePacks = 3;
                oneFrameTime = 60;
            }
            // 500 / 80 + 3 = 9 with the default gap, and 500 / 60 + 3 = 11 for type -3001.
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
            // No end sound is queued while BLE writes are skipped.
            if (needAppendEnd && !skipWriteToBle) {
                appendEnd();
            }
            flag = false;
        }

        private void appendEnd() {
            try {
                InputStream inputStream = getAssets().open("endvoice.bin");
                byte[] buffer;
                int index = 0;
                // Each read fills a fresh zeroed 40-byte buffer, so a short chunk is zero-padded.
                // The buffer is also queued when read returns -1, which adds one all-zero buffer:
                // a 100-byte file gives 40, 40, 20 padded, then one blank.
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
            while (flag) {
                if (mOpusCache.isEmpty()) {
                    SystemClock.sleep(50);
                    continue;
                }
                byte[] buff = mOpusCache.remove(0);
                if (buff == null || buff.length == 0) continue;
                // 发送到硬件
                if (!skipWriteToBle && bleController != null) {
                    bleController.writeVoiceData(buff);
                }
                // One buffer per frame gap paces the audio written to the device.
                SystemClock.sleep(oneFrameTime);
            }
        }
    }
}
