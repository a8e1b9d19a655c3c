/*
 * Main screen for one speaker, with a page for each mode it supports: bluetooth always, TF-card
 * playback and recording when the card ability allows, and FM. onCreate registers three device
 * listeners, builds the tabs, then requests the initial mode, card status and state. Choosing a
 * tab sends mode command 0x00, locks further switching and shows a spinner. A command 0x00 reply
 * then moves to the reported page and unlocks. tabPositions maps the device's mode codes to page
 * indexes for both directions. Any disconnect of this device closes the screen, and onDestroy
 * unregisters the listeners.
 */
package com.solrerel.voice.module.soundbox.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.module.main.view.SlidingDrawer;
import com.solrerel.voice.module.soundbox.activity.main.fragment.SoundboxBlueFragment;
import com.solrerel.voice.module.soundbox.activity.main.fragment.SoundboxFMFragment;
import com.solrerel.voice.module.soundbox.activity.main.fragment.SoundboxRecordFragment;
import com.solrerel.voice.module.soundbox.activity.main.fragment.SoundboxTFCardFragment;
import com.solrerel.voice.module.soundbox.view.SoundboxMainTabView;
import com.solrerel.voice.module.speaker.main.view.ViewPagerSlide;
import com.solrerel.voice.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.evdenex.app.telphone.core.BleManager;

import unnamed.BleController;
import unnamed.BleDevice;
import unnamed.BleCallback;
import unnamed.CommandRequest;
import unnamed.ConnectCallback;
import unnamed.DisconnectListener;
import unnamed.ToastUtil;

public class SoundboxMainActivity extends BaseSwipeBackActivity {

    /**
     * isSubView gives a left-icon type of 0, otherwise 1; requestInitialState uses it to pick
     * drawer locking or disabling swipe-back.
     */
    public static void launch(Activity activity, String deviceTelId, boolean isSubView) {
        Intent intent = new Intent(activity, SoundboxMainActivity.class);
        intent.putExtra("currentMac", deviceTelId);
        intent.putExtra("KEY_DATA_LEFT_ICON_TYPE", isSubView ? 0 : 1);
        activity.startActivity(intent);
    }

    public String currentMac;

    public BleManager telphoneCore;
    public BleController device;

    public SlidingDrawer drawer;
    public SoundboxMainTabView tabView;
    public ViewPagerSlide viewPager;

    public List<Integer> tabIds;
    /**
     * Maps mode codes 0 (bluetooth), 3 (TF), 5 (FM) and 7 (record) to page indexes;
     * SparseIntArray.get returns 0 for a missing key, so a mode without a tab falls back to the
     * bluetooth page.
     */
    public SparseIntArray tabPositions;
    public List<Fragment> fragments;

    public int currentTab; // 当前tab
    /**
     * 0 means no card: onTabSelected then refuses every tab except bluetooth and FM.
     */
    public byte tfCardStatus = 1;
    /**
     * Cleared when the user switches tabs and set again only by a handled command 0x00 reply.
     */
    public boolean canSwitchTab = true;
    /**
     * Only decides whether a disconnect shows the toast; the screen closes either way.
     */
    public boolean connected = true;
    public int leftIconType;
    public KProgressHUD progressHud;

