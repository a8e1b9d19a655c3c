package com.solrerel.voice.module.help

import android.app.Activity
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.OnPermissionInterceptor
import com.solrerel.voice.R
import com.solrerel.voice.view.DialogIOSAlert

/**
 * Explains why the camera is needed before the system asks; cancelling counts as a refusal.
 */
class PermissionInterceptor(private val host: Activity) : OnPermissionInterceptor {

    override fun launchPermissionRequest(
        activity: Activity,
        allPermissions: List<String>,
        callback: OnPermissionCallback?,
    ) {
        DialogIOSAlert(host)
            .setTitleText(host.getString(R.string.str_request_permission_title_txt))
            .setMessageText(host.getString(R.string.capture_request_permission_tips))
            .setNegativeButton(host.getString(R.string.common_cancel)) {
                callback?.onDenied(allPermissions, false)
            }
            .setPositiveButton(host.getString(R.string.common_confirm)) {
                super.launchPermissionRequest(activity, allPermissions, callback)
            }
            .showDialog()
    }
}
