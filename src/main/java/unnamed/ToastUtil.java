package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Shows short toasts on the main thread; text or a string resource. The other names are the same
 * toast under the names the callers use (showLong shows a long one).
 */
public class ToastUtil {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void show(Context context, CharSequence text) {
        showText(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        if (context != null) {
            show(context, context.getString(resId));
        }
    }

    private static void showText(Context context, CharSequence text, int duration) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, text, duration).show();
        } else {
            handler.post(() -> Toast.makeText(app, text, duration).show());
        }
    }

    public static void showToast(Context context, CharSequence text) { show(context, text); }
    public static void showToast(Context context, int resId) { show(context, resId); }
    public static void showText(Context context, CharSequence text) { show(context, text); }
    public static void showRes(Context context, int resId) { show(context, resId); }
    public static void showToastText(Context context, CharSequence text) { show(context, text); }
    public static void showErrorToast(Context context, CharSequence text) { show(context, text); }
    public static void showMessage(Context context, CharSequence text) { show(context, text); }
    public static void showShort(Context context, int resId) { show(context, resId); }
    public static void showShort(Context context, CharSequence text) { show(context, text); }
    public static void showToastRes(Context context, int resId) { show(context, resId); }
    public static void showResource(Context context, int resId) { show(context, resId); }
    public static void showTextRes(Context context, int resId) { show(context, resId); }
    public static void showResToast(Context context, int resId) { show(context, resId); }
    public static void showDialogToast(Context context, CharSequence text) { show(context, text); }

    public static void showLong(Context context, CharSequence text) {
        showText(context, text, Toast.LENGTH_LONG);
    }
}
