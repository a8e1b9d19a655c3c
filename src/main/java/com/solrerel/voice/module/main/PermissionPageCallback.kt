/*
 * Reacts to the result of the permission settings page: when the permission is granted, it sets
 * the activity's ignoreBatteryState to false; when it is denied, it does nothing.
 */
package com.solrerel.voice.module.main

import com.hjq.permissions.OnPermissionPageCallback

class PermissionPageCallback(
    private val activity: CommonSettingsActivity
) : OnPermissionPageCallback {

    override fun onGranted() {
        // 刷新 UI
        activity.ignoreBatteryState.value = false
    }

    override fun onDenied() {
        // 用户仍未开启，UI 状态无需改变
    }
}
