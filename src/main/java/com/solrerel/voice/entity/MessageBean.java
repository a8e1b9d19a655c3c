package com.solrerel.voice.entity;

import net.evdenex.imui.msglist.commons.models.IMessage;
import net.evdenex.imui.msglist.commons.models.IUser;

import java.util.HashMap;

/**
 * A message as the chat list shows it. type is an IMessage.MessageType ordinal; sessionId
 * identifies the message; userInfo is the sender shown beside it.
 */
public class MessageBean implements IMessage {
    private String sessionId;
    private final String text;
    private final int type;
    private int targetType;
    private String mediaFilePath;
    private long duration;
    private String timeString;
    private long timestamp;
    private MessageStatus messageStatus = MessageStatus.SEND_GOING;
    private AuditStatus auditStatus = AuditStatus.NONE;
    private UserBean userInfo;
    private UserBean toUser;
    private boolean offline;
    private boolean snapchat;
    private long snapchatClickMs;
    private int snapchatDurationS;
    private HashMap<String, Object> extras;

    public MessageBean(String text, int type) {
        this.text = text;
        this.type = type;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public IUser getFromUser() {
        return userInfo;
    }

    public void setUserInfo(UserBean userInfo) {
        this.userInfo = userInfo;
    }

    public UserBean getToUser() {
        return toUser;
    }

    public void setToUser(UserBean toUser) {
        this.toUser = toUser;
    }

    @Override
    public String getTimeString() {
        return timeString;
    }

    public void setTimeString(String timeString) {
        this.timeString = timeString;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    @Override
    public MessageStatus getMessageStatus() {
        return messageStatus;
    }

    @Override
    public void setMessageStatus(MessageStatus messageStatus) {
        this.messageStatus = messageStatus;
    }

    @Override
    public AuditStatus getAuditStatus() {
        return auditStatus;
    }

    @Override
    public void setAuditStatus(AuditStatus auditStatus) {
        this.auditStatus = auditStatus;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public String getMediaFilePath() {
        return mediaFilePath;
    }

    public void setMediaFilePath(String mediaFilePath) {
        this.mediaFilePath = mediaFilePath;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public boolean isSnapchat() {
        return snapchat;
    }

    public void setSnapchat(boolean snapchat) {
        this.snapchat = snapchat;
    }

    public long getSnapchatClickMs() {
        return snapchatClickMs;
    }

    public void setSnapchatClickMs(long snapchatClickMs) {
        this.snapchatClickMs = snapchatClickMs;
    }

    public int getSnapchatDurationS() {
        return snapchatDurationS;
    }

    public void setSnapchatDurationS(int snapchatDurationS) {
        this.snapchatDurationS = snapchatDurationS;
    }

    @Override
    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    @Override
    public HashMap<String, Object> getExtras() {
        return extras;
    }

    @Override
    public void setExtras(HashMap<String, Object> extras) {
        this.extras = extras;
    }
}
