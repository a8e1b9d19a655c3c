package com.solrerel.voice.module.soundbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.solrerel.voice.AppStart;
import com.solrerel.voice.R;
import com.solrerel.voice.entity.SoundEffectBean;
import com.solrerel.voice.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The equalizer editor: the bands saved as a named preset of the user's, a taken name refused. */
@RunWith(RobolectricTestRunner.class)
public class EqualizerActivityTest {

    /** The save button, the name typed into its dialog, then the dialog's save button. */
    private static void save(EqualizerActivity a, String name) {
        a.getBinding().btnSave.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(name);
        AppStart.clickText(dialog.getWindow().getDecorView(), a.getString(R.string.common_save));
    }

    @Test
    public void bandsAreSavedUnderANewNameAndATakenNameIsRefused() {
        EqualizerActivity a = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        a.getBinding().btnReset.performClick();
        a.getBinding().seekBar1.setProgress(11);
        a.getBinding().seekBar10.setProgress(2);
        save(a, "Rock");
        List<SoundEffectBean> saved = AppPrefs.getCurrentUserPrefs().getList("keyCustomEQList", SoundEffectBean.class);
        assertEquals("Rock", saved.get(0).getName());
        assertEquals(Arrays.asList(11, 8, 8, 8, 8, 8, 8, 8, 8, 2), saved.get(0).getEqParams());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());

        EqualizerActivity again = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        save(again, "Rock");
        assertEquals(again.getString(R.string.eq_name_already_exists), ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        assertEquals(1, AppPrefs.getCurrentUserPrefs().getList("keyCustomEQList", SoundEffectBean.class).size());
    }
}
