package com.solrerel.voice.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import com.carmelo.library.KeepLiveManager;
import com.solrerel.voice.R;
import com.solrerel.voice.module.speaker.main.MainActivity;
import com.solrerel.voice.network.NetWorkerService;

import unnamed.LogUtil;

public class DaemonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new DaemonBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start command, so repeated starts repeat this call and the bind below.
        KeepLiveManager.b().e(this,
                getResources().getString(R.string.app_name),
                getString(R.string.str_click_into_app_txt),
                new Intent(this, MainActivity.class),
                R.drawable.ic_notification_icon);
        bindService(new Intent(this, NetWorkerService.class), connection, Context.BIND_IMPORTANT);

        // START_STICKY asks the system to recreate this service after it kills it.
        return START_STICKY;
    }

    public class DaemonBinder extends Binder {

    }

    public ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Starts the service before binding again so it keeps running even with no binding,
            // and reuses the same connection so every later disconnect repeats this.
            LogUtil.log("DaemonTag", "DaemonService: pull up NetWorkerService");
            Intent intentSubService = new Intent(DaemonService.this, NetWorkerService.class);
            startService(intentSubService);
            bindService(intentSubService, connection, Context.BIND_IMPORTANT);
        }
    };
}
