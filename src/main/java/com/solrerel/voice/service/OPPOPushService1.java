package com.solrerel.voice.service;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.DataMessageCallbackService;

public class OPPOPushService1 extends DataMessageCallbackService {

    @Override
    public void processMessage(Context context, DataMessage msg) {
        super.processMessage(context, msg);
        msg.toString();
    }
}
