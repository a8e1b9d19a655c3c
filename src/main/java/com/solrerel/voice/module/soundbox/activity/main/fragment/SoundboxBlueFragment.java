/*
 * Shows whether the speaker chosen in the main activity is linked to the phone over Bluetooth
 * audio. It also lets the user switch the speaker's own Bluetooth on or off, and opens LED,
 * sound-effect or EQ screens depending on the abilities the speaker reports. The phone-side link
 * state comes from the system: ACL broadcasts and each resume call refreshBluetoothState, which
 * asks a headset or A2DP profile proxy for connected devices and matches their MAC against the
 * speaker's. The speaker-side state comes from replies to commandListener: code 55 answers the
 * query sent at the end of each refresh, and code 54 confirms a toggle sent from the nav bar. Both
 * paths share powerOn and bluetoothOn, which decide the nav icon and whether the settings button
 * opens system settings or only shows a hint.
 */
package com.solrerel.voice.module.soundbox.activity.main.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseFragment;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.soundbox.activity.LedSettingActivity;
import com.solrerel.voice.module.soundbox.activity.SoundBoxEqAdjustActivity;
import com.solrerel.voice.module.soundbox.activity.SoundEffectsActivity;
import com.solrerel.voice.module.soundbox.activity.main.SoundboxMainActivity;
import com.solrerel.voice.view.NavView;

import java.util.List;
import java.util.Objects;

import net.evdenex.app.telphone.core.BleManager;

import unnamed.BleCallback;
import unnamed.BleController;
import unnamed.BleDevice;
import unnamed.CommandRequest;
import unnamed.ToastUtil;

/**
 * 蓝牙连接管理
 */
public class SoundboxBlueFragment extends BaseFragment {
    // =======================================================
    // UI 相关控件
    // =======================================================
    public ImageView ivBlueStatus;    // 蓝牙连接状态图标
    public ImageView ivBlueLink;      // 蓝牙连接动画图标
    public ImageView ivSoundbox;      // 音箱动画图标
    public ImageView ivAmp;           // 音放动画图标
    public TextView tvStatus;         // 蓝牙连接状态文字
    public Button goSettingButton;    // 蓝牙管理（跳转系统设置）按钮
    public NavView navView;

    // =======================================================
    // 状态变量
    // =======================================================
    public int entryMode;                             // 进入方式：1 时显示返回按钮
    /**
     * Compared with reply addresses in commandListener and passed to the LED, effects and EQ
     * screens.
     */
    public String deviceId = "";                      // 音箱设备 ID
    /**
     * Written only by the profile-proxy callback in refreshBluetoothState.
     */
    public boolean powerOn;                           // 音箱是否已通过蓝牙连接
    /**
     * Written by the code-55 and code-54 replies; read to choose the toggle command and the
     * settings button's selected state.
     */
    public boolean bluetoothOn;                       // 音箱蓝牙是否开启
    public boolean busy;

    /**
     * Per-speaker controller obtained from BleManager in onViewCreated; it is null before that.
     */
    public BleController soundboxInfo;
    public BleManager telphoneCore;

    // 动画资源
    public AnimationDrawable blueLinkAnim;
    public AnimationDrawable soundboxAnim;
    public AnimationDrawable ampAnim;

    // 数据与蓝牙适配器
    public DBManager dbManager;
    public BluetoothAdapter bluetoothAdapter;

    public BluetoothStateReceiver receiver;

