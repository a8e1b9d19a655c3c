/*
 * Handles the server reply to a shortcut voice upload for VoiceUploadCallback. Any business
 * result, whatever its status, sends the indexed notice for the same slot and friend uid. An error
 * gets the default handling. Both paths dismiss the activity's progress HUD.
 */
package com.solrerel.voice.module.speaker.friend;

import android.content.Context;

import com.solrerel.voice.net.base.DefaultNetCallback;

public class UploadResultCallback extends DefaultNetCallback {

    public final int index;
    public final VoiceUploadCallback owner;

    public UploadResultCallback(VoiceUploadCallback owner, Context context, boolean showDialog, int index) {
        super(context, showDialog);
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onBusinessResult(int status, String msg, String contentType, long time, String body) {
        this.owner.sendIndexedRequest(this.index, this.owner.uid);
        EditFriendAliasActivity.hideProgress(this.owner.activity);
    }

    @Override
    public void handleError(int statusCode, String msg) {
        super.handleError(statusCode, msg);
        EditFriendAliasActivity.hideProgress(this.owner.activity);
    }
}
