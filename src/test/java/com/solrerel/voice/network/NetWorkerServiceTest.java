package com.solrerel.voice.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import com.google.protobuf.ByteString;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.EvdenexMsgBean;
import com.solrerel.voice.model.dao.ChatSetDao;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.net.LinkPeer;
import com.solrerel.voice.net.LocalBackend;

import net.evdenex.imui.msglist.commons.models.IMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;

import backend.Backend;
import backend.Store;

/**
 * The app's TCP link (NetWorkerService over the native EvdenexNetLink library) logged in to the
 * stand-in backend, and a text from another account received through the app's receive path.
 */
@RunWith(RobolectricTestRunner.class)
public class NetWorkerServiceTest {

    @Test
    public void textFromAFriendArrivesOverTheLinkAndIsAcknowledged() throws Exception {
        Backend b = LocalBackend.get();
        Store.Account peer = b.store.createAccount(null, "pw", "peer");
        Store.Account me = b.store.createAccount(null, "pw", "me");
        EvdenexIMApp app = EvdenexIMApp.getInstance();
        AccountBean account = LocalBackend.account(b, me);
        app.saveAccount(account);

        LocalBackend.saveFriend(me, peer);
        DBManager db = new DBManager(app);
        NetWorkerService service = start(app);
        try (LinkPeer other = new LinkPeer(b.link.port(), peer.uid, b.store.issueToken(peer))) {
            assertTrue("app logged in on the link", LocalBackend.await(() -> b.link.isOnline(me.uid)));
            assertTrue(LocalBackend.await(service::nativeIsConnected));

            GUID session = sendText(other, peer, me, "在吗? hello");

            assertTrue("message stored", LocalBackend.await(() -> db.getChatDao().hasSession(session.toString())));
            List<EvdenexMsgBean> page = db.getChatDao().getMessagePage(peer.uid, 1, 1, 20, 0);
            assertEquals(1, page.size());
            assertEquals("在吗? hello", page.get(0).getText());
            assertEquals(IMessage.MessageType.RECEIVE_TEXT.ordinal(), page.get(0).getMessagetype());
            assertEquals(peer.uid, page.get(0).getSourceid());

            // the app tells the sender it arrived: an ArriveFlag carrying the session id
            assertTrue(LocalBackend.await(() -> !other.of(Payload.EvdenexMsg.PayloadType.ArriveFlag).isEmpty()));
            Payload.EvdenexMsg arrived = other.of(Payload.EvdenexMsg.PayloadType.ArriveFlag).get(0);
            assertEquals(me.uid, arrived.getSourceId());
            assertEquals(session.toString(), arrived.getPayloadBytes().toStringUtf8());
        } finally {
            LocalBackend.stop(service);
        }
    }

    /** The friend's app sends a one-part text to me over its link; returns the message's session. */
    private static GUID sendText(LinkPeer other, Store.Account from, Store.Account to, String words) throws Exception {
        GUID session = GUID.randomGUID();
        byte[] text = words.getBytes(StandardCharsets.UTF_8);
        other.send(Payload.EvdenexMsg.newBuilder()
                .setSourceId(from.uid).setTargetId(to.uid)
                .setTargetType(Payload.EvdenexMsg.TargetType.ToUser)
                .setSessionIdLeast(session.getLeast()).setSessionIdMost(session.getMost())
                .setTimeStamp(System.currentTimeMillis()).setPartNumber(0xF0000001)
                .setPayloadType(Payload.EvdenexMsg.PayloadType.Text)
                .setPayloadLen(text.length).setPayloadBytes(ByteString.copyFrom(text))
                .build());
        return session;
    }

    private static NetWorkerService start(EvdenexIMApp app) {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // what the manifest's androidx.startup provider does at app start (Robolectric runs no provider)
        if (!androidx.work.WorkManager.isInitialized()) {
            androidx.work.WorkManager.initialize(app, new androidx.work.Configuration.Builder().build());
        }
        return Robolectric.setupService(NetWorkerService.class);
    }

