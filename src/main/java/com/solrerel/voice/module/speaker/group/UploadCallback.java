/*
 * Callback for the upload: a failure hides the loading HUD, and success sends the typed notice for
 * the slot index and group id before hiding it.
 */
package com.solrerel.voice.module.speaker.group;

import android.content.Context;

import com.solrerel.voice.net.base.DefaultNetCallback;

public class UploadCallback extends DefaultNetCallback {
    final ChunkUploader owner;
    final int index;

    public UploadCallback(ChunkUploader owner, Context uploadContext, boolean showProgress, int index) {
        super(uploadContext, showProgress);
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void handleError(int code, String msg) {
        super.handleError(code, msg);
        owner.activity.hideLoadingDialog();
    }

    @Override
    public void onBusinessResult(int code, String msg, String token, long sysTime, String data) {
        // owner.uid holds the group id passed to ChunkUploader.
        ChunkUploader.sendRequest(owner, index, owner.uid);
        owner.activity.hideLoadingDialog();
    }


}
