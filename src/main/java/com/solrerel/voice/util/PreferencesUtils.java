package com.solrerel.voice.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * Static access to the current account's prefs (AppPrefs.getCurrentUserPrefs) and to its
 * shortcut slots. The context argument is kept for the callers; the file follows the account.
 */
public final class PreferencesUtils {

    /** Number of shortcut slots, SHORTCUT_KEY_1 to SHORTCUT_KEY_18. */
    public static final int SHORTCUT_SLOTS = 18;

    private PreferencesUtils() {
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return AppPrefs.getCurrentUserPrefs().getBooleanOr(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        AppPrefs.getCurrentUserPrefs().putBoolean(key, value);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return AppPrefs.getCurrentUserPrefs().getIntOr(key, defaultValue);
    }

    /** A missing key reads as -1. */
    public static int getInt(Context context, String key) {
        return getInt(context, key, -1);
    }

    public static void putInt(Context context, String key, int value) {
        AppPrefs.getCurrentUserPrefs().putInt(key, value);
    }

    /** A missing key reads as -1. */
    public static long getLong(Context context, String key) {
        return AppPrefs.getCurrentUserPrefs().getLongOr(key, -1L);
    }

    public static void putLong(Context context, String key, long value) {
        AppPrefs.getCurrentUserPrefs().putLong(key, value);
    }

    public static String getString(Context context, String key) {
        return AppPrefs.getCurrentUserPrefs().getString(key);
    }

    public static void putString(Context context, String key, String value) {
        AppPrefs.getCurrentUserPrefs().putString(key, value);
    }

    /** The locked intercom target, "type,uid", or null. */
    public static String getLockUser(Context context) {
        return AppPrefs.getLockedUser(context);
    }

    /** The "type,id" held by a shortcut slot ("SHORTCUT_KEY_<n>"), or null. */
    public static String getShortcutKey(Context context, String slotKey) {
        return AppPrefs.getCurrentShortcutPrefs().getShortcut(slotKey);
    }

    /** The slot number (1 to 18) holding "type,id", or 0 when no slot holds it. */
    public static int getShortcutKeyIndex(Context context, String item) {
        if (TextUtils.isEmpty(item)) return 0;
        for (int i = 1; i <= SHORTCUT_SLOTS; i++) {
            if (item.equals(getShortcutKey(context, "SHORTCUT_KEY_" + i))) return i;
        }
        return 0;
    }
}
