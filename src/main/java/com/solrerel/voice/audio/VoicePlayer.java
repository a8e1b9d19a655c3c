/*
 * Plays voice messages made of 40-byte Opus frames, decoded to 16 kHz mono 16-bit PCM and written
 * to an AudioTrack. Audio comes either live from an in-memory queue of received chunks or from an
 * encrypted file on disk. In cache mode, pushPartVoiceData feeds a shared list that a background
 * thread drains; each frame is encrypted with the device UUID and saved to a .ptt file, and then
 * either played or handed to the listener. ttsBroadcast can put a spoken sender-name prelude at
 * the front of that list. In file mode a second thread reads 48-byte frames, decrypts and decodes
 * them, while a SeekBar supplied by ViewHolderController drives skips and progress. Caller threads
 * and the playback thread share the flags mStarted, mEndTag, replay, switchSpeakerMode and
 * needTTSBroadcast, and both threads report through OnPlayerEventListener with onStarting and then
 * onFinished.
 */
package com.solrerel.voice.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.SeekBar;

import com.evrovan.tts.TTSPlayer;
import com.evrovan.tts.ZhiyinInitInfo;
import com.evrovan.tts.listener.TTSPlayerListener;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.entity.GroupMemberBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.network.Payload;
import com.solrerel.voice.util.AESCipher;
import com.solrerel.voice.util.AudioManagerUtil;
import com.solrerel.voice.util.ByteUtil;
import com.solrerel.voice.util.DeviceUtil;
import com.solrerel.voice.util.FileUtil;
import com.solrerel.voice.util.LogUtils;
import com.solrerel.voice.util.NetworkUtils;
import unnamed.ToastUtil;
import com.solrerel.voice.util.Utils;
import com.solrerel.voice.util.VoiceWindowUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import net.evdenex.imui.msglist.messages.ViewHolderController;

public class VoicePlayer {

    public static final int PLAYBACK_MODE_CACHE = 1; //播放内存缓存中的语音数据
    public static final int PLAYBACK_MODE_FILE = 2; //播放语音文件
    public static final int PLAYBACK_MODE_NOT_PLAY = 3; //不播放

    private static final String tag = VoicePlayer.class.getSimpleName();
    /**
     * These negative codes travel in onFinished's duration argument in place of a length in
     * milliseconds.
     */
    public static final int PLAYBACK_STOP = -1;
    public static final int FILE_NOT_EXIST = -2;
    public static final int PLAYBACK_EXCEPTION = -3;
    /**
     * 320 samples at 16000 Hz is 20 ms, which is why frame counts are turned into durations by
     * multiplying by 20.
     */
    private static final int PCM_ONE_FRAME_LENGTH = 320;

    private AudioTrack mTrack;
    private Payload.EvdenexMsg mMsg;
    /**
     * add, addAll and remove(0) lock on the list itself, but the playback loop reads size()
     * without the lock.
     */
    private final ArrayList<byte[]> mCache = new ArrayList<byte[]>();//内存缓存
    private String mOpusFilePath;
    private OnPlayerEventListener mEventListener;
    /**
     * The cache thread ends playback once this is more than 10000 ms old; its wait loops keep
     * refreshing it so that waiting is not counted as silence.
     */
    private long mLastReceivedDataTick;
    private boolean mStarted = false;
    /**
     * In cache mode the loop still drains chunks already queued after this is set; in file mode
     * the loop breaks on its next pass.
     */
    private boolean mEndTag = false;
    private int mPlayMode;
    /**
     * This stays 0 until the file thread opens the stream, so the SeekBar max set from the
     * constructor is 0 at first.
     */
    private long fsize;
    /**
     * The SeekBar listener skips this stream from the UI thread while the file thread reads from
     * it.
     */
    private FileInputStream stream;
    private SeekBar seekBar;
    /**
     * Counts frames read; a seek moves it by the same number of frames it skips.
     */
    private int progress;
    /**
     * When set, the file thread closes the stream and reopens the file from the start.
     */
    private boolean replay = false;
    private int partCount = 0;
    /**
     * In cache mode, the prompt tone after the last frame plays only when this is true.
     */
    private boolean complete;
    private int partNumber;
    private boolean isCanPlay;
    private boolean speakerMode;
    private boolean switchSpeakerMode = false;

