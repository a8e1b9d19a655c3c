package com.solrerel.voice.util;

import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Keyboard helpers and the Bluetooth exchange log. */
public final class AppHelper {

    private AppHelper() {
    }

    public static void showSoftInput(View view) {
        KeyboardUtil.showKeyboard(view);
    }

    public static void hideSoftInput(View view) {
        KeyboardUtil.hideKeyboard(view);
    }

    /**
     * Logs one Bluetooth exchange: an event code, a value, the device name and address, an
     * optional extra and the message.
     */
    public static void writeBleLog(long event, long value, String name, String address, String extra, String message) {
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ROOT).format(new Date());
        LogUtils.i("BleLog", time + " [" + event + "/" + value + "] " + (name != null ? name + " " : "")
                + (address != null ? address + " " : "") + (extra != null ? extra + " " : "") + message);
    }
}
