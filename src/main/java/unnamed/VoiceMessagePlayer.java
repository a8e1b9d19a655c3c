package unnamed;

import com.solrerel.voice.audio.VoicePlayer;

/**
 * Plays one stored voice message file (Opus frames) through the app's VoicePlayer and reports its
 * start and end to one listener. The end code is the VoicePlayer's: -1 played or stopped, -2 the
 * file is missing, -3 playback failed.
 */
public class VoiceMessagePlayer {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_STOPPED = 3;

    /** Start and end of a playback; every method has an empty default. */
    public interface OnEventListener {
        default void onStart(VoiceMessagePlayer player) { }

        default void onPlay() { }

        default void onEvent(VoiceMessagePlayer player, long state) { }

        default void onPlayStop() { }
    }

    /** The same events under the names the chat screens use. */
    public abstract static class OnPlayListener implements OnEventListener {
        public void onPrepare(VoiceMessagePlayer player) { }

        public void onPlayStarted(VoiceMessagePlayer player) { }

        public void onStopped(VoiceMessagePlayer player, long state) { }

        public void onFinish(VoiceMessagePlayer player, long state) { }
    }

    private final String filePath;
    private final VoicePlayer player;
    private OnEventListener listener;
    private volatile int state = STATE_IDLE;
    private boolean speakerOn = true;
    private boolean tipEnabled = true;

    public VoiceMessagePlayer(String filePath) {
        this.filePath = filePath;
        this.player = new VoicePlayer(filePath);
        player.setOnEventListener(new VoicePlayer.OnPlayerEventListener() {
            @Override
            public void onStarting(VoicePlayer vp) {
                state = STATE_PLAYING;
                OnEventListener l = listener;
                if (l != null) {
                    if (l instanceof OnPlayListener) {
                        ((OnPlayListener) l).onPlayStarted(VoiceMessagePlayer.this);
                    }
                    l.onStart(VoiceMessagePlayer.this);
                    l.onPlay();
                }
            }

            @Override
            public void onOpusBytes(byte[] bytes) {
            }

            @Override
            public void onFinished(VoicePlayer vp, long code) {
                state = STATE_STOPPED;
                OnEventListener l = listener;
                if (l != null) {
                    if (l instanceof OnPlayListener) {
                        ((OnPlayListener) l).onStopped(VoiceMessagePlayer.this, code);
                        ((OnPlayListener) l).onFinish(VoiceMessagePlayer.this, code);
                    }
                    l.onEvent(VoiceMessagePlayer.this, code);
                    l.onPlayStop();
                }
            }
        });
    }

    public String getFilePath() {
        return filePath;
    }

    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }

    /** Whether the sender-name prompt is played first. */
    public void setTipEnabled(boolean enabled) {
        tipEnabled = enabled;
    }

    public boolean isTipEnabled() {
        return tipEnabled;
    }

    public void play() {
        play(true, speakerOn);
    }

    public void start() {
        play();
    }

    /** Starts the file; useSpeaker false plays it through the earpiece. */
    public void play(boolean canPlay, boolean useSpeaker) {
        speakerOn = useSpeaker;
        state = STATE_PREPARING;
        OnEventListener l = listener;
        if (l instanceof OnPlayListener) {
            ((OnPlayListener) l).onPrepare(this);
        }
        player.start(canPlay, useSpeaker);
    }

    public void startPlayback(boolean canPlay, boolean useSpeaker) {
        play(canPlay, useSpeaker);
    }

    public void stop() {
        if (state == STATE_PLAYING || state == STATE_PREPARING) {
            player.voiceStop();
        }
        state = STATE_STOPPED;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING || state == STATE_PREPARING;
    }

    public int getState() {
        return state;
    }

    public void setSpeakerOn(boolean on) {
        speakerOn = on;
        player.setSpeakerMode(on);
    }

    public void setUseEarpiece(boolean earpiece) {
        setSpeakerOn(!earpiece);
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }
}
