/*
 * Declares a source of one string key and its string value.
 */
package unnamed;

public interface KeyValueSource {
    String getKey();

    String getValue();
}
