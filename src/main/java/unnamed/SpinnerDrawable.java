/*
 * Draws an animated twelve-spoke loading spinner. A linear, endlessly repeating animator drives
 * rotation, and each update invalidates the drawable. draw rotates the cached spoke path around
 * the centre of the bounds twelve times with rising alpha.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;

public class SpinnerDrawable extends BaseDrawable implements Animatable, ValueAnimator.AnimatorUpdateListener {

    public int lastWidth = 0;
    public int lastHeight = 0;
    public int rotation = 0;

    public Path path = new Path();

    public ValueAnimator animator;

    public SpinnerDrawable() {
        // Going from 30 to 3600 over 10 seconds is ten full turns, one per second; a null
        // interpolator makes the ValueAnimator linear.
        animator = ValueAnimator.ofInt(30, 3600);
        animator.setDuration(10000);
        animator.setInterpolator(null);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
    }

    @Override
    public void start() {
        // The running check keeps repeated start calls from adding this listener twice.
        if (!animator.isRunning()) {
            animator.addUpdateListener(this);
            animator.start();
        }

    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Snap to 30 degree steps, one per spoke
        rotation = (int) animation.getAnimatedValue() / 30 * 30;
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (animator.isRunning()) {
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
        }

    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void draw(Canvas canvas) {

        Rect bounds = getBounds();
        int width = bounds.width();
        int height = bounds.height();

        float min = Math.max(1, width / 22f);

        // The spoke path is rebuilt only when the size of the bounds changes; otherwise the cached
        // path is reused.
        if (lastWidth != width || lastHeight != height) {
            path.reset();
            // One spoke is a capsule to the right of centre: caps of radius min at x = width-min
            // and width-5*min, joined by a rect. For width 220, min is 10 and the spoke spans x
            // from 190 to 220.
            path.addCircle(width - min, height / 2f, min, Path.Direction.CW);
            path.addRect(width - 5 * min, height / 2f - min, width - min, height / 2f + min, Path.Direction.CW);
            path.addCircle(width - 5 * min, height / 2f, min, Path.Direction.CW);
            lastWidth = width;
            lastHeight = height;
        }

        canvas.save();

        canvas.rotate(rotation, width / 2f, height / 2f);

        for (int i = 0; i < 12; i++) {
            paint.setAlpha(Math.min((i + 5) * 17, 255));
            // Rotating before drawing puts the first spoke 30 degrees past rotation. Alpha starts
            // at 85 and grows by 17 per spoke up to 255, so the spokes fade around the circle.
            canvas.rotate(30f, width / 2f, height / 2f);
            canvas.drawPath(path, paint);
        }

        canvas.restore();

    }
}
