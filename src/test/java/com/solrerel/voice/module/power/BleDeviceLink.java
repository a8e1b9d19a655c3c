package com.solrerel.voice.module.power;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanSettings;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import android.os.Handler;
import android.os.Looper;

import com.solrerel.voice.entity.Device;
import com.solrerel.voice.model.dao.DataBaseDao;

import net.evdenex.app.telphone.core.BleManager;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.ToIntFunction;

import devices.PowerBankDevice;
import devices.UDiskDevice;
import unnamed.BleDevice;

/**
 * Joins a device stand-in (the power bank, the U-disk; the sound box and the wristband in their modules) to the app through Robolectric's Bluetooth
 * shadows: the adapter is on, the device bonded, its entry in the ability table and saved as the
 * app's device list keeps it, and the GATT the app opens to it answers with the device's service;
 * each write the app makes goes to the stand-in and its answer frames come back to the app as
 * notifications of the same characteristic.
 */
public class BleDeviceLink {

    /** The ability table entries of the devices linked so far. */
    private static final Map<String, String> ABILITIES = new LinkedHashMap<>();
    public final String address;
    public final Context context = RuntimeEnvironment.getApplication();
    private final Function<byte[], byte[]> device;
    private final ToIntFunction<byte[]> frameLength;
    private final String code;

    /** The power bank: frames 0xFC, type|len, counter, len bytes, sum. */
    public static final class PowerBank extends BleDeviceLink {
        public final PowerBankDevice bank;

        public PowerBank(String address, String name) {
            this(address, name, new PowerBankDevice());
        }

        private PowerBank(String address, String name, PowerBankDevice bank) {
            super(address, name, "5A01", PowerBankDevice.ability("5A01"), bank::onWrite, f -> 4 + (f[1] & 0x0F));
            this.bank = bank;
        }

        /** The bank's state as it notifies it unasked. */
        public void notifyState() {
            BluetoothGatt gatt = BleManager.getInstance(context).gatts.get(address);
            BluetoothGattCharacteristic c = gatt.getService(BleManager.SERVICE_UUID_C5A8).getCharacteristic(BleManager.SERVICE_UUID_C2FD);
            c.setValue(bank.state());
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
        }
    }

    /** The U-disk: frames 0xFC, n+3, seed, cmd, sub, n bytes, sum. */
    public static final class UDisk extends BleDeviceLink {
        public final UDiskDevice disk;

        public UDisk(String address, String name) {
            this(address, name, new UDiskDevice(address));
        }

        private UDisk(String address, String name, UDiskDevice disk) {
            super(address, name, "5A04", UDiskDevice.ability("5A04"), disk::onWrite, f -> 3 + (f[1] & 0xFF));
            this.disk = disk;
        }
    }

    protected BleDeviceLink(String address, String name, String code, String ability,
                            Function<byte[], byte[]> device, ToIntFunction<byte[]> frameLength) {
        this.address = address;
        this.code = code;
        this.device = device;
        this.frameLength = frameLength;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(BleManager.getInstance(context).adapter).setEnabled(true);
        BluetoothDevice remote = adapter.getRemoteDevice(address);
        shadowOf(remote).setName(name);
        shadowOf(remote).setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(remote);
        shadowOf(adapter).setBondedDevices(bonded);
        if (code != null) {
            ABILITIES.put(code, ability);
            BleManager.getInstance(context).saveDeviceAbilityJson("{\"capabilities\":{" + String.join(",", ABILITIES.values()) + "}}");
        }
        save(name, code);
    }

    /** Saves the device as the app's device list keeps it (type and model of the power bank's family). */
    protected void save(String name, String code) {
        new DataBaseDao(context).saveDevice(name, address, -1001, 1, code);
    }

    /** Connects the way the app's BluetoothService does for a saved device, and the bank answers. */
    public void connect() {
        Device saved = new DataBaseDao(context).getDevice(address);
        BleDevice device = new BleDevice();
        device.setName(saved.getDevName());
        device.setAddress(saved.getDevAddr());
        device.setType(saved.getDevType());
        device.setModel(saved.getDevModel());
        device.setCode(saved.getDevCode());
        BleManager.getInstance(context).connect(device);
        answerConnect();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /**
     * Advertises to the scans the app runs (its service, manufacturer data: ability code, model 1),
     * then answers the GATT the app opens on finding it, or opened already.
     */
    public void answerScanAndConnect() {
        int id = Integer.parseInt(code, 16);
        byte[] record = {2, 0x01, 0x06, 3, 0x03, (byte) 0xA8, (byte) 0xC5,
                7, (byte) 0xFF, (byte) id, (byte) (id >> 8), (byte) (id >> 8), (byte) id, 0, 1};
        BluetoothAdapter adapter = BleManager.getInstance(context).adapter;
        ScanResult result = new ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(record), -50, 0L);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(result);   // for scans started later
        for (ScanCallback scan : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        answerConnect();
    }

    /** Answers the GATT the app opened to the bank (BleManager.connect): connected, then its service. */
    public void answerConnect() {
        BluetoothGatt gatt = BleManager.getInstance(context).gatts.get(address);
        if (gatt == null) {
            throw new IllegalStateException("the app opened no GATT to " + address);
        }
        answer(gatt);
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    /**
     * Answers each GATT the app opens to the device from now on (as the app's own connect opens it, at any
     * time): the device's service, then the connection a moment later, as a real device takes it.
     */
    public void answerEachConnect() {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter.getRemoteDevice(address)).setGattConnectionInterceptor(gatt -> {
            answer(gatt);
            new Handler(Looper.getMainLooper()).postDelayed(() -> shadowOf(gatt).notifyConnection(address), 200);
        });
    }

    /** The device's service: one characteristic the app writes frames to and is notified on. */
    protected BluetoothGattService service() {
        BluetoothGattService service = new BluetoothGattService(BleManager.SERVICE_UUID_C5A8, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(BleManager.SERVICE_UUID_C2FD,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        data.addDescriptor(new BluetoothGattDescriptor(BleManager.CLIENT_CONFIG_DESCRIPTOR, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(data);
        return service;
    }

    /** Gives the app's GATT the device's service and passes each write to the device, its answer back. */
    protected void answer(BluetoothGatt gatt) {
        BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
        BluetoothGattService service = service();
        shadowOf(gatt).addDiscoverableService(service);
        for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
            if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                shadowOf(gatt).allowCharacteristicNotification(c);
            }
        }
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
                app.onCharacteristicChanged(g, c);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
                app.onReadRemoteRssi(g, rssi, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                app.onMtuChanged(g, mtu, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                deliver(g, app, c, device.apply(c.getValue()));
            }
        });
    }

    /** The device's answer to a write on c, back to the app: one notification of c per frame. */
    protected void deliver(BluetoothGatt g, BluetoothGattCallback app, BluetoothGattCharacteristic c, byte[] answer) {
        for (int i = 0; i + 2 <= answer.length; ) {
            int end = i + frameLength.applyAsInt(Arrays.copyOfRange(answer, i, i + 2));
            c.setValue(Arrays.copyOfRange(answer, i, end));
            app.onCharacteristicChanged(g, c);
            i = end;
        }
    }
}
