/*
 * Draws a horizontal scale of segmentCount + 1 evenly spaced ticks, a number above each and a
 * shadowed circle on the selected tick. onSizeChanged lays out the tick points from width, radius
 * and segmentCount, so onDraw depends on it having run, and setTotalCount only takes effect at the
 * next size change. A touch either drags the circle, which snaps to a tick on release, or taps a
 * tick directly. The listener receives the selected index and its label after each release and
 * each draw.
 */
package com.solrerel.voice.module.power.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;


public class SetChargeTimeView extends View {

    public int defaultTextColor = Color.rgb(0x21, 0x21, 0x21);
    /**
     * 11 segments give 12 ticks; the 13-entry labels array covers at most 12 segments.
     */
    public int segmentCount = 11;
    public int defaultSegmentCount = 5;
    // 原点颜色
    public int defaultCircleColor = Color.WHITE;
    public int startOffset = 0;
    // 选中点的下标
    public int selectedIndex = 0;
    public int strokeWidth;
    // 默认半径
    public int defaultRadius;
    public int textColor;

    public int shadowWidth;
    // 原点颜色
    public int circleColor;
    // 原点半径
    public int circleRadius;

    public int tickHeight;

    public int segmentWidth;

    public int viewHeight;

    public int viewWidth;


    public float centerY;



    /**
     * Clamped finger position during a drag; reset to 0 on release.
     */
    public float touchX = 0;
    public OnPointResultListener listener;
    public List<Point> points = new ArrayList<Point>();
    /**
     * One label per tick, filled by setStartText; onDraw and the listener read
     * labels[selectedIndex].
     */
    public int[] labels = new int[13];
    // 原点坐标
    public float circleX;
    // 按下时手指的X坐标
    public float downX = 0;
    // 是否滑动中,否则点击中
    public boolean dragging = false;

    public Paint linePaint;
    public Paint circlePaint;

    public SetChargeTimeView(Context context) {
        this(context, null);
    }

    public SetChargeTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Rounds to the nearest pixel for positive dp: 35 dp at density 2 is 70 px.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    // 吸附X附近的点
    public final Point selectPointNearX(float x) {
        for (int i = 0; i < points.size(); i++) {
            Point point = points.get(i);
            if (Math.abs(point.x - x) < segmentWidth / 2) {
                selectedIndex = i;
                return point;
            }
        }
        return null;
    }

