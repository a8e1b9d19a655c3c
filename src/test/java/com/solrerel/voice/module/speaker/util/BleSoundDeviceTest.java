package com.solrerel.voice.module.speaker.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The speaker's LE link: scanning for it, one connection to it, and its notifications switched on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleSoundDeviceTest {

    private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final UUID USER_DESCRIPTION = UUID.fromString("00002901-0000-1000-8000-00805f9b34fb");

    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

    /** Bluetooth as an app targeting Android 13 or later finds it: enable() is refused, the user switches it on. */
    @Implements(BluetoothAdapter.class)
    public static class RefusedEnable extends ShadowBluetoothAdapter {
        @Implementation
        protected boolean enable() {
            return false;
        }
    }

    @Test
    @Config(shadows = RefusedEnable.class)
    public void scanStartsOnceBluetoothIsOn() {
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        shadowOf(adapter).setBleScanAlwaysAvailable(false);
        BleSoundDevice device = new BleSoundDevice(app);

        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().contains(device.scanCallback));
    }

    @Test
    public void oneConnectionAndItsNotificationsOneWriteAtATime() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice speaker = adapter.getRemoteDevice("C0:5B:0A:00:00:01");
        shadowOf(speaker).setName("BT ZW-BLE");
        BleSoundDevice device = new BleSoundDevice(app);

        // it advertises twice before the main thread gets to the first
        ScanResult advertisement = new ScanResult(speaker, null, -50, 0);
        device.scanCallback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement);
        device.scanCallback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(speaker).getBluetoothGatts().size());

        // both characteristics, one of them also named by a user description
        BluetoothGatt gatt = shadowOf(speaker).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(BleSoundDevice.serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattDescriptor description = new BluetoothGattDescriptor(USER_DESCRIPTION, BluetoothGattDescriptor.PERMISSION_READ);
        description.setValue("Data".getBytes());
        for (UUID uuid : new UUID[]{BleSoundDevice.charUuid1, BleSoundDevice.charUuid2}) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ);
            c.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
            if (uuid.equals(BleSoundDevice.charUuid1)) {
                c.addDescriptor(description);
            }
            service.addCharacteristic(c);
            shadowOf(gatt).allowCharacteristicNotification(c);
        }
        shadowOf(gatt).addDiscoverableService(service);
        // the stack takes one operation at a time: each write is answered a moment later
        List<UUID> written = new ArrayList<>();
        int[] pending = {0, 0};
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                written.add(d.getUuid());
                pending[1] = Math.max(pending[1], ++pending[0]);
                new Handler(Looper.getMainLooper()).post(() -> {
                    pending[0]--;
                    device.gattCallback.onDescriptorWrite(g, d, status);
                });
            }
        });
        gatt.discoverServices();
        device.gattCallback.onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(CONFIG, CONFIG), written);
        assertEquals(1, pending[1]);
        assertArrayEquals("Data".getBytes(), description.getValue());
    }
}
