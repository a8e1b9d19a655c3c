/*
 * Draws a horizontal bar with one colored segment per SleepModel, each as wide as its share of the
 * total sleep minutes, and lets a tap select a segment. setChartData fills two parallel lists, the
 * raw models and their SleepSegment wrappers, so one index identifies both a segment and its model
 * in onDraw and onTouchEvent. With no segments the bar shows eight gray placeholder stripes
 * instead.
 */
package com.solrerel.voice.module.bracelet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorretra.sdk_mrd2019.bean.read.SleepModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SleepChartView extends View {

    public Paint paint;
    public int viewWidth;
    public int viewHeight;
    public int selectedIndex = -1;
    public float touchX;
    public SleepSegmentListener listener;
    /**
     * Colors for segment types 1 to 3, indexed by type - 1.
     */
    public final int[] segmentColors = {0xFF737CF6, 0xFFB8ADFF, 0xFFFFCE5F};
    /**
     * Placeholder stripe widths as percentages of the view width; they add up to 100, so the
     * stripes fill the whole bar.
     */
    public final float[] stageWeights = {12.0f, 12.0f, 6.0f, 25.0f, 6.0f, 16.0f, 3.0f, 20.0f};
    public final List sleepModels = new ArrayList();
    public final List segments = new ArrayList();
    /**
     * Sum of every segment's minutes and the denominator of each segment width.
     */
    public int totalMinutes;

    public SleepChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public final int getSegmentColor(SleepSegment segment, int[] colors) {
        // Types outside 1 to colors.length fall back to blue, which also keeps colors[type - 1]
        // within range.
        return (colors.length < segment.type || segment.type <= 0) ?
            Color.BLUE : colors[segment.type - 1];
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(3.0f);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float start = 0.0f;

        if (segments.isEmpty()) {
            // Placeholder stripes when there is no data
            for (int i = 0; i < 8; i++) {
                if (i % 2 == 0) {
                    paint.setColor(0xffcfcfcf);
                } else {
                    paint.setColor(0xffeeeeee);
                }
                // E.g. at viewWidth 400 the first stripe spans 0 to 48 px.
                float end = start + stageWeights[i] / 100.0f * viewWidth;
                canvas.drawRect(start, 0.0f, end, viewHeight, paint);
                start = end;
            }
        } else {
            for (int i = 0; i < segments.size(); i++) {
                SleepSegment segment = (SleepSegment) segments.get(i);
                int color = getSegmentColor(segment, segmentColors);
                paint.setColor(color);
                float end = start + segment.getSegmentWidth();
                canvas.drawRect(start, 0.0f, end, viewHeight, paint);

                // The selected segment is painted again with translucent black to darken it.
                if (i == selectedIndex) {
                    paint.setColor(0x55000000);
                    canvas.drawRect(start, 0.0f, end, viewHeight, paint);
                }
                start = end;
            }
        }
    }

    /**
     * Only records the size; segment widths are computed from it on each draw and touch.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        viewHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case 0:
                touchX = event.getX();
                break;
            case 1:
                // A horizontal move under 100 px counts as a tap. The segment containing the down
                // position is found by accumulating segment widths, and tapping the selected one
                // again clears it and reports null.
                if (Math.abs(event.getX() - touchX) < 100.0f) {
                    float start = 0.0f;
                    for (int i = 0; i < segments.size(); i++) {
                        SleepSegment segment = (SleepSegment) segments.get(i);
                        float segWidth = segment.getSegmentWidth();
                        if (touchX > start && touchX < start + segWidth) {
                            if (selectedIndex == i) {
                                selectedIndex = -1;
                                if (listener != null) {
                                    listener.onSegmentSelected(null);
                                }
                                invalidate();
                                return true;
                            }
                            selectedIndex = i;
                            if (listener != null) {
                                listener.onSegmentSelected((SleepModel) sleepModels.get(i));
                            }
                            invalidate();
                            return true;
                        }
                        start += segWidth;
                    }
                }
                break;
        }
        return true;
    }

    public void setChartData(List<SleepModel> data) {
        sleepModels.clear();
        segments.clear();
        // totalMinutes stays 100 only for a null list; any list, even an empty one, resets it to
        // the sum. An empty list leaves no segments, so onDraw shows the placeholder and no width
        // is computed.
        totalMinutes = 100;

        if (data != null) {
            sleepModels.addAll(data);
            totalMinutes = 0;
            Iterator it = data.iterator();
            while (it.hasNext()) {
                SleepModel model = (SleepModel) it.next();
                SleepSegment segment = new SleepSegment(model);
                segments.add(segment);
                totalMinutes += segment.minutes;
            }
        }
        invalidate();
    }

    public void setListener(SleepSegmentListener listener) {
        this.listener = listener;
    }

    public class SleepSegment {

        public int type;
        public int minutes;

        /**
         * Minutes come from the getter that matches the type (1 deep, 2 light, 3 awake); any other
         * type keeps 0 minutes and so gives a zero-width segment.
         */
        public SleepSegment(SleepModel model) {
            type = model.getSleepDataType();
            if (type == 1) {
                minutes = model.getSleepDeep();
            } else if (type == 2) {
                minutes = model.getSleepLight();
            } else if (type == 3) {
                minutes = model.getSleepAwake();
            }
        }

        // Width proportional to this segment's share of the total duration
        public float getSegmentWidth() {
            // Reads the outer view's viewWidth and totalMinutes, so widths follow the latest
            // measure and data; e.g. 90 of 480 total minutes at viewWidth 1000 gives 187.5 px.
            return viewWidth * (minutes * 1.0f / totalMinutes);
        }
    }

    public interface SleepSegmentListener {
        void onSegmentSelected(SleepModel model);
    }
}
