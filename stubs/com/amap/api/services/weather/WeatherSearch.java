// Stand-in for the AMap (Gaode) search SDK, which the registry does not serve. The search service
// is outside and not reachable here: POI and input-tip searches find nothing (code 1000, empty),
// reverse geocoding and weather report the network error code; the query values are kept as given.
package com.amap.api.services.weather;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.Deliver;

public class WeatherSearch {
    public interface OnWeatherSearchListener {
        void onWeatherLiveSearched(LocalWeatherLiveResult result, int rCode);

        void onWeatherForecastSearched(LocalWeatherForecastResult result, int rCode);
    }

    private WeatherSearchQuery query;
    private OnWeatherSearchListener listener;

    public WeatherSearch(Context context) throws AMapException {
    }

    public void setQuery(WeatherSearchQuery query) { this.query = query; }
    public void setOnWeatherSearchListener(OnWeatherSearchListener listener) { this.listener = listener; }

    public void searchWeatherAsyn() {
        OnWeatherSearchListener l = listener;
        WeatherSearchQuery q = query;
        if (l == null || q == null) {
            return;
        }
        int code = AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION;
        if (q.getType() == WeatherSearchQuery.WEATHER_TYPE_LIVE) {
            Deliver.post(() -> l.onWeatherLiveSearched(new LocalWeatherLiveResult(q), code));
        } else {
            Deliver.post(() -> l.onWeatherForecastSearched(new LocalWeatherForecastResult(q), code));
        }
    }
}
