/*
 * Routes the result of a login check for one user according to the code given at construction.
 * With code 1, a non-empty token and onlineState 1 open SubAccountActivity, and a devType 5 user
 * gets the 4G bind dialog. Any other code-1 user starts a BLE scan for Wi-Fi devices. With code 2,
 * the user record is bound with the returned token, and any request error only shows a
 * not-logged-in Snackbar.
 */
package com.solrerel.voice.module.account.management

import android.app.Activity
import android.content.Context
import com.google.android.material.snackbar.Snackbar
import com.solrerel.voice.R
import com.solrerel.voice.entity.UserBean
import com.solrerel.voice.net.base.DefaultNetCallback
import unnamed.JsonUtils

class WifiLoginCheckCallback(
    private val code: Int,
    private val bean: UserBean,
    private val activity: AccountManagementActivity,
    context: Context?
) : DefaultNetCallback(context, true) {

    override fun onBusinessResult(bizCode: Int, url: String?, tag: String?, reqTime: Long, data: String?) {
        super.onBusinessResult(bizCode, url, tag, reqTime, data)
        val map = JsonUtils.parseMap(data)
        val token = map.getString("token")
        val onlineState = map.getInt("onlineState")

        if (code == 1) {
            if (!token.isNullOrEmpty() && onlineState == 1) {
                // The static token and current user are set before start, so the new screen can
                // read them.
                SubAccountActivity.token = token
                SubAccountActivity.currentUser = bean
                SubAccountActivity.start(activity.context as Activity)
            } else if (bean.devType == 5) {
                activity.showBind4gDialog()
            } else {
                // Clearing this makes WifiScanCallback supply no address filter for the scan.
                activity.pendingDevAddress = null
                if (activity.checkLocationPermission()) {
                    val ble = activity.getBleCore()
                    if (!ble.isBluetoothEnabled()) {
                        activity.showBluetoothOffDialog()
                    } else {
                        activity.startBleScan()
                        // Message 107 follows after 5 seconds. If location permission is missing,
                        // nothing here starts a scan.
                        activity.uiHandler.sendEmptyMessageDelayed(107, 5000L)
                    }
                }
            }
        } else if (code == 2) {
            // The token may be null or empty here, and it is passed on as is.
            activity.bindUserRecord(bean, activity.getUserListAdapter().getCurrentPosition(), token)
        }
    }

    override fun handleError(errorCode: Int, msg: String?) {
        Snackbar.make(activity.getViewBinding().rootLayout, R.string.str_current_account_not_login, Snackbar.LENGTH_SHORT).show()
    }
}
