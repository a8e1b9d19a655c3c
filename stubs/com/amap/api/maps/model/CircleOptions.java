// Stand-in for the AMap (Gaode) 3D map SDK, which the registry does not serve: keeps the map state
// (camera, markers, shapes) that the app sets, with the real coordinates it is given; draws no tiles.
package com.amap.api.maps.model;

public final class CircleOptions {
    LatLng center;

    public CircleOptions center(LatLng center) { this.center = center; return this; }
    public CircleOptions radius(double radius) { return this; }
    public CircleOptions fillColor(int color) { return this; }
    public CircleOptions strokeWidth(float width) { return this; }
}
