// Stand-in for the WCDB database library (com.tencent.wcdb 2.x), which the registry does not serve
// and whose native code does not load on the JVM: the members the app calls, doing the SQL work
// over android.database.sqlite.
package com.tencent.wcdb.core;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;

import com.tencent.wcdb.base.Value;
import com.tencent.wcdb.base.WCDBException;
import com.tencent.wcdb.orm.Field;
import com.tencent.wcdb.orm.TableBinding;
import com.tencent.wcdb.winq.Column;
import com.tencent.wcdb.winq.ColumnDef;
import com.tencent.wcdb.winq.Expression;
import com.tencent.wcdb.winq.StatementSelect;
import com.tencent.wcdb.winq.TableConstraint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The object and row interface of one open database: tables made from a TableBinding, objects
 * written and read through it, rows read as Values. Every value goes in as a bound argument.
 */
public class Database {

    public interface ExceptionTracer {
        void onTrace(WCDBException exception);
    }

    public interface CorruptionNotification {
        void onCorrupted(Database database);
    }

    public interface BackupFilter {
        boolean tableShouldBeBackup(String tableName);
    }

    private final android.database.sqlite.SQLiteDatabase db;
    private ExceptionTracer exceptionTracer;
    private CorruptionNotification corruptionNotification;

    public Database(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public String getPath() {
        return db.getPath();
    }

    public void traceException(ExceptionTracer tracer) {
        exceptionTracer = tracer;
    }

    public void setNotificationWhenCorrupted(CorruptionNotification notification) {
        corruptionNotification = notification;
    }

    /**
     * Hands a corruption to the registered notification; false when none is registered.
     */
    public boolean notifyCorrupted() {
        if (corruptionNotification == null) {
            return false;
        }
        corruptionNotification.onCorrupted(this);
        return true;
    }

    /**
     * Keeps a copy of this (corrupted) database file aside, next to it, for later recovery.
     */
    public void deposit() {
        File file = new File(db.getPath());
        try (FileInputStream in = new FileInputStream(file);
             FileOutputStream out = new FileOutputStream(file.getPath() + ".deposited")) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            throw new WCDBException(e.toString(), e);
        }
    }

    public void enableAutoBackup(boolean enable) {
    }

    public void filterBackup(BackupFilter filter) {
    }

