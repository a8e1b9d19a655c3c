package com.solrerel.voice.view.bubbleseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar with optional section labels drawn under the track (from
 * setCustomSectionTextArray, one label per step). Progress changes go to the
 * OnProgressChangedListener: every change, then, on release, the action-up and final callbacks.
 */
public class BubbleSeekBar extends AppCompatSeekBar {

    public interface OnProgressChangedListener {
        default void onProgressChanged(BubbleSeekBar bar, int progress, float progressFloat, boolean fromUser) {
        }

        default void onProgressUpdated(BubbleSeekBar bar, int progress, float progressFloat) {
        }

        default void onProgressActionUp(BubbleSeekBar bar, int progress, float progressFloat) {
        }

        default void onProgressFinished(BubbleSeekBar bar, int progress, float progressFloat, boolean fromUser) {
        }

        default void onProgressFinally(BubbleSeekBar bar, int progress, float progressFloat, boolean fromUser) {
        }
    }

    public interface CustomSectionTextArray {
        SparseArray<String> customize(int sectionCount, SparseArray<String> array);
    }

    private OnProgressChangedListener listener;
    private SparseArray<String> sectionTexts = new SparseArray<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xFF666666);
        textPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) listener.onProgressChanged(BubbleSeekBar.this, progress, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener == null) return;
                int p = getProgress();
                listener.onProgressUpdated(BubbleSeekBar.this, p, p);
                listener.onProgressActionUp(BubbleSeekBar.this, p, p);
                listener.onProgressFinished(BubbleSeekBar.this, p, p, true);
                listener.onProgressFinally(BubbleSeekBar.this, p, p, true);
            }
        });
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public void setCustomSectionTextArray(CustomSectionTextArray array) {
        sectionTexts = array.customize(getMax(), new SparseArray<>());
        int pad = (int) (textPaint.getTextSize() * 1.6f);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), Math.max(getPaddingBottom(), pad));
        invalidate();
    }

    /** Re-lays the thumb after the bar moved on screen (for example inside a scrolled page). */
    public void correctOffset() {
        requestLayout();
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sectionTexts == null || sectionTexts.size() == 0 || getMax() <= 0) return;
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float y = getHeight() - textPaint.getTextSize() * 0.4f;
        for (int i = 0; i < sectionTexts.size(); i++) {
            int step = sectionTexts.keyAt(i);
            canvas.drawText(sectionTexts.valueAt(i), left + width * step / getMax(), y, textPaint);
        }
    }
}
