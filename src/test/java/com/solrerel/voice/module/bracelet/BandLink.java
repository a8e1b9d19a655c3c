package com.solrerel.voice.module.bracelet;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.lorretra.sdk_mrd2019.MrdProtocol;
import com.solrerel.voice.module.power.BleDeviceLink;

import net.evdenex.app.telphone.core.BleManager;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import devices.Advertising;
import devices.WristBand;

/**
 * Puts the wristband stand-in behind Robolectric's Bluetooth shadows (BleDeviceLink): the band is
 * a bonded, advertising device, and each time the app connects to it (connectGatt) it offers the band's
 * service (EFE0: EFE1 written, EFE3 notified); each frame the app writes is answered by the band
 * as notifications of EFE3.
 */
public final class BandLink extends BleDeviceLink {
    public static final String ADDRESS = "C8:47:8C:0B:A4:01";
    public static final String NAME = "MRD Band";

    public final WristBand band;

    public BandLink(WristBand band) {
        super(Advertising.WRISTBAND.at(ADDRESS, NAME), WristBand.ability(Advertising.WRISTBAND.code), command -> {
            ByteArrayOutputStream frames = new ByteArrayOutputStream();
            band.answer(command).forEach(frames::writeBytes);
            return frames.toByteArray();
        }, frame -> MrdProtocol.FRAME_LENGTH);
        this.band = band;
    }

    @Override
    protected BluetoothGattService service() {
        BluetoothGattService service = new BluetoothGattService(BleManager.SERVICE_UUID_EFE0, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(BleManager.CHARACTERISTIC_EFE1,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BleManager.CHARACTERISTIC_EFE3,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(BleManager.CLIENT_CONFIG_DESCRIPTOR, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        return service;
    }

    /** The band's answer frames, one notification of EFE3 each. */
    @Override
    protected void deliver(BluetoothGatt g, BluetoothGattCallback app, BluetoothGattCharacteristic c, byte[] answer) {
        BluetoothGattCharacteristic notify = g.getService(BleManager.SERVICE_UUID_EFE0).getCharacteristic(BleManager.CHARACTERISTIC_EFE3);
        for (int i = 0; i + MrdProtocol.FRAME_LENGTH <= answer.length; i += MrdProtocol.FRAME_LENGTH) {
            notify.setValue(Arrays.copyOfRange(answer, i, i + MrdProtocol.FRAME_LENGTH));
            app.onCharacteristicChanged(g, notify);
        }
    }
}
