/*
 * Edits how the current device alerts when lost: beep, flash, bell and shock. onCreate loads the
 * device row and its BLE controller, and decides whether beep and flash are offered from the
 * controller's capability data or, when it has no capability id, from the address and the model.
 * initViews hides unsupported rows and reads bell and shock from the stored row; updateCheckViews
 * draws the check marks and records the starting state on its first call. Saving on back sends the
 * beep and flash flags to protocol-2 devices, stores all four flags in the database, and returns a
 * space-joined summary of the enabled alerts.
 */
package com.solrerel.voice.module.power.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseActivity;
import com.solrerel.voice.entity.Device;
import com.solrerel.voice.model.dao.DataBaseDao;
import com.solrerel.voice.module.main.DeviceSettingActivity;
import com.solrerel.voice.module.power.view.MaterialRippleLayout;
import com.solrerel.voice.view.NavView;

import net.evdenex.app.telphone.core.BleDeviceAbility;
import net.evdenex.app.telphone.core.BleManager;

import unnamed.BleController;
import unnamed.DeviceHelper;
import unnamed.ToastUtil;

public class LostSetActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Result extra key; it is not assigned in this class.
     */
    public static String resultExtra;
    public boolean supportsBeep;
    public boolean supportsFlash;
    public boolean beepEnabled = true;
    public boolean flashEnabled = true;
    public boolean bellEnabled = true;
    public boolean shockEnabled = false;
    public ImageView checkBeep;
    public ImageView checkFlash;
    public ImageView checkBell;
    public ImageView checkShock;
    public DataBaseDao dao;
    /**
     * Empty until updateCheckViews first runs; afterwards it holds the four flags concatenated,
     * e.g. truetruefalsefalse, and decides the success toast.
     */
    public String initialState = "";
    public Device device;
    public BleController settings;

    private void saveLostSettings() {
        if (null == DeviceSettingActivity.currentDevice) {
            finish();
            return;
        }
        String devAddr = DeviceSettingActivity.currentDevice.getDevAddr();

        // Summary for the result; it starts with a space when beep isn't listed, e.g. only bell
        // gives a space followed by the bell text.
        String alarmTypeText = "";
        if (settings.isProtocol2Device()) {
            if (supportsBeep && beepEnabled) {
                alarmTypeText += getString(R.string.str_setting_beep);
            }
            // Flags 3 and 4 are sent for beep and flash whatever the support, while the summary
            // names only supported ones.
            settings.setFeatureFlag((byte) 3, beepEnabled);

            if (supportsFlash && flashEnabled) {
                alarmTypeText += " " + getString(R.string.str_setting_flash);
            }
            settings.setFeatureFlag((byte) 4, flashEnabled);
        } else if (supportsBeep && beepEnabled) {
            alarmTypeText += getString(R.string.str_setting_beep);
        }
        if (bellEnabled) {
            alarmTypeText += " " + getString(R.string.str_setting_beel);
        }
        if (shockEnabled) {
            alarmTypeText += " " + getString(R.string.str_setting_shock);
        }
        // The database is written only for an existing row, with each flag stored as 1 or 0.
        if (dao.isDeviceExists(devAddr)) {
            dao.setAllowBeepAndFlashAlarm(beepEnabled ? 1 : 0, flashEnabled ? 1 : 0, devAddr);
            dao.setAllowBellAndVibrate(bellEnabled ? 1 : 0, shockEnabled ? 1 : 0, devAddr);
        }
        Intent resultIntent = new Intent();
        resultIntent.putExtra(resultExtra, alarmTypeText);
        setResult(RESULT_OK, resultIntent);
        String state = String.valueOf(beepEnabled) + flashEnabled + bellEnabled + shockEnabled;
        // The toast appears only when some flag differs from the starting state.
        if (!initialState.isEmpty() && !initialState.equals(state)) {
            ToastUtil.showToast(this, R.string.str_reminder_set_success);
        }
        finish();
    }

    @Override
    public void handleBackPressed() {
        saveLostSettings();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_lost_set);
        setBackPressEnabled(true);
        dao = new DataBaseDao(this);
        // The stored row, not the shared device object, supplies the address and the bell and
        // shock flags.
        device = dao.getDevice(DeviceSettingActivity.currentDevice.getDevAddr());
        settings = BleManager.getInstance(this).getOrCreateBleController(device.getDevAddr());
        // A non-empty capability id means the controller's reported abilities decide support;
        // flash also needs an MP ability with the light key.
        if (!TextUtils.isEmpty(settings.deviceInfo.getCapabilityId())) {
            supportsBeep = settings.bleAbility.isBuzzer();
            if (settings.isProtocol2Device()) {
                BleDeviceAbility.MpAbility mpAbility = settings.bleAbility.getMpcaps();
                supportsFlash = mpAbility != null && mpAbility.isLightkey();
            }
        } else {
            // Without a capability id, beep support is the negation of DeviceHelper.supportsBuzzer
            // for the address, and flash is offered only to models 1 and 5 on protocol-2 devices.
            supportsBeep = !DeviceHelper.supportsBuzzer(settings.deviceAddress);
            if (settings.isProtocol2Device()) {
                int currentDeviceModel = DeviceSettingActivity.deviceModel;
                supportsFlash = currentDeviceModel == 1 || currentDeviceModel == 5;
            }
        }
        initViews();
        updateCheckViews();
    }

    public void initViews() {
        final NavView navView = this.findViewById(R.id.navView);
        navView.setOnNavListener(this::onNavLeftClick);

        findViewById(R.id.layout_Beep).setOnClickListener(this);
        findViewById(R.id.layout_Flash).setOnClickListener(this);
        findViewById(R.id.layout_Bell).setOnClickListener(this);
        findViewById(R.id.layout_Shock).setOnClickListener(this);
        checkBeep = findViewById(R.id.check1);
        checkFlash = findViewById(R.id.check2);
        checkBell = findViewById(R.id.check3);
        checkShock = findViewById(R.id.check4);
        LinearLayout linearAlarmType = findViewById(R.id.ly_alarm_type);
        View divView = findViewById(R.id.view_div);
        MaterialRippleLayout flashRipple = findViewById(R.id.ripple_flash);
        // Without flash, its row and divider are hidden; with neither beep nor flash, the whole
        // alarm-type block is hidden.
        if (!supportsFlash) {
            divView.setVisibility(View.GONE);
            flashRipple.setVisibility(View.GONE);
        }
        if (!supportsBeep && !supportsFlash) {
            linearAlarmType.setVisibility(View.GONE);
        }
        // Loaded here so the first updateCheckViews captures them in initialState.
        bellEnabled = device.isAllowBell();
        shockEnabled = device.isAllowVibrate();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Only the bell and shock rows toggle a flag; each toggle redraws all four marks.
        switch (v.getId()) {
            case R.id.layout_Bell:
                bellEnabled = !bellEnabled;
                updateCheckViews();
                break;
            case R.id.layout_Shock:
                shockEnabled = !shockEnabled;
                updateCheckViews();
                break;
            default:
                return;
        }
    }

    private void updateCheckViews() {
        // All marks are hidden first and then shown per flag, so the view mirrors the four fields.
        checkBeep.setVisibility(View.GONE);
        checkFlash.setVisibility(View.GONE);
        checkBell.setVisibility(View.GONE);
        checkShock.setVisibility(View.GONE);
        if (beepEnabled) checkBeep.setVisibility(View.VISIBLE);
        if (flashEnabled) checkFlash.setVisibility(View.VISIBLE);
        if (bellEnabled) checkBell.setVisibility(View.VISIBLE);
        if (shockEnabled) checkShock.setVisibility(View.VISIBLE);
        if (initialState.isEmpty()) {
            initialState = String.valueOf(beepEnabled) + flashEnabled + bellEnabled + shockEnabled;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void onNavLeftClick(NavView.NavButton navButton) {
        if (navButton == NavView.NavButton.LeftBtnIcon) {
            getOnBackPressedDispatcher().onBackPressed();
        }
    }
}