    public final BleCallback deviceListener = new BleCallback() {
        @Override
        public void onCommandData(BleDevice bleDevice, int command, int commandType, byte[] data) {
            if (!Objects.equals(currentMac, bleDevice.getAddress())) {
                return;
            }
            runOnUiThread(() -> {
                switch (command) {
                    case 0x00:
                        if (commandType == 0x55) {
                            break;
                        }
                        // A non-0x55 command 0x00 carries the device's resulting mode in data[0];
                        // 0xAC means the mode is unsupported and returns to page 0. An
                        // unrecognised byte returns early, leaving the switch lock and spinner in
                        // place.
                        switch (data[0]) {
                            case (byte) 0xAC:
                                currentTab = 0;
                                ToastUtil.showToastText(context, "设备暂不支持此功能");
                                break;
                            case 0x00:
                                currentTab = tabPositions.get(0);
                                break;
                            case 0x03:
                                currentTab = tabPositions.get(3);
                                break;
                            case 0x05:
                                // Example: with TF playback and FM but no recording, tabPositions
                                // is {0:0, 3:1, 5:2}, so 0x05 gives page 2.
                                currentTab = tabPositions.get(5);
                                break;
                            case 0x07:
                                currentTab = tabPositions.get(7);

                                if (fragments.get(currentTab) instanceof SoundboxRecordFragment) {
                                    SoundboxRecordFragment recordFragment = (SoundboxRecordFragment) fragments.get(currentTab);
                                    recordFragment.postResetSongsQueryTips();
                                }

                                break;
                            default:
                                return;
                        }
                        viewPager.setCurrentItem(currentTab);
                        tabView.setCurrentItem(currentTab);
                        // Unlocks what onTabSelected locked; the drawer is locked again only for
                        // left-icon type 1.
                        canSwitchTab = true;
                        drawer.setDrawerLockMode(leftIconType == 1 ? 1 : 0);
                        if (progressHud.isShowing()) {
                            progressHud.dismiss();
                        }
                        break;
                    case 0x12:
                        if (commandType != 0x55) {
                            break;
                        }
                        // Reply to the 0x12 query from requestInitialState; 0x06 also maps to the
                        // bluetooth page, and any other value keeps currentTab. Unlike command
                        // 0x00, this does not touch the lock or spinner.
                        switch (data[0]) {
                            case 0x03:
                                currentTab = tabPositions.get(3);
                                break;
                            case 0x05:
                                currentTab = tabPositions.get(5);
                                break;
                            case 0x06:
                                currentTab = tabPositions.get(0);
                                break;
                            case 0x07:
                                currentTab = tabPositions.get(7);
                                break;
                            case 0x00:
                                currentTab = tabPositions.get(0);
                                break;
                        }
                        viewPager.setCurrentItem(currentTab);
                        tabView.setCurrentItem(currentTab);
                        break;
                    case 0x14:
                        // Stores the card status from a 0x14 message of any type; 0x15 below is
                        // taken only as a 0x55 reply.
                        tfCardStatus = data[0];
                        break;
                    case 0x15:
                        if (commandType == 0x55) {
                            tfCardStatus = data[0];
                        }
                        break;
                    case 0xDD:
                        Fragment bluetoothFragment = fragments.get(tabPositions.get(0));
                        if (bluetoothFragment instanceof SoundboxBlueFragment) {
                            ((SoundboxBlueFragment) bluetoothFragment).refreshBluetoothState();
                        }
                        // Without a TF tab, get(3) returns 0 and yields the bluetooth fragment,
                        // which the instanceof check skips.
                        Fragment tfcardFragment = fragments.get(tabPositions.get(3));
                        if (tfcardFragment instanceof SoundboxTFCardFragment) {
                            ((SoundboxTFCardFragment) tfcardFragment).requestSoundboxState();
                        }
                        break;
                }
            });
        }
    };

    public final ConnectCallback connectionListener = new ConnectCallback() {
        @Override
        public void onDisconnected(boolean isActive, BleDevice bleDevice) {
            if (!Objects.equals(currentMac, bleDevice.getAddress())) {
                return;
            }
            // Any disconnect of this device closes the screen, whether it was asked for or not.
            if (connected) {
                ToastUtil.showToast(context, R.string.str_device_disconnected_tip_txt);
            }
            finish();
        }
    };

    /**
     * Handles the same device disconnect as connectionListener, through the other listener type.
     */
    public final DisconnectListener statusListener = new DisconnectListener() {
        @Override
        public void onSppConnected(BleDevice bleDevice) {
        }

        @Override
        public void onDisconnect(BleDevice bleDevice, boolean isActive) {
            if (!Objects.equals(currentMac, bleDevice.getAddress())) {
                return;
            }
            if (connected) {
                ToastUtil.showToast(context, R.string.str_device_disconnected_tip_txt);
            }
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soundbox_main);
        AppUtils.applyStatusBar(this, null);

        Intent intent = getIntent();
        currentMac = intent.getStringExtra("currentMac");

        // All three listeners are registered before requestInitialState sends its queries, so the
        // replies are delivered.
        telphoneCore = BleManager.getInstance(this)
                .addConnectCallback(connectionListener)
                .addDisconnectListener(statusListener)
                .addDataListener(deviceListener);
        device = telphoneCore.getOrCreateBleController(currentMac);

        // initViews must run first: requestInitialState uses drawer, and the tab map must exist
        // before replies use it.
        initViews();
        requestInitialState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (telphoneCore == null) {
            return;
        }
        telphoneCore.removeConnectCallback(connectionListener)
                .removeDisconnectListener(statusListener)
                .removeDataListener(deviceListener);
    }


    public void requestInitialState() {
        leftIconType = getIntent().getIntExtra("KEY_DATA_LEFT_ICON_TYPE", 0);
        if (leftIconType == 1) {
            drawer.setDrawerLockMode(1);
        } else {
            setSwipeBackEnabled(false);
        }
        // Asks for the current mode (0x12 with a 0x00 payload), the card status (0x15) and a state
        // refresh (0xDD); each reply goes to the matching case in deviceListener.
        CommandRequest[] commands = {
                new CommandRequest(0x12, new byte[]{0x00}),
                new CommandRequest(0x15, null),
                new CommandRequest(0xDD, null),
        };
        device.sendCommandsAsync(commands);
    }

