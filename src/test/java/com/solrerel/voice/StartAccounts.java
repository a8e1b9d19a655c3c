package com.solrerel.voice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.solrerel.voice.module.account.AuthorizedLoginActivity;
import com.solrerel.voice.module.account.LocalNumberLoginActivity;
import com.solrerel.voice.module.account.SelectCountryActivity;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.module.account.management.AccountManagementActivity;
import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.module.account.management.SubCommonActivity;
import com.solrerel.voice.module.welcome.AdvertisingActivity;
import com.solrerel.voice.module.welcome.QrCodeLoginActivity;
import com.solrerel.voice.module.welcome.SplashActivity;
import com.solrerel.voice.module.welcome.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The start command's walk over this part's screens (called by AppStart once the main screen is up). */
final class StartAccounts {
    private StartAccounts() {
    }

    /** Runs one step of the walk; a failure is printed and the next step goes on. */
    private static void step(String name, AppStart.Walk w) {
        try {
            w.run();
        } catch (Throwable t) {
            System.out.println("WALK FAILED accounts " + name + ": " + t);
            t.printStackTrace(System.out);
        }
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void close(Activity... activities) {
        for (Activity a : activities) {
            if (a != null) {
                a.finish();
                AppStart.destroy(a);
            }
        }
        idle(100);
    }

    /** The last code the stand-in backend "texted" to this phone or address (read from its log). */
    static String code(String to) throws Exception {
        String log = new String(Files.readAllBytes(new File(System.getProperty("backend.log", "target/backend.log")).toPath()),
                StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("\\[vcode\\] " + Pattern.quote(to) + " type \\d*: (\\d+)").matcher(log);
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /** A form posted to the stand-in backend; its answer. */
    static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + System.getProperty("backend.port", "8080") + path)
                .openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try {
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    private static void shotDialog(AppStart s, String name) throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            s.shot(name, d.getWindow().getDecorView());
            d.dismiss();
        }
    }

    /** Taps the country with this area code once the server's list is in; the picker hands it back to its caller. */
    private static void pickCountry(AppStart s, Activity picker, String areaCode) throws Exception {
        RecyclerView list = ((SelectCountryActivity) picker).getBinding().countryListView;
        for (int i = 0; i < 50 && list.getAdapter().getItemCount() < 2; i++) {
            idle(100);
            Thread.sleep(50);
        }
        s.shot("SelectCountryActivity-loaded", picker.getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle(50);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null && areaCode.contentEquals(((android.widget.TextView) row.itemView.findViewById(R.id.text2)).getText())) {
                row.itemView.performClick();
                break;
            }
        }
        idle(300);
    }

    /** On the login screen, before the run logs in. */
    static void atLogin(AppStart s, Activity login) throws Exception {
        step("register", () -> {
            login.findViewById(R.id.tv_register).performClick();
            close(s.follow(login));
        });
        step("password reset", () -> {
            login.findViewById(R.id.tv_find_pwd).performClick();
            Activity find = s.follow(login);
            find.findViewById(R.id.ll_select_country).performClick();
            Activity country = s.follow(find);
            pickCountry(s, country, "+1");
            // its answer goes back to the reset screen, as the system hands it over
            shadowOf(find).receiveResult(country.getIntent(), shadowOf(country).getResultCode(), shadowOf(country).getResultIntent());
            close(country);
            s.shot("FindPwd2PhoneActivity-picked", find.getWindow().getDecorView());
            ((EditText) find.findViewById(R.id.EditText_phone)).setText(s.phone);
            find.findViewById(R.id.Btn_get_vcode).performClick();
            idle(1000);
            ((EditText) find.findViewById(R.id.EditText_vcode)).setText(code(s.phone));
            find.findViewById(R.id.Btn_submit).performClick();
            close(s.follow(find), find);
        });
        step("device-ID login", () -> {
            login.findViewById(R.id.tv_device_id_login).performClick();
            close(s.follow(login));
        });
        step("QR-code login", () -> {
            login.findViewById(R.id.tv_qrcode_login).performClick();
            QrCodeLoginActivity qr = (QrCodeLoginActivity) s.follow(login);
            idle(1000);
            s.shot(qr);
            qr.getBinding().ivLogo.performLongClick();
            idle(200);
            shotDialog(s, "QrCodeLoginActivity-server");
            close(qr);
        });
        step("local-number login", () -> {
            // opened by the QR-code screen's back key in builds other than the main app: started as it starts it
            LocalNumberLoginActivity.Companion.start(login);
            close(s.follow(login));
        });
        step("e-mail login", () -> {
            // the login screen hands over to the e-mail login (and finishes); the run logs in on it all the same
            login.findViewById(R.id.tv_email_login).performClick();
            Activity email = s.follow(login);
            email.findViewById(R.id.ll_select_country).performClick();
            close(s.follow(email), email);
        });
    }

