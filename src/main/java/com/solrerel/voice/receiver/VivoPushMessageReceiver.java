/*
 * Receives push SDK callbacks for transmitted messages, notification clicks and registration ids;
 * only onTransmissionMessage defers to the base class, and no handler keeps any state.
 */
package com.solrerel.voice.receiver;

import android.content.Context;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VivoPushMessageReceiver extends OpenClientPushMessageReceiver {
    private static final String TAG = "PushMessageTag";

    @Override
    public void onTransmissionMessage(Context context, UnvarnishedMessage message) {
        super.onTransmissionMessage(context, message);
        message.toString();
    }

    /**
     * Unlike the transmission handler, this override does not call the base implementation.
     */
    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
        message.toString();
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        new StringBuilder().append("Vivo Push Token: ").append(regId);
    }
}
