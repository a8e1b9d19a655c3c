/*
 * Draws a bar chart of step counts by hour of day. setList keeps one entry per hour, the one with
 * the most steps, and picks a rounded axis maximum and grid step. onDraw places each bar in one of
 * 24 slots by the hour parsed from its date. onMeasure fixes the chart area and margins and calls
 * updateScale, which sizes strokes and label text from them, so the geometry is zero until the
 * view is measured. A tap inside an hour slot that has an entry toggles its highlight and reports
 * the entry, or null on deselect, to the listener.
 */
package com.solrerel.voice.module.bracelet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solrerel.voice.entity.StepBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StepChartView extends View {
    public final int primaryColor;
    public final int highlightColor;
    /**
     * After setList this holds at most one entry per parsed hour; list order does not matter
     * because x position comes from the hour.
     */
    public final ArrayList<StepBean> stepList;
    public final SimpleDateFormat hourFormat;

    /**
     * Hour slot 0–23 of the highlighted bar, or -1 for none; compared against parseHour of each
     * entry, not against a list position.
     */
    public int selectedIndex;
    /**
     * Top of the y axis, never below 100; recomputed by setList.
     */
    public int maxSteps = 100;

    /**
     * Gap between grid lines; setList makes it maxSteps / 5, so the grid always has six lines from
     * 0 to maxSteps.
     */
    public int yStep;
    /**
     * X of the last ACTION_DOWN, used on ACTION_UP both for the tap-distance check and for the hit
     * test.
     */
    public float touchDownX;
    /**
     * Pixel height of the measured y label, used to centre each label vertically on its grid line.
     */
    public int textHeight;
    public Paint axisPaint, outlinePaint, barPaint, xLabelPaint, yLabelPaint;
    public float viewWidth = 0;
    public float viewHeight = 0;
    public float chartWidth = 0;
    public float chartHeight = 0;
    /**
     * Space on each side of the chart area; y labels are right-aligned at 90% of this width.
     */
    public float leftMargin = 0;
    public float topMargin = 0;
    /**
     * Width of one hour slot, chartWidth / 24.
     */
    public float barSlotWidth = 0;
    public StepChartListener listener;

    public StepChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.primaryColor = -1723154962;
        this.highlightColor = -28656146;
        this.yStep = 20;
        this.textHeight = 0;
        this.selectedIndex = -1;
        this.hourFormat = new SimpleDateFormat("HH", Locale.getDefault());
        this.stepList = new ArrayList<>();
        initPaints();
    }

    /**
     * A string that cannot be turned into a Date, or any other failure, yields 0, so such an entry
     * is drawn in the first hour slot. The hour is formatted in the default time zone, e.g. a time
     * of 14:30 gives 14.
     */
    public final int parseHour(String date) {
        try {
            return Integer.parseInt(hourFormat.format(new Date(date)));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Text size is searched by dividing viewWidth by 35, 37, … 99, so the text shrinks each step.
     * The first size at which the maxSteps label fits in 80% of leftMargin, and half its height
     * fits in 80% of topMargin, is kept. If none fits, the last try, viewWidth / 99, remains. With
     * viewWidth 1000 the first try is about 28.6 px.
     */
    public final void updateScale() {
        // The floor of 1 keeps the axis visible on views narrower than 1000 px.
        axisPaint.setStrokeWidth(Math.max(viewWidth / 1000, 1));
        outlinePaint.setStrokeWidth(viewWidth / 300);
        barPaint.setStrokeWidth(viewWidth / 900);
        Rect textBounds = new Rect();
        for (int i = 35; i < 100; i += 2) {
            yLabelPaint.setTextSize(viewWidth / i);
            String text = String.valueOf(maxSteps);
            yLabelPaint.getTextBounds(text, 0, text.length(), textBounds);
            if (textBounds.width() < leftMargin * 8f / 10f && textBounds.height() / 2f < topMargin * 8f / 10f) {
                break;
            }
        }
        // Read before the second loop, because that loop reuses textBounds for the x label paint.
        this.textHeight = textBounds.height();
        for (int i = 35; i < 100; i += 2) {
            xLabelPaint.setTextSize(viewWidth / i);
            String text = String.valueOf(maxSteps);
            xLabelPaint.getTextBounds(text, 0, text.length(), textBounds);
            if (textBounds.width() < leftMargin * 8f / 10f && textBounds.height() / 2f < topMargin * 8f / 10f) {
                break;
            }
        }
    }

    /**
     * The fixed stroke widths and 30 px text sizes here only hold until updateScale replaces them
     * after measuring.
     */
    public final void initPaints() {
        axisPaint = new Paint();
        axisPaint.setAntiAlias(true);
        axisPaint.setStrokeWidth(3);
        axisPaint.setColor(Color.GRAY);
        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(7);
        outlinePaint.setColor(primaryColor);
        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setColor(primaryColor);
        xLabelPaint = new Paint();
        xLabelPaint.setAntiAlias(true);
        xLabelPaint.setColor(Color.BLACK);
        xLabelPaint.setTextSize(30f);
        xLabelPaint.setTextAlign(Paint.Align.CENTER);
        yLabelPaint = new Paint();
        yLabelPaint.setAntiAlias(true);
        yLabelPaint.setColor(Color.BLACK);
        yLabelPaint.setTextSize(30f);
        yLabelPaint.setTextAlign(Paint.Align.RIGHT);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Vertical axis from the top edge down to the chart baseline at viewHeight - topMargin.
        canvas.drawLine(leftMargin, 0, leftMargin, viewHeight - topMargin, axisPaint);
        for (int i = 0; i <= maxSteps; i += yStep) {
            // Value i sits i * chartHeight / maxSteps above the baseline. E.g. viewHeight 1000,
            // topMargin 25, chartHeight 950, maxSteps 100: i = 20 gives y = 1000 - (25 + 190) =
            // 785.
            canvas.drawText("" + i, (leftMargin) * 9 / 10f, viewHeight - (topMargin + i * chartHeight / maxSteps) + textHeight / 2f, yLabelPaint);
            canvas.drawLine(leftMargin, viewHeight - (topMargin + i * chartHeight / maxSteps), viewWidth - leftMargin, viewHeight - (topMargin + i * chartHeight / maxSteps), axisPaint);
        }
        if (listener != null) {
            // The x axis always spans a whole day, so the same range is reported on every draw.
            listener.onRangeChanged("00:00", "23:59");
        }
        if (stepList.size() > 0) {
            for (StepBean step : stepList) {
                int s = step.getStepNum();
                int index = parseHour(step.getStepDate());
                if (selectedIndex == index) {
                    // barPaint is shared, so its colour is set again for every bar.
                    barPaint.setColor(highlightColor);
                    // A bar fills its hour slot minus a 10% inset on each side. Its top is s *
                    // chartHeight / maxSteps above the baseline.
                    canvas.drawRect(leftMargin + index * barSlotWidth + barSlotWidth / 10f, viewHeight - (s * chartHeight / maxSteps + topMargin), leftMargin + (index + 1) * barSlotWidth - barSlotWidth / 10f, viewHeight - topMargin, barPaint);
                } else {
                    barPaint.setColor(primaryColor);
                    canvas.drawRect(leftMargin + index * barSlotWidth + barSlotWidth / 10f, viewHeight - (s * chartHeight / maxSteps + topMargin), leftMargin + (index + 1) * barSlotWidth - barSlotWidth / 10f, viewHeight - topMargin, barPaint);
                }
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The chart area takes 85% of the width and 95% of the height, with the rest split evenly
        // as margins. With viewWidth 1000: chartWidth 850, leftMargin 75, barSlotWidth about 35.4.
        this.viewWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        this.viewHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        this.chartWidth = viewWidth * 8.5f / 10f;
        this.chartHeight = viewHeight * 9.5f / 10f;
        this.barSlotWidth = this.chartWidth / 24;
        leftMargin = (viewWidth - chartWidth) / 2f;
        topMargin = (viewHeight - chartHeight) / 2f;
        // Label sizes depend on the margins just computed, so they are rescaled on every measure.
        updateScale();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                // Horizontal movement under 100 px counts as a tap; anything longer is ignored as
                // a swipe.
                if (Math.abs(event.getX() - touchDownX) < 100) {
                    for (StepBean step : stepList) {
                        int index = parseHour(step.getStepDate());
                        // Only hours that have an entry can be hit. The test uses the down
                        // position against the open slot interval, and the first match ends the
                        // search.
                        if (touchDownX > index * barSlotWidth + leftMargin && touchDownX < leftMargin + (index + 1) * barSlotWidth) {
                            if (selectedIndex == index) {
                                selectedIndex = -1;
                                if (listener != null) {
                                    listener.onStepSelected(null);
                                }
                                invalidate();
                            } else {
                                selectedIndex = index;
                                if (listener != null) {
                                    listener.onStepSelected(step);
                                }
                                invalidate();
                            }
                            break;
                        }
                    }
                }
                break;

        }
        return true;
    }

    public void setList(List<StepBean> list) {
        stepList.clear();
        // Reset on every call so the axis can shrink when new data is smaller.
        maxSteps = 100;
        if (list != null) {
            int index;
            boolean bool;
            // Keep only the entry with the most steps for each hour
            for (StepBean step : list) {
                index = parseHour(step.getStepDate());
                bool = false;
                for (int i = 0; i < stepList.size(); i++) {
                    StepBean bean = stepList.get(i);
                    if (index == parseHour(bean.getStepDate())) {
                        // index is reused here to hold the existing count; the loop breaks right
                        // after, so the hour value is not needed again.
                        index = bean.getStepNum();
                        if (step.getStepNum() > index) {
                            stepList.remove(i);
                            // The larger entry replaces the old one but moves to the list end.
                            stepList.add(step);
                        }
                        bool = true;
                        break;
                    }
                }
                if (!bool) {
                    stepList.add(step);
                }
            }

            // Round the axis maximum up to the next hundred or thousand
            for (StepBean step : stepList) {
                if (maxSteps < step.getStepNum()) {
                    if (step.getStepNum() > 1000) {
                        // E.g. 1234 → 1234 / 1000 * 1000 + 1000 = 2000. The strict test means
                        // exactly 1000 takes the hundreds branch: 1000 → 1100, 850 → 900, 900 →
                        // 1000.
                        maxSteps = step.getStepNum() / 1000 * 1000 + 1000;
                    } else {
                        maxSteps = step.getStepNum() / 100 * 100 + 100;
                    }
                }
            }
        }
        // E.g. maxSteps 2000 gives lines every 400. selectedIndex is left unchanged by a new list.
        yStep = maxSteps / 5;
        // Label width depends on the digits in maxSteps, so text size is searched again.
        updateScale();
        invalidate();
    }

    public void setListener(StepChartListener listener) {
        this.listener = listener;
    }

    /**
     * Changes the highlight without calling the listener; index is an hour 0–23, or -1 to clear.
     */
    public void setSelect(int index) {
        if (selectedIndex != index) {
            selectedIndex = index;
            invalidate();
        }
    }

    public interface StepChartListener {
        /**
         * 步数选中回调
         *
         * @param step 步数数据为null时取消选中
         */
        void onStepSelected(StepBean step);

        /**
         * x轴表示的时间区间的回调
         */
        void onRangeChanged(String start, String end);
    }
}
