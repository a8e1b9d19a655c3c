// Stand-in for the AMap (Gaode) search SDK, which the registry does not serve. The search service
// is outside and not reachable here: POI and input-tip searches find nothing (code 1000, empty),
// reverse geocoding and weather report the network error code; the query values are kept as given.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItemV2;

import java.util.ArrayList;

public class PoiResultV2 {
    private final ArrayList<PoiItemV2> pois;

    PoiResultV2(PoiSearchV2.Query query, ArrayList<PoiItemV2> pois) {
        this.pois = pois;
    }

    public ArrayList<PoiItemV2> getPois() { return pois; }
}