    public void initViews() {
        drawer = findViewById(R.id.slidingDrawer);

        tabView = findViewById(R.id.MainTab);
        fragments = new ArrayList<>();
        tabIds = new ArrayList<>();
        tabPositions = new SparseIntArray();
        int tabIndex = 0;

        fragments.add(new SoundboxBlueFragment());
        tabIds.add(R.id.Tab_bluetooth);
        tabPositions.put(0, tabIndex);
        tabIndex++;

        // Playback and recording tabs exist only when the card ability is present; page order is
        // bluetooth, TF, record, FM.
        if (device.bleAbility.isTf()) {
            if (device.bleAbility.isPlay()) {
                fragments.add(new SoundboxTFCardFragment());
                tabIds.add(R.id.Tab_tfcard);
                tabPositions.put(3, tabIndex);
                tabIndex++;
            }
            if (device.bleAbility.isRec()) {
                fragments.add(new SoundboxRecordFragment());
                tabIds.add(R.id.Tab_record);
                tabPositions.put(7, tabIndex);
                tabIndex++;
            }
        }

        if (device.bleAbility.isFm()) {
            fragments.add(new SoundboxFMFragment());
            tabIds.add(R.id.Tab_fm);
            // FM is always the last page, so tabIndex is not advanced after it.
            tabPositions.put(5, tabIndex);
        }

        tabView.setTabs(tabIds);
        tabView.setOnTabChangeListener(this::onTabSelected);

        initViewPager();

        progressHud = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2);

        // Opens on the page for the last mode chosen here, or on bluetooth when that mode has no
        // tab.
        viewPager.setCurrentItem(tabPositions.get(device.lastCommand));
        tabView.setCurrentItem(tabPositions.get(device.lastCommand));

        // Models "0002" and "0005" show the bluetooth tab under the intercom title.
        if ("0002".equals(device.deviceInfo.getModelCode()) || "0005".equals(device.deviceInfo.getModelCode())) {
            // 设置对应蓝牙tab标题
            TextView tvBluetooth = tabView.findViewById(R.id.tv_bluetooth);
            if (tvBluetooth != null) {
                tvBluetooth.setText(R.string.soundbox_main_tab_intercom);
            }
        }
    }

    private void initViewPager() {
        viewPager = findViewById(R.id.ViewPager);
        // User swiping is off, so pages change only through setCurrentItem calls in this class.
        viewPager.setCanScroll(false);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new FragmentStateAdapter(this) {

            @Override
            public Fragment createFragment(int position) {
                // Hands out the instances held in fragments, so deviceListener can reach the live
                // pages through that list.
                return fragments.get(position);
            }

            @Override
            public int getItemCount() {
                return fragments.size();
            }
        });
    }

    public final boolean onTabSelected(boolean fromUser, int index) {

        // get(5, -1) yields -1 without an FM tab, a value no index matches. Example: with no card
        // (status 0), index 1 shows the toast and returns false.
        if (index != 0 && index != tabPositions.get(5, -1) && tfCardStatus == 0) {
            ToastUtil.showToast(context, R.string.str_no_tf_card_txt);
            return false;
        }

        if (currentTab == index) {
            return false;
        }
        if (!canSwitchTab) {
            return false;
        }

        // tabIds shares page order with fragments, so the index picks the mode code to send; the
        // bluetooth branch leaves lastCommand as it was.
        int tabId = tabIds.get(index);
        switch (tabId) {
            case R.id.Tab_bluetooth:
                device.sendRawCommand(0x00, (byte) 0x00);
                break;
            case R.id.Tab_tfcard:
                device.sendRawCommand(0x00, (byte) 0x03);
                device.lastCommand = 3;
                break;
            case R.id.Tab_fm:
                device.sendRawCommand(0x00, (byte) 0x05);
                device.lastCommand = 5;
                break;
            case R.id.Tab_record:
                device.sendRawCommand(0x00, (byte) 0x07);
                device.lastCommand = 7;
                break;
        }

        currentTab = index;
        viewPager.setCurrentItem(index);

        // Blocks further switches, swiping and the drawer until deviceListener handles the
        // device's command 0x00 reply.
        canSwitchTab = false;
        viewPager.setCanScroll(false);
        drawer.setDrawerLockMode(1);
        if (!progressHud.isShowing()) {
            progressHud.show();
        }

        return true;
    }

    public void openDrawer() {
        drawer.openDrawer(GravityCompat.START);
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
