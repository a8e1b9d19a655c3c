package com.solrerel.voice.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

/** Network state from ConnectivityManager. */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    private static NetworkCapabilities caps(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
    }

    /** A network is up. */
    public static boolean isConnected(Context context) {
        NetworkCapabilities c = caps(context);
        return c != null && c.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /** A network is up and reaches the internet. */
    public static boolean isAvailable(Context context) {
        NetworkCapabilities c = caps(context);
        return c != null && c.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && c.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }
}
