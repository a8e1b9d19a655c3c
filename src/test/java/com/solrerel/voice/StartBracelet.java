package com.solrerel.voice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager2.widget.ViewPager2;

import com.solrerel.voice.module.bracelet.BandLink;
import com.solrerel.voice.module.bracelet.ui.BraceletMainActivity;
import com.solrerel.voice.module.bracelet.ui.BraceletSettingActivity;
import com.solrerel.voice.module.main.DeviceListActivity;
import com.solrerel.voice.service.BluetoothService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

import devices.WristBand;

/** The start command's walk over this part's screens (called by AppStart once the main screen is up). */
final class StartBracelet {
    private StartBracelet() {
    }

    static void walk(AppStart s, Activity main) throws Exception {
        // The band has measured a little before the app meets it.
        WristBand band = new WristBand();
        Calendar t = Calendar.getInstance();
        t.set(Calendar.HOUR_OF_DAY, 8);
        t.set(Calendar.MINUTE, 0);
        band.walk((Calendar) t.clone(), 1200);
        band.measureHeart((Calendar) t.clone(), 74);
        band.measureBp((Calendar) t.clone(), 121, 79);
        band.measureBo((Calendar) t.clone(), 98);
        band.measureTemp((Calendar) t.clone(), 364);
        t.set(Calendar.HOUR_OF_DAY, 1);
        band.sleep((Calendar) t.clone(), 1, 120);
        t.set(Calendar.HOUR_OF_DAY, 3);
        band.sleep((Calendar) t.clone(), 2, 180);
        t.set(Calendar.HOUR_OF_DAY, 11);
        band.walk((Calendar) t.clone(), 900);
        band.measureHeart((Calendar) t.clone(), 80);
        BandLink link = new BandLink(band);
        if (BluetoothService.getActiveInstance() == null) {
            // the service MainActivity started (Robolectric creates no service by itself)
            Robolectric.buildService(BluetoothService.class).create();
        }

        main.findViewById(R.id.Tab_device).performClick();
        DeviceListActivity list = (DeviceListActivity) s.follow(main);
        s.bind(list, link);
        idle(2500);
        s.shot("DeviceListActivity-band", list.getWindow().getDecorView());
        ListView devices = list.findViewById(R.id.list_devices);
        int bandRow = 0;   // the band's row (the list may hold other parts' devices too)
        for (int i = 0; i < devices.getAdapter().getCount(); i++) {
            if (BandLink.ADDRESS.equals(((com.solrerel.voice.entity.Device) devices.getAdapter().getItem(i)).getDevAddr())) {
                bandRow = i;
            }
        }
        Thread.sleep(1100);   // the list takes one tap a second
        devices.performItemClick(devices.getAdapter().getView(bandRow, null, devices), bandRow, bandRow);
        BraceletMainActivity home = (BraceletMainActivity) s.follow(list);
        idle(3000);
        ViewPager2 pages = home.getBinding().viewPager;
        String[] names = {"walk", "sleep", "heart-rate", "temp", "blood-oxygen", "blood-pressure"};
        for (int i = 0; i < names.length; i++) {
            try {
                // scrolled as a swipe settles: the title follows onPageScrolled, which an immediate
                // switch never calls here (all six pages stay laid out, so the pager reports no scroll)
                pages.setCurrentItem(i, true);
                idle(500);
                s.shot("BraceletMainActivity-" + names[i], home.getWindow().getDecorView());
                System.out.println("SCREEN " + home.getClass().getName() + " (" + names[i] + ")");
            } catch (Throwable e) {
                System.out.println("WALK FAILED bracelet page " + names[i] + ": " + e);
            }
        }
        home.getBinding().btnMenu.performClick();
        BraceletSettingActivity settings = (BraceletSettingActivity) s.follow(home);
        idle(1000);
        s.shot(settings);
        View[] rows = {settings.getBinding().ikvDoNotDisturb, settings.getBinding().ikvWristBrightScreen,
                settings.getBinding().ikvHeartRateSet, settings.getBinding().ikvTemperatureSet,
                settings.getBinding().ikvBloodPressureSet, settings.getBinding().ikvScreenSet,
                settings.getBinding().ikvGoalSetting, settings.getBinding().ikvUnitSetting,
                settings.getBinding().ikvTimeFormat, settings.getBinding().ikvFemaleHealth, settings.getBinding().ikvRemind};
        for (View row : rows) {
            try {
                row.performClick();
                Activity details = s.follow(settings);
                idle(500);
                s.shot("BraceletSettingDetailsActivity-" + details.getIntent().getIntExtra("keySettingType", 0), details.getWindow().getDecorView());
                details.finish();
            } catch (Throwable e) {
                System.out.println("WALK FAILED bracelet setting " + row.getId() + ": " + e);
            }
        }
        settings.getBinding().ikvClearData.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        s.shot("BraceletSettingActivity-clear-data", ask.getWindow().getDecorView());
        ask.dismiss();
    }

    private static void idle(long ms) throws InterruptedException {
        for (long i = 0; i < ms; i += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }
}
