/*
 * Static Logcat wrappers: info lines go under the shared LogUtils tag, and errors go under a
 * caller-supplied tag with the stack trace.
 */
package com.solrerel.voice.util;

import android.util.Log;

/** Logcat under the app's tag. */
public final class Logger2 {

    private Logger2() {
    }

    public static void log(String msg) {
        Log.i(LogUtils.TAG, String.valueOf(msg));
    }

    public static void error(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }
}
