package com.solrerel.voice.network;
import android.app.Service;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.audio.VoiceRecorder;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.AtTextBean;
import com.solrerel.voice.entity.GroupBean;
import com.solrerel.voice.entity.GroupMemberBean;
import com.solrerel.voice.entity.EvdenexMsgBean;
import com.solrerel.voice.entity.RecentChatBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.entity.UserGroupBean;
import com.solrerel.voice.model.dao.UserDao;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.speaker.chat.FriendChatActivity;
import com.solrerel.voice.module.speaker.chat.GroupChatActivity;
import com.solrerel.voice.module.speaker.main.MainActivity;
import com.solrerel.voice.receiver.MsgReceiver;
import com.solrerel.voice.util.LogUtils;
import com.solrerel.voice.util.NotificationUtils;
import com.solrerel.voice.util.PubUtil;
import com.solrerel.voice.util.ToastUtils;
import java.util.List;
import net.evdenex.imui.msglist.commons.models.IMessage;

/**
 * desc : 通讯 服务
 */
public class NetWorkerService extends Service {

    private AccountBean accountBean;
    DBManager dbManager;
    public boolean isUsePhoneIntercom;
    private MHandler mHandler = new MHandler(this);
    /**
     * Only meaningful together with inChatViewUid. That value is compared with a group id for
     * group chats and with a user id for private chats.
     */
    public boolean isNotInChatView = true;          //当前没在好友会话界面或者没在群聊天界面
    public long inChatViewUid = 0;                  //当前所在会话的用户或群Id
    private boolean canWriteToBle = true;           //是否可以写数据至蓝牙

