/*
 * Lists the user's saved Bluetooth devices and lets them be added, connected, configured and
 * removed. onCreate wires the BLE manager's state, connect and RSSI listeners plus a broadcast
 * receiver, and these callbacks update per-device signal levels in the list adapter and re-render
 * the long-press settings popup. A long press stores selectedDevice, which the popup, the
 * anti-loss dialog, the number picker and the receiver then read. Popup rows send commands through
 * the device's BleController and put their switch back when a send fails. Results from the scan
 * and lost-setting screens return through onActivityResultCompat, keyed by request code.
 */
package com.solrerel.voice.module.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.databinding.DialogLostSettingsBinding;
import com.solrerel.voice.databinding.PopupItemDeviceSettingsBinding;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.Device;
import com.solrerel.voice.model.dao.DataBaseDao;
import com.solrerel.voice.module.main.adapter.DevicelistAdapter;
import com.solrerel.voice.module.main.view.SlidingDrawer;
import com.solrerel.voice.module.power.activity.AlarmListActivity;
import com.solrerel.voice.module.power.activity.LostSetActivity;
import com.solrerel.voice.module.power.activity.SecretaryFunctionActivity;
import com.solrerel.voice.module.power.activity.SensitivityActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.service.BluetoothService;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.util.AppUtils;
import com.solrerel.voice.util.CommonUtils;
import com.solrerel.voice.view.CustomNumberPicker;
import com.solrerel.voice.view.DialogIOSAlert;
import com.solrerel.voice.view.IconKeySwitchItemView;
import com.solrerel.voice.view.NavView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.evdenex.app.telphone.core.BleManager;

import unnamed.AccountApi;
import unnamed.AppExecutors;
import unnamed.BleController;
import unnamed.BleDevice;
import unnamed.CommandRequest;
import unnamed.ConnectListener;
import unnamed.DeviceHelper;
import unnamed.DeviceStateListener;
import unnamed.DeviceTaskManager;
import unnamed.RssiListener;
import unnamed.ToastUtil;
import unnamed.UserApi;

