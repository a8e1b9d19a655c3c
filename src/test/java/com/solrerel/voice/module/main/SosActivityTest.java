package com.solrerel.voice.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.sos.widget.SOSWidget;
import com.solrerel.voice.module.welcome.SplashActivity;
import com.solrerel.voice.net.LinkPeer;
import com.solrerel.voice.net.LocalBackend;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.network.Payload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.Store;

/** SOS: the early warning and the widget's SOS reach the SOS friend's account over the link; the widget's rules. */
@RunWith(RobolectricTestRunner.class)
public class SosActivityTest {

    /** The app's account, logged in on the backend, with SOS on and the given SOS contacts. */
    private static Store.Account login(Backend b, int sosSet, List<Long> contacts) {
        Store.Account me = b.store.createAccount(null, "pw", "me");
        me.ext.put("sosSet", sosSet);
        me.ext.put("sosContactIds", contacts);
        AccountBean account = LocalBackend.account(b, me);
        account.setSosSet(sosSet);
        account.setSosContactIds(contacts);
        EvdenexIMApp.getInstance().saveAccount(account);
        EvdenexIMApp.getInstance().token = account.getToken();
        return me;
    }

    /** The SOS friend's phone on the link: a plain client of the link's frames. */
    private static final class Friend implements AutoCloseable {
        final Socket socket;
        final DataInputStream in;

        Friend(Backend b, Store.Account a) throws Exception {
            socket = new Socket("127.0.0.1", b.link.port());
            socket.setSoTimeout(5000);
            in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            byte[] token = b.store.issueToken(a).getBytes(StandardCharsets.UTF_8);
            out.writeInt(1 + 8 + token.length);
            out.writeByte(1);
            out.writeLong(a.uid);
            out.write(token);
            out.flush();
        }

        /** The first message of that type the link hands over, while the app runs. */
        Payload.EvdenexMsg await(Payload.EvdenexMsg.PayloadType type) throws Exception {
            for (int i = 0; i < 500; i++) {
                if (in.available() < 4) {
                    // the app works on: its main looper runs while nothing has arrived yet
                    org.robolectric.shadows.ShadowLooper.idleMainLooper();
                    Thread.sleep(20);
                    continue;
                }
                int len = in.readInt();
                int frame = in.readUnsignedByte();
                byte[] body = new byte[len - 1];
                in.readFully(body);
                Payload.EvdenexMsg m = frame == 3 ? Payload.EvdenexMsg.parseFrom(body) : null;
                if (m != null && m.getPayloadType() == type) return m;
            }
            return null;
        }

        @Override
        public void close() throws Exception {
            socket.close();
        }
    }

