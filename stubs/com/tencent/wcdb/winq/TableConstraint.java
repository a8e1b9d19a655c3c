// Stand-in for the WCDB database library (com.tencent.wcdb 2.x), which the registry does not serve
// and whose native code does not load on the JVM: the members the app calls, doing the SQL work
// over android.database.sqlite.
package com.tencent.wcdb.winq;

/**
 * A table constraint; only a (composite) primary key is used here.
 */
public class TableConstraint {
    private String kind = "";
    private Column[] columns = new Column[0];

    public TableConstraint primaryKey() {
        kind = "PRIMARY KEY";
        return this;
    }

    public TableConstraint indexedBy(Column[] columns) {
        this.columns = columns;
        return this;
    }

    public String getDescription() {
        StringBuilder sb = new StringBuilder(kind).append('(');
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(columns[i].getDescription());
        }
        return sb.append(')').toString();
    }
}
