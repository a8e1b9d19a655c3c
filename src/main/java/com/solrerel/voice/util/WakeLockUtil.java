/*
 * Wraps one partial wake lock, which keeps the CPU running while the screen may turn off; each get
 * call builds a new wrapper with its own lock, and the other methods pass through to it.
 */
package com.solrerel.voice.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;

public class WakeLockUtil {
    private PowerManager.WakeLock mWakeLock;

    @SuppressLint("InvalidWakeLockTag")
    private WakeLockUtil(Context context, String tag) {//参数是 PowerManager.WakeLock.getName()
        if (mWakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
        }
    }

    public static WakeLockUtil get(Context context, String tag) {
        return new WakeLockUtil(context, tag);
    }

    public void setReferenceCounted(boolean value) {
        mWakeLock.setReferenceCounted(value);
    }

    @SuppressLint("WakelockTimeout")
    public void acquire() {
        mWakeLock.acquire();
    }

    public void acquire(long timeout) {
        mWakeLock.acquire(timeout);
    }

    public void release() {
        // Releases only while the lock is held, so an extra release, or one after a timed acquire
        // has run out, does nothing instead of throwing.
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }
}
