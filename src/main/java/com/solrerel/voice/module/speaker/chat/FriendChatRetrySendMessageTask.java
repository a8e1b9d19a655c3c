package com.solrerel.voice.module.speaker.chat;

import com.solrerel.voice.entity.MessageBean;
import com.solrerel.voice.network.Payload;

import unnamed.FileProcessor;
import unnamed.MediaItem;
import unnamed.QiNiuUploader;

/**
 * Retry path for a media message. It follows FriendChatSendMessageTask but remembers which friend it was
 * started for, because the activity may now show another chat.
 */
public class FriendChatRetrySendMessageTask extends FileProcessor.Callback {
    public final FriendChatActivity activity;
    public final long friendId;
    public final MessageBean message;
    public final int msgType;
    public final Payload.EvdenexMsg.Builder builder;

    public FriendChatRetrySendMessageTask(FriendChatActivity activity, long friendId, MessageBean message, int msgType, Payload.EvdenexMsg.Builder builder) {
        this.activity = activity;
        this.friendId = friendId;
        this.message = message;
        this.msgType = msgType;
        this.builder = builder;
    }

    @Override
    public void onComplete(String realPath) {
        // only touch the media list if the chat with this friend is still open
        if (friendId == activity.friendId) {
            int index = activity.mediaSessionIds.indexOf(message.getSessionId());
            if (index > -1) {
                activity.mediaItems.set(index, new MediaItem(msgType, realPath, message.getSessionId()));
            }
        }
        // The database is updated even when another chat is open, since rows are addressed by
        // session id alone.
        activity.dbManager.getChatDao().updateMediaFilePath(message.getSessionId(), realPath);
        activity.dbManager.getChatDao().updateText(message.getSessionId(), realPath);
        // As in FriendChatSendMessageTask, the session id needs at least 16 characters or substring throws.
        String key = message.getSessionId().substring(0, 16);
        QiNiuUploader.getInstance().uploadWithKey(activity.context, realPath, key, msgType, new FriendChatRetrySendMessageCallback(this));

    }

    @Override
    public void onFailed() {
        // Marked failed and broadcast as in FriendChatSendMessageTask.
        new FriendChatSendMessageTask(activity, message, msgType, builder).onFailed();
    }
}
