package com.solrerel.voice.module.speaker.user;

import static com.solrerel.voice.module.speaker.ContactsTestSupport.await;
import static com.solrerel.voice.module.speaker.ContactsTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.module.speaker.ContactsTestSupport;
import com.solrerel.voice.module.speaker.set.IntercomShortcutKeySettingsActivity;
import com.solrerel.voice.module.speaker.set.SelectShortcutChatActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.Store;
import unnamed.UserApi;

/** One's own nickname, edited from the profile; a friend on an intercom shortcut key; a blacklisted friend on the blacklist screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileAndBlacklistTest {

    @Test
    public void nicknameIsSavedOnTheAccount() throws Exception {
        Backend b = ContactsTestSupport.backend();
        Store.Account me = ContactsTestSupport.loggedIn(b, "Me");
        Activity edit = Robolectric.buildActivity(EditNicknameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditNicknameActivity.class)).setup().get();
        ((EditText) edit.findViewById(R.id.EditText_nickname)).setText("Marta");
        edit.findViewById(R.id.Nav_right_txt).performClick();
        assertTrue(await(() -> "Marta".equals(me.nickName)));
    }

    @Test
    public void aFriendPickedForAShortcutKeyIsSavedAndShownOnItsRow() throws Exception {
        Backend b = ContactsTestSupport.backend();
        Store.Account me = ContactsTestSupport.loggedIn(b, "Me");
        Store.Account bob = ContactsTestSupport.friendOf(b, me, "Bob");
        com.solrerel.voice.net.LocalBackend.saveFriend(me, bob);
        Activity keys = Robolectric.buildActivity(IntercomShortcutKeySettingsActivity.class).setup().get();
        android.view.View last = keys.findViewById(18);   // key 18, the last row: the user scrolls down to it
        ContactsTestSupport.idle(300);
        last.requestRectangleOnScreen(new android.graphics.Rect(0, 0, last.getWidth(), last.getHeight()), true);
        ContactsTestSupport.idle(300);
        assertTrue(last.isShown() && last.getGlobalVisibleRect(new android.graphics.Rect()));
        last.performClick();
        Intent asked = shadowOf(keys).getNextStartedActivityForResult().intent;
        Activity pick = Robolectric.buildActivity(SelectShortcutChatActivity.class, asked).setup().get();
        assertTrue(await(() -> find(pick.getWindow().getDecorView(), "Bob") != null));
        ContactsTestSupport.tap(pick.getWindow().getDecorView(), "Bob");
        assertTrue(await(pick::isFinishing));
        shadowOf(keys).receiveResult(asked, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertTrue(await(() -> find(keys.getWindow().getDecorView(), "Bob") != null));
        assertEquals("1," + bob.uid, AppPrefs.getShortcutPrefs(String.valueOf(EvdenexIMApp.getInstance().userId)).getShortcut("SHORTCUT_KEY_18"));
    }

    @Test
    public void aBlacklistedFriendIsListed() throws Exception {
        Backend b = ContactsTestSupport.backend();
        Store.Account me = ContactsTestSupport.loggedIn(b, "Me");
        Store.Account bob = ContactsTestSupport.friendOf(b, me, "Bob");
        boolean[] done = new boolean[1];
        UserApi.getInstance().addBlack2Friend(RuntimeEnvironment.getApplication(), me.token, String.valueOf(bob.uid),
                new DefaultNetCallback(RuntimeEnvironment.getApplication()) {
            @Override
            public void onBusinessResult(int code, String msg, String data, long time, String extra) {
                done[0] = true;
            }
        });
        assertTrue(await(() -> done[0]));
        assertEquals(Boolean.TRUE, b.store.friends.get(bob.uid).get(me.uid).get("black2User"));

        Activity list = Robolectric.buildActivity(UserBlackActivity.class).setup().get();
        assertTrue(await(() -> find(list.getWindow().getDecorView(), "Bob") != null));
    }

    @Test
    public void aFriendWithASharpSInTheNameIsFoundWhenPickingForAShortcutKey() throws Exception {
        Backend b = ContactsTestSupport.backend();
        Store.Account me = ContactsTestSupport.loggedIn(b, "Me");
        Store.Account friend = ContactsTestSupport.friendOf(b, me, "Großmann");
        com.solrerel.voice.net.LocalBackend.saveFriend(me, friend);
        Activity pick = Robolectric.buildActivity(SelectShortcutChatActivity.class).setup().get();
        assertTrue(await(() -> find(pick.getWindow().getDecorView(), "Großmann") != null));
        ((EditText) pick.findViewById(R.id.et_search)).setText("mann");
        assertTrue(await(() -> find(pick.getWindow().getDecorView(), "Großmann") != null));
    }
}
