package unnamed;

import net.evdenex.app.telphone.core.DeviceType;

/** Facts about device types that the controllers act on. */
public final class DeviceTypeUtils {

    private DeviceTypeUtils() {
    }

    /**
     * Devices with no screen to show periodic reports on (talk sets and headsets): a report
     * interval they announce is switched off.
     */
    public static boolean needsIntervalReset(int deviceType) {
        return deviceType == DeviceType.BLE_DEV_TYPE_INTERCOM
                || deviceType == DeviceType.BLE_DEV_TYPE_BLUETOOTH_HEADSET
                || deviceType == DeviceType.BLE_DEV_TYPE_BLUETOOTH_HEADSET_2;
    }
}
