/*
 * Gates tagged logcat output with static, globally shared switches. Each call needs both its own
 * flag and the master enabled flag. setEnabled sets all of them to the same value, so after the
 * first call the differing defaults are gone.
 */
package unnamed;

import android.util.Log;

/**
 * 日志类
 */
public abstract class McsLogger {
    public static String TAG = "MCS";
    /**
     * Unlike the other flags, this one starts false, so log prints nothing until setEnabled(true)
     * or a direct assignment.
     */
    public static boolean logEnabled;
    public static boolean debugEnabled = true;
    public static boolean traceEnabled;
    public static boolean infoEnabled = true;
    public static boolean errorEnabled = true;
    public static String SEPARATOR = "-->";
    public static boolean enabled = true;

    /**
     * 调试日志（只拼接信息，不输出）
     *
     * @param message 日志信息
     */
    public static void debug(String message) {
        if (debugEnabled && enabled) {
            String msg = TAG + SEPARATOR + message;
        }
    }


    /**
     * 调试日志（只拼接信息，不输出）
     *
     * @param tag     标签
     * @param message 信息
     */
    public static void debugTagged(String tag, String message) {
        if (debugEnabled && enabled) {
            String msg = TAG + SEPARATOR + message;
        }
    }

    /**
     * 错误日志
     *
     * @param message 日志信息
     */
    public static void log(String message) {
        if (logEnabled && enabled) {
            Log.i(TAG, TAG + SEPARATOR + message);
        }
    }

    public static void error(String message) {
        if (errorEnabled && enabled) {
            String msg = TAG + SEPARATOR + message;
            // error always uses the fixed tag mcssdk---, whereas errorTagged uses the caller's
            // tag. Both prefix the message with TAG and SEPARATOR, giving for example MCS-->text.
            Log.e("mcssdk---", msg);
        }
    }
    /**
     * 错误日志
     *
     * @param message 日志信息
     * @param tag     标签
     */
    public static void errorTagged(String tag, String message) {
        if (errorEnabled && enabled) {
            String msg = TAG + SEPARATOR + message;
            Log.e(tag, msg);
        }
    }

    /**
     * 设置日志开关
     */
    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
        errorEnabled = debugEnabled = traceEnabled = infoEnabled = logEnabled = isEnabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
