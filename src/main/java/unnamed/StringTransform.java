/*
 * A single-method mapping from one string to another; it can be implemented with a lambda.
 */
package unnamed;

public interface StringTransform {
    String transform(String input);
}
