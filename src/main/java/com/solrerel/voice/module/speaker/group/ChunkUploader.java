/*
 * Collects the bytes DownloadManager produces for the new group name, then Base64-encodes them and
 * uploads them through UserApi under the shortcut slot index. UploadCallback reports success back
 * through sendRequest, which sends a typed notice and, if that succeeds, closes the activity 600
 * ms later.
 */
package com.solrerel.voice.module.speaker.group;

import android.util.Base64;

import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.util.MessageSender;

import java.util.Arrays;

import unnamed.DownloadManager;
import unnamed.JsonMap;
import unnamed.UserApi;

public class ChunkUploader implements DownloadManager.DownloadCallback {
    final EditGroupNameActivity activity;
    final int index;
    final String uid;
    public byte[] buffer;

    public ChunkUploader(EditGroupNameActivity activity, int idx, String groupId) {
        this.activity = activity;
        this.index = idx;
        this.uid = groupId;
    }

    @Override
    public void onData(byte[] data) {
        // Grows the buffer and copies the chunk onto its tail: 3 bytes held plus 2 arriving gives
        // a 5-byte array with the chunk at offset 3. The buffer is null until onStart runs, so
        // onStart must come first.
        buffer = Arrays.copyOf(buffer, buffer.length + data.length);
        System.arraycopy(data, 0, buffer, buffer.length - data.length, data.length);
    }

    @Override
    public void onComplete() {
        String token = SubAccountActivity.Companion.getToken();
        String audio = Base64.encodeToString(buffer, Base64.DEFAULT);
        uploadAudio(token, index, audio);
    }

    private void uploadAudio(String token, int index, String audio) {
        UserApi.getInstance()
                .uploadShortCutKeyFile(token, index, audio, new UploadCallback(this, activity.getHostContext(), true, index));
    }

    @Override
    public void onStart() {
        buffer = new byte[0];
    }

    @Override
    public void onFailure() {
        activity.hideLoadingDialog();
    }

    public static void sendRequest(ChunkUploader owner, int index, String uid) {
        owner.sendUploadRequest(index, uid);
    }

    /**
     * On a failed send the activity stays open.
     */
    private void onSendDone(boolean success) {
        if (success) {
            activity.navView.postDelayed(() ->
                            activity.finish()
                    , 600);
        }
    }

    private void sendUploadRequest(int index, String uid) {
        JsonMap data = new JsonMap();
        data.put("index", index);
        data.put("uid", uid);
        data.put("type", 2);
        MessageSender.sendTypedNotice(activity.getHostContext(), 7, data, success -> {
            onSendDone(success);
        });
    }

}