    /* ========================================= 消息处理 =================================================== */
    private void dealwithTextMsg(Payload.EvdenexMsg EvdenexMsg) {
        LogUtils.i("处理文字消息:\n" + EvdenexMsg.toString());
        boolean fromLocal = false;
        if (EvdenexMsg.getSourceId() == EvdenexMsg.getTargetId()) {   //发送给自己的消息
            fromLocal = true;
        }
        boolean isMeSend = false;   //是否是用户自己在别处使用app发送的消息或者使用外部程序发送的消息
        if (EvdenexMsg.getSourceId() == EvdenexMsg.getTargetId() || EvdenexMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToOwnOther) {
            isMeSend = true;
        }

        //message
        EvdenexMsgBean msgBean = new EvdenexMsgBean();
        msgBean.setMsgId(EvdenexMsg.getSessionIdLeast());
        msgBean.setTargetid(EvdenexMsg.getTargetId());
        // For group messages the stored target is the group, not the receiving user.
        if (EvdenexMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToGroup) {
            msgBean.setTargetid(EvdenexMsg.getSourceGroupId());
        }
        msgBean.setSourceid(EvdenexMsg.getSourceId());
        // ToOwnOther is stored as target type 1 rather than its own wire value.
        if (EvdenexMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToOwnOther) {
            msgBean.setTargettype(1);
        } else {
            msgBean.setTargettype(EvdenexMsg.getTargetTypeValue());
        }
        msgBean.setSourcegroupid(EvdenexMsg.getSourceGroupId());
        msgBean.setSessionid(EvdenexMsg.getSessionId());
        msgBean.setTimestamp(EvdenexMsg.getTimeStamp());
        msgBean.setPayloadtype(EvdenexMsg.getPayloadTypeValue());
        msgBean.setOffline(EvdenexMsg.getIsNRT());
        msgBean.setText(EvdenexMsg.getPayloadBytes().toStringUtf8());
        switch (EvdenexMsg.getPayloadType()) {
            case Text:
                if (EvdenexMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToOwnOther) {
                    msgBean.setMessagetype(IMessage.MessageType.SEND_TEXT.ordinal());
                } else {
                    msgBean.setMessagetype(IMessage.MessageType.RECEIVE_TEXT.ordinal());
                }
                if (fromLocal) {
                    msgBean.setMessagetype(IMessage.MessageType.SEND_TEXT.ordinal());
                }
                break;
            case TextAt:
                msgBean.setMessagetype(IMessage.MessageType.RECEIVE_AT_TEXT.ordinal());
                // The user's own @ message is stored as plain sent text. The JSON wrapper is
                // parsed here and only its text is kept, so the payload must be valid AtTextBean
                // JSON.
                if (fromLocal) {
                    msgBean.setMessagetype(IMessage.MessageType.SEND_TEXT.ordinal());
                    AtTextBean atTextBean = JSONObject.parseObject(msgBean.getText(), AtTextBean.class);
                    msgBean.setText(atTextBean.getText());
                }
                break;
            case LocationPoint:
                if (EvdenexMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToOwnOther) {
                    msgBean.setMessagetype(IMessage.MessageType.SEND_LOCATION.ordinal());
                } else {
                    msgBean.setMessagetype(IMessage.MessageType.RECEIVE_LOCATION.ordinal());
                }
                if (fromLocal) {
                    msgBean.setMessagetype(IMessage.MessageType.SEND_LOCATION.ordinal());
                }
                break;
            case NameCard:
                if (EvdenexMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToOwnOther) {
                    msgBean.setMessagetype(IMessage.MessageType.SEND_NAME_CARD.ordinal());
                } else {
                    msgBean.setMessagetype(IMessage.MessageType.RECEIVE_NAME_CARD.ordinal());
                }
                if (fromLocal) {
                    msgBean.setMessagetype(IMessage.MessageType.SEND_NAME_CARD.ordinal());
                }
                break;
            default:
                break;
        }
        msgBean.setMediaFilePath("");    //文字消息、名片无文件路径
        msgBean.setDuration(0);          //消息时长，0
        if (EvdenexMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToOwnOther || isMeSend) {
            msgBean.setMessagestatus(IMessage.MessageStatus.SEND_SUCCEED.ordinal());
        } else {
            msgBean.setMessagestatus(IMessage.MessageStatus.RECEIVE_SUCCEED.ordinal());
        }
        msgBean.setTimestring(msgBean.getTimestamp());  //时间
        msgBean.setIuser_id(EvdenexMsg.getSourceId());
        long targetUid = 0;
        String targetName = "";
        String targetPortraitUrl = "";
        int isTop = 0;  //默认不为置顶
        // This stays 0, and targetUid stays 0, for target types other than user, own-other and
        // group.
        int bussinessType = 0;  //1私聊  2群聊
        String preContent = "";
        Intent onClickIntent = null;
        if (EvdenexMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToUser ||
                EvdenexMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToOwnOther) {
            onClickIntent = new Intent(this, FriendChatActivity.class);
            //targetType为外部程序发的消息，则targetId为实际用户的Id
            if (EvdenexMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToOwnOther) {
                // For ToOwnOther the sender is the user, so the conversation peer is the target.
                targetUid = EvdenexMsg.getTargetId();
            } else {
                targetUid = EvdenexMsg.getSourceId();
            }
            /*parse user info*/
            UserBean userBean = dbManager.getUserDao().getUserBean(targetUid);
            if (userBean != null) {
                targetName = userBean.getNickName();
                targetPortraitUrl = userBean.getAvatar();
                UserFriendBean userFriend = userBean.getUserFriend();
                if (userFriend != null) {
                    isTop = userFriend.isTopSet() ? 1 : 0;
                    String aliasName = userFriend.getAliasName();
                    if (!TextUtils.isEmpty(aliasName)) {  //好友备注
                        targetName = aliasName;
                    }
                }
                msgBean.setIuser_displayname(targetName);
                msgBean.setIuser_avatarfilepath(targetPortraitUrl);
            }
            if (isMeSend) {
                // The user's own messages are prefixed with the "me" string instead of a name.
                preContent = "" + getString(R.string.str_me_txt);
            }
            bussinessType = 1;
        } else if (EvdenexMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToGroup) {
            onClickIntent = new Intent(this, GroupChatActivity.class);
            /*targetType为群消息，则targetId为实际群组的Id*/
            targetUid = EvdenexMsg.getSourceGroupId();
            /*parse group info*/
            GroupBean groupBean = dbManager.getGroupDao().getGroupBean(targetUid);
            if (groupBean != null) {
                targetName = groupBean.getName();
                if (TextUtils.isEmpty(targetName)) {
                    targetName = groupBean.getInitialName();
                    if (TextUtils.isEmpty(targetName)) {
                        // When a group has neither a name nor an initial name, a name is built
                        // from member names joined by "、" and cached. An empty result is cached
                        // too, so it is built again on the next message.
                        List<GroupMemberBean> groupMemberBeans = dbManager.getGroupMemberDao().getGroupMemberBeans(targetUid, 1, 9);
                        UserDao userDao = dbManager.getUserDao();
                        StringBuilder sb = new StringBuilder();
                        for (GroupMemberBean gbl : groupMemberBeans) {
                            // The separator goes only between names, never before the first one.
                            if (!TextUtils.isEmpty(sb.toString())) {
                                sb.append("、");
                            }
                            UserBean ub = userDao.getUserBean(gbl.getUserId(), true);
                            if (ub == null) {
                                sb.append(gbl.getNickName());
                            } else {
                                sb.append(ub.getName());
                            }
                        }
                        targetName = sb.toString();
                        dbManager.getGroupDao().updateInitialName(targetUid, targetName);
                    }
                }
                targetPortraitUrl = PubUtil.iconJson2Url(groupBean.getIcon());
                UserGroupBean userGroupBean = groupBean.getUserGroup();
                if (userGroupBean != null) {
                    isTop = userGroupBean.getTopSetState();
                }
            }
            /*parse group member info*/
            GroupMemberBean groupMember = dbManager.getGroupMemberDao().getGroupMemberBean(targetUid, EvdenexMsg.getSourceId());
            if (groupMember != null) {
                //优先展示备注
                String cacheName = groupMember.getNickName();
                UserBean userBean = dbManager.getUserDao().getUserBean(EvdenexMsg.getSourceId(), true);
                String userDataBaseName = "";
                if (userBean != null) {
                    UserFriendBean userFriend = userBean.getUserFriend();
                    if (userFriend != null) {
                        userDataBaseName = userFriend.getAliasName();
                    }
                }
                if (userDataBaseName == null || userDataBaseName.equals("")) {
                    userDataBaseName = cacheName;
                }
                if (userDataBaseName == null || userDataBaseName.equals("")) {
                    preContent = "";
                } else {
                    // Long names are cut for the preview, e.g. "Alexandrina" (11 chars) becomes
                    // "Alexandr..." and the preview starts "Alexandr...:". The cut name is also
                    // stored as the display name.
                    if (userDataBaseName.length() > 8) {
                        userDataBaseName = userDataBaseName.substring(0, 8) + "...";
                    }
                    preContent = userDataBaseName + ":";
                }
                msgBean.setIuser_displayname(userDataBaseName);
                msgBean.setIuser_avatarfilepath(PubUtil.iconJson2Url(groupMember.getIcon()));
            } else {
                // The sender is not a known member, so ask for the group to be reloaded. The
                // preview prefix stays empty for this message.
                sendBroadcastUpdateGroup(targetUid);
            }
            if (isMeSend) {
                preContent = "" + getString(R.string.str_me_txt);
            }
            bussinessType = 2;
        }
        // This must be read before saveEvdenexMsgBean below, because after the save the session
        // always exists and a redelivered message could not be told apart from a new one.
        boolean hasMsgExist = dbManager.getEvdenexMsgDao().msgIsExist(EvdenexMsg.getSessionId());
        /*保存消息到本地DB*/
        LogUtils.i("保存收到消息到本地数据库");
        dbManager.getEvdenexMsgDao().saveEvdenexMsgBean(msgBean);

        /* 会话 */
        RecentChatBean recentChatBean = new RecentChatBean();
        recentChatBean.setUid(targetUid);
        recentChatBean.setName(targetName);
        recentChatBean.setType(bussinessType);
        recentChatBean.setTimestamp(msgBean.getTimestamp());
        recentChatBean.setAvatar(targetPortraitUrl);
        // This default preview is overridden below for location, name card and @ messages.
        recentChatBean.setContent(preContent + msgBean.getText());
        switch (EvdenexMsg.getPayloadType()) {
            case LocationPoint:
                recentChatBean.setContent(preContent + "[" + getString(R.string.str_location_txt) + "]");
                break;
            case NameCard:
                // A name card payload must be JSON carrying "nameStr".
                String msgTxt = getString(R.string.str_recommend_to_you, JSON.parseObject(msgBean.getText()).getString("nameStr"));
                recentChatBean.setContent(preContent + msgTxt);
                break;
        }

        recentChatBean.setIsTop(isTop);
        /*是否有艾特消息*/
        AtTextBean atTextBean = null;
        boolean isInTargetIds = false;
        if (EvdenexMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToGroup) {
            // The !isMeSend guard matters: for a message sent to oneself, the text was already
            // unwrapped from its JSON above, so parsing it again would fail.
            if (EvdenexMsg.getPayloadType() == Payload.EvdenexMsg.PayloadType.TextAt && !isMeSend) {
                atTextBean = JSONObject.parseObject(msgBean.getText(), AtTextBean.class);
                recentChatBean.setContent(preContent + atTextBean.getText());
            }
            // An existing @ flag is kept as it is, so a later plain message cannot clear an unseen
            // mention.
            if (dbManager.getRecentChatDao().isAt(targetUid)) {       //已经存在艾特消息则不必重复保存
                recentChatBean.setIsAt(1);
            } else {
                recentChatBean.setIsAt(0);
                //当前艾特消息并且 当前艾特的对象 是自己或所有人
                if (atTextBean != null) {
                    // An id of -1 in the @ list means everyone in the group.
                    isInTargetIds = atTextBean.getAtIds().contains(EvdenexMsg.getTargetId())
                            || atTextBean.getAtIds().contains(-1L);
                    recentChatBean.setIsAt(isInTargetIds ? 1 : 0);
                }
            }
        }

        int unReadCount = dbManager.getRecentChatDao().getUnReadCount(targetUid, bussinessType);

        // A message counts as unread only if it is new, not the user's own, and not for the chat
        // on screen. It is not new if its sessionId was already stored. The open chat is matched
        // by group id for group messages and by sender id otherwise. In every other case the
        // stored count is kept unchanged.
        recentChatBean.setUnReadCount(
                hasMsgExist || EvdenexMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToOwnOther
                || isMeSend || (!isNotInChatView && (EvdenexMsg.getTargetType().ordinal() ==
                Payload.EvdenexMsg.TargetType.ToGroup.ordinal() ?
                inChatViewUid == EvdenexMsg.getSourceGroupId() : inChatViewUid == EvdenexMsg.getSourceId()))
                ? unReadCount : unReadCount + 1
        );
        dbManager.getRecentChatDao().saveRecentChatBean(recentChatBean);
        LogUtils.i(recentChatBean.toString());
        LogUtils.i("保存用户会话到本地DB-" + EvdenexMsg.getSourceId());
        sendRecentChatBroadcast();
        sendUnReadCountBroadcast();
        // For ToOwnOther the peer goes in the sourceId slot and the user in targetId, the same
        // positions an incoming message from that peer would have.
        if (EvdenexMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToOwnOther) {
            sendChatTextMsgBroadcast(msgBean.getSessionid(), msgBean.getTargetid(), EvdenexMsg.getSourceId(), EvdenexMsg.getTargetType().ordinal());
        } else {
            sendChatTextMsgBroadcast(msgBean.getSessionid(), EvdenexMsg.getSourceId()
                    , msgBean.getTargetid(), EvdenexMsg.getTargetType().ordinal());
        }
        /* 发送消息提示 */
        if (EvdenexMsg.getTargetType() != Payload.EvdenexMsg.TargetType.ToOwnOther && !isMeSend) {
            boolean isMsgWarn = false;
            if (EvdenexMsg.getTargetType().ordinal() == Payload.EvdenexMsg.TargetType.ToGroup.ordinal()) {
                if (dbManager != null) {
                    UserGroupBean userGroupBean = dbManager.getUserGroupDao().getUserGroupBean(EvdenexMsg.getSourceGroupId(),
                            accountBean.getUidLong());
                    if (userGroupBean != null && userGroupBean.getMsgTipState() == 1) {
                        isMsgWarn = true;
                    }
                }
            } else if (EvdenexMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToUser) {
                if (dbManager != null) {
                    UserBean userBean = dbManager.getUserDao().getUserBean(EvdenexMsg.getSourceId());
                    if (userBean != null && userBean.getUserFriend() != null) {
                        isMsgWarn = userBean.getUserFriend().isMsgTipSet();
                    }
                }
            }
            // Suppress the notice when the matching chat is open. When no chat is open, suppress
            // it if the app is in the foreground with MainActivity on top. If a different chat is
            // open, the notice is kept.
            if ((!isNotInChatView ? (EvdenexMsg.getTargetType().ordinal() == Payload.EvdenexMsg.TargetType.ToGroup.ordinal() ?
                    inChatViewUid == EvdenexMsg.getSourceGroupId() :
                    EvdenexMsg.getTargetType().ordinal() == Payload.EvdenexMsg.TargetType.ToUser.ordinal() &&
                            inChatViewUid == EvdenexMsg.getSourceId())
                    : EvdenexIMApp.getInstance().isForeground() &&
                    EvdenexIMApp.getInstance().isTopActivity(MainActivity.class))) {
                isMsgWarn = false;
            }
            // An @ naming the user's own id forces the notice even if the chat is muted or on
            // screen. An @ to everyone (-1) does not force it. atTextBean is set only for group
            // TextAt messages not sent by the user.
            if (EvdenexMsg.getPayloadType() == Payload.EvdenexMsg.PayloadType.TextAt
                    && atTextBean != null
                    && atTextBean.getAtIds().contains(EvdenexMsg.getTargetId())) {  //如果被@了，则强行通知
                isMsgWarn = true;
            }
            // This runs after the @ override on purpose, so a non-real-time message never raises a
            // notification, even when it mentions the user.
            if (EvdenexMsg.getIsNRT()) {    //非实时消息不提示
                isMsgWarn = false;
            }

            // Notify only while a login token is present.
            if (isMsgWarn && !TextUtils.isEmpty(EvdenexIMApp.getInstance().token)) {
                String title = getString(R.string.str_new_msg_notify_txt);
                String msgContent = recentChatBean.getContent();
                // onClickIntent is null only for unhandled target types, which open MainActivity
                // instead. Otherwise the same id is put under both keys, so either chat screen
                // finds the key it reads.
                if (onClickIntent == null) {
                    onClickIntent = new Intent(this, MainActivity.class);
                } else {
                    onClickIntent.putExtra("KEY_USER_FRIEND_KEY", targetUid);
                    onClickIntent.putExtra("KEY_GROUP_ID_DATA", targetUid);
                }
                NotificationUtils.sendNotification(this, R.mipmap.ic_launcher
                        , title, targetName, msgContent, onClickIntent,
                        Long.valueOf(targetUid).intValue(), -1);
            }
        }
    }

