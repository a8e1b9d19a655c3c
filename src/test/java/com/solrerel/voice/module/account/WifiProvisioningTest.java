package com.solrerel.voice.module.account;

import static com.solrerel.voice.module.account.AccountTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SpinnerAdapter;

import com.solrerel.voice.R;
import com.solrerel.voice.databinding.PopupItemConfigWifiDeviceBinding;
import com.solrerel.voice.module.account.management.AccountManagementActivity;
import com.solrerel.voice.module.power.BleDeviceLink;
import com.solrerel.voice.service.BluetoothService;

import net.evdenex.app.telphone.core.BleManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import backend.Store;
import devices.Advertising;
import devices.WifiDevice;
import unnamed.BleController;
import unnamed.BleDevice;

/**
 * Wi-Fi set-up of a device from account management, as far as Robolectric's Wi-Fi shadows go: the
 * networks offered come from the phone's Wi-Fi scan, and the device's answers (the Wi-Fi device
 * stand-in) drive the set-up's end, binding the device that joined the network.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiProvisioningTest {

    private Backend backend;
    private Store.Account owner;
    private AccountManagementActivity am;
    private final WifiDevice device = new WifiDevice();

    @Before
    public void setUp() throws Exception {
        backend = AccountTestSupport.backend();
        owner = backend.store.createAccount(null, null, "owner");
        AccountTestSupport.logIn(backend, owner);
        am = Robolectric.buildActivity(AccountManagementActivity.class).setup().get();
        device.networks.put("Home", "pw123456");
    }

    private static ScanResult network(String ssid, int mhz) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.frequency = mhz;
        return r;
    }

    private WifiManager wifi() {
        return (WifiManager) am.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** The device's notification bytes, read as the app's BLE link reads frames, to the set-up's listener. */
    private void notify(byte[] answer, int... commands) {
        BleDevice ble = new BleDevice();
        ble.setAddress("AA:BB:CC:DD:EE:01");
        BleController.parseFrames(answer, (command, data) -> {
            if (commands.length == 0 || command == commands[0]) {
                am.getBleStateCallback().onCommandData(ble, command, 0, data);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the app writes on command 120 once the user confirmed: SSID in 32 bytes, password, 0. */
    private byte[] credentials(String ssid, String pwd) {
        byte[] out = Arrays.copyOf(ssid.getBytes(StandardCharsets.UTF_8), 33 + pwd.length());
        System.arraycopy(pwd.getBytes(StandardCharsets.UTF_8), 0, out, 32, pwd.length());
        return out;
    }

    @Test
    public void offeredNetworksAre24GHzOrNot5gNamedEachOnce() throws Exception {
        wifi().setWifiEnabled(true);
        shadowOf(wifi()).setScanResults(List.of(network("Home", 2412), network("Home", 5180),
                network("5G_Office", 5745), network("Cafe", 5200), network("", 2437), network("Lab", 2462)));
        PopupItemConfigWifiDeviceBinding binding = PopupItemConfigWifiDeviceBinding.inflate(am.getLayoutInflater());
        am.startWifiScan(binding);

        assertTrue(await(() -> binding.spinnerWifi.getAdapter() != null));
        SpinnerAdapter adapter = binding.spinnerWifi.getAdapter();
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(adapter.getItem(i));
        }
        assertEquals(List.of("Home", "Cafe", "Lab"), names);
    }

    @Test
    public void withWifiOffNoNetworksAreScanned() throws Exception {
        wifi().setWifiEnabled(false);
        PopupItemConfigWifiDeviceBinding binding = PopupItemConfigWifiDeviceBinding.inflate(am.getLayoutInflater());
        am.startWifiScan(binding);
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(binding.spinnerWifi.getAdapter());
    }

    @Test
    public void deviceThatJoinedTheNetworkIsBoundAsASubAccount() throws Exception {
        // its serial (0x78); the "send the Wi-Fi" status after it wants the credentials the dialog sends
        notify(device.answer(120, new byte[]{0}), 0x78);
        notify(device.answer(120, credentials("Home", "pw123456")));

        assertTrue(await(() -> am.getUserListAdapter().getItemCount() == 1));
        Store.Account bound = backend.store.deviceAccount(device.serial);
        assertEquals(owner.uid, bound.parentUid);
        assertEquals(bound.uid, am.getUserListAdapter().getData().get(0).getUid());
    }

    /**
     * The device over Bluetooth LE (protocol 1, as the sound box: service FE04, written on C2E7,
     * notifying on B84A), its ability entry a Wi-Fi one; each answer comes back as one notification
     * on the main looper.
     */
    private static final class WifiDeviceLink extends BleDeviceLink {
        private final Handler main = new Handler(Looper.getMainLooper());

        WifiDeviceLink(WifiDevice device) {
            super(Advertising.SOUND_BOX.withCode("83C1").at("C0:5B:0A:12:34:60", "WifiDevice"),
                    "\"0x83C1\":{\"category\":2,\"name\":\"WifiDevice\",\"identifier\":\"83C1\",\"type\":1,"
                            + "\"protocol\":1,\"payloadsize\":120,\"wifi\":1}", device::onWrite, null);
        }

        @Override
        protected BluetoothGattService service() {
            BluetoothGattService service = new BluetoothGattService(BleManager.SERVICE_UUID_FE04,
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(BleManager.CHARACTERISTIC_C2E7,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BleManager.CHARACTERISTIC_B84A,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            notify.addDescriptor(new BluetoothGattDescriptor(BleManager.CLIENT_CONFIG_DESCRIPTOR,
                    BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(notify);
            return service;
        }

        @Override
        protected void deliver(BluetoothGatt g, BluetoothGattCallback app, BluetoothGattCharacteristic c, byte[] answer) {
            if (answer.length > 0) {
                BluetoothGattCharacteristic notify = g.getService(BleManager.SERVICE_UUID_FE04)
                        .getCharacteristic(BleManager.CHARACTERISTIC_B84A);
                main.post(() -> {
                    notify.setValue(answer);
                    app.onCharacteristicChanged(g, notify);
                });
            }
        }
    }

    @Test
    public void deviceBoundInTheDeviceListIsSetUpWhileTheBluetoothServiceRuns() throws Exception {
        device.serial = "WD0000000000000000000002";   // the other set-up test binds the first serial
        // the service syncs the device it connects and drops it when nothing answers for 3 s
        new WifiDeviceLink(device).connect();
        Robolectric.buildService(BluetoothService.class).create();
        wifi().setWifiEnabled(true);
        am.showMoreMenu();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_bind_device).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));   // the scan's 5 s, then the set-up dialog

        Dialog setUp = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.et_ssid) != null)
                .findFirst().orElseThrow();
        ((EditText) setUp.findViewById(R.id.et_ssid)).setText("Home");
        ((EditText) setUp.findViewById(R.id.et_password)).setText("pw123456");
        setUp.findViewById(R.id.btn_confirm).performClick();
        assertTrue(await(() -> am.getUserListAdapter().getItemCount() == 1));
    }

    @Test
    public void wrongWifiPasswordEndsTheSetUpAsFailed() throws Exception {
        notify(device.answer(120, credentials("Home", "wrong")));
        Dialog status = ShadowDialog.getLatestDialog();
        assertTrue(status.isShowing());
        ArrayList<View> shown = new ArrayList<>();
        status.getWindow().getDecorView().findViewsWithText(shown, am.getString(R.string.str_config_failed),
                View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
        assertEquals(0, backend.store.accounts.values().stream().filter(a -> a.parentUid == owner.uid).count());
    }
}
