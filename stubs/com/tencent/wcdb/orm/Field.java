// Stand-in for the WCDB database library (com.tencent.wcdb 2.x), which the registry does not serve
// and whose native code does not load on the JVM: the members the app calls, doing the SQL work
// over android.database.sqlite.
package com.tencent.wcdb.orm;

import com.tencent.wcdb.winq.Column;

/**
 * A column of a table that an object class is bound to. fieldId is the number the binding's
 * bindField and extractObject switch on.
 */
public class Field<T> extends Column {
    private final TableBinding<T> binding;
    private final int fieldId;

    public Field(String name, TableBinding<T> binding, int fieldId, boolean isAutoIncrement, boolean isPrimaryKey) {
        super(name);
        this.binding = binding;
        this.fieldId = fieldId;
    }

    public TableBinding<T> getTableBinding() {
        return binding;
    }

    public int getFieldId() {
        return fieldId;
    }

}
