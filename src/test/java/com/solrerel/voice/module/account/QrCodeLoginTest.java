package com.solrerel.voice.module.account;

import static com.solrerel.voice.module.account.AccountTestSupport.await;
import static com.solrerel.voice.module.account.AccountTestSupport.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.entity.LocalMedia;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.module.speaker.main.MainActivity;
import com.solrerel.voice.module.speaker.main.ScanQRCodeActivity;
import com.solrerel.voice.module.welcome.QrCodeLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend;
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

    /** The code the screen draws, as a picture the scan screen reads (as the gallery hands one over). */
    private static ScanQRCodeActivity scanPicture(QrCodeLoginActivity qr) throws Exception {
        File file = new File(qr.getCacheDir(), "qr-login.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            ((BitmapDrawable) qr.getBinding().ivQrCode.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ScanQRCodeActivity scan = Robolectric.buildActivity(ScanQRCodeActivity.class).setup().get();
        LocalMedia picked = new LocalMedia();
        picked.setPath(file.getPath());
        scan.decodeLocalMedia(new ArrayList<>(List.of(picked)));
        return scan;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anotherAccountsScanOfTheCodeLogsTheWaitingScreenIn() throws Exception {
        QrCodeLoginActivity qr = Robolectric.buildActivity(QrCodeLoginActivity.class).setup().get();
        // the socket is open: the screen asks for a scan instead of saying the code expired
        assertTrue(await(() -> qr.getString(R.string.str_use_solrerel_scan_qr_code_login)
                .contentEquals(qr.getBinding().tvTips.getText())));

        AccountTestSupport.logIn(backend, owner);
        ScanQRCodeActivity scan = scanPicture(qr);
        Intent authorize = awaitStarted(scan);
        assertEquals(AuthorizedLoginActivity.class.getName(), authorize.getComponent().getClassName());
        AuthorizedLoginActivity auth = Robolectric.buildActivity(AuthorizedLoginActivity.class, authorize).setup().get();
        auth.getBinding().authorizedLoginButton.performClick();
        assertTrue(await(auth::isFinishing));

        // the server's answer on the screen's socket logs it in as the device bound to the scanner
        assertEquals(MainActivity.class.getName(), awaitStarted(qr).getComponent().getClassName());
        Store.Account device = backend.store.deviceAccount(authorize.getStringExtra("KEY_EXTRA_UUID"));
        assertEquals(owner.uid, device.parentUid);
        assertEquals(String.valueOf(device.uid), EvdenexIMApp.getInstance().getAccount().getUid());
        assertEquals(device.token, EvdenexIMApp.getInstance().getAccount().getToken());
        assertTrue(await(qr::isFinishing));   // finished just after the start, on the socket's thread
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
    @Config(qualifiers = "w360dp-h640dp")
    public void subLoginAuthorizesANewSubAccount() throws Exception {
        AuthorizedLoginActivity auth = scan(true, "screen-key-2");
        RecyclerView list = auth.getBinding().subAccountList;
        View button = auth.getBinding().authorizedLoginButton;
        assertFalse(button.isEnabled());
        // the button shows whole on a phone's screen, above the guideline this mode moves down
        int[] at = new int[2];
        button.getLocationInWindow(at);
        assertTrue(button.getHeight() > 0 && at[1] + button.getHeight() <= auth.getWindow().getDecorView().getHeight());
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
