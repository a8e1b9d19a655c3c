package com.solrerel.voice.service;

import com.solrerel.voice.network.LocationHelper;

import unnamed.Logger3;

/**
 * Callback for one service's location helper; a new successful fix triggers an upload.
 */
public final class LocationListener implements LocationHelper.LocationCallback {
    public final LocationService service;

    public LocationListener(LocationService service) {
        this.service = service;
    }

    @Override
    public void onLocationResult(int errorCode, String errInfo, double longitude, double latitude, String locationType, String address) {
        String str = "latitude: " + latitude + ", longitude: " + longitude + ", address: " + locationType + ", poiName: " + address + ", errorCode: " + errorCode + ", errorInfo: " + errInfo;
        // Only errorCode 0 counts as a fix; other codes are logged, and nothing is retried before
        // the next tick.
        if (errorCode == 0) {
            // Skip the upload when the position has not changed
            if (service.lastLongitude == longitude && service.lastLatitude == latitude) {
                return;
            }
            service.uploadLocation(longitude, latitude);
        } else {
            Logger3.error("AmapError", "location Error, ErrCode:" + errorCode + ", errInfo:" + errInfo);
        }
    }
}
