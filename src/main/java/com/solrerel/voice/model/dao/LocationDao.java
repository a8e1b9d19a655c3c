/*
 * Stores and reads location points keyed by message id in tb_location. saveLocationData writes one
 * point, and getLocationByMsgId returns all points of a message oldest first.
 * getLastLocationByMsgId returns only the newest point, and deleteLocationByMsgId removes every
 * point of a message. Both readers look columns up by name, so their row mapping does not depend
 * on column order.
 */
package com.solrerel.voice.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import com.tencent.wcdb.compat.SQLiteDatabase;

import com.solrerel.voice.entity.Location;
import unnamed.EvdenexDbHelper;

import java.util.ArrayList;
import java.util.List;

public class LocationDao {
    private EvdenexDbHelper mDBHelper;

    public LocationDao(EvdenexDbHelper dbHelper) {
        mDBHelper = dbHelper;
    }

    /**
     * replace inserts the point, first removing any existing row it conflicts with on a unique or
     * primary key; _id is not put, so it is never taken from the Location.
     */
    public void saveLocationData(Location loc) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("msgId", loc.getMsgId());
        values.put("latitude", loc.getLatitude());
        values.put("longitude", loc.getLongitude());
        values.put("address", loc.getAddress());
        values.put("locationTime", loc.getLocationTime());
        values.put("receivedTime", loc.getReceivedTime());
        db.replace("tb_location", null, values);
    }


    /**
     * Returns every point of the message ordered by locationTime ascending; a message with no
     * points gives an empty list rather than null.
     */
    public List<Location> getLocationByMsgId(long msgId) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from tb_location"
                + " where msgId=" + msgId
                + " order by locationTime asc", null);
        List<Location> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            Location loc = new Location();
            loc.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            loc.setMsgId(cursor.getLong(cursor.getColumnIndex("msgId")));
            loc.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
            loc.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
            loc.setAddress(cursor.getString(cursor.getColumnIndex("address")));
            loc.setLocationTime(cursor.getLong(cursor.getColumnIndex("locationTime")));
            loc.setReceivedTime(cursor.getLong(cursor.getColumnIndex("receivedTime")));
            list.add(loc);
        }
        cursor.close();
        return list;
    }

    /**
     * Sorting by locationTime descending and keeping one row yields the newest point, or null when
     * the message has none.
     */
    public Location getLastLocationByMsgId(long msgId) {
        Location loc = null;
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from tb_location"
                + " where msgId=" + msgId
                + " order by locationTime desc limit 0,1", null);
        if (cursor.moveToNext()) {
            loc = new Location();
            loc.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            loc.setMsgId(cursor.getLong(cursor.getColumnIndex("msgId")));
            loc.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
            loc.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
            loc.setAddress(cursor.getString(cursor.getColumnIndex("address")));
            loc.setLocationTime(cursor.getLong(cursor.getColumnIndex("locationTime")));
            loc.setReceivedTime(cursor.getLong(cursor.getColumnIndex("receivedTime")));
        }
        cursor.close();
        return loc;
    }

    /**
     * Removes all points of the message in one statement.
     */
    public void deleteLocationByMsgId(long msgId) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        db.execSQL("delete from tb_location where msgId=" + msgId);
    }

}
