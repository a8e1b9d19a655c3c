/*
 * Holds the integer codes for device kinds, some taken from scan data and some set after service
 * discovery, plus the manufacturer key compared against scan data. It also tests which codes count
 * as intercom-class devices.
 */
package net.evdenex.app.telphone.core;

public class DeviceType {

    public static final int BLE_DEV_TYPE_NONE = 0x00;            // 未知设备
    public static final int BLE_DEV_TYPE_POWE = 0x01;            // 充电宝
    public static final int BLE_DEV_TYPE_POWE_NO_LIGHT = 0x02;    // 无屏充电宝
    public static final int BLE_DEV_TYPE_POWE_SMALL = 0x03;    // 小型充电宝
    public static final int BLE_DEV_TYPE_POWE_MOVE_DISK = 0x04;    // 充电宝
    public static final int BLE_DEV_TYPE_POWE_SLIM = 0x05;    // 超薄移动电源
    public static final int BLE_DEV_TYPE_POWE_CAR = 0x06;    // 车载移动电源
    public static final int BLE_DEV_TYPE_POWE_A106 = 0x07;    // A106
    public static final int BLE_DEV_TYPE_POWE_JS10D = 0x08;    // JS10D
    public static final int BLE_DEV_TYPE_POWE_Y301DL = 0x09;    // Y301DL
    public static final int BLE_DEV_TYPE_POWE_PM2080 = 0x0A;    // PM2080
    public static final int BLE_DEV_TYPE_POWE_H200D = 0x0B;    // H200D
    public static final int BLE_DEV_TYPE_POWE_N102 = 0x0C;    // N102
    public static final int BLE_DEV_TYPE_POWE_Z120 = 0x0D;    // Z120
    public static final int BLE_DEV_TYPE_SOUND_BOX = 0xC8;    // 蓝牙音箱
    public static final int BLE_DEV_TYPE_INTERCOM = 0x12C;   // 对讲机
    public static final int BLE_DEV_TYPE_BLUETOOTH_HEADSET = 0x190;   // 耳机
    public static final int BLE_DEV_TYPE_BLUETOOTH_HEADSET_2 = 0x191;   // 耳机 2
    public static final int BLE_DEV_TYPE_K26 = 0x32;    // K26
    public static final int BLE_DEV_TYPE_CABLE = 0x64;    // 数据线

    /**
     * These two equal -1 and -2 as ints, outside the range of the BLE_ codes. BluetoothManager
     * sets them once a power or intercom serial service is found.
     */
    public static final int DEV_TYPE_POWER = 0xFFFFFFFF;      // 充电宝设备
    public static final int DEV_TYPE_INTERCOM = 0xFFFFFFFE;   // 对讲设备
    /**
     * Compared with the key from BluetoothLeUtils.getBleManufacturerKey; on a match the scanner
     * remaps the sub-type.
     */
    public static final String NM = "4E4D";

    /**
     * True for the speaker, intercom, both headset and K26 codes. DEV_TYPE_INTERCOM itself is not
     * included, so types set after service discovery give false.
     */
    public static boolean isIntercomDevice(int type) {
        return type == BLE_DEV_TYPE_SOUND_BOX
                || type == BLE_DEV_TYPE_INTERCOM
                || type == BLE_DEV_TYPE_BLUETOOTH_HEADSET
                || type == BLE_DEV_TYPE_BLUETOOTH_HEADSET_2
                || type == BLE_DEV_TYPE_K26;
    }
}
