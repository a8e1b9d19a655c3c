/*
 * Reads and writes group membership rows in tb_groupmember. The listing queries keep only rows
 * with state 1 and sort admins first, then by join time. They then rebuild each member through
 * getGroupMemberBean, which maps columns by position. The search and privilege queries leave out
 * the signed-in user, taken from the sub-account screen while it is in the foreground and
 * otherwise from the app account. cleanGroupMembers sets every stored member not in a fresh list
 * to state 3 through updateMemberState, which hides them from the state-1 queries.
 */
package com.solrerel.voice.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import com.tencent.wcdb.compat.SQLiteDatabase;
import android.text.TextUtils;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.entity.GroupMemberBean;
import unnamed.EvdenexDbHelper;
import com.solrerel.voice.module.account.management.SubAccountActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the tb_groupmember table. Each method opens the database through the shared
 * EvdenexDbHelper and closes every cursor it opens.
 */
public class GroupMemberDao {
    /**
     * Supplies the database to every method; no method here closes the database it opens.
     */
    private EvdenexDbHelper mDBHelper;

    public GroupMemberDao(EvdenexDbHelper mDBHelper) {
        this.mDBHelper = mDBHelper;
    }

    /**
     * Returns one page of active members, and a page index of zero or below is treated as page 1,
     * so pageIndex 3 with pageSize 20 gives limit 40, 20. Each row is read again by its groupId
     * (column 2) and userId (column 1) to build the bean.
     */
    public List<GroupMemberBean> getGroupMemberBeans(long groupId, int pageIndex, int pageSize) {
        if (pageIndex <= 0) {
            pageIndex = 1;
        }
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from tb_groupmember where groupId=" + groupId + " and state=1 " +
                "order by isAdmin desc, joinTime asc " +
                " limit " + (pageIndex - 1) * pageSize + ", " + pageSize, null);
        List<GroupMemberBean> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            GroupMemberBean bean = getGroupMemberBean(cursor.getLong(2), cursor.getLong(1));
            list.add(bean);
        }
        cursor.close();
        return list;
    }

    /**
     * Counts active members by loading the matching rows and taking the cursor's row count; any
     * exception is printed and the method returns 0.
     */
    public int getGroupMemberSize(long groupId) {
        try {
            SQLiteDatabase db = mDBHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from tb_groupmember where groupId=" + groupId + " and state=1", null);
            int count = cursor.getCount();
            cursor.close();
            return count;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * With an empty search text it lists every active member; otherwise it matches the text
     * anywhere in the member nickname or in the linked user's alias or nickname. When isSearch is
     * false the current user is left out, and beans that come back null are skipped.
     */
    public List<GroupMemberBean> getGroupMemberBeans(long groupId, boolean isSearch, String searchStr) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        long curUid;
        if (SubAccountActivity.Companion.isForeground()) {
            curUid = SubAccountActivity.Companion.getCurrentUser().getUid();
        } else {
            curUid = EvdenexIMApp.getInstance().getAccount().getUidLong();
        }
        Cursor cursor;
        if (TextUtils.isEmpty(searchStr)) {
            cursor = db.rawQuery("select * from tb_groupmember where groupId = " + groupId +
                    " and state=1" + (!isSearch ? " and userId != " + curUid : "") +
                    " order by isAdmin desc, joinTime asc ", null);
        } else {
            // the search text is bound as a parameter for each like pattern
            String pattern = "%" + searchStr + "%";
            // The comma join pairs each member row with every tb_user row, so distinct keeps a
            // single copy of each matching member row.
            cursor = db.rawQuery("select distinct b.*  from tb_user as a, tb_groupmember as b " +
                    " where b.groupId = " + groupId + " and b.state = 1" + (!isSearch ? " and b.userId != " + curUid : "") +
                    " and ( b.nickName like ? " +
                    " or ( a.uid = b.userId  and ( a.aliasName like ? " +
                    " or a.nickName like ? )))  order by b.isAdmin desc, b.joinTime asc",
                    new String[]{pattern, pattern, pattern});
        }
        List<GroupMemberBean> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            GroupMemberBean bean = getGroupMemberBean(groupId, cursor.getLong(1));
            if (bean != null) {
                list.add(bean);
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Returns the user ids of active members whose privilegeState is 1, earliest join first,
     * without the current user.
     */
    public List<Long> getPrivilegeGroupMembersId(long groupId) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        long curUid = SubAccountActivity.Companion.isForeground() ?
                SubAccountActivity.Companion.getCurrentUser().getUid()
                : EvdenexIMApp.getInstance().getAccount().getUidLong();
        Cursor cursor = db.rawQuery("select * from tb_groupmember where groupId=" + groupId
                + " and state=1 and privilegeState=1 and userId!=" + curUid
                + " order by joinTime asc", null);
        List<Long> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(cursor.getLong(1));
        }
        cursor.close();
        return list;
    }

    public void updateMemberPrivilegeState(long groupId, long uid, int privilegeState) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        db.execSQL("update tb_groupmember set privilegeState=" + privilegeState +
                " where groupId=" + groupId +
                " and userId=" + uid);
    }

    /**
     * Selects the group's rows whose userId matches none of the given beans and sets each to state
     * 3, so an empty list gives every row of the group state 3. A failure is printed and
     * swallowed, and rows updated before it keep their new state.
     */
    public void cleanGroupMembers(long groupId, List<GroupMemberBean> memberBeans) {
        try {
            SQLiteDatabase db = mDBHelper.getReadableDatabase();
            StringBuilder sql = new StringBuilder();
            sql.append("select * from tb_groupmember");
            sql.append(" where groupId=").append(groupId);
            for (GroupMemberBean bean : memberBeans) {
                sql.append(" and userId!=").append(bean.getUserId());
            }
            Cursor cursor = db.rawQuery(sql.toString(), null);
            while (cursor.moveToNext()) {
                updateMemberState(groupId, cursor.getLong(1), 3);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first row for the group and user, or null when there is none. Columns are read
     * by position, so this mapping depends on the table's column order. The bean's userState comes
     * from column 9, and isAdmin is true only for the value 1.
     */
    public GroupMemberBean getGroupMemberBean(long groupId, long uid) {
        GroupMemberBean bean = null;
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from tb_groupmember where groupId=?  and userId=?",
                new String[]{String.valueOf(groupId), String.valueOf(uid)});
        if (cursor.moveToNext()) {
            bean = new GroupMemberBean();
            bean.setUgId(cursor.getLong(0));
            bean.setUserId(cursor.getLong(1));
            bean.setGroupId(cursor.getLong(2));
            bean.setNickName(cursor.getString(3));
            bean.setIcon(cursor.getString(4));
            bean.setLetter(cursor.getString(5));
            bean.setGender(cursor.getInt(6));
            bean.setJoinTime(cursor.getLong(7));
            bean.setState(cursor.getInt(8));
            bean.setUserState(cursor.getInt(9));
            bean.setAdmin(cursor.getInt(10) == 1);
            bean.setUserNickName(cursor.getString(11));
        }
        cursor.close();
        return bean;
    }

    /**
     * replace inserts the row, first removing any existing row it conflicts with on a unique or
     * primary key. The bean's userState is stored in privilegeState, its userNickName in
     * groupNickname, and isAdmin as 1 or 0.
     */
    public void saveGroupMemberBean(GroupMemberBean bean) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("ugId", bean.getUgId());
        values.put("userId", bean.getUserId());
        values.put("groupId", bean.getGroupId());
        values.put("nickName", bean.getNickName());
        values.put("icon", bean.getIcon());
        values.put("letter", bean.getLetter());
        values.put("gender", bean.getGender());
        values.put("joinTime", bean.getJoinTime());
        values.put("state", bean.getState());
        values.put("privilegeState", bean.getUserState());
        values.put("isAdmin", bean.isAdmin() ? 1 : 0);
        values.put("groupNickname", bean.getUserNickName());
        db.replace("tb_groupmember", null, values);
    }

    /**
     * Removes only the group's active rows; rows in another state, such as 3 set by
     * cleanGroupMembers, remain.
     */
    public void deleteAll(long groupId) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        db.execSQL("delete from tb_groupmember"
                + " where groupId=" + groupId
                + " and state=1");
    }

    /**
     * Empties the table for every group at once.
     */
    public void deleteAll() {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        db.execSQL("delete from tb_groupmember");
    }

    public void deleteMemberByUid(long groupId, long uid) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        db.execSQL("delete from tb_groupmember"
                + " where groupId=" + groupId +
                " and userId=" + uid);
    }

    /**
     * State 1 marks a member as active for the queries above; cleanGroupMembers passes 3.
     */
    public void updateMemberState(long groupId, long uid, int state) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        db.execSQL("update tb_groupmember"
                + " set state=" + state
                + " where groupId=" + groupId
                + " and userId=" + uid);
    }
}
