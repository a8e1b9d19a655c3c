/*
 * Static helpers that create, cancel and query coroutine scopes. newScopeWithContext and
 * newDefaultScope always give the scope a Job, which cancelScope needs: it throws
 * IllegalStateException for a scope whose context has none. isScopeActive and ensureActive read
 * the same context, and extendScope merges extra elements into it.
 */
package unnamed;

import java.util.concurrent.CancellationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ScopeUtilsKt {
    public static final CoroutineScope newScopeWithContext(@NotNull CoroutineContext context) {
        CoroutineContext scopeContext;
        // Without a Job a new parentless one is added (mask 1 of the default bridge leaves the
        // parent null), so the scope can later be cancelled.
        if (context.get(Job.Key) == null) {
            scopeContext = context.plus(JobKt.Job$default(null, 1, null));
        } else {
            scopeContext = context;
        }

        return (CoroutineScope)(new ContextScope(scopeContext));
    }

    @NotNull
    public static final CoroutineScope newDefaultScope() {
        // With a SupervisorJob, one child's failure does not cancel the scope or its other
        // children.
        return new ContextScope(SupervisorKt.SupervisorJob$default(null, 1, null).plus(Dispatchers.c()));
    }

    public static final void cancelScope(@NotNull CoroutineScope scope, @Nullable CancellationException cause) {
        Job job = (Job)scope.getCoroutineContext().get(Job.Key);
        if (job == null) {
            throw new IllegalStateException(("Scope cannot be cancelled because it does not have a job: " + scope).toString());
        } else {
            job.cancel(cause);
        }
    }

    // Default-argument bridge: bit 0 of the mask means the cause was omitted.
    public static void cancelScope$default(CoroutineScope scope, CancellationException cause, int mask, Object handler) {
        if ((mask & 1) != 0) {
            cause = (CancellationException)null;
        }

        cancelScope(scope, cause);
    }

    @Nullable
    public static final Object runScoped(@NotNull Function2 block, @NotNull Continuation completion) {
        ScopeCoroutine coroutine = new ScopeCoroutine(completion.getContext(), completion);
        Object result = UndispatchedKt.b(coroutine, coroutine, block);
        // Returning the COROUTINE_SUSPENDED marker tells the caller that block suspended;
        // otherwise result is block's own value.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            DebugProbesKt.c(completion);
        }

        return result;
    }

    public static final void ensureActive(@NotNull CoroutineScope scope) {
        JobKt.j(scope.getCoroutineContext());
    }

    public static final boolean isScopeActive(@NotNull CoroutineScope scope) {
        Job job = (Job)scope.getCoroutineContext().get(Job.Key);
        // A scope without a Job counts as active.
        return job != null ? job.isActive() : true;
    }

    public static final CoroutineScope extendScope(@NotNull CoroutineScope scope, @NotNull CoroutineContext context) {
        // Elements of context replace same-key ones, e.g. passing a new Job detaches the result
        // from the scope's Job.
        return new ContextScope(scope.getCoroutineContext().plus(context));
    }
}
