package com.solrerel.voice.module.soundbox.activity.main;

import static com.solrerel.voice.module.soundbox.SoundBoxBluetooth.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.solrerel.voice.R;
import com.solrerel.voice.module.soundbox.SoundBoxBluetooth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The sound box's main screen: its tabs from the box's abilities, each tab a mode the box is switched to. */
@RunWith(RobolectricTestRunner.class)
public class SoundboxMainActivityTest {

    private SoundBoxBluetooth bt;

    @Before
    public void setUp() {
        bt = SoundBoxBluetooth.connected(RuntimeEnvironment.getApplication(), SoundBoxBluetooth.MAC);
    }

    static SoundboxMainActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        // what SoundboxMainActivity.launch puts in, as the device list opens it
        Intent intent = new Intent(app, SoundboxMainActivity.class)
                .putExtra("currentMac", SoundBoxBluetooth.MAC)
                .putExtra("KEY_DATA_LEFT_ICON_TYPE", 1);
        return Robolectric.buildActivity(SoundboxMainActivity.class, intent).setup().get();
    }

    @Test
    public void opensOnTheBoxModeAndSwitchesItByTab() throws Exception {
        bt.box.mode = 5;
        SoundboxMainActivity a = open();
        // Bluetooth, TF card, record, FM; the box's state answer (0x12) picks FM
        assertEquals(4, a.fragments.size());
        assertTrue(await(() -> a.viewPager.viewPager.getCurrentItem() == 3));

        a.findViewById(R.id.Tab_tfcard).performClick();
        assertTrue(await(() -> bt.box.mode == 3 && a.canSwitchTab));
        assertEquals(1, a.viewPager.viewPager.getCurrentItem());
        assertEquals(3, a.device.lastCommand);
    }

    @Test
    public void withoutACardTheAppOrTheBoxRefuses() throws Exception {
        SoundboxMainActivity a = open();
        assertTrue(await(() -> a.tfCardStatus == 1 && a.canSwitchTab));
        // the card is pulled after the screen read its state: the box refuses and the screen goes back to Bluetooth
        bt.box.tfCard = false;
        a.findViewById(R.id.Tab_record).performClick();
        assertTrue(await(() -> a.canSwitchTab));
        assertEquals(0, a.currentTab);
        assertEquals(0, bt.box.mode);
        assertEquals("设备暂不支持此功能", ShadowToast.getTextOfLatestToast());

        // once the box has said there is no card (0x15), the screen does not ask
        a.requestInitialState();
        assertTrue(await(() -> a.tfCardStatus == 0));
        a.findViewById(R.id.Tab_tfcard).performClick();
        assertEquals(a.getString(R.string.str_no_tf_card_txt), ShadowToast.getTextOfLatestToast());
        assertTrue(a.canSwitchTab);
    }

    @Test
    public void withoutACardTheRadioStillOpens() throws Exception {
        // a box that plays radio but neither plays nor records the card: Bluetooth and FM
        bt.box.tfCard = false;
        net.evdenex.app.telphone.core.BleDeviceAbility ability = net.evdenex.app.telphone.core.BleManager
                .getInstance(RuntimeEnvironment.getApplication()).getOrCreateBleController(SoundBoxBluetooth.MAC).bleAbility;
        ability.setPlay(false);
        ability.setRec(false);
        SoundboxMainActivity a = open();
        assertEquals(2, a.fragments.size());
        assertTrue(await(() -> a.tfCardStatus == 0 && a.canSwitchTab));

        a.findViewById(R.id.Tab_fm).performClick();
        assertTrue(await(() -> bt.box.mode == 5 && a.canSwitchTab));
        assertEquals(1, a.viewPager.viewPager.getCurrentItem());
    }
}
