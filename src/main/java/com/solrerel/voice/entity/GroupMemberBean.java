package com.solrerel.voice.entity;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A member of a group as the server sends it and tb_groupmember stores it. userNickName is the
 * name the member set for this group; aliasName the name shown in an anonymous group.
 */
public class GroupMemberBean implements Serializable {
    private long ugId;
    private long userId;
    private long groupId;
    private String nickName;
    private String icon;
    private String letter;
    private int gender;
    private long joinTime;
    private int state;
    private int role;
    private boolean admin;
    private String userNickName; //群昵称
    private String aliasName; //匿名群中的名字
    private int userState;
    private int userManagerState;
    private long inviteUserId;
    private String inviteUserName;
    private int onlineState; // 1 online; sent by the server, not stored

    public long getUgId() {
        return ugId;
    }

    public void setUgId(long ugId) {
        this.ugId = ugId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public int getUserState() {
        return userState;
    }

    public void setUserState(int userState) {
        this.userState = userState;
    }

    public int getUserManagerState() {
        return userManagerState;
    }

    public void setUserManagerState(int userManagerState) {
        this.userManagerState = userManagerState;
    }

    public int getOnlineState() {
        return onlineState;
    }

    public void setOnlineState(int onlineState) {
        this.onlineState = onlineState;
    }

    public long getInviteUserId() {
        return inviteUserId;
    }

    public void setInviteUserId(long inviteUserId) {
        this.inviteUserId = inviteUserId;
    }

    public String getInviteUserName() {
        return inviteUserName;
    }

    public void setInviteUserName(String inviteUserName) {
        this.inviteUserName = inviteUserName;
    }

    /**
     * The name shown for this member: in an anonymous group its alias, otherwise its group
     * nickname, falling back to its own nickname.
     */
    public String getDisplayName(boolean anonymous) {
        if (anonymous && !TextUtils.isEmpty(aliasName)) {
            return aliasName;
        }
        return TextUtils.isEmpty(userNickName) ? nickName : userNickName;
    }
}
