package com.solrerel.voice.module.account.management

import android.content.Context
import android.content.Intent
import android.view.View
import com.solrerel.voice.net.base.DefaultNetCallback

/**
 * Answer to unbinding a sub-account: the row at position goes and contacts are refreshed.
 * deviceId is the sub-account's token when the unbind followed a detail request, else null.
 */
class UserRecordCallback(
    private val deviceId: String?,
    private val activity: AccountManagementActivity,
    private val position: Int,
    context: Context?
) : DefaultNetCallback(context, true) {

    override fun onBusinessResult(bizCode: Int, url: String?, tag: String?, reqTime: Long, data: String?) {
        activity.sendBroadcast(Intent("net.evdenex.im.msgservice.upcontact"))
        activity.getUserListAdapter().removeAt(position)
        if (activity.getUserListAdapter().itemCount == 0) {
            activity.getViewBinding().emptyView.visibility = View.VISIBLE
        }
    }
}
