/*
 * Lets the user choose the charging current limit of the current device from a fixed list and
 * sends it over the device's BLE controller on leaving. onCreate gets the controller for the
 * current device address and loads the labels for the model. initSelection then maps the
 * controller's cached cmd16Value back to a list index. Tapping only moves the selection; back or
 * the nav icon runs saveChargeLimit, which turns the index into a value through the model's limit
 * table, sends it, caches it on success and returns the label in the result intent. The
 * model-to-table mapping is the same in initSelection and saveChargeLimit, since one inverts the
 * other.
 */
package com.solrerel.voice.module.power.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseActivity;
import com.solrerel.voice.module.main.DeviceSettingActivity;
import com.solrerel.voice.module.power.adapter.ChargeLimitAdapter;
import com.solrerel.voice.view.NavView;

import java.util.ArrayList;
import java.util.List;

import net.evdenex.app.telphone.core.BleManager;

import unnamed.BleController;
import unnamed.ToastUtil;

public class ChargeLimitActivity extends BaseActivity {
    public static String currentExtra;
    public List currentOptions;
    public ChargeLimitAdapter adapter;
    public String[] optionLabels;
    public int selectedPosition = 0;
    /**
     * Index into both the label list and the limit tables; it stays 2 when the device value
     * matches no table entry.
     */
    public int selectedValueIndex = 2;
    public BleController deviceConfig;
    /**
     * Limit tables for the model groups, in label order; each entry is ten times the number sent
     * to the device, e.g. 1500 is sent as 150.
     */
    public final int[] limitsDefault = new int[]{500, 1000, 1500, 2000};
    public final int[] limitsTypeA = new int[]{1000, 2000, 2200, 2300};
    public final int[] limitsTypeB = new int[]{1000, 2000, 2200, 2300};
    public final int[] limitsType3 = new int[]{900, 1500, 1500, 1800};
    public final int[] limitsTypeC = new int[]{1000, 2000, 2200, 2300};
    public final int[] limitsType5 = new int[]{800, 1200, 1200, 1300};
    public final int[] limitsTypeD = new int[]{800, 1200, 1200, 1300};
    public int initialSelection = -1;

    @Override
    public void handleBackPressed() {
        saveChargeLimit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_chargelimit_list);
        setBackPressEnabled(true);
        // With no current device, an empty address is used to get the controller.
        String addr = DeviceSettingActivity.currentDevice != null ? DeviceSettingActivity.currentDevice.getDevAddr() : "";
        BleController deviceCfg = BleManager.getInstance(this).getOrCreateBleController(addr);
        this.deviceConfig = deviceCfg;

        final NavView navView = this.findViewById(R.id.navView);
        navView.setOnNavListener(this::onNavLeftClick);

        currentOptions = new ArrayList<>();
        adapter = new ChargeLimitAdapter(this);
        ListView listView = (ListView) findViewById(R.id.chargelimit_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        // Model 3 uses its own label array; all other models share the default one.
        optionLabels = this.getResources().getStringArray(DeviceSettingActivity.deviceModel == 3
                ? R.array.charging_current_options_l : R.array.charging_current_options);

        for (String option : optionLabels) {
            currentOptions.add(option);
            adapter.addItem(option);
        }
        initSelection();
    }

    public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedPosition = position;
            adapter.setSelectedPosition(selectedPosition);
            // Both fields are kept equal here; only selectedValueIndex is read when saving.
            selectedValueIndex = selectedPosition;
        }
    };

    private void saveChargeLimit() {
        String current = (String) currentOptions.get(selectedValueIndex);
        int value;
        final int model = DeviceSettingActivity.deviceModel;
        // Example: model 3 at index 1 sends 1500 / 10 = 150; model 2 at index 3 sends 2300 / 10 =
        // 230.
        if (model == 2 || model == 4) {
            value = limitsTypeA[selectedValueIndex] / 10;
        } else if (model == 3) {
            value = limitsType3[selectedValueIndex] / 10;
        } else if (model == 5 || model == 6) {
            value = limitsType5[selectedValueIndex] / 10;
        } else {
            value = limitsDefault[selectedValueIndex] / 10;
        }

        // cmd16Value changes only when the send reports success, so after a failed send the screen
        // reopens on the old limit.
        boolean sendOk = deviceConfig.setParam16(value);
        if (sendOk) {
            deviceConfig.cmd16Value = value;
            // The toast appears only when the chosen index differs from the one found on open; the
            // result intent is set whether or not the send worked.
            if (initialSelection != -1 && initialSelection != selectedValueIndex) {
                //只有不是第一次设置的时候，选择新的充电电流才弹出
                ToastUtil.showToast(context, R.string.dialog_set_charing_successful);
            }
        }
        
        Intent resultIntent = new Intent();
        resultIntent.putExtra(currentExtra, current);
        setResult(RESULT_OK, resultIntent);
        finish();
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

    public void initSelection() {
        final int model = DeviceSettingActivity.deviceModel;
        if (model == 2 || model == 4) {
            // The cached value is scaled back up by ten to compare with the table, e.g. cmd16Value
            // 200 becomes 2000 and selects index 1 of limitsTypeA; break keeps the first match, so
            // 150 for model 3 selects index 1 rather than 2.
            int value = deviceConfig.cmd16Value * 10;
            for (int i = 0; i < limitsTypeA.length; i++) {
                if (value == limitsTypeA[i]) {
                    selectedValueIndex = i;
                    break;
                }
            }
        } else if (model == 3) {
            int value = deviceConfig.cmd16Value * 10;
            for (int i = 0; i < limitsType3.length; i++) {
                if (value == limitsType3[i]) {
                    selectedValueIndex = i;
                    break;
                }
            }
        } else if (model == 5 || model == 6) {
            int value = deviceConfig.cmd16Value * 10;
            for (int i = 0; i < limitsType5.length; i++) {
                if (value == limitsType5[i]) {
                    selectedValueIndex = i;
                    break;
                }
            }
        } else {
            int value = deviceConfig.cmd16Value * 10;
            for (int i = 0; i < limitsDefault.length; i++) {
                if (value == limitsDefault[i]) {
                    selectedValueIndex = i;
                    break;
                }
            }
        }

        // For model 3, index 3 is shown as 2, e.g. a cached 180 (1800) selects the third label,
        // whose table entry is 1500. The labels are reloaded, but currentOptions keeps the list
        // built in onCreate.
        if (model == 3) {
            optionLabels = context.getResources().getStringArray(R.array.charging_current_options_l);
            if (selectedValueIndex == 3) {
                selectedValueIndex = 2;
            }
        }

        adapter.setSelectedPosition(selectedValueIndex);
        // Only the first call records the starting index that saveChargeLimit uses for its toast
        // check.
        if (initialSelection == -1) {
            initialSelection = selectedValueIndex;
        }
    }
}
