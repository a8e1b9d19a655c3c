package com.solrerel.voice.module.power.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.widget.PopupMenu;

import com.solrerel.voice.R;
import com.solrerel.voice.entity.Device;
import com.solrerel.voice.model.dao.DataBaseDao;
import com.solrerel.voice.module.power.BleDeviceLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The power bank's main screen: its state read from the bank, its switches sent to it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivity2Test {

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The bank's main screen as the device list opens it, the bank connected. */
    static MainActivity2 open(BleDeviceLink.PowerBank link) {
        link.connect();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity2.class)
                .putExtra("currentMac", link.address).putExtra("KEY_DATA_LEFTICON_TYPE", 1);
        MainActivity2 screen = Robolectric.buildActivity(MainActivity2.class, intent).setup().get();
        idle(500);
        return screen;
    }

    @Test
    public void bankStateIsShownAndSwitchesReachTheBank() {
        BleDeviceLink.PowerBank link = new BleDeviceLink.PowerBank("C0:FF:EE:00:20:01", "Bank A");
        MainActivity2 screen = open(link);
        link.notifyState();
        idle(100);
        assertEquals("76 %", screen.batteryView.getValue());
        assertEquals("5.02 V", screen.voltageView.getValue());
        assertEquals("1.20 A", screen.electricityView.getValue());
        assertEquals(screen.getString(R.string.str_power_on), screen.dischargeText.getText().toString());

        screen.findViewById(R.id.circlePow).performClick();
        idle(100);
        assertFalse(link.bank.allowDischarging);
        assertEquals(screen.getString(R.string.str_power_off), screen.dischargeText.getText().toString());

        screen.findViewById(R.id.circleFortification).performClick();
        idle(100);
        assertEquals(2, link.bank.workMode);
        assertEquals(screen.getString(R.string.ble_fortification_on), screen.fortificationText.getText().toString());
        assertEquals(20, (int) link.bank.params.get(0)); // every click ends with the brightness
    }

    @Test
    public void lowBatteryWarnsOncePerEpisodeAndNotWhileCharging() {
        BleDeviceLink.PowerBank link = new BleDeviceLink.PowerBank("C0:FF:EE:00:20:02", "Bank B");
        MainActivity2 screen = open(link);
        link.bank.batteryPercent = 15;
        link.notifyState();
        idle(100);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        link.notifyState();
        idle(100);
        assertSame(warning, ShadowDialog.getLatestDialog());

        warning.dismiss();
        link.bank.batteryPercent = 60;     // the episode ends
        link.notifyState();
        link.bank.batteryPercent = 18;
        link.bank.charging = true;
        link.notifyState();
        idle(100);
        assertSame(warning, ShadowDialog.getLatestDialog());
        link.bank.charging = false;
        link.notifyState();
        idle(100);
        assertNotSame(warning, ShadowDialog.getLatestDialog());
        assertEquals("18 %", screen.batteryView.getValue());
    }

    /** The ignore menu the screen pops up on its bell, as its own listener is handed it. */
    private static boolean chooseIgnore(MainActivity2 screen, int itemId) {
        PopupMenu menu = new PopupMenu(screen, screen.ignoreIcon);
        menu.getMenuInflater().inflate(R.menu.power_main_menu, menu.getMenu());
        return screen.menuItemClickListener.onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    @Test
    public void ignoringAlarmsStoresTheChosenMinutesAndATapCancels() {
        BleDeviceLink.PowerBank link = new BleDeviceLink.PowerBank("C0:FF:EE:00:20:03", "Bank H");
        MainActivity2 screen = open(link);
        DataBaseDao dao = new DataBaseDao(screen);
        chooseIgnore(screen, R.id.ignoreb);
        Device device = dao.getDevice(link.address);
        assertTrue(device.isIgnoreAlarm());
        assertEquals(10L, device.getIgnoreDuration());

        screen.findViewById(R.id.tx_countdown).performClick();    // a tap while ignoring cancels
        assertFalse(dao.getDevice(link.address).isIgnoreAlarm());
        assertEquals("", screen.countdownText.getText().toString());

        chooseIgnore(screen, R.id.ignorec);
        assertEquals(30L, dao.getDevice(link.address).getIgnoreDuration());
    }
}
