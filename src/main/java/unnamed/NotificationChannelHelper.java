/*
 * Creates the default push notification channel once per install, on Android O and later.
 * ensurePushChannel hands the work to ThreadUtils.execute, skips it when PushSettings records the
 * channel as made, and stores whether createChannel succeeded, so a failed attempt is tried again
 * on the next call.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

public class NotificationChannelHelper {
    public void ensurePushChannel(final Context context) {
        // Notification channels exist only from Android O (API 26) on
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (PushSettings.getInstance().isDefaultChannelCreated()) {
                    return;
                }
                // An empty string resource falls back to a fixed English name so the channel never
                // gets a blank label.
                String channel = context.getString(StringResources.system_default_channel);
                if (TextUtils.isEmpty(channel)) {
                    channel = "System Default Channel";
                }
                // Importance 3 is the platform's default notification importance level.
                boolean ret = createChannel(context, "Heytap PUSH", channel, 3);
                // Storing false on failure leaves the flag unset, allowing a retry later.
                PushSettings.getInstance().setDefaultChannelCreated(ret);
            }
        });
    }

    public final boolean createChannel(Context context, String channelId, String channelName, int importance) {
        if (context == null) {
            return false;
        }
        // "notification" is the platform name of the notification system service.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
        if (notificationManager == null) {
            return false;
        }
        notificationManager.createNotificationChannel(ChannelFactory.newChannel(channelId, channelName, importance));
        return true;
    }
}
