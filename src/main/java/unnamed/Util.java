/*
 * Holds one static method that does nothing.
 */
package unnamed;

public abstract class Util {
    public static void noOp() {
    }
}
