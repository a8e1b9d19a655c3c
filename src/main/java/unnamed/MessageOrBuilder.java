/*
 * Exposes a type's default instance and an initialization check.
 */
package unnamed;

public interface MessageOrBuilder {
    MessageInstance getDefaultInstanceForType();

    boolean isInitialized();
}
