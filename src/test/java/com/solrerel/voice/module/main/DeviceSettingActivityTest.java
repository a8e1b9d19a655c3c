package com.solrerel.voice.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alex.alexswitch.ISwitch;
import com.google.android.material.textfield.TextInputLayout;

import com.solrerel.voice.AppStart;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.model.dao.DataBaseDao;
import com.solrerel.voice.module.power.BleDeviceLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** A connected device's settings, opened from the device list's menu, show what the device reports. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingActivityTest {

    @Test
    public void aConnectedBanksSettingsShowItsName() {
        BleDeviceLink.PowerBank bank = new BleDeviceLink.PowerBank("C0:FF:EE:00:60:01", "Bank S");
        bank.connect();
        Intent open = new Intent(EvdenexIMApp.getInstance(), DeviceSettingActivity.class).putExtra("devAddress", bank.address);
        DeviceSettingActivity screen = Robolectric.buildActivity(DeviceSettingActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        TextView name = screen.findViewById(R.id.tx_devName);
        assertEquals("Bank S", name.getText().toString());
    }

    @Test
    public void renameAndSleepDialogsSaveOnTheBank() {
        BleDeviceLink.PowerBank bank = new BleDeviceLink.PowerBank("C0:FF:EE:00:60:02", "Bank R");
        bank.connect();
        Intent open = new Intent(EvdenexIMApp.getInstance(), DeviceSettingActivity.class).putExtra("devAddress", bank.address);
        DeviceSettingActivity screen = Robolectric.buildActivity(DeviceSettingActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        screen.findViewById(R.id.layout_devName).performClick();
        confirm(R.id.layoutName, "Desk bank", screen.getString(R.string.str_confirm));
        assertEquals("Desk bank", ((TextView) screen.findViewById(R.id.tx_devName)).getText().toString());

        screen.findViewById(R.id.layout_hotline).performClick();
        confirm(R.id.layoutTime, "45", screen.getString(R.string.str_confirm));
        assertEquals(45, (int) bank.bank.params.get(1));
    }

    @Test
    public void theLostSwitchOpensAsTheBanksLostModeIs() {
        BleDeviceLink.PowerBank bank = new BleDeviceLink.PowerBank("C0:FF:EE:00:60:03", "Bank L");
        bank.connect();
        new DataBaseDao(EvdenexIMApp.getInstance()).setAllowAntiLost(1, bank.address);   // as the bank's screen turns it on
        bank.bank.allowAntiLost = true;
        Intent open = new Intent(EvdenexIMApp.getInstance(), DeviceSettingActivity.class).putExtra("devAddress", bank.address);
        DeviceSettingActivity screen = Robolectric.buildActivity(DeviceSettingActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(((ISwitch) screen.findViewById(R.id.btn_lost_switch)).getIsOpen());
    }

    /** Types into the open dialog's text field and presses its confirm button. */
    private static void confirm(int field, String text, String button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextInputLayout) dialog.findViewById(field)).getEditText().setText(text);
        AppStart.clickText(dialog.getWindow().getDecorView(), button);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
