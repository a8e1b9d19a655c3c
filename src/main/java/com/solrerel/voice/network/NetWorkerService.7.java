package com.solrerel.voice.network;

import android.app.Service;
import android.content.Intent;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import com.alibaba.fastjson.JSONObject;
import com.google.protobuf.ByteString;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.ChatSet;
import com.solrerel.voice.entity.GroupBean;
import com.solrerel.voice.entity.GroupEvent;
import com.solrerel.voice.entity.GroupMemberBean;
import com.solrerel.voice.entity.EvdenexMsgBean;
import com.solrerel.voice.entity.RecentChatBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.entity.UserGroupBean;
import com.solrerel.voice.model.Model;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.speaker.contact.NewFriendActivity;
import com.solrerel.voice.net.UserGroupService;
import com.solrerel.voice.net.UserService;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.net.exception.ServiceException;
import com.solrerel.voice.util.AudioManagerUtil;
import com.solrerel.voice.util.LogUtils;
import com.solrerel.voice.util.NotificationUtils;
import com.solrerel.voice.util.PreferencesUtils;
import com.solrerel.voice.util.PubUtil;
import com.solrerel.voice.util.TcpMessageUtils;
import com.solrerel.voice.util.TimeUtils;
import com.solrerel.voice.util.ToastUtils;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import net.evdenex.app.telphone.core.BleController;
import net.evdenex.app.telphone.core.BleManager;
import net.evdenex.imui.msglist.commons.models.IMessage;

public class NetWorkerService extends Service {
    private static final String tag = NetWorkerService.class.getSimpleName();
    private static NetWorkerService instance;
    private AccountBean accountBean;
    private BleController bleController;
    private BleManager bleManager;
    // 是否不在聊天界面
    public boolean isNotInChatView = true;

    // 电话状态
    private String phoneState = TelephonyManager.EXTRA_STATE_IDLE;

    DBManager dbManager;

    /**
     * 是否可以播放消息
     */
    public boolean isVoiceCanPlay(Payload.EvdenexMsg evdenexMsg) {
        boolean isCanPlay = false;
        // Do-not-disturb or an active alert returns before any database access or vibration.
        if (PreferencesUtils.getBoolean(this, "doNotDisturb", false)
                || EvdenexIMApp.getInstance().isAlerting) {
            // 用户设置了勿扰模式 或者 正处于来电状态
            return false;
        }
        // The chat set keyed (-1, -1) holds the global setting. Its no-auto-play time window mutes
        // every message.
        ChatSet chatSet = dbManager.getChatSetDao().getChatSet(-1, -1);
        boolean isGlobalPermission = chatSet.isProhibitAutoPlay() && TimeUtils.isCurrentInTimeScope(
                chatSet.getProhibitAutoPlayBeginTime(), 0, chatSet.getProhibitAutoPlayEndTime(), 0);
        if (isGlobalPermission) {
            // 处于禁止自动播放的时间段
            return false;
        }
        boolean isConnectedMachine = bleManager.isConnected(bleController);

        int msgTargetType = evdenexMsg.getTargetTypeValue();
        boolean isMsgTip = false;
        if (dbManager != null) {
            long targetId = -1;
            if (msgTargetType == 1) {
                targetId = evdenexMsg.getSourceId();
            } else {
                targetId = evdenexMsg.getSourceGroupId();
            }
            // Target type 1 reads the per-user tip flag and type 2 the per-group flag. Any other
            // type leaves isMsgTip false, so nothing plays.
            if (msgTargetType == 1) {
                isMsgTip = dbManager.getUserDao().isMsgTip(targetId);
            } else if (msgTargetType == 2) {
                isMsgTip = dbManager.getUserGroupDao().isMsgTip(targetId, accountBean.getUidLong());
                // This runs before getChatSet for the same group and type, which is read on the
                // next line.
                dbManager.getChatSetDao().insertChatSet(targetId, msgTargetType);
                ChatSet groupChatSet =
                        dbManager.getChatSetDao().getChatSet(targetId, msgTargetType);
                boolean isGroupPermission = groupChatSet.isProhibitAutoPlay()
                        && TimeUtils.isCurrentInTimeScope(groupChatSet.getProhibitAutoPlayBeginTime(),
                        0, groupChatSet.getProhibitAutoPlayEndTime(), 0);
                // A group's own no-auto-play window mutes it even when its tip flag is on.
                isMsgTip = isMsgTip && !isGroupPermission;
            }
            if (bleController != null) {
                // The device model overrides the link state. Model 3006 never plays through the
                // device. Model 2006 plays only when wearState is 2. Other models keep the
                // bleManager result.
                switch (bleController.bleDevice.getModel()) {
                    case 3006:
                        isConnectedMachine = false;
                        break;
                    case 2006:
                        if (bleController.wearState == 2) {
                            isConnectedMachine = true;
                        } else {
                            isConnectedMachine = false;
                        }
                        break;
                }
            }
            // 是否是蓝牙设备连接
            if (isConnectedMachine) {
                // 使用蓝牙设备播放
                boolean isBluetoothOn = AudioManagerUtil.isBluetoothA2dpOn(instance);

                // Through the device, a message plays when its tip is on and either no call is
                // active or A2DP audio is off.
                if (isMsgTip && (TelephonyManager.EXTRA_STATE_IDLE.equals(phoneState) || !isBluetoothOn)) {
                    isCanPlay = true;
                }
                // The decision is stored on the message itself: setWriteToBle for the device path,
                // setAutoPlay for the phone path.
                evdenexMsg.setWriteToBle(isCanPlay);
                LogUtils.e("使用蓝牙设备播放 ==>> " + isCanPlay);
            } else {
                // 使用手机喇叭播放
                if (isMsgTip && TelephonyManager.EXTRA_STATE_IDLE.equals(phoneState)) {
                    // 没有通话时才自动播放消息
                    isCanPlay = true;
                }
                evdenexMsg.setAutoPlay(isCanPlay);
                LogUtils.e("使用手机播放 ==>> " + isCanPlay);
            }
        }
        // If nothing will play during a call, the phone vibrates instead. The pattern is 0 ms
        // wait, 100 ms on, 50 ms off, 100 ms on, and -1 means it does not repeat.
        if (!isCanPlay && !TelephonyManager.EXTRA_STATE_IDLE.equals(phoneState)) {
            // 不播放且正在通话时，震动提醒
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            long[] mid = new long[]{0, 100, 50, 100};
            vibrator.vibrate(mid, -1);
        }
        return isCanPlay;
    }

