// Stand-in for the WCDB database library (com.tencent.wcdb 2.x), which the registry does not serve
// and whose native code does not load on the JVM: the members the app calls, doing the SQL work
// over android.database.sqlite.
package com.tencent.wcdb.winq;

/**
 * A column named in a condition, a column definition or an ordering.
 */
public class Column extends ExpressionOperable {
    private final String name;

    public Column(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return quote(name);
    }

    public OrderingTerm order(Order order) {
        return new OrderingTerm(this, order);
    }

    static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
