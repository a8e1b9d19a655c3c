// Stand-in for the WCDB database library (com.tencent.wcdb 2.x), which the registry does not serve
// and whose native code does not load on the JVM: the members the app calls, doing the SQL work
// over android.database.sqlite.
package com.tencent.wcdb.orm;

import com.tencent.wcdb.winq.ColumnDef;
import com.tencent.wcdb.winq.TableConstraint;

import java.util.ArrayList;
import java.util.List;

/**
 * The table layout of a bound class: its column definitions and table constraints.
 */
public class Binding {
    private final List<ColumnDef> columnDefs = new ArrayList<>();
    private final List<TableConstraint> tableConstraints = new ArrayList<>();

    public Binding addColumnDef(ColumnDef def) {
        columnDefs.add(def);
        return this;
    }

    public Binding addTableConstraint(TableConstraint constraint) {
        tableConstraints.add(constraint);
        return this;
    }

    public List<ColumnDef> getColumnDefs() {
        return columnDefs;
    }

    public List<TableConstraint> getTableConstraints() {
        return tableConstraints;
    }
}
