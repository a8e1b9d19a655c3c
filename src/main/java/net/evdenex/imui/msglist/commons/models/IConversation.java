package net.evdenex.imui.msglist.commons.models;

import java.util.Date;
import java.util.List;

/**
 * Conversation data shown in a list row. Only the last message can be changed through this
 * interface, via setLastMsg; every other value is read-only here.
 */
public interface IConversation {
    /**
     * Get conversation id.
     */
    String getId();

    /**
     * Get conversation title.
     */
    String getConvTitle();

    /**
     * Get conversation photo uri.
     */
    String getConvPhoto();

    /**
     * Get all users in this conversation.
     */
    List<IUser> getUsers();

    /**
     * Get the last message of this conversation.
     */
    IMessage getLastMsg();

    /**
     * Set new last message for this conversation.
     */
    void setLastMsg(IMessage message);

    /**
     * Get unread count in conversation.
     */
    int getUnreadCount();

    /**
     * Get createdAt
     */
    Date getCreatedAt();
}
