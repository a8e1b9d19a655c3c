package com.solrerel.voice.module.speaker.group;

import static com.solrerel.voice.module.speaker.ContactsTestSupport.await;
import static com.solrerel.voice.module.speaker.ContactsTestSupport.befriend;
import static org.junit.Assert.assertEquals;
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

import java.util.HashMap;
import java.util.List;

import backend.Backend;
import backend.Store;
import unnamed.GroupApi;
import unnamed.JsonUtil;

/** A member removed by the owner (and not twice), a name that may not be empty. */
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
    }

    /** Makes a group of Bob and Cat the way the friend picker does (GroupApi.createGroup); returns its id. */
    private long createGroup() throws Exception {
        GroupBean[] made = new GroupBean[1];
        GroupApi.getInstance().createGroup(me.token, "", "", List.of(bob.uid, cat.uid), new HashMap<>(), false,
                new DefaultNetCallback(RuntimeEnvironment.getApplication()) {
                    @Override
                    public void onBusinessResult(int code, String msg, String data, long time, String payload) {
                        made[0] = (GroupBean) JsonUtil.parseObject(payload, GroupBean.class);
                    }
                });
        assertTrue(await(() -> made[0] != null));
        return made[0].getgId();
    }

    private String removeBob(long id) throws Exception {
        String[] result = new String[1];
        GroupApi.getInstance().removeMembers(me.token, String.valueOf(id), List.of(bob.uid),
                new DefaultNetCallback(RuntimeEnvironment.getApplication()) {
                    @Override
                    public void onBusinessResult(int code, String msg, String data, long time, String payload) {
                        result[0] = "removed";
                    }

                    @Override
                    public void handleError(int code, String message) {
                        result[0] = message;
                    }
                });
        assertTrue(await(() -> result[0] != null));
        return result[0];
    }

    @Test
    public void theOwnerRemovesAMemberOnlyOnce() throws Exception {
        long id = createGroup();
        assertEquals("removed", removeBob(id));
        assertEquals(List.of(me.uid, cat.uid), b.store.groupMembers.get(id));
        // The same removal again (from a screen that still listed him) is refused and changes nothing.
        assertEquals("not a member", removeBob(id));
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
