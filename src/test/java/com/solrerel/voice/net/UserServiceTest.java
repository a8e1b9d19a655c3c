package com.solrerel.voice.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.module.account.LoginActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;
import backend.Store;

/** A request through NetManager to the stand-in backend, as NetWorkerService asks a friend's state. */
@RunWith(RobolectricTestRunner.class)
public class UserServiceTest {

    private static AccountBean loggedIn(Backend b, Store.Account a) {
        AccountBean bean = new AccountBean();
        bean.setUid(a.uid);
        bean.setToken(b.store.issueToken(a));
        EvdenexIMApp.getInstance().saveAccount(bean);
        return bean;
    }

    @Test
    public void successAnswerReachesTheCallbackParsed() throws Exception {
        Backend b = LocalBackend.get();
        Store.Account me = b.store.createAccount(null, "pw", "me");
        Store.Account friend = b.store.createAccount(null, "pw", "friend");
        friend.disturbState = 1;
        loggedIn(b, me);

        AtomicReference<String> data = new AtomicReference<>();
        AtomicReference<Integer> code = new AtomicReference<>();
        UserService.getInstance().getUserOnlineState(String.valueOf(friend.uid),
                new DefaultNetCallback(EvdenexIMApp.getInstance()) {
                    @Override
                    public void onBusinessResult(int opId, String partnerId, String array, long extraId, String extraData) {
                        code.set(opId);
                        data.set(extraData);
                    }
                });

        assertTrue(LocalBackend.await(() -> data.get() != null));
        assertEquals(100, (int) code.get());
        JSONObject state = JSONObject.parseObject(data.get());
        assertEquals(friend.uid, state.getLongValue("userId"));
        assertEquals(0, state.getIntValue("onlineState"));
        assertEquals(1, state.getIntValue("disturbState"));
    }

    /** An expired token (rescode 102): the app logs out, records a notice and opens the login screen. */
    @Test
    public void tokenErrorLogsOutToLogin() throws Exception {
        Backend b = LocalBackend.get();
        Store.Account me = b.store.createAccount(null, "pw", "me");
        Store.Account friend = b.store.createAccount(null, "pw", "friend");
        loggedIn(b, me);
        b.store.revokeToken(me);

        AtomicReference<Boolean> business = new AtomicReference<>(false);
        EvdenexIMApp app = EvdenexIMApp.getInstance();
        UserService.getInstance().getUserOnlineState(String.valueOf(friend.uid),
                new DefaultNetCallback(app) {
                    @Override
                    public void onBusinessResult(int opId, String partnerId, String array, long extraId, String extraData) {
                        business.set(true);
                    }
                });

        assertTrue(LocalBackend.await(() -> app.getAccount() == null));
        assertNull(app.token);
        assertNotNull(app.getNotices().get(1L));
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(false, business.get());
    }

    /** A proxy's error page instead of the backend's JSON: the request ends in the callback's failure path. */
    @Test
    public void anErrorPageForAnAnswerReachesTheFailure() throws Exception {
        com.sun.net.httpserver.HttpServer proxy = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", ex -> {
            byte[] page = "<html><body><h1>502 Bad Gateway</h1></body></html>".getBytes(java.nio.charset.StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html");
            ex.sendResponseHeaders(502, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        proxy.start();
        try {
            AtomicReference<Boolean> failed = new AtomicReference<>(false);
            com.solrerel.voice.net.base.NetManager.getInstance().post("",
                    "http://127.0.0.1:" + proxy.getAddress().getPort() + "/app/user/v1/getUserOnlineState",
                    java.util.Map.of("friendUserId", "42"),
                    new DefaultNetCallback(EvdenexIMApp.getInstance()) {
                        @Override
                        public void failCallback(int code, String msg) {
                            failed.set(true);
                        }
                    });
            assertTrue(LocalBackend.await(failed::get));
        } finally {
            proxy.stop(0);
        }
    }
}
