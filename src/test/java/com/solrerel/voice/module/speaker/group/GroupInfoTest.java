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

import com.solrerel.voice.R;
import com.solrerel.voice.entity.UserGroupBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.speaker.ContactsTestSupport;
import com.solrerel.voice.module.speaker.chat.SelectAtUserActivity;
import com.solrerel.voice.view.IconKeySwitchItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import backend.Backend;
import backend.Store;

/** The group page's own switches are kept on the backend and shown again; the owner hands the group to a member. */
@RunWith(RobolectricTestRunner.class)
public class GroupInfoTest {
    private Backend b;
    private Store.Account me;
    private Store.Account bob;
    private long gid;

    @Before
    public void setUp() throws Exception {
        b = ContactsTestSupport.backend();
        me = ContactsTestSupport.loggedIn(b, "Me");
        bob = ContactsTestSupport.account(b, "Bob");
        befriend(b, bob, me);
        String json = call(b, me, "/app/userGroup/v1/addGroup", "userIds=" + bob.uid + "&groupName=Walkers&anonymous=0");
        gid = Long.parseLong(json.replaceAll(".*\"gId\":(\\d+).*", "$1"));
    }

    /** The group page, once the backend's answer (the owner's rows) shows. */
    private Activity page() throws Exception {
        Activity info = Robolectric.buildActivity(GroupInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                GroupInfoActivity.class).putExtra("KEY_GROUP_ID", gid)).setup().get();
        assertTrue(await(() -> find(info.getWindow().getDecorView(), "Walkers") != null));
        return info;
    }

    private static android.view.View button(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && v.hasOnClickListeners() && text.contentEquals(((android.widget.TextView) v).getText())) return v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.view.View found = button(((android.view.ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void ttsAndVoiceMessageSwitchesAreKeptAndShownAgain() throws Exception {
        Activity info = page();
        IconKeySwitchItemView tts = info.findViewById(R.id.Item_ttsState);
        IconKeySwitchItemView voice = info.findViewById(R.id.Item_autoRecState);
        assertTrue(!tts.getSwitchOpen() && voice.getSwitchOpen());
        tts.switchView.performClick();
        voice.switchView.performClick();
        Map<String, Object> mine = b.store.groupUsers.get(gid).get(me.uid);
        assertTrue(await(() -> Integer.valueOf(1).equals(mine.get("ttsState")) && Integer.valueOf(1).equals(mine.get("msgVoiceState"))));
        info.finish();
        // the phone forgets its own copy; the page opened again shows what the backend keeps
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        UserGroupBean cached = db.getSettingDao().getUserGroupBean(gid, me.uid);
        cached.setTtsState(0);
        cached.setMsgVoiceState(0);
        db.getSettingDao().saveUserGroupBean(cached);
        Activity again = page();
        IconKeySwitchItemView tts2 = again.findViewById(R.id.Item_ttsState);
        IconKeySwitchItemView voice2 = again.findViewById(R.id.Item_autoRecState);
        assertTrue(await(() -> tts2.getSwitchOpen() && !voice2.getSwitchOpen()));
    }

    @Test
    public void theOwnerMakesAMemberAnAdminWithThePickersConfirm() throws Exception {
        Activity info = page();
        DBManager db = new DBManager(info);
        assertTrue(await(() -> db.getDeviceDao().getMember(gid, bob.uid) != null));
        tap(info.getWindow().getDecorView(), info.getString(R.string.str_group_administrator));
        Activity pick = Robolectric.buildActivity(SelectAtUserActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        assertTrue(await(() -> find(pick.getWindow().getDecorView(), "Bob") != null));
        tap(pick.getWindow().getDecorView(), "Bob");
        tap(pick.getWindow().getDecorView(), pick.getString(R.string.common_confirm));
        assertTrue(await(() -> Integer.valueOf(1).equals(b.store.groupUsers.get(gid).get(bob.uid).get("userManagerState"))));
    }

    @Test
    public void selectAllInTheMutePickerSilencesEveryMember() throws Exception {
        Store.Account cat = ContactsTestSupport.account(b, "Cat");
        call(b, me, "/app/userGroup/v1/addUsers", "groupId=" + gid + "&userIds=" + cat.uid);
        Activity info = page();
        DBManager db = new DBManager(info);
        assertTrue(await(() -> db.getDeviceDao().getMember(gid, cat.uid) != null));
        info.findViewById(R.id.ikv_set_privilege_user).performClick();
        Activity pick = Robolectric.buildActivity(SelectAtUserActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        assertTrue(await(() -> find(pick.getWindow().getDecorView(), "Cat") != null));
        tap(pick.getWindow().getDecorView(), pick.getString(R.string.select_all));
        tap(pick.getWindow().getDecorView(), pick.getString(R.string.common_confirm));
        Map<Long, Map<String, Object>> members = b.store.groupUsers.get(gid);
        assertTrue(await(() -> Integer.valueOf(1).equals(members.get(bob.uid).get("userState"))
                && Integer.valueOf(1).equals(members.get(cat.uid).get("userState"))));
    }

    @Test
    public void theOwnerHandsTheGroupToAMember() throws Exception {
        Activity info = page();
        DBManager db = new DBManager(info);
        assertTrue(await(() -> db.getDeviceDao().getMember(gid, bob.uid) != null));
        info.findViewById(R.id.ikv_group_admin_transfer).performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(SelectAtUserActivity.class.getName(), next.getComponent().getClassName());
        Activity pick = Robolectric.buildActivity(SelectAtUserActivity.class, next).setup().get();
        assertTrue(await(() -> find(pick.getWindow().getDecorView(), "Bob") != null));
        tap(pick.getWindow().getDecorView(), "Bob");
        // the warning names a confirmation in its text too: its button is the view that reads just that
        String confirm = pick.getString(R.string.common_confirm);
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null
                && button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), confirm) != null));
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), confirm).performClick();
        assertTrue(await(() -> Long.valueOf(bob.uid).equals(b.store.groups.get(gid).get("adminUserId"))));
        info.finish();
        // no longer the owner (nor a manager): the backend's page has no remove tile and offers no transfer
        Activity again = page();
        androidx.recyclerview.widget.RecyclerView grid = again.findViewById(R.id.GroupMemberGridView);
        assertTrue(await(() -> grid.getAdapter().getItemCount() == 3 && !again.findViewById(R.id.ll_groupManagerTransfer).isShown()));
    }

    @Test
    public void anAnonymousGroupOpensOnItsFirstVisit() throws Exception {
        String json = call(b, me, "/app/userGroup/v1/addGroup", "userIds=" + bob.uid + "&groupName=Hidden&anonymous=1");
        long hidden = Long.parseLong(json.replaceAll(".*\"gId\":(\\d+).*", "$1"));
        Activity info = Robolectric.buildActivity(GroupInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                GroupInfoActivity.class).putExtra("KEY_GROUP_ID", hidden)).setup().get();
        assertTrue(await(() -> find(info.getWindow().getDecorView(), "Hidden") != null));
    }
}
