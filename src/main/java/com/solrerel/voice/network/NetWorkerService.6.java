package com.solrerel.voice.network;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.text.TextUtils;
import com.alibaba.fastjson.JSONObject;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.audio.VoicePlayerQueue;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.DeviceBindMsgBean;
import com.solrerel.voice.entity.GroupBean;
import com.solrerel.voice.entity.GroupMemberBean;
import com.solrerel.voice.entity.Location;
import com.solrerel.voice.entity.EvdenexMsgBean;
import com.solrerel.voice.entity.RecentChatBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.entity.UserGroupBean;
import com.solrerel.voice.model.Model;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.main.MapSOSActivity;
import com.solrerel.voice.module.speaker.chat.GroupChatActivity;
import com.solrerel.voice.net.AccountService;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.util.LogUtils;
import com.solrerel.voice.util.NotificationUtils;
import com.solrerel.voice.util.PreferencesUtils;
import com.solrerel.voice.util.PubUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import net.evdenex.imui.msglist.commons.models.IMessage;

//网络连接服务
public class NetWorkerService extends Service {

    private MyReceiver myReceiver;
    private final VoicePlayerQueue mPlayerQueue = new VoicePlayerQueue(this);
    private final TextMsgQueue mTextMsgQueue = new TextMsgQueue();
    private AccountBean accountBean;
    /**
     * A daemon timer, so it does not keep the process alive on its own.
     */
    private Timer mTimer = new Timer(true);
    private SendLocationTimerTask mSendLocationTimerTask;
    /**
     * Session ids that were resent and are still waiting for a ServerReply. Duplicates are never
     * added.
     */
    private final ArrayList<String> noReplySessionId = new ArrayList<>();
    /**
     * Per-session playback decision for incoming audio parts. The entry is removed on the final
     * part.
     */
    private final Map<String, Boolean> voicePlayMap = new HashMap<>();

    private double preLatitude;
    private double preLongitude;

    DBManager dbManager;

    //定时器
    private class SendLocationTimerTask extends TimerTask {
        @Override
        public void run() {
            // The same preference key is read in dealwithSosWarningReplyMsg. An empty value stops
            // reporting.
            String preSendLocMsgSessionId = PreferencesUtils.getString(NetWorkerService.this, "sosLocationMsgSessionId:"
                    + EvdenexIMApp.getInstance().userId);
            LogUtils.e("预警消息sessionID：" + preSendLocMsgSessionId);
            if (TextUtils.isEmpty(preSendLocMsgSessionId)) {
                // The task cancels itself and clears the field, so the next warning reply can
                // schedule a new one. The Timer itself is kept.
                if (mSendLocationTimerTask != null) {
                    mSendLocationTimerTask.cancel();
                    mSendLocationTimerTask = null;
                }
                if (mTimer != null) {
                    mTimer.purge();
                }
            } else {
                startLocation(2);
            }
        }
    }

    /**
     * 重发发送失败的消息
     */
    private void resendSendFailedMessage() {
        List<EvdenexMsgBean> evdenexMsgBeans = dbManager.getEvdenexMsgDao().getSendFailedMessage();
        if (evdenexMsgBeans.isEmpty()) {
            return;
        }
        for (EvdenexMsgBean evdenexMsgBean : evdenexMsgBeans) {
            // Target type 1 needs the user in the local store. Every other type needs a user-group
            // row with state 1. Skipped messages stay in the failed list.
            if (evdenexMsgBean.getTargettype() == 1) {
                long targetId = evdenexMsgBean.getTargetid();
                UserBean userBean = dbManager.getUserDao().getUserBean(targetId, true);
                if (userBean == null) {
                    continue;
                }
            } else {
                long targetId = evdenexMsgBean.getTargetid();
                //查询当前群是否还存在(逻辑是否删除)
                UserGroupBean userGroupBean = dbManager.getUserGroupDao().getUserGroupBean(targetId, accountBean.getUidLong());
                if (userGroupBean == null || userGroupBean.getState() != 1) continue;
            }
            String sessionId = evdenexMsgBean.getSessionid();
            // Sessions already waiting for a server reply are skipped, so one message is not
            // resent twice. The id is cleared in dealwithServerReplyMsg.
            if (!isContainsSessionId(sessionId)) {
                addNoReplySessionId(sessionId);
                resendVoiceMessage(sessionId);
                appendLog(0, "重发消息->" + sessionId);
                // This blocks the calling thread for 80 ms per resent message.
                SystemClock.sleep(80);
            }
        }
    }

