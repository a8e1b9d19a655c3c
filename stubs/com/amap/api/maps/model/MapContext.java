// Stand-in for the AMap (Gaode) 3D map SDK, which the registry does not serve: keeps the map state
// (camera, markers, shapes) that the app sets, with the real coordinates it is given; draws no tiles.
package com.amap.api.maps.model;

import android.app.Application;

/** Gives the descriptor factory the app's resources once a map or the initializer has seen them. */
public final class MapContext {
    public static void set(Application application) {
        BitmapDescriptorFactory.app = application;
    }
}
