package com.solrerel.voice.module.speaker.group;

import static com.solrerel.voice.module.speaker.ContactsTestSupport.await;
import static com.solrerel.voice.module.speaker.ContactsTestSupport.befriend;
import static com.solrerel.voice.module.speaker.ContactsTestSupport.find;
import static com.solrerel.voice.module.speaker.ContactsTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.solrerel.voice.R;
import com.solrerel.voice.entity.GroupBean;
import com.solrerel.voice.module.speaker.ContactsTestSupport;
import com.solrerel.voice.net.base.DefaultNetCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import backend.Backend;
import unnamed.GroupApi;
import backend.Store;

/** A group made from the friend picker, a member removed by the owner (and not twice), a name that may not be empty. */
@RunWith(RobolectricTestRunner.class)
public class GroupMembersTest {
    private Backend b;
    private Store.Account me;
    private Store.Account bob;
    private Store.Account cat;

    @Before
    public void setUp() throws Exception {
        b = ContactsTestSupport.backend();
        me = ContactsTestSupport.loggedIn(b, "Me");
        bob = ContactsTestSupport.account(b, "Bob");
        cat = ContactsTestSupport.account(b, "Cat");
        befriend(b, bob, me);
        befriend(b, cat, me);
        ContactsTestSupport.syncFriends(me);
    }

    private long myNewGroup(Set<Long> before) {
        for (Long id : b.store.groups.keySet()) {
            if (!before.contains(id) && b.store.groups.get(id).get("adminUserId").equals(me.uid)) return id;
        }
        return -1;
    }

    /** Picks Bob and Cat in the friend picker and makes the group; returns its id. */
    private long createGroup() throws Exception {
        Set<Long> before = new HashSet<>(b.store.groups.keySet());
        Activity pick = Robolectric.buildActivity(GroupSelectFriendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupSelectFriendActivity.class)).setup().get();
        assertTrue(await(() -> find(pick.getWindow().getDecorView(), "Cat") != null));
        tap(pick.getWindow().getDecorView(), "Bob");
        ContactsTestSupport.idle(200);
        tap(pick.getWindow().getDecorView(), "Cat");
        ContactsTestSupport.idle(200);
        pick.findViewById(R.id.tv_commit).performClick();
        assertTrue(await(() -> myNewGroup(before) > 0));
        return myNewGroup(before);
    }

    @Test
    public void pickedFriendsMakeAGroupWithMe() throws Exception {
        long id = createGroup();
        assertEquals(Set.of(me.uid, bob.uid, cat.uid), new HashSet<>(b.store.groupMembers.get(id)));
        assertEquals(me.uid, b.store.groups.get(id).get("adminUserId"));
    }

    @Test
    public void theOwnerRemovesAMemberOnlyOnce() throws Exception {
        long id = createGroup();
        Activity del = Robolectric.buildActivity(SelectGroupMemberDelActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectGroupMemberDelActivity.class)
                        .putExtra("KEY_GROUP_MEMBER_DATA", id).putExtra("KEY_GROUP_ADMIN_ID", me.uid)).setup().get();
        assertTrue(await(() -> find(del.getWindow().getDecorView(), "Bob") != null));
        tap(del.getWindow().getDecorView(), "Bob");
        del.findViewById(R.id.tv_commit).performClick();
        assertTrue(await(() -> !b.store.groupMembers.get(id).contains(bob.uid)));
        assertEquals(List.of(me.uid, cat.uid), b.store.groupMembers.get(id));

        // The same removal again (from a screen that still listed him) is refused and changes nothing.
        String[] error = new String[1];
        GroupApi.getInstance().removeMembers(me.token, String.valueOf(id), List.of(bob.uid), new DefaultNetCallback(del) {
            @Override
            public void handleError(int code, String message) {
                error[0] = message;
            }
        });
        assertTrue(await(() -> error[0] != null));
        assertEquals("not a member", error[0]);
        assertEquals(List.of(me.uid, cat.uid), b.store.groupMembers.get(id));
    }

    @Test
    public void aGroupNameMayNotBeEmpty() throws Exception {
        long id = createGroup();
        GroupBean group = new GroupBean();
        group.setgId(id);
        group.setName((String) b.store.groups.get(id).get("name"));
        Activity edit = Robolectric.buildActivity(EditGroupNameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditGroupNameActivity.class).putExtra("KEY_DATA", group)).setup().get();
        ((EditText) edit.findViewById(R.id.EditText_name)).setText("   ");
        edit.findViewById(R.id.Nav_right_txt).performClick();
        ContactsTestSupport.idle(600);
        assertEquals(group.getName(), b.store.groups.get(id).get("name"));
        ((EditText) edit.findViewById(R.id.EditText_name)).setText("Walkers");
        edit.findViewById(R.id.Nav_right_txt).performClick();
        assertTrue(await(() -> "Walkers".equals(b.store.groups.get(id).get("name"))));
    }
}
