/*
 * Handles location-reply broadcasts for LocationActivity in live-location mode: a reply from the
 * target user cancels the 201 timeout, hides the HUD, stores the parsed location, then refreshes
 * the info panel and the map pin, in that order.
 */
package com.solrerel.voice.module.speaker.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrerel.voice.entity.Location;

import unnamed.JsonUtil;

public final class LocationReceiver extends BroadcastReceiver {
    public final LocationActivity activity;

    public LocationReceiver(LocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return;
        }

        if (action.equals("com.solrerel.voice.ACTION_REQUEST_FRIEND_LOCATION_REPLY")) {
            long sourceId = intent.getLongExtra("sourceId", -1L);
            // Replies from any other sender, or with no sourceId (read as -1), are dropped and the
            // timeout keeps running.
            if (sourceId != activity.getTargetUserId()) {
                return;
            }
            activity.getHandler().removeMessages(201);
            LocationActivity.hideLoadingForHandler(activity);
            String locationInfo = intent.getStringExtra("locationInfo");

            activity.location = JsonUtil.parse(locationInfo, Location.class);
            LocationActivity.onLocationUpdated(activity);
            activity.updateMarker();
        }
    }
}
