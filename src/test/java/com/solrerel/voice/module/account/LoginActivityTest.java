package com.solrerel.voice.module.account;

import static com.solrerel.voice.module.account.AccountTestSupport.await;
import static com.solrerel.voice.module.account.AccountTestSupport.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.module.speaker.main.MainActivity;
import com.solrerel.voice.util.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

/** Phone and password login against the stand-in backend's accounts. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Backend backend;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = AccountTestSupport.backend();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void login(String phone, String pwd) {
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_pwd)).setText(pwd);
        activity.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void accountAndPasswordLogInAndOpenMain() throws Exception {
        Store.Account account = backend.store.createAccount("13900000001", "pass1234", "login");
        login("13900000001", "pass1234");

        assertEquals(MainActivity.class.getName(), awaitStarted(activity).getComponent().getClassName());
        assertEquals(String.valueOf(account.uid), EvdenexIMApp.getInstance().getAccount().getUid());
        assertEquals(account.token, EvdenexIMApp.getInstance().getAccount().getToken());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        backend.store.createAccount("13900000002", "pass1234", "login");
        login("13900000002", "wrong");

        assertTrue(await(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("phone or password wrong", ShadowToast.getTextOfLatestToast());
        assertNull(EvdenexIMApp.getInstance().getAccount());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAreCaughtBeforeAnyRequest() throws Exception {
        int keys = backend.store.loginKeys.size();
        login("", "pass1234");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.msg_param_not_empty, activity.getString(R.string.str_phone)),
                ShadowToast.getTextOfLatestToast());

        login("13900000003", "");
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(activity.getString(R.string.msg_password_cant_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(keys, backend.store.loginKeys.size());
    }

    @Test
    public void localNumberLoginShowsTheLastNumberAndHandsItToPasswordLogin() {
        AppPrefs.getGlobalPrefs().putString("phone", "13900000004");
        LocalNumberLoginActivity local = Robolectric.buildActivity(LocalNumberLoginActivity.class).setup().get();
        TextView number = local.findViewById(R.id.tv_phone_number);
        assertEquals("13900000004", number.getText().toString());

        number.performClick();
        Intent next = shadowOf(local).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(local.isFinishing());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("13900000004", login.phoneEdit.getText().toString());
    }
}
