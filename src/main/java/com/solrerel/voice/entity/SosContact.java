/*
 * Holds a single emergency contact's user id, which stays 0 until setFriendUserId is called.
 */
package com.solrerel.voice.entity;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 0)
public final class SosContact {
    /**
     * stable
     */
    public static final int $stable = 8;
    /**
     * 联系人 ID
     */
    private long friendUserId;

    public SosContact() {
    }

    public final long getFriendUserId() {
        return this.friendUserId;
    }

    public final void setFriendUserId(long friendUserId) {
        this.friendUserId = friendUserId;
    }
}
