/*
 * Keeps one EventLoop per thread. current() creates and stores a loop on first use,
 * currentOrNull() only reads it, and set() and reset() replace or clear the calling thread's loop.
 */
package unnamed;

public final class EventLoopHolder {
    public static final EventLoopHolder instance = new EventLoopHolder();
    public static final ThreadLocal<EventLoop> eventLoop = ThreadLocalFactory.create(new NamedThreadFactory("ThreadLocalEventLoop"));

    public final EventLoop currentOrNull() {
        return (EventLoop) eventLoop.get();
    }

    public final EventLoop current() {
        ThreadLocal threadLocal = eventLoop;
        EventLoop eventLoop = (EventLoop) threadLocal.get();
        if (eventLoop == null) {
            // The loop is created lazily on a thread's first call, so later calls on that thread
            // return this same stored loop.
            eventLoop = EventLoopFactory.createEventLoop();
            threadLocal.set(eventLoop);
        }
        return eventLoop;
    }

    public final void reset() {
        eventLoop.set(null);
    }

    public final void set(EventLoop eventLoop) {
        EventLoopHolder.eventLoop.set(eventLoop);
    }
}
