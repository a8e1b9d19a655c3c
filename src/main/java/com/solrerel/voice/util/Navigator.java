package com.solrerel.voice.util;

import com.solrerel.voice.network.Payload;

/** Sends a notice to a user or group, as MessageSender.sendMessage. */
public final class Navigator {

    private Navigator() {
    }

    public static void sendMessage(String content, long sourceId, long targetId, boolean isGroup,
                                   Payload.EvdenexMsg.PayloadType type, MessageSender.SendResult result) {
        MessageSender.sendMessage(content, sourceId, targetId, isGroup, type, result);
    }
}
