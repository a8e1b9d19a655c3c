/*
 * Forwards a throwable and its handler context to ErrorDispatcher.handleError, doing nothing else
 * itself.
 */
package unnamed;

public abstract class ErrorReporter {

    public static final void reportError(HandlerContext uncaughtExceptionHandler, Throwable throwable) {
        ErrorDispatcher.handleError(uncaughtExceptionHandler, throwable);
    }
}
