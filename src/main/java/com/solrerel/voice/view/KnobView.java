package com.solrerel.voice.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solrerel.voice.R;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class KnobView extends View {

    public interface OnKnobChangeListener {
        void onProgressChanged(@NonNull KnobView knob, int progress, boolean fromUser);

        void onTouchStart(@NonNull KnobView knob);

        void onTouchEnd(@NonNull KnobView knob);
    }

    public float centerX;
    public float centerY;
    public float translateX;
    public float translateY;

    public int progress;
    public int diameter;
    public int max;
    public int min;
    public boolean rotatable;
    public boolean pressed;
    public boolean moved;

    @Nullable
    public OnKnobChangeListener onKnobChangeListener;
    @Nullable
    public Drawable icon;

    public final Lazy<Matrix> iconMatrix;

    public static final Matrix newMatrix() {
        return new Matrix();
    }

    private Matrix getIconMatrix() {
        return iconMatrix.getValue();
    }

    public KnobView(Context context) {
        this(context, null);
    }

    public KnobView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KnobView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.max = 100;
        this.rotatable = true;
        this.iconMatrix = LazyKt.lazy(KnobView::newMatrix);
        this.initAttributes(context, attrs, defStyle);
    }

    public final void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.KnobView, defStyle, 0);

        this.icon = a.getDrawable(0);
        setMin(a.getInt(2, 0));
        setMax(a.getInt(1, 100));
        setProgress(a.getInt(3, 0));
        setRotatable(a.getBoolean(4, true));
        a.recycle();
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        drawIcon(canvas);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        int size = Math.min(width, height);
        int innerWidth;
        if (width - size > getPaddingStart() + getPaddingEnd()) {
            innerWidth = size;
        } else {
            innerWidth = width - getPaddingStart() - getPaddingEnd();
        }

        int innerHeight;
        if (height - size > getPaddingTop() + getPaddingBottom()) {
            innerHeight = size;
        } else {
            innerHeight = height - getPaddingTop() - getPaddingBottom();
        }

        diameter = Math.min(innerWidth, innerHeight);
        translateX = (width - diameter + getPaddingStart() - getPaddingEnd()) / 2f;
        translateY = (height - diameter + getPaddingTop() - getPaddingBottom()) / 2f;

        centerX = (width + getPaddingStart() - getPaddingEnd()) / 2f;
        centerY = (height + getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (!rotatable) {
            return super.onTouchEvent(event);
        }

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                moved = true;
                int newProgress = (int) (angleAt(x, y) * (this.max - this.min) / 270) + this.min;
                if (newProgress < this.min) {
                    newProgress = this.min;
                } else if (newProgress > this.max) {
                    newProgress = this.max;
                }

                if (Math.abs(newProgress - progress) <= (this.max - this.min) / 2) {
                    if (Math.abs(newProgress - progress) > 0) {
                        performHaptic();
                    }
                    progress = newProgress;
                    invalidate();
                    if (onKnobChangeListener != null) {
                        onKnobChangeListener.onProgressChanged(this, progress, true);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (pressed) {
                    if (moved) {
                        moved = false;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        performClick();
                    }
                    pressed = false;
                    if (onKnobChangeListener != null) {
                        onKnobChangeListener.onTouchEnd(this);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                if (hitTest(x, y)) {
                    pressed = true;
                    progress = min + (int) (angleAt(x, y) * (max - min) / 270);
                    if (progress < min) {
                        progress = min;
                    } else if (progress > max) {
                        progress = max;
                    }
                    invalidate();
                    if (onKnobChangeListener != null) {
                        onKnobChangeListener.onTouchStart(this);
                        onKnobChangeListener.onProgressChanged(this, progress, true);
                    }
                } else {
                    return false;
                }
                break;
            }
        }

        return true;
    }

    public final void drawIcon(Canvas canvas) {
        if (icon == null) return;

        canvas.save();

        getIconMatrix().setTranslate(translateX, translateY);
        float angle;
        if (progress < min) {
            angle = -135f;
        } else if (progress > max) {
            angle = 135f;
        } else {
            angle = (progress - min) * 270f / (max - min) - 135f;
        }
        getIconMatrix().postRotate(angle, centerX, centerY);
        canvas.concat(getIconMatrix());
        if (icon != null)
            icon.setBounds(0, 0, diameter, diameter);

        if (icon != null) {
            icon.draw(canvas);
        }

        canvas.restore();
    }

    // Knob angle in degrees for a touch point, measured around the view centre.
    public final float angleAt(float x, float y) {
        float dx = x - centerX;
        float dy = y - centerY;

        float angle;
        if (dx >= 0) {
            angle = 225 + (float) ((float) Math.asin(dy / (float) Math.hypot(dx, dy)) * 180 / Math.PI);
        } else {
            angle = 45 - (float) ((float) Math.asin(dy / (float) Math.hypot(dx, dy)) * 180 / Math.PI);
        }

        return angle;
    }

    public final boolean hitTest(float x, float y) {
        float inset = diameter / 2f;
        return x > centerX - inset && x < centerX + inset
                && y > centerY - inset && y < centerY + inset;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public final void performHaptic() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            performHapticFeedback(HapticFeedbackConstants.SEGMENT_TICK, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        } else {
            performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        }
    }

    public final int getMax() {
        return this.max;
    }

    public final void setMax(int value) {
        this.max = value;
        invalidate();
    }

    public final int getMin() {
        return this.min;
    }

    public final void setMin(int value) {
        this.min = value;
        invalidate();
    }

    @Nullable
    public final OnKnobChangeListener getOnKnobChangeListener() {
        return this.onKnobChangeListener;
    }

    public final void setOnKnobChangeListener(@Nullable OnKnobChangeListener listener) {
        this.onKnobChangeListener = listener;
    }

    public final int getProgress() {
        return this.progress;
    }

    public final void setProgress(int value) {
        this.progress = value;
        invalidate();
        if (this.onKnobChangeListener != null) {
            this.onKnobChangeListener.onProgressChanged(this, this.progress, false);
        }
    }

    public final boolean getRotatable() {
        return this.rotatable;
    }

    public final void setRotatable(boolean value) {
        this.rotatable = value;
        invalidate();
    }


}
