/*
 * A seek bar drawn and touched vertically: it measures and draws a horizontal AppCompatSeekBar
 * rotated 90 degrees and turns touch Y positions into progress. onTouchEvent drives a tracking
 * state through startTracking and stopTracking. Inside a scrolling container, tracking starts only
 * once a drag passes touchSlop; otherwise it starts on touch down and asks the parent not to
 * intercept. Each setProgress call re-runs onSizeChanged and reports the new value to the single
 * SeekListener.
 */
package com.solrerel.voice.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class VerticalSeekBar extends AppCompatSeekBar {
    public interface SeekListener {
        void onStartTrackingTouch(VerticalSeekBar seekBar);
        void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);
        void onStopTrackingTouch(VerticalSeekBar seekBar);
    }

    public SeekListener listener;
    public int touchSlop;
    /**
     * Y position at touch down, used only in scrolling-container mode to measure drag distance
     * against touchSlop.
     */
    public float startY;
    /**
     * True between startTracking and stopTracking; decides whether move and up events update
     * progress directly.
     */
    public boolean tracking;
    public float progressBase;
    public boolean inScrollingContainer = false;

    public VerticalSeekBar(Context context) {
        super(context);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Every constructor sets touchSlop, so inside a scrolling container a drag starts only after
     * vertical movement exceeds it.
     */
    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Stops the parent from taking over the gesture once tracking has begun, so a scrolling parent
     * does not steal the drag.
     */
    public final void requestNoIntercept() {
        ViewParent pager = this.getParent();
        if (pager != null) {
            pager.requestDisallowInterceptTouchEvent(true);
        }
    }

    public boolean isInScrollingContainer() {
        return inScrollingContainer;
    }

    public void startTracking() {
        this.tracking = true;
        if (this.listener != null) {
            this.listener.onStartTrackingTouch(this);
        }
    }

    public void stopTracking() {
        this.tracking = false;
        if (this.listener != null) {
            this.listener.onStopTrackingTouch(this);
        }
    }

    /**
     * The track runs along the height, so paddingTop and paddingBottom act as its ends. For
     * example, height 200 with padding 10 and 10 gives available 180; y=100 gives 90/180 = 0.5,
     * so max 100 and progressBase 0 yield 50. Above paddingTop progress is 0, below height minus
     * paddingBottom it is max, and progressBase is added only between those two.
     */
    public final void updateProgressFromEvent(MotionEvent e) {
        int width = this.getHeight();
        int left = this.getPaddingTop();
        int right = this.getPaddingBottom();
        int available = width - left - right;

        int y = (int) e.getY();
        float scale = 0.0F;
        float progress;

        if (y > width - right) {
            progress = 1.0F;
        } else if (y < left) {
            progress = 0.0F;
        } else {
            scale = progressBase;
            progress = (float) (y - left) / (float) available;
        }

        // The int cast truncates. For example, 0.499 of max 100 gives 49, and a touch below the
        // bottom padding gives exactly max.
        this.setProgress((int) (scale + progress * this.getMax()));
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        // Rotating 90 degrees and shifting by the width maps the superclass's horizontal drawing
        // onto the vertical bounds.
        canvas.rotate(90.0F);
        canvas.translate(0.0F, (float) (-this.getWidth()));
        super.onDraw(canvas);
    }

    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measures as a horizontal bar with the specs swapped, and the result is
        // swapped back so the height is the track length.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        this.setMeasuredDimension(this.getMeasuredHeight(), this.getMeasuredWidth());
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passing swapped sizes makes the superclass lay out its track along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false, so the gesture is not consumed.
        if (!this.isEnabled()) {
            return false;
        } else {
            switch (event.getAction()) {
                // 0 is ACTION_DOWN. In a scrolling container only the start Y is recorded, so the
                // parent can still scroll.
                case 0:
                    if (this.isInScrollingContainer()) {
                        this.startY = event.getY();
                    } else {
                        this.setPressed(true);
                        this.invalidate();
                        this.startTracking();
                        this.updateProgressFromEvent(event);
                        this.requestNoIntercept();
                        // Calling onSizeChanged with the current size re-runs the superclass
                        // layout, so the thumb is redrawn at the new progress.
                        this.onSizeChanged(this.getWidth(), this.getHeight(), 0, 0);
                    }
                    break;
                // 1 is ACTION_UP. A tap that never started tracking still produces a start,
                // progress and stop sequence for the listener.
                case 1:
                    if (this.tracking) {
                        this.updateProgressFromEvent(event);
                        this.stopTracking();
                        this.setPressed(false);
                    } else {
                        this.startTracking();
                        this.updateProgressFromEvent(event);
                        this.stopTracking();
                    }
                    this.onSizeChanged(this.getWidth(), this.getHeight(), 0, 0);
                    this.invalidate();
                    break;
                // 2 is ACTION_MOVE. Tracking begins only after the vertical distance from startY
                // exceeds touchSlop.
                case 2:
                    if (this.tracking) {
                        this.updateProgressFromEvent(event);
                    } else if (Math.abs(event.getY() - this.startY) > (float) this.touchSlop) {
                        this.setPressed(true);
                        this.invalidate();
                        this.startTracking();
                        this.updateProgressFromEvent(event);
                        this.requestNoIntercept();
                    }
                    this.onSizeChanged(this.getWidth(), this.getHeight(), 0, 0);
            }

            // Every action on an enabled bar is consumed, so the following events of the gesture
            // keep arriving here.
            return true;
        }
    }

    public void setInScrollingContainer(boolean inScrollingContainer) {
        this.inScrollingContainer = inScrollingContainer;
    }

    public void setOnSeekBarChangeListener(SeekListener l) {
        this.listener = l;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        this.onSizeChanged(this.getWidth(), this.getHeight(), 0, 0);
        if (this.listener != null) {
            // fromUser reflects the pressed state. During a drag it is true, including the final
            // update on release, because setPressed(false) runs after it; a tap in a scrolling
            // container reports false.
            this.listener.onProgressChanged(this, this.getProgress(), this.isPressed());
        }

    }
}
