/*
 * Reacts to BLE connection events for devices the Wi-Fi scan recorded. Each handler returns early
 * for a null device or for an address missing from the activity's scan result map. A successful
 * connection stores the address in activity.devAddress, sends a two-byte 0xFF frame on a
 * background thread and opens the Wi-Fi configuration dialog. A disconnect with isActive false
 * tears down the configuration UI and shows failure.
 */
package com.solrerel.voice.module.account.management

import android.os.SystemClock
import androidx.core.content.res.ResourcesCompat
import com.maning.mndialoglibrary.MStatusDialog
import com.solrerel.voice.R
import com.solrerel.voice.util.AppHelper
import unnamed.AppExecutors
import unnamed.BleController
import unnamed.BleDevice
import unnamed.ConnectCallback
import unnamed.ToastUtil

// =====================================================================================================================
// 设备连接状态回调
// =====================================================================================================================
class DeviceConnectionCallback(
    private val activity: AccountManagementActivity
) : ConnectCallback() {

    companion object {
        /**
         * The send is tried up to four times with 50 ms pauses. Attempts 0, 1 and 2 fail and
         * sleep, and the fourth failure sees attempt 3 and breaks. The log line is written whether
         * or not any send succeeded, and the sleeps are why the caller runs this off the main
         * thread.
         */
        @JvmStatic fun sendWakeFrame(bleController: BleController) {
            var attempt = 0
            while (!bleController.sendRawCommand(120, 0xFF.toByte(), 0xFF.toByte())) {
                if (attempt++ >= 3) break
                SystemClock.sleep(50)
            }
            AppHelper.writeBleLog(
                120L,
                0L,
                null,
                bleController.deviceAddress,
                null,
                "APP -> [FF, FF]"
            )
        }
    }

    override fun onConnectFail(bleDevice: BleDevice?) {
        bleDevice ?: return
        if (!activity.getScanResultMap().containsKey(bleDevice.address)) return

        activity.connectHud?.dismiss()
        ToastUtil.show(activity.context, R.string.str_device_connection_fail)
    }

    override fun onConnected(bleDevice: BleDevice?) {
        bleDevice ?: return
        if (!activity.getScanResultMap().containsKey(bleDevice.address)) return

        activity.connectHud?.dismiss()
        // This must be set before the controller lookup below, which reads it. The failure
        // teardown in ConfigResponseCallback later disconnects this same address.
        activity.devAddress = bleDevice.address

        val bleController = activity.getBleCore().getOrCreateBleController(activity.devAddress)
        AppExecutors.getInstance().background().execute { sendWakeFrame(bleController) }

        val address = activity.devAddress
        StringBuilder().append("配置WiFi设备-未添加到BLE设备：").append(address)
        activity.showWifiConfigDialog()
    }

    override fun onDisconnected(isActive: Boolean, bleDevice: BleDevice?) {
        bleDevice ?: return
        if (!activity.getScanResultMap().containsKey(bleDevice.address)) return

        // A disconnect the app asked for does nothing here.
        if (!isActive) {
            // These are the same steps as ConfigResponseCallback.dismissAndShowFailure, plus
            // cancelling message 105.
            activity.uiHandler.removeMessages(105)
            activity.wifiConfigDialog?.dismiss()
            activity.configHud?.dismiss()

            MStatusDialog(activity.context).show(
                activity.getString(R.string.str_config_failed),
                ResourcesCompat.getDrawable(activity.resources, R.drawable.icon_save_fail, null)
            )
            activity.getBleCore().disconnectDevice(activity.devAddress, true)
        }
    }
}
