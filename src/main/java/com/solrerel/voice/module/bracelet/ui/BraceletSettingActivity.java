/*
 * Settings screen for one bracelet, identified by the address in the "devAddress" extra. It
 * resolves a BLE controller for that address through the manager and observes four of the
 * controller's live values to label the do-not-disturb, wrist-bright-screen, unit and time-format
 * rows. It then asks the controller to sync settings. Most rows open the details page with an
 * integer code and the address, while find, restart and clear data send SDK command bytes through
 * the controller and show a spinner for three seconds. Clear data also wipes the locally stored
 * data for the address and refreshes the main page's view model if that page is found.
 */
package com.solrerel.voice.module.bracelet.ui;

import kotlin.LazyKt;

import kotlin.Lazy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.lorretra.sdk_mrd2019.Lorretra;
import com.lorretra.sdk_mrd2019.bean.send.MrdNotDisturb;
import com.lorretra.sdk_mrd2019.bean.send.SystemEnum;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseActivity;
import com.solrerel.voice.databinding.ActivityBraceletSettingBinding;
import com.solrerel.voice.module.bracelet.viewmodel.BraceletMainViewModel;
import com.solrerel.voice.view.DialogIOSAlert;
import com.solrerel.voice.view.NavView;

import net.evdenex.app.telphone.core.BleManager;

import unnamed.BleController;
import unnamed.DataCleaner;
import unnamed.PreferenceProvider;
import kotlin.Unit;

/** 手环设置页 */
public final class BraceletSettingActivity extends BaseActivity {
    public static final Companion Companion = new Companion();
    public final Lazy binding;
    public final Lazy deviceAddress;
    public final Lazy repository;
    public final Lazy bleController;

    public BraceletSettingActivity() {
        BraceletSettingActivity activity = this;
        binding = LazyKt.lazy(() -> createBinding(activity));
        deviceAddress = LazyKt.lazy(() -> readDeviceAddress(activity));
        repository = LazyKt.lazy(() -> createRepository(activity));
        bleController = LazyKt.lazy(() -> createBleController(activity));
    }

    /**
     * The BLE controller for this page's device address, so the address delegate is resolved
     * first.
     */
    public static final BleController createBleController(BraceletSettingActivity activity) {
        return activity.getRepository().getOrCreateBleController(activity.getDeviceAddress());
    }

    public static final BleManager createRepository(BraceletSettingActivity activity) {
        return BleManager.getInstance(activity.mContext);
    }

    public static final String readDeviceAddress(BraceletSettingActivity activity) {
        // A missing extra gives the empty string. The key matches the one written by
        // Companion.start, through which the main page passes its own address.
        String stringExtra = activity.getIntent().getStringExtra("devAddress");
        return stringExtra == null ? "" : stringExtra;
    }

    private final BleController getBleController() {
        return (BleController) bleController.getValue();
    }

    private final BleManager getRepository() {
        return (BleManager) repository.getValue();
    }

    /**
     * Returns Unit because it serves as the body of a Function1 wrapped by FunctionObserver. The
     * row shows the open or close text according to isOnOff.
     */
    public static final Unit bindNotDisturb(BraceletSettingActivity activity, MrdNotDisturb disturb) {
        activity.getBinding().ikvDoNotDisturb
                .setValue(disturb.isOnOff() ? activity.getString(R.string.open) : activity.getString(R.string.close));
        return Unit.INSTANCE;
    }

    public static final Unit bindWristWear(BraceletSettingActivity activity, Boolean enabled) {
        activity.getBinding().ikvWristBrightScreen
                .setValue(enabled.booleanValue() ? activity.getString(R.string.open) : activity.getString(R.string.close));
        return Unit.INSTANCE;
    }

    /**
     * Only an exact 0 maps to the metric label; null or any other value, for example 1, shows the
     * British label.
     */
    public static final Unit bindDistanceUnit(BraceletSettingActivity activity, Integer unit) {
        activity.getBinding().ikvUnitSetting
                .setValue(unit == null || unit.intValue() != 0 ? activity.getString(R.string.british_system)
                : activity.getString(R.string.metric_system));
        return Unit.INSTANCE;
    }

    public static final Unit bindTimeFormat(BraceletSettingActivity activity, Integer format) {
        // Follows the same rule as the unit row: 0 shows "24H", while null or any other value
        // shows "12H".
        activity.getBinding().ikvTimeFormat.setValue(format == null || format.intValue() != 0 ? "12H" : "24H");
        return Unit.INSTANCE;
    }

    /**
     * Each open* handler starts the details page with a fixed integer code and this page's
     * address. The codes used here are 1 through 11 and 13, one per row.
     */
    public static final void openHeartRateSetting(BraceletSettingActivity activity, View view) {
        BraceletSettingDetailsActivity.Companion.start(activity, 3, activity.getDeviceAddress());
    }

