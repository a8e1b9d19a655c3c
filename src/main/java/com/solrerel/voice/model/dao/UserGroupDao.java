/*
 * Reads and writes tb_usergroup rows, each linking one userId to one groupId with that member's
 * settings for the group, through the EvdenexDbHelper given at construction. getUserGroupBeans
 * collects a group's userIds and loads each through getUserGroupBean, which maps columns by
 * position, and saveUserGroupBean writes a bean back with replace. The remaining methods change a
 * single column for rows picked by groupId, plus userId where given, and deleteAll keeps rows
 * whose state is 3.
 */
package com.solrerel.voice.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import com.tencent.wcdb.compat.SQLiteDatabase;

import com.solrerel.voice.entity.UserGroupBean;
import unnamed.EvdenexDbHelper;

import java.util.ArrayList;
import java.util.List;

public class UserGroupDao {

    /**
     * Source of the database for every call; set once by the constructor.
     */
    private EvdenexDbHelper mDBHelper;

    public UserGroupDao(EvdenexDbHelper dbHelper) {
        mDBHelper = dbHelper;
    }

    /**
     * Loads every member row of a group by reloading each userId through getUserGroupBean. A null
     * from that lookup, after a missed row or an exception, is still added, so the list can hold
     * null entries.
     */
    public List<UserGroupBean> getUserGroupBeans(long groupId) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from tb_usergroup where groupId=?", new String[]{String.valueOf(groupId)});
        List<UserGroupBean> datas = new ArrayList<>();
        while (cursor.moveToNext()) {
            datas.add(getUserGroupBean(groupId, cursor.getLong(cursor.getColumnIndex("userId"))));
        }
        cursor.close();
        return datas;
    }

    /**
     * Returns the first row for the pair, or null when none matches or when any exception is
     * caught and printed.
     */
    public UserGroupBean getUserGroupBean(long groupId, long userId) {
        try {
            SQLiteDatabase db = mDBHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from tb_usergroup where groupId=? " +
                    " and userId =? ", new String[]{String.valueOf(groupId), String.valueOf(userId)});
            UserGroupBean ugBean = null;
            if (cursor.moveToNext()) {
                ugBean = new UserGroupBean();
                // Columns are read by index and must follow the table's column order; column 14
                // fills userState, which saveUserGroupBean stores under privilegeState.
                ugBean.setUgId(cursor.getLong(0));
                ugBean.setUserId(cursor.getLong(1));
                ugBean.setGroupId(cursor.getLong(2));
                ugBean.setNickName(cursor.getString(3));
                ugBean.setJoinTime(cursor.getLong(4));
                ugBean.setDelTime(cursor.getLong(5));
                ugBean.setAutoRecState(cursor.getInt(6));
                ugBean.setTopSetState(cursor.getInt(7));
                ugBean.setTopSetTimestamp(cursor.getLong(8));
                ugBean.setMsgTipState(cursor.getInt(9));
                ugBean.setTtsState(cursor.getInt(10));
                ugBean.setShareLocationState(cursor.getInt(11));
                ugBean.setState(cursor.getInt(12));
                ugBean.setMsgVoiceState(cursor.getInt(13));
                ugBean.setUserState(cursor.getInt(14));
                ugBean.setAddressBookState(cursor.getInt(15));
            }
            cursor.close();
            return ugBean;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null bean is ignored. replace removes any existing row that conflicts on a primary or
     * unique key before inserting, so all columns are overwritten.
     */
    public void saveUserGroupBean(UserGroupBean ugBean) {
        if(ugBean == null) {
            return;
        }
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("ugId", ugBean.getUgId());
        cv.put("userId", ugBean.getUserId());
        cv.put("groupId", ugBean.getGroupId());
        cv.put("nickName", ugBean.getNickName());
        cv.put("joinTime", ugBean.getJoinTime());
        cv.put("delTime", ugBean.getDelTime());
        cv.put("autoRecState", ugBean.getAutoRecState());
        cv.put("topSetState", ugBean.getTopSetState());
        cv.put("topSetTimestamp", ugBean.getTopSetTimestamp());
        cv.put("msgTipState", ugBean.getMsgTipState());
        cv.put("ttsState", ugBean.getTtsState());
        cv.put("shareLocationState", ugBean.getShareLocationState());
        cv.put("state", ugBean.getState());
        cv.put("msgVoiceState", ugBean.getMsgVoiceState());
        // userState goes to the privilegeState column, the same column updatePrivilegeState
        // changes.
        cv.put("privilegeState", ugBean.getUserState());
        cv.put("addressBookState", ugBean.getAddressBookState());
        db.replace("tb_usergroup", null, cv);
    }

    public void deleteAll() {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        // Removes every row except those with state 3.
        String sql = "delete from tb_usergroup where state!=3";
        db.execSQL(sql);
    }

    /**
     * Removes every member row of the group, whatever its state.
     */
    public void deleteByGroupId(long groupId) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String sql = "delete from tb_usergroup where groupId=" + groupId;
        db.execSQL(sql);
    }

    /**
     * Changes only the row for this member of this group.
     */
    public void upTopSetState(long groupId, long userId, int state) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String sql = "update tb_usergroup set topSetState=" + state + " where groupId=" + groupId + " and userId=" + userId;
        db.execSQL(sql);
    }

    /**
     * Sets state on every member row of the group; setting 3 keeps those rows through deleteAll.
     */
    public void updateGroupState(long groupId, int state) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String sql = "update tb_usergroup set state=" + state + " where groupId=" + groupId;
        db.execSQL(sql);
    }

    public void updatePrivilegeState(long groupId, long userId, int privilegeState) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String sql = "update tb_usergroup set privilegeState=" + privilegeState + " where groupId=" + groupId + " and userId=" + userId;
        db.execSQL(sql);
    }

    public void updateAddressBookState(long groupId, long userId, int addressBookState) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String sql = "update tb_usergroup set addressBookState=" + addressBookState + " where groupId=" + groupId + " and userId=" + userId;
        db.execSQL(sql);
    }

    /**
     * Only 1 reads back as true in isMsgTip.
     */
    public void updateIsMsgTip(long groupId, long userId, int flag) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String sql = "update tb_usergroup set msgTipState=" + flag + " where groupId=" + groupId + " and userId=" + userId;
        db.execSQL(sql);
    }

    /**
     * True only when the row exists and msgTipState is 1; a missing member gives false.
     */
    public boolean isMsgTip(long groupId, long userId) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String sql = "select msgTipState from tb_usergroup where groupId = " + groupId + " and userId=" + userId;
        Cursor cursor = db.rawQuery(sql, null);
        boolean result = false;
        if (cursor.moveToNext()) {
            result = cursor.getInt(0) == 1;
        }
        cursor.close();
        return result;
    }
}
