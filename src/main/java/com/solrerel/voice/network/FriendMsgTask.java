/*
 * Runnable that turns a reply's JSON data into a stored sender profile, a received text message
 * and a recent-chat row. It then broadcasts the message, recent-chat and unread-count changes,
 * posts a notification and asks the contact list to refresh. The payload, the notValidation flag
 * and the service all come from the owner, so they must be set before this runs. Only the raw
 * reply string is held here.
 */
package com.solrerel.voice.network;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.solrerel.voice.R;
import com.solrerel.voice.entity.EvdenexMsgBean;
import com.solrerel.voice.entity.RecentChatBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.module.speaker.main.MainActivity;
import com.solrerel.voice.util.NotificationUtils;

import net.evdenex.imui.msglist.commons.models.IMessage;

class FriendMsgTask implements Runnable  {
    @Override
    public void run() {
        UserBean fromUser = JSON.parseObject(data, UserBean.class);
        // Copying the icon into avatar keeps the user, message and recent-chat row showing the
        // same picture.
        fromUser.setAvatar(fromUser.getIcon());
        owner.service.dbManager.getUserDao().saveUserBean(fromUser);

        //保存消息
        EvdenexMsgBean dbMsg = new EvdenexMsgBean();
        dbMsg.setMsgId(owner.payload.getSessionIdLeast());
        dbMsg.setTargetid(owner.payload.getTargetId());
        dbMsg.setSourceid(owner.payload.getSourceId());
        dbMsg.setTargettype(owner.payload.getTargetTypeValue());
        dbMsg.setSessionid(owner.payload.getSessionId());
        dbMsg.setTimestamp(owner.payload.getTimeStamp());
        dbMsg.setPayloadtype(4);
        dbMsg.setMessagetype(IMessage.MessageType.RECEIVE_TEXT.ordinal());

        // Flag read from the owner: true takes the verification text and prefers the friend's
        // apply info; false uses the fixed success text.
        if (owner.notValidation) {
            //认证通过消息
            UserFriendBean possibleFriend = fromUser.getUserFriend();
            if (possibleFriend != null) {
                dbMsg.setText(possibleFriend.getApplyInfo());//这里 好友验证信息
            } else {
                dbMsg.setText(owner.service.getString(R.string.msg_accept_add_friend_chat));
            }
        } else {
            //添加好友成功的通知
            dbMsg.setText(owner.service.getString(R.string.msg_add_friend_success_chat));
        }

        dbMsg.setMessagestatus(IMessage.MessageStatus.RECEIVE_SUCCEED.ordinal());
        dbMsg.setTimestring(owner.payload.getTimeStamp());
        dbMsg.setIuser_id(owner.payload.getSourceId());
        dbMsg.setIuser_displayname(fromUser.getName());
        dbMsg.setIuser_avatarfilepath(fromUser.getAvatar());

        owner.service.dbManager.getEvdenexMsgDao().saveEvdenexMsgBean(dbMsg);

        // The broadcast goes out after the message is saved, so listeners that read the database
        // can find it.
        owner.service.sendChatTextMsgBroadcast(dbMsg.getSessionid(), owner.payload.getSourceId(), dbMsg.getTargetid(), owner.payload.getTargetType().ordinal());//触发消息广播

        String name = fromUser.getName();
        String avatar = fromUser.getAvatar();
        UserFriendBean possibleFriend = fromUser.getUserFriend();
        // isTop is 1 only when friend data exists and is marked top; missing friend data counts as
        // 0.
        int isTop = possibleFriend == null ? 0 : (possibleFriend.isTopSet() ? 1 : 0);

        RecentChatBean recentChatBean = new RecentChatBean();
        recentChatBean.setUid(fromUser.getUid());
        recentChatBean.setName(name);
        recentChatBean.setType(owner.payload.getTargetTypeValue());
        recentChatBean.setTimestamp(owner.payload.getTimeStamp());
        recentChatBean.setAvatar(avatar);
        recentChatBean.setContent(dbMsg.getText());
        recentChatBean.setIsTop(isTop);
        // One unread message: the one saved above.
        recentChatBean.setUnReadCount(1);

        owner.service.dbManager.getRecentChatDao().saveRecentChatBean(recentChatBean);
        owner.service.sendBroadcast(new Intent("net.evdenex.im.msgservice.uprecent"));

        //发送通知
        String notifyTitle = owner.service.getString(R.string.str_new_msg_notify_txt);
        String notifyText = dbMsg.getText();
        Intent intent = new Intent(owner.service, MainActivity.class);
        // The notification id is the sender uid cast to int; its title, sender name and saved text
        // make up the content.
        NotificationUtils.showNotification(owner.service, R.mipmap.ic_launcher, notifyTitle, name, notifyText, intent, (int) fromUser.getUid(), -1);

        // broadcast unread msg
        owner.service.sendUnReadCountBroadcast();
        //通知好友列表更新
        owner.service.sendBroadUpContact();
    }

    /**
     * Raw reply body, parsed into a user at the start of run.
     */
    final String data;
    final NetWorkerService$22 owner;
    FriendMsgTask(NetWorkerService$22 owner, String data) {
        this.owner = owner;
        this.data = data;
    }

}
