// Stand-in for the AMap (Gaode) 3D map SDK, which the registry does not serve: keeps the map state
// (camera, markers, shapes) that the app sets, with the real coordinates it is given; draws no tiles.
package com.amap.api.maps;

import android.app.Application;
import android.content.Context;

public final class MapsInitializer {

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        attach(context);
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        attach(context);
    }

    static void attach(Context context) {
        com.amap.api.maps.model.MapContext.set((Application) context.getApplicationContext());
    }
}
