package unnamed;

import android.app.NotificationChannel;

/** Builds notification channels. */
public final class ChannelFactory {

    private ChannelFactory() {
    }

    public static NotificationChannel create(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static NotificationChannel newChannel(String id, CharSequence name, int importance) {
        return create(id, name, importance);
    }

    public static NotificationChannel createChannel(String id, CharSequence name, int importance) {
        return create(id, name, importance);
    }
}
