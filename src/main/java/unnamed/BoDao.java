package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.lorretra.sdk_mrd2019.bean.read.BoModel;
import com.tencent.wcdb.compat.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public final class BoDao {

    public final DatabaseManager.DbHelper dbHelper;

    public BoDao(DatabaseManager.DbHelper dbHelper) {
        ObjectUtils2.checkNotNullParameter(dbHelper, "dbHelper");
        this.dbHelper = dbHelper;
    }

    /**
     * Inserts the record, replacing a stored one of the same time; database errors are swallowed.
     */
    public final void saveBo(BoModel model) {
        ObjectUtils2.checkNotNullParameter(model, "model");
        try {
            SQLiteDatabase db = this.dbHelper.getWriteDatabase();
            ContentValues values = new ContentValues();
            values.put("boDate", model.getboDate());
            values.put("boDay", model.getboDay());
            values.put("boRate", model.getboRate());
            db.replace("tb_bo", null, values);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns every stored record, oldest first. An empty list means none or a failed query.
     */
    public final List<BoModel> queryBo() {
        ArrayList<BoModel> list = new ArrayList<>();
        try {
            Cursor cursor = this.dbHelper.getReadDatabase().rawQuery("SELECT boDate, boDay, boRate FROM tb_bo ORDER BY boDate", null);
            while (cursor.moveToNext()) {
                BoModel model = new BoModel();
                model.setboDate(cursor.getString(0));
                model.setboDay(cursor.getString(1));
                model.setboRate(cursor.getString(2));
                list.add(model);
            }
            cursor.close();
        } catch (Exception ignored) {
        }
        return list;
    }
}
