package com.solrerel.voice.module.speaker.friend;

import static com.solrerel.voice.module.speaker.ContactsTestSupport.await;
import static com.solrerel.voice.module.speaker.ContactsTestSupport.find;
import static com.solrerel.voice.module.speaker.ContactsTestSupport.idle;
import static com.solrerel.voice.module.speaker.ContactsTestSupport.tap;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;

import com.solrerel.voice.R;
import com.solrerel.voice.module.speaker.ContactsTestSupport;
import com.solrerel.voice.net.LocalBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

/** Friends deleted in a batch from the friend management list. */
@RunWith(RobolectricTestRunner.class)
public class FriendManageTest {

    @Test
    public void deleteWithNoFriendTickedDeletesNoOne() throws Exception {
        Backend b = ContactsTestSupport.backend();
        Store.Account me = ContactsTestSupport.loggedIn(b, "Me");
        Store.Account bob = ContactsTestSupport.friendOf(b, me, "Bob");
        LocalBackend.saveFriend(me, bob);
        Activity manage = Robolectric.buildActivity(FriendManageActivity.class).setup().get();
        View root = manage.getWindow().getDecorView();
        assertTrue(await(() -> find(root, "Bob") != null));
        // A finger presses and lifts on 删除, with no friend ticked.
        View delete = find(root, manage.getString(R.string.common_delete));
        delete.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        delete.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(300);
        // Had a delete menu opened, the user would go on to its delete row.
        Dialog menu = ShadowDialog.getLatestDialog();
        if (menu != null && menu.isShowing()) {
            tap(menu.getWindow().getDecorView(), manage.getString(R.string.friend_info_set_delete));
        }
        idle(1500);
        assertNotEquals(manage.getString(R.string.str_delete_success_txt), ShadowToast.getTextOfLatestToast());
        assertFalse(manage.isFinishing());
    }
}
