/*
 * Handles the reply to the name check posted by the edit screen. It reads the JSON body, and only
 * when the status matches and the result flag is false does it ask GroupApi to rename the group.
 * It passes itself to RenameCallback so the later steps can reach the activity, group id and new
 * name.
 */
package com.solrerel.voice.module.speaker.group;

import android.content.Context;

import com.solrerel.voice.R;
import com.solrerel.voice.net.base.DefaultNetCallback;

import java.util.Objects;

import unnamed.GroupApi;
import unnamed.JsonMap;
import unnamed.JsonUtil;
import unnamed.Logger3;
import unnamed.ToastUtil;

public class CheckNameCallback extends DefaultNetCallback {
    final EditGroupNameActivity activity;
    final String groupId;
    final String newName;

    public CheckNameCallback(EditGroupNameActivity activity, Context context, boolean showProgress, String groupId, String newName) {
        super(context, showProgress);
        this.activity = activity;
        this.groupId = groupId;
        this.newName = newName;
    }

    @Override
    public void onBusinessResult(int code, String msg, String token, long sysTime, String result) {
        try {
            JsonMap map = JsonUtil.parse(result);
            String state = map.getString("status");
            // Any other status leads to the network error toast and no rename, as does a body that
            // throws while parsing.
            if (Objects.equals(state, "00000")) {

                boolean isSensitive = map.getBoolean("result");

                if (isSensitive) {
                    ToastUtil.show(activity.getHostContext(), R.string.str_content_contains_sensitive_words);
                } else {
                    GroupApi.getInstance().updateGroupName(activity.accountId, groupId, newName, new RenameCallback(this, activity.getHostContext()));
                }

            } else {
                ToastUtil.show(activity.getHostContext(), R.string.msg_network_is_error);
            }
        } catch (Exception ex) {
            Logger3.log(ex.toString());
            ToastUtil.show(activity.getHostContext(), R.string.msg_network_is_error);
        }
    }
}
