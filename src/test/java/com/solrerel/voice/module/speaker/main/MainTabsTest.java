package com.solrerel.voice.module.speaker.main;

import static com.solrerel.voice.module.speaker.ContactsTestSupport.await;
import static com.solrerel.voice.module.speaker.ContactsTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.solrerel.voice.R;
import com.solrerel.voice.module.speaker.ContactsTestSupport;
import com.solrerel.voice.module.speaker.main.view.ViewPagerSlide;
import com.solrerel.voice.service.LocationService;
import com.solrerel.voice.view.IconKeySwitchItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.SosRoutes;
import backend.Store;

/** The main screen's tabs: the contacts tab lists the friends (loaded off the main thread), the me tab the profile (its ID too), its labelled rows and its switches as the account keeps them. */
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
        ContactsTestSupport.friendOf(b, me, "Bob");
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

    /** A new account, no friend of its own yet: the assistant's welcome is listed, and its chat opens under its name. */
    @Test
    public void chatsTabListsTheAssistantsWelcomeFromTheFirstLogin() throws Exception {
        Backend b = ContactsTestSupport.backend();
        ContactsTestSupport.loggedIn(b, "Ada");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        main.findViewById(R.id.Tab_chat).performClick();
        // the assistant's session: its name, and its notices' summary rather than the last notice's code ("3")
        String assistant = main.getString(R.string.solrerel_assistant);
        assertTrue(await(() -> onScreen(find(root, assistant))));
        assertTrue(onScreen(find(root, main.getString(R.string.welcome_use_solrerel))));
        // the list takes the page below the bar, not its lower half
        androidx.recyclerview.widget.RecyclerView list = main.findViewById(R.id.RecentChatListView);
        assertTrue(list.getHeight() > root.getHeight() / 2);

        Thread.sleep(900);   // the app takes one action per 800 ms (CommonUtils.allowAction)
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        android.app.Activity chat = Robolectric.buildActivity(com.solrerel.voice.module.speaker.chat.FriendChatActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(await(() -> onScreen(find(chat.getWindow().getDecorView(), assistant))));
        assertTrue(org.robolectric.shadows.ShadowToast.shownToastCount() == 0);
    }

    @Test
    public void headsetModeAndLocationSharingAreKeptAndShownAgain() throws Exception {
        Backend b = ContactsTestSupport.backend();
        Store.Account me = ContactsTestSupport.loggedIn(b, "Hal");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.Tab_user).performClick();
        assertTrue(await(() -> onScreen(find(main.getWindow().getDecorView(), "Hal"))));
        ((IconKeySwitchItemView) main.findViewById(R.id.iks_headset_mode)).switchView.performClick();
        ((IconKeySwitchItemView) main.findViewById(R.id.isv_allow_friends_check_location)).switchView.performClick();
        assertTrue(await(() -> Integer.valueOf(1).equals(me.ext.get("headsetMode")) && Integer.valueOf(1).equals(me.ext.get("displayPosition"))));
        // logged in afresh (the phone keeps no copy): the me tab shows both as the account keeps them
        ContactsTestSupport.logIn(me);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.findViewById(R.id.Tab_user).performClick();
        IconKeySwitchItemView headset = again.findViewById(R.id.iks_headset_mode);
        IconKeySwitchItemView location = again.findViewById(R.id.isv_allow_friends_check_location);
        assertTrue(await(() -> headset.getSwitchOpen() && location.getSwitchOpen()));
    }

    private static void fix(LocationManager lm, double latitude, double longitude) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
    }

    @Test
    public void theTrajectorySwitchTurnsOnAndEachPointReachesTheBackend() throws Exception {
        Backend b = ContactsTestSupport.backend();
        Store.Account me = ContactsTestSupport.loggedIn(b, "Tia");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        org.robolectric.android.controller.ActivityController<MainActivity> page = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = page.get();
        main.findViewById(R.id.Tab_user).performClick();
        IconKeySwitchItemView trajectory = main.findViewById(R.id.isv_allow_friends_check_trajectory);
        // once the page has the account (its name shows)
        assertTrue(await(() -> onScreen(find(main.getWindow().getDecorView(), "Tia"))));

        trajectory.switchView.performClick();
        ContactsTestSupport.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.common_confirm));
        // the switch is kept on the account, and the app starts the location reports
        assertTrue(await(() -> shadowOf(app).getAllStartedServices().stream()
                .anyMatch(i -> LocationService.class.getName().equals(i.getComponent().getClassName()))));
        assertEquals(1, me.ext.get("motionTrajectory"));
        // the interval it asks for next: every 10 minutes
        View intervals = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(intervals, main.getString(R.string.str_10_minutes)).performClick();
        ContactsTestSupport.tap(intervals, main.getString(R.string.common_confirm));
        // the page, back in front, shows the switch as the account keeps it (its earlier loads may answer late)
        page.pause().resume();
        assertTrue(await(trajectory::getSwitchOpen));
        fix(lm, 22.5431, 114.0579);
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        List<Map<String, Object>> points = SosRoutes.motionTrajectories(me);
        assertTrue(await(() -> points.size() == 1));
        // the next report, an interval (10 minutes) later, from where the phone is then
        fix(lm, 22.5500, 114.0600);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertTrue(await(() -> points.size() == 2));
        assertEquals(114.0579, (Double) points.get(0).get("longitude"), 1e-9);
        assertEquals(22.55, (Double) points.get(1).get("latitude"), 1e-9);
    }
}
