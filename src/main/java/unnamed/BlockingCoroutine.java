/*
 * A coroutine that a thread waits on by running an event loop on that same thread. joinBlocking
 * holds the loop's use count, processes events and parks between them until the coroutine
 * completes. It then returns the unboxed result or rethrows the failure cause. wakeBlockedThread
 * unparks the waiting thread so it rechecks completion; the blockedThread field is the state the
 * two methods share.
 */
package unnamed;

import java.util.concurrent.locks.LockSupport;

public final class BlockingCoroutine<T> extends AbstractCoroutine<T> {
    public final Thread blockedThread;
    public final EventLoop eventLoop;

    @Override
    public boolean isScopedCoroutine() {
        return true;
    }

    public BlockingCoroutine(CoroutineContext coroutineContext, Thread thread, EventLoop eventLoop) {
        super(coroutineContext, true, true);
        this.blockedThread = thread;
        this.eventLoop = eventLoop;
    }

    @Override
    public void wakeBlockedThread(Object obj) {
        // Unparking is skipped when called on the blocked thread itself, because that thread is
        // running and not parked.
        if (!ObjectUtils2.areEqual(Thread.currentThread(), this.blockedThread)) {
            Thread thread = this.blockedThread;
            Tracing.mark();
            LockSupport.unpark(thread);
        }
    }

    public final Object joinBlocking() {
        Tracing.mark();
        try {
            EventLoop eventLoop = this.eventLoop;
            if (eventLoop != null) {
                // Paired with the decrement in the finally block, so the use count is restored
                // even when the loop exits by an interrupt.
                EventLoop.incrementUseCountDefault(eventLoop, false, 1, null);
            }
            try {
                while (true) {
                    // Thread.interrupted clears the flag. The coroutine is cancelled with the same
                    // exception that is then thrown out of joinBlocking.
                    if (Thread.interrupted()) {
                        InterruptedException interruptedException = new InterruptedException();
                        cancelWith(interruptedException);
                        throw interruptedException;
                    }
                    EventLoop eventLoop2 = this.eventLoop;
                    // The returned value becomes the park timeout in nanoseconds. With no event
                    // loop it is Long.MAX_VALUE, so the thread waits for wakeBlockedThread.
                    long S = eventLoop2 != null ? eventLoop2.processNextEvent() : Long.MAX_VALUE;
                    // Completion is checked after processing an event, so an event that finished
                    // the coroutine never leads to one more park. A wakeup without completion
                    // simply loops again.
                    if (isCompleted()) {
                        break;
                    }
                    Tracing.mark();
                    LockSupport.parkNanos(this, S);
                }
            } finally {
                EventLoop eventLoop3 = this.eventLoop;
                if (eventLoop3 != null) {
                    EventLoop.decrementUseCountDefault(eventLoop3, false, 1, null);
                }
            }
        } catch (InterruptedException interruptedException) {
            // Rethrows the checked InterruptedException unchanged, without wrapping it or
            // declaring it.
            throw BlockingCoroutine.<RuntimeException>sneakyThrow(interruptedException);
        } finally {
            Tracing.mark();
        }
        // An exceptional final state rethrows its cause. Any other state is returned as the
        // result.
        Object obj = JobStateUtil.unbox(getState());
        CompletedExceptionally completedExceptionally = obj instanceof CompletedExceptionally ? (CompletedExceptionally) obj : null;
        if (completedExceptionally != null) {
            throw BlockingCoroutine.<RuntimeException>sneakyThrow(completedExceptionally.cause);
        }
        return obj;
    }

    // Rethrows a checked throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
