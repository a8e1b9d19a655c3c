package com.solrerel.voice;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.solrerel.voice.network.NetWorkerService;

import unnamed.ApiConfig;

/**
 * The start command's host (build/start.sh; not part of `mvn test`): runs the app in Robolectric against the
 * stand-in backend on 127.0.0.1, from the launcher intent through the app's own navigation, saving each screen
 * it reaches as target/screens/NN-Class.png and printing that screen's class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    private static final String BACKEND = "http://127.0.0.1:" + System.getProperty("backend.port", "8080");
    private int shots;
    /** The account the run logs in with (registered on the backend first). */
    public String phone;
    private Activity mainScreen;

    @Test
    public void start() throws Exception {
        // The app's own server setting (what the switch-server dialog stores), pointed at this machine.
        ApiConfig.setHttpApi("http", "127.0.0.1", System.getProperty("backend.port", "8080"));
        phone = "138" + (System.currentTimeMillis() % 100000000L);
        register(phone, "pass1234");
        // the platform's media service: it knows each sound the app plays (res/raw) as a short clip
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(300, 0));

        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        shot(screen);
        Dialog privacy = ShadowDialog.getLatestDialog();
        shot(screen.getClass().getSimpleName() + "-privacy", privacy.getWindow().getDecorView());
        clickText(privacy.getWindow().getDecorView(), screen.getString(R.string.common_agree));

        screen = follow(screen);                       // login
        Activity login = screen;
        walk("accounts (login screen)", () -> StartAccounts.atLogin(this, login));
        EditText[] fields = editTexts(screen.getWindow().getDecorView());
        fields[0].setText(phone);
        fields[1].setText("pass1234");
        shot(screen);
        screen.findViewById(R.id.btn_login).performClick();
        Activity main = follow(screen);                // main screen, logged in
        // the main screen's own tabs, then the device list its last tab opens
        int[] tabs = {R.id.Tab_contact, R.id.Tab_user, R.id.Tab_chat};
        String[] names = {"contacts", "me", "chats"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            shot(main.getClass().getSimpleName() + "-" + names[i], main.getWindow().getDecorView());
            System.out.println("SCREEN " + main.getClass().getName() + " (" + names[i] + ")");
        }
        main.findViewById(R.id.Tab_device).performClick();
        follow(main);
        mainScreen = main;
        // each part's screens, through the app's own navigation from the main screen
        walk("accounts", () -> StartAccounts.walk(this, main));
        walk("contacts", () -> StartContacts.walk(this, main));
        walk("chat", () -> StartChat.walk(this, main));
        walk("sos and devices", () -> StartSos.walk(this, main));
        walk("bracelet", () -> StartBracelet.walk(this, main));
        walk("soundbox", () -> StartSoundbox.walk(this, main));
        walk("power", () -> StartPower.walk(this, main));
    }

    private static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<? extends Activity>> CONTROLLERS =
            new java.util.IdentityHashMap<>();

    /** Ends a screen that follow() opened as the system would once it finishes (onPause .. onDestroy). */
    public static void destroy(Activity a) {
        org.robolectric.android.controller.ActivityController<? extends Activity> c = CONTROLLERS.remove(a);
        if (c != null) {
            c.pause().stop().destroy();
        }
    }

    /** A part's walk over its screens. */
    public interface Walk {
        void run() throws Exception;
    }

    /** Runs one part's walk; a failure is printed and the next part goes on. */
    private void walk(String part, Walk w) {
        // screens the last part's clicks asked for and it did not follow are not this part's
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null
                || mainScreen != null && shadowOf(mainScreen).getNextStartedActivity() != null) {
            continue;
        }
        try {
            w.run();
        } catch (Throwable t) {
            System.out.println("WALK FAILED " + part + ": " + t);
            t.printStackTrace(System.out);
        }
    }

    /** Waits (idling the main looper, letting network answers in) for the next screen the app opens. */
    public Activity follow(Activity from) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                org.robolectric.android.controller.ActivityController<? extends Activity> c = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
                Activity a = c.get();
                CONTROLLERS.put(a, c);
                startLink();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                shot(a);
                return a;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * Runs the link service once the app has started it (the main screen does, as at login on a phone;
     * Robolectric records startService but creates no service): built from the app's own intent.
     */
    private static void startLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (NetWorkerService.getActiveInstance() != null || shadowOf(app).peekNextStartedService() == null) {
            return;
        }
        // what the user grants when the app asks (the link service starts only with these)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        Intent started = null;
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(NetWorkerService.class.getName())) {
                started = i;
            } else if (i.getComponent() != null) {
                // the other services the app started run too (the device screens use the Bluetooth one)
                Robolectric.buildService(Class.forName(i.getComponent().getClassName())
                        .asSubclass(android.app.Service.class), i).create().startCommand(0, 1);
            }
        }
        if (started == null) {
            throw new IllegalStateException("the main screen started no link service");
        }
        try {
            androidx.work.WorkManager.getInstance(app);
        } catch (IllegalStateException e) {
            // what the manifest's androidx.startup provider does at app start (Robolectric runs no provider)
            androidx.work.WorkManager.initialize(app, new androidx.work.Configuration.Builder().build());
        }
        Robolectric.buildService(NetWorkerService.class, started).create().startCommand(0, 1);
    }

    public void shot(Activity a) throws IOException {
        shot(a.getClass().getSimpleName(), a.getWindow().getDecorView());
        System.out.println("SCREEN " + a.getClass().getName());
    }

    public void shot(String name, View root) throws IOException {
        int w = root.getWidth() > 0 ? root.getWidth() : 720;
        int h = root.getHeight() > 0 ? root.getHeight() : 1280;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shots, name)))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Binds the device as a user does: the device list's scan button, the device's row on the scan screen;
     * the list stores what the scan read and the Bluetooth service connects it, or, with another device of
     * its kind connected, a tap on its row does (a WALK line says what came of it).
     */
    public void bind(com.solrerel.voice.module.main.DeviceListActivity list, com.solrerel.voice.module.power.BleDeviceLink device) throws Exception {
        list.onNavClick(com.solrerel.voice.view.NavView.NavButton.RightBtnIcon);
        Activity scan = follow(list);
        device.choose(list, scan);
        shot("DeviceScanActivity-found", scan.getWindow().getDecorView());
        net.evdenex.app.telphone.core.BleManager ble = net.evdenex.app.telphone.core.BleManager.getInstance(list);
        for (int i = 0; i < 100 && !ble.isDeviceConnected(device.address); i++) {
            if (i == 30) {
                Thread.sleep(1100);   // the list takes one tap a second
                android.widget.ListView rows = list.findViewById(R.id.list_devices);
                for (int row = 0; row < rows.getAdapter().getCount(); row++) {
                    if (device.address.equals(((com.solrerel.voice.entity.Device) rows.getAdapter().getItem(row)).getDevAddr())) {
                        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
                    }
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        com.solrerel.voice.entity.Device stored = new com.solrerel.voice.model.dao.DataBaseDao(list).getDevice(device.address);
        System.out.println("WALK bound " + stored.getDevName() + " (" + device.address + ") from the scan: type " + stored.getDevType()
                + ", code " + stored.getDevCode() + (ble.isDeviceConnected(device.address) ? ", connected" : ", NOT connected"));
    }

    /** A picture file of one colour. */
    public static File picture(File file, int w, int h, int color) throws IOException {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The picture uploaded as a sender's app uploads one, enciphered with the session id's first 16 characters: its link (null if none came). */
    public static String upload(File picture, com.solrerel.voice.network.GUID session) throws InterruptedException {
        String[] url = new String[1];
        unnamed.QiNiuUploader.getInstance().uploadWithKey(RuntimeEnvironment.getApplication(), picture.getAbsolutePath(), session.toString().substring(0, 16), 1,
                new unnamed.QiNiuUploader.UploadCallback() {
                    public void onSuccess(unnamed.QiNiuUploader.UploadResult result) { url[0] = result.getUrl(); }
                    public void onError(String message) { }
                    public void onProgress(double percent) { }
                });
        for (int i = 0; i < 50 && url[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return url[0];
    }

    public static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static EditText[] editTexts(View view) {
        List<View> out = new java.util.ArrayList<>();
        view.findViewsWithText(new java.util.ArrayList<>(), "", 0);
        collect(view, out);
        return out.toArray(new EditText[0]);
    }

    private static void collect(View view, List<View> out) {
        if (view instanceof EditText) {
            out.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** An account on the stand-in backend: the code it "texts" is read from its log (no SMS here). */
    public static void register(String phone, String pwd) throws Exception {
        post("/app/account/v1/getVCode", "phone=" + phone + "&type=1");
        String log = new String(Files.readAllBytes(new File(System.getProperty("backend.log", "target/backend.log")).toPath()),
                StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("\\[vcode\\] " + phone + " type 1: (\\d+)").matcher(log);
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        post("/app/account/v1/reg", "phone=" + phone + "&vcode=" + code + "&nickname=demo&pwd=" + pwd + "&submitPwd=" + pwd + "&device=runner");
    }

    public static void post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BACKEND + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        c.getInputStream().readAllBytes();
        c.disconnect();
    }
}
