package com.solrerel.voice.util;

import android.app.Dialog;
import android.content.Context;

/** Helpers of the device management screens, on top of AppUtils. */
public final class CommonUtil {

    private CommonUtil() {
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void setDialogWidth(Dialog dialog) {
        AppUtils.fitDialog(dialog);
    }

    public static void openBluetoothSettings(Context context) {
        AppUtils.openBluetoothSettings(context);
    }

    public static String[] getBlePermissions() {
        return AppUtils.getBluetoothPermissions();
    }

    public static boolean hasPermissions(String... permissions) {
        return AppUtils.hasPermissions(permissions);
    }

    public static void showPermissionDeniedDialog(Context context, String permission) {
        AppUtils.showPermissionDeniedTip(context, permission);
    }
}
