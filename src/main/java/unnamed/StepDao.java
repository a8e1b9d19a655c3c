package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.solrerel.voice.entity.StepBean;
import com.tencent.wcdb.compat.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public final class StepDao {

    public final DatabaseManager.DbHelper dbHelper;

    public StepDao(DatabaseManager.DbHelper dbHelper) {
        ObjectUtils2.checkNotNullParameter(dbHelper, "dbHelper");
        this.dbHelper = dbHelper;
    }

    /**
     * Inserts the record, replacing a stored one of the same time; database errors are swallowed.
     */
    public final void saveStep(StepBean model) {
        ObjectUtils2.checkNotNullParameter(model, "model");
        try {
            SQLiteDatabase db = this.dbHelper.getWriteDatabase();
            ContentValues values = new ContentValues();
            values.put("stepDate", model.getStepDate());
            values.put("stepDay", model.getStepDay());
            values.put("stepNum", model.getStepNum());
            values.put("stepCalorie", model.getStepCalorie());
            values.put("stepMileage", model.getStepMileage());
            values.put("stepTime", model.getStepTime());
            db.replace("tb_step", null, values);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the records of the given day (yyyy-MM-dd), oldest first. An empty list means none or a failed query.
     */
    public final List<StepBean> queryStepByDay(String day) {
        ArrayList<StepBean> list = new ArrayList<>();
        try {
            Cursor cursor = this.dbHelper.getReadDatabase().rawQuery("SELECT stepDate, stepDay, stepNum, stepCalorie, stepMileage, stepTime FROM tb_step WHERE stepDay=? ORDER BY stepDate", new String[]{day});
            while (cursor.moveToNext()) {
                StepBean model = new StepBean();
                model.setStepDate(cursor.getString(0));
                model.setStepDay(cursor.getString(1));
                model.setStepNum(cursor.getInt(2));
                model.setStepCalorie(cursor.getInt(3));
                model.setStepMileage(cursor.getInt(4));
                model.setStepTime(cursor.getInt(5));
                list.add(model);
            }
            cursor.close();
        } catch (Exception ignored) {
        }
        return list;
    }
}
