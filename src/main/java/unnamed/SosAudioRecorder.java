package unnamed;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.protobuf.ByteString;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.audio.VoiceRecorder;
import com.solrerel.voice.entity.EvdenexMsgBean;
import com.solrerel.voice.entity.RecentChatBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.network.Payload;
import com.solrerel.voice.util.AppUtils;
import com.solrerel.voice.util.CommonUtils;
import com.solrerel.voice.util.DeviceUtil;
import com.solrerel.voice.util.StorageUtils;

import net.evdenex.app.telphone.core.BleManager;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.evdenex.imui.msglist.commons.models.IMessage;

public class SosAudioRecorder implements VoiceRecorder.OnRecordingListener {
    public final ArrayList<Thread[]> workerPairs = new ArrayList<>();
    public final VoiceRecorder recorder;

    public static SosAudioRecorder getInstance() {
        return SingletonHolder.mInstance;
    }

    @Override
    public void onRecordState(int status) {
        if (status != 0) {
            stopSos();
        }
    }

    @Override
    public void onRecording(byte[] bytes) {
        synchronized (workerPairs) {
            for (Thread[] workerPair : workerPairs) {
                ((AudioWriterThread) workerPair[0]).addChunk(bytes);
                ((AudioUploaderThread) workerPair[1]).addChunk(bytes);
            }
        }
    }

    public void muteOtherSessions(boolean mute) {
        List devices = BleManager.getInstance(EvdenexIMApp.getInstance().getAppContext()).getConnectedDevices();
        for (Object device : devices) {
            BleController controller = (BleController) device;
            if (controller.isProtocol2Device()) {
                controller.setFeatureFlag((byte) 10, mute);
            }
        }
    }

    public void startSendingAudio(final String url, final long targetId) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (targetId <= 0) {
            return;
        }