    /**
     * 检查连接的状态
     */
    private void checkToken() {
        AccountService.getInstance().checkToken(new DefaultNetCallback(this) {
            @Override
            public void successCallback(int status, String rid, String msg, long code, String json) {
                // Only devid, tcpUrl and tcpPort are copied into the logged-in account; its other
                // fields are kept. Failures are ignored.
                AccountBean accountBean = JSONObject.parseObject(json, AccountBean.class);
                if (accountBean == null) return;
                AccountBean loginAccountBean = EvdenexIMApp.getInstance().getAccount();
                loginAccountBean.setDevid(accountBean.getDevid());
                loginAccountBean.setTcpUrl(accountBean.getTcpUrl());
                loginAccountBean.setTcpPort(accountBean.getTcpPort());
                EvdenexIMApp.getInstance().setAccount(loginAccountBean);
            }

            @Override
            public void failCallback(int errorNo, String errorMsg) {

            }
        });
    }

    /**
     * 注册紧急报警广播接收器
     */
    private void registerSOSReceiver() {
        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        //发送Sos报警
        intentFilter.addAction("net.evdenex.im.msgservice.sendsos");
        //停止应答Sos
        intentFilter.addAction("net.evdenex.im.msgservice.sos.dialog.stop");
        //电话状态广播
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        //屏幕状态广播
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(myReceiver, intentFilter);
    }

