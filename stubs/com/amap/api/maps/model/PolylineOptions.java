// Stand-in for the AMap (Gaode) 3D map SDK, which the registry does not serve: keeps the map state
// (camera, markers, shapes) that the app sets, with the real coordinates it is given; draws no tiles.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    public enum LineCapType { LineCapButt, LineCapSquare, LineCapArrow, LineCapRound }

    public enum LineJoinType { LineJoinBevel, LineJoinMiter, LineJoinRound }

    final List<LatLng> points = new ArrayList<>();

    public PolylineOptions addAll(Iterable<LatLng> latLngs) { for (LatLng p : latLngs) points.add(p); return this; }
    public PolylineOptions width(float width) { return this; }
    public PolylineOptions color(int color) { return this; }
    public PolylineOptions geodesic(boolean geodesic) { return this; }
    public PolylineOptions setUseTexture(boolean use) { return this; }
    public PolylineOptions setCustomTexture(BitmapDescriptor texture) { return this; }
    public PolylineOptions lineCapType(LineCapType type) { return this; }
    public PolylineOptions lineJoinType(LineJoinType type) { return this; }
}
