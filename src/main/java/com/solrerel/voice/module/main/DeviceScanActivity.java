/*
 * Scans for BLE devices, lists those whose address is not already bound in the local database, and
 * returns the tapped device's address, type, model, name and code as the activity result. onCreate
 * loads the bound list and views. Each onResume checks Bluetooth and starts a scan, and onPause
 * stops the scan and cancels the pending timeout. A timeout message checks the list once after 10
 * seconds: the first empty check may prompt for GPS and waits 15 seconds more, and the second
 * stops scanning and shows the empty state. Found devices are handed to the UI thread before the
 * adapter is touched.
 */
package com.solrerel.voice.module.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.entity.Device;
import com.solrerel.voice.model.dao.DataBaseDao;
import com.solrerel.voice.module.main.adapter.ScanListAdapter;
import com.solrerel.voice.util.AppUtils;
import com.solrerel.voice.view.DialogIOSAlert;
import com.solrerel.voice.view.NavView;

import java.util.List;

import net.evdenex.app.telphone.core.BleManager;

import unnamed.BleDevice;
import unnamed.ScanListener;
import unnamed.DeviceHelper;
import unnamed.LocationUtil;
import unnamed.Logger3;
import unnamed.ToastUtil;

public class DeviceScanActivity extends BaseSwipeBackActivity implements ScanListener {

    public ListView deviceListView;
    public ScanListAdapter deviceAdapter;

    public BleManager bleManager;

    public LinearLayout emptyLayout;
    public TextView emptyText;

    public ImageView deviceImage;
    public ImageView scanAnimImage;

    /**
     * Holds Device records from DataBaseDao, read only in onCreate; addScannedDevice matches their
     * getDevAddr against each scanned address.
     */
    public List boundDevices; //已绑定的设备
    public Context context3;


    /**
     * Counts timeout checks that found an empty list since the last startScanning: 1 gives one
     * more wait, 2 or more ends the scan.
     */
    public int retryCount = 0; // 记录重试次数

    /**
     * Bound to the main looper, so handleMessage can change views directly.
     */
    public final Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10001:
                    // Whether anything was found is judged only by the adapter's count when the
                    // timeout fires.
                    if (deviceAdapter.getCount() <= 0) {
                        deviceListView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);

