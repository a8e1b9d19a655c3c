package com.solrerel.voice.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.net.Uri;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.module.account.management.AccountManagementActivity;
import com.solrerel.voice.module.speaker.chat.ChatTrans2OtherActivity;
import com.solrerel.voice.module.speaker.main.MainActivity;
import com.solrerel.voice.module.welcome.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The home-screen shortcuts open their screen over the main screen; a photo shared from another app goes to the
 * chat picker as a share. Signed out, both start the app afresh.
 */
@RunWith(RobolectricTestRunner.class)
public class TrampolinesTest {

    private static ShareTrampolineActivity share(Intent i) {
        i.setClass(EvdenexIMApp.getInstance(), ShareTrampolineActivity.class);
        return Robolectric.buildActivity(ShareTrampolineActivity.class, i).setup().get();
    }

    @Test
    public void theLauncherShortcutsOpenTheSosScreenTheDeviceListAndAccountManagement() throws Exception {
        EvdenexIMApp.getInstance().token = "token-1";
        PackageManager pm = EvdenexIMApp.getInstance().getPackageManager();
        ComponentName launcher = pm.getLaunchIntentForPackage(EvdenexIMApp.getInstance().getPackageName()).getComponent();
        XmlResourceParser xml = EvdenexIMApp.getInstance().getResources().getXml(
                pm.getActivityInfo(launcher, PackageManager.GET_META_DATA).metaData.getInt("android.app.shortcuts"));
        String ns = "http://schemas.android.com/apk/res/android";
        Map<String, String> opened = new HashMap<>();
        Intent shortcut = null;
        for (int e = xml.next(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
            if (e == XmlPullParser.START_TAG && "intent".equals(xml.getName())) {
                shortcut = new Intent(xml.getAttributeValue(ns, "action"))
                        .setClassName(xml.getAttributeValue(ns, "targetPackage"), xml.getAttributeValue(ns, "targetClass"));
            } else if (e == XmlPullParser.START_TAG && "extra".equals(xml.getName())) {
                shortcut.putExtra(xml.getAttributeValue(ns, "name"), xml.getAttributeValue(ns, "value"));
            } else if (e == XmlPullParser.END_TAG && "intent".equals(xml.getName())) {
                Activity t = Robolectric.buildActivity(Class.forName(shortcut.getComponent().getClassName())
                        .asSubclass(Activity.class), shortcut).setup().get();
                assertTrue(t.isFinishing());
                opened.put(shortcut.getStringExtra("shortcut_type"), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
                // over the main screen, and nothing more
                assertEquals(MainActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
                assertNull(shadowOf(t).getNextStartedActivity());
            }
        }
        assertEquals(Map.of("sos", SosActivity.class.getName(), "ble", DeviceListActivity.class.getName(),
                "wifi", AccountManagementActivity.class.getName()), opened);
    }

    @Test
    public void aSharedPhotoGoesToTheChatPickerOnlyWhenSignedInAndAtMostNine() {
        Application app = EvdenexIMApp.getInstance();
        Uri photo = Uri.parse("content://media/external/images/media/7");
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, photo);

        EvdenexIMApp.getInstance().token = "";
        assertTrue(share(new Intent(send)).isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());

        EvdenexIMApp.getInstance().token = "token-1";
        ShareTrampolineActivity t = share(new Intent(send));
        assertTrue(t.isFinishing());
        Intent picker = shadowOf(t).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ChatTrans2OtherActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(ChatTrans2OtherActivity.TRANS_TYPE_SHARE, picker.getIntExtra("KEY_DATA_TYPE", 0));
        assertEquals(photo, picker.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/jpeg", picker.getType());

        ArrayList<Uri> ten = new ArrayList<>();
        for (int i = 0; i < 10; i++) ten.add(Uri.parse("content://media/external/images/media/" + i));
        t = share(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg").putParcelableArrayListExtra(Intent.EXTRA_STREAM, ten));
        assertTrue(t.isFinishing());
        assertNull(shadowOf(t).getNextStartedActivity());
    }
}
