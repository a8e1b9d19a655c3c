/*
 * Finishes a first-time group media send once the QiNiu upload reports back. Progress is ignored.
 * On success, the stored text becomes the URL and MessageSender sends the message on a new thread.
 * On failure, the message is stored as SEND_FAILED and an update_msg_status broadcast carries its
 * session id.
 */
package com.solrerel.voice.module.speaker.chat;

import android.content.Intent;

import net.evdenex.imui.msglist.commons.models.IMessage;

import unnamed.QiNiuUploader;

/**
 * Receives the upload result for a GroupChatSendMessageTask. Progress updates are ignored.
 */
public class GroupChatSendMessageCallback implements QiNiuUploader.UploadCallback {
    public final GroupChatSendMessageTask task;

    public GroupChatSendMessageCallback(GroupChatSendMessageTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(double progress) {
    }

    @Override
    public void onSuccess(QiNiuUploader.UploadResult result) {
        String resultUrl = result.getUrl();
        // The URL replaces the realPath that GroupChatSendMessageTask wrote as the text.
        task.activity.dbManager.getChatDao().updateText(task.message.getSessionId(), resultUrl);
        new Thread(task.activity.new MessageSender(resultUrl, task.builder, task.message)).start();
    }

    @Override
    public void onError(String error) {
        task.activity.dbManager.getChatDao().updateMessageStatus(task.message.getSessionId(), IMessage.MessageStatus.SEND_FAILED.ordinal());
        Intent intent = new Intent("net.evdenex.im.update_msg_status");
        // setPackage limits delivery of the broadcast to receivers in this app.
        intent.setPackage(task.activity.getPackageName());
        intent.putExtra("sessionId", task.message.getSessionId());
        task.activity.sendBroadcast(intent);
    }
}