    /**
     * 判断消息是否已存在且已接收完整
     */
    public boolean msgIsExist(String sessionid) {
        return dbManager.getEvdenexMsgDao().msgIsExistAndComplete(sessionid);
    }

    /**
     * 处理通知消息（好友、群组状态变化）
     */
    private void dealwithNoticetMsg(Payload.EvdenexMsg protoMsg) {
        LogUtils.i("处理通知事件:\n" + protoMsg.toString());
        if (protoMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToGroup) {
            dealwithGroupEvent(protoMsg);
            return;
        }
        String msgJson = protoMsg.getPayloadBytes().toStringUtf8();
        if (msgJson.length() > 3) {
            // Any payload longer than three characters is read as JSON, and the message numbered
            // one below its "random" field is removed. For example, random 5 removes message 4.
            // Nothing else in this method runs for such a payload.
            TcpMessageUtils.removeMessage(JSONObject.parseObject(msgJson).getIntValue("random") - 1,
                    true);
            return;
        }
        // 0: 添加好友请求 1: 已添加好友 3： 好友被删除
        // 8：好友拉黑  9：取消拉黑
        int msg = Integer.valueOf(msgJson);
        // Only codes 0 to 11 are handled; any other value is ignored.
        if (0 > msg || msg > 11) {
            return;
        }

        boolean isAddFriend = false;
        // Cases fall through on purpose. Codes 0, 1 and 3 also reach the shared block under case
        // 2, so they end with sendUpNewFriendBroadcast.
        switch (msg) {
            case 0:
                AccountBean accountBean = EvdenexIMApp.getInstance().getAccount();
                // When friendSet is 0, code 0 is rewritten to 1. The request is then stored as a
                // friend and agreed to automatically, and the "new friend request" notification
                // below is skipped.
                if (accountBean != null && accountBean.getFriendSet() == 0) {
                    // 无需验证时直接按已添加好友处理
                    msg = 1;
                    isAddFriend = true;
                }
            case 1:
            case 3:
                if (!isNotInChatView) {
                    sendBroadUpFriendState(msg);
                }
                if (msg == 1) {
                    dbManager.getChatSetDao().insertChatSet(protoMsg.getSourceId(), 1);
                    getUser(protoMsg, isAddFriend);
                }
                // Removing a friend drops the type 1 chat set and, if that user is the SOS
                // contact, ends the SOS and clears the stored contact to -1 and an empty name.
                if (msg == 3) {
                    dbManager.getUserDao().updateFriendState(protoMsg.getSourceId(), msg);
                    dbManager.getChatSetDao().deleteChatSet(protoMsg.getSourceId(), 1);
                    long sosUserId = PreferencesUtils.getLong(this, "sosUserId");
                    if (sosUserId == protoMsg.getSourceId()) {
                        // 如果删除了求救联系人，发送一条消息给求救联系人，解除求救
                        TcpMessageUtils.sendCloseSosWarnMsg2SosContact(this);
                        PreferencesUtils.putLong(this, "sosUserId", -1);
                        PreferencesUtils.putString(this, "sosUserName", "");
                    }
                    sendBroadUpContact();
                }
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
                if (msg == 0) {
                    // 有新朋友申请
                    NotificationUtils.sendNotification(this, R.mipmap.ic_launcher,
                            getString(R.string.str_new_msg_notify_txt),
                            getString(R.string.str_notify_txt),
                            getString(R.string.str_apply_add_friend_txt),
                            new Intent(this, NewFriendActivity.class), -2, -1);
                }
                if (msg == 0 || msg == 2) {
                    PreferencesUtils.putBoolean(this, "KEY_NOTICE_ADD_FRIEND_POINT", true);
                    sendUpContactBroadcast(1);
                }
                sendUpNewFriendBroadcast();
                break;
            case 8:
            case 9:
                dbManager.getUserDao().updateIsBlack2User(protoMsg.getSourceId(),
                        msg == 8 ? 1 : 0);
                // Blocking the SOS contact sends the close message and refreshes contacts. The
                // stored sosUserId is left as it is here.
                if (msg == 8 && PreferencesUtils.getLong(this, "sosUserId") == protoMsg.getSourceId()) {
                    // 如果拉黑了求救联系人，发送一条消息给求救联系人，解除求救
                    TcpMessageUtils.sendCloseSosWarnMsg2SosContact(this);
                    sendBroadUpContact();
                }
                break;
            case 10:
            case 11:
                if (!isNotInChatView) {
                    sendBroadUpGroupState(msg);
                }
                if (msg == 10) {
                    dbManager.getChatSetDao().insertChatSet(protoMsg.getSourceGroupId(), 2);
                }
                if (msg == 11) {
                    // The group is marked state 3 and its type 2 chat set dropped before the event
                    // is rendered. The message is not sent to a group, so dealwithGroupEvent
                    // treats it as a type 2 removal of the target user.
                    dbManager.getUserGroupDao().updateGroupState(protoMsg.getSourceGroupId(), 3);
                    dbManager.getChatSetDao().deleteChatSet(protoMsg.getSourceGroupId(), 2);
                    dealwithGroupEvent(protoMsg);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 处理群组事件
     */
    private void dealwithGroupEvent(Payload.EvdenexMsg payload) {
        // Events whose source and target ids are equal are ignored.
        if (payload.getSourceId() == payload.getTargetId()) {
            return;
        }
        // Database work and any network fetch run on the global thread pool, not on the caller's
        // thread.
        Model.getInstance().getGlobalThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                long tempGroupId = payload.getSourceGroupId();
                int eventType;
                long inviterId;
                List<Long> beInviterId;
                String msgText;
                // Only group-targeted payloads carry a GroupEvent JSON body. Any other payload
                // becomes event type 2, with the sender as inviter and the target as the single
                // removed member.
                if (payload.getTargetType() == Payload.EvdenexMsg.TargetType.ToGroup) {
                    GroupEvent groupEvent = JSONObject.parseObject(
                            payload.getPayloadBytes().toStringUtf8(), GroupEvent.class);
                    eventType = groupEvent.getType();
                    inviterId = groupEvent.getInviterId();
                    beInviterId = groupEvent.getBeInviterId();
                    msgText = groupEvent.getMsgText();
                } else {
                    eventType = 2;
                    inviterId = payload.getSourceId();
                    beInviterId = new ArrayList<>();
                    beInviterId.add(payload.getTargetId());
                    msgText = "";
                }

                // Only events 4 and 7 are broadcast as group state, and only while a chat view is
                // open.
                if ((eventType == 4 || eventType == 7) && !isNotInChatView) {
                    sendBroadUpGroupState(eventType);
                }

                // Types 1, 8 and 9 always fetch the group from the server. Types 2 to 7 use the
                // local copy and fetch only when it is missing. Any other type stores nothing.
                switch (eventType) {
                    case 1: // 邀请加入
                    case 8: // 二维码扫码加入
                    case 9: // 口令加入
                        UserGroupService.getInstance().getGroup(NetWorkerService.this, "",
                                String.valueOf(tempGroupId), new DefaultNetCallback(
                                        NetWorkerService.this) {
                                    @Override
                                    public void successCallback(int requestId, String url,
                                                                String sessionId, long ts,
                                                                String jsonArray) {
                                        super.successCallback(requestId, url, sessionId, ts,
                                                jsonArray);
                                        // Only request id 100 is processed in this callback.
                                        if (requestId == 100) {
                                            GroupBean groupBean =
                                                    JSONObject.parseObject(jsonArray, GroupBean.class);
                                            UserGroupBean userGroupBean =
                                                    groupBean.getUserGroup();
                                            List<GroupMemberBean> gmbs =
                                                    groupBean.getGroupMembers();
                                            dbManager.getGroupDao().saveGroupBean(groupBean);
                                            dbManager.getUserGroupDao().saveUserGroupBean(userGroupBean);

                                            // Members are cleaned against the fetched list before
                                            // each member is saved.
                                            dbManager.getGroupMemberDao().cleanGroupMembers(tempGroupId,
                                                    gmbs);

                                            for (GroupMemberBean gmb : gmbs) {
                                                gmb.setGroupId(groupBean.getgId());
                                                // The admin flag is derived by comparing each member
                                                // with the group's admin user id.
                                                gmb.setAdmin(groupBean.getAdminUserId() == gmb.getUserId());
                                                dbManager.getGroupMemberDao().saveGroupMemberBean(gmb);
                                            }
                                            saveGroupEventMsg(eventType, inviterId, beInviterId,
                                                    msgText, tempGroupId, groupBean);
                                        }
                                    }
                                });
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        GroupBean groupBean = dbManager.getGroupDao().getGroupBean(tempGroupId);
                        // 本地还没有该群时，先从服务器拉取群信息
                        if (groupBean == null) {
                            UserGroupService.getInstance().getGroup(NetWorkerService.this, "",
                                    String.valueOf(tempGroupId), new DefaultNetCallback(
                                            NetWorkerService.this) {
                                        @Override
                                        public void successCallback(int requestId, String url,
                                                                    String sessionId, long ts,
                                                                    String jsonArray) {
                                            super.successCallback(requestId, url, sessionId, ts,
                                                    jsonArray);
                                            GroupBean groupBean =
                                                    JSONObject.parseObject(jsonArray, GroupBean.class);
                                            UserGroupBean userGroupBean =
                                                    groupBean.getUserGroup();
                                            List<GroupMemberBean> gmbs =
                                                    groupBean.getGroupMembers();
                                            dbManager.getGroupDao().saveGroupBean(groupBean);
                                            dbManager.getUserGroupDao().saveUserGroupBean(userGroupBean);

                                            dbManager.getGroupMemberDao().cleanGroupMembers(tempGroupId,
                                                    gmbs);

                                            for (GroupMemberBean gmb : gmbs) {
                                                gmb.setGroupId(groupBean.getgId());
                                                gmb.setAdmin(groupBean.getAdminUserId() == gmb.getUserId());
                                                dbManager.getGroupMemberDao().saveGroupMemberBean(gmb);
                                            }
                                            saveGroupEventMsg(eventType, inviterId,
                                                    beInviterId, msgText, tempGroupId,
                                                    groupBean);
                                        }
                                    });
                        } else {
                            saveGroupEventMsg(eventType, inviterId, beInviterId, msgText,
                                    tempGroupId, groupBean);
                        }
                        break;
                }
            }

            private void saveGroupEventMsg(int eventType, long inviterId, List<Long> beInviterId,
                                           String msgText, long groupId, GroupBean groupBean) {
                // Member names are looked up from local tables, so the group members should be
                // saved before this runs.
                String memberName = getMemberName(inviterId);
                StringBuilder build = new StringBuilder();
                if (beInviterId != null) {
                    for (long beMemberId : beInviterId) {
                        // For type 2, each listed member is marked state 3 in the group.
                        if (eventType == 2) {
                            dbManager.getGroupMemberDao().updateMemberState(groupId, beMemberId,
                                    3);
                        }
                        // Names are joined with "、", and the current account appears as the "you"
                        // string. For example, members 5 and 7 become "\"A\"、\"B\"".
                        if (!TextUtils.isEmpty(build)) {
                            build.append("、");
                        }
                        if (beMemberId == EvdenexIMApp.getInstance().getAccount().getUidLong()) {
                            build.append(getString(R.string.str_you_txt));
                        } else {
                            build.append(getMemberName(beMemberId));
                        }
                    }
                }
                String beMemberName = build.toString();

                // 插入数据库
                EvdenexMsgBean evdenexMsgBean = new EvdenexMsgBean();
                // The event is stored as a group message: both the source and the source group are
                // the group id, the target type is 2, and the message id is taken from
                // sessionIdLeast.
                evdenexMsgBean.setMsgId(payload.getSessionIdLeast());
                evdenexMsgBean.setTargetid(payload.getTargetId());
                evdenexMsgBean.setSourceid(groupId);
                evdenexMsgBean.setSourcegroupid(groupId);
                evdenexMsgBean.setTargettype(2);
                evdenexMsgBean.setSessionid(payload.getSessionId());
                evdenexMsgBean.setTimestamp(payload.getTimeStamp());
                evdenexMsgBean.setPayloadtype(payload.getPayloadTypeValue());
                evdenexMsgBean.setMessagetype(IMessage.MessageType.EVENT.ordinal());
                // Type 3, 4 and 7 texts use only the listed members, type 5 uses only the inviter,
                // and type 6 uses the new name from msgText.
                switch (eventType) {
                    case 1: // 被邀请加入群
                        evdenexMsgBean.setText(getString(R.string.str_be_invite_join_event_txt,
                                memberName, beMemberName));
                        break;
                    case 2: // 移出群聊
                        evdenexMsgBean.setText(getString(R.string.str_shift_out_event_2_txt,
                                memberName, beMemberName));
                        break;
                    case 3: // 群主转让
                        evdenexMsgBean.setText(getString(R.string.str_group_manager_transfer_event_txt, beMemberName));
                        break;
                    case 4: // 禁言
                        evdenexMsgBean.setText(getString(R.string.str_group_forbid_speaking_event_txt, beMemberName));
                        break;
                    case 5: // 退群
                        evdenexMsgBean.setText(getString(R.string.str_quit_group_event_txt, memberName));
                        break;
                    case 6: // 修改群名
                        evdenexMsgBean.setText(getString(R.string.str_modify_group_name_event_txt, msgText));
                        break;
                    case 7: // 解除禁言
                        evdenexMsgBean.setText(getString(R.string.str_group_relieve_forbid_speaking_event_txt, beMemberName));
                        break;
                    case 8: // 二维码扫码加群
                        evdenexMsgBean.setText(getString(R.string.str_qrcode_join_event_txt,
                                memberName));
                        break;
                    case 9: // 口令加群
                        evdenexMsgBean.setText(getString(R.string.str_group_password_join_event_txt,
                                memberName));
                        break;
                }
                evdenexMsgBean.setMessagestatus(IMessage.MessageStatus.RECEIVE_SUCCEED.ordinal());
                evdenexMsgBean.setTimestring(payload.getTimeStamp());
                dbManager.getEvdenexMsgDao().saveEvdenexMsgBean(evdenexMsgBean);
                sendChatTextMsgBroadcast(evdenexMsgBean.getSessionid(),
                        evdenexMsgBean.getSourceid(), evdenexMsgBean.getSourcegroupid(),
                        evdenexMsgBean.getTargettype());

                // This holds the group name, which becomes the recent chat's display name.
                String headUri = groupBean.getName();
                String avatar = PubUtil.iconJson2Url(groupBean.getIcon());
                UserGroupBean userGroupBean = groupBean.getUserGroup();
                int isTopState = 0;
                if (userGroupBean != null) {
                    isTopState = userGroupBean.getTopSetState();
                }
                RecentChatBean recentChatBean = new RecentChatBean();
                recentChatBean.setUid(groupId);
                recentChatBean.setName(headUri);
                recentChatBean.setType(2);
                recentChatBean.setTimestamp(payload.getTimeStamp());
                recentChatBean.setAvatar(avatar);
                recentChatBean.setContent(evdenexMsgBean.getText());
                recentChatBean.setIsTop(isTopState);
                // The existing unread count is read and saved back unchanged, so an event does not
                // raise the badge.
                int unreadCount = dbManager.getRecentChatDao().getUnReadCount(groupId, 2);
                recentChatBean.setUnReadCount(unreadCount);
                dbManager.getRecentChatDao().saveRecentChatBean(recentChatBean);
                sendBroadcast(new Intent("net.evdenex.im.msgservice.uprecent"));
            }

            // The friend alias is preferred, and the group nickname is used only when the alias is
            // empty.
            private String getMemberName(long uid) {
                String memberName = "";
                UserBean userBean = dbManager.getUserDao().getUserBean(uid);
                if (userBean != null) {
                    UserFriendBean userFriendBean = userBean.getUserFriend();
                    if (userFriendBean != null) {
                        memberName = userFriendBean.getAliasName();
                    }
                }
                if (TextUtils.isEmpty(memberName)) {
                    GroupMemberBean groupMemberBean = dbManager.getGroupMemberDao().getGroupMemberBean(payload.getSourceGroupId(), uid);
                    if (groupMemberBean != null) {
                        memberName = groupMemberBean.getNickName();
                    }
                }
                // A non-empty name is wrapped in double quotes, so Tom becomes "\"Tom\"". An empty
                // name stays empty.
                memberName = TextUtils.isEmpty(memberName) ? memberName : String.format("\"%s\"",
                        memberName);
                return memberName;
            }
        });

    }

