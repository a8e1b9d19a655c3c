package com.solrerel.voice.module.speaker.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.solrerel.voice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** A page opened in the web screen gets the location only when the user allows it. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void aPageAskingForTheLocationGetsItOnlyWhenTheUserAllows() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WebActivity.class).putExtra("url", "https://site.example/")).setup().get();
        android.webkit.WebChromeClient client = shadowOf((WebView) web.findViewById(R.id.webView)).getWebChromeClient();
        List<Boolean> answers = new ArrayList<>();

        client.onGeolocationPermissionsShowPrompt("https://site.example", (origin, allow, retain) -> answers.add(allow));
        assertEquals("nothing granted before the user answers", List.of(), answers);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        client.onGeolocationPermissionsShowPrompt("https://site.example", (origin, allow, retain) -> answers.add(allow));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(List.of(false, true), answers);
    }
}
