// Stand-in for the AMap (Gaode) 3D map SDK, which the registry does not serve: keeps the map state
// (camera, markers, shapes) that the app sets, with the real coordinates it is given; draws no tiles.
package com.amap.api.maps;

public final class UiSettings {
    private boolean zoomControls = true, compass, scaleControls, myLocationButton, gestures = true;

    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
    public boolean isZoomControlsEnabled() { return zoomControls; }
    public void setCompassEnabled(boolean enabled) { compass = enabled; }
    public boolean isCompassEnabled() { return compass; }
    public void setScaleControlsEnabled(boolean enabled) { scaleControls = enabled; }
    public boolean isScaleControlsEnabled() { return scaleControls; }
    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
    public boolean isMyLocationButtonEnabled() { return myLocationButton; }
    public void setAllGesturesEnabled(boolean enabled) { gestures = enabled; }
    public void setRotateGesturesEnabled(boolean enabled) { }
    public void setTiltGesturesEnabled(boolean enabled) { }
    public void setLogoPosition(int position) { }
}
