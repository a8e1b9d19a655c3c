package com.solrerel.voice.module.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solrerel.voice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings screen: its keep-alive row opens the keep-alive settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void theKeepAliveRowOpensTheKeepAliveSettings() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.Item_set_keep_alive).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(CommonSettingsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("EXTRA_KEY_ACTIVITY_TYPE", 0));
    }
}