    private void unregisterSOSReceiver() {
        // A second call does nothing, because the field is cleared after unregistering.
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
            myReceiver = null;
        }
    }

    /**
     * 回应收到的Sos求救信息
     */
    private void replySosMsg(long deviceMsgId) {
        DeviceBindMsgBean deviceBindMsgBean = dbManager.getDeviceBindMsgDao().getDeviceBindMsgBean(deviceMsgId);
        // An unknown message id opens nothing.
        if (deviceBindMsgBean == null) return;
        Intent sos = new Intent(this, MapSOSActivity.class);
        // Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK.
        sos.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sos.putExtra("sourceId", deviceBindMsgBean.getSourceId());
        startActivity(sos);
    }

    /**
     * 对接受到的消息进行处理
     */
    private void dealwithMsg(Payload.EvdenexMsg oldPayload) {
        // 其他类型接收部分,非回复
        if (oldPayload.getTargetType() == Payload.EvdenexMsg.TargetType.ToOwnOther
                && oldPayload.getPayloadType() != Payload.EvdenexMsg.PayloadType.Text
                && oldPayload.getPayloadType() != Payload.EvdenexMsg.PayloadType.Audio
                && oldPayload.getPayloadType() != Payload.EvdenexMsg.PayloadType.LocationPoint) {
            // ToOwnOther messages are dropped unless they are Text, Audio or LocationPoint.
            return;
        }
        // The shift is arithmetic, so a negative part number sign-extends and the & 0xf mask is
        // what keeps the result in 0..15. For 0xF0000001, >> 28 gives 0xFFFFFFFF, and the mask
        // turns that into 15. A top nibble of 15 is what triggers the completion reply here. The
        // listed content types never get this reply; Audio sends its own only in dealwithVoiceMsg.
        if (((oldPayload.getPartNumber() >> 28) & 0xf) == 15
                && oldPayload.getPayloadType() != Payload.EvdenexMsg.PayloadType.Text
                && oldPayload.getPayloadType() != Payload.EvdenexMsg.PayloadType.TextAt
                && oldPayload.getPayloadType() != Payload.EvdenexMsg.PayloadType.Notice
                && oldPayload.getPayloadType() != Payload.EvdenexMsg.PayloadType.LocationPoint
                && oldPayload.getPayloadType() != Payload.EvdenexMsg.PayloadType.NameCard
                && oldPayload.getPayloadType() != Payload.EvdenexMsg.PayloadType.Audio
                && (oldPayload.getTargetType() == Payload.EvdenexMsg.TargetType.ToUser
                || oldPayload.getTargetType() == Payload.EvdenexMsg.TargetType.ToGroup)) {
            replyServerMsgComplete(oldPayload.getSessionIdLeast(), oldPayload.getSessionIdMost());
        }
        switch (oldPayload.getPayloadType()) {
            case BlankMsgOnlySessionId:  //无效文字群聊消息
                dealwithBlankGroupMsg(oldPayload);
                break;
            case Text:
            case TextAt:
            case Notice:
            case LocationPoint:
            case NameCard:
                mTextMsgQueue.pushTextMessage(oldPayload);
                break;
            case Audio:
                dealwithVoiceMsg(oldPayload);
                break;
            case SOS:
                dealwithSosMsg(oldPayload);
                break;
            case SOSReply:
                dealwithSosReplyMsg(oldPayload);
                break;
            case EarlySOSState:
                dealwithSosWarningMsg(oldPayload);
                break;
            case EarlySOSReply:
                dealwithSosWarningReplyMsg(oldPayload);
                break;
            case EarlySOSPoint:
                dealwithSosLocationMsg(oldPayload);
                break;
            case ServerReply:
                // ServerReply and ArriveFlag poll the database with sleeps of up to about 1 s.
                // They run on the global pool so this dispatcher is not held up.
                Model.getInstance().getGlobalThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        dealwithServerReplyMsg(oldPayload);
                    }
                });
                break;
            case ArriveFlag:
                Model.getInstance().getGlobalThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        dealwithArriveFlagMsg(oldPayload);
                    }
                });
                break;
            default:
                break;
        }
    }

    private void dealwithArriveFlagMsg(Payload.EvdenexMsg oldPayload) {
        // For ArriveFlag the payload is the session id as UTF-8 text, not binary GUID fields.
        String sessionId = oldPayload.getPayloadBytes().toStringUtf8();
        appendLog(1, sessionId + "\n->对方已成功接收消息：已送达");
        int i = 0;
        while (true) {
            int status = dbManager.getEvdenexMsgDao().getMessageStatus(sessionId);
            int maxCount = 100;
            // This waits for status 2 for at most about 1 s (100 × 10 ms). SEND_ARRIVED is written
            // afterwards whether or not status 2 ever appeared.
            if (status != 2 && i < maxCount) {
                i++;
                SystemClock.sleep(10);
            } else {
                break;
            }
        }
        dbManager.getEvdenexMsgDao().updateMessageStatus(sessionId, IMessage.MessageStatus.SEND_ARRIVED.ordinal());
        //发送通知
        sendUpdateMsgStatusBroadcast(sessionId);
    }

    public boolean isContainsSessionId(String sessionId) {
        return noReplySessionId.contains(sessionId);
    }

    /**
     * 添加未回复的sessionId
     */
    public void addNoReplySessionId(String sessionId) {
        if (!noReplySessionId.contains(sessionId)) {
            noReplySessionId.add(sessionId);
        }
    }

    public void removeNoReplySessionId(String sessionId) {
        noReplySessionId.remove(sessionId);
    }

    /**
     * 处理服务器的回应消息
     */
    private void dealwithServerReplyMsg(Payload.EvdenexMsg oldPayload) {
        appendLog(1, oldPayload.getSessionId() + "\n->收到服务器回应>消息发送成功");
        // The id is removed first, so resendSendFailedMessage may resend this session again if it
        // is still marked failed.
        removeNoReplySessionId(oldPayload.getSessionId());
        int i = 0;
        while (true) {
            boolean isExist = dbManager.getEvdenexMsgDao().msgIsExist(oldPayload.getSessionId());
            // This waits up to about 1 s (10 × 100 ms) for the row to exist. SEND_SUCCEED is
            // written even if it never appears.
            if (isExist || i >= 10) {
                break;
            }
            ++i;
            SystemClock.sleep(100);
        }
        dbManager.getEvdenexMsgDao().updateMessageStatus(oldPayload.getSessionId(), IMessage.MessageStatus.SEND_SUCCEED.ordinal());
        sendUpdateMsgStatusBroadcast(oldPayload.getSessionId());
    }

    /**
     * 处理无效的群消息
     */
    private void dealwithBlankGroupMsg(Payload.EvdenexMsg oldPayload) {
        EvdenexIMApp evdenexIMApp = EvdenexIMApp.getInstance();
        // While GroupChatActivity is on top, the message is read at once and the recent-chat entry
        // is not updated.
        if (evdenexIMApp.isTopActivity(GroupChatActivity.class)) {
            readOfflineMessage(oldPayload.getSessionId());
        }
        Model.getInstance().getGlobalThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                EvdenexMsgBean evdenexMsgBean = new EvdenexMsgBean();
                evdenexMsgBean.setMsgId(oldPayload.getSessionIdLeast());
                evdenexMsgBean.setTargetid(oldPayload.getSourceGroupId()); // 群聊群id
                evdenexMsgBean.setSourceid(oldPayload.getSourceId()); // 消息发布者
                evdenexMsgBean.setTargettype(oldPayload.getTargetTypeValue());
                evdenexMsgBean.setSourcegroupid(oldPayload.getSourceGroupId()); // 消息所属群
                evdenexMsgBean.setSessionid(oldPayload.getSessionId());
                evdenexMsgBean.setTimestamp(oldPayload.getTimeStamp());//时间戳
                evdenexMsgBean.setPayloadtype(16);
                //保存消息
                dbManager.getEvdenexMsgDao().saveEvdenexMsgBean(evdenexMsgBean);

                if (EvdenexIMApp.getInstance().isTopActivity(GroupChatActivity.class)) return;

                //更新最近聊天
                long groupId = oldPayload.getSourceGroupId();

                String title = "";
                String avatarUrl = "";
                GroupBean group = dbManager.getGroupDao().getGroupBean(groupId);
                int topSetState = 0;
                if (group != null) {
                    title = group.getName();
                    if (TextUtils.isEmpty(title)) {
                        title = group.getInitialName();
                    }
                    String icon = group.getIcon();
                    avatarUrl = PubUtil.iconJson2Url(icon);
                    UserGroupBean userGroupBean = group.getUserGroup();
                    if (userGroupBean != null) {
                        topSetState = userGroupBean.getTopSetState();
                    }
                }
                String itemName = "";
                GroupMemberBean groupMemberBean = dbManager.getGroupMemberDao().getGroupMemberBean(groupId, oldPayload.getSourceId());
                if (groupMemberBean != null) {
                    String groupRemark = "";
                    UserBean userBean = dbManager.getUserDao().getUserBean(oldPayload.getSourceId());
                    if (userBean != null) {
                        UserFriendBean userFriendBean = userBean.getUserFriend();
                        if (userFriendBean != null) {
                            groupRemark = userFriendBean.getAliasName();
                        }
                    }
                    // A friend alias takes precedence over the group nickname. Names longer than 8
                    // characters are cut, e.g. "ABCDEFGHIJ" becomes "ABCDEFGH...".
                    if (groupRemark == null || groupRemark.equals("")) {
                        groupRemark = groupMemberBean.getNickName();
                    }
                    if (groupRemark != null && !groupRemark.equals("")) {
                        if (groupRemark.length() > 8) {
                            groupRemark = groupRemark.substring(0, 8) + "...";
                        }
                        itemName = groupRemark + ":";
                    }
                    evdenexMsgBean.setIuser_displayname(groupRemark);
                    evdenexMsgBean.setIuser_avatarfilepath(PubUtil.iconJson2Url(groupMemberBean.getIcon()));
                } else {
                    //本地没有成员信息时通知更新群信息
                    sendBroadcastUpdateGroup(groupId);
                }
                itemName = itemName + getString(R.string.str_blank_group_msg_txt);
                RecentChatBean recentChatBean = new RecentChatBean();
                recentChatBean.setUid(groupId);
                recentChatBean.setName(title);
                recentChatBean.setType(2);
                recentChatBean.setTimestamp(oldPayload.getTimeStamp());
                recentChatBean.setAvatar(avatarUrl);
                recentChatBean.setContent(itemName);
                recentChatBean.setIsTop(topSetState);
                // The stored unread count for this group (type 2) is increased by one.
                recentChatBean.setUnReadCount(dbManager.getRecentChatDao().getUnReadCount(groupId, 2) + 1);
                dbManager.getRecentChatDao().saveRecentChatBean(recentChatBean);
                sendRecentChatBroadcast();
            }
        });
    }

    /**
     * 处理收到的报警信息
     */
    private void dealwithSosLocationMsg(Payload.EvdenexMsg oldPayload) {
        String msgObj = oldPayload.getPayloadBytes().toStringUtf8();
        LogUtils.i("locationJson：" + msgObj);
        Location location = JSONObject.parseObject(msgObj, Location.class);
        // The message id is the most-significant half of the session GUID. The same half is used
        // as the key in updateSosState and as msgId for new DeviceBindMsgBean rows.
        location.setMsgId(GUID.fromString(location.getSessionId()).getMost());
        location.setReceivedTime(System.currentTimeMillis());
        dbManager.getLocationDao().saveLocationData(location);
    }

    /**
     * 接收到对方接收了求救状态信息
     */
    private void dealwithSosWarningReplyMsg(Payload.EvdenexMsg oldPayload) {
        String msgObj = oldPayload.getPayloadBytes().toStringUtf8();
        GUID sessionId = GUID.fromString(msgObj);
        //修改数据库
        dbManager.getDeviceBindMsgDao().updateSosState(sessionId.getMost(), 2);
        //通知页面变换
        sendBroadcastSOS();

        String msgSessionId = PreferencesUtils.getString(this, "sosLocationMsgSessionId:"
                + EvdenexIMApp.getInstance().userId);
        // The notification and location reporting happen only while a SOS location session id is
        // stored for this user.
        if (TextUtils.isEmpty(msgSessionId)) return;

        String title = getString(R.string.str_notify_txt);
        String sosWarning = getString(R.string.str_sos_warning_txt);
        String content = getString(R.string.str_sos_contact_received_status_txt, sosWarning);
        Intent intent = new Intent(this, MapSOSActivity.class);
        intent.putExtra("sourceId", accountBean.getUidLong());
        NotificationUtils.sendNotification(this, R.mipmap.ic_launcher, title, sosWarning, content, intent, -1, -1);
        // Only one location task runs at a time. The previous position is reset, then the task
        // fires immediately and every 10 s after that.
        if (mSendLocationTimerTask != null) return;
        preLatitude = preLongitude = 0;
        //开始发送位置信息
        mSendLocationTimerTask = new SendLocationTimerTask();
        if (mTimer != null) {
            mTimer.schedule(mSendLocationTimerTask, 0, 10000L);
        }
    }

    /**
     * 接收到对方发出的求救状态信息
     */
    private void dealwithSosWarningMsg(Payload.EvdenexMsg oldPayload) {
        String msgObj = oldPayload.getPayloadBytes().toStringUtf8();
        Location location = JSONObject.parseObject(msgObj, Location.class);
        // A close warning only moves the stored record to state 3. Otherwise a new record with
        // msgType 5 is saved and a notification is shown. The SOS broadcast is sent in both cases.
        if (location.isCloseWarning()) {
            GUID sessionId = GUID.fromString(location.getSessionId());
            dbManager.getDeviceBindMsgDao().updateSosState(sessionId.getMost(), 3);
        } else {
            //保存到数据库
            DeviceBindMsgBean deviceBindMsgBean = new DeviceBindMsgBean();
            deviceBindMsgBean.setMsgId(oldPayload.getSessionIdMost());
            deviceBindMsgBean.setSessionId(oldPayload.getSessionId());
            deviceBindMsgBean.setMsgType(5);
            deviceBindMsgBean.setTargetId(oldPayload.getTargetId());
            deviceBindMsgBean.setSourceId(oldPayload.getSourceId());
            deviceBindMsgBean.setContent(msgObj);
            deviceBindMsgBean.setTimestamp(System.currentTimeMillis());

            dbManager.getDeviceBindMsgDao().saveDeviceBindMsgBean(deviceBindMsgBean);
            UserBean userBean = dbManager.getUserDao().getUserBean(oldPayload.getSourceId());
            String name = "";
            if (userBean != null) {
                name = userBean.getName();
            }
            String title = getString(R.string.str_notify_txt);
            String sosWarning = getString(R.string.str_sos_warning_txt);
            String content = getString(R.string.str_receive_sos_msg_content_txt, name, sosWarning);
            Intent intent = new Intent(this, MapSOSActivity.class);
            intent.putExtra("sourceId", oldPayload.getSourceId());
            NotificationUtils.sendNotification(this, R.mipmap.ic_launcher, title, sosWarning, content, intent, -1, -1);
        }
        sendBroadcastSOS();
    }

    /**
     * 接收到对方收到了求救信息
     */
    private void dealwithSosReplyMsg(Payload.EvdenexMsg oldPayload) {
        //修改状态
        String sessionId = oldPayload.getPayloadBytes().toStringUtf8();
        GUID guid = GUID.fromString(sessionId);
        dbManager.getDeviceBindMsgDao().updateSosState(guid.getMost(), 2);
        sendBroadcastSOS();
    }

    /**
     * 回应服务器消息接收完整
     */
    private void replyServerMsgComplete(long sessionIdL, long sessionIdM) {
        // The reply carries this account as source, target 0, ToServer type and an empty payload.
        long sourceId = accountBean.getUidLong();
        Payload.EvdenexMsg.Builder replyServer = Payload.EvdenexMsg.newBuilder();
        replyServer.setTargetId(0);
        replyServer.setSourceId(sourceId);
        replyServer.setTargetType(Payload.EvdenexMsg.TargetType.ToServer);
        replyServer.setSessionIdLeast(sessionIdL);
        replyServer.setSessionIdMost(sessionIdM);
        replyServer.setTimeStamp(System.currentTimeMillis());
        replyServer.setPayloadLen(0);
        replyServer.setPayloadType(Payload.EvdenexMsg.PayloadType.ClientReply);
        // As an int, -0x0FFFFFFF is 0xF0000001, so the top nibble is 15 and the low bits are 1.
        // This is the same marker that dealwithMsg and dealwithVoiceMsg test with (partNumber >>
        // 28) & 0xf.
        replyServer.setPartNumber(-0x0FFFFFFF);// 0xF0000001
        boolean isSampleBuffer = nativeSendData(replyServer.build().toByteArray());
        LogUtils.i("回应服务器消息接收完整: " + isSampleBuffer + "\n>"
                + GUID.fromValue(sessionIdL, sessionIdM).toString());
        appendLog(0, "回应服务器消息接收完整: " + isSampleBuffer + "\n>"
                + GUID.fromValue(sessionIdL, sessionIdM).toString());
    }

    /**
     * 收到的人声数据处理队列
     */
    private void dealwithVoiceMsg(Payload.EvdenexMsg oldPayload) {
        appendLog(0, oldPayload.getSessionId() + " > " + oldPayload.getPartNumber()
                + "\n正在接收语音数据>" + (EvdenexIMApp.getInstance().isVoiceMsgWaitPlay() ? "等待播放" :"直接播放"));
        // An already stored, complete message is not queued again. It is still acknowledged when
        // this is the final part, because the general reply in dealwithMsg skips Audio.
        if (dbManager.getEvdenexMsgDao().msgIsExistAndComplete(oldPayload.getSessionId())) { // 消息已存在且完整
            LogUtils.e("消息已存在并且完整,不处理: " + oldPayload.getSessionId());
            if (((oldPayload.getPartNumber() >> 28) & 0xf) == 15)
                replyServerMsgComplete(oldPayload.getSessionIdLeast(), oldPayload.getSessionIdMost());
            return;
        }
        // Non-real-time, ToOwnOther and self-addressed audio always goes to the offline queue and
        // never to live playback.
        if (oldPayload.getIsNRT() || oldPayload.getTargetType() == Payload.EvdenexMsg.TargetType.ToOwnOther
                || oldPayload.getSourceId() == oldPayload.getTargetId()) {
            mPlayerQueue.pushOfflineVoiceMessage(oldPayload);
        }
        else {
            // The play or offline decision is made once per session, on the first part seen or on
            // part 1, and is cached. Later parts follow the cached value, so all parts of one
            // session go to the same queue.
            if (!voicePlayMap.containsKey(oldPayload.getSessionId()) || oldPayload.getPartNumber() == 1) {
                //通过消息类型判断是否需要播放
                boolean canPlay = isVoiceCanPlay(oldPayload);
                voicePlayMap.put(oldPayload.getSessionId(), canPlay);
                appendLog(0, oldPayload.getSessionId()
                        + " >\n正在接收语音数据>"
                        + (!EvdenexIMApp.getInstance().isVoiceMsgWaitPlay() ? "直接播放"
                        : "等待播放"));
                if (canPlay) {
                    mPlayerQueue.pushVoiceMessage(oldPayload);
                } else {
                    mPlayerQueue.pushOfflineVoiceMessage(oldPayload);
                }
            }
            else {
                if (voicePlayMap.get(oldPayload.getSessionId())) {
                    mPlayerQueue.pushVoiceMessage(oldPayload);
                } else {
                    mPlayerQueue.pushOfflineVoiceMessage(oldPayload);
                }
                // The cached decision is dropped only when the part with top nibble 15 arrives. A
                // session whose final part never comes keeps its entry.
                if (((oldPayload.getPartNumber() >> 28) & 0xf) == 15) {
                    voicePlayMap.remove(oldPayload.getSessionId());
                }
            }
        }
    }
}
