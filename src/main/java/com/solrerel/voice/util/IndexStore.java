package com.solrerel.voice.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrerel.voice.EvdenexIMApp;

/** Measured screen values kept across launches (status and navigation bar heights). */
public final class IndexStore {

    private static final IndexStore INSTANCE = new IndexStore();

    private IndexStore() {
    }

    public static IndexStore getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return EvdenexIMApp.getAppContext().getSharedPreferences("index_store", Context.MODE_PRIVATE);
    }

    /** The bar heights are measured from the system when nothing was stored yet. */
    public int getInt(String key, int defaultValue) {
        SharedPreferences p = prefs();
        if (p.contains(key)) return p.getInt(key, defaultValue);
        Context c = EvdenexIMApp.getAppContext();
        if ("keyStatusBarHeight".equals(key)) return AppUtils.getStatusBarHeight(c);
        if ("keyNavigationBarHeight".equals(key)) return AppUtils.getNavigationBarHeight(c);
        return defaultValue;
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }
}
