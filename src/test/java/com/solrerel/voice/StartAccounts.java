package com.solrerel.voice;

import android.app.Activity;

/** The start command's walk over this part's screens (called by AppStart once the main screen is up). */
final class StartAccounts {
    private StartAccounts() {
    }

    /** On the login screen, before the run logs in. */
    static void atLogin(AppStart s, Activity login) throws Exception {
    }

    static void walk(AppStart s, Activity main) throws Exception {
    }
}
