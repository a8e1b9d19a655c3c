/*
 * Runs after the server accepts a rename. It stores the new name on the activity's group, sends
 * the group notice in the background, and sets an OK result carrying the name. Then it decides how
 * to close: sub-accounts with a shortcut slot go on to the upload path, other sub-accounts send a
 * data notice first, and other users close at once.
 */
package com.solrerel.voice.module.speaker.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.util.MessageSender;

public class RenameCallback extends DefaultNetCallback {
    final CheckNameCallback owner;

    public RenameCallback(CheckNameCallback owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public void onBusinessResult(int code, String msg, String token, long sysTime, String result) {
        super.onBusinessResult(code, msg, token, sysTime, result);

        // save name
        owner.activity.group.setName(owner.newName);
        // send notice message 群名称修改了！
        owner.activity.notifyGroupNameChange(owner.newName);

        // setName above runs before this read, so the result holds the new name.
        Intent intent = new Intent();
        intent.putExtra("KEY_NAME_RESULT", owner.activity.group.getName());
        owner.activity.setResult(Activity.RESULT_OK, intent);

        // for sub account
        if (owner.activity.isSubAccount()) {
            AppPrefs.ShortcutPrefs prefs = AppPrefs.getShortcutPrefs(SubAccountActivity.Companion.getCurrentUser().getId());
            int idx = prefs.findShortcutSlot("2," + owner.groupId);
            if (idx > 0) {
                // shortcut index set: upload the new name
                owner.activity.uploadGroupName(owner.groupId, owner.newName);
            } else {
                // no shortcut index: send a data notice for the group
                MessageSender.sendDataNotice(owner.activity.getHostContext(), 4, owner.activity.group.getgId(), success -> {
                    finishAfterDelay(success);
                });
            }
        } else {
            // for common user
            owner.activity.finish();
        }
    }

    /**
     * The 600 ms delayed finish only follows a successful notice; on failure the screen stays
     * open.
     */
    private void finishAfterDelay(boolean success) {
        if (success) {
            owner.activity.navView.postDelayed(() ->
                            owner.activity.finish()
                    , 600);
        }
    }
}