    public static final void openTemperatureSetting(BraceletSettingActivity activity, View view) {
        BraceletSettingDetailsActivity.Companion.start(activity, 4, activity.getDeviceAddress());
    }

    public static final void openBloodPressureSetting(BraceletSettingActivity activity, View view) {
        BraceletSettingDetailsActivity.Companion.start(activity, 5, activity.getDeviceAddress());
    }

    public static final void openScreenSetting(BraceletSettingActivity activity, View view) {
        BraceletSettingDetailsActivity.Companion.start(activity, 6, activity.getDeviceAddress());
    }

    public static final void openWatchDialSetting(BraceletSettingActivity activity, View view) {
        BraceletSettingDetailsActivity.Companion.start(activity, 7, activity.getDeviceAddress());
    }

    public static final void onInfoClick(View view) {}

    public static final void openGoalSetting(BraceletSettingActivity activity, View view) {
        BraceletSettingDetailsActivity.Companion.start(activity, 8, activity.getDeviceAddress());
    }

    public static final void openUnitSetting(BraceletSettingActivity activity, View view) {
        BraceletSettingDetailsActivity.Companion.start(activity, 9, activity.getDeviceAddress());
    }

    public static final void openTimeFormatSetting(BraceletSettingActivity activity, View view) {
        BraceletSettingDetailsActivity.Companion.start(activity, 10, activity.getDeviceAddress());
    }

    public static final void openFemaleHealthSetting(BraceletSettingActivity activity, View view) {
        BraceletSettingDetailsActivity.Companion.start(activity, 11, activity.getDeviceAddress());
    }

    public static final void showRestartDialog(BraceletSettingActivity activity, View view) {
        // Only the positive button leads to restartDevice, and the dialog can be cancelled.
        new DialogIOSAlert(activity.mContext).setTitleText(activity.getString(R.string.restart_the_device))
                .setMessageText(activity.getString(R.string.restart_device_tips)).setCancelable(true)
                .setNegativeButton(activity.getString(R.string.common_cancel), null)
                .setPositiveButton(activity.getString(R.string.common_confirm), confirmView -> restartDevice(activity, confirmView)).showDialog();
    }

