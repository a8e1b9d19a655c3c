/*
 * Keeps a stack of values for each key, with keys ordered in a circular doubly linked list around
 * a sentinel head and found through a hash map. get moves its key to the front and pops the newest
 * value, put appends new keys at the back, and removeLast takes a value from the back, discarding
 * emptied keys on the way. A key object passed in when an equal key is already stored is released,
 * and the stored one is kept.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupedLinkedMap {

    /**
     * Sentinel whose next is the most recently fetched entry and whose prev is the least recently
     * used; it links to itself when the map is empty.
     */
    public final Entry head = new Entry();

    public final Map entryMap = new HashMap();

    public static void unlink(Entry entry) {
        Entry prev = entry.prev;
        prev.next = entry.next;
        entry.next.prev = prev;
    }

    public static void link(Entry entry) {
        entry.next.prev = entry;
        entry.prev.next = entry;
    }

    /**
     * A key never seen gets an empty entry, so the result is null, yet the key stays recorded at
     * the front.
     */
    public Object get(Releasable key) {
        Entry entry = (Entry) this.entryMap.get(key);
        if (entry == null) {
            entry = new Entry(key);
            this.entryMap.put(key, entry);
        } else {
            key.release();
        }
        moveToHead(entry);
        return entry.pop();
    }

    public final void moveToHead(Entry entry) {
        unlink(entry);
        Entry headEntry = this.head;
        entry.prev = headEntry;
        entry.next = headEntry.next;
        link(entry);
    }

    public final void moveToTail(Entry entry) {
        unlink(entry);
        Entry headEntry = this.head;
        entry.prev = headEntry.prev;
        entry.next = headEntry;
        link(entry);
    }

    public void put(Releasable key, Object value) {
        Entry entry = (Entry) this.entryMap.get(key);
        if (entry == null) {
            entry = new Entry(key);
            moveToTail(entry);
            this.entryMap.put(key, entry);
        } else {
            key.release();
        }
        entry.add(value);
    }

    public Object removeLast() {
        // unlink leaves entry.prev intact, so stepping to entry.prev after dropping an empty entry
        // still moves on toward the head.
        for (Entry entry = this.head.prev; !entry.equals(this.head); entry = entry.prev) {
            Object value = entry.pop();
            if (value != null) {
                return value;
            }
            unlink(entry);
            this.entryMap.remove(entry.key);
            ((Releasable) entry.key).release();
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("GroupedLinkedMap( ");
        boolean hasEntries = false;
        for (Entry entry = this.head.next; !entry.equals(this.head); entry = entry.next) {
            hasEntries = true;
            sb.append('{');
            sb.append(entry.key);
            sb.append(':');
            sb.append(entry.size());
            sb.append("}, ");
        }
        if (hasEntries) {
            // Drops the trailing ", ", giving for example GroupedLinkedMap( {a:2}, {b:1} ).
            sb.delete(sb.length() - 2, sb.length());
        }
        return sb.append(" )").toString();
    }

    public static class Entry {
        public final Object key;

        public Entry next;

        public Entry prev;
        public List values;

        public Entry() {
            this(null);
        }

        public void add(Object value) {
            if (this.values == null) {
                this.values = new ArrayList();
            }
            this.values.add(value);
        }

        /**
         * Returns the most recently added value (last in, first out), or null when the list is
         * missing or empty.
         */
        public Object pop() {
            int size = size();
            if (size > 0) {
                return this.values.remove(size - 1);
            }
            return null;
        }

        public int size() {
            List list = this.values;
            if (list != null) {
                return list.size();
            }
            return 0;
        }

        /**
         * A new entry points to itself, so the first unlink in moveToHead or moveToTail touches
         * only that entry.
         */
        public Entry(Object key) {
            this.next = this;
            this.prev = this;
            this.key = key;
        }
    }
}
