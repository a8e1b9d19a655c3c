/*
 * Plots BpModel records as paired vertical bars, one for getBpLp and one for getBpHp, over a scale
 * that starts at 20 and is labelled every 20 units, and lets a tap select one pair. Data comes as
 * a whole list through setData or one record at a time through addRecord, which keeps the latest
 * 7; each path adjusts maxRate, calls updateMetrics for strokes and label size, and invalidates.
 * Bar positions rest on barSpacing from onMeasure, and the listener hears data changes, the time
 * range on every draw, and taps.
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

import com.lorretra.sdk_mrd2019.bean.read.BpModel;

import java.util.ArrayList;
import java.util.List;

public class BpChartView extends View {

    public final int maxPoints = 7;
    public final int minRate = 20;
    /**
     * Top of the scale, reset to 100 per data set and raised to hp + 30 when a high value exceeds
     * it, e.g. 130 gives 160.
     */
    public int maxRate = 100;
    /**
     * Gap between labelled grid lines; the bar height formula also subtracts it as the baseline
     * value, equal to minRate.
     */
    public final int tickStep = 20;

    public float width = 0;
    public float height = 0;
    public float chartWidth = 0;
    public float chartHeight = 0;
    public float offsetX = 0;
    public float offsetY = 0;
    /**
     * Width of one bar; each record takes three such slots: low bar, high bar, then a gap.
     */
    public float barSpacing = 0;

    public int labelHeight = 0;

    public Paint gridPaint;
    public Paint linePaint;
    public Paint barPaint;
    public Paint textPaint;
    public int selectedIndex = -1;
    public final int colorHighNormal = Color.argb(153, 67, 160, 71);
    public final int colorLowNormal = Color.argb(85, 67, 160, 71);
    public final int colorHighSelected = Color.argb(153, 0, 0, 0);
    public final int colorLowSelected = Color.argb(85, 0, 0, 0);

    public final ArrayList<BpModel> records;
    public boolean streaming = false;

    public BpChartListener listener;
    public float touchX;

    public BpChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        records = new ArrayList<>();
        initPaints();
    }

    /**
     * Replaces the contents with bpList's records (null gives an empty chart) and clears the
     * selection; the listener is told before maxRate is recomputed.
     */
    public void setData(List<BpModel> bpList) {
        streaming = false;
        selectedIndex = -1;
        records.clear();
        if (bpList != null) {
            records.addAll(bpList);
        }

        if (listener != null)
            listener.onDataChanged(records);

        maxRate = 100;
        // Only high values set maxRate: highs 110 then 150 give 140, then 180.
        for (BpModel r : records) {
            if (maxRate < r.getBpHp()) {
                maxRate = (r.getBpHp() + 30);
            }
        }
        updateMetrics();
        invalidate();
    }

    public void addRecord(BpModel record) {
        if (!streaming) {
            records.clear();
            streaming = true;
            maxRate = 100;
            selectedIndex = -1;
        }

        // A record with the same high value and date string as the last one is ignored; the low
        // value is not compared.
        if (records.size() > 0 && records.get(records.size() - 1).getBpHp() == record.getBpHp() && records.get(records.size() - 1).getBpDate().equals(record.getBpDate())) {
            return;
        }

        // With 7 held, the oldest is dropped and the selection index shifts so it stays on the
        // same record.
        if (records.size() >= maxPoints) {
            records.remove(0);
            selectedIndex--;
        }

        records.add(record);

        // Data changes are reported only while nothing is selected.
        if (selectedIndex < 0) {
            if (listener != null)
                listener.onDataChanged(records);
        }

        if (maxRate < record.getBpHp()) {
            maxRate = (record.getBpHp() + 30);
        }

        updateMetrics();
        invalidate();
    }

    /**
     * Tries label sizes width / 35, /37, … /99 until the maxRate label fits within 80% of offsetX
     * wide and 80% of offsetY half-high.
     */
    public final void updateMetrics() {
        gridPaint.setStrokeWidth(Math.max(width / 1000.0f, 1));
        linePaint.setStrokeWidth(width / 300.0f);
        barPaint.setStrokeWidth(width / 900.0f);

        // Overwritten by the first loop pass, which uses the same divisor.
        textPaint.setTextSize(width / 35.0f);
        int textSize = 35;
        Rect textRect = new Rect();
        while (textSize < 100) {
            textPaint.setTextSize(width / textSize);
            String text = String.valueOf(maxRate);
            textPaint.getTextBounds(text, 0, text.length(), textRect);
            if (textRect.width() < offsetX * 8 / 10.0f && textRect.height() / 2.0f < offsetY * 8 / 10.0f) {
                break;
            }
            textSize += 2;
        }

        labelHeight = textRect.height();
    }

    public final void initPaints() {
        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(Color.GRAY);
        gridPaint.setStrokeWidth(3);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(colorLowNormal);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(7);

        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setColor(colorLowNormal);
        barPaint.setStrokeWidth(10);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setTextSize(30);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 竖线
        canvas.drawLine(offsetX, offsetY, offsetX, height - offsetY, gridPaint);

        // 横格
        for (int i = 0; i <= maxRate - minRate; i += tickStep) {
            canvas.drawText("" + (i + minRate), offsetX * 9 / 10.0f, height - (offsetY + chartHeight * i / (maxRate - minRate)) + labelHeight / 2.0f, textPaint);
            canvas.drawLine(offsetX, height - (offsetY + chartHeight * i / (maxRate - minRate)), width - offsetX, height - (offsetY + chartHeight * i / (maxRate - minRate)), gridPaint);
        }

        if (records.size() > 0) {
            String[] xx = records.get(0).getBpDate().split(" ");
            String start = xx.length >= 2 ? xx[1] : xx[0];
            String[] yy = records.get(records.size() - 1).getBpDate().split(" ");
            String end = yy.length >= 2 ? yy[1] : yy[0];

            if (listener != null)
                listener.onRangeChanged(start, end);

            // Record i's low bar spans offsetX + 3i·barSpacing plus one barSpacing, its high bar
            // the next; value v rises chartHeight * (v - 20) / (maxRate - 20) above the bottom.
            // With barSpacing 45, offsetX 50 and i = 2: low 320–365, high 365–410.
            for (int i = 0; i < records.size(); i++) {
                BpModel record = records.get(i);
                int lp = record.getBpLp();
                int hp = record.getBpHp();

                // The selected pair is drawn in the black selected colours instead of green.
                if (selectedIndex != i) {
                    barPaint.setColor(colorLowNormal);
                    canvas.drawRect(offsetX + i * barSpacing * 3, height - (offsetY + chartHeight * (lp - tickStep) / (maxRate - tickStep)), offsetX + barSpacing * (i * 3 + 1), height - offsetY, barPaint);
                    barPaint.setColor(colorHighNormal);
                    canvas.drawRect(offsetX + barSpacing * (i * 3 + 1), height - (offsetY + chartHeight * (hp - tickStep) / (maxRate - tickStep)), offsetX + barSpacing * (i * 3 + 2), height - offsetY, barPaint);
                } else {
                    barPaint.setColor(colorLowSelected);
                    canvas.drawRect(offsetX + i * barSpacing * 3, height - (offsetY + chartHeight * (lp - tickStep) / (maxRate - tickStep)), offsetX + barSpacing * (i * 3 + 1), height - offsetY, barPaint);
                    barPaint.setColor(colorHighSelected);
                    canvas.drawRect(offsetX + barSpacing * (i * 3 + 1), height - (offsetY + chartHeight * (hp - tickStep) / (maxRate - tickStep)), offsetX + barSpacing * (i * 3 + 2), height - offsetY, barPaint);
                }
            }
        } else {
            // With no records the full-day range is reported.
            if (listener != null)
                listener.onRangeChanged("00:00:00", "23:59:59");
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        chartWidth = width * 9 / 10;
        chartHeight = height * 19 / 20;

        // Twenty bar slots across the chart width.
        barSpacing = chartWidth / 20;

        offsetX = (width - chartWidth) / 2;
        offsetY = (height - chartHeight) / 2;
        updateMetrics();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchX = event.getX();
                break;
            }
            case MotionEvent.ACTION_UP: {
                // A tap is a down/up pair under 100 px apart horizontally; a record is hit when
                // the down x lies strictly inside its two bars. Tapping the selected pair clears
                // it and re-sends the list through onDataChanged.
                if (Math.abs(event.getX() - touchX) < 100) {
                    for (int i = 0; i < records.size(); i++) {
                        if (touchX > (offsetX + barSpacing * i * 3)
                                && touchX < (offsetX + barSpacing * (i * 3 + 2))) {
                            if (selectedIndex == i) {
                                selectedIndex = -1;
                                if (listener != null) {
                                    listener.onDataChanged(records);
                                }
                                invalidate();
                                break;
                            }
                            selectedIndex = i;
                            if (listener != null) {
                                listener.onItemSelected(records.get(selectedIndex));
                            }
                            invalidate();
                            break;
                        }
                    }
                }
                break;
            }
        }
        // Consumes every event so the gesture's ACTION_UP is delivered here.
        return true;
    }

    public void setListener(BpChartListener bpChartListener) {
        this.listener = bpChartListener;
    }

    public interface BpChartListener {

        /**
         * Called from onDraw, so it fires on every redraw.
         */
        void onRangeChanged(String startTime, String endTime);

        void onDataChanged(ArrayList<BpModel> records);

        void onItemSelected(BpModel record);
    }
}
