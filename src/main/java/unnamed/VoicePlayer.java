/*
 * Plays voice audio through an AudioTrack at 16 kHz mono 16-bit PCM in three modes, each driven by
 * its own thread. In stream mode, incoming packets are queued with addPacket and played or
 * forwarded frame by frame; they are also written to the session's voice file. In file mode, a
 * stored voice file is played back in 48-byte frames that are decoded by OpusCodec, with a SeekBar
 * that can move the read position. In resource mode, a list of text paths is played from cached
 * TTS files, or streamed from DownloadManager when no cached file exists. The constructor fixes
 * the mode, then startPlayback builds the track and starts the matching thread. The caller and the
 * worker threads communicate through the shared public flags cancelled, loading, seeking,
 * trackResetPending and audioFocusRequested.
 */
package unnamed;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.TextUtils;
import android.widget.SeekBar;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.audio.OpusCodec;
import com.solrerel.voice.entity.GroupMemberBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.network.Payload;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.util.CommonUtils;
import com.solrerel.voice.util.DeviceUtil;
import com.solrerel.voice.util.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import net.evdenex.imui.msglist.messages.ViewHolderController;

public class VoicePlayer {
    public static final String TAG = "eg4";
    /**
     * Mode values; startPlayback's switch uses them to pick which thread to start, and addPacket
     * accepts data only in MODE_STREAM.
     */
    private static final int MODE_FILE = 2;
    private static final int MODE_RESOURCE = 4;
    private static final int MODE_STREAM = 1;
    /**
     * Byte length of one frame read by loadFile and by the resource thread.
     */
    private static final int SILENCE_FRAME_LEN = 40;
    /**
     * Milliseconds counted per queued packet when duration is derived, so 50 packets give a
     * duration of 1000.
     */
    private static final int SILENCE_DELAY = 20;
    /**
     * If no packet arrives within this many milliseconds of lastActivityTime, the stream thread
     * sets cancelled.
     */
    private static final int STREAM_MAX_IDLE_MS = 10000;
    private static final int STREAM_LOAD_WAIT_MS = 80;
    /**
     * Minimum length the BLE output is padded up to with silence frames once the stream ends.
     */
    private static final long SILENCE_TAIL_MS = 1500L;

    public Payload.EvdenexMsg message;
    public int mode = MODE_STREAM;
    public String fileName;
    public String[] paths;
    public OnPlayListener listener;
    public AudioTrack audioTrack;
    /**
     * Queue of pending stream data; every add, prepend and remove synchronizes on the list itself
     * because the caller and the play thread both touch it.
     */
    public final ArrayList<byte[]> packets = new ArrayList<>();
    public boolean useAudioFocus;
    public boolean playing = false;
    public boolean cancelled = false;
    //重置AudioTrack标志
    public boolean trackResetPending = false;
    public boolean useEarpiece;
    public boolean speakerOn;
    public boolean audioFocusRequested = false;
    public boolean tipPlaying = true;
    /**
     * 当前音频数据帧数
     */
    public int frameCount = 0;
    /**
     * True while an announcement is being loaded; the stream thread waits on it, and the resource
     * thread spins on it while a download is running.
     */
    public boolean loading;
    public boolean seeking = false;
    /**
     * Byte size of the open voice file; divided by 48 it gives the SeekBar maximum and the frame
     * count.
     */
    public long totalSize;
    /**
     * Index of the current 48-byte frame in file mode; seeking shifts it by the same amount as the
     * stream is skipped.
     */
    public int progress;
    public SeekBar seekBar;
    public FileInputStream inputStream;
    public String sessionId = "";
    /**
     * Updated on every received packet and during each wait; the idle timeout is measured from it.
     */
    public long lastActivityTime;
    /**
     * Value in milliseconds of the announcement prepended to the queue; the stream thread writes
     * frames to the file only after its counter reaches it.
     */
    public long duration;
    public boolean ready;
    public int stage;
    public int promptResId;
    public boolean promptEnabled;

    /**
     * Playback callbacks; onPrepare is required, the others are optional. A negative time passed
     * to onStopped or onSkip marks an abnormal end: -1 for stop, -2 for a missing file or empty
     * path list, -3 for a failed seek.
     */
    public abstract static class OnPlayListener {
        public abstract void onPrepare(VoicePlayer player);

        public void onSkip(VoicePlayer player, int type, long time) {
        }

        public void onStopped(VoicePlayer player, long time) {
        }

        public void onPacket(byte[] data) {
        }
    }

