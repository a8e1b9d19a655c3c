package com.solrerel.voice.module.soundbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.net.LocalBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import backend.Backend;
import backend.Store;

/** A Wi-Fi device's info page, opened from its sub-account: what the device reported, and the number it was bound by. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoActivityTest {

    @Test
    public void showsTheSubAccountDeviceAndItsIdCopiesOnALongPress() throws Exception {
        Backend b = LocalBackend.get();
        Store.Account owner = b.store.createAccount(null, null, "owner");
        EvdenexIMApp.getInstance().saveAccount(LocalBackend.account(b, owner));
        Store.Account device = b.store.deviceAccount("WD0000000000000000000009");
        device.parentUid = owner.uid;
        b.store.deviceInfo.put(device.deviceNum, Map.of("deviceName", "WD-100", "deviceVersion", "V2.3.1"));
        UserBean user = new UserBean();
        user.setUid(device.uid);
        SubAccountActivity.setCurrentUser(user);
        SubAccountActivity.setToken(b.store.issueToken(device));
        ActivityController<SubAccountActivity> sub = Robolectric.buildActivity(SubAccountActivity.class).setup();
        try {
            DeviceInfoActivity.start(sub.get());
            Intent started = shadowOf(sub.get()).getNextStartedActivity();
            DeviceInfoActivity a = Robolectric.buildActivity(DeviceInfoActivity.class, started).setup().get();
            assertTrue(LocalBackend.await(() -> "V2.3.1".equals(a.getBinding().ikvDeviceVersion.getValue())));
            assertEquals("WD-100", a.getBinding().ikvDeviceModel.getValue());
            assertEquals(device.deviceNum, a.getBinding().ikvDeviceId.getValue());

            a.getBinding().ikvDeviceId.performLongClick();
            ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals(device.deviceNum, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        } finally {
            sub.destroy();
        }
    }
}
