package com.solrerel.voice.module.account;

import static com.solrerel.voice.module.account.AccountTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.SpinnerAdapter;

import com.solrerel.voice.R;
import com.solrerel.voice.databinding.PopupItemConfigWifiDeviceBinding;
import com.solrerel.voice.module.account.management.AccountManagementActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import backend.Store;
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
