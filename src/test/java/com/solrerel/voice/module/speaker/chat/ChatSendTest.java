package com.solrerel.voice.module.speaker.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.EvdenexMsgBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.net.LinkPeer;
import com.solrerel.voice.net.LocalBackend;
import com.solrerel.voice.network.GUID;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.network.Payload;
import com.solrerel.voice.view.ChatView;

import net.evdenex.imui.msglist.commons.models.IMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import backend.Backend;
import backend.Store;

/**
 * Text typed in a chat screen goes out over the app's link and reaches the other account: a friend
 * directly (its bubble drawn at the list's text size), a group's other member through the backend's
 * fan-out, text sent while the app was away once it connects again; an emoji tapped in the emoji
 * panel lands in the field at the cursor; a message favourited from its menu is kept and listed;
 * empty text is not sent. Voice held on the talk button, a picked image and a picked location
 * reach the friend too, the location shown with no check box beside it and opened on the map when
 * tapped; the chats list names each; a text that failed is sent again from its retry button; a
 * message is forwarded through the picker to a friend and a group; the friend's card, recommended
 * from his page, reaches the friend chosen, and a card from the friend opens the person's page
 * when tapped; @ in a group lists its members; a voice message from the friend plays when tapped,
 * and a picture from the friend shows in its bubble; a temporary code keeps the name given in the
 * name editor; the one-way channel the friend gave is kept when the chat opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSendTest {

    private Backend b;
    private Store.Account me;
    private Store.Account peer;
    private NetWorkerService service;
    private DBManager db;

    @Before
    public void logInAndConnect() throws Exception {
        b = LocalBackend.get();
        peer = b.store.createAccount(null, "pw", "peer");
        me = b.store.createAccount(null, "pw", "me");
        EvdenexIMApp app = EvdenexIMApp.getInstance();
        AccountBean account = LocalBackend.account(b, me);
        app.saveAccount(account);
        b.store.issueToken(peer);
        db = new DBManager(app);
        befriend(peer);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO);
        try {
            androidx.work.WorkManager.getInstance(app);
        } catch (IllegalStateException e) {
            // what the manifest's androidx.startup provider does at app start (Robolectric runs no provider)
            androidx.work.WorkManager.initialize(app, new androidx.work.Configuration.Builder().build());
        }
        service = Robolectric.setupService(NetWorkerService.class);
        Intent bind = new Intent(app, NetWorkerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), service.onBind(bind));
        assertTrue("app on the link", LocalBackend.await(() -> b.link.isOnline(me.uid)));
    }

    /** A friend of the app's account, on the backend and in the app's database. */
    private void befriend(Store.Account other) throws Exception {
        com.solrerel.voice.module.speaker.ContactsTestSupport.befriend(b, me, other);
        LocalBackend.saveFriend(me, other);
    }

    @After
    public void stop() {
        if (service != null) LocalBackend.stop(service);
    }

    private static void type(android.app.Activity chat, String text) {
        ChatView view = chat.findViewById(R.id.chat_view);
        view.getChatInputView().getInputView().setText(text);
        chat.findViewById(net.evdenex.imui.chatinput.R.id.aurora_menuitem_ib_send).performClick();
    }

    /** Long-presses the chat's text bubble and taps this entry of the menu that opens. */
    private static void pickFromMessageMenu(android.app.Activity chat, int entry) {
        android.view.WindowManagerGlobal wm = android.view.WindowManagerGlobal.getInstance();
        chat.findViewById(net.evdenex.imui.msglist.R.id.aurora_tv_msgitem_message).performLongClick();
        String[] roots = wm.getViewRootNames();
        assertTrue(com.solrerel.voice.AppStart.clickText(wm.getRootView(roots[roots.length - 1]), chat.getString(entry)));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "xhdpi")
    public void textToAFriendReachesTheFriendAndIsStoredAsSent() throws Exception {
        try (LinkPeer other = new LinkPeer(b.link.port(), peer.uid, b.store.issueToken(peer))) {
            assertTrue(LocalBackend.await(() -> b.link.isOnline(peer.uid)));
            Intent intent = new Intent(EvdenexIMApp.getInstance(), FriendChatActivity.class).putExtra("KEY_USER_FRIEND_KEY", peer.uid);
            FriendChatActivity chat = Robolectric.buildActivity(FriendChatActivity.class, intent).setup().get();

            type(chat, "see you at six");

            assertTrue("delivered to the friend", LocalBackend.await(() -> other.text(Payload.EvdenexMsg.TargetType.ToUser) != null));
            Payload.EvdenexMsg m = other.text(Payload.EvdenexMsg.TargetType.ToUser);
            assertEquals(me.uid, m.getSourceId());
            assertEquals("see you at six", m.getPayloadBytes().toStringUtf8());
            List<EvdenexMsgBean> page = db.getChatDao().getMessagePage(peer.uid, 1, 1, 20, 0);
            EvdenexMsgBean sent = page.get(page.size() - 1);
            assertEquals("see you at six", sent.getText());
            assertEquals(IMessage.MessageType.SEND_TEXT.ordinal(), sent.getMessagetype());
            // the bubble draws its text at the list's 16sp, 32 pixels at xhdpi
            assertTrue(idleUntil(() -> chat.findViewById(net.evdenex.imui.msglist.R.id.aurora_tv_msgitem_message) != null, 100, 50));
            assertEquals(32f, ((android.widget.TextView) chat.findViewById(net.evdenex.imui.msglist.R.id.aurora_tv_msgitem_message)).getTextSize(), 0.5f);
        }
    }

    @Test
    public void theOneWayChannelTheFriendGaveIsKeptWhenTheChatOpens() throws Exception {
        // the friend's app gives this account a one-way channel of 30 minutes (his chat settings)
        com.solrerel.voice.module.speaker.ContactsTestSupport.call(b, peer, "/app/user/v1/setUserUnidChannel",
                "userId=" + me.uid + "&unidChannelState=1&invalidTime=30");
        openChat();
        assertTrue(LocalBackend.await(() -> {
            try (android.database.Cursor c = db.database.getReadableDatabase().rawQuery(
                    "select onewayDuration from tb_oneway_intercom where userId=" + peer.uid, null)) {
                return c.moveToFirst() && c.getInt(0) == 30;
            }
        }));
    }

    @Test
    public void messageMenuFavouriteIsKeptOnTheBackendAndListed() throws Exception {
        FriendChatActivity chat = openChat();
        try (LinkPeer other = new LinkPeer(b.link.port(), peer.uid, b.store.issueToken(peer))) {
            assertTrue(LocalBackend.await(() -> b.link.isOnline(peer.uid)));
            receive(other, chat, "keep this");
        }

        android.view.View bubble = chat.findViewById(net.evdenex.imui.msglist.R.id.aurora_tv_msgitem_message);
        bubble.performLongClick();
        // the menu is a popup window: the newest root view the window manager holds
        android.view.WindowManagerGlobal wm = android.view.WindowManagerGlobal.getInstance();
        String[] roots = wm.getViewRootNames();
        assertTrue(com.solrerel.voice.AppStart.clickText(wm.getRootView(roots[roots.length - 1]),
                chat.getString(R.string.msg_long_click_menu_favorite)));

        JSONObject[] kept = new JSONObject[1];
        assertTrue(LocalBackend.await(() -> {
            try {
                kept[0] = post("/app/favorite/v1/getFavorites", "token=" + me.token + "&targetId=" + peer.uid + "&targetType=1");
                return kept[0].getJSONArray("data").length() == 1;
            } catch (Exception e) {
                return false;
            }
        }));
        assertEquals("keep this", kept[0].getJSONArray("data").getJSONObject(0).getString("sessionContent"));

        // the chat's favourites screen lists it
        Intent list = new Intent(EvdenexIMApp.getInstance(), FavoritesActivity.class).putExtra("id", peer.uid).putExtra("type", 1);
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class, list).setup().get();
        assertTrue(idleUntil(() -> ((androidx.recyclerview.widget.RecyclerView) favorites.findViewById(R.id.msg_list)).getAdapter().getItemCount() == 1, 100, 50));
        assertEquals(android.view.View.GONE, favorites.findViewById(R.id.tv_empty_tip).getVisibility());
    }

    @Test
    public void aTapOnALinkInATextOpensItAndLeavesTheBubbleUnpressed() throws Exception {
        FriendChatActivity chat = openChat();
        type(chat, "https://site.example/");
        assertTrue(idleUntil(() -> chat.findViewById(net.evdenex.imui.msglist.R.id.aurora_tv_msgitem_message) != null, 100, 50));
        android.widget.TextView bubble = chat.findViewById(net.evdenex.imui.msglist.R.id.aurora_tv_msgitem_message);
        float x = bubble.getTotalPaddingLeft() + 2, y = bubble.getTotalPaddingTop() + 2;   // on the link's first letter
        bubble.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(150));      // the finger rests a moment
        bubble.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 150, android.view.MotionEvent.ACTION_UP, x, y, 0));

        assertEquals(WebActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(bubble.isPressed());
    }

    @Test
    public void messageMenuCopyPutsTheTextOnTheClipboardAndDeleteRemovesIt() throws Exception {
        FriendChatActivity chat = openChat();
        type(chat, "copy me");
        assertTrue(idleUntil(() -> chat.findViewById(net.evdenex.imui.msglist.R.id.aurora_tv_msgitem_message) != null, 100, 50));
        String session = lastStored().getSessionid();

        pickFromMessageMenu(chat, R.string.msg_long_click_menu_copy);
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) chat.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        androidx.recyclerview.widget.RecyclerView list = ((ChatView) chat.findViewById(R.id.chat_view)).getMessageListView();
        int shown = list.getAdapter().getItemCount();
        pickFromMessageMenu(chat, R.string.msg_long_click_menu_delete);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        assertEquals(shown - 1, list.getAdapter().getItemCount());
        assertEquals(null, chat.findViewById(net.evdenex.imui.msglist.R.id.aurora_tv_msgitem_message));
        assertEquals(null, db.getChatDao().getMessageBySessionId(peer.uid, session));
    }

    @Test
    public void textSentWhileTheAppWasAwayArrivesWhenItConnectsAgain() throws Exception {
        service.disconnect2TcpServer();
        assertTrue(LocalBackend.await(() -> !b.link.isOnline(me.uid)));
        com.solrerel.voice.network.GUID session = com.solrerel.voice.network.GUID.randomGUID();
        try (LinkPeer other = new LinkPeer(b.link.port(), peer.uid, b.store.issueToken(peer))) {
            assertTrue(LocalBackend.await(() -> b.link.isOnline(peer.uid)));
            byte[] text = "call me".getBytes(StandardCharsets.UTF_8);
            fromFriend(other, session, Payload.EvdenexMsg.PayloadType.Text, text);
            assertTrue("kept for the app", LocalBackend.await(() -> b.store.offline.containsKey(me.uid)));
        }
        assertFalse(db.getChatDao().hasSession(session.toString()));

        service.reconnect();

        // the app asks for what waited 500 ms after it is back on the link
        for (int i = 0; i < 100 && !db.getChatDao().hasSession(session.toString()); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("arrived after connecting", db.getChatDao().hasSession(session.toString()));
        assertFalse(b.store.offline.containsKey(me.uid));
    }

    @Test
    public void emptyTextIsNotSent() throws Exception {
        Intent intent = new Intent(EvdenexIMApp.getInstance(), FriendChatActivity.class).putExtra("KEY_USER_FRIEND_KEY", peer.uid);
        FriendChatActivity chat = Robolectric.buildActivity(FriendChatActivity.class, intent).setup().get();

        assertFalse(chat.menuClickListener.onSendTextMessage(""));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(db.getChatDao().getMessagePage(peer.uid, 1, 1, 20, 0).isEmpty());
    }

    @Test
    public void anEmojiTappedInTheEmojiPanelLandsInTheFieldAtTheCursor() throws Exception {
        FriendChatActivity chat = openChat();
        android.widget.EditText field = ((ChatView) chat.findViewById(R.id.chat_view)).getChatInputView().getInputView();
        assertFalse("the chat opens in talk mode", field.isShown());
        field.setText("see you");
        field.setSelection(3);

        chat.findViewById(net.evdenex.imui.chatinput.R.id.aurora_menuitem_ib_emoji).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.widget.GridView panel = chat.findViewById(net.evdenex.imui.chatinput.R.id.gv_emotion);
        assertTrue("the field is shown", field.isShown());
        assertTrue("the emoji panel is shown", panel.isShown());
        shadowOf(panel).clickFirstItemContainingText("🌙");

        assertEquals("see🌙 you", field.getText().toString());
    }

    @Test
    public void textInAGroupReachesTheOtherMember() throws Exception {
        long groupId = groupWithPeer("team");
        try (LinkPeer other = new LinkPeer(b.link.port(), peer.uid, b.store.issueToken(peer))) {
            assertTrue(LocalBackend.await(() -> b.link.isOnline(peer.uid)));
            GroupChatActivity chat = openGroupChat(groupId);

            type(chat, "all here?");

            assertTrue("fanned out to the member", LocalBackend.await(() -> other.text(Payload.EvdenexMsg.TargetType.ToGroup) != null));
            Payload.EvdenexMsg m = other.text(Payload.EvdenexMsg.TargetType.ToGroup);
            assertEquals(groupId, m.getSourceGroupId());
            assertEquals(me.uid, m.getSourceId());
            assertEquals("all here?", m.getPayloadBytes().toStringUtf8());
        }
    }

    @Test
    public void theChatsListNamesTheFriendAndTheGroupItTalkedTo() throws Exception {
        long groupId = groupWithPeer("team");
        type(openChat(), "hi");
        type(openGroupChat(groupId), "all here?");
        assertTrue(LocalBackend.await(() -> db.getRecentChatDao().exists(peer.uid, 1) && db.getRecentChatDao().exists(groupId, 2)));
        EvdenexIMApp app = EvdenexIMApp.getInstance();
        java.util.Map<Long, String> names = new java.util.HashMap<>();
        app.loadMessagesInBackground(0, 20);   // what the chats tab shows
        assertTrue(LocalBackend.await(() -> {
            Object[] loaded = app.resultLiveData.getValue();
            for (Object row : loaded == null ? List.of() : (List<?>) loaded[0]) {
                names.put(((com.solrerel.voice.entity.RecentChatBean) row).getUid(), ((com.solrerel.voice.entity.RecentChatBean) row).getName());
            }
            return names.containsKey(peer.uid) && names.containsKey(groupId);
        }));
        assertEquals("peer", names.get(peer.uid));
        assertEquals("team", names.get(groupId));
    }

    /** A group of me and the peer, made through the backend as the app's create-group call makes it; its id. */
    private long groupWithPeer(String name) throws Exception {
        JSONObject group = post("/app/userGroup/v1/addGroup", "token=" + me.token + "&groupName=" + name + "&groupIcon=&userIds=["
                + peer.uid + "]&userRoles={}&anonymous=0");
        return group.getJSONObject("data").getLong("gId");
    }

    private GroupChatActivity openGroupChat(long groupId) throws Exception {
        Intent intent = new Intent(EvdenexIMApp.getInstance(), GroupChatActivity.class).putExtra("KEY_GROUP_ID_DATA", groupId);
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, intent).setup().get();
        LocalBackend.await(() -> chat.joined);
        return chat;
    }

    private FriendChatActivity openChat() {
        Intent intent = new Intent(EvdenexIMApp.getInstance(), FriendChatActivity.class).putExtra("KEY_USER_FRIEND_KEY", peer.uid);
        return Robolectric.buildActivity(FriendChatActivity.class, intent).setup().get();
    }

    /** Idles the main looper (the app's clock) in steps until the condition holds or the time is up. */
    private static boolean idleUntil(java.util.function.BooleanSupplier condition, long stepMs, int steps) throws Exception {
        for (int i = 0; i < steps && !condition.getAsBoolean(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(stepMs));
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** The friend list's row showing this name, once laid out. */
    private static android.view.View rowOf(me.yokeyword.indexablerv.IndexableLayout list, String name) {
        androidx.recyclerview.widget.RecyclerView rows = list.getRecyclerView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.widget.TextView shown = rows.getChildAt(i).findViewById(R.id.TextView_name);
            if (shown != null && name.contentEquals(shown.getText())) return rows.getChildAt(i);
        }
        return null;
    }

    private EvdenexMsgBean lastStored() {
        List<EvdenexMsgBean> page = db.getChatDao().getMessagePage(peer.uid, 1, 1, 20, 0);
        return page.isEmpty() ? null : page.get(page.size() - 1);
    }

    /** A message of one part that the friend's app sends this app over its link. */
    private static void fromFriend(LinkPeer other, GUID session, Payload.EvdenexMsg.PayloadType type, byte[] bytes)
            throws Exception {
        other.send(Payload.EvdenexMsg.newBuilder().setSourceId(other.uid).setTargetId(EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong())
                .setTargetType(Payload.EvdenexMsg.TargetType.ToUser)
                .setSessionIdLeast(session.getLeast()).setSessionIdMost(session.getMost())
                .setTimeStamp(System.currentTimeMillis()).setPartNumber(0xF0000001)
                .setPayloadType(type)
                .setPayloadLen(bytes.length).setPayloadBytes(com.google.protobuf.ByteString.copyFrom(bytes)).build());
    }

    /** A text the friend sends the app; waits until the open chat shows it. */
    private static void receive(LinkPeer other, android.app.Activity chat, String words) throws Exception {
        GUID session = GUID.randomGUID();
        byte[] text = words.getBytes(StandardCharsets.UTF_8);
        fromFriend(other, session, Payload.EvdenexMsg.PayloadType.Text, text);
        assertTrue(idleUntil(() -> chat.findViewById(net.evdenex.imui.msglist.R.id.aurora_tv_msgitem_message) != null, 100, 50));
    }

    /** Hands a screen's result back to the chat that asked for it, as the system does when it finishes. */
    private static void returnResult(android.app.Activity chat, android.app.Activity picker) {
        org.robolectric.shadows.ShadowActivity p = shadowOf(picker);
        shadowOf(chat).receiveResult(picker.getIntent(), p.getResultCode(), p.getResultIntent());
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    @Test
    public void voiceHeldOnTheTalkButtonReachesTheFriendAndIsStored() throws Exception {
        LocalBackend.microphone();
        try (LinkPeer other = new LinkPeer(b.link.port(), peer.uid, b.store.issueToken(peer))) {
            assertTrue(LocalBackend.await(() -> b.link.isOnline(peer.uid)));
            FriendChatActivity chat = openChat();
            android.view.View talk = ((ChatView) chat.findViewById(R.id.chat_view)).getChatInputView().getRecordVoiceButton();

            talk.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
            Thread.sleep(1500);
            talk.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 10, 0));

            assertTrue("the closing part reached the friend", LocalBackend.await(() -> {
                List<Payload.EvdenexMsg> parts = other.of(Payload.EvdenexMsg.PayloadType.Audio);
                return !parts.isEmpty() && (parts.get(parts.size() - 1).getPartNumber() & 0xF0000000) == 0xF0000000;
            }));
            List<Payload.EvdenexMsg> parts = other.of(Payload.EvdenexMsg.PayloadType.Audio);
            assertEquals(me.uid, parts.get(0).getSourceId());
            assertEquals(400, parts.get(0).getPayloadLen());   // ten 40-byte opus frames a part
            assertTrue(idleUntil(() -> lastStored() != null, 100, 50));
            EvdenexMsgBean stored = lastStored();
            assertEquals(IMessage.MessageType.SEND_VOICE.ordinal(), stored.getMessagetype());
            assertEquals(parts.get(0).getSessionId(), stored.getSessionid());
            assertTrue("recording kept", new java.io.File(stored.getMediaFilePath()).length() > 0);
        } finally {
            org.robolectric.shadows.ShadowAudioRecord.clearSource();
        }
    }

    @Test
    public void voiceFromTheFriendIsStoredAndPlaysWhenTapped() throws Exception {
        // the tone the player ends a message with (res/raw), as the platform's media service would know it
        List<android.media.MediaPlayer> tones = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(300, 0));
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> tones.add(player));
        try (LinkPeer other = new LinkPeer(b.link.port(), peer.uid, b.store.issueToken(peer))) {
            FriendChatActivity chat = openChat();
            // more rows than the screen holds, the newest at the bottom
            for (int i = 0; i < 12; i++) type(chat, "row " + i);
            assertTrue(idleUntil(() -> db.getChatDao().getMessagePage(peer.uid, 1, 1, 20, 0).size() == 12, 100, 50));
            String session = other.talk(me.uid, 50);
            assertTrue("stored as received voice", idleUntil(() -> db.getChatDao().getMessageBySessionId(peer.uid, session) != null
                    && db.getChatDao().getMessageBySessionId(peer.uid, session).getMessagetype() == IMessage.MessageType.RECEIVE_VOICE.ordinal(), 100, 100));
            android.view.View row = null;
            for (int i = 0; i < 100 && row == null; i++) {
                idleUntil(() -> false, 100, 1);
                row = chat.findViewById(net.evdenex.imui.msglist.R.id.aurora_iv_msgitem_voice_anim);
            }
            assertTrue("the row shows", row != null);
            // the live playback of the arriving message is over before the tap
            assertTrue(idleUntil(() -> !unnamed.VoicePlayerManager.getInstance().isBusy(), 100, 150));
            tones.clear();
            ((android.view.View) row.getParent()).findViewById(net.evdenex.imui.msglist.R.id.aurora_tv_msgitem_message).performClick();
            // played to its end, where the closing tone starts (and, played, is released)
            assertTrue("the tapped message plays", idleUntil(() -> !tones.isEmpty() && java.util.EnumSet.of(
                    org.robolectric.shadows.ShadowMediaPlayer.State.STARTED, org.robolectric.shadows.ShadowMediaPlayer.State.END)
                    .contains(shadowOf(tones.get(0)).getState()), 100, 100));
        }
    }

    @Test
    public void textThatFailedWhileTheLinkWasDownIsSentAgainFromItsRetryButton() throws Exception {
        try (LinkPeer other = new LinkPeer(b.link.port(), peer.uid, b.store.issueToken(peer))) {
            assertTrue(LocalBackend.await(() -> b.link.isOnline(peer.uid)));
            FriendChatActivity chat = openChat();
            service.disconnect2TcpServer();
            assertTrue(LocalBackend.await(() -> !b.link.isOnline(me.uid)));

            type(chat, "ping");
            // the app waits a minute for its link, then marks the text failed
            for (int i = 0; i < 150 && lastStored().getMessagestatus() != IMessage.MessageStatus.SEND_FAILED.ordinal(); i++) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
                Thread.sleep(500);
            }
            assertEquals(IMessage.MessageStatus.SEND_FAILED.ordinal(), lastStored().getMessagestatus());
            String session = lastStored().getSessionid();
            assertEquals(null, other.text(Payload.EvdenexMsg.TargetType.ToUser));

            service.reconnect();
            assertTrue(LocalBackend.await(() -> b.link.isOnline(me.uid)));
            // the phone is online again (the app checks before it retries)
            android.net.ConnectivityManager cm = (android.net.ConnectivityManager) EvdenexIMApp.getInstance()
                    .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
            android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            android.view.View retry = chat.findViewById(net.evdenex.imui.msglist.R.id.aurora_ib_msgitem_resend);
            assertEquals(android.view.View.VISIBLE, retry.getVisibility());
            assertTrue("the control shows", ((android.widget.ImageButton) retry).getDrawable() != null);
            retry.performClick();

            assertTrue("sent again", LocalBackend.await(() -> other.text(Payload.EvdenexMsg.TargetType.ToUser) != null));
            assertEquals("ping", other.text(Payload.EvdenexMsg.TargetType.ToUser).getPayloadBytes().toStringUtf8());
            assertTrue(other.text(Payload.EvdenexMsg.TargetType.ToUser).getIsNRT());
            assertTrue("acknowledged", idleUntil(() -> db.getChatDao().getMessageStatus(session)
                    == IMessage.MessageStatus.SEND_SUCCEED.ordinal(), 100, 100));
        }
    }

    @Test
    public void messageForwardedThroughThePickerReachesTheChosenFriendAndGroup() throws Exception {
        Store.Account third = b.store.createAccount(null, "pw", "third");
        befriend(third);
        long groupId = groupWithPeer("team");
        try (LinkPeer other = new LinkPeer(b.link.port(), peer.uid, b.store.issueToken(peer));
             LinkPeer chosen = new LinkPeer(b.link.port(), third.uid, b.store.issueToken(third))) {
            assertTrue(LocalBackend.await(() -> b.link.isOnline(peer.uid) && b.link.isOnline(third.uid)));
            openGroupChat(groupId).finish();   // the app keeps the group once its chat has opened
            FriendChatActivity chat = openChat();
            // a text the friend sent, forwarded to another friend
            receive(other, chat, "meet at the gate");

            chat.findViewById(net.evdenex.imui.msglist.R.id.aurora_tv_msgitem_message).performLongClick();
            android.view.WindowManagerGlobal wm = android.view.WindowManagerGlobal.getInstance();
            String[] roots = wm.getViewRootNames();
            assertTrue(com.solrerel.voice.AppStart.clickText(wm.getRootView(roots[roots.length - 1]),
                    chat.getString(R.string.msg_long_click_menu_forward)));
            Intent asked = shadowOf(chat).getNextStartedActivity();
            assertEquals(ChatTrans2OtherActivity.class.getName(), asked.getComponent().getClassName());
            ChatTrans2OtherActivity picker = Robolectric.buildActivity(ChatTrans2OtherActivity.class, asked).setup().get();
            com.solrerel.voice.module.speaker.chat.view.ChatTrans2FriendListView friends = picker.findViewById(R.id.FriendListView);
            assertTrue("the friends are offered", idleUntil(() -> rowOf(friends, third.nickName) != null, 100, 50));
            // the user taps the friend's row, then the screen's confirm button
            rowOf(friends, third.nickName).performClick();
            assertEquals(java.util.Collections.singletonList(third.uid), friends.getSelUsers());
            // and the group's row, as a user taps it
            android.view.View groups = picker.findViewById(R.id.GroupListView);
            assertTrue("the groups are offered", idleUntil(() -> com.solrerel.voice.module.speaker.ContactsTestSupport.find(groups, "team") != null, 100, 50));
            com.solrerel.voice.module.speaker.ContactsTestSupport.tap(groups, "team");
            picker.findViewById(R.id.nav_search_txt).performClick();
            assertTrue(picker.isFinishing());
            // the system hands the picker's result back to the chat
            shadowOf(chat).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            org.robolectric.shadows.ShadowLooper.idleMainLooper();

            assertTrue("forwarded", LocalBackend.await(() -> chosen.text(Payload.EvdenexMsg.TargetType.ToUser) != null));
            assertEquals("meet at the gate", chosen.text(Payload.EvdenexMsg.TargetType.ToUser).getPayloadBytes().toStringUtf8());
            assertTrue("forwarded to the group", LocalBackend.await(() -> other.text(Payload.EvdenexMsg.TargetType.ToGroup) != null));
            assertEquals(groupId, other.text(Payload.EvdenexMsg.TargetType.ToGroup).getSourceGroupId());
            assertEquals("meet at the gate", other.text(Payload.EvdenexMsg.TargetType.ToGroup).getPayloadBytes().toStringUtf8());
        }
    }

    @Test
    public void theFriendsCardRecommendedFromHisPageReachesTheChosenFriend() throws Exception {
        Store.Account third = b.store.createAccount(null, "pw", "third");
        befriend(third);
        try (LinkPeer chosen = new LinkPeer(b.link.port(), third.uid, b.store.issueToken(third))) {
            assertTrue(LocalBackend.await(() -> b.link.isOnline(third.uid)));
            // the friend's page, its menu's "recommend to a friend"
            com.solrerel.voice.module.speaker.friend.FriendInfoActivity info = Robolectric.buildActivity(
                    com.solrerel.voice.module.speaker.friend.FriendInfoActivity.class,
                    new Intent(EvdenexIMApp.getInstance(), com.solrerel.voice.module.speaker.friend.FriendInfoActivity.class)
                            .putExtra("KEY_DATA", peer.uid)).setup().get();
            assertTrue(idleUntil(() -> com.solrerel.voice.module.speaker.ContactsTestSupport.find(info.getWindow().getDecorView(), "peer") != null, 100, 50));
            info.findViewById(R.id.Nav_right_icon).performClick();
            com.solrerel.voice.module.speaker.ContactsTestSupport.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                    info.getString(R.string.friend_info_recommend_him_to_a_friend));
            Intent asked = shadowOf(info).getNextStartedActivity();
            ChatTrans2OtherActivity picker = Robolectric.buildActivity(ChatTrans2OtherActivity.class, asked).setup().get();
            com.solrerel.voice.module.speaker.chat.view.ChatTrans2FriendListView friends = picker.findViewById(R.id.FriendListView);
            assertTrue(idleUntil(() -> rowOf(friends, third.nickName) != null, 100, 50));
            // the user taps the friend's row, then the card dialog's confirm button
            rowOf(friends, third.nickName).performClick();
            android.view.View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertTrue(com.solrerel.voice.AppStart.clickText(dialog, picker.getString(R.string.common_confirm)));

            assertTrue("the card is delivered", LocalBackend.await(() -> !chosen.of(Payload.EvdenexMsg.PayloadType.NameCard).isEmpty()));
            JSONObject card = new JSONObject(chosen.of(Payload.EvdenexMsg.PayloadType.NameCard).get(0).getPayloadBytes().toStringUtf8());
            assertEquals(String.valueOf(peer.uid), card.getString("idStr"));
        }
    }

    @Test
    public void aCardFromTheFriendOpensThePersonsPageWhenTapped() throws Exception {
        Store.Account carol = b.store.createAccount(null, "pw", "carol");
        FriendChatActivity chat = openChat();
        try (LinkPeer other = new LinkPeer(b.link.port(), peer.uid, b.store.issueToken(peer))) {
            // the card as the friend's app sends it from its picker
            GUID session = GUID.randomGUID();
            byte[] card = new JSONObject().put("idStr", String.valueOf(carol.uid)).put("nmIdStr", String.valueOf(carol.uid))
                    .put("nameStr", "carol").put("imageStr", "").toString().getBytes(StandardCharsets.UTF_8);
            fromFriend(other, session, Payload.EvdenexMsg.PayloadType.NameCard, card);
            assertTrue("the card shows", idleUntil(() -> com.solrerel.voice.module.speaker.ContactsTestSupport.find(
                    chat.getWindow().getDecorView(), "carol") != null, 100, 50));
        }

        com.solrerel.voice.module.speaker.ContactsTestSupport.tap(chat.getWindow().getDecorView(), "carol");

        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals(com.solrerel.voice.module.speaker.friend.FriendInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(carol.uid, opened.getLongExtra("KEY_DATA", 0));
    }

    @Test
    public void imagePickedFromTheAlbumIsUploadedAndItsAddressSent() throws Exception {
        java.io.File png = com.solrerel.voice.AppStart.picture(new java.io.File(EvdenexIMApp.getInstance().getCacheDir(), "picked.png"),
                64, 48, android.graphics.Color.RED);
        try (LinkPeer other = new LinkPeer(b.link.port(), peer.uid, b.store.issueToken(peer))) {
            assertTrue(LocalBackend.await(() -> b.link.isOnline(peer.uid)));
            FriendChatActivity chat = openChat();

            // what the album picker's result hands the chat for one picked image
            FriendChatActivity.sendPickedMedia(chat, png.getAbsolutePath(), null, 1);

            assertTrue("address sent", idleUntil(() -> !other.of(Payload.EvdenexMsg.PayloadType.Picture).isEmpty(), 100, 100));
            String url = other.of(Payload.EvdenexMsg.PayloadType.Picture).get(0).getPayloadBytes().toStringUtf8();
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            assertTrue("the upload is served", c.getInputStream().readAllBytes().length > 0);
            assertEquals(IMessage.MessageType.SEND_IMAGE.ordinal(), lastStored().getMessagetype());
        }
    }

    @Test
    public void pictureFromTheFriendShowsInItsBubble() throws Exception {
        java.io.File png = com.solrerel.voice.AppStart.picture(new java.io.File(EvdenexIMApp.getInstance().getCacheDir(), "friend.png"),
                90, 150, android.graphics.Color.BLUE);
        GUID session = GUID.randomGUID();
        String url = com.solrerel.voice.AppStart.upload(png, session);
        assertTrue("uploaded", url != null);
        FriendChatActivity chat = openChat();
        try (LinkPeer other = new LinkPeer(b.link.port(), peer.uid, b.store.issueToken(peer))) {
            byte[] link = url.getBytes(StandardCharsets.UTF_8);
            fromFriend(other, session, Payload.EvdenexMsg.PayloadType.Picture, link);
            // the bubble shows the picture decoded from its download, not the placeholder or error image (resources)
            assertTrue(idleUntil(() -> {
                android.widget.ImageView shown = chat.findViewById(net.evdenex.imui.msglist.R.id.iv_picture);
                return shown != null && shown.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                        && shadowOf(((android.graphics.drawable.BitmapDrawable) shown.getDrawable()).getBitmap()).getCreatedFromResId() == -1;
            }, 100, 100));
        }
        // downloaded with the upload's cipher undone
        java.io.File copy = com.solrerel.voice.util.StorageUtils.getPicturesFile(session.toString());
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(png.toPath()), java.nio.file.Files.readAllBytes(copy.toPath())));
        assertEquals(IMessage.MessageType.RECEIVE_IMAGE.ordinal(), lastStored().getMessagetype());
        assertEquals("[Picture]", db.getRecentChatDao().getRecentChat(peer.uid, 1).getContent());
        // the server is told once that the app has it
        assertEquals(1, b.store.clientReplies.stream().filter((me.uid + " " + session)::equals).count());
        // a received row offers no resend control
        assertFalse(chat.findViewById(net.evdenex.imui.msglist.R.id.aurora_ib_msgitem_resend).isShown());
    }

    @Test
    public void locationPickedOnTheMapIsSentWithItsCoordinates() throws Exception {
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        here.setTime(System.currentTimeMillis());
        android.location.LocationManager lm = (android.location.LocationManager) EvdenexIMApp.getInstance()
                .getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);
        try (LinkPeer other = new LinkPeer(b.link.port(), peer.uid, b.store.issueToken(peer))) {
            assertTrue(LocalBackend.await(() -> b.link.isOnline(peer.uid)));
            FriendChatActivity chat = openChat();
            chat.findViewById(net.evdenex.imui.chatinput.R.id.aurora_menuitem_ib_more).performClick();
            chat.findViewById(net.evdenex.imui.chatinput.R.id.btn_location).performClick();
            Intent asked = shadowOf(chat).getNextStartedActivity();
            SelectLocationActivity picker = Robolectric.buildActivity(SelectLocationActivity.class, asked).setup().get();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

            picker.findViewById(R.id.tv_send).performClick();
            returnResult(chat, picker);

            assertTrue("sent", LocalBackend.await(() -> !other.of(Payload.EvdenexMsg.PayloadType.LocationPoint).isEmpty()));
            JSONObject sent = new JSONObject(other.of(Payload.EvdenexMsg.PayloadType.LocationPoint).get(0).getPayloadBytes().toStringUtf8());
            assertEquals(31.2304, sent.getDouble("latitude"), 1e-6);
            assertEquals(121.4737, sent.getDouble("longitude"), 1e-6);
            assertEquals(IMessage.MessageType.SEND_LOCATION.ordinal(), lastStored().getMessagetype());

            // the chat shows it with no check box beside it (nothing is being selected), and a tap on its map opens it
            assertTrue(idleUntil(() -> chat.findViewById(net.evdenex.imui.msglist.R.id.iv_map) != null
                    && chat.findViewById(net.evdenex.imui.msglist.R.id.iv_map).isShown(), 100, 50));
            android.view.View map = chat.findViewById(net.evdenex.imui.msglist.R.id.iv_map);
            assertFalse("no check box outside selection", messageRow(map).findViewById(net.evdenex.imui.msglist.R.id.cb_sel).isShown());
            com.solrerel.voice.module.speaker.ContactsTestSupport.tap(map);
            Intent opened = shadowOf(chat).getNextStartedActivity();
            assertEquals(LocationActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(31.2304, new JSONObject(opened.getStringExtra("key_location_data")).getDouble("latitude"), 1e-6);

            // on the location screen, 导航 and then 百度地图 start that app's route to the converted point, from here
            LocationActivity screen = Robolectric.buildActivity(LocationActivity.class, opened).setup().get();
            android.view.View root = screen.findViewById(android.R.id.content);
            assertTrue(com.solrerel.voice.module.speaker.ContactsTestSupport.find(root, "导航") != null);
            com.solrerel.voice.module.speaker.ContactsTestSupport.tap(screen.findViewById(R.id.ib_navigation));
            com.solrerel.voice.module.speaker.ContactsTestSupport.tap(
                    org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "百度地图");
            Intent route = shadowOf(EvdenexIMApp.getInstance()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, route.getAction());
            android.net.Uri uri = route.getData();
            assertEquals(uri.toString(), "baidumap", uri.getScheme());
            double[] bd = unnamed.NavigationUtils.convertCoordinate(121.4737, 31.2304);
            assertEquals(bd[1] + "," + bd[0], uri.getQueryParameter("destination"));
            assertEquals(uri.toString(), null, uri.getQueryParameter("origin"));
        }
    }

    /** The message list's row holding this view. */
    private static android.view.View messageRow(android.view.View view) {
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) view = (android.view.View) view.getParent();
        return view;
    }

    @Test
    public void typingAtInAGroupListsTheMembersWithEveryoneForItsOwnerAndSendsTheMention() throws Exception {
        long groupId = groupWithPeer("crew");
        try (LinkPeer other = new LinkPeer(b.link.port(), peer.uid, b.store.issueToken(peer))) {
            assertTrue(LocalBackend.await(() -> b.link.isOnline(peer.uid)));
            GroupChatActivity chat = openGroupChat(groupId);
            ChatView view = chat.findViewById(R.id.chat_view);

            view.getChatInputView().getInputView().setText("@");
            Intent asked = shadowOf(chat).getNextStartedActivity();
            assertEquals(SelectAtUserActivity.class.getName(), asked.getComponent().getClassName());
            assertTrue("the owner may mention everyone", asked.getBooleanExtra("KEY_GROUP_IS_ADMIN_DATA", false));
            SelectAtUserActivity picker = Robolectric.buildActivity(SelectAtUserActivity.class, asked).setup().get();
            androidx.recyclerview.widget.RecyclerView members = picker.findViewById(R.id.groupMemberListView);
            assertTrue(idleUntil(() -> members.getAdapter() != null && members.getAdapter().getItemCount() >= 2, 100, 50));
            members.measure(0, 0);
            members.layout(0, 0, 720, 1280);
            // everyone first, then the members but oneself
            android.widget.TextView first = members.getChildAt(0).findViewById(R.id.tv_name);
            assertEquals(picker.getString(R.string.str_all_txt), first.getText().toString());
            assertEquals(2, members.getAdapter().getItemCount());
            members.getChildAt(1).performClick();
            returnResult(chat, picker);

            chat.findViewById(net.evdenex.imui.chatinput.R.id.aurora_menuitem_ib_send).performClick();

            assertTrue("mention sent", LocalBackend.await(() -> !other.of(Payload.EvdenexMsg.PayloadType.TextAt).isEmpty()));
            JSONObject at = new JSONObject(other.of(Payload.EvdenexMsg.PayloadType.TextAt).get(0).getPayloadBytes().toStringUtf8());
            assertTrue(at.toString(), at.toString().contains(String.valueOf(peer.uid)));
        }
    }

    @Test
    public void recordsFoundByDateAreEveryMessageOfTheChatInTheRange() throws Exception {
        FriendChatActivity chat = openChat();
        try (LinkPeer other = new LinkPeer(b.link.port(), peer.uid, b.store.issueToken(peer))) {
            assertTrue(LocalBackend.await(() -> b.link.isOnline(peer.uid)));
            for (int i = 0; i < 4; i++) {
                receive(other, chat, "from the friend " + i);
                type(chat, "from the app " + i);
            }
            // the friend stays online until all eight are stored
            assertTrue(idleUntil(() -> db.getChatDao().getMessagePage(peer.uid, 1, 1, 20, 0).size() == 8, 100, 50));
        }
        Intent intent = new Intent(EvdenexIMApp.getInstance(), FindChatRecordActivity.class).putExtra("id", peer.uid).putExtra("type", 1);
        FindChatRecordActivity records = Robolectric.buildActivity(FindChatRecordActivity.class, intent).setup().get();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.view.View popup = records.getDatePopup().getContentView();
        // each date as its picker offers it (the chat's first hour, its last minute), confirmed
        for (int id : new int[]{R.id.tv_start_date, R.id.tv_end_date}) {
            popup.findViewById(id).performClick();
            assertTrue(com.solrerel.voice.AppStart.clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                    records.getString(android.R.string.ok)));
        }
        popup.findViewById(R.id.btn_search).performClick();

        androidx.recyclerview.widget.RecyclerView list = records.findViewById(R.id.msg_list);
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() > 0, 100, 50));
        assertEquals(8, list.getAdapter().getItemCount());
    }

    @Test
    public void aTemporaryCodeKeepsItsNameAndItsEnableSwitch() throws Exception {
        Intent create = new Intent(EvdenexIMApp.getInstance(), CreateTempQrCodeActivity.class).putExtra("extra_key_type", 1);
        CreateTempQrCodeActivity screen = Robolectric.buildActivity(CreateTempQrCodeActivity.class, create).setup().get();
        screen.findViewById(R.id.ikv_qr_code_name).performClick();
        Intent asked = shadowOf(screen).getNextStartedActivity();
        com.solrerel.voice.module.speaker.user.EditNicknameActivity editor = Robolectric.buildActivity(
                com.solrerel.voice.module.speaker.user.EditNicknameActivity.class, asked).setup().get();
        ((android.widget.EditText) editor.findViewById(R.id.EditText_nickname)).setText("Parking P3");
        editor.findViewById(R.id.Nav_right_txt).performClick();
        assertTrue("the editor hands the name back", idleUntil(editor::isFinishing, 100, 50));
        shadowOf(screen).receiveResult(asked, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        screen.findViewById(R.id.Nav_right_txt).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        JSONObject[] list = new JSONObject[1];
        assertTrue(LocalBackend.await(() -> {
            try {
                list[0] = post("/app/chat/v1/getUserCodeList", "token=" + me.token);
                return list[0].getJSONArray("data").length() == 1;
            } catch (Exception e) {
                return false;
            }
        }));
        TempSessionQrCodeActivity codes = Robolectric.buildActivity(TempSessionQrCodeActivity.class).setup().get();
        androidx.recyclerview.widget.RecyclerView rows = codes.findViewById(R.id.rv_temp_qr_code);
        assertTrue("the row listed", idleUntil(() -> rows.getAdapter().getItemCount() == 1, 100, 50));
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        assertEquals("Parking P3", ((android.widget.TextView) rows.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("created with its switch on", 1, list[0].getJSONArray("data").getJSONObject(0).getInt("codeState"));
    }

    @Test
    public void aReopenedChatShowsItsHistoryOldestAtTheTopAndANewMessageInView() throws Exception {
        FriendChatActivity before = openChat();
        for (int i = 0; i < 12; i++) {
            type(before, "row " + i);
            Thread.sleep(3);   // each its own time
        }
        assertTrue(idleUntil(() -> db.getChatDao().getMessagePage(peer.uid, 1, 1, 20, 0).size() == 12, 100, 50));
        try (LinkPeer other = new LinkPeer(b.link.port(), peer.uid, b.store.issueToken(peer))) {
            FriendChatActivity chat = openChat();
            androidx.recyclerview.widget.RecyclerView list = ((ChatView) chat.findViewById(R.id.chat_view)).getMessageListView();
            androidx.recyclerview.widget.LinearLayoutManager rows = (androidx.recyclerview.widget.LinearLayoutManager) list.getLayoutManager();
            idleUntil(() -> false, 100, 5);
            assertTrue("more rows than the screen holds", rows.findFirstVisibleItemPosition() > 0);
            java.util.List<String> shown = shownTexts(list);
            java.util.List<String> inOrder = new java.util.ArrayList<>(shown);
            inOrder.sort(java.util.Comparator.comparingInt(t -> Integer.parseInt(t.substring(4))));
            assertEquals("oldest at the top", inOrder, shown);
            assertEquals("the newest at the bottom, in view", 11, rows.findLastCompletelyVisibleItemPosition());
            assertEquals("row 11", shown.get(shown.size() - 1));

            receive(other, chat, "row 12");
            assertTrue("the new message in view", idleUntil(() -> rows.findLastCompletelyVisibleItemPosition() == 12, 100, 20));
            assertEquals("row 12", shownTexts(list).get(shownTexts(list).size() - 1));
        }
    }

    /** The texts of the message rows laid out in the list, top to bottom. */
    private static List<String> shownTexts(androidx.recyclerview.widget.RecyclerView list) {
        java.util.TreeMap<Integer, String> byTop = new java.util.TreeMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.TextView t = list.getChildAt(i).findViewById(net.evdenex.imui.msglist.R.id.aurora_tv_msgitem_message);
            if (t != null) byTop.put(list.getChildAt(i).getTop(), t.getText().toString());
        }
        return new java.util.ArrayList<>(byTop.values());
    }

    private JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + b.http.port() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void loadingMoreChatsAfterAShortListBringsNoneAgain() throws Exception {
        long groupId = groupWithPeer("team");
        type(openChat(), "hi");
        type(openGroupChat(groupId), "all here?");
        assertTrue(LocalBackend.await(() -> db.getRecentChatDao().exists(peer.uid, 1) && db.getRecentChatDao().exists(groupId, 2)));
        EvdenexIMApp app = EvdenexIMApp.getInstance();
        app.loadMessagesInBackground(2, 200);   // the list's bottom, after a first batch of both chats
        assertTrue(LocalBackend.await(() -> app.resultLiveData.getValue() != null && (Boolean) app.resultLiveData.getValue()[1]));
        assertEquals(List.of(), app.resultLiveData.getValue()[0]);
    }

    @Test
    public void aLocationRequestToAnOfflineFriendThatGetsNoAnswerEndsWithTheOfflineNotice() throws Exception {
        FriendChatActivity chat = openChat();
        chat.requestLocation(null);
        assertTrue("the request waits", idleUntil(() -> chat.progressHud != null && chat.progressHud.isShowing(), 100, 50));

        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));

        assertEquals(null, chat.progressHud);
        assertEquals(chat.getString(R.string.str_user_offline_can_not_request_friend_location),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLocationRequestThatReachesTheFriendLaterOpensHisLocation() throws Exception {
        FriendChatActivity chat = openChat();
        chat.requestLocation(null);
        assertTrue("the request is sent", idleUntil(() -> lastStored() != null, 100, 50));
        String request = lastStored().getSessionid();
        try (LinkPeer other = new LinkPeer(b.link.port(), peer.uid, b.store.issueToken(peer))) {
            // the friend's app, online again, asks for what came while it was away
            other.send(Payload.EvdenexMsg.newBuilder().setSourceId(peer.uid).setTargetType(Payload.EvdenexMsg.TargetType.ToServer)
                    .setTimeStamp(System.currentTimeMillis()).setPartNumber(0xF0000001)
                    .setPayloadType(Payload.EvdenexMsg.PayloadType.RequestHistory).build());
            assertTrue("it reaches the friend", LocalBackend.await(() -> other.text(Payload.EvdenexMsg.TargetType.ToUser) != null));
            // the friend's app tells the sender it arrived
            fromFriend(other, GUID.randomGUID(), Payload.EvdenexMsg.PayloadType.ArriveFlag, request.getBytes(StandardCharsets.UTF_8));
            assertTrue("his location opens", idleUntil(() -> {
                Intent next = shadowOf(chat).peekNextStartedActivity();
                return next != null && LocationActivity.class.getName().equals(next.getComponent().getClassName());
            }, 100, 80));
            assertEquals(peer.uid, shadowOf(chat).getNextStartedActivity().getLongExtra("key_user_id", -1));
        }
    }

    @Test
    public void deletingATextThatNamesAFileLeavesTheFile() throws Exception {
        java.io.File photo = new java.io.File(EvdenexIMApp.getInstance().getFilesDir(), "photo/2024-05-01-083000.jpg");
        photo.getParentFile().mkdirs();
        java.nio.file.Files.write(photo.toPath(), new byte[]{1, 2, 3});
        FriendChatActivity chat = openChat();
        type(chat, photo.getPath());
        assertTrue(idleUntil(() -> chat.findViewById(net.evdenex.imui.msglist.R.id.aurora_tv_msgitem_message) != null, 100, 50));
        String session = lastStored().getSessionid();

        pickFromMessageMenu(chat, R.string.msg_long_click_menu_delete);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        assertEquals(null, db.getChatDao().getMessageBySessionId(peer.uid, session));
        assertTrue("the file stays", photo.exists());
    }

    /** Voice given up on the talk button while it streams: the recording's threads end without a crash. */
    @Test
    public void voiceGivenUpOnTheTalkButtonEndsWithoutACrash() throws Exception {
        LocalBackend.microphone();
        List<Throwable> crashes = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            FriendChatActivity chat = openChat();
            android.view.View talk = ((ChatView) chat.findViewById(R.id.chat_view)).getChatInputView().getRecordVoiceButton();

            talk.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
            Thread.sleep(1500);
            talk.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_CANCEL, 10, 10, 0));
            Thread.sleep(1000);

            assertTrue(crashes.toString(), crashes.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            org.robolectric.shadows.ShadowAudioRecord.clearSource();
        }
    }

    /** In audit mode a row that showed an unaudited message and is reused for a displayed one selects nothing when tapped. */
    @Test
    public void aRowReusedForADisplayedMessageInAuditModeSelectsNothingWhenTapped() throws Exception {
        GroupChatActivity chat = openGroupChat(groupWithPeer("team"));
        String[] ids = new String[2];
        IMessage.AuditStatus[] statuses = {IMessage.AuditStatus.UNAUDITED, IMessage.AuditStatus.DISPLAYED};
        for (int i = 0; i < 2; i++) {
            com.solrerel.voice.entity.MessageBean m = new com.solrerel.voice.entity.MessageBean("hello " + i, IMessage.MessageType.RECEIVE_TEXT.ordinal());
            m.setUserInfo(new com.solrerel.voice.entity.UserBean(peer.uid, "peer", ""));
            m.setSessionId(ids[i] = GUID.randomGUID().toString());
            m.setAuditStatus(statuses[i]);
            chat.msgAdapter.addToStart(m, false);
        }
        chat.setAuditMode(true);
        net.evdenex.imui.msglist.commons.ViewHolder row = chat.msgAdapter.createViewHolder(
                new android.widget.FrameLayout(chat), IMessage.MessageType.RECEIVE_TEXT.ordinal());
        chat.msgAdapter.bindViewHolder(row, chat.msgAdapter.getMessagePositionById(ids[0]));
        chat.msgAdapter.bindViewHolder(row, chat.msgAdapter.getMessagePositionById(ids[1]));   // the row reused

        row.itemView.findViewById(net.evdenex.imui.msglist.R.id.ll_msg_container).performClick();

        assertFalse(net.evdenex.imui.msglist.messages.ViewHolderController.getInstance().isSelected(ids[0]));
    }

    /** A friend's favourite is still listed, on the screen and from the store, once his user row is gone. */
    @Test
    public void aFavouriteFromAFriendNoLongerStoredIsStillListed() throws Exception {
        post("/app/favorite/v1/addFavorite", "token=" + me.token + "&targetId=" + peer.uid + "&targetType=1&fromUserId=" + peer.uid
                + "&sessionId=" + GUID.randomGUID() + "&payloadType=4&text=keep%20this&timestamp=1&duration=0");
        db.database.getWritableDatabase().execSQL("delete from tb_user where uid=" + peer.uid);

        Intent list = new Intent(EvdenexIMApp.getInstance(), FavoritesActivity.class).putExtra("id", peer.uid).putExtra("type", 1);
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class, list).setup().get();
        assertTrue(idleUntil(() -> ((androidx.recyclerview.widget.RecyclerView) favorites.findViewById(R.id.msg_list)).getAdapter().getItemCount() == 1, 100, 50));
        assertEquals(1, db.getDraftDao().queryFavorites(peer.uid, 1).size());
    }

    /** A short video picked for the chat is uploaded as long as it is, its bytes enciphered with the session id's first 16 characters. */
    @Test
    public void shortVideoPickedIsUploadedAtItsOwnLength() throws Exception {
        byte[] video = new byte[100];
        java.util.Arrays.fill(video, (byte) 7);
        java.io.File file = new java.io.File(EvdenexIMApp.getInstance().getCacheDir(), "short.mp4");
        java.nio.file.Files.write(file.toPath(), video);
        try (LinkPeer other = new LinkPeer(b.link.port(), peer.uid, b.store.issueToken(peer))) {
            assertTrue(LocalBackend.await(() -> b.link.isOnline(peer.uid)));
            FriendChatActivity chat = openChat();

            FriendChatActivity.sendPickedMedia(chat, file.getAbsolutePath(), null, 2);

            assertTrue("address sent", idleUntil(() -> !other.of(Payload.EvdenexMsg.PayloadType.Video).isEmpty(), 100, 100));
            String url = other.of(Payload.EvdenexMsg.PayloadType.Video).get(0).getPayloadBytes().toStringUtf8();
            byte[] served = ((HttpURLConnection) new URL(url).openConnection()).getInputStream().readAllBytes();
            byte[] key = lastStored().getSessionid().substring(0, 16).getBytes(StandardCharsets.UTF_8);
            assertTrue(java.util.Arrays.equals(video, unnamed.ByteXorCipher.xor(served, key)));
        }
    }

    /** A picture whose file is gone, forwarded to the friend, is marked failed rather than left sending. */
    @Test
    public void aPictureForwardedWhoseFileIsGoneIsMarkedFailed() throws Exception {
        FriendChatActivity chat = openChat();
        FriendChatActivity.sendPickedMedia(chat, new java.io.File(EvdenexIMApp.getInstance().getCacheDir(), "gone.png").getPath(), null, 1);
        int failed = IMessage.MessageStatus.SEND_FAILED.ordinal();
        assertTrue(idleUntil(() -> lastStored() != null && db.getChatDao().getMessageStatus(lastStored().getSessionid()) == failed, 100, 50));

        chat.forwardContent = lastStored().getSessionid();
        chat.forwardMessage(peer.uid, 1);

        assertTrue(idleUntil(() -> {
            List<EvdenexMsgBean> page = db.getChatDao().getMessagePage(peer.uid, 1, 1, 20, 0);
            return page.size() == 2 && page.stream().allMatch(m -> db.getChatDao().getMessageStatus(m.getSessionid()) == failed);
        }, 100, 50));
    }
}