    private WCDBException traced(SQLException e) {
        WCDBException exception = new WCDBException(e.getMessage(), e);
        if (exceptionTracer != null) {
            exceptionTracer.onTrace(exception);
        }
        return exception;
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private static String[] stringArgs(List<Object> args) {
        String[] result = new String[args.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = String.valueOf(args.get(i));
        }
        return result;
    }

    private static void bindArgs(SQLiteStatement statement, List<Object> args, int start) {
        for (int i = 0; i < args.size(); i++) {
            Object arg = args.get(i);
            int index = start + i;
            if (arg == null) {
                statement.bindNull(index);
            } else if (arg instanceof Double || arg instanceof Float) {
                statement.bindDouble(index, ((Number) arg).doubleValue());
            } else if (arg instanceof Number) {
                statement.bindLong(index, ((Number) arg).longValue());
            } else {
                statement.bindString(index, arg.toString());
            }
        }
    }

    /**
     * Creates the table from the binding, or adds to an existing table the columns it lacks.
     */
    public <T> boolean createTable(String tableName, TableBinding<T> binding) {
        try {
            Set<String> existing = new HashSet<>();
            try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(tableName) + ")", null)) {
                while (cursor.moveToNext()) {
                    existing.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                }
            }
            List<ColumnDef> defs = binding.baseBinding().getColumnDefs();
            if (existing.isEmpty()) {
                StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(tableName)).append(" (");
                for (int i = 0; i < defs.size(); i++) {
                    sb.append(i == 0 ? "" : ", ").append(defs.get(i).getDescription());
                }
                for (TableConstraint constraint : binding.baseBinding().getTableConstraints()) {
                    sb.append(", ").append(constraint.getDescription());
                }
                db.execSQL(sb.append(')').toString());
            } else {
                for (ColumnDef def : defs) {
                    if (!existing.contains(def.getColumn().getName())) {
                        db.execSQL("ALTER TABLE " + quote(tableName) + " ADD COLUMN " + def.getDescription());
                    }
                }
            }
            return true;
        } catch (SQLException e) {
            throw traced(e);
        }
    }

    public <T> void insertOrReplaceObject(T object, Field<T>[] fields, String tableName) {
        insert("INSERT OR REPLACE", object, fields, tableName);
    }

    private <T> void insert(String verb, T object, Field<T>[] fields, String tableName) {
        if (object == null || fields.length == 0) {
            return;
        }
        TableBinding<T> binding = fields[0].getTableBinding();
        StringBuilder sb = new StringBuilder(verb).append(" INTO ").append(quote(tableName)).append(" (");
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(fields[i].getDescription());
            marks.append(i == 0 ? "?" : ", ?");
        }
        sb.append(") VALUES (").append(marks).append(')');
        try (SQLiteStatement statement = db.compileStatement(sb.toString())) {
            PreparedStatement prepared = new PreparedStatement(statement);
            for (int i = 0; i < fields.length; i++) {
                binding.bindField(object, fields[i], i + 1, prepared);
            }
            long rowId = statement.executeInsert();
            if (binding.isAutoIncrement(object)) {
                binding.setLastInsertRowId(object, rowId);
            }
        } catch (SQLException e) {
            throw traced(e);
        }
    }

    public <T> void updateObject(T object, Field<T> field, String tableName, Expression condition) {
        updateObject(object, toArray(field), tableName, condition);
    }

    @SuppressWarnings("unchecked")
    private static <T> Field<T>[] toArray(Field<T> field) {
        return (Field<T>[]) new Field[]{field};
    }

    public <T> void updateObject(T object, Field<T>[] fields, String tableName, Expression condition) {
        if (object == null || fields.length == 0) {
            return;
        }
        TableBinding<T> binding = fields[0].getTableBinding();
        StringBuilder sb = new StringBuilder("UPDATE ").append(quote(tableName)).append(" SET ");
        for (int i = 0; i < fields.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(fields[i].getDescription()).append(" = ?");
        }
        if (condition != null) {
            sb.append(" WHERE ").append(condition.getDescription());
        }
        try (SQLiteStatement statement = db.compileStatement(sb.toString())) {
            PreparedStatement prepared = new PreparedStatement(statement);
            for (int i = 0; i < fields.length; i++) {
                binding.bindField(object, fields[i], i + 1, prepared);
            }
            if (condition != null) {
                bindArgs(statement, condition.getArguments(), fields.length + 1);
            }
            statement.executeUpdateDelete();
        } catch (SQLException e) {
            throw traced(e);
        }
    }

    private Cursor select(Column[] columns, String tableName, Expression condition, int limit) {
        StringBuilder sb = new StringBuilder("SELECT ");
        for (int i = 0; i < columns.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(columns[i].getDescription());
        }
        sb.append(" FROM ").append(quote(tableName));
        List<Object> args = new ArrayList<>();
        if (condition != null) {
            sb.append(" WHERE ").append(condition.getDescription());
            args = condition.getArguments();
        }
        if (limit > 0) {
            sb.append(" LIMIT ").append(limit);
        }
        return db.rawQuery(sb.toString(), stringArgs(args));
    }

    public <T, R extends T> R getFirstObject(Field<T>[] fields, String tableName, Expression condition, Class<R> cls) {
        List<R> objects = getObjects(fields, tableName, condition, cls, 1);
        return objects.isEmpty() ? null : objects.get(0);
    }

    public <T, R extends T> List<R> getAllObjects(Field<T>[] fields, String tableName, Expression condition, Class<R> cls) {
        return getObjects(fields, tableName, condition, cls, 0);
    }

    private <T, R extends T> List<R> getObjects(Field<T>[] fields, String tableName, Expression condition, Class<R> cls, int limit) {
        List<R> objects = new ArrayList<>();
        if (fields.length == 0) {
            return objects;
        }
        TableBinding<T> binding = fields[0].getTableBinding();
        try (Cursor cursor = select(fields, tableName, condition, limit)) {
            PreparedStatement prepared = new PreparedStatement(cursor);
            while (cursor.moveToNext()) {
                objects.add(binding.extractObject(fields, prepared, cls));
            }
        } catch (SQLException e) {
            throw traced(e);
        } catch (ReflectiveOperationException e) {
            throw new WCDBException(e.toString(), e);
        }
        return objects;
    }

    public List<Value[]> getAllRows(Column[] columns, String tableName, Expression condition) {
        try (Cursor cursor = select(columns, tableName, condition, 0)) {
            return readRows(cursor);
        } catch (SQLException e) {
            throw traced(e);
        }
    }

    public Value[] getOneRow(Column[] columns, String tableName, Expression condition) {
        try (Cursor cursor = select(columns, tableName, condition, 1)) {
            List<Value[]> rows = readRows(cursor);
            return rows.isEmpty() ? null : rows.get(0);
        } catch (SQLException e) {
            throw traced(e);
        }
    }

    public List<Value[]> getAllRowsFromStatement(StatementSelect select) {
        try (Cursor cursor = db.rawQuery(select.getDescription(), stringArgs(select.getArguments()))) {
            return readRows(cursor);
        } catch (SQLException e) {
            throw traced(e);
        }
    }

    private static List<Value[]> readRows(Cursor cursor) {
        List<Value[]> rows = new ArrayList<>();
        int count = cursor.getColumnCount();
        while (cursor.moveToNext()) {
            Value[] row = new Value[count];
            for (int i = 0; i < count; i++) {
                switch (cursor.getType(i)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        row[i] = new Value(cursor.getLong(i));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        row[i] = new Value(cursor.getDouble(i));
                        break;
                    case Cursor.FIELD_TYPE_STRING:
                        row[i] = new Value(cursor.getString(i));
                        break;
                    case Cursor.FIELD_TYPE_BLOB:
                        row[i] = new Value(cursor.getBlob(i));
                        break;
                    default:
                        row[i] = new Value(null);
                        break;
                }
            }
            rows.add(row);
        }
        return rows;
    }
}
