/*
 * Passes a permission request's outcome back to the picture selector's listener with the same
 * permission array: true when granted, false when denied.
 */
package com.solrerel.voice.module.sos

import com.luck.picture.lib.interfaces.OnRequestPermissionListener
import com.luck.picture.lib.permissions.PermissionResultCallback

class PermissionCallback(private val listener : OnRequestPermissionListener, private val permissionArray : Array<String>?) : PermissionResultCallback {
    override fun onGranted() {
        listener.onCall(permissionArray, true)
    }

    override fun onDenied() {
        listener.onCall(permissionArray, false)
    }
}
