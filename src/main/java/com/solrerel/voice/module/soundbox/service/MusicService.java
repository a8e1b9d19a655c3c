/*
 * Runs as a started service that posts one ongoing notification with a custom layout each time it
 * is started; binding returns a plain Binder that offers no methods of its own.
 */
package com.solrerel.voice.module.soundbox.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.solrerel.voice.R;

import unnamed.ChannelFactory;

/**
 * 显示音乐播放通知的服务
 */
public class MusicService extends Service {

    /**
     * A new RemoteViews is assigned on every showMusicNotification call, so this holds the layout
     * of the latest posted notification.
     */
    public RemoteViews remoteViews;

    public MusicService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showMusicNotification();
        // START_STICKY asks the system to recreate the service after it is killed, and
        // onStartCommand then reposts the notification.
        return START_STICKY;
    }

    public final void showMusicNotification() {

        remoteViews = new RemoteViews(getPackageName(), R.layout.notify_item_music);
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker("正在播放音乐")
                .setOngoing(true)
                .setAutoCancel(false)
                .setShowWhen(false);
        int sdkVersion = Build.VERSION.SDK_INT;
        builder.setCustomContentView(remoteViews);
        builder.setCustomBigContentView(remoteViews);

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        // Without a manager, nothing is posted and no channel is created.
        if (notificationManager == null) return;
        // From Android O a notification needs a channel, so the channel id is set on the builder
        // before build() and the channel is registered before notify.
        if (sdkVersion >= android.os.Build.VERSION_CODES.O) {
            final String CHANNEL_ID = "channel_999";
            final String CHANNEL_NAME = "channel_music";
            builder.setChannelId(CHANNEL_ID);
            notificationManager.createNotificationChannel(ChannelFactory.create(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }

        // Reusing id 999 on every call replaces the earlier notification instead of adding
        // another.
        notificationManager.notify(999, builder.build());
    }


}
