/*
 * Reassembles multi-part EvdenexMsg messages by session id and hands each completed message to a
 * TextMsgListener. Part 1 opens a builder in a shared static map, later parts append their payload
 * bytes, and a part whose top four bits are 0xF delivers the built message and removes the
 * builder. For anonymous and non-friend business targets, the opening or standalone part starts
 * with a 400-byte JSON header. That header is stripped and used to create or update the sender's
 * TempSessionInfo row and to schedule or cancel cleanup through SessionCleaner. Sessions whose
 * middle parts arrive with no builder are tracked in pendingSessions, so their final part reports
 * onSessionState(false) instead of a message.
 */
package com.solrerel.voice.network;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.entity.TempSessionInfo;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.network.Payload.EvdenexMsg;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.google.protobuf.ByteString;
import unnamed.JsonMap;
import unnamed.JsonUtil;
import unnamed.Logger;
import unnamed.SessionCleaner;
import unnamed.TempSessionDao;

public class PayloadDispatcher {

    public interface TextMsgListener {
        void onMessage(EvdenexMsg msg);

        void onSessionState(boolean isStart, String sessionId);
    }

    /**
     * Static, so every dispatcher instance shares these builders. There is one entry per open
     * session, removed when its final part arrives.
     */
    public static final Map<String, EvdenexMsg.Builder> sessionBuilders = new HashMap<>();
    /**
     * Session ids that received a non-final part while no builder existed. Each is removed when
     * that session's final part arrives.
     */
    public static final List<String> pendingSessions = new ArrayList<>();
    public TextMsgListener listener;

    public final byte[] concat(byte[] arr1, byte[] arr2) {
        // Example: {1,2} and {3} give {1,2,3}. copyOf pads with zeros, which arraycopy then
        // overwrites.
        byte[] merged = Arrays.copyOf(arr1, arr1.length + arr2.length);
        System.arraycopy(arr2, 0, merged, arr1.length, arr2.length);
        return merged;
    }

