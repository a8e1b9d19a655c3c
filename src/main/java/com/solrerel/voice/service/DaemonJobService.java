package com.solrerel.voice.service;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.text.TextUtils;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.network.NetWorkerService;

import com.solrerel.voice.util.CommonUtils;

@SuppressLint("SpecifyJobSchedulerIdRange")
public class DaemonJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        // With no user signed in there is nothing to keep alive, so the job ends at once.
        if (TextUtils.isEmpty(EvdenexIMApp.getInstance().uid)) {
            return false;
        }

        boolean serviceRunning = CommonUtils.isServiceRunning(DaemonJobService.this, NetWorkerService.class);
        if (!serviceRunning) {
            Intent intentSubService = new Intent(DaemonJobService.this, NetWorkerService.class);
            startService(intentSubService);
        }

        // False means the work finished synchronously, so the system can release the job right
        // away.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False asks the system not to reschedule a job it stopped.
        return false;
    }
}
