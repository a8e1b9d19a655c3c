// Stand-in for the AMap (Gaode) 3D map SDK, which the registry does not serve: keeps the map state
// (camera, markers, shapes) that the app sets, with the real coordinates it is given; draws no tiles.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TextureMapView extends FrameLayout {
    private AMap map;

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        getMap();
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(getContext());
            MapsInitializer.attach(getContext());
        }
        return map;
    }

    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
        if (map != null) {
            map.dispatchTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void onResume() { }

    public void onPause() { }

    public void onDestroy() {
        if (map != null) map.setMyLocationEnabled(false);
    }
}
