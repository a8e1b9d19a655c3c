/*
 * Sends protobuf EvdenexMsg envelopes through NetWorkerService, in two flows. Device notices are
 * JSON text tagged with a random key and kept in messageMap. A worker thread resends each one
 * every 5 seconds until removeMessage drops the key or five tries pass. removeMessage then closes
 * the loading HUD and posts to a main-thread handler, which calls syncResultListener and shows a
 * status dialog. Chat text is first checked against friend or group state and saved as a message
 * row and a recent-chat row. SendTextRunnable then sends it in numbered parts, waits for the link,
 * and later marks it failed if its session id is still awaiting a reply.
 */
package com.solrerel.voice.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.protobuf.ByteString;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.maning.mndialoglibrary.MStatusDialog;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.entity.GroupBean;
import com.solrerel.voice.entity.Location;
import com.solrerel.voice.entity.EvdenexMsgBean;
import com.solrerel.voice.entity.RecentChatBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.entity.UserGroupBean;
import com.solrerel.voice.model.Model;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.network.GUID;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.network.Payload;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;

import net.evdenex.imui.msglist.commons.models.IMessage;

/**
 * Every member is static, so the HUD, the listener and the pending map are shared by all callers
 * and all worker threads.
 */
public class TcpMessageUtils {

    /**
     * Handler message codes posted by removeMessage; they pick the success or failure branch in
     * handleMessage.
     */
    private static final int HANDLER_WHAT_SEND_SUCCEED = 1001;
    private static final int HANDLER_WHAT_SEND_FAILED = 1002;
    // flag bits marking the last part of a message
    private static final int FULL_BUFFER = 0xf0000000;
    // payload bytes per part
    private static final int BYTE_UNIT_LENGTH = 400;
    /**
     * Only the most recently shown HUD is kept, and dismissDialog closes that one.
     */
    private static KProgressHUD dlg;
    /**
     * Only the listener-taking notify overloads set this, and nothing here clears it, so a later
     * notify through another overload still reports to the last listener set.
     */
    private static OnWifiDeviceSyncResultListener syncResultListener;
    /**
     * Bound to the main looper so that listener calls and dialogs run on the UI thread, even
     * though removeMessage is called from worker threads.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Context context = EvdenexIMApp.getAppContext();
            switch (msg.what) {
                case HANDLER_WHAT_SEND_SUCCEED:
                    if (null != syncResultListener) {
                        syncResultListener.onWifiDeviceSyncResult(true);
                    }
                    // Showing a dialog from the application context can throw; the exception is
                    // logged so the listener call above still counts.
                    try {
                        new MStatusDialog(context)
                                .show(context.getString(R.string.str_sync_success),
                                        context.getResources().getDrawable(R.drawable.icon_save_success), true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case HANDLER_WHAT_SEND_FAILED:
                    if (null != syncResultListener) {
                        syncResultListener.onWifiDeviceSyncResult(false);
                    }
                    try {
                        new MStatusDialog(context)
                                .show(context.getString(R.string.str_sync_fail),
                                        context.getResources().getDrawable(R.drawable.icon_save_fail), true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    /**
     * Maps each pending notice's random key (0 to 65534, also sent as the JSON field "random") to
     * its serialized envelope. A key's presence means no outcome has been reported yet, and the
     * resend threads poll it to decide whether to keep sending.
     */
    private static final SparseArray<byte[]> messageMap = new SparseArray<>();

    /**
     * Reports the outcome for one pending key; the resend threads call it with isSucceed false
     * after their last try. The early return makes the first call per key the only one that
     * counts. If key 1234 has already been removed by a reply, a later timeout call does nothing,
     * and a duplicate reply does nothing either.
     */
    public static void removeMessage(int random, boolean isSucceed) {
        synchronized (messageMap) {
            if (messageMap.indexOfKey(random) < 0) return;
            messageMap.remove(random);
        }
        dismissDialog();
        if (isSucceed) {
            LogUtils.e("收到设备回应->" + random);
        } else {
            LogUtils.e("未收到回应");
        }
        // The listener and dialog work is handed to mHandler so it runs on the main thread
        // whatever thread called this.
        mHandler.sendEmptyMessage(isSucceed ? HANDLER_WHAT_SEND_SUCCEED : HANDLER_WHAT_SEND_FAILED);
    }

