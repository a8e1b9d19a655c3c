package com.solrerel.voice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.protobuf.ByteString;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.net.LinkPeer;
import com.solrerel.voice.network.GUID;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.network.Payload;
import com.solrerel.voice.view.ChatView;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The start command's walk over this part's screens (called by AppStart once the main screen is up). */
final class StartChat {
    private StartChat() {
    }

    /** A step of the walk; a failure is printed and the walk goes on. */
    private interface Step {
        void run() throws Exception;
    }

    static void walk(AppStart s, Activity main) throws Exception {
        bindLink();
        AccountBean me = EvdenexIMApp.getInstance().getAccountOrDefault();
        // a second account, made a friend through the backend's own request and agree routes
        String peerPhone = "139" + (System.currentTimeMillis() % 100000000L);
        AppStart.register(peerPhone, "pass1234");
        JSONObject peer = call("/app/account/v1/login", "phone=" + peerPhone + "&password=pass1234");
        long peerUid = peer.getLong("uid");
        String peerToken = peer.getString("token");
        call("/app/user/v1/apply2AddFriend", "token=" + peerToken + "&toUserId=" + me.getUid() + "&applyInfo=hi");
        call("/app/user/v1/agree2FriendApply", "token=" + me.getToken() + "&friendUserId=" + peerUid);
        JSONObject group = call("/app/userGroup/v1/addGroup", "token=" + me.getToken() + "&groupName=walk&groupIcon="
                + "&userIds=[" + peerUid + "]&userRoles={}&anonymous=0");
        long groupId = group.getLong("gId");

        // the contacts tab loads the new friend
        main.findViewById(R.id.Tab_contact).performClick();
        idle(1500);
        try (LinkPeer other = new LinkPeer(peer.getInt("tcpPort"), peerUid, peerToken)) {
            // the friend writes first: the chat shows up in the recent list
            send(other, peerUid, me.getUidLong(), Payload.EvdenexMsg.TargetType.ToUser, 0, "hello from " + peerPhone);
            send(other, peerUid, me.getUidLong(), Payload.EvdenexMsg.TargetType.ToGroup, groupId, "hello group");
            send(other, peerUid, me.getUidLong(), Payload.EvdenexMsg.TargetType.ToUser, 0, Payload.EvdenexMsg.PayloadType.LocationPoint,
                    "{\"latitude\":31.2304,\"longitude\":121.4737,\"poiname\":\"People's Square\",\"address\":\"Huangpu, Shanghai\",\"zoom\":16}");
            idle(1500);
            main.findViewById(R.id.Tab_chat).performClick();
            idle(1500);
            s.shot("MainActivity-recent-chats", main.getWindow().getDecorView());

            Activity[] chat = new Activity[1];
            step("friend chat", () -> {
                chat[0] = openRecent(s, main, peerUid);
                ChatView view = chat[0].findViewById(R.id.chat_view);
                view.getChatInputView().getInputView().setText("hi " + peerPhone + ", from the app");
                chat[0].findViewById(net.evdenex.imui.chatinput.R.id.aurora_menuitem_ib_send).performClick();
                idle(1500);
                System.out.println("peer received: " + texts(other));
                s.shot(chat[0].getClass().getSimpleName() + "-sent", chat[0].getWindow().getDecorView());
            });
            step("message menu: favourite, forward", () -> {
                menuItem(s, chat[0], chat[0].getString(R.string.msg_long_click_menu_favorite));
                idle(800);
                menuItem(s, chat[0], chat[0].getString(R.string.msg_long_click_menu_forward));
                Activity picker = s.follow(chat[0]);
                // the friend is picked from the list and the choice confirmed
                View friends = picker.findViewById(R.id.FriendListView);
                View row = null;
                for (int i = 0; i < 30 && row == null; i++) {
                    idle(100);
                    for (View r : all(friends, R.id.ll_item_root)) {
                        if (peer.getString("nickName").contentEquals(((android.widget.TextView) r.findViewById(R.id.TextView_name)).getText())) {
                            row = r;
                        }
                    }
                }
                row.performClick();
                idle(300);
                s.shot("ChatTrans2OtherActivity-selected", picker.getWindow().getDecorView());
                picker.findViewById(R.id.nav_search_txt).performClick();
                returnResult(chat[0], picker);
                back(picker);
                idle(1500);
                System.out.println("peer received: " + texts(other));
            });
            step("location", () -> {
                // the device has a position fix: the picker's map centres on it and offers it to send
                android.location.LocationManager lm = (android.location.LocationManager) main
                        .getSystemService(android.content.Context.LOCATION_SERVICE);
                android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
                here.setLatitude(31.2304);
                here.setLongitude(121.4737);
                here.setTime(System.currentTimeMillis());
                shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
                shadowOf(lm).simulateLocation(here);
                chat[0].findViewById(net.evdenex.imui.chatinput.R.id.aurora_menuitem_ib_more).performClick();
                chat[0].findViewById(net.evdenex.imui.chatinput.R.id.btn_location).performClick();
                Activity pick = s.follow(chat[0]);
                pick.findViewById(R.id.tv_send).performClick();
                returnResult(chat[0], pick);
                back(pick);
                idle(1500);
                System.out.println("peer received: " + texts(other));
                s.shot(chat[0].getClass().getSimpleName() + "-location-sent", chat[0].getWindow().getDecorView());
                Thread.sleep(900);
                last(all(chat[0].getWindow().getDecorView(), net.evdenex.imui.msglist.R.id.ll_location)).performClick();
                back(s.follow(chat[0]));
            });
            step("image", () -> {
                // the album (the picker library's own screen), then what it hands back for one picked image
                chat[0].findViewById(net.evdenex.imui.chatinput.R.id.aurora_menuitem_ib_more).performClick();
                Thread.sleep(900);
                chat[0].findViewById(net.evdenex.imui.chatinput.R.id.btn_album).performClick();
                back(s.follow(chat[0]));
                java.io.File png = AppStart.picture(new java.io.File(main.getCacheDir(), "walk.png"), 160, 120, 0xFF2E7D32);
                com.solrerel.voice.module.speaker.chat.FriendChatActivity.sendPickedMedia(
                        (com.solrerel.voice.module.speaker.chat.FriendChatActivity) chat[0], png.getAbsolutePath(), null, 1);
                idle(3000);
                System.out.println("peer received: " + texts(other));
                s.shot(chat[0].getClass().getSimpleName() + "-image-sent", chat[0].getWindow().getDecorView());
                // the friend sends a picture, uploaded as its app uploads one: enciphered with the session id's first 16 characters
                GUID session = GUID.randomGUID();
                String url = AppStart.upload(AppStart.picture(new java.io.File(main.getCacheDir(), "friend.png"), 90, 150, 0xFF1565C0), session);
                send(other, peerUid, me.getUidLong(), Payload.EvdenexMsg.TargetType.ToUser, 0, Payload.EvdenexMsg.PayloadType.Picture, url, session);
                idle(3000);
                // the user scrolls down to the newest message
                RecyclerView rows = ((ChatView) chat[0].findViewById(R.id.chat_view)).getMessageListView();
                rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
                idle(1000);
                s.shot(chat[0].getClass().getSimpleName() + "-image-received", chat[0].getWindow().getDecorView());
            });
            step("voice from the friend", () -> {
                List<android.media.MediaPlayer> tones = java.util.Collections.synchronizedList(new ArrayList<>());
                org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> tones.add(player));
                other.talk(me.getUidLong(), 50);
                idle(4000);
                s.shot(chat[0].getClass().getSimpleName() + "-voice-received", chat[0].getWindow().getDecorView());
                // the row's message bubble, beside its voice animation
                View row = (View) last(all(chat[0].getWindow().getDecorView(), net.evdenex.imui.msglist.R.id.aurora_iv_msgitem_voice_anim)).getParent();
                tones.clear();
                row.findViewById(net.evdenex.imui.msglist.R.id.aurora_tv_msgitem_message).performClick();
                idle(300);
                s.shot(chat[0].getClass().getSimpleName() + "-voice-playing", chat[0].getWindow().getDecorView());
                idle(3000);
                System.out.println("WALK chat/voice from the friend: played to its closing tone: "
                        + (!tones.isEmpty() && shadowOf(tones.get(0)).getState() != org.robolectric.shadows.ShadowMediaPlayer.State.IDLE));
            });
            step("failed text, resent", () -> {
                ChatView view = chat[0].findViewById(R.id.chat_view);
                view.getChatInputView().getInputView().setText("sent while the link was down");
                NetWorkerService.getInstance().disconnect2TcpServer();
                chat[0].findViewById(net.evdenex.imui.chatinput.R.id.aurora_menuitem_ib_send).performClick();
                // the app waits a minute of its wall clock (real time here) for its link, then marks the text failed
                View resend = null;
                for (int i = 0; i < 150 && resend == null; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                    Thread.sleep(500);
                    for (View r : all(chat[0].getWindow().getDecorView(), net.evdenex.imui.msglist.R.id.aurora_ib_msgitem_resend)) {
                        if (r.isShown()) resend = r;
                    }
                }
                s.shot(chat[0].getClass().getSimpleName() + "-failed", chat[0].getWindow().getDecorView());
                NetWorkerService.getInstance().reconnect();
                for (int i = 0; i < 50 && !NetWorkerService.getInstance().nativeIsConnected(); i++) {
                    idle(100);
                }
                // the phone is online again (the app checks before it resends)
                android.net.ConnectivityManager cm = (android.net.ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
                android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
                shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
                shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
                resend.performClick();
                idle(2000);
                // copies of the one text share its session id (Robolectric's SystemClock.sleep returns at once, so the app's
                // resend loop, which waits 30 s for the server's reply between tries, sends its three tries back to back)
                System.out.println("WALK chat/failed text resent from its control: the friend got it "
                        + texts(other).stream().filter(t -> t.equals("ToUser/Text: sent while the link was down")).count() + " times");
                s.shot(chat[0].getClass().getSimpleName() + "-resent", chat[0].getWindow().getDecorView());
            });
            step("chat settings: records, favourites, report", () -> {
                chat[0].findViewById(R.id.Nav_right_icon).performClick();
                Activity set = s.follow(chat[0]);
                set.findViewById(R.id.ikv_find_chat_record).performClick();
                Activity records = s.follow(set);
                step("records by date", () -> {
                    // the date popup: from the first message's hour to the last message, each picker confirmed
                    View popup = newestWindow();
                    for (int id : new int[]{R.id.tv_start_date, R.id.tv_end_date}) {
                        popup.findViewById(id).performClick();
                        idle(200);
                        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                        AppStart.clickText(picker.getWindow().getDecorView(), main.getString(android.R.string.ok));
                        idle(200);
                    }
                    s.shot("FindChatRecordActivity-dates", popup);
                    popup.findViewById(R.id.btn_search).performClick();
                    idle(1500);
                    s.shot("FindChatRecordActivity-found", records.getWindow().getDecorView());
                });
                back(records);
                Thread.sleep(900);
                set.findViewById(R.id.ikv_favorites).performClick();
                Activity favorites = s.follow(set);
                idle(1500);
                s.shot("FavoritesActivity-loaded", favorites.getWindow().getDecorView());
                back(favorites);
                Thread.sleep(900);
                set.findViewById(R.id.ikv_report).performClick();
                back(s.follow(set));
                back(set);
            });
            back(chat[0]);

            step("group chat", () -> {
                Activity g = openRecent(s, main, groupId);
                ChatView view = g.findViewById(R.id.chat_view);
                view.getChatInputView().getInputView().setText("hi group");
                g.findViewById(net.evdenex.imui.chatinput.R.id.aurora_menuitem_ib_send).performClick();
                idle(1500);
                System.out.println("peer received: " + texts(other));
                s.shot(g.getClass().getSimpleName() + "-sent", g.getWindow().getDecorView());
                // typing @ asks whom to mention
                view.getChatInputView().getInputView().setText("@");
                back(s.follow(g));
                back(g);
            });
        }

        step("temporary session codes", () -> {
            main.findViewById(R.id.Tab_user).performClick();
            idle(500);
            main.findViewById(R.id.ikv_temp_session_qr_code).performClick();
            Activity codes = s.follow(main);
            for (String name : new String[]{"Parking P3", "Lobby desk"}) {
                codes.findViewById(R.id.Nav_right_icon).performClick();
                Activity create = s.follow(codes);
                // the code's name, typed in the name editor and handed back
                create.findViewById(R.id.ikv_qr_code_name).performClick();
                Activity editor = s.follow(create);
                ((android.widget.EditText) editor.findViewById(R.id.EditText_nickname)).setText(name);
                editor.findViewById(R.id.Nav_right_txt).performClick();
                idle(1500);
                returnResult(create, editor);
                back(editor);
                s.shot("CreateTempQrCodeActivity-named", create.getWindow().getDecorView());
                create.findViewById(R.id.Nav_right_txt).performClick();
                idle(1500);
                // the success notice closes by itself and the code opens for editing, with its QR image
                back(s.follow(create));
                back(create);
            }
            // back on the list, which reloads as it shows again
            android.app.Instrumentation in = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
            in.callActivityOnPause(codes);
            in.callActivityOnResume(codes);
            idle(1500);
            s.shot("TempSessionQrCodeActivity-listed", codes.getWindow().getDecorView());
            codes.findViewById(R.id.fab_help).performClick();
            back(s.follow(codes));
            back(codes);
        });
    }

