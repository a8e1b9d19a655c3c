package com.solrerel.voice.module.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.module.speaker.main.ScanQRCodeActivity;
import com.solrerel.voice.net.LocalBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.Store;

/** The helper binds the Wi-Fi device whose QR code was scanned to the signed-in account, and unbinds it. */
@RunWith(RobolectricTestRunner.class)
public class AssistBindingWiFiDevicesActivityTest {

    @Test
    public void aScannedDeviceIsBoundToTheAccountAndUnboundAgain() throws Exception {
        Backend b = LocalBackend.get();
        Store.Account me = b.store.createAccount(null, "pw", "me");
        EvdenexIMApp.getInstance().saveAccount(LocalBackend.account(b, me));
        AssistBindingWiFiDevicesActivity a = Robolectric.buildActivity(AssistBindingWiFiDevicesActivity.class).setup().get();
        TextView bind = a.findViewById(R.id.btn_bind_device_to_other);
        assertFalse("nothing to bind before a scan", bind.isEnabled());

        a.findViewById(R.id.iv_scan_qr_code).performClick();
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ScanQRCodeActivity.class.getName(), scan.getComponent().getClassName());
        String sn = "WD0000000000000000000009";
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("wifi_sn", sn));
        assertEquals(sn, ((TextView) a.findViewById(R.id.text1)).getText().toString());

        bind.performClick();
        assertTrue("bound", LocalBackend.await(() -> b.store.deviceAccount(sn).parentUid == me.uid));
        a.findViewById(R.id.btn_unbind_device_to_other).performClick();
        assertTrue("unbound", LocalBackend.await(() -> b.store.deviceAccount(sn).parentUid == 0));
    }
}
