/*
 * Holds one device's name, address, signal strength, link type, connection state and numeric ID,
 * built either empty or from an Android BluetoothDevice. Its natural ordering sorts by RSSI with
 * the strongest first, and toString renders every field with a readable type label.
 */
package net.evdenex.app.telphone.core;

import android.bluetooth.BluetoothDevice;

public class TelphoneDevice implements Comparable<TelphoneDevice> {
    /**
     * Values for conn; setConn accepts any int, so these are not enforced.
     */
    public static final int TEL_DEV_STATE_DISCONNECTED  = 0x0000;
    public static final int TEL_DEV_STATE_CONNECTED     = 0x0001;
    public static final int TEL_DEV_STATE_PAIRED        = 0x0002;

    public static final int TEL_DEV_TYPE_NONE   = 0x0000;       // 未定义
    public static final int TEL_DEV_TYPE_BLE    = 0x0001;       // 蓝牙4.0 BLE
    public static final int TEL_DEV_TYPE_SPP    = 0x0002;       // 蓝牙SPP
    public static final int TEL_DEV_TYPE_WIFI   = 0x0003;       // 无线WiFi

    private String  name = "";
    private String  addr = "";
    private int     rssi = 0;
    /**
     * Neither constructor sets this, so it starts at 0, which equals TEL_DEV_TYPE_NONE.
     */
    private int     type;
    private int     conn = 0;
    private long    devID = 0;

    public TelphoneDevice() {
    }

    public TelphoneDevice(BluetoothDevice device) {
        // A null name becomes empty, and carriage returns and line feeds are removed so the name
        // prints on one line.
        this.name = device.getName() != null ? device.getName().replaceAll("\r", ""). replaceAll("\n", ""):"";
        this.addr = device.getAddress();
        this.rssi = 0;
        this.conn = 0;
        this.devID = 0;
    }

    @Override
    public String toString() {
        return "TelphoneDevice{" +
                "类型 " + getTypeName(getType()) +
                ",地址 " + getAddr() +
                ",名称 " + getName() +
                ",信号 " + getRssi() +
                ",连接 " + getConn() +
                ",ID " + getDevID() +
                '}';
    }

    public String getName() {
        return name;
    }

    public String getAddr() {
        return addr;
    }

    public int getType() {
        return type;
    }

    public int getRssi() {
        return rssi;
    }

    public int getConn() {
        return conn;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setConn(int conn) {
        this.conn = conn;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getDevID() {
        return devID;
    }

    public void setDevID(long devID) {
        this.devID = devID;
    }

    @Override
    public int compareTo(TelphoneDevice o) {
        return  Integer.compare(o.getRssi(), getRssi());
    }

    private String getTypeName(int type) {
        switch (type) {
            case TEL_DEV_TYPE_BLE:
                return "蓝牙4.0 BLE";
            case TEL_DEV_TYPE_NONE:
                return "未定义";
            case TEL_DEV_TYPE_SPP:
                return "蓝牙2.0 SPP";
            case TEL_DEV_TYPE_WIFI:
                return "无线WiFi";
            // Any value outside the four type constants is labelled as unknown.
            default:
                return "未知";
        }
    }
}