    /**
     * Binds the link service the walk ran when the main screen started it (AppStart.startLink) for the chat
     * screens (Robolectric binds none by itself), and waits for its connection.
     */
    private static void bindLink() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, NetWorkerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), NetWorkerService.getInstance().onBind(bind));
        for (int i = 0; i < 50 && !NetWorkerService.getInstance().nativeIsConnected(); i++) {
            idle(100);
        }
        System.out.println("link connected: " + NetWorkerService.getInstance().nativeIsConnected());
    }

    private static void step(String name, Step step) {
        try {
            step.run();
        } catch (Throwable t) {
            System.out.println("WALK FAILED chat " + name + ": " + t);
            t.printStackTrace(System.out);
        }
    }

    /** Opens a friend (or group) chat of the main screen's recent list by a click on it. */
    private static Activity openRecent(AppStart s, Activity main, long id) throws Exception {
        main.findViewById(R.id.Tab_chat).performClick();
        idle(500);
        RecyclerView list = main.findViewById(R.id.RecentChatListView);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            Object bean = ((com.solrerel.voice.module.speaker.chat.view.RecentChatRecyclerView) list).getItems().get(i);
            if (h != null && ((com.solrerel.voice.entity.RecentChatBean) bean).getUid() == id) {
                Thread.sleep(900); // the app takes one action per 800 ms (CommonUtils.allowAction)
                h.itemView.performClick();
                return s.follow(main);
            }
        }
        throw new IllegalStateException("no chat with " + id + " in the recent list");
    }

    /** Long-presses the last text bubble of a chat and picks an item of its menu. */
    private static void menuItem(AppStart s, Activity chat, String item) throws Exception {
        View text = last(all(chat.getWindow().getDecorView(), net.evdenex.imui.msglist.R.id.aurora_tv_msgitem_message));
        text.performLongClick();
        idle(300);
        // the menu is a popup window: the newest root view the window manager holds
        android.view.WindowManagerGlobal wm = android.view.WindowManagerGlobal.getInstance();
        String[] roots = wm.getViewRootNames();
        View menu = wm.getRootView(roots[roots.length - 1]);
        s.shot(chat.getClass().getSimpleName() + "-menu", menu);
        if (!AppStart.clickText(menu, item)) {
            throw new IllegalStateException("no menu item " + item);
        }
    }

    /** Hands a screen's result back to the one that asked for it, as the system does when it finishes. */
    private static void returnResult(Activity to, Activity from) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle(300);
    }

    /** The newest window the window manager holds (a popup). */
    private static View newestWindow() {
        android.view.WindowManagerGlobal wm = android.view.WindowManagerGlobal.getInstance();
        String[] roots = wm.getViewRootNames();
        return wm.getRootView(roots[roots.length - 1]);
    }

    private static void back(Activity a) {
        if (a != null) {
            a.finish();
            idle(200);
        }
    }

    private static void idle(long ms) {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static List<View> all(View root, int id) {
        List<View> out = new ArrayList<>();
        if (root.getId() == id) {
            out.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return out;
    }

    private static View last(List<View> views) {
        if (views.isEmpty()) {
            throw new IllegalStateException("no such view");
        }
        return views.get(views.size() - 1);
    }

    /** A form post to the backend; the answer's data. */
    static JSONObject call(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + System.getProperty("backend.port", "8080")
                + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        JSONObject answer = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        c.disconnect();
        if (answer.getInt("rescode") != 100) {
            throw new IllegalStateException(path + ": " + answer);
        }
        return answer.optJSONObject("data");
    }

    /** What reached the peer, a line each: target type / payload type: payload text. */
    private static List<String> texts(LinkPeer peer) {
        List<String> texts = new ArrayList<>();
        synchronized (peer.got) {
            for (Payload.EvdenexMsg m : peer.got) {
                texts.add(m.getTargetType() + "/" + m.getPayloadType() + ": " + m.getPayloadBytes().toStringUtf8());
            }
        }
        return texts;
    }

    /** The peer sends text to the app's account (to) or to a group. */
    private static void send(LinkPeer peer, long from, long to, Payload.EvdenexMsg.TargetType type, long groupId, String text) throws Exception {
        send(peer, from, to, type, groupId, Payload.EvdenexMsg.PayloadType.Text, text);
    }

    private static void send(LinkPeer peer, long from, long to, Payload.EvdenexMsg.TargetType type, long groupId, Payload.EvdenexMsg.PayloadType kind,
            String text) throws Exception {
        send(peer, from, to, type, groupId, kind, text, GUID.randomGUID());
    }

    private static void send(LinkPeer peer, long from, long to, Payload.EvdenexMsg.TargetType type, long groupId, Payload.EvdenexMsg.PayloadType kind,
            String text, GUID session) throws Exception {
        Thread.sleep(2);   // each message its own time (the chat orders them by it)
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        peer.send(Payload.EvdenexMsg.newBuilder()
                .setSourceId(from).setTargetId(groupId != 0 ? groupId : to).setSourceGroupId(groupId)
                .setTargetType(type)
                .setSessionIdLeast(session.getLeast()).setSessionIdMost(session.getMost())
                .setTimeStamp(System.currentTimeMillis()).setPartNumber(0xF0000001)
                .setPayloadType(kind)
                .setPayloadLen(b.length).setPayloadBytes(ByteString.copyFrom(b)).build());
    }
}