    /**
     * 定义命令事件监听器，监听音箱返回的命令响应
     */
    public final BleCallback commandListener = new BleCallback() {
        @Override
        public void onCommandData(BleDevice device, int code, int subCode, byte[] payload) {
            // Only replies from the speaker this screen was opened for are handled, and the
            // address must match deviceId character for character.
            if (!Objects.equals(deviceId, device.getAddress())) return;

            // Views may only be changed on the UI thread, so the whole reply, including the flag
            // updates, is handled there.
            activity.runOnUiThread(() -> {

                switch (code) {
                    // ---------------- 蓝牙开关状态查询 --------------------------
                    case 55:
                        // Code 55 answers the state query sent by refreshBluetoothState, and
                        // payload[0] equal to 1 means the speaker's Bluetooth is on. Any other
                        // sub-code leaves the state untouched.
                        if (subCode == 0x55) {
                            busy = false;
                            if (payload[0] == 1) {
                                bluetoothOn = true;

                                // The settings button matters only while the speaker's Bluetooth
                                // is on and the phone is not linked. When linked it is hidden, and
                                // protocol version 1 never shows it.
                                if (powerOn) {
                                    goSettingButton.setVisibility(View.GONE);
                                    goSettingButton.setSelected(false);

                                } else {
                                    goSettingButton.setVisibility(soundboxInfo.protocolVersion == 1 ? View.GONE : View.VISIBLE);
                                    goSettingButton.setSelected(true);
                                }

                                navView.setRightIcon(R.drawable.bt_power_h);

                            } else {
                                bluetoothOn = false;
                                goSettingButton.setSelected(false);
                                navView.setRightIcon(R.drawable.bt_power_close_h);

                            }
                        }
                        busy = true;
                        break;

                    // ---------------- 蓝牙开关控制 ------------------------------
                    case 54:
                        if (subCode == 0x55) {
                            busy = false;
                            // Code 54 confirms the toggle, and the state is not read from the
                            // payload, so the flag is inverted from its last known value: for
                            // example, true before the reply becomes false.
                            bluetoothOn = !bluetoothOn;

                            if (!bluetoothOn) {
                                ivBlueStatus.setImageResource(R.drawable.ic_bluetooth_no_conn);
                                tvStatus.setText(R.string.str_bluetooth_not_connected);
                                goSettingButton.setVisibility(View.VISIBLE);
                                goSettingButton.setSelected(false);

                                navView.setRightIcon(R.drawable.bt_power_close_h);

                                // When the speaker's Bluetooth goes off, the screen shows not
                                // connected and stops the link animation at once instead of
                                // waiting for a refresh.
                                stopAnimations();

                                ToastUtil.show(context, R.string.str_ble_off_toast_txt);

                            } else {
                                goSettingButton.setSelected(true);
                                navView.setRightIcon(R.drawable.bt_power_h);
                                ToastUtil.show(context, R.string.str_ble_on_toast_txt);
                            }
                        }
                        busy = true;
                        break;
                }
            });
        }
    };

    /**
     * 蓝牙广播接收器：监听蓝牙连接/断开事件
     */
    public class BluetoothStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;

