package net.evdenex.imui.msglist.commons.models;

import java.util.HashMap;

/**
 * One message row of the message list. getType returns the ordinal of a MessageType, which picks
 * the row's view holder; the status and audit values are stored by their ordinals.
 */
public interface IMessage {

    String getSessionId();

    IUser getFromUser();

    String getTimeString();

    int getType();

    int getTargetType();

    MessageStatus getMessageStatus();

    void setMessageStatus(MessageStatus messageStatus);

    AuditStatus getAuditStatus();

    void setAuditStatus(AuditStatus auditStatus);

    String getText();

    String getMediaFilePath();

    long getDuration();

    boolean isSnapchat();

    boolean isOffline();

    HashMap<String, Object> getExtras();

    void setExtras(HashMap<String, Object> extras);

    /**
     * Stored by ordinal, and the chat screens compare the numbers: 3/4 image, 5/6 voice, 7/8 video,
     * 9/10 location, 16/17 name card, 18/19 voice mail, 21 the assistant's notice, 22/23 hypertext
     * link. Nothing stores or names ordinal 15 (UNUSED); it keeps the ordinals after it in place.
     */
    enum MessageType {
        EVENT,
        SEND_TEXT,
        RECEIVE_TEXT,
        SEND_IMAGE,
        RECEIVE_IMAGE,
        SEND_VOICE,
        RECEIVE_VOICE,
        SEND_VIDEO,
        RECEIVE_VIDEO,
        SEND_LOCATION,
        RECEIVE_LOCATION,
        SEND_WEBPAGE,
        RECEIVE_WEBPAGE,
        SEND_AT_TEXT,
        RECEIVE_AT_TEXT,
        UNUSED,
        SEND_NAME_CARD,
        RECEIVE_NAME_CARD,
        SEND_VOICE_MAIL,
        RECEIVE_VOICE_MAIL,
        SEND_NOTICE,
        RECEIVE_NOTICE,
        SEND_HYPERTEXT_LINK,
        RECEIVE_HYPERTEXT_LINK
    }

    /** Stored by ordinal: the favourites store 2 for one's own message and 10 for a received one. */
    enum MessageStatus {
        CREATED,
        SEND_GOING,
        SEND_SUCCEED,
        SEND_FAILED,
        SEND_DRAFT,
        RECEIVE_GOING,
        RECEIVE_SUCCEED,
        RECEIVE_FAILED,
        SEND_ARRIVED,
        SEND_LISTENED,
        RECEIVE_LISTENED,
        RECEIVE_LISTENED_AND_UNREAD
    }

    enum AuditStatus {
        NONE,
        UNAUDITED,
        DISPLAYED,
        SHIELDED
    }
}
