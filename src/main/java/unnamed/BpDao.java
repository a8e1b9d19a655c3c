package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.lorretra.sdk_mrd2019.bean.read.BpModel;
import com.tencent.wcdb.compat.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public final class BpDao {

    public final DatabaseManager.DbHelper dbHelper;

    public BpDao(DatabaseManager.DbHelper dbHelper) {
        ObjectUtils2.checkNotNullParameter(dbHelper, "dbHelper");
        this.dbHelper = dbHelper;
    }

    /**
     * Inserts the record, replacing a stored one of the same time; database errors are swallowed.
     */
    public final void saveBp(BpModel model) {
        ObjectUtils2.checkNotNullParameter(model, "model");
        try {
            SQLiteDatabase db = this.dbHelper.getWriteDatabase();
            ContentValues values = new ContentValues();
            values.put("bpDate", model.getBpDate());
            values.put("bpDay", model.getBpDay());
            values.put("bpHp", model.getBpHp());
            values.put("bpLp", model.getBpLp());
            db.replace("tb_bp", null, values);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns every stored record, oldest first. An empty list means none or a failed query.
     */
    public final List<BpModel> queryBp() {
        ArrayList<BpModel> list = new ArrayList<>();
        try {
            Cursor cursor = this.dbHelper.getReadDatabase().rawQuery("SELECT bpDate, bpDay, bpHp, bpLp FROM tb_bp ORDER BY bpDate", null);
            while (cursor.moveToNext()) {
                BpModel model = new BpModel();
                model.setBpDate(cursor.getString(0));
                model.setBpDay(cursor.getString(1));
                model.setBpHp(cursor.getInt(2));
                model.setBpLp(cursor.getInt(3));
                list.add(model);
            }
            cursor.close();
        } catch (Exception ignored) {
        }
        return list;
    }
}
