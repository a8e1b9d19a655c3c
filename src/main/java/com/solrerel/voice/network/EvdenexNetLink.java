/*
 * Bridges Java and a native networking library: Java builds protobuf EvdenexMsg messages and hands
 * their bytes to the native side through nativeSendData. One instance holds all state, and it is
 * created in the static block only after the library has loaded. Native events reach
 * onNetWorkerEvent, which relays them to a single registered listener. Online-status lookups work
 * in two steps. getOnlineStatus records a callback and sends a request, and setOnlineStatus later
 * parses a JSON reply, notifies every pending callback of that kind (user or group) and then drops
 * them all.
 */
package com.solrerel.voice.network;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.entity.GroupMemberOnlineStatus;
import com.solrerel.voice.entity.OnlineStatus;
import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.network.Payload.EvdenexMsg;

import java.util.ArrayList;

import unnamed.JsonUtil;
import unnamed.Logger;

//主要用到有 发送Protobuffer数据到C++;
    //导出C++端的事件 到Java端,主要用来 C++请求Java回调,
    public class EvdenexNetLink {

    private static final EvdenexNetLink instance;

    static {
        // The library loads before the instance exists, so every native method is bound by the
        // time getInstance can return it.
        System.loadLibrary("EvdenexNetLink");
        instance = new EvdenexNetLink();
    }

    public native boolean nativeIsConnected();

    public native void nativeConnect(String ip, int port, long uid, String token,
                                     boolean isChangeServer, String appId, boolean initialConnect);

    public native boolean nativeSendData(byte[] data);

    public native void nativeDisconn();

    public native String nativeGetVersion();

    /**
     * Callbacks waiting for a user status reply. Entries are unique by equals, and the whole list
     * is cleared on the next user reply.
     */
    private final ArrayList<OnlineStatusCallback> userOnlineStatusCallbacks = new ArrayList<>();
    /**
     * Callbacks waiting for a group status reply. They are kept apart from user callbacks so each
     * kind of reply clears only its own list.
     */
    private final ArrayList<OnlineStatusCallback> groupOnlineStatusCallbacks = new ArrayList<>();
    /**
     * The single listener for native events. Setting a new one replaces the old one, and setting
     * null stops forwarding.
     */
    private TcpEventListener tcpEventListener;
    private EvdenexNetLink() {}
    public static EvdenexNetLink getInstance() {
        return instance;
    }

    /**
     * Type 1 registers in the user list and sends targetId as the target. Type 2 registers in the
     * group list and sends targetId as the source group id. Any other type registers as a group
     * callback but is sent with targetId as the target. Nothing is registered or sent while
     * SubAccountActivity reports that it is in the foreground.
     */
    public void getOnlineStatus(int type, long targetId, OnlineStatusCallback callback) {
        if (SubAccountActivity.Companion.isForeground()) {
            return;
        }

        if (callback != null) {
            if (type == 1) {
                // contains uses equals, so asking twice with the same callback before a reply
                // still notifies it only once.
                if (!userOnlineStatusCallbacks.contains(callback)) {
                    userOnlineStatusCallbacks.add(callback);
                }
            } else {
                if (!groupOnlineStatusCallbacks.contains(callback)) {
                    groupOnlineStatusCallbacks.add(callback);
                }
            }
        }
        long uid = EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong();
        EvdenexMsg.Builder builder = EvdenexMsg.newBuilder();
        builder.setSourceId(uid);
        if (type == 2) {
            builder.setSourceGroupId(targetId);
        } else {
            builder.setTargetId(targetId);
        }
        builder.setTargetType(EvdenexMsg.TargetType.ToServer);
        builder.setTimeStamp(System.currentTimeMillis());
        builder.setPayloadLen(0);
        builder.setPayloadType(EvdenexMsg.PayloadType.OnlineStatusRequest);
        // As an int this is 0xF0000001: its top four bits are all 1, which is the marker
        // PayloadDispatcher tests for when detecting a final part.
        builder.setPartNumber(-268435455);
        builder.setIsNRT(true);

        boolean value = this.nativeSendData(builder.build().toByteArray());
        new StringBuilder().append("获取[TYPE:").append(type).append(",UID:").append(targetId)
                .append("]在线状态:RESULT:").append(value);
    }

    /**
     * Passes the event code and bytes to the listener unchanged when one is set, and returns 1
     * whether or not a listener exists.
     */
    public int onNetWorkerEvent(int event, byte[] data) {
        if (this.tcpEventListener != null) {
            this.tcpEventListener.onEvent(event, data);
        }
        return 1;
    }

    public void setOnTcpEventListener(TcpEventListener listener) {
        this.tcpEventListener = listener;
    }

    /**
     * Parsing happens before the pending list is copied and cleared, so malformed JSON only logs
     * and leaves every callback waiting. After a good parse all pending callbacks of that kind are
     * dropped, and each is called only if it implements the matching sub-interface.
     */
    public void setOnlineStatus(boolean isGroup, String status) {
        try {
            if (isGroup) {
                GroupMemberOnlineStatus json = JsonUtil.fromJson(status, GroupMemberOnlineStatus.class);
                // Each pending callback is notified once and then dropped
                ArrayList<OnlineStatusCallback> callbacks = new ArrayList<>(this.groupOnlineStatusCallbacks);
                // The list is cleared before the loop, which runs over a copy. A callback that
                // re-registers through getOnlineStatus while being notified therefore stays
                // pending for the next reply.
                this.groupOnlineStatusCallbacks.clear();
                for (OnlineStatusCallback remove : callbacks) {
                    if (remove instanceof GroupOnlineStatusCallback) {
                        ((GroupOnlineStatusCallback) remove).onGroupStatus(json);
                    }
                }
            } else {
                OnlineStatus json = JsonUtil.fromJson(status, OnlineStatus.class);
                ArrayList<OnlineStatusCallback> callbacks = new ArrayList<>(this.userOnlineStatusCallbacks);
                this.userOnlineStatusCallbacks.clear();
                for (OnlineStatusCallback remove : callbacks) {
                    if (remove instanceof UserOnlineStatusCallback) {
                        ((UserOnlineStatusCallback) remove).onUserStatus(json);
                    }
                }
            }
        } catch (Exception e) {
            Logger.log(e.toString());
        }
    }

    public interface TcpEventListener {
        void onEvent(int i, byte[] s);
    }

    /**
     * Marker type that lets both kinds of callback share one parameter type and one list type.
     */
    public interface OnlineStatusCallback {

    }

    public interface UserOnlineStatusCallback extends OnlineStatusCallback {
        void onUserStatus(OnlineStatus status);
    }

    public interface GroupOnlineStatusCallback extends OnlineStatusCallback {
        void onGroupStatus(GroupMemberOnlineStatus status);
    }
}
