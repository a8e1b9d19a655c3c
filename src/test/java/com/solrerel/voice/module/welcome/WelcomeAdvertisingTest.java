package com.solrerel.voice.module.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.module.account.LoginActivity;
import com.solrerel.voice.module.account.RegActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import unnamed.ApiConfig;

/** The welcome and advertising screens, which nothing in the app opens: started as their own code implies. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeAdvertisingTest {

    @Test
    public void welcomeButtonsOpenLoginAndRegistration() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)).setup().get();
        welcome.findViewById(R.id.Btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        welcome.findViewById(R.id.Btn_reg).performClick();
        assertEquals(RegActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void advertisingShowsTheServersPageForTheAccountAndClosesAfterItsCountDown() {
        ApiConfig.setHttpApi("http", "127.0.0.1", "8101");
        com.solrerel.voice.util.ActivityStackManager.getInstance().refresh();
        AccountBean account = new AccountBean();
        account.setUid(7);
        account.setToken("t-7");
        EvdenexIMApp.getInstance().saveAccount(account);
        AdvertisingActivity.Companion.start(RuntimeEnvironment.getApplication());
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AdvertisingActivity ad = Robolectric.buildActivity(AdvertisingActivity.class, start).setup().get();

        WebView web = ad.getBinding().webView;
        assertEquals("http://127.0.0.1:8101/advertising?token=t-7", shadowOf(web).getLastLoadedUrl());
        assertEquals(ad.getString(R.string.count_down_skip, 3), ad.getBinding().skipText.getText().toString());

        // the count-down starts once the page is in, one second a step, and closes the screen at 0
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertFalse(ad.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(ad.isFinishing());
    }
}
