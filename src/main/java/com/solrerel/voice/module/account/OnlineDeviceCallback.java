/*
 * Handles the device list reply: after the base handling it parses the list into UserBean entries
 * and sends a notice to each entry that passes the type and online test below.
 */
package com.solrerel.voice.module.account;

import android.content.Context;

import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.util.MessageSender;

import java.util.Iterator;
import java.util.List;

import unnamed.JsonUtil;

public final class OnlineDeviceCallback extends DefaultNetCallback {
    public OnlineDeviceCallback(Context context) {
        super(context);
    }

    @Override
    public void onBusinessResult(int statusCode, String msg, String optMsg, long opt2, String resp) {
        super.onBusinessResult(statusCode, msg, optMsg, opt2, resp);
        List devices = JsonUtil.parseArray(resp, UserBean.class);
        Iterator iterator = devices.iterator();

        // Notify every online device of type 4 or 5
        while(iterator.hasNext()) {
            UserBean device = (UserBean) iterator.next();
            if ((device.getDevType() == 4 || device.getDevType() == 5) && device.getOnlineState() == 1) {
                // Sends one notice per matching device, addressed by its uid.
                MessageSender.sendNoticeToUser(device.getUid(), 2);
            }
        }

    }
}
