/*
 * A bottom-aligned, full-width dialog lets the user pick a time between two bounds, given as whole
 * seconds, using one wheel for minutes and one for seconds. The constructor builds the dialog and
 * finds its views, so setTitle and setonResultListener can be chained straight after it. show
 * fills the minute list and the first minute's seconds list, attaches the minute listener,
 * preselects a value and then displays the dialog. Changing the minute rebuilds the seconds list
 * so that it stays inside the bounds. Confirming reports minutes * 60 + seconds to the listener,
 * and cancelling calls cancel(); both dismiss the dialog.
 */
package com.solrerel.voice.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solrerel.voice.R;

import java.util.ArrayList;
import java.util.Locale;

public class CustomMinutesPicker {

    private Context context;
    private Dialog minutesPickerDialog;
    private onResultListener handler;
    private TextView tv_title;
    private DatePickerView minute_pv, seconds_pv;

    private final ArrayList<String> minutesList = new ArrayList<>();
    private final ArrayList<String> secondsList = new ArrayList<>();
    /**
     * All times are whole seconds. Each bound is also split into a minute part and a second part,
     * which set the first and last entries of the two wheels.
     */
    private int startMinutes,startSeconds,endMinutes,endSeconds,startTime,endTime;
    /**
     * Exclusive upper limit for the second values, so a full minute runs from 00 to 59.
     */
    private static final int MAX_SECONDS = 60;

    /**
     * For example, startTime 75 and endTime 200 give a start of 1 min 15 s and an end of 3 min 20
     * s.
     */
    public CustomMinutesPicker(Context context, int startTime, int endTime) {
        this.context = context;
        this.startTime = startTime;
        this.endTime = endTime;
        startMinutes = startTime / 60;
        startSeconds = startTime % 60;
        endMinutes = endTime / 60;
        endSeconds = endTime % 60;
        initDialog();
        initView();
    }

