package unnamed;

import android.content.Context;
import android.os.PowerManager;

/**
 * A partial wake lock under a tag.
 */
public final class WakeLockHelper {
    private final PowerManager.WakeLock wakeLock;

    private WakeLockHelper(PowerManager.WakeLock wakeLock) {
        this.wakeLock = wakeLock;
    }

    public static WakeLockHelper create(Context context, String tag) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return new WakeLockHelper(pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag));
    }

    public void setReferenceCounted(boolean value) {
        wakeLock.setReferenceCounted(value);
    }

    public void acquire() {
        wakeLock.acquire();
    }

    public void release() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
