package com.solrerel.voice.module.main.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * A ring that empties as a countdown runs. The max and current values are seconds; the ring shows
 * the part of max still left, and optionally the time left as mm:ss in the middle. The listener
 * hears onFinish when the time is up and onCancel when cancel stops it early.
 */
public class CountDownCircleView extends View {

    public interface OnCountDownListener {
        void onCancel();

        void onFinish();
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int maxValue = 1;
    private int currentValue;
    private boolean showCountDownText;
    private CountDownTimer timer;
    private OnCountDownListener listener;

    public CountDownCircleView(Context context) {
        this(context, null);
    }

    public CountDownCircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(2 * density);
        trackPaint.setColor(Color.parseColor("#FFE0E0E0"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(2 * density);
        arcPaint.setColor(Color.parseColor("#FFFF9800"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10 * density);
        textPaint.setColor(Color.parseColor("#FF333333"));
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = Math.max(1, maxValue);
        invalidate();
    }

    public int getMaxValue() {
        return maxValue;
    }

    /** Seconds already gone. */
    public void setCurrentValue(int currentValue) {
        this.currentValue = Math.max(0, Math.min(maxValue, currentValue));
        invalidate();
    }

    public void setShowCountDownText(boolean show) {
        this.showCountDownText = show;
        invalidate();
    }

    public void start(long millisLeft, OnCountDownListener listener) {
        stopTimer();
        this.listener = listener;
        final int startValue = currentValue;
        timer = new CountDownTimer(Math.max(0, millisLeft), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setCurrentValue(maxValue - (int) ((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                timer = null;
                setCurrentValue(maxValue);
                OnCountDownListener l = CountDownCircleView.this.listener;
                CountDownCircleView.this.listener = null;
                if (l != null) {
                    l.onFinish();
                }
            }
        };
        setCurrentValue(startValue);
        timer.start();
    }

    public void startCountDown(long millisLeft, OnCountDownListener listener) {
        start(millisLeft, listener);
    }

    public void cancel() {
        boolean running = stopTimer();
        OnCountDownListener l = listener;
        listener = null;
        if (running && l != null) {
            l.onCancel();
        }
    }

    public void cancelCountDown() {
        cancel();
    }

    public void stop() {
        cancel();
    }

    private boolean stopTimer() {
        if (timer == null) {
            return false;
        }
        timer.cancel();
        timer = null;
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTimer();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = trackPaint.getStrokeWidth() / 2;
        ring.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawOval(ring, trackPaint);
        canvas.drawArc(ring, -90, 360f * (maxValue - currentValue) / maxValue, false, arcPaint);
        if (showCountDownText) {
            int left = maxValue - currentValue;
            String text = String.format(Locale.getDefault(), "%02d:%02d", left / 60, left % 60);
            canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }
}
