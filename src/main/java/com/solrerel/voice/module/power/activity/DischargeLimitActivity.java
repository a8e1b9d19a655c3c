/*
 * Lets the user pick a discharge alert value for one of two parameters, chosen by the intent extra
 * type: 17 or 18. initView reads the matching cached value from the device's BLE controller, finds
 * it in the adapter's value list (whose entries are ten times the device value), and selects and
 * scrolls to it. A tap sets value to the tapped entry divided by ten. Back or the nav icon runs
 * saveDischargeLimit, which sends value with sendParam only when it changed and shows a success or
 * failure toast.
 */
package com.solrerel.voice.module.power.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseActivity;
import com.solrerel.voice.module.main.DeviceSettingActivity;
import com.solrerel.voice.module.power.adapter.DischargeLimitAdapter;
import com.solrerel.voice.view.NavView;

import net.evdenex.app.telphone.core.BleManager;

import unnamed.BleController;
import unnamed.ToastUtil;

public class DischargeLimitActivity extends BaseActivity {
    public int type;
    public int value;

    @Override
    public void handleBackPressed() {
        saveDischargeLimit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discharge_limit);
        setBackPressEnabled(true);
        String addr = DeviceSettingActivity.currentDevice != null ? DeviceSettingActivity.currentDevice.getDevAddr() : "";
        settings = BleManager.getInstance(this).getOrCreateBleController(addr);
        initView();
    }

    public BleController settings;

    public void initView() {
        // -1 when the extra is missing; then neither branch below runs, no item is preselected,
        // and value stays 0 until a tap.
        type = getIntent().getIntExtra("type", -1);
        NavView navView = findViewById(R.id.navView);
        navView.setOnNavListener(this::onNavLeftClick);
        TextView title = navView.getTitle();
        TextView tip = findViewById(R.id.tv_tip);
        final DischargeLimitAdapter adapter = new DischargeLimitAdapter(this);
        if (type == 17) {
            title.setText(getResources().getString(R.string.str_setting_discharge_protection));
            tip.setText(R.string.str_choose_discharge_alert_values);
            value = settings.cmd17Value;
            // indexOf returns -1 when the cached value isn't in the list, and the adapter then
            // gets -1 as its selected position.
            int position = adapter.getValues().indexOf(value * 10);
            adapter.setSelectedPosition(position);
        } else if (type == 18) {
            title.setText(getResources().getString(R.string.str_setting_maximum_discharging));
            tip.setText(R.string.str_choose_output_alert_values);
            value = settings.cmd18Value;
            int position = adapter.getValues().indexOf(value * 10);
            adapter.setSelectedPosition(position);
        }
        ListView listView = findViewById(R.id.discharge_limit_list);
        listView.setAdapter(adapter);
        // 列表 scrollTo
        int position = adapter.getValues().indexOf(value * 10);
        // Scrolls so the selected row sits up to five rows below the top, e.g. index 12 sets
        // selection 7; indexes under 5 and -1 both clamp to 0.
        position -= 5;
        if (position < 0) position = 0;
        listView.setSelection(position);
        listView.setOnItemClickListener((parent, v, clickedPosition, id) -> {
            onItemSelected(adapter, parent, v, clickedPosition, id);
        });
    }

    private void saveDischargeLimit() {
        // A value of 0, meaning nothing cached and nothing tapped, is replaced by 50 before
        // comparing and sending.
        if (value == 0) {
            value = 50;
        }
        // 相等直接finish
        if (type == 17 && value == settings.cmd17Value) {
            finish();
            return;
        }
        if (type == 18 && value == settings.cmd18Value) {
            finish();
            return;
        }

        // Reached only for a changed value, or for a type other than 17 or 18, which is still sent
        // but shows no toast.
        boolean successful = settings.sendParam(type, value);
        // The cached value is updated only on success, so a failed send keeps the old value for
        // the next open.
        if (successful) {
            if (type == 17) {
                settings.cmd17Value = value;
                ToastUtil.showToastText(this, getString(R.string.dialog_set_discharing_successful1));
            } else if (type == 18) {
                settings.cmd18Value = value;
                ToastUtil.showToastText(this, getString(R.string.dialog_set_discharing_successful2));
            }
        } else {
            if (type == 17) {
                ToastUtil.showToastText(this, getString(R.string.dialog_set_discharing_failed1));
            } else if (type == 18) {
                ToastUtil.showToastText(this, getString(R.string.dialog_set_discharing_failed2));
            }
        }
        finish();
    }

    public final void onItemSelected(DischargeLimitAdapter adapter, AdapterView<?> parent, View view, int itemPosition, long id) {
        adapter.setSelectedPosition(itemPosition);
        // Adapter items are boxed integers ten times the device value, e.g. item 800 sets value
        // 80.
        value = ((int) parent.getAdapter().getItem(itemPosition)) / 10;
    }

    private void onNavLeftClick(NavView.NavButton navButton) {
        if (navButton == NavView.NavButton.LeftBtnIcon) {
            getOnBackPressedDispatcher().onBackPressed();
        }
    }
}
