/*
 * Receives callbacks from the push SDK's receiver base class; each handler first defers to the
 * base implementation. The only handler with a lasting effect is the registration result: on
 * success the registration id is passed to PushConfig.updatePushToken under the provider key given
 * there. The other handlers keep no state and forward nothing.
 */
package com.solrerel.voice.receiver;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import unnamed.PushConfig;

public class MiPushMessageReceiver extends PushMessageReceiver {
    private static final String TAG = "PushMessageTag";

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        super.onReceivePassThroughMessage(context, message);
        message.toString();
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
        message.toString();
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
        message.toString();
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage commandMessage) {
        super.onReceiveRegisterResult(context, commandMessage);
        commandMessage.toString();
        long resultCode = commandMessage.getResultCode();
        // A result code of 0 marks success; the registration id is read as the first command
        // argument, so an empty argument list would throw here.
        if (0 == resultCode) {
            String regId = commandMessage.getCommandArguments().get(0);
            new StringBuilder().append("MiPush register succeed: ").append(regId);
            PushConfig.updatePushToken("xiaomi", regId);
        } else {
            new StringBuilder().append("MiPush register failed, error code: ").append(resultCode)
                    .append(", error message: ").append(commandMessage.getReason());
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage commandMessage) {
        super.onCommandResult(context, commandMessage);
        commandMessage.toString();
    }

}
