// Stand-in for the keep-alive library com.carmelo.library: puts a service in the foreground with
// a notification that opens the given screen, and keeps a screen on/off receiver registered per
// context while the app asks for it (the library shows a one-pixel screen then; here it only
// records the screen state). b() and e(...) are the names some callers use for getInstance() and
// setServiceForeground(...).
package com.carmelo.library;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.Map;
import java.util.WeakHashMap;

public final class KeepLiveManager {

    private static final String CHANNEL_ID = "keep_live";
    private static final int NOTIFICATION_ID = 0x4B4C;
    private static final KeepLiveManager INSTANCE = new KeepLiveManager();

    private final Map<Context, BroadcastReceiver> receivers = new WeakHashMap<>();

    private KeepLiveManager() {
    }

    public static KeepLiveManager getInstance() {
        return INSTANCE;
    }

    public static KeepLiveManager b() {
        return INSTANCE;
    }

    public synchronized void registerReceiver(Context context) {
        if (receivers.containsKey(context)) return;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        receivers.put(context, receiver);
    }

    public synchronized void unRegisterReceiver(Context context) {
        BroadcastReceiver receiver = receivers.remove(context);
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
                // already gone with its context
            }
        }
    }

    public void setServiceForeground(Service service, String title, String content, Intent intent, int icon) {
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null && Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW));
        }
        PendingIntent pi = PendingIntent.getActivity(service, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(service, CHANNEL_ID) : new Notification.Builder(service);
        Notification n = builder.setContentTitle(title).setContentText(content).setSmallIcon(icon)
                .setContentIntent(pi).setOngoing(true).build();
        service.startForeground(NOTIFICATION_ID, n);
    }

    public void e(Service service, String title, String content, Intent intent, int icon) {
        setServiceForeground(service, title, content, intent, icon);
    }
}
