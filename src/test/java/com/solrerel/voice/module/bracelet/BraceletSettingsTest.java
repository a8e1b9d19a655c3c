package com.solrerel.voice.module.bracelet;

import static com.solrerel.voice.module.bracelet.BraceletReadingsTest.await;
import static com.solrerel.voice.module.bracelet.BraceletReadingsTest.today;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.solrerel.voice.R;
import com.solrerel.voice.module.bracelet.ui.BraceletSettingActivity;
import com.solrerel.voice.module.bracelet.ui.BraceletSettingDetailsActivity;
import com.solrerel.voice.view.IconKeySwitchItemView;

import net.evdenex.app.telphone.core.BleManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import devices.WristBand;
import unnamed.BraceletDbManager;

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
        BraceletReadingsTest.connect(app, band);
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
        onOff.switchView.performClick();
        page.findViewById(R.id.Nav_right_txt).performClick();

        assertTrue(band.notDisturb);
        assertArrayEquals(new int[]{22, 0, 7, 0}, band.notDisturbTime);
        assertTrue(page.isFinishing());
        await(() -> app.getString(R.string.open).equals(settings.getBinding().ikvDoNotDisturb.valueView.getText().toString()));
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
}
