package com.solrerel.voice.service;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.lorretra.sdk_mrd2019.Lorretra;
import com.lorretra.sdk_mrd2019.bean.send.AppPush;
import com.lorretra.sdk_mrd2019.bean.send.AppPushEnum;

import java.util.List;

import net.evdenex.app.telphone.core.BleManager;

import unnamed.BleController;
import unnamed.DeviceHelper;
import unnamed.Logger3;
import unnamed.PreferenceProvider;

/**
 * Forwards the text of posted notifications to every connected BLE device that has app reminders
 * enabled.
 */
public class MyNotificationListenerService extends NotificationListenerService {

    public static void startListening(Context context) {
        context.startService(new Intent(context, MyNotificationListenerService.class));
    }

    public static void stopListening(Context context) {
        context.stopService(new Intent(context, MyNotificationListenerService.class));
    }

    /**
     * Blocks for 50 ms per frame, so it runs off the main thread. The per-device reminder switch
     * defaults to on; the package allow-list is shared by all devices, and an empty list means
     * nothing is pushed.
     */
    public final void pushToDevice(String str, String content) {
        PreferenceProvider prefs = PreferenceProvider.getInstance(this);
        for (BleController bt : (List<BleController>) BleManager.getInstance(this).getConnectedDevices()) {
            if (!BleManager.getInstance(this).isSessionConnected(bt)) {
                continue;
            }
            boolean enabled = prefs.forDevice(bt.deviceAddress).getBoolean("appReminderEnable", true);
            String name = "";
            List list = prefs.forDevice("").getPackageList();
            if (enabled && !list.isEmpty() && list.contains(str)) {
                // Packages not matched below go out as Other with an empty name; two package names
                // share one push type.
                AppPushEnum push = AppPushEnum.Other;
                switch (str) {
                    case "com.viber.voip":
                        push = AppPushEnum.Viber;
                        name = "Viber";
                        break;
                    case "com.tencent.mm":
                        push = AppPushEnum.WeChat;
                        name = "WeChat";
                        break;
                    case "com.instagram.android":
                        push = AppPushEnum.Ins;
                        name = "Instagram";
                        break;
                    case "com.twitter.android":
                        push = AppPushEnum.Twitter;
                        name = "Twitter";
                        break;
                    case "com.tencent.mobileqq":
                    case "com.qzone":
                        push = AppPushEnum.QQ;
                        name = "QQ";
                        break;
                    case "com.facebook.katana":
                        push = AppPushEnum.FaceBook;
                        name = "FaceBook";
                        break;
                    default:
                        break;
                }
                AppPush appPush = new AppPush();
                appPush.setPushEnum(push);
                // Each device write gets its own info id.
                appPush.setInfoId(DeviceHelper.nextInfoId());
                appPush.setPushName(name);
                appPush.setContent(content);
                // One push can become several frames; writes are spaced 50 ms apart, so three
                // frames take about 150 ms per device, devices in turn.
                for (byte[] data : Lorretra.getMrdSend().appPush(appPush).getDataList()) {
                    bt.sendBytes(data);
                    SystemClock.sleep(50L);
                }
            }
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
        try {
            final String pkgName = sbn.getPackageName();
            Notification notification = sbn.getNotification();
            String title = "";
            String content = "";
            // Missing extras leave title and content empty; an empty content is still pushed.
            if (notification.extras != null) {
                title = notification.extras.getCharSequence("android.title", "").toString();
                content = notification.extras.getCharSequence("android.text", "").toString();
            }
            String tickerText = "";

            CharSequence charSequence = notification.tickerText;
            if (charSequence != null) {
                tickerText = charSequence.toString();
            }

            String message = "packageName: " + pkgName + "\ntitle: " + title + "\ncontent: " + content + "\ntickerText: " + tickerText;
            final String body = content;
            // A new thread per notification, so no ordering is kept between notifications.
            new Thread(() -> {
                pushToDevice(pkgName, body);
            }).start();
        } catch (Exception e) {
            Logger3.log("不可解析的通知");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