    final void sendBroadUpContact() {
        Intent intent = new Intent("net.evdenex.im.msgservice.upcontact");
        sendBroadcast(intent);
    }

    /**
     * This is sent explicitly to MsgReceiver, unlike the action-only broadcasts.
     */
    private void sendBroadUpContactSingle(long fiendId) {
        Intent intent = new Intent(this, MsgReceiver.class);
        intent.setAction("net.evdenex.im.msgservice.upcontactsingle");
        intent.putExtra("friendId", fiendId);
        sendBroadcast(intent);
    }

    private void sendStartChatMsgBroadcast(String sessionId, long sourceId, long targetId, int targetType) {
        Intent intent = new Intent("net.evdenex.im.msgservice.voice_start");
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("sourceId", sourceId);
        intent.putExtra("targetId", targetId);
        intent.putExtra("targetType", targetType);
        sendBroadcast(intent);
    }

    private void sendChatVoiceMsgBroadcast(String sessionId, long sourceId, long targetId, int targetType, int skipType) {
        Intent intent = new Intent("net.evdenex.im.msgservice.voice_end");
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("sourceId", sourceId);
        intent.putExtra("targetId", targetId);
        intent.putExtra("targetType", targetType);
        intent.putExtra("skipType", skipType);
        sendBroadcast(intent);
    }

