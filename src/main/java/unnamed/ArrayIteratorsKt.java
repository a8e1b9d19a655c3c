/*
 * Returns an ArrayIterator over the given array after passing it to checkNotNull.
 */
package unnamed;

import java.util.Iterator;

public abstract class ArrayIteratorsKt {
    public static final Iterator iterator(Object[] objArr) {
        ObjectUtils2.checkNotNull(objArr, "array");
        return new ArrayIterator(objArr);
    }
}
