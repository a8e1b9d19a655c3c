/*
 * Handles the outcome of a permission request for the reminder settings. When every permission is
 * granted, it refreshes the reminder UI and launches the settings activity for a result with the
 * given request code and device address. It then hooks up phone-state listeners if phone-state
 * access was part of the grant. A denial shows a tip.
 */
package com.solrerel.voice.module.bracelet.ui

import android.app.Activity
import com.hjq.permissions.OnPermissionCallback
import com.solrerel.voice.network.NetWorkerService
import com.solrerel.voice.service.BluetoothService
import com.solrerel.voice.util.AppUtils

class ReminderPermissionCallback(
    private val activity: BraceletSettingDetailsActivity,
    private val requestCode: Int
) : OnPermissionCallback {

    override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
        // A partial grant does nothing at all here.
        if (allGranted) {
            activity.initReminderFunctionUI()
            BraceletSettingDetailsActivity.Companion.startForResult(
                activity.mActivityLauncher,
                activity.context as Activity,
                requestCode,
                BraceletSettingDetailsActivity.deviceAddressOf(activity)
            )
            // Each service is optional, and the safe calls skip registration for a service with no
            // active instance.
            if (permissions.contains("android.permission.READ_PHONE_STATE")) {
                val networkService = NetWorkerService.getActiveInstance()
                networkService?.registerCallStateListener()
                val service = BluetoothService.getActiveInstance()
                service?.registerPhoneStateListener()
            }
        }
    }

    override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
        // Only the first permission in the list is named in the tip.
        AppUtils.showPermissionDeniedTip(activity.context, permissions[0])
    }
}
