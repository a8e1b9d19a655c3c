package com.solrerel.voice.module.soundbox;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.solrerel.voice.module.power.BleDeviceLink;

import devices.Advertising;
import devices.SoundBoxDevice;

import net.evdenex.app.telphone.core.BleManager;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Test support: the sound box stand-in (stubs/devices/SoundBoxDevice) joined to the app by BleDeviceLink.
 * The box is a bonded LE device with the service and characteristics the app looks up for a protocol-1 device
 * (FE04: write C2E7, notify B84A), answering each GATT the app opens to it; what the app writes goes to the
 * stand-in, whose answer comes back as one notification on the main looper. Its entries in the ability table
 * (what the app reads its tabs and screens from) are stored through the app's own BleManager.
 */
public final class SoundBoxBluetooth extends BleDeviceLink {

    public static final String MAC = "C0:5B:0A:12:34:56";
    public static final String NAME = "SoundBox";
    /** Ability codes: a box with sound effects (EQ type 2) and one with EQ adjusting (type 3). */
    public static final String CODE = Advertising.SOUND_BOX.code;
    public static final String CODE_EQ = "83B3";
    public static final String MAC_EQ = "C0:5B:0A:12:34:57";
    /** Time from a write to the box's answer. */
    static final long LATENCY_MS = 30;
    public final SoundBoxDevice box;
    /** What the app wrote, one entry a write. */
    public final List<byte[]> writes = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private SoundBoxBluetooth(String mac, SoundBoxDevice box) {
        // the app writes from its own executors: one write at a time reaches the box; the box at MAC_EQ adjusts its EQ
        super(Advertising.SOUND_BOX.withCode(MAC_EQ.equals(mac) ? CODE_EQ : CODE).at(mac, NAME),
                MAC_EQ.equals(mac) ? entry(CODE_EQ, 3) : entry(CODE, 2), written -> {
            synchronized (box) {
                return box.onWrite(written);
            }
        }, null);
        this.box = box;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Ability entries: protocol 1 with its own info page, TF card playback, recording (notes, search), FM and EQ. */
    private static String entry(String code, int type) {
        return "\"0x" + code + "\":{\"category\":2,\"name\":\"" + NAME + "\",\"identifier\":\"" + code + "\",\"type\":"
                + type + ",\"protocol\":1,\"payloadsize\":120,\"infopage\":1,\"tf\":1,\"play\":1,\"rec\":1,"
                + "\"note\":1,\"search\":1,\"fm\":1,\"eq\":1,\"speaker\":1,\"balance\":1}";
    }

    /** A sound box at mac, bonded and in reach, answering the app's connects; the app's Bluetooth is on and allowed. */
    public static SoundBoxBluetooth install(Application app, String mac) {
        return new SoundBoxBluetooth(mac, new SoundBoxDevice());
    }

    @Override
    protected BluetoothGattService service() {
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
        return service;
    }

    @Override
    protected void answer(BluetoothGatt gatt) {
        shadowOf(gatt).setRssi(-50);
        super.answer(gatt);
    }

    /** The whole answer comes back over the air a moment later, as one notification of B84A; a closed GATT gets none. */
    @Override
    protected void deliver(BluetoothGatt g, BluetoothGattCallback app, BluetoothGattCharacteristic c, byte[] answer) {
        writes.add(c.getValue().clone());
        if (answer.length > 0) {
            BluetoothGattCharacteristic notify = g.getService(BleManager.SERVICE_UUID_FE04)
                    .getCharacteristic(BleManager.CHARACTERISTIC_B84A);
            main.postDelayed(() -> {
                if (shadowOf(g).isClosed()) {
                    return;
                }
                notify.setValue(answer);
                app.onCharacteristicChanged(g, notify);
            }, LATENCY_MS);
        }
    }

    /** For tests: a fresh BleManager (it is a process-wide singleton) and a box at mac, bound as a user binds it and connected. */
    public static SoundBoxBluetooth connected(Application app, String mac) {
        BleManager.instance = null;
        SoundBoxBluetooth bt = install(app, mac);
        bt.connect();
        idle(3000);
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
}