    /** The app logged in on the link with SOS on and the friend as its SOS contact, a GPS fix at hand. */
    private static NetWorkerService linkUp(Backend b, Store.Account friend) throws Exception {
        Store.Account me = login(b, 1, new ArrayList<>(List.of(friend.uid)));
        Application app = EvdenexIMApp.getInstance();
        LocalBackend.saveFriend(me, friend);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        // what the manifest's androidx.startup provider does at app start, once a process
        if (!androidx.work.WorkManager.isInitialized()) {
            androidx.work.WorkManager.initialize(app, new androidx.work.Configuration.Builder().build());
        }
        NetWorkerService service = Robolectric.setupService(NetWorkerService.class);
        Intent bind = new Intent(app, NetWorkerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NetWorkerService.class), service.onBind(bind));
        assertTrue("app on the link", LocalBackend.await(() -> b.link.isOnline(me.uid)));
        return service;
    }

    @Test
    public void earlyWarningReachesTheSosFriendsAccountWithTheLocation() throws Exception {
        Backend b = LocalBackend.get();
        Store.Account friend = b.store.createAccount(null, "pw", "friend");
        try (Friend phone = new Friend(b, friend)) {
            NetWorkerService service = linkUp(b, friend);
            SosActivity sos = Robolectric.buildActivity(SosActivity.class).setup().get();
            sos.findViewById(R.id.iv_sos_early_warning).performClick();
            assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), sos.getString(R.string.str_open_txt)));

            Payload.EvdenexMsg warning = phone.await(Payload.EvdenexMsg.PayloadType.EarlySOSState);
            assertTrue("the friend got the SOS warning", warning != null);
            assertEquals(EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong(), warning.getSourceId());
            assertTrue(warning.getPayloadBytes().toStringUtf8().contains("31.2304"));
            // while the warning is on, the button that sends a picture to the SOS contacts is there to tap
            assertTrue(LocalBackend.await(() -> onScreen(sos.findViewById(R.id.iv_warning_picture))));
            LocalBackend.stop(service);
        }
    }

    @Test
    public void theWidgetsSosReachesTheSosFriendWithTheLocation() throws Exception {
        Backend b = LocalBackend.get();
        Store.Account friend = b.store.createAccount(null, "pw", "friend");
        try (Friend phone = new Friend(b, friend)) {
            NetWorkerService service = linkUp(b, friend);
            Application app = EvdenexIMApp.getInstance();
            shadowOf(app).grantPermissions(com.solrerel.voice.util.AppUtils.getRequiredPermissions());
            running(app);
            new SOSWidget().onReceive(app, new Intent(CLICK));
            assertEquals(null, shadowOf(app).getNextStartedActivity());

            Payload.EvdenexMsg sos = phone.await(Payload.EvdenexMsg.PayloadType.SOS);
            assertTrue("the friend got the SOS", sos != null);
            assertEquals(EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong(), sos.getSourceId());
            assertTrue(sos.getPayloadBytes().toStringUtf8().contains("121.4737"));
            // the SOS kept shows in the SOS messages
            MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
            assertTrue(LocalBackend.await(() -> ((android.widget.ListView) messages.findViewById(R.id.DeviceBindMsgListView)).getChildCount() == 1));
            // clean-up, no check: the alarm's recording is stopped
            app.sendBroadcast(new Intent("com.solrerel.voice.ACTION_STOP_SOS_ALARM"));
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            LocalBackend.stop(service);
        }
    }

    @Test
    public void theSosSwitchTurnedOnLetsTheOneButtonSosScreenSendToTheSosFriend() throws Exception {
        Backend b = LocalBackend.get();
        Store.Account friend = b.store.createAccount(null, "pw", "friend");
        try (Friend phone = new Friend(b, friend)) {
            NetWorkerService service = linkUp(b, friend);
            // SOS off, here and on the backend
            AccountBean off = EvdenexIMApp.getInstance().getAccountOrDefault();
            off.setSosSet(0);
            EvdenexIMApp.getInstance().saveAccount(off);
            b.store.accounts.get(off.getUidLong()).ext.put("sosSet", 0);
            SosActivity sos = Robolectric.buildActivity(SosActivity.class).setup().get();
            sos.findViewById(R.id.iv_sos_switch).performClick();
            assertTrue(LocalBackend.await(() -> EvdenexIMApp.getInstance().getAccountOrDefault().isSosOpened()));

            com.solrerel.voice.util.PreferencesUtils.putLong(sos, "sosUserId", friend.uid);
            Robolectric.buildActivity(SosAlarmActivity.class).setup().get().findViewById(R.id.ib_sos).performClick();
            assertTrue("the friend got the SOS", phone.await(Payload.EvdenexMsg.PayloadType.SOS) != null);
            sos.sendBroadcast(new Intent("com.solrerel.voice.ACTION_STOP_SOS_ALARM"));
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            LocalBackend.stop(service);
        }
    }

    @Test
    public void anAlarmOnTheSosScreenShowsStopAndSendsThePositionAndARecordingUntilStopped() throws Exception {
        Backend b = LocalBackend.get();
        Store.Account friend = b.store.createAccount(null, "pw", "friend");
        LocalBackend.microphone();
        try (LinkPeer phone = new LinkPeer(b.link.port(), friend.uid, b.store.issueToken(friend))) {
            NetWorkerService service = linkUp(b, friend);
            SosActivity sos = Robolectric.buildActivity(SosActivity.class).setup().get();
            android.widget.ImageView alarm = sos.findViewById(R.id.iv_sos_alarm);
            alarm.performClick();
            assertTrue(LocalBackend.await(() -> com.solrerel.voice.util.AppPrefs.getCurrentUserPrefs().getBoolean("sosAlarmState")));
            assertEquals(R.drawable.sel_btn_sos_alarm_stop, shadowOf(alarm.getDrawable()).getCreatedFromResId());
            assertTrue("position and recording reached the friend", LocalBackend.await(() ->
                    !phone.of(Payload.EvdenexMsg.PayloadType.SOS).isEmpty() && phone.of(Payload.EvdenexMsg.PayloadType.Audio).size() > 1));
            assertTrue(phone.of(Payload.EvdenexMsg.PayloadType.SOS).get(0).getPayloadBytes().toStringUtf8().contains("31.2304"));

            alarm.performClick();
            assertEquals(R.drawable.sel_btn_sos_alarm, shadowOf(alarm.getDrawable()).getCreatedFromResId());
            assertTrue("the recording's closing part reached the friend", LocalBackend.await(() -> {
                List<Payload.EvdenexMsg> parts = phone.of(Payload.EvdenexMsg.PayloadType.Audio);
                return (parts.get(parts.size() - 1).getPartNumber() & 0xF0000000) == 0xF0000000;
            }));
            LocalBackend.stop(service);
        } finally {
            org.robolectric.shadows.ShadowAudioRecord.clearSource();
        }
    }

    @Test
    public void aWarningsTextReachesTheSosFriend() throws Exception {
        Backend b = LocalBackend.get();
        Store.Account friend = b.store.createAccount(null, "pw", "friend");
        try (Friend phone = new Friend(b, friend)) {
            NetWorkerService service = linkUp(b, friend);
            SosActivity sos = Robolectric.buildActivity(SosActivity.class).setup().get();
            sos.findViewById(R.id.iv_warning_picture).performClick();
            assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), sos.getString(R.string.common_confirm)));
            Intent next = shadowOf(sos).getNextStartedActivity();
            com.solrerel.voice.module.sos.GraphicEditingActivity edit =
                    Robolectric.buildActivity(com.solrerel.voice.module.sos.GraphicEditingActivity.class, next).setup().get();
            // the title bar on top, the text field below it and Send labelled on the screen
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            android.widget.TextView send = edit.findViewById(R.id.tv_commit);
            assertTrue(edit.findViewById(R.id.editText).getTop() >= edit.findViewById(R.id.navView).getBottom());
            assertTrue(send.getGlobalVisibleRect(new android.graphics.Rect()) && edit.getString(R.string.send).contentEquals(send.getText()));
            ((android.widget.EditText) edit.findViewById(R.id.editText)).setText("Trapped on level 3");
            edit.findViewById(R.id.tv_commit).performClick();
            assertTrue(edit.isFinishing());

            Payload.EvdenexMsg text = phone.await(Payload.EvdenexMsg.PayloadType.Text);
            assertTrue("the friend got the text", text != null);
            assertEquals("Trapped on level 3", text.getPayloadBytes().toStringUtf8());
            LocalBackend.stop(service);
        }
    }

    @Test
    public void anSosFromAFriendRingsIsStoredAndShowsItsNoticeOpeningTheMap() throws Exception {
        Backend b = LocalBackend.get();
        Store.Account friend = b.store.createAccount(null, "pw", "friend");
        NetWorkerService service = linkUp(b, friend);
        Application app = EvdenexIMApp.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        long me = EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong();
        com.google.protobuf.ByteString where = com.google.protobuf.ByteString.copyFromUtf8(
                "{\"latitude\":22.5431,\"longitude\":114.0579,\"address\":\"Harbour Road 8\",\"locationTime\":" + System.currentTimeMillis() + "}");
        Payload.EvdenexMsg sos = Payload.EvdenexMsg.newBuilder().setSourceId(friend.uid).setTargetId(me)
                .setTargetType(Payload.EvdenexMsg.TargetType.ToUser).setSessionIdLeast(17).setSessionIdMost(4242)
                .setPartNumber(-268435455).setTimeStamp(System.currentTimeMillis()).setPayloadType(Payload.EvdenexMsg.PayloadType.SOS)
                .setPayloadLen(where.size()).setPayloadBytes(where).build();
        // the alarm sound plays (its length as the media stand-in knows it)
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        b.link.deliver(me, sos.toByteArray());

        // the notice goes to the app's notice receiver by name (the service's second, implicit copy reaches
        // no manifest receiver on the phone, though Robolectric hands it on)
        java.util.function.Supplier<Intent> notice = () -> new java.util.ArrayList<>(shadowOf(app).getBroadcastIntents()).stream() // a copy: the link's thread adds to it
                .filter(i -> i != null && i.getComponent() != null && "net.evdenex.im.msgservice.windowmsg".equals(i.getAction())).findFirst().orElse(null);
        assertTrue("the notice is handed on", LocalBackend.await(() -> notice.get() != null));
        Intent handed = notice.get();
        // the SOS is kept and the alarm rings at full volume
        assertEquals(friend.uid, new DBManager(app).getFriendDao().getDeviceBindMsgBean(4242).getSourceId());
        android.media.AudioManager audio = (android.media.AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(android.media.AudioManager.STREAM_RING), audio.getStreamVolume(android.media.AudioManager.STREAM_RING));
        assertTrue(EvdenexIMApp.getInstance().isAlerting);

        // the receiver shows it
        nm.cancelAll();
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(handed);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.app.Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.str_sos_alarm_txt), String.valueOf(shown.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)));
        assertTrue(String.valueOf(shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).contains("Harbour Road 8"));
        assertEquals(MapSOSActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(friend.uid, shadowOf(shown.contentIntent).getSavedIntent().getLongExtra("sourceId", 0));
        // the app is in the background: the notice also pops up over the other apps
        Intent window = shadowOf(app).getNextStartedActivity();
        assertEquals(WindowMessageActivity.class.getName(), window.getComponent().getClassName());
        // whose dialog labels its check box and every button
        Robolectric.buildActivity(WindowMessageActivity.class, window).setup();
        android.view.View shownDialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(labelled(shownDialog) && shownDialog.findViewById(R.id.checkBox).isShown());
        LocalBackend.stop(service);
    }

    /** The SOS screen, opened for the app's account with SOS on and the given SOS contacts (saved as its friends on the phone). */
    private static SosActivity sosScreen(Store.Account... contacts) throws Exception {
        List<Long> ids = new ArrayList<>();
        for (Store.Account c : contacts) ids.add(c.uid);
        Store.Account me = login(LocalBackend.get(), 1, ids);
        for (Store.Account c : contacts) LocalBackend.saveFriend(me, c);
        com.solrerel.voice.module.speaker.ContactsTestSupport.bindNetService();
        return Robolectric.buildActivity(SosActivity.class).setup().get();
    }

    @Test
    public void theSosContactsRowShowsTheContactAndOpensThePicker() throws Exception {
        Store.Account amy = LocalBackend.get().store.createAccount(null, "pw", "Amy");
        SosActivity sos = sosScreen(amy);
        android.view.View row = sos.findViewById(R.id.ll_sos_contact);
        assertTrue(LocalBackend.await(() -> onScreen(row)));
        assertEquals("Amy", ((android.widget.TextView) sos.findViewById(R.id.tv_sos_contact)).getText().toString());
        row.performClick();
        assertEquals(com.solrerel.voice.module.sos.SosSelectFriendActivity.class.getName(),
                shadowOf(sos).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aContactTakenOutOfTheWarningLeavesItOnForTheOthers() throws Exception {
        Backend b = LocalBackend.get();
        Store.Account amy = b.store.createAccount(null, "pw", "Amy");
        Store.Account ben = b.store.createAccount(null, "pw", "Ben");
        NetWorkerService service = linkUp(b, amy);
        // a warning on for Amy and Ben; the picker has stored Amy alone and hands Ben back as removed
        com.solrerel.voice.util.AppPrefs.UserPrefs prefs = com.solrerel.voice.util.AppPrefs.getCurrentUserPrefs();
        prefs.putString("sosLocationMsgSessionId:" + amy.uid, unnamed.SessionIdGenerator.create().toString());
        prefs.putString("sosLocationMsgSessionId:" + ben.uid, unnamed.SessionIdGenerator.create().toString());
        SosActivity sos = Robolectric.buildActivity(SosActivity.class).setup().get();
        sos.onActivityResultCompat(1, android.app.Activity.RESULT_OK,
                new Intent().putExtra("removeSosContacts", new ArrayList<>(List.of(ben.uid))));
        assertTrue(LocalBackend.await(() -> android.text.TextUtils.isEmpty(prefs.getString("sosLocationMsgSessionId:" + ben.uid))));
        Thread.sleep(300);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(onScreen(sos.findViewById(R.id.iv_warning_picture)) && com.solrerel.voice.util.AppUtils.isSosWarningOpened());
        LocalBackend.stop(service);
    }

    @Test
    public void theAlarmIntervalTappedIsKept() throws Exception {
        SosActivity sos = sosScreen();
        sos.findViewById(R.id.Nav_right_icon).performClick();
        android.view.View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        clickText(dialog, sos.getString(R.string.str_2_minutes));
        assertTrue(clickText(dialog, sos.getString(R.string.common_confirm)));
        assertEquals(2, com.solrerel.voice.util.AppPrefs.getCurrentUserPrefs().getIntOr("keySosAlarmInterval", 5));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void theSosNoteEditedAndSavedIsKeptAndASensitiveWordRefused() throws Exception {
        SosActivity sos = sosScreen();
        android.view.View edit = sos.findViewById(R.id.iv_sos_note_edit);
        android.view.View save = sos.findViewById(R.id.iv_sos_note_commit);
        assertTrue(LocalBackend.await(() -> onScreen(edit)));
        edit.performClick();
        assertTrue(LocalBackend.await(() -> onScreen(save)) && sos.noteEdit.isEnabled());
        sos.noteEdit.setText("刷单返利");
        save.performClick();
        assertTrue(LocalBackend.await(() -> sos.getString(R.string.str_content_contains_sensitive_words)
                .equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        // the note takes the 20 characters its counter offers
        sos.noteEdit.setText(" Insulin in my bag, pen in my coat");
        save.performClick();
        assertTrue(LocalBackend.await(() -> "Insulin in my bag,".equals(com.solrerel.voice.util.AppPrefs.getCurrentUserPrefs().getString("sosAlarmNote"))));
        assertTrue(onScreen(edit) && !sos.noteEdit.isEnabled());
    }

    @Test
    public void theAutoAnswerRowAsksForThePhonePermissionAndTurnsAutoAnswerOnAndOff() throws Exception {
        SosActivity sos = sosScreen();
        android.view.View row = sos.findViewById(R.id.ll_sos_auto_answer);
        assertTrue(LocalBackend.await(() -> onScreen(row)));
        row.performClick();
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), sos.getString(R.string.common_confirm)));
        assertEquals(Manifest.permission.ANSWER_PHONE_CALLS, shadowOf(sos).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(EvdenexIMApp.getInstance()).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS);
        sos.onRequestPermissionsResult(shadowOf(sos).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ANSWER_PHONE_CALLS}, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        // what the link service reads when a call rings within a minute of an SOS sent
        assertTrue(com.solrerel.voice.util.PreferencesUtils.getBoolean(sos, "sosAutoAnswer"));
        row.performClick();
        assertEquals(false, com.solrerel.voice.util.PreferencesUtils.getBoolean(sos, "sosAutoAnswer"));
    }

    @Test
    public void theSosFriendPickerShowsEveryFriendUnderItsTitle() throws Exception {
        Backend b = LocalBackend.get();
        Store.Account me = login(b, 1, new ArrayList<>());
        LocalBackend.saveFriend(me, b.store.createAccount(null, "pw", "Amy"));
        LocalBackend.saveFriend(me, b.store.createAccount(null, "pw", "Ben"));
        android.app.Activity picker = Robolectric.buildActivity(com.solrerel.voice.module.sos.SosSelectFriendActivity2.class).setup().get();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(2, ((android.widget.ListView) picker.findViewById(R.id.SosSelectFriendListView)).getChildCount());
        assertEquals(picker.getString(R.string.msg_set_sos_contact), ((android.widget.TextView) picker.findViewById(R.id.tv_title)).getText().toString());
    }

    /** The link service shows as running, as the widget checks. */
    private static void running(Application app) {
        android.app.ActivityManager.RunningServiceInfo running = new android.app.ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, NetWorkerService.class);
        shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
    }

    private static boolean onScreen(android.view.View v) {
        return v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect());
    }

    /** Each shown button (a check box is one) under v says what it does. */
    private static boolean labelled(android.view.View v) {
        if (v instanceof android.widget.Button && v.isShown()) return ((android.widget.Button) v).getText().length() > 0;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (!labelled(((android.view.ViewGroup) v).getChildAt(i))) return false;
            }
        }
        return true;
    }

    private static boolean clickText(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            return v.performClick();
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (clickText(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static final String CLICK = "com.solrerel.voice.widget.ACTION_SOS_WIDGET_CLICK";

    @Test
    public void theWidgetAsksForAnSosOnlyWhenSignedInWithSosOnAndContactsSet() throws Exception {
        Backend b = LocalBackend.get();
        Application app = EvdenexIMApp.getInstance();
        shadowOf(app).grantPermissions(com.solrerel.voice.util.AppUtils.getRequiredPermissions());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        running(app);
        {
            // signed out: the app starts afresh
            EvdenexIMApp.getInstance().token = "";
            new SOSWidget().onReceive(app, new Intent(CLICK));
            assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

            // SOS off: the SOS screen opens instead
            login(b, 0, new ArrayList<>(List.of(1L)));
            new SOSWidget().onReceive(app, new Intent(CLICK));
            assertEquals(SosActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

            // no SOS contacts: the SOS screen opens instead
            login(b, 1, new ArrayList<>());
            new SOSWidget().onReceive(app, new Intent(CLICK));
            assertEquals(SosActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

            // all set: the SOS goes out
            login(b, 1, new ArrayList<>(List.of(1L)));
            new SOSWidget().onReceive(app, new Intent(CLICK));
            assertEquals(null, shadowOf(app).getNextStartedActivity());
            assertTrue(shadowOf(app).getBroadcastIntents().stream()
                    .anyMatch(i -> "net.evdenex.im.msgservice.sendsos".equals(i.getAction())));
        }
    }

    @Test
    public void anSosContactNotYetOnThePhoneLeavesTheScreenShowingTheOthers() throws Exception {
        Backend b = LocalBackend.get();
        Store.Account amy = b.store.createAccount(null, "pw", "Amy");
        Store.Account ben = b.store.createAccount(null, "pw", "Ben");
        Store.Account me = login(b, 1, new ArrayList<>(List.of(amy.uid, ben.uid)));
        LocalBackend.saveFriend(me, amy);                       // Ben's user is not on the phone
        com.solrerel.voice.module.speaker.ContactsTestSupport.bindNetService();
        SosActivity sos = Robolectric.buildActivity(SosActivity.class).setup().get();
        assertTrue(LocalBackend.await(() -> onScreen(sos.findViewById(R.id.ll_sos_contact))));
        assertEquals("Amy", ((android.widget.TextView) sos.findViewById(R.id.tv_sos_contact)).getText().toString());
    }

    @Test
    public void anAvatarTappedOnAProfileNotLoadedLeavesThePageUp() throws Exception {
        Backend b = LocalBackend.get();
        login(b, 1, new ArrayList<>());
        com.solrerel.voice.module.speaker.ContactsTestSupport.bindNetService();
        // a user the phone has no copy of and the server no longer knows
        Intent intent = new Intent(EvdenexIMApp.getInstance(), com.solrerel.voice.module.sos.SosFriendInfoActivity.class)
                .putExtra("KEY_DATA", 987654321L);
        com.solrerel.voice.module.sos.SosFriendInfoActivity info =
                Robolectric.buildActivity(com.solrerel.voice.module.sos.SosFriendInfoActivity.class, intent).setup().get();
        assertTrue(LocalBackend.await(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null));
        info.findViewById(R.id.ImageView_headIcon).performClick();
        assertTrue(!info.isFinishing());
    }
}
