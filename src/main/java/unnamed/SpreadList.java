/*
 * Collects single elements and expanded spread arguments, in call order, into one list that
 * toArray copies out.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public class SpreadList {
    public final ArrayList<Object> items;

    public SpreadList(int initialSize) {
        this.items = new ArrayList<Object>(initialSize);
    }

    public void add(Object element) {
        items.add(element);
    }

    public void addSpread(Object spread) {
        if(spread == null) return;
        // Object[] is checked first, so primitive arrays such as int[] match no branch and throw.
        // Collection comes before Iterable so that collections take the bulk addAll.
        if(spread instanceof Object[]) {
            final Object[] array = (Object[])spread;
            if(array.length > 0) {
                items.ensureCapacity(this.items.size() + array.length);
                Collections.addAll(this.items, array);
            }
        }
        else if(spread instanceof Collection<?>) {
            this.items.addAll((Collection<?>)spread);
        }
        else if(spread instanceof Iterable) {
            for(Object item: (Iterable<?>)spread)
                this.items.add(item);
        }
        else if(spread instanceof Iterator) {
            // A passed Iterator is consumed by this call.
            for(Iterator<?> i = (Iterator)spread; i.hasNext(); )
                this.items.add(i.next());
        }
        else {
            // Any other non-null type, for example a String, ends here.
            throw new UnsupportedOperationException(
                "Don't know how to spread " + spread.getClass()
            );
        }
    }

    public int size() {
        return items.size();
    }

    public Object[] toArray(Object[] array) {
        return items.toArray(array);
    }
}
