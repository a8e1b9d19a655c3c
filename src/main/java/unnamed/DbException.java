/*
 * Checked exception type that pairs a message with its causing throwable.
 */
package unnamed;

public class DbException extends Exception{

    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