    private boolean seekBarIsTouching = false;

    /**
     * While true, the cache thread holds off playback so the prelude frames can reach the front of
     * the queue first.
     */
    private boolean needTTSBroadcast;

    private TTSPlayer ttsPlayer;

    /**
     * Prelude length in ms (frames × 20). Prelude frames are kept out of the saved file, and this
     * value is subtracted from the duration reported on finish.
     */
    private long ttsDuration;
    private static final int OPUS_ONE_FRAME_LENGTH = 40;
    /**
     * 40-byte frames are stored as 48 bytes each in the file, so file offsets and SeekBar
     * positions are counted in units of 48.
     */
    private static final int ENCRYPT_OPUS_ONE_FRAME_LENGTH = 48;

    /**
     * 构造方法.
     */
    VoicePlayer(Payload.EvdenexMsg msg) {
        // Cache mode saves the received voice under a path derived from the session id, so playing
        // it later uses the same file.
        mPlayMode = PLAYBACK_MODE_CACHE;
        mMsg = msg;
        mOpusFilePath = getRecFilePath(msg.getSessionId());
    }

    /**
     * 构造方法.
     *
     * @param filePath 音频文件路径
     */
    public VoicePlayer(String filePath) {
        // File mode has no message, so getSessionID and getSkipType return their defaults.
        mPlayMode = PLAYBACK_MODE_FILE;
        mOpusFilePath = filePath;
        mMsg = null;
        initSeekBar();

        // The SeekBar is bound again whenever a view is added, so the listener follows whichever
        // SeekBar ViewHolderController currently holds.
        ViewHolderController.getInstance().setOnAddedViewListener(new ViewHolderController.OnAddedViewListener() {
            @Override
            public void onAddedView() {
                initSeekBar();
            }
        });
    }


    public void setOnEventListener(OnPlayerEventListener listener) {
        mEventListener = listener;
    }