            // 当蓝牙设备连接或断开事件发生时，刷新状态
            if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED) || action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                // Both events rerun the full check rather than using the broadcast's device, since
                // the check itself filters by the speaker's MAC.
                refreshBluetoothState();
            }
        }
    }

    /**
     * 检查当前蓝牙连接状态，更新 UI
     */
    public void refreshBluetoothState() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // 确保蓝牙开启
        if (!bluetoothAdapter.isEnabled()) {
            // enable() only starts turning the adapter on, so the profile states read below can
            // still report no connection on this pass.
            bluetoothAdapter.enable();
        }

        int profile = BluetoothProfile.A2DP;

        // The headset profile is preferred when connected; otherwise A2DP is used if it is
        // connected, and -1 means neither has a live link. Example: headset disconnected and A2DP
        // connected leaves profile as A2DP.
        if (bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED) {
            profile = BluetoothProfile.HEADSET;
        } else if (bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP) != BluetoothProfile.STATE_CONNECTED) {
            profile = -1;
        }

        if (profile != -1) {
            // The proxy arrives asynchronously, so the listener body runs after the version block
            // and the state query below have already run.
            bluetoothAdapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profileType, BluetoothProfile proxy) {
                    List<BluetoothDevice> devices = proxy.getConnectedDevices();
                    boolean connectedFound = false;
                    for (BluetoothDevice device : devices) {
                        // System addresses contain colons, which are stripped before the
                        // comparison, e.g. "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF". Letter case
                        // is not changed, so btMacAddress must use the same case.
                        if (!Objects.equals(device.getAddress().replace(":", ""), soundboxInfo.btMacAddress)) {
                            continue;
                        }

                        // 找到已连接设备
                        ivBlueStatus.setImageResource(R.drawable.ic_bluetooth_conn);
                        tvStatus.setText(R.string.str_bluetooth_connected);
                        connectedFound = true;
                        startAnimations();

                        powerOn = true;
                        break;
                    }

                    if (!connectedFound) {
                        // 未找到连接
                        ivBlueStatus.setImageResource(R.drawable.ic_bluetooth_no_conn);
                        tvStatus.setText(R.string.str_bluetooth_not_connected);
                        stopAnimations();
                        powerOn = false;
                    }

                    // With a live link the settings button is hidden; otherwise it is selectable
                    // only while the speaker's Bluetooth is reported on.
                    if (powerOn) {
                        goSettingButton.setVisibility(View.GONE);
                        goSettingButton.setSelected(false);
                    } else {
                        goSettingButton.setVisibility(soundboxInfo.protocolVersion == 1 ? View.GONE : View.VISIBLE);
                        goSettingButton.setSelected(bluetoothOn);
                    }

                    // 注意在结束后关闭
                    bluetoothAdapter.closeProfileProxy(profileType, proxy);
                }

                @Override
                public void onServiceDisconnected(int profileType) {
                }
            }, profile);

        } else {
            // ---- 没有已连接的耳机或 A2DP 设备 ----
            ivBlueStatus.setImageResource(R.drawable.ic_bluetooth_no_conn);
            tvStatus.setText(R.string.str_bluetooth_not_connected);
            stopAnimations();

            // powerOn keeps its previous value here, since only the proxy callback changes it.
            goSettingButton.setVisibility(View.VISIBLE);
            goSettingButton.setSelected(bluetoothOn);
        }

        // Protocol version 1 shows no power toggle and no settings button; the proxy callback and
        // the code-55 reply keep the button hidden as well.
        if (soundboxInfo != null) {
            if (soundboxInfo.protocolVersion == 1) {
                navView.setShowRightIcon(false);
                goSettingButton.setVisibility(View.GONE);

            } else {
                navView.setShowRightIcon(true);
                goSettingButton.setVisibility(View.VISIBLE);
            }

            // Asks the speaker for its Bluetooth state; the answer returns to commandListener as
            // code 55 and sets bluetoothOn, the nav icon and the button's selected state.
            soundboxInfo.sendCommandsAsync(new CommandRequest(55, null));
        }
    }

    /**
     * 注册蓝牙状态监听广播
     */
    private void registerBluetoothReceiver() {
        receiver = new BluetoothStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // Only the two ACL actions pass the filter; the receiver is exported so these system
        // broadcasts reach it.
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_EXPORTED);
    }

    /**
     * 取消注册蓝牙状态监听广播
     */
    private void unregisterBluetoothReceiver() {
        // Does nothing when no receiver is held, and clearing the field lets onViewCreated call
        // this before every registration.
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * 初始化导航栏、控件及各按钮的点击事件
     */
    public void initViews() {

        navView = (NavView) findViewOrNull(R.id.NavView);
        // entryMode 1 shows a back icon that finishes the activity; any other value shows the menu
        // icon that opens the main activity's drawer.
        if (entryMode == 1) {
            navView.setLeftIcon(R.drawable.nav_back_icon);
        } else {
            navView.setLeftIcon(R.drawable.nav_menu_icon);
        }

        navView.setOnNavListener(new NavView.NavListener() {
            @Override
            public void onNavButtonClick(NavView.NavButton btn) {
                // The right icon toggles the speaker's Bluetooth. Command 0x36 is 54 in decimal,
                // the same code the confirming reply carries in commandListener.
                if (btn == NavView.NavButton.LeftBtnIcon) {
                    if (entryMode == 1) {
                        activity.finish();
                    } else {
                        ((SoundboxMainActivity) activity).openDrawer();
                    }
                } else if (btn == NavView.NavButton.RightBtnIcon) {

                    // The flag is flipped only when the speaker confirms with a code-54 reply,
                    // which then reads it to pick icon and toast.
                    // 1 asks the speaker to turn its Bluetooth on, 0 to turn it off.
                    soundboxInfo.sendRawCommand(0x36, (byte) (bluetoothOn ? 0 : 1));

                }
            }
        });

        // 找到对应控件
        ivBlueStatus = (ImageView) findViewOrNull(R.id.iv_blue_status);
        ivBlueLink = (ImageView) findViewOrNull(R.id.iv_blue_link);
        ivSoundbox = (ImageView) findViewOrNull(R.id.iv_soundbox);
        ivAmp = (ImageView) findViewOrNull(R.id.iv_amp);
        tvStatus = (TextView) findViewOrNull(R.id.tv_soundbox_connect_status);
        goSettingButton = (Button) findViewOrNull(R.id.btn_go_setting);
        goSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected means the speaker's Bluetooth is on and the phone is not linked, so the
                // system Bluetooth settings are opened to link it; otherwise only a hint toast
                // appears.
                if (goSettingButton.isSelected()) {
                    Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                    startActivity(intent);
                } else {
                    ToastUtil.show(context, R.string.str_ble_go_connection_toast_txt);
                }
            }
        });


        View effectsButton = findViewOrNull(R.id.btn_sound_effects);
        // Ability type 2 opens the sound-effects screen, and types 3 and 4 open the EQ screen. If
        // EQ is reported with any other type, the button keeps its layout visibility and gets no
        // click handler.
        if (soundboxInfo.bleAbility.isEq()) {
            if (soundboxInfo.bleAbility.getType() == 2) {
                effectsButton.setVisibility(View.VISIBLE);
                effectsButton.setOnClickListener(v -> onEffectsClick(v));
            } else if (soundboxInfo.bleAbility.getType() == 3 || soundboxInfo.bleAbility.getType() == 4) {
                effectsButton.setVisibility(View.VISIBLE);
                effectsButton.setOnClickListener(v -> onEqClick(v));
            }
        } else {
            effectsButton.setVisibility(View.GONE);
        }

        initLedButton();

        // For model codes "0002" and "0005", the title changes and the BT-mode group is swapped
        // for the BLE-mode group.
        if ("0002".equals(soundboxInfo.deviceInfo.getModelCode()) || "0005".equals(soundboxInfo.deviceInfo.getModelCode())) {
            navView.setNavTitle(R.string.soundbox_main_tab_intercom);
            findViewOrNull(R.id.g_bt_mode).setVisibility(View.GONE);
            findViewOrNull(R.id.g_ble_mode).setVisibility(View.VISIBLE);
        }
    }

    public void initLedButton() {
        // The view is looked up with a null check, so a layout without this button just skips the
        // LED setup.
        View ledButton = findViewOrNull(R.id.btn_set_led);
        if (ledButton != null) {
            if (soundboxInfo.bleAbility.isLed()) {
                ledButton.setVisibility(View.VISIBLE);
                ledButton.setOnClickListener(this::onLedClick);
            } else {
                ledButton.setVisibility(View.GONE);
            }
        }
    }

    public final void onLedClick(View view) {
        LedSettingActivity.start(activity, deviceId);
    }

    private void onEffectsClick(View view) {
        SoundEffectsActivity.start(activity, deviceId);
    }

    private void onEqClick(View view) {
        SoundBoxEqAdjustActivity.launcher.start(activity, deviceId);
    }

    // =======================================================
    // 生命周期
    // =======================================================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_soundbox_udisk, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both values are read from the host activity, so this fragment must be attached to
        // SoundboxMainActivity.
        entryMode = ((SoundboxMainActivity) activity).leftIconType;
        deviceId = ((SoundboxMainActivity) activity).currentMac;

        // 初始化数据库 & 控制类
        dbManager = new DBManager(context);
        // Removing first keeps a single registration of commandListener if the view is recreated.
        // addDataListener returns the manager, which is kept for removal in onDestroy.
        if (telphoneCore != null) telphoneCore.removeDataListener(commandListener);
        telphoneCore = BleManager.getInstance(context).addDataListener(commandListener);
        // Must be set before initViews, which reads bleAbility and deviceInfo from this
        // controller.
        soundboxInfo = telphoneCore.getOrCreateBleController(deviceId);

        // 初始化界面
        initViews();

        // 注册蓝牙广播
        unregisterBluetoothReceiver();
        // Unregistering first stops a second receiver from stacking up when the view is created
        // again.
        registerBluetoothReceiver();
    }

    @Override
    public void onResume() {
        // Refreshing on each resume picks up links made in system settings while this screen was
        // hidden.
        super.onResume();
        // 每次回到前台时刷新蓝牙状态
        refreshBluetoothState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBluetoothReceiver();
        // Stops speaker replies from reaching the views of a destroyed fragment.
        if (telphoneCore != null) telphoneCore.removeDataListener(commandListener);
    }

    // =======================================================
    // 动画控制逻辑
    // =======================================================
    public final void startAnimations() {
        // Each image must hold an AnimationDrawable. References are kept so stopAnimations can
        // stop them, and start() is skipped when an animation is already running.
        blueLinkAnim = (AnimationDrawable) ivBlueLink.getDrawable();
        if (!blueLinkAnim.isRunning()) blueLinkAnim.start();

        soundboxAnim = (AnimationDrawable) ivSoundbox.getDrawable();
        if (!soundboxAnim.isRunning()) soundboxAnim.start();

        ampAnim = (AnimationDrawable) ivAmp.getDrawable();
        if (!ampAnim.isRunning()) ampAnim.start();
    }

    /**
     * Before the first startAnimations all references are null, so nothing is stopped.
     */
    public final void stopAnimations() {
        if (blueLinkAnim != null) {
            blueLinkAnim.stop();
            // Stopping leaves the current frame on screen, so the link image is replaced by a
            // fresh anim_blue_link; the next startAnimations reads that new drawable from the
            // view.
            ivBlueLink.setImageResource(R.drawable.anim_blue_link);
        }
        if (soundboxAnim != null) soundboxAnim.stop();
        if (ampAnim != null) ampAnim.stop();
    }
}
