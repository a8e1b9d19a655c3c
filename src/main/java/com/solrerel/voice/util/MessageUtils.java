package com.solrerel.voice.util;

import com.solrerel.voice.network.Payload;

/** Notices to a user or group, as MessageSender.sendMessageWithFlag. */
public final class MessageUtils {

    private MessageUtils() {
    }

    public static void sendNotice(String content, long sourceId, long targetId, boolean isGroup,
                                  Payload.EvdenexMsg.PayloadType type, boolean nonRealTime,
                                  MessageSender.SendResult result) {
        MessageSender.sendMessageWithFlag(content, sourceId, targetId, isGroup, type, nonRealTime, result);
    }
}