    /**
     * The null check means the dialog is built only once. Because setCancelable(false) is set, the
     * back key does not close it, so it closes only through the two buttons. The window width is
     * set to the screen width in pixels.
     */
    private void initDialog() {
        if (minutesPickerDialog == null){
            minutesPickerDialog= new Dialog(context, R.style.pickerDialog);
            minutesPickerDialog.setCancelable(false);
            minutesPickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            minutesPickerDialog.setContentView(R.layout.custom_minutes_picker);
            Window window = minutesPickerDialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = dm.widthPixels;
                window.setAttributes(params);
            }
        }
    }

    private void initView() {
        tv_title = minutesPickerDialog.findViewById(R.id.tv_title);
        minute_pv=minutesPickerDialog.findViewById(R.id.minute_pv);
        seconds_pv=minutesPickerDialog.findViewById(R.id.seconds_pv);

        TextView tv_cancel=minutesPickerDialog.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (handler!=null) handler.cancel();
                minutesPickerDialog.dismiss();
            }
        });

        TextView tv_select = minutesPickerDialog.findViewById(R.id.tv_select);
        tv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler != null) {
                    // The wheels hold zero-padded text, so "02" and "05" parse to 2 and 5 and the
                    // result is 2 * 60 + 5 = 125.
                    int minute = Integer.parseInt(minute_pv.getValue());
                    int seconds = Integer.parseInt(seconds_pv.getValue());
                    handler.result(minute * 60 + seconds);
                }
                minutesPickerDialog.dismiss();
            }
        });
    }


    public CustomMinutesPicker show(int currentValue) {
        // If the range is reversed, the dialog is not shown and no callback fires.
        if (endTime < startTime) return this;
        // The lists must be filled before setSelectedTime, because selection finds entries by
        // their text.
        initTimer();
        addListener();
        setSelectedTime(currentValue);
        minutesPickerDialog.show();

        return this;
    }

    private void addListener() {
        minute_pv.setOnSelectListener(new DatePickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                int minute = Integer.parseInt(text);
                secondsChange(minute);
            }
        });
    }

    /**
     * 秒钟范围刷新
     *
     * @param minute 分钟
     */
    private void secondsChange(int minute) {
        secondsList.clear();
        // For the start minute, the seconds run from startSeconds to 59. For the end minute, they
        // run from 00 to endSeconds. Any other minute gets 00 to 59. With bounds of 75 and 200,
        // minute 3 offers seconds 00 to 20.
        if (minute == startMinutes) {
            for (int second = startSeconds; second < MAX_SECONDS; second++) {
                secondsList.add(formatTimeUnit(second));
            }
        } else if (minute == endMinutes) {
            for (int second = 0; second <= endSeconds; second++) {
                secondsList.add(formatTimeUnit(second));
            }
        } else {
            for (int second = 0; second < MAX_SECONDS; second++) {
                secondsList.add(formatTimeUnit(second));
            }
        }
        seconds_pv.setData(secondsList);
        // Each time the minute changes, the seconds wheel goes back to its first entry, so a stale
        // second outside the new range cannot stay selected.
        seconds_pv.setSelected(0);
        executeAnimator(seconds_pv);
        executeScroll();
    }

    private void executeAnimator(View view) {
        ObjectAnimator animatorAlpha = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f, 1.0f)
                , PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.3f, 1.0f)
                , PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.3f, 1.0f));
        animatorAlpha.setDuration(200);
        animatorAlpha.start();
    }

    //如果只剩最后一种以供选择就不用继续滑动了
    private void executeScroll() {
        minute_pv.setCanScroll(minutesList.size() > 1);
        seconds_pv.setCanScroll(secondsList.size() > 1);
    }

    private void initTimer() {
        minutesList.clear();
        // Both bounds are included, so 75 to 200 gives the minutes 01, 02 and 03.
        for (int minute = startMinutes; minute <= endMinutes; minute++) minutesList.add(formatTimeUnit(minute));

        secondsList.clear();
        // The first wheel shows the start minute. When both bounds fall in the same minute, the
        // seconds stop at endSeconds; otherwise they run on to 59. For 75 to 200, that gives 15 to
        // 59.
        if (endMinutes == startMinutes) {
            for (int second = startSeconds; second <= endSeconds; second++) {
                secondsList.add(formatTimeUnit(second));
            }
        } else {
            for (int second = startSeconds; second < MAX_SECONDS; second++) {
                secondsList.add(formatTimeUnit(second));
            }
        }
        
        minute_pv.setData(minutesList);
        seconds_pv.setData(secondsList);
        minute_pv.setSelected(0);
        seconds_pv.setSelected(0);
        executeScroll();
    }

    private String formatTimeUnit(int unit) {
        // Values below 10 get a leading zero: 5 becomes "05", while 12 and 125 stay "12" and
        // "125".
        return unit < 10 ? "0" + unit : String.valueOf(unit);
    }

    private void setSelectedTime(int time) {
        // A value outside the bounds is ignored, which leaves the first entries chosen by
        // initTimer selected.
        if (time < startTime || time > endTime) return;
        String minuteText = formatTimeUnit(time / 60);
        minute_pv.setSelected(minuteText);
        executeAnimator(minute_pv);

        String secondText = formatTimeUnit(time % 60);
        seconds_pv.setSelected(secondText);
        executeAnimator(seconds_pv);
        executeScroll();
    }

    public interface onResultListener {
        void cancel();
        void result(int time);
    }

    public CustomMinutesPicker setonResultListener(onResultListener listener){
        this.handler=listener;
        return this;
    }

    public CustomMinutesPicker setTitle(String title){
        tv_title.setText(title);
        return this;
    }

    /**
     * Formats whole seconds as minutes and seconds, each with at least two digits: 125 gives
     * "02:05" and 3600 gives "60:00".
     */
    public static String getTextValue(int time){
        int min = time / 60;
        int sec = time % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", min, sec);
    }
}
