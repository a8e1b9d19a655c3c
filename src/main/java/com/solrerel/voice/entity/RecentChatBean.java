package com.solrerel.voice.entity;

/**
 * One recent chat session, keyed by uid (a user or group id) and type (1 user, 2 group). The
 * public fields are the columns DBRecentChatBean binds; name, avatar, isTop, isAt and unReadCount
 * are filled for display.
 */
public class RecentChatBean {
    public long uid;
    public int type;
    public long timestamp;
    public String content;
    public int unreadVoiceMessageCount;
    public int unreadLeaveMessageCount;
    public boolean hasAtMessage;

    private String name;
    private String avatar;
    private int isTop;
    private int isAt;
    private int unReadCount;

    public RecentChatBean() {
    }

    public RecentChatBean(long uid, int type) {
        this.uid = uid;
        this.type = type;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public boolean isTop() {
        return isTop == 1;
    }

    public int getIsAt() {
        return isAt;
    }

    public void setIsAt(int isAt) {
        this.isAt = isAt;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }
}
