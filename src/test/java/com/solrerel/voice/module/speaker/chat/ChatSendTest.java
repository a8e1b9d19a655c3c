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
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.net.LocalBackend;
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

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.Store;

/**
 * Text typed in a chat screen goes out over the app's link and reaches the other account: a friend
 * directly, a group's other member through the backend's fan-out, text sent while the app was away once it
 * connects again; a message favourited from its menu is kept; empty text is not sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSendTest {

    private Backend b;
    private Store.Account me;
    private Store.Account peer;
    private NetWorkerService service;
    private DBManager db;

    /** The other account's device on the link, collecting what reaches it. */
    private static final class Peer implements AutoCloseable {
        final Socket socket;
        final List<Payload.EvdenexMsg> got = new ArrayList<>();

        Peer(int port, long uid, String token) throws Exception {
            socket = new Socket("127.0.0.1", port);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            byte[] t = token.getBytes(StandardCharsets.UTF_8);
            out.writeInt(1 + 8 + t.length);
            out.writeByte(1);
            out.writeLong(uid);
            out.write(t);
            out.flush();
            Thread reader = new Thread(() -> {
                try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                    while (true) {
                        byte[] body = new byte[in.readInt() - 1];
                        int type = in.readUnsignedByte();
                        in.readFully(body);
                        if (type == 3) {
                            synchronized (got) {
                                got.add(Payload.EvdenexMsg.parseFrom(body));
                            }
                        }
                    }
                } catch (Exception e) {
                    // closed
                }
            });
            reader.setDaemon(true);
            reader.start();
        }

        void send(Payload.EvdenexMsg m) throws Exception {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            byte[] b = m.toByteArray();
            out.writeInt(1 + b.length);
            out.writeByte(3);
            out.write(b);
            out.flush();
        }

        Payload.EvdenexMsg text(Payload.EvdenexMsg.TargetType type) {
            synchronized (got) {
                for (Payload.EvdenexMsg m : got) {
                    if (m.getTargetType() == type && m.getPayloadType() == Payload.EvdenexMsg.PayloadType.Text) return m;
                }
            }
            return null;
        }

        @Override
        public void close() throws Exception {
            socket.close();
        }
    }

    @Before
    public void logInAndConnect() throws Exception {
        b = LocalBackend.get();
        peer = b.store.createAccount(null, "pw", "peer");
        me = b.store.createAccount(null, "pw", "me");
        EvdenexIMApp app = EvdenexIMApp.getInstance();
        AccountBean account = LocalBackend.account(b, me);
        app.saveAccount(account);
        b.store.issueToken(peer);
        com.solrerel.voice.module.speaker.ContactsTestSupport.befriend(b, me, peer);   // friends on the backend too
        UserFriendBean friendship = new UserFriendBean();
        friendship.setUserId(me.uid);
        friendship.setFriendUserId(peer.uid);
        friendship.setState(1);
        UserBean friend = new UserBean();
        friend.setUid(peer.uid);
        friend.setUserFriend(friendship);
        db = new DBManager(app);
        db.getUserDao().saveUserBean(friend);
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

    @After
    public void stop() {
        if (service != null) service.stopService();
    }

    private static void type(android.app.Activity chat, String text) {
        ChatView view = chat.findViewById(R.id.chat_view);
        view.getChatInputView().getInputView().setText(text);
        chat.findViewById(net.evdenex.imui.chatinput.R.id.aurora_menuitem_ib_send).performClick();
    }

    @Test
    public void textToAFriendReachesTheFriendAndIsStoredAsSent() throws Exception {
        try (Peer other = new Peer(b.link.port(), peer.uid, b.store.issueToken(peer))) {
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
        }
    }

    @Test
    public void messageMenuFavouriteIsKeptOnTheBackend() throws Exception {
        Intent intent = new Intent(EvdenexIMApp.getInstance(), FriendChatActivity.class).putExtra("KEY_USER_FRIEND_KEY", peer.uid);
        FriendChatActivity chat = Robolectric.buildActivity(FriendChatActivity.class, intent).setup().get();
        type(chat, "keep this");
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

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
    }

    @Test
    public void textSentWhileTheAppWasAwayArrivesWhenItConnectsAgain() throws Exception {
        service.disconnect2TcpServer();
        assertTrue(LocalBackend.await(() -> !b.link.isOnline(me.uid)));
        com.solrerel.voice.network.GUID session = com.solrerel.voice.network.GUID.randomGUID();
        try (Peer other = new Peer(b.link.port(), peer.uid, b.store.issueToken(peer))) {
            assertTrue(LocalBackend.await(() -> b.link.isOnline(peer.uid)));
            byte[] text = "call me".getBytes(StandardCharsets.UTF_8);
            other.send(Payload.EvdenexMsg.newBuilder().setSourceId(peer.uid).setTargetId(me.uid)
                    .setTargetType(Payload.EvdenexMsg.TargetType.ToUser)
                    .setSessionIdLeast(session.getLeast()).setSessionIdMost(session.getMost())
                    .setTimeStamp(System.currentTimeMillis()).setPartNumber(0xF0000001)
                    .setPayloadType(Payload.EvdenexMsg.PayloadType.Text)
                    .setPayloadLen(text.length).setPayloadBytes(com.google.protobuf.ByteString.copyFrom(text)).build());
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
    public void textInAGroupReachesTheOtherMember() throws Exception {
        JSONObject group = post("/app/userGroup/v1/addGroup", "token=" + me.token + "&groupName=team&groupIcon=&userIds=["
                + peer.uid + "]&userRoles={}&anonymous=0");
        long groupId = group.getJSONObject("data").getLong("gId");
        try (Peer other = new Peer(b.link.port(), peer.uid, b.store.issueToken(peer))) {
            assertTrue(LocalBackend.await(() -> b.link.isOnline(peer.uid)));
            Intent intent = new Intent(EvdenexIMApp.getInstance(), GroupChatActivity.class).putExtra("KEY_GROUP_ID_DATA", groupId);
            GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, intent).setup().get();
            LocalBackend.await(() -> chat.joined);

            type(chat, "all here?");

            assertTrue("fanned out to the member", LocalBackend.await(() -> other.text(Payload.EvdenexMsg.TargetType.ToGroup) != null));
            Payload.EvdenexMsg m = other.text(Payload.EvdenexMsg.TargetType.ToGroup);
            assertEquals(groupId, m.getSourceGroupId());
            assertEquals(me.uid, m.getSourceId());
            assertEquals("all here?", m.getPayloadBytes().toStringUtf8());
        }
    }

    private JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + b.http.port() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
