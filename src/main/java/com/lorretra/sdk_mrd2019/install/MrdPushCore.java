package com.lorretra.sdk_mrd2019.install;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Keeps the link state a file push to the band needs: the gatt of the band, the negotiated MTU,
 * the result of the last write and the last frame the band answered with.
 */
public final class MrdPushCore {
    private static final MrdPushCore INSTANCE = new MrdPushCore();

    private BluetoothGatt gatt;
    private int mtu = 23;
    private int lastWriteStatus = BluetoothGatt.GATT_SUCCESS;
    private byte[] lastAnswer;

    private MrdPushCore() {
    }

    public static MrdPushCore getInstance() {
        return INSTANCE;
    }

    public synchronized void init(BluetoothGatt gatt) {
        this.gatt = gatt;
        this.mtu = 23;
        this.lastAnswer = null;
    }

    public synchronized void readData(byte[] data) {
        lastAnswer = data;
    }

    public synchronized void onCharacteristicWrite(int status, BluetoothGattCharacteristic characteristic) {
        lastWriteStatus = status;
    }

    /** A failed MTU exchange keeps the previous size. */
    public synchronized void onMtuChanged(int mtu, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            this.mtu = mtu;
        }
    }
}
