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
}
