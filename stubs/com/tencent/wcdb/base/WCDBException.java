// Stand-in for the WCDB database library (com.tencent.wcdb 2.x), which the registry does not serve
// and whose native code does not load on the JVM: the members the app calls, doing the SQL work
// over android.database.sqlite.
package com.tencent.wcdb.base;

/**
 * An error raised by a database operation.
 */
public class WCDBException extends RuntimeException {
    public WCDBException(String message, Throwable cause) {
        super(message, cause);
    }
}
