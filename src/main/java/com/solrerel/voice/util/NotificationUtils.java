package com.solrerel.voice.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.hjq.permissions.XXPermissions;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.speaker.chat.FriendChatActivity;
import com.solrerel.voice.module.speaker.chat.GroupChatActivity;
import com.solrerel.voice.module.speaker.main.MainActivity;
import com.solrerel.voice.service.BluetoothService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import net.evdenex.app.telphone.core.BleManager;

import unnamed.ChannelFactory;
import unnamed.BleController;
import unnamed.Logger3;

/**
 * The static state is shared process-wide: notificationIds lists ids posted by showNotification
 * for clearNotification, and lastNotifyTime holds the last alert time per id for the one-second
 * throttle.
 */
public class NotificationUtils extends ContextWrapper {

    public final static ArrayList<Integer> notificationIds = new ArrayList<>();
    public final static HashMap<Integer, Long> lastNotifyTime = new HashMap<>();

    public NotificationUtils(Context base) {
        super(base);
    }


    /**
     * Cancels only ids tracked here, then clears the launcher badge.
     */
    public static void clearNotification(Context mContext) {
        NotificationManagerCompat nm = getNotificationManager(mContext);
        while (!notificationIds.isEmpty()) {
            Integer notifyId = notificationIds.remove(0);
            lastNotifyTime.remove(notifyId);
            nm.cancel(notifyId);
        }
        ShortcutBadger.removeCount(mContext);
    }

    public static void cancelNotify(Context mContext, int notifyId) {
        NotificationManagerCompat nm = getNotificationManager(mContext);
        // Boxed so the list removes by value; a plain int would call remove(index).
        notificationIds.remove(Integer.valueOf(notifyId));
        lastNotifyTime.remove(notifyId);
        nm.cancel(notifyId);
    }

    // A flag of -111 selects the silent channel
    public static void createNotificationChannel(Context mContext, int soundFlag) {
        // Sound and importance are fixed once a channel exists, so silent and sounding messages
        // use separate channel ids instead of reconfiguring one.
        String channelIdC = soundFlag == -111 ? "com.solrerel.voice.no_sound_channel_message" : "com.solrerel.voice.channel_message";
        NotificationChannel channel = ChannelFactory.create(channelIdC,
                mContext.getString(R.string.notice_channel_new_message),
                soundFlag == -111 ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_HIGH);
        // -1 is Notification.VISIBILITY_SECRET.
        channel.setLockscreenVisibility(-1);
        channel.setBypassDnd(false);
        channel.enableLights(true);
        channel.setShowBadge(true);
        if (soundFlag == -111) {
            channel.enableVibration(false);
            channel.setSound(null, null);
        } else {
            channel.enableVibration(true);
        }
        NotificationManagerCompat m = getNotificationManager(mContext);
        m.createNotificationChannel(channel);
    }

