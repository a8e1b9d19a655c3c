// Stand-in for the AMap (Gaode) 3D map SDK, which the registry does not serve: keeps the map state
// (camera, markers, shapes) that the app sets, with the real coordinates it is given; draws no tiles.
package com.amap.api.maps.model;

import java.util.List;

public final class Polyline {
    private final List<Object> owner;

    public Polyline(PolylineOptions options, List<Object> owner) {
        this.owner = owner;
    }

    public void remove() { owner.remove(this); }
}
