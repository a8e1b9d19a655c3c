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
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanSettings;
import android.bluetooth.le.ScanResult;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ListView;

import android.os.Handler;
import android.os.Looper;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.module.main.DeviceListActivity;
import com.solrerel.voice.module.main.DeviceScanActivity;
import com.solrerel.voice.net.LocalBackend;
import com.solrerel.voice.service.BluetoothService;
import com.solrerel.voice.view.NavView;

import net.evdenex.app.telphone.core.BleManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.ToIntFunction;

import backend.Backend;
import devices.Advertising;
import devices.PowerBankDevice;
import devices.UDiskDevice;

/**
 * Joins a device stand-in (the power bank, the U-disk; the sound box and the wristband in their modules) to the app through Robolectric's Bluetooth
 * shadows: the adapter is on, the device bonded and advertising (devices.Advertising), its entry in the
 * ability table, and each GATT the app opens to it answers with the device's service; each write the
 * app makes goes to the stand-in and its answer frames come back to the app as notifications of the
 * same characteristic. The app learns of the device as a user binds it (connect).
 */
public class BleDeviceLink {

    /** The ability table entries of the devices linked so far. */
    private static final Map<String, String> ABILITIES = new LinkedHashMap<>();
    public final String address;
    public final Context context = RuntimeEnvironment.getApplication();
    private final Function<byte[], byte[]> device;
    private final ToIntFunction<byte[]> frameLength;
    private final ScanResult advertisement;

    /** The power bank: frames 0xFC, type|len, counter, len bytes, sum. */
    public static final class PowerBank extends BleDeviceLink {
        public final PowerBankDevice bank;

        public PowerBank(String address, String name) {
            this(address, name, new PowerBankDevice());
        }

        private PowerBank(String address, String name, PowerBankDevice bank) {
            super(Advertising.POWER_BANK.at(address, name), PowerBankDevice.ability(Advertising.POWER_BANK.code), bank::onWrite, f -> 4 + (f[1] & 0x0F));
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
            super(Advertising.U_DISK.at(address, name), UDiskDevice.ability(Advertising.U_DISK.code), disk::onWrite, f -> 3 + (f[1] & 0xFF));
            this.disk = disk;
        }
    }

    protected BleDeviceLink(Advertising.Device advertised, String ability,
                            Function<byte[], byte[]> device, ToIntFunction<byte[]> frameLength) {
        this.address = advertised.address;
        this.device = device;
        this.frameLength = frameLength;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // the Bluetooth core is one per process and keeps the adapter it was made with; the app's is this one
        BleManager.getInstance(context).adapter = adapter;
        BluetoothDevice remote = adapter.getRemoteDevice(address);
        shadowOf(remote).setName(advertised.name);
        shadowOf(remote).setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(remote);
        shadowOf(adapter).setBondedDevices(bonded);
        ABILITIES.put(advertised.code, ability);
        BleManager.getInstance(context).saveDeviceAbilityJson("{\"capabilities\":{" + String.join(",", ABILITIES.values()) + "}}");
        // what it broadcasts, to each scan the app starts
        advertisement = new ScanResult(remote, ScanRecord.parseFromBytes(advertised.scanRecord), advertised.rssi, System.nanoTime());
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(advertisement);
        answerEachConnect();
    }

    /**
     * Binds the device as a user does, and waits for the app to connect it: the device list's scan
     * button, the device's row on the scan screen; the list stores what the scan read and the Bluetooth
     * service connects it (both made here, and ended after; the service binds for a logged-in account, so
     * the test's account has a token for the while, and no link service a test starts later logs in).
     */
    public void connect() {
        connect(() -> true);
    }

    /**
     * Binds the device as connect() does, the Bluetooth service going on until done holds (five seconds at
     * most): what the service does for a device it has connected comes 800 ms after the connection's news.
     */
    public void connect(BooleanSupplier done) {
        EvdenexIMApp app = EvdenexIMApp.getInstance();
        AccountBean account = app.getAccount() != null ? app.getAccount() : new AccountBean();
        String token = account.getToken();
        if (TextUtils.isEmpty(token)) {
            try {
                Backend b = LocalBackend.get();
                account.setToken(b.store.issueToken(b.store.createAccount(null, "pw", "me")));
                app.setAccount(account);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        BleManager.getInstance(context).stopAllScans();   // one an earlier test left running, on its adapter
        ServiceController<BluetoothService> service = Robolectric.buildService(BluetoothService.class).create();
        ActivityController<DeviceListActivity> list = Robolectric.buildActivity(DeviceListActivity.class).setup();
        list.get().onNavClick(NavView.NavButton.RightBtnIcon);   // its scan button
        Intent scan = shadowOf(list.get()).getNextStartedActivityForResult().intent;
        choose(list.get(), Robolectric.buildActivity(DeviceScanActivity.class, scan).setup().get());
        for (int i = 0; i < 50 && !BleManager.getInstance(context).isDeviceConnected(address); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));   // the connection's news reaches the service
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        list.pause().stop().destroy();
        service.destroy();
        account.setToken(token);   // (its uid names the database the device is stored in)
        app.setAccount(account);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            continue;   // asked for while logged in (the keep-alive worker starts the Bluetooth service): not the test's
        }
        if (!BleManager.getInstance(context).isDeviceConnected(address)) {
            throw new IllegalStateException("the app did not connect " + address);
        }
    }

    /** The device's row on the scan screen the list opened (its scan button), tapped: the scan's answer back to the list. */
    public void choose(Activity list, Activity scan) {
        // it goes on advertising: the one scan the app keeps running for all its listeners (started before the
        // scan screen's, for the stored devices the Bluetooth service looks for) hears it again
        BleManager ble = BleManager.getInstance(context);
        if (ble.scanning) {
            ble.scanCallback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ListView found = scan.findViewById(R.id.list_device);
        for (int i = 0; i < found.getAdapter().getCount(); i++) {
            if (address.equals(((unnamed.BleDevice) found.getAdapter().getItem(i)).getAddress())) {
                found.performItemClick(found.getAdapter().getView(i, null, found), i, i);
            }
        }
        shadowOf(list).receiveResult(scan.getIntent(), shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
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
