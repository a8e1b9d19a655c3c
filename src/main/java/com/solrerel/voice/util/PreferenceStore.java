package com.solrerel.voice.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrerel.voice.EvdenexIMApp;

import unnamed.PreferenceProvider;

/**
 * The app's own settings file ("app_settings"), shared by all accounts: server address and the
 * like; and a device's settings (scope), kept where unnamed.PreferenceProvider keeps them.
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

    /**
     * A device's settings (by its address): the one file unnamed.PreferenceProvider.forDevice keeps
     * them in.
     */
    public PreferenceProvider.Scope scope(String owner) {
        return PreferenceProvider.getInstance(EvdenexIMApp.getAppContext()).forDevice(owner);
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
