/*
 * Continues a group media send after FileProcessor has finished with the file. onComplete puts the
 * resulting path into the activity's media list and into the database. It then uploads the file to
 * QiNiu and hands the result to GroupChatSendMessageCallback. onFailed stores SEND_FAILED for the
 * message and broadcasts update_msg_status with its session id. The group retry task reuses
 * onFailed.
 */
package com.solrerel.voice.module.speaker.chat;

import android.content.Intent;

import com.solrerel.voice.entity.MessageBean;
import com.solrerel.voice.network.Payload;

import net.evdenex.imui.msglist.commons.models.IMessage;

import unnamed.FileProcessor;
import unnamed.MediaItem;
import unnamed.QiNiuUploader;

public class GroupChatSendMessageTask extends FileProcessor.Callback {
    public final GroupChatActivity activity;
    public final MessageBean message;
    public final int msgType;
    public final Payload.EvdenexMsg.Builder builder;

    public GroupChatSendMessageTask(GroupChatActivity activity, MessageBean message, int msgType, Payload.EvdenexMsg.Builder builder) {
        this.activity = activity;
        this.message = message;
        this.msgType = msgType;
        this.builder = builder;
    }

    @Override
    public void onComplete(String realPath) {
        // The session id may have no entry in mediaSessionIds, for example after delete removed
        // it; then only the database rows are updated.
        int index = activity.mediaSessionIds.indexOf(message.getSessionId());
        if (index > -1) {
            activity.mediaItems.set(index, new MediaItem(msgType, realPath, message.getSessionId()));
        }
        activity.dbManager.getChatDao().updateMediaFilePath(message.getSessionId(), realPath);
        // Both the media path and the text hold realPath until a successful upload replaces the
        // text with the URL.
        activity.dbManager.getChatDao().updateText(message.getSessionId(), realPath);
        // the upload key is the first 16 characters of the session id
        String key = message.getSessionId().substring(0, 16);
        // The session id must have at least 16 characters or substring throws before any upload
        // starts.
        QiNiuUploader.getInstance().uploadWithKey(activity.context, realPath, key, msgType, new GroupChatSendMessageCallback(this));

    }

    @Override
    public void onFailed() {
        activity.dbManager.getChatDao().updateMessageStatus(message.getSessionId(), IMessage.MessageStatus.SEND_FAILED.ordinal());
        Intent intent = new Intent("net.evdenex.im.update_msg_status");
        // setPackage keeps the status broadcast inside this app.
        intent.setPackage(activity.getPackageName());
        intent.putExtra("sessionId", message.getSessionId());
        activity.sendBroadcast(intent);
    }
}
