package com.solrerel.voice.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.solrerel.voice.module.welcome.SplashActivity;
import com.solrerel.voice.util.AppPrefs;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** What the app does with a push service's message and with the headset's media button. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private static Intent register(long resultCode, String regId) {
        Intent i = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE");
        i.putExtra("command", new MiPushCommandMessage("register", resultCode, resultCode == 0 ? null : "bad app id", List.of(regId)));
        return i;
    }

    @Test
    public void aPushRegistrationKeepsTheTokenOnlyWhenItSucceeded() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(register(70000001, "rejected-id"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", AppPrefs.getGlobalPrefs().getString("pushToken", ""));

        app.sendBroadcast(register(0, "mi-reg-42"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("xiaomi", AppPrefs.getGlobalPrefs().getString("pushVendor", ""));
        assertEquals("mi-reg-42", AppPrefs.getGlobalPrefs().getString("pushToken", ""));
    }

    private static Intent button(int action, int keyCode) {
        Intent i = new Intent(Intent.ACTION_MEDIA_BUTTON);
        i.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode));
        return i;
    }

    @Test
    public void theHeadsetButtonPressStartsTheAppAndNothingElseDoes() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(button(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(button(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        app.sendBroadcast(button(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // an ordered press goes no further than the app (a player listening after it is not told)
        boolean[] playerTold = {false};
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        filter.setPriority(0);
        app.registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context c, Intent i) {
                playerTold[0] = true;
            }
        }, filter, android.content.Context.RECEIVER_EXPORTED);
        app.sendOrderedBroadcast(button(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(false, playerTold[0]);
    }
}
