package com.solrerel.voice.net;

import com.solrerel.voice.constants.AppConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;

import backend.Backend;

import unnamed.ApiConfig;

/**
 * The stand-in backend on 127.0.0.1, one per test JVM for every test that needs it: the net/
 * services read the app's server setting once (AppConfig.API_SERVER_ADDR), so the backend
 * listens on the address they took.
 */
public final class LocalBackend {
    private static Backend backend;

    private LocalBackend() {
    }

    public static synchronized Backend get() throws IOException {
        if (backend == null) {
            try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                ApiConfig.setHttpApi("http", "127.0.0.1", String.valueOf(s.getLocalPort()));
            }
            backend = new Backend().start(URI.create(AppConfig.API_SERVER_ADDR).getPort(), 0);
        }
        ApiConfig.setHttpApi("http", "127.0.0.1", String.valueOf(backend.http.port()));
        return backend;
    }

    /** The app's account record for a backend account: its token, and the link on this machine. */
    public static com.solrerel.voice.entity.AccountBean account(Backend b, backend.Store.Account a) {
        com.solrerel.voice.entity.AccountBean account = new com.solrerel.voice.entity.AccountBean();
        account.setUid(a.uid);
        account.setDevid(a.devid);
        account.setToken(b.store.issueToken(a));
        account.setTcpUrl("127.0.0.1");
        account.setTcpPort(String.valueOf(b.link.port()));
        return account;
    }

    /** Another account as a friend of the app's account in the app's database (what the friend list keeps). */
    public static void saveFriend(backend.Store.Account me, backend.Store.Account other) {
        com.solrerel.voice.entity.UserFriendBean friendship = new com.solrerel.voice.entity.UserFriendBean();
        friendship.setUserId(me.uid);
        friendship.setFriendUserId(other.uid);
        friendship.setState(1);
        com.solrerel.voice.entity.UserBean friend = new com.solrerel.voice.entity.UserBean();
        friend.setUid(other.uid);
        friend.setNickName(other.nickName);
        friend.setUserFriend(friendship);
        new com.solrerel.voice.model.db.DBManager(com.solrerel.voice.EvdenexIMApp.getInstance()).getUserDao().saveUserBean(friend);
    }

    /** Runs the main looper until done holds, for at most five seconds. */
    public static boolean await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /** The app stops its link service: stopService, then what stopSelf leads to (Robolectric's destroys nothing), so the link closes. */
    public static void stop(com.solrerel.voice.network.NetWorkerService service) {
        service.stopService();
        service.onDestroy();
    }

    /** The microphone: a 440 Hz tone, each read taking as long as its samples last (clear it with clearSource). */
    public static void microphone() {
        org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            private double phase;

            @Override
            public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size * 1000L / 16000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                for (int i = 0; i < size; i++, phase += 2 * Math.PI * 440 / 16000) buf[offset + i] = (short) (8000 * Math.sin(phase));
                return size;
            }
        });
    }
}
