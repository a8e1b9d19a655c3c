package unnamed;

/**
 * Static helpers returning their argument unchanged, or always null.
 */
public abstract class ObjectUtils {
    public static Object identity(Object value) {
        return value;
    }

    public static Object nullValue() {
        return null;
    }
}
