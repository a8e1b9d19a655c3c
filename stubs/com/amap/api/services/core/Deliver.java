// Stand-in for the AMap (Gaode) search SDK, which the registry does not serve. The search service
// is outside and not reachable here: POI and input-tip searches find nothing (code 1000, empty),
// reverse geocoding and weather report the network error code; the query values are kept as given.
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

/** Posts a search answer to the main thread, as the SDK does. */
public final class Deliver {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(Runnable r) {
        MAIN.post(r);
    }
}
