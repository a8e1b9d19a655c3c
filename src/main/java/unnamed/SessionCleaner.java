package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.model.db.DBManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Ends temporary chat sessions (opened by scanning a temporary QR code) when their time is up: a
 * session scheduled for a user is removed (its tag deleted) after the given number of seconds,
 * unless it is cancelled or removed first.
 */
public class SessionCleaner {
    private static final SessionCleaner INSTANCE = new SessionCleaner();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Long, Runnable> pending = new HashMap<>();

    public static SessionCleaner getInstance() {
        return INSTANCE;
    }

    /** Ends the user's session after the given number of seconds, replacing an earlier schedule. */
    public synchronized void schedule(long userId, long seconds) {
        cancel(userId);
        Runnable end = () -> {
            synchronized (SessionCleaner.this) {
                pending.remove(userId);
            }
            remove(userId);
        };
        pending.put(userId, end);
        handler.postDelayed(end, seconds * 1000L);
    }

    public void scheduleCleanup(long userId, long seconds) {
        schedule(userId, seconds);
    }

    /** Drops the user's schedule; the session stays. */
    public synchronized void cancel(long userId) {
        Runnable end = pending.remove(userId);
        if (end != null) {
            handler.removeCallbacks(end);
        }
    }

    public void cancelCleanup(long userId) {
        cancel(userId);
    }

    /** Ends the user's session now. */
    public void remove(long userId) {
        cancel(userId);
        new DBManager(EvdenexIMApp.getInstance().getAppContext()).getTagDao().delete(userId);
    }

    public void clear(long userId) {
        remove(userId);
    }

    public void clearSession(long userId) {
        remove(userId);
    }

    /** Drops every schedule (logout); the sessions are left to the next account's data. */
    public synchronized void clear() {
        for (Runnable end : pending.values()) {
            handler.removeCallbacks(end);
        }
        pending.clear();
    }

    public void clearAll() {
        clear();
    }
}