    public void dispatch(EvdenexMsg msg) {
        if (msg == null) {
            return;
        }
        String sessionId = msg.getSessionId();
        int partNum = msg.getPartNumber();
        EvdenexMsg.Builder other;

        // For ordinary targets part 1 keeps its whole payload. The two anonymous kinds go through
        // the header handling below.
        if (partNum == 1) {
            if (msg.getTargetType()!=EvdenexMsg.TargetType.ToAnonymous&&msg.getTargetType()!=EvdenexMsg.TargetType.ToNonFriendBusiness) {
                // newBuilder(msg) starts from the first part, so later parts extend its payload
                // and keep its ids and type.
                other = EvdenexMsg.newBuilder(msg);
                sessionBuilders.put(sessionId, other);
            }else {
            try {
                other = EvdenexMsg.newBuilder(msg);
                byte[] a = msg.getPayloadBytes().toByteArray();

                // The first 400 bytes carry a JSON header whose length is stored in byte 399
                if (a.length > 400) {
                    byte[] b = Arrays.copyOfRange(a, 400, a.length);
                    // Example: a 1000-byte payload keeps bytes 400..999, so the builder's payload
                    // and length become 600. With 400 bytes or fewer the payload is set empty.
                    other.setPayloadLen(a.length - 400);
                    other.setPayloadBytes(ByteString.copyFrom(b));
                } else {
                    other.setPayloadLen(0);
                    other.setPayloadBytes(ByteString.copyFrom(new byte[]{ }));
                }

                // Byte 399 is read unsigned, giving 0..255, and the JSON is that many leading
                // bytes. For example, 0x50 parses bytes 0..79.
                a = Arrays.copyOf(a, a[399] & 0xFF);
                String str = new String(a, StandardCharsets.UTF_8);
                JsonMap c = JsonUtil.parse(str);

                String codeId = c.getString("codeId");
                int duration = c.getInt("sessionDur");
                long startStamp = c.getLong("startStamp");
                int type = c.getInt("codeCategory");

                TempSessionDao dao = new DBManager(EvdenexIMApp.getInstance().getAppContext()).getTagDao();
                // Rows are keyed by sender, not by session id, so a new code from the same sender
                // updates the existing row.
                TempSessionInfo info = dao.findByUserId(msg.getSourceId());
                if (info == null) {
                    TempSessionInfo session = new TempSessionInfo();
                    session.setUserId(msg.getSourceId());
                    session.setScanTime(startStamp);
                    session.setSessionDuration(duration);
                    session.setQrCodeId(codeId);
                    session.setCodeCategory(type);
                    dao.save(session);
                    // If the remaining duration is under 8, onSessionState(true) is sent and the
                    // method returns before the builder is stored, so this session's later parts
                    // find no builder.
                    if (!session.isFromMall()) {
                        int pause = session.getRemainingDuration();
                        if (pause < 8) {
                            listener.onSessionState(true, sessionId);
                            return;
                        }
                        // Otherwise cleanup for this sender is scheduled using the remaining
                        // duration.
                        SessionCleaner.getInstance().schedule(session.getUserId(), pause);
                    }
                } else {
                    if (!info.isFromMall()) {
                        // The row is not from the mall but the new code is: the pending cleanup is
                        // cancelled and only the code id changes, while scan time and duration
                        // stay as they were.
                        if (info.isFromMall(codeId)) {
                            SessionCleaner.getInstance().cancel(msg.getSourceId());
                            info.setQrCodeId(codeId);
                            dao.save(info);
                        } else if (!Objects.equals(info.getQrCodeId(), codeId)) {
                            SessionCleaner.getInstance().cancel(msg.getSourceId());
                            info.setQrCodeId(codeId);
                            info.setScanTime(startStamp);
                            info.setSessionDuration(duration);
                            info.setCodeCategory(type);
                            dao.save(info);
                            int pause = info.getRemainingDuration();
                            if (pause < 8) {
                                listener.onSessionState(true, sessionId);
                                return;
                            }
                            SessionCleaner.getInstance().schedule(info.getUserId(), pause);
                        }
                    }
                }
                // Reached only without an early return or an exception. A header that fails to
                // parse is only logged and leaves the session without a builder.
                sessionBuilders.put(sessionId, other);
            }
            catch (Exception e) {
                Logger.log(e.toString());
            }
            }
        }else {
            // A middle or final part. Its payload is appended only if part 1 left a builder.
            boolean exists = sessionBuilders.containsKey(sessionId);
            if (exists) {
                other = sessionBuilders.get(sessionId);
                // containsKey can be true for a null value, which is why null is checked
                // separately.
                if (other == null) return;

                byte[] merged = concat(other.getPayloadBytes().toByteArray(), msg.getPayloadBytes().toByteArray());

                other.setPayloadBytes(ByteString.copyFrom(merged));
                sessionBuilders.put(sessionId, other);
            }
            // The top four bits of the part number are 0xF on the last part
            if (((((long)msg.getPartNumber()) >> 28) & 0xF) != 0xF && !exists &&
                    !pendingSessions.contains(sessionId)) pendingSessions.add(sessionId);
            // Example: 0xF0000003 is -268435453 as an int. Shifting it right by 28 as a long gives
            // -1, and & 0xF gives 0xF, so it is final. A part number of 2 gives 0 and is not
            // final.
            if (((((long)msg.getPartNumber()) >> 28) & 0xF) == 0xF) {
                EvdenexMsg built;
                // The final part's own payload was already appended above, so the built message
                // holds every part in arrival order.
                if (exists) {
                    other = sessionBuilders.get(sessionId);
                    if (other == null) return;

                    if (listener != null) {
                        listener.onMessage(other.build());
                        // ToOwnOther targets get the message but no session-state call.
                        if (msg.getTargetType()!=EvdenexMsg.TargetType.ToOwnOther)
                            listener.onSessionState(true,sessionId);
                    }

                    // The builder is removed even when there is no listener, so the undelivered
                    // message is dropped.
                    sessionBuilders.remove(sessionId);
                } else {
                    if (pendingSessions.contains(sessionId)) {
                        // Earlier parts arrived with no builder, so only onSessionState(false) is
                        // sent and no message is delivered.
                        if (listener != null && msg.getTargetType()!=EvdenexMsg.TargetType.ToOwnOther) listener.onSessionState(false,sessionId);
                        pendingSessions.remove(sessionId);
                    } else {

                        // A final part with no builder and no pending record is a complete message
                        // on its own. The anonymous kinds get the same header handling as an
                        // opening part.
                        other = EvdenexMsg.newBuilder(msg);
                        if (msg.getTargetType()==EvdenexMsg.TargetType.ToAnonymous||msg.getTargetType()==EvdenexMsg.TargetType.ToNonFriendBusiness){
                            int duration;
                            try {
                                byte[] a = msg.getPayloadBytes().toByteArray();

                                if (a.length > 400) {
                                    byte[] b = Arrays.copyOfRange(a, 400, a.length);
                                    other.setPayloadLen(a.length - 400);
                                    other.setPayloadBytes(ByteString.copyFrom(b));
                                } else {
                                    other.setPayloadLen(0);
                                    other.setPayloadBytes(ByteString.copyFrom(new byte[]{ }));
                                }
                                a = Arrays.copyOf(a, a[399] & 0xFF);
                                String str = new String(a, StandardCharsets.UTF_8);
                                JsonMap c = JsonUtil.parse(str);

                                String codeId = c.getString("codeId");
                                duration = c.getInt("sessionDur");
                                long startStamp = c.getLong("startStamp");
                                int type = c.getInt("codeCategory");


                                TempSessionDao dao = new DBManager(EvdenexIMApp.getInstance().getAppContext()).getTagDao();
                                TempSessionInfo info = dao.findByUserId(msg.getSourceId());
                                if (info == null) {

                                    TempSessionInfo session = new TempSessionInfo();
                                    session.setUserId(msg.getSourceId());
                                    session.setScanTime(startStamp);
                                    session.setSessionDuration(duration);
                                    session.setQrCodeId(codeId);
                                    session.setCodeCategory(type);
                                    dao.save(session);

                                    if (!session.isFromMall()) {
                                        // duration is reused to hold the remaining time. Below 8
                                        // the method returns before onMessage, so the message is
                                        // not delivered.
                                        duration = session.getRemainingDuration();
                                        if (duration < 8) {

                                            listener.onSessionState(true, sessionId);
                                            return;
                                        }
                                        SessionCleaner.getInstance().schedule(session.getUserId(), duration);
                                    }


                                } else {
                                    if (!info.isFromMall()) {
                                        if (info.isFromMall(codeId)) {
                                            SessionCleaner.getInstance().cancel(msg.getSourceId());
                                            info.setQrCodeId(codeId);
                                            dao.save(info);
                                        } else if (!Objects.equals(info.getQrCodeId(), codeId)) {
                                            SessionCleaner.getInstance().cancel(msg.getSourceId());
                                            info.setQrCodeId(codeId);
                                            info.setScanTime(startStamp);
                                            info.setSessionDuration(duration);
                                            info.setCodeCategory(type);
                                            dao.save(info);
                                            duration = info.getRemainingDuration();
                                            if (duration < 8) {

                                                listener.onSessionState(true, sessionId);
                                                return;
                                            }
                                            SessionCleaner.getInstance().schedule(info.getUserId(), duration);
                                        }
                                    }

                                }
                            } catch (Exception e) {
                                Logger.log(e.toString());
                            }
                        }
                        // A header exception is only logged, and the message is still delivered
                        // after it.
                        if (listener != null) {
                            built = other.build();
                            listener.onMessage(built);
                            if (msg.getTargetType()!=EvdenexMsg.TargetType.ToOwnOther)
                                listener.onSessionState(true,sessionId);
                        }


                    }
                }
            }
        }
    }

    /**
     * Replaces any earlier listener. Without a listener, completed messages are dropped while
     * sessions are still closed.
     */
    public void setOnTextMsgListener(TextMsgListener listener) {
        this.listener = listener;
    }
}
