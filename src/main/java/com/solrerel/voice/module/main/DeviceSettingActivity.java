/*
 * Lets the user view and change the settings of one stored device over BLE. onCreate loads the
 * device record for the address extra into the static currentDevice and registers a state listener
 * and a data listener with the shared BleManager. onResume or onConnected then binds the views and
 * queries the device. Replies arrive in deviceDataListener, which decodes bytes into fields and
 * posts view work with runOnUiThread. User edits go the other way through the device's
 * BleController; the mode, delay and switch items keep a new value only when the send reports
 * success. A Handler repeats the status poll with message 10001 and syncs the lost switch with
 * message 0x1, and bindViews must run before refreshDeviceState because the refresh code reads the
 * views it looks up.
 */
package com.solrerel.voice.module.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.alex.alexswitch.ISwitch;
import com.google.android.material.textfield.TextInputLayout;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseActivity;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.entity.Device;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.model.dao.DataBaseDao;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.power.activity.AlarmListActivity;
import com.solrerel.voice.module.power.activity.ChargeLimitActivity;
import com.solrerel.voice.module.power.activity.DischargeLimitActivity;
import com.solrerel.voice.module.power.activity.LostSetActivity;
import com.solrerel.voice.module.power.activity.SensitivityActivity;
import com.solrerel.voice.module.power.view.MaterialRippleLayout;
import com.solrerel.voice.module.sos.SosSelectFriendActivity;
import com.solrerel.voice.module.speaker.user.EditNicknameActivity;
import com.solrerel.voice.network.Payload;
import com.solrerel.voice.popwin.ListBottomPushMenu;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.util.AppUtils;
import com.solrerel.voice.util.CommonUtils;
import com.solrerel.voice.util.MessageSender;
import com.solrerel.voice.view.CustomNumberPicker;
import com.solrerel.voice.view.DatePickerView;
import com.solrerel.voice.view.DialogIOSAlert;
import com.solrerel.voice.view.IconKeySwitchItemView;
import com.solrerel.voice.view.IconKeyValueItemView;
import com.solrerel.voice.view.NavView;
import com.solrerel.voice.view.bubbleseekbar.BubbleSeekBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.evdenex.app.telphone.core.BleDeviceAbility;
import net.evdenex.app.telphone.core.BleManager;
import net.evdenex.app.telphone.core.PowerState;

import unnamed.AppExecutors;
import unnamed.BleCallback;
import unnamed.BleController;
import unnamed.BleDevice;
import unnamed.BleStateListener;
import unnamed.CommandRequest;
import unnamed.DeviceHelper;
import unnamed.McsLogger;
import unnamed.ToastUtil;
import unnamed.UserDao;

