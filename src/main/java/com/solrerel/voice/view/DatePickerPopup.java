package com.solrerel.voice.view;

import android.content.Context;

/** A DateTimePickerDialog whose listener reports onSelected(time). */
public class DatePickerPopup {

    public interface OnDateSelectListener {
        void onSelected(long timeMillis);

        void cancel();
    }

    private final DateTimePickerDialog dialog;

    public DatePickerPopup(Context context, String startDate, String endDate) {
        dialog = new DateTimePickerDialog(context, startDate, endDate);
    }

    public DatePickerPopup setTitle(String title) {
        dialog.setTitle(title);
        return this;
    }

    public DatePickerPopup setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public DatePickerPopup setShowTime(boolean showTime) {
        dialog.setShowTime(showTime);
        return this;
    }

    public DatePickerPopup setOnDateSelectListener(OnDateSelectListener listener) {
        dialog.setOnDateSelectListener(new DateTimePickerDialog.OnDateSelectListener() {
            @Override
            public void onDateSelected(long timeMillis) {
                listener.onSelected(timeMillis);
            }

            @Override
            public void cancel() {
                listener.cancel();
            }
        });
        return this;
    }

    public void show(String date) {
        dialog.show(date);
    }
}
