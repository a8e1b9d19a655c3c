package unnamed;

import android.view.View;

/**
 * The state of the voice message that plays on its own (a received message being auto-played):
 * which chat it belongs to, whether it plays, and the chat screen that is current. Screens ask it
 * before they start their own playback or recording, and stop it when they take over.
 */
public class VoicePlayerManager {
    private static final VoicePlayerManager INSTANCE = new VoicePlayerManager();

    /** Id of the friend or group whose message plays. */
    public long targetId;
    /** 1 friend, 2 group. */
    public int targetType;
    /** 1 an auto-played received message, 2 a message the user tapped. */
    public int playType;

    private boolean playing;
    private boolean active;
    private boolean stopped;
    private boolean interrupted;
    private boolean paused;
    private boolean enabled = true;
    private boolean playEnabled = true;
    private boolean recording;
    private long activeSession = -1L;
    private long currentChatId = -1L;
    private View anchorView;

    public static VoicePlayerManager getInstance() {
        return INSTANCE;
    }

    /** Marks that a message of this chat starts playing. */
    public synchronized void onPlayStart(long targetId, int targetType, int playType, View anchorView) {
        this.targetId = targetId;
        this.targetType = targetType;
        this.playType = playType;
        this.anchorView = anchorView;
        playing = true;
        stopped = false;
        interrupted = false;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /** Playing or recording: no other voice may start. */
    public synchronized boolean isBusy() {
        return playing || recording;
    }

    public synchronized boolean isActive() {
        return active;
    }

    public synchronized void setActive(boolean active) {
        this.active = active;
    }

    public synchronized void activate() {
        active = true;
    }

    public synchronized void deactivate() {
        active = false;
    }

    public synchronized void setActiveSession(long sessionTargetId) {
        activeSession = sessionTargetId;
    }

    public synchronized long getActiveSession() {
        return activeSession;
    }

    public synchronized void setCurrentChatId(long chatId) {
        currentChatId = chatId;
    }

    public synchronized long getCurrentChatId() {
        return currentChatId;
    }

    public synchronized boolean hasAnchorView() {
        return anchorView != null;
    }

    public synchronized View getAnchorView() {
        return anchorView;
    }

    public synchronized void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public synchronized boolean isStopped() {
        return stopped;
    }

    public synchronized void setInterrupted(boolean interrupted) {
        this.interrupted = interrupted;
    }

    public synchronized boolean isInterrupted() {
        return interrupted;
    }

    public synchronized void setPaused(boolean paused) {
        this.paused = paused;
    }

    public synchronized boolean isPaused() {
        return paused;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    public synchronized void setPlayEnabled(boolean playEnabled) {
        this.playEnabled = playEnabled;
    }

    public synchronized boolean isPlayEnabled() {
        return playEnabled && enabled;
    }

    public synchronized void onChatPause() {
        paused = true;
    }

    public synchronized void onChatResume() {
        paused = false;
    }

    public synchronized void onRecordStart() {
        recording = true;
    }

    public synchronized void onRecordEnd() {
        recording = false;
    }

    /** Ends the playback. */
    public synchronized void stop() {
        playing = false;
        stopped = true;
        anchorView = null;
    }

    public void stopPlay() {
        stop();
    }

    public void stopAll() {
        stop();
    }

    /** Ends the playback because something else takes the audio. */
    public synchronized void interrupt() {
        interrupted = true;
        stop();
    }

    /** Forgets the played message. */
    public synchronized void release() {
        stop();
        targetId = 0;
        targetType = 0;
        playType = 0;
    }
}