    /**
     * File-mode player for a stored voice file, taking the SeekBar from the shared
     * ViewHolderController.
     */
    public VoicePlayer(String path) {
        mode = MODE_FILE;
        fileName = path;
        message = null;
        initSeekBar();

        // The SeekBar is fetched from the controller, which is a singleton, so it is fetched and
        // wired again each time a view is added; otherwise it would stay bound to an old or null
        // bar.
        ViewHolderController.getInstance().setOnAddedViewListener(new ViewHolderController.OnAddedViewListener() {
            @Override
            public void onAddedView() {
                initSeekBar();
            }
        });
    }

    /**
     * Stream-mode player; the session's voice path becomes the file the stream thread records
     * into.
     */
    public VoicePlayer(Payload.EvdenexMsg msg) {
        mode = MODE_STREAM;
        message = msg;
        fileName = getVoicePath(msg.getSessionId());
        sessionId = msg.getSessionId();
    }

    public final String getVoicePath(String sessionId) {
        return StorageUtils.getVoicePath(sessionId);
    }

    /**
     * Resource-mode player; when useAudioFocus is set, focus is requested before playback and
     * abandoned afterwards.
     */
    public VoicePlayer(String sessionId, boolean useAudioFocus, String... paths) {
        mode = MODE_RESOURCE;
        this.sessionId = sessionId;
        this.useAudioFocus = useAudioFocus;
        this.paths = paths;
    }

    public void incrementFrameCount() {
        frameCount++;
    }

    /**
     * Reads the file into 40-byte packets, puts them at the front of the queue, and sets duration
     * to 20 ms per packet, e.g. a 2000-byte file gives 50 packets and 1000 ms.
     */
    public final void loadFile(final File f) {
        FileInputStream inputStream = null;
        ArrayList<byte[]> packets = new ArrayList<>();
        try {
            inputStream = new FileInputStream(f);
            byte[] buffer = new byte[SILENCE_FRAME_LEN];
            while (true) {
                // The buffer is zeroed before each read, so a short read leaves zeros in the rest
                // of the frame instead of bytes from the previous frame.
                Arrays.fill(buffer, (byte) 0);
                int len = inputStream.read(buffer);
                if (len < 0) {
                    break;
                }
                // A clone is stored because the same buffer is reused on the next read.
                packets.add(buffer.clone());
            }
            inputStream.close();
        } catch (IOException e) {
            Logger3.log(e.toString());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            // This runs in finally, so after an IOException the packets read so far are still
            // queued and loading is still cleared; otherwise a waiting stream thread would stall
            // for its full 30-second wait.
            duration = packets.size() * (long) SILENCE_DELAY;
            prependPackets(packets);
            loading = false;
        }
    }

    public String getFileName() {
        return fileName;
    }

    public Payload.EvdenexMsg getMessage() {
        return message;
    }

    public int getFrameCount() {
        return frameCount;
    }

    /**
     * Looks up a display name for the message sender in the local database and returns an empty
     * string when none is known.
     */
    public final String resolveSenderName() {
        String name = "";
        Context context = EvdenexIMApp.getInstance().getAppContext();
        DBManager dbManager = new DBManager(context);
        UserBean userBean = dbManager.getSessionDao().findUserByUidAndFriendFlag(message.getSourceId(), true);
        // Direct messages use only the friend record. Group messages try the friend record first
        // and then the group member's nickname. Any other target type gives an empty name.
        if (message.getTargetType() == Payload.EvdenexMsg.TargetType.ToUser) {
            name = (userBean != null) ? userBean.getName() : "";
        } else if (message.getTargetType() == Payload.EvdenexMsg.TargetType.ToGroup) {
            // In an anonymous group, the empty name makes fetchAndPlay skip the announcement.
            if (dbManager.getMessageDao().isAnonymous(message.getSourceGroupId())) {
                return "";
            }
            if (userBean != null) {
                name = userBean.getName();
            } else {
                GroupMemberBean groupMemberBean = dbManager.getDeviceDao().getMember(
                        message.getSourceGroupId(), message.getSourceId());
                if (groupMemberBean != null) {
                    name = groupMemberBean.getNickName();
                }
            }
        }
        return name;
    }

    public int getStage() {
        return stage;
    }

