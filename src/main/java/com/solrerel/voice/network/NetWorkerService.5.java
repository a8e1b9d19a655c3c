package com.solrerel.voice.network;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.text.TextUtils;
import androidx.core.app.NotificationCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import com.amap.api.location.AMapLocationClient;
import com.carmelo.library.KeepLiveManager;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.entity.AccountBean;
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
import com.solrerel.voice.receiver.DaemonWorker;
import com.solrerel.voice.util.LogUtils;
import com.solrerel.voice.util.NetworkUtils;
import com.solrerel.voice.util.NotificationUtils;
import com.solrerel.voice.util.PreferencesUtils;
import com.solrerel.voice.util.PubUtil;
import com.solrerel.voice.util.Utils;
import com.solrerel.voice.util.VoiceWindowUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import net.evdenex.app.telphone.core.BleManager;
import net.evdenex.imui.msglist.commons.models.IMessage;

public class NetWorkerService extends Service {
    private AccountBean accountBean;
    DBManager dbManager;
    private BleManager bleManager;
    public final long[] defaultIntercomUser = new long[3];//默认对讲人[0]:targetId,[1]:targetType,[2]:update time
    public final long[] replyIntercomUser = new long[2];//回复最后一次接收的对讲人[0]:targetId,[1]:targetType
    private onReceivedListener mRecvListener = null;
    private MHandler mHandler = new MHandler(NetWorkerService.this);
    public boolean isNotInChatView = true;//true:不处于私聊界面或群聊界面
    public long inChatViewUid = 0L;//进入当前的私聊或群聊的用户ID或群ID
    /**
     * This is a daemon timer shared by the TCP retry task and the SOS location task. It is nulled
     * in onDestroy, and every later use checks for null.
     */
    private Timer mTimer = new Timer(true);
    private boolean manuallyDisconnect = false;  //标志是否手动调用了断开
    private CheckTCPConnectionStatusTimerTask mCheckTCPTimerTask;
    private SendLocationTimerTask mSendLocationTimerTask;
    public AMapLocationClient mLocationClient = null;


    public interface onReceivedListener {
        public void onReceived(byte[] data);

        public void onBleDeviceRecordVoice(boolean isRecording);

        public void onConnected();

        public void onDisconnect();

        public void onChangeAutoPlayState();
    }

    /**
     * 清除已有工作后重新安排守护任务
     */
    private void startDaemonWorkerManager() {
        // This cancels every WorkManager job of the app, not only earlier daemon work, before
        // queueing one new request. The delay is 5 seconds below API 26 and 15 minutes from API 26
        // on.
        WorkManager.getInstance(this).cancelAllWork();
        OneTimeWorkRequest request;
        if (Build.VERSION.SDK_INT < 26) {
            request = new OneTimeWorkRequest.Builder(DaemonWorker.class)
                    .setInitialDelay(5L, TimeUnit.SECONDS)
                    .build();
        } else {
            request = new OneTimeWorkRequest.Builder(DaemonWorker.class)
                    .setInitialDelay(15L, TimeUnit.MINUTES)
                    .build();
        }
        WorkManager.getInstance(this).enqueue(request);
    }