    final void sendChatTextMsgBroadcast(String sessionId, long sourceId, long targetId, int targetType) {
        Intent intent = new Intent("net.evdenex.im.msgservice.text_end");
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("sourceId", sourceId);
        intent.putExtra("targetId", targetId);
        intent.putExtra("targetType", targetType);
        sendBroadcast(intent);
    }

    //更新我方发送消息状态
    private void sendVoiceMsgBroadcast(String sessionId, long sourceId) {
        Intent intent = new Intent("net.evdenex.im.msgservice.send_voice_end");
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("sourceId", sourceId);
        sendBroadcast(intent);
    }

    public void sendUpdateMsgStatusBroadcast(String sessionId) {
        Intent intent = new Intent("net.evdenex.im.update_msg_status");
        intent.putExtra("sessionId", sessionId);
        sendBroadcast(intent);
    }

    private void sendRecentChatBroadcast() {
        Intent intent = new Intent("net.evdenex.im.msgservice.uprecent");
        sendBroadcast(intent);
    }

    private void sendBroadcastUpdateGroup(final long groupId) {
        Intent intent = new Intent(this, MsgReceiver.class);
        intent.setAction("net.evdenex.im.msgservice.upgroup");
        intent.putExtra("groupId", groupId);
        sendBroadcast(intent);
    }

