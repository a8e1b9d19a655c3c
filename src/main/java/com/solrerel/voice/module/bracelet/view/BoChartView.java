/*
 * Plots the rate strings of BoModel records as a line chart over a grid of 15 columns and a
 * vertical scale from 94 up to maxRate, and lets a tap select one point. Records arrive either as
 * a whole list through setData, which spreads a short list across the chart width, or one at a
 * time through addRecord, which keeps a rolling window of the latest 15 at fixed spacing. Both
 * paths keep sum, lowest and highest in step with records, adjust maxRate, call updateMetrics and
 * invalidate. All geometry comes from onMeasure. The listener hears data changes, the shown time
 * range on every draw, and taps.
 */
package com.solrerel.voice.module.bracelet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorretra.sdk_mrd2019.bean.read.BoModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BoChartView extends View {

    /**
     * Column count of the grid and capacity of the streaming window; streamed points are always
     * spaced chartWidth / 14 apart.
     */
    public final int maxPoints = 15;
    /**
     * Bottom of the vertical scale: a rate equal to minRate sits on the lower chart edge.
     */
    public final int minRate = 94;

    /**
     * Top of the vertical scale, reset to 100 for each new data set and raised to rate + 10 when a
     * rate exceeds it, e.g. 101 gives 111.
     */
    public int maxRate = 100;

    public float width = 0;
    public float height = 0;
    public float chartWidth = 0;
    public float chartHeight = 0;
    public float offsetX = 0;
    public float offsetY = 0;
    public float stepX = 0;
    /**
     * Gap between consecutive plotted points; it differs from stepX, the fixed grid column
     * spacing, when a short static list is stretched over the full width.
     */
    public float pointSpacing = 0;

    public final int labelGap = 2;
    public int labelHeight = 0;

    public Paint gridPaint;
    public Paint linePaint;
    public Paint circlePaint;
    public Paint textPaint;
    /**
     * Index into records of the highlighted point, or -1 for none; decremented when the oldest
     * streamed record is dropped so it stays on the same record.
     */
    public int selectedIndex = -1;
    public final int colorLine = Color.rgb(0xee, 0x56, 0x90);
    public final int colorSelected = Color.rgb(0x5c, 0x59, 0xf4);

    /**
     * Running statistics over records; sum == 0 marks "no value yet", so the next rate seeds
     * lowest and highest.
     */
    public float lowest;
    public float highest;
    public float sum;

    public final ArrayList<BoModel> records;
    /**
     * True while records come through addRecord; the first addRecord after setData clears the list
     * and statistics, and setData switches back.
     */
    public boolean streaming = false;

    public Path path;
    public BoChartListener listener;
    public float touchX;

    public BoChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        records = new ArrayList<>();
        initPaints();
    }

    /**
     * Replaces the contents with boList's records (null gives an empty chart) and clears any
     * selection; each rate string goes through Float.parseFloat, which throws
     * NumberFormatException on non-numeric text.
     */
    public void setData(List<BoModel> boList) {
        streaming = false;
        selectedIndex = -1;
        records.clear();
        sum = lowest = highest = 0;
        if (boList != null) {
            records.addAll(boList);
        }

        // One pass sets maxRate and the statistics: rates 96, 102, 98 give maxRate 112, lowest 96,
        // highest 102, sum 296.
        maxRate = 100;
        for (BoModel r : records) {
            float rate = Float.parseFloat( r.getboRate());
            if (maxRate < rate) {
                maxRate = (int) (rate + 10);
            }

            if (sum == 0) {
                sum = rate;
                lowest = rate;
                highest = rate;
            } else {
                sum += rate;
                if (lowest > rate) {
                    lowest = rate;
                }
                if (highest < rate) {
                    highest = rate;
                }
            }
        }

        if (listener != null)
            listener.onDataChanged(records);

        // Must run before drawing, because pointSpacing depends on the new record count and the
        // label size on maxRate.
        updateMetrics();
        invalidate();
    }

    public void addRecord(BoModel record) {
        if (!streaming) {
            streaming = true;
            maxRate = 100;
            selectedIndex = -1;
            records.clear();
            sum = lowest = highest = 0;
        }

        // A reading whose rate string and date string both equal the last record's is ignored, so
        // a repeated sample adds no point.
        if (records.size() > 0 && records.get(records.size() - 1).getboRate().equals(record.getboRate()) && records.get(records.size() - 1).getboDate().equals(record.getboDate())) {
            return;
        }

        // Window full: subtract the oldest value from sum and rebuild lowest and highest from the
        // 14 that remain, since the removed value may have been an extreme.
        if (records.size() >= maxPoints) {
            float prev =  Float.parseFloat(records.get(0).getboRate());
            sum -= prev;
            records.remove(0);
            selectedIndex--;
            lowest = highest = Float.parseFloat(records.get(0).getboRate());
            for (BoModel r : records) {
                float v = Float.parseFloat(r.getboRate());
                lowest = Math.min(lowest, v);
                highest = Math.max(highest, v);
            }
        }

        records.add(record);
        float rate = Float.parseFloat(record.getboRate());
        if (sum == 0) {
            sum = rate;
            lowest = rate;
            highest = rate;
        } else {
            sum += rate;

            if (lowest > rate) {
                lowest = rate;
            }
            if (highest < rate) {
                highest = rate;
            }
        }
        // The listener hears of new data only while nothing is selected, so the user's selection
        // is not replaced by a refresh.
        if (selectedIndex < 0) {
            if (listener != null)
                listener.onDataChanged(records);
        }

        // Here maxRate only rises; it is not lowered while streaming, even after the high value
        // scrolls out.
        if (maxRate < rate) {
            maxRate = (int) (rate + 10);
        }

        updateMetrics();
        invalidate();
    }

    /**
     * Divisors 35, 37, … 99 are tried until the maxRate label is narrower than 80% of offsetX and
     * half its height is under 80% of offsetY; width 1000 first tries about 28.6 px. If none fits,
     * width / 99 is kept.
     */
    public final void updateMetrics() {
        gridPaint.setStrokeWidth(Math.max(width / 1000.0f, 1));
        linePaint.setStrokeWidth(width / 300.0f);
        circlePaint.setStrokeWidth(width / 900.0f);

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

        // A static list of 2 to 14 points fills the chart, e.g. chartWidth 900 with 5 records
        // gives 225 px; streamed data or 15+ records use 900 / 14 ≈ 64.3 px, so a stream fills
        // from the left.
        if (!streaming && records.size() > 1 && records.size() < maxPoints) {
            pointSpacing = chartWidth / (records.size() - 1);
        } else {
            pointSpacing = chartWidth / (maxPoints - 1);
        }
    }

    public final void initPaints() {
        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(Color.GRAY);
        gridPaint.setStrokeWidth(3);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(colorLine);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(7);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(colorLine);
        circlePaint.setStrokeWidth(10);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setTextSize(30);

        path = new Path();
    }

    /**
     * Mean rate to one decimal in the default locale; an empty chart returns 0.0 instead of
     * dividing by zero.
     */
    public String getAverage() {
        if (records.isEmpty()) {
            return "0.0";
        }

        return String.format(Locale.getDefault(), "%.1f", sum / records.size());
    }

    public String getHighest() {
        return String.format(Locale.getDefault(), "%.1f", highest);
    }

    public String getLowest() {
        return String.format(Locale.getDefault(), "%.1f", lowest);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 竖格
        for (int i = 0; i < maxPoints; i++) {
            canvas.drawLine(offsetX + stepX * i, offsetY, offsetX + stepX * i, height - offsetY, gridPaint);
        }

        // 横格
        boolean oneStep = chartHeight * 2 / (maxRate - minRate) >= stepX * 2;
        boolean showText = true;
        int i = 0;
        while (i <= maxRate - minRate) {
            if (showText) {
                // Value v maps to y = height - (offsetY + chartHeight * (v - minRate) / (maxRate -
                // minRate)), so larger values sit higher; labels are right-aligned at 90% of
                // offsetX.
                canvas.drawText("" + (i + minRate), offsetX * 9 / 10.0f, height - (offsetY + chartHeight * i / (maxRate - minRate)) + labelHeight / 2.0f, textPaint);
            }

            canvas.drawLine(offsetX, height - (offsetY + chartHeight * i / (maxRate - minRate)), width - offsetX, height - (offsetY + chartHeight * i / (maxRate - minRate)), gridPaint);
            if (oneStep) {
                showText = !showText;
                i++;
            } else {
                i += 2;
            }
        }

        if (records.size() > 0) {
            // The reported range is the second space-separated token of the first and last dates,
            // or the whole date if it has no space.
            String[] xx = records.get(0).getboDate().split(" ");
            String start = xx.length >= 2 ? xx[1] : xx[0];
            String[] yy = records.get(records.size() - 1).getboDate().split(" ");
            String end = yy.length >= 2 ? yy[1] : yy[0];

            if (listener != null)
                listener.onRangeChanged(start, end);

            // The shared path is reset so the polyline is rebuilt from scratch on each draw.
            path.reset();
            circlePaint.setColor(colorLine);

            for (int j = 0; j < records.size(); j++) {
                // With height 600, offsetY 15, chartHeight 570 and range 94–100, a rate of 97
                // gives y = 600 - (15 + 285) = 300, mid-chart.
                float 点 = Float.parseFloat(records.get(j).getboRate());

                if (j == 0) {
                    path.moveTo(offsetX, height - (offsetY + chartHeight * (点 - minRate) / (maxRate - minRate)));
                } else {
                    path.lineTo(offsetX + pointSpacing * j, height - (offsetY + chartHeight * (点 - minRate) / (maxRate - minRate)));
                }
                canvas.drawCircle(offsetX + pointSpacing * j, height - (offsetY + chartHeight * (点 - minRate) / (maxRate - minRate)), 10, circlePaint);
            }
            canvas.drawPath(path, linePaint);

            // The selected point is drawn last, larger and in colorSelected, over its normal
            // circle; the colour is set back to colorLine at the next draw.
            if (selectedIndex >= 0) {
                float value = Float.parseFloat(records.get(selectedIndex).getboRate());
                circlePaint.setColor(colorSelected);
                canvas.drawCircle(offsetX + pointSpacing * selectedIndex, height - (offsetY + chartHeight * (value - minRate) / (maxRate - minRate)), 15, circlePaint);
            }
        } else // 未测量时
        {
            if (listener != null)
                listener.onRangeChanged("00:00:00", "23:59:59");
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A 1000 x 600 view gives a 900 x 570 chart area centred by offsetX 50 and offsetY 15.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        chartWidth = width * 9 / 10;
        chartHeight = height * 19 / 20;

        stepX = chartWidth / (maxPoints - 1);
        pointSpacing = chartWidth / (maxPoints - 1);

        offsetX = (width - chartWidth) / 2;
        offsetY = (height - chartHeight) / 2;
        updateMetrics();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap is a down/up pair under 100 px apart horizontally; the hit test uses the down x,
        // each point owning a band one pointSpacing wide centred on it. Tapping the selected point
        // clears it and reports null.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchX = event.getX();
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (Math.abs(event.getX() - touchX) < 100) {
                    for (int i = 0; i < records.size(); i++) {
                        if (touchX > (offsetX + pointSpacing * i - pointSpacing / 2)
                                && touchX < (offsetX + pointSpacing * i + pointSpacing / 2)) {
                            if (selectedIndex == i) {
                                selectedIndex = -1;
                                if (listener != null) {
                                    listener.onItemSelected(null);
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
        // Returning true claims the gesture so ACTION_UP follows ACTION_DOWN here.
        return true;
    }

    public void setListener(BoChartListener boChartListener) {
        this.listener = boChartListener;
    }

    public interface BoChartListener {
        /**
         * Called from onDraw, so it fires on every redraw, not only when data changes.
         */
        void onRangeChanged(String startTime, String endTime);

        void onDataChanged(ArrayList<BoModel> records);

        void onItemSelected(BoModel record);
    }
}
