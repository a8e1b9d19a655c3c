package com.solrerel.voice.module.account;

import static com.solrerel.voice.module.account.AccountTestSupport.await;
import static com.solrerel.voice.module.account.AccountTestSupport.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.module.speaker.main.MainActivity;
import com.solrerel.voice.module.welcome.QrCodeLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import backend.Backend;
import backend.Json;
import backend.Store;

/**
 * QR-code login: the screen shows a code and waits on its socket; a logged-in phone that scans it
 * authorizes the login (AuthorizedLoginActivity), and the server's answer logs the screen in.
 */
@RunWith(RobolectricTestRunner.class)
public class QrCodeLoginTest {

    private Backend backend;
    private Store.Account owner;
    private Activity scanner;

    @Before
    public void setUp() throws Exception {
        backend = AccountTestSupport.backend();
        owner = backend.store.createAccount(null, null, "owner");
        scanner = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The screen a scan of this key opens, for the owner's phone. */
    private AuthorizedLoginActivity scan(boolean subLogin, String key) {
        AccountTestSupport.logIn(backend, owner);
        if (subLogin) {
            AuthorizedLoginActivity.startAuthorizeForResult(scanner, key);
        } else {
            AuthorizedLoginActivity.startBindForResult(scanner, key);
        }
        return Robolectric.buildActivity(AuthorizedLoginActivity.class, shadowOf(scanner).getNextStartedActivity())
                .setup().get();
    }

    @Test
    public void scannedCodeBindsTheDeviceAndLogsTheScreenIn() throws Exception {
        QrCodeLoginActivity qr = Robolectric.buildActivity(QrCodeLoginActivity.class).setup().get();
        assertTrue(await(() -> qr.webSocket != null));
        assertNotNull(qr.getBinding().ivQrCode.getDrawable());
        String key = qr.webSocket.request().url().queryParameter("u");

        AuthorizedLoginActivity auth = scan(false, key);
        auth.getBinding().authorizedLoginButton.performClick();
        assertTrue(await(auth::isFinishing));
        Store.Account device = backend.store.deviceAccount(key);
        assertEquals(owner.uid, device.parentUid);

        // the answer the server has for the screen's socket
        qr.getSocketListener().onMessage(qr.webSocket, Json.write(backend.store.qrLogins.get(key)));
        assertEquals(MainActivity.class.getName(), awaitStarted(qr).getComponent().getClassName());
        assertEquals(String.valueOf(device.uid), EvdenexIMApp.getInstance().getAccount().getUid());
        assertEquals(device.token, EvdenexIMApp.getInstance().getAccount().getToken());
        assertTrue(qr.isFinishing());
    }

    @Test
    public void socketAnswerOtherThanALoginLeavesTheScreen() throws Exception {
        QrCodeLoginActivity qr = Robolectric.buildActivity(QrCodeLoginActivity.class).setup().get();
        assertTrue(await(() -> qr.webSocket != null));
        qr.getSocketListener().onMessage(qr.webSocket, "{\"rescode\":101,\"msg\":\"expired\"}");
        qr.getSocketListener().onMessage(qr.webSocket, "not json");
        assertFalse(qr.isFinishing());
        assertEquals(null, shadowOf(qr).getNextStartedActivity());
    }

    @Test
    public void subLoginAuthorizesANewSubAccount() throws Exception {
        AuthorizedLoginActivity auth = scan(true, "screen-key-2");
        RecyclerView list = auth.getBinding().subAccountList;
        assertFalse(auth.getBinding().authorizedLoginButton.isEnabled());
        // the list's last row makes a new sub-account
        assertTrue(await(() -> list.findViewHolderForAdapterPosition(0) != null));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(await(() -> auth.getAdapter().records.size() == 1));
        Store.Account sub = backend.store.accounts.values().stream().filter(a -> a.parentUid == owner.uid)
                .findFirst().get();

        assertTrue(await(() -> list.findViewHolderForAdapterPosition(0) != null
                && list.getAdapter().getItemViewType(0) == 0));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(auth.getBinding().authorizedLoginButton.isEnabled());
        auth.getBinding().authorizedLoginButton.performClick();
        assertTrue(await(auth::isFinishing));
        Map<?, ?> answer = (Map<?, ?>) backend.store.qrLogins.get("screen-key-2").get("data");
        assertEquals(sub.uid, ((Number) answer.get("uid")).longValue());
        assertEquals(sub.token, answer.get("token"));
    }

    @Test
    public void deviceBoundToAnotherAccountIsRefusedWithTheAppsMessage() throws Exception {
        backend.store.deviceAccount("screen-key-3").parentUid = backend.store.createAccount(null, null, "other").uid;
        AuthorizedLoginActivity auth = scan(false, "screen-key-3");
        auth.getBinding().authorizedLoginButton.performClick();

        assertTrue(await(() -> auth.getBinding().errorMsgText.getVisibility() == View.VISIBLE));
        assertEquals(auth.getString(R.string.str_device_has_bind), auth.getBinding().errorMsgText.getText().toString());
        assertEquals(0, backend.store.qrLogins.getOrDefault("screen-key-3", java.util.Map.of()).size());
        assertFalse(auth.getBinding().authorizedLoginButton.isEnabled());
        assertFalse(auth.isFinishing());
    }
}
