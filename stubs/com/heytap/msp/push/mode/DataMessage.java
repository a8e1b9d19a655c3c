// Stand-in for a phone maker's push SDK message (the SDK is not served by the registry).
package com.heytap.msp.push.mode;

import android.content.Intent;

public class DataMessage {
    private String messageID;
    private String title;
    private String content;

    public DataMessage() {
    }

    public DataMessage(String messageID, String title, String content) {
        this.messageID = messageID;
        this.title = title;
        this.content = content;
    }

    /** Reads a message handed over in an intent's "messageID", "title" and "content" extras. */
    public static DataMessage fromIntent(Intent intent) {
        return new DataMessage(intent.getStringExtra("messageID"), intent.getStringExtra("title"),
                intent.getStringExtra("content"));
    }

    @Override
    public String toString() {
        return "DataMessage{messageID=" + messageID + ", title=" + title + ", content=" + content + "}";
    }
}
