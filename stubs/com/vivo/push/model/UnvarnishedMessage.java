// Stand-in for a phone maker's push SDK pass-through message (the SDK is not served by the registry).
package com.vivo.push.model;

import java.io.Serializable;

public class UnvarnishedMessage implements Serializable {
    private long msgId;
    private String message;

    @Override
    public String toString() {
        return "UnvarnishedMessage{msgId=" + msgId + ", message=" + message + "}";
    }
}
