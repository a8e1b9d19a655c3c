package com.solrerel.voice.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrerel.voice.EvdenexIMApp;

/**
 * The app's own settings file ("app_settings"), shared by all accounts: server address and the
 * like; and per-owner files (scope) for device settings.
 */
public final class PreferenceStore {

    private static final PreferenceStore INSTANCE = new PreferenceStore();

    private PreferenceStore() {
    }

    public static PreferenceStore getInstance() {
        return INSTANCE;
    }

    public static PreferenceStore getInstance(Context context) {
        return INSTANCE;
    }

    /** Settings kept per owner (a device address or a user id), each in its own file. */
    public Scope scope(String owner) {
        return new Scope(EvdenexIMApp.getAppContext().getSharedPreferences("scope_" + owner, Context.MODE_PRIVATE));
    }

    public static final class Scope {
        private final SharedPreferences prefs;

        Scope(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public int getInt(String key, int defaultValue) {
            return prefs.getInt(key, defaultValue);
        }

        public String getString(String key, String defaultValue) {
            return prefs.getString(key, defaultValue);
        }

        public boolean getBoolean(String key, boolean defaultValue) {
            return prefs.getBoolean(key, defaultValue);
        }

        public void putInt(String key, int value) {
            prefs.edit().putInt(key, value).apply();
        }

        public void putString(String key, String value) {
            prefs.edit().putString(key, value).apply();
        }

        public void putBoolean(String key, boolean value) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    private SharedPreferences prefs() {
        return EvdenexIMApp.getAppContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    /** Stores a String, Integer, Long or Boolean; null removes the key. */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value == null) editor.remove(key);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else editor.putString(key, String.valueOf(value));
        editor.apply();
    }
}
