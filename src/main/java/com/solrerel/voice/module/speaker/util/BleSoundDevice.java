/*
 * Finds a BLE device advertising the name "BT ZW-BLE", connects to it, and turns on notifications
 * for two characteristics of one service. The constructor calls initBluetooth, which requests the
 * adapter on and starts an LE scan, or waits for the STATE_ON broadcast when no scanner is
 * available yet. Scan and GATT callbacks post Messages to MessageHandler. Code 0x01 stops the scan
 * and connects, 0x02 stores the gatt and discovers services after a delay, 0x03 disconnects, and
 * 0x0a carries notification bytes. After discovery, client configuration descriptors queue in
 * pendingDescriptors and are written one at a time through onDescriptorWrite.
 */
package com.solrerel.voice.module.speaker.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.RequiresApi;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * @Func 音箱通信实现，BLE连接服务实现
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class BleSoundDevice {
    public static final String TAG = "BleSoundDevice";
    /**
     * Filled by initBluetooth, which returns early and leaves these null if the context or the
     * Bluetooth service is missing. gatt is set only by the handler on message 0x02.
     */
    public Context context = null;
    public BluetoothGatt gatt = null;
    public BluetoothManager bluetoothManager = null;
    public BluetoothAdapter bluetoothAdapter = null;
    public BluetoothLeScanner leScanner = null;
    /**
     * Handler's no-argument constructor binds to the looper of the constructing thread, so every
     * handler case runs on the thread that created this object.
     */
    public MessageHandler handler = new MessageHandler(this);
    /**
     * The service and characteristic UUIDs are matched in onServicesDiscovered; configUuid picks
     * the descriptor written to start notifications.
     */
    public static final UUID serviceUuid = UUID.fromString("00004e4d-0000-1000-8000-00805f9b34fb");
    public static final UUID charUuid1 = UUID.fromString("00004344-0000-1000-8000-00805f9b34fb");
    public static final UUID charUuid2 = UUID.fromString("00004454-0000-1000-8000-00805f9b34fb");
    public static final UUID configUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Descriptor writes waiting their turn: a GATT takes one at a time, so the next goes out from
     * onDescriptorWrite.
     */
    public final LinkedList<BluetoothGattDescriptor> pendingDescriptors = new LinkedList<>();

    /**
     * Construction starts Bluetooth work at once; no separate start call exists.
     */
    public BleSoundDevice(Context context) {
        this.context = context;
        initBluetooth();
    }

    /**
     * 初始化蓝牙，如果没有开启则开启，然后搜索设备
     */
    public final void initBluetooth() {
        if(context == null) {
            return;
        }
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if(bluetoothManager == null) {
            Log.e(TAG, "have not bluetooth support");
            return ;
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        if(bluetoothAdapter == null) {
            Log.e(TAG, "can not access bluetooth");
            return ;
        }
        // enable() only requests the change and returns before the adapter is on. The second check
        // also covers an adapter that reports enabled but whose state is not yet STATE_ON.
        if(!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable(); // 打开蓝牙
        }
        if(bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
            bluetoothAdapter.enable();
        }
        // getBluetoothLeScanner returns null while the adapter is off, which decides whether to
        // scan now or wait for the broadcast.
        leScanner = bluetoothAdapter.getBluetoothLeScanner(); // 开启扫描
        if(leScanner != null) {
            leScanner.startScan(scanCallback);
        } else {
            // enable() only asks for Bluetooth, so there is no scanner yet; this runs again once
            // the adapter reports STATE_ON
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                        // The receiver unregisters itself first, so it fires once; the recursive
                        // call then finds a scanner and starts scanning.
                        context.unregisterReceiver(this);
                        initBluetooth();
                    }
                }
            }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
    }

    public ScanCallback scanCallback = new ScanCallback() {      // 扫描监听
        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            Log.e(TAG, "Scan failed " + errorCode);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {  // 发现设备
            super.onScanResult(callbackType, result);
            if (result == null) return;
            if (result.getDevice() == null) return;

            // Every advertisement with this exact name posts a 0x01, so one device can produce
            // many messages before the scan stops.
            if(result.getDevice().getName() != null && result.getDevice().getName().equals("BT ZW-BLE")) {
                Message msg = new Message();
                msg.what = 0x01;
                // The device is looked up again by address, and that object is what the handler
                // connects to.
                msg.obj = bluetoothAdapter.getRemoteDevice(result.getDevice().getAddress());
                handler.sendMessage(msg);        //  主线程借助Handler停止扫描并且开始连接设备
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }
    };

    public BluetoothGattCallback gattCallback = new BluetoothGattCallback() {  // 连接状态回调
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status ) {
            Log.e(TAG, "Gatt Mtu:" + mtu + " Status:" + status);
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {  // 连接状态已经改变时
            super.onConnectionStateChange(gatt, status, newState);
            switch (newState) {
                // Message 0x03 makes the handler call disconnectGatt.
                case BluetoothProfile.STATE_DISCONNECTED:  // 蓝牙已经断开连接
                    Message msgDis = new Message();
                    msgDis.what = 0x03;
                    handler.sendMessage(msgDis);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 1000);
                    break;
                case BluetoothProfile.STATE_CONNECTED:  // 蓝牙已经连接上
                    // The MTU result only reaches onMtuChanged as a log line. Message 0x02 is
                    // posted straight after the request without waiting for it.
                    gatt.requestMtu(512);
                    Message message = new Message();
                    message.what = 0x02;
                    message.obj = gatt;
                    handler.sendMessage(message);  // 调用发现服务方法
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {  // 数据读取回调（特征值）
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {  // 数据写入回调（特征值）
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {  // 在设备端特征值发生改变（设备向APP端传送数据）执行此回调
            byte value[] = characteristic.getValue();

            // Raw notification bytes go to the handler as message 0x0a.
            Message message = new Message();
            message.what = 0x0a;
            message.obj = value;
            handler.sendMessage(message);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {  // 发现服务回调
            super.onServicesDiscovered(gatt, status);
            // On a failed discovery nothing is subscribed and the queue stays as it was.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            List<BluetoothGattService> serviceList = gatt.getServices();
            for (BluetoothGattService service : serviceList) {
                if (!service.getUuid().equals(serviceUuid)) {
                    continue;
                }
                List<BluetoothGattCharacteristic> gattCharacteristic = service.getCharacteristics();
                for (BluetoothGattCharacteristic characteristic : gattCharacteristic) {
                    // Both characteristics are subscribed when the service has both.
                    if (characteristic.getUuid().equals(charUuid1) || characteristic.getUuid().equals(charUuid2)) {  // 二选一
                        if (gatt.setCharacteristicNotification(characteristic, true))  // 设置当设备端数据发生改变（特征值变化）时，去执行订阅的回调函数  反正就是开始收听的意思
                        {
                            // setCharacteristicNotification only enables delivery on the phone
                            // side. Writing the descriptor tells the device to send. Only the
                            // client configuration descriptor (0x2902) is written; when neither
                            // NOTIFY nor INDICATE is set, it keeps its current value.
                            List<BluetoothGattDescriptor> descriptorList = characteristic.getDescriptors();
                            for (BluetoothGattDescriptor descriptor : descriptorList) {
                                if (descriptor != null && configUuid.equals(descriptor.getUuid())) {
                                    if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                                    }
                                    pendingDescriptors.add(descriptor);
                                }
                            }
                        }
                    }
                }
            }
            // Only the head is written here; it stays in the queue until onDescriptorWrite removes
            // it. With two characteristics each holding a 0x2902 descriptor, the queue holds two:
            // the first is written here, the second from the first onDescriptorWrite, and the
            // queue is empty after the second.
            if (!pendingDescriptors.isEmpty()) {
                gatt.writeDescriptor(pendingDescriptors.peek());  // 设备开始收听
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // The descriptor just written is removed whatever the status, and the next one is
            // sent, so a failed write does not stall the queue.
            pendingDescriptors.poll();
            if (!pendingDescriptors.isEmpty()) {
                gatt.writeDescriptor(pendingDescriptors.peek());
            }
        }
    };

    public interface DeviceListener {

    }

    /**
     * Does nothing unless gatt is set and connect() returns true.
     */
    public void disconnectGatt() {
        if(gatt != null) {
            if(gatt.connect()) {
                gatt.close();
                gatt.disconnect();
            }
        }
    }

    /**
     * Static, and holds the device only through a WeakReference, so queued messages do not keep
     * BleSoundDevice reachable.
     */
    public static class MessageHandler extends Handler {
        public WeakReference deviceRef = null;
        public MessageHandler(BleSoundDevice device) {
            this.deviceRef = new WeakReference(device);
        }

        @Override
        public void handleMessage(Message msg) {
            BleSoundDevice device = (BleSoundDevice) deviceRef.get();
            switch (msg.what) {
                case 0x01: {
                    // Scanning stops before the connect attempt, so no new results arrive once
                    // connecting begins, and the results already queued are dropped, so one
                    // connection opens.
                    device.leScanner.stopScan(device.scanCallback);
                    // Drops the 0x01 messages already queued for later advertisements, so only
                    // this one connect attempt is made.
                    removeMessages(0x01);
                    BluetoothDevice bluetoothDevice = (BluetoothDevice) msg.obj;
                    // autoConnect false makes a direct connection attempt; its outcome arrives in
                    // gattCallback.onConnectionStateChange.
                    bluetoothDevice.connectGatt(device.context, false, device.gattCallback);
                }
                break;
                case 0x02: {
                    BluetoothGatt gatt = (BluetoothGatt) msg.obj;
                    // Stored so disconnectGatt can reach the connection later.
                    device.gatt = gatt;
                    // The 1.5 second wait runs on its own thread so the handler's looper is not
                    // blocked. discoverServices then leads to onServicesDiscovered.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            gatt.discoverServices();
                        }
                    }).start();
                }
                break;
                case 0x03: {
                    device.disconnectGatt();
                }
                break;
                case 0x0a: {
                    byte value[] = (byte[]) msg.obj;
                }
                    break;
            }
        }
    }
}
