package com.solrerel.voice.util;

import android.content.Context;
import android.os.PowerManager;

/** Lights the screen while an alarm or a voice message needs it, and lets it go off again. */
public final class PowUtil {

    private static PowerManager.WakeLock screenLock;

    private PowUtil() {
    }

    @SuppressWarnings("deprecation")
    public static synchronized void screenOn(Context context) {
        if (screenLock != null && screenLock.isHeld()) return;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        screenLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "voice:screen");
        screenLock.acquire(60_000L);
    }

    public static synchronized void screenOff(Context context) {
        releaseScreenWakeLock();
    }

    public static synchronized void releaseScreenWakeLock() {
        if (screenLock != null && screenLock.isHeld()) screenLock.release();
        screenLock = null;
    }
}
