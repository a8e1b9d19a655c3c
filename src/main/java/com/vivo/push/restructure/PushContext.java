/*
 * Keeps one process-wide set of push collaborators that init builds from the first non-null
 * Context it receives. A single PushStorage over a ServiceHelper acts as the cache and also backs
 * LocalPushStore. The PushAgent client is built from the database and that same cache. Every
 * getter returns null until init has run, and later init calls change nothing.
 */
package com.vivo.push.restructure;

import android.content.Context;

import com.vivo.push.PushAgent;
import com.vivo.push.PushClient;
import com.vivo.push.database.PushDatabase;
import com.vivo.push.restructure.core.DefaultHandler;
import com.vivo.push.restructure.core.PushCache;
import com.vivo.push.restructure.core.PushHandler;
import com.vivo.push.restructure.core.PushStorage;
import com.vivo.push.restructure.messagenode.MessageQueue;
import com.vivo.push.restructure.store.LocalPushStore;
import com.vivo.push.restructure.store.PushStore;
import com.vivo.push.util.ServiceHelper;

/**
 * 推送上下文管理类
 */
public final class PushContext {

    public static PushContext getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private Context context;

    private PushStore store;

    private PushHandler handler;

    private MessageQueue queue;

    private PushDatabase database;

    private PushCache cache;

    private PushClient client;

    private PushContext() {

    }

    /**
     * A null context is ignored and leaves the instance uninitialized. Only the first non-null
     * call wires the objects, so a context passed later is dropped.
     */
    public synchronized void init(Context context) {
        if (context == null) {
            return;
        }
        if (this.context == null) {
            this.context = context;

            PushStorage storage = new PushStorage(new ServiceHelper(this.context));
            this.cache = storage;
            this.store = new LocalPushStore(storage);
            this.queue = new MessageQueue();
            this.handler = new DefaultHandler();
            this.database = new PushDatabase(this.context);
            // getCache re-enters this object's lock, which init already holds, and returns the
            // cache assigned a few lines above.
            this.client = new PushAgent(this.database, getCache());
        }
    }

    public synchronized Context getContext() {
        return this.context;
    }

    public PushStore getStore() {
        return this.store;
    }

    public MessageQueue getQueue() {
        return this.queue;
    }

    public synchronized PushCache getCache() {
        return this.cache;
    }

    public PushHandler getHandler() {
        return this.handler;
    }

    public PushDatabase getDatabase() {
        return this.database;
    }

    public PushClient getClient() {
        return this.client;
    }

    public static final class SingletonHolder {
        static PushContext INSTANCE = new PushContext();
    }
}
