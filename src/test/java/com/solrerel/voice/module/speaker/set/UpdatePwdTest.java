package com.solrerel.voice.module.speaker.set;

import static com.solrerel.voice.module.speaker.ContactsTestSupport.await;
import static com.solrerel.voice.module.speaker.ContactsTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.solrerel.voice.R;
import com.solrerel.voice.module.account.LoginActivity;
import com.solrerel.voice.module.speaker.ContactsTestSupport;
import com.solrerel.voice.module.speaker.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

/** The password changed from the safety settings, the new one logs in; the phone number changed there too. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePwdTest {
    private Backend b;
    private Store.Account me;

    @Before
    public void setUp() throws Exception {
        b = ContactsTestSupport.backend();
        me = ContactsTestSupport.loggedIn(b, "Me");
    }

    private Activity change(String old, String pwd, String again) {
        Activity a = Robolectric.buildActivity(UpdatePwdActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.EditText_oldpwd)).setText(old);
        ((EditText) a.findViewById(R.id.EditText_pwd)).setText(pwd);
        ((EditText) a.findViewById(R.id.EditText_repwd)).setText(again);
        ContactsTestSupport.tap(a.getWindow().getDecorView(), a.getString(R.string.common_submit));
        return a;
    }

    @Test
    public void theNewPasswordLogsIn() throws Exception {
        Activity a = change("pass1234", "walk5678", "walk5678");
        assertTrue(await(a::isFinishing));
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("walk5678", me.password);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(me.phone);
        ((EditText) login.findViewById(R.id.et_pwd)).setText("walk5678");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(await(() -> shadowOf(login).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theRightPasswordAndCodeChangeThePhoneNumber() throws Exception {
        String phone = "1390000" + String.format("%04d", me.uid % 10000);
        Activity a = Robolectric.buildActivity(UpdatePhoneActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.EditText_phone)).setText(phone);
        a.findViewById(R.id.Btn_get_vcode).performClick();
        assertTrue(await(() -> b.store.vcodes.containsKey(phone)));
        ((EditText) a.findViewById(R.id.EditText_vcode)).setText(b.store.vcodes.get(phone));
        ((EditText) a.findViewById(R.id.EditText_pwd)).setText("pass1234");
        a.findViewById(R.id.Btn_submit).performClick();
        assertTrue(await(a::isFinishing));
        assertEquals(phone, me.phone);
    }

    @Test
    public void aWrongOldPasswordOrADifferentRepeatChangesNothing() throws Exception {
        Activity differ = change("pass1234", "walk5678", "walk5679");
        idle(400);
        assertEquals(differ.getString(R.string.msg_twice_pwd_differ), ShadowToast.getTextOfLatestToast());
        Activity wrong = change("nope1234", "walk5678", "walk5678");
        idle(1000);
        assertTrue(!wrong.isFinishing());
        assertEquals("pass1234", me.password);
    }
}
