/*
 * Logging helpers that prefix each tag with a fixed component label; only the two error methods
 * write to Android's Log, while info, debug and verbose discard their message.
 */
package unnamed;

import android.util.Log;

public abstract class SecurityLog {

    public static String tagFor(String str) {
        return "SecurityComp10200303: " + str;
    }

    public static void logInfo(String str, String str2) {
    }

    public static void logDebug(String str, String str2) {
        tagFor(str);
    }

    public static void logVerbose(String str, String str2) {
        tagFor(str);
    }

    public static void logErrorMessage(String str, String str2) {
        Log.e(tagFor(str), str2);
    }

    public static void logErrorWithThrowable(String str, String str2, Throwable th) {
        Log.e(tagFor(str), str2, th);
    }
}
