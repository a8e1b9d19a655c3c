// Stand-in for the recognizer's task (ML Kit's model does not run on this JVM): it completes once
// with a result or an error; listeners added with e (success) and d (failure) run on the main
// thread, also when added after completion.
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class tj4 {

    public interface c {
        void a(rl4 result);
    }

    public interface f {
        void a(Exception e);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<c> successListeners = new ArrayList<>();
    private final List<f> failureListeners = new ArrayList<>();
    private boolean complete;
    private rl4 result;
    private Exception error;

    /** Whether the task has completed. */
    public synchronized boolean i() {
        return complete;
    }

    public synchronized tj4 e(Activity activity, c listener) {
        if (complete) {
            if (error == null) {
                main.post(() -> listener.a(result));
            }
        } else {
            successListeners.add(listener);
        }
        return this;
    }

    public synchronized tj4 d(Activity activity, f listener) {
        if (complete) {
            if (error != null) {
                main.post(() -> listener.a(error));
            }
        } else {
            failureListeners.add(listener);
        }
        return this;
    }

    synchronized void succeed(rl4 value) {
        complete = true;
        result = value;
        for (c l : successListeners) {
            main.post(() -> l.a(value));
        }
        successListeners.clear();
        failureListeners.clear();
    }

    synchronized void fail(Exception e) {
        complete = true;
        error = e;
        for (f l : failureListeners) {
            main.post(() -> l.a(e));
        }
        successListeners.clear();
        failureListeners.clear();
    }
}
