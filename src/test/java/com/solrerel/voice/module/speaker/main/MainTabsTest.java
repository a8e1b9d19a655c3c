package com.solrerel.voice.module.speaker.main;

import static com.solrerel.voice.module.speaker.ContactsTestSupport.await;
import static com.solrerel.voice.module.speaker.ContactsTestSupport.befriend;
import static com.solrerel.voice.module.speaker.ContactsTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;

import com.solrerel.voice.R;
import com.solrerel.voice.module.speaker.ContactsTestSupport;
import com.solrerel.voice.module.speaker.main.view.ViewPagerSlide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import backend.Backend;
import backend.Store;

/** The main screen's tabs: the contacts tab lists the friends (loaded off the main thread), the me tab the profile (its ID too) and its labelled rows. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainTabsTest {

    private static boolean onScreen(View v) {
        return v != null && v.isShown() && v.getGlobalVisibleRect(new Rect());
    }

    @Test
    public void contactsThenMeTabShowTheirPages() throws Exception {
        Backend b = ContactsTestSupport.backend();
        Store.Account me = ContactsTestSupport.loggedIn(b, "Mia");
        befriend(b, ContactsTestSupport.account(b, "Bob"), me);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        ViewPagerSlide pager = main.findViewById(R.id.ViewPager);

        main.findViewById(R.id.Tab_contact).performClick();
        assertTrue(await(() -> onScreen(find(root, "Bob"))));
        assertEquals(1, pager.viewPager.getCurrentItem());

        main.findViewById(R.id.Tab_user).performClick();
        assertTrue(await(() -> onScreen(main.findViewById(R.id.Item_user))));
        assertEquals(2, pager.viewPager.getCurrentItem());
        assertTrue(!onScreen(find(root, "Bob")));
        // the profile and the rows show with their labels
        assertTrue(await(() -> onScreen(find(root, "Mia"))));
        assertTrue(onScreen(find(root, main.getString(R.string.user_qrcode_key))));
        assertTrue(onScreen(find(root, main.getString(R.string.str_blacklist))));
        // and the account's ID, as the backend answers it
        android.widget.TextView id = main.findViewById(R.id.TextView_nmId);
        assertTrue(await(() -> String.valueOf(me.uid).contentEquals(id.getText())));
    }
}
