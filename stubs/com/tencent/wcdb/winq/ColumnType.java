// Stand-in for the WCDB database library (com.tencent.wcdb 2.x), which the registry does not serve
// and whose native code does not load on the JVM: the members the app calls, doing the SQL work
// over android.database.sqlite.
package com.tencent.wcdb.winq;

/**
 * Storage class of a column or of a value read back.
 */
public enum ColumnType {
    Null("NULL"), Integer("INTEGER"), Float("REAL"), Text("TEXT"), BLOB("BLOB");

    final String sql;

    ColumnType(String sql) {
        this.sql = sql;
    }
}