public class DeviceSettingActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    /**
     * Static, so SensingSeekBarListener and every instance of this screen share it. The BLE
     * listeners treat null as "accept any device" and otherwise drop events for other addresses.
     * It is re-read from DataBaseDao on connect, on reload and on the close-lost broadcast.
     */
    public static Device currentDevice;
    /**
     * Model number of currentDevice, copied in onCreate and onConnected. It picks the charge
     * option table in refreshFullInfo and decides whether beep and flash appear in the alarm text
     * (not for 100). For devices without a device code it also decides which rows bindViews shows
     * (1 to 13).
     */
    public static int deviceModel = -1;
    /**
     * Shared BleManager obtained in onCreate; every command goes through getOrCreateBleController
     * with currentDevice's address.
     */
    private BleManager deviceManager;
    // 1 shows only the radar sensing settings
    private int activityType = 0;
    /**
     * Copied from the device record before the info methods use it. They read
     * alarmNames[sensitivityLevel - 1], so only levels 1 to 5 can be shown there.
     */
    private int sensitivityLevel = -1;
    private DataBaseDao deviceDao;

    private TextView devNameText;
    private TextView devVersionText;
    private IconKeyValueItemView deviceIdItem;
    private TextView alarmText;
    private TextView distanceText;
    private TextView ringText;
    private TextView sleepText;
    private TextView delayText;
    private TextView chargeText;
    private TextView dischargeAText;
    private TextView dischargeBText;
     TextInputLayout nameInputLayout;
     TextInputLayout sleepInputLayout;
    private LinearLayout chargeLayout;
    private LinearLayout dischargeLayout;
    private LinearLayout sleepLayout;
    private ISwitch lostSwitch;
    private MaterialRippleLayout distanceRipple;
    private View distanceView;
    public long pollInterval = 100;
    /**
     * Only the left icon button reacts, closing the screen; other nav buttons do nothing.
     */
    private void onNavAction(NavView.NavButton button) {
        if (button == NavView.NavButton.LeftBtnIcon) {
            finish();
        }
    }

    /**
     * Five labels filled from string resources in onCreate; sensitivity level n shows alarmNames[n
     * - 1], so level 3 shows str_alarm_c.
     */
    private final String[]alarmNames=new String[5];
    private LinearLayout powerLayout;
    private LinearLayout dischargeDetailLayout;
    private TextView voltageCoffText;
    private TextView currentCoffText;
    private TextView currentVoltageText;
    private TextView currentCurrentText;
    private TextView accumulatedPowerText;
    /**
     * Last decoded accumulated energy. It is kept across status replies, so a reply of 15 bytes or
     * fewer redisplays the previous value.
     */
    private long accumulatedEnergy;
    /**
     * Static and shared by all instances. It is replaced by the controller's powerState when a
     * type-0 raw packet arrives, and refreshFullInfo reads it for the beep and flash parts of the
     * alarm text.
     */
    private static PowerState powerState = new PowerState();
    private LinearLayout infraredSettingLayout;
    private IconKeyValueItemView sensingModeItem;
    private IconKeyValueItemView lightOffDelayItem;
    private IconKeyValueItemView alarmDelayItem;
    private IconKeyValueItemView alarmLightModeItem;
    private IconKeyValueItemView alarmFortifyContactItem;
    private IconKeyValueItemView alarmFortifyRemarkItem;
    private IconKeyValueItemView alarmFortifyTimeItem;
    private IconKeySwitchItemView alarmLightSwitchItem;
    private IconKeySwitchItemView alarmSoundSwitchItem;
    private IconKeySwitchItemView lowPowerSwitchItem;
    /**
     * refreshFullInfo searches a per-model table for cmd16Value * 10 to pick the charge label
     * index. This table serves the default case; sensingModeDelayOptions serves models 2 and 4,
     * sensingPeriodOptions model 3, and alarmOptions models 5 and 6.
     */
    private final int[] modeDelayOptions = {500, 1000, 1500, 2000};
    private final int[] sensingModeDelayOptions = { 1000, 2000, 2200, 2300};
    private final int[] sensingDelayOptions = { 1000, 2000, 2200, 2300};
    private final int[] sensingPeriodOptions = { 900, 1500, 1500, 1800};
    private final int[] alarmPeriodOptions = { 1000, 2000, 2200, 2300};
    private final int[] alarmOptions = { 800, 1200, 1200, 1300};
    private final int[] fortifyOptions = { 800, 1200, 1200, 1300};
    private BubbleSeekBar sensingDistanceSeekBar;
    private BubbleSeekBar sensingBrightnessSeekBar;
    private TextView sensingDistanceText;
    private TextView lightBrightnessText;
    /**
     * Labels for the charge row, loaded in onCreate and swapped for charging_current_options_l on
     * model 3. chargingCurrentIndex indexes it; the index starts at 2 and keeps its last value
     * when no table entry matches.
     */
    private String[] chargingCurrentOptions;
    private int chargingCurrentIndex=2;
    /**
     * Hold "HH:MM" strings from the type-4 packet or the time picker. The picker preselects them,
     * and onFortifyTimeConfirm splits them on ':' to send four bytes.
     */
    private String fortifyStartTime;
    private String fortifyEndTime;
    /**
     * Raw level as sent to the device. Levels 0 and 1 display 0.5 m and higher levels display
     * level - 1 metres, so level 4 reads "(3m)".
     */
    private int sensingDistanceLevel;
    /**
     * Durations in seconds. nightLightDuration is used while sensingMode is 2 and
     * soundLightDuration otherwise, both in the delay picker and in the delay text.
     */
    private int nightLightDuration;
    private int soundLightDuration;
    /**
     * Held as 0 or 1 so they can be ORed directly into the 0x1C byte together with alarmLightMode.
     */
    private int alarmLightEnabled;
    private int alarmSoundEnabled;
    private int lastSensingMode;
    /**
     * Capability flags decoded from device replies. updateItemVisibility reads them to decide
     * which sensing rows appear, and showModePicker reads lightOffDelayEnabled and
     * alarmSoundAllowed to hide menu entries.
     */
    private boolean supportsInfrared;
    private boolean sensingDistanceEnabled;
    private boolean fortifyEnabled;
    private boolean alarmLightModeEnabled;
    private boolean alarmDelayEnabled;
    private boolean lightOffDelayEnabled;
    private boolean brightnessEnabled;
    private boolean alarmLightEnabledFlag;
    private boolean soundEnabledFlag;
    private boolean lowPowerAllowed;
    private boolean alarmSoundAllowed;
    /**
     * Index into array_sensing_mode; updateItemVisibility has a case for each of 0 to 3.
     * lastSensingMode keeps the previous value so that a change into or out of mode 2 can be
     * reported to contacts.
     */
    private int sensingMode;
    private int alarmLightMode;
    /**
     * Seconds. The type-4 packet gives minutes times 60 and the 0xE0 reply gives a 16-bit value.
     * The text maps 600, 1800 and 3600 to their labels and shows every other value as 30 seconds.
     */
    private int alarmDelaySeconds;
    /**
     * Owner id from the 0x64 reply. It stays 0 until that reply arrives, and for WiFi devices the
     * sensing section stays hidden unless it equals the signed-in account's uid.
     */
    private long ownerUid;

    /**
     * Opens the full settings screen for the device with this address; activityType stays 0.
     */
    public static void startForDevice(@NonNull Activity activity, String deviceId) {
        Intent intent = new Intent(activity, DeviceSettingActivity.class);
        intent.putExtra("devAddress", deviceId);
        activity.startActivity(intent);
    }

    /**
     * Same as startForDevice but also passes activity type 1, which limits the screen to the
     * sensing settings.
     */
    public static void startForDeviceType(@NonNull Activity activity, String deviceId) {
        Intent intent = new Intent(activity, DeviceSettingActivity.class);
        intent.putExtra("EXTRA_KEY_ACTIVITY_TYPE", 1);
        intent.putExtra("devAddress", deviceId);
        activity.startActivity(intent);
    }

    private LostFunctionReceiver lostReceiver;

    /**
     * On a matching broadcast it re-reads the device from the database and mirrors the anti-lost
     * flag into the switch and the distance row.
     */
    public class LostFunctionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!Objects.equals(intent.getAction(), "com.solrerel.voice.ACTION_CLOSE_LOST_FUNCTION")) {
                return;
            }
            String uid = intent.getStringExtra("devAddress");
            // Broadcasts for other addresses are ignored, and so is every broadcast while
            // currentDevice is null.
            if (currentDevice != null && Objects.equals(currentDevice.getDevAddr(), uid)) {
                currentDevice = deviceDao.getDevice(currentDevice.getDevAddr());
                // lostSwitch is assigned only in bindViews, so a broadcast that arrives earlier
                // refreshes the stored device but touches no view.
                if (lostSwitch == null) {
                    return;
                }
                lostSwitch.setIsOpen(currentDevice.isAllowAntiLost());
                if (currentDevice.isAllowAntiLost()) {
                    distanceRipple.setVisibility(View.VISIBLE);
                    distanceView.setVisibility(View.VISIBLE);
                } else {
                    distanceRipple.setVisibility(View.GONE);
                    distanceView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Registered in onCreate and removed in onDestroy. RECEIVER_EXPORTED lets broadcasts from
     * outside the app reach it as well.
     */
    private void registerLostReceiver() {
        lostReceiver = new LostFunctionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrerel.voice.ACTION_CLOSE_LOST_FUNCTION");
        ContextCompat.registerReceiver(context, lostReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
    }

    /**
     * Nulling the field makes a second call do nothing instead of unregistering twice.
     */
    private void unregisterLostReceiver() {
        if (lostReceiver != null) {
            unregisterReceiver(lostReceiver);
            lostReceiver = null;
        }
    }

    /**
     * Connection callbacks from BleManager. While currentDevice is set, both callbacks drop events
     * for other addresses.
     */
    private final BleStateListener deviceStateListener =new BleStateListener(){
        @Override
        public void onConnected(BleDevice device) {
            if (currentDevice != null) {
                if (!Objects.equals(currentDevice.getDevAddr(), device.getAddress())) {
                    return;
                }
            }
            // Re-reads the record so the views show stored values. It then binds the views before
            // refreshDeviceState, which needs the layouts that bindViews finds.
            currentDevice = deviceDao.getDevice(device.getAddress());
            deviceModel = currentDevice.getDevModel();
            bindViews();
            refreshDeviceState();
            showPowerLayout();
            findViewById(R.id.tv_tips).setVisibility(View.GONE);
        }

        @Override
        public void onDisconnected(boolean manually, BleDevice device) {
            if (currentDevice != null) {
                if (!Objects.equals(currentDevice.getDevAddr(), device.getAddress())) {
                    return;
                }
            }
            // Hides the power section and shows the disconnected tip; onResume shows the section
            // again.
            powerLayout.setVisibility(View.GONE);
            findViewById(R.id.tv_tips).setVisibility(View.VISIBLE);
        }
    };
    /**
     * Main-thread handler with two messages: 0x1 mirrors the anti-lost flag into the lost switch,
     * and 10001 polls the device status again.
     */
    public final Handler deviceHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // Sent by bindViews. The try block logs the exception instead of crashing if a
                // view or the device is missing.
                case 0x1:
                    try {
                        lostSwitch.setIsOpen(currentDevice.isAllowAntiLost());
                        if (currentDevice.isAllowAntiLost()) {
                            distanceRipple.setVisibility(View.VISIBLE);
                            distanceView.setVisibility(View.VISIBLE);
                        } else {
                            distanceRipple.setVisibility(View.GONE);
                            distanceView.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        McsLogger.log(e.toString());
                    }
                    break;
                // The send runs on the IO executor and the message re-posts itself, so once
                // started it repeats every 10 seconds until onDestroy removes 10001.
                // applyDeviceStatus also posts 10001 after each status reply.
                case 10001:
                    AppExecutors.getInstance().getIoExecutor().execute(() -> pollAck());
                    deviceHandler.sendEmptyMessageDelayed(10001, 10_000);
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }

        // Sends raw command 0x82 with up to four attempts 50 ms apart and stops at the first that
        // reports success. It sleeps between attempts, which is why it runs on the IO executor.
        private void pollAck() {
            BleController deviceController = deviceManager.getOrCreateBleController(currentDevice.getDevAddr());
            int maxRetry = 3;
            for (int i = 0; i <= maxRetry; i++) {
                if (deviceController.sendRawCommand(0x82)) {
                    break;
                }
                if (i < maxRetry) {
                    SystemClock.sleep(50);
                }
            }
        }
    });
    /**
     * Data callbacks from BleManager. They decode bytes into fields on the callback thread and
     * hand view updates to runOnUiThread.
     */
    private final BleCallback deviceDataListener =new BleCallback() {
        // Decodes a 0x82/0x55 status reply and fills the discharge detail rows. Missing bytes read
        // as 0, so a 4-byte reply still shows both coefficients while voltage and current show 0.
        private void applyDeviceStatus(byte[] status) {
            int h1, l1, h2, l2, voltage, current;
            // Each 16-bit value has its low byte first, e.g. bytes 0x10, 0x0E give 0x0E10 = 3600.
            h1 = status.length > 1 ? status[1] & 0xFF : 0;
            l1 = status.length > 1 ? status[0] & 0xFF : 0;
            h2 = status.length > 3 ? status[3] & 0xFF : 0;
            l2 = status.length > 3 ? status[2] & 0xFF : 0;
            // Bytes 4-5 and 6-7 hold the live voltage and current, also low byte first. The & 0xFF
            // stops sign extension for bytes above 127.
            voltage = status.length > 5 ? (status[5] & 0xFF) << 8 | status[4] & 0xFF : 0;
            current = status.length > 7 ? (status[7] & 0xFF) << 8 | status[6] & 0xFF : 0;
            // bytes 8..15 hold the accumulated energy, little endian
            if (status.length > 15) {
                // The 64-bit value is divided by 360000 with integer division, and again by 1000.0
                // for display. A raw 720000000 becomes 2000 and shows as "2.00 mWh".
                accumulatedEnergy = (((long) (status[15] & 0xFF) << 56) |
                        ((long) (status[14] & 0xFF) << 48) |
                        ((long) (status[13] & 0xFF) << 40) |
                        ((long) (status[12] & 0xFF) << 32) |
                        ((long) (status[11] & 0xFF) << 24) |
                        ((long) (status[10] & 0xFF) << 16) |
                        ((long) (status[9] & 0xFF) << 8) | (status[8] & 0xFF)) / 360000;
            }
            // The detail block becomes visible only once a reply has been decoded.
            dischargeDetailLayout.setVisibility(View.VISIBLE);
            voltageCoffText.setText(String.format(Locale.getDefault(), "%d mV", h1 << 8 | l1));
            currentCoffText.setText(String.format(Locale.getDefault(), "%d mA", h2 << 8 | l2));
            currentVoltageText.setText(String.format(Locale.getDefault(), "%d mV", voltage));
            currentCurrentText.setText(String.format(Locale.getDefault(), "%d mA", current));
            accumulatedPowerText.setText(String.format(Locale.getDefault(), "%.2f mWh", accumulatedEnergy / 1000.0));
            // Schedules the next poll 10 seconds after each reply, so polling continues while
            // replies keep arriving.
            deviceHandler.sendEmptyMessageDelayed(10001, 10_000);
        }

        // Shows the values taken from a 0xE0 reply: mode label, distance bar and text, both
        // delays, then row visibility.
        private void refreshAlarmDelaySettings() {
            String[] sensingModes = getResources().getStringArray(R.array.array_sensing_mode);
            // Values outside 0 to 3 leave the mode label unchanged instead of indexing the array.
            if (sensingMode >= 0 && sensingMode < 4) {
                sensingModeItem.setValue(sensingModes[sensingMode]);
            }
            sensingDistanceSeekBar.setProgress(sensingDistanceLevel);
            // The text reads the bar back after setProgress. Level 3 shows "(2m)", and levels 0
            // and 1 show "(0.5m)".
            sensingDistanceText.setText(sensingDistanceLevel <= 1 ?
                    String.format(Locale.getDefault(), "%s (%.1fm)", getString(R.string.sensing_distance), 0.5) :
                    String.format(Locale.getDefault(), "%s (%dm)", getString(R.string.sensing_distance), sensingDistanceSeekBar.getProgress() - 1));
            // This path always passes soundLightDuration for the delay text, while the type-4 path
            // picks the duration by mode.
            updateAlarmDelayText(alarmDelaySeconds);
            updateLightOffDelayText(soundLightDuration);
            updateItemVisibility();
        }

        // After a 0x64 reply only visibility changes, because ownerUid decides whether WiFi
        // devices show the sensing section.
        private void refreshLightSettings() {
            updateItemVisibility();
        }

        // Shows the values from a type-4 0x17 packet. Brightness and the low power state are
        // passed in because no field keeps them.
        private void applyAlarmLightSettings(int brightness, boolean lowPowerMode) {
            String[] sensingModes = getResources().getStringArray(R.array.array_sensing_mode);
            if (sensingMode >= 0 && sensingMode < 4) {
                sensingModeItem.setValue(sensingModes[sensingMode]);
            }
            // Mode 2 shows nightLightDuration, and any other mode shows soundLightDuration.
            updateLightOffDelayText(sensingMode == 2 ? nightLightDuration : soundLightDuration);
            updateAlarmDelayText(alarmDelaySeconds);
            String[] alarmLightModes = getResources().getStringArray(R.array.array_alarm_light_mode);
            if (alarmLightMode >= 0 && alarmLightMode < 4) {
                alarmLightModeItem.setValue(alarmLightModes[alarmLightMode]);
            }
            sensingDistanceSeekBar.setProgress(sensingDistanceLevel);
            sensingDistanceText.setText(sensingDistanceLevel <= 1 ?
                    String.format(Locale.getDefault(), "%s (%.1fm)", getString(R.string.sensing_distance), 0.5) :
                    String.format(Locale.getDefault(), "%s (%dm)", getString(R.string.sensing_distance), sensingDistanceSeekBar.getProgress() - 1));
            sensingBrightnessSeekBar.setProgress(brightness);
            lightBrightnessText.setText(String.format(Locale.getDefault(), "%s (%d)", getString(R.string.light_brightness), brightness));
            // Both times come from the same packet, e.g. "22:00 - 06:00".
            alarmFortifyTimeItem.setValue(fortifyStartTime + " - " + fortifyEndTime);
            alarmLightSwitchItem.setSwitchOpen(alarmLightEnabled == 1);
            alarmSoundSwitchItem.setSwitchOpen(alarmSoundEnabled == 1);
            lowPowerSwitchItem.setSwitchOpen(lowPowerMode);
            updateItemVisibility();
        }

        // After a 0x18 packet only the delay text is redrawn; in mode 2 it shows the new
        // nightLightDuration.
        private void refreshAlarmLightSettings() {
            updateLightOffDelayText(sensingMode == 2 ? nightLightDuration : soundLightDuration);
        }

        // Dispatches replies by cmd and subcmd. 0x82/0x55 is status for the full screen, 0xE0/0x55
        // carries sensing settings for activity type 1, and 0x64 carries the owner id.
        @Override
        public void onCommandData(@NonNull BleDevice device, int cmd, int subcmd, byte[] args) {
            if (currentDevice != null) {
                if (!Objects.equals(currentDevice.getDevAddr(), device.getAddress())) {
                    return;
                }
            }
            // Status replies are skipped on the sensing-only screen, which has no discharge detail
            // rows to fill.
            if (cmd == 0x82 && subcmd == 0x55) {
                if (activityType == 1) {
                    return;
                }
                runOnUiThread(() -> applyDeviceStatus(args));
            } else if (cmd == 0xE0 && subcmd == 0x55) {
                if (activityType != 1) {
                    return;
                }
                // Any 0xE0 reply marks the device as having the sensing section. Fortify rows are
                // enabled only for non-WiFi devices.
                supportsInfrared = true;
                fortifyEnabled = deviceManager.getOrCreateBleController(device.getAddress()).isWifiDevice() ? false : true;
                if (args.length > 0) {
                    // Byte 0 holds bit flags: bit 0 distance, bit 1 alarm sound allowed, bit 2
                    // alarm delay, bit 3 light-off delay. For example, 0x0B sets bits 0, 1 and 3
                    // and leaves alarmDelayEnabled false.
                    sensingDistanceEnabled = ((args[0] & 1) == 1);
                    alarmSoundAllowed = (((args[0] & 0xFF) >> 1) & 1) == 1;
                    alarmDelayEnabled = (((args[0] & 0xFF) >> 2) & 1) == 1;
                    lightOffDelayEnabled = (((args[0] & 0xFF) >> 3) & 1) == 1;
                }
                // Each group is read only when the reply is long enough, so a short reply keeps
                // the earlier values of the later fields.
                if (args.length > 2) {
                    sensingMode = args[1] & 0xFF;
                    // lastSensingMode follows the device value, so a later change in the picker is
                    // compared against what the device reported.
                    lastSensingMode = sensingMode;
                    sensingDistanceLevel = args[2] & 0xFF;
                }
                // Low byte first: args[3] = 0x58 and args[4] = 0x02 give 0x58 + 0x200 = 600
                // seconds, which shows as the 10 minute label.
                if (args.length > 4) {
                    alarmDelaySeconds = (args[3] & 0xFF) + ((args[4] & 0xFF) << 8);
                }
                if (args.length > 6) {
                    soundLightDuration = (args[5] & 0xFF) + ((args[6] & 0xFF) << 8);
                }
                runOnUiThread(() -> refreshAlarmDelaySettings());
            } else if (cmd == 0x64) {
                // Bytes 8 to 15 form the owner id, low byte first. A reply of 15 bytes or fewer
                // leaves ownerUid unchanged, but visibility is still recomputed below.
                if (args.length > 15) {
                    ownerUid = (long) (args[15] & 0xFF) << 56 |
                            (long) (args[14] & 0xFF) << 48 |
                            (long) (args[13] & 0xFF) << 40 |
                            (long) (args[12] & 0xFF) << 32 |
                            (long) (args[11] & 0xFF) << 24 |
                            (args[10] & 0xFF) << 16 |
                            (args[9] & 0xFF) << 8 |
                            args[8] & 0xFF;
                }
                runOnUiThread(() -> refreshLightSettings());
            }
        }

        // Type 0 refreshes the power state and the full info. Type 4 is read only on the
        // sensing-only screen, where byte 0 selects a 0x17 settings packet or a 0x18 night light
        // packet.
        @Override
        public void onRawData(@NonNull BleDevice device, int type, byte[] packet) {
            if (currentDevice != null) {
                if (!Objects.equals(currentDevice.getDevAddr(), device.getAddress())) {
                    return;
                }
            }
            BleController deviceController = deviceManager.getOrCreateBleController(device.getAddress());
            switch (type) {
                case 0:
                    // The static field is set before reloadDevice because the refreshFullInfo it
                    // posts reads powerState for the alarm text.
                    powerState = deviceController.powerState;
                    reloadDevice();
                    break;
                case 4:
                    if (activityType == 1) {
                        int mode = packet[0] & 0xFF;
                        // A 0x17 packet needs at least 12 bytes to reach the fortify times in
                        // bytes 8 to 11; shorter packets are ignored.
                        if (mode == 0x17 && packet.length > 11) {
                            // This packet turns the distance, fortify, alarm light mode and alarm
                            // delay rows on outright, whereas the 0xE0 path reads flags from bits.
                            sensingDistanceEnabled = true;
                            fortifyEnabled = true;
                            alarmLightModeEnabled = true;
                            alarmDelayEnabled = true;
                            sensingMode = packet[1] & 0xFF;
                            lastSensingMode = sensingMode;
                            sensingDistanceLevel = packet[2] & 0xFF;
                            // Bytes 3-4, low byte first, give the sound and light duration in
                            // seconds.
                            soundLightDuration = (packet[3] & 0xFF) + ((packet[4] & 0xFF) << 8);
                            // Byte 5 counts minutes, so 10 becomes 600 seconds and 0 becomes 0,
                            // which the text shows as the 30 second label.
                            alarmDelaySeconds = (packet[5] & 0xFF) * 60;
                            int alarmBrightness = packet[6] & 0xFF;
                            // byte 7 packs the alarm switches, the alarm light mode and feature flags
                            alarmLightEnabled = packet[7] & 1;
                            alarmSoundEnabled = ((packet[7] & 0xFF) >> 1) & 1;
                            // Example: byte 7 = 0xE5 (1110 0101) gives light on, sound off, light
                            // mode 1, the sound flag, infrared support and light-off delay. The
                            // light-off delay bit then also enables the alarm light and brightness
                            // rows.
                            alarmLightMode = ((packet[7] & 0xFF) >> 2) & 3;
                            soundEnabledFlag = (((packet[7] & 0xFF) >> 5) & 1) == 1;
                            supportsInfrared = (((packet[7] & 0xFF) >> 6) & 1) == 1;
                            lightOffDelayEnabled = (((packet[7] & 0xFF) >> 7) & 1) == 1;
                            // Only a set light-off delay bit turns these two flags on. A clear bit
                            // leaves them at their earlier values.
                            if (lightOffDelayEnabled) {
                                alarmLightEnabledFlag = true;
                                brightnessEnabled = true;
                            }
                            // Bytes 8-11 are start hour, start minute, end hour and end minute, so
                            // 22, 0, 6, 0 become "22:00" and "06:00".
                            fortifyStartTime = String.format(Locale.getDefault(), "%02d:%02d",
                                    packet[8] & 0xFF, packet[9] & 0xFF);
                            fortifyEndTime = String.format(Locale.getDefault(), "%02d:%02d",
                                    packet[10] & 0xFF, packet[11] & 0xFF);
                            boolean lowPowerEnabled = false;
                            // Byte 12 is optional: bit 0 is the current low power state and bit 7
                            // says whether the switch is offered at all.
                            if (packet.length > 12) {
                                lowPowerEnabled = (packet[12] & 1) == 1;
                                lowPowerAllowed = (((packet[12] & 0xFF) >> 7) & 1) == 1;
                            }
                            // Copied into an effectively final local so that the lambda can
                            // capture it.
                            boolean finalLowPowerEnabled = lowPowerEnabled;
                            runOnUiThread(() -> applyAlarmLightSettings(alarmBrightness, finalLowPowerEnabled));
                        } else if (mode == 0x18 && packet.length > 3) {
                            // Bytes 2-3, low byte first, give the night light duration in seconds.
                            nightLightDuration = (packet[2] & 0xFF) + ((packet[3] & 0xFF) << 8);
                            runOnUiThread(() -> refreshAlarmLightSettings());
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Lists the stored fortify contacts by name, joined with "、". An empty list sets an empty
     * value.
     */
    private void refreshFortifyContacts() {
        StringBuilder contactNames = new StringBuilder();
        List<Long> contactIds = CommonUtils.getFortifyContacts(context);
        if (!contactIds.isEmpty()) {
            UserDao userDao = new DBManager(context).getSessionDao();
            for (Long contactId : contactIds) {
                // The separator goes before every entry after the first. An id with no user record
                // adds a separator but no name.
                if (contactNames.length() > 0) {
                    contactNames.append("、");
                }
                UserBean contact = userDao.findUserByUid(contactId);
                if (contact != null) {
                    contactNames.append(contact.getName());
                }
            }
        }
        alarmFortifyContactItem.setValue(contactNames.toString());
    }

    /**
     * Sets which sensing rows are visible from the mode and the capability flags. Every sensing
     * refresh path ends here, so it must run after those fields change.
     */
    private void updateItemVisibility() {
        // on WiFi devices the settings are shown only to the owner
        boolean canShowInfrared = deviceManager.getOrCreateBleController(currentDevice.getDevAddr()).isWifiDevice() ? (ownerUid == EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong()) : true;
        if (!supportsInfrared || !canShowInfrared) {
            infraredSettingLayout.setVisibility(View.GONE);
            return;
        }
        infraredSettingLayout.setVisibility(View.VISIBLE);
        // The low power switch follows its own flag, whatever the mode.
        lowPowerSwitchItem.setVisibility(lowPowerAllowed ? View.VISIBLE : View.GONE);
        switch (sensingMode) {
            // Mode 0 hides every sensing row except the mode selector itself.
            case 0: {
                findViewById(R.id.ll_sensing_distance).setVisibility(View.GONE);
                alarmFortifyContactItem.setVisibility(View.GONE);
                alarmFortifyRemarkItem.setVisibility(View.GONE);
                alarmFortifyTimeItem.setVisibility(View.GONE);
                alarmDelayItem.setVisibility(View.GONE);
                alarmLightModeItem.setVisibility(View.GONE);
                alarmLightSwitchItem.setVisibility(View.GONE);
                alarmSoundSwitchItem.setVisibility(View.GONE);
                findViewById(R.id.ll_light_brightness).setVisibility(View.GONE);
                lightOffDelayItem.setVisibility(View.GONE);
                break;
            }
            // Mode 1 shows only distance, brightness and light-off delay, each behind its flag,
            // and its delay text uses soundLightDuration.
            case 1: {
                findViewById(R.id.ll_sensing_distance).setVisibility(sensingDistanceEnabled ? View.VISIBLE : View.GONE);
                alarmFortifyContactItem.setVisibility(View.GONE);
                alarmFortifyRemarkItem.setVisibility(View.GONE);
                alarmFortifyTimeItem.setVisibility(View.GONE);
                alarmDelayItem.setVisibility(View.GONE);
                alarmLightModeItem.setVisibility(View.GONE);
                alarmLightSwitchItem.setVisibility(View.GONE);
                alarmSoundSwitchItem.setVisibility(View.GONE);
                findViewById(R.id.ll_light_brightness).setVisibility(brightnessEnabled ? View.VISIBLE : View.GONE);
                lightOffDelayItem.setVisibility(lightOffDelayEnabled ? View.VISIBLE : View.GONE);
                updateLightOffDelayText(soundLightDuration);
                // The offset corrections are posted so that they run after layout has placed the
                // newly shown bars.
                sensingDistanceSeekBar.post(this::scrollSensingDistanceAgain);
                sensingBrightnessSeekBar.post(this::scrollLightBrightnessToTop);
                break;
            }
            // Mode 2 is the only mode with fortify and alarm rows, and its delay text uses
            // nightLightDuration.
            case 2: {
                findViewById(R.id.ll_sensing_distance).setVisibility(sensingDistanceEnabled ? View.VISIBLE : View.GONE);
                alarmFortifyContactItem.setVisibility(fortifyEnabled ? View.VISIBLE : View.GONE);
                alarmFortifyRemarkItem.setVisibility(fortifyEnabled ? View.VISIBLE : View.GONE);
                alarmFortifyTimeItem.setVisibility(alarmLightModeEnabled ? View.VISIBLE : View.GONE);
                alarmDelayItem.setVisibility(alarmDelayEnabled ? View.VISIBLE : View.GONE);
                alarmLightModeItem.setVisibility(alarmLightEnabledFlag ? View.VISIBLE : View.GONE);
                alarmLightSwitchItem.setVisibility(alarmLightEnabledFlag ? View.VISIBLE : View.GONE);
                alarmSoundSwitchItem.setVisibility(soundEnabledFlag ? View.VISIBLE : View.GONE);
                findViewById(R.id.ll_light_brightness).setVisibility(brightnessEnabled ? View.VISIBLE : View.GONE);
                lightOffDelayItem.setVisibility(lightOffDelayEnabled ? View.VISIBLE : View.GONE);
                updateLightOffDelayText(nightLightDuration);
                // With fortify on, the contacts and the saved remark are reloaded each time mode 2
                // is drawn.
                if (fortifyEnabled) {
                    refreshFortifyContacts();
                    alarmFortifyRemarkItem.setValue(AppPrefs.getCurrentUserPrefs().getStringOr("keyAlarmFortifyRemark", ""));
                }
                sensingDistanceSeekBar.post(this::scrollSensingDistanceToTop);
                sensingBrightnessSeekBar.post(this::scrollLightBrightnessAgain);
                break;
            }
            // Mode 3 shows only the distance row, behind its flag.
            case 3: {
                findViewById(R.id.ll_sensing_distance).setVisibility(sensingDistanceEnabled ? View.VISIBLE : View.GONE);
                alarmFortifyContactItem.setVisibility(View.GONE);
                alarmFortifyRemarkItem.setVisibility(View.GONE);
                alarmFortifyTimeItem.setVisibility(View.GONE);
                alarmDelayItem.setVisibility(View.GONE);
                alarmLightModeItem.setVisibility(View.GONE);
                alarmLightSwitchItem.setVisibility(View.GONE);
                alarmSoundSwitchItem.setVisibility(View.GONE);
                findViewById(R.id.ll_light_brightness).setVisibility(View.GONE);
                lightOffDelayItem.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Runs on every onResume and on each connect, whether or not the device is connected at
     * resume.
     */
    private void showPowerLayout() {
        powerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Request code 21 lets onActivityResultCompat put the returned alarm summary into alarmText.
     */
    private void openLostSettings() {
        startActivityForVfResult(new Intent(context, LostSetActivity.class), 21);
    }

    private void openAlarmList() {
        startActivityForVfResult(new Intent(context, AlarmListActivity.class), 23);
    }

    private void openChargeLimit() {
        startActivityForVfResult(new Intent(context, ChargeLimitActivity.class), 24);
    }

    /**
     * Routes results by request code. Codes 21 to 24 set a row's text from the extra that screen
     * returns, 1001 reloads the fortify contacts and 1002 re-reads the saved remark. Results other
     * than RESULT_OK change nothing.
     */
    @Override
    public void onActivityResultCompat(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            String result;
            switch (requestCode) {
                case 21: { // LostSetActivity - Alarm settings
                    result = data.getStringExtra(LostSetActivity.resultExtra);
                    alarmText.setText(result);
                    break;
                }
                case 22: { // SensitivityActivity - Distance settings
                    result = data.getStringExtra(SensitivityActivity.levelTextExtra);
                    distanceText.setText(result);
                    break;
                }
                case 23: { // AlarmListActivity - Ring settings
                    result = data.getStringExtra(AlarmListActivity.alarmPathExtra);
                    // The ".ogg" suffix is removed for display, so "tone.ogg" shows as "tone".
                    ringText.setText(result.replace(".ogg", ""));
                    break;
                }
                case 24: { // ChargeLimitActivity - Charge settings
                    result = data.getStringExtra(ChargeLimitActivity.currentExtra);
                    chargeText.setText(result);
                    break;
                }
                case 1001: {
                    refreshFortifyContacts();
                    break;
                }
                case 1002: {
                    alarmFortifyRemarkItem.setValue(AppPrefs.getCurrentUserPrefs().getStringOr("keyAlarmFortifyRemark", ""));
                    break;
                }
            }
        }
    }

    /**
     * Opens the discharge limit screen without waiting for a result; type is 17 or 18, passed by
     * the two discharge rows.
     */
    private void openDischargeLimit(int type) {
        Intent intent = new Intent(this, DischargeLimitActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /**
     * Target 1 picks a sensing mode and any other value picks an alarm light mode. In both cases
     * the chosen index is sent to the device as is.
     */
    private void showModePicker(int target) {
        ListBottomPushMenu bottomPushMenu = new ListBottomPushMenu(context);
        String[] items = getResources().getStringArray(target == 1 ? R.array.array_sensing_mode : R.array.array_alarm_light_mode);
        bottomPushMenu.addArrayItems(items);
        bottomPushMenu.setOnBottomPushMenuListener(new ListBottomPushMenu.BottomPushMenuListener() {
            @Override
            public void onItemClick(int selectedIndex) {
                BleController deviceController = deviceManager.getOrCreateBleController(currentDevice.getDevAddr());
                boolean isSuccess;
                if (target == 1) {
                    // Protocol 1 devices take the whole sensing set in one 0xDF packet. The
                    // current distance, alarm delay and sound-light duration are re-sent with the
                    // new mode, each 16-bit value low byte first.
                    if (deviceController.isProtocol1Device()) {
                        isSuccess = deviceController.sendRawCommand(0xDF,
                                (byte) selectedIndex,
                                (byte) sensingDistanceLevel,
                                (byte) (alarmDelaySeconds & 0xff),
                                (byte) ((alarmDelaySeconds >> 8) & 0xff),
                                (byte) (soundLightDuration & 0xff),
                                (byte) ((soundLightDuration >> 8) & 0xff));
                    } else {
                        // Other devices take the mode alone with command 0x17.
                        isSuccess = deviceController.sendWithCommand(0x17, (byte) selectedIndex);
                    }
                } else {
                    // The byte packs light on in bit 0, sound in bit 1 and the light mode from bit
                    // 2, so light 1, sound 0, mode 2 gives 1 | 0 | 8 = 9.
                    isSuccess = deviceController.sendWithCommand(0x1C,
                            (byte) (alarmLightEnabled | (alarmSoundEnabled << 1) | (selectedIndex << 2)));
                }
                // On a failed send the menu stays open and no field or label changes.
                if (isSuccess) {
                    if (target == 1) {
                        sensingMode = selectedIndex;
                        sensingModeItem.setValue(getResources().getStringArray(R.array.array_sensing_mode)[selectedIndex]);

                        // Protocol 2 devices that enter mode 2 also get a time sync on the IO
                        // executor, because waitForSync sleeps between attempts.
                        if (selectedIndex == 2 && deviceController.isProtocol2Device()) {
                            AppExecutors.getInstance().getIoExecutor().execute(() -> waitForSync(deviceController));
                        }
                        // With fortify on, AppUtils.setFlag records whether mode 2 is active. A
                        // change into mode 2 sends "23" and a change out of it sends "24" to each
                        // fortify contact; other changes send nothing but still update
                        // lastSensingMode.
                        if (fortifyEnabled) {
                            AppUtils.setFlag(sensingMode == 2);
                            if (sensingMode != lastSensingMode) {
                                String cmd = null;
                                if (sensingMode == 2) {
                                    cmd = "23";
                                } else if (lastSensingMode == 2) {
                                    cmd = "24";
                                }
                                if (!TextUtils.isEmpty(cmd)) {
                                    List<Long> contactIds = CommonUtils.getFortifyContacts(context);
                                    for (Long contactId : contactIds) {
                                        MessageSender.sendMessage(cmd,
                                                EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong(),
                                                contactId,
                                                false,
                                                Payload.EvdenexMsg.PayloadType.Notice,
                                                null);
                                    }
                                }
                                lastSensingMode = sensingMode;
                            }
                        }
                    } else {
                        alarmLightModeItem.setValue(getResources().getStringArray(R.array.array_alarm_light_mode)[selectedIndex]);
                        alarmLightMode = selectedIndex;
                    }
                    // Recomputed because the mode and the light mode decide which rows appear.
                    updateItemVisibility();
                    bottomPushMenu.dismiss();
                }
            }

            // Up to four syncTime attempts 50 ms apart, stopping at the first success.
            private void waitForSync(BleController controller) {
                int maxRetry = 3;
                for (int i = 0; i <= maxRetry; i++) {
                    if (controller.syncTime()) {
                        break;
                    }
                    if (i < maxRetry) {
                        SystemClock.sleep(50);
                    }
                }
            }

            @Override
            public void onCancel() {
            }
        });
        // Menu children 1 and 3 are hidden when the device lacks the light-off delay or the alarm
        // sound. This relies on the menu keeping the order of array_sensing_mode.
        if (target == 1) {
            if (!lightOffDelayEnabled) {
                bottomPushMenu.getItemContainer().getChildAt(1).setVisibility(View.GONE);
            }
            if (!alarmSoundAllowed) {
                bottomPushMenu.getItemContainer().getChildAt(3).setVisibility(View.GONE);
            }
        }
        bottomPushMenu.show();
    }

    private void openSensitivity() {
        startActivityForVfResult(new Intent(context, SensitivityActivity.class), 22);
    }

    /**
     * Edits the controller's cached sleepMinutes, which is prefilled and selected so that typing
     * replaces it.
     */
    private void showSleepDialog() {
        BleController deviceController = deviceManager.getOrCreateBleController(currentDevice.getDevAddr());
        if (deviceController == null) {
            return;
        }

        View view = View.inflate(this, R.layout.power_edt_sleep_time, null);
        DialogIOSAlert dialogAlert = new DialogIOSAlert(context);
        dialogAlert.setTitleText(getString(R.string.dialog_sleep_title));
        sleepInputLayout = view.findViewById(R.id.layoutTime);
        sleepInputLayout.getEditText().setText(String.format(Locale.getDefault(), "%d", deviceController.sleepMinutes));
        sleepInputLayout.getEditText().selectAll();
        sleepInputLayout.setVisibility(View.VISIBLE);

        dialogAlert.setCustomContentView(view);
        dialogAlert.setCancelable(false);
        dialogAlert.setNegativeButton(getString(R.string.str_cancel), v -> onSleepCancel(v));
        // Auto-dismiss is off, so the dialog stays open until onSleepConfirm dismisses it.
        dialogAlert.setPositiveButtonAutoDismiss(getString(R.string.str_confirm), false, v -> onSleepConfirm(deviceController, dialogAlert, v));

        dialogAlert.showDialog();
        // The keyboard is toggled 200 ms later, once the dialog is on screen.
        new Handler().postDelayed(this::showKeyboard, 200);
    }

    /**
     * The input filter and the counter both cap names at 10 characters.
     */
    private void showRenameDialog() {
        View view = View.inflate(this, R.layout.power_edt_modify_name, null);
        DialogIOSAlert dialogAlert = new DialogIOSAlert(context);
        dialogAlert.setTitleText(getString(R.string.str_modify_title));
        nameInputLayout = view.findViewById(R.id.layoutName);
        nameInputLayout.getEditText().setText(currentDevice.getDevName());
        nameInputLayout.getEditText().selectAll();
        nameInputLayout.setVisibility(View.VISIBLE);
        nameInputLayout.getEditText().setMaxWidth(10);
        nameInputLayout.setCounterEnabled(true);
        nameInputLayout.setCounterMaxLength(10);
        nameInputLayout.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

        dialogAlert.setCustomContentView(view);
        dialogAlert.setCancelable(false);
        dialogAlert.setNegativeButton(getString(R.string.str_cancel), v -> onRenameCancel(v));
        dialogAlert.setPositiveButtonAutoDismiss(getString(R.string.str_confirm), false, v -> onRenameConfirm(dialogAlert, v));

        dialogAlert.showDialog();
        new Handler().postDelayed(this::showKeyboard, 200);
    }

    private void onSleepCancel(View view) {
        hideKeyboard(sleepInputLayout.getEditText());
    }

    /**
     * Accepts 0 to 255 minutes. An empty field keeps the dialog open silently, and an out-of-range
     * value shows an error.
     */
    private void onSleepConfirm(BleController deviceController, DialogIOSAlert alertDialog, View view) {
        String minutesStr = sleepInputLayout.getEditText().getText().toString();
        if (TextUtils.isEmpty(minutesStr)) {
            return;
        }
        int minutes = Integer.parseInt(minutesStr);
        boolean isInvalid = (minutes < 0) | (minutes > 255);
        if (isInvalid) {
            sleepInputLayout.setError(getString(R.string.edt_discharge_error));
            return;
        }
        sleepInputLayout.setErrorEnabled(false);
        // The minutes go through setBrightnessMode. Only on success are the text and the
        // controller's cached sleepMinutes updated.
        if (deviceController.setBrightnessMode(minutes)) {
            String timeText = String.format("%s " + getString(R.string.str_setting_min), minutes);
            // 0 shows the dormancy-off text; 15, for example, shows "15 " followed by the minute
            // label.
            if (minutes == 0) {
                timeText = getString(R.string.str_close_dormancy);
            }

            sleepText.setText(timeText);
            deviceController.sleepMinutes = minutes;
            ToastUtil.showDialogToast(context, getString(R.string.dialog_sleep_successful));
        } else {
            ToastUtil.showDialogToast(context, getString(R.string.dialog_sleep_failed));
        }

        // Any accepted value closes the dialog whether the send worked or not, and the toast
        // reports which.
        alertDialog.dismiss();
        hideKeyboard(sleepInputLayout.getEditText());
    }

    private void onRenameCancel(View view) {
        hideKeyboard(nameInputLayout.getEditText());
    }

    /**
     * Writes the new name to the database, the static device and the header. It then asks an open
     * DeviceListActivity to reload so its list matches.
     */
    private void onRenameConfirm(DialogIOSAlert alertDialog, View view) {
        String newName = nameInputLayout.getEditText().getText().toString();
        // Empty names are ignored and the dialog stays open.
        if (TextUtils.isEmpty(newName)) {
            return;
        }
        deviceDao.setDevName(newName, currentDevice.getDevAddr());
        currentDevice.setDevName(newName);
        devNameText.setText(newName);
        ToastUtil.showToast(context, R.string.str_modify_successful);

        Activity activity = EvdenexIMApp.getInstance().findActivity(DeviceListActivity.class);
        if (activity instanceof DeviceListActivity) {
            ((DeviceListActivity) activity).loadDeviceList();
        }

        alertDialog.dismiss();
        hideKeyboard(nameInputLayout.getEditText());
    }

    /**
     * Scrolling moves the seek bars on screen, so both get correctOffset on every scroll change.
     */
    private void onScrollChanged(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        sensingDistanceSeekBar.correctOffset();
        sensingBrightnessSeekBar.correctOffset();
    }

    /**
     * Sends the full 0x1C byte with the new light bit and the current sound bit and mode. On
     * failure the switch is flipped back and the field keeps its value.
     */
    private void onAlarmLightToggle(IconKeySwitchItemView.ClickTarget target, boolean isOpen) {
        if (deviceManager.getOrCreateBleController(currentDevice.getDevAddr()).sendWithCommand(0x1C, (byte) ((isOpen ? 1 : 0) | (alarmSoundEnabled << 1) | (alarmLightMode << 2)))) {
            alarmLightEnabled = isOpen ? 1 : 0;
        } else {
            alarmLightSwitchItem.setSwitchOpen(!isOpen);
        }
    }

    /**
     * Same as the light switch but for bit 1. For example, light 1, sound on, mode 1 gives 1 | 2 |
     * 4 = 7.
     */
    private void onAlarmSoundToggle(IconKeySwitchItemView.ClickTarget target, boolean isOpen) {
        if (deviceManager.getOrCreateBleController(currentDevice.getDevAddr()).sendWithCommand(0x1C, (byte) (alarmLightEnabled | ((isOpen ? 1 : 0) << 1) | (alarmLightMode << 2)))) {
            alarmSoundEnabled = isOpen ? 1 : 0;
        } else {
            alarmSoundSwitchItem.setSwitchOpen(!isOpen);
        }
    }

    /**
     * No field stores the low power state; on failure only the switch is reverted.
     */
    private void onLowPowerToggle(IconKeySwitchItemView.ClickTarget target, boolean isOpen) {
        if (!deviceManager.getOrCreateBleController(currentDevice.getDevAddr()).sendWithCommand(0x1F, (byte) (isOpen ? 1 : 0))) {
            lowPowerSwitchItem.setSwitchOpen(!isOpen);
        }
    }
    /**
     * Fills the full power rows from the controller's cached values and the device record. It runs
     * from reloadDevice 500 ms after a refresh.
     */
    private void refreshFullInfo() {
        BleController deviceController = deviceManager.getOrCreateBleController(currentDevice.getDevAddr());
        devNameText.setText(currentDevice.getDevName());
        devVersionText.setText(deviceController.firmwareVersion);
        String model = DeviceHelper.getFirmwareVariant(currentDevice.getDevAddr());
        if (!TextUtils.isEmpty(model)) {
            findViewById(R.id.layout_devModel).setVisibility(View.VISIBLE);
            TextView itemText=findViewById(R.id.tx_devModel);
            itemText. setText(model);
        }
        // sleepMinutes below 0 means not known yet and shows empty text; 0 shows the sleep-off
        // text.
        if (deviceController.sleepMinutes < 0) {
            sleepText.setText("");
        } else if (deviceController.sleepMinutes == 0) {
            sleepText.setText(getString(R.string.str_sleep_close));
        } else {
            sleepText.setText(String.format("%d " + getString(R.string.str_setting_mins), deviceController.sleepMinutes));
        }
        // The cached value times 10 is looked up in the model's table. Model 3 with cmd16Value 150
        // gives 1500 and matches index 1 first, although index 2 also holds 1500; no match keeps
        // the previous index.
        int ifv = deviceController.cmd16Value * 10;
        switch (deviceModel) {
            case 2:
            case 4: {
                for (int index = 0; index < sensingModeDelayOptions.length; index++) {
                    if (ifv == sensingModeDelayOptions[index]) {
                        chargingCurrentIndex = index;
                        break;
                    }
                }
                break;
            }
            case 3: {
                for (int index = 0; index < sensingPeriodOptions.length; index++) {
                    if (ifv == sensingPeriodOptions[index]) {
                        chargingCurrentIndex = index;
                        break;
                    }
                }
                break;
            }
            case 5:
            case 6: {
                for (int index = 0; index < alarmOptions.length; index++) {
                    if (ifv == alarmOptions[index]) {
                        chargingCurrentIndex = index;
                        break;
                    }
                }
                break;
            }
            default: {
                for (int index = 0; index < modeDelayOptions.length; index++) {
                    if (ifv == modeDelayOptions[index]) {
                        chargingCurrentIndex = index;
                        break;
                    }
                }
                break;
            }
        }
        // Model 3 uses the alternative label array and reduces index 3 to 2.
        if (deviceModel == 3) {
            chargingCurrentOptions = context.getResources().getStringArray(R.array.charging_current_options_l);
            if (chargingCurrentIndex == 3) {
                chargingCurrentIndex = 2;
            }
        }
        chargeText.setText(chargingCurrentOptions[chargingCurrentIndex]);
        // Discharge values are cached in tens of mA, so 25 shows "250 mA".
        dischargeAText.setText(String.format(Locale.getDefault(), "%d mA", deviceController.cmd17Value * 10));
        dischargeBText.setText(String.format(Locale.getDefault(), "%d mA", deviceController.cmd18Value * 10));
        StringBuilder sb = new StringBuilder();
        // Model 100 leaves out beep and flash. Those two come from the static powerState, while
        // bell and vibrate come from the device record.
        if (deviceModel != 100) {
            sb.append(powerState.isAllowBeepAlarm() ? getString(R.string.str_setting_beep) : "");
            sb.append(powerState.isAllowFlashAlarm() ? " " + getString(R.string.str_setting_flash) : "");
        }
        sb.append(currentDevice.isAllowBell() ? " " + getString(R.string.str_setting_beel) : "");
        sb.append(currentDevice.isAllowVibrate() ? " " + getString(R.string.str_setting_shock) : "");
        String alarmName = sb.toString();
        alarmText.setText(alarmName);
        sensitivityLevel = currentDevice.getSensitivityLevel();
        // Level 3, for example, shows alarmNames[2].
        alarmName = alarmNames[sensitivityLevel - 1];
        distanceText.setText(alarmName);
        alarmName = currentDevice.getAlarmPath();
        ringText.setText(alarmName.replace(".ogg", ""));
    }

    /**
     * Lighter version used for devices that don't need the main-activity path. Beep, bell and
     * vibrate all come from the device record here, and a WiFi version row may appear.
     */
    private void refreshBasicInfo() {
        BleController deviceController = deviceManager.getOrCreateBleController(currentDevice.getDevAddr());
        devNameText.setText(currentDevice.getDevName());
        devVersionText.setText(deviceController.firmwareVersion);
        // The device id row is made visible only when the controller has a WiFi version string.
        if (!TextUtils.isEmpty(deviceController.wifiVersion)) {
            deviceIdItem.setVisibility(View.VISIBLE);
            deviceIdItem.setValue(deviceController.wifiVersion);
        }
        sensitivityLevel = currentDevice.getSensitivityLevel();
        String alarmName = alarmNames[sensitivityLevel - 1];
        distanceText.setText(alarmName);

        StringBuilder sb = new StringBuilder();
        sb.append(currentDevice.isAllowBeepAlarm() ? getString(R.string.str_setting_beep) : "");
        sb.append(currentDevice.isAllowBell() ? " " + getString(R.string.str_setting_beel) : "");
        sb.append(currentDevice.isAllowVibrate() ? " " + getString(R.string.str_setting_shock) : "");
        alarmName = sb.toString();
        alarmText.setText(alarmName);

        alarmName = currentDevice.getAlarmPath();
        ringText.setText(alarmName.replace(".ogg", ""));
    }

    /**
     * Long-click handler for the device id row. It copies the shown value as plain text and
     * returns true, so the long click is always consumed.
     */
    private boolean onCopyDeviceId(View view) {
        String deviceId = deviceIdItem.getValue();
        if (!TextUtils.isEmpty(deviceId)) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", deviceId);
            clipboard.setPrimaryClip(clip);
            ToastUtil.showToast(context, R.string.str_copy_success_txt);
        }
        return true;
    }

    /**
     * These four helpers each call correctOffset on one bar; updateItemVisibility posts them after
     * changing row visibility.
     */
    private void scrollLightBrightnessToTop() {
        sensingBrightnessSeekBar.correctOffset();
    }

    private void scrollSensingDistanceToTop() {
        sensingDistanceSeekBar.correctOffset();
    }

    private void scrollLightBrightnessAgain() {
        sensingBrightnessSeekBar.correctOffset();
    }

    private void scrollSensingDistanceAgain() {
        sensingDistanceSeekBar.correctOffset();
    }

    /**
     * Single click handler for all rows. The view id chooses a picker, a dialog or another screen,
     * and several of those screens come back through onActivityResultCompat.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ikv_sensing_mode: {
                showModePicker(1);
                break;
            }
            case R.id.ikv_light_off_delay_time: {
                showLightOffDelayPicker();
                break;
            }
            case R.id.ikv_alarm_delay_time: {
                showAlarmDelayPicker();
                break;
            }
            case R.id.ikv_alarm_light_mode: {
                showModePicker(2);
                break;
            }
            case R.id.ikv_alarm_fortify_contact: {
                // Request codes 1001 and 1002 come back to onActivityResultCompat to refresh the
                // contact list or the remark.
                SosSelectFriendActivity.startForResultWithType((BaseActivity) context, 1001);
                break;
            }
            case R.id.ikv_alarm_fortify_remark: {
                EditNicknameActivity.startForAlarmRemark((BaseActivity) context, alarmFortifyRemarkItem.getValue(), 1002);
                break;
            }
            case R.id.ikv_alarm_fortify_time: {
                showFortifyTimePicker();
                break;
            }

            case R.id.layout_devName: {
                showRenameDialog();
                break;
            }
            case R.id.layout_alarm: {
                openLostSettings();
                break;
            }
            case R.id.layout_ring: {
                openAlarmList();
                break;
            }
            case R.id.layout_hotline: {
                showSleepDialog();
                break;
            }
            case R.id.layout_charge: {
                openChargeLimit();
                break;
            }
            case R.id.layout_dischargea: {
                openDischargeLimit(17);
                break;
            }
            case R.id.layout_dischargeb: {
                openDischargeLimit(18);
                break;
            }
            case R.id.layout_distance: {
                openSensitivity();
                break;
            }

            case R.id.tv_clear_accumulation: {
                // Command 131 with first byte 3 and eight zero bytes. On success only the text
                // resets to 0.00; the accumulatedEnergy field keeps its value until the next
                // status reply.
                if (deviceManager.getOrCreateBleController(currentDevice.getDevAddr())
                        .sendRawCommand(131, (byte) 3, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0)) {
                    accumulatedPowerText.setText(String.format(Locale.getDefault(), "%.2f mWh", 0.0));
                }
                break;
            }
        }
    }

    /**
     * Reads the activity type and device address from the intent, then sets up the listeners, the
     * device record, the label arrays and the views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setting);
        activityType = getIntent().getIntExtra("EXTRA_KEY_ACTIVITY_TYPE", 0);
        String deviceId = getIntent().getStringExtra("devAddress");
        // Listeners added here are removed again in onDestroy.
        deviceManager = BleManager.getInstance(this)
                .addStateListener(deviceStateListener)
                .addDataListener(deviceDataListener);
        deviceDao = new DataBaseDao(this);
        // The address must exist in the database, since the next line reads the model from the
        // returned record.
        currentDevice = deviceDao.getDevice(deviceId);
        deviceModel = currentDevice.getDevModel();
        // Filled before any refresh can index alarmNames with the sensitivity level.
        alarmNames[0] = getString(R.string.str_alarm_a);
        alarmNames[1] = getString(R.string.str_alarm_b);
        alarmNames[2] = getString(R.string.str_alarm_c);
        alarmNames[3] = getString(R.string.str_alarm_d);
        alarmNames[4] = getString(R.string.str_alarm_e);
        chargingCurrentOptions = context.getResources().getStringArray(R.array.charging_current_options);
        if (deviceModel == 1 || deviceModel == 2 || deviceModel == 4) {
            pollInterval = 100;
        } else if (deviceModel == 3 || deviceModel == 5 || deviceModel == 6) {
            pollInterval = 40;
        }
        // initViews runs once here; bindViews runs later from onResume or onConnected.
        initViews();
        registerLostReceiver();
    }

    /**
     * For devices on the main-activity path it sets brightness level 0.0. It then stops the 10001
     * poll and removes both listeners and the receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (currentDevice != null) {
            if (DeviceHelper.needsMainActivity(currentDevice.getDevAddr())) {
                BleController deviceController = deviceManager.getOrCreateBleController(currentDevice.getDevAddr());
                deviceController.setBrightnessLevel(0.0);
            }
        }
        // Without this line the poll would keep re-posting itself after the screen is gone.
        deviceHandler.removeMessages(10001);
        deviceManager
                .removeStateListener(deviceStateListener)
                .removeDataListener(deviceDataListener);
        unregisterLostReceiver();
    }

    /**
     * Binds and refreshes only when the device is connected; otherwise onConnected does both on
     * connect.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (currentDevice != null) {
            if (deviceManager.isDeviceConnected(currentDevice.getDevAddr())) {
                bindViews();
                refreshDeviceState();
            }
        }
        showPowerLayout();
    }

    /**
     * Chooses the query path by device type. needsMainActivity devices are queried one command at
     * a time in the background and shown by refreshFullInfo; other devices get a batch of commands
     * and are shown by refreshBasicInfo.
     */
    public void refreshDeviceState() {
        if (currentDevice == null) {
            return;
        }
        if (DeviceHelper.needsMainActivity(currentDevice.getDevAddr())) {
            sensitivityLevel = currentDevice.getSensitivityLevel();
            // The background queries start before reloadDevice posts its delayed refresh.
            loadStatusAsync();
            reloadDevice();
        } else {
            sendQueryCommand();
            reloadDeviceLite();
        }
    }

    /**
     * Skipped on the sensing-only screen. Otherwise it re-reads the record and posts
     * refreshFullInfo on the main thread 500 ms later.
     */
    public void reloadDevice() {
        if (activityType == 1) {
            return;
        }
        // Re-reading picks up values that other screens wrote to the database.
        currentDevice = deviceDao.getDevice(currentDevice.getDevAddr());
        deviceHandler.postDelayed(this::refreshFullInfo, 500);
    }

    /**
     * Same as reloadDevice but posts refreshBasicInfo.
     */
    private void reloadDeviceLite() {
        if (activityType == 1) {
            return;
        }
        currentDevice = deviceDao.getDevice(currentDevice.getDevAddr());
        deviceHandler.postDelayed(this::refreshBasicInfo, 500);
    }

    /**
     * The queries sleep between attempts, so they run on the IO executor.
     */
    private void loadStatusAsync() {
        AppExecutors.getInstance().getIoExecutor().execute(this::requestDeviceStatus);
    }

    /**
     * Blocks with sleeps. Each query gets up to four attempts (six on the sensing-only screen) 50
     * ms apart and a 50 ms pause afterwards. Any exception is logged and ends the sequence.
     */
    private void requestDeviceStatus() {
        try {
            BleController deviceController = deviceManager.getOrCreateBleController(currentDevice.getDevAddr());
            int maxRetry;
            // The sensing-only screen asks only for battery and version.
            if (activityType == 1) {
                maxRetry = 5;
                for (int i = 0; i <= maxRetry; i++) {
                    if (deviceController.requestBattery()) {
                        break;
                    }
                    if (i < maxRetry) {
                        SystemClock.sleep(50);
                    }
                }
                SystemClock.sleep(50);
                for (int i = 0; i <= maxRetry; i++) {
                    if (deviceController.requestVersion()) {
                        break;
                    }
                    if (i < maxRetry) {
                        SystemClock.sleep(50);
                    }
                }
                return;
            }
            // Version is requested only when none is cached.
            if (TextUtils.isEmpty(deviceController.firmwareVersion)) {
                maxRetry = 3;
                for (int i = 0; i <= maxRetry; i++) {
                    if (deviceController.requestVersion()) {
                        break;
                    }
                    if (i < maxRetry) {
                        SystemClock.sleep(50);
                    }
                }
                SystemClock.sleep(50);
            }
            // Only values still marked -1 whose row is visible are queried. The visibility is read
            // from bindViews' views, so bindViews must already have run.
            if (sleepLayout.getVisibility() == View.VISIBLE && deviceController.sleepMinutes == -1) {
                maxRetry = 3;
                for (int i = 0; i <= maxRetry; i++) {
                    if (deviceController.queryMode1()) {
                        break;
                    }
                    if (i < maxRetry) {
                        SystemClock.sleep(50);
                    }
                }
                SystemClock.sleep(50);
            }
            if (chargeLayout.getVisibility() == View.VISIBLE && deviceController.cmd16Value == -1) {
                maxRetry = 3;
                for (int i = 0; i <= maxRetry; i++) {
                    if (deviceController.queryMode16()) {
                        break;
                    }
                    if (i < maxRetry) {
                        SystemClock.sleep(50);
                    }
                }
                SystemClock.sleep(50);
            }
            if (dischargeLayout.getVisibility() == View.VISIBLE && deviceController.cmd17Value == -1) {
                maxRetry = 3;
                for (int i = 0; i <= maxRetry; i++) {
                    if (deviceController.queryMode17()) {
                        break;
                    }
                    if (i < maxRetry) {
                        SystemClock.sleep(50);
                    }
                }
                SystemClock.sleep(50);
            }
            if (dischargeLayout.getVisibility() == View.VISIBLE && deviceController.cmd18Value == -1) {
                maxRetry = 3;
                for (int i = 0; i <= maxRetry; i++) {
                    if (deviceController.queryMode18()) {
                        break;
                    }
                    if (i < maxRetry) {
                        SystemClock.sleep(50);
                    }
                }
                SystemClock.sleep(50);
            }
            // Battery is requested last on this path, every time.
            maxRetry = 3;
            for (int i = 0; i <= maxRetry; i++) {
                if (deviceController.requestBattery()) {
                    break;
                }
                if (i < maxRetry) {
                    SystemClock.sleep(50);
                }
            }
        } catch (Exception e) {
            McsLogger.log(e.toString());
        }
    }

    /**
     * Queues commands without waiting; the replies arrive later in onCommandData.
     */
    private void sendQueryCommand() {
        BleController deviceController = deviceManager.getOrCreateBleController(currentDevice.getDevAddr());
        if (activityType == 1) {
            // The sensing-only screen asks for 0xE0, plus 0x64 for WiFi devices; for other devices
            // the second request is null.
            deviceController.sendCommandsAsync(
                    new CommandRequest(0xE0, null),
                    deviceController.isWifiDevice() ? new CommandRequest(0x64, null) : null);
            return;
        }
        // The full screen asks for 0x30 and 0x82; the 0x82 reply fills the discharge details and
        // starts the 10-second poll.
        deviceController.sendCommandsAsync(
                new CommandRequest(0x30, null),
                new CommandRequest(0x82, null)
        );
    }

    /**
     * Offers 30 seconds and 10, 30 or 60 minutes. The chosen label is matched back to seconds, and
     * anything unmatched counts as 30.
     */
    private void showAlarmDelayPicker() {
        ArrayList<String> items = new ArrayList<String>() {{
            add(getString(R.string.str_d_seconds, 30));
            add(getString(R.string.str_10_minutes));
            add(getString(R.string.str_30_minutes));
            add(getString(R.string.str_60_minutes));
        }};
        // The current alarmDelaySeconds preselects its label; 0 and any other unlisted value
        // preselect 30 seconds.
        new CustomNumberPicker(context)
                .setTitle(getString(R.string.alarm_effective_delay_time))
                .setLoop(true)
                .setItems(items)
                .setOnResultListener(new CustomNumberPicker.OnResultListener() {
                    @Override
                    public void onSelected(String value) {
                        int delaySeconds = 30;
                        if (getString(R.string.str_10_minutes).equals(value)) {
                            delaySeconds = 600;
                        } else if (getString(R.string.str_30_minutes).equals(value)) {
                            delaySeconds = 1800;
                        } else if (getString(R.string.str_60_minutes).equals(value)) {
                            delaySeconds = 3600;
                        }

                        BleController deviceController = deviceManager.getOrCreateBleController(currentDevice.getDevAddr());
                        boolean isSuccess;
                        // Protocol 1 devices get the full 0xDF set with the new delay in seconds,
                        // e.g. 1800 as bytes 0x08, 0x07.
                        if (deviceController.isProtocol1Device()) {
                            isSuccess = deviceController.sendRawCommand(0xDF,
                                    (byte) sensingMode,
                                    (byte) sensingDistanceLevel,
                                    (byte) (delaySeconds & 0xff),
                                    (byte) ((delaySeconds >> 8) & 0xff),
                                    (byte) (soundLightDuration & 0xff),
                                    (byte) ((soundLightDuration >> 8) & 0xff));
                        } else {
                            // this command takes minutes, 0 stands for 30 seconds
                            if (delaySeconds == 30) {
                                delaySeconds = 0;
                            }
                            // 600, 1800 and 3600 become 10, 30 and 60 minutes, and 30 seconds has
                            // already become 0.
                            isSuccess = deviceController.sendWithCommand(0x1A, (byte) (delaySeconds / 60));
                        }
                        // On success the stored delay is the value just sent: seconds for protocol
                        // 1, or 0 in place of 30 for other devices, which still shows the 30
                        // second label.
                        if (isSuccess) {
                            alarmDelayItem.setValue(value);
                            alarmDelaySeconds = delaySeconds;
                        }
                    }

                    @Override
                    public void cancel() {
                    }
                })
                .showWithSelectedText(
                        alarmDelaySeconds == 600 ? getString(R.string.str_10_minutes) :
                                alarmDelaySeconds == 1800 ? getString(R.string.str_30_minutes) :
                                        alarmDelaySeconds == 3600 ? getString(R.string.str_60_minutes) :
                                                getString(R.string.str_d_seconds, 30));
    }

    /**
     * Offers 10 seconds up to 10 minutes. The result is stored in nightLightDuration in mode 2 and
     * in soundLightDuration otherwise, matching what updateLightOffDelayText shows.
     */
    private void showLightOffDelayPicker() {
        ArrayList<String> items = new ArrayList<String>() {{
            add(getString(R.string.str_d_seconds, 10));
            add(getString(R.string.str_d_seconds, 30));
            add(getString(R.string.str_d_minutes, 1));
            add(getString(R.string.str_d_minutes, 3));
            add(getString(R.string.str_d_minutes, 5));
            add(getString(R.string.str_d_minutes, 10));
        }};
        // Mode 1 gets the night light title, and mode 2 preselects from nightLightDuration.
        // Durations not in the list preselect 10 seconds.
        new CustomNumberPicker(context)
                .setTitle(getString(sensingMode == 1 ? R.string.night_light_duration : R.string.sound_and_light_duration))
                .setLoop(true)
                .setItems(items)
                .setOnResultListener(new CustomNumberPicker.OnResultListener() {
                    @Override
                    public void onSelected(String value) {
                        // Stays 0 if no label matches.
                        int durationSeconds = 0;
                        if (getString(R.string.str_d_seconds, 10).equals(value)) {
                            durationSeconds = 10;
                        } else if (getString(R.string.str_d_seconds, 30).equals(value)) {
                            durationSeconds = 30;
                        } else if (getString(R.string.str_d_minutes, 1).equals(value)) {
                            durationSeconds = 60;
                        } else if (getString(R.string.str_d_minutes, 3).equals(value)) {
                            durationSeconds = 180;
                        } else if (getString(R.string.str_d_minutes, 5).equals(value)) {
                            durationSeconds = 300;
                        } else if (getString(R.string.str_d_minutes, 10).equals(value)) {
                            durationSeconds = 600;
                        }

                        BleController deviceController = deviceManager.getOrCreateBleController(currentDevice.getDevAddr());
                        boolean isSuccess;
                        // Protocol 1 devices get the duration as the last two bytes of 0xDF.
                        // Others use 0x20 in mode 2 and 0x19 otherwise; 180 seconds, for example,
                        // goes as 0xB4, 0x00.
                        if (deviceController.isProtocol1Device()) {
                            isSuccess = deviceController.sendRawCommand(0xDF,
                                    (byte) sensingMode,
                                    (byte) sensingDistanceLevel,
                                    (byte) (alarmDelaySeconds & 0xff),
                                    (byte) ((alarmDelaySeconds >> 8) & 0xff),
                                    (byte) (durationSeconds & 0xff),
                                    (byte) ((durationSeconds >> 8) & 0xff));
                        } else if (sensingMode == 2) {
                            isSuccess = deviceController.sendWithCommand(0x20, (byte) (durationSeconds & 0xff), (byte) ((durationSeconds >> 8) & 0xff));
                        } else {
                            isSuccess = deviceController.sendWithCommand(0x19, (byte) (durationSeconds & 0xff), (byte) ((durationSeconds >> 8) & 0xff));
                        }
                        // Only a successful send updates the label and the stored duration.
                        if (isSuccess) {
                            lightOffDelayItem.setValue(value);
                            if (sensingMode == 2) {
                                nightLightDuration = durationSeconds;
                            } else {
                                soundLightDuration = durationSeconds;
                            }
                        }
                    }

                    @Override
                    public void cancel() {
                    }
                })
                .showWithSelectedText(
                        (sensingMode == 2 ? nightLightDuration : soundLightDuration) == 10 ? getString(R.string.str_d_seconds, 10) :
                                (sensingMode == 2 ? nightLightDuration : soundLightDuration) == 30 ? getString(R.string.str_d_seconds, 30) :
                                        (sensingMode == 2 ? nightLightDuration : soundLightDuration) == 60 ? getString(R.string.str_d_minutes, 1) :
                                                (sensingMode == 2 ? nightLightDuration : soundLightDuration) == 180 ? getString(R.string.str_d_minutes, 3) :
                                                        (sensingMode == 2 ? nightLightDuration : soundLightDuration) == 300 ? getString(R.string.str_d_minutes, 5) :
                                                                (sensingMode == 2 ? nightLightDuration : soundLightDuration) == 600 ? getString(R.string.str_d_minutes, 10) :
                                                                        getString(R.string.str_d_seconds, 10));
    }

    /**
     * Maps 600, 1800 and 3600 to minute labels; every other value, 0 and 30 included, shows 30
     * seconds.
     */
    private void updateAlarmDelayText(int seconds) {
        String text = seconds == 600 ? getString(R.string.str_10_minutes) :
                seconds == 1800 ? getString(R.string.str_30_minutes) :
                        seconds == 3600 ? getString(R.string.str_60_minutes) :
                                getString(R.string.str_d_seconds, 30);
        alarmDelayItem.setValue(text);
    }

    /**
     * Both wheels offer whole hours from 00:00 to 23:00 and preselect the current times. Confirm
     * goes to onFortifyTimeConfirm and does not auto-dismiss.
     */
    private void showFortifyTimePicker() {
        View view = View.inflate(context, R.layout.dialog_pick_period, null);
        DialogIOSAlert dialogAlert = new DialogIOSAlert(context);
        dialogAlert.setCancelable(false);
        dialogAlert.setTitleText(getString(R.string.alarm_fortification_time));
        ArrayList<String> timeList = new ArrayList<>();
        for (int hour = 0; hour < 24; hour++) {
            String timeStr = String.format(Locale.getDefault(), "%02d:00", hour);
            timeList.add(timeStr);
        }
        DatePickerView beginTimePicker = view.findViewById(R.id.dp_begin_time);
        beginTimePicker.setData(timeList);
        beginTimePicker.setSelected(fortifyStartTime);
        DatePickerView endTimePicker = view.findViewById(R.id.dp_end_time);
        endTimePicker.setData(timeList);
        endTimePicker.setSelected(fortifyEndTime);
        dialogAlert.setNegativeButton(getString(R.string.common_cancel), null);
        dialogAlert.setPositiveButtonAutoDismiss(getString(R.string.common_confirm), false, v -> onFortifyTimeConfirm(beginTimePicker, endTimePicker, dialogAlert, v));
        dialogAlert.setCustomContentView(view);
        dialogAlert.showDialog();
    }

    /**
     * Splits each "HH:MM" into hour and minute and sends 0x1D with start hour, start minute, end
     * hour and end minute; "22:00" and "06:00" go as 22, 0, 6, 0.
     */
    private void onFortifyTimeConfirm(DatePickerView beginTimePicker, DatePickerView endTimePicker, DialogIOSAlert alertDialog, View view) {
        // The fields take the picked values before the send, so they keep them even if it fails.
        // The row text and the dialog change only on success.
        fortifyStartTime = beginTimePicker.getValue();
        fortifyEndTime = endTimePicker.getValue();
        String[] beginTimeParts = fortifyStartTime.split(":");
        int beginHour = Integer.parseInt(beginTimeParts[0]);
        int beginMinute = Integer.parseInt(beginTimeParts[1]);
        String[] endTimeParts = fortifyEndTime.split(":");
        int endHour = Integer.parseInt(endTimeParts[0]);
        int endMinute = Integer.parseInt(endTimeParts[1]);
        boolean isSuccess = deviceManager.getOrCreateBleController(currentDevice.getDevAddr())
                .sendWithCommand(0x1D, (byte) beginHour, (byte) beginMinute, (byte) endHour, (byte) endMinute);
        if (isSuccess) {
            alarmFortifyTimeItem.setValue(String.format("%s - %s", fortifyStartTime, fortifyEndTime));
            alertDialog.dismiss();
        }
    }

    /**
     * Sets the key by mode first (night light for mode 1, sound and light otherwise), then maps
     * the seconds to a label.
     */
    private void updateLightOffDelayText(int seconds) {
        if (sensingMode == 1) {
            lightOffDelayItem.setKey(R.string.night_light_duration);
        } else {
            lightOffDelayItem.setKey(R.string.sound_and_light_duration);
        }
        // Listed values get named labels. Any other value falls back to the seconds format, so 45
        // shows as 45 seconds.
        String timeText = seconds == 10 ? getString(R.string.str_d_seconds, 10) :
                seconds == 30 ? getString(R.string.str_d_seconds, 30) :
                        seconds == 60 ? getString(R.string.str_d_minutes, 1) :
                                seconds == 180 ? getString(R.string.str_d_minutes, 3) :
                                        seconds == 300 ? getString(R.string.str_d_minutes, 5) :
                                                seconds == 600 ? getString(R.string.str_d_minutes, 10) :
                                                        getString(R.string.str_d_seconds, seconds);
        lightOffDelayItem.setValue(timeText);
    }

    /**
     * Toggles the soft keyboard instead of showing it for a given view; both dialogs call it 200
     * ms after opening.
     */
    private void showKeyboard() {
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im != null) {
            im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Hides the keyboard using the window token of the given edit text.
     */
    private void hideKeyboard(EditText editText) {
        InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im != null) {
            IBinder token = editText.getWindowToken();
            im.hideSoftInputFromWindow(token, 0);
        }
    }

    /**
     * Looks up the sensing and power detail views and wires their listeners. It runs once from
     * onCreate, while bindViews may run many times.
     */
    private void initViews() {
        NavView navView = (NavView) findViewById(R.id.NavView);
        navView.setOnNavListener(this::onNavAction);
        // Type 1 gets the radar sensing title.
        if (activityType == 1) {
            navView.setNavTitle(R.string.radar_sensing_settings);
        }
        powerLayout = findViewById(R.id.ll_power);
        dischargeDetailLayout = findViewById(R.id.ll_discharge2);
        voltageCoffText = findViewById(R.id.tv_voltage_coff);
        currentCoffText = findViewById(R.id.tv_current_coff);
        currentVoltageText = findViewById(R.id.tv_current_voltage);
        currentCurrentText = findViewById(R.id.tv_current_current);
        accumulatedPowerText = findViewById(R.id.tv_current_accumulated_power);
        findViewById(R.id.tv_clear_accumulation).setOnClickListener(this);
        infraredSettingLayout = findViewById(R.id.ll_infrared_setting);
        sensingModeItem = findViewById(R.id.ikv_sensing_mode);
        lightOffDelayItem = findViewById(R.id.ikv_light_off_delay_time);
        alarmDelayItem = findViewById(R.id.ikv_alarm_delay_time);
        alarmLightModeItem = findViewById(R.id.ikv_alarm_light_mode);
        sensingDistanceSeekBar = findViewById(R.id.sb_sensing_distance);
        sensingBrightnessSeekBar = findViewById(R.id.sb_light_brightness);
        alarmFortifyContactItem = findViewById(R.id.ikv_alarm_fortify_contact);
        alarmFortifyRemarkItem = findViewById(R.id.ikv_alarm_fortify_remark);
        alarmFortifyTimeItem = findViewById(R.id.ikv_alarm_fortify_time);
        alarmLightSwitchItem = findViewById(R.id.iks_enable_alarm_light);
        alarmSoundSwitchItem = findViewById(R.id.iks_enable_alarm_sound);
        lowPowerSwitchItem = findViewById(R.id.iks_low_power_mode);
        sensingDistanceText = findViewById(R.id.tv_sensing_distance);
        lightBrightnessText = findViewById(R.id.tv_light_brightness);
        NestedScrollView scrollView = findViewById(R.id.scroll_view);
        // The scroll listener passes scroll changes on to onScrollChanged, which realigns both
        // seek bars.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(@NonNull NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                onScrollChanged(v, scrollX, scrollY, oldScrollX, oldScrollY);
            }
        });
        // Custom labels for the six positions 0 to 5, starting at 0.5m.
        sensingDistanceSeekBar.setCustomSectionTextArray(new BubbleSeekBar.CustomSectionTextArray() {
            @Override
            public SparseArray<String> customize(int sectionCount, SparseArray<String> array) {
                array.clear();
                array.put(0, "0.5m");
                array.put(1, "1m");
                array.put(2, "2m");
                array.put(3, "3m");
                array.put(4, "4m");
                array.put(5, "5m");
                return array;
            }
        });
        sensingModeItem.setOnClickListener(this);
        lightOffDelayItem.setOnClickListener(this);
        alarmDelayItem.setOnClickListener(this);
        alarmLightModeItem.setOnClickListener(this);
        // One listener serves both bars and tells them apart by view id.
        SensingSeekBarListener listener = new SensingSeekBarListener(this);
        sensingDistanceSeekBar.setOnProgressChangedListener(listener);
        sensingBrightnessSeekBar.setOnProgressChangedListener(listener);
        alarmFortifyContactItem.setOnClickListener(this);
        alarmFortifyRemarkItem.setOnClickListener(this);
        alarmFortifyTimeItem.setOnClickListener(this);
        // Each switch listener sends a command and flips the switch back if the send fails.
        alarmLightSwitchItem.setOnIKVItemListener((target, isOpen) -> onAlarmLightToggle(target, isOpen));
        alarmSoundSwitchItem.setOnIKVItemListener((target, isOpen) -> onAlarmSoundToggle(target, isOpen));
        lowPowerSwitchItem.setOnIKVItemListener((target, isOpen) -> onLowPowerToggle(target, isOpen));
    }

    /**
     * Looks up the settings rows, wires their clicks, syncs the lost switch and decides which
     * power rows appear. It is called from onResume and onConnected, so it may run several times.
     */
    private void bindViews() {
        devNameText = (TextView) findViewById(R.id.tx_devName);
        devVersionText = (TextView) findViewById(R.id.tx_devVersion);
        deviceIdItem = (IconKeyValueItemView) findViewById(R.id.ikv_device_id);
        alarmText = (TextView) findViewById(R.id.tx_alarm);
        distanceText = (TextView) findViewById(R.id.tx_distance);
        ringText = (TextView) findViewById(R.id.tx_ring);
        sleepText = (TextView) findViewById(R.id.tx_sleep);
        delayText = (TextView) findViewById(R.id.tx_delay);
        chargeText = (TextView) findViewById(R.id.tx_charge);
        dischargeAText = (TextView) findViewById(R.id.tx_dischargeA);
        dischargeBText = (TextView) findViewById(R.id.tx_dischargeB);
        findViewById(R.id.layout_devName).setOnClickListener(this);
        findViewById(R.id.layout_alarm).setOnClickListener(this);
        findViewById(R.id.layout_distance).setOnClickListener(this);
        findViewById(R.id.layout_ring).setOnClickListener(this);
        findViewById(R.id.layout_hotline).setOnClickListener(this);
        findViewById(R.id.layout_charge).setOnClickListener(this);
        findViewById(R.id.layout_dischargea).setOnClickListener(this);
        findViewById(R.id.layout_dischargeb).setOnClickListener(this);
        findViewById(R.id.layout_delay).setOnClickListener(this);
        dischargeLayout = (LinearLayout) findViewById(R.id.layout_discharge);
        chargeLayout = (LinearLayout) findViewById(R.id.ly_charge);
        sleepLayout = (LinearLayout) findViewById(R.id.layout_sleep);
        lostSwitch = (ISwitch) findViewById(R.id.btn_lost_switch);
        distanceRipple = (MaterialRippleLayout) findViewById(R.id.mrl_distance);
        distanceView = (View) findViewById(R.id.v_distance);
        // Message 0x1 sets the lost switch as the device's lost mode is.
        deviceHandler.sendEmptyMessage(0x1);

        // All three optional rows start hidden and are shown below by capability or by model.
        dischargeLayout.setVisibility(View.GONE);
        chargeLayout.setVisibility(View.GONE);
        sleepLayout.setVisibility(View.GONE);

        deviceIdItem.setOnLongClickListener(v -> onCopyDeviceId(v));

        // Devices with a device code use the controller's reported abilities; the charge,
        // discharge and hibernate flags each show one row.
        if (!TextUtils.isEmpty(currentDevice.getDevCode())) {
            BleDeviceAbility.MpAbility mpcaps = deviceManager.getOrCreateBleController(currentDevice.getDevAddr()).bleAbility.getMpcaps();
            if (mpcaps != null) {
                if (mpcaps.isCharge())
                    chargeLayout.setVisibility(View.VISIBLE);

                if (mpcaps.isDischarge())
                    dischargeLayout.setVisibility(View.VISIBLE);

                if (mpcaps.isHibernate())
                    sleepLayout.setVisibility(View.VISIBLE);
            }
            // The sensing-only screen then hides the name and power rows again, while the full
            // screen hides the sensing section.
            if (activityType == 1) {
                findViewById(R.id.ll_dev_name).setVisibility(View.GONE);
                dischargeLayout.setVisibility(View.GONE);
                chargeLayout.setVisibility(View.GONE);
                sleepLayout.setVisibility(View.GONE);
            } else {
                infraredSettingLayout.setVisibility(View.GONE);
            }
        } else {
            // Devices without a device code show all three rows for models 1 to 13 and none for
            // any other model.
            switch (deviceModel) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13: {
                    dischargeLayout.setVisibility(View.VISIBLE);
                    chargeLayout.setVisibility(View.VISIBLE);
                    sleepLayout.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }

    /**
     * Holds the activity only through a WeakReference. A bar update that arrives after the
     * activity is collected is ignored.
     */
    private static class SensingSeekBarListener implements BubbleSeekBar.OnProgressChangedListener {
        private final WeakReference activityRef;

        public SensingSeekBarListener(DeviceSettingActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        /**
         * Sends the new bar value from the IO executor. The id and progress are copied into locals
         * before the task is queued.
         */
        @Override
        public void onProgressUpdated(BubbleSeekBar bar, int progress, float progressFloat) {
            DeviceSettingActivity activity = (DeviceSettingActivity) activityRef.get();
            if (activity == null) {
                return;
            }
            int id = bar.getId();
            AppExecutors.getInstance().getIoExecutor().execute(() -> applySeekBarChange(activity, id, progress));
        }

        /**
         * Neither progress changes nor the end of a drag send anything; only onProgressUpdated
         * does.
         */
        @Override
        public void onProgressChanged(BubbleSeekBar bar, int progress, float progressFloat, boolean fromUser) {

        }

        @Override
        public void onProgressFinished(BubbleSeekBar bar, int progress, float progressFloat, boolean fromUser) {

        }

        /**
         * Distance sends 0xDF with the whole sensing set on protocol 1 devices, or 0x18 with the
         * level otherwise. Brightness sends 0x1B. The level and text are updated whatever the send
         * returns.
         */
        private static void applySeekBarChange(DeviceSettingActivity activity, int id, int progress) {
            BleController deviceController = activity.deviceManager.getOrCreateBleController(currentDevice.getDevAddr());
            if (R.id.sb_sensing_distance == id) {
                if (deviceController.isProtocol1Device()) {
                    deviceController.sendRawCommand(0xDF,
                            (byte) activity.sensingMode,
                            (byte) progress,
                            (byte) (activity.alarmDelaySeconds & 0xff),
                            (byte) ((activity.alarmDelaySeconds >> 8) & 0xff),
                            (byte) (activity.soundLightDuration & 0xff),
                            (byte) ((activity.soundLightDuration >> 8) & 0xff));
                } else {
                    deviceController.sendWithCommand(0x18, (byte) progress);
                }

                // Written from the IO thread. showModePicker and the delay pickers read it when
                // they build their 0xDF packets.
                activity.sensingDistanceLevel = progress;
                activity.runOnUiThread(() -> activity.sensingDistanceText.setText(progress <= 1 ?
                        String.format(Locale.getDefault(), "%s (%.1fm)", activity.getString(R.string.sensing_distance), 0.5) :
                        String.format(Locale.getDefault(), "%s (%dm)", activity.getString(R.string.sensing_distance), progress - 1)));
            } else if (R.id.sb_light_brightness == id) {
                // No field stores the brightness; only the label shows it.
                deviceController.sendWithCommand(0x1B, (byte) progress);

                activity.runOnUiThread(() -> activity.lightBrightnessText.setText(String.format(Locale.getDefault(), "%s (%d)", activity.getString(R.string.light_brightness), progress)));
            }
        }
    }
}
