package com.solrerel.voice.view;

import android.content.Context;

import java.util.Locale;

/**
 * Picks a duration in seconds between min and max, on a minutes wheel and a seconds wheel.
 * setValue opens it at that value; confirm reports the number, anything else cancel().
 */
public class NumberPickerDialog implements PickerSheet.Actions {

    public interface OnNumberSelectListener {
        void onNumberSelected(int number);

        void cancel();
    }

    private final PickerSheet sheet;
    private final int min;
    private final int max;
    private OnNumberSelectListener listener;
    private DatePickerView minutes, seconds;

    public NumberPickerDialog(Context context, int min, int max) {
        sheet = new PickerSheet(context, this);
        this.min = min;
        this.max = max;
    }

    /** Seconds as "mm:ss". */
    public static String formatNumber(int seconds) {
        return String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Minutes after midnight as "HH:mm". */
    public static String formatTime(int minutes) {
        return String.format(Locale.ROOT, "%02d:%02d", minutes / 60, minutes % 60);
    }

    public NumberPickerDialog setTitle(String title) {
        sheet.title.setText(title);
        return this;
    }

    public NumberPickerDialog setPickerTitle(String title) {
        return setTitle(title);
    }

    public NumberPickerDialog setPickListener(OnNumberSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public void setValue(int value) {
        value = Math.max(min, Math.min(max, value));
        sheet.wheels.removeAllViews();
        minutes = sheet.addWheel(":");
        seconds = sheet.addWheel(null);
        minutes.setIsLoop(false);
        minutes.setData(PickerSheet.range(min / 60, max / 60));
        minutes.setSelected(String.format(Locale.ROOT, "%02d", value / 60));
        seconds.setData(PickerSheet.range(0, 59));
        seconds.setSelected(String.format(Locale.ROOT, "%02d", value % 60));
        sheet.show();
    }

    @Override
    public void onConfirm() {
        int value = Math.max(min, Math.min(max, PickerSheet.value(minutes) * 60 + PickerSheet.value(seconds)));
        if (listener != null) listener.onNumberSelected(value);
    }

    @Override
    public void onCancel() {
        if (listener != null) listener.cancel();
    }
}
