package net.evdenex.app.telphone.core;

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
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import androidx.collection.ArraySet;
import androidx.core.content.ContextCompat;

import com.lorretra.sdk_mrd2019.Lorretra;
import com.lorretra.sdk_mrd2019.install.MrdPushCore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.solrerel.voice.EvdenexIMApp;

import unnamed.BleCallback;
import unnamed.BleController;
import unnamed.BleEventListener;
import unnamed.BleStateListener;
import unnamed.ConnectListener;
import unnamed.DeviceStateListener;
import unnamed.BleDevice;
import unnamed.ConnectCallback;
import unnamed.DisconnectListener;
import unnamed.JsonArrayWrapper;
import unnamed.JsonObjectWrapper;
import unnamed.ManufacturerDataUtil;
import unnamed.PrefsStore;
import unnamed.RssiListener;
import unnamed.ScanListener;

/**
 * 蓝牙操作工具。
 */
public class BleManager {

    //@formatter:off
    public static final UUID SERVICE_UUID_C5A8 = UUID.fromString("0000C5A8-0000-1000-8000-00805F9B34FB");
    /**
     * Standard Client Characteristic Configuration descriptor; enableCharacteristicNotify writes
     * the notify or indicate value into it so the peripheral starts sending changes.
     */
    public static final UUID CLIENT_CONFIG_DESCRIPTOR  = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Services and characteristics that findNotifyCharacteristic and findWriteCharacteristic fall
     * back to by device type when no stored characteristic config matches the discovered services.
     */
    public static final UUID SERVICE_UUID_FE04 = UUID.fromString("0000FE04-0000-1000-8000-00805F9B34FB");
    public static final UUID SERVICE_UUID_FDC2 = UUID.fromString("0000FDC2-0000-1000-8000-00805F9B34FB");
    public static final UUID SERVICE_UUID_EFE0 = UUID.fromString("f000efe0-0451-4000-0000-00000000b000");
    public static final UUID SERVICE_UUID_FEE7 = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    public static final UUID SERVICE_UUID_C2FD = UUID.fromString("0000C2FD-0000-1000-8000-00805F9B34FB");
    public static final UUID CHARACTERISTIC_B84A = UUID.fromString("B84AC9C6-29C5-46D4-bbA1-9D534784330F");
    public static final UUID CHARACTERISTIC_C2E7 = UUID.fromString("C2E758B9-0E78-41E0-b0CB-98A593193FC5");
    public static final UUID CHARACTERISTIC_EFE3 = UUID.fromString("f000efe3-0451-4000-0000-00000000b000");
    public static final UUID CHARACTERISTIC_EFE1 = UUID.fromString("f000efe1-0451-4000-0000-00000000b000");

