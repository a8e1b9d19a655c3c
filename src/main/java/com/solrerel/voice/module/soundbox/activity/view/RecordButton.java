/*
 * Draws a round record toggle and flips between state 0 and state 1 on each click. The toggle is
 * built from stacked filled circles, an optional centre bitmap and a ring outline. The constructor
 * reads colours, ring width and icon from styled attributes, and onMeasure derives the centre and
 * every radius from the measured size. A click starts linear ValueAnimators that move the middle,
 * inner and icon radii between idle and recording sizes, requesting a redraw on each frame, then
 * reports the new state to the listener. setState jumps straight to the end sizes without
 * animating.
 */
package com.solrerel.voice.module.soundbox.activity.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import com.solrerel.voice.module.soundbox.view.Styleable;

public class RecordButton extends View implements View.OnClickListener {
    /**
     * setState also accepts other values; with one of those, a click starts no animation and only
     * notifies the listener.
     */
    public int state = 0;                // 当前按钮状态：0 空闲，1 录音

    // 绘制相关的变量
    public Paint paint;                 // 画笔
    public Bitmap icon;                 // 中心图标
    public RectF iconBounds;            // 图标边界矩形

    // 动画半径值
    public float outerRadius;           // 外部圆半径
    public float middleRadius;          // 中间圆半径
    public float baseRadius;            // 基础圆半径（动画起点）
    public float innerRadius;           // 内部圆半径
    public float iconRadius;            // 图标半径
    public float maxIconRadius;         // 图标最大半径（动画终点）

    // 颜色和边框宽度
    public int outerColor;              // 外部圆颜色
    public int middleColor;             // 中间圆颜色
    public int ringColor;               // 边框颜色
    public float ringWidth;             // 边框宽度

    // 中心点坐标
    public float centerX;
    public float centerY;

    // 点击回调监听器
    public OnRecordButtonClickListener listener;

    /**
     * 按钮点击监听器接口
     */
    public interface OnRecordButtonClickListener {
        void onStateChanged(int state);
    }

    public RecordButton(Context context) {
        this(context, null);
    }

