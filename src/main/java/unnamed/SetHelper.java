/*
 * Provides set helpers: HashSet factories, removal of every element of a collection from a set,
 * and an AbstractSet base whose removeAll and retainAll go through null-checked paths. removeAllOf
 * picks one of two removal loops by comparing sizes, and both loops return whether anything was
 * removed.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class SetHelper {
    public static boolean removeEachOf(Set<?> set, Iterator<?> it) {
        boolean modified = false;
        while (it.hasNext()) {
            // Using |= rather than || means every element is still removed after the first
            // success.
            modified |= set.remove(it.next());
        }
        return modified;
    }

    public static abstract class ImprovedAbstractSet<E> extends AbstractSet<E> {
        @Override
        public boolean removeAll(Collection<?> c) {
            return SetHelper.removeAllOf(this, c);
        }

        @Override
        public boolean retainAll(Collection<?> c) {
            // A null collection is rejected by NullChecks before the inherited retainAll runs.
            return super.retainAll((Collection) NullChecks.checkNotNull(c));
        }
    }

    public static <E> HashSet<E> newHashSet() {
        return new HashSet<>();
    }

    public static <E> HashSet<E> newHashSetWithCapacity(int capacity) {
        // The expected element count passes through HashCapacity.capacity before it is used to
        // size the HashSet.
        return new HashSet<>(HashCapacity.capacity(capacity));
    }

    public static boolean removeAllOf(Set<?> set, Collection<?> c) {
        NullChecks.checkNotNull(c);
        if (c instanceof UniqueCollection) {
            // A UniqueCollection is swapped for its Set view, so the size comparison below can
            // treat it as a Set.
            c = ((UniqueCollection) c).toSet();
        }
        // Iterate over the smaller side: walk this set when the other set is larger.
        return ((c instanceof Set) && c.size() > set.size()) ? IteratorUtils.removeAll(set.iterator(), c) : removeEachOf(set, c.iterator());
    }
}
