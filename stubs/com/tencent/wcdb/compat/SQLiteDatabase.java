// Stand-in for the WCDB database library (com.tencent.wcdb 2.x), which the registry does not serve
// and whose native code does not load on the JVM: the members the app calls, doing the SQL work
// over android.database.sqlite.
package com.tencent.wcdb.compat;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.wcdb.core.Database;

/**
 * The android.database.sqlite style interface of an open database; getInnerDB gives the object
 * interface of the same database.
 */
public class SQLiteDatabase {
    private final android.database.sqlite.SQLiteDatabase db;
    private final Database innerDB;

    public SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
        this.innerDB = new Database(db);
    }

    public Database getInnerDB() {
        return innerDB;
    }

    public String getPath() {
        return db.getPath();
    }

    public void setVersion(int version) {
        db.setVersion(version);
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    /**
     * The same query with typed arguments: numbers are bound as numbers, byte arrays as blobs,
     * null as NULL and anything else as its text.
     */
    public Cursor rawQuery(String sql, Object[] bindArgs) {
        return db.rawQueryWithFactory((database, driver, editTable, query) -> {
            for (int i = 0; bindArgs != null && i < bindArgs.length; i++) {
                Object arg = bindArgs[i];
                if (arg == null) {
                    query.bindNull(i + 1);
                } else if (arg instanceof Double || arg instanceof Float) {
                    query.bindDouble(i + 1, ((Number) arg).doubleValue());
                } else if (arg instanceof Number) {
                    query.bindLong(i + 1, ((Number) arg).longValue());
                } else if (arg instanceof Boolean) {
                    query.bindLong(i + 1, (Boolean) arg ? 1 : 0);
                } else if (arg instanceof byte[]) {
                    query.bindBlob(i + 1, (byte[]) arg);
                } else {
                    query.bindString(i + 1, arg.toString());
                }
            }
            return new android.database.sqlite.SQLiteCursor(driver, editTable, query);
        }, sql, null, null);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public long replace(String table, String nullColumnHack, ContentValues values) {
        return db.replace(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }
}
