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
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrerel.voice.R;
import com.solrerel.voice.module.speaker.ContactsTestSupport;
import com.solrerel.voice.module.speaker.main.MainActivity;
import com.solrerel.voice.util.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import unnamed.ApiConfig;

/** Password reset by phone code (reached from the login screen), and the country picker its phone field uses. */
@RunWith(RobolectricTestRunner.class)
public class FindPwd2PhoneActivityTest {

    private Backend backend;
    private LoginActivity login;
    private FindPwd2PhoneActivity findPwd;

    @Before
    public void setUp() throws Exception {
        backend = AccountTestSupport.backend();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_find_pwd).performClick();
        findPwd = Robolectric.buildActivity(FindPwd2PhoneActivity.class, shadowOf(login).getNextStartedActivity())
                .setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void requestCode(String phone) throws Exception {
        backend.store.vcodes.remove(phone);
        type(findPwd, R.id.EditText_phone, phone);
        findPwd.findViewById(R.id.Btn_get_vcode).performClick();
        assertTrue(await(() -> backend.store.vcodes.containsKey(phone)));
    }

    @Test
    public void resetPasswordThenWorksForLogin() throws Exception {
        backend.store.createAccount("13900000010", "old1234", "reset");
        requestCode("13900000010");
        type(findPwd, R.id.EditText_vcode, backend.store.vcodes.get("13900000010"));
        findPwd.findViewById(R.id.Btn_submit).performClick();

        Intent updateIntent = awaitStarted(findPwd);
        assertNotNull(updateIntent);
        FindPwd2UpdateActivity update = Robolectric.buildActivity(FindPwd2UpdateActivity.class, updateIntent)
                .setup().get();
        type(update, R.id.EditText_pwd, "new5678");
        type(update, R.id.EditText_submit_pwd, "new5678");
        update.findViewById(R.id.Btn_submit).performClick();
        assertTrue(await(update::isFinishing));
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_phone, "13900000010");
        type(login, R.id.et_pwd, "new5678");
        login.findViewById(R.id.btn_login).performClick();
        Intent main = awaitStarted(login);
        assertNotNull(main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        backend.store.createAccount("13900000011", "old1234", "reset");
        requestCode("13900000011");
        String code = backend.store.vcodes.get("13900000011");
        type(findPwd, R.id.EditText_vcode, code.equals("000000") ? "111111" : "000000");
        findPwd.findViewById(R.id.Btn_submit).performClick();

        assertTrue(await(() -> "verification code wrong".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertNull(shadowOf(findPwd).getNextStartedActivity());
    }

    @Test
    public void pickedCountryCodeIsWhatThePhoneFieldUses() throws Exception {
        AppPrefs.getGlobalPrefs().putString("countryCode", "+86");
        findPwd = Robolectric.buildActivity(FindPwd2PhoneActivity.class).setup().get();
        TextView code = findPwd.findViewById(R.id.tv_country_code);
        assertEquals("+86", code.getText().toString());

        // the server's regions replace the built-in one; each names the server that serves it
        ContactsTestSupport.tap(findPwd.getWindow().getDecorView(), "+86");
        Intent pick = shadowOf(findPwd).getNextStartedActivity();
        SelectCountryActivity select = Robolectric.buildActivity(SelectCountryActivity.class, pick).setup().get();
        RecyclerView list = select.getBinding().countryListView;
        assertTrue(await(() -> list.getAdapter().getItemCount() == backend.store.regions.size()));
        await(() -> list.findViewHolderForAdapterPosition(1) != null);
        RecyclerView.ViewHolder us = list.findViewHolderForAdapterPosition(1);
        assertEquals("+1", ((TextView) us.itemView.findViewById(R.id.text2)).getText().toString());
        us.itemView.performClick();
        assertTrue(select.isFinishing());
        assertEquals("http://127.0.0.1:" + backend.http.port(), ApiConfig.apiAddress);

        shadowOf(findPwd).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("+1", code.getText().toString());
        requestCode("13900000012");
    }

    @Test
    public void searchedCountryIsListedAndPicked() throws Exception {
        AppPrefs.getGlobalPrefs().putString("countryCode", "+86");
        findPwd = Robolectric.buildActivity(FindPwd2PhoneActivity.class).setup().get();
        ContactsTestSupport.tap(findPwd.getWindow().getDecorView(), "+86");
        Intent pick = shadowOf(findPwd).getNextStartedActivity();
        SelectCountryActivity select = Robolectric.buildActivity(SelectCountryActivity.class, pick).setup().get();
        assertTrue(await(() -> select.getCountryAdapter().getItemCount() == backend.store.regions.size()));

        // The user taps the search field and types part of a name; the match shows as a row in the results.
        EditText search = select.getBinding().etSearch;
        search.requestFocus();
        search.setText("King");
        RecyclerView results = select.getBinding().rvSearchResult;
        // The search runs once typing pauses (200 ms), so the clock goes on while the test waits.
        assertTrue(ContactsTestSupport.await(() -> ContactsTestSupport.find(results, "United Kingdom") != null));
        ContactsTestSupport.tap(results, "United Kingdom");
        assertTrue(select.isFinishing());

        shadowOf(findPwd).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("+44", ((TextView) findPwd.findViewById(R.id.tv_country_code)).getText().toString());
    }
}
