/*
 * Stores phone contacts as id and phoneNumber pairs in tb_mobileContacts and answers lookups by
 * number. Errors in each method are swallowed, so lookups fall back to "" or false.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.tencent.wcdb.compat.SQLiteDatabase;
import com.solrerel.voice.entity.MobileContacts;

public class MobileContactsDao {

    public final EvdenexDbHelper dbHelper;

    public MobileContactsDao(EvdenexDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * A null or empty number returns "" without querying; "" also results when no row matches or
     * the query fails.
     */
    public String getIdByPhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return "";
        }
        String id = "";
        try {
            Cursor cursor = this.dbHelper.getReadableDatabase().query("tb_mobileContacts", new String[]{"_id"}, "phoneNumber=?", new String[]{phoneNumber}, null, null, null);
            if (cursor.moveToNext()) {
                id = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception unused) {
        }
        return id;
    }

    /**
     * A null array is ignored. Each contact is written in its own try, so one failure does not
     * stop the rest. replace inserts the row and replaces any row that conflicts on a unique key.
     */
    public void saveContacts(MobileContacts... contactsArray) {
        if (contactsArray == null) {
            return;
        }
        for (MobileContacts contacts : contactsArray) {
            try {
                SQLiteDatabase database = this.dbHelper.getWritableDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put("_id", contacts.id);
                contentValues.put("phoneNumber", contacts.number);
                database.replace("tb_mobileContacts", null, contentValues);
            } catch (Exception unused) {
            }
        }
    }

    /**
     * Only checks whether a matching row exists, without reading it; an error gives false.
     */
    public boolean hasPhoneNumber(String phoneNumber) {
        boolean found = false;
        try {
            Cursor cursor = this.dbHelper.getReadableDatabase().query("tb_mobileContacts", new String[]{"phoneNumber"}, "phoneNumber=?", new String[]{phoneNumber}, null, null, null);
            if (cursor.getCount() > 0) {
                found = true;
            }
            cursor.close();
        } catch (Exception unused) {
        }
        return found;
    }
}
