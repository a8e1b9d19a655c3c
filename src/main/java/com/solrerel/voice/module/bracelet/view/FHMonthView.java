/*
 * Renders month calendar cells for the haibin calendar library's MonthView. The constructor
 * converts three dp sizes to pixels once. u strokes a dashed ring of 30 short arcs inside the cell
 * area. v draws the day number, and for a selected day or a scheme-marked day it also fills a
 * circle whose color comes from the calendar entry; a selected day also gets the dashed ring at a
 * thicker stroke.
 */
package com.solrerel.voice.module.bracelet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.haibin.calendarview.MonthView;

import unnamed.DensityUtil;
import com.haibin.calendarview.Calendar;

public class FHMonthView extends MonthView {

    /**
     * Halved wherever it is used: 5dp at density 2 gives 10px, so the arc box is pulled in 5px on
     * each side.
     */
    public final int arcInset;
    public final int selectedStrokeWidth;
    public final int dotInset;
    public final Paint paint = new Paint();

    public FHMonthView(Context context) {
        super(context);
        // 初始化变量
        arcInset = DensityUtil.dpToPx(context, 5.0f);

        selectedStrokeWidth = DensityUtil.dpToPx(context, 2.0f);
        dotInset = DensityUtil.dpToPx(context, 6.0f);

        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(30f);
    }

    @Override
    public void t(Canvas canvas, Calendar calendar, int x, int y) {
    }

    // 绘制虚线圆环
    @Override
    public boolean u(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        // Arcs start every 12 degrees and sweep 6, so drawn and empty segments alternate: j=0
        // covers 0–6, j=1 covers 12–18, up to j=29 at 348–354. Half the ring is drawn, measured
        // clockwise from the 3 o'clock position.
        float inset = arcInset / 2f; // 边缘向内缩进的距离，让弧线更明显

        // These style and width changes stay on paint i after the method returns and carry over to
        // any later drawing with it.
        this.i.setStyle(Paint.Style.STROKE); // 设置为描边模式
        this.i.setStrokeWidth(3f); // 设置弧线宽度
        // 绘制 30 个 6 度的弧，均匀分布在 30 个时间段内
        for (int j = 0; j < 30; j++) {
            float startAngle = j * 12f; // 每个时间段的起始角度（360 度 / 30 个时间段 = 12 度一个间隔）
            float sweepAngle = 6f; // 弧的扫描角度

            // 根据绘制区域的位置和大小来绘制弧
            canvas.drawArc(
                    x + inset, // 左边
                    y + inset, // 上边
                    x + q - inset, // 右边
                    y + p - inset, // 下边
                    startAngle, // 起始角度
                    sweepAngle, // 扫描角度
                    false, // 是否绘制成封闭的扇形，这里是弧线，所以为 false
                    this.i
            );
        }

        return false;
    }

    // 绘制日期内容
    @Override
    public void v(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        // 计算日期的中心位置
        float centerX = x + q / 2f;
        float centerY = y + p / 2f;
        // 设置绘制圆的半径
        float dotRadius = (q / 2f) - dotInset; // 内部缩进一定距离
        float textY = y + r;
        // 绘制日期文本
        if (isSelected) {
            // Same dashed ring as in u, but stroked with selectedStrokeWidth (2dp) rather than a
            // fixed 3px.
            float inset = arcInset / 2f; // 边缘向内缩进的距离，让弧线更明显

            this.i.setStyle(Paint.Style.STROKE); // 设置为描边模式
            this.i.setStrokeWidth(selectedStrokeWidth); // 设置弧线宽度
            // 绘制 30 个 6 度的弧，均匀分布在 30 个时间段内
            for (int j = 0; j < 30; j++) {
                float startAngle = j * 12f; // 每个时间段的起始角度（360 度 / 30 个时间段 = 12 度一个间隔）
                float sweepAngle = 6f; // 弧的扫描角度

                // 根据绘制区域的位置和大小来绘制弧
                canvas.drawArc(
                        x + inset, // 左边
                        y + inset, // 上边
                        x + q - inset, // 右边
                        y + p - inset, // 下边
                        startAngle, // 起始角度
                        sweepAngle, // 扫描角度
                        false, // 是否绘制成封闭的扇形，这里是弧线，所以为 false
                        this.i
                );
            }
            // The filled circle is drawn only when calendar.u() is true, using calendar.p() as its
            // color; dotRadius is half of q less dotInset.
            if (calendar.u()) {
                // 绘制内部填充圆形
                h.setColor(calendar.p());
                canvas.drawCircle(centerX, centerY, dotRadius, h);
            }

            // Paint choice: w() true gives l; otherwise u() false gives b; otherwise o()
            // containing "safe_period" gives b; else j. The j here is the field, not the loop
            // counter, whose scope ended with the loop.
            canvas.drawText(String.valueOf(calendar.g()), centerX, textY,
                    calendar.w() ? l :
                            (!calendar.u() ? b :
                                    (calendar.o().contains("safe_period") ? b : j))); // 安全期使用 b 画笔
        } else if (hasScheme) {
            // 绘制内部圆形
            h.setColor(calendar.p());
            // Unlike the selected branch, this fill does not check calendar.u(); hasScheme alone
            // decides it.
            canvas.drawCircle(centerX, centerY, dotRadius, h);

            // 绘制日期文本
            canvas.drawText(String.valueOf(calendar.g()), centerX, textY,
                    calendar.w() ? l :
                            (calendar.o().contains("safe_period") ? b : j)); // 安全期使用 b 画笔
        } else {
            // 普通日期文本
            canvas.drawText(String.valueOf(calendar.g()), centerX, textY,
                    calendar.w() ? l : b);
        }
    }
}
