/*
 * Shows a grid of seven sound modes for one speaker and keeps its selection in step with the
 * device. onCreate registers the data listener, builds the views, then asks the device for its
 * current mode and fills the grid. A reply with command 10 and type 0x55 selects the reported
 * item. Tapping an item marks it and sends its position to the device as the new mode. The
 * listener is removed again in onDestroy.
 */
package com.solrerel.voice.module.soundbox.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseActivity;
import com.solrerel.voice.module.soundbox.activity.view.AdjustItemGridView;
import com.solrerel.voice.view.NavView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.evdenex.app.telphone.core.BleManager;

import unnamed.BleController;
import unnamed.BleDevice;
import unnamed.BleCallback;

public class SoundboxEqAdjustSetActivity extends BaseActivity {

    public BleManager telphoneCore;
    public BleController device;
    public AdjustItemGridView adjustItemGridView;

    /**
     * Ignores data until device is set and data from any other address; a type 0x55 reply to
     * command 10 (the 0x0A query) carries the active mode index in data[0], which must exist.
     */
    public final BleCallback deviceListener = new BleCallback() {
        @Override
        public void onCommandData(BleDevice bleDevice, int command, int commandType, byte[] data) {
            if (device == null || !Objects.equals(device.deviceAddress, bleDevice.getAddress())) {
                return;
            }
            // Grid changes must happen on the UI thread, so the work is posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (command == 10 && commandType == 0x55) {
                        adjustItemGridView.selectItem(data[0]);
                    }
                }
            });
        }
    };

    /**
     * The address goes under the "devAddress" key, which onCreate reads back.
     */
    public static void start(Activity activity, String devAddress) {
        Intent intent = new Intent(activity, SoundboxEqAdjustSetActivity.class);
        intent.putExtra("devAddress", devAddress);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soundbox_eq_adjust_set);

        Intent intent = getIntent();
        String devAddress = intent.getStringExtra("devAddress");
        // Registered before loadEqModes sends its query, so the reply reaches deviceListener.
        telphoneCore = BleManager.getInstance(this).addDataListener(deviceListener);
        device = telphoneCore.getOrCreateBleController(devAddress);

        // Must run before loadEqModes, which fills adjustItemGridView, and before any reply can
        // call selectItem on it.
        setupViews();
        loadEqModes();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The same final listener instance is passed to add and remove, so this unregistration
        // matches the one in onCreate.
        telphoneCore.removeDataListener(deviceListener);
    }

    public void loadEqModes() {
        // Queries the current mode; the reply is handled in deviceListener and sets the selection.
        device.sendRawCommand(0x0A, null);

        // Items are added in id order 0 to 6, so each grid position equals its id, which
        // notifyEqMode sends as the mode.
        List<AdjustItemGridView.AdjustItem> items = new ArrayList<>();
        AdjustItemGridView.AdjustItem item;
        item = new AdjustItemGridView.AdjustItem();
        item.setId(0);
        item.setName("默认");
        item.setSelected(false);
        item.setDrawable(getDrawable(R.drawable.soundbox_eq_mode_normal_icon));
        items.add(item);

        item = new AdjustItemGridView.AdjustItem();
        item.setId(1);
        item.setName("摇滚");
        item.setSelected(false);
        item.setDrawable(getDrawable(R.drawable.soundbox_eq_mode_rock_icon));
        items.add(item);

        item = new AdjustItemGridView.AdjustItem();
        item.setId(2);
        item.setName("流行");
        item.setSelected(false);
        item.setDrawable(getDrawable(R.drawable.soundbox_eq_mode_pop_icon));
        items.add(item);

        item = new AdjustItemGridView.AdjustItem();
        item.setId(3);
        item.setName("古典");
        item.setSelected(false);
        item.setDrawable(getDrawable(R.drawable.soundbox_eq_mode_classic_icon));
        items.add(item);

        item = new AdjustItemGridView.AdjustItem();
        item.setId(4);
        item.setName("柔软");
        item.setSelected(false);
        item.setDrawable(getDrawable(R.drawable.soundbox_eq_mode_soft_icon));
        items.add(item);

        item = new AdjustItemGridView.AdjustItem();
        item.setId(5);
        item.setName("爵士");
        item.setSelected(false);
        item.setDrawable(getDrawable(R.drawable.soundbox_eq_mode_jazz_icon));
        items.add(item);

        item = new AdjustItemGridView.AdjustItem();
        item.setId(6);
        item.setName("超重低音");
        item.setSelected(false);
        item.setDrawable(getDrawable(R.drawable.soundbox_eq_mode_exbass_icon));
        items.add(item);

        adjustItemGridView.setItems(items);
    }

    public void setupViews() {
        NavView navView = findViewById(R.id.NavView);
        navView.setOnNavListener(new NavView.NavListener() {
            @Override
            public void onNavButtonClick(NavView.NavButton navButton) {
                if (navButton == NavView.NavButton.LeftBtnIcon) {
                    finish();
                }
            }
        });

        adjustItemGridView = findViewById(R.id.AdjustItemGridView);
        adjustItemGridView.setOnAdjustItemListener(new AdjustItemGridView.OnAdjustItemListener() {
            @Override
            public void onAdjust(int position, AdjustItemGridView.AdjustItem item) {
                // The tapped position is sent as the mode, relying on position equalling item id.
                item.setSelected(true);
                adjustItemGridView.replaceItem(position, item);
                notifyEqMode(position);
            }
        });
    }

    public final void notifyEqMode(int mode) {
        // Mode 0x07 is dropped without sending; the items built here use ids 0 to 6.
        if (mode == 0x07) {
            return;
        }
        device.sendRawCommand(0x09, (byte) mode);
    }

}
