/*
 * Mutable record of one chat message: routing ids and type codes, text or media content, sender
 * display data, burn-after-reading state, audit state and an offline flag. Every field is public
 * and also has a getter and setter over the same storage, so either route reads and writes
 * identical state. Nothing is validated or derived here; numbers start at 0, booleans at false and
 * strings at null until a caller fills them in.
 */
package com.solrerel.voice.entity;

/**
 * Declares no constructor, so the implicit no-argument one leaves every field at its default.
 */
public class EvdenexMsgBean {
    /**
     * 消息ID
     */
    public long msgId;
    /**
     * 这个字段代表消息发送给谁，如果是单聊，则代表接收者id(userId),如果是群聊，则是群id；
     */
    public long targetid;
    /**
     * 消息的来源方ID
     */
    public long sourceid;
    /**
     * 1:人,2:群
     */
    public int targettype;
    /**
     * 会话ID
     */
    public String sessionid;
    /**
     * 时间戳，单位：毫秒。对应的即时通讯服务器，需要将秒转为毫秒返回！
     */
    public long timestamp;
    /**
     * 负载类型：1:普通消息，2:群会话，3:指令(如强制未读)，4:RTC........
     */
    public int payloadtype;
    /**
     * 来源组ID
     */
    public long sourcegroupid;
    /**
     * 重要！该字段特指消息类型：如：1：文字，2，图片，3，语音。。。以后增加类型，务必要定义好！
     */
    public int messagetype;


    /**
     * 以下参数为自定义的扩展字段
     */

    public String text;
    /**
     * Starts null; toString wraps it in quotes, so an unset path prints as 'null'.
     */
    public String mediaFilePath;
    /**
     * This class fixes no unit for this value; it starts at 0.
     */
    public long duration;
    /**
     * Status code whose values this class does not define; 0 until set.
     */
    public int messagestatus;
    /**
     * 服务器时间 发送消息时没有是0，只是在历史记录里面有值，且是毫秒表示
     */
    public long timestring;
    /**
     * Sender display data kept alongside the message; no code here ties iuser_id to sourceid, so
     * the two are set independently.
     */
    public long iuser_id;
    public String iuser_displayname;
    public String iuser_avatarfilepath;
    //阅后即焚消息
    public boolean snapchat;
    //读过阅后即焚消息
    public boolean complete;
    //阅后即焚时间
    public long snapchatDurationS;
    //阅后即焚点击时间
    public long snapchatClickMs;
    //审核状态
    public int auditState;

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getTargetid() {
        return targetid;
    }

    public void setTargetid(long targetid) {
        this.targetid = targetid;
    }

    public long getSourceid() {
        return sourceid;
    }

    public void setSourceid(long sourceid) {
        this.sourceid = sourceid;
    }

    public int getTargettype() {
        return targettype;
    }

    public void setTargettype(int targettype) {
        this.targettype = targettype;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getPayloadtype() {
        return payloadtype;
    }

    public void setPayloadtype(int payloadtype) {
        this.payloadtype = payloadtype;
    }

    public long getSourcegroupid() {
        return sourcegroupid;
    }

    public void setSourcegroupid(long sourcegroupid) {
        this.sourcegroupid = sourcegroupid;
    }

    public int getMessagetype() {
        return messagetype;
    }

    public void setMessagetype(int messagetype) {
        this.messagetype = messagetype;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getMediaFilePath() {
        return mediaFilePath;
    }

    public void setMediaFilePath(String mediaFilePath) {
        this.mediaFilePath = mediaFilePath;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getMessagestatus() {
        return messagestatus;
    }

    public void setMessagestatus(int messagestatus) {
        this.messagestatus = messagestatus;
    }

    /**
     * Per the field note, 0 means no server time was supplied, as for a message just being sent;
     * timestamp is the separate millisecond field.
     */
    public long getTimestring() {
        return timestring;
    }

    public void setTimestring(long timestring) {
        this.timestring = timestring;
    }

    public long getIuser_id() {
        return iuser_id;
    }

    public void setIuser_id(long iuser_id) {
        this.iuser_id = iuser_id;
    }

    public String getIuser_displayname() {
        return iuser_displayname;
    }

    public void setIuser_displayname(String iuser_displayname) {
        this.iuser_displayname = iuser_displayname;
    }

    public String getIuser_avatarfilepath() {
        return iuser_avatarfilepath;
    }

    public void setIuser_avatarfilepath(String iuser_avatarfilepath) {
        this.iuser_avatarfilepath = iuser_avatarfilepath;
    }

    /**
     * snapchat, complete, snapchatDurationS and snapchatClickMs are plain independent fields;
     * nothing here sets complete or checks the time values against each other.
     */
    public boolean isSnapchat() {
        return snapchat;
    }

    public void setSnapchat(boolean snapchat) {
        this.snapchat = snapchat;
    }


    /**
     * Integer code whose values this class does not define; 0 until set.
     */
    public int getAuditState() {
        return auditState;
    }

    public void setAuditState(int auditState) {
        this.auditState = auditState;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public long getSnapchatDurationS() {
        return snapchatDurationS;
    }

    public void setSnapchatDurationS(long snapchatDurationS) {
        this.snapchatDurationS = snapchatDurationS;
    }

    public long getSnapchatClickMs() {
        return snapchatClickMs;
    }

    public void setSnapchatClickMs(long snapchatClickMs) {
        this.snapchatClickMs = snapchatClickMs;
    }

    /**
     * Declared after the accessors, defaults to false and, like auditState, is not printed by
     * toString.
     */
    public boolean offline;
    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    /**
     * Omits snapchat, complete, snapchatDurationS, snapchatClickMs, auditState and offline;
     * sessionid is printed without quotes, while text and the paths are quoted.
     */
    @Override
    public String toString() {
        return "EvdenexMsgBean{" +
                "msgId=" + msgId +
                ", targetid=" + targetid +
                ", sourceid=" + sourceid +
                ", targettype=" + targettype +
                ", sessionid=" + sessionid +
                ", timestamp=" + timestamp +
                ", payloadtype=" + payloadtype +
                ", sourcegroupid=" + sourcegroupid +
                ", messagetype=" + messagetype +
                ", text='" + text + '\'' +
                ", mediaFilePath='" + mediaFilePath + '\'' +
                ", duration=" + duration +
                ", messagestatus=" + messagestatus +
                ", timestring=" + timestring +
                ", iuser_id=" + iuser_id +
                ", iuser_displayname='" + iuser_displayname + '\'' +
                ", iuser_avatarfilepath='" + iuser_avatarfilepath + '\'' +
                '}';
    }
}
