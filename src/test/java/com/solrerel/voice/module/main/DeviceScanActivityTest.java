package com.solrerel.voice.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.solrerel.voice.R;
import com.solrerel.voice.model.dao.DataBaseDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.SosRoutes;
import backend.Store;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.net.LocalBackend;
import com.solrerel.voice.service.BluetoothService;
import devices.Advertising;
import devices.WristBand;
import net.evdenex.app.telphone.core.BleManager;

/** The device scan: it lists the stand-in devices that advertise and hands the chosen one back to the device list. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScanActivityTest {
    private BluetoothAdapter adapter;

    @Before
    public void bluetoothOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // The Bluetooth core is one per process; each test has a fresh adapter.
        BleManager.getInstance(app).adapter = adapter;
        BleManager.getInstance(app).stopAllScans();
    }

    private void advertise(Advertising.Device d) {
        shadowOf(adapter.getRemoteDevice(d.address)).setName(d.name);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(adapter.getRemoteDevice(d.address),
                ScanRecord.parseFromBytes(d.scanRecord), d.rssi, System.nanoTime()));
    }

    @Test
    public void scanFindsTheWristbandAndHandsItBackWithItsTypeCodeAndModel() {
        BleManager.getInstance(RuntimeEnvironment.getApplication())
                .saveDeviceAbilityJson("{\"capabilities\":{" + WristBand.ability(Advertising.WRISTBAND.code) + "}}");
        advertise(Advertising.WRISTBAND);
        DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, scan.deviceAdapter.getCount());

        ListView list = scan.findViewById(R.id.list_device);
        list.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        Intent chosen = shadowOf(scan).getResultIntent();
        assertEquals(Advertising.WRISTBAND.address, chosen.getStringExtra("DEV_ADDRESS"));
        assertEquals("Wristband", chosen.getStringExtra("DEV_NAME"));
        assertEquals(Advertising.WRISTBAND.code, chosen.getStringExtra("DEV_CODE"));
        assertEquals(1, chosen.getIntExtra("DEV_MODEL", -1));
        assertEquals(-4001, chosen.getIntExtra("DEV_TYPE", 0));   // protocol 3, as its code's ability says
        assertEquals(true, scan.isFinishing());
    }

    @Test
    public void aBoundDeviceIsNotOfferedAgain() {
        new DataBaseDao(RuntimeEnvironment.getApplication()).saveDevice("SoundBox", Advertising.SOUND_BOX.address, -2001, 2013, Advertising.SOUND_BOX.code);
        advertise(Advertising.SOUND_BOX);
        advertise(Advertising.POWER_BANK);
        DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, scan.deviceAdapter.getCount());
        assertEquals(Advertising.POWER_BANK.address, scan.deviceAdapter.getDevice(0).getAddress());
    }

    @Test
    public void withBluetoothOffNothingIsScannedAndTheUserIsAskedToTurnItOn() {
        shadowOf(adapter).setEnabled(false);
        advertise(Advertising.WRISTBAND);
        DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, scan.deviceAdapter.getCount());
        assertEquals(true, org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void resetBluetoothUnderTheListAsksAndWithBluetoothOffOpensItsSettings() {
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        android.view.View reset = list.findViewById(R.id.tv_reset_bluetooth);
        assertTrue(reset.isShown() && reset.getGlobalVisibleRect(new android.graphics.Rect()));
        shadowOf(adapter).setEnabled(false);
        reset.performClick();
        assertTrue(com.solrerel.voice.AppStart.clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                list.getString(R.string.common_confirm)));
        assertEquals(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(list).getNextStartedActivity().getAction());
    }

    /** The scan's result, as the device list that started it receives it. */
    private static void chooseFirst(DeviceListActivity list) {
        list.findViewById(R.id.device_no_connect).performClick();
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) scan.findViewById(R.id.list_device)).performItemClick(null, 0, 0);
        shadowOf(list).receiveResult(started, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theChosenDeviceIsBoundOnceAndReportedToTheAccount() throws Exception {
        Backend b = LocalBackend.get();
        Store.Account me = b.store.createAccount(null, "pw", "me");
        AccountBean account = new AccountBean();
        account.setUid(me.uid);
        account.setToken(b.store.issueToken(me));
        EvdenexIMApp.getInstance().saveAccount(account);
        Robolectric.buildService(BluetoothService.class).create();
        advertise(Advertising.WRISTBAND);
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();

        chooseFirst(list);
        assertEquals(1, list.deviceAdapter.getCount());
        assertEquals(Advertising.WRISTBAND.address, list.deviceAdapter.getDevice(0).getDevAddr());
        assertTrue(LocalBackend.await(() -> SosRoutes.hardwareDevices(me).containsKey(Advertising.WRISTBAND.address)));
        assertEquals("Wristband", SosRoutes.hardwareDevices(me).get(Advertising.WRISTBAND.address).get("devName"));

        // chosen again (it is no longer offered once bound, so handed back directly): not bound twice
        list.onActivityResultCompat(1, Activity.RESULT_OK, new Intent().putExtra("DEV_ADDRESS", Advertising.WRISTBAND.address)
                .putExtra("DEV_NAME", "Wristband").putExtra("DEV_CODE", Advertising.WRISTBAND.code));
        assertEquals(1, list.deviceAdapter.getCount());
        assertEquals(1, new DataBaseDao(RuntimeEnvironment.getApplication()).getAllDevices().size());
    }
}
