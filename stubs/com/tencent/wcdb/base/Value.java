// Stand-in for the WCDB database library (com.tencent.wcdb 2.x), which the registry does not serve
// and whose native code does not load on the JVM: the members the app calls, doing the SQL work
// over android.database.sqlite.
package com.tencent.wcdb.base;

/**
 * One value read from a result row: NULL, an integer, a real, text or a blob.
 */
public class Value {
    private final Object value;

    public Value(Object value) {
        this.value = value;
    }

    public boolean getBool() {
        return getLong() != 0;
    }

    public int getInt() {
        return (int) getLong();
    }

    public long getLong() {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        } else if (value instanceof String) {
            try {
                return (long) Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public String getText() {
        if (value == null) {
            return null;
        } else if (value instanceof byte[]) {
            return new String((byte[]) value);
        }
        return String.valueOf(value);
    }

    @Override
    public String toString() {
        return getText();
    }
}
