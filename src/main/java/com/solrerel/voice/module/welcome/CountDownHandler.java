/*
 * Runs AdvertisingActivity's skip countdown on the given looper, reading and decrementing the
 * activity's public countDownSeconds field directly on each tick.
 */
package com.solrerel.voice.module.welcome;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.solrerel.voice.R;

public final class CountDownHandler extends Handler {

    public final AdvertisingActivity activity;

    public CountDownHandler(AdvertisingActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == AdvertisingActivity.HANDLER_COUNT_DOWN_MESSAGE) {
            // Starting from 3, the ticks show 3, 2 and 1 and leave the count at 0. The fourth tick
            // sees 0 and finishes, about four seconds after the page loads. Each non-zero tick
            // posts the next one.
            if (activity.countDownSeconds == 0) {
                activity.finish();
            } else {
                TextView textView = activity.getBinding().skipText;
                int seconds = activity.countDownSeconds;
                activity.countDownSeconds = seconds - 1;
                textView.setText(activity.getString(R.string.count_down_skip, Integer.valueOf(seconds)));
                sendEmptyMessageDelayed(AdvertisingActivity.HANDLER_COUNT_DOWN_MESSAGE, 1000L);
            }
        }
    }
}
