/*
 * Finishes a pairing request. On success it broadcasts a contact-update intent, sends reviewed
 * flag 2 for each listed user, parses the returned UserBean and inserts it into the user list,
 * then closes the pairing dialog and shows success. Error code 100005 shows the already-bound
 * message instead of the base handling. Other errors run the base handling and then show a pairing
 * failure, and the pairing dialog stays open on any error.
 */
package com.solrerel.voice.module.account.management

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import com.maning.mndialoglibrary.MStatusDialog
import com.solrerel.voice.R
import com.solrerel.voice.entity.UserBean
import com.solrerel.voice.net.base.DefaultNetCallback
import com.solrerel.voice.util.MessageSender
import unnamed.JsonUtils

// =====================================================================================================================
// 配对网络回调
// =====================================================================================================================
class PairingNetCallback(
    private val activity: AccountManagementActivity,
    private val dialog: AlertDialog,
    context: Context?
) : DefaultNetCallback(context, true) {

    override fun onBusinessResult(bizCode: Int, url: String?, tag: String?, reqTime: Long, data: String?) {
        val br = Intent("net.evdenex.im.msgservice.upcontact")
        activity.sendBroadcast(br)

        // This runs before the new user is added, so only users already in the list get the flag.
        for (userBean in activity.getUserListAdapter().getData()) {
            MessageSender.sendReviewedFlag(userBean.uid, 2)
        }

        // If the body does not parse, the method stops here. The broadcast and flags have already
        // gone out, but the dialog stays open and no success is shown.
        val newUserBean = JsonUtils.fromJson<UserBean>(data, UserBean::class.java) ?: return
        // The new uid is marked LY in the shared status map before its row is inserted.
        activity.getUidStatusMap()[newUserBean.uid] = "LY"
        activity.getUserListAdapter().upsertUser(newUserBean)
        activity.getViewBinding().emptyView.visibility = View.GONE
        dialog.dismiss()
        MStatusDialog(activity.context).show(
            activity.getString(R.string.str_pairing_succeed),
            ResourcesCompat.getDrawable(activity.resources, R.drawable.icon_save_success, null)
        )
        // Message 106 is scheduled 10 seconds later, as after a successful Wi-Fi configuration.
        activity.uiHandler.sendEmptyMessageDelayed(106, 10000L)
    }

    override fun handleError(errorCode: Int, msg: String?) {
        if (errorCode == 100005) {
            MStatusDialog(activity.context).show(
                activity.getString(R.string.str_device_has_bind),
                ResourcesCompat.getDrawable(activity.resources, R.drawable.icon_save_fail, null)
            )
        } else {
            super.handleError(errorCode, msg)
            MStatusDialog(activity.context).show(
                activity.getString(R.string.str_pairing_failed),
                ResourcesCompat.getDrawable(activity.resources, R.drawable.icon_save_fail, null)
            )
        }
    }
}
