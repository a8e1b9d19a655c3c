// Stand-in for the WCDB database library (com.tencent.wcdb 2.x), which the registry does not serve
// and whose native code does not load on the JVM: the members the app calls, doing the SQL work
// over android.database.sqlite.
package com.tencent.wcdb.orm;

import com.tencent.wcdb.core.PreparedStatement;

/**
 * Maps objects of class T to table rows: which fields exist, how one is bound to a statement and
 * how an object is read back from a result row.
 */
public interface TableBinding<T> {
    Field<T>[] allBindingFields();

    Binding baseBinding();

    Class<T> bindingType();

    boolean isAutoIncrement(T object);

    void setLastInsertRowId(T object, long rowid);

    void bindField(T object, Field<T> field, int index, PreparedStatement stat);

    <R extends T> R extractObject(Field<T>[] fields, PreparedStatement stat, Class<R> objectClass) throws ReflectiveOperationException;
}
