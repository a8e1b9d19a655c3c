package com.solrerel.voice.service;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;

public class OPPOPushService2 extends CompatibleDataMessageCallbackService {

    @Override
    public void processMessage(Context context, DataMessage msg) {
        super.processMessage(context, msg);
        msg.toString();
    }
}
