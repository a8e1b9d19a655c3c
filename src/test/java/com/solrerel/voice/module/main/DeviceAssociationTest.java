package com.solrerel.voice.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.Device;
import com.solrerel.voice.module.power.BleDeviceLink;
import com.solrerel.voice.module.speaker.ContactsTestSupport;
import com.solrerel.voice.net.LocalBackend;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.view.IconKeySwitchItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.Backend;
import backend.Store;

/** The device list's menu (a row's long press): its device-association switch is kept on the account. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAssociationTest {

    /** The device list, with the bank's menu opened by a long press on its row. */
    private static DeviceListActivity menuOf(BleDeviceLink.PowerBank bank) throws Exception {
        bank.connect();
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.list_devices);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (bank.address.equals(((Device) rows.getAdapter().getItem(i)).getDevAddr())) {
                rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getAdapter().getView(i, null, rows), i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return list;
    }

    @Test
    public void associationSwitchedOnAndOffIsKeptOnTheAccount() throws Exception {
        Backend b = LocalBackend.get();
        Store.Account me = ContactsTestSupport.account(b, "me");
        ContactsTestSupport.logIn(me);
        BleDeviceLink.PowerBank bank = new BleDeviceLink.PowerBank("C0:FF:EE:00:70:01", "Bank A");
        DeviceListActivity list = menuOf(bank);
        IconKeySwitchItemView association = list.popupBinding.iksDeviceAssociation;
        assertEquals(View.VISIBLE, association.getVisibility());

        association.switchView.performClick();
        assertTrue(LocalBackend.await(() -> Integer.valueOf(1).equals(me.ext.get("deviceAssociationStatus"))));
        assertEquals(bank.address, me.ext.get("associatedDeviceSerial"));
        assertTrue(LocalBackend.await(() -> EvdenexIMApp.getInstance().getAccountOrDefault().isDeviceAssociationOpened()));
        assertTrue(association.getSwitchOpen());

        association.switchView.performClick();
        assertTrue(LocalBackend.await(() -> Integer.valueOf(0).equals(me.ext.get("deviceAssociationStatus"))));
        assertTrue(LocalBackend.await(() -> !EvdenexIMApp.getInstance().getAccountOrDefault().isDeviceAssociationOpened()));
        assertTrue(!association.getSwitchOpen());
    }

    /** With association on for one device, switching it on for another asks the login password; confirmed, it moves there. */
    @Test
    public void associationMovesToASecondDeviceOnceTheLoginPasswordIsConfirmed() throws Exception {
        Backend b = LocalBackend.get();
        Store.Account me = ContactsTestSupport.account(b, "me");
        ContactsTestSupport.logIn(me);
        AppPrefs.getGlobalPrefs().putString("pwd", "pass1234");   // kept by the login's "remember password"
        AccountBean account = EvdenexIMApp.getInstance().getAccountOrDefault();
        account.setDeviceAssociationStatus(1);
        account.setAssociatedDeviceSerial("C0:FF:EE:00:70:01");
        EvdenexIMApp.getInstance().saveAccount(account);
        BleDeviceLink.PowerBank bank = new BleDeviceLink.PowerBank("C0:FF:EE:00:70:02", "Bank B");
        DeviceListActivity list = menuOf(bank);

        list.popupBinding.iksDeviceAssociation.switchView.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.edit_text)).setText("pass1234");
        ContactsTestSupport.tap(ask.getWindow().getDecorView(), list.getString(R.string.common_confirm));
        assertTrue(LocalBackend.await(() -> bank.address.equals(me.ext.get("associatedDeviceSerial"))));
        assertTrue(list.popupBinding.iksDeviceAssociation.getSwitchOpen());
    }
}
