package com.solrerel.voice.network;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import com.google.protobuf.ByteString;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.GroupBean;
import com.solrerel.voice.entity.EvdenexMsgBean;
import com.solrerel.voice.entity.RecentChatBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.entity.UserGroupBean;
import com.solrerel.voice.model.Model;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.speaker.chat.FriendChatActivity;
import com.solrerel.voice.module.speaker.chat.GroupChatActivity;
import com.solrerel.voice.net.AccountService;
import com.solrerel.voice.net.UserGroupService;
import com.solrerel.voice.net.UserService;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.util.AESCipher;
import com.solrerel.voice.util.AudioManagerUtil;
import com.solrerel.voice.util.DeviceUtil;
import com.solrerel.voice.util.PreferencesUtils;
import com.solrerel.voice.util.PubUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import net.evdenex.app.telphone.core.BleController;
import net.evdenex.imui.msglist.commons.models.IMessage;

public class NetWorkerService extends Service {

    private static NetWorkerService instance = null;
    private AccountBean accountBean;
    DBManager dbManager; //数据库操作对象

    private BleController bleController;//ble 设备管理类

    // [0]:目标ID, [1]:目标类型, [2]:最后一次对讲时间(毫秒)
    public final long[] defaultIntercomUser = new long[3];
    private onReceivedListener mRecvListener = null;
    private MHandler mHandler = new MHandler(this);
    public long inChatViewUid = 0L;

    /**
     * 开始发送语音
     */
    public boolean startSendVoice(int audioType, long targetid, long sourceid, Payload.EvdenexMsg.TargetType targetType, boolean sendNow) {
        // Starting to talk turns do-not-disturb off when it is on.
        boolean isDoNotDisturb = PreferencesUtils.getBoolean(NetWorkerService.this, "doNotDisturb", false);
        if(isDoNotDisturb) { //免打扰若开着则关闭
            setDoNotDisturbState(false);
        }
        //提醒自动播放
        dbManager.getChatSetDao().updateProhibitAutoPlay(-1L, -1, 0, 0, 0);//全局提醒自动播放都打开

        //根据目标用户的消息提醒情况
        if(targetType == Payload.EvdenexMsg.TargetType.ToUser) {
            if(!dbManager.getUserDao().isMsgTip(targetid)) {//好友设置消息通知
                setFriendMsgTip(targetid, false);
            }
        }else {
            if(!dbManager.getUserGroupDao().isMsgTip(targetid, sourceid)) {
                setGroupMsgTip(targetid, sourceid, false);
            }

            //提醒自动播放
            dbManager.getChatSetDao().updateProhibitAutoPlay(targetid, 2, 0, 0, 0);//单个群打开
        }

        //当前正处于该目标的聊天页面时，通知页面刷新自动播放状态
        if (inChatViewUid == targetid
                && (targetType == Payload.EvdenexMsg.TargetType.ToUser && EvdenexIMApp.getInstance().isTopActivity(FriendChatActivity.class)
                    || (targetType == Payload.EvdenexMsg.TargetType.ToGroup && EvdenexIMApp.getInstance().isTopActivity(GroupChatActivity.class)))
            ) {
            if(mRecvListener != null) {
                mRecvListener.onChangeAutoPlayState();
            }

        }

        appendLog(0, "开始发送");
        // A voice message started from here is never privileged.
        return startSendVoice(audioType, targetid, sourceid, targetType, sendNow, false);
    }

    /**
     * 设置组消息通知状态
     */
    private void setGroupMsgTip(final long gid, final long uid, boolean open) {
        final int state = open ? 0 : 1;
        // The local database row changes only after the server call succeeds, so a failed request
        // leaves the stored state unchanged.
        UserGroupService.getInstance().setMsgTip(NetWorkerService.this, "", gid,state, new DefaultNetCallback(NetWorkerService.this) {
            @Override
            public void successCallback(int han, String result, String resultStr, long targetid, String body) {
                super.successCallback(han, result, resultStr, targetid, body);
                dbManager.getUserGroupDao().updateIsMsgTip(gid, uid, state);//是否消息通知(0:不是 1:是)
            }
        });
    }

