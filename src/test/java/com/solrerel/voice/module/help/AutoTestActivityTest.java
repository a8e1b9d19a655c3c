package com.solrerel.voice.module.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.solrerel.voice.R;
import com.solrerel.voice.util.AutoTestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import unnamed.SpUtils;

/** The automatic test screen: its settings, labelled under the title bar, are kept when the run starts. */
@RunWith(RobolectricTestRunner.class)
public class AutoTestActivityTest {

    @Test
    public void theLabelledSettingsAreKeptWhenTheRunStarts() {
        AutoTestActivity screen = Robolectric.buildActivity(AutoTestActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View nav = screen.findViewById(R.id.navView);
        EditText duration = screen.findViewById(R.id.et_duration);
        assertEquals(0, nav.getTop());
        assertTrue(duration.getTop() >= nav.getBottom());
        for (int label : new int[]{R.string.str_auto_test_duration, R.string.str_auto_test_interval,
                R.string.str_auto_test_arrived_delay, R.string.str_auto_test_blank_speech, R.string.str_auto_test_only_wifi}) {
            ArrayList<View> found = new ArrayList<>();
            screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(label), View.FIND_VIEWS_WITH_TEXT);
            assertTrue(screen.getString(label), !found.isEmpty() && found.get(0).isShown());
        }

        duration.setText("120");
        screen.findViewById(R.id.Nav_right_txt).performClick();
        assertTrue(AutoTestManager.getInstance().isRunning());
        assertEquals(120, SpUtils.getInt(screen, "autoTestDuration", 60));
        AutoTestManager.getInstance().stopAutoTest();
    }
}