    /** The chat settings' no-auto-play hours mute a friend's voice while now lies in them, also over midnight. */
    @Test
    public void noAutoPlayHoursMuteAVoiceWhileNowIsInThem() throws Exception {
        Backend b = LocalBackend.get();
        Store.Account peer = b.store.createAccount(null, "pw", "peer");
        Store.Account me = b.store.createAccount(null, "pw", "me");
        EvdenexIMApp app = EvdenexIMApp.getInstance();
        app.saveAccount(LocalBackend.account(b, me));
        LocalBackend.saveFriend(me, peer);
        NetWorkerService service = start(app);
        try {
            new DBManager(app).getUserDao().updateIsMsgTip(peer.uid, 1);   // the friend's voice plays
            ChatSetDao sets = new DBManager(app).getChatSetDao();
            Payload.EvdenexMsg voice = Payload.EvdenexMsg.newBuilder().setSourceId(peer.uid)
                    .setTargetType(Payload.EvdenexMsg.TargetType.ToUser).build();
            int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            sets.updateProhibitAutoPlay(-1, -1, 1, (h + 1) % 24, h);       // every hour but this one
            assertTrue(service.isVoiceCanPlay(voice));
            sets.updateProhibitAutoPlay(-1, -1, 1, (h + 23) % 24, (h + 1) % 24);
            assertFalse(service.isVoiceCanPlay(voice));
            sets.updateProhibitAutoPlay(-1, -1, 1, h, h);                    // begin = end: the whole day
            assertFalse(service.isVoiceCanPlay(voice));
        } finally {
            LocalBackend.stop(service);
        }
    }

    @Test
    public void performanceModeSchedulesTheJobAndTheAlarmThatBringTheLinkBack() throws Exception {
        Backend b = LocalBackend.get();
        EvdenexIMApp app = EvdenexIMApp.getInstance();
        app.saveAccount(LocalBackend.account(b, b.store.createAccount(null, "pw", "me")));
        NetWorkerService service = start(app);
        try {
            // the settings' running mode set to performance (its silent audio loop plays a 5 s clip)
            org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(5000, 0));
            com.solrerel.voice.util.AppPrefs.getGlobalPrefs().putInt("keyRunningMode", 1);
            service.applyRunningMode();
            android.app.job.JobScheduler jobs = (android.app.job.JobScheduler) app.getSystemService(android.content.Context.JOB_SCHEDULER_SERVICE);
            assertEquals(com.solrerel.voice.service.DaemonJobService.class.getName(), jobs.getPendingJob(10086).getService().getClassName());
            android.app.AlarmManager alarms = (android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
            org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = Shadows.shadowOf(alarms).getNextScheduledAlarm();
            assertTrue("the daemon alarm is set", alarm != null);
            // it goes off with the link service gone: its receiver starts the service again
            Shadows.shadowOf(app).clearStartedServices();
            alarm.operation.send();
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(NetWorkerService.class.getName(), Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());
        } finally {
            LocalBackend.stop(service);
        }
    }

    /** A friend's text with no chat open, on a phone that has no notification sound: the phone still vibrates. */
    @Test
    public void aFriendsTextVibratesWhereNoNotificationSoundIsSet() throws Exception {
        Backend b = LocalBackend.get();
        Store.Account peer = b.store.createAccount(null, "pw", "peer");
        Store.Account me = b.store.createAccount(null, "pw", "me");
        EvdenexIMApp app = EvdenexIMApp.getInstance();
        app.saveAccount(LocalBackend.account(b, me));
        LocalBackend.saveFriend(me, peer);
        new DBManager(app).getUserDao().updateIsMsgTip(peer.uid, 1);   // the friend's messages are announced
        NetWorkerService service = start(app);
        try (LinkPeer other = new LinkPeer(b.link.port(), peer.uid, b.store.issueToken(peer))) {
            assertTrue(LocalBackend.await(() -> b.link.isOnline(me.uid)));
            sendText(other, peer, me, "on my way");

            android.os.Vibrator vibrator = (android.os.Vibrator) app.getSystemService(android.content.Context.VIBRATOR_SERVICE);
            assertTrue("the phone vibrates", LocalBackend.await(() -> Shadows.shadowOf(vibrator).getPattern() != null));
        } finally {
            LocalBackend.stop(service);
        }
    }
}
