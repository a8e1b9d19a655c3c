/*
 * Drives Bluetooth LE for the telephone layer: it scans for devices that advertise one of three
 * serial services, opens GATT links, finds the serial characteristic, turns on its notifications
 * and writes data to it. Scan results become TelphoneDevice objects built from manufacturer data
 * and go to the TelephoneConnector, which also gets connection, data and signal-strength events
 * from the GATT callback. Context, connector, handler, adapter, connection state, the chosen
 * characteristic and the map of links by address are all static, so every instance shares them.
 * Callers connect first and write through writeDataSpecial only after services are discovered,
 * since it looks services up on the stored link.
 */
package net.evdenex.app.telphone.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelUuid;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

class BluetoothManager implements TelphoneCentra {
    private static final String tag = BluetoothManager.class.getSimpleName();

    /**
     * Static and shared by all instances; set only by a constructor that gets a non-null context
     * and listener.
     */
    private static Context mContext;
    private static TelephoneConnector mTelephoneConnector;
    private static Handler mHandler;

    private static BluetoothAdapter mAdapter;
    private BluetoothLeScanner mScanner;

    private static final UUID POWER_SERIAL_SERVICE = UUID.fromString("0000C5A8-0000-1000-8000-00805F9B34FB");
    private static final UUID POWER_SERIAL_CHARACTER = UUID.fromString("0000C2FD-0000-1000-8000-00805F9B34FB");

    private static final UUID INTERCOM_SERIAL_SERVICE = UUID.fromString("0000FE04-0000-1000-8000-00805F9B34FB");
    private static final UUID INTERCOM_SERIAL_SERVICE_2 = UUID.fromString("0000FDC2-0000-1000-8000-00805F9B34FB");
    private static final UUID INTERCOM_SERIAL_CHARACTER_NOTIFY = UUID.fromString("B84AC9C6-29C5-46D4-bbA1-9D534784330F");
    private static final UUID INTERCOM_SERIAL_CHARACTER_WRITE = UUID.fromString("C2E758B9-0E78-41E0-b0CB-98A593193FC5");
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    /**
     * Holds the last characteristic picked, either the notify one from service discovery or the
     * write one from writeDataSpecial; both paths overwrite it, whichever link they serve.
     */
    private static BluetoothGattCharacteristic mCharacteristic;
    private ScanCallback mScanCallback;
    /**
     * Stops a second scan from starting; stopDiscover and onScanFailed clear it.
     */
    private static boolean mScanning = false;

    /**
     * One state for all links: the last newState from onConnectionStateChange, or DISCONNECTED set
     * by disconnect when the last link goes. connect refuses to run while it is CONNECTING or
     * DISCONNECTING.
     */
    private static int mConnectState = BluetoothGatt.STATE_DISCONNECTED;

    /**
     * Open GATT links keyed by MAC address. connect adds entries, disconnectGatt removes them, and
     * onServicesDiscovered stores the link again under the device's own address.
     */
    private static final HashMap<String, BluetoothGatt> bleGattMap = new HashMap<>();

    /**
     * With a null context or listener nothing is stored and Init does not run, so the static
     * fields keep what an earlier instance set. The handler is created once, bound to the
     * constructing thread's looper, and later posts from GATT callbacks run there.
     */
    BluetoothManager(Context context, TelephoneConnector listener) {
        if (context != null && listener != null) {
            mContext = context;
            mTelephoneConnector = listener;
            if (mHandler == null) {
                mHandler = new Handler();
            }
            // The result is ignored here; the adapter is still cached when found, even if
            // Bluetooth is off.
            Init();
        }
    }

    /**
     * Looks the adapter up once and caches it; each later call only reports whether the adapter is
     * STATE_ON. Returns false when the system service or the adapter is missing, and also while
     * the adapter is turning on or off.
     */
    private static boolean Init() {
        if (mAdapter == null) {
            android.bluetooth.BluetoothManager bleManager = (android.bluetooth.BluetoothManager)
                    mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bleManager == null) {
                Log.e(tag, "没有蓝牙管理器,移动设备可能无蓝牙服务");
                return false;
            } else {
                mAdapter = bleManager.getAdapter();
                if (mAdapter == null) {
                    Log.e(tag, "不能获得蓝牙适配器,是否忘记添加权限?");
                    return false;
                }
            }
        }