                        // Example: startScanning sets this to 0. At 10 s the list is empty and it
                        // becomes 1, which shows tip1 and schedules 15 s more. At 25 s it becomes
                        // 2, so the scan stops.
                        retryCount++;
                        if (retryCount >= 2) {
                            // 第二次及以后
                            ToastUtil.show(context3, R.string.str_no_search_device_tip2);
                            if (((AnimationDrawable) scanAnimImage.getDrawable()).isRunning()) ((AnimationDrawable) scanAnimImage.getDrawable()).stop();
                            scanAnimImage.setVisibility(View.GONE);
                            deviceImage.setVisibility(View.VISIBLE);
                            emptyText.setVisibility(View.VISIBLE);
                            bleManager.stopScan(DeviceScanActivity.this);
                        } else {
                            // 第一次
                            promptGpsIfNeeded();
                            scanAnimImage.setVisibility(View.VISIBLE);
                            emptyText.setVisibility(View.GONE);
                            deviceImage.setVisibility(View.GONE);
                            ToastUtil.show(context3, R.string.str_no_search_device_tip1);

                            // The hasMessages guard keeps at most one timeout queued.
                            if (!timeoutHandler.hasMessages(10001))
                                timeoutHandler.sendEmptyMessageDelayed(10001, 15000);
                        }
                    } else {
                        // Devices are already listed here, so the animation stops and no further
                        // timeout is scheduled.
                        if (((AnimationDrawable) scanAnimImage.getDrawable()).isRunning())
                            ((AnimationDrawable) scanAnimImage.getDrawable()).stop();
                        emptyLayout.setVisibility(View.GONE);
                        deviceListView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    /**
     * 仅当系统 GPS 定位关闭时引导开启。
     */
    public final void promptGpsIfNeeded() {
        // Any exception from the location check or the dialog is logged instead of propagating.
        try {
            if (!LocationUtil.isLocationEnabled(context3)) {
                new DialogIOSAlert(context3)
                        .setTitleText(getString(R.string.str_warm_prompt_txt))
                        .setMessageText(getString(R.string.str_scan_ble_gps_tip_txt))
                        .setNegativeButton(getString(R.string.common_cancel), null)
                        .setPositiveButton(getString(R.string.str_open_txt), this::openGpsSettings)
                        .setCancelable(false)
                        .showDialog();
            }
        } catch (Exception e) {
            Logger3.error(e.toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_scan);
        context3 = this;
        bleManager = BleManager.getInstance(this);

        initViews();

        // Must run before scan results arrive, because addScannedDevice filters against this list.
        loadBoundDevices();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the queued timeout keeps it from firing, and possibly rescheduling, while the
        // screen is paused.
        timeoutHandler.removeMessages(10001);
        bleManager.stopScan(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning from the Bluetooth or location settings screen
        // rechecks and rescans.
        ensureBluetoothAndScan();
    }


    public final void startScanning() {
        // This activity is the listener passed to both startScan and stopScan.
        bleManager.startScan(this);
        deviceListView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);

        deviceImage.setVisibility(View.GONE);
        scanAnimImage.setVisibility(View.VISIBLE);
        if (!((AnimationDrawable) scanAnimImage.getDrawable()).isRunning())
            ((AnimationDrawable) scanAnimImage.getDrawable()).start();

        // The counter is reset before the timeout is scheduled, so the 10-second check always
        // counts as the first attempt.
        retryCount = 0;  // 每次开始扫描都重置次数

        // 防止重复发消息
        if (!timeoutHandler.hasMessages(10001))
            timeoutHandler.sendEmptyMessageDelayed(10001, 10000); // 第一次10秒
    }

    /**
     * 确认系统蓝牙开启后再扫描；否则弹出对话框引导打开蓝牙。
     */
    public final void ensureBluetoothAndScan() {
        if (bleManager.isBluetoothEnabled()) {
            // Results from an earlier scan are cleared only on this path; onBluetoothOpenClick
            // starts scanning without clearing.
            deviceAdapter.clear();
            startScanning();
        } else {
            new DialogIOSAlert(this)
                    .setTitleText(getString(R.string.bluetooth_close))
                    .setMessageText(getString(R.string.blue_message))
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.common_cancel), null)
                    .setPositiveButton(getString(R.string.str_openBlue), this::onBluetoothOpenClick)
                    .showDialog();
        }
    }

    public final void onBluetoothOpenClick(View view) {
        // If enableBluetooth returns false, the system Bluetooth settings open instead, and the
        // next onResume retries the scan.
        if (!bleManager.enableBluetooth()) {
            AppUtils.openBluetoothSettings(context3);
        } else {
            startScanning();
        }
    }


    @Override
    public void onDeviceFound(BleDevice bleDevice) {
        //新发现设备
        if (TextUtils.isEmpty(bleDevice.getName()))
            bleDevice.setName(DeviceHelper.getDeviceDisplayName(bleDevice));
        // The adapter and views change only on the UI thread.
        runOnUiThread(() -> addScannedDevice(bleDevice));
    }

    // 过滤已绑定的设备
    public final void addScannedDevice(BleDevice bleDevice) {
        // -1 means no bound device has this address; a match stops the loop.
        int index = -1;
        if (boundDevices != null) {
            for (int i = 0; i < boundDevices.size(); i++) {
                if (((Device) boundDevices.get(i)).getDevAddr().equals(bleDevice.getAddress())) {
                    index = i;
                    break;
                }
            }
        }
        // Only unbound devices reach the list. The first one also stops the animation and swaps
        // the empty layout for the list.
        if (index == -1) {
            if (((AnimationDrawable) scanAnimImage.getDrawable()).isRunning())
                ((AnimationDrawable) scanAnimImage.getDrawable()).stop();
            emptyLayout.setVisibility(View.GONE);
            deviceListView.setVisibility(View.VISIBLE);

            // Every sighting of an unbound device is handed to the adapter, including repeats of
            // the same address.
            deviceAdapter.addOrUpdateDevice(bleDevice);
            deviceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public List<String> getAddressFilter() {
        return null;
    }

    //获取已绑定的设备
    public void loadBoundDevices() {
        DataBaseDao dataBaseDao = new DataBaseDao(this);
        boundDevices = dataBaseDao.getAllDevices();
    }


    public void initViews() {

        ((NavView) this.findViewById(R.id.navView)).setOnNavListener(this::onNavAction);

        deviceListView = this.findViewById(R.id.list_device);
        deviceAdapter = new ScanListAdapter(this);
        deviceListView.setAdapter(deviceAdapter);
        // itemClickListener is a field initializer, so it is already set when onCreate runs.
        deviceListView.setOnItemClickListener(itemClickListener);
        emptyLayout = this.findViewById(R.id.ll_empty);
        emptyText = this.findViewById(R.id.list_empty);
        deviceImage = this.findViewById(R.id.device_img);
        scanAnimImage = this.findViewById(R.id.device_animimg);

        deviceListView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.VISIBLE);
        deviceImage.setVisibility(View.GONE);
        scanAnimImage.setVisibility(View.VISIBLE);

        // Tapping the empty area re-runs the Bluetooth check and scan.
        emptyLayout.setOnClickListener(this::onEmptyClick);
    }

    /**
     * The left icon closes the screen, and the right text button rescans.
     */
    private void onNavAction(NavView.NavButton button) {
        switch (button) {
            case LeftBtnIcon:
                finish();
                break;

            case RightBtnTxt:
                ensureBluetoothAndScan();
                break;
        }
    }

    private void onEmptyClick(View view) {
        ensureBluetoothAndScan();
    }

    // 选中设备后停止扫描并返回设备信息
    public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            BleDevice bleDevice = deviceAdapter.getDevice(position);
            // Rows without an address are ignored, so the screen stays open.
            if (bleDevice != null && !TextUtils.isEmpty(bleDevice.getAddress())) {
                // Scanning stops before the result is set and the activity finishes.
                bleManager.stopScan(DeviceScanActivity.this);

                Intent intent = new Intent();
                // The result carries five extras under these fixed keys.
                intent.putExtra("DEV_ADDRESS", bleDevice.getAddress());
                intent.putExtra("DEV_TYPE", bleDevice.getType());
                intent.putExtra("DEV_MODEL", bleDevice.getModel());
                intent.putExtra("DEV_NAME", bleDevice.getName());
                intent.putExtra("DEV_CODE", bleDevice.getCode());
                setResult(RESULT_OK, intent);

                finish();
            }
        }
    };

    public final void openGpsSettings(View view) {
        LocationUtil.openLocationSettings(context3);
    }



}
