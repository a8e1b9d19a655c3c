package com.solrerel.voice.module.power.activity;

import static com.solrerel.voice.module.speaker.ContactsTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.module.power.BleDeviceLink;
import com.solrerel.voice.module.speaker.chat.ChatTrans2OtherActivity;
import com.solrerel.voice.module.speaker.chat.view.ChatTrans2FriendListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import devices.UDiskDevice;
import net.evdenex.app.telphone.core.BleManager;
import unnamed.BleCallback;
import unnamed.BleController;
import unnamed.BleDevice;

/** The U-disk screens: binding its owner, the authorised users it lists and deleting them. */
@RunWith(RobolectricTestRunner.class)
public class UDiskTest {

    private static final long ME = 80001L;

    @Before
    public void logIn() {
        logIn(ME);
    }

    private static void logIn(long uid) {
        AccountBean account = new AccountBean();
        account.setUid(uid);
        EvdenexIMApp.getInstance().setAccount(account);
    }

    /**
     * Opens the disk's screen for another user. The app's Bluetooth service tells the disk who uses it (its
     * account) as it connects, from another thread, so the screen opens once the disk has been told.
     */
    private static UDiskMainActivity openAs(long uid, BleDeviceLink.UDisk link) {
        logIn(uid);
        link.connect(() -> link.disk.currentUser == uid);
        assertEquals(uid, link.disk.currentUser);
        return screen(link);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static UDiskMainActivity open(BleDeviceLink.UDisk link) {
        link.connect();
        return screen(link);
    }

    private static UDiskMainActivity screen(BleDeviceLink.UDisk link) {
        return controller(link).get();
    }

    private static ActivityController<UDiskMainActivity> controller(BleDeviceLink.UDisk link) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UDiskMainActivity.openForDevice(host, link.address);
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<UDiskMainActivity> controller = Robolectric.buildActivity(UDiskMainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return controller;
    }

    @Test
    public void bindingMakesTheUserOwnerAndOpensTheOwnersItems() throws Exception {
        BleDeviceLink.UDisk link = new BleDeviceLink.UDisk("C0:FF:EE:00:40:01", "Disk A");
        UDiskMainActivity screen = open(link);
        TextView permission = screen.findViewById(R.id.tv_no_permission);
        assertEquals(screen.getString(R.string.udisk_permission_no_owner), permission.getText().toString());
        assertEquals(View.GONE, screen.getBinding().ikvAddUserAuthorization.getVisibility());

        screen.getBinding().ikvBindUdisk.performClick();
        await(() -> screen.getString(R.string.udisk_permission_owner).contentEquals(permission.getText()));
        assertEquals(ME, link.disk.owner);
        assertEquals(View.VISIBLE, screen.getBinding().ikvAddUserAuthorization.getVisibility());
        assertEquals(View.VISIBLE, screen.getBinding().ikvDelUserAuthorization.getVisibility());

        link.disk.uids[3] = 90001L;                     // someone the owner let read
        link.disk.permissions[3] = 3;
        UDiskMainActivity reader = openAs(90001L, link);
        // replies to the first screen's requests reach this screen too, so its own answer may come last
        await(() -> reader.getString(R.string.udisk_permission_r).contentEquals(((TextView) reader.findViewById(R.id.tv_no_permission)).getText()));
        assertEquals(View.GONE, reader.getBinding().ikvDelUserAuthorization.getVisibility());
    }

    @Test
    public void aBatteryOf0Or1PercentIsOnlyTheBatteryLevel() {
        BleDevice disk = new BleDevice();
        disk.setAddress("C0:FF:EE:00:40:04");
        BleController controller = new BleController(BleManager.getInstance(RuntimeEnvironment.getApplication()), disk);
        List<Integer> events = new ArrayList<>();
        CopyOnWriteArrayList<Object> listeners = new CopyOnWriteArrayList<>(List.of(new BleCallback() {
            @Override
            public void onEvent(BleDevice device, int event) {
                events.add(event);
            }
        }));
        for (int level = 0; level <= 1; level++) {    // answer 9/0 to requestInfoB
            controller.parseProtocol4Data(disk, new UDiskDevice(disk.getAddress()).frame(9, 0, new byte[]{(byte) level}), listeners);
            assertEquals(level, controller.batteryLevel);
        }
        assertEquals(List.of(), events);              // no alarm (4) and no SOS key (1)
    }

    @Test
    public void authorisedUsersAreListedAndTheChosenOnesDeleted() throws Exception {
        BleDeviceLink.UDisk link = new BleDeviceLink.UDisk("C0:FF:EE:00:40:02", "Disk B");
        link.disk.owner = ME;
        link.disk.currentUser = ME;
        link.disk.uids[1] = 111L;
        link.disk.permissions[1] = 2;
        link.disk.uids[2] = 222L;
        link.disk.permissions[2] = 3;
        link.connect();
        ActivityController<UDiskMainActivity> controller = controller(link);
        UDiskMainActivity screen = controller.get();

        screen.getBinding().ikvDelUserAuthorization.performClick();
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        UDiskDeleteAuthorizeActivity delete = Robolectric.buildActivity(UDiskDeleteAuthorizeActivity.class, started).setup().get();
        RecyclerView list = delete.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();   // slot 2
        delete.findViewById(R.id.tv_commit).performClick();
        UDiskMainActivity turned = controller.recreate().get();   // the phone turned while the list was open
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        shadowOf(turned).receiveResult(started, Activity.RESULT_OK, shadowOf(delete).getResultIntent());

        await(() -> link.disk.uids[2] == 0L);
        assertEquals(111L, link.disk.uids[1]);
    }

    @Test
    public void defaultStateAndTheUsersGivenPermissionsReachTheDisk() throws Exception {
        BleDeviceLink.UDisk link = new BleDeviceLink.UDisk("C0:FF:EE:00:40:03", "Disk C");
        link.disk.owner = ME;
        link.disk.currentUser = ME;
        UDiskMainActivity screen = open(link);

        screen.getBinding().ikvUdiskDefaultState.performClick();
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.Container_items);
        items.getChildAt(1).performClick();                     // read-only
        await(() -> link.disk.defaultState == 6);

        screen.getBinding().ikvAddUserAuthorization.performClick();
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        // the friend picker's permission step: the user 333 is given "read-only" from its menu
        ChatTrans2FriendListView friends = new ChatTrans2FriendListView(screen);
        friends.setSelectUDiskPermission(true);
        friends.setUDiskSupportReadonly(true);
        UserBean user = new UserBean();
        user.setUid(333L);
        friends.setData(new java.util.ArrayList<>(java.util.List.of(user)), "");
        RecyclerView rows = friends.getRecyclerView();
        rows.measure(0, 0);
        rows.layout(0, 0, 720, 1280);
        rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.ll_item_root).performClick();   // after the letter row
        Dialog permission = ShadowDialog.getLatestDialog();
        tap(permission.findViewById(R.id.ll_container), screen.getString(R.string.str_permission));
        ViewGroup levels = ShadowDialog.getLatestDialog().findViewById(R.id.Container_items);
        for (int i = 0; i < levels.getChildCount(); i++) {
            if (screen.getString(R.string.udisk_permission_r).contentEquals(((TextView) levels.getChildAt(i).findViewById(R.id.TextView_value)).getText())) {
                levels.getChildAt(i).performClick();
            }
        }
        tap(permission.getWindow().getDecorView(), screen.getString(R.string.common_confirm));
        Intent picked = new Intent().putExtra(ChatTrans2OtherActivity.INTENT_KEY_UDISK_USER_PERMISSION_MAP, friends.getUserUDiskPermissionMap())
                .putExtra("INTENT_KEY_UDISK_GROUP_PERMISSION_MAP", new HashMap<Long, Object[]>());
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, picked);
        await(() -> link.disk.uids[1] == 333L);
        assertEquals(131, link.disk.permissions[1]);

        UDiskMainActivity reader = openAs(333L, link);
        await(() -> reader.getString(R.string.udisk_permission_r).contentEquals(((TextView) reader.findViewById(R.id.tv_no_permission)).getText()));
    }
}
