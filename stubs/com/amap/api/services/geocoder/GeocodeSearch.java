// Stand-in for the AMap (Gaode) search SDK, which the registry does not serve. The search service
// is outside and not reachable here: POI and input-tip searches find nothing (code 1000, empty),
// reverse geocoding and weather report the network error code; the query values are kept as given.
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.Deliver;

public class GeocodeSearch {
    public static final String GPS = "gps";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) throws AMapException {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) { this.listener = listener; }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        OnGeocodeSearchListener l = listener;
        if (l != null) {
            Deliver.post(() -> l.onRegeocodeSearched(new RegeocodeResult(query, new RegeocodeAddress("")),
                    AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION));
        }
    }
}
