/*
 * A Nullable2 that reports itself as not empty, yet always returns null as its value.
 */
package unnamed;

public class NullValue implements Nullable2 {
    public NullValue() {
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public String getValue() {
        return null;
    }
}