    public RecordButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 从XML属性中获取自定义属性值
        // 属性索引：0 图标，1 中间圆颜色，2 外部圆颜色，3 边框颜色，4 边框宽度
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.RecordButton, defStyleAttr, 0);
        // Each default applies when its attribute is absent; the ring width defaults to 1 px.
        outerColor = typedArray.getColor(2, 0xFFDADADA);
        middleColor = typedArray.getColor(1, 0xFFD94A49);
        ringColor = typedArray.getColor(3, 0xFFCCCCCC);
        ringWidth = typedArray.getDimension(4, 1);

        // 加载自定义图标（如果有）
        Drawable drawable = typedArray.getDrawable(0);
        // Only a bitmap drawable is kept; any other drawable type leaves icon null, and then no
        // icon is drawn.
        if (drawable instanceof BitmapDrawable) {
            icon = ((BitmapDrawable) drawable).getBitmap();
        }

        typedArray.recycle();  // 回收TypedArray
        initView();   // 初始化视图
    }

    /**
     * 初始化视图和画笔
     */
    public final void initView() {
        // The view handles its own clicks, so a later outside call to setOnClickListener would
        // replace this toggle handling.
        setOnClickListener(this);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        iconBounds = new RectF();
    }

    /**
     * 开始动画效果
     *
     * @param middleStart 中间圆起始半径
     * @param middleEnd   中间圆结束半径
     * @param innerStart  内部圆起始半径
     * @param innerEnd    内部圆结束半径
     * @param iconStart   图标起始半径
     * @param iconEnd     图标结束半径
     */
    public final void startAnimations(float middleStart, float middleEnd,
                                      float innerStart, float innerEnd,
                                      float iconStart, float iconEnd) {
        // 创建三个动画：中间圆、内部圆、图标
        ValueAnimator middleAnimator = ValueAnimator.ofFloat(middleStart, middleEnd);
        ValueAnimator innerAnimator = ValueAnimator.ofFloat(innerStart, innerEnd);
        ValueAnimator iconAnimator = ValueAnimator.ofFloat(iconStart, iconEnd);

        // 设置线性插值器
        middleAnimator.setInterpolator(new LinearInterpolator());
        innerAnimator.setInterpolator(new LinearInterpolator());
        iconAnimator.setInterpolator(new LinearInterpolator());

        // 设置动画更新监听器
        middleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // An ofFloat animator yields a boxed Float, hence the cast.
                middleRadius = (Float) animation.getAnimatedValue();
                postInvalidate();  // 重绘
            }
        });

        innerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                innerRadius = (Float) animation.getAnimatedValue();
                postInvalidate();  // 重绘
            }
        });

        iconAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                iconRadius = (Float) animation.getAnimatedValue();
                postInvalidate();  // 重绘
            }
        });

        // 设置动画时长：中间圆100ms，其他圆200ms
        middleAnimator.setDuration(100);
        innerAnimator.setDuration(200);
        iconAnimator.setDuration(200);

        // 开始所有动画
        middleAnimator.start();
        innerAnimator.start();
        iconAnimator.start();
    }

    // 获取当前状态
    public int getState() {
        return state;
    }

    /**
     * 点击事件处理
     * 根据当前状态切换动画效果
     */
    @Override
    public void onClick(View v) {
        // 根据当前状态执行相应的动画
        switch (state) {
            case 0:
                // 空闲状态：播放开始录音动画
                startAnimations(baseRadius, outerRadius, 0, outerRadius, 0, maxIconRadius);
                state = 1;
                break;

            case 1:
                // 录音状态：播放停止录音动画
                startAnimations(outerRadius, baseRadius, outerRadius, 0, maxIconRadius, 0);
                state = 0;
                break;
            default:
                break;
        }

        // 通知外部监听器状态变化
        if (listener != null) {
            // Called after the state field changes, so the listener receives the new value; an
            // unknown state is passed on unchanged.
            listener.onStateChanged(state);
        }
    }

    /**
     * 绘制按钮的多层圆形和图标
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制外部圆
        paint.setColor(outerColor);
        paint.setStyle(Paint.Style.FILL);
        // Later circles paint over earlier ones. The inner circle uses the outer colour, so when
        // innerRadius reaches outerRadius it hides the middle circle completely, leaving only the
        // outer colour behind the icon.
        canvas.drawCircle(centerX, centerY, outerRadius, paint);

        // 绘制中间圆
        paint.setColor(middleColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, centerY, middleRadius, paint);

        // 绘制内部圆
        paint.setColor(outerColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, centerY, innerRadius, paint);

        // 绘制中心图标（如果有的话）
        if (icon != null) {
            float left = centerX - iconRadius;
            float top = centerY - iconRadius;
            float right = centerX + iconRadius;
            float bottom = centerY + iconRadius;
            iconBounds.set(left, top, right, bottom);
            // A null source rect scales the whole bitmap into a square of side 2 * iconRadius, so
            // a non-square bitmap is stretched.
            canvas.drawBitmap(icon, null, iconBounds, paint);
        }

        // 绘制边框圆
        paint.setColor(ringColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        // The radius is reduced by half the stroke so the outline stays inside the outer circle:
        // radius 60 with a 4 px ring gives 58.
        canvas.drawCircle(centerX, centerY, outerRadius - ringWidth / 2, paint);
    }

    /**
     * 测量视图大小，计算各个圆形的半径
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Sizes come from the specs as offered by the parent, not from the measured dimension set
        // by super.onMeasure.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // 计算中心点
        centerX = width / 2f;
        centerY = height / 2f;

        // 计算各个圆的半径（基于最小的宽高值）
        outerRadius = Math.min(width, height) / 2f;
        // Each measure pass resets middleRadius to its idle size, but innerRadius and iconRadius
        // keep their current values.
        middleRadius = 2 * outerRadius / 3;  // 中间圆半径为外部圆的2/3
        baseRadius = middleRadius;           // 基础半径与中间圆相同
        // Based on the width alone, not on the smaller side.
        maxIconRadius = width / 6f;          // 图标最大半径
    }

    /**
     * 设置按钮颜色
     *
     * @param color 颜色值
     */
    public void setColor(int color) {
        // The outer and inner circles keep outerColor.
        this.middleColor = color;  // 中间圆颜色
        this.ringColor = color;    // 边框颜色
        postInvalidate();          // 重绘
    }

    /**
     * 设置自定义图标
     *
     * @param resId 图标资源ID
     */
    public void setIcon(int resId) {
        // Replaces any icon from the XML attributes; onDraw scales the decoded bitmap to
        // iconRadius whatever its size.
        icon = BitmapFactory.decodeResource(getResources(), resId);
        postInvalidate();  // 重绘
    }

    /**
     * 设置点击监听器
     *
     * @param listener 点击监听器
     */
    public void setOnRecordButtonClickListener(OnRecordButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * 手动设置按钮状态
     *
     * @param state 按钮状态
     */
    public void setState(int state) {
        // The sizes come from the radii set in onMeasure, which are all 0 before the first
        // measure. This method does not notify the listener.
        this.state = state;
        switch (state) {
            case 1:
                // 录音状态：所有圆都显示为最大
                iconRadius = maxIconRadius;
                innerRadius = outerRadius;
                middleRadius = outerRadius;
                break;
            case 0:
                // 空闲状态：恢复基础大小
                iconRadius = 0;
                innerRadius = 0;       // 内部圆消失
                middleRadius = baseRadius;
                break;
            default:
                break;
        }
        postInvalidate();  // 重绘
    }
}
