// Stand-in for a phone maker's push SDK notification (the SDK is not served by the registry).
package com.vivo.push.model;

import java.io.Serializable;

public class UPSNotificationMessage implements Serializable {
    private long msgId;
    private String title;
    private String content;

    @Override
    public String toString() {
        return "UPSNotificationMessage{msgId=" + msgId + ", title=" + title + ", content=" + content + "}";
    }
}
