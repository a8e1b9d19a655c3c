/*
 * Collects Wi-Fi-capable BLE devices found during a scan into the activity's scan result map,
 * keyed by address. The connection callbacks later use this map to ignore unrelated devices. When
 * pendingDevAddress is set, the scan is narrowed to that single address.
 */
package com.solrerel.voice.module.account.management

import unnamed.BleDevice
import unnamed.DeviceHelper
import unnamed.ScanListener

// =====================================================================================================================
// WiFi设备扫描回调
// =====================================================================================================================
class WifiScanCallback(
    private val activity: AccountManagementActivity
) : ScanListener {

    override fun getAddressFilter(): List<String>? {
        return if (!activity.pendingDevAddress.isNullOrEmpty()) {
            arrayListOf(activity.pendingDevAddress!!)
        } else {
            null
        }
    }

    override fun onDeviceFound(bleDevice: BleDevice?) {
        bleDevice ?: return
        if (DeviceHelper.isWifiCapable(bleDevice.code, bleDevice.model)
            && !activity.getScanResultMap().containsKey(bleDevice.address)
        ) {
            val address = bleDevice.address
            StringBuilder().append("扫描到wifi设备：").append(address)
            activity.getScanResultMap()[bleDevice.address] = bleDevice
            // The first device is stored but not added to the list adapter, and only later ones
            // are added. For example, map size 1 skips and size 2 adds, while an address already
            // in the map is skipped above.
            if (activity.getScanResultMap().size > 1) {
                activity.getBleAdapter().addDevice(bleDevice)
            }
        }
    }
}
