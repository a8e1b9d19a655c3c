package com.solrerel.voice.module.speaker.main;

import static com.solrerel.voice.module.speaker.ContactsTestSupport.await;
import static com.solrerel.voice.module.speaker.ContactsTestSupport.call;
import static com.solrerel.voice.module.speaker.ContactsTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.luck.picture.lib.entity.LocalMedia;
import com.solrerel.voice.R;
import com.solrerel.voice.entity.GroupBean;
import com.solrerel.voice.module.speaker.ContactsTestSupport;
import com.solrerel.voice.module.speaker.group.GroupQrcodeActivity;
import com.solrerel.voice.module.speaker.group.GroupQrcodeResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.Store;

/**
 * A picture of a group's QR code, handed to the scan screen (as the gallery does), opens that group to join; the join
 * from there. Pictures are decoded in native graphics; those tests leave the link service (a native library, loaded
 * once per process) alone.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanGroupCodeTest {

    /** The picture as a file, handed to the scan screen the way the gallery picker's result is. */
    private static ScanQRCodeActivity scan(Bitmap picture) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ScanQRCodeActivity scan = Robolectric.buildActivity(ScanQRCodeActivity.class).setup().get();
        LocalMedia picked = new LocalMedia();
        picked.setPath(file.getPath());
        scan.decodeLocalMedia(new ArrayList<>(List.of(picked)));
        return scan;
    }

    private static long group(Backend b, Store.Account owner) throws Exception {
        Store.Account cat = ContactsTestSupport.account(b, "Cat");
        String json = call(b, owner, "/app/userGroup/v1/addGroup", "userIds=" + cat.uid + "&groupName=Walkers&anonymous=0");
        return Long.parseLong(json.replaceAll(".*\"gId\":(\\d+).*", "$1"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCodeBobShowsOpensHisGroup() throws Exception {
        Backend b = ContactsTestSupport.backend();
        Store.Account bob = ContactsTestSupport.account(b, "Bob");
        ContactsTestSupport.logIn(bob);
        GroupBean group = new GroupBean();
        group.setgId(group(b, bob));
        group.setName("Walkers");
        // Bob's phone shows the group's code ...
        Activity shown = Robolectric.buildActivity(GroupQrcodeActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                GroupQrcodeActivity.class).putExtra("KEY_DATA", group).putExtra("KEY_ROLE", 1)).setup().get();
        Bitmap code = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.ImageView_qrcode)).getDrawable()).getBitmap();

        // ... and a picture of it reaches another account's scan screen.
        ContactsTestSupport.logIn(ContactsTestSupport.account(b, "Me"));
        ScanQRCodeActivity scan = scan(code);
        assertTrue(await(() -> shadowOf(scan).peekNextStartedActivity() != null));
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(GroupQrcodeResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(group.getgId(), next.getLongExtra("KEY_DATA", 0));
        assertEquals(bob.uid, next.getLongExtra("KEY_INVITER_ID", 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureWithoutACodeSaysSo() throws Exception {
        ContactsTestSupport.logIn(ContactsTestSupport.account(ContactsTestSupport.backend(), "Me"));
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xFFFFFFFF);
        ScanQRCodeActivity scan = scan(blank);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                scan.getString(R.string.str_unable_to_identify_the_qr_code)) != null);
        assertTrue(shadowOf(scan).peekNextStartedActivity() == null);
    }

    @Test
    public void theScannedGroupIsJoinedFromItsPage() throws Exception {
        Backend b = ContactsTestSupport.backend();
        Store.Account bob = ContactsTestSupport.account(b, "Bob");
        long gid = group(b, bob);
        Store.Account me = ContactsTestSupport.loggedIn(b, "Me");
        // The page the scan opens, with the intent it builds (group 2 = plain member code, inviter Bob).
        Activity result = Robolectric.buildActivity(GroupQrcodeResultActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                GroupQrcodeResultActivity.class).putExtra("KEY_DATA", gid).putExtra("KEY_ROLE", 1).putExtra("KEY_INVITER_ID", bob.uid)).setup().get();
        assertTrue(await(() -> find(result.getWindow().getDecorView(), "Walkers") != null));
        // made just now: its creation date is today's
        assertTrue(find(result.getWindow().getDecorView(), new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())) != null);
        result.findViewById(R.id.Btn_opt).performClick();
        assertTrue(await(() -> b.store.groupMembers.get(gid).contains(me.uid)));
        assertEquals(bob.uid, b.store.groupUsers.get(gid).get(me.uid).get("inviteUserId"));
    }

    @Test
    public void aSecondPlaceBoundCodeIsCheckedAgainstItsOwnPlace() throws Exception {
        Backend b = ContactsTestSupport.backend();
        Store.Account bob = ContactsTestSupport.account(b, "Bob");
        String code = "codeName=Gate&codeCategory=0&codeState=1&effectiveDur=0&sessionDur=30";
        String far = call(b, bob, "/app/chat/v1/setUserCode", code + "&latitude=31.2304&longitude=121.4737");
        String here = call(b, bob, "/app/chat/v1/setUserCode", code + "&latitude=22.5431&longitude=114.0579");
        ContactsTestSupport.loggedIn(b, "Me");
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5431);
        fix.setLongitude(114.0579);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        ScanQRCodeActivity scan = Robolectric.buildActivity(ScanQRCodeActivity.class).setup().get();

        // the first code is for another place: refused
        scan.handleTempQrCode(far.replaceAll(".*\"codeId\":\"([^\"]+)\".*", "$1"));
        String elsewhere = scan.getString(R.string.str_not_in_the_current_qr_code_valid_location);
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), elsewhere) != null));
        ContactsTestSupport.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), scan.getString(R.string.str_confirm));
        // the second is for where the phone is: its chat opens
        scan.handleTempQrCode(here.replaceAll(".*\"codeId\":\"([^\"]+)\".*", "$1"));
        assertTrue(await(() -> shadowOf(scan).peekNextStartedActivity() != null));
        assertEquals(com.solrerel.voice.module.speaker.chat.FriendChatActivity.class.getName(),
                shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
    }
}
