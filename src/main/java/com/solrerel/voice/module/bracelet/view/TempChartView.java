/*
 * Plots temperature readings as a line with dots over a grid whose floor is 25 and whose ceiling
 * starts at 40. setData shows a whole list spread across the chart width. addTemp switches to a
 * live mode that appends readings into a sliding window of at most 15 points. Both keep sum,
 * minimum and maximum so getAverage, getHighest and getLowest need no rescan; those getters
 * convert through CommonUtils with the unit from setUnit. onMeasure fixes geometry, updateScale
 * picks text size and point spacing, and onDraw reports the first and last reading times to the
 * listener.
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

import com.solrerel.voice.entity.TempModel;
import com.solrerel.voice.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TempChartView extends View {
    /**
     * Number of vertical grid lines, and the window size in live mode.
     */
    public final int maxPoints = 15;
    public final int primaryColor;
    public final int highlightColor;
    public final float strokeWidth;
    public final float minTempAxis;
    public final ArrayList<TempModel> tempList;
    /**
     * Reused on each draw; reset before points are added.
     */
    public Path linePath;

    public int temperatureUnit;
    public int selectedIndex;
    public float touchDownX;
    /**
     * maxTempAxis is raised to a reading + 1 whenever a reading exceeds it, and only setData or
     * entering live mode resets it to 40. A tempSum of 0 is taken to mean "no reading yet", which
     * decides whether the next reading initialises min and max.
     */
    public float minTemp, maxTemp, tempSum, maxTempAxis;

    public Paint axisPaint, linePaint, pointPaint, labelPaint;
    public float viewWidth = 0;
    public float viewHeight = 0;
    public float chartWidth = 0;
    public float chartHeight = 0;
    public float leftMargin = 0;
    public float topMargin = 0;
    /**
     * Horizontal distance between plotted points; unlike columnWidth it can change with the data.
     */
    public float pointSpacing = 0;
    /**
     * Fixed grid spacing, chartWidth / 14.
     */
    public float columnWidth = 0;
    public int textHeight;
    /**
     * True after addTemp until the next setData; it decides whether addTemp clears the list and
     * how updateScale spaces points.
     */
    public boolean liveMode;
    public TempChartListener listener;

    public TempChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.maxTempAxis = 40f;
        this.minTempAxis = 25f;
        this.strokeWidth = 2;
        this.textHeight = 0;
        this.primaryColor = Color.rgb(52, 190, 234);
        this.highlightColor = Color.rgb(36, 150, 255);
        this.liveMode = false;
        this.selectedIndex = -1;
        this.tempList = new ArrayList<>();
        initPaints();
    }

    public void setData(List<TempModel> list) {
        liveMode = false;
        selectedIndex = -1;
        tempList.clear();
        maxTempAxis = 40f;
        tempSum = minTemp = maxTemp = 0;
        if (list != null) {
            tempList.addAll(list);
        }
        for (TempModel temp : tempList) {
            float userTemp = temp.getUserTemp();
            if (maxTempAxis < userTemp) {
                // E.g. readings 36.5 and 41.2 raise the ceiling to 42.2.
                maxTempAxis = userTemp + 1;
            }
            if (tempSum == 0) {
                tempSum = userTemp;
                minTemp = userTemp;
                maxTemp = userTemp;
            } else {
                tempSum += userTemp;
                if (minTemp > userTemp) {
                    minTemp = userTemp;
                }
                if (maxTemp < userTemp) {
                    maxTemp = userTemp;
                }
            }
        }
        if (listener != null) {
            // The listener gets the view's own list object, before the scale is updated.
            listener.onDataChanged(tempList);
        }
        updateScale();
        invalidate();
    }

    public void addTemp(TempModel temp) {
        // The first live reading after setData discards the loaded list and starts an empty
        // window.
        if (!liveMode) {
            liveMode = true;
            maxTempAxis = 40f;
            selectedIndex = -1;
            tempList.clear();
            tempSum = minTemp = maxTemp = 0;
        }
        // A reading whose date string equals the last one's is dropped as a repeat.
        if (tempList.size() > 0 && tempList.get(tempList.size() - 1).getTempDate().equals(temp.getTempDate())) {
            return;
        }
        // Keep a sliding window of the latest readings
        if (tempList.size() >= maxPoints) {
            tempSum -= tempList.get(0).getUserTemp();
            tempList.remove(0);
            // Shifting the selection down keeps the same reading selected; if the oldest one was
            // selected, it becomes -1 and the selection clears.
            selectedIndex -= 1;
            // The removed reading may have been the extreme, so min and max are rescanned over the
            // 14 that remain.
            minTemp = maxTemp = tempList.get(0).getUserTemp();
            for (TempModel held : tempList) {
                minTemp = Math.min(minTemp, held.getUserTemp());
                maxTemp = Math.max(maxTemp, held.getUserTemp());
            }
        }
        tempList.add(temp);

        float userTemp = temp.getUserTemp();
        if (tempSum == 0) {
            tempSum = userTemp;
            minTemp = userTemp;
            maxTemp = userTemp;
        } else {
            tempSum += userTemp;
            if (minTemp > userTemp) {
                minTemp = userTemp;
            }
            if (maxTemp < userTemp) {
                maxTemp = userTemp;
            }
        }
        // Updates are not pushed while the user has a point selected.
        if (selectedIndex < 0 && listener != null) {
            listener.onDataChanged(tempList);
        }
        if (maxTempAxis < userTemp) {
            maxTempAxis = userTemp + 1;
        }
        updateScale();
        invalidate();
    }

    public final void updateScale() {
        axisPaint.setStrokeWidth(Math.max(viewWidth / 1000, 1));
        linePaint.setStrokeWidth(viewWidth / 300);
        pointPaint.setStrokeWidth(viewWidth / 900);
        Rect textBounds = new Rect();
        for (int i = 35; i < 100; i += 2) {
            labelPaint.setTextSize(viewWidth / i);
            // The label is measured as maxTempAxis with two decimals, e.g. "40.00".
            String text = String.format(Locale.getDefault(), "%.2f", maxTempAxis);
            labelPaint.getTextBounds(text, 0, text.length(), textBounds);
            if (textBounds.width() < leftMargin * 8f / 10f && textBounds.height() / 2f < topMargin * 8f / 10f) {
                break;
            }
        }
        this.textHeight = textBounds.height();
        // In live mode, with a full window, or with fewer than two points, points sit on the 14
        // grid gaps; this also avoids dividing by zero. Otherwise n points span the full width,
        // e.g. 5 points give chartWidth / 4.
        if (liveMode || tempList.size() >= maxPoints || tempList.size() < 2) {
            pointSpacing = chartWidth / (maxPoints - 1);
        } else {
            pointSpacing = chartWidth / (tempList.size() - 1);
        }
    }

    public final void initPaints() {
        axisPaint = new Paint();
        axisPaint.setAntiAlias(true);
        axisPaint.setColor(Color.GRAY);
        axisPaint.setStrokeWidth(3);
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(primaryColor);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(7);
        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setColor(primaryColor);
        pointPaint.setStrokeWidth(10);
        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        labelPaint.setTextSize(30f);
        linePath = new Path();
    }

    public String getAverage() {
        // An empty list gives "0.0"; otherwise the mean tempSum / size is converted before
        // formatting.
        return tempList.isEmpty() ? "0.0" : String.format(Locale.getDefault(), "%.1f", CommonUtils.convertTemperature(temperatureUnit, tempSum / tempList.size()));
    }

    public String getHighest() {
        // Reports 0 converted when nothing has been added since the last reset.
        return String.format(Locale.getDefault(), "%.1f", CommonUtils.convertTemperature(temperatureUnit, maxTemp));
    }

    public String getLowest() {
        return String.format(Locale.getDefault(), "%.1f", CommonUtils.convertTemperature(temperatureUnit, minTemp));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < maxPoints; i += 1) {
            // Grid columns use columnWidth, so they stay fixed even when points are spread by
            // setData.
            canvas.drawLine(leftMargin + i * columnWidth, topMargin, leftMargin + i * columnWidth, viewHeight - topMargin, axisPaint);
        }
        // When the horizontal lines are dense, step by one degree and label every other line
        boolean second = (chartHeight * 2f / (maxTempAxis - minTempAxis) >= columnWidth * 2);
        boolean showLabel = true;
        for (float i = 0; i <= maxTempAxis - minTempAxis; ) {
            if (showLabel) {
                // Labels show the degree value converted to the current unit; positions stay in
                // the stored scale.
                canvas.drawText(String.format(Locale.getDefault(), "%.1f", CommonUtils.convertTemperature(temperatureUnit, i + minTempAxis)), (leftMargin) * 9 / 10f, viewHeight - (topMargin + i * chartHeight / (maxTempAxis - minTempAxis)) + textHeight / 2f, labelPaint);
            }
            canvas.drawLine(leftMargin, viewHeight - (topMargin + i * chartHeight / (maxTempAxis - minTempAxis)), viewWidth - leftMargin, viewHeight - (topMargin + i * chartHeight / (maxTempAxis - minTempAxis)), axisPaint);
            if (second) {
                i += 1;
                showLabel = !showLabel;
            } else {
                i += 2;
            }
        }

        if (tempList.size() > 0) {
            // Only the part after the first space, usually the time, is reported; a date with no
            // space is reported whole.
            String[] s = tempList.get(0).getTempDate().split(" ");
            String start = s.length >= 2 ? s[1] : s[0];
            s = tempList.get(tempList.size() - 1).getTempDate().split(" ");
            String end = s.length >= 2 ? s[1] : s[0];
            if (listener != null) {
                listener.onRangeChanged(start, end);
            }
            linePath.reset();
            pointPaint.setColor(primaryColor);
            for (int i = 0; i < tempList.size(); i++) {
                TempModel temp = tempList.get(i);
                float userTemp = temp.getUserTemp();
                if (i == 0) {
                    // Height is chartHeight * (t - 25) / range above the baseline. E.g. t 37,
                    // range 15, chartHeight 950, topMargin 25, viewHeight 1000 gives y = 1000 -
                    // (760 + 25) = 215.
                    linePath.moveTo(leftMargin, viewHeight - (chartHeight * (userTemp - minTempAxis) / (maxTempAxis - minTempAxis) + topMargin));
                } else {
                    linePath.lineTo(leftMargin + pointSpacing * i, viewHeight - (chartHeight * (userTemp - minTempAxis) / (maxTempAxis - minTempAxis) + topMargin));
                }
                canvas.drawCircle(leftMargin + pointSpacing * i, viewHeight - (chartHeight * (userTemp - minTempAxis) / (maxTempAxis - minTempAxis) + topMargin), 10, pointPaint);
            }
            canvas.drawPath(linePath, linePaint);
            if (selectedIndex >= 0) {
                float userTemp = tempList.get(selectedIndex).getUserTemp();
                pointPaint.setColor(highlightColor);
                // The selected point is redrawn over the line at radius 15 in the highlight
                // colour; the colour is reset at the start of the next draw.
                canvas.drawCircle(leftMargin + pointSpacing * selectedIndex, viewHeight - (chartHeight * (userTemp - minTempAxis) / (maxTempAxis - minTempAxis) + topMargin), 15, pointPaint);
            }
        } else {
            if (listener != null) {
                // With no readings a full day is reported.
                listener.onRangeChanged("00:00:00", "23:59:59");
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.viewWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        this.viewHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // Width 90% with 5% margins each side, height 95%.
        this.chartWidth = viewWidth * 9f / 10f;
        this.chartHeight = viewHeight * 9.5f / 10f;
        this.columnWidth = this.chartWidth / (maxPoints - 1);
        // Provisional spacing; updateScale may replace it for a short setData list.
        this.pointSpacing = this.chartWidth / (maxPoints - 1);
        this.leftMargin = (viewWidth - chartWidth) / 2f;
        this.topMargin = (viewHeight - chartHeight) / 2f;
        updateScale();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - touchDownX) < 100) {
                    for (int i = 0; i < tempList.size(); i++) {
                        // The hit zone spans half a spacing on each side of point i, matching the
                        // drawn x in both modes. E.g. spacing 64.3 and leftMargin 50: point 2 at
                        // 178.6 takes taps between 146.4 and 210.7.
                        if (touchDownX > i * pointSpacing + leftMargin - pointSpacing / 2f && touchDownX < leftMargin + i * pointSpacing + pointSpacing / 2f) {
                            if (selectedIndex == i) {
                                selectedIndex = -1;
                                if (listener != null) {
                                    listener.onPointSelected(null);
                                }
                                invalidate();
                            } else {
                                selectedIndex = i;
                                if (listener != null) {
                                    listener.onPointSelected(tempList.get(i));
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

    public void setListener(TempChartListener listener) {
        this.listener = listener;
    }

    /**
     * Only display conversion changes; stored readings stay as they are. postInvalidate allows
     * calls from a non-UI thread.
     */
    public void setUnit(int id) {
        this.temperatureUnit = id;
        postInvalidate();
    }

    public interface TempChartListener {
        void onPointSelected(TempModel temp);

        void onRangeChanged(String start, String end);

        void onDataChanged(ArrayList<TempModel> list);
    }
}