    /**
     * 设置好友消息通知状态
     */
    private void setFriendMsgTip(final long uid, boolean open) {
        final int state = open ? 0 : 1;
        UserService.getInstance().setMsgTip(NetWorkerService.this, "", uid, state, new DefaultNetCallback(NetWorkerService.this) {
            @Override
            public void successCallback(int han, String result, String resultStr, long targetid, String body) {
                super.successCallback(han, result, resultStr, targetid, body);
                dbManager.getUserDao().updateIsMsgTip(uid, state);//是否消息通知(0:不是 1:是)
            }
        });
    }

    /**
     * 设置免打扰状态
     */
    private void setDoNotDisturbState(final boolean doNotDisturb) {
        AccountService.getInstance().setDoNotDisturbState(null, doNotDisturb ? 1 : 0, new DefaultNetCallback(NetWorkerService.this) {
            @Override
            public void successCallback(int han, String result, String resultStr, long targetid, String body) {
                super.successCallback(han, result, resultStr, targetid, body);
                // The preference is written only after the server accepts the change.
                PreferencesUtils.putBoolean(instance, "doNotDisturb", doNotDisturb);

            }
        });
    }

    /**
     * 生成消息头，启动录音写文件线程，sendNow 时同时启动发送线程
     */
    public boolean startSendVoice(int audioType, long targetid, long sourceid, Payload.EvdenexMsg.TargetType targetType, boolean sendNow, boolean isPrivileged) {
        // The GUID string names the recording file, and its least and most halves form the session
        // id.
        GUID guid = GUID.randomGUID();
        initStartRecord(guid.toString());

        Payload.EvdenexMsg.Builder evdenexMsgBuilder = Payload.EvdenexMsg.newBuilder();
        evdenexMsgBuilder.setTargetId(targetid);
        evdenexMsgBuilder.setSourceId(sourceid);
        if (targetType == Payload.EvdenexMsg.TargetType.ToGroup) {
            // Group messages repeat the group id as the source group id, and only group messages
            // carry the privileged flag.
            evdenexMsgBuilder.setSourceGroupId(targetid);
            evdenexMsgBuilder.setIsPrivileged(isPrivileged);
        }
        evdenexMsgBuilder.setTargetType(targetType);
        evdenexMsgBuilder.setPayloadType(Payload.EvdenexMsg.PayloadType.Audio);
        evdenexMsgBuilder.setSessionIdLeast(guid.getLeast());
        evdenexMsgBuilder.setSessionIdMost(guid.getMost());
        evdenexMsgBuilder.setTimeStamp(System.currentTimeMillis());

        // This returns false when the worker runnables are not set up. The recording file has
        // already been opened by this point.
        if (runnableWriteVoiceFile == null || runnableVoiceMessage == null) {
            return false;
        }
        runnableWriteVoiceFile.setData(evdenexMsgBuilder);
        runnableVoiceMessage.setData(audioType, evdenexMsgBuilder);
        // The file-writing thread always starts. The sending thread starts only when sendNow is
        // true.
        new Thread(runnableWriteVoiceFile).start();

        if (sendNow) {
            new Thread(runnableVoiceMessage).start();
        }

        return true;
    }

    private String recordFile;//当前录音路径
    private FileOutputStream outStream = null;

