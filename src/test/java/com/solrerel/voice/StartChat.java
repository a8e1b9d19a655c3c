package com.solrerel.voice;

import android.app.Activity;

/** The start command's walk over this part's screens (called by AppStart once the main screen is up). */
final class StartChat {
    private StartChat() {
    }

    static void walk(AppStart s, Activity main) throws Exception {
    }
}
