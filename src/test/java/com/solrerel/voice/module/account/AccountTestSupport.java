package com.solrerel.voice.module.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.solrerel.voice.constants.AppConfig;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import backend.Backend;
import unnamed.ApiConfig;

/**
 * The account tests' stand-in backend, one per test JVM: the net services read the server address
 * once (AppConfig.API_SERVER_ADDR), so the backend listens on the address they took.
 */
final class AccountTestSupport {


    private AccountTestSupport() {
    }

    /** Starts the backend on first use and points the app's server setting at it. */
    static Backend backend() throws IOException {
        return com.solrerel.voice.net.LocalBackend.get();
    }

    /** Logs the app in as this backend account, as a login answer would (a fresh token). */
    static void logIn(Backend b, backend.Store.Account account) {
        b.store.issueToken(account);
        com.solrerel.voice.EvdenexIMApp.getInstance().saveAccount((com.solrerel.voice.entity.AccountBean)
                unnamed.JsonUtil.fromJson(backend.Json.write(b.accountJson(account)), com.solrerel.voice.entity.AccountBean.class));
    }

    /** Runs the main looper until the condition holds (network answers arrive from other threads). */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(25);
        }
        return false;
    }

    /** The next activity the given one started, waiting for it; null when none came. */
    static Intent awaitStarted(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }
}
