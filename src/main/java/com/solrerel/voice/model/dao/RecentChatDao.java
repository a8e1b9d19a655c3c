/*
 * Maintains the recent-conversation list in tb_recentchat. Each row holds a uid, a type, the
 * latest content and timestamp, an avatar, an unread count, and isTop and isAt flags. Rows are
 * written whole by replace, then updated field by field through statements keyed on uid and type.
 * The list query returns them page by page. While BluetoothService reports a connectable device,
 * the conversation named by NetWorkerService's defaultIntercomUser pair sorts ahead of pinned
 * ones.
 */
package com.solrerel.voice.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.solrerel.voice.entity.RecentChatBean;
import com.solrerel.voice.model.db.DBHelper;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.service.BluetoothService;

import java.util.ArrayList;
import java.util.List;

public class RecentChatDao {

    /**
     * Source of the database handle, fetched again on each call.
     */
    private DBHelper mDBHelper;
    public RecentChatDao(DBHelper dbHelper) {
        mDBHelper = dbHelper;
    }
    /**
     * 获取最近会话列表（分页）
     */
    public List<RecentChatBean> getRecentChatBeans(long selfuid, int pageno, int pagesize) {
        // Page numbers below 1 are clamped to 1. With pageno 2 and pagesize 15, the query ends in
        // limit 15,15.
        SQLiteDatabase database = mDBHelper.getReadableDatabase();
        if (pageno <= 0) {
            pageno = 1;
        }
        int curpage = pageno - 1;
        //连接对讲设备时默认对讲会话优先，其次置顶，再按会话最新消息时间降序排列
        String orderStr;
        // The equality expression evaluates to 1 for the matching row and 0 for the others, so
        // descending order puts it first. Element 0 of defaultIntercomUser is compared with uid
        // and element 1 with type.
        if (BluetoothService.getInstance().hasConnectableDevice()) {
            orderStr = "order by "
                    + ("uid" + "=" + NetWorkerService.getInstance().defaultIntercomUser[0]
                        + " and " + "type"
                        + "=" + NetWorkerService.getInstance().defaultIntercomUser[1] + " desc, ")
                    + "isTop" + " desc, " + "timestamp" + " desc";
        }else {
            orderStr = "order by " + "isTop" + " desc, "
                    + "timestamp" + " desc";
        }
        String sql = "select * from tb_recentchat " + orderStr + " limit " + (curpage * pagesize) + "," + pagesize;
        Cursor cursor = database.rawQuery(sql, null);
        List<RecentChatBean> list = new ArrayList<>();
        // Columns are looked up by name here, so column order in tb_recentchat does not matter.
        while (cursor.moveToNext()) {
            RecentChatBean user = new RecentChatBean();
            user.setUid(cursor.getLong(cursor.getColumnIndex("uid")));
            user.setName(cursor.getString(cursor.getColumnIndex("name")));
            user.setType(cursor.getInt(cursor.getColumnIndex("type")));
            user.setContent(cursor.getString(cursor.getColumnIndex("content")));
            user.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
            user.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
            user.setUnReadCount(cursor.getInt(cursor.getColumnIndex("unreadcount")));
            user.setIsTop(cursor.getInt(cursor.getColumnIndex("isTop")));
            user.setIsAt(cursor.getInt(cursor.getColumnIndex("isAt")));
            list.add(user);
        }
        cursor.close();
        return list;
    }

    /**
     * 保存数据
     */
    public void saveRecentChatBean(RecentChatBean recentChatBean) {
        // replace deletes any row conflicting on a unique key before inserting, so saving an
        // existing conversation overwrites its unread count and flags with the bean's values.
        SQLiteDatabase database = mDBHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("uid", recentChatBean.getUid());
        values.put("name", recentChatBean.getName());
        values.put("type", recentChatBean.getType());
        values.put("content", recentChatBean.getContent());
        values.put("timestamp", recentChatBean.getTimestamp());
        values.put("avatar", recentChatBean.getAvatar());
        values.put("unreadcount", recentChatBean.getUnReadCount());
        values.put("isTop", recentChatBean.getIsTop());
        values.put("isAt", recentChatBean.getIsAt());
        database.replace("tb_recentchat", null, values);
    }

