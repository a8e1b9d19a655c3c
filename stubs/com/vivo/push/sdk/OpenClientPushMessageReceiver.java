// Stand-in for a phone maker's push SDK receiver (the SDK is not served by the registry). A
// broadcast hands it a pass-through message ("transmission" extra), a clicked notification
// ("notification" extra) or a registration id ("regId" extra).
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Object transmission = intent.getSerializableExtra("transmission");
        if (transmission instanceof UnvarnishedMessage) {
            onTransmissionMessage(context, (UnvarnishedMessage) transmission);
        }
        Object notification = intent.getSerializableExtra("notification");
        if (notification instanceof UPSNotificationMessage) {
            onNotificationMessageClicked(context, (UPSNotificationMessage) notification);
        }
        String regId = intent.getStringExtra("regId");
        if (regId != null) {
            onReceiveRegId(context, regId);
        }
    }

    public void onTransmissionMessage(Context context, UnvarnishedMessage message) {
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
    }

    public void onReceiveRegId(Context context, String regId) {
    }
}
