package com.solrerel.voice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.network.NetWorkerService;

import com.solrerel.voice.util.CommonUtils;

/**
 * Restarts NetWorkerService when a broadcast arrives, but only for a signed-in user.
 */
public class DaemonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TextUtils.isEmpty(EvdenexIMApp.getInstance().uid)) {
            return;
        }

        // The check keeps an already running service from getting a second onStartCommand.
        boolean serviceRunning = CommonUtils.isServiceRunning(context, NetWorkerService.class);
        if (!serviceRunning) {
            Intent intentSubService = new Intent(context, NetWorkerService.class);
            context.startService(intentSubService);
        }
    }
}
