package com.solrerel.voice.module.speaker;

import android.app.Application;
import android.content.ComponentName;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.net.base.NetManager;
import com.solrerel.voice.net.LocalBackend;
import com.solrerel.voice.network.NetWorkerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.Backend;
import unnamed.HttpHelper;
import backend.Store;

/** The contacts tests' accounts on the stand-in backend, and what other accounts' apps send it. */
public final class ContactsTestSupport {
    private static int next;

    private ContactsTestSupport() {
    }

    /** A new account on the backend (nickname as given). */
    public static Store.Account account(Backend b, String nickname) {
        Store.Account a = b.store.createAccount("1370000" + String.format("%04d", ++next) + (System.nanoTime() % 10), "pass1234", nickname);
        b.store.issueToken(a);
        return a;
    }

    /** A new account, logged in on the app. */
    public static Store.Account loggedIn(Backend b, String nickname) throws Exception {
        Store.Account a = account(b, nickname);
        logIn(a);
        bindNetService();
        return a;
    }

    /** The app holds this account as logged in (its link service left alone). */
    public static void logIn(Store.Account a) throws Exception {
        drainCalls();
        AccountBean bean = new AccountBean();
        bean.setUid(a.uid);
        bean.setToken(a.token);
        bean.setNickName(a.nickName);
        bean.setPhoneNum(a.phone);
        bean.setRegion(a.region);
        EvdenexIMApp.getInstance().saveAccount(bean);
    }

    /**
     * Waits until the app's HTTP clients have no call running or queued (an open web socket aside), then runs
     * their answers. An earlier test's late getAccount answer would otherwise save that test's account over
     * the one logged in here.
     */
    private static void drainCalls() throws Exception {
        Object[][] clients = {{HttpHelper.getInstance2(), "client"}, {NetManager.getInstance(), "okHttpClient"}};
        for (Object[] c : clients) {
            java.lang.reflect.Field f = c[0].getClass().getDeclaredField((String) c[1]);
            f.setAccessible(true);
            okhttp3.Dispatcher d = ((okhttp3.OkHttpClient) f.get(c[0])).dispatcher();
            for (int i = 0; i < 250 && (d.queuedCallsCount() > 0 || d.runningCalls().stream()
                    .anyMatch(call -> call.request().header("Upgrade") == null)); i++) {
                Thread.sleep(20);
            }
        }
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Screens bind the link service; the host answers with the service's own binder (Robolectric gives none by itself). */
    public static void bindNetService() {
        Application app = RuntimeEnvironment.getApplication();
        NetWorkerService service = Robolectric.buildService(NetWorkerService.class).get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NetWorkerService.class), service.new LocalBinder());
    }

    /** A call as another account's app makes it; the JSON answer. */
    public static String call(Backend b, Store.Account as, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + b.http.port() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("token", as.token);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        c.disconnect();
        return answer;
    }

    /** from asks to, and to agrees: both are friends. */
    public static void befriend(Backend b, Store.Account from, Store.Account to) throws Exception {
        call(b, from, "/app/user/v1/apply2AddFriend", "toUserId=" + to.uid + "&applyInfo=hi&fromType=1");
        call(b, to, "/app/user/v1/agree2FriendApply", "friendUserId=" + from.uid);
    }

    /** A new account (nickname as given) that asked me and was agreed to: my friend on the backend. */
    public static Store.Account friendOf(Backend b, Store.Account me, String nickname) throws Exception {
        Store.Account a = account(b, nickname);
        befriend(b, a, me);
        return a;
    }

    public static Backend backend() throws Exception {
        return LocalBackend.get();
    }

    /** Runs the main looper, its clock going on (frames lay the screens out), until done holds; five seconds at most. */
    public static boolean await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /** Lets the main looper and network answers run for a while (for what must not happen). */
    public static void idle(int ms) throws InterruptedException {
        for (int i = 0; i < ms; i += 20) {
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** The shown view whose text holds text, or null. */
    public static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View v = find(((ViewGroup) view).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Scrolls each list under view to its last row (rows off the screen are not laid out). */
    public static void scrollToEnd(View view) {
        if (view instanceof androidx.recyclerview.widget.RecyclerView && ((androidx.recyclerview.widget.RecyclerView) view).getAdapter() != null) {
            androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) view;
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) scrollToEnd(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Clicks the view showing text, or the nearest parent that takes clicks. */
    public static void tap(View root, String text) {
        tap(find(root, text));
    }

    /** Clicks the view, or the nearest parent that takes clicks, as a finger on it does. */
    public static void tap(View view) {
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) throw new AssertionError("nothing takes the tap");
        view.performClick();
    }
}
