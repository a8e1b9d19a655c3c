package com.solrerel.voice.module.speaker.group;

import static com.solrerel.voice.module.speaker.ContactsTestSupport.await;
import static com.solrerel.voice.module.speaker.ContactsTestSupport.call;
import static com.solrerel.voice.module.speaker.ContactsTestSupport.find;
import static com.solrerel.voice.module.speaker.ContactsTestSupport.idle;
import static com.solrerel.voice.module.speaker.ContactsTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.solrerel.voice.R;
import com.solrerel.voice.module.speaker.ContactsTestSupport;
import com.solrerel.voice.module.speaker.chat.GroupChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

/** Joining Bob's group by its password; a join request audited by the group's owner. */
@RunWith(RobolectricTestRunner.class)
public class JoinGroupTest {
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
    }

    private long group(Store.Account owner, Store.Account member) throws Exception {
        String json = call(b, owner, "/app/userGroup/v1/addGroup", "userIds=" + member.uid + "&groupName=Hikers&anonymous=0");
        return Long.parseLong(json.replaceAll(".*\"gId\":(\\d+).*", "$1"));
    }

    private Activity typed(String password) {
        Activity join = Robolectric.buildActivity(JoinGroupActivity.class).setup().get();
        ViewGroup code = join.findViewById(R.id.codeEditText);
        EditText input = null;
        for (int i = 0; i < code.getChildCount() && input == null; i++) {
            if (code.getChildAt(i) instanceof EditText) input = (EditText) code.getChildAt(i);
        }
        input.setText(password);
        join.findViewById(R.id.btn_join).performClick();
        return join;
    }

    @Test
    public void theGroupPasswordJoinsAndOpensTheChat() throws Exception {
        long gid = group(bob, cat);
        String password = call(b, bob, "/app/userGroup/v1/generateGroupCommand", "groupId=" + gid)
                .replaceAll(".*\"commandName\":\"(\\d+)\".*", "$1");
        Activity join = typed(password);
        assertTrue(await(() -> b.store.groupMembers.get(gid).contains(me.uid)));
        assertTrue(await(() -> shadowOf(join).peekNextStartedActivity() != null));
        assertEquals(GroupChatActivity.class.getName(), shadowOf(join).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aShortPasswordIsNotSent() throws Exception {
        long gid = group(bob, cat);
        call(b, bob, "/app/userGroup/v1/generateGroupCommand", "groupId=" + gid);
        Activity join = typed("123");
        idle(400);
        assertEquals(join.getString(R.string.str_plz_enter_full_pwd), ShadowToast.getTextOfLatestToast());
        assertTrue(!b.store.groupUsers.get(gid).containsKey(me.uid));
    }

    @Test
    public void theOwnerAgreesToAJoinRequest() throws Exception {
        long gid = group(me, bob);
        call(b, me, "/app/userGroup/v1/setAuditMessage", "groupId=" + gid + "&state=1");
        call(b, cat, "/app/userGroup/v1/applyJoinGroup", "groupId=" + gid + "&role=0&inviterId=0");
        assertTrue(!b.store.groupMembers.get(gid).contains(cat.uid));
        Activity audit = Robolectric.buildActivity(JoinGroupAuditActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                JoinGroupAuditActivity.class).putExtra("keyGroupId", gid)).setup().get();
        assertTrue(await(() -> find(audit.getWindow().getDecorView(), "Cat") != null));
        tap(audit.getWindow().getDecorView(), "Cat");
        audit.findViewById(R.id.btn_agree).performClick();
        assertTrue(await(() -> b.store.groupMembers.get(gid).contains(cat.uid)));
        assertTrue(await(() -> find(audit.getWindow().getDecorView(), "Cat") == null));
    }
}
