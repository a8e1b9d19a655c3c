/*
 * Clears an expanding circle of this layout's drawn content from a touch point and then restores
 * it. explode works out the radius needed to reach the farthest corner and drives radius with a
 * ValueAnimator. Each frame calls postInvalidate, and dispatchDraw draws the circle over the
 * children with a DST_OUT paint. viewWidth and viewHeight come from onSizeChanged, so the final
 * size is only right once the view has been laid out. When the animation ends, the listener is
 * told and radius goes back to 0.
 */
package com.solrerel.voice.module.soundbox.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/**
 * 主界面爆炸特效动画
 */

public class ExplodeLayout extends LinearLayout {

    public Paint paint;//画笔

    /**
     * Stays at 0 outside an animation, so dispatchDraw draws a circle with no area.
     */
    public float radius = 0; //爆炸半径
    public ValueAnimator animator;//爆炸动画

    public float centerX,centerY;//爆炸点
    public int viewWidth, viewHeight;//用于计算爆炸的最终半径

    public AnimationEndListener animationListener;

    public ExplodeLayout(Context context) {
        this(context, null);
    }

    public ExplodeLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExplodeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ExplodeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }

    public final void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);//设置画笔颜色为红色
        // DST_OUT makes the circle remove what lies beneath it instead of painting red; the opaque
        // color only supplies full alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    public void explode(float centerPointX, float centerPointY) {
        centerX = centerPointX;//爆炸点X轴坐标
        centerY = centerPointY;//爆炸点Y轴坐标

        //以点击的位置为爆炸的中心，计算点击位置X,Y方向上的最远距离，用于计算此次动画爆炸的最终大小。
        float xLength = Math.max(centerPointX, viewWidth - centerPointX);
        float yLength = Math.max(centerPointY, viewHeight - centerPointY);
        // For a 1080x1920 view touched at (200, 500): xLength = max(200, 880) = 880 and yLength =
        // max(500, 1420) = 1420. finalRadius = sqrt(880² + 1420²) ≈ 1670.6, the distance to the
        // farthest corner, so the circle ends up covering the whole view.
        float finalRadius = (float) Math.sqrt(xLength * xLength + yLength * yLength);//获取到一个矩形的对角线
        // Listeners are removed before cancel so the old animation's end callback does not fire;
        // otherwise it would notify the listener and reset radius while the new explosion runs.
        if (animator != null) {
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0, finalRadius);//从多大变化到多大
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener is read when the animation ends, so one set after explode started
                // is still called.
                if (ExplodeLayout.getAnimationListener(ExplodeLayout.this) != null) {
                    ExplodeLayout.getAnimationListener(ExplodeLayout.this).onAnimationEnd();
                }
                ExplodeLayout.setRadius(ExplodeLayout.this, 0);//半径复原为0
                postInvalidate();//半径复原状态
            }
        });//动画结束的监听，恢复半径为0

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the new radius and asks for a redraw. dispatchDraw then draws
                // the circle.
                ExplodeLayout.setRadius(ExplodeLayout.this, (Float) animation.getAnimatedValue());//radius不断变化
                postInvalidate();
            }
        });//这里会让半径不断变化，dispatchDraw会调用
        animator.start();
    }

    public static void setRadius(ExplodeLayout explodeLayout, float radius) {
        explodeLayout.radius = radius;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after super.dispatchDraw so the circle applies on top of the children already
        // drawn.
        canvas.drawCircle(centerX, centerY, radius, paint);//先画出圆形
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    public static AnimationEndListener getAnimationListener(ExplodeLayout explodeLayout) {
        return explodeLayout.animationListener;
    }

    public void setOnAnimationListener(AnimationEndListener listener) {
        animationListener = listener;
    }

    /**
     * Called when an explosion animation ends, before radius is reset to 0.
     */
    public interface AnimationEndListener {
        void onAnimationEnd();
    }

}
