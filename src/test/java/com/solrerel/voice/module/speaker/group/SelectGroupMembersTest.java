package com.solrerel.voice.module.speaker.group;

import static com.solrerel.voice.module.speaker.ContactsTestSupport.await;
import static com.solrerel.voice.module.speaker.ContactsTestSupport.befriend;
import static com.solrerel.voice.module.speaker.ContactsTestSupport.call;
import static com.solrerel.voice.module.speaker.ContactsTestSupport.find;
import static com.solrerel.voice.module.speaker.ContactsTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solrerel.voice.R;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.speaker.ContactsTestSupport;
import com.solrerel.voice.module.speaker.chat.GroupChatActivity;
import com.solrerel.voice.module.speaker.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.Backend;
import backend.Store;

/** The create-group picker; members added and removed through the group page's + and - tiles and the pickers they open. */
@RunWith(RobolectricTestRunner.class)
public class SelectGroupMembersTest {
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
        // The contacts tab keeps the friends on the phone, where the pickers read them.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.Tab_contact).performClick();
        DBManager db = new DBManager(main);
        assertTrue(await(() -> db.getSessionDao().findUserByUid(cat.uid) != null));
    }

    /** The group page; its tile 0 (+) or 1 (-) after the members, clicked; the picker it opens. */
    private Activity picker(long gid, int tile, Class<? extends Activity> type) throws Exception {
        Activity info = Robolectric.buildActivity(GroupInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                GroupInfoActivity.class).putExtra("KEY_GROUP_ID", gid)).setup().get();
        RecyclerView grid = info.findViewById(R.id.GroupMemberGridView);
        assertTrue(await(() -> grid.getAdapter().getItemCount() == b.store.groupMembers.get(gid).size() + 2
                && grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1) != null));
        grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 2 + tile).itemView.performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(type, next).setup().get();
        assertTrue(await(() -> {
            ContactsTestSupport.scrollToEnd(a.getWindow().getDecorView());
            return find(a.getWindow().getDecorView(), "Cat") != null;
        }));
        return a;
    }

    private long group(Store.Account... with) throws Exception {
        StringBuilder ids = new StringBuilder();
        for (Store.Account a : with) ids.append(ids.length() == 0 ? "" : ",").append(a.uid);
        String json = call(b, me, "/app/userGroup/v1/addGroup", "userIds=" + ids + "&groupName=Walkers&anonymous=0");
        return Long.parseLong(json.replaceAll(".*\"gId\":(\\d+).*", "$1"));
    }

    @Test
    public void friendsPickedInTheCreateGroupPickerMakeAGroupWithMeAndOpenItsChat() throws Exception {
        Activity pick = Robolectric.buildActivity(GroupSelectFriendActivity.class).setup().get();
        assertTrue(await(() -> find(pick.getWindow().getDecorView(), "Cat") != null));
        tap(pick.getWindow().getDecorView(), "Bob");
        tap(pick.getWindow().getDecorView(), "Cat");
        pick.findViewById(R.id.tv_commit).performClick();
        Intent[] chat = new Intent[1];
        assertTrue(await(() -> (chat[0] = shadowOf(pick).peekNextStartedActivity()) != null));
        assertEquals(GroupChatActivity.class.getName(), chat[0].getComponent().getClassName());
        long gid = chat[0].getLongExtra("KEY_GROUP_ID_DATA", -1);
        assertEquals(List.of(me.uid, bob.uid, cat.uid), b.store.groupMembers.get(gid));
        // I am its owner, and with no name given it is named after its first members
        assertEquals(me.uid, b.store.groups.get(gid).get("adminUserId"));
        assertEquals("Me、Bob、Cat", b.store.groups.get(gid).get("name"));
    }

    @Test
    public void aFriendPickedOnThePlusTileJoins() throws Exception {
        long gid = group(bob);
        Activity add = picker(gid, 0, SelectGroupMemberAddActivity.class);
        View commit = add.findViewById(R.id.tv_commit);
        assertTrue(!commit.isEnabled());
        tap(add.getWindow().getDecorView(), "Cat");
        assertTrue(commit.isEnabled());
        commit.performClick();
        assertTrue(await(() -> b.store.groupMembers.get(gid).contains(cat.uid)));
        assertTrue(await(add::isFinishing));
    }

    @Test
    public void aMemberPickedOnTheMinusTileLeaves() throws Exception {
        long gid = group(bob, cat);
        Activity del = picker(gid, 1, SelectGroupMemberDelActivity.class);
        tap(del.getWindow().getDecorView(), "Cat");
        del.findViewById(R.id.tv_commit).performClick();
        assertTrue(await(() -> !b.store.groupMembers.get(gid).contains(cat.uid)));
        assertEquals(List.of(me.uid, bob.uid), b.store.groupMembers.get(gid));
    }
}
