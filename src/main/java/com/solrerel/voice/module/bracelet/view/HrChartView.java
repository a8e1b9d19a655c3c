/*
 * Draws a heart-rate line chart of up to fifteen HeartModel samples over a labelled bpm grid,
 * tints the line with a vertical color gradient, and lets a tap select a point. Data arrives
 * either as a whole batch through setData or one sample at a time through addHeartModel, which
 * keeps a sliding window of the newest fifteen. Both paths keep a running sum, lowest and highest
 * rate and then call updateScale. onMeasure must run before a draw with data, because it derives
 * the chart area and margins and allocates the three offscreen bitmaps that composeLayers draws
 * into. Listener callbacks report data changes, the selected sample and the time span of the shown
 * records.
 */
package com.solrerel.voice.module.bracelet.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorretra.sdk_mrd2019.bean.read.HeartModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HrChartView extends View {

    /**
     * Window size in streaming mode; maxSamples - 1 is also the number of gaps used for fixed
     * point spacing and for the vertical grid step.
     */
    public final int maxSamples = 15;
    /**
     * minHr is the bpm at the bottom of the chart area and maxHr the bpm at its top. maxHr starts
     * at 200 and becomes a sample's rate plus 10 whenever a sample exceeds it, e.g. a 205 sample
     * makes it 215.
     */
    public final int minHr = 40;
    public int maxHr = 200;
    public float viewWidth = 300;
    public float viewHeight = 300;
    public float chartHeight = 0;
    public float chartWidth = 0;
    public float marginX = 0;
    public float marginY = 0;
    public float gridStepX = 0;
    /**
     * Horizontal distance between consecutive samples; onMeasure sets it and updateScale
     * recomputes it from the mode and record count.
     */
    public float pointSpacing = 0;
    public final int labelSpacing = 20;
    public int textHeight = 0;
    /**
     * Index into heartRecords of the tapped point, or -1 when none is selected.
     */
    public int selectedIndex = -1;

    public final int colorPink = Color.rgb(251, 22, 92);
    public final int colorOrange = Color.rgb(255, 159, 0);
    public final int colorYellow = Color.rgb(255, 244, 0);
    public final int colorGreen = Color.rgb(18, 255, 0);
    public final int colorBlue = Color.rgb(11, 155, 255);
    public final int colorRed = Color.rgb(239, 83, 80);
    public final int colorTeal = Color.rgb(63, 223, 186);
    /**
     * True while samples come through addHeartModel; setData clears it, and the next addHeartModel
     * then discards the batch data.
     */
    public boolean streaming = false;

    public Paint gridPaint, linePaint, pointPaint, textPaint, gradientPaint;
    public Path linePath;
    /**
     * Offscreen layers for composeLayers: lineBitmap holds the line and dots, maskBitmap the
     * gradient band and outputBitmap their combination, all sized to the view by rebuildBitmaps.
     */
    public Bitmap maskBitmap, lineBitmap, outputBitmap;
    public Canvas maskCanvas, lineCanvas, outputCanvas;

    public float touchX;
    public ChartListener listener;
    public final ArrayList heartRecords = new ArrayList();
    /**
     * Running totals kept by setData and addHeartModel; a sumHr of zero is treated as no sample
     * counted yet, so the next rate initializes all three.
     */
    public int sumHr, highestHr, lowestHr;

    public HrChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * Replaces the chart with a batch of records and leaves streaming mode; the selection and
     * totals are reset, and a null list gives an empty chart.
     */
    public void setData(List list) {
        streaming = false;
        selectedIndex = -1;
        heartRecords.clear();
        sumHr = 0;
        lowestHr = 0;
        highestHr = 0;

        if (list != null) {
            heartRecords.addAll(list);
        }

        // Each batch scales from 200 again and grows only if some rate exceeds it.
        maxHr = 200;

        Iterator it = heartRecords.iterator();
        while (it.hasNext()) {
            HeartModel record = (HeartModel) it.next();
            int hr = record.getHeartRate();
            if (maxHr < hr) {
                maxHr = hr + 10;
            }
            if (sumHr == 0) {
                sumHr = hr;
                lowestHr = hr;
                highestHr = hr;
            } else {
                sumHr += hr;
                if (lowestHr > hr) {
                    lowestHr = hr;
                }
                if (highestHr < hr) {
                    highestHr = hr;
                }
            }
        }

        // The listener receives the view's own list rather than a copy.
        if (listener != null) {
            listener.onDataChanged(heartRecords);
        }

        // Point spacing depends on the new record count, so the rescale has to come before the
        // redraw.
        updateScale();
        invalidate();
    }

    /**
     * Appends one live sample. The first call after construction or after setData switches to
     * streaming mode and clears the data, the totals, the selection and maxHr.
     */
    public void addHeartModel(HeartModel heartModel) {
        if (!streaming) {
            streaming = true;
            maxHr = 200;
            selectedIndex = -1;
            heartRecords.clear();
            sumHr = 0;
            lowestHr = 0;
            highestHr = 0;
        }

        // Skip a sample identical to the last one
        if (heartRecords.size() > 0 &&
            ((HeartModel) heartRecords.get(heartRecords.size() - 1)).getHeartRate() == heartModel.getHeartRate() &&
            ((HeartModel) heartRecords.get(heartRecords.size() - 1)).getHeartDate().equals(heartModel.getHeartDate())) {
            return;
        }

        // Window full: drop the oldest sample, subtract it from the sum and rescan the remaining
        // 14 for lowest and highest, since the removed rate may have been either. selectedIndex is
        // decremented so the selection stays on the same sample; if the oldest one was selected it
        // becomes -1 without a listener call.
        if (heartRecords.size() >= 15) {
            sumHr -= ((HeartModel) heartRecords.get(0)).getHeartRate();
            heartRecords.remove(0);
            lowestHr = ((HeartModel) heartRecords.get(0)).getHeartRate();
            highestHr = lowestHr;
            for (Object o : heartRecords) {
                int v = ((HeartModel) o).getHeartRate();
                if (lowestHr > v) {
                    lowestHr = v;
                }
                if (highestHr < v) {
                    highestHr = v;
                }
            }
            selectedIndex--;
        }

        heartRecords.add(heartModel);
        int hr = heartModel.getHeartRate();
        if (sumHr == 0) {
            sumHr = hr;
            lowestHr = hr;
            highestHr = hr;
        } else {
            sumHr += hr;
            if (lowestHr > hr) {
                lowestHr = hr;
            }
            if (highestHr < hr) {
                highestHr = hr;
            }
        }

        // Data changes are reported only while no point is selected.
        if (selectedIndex < 0 && listener != null) {
            listener.onDataChanged(heartRecords);
        }

        // Unlike setData, maxHr is not reset here, so within one streaming session the scale only
        // grows.
        if (maxHr < hr) {
            maxHr = hr + 10;
        }

        updateScale();
        invalidate();
    }

    /**
     * Scales the stroke widths and label size with the view width, then sets pointSpacing. It
     * relies on marginX, marginY and chartWidth from onMeasure.
     */
    public final void updateScale() {
        gridPaint.setStrokeWidth(Math.max(viewWidth / 1000.0f, 1.0f));
        linePaint.setStrokeWidth(viewWidth / 200.0f);
        pointPaint.setStrokeWidth(viewWidth / 900.0f);
        textPaint.setTextSize(viewWidth / 35.0f);

        // Shrink the label text until it fits into the margins
        Rect bounds = new Rect();
        // Tries sizes viewWidth/35, /37 and so on up to /99 until the widest label, the text of
        // maxHr, is narrower than 80% of marginX and half its height is under 80% of marginY. If
        // no size fits, the last one tried, viewWidth/99, stays.
        for (int divisor = 35; divisor < 100; divisor += 2) {
            textPaint.setTextSize(viewWidth / divisor);
            String str = String.valueOf(maxHr);
            textPaint.getTextBounds(str, 0, str.length(), bounds);
            if (bounds.width() < marginX * 8.0f / 10.0f &&
                bounds.height() / 2.0f < marginY * 8.0f / 10.0f) {
                break;
            }
        }
        // onDraw uses textHeight to center each label vertically on its grid line.
        textHeight = bounds.height();

        // A batch of 2 to 14 records is stretched across the full chart width; streaming mode, a
        // single record or a full window use the fixed 14 gaps. E.g. chartWidth 900 with 4 records
        // gives 300 px per gap, otherwise 900 / 14 ≈ 64.3 px.
        if (!streaming && heartRecords.size() > 1 && heartRecords.size() < 15) {
            pointSpacing = chartWidth / (heartRecords.size() - 1);
        } else {
            pointSpacing = chartWidth / (maxSamples - 1);
        }
    }

    /**
     * Recreates the gradient shader and the three ARGB_8888 layers at the current view size,
     * recycling any previous layers; onMeasure calls it once the sizes are known.
     */
    public final void rebuildBitmaps() {
        // With null positions the sixteen colors are spread evenly from y = 0 to chartHeight, so
        // the top six sixteenths are pink, followed by orange, yellow, green and blue toward the
        // bottom; MIRROR reflects the gradient beyond that span.
        LinearGradient shader = new LinearGradient(0.0f, 0.0f, 0.0f, chartHeight,
            new int[]{colorPink, colorPink, colorPink, colorPink, colorPink, colorPink,
                      colorOrange, colorOrange, colorOrange, colorOrange,
                      colorYellow, colorYellow,
                      colorGreen, colorGreen,
                      colorBlue, colorBlue},
            null, Shader.TileMode.MIRROR);
        gradientPaint.setShader(shader);

        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
        maskBitmap = Bitmap.createBitmap((int) viewWidth, (int) viewHeight, Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);

        if (lineBitmap != null) {
            lineBitmap.recycle();
            lineBitmap = null;
        }
        lineBitmap = Bitmap.createBitmap((int) viewWidth, (int) viewHeight, Bitmap.Config.ARGB_8888);
        lineCanvas = new Canvas(lineBitmap);

        if (outputBitmap != null) {
            outputBitmap.recycle();
            outputBitmap = null;
        }
        outputBitmap = Bitmap.createBitmap((int) viewWidth, (int) viewHeight, Bitmap.Config.ARGB_8888);
        outputCanvas = new Canvas(outputBitmap);
    }

    /**
     * Creates the paints with fixed default sizes; updateScale later replaces the stroke widths
     * and text size with width-relative ones.
     */
    public final void initPaints() {
        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(Color.GRAY);
        gridPaint.setStrokeWidth(3.0f);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(colorRed);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(7.0f);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        // CornerPathEffect rounds each joint of linePath with a 30 px radius, including the
        // shoulder points that onDraw adds around large steps.
        linePaint.setPathEffect(new CornerPathEffect(30.0f));

        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setColor(colorRed);
        pointPaint.setStrokeWidth(10.0f);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        // With right alignment every label ends at the same x just left of the grid.
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setTextSize(30.0f);

        gradientPaint = new Paint();
        gradientPaint.setAntiAlias(true);

        linePath = new Path();
    }

    /**
     * Frees the three layers. composeLayers draws into them, so rebuildBitmaps has to run again
     * through onMeasure before the next draw with data.
     */
    public void recycleBitmaps() {
        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
        if (lineBitmap != null) {
            lineBitmap.recycle();
            lineBitmap = null;
        }
        if (outputBitmap != null) {
            outputBitmap.recycle();
            outputBitmap = null;
        }
    }

    // Draws the line and points, then tints them with the vertical gradient via SRC_IN
    public final void composeLayers(Canvas canvas, Path path) {
        // CLEAR applied through drawPaint wipes all three layers to transparent, so nothing from
        // the previous frame remains.
        PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        gradientPaint.setXfermode(clearMode);
        lineCanvas.drawPaint(gradientPaint);
        maskCanvas.drawPaint(gradientPaint);
        outputCanvas.drawPaint(gradientPaint);

        lineCanvas.drawPath(path, linePaint);
        // Each dot uses the same mapping as linePath: x = marginX + pointSpacing * i and y =
        // viewHeight - (chartHeight * (hr - minHr) / (maxHr - minHr) + marginY). E.g. viewHeight
        // 1000, chartHeight 950, marginY 25, maxHr 200 and hr 120 give y = 1000 - (475 + 25) =
        // 500.
        for (int i = 0; i < heartRecords.size(); i++) {
            int hr = ((HeartModel) heartRecords.get(i)).getHeartRate();
            lineCanvas.drawCircle(marginX + pointSpacing * (float) i,
                viewHeight - (chartHeight * (float) (hr - minHr) / (float) (maxHr - minHr) + marginY),
                10.0f, pointPaint);
        }

        if (selectedIndex >= 0) {
            int hr = ((HeartModel) heartRecords.get(selectedIndex)).getHeartRate();
            // pointPaint stays teal after this; onDraw sets it back to red before the next frame.
            pointPaint.setColor(colorTeal);
            lineCanvas.drawCircle(marginX + pointSpacing * (float) selectedIndex,
                viewHeight - (chartHeight * (float) (hr - minHr) / (float) (maxHr - minHr) + marginY),
                15.0f, pointPaint);
        }

        // Only the alpha of this copy matters, because the SRC_IN step below replaces its colors.
        outputCanvas.drawBitmap(lineBitmap, 0.0f, 0.0f, linePaint);

        PorterDuffXfermode srcMode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        gradientPaint.setXfermode(srcMode);
        // SRC writes the gradient into maskBitmap across the chart band from marginY to marginY +
        // chartHeight.
        maskCanvas.drawRect(0.0f, marginY, viewWidth, marginY + chartHeight, gradientPaint);

        PorterDuffXfermode inMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        gradientPaint.setXfermode(inMode);
        // SRC_IN keeps the gradient's color only where outputBitmap already has line or dot
        // pixels, so high rates come out pink and low rates blue.
        outputCanvas.drawBitmap(maskBitmap, 0.0f, 0.0f, gradientPaint);

        canvas.drawBitmap(outputBitmap, 0.0f, 0.0f, null);
    }

    /**
     * Integer division truncates, e.g. a sum of 301 over 4 samples gives 75; an empty chart
     * reports 0.
     */
    public int getAverageHr() {
        return heartRecords.isEmpty() ? 0 : sumHr / heartRecords.size();
    }

    public int getHighestHr() {
        return highestHr;
    }

    public int getLowestHr() {
        return lowestHr;
    }

    /**
     * Draws the grid and labels, reports the time range, builds linePath from heartRecords and
     * hands it to composeLayers.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Fifteen vertical grid lines spaced by gridStepX, independent of the record count and of
        // pointSpacing.
        for (int i = 0; i < 15; i++) {
            canvas.drawLine(marginX + gridStepX * (float) i, marginY,
                marginX + gridStepX * (float) i, viewHeight - marginY, gridPaint);
        }

        // doubleStep is true when 20 bpm of chart height is at least two horizontal grid steps. In
        // that case horizontal lines go every 10 bpm with a label on every second one, otherwise
        // lines and labels go every 20 bpm; counting starts at minHr, so labels read 40, 60, 80
        // and so on.
        boolean doubleStep = chartHeight * 20.0f / (maxHr - minHr) >= gridStepX * 2.0f;
        boolean drawLabel = true;
        int hr = 0;

        while (hr <= maxHr - minHr) {
            if (drawLabel) {
                // Labels end at 90% of marginX and are shifted down by half the text height so
                // they sit centered on their line.
                canvas.drawText("" + (hr + minHr), marginX * 9.0f / 10.0f,
                    viewHeight - (marginY + chartHeight * (float) hr / (float) (maxHr - minHr)) + textHeight / 2.0f,
                    textPaint);
            }
            canvas.drawLine(marginX, viewHeight - (chartHeight * (float) hr / (float) (maxHr - minHr) + marginY),
                viewWidth - marginX, viewHeight - (marginY + chartHeight * (float) hr / (float) (maxHr - minHr)), gridPaint);
            if (doubleStep) {
                hr += 10;
                drawLabel = !drawLabel;
            } else {
                hr += 20;
            }
        }

        if (heartRecords.size() > 0) {
            // The start and end times are the second space-separated token of heartDate when there
            // is one, otherwise the whole string, and they are sent to the listener on every draw.
            String startTime = ((HeartModel) heartRecords.get(0)).getHeartDate().split(" ").length >= 2 ?
                ((HeartModel) heartRecords.get(0)).getHeartDate().split(" ")[1] :
                ((HeartModel) heartRecords.get(0)).getHeartDate().split(" ")[0];

            String endTime = ((HeartModel) heartRecords.get(heartRecords.size() - 1)).getHeartDate().split(" ").length >= 2 ?
                ((HeartModel) heartRecords.get(heartRecords.size() - 1)).getHeartDate().split(" ")[1] :
                ((HeartModel) heartRecords.get(heartRecords.size() - 1)).getHeartDate().split(" ")[0];

            if (listener != null) {
                listener.onRangeChanged(startTime, endTime);
            }

            // The path is rebuilt from heartRecords on every frame.
            linePath.reset();
            pointPaint.setColor(colorRed);

            for (int i = 0; i < heartRecords.size(); i++) {
                int hrValue = ((HeartModel) heartRecords.get(i)).getHeartRate();

                // Where the step to a neighbor is 5 bpm or more, an extra point is added a third
                // of pointSpacing toward that neighbor, offset 2 bpm toward its rate, giving the
                // sample a short shoulder before the corner effect rounds it. E.g. rising from 80
                // to 100 with a spacing of 60 adds a point 20 px to the left at 98 bpm.
                if (i != 0 && Math.abs(hrValue - ((HeartModel) heartRecords.get(i - 1)).getHeartRate()) >= 5) {
                    if (hrValue > ((HeartModel) heartRecords.get(i - 1)).getHeartRate()) {
                        linePath.lineTo(marginX + pointSpacing * (float) i - pointSpacing / 3.0f,
                            viewHeight - (chartHeight * (float) (hrValue - minHr - 2) / (float) (maxHr - minHr) + marginY));
                    } else {
                        linePath.lineTo(marginX + pointSpacing * (float) i - pointSpacing / 3.0f,
                            viewHeight - (chartHeight * (float) (hrValue - minHr + 2) / (float) (maxHr - minHr) + marginY));
                    }
                }

                if (i == 0) {
                    // The first sample starts at marginX, the same x as marginX + pointSpacing *
                    // 0.
                    linePath.moveTo(marginX,
                        viewHeight - (chartHeight * (float) (hrValue - minHr) / (float) (maxHr - minHr) + marginY));
                } else {
                    linePath.lineTo(marginX + pointSpacing * (float) i,
                        viewHeight - (chartHeight * (float) (hrValue - minHr) / (float) (maxHr - minHr) + marginY));
                }

                if (i != heartRecords.size() - 1 && Math.abs(hrValue - ((HeartModel) heartRecords.get(i + 1)).getHeartRate()) >= 5) {
                    if (hrValue > ((HeartModel) heartRecords.get(i + 1)).getHeartRate()) {
                        linePath.lineTo(marginX + pointSpacing * (float) i + pointSpacing / 3.0f,
                            viewHeight - (chartHeight * (float) (hrValue - minHr - 2) / (float) (maxHr - minHr) + marginY));
                    } else {
                        linePath.lineTo(marginX + pointSpacing * (float) i + pointSpacing / 3.0f,
                            viewHeight - (chartHeight * (float) (hrValue - minHr + 2) / (float) (maxHr - minHr) + marginY));
                    }
                }
            }
            // The line and dots go through the offscreen layers, so the bitmaps from
            // rebuildBitmaps must exist at this point.
            composeLayers(canvas, linePath);
        } else {
            // With no records the listener gets a full-day span.
            if (listener != null) {
                listener.onRangeChanged("00:00:00", "23:59:59");
            }
        }
    }

    /**
     * A zero width or height keeps the previous size, which starts at 300 by 300. The chart takes
     * 90% of the width and 95% of the height, centered; e.g. 1000 by 600 gives chartWidth 900,
     * marginX 50, chartHeight 570 and marginY 15.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        if (w > 0 && h > 0) {
            viewWidth = w;
            viewHeight = h;
        }
        chartWidth = 9.0f * viewWidth / 10.0f;
        chartHeight = 9.5f * viewHeight / 10.0f;
        gridStepX = chartWidth / (maxSamples - 1);
        // pointSpacing is reset to the fixed spacing here; updateScale may then stretch it for a
        // small batch.
        pointSpacing = chartWidth / (maxSamples - 1);
        marginX = (viewWidth - chartWidth) / 2.0f;
        marginY = (viewHeight - chartHeight) / 2.0f;
        updateScale();
        // The bitmaps are reallocated on every measure pass, even when the size has not changed.
        rebuildBitmaps();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Action 0 is ACTION_DOWN and 1 is ACTION_UP. A tap counts when the finger moved less than
        // 100 px horizontally, and the hit test uses the down position.
        switch (event.getAction()) {
            case 0:
                touchX = event.getX();
                break;
            case 1:
                if (Math.abs(event.getX() - touchX) < 100.0f) {
                    for (int i = 0; i < heartRecords.size(); i++) {
                        // A sample is hit when the press lies within half a spacing on either side
                        // of its x; tapping the selected sample again clears the selection and
                        // reports null.
                        if (touchX > marginX + pointSpacing * (float) i - pointSpacing / 2.0f &&
                            touchX < marginX + pointSpacing * (float) i + pointSpacing / 2.0f) {
                            if (selectedIndex == i) {
                                selectedIndex = -1;
                                if (listener != null) {
                                    listener.onPointSelected(null);
                                }
                                invalidate();
                                return true;
                            }
                            selectedIndex = i;
                            if (listener != null) {
                                listener.onPointSelected((HeartModel) heartRecords.get(i));
                            }
                            invalidate();
                            return true;
                        }
                    }
                }
                break;
        }
        // Returning true for every action keeps the view receiving the rest of each gesture,
        // including ACTION_UP.
        return true;
    }

    public void setListener(ChartListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks fired from setData, addHeartModel, onDraw and onTouchEvent; onRangeChanged runs on
     * every draw.
     */
    public interface ChartListener {
        void onDataChanged(ArrayList<HeartModel> records);
        void onPointSelected(HeartModel record);
        void onRangeChanged(String startTime, String endTime);
    }
}