public class DeviceListActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    /**
     * Sensitivity labels indexed by a device's sensitivity level minus one, so levels 1 to 5 map
     * to the five entries; showLostSettingsDialog reads level 3 as index 2, the third label.
     */
    public static final int[] alarmLabels = new int[] {
            R.string.str_alarm_a,
            R.string.str_alarm_b,
            R.string.str_alarm_c,
            R.string.str_alarm_d,
            R.string.str_alarm_e
    };

    public KProgressHUD progressHud;
    public final Handler handler = new Handler();
    public RelativeLayout noDeviceView;
    public SlidingDrawer slidingDrawer;
    /**
     * Time of the last accepted list tap in epoch milliseconds; starting at 0 lets the first tap
     * through the one-second debounce in itemClickListener.
     */
    public long lastClickTime;

    /**
     * Holds this activity once onCreate runs; used as the Context and, cast to Activity, as the
     * launcher for other screens.
     */
    public Context context2;
    public BleManager bluetoothManager;

    /**
     * True when opened from the main menu; initViews reads it from the launch extra, and it
     * decides whether the left nav icon opens the drawer or finishes the screen.
     */
    public boolean fromMainMenu = false;
    public DataBaseDao dataBaseDao;
    /**
     * Device chosen by the latest long press; refreshPopup, showNumberPicker,
     * showLostSettingsDialog and the receiver's close-lost branch read it, so it must be set
     * before the popup is shown.
     */
    public Device selectedDevice;

    public DevicelistAdapter deviceAdapter;

    public DeviceActionReceiver actionReceiver;

    /**
     * Recreated on every long press; refreshPopup and the toggle handlers write to whichever
     * binding is current.
     */
    public PopupItemDeviceSettingsBinding popupBinding;
    public Dialog popupDialog;

    /**
     * Set when the anti-loss dialog is built and left in place afterwards, so returned results and
     * picker choices update the rows of the last built dialog; it is null until then, which every
     * writer checks.
     */
    public DialogLostSettingsBinding lostSettingsBinding;

    /**
     * The flag travels under "KEY_DATA"; initViews defaults it to true, so an intent without it
     * behaves as a main-menu launch.
     */
    public static void start(Activity activity, boolean isFromMenu) {
        Intent intent = new Intent(activity, DeviceListActivity.class);
        intent.putExtra("KEY_DATA", isFromMenu);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main_device_list);
        context2 = this;
        dataBaseDao = new DataBaseDao(this);
        // The three listeners registered here are removed in onDestroy using the same field
        // instances; the fields are created with the activity, before this line runs.
        bluetoothManager = BleManager.getInstance(this).addStateListener(stateListener).addConnectListener(connectListener).addRssiListener(rssiListener);
        deviceAdapter = new DevicelistAdapter(this);
        initViews();
        initData();
        registerActionReceiver();
        // Task manager steps run in this order: init, start, then sync.
        DeviceTaskManager.getInstance().initTasks();
        DeviceTaskManager.getInstance().startTasks();
        DeviceTaskManager.getInstance().syncTasks();
        // Turns off the service's automatic adding of devices while this screen runs;
        // onLostSwitchToggle turns it back on for anti-loss devices. Nothing happens when no
        // service instance is active.
        BluetoothService service = BluetoothService.getActiveInstance();
        if (service != null) {
            service.setAutoAddDevice(false);
        }
    }

    @Override
    public void onDestroy() {
        // Unhooks the listeners before super.onDestroy so the manager stops calling into this
        // finished activity; the receiver registered in onCreate is unregistered here too.
        bluetoothManager.removeStateListener(stateListener).removeConnectListener(connectListener).removeRssiListener(rssiListener);
        unregisterReceiver(actionReceiver);
        super.onDestroy();
    }

    /**
     * Registered as not exported, so broadcasts for these four actions from other apps are not
     * delivered; DeviceActionReceiver handles them.
     */
    public final void registerActionReceiver() {
        actionReceiver = new DeviceActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrerel.voice.ACTION_STOP_LOST_ALARM");
        filter.addAction("com.solrerel.voice.ACTION_BLE_DEVICE_CONNECT_STATE_CHANGE");
        filter.addAction("com.solrerel.voice.ACTION_ADD_BT_DEVICE");
        filter.addAction("com.solrerel.voice.ACTION_CLOSE_LOST_FUNCTION");
        ContextCompat.registerReceiver(context2, actionReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public final DeviceStateListener stateListener = new DeviceStateListener() {

        // A fresh connection shows full signal (100) at once and re-renders the popup two seconds
        // later through the handler.
        @Override
        public void onConnected(BleDevice device) {
            String address = device.getAddress();
            deviceAdapter.updateRssi(address, 100);
            // The Handler was built with the activity on the main thread, so the delayed refresh
            // runs there; refreshPopup itself returns early if no popup is open at that moment.
            handler.postDelayed(this::refresh, 2000L);
        }

        @Override
        public void onDisconnected(boolean isActiveDisconnect, BleDevice device) {
            String address = device.getAddress();
            deviceAdapter.updateRssi(address, 0);
            refreshPopup();
        }

        public final void refresh() {
            refreshPopup();
        }
    };

    public final RssiListener rssiListener = new RssiListener() {

        @Override
        public void onRssiChanged(BleDevice device, int rssi) {
            // The 0..1 fraction becomes a whole percentage for the adapter, truncated by the int
            // cast.
            int progress = (int) (rssiToProgress(rssi) * 100);
            String address = device.getAddress();
            deviceAdapter.updateRssi(address, progress);
        }

        // Maps an RSSI clamped to [-90, -40] dBm onto [0, 1]
        public final float rssiToProgress(int rssi) {
            if (rssi > -40) {
                rssi = -40;
            }
            if (rssi < -90) {
                rssi = -90;
            }
            // After clamping, adding 90 gives 0..50 and dividing by 50 gives the fraction.
            // Example: -65 dBm becomes 25, then 0.5, shown as 50; -30 dBm clamps to -40, giving
            // 1.0 and 100; -100 dBm clamps to -90, giving 0.
            rssi += 90;
            return rssi / 50f;
        }
    };

    public final ConnectListener connectListener = new ConnectListener() {

        @Override
        public void onStateChanged(BleDevice device, boolean connecting) {
            refreshPopup();
        }

        @Override
        public void onDeviceConnected(BleDevice device) {
            String address = device.getAddress();
            deviceAdapter.updateRssi(address, 100);
            handler.postDelayed(this::refresh, 2000L);
        }

        public final void refresh() {
            refreshPopup();
        }
    };

    /**
     * Re-renders the open settings popup for selectedDevice from the controller's cached values
     * and the connection state. It returns at once unless a popup dialog exists, has a binding and
     * is showing, so listener callbacks can call it whether or not a popup is open.
     */
    public final void refreshPopup() {
        Dialog popup = popupDialog;
        if (popup == null || popupBinding == null || !popup.isShowing()) {
            return;
        }
        // Every row is first put back to its default visibility before the checks below hide some;
        // without this reset a row hidden while the device was disconnected would stay hidden
        // after it reconnects. The set-default button starts hidden here.
        popupBinding.btnSetDefaultDevice.setVisibility(View.GONE);
        popupBinding.btnConnectDevice.setVisibility(View.VISIBLE);
        popupBinding.btnDeleteDevice.setVisibility(View.VISIBLE);
        popupBinding.btnShutdownDevice.setVisibility(View.VISIBLE);
        popupBinding.btnSendSosClickTimes.setVisibility(View.VISIBLE);
        popupBinding.btnSwitchBleMode.setVisibility(View.VISIBLE);
        popupBinding.iksStandbyAutoShutdown.setVisibility(View.VISIBLE);
        popupBinding.iksEarDetection.setVisibility(View.VISIBLE);
        popupBinding.iksBootPrompt.setVisibility(View.VISIBLE);
        popupBinding.iksFindHeadphones.setVisibility(View.VISIBLE);
        popupBinding.iksPttExtensionLine.setVisibility(View.VISIBLE);
        popupBinding.iksDeviceAssociation.setVisibility(View.VISIBLE);
        popupBinding.ikvLostSettings.setVisibility(View.VISIBLE);
        popupBinding.ikvRadarSetting.setVisibility(View.VISIBLE);
        popupBinding.ikvSecretaryFunction.setVisibility(View.VISIBLE);
        popupBinding.ikvDeviceInfo.setVisibility(View.VISIBLE);

        String address = selectedDevice.getDevAddr();
        BleController controller = bluetoothManager.getOrCreateBleController(address);
        AccountBean accountBean = EvdenexIMApp.getInstance().getAccountOrDefault();

        // The label names the action the button will take: disconnect when connected, connect
        // otherwise.
        if (bluetoothManager.isDeviceConnected(address)) {
            popupBinding.btnConnectDevice.setText(R.string.str_disconnect_device);
        } else {
            popupBinding.btnConnectDevice.setText(R.string.str_connect_device);
        }
        if (controller.isDeviceType3501()) {
            popupBinding.btnSwitchBleMode.setText(R.string.str_switch_to_ble_mode);
        } else {
            popupBinding.btnSwitchBleMode.setText(R.string.str_switch_to_spp_mode);
        }
        // Switch states come from fields cached on the controller, which the toggle handlers
        // update after a successful send; standby auto-shutdown shows open whenever reportInterval
        // is above 0.
        popupBinding.btnSendSosClickTimes.setText(getString(R.string.str_click_key_send_sos, controller.getSosClickCount()));
        popupBinding.iksStandbyAutoShutdown.setSwitchOpen(controller.reportInterval > 0);
        popupBinding.iksEarDetection.setSwitchOpen(controller.flag74Enabled);
        popupBinding.iksBootPrompt.setSwitchOpen(controller.flag76Enabled);
        popupBinding.iksFindHeadphones.setSwitchOpen(controller.featureFlagA);
        popupBinding.iksPttExtensionLine.setSwitchOpen(controller.featureFlagC);
        // The association switch is open only when the account has association turned on and its
        // associated serial equals this address ignoring case, e.g. "ab12" against "AB12".
        boolean switchOpen = accountBean.isDeviceAssociationOpened() && address.equalsIgnoreCase(accountBean.getAssociatedDeviceSerial());
        popupBinding.iksDeviceAssociation.setSwitchOpen(switchOpen);

        // While connected, rows are hidden according to DeviceHelper checks for this address and
        // the controller's bleAbility flags; more than one check can hide the SOS button.
        if (bluetoothManager.isDeviceConnected(address)) {
            if (DeviceHelper.supportsOneKeyOff(address)) {
                popupBinding.btnShutdownDevice.setVisibility(View.GONE);
            }
            if (controller.bleAbility.getCategory() != 1) {
                popupBinding.btnSendSosClickTimes.setVisibility(View.GONE);
            }
            if (controller.bleAbility.isSecretary() && DeviceHelper.isSecretaryEnabled()) {
                popupBinding.btnSendSosClickTimes.setVisibility(View.GONE);
            }
            if (!DeviceHelper.supportsStandbyTimeout(address)) {
                popupBinding.iksStandbyAutoShutdown.setVisibility(View.GONE);
            }
            if (!DeviceHelper.supportsInEar(address)) {
                popupBinding.iksEarDetection.setVisibility(View.GONE);
            }
            if (!DeviceHelper.supportsBootTone(address)) {
                popupBinding.iksBootPrompt.setVisibility(View.GONE);
            }
            if (!controller.bleAbility.isFindme()) {
                popupBinding.iksFindHeadphones.setVisibility(View.GONE);
            }
            if (!controller.ledEnabled) {
                popupBinding.iksPttExtensionLine.setVisibility(View.GONE);
            }
            if (!controller.bleAbility.isRelated()) {
                popupBinding.iksDeviceAssociation.setVisibility(View.GONE);
            }
            if (DeviceHelper.supportsAntiLoss(address)) {
                popupBinding.ikvLostSettings.setVisibility(View.GONE);
            }
            if (!controller.bleAbility.isRadar()) {
                popupBinding.ikvRadarSetting.setVisibility(View.GONE);
            }
            if (!controller.bleAbility.isSecretary()) {
                popupBinding.ikvSecretaryFunction.setVisibility(View.GONE);
            }
            // Connected anti-loss-type devices lose the default, connect and delete buttons; other
            // devices keep them and lose the BLE-mode switch only when the ability lacks SPP.
            if (DeviceHelper.isAntiLossType(address)) {
                popupBinding.btnSetDefaultDevice.setVisibility(View.GONE);
                popupBinding.btnConnectDevice.setVisibility(View.GONE);
                popupBinding.btnDeleteDevice.setVisibility(View.GONE);
            } else if (!controller.bleAbility.isSpp()) {
                popupBinding.btnSwitchBleMode.setVisibility(View.GONE);
            }
        } else {
            // While disconnected, all device-command rows and the info row are hidden, leaving
            // connect, delete and cancel; anti-loss-type devices also lose connect.
            popupBinding.btnShutdownDevice.setVisibility(View.GONE);
            popupBinding.btnSendSosClickTimes.setVisibility(View.GONE);
            popupBinding.btnSwitchBleMode.setVisibility(View.GONE);
            popupBinding.iksStandbyAutoShutdown.setVisibility(View.GONE);
            popupBinding.iksEarDetection.setVisibility(View.GONE);
            popupBinding.iksBootPrompt.setVisibility(View.GONE);
            popupBinding.iksFindHeadphones.setVisibility(View.GONE);
            popupBinding.iksPttExtensionLine.setVisibility(View.GONE);
            popupBinding.iksDeviceAssociation.setVisibility(View.GONE);
            popupBinding.ikvLostSettings.setVisibility(View.GONE);
            popupBinding.ikvRadarSetting.setVisibility(View.GONE);
            popupBinding.ikvSecretaryFunction.setVisibility(View.GONE);
            popupBinding.ikvDeviceInfo.setVisibility(View.GONE);
            if (DeviceHelper.isAntiLossType(address)) {
                popupBinding.btnSetDefaultDevice.setVisibility(View.GONE);
                popupBinding.btnConnectDevice.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the list, empty view and nav bar; deviceAdapter must already exist because it is
     * attached here, which is why onCreate creates it first.
     */
    public void initViews() {
        NavView navView = findViewById(R.id.navView);
        navView.setOnNavListener(this::onNavClick);
        noDeviceView = findViewById(R.id.device_no_connect);
        ListView listView = (ListView) findViewById(R.id.list_devices);
        listView.setAdapter(deviceAdapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        noDeviceView.setOnClickListener(this::onEmptyViewClick);
        slidingDrawer = findViewById(R.id.slidingDrawer);
        // A missing extra defaults to true, the main-menu layout.
        fromMainMenu = getIntent().getBooleanExtra("KEY_DATA", true);
        if (fromMainMenu) {
            setSwipeBackEnabled(false);
            navView.setLeftIcon(R.drawable.nav_menu_icon);
            setBadgeView(navView.getUnreadTip());
        } else {
            // Opened from elsewhere: swipe-back keeps the base class setting, the drawer gets lock
            // mode 1, and the left icon becomes a back arrow that finishes.
            slidingDrawer.setDrawerLockMode(1);
            navView.setLeftIcon(R.drawable.nav_back_icon);
        }
        findViewById(R.id.tv_delete_all_device).setOnClickListener(this);
        findViewById(R.id.tv_reset_bluetooth).setOnClickListener(this);
        findViewById(R.id.device_addimg).setOnClickListener(this);
    }

    /**
     * The left icon opens the drawer from the start edge or closes the screen depending on
     * fromMainMenu; the right icon starts a scan only after the permission check passes, so a tap
     * that brings up the permission dialog does not scan.
     */
    public final void onNavClick(NavView.NavButton navButton) {
        switch (navButton) {
            case LeftBtnIcon:
                if (fromMainMenu) {
                    slidingDrawer.openDrawer(Gravity.START);
                } else {
                    finish();
                }
                break;
            case RightBtnIcon:
                if (checkBluetoothPermission()) {
                    startScan();
                }
                break;
        }
    }

    public void initData() {
        loadDeviceList();
    }

    /**
     * Reads every stored device, queues one background settings sync per device and fills the
     * adapter synchronously, so the list appears before any sync has finished. The empty view is
     * updated afterwards to match the new count.
     */
    public void loadDeviceList() {
        List<Device> devices = dataBaseDao.getAllDevices();
        List<Device> arrayList = new ArrayList<>();
        for (int i = 0; i < devices.size(); i++) {
            Device device = devices.get(i);
            // Each iteration's device is its own effectively final local, so each queued task
            // syncs the device it was created for.
            AppExecutors.getInstance().getBackgroundExecutor().execute(() -> syncDeviceSettings(device));
            arrayList.add(device);
        }
        deviceAdapter.replaceDevices(arrayList);
        updateEmptyView();
    }


    /**
     * Runs on a background executor thread; only connected devices are queried, and the request
     * chosen depends on the controller's protocol family. Disconnected devices are skipped with no
     * retry.
     */
    public final void syncDeviceSettings(Device device) {
        String address = device.getDevAddr();
        if (bluetoothManager.isDeviceConnected(address)) {
            BleController controller = bluetoothManager.getOrCreateBleController(address);
            if (controller.isProtocol2Device()) {
                controller.requestBattery();
                // Spaces the battery and version requests 50 ms apart; the sleep blocks only this
                // background thread, not the UI thread.
                SystemClock.sleep(50L);
                controller.requestVersion();
            } else if (controller.isProtocol1Device()) {
                // Sends command 18 with a one-byte zero payload, plus commands 59, 74, 76 and 203
                // only where the ability or DeviceHelper reports the feature; unsupported ones are
                // passed as null in their slots.
                controller.sendCommandsAsync(new CommandRequest(18, new byte[1]), controller.bleAbility.isStandbytimeout() ? new CommandRequest(59, null) : null, DeviceHelper.supportsInEar(device.getDevAddr()) ? new CommandRequest(74, null) : null, controller.bleAbility.isBoottone() ? new CommandRequest(76, null) : null, controller.bleAbility.isFindme() ? new CommandRequest(203, null) : null);
            } else if (controller.isProtocolFour() && controller.bleAbility.isBattery()) {
                // Protocol-four devices are queried only when their ability reports battery
                // support.
                controller.requestInfoB();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        // Dispatches the three views registered in initViews: the add image opens the scan screen
        // directly, not for a result, while delete-all and reset-Bluetooth open confirm dialogs.
        int id = v.getId();
        if (id != R.id.device_addimg) {
            if (id != R.id.tv_delete_all_device) {
                if (id == R.id.tv_reset_bluetooth) {
                    showResetBluetoothDialog();
                }
            } else {
                showDeleteAllDialog();
            }
        } else {
            startActivity(new Intent(this, DeviceScanActivity.class));
        }
    }

    public final void showDeleteAllDialog() {
        // Nothing to confirm when the list is empty, so no dialog is shown.
        if (deviceAdapter == null || deviceAdapter.getCount() == 0) {
            return;
        }
        new DialogIOSAlert(this)
                .setTitleText(getString(R.string.str_delete_all_device))
                .setMessageText(getString(R.string.str_delete_all_device_tip))
                .setNegativeButton(getString(R.string.common_cancel), null)
                .setPositiveButton(getString(R.string.common_confirm), this::deleteAllDevices)
                .setCancelable(true)
                .showDialog();
    }

    public final void deleteAllDevices(View v) {
        removeAllDevices();
    }

    public final void showResetBluetoothDialog() {
        String tip = getString(R.string.str_reset_bluetooth_tip);
        // On Android 13 (TIRAMISU) and later a second tip text replaces the first.
        String message = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? getString(R.string.str_reset_bluetooth_tip2) : tip;
        new DialogIOSAlert(this)
                .setTitleText(getString(R.string.str_reset_bluetooth))
                .setMessageText(message)
                .setNegativeButton(getString(R.string.common_cancel), null)
                .setPositiveButton(getString(R.string.common_confirm), this::resetBluetooth)
                .setCancelable(true)
                .showDialog();
    }

    public final void resetBluetooth(View v) {
        ensureBluetoothReady();
    }


    /**
     * With Bluetooth on, shows a cancellable spinner that onScanTimeout dismisses 5000 ms later;
     * with Bluetooth off, opens the system Bluetooth settings.
     */
    public final void ensureBluetoothReady() {
        if (bluetoothManager.isBluetoothEnabled()) {
            if (bluetoothManager.isBluetoothEnabled()) {
                showProgress();
                handler.postDelayed(this::onScanTimeout, 5000L);
            } else {
                AppUtils.openBluetoothSettings(context2);
            }
            return;
        }
        if (!bluetoothManager.isBluetoothEnabled()) {
            AppUtils.openBluetoothSettings(context2);
        }
    }

    public final void onScanTimeout() {
        bluetoothManager.isBluetoothEnabled();
        dismissProgress();
    }

    private void showProgress() {
        // Replaces progressHud with a new HUD on each call; dismissProgress only dismisses the
        // latest one.
        progressHud = KProgressHUD.create(context2)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.str_please_wait))
                .setCancellable(true)
                .setAnimationSpeed(2)
                .show();
    }

    private void dismissProgress() {
        KProgressHUD hud = progressHud;
        if (hud != null && hud.isShowing()) {
            progressHud.dismiss();
        }
    }

    /**
     * Shows a looping picker for the selected device. direction 1 edits the light duration, sent
     * to the device as command 33; any other value edits the ignore delay in minutes, stored in
     * the database. The device is reread from the database so the preselected delay reflects the
     * latest stored value.
     */
    public final void showNumberPicker(int direction) {
        Device device = dataBaseDao.getDevice(selectedDevice.getDevAddr());
        CustomNumberPicker picker = new CustomNumberPicker(context2);
        ArrayList<String> items = new ArrayList<>();
        if (direction == 1) {
            items.add(getString(R.string.cannot_close));
            items.add(getString(R.string.str_d_minutes, 10));
            items.add(getString(R.string.str_d_minutes, 30));
            items.add(getString(R.string.str_d_minutes, 60));
            picker.setTitle(getString(R.string.sound_and_light_duration_setting));
        } else {
            // Items run from "1" to "59"; 60 is not offered.
            for (int i = 1; i < 60; i++) {
                items.add(String.valueOf(i));
            }
            picker.setTitle(getString(R.string.dialog_delay_title));
            picker.setUnit(getString(R.string.str_minutes));
        }
        picker.setLoop(true).setItems(items).setOnResultListener(new CustomNumberPicker.OnResultListener() {
            @Override
            public void cancel() {
            }

            @Override
            public void onSelected(String s) {
                if (direction == 1) {
                    int key = 0;
                    // The picked label is matched back to minutes by comparing it with freshly
                    // formatted strings: the 10-minute label gives 10, and the cannot-close label
                    // matches none and leaves 0.
                    if (getString(R.string.str_d_minutes, 10).equals(s)) {
                        key = 10;
                    } else if (getString(R.string.str_d_minutes, 30).equals(s)) {
                        key = 30;
                    } else if (getString(R.string.str_d_minutes, 60).equals(s)) {
                        key = 60;
                    }
                    // The dialog row changes only when the send reports success and the lost
                    // dialog exists; a failed send leaves the old label shown.
                    if (bluetoothManager.getOrCreateBleController(device.getDevAddr()).sendWithCommand(33, (byte) key) && lostSettingsBinding != null) {
                        lostSettingsBinding.ikvLightDuration.setValue(s);
                        return;
                    }
                    return;
                }
                // Delay labels are plain numbers, so "15" parses to 15, which is shown with the
                // minute suffix, written for this address in the database and confirmed with a
                // toast.
                int duration = Integer.parseInt(s);
                if (lostSettingsBinding != null) {
                    lostSettingsBinding.ikvIgnoreTime.setValue(String.format("%s " + getString(R.string.str_setting_min), duration));
                }
                dataBaseDao.setIgnoreDuration(duration, device.getDevAddr());
                ToastUtil.showLong(context2, getString(R.string.dialog_delay_successful));
            }
        });
        if (direction == 1) {
            int setting = bluetoothManager.getOrCreateBleController(device.getDevAddr()).wifiSetting;
            // Preselects from the controller's cached wifiSetting: 10, 30 and 60 pick the matching
            // label, and any other value, e.g. 0 or 45, picks cannot-close.
            picker.showWithSelectedText(setting != 10 ? setting != 30 ? setting != 60 ? getString(R.string.cannot_close) : getString(R.string.str_d_minutes, 60) : getString(R.string.str_d_minutes, 30) : getString(R.string.str_d_minutes, 10));
        } else {
            // Preselects using the stored ignore duration cast to int.
            picker.showWithSelected((int) device.getDevIgnoreDuration());
        }
    }

    /**
     * Returns true when AppUtils reports the Bluetooth permission set as held. Otherwise it shows
     * an explanation dialog whose confirm requests them with code 101 and returns false; callers
     * then stop, and the user has to repeat the action after granting.
     */
    public final boolean checkBluetoothPermission() {
        if (AppUtils.hasPermissions(AppUtils.getBluetoothPermissions())) {
            return true;
        }
        new DialogIOSAlert(context2).setTitleText(getString(R.string.str_request_permission_title_txt)).setMessageText(getString(R.string.search_ble_request_permission_tips)).setNegativeButton(getString(R.string.common_cancel), null).setPositiveButton(getString(R.string.common_confirm), this::requestPermission).showDialog();
        return false;
    }

    public final void requestPermission(View v) {
        ActivityCompat.requestPermissions(this, AppUtils.getBluetoothPermissions(), 101);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            boolean allGranted = true;
            if (grantResults.length > 0) {
                int length = grantResults.length;
                int i = 0;
                while (true) {
                    if (i < length) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            i++;
                        } else {
                            allGranted = false;
                            break;
                        }
                    } else {
                        break;
                    }
                }
            } else {
                allGranted = false;
            }
            if (!allGranted) {
                showLocationPermissionDialog();
            }
        }
    }

    public final void showLocationPermissionDialog() {
        new DialogIOSAlert(this).setTitleText(getString(R.string.str_request_permission_title_txt)).setMessageText(getString(R.string.str_request_location_permission_txt)).setNegativeButton(getString(R.string.common_cancel), null).setPositiveButton(getString(R.string.str_auto_run_go_setting_txt), this::openAppSettings).showDialog();
    }

    public final void openAppSettings(View v) {
        AppUtils.openAppDetail(context2, -1);
    }

    /**
     * With Bluetooth off only a dialog appears; otherwise the scan screen opens with request code
     * 1, whose result onActivityResultCompat saves.
     */
    public final void startScan() {
        if (!bluetoothManager.isBluetoothEnabled()) {
            showBluetoothOffDialog();
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, DeviceScanActivity.class);
        startActivityForVfResult(intent, 1);
    }

    private void showBluetoothOffDialog() {
        // Not cancelable, so the user must pick a button; the positive one opens Bluetooth
        // settings only if Bluetooth is still off by then.
        new DialogIOSAlert(this).setTitleText(getString(R.string.bluetooth_close)).setMessageText(getString(R.string.blue_message)).setCancelable(false).setNegativeButton(getString(R.string.common_cancel), null).setPositiveButton(getString(R.string.str_openBlue), this::openBluetoothSettings).showDialog();
    }

    public final void openBluetoothSettings(View v) {
        if (!bluetoothManager.isBluetoothEnabled()) {
            AppUtils.openBluetoothSettings(context2);
        }
    }

    @Override
    public void onActivityResultCompat(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String address = data.getStringExtra("DEV_ADDRESS");
            int type = data.getIntExtra("DEV_TYPE", -1);
            int model = data.getIntExtra("DEV_MODEL", -1);
            String name = data.getStringExtra("DEV_NAME");
            String code = data.getStringExtra("DEV_CODE");
            Device device = new Device();
            device.setDevAddr(address);
            device.setDevName(name);
            device.setDevType(type);
            device.setDevModel(model);
            device.setDevCode(code);
            if (dataBaseDao.isDeviceExists(address)) {
                ToastUtil.show(this, R.string.toast_dev_alread);
            } else {
                dataBaseDao.saveDevice(name, address, type, model, code);
                Device device2 = dataBaseDao.getDevice(address);
                deviceAdapter.addDevice(device2);
                BluetoothService service = BluetoothService.getActiveInstance();
                if (service != null && !service.isDeviceTypeConnected(address)) {
                    service.connectOrScan(address, false);
                }
                if (!TextUtils.isEmpty(code)) {
                    uploadDeviceInfo(name, code, address);
                }
            }
            updateEmptyView();
        }
        if (data == null) {
            return;
        }
        // Request 1 also reaches this switch and falls through to the default case.
        switch (requestCode) {
            case 21:
                String stringExtra = data.getStringExtra(SensitivityActivity.levelTextExtra);
                if (lostSettingsBinding != null) {
                    lostSettingsBinding.ikvLostLevel.setValue(stringExtra);
                    return;
                }
                return;
            case 22:
                String stringExtra2 = data.getStringExtra(LostSetActivity.resultExtra);
                if (lostSettingsBinding != null) {
                    lostSettingsBinding.ikvRemindMode.setValue(stringExtra2);
                    return;
                }
                return;
            case 23:
                String stringExtra3 = data.getStringExtra(AlarmListActivity.alarmPathExtra);
                if (lostSettingsBinding != null && stringExtra3 != null) {
                    // The ringtone path is shown without its extension, e.g. "chime.ogg" becomes
                    // "chime".
                    lostSettingsBinding.ikvRemindRingtone.setValue(stringExtra3.replace(".ogg", ""));
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Posts the new device's name, code and address to the user API; the anonymous callback
     * subclass overrides nothing, so DefaultNetCallback's own handling applies.
     */
    public final void uploadDeviceInfo(String name, String code, String mac) {
        UserApi.getInstance().setHardwareDevice(name, code, mac, new DefaultNetCallback(context2) {
        });
    }

    /**
     * Shows the no-device view when the adapter is empty and hides it otherwise; the null guard
     * covers calls made before the view and adapter fields are set.
     */
    public final void updateEmptyView() {
        int visibility;
        if (noDeviceView == null || deviceAdapter == null) {
            return;
        }
        RelativeLayout relativeLayout = noDeviceView;
        if (deviceAdapter.getCount() == 0) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        relativeLayout.setVisibility(visibility);
    }

    public final void onEmptyViewClick(View v) {
        if (checkBluetoothPermission()) {
            startScan();
        }
    }

    public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            if (!checkBluetoothPermission()) {
                return;
            }
            // Debounce of 1000 ms: with a tap accepted at 5000, one at 5600 is ignored and one at
            // 6100 is accepted. The permission check runs before the debounce, so a tap stopped by
            // it does not update lastClickTime.
            if (System.currentTimeMillis() - lastClickTime >= 1000) {
                lastClickTime = System.currentTimeMillis();
                Device device = deviceAdapter.getDevice(pos);
                // Connected devices open their device screen; others get a connect request through
                // the service, when one is active, plus a connecting toast; with Bluetooth off
                // only the dialog appears.
                if (bluetoothManager.isBluetoothEnabled()) {
                    if (!bluetoothManager.isDeviceConnected(device.getDevAddr())) {
                        BluetoothService service = BluetoothService.getActiveInstance();
                        if (service != null) {
                            service.connectOrScan(device.getDevAddr(), false);
                        }
                        ToastUtil.show(context2, R.string.str_device_are_connected);
                    } else {
                        DeviceHelper.openDeviceActivity((Activity) context2, device.getDevAddr(), false);
                    }
                } else {
                    showBluetoothOffDialog();
                }
            }
        }
    };

    public final AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
            // Stores the pressed item as selectedDevice before building the popup, since the
            // popup's refresh and actions read it. Returning true consumes the long press so the
            // short-click handler does not also fire.
            selectedDevice = (Device) parent.getItemAtPosition(pos);
            showDevicePopup();
            return true;
        }
    };

    /**
     * Builds a fresh bottom-sheet popup for selectedDevice and binds each row to its handler. The
     * controller, service instance, address and account are captured now, so the handlers keep
     * using them for as long as this popup stays open.
     */
    public final void showDevicePopup() {
        BluetoothService service = BluetoothService.getActiveInstance();
        String address = selectedDevice.getDevAddr();
        BleController controller = bluetoothManager.getOrCreateBleController(address);
        AccountBean accountBean = EvdenexIMApp.getInstance().getAccountOrDefault();
        popupBinding = PopupItemDeviceSettingsBinding.inflate(getLayoutInflater());
        popupDialog = new Dialog(context2, R.style.BottomDialogTheme);
        popupDialog.setContentView(popupBinding.getRoot());
        Window window = popupDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The dialog must be showing before refreshPopup runs, because that method returns early
        // for a hidden popup.
        popupDialog.show();
        DeviceHelper.loadDeviceThumbnail(popupBinding.ivDeviceIcon, address);
        popupBinding.tvDeviceName.setText(selectedDevice.getDevName());
        refreshPopup();
        popupBinding.btnSetDefaultDevice.setOnClickListener(this::setDefaultDevice);
        popupBinding.btnConnectDevice.setOnClickListener(v -> {
            toggleConnection(address, controller, service, v);
        });
        popupBinding.btnDeleteDevice.setOnClickListener(this::removeSelectedDevice);
        popupBinding.btnShutdownDevice.setOnClickListener(v -> {
            onReconnectClick(controller, service, address, v);
        });
        popupBinding.btnSendSosClickTimes.setOnClickListener(v -> {
            toggleSosCount(controller, v);
        });
        popupBinding.btnSwitchBleMode.setOnClickListener(v -> {
            toggleBleMode(controller, address, v);
        });
        // Rows map to handlers by lambda, not by name: standby auto-shutdown goes to onSosToggle,
        // ear detection to onAntiLostToggle, boot prompt to onShockToggle, find headphones to
        // onFindMeToggle and the PTT extension line to onRadarToggle.
        popupBinding.iksStandbyAutoShutdown.setOnIKVItemListener((target, checked) -> onSosToggle(controller, target, checked));
        popupBinding.iksEarDetection.setOnIKVItemListener((target, checked) -> onAntiLostToggle(controller, target, checked));
        popupBinding.iksBootPrompt.setOnIKVItemListener((target, checked) -> onShockToggle(controller, target, checked));
        popupBinding.iksFindHeadphones.setOnIKVItemListener((target, checked) -> onFindMeToggle(controller, target, checked));
        popupBinding.iksPttExtensionLine.setOnIKVItemListener((target, checked) -> onRadarToggle(controller, target, checked));
        popupBinding.iksDeviceAssociation.setOnIKVItemListener((target, checked) -> {
            onAssociationToggle(accountBean, address, target, checked);
        });
        popupBinding.ikvLostSettings.setOnClickListener(this::openLostSettings);
        popupBinding.ikvRadarSetting.setOnClickListener(v -> {
            openDeviceSettings(address, v);
        });
        popupBinding.ikvSecretaryFunction.setOnClickListener(this::openSecretarySettings);
        popupBinding.ikvDeviceInfo.setOnClickListener(v -> {
            openDeviceSettingsBySerial(address, v);
        });
        popupBinding.btnCancel.setOnClickListener(this::dismissPopup);
    }

    /**
     * Sends command 77 with 1 for on and 0 for off. Success records the state in featureFlagC,
     * which refreshPopup reads for the PTT row; failure flips the switch back so it matches the
     * device.
     */
    public final void onRadarToggle(BleController controller, IconKeySwitchItemView.ClickTarget target, boolean checked) {
        if (controller.sendRawCommand(77, (byte) (checked ? 1 : 0))) {
            controller.featureFlagC = checked;
        } else {
            popupBinding.iksPttExtensionLine.setSwitchOpen(!checked);
        }
    }

    /**
     * Same pattern with command 202 and featureFlagA for the find-headphones row.
     */
    public final void onFindMeToggle(BleController controller, IconKeySwitchItemView.ClickTarget target, boolean checked) {
        if (controller.sendRawCommand(202, (byte) (checked ? 1 : 0))) {
            controller.featureFlagA = checked;
        } else {
            popupBinding.iksFindHeadphones.setSwitchOpen(!checked);
        }
    }

    /**
     * Sends command 75 with the byte inverted from the switch, 0 for on and 1 for off, and records
     * the switch state in flag76Enabled for the boot-prompt row; a failed send flips the switch
     * back.
     */
    public final void onShockToggle(BleController controller, IconKeySwitchItemView.ClickTarget target, boolean checked) {
        if (controller.sendRawCommand(75, (byte) (!checked ? 1 : 0))) {
            controller.flag76Enabled = checked;
        } else {
            popupBinding.iksBootPrompt.setSwitchOpen(!checked);
        }
    }

    /**
     * Turning ear detection on sends command 73 with 2 when the stored model is 2006 and 1
     * otherwise; turning it off sends 0. Success updates flag74Enabled, and turning off also sets
     * subVersion to 2; failure restores the switch to its prior state.
     */
    public final void onAntiLostToggle(BleController controller, IconKeySwitchItemView.ClickTarget target, boolean checked) {
        if (checked) {
            if (controller.sendRawCommand(73, selectedDevice.getDevModel() == 2006 ? (byte) 2 : (byte) 1)) {
                controller.flag74Enabled = true;
                return;
            } else {
                popupBinding.iksEarDetection.setSwitchOpen(false);
                return;
            }
        }
        if (controller.sendRawCommand(73, (byte) 0)) {
            controller.flag74Enabled = false;
            controller.subVersion = 2;
        } else {
            popupBinding.iksEarDetection.setSwitchOpen(true);
        }
    }

    /**
     * Sends command 58 with two bytes, 60 then 0 for on or 0 then 0 for off, and mirrors that into
     * reportInterval as 60 or 0, which refreshPopup turns back into the switch state.
     */
    public final void onSosToggle(BleController controller, IconKeySwitchItemView.ClickTarget target, boolean checked) {
        byte input = (byte) (checked ? 60 : 0);
        if (controller.sendRawCommand(58, input, (byte) 0)) {
            controller.reportInterval = !checked ? 0 : 60;
        } else {
            popupBinding.iksStandbyAutoShutdown.setSwitchOpen(!checked);
        }
    }

    /**
     * Closes the popup and moves the selected device to the top of the adapter's list.
     */
    public final void setDefaultDevice(View v) {
        popupDialog.dismiss();
        deviceAdapter.moveToTop(selectedDevice);
        ToastUtil.show(context2, R.string.str_has_set_default_device);
    }

    public final void removeSelectedDevice(View v) {
        popupDialog.dismiss();
        removeDevice(selectedDevice);
    }

    /**
     * Handles the shutdown button. Protocol-2 devices get a shutdown request; others get command
     * 51 and are disconnected only if that send succeeds. The disconnect waits 200 ms on the
     * handler so the command is issued before the link is dropped.
     */
    public final void onReconnectClick(BleController controller, BluetoothService service, String address, View v) {
        popupDialog.dismiss();
        if (controller.isProtocol2Device()) {
            controller.requestShutdown();
            handler.postDelayed(() -> service.disconnectDevice(address), 200L);
        } else {
            if (controller.sendRawCommand(51, (byte) 0)) {
                handler.postDelayed(() -> service.disconnectDevice(address), 200L);
            }
        }
    }

    public final void toggleSosCount(BleController controller, View v) {
        int count = controller.getSosClickCount();
        // Alternates the SOS click count: 2 becomes 3, while 3 or any other value, e.g. 1, becomes
        // 2; the new count is saved on the controller and shown on the button.
        int i = count == 2 ? 3 : 2;
        controller.saveSosClickCount(i);
        popupBinding.btnSendSosClickTimes.setText(getString(R.string.str_click_key_send_sos, i));
    }

    /**
     * Type-3501 controllers get command 201; others are disconnected through the manager with its
     * flag set to true, followed by a profile connection state query.
     */
    public final void toggleBleMode(BleController controller, String address, View v) {
        popupDialog.dismiss();
        if (controller.isDeviceType3501()) {
            controller.sendRawCommand(201);
        } else {
            bluetoothManager.disconnectDevice(address, true);
            bluetoothManager.requestProfileConnectionState();
        }
    }

    /**
     * Connected: sends command 90 with 3 before disconnecting through the service. Not connected:
     * requests a connect and shows the connecting toast. The list is redrawn in both cases.
     */
    public final void toggleConnection(String address, BleController controller, BluetoothService service, View v) {
        popupDialog.dismiss();
        if (bluetoothManager.isDeviceConnected(address)) {
            controller.sendRawCommand(90, (byte) 3);
            service.disconnectDevice(address);
        } else {
            service.connectOrScan(address, false);
            ToastUtil.show(context2, R.string.str_device_are_connected);
        }
        deviceAdapter.notifyDataSetChanged();
    }

    public final void dismissPopup(View v) {
        popupDialog.dismiss();
    }

    public final void openLostSettings(View v) {
        popupDialog.dismiss();
        showLostSettingsDialog();
    }

    /**
     * Removes all devices except connected anti-loss-type ones. The index only advances past a
     * kept device; after a removal it stays put, relying on removeDevice taking the entry out of
     * the adapter so the next device moves into that slot. Example: [A kept, B, C] checks A at 0,
     * moves to 1, removes B, then finds C at 1.
     */
    public final void removeAllDevices() {
        int index = 0;
        while (deviceAdapter.getCount() > index) {
            Device device = deviceAdapter.getDevice(index);
            // Connected anti-loss devices are kept in the list
            if (DeviceHelper.isAntiLossType(device.getDevAddr()) && bluetoothManager.isDeviceConnected(device.getDevAddr())) {
                index++;
                continue;
            }
            removeDevice(device);
        }
    }

    /**
     * Tells the device to release before forgetting it: protocol-2 devices get brightness mode 30,
     * then command 90 with 3 is sent, then it is disconnected through the service or, without one,
     * through the manager directly. The database marks the address deleted, the adapter's scanning
     * address is cleared with an empty string and the row is removed.
     */
    public final void removeDevice(Device device) {
        BleController controller = bluetoothManager.getOrCreateBleController(device.getDevAddr());
        if (controller.isProtocol2Device()) {
            controller.setBrightnessMode(30);
        }
        controller.sendRawCommand(90, (byte) 3);
        BluetoothService service = BluetoothService.getActiveInstance();
        if (service != null) {
            service.disconnectDevice(device.getDevAddr());
        } else {
            bluetoothManager.disconnect(device.getDevAddr());
        }
        dataBaseDao.markDeleted(device.getDevAddr());
        deviceAdapter.setScanning("");
        deviceAdapter.removeDevice(device);
        updateEmptyView();
    }


    /**
     * Handles the four actions registered in registerActionReceiver; broadcasts with a null or
     * empty action are ignored.
     */
    public class DeviceActionReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            switch (action) {
                case "com.solrerel.voice.ACTION_BLE_DEVICE_CONNECT_STATE_CHANGE":
                    String address = intent.getStringExtra("devAddress");
                    // Passes the address from the "devAddress" extra to the adapter's scanning
                    // marker.
                    deviceAdapter.setScanning(address);
                    break;
                case "com.solrerel.voice.ACTION_ADD_BT_DEVICE":
                    String address1 = intent.getStringExtra("devAddress");
                    // The added device is read back from the database by its address before being
                    // shown.
                    Device device = dataBaseDao.getDevice(address1);
                    deviceAdapter.addDevice(device);
                    updateEmptyView();
                    break;
                case "com.solrerel.voice.ACTION_STOP_LOST_ALARM":
                    deviceAdapter.notifyDataSetChanged();
                    break;
                case "com.solrerel.voice.ACTION_CLOSE_LOST_FUNCTION":
                    String address2 = intent.getStringExtra("devAddress");
                    // Turns the lost switch off only when a lost dialog was built and the
                    // broadcast names the selected device; broadcasts for other devices are
                    // ignored.
                    if (lostSettingsBinding != null && selectedDevice != null && Objects.equals(address2, selectedDevice.getDevAddr())) {
                        lostSettingsBinding.iksLostSwitch.setSwitchOpen(false);
                    }
                    break;
            }
        }
    }

    /**
     * Builds the anti-loss dialog from the stored record rather than the list copy. Rows open
     * sub-screens that return as requests 21 to 23, or the pickers, and the light-duration row
     * appears only when the controller's wifiSettingFlag is set.
     */
    public final void showLostSettingsDialog() {
        Device device = dataBaseDao.getDevice(selectedDevice.getDevAddr());
        BleController controller = bluetoothManager.getOrCreateBleController(device.getDevAddr());
        lostSettingsBinding = DialogLostSettingsBinding.inflate(getLayoutInflater());
        AlertDialog lostAlertDialog = new AlertDialog.Builder(this).create();
        lostSettingsBinding.iksLostSwitch.setSwitchOpen(device.isAllowAntiLost());
        // Expects a sensitivity level between 1 and 5, the size of alarmLabels.
        lostSettingsBinding.ikvLostLevel.setValue(getString(alarmLabels[device.getSensitivityLevel() - 1]));
        String descriptionString = "";
        // The reminder summary joins enabled modes: beep only if the device allows it and the
        // ability has a buzzer, then bell and vibrate each prefixed with a space, so bell alone
        // shows as a space followed by the bell label.
        if (device.isAllowBeepAlarm() && controller.bleAbility.isBuzzer()) {
            descriptionString = descriptionString + getString(R.string.str_setting_beep);
        }
        if (device.isAllowBell()) {
            descriptionString = descriptionString + " " + getString(R.string.str_setting_beel);
        }
        if (device.isAllowVibrate()) {
            descriptionString = descriptionString + " " + getString(R.string.str_setting_shock);
        }
        lostSettingsBinding.ikvRemindMode.setValue(descriptionString);
        String alarmPath = device.getAlarmPath();
        // The alarm path must be non-null; its extension is stripped for display.
        lostSettingsBinding.ikvRemindRingtone.setValue(alarmPath.replace(".ogg", ""));
        long devIgnoreDuration = device.getDevIgnoreDuration();
        lostSettingsBinding.ikvIgnoreTime.setValue(String.format("%d " + getString(R.string.str_setting_min), devIgnoreDuration));
        lostSettingsBinding.iksLostSwitch.setOnIKVItemListener((target, open) -> onLostSwitchToggle(device, controller, lostAlertDialog, target, open));
        lostSettingsBinding.ikvLostLevel.setOnClickListener(v -> {
            openSensitivitySettings(device, v);
        });
        lostSettingsBinding.ikvRemindMode.setOnClickListener(v -> {
            openLostSet(device, v);
        });
        lostSettingsBinding.ikvRemindRingtone.setOnClickListener(v -> {
            openAlarmList(device, v);
        });
        lostSettingsBinding.ikvIgnoreTime.setOnClickListener(this::openDelayPicker);
        if (!controller.wifiSettingFlag) {
            lostSettingsBinding.ikvLightDuration.setVisibility(View.GONE);
        } else {
            int wifiSetting = controller.wifiSetting;
            // Same mapping as the picker: 10, 30 or 60 give minute labels, anything else the
            // cannot-close label.
            lostSettingsBinding.ikvLightDuration.setValue(wifiSetting != 10 ? wifiSetting != 30 ? wifiSetting != 60 ? getString(R.string.cannot_close) : getString(R.string.str_d_minutes, 60) : getString(R.string.str_d_minutes, 30) : getString(R.string.str_d_minutes, 10));
            lostSettingsBinding.ikvLightDuration.setOnClickListener(this::openSoundPicker);
        }
        lostAlertDialog.setView(lostSettingsBinding.getRoot());
        lostAlertDialog.show();
        AppUtils.fitDialog(lostAlertDialog);
    }


    /**
     * Turning on an anti-loss-type device only re-enables the service's auto-add, sends command
     * 201 and closes the dialog, without writing the database. In other cases protocol-2 devices
     * get feature flag 2 set to the switch state, and the database stores 1 or 0 before the list
     * is redrawn.
     */
    public final void onLostSwitchToggle(Device device, BleController controller, AlertDialog alert, IconKeySwitchItemView.ClickTarget target, boolean switchOn) {
        if (DeviceHelper.isAntiLossType(device.getDevAddr()) && switchOn) {
            BluetoothService service = BluetoothService.getActiveInstance();
            if (service != null) {
                service.setAutoAddDevice(true);
            }
            controller.sendRawCommand(201);
            alert.dismiss();
            return;
        }
        if (controller.isProtocol2Device()) {
            controller.setFeatureFlag((byte) 2, switchOn);
        }
        dataBaseDao.setAllowAntiLost(switchOn ? 1 : 0, device.getDevAddr());
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * The target device reaches the sub-screen through the static
     * DeviceSettingActivity.currentDevice, which must be set before launching; the result comes
     * back as request 21. The next two launchers follow the same pattern with 22 and 23.
     */
    public final void openSensitivitySettings(Device device, View v) {
        DeviceSettingActivity.currentDevice = device;
        startActivityForVfResult(new Intent(context2, SensitivityActivity.class), 21);
    }

    public final void openLostSet(Device device, View v) {
        DeviceSettingActivity.currentDevice = device;
        startActivityForVfResult(new Intent(context2, LostSetActivity.class), 22);
    }

    public final void openAlarmList(Device device, View v) {
        DeviceSettingActivity.currentDevice = device;
        startActivityForVfResult(new Intent(context2, AlarmListActivity.class), 23);
    }

    public final void openDelayPicker(View v) {
        showNumberPicker(0);
    }

    public final void openSoundPicker(View v) {
        showNumberPicker(1);
    }

    public final void openSecretarySettings(View v) {
        popupDialog.dismiss();
        SecretaryFunctionActivity.launch((Activity) context2);
    }

    public final void openDeviceSettingsBySerial(String address, View v) {
        popupDialog.dismiss();
        DeviceSettingActivity.startForDevice((Activity) context2, address);
    }

    public final void openDeviceSettings(String address, View v) {
        popupDialog.dismiss();
        DeviceSettingActivity.startForDeviceType((Activity) context2, address);
    }

    /**
     * Turning the switch off, or turning it on while the account has no association yet, calls the
     * server directly. Turning it on while an association already exists first asks for the login
     * password.
     */
    public final void onAssociationToggle(AccountBean accountBean, String address, IconKeySwitchItemView.ClickTarget target, boolean checked) {
        if (!accountBean.isDeviceAssociationOpened() || !checked) {
            setAssociation(checked, address, popupBinding.iksDeviceAssociation);
        } else {
            showAddLabelDialog(address, popupBinding.iksDeviceAssociation);
        }
    }

    /**
     * Shows a bottom-sheet password prompt. Cancelling, through back or the close icon, resets the
     * originating switch to off; a correct password dismisses instead, which does not fire the
     * cancel listener, so the switch stays on.
     */
    public final void showAddLabelDialog(String deviceSerialNum, IconKeySwitchItemView originSwitch) {
        View view = View.inflate(context2, R.layout.view_add_label, null);
        Dialog dialog = new Dialog(context2, R.style.BottomDialogTheme);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
        dialog.setOnCancelListener(dialog1 -> {
            originSwitch.setSwitchOpen(false);
        });

        View btnClose = view.findViewById(R.id.iv_close);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        EditText edtInput = view.findViewById(R.id.edit_text);
        TextView tvTip = view.findViewById(R.id.tv_tips);
        Button btnConfirm = view.findViewById(R.id.btn_confirm);
        btnClose.setOnClickListener((v) -> dismissDialog(dialog, v));
        tvTitle.setText(R.string.verify_login_password);
        edtInput.setHint(R.string.login_input_pwd_hint);
        // Shows the keyboard 200 ms after the dialog appears.
        edtInput.postDelayed(() -> showSoftInput(edtInput), 200L);
        edtInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Confirm is enabled only while the input is non-empty, and any edit hides the
                // previous failure tip.
                btnConfirm.setEnabled(s.length() > 0);
                tvTip.setVisibility(View.GONE);
            }

            public void afterTextChanged(Editable s) {
            }
        });
        btnConfirm.setEnabled(false);
        btnConfirm.setOnClickListener((v) -> verifyPasswordAndAssociate(edtInput, dialog, deviceSerialNum, originSwitch, tvTip, v));
    }

    /**
     * Uses cancel rather than dismiss so the dialog's cancel listener resets the switch.
     */
    public static void dismissDialog(Dialog dialog, View v) {
        dialog.cancel();
    }

    public static void showSoftInput(EditText editText) {
        CommonUtils.showKeyboard(editText);
    }

    /**
     * Compares the trimmed input with the stored "pwd" preference; when none is stored, the
     * non-null input never matches. A match closes the dialog and proceeds; a mismatch shows the
     * failure tip and keeps the dialog open.
     */
    public final void verifyPasswordAndAssociate(EditText edtInput, Dialog dialog, String deviceSerialNum, IconKeySwitchItemView originSwitch, TextView tvTip, View v) {
        String savedPassword = AppPrefs.getGlobalPrefs().getString("pwd", null);
        String inputPwd = edtInput.getText().toString().trim();
        if (Objects.equals(savedPassword, inputPwd)) {
            dialog.dismiss();
            setAssociation(true, deviceSerialNum, originSwitch);
        } else {
            tvTip.setText(R.string.udisk_verify_password_failed);
            tvTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the association change to the account API and updates the local account only after a
     * successful result. The serial is upper-cased when enabling, e.g. "a1b2" becomes "A1B2", and
     * sent as an empty string when disabling.
     */
    public final void setAssociation(boolean status, String deviceSerialNum, IconKeySwitchItemView originSwitch) {
        String targetSerialNum = status ? deviceSerialNum.toUpperCase() : "";
        DefaultNetCallback callback = new DefaultNetCallback(context2, true) {
            @Override
            public void onBusinessResult(int i, String str, String data, long dataLength, String header) {
                ToastUtil.show(context2, R.string.udisk_setting_succeed);
                AccountBean account = EvdenexIMApp.getInstance().getAccountOrDefault();
                account.setDeviceAssociationStatus(status ? 1 : 0);
                account.setAssociatedDeviceSerial(targetSerialNum);
                EvdenexIMApp.getInstance().saveAccount(account);
            }

            @Override
            public void handleError(int statusCode, String errorMessage) {
                super.handleError(statusCode, errorMessage);
                // On a failed request the switch is set back to the opposite of the requested
                // state, after the base class has handled the error.
                originSwitch.setSwitchOpen(!status);
            }
        };
        AccountApi.getInstance().setDeviceAssociationStatus(status ? 1 : 0, targetSerialNum, callback);
    }
}
