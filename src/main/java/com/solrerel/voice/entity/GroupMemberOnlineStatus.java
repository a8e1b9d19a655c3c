package com.solrerel.voice.entity;

import androidx.compose.runtime.internal.StabilityInferred;

import java.util.HashMap;

/**
 * onlineCount counts connected devices, while onlineMembers is keyed by member, so the two need
 * not match in size.
 */
@StabilityInferred(parameters = 0)
public final class GroupMemberOnlineStatus {
    /**
     * stable
     */
    public static final int $stable = 8;

    /**
     * 需要判断状态的群 ID
     */
    private long groupId;

    /**
     * 群成员在线设备，在线才会有相应的数据
     *
     * 不存在相应的成员 ID，说明当前群成员没有设备在线
     */
    private HashMap<Long, OnlineStatus> onlineMembers;

    /**
     * count of all user devices connected to relay (including devices which have no ble bound to)
     */
    private int onlineCount;


    public final long getGroupId() {
        return groupId;
    }
    public final int getOnlineCount() {
        return onlineCount;
    }
    /**
     * Returns the held map itself, which stays null until it is set.
     */
    public final HashMap<Long, OnlineStatus> getOnlineMembers() {
        return onlineMembers;
    }


    public final void setGroupId(long groupId) {
        this.groupId = groupId;
    }
    public final void setOnlineCount(int onlineCount) {
        this.onlineCount = onlineCount;
    }
    public final void setOnlineMembers(HashMap<Long, OnlineStatus> onlineMembers) {
        this.onlineMembers = onlineMembers;
    }
}
