/*
 * Draws a horizontal frequency ruler with a draggable cursor and converts between cursor pixel
 * position and a value rounded to one decimal. Attributes fix the value range and the value each
 * tick represents. onSizeChanged turns these into tickCount, tickSpacing and rulerHeight, which
 * onDraw, setScaleValue and touch handling all use, so positions are only right after the view has
 * been sized. setScaleValue places the cursor from a value; dragging places the cursor and
 * recomputes the value with the inverse formula.
 */
package com.solrerel.voice.module.soundbox.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.Locale;


/**
 * 调频界面的，频域刻度尺
 */

public class RadioRuleView extends View {

    public Paint textPaint;
    public Paint linePaint;

    /**
     * When false, move events are consumed but the cursor and value stay where they are.
     */
    public boolean canDrag = true;

    public float minScale, maxScale, scaleValue;

    /**
     * Pixel X of the cursor; padding corresponds to minScale.
     */
    public float cursorX; // 游标X轴的位置
    public float tickSpacing;//相邻两个标尺刻度之间的间隔
    public int tickCount;//刻度尺一共有多少个刻度

    public int viewWidth, viewHeight;

    public Rect textBounds;

    public float rulerHeight;//刻度尺边线高度

    // attrs
    public final float stepLength, textSize, padding;
    public final int stepCount, lineColor, tickColor, cursorColor;

    public RadioRuleView(Context context) {
        this(context, null);
    }

    public RadioRuleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadioRuleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RadioRuleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Attributes are read by index into the styleable array, and each default applies when
        // that attribute is absent.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.RadioRuleView, defStyleAttr, defStyleRes);

        //获取属性值并给参数赋默认值
        minScale = typedArray.getFloat(7, 0F);
        maxScale = typedArray.getFloat(6, 20F);
        stepLength = typedArray.getFloat(4, 4F);
        // stepCount / stepLength is the value one tick represents; with the defaults 5 / 4.0 =
        // 1.25, and because stepLength is a float the division does not truncate.
        stepCount = typedArray.getInt(1, 5);
        textSize = typedArray.getDimensionPixelSize(3, 15);
        padding = typedArray.getDimension(5, 10);
        lineColor = typedArray.getColor(2, Color.DKGRAY);
        tickColor = typedArray.getColor(8, Color.DKGRAY);
        cursorColor = typedArray.getColor(0, Color.RED);

        typedArray.recycle();

