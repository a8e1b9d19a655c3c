/*
 * Decides whether two Object arrays hold equal contents, position by position, recursing into
 * nested Object arrays and comparing primitive arrays of the same component type with
 * java.util.Arrays.equals. Every other pair of elements goes to EqualityUtils.areEqual.
 */
package unnamed;

import java.util.Arrays;

/**
 * Array utility methods.
 */
public abstract class ArrayUtils2 extends BaseUtils {

    public static boolean deepEquals(Object[] array1, Object[] array2) {
        // The same reference, including both null, is equal without looking at any element.
        if (array1 == array2) {
            return true;
        }

        // One null side or differing lengths can never match.
        if (array1 == null || array2 == null || array1.length != array2.length) {
            return false;
        }

        for (int i = 0, length = array1.length; i < length; i++) {
            Object v1 = array1[i];
            Object v2 = array2[i];

            // Identical element references, including two nulls, need no further check.
            if (v1 == v2) {
                continue;

            } else if (v1 == null || v2 == null) {
                return false;

            } else if (v1 instanceof Object[] && v2 instanceof Object[]) {
                // Nested Object arrays recurse, so {{1, 2}} and {{1, 2}} compare equal even though
                // their inner arrays are distinct objects.
                if (!deepEquals((Object[]) v1, (Object[]) v2)) {
                    return false;
                }

            } else if (v1 instanceof byte[] && v2 instanceof byte[]) {
                if (!Arrays.equals((byte[]) v1, (byte[]) v2)) {
                    return false;
                }

            } else if (v1 instanceof short[] && v2 instanceof short[]) {
                if (!Arrays.equals((short[]) v1, (short[]) v2)) {
                    return false;
                }

            } else if (v1 instanceof int[] && v2 instanceof int[]) {
                if (!Arrays.equals((int[]) v1, (int[]) v2)) {
                    return false;
                }

            } else if (v1 instanceof long[] && v2 instanceof long[]) {
                if (!Arrays.equals((long[]) v1, (long[]) v2)) {
                    return false;
                }

            } else if (v1 instanceof float[] && v2 instanceof float[]) {
                if (!Arrays.equals((float[]) v1, (float[]) v2)) {
                    return false;
                }

            } else if (v1 instanceof double[] && v2 instanceof double[]) {
                if (!Arrays.equals((double[]) v1, (double[]) v2)) {
                    return false;
                }

            } else if (v1 instanceof char[] && v2 instanceof char[]) {
                if (!Arrays.equals((char[]) v1, (char[]) v2)) {
                    return false;
                }

            } else if (v1 instanceof boolean[] && v2 instanceof boolean[]) {
                if (!Arrays.equals((boolean[]) v1, (boolean[]) v2)) {
                    return false;
                }

            } else {
                // Reached for non-array values and for arrays whose types differ, such as an int[]
                // against a long[], because no branch above matches such a pair.
                if (!EqualityUtils.areEqual(v1, v2)) {
                    return false;
                }
            }
        }

        return true;
    }
}
