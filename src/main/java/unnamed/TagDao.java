package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.solrerel.voice.entity.TempSessionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The temporary chat sessions opened by scanning a QR code, in tb_temp_session_info, one row per
 * user.
 */
public class TagDao implements TempSessionDao {
    private final EvdenexDbHelper dbHelper;

    public TagDao(EvdenexDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    @Override
    public void save(TempSessionInfo info) {
        ContentValues values = new ContentValues();
        values.put("userId", info.getUserId());
        values.put("scanTime", info.getScanTime());
        values.put("sessionDuration", info.getSessionDuration());
        values.put("qrCodeId", info.getQrCodeId());
        values.put("codeCategory", info.getCodeCategory());
        values.put("tempCode", info.getTempCode());
        dbHelper.getWritableDatabase().replace("tb_temp_session_info", null, values);
    }

    /**
     * The session with userId, or null when there is none.
     */
    @Override
    public TempSessionInfo getTempSessionInfo(long userId) {
        List<TempSessionInfo> sessions = query("userId=?", new String[]{String.valueOf(userId)});
        return sessions.isEmpty() ? null : sessions.get(0);
    }

    public List<TempSessionInfo> getAll() {
        return query(null, null);
    }

    private List<TempSessionInfo> query(String selection, String[] args) {
        List<TempSessionInfo> sessions = new ArrayList<>();
        Cursor cursor = dbHelper.getReadableDatabase().query("tb_temp_session_info",
                new String[]{"userId", "scanTime", "sessionDuration", "qrCodeId", "codeCategory", "tempCode"},
                selection, args, null, null, null);
        while (cursor.moveToNext()) {
            TempSessionInfo info = new TempSessionInfo();
            info.setUserId(cursor.getLong(0));
            info.setScanTime(cursor.getLong(1));
            info.setSessionDuration(cursor.getInt(2));
            info.setQrCodeId(cursor.getString(3));
            info.setCodeCategory(cursor.getInt(4));
            info.setTempCode(cursor.getInt(5));
            sessions.add(info);
        }
        cursor.close();
        return sessions;
    }

    public void delete(long userId) {
        dbHelper.getWritableDatabase().delete("tb_temp_session_info", "userId=?", new String[]{String.valueOf(userId)});
    }
}
