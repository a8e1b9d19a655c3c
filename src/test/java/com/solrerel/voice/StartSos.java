package com.solrerel.voice;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.solrerel.voice.a_laboratory.ComposeTestActivity;
import com.solrerel.voice.module.help.AssistBindingWiFiDevicesActivity;
import com.solrerel.voice.module.help.PhotoRecognizerActivity;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.Device;
import com.solrerel.voice.module.main.DeviceListActivity;
import com.solrerel.voice.module.main.HelpActivity;
import com.solrerel.voice.module.main.MapSOSActivity;
import com.solrerel.voice.module.main.ShareTrampolineActivity;
import com.solrerel.voice.module.main.SosAlarmActivity;
import com.solrerel.voice.module.main.TrampolineActivity;
import com.solrerel.voice.module.main.WindowMessageActivity;
import com.solrerel.voice.module.power.BleDeviceLink;
import com.solrerel.voice.module.sos.SosNewFriendActivity;
import com.solrerel.voice.module.sos.SosSelectFriendActivity2;
import com.solrerel.voice.module.speaker.main.fragment.RecentChatFragment;
import com.solrerel.voice.net.LinkPeer;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.network.Payload;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import devices.Advertising;

/** The start command's walk over this part's screens (called by AppStart once the main screen is up). */
final class StartSos {
    private StartSos() {
    }

    interface Step {
        void run() throws Exception;
    }

