package net.evdenex.imui.chatinput.record;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageButton;

import net.evdenex.imui.chatinput.R;
import net.evdenex.imui.chatinput.listener.RecordVoiceListener;

/**
 * Push-to-talk button. A press asks the listener whether to start (onPreRecord), then starts the
 * take and its sending; a release finishes it, and a release after sliding the finger far up out
 * of the button cancels it. The recording itself is done by the listener's side.
 */
public class RecordVoiceButton extends AppCompatImageButton {

    /** How far above the button, in pixels, a release cancels the take. */
    private static final int CANCEL_DISTANCE = 100;

    private RecordVoiceListener listener;
    private boolean recording;
    private boolean playEndTone = true;
    private long startTime;

    public RecordVoiceButton(Context context) {
        this(context, null);
    }

    public RecordVoiceButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordVoiceButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RecordVoiceButton);
            int bg = a.getResourceId(R.styleable.RecordVoiceButton_recordVoiceBtnBg, 0);
            if (bg != 0) {
                setBackgroundResource(bg);
            }
            a.recycle();
        }
    }

    public void setRecordVoiceListener(RecordVoiceListener listener) {
        this.listener = listener;
    }

    /** Whether a tone sounds when a take ends. */
    public void playEndTone(boolean play) {
        playEndTone = play;
    }

    public boolean isRecording() {
        return recording;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (recording || listener == null || !listener.onPreRecord()) {
                    return true;
                }
                recording = true;
                startTime = SystemClock.elapsedRealtime();
                setPressed(true);
                playTone(R.raw.start_record_tip);
                listener.onStartRecord();
                if (recording) {
                    listener.onStartSending();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (recording) {
                    if (event.getY() < -CANCEL_DISTANCE) {
                        giveUpRecord();
                    } else {
                        finishRecord();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (recording) {
                    giveUpRecord();
                }
                return true;
            default:
                return true;
        }
    }

    private void finishRecord() {
        recording = false;
        setPressed(false);
        int duration = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
        if (playEndTone) {
            playTone(R.raw.end_record_tip);
        }
        if (listener != null) {
            listener.onFinishRecord(null, duration);
        }
    }

    /** Drops the take in progress: the listener is told to cancel and the release does nothing. */
    public void giveUpRecord() {
        if (!recording) {
            return;
        }
        recording = false;
        setPressed(false);
        if (listener != null) {
            listener.onCancelRecord();
        }
    }

    private void playTone(int rawId) {
        try {
            MediaPlayer player = MediaPlayer.create(getContext(), rawId);
            if (player != null) {
                player.setOnCompletionListener(MediaPlayer::release);
                player.start();
            }
        } catch (RuntimeException ignored) {
            // no tone when the audio output can't play it
        }
    }
}