    /**
     * 获取当前所有聊天未读消息数
     */
    public int getAllUnreadCount() {
        // Totals unreadcount over all conversations with a single aggregate row.
        SQLiteDatabase database = mDBHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("select sum("
                + "unreadcount" + ") from tb_recentchat", null);
        int nSum = 0;
        if (cursor.moveToNext()) {
            nSum = cursor.getInt(0);
        }
        cursor.close();
        return nSum;
    }

    /**
     * 获取未读消息
     */
    public int getUnReadCount(long uid, int msgType) {
        // uid and msgType are added as filters only when positive, so 0 widens the match. The
        // count of the first matching row is returned, not a sum, and any error is printed and
        // yields 0.
        int unReadCount = 0;
        try {
            SQLiteDatabase database = mDBHelper.getReadableDatabase();
            String str = "";
            if (uid > 0) {
                str += (" and " + "uid" + "=" + uid);
            }
            if (msgType > 0) {
                str += (" and " + "type" + "=" + msgType);
            }
            Cursor cursor = database.rawQuery("select "
                    + "unreadcount" + " from tb_recentchat where "
                    + "unreadcount" + " >0 " + str, null);
            if (cursor.moveToNext()) {
                unReadCount = cursor.getInt(cursor
                        .getColumnIndex("unreadcount"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return unReadCount;
    }

    /**
     * 更改未读数量
     */
    public void upUnReadCount(long uid, int type, int unReadCount) {
        // Sets the count outright rather than adding to it; an SQLException is printed and
        // swallowed.
        try {
            SQLiteDatabase database = mDBHelper.getReadableDatabase();
            database.execSQL("update tb_recentchat set "
                    + "unreadcount" + "=" + unReadCount
                    + " where " + "uid" + "="
                    + uid + " and " + "type" + "=" + type);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据ID删除会话
     */
    public void deleteByUId(long uid, int msgtype) {
        // Removes only the row whose uid and type both match.
        SQLiteDatabase database = mDBHelper.getReadableDatabase();
        String sql = "delete from tb_recentchat where " + "uid" + "=" + uid
                + " and " + "type" + "=" + msgtype;
        database.execSQL(sql);
    }

    /**
     * 删除
     */
    public void deleteAll() {
        SQLiteDatabase database = mDBHelper.getReadableDatabase();
        database.execSQL("delete from " + "tb_recentchat");
    }

    /**
     * isTop is written as given; the list query sorts on it descending.
     */
    public void upTopSetState(long uid, int msgtype, int isTop) {
        SQLiteDatabase database = mDBHelper.getReadableDatabase();
        String str = ("update tb_recentchat set " + "isTop" + "=" + isTop
                + " where " + "uid" + "=" + uid
                + " and " + "type" + "=" + msgtype);
        database.execSQL(str);
    }

    /**
     * Only rows with type 2 are consulted. The result is true only when isAt equals 1, and false
     * when no row exists.
     */
    public boolean isAt(long groupid) {
        SQLiteDatabase database = mDBHelper.getReadableDatabase();
        String sql = "select " + "isAt" + " from tb_recentchat where "
                + "uid" + " = " + groupid + " and "
                + "type" + "=" + 2;
        Cursor cursor = database.rawQuery(sql, null);
        int ret = 0;
        if (cursor.moveToNext()) {
            ret = cursor.getInt(cursor.getColumnIndex("isAt"));
        }
        cursor.close();
        return ret ==1;
    }

    /**
     * Updates the flag that isAt reads, on the type 2 row for groupid.
     */
    public void upIsAt(long groupid, int isAt) {
        SQLiteDatabase database = mDBHelper.getReadableDatabase();
        String str = "update tb_recentchat set " + "isAt" + "=" + isAt
                + " where " + "uid" + "=" + groupid
                + " and " + "type" + "=" + 2;
        database.execSQL(str);
    }

}