    /** One screen of the walk; a failure is printed and the walk goes on. */
    static void step(String name, Step s) {
        try {
            s.run();
        } catch (Throwable t) {
            System.out.println("WALK FAILED sos/" + name + ": " + t);
            t.printStackTrace(System.out);
        }
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Creates the services the app asked to start so far, as the system would. */
    static void startServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            Intent started = i;
            step("service " + started.getComponent().getShortClassName(), () -> {
                Class<? extends Service> c = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
                if (c != NetWorkerService.class) {
                    Robolectric.buildService(c, started).create().startCommand(0, 1);
                    System.out.println("SERVICE " + c.getName());
                }
            });
        }
    }

    /** Types into the open dialog's text field, saves its picture and presses its confirm button. */
    static void save(AppStart s, String shot, int field, String text) throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextInputLayout) d.findViewById(field)).getEditText().setText(text);
        idle(300);
        s.shot(shot, d.getWindow().getDecorView());
        AppStart.clickText(d.getWindow().getDecorView(), d.getContext().getString(R.string.str_confirm));
        idle(500);
    }

    /** The device list's menu of the device at that address (a long press on its row). */
    static Dialog rowMenu(Activity list, String address) {
        ListView devices = list.findViewById(R.id.list_devices);
        for (int i = 0; i < devices.getAdapter().getCount(); i++) {
            if (address.equals(((Device) devices.getAdapter().getItem(i)).getDevAddr())) {
                devices.getOnItemLongClickListener().onItemLongClick(devices, devices.getAdapter().getView(i, null, devices), i, i);
            }
        }
        idle(300);
        return ShadowDialog.getLatestDialog();
    }

    /** The app runs on while the link and the recording work in real time. */
    static void settle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            idle(100);
            Thread.sleep(100);
        }
    }

    /** What reached each SOS friend over the link: SOS messages, recording parts, whether the recording closed. */
    static void report(String what, List<LinkPeer> friends) {
        for (LinkPeer f : friends) {
            List<Payload.EvdenexMsg> parts = f.of(Payload.EvdenexMsg.PayloadType.Audio);
            boolean closed = !parts.isEmpty() && (parts.get(parts.size() - 1).getPartNumber() & 0xF0000000) == 0xF0000000;
            System.out.println("WALK sos/" + what + ": friend " + f.uid + " got " + f.of(Payload.EvdenexMsg.PayloadType.SOS).size()
                    + " SOS, " + parts.size() + " recording parts" + (closed ? ", recording ended" : ""));
        }
    }

    static void walk(AppStart s, Activity main) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        startServices();
        // The link service, bound by the SOS screens (the system creates it for the first bind).
        step("link service", () -> {
            Intent ni = new Intent(app, NetWorkerService.class);
            NetWorkerService ns = NetWorkerService.getActiveInstance() != null ? NetWorkerService.getActiveInstance()
                    : Robolectric.buildService(NetWorkerService.class, ni).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(ni, new ComponentName(app, NetWorkerService.class), ns.onBind(ni));
        });

        main.findViewById(R.id.Tab_device).performClick();
        Activity list = s.follow(main);
        startServices();

        // The empty list opens the scan; the stand-in devices advertise; the first found is chosen.
        step("scan", () -> {
            // The stand-in devices advertise (the scanner hands them to each scan that starts).
            for (Advertising.Device d : new Advertising.Device[]{Advertising.WRISTBAND, Advertising.SOUND_BOX, Advertising.POWER_BANK, Advertising.U_DISK}) {
                shadowOf(adapter.getRemoteDevice(d.address)).setName(d.name);
                shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(adapter.getRemoteDevice(d.address),
                        ScanRecord.parseFromBytes(d.scanRecord), d.rssi, System.nanoTime()));
            }
            list.findViewById(R.id.device_no_connect).performClick();
            Activity scan = s.follow(list);
            idle(500);
            s.shot("DeviceScanActivity-found", scan.getWindow().getDecorView());
            ListView found = scan.findViewById(R.id.list_device);
            found.performItemClick(found.getChildAt(0), 0, 0);
            shadowOf(list).receiveResult(scan.getIntent(), shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
            idle(500);
            s.shot("DeviceListActivity-added", list.getWindow().getDecorView());
        });
        // A saved power bank, connected as the Bluetooth service connects it: its row's menu opens its settings.
        step("device settings", () -> {
            BleDeviceLink.PowerBank bank = new BleDeviceLink.PowerBank("C0:FF:EE:00:10:07", "Power bank 2");
            s.bind((DeviceListActivity) list, bank);
            idle(300);
            Dialog popup = rowMenu(list, bank.address);
            s.shot("DeviceListActivity-popup", popup.getWindow().getDecorView());
            popup.findViewById(R.id.ikv_device_info).performClick();
            Activity settings = s.follow(list);
            bank.notifyState();
            idle(800);
            s.shot("DeviceSettingActivity-connected", settings.getWindow().getDecorView());
            // its name and its sleep minutes, each typed into its dialog and saved
            settings.findViewById(R.id.layout_devName).performClick();
            save(s, "DeviceSettingActivity-rename", R.id.layoutName, "Desk bank");
            settings.findViewById(R.id.layout_hotline).performClick();
            save(s, "DeviceSettingActivity-sleep", R.id.layoutTime, "45");
            s.shot("DeviceSettingActivity-saved", settings.getWindow().getDecorView());
            if (bank.bank.params.get(1) != 45) throw new AssertionError("sleep minutes not on the bank");
            settings.finish();
            idle(300);
            // and disconnected again from the same menu (the other parts' devices connect after)
            rowMenu(list, bank.address).findViewById(R.id.btn_connect_device).performClick();
            idle(500);
        });

        // The drawer's entries: SOS, SOS messages, settings.
        step("sos", () -> {
            ((androidx.drawerlayout.widget.DrawerLayout) list.findViewById(R.id.slidingDrawer)).openDrawer(android.view.Gravity.START, false);
            idle(300);
            s.shot("DeviceListActivity-drawer", list.getWindow().getDecorView());
            list.findViewById(R.id.iks_sos).performClick();
            Activity sos = s.follow(list);
            // the alarm interval: 10 minutes tapped and kept
            sos.findViewById(R.id.Nav_right_icon).performClick();
            android.view.View intervals = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            AppStart.clickText(intervals, sos.getString(R.string.str_10_minutes));
            idle(300);
            s.shot("SosActivity-interval", intervals);
            AppStart.clickText(intervals, sos.getString(R.string.common_confirm));
            System.out.println("WALK sos/alarm interval kept: " + com.solrerel.voice.util.AppPrefs.getCurrentUserPrefs().getIntOr("keySosAlarmInterval", 5) + " minutes");
            // the SOS note: edited, typed (the shot in edit mode) and saved through the sensitive-word check
            sos.findViewById(R.id.iv_sos_note_edit).performClick();
            ((android.widget.EditText) sos.findViewById(R.id.et_sos_note)).setText("Insulin in my bag");
            idle(300);
            s.shot("SosActivity-note", sos.getWindow().getDecorView());
            sos.findViewById(R.id.iv_sos_note_commit).performClick();
            settle(1000);
            System.out.println("WALK sos/note kept: " + com.solrerel.voice.util.AppPrefs.getCurrentUserPrefs().getString("sosAlarmNote"));
            sos.findViewById(R.id.ll_sos_contact).performClick();
            s.follow(sos);
            sos.findViewById(R.id.iv_warning_picture).performClick();
            AppStart.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), sos.getString(R.string.common_confirm));
            s.follow(sos);
        });
        // Two SOS friends on the backend and the link: the SOS switch, the one-button SOS screen, the alarm and its recording.
        step("sos alarm to two friends", () -> {
            AccountBean me = EvdenexIMApp.getInstance().getAccountOrDefault();
            List<LinkPeer> friends = new ArrayList<>();
            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < 2; i++) {
                String phone = "137" + (System.currentTimeMillis() % 100000000L);
                AppStart.register(phone, "pass1234");
                JSONObject f = StartChat.call("/app/account/v1/login", "phone=" + phone + "&password=pass1234");
                StartChat.call("/app/user/v1/apply2AddFriend", "token=" + f.getString("token") + "&toUserId=" + me.getUid() + "&applyInfo=sos");
                StartChat.call("/app/user/v1/agree2FriendApply", "token=" + me.getToken() + "&friendUserId=" + f.getLong("uid"));
                friends.add(new LinkPeer(f.getInt("tcpPort"), f.getLong("uid"), f.getString("token")));
                ids.append(ids.length() == 0 ? "" : ",").append(f.getLong("uid"));
                Thread.sleep(5);
            }
            StartChat.call("/app/userSos/v1/saveUserSos", "token=" + me.getToken() + "&userIds=[" + ids + "]");
            main.findViewById(R.id.Tab_contact).performClick();
            idle(1500);
            // the phone has a position fix and a microphone (a tone, each read as long as its samples last)
            LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(31.2304);
            here.setLongitude(121.4737);
            here.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(here);
            com.solrerel.voice.net.LocalBackend.microphone();
            try {
                list.findViewById(R.id.iks_sos).performClick();
                Activity sos = s.follow(list);
                idle(1000);
                if (!EvdenexIMApp.getInstance().getAccountOrDefault().isSosOpened()) {
                    sos.findViewById(R.id.iv_sos_switch).performClick();
                    settle(1500);
                }
                s.shot("SosActivity-on", sos.getWindow().getDecorView());
                // the one-button SOS screen's friend: long press on a friend in the second picker, "set as SOS contact"
                SosSelectFriendActivity2.toActivity(main, 1);
                Activity picker = s.follow(main);
                ((ViewGroup) picker.findViewById(R.id.SosSelectFriendListView)).getChildAt(0).performLongClick();
                ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.Container_items)).getChildAt(0).performClick();
                picker.finish();
                SosAlarmActivity.Companion.toActivity(main);
                Activity one = s.follow(main);
                one.findViewById(R.id.ib_sos).performClick();
                settle(3000);
                report("one-button SOS", friends);
                one.finish();
                // the alarm it started is stopped on the SOS screen, then started and stopped there
                sos.findViewById(R.id.iv_sos_alarm).performClick();
                settle(2000);
                report("one-button SOS stopped", friends);
                sos.findViewById(R.id.iv_sos_alarm).performClick();
                settle(3000);
                s.shot("SosActivity-alarm", sos.getWindow().getDecorView());
                report("alarm", friends);
                sos.findViewById(R.id.iv_sos_alarm).performClick();
                settle(2000);
                s.shot("SosActivity-alarm-stopped", sos.getWindow().getDecorView());
                report("alarm stopped", friends);
                sos.finish();
            } finally {
                ShadowAudioRecord.clearSource();
                for (LinkPeer f : friends) f.close();
            }
        });
        step("messages", () -> {
            list.findViewById(R.id.iks_sos_message).performClick();
            s.follow(list);
        });
        step("settings", () -> {
            list.findViewById(R.id.iks_settings).performClick();
            Activity settings = s.follow(list);
            settings.findViewById(R.id.ikv_repair_db).performClick();
            s.follow(settings);
            settings.findViewById(R.id.Item_set_keep_alive).performClick();
            s.follow(settings);
        });
        // The settings' running mode set to performance: the link service schedules its job daemon and sets its
        // alarm, which the system then runs (the link service is up, so each leaves it be).
        step("performance mode", () -> {
            org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(5000, 0));
            list.findViewById(R.id.iks_settings).performClick();
            Activity settings = s.follow(list);
            settings.findViewById(R.id.Item_set_running_mode).performClick();
            idle(300);
            android.view.View modes = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            AppStart.clickText(modes, settings.getResources().getStringArray(R.array.array_running_mode)[1]);
            AppStart.clickText(modes, settings.getString(R.string.common_confirm));
            idle(300);
            s.shot("SettingActivity-performance", settings.getWindow().getDecorView());
            android.app.job.JobScheduler jobs = (android.app.job.JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            Class.forName(jobs.getPendingJob(10086).getService().getClassName());
            shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
            Robolectric.buildService(com.solrerel.voice.service.DaemonJobService.class).create().get().onStartJob(null);
            idle(300);
        });
        // The me tab's trajectory switch turned on: the location service it starts reports two points.
        step("trajectory", () -> {
            main.findViewById(R.id.Tab_user).performClick();
            idle(500);
            com.solrerel.voice.view.IconKeySwitchItemView trajectory = main.findViewById(R.id.isv_allow_friends_check_trajectory);
            trajectory.switchView.performClick();
            AppStart.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.common_confirm));
            android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
            for (double[] at : new double[][]{{22.5431, 114.0579}, {22.5500, 114.0600}}) {
                android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
                fix.setLatitude(at[0]);
                fix.setLongitude(at[1]);
                fix.setTime(System.currentTimeMillis());
                shadowOf(lm).simulateLocation(fix);
                // the first report as the service starts, the next an interval (30 minutes) later
                if (at[0] == 22.5431) {
                    for (int i = 0; i < 30 && shadowOf(app).getAllStartedServices().stream().noneMatch(
                            x -> x.getComponent().getClassName().endsWith(".LocationService")); i++) {
                        idle(100);
                        Thread.sleep(50);
                    }
                    startServices();
                } else {
                    idle(30 * 60 * 1000);
                }
                Thread.sleep(500);
                idle(300);
            }
            s.shot("MainActivity-trajectory", main.getWindow().getDecorView());
        });
        // The chat list's title, long pressed, opens the automatic test.
        step("auto test", () -> {
            // A debug build's: the release build keeps it locked.
            app.getApplicationInfo().flags |= android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE;
            main.findViewById(R.id.Tab_chat).performClick();
            idle(300);
            for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
                if (f instanceof RecentChatFragment && f.getView() != null) {
                    f.getView().findViewById(R.id.navView).performLongClick();
                }
            }
            s.follow(main);
            app.getApplicationInfo().flags &= ~android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE;
        });

        // Screens the app opens from outside events or that nothing in it links to: their own starters.
        step("help", () -> {
            HelpActivity.toActivity(main);
            Activity help = s.follow(main);
            help.findViewById(R.id.Item_protect).performClick();
            Activity protect = s.follow(help);
            help.findViewById(R.id.Item_window).performClick();
            s.follow(help);
        });
        step("help pages", () -> {
            com.solrerel.voice.module.help.HelpProtectActivity.toActivity(main);
            Activity protect = s.follow(main);
            com.solrerel.voice.module.help.HelpViewPagerActivity.toActivity(protect, new int[]{R.drawable.nav_back_icon});
            s.follow(protect);
        });
        step("sos friends", () -> {
            SosNewFriendActivity.start(main);
            Activity newFriends = s.follow(main);
            ViewGroup listParent = (ViewGroup) newFriends.findViewById(R.id.NewFriendListView).getParent();
            listParent.getChildAt(listParent.getChildCount() - 1).performClick();
            Activity search = s.follow(newFriends);
            // another account, found by its phone number, then asked to be an SOS friend
            String other = "139" + (System.currentTimeMillis() % 100000000L);
            AppStart.register(other, "pass1234");
            ((android.widget.EditText) search.findViewById(R.id.EditText_search)).setText(other);
            search.findViewById(R.id.search_friend_tip_view).performClick();
            Activity info = s.follow(search);
            info.findViewById(R.id.Btn_opt).performClick();
            s.follow(info);
            SosSelectFriendActivity2.toActivity(main, 1);
            s.follow(main);
        });
        step("sos alarm", () -> {
            SosAlarmActivity.Companion.toActivity(main);
            s.follow(main);
        });
        step("sos map", () -> {
            MapSOSActivity.start(main, EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong());
            s.follow(main);
        });
        // The pop-up window over other apps shows the notices the link service kept (here an incoming SOS's).
        step("window message", () -> {
            com.solrerel.voice.entity.NoticeBean notice = new com.solrerel.voice.entity.NoticeBean();
            notice.setKey(EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong());
            notice.setTitle(main.getString(R.string.str_sos_alarm_txt));
            notice.setMessage(main.getString(R.string.str_sos_dialog_msg_txt, "Friend", "Harbour Road 8", 114.0579, 22.5431, "12:00"));
            notice.setAction("net.evdenex.im.msgservice.sos.dialog");
            EvdenexIMApp.getInstance().addNotice(notice);
            Intent w = new Intent(main, WindowMessageActivity.class);
            w.putExtra("isLocked", false);
            main.startActivity(w);
            Activity window = s.follow(main);
            idle(300);
            s.shot("WindowMessageActivity-sos", ShadowDialog.getLatestDialog().getWindow().getDecorView());
            EvdenexIMApp.getInstance().removeNotice(notice.getKey());
            window.finish();
        });
        step("photo recognizer", () -> {
            PhotoRecognizerActivity.Companion.launch(main);
            Activity photo = s.follow(main);
            // a frame whose text, handed to the recognizer, holds a SIM card number
            unnamed.lm4.hand("8986 0412 3456 7890 1234", new android.graphics.Rect(10, 120, 150, 150), 0.95f);
            com.solrerel.voice.module.help.PhotoRecognizerActivityTest.analyze((PhotoRecognizerActivity) photo,
                    android.graphics.Bitmap.createBitmap(400, 200, android.graphics.Bitmap.Config.ARGB_8888));
            s.shot("PhotoRecognizerActivity-result", ShadowDialog.getLatestDialog().getWindow().getDecorView());
        });
        step("assist wifi", () -> {
            AssistBindingWiFiDevicesActivity.Companion.start(main);
            s.follow(main);
        });
        step("compose lab", () -> {
            main.startActivity(new Intent(main, ComposeTestActivity.class));
            s.follow(main);
        });
        // The launcher's shortcuts (res/xml/shortcuts.xml): the SOS screen, the device list, account management.
        for (String type : new String[]{"sos", "ble", "wifi"}) {
            step("trampoline " + type, () -> {
                Intent t = new Intent(main, TrampolineActivity.class);
                t.setAction(Intent.ACTION_VIEW);
                t.putExtra("shortcut_type", type);
                Activity tr = Robolectric.buildActivity(TrampolineActivity.class, t).setup().get();
                s.shot(tr);
                s.follow(tr);
            });
        }
        step("share", () -> {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setClass(main, ShareTrampolineActivity.class);
            share.setType("image/png");
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/shared.png"));
            Activity tr = Robolectric.buildActivity(ShareTrampolineActivity.class, share).setup().get();
            s.shot(tr);
            s.follow(tr);
        });
    }
}
