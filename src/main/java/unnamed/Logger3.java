package unnamed;

import android.util.Log;

/** The app's log: log/info/debug/error lines under one tag, or under the tag given first. */
public class Logger3 {
    public static final String TAG = "EvdenexIM";

    public static void log(Object msg) { Log.i(TAG, String.valueOf(msg)); }
    public static void log(String tag, Object msg) { Log.i(tag, String.valueOf(msg)); }
    public static void a(Object msg) { log(msg); }
    public static void d(Object msg) { Log.d(TAG, String.valueOf(msg)); }
    public static void debug(Object msg) { d(msg); }
    public static void debug(String tag, Object msg) { Log.d(tag, String.valueOf(msg)); }
    public static void info(Object msg) { log(msg); }
    public static void info(String tag, Object msg) { log(tag, msg); }
    public static void error(Object msg) { Log.e(TAG, String.valueOf(msg)); }
    public static void logError(Object msg) { error(msg); }
    public static void error(String tag, Object msg) { Log.e(tag, String.valueOf(msg)); }
}
