// Stand-in for the WCDB database library (com.tencent.wcdb 2.x), which the registry does not serve
// and whose native code does not load on the JVM: the members the app calls, doing the SQL work
// over android.database.sqlite.
package com.tencent.wcdb.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteProgram;

import com.tencent.wcdb.winq.ColumnType;

/**
 * A statement being bound (over an SQLiteProgram, bind indexes from 1) or a result row being read
 * (over a Cursor, column indexes from 0).
 */
public class PreparedStatement {
    private final SQLiteProgram program;
    private final Cursor cursor;

    PreparedStatement(SQLiteProgram program) {
        this.program = program;
        this.cursor = null;
    }

    PreparedStatement(Cursor cursor) {
        this.program = null;
        this.cursor = cursor;
    }

    public void bindInteger(long value, int index) {
        program.bindLong(index, value);
    }

    public void bindBool(boolean value, int index) {
        program.bindLong(index, value ? 1 : 0);
    }

    public void bindText(String value, int index) {
        program.bindString(index, value);
    }

    public void bindNull(int index) {
        program.bindNull(index);
    }

    public ColumnType getColumnType(int index) {
        switch (cursor.getType(index)) {
            case Cursor.FIELD_TYPE_INTEGER:
                return ColumnType.Integer;
            case Cursor.FIELD_TYPE_FLOAT:
                return ColumnType.Float;
            case Cursor.FIELD_TYPE_STRING:
                return ColumnType.Text;
            case Cursor.FIELD_TYPE_BLOB:
                return ColumnType.BLOB;
            default:
                return ColumnType.Null;
        }
    }

    public long getLong(int index) {
        return cursor.getLong(index);
    }

    public int getInt(int index) {
        return cursor.getInt(index);
    }

    public boolean getBool(int index) {
        return cursor.getLong(index) != 0;
    }

    public String getText(int index) {
        return cursor.getString(index);
    }
}
