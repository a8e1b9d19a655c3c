package unnamed;

import android.util.Log;

/** The app's plain log lines (info level) under one tag. */
public final class Logger {
    public static final String TAG = "EvdenexIM";

    private Logger() {
    }

    public static void log(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
