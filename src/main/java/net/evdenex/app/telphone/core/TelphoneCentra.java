/*
 * Central-side Bluetooth operations: adapter state and toggling, connection, RSSI reads, discovery
 * and GATT service access, plus characteristic writes and settings that each return a boolean
 * result.
 */
package net.evdenex.app.telphone.core;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;

public interface TelphoneCentra {
    boolean isBluetoothEnable();
    void openBluetooth();
    void closeBluetooth();
    boolean connect(TelphoneDevice dev);
    void disconnect(TelphoneDevice dev, boolean lessone);
    boolean readRssi(TelphoneDevice dev);
    boolean startDiscover();
    void stopDiscover();
    List<BluetoothGattService> getService();

    /**
     * Overloads write either one byte or a whole array to the given characteristic.
     */
    boolean writeCharacteristic(BluetoothGattCharacteristic c, byte b);
    boolean writeCharacteristic(BluetoothGattCharacteristic c, byte[] data);
    boolean writeDataSpecial(TelphoneDevice dev, byte[] data, int Id);
    boolean setCharacteristic(BluetoothGattCharacteristic c, boolean enabled);
}
