/*
 * Builds the settings screen and routes its actions. Stored preferences fill in the running-mode
 * label and the SSL and IPv6 switches, and sections are hidden for simplified builds, restricted
 * builds and accounts outside the "cn" region. Every item tap goes through one shared
 * ItemClickListener, which picks its action by view id. Switch changes are written straight back
 * to global prefs. The running-mode dialog saves the chosen index and then asks the active network
 * service and AppUtils to apply it. Logout drops the TCP link and shows a progress HUD, then tears
 * down the session, Bluetooth and network services and opens the login screen.
 */
package com.solrerel.voice.module.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.Device;
import com.solrerel.voice.module.account.LoginActivity;
import com.solrerel.voice.module.help.RepairChatDbActivity;
import com.solrerel.voice.module.main.view.SlidingDrawer;
import com.solrerel.voice.module.power.activity.AboutActivity;
import com.solrerel.voice.module.speaker.chat.WebActivity;
import com.solrerel.voice.module.speaker.set.SafeActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.service.BluetoothService;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.util.AppUtils;
import com.solrerel.voice.util.NotificationUtils;
import com.solrerel.voice.view.DialogIOSAlert;
import com.solrerel.voice.view.IconKeySwitchItemView;
import com.solrerel.voice.view.IconKeyValueItemView;
import com.solrerel.voice.view.NavView;

import java.util.Collection;

import net.evdenex.app.telphone.core.BleManager;
import unnamed.ApiConfig;
import unnamed.AccountApi;
import unnamed.BleController;
import unnamed.DensityUtils;
import unnamed.ResultException;
import unnamed.LogUtil;
import unnamed.SessionCleaner;
import unnamed.ToastUtil;

public class SettingActivity extends BaseSwipeBackActivity {
    /**
     * Kept as a field so onRunningModeConfirmed can update the label shown here after the dialog
     * is confirmed.
     */
    public IconKeyValueItemView runningModeItem;
    /**
     * An index into R.array.array_running_mode, which also serves as the RadioButton id in the
     * dialog, because the buttons get ids 0 to n-1.
     */
    public int runningMode;
    /**
     * Stays null until showProgressHud runs at the start of logout, and dismissProgressHud checks
     * for that.
     */
    public KProgressHUD progressHud;

    public static void start(Activity activity) {
        Intent it = new Intent(activity, SettingActivity.class);
        activity.startActivity(it);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_content);
        setSwipeBackEnabled(false);

