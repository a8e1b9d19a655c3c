/*
 * Holds one static method that does nothing when called.
 */
package unnamed;

public abstract class NoOpUtil {
    public static void noop() {
    }
}
