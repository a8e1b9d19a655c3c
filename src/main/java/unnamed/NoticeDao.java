package unnamed;

import android.content.ContentValues;

/**
 * The one-way intercom setting a friend has granted, in tb_oneway_intercom, one row per user:
 * when it was received and how long it lasts.
 */
public class NoticeDao {
    private final EvdenexDbHelper dbHelper;

    public NoticeDao(EvdenexDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public void save(long userId, long receivedTime, int onewayDuration) {
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("receivedTime", receivedTime);
        values.put("onewayDuration", onewayDuration);
        dbHelper.getWritableDatabase().replace("tb_oneway_intercom", null, values);
    }

    public void delete(long userId) {
        dbHelper.getWritableDatabase().delete("tb_oneway_intercom", "userId=?", new String[]{String.valueOf(userId)});
    }
}