    public static Notification buildNotification(Context mContext, int smallIcon, String tickerText,
                                                 String title, String body, Intent intent, int notifyId, int defaultFlag) {

        PendingIntent pendingIntent;
        // notifyId is the request code, so each id gets its own PendingIntent and
        // FLAG_UPDATE_CURRENT refreshes its extras on repost.
        pendingIntent = PendingIntent.getActivity(mContext, notifyId, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        int unreadMsgCount = 0;
        String unReadMsgBody = "";
        // Ids -1 and -2 skip the lookup; otherwise notifyId is the session id, type 1 for friend
        // chats and 2 for group chats. The prefix needs more than one unread: 3 puts the count
        // text before the body, 1 leaves the body alone.
        if (notifyId != -1 && notifyId != -2) {
            DBManager dbManager = new DBManager(mContext);
            ComponentName component = intent.getComponent();
            if (component != null) {
                String className = component.getClassName();
                if (className.equals(FriendChatActivity.class.getName())) {
                    unreadMsgCount = dbManager.getRecentChatDao().getSessionUnreadVoiceCount(notifyId, 1);
                    unreadMsgCount += dbManager.getRecentChatDao().getSessionUnreadLeaveCount(notifyId, 1);
                    if (unreadMsgCount > 1) {
                        unReadMsgBody = mContext.getString(R.string.str_notify_unread_count_txt, unreadMsgCount);
                    }
                } else if (className.equals(GroupChatActivity.class.getName())) {
                    unreadMsgCount = dbManager.getRecentChatDao().getSessionUnreadVoiceCount(notifyId, 2);
                    unreadMsgCount += dbManager.getRecentChatDao().getSessionUnreadLeaveCount(notifyId, 2);
                    if (unreadMsgCount > 1) {
                        unReadMsgBody = mContext.getString(R.string.str_notify_unread_count_txt, unreadMsgCount);
                    }
                }
            }
        }

        // Must follow the same rule as createNotificationChannel, or the post targets a channel
        // that was never created.
        String channelIdC = defaultFlag == -111 ? "com.solrerel.voice.no_sound_channel_message" : "com.solrerel.voice.channel_message";
        int priority = defaultFlag == -111 ? NotificationCompat.PRIORITY_DEFAULT : NotificationCompat.PRIORITY_MAX;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(EvdenexIMApp.getInstance().getAppContext(), channelIdC)
                .setSmallIcon(smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
                .setTicker(tickerText)
                .setNumber(unreadMsgCount)
                .setContentTitle(title)
                .setContentText(unReadMsgBody + body)
                .setContentIntent(pendingIntent)
                .setPriority(priority)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        // Any other flag goes to setDefaults as its bitmask.
        if (defaultFlag != -111) {
            builder.setDefaults(defaultFlag);
        }
        Notification notification = builder.build();

        // MIUI reads the badge count from its extraNotification object
        if (Build.BRAND.toLowerCase().equals("xiaomi")) {
            // When the field or method is absent the failure is logged and the notification is
            // returned as built.
            try {
                Object miuiNotification = notification.getClass().getDeclaredField("extraNotification").get(notification);
                miuiNotification.getClass().getDeclaredMethod("setMessageCount", int.class).invoke(miuiNotification, unreadMsgCount);
            } catch (Exception e) {
                Logger3.log(e.toString());
            }
        }

        return notification;
    }

    public static NotificationManagerCompat getNotificationManager(Context mContext) {
        return NotificationManagerCompat.from(mContext);
    }

    public static void playRingAndVibrate() {
        // 默认声音
        try {
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(EvdenexIMApp.getInstance().getAppContext(), uri);
            if (r != null) {
                r.play();
            }
            Vibrator v = (Vibrator) EvdenexIMApp.getInstance().getSystemService(VIBRATOR_SERVICE);
            // Starts at once, 200 ms on, 50 off, 200 on; -1 plays it once.
            long[] pattern = new long[]{0, 200, 50, 200};
            v.vibrate(pattern, -1);
        } catch (Exception e) {
        }
    }

    /**
     * Mirrors the message to the first connected BLE device only while BluetoothService is active.
     * On MainActivity's first tab only a ring plays, at most once per second per id and never for
     * -111; without POST_NOTIFICATIONS it rings unthrottled.
     */
    public static void showNotification(Context context, int smallIcon, String tickerText,
                                        String title, String body, Intent intent,
                                        int notifyId, int defaultFlag) {

        boolean use = false;
        try {
            final BluetoothService btSer = BluetoothService.getActiveInstance();
            if (btSer != null) {
                List<BleController> connectedDevList = (List<BleController>) BleManager.getInstance(context).getConnectedDevices();
                for (BleController bt : connectedDevList) {
                    use = bt.isConnected() ? true : false;
                    if (use == true) {
                        bt.sendNotification(context.getString(R.string.app_name), title + ": " + body);
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }

        Activity topActivity = EvdenexIMApp.getInstance().getTopActivity();
        if (EvdenexIMApp.getInstance().isForeground() && topActivity instanceof MainActivity
                && ((MainActivity) topActivity).getCurrentTab() == 0) {
            //如果当前APP正在主界面
            if (defaultFlag == -111) {
                return;
            }

            // An unseen id reads 0, so the difference is the whole epoch time and always passes.
            long lastUpdateTime = lastNotifyTime.getOrDefault(notifyId, 0L);
            long checkTime = System.currentTimeMillis();
            long timeDifferent = checkTime - lastUpdateTime;
            if (timeDifferent < 1000) {
                return;
            }
            lastNotifyTime.put(notifyId, System.currentTimeMillis());
            playRingAndVibrate();
            return;
        }

        if (!XXPermissions.isGranted(context, "android.permission.POST_NOTIFICATIONS")) {
            playRingAndVibrate();
            return;
        }

        //根据时间，再决定是否响铃
        long lastUpdateTime = lastNotifyTime.getOrDefault(notifyId, 0L);
        long checkTime = System.currentTimeMillis();
        long timeDifferent = checkTime - lastUpdateTime;
        // A repeat within one second is posted silently, not dropped; since every post restamps
        // the time, messages every 500 ms stay silent after the first.
        if (timeDifferent < 1000) {
            defaultFlag = -111;
        }

        lastNotifyTime.put(notifyId, System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(context, defaultFlag);
        }

        Notification notification = buildNotification(context, smallIcon, tickerText, title, body,
                intent, notifyId, defaultFlag);

        NotificationManagerCompat nm = getNotificationManager(context);
        nm.notify(notifyId, notification);

        if (!notificationIds.contains(notifyId)) {
            notificationIds.add(notifyId);
        }
    }
}
