package com.solrerel.voice.view;

import android.content.Context;

/**
 * Picks a time of day between two limits given in minutes after midnight. Setting the listener
 * opens it; confirm reports hour, minute and the minutes after midnight.
 */
public class TimePickerPopup implements PickerSheet.Actions {

    public interface OnTimeSelectListener {
        void onTimeSelected(int hour, int minute, int minutesOfDay);
    }

    private final PickerSheet sheet;
    private final int minMinutes;
    private final int maxMinutes;
    private String hourUnit = "";
    private String minuteUnit = "";
    private int selected;
    private OnTimeSelectListener listener;
    private DatePickerView hour, minute;

    public TimePickerPopup(Context context, int minMinutes, int maxMinutes) {
        sheet = new PickerSheet(context, this);
        this.minMinutes = minMinutes;
        this.maxMinutes = maxMinutes;
        this.selected = minMinutes;
    }

    public TimePickerPopup setTitle(String title) {
        sheet.title.setText(title);
        return this;
    }

    public TimePickerPopup setUnits(String hourUnit, String minuteUnit) {
        this.hourUnit = hourUnit;
        this.minuteUnit = minuteUnit;
        return this;
    }

    /** The time shown first, "HH:mm". */
    public TimePickerPopup setSelected(String time) {
        try {
            String[] parts = time.split(":");
            selected = Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
        } catch (RuntimeException e) {
            selected = minMinutes;
        }
        return this;
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
        int value = Math.max(minMinutes, Math.min(maxMinutes, selected));
        sheet.wheels.removeAllViews();
        hour = sheet.addWheel(hourUnit);
        minute = sheet.addWheel(minuteUnit);
        hour.setData(PickerSheet.range(minMinutes / 60, maxMinutes / 60));
        hour.setSelected(String.format(java.util.Locale.ROOT, "%02d", value / 60));
        minute.setData(PickerSheet.range(0, 59));
        minute.setSelected(String.format(java.util.Locale.ROOT, "%02d", value % 60));
        sheet.show();
    }

    @Override
    public void onConfirm() {
        int value = Math.max(minMinutes, Math.min(maxMinutes, PickerSheet.value(hour) * 60 + PickerSheet.value(minute)));
        if (listener != null) listener.onTimeSelected(value / 60, value % 60, value);
    }

    @Override
    public void onCancel() {
    }
}
