/*
 * Lets the user pick one of five sensitivity levels for the device held in
 * DeviceSettingActivity.currentDevice. onCreate loads the stored level from the database, with any
 * negative value falling back to 3. Taps on the five rows change sensitivityLevel and move the
 * single check mark. Leaving through handleBackPressed runs saveAndFinish, which writes the level
 * to the database and to the shared device, and returns the level's text as the activity result.
 * onCreate must run initViews before updateLevelIcons.
 */
package com.solrerel.voice.module.power.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseActivity;
import com.solrerel.voice.entity.Device;
import com.solrerel.voice.model.dao.DataBaseDao;
import com.solrerel.voice.module.main.DeviceSettingActivity;
import com.solrerel.voice.view.NavView;

import net.evdenex.app.telphone.core.BleDeviceAbility;
import net.evdenex.app.telphone.core.BleManager;

import unnamed.ToastUtil;

public class SensitivityActivity extends BaseActivity implements View.OnClickListener {

    /**
     * sensitivityLevel is the level shown and saved, expected in 1 to 5. initialLevel keeps the
     * loaded value so saveAndFinish can tell whether the user changed it, and it stays -1 if
     * onCreate returned early.
     */
    public int sensitivityLevel = 3, initialLevel = -1;
    public DataBaseDao dataBaseDao;
    public ImageView levelIcon1, levelIcon2, levelIcon3, levelIcon4, levelIcon5;
    public Device device;

    /**
     * Key under which saveAndFinish puts the level text into the result Intent; the screen reading
     * the result must use the same static value.
     */
    public static String levelTextExtra;

    @Override
    public void handleBackPressed() {
        saveAndFinish();
    }

    /**
     * With no current device it finishes without saving or setting a result. Otherwise the
     * database row is updated only if it already exists, while currentDevice is updated either
     * way. A level outside 1 to 5 sends an empty text.
     */
    private void saveAndFinish() {
        if (DeviceSettingActivity.currentDevice == null) {
            finish();
            return;
        }
        String levelText = "";
        switch (sensitivityLevel) {
            case 1:
                levelText = getString(R.string.str_alarm_a);
                break;
            case 2:
                levelText = getString(R.string.str_alarm_b);
                break;
            case 3:
                levelText = getString(R.string.str_alarm_c);
                break;
            case 4:
                levelText = getString(R.string.str_alarm_d);
                break;
            case 5:
                levelText = getString(R.string.str_alarm_e);
                break;
        }
        String devAddr = DeviceSettingActivity.currentDevice.getDevAddr();
        if (dataBaseDao.isDeviceExists(devAddr)) {
            dataBaseDao.setSensitivityLevel(sensitivityLevel, devAddr);
        }
        DeviceSettingActivity.currentDevice.setSensitivityLevel(sensitivityLevel);
        Intent intent = new Intent();
        intent.putExtra(levelTextExtra, levelText);
        setResult(Activity.RESULT_OK, intent);
        // Toast only on a real change: loaded 3, tapped layout_4 gives 4, and 4 differs from 3, so
        // it shows. Tapping back to 3 shows nothing.
        if (initialLevel != sensitivityLevel) {
            ToastUtil.show(this, R.string.str_lost_level_set_success);
        }
        finish();
    }

    /**
     * Only the left icon is handled, and it goes through the back dispatcher, the same route as
     * the system back.
     */
    private void onNavAction(NavView.NavButton btn) {
        if (btn == NavView.NavButton.LeftBtnIcon) {
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    /**
     * Hides all five marks, then shows the one for the current level, so exactly one is visible
     * for 1 to 5 and none for any other value. The icon fields must already be assigned by
     * initViews.
     */
    private void updateLevelIcons() {
        levelIcon1.setVisibility(View.GONE);
        levelIcon2.setVisibility(View.GONE);
        levelIcon3.setVisibility(View.GONE);
        levelIcon4.setVisibility(View.GONE);
        levelIcon5.setVisibility(View.GONE);
        switch (sensitivityLevel) {
            case 1:
                levelIcon1.setVisibility(View.VISIBLE);
                break;
            case 2:
                levelIcon2.setVisibility(View.VISIBLE);
                break;
            case 3:
                levelIcon3.setVisibility(View.VISIBLE);
                break;
            case 4:
                levelIcon4.setVisibility(View.VISIBLE);
                break;
            case 5:
                levelIcon5.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void initViews() {
        ((NavView) findViewById(R.id.navView)).setOnNavListener(this::onNavAction);
        findViewById(R.id.layout_1).setOnClickListener(this);
        findViewById(R.id.layout_2).setOnClickListener(this);
        findViewById(R.id.layout_3).setOnClickListener(this);
        findViewById(R.id.layout_4).setOnClickListener(this);
        findViewById(R.id.layout_Discon).setOnClickListener(this);
        levelIcon1 = (ImageView) findViewById(R.id.check1);
        levelIcon2 = (ImageView) findViewById(R.id.check2);
        levelIcon3 = (ImageView) findViewById(R.id.check3);
        levelIcon4 = (ImageView) findViewById(R.id.check4);
        levelIcon5 = (ImageView) findViewById(R.id.check5);
        // Needs device to be set, which onCreate checks first; a device reporting neither speaker
        // nor buzzer gets the alternative message text.
        BleDeviceAbility deviceAbility = BleManager.getInstance(context).getDeviceAbility(device.devCode);
        if (!deviceAbility.isSpeaker() && !deviceAbility.isBuzzer()) {
            ((TextView) findViewById(R.id.textView2)).setText(R.string.str_alarm_message_2);
        }
    }

    @Override
    public void onClick(View view) {

        // Rows map to levels 1 to 5 in order; the fifth row is layout_Discon.
        switch (view.getId()) {
            case R.id.layout_1:
                sensitivityLevel = 1;
                updateLevelIcons();
                break;
            case R.id.layout_2:
                sensitivityLevel = 2;
                updateLevelIcons();
                break;
            case R.id.layout_3:
                sensitivityLevel = 3;
                updateLevelIcons();
                break;
            case R.id.layout_4:
                sensitivityLevel = 4;
                updateLevelIcons();
                break;
            case R.id.layout_Discon:
                sensitivityLevel = 5;
                updateLevelIcons();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_sensitivity);
        setBackPressEnabled(true);
        device = DeviceSettingActivity.currentDevice;
        // With no current device the screen stays unwired: no listeners, no marks and no database.
        if (device == null) {
            return;
        }
        dataBaseDao = new DataBaseDao(this);
        Device storedDevice = dataBaseDao.getDevice(device.getDevAddr());
        // The level is read from the stored row, not from currentDevice.
        sensitivityLevel = storedDevice.getSensitivityLevel();
        if (sensitivityLevel < 0) {
            sensitivityLevel = 3;
        }
        initialLevel = sensitivityLevel;
        initViews();
        updateLevelIcons();
    }

}
