// Stand-in for the CalendarView UI library (com.haibin.calendarview), which the registry does not
// serve. The app calls this library through its shrunk member names; those are kept here, each
// with what it does.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * A month grid (weeks from Sunday) with scheme marks and one selected day. The cells are drawn by
 * the MonthView class named in the layout's month_view attribute, or plainly without one.
 */
public class CalendarView extends View {
    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    private final Map<Calendar, Calendar> schemes = new HashMap<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MonthView monthView;
    private int year;
    private int month;
    private Calendar selected;
    private Calendar rangeStart;
    private Calendar rangeEnd;
    private OnMonthChangeListener monthChangeListener;
    private OnCalendarSelectListener selectListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String monthViewClass = null;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("month_view".equals(attrs.getAttributeName(i))) {
                monthViewClass = attrs.getAttributeValue(i);
            }
        }
        if (monthViewClass != null) {
            try {
                monthView = (MonthView) Class.forName(monthViewClass).getConstructor(Context.class).newInstance(context);
            } catch (Exception ignored) {
            }
        }
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        selected = today();
        year = selected.t();
        month = selected.n();
    }

    private static Calendar today() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        return of(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1, now.get(java.util.Calendar.DAY_OF_MONTH));
    }

    private static Calendar of(int y, int m, int d) {
        Calendar c = new Calendar();
        c.Q(y);
        c.I(m);
        c.C(d);
        return c;
    }

    public int getCurYear() {
        return today().t();
    }

    public int getCurMonth() {
        return today().n();
    }

    public int getCurDay() {
        return today().g();
    }

    /** The selected day, with its scheme when it has one. */
    public Calendar getSelectedCalendar() {
        Calendar scheme = schemes.get(selected);
        return scheme != null ? scheme : selected;
    }

    /** Shows the current month and selects today. */
    public void u() {
        selected = today();
        showMonth(selected.t(), selected.n());
    }

    /** Removes every scheme. */
    public void o() {
        schemes.clear();
        invalidate();
    }

    /** Redraws the month. */
    public void g() {
        invalidate();
    }

    /** Adds (or replaces) the scheme of a day. */
    public void f(Calendar scheme) {
        schemes.put(scheme, scheme);
        invalidate();
    }

    /** Limits the days that can be shown and selected. */
    public void s(int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay) {
        rangeStart = of(startYear, startMonth, startDay);
        rangeEnd = of(endYear, endMonth, endDay);
        invalidate();
    }

    /** Shows the previous month. */
    public void r(boolean smooth) {
        showMonth(month == 1 ? year - 1 : year, month == 1 ? 12 : month - 1);
    }

    /** Shows the next month. */
    public void q(boolean smooth) {
        showMonth(month == 12 ? year + 1 : year, month == 12 ? 1 : month + 1);
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        this.monthChangeListener = listener;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        this.selectListener = listener;
    }

    private void showMonth(int y, int m) {
        year = y;
        month = m;
        invalidate();
        if (monthChangeListener != null) {
            monthChangeListener.onMonthChange(y, m);
        }
    }

    private boolean inRange(Calendar c) {
        return (rangeStart == null || c.b(rangeStart) >= 0) && (rangeEnd == null || c.b(rangeEnd) <= 0);
    }

    private int firstColumn() {
        return of(year, month, 1).s();
    }

    private int daysInMonth() {
        return of(year, month, 1).toJava().getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int cellW = getWidth() / 7;
        int cellH = getHeight() / 6;
        int first = firstColumn();
        for (int d = 1; d <= daysInMonth(); d++) {
            int cell = first + d - 1;
            int x = cell % 7 * cellW;
            int y = cell / 7 * cellH;
            Calendar day = schemes.containsKey(of(year, month, d)) ? schemes.get(of(year, month, d)) : of(year, month, d);
            boolean isSelected = day.equals(selected);
            if (monthView != null) {
                monthView.drawCell(canvas, day, x, y, cellW, cellH, isSelected);
            } else {
                if (day.u() || isSelected) {
                    paint.setColor(day.u() ? day.p() : 0xFFCCCCCC);
                    canvas.drawCircle(x + cellW / 2f, y + cellH / 2f, Math.min(cellW, cellH) / 2f - 4, paint);
                }
                paint.setColor(0xFF333333);
                canvas.drawText(String.valueOf(d), x + cellW / 2f, y + cellH / 2f + paint.getTextSize() / 3, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
            int cell = (int) (event.getY() / (getHeight() / 6f)) * 7 + (int) (event.getX() / (getWidth() / 7f));
            int d = cell - firstColumn() + 1;
            if (d >= 1 && d <= daysInMonth()) {
                Calendar day = of(year, month, d);
                if (!inRange(day)) {
                    if (selectListener != null) {
                        selectListener.onCalendarOutOfRange(day);
                    }
                } else {
                    selected = day;
                    invalidate();
                    if (selectListener != null) {
                        selectListener.onCalendarSelect(getSelectedCalendar(), true);
                    }
                }
            }
            return true;
        }
        return true;
    }
}
