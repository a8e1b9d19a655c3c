package com.solrerel.voice.module.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.module.account.LoginActivity;
import com.solrerel.voice.module.speaker.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static SplashActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    static boolean clickText(View view, String text) {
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

    /** Agrees to the privacy dialog the first start shows, then waits out the splash. */
    private static String agreeAndFollow() {
        SplashActivity splash = launch();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(clickText(dialog, splash.getString(R.string.common_agree)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstRunAsksConsentThenOpensLogin() {
        assertEquals(LoginActivity.class.getName(), agreeAndFollow());
    }

    @Test
    public void consentGivenBeforeLoginHoldsAfterIt() {
        agreeAndFollow();
        AccountBean account = new AccountBean();
        account.setUid(8);
        account.setToken("t-8");
        EvdenexIMApp.getInstance().saveAccount(account);
        // a fresh launch as the logged-in user goes on to the main screen without asking again
        SplashActivity splash = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedAccountOpensMain() {
        AccountBean account = new AccountBean();
        account.setUid(7);
        account.setToken("t-7");
        EvdenexIMApp.getInstance().saveAccount(account);
        assertEquals(MainActivity.class.getName(), agreeAndFollow());
    }

    @Test
    public void backDuringTheWaitOpensNothingAfterwards() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        org.robolectric.android.controller.ActivityController<SplashActivity> page = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        SplashActivity splash = page.get();
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), splash.getString(R.string.common_agree)));
        // the user leaves before the second is out
        splash.getOnBackPressedDispatcher().onBackPressed();
        page.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }
}
