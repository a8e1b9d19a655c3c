package com.solrerel.voice.module.speaker.main;

import static com.solrerel.voice.module.speaker.ContactsTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.module.speaker.ContactsTestSupport;
import com.solrerel.voice.module.speaker.chat.GroupChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.Store;

/**
 * The photo/video screen a group chat's "more" panel opens binds the phone's camera (a stand-in in Robolectric's camera
 * service) and shows its preview and controls. A photo taken there is not tested: under Robolectric CameraX's capture
 * never completes (no picture is saved), so nothing comes back to the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    @Test
    public void theChatsMorePanelOpensTheCamera() throws Exception {
        Backend b = ContactsTestSupport.backend();
        Store.Account me = ContactsTestSupport.loggedIn(b, "Me");
        Store.Account cat = ContactsTestSupport.account(b, "Cat");
        String json = ContactsTestSupport.call(b, me, "/app/userGroup/v1/addGroup", "userIds=" + cat.uid + "&groupName=Walkers&anonymous=0");
        long gid = Long.parseLong(json.replaceAll(".*\"gId\":(\\d+).*", "$1"));
        TestCamera.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class,
                new Intent(EvdenexIMApp.getInstance(), GroupChatActivity.class).putExtra("KEY_GROUP_ID_DATA", gid)).setup().get();

        chat.findViewById(net.evdenex.imui.chatinput.R.id.aurora_menuitem_ib_more).performClick();
        chat.findViewById(net.evdenex.imui.chatinput.R.id.btn_capture).performClick();

        Intent opened = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), opened.getComponent().getClassName());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, opened).setup().get();
        assertTrue("camera bound", await(() -> CaptureActivity.Companion.getCameraControl(capture) != null));
        assertTrue(CaptureActivity.Companion.getControlsVisible(capture).getValue());
        assertTrue(CaptureActivity.Companion.getPreviewView(capture).isAttachedToWindow());
        assertEquals(Float.valueOf(4f), Float.valueOf(CaptureActivity.Companion.getMaxZoomRatio(capture)));
    }
}
