package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The app's shared executors: one pool for background work and the main thread. */
public class AppExecutors {
    private static volatile AppExecutors instance;

    private final ExecutorService background = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Executor mainThread = mainHandler::post;

    public static AppExecutors getInstance() {
        if (instance == null) {
            synchronized (AppExecutors.class) {
                if (instance == null) {
                    instance = new AppExecutors();
                }
            }
        }
        return instance;
    }

    public static AppExecutors get() {
        return getInstance();
    }

    public ExecutorService background() {
        return background;
    }

    public ExecutorService backgroundExecutor() {
        return background;
    }

    public ExecutorService diskIO() {
        return background;
    }

    public ExecutorService diskIo() {
        return background;
    }

    public ExecutorService getBackgroundExecutor() {
        return background;
    }

    public ExecutorService getExecutor() {
        return background;
    }

    public ExecutorService getIoExecutor() {
        return background;
    }

    public ExecutorService getWorkExecutor() {
        return background;
    }

    public ExecutorService io() {
        return background;
    }

    public ExecutorService ioExecutor() {
        return background;
    }

    public ExecutorService workExecutor() {
        return background;
    }

    public Executor mainThread() {
        return mainThread;
    }
}
