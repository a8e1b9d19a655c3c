// Stand-in for the AMap (Gaode) 3D map SDK, which the registry does not serve: keeps the map state
// (camera, markers, shapes) that the app sets, with the real coordinates it is given; draws no tiles.
package com.amap.api.maps.model;

public final class MyLocationStyle {
    public static final int LOCATION_TYPE_SHOW = 0;

    public MyLocationStyle myLocationType(int type) { return this; }
    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) { return this; }
    public MyLocationStyle strokeColor(int color) { return this; }
    public MyLocationStyle radiusFillColor(int color) { return this; }
}
