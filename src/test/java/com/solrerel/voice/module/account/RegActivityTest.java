package com.solrerel.voice.module.account;

import static com.solrerel.voice.module.account.AccountTestSupport.await;
import static com.solrerel.voice.module.account.AccountTestSupport.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.module.speaker.main.MainActivity;
import com.solrerel.voice.util.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** E-mail registration (reached from the e-mail login screen) and e-mail login with the new account. */
@RunWith(RobolectricTestRunner.class)
public class RegActivityTest {

    private Backend backend;
    private EmailLoginActivity emailLogin;

    @Before
    public void setUp() throws Exception {
        backend = AccountTestSupport.backend();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_email_login).performClick();
        emailLogin = Robolectric.buildActivity(EmailLoginActivity.class, shadowOf(login).getNextStartedActivity())
                .setup().get();
    }

    private RegActivity openReg() {
        emailLogin.findViewById(R.id.tv_register).performClick();
        return Robolectric.buildActivity(RegActivity.class, shadowOf(emailLogin).getNextStartedActivity())
                .setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Fills the form with the code the backend sent to mail and submits it. */
    private void register(RegActivity reg, String mail, String pwd) throws Exception {
        backend.store.vcodes.remove(mail);
        type(reg, R.id.EditText_phone, mail);
        reg.findViewById(R.id.Btn_get_vcode).performClick();
        assertTrue(await(() -> backend.store.vcodes.containsKey(mail)));
        type(reg, R.id.EditText_vcode, backend.store.vcodes.get(mail));
        type(reg, R.id.EditText_pwd, pwd);
        type(reg, R.id.EditText_repwd, pwd);
        ((CheckBox) reg.findViewById(R.id.cb_privacy)).setChecked(true);
        reg.findViewById(R.id.Btn_reg).performClick();
    }

    @Test
    public void newEmailAccountRegistersAndThenLogsIn() throws Exception {
        RegActivity reg = openReg();
        register(reg, "new@example.org", "pass1234");
        Intent main = awaitStarted(reg);
        assertNotNull(main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        String uid = EvdenexIMApp.getInstance().getAccount().getUid();

        EvdenexIMApp.getInstance().clearAccount();
        EmailLoginActivity again = Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
        assertEquals("new@example.org", ((EditText) again.findViewById(R.id.EditText_phone)).getText().toString());
        ((CheckBox) again.findViewById(R.id.cb_privacy)).setChecked(true);
        again.findViewById(R.id.btn_login).performClick();

        Intent next = awaitStarted(again);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        AccountBean account = EvdenexIMApp.getInstance().getAccount();
        assertEquals(uid, account.getUid());
        assertEquals(uid, String.valueOf(backend.store.byToken(account.getToken()).uid));
    }

    @Test
    public void takenEmailIsRefused() throws Exception {
        RegActivity first = openReg();
        register(first, "taken@example.org", "pass1234");
        assertNotNull(awaitStarted(first));
        EvdenexIMApp.getInstance().clearAccount();

        RegActivity second = openReg();
        register(second, "taken@example.org", "other5678");
        assertTrue(await(() -> "mail already registered".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertNull(shadowOf(second).getNextStartedActivity());
        assertNull(EvdenexIMApp.getInstance().getAccount());
    }

    @Test
    public void differingPasswordsAndAWrongCodeAreRefused() throws Exception {
        RegActivity reg = openReg();
        type(reg, R.id.EditText_phone, "code@example.org");
        reg.findViewById(R.id.Btn_get_vcode).performClick();
        assertTrue(await(() -> backend.store.vcodes.containsKey("code@example.org")));
        String sent = backend.store.vcodes.get("code@example.org");
        type(reg, R.id.EditText_vcode, sent);
        type(reg, R.id.EditText_pwd, "pass1234");
        type(reg, R.id.EditText_repwd, "pass5678");
        ((CheckBox) reg.findViewById(R.id.cb_privacy)).setChecked(true);
        reg.findViewById(R.id.Btn_reg).performClick();
        assertTrue(await(() -> reg.getString(R.string.msg_twice_pwd_differ).equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));

        type(reg, R.id.EditText_repwd, "pass1234");
        type(reg, R.id.EditText_vcode, sent.equals("000000") ? "111111" : "000000");
        reg.findViewById(R.id.Btn_reg).performClick();
        assertTrue(await(() -> "verification code wrong".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertNull(shadowOf(reg).getNextStartedActivity());
        assertNull(EvdenexIMApp.getInstance().getAccount());
    }

    @Test
    public void mailAccountResetsItsPasswordByMailCodeAndLogsInWithIt() throws Exception {
        RegActivity reg = openReg();
        register(reg, "reset@example.org", "old1234");
        assertNotNull(awaitStarted(reg));
        EvdenexIMApp.getInstance().clearAccount();

        emailLogin.findViewById(R.id.Btn_find_pwd).performClick();
        FindPwd2PhoneActivity find = Robolectric.buildActivity(FindPwd2PhoneActivity.class,
                shadowOf(emailLogin).getNextStartedActivity()).setup().get();
        assertEquals("reset@example.org", ((EditText) find.findViewById(R.id.EditText_phone)).getText().toString());
        backend.store.vcodes.remove("reset@example.org");
        find.findViewById(R.id.Btn_get_vcode).performClick();
        assertTrue(await(() -> backend.store.vcodes.containsKey("reset@example.org")));
        type(find, R.id.EditText_vcode, backend.store.vcodes.get("reset@example.org"));
        find.findViewById(R.id.Btn_submit).performClick();
        FindPwd2UpdateActivity update = Robolectric.buildActivity(FindPwd2UpdateActivity.class, awaitStarted(find))
                .setup().get();
        type(update, R.id.EditText_pwd, "new5678");
        type(update, R.id.EditText_submit_pwd, "new5678");
        update.findViewById(R.id.Btn_submit).performClick();
        assertTrue(await(update::isFinishing));

        EmailLoginActivity again = Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
        type(again, R.id.EditText_phone, "reset@example.org");
        type(again, R.id.EditText_pwd, "new5678");
        ((CheckBox) again.findViewById(R.id.cb_privacy)).setChecked(true);
        again.findViewById(R.id.btn_login).performClick();
        Intent main = awaitStarted(again);
        assertNotNull(main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    /** With the save-password box unchecked, an e-mail login keeps no password in the prefs. */
    @Test
    public void emailLoginWithoutSavePasswordKeepsNoPassword() throws Exception {
        RegActivity reg = openReg();
        register(reg, "nosave@example.org", "pass1234");
        assertNotNull(awaitStarted(reg));
        EvdenexIMApp.getInstance().clearAccount();

        EmailLoginActivity again = Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
        type(again, R.id.EditText_pwd, "pass1234");
        ((CheckBox) again.findViewById(R.id.cb_savePwd)).setChecked(false);
        ((CheckBox) again.findViewById(R.id.cb_privacy)).setChecked(true);
        again.findViewById(R.id.btn_login).performClick();
        assertNotNull(awaitStarted(again));
        assertEquals("", AppPrefs.getGlobalPrefs().getString("loginEmailPassword", ""));
    }
}
