package com.solrerel.voice.module.speaker.friend;

import static com.solrerel.voice.module.speaker.ContactsTestSupport.await;
import static com.solrerel.voice.module.speaker.ContactsTestSupport.befriend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.solrerel.voice.R;
import com.solrerel.voice.module.speaker.ContactsTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

/** A friend's alias, set from his page; the sensitive-word check stops a listed word. */
@RunWith(RobolectricTestRunner.class)
public class FriendAliasTest {
    private Backend b;
    private Store.Account me;
    private Store.Account bob;

    @Before
    public void setUp() throws Exception {
        b = ContactsTestSupport.backend();
        me = ContactsTestSupport.loggedIn(b, "Me");
        bob = ContactsTestSupport.account(b, "Bob");
        befriend(b, bob, me);
    }

    private Activity aliasScreen() throws Exception {
        Activity info = Robolectric.buildActivity(FriendInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FriendInfoActivity.class).putExtra("KEY_DATA", bob.uid)).setup().get();
        assertTrue(await(() -> ContactsTestSupport.find(info.getWindow().getDecorView(), "Bob") != null));
        info.findViewById(R.id.Item_friend_alias).performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(EditFriendAliasActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(EditFriendAliasActivity.class, next).setup().get();
    }

    private Object alias() {
        return b.store.friends.get(me.uid).get(bob.uid).get("aliasName");
    }

    @Test
    public void aliasIsSavedForThisFriendship() throws Exception {
        Activity edit = aliasScreen();
        ((EditText) edit.findViewById(R.id.EditText_aliasname)).setText("Uncle Bob");
        edit.findViewById(R.id.Nav_right_txt).performClick();
        assertTrue(await(() -> "Uncle Bob".equals(alias())));
        assertNull(b.store.friends.get(bob.uid).get(me.uid).get("aliasName"));
    }

    @Test
    public void aSensitiveWordIsNotSaved() throws Exception {
        Activity edit = aliasScreen();
        ((EditText) edit.findViewById(R.id.EditText_aliasname)).setText("刷单返利 Bob");
        edit.findViewById(R.id.Nav_right_txt).performClick();
        assertTrue(await(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(edit.getString(R.string.str_content_contains_sensitive_words), ShadowToast.getTextOfLatestToast());
        assertNull(alias());
    }
}
