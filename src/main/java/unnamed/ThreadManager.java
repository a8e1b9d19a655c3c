/*
 * Keeps one lazily built ThreadManager whose pool comes from w.b with a fixed name. destroy calls
 * g() on that pool, prints rather than rethrows any Throwable, then nulls pool and instance so a
 * later getInstance builds a new one. cancelTask and removeTask also print failures instead of
 * throwing.
 */
package unnamed;

import com.amap.api.col._3sl.i1;
import com.amap.api.col._3sl.w;

/**
 * 多线程管理工具类
 */
public class ThreadManager {
    public static volatile ThreadManager instance;
    public i1 pool = null;

    /**
     * 创建对象
     */
    public ThreadManager() {
        this.pool = w.b("AMapThreadUtil");
    }

    /**
     * 获取管理对象单例模式
     * @return ThreadManager 对象
     */
    public static ThreadManager getInstance(){
        // Double-checked locking: the volatile field makes the unlocked check see a fully built
        // object, and the check inside the lock stops two threads both constructing one.
        if (instance == null) {
            synchronized (ThreadManager.class) {
                if (instance == null) {
                    instance = new ThreadManager();
                }
            }
        }
        return instance;
    }

    /**
     * 销毁资源
     */
    public static void destroy(){
        if(instance != null){
            try {
                if (instance.pool != null) {
                    instance.pool.g();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            instance.pool = null;
            instance = null;
        }
    }

    /**
     * Cancel task
     * @param runnable 待取消任务
     */
    public static void cancelTask(ThreadTask runnable) {
        try {
            if (runnable != null) {
                runnable.cancelTask();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 将任务交给线程池处理
     * @param runnable 任务
     */
    public final void removeTask(ThreadTask runnable) {
        try {
            pool.b(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
