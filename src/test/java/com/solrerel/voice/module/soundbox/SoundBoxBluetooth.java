package com.solrerel.voice.module.soundbox;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import devices.SoundBoxDevice;

import net.evdenex.app.telphone.core.BleManager;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Test support: the sound box stand-in (stubs/devices/SoundBoxDevice) behind Robolectric's Bluetooth shadows.
 * The box is a bonded LE device with the service and characteristics the app looks up for a protocol-1 device
 * (FE04: write C2E7, notify B84A); what the app writes goes to the stand-in, whose answer comes back as a
 * notification on the main looper. Its entry in the ability table (what the app reads its tabs and screens
 * from) is stored through the app's own BleManager.
 */
public final class SoundBoxBluetooth {

    public static final String MAC = "C0:5B:0A:12:34:56";
    public static final String NAME = "SoundBox";
    /** Ability codes: a box with sound effects (EQ type 2) and one with EQ adjusting (type 3). */
    public static final String CODE = "83B1";
    public static final String CODE_EQ = "83B3";
    public static final String MAC_EQ = "C0:5B:0A:12:34:57";
    /** Protocol-1 family type, as the scan screen reads it from the "4E4D" manufacturer data. */
    public static final int TYPE = -2001;
    public static final int MODEL = 2013;

    /** Time from a write to the box's answer. */
    static final long LATENCY_MS = 30;
    public final String mac;
    public final SoundBoxDevice box = new SoundBoxDevice();
    /** What the app wrote, one entry a write. */
    public final List<byte[]> writes = new java.util.concurrent.CopyOnWriteArrayList<>();
    public BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private final Handler main = new Handler(Looper.getMainLooper());

    private SoundBoxBluetooth(String mac) {
        this.mac = mac;
    }

    /** Ability entries: protocol 1 with its own info page, TF card playback and recording, FM and EQ. */
    public static final String ABILITY = "{\"capabilities\":{" + entry(CODE, 2) + "," + entry(CODE_EQ, 3) + "}}";

    private static String entry(String code, int type) {
        return "\"0x" + code + "\":{\"category\":2,\"name\":\"" + NAME + "\",\"identifier\":\"" + code + "\",\"type\":"
                + type + ",\"protocol\":1,\"payloadsize\":120,\"infopage\":1,\"tf\":1,\"play\":1,\"rec\":1,"
                + "\"note\":1,\"fm\":1,\"eq\":1,\"speaker\":1,\"balance\":1}";
    }

    /** A sound box at mac, bonded and in reach; the app's Bluetooth is on and allowed. */
    public static SoundBoxBluetooth install(Application app, String mac) {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BleManager.getInstance(app).saveDeviceAbilityJson(ABILITY);
        SoundBoxBluetooth bt = new SoundBoxBluetooth(mac);
        BluetoothDevice remote = adapter.getRemoteDevice(mac);
        shadowOf(remote).setName(NAME);
        shadowOf(remote).setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(remote);
        shadowOf(adapter).setBondedDevices(bonded);
        shadowOf(remote).setGattConnectionInterceptor(bt::onGatt);
        return bt;
    }

    private void onGatt(BluetoothGatt g) {
        gatt = g;
        ShadowBluetoothGatt sg = shadowOf(g);
        BluetoothGattService service = new BluetoothGattService(BleManager.SERVICE_UUID_FE04,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(BleManager.CHARACTERISTIC_C2E7,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BleManager.CHARACTERISTIC_B84A,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(BleManager.CLIENT_CONFIG_DESCRIPTOR,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        sg.addDiscoverableService(service);
        sg.allowCharacteristicNotification(notify);
        sg.setRssi(-50);
        app = sg.getGattCallback();
        sg.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                app.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                app.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(gatt, descriptor, status);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                app.onReadRemoteRssi(gatt, rssi, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                app.onMtuChanged(gatt, mtu, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(gatt, c, status);
                writes.add(c.getValue().clone());
                byte[] answer;
                synchronized (box) {
                    answer = box.onWrite(c.getValue());
                }
                if (answer.length > 0) {
                    // the answer comes back over the air a moment later
                    main.postDelayed(() -> {
                        notify.setValue(answer);
                        app.onCharacteristicChanged(gatt, notify);
                    }, LATENCY_MS);
                }
            }
        });
        // the box takes the connection a moment later, as a real one would
        main.postDelayed(() -> sg.notifyConnection(mac), 200);
    }

    /**
     * For tests: a fresh BleManager (it is a process-wide singleton) and a box at mac, connected through the app's
     * own BleManager.connect with the device record the device list keeps.
     */
    public static SoundBoxBluetooth connected(Application app, String mac, String code) {
        BleManager.instance = null;
        SoundBoxBluetooth bt = install(app, mac);
        unnamed.BleDevice device = new unnamed.BleDevice();
        device.setName(NAME);
        device.setAddress(mac);
        device.setType(TYPE);
        device.setModel(MODEL);
        device.setCode(code);
        BleManager.getInstance(app).connect(device);
        idle(3000);
        if (!BleManager.getInstance(app).isDeviceConnected(mac)) {
            throw new IllegalStateException("the sound box did not connect");
        }
        return bt;
    }

    /** Lets the main looper run for ms (the box's answers and the app's delayed steps arrive on it). */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** Idles until the condition holds: commands sent from the app's own executors reach the box off the main thread. */
    public static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** The box reports on its own (a key pressed on it): the frame reaches the app as a notification. */
    public void report(byte[] frame) {
        BluetoothGattCharacteristic notify = gatt.getService(BleManager.SERVICE_UUID_FE04)
                .getCharacteristic(BleManager.CHARACTERISTIC_B84A);
        notify.setValue(frame);
        app.onCharacteristicChanged(gatt, notify);
    }
}
