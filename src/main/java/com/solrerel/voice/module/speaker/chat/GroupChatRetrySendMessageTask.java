package com.solrerel.voice.module.speaker.chat;

import com.solrerel.voice.entity.MessageBean;
import com.solrerel.voice.network.Payload;

import unnamed.FileProcessor;
import unnamed.MediaItem;
import unnamed.QiNiuUploader;

/**
 * Retry path for a group media message. It follows GroupChatSendMessageTask but remembers which group it
 * was started for, because the activity may now show another chat.
 */
public class GroupChatRetrySendMessageTask extends FileProcessor.Callback {
    public final GroupChatActivity activity;
    public final long groupId;
    public final MessageBean message;
    public final int msgType;
    public final Payload.EvdenexMsg.Builder builder;

    public GroupChatRetrySendMessageTask(GroupChatActivity activity, long groupId, MessageBean message, int msgType, Payload.EvdenexMsg.Builder builder) {
        this.activity = activity;
        this.groupId = groupId;
        this.message = message;
        this.msgType = msgType;
        this.builder = builder;
    }

    @Override
    public void onComplete(String realPath) {
        // only touch the media list if the chat with this group is still open
        if (groupId == activity.groupId) {
            int index = activity.mediaSessionIds.indexOf(message.getSessionId());
            if (index > -1) {
                activity.mediaItems.set(index, new MediaItem(msgType, realPath, message.getSessionId()));
            }
        }

        // The database is updated even when another group is open, since rows are addressed by
        // session id alone.
        activity.dbManager.getChatDao().updateMediaFilePath(message.getSessionId(), realPath);
        activity.dbManager.getChatDao().updateText(message.getSessionId(), realPath);
        // As in GroupChatSendMessageTask, the session id needs at least 16 characters or substring throws.
        String key = message.getSessionId().substring(0, 16);
        QiNiuUploader.getInstance().uploadWithKey(activity.context, realPath, key, msgType, new GroupChatRetrySendMessageCallback(this));
    }

    @Override
    public void onFailed() {
        // Marked failed and broadcast as in GroupChatSendMessageTask.
        new GroupChatSendMessageTask(activity, message, msgType, builder).onFailed();
    }
}