        return mAdapter.getState() == BluetoothAdapter.STATE_ON;
    }

    @Override
    public boolean isBluetoothEnable() {
        return Init();
    }

    @Override
    public boolean startDiscover() {
        Log.i(tag, "startDiscover...");

        if (!isBluetoothEnable()) {
            return false;
        }

        // A scan that is already running counts as success, so a second call neither restarts it
        // nor registers another callback.
        if (mScanning) {
            return true;
        }

        // Set before startScan; if the scan fails, onScanFailed clears it again.
        mScanning = true;

        mScanner = mAdapter.getBluetoothLeScanner();
        // The callback is built once and reused, so stopScan later gets the same object that
        // startScan was given.
        initScanCallback();
        // A result matching any one filter is reported, so a device advertising any of the three
        // service UUIDs gets through.
        List<ScanFilter> filters = new ArrayList<>();
        ScanFilter filter = new ScanFilter.Builder()
                .setServiceUuid(new ParcelUuid(POWER_SERIAL_SERVICE))
                .build();
        filters.add(filter);
        ScanFilter filter2 = new ScanFilter.Builder()
                .setServiceUuid(new ParcelUuid(INTERCOM_SERIAL_SERVICE))
                .build();
        filters.add(filter2);
        ScanFilter filter3 = new ScanFilter.Builder()
                .setServiceUuid(new ParcelUuid(INTERCOM_SERIAL_SERVICE_2))
                .build();
        filters.add(filter3);

        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                .build();

        mScanner.startScan(filters, settings, mScanCallback);

        Log.i(tag, ">>>> startDiscover...");
        return mScanning;
    }

    private void initScanCallback() {
        if (mScanCallback == null) {
            mScanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    if (result == null) return;
                    BluetoothDevice device = result.getDevice();
                    if (device == null) return;
                    ScanRecord scanRecord = result.getScanRecord();
                    if (scanRecord == null) return;
                    SparseArray<byte[]> datas = scanRecord.getManufacturerSpecificData();
                    // The type starts as the value BluetoothLeUtils derives from the manufacturer
                    // data, and is replaced below only when the key is NM.
                    int type = BluetoothLeUtils.getType(datas);
                    String manufacturerKey = BluetoothLeUtils.getBleManufacturerKey(datas);
                    byte[] manufacturerData = BluetoothLeUtils.getBleManufacturerData(datas);
                    Log.e(tag, "制造商数据: " + manufacturerKey + ":" + BluetoothLeUtils.byte2HexString(manufacturerData));
                    // For NM data, sub-type codes 1, 2, 9 and 17 map to the speaker, intercom and
                    // two headset constants; for example nmType 2 gives 0x12C. Any other code is
                    // used as the type unchanged.
                    if (DeviceType.NM.equals(manufacturerKey)) {
                        int nmType = BluetoothLeUtils.getNmType(datas);
                        switch (nmType) {
                            case 1:
                                type = DeviceType.BLE_DEV_TYPE_SOUND_BOX;
                                break;
                            case 2:
                                type = DeviceType.BLE_DEV_TYPE_INTERCOM;
                                break;
                            case 9:
                                type = DeviceType.BLE_DEV_TYPE_BLUETOOTH_HEADSET;
                                break;
                            case 17:
                                type = DeviceType.BLE_DEV_TYPE_BLUETOOTH_HEADSET_2;
                                break;
                            default:
                                type = nmType;
                                break;
                        }
                    }
                    long devId = BluetoothLeUtils.getBoundUuid(datas);
                    int rssi = result.getRssi();
                    TelphoneDevice telphoneDevice = new TelphoneDevice(device);
                    telphoneDevice.setName(device.getName());
                    // Trimmed, and this stored value is the key connect later uses in bleGattMap.
                    telphoneDevice.setAddr(device.getAddress().trim());
                    telphoneDevice.setType(type);
                    telphoneDevice.setRssi(rssi);
                    telphoneDevice.setDevID(devId);

                    Log.w(tag, "搜索结果 >> " + device.toString() + " type: " + type + "; " + result.toString());
                    // The default callback type reports every matching advertisement, so the same
                    // device can arrive many times with a fresh RSSI, each time as a new
                    // TelphoneDevice.
                    mTelephoneConnector.onDiscovered(telphoneDevice);
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    super.onBatchScanResults(results);
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    // Clearing the flag lets the next startDiscover try again instead of returning
                    // early.
                    mScanning = false;
                    Log.e(tag, "Scan failed " + errorCode);
                }
            };
        }
    }

    @Override
    public void stopDiscover() {
        Log.i(tag, "stopDiscover...");
        if (mScanning) {
            if (mScanner != null && mScanCallback != null && isBluetoothEnable()) {
                mScanner.stopScan(mScanCallback);
                Log.i(tag, ">>>> stopDiscover...");
            }
            mScanning = false;
        }
    }

    @Override
    public void closeBluetooth() {
        mAdapter.disable();
    }

    @Override
    public void openBluetooth() {
        mAdapter.enable();
    }

    /**
     * Removes the link from the map first, then disconnects, calls the non-public refresh method
     * by reflection to refresh the device cache, and closes the link. Reflection failures are only
     * logged and the close still happens. Returns true only if a link was registered for the
     * address; callers use this to decide whether to wait or to report a disconnect.
     */
    private synchronized boolean disconnectGatt(String mac) {
        BluetoothGatt gatt = bleGattMap.remove(mac);
        if (gatt != null) {
            gatt.disconnect();
            try {
                Method method = BluetoothGatt.class.getMethod("refresh");
                boolean isSuccess = (boolean) method.invoke(gatt);
                Log.i(tag, "refreshDeviceCache, is success:  " + isSuccess);
            } catch (Exception e) {
                Log.i(tag, "exception occur while refreshing device: " + e.getMessage());
                e.printStackTrace();
            }
            gatt.close();
            Log.i(tag, "disconnectGatt: gatt close");
            return true;
        }
        return false;
    }

    @Override
    public boolean connect(TelphoneDevice telphoneDevice) {
        Log.i(tag, "发起连接");
        BluetoothGatt bluetoothGatt = null;
        try {
            if (!isBluetoothEnable()) {
                Log.i(tag, "isBluetoothEnable false");
                return false;
            }
            if (telphoneDevice == null) return false;
            if (telphoneDevice.getAddr() == null || telphoneDevice.getAddr().equals("")) return false;
            if (mConnectState == BluetoothGatt.STATE_CONNECTING) {
                Log.w(tag,  telphoneDevice.getAddr() + "正在连接");
                return false;
            }
            if (mConnectState == BluetoothGatt.STATE_DISCONNECTING) {
                Log.w(tag,  telphoneDevice.getAddr() + "正在断开");
                return false;
            }
            BluetoothDevice remoteDevice = mAdapter.getRemoteDevice(telphoneDevice.getAddr());
            if (remoteDevice == null) {
                Log.w(tag, "没有找到远程蓝牙设备,无法连接");
                return false;
            }
            if(disconnectGatt(telphoneDevice.getAddr())) {
                // Waits one second on the calling thread, and only when an old link was actually
                // closed.
                SystemClock.sleep(1000);
            }
            // From Android M the LE transport is requested explicitly; the overload that takes a
            // transport does not exist on older versions. autoConnect is false, so a direct
            // connection attempt is made.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                bluetoothGatt = remoteDevice.connectGatt(mContext, false, mGattCallBack,BluetoothDevice.TRANSPORT_LE);
            } else {
                bluetoothGatt = remoteDevice.connectGatt(mContext, false, mGattCallBack);
            }
            // Registered before any callback fires, so disconnect and readRssi can find the
            // pending link by address.
            bleGattMap.put(telphoneDevice.getAddr(), bluetoothGatt);
            Log.i(tag, "正在连接 -> " + telphoneDevice.getAddr());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bluetoothGatt != null;
    }

    @Override
    public boolean readRssi(TelphoneDevice telphoneDevice) {
        BluetoothGatt bluetoothGatt = bleGattMap.get(telphoneDevice.getAddr());
        return bluetoothGatt != null && bluetoothGatt.readRemoteRssi();
    }

    @Override
    public void disconnect(TelphoneDevice device, boolean isPush) {
        Log.i(tag, "断开连接");
        if (device == null)
            return;

        if (device.getAddr() == null)
            return;

        BluetoothGatt gatt = bleGattMap.get(device.getAddr());
        if (gatt == null)
            return;
        // Cleared only when this is the last registered GATT, so other devices keep their state;
        // isPush alone decides whether onDisconnected is sent.
        if (bleGattMap.size() == 1) {
            mConnectState = BluetoothGatt.STATE_DISCONNECTED;
        }
        // Removed from bleGattMap before any disconnect callback arrives, and that callback
        // reports onDisconnected only for links still registered, so the event is not sent twice.
        disconnectGatt(device.getAddr());
        if (isPush) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mTelephoneConnector.onDisconnected(device);
                }
            });
        }
        Log.i(tag, "断开连接 -> " + device.getAddr());
    }

    /**
     * Receives events for every link opened by connect. It runs on the stack's callback thread,
     * and apart from the delayed discovery post it calls the connector directly from that thread.
     */
    private final BluetoothGattCallback mGattCallBack = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.i(tag, "onConnectionStateChange -> status:" + status + " newState:" + newState);
            TelphoneDevice device = new TelphoneDevice(gatt.getDevice());
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                    mTelephoneConnector.onConnecting(device);
                    // Service discovery starts 500 ms later on the handler's thread, not inside
                    // this callback.
                    mHandler.postDelayed(new FindServiceRunnable(gatt), 500);
                    mConnectState = BluetoothProfile.STATE_CONNECTED;
                    break;

                case BluetoothProfile.STATE_DISCONNECTED:
                    // onDisconnected is reported only when the link was still registered and the
                    // shared state was not already DISCONNECTED. A link dropped by disconnect(),
                    // or a repeated callback for the same link, therefore sends no second event.
                    boolean registered = disconnectGatt(device.getAddr());
                    if(registered && mConnectState != BluetoothGatt.STATE_DISCONNECTED) {
                        mTelephoneConnector.onDisconnected(device);
                    }
                    break;

                default:
                    break;
            }
            // Every new state ends up in the shared field that connect checks, including
            // CONNECTING and DISCONNECTING.
            mConnectState = newState;
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            Log.e(tag, "mtu ->" + mtu + "  status->" + status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.i(tag, "onServicesDiscovered -> status:" + status);
            BluetoothDevice bluetoothDevice = gatt.getDevice();
            String mac = bluetoothDevice.getAddress();
            if (status != BluetoothGatt.GATT_SUCCESS) {
                disconnectGatt(mac);
                return;
            }

            bleGattMap.put(mac, gatt);
            gatt.requestMtu(512);

            BluetoothGattService serialService = null;

            TelphoneDevice device = new TelphoneDevice(gatt.getDevice());
            device.setConn(1);

            // serialService is not reset for each service, so once one is found, later services
            // scan its characteristics again. When both kinds are present, the last match decides
            // the type.
            for (BluetoothGattService mGattService : gatt.getServices()) {
                if (mGattService.getUuid().equals(POWER_SERIAL_SERVICE)) {
                    /** 充电宝蓝牙透传服务被发现 */
                    serialService = mGattService;
                    device.setType(DeviceType.DEV_TYPE_POWER);

                } else if (mGattService.getUuid().equals(INTERCOM_SERIAL_SERVICE)
                        || mGattService.getUuid().equals(INTERCOM_SERIAL_SERVICE_2)) {
                    /** 对讲蓝牙透传服务被发现 */
                    serialService = mGattService;
                    device.setType(DeviceType.DEV_TYPE_INTERCOM);
                }
                if (serialService != null) {
                    for (BluetoothGattCharacteristic mGattCharacter : serialService.getCharacteristics()) {
                        // Only the power characteristic or the intercom notify characteristic is
                        // kept here; the intercom write characteristic is looked up at write time
                        // by getmCharacteristic.
                        if (mGattCharacter.getUuid().equals(POWER_SERIAL_CHARACTER)) {
                            mCharacteristic = mGattCharacter;
                        } else if (mGattCharacter.getUuid().equals(INTERCOM_SERIAL_CHARACTER_NOTIFY)) {
                            mCharacteristic = mGattCharacter;
                        }
                    }
                }
            }

            // Failures here are only printed; onConnected is sent regardless.
            try {
                gatt.setCharacteristicNotification(mCharacteristic, true);
                BluetoothGattDescriptor descriptor = mCharacteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                if (descriptor != null) {
                    // Writing ENABLE_NOTIFICATION_VALUE to the client configuration descriptor
                    // makes the peripheral push value changes, which arrive in
                    // onCharacteristicChanged.
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mTelephoneConnector.onConnected(device);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final byte[] datas = characteristic.getValue();

            TelphoneDevice device = new TelphoneDevice();
            BluetoothDevice bluetoothDevice = gatt.getDevice();
            device.setType(DeviceType.DEV_TYPE_POWER);
            if (gatt.getService(INTERCOM_SERIAL_SERVICE) != null) {
                device.setType(DeviceType.DEV_TYPE_INTERCOM);
            } else if (gatt.getService(INTERCOM_SERIAL_SERVICE_2) != null) {
                device.setType(DeviceType.DEV_TYPE_INTERCOM);
            }

            device.setName(bluetoothDevice.getName());
            device.setAddr(bluetoothDevice.getAddress());

            mTelephoneConnector.onReceivedData(device, datas);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            Log.i(tag, "周边设备" + gatt.getDevice().getAddress() + " 信号强度:" + rssi);
            mTelephoneConnector.onRssiChange(gatt.getDevice().getAddress(), rssi);
        }
    };

    // 发现服务
    private static class FindServiceRunnable implements Runnable {

        /**
         * The link whose services are discovered when the handler runs this task; the result comes
         * back in onServicesDiscovered.
         */
        private BluetoothGatt mGatt;

        FindServiceRunnable(BluetoothGatt mGatt) {
            this.mGatt = mGatt;
        }


        @Override
        public void run() {
            mGatt.discoverServices();
        }
    }

    @Override
    public boolean writeDataSpecial(TelphoneDevice telphoneDevice, byte[] writeDatas, int deviceType) {
        if (!isBluetoothEnable()) return false;
        BluetoothGatt bluetoothGatt = bleGattMap.get(telphoneDevice.getAddr());
        if (bluetoothGatt == null) return false;
        boolean ret = false;
        mCharacteristic = getmCharacteristic(bluetoothGatt, deviceType);
        if (mCharacteristic == null) return false;
        if (mCharacteristic.setValue(writeDatas)) {
            if (bluetoothGatt.writeCharacteristic(mCharacteristic)) {
                ret = true;
            }
        }
        Log.i("EvdenexSmartPower", "发送数据 ret -->> " + ret);
        return ret;
    }

    /**
     * For intercom the first service is tried before the second. If the first service exists but
     * lacks the write characteristic, null is returned without trying the second.
     */
    private BluetoothGattCharacteristic getmCharacteristic(BluetoothGatt gatt, int type) {
        if (type == DeviceType.DEV_TYPE_POWER) {
            BluetoothGattService serialService = gatt.getService(POWER_SERIAL_SERVICE);
            if (serialService != null) {
                return serialService.getCharacteristic(POWER_SERIAL_CHARACTER);
            }
        } else if (type == DeviceType.DEV_TYPE_INTERCOM) {
            BluetoothGattService serialService = gatt.getService(INTERCOM_SERIAL_SERVICE);
            if (serialService != null) {
                return serialService.getCharacteristic(INTERCOM_SERIAL_CHARACTER_WRITE);
            }
            BluetoothGattService serialService2 = gatt.getService(INTERCOM_SERIAL_SERVICE_2);
            if (serialService2 != null) {
                return serialService2.getCharacteristic(INTERCOM_SERIAL_CHARACTER_WRITE);
            }
        }
        return null;
    }

    @Override
    public List<BluetoothGattService> getService() {
        return null;
    }

    @Override
    public boolean setCharacteristic(BluetoothGattCharacteristic characteristic, boolean enabled) {
        return true;
    }

    @Override
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte command) {
        return true;
    }

    @Override
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data) {
        return true;
    }
}
