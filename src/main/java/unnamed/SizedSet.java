/*
 * AbstractSet base whose size() is final and delegates to getSize. It forces subclasses to
 * implement add, which AbstractCollection would otherwise reject with
 * UnsupportedOperationException.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Set;

public abstract class SizedSet extends AbstractSet implements Set, CollectionMarker {
    public SizedSet() {
    }

    public abstract int getSize();

    @Override
    public final int size() {
        return this.getSize();
    }

    @Override
    public abstract boolean add(Object object);
}