    /**
     * Max is the number of encrypted frames; for example, a 4800-byte file gives 4800 / 48 = 100.
     */
    private void initSeekBar() {
        seekBar = ViewHolderController.getInstance().getSeekBar();
        if (null != seekBar) {
            seekBar.setMax((int) (fsize / ENCRYPT_OPUS_ONE_FRAME_LENGTH));
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                int preProgress;

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // While the user drags, preProgress keeps the value from before the touch, so
                    // the offset below measures only the drag.
                    if (!seekBarIsTouching) this.preProgress = progress;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    seekBarIsTouching = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Dragging from 10 to 30 skips (30 − 10) × 48 = 960 bytes. A backward drag
                    // passes a negative count to skip, and if the stream cannot skip back, the
                    // IOException path shows a toast and reports PLAYBACK_EXCEPTION.
                    try {
                        int offsetProgress = seekBar.getProgress() - preProgress;
                        if (null != stream) {
                            stream.skip(offsetProgress * ENCRYPT_OPUS_ONE_FRAME_LENGTH);
                        }
                        progress += offsetProgress;
                        seekBarIsTouching = false;
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtil.show(seekBar.getContext(), R.string.str_not_support_operation_tip);
                        if (null != mEventListener)
                            mEventListener.onFinished(VoicePlayer.this, PLAYBACK_EXCEPTION);
                    }
                }
            });
        }
    }

    /**
     * 获取录音文件路径.
     */
    private String getRecFilePath(String fileName) {

        // The folder under external storage is created when missing, and the file name is the
        // session id plus ".ptt".
        String opusFilePath = Environment.getExternalStorageDirectory().getPath();
        opusFilePath += "/weifeng/voice";

        File folder = new File(opusFilePath);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        String fname = fileName + ".ptt";
        return folder.getPath() + '/' + fname;
    }

    /**
     * Unlike the file-path constructor, this does not bind the SeekBar.
     */
    public void setVoiceFilePath(String filePath) {
        mPlayMode = PLAYBACK_MODE_FILE;
        mOpusFilePath = filePath;
        mMsg = null;
    }

    public boolean isStarted() {
        return mStarted;
    }

    /**
     * True only when the end has been flagged and the queue is empty.
     */
    boolean isFinished() {
        return mEndTag && mCache.size() == 0;
    }

    public void start() {
        // forceSpeaker true means the media stream is always used.
        start(true, true);
    }

    public void start(boolean isCanPlay) {
        start(isCanPlay, true);
    }

    /**
     * 描述：开始播放.
     */
    public void start(boolean isCanPlay, boolean forceSpeaker) {
        // The earpiece voice-call stream is chosen only when forceSpeaker is false and no headset
        // is connected; otherwise the media stream is used.
        this.isCanPlay = isCanPlay;
        boolean speaker = true;
        if (!forceSpeaker && !AudioManagerUtil.isConnectedHeadset(EvdenexIMApp.getInstance()))
            speaker = false;
        // The track buffer is four times the platform minimum for 16 kHz mono 16-bit.
        int sizeInBytes = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        int streamType = speaker ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL;
        int usage = speaker ? AudioAttributes.USAGE_MEDIA : AudioAttributes.USAGE_VOICE_COMMUNICATION;
        mTrack = new AudioTrack(new AudioAttributes.Builder().setUsage(usage).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setLegacyStreamType(streamType).build(),
                new AudioFormat.Builder().setSampleRate(16000).setChannelMask(AudioFormat.CHANNEL_OUT_MONO).setEncoding(AudioFormat.ENCODING_PCM_16BIT).build(),
                sizeInBytes * 4, AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE);
        if ((mTrack.getState() == AudioTrack.STATE_INITIALIZED) && (mTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING))
            mTrack.play();
        // PLAYBACK_MODE_NOT_PLAY still builds the track and marks the player started, but runs no
        // thread.
        switch (mPlayMode) {
            case PLAYBACK_MODE_CACHE:
                new ThreadDecodeAndPlaybackCache().start();
                break;
            case PLAYBACK_MODE_FILE:

                // mEndTag is cleared before the thread is started. The thread tests it on its
                // first loop, so a stale true would end it at once.
                mEndTag = false;
                new ThreadDecodeAndPlaybackFile().start();
                break;
            case PLAYBACK_MODE_NOT_PLAY:
                break;
        }
        mStarted = true;
    }

    /**
     * Only sets the flag; the playback thread sees it on its next pass and does its own cleanup.
     */
    public void stop() {
        mEndTag = true;
    }

    /**
     * Releases the track at once and reports PLAYBACK_STOP. In cache mode the thread's cleanup
     * still calls onFinished afterwards with its own size; in file mode the cleanup sees mEndTag
     * already set and does not report again.
     */
    public void voiceStop() {

        EvdenexIMApp.getInstance().setVoiceMsgWaitPlay(false);
        if (seekBar != null) seekBar.setProgress(0);
        mStarted = false;
        mEndTag = true;
        if (mTrack != null) mTrack.release();
        if (null != mEventListener) mEventListener.onFinished(this, PLAYBACK_STOP);
    }

    public void setSpeakerMode(boolean speakerMode) {
        this.speakerMode = speakerMode;
        // The next pass of either playback loop rebuilds the track with the new routing.
        switchSpeakerMode = true;
        // In file mode, switching to the earpiece during playback also restarts the file from the
        // beginning.
        if (mPlayMode == PLAYBACK_MODE_FILE)
            if (!speakerMode && mStarted && !mEndTag && !replay) replay = true;
    }

    /**
     * The old track is flushed and released first. The new track uses the same format as start,
     * but routing comes from speakerMode instead of the headset check.
     */
    private void resetAudioTrack() {
        if (mTrack != null) {
            mTrack.flush();
            mTrack.release();
        }
        int sizeInBytes = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        int streamType = speakerMode ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL;
        int usage = speakerMode ? AudioAttributes.USAGE_MEDIA : AudioAttributes.USAGE_VOICE_COMMUNICATION;
        mTrack = new AudioTrack(new AudioAttributes.Builder().setUsage(usage).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setLegacyStreamType(streamType).build(),
                new AudioFormat.Builder().setSampleRate(16000).setChannelMask(AudioFormat.CHANNEL_OUT_MONO).setEncoding(AudioFormat.ENCODING_PCM_16BIT).build(),
                sizeInBytes * 4, AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE);
        if ((mTrack.getState() == AudioTrack.STATE_INITIALIZED) && (mTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING))
            mTrack.play();
    }

    void pushPartVoiceData(byte[] partData) {
        // Chunks are ignored unless in cache mode; each accepted chunk refreshes the silence
        // timer.
        if (mPlayMode != PLAYBACK_MODE_CACHE) return;
        synchronized (mCache) {
            mCache.add(partData);
        }
        mLastReceivedDataTick = System.currentTimeMillis();
    }

    /**
     * Inserts at index 0, so prelude frames play before any voice chunks already queued. Unlike
     * pushPartVoiceData, there is no mode check.
     */
    private void pushTTSData(ArrayList<byte[]> partData) {
        synchronized (mCache) {
            mCache.addAll(0, partData);
        }
        mLastReceivedDataTick = System.currentTimeMillis();
    }

    /**
     * Gets msg.
     *
     * @return the msg
     */
    Payload.EvdenexMsg getMsg() {
        return mMsg;
    }

    String getSessionID() {
        if (mMsg == null) return "";
        return mMsg.getSessionId();
    }

    String getFilePath() {
        return mOpusFilePath;
    }

    public int getPlayMode() {
        return mPlayMode;
    }

    int getSkipType() {
        // Skip type is 0 until the cache thread handles a skip (1), and becomes 2 once that thread
        // has finished.
        if (mMsg == null) return 0;
        else
            return mMsg.getSkipType();
    }

    private class ThreadDecodeAndPlaybackCache extends Thread {
        @Override
        public void run() {
            // The device UUID bytes are the AES key for saved frames, and the file thread uses the
            // same key to decrypt them.
            String devUUID = DeviceUtil.getDeviceUUID(EvdenexIMApp.getInstance());
            FileOutputStream outputStream = null;
            long size = 0;
            try {
                VoiceWindowUtil.getInstance().setSkip(false);
                while (needTTSBroadcast) {
                    Thread.sleep(80);
                    mLastReceivedDataTick = System.currentTimeMillis();
                }

                while (EvdenexIMApp.getInstance().isVoiceMsgWaitPlay()) {
                    Thread.sleep(80);
                    mLastReceivedDataTick = System.currentTimeMillis();
                }
                // Pre-buffers until at least 4 chunks are queued. For example, if 2 chunks arrive
                // and then nothing for over 10000 ms, the end is flagged and those 2 are still
                // drained below.
                while (mCache.size() < 4 && !mEndTag) {
                    if (System.currentTimeMillis() - mLastReceivedDataTick > 10000L) {
                        LogUtils.i(tag, "5s no data. mark end.");
                        mEndTag = true;
                    }
                    Thread.sleep(80);
                }
                if (null != mEventListener) {
                    mEventListener.onStarting(VoicePlayer.this);
                    // The 200 ms pause after onStarting happens only when a listener is set.
                    Thread.sleep(200);
                }

                short[] mOpusBytes;
                File file = new File(mOpusFilePath);

                // append is false, so each playback rewrites the saved file from empty.
                outputStream = new FileOutputStream(file, false);
                mOpusBytes = new short[PCM_ONE_FRAME_LENGTH];
                long frameBeginPlayTime = 0;
                boolean needPlaySpeaker = false;

                while (true) {
                    // The loop exits only here, once the end is flagged and the queue is empty.
                    if (mEndTag && mCache.size() <= 0) {
                        // The tone plays only if the last frame went to the speaker: 8000 zero
                        // samples (0.5 s at 16 kHz), then the raw tone, whose MediaPlayer releases
                        // itself on completion.
                        if (needPlaySpeaker && isComplete()) {
                            //补0.5秒静音后播放提示音
                            short[] data = new short[8000];
                            Arrays.fill(data, (short) 0);
                            mTrack.write(data, 0, 8000);

                            MediaPlayer mp = MediaPlayer.create(EvdenexIMApp.getInstance(), R.raw.start_record_tip);
                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }
                            });
                            mp.start();
                        }
                        break;
                    }

                    if (EvdenexIMApp.getInstance().isVoiceMsgWaitPlay()) {
                        Thread.sleep(80);
                        mLastReceivedDataTick = System.currentTimeMillis();
                        continue;
                    }

                    if (System.currentTimeMillis() - mLastReceivedDataTick > 10000L) {
                        LogUtils.i(tag, "5s no data. mark end.");
                        mEndTag = true;
                    }

                    if (!mEndTag && mCache.size() == 0) {
                        // With an empty queue and no network, or an empty token, no more data can
                        // arrive, so playback ends now rather than waiting for the timeout.
                        if (!NetworkUtils.isAvailable(EvdenexIMApp.getAppContext()) || !NetworkUtils.isConnected(EvdenexIMApp.getAppContext()) || TextUtils.isEmpty(EvdenexIMApp.getInstance().token)) {
                            mEndTag = true;
                            if (mTrack != null) mTrack.release();
                        }
                    }

                    // On a skip, the track is released and the size so far is reported. The loop
                    // keeps draining and saving frames, but the skipType 1 check below stops them
                    // from playing.
                    if (VoiceWindowUtil.getInstance().isSkip() && mMsg.getSkipType() == 0) {
                        VoiceWindowUtil.getInstance().setSkip(false);
                        mMsg.setSkipType(1);
                        if (mTrack != null) mTrack.release();

                        if (null != mEventListener) {
                            mEventListener.onFinished(VoicePlayer.this, size);
                        }
                    }

                    if (mCache.size() == 0) {
                        Thread.sleep(80);
                        continue;
                    }
                    byte[] chunk;
                    synchronized (mCache) {
                        chunk = mCache.remove(0);
                    }
                    // Null or empty chunks are dropped and do not add to size.
                    if (chunk == null) continue;
                    if (chunk.length == 0) continue;
                    // Bytes past the last whole 40-byte frame are not decoded; for example, a
                    // 100-byte chunk yields 2 frames.
                    int chunkFrames = chunk.length / OPUS_ONE_FRAME_LENGTH;
                    for (int i = 0; i < chunkFrames; ++i) {

                        byte[] opusBuff = new byte[OPUS_ONE_FRAME_LENGTH];
                        System.arraycopy(chunk, i * OPUS_ONE_FRAME_LENGTH, opusBuff, 0, OPUS_ONE_FRAME_LENGTH);
                        //TTS播报部分不写入文件
                        if (size >= ttsDuration) {
                            // Each prelude frame is its own chunk worth 20 ms, so with a 500 ms
                            // prelude, size reaches 500 after 25 chunks and later frames are
                            // saved.
                            outputStream.write(AESCipher.aesEncryptBytes(opusBuff, devUUID.getBytes()));
                        }
                        // A skipped message still gets its frames saved, but none are played.
                        if (mMsg.getSkipType() == 1) {
                            needPlaySpeaker = false;
                            continue;
                        }
                        if (isCanPlay) {
                            // When the message's isWriteToBle is true, frames go raw to
                            // onOpusBytes instead of being decoded.
                            if (!mMsg.isWriteToBle()) {
                                if (switchSpeakerMode) {
                                    switchSpeakerMode = false;
                                    // Rerouting happens between frames, so no frame is written to
                                    // a released track.
                                    resetAudioTrack();
                                }
                                // Decoding happens only for auto-play messages and while no other
                                // voice message is waiting.
                                if (!EvdenexIMApp.getInstance().isVoiceMsgWaitPlay() && mMsg.isAutoPlay()) {
                                    int res = OpusCodec.decodeBytes(opusBuff, mOpusBytes);
                                    Log.e("opusdec", "OpusCodec.decodeBytes ret = " + res);
                                    if (res > 0) {
                                        mTrack.write(mOpusBytes, 0, PCM_ONE_FRAME_LENGTH);
                                        needPlaySpeaker = true;
                                    }
                                }
                            } else {
                                if (null != mEventListener)
                                    mEventListener.onOpusBytes(opusBuff);
                                if (i == 0) frameBeginPlayTime = System.currentTimeMillis();

                                //按每帧15ms的节奏发送
                                long waitMS = 15 * (i + 1) - (frameBeginPlayTime > 0 ? (System.currentTimeMillis() - frameBeginPlayTime) : 0);
                                // Paces frames 15 ms apart from the chunk's first frame. For
                                // example, at i = 2 with 30 ms elapsed, 45 − 30 = 15 ms of sleep;
                                // no sleep happens when behind schedule or more than 20 ms ahead.
                                if (waitMS > 0 && waitMS <= 20) {
                                    Thread.sleep(waitMS);
                                }

                                needPlaySpeaker = false;
                            }
                        } else needPlaySpeaker = false;
                    }
                    // A 40-byte frame is 20 ms, so bytes / 2 gives milliseconds; a 400-byte chunk
                    // adds 200.
                    size += chunk.length / 2;
                    if (mCache.size() == 0) Thread.sleep(80);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // Cleanup runs on every exit path: the queue is emptied, the track released,
                    // and the duration reported minus the prelude.
                    mCache.clear();
                    mStarted = false;
                    mEndTag = true;
                    if (outputStream != null) outputStream.close();
                    if (mTrack != null) mTrack.release();
                    // The move from 1 to 2 waits 50 ms, so a skip is seen as done only after the
                    // thread has finished.
                    if (mMsg.getSkipType() == 1) {
                        Thread.sleep(50);
                        mMsg.setSkipType(2);
                    }
                    if (null != mEventListener) {
                        mEventListener.onFinished(VoicePlayer.this, size - ttsDuration);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    private class ThreadDecodeAndPlaybackFile extends Thread {
        @Override
        public void run() {
            String devUUID = DeviceUtil.getDeviceUUID(EvdenexIMApp.getInstance());
            try {
                // Both missing-path cases set mEndTag before returning, so the cleanup below does
                // not report a second time.
                if (TextUtils.isEmpty(mOpusFilePath)) {
                    LogUtils.e("文件路径不存在");
                    mEndTag = true;
                    if (null != mEventListener)
                        mEventListener.onFinished(VoicePlayer.this, FILE_NOT_EXIST);
                    return;
                }
                File file = new File(mOpusFilePath);
                if (!file.exists()) {
                    LogUtils.e("文件不存在");
                    mEndTag = true;
                    if (null != mEventListener)
                        mEventListener.onFinished(VoicePlayer.this, FILE_NOT_EXIST);
                    return;
                }
                if (null != mEventListener) mEventListener.onStarting(VoicePlayer.this);
                stream = new FileInputStream(mOpusFilePath);
                // available() gives the file length here, which sets the SeekBar range in 48-byte
                // frames.
                fsize = stream.available();
                if (null != seekBar) {
                    seekBar.setMax((int) (fsize / ENCRYPT_OPUS_ONE_FRAME_LENGTH));
                }
                LogUtils.d(tag, "playback opus file:" + mOpusFilePath + " size = " + fsize + " bytes.");

                byte[] eBuff = new byte[ENCRYPT_OPUS_ONE_FRAME_LENGTH];
                short[] buff = new short[PCM_ONE_FRAME_LENGTH];
                while (true) {
                    if (mEndTag) {
                        break;
                    }
                    // Reading holds while the user drags, so the skip on release lands before the
                    // next frame is read.
                    while (seekBarIsTouching) {
                        Thread.sleep(20);
                    }
                    if (switchSpeakerMode) {
                        switchSpeakerMode = false;
                        resetAudioTrack();
                    }
                    // The reopened stream starts at byte 0, and continue re-checks the end and
                    // routing flags before reading.
                    if (replay) {
                        stream.close();
                        if (null != seekBar) {
                            progress = 0;
                            seekBar.setProgress(progress);
                        }
                        Thread.sleep(200);
                        stream = new FileInputStream(mOpusFilePath);
                        replay = false;
                        continue;
                    }

                    // Zeroing first means a short final read leaves zeros in the unread tail.
                    Arrays.fill(eBuff, (byte) 0);
                    int res = stream.read(eBuff);
                    Arrays.fill(buff, (short) 0);
                    // Any non-negative read counts as one frame: it is decrypted with the device
                    // UUID, decoded, and 320 samples are written when decoding succeeds.
                    if (res >= 0) {
                        progress++;
                        byte[] encBuff = AESCipher.aesDecryptBytes(eBuff, devUUID.getBytes());
                        res = OpusCodec.decodeBytes(encBuff, buff);
                        if (res > 0) {
                            mTrack.write(buff, 0, PCM_ONE_FRAME_LENGTH);
                        }
                        if (null != seekBar) seekBar.setProgress(progress);
                        continue;
                    }

                    //文件读完，补0.5秒静音后播放提示音
                    if (!mEndTag) {
                        short[] data = new short[8000];
                        Arrays.fill(data, (short) 0);
                        mTrack.write(data, 0, 8000);

                        MediaPlayer mp = MediaPlayer.create(EvdenexIMApp.getInstance(), R.raw.start_record_tip);
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                        mp.start();
                    }
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // The stream is nulled so later SeekBar releases do not skip a closed stream.
                    if (null != stream) {
                        stream.close();
                        stream = null;
                    }
                    mStarted = false;
                    if (mTrack != null) mTrack.release();
                    // This reports only when nothing else flagged the end, such as a natural
                    // finish or an exception. Duration is frames × 20 ms; for example, a 4800-byte
                    // file gives 100 frames, or 2000 ms.
                    if (!mEndTag) {
                        mEndTag = true;
                        if (null != mEventListener) {
                            long size = fsize / ENCRYPT_OPUS_ONE_FRAME_LENGTH * 20L;
                            mEventListener.onFinished(VoicePlayer.this, size);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    void addPartCount() {
        this.partCount++;
    }

    int getPartCount() {
        return this.partCount;
    }

    boolean isComplete() {
        return complete;
    }

    void setComplete(boolean complete) {
        this.complete = complete;
    }

    public int getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(int partNumber) {
        this.partNumber = partNumber;
    }

    public boolean isCanPlay() {
        return isCanPlay;
    }

    void ttsBroadcast() {
        // With no sender name nothing happens, and needTTSBroadcast stays false, so playback does
        // not wait.
        String name = getSenderName();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        needTTSBroadcast = true;
        // The same name always gives the same id, so a prelude synthesized once is read back from
        // its file on later calls.
        String utteranceId = Utils.md5Encrypt(name);
        File ttsFile = FileUtil.getTtsFile(utteranceId);
        if (ttsFile.exists()) {
            appendTTSOpus(ttsFile);
        } else {
            ZhiyinInitInfo info = new ZhiyinInitInfo.Builder()
                    .setBaseUrl("api.zhiyin.evrovan.com")
                    .setAppid("YOUR_APP_ID")
                    .setAppkey("YOUR_APP_KEY")
                    .setUuid(DeviceUtil.loadDeviceInfo(EvdenexIMApp.getInstance()).devUUID)
                    .create();

            TTSPlayer.initZhiyinInfo(EvdenexIMApp.getInstance(), info);
            ttsPlayer = new TTSPlayer();
            ttsPlayer.init(EvdenexIMApp.getInstance(), new TTSPlayerListener() {
                byte[] pcm;

                @Override
                public void onSynBegin(String s) {
                    pcm = new byte[0];
                }

                @Override
                public void onSynSeg(String s, byte[] bytes) {
                    // Each segment is appended to the PCM built so far, growing the array by
                    // copying.
                    pcm = Arrays.copyOf(pcm, pcm.length + bytes.length);
                    System.arraycopy(bytes, 0, pcm, pcm.length - bytes.length, bytes.length);
                }

                @Override
                public void onSynEnd(String utteranceId, Float aFloat) {
                    // PCM is cut into whole 320-sample frames, and each is encoded to 40 bytes and
                    // both saved and queued; leftover samples are dropped. For example, 16000
                    // samples make 50 frames, so ttsDuration is 1000 ms.
                    FileOutputStream fos = null;
                    ArrayList<byte[]> tempData = new ArrayList<>();
                    try {
                        File file = new File(FileUtil.getTtsFilePath(utteranceId));
                        fos = new FileOutputStream(file);
                        short[] tmp = ByteUtil.byteArray2ShortArray(pcm);
                        short[] pcmBuff = new short[PCM_ONE_FRAME_LENGTH];
                        byte[] encBuff = new byte[OPUS_ONE_FRAME_LENGTH];
                        int frames = tmp.length / PCM_ONE_FRAME_LENGTH;
                        for (int i = 0; i < frames; ++i) {
                            Arrays.fill(pcmBuff, (short) 0);
                            Arrays.fill(encBuff, (byte) 0);
                            System.arraycopy(tmp, i * PCM_ONE_FRAME_LENGTH, pcmBuff, 0, pcmBuff.length);
                            int dataSize = OpusCodec.encodeBytes(pcmBuff, encBuff);
                            if (dataSize > 0) {
                                fos.write(encBuff);
                                // A copy is queued because encBuff is reused for the next frame.
                                byte[] tbuff = encBuff.clone();
                                tempData.add(tbuff);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs even after an IOException, so frames encoded so far are still
                        // queued and the cache thread's wait ends.
                        try {
                            if (fos != null)
                                fos.close();
                            ttsPlayer.shutdown();
                            ttsDuration = tempData.size() * 20;
                            pushTTSData(tempData);
                            needTTSBroadcast = false;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(String s, int errNum) {
                    // Clearing the flag lets playback go on without a prelude.
                    LogUtils.e("tts error " + errNum);
                    ttsPlayer.shutdown();
                    needTTSBroadcast = false;
                }

                @Override
                public void onStart(String s) {

                }

                @Override
                public void onEnd(String s, String s1) {

                }

                @Override
                public void onPause(String s) {

                }

                @Override
                public void onResume(String s) {

                }
            });
            ttsPlayer.speak(EvdenexIMApp.getInstance().getString(R.string.str_from, name), utteranceId, false);
        }
    }

    private void appendTTSOpus(File file) {
        ArrayList<byte[]> tempData = new ArrayList<>();
        FileInputStream fis = null;
        try {
            // Reads 40-byte frames; a short final read stays zero-padded to 40 bytes, because the
            // buffer is cleared before each read.
            fis = new FileInputStream(file);
            byte[] encBuff = new byte[OPUS_ONE_FRAME_LENGTH];
            int read;
            do {
                Arrays.fill(encBuff, (byte) 0);
                read = fis.read(encBuff);
                if (read < 0) break;
                byte[] tbuff = encBuff.clone();
                tempData.add(tbuff);
            } while (true);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null)
                    fis.close();
                // Duration uses the same 20 ms per frame as freshly synthesized frames.
                ttsDuration = tempData.size() * 20;
                pushTTSData(tempData);
                needTTSBroadcast = false;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private String getSenderName() {
        // This depends on mMsg, so it applies to cache mode only.
        Context context = EvdenexIMApp.getAppContext();
        String senderName = "";
        DBManager dbManager = new DBManager(context);
        UserBean userBean = dbManager.getUserDao().getUserBean(mMsg.getSourceId(), true);
        if (mMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToUser) {
            if (userBean != null) {
                senderName = userBean.getName();
            }
        } else if (mMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToGroup) {
            // Group messages fall back to the group member's nickname when no user record exists;
            // other target types give an empty name.
            if (userBean != null) {
                senderName = userBean.getName();
            } else {
                GroupMemberBean groupMemberBean = dbManager.getGroupMemberDao().getGroupMemberBean(mMsg.getSourceGroupId(), mMsg.getSourceId());
                if (null != groupMemberBean) {
                    senderName = groupMemberBean.getNickName();
                }
            }
        }
        return senderName;
    }

    /**
     * The interface On player event listener.
     */
    public interface OnPlayerEventListener {
        /**
         * On started.
         *
         * @param vp the vp
         */
        void onStarting(VoicePlayer vp);

        /**
         * Gets each 40-byte frame unchanged, about 15 ms apart, when the message's isWriteToBle is
         * true.
         */
        void onOpusBytes(byte[] bytes);

        /**
         * On completed.
         *
         * @param vp the vp
         */
        void onFinished(VoicePlayer vp, long duration);
    }
}
