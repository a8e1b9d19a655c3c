package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.lorretra.sdk_mrd2019.bean.read.HeartModel;
import com.tencent.wcdb.compat.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public final class HeartDao {

    public final DatabaseManager.DbHelper dbHelper;

    public HeartDao(DatabaseManager.DbHelper dbHelper) {
        ObjectUtils2.checkNotNullParameter(dbHelper, "dbHelper");
        this.dbHelper = dbHelper;
    }

    /**
     * Inserts the record, replacing a stored one of the same time; database errors are swallowed.
     */
    public final void saveHeart(HeartModel model) {
        ObjectUtils2.checkNotNullParameter(model, "model");
        try {
            SQLiteDatabase db = this.dbHelper.getWriteDatabase();
            ContentValues values = new ContentValues();
            values.put("heartDate", model.getHeartDate());
            values.put("heartDay", model.getHeartDay());
            values.put("heartRate", model.getHeartRate());
            db.replace("tb_heart", null, values);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns every stored record, oldest first. An empty list means none or a failed query.
     */
    public final List<HeartModel> queryHeart() {
        ArrayList<HeartModel> list = new ArrayList<>();
        try {
            Cursor cursor = this.dbHelper.getReadDatabase().rawQuery("SELECT heartDate, heartDay, heartRate FROM tb_heart ORDER BY heartDate", null);
            while (cursor.moveToNext()) {
                HeartModel model = new HeartModel();
                model.setHeartDate(cursor.getString(0));
                model.setHeartDay(cursor.getString(1));
                model.setHeartRate(cursor.getInt(2));
                list.add(model);
            }
            cursor.close();
        } catch (Exception ignored) {
        }
        return list;
    }
}
