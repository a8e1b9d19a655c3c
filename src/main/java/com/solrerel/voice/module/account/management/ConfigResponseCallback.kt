/*
 * Handles device frames during Wi-Fi configuration for AccountManagementActivity and turns them
 * into progress, binding or teardown in the UI. Every frame is logged and then dispatched on its
 * param. A 0x78 frame carries a device name of at least 24 bytes and moves the progress UI to step
 * 2. A 0x7A frame carries a status byte and a second byte, which can resend the activity's
 * bytesPayload, bind the device under the saved name, or report success. The deviceName field
 * links the two, so a 0x78 frame has to arrive before the 0x7A binding step.
 */
package com.solrerel.voice.module.account.management

import androidx.core.content.res.ResourcesCompat
import com.maning.mndialoglibrary.MStatusDialog
import com.solrerel.voice.R
import com.solrerel.voice.util.AppHelper
import unnamed.BleCallback
import unnamed.BleDevice
import unnamed.ByteUtils
import unnamed.ArrayUtils

// =====================================================================================================================
// 设备配置响应回调
// =====================================================================================================================
class ConfigResponseCallback(
    private val activity: AccountManagementActivity
) : BleCallback() {

    /**
     * Set from a 0x78 frame and read when a 0x7A frame reports status 3 with second byte 1. It
     * stays empty if no valid 0x78 frame came first.
     */
    private var deviceName = ""

    companion object {
        @JvmStatic fun goToStepTwo(activity: AccountManagementActivity) { activity.showConfigProgress(2) }
        /**
         * Dismisses both configuration dialogs if they are present, shows the failure status and
         * disconnects the device at activity.devAddress. It does not cancel message 105, so every
         * caller in this class does that first.
         */
        @JvmStatic fun dismissAndShowFailure(activity: AccountManagementActivity) {
            activity.wifiConfigDialog?.dismiss()
            activity.configHud?.dismiss()
            MStatusDialog(activity.context).show(
                activity.getString(R.string.str_config_failed),
                ResourcesCompat.getDrawable(activity.resources, R.drawable.icon_save_fail, null)
            )
            activity.getBleCore().disconnectDevice(activity.devAddress, true)
        }
        /**
         * Both dialogs use !! inside a catch-all. If configHud is null, nothing else runs. If only
         * wifiConfigDialog is null, the HUD is dismissed but no status dialog appears.
         */
        @JvmStatic fun showConfigSuccess(activity: AccountManagementActivity) {
            try {
                activity.configHud!!.dismiss()
                activity.wifiConfigDialog!!.dismiss()
                MStatusDialog(activity.context).show(
                    activity.getString(R.string.str_config_succeed),
                    ResourcesCompat.getDrawable(activity.resources, R.drawable.icon_save_success, null)
                )
            } catch (e: Exception) {
            }
        }
        /**
         * This and showConfigFailureOnError both delegate to dismissAndShowFailure and behave
         * identically.
         */
        @JvmStatic fun showConfigFailure(activity: AccountManagementActivity) {
            dismissAndShowFailure(activity)
        }
        @JvmStatic fun showConfigFailureOnError(activity: AccountManagementActivity) {
            dismissAndShowFailure(activity)
        }
    }

    override fun onCommandData(bleDevice: BleDevice?, param: Int, charUuid: Int, data: ByteArray?) {
        // Every incoming frame is logged before dispatch, and null data is logged as an empty hex
        // list.
        AppHelper.writeBleLog(param.toLong(), 0L, null, bleDevice?.address, null, "DEV -> [${ByteUtils.toHexString(data ?: byteArrayOf(), true)}]")
        when (param) {
            // For example, 30 bytes give a name decoded from the first 24 bytes, and exactly 24
            // bytes use the whole array. Null data or 20 bytes go to failure.
            0x78 -> if (data != null && data.size >= 24) {
                // Step 2 is posted to the UI thread first, and the name is assigned on the
                // callback's own thread right after.
                activity.runOnUiThread { goToStepTwo(activity) }
                deviceName = String(if (data.size > 24) ArrayUtils.subArray(data, 0, 24) else data, Charsets.UTF_8)
            } else {
                activity.uiHandler.removeMessages(105)
                activity.runOnUiThread { showConfigFailure(activity) }
            }
            // Status 0, 1 or 2 fails, status 3 is decided by the second byte, and any other status
            // is ignored. Null data, or a one-byte frame with status 3, throws and lands in the
            // catch as a failure.
            0x7A -> try {
                val status = data!![0]
                if (status.toInt() != 0 && status.toInt() != 1 && status.toInt() != 2) {
                    if (status.toInt() == 3) {
                        if (data[1].toInt() == 0) {
                            if (activity.bytesPayload != null) {
                                // Second byte 0 resends the stored payload with command 120, the
                                // same number as 0x78 above, and logs what was sent.
                                activity.bleConnection?.sendRawCommand(120, *activity.bytesPayload!!)
                                AppHelper.writeBleLog(120L, 0L, null, activity.bleConnection?.deviceAddress, null, "APP -> [${ByteUtils.toHexString(activity.bytesPayload!!, true)}]")
                            } else {
                                // Without a payload, the same teardown as dismissAndShowFailure
                                // runs inline, together with cancelling message 105.
                                activity.uiHandler.removeMessages(105)
                                activity.wifiConfigDialog?.dismiss()
                                activity.configHud?.dismiss()
                                MStatusDialog(activity.context).show(
                                    activity.getString(R.string.str_config_failed),
                                    ResourcesCompat.getDrawable(activity.resources, R.drawable.icon_save_fail, null)
                                )
                                activity.getBleCore().disconnectDevice(activity.devAddress, true)
                            }
                        } else if (data[1].toInt() == 1) {
                            // Second byte 1 binds the device using the name saved from the 0x78
                            // frame.
                            activity.bindDevice(deviceName)
                        } else if (data[1].toInt() == 3) {
                            // Second byte 3 cancels message 105, schedules message 106 after 10
                            // seconds and shows success. Any other second-byte value does nothing.
                            activity.uiHandler.removeMessages(105)
                            activity.uiHandler.sendEmptyMessageDelayed(106, 10000L)
                            activity.runOnUiThread { showConfigSuccess(activity) }
                        }
                    }
                } else {
                    activity.uiHandler.removeMessages(105)
                    activity.runOnUiThread { showConfigFailureOnError(activity) }
                }
            } catch (e: Exception) {
                activity.uiHandler.removeMessages(105)
                activity.runOnUiThread { showConfigFailureOnError(activity) }
            }
        }
    }
}