    public int getMode() {
        return mode;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getSkipType() {
        // Players without a message, which are file and resource players, report skip type 0.
        return message == null ? 0 : message.getSkipType();
    }

    /**
     * Binds the shared SeekBar to this player so that a drag moves the file read position by whole
     * 48-byte frames.
     */
    public final void initSeekBar() {
        seekBar = ViewHolderController.getInstance().getSeekBar();
        if (seekBar != null) {
            // Each bar step is one 48-byte frame, e.g. a 4800-byte file gives a maximum of 100.
            seekBar.setMax((int) (totalSize / 48L));

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public int lastProgress;

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The last position is not updated during a drag, so when the drag ends the
                    // difference is measured from where it began.
                    if (!seeking) {
                        lastProgress = progress;
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    seeking = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    try {
                        // A negative value means a drag backwards. For example, a drag from step
                        // 10 to step 25 skips 15 × 48 = 720 bytes.
                        int skip = seekBar.getProgress() - lastProgress;
                        if (inputStream != null) {
                            // The file thread waits while seeking is true, so the skip never runs
                            // in the middle of one of its reads.
                            inputStream.skip(skip * 48L);
                        }
                        progress += skip;
                        seeking = false;
                    } catch (IOException e) {
                        Logger3.log(e.toString());
                        seeking = false;
                        ToastUtil.show(seekBar.getContext(), R.string.str_not_support_operation_tip);
                        if (listener != null) {
                            // Reports the failed seek to the listener with the code -3.
                            listener.onStopped(VoicePlayer.this, -3L);
                        }
                    }
                }
            });
        }
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * 设置是否播放提示音
     */
    public void setTipEnabled(boolean enable) {
        tipPlaying = enable;
    }

    public void enablePrompt() {
        promptEnabled = true;
    }

    /**
     * Queues one received packet for the stream thread and refreshes the idle clock; calls in any
     * other mode are ignored.
     */
    public void addPacket(byte[] data) {
        if (mode != MODE_STREAM) {
            return;
        }
        synchronized (packets) {
            packets.add(data);
        }
        lastActivityTime = System.currentTimeMillis();
    }

    /**
     * Inserts at the front so that an announcement loaded after voice packets have arrived still
     * plays first.
     */
    public final void prependPackets(ArrayList<byte[]> newPackets) {
        synchronized (packets) {
            packets.addAll(0, newPackets);
        }
        lastActivityTime = System.currentTimeMillis();
    }

