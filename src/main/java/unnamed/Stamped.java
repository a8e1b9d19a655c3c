/*
 * Exposes an integer code and a long timestamp.
 */
package unnamed;

public interface Stamped {

    int getCode();

    long getTimestamp();
}
