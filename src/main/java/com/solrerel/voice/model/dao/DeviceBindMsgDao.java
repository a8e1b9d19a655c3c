/*
 * Stores device-bind messages in tb_devicebindmsg and maps them back to DeviceBindMsgBean objects.
 * Reads come as a single message by msgId, a page of one source's messages, or a page holding one
 * row per sourceId. Saves go through replace, so a row that collides with an existing row's unique
 * key overwrites that row instead of failing. sosState drives the status queries: 0 counts as
 * untreated, and for message types 4 and 5 any state other than 3 counts as unfinished.
 * deleteBySourceId also clears the tb_location rows that are linked through msgId.
 */
package com.solrerel.voice.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import com.tencent.wcdb.compat.SQLiteDatabase;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.entity.DeviceBindMsgBean;
import unnamed.EvdenexDbHelper;

import java.util.ArrayList;
import java.util.List;

public class DeviceBindMsgDao {
    private EvdenexDbHelper mDBHelper;

    public DeviceBindMsgDao(EvdenexDbHelper dbHelper) {
        this.mDBHelper = dbHelper;
    }

    /**
     * Page numbers start at 1. A page of 0 or less becomes 1, and a size outside 1..100 becomes
     * 20. The offset is (page-1)*size, so page 3 with size 20 gives "limit 40,20". Under SQLite's
     * bare-column rule, MAX(timestamp) makes the other selected columns come from the row with the
     * largest timestamp in each sourceId group. Fields are read by column name, so the extra MAX
     * column does not shift any positions.
     */
    public List<DeviceBindMsgBean> getSosMsgGroupBeans(int page, int size) {
        SQLiteDatabase sqLiteDatabase = this.mDBHelper.getReadableDatabase();
        if (page <= 0) {
            page = 1;
        }
        if (size <= 0 || size > 100) {
            size = 20;
        }
        // latest message per source, newest sources first
        String sql = "SELECT *, MAX(timestamp) FROM tb_devicebindmsg GROUP BY sourceId ORDER BY timestamp DESC limit " + ((page - 1) * size) + "," + size;
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        List<DeviceBindMsgBean> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            DeviceBindMsgBean deviceBindMsgBean = new DeviceBindMsgBean();
            deviceBindMsgBean.setMsgId(cursor.getLong(cursor.getColumnIndex("msgId")));
            deviceBindMsgBean.setSourceId(cursor.getLong(cursor.getColumnIndex("sourceId")));
            deviceBindMsgBean.setTargetId(cursor.getLong(cursor.getColumnIndex("targetId")));
            deviceBindMsgBean.setMsgType(cursor.getInt(cursor.getColumnIndex("msgType")));
            deviceBindMsgBean.setContent(cursor.getString(cursor.getColumnIndex("content")));
            deviceBindMsgBean.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
            deviceBindMsgBean.setSosState(cursor.getInt(cursor.getColumnIndex("sosState")));
            deviceBindMsgBean.setSessionId(cursor.getString(cursor.getColumnIndex("sessionId")));
            list.add(deviceBindMsgBean);
        }
        cursor.close();
        return list;
    }

    /**
     * Applies the same page and size clamping as getSosMsgGroupBeans, but returns every message of
     * one source, newest first, instead of one row per source.
     */
    public List<DeviceBindMsgBean> getDeviceBindMsgBeans(long sourceId, int page, int size) {
        SQLiteDatabase sqLiteDatabase = this.mDBHelper.getReadableDatabase();
        if (page <= 0) {
            page = 1;
        }
        if (size <= 0 || size > 100) {
            size = 20;
        }
        String sql = "select * from tb_devicebindmsg where sourceId = " + sourceId + " order by timestamp desc  limit " + ((page - 1) * size) + "," + size;
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        List<DeviceBindMsgBean> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            DeviceBindMsgBean deviceBindMsgBean = new DeviceBindMsgBean();
            deviceBindMsgBean.setMsgId(cursor.getLong(cursor.getColumnIndex("msgId")));
            deviceBindMsgBean.setSourceId(cursor.getLong(cursor.getColumnIndex("sourceId")));
            deviceBindMsgBean.setTargetId(cursor.getLong(cursor.getColumnIndex("targetId")));
            deviceBindMsgBean.setMsgType(cursor.getInt(cursor.getColumnIndex("msgType")));
            deviceBindMsgBean.setContent(cursor.getString(cursor.getColumnIndex("content")));
            deviceBindMsgBean.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
            deviceBindMsgBean.setSosState(cursor.getInt(cursor.getColumnIndex("sosState")));
            deviceBindMsgBean.setSessionId(cursor.getString(cursor.getColumnIndex("sessionId")));
            list.add(deviceBindMsgBean);
        }
        cursor.close();
        return list;
    }

    /**
     * The msgId is bound as a query argument. The method returns null when no row matches.
     */
    public DeviceBindMsgBean getDeviceBindMsgBean(long msgId) {
        SQLiteDatabase sqLiteDatabase = this.mDBHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select * from tb_devicebindmsg where msgId=?", new String[]{String.valueOf(msgId)});
        DeviceBindMsgBean deviceBindMsgBean = null;
        if (cursor.moveToNext()) {
            deviceBindMsgBean = new DeviceBindMsgBean();
            deviceBindMsgBean.setMsgId(cursor.getLong(cursor.getColumnIndex("msgId")));
            deviceBindMsgBean.setSourceId(cursor.getLong(cursor.getColumnIndex("sourceId")));
            deviceBindMsgBean.setTargetId(cursor.getLong(cursor.getColumnIndex("targetId")));
            deviceBindMsgBean.setMsgType(cursor.getInt(cursor.getColumnIndex("msgType")));
            deviceBindMsgBean.setContent(cursor.getString(cursor.getColumnIndex("content")));
            deviceBindMsgBean.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
            deviceBindMsgBean.setSosState(cursor.getInt(cursor.getColumnIndex("sosState")));
            deviceBindMsgBean.setSessionId(cursor.getString(cursor.getColumnIndex("sessionId")));
        }
        cursor.close();
        return deviceBindMsgBean;
    }

    /**
     * All eight columns are written on every save, so replacing an existing row also resets its
     * sosState to the bean's value.
     */
    public void saveDeviceBindMsgBean(DeviceBindMsgBean deviceBindMsgBean) {
        SQLiteDatabase sqLiteDatabase = this.mDBHelper.getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("msgId", Long.valueOf(deviceBindMsgBean.getMsgId()));
        contentValues.put("sourceId", Long.valueOf(deviceBindMsgBean.getSourceId()));
        contentValues.put("targetId", Long.valueOf(deviceBindMsgBean.getTargetId()));
        contentValues.put("msgType", deviceBindMsgBean.getMsgType());
        contentValues.put("content", deviceBindMsgBean.getContent());
        contentValues.put("timestamp", Long.valueOf(deviceBindMsgBean.getTimestamp()));
        contentValues.put("sosState", Integer.valueOf(deviceBindMsgBean.getSosState()));
        contentValues.put("sessionId", deviceBindMsgBean.getSessionId());
        sqLiteDatabase.replace("tb_devicebindmsg", null, contentValues);
    }

    public void deleteByMsgId(long msgId) {
        SQLiteDatabase sqLiteDatabase = this.mDBHelper.getReadableDatabase();
        sqLiteDatabase.execSQL("delete from tb_devicebindmsg where msgId=" + msgId);
    }


    public void deleteAll() {
        SQLiteDatabase sqLiteDatabase = this.mDBHelper.getReadableDatabase();
        sqLiteDatabase.execSQL("delete from tb_devicebindmsg");
    }

    /**
     * The order of the two statements matters. The location subquery looks up msgIds in
     * tb_devicebindmsg, so running sql2 first would leave it nothing to match and the location
     * rows would remain.
     */
    public void deleteBySourceId(long sourceId) {
        SQLiteDatabase sqLiteDatabase = this.mDBHelper.getReadableDatabase();
        // remove the linked location rows first, then the messages themselves
        String sql1 = "DELETE FROM tb_location WHERE msgId IN ( SELECT msgId FROM tb_devicebindmsg WHERE sourceId = " + sourceId + " )";
        String sql2 = "DELETE FROM tb_devicebindmsg WHERE sourceId = " + sourceId;

        sqLiteDatabase.execSQL(sql1);
        sqLiteDatabase.execSQL(sql2);
    }

    public void updateSosState(long msgId, int sosState) {
        SQLiteDatabase sqLiteDatabase = this.mDBHelper.getReadableDatabase();
        sqLiteDatabase.execSQL("update tb_devicebindmsg set sosState=" + sosState + " where msgId=" + msgId);
    }

    /**
     * True when this source has at least one message with sosState 0.
     */
    public boolean isUntreatedSosMsg(long sourceId) {
        SQLiteDatabase sqLiteDatabase = this.mDBHelper.getReadableDatabase();
        String sql = "SELECT COUNT(*) FROM tb_devicebindmsg WHERE sourceId=" + sourceId + " AND sosState=0";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        int count = 0;
        if (cursor.moveToNext()) {
            count = cursor.getInt(cursor.getColumnIndex("COUNT(*)"));
        }
        cursor.close();
        return count > 0;
    }

    /**
     * Same test as the overload, but across all sources except the current user, whose id is read
     * from the EvdenexIMApp singleton.
     */
    public boolean isUntreatedSosMsg() {
        SQLiteDatabase sqLiteDatabase = this.mDBHelper.getReadableDatabase();
        String sql = "SELECT COUNT(*) FROM tb_devicebindmsg WHERE sosState=0 AND sourceId!=" + EvdenexIMApp.getInstance().userId;
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        int count = 0;
        if (cursor.moveToNext()) {
            count = cursor.getInt(cursor.getColumnIndex("COUNT(*)"));
        }
        cursor.close();
        return count > 0;
    }



    /**
     * Counts messages of type 4 or 5 from this source whose sosState is anything other than 3. The
     * count is read by index 0, not by column name.
     */
    public boolean hasUnfinishedSosWarningMsg(long sourceId) {
        SQLiteDatabase db = this.mDBHelper.getReadableDatabase();
        String sql = "SELECT COUNT(*) FROM tb_devicebindmsg WHERE sourceId=" + sourceId + " AND (msgType=4 OR msgType=5) AND sosState!=3";
        Cursor cursor = db.rawQuery(sql, null);
        int count = 0;
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count > 0;
    }
}
