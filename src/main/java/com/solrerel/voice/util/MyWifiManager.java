package com.solrerel.voice.util;

import android.content.Context;
import android.net.wifi.WifiManager;

public class MyWifiManager {
    public final Context context;
    public WifiManager wifiManager;

    public MyWifiManager(Context context) {
        this.context = context;
    }

    /**
     * Looked up once and cached; the application context keeps the lookup from holding an
     * Activity.
     */
    public WifiManager getWifiManager() {
        if (this.wifiManager == null) {
            this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        return this.wifiManager;
    }

    /**
     * Exclusive MHz bounds: 2412 returns true, 5180 false.
     */
    public boolean is24GHz(int frequency) {
        return frequency > 2300 && frequency < 2500;
    }

    public boolean isWifiEnabled() {
        WifiManager wifiManager = getWifiManager();
        return wifiManager.isWifiEnabled();
    }
}
