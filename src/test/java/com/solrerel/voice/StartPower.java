package com.solrerel.voice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.solrerel.voice.entity.Device;
import com.solrerel.voice.module.main.DeviceListActivity;
import com.solrerel.voice.module.main.DeviceSettingActivity;
import com.solrerel.voice.module.main.HelpActivity;
import com.solrerel.voice.module.power.BleDeviceLink;
import com.solrerel.voice.module.power.activity.MainActivity2;
import com.solrerel.voice.module.power.activity.UDiskMainActivity;
import com.solrerel.voice.service.BluetoothService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The start command's walk over this part's screens (called by AppStart once the main screen is up). */
final class StartPower {
    private StartPower() {
    }

    /** A step of the walk; a failure is printed and the walk goes on. */
    private interface Step {
        void run() throws Exception;
    }

    private static void step(String name, Step step) {
        try {
            step.run();
        } catch (Throwable t) {
            System.out.println("POWER STEP FAILED " + name + ": " + t);
            t.printStackTrace(System.out);
        }
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Clicks the device list's row of the given address (the list takes one click a second). */
    private static void clickRow(Activity list, String address) throws InterruptedException {
        Thread.sleep(1100);
        ListView view = list.findViewById(R.id.list_devices);
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (address.equals(((Device) view.getAdapter().getItem(i)).getDevAddr())) {
                view.performItemClick(view.getAdapter().getView(i, null, view), i, i);
                return;
            }
        }
        throw new IllegalStateException("no row for " + address);
    }

    private static void back(Activity a) {
        ((androidx.activity.ComponentActivity) a).getOnBackPressedDispatcher().onBackPressed();
        idle(300);
    }

    static void walk(AppStart s, Activity main) throws Exception {
        // A device settings screen an earlier walk left open (for a device not connected, so its views were
        // never bound) would hear the bank too, once the bank's screens name it the current device: ended
        // as leaving it would end it.
        Activity stale = EvdenexIMApp.getInstance().findActivity(DeviceSettingActivity.class);
        if (stale != null) {
            AppStart.destroy(stale);
        }
        BleDeviceLink.PowerBank link = new BleDeviceLink.PowerBank("C0:FF:EE:00:10:01", "Power bank");
        if (BluetoothService.getActiveInstance() == null) {
            // what MainActivity's startService asks for
            Robolectric.buildService(BluetoothService.class, new Intent(main, BluetoothService.class)).create();
        }
        main.findViewById(R.id.Tab_device).performClick();
        Activity list = s.follow(main);
        s.bind((DeviceListActivity) list, link);
        clickRow(list, link.address);                     // connected: the app opens the bank's screen
        Activity power = s.follow(list);
        if (!(power instanceof MainActivity2)) {
            throw new IllegalStateException("device list opened " + power);
        }
        MainActivity2 m2 = (MainActivity2) power;
        link.notifyState();
        idle(500);
        s.shot("MainActivity2-state", m2.getWindow().getDecorView());
        step("light and output", () -> {
            m2.findViewById(R.id.circleLight).performClick();
            m2.findViewById(R.id.circlePow).performClick();
            idle(500);
            s.shot("MainActivity2-light-output", m2.getWindow().getDecorView());
            System.out.println("WALK power/light and output circles: the bank's light " + (link.bank.lightOpen ? "on" : "off")
                    + ", its output " + (link.bank.allowDischarging ? "on" : "off"));
        });

        step("lost settings", () -> {
            m2.findViewById(R.id.btn_lost_setting).performClick();
            idle(300);
            Dialog d = ShadowDialog.getLatestDialog();
            m2.lostSettingsBinding.iksLostSwitch.switchView.performClick();   // lost mode on
            idle(300);
            s.shot("MainActivity2-lost-settings", d.getWindow().getDecorView());
            m2.lostSettingsBinding.ikvLostLevel.performClick();
            Activity a = s.follow(m2);
            a.findViewById(R.id.layout_2).performClick();
            idle(100);
            s.shot("SensitivityActivity-chosen", a.getWindow().getDecorView());
            back(a);
            m2.lostSettingsBinding.ikvRemindMode.performClick();
            a = s.follow(m2);
            a.findViewById(R.id.layout_Shock).performClick();
            idle(100);
            s.shot("LostSetActivity-chosen", a.getWindow().getDecorView());
            back(a);
            m2.lostSettingsBinding.ikvRemindRingtone.performClick();
            a = s.follow(m2);
            ListView sounds = a.findViewById(R.id.alarm_list);
            sounds.performItemClick(sounds.getAdapter().getView(1, null, sounds), 1, 1);   // plays and checks it
            idle(200);
            s.shot("AlarmListActivity-chosen", a.getWindow().getDecorView());
            back(a);
            d.dismiss();
        });
        step("device settings", () -> {
            m2.findViewById(R.id.btn_radar_setting).performClick();
            Activity settings = s.follow(m2);
            idle(500);
            System.out.println("WALK power/device settings: lost switch " + (((com.alex.alexswitch.ISwitch)
                    settings.findViewById(R.id.btn_lost_switch)).getIsOpen() ? "on" : "off") + ", the bank's lost mode "
                    + (link.bank.allowAntiLost ? "on" : "off"));
            settings.findViewById(R.id.layout_charge).performClick();
            Activity a = s.follow(settings);
            back(a);
            settings.findViewById(R.id.layout_dischargea).performClick();
            back(s.follow(settings));
            settings.findViewById(R.id.layout_dischargeb).performClick();
            back(s.follow(settings));
        });
        step("secretary", () -> {
            ListView view = list.findViewById(R.id.list_devices);
            for (int i = 0; i < view.getAdapter().getCount(); i++) {
                if (link.address.equals(((Device) view.getAdapter().getItem(i)).getDevAddr())) {
                    view.getOnItemLongClickListener().onItemLongClick(view, view.getAdapter().getView(i, null, view), i, i);
                }
            }
            idle(300);
            ((DeviceListActivity) list).popupBinding.ikvSecretaryFunction.performClick();
            Activity a = s.follow(list);
            idle(500);
            s.shot(a.getClass().getSimpleName() + "-drawn", a.getWindow().getDecorView());
        });
        step("u-disk", () -> {
            BleDeviceLink.UDisk disk = new BleDeviceLink.UDisk("C0:FF:EE:00:40:01", "U-disk");
            disk.disk.uids[1] = 111L;
            disk.disk.permissions[1] = 2;
            disk.disk.uids[2] = 222L;
            disk.disk.permissions[2] = 3;
            s.bind((DeviceListActivity) list, disk);
            clickRow(list, disk.address);
            UDiskMainActivity udisk = (UDiskMainActivity) s.follow(list);
            udisk.getBinding().ikvBindUdisk.performClick();      // no owner yet: the user binds it
            idle(500);
            s.shot("UDiskMainActivity-owner", udisk.getWindow().getDecorView());
            udisk.getBinding().ikvDelUserAuthorization.performClick();
            s.follow(udisk);
        });
        step("about", () -> {
            main.findViewById(R.id.iks_settings).performClick();
            Activity settings = s.follow(main);
            settings.findViewById(R.id.Item_set_about).performClick();
            s.follow(settings);
        });
        step("instructions", () -> {
            // HelpActivity is in the manifest but no screen opens it: started by its class
            Activity help = Robolectric.buildActivity(HelpActivity.class, new Intent(main, HelpActivity.class)).setup().get();
            s.shot(help);
            help.findViewById(R.id.Item_protect).performClick();
            s.follow(help);
        });
    }
}