    /**
     * 开始录音
     */
    private void initStartRecord(String name) {
        // Recordings are stored under external storage at weifeng/voice with the name <guid>.ptt.
        String filePath = Environment.getExternalStorageDirectory().getPath()
                + "/weifeng/voice";
        File fileDir = new File(filePath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        String recordName = name + ".ptt";
        recordFile = filePath + "/" + recordName;
        try {
            outStream = new FileOutputStream(recordFile);
        } catch (FileNotFoundException e) {
            // The error is only printed. The caller still continues and returns true if the
            // runnables exist.
            e.printStackTrace();
        }
    }


    /**
     * 发送消息后调用
     *
     * @param evdenexMsgContent
     * @param recordTimeLen     录音时长(单位:毫秒)
     * @param isSendSucess
     */
    private void endRecord(Payload.EvdenexMsg evdenexMsgContent, final long recordTimeLen, boolean isSendSucess) {
        boolean isSelf = false;//是否是我自己发的消息
        // A message counts as self-sent when it targets ToOwnOther or when source and target are
        // the same id.
        if (evdenexMsgContent.getTargetType() == Payload.EvdenexMsg.TargetType.ToOwnOther || evdenexMsgContent.getSourceId() == evdenexMsgContent.getTargetId()) {
            isSelf = true;//自己发送的
        }
        //更新优先对讲用户的最后对讲时间
        if (!isSelf && defaultIntercomUser[0] == evdenexMsgContent.getTargetId()
                && defaultIntercomUser[1] == evdenexMsgContent.getTargetTypeValue()) {
            defaultIntercomUser[2] = System.currentTimeMillis();//保存时间戳(毫秒)
        }

        //计算录音时长(秒)，限定在1到60秒之间
        long time = Math.round(recordTimeLen / 1000f);
        time = time > 60L ? 60L : time;
        time = time < 1L ? 1L : time;

        EvdenexMsgBean evdenexMsgBean = new EvdenexMsgBean();
        evdenexMsgBean.setMsgId(evdenexMsgContent.getSessionIdLeast());
        evdenexMsgBean.setTargetid(evdenexMsgContent.getTargetId());
        // For a group message sent to oneself, the chat is filed under the group id instead of the
        // target id.
        if (evdenexMsgContent.getTargetType() == Payload.EvdenexMsg.TargetType.ToGroup && isSelf) {//自己发的组消息,聊天id按组
            evdenexMsgBean.setTargetid(evdenexMsgContent.getSourceGroupId());
        }
        evdenexMsgBean.setSourceid(evdenexMsgContent.getSourceId());
        evdenexMsgBean.setSourcegroupid(evdenexMsgContent.getSourceGroupId());
        if (evdenexMsgContent.getTargetType() == Payload.EvdenexMsg.TargetType.ToOwnOther) {//对自己发来的消息
            evdenexMsgBean.setTargettype(1);
        } else {
            evdenexMsgBean.setTargettype(evdenexMsgContent.getTargetTypeValue());
        }
        evdenexMsgBean.setSessionid(evdenexMsgContent.getSessionId());
        evdenexMsgBean.setTimestamp(evdenexMsgContent.getTimeStamp());
        evdenexMsgBean.setPayloadtype(evdenexMsgContent.getPayloadTypeValue());
        evdenexMsgBean.setMessagetype(IMessage.MessageType.SEND_VOICE.ordinal());
        evdenexMsgBean.setText("");
        evdenexMsgBean.setMediaFilePath(recordFile);
        evdenexMsgBean.setDuration(time);
        evdenexMsgBean.setMessagestatus(IMessage.MessageStatus.SEND_GOING.ordinal());
        evdenexMsgBean.setTimestring(evdenexMsgBean.getTimestamp());
        evdenexMsgBean.setIuser_id(evdenexMsgContent.getSourceId());
        evdenexMsgBean.setIuser_displayname("");
        evdenexMsgBean.setIuser_avatarfilepath("");

        //更新聊天记录
        String chatName = "";
        String chatIcon = "";
        int isTop = 0;
        boolean isMsgtip = false;
        boolean isBlack = false;
        if (evdenexMsgContent.getTargetType() == Payload.EvdenexMsg.TargetType.ToUser
                || evdenexMsgContent.getTargetType() == Payload.EvdenexMsg.TargetType.ToOwnOther) {
            UserBean userBean = dbManager.getUserDao().getUserBean(evdenexMsgContent.getTargetId());
            if (userBean != null) {
                chatName = userBean.getName();
                chatIcon = userBean.getAvatar();
                UserFriendBean userFriend = userBean.getUserFriend();
                if (userFriend != null) {
                    isTop = userFriend.isTopSet() ? 1 : 0;
                    isBlack = userFriend.isBlack2User();
                    isMsgtip = userFriend.getState() == 1;
                }
            }
            // The status is succeeded only if the message was sent, the sender is not blacklisted,
            // and the friend state is 1. If the user or friend record is missing, the status is
            // failed.
            evdenexMsgBean.setMessagestatus(!isBlack && isMsgtip && isSendSucess ? IMessage.MessageStatus.SEND_SUCCEED.ordinal() : IMessage.MessageStatus.SEND_FAILED.ordinal());//未被拉黑且仍是好友时发送成功
        } else if (evdenexMsgContent.getTargetType() == Payload.EvdenexMsg.TargetType.ToGroup) {
            GroupBean groupBean = dbManager.getGroupDao().getGroupBean(evdenexMsgContent.getTargetId());
            if (groupBean != null) {
                chatName = groupBean.getName();
                chatIcon = groupBean.getIcon();
                chatIcon = PubUtil.iconJson2Url(chatIcon);
                UserGroupBean userGroupBean = groupBean.getUserGroup();
                if (userGroupBean != null) {
                    isTop = userGroupBean.getTopSetState();
                    isMsgtip = userGroupBean.getState() == 1;
                }
            }
            // The status is succeeded only if the message was sent and the group state is 1. If
            // the group or membership record is missing, the status is failed. Any other target
            // type keeps the sending status set above.
            evdenexMsgBean.setMessagestatus(isMsgtip && isSendSucess ? IMessage.MessageStatus.SEND_SUCCEED.ordinal() : IMessage.MessageStatus.SEND_FAILED.ordinal());//仍在群内时发送成功
        }

        RecentChatBean recentChatBean = new RecentChatBean();
        recentChatBean.setUid(evdenexMsgBean.getTargetid());
        recentChatBean.setName(chatName);
        recentChatBean.setType(evdenexMsgBean.getTargettype());
        recentChatBean.setTimestamp(evdenexMsgBean.getTimestamp());
        recentChatBean.setAvatar(chatIcon);
        recentChatBean.setContent(getString(R.string.str_me_txt) + ":" + getString(R.string.str_voice_txt));
        recentChatBean.setIsTop(isTop);
        // The recent-chat entry is saved before the message itself. Both broadcasts below follow
        // the message save.
        dbManager.getRecentChatDao().saveRecentChatBean(recentChatBean);

        if (isSelf) {//自己发给自己的消息直接显示成功
            evdenexMsgBean.setMessagestatus(IMessage.MessageStatus.SEND_SUCCEED.ordinal());
        }

        // This check must come last, because a session still awaiting a server reply stays in the
        // sending state even if the status above is succeeded or failed.
        if (isContainsSessionId(evdenexMsgContent.getSessionId())) {
            evdenexMsgBean.setMessagestatus(IMessage.MessageStatus.SEND_GOING.ordinal());//需要等待服务器回复的消息保持发送中状态
        }
        dbManager.getEvdenexMsgDao().saveEvdenexMsgBean(evdenexMsgBean);

        Intent refreshRecent = new Intent("net.evdenex.im.msgservice.uprecent");
        sendBroadcast(refreshRecent);

        sendVoiceMsgBroadcast(evdenexMsgBean.getSessionid(), evdenexMsgBean.getSourceid());
    }

    /**
     * 触发等待应答机制
     *
     * @param sessionId
     * @param isSendSucess
     * @throws InterruptedException
     */
    private void waitServerReply(final String sessionId, boolean isSendSucess) throws InterruptedException {

        //更新消息状态
        if (isSendSucess) {//发送成功
            if (isContainsSessionId(sessionId)) {
                //等待发送回复
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(isContainsSessionId(sessionId)) {//30秒内未收到该消息的回复，需重发
                            resendVoiceMessage(sessionId);
                            appendLog(-1,sessionId + "\n->" + "等待服务器回应超时,尝试重发");
                        }
                    }
                }, 30000L);
            }
        } else {// 发送失败

            // On failure the session stops waiting, is marked failed in the database, and the UI
            // is told to refresh.
            removeNoReplySessionId(sessionId);//不等回复了，直接移除
            dbManager.getEvdenexMsgDao().updateMessageStatus(sessionId, IMessage.MessageStatus.SEND_FAILED.ordinal());
            sendUpdateMsgStatusBroadcast(sessionId);//更新消息状态

            // The device is signalled only when no alert is active and no music is playing.
            if(bleController != null  && !EvdenexIMApp.getInstance().isAlerting && !AudioManagerUtil.isMusicActive()) {
                bleController.sendData(70, (byte) 1);
            }
        }
    }

    //重发消息，在线程池中执行
    public void resendVoiceMessage(final String sessionId) {
        Model.getInstance().getGlobalThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                dbManager.getEvdenexMsgDao().updateMessageStatus(sessionId, IMessage.MessageStatus.SEND_GOING.ordinal());
                sendUpdateMsgStatusBroadcast(sessionId);//更新消息状态


                int sendFailedNum = 0;
                // The loop stops as soon as the session is no longer waiting for a reply (for
                // example, when a reply has arrived), and it allows at most three attempts. Each
                // attempt is followed by a 30-second wait, so failure is declared roughly 90
                // seconds after the first resend plus the time spent sending.
                while (isContainsSessionId(sessionId) && sendFailedNum < 3) {//最多重发三次
                    EvdenexMsgBean evdenexMsgBean = dbManager.getEvdenexMsgDao().getEvdenexMsgBean(accountBean.getUidLong(), sessionId);
                    // If the stored message is gone, the resend stops without marking the message
                    // failed.
                    if (evdenexMsgBean == null) return;

                    Payload.EvdenexMsg.Builder mBuilder = Payload.EvdenexMsg.newBuilder();
                    mBuilder.setTargetId(evdenexMsgBean.getTargetid());
                    mBuilder.setSourceId(evdenexMsgBean.getSourceid());
                    mBuilder.setSourceGroupId(evdenexMsgBean.getSourcegroupid());
                    // The type is rebuilt from the stored value. For ToOwnOther messages endRecord
                    // stores 1, and for a group message sent to oneself it stores the group id as
                    // the target, so a resend uses those stored values.
                    mBuilder.setTargetType(Payload.EvdenexMsg.TargetType.forNumber(evdenexMsgBean.getTargettype()));
                    GUID guid = GUID.fromString(evdenexMsgBean.getSessionid());
                    mBuilder.setSessionIdLeast(guid.getLeast());
                    mBuilder.setSessionIdMost(guid.getMost());
                    mBuilder.setTimeStamp(evdenexMsgBean.getTimestamp());
                    mBuilder.setPayloadType(Payload.EvdenexMsg.PayloadType.forNumber(evdenexMsgBean.getPayloadtype()));
                    // This flag marks the packets as a resend.
                    mBuilder.setIsNRT(true);//重发的标志

                    // The one-minute connection timeout is measured from the start of each attempt
                    // and covers every wait for the link within that attempt.
                    long startTimeMilli = System.currentTimeMillis();

                    switch (evdenexMsgBean.getMessagetype()) {
                        case 5: {
                            String path = evdenexMsgBean.getMediaFilePath();
                            if (TextUtils.isEmpty(path)) {
                                return;
                            }
                            File filePath = new File(path);
                            if (!filePath.exists()) {
                                return;
                            }

                            FileInputStream inputStream = null;
                            try {
                                String key = DeviceUtil.getDeviceUUID(EvdenexIMApp.getInstance());
                                inputStream = new FileInputStream(filePath);
                                byte[] buffer = new byte[48];//每次读取的加密数据块
                                byte[] bufferEncry = new byte[400];//解密后的10帧语音数据，每帧40字节

                                int offset = 0;
                                int partNumber = 0;
                                // Reading stops at end of file. Frames that do not fill a group of
                                // ten are not sent.
                                while (inputStream.read(buffer) > 0) {
                                    while (!nativeIsConnected()) {
                                        if (System.currentTimeMillis() - startTimeMilli >= 60000) {//超过一分钟仍未连接，停止重发
                                            sendFailed();
                                            return;
                                        }
                                        Thread.sleep(100);
                                    }
                                    // The key comes from this device's UUID, so it must match the
                                    // key that was used when the file was written.
                                    byte[] unEncryBuf = AESCipher.aesDecryptBytes(buffer, key.getBytes());
                                    // The read buffer is zeroed after every block, so a short read
                                    // leaves zeros rather than bytes from the previous block.
                                    Arrays.fill(buffer, (byte) 0);
                                    // Each 48-byte encrypted block yields one 40-byte frame, and
                                    // only the first 40 decrypted bytes are kept. A packet is sent
                                    // only after ten frames (400 bytes) have been collected.
                                    System.arraycopy(unEncryBuf, 0, bufferEncry, offset * 40, 40);
                                    offset++;
                                    if (offset >= 10) {//凑满10帧发送一包
                                        mBuilder.setPayloadLen(400);
                                        mBuilder.setPayloadBytes(ByteString.copyFrom(bufferEncry));
                                        partNumber++;
                                        mBuilder.setPartNumber(partNumber);
                                        nativeSendData(mBuilder.build().toByteArray());
                                        Arrays.fill(bufferEncry, (byte) 0);
                                        Thread.sleep(80);
                                        offset = 0;//复位
                                    }
                                }
                                while (!nativeIsConnected()) {
                                    if (System.currentTimeMillis() - startTimeMilli >= 60000) {//超过一分钟仍未连接，停止重发
                                        sendFailed();
                                        return;
                                    }
                                    Thread.sleep(100);
                                }
                                mBuilder.setPayloadLen(0);
                                mBuilder.setPayloadBytes(ByteString.copyFrom(new byte[0]));
                                partNumber++;
                                // The top four bits of the part number flag the last UDP packet of
                                // a session, and the low bits keep the running count. Here the
                                // terminator carries no payload, so a file of 20 frames goes out
                                // as parts 1 and 2 and then an empty part 3 | 0xf0000000.
                                mBuilder.setPartNumber((partNumber | 0xf0000000));//这是最后一个UDP包
                                nativeSendData(mBuilder.build().toByteArray());
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (inputStream != null) {
                                    try {
                                        inputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        break;
                        case 1://text
                        case 9: {
                            try {
                                String sendContent = evdenexMsgBean.getText();
                                if (TextUtils.isEmpty(sendContent)) {
                                    return;
                                }

                                byte[] sendBytes = sendContent.getBytes(StandardCharsets.UTF_8);//按400字节拆成多个包
                                int totalLen = sendBytes.length;
                                // Text is split into 400-byte parts. For 1000 bytes, count is 2
                                // and remain is 200, giving parts 1 and 2 of 400 bytes and a
                                // flagged part 3 of 200 bytes. For 800 bytes the remainder is 0,
                                // so part 2 itself carries the last-packet flag.
                                int count = totalLen / 400;
                                int remain = totalLen % 400;

                                byte[] buffer = new byte[400];
                                int partNum = 0;
                                for (int off = 0; off < count; off++) {
                                    Arrays.fill(buffer, (byte) 0);

                                    System.arraycopy(sendBytes, off * 400, buffer, 0, 400);
                                    ByteString bs = ByteString.copyFrom(buffer);

                                    partNum++;
                                    mBuilder.setPartNumber(partNum);
                                    // When the length is an exact multiple of 400, no remainder
                                    // packet follows, so the final full chunk has to carry the
                                    // last-packet flag.
                                    if (remain == 0 && off == count - 1) {
                                        mBuilder.setPartNumber(partNum | 0xf0000000);//这是最后一个UDP包
                                    }

                                    mBuilder.setPayloadLen(bs.size());
                                    mBuilder.setPayloadBytes(bs);

                                    while (!nativeIsConnected()) {
                                        if (System.currentTimeMillis() - startTimeMilli >= 60000) {//超过一分钟仍未连接，停止重发
                                            sendFailed();
                                            return;
                                        }
                                        Thread.sleep(100);
                                    }

                                    byte[] arrSend = mBuilder.build().toByteArray();
                                    nativeSendData(arrSend);
                                    // An 80 ms pause between packets paces the sending. The final
                                    // remainder packet has no pause after it.
                                    Thread.sleep(80);
                                }
                                if (remain > 0) {
                                    byte[] sendE = new byte[remain];
                                    System.arraycopy(sendBytes, totalLen - remain, sendE, 0, remain);

                                    ByteString bs2 = ByteString.copyFrom(sendE);
                                    partNum++;
                                    mBuilder.setPartNumber(partNum | 0xf0000000);//这是最后一个UDP包
                                    mBuilder.setPayloadLen(bs2.size());
                                    mBuilder.setPayloadBytes(bs2);

                                    while (!nativeIsConnected()) {
                                        if (System.currentTimeMillis() - startTimeMilli >= 60000) {//超过一分钟仍未连接，停止重发
                                            sendFailed();
                                            return;
                                        }
                                        Thread.sleep(100);
                                    }

                                    byte[] arrSend = mBuilder.build().toByteArray();
                                    nativeSendData(arrSend);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                        default:
                            break;
                    }

                    // The attempt is counted even when sending threw an exception partway through.
                    ++sendFailedNum;//重发次数加1
                    appendLog(0, sessionId + "\n->" + "第" + sendFailedNum + "次重发");

                    SystemClock.sleep(30 * 1000);
                }
                // sendFailed acts only while the session is still pending, so a reply that arrives
                // during the last wait prevents the failed status.
                sendFailed();
            }

            private void sendFailed() {
                if (isContainsSessionId(sessionId)) {//发送失败
                    removeNoReplySessionId(sessionId);
                    dbManager.getEvdenexMsgDao().updateMessageStatus(sessionId, IMessage.MessageStatus.SEND_FAILED.ordinal());
                    sendUpdateMsgStatusBroadcast(sessionId);//更新消息状态
                    appendLog(-1, sessionId + "\n->" + "多次尝试失败,停止重发");
                    if(bleController != null && !EvdenexIMApp.getInstance().isAlerting && !AudioManagerUtil.isMusicActive()) {
                        bleController.sendData(70, (byte) 1);
                    }
                }
            }
        });
    }

    private RunnableWriteVoiceFile runnableWriteVoiceFile;
    private RunnableVoiceMessage runnableVoiceMessage;

    public interface onReceivedListener {
        /**
         * 消息接收回调接口
         * @param receviedPack
         */
        void onReceived(byte[] receviedPack);
        /**
         * 设备连接接口
         */
        void onConnected();
        /**
         * 设备断开连接
         */
        void onDisconnect();

        /**
         * 由于消息免打扰设置改变，触发改变自动播放功能
         */
        void onChangeAutoPlayState();

        /**
         * 某些情况下蓝牙设备需要录音
         */
        void onBleDeviceRecordVoice(boolean isLongPress);
    }

}