    /**
     * Tells the stored SOS contact that the warning is closed. It returns quietly unless both the
     * contact id (above zero) and the per-user SOS session id are stored. It sends one
     * EarlySOSState part whose payload is a Location JSON with closeWarning set, then clears the
     * stored session id and sets the SOS state of the matching bind message row to 3.
     */
    public static void sendCloseSosWarnMsg2SosContact(Context context) {
        long suid = PreferencesUtils.getLong(context, "sosUserId");
        if (suid <= 0) return;
        String sessionId = PreferencesUtils.getString(context, "sosLocationMsgSessionId:" + EvdenexIMApp.getInstance().userId);
        if (TextUtils.isEmpty(sessionId)) return;
        Location location = new Location();
        location.setCloseWarning(true);
        location.setSessionId(sessionId);
        String warningContent = new Gson().toJson(location);
        ByteString bsContent = ByteString.copyFrom(warningContent.getBytes(StandardCharsets.UTF_8));
        long sid = EvdenexIMApp.getInstance().getAccount().getUidLong();
        Payload.EvdenexMsg.Builder payloadBody = Payload.EvdenexMsg.newBuilder();
        payloadBody.setTargetId(suid);
        payloadBody.setSourceId(sid);
        payloadBody.setTargetType(Payload.EvdenexMsg.TargetType.ToUser);
        GUID guid = GUID.randomGUID();
        payloadBody.setSessionIdLeast(guid.getLeast());
        payloadBody.setSessionIdMost(guid.getMost());
        payloadBody.setTimeStamp(System.currentTimeMillis());
        payloadBody.setPayloadType(Payload.EvdenexMsg.PayloadType.EarlySOSState);
        // 0xf0000000 | 1 gives 0xf0000001: part 1 flagged as the last part, so the whole payload
        // travels in one part.
        payloadBody.setPartNumber(FULL_BUFFER | 0x0000001);
        payloadBody.setPayloadLen(bsContent.size());
        payloadBody.setPayloadBytes(bsContent);
        byte[] bv = payloadBody.build().toByteArray();
        boolean r = NetWorkerService.getInstance().nativeSendData(bv);
        // The send result is only logged; the stored session id is cleared and the row updated
        // whatever it was.
        LogUtils.i("关闭SOS预警消息: " + r);
        PreferencesUtils.putString(context, "sosLocationMsgSessionId:" + EvdenexIMApp.getInstance().userId, null);
        DBManager dbManager = new DBManager(context);
        GUID guid2 = GUID.fromString(sessionId);
        // The row is found by the most-significant half of the GUID parsed from the stored session
        // id.
        dbManager.getDeviceBindMsgDao().updateSosState(guid2.getMost(), 3);
    }

