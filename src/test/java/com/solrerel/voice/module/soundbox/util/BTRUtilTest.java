package com.solrerel.voice.module.soundbox.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.solrerel.voice.module.soundbox.data.TFMusicState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Play mode and play state read out of the box's hex answers into the TF/USB play state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BTRUtilTest {

    /** A state answer up to the nibble that carries the mode or state. */
    private static final String FRAME = "1100065500030";

    @After
    public void tearDown() {
        AppConstance.sPlayState = -1;
    }

    @Test
    public void playModeGoesToTheSourcePlaying() {
        Context context = RuntimeEnvironment.getApplication();
        TFMusicState state = TFMusicState.getInstance(context);
        int usb = state.getUSBPlayMode();

        AppConstance.sPlayState = 3; // TF card
        BTRUtil.cGetMode(context, FRAME + "3");
        assertEquals(3, state.getTFPlayMode());
        assertEquals(usb, state.getUSBPlayMode());

        AppConstance.sPlayState = 1; // USB
        BTRUtil.cGetMode(context, FRAME + "2");
        assertEquals(2, state.getUSBPlayMode());
        assertEquals(3, state.getTFPlayMode());
    }

    @Test
    public void onlyOneMeansPlaying() {
        Context context = RuntimeEnvironment.getApplication();
        BTRUtil.cGetPlayState(context, FRAME + "1");
        assertFalse(TFMusicState.getInstance(context).getIsPauseState());
        BTRUtil.cGetPlayState(context, FRAME + "0");
        assertTrue(TFMusicState.getInstance(context).getIsPauseState());
    }
}
