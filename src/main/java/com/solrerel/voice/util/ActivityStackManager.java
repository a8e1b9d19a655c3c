package com.solrerel.voice.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiConfig;

/**
 * Keeps the activities of the launch flow (splash, advertising) and the start-up configuration
 * that goes with them: the address of the advertising page, rebuilt from the server setting.
 */
public final class ActivityStackManager {

    private static final ActivityStackManager INSTANCE = new ActivityStackManager();

    private final List<Activity> activities = new ArrayList<>();
    private String advertisingUrl;

    private ActivityStackManager() {
        refresh();
    }

    public static ActivityStackManager getInstance() {
        return INSTANCE;
    }

    public synchronized void add(Activity activity) {
        if (!activities.contains(activity)) activities.add(activity);
    }

    public synchronized void remove(Activity activity) {
        activities.remove(activity);
    }

    /** Drops the activities kept so far and reloads the configuration. */
    public synchronized void reset() {
        activities.clear();
        refresh();
    }

    /** Rebuilds the configuration from the current server setting. */
    public synchronized void refresh() {
        advertisingUrl = ApiConfig.apiAddress + "/advertising";
    }

    public synchronized String getAdvertisingUrl() {
        return advertisingUrl;
    }
}