    /**
     * Releases the current track and builds a new one from the field useEarpiece; it is called
     * when trackResetPending is found set, or in resource mode when focus is requested.
     */
    public final void resetAudioTrack() {
        if (audioTrack != null) {
            audioTrack.flush();
            audioTrack.release();
        }
        // The buffer is four times the platform minimum for this format, which leaves headroom
        // between writes.
        int bufferSize = 4 * AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // When useEarpiece is true the track uses the music stream and media usage, and otherwise
        // the voice-call stream and communication usage.
        int streamType = useEarpiece ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL;
        int usage = useEarpiece ? AudioAttributes.USAGE_MEDIA : AudioAttributes.USAGE_VOICE_COMMUNICATION;

        audioTrack = new AudioTrack(new AudioAttributes.Builder()
                .setUsage(usage)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setLegacyStreamType(streamType)
                .build(),
                new AudioFormat.Builder()
                        .setSampleRate(16000)
                        .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .build(),
                bufferSize, AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE);
        audioTrack.setVolume(2.0f);
        // play() is called only on a track that initialized; writes to a track that failed to
        // initialize do not produce sound.
        if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                audioTrack.play();
            }
        }
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public void setPromptResId(int resId) {
        promptResId = resId;
    }

    public void setUseEarpiece(boolean useEarpiece) {
        this.useEarpiece = useEarpiece;

        trackResetPending = true;

        // switching output while a file is playing restarts it from the beginning
        if (mode == MODE_FILE && (!useEarpiece && playing && !cancelled && !audioFocusRequested)) {
            // This flag is the restart signal the file thread polls. It is raised only in file
            // mode, only when the earpiece is turned off during active playback, and only if a
            // restart is not already pending.
            audioFocusRequested = true;
        }
    }

    public void start() {
        startPlayback(true, true);
    }

    /**
     * Builds a fresh track and starts the thread for the current mode, then marks the player as
     * playing.
     */
    public void startPlayback(boolean speakerOn, boolean requestAudioFocus) {
        this.speakerOn = speakerOn;

        boolean useEarpiece;
        // The routing choice here is a local value taken from the arguments and speaker mode; it
        // does not change the field that resetAudioTrack reads later.
        if (requestAudioFocus || AudioFocusUtil.isSpeakerMode(EvdenexIMApp.getInstance())) {
            useEarpiece = true;
        } else {
            useEarpiece = false;
        }

        // The parameters match resetAudioTrack: 16 kHz mono 16-bit PCM, with a buffer four times
        // the minimum.
        int bufferSize = 4 * AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        int streamType = useEarpiece ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL;
        int usage = useEarpiece ? AudioAttributes.USAGE_MEDIA : AudioAttributes.USAGE_VOICE_COMMUNICATION;

        audioTrack = new AudioTrack(new AudioAttributes.Builder()
                .setUsage(usage)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setLegacyStreamType(streamType)
                .build(),
                new AudioFormat.Builder()
                        .setSampleRate(16000)
                        .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .build(),
                bufferSize, AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE);
        audioTrack.setVolume(2.0f);
        if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                audioTrack.play();
            }
        }

        // Exactly one worker thread starts per call; a mode value outside the three constants
        // starts none but still sets playing.
        switch (mode) {
            case MODE_STREAM:
                new StreamPlayThread().start();
                break;
            case MODE_FILE:
                new FilePlayThread().start();
                // In file mode the cancel flag is cleared after the thread has started.
                cancelled = false;
                break;
            case MODE_RESOURCE:
                new ResourcePlayThread().start();
                break;
        }
        // The flag is set right after the thread starts and may come before its first write.
        playing = true;
    }

    public final void vibrate() {
        Vibrator vibrator = (Vibrator) EvdenexIMApp.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        // Vibration pattern: no delay, 1000 ms on, 500 ms off, 1000 ms on; -1 means it does not
        // repeat.
        vibrator.vibrate(new long[]{0, 1000, 500, 1000}, -1);
    }

    /**
     * Only sets the flag; each thread stops at its next check, and in stream mode playback
     * continues until the queue is empty.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * download and play
     */
    public void fetchAndPlay() {
        // Nothing is done when no sender name resolves, and loading stays false, so the stream
        // thread does not wait.
        String name = resolveSenderName();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // Set before the lookup so that a stream thread started meanwhile waits for the
        // announcement.
        loading = true;
        String content = EvdenexIMApp.getInstance().getString(R.string.str_from, name);
        // The cached TTS file is keyed by the MD5 of the full announcement text, so a given sender
        // name maps to the same file each time.
        File file = StorageUtils.getTtsFile(CommonUtils.md5(content));
        // A cached file is read at once on the calling thread; otherwise the download fills a list
        // and prepends it when complete.
        if (file.exists()) {
            loadFile(file);
        } else {
            // onStart creates the list before any data arrives; onError only clears loading, so
            // nothing is prepended.
            DownloadManager.getInstance().download(content, new DownloadManager.DownloadCallback() {
                public ArrayList<byte[]> buffer;

                @Override
                public void onData(byte[] data) {
                    buffer.add(data);
                }

                @Override
                public void onComplete() {
                    // Same rule as loadFile: 20 ms per received chunk.
                    duration = buffer.size() * (long) SILENCE_DELAY;
                    prependPackets(buffer);
                    loading = false;
                }

                @Override
                public void onStart() {
                    buffer = new ArrayList<>();
                }

                @Override
                public void onError() {
                    loading = false;
                }
            });
        }
    }

    /**
     * Stops playback from the caller's side: it resets the bar, cancels and releases the track,
     * and reports -1 to the listener.
     */
    public void stop() {
        // Clearing the app's login flag ends the loops in which the stream thread sleeps while
        // that flag is set.
        EvdenexIMApp.getInstance().setLoginFlag(false);
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        playing = false;
        cancelled = true;
        if (audioTrack != null) {
            audioTrack.release();
        }
        if (listener != null) {
            listener.onStopped(VoicePlayer.this, -1L);
        }
    }

    public void setOnEventListener(OnPlayListener listener) {
        this.listener = listener;
    }

    /**
     * 播放音频线程（实时语音、文件语音）
     */
    public class StreamPlayThread extends Thread {
        /**
         * Waits for buffered data and plays an optional prompt, then drains the queue frame by
         * frame until it is cancelled and empty. Each frame goes to the speaker or to the listener
         * for BLE, and may be written to the voice file.
         */
        @Override
        public void run() {
            // The device UUID bytes are the key that ByteXorCipher.xor applies to each frame
            // written to the file; the file thread uses the same key when reading it back.
            String token = DeviceUtil.getDeviceUUID(EvdenexIMApp.getInstance());
            long totalVolumnDuration = 0L;
            FileOutputStream outputStream = null;
            try {
                SkipController.getInstance().setSkipRequested(false);
                int count = 0;
                // The wait for an announcement is capped at 300 × 100 ms, which is 30 seconds.
                while (loading && count++ < 300) {
                    sleep(100);
                    lastActivityTime = System.currentTimeMillis();
                }
                // The thread makes no progress while the app's login flag is set; stop() clears
                // that flag.
                while (EvdenexIMApp.getInstance().getLoginFlag()) {
                    sleep(STREAM_LOAD_WAIT_MS);
                    lastActivityTime = System.currentTimeMillis();
                }
                // Playback starts once four packets are buffered, or ends early when the idle
                // timeout sets cancelled.
                while (packets.size() < 4 && !cancelled) {
                    long now = System.currentTimeMillis();
                    if ((now - lastActivityTime) > STREAM_MAX_IDLE_MS) {
                        cancelled = true;
                    }
                    sleep(STREAM_LOAD_WAIT_MS);
                }
                if (listener != null) {
                    listener.onPrepare(VoicePlayer.this);
                    sleep(200);
                }
                // play prompt
                if (promptEnabled) {
                    // The stored preference picks the longer start prompt or the short voice
                    // prompt; if the player reports no duration, 10 s or 3 s is used.
                    boolean isStart = AppPrefs.getCurrentUserPrefs().getBoolean("keyFirstPlayDelay");
                    int resId = isStart ? R.raw.startvoice_extend_cn : R.raw.voice_prompt;
                    MediaPlayer mediaPlayer = MediaPlayer.create(EvdenexIMApp.getInstance(), resId);
                    mediaPlayer.setOnCompletionListener(player -> onPromptComplete(player));
                    mediaPlayer.start();
                    vibrate();
                    int duration = mediaPlayer.getDuration();
                    if (duration <= 0) {
                        duration = isStart ? 10000 : 3000;
                    }
                    sleep(duration);
                }
                // Opened without append, so each stream session overwrites the session's voice
                // file.
                File file = new File(fileName);
                outputStream = new FileOutputStream(file, false);
                boolean canPlayAudioTrack = false;
                long startTime = 0L;
                playLoop:
                while (true) {
                    // The loop ends only when it is cancelled and every queued packet has been
                    // consumed, so packets already queued still play after cancel().
                    if (cancelled && packets.isEmpty()) {
                        // pad the BLE output with silence frames up to the minimum length
                        if (message.isWriteToBle() && message.getSkipType() != 1 && totalVolumnDuration < SILENCE_TAIL_MS) {
                            // One 20 ms silence frame is sent per missing 20 ms, e.g. a counter of
                            // 900 gives (1500 - 900) / 20 = 30 frames.
                            int silenceCount = (int) ((SILENCE_TAIL_MS - totalVolumnDuration) / 20L);
                            for (int i = 0; i < silenceCount; i++) {
                                if (listener != null) {
                                    byte[] silence = new byte[40];
                                    silence[0] = -72;
                                    silence[1] = -1;
                                    silence[2] = -2;
                                    listener.onPacket(silence);
                                    sleep(20);
                                }
                            }
                        }
                        // The closing tip plays only if the final frame went to the track; the BLE
                        // path and any skipped frame clear this flag.
                        if (canPlayAudioTrack && isReady() && tipPlaying) {
                            SystemClock.sleep(800);
                            MediaPlayer mediaPlayer = MediaPlayer.create(EvdenexIMApp.getInstance(), R.raw.start_record_tip);
                            mediaPlayer.setOnCompletionListener(player -> player.release());
                            mediaPlayer.start();
                        }
                        break;
                    }
                    // While the login flag is set, the loop idles and keeps the idle clock fresh
                    // so that the timeout does not fire.
                    if (EvdenexIMApp.getInstance().getLoginFlag()) {
                        sleep(STREAM_LOAD_WAIT_MS);
                        lastActivityTime = System.currentTimeMillis();
                        continue;
                    }
                    // STREAM_MAX_IDLE_MS 10 sec时间退出
                    if (System.currentTimeMillis() - lastActivityTime > STREAM_MAX_IDLE_MS) {
                        // The flag only stops new waiting; packets already queued are still
                        // drained before the loop exits.
                        cancelled = true;
                    }
                    // With nothing queued and no network connection or no token, the stream is
                    // cancelled and the track released.
                    if (!cancelled && packets.isEmpty() && (!NetworkUtil.isNetworkAvailable(EvdenexIMApp.getInstance().getAppContext()) || !NetworkUtil.isConnected(EvdenexIMApp.getInstance().getAppContext()) || TextUtils.isEmpty(EvdenexIMApp.getInstance().token))) {
                        cancelled = true;
                        if (audioTrack != null) {
                            audioTrack.release();
                        }
                    }
                    // A skip is honored only once per message: skip type 0 becomes 1, the track is
                    // released, and the listener gets the time played so far.
                    if (SkipController.getInstance().isSkipRequested() && message.getSkipType() == 0) {
                        SkipController.getInstance().setSkipRequested(false);
                        message.setSkipType(1);
                        if (audioTrack != null) {
                            audioTrack.release();
                        }
                        if (listener != null) {
                            listener.onSkip(VoicePlayer.this, getSkipType(), totalVolumnDuration);
                        }
                    }
                    byte[] packetData;
                    // A packet is taken under the list lock so that it cannot race with addPacket
                    // or prependPackets.
                    synchronized (packets) {
                        packetData = packets.isEmpty() ? null : packets.remove(0);
                    }
                    if (packetData == null) {
                        sleep(STREAM_LOAD_WAIT_MS);
                        continue;
                    }
                    if (packetData != null && packetData.length != 0) {
                        // Each packet is cut into 40-byte frames and trailing bytes that do not
                        // fill a frame are ignored, e.g. 400 bytes give 10 frames.
                        int packetCount = packetData.length / 40;
                        for (int i = 0; i < packetCount; i++) {
                            if (TextUtils.isEmpty(EvdenexIMApp.getInstance().token)) {
                                break playLoop;
                            }
                            if (SkipController.getInstance().isSkipRequested() && message.getSkipType() == 0) {
                                SkipController.getInstance().setSkipRequested(false);
                                message.setSkipType(1);
                                if (audioTrack != null) {
                                    audioTrack.release();
                                }
                                if (listener != null) {
                                    listener.onSkip(VoicePlayer.this, getSkipType(), totalVolumnDuration);
                                }
                            }
                            byte[] frameData = new byte[40];
                            System.arraycopy(packetData, i * 40, frameData, 0, 40);
                            // Frames are written to the file only after the counter reaches
                            // duration, so the announcement is not stored with the voice.
                            if (totalVolumnDuration >= duration) {
                                outputStream.write(ByteXorCipher.xor(frameData, token.getBytes()));
                            }
                            // After a skip, or when the speaker is off, frames are neither played
                            // nor forwarded but may still be written to the file.
                            if (message.getSkipType() != 1 && speakerOn) {
                                if (!message.isWriteToBle()) {
                                    // A routing change requested through setUseEarpiece takes
                                    // effect here, before the next frame is decoded.
                                    if (trackResetPending) {
                                        trackResetPending = false;
                                        resetAudioTrack();
                                    }
                                    if (!EvdenexIMApp.getInstance().getLoginFlag() && message.isAutoPlay()) {
                                        short[] shortData = new short[320];
                                        // Each frame decodes into 320 samples, which is 20 ms at
                                        // 16 kHz; a result of zero or less is dropped.
                                        int ret = OpusCodec.decodeBytes(frameData, shortData);
                                        new StringBuilder().append("OpusCodec.decodeBytes ret = ").append(ret);
                                        if (ret > 0) {
                                            audioTrack.write(shortData, 0, shortData.length);
                                            canPlayAudioTrack = true;
                                        }
                                    }
                                    // Speaker playback skips the BLE forwarding and pacing below,
                                    // which are for frames written to BLE.
                                    continue;
                                }
                                if (listener != null) {
                                    listener.onPacket(frameData);
                                }
                                // The pacing clock restarts at the first frame of each packet.
                                if (i == 0) {
                                    startTime = System.currentTimeMillis();
                                }
                                // pace BLE frames at roughly 15 ms each
                                long sleepTime = (startTime > 0 ? System.currentTimeMillis() - startTime : 0);
                                // Frame i should go out (i + 1) × 15 ms after the start, e.g. for
                                // i = 2 with 30 ms elapsed it sleeps 15 ms. It does not sleep when
                                // behind or when more than 20 ms ahead.
                                long d = (i + 1) * 15 - sleepTime;
                                if (d > 0 && d <= 20) {
                                    sleep(d);
                                }
                            }
                            // Reached only when the frame did not go to the track, so the closing
                            // tip after the loop plays only if the last frame was played.
                            canPlayAudioTrack = false;
                        }
                        // The counter grows by half the packet's byte length, e.g. 200 for a
                        // 400-byte packet.
                        totalVolumnDuration += packetData.length / 2;
                        if (packets.isEmpty()) {
                            sleep(STREAM_LOAD_WAIT_MS);
                        }
                    }
                }
            } catch (Exception e) {
                Logger3.log(e.toString());
                setReady(false);
            } finally {
                try {
                    // Cleanup always runs: the queue is emptied and the player cancelled, so a
                    // later addPacket does not leave stale data for the next run.
                    packets.clear();
                    cancelled = true;
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (audioTrack != null) {
                        audioTrack.release();
                    }
                    // A skip made during playback advances from 1 to 2 when the thread ends.
                    if (message.getSkipType() == 1) {
                        sleep(100);
                        message.setSkipType(2);
                    }
                    if (listener != null) {
                        // Reports the final state with the announcement's duration taken off the
                        // counter.
                        listener.onSkip(VoicePlayer.this, getSkipType(), totalVolumnDuration - duration);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Called when the prompt player completes; clearing promptEnabled stops the prompt from
         * playing again on a later start.
         */
        public final void onPromptComplete(MediaPlayer player) {
            player.release();
            promptEnabled = false;
        }
    }

    /**
     * Plays a stored voice file frame by frame, keeping the SeekBar in step. It also handles
     * seeking, routing changes and restarts while playing.
     */
    public class FilePlayThread extends Thread {
        @Override
        public void run() {
            String token = DeviceUtil.getDeviceUUID(EvdenexIMApp.getInstance());
            try {
                // A missing path or missing file is reported as -2, and onPrepare is not called.
                if (TextUtils.isEmpty(fileName)) {
                    Logger3.log("文件路径不存在");
                    if (listener != null) {
                        listener.onStopped(VoicePlayer.this, -2L);
                    }
                    return;
                }
                if (!new File(fileName).exists()) {
                    Logger3.log("文件不存在");
                    if (listener != null) {
                        listener.onStopped(VoicePlayer.this, -2L);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onPrepare(VoicePlayer.this);
                }
                inputStream = new FileInputStream(fileName);
                // available() is used as the file length here; the SeekBar maximum and the final
                // reported time are both based on it.
                totalSize = inputStream.available();
                if (seekBar != null) {
                    // Recomputed here because the bar may have been set up before totalSize was
                    // known, when the maximum was zero.
                    seekBar.setMax((int) (totalSize / 48L));
                }
                new StringBuilder().append("playback opus file:").append(fileName)
                        .append(" size = ").append(totalSize).append(" bytes.");
                // File frames are 48 bytes, while stream frames are 40.
                byte[] buffer = new byte[48];
                short[] pcm = new short[320];
                while (!cancelled) {
                    // Reads stop while the user drags, so the skip in onStopTrackingTouch runs
                    // between reads.
                    while (seeking) {
                        sleep(20);
                    }
                    // A routing change from setUseEarpiece takes effect before the next frame is
                    // decoded.
                    if (trackResetPending) {
                        trackResetPending = false;
                        resetAudioTrack();
                    }
                    // Restart: the file is reopened from the start and the bar is reset. The 200
                    // ms pause comes before the new stream is opened.
                    if (audioFocusRequested) {
                        inputStream.close();
                        if (seekBar != null) {
                            progress = 0;
                            seekBar.setProgress(0);
                        }
                        sleep(200);
                        inputStream = new FileInputStream(fileName);
                        audioFocusRequested = false;
                        continue;
                    }
                    Arrays.fill(buffer, (byte) 0);
                    // The buffer and PCM array are zeroed first, so a short last read decodes with
                    // zero padding.
                    int read = inputStream.read(buffer);
                    Arrays.fill(pcm, (short) 0);
                    if (read < 0) {
                        break;
                    }
                    progress++;
                    // The inverse of the stream thread's file write: the same device UUID key is
                    // applied before decoding.
                    byte[] decrypted = ByteXorCipher.xor(buffer, token.getBytes());
                    int ret = OpusCodec.decodeBytes(decrypted, pcm);
                    if (ret > 0) {
                        audioTrack.write(pcm, 0, pcm.length);
                    }
                    if (seekBar != null) {
                        seekBar.setProgress(progress);
                    }
                }
                // The tip plays 800 ms after the end of the file, and only if playback finished
                // without a cancel.
                SystemClock.sleep(800);
                if (!cancelled && tipPlaying) {
                    MediaPlayer mediaPlayer = MediaPlayer.create(EvdenexIMApp.getInstance(), R.raw.start_record_tip);
                    mediaPlayer.setOnCompletionListener(player -> player.release());
                    mediaPlayer.start();
                }
            } catch (Exception e) {
                Logger3.log(e.toString());
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                        inputStream = null;
                    }
                    playing = false;
                    // Only a natural end or an error reaches this block uncancelled; stop() has
                    // already released the track and notified the listener.
                    if (!cancelled) {
                        cancelled = true;
                        if (audioTrack != null) {
                            audioTrack.release();
                        }
                        if (listener != null) {
                            // The reported time is the frame count × 20 ms, e.g. a 4800-byte file
                            // gives 100 × 20 = 2000.
                            listener.onStopped(VoicePlayer.this, totalSize / 48L * 20L);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 播放资源音频线程
     */
    public class ResourcePlayThread extends Thread {
        /**
         * Plays each path's TTS audio in order, reading cached files first and downloading the
         * rest, then releases the track and reports skip type 0 with time 0.
         */
        @Override
        public void run() {
            try {
                // A null or empty path list is reported through onSkip with -2.
                if (paths == null || paths.length == 0) {
                    Logger3.log("文件路径不存在");
                    if (listener != null) {
                        listener.onSkip(VoicePlayer.this, 0, -2L);
                    }
                    return;
                }
                // With focus requested, the track is rebuilt so that it uses the current routing
                // field.
                if (useAudioFocus) {
                    AudioFocusUtil.requestFocus();
                    resetAudioTrack();
                }
                if (listener != null) {
                    listener.onPrepare(VoicePlayer.this);
                }
                // An optional prompt plays first, and the thread sleeps for its length or for 3 s
                // when no length is known; promptResId is cleared once it completes.
                if (promptResId > 0) {
                    MediaPlayer mediaPlayer = MediaPlayer.create(EvdenexIMApp.getInstance(), promptResId);
                    mediaPlayer.setOnCompletionListener(player -> {
                        player.release();
                        promptResId = 0;
                    });
                    mediaPlayer.start();
                    int duration = mediaPlayer.getDuration();
                    // The sleep keeps the prompt from overlapping the TTS audio written below.
                    sleep(duration > 0 ? duration : 3000L);
                }
                byte[] buffer = new byte[SILENCE_FRAME_LEN];
                short[] pcm = new short[320];
                for (String path : paths) {
                    if (!TextUtils.isEmpty(path)) {
                        // Empty paths are skipped. The cache is keyed by the MD5 of the path text,
                        // the same rule fetchAndPlay uses.
                        File file = StorageUtils.getTtsFile(CommonUtils.md5(path));
                        if (file.exists()) {
                            FileInputStream inputStream = null;
                            try {
                                inputStream = new FileInputStream(file);
                                while (true) {
                                    Arrays.fill(buffer, (byte) 0);
                                    Arrays.fill(pcm, (short) 0);
                                    int ret = inputStream.read(buffer);
                                    if (ret < 0) {
                                        break;
                                    }
                                    // Each 40-byte frame decodes into 320 samples, and frames that
                                    // fail to decode are dropped.
                                    if (OpusCodec.decodeBytes(buffer, pcm) > 0) {
                                        audioTrack.write(pcm, 0, pcm.length);
                                    }
                                }
                                inputStream.close();
                            } catch (IOException e) {
                                Logger3.log(e.toString());
                            } finally {
                                if (inputStream != null) {
                                    try {
                                        inputStream.close();
                                    } catch (IOException ignored) {
                                    }
                                }
                            }
                        } else {
                            // Downloaded chunks are decoded and written as they arrive; the thread
                            // waits until onComplete or onError clears loading before moving on to
                            // the next path.
                            loading = true;
                            DownloadManager.getInstance().download(path, new DownloadManager.DownloadCallback() {
                                public final short[] pcm = new short[320];

                                @Override
                                public void onData(byte[] data) {
                                    Arrays.fill(pcm, (short) 0);
                                    int ret = OpusCodec.decodeBytes(data, pcm);
                                    if (ret > 0) {
                                        audioTrack.write(pcm, 0, pcm.length);
                                    }
                                }

                                @Override
                                public void onComplete() {
                                    loading = false;
                                }

                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onError() {
                                    loading = false;
                                }
                            });
                            // Polls every 100 ms. The wait has no time limit, so it ends only when
                            // the download callback fires.
                            while (loading) {
                                SystemClock.sleep(100);
                            }
                        }
                    }
                }
                SystemClock.sleep(800);
            } catch (Exception e) {
                Logger3.log(e.toString());
            } finally {
                try {
                    // The track is released and focus abandoned even after an exception, before
                    // the listener is told playback ended.
                    if (audioTrack != null) {
                        audioTrack.release();
                    }
                    if (useAudioFocus) {
                        AudioFocusUtil.abandonFocus();
                    }
                    if (listener != null) {
                        listener.onSkip(VoicePlayer.this, 0, 0L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
