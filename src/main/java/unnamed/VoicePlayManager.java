package unnamed;

import android.os.Handler;

import com.google.protobuf.UnsafeByteOperations;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.audio.OpusCodec;
import com.solrerel.voice.audio.VAD;
import com.solrerel.voice.entity.TempSessionInfo;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.network.Payload;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.util.StorageUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class VoicePlayManager {
    private static final String TAG = "jg4";
    private final NetWorkerService networkService;
    private PlayEventListener listener;
    private boolean playing;
    private VoiceMessagePlayer currentPlayer;
    /**
     * Sender id to the wall-clock millisecond of that sender's last new voice session, used to
     * space out sender-name announcements.
     */
    private final HashMap<Long, Long> lastSenderTimes = new HashMap<>();
    /**
     * Millisecond timestamp of the last player created in processMessage, or of construction; it
     * gates enablePrompt to once per 30 minutes of quiet.
     */
    private long lastPlayTime;
    private final Handler mainHandler = new Handler();

    /**
     * Static, so every manager instance shares the same players; LinkedHashMap keeps arrival
     * order, which decides who plays next.
     */
    private static final Map<String, VoiceMessagePlayer> sessionMap = Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * Parts collected per session by onMessageReceived until a final part arrives; an entry stays
     * when the final part is judged incomplete or writing fails.
     */
    private static final Map<String, List<Payload.EvdenexMsg>> partBuffers = new HashMap<>();
    /**
     * Sessions whose final part has been accepted, so later copies of the same session are ignored
     * until the session is reported finished.
     */
    private static final ArrayList<String> completedSessionIds = new ArrayList<>();

    /**
     * Mode 3 in onPlayFinished marks a session that was written to a cache file instead of being
     * played; needAck is true only once the message counts as fully handled.
     */
    public interface PlayEventListener {
        void onPlayFinished(int mode, Payload.EvdenexMsg msg, String voicePath, long progress, boolean completed, int skipType);
        void onPlayStarted(int mode, Payload.EvdenexMsg msg, String voicePath);
        void onAudioData(byte[] packet);
        void onMessageHandled(Payload.EvdenexMsg msg, boolean needAck, String voicePath, boolean isTag);
    }

    /**
     * Stamping lastPlayTime here means the first 30-minute prompt window starts when the manager
     * is built; the codec and VAD version results are discarded.
     */
    public VoicePlayManager(NetWorkerService networkService) {
        this.networkService = networkService;
        updateLastPlayTime();
        OpusCodec.getVersion();
        VAD.get_opus_vad_ver();
        VAD.get_webrtc_vad_ver();
    }

    /**
     * Only clears the player map and sender times; partBuffers and completedSessionIds keep their
     * entries, and because sessionMap is static this empties it for every instance.
     */
    public void clear() {
        setListener(null);
        sessionMap.clear();
        lastSenderTimes.clear();
    }

    public final String getCachePath(String sessionId) {
        return StorageUtils.getVoicePath(sessionId);
    }

    /**
     * True when any stored player reports a getSkipType2 other than 1; an empty map gives false.
     */
    public synchronized boolean hasActivePlayback() {
        for (VoiceMessagePlayer player : sessionMap.values()) {
            if (player.getSkipType2() != 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the first player, in arrival order, that is not already playing, then stops looking;
     * if none qualifies or the map is empty, the network service is told playback is idle.
     */
    public boolean playNext() {
        boolean started = false;
        String sessionId = "NONE";
        if (!sessionMap.isEmpty()) {
            for (VoiceMessagePlayer player : sessionMap.values()) {
                if (!player.isPlaying()) {
                    if (player.getMode() == 4) {
                        player.start5();
                    } else {
                        // canAutoPlay's result is passed as the first startPlayback argument, and
                        // playback is told to go ahead only while the network service is not busy.
                        boolean useEarpiece = networkService.canAutoPlay(player.getMsg());
                        AppPrefs.UserPrefs prefs = AppPrefs.getCurrentUserPrefs();
                        prefs.getBooleanOr("keySpeakerMode", true);
                        player.startPlayback(useEarpiece, !networkService.busy);
                    }
                    sessionId = player.getSessionId();
                    currentPlayer = player;
                    started = true;
                    break;
                }
            }
            if (!started) {
                networkService.onPlaybackIdle();
            }
        } else {
            networkService.onPlaybackIdle();
        }

        // Clearing the flag set by onPrepare reopens the start gate checked in play and
        // processMessage, whether or not a player was started.
        playing = false;
        networkService.writeLog(0, "播放下一条语音：" + started + " > " + sessionId);
        return started;
    }

    /**
     * A session already in the map is ignored, so calling play twice with the same id neither
     * restarts nor replaces the player.
     */
    public void play(String sessionId, int progress, String... paths) {
        if (sessionMap.containsKey(sessionId)) {
            return;
        }

        // The oneway flag is set only for the literal id "onewayTone" while the network service
        // has that tone enabled.
        boolean useOneway = Objects.equals(sessionId, "onewayTone") && networkService.isOnewayToneEnabled();
        VoiceMessagePlayer player = new VoiceMessagePlayer(sessionId, useOneway, paths);
        player.setOnEventListener(playerEventListener);
        player.setProgress2(progress);
        sessionMap.put(sessionId, player);

        // Only the first entry whose getSkipType2 is not 1 decides: if it is playing, or a prepare
        // has set playing, nothing starts; otherwise the newly added player starts even when that
        // entry is another player.
        for (VoiceMessagePlayer other : sessionMap.values()) {
            if (other.getSkipType2() == 1) {
                continue;
            }
            if (other.isPlaying()) {
                Logger3.log("⚠⚠⚠⚠⚠⚠⚠⚠⚠有人在播⚠⚠⚠⚠⚠⚠⚠⚠⚠");
                break;
            }
            if (playing) {
                Logger3.log("⚠⚠⚠⚠⚠⚠⚠⚠⚠播放冲突⚠⚠⚠⚠⚠⚠⚠⚠⚠");
                break;
            }
            if (!other.isPlaying()) {
                player.start5();
                currentPlayer = player;
                break;
            }
        }
    }

    /**
     * Buffering path for whole messages: collects parts, and on the final part either plays them,
     * writes them to a cache file, or reports them handled without ack.
     */
    public void onMessageReceived(Payload.EvdenexMsg msg) {
        if (msg == null) {
            return;
        }
        String sessionId = msg.getSessionId();
        // Duplicate check covers both sessions already completed here and sessions already owned
        // by a player.
        if (completedSessionIds.contains(sessionId)) {
            Logger3.log("重复消息，不做处理：" + sessionId);
            return;
        }
        if (sessionMap.containsKey(sessionId)) {
            Logger3.log("重复消息，不做处理：" + sessionId);
            return;
        }

        if (!partBuffers.containsKey(sessionId)) {
            List<Payload.EvdenexMsg> parts = new ArrayList<>();
            parts.add(msg);
            partBuffers.put(sessionId, parts);
        } else {
            List<Payload.EvdenexMsg> parts = partBuffers.get(sessionId);
            if (parts != null) {
                parts.add(msg);
                partBuffers.put(sessionId, parts);
            }
        }

        // Casting to long sign-extends, so 0xF0000014 still shifts down to 0xF and counts as a
        // final part.
        if (((long)msg.getPartNumber() >> 28 & 0xFL) == 0xFL) {
            boolean hasBuffered = partBuffers.containsKey(sessionId);
            List<Payload.EvdenexMsg> parts = partBuffers.get(sessionId);
            // For 0xF0000014 this gives 20 expected parts.
            int expectedCount = msg.getPartNumber() & 0xFFFFFFF;
            // Up to 15 expected parts are always accepted; above that at least 80% must be
            // buffered, so 20 expected needs 16 parts, and 15 buffered fails.
            boolean complete = parts != null
                    && (expectedCount <= 15 || parts.size() >= expectedCount * 0.8);

            // An incomplete final part is reported handled without ack, except for messages to the
            // user's own other device or to themselves.
            if (!hasBuffered || !complete) {
                boolean isTag = msg.getTargetType() == Payload.EvdenexMsg.TargetType.ToOwnOther
                        || msg.getSourceId() == msg.getTargetId();
                if (listener != null && !isTag) {
                    listener.onMessageHandled(msg, false, sessionId, false);
                }
            }

            if (hasBuffered && complete) {
                if (!completedSessionIds.contains(sessionId)) {
                    completedSessionIds.add(sessionId);
                }

                // Buffered parts are replayed live only for an NRT audio message younger than one
                // hour (3,600,000 ms) that is not self-directed, snap-chat or hidden.
                boolean canPlayBuffered = msg.getIsNRT()
                        && System.currentTimeMillis() - msg.getTimeStamp() < 3600000L
                        && !(msg.getTargetType() == Payload.EvdenexMsg.TargetType.ToOwnOther || msg.getSourceId() == msg.getTargetId())
                        && msg.getPayloadType() == Payload.EvdenexMsg.PayloadType.Audio
                        && !msg.getIsSnapChat()
                        && !msg.getHiddenFlag();

                if (canPlayBuffered) {
                    boolean shouldPlay = true;
                    // canAutoPlay is asked once, for the first part; if it refuses, nothing is fed
                    // and control falls through to writing the cache file.
                    for (int i = 0; i < parts.size(); i++) {
                        Payload.EvdenexMsg part = parts.get(i);
                        if (i == 0) {
                            shouldPlay = networkService.canAutoPlay(part);
                            if (!shouldPlay) {
                                break;
                            }
                        }
                        // allowAnonymous is true so the first replayed part creates the player
                        // even when its part index is not 1.
                        processMessage(part, true);
                    }
                    if (shouldPlay) {
                        partBuffers.remove(sessionId);
                        return;
                    }
                }

                try {
                    // For these target types the first buffered part holds a JSON header instead
                    // of audio.
                    if (msg.getTargetType() == Payload.EvdenexMsg.TargetType.ToAnonymous || msg.getTargetType() == Payload.EvdenexMsg.TargetType.ToNonFriendBusiness) {
                        // Removing it from the list keeps the header bytes out of the cache file
                        // written below.
                        Payload.EvdenexMsg first = parts.remove(0);
                        byte[] payload = first.getPayloadBytes().toBytes();
                        // The last payload byte gives the header length; if it is 0x2A, the first
                        // 42 bytes are parsed as UTF-8 JSON.
                        byte[] extra = Arrays.copyOf(payload, payload[payload.length - 1] & 0xFF);
                        JsonMap json = JsonUtil.parse(new String(extra, StandardCharsets.UTF_8));

                        String qrCodeId = json.getString("codeId");
                        int sessionDuration = json.getInt("sessionDur");
                        long scanTime = json.getLong("startStamp");
                        int codeCategory = json.getInt("codeCategory");

                        DBManager dbManager = new DBManager(EvdenexIMApp.getInstance().getAppContext());
                        TagDao tagDao = dbManager.getTagDao();
                        TempSessionInfo info = tagDao.findByUserId(first.getSourceId());

                        // A new sender gets a record; if its remaining duration is below 8, the
                        // message is reported handled with ack and nothing is cached or scheduled.
                        if (info == null) {
                            info = new TempSessionInfo();
                            info.setUserId(first.getSourceId());
                            info.setScanTime(scanTime);
                            info.setSessionDuration(sessionDuration);
                            info.setQrCodeId(qrCodeId);
                            info.setCodeCategory(codeCategory);
                            tagDao.save(info);

                            int remaining = info.getRemainingDuration();
                            if (remaining < 8) {
                                if (listener != null) {
                                    listener.onMessageHandled(first, true, sessionId, false);
                                }
                                return;
                            }
                            SessionCleaner.getInstance().schedule(info.getUserId(), remaining);
                        } else if (!info.isFromMall()) {
                            // When this code id counts as a mall code for the record, pending
                            // cleanup is cancelled and only the code id is replaced.
                            if (info.isFromMall(qrCodeId)) {
                                SessionCleaner.getInstance().cancel(msg.getSourceId());
                                info.setQrCodeId(qrCodeId);
                                tagDao.save(info);
                            } else if (!Objects.equals(info.getQrCodeId(), qrCodeId)) {
                                SessionCleaner.getInstance().cancel(msg.getSourceId());
                                info.setQrCodeId(qrCodeId);
                                info.setScanTime(scanTime);
                                info.setSessionDuration(sessionDuration);
                                info.setCodeCategory(codeCategory);
                                tagDao.save(info);

                                int remaining = info.getRemainingDuration();
                                if (remaining < 8) {
                                    if (listener != null) {
                                        listener.onMessageHandled(first, true, sessionId, false);
                                    }
                                    return;
                                }
                                SessionCleaner.getInstance().schedule(info.getUserId(), remaining);
                            }
                        }
                    }

                    String xorKey = DeviceUtil.getDeviceUUID(EvdenexIMApp.getInstance());
                    // getCachePath is only reached with a single path component; a rejected id
                    // throws and is logged by the catch below.
                    if (!isPlainFileName(sessionId)) {
                        throw new IOException("Invalid session id: " + sessionId);
                    }
                    String cachePath = getCachePath(sessionId);
                    FileOutputStream fos = new FileOutputStream(cachePath);
                    long progress = 0L;

                    try {
                    // Parts are written in arrival order, with empty payloads skipped.
                    for (Payload.EvdenexMsg part : parts) {
                        byte[] payload = part.getPayloadBytes().toBytes();
                        if (payload == null || payload.length == 0) {
                            continue;
                        }
                        // Only whole 40-byte blocks go through ByteXorCipher.xor with the device
                        // UUID bytes; a 130-byte payload writes 3 blocks (120 bytes), drops the
                        // last 10 bytes, and adds 65 to progress.
                        int blocks = payload.length / 40;
                        for (int i = 0; i < blocks; i++) {
                            byte[] block = new byte[40];
                            System.arraycopy(payload, i * 40, block, 0, 40);
                            block = ByteXorCipher.xor(block, xorKey.getBytes());
                            fos.write(block);
                        }
                        progress += payload.length / 2;
                    }
                    } finally {
                        fos.close();
                    }
                    // The buffer is dropped only after the file closes without error; on failure
                    // the parts stay in partBuffers.
                    partBuffers.remove(sessionId);

                    // With no listener set, the session stays in completedSessionIds, so later
                    // copies of it are still treated as duplicates.
                    if (listener != null) {
                        listener.onPlayFinished(3, msg, cachePath, progress, true, 0);
                        if (msg.getTargetType() != Payload.EvdenexMsg.TargetType.ToOwnOther) {
                            listener.onMessageHandled(msg, true, sessionId, false);
                            if (msg.getTargetType() == Payload.EvdenexMsg.TargetType.ToUser || msg.getTargetType() == Payload.EvdenexMsg.TargetType.ToAnonymous || msg.getTargetType() == Payload.EvdenexMsg.TargetType.ToNonFriendBusiness) {
                                networkService.onVoiceReceived(msg.getSourceId(), sessionId);
                            }
                        }
                        completedSessionIds.remove(sessionId);
                    }
                } catch (Exception e) {
                    Logger3.log(e.toString());
                }
            }
        }
    }

    public void onMessage(Payload.EvdenexMsg msg) {
        processMessage(msg, false);
    }

    /**
     * Streaming path: finds or creates the session's player, feeds it the part's audio and, on the
     * final part, records completeness and ends input; allowAnonymous lets a part other than
     * number 1 create the player.
     */
    public void processMessage(Payload.EvdenexMsg msg, boolean allowAnonymous) {
        if (msg == null) {
            return;
        }
        String sessionId = msg.getSessionId();
        VoiceMessagePlayer player;
        boolean isAnonymous = false;
        boolean complete = true;
        int partNumber = msg.getPartNumber();
        // Stage is the low 28 bits for a final part and the raw part number otherwise: 0xF0000014
        // gives 20, and part 7 gives 7.
        int stage = ((long)partNumber >> 28 & 0xFL) == 0xFL ? (partNumber & 0xFFFFFFF) : partNumber;

        // A final part 0xF0000001 has low bits 1, so a one-part message also takes the create
        // path; when no player exists and creation is not allowed, player is null here.
        if (((msg.getPartNumber() & 0xFFFFFFF) != 1 && !allowAnonymous) || sessionMap.containsKey(sessionId)) {
            player = sessionMap.get(sessionId);
        } else {
            // Ordinary targets get a player straight away; anonymous and non-friend-business
            // targets must first pass the header checks.
            if (msg.getTargetType() != Payload.EvdenexMsg.TargetType.ToAnonymous && msg.getTargetType() != Payload.EvdenexMsg.TargetType.ToNonFriendBusiness) {
                player = new VoiceMessagePlayer(msg);
            } else {
                isAnonymous = true;
                try {
                    byte[] payload = msg.getPayloadBytes().toBytes();
                    // A 1,000-byte payload keeps bytes 400 to 999 (600 bytes) as audio and clears
                    // isAnonymous so they are fed below; 400 bytes or fewer is a header-only
                    // message.
                    if (payload.length > 400) {
                        isAnonymous = false;
                        byte[] remaining = Arrays.copyOfRange(payload, 400, payload.length);
                        msg.setPayloadBytes(UnsafeByteOperations.unsafeWrap(remaining));
                    }

                    // The first 400 bytes carry a JSON header whose length is stored in the last header byte
                    byte[] extra = Arrays.copyOf(payload, payload[399] & 0xFF);
                    JsonMap json = JsonUtil.parse(new String(extra, StandardCharsets.UTF_8));
                    String qrCodeId = json.getString("codeId");
                    int sessionDuration = json.getInt("sessionDur");
                    long scanTime = json.getLong("startStamp");
                    int codeCategory = json.getInt("codeCategory");
                    DBManager dbManager = new DBManager(EvdenexIMApp.getInstance().getAppContext());
                    TagDao tagDao = dbManager.getTagDao();
                    TempSessionInfo info = tagDao.findByUserId(msg.getSourceId());

                    if (info == null) {
                        info = new TempSessionInfo();
                        info.setUserId(msg.getSourceId());
                        info.setScanTime(scanTime);
                        info.setSessionDuration(sessionDuration);
                        info.setQrCodeId(qrCodeId);
                        info.setCodeCategory(codeCategory);
                        tagDao.save(info);

                        // Unlike the buffered path, cleanup for a new record is scheduled only
                        // when it is not from a mall.
                        if (!info.isFromMall()) {
                            int remaining = info.getRemainingDuration();
                            if (remaining < 8) {
                                if (listener != null) {
                                    listener.onMessageHandled(msg, true, sessionId, false);
                                }
                                return;
                            }
                            SessionCleaner.getInstance().schedule(info.getUserId(), remaining);
                        }
                    } else if (!info.isFromMall()) {
                        if (info.isFromMall(qrCodeId)) {
                            SessionCleaner.getInstance().cancel(msg.getSourceId());
                            info.setQrCodeId(qrCodeId);
                            tagDao.save(info);
                        } else if (!Objects.equals(info.getQrCodeId(), qrCodeId)) {
                            SessionCleaner.getInstance().cancel(msg.getSourceId());
                            info.setQrCodeId(qrCodeId);
                            info.setScanTime(scanTime);
                            info.setSessionDuration(sessionDuration);
                            info.setCodeCategory(codeCategory);
                            tagDao.save(info);

                            int remaining = info.getRemainingDuration();
                            if (remaining < 8) {
                                if (listener != null) {
                                    listener.onMessageHandled(msg, true, sessionId, false);
                                }
                                return;
                            }
                            SessionCleaner.getInstance().schedule(info.getUserId(), remaining);
                        }
                    }

                    // Reached only when the header checks did not return early; a parse or
                    // database exception leaves player null.
                    player = new VoiceMessagePlayer(msg);
                } catch (Exception e) {
                    Logger3.log(e.toString());
                    player = null;
                }
            }

            if (player == null) {
                return;
            }

            // While the sender-name setting is on, every new session refreshes the sender's time,
            // so steady traffic keeps suppressing the announcement: sessions at minute 0, 20 and
            // 45 announce only at minute 0, because each gap is under 30 minutes (1,800,000 ms).
            if (AppPrefs.getCurrentUserPrefs().getBooleanOr("ttsBroadcastSenderName", true)) {
                Long lastTime = lastSenderTimes.get(msg.getSourceId());
                if (lastTime == null || System.currentTimeMillis() - lastTime >= 1800000L) {
                    player.fetchAndPlay();
                }
                recordSenderTime(msg.getSourceId());
            }

            // The prompt is enabled only for auto-play messages after 30 minutes without a new
            // player; the timestamp is then refreshed whether or not the prompt fired.
            if (msg.isAutoPlay() && System.currentTimeMillis() - this.lastPlayTime >= 1800000L) {
                player.enablePrompt();
            }

            updateLastPlayTime();
            player.setOnEventListener(playerEventListener);
            sessionMap.put(sessionId, player);
            sessionMap.size();

            // Same start gate as play: the first entry whose getSkipType2 is not 1 decides, and
            // the new player starts with startPlayback(true, true) only if that entry is idle and
            // no prepare is pending.
            for (VoiceMessagePlayer other : sessionMap.values()) {
                if (other.getSkipType2() == 1) {
                    continue;
                }
                if (other.isPlaying()) {
                    Logger3.log("⚠⚠⚠⚠⚠⚠⚠⚠⚠有人在播⚠⚠⚠⚠⚠⚠⚠⚠⚠");
                    networkService.writeLog(0, "播放语音：⚠⚠⚠⚠⚠⚠⚠⚠⚠有人在播⚠⚠⚠⚠⚠⚠⚠⚠⚠");
                    break;
                }
                if (playing) {
                    Logger3.log("⚠⚠⚠⚠⚠⚠⚠⚠⚠播放冲突⚠⚠⚠⚠⚠⚠⚠⚠⚠");
                    networkService.writeLog(0, "播放语音：⚠⚠⚠⚠⚠⚠⚠⚠⚠播放冲突⚠⚠⚠⚠⚠⚠⚠⚠⚠");
                    break;
                }
                if (!other.isPlaying()) {
                    boolean useEarpiece = true;
                    AppPrefs.UserPrefs prefs = AppPrefs.getCurrentUserPrefs();
                    prefs.getBooleanOr("keySpeakerMode", true);
                    player.startPlayback(useEarpiece, true);
                    currentPlayer = player;
                    break;
                }
            }
        }

        if (player != null) {
            // Header-only packets, stale parts and finished players carry no new audio
            if (isAnonymous || stage <= player.getLastPartNumber() || player.isReady()) {
                return;
            }
            // The stage is stored before feeding, so a repeat of this part is rejected by the
            // check above.
            player.setLastPartNumber(stage);
            // For anonymous messages with audio, this reads the trimmed payload set earlier, not
            // the 400-byte header.
            byte[] payload = msg.getPayloadBytes().toBytes();
            player.onPartReceived();
            if (msg.getPayloadLen() > 0 && payload != null && payload.length > 0) {
                player.feedData(payload);
            }
            // Completeness and the received-voice notice are worked out only while a listener is
            // set, but input is always ended on the final part.
            if (((long)msg.getPartNumber() >> 28 & 0xFL) == 0xFL) {
                if (listener != null) {
                    int expectedCount = msg.getPartNumber() & 0xFFFFFFF;
                    // Uses the player's own received-part count with the same rule as the buffered
                    // path: above 15 expected parts, at least 80% must have arrived.
                    if (expectedCount > 15 && !(player.getReceivedPartCount() >= expectedCount * 0.8)) {
                        complete = false;
                    }
                    player.setComplete(complete);
                    if (complete && (msg.getTargetType() == Payload.EvdenexMsg.TargetType.ToUser || msg.getTargetType() == Payload.EvdenexMsg.TargetType.ToAnonymous || msg.getTargetType() == Payload.EvdenexMsg.TargetType.ToNonFriendBusiness)) {
                        networkService.onVoiceReceived(msg.getSourceId(), sessionId);
                    }
                }
                player.finishInput();
            }
        } else if (((long)msg.getPartNumber() >> 28 & 0xFL) == 0xFL) {
            if (listener != null) {
                listener.onMessageHandled(msg, false, sessionId, false);
            }
        }
    }

    public void updateLastPlayTime() {
        lastPlayTime = System.currentTimeMillis();
    }

    /**
     * Rejects null, empty, '/', '\\', NUL, "." and "..", so the id maps to one file name inside
     * the voice directory.
     */
    private static boolean isPlainFileName(String name) {
        return name != null
                && !name.isEmpty()
                && name.indexOf('/') < 0
                && name.indexOf('\\') < 0
                && name.indexOf('\0') < 0
                && !name.equals(".")
                && !name.equals("..");
    }

    public void recordSenderTime(long senderId) {
        lastSenderTimes.put(senderId, System.currentTimeMillis());
    }

    public void setListener(PlayEventListener listener) {
        this.listener = listener;
    }

    /**
     * Forwards the flag to the current player's setUseEarpiece; it does nothing when no player is
     * current.
     */
    public void setPaused(boolean paused) {
        if (currentPlayer != null) {
            currentPlayer.setUseEarpiece(paused);
        }
    }

    /**
     * Shared by every player; it forwards audio packets and turns prepare and skip events into
     * work posted to mainHandler.
     */
    private final VoiceMessagePlayer.OnPlayListener playerEventListener = new VoiceMessagePlayer.OnPlayListener() {
        @Override
        public void onPacket(byte[] data) {
            if (listener != null) {
                listener.onAudioData(data);
            }
        }

        @Override
        public void onPrepare(VoiceMessagePlayer player) {
            // Set on the calling thread before posting, so a start attempted in the meantime sees
            // the conflict at once.
            playing = true;

            // The Runnable runs on the thread whose Looper the no-argument Handler bound to when
            // the manager was built.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (player.getMode() == 4) {
                        return;
                    }

                    // Mode 4 players report nothing, and a player whose speaker is off only marks
                    // the network service idle, without a start event.
                    if (!player.isSpeakerOn()) {
                        networkService.onPlaybackIdle();
                        return;
                    }

                    int mode = player.getMode();
                    Payload.EvdenexMsg msg = player.getMsg();
                    String cachePath = player.getFileName();

                    // The network service hears of the start only while the app is in the
                    // foreground and the message is not marked for writing to BLE.
                    if (!msg.isWriteToBle()
                            && EvdenexIMApp.getInstance().isForeground()) {
                        networkService.onVoicePlayStarted();
                    }

                    if (listener != null) {
                        listener.onPlayStarted(mode, msg, cachePath);
                    }
                }
            });
        }

        @Override
        public void onSkip(VoiceMessagePlayer player, int skipType, long progress) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Mode 4 sessions are dropped and the next idle player is started, with no
                    // events sent to the listener.
                    if (player.getMode() == 4) {
                        sessionMap.remove(player.getSessionId());
                        playNext();
                        return;
                    }

                    int mode = player.getMode();
                    Payload.EvdenexMsg msg = player.getMsg();
                    String cachePath = player.getFileName();

                    // skipType 2 keeps currentPlayer, so setPaused still reaches it.
                    if (skipType != 2) {
                        currentPlayer = null;
                    }

                    // skipType 1 leaves the session in the map, so it is not reported as handled
                    // and it blocks a replay of the same session id.
                    if (skipType != 1) {
                        sessionMap.remove(player.getSessionId());
                    }

                    if (listener != null) {
                        // Completed is reported only when the session was removed (skipType other
                        // than 1) and the player reports ready.
                        listener.onPlayFinished(mode, msg, cachePath, progress, skipType != 1 && player.isReady(), skipType);
                    }

                    // After removal the message is reported handled, with ack when the player is
                    // ready, and its id leaves completedSessionIds so the session is no longer
                    // treated as a duplicate.
                    if (skipType != 1) {
                        if (listener != null) {
                            listener.onMessageHandled(msg, player.isReady(), player.getSessionId(), player.isSpeakerOn());
                        }
                        completedSessionIds.remove(player.getSessionId());
                    }
                }
            });
        }
    };
}
