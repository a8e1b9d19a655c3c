/*
 * Adapts UserApi's single-user response for an Observer<String>: the JSON data is parsed into a
 * UserBean and its friend record's label names are handed on. Only a success override exists, so
 * errors go to DefaultNetCallback's own handling and the observer is not called.
 */
package com.solrerel.voice.module.speaker.label;

import android.app.Application;

import androidx.lifecycle.Observer;

import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.net.base.DefaultNetCallback;

import unnamed.JsonUtil;

/** Passes the friend's label names, or null when there are none, to the observer. */
public final class FriendLabelCallback extends DefaultNetCallback {

    public final Observer observer;

    public FriendLabelCallback(Observer observer, Application application) {
        super(application);
        this.observer = observer;
    }

    @Override
    public void onBusinessResult(int code, String msg, String token, long l, String data) {
        UserBean userBean = JsonUtil.parseObject(data, UserBean.class);
        Observer observer2 = this.observer;
        UserFriendBean userFriend;
        String labelNames;
        // A null parse result and a user with no friend record both yield null.
        if (userBean != null && (userFriend = userBean.getUserFriend()) != null) {
            labelNames = userFriend.getLabelNames();
        } else {
            labelNames = null;
        }
        observer2.onChanged(labelNames);
    }
}
