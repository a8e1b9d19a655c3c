/*
 * A WorkManager job that keeps two background services running while the app holds a non-empty
 * token. For each service it checks whether it is running and, if not, tries the service's own
 * start helper first and falls back to a plain startService. Only when the network service is
 * already running does it enqueue another one-off run of itself fifteen minutes later. Every path
 * returns success, so WorkManager never retries a run.
 */
package com.solrerel.voice.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.service.BluetoothService;
import com.solrerel.voice.util.CommonUtils;

import java.util.concurrent.TimeUnit;

import unnamed.Logger3;

public class DaemonWorker extends Worker {
    public final Context context;
    public DaemonWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        // TextUtils treats null and empty alike; with no token the worker starts nothing and does
        // not reschedule itself.
        if (TextUtils.isEmpty(EvdenexIMApp.getInstance().token)) {
            return ListenableWorker.Result.success();
        }

        boolean btServiceRunning = false;
        // A failure while checking leaves the flag false, so the start path below is attempted.
        try {
            btServiceRunning = CommonUtils.isServiceRunning(context, BluetoothService.class);
        } catch (Exception e) {

        }
        if (!btServiceRunning) {
            // If the helper throws, the exception is logged and a direct startService is tried;
            // any error from that is ignored.
            try {
                BluetoothService.startBluetoothService(context);
            } catch (Exception e) {
                Logger3.log(e.toString());
                try {
                    context.startService(new Intent(context, BluetoothService.class));
                } catch (Exception ex) {
                }
            }
        }

        boolean netServiceRunning = false;
        try {
            netServiceRunning = CommonUtils.isServiceRunning(context, NetWorkerService.class);
        } catch (Exception e) {

        }
        new StringBuilder().append("DaemonWorker: NetServiceRunning: ").append(netServiceRunning);
        if (!netServiceRunning) {
            try {
                NetWorkerService.startNetWorkerService(context);
            } catch (Exception e) {
                Logger3.log(e.toString());
                try {
                    context.startService(new Intent(context, NetWorkerService.class));
                } catch (Exception ex) {
                }
            }
        } else {
            // Self-rescheduling happens only in this branch; when the network service had to be
            // started, no follow-up run is queued here.
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DaemonWorker.class)
                    .setInitialDelay(15, TimeUnit.MINUTES)
                    .build();
            WorkManager.getInstance(context).enqueue(request);
        }
        return ListenableWorker.Result.success();
    }
}
