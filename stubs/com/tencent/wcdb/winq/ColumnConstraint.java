// Stand-in for the WCDB database library (com.tencent.wcdb 2.x), which the registry does not serve
// and whose native code does not load on the JVM: the members the app calls, doing the SQL work
// over android.database.sqlite.
package com.tencent.wcdb.winq;

/**
 * A constraint on one column; only a default value is used here.
 */
public class ColumnConstraint {
    private String sql = "";

    public ColumnConstraint defaultTo(long value) {
        sql = "DEFAULT " + value;
        return this;
    }

    public String getDescription() {
        return sql;
    }
}
