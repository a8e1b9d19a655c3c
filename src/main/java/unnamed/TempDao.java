package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.solrerel.voice.entity.TempModel;
import com.tencent.wcdb.compat.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public final class TempDao {

    public final DatabaseManager.DbHelper dbHelper;

    public TempDao(DatabaseManager.DbHelper dbHelper) {
        ObjectUtils2.checkNotNullParameter(dbHelper, "dbHelper");
        this.dbHelper = dbHelper;
    }

    /**
     * Inserts the record, replacing a stored one of the same time; database errors are swallowed.
     */
    public final void saveTemp(TempModel model) {
        ObjectUtils2.checkNotNullParameter(model, "model");
        try {
            SQLiteDatabase db = this.dbHelper.getWriteDatabase();
            ContentValues values = new ContentValues();
            values.put("tempDate", model.getTempDate());
            values.put("temptDay", model.getTemptDay());
            values.put("userTemp", model.getUserTemp());
            db.replace("tb_temp", null, values);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns every stored record, oldest first. An empty list means none or a failed query.
     */
    public final List<TempModel> queryTemp() {
        ArrayList<TempModel> list = new ArrayList<>();
        try {
            Cursor cursor = this.dbHelper.getReadDatabase().rawQuery("SELECT tempDate, temptDay, userTemp FROM tb_temp ORDER BY tempDate", null);
            while (cursor.moveToNext()) {
                TempModel model = new TempModel();
                model.setTempDate(cursor.getString(0));
                model.setTemptDay(cursor.getString(1));
                model.setUserTemp(cursor.getFloat(2));
                list.add(model);
            }
            cursor.close();
        } catch (Exception ignored) {
        }
        return list;
    }
}
