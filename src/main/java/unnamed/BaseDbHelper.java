package unnamed;

import android.content.Context;
import android.database.DefaultDatabaseErrorHandler;

import com.tencent.wcdb.compat.SQLiteDatabase;

/**
 * Opens a named database at a schema version, like SQLiteOpenHelper, and hands the subclass the
 * database (with its inner object interface) to create, upgrade and open it. A corruption goes to
 * the notification set on the inner database, else the file is handled the platform's way.
 */
public abstract class BaseDbHelper {
    private final OpenHelper helper;
    private SQLiteDatabase database;

    public BaseDbHelper(Context context, String name, int version) {
        helper = new OpenHelper(context, name, version);
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void onOpen(SQLiteDatabase db) {
    }

    public String getDatabaseName() {
        return helper.getDatabaseName();
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        return wrap(helper.getWritableDatabase());
    }

    public synchronized SQLiteDatabase getReadableDatabase() {
        return wrap(helper.getReadableDatabase());
    }

    public synchronized void close() {
        helper.close();
        database = null;
    }

    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (database == null || !database.isOpen() || !db.getPath().equals(database.getPath())) {
            database = new SQLiteDatabase(db);
        }
        return database;
    }

    private final class OpenHelper extends android.database.sqlite.SQLiteOpenHelper {
        OpenHelper(Context context, String name, int version) {
            super(context, name, null, version, dbObj -> {
                SQLiteDatabase current = database;
                if (current == null || !current.getInnerDB().notifyCorrupted()) {
                    new DefaultDatabaseErrorHandler().onCorruption(dbObj);
                }
            });
        }

        @Override
        public void onCreate(android.database.sqlite.SQLiteDatabase db) {
            BaseDbHelper.this.onCreate(wrap(db));
        }

        @Override
        public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
            BaseDbHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
        }

        @Override
        public void onOpen(android.database.sqlite.SQLiteDatabase db) {
            BaseDbHelper.this.onOpen(wrap(db));
        }
    }
}
