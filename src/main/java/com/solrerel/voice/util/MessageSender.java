package com.solrerel.voice.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.protobuf.ByteString;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.model.Model;
import com.solrerel.voice.network.GUID;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.network.Payload;

import net.evdenex.imui.msglist.commons.models.IMessage;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The screens' entry for sending over the TCP link.
 * <ul>
 * <li>Notices and commands to a user or group: one single-part payload (sendMessage and its
 * forms), sent on the model's pool; the result comes back on the main thread.</li>
 * <li>Long text with a prepared header: TcpMessageUtils.sendMessage, split into parts.</li>
 * <li>Data sync with the bound sub-account device (sendDataNotice..., sendTypedNotice,
 * sendCommand(Context, ...)): TcpMessageUtils.notifyWifiDeviceUpdate, which waits for the
 * device's reply.</li>
 * <li>Chat messages: TcpMessageUtils.sendTextData.</li>
 * </ul>
 */
public final class MessageSender {

    /** A single-part message carries part 1 with the last-part flag. */
    private static final int SINGLE_PART = 0xf0000000 | 0x0000001;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** One-way intercom grants: friend id to the time they end. */
    private static final Map<Long, Long> onewayUntil = new HashMap<>();

    private MessageSender() {
    }

    /** Outcome of a send: true once the link took every byte (or the device replied). */
    public interface SendResult {
        void done(boolean result);
    }

    static void post(SendResult result, boolean ok) {
        if (result != null) MAIN.post(() -> result.done(ok));
    }

    private static TcpMessageUtils.OnWifiDeviceSyncResultListener listener(SendResult result) {
        return result == null ? null : result::done;
    }

    private static long selfUid() {
        return EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong();
    }

    /** Fills a fresh header for content from sourceId to a user or a group. */
    private static Payload.EvdenexMsg.Builder header(long sourceId, long targetId, boolean isGroup,
                                                     Payload.EvdenexMsg.PayloadType type) {
        Payload.EvdenexMsg.Builder builder = Payload.EvdenexMsg.newBuilder();
        builder.setSourceId(sourceId);
        builder.setTargetId(targetId);
        if (isGroup) {
            builder.setSourceGroupId(targetId);
            builder.setTargetType(Payload.EvdenexMsg.TargetType.ToGroup);
        } else {
            builder.setTargetType(Payload.EvdenexMsg.TargetType.ToUser);
        }
        GUID guid = GUID.randomGUID();
        builder.setSessionIdLeast(guid.getLeast());
        builder.setSessionIdMost(guid.getMost());
        builder.setTimeStamp(System.currentTimeMillis());
        builder.setPayloadType(type);
        return builder;
    }

    /** Sends content as one part with the header given; false when the link is down. */
    private static void sendSingle(String content, Payload.EvdenexMsg.Builder builder, SendResult result) {
        Model.getInstance().getGlobalThreadPool().execute(() -> {
            NetWorkerService service = NetWorkerService.getInstance();
            boolean ok = false;
            if (service != null) {
                ByteString bytes = ByteString.copyFrom(content.getBytes(StandardCharsets.UTF_8));
                builder.setPartNumber(SINGLE_PART);
                builder.setPayloadLen(bytes.size());
                builder.setPayloadBytes(bytes);
                ok = service.nativeSendData(builder.build().toByteArray());
            }
            LogUtils.i("MessageSender", "send " + builder.getPayloadType() + " -> " + ok);
            post(result, ok);
        });
    }

    public static void sendMessage(String content, long sourceId, long targetId, boolean isGroup,
                                   Payload.EvdenexMsg.PayloadType type, SendResult result) {
        sendSingle(content, header(sourceId, targetId, isGroup, type), result);
    }

    /** As sendMessage; nonRealTime marks a message the server may hold for an offline target. */
    public static void sendMessageWithFlag(String content, long sourceId, long targetId, boolean isGroup,
                                           Payload.EvdenexMsg.PayloadType type, boolean nonRealTime, SendResult result) {
        Payload.EvdenexMsg.Builder builder = header(sourceId, targetId, isGroup, type);
        builder.setIsNRT(nonRealTime);
        sendSingle(content, builder, result);
    }

    public static void dispatchMessage(String content, long sourceId, long targetId, boolean isGroup,
                                       Payload.EvdenexMsg.PayloadType type, boolean nonRealTime, SendResult result) {
        sendMessageWithFlag(content, sourceId, targetId, isGroup, type, nonRealTime, result);
    }

    public static void sendPayload(String content, long sourceId, long targetId, boolean isGroup,
                                   Payload.EvdenexMsg.PayloadType type, SendResult result) {
        sendMessage(content, sourceId, targetId, isGroup, type, result);
    }

    public static void sendCommand(String content, long sourceId, long targetId, boolean isGroup,
                                   Payload.EvdenexMsg.PayloadType type, SendResult result) {
        sendMessage(content, sourceId, targetId, isGroup, type, result);
    }

