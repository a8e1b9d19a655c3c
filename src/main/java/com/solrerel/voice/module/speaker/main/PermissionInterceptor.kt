package com.solrerel.voice.module.speaker.main

import android.app.Activity
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.OnPermissionInterceptor
import com.hjq.permissions.XXPermissions
import com.solrerel.voice.R
import com.solrerel.voice.view.DialogIOSAlert

/**
 * Camera and microphone request of the capture screen: the reason is explained before the system
 * asks, and a permanent refusal leads to the app's permission settings.
 */
class PermissionInterceptor(@Suppress("UNUSED_PARAMETER") host: Activity) : OnPermissionInterceptor {

    override fun launchPermissionRequest(
        activity: Activity,
        allPermissions: List<String>,
        callback: OnPermissionCallback
    ) {
        DialogIOSAlert(activity)
            .setTitleText(activity.getString(R.string.str_request_permission_title_txt))
            .setMessageText(activity.getString(R.string.capture_request_permission_tips))
            .setNegativeButton(activity.getString(R.string.common_cancel)) {
                callback.onDenied(allPermissions, false)
            }
            .setPositiveButton(activity.getString(R.string.common_confirm)) {
                super.launchPermissionRequest(activity, allPermissions, callback)
            }
            .showDialog()
    }

    override fun deniedPermissionRequest(
        activity: Activity,
        allPermissions: List<String>,
        deniedPermissions: List<String>,
        doNotAskAgain: Boolean,
        callback: OnPermissionCallback
    ) {
        if (doNotAskAgain) {
            XXPermissions.startPermissionActivity(activity, deniedPermissions)
        }
        super.deniedPermissionRequest(activity, allPermissions, deniedPermissions, doNotAskAgain, callback)
    }
}
