package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.lorretra.sdk_mrd2019.bean.read.SleepModel;
import com.tencent.wcdb.compat.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Saves sleep records to the tb_sleep table and reads them back by day through the helper's write
 * and read databases. Every database error is caught and dropped, so saving fails silently and a
 * failed query gives whatever rows were read before the error, often none.
 */
public final class SleepDao {

    public final DatabaseManager.DbHelper dbHelper;

    public SleepDao(DatabaseManager.DbHelper dbHelper) {
        ObjectUtils2.checkNotNullParameter(dbHelper, "dbHelper");
        this.dbHelper = dbHelper;
    }

    public final void saveSleep(SleepModel model) {
        ObjectUtils2.checkNotNullParameter(model, "model");
        try {
            SQLiteDatabase db = this.dbHelper.getWriteDatabase();
            ContentValues values = new ContentValues();
            values.put("sleepDataType", model.getSleepDataType());
            values.put("sleepDeep", model.getSleepDeep());
            values.put("sleepLight", model.getSleepLight());
            values.put("sleepAwake", model.getSleepAwake());
            values.put("sleepStartTime", model.getSleepStartTime());
            values.put("sleepEndTime", model.getSleepEndTime());
            values.put("sleepDay", model.getSleepDay());
            // replace inserts the row, or overwrites a row that clashes with it on a unique
            // constraint of tb_sleep.
            db.replace("tb_sleep", null, values);
        } catch (Exception ignored) {
        }
    }

    public final List<SleepModel> querySleepByDay(String day) {
        ObjectUtils2.checkNotNullParameter(day, "day");
        // Stays empty when no row matches the day or the query fails before reading any row.
        ArrayList arrayList = new ArrayList();
        try {
            Cursor cursor = this.dbHelper.getReadDatabase().rawQuery("SELECT * FROM tb_sleep WHERE sleepDay=?", new String[]{day});
            try {
            while (cursor.moveToNext()) {
                SleepModel model = new SleepModel();
                // Columns are read by position from 1 to 7, so this relies on the table's column
                // order, with column 0 left unread.
                model.setSleepDataType(cursor.getInt(1));
                model.setSleepDeep(cursor.getInt(2));
                model.setSleepLight(cursor.getInt(3));
                model.setSleepAwake(cursor.getInt(4));
                model.setSleepStartTime(cursor.getString(5));
                model.setSleepEndTime(cursor.getString(6));
                model.setSleepDay(cursor.getString(7));
                arrayList.add(model);
            }
            } finally {
                // The finally block closes the cursor even when reading a row throws.
                cursor.close();
            }
        } catch (Exception ignored) {
        }
        return arrayList;
    }
}
