/*
 * Holds the details of one scanned device: name, address, signal strength, type and model, with
 * plain getters and setters that accept any value. The constants give the type and model codes,
 * and four IntDef annotations group them by family. Type codes are negative (-1001, -2001, -3001).
 * Model codes fall in separate ranges: 1 to 13 plus 100 and 101 for the power bank series, 2001 to
 * 2006 and 3001 to 3006 for the two intercom series. A model value therefore identifies its family
 * on its own.
 */
package net.evdenex.app.telphone.core;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BleDevice {


    /**
     * This is written as four uppercase hex digits, the same form
     * BluetoothLeUtils.getBleManufacturerKey returns.
     */
    public static final String DEVICE_CODE_AN_KAI_CHIP = "4E4D";
    public static final String DEVICE_CODE_LAN_XUN_CHIP = "";
    public static final String DEVICE_CODE_MOBILE_POWER = "";


    /**
     * 暗凯基板的对讲机
     */
    public static final int DEVICE_TYPE_INTERCOM_AN_KAI_CHIP = -2001;
    /**
     * 蓝讯基板的对讲机
     */
    public static final int DEVICE_TYPE_INTERCOM_LAN_XUN_CHIP = -3001;
    /**
     * 充电宝
     */
    public static final int DEVICE_TYPE_MOBILE_POWER = -1001;


    //暗凯系列

    /**
     * 带有电池电量显示功能
     */
    public static final int AN_KAI_DEVICE_MODEL_H09 = 2003;
    /**
     * 不带电池电量显示功能
     */
    public static final int AN_KAI_DEVICE_MODEL_H23 = 2004;
    /**
     * 不带电池电量显示功能
     */
    public static final int AN_KAI_DEVICE_MODEL_H24 = 2005;
    /**
     * 不带电池电量显示功能
     */
    public static final int AN_KAI_DEVICE_MODEL_H01 = 2006;
    /**
     * 大耳机不带电池电量显示功能
     */
    public static final int AN_KAI_DEVICE_MODEL_K33 = 2001;
    /**
     * 大耳机不带电池电量显示功能
     */
    public static final int AN_KAI_DEVICE_MODEL_K76 = 2002;

    //蓝讯系列

    /**
     * TWS听筒
     */
    public static final int LAN_XUN_DEVICE_MODEL_TWS_01 = 3001;
    /**
     * K26 大耳机 不带电池电量显示功能
     */
    public static final int LAN_XUN_DEVICE_MODEL_K26 = 3002;
    /**
     * TWS听筒
     */
    public static final int LAN_XUN_DEVICE_MODEL_TWS_02 = 3003;
    /**
     * H02 - L 蓝讯基板 隐形耳机 不带电池电量显示功能
     */
    public static final int LAN_XUN_DEVICE_MODEL_H02 = 3004;
    /**
     * H18 蓝讯基板 隐形耳机 不带电池电量显示功能 黑色
     */
    public static final int LAN_XUN_DEVICE_MODEL_H18 = 3005;
    /**
     * 蓝讯基板拇指耳机
     */
    public static final int LAN_XUN_DEVICE_MODEL_THUMB_BUCKLE = 3006;

    //充电宝系列

    /**
     * Z100
     */
    public static final int MOBILE_POWER_MODEL_Z100 = 1;

    /**
     * KC100
     */
    public static final int MOBILE_POWER_MODEL_KC100 = 2;

    /**
     * D501 索尼电池充电宝
     */
    public static final int MOBILE_POWER_MODEL_D501 = 3;

    /**
     * H100D 暗凯电涌充电宝充电充放共用
     */
    public static final int MOBILE_POWER_MODEL_H100D = 4;
    /**
     * B6
     */
    public static final int MOBILE_POWER_MODEL_B6 = 5;
    /**
     * V07Y
     */
    public static final int MOBILE_POWER_MODEL_V07Y = 6;

    /**
     * M3 充电宝黑色蓝牙艺名 A106
     */
    public static final int MOBILE_POWER_MODEL_A106 = 7;

    /**
     * JS10D 双蓝牙模组
     */
    public static final int MOBILE_POWER_MODEL_JS10D = 8;

    /**
     * Y301DL
     */
    public static final int MOBILE_POWER_MODEL_Y301DL = 9;

    /**
     * PM2080
     */
    public static final int MOBILE_POWER_MODEL_PM2080 = 10;

    /**
     * H200D
     */
    public static final int MOBILE_POWER_MODEL_H200D = 11;

    /**
     * N102 暗凯80W 充电宝
     */
    public static final int MOBILE_POWER_MODEL_N102 = 12;
    /**
     * Z120 充电宝
     */
    public static final int MOBILE_POWER_MODEL_Z120 = 13;



    /**
     * 手机自带线的充电宝
     */
    public static final int MOBILE_POWER_MODEL_CABLE = 100;
    /**
     * 拇指自锁式充电宝
     */
    public static final int MOBILE_POWER_MODEL_THUMB_BUCKLE = 101;

    /**
     * Groups the three type codes for IntDef lint checks. With SOURCE retention the annotation is
     * discarded after compilation, and because it is private it can be applied only inside this
     * class.
     */
    @IntDef(value = {
            DEVICE_TYPE_INTERCOM_AN_KAI_CHIP,
            DEVICE_TYPE_INTERCOM_LAN_XUN_CHIP,
            DEVICE_TYPE_MOBILE_POWER
    })
    @Retention(RetentionPolicy.SOURCE)
    private @interface DeviceType {
    }

    /**
     * Lists all fifteen power bank model codes, including 100 and 101. The order here does not
     * matter to IntDef.
     */
    @IntDef(value = {
            MOBILE_POWER_MODEL_Z100,
            MOBILE_POWER_MODEL_KC100,
            MOBILE_POWER_MODEL_D501,
            MOBILE_POWER_MODEL_H100D,
            MOBILE_POWER_MODEL_B6,
            MOBILE_POWER_MODEL_V07Y,
            MOBILE_POWER_MODEL_A106,
            MOBILE_POWER_MODEL_JS10D,
            MOBILE_POWER_MODEL_Y301DL,
            MOBILE_POWER_MODEL_PM2080,
            MOBILE_POWER_MODEL_CABLE,
            MOBILE_POWER_MODEL_THUMB_BUCKLE,
            MOBILE_POWER_MODEL_H200D,
            MOBILE_POWER_MODEL_N102,
            MOBILE_POWER_MODEL_Z120
    })
    @Retention(RetentionPolicy.SOURCE)
    private @interface MobilePowerModel {
    }

    /**
     * Lists the six models in the 2001 to 2006 range. Like the other groups, it exists only at
     * source level.
     */
    @IntDef(value = {
            AN_KAI_DEVICE_MODEL_H09,
            AN_KAI_DEVICE_MODEL_H23,
            AN_KAI_DEVICE_MODEL_H24,
            AN_KAI_DEVICE_MODEL_H01,
            AN_KAI_DEVICE_MODEL_K33,
            AN_KAI_DEVICE_MODEL_K76,
    })
    @Retention(RetentionPolicy.SOURCE)
    private @interface AnKaiDeviceModel {
    }

    /**
     * Lists the six models in the 3001 to 3006 range.
     */
    @IntDef(value = {
            LAN_XUN_DEVICE_MODEL_K26,
            LAN_XUN_DEVICE_MODEL_TWS_01,
            LAN_XUN_DEVICE_MODEL_TWS_02,
            LAN_XUN_DEVICE_MODEL_H02,
            LAN_XUN_DEVICE_MODEL_H18,
            LAN_XUN_DEVICE_MODEL_THUMB_BUCKLE,
    })
    @Retention(RetentionPolicy.SOURCE)
    private @interface LanXunDeviceModel {
    }


    /**
     * 设备名
     */
    private String name;
    /**
     * 硬件地址
     */
    private String address;
    /**
     * 信号强度
     */
    private int rssi;
    /**
     * 设备类型
     */
    private int type;
    /**
     * 型号
     */
    private int model;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }


    /**
     * Includes all five fields. An unset name or address prints as null, and unset numbers print
     * as 0.
     */
    @Override
    public String toString() {
        return "BleDevice{" +
                "name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", rssi=" + rssi +
                ", type=" + type +
                ", model=" + model +
                '}';
    }
}
