package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Small array helpers.
 */
public final class ArrayUtils {

    private ArrayUtils() {
    }

    /** Bytes from start (inclusive) to end (exclusive). */
    public static byte[] subArray(byte[] data, int start, int end) {
        return Arrays.copyOfRange(data, start, end);
    }

    public static byte[] copyOfRange(byte[] data, int from, int to) {
        return Arrays.copyOfRange(data, from, to);
    }

    /** A mutable list of the given items. */
    @SafeVarargs
    public static <T> ArrayList<T> toList(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}
