/*
 * Shows a drawable through an image matrix that the user can pinch-zoom, drag and double-tap to
 * zoom. On the first global layout that has a drawable, the image is centred and fitted to the
 * view. That fit scale becomes the minimum, four times it the maximum, and twice it the double-tap
 * target. Touch events go first to a double-tap detector, then to a scale detector, then to a drag
 * handler that averages pointer positions. Every change to the shared matrix is followed by a
 * clamp or centre step and then setImageMatrix, and a runnable animates double-tap zoom in small
 * timed steps.
 */
package com.solrerel.voice.module.main.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

public class ZoomImageView extends AppCompatImageView implements ViewTreeObserver.OnGlobalLayoutListener,
        ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener {
    /**
     * Set once the initial fit has been applied, so later layouts do not re-fit and undo the
     * user's zoom.
     */
    public boolean layoutApplied;
    /**
     * Fit scale from the first layout; pinch zoom-out stops here and a double tap on a zoomed
     * image returns to it.
     */
    public float minScale;
    /**
     * Pinch zoom-in is refused once the scale has reached this value, four times the fit scale.
     */
    public float maxScale;
    public Context context;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and removed on detach, so the listener is tied to the window's
        // lifetime.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    /**
     * Call when ViewTree global layout
     */
    @Override
    public void onGlobalLayout() {
        if (layoutApplied) {
            return;
        }
        int vWidth = getWidth();
        int vHeight = getHeight();

        Drawable d = getDrawable();
        // With no drawable, layoutApplied stays false, so the fit is tried again on a later layout
        // once a drawable is set.
        if (d == null) return;
        int dWidth = d.getIntrinsicWidth();
        int dHeight = d.getIntrinsicHeight();

        // Fit scale examples: a 1080x1920 view with a 2160x1000 image gives 0.5, while a 540x960
        // image gives min(2, 2) = 2, so small images are enlarged. When neither image side exceeds
        // its view side and one equals it, no branch matches and the scale stays 1.
        float scale = 1.0f;


        if (dWidth > vWidth && dHeight <= vHeight) {
            scale = vWidth * 1.0f / dWidth;
        }
        // 如果 图片高度>控件高度 && 图片宽度 <= 控件宽度
        if (dHeight > vHeight && dWidth <= vWidth) {
            scale = vHeight * 1.0f / dHeight;
        }
        // 如果 图片宽度 > 控件宽度 && 图片高度 > 控件高度
        // 或者 图片宽度 < 控件宽度 && 图片高度 < 控件高度
        if ((dWidth > vWidth && dHeight > vHeight) || (dWidth < vWidth && dHeight < vHeight)) {
            scale = Math.min(vWidth * 1.0f / dWidth, vHeight * 1.0f / dHeight);
        }

        minScale = scale;
        maxScale = scale * 4;
        doubleTapScale = scale * 2;

        // Translating first puts the image's centre on the view's centre; scaling about that same
        // point then keeps it centred. Integer division can leave it off by half a pixel.
        int dx = getWidth() / 2 - dWidth / 2;
        int dy = getHeight() / 2 - dHeight / 2;
        imageMatrix.postTranslate(dx, dy);
        imageMatrix.postScale(minScale, minScale, vWidth / 2, vHeight / 2);
        setImageMatrix(imageMatrix);
        layoutApplied = true;
    }

    public boolean isDragging;
    public float lastFocusX;
    public float lastFocusY;
    /**
     * Pointer count seen on the previous event; a change resets the drag focus. It is zero after
     * an up or cancel.
     */
    public int pointerCount;
    /**
     * Per-axis flags set during a drag: false when the image is smaller than the view on that
     * axis, which tells clampTranslation to leave that axis alone.
     */
    public boolean canScrollY;
    public boolean canScrollX;
    /**
     * Platform touch slop in pixels, read in init.
     */
    public int touchSlop;

    /**
     * Reads only the X scale; this works because the matrix only gets uniform scales and
     * translations, so X and Y scale agree.
     */
    public float getScale() {
        float[] values = new float[9];
        imageMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * On an axis where the image covers the view, this removes any gap between the image and view
     * edges. On an axis where the image is smaller, it centres the image, overriding the gap fix.
     * Example: view width 1080, image left 100 and right 700 gives dx = 540 - 700 + 300 = 140, so
     * the image ends at left 240, right 840, centred on 540. It changes only the matrix; callers
     * must call setImageMatrix.
     */
    public final void centerAndClamp() {
        RectF rectF = getMatrixRectF();
        int w = getWidth();
        int h = getHeight();
        float dx = 0;
        float dy = 0;
        // 如果宽度小于控件宽度，不允许横向移动
        if (rectF.width() >= w) {
            if (rectF.left > 0) {
                dx = -rectF.left;
            }
            if (rectF.right < w) {
                dx = w - rectF.right;
            }
        }

        // 如果高度小于控件高度，不允许纵向移动
        if (rectF.height() >= h) {
            if (rectF.top > 0) {
                dy = -rectF.top;
            }
            if (rectF.bottom < h) {
                dy = h - rectF.bottom;
            }
        }

        //   If the child is smaller than the view,it can not move,it should be
        //   centered in screen vertical and horizontal
        if (rectF.width() < w) {
            dx = w / 2 - rectF.right + rectF.width() / 2;
        }
        if (rectF.height() < h) {
            dy = h / 2 - rectF.bottom + rectF.height() / 2;
        }

        imageMatrix.postTranslate(dx, dy);

    }

    /**
     * Keeps the image edges against the view edges on the axes that can be scrolled.
     */
    public final void clampTranslation() {
        // Uses the axis flags that onTouch sets just before calling it in the same move event.
        RectF rectF = getMatrixRectF();
        int w = getWidth();
        int h = getHeight();
        float dx = 0;
        float dy = 0;
        if (rectF.top > 0 && canScrollY) {
            dy = -rectF.top;
        }
        if (rectF.bottom < h && canScrollY) {
            dy = h - rectF.bottom;
        }

        if (rectF.left > 0 && canScrollX) {
            dx = -rectF.left;
        }
        if (rectF.right < w && canScrollX) {
            dx = w - rectF.right;
        }

        imageMatrix.postTranslate(dx, dy);
    }

    /**
     * Uses straight-line distance and a strict comparison: dx 6 and dy 8 give 10, so a slop of 10
     * does not yet start a drag.
     */
    public final boolean isPastTouchSlop(float dx, float dy) {
        double distance = Math.sqrt(dx * dx + dy * dy);
        return distance > touchSlop;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // double tap
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        scaleDetector.onTouchEvent(event);
        // 排除多指触摸造成的抛点问题
        int pointerCount = event.getPointerCount();
        float curX = 0;
        float curY = 0;
        // The average of all pointers is the focus, so a two-finger gesture drags by its midpoint.
        for (int i = 0; i < pointerCount; i++) {
            curX += event.getX(i);
            curY += event.getY(i);
        }
        curX /= pointerCount;
        curY /= pointerCount;
        // Adding or lifting a finger makes the average jump; resetting the last focus and the drag
        // flag here keeps that jump from being applied as a drag.
        if (this.pointerCount != pointerCount) {
            isDragging = false;
            lastFocusX = curX;
            lastFocusY = curY;
        }
        this.pointerCount = pointerCount;

        RectF rectF = getMatrixRectF();
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                float wRatio = rectF.width() - getWidth();
                float hRatio = rectF.height() - getHeight();

                // 当宽度或高度超出控件范围，不允许父容器拦截Touch
                if (wRatio > 0.01 || hRatio > 0.01) {
                    if (getParent() instanceof ViewPager) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:
                wRatio = rectF.width() - getWidth();
                hRatio = rectF.height() - getHeight();

                // 当宽度或高度超出控件范围，不允许父容器拦截Touch
                if (wRatio > 0.01 || hRatio > 0.01) {
                    if (getParent() instanceof ViewPager) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                // Movement since the previous event in pixels; the image follows the finger one to
                // one.
                float dx = curX - lastFocusX;
                float dy = curY - lastFocusY;
                if (!isDragging) {
                    isDragging = isPastTouchSlop(dx, dy);
                }
                if (isDragging) {
                    RectF rect = getMatrixRectF();
                    Drawable d = getDrawable();
                    if (d != null) {
                        canScrollY = true;
                        canScrollX = true;
                        // 如果宽度小于控件宽度，不允许横向移动
                        if (rect.width() < getWidth()) {
                            dx = 0;
                            canScrollX = false;
                        }

                        if (rect.height() < getHeight()) {
                            dy = 0;
                            canScrollY = false;
                        }
                        // Any overshoot past an edge from this step is undone by clampTranslation
                        // before the matrix is shown.
                        imageMatrix.postTranslate(dx, dy);
                        clampTranslation();
                        setImageMatrix(imageMatrix);
                    }

                }
                // Updated on every move, so the slop check compares movement between consecutive
                // events rather than distance from the touch-down point.
                lastFocusX = curX;
                lastFocusY = curY;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Zero never equals a real pointer count, so the next down event resets the focus.
                this.pointerCount = 0;
                break;
        }
        // Always consumes the event, so later moves of the gesture keep arriving.
        return true;
    }

    /**
     * Maps the drawable's intrinsic bounds through the matrix to give the image's rectangle in
     * view coordinates; with no drawable it returns an empty rectangle at the origin.
     */
    private RectF getMatrixRectF() {
        Matrix matrix = imageMatrix;
        RectF rectF = new RectF();
        Drawable d = getDrawable();
        if (d != null) {
            rectF.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rectF);
        }
        return rectF;
    }

    /**
     * Scale gesture
     */

    public ScaleGestureDetector scaleDetector;
    /**
     * The one matrix that all gestures change in place and then hand to setImageMatrix.
     */
    public Matrix imageMatrix;

    public final void init(Context mContext) {
        imageMatrix = new Matrix();
        // MATRIX scale type makes the view draw with the matrix passed to setImageMatrix instead
        // of fitting the image itself.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(mContext, this);
        setOnTouchListener(this);
        final ViewConfiguration configuration = ViewConfiguration.get(mContext);
        touchSlop = configuration.getScaledTouchSlop();

        gestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Taps during an animation are consumed and ignored.
                if (isAnimating) {
                    return true;
                }
                float x = e.getX();
                float y = e.getY();
                // If the scale is below doubleTapScale, the target is doubleTapScale; otherwise it
                // returns to minScale. isAnimating blocks a second animation until the current one
                // finishes.
                float doubleTapScale = getScale() < ZoomImageView.this.doubleTapScale ? ZoomImageView.this.doubleTapScale : minScale;
                postDelayed(ZoomImageView.this.new ZoomAnimator(doubleTapScale, x, y), 20);
                isAnimating = true;
                return true;
            }
        });
    }

    public GestureDetector gestureDetector;
    /**
     * Twice the fit scale; a double tap zooms to this when the current scale is below it.
     */
    public float doubleTapScale;
    /**
     * True from a double tap until the animator's final step.
     */
    public boolean isAnimating;

    /**
     * 双击放大与缩小
     */
    public class ZoomAnimator implements Runnable {
        public final float zoomInFactor;
        public final float zoomOutFactor;
        public float targetScale;
        public float focusX;
        public float focusY;
        /**
         * Multiplier per frame: 1/0.93, about 1.075, when zooming in, and 0.93 when zooming out.
         */
        public float factor;

        public ZoomAnimator(float targetScale, float focusX, float focusY) {
            zoomInFactor = 0.7f;
            zoomOutFactor = 0.93f;
            this.targetScale = targetScale;
            this.focusX = focusX;
            this.focusY = focusY;
            if (getScale() < targetScale) {
                factor = 1f / zoomOutFactor;
            }
            if (getScale() > targetScale) {
                factor = 0.93f;
            }
        }

        @Override
        public void run() {
            // Each frame runs 20 ms after the last. Example: zooming from 0.5 to 1.0, the scale is
            // about 0.96 after nine steps and 1.03 after ten. The tenth step ends the loop, and
            // the correction 1.0/1.03 lands exactly on 1.0.
            imageMatrix.postScale(factor, factor, focusX, focusY);
            centerAndClamp();
            setImageMatrix(imageMatrix);

            float currentScale = getScale();
            // Keeps going while the scale has not yet reached the target in the direction of
            // travel.
            if ((factor > 1f && currentScale < targetScale) || (factor < 1f && currentScale > targetScale)) {
                // 小于设定的目标值 || 大于设定的目标值
                postDelayed(this, 20);
            } else {
                // 设置成目标值（手动判断加上）
                float _scale = targetScale / currentScale;
                imageMatrix.postScale(_scale, _scale, focusX, focusY);
                centerAndClamp();
                setImageMatrix(imageMatrix);
                isAnimating = false;
            }
        }
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true makes the detector go on delivering onScale for this gesture.
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scale = getScale();
        float scaleFactor = detector.getScaleFactor();
        Drawable drawable = getDrawable();
        if (drawable == null) return true;
        // 如果当前缩放级别在最大和最小范围内 || 当前缩放级别在最大和最小范围内
        if ((scale < maxScale && scaleFactor > 1.0f) || (scale > minScale && scaleFactor < 1.0f)) {

            //缩放后的比例值低于最小范围，则限定为最小值
            if (scale * scaleFactor < minScale) {
                // Example: scale 0.6, minScale 0.5 and factor 0.8 would give 0.48, so the factor
                // becomes about 0.833 and the scale lands on 0.5.
                scaleFactor = minScale / scale;
            }

            // The focus point stays fixed on screen while the image grows or shrinks about it.
            imageMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            centerAndClamp();
            setImageMatrix(imageMatrix);
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }
}
