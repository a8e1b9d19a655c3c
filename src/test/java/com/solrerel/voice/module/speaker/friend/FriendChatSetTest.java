package com.solrerel.voice.module.speaker.friend;

import static com.solrerel.voice.module.speaker.ContactsTestSupport.await;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.solrerel.voice.R;
import com.solrerel.voice.module.speaker.ContactsTestSupport;
import com.solrerel.voice.net.LocalBackend;
import com.solrerel.voice.view.IconKeySwitchItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.Store;

/** A friend chat's settings are kept on the friendship and shown again. */
@RunWith(RobolectricTestRunner.class)
public class FriendChatSetTest {

    private static IconKeySwitchItemView snapchat(long friend) {
        Activity set = Robolectric.buildActivity(FriendChatSetActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                FriendChatSetActivity.class).putExtra("KEY_USERID_DATA", friend)).setup().get();
        return set.findViewById(R.id.isv_snapchat);
    }

    @Test
    public void burnAfterReadingIsKeptAndShownAgain() throws Exception {
        Backend b = ContactsTestSupport.backend();
        Store.Account me = ContactsTestSupport.loggedIn(b, "Me");
        Store.Account bob = ContactsTestSupport.friendOf(b, me, "Bob");
        LocalBackend.saveFriend(me, bob);
        IconKeySwitchItemView snap = snapchat(bob.uid);
        assertTrue(await(snap::isShown));
        snap.switchView.performClick();
        // on one's own side of the friendship, and on the friend's as what he is sent
        assertTrue(await(() -> Integer.valueOf(1).equals(b.store.friends.get(me.uid).get(bob.uid).get("userToFriendSnapChat"))));
        assertTrue(Integer.valueOf(1).equals(b.store.friends.get(bob.uid).get(me.uid).get("friendToUserSnapChat")));
        IconKeySwitchItemView again = snapchat(bob.uid);
        assertTrue(await(again::getSwitchOpen));
    }
}
