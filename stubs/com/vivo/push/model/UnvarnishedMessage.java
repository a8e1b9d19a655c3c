// Stand-in for a phone maker's push SDK pass-through message (the SDK is not served by the registry).
package com.vivo.push.model;

import java.io.Serializable;

public class UnvarnishedMessage implements Serializable {
    private final long msgId;
    private final String message;

    public UnvarnishedMessage(long msgId, String message) {
        this.msgId = msgId;
        this.message = message;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "UnvarnishedMessage{msgId=" + msgId + ", message=" + message + "}";
    }
}