        initPaints();
    }

    public final void initPaints() {

        // The value starts at minScale, matching cursorX = padding set in onSizeChanged.
        scaleValue = minScale;

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//画笔
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);

        // Measuring all ten digits gives one text height whatever numbers are drawn, and drawScale
        // uses it to centre labels vertically.
        textBounds = new Rect();
        //返回包围整个字符串的最小的一个Rect区域
        textPaint.getTextBounds("0123456789", 0, 10, textBounds);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // linePaint draws only the cursor, so it takes cursorColor.
        linePaint.setColor(cursorColor);
        linePaint.setStrokeWidth(5);
    }

    public float getScaleValue() {
        return scaleValue;
    }

    public float getMinScale() {
        return minScale;
    }

    public float getMaxScale() {
        return maxScale;
    }

    public boolean isCanDrag() {
        return canDrag;
    }

    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public void setScaleValue(float scaleValue) {
        //保留一位小数
        this.scaleValue = Float.parseFloat(String.format(Locale.US, "%.1f",scaleValue));
        //让游标在刻度尺上移动，最小值的位置在padding处
        float multiple = scaleValue - minScale;
        // Example with minScale 0, 1.25 per tick, tickSpacing 50 and padding 10: value 5.0 is 5 /
        // 1.25 = 4 ticks, so cursorX = 4 × 50 + 10 = 210. This relies on tickSpacing already set
        // by onSizeChanged.
        this.cursorX = multiple / (stepCount / stepLength) * tickSpacing + padding;
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawScale(canvas);
        drawCursor(canvas);
    }

    /**
     * 绘制刻度尺和刻度线
     */
    public final void drawScale(Canvas canvas) {
        canvas.save();

        // Y grows downward, so starting at 0.9 of rulerHeight gives a short line and 0.8 a longer
        // one; both end at the ruler's bottom edge, rulerHeight.
        float tickHeightHalf = (float) (rulerHeight * 0.9);//短刻度线的起点高度
        float tickHeight = (float) (rulerHeight * 0.8);//长刻度线的起点高度

        // Labels sit on this baseline: half the ruler height plus half the digit height.
        float spacingHeight = (float) (rulerHeight / 2f + textBounds.height() / 2.0);//刻度数字的基线高度

        //从0刻度开始绘图
        for (int i = 0; i <= tickCount; i++) {
            //刻度值为偶数时画长刻度线并写出数字，否则画短刻度线
            if ((minScale + (stepCount / stepLength * i)) % 2 == 0) {
                // Tick i has value minScale + i × value per tick, and only whole even values get a
                // long line and an integer label. With the defaults the values run 0, 1.25, 2.5,
                // 3.75, 5, 6.25 … 20, so only 0, 10 and 20 are labelled.
                textPaint.setStrokeWidth(3.0f);
                textPaint.setColor(tickColor);
                canvas.drawLine(tickSpacing * i + padding,
                        tickHeight, tickSpacing * i + padding, rulerHeight, textPaint);
                // One paint serves both ticks and labels, so its color is switched to lineColor
                // just for the text.
                textPaint.setColor(lineColor);
                //写出刻度下面的数字
                canvas.drawText(String.valueOf((int) (minScale + (stepCount / stepLength * i))),
                        tickSpacing * i + padding, spacingHeight, textPaint);
            } else {
                //非偶数刻度都是普通刻度，画小刻度
                textPaint.setStrokeWidth(2.0f); // 标准线的粗细
                textPaint.setColor(tickColor);
                // 画标准线
                canvas.drawLine(tickSpacing * i + padding,
                        tickHeightHalf, tickSpacing * i + padding, rulerHeight, textPaint);
            }
        }
        canvas.restore();
    }

    public final void drawCursor(Canvas canvas) {
        canvas.save();
        // The cursor line runs from 0.1 of rulerHeight down to the ruler bottom. A knob of radius
        // 0.06 of rulerHeight is centred at that same height, so its top touches the top of the
        // view.
        float cursorHeight = (float) (rulerHeight * 0.1);
        float drawCircleHeight = (float) (cursorHeight * 0.6);

        //画游标上的线
        canvas.drawLine(cursorX, cursorHeight, cursorX, rulerHeight, linePaint);

        canvas.drawCircle(cursorX, drawCircleHeight, drawCircleHeight, linePaint);
        canvas.restore();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = getWidth();
        viewHeight = getHeight();

        // Every resize moves the cursor back to the minScale position. With the defaults the range
        // 20 / 1.25 gives 16 ticks, and ceil keeps a partial last step. The ruler spans viewWidth
        // − 2 × padding, so an 820 px view with padding 10 gives tickSpacing 800 / 16 = 50.
        cursorX = padding;
        /**********计算一共得到多少隔
         * 向上取整函数
         * 每一段最小值之间实际意义上的差值
         */
        tickCount = (int) Math.ceil((maxScale - minScale) / (stepCount / stepLength));

        /**********计算出相邻最小刻度之间的间隔距离
         * 每条单个刻度线的距离等于总体得宽度-2个边距除以一共有多少个刻度
         */
        tickSpacing = (viewWidth - padding * 2) / tickCount;

        // The ruler takes the top 70% of the height, and every tick, label and cursor height
        // scales from it.
        rulerHeight = (float) (viewHeight * 0.7);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops parent views from intercepting the gesture while dragging; this is
                // released again on ACTION_UP.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isCanDrag()) return true;
                // Example with tickSpacing 50, padding 10 and 1.25 per tick: a touch at 210 gives
                // minScale + (210 − 10) / 50 × 1.25 = 5.0.
                float touchX = event.getX();
                // The cursor is clamped to [padding, viewWidth − padding], the two ends of the
                // ruler.
                if (touchX < padding) {
                    cursorX = padding;//避免越界
                } else if (touchX > viewWidth - padding) {
                    cursorX = viewWidth - padding;//避免越界
                } else {
                    cursorX = touchX;
                }
                // This is the inverse of setScaleValue: the pixel offset from padding, divided by
                // tickSpacing and multiplied by the value per tick, gives the value.
                scaleValue = Float.parseFloat(String.format(Locale.US, "%.1f", minScale + (cursorX - padding) / tickSpacing * (stepCount / stepLength)));
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        //重绘，触发onDraw
        postInvalidate();
        // Returning true keeps the rest of the gesture coming to this view after ACTION_DOWN.
        return true;
    }

    public void setOnScaleValueChangedListener(OnScaleValueChangedListener listener) {

    }

    public interface OnScaleValueChangedListener {

    }

}
