package com.solrerel.voice.module.account;

import static com.solrerel.voice.module.account.AccountTestSupport.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.module.speaker.ContactsTestSupport;
import com.solrerel.voice.module.speaker.main.MainActivity;
import com.solrerel.voice.util.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import unnamed.ApiConfig;

/** Device ID login, reached from the login screen, and its switch-server dialog. */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdLoginActivityTest {

    private Backend backend;
    private DeviceIdLoginActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = AccountTestSupport.backend();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_device_id_login).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        activity = Robolectric.buildActivity(DeviceIdLoginActivity.class, intent).setup().get();
    }

    private void loginAndExpectMain() throws Exception {
        ContactsTestSupport.tap(activity.getWindow().getDecorView(), activity.getString(R.string.str_login));
        Intent next = awaitStarted(activity);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void deviceIdLogsInAndOpensMain() throws Exception {
        loginAndExpectMain();

        AccountBean saved = EvdenexIMApp.getInstance().getAccount();
        assertEquals(saved.getUid(), String.valueOf(backend.store.byToken(saved.getToken()).uid));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void switchServerDialogSetsTheAddressTheAppUses() throws Exception {
        String address = ApiConfig.apiAddress;
        ApiConfig.apiAddress = "http://127.0.0.1:1";

        assertTrue(activity.getBinding().ivLogo.performLongClick());
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.edit2);
        assertEquals("http://127.0.0.1:1", edit.getText().toString());

        edit.setText("");
        dialog.findViewById(R.id.button3).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("不能为空!!!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        edit.setText(address);
        dialog.findViewById(R.id.button3).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(address, ApiConfig.apiAddress);
        assertEquals(address, AppPrefs.getGlobalPrefs().getString("psKeyHttpApiAddress", null));
        loginAndExpectMain();
    }
}
