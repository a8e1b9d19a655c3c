/*
 * Wraps a ResultTaskImpl so producers settle it with a result or an exception while callers read
 * it as a ResultTask.
 */
package unnamed;

public class AsyncResult {
    public final ResultTaskImpl deferred = new ResultTaskImpl();

    public ResultTask getDeferred() {
        return deferred;
    }

    public void fail(Exception ex) {
        deferred.setException(ex);
    }

    public void complete(Object result) {
        deferred.setResult(result);
    }
}
