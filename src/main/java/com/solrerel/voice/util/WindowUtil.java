package com.solrerel.voice.util;

import android.app.Activity;
import android.view.View;

/** Window set-up, as AppUtils.setupStatusBar. */
public final class WindowUtil {

    private WindowUtil() {
    }

    public static void setupWindow(Activity activity, View statusBarView, int statusBarColor, int navigationBarColor,
                                   boolean lightStatusBar, boolean lightNavigationBar, boolean edgeToEdge) {
        AppUtils.setupStatusBar(activity, statusBarView, statusBarColor, navigationBarColor, lightStatusBar,
                lightNavigationBar, edgeToEdge);
    }
}