    public static final void restartDevice(BraceletSettingActivity activity, View view) {
        // The reset bytes are sent and the sendBytes result is not checked here, unlike in
        // clearData. The spinner is shown right after and dismissed 3000 ms later through a post
        // on the tapped view.
        activity.getBleController().sendBytes(Lorretra.getMrdSend().getSystem(SystemEnum.reset).getDatas());
        KProgressHUD hud = KProgressHUD.create(activity.mContext).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true).setAnimationSpeed(2).show();
        view.postDelayed(() -> dismissRestartHud(hud), 3000L);
    }

    public static final void dismissRestartHud(KProgressHUD hud) {
        hud.dismiss();
    }

    public static final void showClearDataDialog(BraceletSettingActivity activity, View view) {
        new DialogIOSAlert(activity.mContext).setTitleText(activity.getString(R.string.clear_data))
                .setMessageText(activity.getString(R.string.clear_data_tips)).setCancelable(true)
                .setNegativeButton(activity.getString(R.string.common_cancel), null)
                .setPositiveButton(activity.getString(R.string.common_confirm), confirmView -> clearData(activity, confirmView)).showDialog();
    }

    public static final void clearData(BraceletSettingActivity activity, View view) {
        // Local clearing, the settings re-sync and the main-page refresh happen only when
        // sendBytes returns true for the clear command. The spinner below is shown in either case.
        if (activity.getBleController().sendBytes(Lorretra.getMrdSend().getSystem(SystemEnum.clearData).getDatas())) {
            // Stored data, the per-device preferences and the cached settings are cleared before
            // syncSettingsAsync, so the re-read starts from empty values.
            new DataCleaner(activity.getDeviceAddress()).clear();
            PreferenceProvider.getInstance(activity.mContext).forDevice(activity.getDeviceAddress()).clear();
            activity.getBleController().braceletInfo.clear();
            activity.getBleController().syncSettingsAsync();
            // 主页仍在时刷新其数据
            Activity mainActivity = EvdenexIMApp.getInstance().findActivity(BraceletMainActivity.class);
            if (mainActivity != null) {
                new ViewModelProvider((AppCompatActivity) mainActivity).get(BraceletMainViewModel.class).refreshData();
            }
        }
        // This spinner can be cancelled by the user and is dismissed after 3000 ms.
        KProgressHUD hud = KProgressHUD.create(activity.mContext).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true).setAnimationSpeed(2).show();
        view.postDelayed(() -> dismissClearHud(hud), 3000L);
    }

    public static final void dismissClearHud(KProgressHUD hud) {
        hud.dismiss();
    }

    public static final void onNavClick(BraceletSettingActivity activity, NavView.NavButton button) {
        // Only the left icon button is handled; any other nav button is ignored.
        if (button == NavView.NavButton.LeftBtnIcon) {
            activity.finish();
        }
    }

    public static final void findDevice(BraceletSettingActivity activity, View view) {
        // Unlike restart and clear data, this runs with no confirmation dialog, and the spinner
        // appears before the command bytes are sent.
        KProgressHUD hud = KProgressHUD.create(activity.mContext).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true).setAnimationSpeed(2).show();
        view.postDelayed(() -> dismissFindHud(hud), 3000L);
        activity.getBleController().sendBytes(Lorretra.getMrdSend().findDevice(3).getDatas());
    }

    public static final void dismissFindHud(KProgressHUD hud) {
        hud.dismiss();
    }

    public static final void openRemindSetting(BraceletSettingActivity activity, View view) {
        BraceletSettingDetailsActivity.Companion.start(activity, 13, activity.getDeviceAddress());
    }

    public static final void openDoNotDisturbSetting(BraceletSettingActivity activity, View view) {
        BraceletSettingDetailsActivity.Companion.start(activity, 1, activity.getDeviceAddress());
    }

    public static final void openWristBrightScreenSetting(BraceletSettingActivity activity, View view) {
        BraceletSettingDetailsActivity.Companion.start(activity, 2, activity.getDeviceAddress());
    }

    public static final ActivityBraceletSettingBinding createBinding(BraceletSettingActivity activity) {
        return ActivityBraceletSettingBinding.inflate(activity.getLayoutInflater());
    }

    public final String getDeviceAddress() {
        return (String) deviceAddress.getValue();
    }

    public final ActivityBraceletSettingBinding getBinding() {
        return (ActivityBraceletSettingBinding) binding.getValue();
    }

    public void observeData() {
        // Each observer is tied to this activity's lifecycle. All four are registered before
        // syncSettingsAsync, so the values it loads reach the rows.
        getBleController().braceletInfo.ldMrdNotDisturb.observe(this, new FunctionObserver(given -> bindNotDisturb(this, (MrdNotDisturb) given)));
        getBleController().braceletInfo.ldWrist.observe(this, new FunctionObserver(given -> bindWristWear(this, (Boolean) given)));
        getBleController().braceletInfo.ldDistanceUnit.observe(this, new FunctionObserver(given -> bindDistanceUnit(this, (Integer) given)));
        getBleController().braceletInfo.ldTimeFormat.observe(this, new FunctionObserver(given -> bindTimeFormat(this, (Integer) given)));
        getBleController().syncSettingsAsync();
    }

    /**
     * Every row gets a click listener here. Restart and clear data go through a confirmation
     * dialog first; the other rows act at once.
     */
    public void setupListeners() {
        BraceletSettingActivity activity = this;
        getBinding().titleBar.setOnNavListener(button -> onNavClick(activity, button));
        getBinding().ikvFindBracelet.setOnClickListener(view -> findDevice(activity, view));
        getBinding().ikvRemind.setOnClickListener(view -> openRemindSetting(activity, view));
        getBinding().ikvDoNotDisturb.setOnClickListener(view -> openDoNotDisturbSetting(activity, view));
        getBinding().ikvWristBrightScreen.setOnClickListener(view -> openWristBrightScreenSetting(activity, view));
        getBinding().ikvHeartRateSet.setOnClickListener(view -> openHeartRateSetting(activity, view));
        getBinding().ikvTemperatureSet.setOnClickListener(view -> openTemperatureSetting(activity, view));
        getBinding().ikvBloodPressureSet.setOnClickListener(view -> openBloodPressureSetting(activity, view));
        getBinding().ikvScreenSet.setOnClickListener(view -> openScreenSetting(activity, view));
        getBinding().ikvWatchDial.setOnClickListener(view -> openWatchDialSetting(activity, view));
        getBinding().ikvMoreSetting.setOnClickListener(view -> onInfoClick(view));
        getBinding().ikvGoalSetting.setOnClickListener(view -> openGoalSetting(activity, view));
        getBinding().ikvUnitSetting.setOnClickListener(view -> openUnitSetting(activity, view));
        getBinding().ikvTimeFormat.setOnClickListener(view -> openTimeFormatSetting(activity, view));
        getBinding().ikvFemaleHealth.setOnClickListener(view -> openFemaleHealthSetting(activity, view));
        getBinding().ikvRestartDevice.setOnClickListener(view -> showRestartDialog(activity, view));
        getBinding().ikvClearData.setOnClickListener(view -> showClearDataDialog(activity, view));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getBinding().getRoot());
        // Listeners are wired before observeData, whose first getBleController call resolves the
        // manager and the address from the intent.
        setupListeners();
        observeData();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * This key, "devAddress", differs from the main page's "extraKeyDeviceAddress"; each
         * activity reads only its own key.
         */
        public final void start(Activity activity, String devAddress) {
            Intent intent = new Intent(activity, BraceletSettingActivity.class);
            intent.putExtra("devAddress", devAddress);
            activity.startActivity(intent);
        }
    }
}
