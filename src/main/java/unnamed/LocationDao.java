/*
 * Reads and writes Location rows in the tb_location table, keyed by message id, through the
 * helper's readable and writable SQLite databases. Every query builds its Location with
 * readLocation. Every method swallows its exceptions, so a failure shows up only as no effect,
 * null or an empty or partial list.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.wcdb.compat.SQLiteDatabase;
import com.solrerel.voice.entity.Location;

import java.util.ArrayList;
import java.util.List;

public class LocationDao {
    public final EvdenexDbHelper database;

    public LocationDao(EvdenexDbHelper database) {
        this.database = database;
    }

    /**
     * msgId is a long joined into the SQL text, so it can only add digits and a sign. Every row
     * for that message is removed.
     */
    public void deleteByMsgId(long msgId) {
        try {
            database.getWritableDatabase().execSQL("delete from tb_location where msgId=" + msgId);
        } catch (Exception ignored) {
        }
    }

    public Location getLatestByMsgId(long msgId) {
        Location location = null;
        try {
            // Descending locationTime with "limit 0,1" keeps only the newest row. The result stays
            // null when no row matches or the query fails.
            Cursor cursor = database.getReadableDatabase().rawQuery("select * from tb_location where msgId=" + msgId + " order by locationTime desc limit 0,1", null);
            if (cursor.moveToNext()) {
                location = readLocation(cursor);
            }
            cursor.close();
        } catch (Exception ignored) {
        }
        return location;
    }


    public List<Location> getAllByMsgId(long msgId) {
        List<Location> originLocationList = new ArrayList<>();
        try {
            // Rows come oldest first. If an error occurs part-way, the rows read so far are still
            // returned.
            Cursor cursor = database.getReadableDatabase().rawQuery("select * from tb_location where msgId=" + msgId + " order by locationTime asc", null);
            while (cursor.moveToNext()) {
                Location location = readLocation(cursor);
                originLocationList.add(location);
            }
            cursor.close();
        } catch (Exception ignored) {
        }
        return originLocationList;
    }

    /**
     * Reads by position, so it depends on "select *" returning id, msgId, latitude, longitude,
     * address, locationTime and receivedTime in that order.
     */
    public final Location readLocation(Cursor cursor) {
        Location location = new Location();
        location.setId(cursor.getLong(0));
        location.setMsgId(cursor.getLong(1));
        location.setLatitude(cursor.getDouble(2));
        location.setLongitude(cursor.getDouble(3));
        location.setAddress(cursor.getString(4));
        location.setLocationTime(cursor.getLong(5));
        location.setReceivedTime(cursor.getLong(6));
        return location;
    }


    /**
     * id is not put, so the database assigns it. SQLite's replace inserts the row, or removes any
     * row that conflicts on a unique constraint and inserts this one in its place.
     */
    public void save(Location location) {
        try {
            SQLiteDatabase db = database.getWritableDatabase();
            ContentValues data = new ContentValues();
            data.put("msgId", location.getMsgId());
            data.put("latitude", location.getLatitude());
            data.put("longitude", location.getLongitude());
            data.put("address", location.getAddress());
            data.put("locationTime", location.getLocationTime());
            data.put("receivedTime", location.getReceivedTime());
            db.replace("tb_location", null, data);
        } catch (Exception ignored) {
        }
    }
}