        DownloadManager.getInstance().download(url, new DownloadManager.DownloadCallback() {
            private final ArrayList<Thread[]> workerPairs = new ArrayList<>();

            @Override
            public void onData(byte[] bytes) {
                for (Thread[] workerPair : workerPairs) {
                    ((AudioWriterThread) workerPair[0]).addChunk(bytes);
                    ((AudioUploaderThread) workerPair[1]).addChunk(bytes);
                }
            }

            @Override
            public void onComplete() {
                finishAll();
            }

            @Override
            public void onStart() {
                Payload.EvdenexMsg.Builder builder = Payload.EvdenexMsg.newBuilder();
                builder.setTargetId(targetId);
                builder.setSourceId(EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong());
                builder.setTargetType(Payload.EvdenexMsg.TargetType.ToUser);
                builder.setPayloadType(Payload.EvdenexMsg.PayloadType.Audio);
                SessionIdGenerator generator = SessionIdGenerator.getInstance();
                builder.setSessionIdLeast(generator.getLeast());
                builder.setSessionIdMost(generator.getMost());
                builder.setTimeStamp(System.currentTimeMillis());
                Thread writer = new AudioWriterThread(builder);
                Thread uploader = new AudioUploaderThread(builder);
                workerPairs.add(new Thread[]{writer, uploader});
                writer.start();
                uploader.start();
            }

            @Override
            public void onError() {
                finishAll();
            }

            public void finishAll() {
                for (Thread[] workerPair : workerPairs) {
                    ((AudioWriterThread) workerPair[0]).stopRecording();
                    ((AudioUploaderThread) workerPair[1]).finishSending();
                }
                workerPairs.clear();
            }
        });
    }

    public void startSos() {
        if (!AppUtils.hasPermission(Manifest.permission.RECORD_AUDIO)) {
            return;
        }
        final List receivers = CommonUtils.getLongListSetting(EvdenexIMApp.getInstance(), "sosAlarmReceiveContacts");
        if (receivers.isEmpty()) {
            return;
        }
        if (recorder.isRecording()) {
            return;
        }
        muteOtherSessions(true);
        for (int i = 0; i < receivers.size(); ++i) {
            long targetId = (Long) receivers.get(i);
            Payload.EvdenexMsg.Builder builder = Payload.EvdenexMsg.newBuilder();
            builder.setTargetId(targetId);
            builder.setSourceId(EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong());
            builder.setTargetType(Payload.EvdenexMsg.TargetType.ToUser);
            builder.setPayloadType(Payload.EvdenexMsg.PayloadType.Audio);
            SessionIdGenerator generator = SessionIdGenerator.getInstance();
            builder.setSessionIdLeast(generator.getLeast());
            builder.setSessionIdMost(generator.getMost());
            builder.setTimeStamp(System.currentTimeMillis());
            Thread writer = new AudioWriterThread(builder);
            Thread uploader = new AudioUploaderThread(builder);
            workerPairs.add(new Thread[]{writer, uploader});
            writer.start();
            uploader.start();
        }

        recorder.start();
    }

    public void stopSos() {
        muteOtherSessions(false);
        synchronized (workerPairs) {
            for (Thread[] workerPair : workerPairs) {
                ((AudioWriterThread) workerPair[0]).stopRecording();
                ((AudioUploaderThread) workerPair[1]).finishSending();
            }
            workerPairs.clear();
        }
        recorder.stop();
    }

    private SosAudioRecorder() {
        recorder = new VoiceRecorder();
        recorder.setOnRecordingListener(this);
    }

    public abstract static class SingletonHolder {
        public static final SosAudioRecorder mInstance = new SosAudioRecorder();
    }

    private static int pendingCount(ArrayList<byte[]> chunks) {
        synchronized (chunks) {
            return chunks.size();
        }
    }

    private static byte[] pollChunk(ArrayList<byte[]> chunks) {
        synchronized (chunks) {
            return chunks.isEmpty() ? null : chunks.remove(0);
        }
    }

    public static class AudioWriterThread extends Thread {
        public final ArrayList<byte[]> pendingChunks = new ArrayList<>();
        public final Payload.EvdenexMsg.Builder msgBuilder;
        public volatile boolean recording;

        public AudioWriterThread(Payload.EvdenexMsg.Builder builder) {
            msgBuilder = builder;
        }

        public void addChunk(byte[] chunk) {
            synchronized (pendingChunks) {
                pendingChunks.add(chunk);
            }
        }

        public void stopRecording() {
            recording = false;
        }

        @Override
        public void run() {
            try {
                recording = true;
                NetWorkerService service = NetWorkerService.getInstance();
                DBManager manager = new DBManager(service);
                Payload.EvdenexMsg msg = msgBuilder.build();
                String key = DeviceUtil.getDeviceUUID(service);
                String filePath = StorageUtils.getVoicePath(msg.getSessionId());
                FileOutputStream stream = new FileOutputStream(filePath);
                long totalBytes = 0L;

                byte[] chunk;
                try {
                    while (recording || pendingCount(pendingChunks) > 0) {
                        if (pendingCount(pendingChunks) > 0) {
                            chunk = pollChunk(pendingChunks);
                            if (chunk != null && chunk.length != 0) {
                                totalBytes += (long) (chunk.length / 2);
                                byte[] encoded = ByteXorCipher.xor(chunk, key.getBytes());
                                stream.write(encoded);
                            }
                        } else {
                            SystemClock.sleep(50L);
                        }
                    }
                } finally {
                    stream.close();
                }
                if (totalBytes <= 0L) {
                    return;
                }

                // duration in seconds, clamped to 1..60
                long duration = (long) Math.round((float) totalBytes / 1000.0F);
                if (duration < 1L) {
                    duration = 1L;
                }

                if (duration > 60L) {
                    duration = 60L;
                }

                EvdenexMsgBean bean = new EvdenexMsgBean();
                bean.setMsgId(msg.getSessionIdLeast());
                bean.setTargetid(msg.getTargetId());
                bean.setSourceid(msg.getSourceId());
                bean.setTargettype(1);
                bean.setSessionid(msg.getSessionId());
                bean.setTimestamp(msg.getTimeStamp());
                bean.setPayloadtype(msg.getPayloadTypeValue());
                bean.setMessagetype(IMessage.MessageType.SEND_VOICE.ordinal());
                bean.setMediaFilePath(filePath);
                bean.setDuration(duration);
                bean.setMessagestatus(IMessage.MessageStatus.SEND_GOING.ordinal());
                bean.setTimestring(bean.getTimestamp());
                UserBean user = manager.getSessionDao().findUserByUid(msg.getTargetId());
                UserFriendBean friend;
                boolean blocked;
                boolean isFriend;
                if (null != user && (friend = user.getUserFriend()) != null) {
                    blocked = friend.isBlack2User();
                    isFriend = 1 == friend.getState();
                } else {
                    blocked = false;
                    isFriend = false;
                }

                boolean delivered = !blocked && isFriend;

                bean.setMessagestatus(delivered ? IMessage.MessageStatus.SEND_SUCCEED.ordinal() : IMessage.MessageStatus.SEND_FAILED.ordinal());
                if (service.isContainsSessionId(msg.getSessionId())) {
                    bean.setMessagestatus(IMessage.MessageStatus.SEND_GOING.ordinal());
                }

                manager.getChatDao().saveMessage(bean);
                RecentChatBean recentChat = new RecentChatBean(bean.getTargetid(), 1);
                manager.getGroupDao().saveRecentChat(recentChat);
                service.sendBroadcast(new Intent("net.evdenex.im.msgservice.uprecent"));
                Intent intent = new Intent("net.evdenex.im.msgservice.send_voice_end");
                intent.putExtra("sessionId", bean.getSessionid());
                intent.putExtra("sourceId", bean.getSourceid());
                service.sendBroadcast(intent);
            } catch (Exception e) {
                Logger3.error(e.toString());
            }
        }
    }

    public static class AudioUploaderThread extends Thread {
        public final ArrayList<byte[]> pendingChunks;
        public final Payload.EvdenexMsg.Builder msgBuilder;
        public volatile boolean sending;
        public boolean running;
        public long lastActivityTime;

        public AudioUploaderThread(Payload.EvdenexMsg.Builder builder) {
            pendingChunks = new ArrayList<>();
            msgBuilder = builder;
        }

        public void finishSending() {
            sending = false;
            lastActivityTime = System.currentTimeMillis();
        }

        public void addChunk(byte[] chunk) {
            synchronized (pendingChunks) {
                pendingChunks.add(chunk);
            }
        }

        @Override
        public void run() {
            String sessionId = null;
            try {
                NetWorkerService service = NetWorkerService.getInstance();
                Payload.EvdenexMsg msg = msgBuilder.build();
                DBManager manager = new DBManager(service);
                UserBean user = manager.getSessionDao().findUserByUid(msg.getTargetId());
                UserFriendBean friend;
                boolean blocked;
                boolean isFriend;
                if (null != user && (friend = user.getUserFriend()) != null) {
                    blocked = friend.isBlack2User();
                    isFriend = 1 == friend.getState();
                } else {
                    isFriend = false;
                    blocked = false;
                }

                if (blocked || !isFriend) {
                    return;
                }

                sending = true;
                sessionId = msg.getSessionId();
                service.addNoReplySessionId(sessionId);

                for (int i = 0; running && i < 25; ++i) {
                    Thread.sleep(200L);
                }
                // marks the last part of a session
                int lastPartPrefix = 0xf0000000;
                boolean endPartPending = true;
                int sendCount = 0;
                while (sending || pendingCount(pendingChunks) >= 10) {
                    if (pendingCount(pendingChunks) < 10) {
                        Thread.sleep(100L);
                        continue;
                    }

                    // ten 40-byte chunks per packet
                    byte[] payload = new byte[400];

                    for (int i = 0; i < 10; ++i) {
                        if (pendingCount(pendingChunks) > 0) {
                            byte[] chunk = pollChunk(pendingChunks);
                            if (chunk != null && chunk.length != 0) {
                                System.arraycopy(chunk, 0, payload, i * 40, 40);
                            }
                        }
                    }
                    msgBuilder.setPayloadLen(400);
                    msgBuilder.setPayloadBytes(ByteString.copyFrom(payload));

                    if (!sending && pendingCount(pendingChunks) == 0) {
                        msgBuilder.setPartNumber(lastPartPrefix | ++sendCount);
                        endPartPending = false;
                    } else {
                        msgBuilder.setPartNumber(++sendCount);
                    }

                    while (!service.nativeIsConnected() || !service.nativeSendData(msgBuilder.build().toByteArray())) {
                        if (!sending && (System.currentTimeMillis() - lastActivityTime >= 30000L
                                || TextUtils.isEmpty(EvdenexIMApp.getInstance().token))) {
                            synchronized (pendingChunks) {
                                pendingChunks.clear();
                            }
                            service.waitServerReply(sessionId, false);
                            return;
                        }
                        Thread.sleep(200L);
                    }

                    if (endPartPending) {
                        Thread.sleep(100L);
                    }
                }
                if (endPartPending) {
                    msgBuilder.setPayloadBytes(ByteString.copyFrom(new byte[0]));
                    msgBuilder.setPayloadLen(0);
                    msgBuilder.setPartNumber(sendCount + 1 | lastPartPrefix);

                    while (!service.nativeIsConnected() || !service.nativeSendData(msgBuilder.build().toByteArray())) {
                        if (System.currentTimeMillis() - lastActivityTime >= 30000L
                                || TextUtils.isEmpty(EvdenexIMApp.getInstance().token)) {
                            synchronized (pendingChunks) {
                                pendingChunks.clear();
                            }
                            service.waitServerReply(sessionId, false);
                            return;
                        }
                        Thread.sleep(200L);
                    }
                }
                service.getUserOnlineState(msg.getTargetId(), -22);
                service.waitServerReply(sessionId, true);
            } catch (Exception e) {
                Logger3.error(e.toString());
                if (sessionId != null) {
                    try {
                        NetWorkerService.getInstance().waitServerReply(sessionId, false);
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        }
    }
}