    /**
     * Builds a cancellable, indeterminate HUD over the screen and stores it in dlg; any failure
     * while creating it is logged and dlg keeps its old value.
     */
    private static void showLoadingDialog() {
        try {
            Context ctx = EvdenexIMApp.getAppContext();
            dlg = KProgressHUD.create(ctx)
                    .setOverlay()
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(ctx.getString(R.string.str_is_sync))
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void dismissDialog() {
        try {
            if (null != dlg) {
                dlg.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The int is boxed and passed as data to the (Context, Object, boolean) overload, so
     * notifyWifiDeviceUpdate(ctx, 5) sends {"random":k,"type":3,"data":5}.
     */
    public static void notifyWifiDeviceUpdate(Context context, int type) {
        notifyWifiDeviceUpdate(context, type, true);
    }

    public static void notifyWifiDeviceUpdate(Context context, Object data, boolean setLoading) {
        notifyWifiDeviceUpdate(context, 3, data, setLoading);
    }

    /**
     * Registers the listener before sending so that removeMessage can report this notice's outcome
     * to it.
     */
    public static void notifyWifiDeviceUpdate(Context context, Object data, OnWifiDeviceSyncResultListener syncResultListener) {
        TcpMessageUtils.syncResultListener = syncResultListener;
        notifyWifiDeviceUpdate(context, 3, data, true);
    }

    public static void notifyWifiDeviceUpdate(Context context, int updateType, Object data, OnWifiDeviceSyncResultListener syncResultListener) {
        TcpMessageUtils.syncResultListener = syncResultListener;
        notifyWifiDeviceUpdate(context, updateType, data, true);
    }

    /**
     * Shows the HUD, registers the envelope under a fresh random key and starts a resend thread.
     * The caller gets no result; the outcome arrives later through removeMessage.
     */
    public static void notifyWifiDeviceUpdate(Context context, int updateType, Object data, boolean setLoading) {
        showLoadingDialog();
        Random random = new Random();
        int randomKey;
        // Draws again until the key is not already pending, so two pending notices never share a
        // reply key.
        do {
            randomKey = random.nextInt(65535);
        } while (messageMap.indexOfKey(randomKey) >= 0);
        final int mapKey = randomKey;
        // fastjson serializes data as nested JSON; for example type 3 with data 5 gives
        // {"random":1234,"type":3,"data":5}.
        JSONObject json = new JSONObject();
        json.put("random", mapKey);
        json.put("type", updateType);
        json.put("data", data);
        String msg = json.toJSONString();
        ByteString bsContent = ByteString.copyFrom(msg.getBytes(StandardCharsets.UTF_8));
        Payload.EvdenexMsg.Builder body = Payload.EvdenexMsg.newBuilder();
        // The target is the currently selected sub-account user, so getCurrentUser must be set
        // before this is called.
        long bindUid = SubAccountActivity.Companion.getCurrentUser().getUid();
        body.setTargetId(bindUid);
        body.setSourceId(EvdenexIMApp.getInstance().getAccount().getUidLong());
        body.setTargetType(Payload.EvdenexMsg.TargetType.ToUser);
        body.setPayloadType(Payload.EvdenexMsg.PayloadType.Notice);
        GUID guid = GUID.randomGUID();
        body.setSessionIdLeast(guid.getLeast());
        body.setSessionIdMost(guid.getMost());
        body.setTimeStamp(System.currentTimeMillis());
        body.setPartNumber(FULL_BUFFER | 0x0000001);
        body.setPayloadLen(bsContent.size());
        body.setPayloadBytes(bsContent);
        byte[] bv = body.build().toByteArray();
        // Stored before the thread starts so the loop's first key check finds it.
        messageMap.put(mapKey, bv);
        // Tries go out at about 0, 5, 10, 15 and 20 seconds, and the final check runs after the
        // last 5-second sleep, at about 25 seconds. A failed nativeSendData is only left out of
        // the log; the loop keeps going until a reply removes the key.
        new Thread() {
            @Override
            public void run() {
                super.run();
                int timeout = 0;
                // Up to five tries, 5 seconds apart, and the loop ends early once removeMessage
                // drops the key.
                while (timeout < 5 && messageMap.indexOfKey(mapKey) >= 0) {
                    boolean r = NetWorkerService.getInstance().nativeSendData(messageMap.get(mapKey));
                    timeout++;
                    if (r) {
                        LogUtils.i("发送通知设备更新信息->" + msg);
                    }
                    SystemClock.sleep(5000);
                }
                // If a reply removed the key during the last sleep, no failure is reported.
                if (messageMap.indexOfKey(mapKey) >= 0) {
                    removeMessage(mapKey, false);
                }
            }
        }.start();
    }

    /**
     * Same send-and-resend flow as notifyWifiDeviceUpdate, with data built from the arguments, for
     * example {"random":k,"type":t,"data":{"uid":7,"nmId":"...","phoneNum":"..."}}.
     */
    public static void notifyWifiDeviceUpdateCurrentChat(Context context, int updateType, long uid, String nmId, String phoneNum) {
        showLoadingDialog();
        Random random = new Random();
        int randomKey;
        do {
            randomKey = random.nextInt(65535);
        } while (messageMap.indexOfKey(randomKey) >= 0);
        final int mapKey = randomKey;
        JSONObject json = new JSONObject();
        json.put("random", mapKey);
        json.put("type", updateType);
        JSONObject data = new JSONObject();
        data.put("uid", uid);
        data.put("nmId", nmId);
        data.put("phoneNum", phoneNum);
        json.put("data", data);
        String msg = json.toJSONString();
        ByteString bsContent = ByteString.copyFrom(msg.getBytes(StandardCharsets.UTF_8));
        Payload.EvdenexMsg.Builder body = Payload.EvdenexMsg.newBuilder();
        long bindUid = SubAccountActivity.Companion.getCurrentUser().getUid();
        body.setTargetId(bindUid);
        long sid = EvdenexIMApp.getInstance().getAccount().getUidLong();
        body.setSourceId(sid);
        body.setTargetType(Payload.EvdenexMsg.TargetType.ToUser);
        body.setPayloadType(Payload.EvdenexMsg.PayloadType.Notice);
        GUID guid = GUID.randomGUID();
        body.setSessionIdLeast(guid.getLeast());
        body.setSessionIdMost(guid.getMost());
        body.setTimeStamp(System.currentTimeMillis());
        body.setPartNumber(FULL_BUFFER | 0x0000001);
        body.setPayloadLen(bsContent.size());
        body.setPayloadBytes(bsContent);
        byte[] bv = body.build().toByteArray();
        messageMap.put(mapKey, bv);
        new Thread() {
            @Override
            public void run() {
                super.run();
                int timeout = 0;
                while (timeout < 5 && messageMap.indexOfKey(mapKey) >= 0) {
                    boolean r = NetWorkerService.getInstance().nativeSendData(messageMap.get(mapKey));
                    timeout++;
                    if (r) {
                        LogUtils.i("发送通知设备更新当前聊天用户->" + msg);
                    }
                    SystemClock.sleep(5000);
                }
                if (messageMap.indexOfKey(mapKey) >= 0) {
                    removeMessage(mapKey, false);
                }
            }
        }.start();
    }

    /**
     * Sends a one-part notice to targetUid without a HUD, listener or messageMap entry, so no
     * reply is awaited. The random key only has to be absent from messageMap when it is drawn.
     */
    public static void notifyWifiDeviceUnbind(long targetUid) {
        Random random = new Random();
        int mapkKey;
        do {
            mapkKey = random.nextInt(65535);
        } while (messageMap.indexOfKey(mapkKey) >= 0);
        JSONObject json = new JSONObject();
        json.put("random", mapkKey);
        json.put("type", 3);
        json.put("data", 16);
        String msg = json.toJSONString();
        ByteString bsContent = ByteString.copyFrom(msg.getBytes(StandardCharsets.UTF_8));
        Payload.EvdenexMsg.Builder body = Payload.EvdenexMsg.newBuilder();
        body.setTargetId(targetUid);
        long sid = EvdenexIMApp.getInstance().getAccount().getUidLong();
        body.setSourceId(sid);
        body.setTargetType(Payload.EvdenexMsg.TargetType.ToUser);
        body.setPayloadType(Payload.EvdenexMsg.PayloadType.Notice);
        GUID guid = GUID.randomGUID();
        body.setSessionIdLeast(guid.getLeast());
        body.setSessionIdMost(guid.getMost());
        body.setTimeStamp(System.currentTimeMillis());
        body.setPartNumber(FULL_BUFFER | 0x0000001);
        body.setPayloadLen(bsContent.size());
        body.setPayloadBytes(bsContent);
        byte[] bv = body.build().toByteArray();
        // Stops at the first send that nativeSendData accepts; otherwise it makes five tries, 5
        // seconds apart, and then ends without reporting anything.
        new Thread() {
            @Override
            public void run() {
                super.run();
                int timeout = 0;
                while (timeout < 5) {
                    timeout++;
                    boolean r = NetWorkerService.getInstance().nativeSendData(bv);
                    LogUtils.i("发送通知设备更新信息->" + msg);
                    if (r) break;
                    SystemClock.sleep(5000);
                }
            }
        }.start();
    }

    /**
     * Sends are allowed only to a group whose UserGroupBean state is 1, or to a friend whose
     * UserFriendBean state is 1 and who is not blacklisted. A missing record blocks the send. The
     * message is saved either way, as SEND_GOING or SEND_FAILED, and only an allowed send starts a
     * thread, which gets null as its result callback.
     */
    public static void sendTextData(Context context, String msgContent, long uid, boolean isGroup, Payload.EvdenexMsg.PayloadType payloadType, IMessage.MessageType messageType, boolean nonRealTime) {
        if (TextUtils.isEmpty(msgContent)) return;
        long sid = EvdenexIMApp.getInstance().getAccount().getUidLong();
        boolean isCanSend = true;
        DBManager dbManager = new DBManager(context);
        if (isGroup) {//群聊时先判断群状态,并将消息保存到DB
            UserGroupBean userGroupBean = dbManager.getUserGroupDao().getUserGroupBean(uid, sid);
            if (null == userGroupBean || userGroupBean.getState() != 1) {
                isCanSend = false;
            }
        } else {//单聊时先判断好友状态,并将消息保存到DB
            UserBean userBean = dbManager.getUserDao().getUserBean(uid);
            if (null == userBean || null == userBean.getUserFriend()) {
                isCanSend = false;
            } else {
                UserFriendBean userFriendBean = userBean.getUserFriend();
                if (userFriendBean.getState() != 1) {
                    isCanSend = false;
                } else {
                    isCanSend = !userFriendBean.isBlack2User();
                }
            }
        }
        long timeStamp = System.currentTimeMillis();

        Payload.EvdenexMsg.Builder payloadBody = Payload.EvdenexMsg.newBuilder();
        payloadBody.setSourceId(sid);
        payloadBody.setTargetId(uid);
        if (isGroup) {
            // For group messages, both the target id and the source group id carry the group id.
            payloadBody.setSourceGroupId(uid);//群id
            payloadBody.setTargetType(Payload.EvdenexMsg.TargetType.ToGroup);
        } else {
            payloadBody.setTargetType(Payload.EvdenexMsg.TargetType.ToUser);
        }
        GUID guid = GUID.randomGUID();
        payloadBody.setSessionIdLeast(guid.getLeast());
        payloadBody.setSessionIdMost(guid.getMost());
        payloadBody.setTimeStamp(timeStamp);
        payloadBody.setPayloadType(payloadType);
        payloadBody.setIsNRT(nonRealTime);

        // buildPartial is used because part number, payload length and bytes are filled in per
        // part later; the saved row needs only the header fields set so far.
        saveTextMsg2Db(context, payloadBody.buildPartial(), messageType, isCanSend ? IMessage.MessageStatus.SEND_GOING : IMessage.MessageStatus.SEND_FAILED, msgContent);

        if (!isCanSend) {
            return;
        }
        new Thread(new SendTextRunnable(msgContent, payloadBody, null)).start();
    }

    /**
     * Writes the message row, keyed by sessionIdLeast. It then writes a recent-chat row whose
     * name, avatar and pin flag come from the user table for ToUser targets or from the group
     * table otherwise, and whose preview text depends on the payload type. Finally it broadcasts
     * the recent-chat update action.
     */
    private static void saveTextMsg2Db(Context context, Payload.EvdenexMsg message, IMessage.MessageType msgType, IMessage.MessageStatus status, String content) {
        // Runs on the calling thread, so the row is written before sending starts.
        new Runnable() {
            @Override
            public void run() {
                DBManager dbManager = new DBManager(context);
                EvdenexMsgBean evdenexMsgBean = new EvdenexMsgBean();
                evdenexMsgBean.setMsgId(message.getSessionIdLeast());
                evdenexMsgBean.setTargetid(message.getTargetId());//接收者id.
                evdenexMsgBean.setSourceid(message.getSourceId());//发送者id.
                evdenexMsgBean.setSourcegroupid(message.getSourceGroupId());//发送者的群id.
                evdenexMsgBean.setTargettype(message.getTargetTypeValue());
                evdenexMsgBean.setSessionid(message.getSessionId());
                evdenexMsgBean.setTimestamp(message.getTimeStamp());
                evdenexMsgBean.setPayloadtype(message.getPayloadTypeValue());
                evdenexMsgBean.setMessagetype(msgType.ordinal());
                evdenexMsgBean.setText(content);
                evdenexMsgBean.setMediaFilePath("");
                evdenexMsgBean.setDuration(0L);
                evdenexMsgBean.setMessagestatus(status.ordinal());
                evdenexMsgBean.setTimestring(message.getTimeStamp());
                evdenexMsgBean.setIuser_id(message.getSourceId());
                evdenexMsgBean.setIuser_displayname("");
                evdenexMsgBean.setIuser_avatarfilepath("");
                dbManager.getEvdenexMsgDao().saveEvdenexMsgBean(evdenexMsgBean);
                String name = "";
                String avatar = "";
                int isTop = 0;
                // Any target type other than ToUser is looked up as a group.
                if (message.getTargetType() == Payload.EvdenexMsg.TargetType.ToUser) {
                    UserBean userBean = dbManager.getUserDao().getUserBean(message.getTargetId());
                    if (null != userBean) {
                        name = userBean.getNickName();
                        avatar = userBean.getAvatar();
                        UserFriendBean userFriendBean = userBean.getUserFriend();
                        if (null != userFriendBean) {
                            isTop = userFriendBean.isTopSet() ? 1 : 0;
                        }
                    }
                } else {//group
                    GroupBean groupBean = dbManager.getMessageDao().getGroupById(message.getTargetId());
                    if (null != groupBean) {
                        name = groupBean.getName();
                        avatar = PubUtil.iconJson2Url(groupBean.getIcon());
                        UserGroupBean userGroupBean = groupBean.getUserGroup();
                        if (null != userGroupBean) {
                            isTop = userGroupBean.getTopSetState();
                        }
                    }
                }
                RecentChatBean recentChatBean = new RecentChatBean();
                recentChatBean.setUid(message.getTargetId());//uid
                recentChatBean.setName(name);
                recentChatBean.setAvatar(avatar);
                recentChatBean.setType(message.getTargetTypeValue());
                recentChatBean.setIsTop(isTop);
                recentChatBean.setTimestamp(message.getTimeStamp());
                // Location messages preview as the bracketed location label, and name cards as the
                // recommend text built from the JSON field "nameStr" of content. Any other type
                // shows the raw text.
                switch (message.getPayloadType()) {
                    case LocationPoint:
                        recentChatBean.setContent("[" + context.getString(R.string.str_location_txt) + "]");
                        break;
                    case NameCard:
                        JSONObject jsonObject = JSON.parseObject(content);
                        String nickName = jsonObject.getString("nameStr");
                        recentChatBean.setContent(context.getString(R.string.str_you_recommend, nickName));
                        break;
                    default:
                        recentChatBean.setContent(content);
                        break;
                }
                dbManager.getRecentChatDao().saveRecentChat(recentChatBean);
                // Receivers of this action learn that the recent-chat rows changed.
                context.sendBroadcast(new Intent("net.evdenex.im.msgservice.uprecent"));
            }
        }.run();
    }

    /**
     * Sends text in 400-byte parts with the given header, on the model's thread pool; sent hears
     * whether the link took every part.
     */
    public static void sendMessage(String text, Payload.EvdenexMsg.Builder builder, MessageSender.SendResult sent) {
        Model.getInstance().getGlobalThreadPool().execute(new SendTextRunnable(text, builder, sent));
    }

    /**
     * Splits the text's UTF-8 bytes into BYTE_UNIT_LENGTH parts and sends each one through the
     * same builder, changing its part fields in place. Because of that, a builder must not be
     * shared by runs that are in flight at the same time.
     */
    private static class SendTextRunnable implements Runnable {
        private String text;
        private Payload.EvdenexMsg.Builder builder;
        private MessageSender.SendResult sent;

        private NetWorkerService mService;
        private DBManager dbManager;

        SendTextRunnable(String text, Payload.EvdenexMsg.Builder builder, MessageSender.SendResult sent) {
            this.text = text;
            this.builder = builder;
            this.sent = sent;
        }

        @Override
        public void run() {
            try {
                if (TextUtils.isEmpty(text)) return;
                mService = NetWorkerService.getInstance();
                dbManager = new DBManager(mService);
                // Start time of the run; the 60-second connection wait below counts from here
                // across all parts, not per part.
                long timeout = System.currentTimeMillis();
                byte[] bv = text.getBytes(StandardCharsets.UTF_8);
                int size = bv.length;
                LogUtils.i("bv.length = " + size);
                // For 1000 bytes there are 2 whole parts and a 200-byte tail, sent as parts 1, 2
                // and 3 with only part 3 flagged. For 800 bytes there is no tail, so part 2 gets
                // the flag inside the loop.
                int wholeBody = size / BYTE_UNIT_LENGTH;
                int unwholeBody = size % BYTE_UNIT_LENGTH;
                byte[] bv2 = new byte[BYTE_UNIT_LENGTH];//once send length
                // The session id comes from the header fields set by the caller. It is registered
                // as awaiting a reply before any part goes out, so the checks after sending can
                // tell whether it was removed meanwhile.
                String sessionId = builder.build().getSessionId();
                mService.addNoReplySessionId(sessionId);
                int partNumber = 0;
                boolean result = true;
                for (int i = 0; i < wholeBody; i++) {
                    // bv2 is reused for every part; ByteString.copyFrom copies it, so the next
                    // part's overwrite does not alter bytes already handed to the builder.
                    Arrays.fill(bv2, (byte) 0);
                    System.arraycopy(bv, i * BYTE_UNIT_LENGTH, bv2, 0, BYTE_UNIT_LENGTH);
                    ByteString bytes = ByteString.copyFrom(bv2);
                    builder.setPartNumber(++partNumber);
                    if (i == wholeBody - 1 && unwholeBody == 0) {
                        builder.setPartNumber(builder.getPartNumber() | FULL_BUFFER);
                    }
                    builder.setPayloadLen(bytes.size());
                    builder.setPayloadBytes(bytes);
                    // Polls the link every 100 ms; once 60 seconds have passed since the run
                    // began, the message is failed and the remaining parts are never sent.
                    while (!mService.nativeIsConnected()) {
                        if (System.currentTimeMillis() - timeout >= 60 * 1000) {
                            sendFailed(sessionId);
                            MessageSender.post(sent, false);
                            return;
                        }
                        Thread.sleep(100);
                    }
                    byte[] bs3 = builder.build().toByteArray();
                    boolean b = mService.nativeSendData(bs3);
                    // A rejected part only clears result; the remaining parts are still sent.
                    if (!b) {
                        result = false;
                    }
                    // The 80 ms pause comes only between whole parts; the tail part is sent
                    // without it.
                    Thread.sleep(80);
                    LogUtils.i("send msg: => " + result + "\n" + " PartNumber：" + partNumber + "\n" + " >>" + builder.toString());
                }
                if (unwholeBody > 0) {
                    byte[] bv3 = new byte[unwholeBody];//once send length
                    System.arraycopy(bv, size - unwholeBody, bv3, 0, unwholeBody);
                    ByteString bytes = ByteString.copyFrom(bv3);
                    // The increment happens before the OR, so after two whole parts the tail part
                    // is 3 | 0xf0000000 = 0xf0000003.
                    builder.setPartNumber(++partNumber | FULL_BUFFER);
                    builder.setPayloadLen(bytes.size());
                    builder.setPayloadBytes(bytes);
                    while (!mService.nativeIsConnected()) {
                        if (System.currentTimeMillis() - timeout >= 60 * 1000) {
                            sendFailed(sessionId);
                            MessageSender.post(sent, false);
                            return;
                        }
                        Thread.sleep(100);
                    }
                    byte[] bs4 = builder.build().toByteArray();
                    boolean b = mService.nativeSendData(bs4);
                    if (!b) {
                        result = false;
                    }
                    LogUtils.i("send msg: => " + result + "\n" + " PartNumber：" + partNumber + "\n" + " >>" + builder.toString());
                }
                // A fully sent message stays SEND_GOING until a reply or the 30-second check below
                // decides it; sent hears whether every part was accepted.
                dbManager.getEvdenexMsgDao().updateMessageStatus(sessionId, result ? IMessage.MessageStatus.SEND_GOING.ordinal() : IMessage.MessageStatus.SEND_FAILED.ordinal());//update status
                MessageSender.post(sent, result);
                if (!result) {
                    mService.removeNoReplySessionId(sessionId);
                } else {
                    // If no reply has removed the session id yet, this waits 30 seconds once and
                    // then calls sendFailed, which acts only if the id is still registered. A
                    // reply within that window therefore keeps the message from being marked
                    // failed.
                    if (mService.isContainsSessionId(sessionId)) {
                        try {
                            Thread.sleep(30 * 1000);
                            sendFailed(sessionId);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * The registration check makes failure handling happen at most once per session: the id is
         * removed, the row is set to SEND_FAILED, and the update broadcast carries the session id
         * so receivers can refresh that one message.
         */
        private void sendFailed(String sessionId) {
            if (mService.isContainsSessionId(sessionId)) {
                mService.removeNoReplySessionId(sessionId);
                dbManager.getEvdenexMsgDao().updateMessageStatus(sessionId, IMessage.MessageStatus.SEND_FAILED.ordinal());
                Intent intent = new Intent("net.evdenex.im.update_msg_status");
                intent.putExtra("sessionId", sessionId);
                mService.sendBroadcast(intent);
            }
        }
    }

    /**
     * Called on the main thread through mHandler, with true when removeMessage reports a reply and
     * false when a resend thread runs out of tries.
     */
    public interface OnWifiDeviceSyncResultListener {
        public void onWifiDeviceSyncResult(boolean isSucceed);
    }
}
