package unnamed;

import android.content.ContentValues;
import android.text.TextUtils;

import com.tencent.wcdb.compat.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The labels each contact carries, in tb_contacts_tags: one row per contact and label.
 */
public class CacheDao {
    private final EvdenexDbHelper dbHelper;

    public CacheDao(EvdenexDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Adds the labels in labelNames, a JSON array of names or names separated by commas, to the
     * contact uid.
     */
    public void saveLabels(long uid, String labelNames) {
        if (TextUtils.isEmpty(labelNames)) {
            return;
        }
        String[] names;
        try {
            JSONArray array = new JSONArray(labelNames);
            names = new String[array.length()];
            for (int i = 0; i < names.length; i++) {
                names[i] = array.getString(i);
            }
        } catch (JSONException e) {
            names = labelNames.split(",");
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (String name : names) {
            if (TextUtils.isEmpty(name.trim())) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("contactsId", uid);
            values.put("tag", name.trim());
            db.insert("tb_contacts_tags", null, values);
        }
    }

    public void deleteByUid(long uid) {
        dbHelper.getWritableDatabase().delete("tb_contacts_tags", "contactsId=?", new String[]{String.valueOf(uid)});
    }
}
