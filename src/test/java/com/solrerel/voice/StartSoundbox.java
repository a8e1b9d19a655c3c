package com.solrerel.voice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrerel.voice.module.account.management.AccountManagementActivity;
import com.solrerel.voice.module.main.DeviceListActivity;
import com.solrerel.voice.module.soundbox.SoundBoxBluetooth;
import com.solrerel.voice.service.BluetoothService;

import net.evdenex.app.telphone.core.BleManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The start command's walk over this part's screens (called by AppStart once the main screen is up). */
final class StartSoundbox {
    private StartSoundbox() {
    }

    static void walk(AppStart s, Activity main) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SoundBoxBluetooth box = SoundBoxBluetooth.install(app, SoundBoxBluetooth.MAC);
        if (BluetoothService.getActiveInstance() == null) {
            // the service the main screen starts
            Robolectric.buildService(BluetoothService.class).create();
        }
        Activity soundbox = open(s, main, box);
        if (soundbox == null) {
            return;
        }
        View root = soundbox.getWindow().getDecorView();
        step(s, "effects", () -> {
            click(soundbox, R.id.btn_sound_effects);
            Activity effects = s.follow(soundbox);
            // its first item adds an equalizer setting
            androidx.recyclerview.widget.RecyclerView list = findRecycler(effects.getWindow().getDecorView());
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            Activity eq = s.follow(effects);
            eq.finish();
            effects.finish();
        });
        int[] tabs = {R.id.Tab_tfcard, R.id.Tab_fm, R.id.Tab_record};
        String[] names = {"tfcard", "fm", "record"};
        for (int i = 0; i < tabs.length; i++) {
            int tab = tabs[i];
            String name = names[i];
            step(s, name, () -> {
                root.findViewById(tab).performClick();
                idle(1500);
                s.shot(soundbox.getClass().getSimpleName() + "-" + name, root);
                System.out.println("SCREEN " + soundbox.getClass().getName() + " (" + name + ")");
                if (tab == R.id.Tab_tfcard) {
                    click(soundbox, R.id.Btn_adjust);
                    s.follow(soundbox).finish();
                }
                if (tab == R.id.Tab_record) {
                    // the box's recordings, in the list its list button opens
                    click(soundbox, R.id.list);
                    idle(1500);
                    android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
                    View list = popup.getContentView();
                    list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
                    list.layout(0, 0, 720, 1280);
                    s.shot(soundbox.getClass().getSimpleName() + "-recordings", list);
                    System.out.println("SCREEN " + soundbox.getClass().getName() + " (recordings)");
                    popup.dismiss();
                }
            });
        }
        step(s, "led", () -> {
            // the box's LED answer came in on the first visit: back on Bluetooth and opened again, the screen
            // offers the LED settings
            root.findViewById(R.id.Tab_bluetooth).performClick();
            idle(1500);
            soundbox.finish();
            idle(500);
            Activity again = openFromList(s, lastList, SoundBoxBluetooth.MAC);
            click(again, R.id.btn_set_led);
            s.follow(again).finish();
            again.finish();
        });
        step(s, "eq adjust", () -> {
            Activity other = open(s, main, SoundBoxBluetooth.install(app, SoundBoxBluetooth.MAC_EQ));
            click(other, R.id.btn_sound_effects);
            s.follow(other).finish();
        });
        step(s, "device info", () -> deviceInfo(s, main));
    }

    /**
     * A Wi-Fi device's info, from its sub-account's profile: the device reports itself to the server and is
     * bound to the account (the end of its set-up over BLE, the accounts part's), then comes on the link with
     * its account (outside events); the app opens its sub-account from account management and the info row
     * from its profile tab.
     */
    private static void deviceInfo(AppStart s, Activity main) throws Exception {
        String number = "WD" + String.format("%022d", System.currentTimeMillis());
        String token = EvdenexIMApp.getInstance().getAccount().getToken();
        StartAccounts.post("/device/v1/reportDeviceInfo", "deviceNum=" + number + "&deviceName=WD-100&deviceVersion=V2.3.1");
        Matcher uid = Pattern.compile("\"uid\":(\\d+)")
                .matcher(StartAccounts.post("/app/device/v1/bindDevice", "token=" + token + "&deviceNum=" + number));
        uid.find();
        Matcher t = Pattern.compile("\"token\":\"([0-9a-f]+)\"")
                .matcher(StartAccounts.post("/app/account/v1/getUserDetail", "token=" + token + "&userId=" + uid.group(1)));
        t.find();
        int linkPort = Integer.parseInt(EvdenexIMApp.getInstance().getAccount().getTcpPort());
        try (Socket link = new Socket("127.0.0.1", linkPort)) {
            // the device's login on the link: length, 1, its uid, its token
            byte[] key = t.group(1).getBytes(StandardCharsets.UTF_8);
            DataOutputStream out = new DataOutputStream(link.getOutputStream());
            out.writeInt(1 + 8 + key.length);
            out.writeByte(1);
            out.writeLong(Long.parseLong(uid.group(1)));
            out.write(key);
            out.flush();
            idle(500);
            main.findViewById(R.id.Tab_user).performClick();
            idle(300);
            main.findViewById(R.id.iks_wifi_management).performClick();
            AccountManagementActivity am = (AccountManagementActivity) s.follow(main);
            idle(1500);
            RecyclerView list = am.getViewBinding().recyclerView;
            int row = 0;
            for (int i = 0; i < am.getUserListAdapter().getItemCount(); i++) {
                if (am.getUserListAdapter().getData().get(i).getUid() == Long.parseLong(uid.group(1))) {
                    row = i;
                }
            }
            list.scrollToPosition(row);
            idle(300);
            list.findViewHolderForAdapterPosition(row).itemView.performClick();
            Activity sub = s.follow(am);
            try {
                sub.findViewById(R.id.Tab_user).performClick();
                idle(500);
                sub.findViewById(R.id.ikv_current_device_info).performClick();
                Activity info = s.follow(sub);
                idle(1000);
                // again, with the server's answer in
                s.shot(info.getClass().getSimpleName() + "-loaded", info.getWindow().getDecorView());
                AppStart.destroy(info);
            } finally {
                // left open, the sub-account screen would make the app act as that account
                AppStart.destroy(sub);
                AppStart.destroy(am);
            }
        }
    }

    /** Device list from the main screen: the box bound from its scan screen, connected, then opened. */
    private static Activity open(AppStart s, Activity main, SoundBoxBluetooth box) throws Exception {
        main.findViewById(R.id.Tab_device).performClick();
        DeviceListActivity list = (DeviceListActivity) s.follow(main);
        s.bind(list, box);
        idle(3000);
        lastList = list;
        return openFromList(s, list, box.address);
    }

    private static DeviceListActivity lastList;

    /** A tap on the box's row in the device list. */
    private static Activity openFromList(AppStart s, DeviceListActivity list, String mac) throws Exception {
        Thread.sleep(1100); // the list takes one tap a second, by the wall clock
        ListView devices = list.findViewById(R.id.list_devices);
        int pos = 0;
        for (int i = 0; i < devices.getAdapter().getCount(); i++) {
            if (mac.equals(((com.solrerel.voice.entity.Device) devices.getAdapter().getItem(i)).getDevAddr())) {
                pos = i;
            }
        }
        if (!BleManager.getInstance(list).isDeviceConnected(mac)) {
            // another box of its kind was connected: the first tap connects this one
            shadowOf(devices).performItemClick(pos);
            idle(4000);
            Thread.sleep(1100); // the list takes one tap a second, by the wall clock
        }
        s.shot("DeviceListActivity-soundbox", list.getWindow().getDecorView());
        while (shadowOf(list).getNextStartedActivity() != null) {
            // screens asked for before (the scan screen, answered above) are not the one this tap opens
        }
        shadowOf(devices).performItemClick(pos);
        Activity box = s.follow(list);
        if (box == null) {
            System.out.println("WALK soundbox: the device list opened nothing for " + mac);
        }
        return box;
    }

    private interface Step {
        void run() throws Exception;
    }

    private static void step(AppStart s, String name, Step step) {
        try {
            step.run();
        } catch (Throwable t) {
            System.out.println("WALK FAILED soundbox " + name + ": " + t);
            t.printStackTrace(System.out);
        }
    }

    private static void click(Activity a, int id) {
        View v = a.getWindow().getDecorView().findViewById(id);
        if (v == null || !v.isShown()) {
            throw new IllegalStateException("no view shown: " + a.getResources().getResourceEntryName(id));
        }
        v.performClick();
    }

    private static androidx.recyclerview.widget.RecyclerView findRecycler(View v) {
        if (v instanceof androidx.recyclerview.widget.RecyclerView) {
            return (androidx.recyclerview.widget.RecyclerView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                androidx.recyclerview.widget.RecyclerView r = findRecycler(((android.view.ViewGroup) v).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
