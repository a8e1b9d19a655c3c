package com.solrerel.voice.module.soundbox.activity;

import static com.solrerel.voice.module.soundbox.SoundBoxBluetooth.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solrerel.voice.R;
import com.solrerel.voice.entity.SoundEffectBean;
import com.solrerel.voice.module.soundbox.SoundBoxBluetooth;
import com.solrerel.voice.module.soundbox.activity.view.AdjustItemGridView;
import com.solrerel.voice.util.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The box's sound and light settings: each screen shows what the box answers and sends what is changed. */
@RunWith(RobolectricTestRunner.class)
public class SoundBoxSettingsTest {

    private SoundBoxBluetooth bt;

    @Before
    public void setUp() {
        bt = SoundBoxBluetooth.connected(RuntimeEnvironment.getApplication(), SoundBoxBluetooth.MAC);
    }

    /** The screen as its own start method opens it: the box's address under the key it reads. */
    private static <T extends Activity> T open(Class<T> screen, String key) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, SoundBoxBluetooth.MAC);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void eqPresetIsTheBoxOnesAndAPickedOneIsSent() throws Exception {
        bt.box.eqMode = 3;
        SoundboxEqAdjustSetActivity a = open(SoundboxEqAdjustSetActivity.class, "devAddress");
        AdjustItemGridView grid = a.adjustItemGridView;
        assertTrue(await(() -> grid.selectedItem != null && grid.selectedItem.id == 3));

        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        grid.layout(0, 0, 1080, 1920);
        grid.getChildAt(5).performClick();
        assertTrue(await(() -> bt.box.eqMode == 5));
        assertTrue(((AdjustItemGridView.AdjustItem) grid.items.get(5)).selected);
    }

    @Test
    public void soundSettingsAreTheBoxOnesAndASwitchIsSent() throws Exception {
        bt.box.sound[1] = 12;
        bt.box.sound[4] = 3;
        SoundBoxEqAdjustActivity a = open(SoundBoxEqAdjustActivity.class, "keyDevAddress");
        assertTrue(await(() -> a.getBinding().knobVolume1.getProgress() == 12));
        assertEquals(3, a.getBinding().knobReverberation.getProgress());
        assertTrue(!a.getBinding().switch1.isChecked());

        a.getBinding().switch1.setPressed(true);
        a.getBinding().switch1.performClick();
        assertTrue(await(() -> bt.box.sound[7] == 1));
        assertTrue(a.getBinding().switch1.isChecked());
    }

    @Test
    public void ledStateIsTheBoxOneAndSwitchingItOffIsSent() throws Exception {
        System.arraycopy(new int[]{1, 2, 60, 30}, 0, bt.box.led, 0, 4);
        LedSettingActivity a = open(LedSettingActivity.class, "keyDevAddress");
        // the sliders show the raw values less 10
        assertTrue(await(() -> a.getBinding().sbLedBrightness.getProgress() == 50));
        assertEquals(20, a.getBinding().sbLedSpeed.getProgress());
        assertTrue(a.getBinding().openLedSwitch.switchView.getIsOpen());

        a.getBinding().openLedSwitch.switchView.performClick();
        assertTrue(await(() -> bt.box.led[0] == 0));
        assertArrayEquals(new int[]{0, 2, 60, 30}, bt.box.led);
        assertEquals(View.GONE, a.getBinding().ledParamsGroup.getVisibility());
    }

    private static boolean used(int id) {
        for (SoundEffectBean b : AppPrefs.getCurrentUserPrefs().getList("keyPresetEQList", SoundEffectBean.class)) {
            if (b.getUsed() != (b.getId() == id)) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void effectInUseIsTheBoxOneAndAPickedPresetIsSent() throws Exception {
        bt.box.sound[9] = 2;
        SoundEffectsActivity a = open(SoundEffectsActivity.class, "keyDevAddress");
        assertTrue(await(() -> used(2)));

        RecyclerView list = a.findViewById(R.id.rvSoundEffects);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1080, 1920);
        // no custom settings: the adder, the presets' label, then preset 0 at row 2
        list.findViewHolderForAdapterPosition(2 + 4).itemView.findViewById(R.id.fl_use).performClick();
        assertTrue(await(() -> bt.box.sound[9] == 4));
        assertTrue(used(4));
    }
}
