/*
 * Reports a failed task to a FailureListener on a given executor, and ignores tasks that succeeded
 * or were canceled. The listener is read under the lock when the Runnable runs, not when the task
 * completes, and a null listener means no call is made.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class TaskCompleteListener implements TaskCompletionCallback {
    public final Object lock;
    public FailureListener task;
    public Executor executor;

    public TaskCompleteListener(Executor executor, FailureListener task) {
        this.lock = new Object();
        this.task = task;
        this.executor = executor;
    }

    /**
     * The Runnable in onComplete uses these to read the lock and the current listener.
     */
    public static Object getLock(TaskCompleteListener listener) {
        return listener.lock;
    }

    public static FailureListener getTask(TaskCompleteListener listener) {
        return listener.task;
    }

    @Override
    public final void onComplete(final PendingTask completedTask) {
        if (completedTask.isSuccessful() || completedTask.isCanceled()) {
            return;
        }
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Holding the lock during the null check and the call means two failure deliveries
                // from this listener never run onFailure at the same time.
                synchronized (TaskCompleteListener.getLock(TaskCompleteListener.this)) {
                    if (TaskCompleteListener.getTask(TaskCompleteListener.this) != null) {
                        TaskCompleteListener.getTask(TaskCompleteListener.this).onFailure(completedTask.getException());
                    }
                }
            }
        });
    }
}
