// Stand-in for the WCDB database library (com.tencent.wcdb 2.x), which the registry does not serve
// and whose native code does not load on the JVM: the members the app calls, doing the SQL work
// over android.database.sqlite.
package com.tencent.wcdb.winq;

import java.util.ArrayList;
import java.util.List;

/**
 * A column definition of a table: name, type and constraints.
 */
public class ColumnDef {
    private final Column column;
    private final ColumnType type;
    private final List<ColumnConstraint> constraints = new ArrayList<>();

    public ColumnDef(Column column, ColumnType type) {
        this.column = column;
        this.type = type;
    }

    public ColumnDef constraint(ColumnConstraint constraint) {
        constraints.add(constraint);
        return this;
    }

    public Column getColumn() {
        return column;
    }

    public String getDescription() {
        StringBuilder sb = new StringBuilder(column.getDescription()).append(' ').append(type.sql);
        for (ColumnConstraint constraint : constraints) {
            sb.append(' ').append(constraint.getDescription());
        }
        return sb.toString();
    }
}
