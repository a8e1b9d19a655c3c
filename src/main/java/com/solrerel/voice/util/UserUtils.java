package com.solrerel.voice.util;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.model.db.DBManager;

/** Local updates to stored users. */
public final class UserUtils {

    private UserUtils() {
    }

    /** Stores a friend state for uid (3 = removed) in the current account's database. */
    public static void updateUserStatus(long uid, int state) {
        new DBManager(EvdenexIMApp.getAppContext()).getUserDao().updateFriendState(uid, state);
    }
}