    private void sendBroadcastSOS() {
        Intent intent = new Intent("net.evdenex.im.msgservice.sos");
        sendBroadcast(intent);
    }

    final void sendUnReadCountBroadcast() {
        Intent intent = new Intent("net.evdenex.im.msgservice.unreadcount");
        sendBroadcast(intent);
    }

    private void sendUpContactBroadcast(int count) {
        Intent intent = new Intent("net.evdenex.im.msgservice.addcontact");
        intent.putExtra("count", count);
        sendBroadcast(intent);
    }

    private void sendUpNewFriendBroadcast() {
        Intent intent = new Intent("net.evdenex.im.msgservice.upnewfriend");
        sendBroadcast(intent);
    }

    private void sendBroadUpGroupState(int state) {
        Intent intent = new Intent("net.evdenex.im.msgservice.upgroupstate");
        intent.putExtra("groupState", state);
        sendBroadcast(intent);
    }

    private void sendBroadUpFriendState(int state) {
        Intent intent = new Intent("net.evdenex.im.msgservice.upfriendstate");
        intent.putExtra("friendState", state);
        sendBroadcast(intent);
    }

    private void sendBroadCancleVoiceRecord() {
        Intent intent = new Intent("net.evdenex.im.msgservice.cancelvoicerecord");
        sendBroadcast(intent);
    }

