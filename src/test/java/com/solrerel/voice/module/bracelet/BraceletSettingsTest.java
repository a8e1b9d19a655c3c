package com.solrerel.voice.module.bracelet;

import static com.solrerel.voice.module.bracelet.BraceletReadingsTest.await;
import static com.solrerel.voice.module.bracelet.BraceletReadingsTest.today;
import static com.solrerel.voice.module.speaker.ContactsTestSupport.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.widget.Button;

import com.solrerel.voice.R;
import com.solrerel.voice.module.bracelet.ui.BraceletSettingActivity;
import com.solrerel.voice.module.bracelet.ui.BraceletSettingDetailsActivity;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.service.BluetoothService;
import com.solrerel.voice.util.AppUtils;
import com.solrerel.voice.view.DatePickerView;
import com.solrerel.voice.view.IconKeySwitchItemView;

import net.evdenex.app.telphone.core.BleManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import devices.WristBand;
import unnamed.BraceletDbManager;
import unnamed.PreferenceProvider;

/** The band's settings screens: what they send is the band's command, and the band's answer is shown. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BraceletSettingsTest {

    private final WristBand band = new WristBand();
    private Application app;
    private BraceletSettingActivity settings;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BraceletReadingsTest.connect(band);
        Intent open = new Intent(app, BraceletSettingActivity.class).putExtra("devAddress", BandLink.ADDRESS);
        settings = Robolectric.buildActivity(BraceletSettingActivity.class, open).setup().get();
    }

    private BraceletSettingDetailsActivity details(android.view.View row) {
        row.performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(BraceletSettingDetailsActivity.class, next).setup().get();
    }

    @Test
    public void doNotDisturbIsSentAndTheBandsAnswerShown() {
        // the screen reads the band's settings first: do-not-disturb is off
        await(() -> app.getString(R.string.close).equals(settings.getBinding().ikvDoNotDisturb.valueView.getText().toString()));
        BraceletSettingDetailsActivity page = details(settings.getBinding().ikvDoNotDisturb);
        IconKeySwitchItemView onOff = page.findViewById(R.id.iks_do_not_disturb);
        assertEquals(app.getString(R.string.do_not_disturb_mode), onOff.keyView.getText().toString());
        onOff.switchView.performClick();
        page.findViewById(R.id.Nav_right_txt).performClick();

        assertTrue(band.notDisturb);
        assertArrayEquals(new int[]{22, 0, 7, 0}, band.notDisturbTime);
        assertTrue(page.isFinishing());
        await(() -> app.getString(R.string.open).equals(settings.getBinding().ikvDoNotDisturb.valueView.getText().toString()));
    }

    /** ℉ tapped and saved stays the unit when the band next reports its units (its answer to the unit page's save). */
    @Test
    public void fahrenheitTappedStaysTheTemperatureUnitWhenTheBandReportsItsUnits() {
        BraceletSettingDetailsActivity page = details(settings.getBinding().ikvTemperatureSet);
        page.findViewById(R.id.rb_temp_unit_f).performClick();
        page.findViewById(R.id.Nav_right_txt).performClick();
        await(page::isFinishing);
        assertEquals(1, PreferenceProvider.getInstance(app).forDevice(BandLink.ADDRESS).getInt("tempUnit", 0));

        net.evdenex.app.telphone.bean.BraceletInfo info = BleManager.getInstance(app).getOrCreateBleController(BandLink.ADDRESS).braceletInfo;
        Object before = info.getUnitBean();
        BraceletSettingDetailsActivity units = details(settings.getBinding().ikvUnitSetting);
        units.findViewById(R.id.rb_unit1).performClick();
        units.findViewById(R.id.Nav_right_txt).performClick();
        await(() -> info.getUnitBean() != before);   // the band's answer, read
        assertEquals(1, band.unit);
        android.widget.RadioButton fahrenheit = details(settings.getBinding().ikvTemperatureSet).findViewById(R.id.rb_temp_unit_f);
        assertTrue(fahrenheit.isChecked());
    }

    /** The first period: its date, length and cycle picked, the entry button sends them; then the calendar shows alone and turns to the next month. */
    @Test
    public void aFirstPeriodEnteredReachesTheBandAndOpensTheCalendar() {
        BraceletSettingDetailsActivity page = details(settings.getBinding().ikvFemaleHealth);
        Button enter = page.findViewById(R.id.btn_enter_physiological_cycle);
        page.findViewById(R.id.ikv_last_menstruation).performClick();
        assertTrue(com.solrerel.voice.AppStart.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                app.getString(android.R.string.ok)));                   // today, as shown
        int[] picked = new int[2];
        int[] rows = {R.id.ikv_menstrual_period, R.id.ikv_menstrual_cycle};
        for (int i = 0; i < rows.length; i++) {
            page.findViewById(rows[i]).performClick();
            Dialog picker = ShadowDialog.getLatestDialog();
            picked[i] = Integer.parseInt(((DatePickerView) picker.findViewById(R.id.number_pv)).getValue());
            picker.findViewById(R.id.tv_select).performClick();
        }
        assertTrue(enter.isEnabled());
        enter.performClick();
        await(() -> band.female[3] > 0);
        Calendar today = Calendar.getInstance();
        assertArrayEquals(new int[]{Integer.parseInt(String.valueOf(today.get(Calendar.DAY_OF_MONTH)), 16), picked[0], picked[1]},
                new int[]{band.female[2], band.female[3], band.female[4]});

        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
        BraceletSettingDetailsActivity calendar = Robolectric.buildActivity(BraceletSettingDetailsActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, calendar.getBinding().flContainer.getChildCount());

        // the next-month arrow, a button a finger can reach, turns the calendar to the next month
        android.widget.TextView month = calendar.findViewById(R.id.tv_fh_calendar_date);
        String next = java.time.YearMonth.parse(month.getText()).plusMonths(1).toString();
        android.view.View arrow = calendar.findViewById(R.id.btn_calendar_next);
        assertTrue(arrow.isShown() && arrow.getWidth() > 0 && arrow.getHeight() > 0);
        arrow.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(next, month.getText().toString());

        // the calendar's menu, a button a finger can reach, opens the period settings
        android.view.View menu = calendar.getBinding().titleBarRightButton;
        assertTrue(menu.isShown() && menu.getWidth() > 0 && menu.getHeight() > 0);
        menu.performClick();
        tap(shadowOf(app).getLatestPopupWindow().getContentView(), app.getString(R.string.menstrual_periods_time_setting));
        assertEquals(12, shadowOf(calendar).getNextStartedActivity().getIntExtra("keySettingType", 0));
    }

    @Test
    public void clearingDataEmptiesTheBandAndTheStore() {
        band.measureHeart(today(7, 0), 70);
        BraceletDbManager db = new BraceletDbManager(BandLink.ADDRESS);
        com.lorretra.sdk_mrd2019.bean.read.HeartModel stored = new com.lorretra.sdk_mrd2019.bean.read.HeartModel();
        stored.setHeartDate("2024-05-06 07:00:00");
        stored.setHeartRate(70);
        db.getHeartDao().saveHeart(stored);

        settings.getBinding().ikvClearData.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(com.solrerel.voice.AppStart.clickText(ask.getWindow().getDecorView(), app.getString(R.string.common_confirm)));

        assertTrue(band.heartRecords.isEmpty());
        assertTrue(db.getHeartDao().queryHeart().isEmpty());
        db.close();
    }

    /** The call reminder asks for the phone permissions; once given, both services hear of it and the reminder opens. */
    @Test
    public void aGrantedPhoneStateReachesBothServices() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (!androidx.work.WorkManager.isInitialized()) {
            androidx.work.WorkManager.initialize(app, new androidx.work.Configuration.Builder().build());
        }
        ServiceController<NetWorkerService> link = Robolectric.buildService(NetWorkerService.class).create();
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);   // taken back in the system's settings
        ServiceController<BluetoothService> bluetooth = Robolectric.buildService(BluetoothService.class).create();
        BroadcastReceiver before = phoneStateReceiver();
        assertNull(bluetooth.get().phoneStateListener);

        BraceletSettingDetailsActivity page = details(settings.getBinding().ikvRemind);
        tap(page.getWindow().getDecorView(), app.getString(R.string.call_reminder));
        shadowOf(app).grantPermissions(AppUtils.getPhonePermissions());    // what the user allows
        assertTrue(com.solrerel.voice.AppStart.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                app.getString(R.string.common_confirm)));

        assertNotNull(bluetooth.get().phoneStateListener);
        assertNotNull(phoneStateReceiver());
        assertNotSame(before, phoneStateReceiver());
        assertEquals(14, shadowOf(page).getNextStartedActivity().getIntExtra("keySettingType", 0));
        link.destroy();
        bluetooth.destroy();
    }

    private BroadcastReceiver phoneStateReceiver() {
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction("android.intent.action.PHONE_STATE") && w.getBroadcastReceiver().getClass().getEnclosingClass() == NetWorkerService.class) {
                return w.getBroadcastReceiver();
            }
        }
        return null;
    }

    @Test
    public void aBandThatDropsKeepsTheSettingOpen() {
        BraceletSettingDetailsActivity page = details(settings.getBinding().ikvWristBrightScreen);
        BleManager.getInstance(app).disconnectDevice(BandLink.ADDRESS, true);
        await(() -> !BleManager.getInstance(app).isDeviceConnected(BandLink.ADDRESS));
        IconKeySwitchItemView onOff = page.findViewById(R.id.iks_wrist_bright_screen);
        onOff.switchView.performClick();
        page.findViewById(R.id.Nav_right_txt).performClick();
        assertFalse(page.isFinishing());
        assertTrue(band.wrist);
    }

    /** ℉ saved on the temperature page is the unit the band is set to. */
    @Test
    public void aTemperatureUnitSavedReachesTheBand() {
        BraceletSettingDetailsActivity page = details(settings.getBinding().ikvTemperatureSet);
        page.findViewById(R.id.rb_temp_unit_f).performClick();
        page.findViewById(R.id.Nav_right_txt).performClick();
        await(page::isFinishing);
        assertEquals(1, band.tempUnit);
    }
}
