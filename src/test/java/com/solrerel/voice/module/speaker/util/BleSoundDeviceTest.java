package com.solrerel.voice.module.speaker.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The speaker's LE link: one connection to it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleSoundDeviceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

    @Test
    public void oneConnectionToTheSpeaker() {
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
    }
}
