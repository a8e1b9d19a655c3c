package com.solrerel.voice.module.power.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.solrerel.voice.module.power.activity.MainActivity2Test.idle;
import static com.solrerel.voice.module.power.activity.MainActivity2Test.open;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.solrerel.voice.R;
import com.solrerel.voice.model.dao.DataBaseDao;
import com.solrerel.voice.module.power.BleDeviceLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;


/** The bank's lost settings: the anti-lost switch, the alarm sound chosen from the app's sounds, the alarm and its ignore window. */
@RunWith(RobolectricTestRunner.class)
public class PowerAlarmTest {

    @Test
    public void lostSwitchAndAlarmReachTheBankAndTheChosenSoundPlaysAndIsKept() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
        BleDeviceLink.PowerBank link = new BleDeviceLink.PowerBank("C0:FF:EE:00:50:01", "Bank I");
        MainActivity2 screen = open(link);
        screen.findViewById(R.id.circleAlarm).performClick();
        idle(100);
        assertTrue(link.bank.beepAlarm);

        screen.findViewById(R.id.btn_lost_setting).performClick();
        idle(100);
        screen.lostSettingsBinding.iksLostSwitch.switchView.performClick();
        idle(100);
        assertTrue(link.bank.allowAntiLost);
        assertEquals("Ariel", screen.lostSettingsBinding.ikvRemindRingtone.getValue());

        screen.lostSettingsBinding.ikvRemindRingtone.performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        AlarmListActivity list = Robolectric.buildActivity(AlarmListActivity.class, started.intent).setup().get();
        ListView rows = list.findViewById(R.id.alarm_list);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(View.VISIBLE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.alarm_check).getVisibility());
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(list.player).getState());

        list.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(list.isFinishing());
        assertEquals("Dione.ogg", new DataBaseDao(screen).getDevice(link.address).getAlarmPath());
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("Dione", screen.lostSettingsBinding.ikvRemindRingtone.getValue());
    }

    @Test
    public void ignoreCountdownShowsTheTimeLeftAndEndsWithItsWindow() {
        BleDeviceLink.PowerBank link = new BleDeviceLink.PowerBank("C0:FF:EE:00:50:02", "Bank J");
        MainActivity2 screen = open(link);
        DataBaseDao dao = new DataBaseDao(screen);
        dao.setIgnoreAlarm(1, System.currentTimeMillis() - 125_000L, 10L, link.address);
        screen.updateIgnoreCountdown();
        assertEquals("07:55", screen.countdownText.getText().toString());

        dao.setIgnoreAlarm(1, System.currentTimeMillis() - 11 * 60_000L, 10L, link.address);
        screen.updateIgnoreCountdown();
        assertEquals("", screen.countdownText.getText().toString());
    }
}
