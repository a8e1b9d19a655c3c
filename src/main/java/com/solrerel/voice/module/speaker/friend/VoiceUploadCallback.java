/*
 * Collects downloaded audio for a shortcut slot and uploads it for the sub-account. Chunks are
 * appended in onData after onStart resets the buffer. onComplete Base64-encodes the whole buffer
 * and posts it with the sub-account token and slot index. UploadResultCallback then calls
 * sendIndexedRequest, which sends a type 7 notice and, on success, closes the activity after 600
 * ms.
 */
package com.solrerel.voice.module.speaker.friend;

import android.util.Base64;

import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.util.MessageSender;

import java.util.Arrays;

import unnamed.DownloadManager;
import unnamed.JsonMap;
import unnamed.UserApi;

public class VoiceUploadCallback implements DownloadManager.DownloadCallback {
    public final int index;
    public final String uid;
    /**
     * Holds every chunk received since onStart.
     */
    public byte[] audioBuffer;
    public final EditFriendAliasActivity activity;

    public VoiceUploadCallback(EditFriendAliasActivity activity, int index, String uid) {
        this.activity = activity;
        this.index = index;
        this.uid = uid;
    }

    public final void finishIfDone(boolean result) {
        // A failed notice leaves the activity open with its result already set.
        if (result) {
            EditFriendAliasActivity.getNavView(activity).postDelayed(() -> {
                activity.finish();
            }, 600);
        }
    }

    public final void sendIndexedRequest(int index, String uid) {
        JsonMap jsonMap = new JsonMap();
        // E.g. slot 3 for uid "12345" sends {index: 3, uid: "12345", type: 1}.
        jsonMap.put("index", index);
        jsonMap.put("uid", uid);
        jsonMap.put("type", 1);

        MessageSender.sendTypedNotice(EditFriendAliasActivity.getRequestContext(this.activity), 7, jsonMap,
                result-> VoiceUploadCallback.this.finishIfDone(result));
    }

    public final void postVoiceData(String token, int index, String voiceBase64) {
        UserApi.getInstance().uploadShortCutKeyFile(token, index, voiceBase64,
                new UploadResultCallback(this, EditFriendAliasActivity.getUploadContext(this.activity), true, index));
    }

    @Override
    public void onData(byte[] chunk) {
        // Grows the buffer by copying. E.g. 100 buffered bytes plus a 30-byte chunk give 130
        // bytes, with the chunk at offsets 100–129. audioBuffer starts null, so onStart
        // must run before the first chunk.
        byte[] combined = Arrays.copyOf(audioBuffer, audioBuffer.length + chunk.length);
        System.arraycopy(chunk, 0, combined, combined.length - chunk.length, chunk.length);
        this.audioBuffer = combined;
    }

    @Override
    public void onComplete() {
        String token = SubAccountActivity.Companion.getToken();
        // Flag 0 is Base64.DEFAULT, which wraps the output with line breaks.
        String voiceBase64 = Base64.encodeToString(audioBuffer, 0);
        postVoiceData(token, index, voiceBase64);
    }

    @Override
    public void onStart() {
        this.audioBuffer = new byte[0];
    }

    @Override
    public void onFailure() {
        // Only hides the HUD; nothing is uploaded and the activity stays open.
        EditFriendAliasActivity.hideProgress(this.activity);
    }
}