    /** A notice code ("0" to "11", see NetWorkerService.dealwithNoticetMsg) from this account to a user. */
    public static void sendNoticeToUser(long targetUid, int code) {
        sendMessage(String.valueOf(code), selfUid(), targetUid, false, Payload.EvdenexMsg.PayloadType.Notice, null);
    }

    /** Content under a header the caller prepared; long content goes in several parts. */
    public static void forwardMessage(String content, Payload.EvdenexMsg.Builder builder, SendResult result) {
        TcpMessageUtils.sendMessage(content, builder, result);
    }

    public static void sendNotice(String content, Payload.EvdenexMsg.Builder builder, SendResult result) {
        forwardMessage(content, builder, result);
    }

    // ---- read and listened receipts: a ClientReply carrying "<kind>:<session id>" ----

    private static void sendReceipt(String kind, long targetId, String... sessionIds) {
        for (String sessionId : sessionIds) {
            sendMessage(kind + ":" + sessionId, selfUid(), targetId, false, Payload.EvdenexMsg.PayloadType.ClientReply, null);
        }
    }

    public static void sendListenedFlag(long friendId, String sessionId) {
        sendReceipt("listened", friendId, sessionId);
    }

    public static void reportListened(long friendId, String sessionId) {
        sendListenedFlag(friendId, sessionId);
    }

    public static void sendReviewedFlag(long targetId, String... sessionIds) {
        sendReceipt("reviewed", targetId, sessionIds);
    }

    /** Review state flag for a paired user (the code is sent as a notice). */
    public static void sendReviewedFlag(long targetId, int flag) {
        sendNoticeToUser(targetId, flag);
    }

    // ---- data sync with the bound sub-account device ----

    public static void sendDataNoticeWithoutId(Context context, int data, SendResult result) {
        TcpMessageUtils.notifyWifiDeviceUpdate(context, data, listener(result));
    }

    public static void sendAction(Context context, int data, SendResult result) {
        sendDataNoticeWithoutId(context, data, result);
    }

    public static void sendCommand(Context context, int data, SendResult result) {
        sendDataNoticeWithoutId(context, data, result);
    }

    public static void sendDataNotice(Context context, int type, long id, SendResult result) {
        TcpMessageUtils.notifyWifiDeviceUpdate(context, type, id, listener(result));
    }

    public static void sendTargetCommand(Context context, int type, long id, SendResult result) {
        sendDataNotice(context, type, id, result);
    }

    public static void sendTypedNotice(Context context, int type, Object data, SendResult result) {
        TcpMessageUtils.notifyWifiDeviceUpdate(context, type, data, listener(result));
    }

    public static void sendCommand(Context context, int type, Object data, SendResult result) {
        sendTypedNotice(context, type, data, result);
    }

    public static void sendAccountNotice(Context context, int type, long uid, String nmId, String phoneNum) {
        TcpMessageUtils.notifyWifiDeviceUpdateCurrentChat(context, type, uid, nmId, phoneNum);
    }

    public static void sendChatCommand(Context context, int type, long id, String nmId, String phoneNum) {
        sendAccountNotice(context, type, id, nmId, phoneNum);
    }

    /** Tells a former SOS contact that this account's SOS warning is over. */
    public static void clearSosAlarm(Context context, long friendUid) {
        if (PreferencesUtils.getLong(context, "sosUserId") == friendUid) {
            TcpMessageUtils.sendCloseSosWarnMsg2SosContact(context);
        }
    }

    // ---- chat messages ----

    public static void sendTextMessage(Context context, String content, long targetId, boolean isGroup,
                                       Payload.EvdenexMsg.PayloadType type, IMessage.MessageType messageType) {
        TcpMessageUtils.sendTextData(context, content, targetId, isGroup, type, messageType, false);
    }

    /**
     * A media message (picture, video, file) already uploaded to url; the JSON carries the url and
     * the local path, under the session id given.
     */
    public static void sendNewMessage(Context context, String url, String path, String sessionId, long targetId,
                                      boolean isGroup, Payload.EvdenexMsg.PayloadType type,
                                      IMessage.MessageType messageType, boolean nonRealTime) {
        com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
        json.put("url", url);
        json.put("path", path);
        json.put("sessionId", sessionId);
        TcpMessageUtils.sendTextData(context, json.toJSONString(), targetId, isGroup, type, messageType, nonRealTime);
    }

    public static void sendMediaMessage(Context context, String url, String path, String sessionId, long targetId,
                                        boolean isGroup, Payload.EvdenexMsg.PayloadType type,
                                        IMessage.MessageType messageType, boolean nonRealTime) {
        sendNewMessage(context, url, path, sessionId, targetId, isGroup, type, messageType, nonRealTime);
    }

    // ---- one-way intercom ----

    /** Records that a friend allows one-way talk until the given time. */
    public static synchronized void setOnewayUntil(long friendId, long untilMillis) {
        onewayUntil.put(friendId, untilMillis);
    }

    /** A one-way grant from this friend existed and has run out. */
    public static synchronized boolean isOnewayExpired(Context context, long friendId) {
        Long until = onewayUntil.get(friendId);
        return until != null && System.currentTimeMillis() > until;
    }
}
