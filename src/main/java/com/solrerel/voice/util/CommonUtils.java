/*
 * Static helpers used across the app. They read per-user list settings stored as JSON strings,
 * check SOS contacts and sessions, show and hide the soft keyboard for an EditText, compute
 * hashes, throttle repeated actions, look up running services and append message traces to a daily
 * text file. The preference helpers all read through AppPrefs.getCurrentUserPrefs(), so their
 * results follow whichever user is current at call time. Logging runs in two steps: logAsync
 * checks the log switch and queues writeLogToFile on a background executor, which appends one
 * line. The only mutable state is lastActionTime, owned by allowAction.
 */
package com.solrerel.voice.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.network.Payload;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import unnamed.TimeFormatUtils;
import unnamed.AppExecutors;
import unnamed.Logger3;
import unnamed.JsonUtils;

public abstract class CommonUtils {
    /**
     * Time in epoch milliseconds of the last action allowAction let through. It starts at 0, so
     * the first call is always allowed.
     */
    public static long lastActionTime;

    public static List getFortifyContacts(Context context) {
        return getLongListSetting(context, "keyAlarmFortifyContacts");
    }

    /**
     * The context argument is not used. A missing or empty value and a value that fails JSON
     * parsing both yield a new empty list, so callers never get null from here.
     */
    public static List getLongListSetting(Context context, String str) {
        String j = AppPrefs.getCurrentUserPrefs().getString(str);
        if (TextUtils.isEmpty(j)) {
            return new ArrayList();
        }
        try {
            return JsonUtils.parseList(j, Long.class);
        } catch (Exception unused) {
            return new ArrayList();
        }
    }

    /**
     * Unlike the other list readers, this takes the IDs from the current account object rather
     * than from preferences.
     */
    public static List getSosContacts(Context context) {
        return EvdenexIMApp.getInstance().getAccountOrDefault().getSosContactIds();
    }

    public static List readLongList(Context context, String str) {
        String j = AppPrefs.getCurrentUserPrefs().getString(str);
        if (TextUtils.isEmpty(j)) {
            return new ArrayList();
        }
        try {
            return JsonUtils.parseList(j, Long.class);
        } catch (Exception unused) {
            return new ArrayList();
        }
    }

    /**
     * A unit flag of 0 returns the value unchanged. Any other flag applies F = C × 1.8 + 32 and
     * rounds half-up to one decimal, e.g. 36.6 → 97.88 → 97.9.
     */
    public static float convertTemperature(int i, float f) {
        if (i == 0) {
            return f;
        }
        return new BigDecimal((f * 1.8f) + 32.0f).setScale(1, RoundingMode.HALF_UP).floatValue();
    }

    /**
     * If there is no "?", indexOf gives -1 and the whole string is treated as the query. For
     * "a?x=1&y=2" and key "y" the result is "2". A key that is absent, or a null or empty URL,
     * gives "".
     */
    public static String getUrlParam(String str, String str2) {
        String str3 = "";
        if (TextUtils.isEmpty(str)) {
            return str3;
        }
        // Matching on key + "=" keeps key "y" from matching a parameter named "yy". Only the first
        // match is used.
        for (String str4 : str.substring(str.indexOf("?") + 1).split("&")) {
            if (str4.startsWith(str2 + "=")) {
                str3 = str4.replace(str2 + "=", str3);
                break;
            }
        }
        return str3;
    }

    /**
     * Focus is cleared first so the field does not keep the caret after the keyboard closes.
     * Returns false when no input method service is available.
     */
    public static boolean hideKeyboard(EditText editText) {
        editText.clearFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) editText.getContext().getSystemService("input_method");
        if (inputMethodManager != null) {
            return inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        return false;
    }