    /**
     * 获取并保存好友信息，需要时自动同意好友请求
     */
    private void getUser(Payload.EvdenexMsg protoMsg, boolean isAddFriend) {
        try {
            UserService.getInstance().getUser(this, tag,
                    String.valueOf(protoMsg.getSourceId()), new DefaultNetCallback(this) {
                        @Override
                        public void successCallback(int requestId, String url, String sessionId,
                                                    long ts, String jsonArray) {
                            // The profile is saved before the automatic agree is sent and before
                            // contacts are refreshed.
                            super.successCallback(requestId, url, sessionId, ts, jsonArray);
                            UserBean userBean = JSONObject.parseObject(jsonArray, UserBean.class);
                            if (userBean != null) {
                                dbManager.getUserDao().saveUserBean(userBean);
                            }

                            if (isAddFriend) {
                                sendAgreeAddFriend(protoMsg.getSourceId());
                            }

                            sendBroadUpContact();
                        }
                    });
        } catch (ServiceException e) {
            ToastUtils.show(this, e.getMsg());
        }
    }

    /**
     * 发送同意好友请求的消息
     */
    private void sendAgreeAddFriend(long targetUid) {
        long uid = EvdenexIMApp.getInstance().getAccount().getUidLong();
        // Notice code "1" is the same "friend added" code that dealwithNoticetMsg handles on the
        // other side.
        String msg = "1";
        ByteString payloadBytes = ByteString.copyFrom(msg.getBytes(StandardCharsets.UTF_8));
        long times = System.currentTimeMillis();
        Payload.EvdenexMsg.Builder builder = Payload.EvdenexMsg.newBuilder();
        builder.setTargetId(targetUid);
        builder.setSourceId(uid);
        builder.setTargetType(Payload.EvdenexMsg.TargetType.ToUser);
        // Each agree message gets a fresh random GUID, split into its least and most significant
        // halves.
        GUID guid = GUID.randomGUID();
        builder.setSessionIdLeast(guid.getLeast());
        builder.setSessionIdMost(guid.getMost());
        builder.setPartNumber(-268435455);
        builder.setTimeStamp(times);
        builder.setPayloadType(Payload.EvdenexMsg.PayloadType.Notice);
        // The declared payload length must equal the UTF-8 byte count of the payload, which is 1
        // here.
        builder.setPayloadLen(payloadBytes.size());
        builder.setPayloadBytes(payloadBytes);
        LogUtils.i("send msg:\n" + builder.toString());

        nativeSendData(builder.build().toByteArray());
    }

}