    /**蓝牙BT连接的固定UUID */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Used by getScanFilters only while no service UUID set has been saved under
     * SP_KEY_SCAN_SRVC_UUIDS; a scan given several filters reports a device that matches any one
     * of them.
     */
    public static final ArrayList DEFAULT_SCAN_FILTERS = new ArrayList() {{
        add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(SERVICE_UUID_C5A8)).build());
        add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(SERVICE_UUID_FE04)).build());
        add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(SERVICE_UUID_FDC2)).build());
        add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(SERVICE_UUID_FEE7)).build());
    }};

    /**
     * PrefsStore keys: the scan UUID set written by saveServiceUuidsJson, the characteristic JSON
     * written by saveCharacteristicsJson and read by findCharacteristicFromConfig, and the
     * capability JSON read by getDeviceAbility.
     */
    private static final String SP_KEY_SCAN_SRVC_UUIDS = "ble_service_uuids";
    private static final String SP_KEY_CHARTCRS = "ble_characteristics";
    private static final String SP_KEY_DEV_ABILITY = "ble_dev_ability";
    //@formatter:on

    public static volatile BleManager instance;

    /**
     * Double-checked lazy singleton: the volatile field lets the unsynchronized first check see a
     * fully built instance, and only the first caller's context is kept; contexts passed later are
     * ignored.
     */
    public static BleManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BleManager.class) {
                if (instance == null) {
                    instance = new BleManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Fetched from the adapter by startScan when a new system scan begins and used by stopScan and
     * stopAllScans to stop it; null until the first scan starts.
     */
    public BluetoothLeScanner bleScanner;
    /**
     * Stays null when the system has no BluetoothManager; isBluetoothEnabled and the enable and
     * disable helpers then report false.
     */
    public BluetoothAdapter adapter;

    /**系统蓝牙是否开启了*/
    public boolean isBluetoothEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Returns false without an adapter; otherwise it returns what the adapter's request returns,
     * which only starts the state change rather than completing it.
     */
    public boolean enableBluetooth() {
        return adapter != null && adapter.enable();
    }

    public boolean disableBluetooth() {
        return adapter != null && adapter.disable();
    }

    /**
     * True from a started scan until stopScan removes the last listener, stopAllScans runs,
     * Bluetooth is found off, or onScanFailed reports an error; startScan checks it so one system
     * scan serves all listeners.
     */
    public boolean scanning;
    /**
     * Only stored and returned through its accessors; nothing in this class stops a scan when the
     * time passes.
     */
    public long scanTimeout;

    public BleManager setScanTimeout(long scanTimeout) {
        this.scanTimeout = scanTimeout;
        return this;
    }

    /**
     * Returns the registered controller, or a fresh one around a device that holds only the
     * address; the fresh one is not put into connectedBleCtrls, so isDeviceConnected stays false
     * for it, and callers here use it only to ask isDeviceType3501.
     */
    public synchronized BleController getOrCreateBleController(String devAddress) {
        BleController bleController = connectedBleCtrls.get(devAddress);
        if (bleController == null) {
            BleDevice bleDevice = new BleDevice();
            bleDevice.setAddress(devAddress);
            bleController = new BleController(this, bleDevice);
        }
        return bleController;
    }

    // 消息类型
    private static final int CONNECT_START = 1;
    private static final int CONNECT_FAIL = 2;
    private static final int DISCONNECT_TIME = 3;
    private static final int DISCOVER_SERVICE = 5;
    private static final int DISCOVER_FAIL = 6;
    private static final int CONNECT_SUCCESS = 7;
    private static final int CONNECT_OVER_TIME = 8;
    private static final int READ_REMOTE_RSSI = 9;
    private static final int QUERY_SIGNAL_HANDLE = 16;
    private static final int DISCONNECT_OVER_TIME = 17;
    private static final int RELEASE_GATT = 18;

    // 连接状态
    private static final int STATE_CONNECTING = 3841;
    private static final int STATE_CONNECTED = 3842;
    private static final int STATE_CONNECT_FAIL = 3843;
    private static final int STATE_DISCONNECT = 3844;

    public final class BleHandler extends Handler {

        public BleHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the main looper, so the state changes below happen one message at a time in
            // posting order; obj is the device address string except for READ_REMOTE_RSSI, which
            // carries JSON, and SOCKET_CONNECT_OVER_TIME, which carries a socket or null.
            switch (msg.what) {
                case CONNECT_START://启动连接
                    String start = (String) msg.obj;

                    // connect stores the device just before posting this message, so onConnecting
                    // normally finds it.
                    BleDevice device = deviceInfos.get(start);
                    if (device != null) {
                        for (ConnectCallback connectCallback : connectCallbacks) {
                            connectCallback.onConnecting(device);
                        }
                    }
                    break;

                case DISCOVER_SERVICE://启动发现服务
                    String discover = (String) msg.obj;
                    BluetoothGatt serviceGatt = gatts.get(discover);
                    if (serviceGatt != null) {
                        // discoverServices returns false when the request can't be started; the
                        // outcome then arrives as DISCOVER_FAIL instead of through
                        // onServicesDiscovered.
                        boolean b = serviceGatt.discoverServices();
                        if (!b) {
                            Message discoverFail = handler.obtainMessage(DISCOVER_FAIL, discover);
                            handler.sendMessage(discoverFail);
                        }
                    } else {
                        Message discoverFail = handler.obtainMessage(DISCOVER_FAIL, discover);
                        handler.sendMessage(discoverFail);
                    }
                    break;

                case CONNECT_SUCCESS://连接完成
                    String success = (String) msg.obj;

                    BluetoothGatt bluetoothGatt = gatts.get(success);
                    if (bluetoothGatt != null) {
                        // Runs 500 ms after discovery succeeded and the MTU was requested, so the
                        // descriptor write is issued after those GATT requests.
                        enableCharacteristicNotify(success, bluetoothGatt);
                    }
                    // Marking the link connected makes a later STATE_DISCONNECTED callback post
                    // DISCONNECT_TIME instead of CONNECT_FAIL, and clearing the flag makes a drop
                    // not asked for report isActive false.
                    connectionStates.put(success, STATE_CONNECTED);
                    autoReconnect.put(success, false);

                    BleDevice deviceInfo = deviceInfos.get(success);
                    if (deviceInfo == null) {
                        break;
                    }
                    for (ConnectCallback connectCallback : connectCallbacks) {
                        connectCallback.onConnected(deviceInfo);
                    }

                    break;

                case RELEASE_GATT://主动释放Gatt->close
                    String release = (String) msg.obj;
                    // Second stage of closeGatt: a second after the first close the gatt is
                    // disconnected, refreshed and closed again and only now dropped from gatts;
                    // connect cancels pending RELEASE_GATT messages so a fresh gatt stored under
                    // the same address isn't removed by this.
                    disconnectGatt(release);
                    refreshDeviceCache(release);

                    BluetoothGatt closeGatt = gatts.remove(release);
                    if (closeGatt != null) {
                        closeGatt.close();
                        Log.e(TAG, "bluetoothGatt close one more time");
                    }
                    break;

                case QUERY_SIGNAL_HANDLE://读取蓝牙信号失败处理
                    String handleSignal = (String) msg.obj;
                    // Counts RSSI reads that got no callback within 30 s; onReadRemoteRssi clears
                    // it. Example: the tenth unanswered read in a row brings the count to 10,
                    // disconnects the device as not asked for (isActive false) and drops the
                    // count.
                    Integer integer = rssiReadCounts.get(handleSignal);
                    if (integer == null) {
                        integer = 0;
                    }
                    integer++;
                    if (integer == 10) {
                        disconnectDevice(handleSignal, false);
                        rssiReadCounts.remove(handleSignal);
                        Log.e(TAG, "多次读取BLE信号失败，断开重连：" + handleSignal);
                    } else {
                        rssiReadCounts.put(handleSignal, integer);
                    }
                    break;

                case DISCOVER_FAIL://服务发现失败
                case CONNECT_FAIL://连接失败
                case CONNECT_OVER_TIME://连接超时
                    // The three failures share one cleanup; the device stays in deviceInfos and
                    // its state becomes STATE_CONNECT_FAIL, so a later STATE_DISCONNECTED callback
                    // for it posts nothing and a new connect is allowed.
                    String fail = (String) msg.obj;
                    switch (msg.what) {
                        case DISCOVER_FAIL:
                            Log.e(TAG, "\t\ndiscoverServiceFail > devAddress: " + fail);
                            break;

                        case CONNECT_FAIL:
                            Log.e(TAG, "\t\nconnectFail > devAddress: " + fail);
                            break;

                        case CONNECT_OVER_TIME:
                            Log.e(TAG, "\t\nconnectOverTime > devAddress: " + fail);
                            break;

                        default:
                            break;
                    }
                    disconnectGatt(fail);
                    refreshDeviceCache(fail);
                    // closeGatt closes now and queues RELEASE_GATT, which removes the gatt from
                    // the map a second later.
                    closeGatt(fail);

                    connectionStates.put(fail, STATE_CONNECT_FAIL);

                    BleDevice closeDev = deviceInfos.get(fail);
                    if (closeDev != null) {
                        for (ConnectCallback connectCallback : connectCallbacks) {
                            connectCallback.onConnectFail(closeDev);
                        }
                    }
                    break;

                case DISCONNECT_OVER_TIME://断开超时-自己注销调用断开
                case DISCONNECT_TIME://断开时间-连接后断开
                    String disconnect = (String) msg.obj;
                    // Read before the maps are cleared: true only when disconnectDevice recorded
                    // an asked-for disconnect, false after CONNECT_SUCCESS reset it or when
                    // nothing was recorded.
                    Boolean isActive = autoReconnect.get(disconnect);
                    if (isActive == null) {
                        isActive = false;
                    }

                    connectionStates.put(disconnect, STATE_DISCONNECT);

                    disconnectGatt(disconnect);
                    refreshDeviceCache(disconnect);
                    closeGatt(disconnect);

                    // Every per-device record goes so a later connect starts from scratch; the
                    // gatt entry itself is removed when the RELEASE_GATT queued by closeGatt runs.
                    characteristics.remove(disconnect);
                    autoReconnect.remove(disconnect);
                    connectionStates.remove(disconnect);
                    connectedBleCtrls.remove(disconnect);

                    BleDevice disconnectDev = deviceInfos.remove(disconnect);
                    if (disconnectDev == null) {
                        break;
                    }
                    for (ConnectCallback connectCallback : connectCallbacks) {
                        connectCallback.onDisconnected(isActive, disconnectDev);
                    }

                    break;

                case READ_REMOTE_RSSI://读取RSSI
                    try {
                        // The GATT callback packs address and reading into JSON so both travel as
                        // one message object.
                        JSONObject data = (JSONObject) msg.obj;
                        String devAddress = data.getString("devAddress");
                        int rssi = data.getInt("rssi");

                        BleDevice rssiDev = deviceInfos.get(devAddress);
                        if (rssiDev == null) {
                            break;
                        }
                        for (RssiListener rssiListener : rssiListeners) {
                            rssiListener.onRssiChanged(rssiDev, rssi);
                        }

                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }

                    break;
                // Posted by SocketReader 5 s after a socket opens and removed when a command 200
                // frame arrives; reaching here means no such frame came in time, so the socket is
                // closed as a drop not asked for, which also queues a retry.
                case SPP_DISCONNECT_OVER_TIME:
                    String sppDisAddress = (String) msg.obj;
                    disconnectBtSocket(sppDisAddress, false);
                    break;

                // obj is the socket connectBtSocket is blocked on, or null for the empty messages
                // from disconnectBtSocket and scheduleSocketReconnect; closing the socket makes
                // its blocking connect throw, and either way the profile query runs again to look
                // for a device to connect.
                case SOCKET_CONNECT_OVER_TIME:
                    try {
                        BluetoothSocket oTSocket = (BluetoothSocket) msg.obj;
                        if (oTSocket != null) {
                            oTSocket.close();
                        }
                    } catch (IOException e) {
                        Log.e(TAG, e.toString());
                    }
                    requestProfileConnectionState();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Bound to the main looper so listener callbacks run on the UI thread whatever thread the
     * Bluetooth stack called from.
     */
    public final BleHandler handler = new BleHandler(Looper.getMainLooper());

    public final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            // Clearing the flag lets the next startScan start a new system scan; listeners already
            // registered stay in scanListeners.
            scanning = false;
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            if (result == null) {
                return;
            }
            ScanRecord record = result.getScanRecord();
            if (record == null) {
                return;
            }
            // ManufacturerDataUtil turns the manufacturer-specific entries into a key string and
            // payload; the key goes to fillScanData and also decides below whether the device is
            // recorded for SPP.
            SparseArray<byte[]> sa = record.getManufacturerSpecificData();
            String keyStr = ManufacturerDataUtil.getKey(sa);
            Log.e(TAG, "制造商数据: " + keyStr + ":" + ManufacturerDataUtil.toHex(ManufacturerDataUtil.getPayload(sa)));
            BluetoothDevice device = result.getDevice();

            BleDevice bleDevice = new BleDevice();
            bleDevice.setName(device.getName());
            bleDevice.setAddress(device.getAddress());
            bleDevice.setRssi(result.getRssi());

            // fillScanData returns the device to keep, which replaces the one built above.
            bleDevice = bleDevice.fillScanData(bleDevice, keyStr, sa);

            // For this key the device's capability decides whether a later classic socket link is
            // allowed; the colon-free address is both key and stored address, so AA:BB:CC:DD:EE:FF
            // is saved as AABBCCDDEEFF, the form connectBtSocket looks it up by.
            if (Objects.equals(keyStr, "D605")) {
                BleDeviceAbility deviceAbility = getDeviceAbility(bleDevice.getCapabilityId());
                String s = bleDevice.getAddress().replace(":", "");
                saveSppDevice(s, s, deviceAbility.isSpp());
            }

            // A listener whose address filter is null gets every result; one with a list gets only
            // devices whose address is in it.
            for (ScanListener deviceFound : scanListeners) {
                List<String> filter = deviceFound.getAddressFilter();
                if (filter != null && !filter.contains(bleDevice.getAddress())) {
                    continue;
                }
                deviceFound.onDeviceFound(bleDevice);
            }
        }
    };

    /**
     * With Bluetooth off the listener isn't recorded; otherwise it is added once, and a scan
     * already running just starts reporting to it as well, since one system scan through
     * scanCallback serves every listener.
     */
    public synchronized BleManager startScan(ScanListener scanListener) {
        if (!isBluetoothEnabled()) {
            return this;
        }
        if (!scanListeners.contains(scanListener)) {
            scanListeners.add(scanListener);
        }
        if (scanning) {
            return this;
        }
        bleScanner = adapter.getBluetoothLeScanner();
        if (bleScanner == null) {
            Log.e(TAG, "BluetoothLeScanner is null!!!");
            return this;
        }
        // The filters are read here at scan start, so a later saveServiceUuidsJson takes effect
        // only when the next system scan starts.
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build();
        bleScanner.startScan(getScanFilters(), settings, scanCallback);
        scanning = true;
        return BleManager.this;
    }

    /**
     * Filter cache built once by getScanFilters and replaced by saveServiceUuidsJson; null means
     * not built yet.
     */
    public ArrayList serviceUuidFilters;

    public final List getScanFilters() {
        if (serviceUuidFilters == null) {
            serviceUuidFilters = new ArrayList<>();
            // A saved set replaces the defaults entirely; each entry must parse as a UUID.
            Set<String> preset = PrefsStore.getStringSet(context, SP_KEY_SCAN_SRVC_UUIDS, null);
            if (preset == null) {
                serviceUuidFilters.addAll(DEFAULT_SCAN_FILTERS);
            } else {
                for (String uuid : preset) {
                    serviceUuidFilters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(UUID.fromString(uuid))).build());
                }
            }
        }
        return serviceUuidFilters;
    }

    /**
     * Removing one listener stops the system scan only when no listener remains; with Bluetooth
     * off every listener is dropped and the flag cleared.
     */
    public synchronized BleManager stopScan(ScanListener scanListener) {
        if (!isBluetoothEnabled()) {
            scanListeners.clear();
            scanning = false;
            return this;
        }
        scanListeners.remove(scanListener);
        if (bleScanner != null && scanListeners.isEmpty()) {
            bleScanner.stopScan(scanCallback);
            scanning = false;
        }
        return this;
    }

    /**
     * Drops every listener and stops the system scan whoever started it.
     */
    public synchronized BleManager stopAllScans() {
        if (!isBluetoothEnabled()) {
            scanListeners.clear();
            scanning = false;
            return this;
        }
        scanListeners.clear();
        if (bleScanner != null) {
            bleScanner.stopScan(scanCallback);
            scanning = false;
        }
        return this;
    }

    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);

            // The gatt handed to the callback is stored under its device address first, so later
            // steps on the handler find it.
            String address = gatt.getDevice().getAddress();
            gatts.put(address, gatt);

            // Handler.removeMessages matches obj by reference, so the address string is taken from
            // the stored device, the one connect posted its timeout with, rather than the equal
            // string from gatt.getDevice().
            BleDevice bleDevice = deviceInfos.get(address);
            if (bleDevice != null) {
                address = bleDevice.getAddress();
            }

            // Any state change ends both the pending connect timeout and the pending disconnect
            // timeout.
            handler.removeMessages(CONNECT_OVER_TIME, address);

            handler.removeMessages(DISCONNECT_OVER_TIME, address);

            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    // Asks for a shorter connection interval, then starts discovery from the
                    // handler 500 ms later instead of inside the callback.
                    gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);

                    Message discoverService = handler.obtainMessage(DISCOVER_SERVICE, address);
                    handler.sendMessageDelayed(discoverService, 500);
                    break;

                case BluetoothProfile.STATE_DISCONNECTED:
                    // The stored state decides the outcome: unknown or STATE_CONNECTING means the
                    // connect never completed, STATE_CONNECTED or STATE_DISCONNECT means an
                    // established link ended, and STATE_CONNECT_FAIL means the failure was already
                    // handled, so nothing is posted.
                    Integer aBoolean = connectionStates.get(address);
                    if (aBoolean == null) {
                        aBoolean = STATE_CONNECTING;
                    }

                    if (aBoolean == STATE_CONNECTING) {
                        Message connectFailDev = handler.obtainMessage(CONNECT_FAIL, address);
                        handler.sendMessage(connectFailDev);
                    } else if (aBoolean == STATE_CONNECTED || aBoolean == STATE_DISCONNECT) {
                        Message disconnectDevInfo = handler.obtainMessage(DISCONNECT_TIME, address);
                        handler.sendMessage(disconnectDevInfo);
                    }
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            String connectDev = gatt.getDevice().getAddress();
            gatts.put(connectDev, gatt);

            switch (status) {
                case BluetoothGatt.GATT_SUCCESS:
                    // Asks for a 512-byte MTU; the result arrives in onMtuChanged, which passes it
                    // on only for SPP-type devices.
                    gatt.requestMtu(512);
                    BleDevice bleDevice = deviceInfos.get(connectDev);
                    // Registering the controller here is what makes isDeviceConnected and
                    // getConnectedDevices count the device and lets onCharacteristicChanged
                    // dispatch its data, 500 ms before onConnected is reported.
                    if (bleDevice != null) {
                        connectedBleCtrls.put(connectDev, new BleController(BleManager.this, bleDevice));
                    }
                    Message msg = handler.obtainMessage(CONNECT_SUCCESS, connectDev);
                    handler.sendMessageDelayed(msg, 500);

                    break;

                case BluetoothGatt.GATT_FAILURE:
                default:
                    // Any status other than success, not just GATT_FAILURE, ends in the shared
                    // failure cleanup.
                    Message msg1 = handler.obtainMessage(DISCOVER_FAIL, connectDev);
                    handler.sendMessage(msg1);

                    break;
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Notifications from SPP-type devices go to MrdPushCore first, and any device with a
            // registered controller also has the bytes dispatched to dataListeners, so one packet
            // can reach both.
            String dataDevice = gatt.getDevice().getAddress();
            BleDevice bleDevice = deviceInfos.get(dataDevice);

            byte[] value = characteristic.getValue();
            if (isSppDevice(bleDevice)) {
                MrdPushCore.getInstance().readData(value);
            }

            BleController bleController = connectedBleCtrls.get(dataDevice);
            if (bleController != null) {
                bleController.dispatchPacket(bleDevice, value, dataListeners);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);

            // Write results are passed on only for SPP-type devices, to MrdPushCore.
            BleDevice bleDevice = findDeviceInfoByGatt(gatt);
            if (bleDevice != null && isSppDevice(bleDevice)) {
                MrdPushCore.getInstance().onCharacteristicWrite(status, characteristic);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);

            try {

                // Same reference matching as in onConnectionStateChange: readRemoteRssi posted
                // QUERY_SIGNAL_HANDLE with the stored device's address string.
                String devAddress = gatt.getDevice().getAddress();
                BleDevice bleDevice = deviceInfos.get(devAddress);
                if (bleDevice != null) {
                    devAddress = bleDevice.getAddress();
                }

                // A reading clears the pending miss and the miss count, so only consecutive
                // unanswered reads count toward the disconnect.
                handler.removeMessages(QUERY_SIGNAL_HANDLE, devAddress);
                rssiReadCounts.remove(devAddress);
                JSONObject data = new JSONObject();
                data.put("devAddress", devAddress);
                data.put("rssi", rssi);
                Message message = handler.obtainMessage(READ_REMOTE_RSSI, data);
                handler.sendMessage(message);

            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            BleDevice bleDevice = findDeviceInfoByGatt(gatt);
            if (bleDevice != null && isSppDevice(bleDevice)) {
                MrdPushCore.getInstance().onMtuChanged(mtu, status);
            }
        }
    };

    /**
     * Null for a gatt whose device was never stored or has been removed.
     */
    public final synchronized BleDevice findDeviceInfoByGatt(BluetoothGatt gatt) {
        String dataDevice = gatt.getDevice().getAddress();
        return deviceInfos.get(dataDevice);
    }

    /**
     * A device with a capability id is SPP-type when its stored capability has protocol 3; without
     * an id, its device type must be -4001.
     */
    public final boolean isSppDevice(BleDevice bleDevice) {
        if (!TextUtils.isEmpty(bleDevice.getCapabilityId())) {
            int i = getDeviceAbility(bleDevice.getCapabilityId()).getProtocol();
            return i == 3;
        } else {
            return bleDevice.getDeviceType() == -4001;
        }
    }

    /**
     * Enables notifications on the characteristic picked by findNotifyCharacteristic: the local
     * enable must succeed before the descriptor is written, and the descriptor gets the notify
     * value when the characteristic supports notify, else the indicate value if it supports that.
     */
    public final synchronized void enableCharacteristicNotify(String address, BluetoothGatt gatt) {
        boolean notification = false;
        BleDevice bleDevice = deviceInfos.get(address);
        if (bleDevice == null) {
            return;
        }

        BluetoothGattCharacteristic dataCharacte = findNotifyCharacteristic(bleDevice, gatt);
        if (dataCharacte != null) {
            try {
                // A throw leaves notification false, so no descriptor write follows.
                notification = gatt.setCharacteristicNotification(dataCharacte, true);
            } catch (Exception e) {
                Log.e(TAG, "SetCharacteristicNotification error: " + e);
            }

            if (notification) {
                BluetoothGattDescriptor dataDescriptor = dataCharacte.getDescriptor(CLIENT_CONFIG_DESCRIPTOR);
                if (dataDescriptor != null) {
                    if ((dataCharacte.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        dataDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    } else if ((dataCharacte.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                        dataDescriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    }
                    gatt.writeDescriptor(dataDescriptor);
                }
            }
        }
    }

    /**
     * Stored config wins; otherwise the device type picks a service and characteristic from the
     * built-in UUIDs, trying SERVICE_UUID_FE04 before SERVICE_UUID_FDC2 for the first two types.
     * An unlisted type, or a missing service or characteristic, gives null, and
     * enableCharacteristicNotify then does nothing.
     */
    public final synchronized BluetoothGattCharacteristic findNotifyCharacteristic(BleDevice bleDevice, BluetoothGatt gatt) {
        BluetoothGattCharacteristic dataCharacte = findCharacteristicFromConfig("notify", gatt);
        if (dataCharacte == null) {
            BluetoothGattService service;
            int deviceType = bleDevice.getDeviceType();
            switch (deviceType) {

                case -2001:
                case -3001:
                    service = gatt.getService(SERVICE_UUID_FE04);
                    if (service == null) {
                        service = gatt.getService(SERVICE_UUID_FDC2);
                    }
                    if (service != null) {
                        dataCharacte = service.getCharacteristic(CHARACTERISTIC_B84A);
                    }
                    break;

                case -4001:
                    service = gatt.getService(SERVICE_UUID_EFE0);
                    if (service != null) {
                        dataCharacte = service.getCharacteristic(CHARACTERISTIC_EFE3);
                    }
                    break;

                case -1001:
                    service = gatt.getService(SERVICE_UUID_C5A8);
                    if (service != null) {
                        // For this type notify and write both use the characteristic whose UUID is
                        // SERVICE_UUID_C2FD's value.
                        dataCharacte = service.getCharacteristic(SERVICE_UUID_C2FD);
                    }
                    break;

                default:
                    break;
            }
        }
        return dataCharacte;
    }

    /**
     * Same lookup order as findNotifyCharacteristic, but the FE04/FDC2 types prefer
     * CHARACTERISTIC_C2E7 and fall back to CHARACTERISTIC_B84A; writeData caches the result per
     * address.
     */
    public final synchronized BluetoothGattCharacteristic findWriteCharacteristic(BleDevice bleDevice, BluetoothGatt gatt) {
        BluetoothGattCharacteristic dataCharacte = findCharacteristicFromConfig("write", gatt);
        if (dataCharacte == null) {
            BluetoothGattService service;
            int deviceType = bleDevice.getDeviceType();
            switch (deviceType) {

                case -2001:
                case -3001:
                    service = gatt.getService(SERVICE_UUID_FE04);
                    if (service == null) {
                        service = gatt.getService(SERVICE_UUID_FDC2);
                    }
                    if (service != null) {
                        dataCharacte = service.getCharacteristic(CHARACTERISTIC_C2E7);
                        if (dataCharacte == null) {
                            dataCharacte = service.getCharacteristic(CHARACTERISTIC_B84A);
                        }
                    }
                    break;

                case -4001:
                    service = gatt.getService(SERVICE_UUID_EFE0);
                    if (service != null) {
                        dataCharacte = service.getCharacteristic(CHARACTERISTIC_EFE1);
                    }
                    break;

                case -1001:
                    service = gatt.getService(SERVICE_UUID_C5A8);
                    if (service != null) {
                        dataCharacte = service.getCharacteristic(SERVICE_UUID_C2FD);
                    }
                    break;

                default:
                    break;
            }
        }
        return dataCharacte;
    }

    /**
     * Reads services keyed by upper-case service UUID, each with notify and write arrays, and
     * takes the first UUID in the array for the type. Example: a key
     * 0000FE04-0000-1000-8000-00805F9B34FB whose write array starts with CHARACTERISTIC_C2E7's
     * UUID gives that characteristic on a gatt offering the service. The first discovered service
     * with a key wins; null when nothing is saved or that service lacks the characteristic.
     */
    public final BluetoothGattCharacteristic findCharacteristicFromConfig(String type, BluetoothGatt gatt) {
        String chartcrsJson = PrefsStore.getString(context, SP_KEY_CHARTCRS, null);
        if (chartcrsJson == null) {
            return null;
        }
        JsonObjectWrapper arrayMap = new JsonObjectWrapper(chartcrsJson).getObject("services");
        for (BluetoothGattService service : gatt.getServices()) {
            // UUID.toString gives lower case, so it is upper-cased to match the stored keys; keys
            // saved in lower case would not match.
            String uuid = service.getUuid().toString().toUpperCase();
            if (arrayMap.hasKey(uuid)) {
                return service.getCharacteristic(UUID.fromString(arrayMap.getObject(uuid).getArray(type).getString(0)));
            }
        }
        return null;
    }

    public BleManager connect(BleDevice info) {
        return connect(info, null);
    }

    /**
     * The device is stored even without an adapter so the CONNECT_FAIL callback can name it; a
     * device already connecting is left alone, while a connected one is connected again with a new
     * gatt.
     */
    public synchronized BleManager connect(BleDevice info, ConnectCallback callback) {
        if (!isBluetoothEnabled()) {
            return this;
        }
        if (info == null) {
            return this;
        }

        if (callback != null) {
            addConnectCallback(callback);
        }

        String address = info.getAddress();
        deviceInfos.put(address, info);

        if (adapter == null) {
            Message message = handler.obtainMessage(CONNECT_FAIL, address);
            handler.sendMessage(message);
            return this;
        }

        Integer isConnecting = connectionStates.get(address);
        if (isConnecting != null && isConnecting == STATE_CONNECTING) {
            Log.e(TAG, address + " is connecting");
            return this;
        }
        // Set before connectGatt so an early STATE_DISCONNECTED callback is read as a failed
        // connect.
        connectionStates.put(address, STATE_CONNECTING);
        // Cancels pending gatt releases for every address, so a release queued by an earlier close
        // can't remove and close the gatt this connect stores under the same address.
        handler.removeMessages(RELEASE_GATT);
        BluetoothDevice remoteDevice = adapter.getRemoteDevice(address);
        // autoConnect false asks for a direct attempt and TRANSPORT_LE forces the LE transport on
        // dual-mode devices; every GATT event for this link goes to gattCallback.
        BluetoothGatt bluetoothGatt = remoteDevice.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);

        if (bluetoothGatt != null) {
            if (isSppDevice(info)) {
                // SPP-type devices hand their gatt to MrdPushCore before the link is up.
                MrdPushCore.getInstance().init(bluetoothGatt);
            }
            BluetoothGatt oldGatt = gatts.put(address, bluetoothGatt);
            // A connect of a connected device replaces its gatt, so the old one is closed.
            if (oldGatt != null && isConnecting != null && isConnecting == STATE_CONNECTED) {
                oldGatt.close();
            }

            // onConnecting is delivered from the handler; the 10 s timeout is removed by the first
            // state callback for this address, otherwise it runs the failure cleanup.
            Message message = handler.obtainMessage(CONNECT_START, address);
            handler.sendMessage(message);

            Message connectOverTime = handler.obtainMessage(CONNECT_OVER_TIME, address);
            handler.sendMessageDelayed(connectOverTime, 10 * 1000);
        } else {
            // Cleanup acts on whatever gatt is still stored for the address; with none stored
            // these three calls do nothing.
            disconnectGatt(address);

            refreshDeviceCache(address);

            closeGatt(address);

            // 连接错误
            Message message = handler.obtainMessage(CONNECT_FAIL, address);
            handler.sendMessage(message);
        }

        return this;
    }

    public static final int SOCKET_CONNECT_OVER_TIME = 20;

    /**
     * An asked-for disconnect: listeners are told isActive true and no socket retry is queued.
     */
    public synchronized BleManager disconnect(String devAddress) {
        return disconnectDevice(devAddress, true);
    }

    /**
     * isActive is kept in autoReconnect and read back by DISCONNECT_TIME or DISCONNECT_OVER_TIME
     * to report whether the disconnect was asked for; controllers of type 3501 close their socket
     * instead of a gatt.
     */
    public synchronized BleManager disconnectDevice(String devAddress, boolean isActive) {
        BleController bleController = getOrCreateBleController(devAddress);
        if (bleController.isDeviceType3501()) {
            disconnectBtSocket(devAddress, isActive);
        } else {
            this.autoReconnect.put(devAddress, isActive);

            disconnectAndCloseGatt(devAddress);
            // STATE_DISCONNECT makes the later STATE_DISCONNECTED callback post DISCONNECT_TIME
            // rather than CONNECT_FAIL.
            connectionStates.put(devAddress, STATE_DISCONNECT);
        }
        return this;
    }

    public synchronized BleManager disconnectAll() {
        // Each stored gatt's device gets an asked-for disconnect; entries leave gatts later, when
        // the handler releases them.
        for (String devAddress : gatts.keySet()) {
            disconnect(devAddress);
        }
        return this;
    }

    /**
     * Copy-on-write so the handler and Bluetooth threads can iterate the listeners while others
     * add or remove them.
     */
    public final CopyOnWriteArrayList<ScanListener> scanListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<ConnectCallback> connectCallbacks = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<BleEventListener> dataListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<RssiListener> rssiListeners = new CopyOnWriteArrayList<>();
    /**
     * Per-device state keyed by address string and shared by the handler, GATT callbacks and
     * socket threads: connectedBleCtrls marks a finished connection, connectionStates holds the
     * STATE_ codes, autoReconnect the isActive flag for the next disconnect report, rssiReadCounts
     * unanswered RSSI reads, and characteristics cached write characteristics.
     */
    public final Map<String, BleController> connectedBleCtrls = Collections.synchronizedMap(new HashMap<String, BleController>());
    public final Map<String, BleDevice> deviceInfos = Collections.synchronizedMap(new HashMap<String, BleDevice>());
    public final Map<String, BluetoothGatt> gatts = Collections.synchronizedMap(new HashMap<String, BluetoothGatt>());
    public final Map<String, BluetoothGattCharacteristic> characteristics = Collections.synchronizedMap(new HashMap<String, BluetoothGattCharacteristic>());
    public final Map<String, Integer> connectionStates = Collections.synchronizedMap(new HashMap<String, Integer>());
    public final Map<String, Boolean> autoReconnect = Collections.synchronizedMap(new HashMap<String, Boolean>());
    public final Map<String, Integer> rssiReadCounts = Collections.synchronizedMap(new HashMap<String, Integer>());

    /**
     * Closes now and queues RELEASE_GATT a second later, which repeats the teardown and only then
     * removes the entry; until then the closed gatt stays in gatts.
     */
    public final synchronized void closeGatt(String devAddress) {
        BluetoothGatt bluetoothGatt = gatts.get(devAddress);
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            Message message = handler.obtainMessage(RELEASE_GATT, devAddress);
            handler.sendMessageDelayed(message, 1000);

        }
    }

    public final synchronized void disconnectGatt(String devAddress) {
        BluetoothGatt bluetoothGatt = gatts.get(devAddress);
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
    }

    /**
     * refresh is a hidden BluetoothGatt method reached by reflection to drop the device's cached
     * services; when it's absent or fails, the exception is ignored.
     */
    public final synchronized void refreshDeviceCache(String devAddress) {
        try {
            BluetoothGatt bluetoothGatt = gatts.get(devAddress);
            Method refresh = BluetoothGatt.class.getMethod("refresh");
            if (bluetoothGatt != null) {
                refresh.invoke(bluetoothGatt);
            }
        } catch (Exception e) {
            // 隐藏API，刷新失败时忽略
        }
    }

    /**
     * Writes on the caller's thread; an absent socket is a silent no-op and a write error is only
     * logged.
     */
    public void writeSocket(String devAddress, byte[] data) {
        try {
            BluetoothSocket bluetoothSocket = sockets.get(devAddress);
            if (bluetoothSocket != null) {
                OutputStream outputStream = bluetoothSocket.getOutputStream();
                outputStream.write(data);
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Socket links, type 3501 controllers, are written by the stored device's address and report
     * true. For GATT links the write characteristic comes from the cache or is looked up and
     * cached; false means no device, gatt or characteristic, otherwise the result is whether
     * writeCharacteristic queued the write.
     */
    public synchronized boolean writeData(String devAddress, byte[] data) {

        BleDevice bleDevice = deviceInfos.get(devAddress);
        if (getOrCreateBleController(devAddress).isDeviceType3501()) {
            writeSocket(bleDevice.getAddress(), data);
            return true;
        }
        BluetoothGatt gatt = gatts.get(devAddress);
        if (bleDevice == null || gatt == null) {
            return false;
        }

        BluetoothGattCharacteristic characteristic = characteristics.get(devAddress);
        if (characteristic == null) {
            characteristic = findWriteCharacteristic(bleDevice, gatt);
        }
        if (characteristic == null) {
            return false;
        }

        characteristics.put(devAddress, characteristic);
        characteristic.setValue(data);
        boolean b = gatt.writeCharacteristic(characteristic);
        return b;
    }

    /**
     * Duplicates are ignored, so adding the same callback twice still gives one call per event;
     * the other add methods work the same way.
     */
    public synchronized BleManager addConnectCallback(ConnectCallback connectCallback) {
        if (!connectCallbacks.contains(connectCallback)) {
            connectCallbacks.add(connectCallback);
        }
        return this;
    }

    public synchronized BleManager addDataListener(BleEventListener bleCallback) {
        if (!dataListeners.contains(bleCallback)) {
            dataListeners.add(bleCallback);
        }
        return this;
    }

    public synchronized BleManager addRssiListener(RssiListener rssiListener) {
        if (!rssiListeners.contains(rssiListener)) {
            rssiListeners.add(rssiListener);
        }
        return this;
    }

    public synchronized BleManager removeConnectCallback(ConnectCallback connectCallback) {
        if (connectCallback != null) {
            connectCallbacks.remove(connectCallback);
        }
        return this;
    }

    public synchronized BleManager removeDataListener(BleEventListener bleCallback) {
        if (bleCallback != null) {
            dataListeners.remove(bleCallback);
        }
        return this;
    }

    public synchronized BleManager removeRssiListener(RssiListener rssiListener) {
        rssiListeners.remove(rssiListener);
        return this;
    }

    public long getScanTimeout() {
        return scanTimeout;
    }

    /**
     * A device counts as connected once a controller is registered: after successful discovery for
     * GATT links, after a command 200 frame for socket links.
     */
    public synchronized boolean isSessionConnected(BleController bleController) {
        return bleController != null && connectedBleCtrls.containsKey(bleController.deviceAddress);
    }

    public synchronized boolean isDeviceConnected(String deviceAddress) {
        return connectedBleCtrls.containsKey(deviceAddress);
    }

    /**
     * A copy of the registered controllers, not of BleDevice objects, so later map changes don't
     * alter it.
     */
    public List getConnectedDevices() {
        return new ArrayList(connectedBleCtrls.values());
    }

    public Context getContext() {
        return context;
    }

    /**
     * Each call posts its own miss message, so calling more often than every 30 s stacks several,
     * all cleared by one reading; without a gatt no read starts and the miss counts toward the
     * ten-miss disconnect.
     */
    public BleManager readRemoteRssi(String devAddress) {
        BluetoothGatt gatt = gatts.get(devAddress);
        if (gatt != null) {
            gatt.readRemoteRssi();
        }
        BleDevice bleDevice = deviceInfos.get(devAddress);
        // The same stored address string the RSSI callback uses to remove this message.
        String address = bleDevice != null ? bleDevice.getAddress() : devAddress;
        // 30秒内未收到RSSI回调则计为一次读取失败
        Message message = handler.obtainMessage(QUERY_SIGNAL_HANDLE, address);
        handler.sendMessageDelayed(message, 30 * 1000);
        return this;
    }

    /**
     * With a gatt the disconnect is requested and DISCONNECT_OVER_TIME forces the cleanup after 5
     * s if no state callback comes; without one the cleanup is posted at once.
     */
    public final synchronized void disconnectAndCloseGatt(String devAddress) {

        BluetoothGatt gatt = gatts.get(devAddress);
        if (gatt != null) {
            gatt.disconnect();

            BleDevice bleDevice = deviceInfos.get(devAddress);
            if (bleDevice != null) {
                devAddress = bleDevice.getAddress();
            }

            Message message = handler.obtainMessage(DISCONNECT_OVER_TIME, devAddress);
            handler.sendMessageDelayed(message, 5000);
        } else {
            Message message = handler.obtainMessage(DISCONNECT_TIME, devAddress);
            handler.sendMessage(message);
        }

    }

    public final Context context;

    private static final String TAG = "BleManager";

    /**
     * Keeps the application context so the singleton holds no activity; the adapter stays null
     * when the system service is missing.
     */
    public BleManager(Context context) {
        this.context = context.getApplicationContext();
        Lorretra.init(this.context);

        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            adapter = manager.getAdapter();
        }
    }

    /**
     * Listeners for socket links, told on the handler thread when a link's command 200 frame
     * arrives and when it is disconnected.
     */
    public final CopyOnWriteArrayList<DisconnectListener> disconnectListeners = new CopyOnWriteArrayList<>();

    public synchronized BleManager addDisconnectListener(DisconnectListener disconnectListener) {
        if (!disconnectListeners.contains(disconnectListener)) {
            disconnectListeners.add(disconnectListener);
        }
        return this;
    }

    public synchronized BleManager removeDisconnectListener(DisconnectListener disconnectListener) {
        if (disconnectListener != null) {
            disconnectListeners.remove(disconnectListener);
        }
        return this;
    }

    public final void notifyDisconnectListeners(BleDevice disconnectDev, boolean isActive) {
        for (DisconnectListener disconnectListener : disconnectListeners) {
            disconnectListener.onDisconnect(disconnectDev, isActive);
        }
    }

    /**
     * Read buffer size in bytes for socket input; separate from the 512 GATT MTU request.
     */
    private static final int MTU = 256;
    /**
     * Open sockets by device address; an entry is added only after connect succeeds and removed by
     * disconnectBtSocket.
     */
    public final Map<String, BluetoothSocket> sockets = Collections.synchronizedMap(new HashMap<String, BluetoothSocket>());

    /**
     * Reads one socket on its own thread until the stream ends or fails, then closes it and
     * reports a drop not asked for.
     */
    public class SocketReader extends Thread {

        public final BluetoothSocket socket;

        public SocketReader(BluetoothSocket socket) {
            this.socket = socket;
        }

        public final void notifyConnected(BleDevice btDevice3501) {
            for (DisconnectListener disconnectListener : disconnectListeners) {
                disconnectListener.onSppConnected(btDevice3501);
            }
        }

        /**
         * Only command 200 registers the device: its payload minus the first two bytes goes to
         * fillScanData as manufacturer data, so a 10-byte payload gives an 8-byte entry. The
         * device gets type -3501 and a controller with SPP set, listeners hear of it on the
         * handler, and other commands are ignored until then.
         */
        public final void handleSppPacket(String devAddress, BluetoothDevice btDevice, int cmd, byte[] packetPayload) {
            if (cmd == 200) {
                // Stops the 5 s wait posted by run, so the socket stays open.
                handler.removeMessages(SPP_DISCONNECT_OVER_TIME, devAddress);
                SparseArray<byte[]> map = new SparseArray<>();
                byte[] chip = new byte[packetPayload.length - 2];
                System.arraycopy(packetPayload, 2, chip, 0, chip.length);
                // 0x4E4D
                map.put(20045, chip);
                BleDevice scanned = new BleDevice();
                scanned.setName(btDevice.getName());
                scanned.setAddress(btDevice.getAddress());
                BleDevice btDevice3501 = scanned.fillScanData(scanned, "4E4D", map);
                // 针对蓝牙BT连接的设备设置设备类型
                btDevice3501.setDeviceType(-3501);
                deviceInfos.put(btDevice.getAddress(), btDevice3501);

                BleController controller = new BleController(BleManager.this, btDevice3501);
                controller.bleAbility.setSpp(true);
                connectedBleCtrls.put(btDevice3501.getAddress(), controller);
                handler.post(() -> notifyConnected(btDevice3501));
            }
        }

        @Override
        public void run() {
            super.run();
            try {
                BluetoothDevice btDevice = socket.getRemoteDevice();
                String devAddress = btDevice.getAddress();
                // If no command 200 frame arrives within 5 s, the handler closes this socket as
                // not asked for.
                Message message = handler.obtainMessage(SPP_DISCONNECT_OVER_TIME, devAddress);

                handler.sendMessageDelayed(message, 5 * 1000);
                InputStream input = socket.getInputStream();
                try {
                    while (true) {
                        // A new buffer per read, trimmed to the count actually read, so no
                        // leftovers or padding from an earlier read are passed on.
                        byte[] readBuffer = new byte[MTU];
                        // read blocks until bytes arrive; -1 at end of stream ends the loop, and a
                        // close from another thread ends it with an IOException.
                        int count = input.read(readBuffer);
                        if (count < 0) {
                            break;
                        }
                        readBuffer = Arrays.copyOf(readBuffer, count);
                        // Before registration bytes are parsed here to find the command 200 frame;
                        // afterwards the controller dispatches them to dataListeners.
                        BleController controller = connectedBleCtrls.get(devAddress);
                        if (controller != null) {
                            controller.dispatchPacket(deviceInfos.get(devAddress), readBuffer, dataListeners);
                        } else {
                            BleController.parseFrames(readBuffer, (cmd, packetPayload) -> handleSppPacket(devAddress, btDevice, cmd, packetPayload));
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, e.toString());
                }
                input.close();
                socket.close();
                // Reports a drop not asked for, which queues a retry; when the socket was already
                // removed, as after a timeout close, this only logs.
                disconnectBtSocket(devAddress, false);
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * Handler code for the 5 s wait for a command 200 frame, distinct from the other message
     * codes.
     */
    public static final int SPP_DISCONNECT_OVER_TIME = 19;

    /**
     * Profile proxies arrive asynchronously; the listener tries a socket on the first device the
     * profile reports connected, then releases the proxy.
     */
    public static class ProfileListener implements BluetoothProfile.ServiceListener {

        public final BleManager manager;

        public ProfileListener(BleManager manager) {
            this.manager = manager;
        }

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (proxy != null) {
                List<BluetoothDevice> connectedDevices = proxy.getConnectedDevices();
                if (!connectedDevices.isEmpty()) {
                    BluetoothDevice btDevice = connectedDevices.get(0);
                    manager.connectBtSocket(btDevice);
                }
                manager.adapter.closeProfileProxy(profile, proxy);
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {

        }
    }

    /**
     * Filled from scan results as colon-free address to {address, isSpp}; connectBtSocket refuses
     * devices recorded as not supporting SPP and lets unrecorded ones through.
     */
    public final Map<String, Object[]> sppDevices = Collections.synchronizedMap(new HashMap<String, Object[]>());

    public void saveSppDevice(String key, String devAddress, boolean isSpp) {
        Object[] objects = new Object[2];
        objects[0] = devAddress;
        objects[1] = isSpp;
        sppDevices.put(key, objects);
    }

    /**
     * The checks run on the caller's thread and the blocking connect on a new thread; a device
     * never seen in a scan isn't in sppDevices and passes the first check.
     */
    public void connectBtSocket(BluetoothDevice device) {
        if (device == null) {
            Log.e(TAG, "createBtSocket: BluetoothDevice is null");
            return;
        }

        String lastBtAddress = device.getAddress();
        String lastBlAddress = lastBtAddress.replace(":", "");

        Object[] objects = sppDevices.get(lastBlAddress);
        if (objects != null) {
            String ordAddress = (String) objects[0];
            if (!((boolean) objects[1])) {
                // 不支持
                Log.e(TAG, "BT Name: " + device.getName() + ", BT Address: " + lastBtAddress + ", " + "不支持SPP");
                return;
            }
            // An SPP socket is refused while a BLE session is registered under the recorded
            // address or, for a device recorded from scan data without colons, this device's.
            if (isDeviceConnected(ordAddress) || isDeviceConnected(lastBtAddress)) {
                // 已连接，禁止
                Log.e(TAG, "BT Name: " + device.getName() + ", BT Address: " + lastBtAddress + ", " + "BLE Address: " + ordAddress + ", " + "已连接BLE禁止连接SPP");
                return;
            }
        }

        // Devices with these names get no socket from this method.
        if ("NM_VF_V08".equalsIgnoreCase(device.getName())
                || "NM_VF_V09".equalsIgnoreCase(device.getName())
                || "NM_VF_V23".equalsIgnoreCase(device.getName())
                || "NM_VF_V25".equalsIgnoreCase(device.getName())
                || "NM_VF_V28".equalsIgnoreCase(device.getName())) {
            return;
        }

        new Thread() {

            @Override
            public void run() {
                super.run();
                BluetoothSocket socket = null;
                String devAddress = device.getAddress();
                try {
                    // A connected socket already stored for the address ends the attempt; a stored
                    // one that isn't connected is replaced if this connect succeeds.
                    if (sockets.containsKey(devAddress) && sockets.get(devAddress).isConnected()) {
                        // 当前已经有Socket了，并且是已连接的，不需要再连接
                        return;
                    }
                    socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    if (socket == null) {
                        Log.e(TAG, "connectBtSocket: BluetoothSocket is null");
                        return;
                    }
                    if (socket.isConnected()) {
                        return;
                    }
                    // Any earlier timeout is dropped before this attempt's is posted with its own
                    // socket; if connect hasn't returned after 5 s the handler closes that socket,
                    // connect throws, and the catch below runs.
                    handler.removeMessages(SOCKET_CONNECT_OVER_TIME);
                    if (adapter != null) {
                        // Discovery is cancelled because it slows an RFCOMM connect.
                        adapter.cancelDiscovery();
                    }
                    Message message = handler.obtainMessage(SOCKET_CONNECT_OVER_TIME, socket);
                    handler.sendMessageDelayed(message, 5 * 1000);
                    // Blocks until the link is up or fails; only then is the socket stored, its
                    // timeout removed and a reader started.
                    socket.connect();
                    sockets.put(devAddress, socket);
                    handler.removeMessages(SOCKET_CONNECT_OVER_TIME);
                    new SocketReader(socket).start();
                } catch (IOException e) {
                    Log.e(TAG, e.toString());
                    try {
                        if (socket != null) {
                            socket.close();
                        }
                    } catch (IOException closeException) {
                        Log.e(TAG, e.toString());
                    }
                    Log.e(TAG, "BT SOCKET 连接超时,重新连接");
                }
            }

        }.start();
    }

    /**
     * From Android 12 the query needs BLUETOOTH_CONNECT and does nothing without it. A connected
     * A2DP profile is preferred over GATT; with neither connected no proxy is requested, so no
     * socket attempt follows.
     */
    public final void requestProfileConnectionState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(context,
                Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (adapter == null) {
            Log.e(TAG, "requestProfileConnectionState: bluetoothAdapter is null");
            return;
        }
        int state;
        if (adapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED) {
            state = BluetoothProfile.A2DP;
        } else if (adapter.getProfileConnectionState(BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED) {
            state = BluetoothProfile.GATT;
        } else {
            state = -1;
        }
        if (state != -1) {
            ProfileListener profileListener = new ProfileListener(this);
            adapter.getProfileProxy(context, profileListener, state);
        }
    }

    /**
     * Delay in milliseconds used by scheduleSocketReconnect.
     */
    public final static int BLUETOOTH_CONNECT_DELAYED_TIME = 2000;

    /**
     * Iterates a copy because disconnectBtSocket removes entries from sockets; these asked-for
     * disconnects queue no retry.
     */
    public void disconnectActiveSockets() {
        for (String devAddress : new ArrayList<>(sockets.keySet())) {
            if (getOrCreateBleController(devAddress).isDeviceType3501()) {
                disconnectBtSocket(devAddress, true);
            }
        }
    }

    /**
     * Replaces any pending socket timeout with an empty one 2 s out, which only repeats the
     * profile query.
     */
    public void scheduleSocketReconnect() {
        handler.removeMessages(SOCKET_CONNECT_OVER_TIME);
        handler.sendEmptyMessageDelayed(SOCKET_CONNECT_OVER_TIME, BLUETOOTH_CONNECT_DELAYED_TIME);
    }

    /**
     * Removing the socket first makes a second call for the same address a logged no-op. The
     * controller and device record go too, disconnect listeners are told on the handler, and a
     * drop not asked for queues the profile query one second later.
     */
    public void disconnectBtSocket(String devAddress, boolean isActive) {
        if (devAddress == null) {
            Log.e(TAG, "disconnectBtSocket: devAddress is null");
            return;
        }
        BluetoothSocket socket = sockets.remove(devAddress);
        if (socket == null) {
            Log.e(TAG, "bt socket is null");
            return;
        }
        try {
            socket.close();
            InputStream in = socket.getInputStream();
            if (in != null) {
                in.close();
            }
            OutputStream out = socket.getOutputStream();
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
        connectedBleCtrls.remove(devAddress);
        BleDevice remove = deviceInfos.remove(devAddress);
        if (remove != null) {
            handler.post(() -> notifyDisconnectListeners(remove, isActive));
        }

        // A pending connect timeout is dropped either way; only a drop not asked for queues a new
        // query.
        handler.removeMessages(SOCKET_CONNECT_OVER_TIME);
        if (!isActive) {
            handler.sendEmptyMessageDelayed(SOCKET_CONNECT_OVER_TIME, 1000);
            Log.e(TAG, "BT SOCKET 连接异常断开,重新连接");
        }
    }

    /**
     * Stored raw; getDeviceAbility parses it on each call.
     */
    public void saveDeviceAbilityJson(String json) {
        PrefsStore.putString(context, SP_KEY_DEV_ABILITY, json);
    }

    /**
     * Stored raw; findCharacteristicFromConfig parses it each time a characteristic is looked up.
     */
    public void saveCharacteristicsJson(String json) {
        PrefsStore.putString(context, SP_KEY_CHARTCRS, json);
    }

    /**
     * Takes services.arrays, saves it as the scan UUID set and rebuilds the filter cache; an empty
     * array leaves both the saved set and the cache as they were. Each entry must parse as a UUID.
     */
    public void saveServiceUuidsJson(String json) {
        Set<String> uuids = new ArraySet<>();
        JsonObjectWrapper objectWrapper = new JsonObjectWrapper(json);
        JsonArrayWrapper services = objectWrapper.getObject("services").getArray("arrays");
        for (int i = 0; i < services.length(); i++) {
            uuids.add(services.getString(i));
        }
        if (uuids.isEmpty()) {
            return;
        }
        PrefsStore.putStringSet(context, SP_KEY_SCAN_SRVC_UUIDS, uuids);
        serviceUuidFilters = new ArrayList<>();
        for (String uuid : uuids) {
            serviceUuidFilters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(UUID.fromString(uuid))).build());
        }
    }

    /**
     * Parses the saved JSON on each call and returns a default ability when nothing is saved or
     * the id isn't listed. The key is 0x plus the id, so an id of 1A2B reads capabilities.0x1A2B;
     * each integer flag is true only when it equals 1.
     */
    public BleDeviceAbility getDeviceAbility(String deviceCapability) {
        BleDeviceAbility deviceAbility = new BleDeviceAbility();
        String abiJson = PrefsStore.getString(context, SP_KEY_DEV_ABILITY, null);
        if (abiJson == null) {
            return deviceAbility;
        }
        JsonObjectWrapper wrapper = new JsonObjectWrapper(abiJson);
        JsonObjectWrapper caps = wrapper.getObject("capabilities");
        String key = "0x" + deviceCapability;
        if (caps.hasKey(key)) {
            JsonObjectWrapper cap = caps.getObject(key);
            deviceAbility.setCategory(cap.getInt("category"));
            deviceAbility.setName(cap.getString("name"));
            deviceAbility.setIdentifier(cap.getString("identifier"));
            deviceAbility.setProductimg(cap.getString("productimg"));
            deviceAbility.setThumbnails(cap.getString("thumbnails"));
            deviceAbility.setType(cap.getInt("type"));
            deviceAbility.setProtocol(cap.getInt("protocol"));
            deviceAbility.setPayloadsize(cap.getInt("payloadsize"));
            deviceAbility.setWifi(cap.getInt("wifi") == 1);
            deviceAbility.setSpp(cap.getInt("spp") == 1);
            deviceAbility.setAntiloss(cap.getInt("antiloss") == 1);
            deviceAbility.setSpeaker(cap.getInt("speaker") == 1);
            deviceAbility.setBuzzer(cap.getInt("buzzer") == 1);
            deviceAbility.setInear(cap.getInt("inear") == 1);
            deviceAbility.setOnekeyoff(cap.getInt("onekeyoff") == 1);
            deviceAbility.setBoottone(cap.getInt("boottone") == 1);
            deviceAbility.setStandbytimeout(cap.getInt("standbytimeout") == 1);
            // The balance flag sets battery here, and a present mpcaps object then overrides it
            // with its own balance flag.
            deviceAbility.setBattery(cap.getInt("balance") == 1);
            deviceAbility.setInfopage(cap.getInt("infopage") == 1);
            deviceAbility.setTf(cap.getInt("tf") == 1);
            deviceAbility.setPlay(cap.getInt("play") == 1);
            deviceAbility.setRec(cap.getInt("rec") == 1);
            deviceAbility.setSearch(cap.getInt("search") == 1);
            deviceAbility.setNote(cap.getInt("note") == 1);
            deviceAbility.setErase(cap.getInt("erase") == 1);
            deviceAbility.setFm(cap.getInt("fm") == 1);
            deviceAbility.setEq(cap.getInt("eq") == 1);
            deviceAbility.setFindme(cap.getInt("findme") == 1);
            deviceAbility.setRelated(cap.getInt("related") == 1);
            deviceAbility.setSecretary(cap.getInt("secretary") == 1);
            deviceAbility.setRadar(cap.getInt("radar") == 1);
            deviceAbility.setStory(cap.getInt("story") == 1);
            deviceAbility.setSts(cap.getInt("sts") == 1);
            deviceAbility.setAichat(cap.getInt("aichat") == 1);
            if (cap.hasJsonObject("mpcaps")) {
                JsonObjectWrapper mpcaps = cap.getObject("mpcaps");
                BleDeviceAbility.MpAbility mpAbility = new BleDeviceAbility.MpAbility();
                mpAbility.setName(mpcaps.getString("name"));
                mpAbility.setModel(mpcaps.getString("model"));
                mpAbility.setPtt(mpcaps.getInt("ptt") == 1);
                mpAbility.setCharge(mpcaps.getInt("charge") == 1);
                mpAbility.setDischarge(mpcaps.getInt("discharge") == 1);
                mpAbility.setHibernate(mpcaps.getInt("hibernate") == 1);
                mpAbility.setOutputkey(mpcaps.getInt("outputkey") == 1);
                mpAbility.setBeepkey(mpcaps.getInt("beepkey") == 1);
                mpAbility.setLightkey(mpcaps.getInt("lightkey") == 1);
                mpAbility.setConnstatus(mpcaps.getInt("connstatus") == 1);
                mpAbility.setBalance(mpcaps.getInt("balance") == 1);
                deviceAbility.setBattery(mpAbility.isBalance());
                mpAbility.setVoltage(mpcaps.getInt("voltage") == 1);
                mpAbility.setAmpere(mpcaps.getInt("ampere") == 1);
                mpAbility.setWatts(mpcaps.getInt("watts") == 1);
                mpAbility.setCapacity(mpcaps.getInt("capacity") == 1);
                deviceAbility.setMpcaps(mpAbility);
            }
        }
        return deviceAbility;
    }


    /**
     * Reads the uid field of the app singleton.
     */
    public String getUserId() {
        return EvdenexIMApp.getInstance().uid;
    }

    /** The ConnectCallback each state listener below is heard through, by listener. */
    public final Map<Object, ConnectCallback> stateAdapters = Collections.synchronizedMap(new HashMap<Object, ConnectCallback>());

    /**
     * Each listener is wrapped once; a second add for the same object is ignored even through the
     * other listener type, so the first wrapper stays.
     */
    private BleManager addAdapter(Object listener, ConnectCallback adapter) {
        if (listener != null && !stateAdapters.containsKey(listener)) {
            stateAdapters.put(listener, adapter);
            addConnectCallback(adapter);
        }
        return this;
    }

    /**
     * Unregisters the wrapper saved for the listener; a null or unknown listener removes nothing.
     */
    private BleManager removeAdapter(Object listener) {
        ConnectCallback adapter = listener == null ? null : stateAdapters.remove(listener);
        return removeConnectCallback(adapter);
    }

    /**
     * Forwards only connected and disconnected events to the listener.
     */
    public BleManager addStateListener(final DeviceStateListener listener) {
        return addAdapter(listener, new ConnectCallback() {
            @Override
            public void onConnected(BleDevice device) {
                listener.onConnected(device);
            }

            @Override
            public void onDisconnected(boolean isActive, BleDevice device) {
                listener.onDisconnected(isActive, device);
            }
        });
    }

    /**
     * Also forwards connect failures, as onConnectFailed.
     */
    public BleManager addStateListener(final BleStateListener listener) {
        return addAdapter(listener, new ConnectCallback() {
            @Override
            public void onConnectFail(BleDevice device) {
                listener.onConnectFailed(device);
            }

            @Override
            public void onConnected(BleDevice device) {
                listener.onConnected(device);
            }

            @Override
            public void onDisconnected(boolean isActive, BleDevice device) {
                listener.onDisconnected(isActive, device);
            }
        });
    }

    public BleManager removeStateListener(Object listener) {
        return removeAdapter(listener);
    }

    /** Connecting is reported as started, then as stopped when the connect fails or succeeds. */
    public BleManager addConnectListener(final ConnectListener listener) {
        // A successful connect first reports connecting as stopped, then the device as connected.
        return addAdapter(listener, new ConnectCallback() {
            @Override
            public void onConnecting(BleDevice device) {
                listener.onStateChanged(device, true);
            }

            @Override
            public void onConnectFail(BleDevice device) {
                listener.onStateChanged(device, false);
            }

            @Override
            public void onConnected(BleDevice device) {
                listener.onStateChanged(device, false);
                listener.onDeviceConnected(device);
            }
        });
    }

    public BleManager removeConnectListener(ConnectListener listener) {
        return removeAdapter(listener);
    }
}
