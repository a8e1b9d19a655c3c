package com.solrerel.voice.module.speaker.friend;

import static com.solrerel.voice.module.speaker.ContactsTestSupport.await;
import static com.solrerel.voice.module.speaker.ContactsTestSupport.call;
import static com.solrerel.voice.module.speaker.ContactsTestSupport.find;
import static com.solrerel.voice.module.speaker.ContactsTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.solrerel.voice.R;
import com.solrerel.voice.module.speaker.ContactsTestSupport;
import com.solrerel.voice.module.speaker.contact.NewFriendActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.Backend;
import backend.Store;

/**
 * A friend request from the new-friends list: agreed or refused on the asker's page; a stranger's page offers
 * to add him; one asks nobody of oneself.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {
    private Backend b;
    private Store.Account me;
    private Store.Account bob;

    @Before
    public void setUp() throws Exception {
        b = ContactsTestSupport.backend();
        me = ContactsTestSupport.loggedIn(b, "Me");
        bob = ContactsTestSupport.account(b, "Bob");
        call(b, bob, "/app/user/v1/apply2AddFriend", "toUserId=" + me.uid + "&applyInfo=hello&fromType=1");
    }

    /** The asker's page, opened from his row in the new-friends list (which shows his name and note). */
    private Activity askersPage() throws Exception {
        Activity list = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
        assertTrue(await(() -> find(list.getWindow().getDecorView(), "Bob") != null));
        assertTrue(find(list.getWindow().getDecorView(), "hello") != null);
        tap(list.getWindow().getDecorView(), "Bob");
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(FriendInfoActivity.class.getName(), next.getComponent().getClassName());
        Activity info = Robolectric.buildActivity(FriendInfoActivity.class, next).setup().get();
        assertTrue(await(() -> info.findViewById(R.id.View_agree_reject).isShown()));
        return info;
    }

    @Test
    public void agreeingMakesBothFriends() throws Exception {
        askersPage().findViewById(R.id.Btn_agree).performClick();
        assertTrue(await(() -> b.store.friends.getOrDefault(me.uid, Map.of()).containsKey(bob.uid)));
        assertTrue(b.store.friends.get(bob.uid).containsKey(me.uid));
    }

    @Test
    public void refusingLeavesNoFriendship() throws Exception {
        askersPage().findViewById(R.id.Btn_reject).performClick();
        assertTrue(await(() -> Integer.valueOf(2).equals(b.store.applies.get(me.uid).get(bob.uid).get("state"))));
        assertFalse(b.store.friends.getOrDefault(me.uid, Map.of()).containsKey(bob.uid));
    }

    @Test
    public void anAskerWithoutAPhoneNumberIsListedToo() throws Exception {
        Store.Account dan = b.store.createAccount(null, "pass1234", "Dan");
        b.store.issueToken(dan);
        call(b, dan, "/app/user/v1/apply2AddFriend", "toUserId=" + me.uid + "&applyInfo=by mail&fromType=1");
        Activity list = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
        assertTrue(await(() -> find(list.getWindow().getDecorView(), "Dan") != null));
        tap(list.getWindow().getDecorView(), "Dan");
        assertEquals(dan.uid, shadowOf(list).getNextStartedActivity().getLongExtra("KEY_DATA", 0));
    }

    @Test
    public void aStrangersPageOffersToAddHim() throws Exception {
        Store.Account cat = ContactsTestSupport.account(b, "Cat");
        Activity info = Robolectric.buildActivity(FriendInfoActivity.class,
                new Intent().setClassName("com.solrerel.voice", FriendInfoActivity.class.getName()).putExtra("KEY_DATA", cat.uid)).setup().get();
        assertTrue(await(() -> find(info.getWindow().getDecorView(), "Cat") != null));
        android.widget.TextView add = info.findViewById(R.id.Btn_opt);
        assertTrue(add.isShown() && !info.findViewById(R.id.View_agree_reject).isShown());
        assertEquals(info.getString(R.string.friend_info_submit_btn_2_add_txt), add.getText().toString());
    }

    @Test
    public void aRequestSentTellsThePageThatOpenedIt() throws Exception {
        Store.Account cat = ContactsTestSupport.account(b, "Cat");
        Intent i = new Intent().putExtra("KEY_DATA_USERID", cat.uid).putExtra("KEY_DATA_USER_NICKNAME", "Cat")
                .putExtra("KEY_DATA_FROMTYPE", 1).putExtra("KEY_DATA_FROMGROUPID", "");
        FriendSendAddActivity send = Robolectric.buildActivity(FriendSendAddActivity.class,
                new Intent(i).setClassName("com.solrerel.voice", FriendSendAddActivity.class.getName())).setup().get();
        send.findViewById(R.id.Nav_right_txt).performClick();
        assertTrue(await(send::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        assertTrue(shadowOf(send).getResultIntent().getBooleanExtra("KEY_IS_APPLY_RESULT", false));
        // the SOS friend page's own send screen, to another stranger
        Store.Account dan = ContactsTestSupport.account(b, "Dan");
        com.solrerel.voice.module.sos.SosFriendSendAddActivity sos = Robolectric.buildActivity(com.solrerel.voice.module.sos.SosFriendSendAddActivity.class,
                new Intent(i).putExtra("KEY_DATA_USERID", dan.uid).setClassName("com.solrerel.voice",
                        com.solrerel.voice.module.sos.SosFriendSendAddActivity.class.getName())).setup().get();
        sos.findViewById(R.id.Nav_right_txt).performClick();
        assertTrue(await(sos::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(sos).getResultCode());
        assertTrue(shadowOf(sos).getResultIntent().getBooleanExtra("KEY_IS_APPLY_RESULT", false));
    }

    @Test
    public void aRequestToOneselfIsRefused() throws Exception {
        Intent i = new Intent().putExtra("KEY_DATA_USERID", me.uid).putExtra("KEY_DATA_USER_NICKNAME", "Me")
                .putExtra("KEY_DATA_FROMTYPE", 1).putExtra("KEY_DATA_FROMGROUPID", "");
        FriendSendAddActivity send = Robolectric.buildActivity(FriendSendAddActivity.class,
                i.setClassName("com.solrerel.voice", FriendSendAddActivity.class.getName())).setup().get();
        ((EditText) send.findViewById(R.id.EditText_applyInfo)).setText("me again");
        send.findViewById(R.id.Nav_right_txt).performClick();
        assertTrue(await(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("no such user", ShadowToast.getTextOfLatestToast());
        assertTrue(!b.store.applies.getOrDefault(me.uid, Map.of()).containsKey(me.uid));
    }
}