    static void walk(AppStart s, Activity main) throws Exception {
        step("fresh launch", () -> {
            // the launcher again, logged in: the consent given before login holds, so it goes on to the main screen
            Intent launcher = main.getPackageManager().getLaunchIntentForPackage(main.getPackageName());
            Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
            close(s.follow(splash), splash);
        });
        step("welcome", () -> {
            // nothing in the app opens it (the splash goes to login or main): started by its class, as it is declared
            main.startActivity(new Intent(main, WelcomeActivity.class));
            Activity welcome = s.follow(main);
            welcome.findViewById(R.id.Btn_login).performClick();
            close(s.follow(welcome));
            welcome.findViewById(R.id.Btn_reg).performClick();
            close(s.follow(welcome), welcome);
        });
        step("advertising", () -> {
            // nothing in the app opens it either: started by its own start()
            AdvertisingActivity.Companion.start(main);
            AdvertisingActivity ad = (AdvertisingActivity) s.follow(main);
            ad.getBinding().skipText.performClick();
            idle(100);
            System.out.println("advertising skipped: " + ad.isFinishing());
            close(ad);
        });
        Activity[] mgmt = new Activity[1];
        step("account management", () -> {
            main.findViewById(R.id.iks_wifi_management).performClick();
            mgmt[0] = s.follow(main);
        });
        AccountManagementActivity am = (AccountManagementActivity) mgmt[0];
        if (am == null) {
            return;
        }
        step("bind a 4G device", () -> {
            // the device shows a pairing code; the more menu's bind item takes it
            String device = "4G" + (System.currentTimeMillis() % 1000000L);
            Matcher m = Pattern.compile("\"pairingCode\":\"(\\d+)\"").matcher(post("/device/v1/pairingCode", "deviceNum=" + device));
            m.find();
            am.getViewBinding().navView.getRightIcon().performClick();
            idle(200);
            PopupWindow menu = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (menu == null) {
                am.showMoreMenu();
                menu = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            }
            s.shot("AccountManagementActivity-more", menu.getContentView().getRootView());
            menu.getContentView().findViewById(R.id.btn_bind_4g_device).performClick();
            idle(200);
            Dialog d = ShadowDialog.getLatestDialog();
            ((EditText) d.findViewById(R.id.et_pairing_code)).setText(m.group(1));
            s.shot("AccountManagementActivity-bind4g", d.getWindow().getDecorView());
            d.findViewById(R.id.btn_confirm).performClick();
            idle(1500);
            shotDialog(s, "AccountManagementActivity-paired");
        });
        step("sub-account list", () -> {
            am.refreshUserList();
            idle(1500);
            s.shot(am);
        });
        step("sub-account", () -> {
            RecyclerView list = am.getViewBinding().recyclerView;
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
            // an offline 4G device: the row offers its pairing again
            row.itemView.performClick();
            idle(1500);
            shotDialog(s, "AccountManagementActivity-offline-device");
            // the sub-account's own screen opens while its device is online (an outside event here):
            // started as WifiLoginCheckCallback starts it, with the token the detail call gives
            UserBean user = am.getUserListAdapter().getData().get(0);
            Matcher t = Pattern.compile("\"token\":\"([0-9a-f]+)\"").matcher(
                    post("/app/account/v1/getUserDetail", "token=" + EvdenexIMApp.getInstance().getAccount().getToken()
                            + "&userId=" + user.getUid()));
            t.find();
            SubAccountActivity.setToken(t.group(1));
            SubAccountActivity.setCurrentUser(user);
            SubAccountActivity.start(am);
            Activity sub = s.follow(am);
            // the sub-account's hotspot list: nothing in the app opens it, started by its own launch()
            SubCommonActivity.launch(sub);
            close(s.follow(sub), sub);
        });
        step("authorized login", () -> {
            // what a scan of a QR-code login screen opens (the camera is not here)
            AuthorizedLoginActivity.startAuthorizeForResult(am, "walk");
            close(s.follow(am));
        });
        step("WeChat", () -> {
            main.findViewById(R.id.Tab_user).performClick();
            idle(300);
            View item = main.findViewById(R.id.ikv_wx_authorization);
            item.performClick();
            close(s.follow(main));
        });
        close(am);
    }
}