        initViews();
    }

    public void initViews() {
        SlidingDrawer sdMain = findViewById(R.id.slidingDrawer);
        NavView navBar = findViewById(R.id.NavView);
        bindUnreadTip(navBar.getUnreadTip());
        // Only the left icon is handled; it opens the sliding drawer from the start edge, and
        // other nav buttons do nothing.
        navBar.setOnNavListener(button -> {
            if (button == NavView.NavButton.LeftBtnIcon) {
                sdMain.openDrawer(Gravity.START);
            }
        });

        IconKeyValueItemView safeItem = findViewById(R.id.Item_set_safe);
        runningModeItem = findViewById(R.id.Item_set_running_mode);

        String[] runningModes = getResources().getStringArray(R.array.array_running_mode);
        // The stored index picks straight from the array, so it must lie between 0 and length-1.
        // The default 0 selects the first mode when nothing has been saved.
        int runningModeIdx = AppPrefs.getGlobalPrefs().getInt("keyRunningMode", 0);
        runningModeItem.setValue(runningModes[runningModeIdx]);

        IconKeyValueItemView feedbackItem = findViewById(R.id.Item_set_feedback);
        IconKeyValueItemView aboutItem = findViewById(R.id.Item_set_about);
        IconKeyValueItemView helpItem = findViewById(R.id.Item_set_help);
        IconKeyValueItemView keepAliveItem = findViewById(R.id.Item_set_keep_alive);
        TextView logoutBtn = findViewById(R.id.Btn_logout);

        // One listener instance serves every item below and tells them apart by view id.
        ItemClickListener itemClickListener = new ItemClickListener();
        safeItem.setOnClickListener(itemClickListener);
        feedbackItem.setOnClickListener(itemClickListener);
        aboutItem.setOnClickListener(itemClickListener);
        helpItem.setOnClickListener(itemClickListener);
        keepAliveItem.setOnClickListener(itemClickListener);
        logoutBtn.setOnClickListener(itemClickListener);
        findViewById(R.id.Item_set_mall).setOnClickListener(itemClickListener);
        runningModeItem.setOnClickListener(itemClickListener);

        View repairDbEntry = findViewById(R.id.ikv_repair_db);
        repairDbEntry.setOnClickListener(itemClickListener);

        IconKeySwitchItemView iksTcpUseSsl = findViewById(R.id.iks_tcp_use_ssl);
        // Both TCP switches default to on when no value is stored. Each toggle is written to prefs
        // at once through the static save methods.
        boolean isOpen = AppPrefs.getGlobalPrefs().getBoolean("keyTcpEnableSSL", true);
        iksTcpUseSsl.setSwitchOpen(isOpen);
        iksTcpUseSsl.setOnIKVItemListener(SettingActivity::saveSslEnabled);
        IconKeySwitchItemView iksTcpUseIpv6 = findViewById(R.id.iks_tcp_use_ipv6);
        boolean isOpenIpv6 = AppPrefs.getGlobalPrefs().getBoolean("keyTcpEnableIpv6", true);
        iksTcpUseIpv6.setSwitchOpen(isOpenIpv6);
        iksTcpUseIpv6.setOnIKVItemListener(SettingActivity::saveIpv6Enabled);

        // The simplified, region and restricted checks each hide items on their own. None of them
        // sets anything visible, so an item hidden by an earlier check stays hidden.
        if (AppUtils.isSimplified()) {
            findViewById(R.id.tv_account_label).setVisibility(View.GONE);
            findViewById(R.id.tv_mall_label).setVisibility(View.GONE);
            findViewById(R.id.Item_set_mall).setVisibility(View.GONE);
            keepAliveItem.setVisibility(View.GONE);
            helpItem.setVisibility(View.GONE);
        }
        AccountBean account = EvdenexIMApp.getInstance().getAccountOrDefault();
        // The mall entry stays visible when there is no account or its region is exactly "cn"; for
        // any other region it is hidden.
        if(account != null && !"cn".equals(account.getRegion())) {
            findViewById(R.id.tv_mall_label).setVisibility(View.GONE);
            findViewById(R.id.Item_set_mall).setVisibility(View.GONE);
        }
        // Of the items wired here, restricted mode leaves only about, logout, repair-db and the
        // two TCP switches visible.
        if (AppUtils.isRestricted()) {
            findViewById(R.id.tv_account_label).setVisibility(View.GONE);
            safeItem.setVisibility(View.GONE);
            findViewById(R.id.tv_mall_label).setVisibility(View.GONE);
            findViewById(R.id.Item_set_mall).setVisibility(View.GONE);
            findViewById(R.id.tv_system).setVisibility(View.GONE);
            runningModeItem.setVisibility(View.GONE);
            keepAliveItem.setVisibility(View.GONE);
            helpItem.setVisibility(View.GONE);
            feedbackItem.setVisibility(View.GONE);
        }
    }

    /**
     * Matches the switch listener signature. The click target is ignored, and only the new state
     * is stored under keyTcpEnableSSL.
     */
    private static void saveSslEnabled(IconKeySwitchItemView.ClickTarget target, boolean isOpen) {
        AppPrefs.getGlobalPrefs().putBoolean("keyTcpEnableSSL", isOpen);
    }

    /**
     * Same shape as saveSslEnabled, but it stores the state under keyTcpEnableIpv6.
     */
    private static void saveIpv6Enabled(IconKeySwitchItemView.ClickTarget target, boolean isOpen) {
        AppPrefs.getGlobalPrefs().putBoolean("keyTcpEnableIpv6", isOpen);
    }

    /**
     * Picks the action by view id, and ids not listed fall through with no action. Each branch
     * that opens another screen casts context to Activity for that screen's start method.
     */
    public class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.Item_set_safe:
                    SafeActivity.start((Activity) context);
                    break;
                case R.id.Item_set_running_mode:
                    showRunningModeDialog();
                    break;
                case R.id.Item_set_feedback:
                    WebActivity.startFeedback((Activity) context);
                    break;
                case R.id.Item_set_about:
                    openAboutPage();
                    break;
                case R.id.Item_set_help:
                    WebActivity.startHelp((Activity) context);
                    break;
                case R.id.Item_set_keep_alive:
                    CommonSettingsActivity.startKeepAlive((Activity) context);
                    break;
                case R.id.Btn_logout:
                    performLogout();
                    break;
                case R.id.ikv_repair_db:
                    RepairChatDbActivity.launch((Activity) context);
                    break;
                case R.id.Item_set_mall:
                    try {
                        // Opens an external web page in whatever app handles ACTION_VIEW, in a new
                        // task. Any exception, such as no app being able to handle it, is caught,
                        // so the tap then does nothing.
                        Intent actView = new Intent(Intent.ACTION_VIEW, Uri.parse("https://detail.tmall.com/item.htm?id=642293699851"));
                        actView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(actView);
                    } catch (Exception ignored) {

                    }
                    break;
            }
        }
    }

    public final void openAboutPage() {
        startActivity(new Intent(context, AboutActivity.class));
    }

    /**
     * Calls the logout API with the current token, and the callback's onNetStart, handleError and
     * onBusinessResult drive the rest. If logout throws ResultException, its detail is shown as a
     * toast and the HUD is dismissed if it is showing.
     */
    public final void performLogout() {
        try {
            AccountApi.getInstance().logout(
                    EvdenexIMApp.getInstance().token,
                    new DefaultNetCallback(context) {
                        @Override
                        public void onNetStart() {
                            // Drops the TCP connection as the request starts, then shows the
                            // progress HUD.
                            if (NetWorkerService.getInstance() != null)
                                NetWorkerService.getInstance().disconnect2TcpServer();
                            showProgressHud();
                        }

                        @Override
                        public void handleError(int errCode, String errDetailMsg) {
                            super.handleError(errCode, errDetailMsg);
                            // On failure the TCP connection is reopened through the active
                            // instance, so the app is back online when the local logout below is
                            // skipped.
                            if (NetWorkerService.getActiveInstance() != null)
                                NetWorkerService.getActiveInstance().connect();
                            dismissProgressHud();
                            // Unless the configured API address contains the given host string,
                            // the local logout runs even though the server call failed. When it
                            // does contain it, the user stays signed in after the error.
                            if (!ApiConfig.apiAddress.contains("vendor-site.example")) {
                                // The teardown runs in this order: clear the session, send a raw
                                // command to each connected device that is not a protocol-2
                                // device, stop the Bluetooth service, stop the network service,
                                // mark the app logged out, clear notifications and open login. The
                                // device commands go out before stopService, while the Bluetooth
                                // service is still running.
                                SessionCleaner.getInstance().clear();

                                BluetoothService service = BluetoothService.getActiveInstance();
                                if (service != null && !service.connectedDevices.isEmpty()) {
                                    BleManager bleManager = BleManager.getInstance(SettingActivity.this.context);
                                    // The map's values are cast to Collection<Device>, so every
                                    // value must be a Device, or the loop throws
                                    // ClassCastException.
                                    for (Device device : (Collection<Device>) service.connectedDevices.values()) {
                                        BleController bleController = bleManager.getOrCreateBleController(device.getDevAddr());
                                        if (!bleController.isProtocol2Device()) {
                                            bleController.sendRawCommand(0x5A, (byte) 3);
                                        }
                                    }
                                }
                                SettingActivity.this.stopService(new Intent(SettingActivity.this.context, BluetoothService.class));
                                if (NetWorkerService.getInstance() != null)
                                    NetWorkerService.getInstance().stopService();
                                EvdenexIMApp.getInstance().logout();
                                NotificationUtils.clearNotification(SettingActivity.this.context);
                                LoginActivity.start(SettingActivity.this.context);
                            }
                        }

                        @Override
                        public void onBusinessResult(int retCode, String errCode, String errDetailMsg,
                                                        long timeStamp, String serviceId) {
                            // Any business result, whatever its retCode, counts as logged out. The
                            // same teardown as the error path runs here with no condition.
                            super.onBusinessResult(retCode, errCode, errDetailMsg, timeStamp, serviceId);
                            dismissProgressHud();
                            SessionCleaner.getInstance().clear();

                            BluetoothService service = BluetoothService.getActiveInstance();
                            if (service != null && !service.connectedDevices.isEmpty()) {
                                BleManager bleManager = BleManager.getInstance(SettingActivity.this.context);
                                for (Device device : (Collection<Device>) service.connectedDevices.values()) {
                                    BleController bleController = bleManager.getOrCreateBleController(device.getDevAddr());
                                    if (!bleController.isProtocol2Device()) {
                                        bleController.sendRawCommand(0x5A, (byte) 3);
                                    }
                                }
                            }
                            SettingActivity.this.stopService(new Intent(SettingActivity.this.context, BluetoothService.class));
                            if (NetWorkerService.getInstance() != null)
                                NetWorkerService.getInstance().stopService();
                            EvdenexIMApp.getInstance().logout();
                            NotificationUtils.clearNotification(SettingActivity.this.context);
                            LoginActivity.start(SettingActivity.this.context);
                        }
                    }
            );
        } catch (ResultException e) {
            ToastUtil.showText(context, e.getDetail());
            dismissProgressHud();
        }
    }

    /**
     * The HUD is cancellable, so the user can dismiss it while the request is in flight. Failures
     * creating or showing it are only logged and do not stop logout.
     */
    private void showProgressHud() {
        try {
            progressHud = KProgressHUD.create(context)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(getResources().getString(R.string.str_logout_txt))
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .show();
        } catch (Exception e) {
            LogUtil.log(e.toString());
        }
    }

    /**
     * Does nothing when the HUD was never created or is already hidden; exceptions are logged.
     */
    private void dismissProgressHud() {
        try {
            if (progressHud != null && progressHud.isShowing()) {
                progressHud.dismiss();
            }
        } catch (Exception e) {
            LogUtil.log(e.toString());
        }
    }

    /**
     * Builds the radio list in code. Each mode string gets a divider and then a RadioButton whose
     * id is its array index, so check(runningMode) and getCheckedRadioButtonId both map straight
     * to array positions. For example, with three modes the group holds six children, and the
     * buttons have ids 0, 1 and 2.
     */
    public final void showRunningModeDialog() {
        runningMode = AppPrefs.getGlobalPrefs().getInt("keyRunningMode", 0);

        RadioGroup rg = new RadioGroup(context);
        rg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rg.setBackgroundColor(Color.WHITE);

        RadioGroup.LayoutParams radioButtonLayoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each button gets a 16dp start margin, and each divider takes the common divider height
        // as its pixel height.
        radioButtonLayoutParams.setMarginStart(DensityUtils.dp2px(context, 16));

        RadioGroup.LayoutParams separatorLayoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.common_divider_height));
        int radioButtonPadding = DensityUtils.dp2px(context, 12);

        String[] array = getResources().getStringArray(R.array.array_running_mode);
        for (int i = 0; i < array.length; i++) {
            View separator = new View(context);
            separator.setLayoutParams(separatorLayoutParams);
            separator.setBackgroundColor(ContextCompat.getColor(context, R.color.color_common_divider));
            rg.addView(separator);

            RadioButton radioButton = new RadioButton(context);
            radioButton.setId(i);
            radioButton.setLayoutParams(radioButtonLayoutParams);
            radioButton.setPadding(radioButtonPadding, radioButtonPadding, radioButtonPadding, radioButtonPadding);
            radioButton.setText(array[i]);
            radioButton.setTextSize(18);
            rg.addView(radioButton);
        }
        // Preselects the mode currently stored in prefs, which was read again above rather than
        // taken from the screen label.
        rg.check(runningMode);

        DialogIOSAlert alert = new DialogIOSAlert(context);
        alert.setCancelable(true);
        alert.setTitleText(getString(R.string.str_set_running_mode));
        // Cancel has a null listener and changes nothing; only Confirm reads the group.
        alert.setNegativeButton(getString(R.string.common_cancel), null);
        alert.setPositiveButton(getString(R.string.common_confirm), v -> onRunningModeConfirmed(rg, v));
        alert.setCustomContentView(rg);
        alert.showDialog();
    }

    /**
     * Saves the checked id as the new mode index, then refreshes the item label from the same
     * array position. The new index is saved before the network service (if active) and AppUtils
     * are notified.
     */
    public final void onRunningModeConfirmed(RadioGroup rg, View view) {
        runningMode = rg.getCheckedRadioButtonId();
        AppPrefs.getGlobalPrefs().putInt("keyRunningMode", runningMode);
        String[] array = getResources().getStringArray(R.array.array_running_mode);
        runningModeItem.setValue(array[runningMode]);
        NetWorkerService service = NetWorkerService.getActiveInstance();
        if (service != null)
            service.applyRunningMode();
        AppUtils.onRunningModeChanged(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