    private void sendBroadTcpConnected() {
        Intent intent = new Intent("com.solrerel.voice.ACTION_TCP_SERVER_CONNECTED");
        sendBroadcast(intent);
    }

    private void sendBroadTcpDisconnected() {
        Intent intent = new Intent("com.solrerel.voice.ACTION_TCP_SERVER_DISCONNECTED");
        sendBroadcast(intent);
    }

    /* ======================================= 对讲机部分 ============================================ */
    public void preRecordVoice () {
        EvdenexIMApp.getInstance().setVoiceMsgWaitPlay(true);
        runnableWriteVoiceFile = new RunnableWriteVoiceFile();
        runnableVoiceMessage = new RunnableVoiceMessage();
        if (recorder == null) {
            recorder = new VoiceRecorder();
            recorder.setOnRecordingListener(new VoiceRecorder.OnRecordingListener() {
                @Override
                public void onRecording (byte[] opusData) {
                    // These fields can be null when the callback fires, so each one is checked
                    // first.
                    if (runnableWriteVoiceFile != null) {
                        runnableWriteVoiceFile.addOpus(opusData);
                    }
                    if (runnableVoiceMessage != null) {
                        runnableVoiceMessage.addOpus(opusData);
                    }
                }

                @Override
                public void onRecordState (int recordState) {
                    switch (recordState) {
                        // Both the unavailable device case and the maximum length case cancel the
                        // recording screen and stop sending. Other states are ignored.
                        case -1:    //录音设备不可用
                            LogUtils.e("录音功能不可用或被其它应用占用");
                            // The toast is posted through mHandler rather than shown directly from
                            // the recording callback.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run () {
                                    ToastUtils.show(NetWorkerService.this, "录音功能不可用或被其它应用占用");
                                }
                            });
                            sendBroadCancleVoiceRecord();
                            stopSendVoice();
                            break;
                        case 1:     //达到最大录制时长
                            LogUtils.e("达到录制最大时长强制结束");
                            sendBroadCancleVoiceRecord();
                            stopSendVoice();
                            break;
                    }
                }
            });
        }
        isUsePhoneIntercom = true;
        isSendingVoice = true;
        // BLE writes are blocked while the phone is sending voice.
        canWriteToBle = false;
    }

    public void startRecordVoice () {
        // preRecordVoice must run first, since the recorder is only created there. A second call
        // while recording does nothing.
        if (!recorder.isRecording()) {
            recorder.start();
            appendLog(0, "开始录制");
        }
    }

    /* 录制语音 */
    public boolean isSendingVoice = false;
    private VoiceRecorder recorder;
    private RunnableVoiceMessage runnableVoiceMessage;
    private RunnableWriteVoiceFile runnableWriteVoiceFile;

}