    /**
     * The view is made focusable before requestFocus, because Android ignores requestFocus on a
     * view that cannot take focus.
     */
    public static boolean showKeyboard(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) editText.getContext().getSystemService("input_method");
        if (inputMethodManager != null) {
            return inputMethodManager.showSoftInput(editText, 0);
        }
        return false;
    }

    /**
     * The first argument is the key and the second is the message, both encoded as UTF-8. Any
     * failure is rethrown unchecked, so callers get a 32-byte result or an exception.
     */
    public static byte[] hmacSha256(String str, String str2) {
        try {
            Charset charset = StandardCharsets.UTF_8;
            SecretKeySpec secretKeySpec = new SecretKeySpec(str.getBytes(charset), "hmac-sha256");
            Mac instance = Mac.getInstance("hmac-sha256");
            instance.init(secretKeySpec);
            return instance.doFinal(str2.getBytes(charset));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Lets at most one action through per 800 ms, shared by every caller. Example: with a last
     * pass at t=1000, a call at t=1500 is refused and does not move the mark, while t=1801 passes
     * and becomes the new mark.
     */
    public static boolean allowAction() {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastActionTime <= 800) {
            return false;
        }
        lastActionTime = currentTimeMillis;
        return true;
    }

    /**
     * True as soon as any SOS contact has a non-empty stored session ID under
     * "sosLocationMsgSessionId:" plus that contact's ID.
     */
    public static boolean hasSosSession(Context context) {
        List<Long> sosContacts = getSosContacts(context);
        boolean z = false;
        for (Long l : sosContacts) {
            if (!TextUtils.isEmpty(AppPrefs.getCurrentUserPrefs().getString("sosLocationMsgSessionId:" + l))) {
                z = true;
                break;
            }
        }
        return z;
    }

    /**
     * Matches by fully qualified class name against every running service the system reports. A
     * null context or class gives false.
     */
    public static boolean isServiceRunning(Context context, Class cls) {
        ActivityManager activityManager;
        if (context == null || cls == null) {
            return false;
        }
        Object systemService = context.getSystemService("activity");
        if (systemService instanceof ActivityManager) {
            activityManager = (ActivityManager) systemService;
        } else {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (runningServices != null && !runningServices.isEmpty()) {
            for (int i = 0; i < runningServices.size(); i++) {
                if (runningServices.get(i).service.getClassName().equals(cls.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Failures are logged and swallowed, so a failed write never reaches the caller. The finally
     * block closes the writer even after a write error.
     */
    public static void writeLogToFile(long from, long to, Payload.EvdenexMsg.TargetType targetType, String sessionId, Payload.EvdenexMsg.PayloadType payloadType, String payload) {
        Writer fileWriter = null;
        try {
            Context appContext = EvdenexIMApp.getInstance().getAppContext();
            // Falls back to internal app storage when external storage is unavailable.
            File logBaseDirectory = appContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            if (logBaseDirectory == null) {
                logBaseDirectory = appContext.getFilesDir();
            }
            File file = new File(logBaseDirectory, "Examplecorp/log");
            if (!file.exists()) {
                file.mkdirs();
            }
            // One file per calendar day, named by date, so each day's lines collect in their own
            // file.
            File file2 = new File(file, TimeFormatUtils.formatNow("yyyy-MM-dd") + ".txt");
            String str = TimeFormatUtils.formatNow(null) + " " + from + "->" + to + " " + targetType + " " + sessionId + " " + payloadType + " " + payload;
            // The true argument opens the file in append mode, so earlier lines of the day are
            // kept.
            fileWriter = new FileWriter(file2, true);
            fileWriter.write(str + "\n");
        } catch (Exception e) {
            Logger3.log(e.toString());
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e2) {
                    Logger3.log(e2.toString());
                }
            }
        }
    }

    /**
     * The log switch is read on the calling thread. Only when it is on is the file write queued,
     * keeping disk I/O off the caller.
     */
    public static void logAsync(final long from, final long to, final Payload.EvdenexMsg.TargetType targetType, final String message, final Payload.EvdenexMsg.PayloadType payloadType, final String payload) {
        if (!AppUtils.isLogEnabled(EvdenexIMApp.getInstance().getAppContext())) {
            return;
        }
        AppExecutors.getInstance().backgroundExecutor().execute(
                () -> writeLogToFile(from, to, targetType, message, payloadType, payload)
        );
    }

    /**
     * A substring test, so any language string containing "zh" counts.
     */
    public static boolean isChineseLocale() {
        return AppUtils.getLanguage().contains("zh");
    }

    /**
     * Returns the digest as 32 lowercase hex characters. The input is encoded with the platform
     * default charset.
     */
    public static String md5(String str) {
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(str.getBytes());
            byte[] digest = instance.digest();
            StringBuilder sb = new StringBuilder();
            // Masking with 255 turns a signed byte into 0–255. Single digits are zero-padded so
            // each byte gives two characters, e.g. 10 → "0a".
            for (byte b : digest) {
                String hexString = Integer.toHexString(b & 255);
                if (hexString.length() == 1) {
                    hexString = "0" + hexString;
                }
                sb.append(hexString);
            }
            return sb.toString().replace("-", "");
        } catch (NoSuchAlgorithmException e) {
            Logger3.log(e.toString());
            return String.valueOf(str.hashCode());
        }
    }
}
