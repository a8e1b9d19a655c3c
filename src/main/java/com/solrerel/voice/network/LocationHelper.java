/*
 * Wraps one AMap location client per instance and reports each fix through a six-value
 * LocationCallback. Each helper creates its client in the constructor and also adds it to a shared
 * static list, so destroyAll can stop and destroy clients that are still running, while
 * destroyClient removes a single one. configure stops the client and setLocationCallback wires
 * this object in as the client's listener, so both belong before startLocation. The companion also
 * offers a straight-line distance helper and an asynchronous weather forecast query whose reply
 * goes through WeatherSearchCallback.
 */
package com.solrerel.voice.network;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.weather.WeatherSearch;
import com.amap.api.services.weather.WeatherSearchQuery;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class LocationHelper implements AMapLocationListener {
    public static final Companion Companion = new Companion();
    public static final int $stable = 8;
    /**
     * Created on the first getClients call. It holds every client made by any helper that has not
     * been destroyed yet, either individually or by destroyAll.
     */
    public static final Lazy clientsHolder = LazyKt.lazy(() -> new ArrayList<AMapLocationClient>());

    public interface LocationCallback {
        void onLocationResult(int errorCode, String errorInfo, double longitude, double latitude, String address, String poiName);
    }
    public interface WeatherForecastCallback {
        void onForecastResult(ArrayList forecasts);
    }
    public final Context context;
    /**
     * Null when construction failed or after destroyClient. Every client call below checks this
     * first.
     */
    public AMapLocationClient client;
    /**
     * Receives each fix relayed by onLocationChanged, and stays null until setLocationCallback is
     * called.
     */
    public LocationCallback listener;

    public LocationHelper(Context context) {
        this.context = context;
        initClient();
    }

    public static final float calculateDistance(double lat1, double lng1, double lat2, double lng2) {
        return Companion.calculateDistance(lat1, lng1, lat2, lng2);
    }

    public static final void destroyAll() {
        Companion.destroyAll();
    }

    public static final LocationHelper create(Context context) {
        return Companion.create(context);
    }

    public static final void searchWeather(Context context, WeatherForecastCallback callback) {
        Companion.searchWeather(context, callback);
    }

    public final void initClient() {
        // The privacy flags are set before the client is constructed, so the client is created
        // with consent already recorded for this context.
        AMapLocationClient.updatePrivacyShow(this.context, true, true);
        AMapLocationClient.updatePrivacyAgree(this.context, true);

        try {
            // A constructor exception is swallowed. client then stays null and the helper ignores
            // every later call.
            client = new AMapLocationClient(this.context);
        } catch (Exception e) { }

        // Only real clients enter the shared list, so it never holds null.
        if (client == null) return;
        (LocationHelper.Companion.getClients()).add(client);

    }

    /**
     * Stops, unregisters and destroys the client, then removes it from the shared list so
     * destroyAll will not touch it again. A second call finds client null and changes nothing.
     */
    public final LocationHelper destroyClient() {
        if (client != null) client.stopLocation();
        if (client != null) client.unRegisterLocationListener(this);
        if (client != null) client.onDestroy();
        LocationHelper.Companion.getClients().remove(this.client);
        client = null;
        return this;
    }

    /**
     * Builds a fresh option on each call: high accuracy, cache off, mock locations off, plus the
     * caller's three flags. Applying it also stops the client, so startLocation must follow before
     * updates resume.
     */
    public final LocationHelper configure(boolean isOnceLocation, boolean isOnceLatest, boolean needAddress) {
        AMapLocationClientOption clientOption = (AMapLocationClientOption)(new AMapLocationClientOption());
        AMapLocationClientOption option = (AMapLocationClientOption)clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option = option.setOnceLocation(isOnceLocation);
        option = option.setOnceLocationLatest(isOnceLatest);
        clientOption = option.setNeedAddress(needAddress);
        option = clientOption.setLocationCacheEnable(false);
        AMapLocationClientOption finalOption = option.setMockEnable(false);
        if (client != null) client.setLocationOption(finalOption);
        if (client != null) client.stopLocation();
        new StringBuilder().append("设置定位参数: ").append(finalOption);
        return this;
    }
    public final LocationHelper setLocationCallback(LocationCallback callback) {
        listener = callback;
        // The helper itself, not the callback, becomes the client's listener. onLocationChanged
        // forwards to whatever callback is current, so swapping the callback later needs no
        // re-registration.
        if (client != null) client.setLocationListener(this);
        return this;
    }
    public final LocationHelper startLocation() {
        if (client != null) client.startLocation();
        return this;
    }
    public final LocationHelper stopLocation() {
        if (client != null) client.stopLocation();
        return this;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        Integer code = location != null ? location.getErrorCode() : null;
        String info = location != null ? location.getErrorInfo() : null;
        new StringBuilder().append("定位回调: ResultCode:").append(code).append(", Info:").append(info);
        // A null fix is reported as error -1 with zero coordinates and empty strings, so the
        // callback receives the same six values in every case.
        if (location == null) {
            if (listener != null) listener.onLocationResult(-1, "AMapLocation object is null", 0.0, 0.0, "", "");
            return;
        } else {
            // Non-zero error codes are forwarded as they are, together with whatever coordinates
            // and address the fix holds.
            int errorCode = location.getErrorCode();
            String errorInfo = location.getErrorInfo();
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
            String address = location.getAddress();
            String poiName = location.getPoiName();
            if (listener != null) listener.onLocationResult(errorCode, errorInfo, longitude, latitude, address, poiName);
            return;
        }
    }

    public final static class Companion {
        private Companion() { }
        public final ArrayList getClients() {
            return (ArrayList)clientsHolder.getValue();
        }

        /**
         * Returns the straight-line distance in metres between two points, each given latitude
         * first, as LatLng expects.
         */
        public final float calculateDistance(double lat1, double lng1, double lat2, double lng2) {
            return AMapUtils.calculateLineDistance(new LatLng(lat1, lng1), new LatLng(lat2, lng2));
        }

        /**
         * Stops and destroys every tracked client, then empties the list. With an empty list it
         * does nothing.
         */
        public final void destroyAll() {
            if (!(getClients().isEmpty())) {
                int size = getClients().size();
                new StringBuilder().append("清理未关闭的 LocationClient：").append(size);
                Iterator iterator = getClients().iterator();

                while (iterator.hasNext()) {
                    AMapLocationClient locationClient = (AMapLocationClient) iterator.next();
                    locationClient.stopLocation();
                    locationClient.onDestroy();
                }

                getClients().clear();
            }
        }

        public final LocationHelper create(Context context) {
            return new LocationHelper(context);
        }
        public final void searchWeather(Context context, WeatherForecastCallback callback) {

            try {
                String city = "北京";
                // Type 2 selects a forecast query, so the reply arrives in
                // onWeatherForecastSearched. The city is fixed and is not taken from any location
                // fix.
                WeatherSearchQuery query = new WeatherSearchQuery(city, 2);
                WeatherSearch search = new WeatherSearch(context);
                search.setOnWeatherSearchListener(new WeatherSearchCallback(callback));
                search.setQuery(query);
                // The search runs asynchronously. Any exception while building or starting it is
                // swallowed, and the callback is then never called.
                search.searchWeatherAsyn();
            } catch (Exception e) { }

        }
    }
}
