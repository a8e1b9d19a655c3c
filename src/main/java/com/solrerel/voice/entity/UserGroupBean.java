/*
 * Holds one user's membership in one group: the ids, the role, the group nickname and card, join
 * and leave timestamps, and per-group settings kept as int state codes rather than booleans. The
 * accessors only read and write fields and enforce no range on the codes. toString builds a debug
 * string from most fields. It leaves out role, groupUserRemark, userState, addressBookState and
 * userManagerState, and any new field has to be added to it by hand.
 */
package com.solrerel.voice.entity;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * Serializable so a whole membership record can be passed through Java serialization.
 */
public class UserGroupBean implements Serializable {

    private long ugId;
    private long userId; //用户ID
    private long groupId; // 群组编号
    /**
     * The role is a plain int code with no validation here; its meaning comes from whatever code
     * sets it.
     */
    private int role; //用户在群中的角色
    private String groupUserRemark; //群名片
    private String nickName; //用户别名(群内昵称)
    private long joinTime; //入群时间戳
    private long delTime; //退出/删除时间戳
    /**
     * The state fields are ints, not booleans, so callers compare codes themselves; nothing in
     * this class limits their range.
     */
    private int autoRecState; //语音消息自动播放
    private int topSetState; //会话置顶标记
    /**
     * A separate timestamp from topSetState, so clearing the state does not reset it; each has to
     * be set on its own.
     */
    private long topSetTimestamp; //会话置顶时间戳
    private int msgTipState; //会话消息提醒开关
    private int userState; //用户状态
    private int shareLocationState; //定位分享
    private int ttsState; //语音播报开关
    /**
     * A general state code kept apart from userState; both are plain ints with no link between
     * them in this class.
     */
    private int state;
    private int addressBookState; //通讯录显示
    private int msgVoiceState; //群语音约束
    private int userManagerState; //管理状态

    public int getAddressBookState() {
        return addressBookState;
    }

    public int getAutoRecState() {
        return autoRecState;
    }

    public long getDelTime() {
        return delTime;
    }

    public long getGroupId() {
        return groupId;
    }

    public String getGroupUserRemark() {
        return groupUserRemark;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public int getMsgTipState() {
        return msgTipState;
    }

    public int getMsgVoiceState() {
        return msgVoiceState;
    }

    public String getNickName() {
        return nickName;
    }

    public int getRole() {
        return role;
    }

    public int getShareLocationState() {
        return shareLocationState;
    }

    public int getState() {
        return state;
    }

    public int getTopSetState() {
        return topSetState;
    }

    public long getTopSetTimestamp() {
        return topSetTimestamp;
    }

    public int getTtsState() {
        return ttsState;
    }

    public long getUgId() {
        return ugId;
    }

    public long getUserId() {
        return userId;
    }

    public int getUserManagerState() {
        return userManagerState;
    }

    public int getUserState() {
        return userState;
    }

    public void setAddressBookState(int addressBookState) {
        this.addressBookState = addressBookState;
    }

    public void setAutoRecState(int autoRecState) {
        this.autoRecState = autoRecState;
    }

    public void setDelTime(long delTime) {
        this.delTime = delTime;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setGroupUserRemark(String groupUserRemark) {
        this.groupUserRemark = groupUserRemark;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    public void setMsgTipState(int msgTipState) {
        this.msgTipState = msgTipState;
    }

    public void setMsgVoiceState(int msgVoiceState) {
        this.msgVoiceState = msgVoiceState;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setShareLocationState(int shareLocationState) {
        this.shareLocationState = shareLocationState;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTopSetState(int topSetState) {
        this.topSetState = topSetState;
    }

    public void setTopSetTimestamp(long topSetTimestamp) {
        this.topSetTimestamp = topSetTimestamp;
    }

    public void setTtsState(int ttsState) {
        this.ttsState = ttsState;
    }

    public void setUgId(long ugId) {
        this.ugId = ugId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserManagerState(int userManagerState) {
        this.userManagerState = userManagerState;
    }

    public void setUserState(int userState) {
        this.userState = userState;
    }

    /**
     * String concatenation never yields null, which matches the non-null annotation.
     */
    @NonNull
    @Override
    public String toString() {
        // nickName is wrapped in single quotes, so a null nickname prints as 'null' and an empty
        // one as ''.
        return "UserGroupBean{" +
                "ugId=" + ugId +
                ", userId=" + userId +
                ", groupId=" + groupId +
                ", nickName='" + nickName + '\'' +
                ", joinTime=" + joinTime +
                ", delTime=" + delTime +
                ", autoRecState=" + autoRecState +
                ", topSetState=" + topSetState +
                ", topSetTimestamp=" + topSetTimestamp +
                ", msgTipState=" + msgTipState +
                ", ttsState=" + ttsState +
                ", shareLocationState=" + shareLocationState +
                ", state=" + state +
                ", msgVoiceState=" + msgVoiceState +
                '}';
    }


}
