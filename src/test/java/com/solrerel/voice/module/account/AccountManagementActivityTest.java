package com.solrerel.voice.module.account;

import static com.solrerel.voice.module.account.AccountTestSupport.await;
import static com.solrerel.voice.module.account.AccountTestSupport.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.solrerel.voice.AppStart;
import com.solrerel.voice.R;
import com.solrerel.voice.module.account.management.AccountManagementActivity;
import com.solrerel.voice.module.account.management.SubAccountActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import backend.Backend;
import backend.Store;

/** Account management: the sub-accounts (devices) bound to the user - listed, paired, unbound, switched to. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagementActivityTest {

    private Backend backend;
    private Store.Account owner;

    @Before
    public void setUp() throws Exception {
        backend = AccountTestSupport.backend();
        owner = backend.store.createAccount(null, null, "owner");
        AccountTestSupport.logIn(backend, owner);
    }

    private Store.Account boundDevice(String number) {
        Store.Account device = backend.store.deviceAccount(number);
        device.parentUid = owner.uid;
        return device;
    }

    private AccountManagementActivity open(int rows) throws Exception {
        AccountManagementActivity am = Robolectric.buildActivity(AccountManagementActivity.class).setup().get();
        RecyclerView list = am.getViewBinding().recyclerView;
        assertTrue(await(() -> list.getAdapter().getItemCount() == rows
                && (rows == 0 || list.findViewHolderForAdapterPosition(rows - 1) != null)));
        return am;
    }

    /** The more menu's "bind 4G device" item, with the code typed in and confirmed. */
    private Dialog pair(AccountManagementActivity am, String code) {
        am.getViewBinding().navView.getRightIcon().performClick();
        PopupWindow menu = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.btn_bind_4g_device).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_pairing_code)).setText(code);
        dialog.findViewById(R.id.btn_confirm).performClick();
        return dialog;
    }

    @Test
    public void listsTheBoundDevicesAndPairsA4gDeviceByItsCode() throws Exception {
        boundDevice("WD0000000000000000000001");
        AccountManagementActivity am = open(1);
        assertEquals(View.GONE, am.getViewBinding().emptyView.getVisibility());

        backend.store.pairingCodes.put("482913", "4G-0001");
        Dialog dialog = pair(am, "482913");
        assertTrue(await(() -> am.getUserListAdapter().getItemCount() == 2));
        Store.Account device = backend.store.deviceAccount("4G-0001");
        assertEquals(owner.uid, device.parentUid);
        assertEquals(device.uid, am.getUserListAdapter().getData().get(1).getUid());
        assertEquals(5, am.getUserListAdapter().getData().get(1).getDevType());
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void wrongPairingCodeIsRefused() throws Exception {
        AccountManagementActivity am = open(0);
        assertEquals(View.VISIBLE, am.getViewBinding().emptyView.getVisibility());
        Dialog dialog = pair(am, "000000");
        assertTrue(await(() -> "pairing code wrong".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertEquals(0, am.getUserListAdapter().getItemCount());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void longPressUnbindsADeviceAfterConfirming() throws Exception {
        Store.Account device = boundDevice("WD0000000000000000000002");
        AccountManagementActivity am = open(1);
        am.getViewBinding().recyclerView.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        AppStart.clickText(confirm.getWindow().getDecorView(), am.getString(R.string.common_confirm));

        assertTrue(await(() -> am.getUserListAdapter().getItemCount() == 0));
        assertEquals(0, device.parentUid);
        assertEquals(View.VISIBLE, am.getViewBinding().emptyView.getVisibility());
    }

    @Test
    public void onlineSubAccountOpensItsOwnScreenWithItsToken() throws Exception {
        Store.Account device = boundDevice("WD0000000000000000000003");
        backend.store.issueToken(device);
        // the device is on the link with its account
        try (Socket link = new Socket("127.0.0.1", backend.link.port())) {
            byte[] token = device.token.getBytes(StandardCharsets.UTF_8);
            DataOutputStream out = new DataOutputStream(link.getOutputStream());
            out.writeInt(1 + 8 + token.length);
            out.writeByte(1);
            out.writeLong(device.uid);
            out.write(token);
            out.flush();
            assertTrue(await(() -> backend.link.isOnline(device.uid)));

            AccountManagementActivity am = open(1);
            am.getViewBinding().recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
            Intent started = awaitStarted(am);
            assertEquals(SubAccountActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(device.token, SubAccountActivity.getToken());
            assertEquals(device.uid, SubAccountActivity.getCurrentUser().getUid());

            org.robolectric.android.controller.ActivityController<SubAccountActivity> sub =
                    Robolectric.buildActivity(SubAccountActivity.class, started).setup();
            assertTrue(SubAccountActivity.isForeground());
            sub.destroy();   // the app's lists and requests are the main account's again
        }
    }

    /** The sub-account screen closed soon after its me tab opens: the account's answer arrives after the tab's view is gone. */
    @Test
    public void subAccountScreenClosedSoonAfterItsMeTabClosesCleanly() throws Exception {
        Store.Account device = boundDevice("WD0000000000000000000004");
        com.solrerel.voice.entity.UserBean user = new com.solrerel.voice.entity.UserBean();
        user.setUid(device.uid);
        SubAccountActivity.setCurrentUser(user);
        SubAccountActivity.setToken(backend.store.issueToken(device));
        SubAccountActivity.saveAccount(new com.solrerel.voice.entity.AccountBean());
        org.robolectric.android.controller.ActivityController<SubAccountActivity> sub =
                Robolectric.buildActivity(SubAccountActivity.class).setup();
        sub.get().findViewById(R.id.Tab_user).performClick();
        // the main thread's tasks one at a time, until the me tab has its view (and has asked for the account)
        java.util.function.BooleanSupplier meTabShown = () -> sub.get().getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof com.solrerel.voice.module.speaker.main.fragment.UserFragment && f.getView() != null);
        for (int i = 0; i < 1000 && !meTabShown.getAsBoolean(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        assertTrue(meTabShown.getAsBoolean());
        sub.pause().stop().destroy();
        assertTrue(await(() -> SubAccountActivity.getAccount().getUidLong() == device.uid));
    }

    @Test
    public void offline4gDeviceOffersPairingAgain() throws Exception {
        backend.store.pairingCodes.put("271828", "4G-0002");
        AccountManagementActivity am = open(0);
        pair(am, "271828");
        assertTrue(await(() -> am.getUserListAdapter().getItemCount() == 1));
        ShadowDialog.reset();

        assertTrue(await(() -> am.getViewBinding().recyclerView.findViewHolderForAdapterPosition(0) != null));
        am.getViewBinding().recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.et_pairing_code) != null));
        assertNull(shadowOf(am).getNextStartedActivity());
    }
}
