package unnamed;

import android.util.Log;

/**
 * Debug log under one tag, or under the given tag.
 */
public final class LogUtil {
    private static final String TAG = "LogUtil";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
