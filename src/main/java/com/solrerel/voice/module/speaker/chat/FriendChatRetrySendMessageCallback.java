/*
 * Ends a retried friend-chat media send when its upload finishes. On success, the message text in
 * the database becomes the uploaded URL, and a SendMessageRunnable on a new thread sends it with
 * the task's builder. On error, the message is stored as SEND_FAILED and its session id is
 * broadcast to this package only.
 */
package com.solrerel.voice.module.speaker.chat;

import android.content.Intent;

import net.evdenex.imui.msglist.commons.models.IMessage;

import unnamed.QiNiuUploader;

/**
 * Upload result for a retried send. It behaves like FriendChatSendMessageCallback and ignores progress.
 */
public class FriendChatRetrySendMessageCallback implements QiNiuUploader.UploadCallback {
    public final FriendChatRetrySendMessageTask task;

    public FriendChatRetrySendMessageCallback(FriendChatRetrySendMessageTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(double progress) {
    }

    @Override
    public void onSuccess(QiNiuUploader.UploadResult result) {
        String resultUrl = result.getUrl();
        // This overwrites the local path the retry task stored as text, so the row now holds the
        // uploaded URL.
        task.activity.dbManager.getChatDao().updateText(task.message.getSessionId(), resultUrl);
        // The send runs on its own new thread, so this callback returns without waiting for it.
        new Thread(task.activity.new SendMessageRunnable(resultUrl, task.builder, task.message)).start();
    }

    @Override
    public void onError(String error) {
        task.activity.dbManager.getChatDao().updateMessageStatus(task.message.getSessionId(), IMessage.MessageStatus.SEND_FAILED.ordinal());
        Intent intent = new Intent("net.evdenex.im.update_msg_status");
        intent.setPackage(task.activity.getPackageName());
        intent.putExtra("sessionId", task.message.getSessionId());
        task.activity.sendBroadcast(intent);
    }
}
