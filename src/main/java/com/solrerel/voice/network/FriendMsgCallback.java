/*
 * Handles the server reply to a friend-related message. On code 100 it parses the sender profile
 * from the reply data. On the global thread pool it then stores the user, a received text message
 * and a recent-chat row, broadcasts the updates and posts a notification. Any other code only
 * shows the server message as a toast. The payload and the notValidation flag given at
 * construction decide the stored message fields and its text.
 */
package com.solrerel.voice.network;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.solrerel.voice.R;
import com.solrerel.voice.entity.EvdenexMsgBean;
import com.solrerel.voice.entity.RecentChatBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.model.Model;
import com.solrerel.voice.module.speaker.main.MainActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.util.NotificationUtils;
import unnamed.ToastUtil;

import net.evdenex.imui.msglist.commons.models.IMessage;

class FriendMsgCallback extends DefaultNetCallback {

  /**
   * Incoming message whose ids, session and timestamp are copied into the stored message and the
   * recent-chat row.
   */
  private final Payload.EvdenexMsg payload;
  /**
   * True takes the verification text path; false stores the fixed friend-added text.
   */
  private final boolean notValidation;

  /**
   * Supplies the database manager, string resources and broadcast helpers used below.
   */
  final NetWorkerService service;

  FriendMsgCallback(NetWorkerService service, Context c, Payload.EvdenexMsg msg, boolean notValidation) {
    super(c);
    this.service = service;
    this.payload = msg;
    this.notValidation = notValidation;
  }

  @Override
  public void successCallback(final int code, final String message, final String extra, long time_elapsed, final String data) {
    // The base callback runs before the code is inspected.
    super.successCallback(code, message, extra, time_elapsed, data);
    switch (code) {
      case 100: {
        // Parsing and the three table writes run on the pool, so this callback returns before
        // anything is saved.
        Model.getInstance()
                .getGlobalThreadPool()
                .execute(new Runnable() {
                  @Override
                  public void run() {
                    UserBean fromUser = JSON.parseObject(data, UserBean.class);
                    // Copying the icon into avatar makes the stored user, message and recent-chat
                    // row carry the same picture.
                    fromUser.setAvatar(fromUser.getIcon());
                    service.dbManager.getUserDao().saveUserBean(fromUser);

                    //保存消息
                    EvdenexMsgBean dbMsg = new EvdenexMsgBean();
                    dbMsg.setMsgId(payload.getSessionIdLeast());
                    dbMsg.setTargetid(payload.getTargetId());
                    dbMsg.setSourceid(payload.getSourceId());
                    dbMsg.setTargettype(payload.getTargetTypeValue());
                    dbMsg.setSessionid(payload.getSessionId());
                    dbMsg.setTimestamp(payload.getTimeStamp());
                    // Every message this callback stores has payload type 4.
                    dbMsg.setPayloadtype(4);
                    dbMsg.setMessagetype(IMessage.MessageType.RECEIVE_TEXT.ordinal());

                    if (notValidation) {
                      //认证通过消息
                      UserFriendBean possibleFriend = fromUser.getUserFriend();
                      // When the reply carries friend data, its apply info becomes the text;
                      // otherwise a generic accepted-request string is used.
                      if (possibleFriend != null) {
                        dbMsg.setText(possibleFriend.getApplyInfo());//这里 好友验证信息
                      } else {
                        dbMsg.setText(service.getString(R.string.msg_accept_add_friend_chat));
                      }
                    } else {
                      //添加好友成功的通知
                      dbMsg.setText(service.getString(R.string.msg_add_friend_success_chat));
                    }

                    dbMsg.setMessagestatus(IMessage.MessageStatus.RECEIVE_SUCCEED.ordinal());
                    dbMsg.setTimestring(payload.getTimeStamp());
                    dbMsg.setIuser_id(payload.getSourceId());
                    dbMsg.setIuser_displayname(fromUser.getName());
                    dbMsg.setIuser_avatarfilepath(fromUser.getAvatar());

                    service.dbManager.getEvdenexMsgDao().saveEvdenexMsgBean(dbMsg);

                    service.sendChatTextMsgBroadcast(dbMsg.getSessionid(), payload.getSourceId(), dbMsg.getTargetid(), payload.getTargetType().ordinal());//触发消息广播

                    String name = fromUser.getName();
                    String avatar = fromUser.getAvatar();
                    UserFriendBean possibleFriend = fromUser.getUserFriend();
                    // Example: no friend data gives 0; friend data with top set gives 1, and
                    // without it 0.
                    int isTop = possibleFriend == null ? 0 : (possibleFriend.isTopSet() ? 1 : 0);

                    RecentChatBean recentChatBean = new RecentChatBean();
                    recentChatBean.setUid(fromUser.getUid());
                    recentChatBean.setName(name);
                    recentChatBean.setType(payload.getTargetTypeValue());
                    recentChatBean.setTimestamp(payload.getTimeStamp());
                    recentChatBean.setAvatar(avatar);
                    recentChatBean.setContent(dbMsg.getText());
                    recentChatBean.setIsTop(isTop);
                    // The new row starts with one unread message, the one just stored.
                    recentChatBean.setUnReadCount(1);

                    service.dbManager.getRecentChatDao().saveRecentChat(recentChatBean);
                    service.sendBroadcast(new Intent("net.evdenex.im.msgservice.uprecent"));

                    //发送通知
                    String notifyTitle = service.getString(R.string.str_new_msg_notify_txt);
                    String notifyText = dbMsg.getText();
                    Intent intent = new Intent(service, MainActivity.class);
                    // The sender uid, narrowed to int, is the notification id, so notices from the
                    // same sender share an id.
                    NotificationUtils.showNotification(service, R.mipmap.ic_launcher, notifyTitle, name, notifyText, intent, (int) fromUser.getUid(), -1);

                    // broadcast unread msg
                    service.sendUnReadCountBroadcast();
                    //通知好友列表更新
                    service.sendBroadUpContact();
                  }

                })
        ;
        break;
      }
      // Codes other than 100 save nothing and only show the server message.
      default: {
        ToastUtil.show(service, message);

        break;
      }
    }


  }
}
