package com.solrerel.voice.module.power.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import unnamed.ApiConfig;
import unnamed.DeviceHelper;

/** The about, instructions and secretary screens. */
@RunWith(RobolectricTestRunner.class)
public class PowerInfoScreensTest {

    @Test
    public void aboutDialsTheHotlineAndSharesTheQrCode() {
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        screen.findViewById(R.id.layout_hotline).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        screen.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("vf_download_qrcode.jpg"));
    }

    @Test
    public void instructionsLoadTheVideoInstructionsPage() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        InstructionsActivity.start(host, 103);
        Intent open = shadowOf(host).getNextStartedActivity();
        InstructionsActivity screen = Robolectric.buildActivity(InstructionsActivity.class, open).setup().get();
        WebView web = screen.findViewById(R.id.myWebView);
        assertEquals(ApiConfig.videoInstructionsUrl(), shadowOf(web).getLastLoadedUrl());
    }

    private static ViewRootForTest composeRoot(View view) {
        if (view instanceof ViewRootForTest) {
            return (ViewRootForTest) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewRootForTest found = composeRoot(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static SemanticsNode toggle(SemanticsNode node) {
        if (node.getConfig().contains(SemanticsProperties.INSTANCE.getToggleableState())) {
            return node;
        }
        for (SemanticsNode child : node.getChildren()) {
            SemanticsNode found = toggle(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void secretarySwitchIsStoredWhereTheDeviceListReadsIt() {
        EvdenexIMApp.getInstance().uid = "70001";
        SecretaryFunctionActivity screen = Robolectric.buildActivity(SecretaryFunctionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(DeviceHelper.isSecretaryEnabled());
        SemanticsNode root = composeRoot(screen.getWindow().getDecorView()).getSemanticsOwner().getUnmergedRootSemanticsNode();
        toggle(root).getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(DeviceHelper.isSecretaryEnabled());
    }
}
