package com.solrerel.voice.module.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.module.power.BleDeviceLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** A connected device's settings, opened from the device list's menu, show what the device reports. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingActivityTest {

    @Test
    public void aConnectedBanksSettingsShowItsName() {
        BleDeviceLink.PowerBank bank = new BleDeviceLink.PowerBank("C0:FF:EE:00:50:01", "Bank S");
        bank.connect();
        Intent open = new Intent(EvdenexIMApp.getInstance(), DeviceSettingActivity.class).putExtra("devAddress", bank.address);
        DeviceSettingActivity screen = Robolectric.buildActivity(DeviceSettingActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        TextView name = screen.findViewById(R.id.tx_devName);
        assertEquals("Bank S", name.getText().toString());
    }
}
