package unnamed;

import android.content.Context;

import com.tencent.wcdb.compat.SQLiteDatabase;

/**
 * The wristband's own database, one file per band: steps, sleep, heart rate, blood pressure,
 * blood oxygen and temperature records.
 */
public final class DatabaseManager {
    private DatabaseManager() {
    }

    public static final class DbHelper extends BaseDbHelper {

        public DbHelper(Context context, String name) {
            super(context, name, 1);
        }

        public SQLiteDatabase getWriteDatabase() {
            return getWritableDatabase();
        }

        public SQLiteDatabase getReadDatabase() {
            return getReadableDatabase();
        }

        /** Each record is unique by its time, so a record read again replaces the stored one. */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS tb_step (id INTEGER PRIMARY KEY AUTOINCREMENT, stepDate TEXT UNIQUE, "
                    + "stepDay TEXT, stepNum INTEGER, stepCalorie INTEGER, stepMileage INTEGER, stepTime INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS tb_sleep (id INTEGER PRIMARY KEY AUTOINCREMENT, sleepDataType INTEGER, "
                    + "sleepDeep INTEGER, sleepLight INTEGER, sleepAwake INTEGER, sleepStartTime TEXT UNIQUE, "
                    + "sleepEndTime TEXT, sleepDay TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS tb_heart (id INTEGER PRIMARY KEY AUTOINCREMENT, heartDate TEXT UNIQUE, "
                    + "heartDay TEXT, heartRate INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS tb_bp (id INTEGER PRIMARY KEY AUTOINCREMENT, bpDate TEXT UNIQUE, "
                    + "bpDay TEXT, bpHp INTEGER, bpLp INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS tb_bo (id INTEGER PRIMARY KEY AUTOINCREMENT, boDate TEXT UNIQUE, "
                    + "boDay TEXT, boRate TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS tb_temp (id INTEGER PRIMARY KEY AUTOINCREMENT, tempDate TEXT UNIQUE, "
                    + "temptDay TEXT, userTemp REAL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
