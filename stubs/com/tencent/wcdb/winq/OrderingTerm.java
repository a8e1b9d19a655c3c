// Stand-in for the WCDB database library (com.tencent.wcdb 2.x), which the registry does not serve
// and whose native code does not load on the JVM: the members the app calls, doing the SQL work
// over android.database.sqlite.
package com.tencent.wcdb.winq;

/**
 * A column with its sort direction, as used in ORDER BY.
 */
public class OrderingTerm {
    private final Column column;
    private final Order order;

    public OrderingTerm(Column column, Order order) {
        this.column = column;
        this.order = order;
    }

    public String getDescription() {
        return column.getDescription() + (order == Order.Desc ? " DESC" : " ASC");
    }
}
