/*
 * Builds a synthetic stack frame whose class is "_COROUTINE." plus the given name and whose method
 * is "_". It copies the file name and line number from the throwable's top frame.
 * createCoroutineStackTrace only delegates to buildStackTraceElement.
 */
package unnamed;

public abstract class CoroutineDebugKt {
    public static final String COROUTINE_TAG = "_COROUTINE";

    public static final StackTraceElement createCoroutineStackTrace(Throwable th, String str) {
        return buildStackTraceElement(th, str);
    }

    public static final StackTraceElement buildStackTraceElement(Throwable th, String str) {
        // The throwable's stack trace must be non-empty, since index 0 is read directly.
        StackTraceElement stackTraceElement = th.getStackTrace()[0];
        return new StackTraceElement(COROUTINE_TAG + "." + str, "_", stackTraceElement.getFileName(), stackTraceElement.getLineNumber());
    }
}
