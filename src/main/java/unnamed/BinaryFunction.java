/*
 * Contract for a function that combines two objects into one result.
 */
package unnamed;

public interface BinaryFunction {
    Object apply(Object first, Object second);
}
