/*
 * Starts external navigation to the stored coordinates when an item of the bottom map-app menu is
 * picked. The menu is dismissed first, item 0 goes through the NavigationUtils coordinate
 * conversion, item 1 uses the raw coordinates, and any other index does nothing; onCancel does
 * nothing either.
 */
package com.solrerel.voice.module.speaker.chat;

import com.solrerel.voice.popwin.ListBottomPushMenu;

import unnamed.NavigationUtils;

public final class PushMenuListener implements ListBottomPushMenu.BottomPushMenuListener {
    public final ListBottomPushMenu menu;
    public final double longitude;
    public final double latitude;
    public final LocationActivity activity;

    /**
     * The constructor takes longitude before latitude, so each field holds the value passed in its
     * own position.
     */
    public PushMenuListener(ListBottomPushMenu menu, double longitude, double latitude, LocationActivity activity) {
        this.menu = menu;
        this.longitude = longitude;
        this.latitude = latitude;
        this.activity = activity;
    }

    @Override
    public void onItemClick(int i) {
        this.menu.dismiss();
        // Baidu (0) gets coordinates passed through NavigationUtils.convertCoordinate, reading index 1 before index 0.
        // Gaode (1) gets the raw latitude and longitude. Both are given a zero origin.
        if (i == 0) {
            // The zero origin and the destination pass through the same conversion, so both reach
            // openConvertedNavigation in one coordinate system.
            double[] coords = NavigationUtils.convertCoordinate(0.0d, 0.0d);
            double[] realPos = NavigationUtils.convertCoordinate(this.longitude, this.latitude);

            NavigationUtils.openConvertedNavigation(
                    this.activity.context,
                    String.valueOf(coords[1]),
                    String.valueOf(coords[0]),
                    String.valueOf(realPos[1]),
                    String.valueOf(realPos[0])
            );
        } else if (i == 1) {
            NavigationUtils.openNavigation(
                    this.activity.context,
                    "0",
                    "0",
                    String.valueOf(this.latitude),
                    String.valueOf(this.longitude)
            );
        }
    }

    @Override
    public void onCancel() {
    }
}