    // 初始化参数
    public final void init(Context context, AttributeSet attrs) {
        strokeWidth = dpToPx(context, 2);
        defaultRadius = dpToPx(context, 35);
        textColor = Color.rgb(0x21, 0x21, 0x21);
        shadowWidth = dpToPx(context, 1);
        circleColor = Color.WHITE;
        circleRadius = defaultRadius;
        // Only attributes present in XML are visited. circleRadius therefore keeps defaultRadius
        // unless its attribute is given.
        TypedArray ta = context.obtainStyledAttributes(attrs, Styleable.SetChargeTimeView);
        int count = ta.getIndexCount();
        for (int i = 0; i < count; i++) {
            applyAttribute(ta.getIndex(i), ta);
        }

        ta.recycle();
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.BLACK);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setStrokeWidth(1f);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(circleColor);
        circlePaint.setStyle(Paint.Style.FILL);
        // A software layer, so the shadow set on circlePaint is drawn around the circle.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        circlePaint.setShadowLayer(2, 0, 0, Color.rgb(0x21, 0x21, 0x21));
    }

    /**
     * Maps each styleable index found in the XML to a field. The fallback value applies only when
     * the attribute cannot be resolved, and indices other than 0 to 4 are ignored.
     */
    public final void applyAttribute(int attr, TypedArray ta) {
        if (attr == 2) {
            textColor = ta.getColor(attr, defaultTextColor);
        } else if (attr == 0) {
            circleColor = ta.getColor(attr, defaultCircleColor);
        } else if (attr == 3) {
            shadowWidth = ta.getDimensionPixelSize(attr, strokeWidth);
        } else if (attr == 1) {
            circleRadius = ta.getDimensionPixelSize(attr, defaultRadius);
        } else if (attr == 4) {
            segmentCount = ta.getInteger(attr, defaultSegmentCount);
        }
    }

    public final boolean isNearSelected(float x) {
        // A drag starts only when the press lands within circleRadius horizontally of the selected
        // tick; the vertical position is not checked.
        return Math.abs(points.get(selectedIndex).x - x) < circleRadius;
    }

    // 点击点30距离内的点
    public final Point selectPointWithin30(float x) {
        // Like selectPointNearX but with a fixed 30 px window. The first tick in order wins, so
        // when ticks are closer than 60 px a tap between two goes to the lower index.
        for (int i = 0; i < points.size(); i++) {
            Point point = points.get(i);
            if (Math.abs(point.x - x) < 30) {
                selectedIndex = i;
                return point;
            }
        }
        return null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制横线
        canvas.drawLine(points.get(0).x, viewHeight / 2, points.get(points.size() - 1).x, viewHeight / 2, linePaint);
        // 绘制Y方向刻度
        for (Point point : points) {
            canvas.drawLine(point.x, point.y - tickHeight, point.x, point.y + tickHeight, linePaint);
        }
        // 设置文字大小
        linePaint.setTextSize(25);
        linePaint.setTextAlign(Paint.Align.CENTER);// 文字居中
        // 绘制坐标字符
        for (int i = 0; i <= segmentCount && i < labels.length; i++) {
            canvas.drawText(String.format("%s", labels[i]), circleRadius + segmentWidth * i, viewHeight / 4 - 10, linePaint);
        }
        // 控制circle拖动时不能超出横线：最小不小于x=circleRadius，最大不大于x=viewWidth-circleRadius
        if (dragging) {
            if (touchX < circleRadius) {
                touchX = circleRadius;
            }
            if (touchX > (viewWidth - circleRadius)) {
                touchX = viewWidth - circleRadius;
            }
            circleX = touchX;
        } else {
            // Outside a drag the circle sits on the selected tick.
            circleX = points.get(selectedIndex).x;
        }
        canvas.drawCircle(circleX, centerY, circleRadius, circlePaint);
        // Called on every draw, so during a drag it fires repeatedly with the old index until
        // release changes it.
        if (listener != null) {
            listener.onPointResult(selectedIndex, labels[selectedIndex]);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewHeight = h;
        this.viewWidth = w;
        centerY = h / 2;
        tickHeight = h / 8;
        // Ticks span the width minus one radius at each end, and integer division drops the
        // remainder: width 700, radius 70 and 11 segments give 560 / 11 = 50, with ticks at 70,
        // 120, … 620.
        segmentWidth = (w - circleRadius * 2) / segmentCount;
        // 尺寸变化时重建刻度点
        points.clear();
        for (int i = 0; i <= segmentCount; i++) {
            points.add(new Point(circleRadius + segmentWidth * i, viewHeight / 2));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // The press position decides the gesture: near the circle it is a drag, otherwise
                // it may become a tap.
                dragging = isNearSelected(downX);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    touchX = event.getX();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A drag snaps to a tick near the release point. Otherwise a move under 30 px
                // counts as a tap on a tick within 30 px. The listener then hears the current
                // selection even when nothing changed.
                touchX = 0;
                float upX = event.getX();
                if (dragging) {
                    Point point = selectPointNearX(upX);
                    if (point != null) {
                        invalidate();
                    }
                } else if (Math.abs(downX - upX) < 30) { // 抬手在按下点附近,认为是点击事件
                    Point point = selectPointWithin30(upX);
                    if (point != null) {
                        invalidate();
                    }
                }
                if (listener != null) {
                    listener.onPointResult(selectedIndex, labels[selectedIndex]);
                }
                downX = 0;
                dragging = false;
                break;
        }
        // Returning true for every event keeps MOVE and UP coming to this view after DOWN.
        return true;
    }

    public void setOnPointResultListener(OnPointResultListener listener) {
        this.listener = listener;
    }

    // X轴坐标数值
    public void setStartText(int start) {
        // Example: start 20 gives 20, 21, 22, 23, 0, 1 … 8. No redraw is requested here, so the
        // labels appear at the next draw.
        for (int i = 0; i < 13; i++) {
            if (i + start < 24) {
                labels[i] = i + start;
            } else {
                labels[i] = i + start - 24;
            }
        }
    }

    /**
     * Only stores the count; ticks are rebuilt from it in onSizeChanged, so set it before the view
     * is laid out.
     */
    public void setTotalCount(int count) {
        this.segmentCount = count;
    }

    public interface OnPointResultListener {
        void onPointResult(int index, int value);
    }
}
