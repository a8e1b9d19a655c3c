package com.solrerel.voice.module.power.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.solrerel.voice.R;
import com.solrerel.voice.entity.Device;
import com.solrerel.voice.model.dao.DataBaseDao;
import com.solrerel.voice.module.main.DeviceSettingActivity;
import com.solrerel.voice.module.power.BleDeviceLink;
import com.solrerel.voice.module.power.adapter.DischargeLimitAdapter;

import net.evdenex.app.telphone.core.BleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.BleController;

/**
 * The bank's settings screens, each opened for the device the settings screen holds
 * (DeviceSettingActivity.currentDevice): what they send to the bank and store, and what they read back.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerSettingsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private BleController connect(BleDeviceLink.PowerBank link, int model) {
        link.connect();
        Device device = new DataBaseDao(app).getDevice(link.address);
        DeviceSettingActivity.currentDevice = device;
        DeviceSettingActivity.deviceModel = model;
        return BleManager.getInstance(app).getOrCreateBleController(link.address);
    }

    private static void pick(Activity screen, int listId, int position) {
        ListView list = screen.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static Intent leave(Activity screen) {
        ((androidx.activity.ComponentActivity) screen).getOnBackPressedDispatcher().onBackPressed();
        assertTrue(screen.isFinishing());
        return shadowOf(screen).getResultIntent();
    }

    @Test
    public void chargeLimitReadFromTheBankIsPreselectedAndTheChoiceSent() {
        BleDeviceLink.PowerBank link = new BleDeviceLink.PowerBank("C0:FF:EE:00:30:01", "Bank C");
        BleController controller = connect(link, 1);
        link.bank.params.put(16, 100);
        assertTrue(controller.queryMode16());
        assertEquals(100, controller.cmd16Value);

        ChargeLimitActivity screen = Robolectric.buildActivity(ChargeLimitActivity.class).setup().get();
        assertEquals(1, screen.selectedValueIndex);            // 1000 mA
        pick(screen, R.id.chargelimit_list, 3);
        Intent result = leave(screen);
        assertEquals(200, (int) link.bank.params.get(16));     // 2000 mA in tens
        assertEquals(200, controller.cmd16Value);
        assertEquals("2000mA", result.getStringExtra(ChargeLimitActivity.currentExtra));
    }

    @Test
    public void chargeLimitTablesFollowTheModel() {
        BleDeviceLink.PowerBank link = new BleDeviceLink.PowerBank("C0:FF:EE:00:30:02", "Bank D");
        BleController controller = connect(link, 3);
        link.bank.params.put(16, 180);                          // model 3's last entry
        controller.queryMode16();
        ChargeLimitActivity screen = Robolectric.buildActivity(ChargeLimitActivity.class).setup().get();
        assertEquals(2, screen.selectedValueIndex);            // model 3 never preselects the last one
        leave(screen);
        assertEquals(150, (int) link.bank.params.get(16));     // model 3's table at position 2

        DeviceSettingActivity.deviceModel = 5;
        screen = Robolectric.buildActivity(ChargeLimitActivity.class).setup().get();
        pick(screen, R.id.chargelimit_list, 0);
        leave(screen);
        assertEquals(80, (int) link.bank.params.get(16));
    }

    @Test
    public void dischargeLimitIsReadSentAndAZeroBecomesTheLowest() {
        BleDeviceLink.PowerBank link = new BleDeviceLink.PowerBank("C0:FF:EE:00:30:03", "Bank E");
        BleController controller = connect(link, 1);
        link.bank.params.put(17, 120);
        link.bank.params.put(18, 0);
        controller.queryMode17();
        controller.queryMode18();

        Intent open = new Intent(app, DischargeLimitActivity.class).putExtra("type", 17);
        DischargeLimitActivity screen = Robolectric.buildActivity(DischargeLimitActivity.class, open).setup().get();
        ListView list = screen.findViewById(R.id.discharge_limit_list);
        DischargeLimitAdapter adapter = (DischargeLimitAdapter) list.getAdapter();
        assertEquals(1200, adapter.getItem(adapter.selectedPosition));
        pick(screen, R.id.discharge_limit_list, 0);            // 2500 mA
        leave(screen);
        assertEquals(250, (int) link.bank.params.get(17));
        assertEquals(250, controller.cmd17Value);

        open = new Intent(app, DischargeLimitActivity.class).putExtra("type", 18);
        leave(Robolectric.buildActivity(DischargeLimitActivity.class, open).setup().get());
        assertEquals(50, (int) link.bank.params.get(18));
        assertEquals(50, controller.cmd18Value);
    }

    @Test
    public void sensitivityIsStoredAndNamed() {
        BleDeviceLink.PowerBank link = new BleDeviceLink.PowerBank("C0:FF:EE:00:30:04", "Bank F");
        connect(link, 1);
        SensitivityActivity screen = Robolectric.buildActivity(SensitivityActivity.class).setup().get();
        screen.findViewById(R.id.layout_2).performClick();
        Intent result = leave(screen);
        assertEquals(2, new DataBaseDao(app).getDevice(link.address).getSensitivityLevel());
        assertEquals(app.getString(R.string.str_alarm_b), result.getStringExtra(SensitivityActivity.levelTextExtra));
    }

    @Test
    public void alertWaysGoToTheBankAndTheDatabase() {
        BleDeviceLink.PowerBank link = new BleDeviceLink.PowerBank("C0:FF:EE:00:30:05", "Bank G");
        connect(link, 1);
        link.bank.allowBeepAlarm = false;
        LostSetActivity screen = Robolectric.buildActivity(LostSetActivity.class).setup().get();
        screen.findViewById(R.id.layout_Shock).performClick();
        Intent result = leave(screen);
        assertTrue(link.bank.allowBeepAlarm);
        assertTrue(link.bank.allowFlashAlarm);
        Device stored = new DataBaseDao(app).getDevice(link.address);
        assertTrue(stored.isAllowVibrate());
        assertEquals(app.getString(R.string.str_setting_beep) + " " + app.getString(R.string.str_setting_flash) + " "
                        + app.getString(R.string.str_setting_beel) + " " + app.getString(R.string.str_setting_shock),
                result.getStringExtra(LostSetActivity.resultExtra));
    }

    @Test
    public void chargeLimitLeftAsPreselectedReturnsItsOwnLabel() {
        BleDeviceLink.PowerBank link = new BleDeviceLink.PowerBank("C0:FF:EE:00:30:06", "Bank H");
        BleController controller = connect(link, 1);
        link.bank.params.put(16, 150);
        assertTrue(controller.queryMode16());

        Intent result = leave(Robolectric.buildActivity(ChargeLimitActivity.class).setup().get());
        assertEquals(150, (int) link.bank.params.get(16));     // 1500 mA, as it was
        assertEquals("1500mA", result.getStringExtra(ChargeLimitActivity.currentExtra));
    }
}