    private void showResidentNotification() {
        String name = getString(R.string.notice_channel_other);

        Intent mainIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = "com.solrerel.voice.channel_other";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        Notification notification
                = builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getString(R.string.str_click_into_app_txt))
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setSound(null)
                .setVibrate(null)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setShowWhen(false)
                .setAutoCancel(false).build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The channel is registered only from API 26, where a notification is shown only if its
        // channel exists. Earlier versions ignore the channel id in the builder.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_LOW);
            channel.setSound(null, null);
            channel.setVibrationPattern(null);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setShowBadge(false);
            // Register the channel with the system
            notificationManager.createNotificationChannel(channel);
        }

        // A fixed id means repeated calls replace the same resident notification instead of adding
        // new ones.
        notificationManager.notify(-1001, notification);
    }

    private JobScheduler jobScheduler;

    /**
     * 停止服务：
     */
    public void stopService() {
        try {
            // Stopping cancels all WorkManager work and scheduled jobs first, so the daemon worker
            // does not bring the service back. stopSelf then leads to onDestroy.
            WorkManager.getInstance(this).cancelAllWork();//清除所有工作
            if (null != jobScheduler) {
                jobScheduler.cancelAll();
            }
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        LogUtils.w(getClass().getSimpleName() + " onDestroy.");
        destroyFloatView();
        // -1 marks "no intercom target" for id and type; the update time in slot 2 is left as it
        // was.
        replyIntercomUser[0] = -1;
        replyIntercomUser[1] = -1;
        defaultIntercomUser[0] = -1;
        defaultIntercomUser[1] = -1;
        VoiceWindowUtil.getInstance().setNeedShowWindow(false);
        VoiceWindowUtil.getInstance().removeVoiceWindow();

        KeepLiveManager.getInstance().unRegisterReceiver(this);
        disconnect2TcpServer();//断开TCP服务器
        unregisterSOSReceiver();


        if (bleManager != null) {
            bleManager
                    .removeBleConnectCallback(bleConnectCallback)
                    .removeBleNotifyCallback(bleNotifyCallback);
        }

        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient.unRegisterLocationListener(aMapLocationListener);
            mLocationClient = null;
        }

        if(mSendLocationTimerTask != null){
            mSendLocationTimerTask.cancel();
            mSendLocationTimerTask = null;
        }

        if(null != mCheckTCPTimerTask){
            mCheckTCPTimerTask.cancel();
            mCheckTCPTimerTask = null;
        }
        // The timer is cancelled after its tasks. Once it is null, later scheduling or purging is
        // skipped silently.
        if(mTimer != null) {
            mTimer.purge();
            mTimer.cancel();
            mTimer = null;
        }

        releaseWakeLock();
        super.onDestroy();
    }

    private void receiveEnd(Payload.EvdenexMsg evdenexMsg, String recordFilePath, int recordTime, boolean isComplete) {
        if (null == evdenexMsg) {
            return;
        }
        // This returns before anything is saved, so skip type 1 voice messages received outside a
        // chat view are never stored or counted.
        if (isNotInChatView && evdenexMsg.getSkipType() == 1) { // 不在聊天界面时跳过此类语音消息
            return;
        }
        // A BLE-written message from the current default intercom target refreshes its update time
        // in slot 2.
        if (evdenexMsg.isWriteToBle() && this.defaultIntercomUser[0] == evdenexMsg.getSourceId() && this.defaultIntercomUser[1] == evdenexMsg.getTargetTypeValue()) {
            this.defaultIntercomUser[2] = System.currentTimeMillis();
        }

        boolean mIsTip = false;
        if (evdenexMsg.getTargetType().ordinal() == Payload.EvdenexMsg.TargetType.ToGroup.ordinal()) { // 接收到group message
            if (null != dbManager) {
                UserGroupBean userGroupBean = dbManager.getUserGroupDao().getUserGroupBean(evdenexMsg.getSourceGroupId(), accountBean.getUidLong());
                if (null != userGroupBean) {
                    // Group notifications are on only when the stored tip state is exactly 1; a
                    // missing membership row leaves them off.
                    mIsTip = userGroupBean.getMsgTipState() == 1;
                }
            }
        } else if (evdenexMsg.getTargetType().ordinal() == Payload.EvdenexMsg.TargetType.ToUser.ordinal()) { //接收到private message
            if (null != dbManager) {
                UserBean userBean = dbManager.getUserDao().getUserBean(evdenexMsg.getSourceId());
                if (null != userBean) {
                    if (null != userBean.getUserFriend()) {
                        mIsTip = userBean.getUserFriend().isMsgTipSet();
                    }
                }
            }
        }

        long mMsgId = evdenexMsg.getSessionIdLeast();
        EvdenexMsgBean evdenexMsgBean = new EvdenexMsgBean();
        evdenexMsgBean.setMsgId(mMsgId);
        evdenexMsgBean.setTargetid(evdenexMsg.getTargetId());
        // For group messages the stored target is the group id, replacing the per-message target
        // id.
        if (evdenexMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToGroup) {
            evdenexMsgBean.setTargetid(evdenexMsg.getSourceGroupId());
        }
        evdenexMsgBean.setSourceid(evdenexMsg.getSourceId());
        evdenexMsgBean.setTargettype(evdenexMsg.getTargetTypeValue());
        evdenexMsgBean.setSourcegroupid(evdenexMsg.getSourceGroupId());
        evdenexMsgBean.setSessionid(evdenexMsg.getSessionId());
        evdenexMsgBean.setTimestamp(evdenexMsg.getTimeStamp());
        evdenexMsgBean.setPayloadtype(6);
        evdenexMsgBean.setMessagetype(IMessage.MessageType.RECEIVE_VOICE.ordinal());
        evdenexMsgBean.setText("");
        evdenexMsgBean.setMediaFilePath(recordFilePath);
        evdenexMsgBean.setDuration(recordTime);
        evdenexMsgBean.setOffline(evdenexMsg.getIsNRT());
        evdenexMsgBean.setComplete(isComplete);
        int status = -1;
        // Auto-played or BLE-written messages count as received unless skip type is 2, which keeps
        // them in the going state. All other messages stay going.
        if (evdenexMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToGroup) {/* 群组单元 */
            if (evdenexMsg.isAutoPlay()) {
                status = evdenexMsg.getSkipType() != 2 ?
                        IMessage.MessageStatus.RECEIVE_SUCCEED.ordinal() :
                        IMessage.MessageStatus.RECEIVE_GOING.ordinal();
            } else if (evdenexMsg.isWriteToBle()) {//蓝牙接收
                status = evdenexMsg.getSkipType() != 2 ?
                        IMessage.MessageStatus.RECEIVE_SUCCEED.ordinal() :
                        IMessage.MessageStatus.RECEIVE_GOING.ordinal();
            } else {
                status = IMessage.MessageStatus.RECEIVE_GOING.ordinal();
            }
        } else { /* 私聊单元 */
            if (evdenexMsg.isAutoPlay()) {
                status = evdenexMsg.getSkipType() != 2 ?
                        IMessage.MessageStatus.RECEIVE_SUCCEED.ordinal() :
                        IMessage.MessageStatus.RECEIVE_GOING.ordinal();
            } else if (evdenexMsg.isWriteToBle()) {//蓝牙接收
                status = evdenexMsg.getSkipType() != 2 ?
                        IMessage.MessageStatus.RECEIVE_SUCCEED.ordinal() :
                        IMessage.MessageStatus.RECEIVE_GOING.ordinal();
            } else {
                status = IMessage.MessageStatus.RECEIVE_GOING.ordinal();
            }
        }
        evdenexMsgBean.setMessagestatus(status);
        evdenexMsgBean.setTimestring(evdenexMsgBean.getTimestamp());
        evdenexMsgBean.setIuser_id(evdenexMsg.getSourceId());

        LogUtils.i(evdenexMsgBean.toString());

        String mAliasName = "", mNickName = "";
        int mUnReadCount = 0;
        String mAvatar = "";
        int mTargetType = 0;
        long mTargetId = 0;
        String mContent = "";
        int isTop = 0;
        Intent mIntent = null;
        if (evdenexMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToUser) {//private message
            mIntent = new Intent(this, FriendChatActivity.class);
            UserBean userBean = dbManager.getUserDao().getUserBean(evdenexMsg.getSourceId());
            if (null != userBean) {
                mNickName = userBean.getNickName();
                mAvatar = userBean.getAvatar();
                UserFriendBean userFriendBean = userBean.getUserFriend();
                if (null != userFriendBean) {
                    isTop = userFriendBean.isTopSet() ? 1 : 0;
                    mAliasName = userFriendBean.getAliasName();
                }
                evdenexMsgBean.setIuser_displayname(TextUtils.isEmpty(mAliasName) ? mNickName : mAliasName);
                evdenexMsgBean.setIuser_avatarfilepath(mAvatar);
            }
            mTargetId = evdenexMsg.getSourceId();
            // The friend alias takes priority over the nickname for the session name and
            // notification title.
            mNickName = TextUtils.isEmpty(mAliasName) ? mNickName : mAliasName;
            String vs = TextUtils.isEmpty(mNickName) ? getString(R.string.str_voice_txt) : (mNickName.length() > 8 ? mNickName.substring(0, 8) + "..." : mNickName) + getString(R.string.str_voice_txt);
            mTargetType = 1;
            mUnReadCount = 0;
            mContent = getString(R.string.str_voice_txt);
        } else if (evdenexMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToGroup) {//group message
            mIntent = new Intent(this, GroupChatActivity.class);
            long id = evdenexMsg.getSourceGroupId();
            GroupBean groupBean = dbManager.getGroupDao().getGroupBean(id);
            if (null != groupBean) {

                mNickName = groupBean.getName();
                if (TextUtils.isEmpty(mNickName)) {
                    mNickName = groupBean.getInitialName();
                    if(TextUtils.isEmpty(mNickName)){
                        // With no name and no cached initial name, a name is built from member
                        // names joined by "、". It is saved with updateInitialName so later
                        // messages skip this query.
                        List<GroupMemberBean> memberList = dbManager.getGroupMemberDao().getGroupMemberBeans(id, 1, 9);
                        UserDao userDao = dbManager.getUserDao();
                        StringBuilder sb = new StringBuilder();
                        for (GroupMemberBean groupMemberBean : memberList) {
                            // The separator goes in only after some text has been appended, so an
                            // empty first name means no leading "、".
                            if (!TextUtils.isEmpty(sb.toString())) {
                                sb.append("、");
                            }
                            UserBean userBean = userDao.getUserBean(groupMemberBean.getUserId(), true);
                            if (null == userBean) {
                                sb.append(groupMemberBean.getNickName());
                            } else {
                                sb.append(userBean.getName());
                            }
                        }
                        mNickName = sb.toString();
                        dbManager.getGroupDao().updateInitialName(id, mNickName);
                    }
                }

                mAvatar = PubUtil.iconJson2Url(groupBean.getIcon());
                UserGroupBean userGroupBean = groupBean.getUserGroup();
                if (null != userGroupBean) {
                    isTop = userGroupBean.getTopSetState();
                }
            }
            GroupMemberBean groupMemberBean = dbManager.getGroupMemberDao().getGroupMemberBean(id, evdenexMsg.getSourceId());
            if (null != groupMemberBean) {
                UserBean userBean = dbManager.getUserDao().getUserBean(evdenexMsg.getSourceId(), true);
                String useralias = "";
                if (null != userBean) {
                    UserFriendBean userFriend = userBean.getUserFriend();
                    if (null != userFriend) {
                        useralias = userFriend.getAliasName();
                    }
                }
                String nickName = useralias;
                if (null == nickName || nickName.equals("")) {
                    nickName = groupMemberBean.getNickName();
                }
                if (null != nickName && !nickName.equals("")) {
                    // Long sender names are cut to 8 chars plus "...". For example "abcdefghij"
                    // becomes "abcdefgh...", and the session content becomes "abcdefgh...:"
                    // followed by the voice text.
                    if (nickName.length() > 8) {
                        nickName = nickName.substring(0, 8) + "...";
                    }
                    mAliasName = nickName + ":";
                }
                evdenexMsgBean.setIuser_displayname(nickName);
                evdenexMsgBean.setIuser_avatarfilepath(PubUtil.iconJson2Url(groupMemberBean.getIcon()));
            } else {
                // When the sender is not a known member, a group refresh is requested; the display
                // name stays unset and the content is only the voice text.
                sendBroadcastUpdateGroup(id);
            }
            mTargetId = id;
            mTargetType = 2;
            mContent = mAliasName + getString(R.string.str_voice_txt);
        }

        // This must be read before saveEvdenexMsgBean, because the save makes the session id exist
        // and the unread count would then never increase.
        boolean isExist = dbManager.getEvdenexMsgDao().msgIsExist(evdenexMsg.getSessionId());
        LogUtils.i("保存收到消息到本地数据库");
        dbManager.getEvdenexMsgDao().saveEvdenexMsgBean(evdenexMsgBean);


        RecentChatBean recentChatBean = new RecentChatBean();
        recentChatBean.setUid(mTargetId);
        recentChatBean.setName(mNickName);
        recentChatBean.setType(mTargetType);// 1好友  2群
        recentChatBean.setTimestamp(evdenexMsgBean.getTimestamp());
        recentChatBean.setAvatar(mAvatar);
        recentChatBean.setContent(mContent);
        recentChatBean.setIsTop(isTop);

        mUnReadCount = dbManager.getRecentChatDao().getUnReadCount(mTargetId, mTargetType);
        // Unread count rules: a message whose session id was already stored leaves the count
        // unchanged. Otherwise the count rises by one when the user is outside any chat view, or
        // is in a chat other than this group (by group id) or this user (by sender id). Example:
        // stored count 3, a new message for group 7 while group 7 is open stays 3; the same
        // message while group 8 is open becomes 4.
        mUnReadCount = isExist ? mUnReadCount : (isNotInChatView ? mUnReadCount + 1 : (evdenexMsg.getTargetType() == Payload.EvdenexMsg.TargetType.ToGroup ? (inChatViewUid != evdenexMsg.getSourceGroupId() ? mUnReadCount + 1 : mUnReadCount) : (inChatViewUid != evdenexMsg.getSourceId() ? mUnReadCount + 1 : mUnReadCount)));
        recentChatBean.setUnReadCount(mUnReadCount);
        dbManager.getRecentChatDao().saveRecentChatBean(recentChatBean);
        LogUtils.i("保存用户会话到本地DB-" + evdenexMsg.getSourceId());
        sendRecentChatBroadcast();
        sendUnReadCountBroadcast();
        sendChatVoiceMsgBroadcast(evdenexMsg.getSessionId(), evdenexMsg.getSourceId(), evdenexMsgBean.getTargetid(), evdenexMsg.getTargetType().ordinal(), evdenexMsg.getSkipType());

        // No system notification in two cases: outside chat views while the app is in the
        // foreground with MainActivity on top, or inside the chat that this message belongs to
        // (group id for group messages, sender id for private ones).
        boolean isNotTip = isNotInChatView ? (EvdenexIMApp.getInstance().isForeground() && EvdenexIMApp.getInstance().isTopActivity(MainActivity.class) ? true : false) : (evdenexMsg.getTargetType().ordinal() == Payload.EvdenexMsg.TargetType.ToGroup.ordinal() ? (inChatViewUid == evdenexMsg.getSourceGroupId() ? true : false) : (evdenexMsg.getTargetType().ordinal() == Payload.EvdenexMsg.TargetType.ToUser.ordinal() ? (inChatViewUid == evdenexMsg.getSourceId() ? true : false) : false));
        mIsTip = isNotTip ? false : mIsTip;
        // Offline (NRT) messages and a missing login token always suppress the notification,
        // whatever the per-chat setting says.
        mIsTip = evdenexMsg.getIsNRT() ? false : mIsTip;
        mIsTip = TextUtils.isEmpty(EvdenexIMApp.getInstance().token) ? false : mIsTip;
        if (mIsTip) {
            String mTitle = getString(R.string.str_new_msg_notify_txt);
            if (null == mIntent) {
                mIntent = new Intent(this, MainActivity.class);
            } else {
                // The same id goes under both keys, whichever chat screen the intent opens.
                mIntent.putExtra("KEY_USER_FRIEND_KEY", mTargetId);
                mIntent.putExtra("KEY_GROUP_ID_DATA", mTargetId);
            }

            // The target id is cut to an int for the notification id, so ids differing only above
            // 32 bits share one notification. For example 4294967297 becomes 1.
            NotificationUtils.sendNotification(EvdenexIMApp.getInstance().getContext(), R.mipmap.ic_launcher,
                    mTitle, mNickName, mContent, mIntent, Long.valueOf(mTargetId).intValue(), -111);
        }
    }

    /**
     * 断开TCP服务器
     */
    private void disconnect2TcpServer() {
        manuallyDisconnect = true;
        LogUtils.w("断开链接TCP服务器：" + nativeDisconn());
    }

    private void copySoundFile() {
        final AssetManager mgr = getAssets();
        File localFile = getFilesDir();
        File alarmDir = new File(localFile, "EvdenexAlarm");
        if (!alarmDir.exists()) {
            alarmDir.mkdirs();
        }
        String alarmDirPath = getFilesDir() + "/EvdenexAlarm";
        try {
            String[] files = mgr.list("");
            for (String file : files) {
                // Only top-level asset files ending in ".ogg" are copied into EvdenexAlarm. An
                // IOException from listing or copying ends the loop and is only logged.
                if (file.endsWith(".ogg")) {
                    Utils.copyFileFromAssets(this, file, String.format("%s/%s", alarmDirPath, file));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private class SendLocationTimerTask extends TimerTask {

        @Override
        public void run() {
            String sessionidKey = "sosLocationMsgSessionId:" + EvdenexIMApp.getInstance().userId;
            String sessionID = PreferencesUtils.getString(NetWorkerService.this, sessionidKey);
            LogUtils.e("预警消息sessionID："+sessionID);
            // Without a stored SOS session id for the current user, the task cancels itself and
            // stops. Otherwise each run starts location with mode 2.
            if (TextUtils.isEmpty(sessionID)) {

                if(mSendLocationTimerTask != null){
                    mSendLocationTimerTask.cancel();
                    mSendLocationTimerTask = null;
                }
                if(mTimer != null) {
                    mTimer.purge();
                }
                return;
            }
            startLocation(2);
        }
    }

    private void connect2TcpServer() {
        accountBean = EvdenexIMApp.getInstance().getAccount();
        // Without a token there is no connection attempt and no retry task, so reconnecting stops
        // until something calls this again.
        if (TextUtils.isEmpty(accountBean.getToken())) {
            return;
        }
        String host = accountBean.getTcpUrl();
        if (TextUtils.isEmpty(host)) {
            host = "203.0.113.10";
        }
        int port = 0;
        // Empty host or port fall back to the fixed values here. A non-numeric port makes parseInt
        // throw NumberFormatException.
        if (TextUtils.isEmpty(accountBean.getTcpPort())) {
            port = 28953;
        } else {
            port = Integer.parseInt(accountBean.getTcpPort());
        }
        // The cast keeps only the low 32 bits of the device id.
        int devID = (int) accountBean.getDevid();
        String token = accountBean.getToken();
        LogUtils.w(host + "," + port + "," + devID);
        boolean isConnected = nativeConnect(host, port, devID, token);
        LogUtils.w("发起链接TCP服务器：" + isConnected);
        if (isConnected) {
            if (mHandler.hasMessages(205)) {
                mHandler.removeMessages(205);
            }
            sendShowInfoCommand2Ble(1, 1, 0);
            appendLog(1, "TCP服务器连接成功");
            sendBroadTcpConnected();
            if (mRecvListener != null) {
                mRecvListener.onConnected();
            }
            // On success the retry task is cancelled and purged from the timer, so it stops
            // polling.
            if (mCheckTCPTimerTask != null) {
                mCheckTCPTimerTask.cancel();
                mCheckTCPTimerTask = null;
                if (mTimer != null) {
                    mTimer.purge();
                }
            }
            // Offline messages are read and failed sends are resent 500 ms after connecting, on
            // the handler, and only on a successful connect.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    readOfflineMessage(null);
                    resendSendFailedMessage();
                }
            }, 500);
        } else {
            if (!NetworkUtils.isAvailable(EvdenexIMApp.getInstance().getContext()))
                LogUtils.e("网络不可用");
            if (!NetworkUtils.isConnected(EvdenexIMApp.getInstance().getContext()))
                LogUtils.e("网络未连接");
            sendShowInfoCommand2Ble(1, 0, 0);
            appendLog(-1, "TCP服务器连接失败,等待重连");
            sendBroadTcpDisconnected();
            nativeDisconn();
            //启动定时器查询连接状态,连接成功后取消
            if (mCheckTCPTimerTask == null) {
                mCheckTCPTimerTask = new CheckTCPConnectionStatusTimerTask();
                if (mTimer != null) {
                    mTimer.schedule(mCheckTCPTimerTask, 200, 5000);
                }
            }

            checkToken();
        }

    }

    private class CheckTCPConnectionStatusTimerTask extends TimerTask {

        @Override
        public void run() {
            boolean isConnected = nativeIsConnected();
            LogUtils.w("TCP连接状态 ==> " + (isConnected ? "已连接" : "未连接"));
            if (!isConnected) {
                connect2TcpServer();
            }
        }
    }

}
