package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The Bluetooth core's settings (service UUIDs, characteristics, device abilities) in one
 * preferences file.
 */
public final class PrefsStore {
    private static final String NAME = "ble_config";

    private PrefsStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** Returns a copy, so callers may change it. */
    public static Set<String> getStringSet(Context context, String key, Set<String> defaultValue) {
        Set<String> set = prefs(context).getStringSet(key, null);
        return set == null ? defaultValue : new HashSet<>(set);
    }

    public static void putStringSet(Context context, String key, Set<String> value) {
        prefs(context).edit().putStringSet(key, value).apply();
    }
}
