package com.solrerel.voice.module.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.solrerel.voice.R;
import com.solrerel.voice.net.LocalBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The chat database repair checks the signed-in user's chat database and says it is sound. */
@RunWith(RobolectricTestRunner.class)
public class RepairChatDbActivityTest {

    @Test
    public void repairingASoundChatDatabaseSaysItSucceeded() throws Exception {
        RepairChatDbActivity screen = Robolectric.buildActivity(RepairChatDbActivity.class).setup().get();
        // the button, under the title bar, says what it does
        TextView repair = screen.findViewById(R.id.btn_repair);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(repair.getTop() >= screen.findViewById(R.id.NavView).getBottom());
        assertEquals(screen.getString(R.string.str_repair_chat_db), repair.getText().toString());
        repair.performClick();
        TextView said = screen.findViewById(R.id.text1);
        assertEquals(screen.getString(R.string.str_repairing_chat_db), said.getText().toString());
        String done = screen.getString(R.string.str_repair_chat_db_success);
        assertTrue(LocalBackend.await(() -> done.contentEquals(said.getText())));
        assertTrue(screen.findViewById(R.id.btn_repair).isEnabled());
    }
}
