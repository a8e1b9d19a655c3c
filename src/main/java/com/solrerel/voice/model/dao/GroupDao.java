/*
 * Caches groups in tb_group and builds GroupBean objects from them. getGroupBean also attaches the
 * current user's tb_usergroup row when there is one. saveGroupBean chooses between update and
 * replace using groupIsExist, so the initialName column, which is written only by
 * updateInitialName, survives a re-save of an existing group. Both keyword searches join users,
 * group members and groups through LIKE patterns. getGroupBeanByKey only collects gIds and then
 * reloads each one through getGroupBean, so every result carries membership data. The current user
 * id comes from the EvdenexIMApp singleton.
 */
package com.solrerel.voice.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.entity.GroupBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.entity.UserGroupBean;
import com.solrerel.voice.model.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class GroupDao {
    private DBHelper mDBHelper;

    public GroupDao(DBHelper dbHelper) {
        this.mDBHelper = dbHelper;
    }

    /**
     * Reads by column position and skips column 5, so these beans have no initial name. Unlike
     * getGroupBean, it does not attach the user's membership row.
     */
    public List<GroupBean> getGroupBeans() {
        SQLiteDatabase sqLiteDatabase = this.mDBHelper.getReadableDatabase();
        String sql = "select * from tb_group";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        List<GroupBean> groupBeans = new ArrayList<>();
        while (cursor.moveToNext()) {
            GroupBean groupBean = new GroupBean();
            groupBean.setgId(cursor.getLong(0));
            groupBean.setUserId(cursor.getLong(1));
            groupBean.setAdminUserId(cursor.getLong(2));
            groupBean.setType(cursor.getInt(3));
            groupBean.setIcon(cursor.getString(4));
            groupBean.setName(cursor.getString(6));
            groupBean.setIntro(cursor.getString(7));
            groupBean.setCreateTime(cursor.getLong(8));
            groupBean.setReleaseTime(cursor.getLong(9));
            groupBean.setState(cursor.getInt(10));
            groupBean.setStartState(cursor.getInt(11));
            groupBeans.add(groupBean);
        }
        cursor.close();
        return groupBeans;
    }


    /**
     * Runs two queries in sequence. It returns null when the group is missing, even if a
     * membership row exists. The membership row is attached only when both rows are found, and its
     * fields are read from positions 0 through 15 of tb_usergroup.
     */
    public GroupBean getGroupBean(long gId) {
        SQLiteDatabase sqLiteDatabase = this.mDBHelper.getReadableDatabase();
        String sql = "select * from tb_group where gId=?";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{String.valueOf(gId)});
        GroupBean groupBean = null;
        if (cursor.moveToNext()) {
            groupBean = new GroupBean();
            groupBean.setgId(cursor.getLong(0));
            groupBean.setUserId(cursor.getLong(1));
            groupBean.setAdminUserId(cursor.getLong(2));
            groupBean.setType(cursor.getInt(3));
            groupBean.setIcon(cursor.getString(4));
            groupBean.setInitialName(cursor.getString(5));
            groupBean.setName(cursor.getString(6));
            groupBean.setIntro(cursor.getString(7));
            groupBean.setCreateTime(cursor.getLong(8));
            groupBean.setReleaseTime(cursor.getLong(9));
            groupBean.setState(cursor.getInt(10));
            groupBean.setStartState(cursor.getInt(11));
        }
        cursor.close();

        // membership record of the current user in this group
        String sql2 = "select * from tb_usergroup where groupId=?  and userId =? ";
        cursor = sqLiteDatabase.rawQuery(sql2, new String[]{String.valueOf(gId), String.valueOf(EvdenexIMApp.getInstance().userId)});
        UserGroupBean userGroup = null;
        if (cursor.moveToNext()) {
            userGroup = new UserGroupBean();
            userGroup.setUgId(cursor.getLong(0));
            userGroup.setUserId(cursor.getLong(1));
            userGroup.setGroupId(cursor.getLong(2));
            userGroup.setNickName(cursor.getString(3));
            userGroup.setJoinTime(cursor.getLong(4));
            userGroup.setDelTime(cursor.getLong(5));
            userGroup.setAutoRecState(cursor.getInt(6));
            userGroup.setTopSetState(cursor.getInt(7));
            userGroup.setTopSetTimestamp(cursor.getLong(8));
            userGroup.setMsgTipState(cursor.getInt(9));
            userGroup.setTtsState(cursor.getInt(10));
            userGroup.setShareLocationState(cursor.getInt(11));
            userGroup.setState(cursor.getInt(12));
            userGroup.setMsgVoiceState(cursor.getInt(13));
            userGroup.setUserState(cursor.getInt(14));
            userGroup.setAddressBookState(cursor.getInt(15));
        }
        cursor.close();
        if (groupBean != null && userGroup != null) {
            groupBean.setUserGroup(userGroup);
        }
        return groupBean;
    }

    /**
     * The bean's startState is stored in the adminPrivilegeState column, which
     * updateAdminPrivilegeState also writes, and getGroupBean reads position 11 back into
     * startState. Because only these eleven columns are set, the update branch leaves initialName
     * as it was.
     */
    public void saveGroupBean(GroupBean groupBean) {
        SQLiteDatabase sqLiteDatabase = this.mDBHelper.getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("gId", Long.valueOf(groupBean.getgId()));
        contentValues.put("userId", Long.valueOf(groupBean.getUserId()));
        contentValues.put("adminUserId", Long.valueOf(groupBean.getAdminUserId()));
        contentValues.put("type", groupBean.getType());
        contentValues.put("icon", groupBean.getIcon());
        contentValues.put("name", groupBean.getName());
        contentValues.put("intro", groupBean.getIntro());
        contentValues.put("createTime", Long.valueOf(groupBean.getCreateTime()));
        contentValues.put("releaseTime", Long.valueOf(groupBean.getReleaseTime()));
        contentValues.put("state", groupBean.getState());
        contentValues.put("adminPrivilegeState", groupBean.getStartState());
        // update keeps columns not set here (e.g. initialName)
        if (groupIsExist(groupBean.getgId())) {
            sqLiteDatabase.update("tb_group", contentValues, "gId = ?", new String[]{String.valueOf(groupBean.getgId())});
        } else {
            sqLiteDatabase.replace("tb_group", null, contentValues);
        }
    }

    /**
     * initialName is bound as an argument, while gId is concatenated into the statement.
     */
    public void updateInitialName(long gId, String initialName) {
        SQLiteDatabase sqLiteDatabase = this.mDBHelper.getReadableDatabase();
        sqLiteDatabase.execSQL("update tb_group set initialName=? where gId=" + gId, new Object[]{initialName});
    }

    /**
     * Returns an empty string when no group matches the gId.
     */
    public String getInitialName(long gId) {
        SQLiteDatabase sqLiteDatabase = this.mDBHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query("tb_group", new String[]{"initialName"}, "gId = ?", new String[]{String.valueOf(gId)}, null, null, null);
        String initialName = "";
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                initialName = cursor.getString(0);
            }
            cursor.close();
        }
        return initialName;
    }

    /**
     * Reports false when the query throws, so saveGroupBean then falls back to replace.
     */
    private boolean groupIsExist(long gId) {
        SQLiteDatabase db = this.mDBHelper.getReadableDatabase();
        boolean exist = false;
        try {
            Cursor cursor = db.rawQuery("select * from tb_group where gId = ?", new String[]{String.valueOf(gId)});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    exist = true;
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exist;
    }

    /**
     * Clears tb_group only. tb_usergroup and tb_groupmember rows are not touched.
     */
    public void deleteAll() {
        SQLiteDatabase sqLiteDatabase = this.mDBHelper.getReadableDatabase();
        sqLiteDatabase.execSQL("delete from tb_group");
    }

    /**
     * Removes just the tb_group row, so getGroupBean returns null for this id afterwards.
     */
    public void deleteByGroupId(long groupId) {
        SQLiteDatabase sqLiteDatabase = this.mDBHelper.getReadableDatabase();
        sqLiteDatabase.execSQL("delete from tb_group where gId=" + groupId);
    }

    public List<GroupBean> getGroupBeanByKey(String key, int size) {
        // Delegates with no excluded gIds.
        return getGroupBeanByKey(key, null, size);
    }

    /**
     * With a non-empty key, the seven placeholders all receive the same %key% pattern, and
     * matching requires an active user (state 1) who is a member of the group; the size limit
     * appears only in the other branch. With no key, the query returns active groups that have an
     * active tb_usergroup row, newest createTime first, capped at size. Each gId in column 0 is
     * then reloaded through getGroupBean, and a null result is dropped.
     */
    public List<GroupBean> getGroupBeanByKey(String key, List<Long> processedGids, int size) {
        SQLiteDatabase sqLiteDatabase = this.mDBHelper.getReadableDatabase();

        String sql;
        String[] selectionArgs = null;
        // exclude groups that were already handled
        StringBuilder stringBuilder = new StringBuilder();
        if (processedGids == null || processedGids.isEmpty()) {
            stringBuilder.append("");
        } else {
            // Adds one exclusion per processed id, so [3, 7] yields " and a.gId != 3  and a.gId !=
            // 7 ". The trailing space keeps the ORDER BY that follows in the no-key query
            // separate.
            for (long processedGid : processedGids) {
                stringBuilder.append(" and a.gId != ").append(processedGid).append(" ");
            }
        }
        String sqlTail = stringBuilder.toString();

        if (key != null && !key.equals("")) {
            sql = "select distinct a.*  from tb_user as b," +
                    "tb_group as a, tb_groupmember as c  where (b.phoneNum like ?  " +
                    "or b.nickName like ?  or b.aliasName like ?  " +
                    "or b.signature like ?  or c.nickName like ?  " +
                    "or a.name like ?  or a.intro like ?)  and b.state=1 " +
                    "and b.uid=c.userId and c.groupId=a.gId " + sqlTail;
            String likeKey = "%" + key + "%";
            selectionArgs = new String[]{likeKey, likeKey, likeKey, likeKey, likeKey, likeKey, likeKey};
        } else {
            sql = "SELECT DISTINCT a.* FROM tb_group as a, tb_usergroup as b WHERE a.state=1 AND b.state=1 " +
                    "AND a.gId=b.groupId " + sqlTail + "ORDER BY a.createTime DESC limit " + size;
        }
        Cursor cursor = sqLiteDatabase.rawQuery(sql, selectionArgs);

        GroupBean groupBean;
        List<GroupBean> groupBeans = new ArrayList<>();
        while (cursor.moveToNext()) {
            groupBean = getGroupBean(cursor.getLong(0));
            if (groupBean != null) {
                groupBeans.add(groupBean);
            }
        }
        cursor.close();
        return groupBeans;
    }


    /**
     * The gId and size are concatenated into the statement, while the key pattern fills all seven
     * placeholders. Because the query selects a.* from tb_user, the mapping depends on that
     * table's layout: positions 0 to 14 become UserBean fields and positions 15 to 31 become
     * UserFriendBean fields.
     */
    public List<UserBean> getGroupUserBeanByKey(long gId, String key, int size) {
        SQLiteDatabase sqLiteDatabase = this.mDBHelper.getReadableDatabase();
        String sql = "select a.*  from tb_user as a,tb_group as b, tb_groupmember as c  where (a.phoneNum like ?  or a.nickName like ?  or a.aliasName like ?  or a.signature like ? or b.name like ?  or b.intro like ?  or c.nickName like ? )  and a.state=1 and a.uid=c.userId and c.groupId=b.gId  and b.gId=" + gId + " limit " + size;
        String likeKey = "%" + key + "%";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{likeKey, likeKey, likeKey, likeKey, likeKey, likeKey, likeKey});
        UserBean userBean;
        UserFriendBean userFriend;
        List<UserBean> userBeans = new ArrayList<>();
        while (cursor.moveToNext()) {
            userBean = new UserBean();
            userBean.setUid(cursor.getLong(0));
            userBean.setNmId(cursor.getString(1));
            userBean.setPhoneNum(cursor.getString(2));
            userBean.setNickName(cursor.getString(3));
            userBean.setSignature(cursor.getString(4));
            userBean.setIcon(cursor.getString(5));
            userBean.setLetter(cursor.getString(6));
            userBean.setGender(cursor.getInt(7));
            userBean.setSeachSet(cursor.getInt(8));
            userBean.setFriendSet(cursor.getInt(9));
            userBean.setState(cursor.getInt(10));
            userBean.setOnlineState(cursor.getInt(11));
            userBean.setRegTime(cursor.getLong(12));
            userBean.setLastLoginTime(cursor.getLong(13));
            userBean.setAvatar(cursor.getString(14));

            userFriend = new UserFriendBean();
            userFriend.setUfId(cursor.getLong(15));
            userFriend.setUserId(cursor.getLong(16));
            userFriend.setFriendUserId(cursor.getLong(17));
            userFriend.setAliasName(cursor.getString(18));
            userFriend.setFromType(cursor.getInt(19));
            userFriend.setFromGroupId(cursor.getString(20));
            userFriend.setApplyInfo(cursor.getString(21));
            userFriend.setApplyTime(cursor.getLong(22));
            userFriend.setAgreeTime(cursor.getLong(23));
            userFriend.setRejectTime(cursor.getLong(24));
            userFriend.setDelTime(cursor.getLong(25));
            userFriend.setState(cursor.getInt(26));
            userFriend.setApplyType(cursor.getInt(27));
            // Flags 28 to 31 are stored as ints, and only the value 1 maps to true.
            userFriend.setBlack2Friend(cursor.getInt(28) == 1);
            userFriend.setBlack2User(cursor.getInt(29) == 1);
            userFriend.setTopSet(cursor.getInt(30) == 1);
            userFriend.setMsgTipSet(cursor.getInt(31) == 1);
            userBean.setUserFriend(userFriend);
            userBeans.add(userBean);
        }
        cursor.close();
        return userBeans;
    }

    /**
     * Writes the same column that saveGroupBean fills from the bean's startState.
     */
    public void updateAdminPrivilegeState(long gId, int state) {
        SQLiteDatabase sqLiteDatabase = this.mDBHelper.getReadableDatabase();
        sqLiteDatabase.execSQL("update tb_group set adminPrivilegeState=" + state + " where gId=" + gId);
    }
}
