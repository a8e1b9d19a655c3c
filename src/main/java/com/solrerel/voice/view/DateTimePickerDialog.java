package com.solrerel.voice.view;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a date (and, unless setShowTime(false), an hour and minute) between a start and an end,
 * both "yyyy-MM-dd HH:mm". show(date), setDefaultDate, setCurrentDate and setDefaultDateTime open
 * it at the given date; confirm reports the time in milliseconds, anything else cancel().
 */
public class DateTimePickerDialog implements PickerSheet.Actions {

    public interface OnDateSelectListener {
        void onDateSelected(long timeMillis);

        void cancel();
    }

    private static final String PATTERN = "yyyy-MM-dd HH:mm";

    private final PickerSheet sheet;
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private boolean showTime = true;
    private OnDateSelectListener listener;
    private DatePickerView year, month, day, hour, minute;

    public DateTimePickerDialog(Context context, String startDate, String endDate) {
        sheet = new PickerSheet(context, this);
        start.setTimeInMillis(parse(startDate, 0));
        end.setTimeInMillis(parse(endDate, System.currentTimeMillis()));
    }

    private static long parse(String text, long fallback) {
        if (text == null) return fallback;
        for (String p : new String[]{PATTERN, "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(p, Locale.ROOT).parse(text).getTime();
            } catch (ParseException ignored) {
            }
        }
        return fallback;
    }

    public DateTimePickerDialog setTitle(String title) {
        sheet.title.setText(title);
        return this;
    }

    public DateTimePickerDialog setShowTime(boolean showTime) {
        this.showTime = showTime;
        return this;
    }

    public DateTimePickerDialog setOnDateSelectListener(OnDateSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public DateTimePickerDialog setPositiveListener(OnDateSelectListener listener) {
        return setOnDateSelectListener(listener);
    }

    public DateTimePickerDialog setCancelable(boolean cancelable) {
        sheet.dialog.setCancelable(cancelable);
        return this;
    }

    public DateTimePickerDialog setCanceledOnTouchOutside(boolean cancel) {
        sheet.dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public DateTimePickerDialog setCancelableOutside(boolean cancel) {
        return setCanceledOnTouchOutside(cancel);
    }

    public void setDefaultDate(String date) {
        show(date);
    }

    public void setCurrentDate(String date) {
        show(date);
    }

    public void setDefaultDateTime(String date) {
        show(date);
    }

    /** Opens the picker at date, kept inside the range. */
    public void show(String date) {
        long t = Math.max(start.getTimeInMillis(), Math.min(end.getTimeInMillis(), parse(date, System.currentTimeMillis())));
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        sheet.wheels.removeAllViews();
        year = sheet.addWheel(null);
        month = sheet.addWheel(null);
        day = sheet.addWheel(null);
        year.setIsLoop(false);
        year.setData(PickerSheet.range(start.get(Calendar.YEAR), end.get(Calendar.YEAR)));
        year.setSelected(String.valueOf(c.get(Calendar.YEAR)));
        month.setData(PickerSheet.range(1, 12));
        month.setSelected(String.format(Locale.ROOT, "%02d", c.get(Calendar.MONTH) + 1));
        DatePickerView.onSelectListener days = text -> fillDays();
        year.setOnSelectListener(days);
        month.setOnSelectListener(days);
        fillDays();
        day.setSelected(String.format(Locale.ROOT, "%02d", c.get(Calendar.DAY_OF_MONTH)));
        if (showTime) {
            hour = sheet.addWheel(null);
            minute = sheet.addWheel(null);
            hour.setData(PickerSheet.range(0, 23));
            hour.setSelected(String.format(Locale.ROOT, "%02d", c.get(Calendar.HOUR_OF_DAY)));
            minute.setData(PickerSheet.range(0, 59));
            minute.setSelected(String.format(Locale.ROOT, "%02d", c.get(Calendar.MINUTE)));
        } else {
            hour = null;
            minute = null;
        }
        sheet.show();
    }

    private void fillDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(PickerSheet.value(year), PickerSheet.value(month) - 1, 1);
        String keep = day.getValue();
        day.setData(PickerSheet.range(1, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        day.setSelected(keep);
    }

    @Override
    public void onConfirm() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(PickerSheet.value(year), PickerSheet.value(month) - 1, PickerSheet.value(day),
                hour != null ? PickerSheet.value(hour) : 0, minute != null ? PickerSheet.value(minute) : 0);
        long t = Math.max(start.getTimeInMillis(), Math.min(end.getTimeInMillis(), c.getTimeInMillis()));
        if (listener != null) listener.onDateSelected(t);
    }

    @Override
    public void onCancel() {
        if (listener != null) listener.cancel();
    }
}
