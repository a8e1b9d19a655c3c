/*
 * Reads and writes group rows in tb_group through the shared helper, joining in the current user's
 * tb_usergroup row, tb_groupmember roles and tb_user data where needed. Each method catches its
 * own exceptions: reads fall back to 0, false, "", null or an empty list, and writes are silently
 * dropped. Reads map columns by position from "select *" or "a.*", so they depend on the physical
 * column order of the tables. Search results are rebuilt through getGroupById, so each carries the
 * same user group details as a direct lookup.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.wcdb.compat.SQLiteDatabase;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.entity.GroupBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.entity.UserGroupBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class GroupDao {

    /**
     * Supplies the readable and writable databases; each method asks it for one on every call and
     * keeps no handle.
     */
    public final EvdenexDbHelper dbHelper;

    public GroupDao(EvdenexDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Clears every group row; a failure is swallowed, so the caller gets no signal that nothing
     * was deleted.
     */
    public void deleteAll() {
        try {
            this.dbHelper.getWritableDatabase().execSQL("delete from tb_group");
        } catch (Exception unused) {
        }
    }

    public void deleteById(long groupId) {
        try {
            this.dbHelper.getWritableDatabase().execSQL("delete from tb_group where gId=" + groupId);
        } catch (Exception unused) {
        }
    }

    /**
     * Returns 0 both when no row has this gId and when the query fails.
     */
    public long getAdminUserId(long groupId) {
        long adminUserId = 0;
        try {
            Cursor cursor = this.dbHelper.getReadableDatabase().rawQuery("SELECT adminUserId FROM tb_group WHERE gId=?", new String[]{String.valueOf(groupId)});
            if (cursor.moveToNext()) {
                adminUserId = cursor.getLong(0);
            }
            cursor.close();
        } catch (Exception unused) {
        }
        return adminUserId;
    }

    /**
     * Loads a group by gId and, when found, attaches the tb_usergroup row for the user id held by
     * EvdenexIMApp.getInstance(). Column indexes follow the table order, and index 12 is never
     * read. Returns null when no group row exists, and whatever was built so far if a later step
     * throws.
     */
    public GroupBean getGroupById(long groupId) {
        GroupBean groupBean = null;
        Cursor cursor;
        try {
            SQLiteDatabase database = this.dbHelper.getReadableDatabase();
            cursor = database.rawQuery("select * from tb_group where gId=?", new String[]{String.valueOf(groupId)});
            if (cursor.moveToNext()) {
                groupBean = new GroupBean();
                try {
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
                    groupBean.setBleOffIsNotice(cursor.getInt(13));
                    groupBean.setBleDeviceModel(cursor.getString(14));
                    groupBean.setAuditState(cursor.getInt(15));
                } catch (Exception e) {
                    // a failure while reading the columns still returns the partly filled bean
                    return groupBean;
                }
            } else {
                groupBean = null;
            }
            cursor.close();
            // The membership row is queried even when no group was found; it is attached only when
            // both rows exist.
            Cursor userGroupCursor = database.rawQuery("select * from tb_usergroup where groupId=?  and userId =? ", new String[]{String.valueOf(groupId), String.valueOf(EvdenexIMApp.getInstance().userId)});
            // Only the first matching membership row is used.
            UserGroupBean userGroupBean = userGroupCursor.moveToNext() ? new UserGroupBean() : null;
            if (userGroupBean != null) {
                userGroupBean.setUgId(userGroupCursor.getLong(0));
                userGroupBean.setUserId(userGroupCursor.getLong(1));
                userGroupBean.setGroupId(userGroupCursor.getLong(2));
                userGroupBean.setNickName(userGroupCursor.getString(3));
                userGroupBean.setJoinTime(userGroupCursor.getLong(4));
                userGroupBean.setDelTime(userGroupCursor.getLong(5));
                userGroupBean.setAutoRecState(userGroupCursor.getInt(6));
                userGroupBean.setTopSetState(userGroupCursor.getInt(7));
                userGroupBean.setTopSetTimestamp(userGroupCursor.getLong(8));
                userGroupBean.setMsgTipState(userGroupCursor.getInt(9));
                userGroupBean.setTtsState(userGroupCursor.getInt(10));
                userGroupBean.setShareLocationState(userGroupCursor.getInt(11));
                userGroupBean.setState(userGroupCursor.getInt(12));
                userGroupBean.setMsgVoiceState(userGroupCursor.getInt(13));
                userGroupBean.setUserState(userGroupCursor.getInt(14));
                userGroupBean.setAddressBookState(userGroupCursor.getInt(15));
            }
            userGroupCursor.close();
            if (groupBean != null && userGroupBean != null) {
                groupBean.setUserGroup(userGroupBean);
            }
            return groupBean;
        } catch (Exception e) {
            return groupBean;
        }
    }

    public List<GroupBean> searchGroups(String keyword, int limit) {
        // Same search with no group ids excluded.
        return searchGroupsExcluding(keyword, null, limit);
    }

    /**
     * excludeIds must hold Long values; any other element type throws inside the try, and an empty
     * list comes back.
     */
    public List<GroupBean> searchGroupsExcluding(String keyword, List excludeIds, int limit) {
        ArrayList arrayList = new ArrayList();
        try {
            SQLiteDatabase database = this.dbHelper.getReadableDatabase();
            String excludeClause = "";
            // Example: excludeIds [5, 9] produce " and a.gId != 5  and a.gId != 9 ", which lands
            // before ORDER BY in the plain query or at the end of the keyword query.
            if (excludeIds != null && !excludeIds.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                Iterator it = excludeIds.iterator();
                while (it.hasNext()) {
                    long excludeId = ((Long) it.next()).longValue();
                    sb.append(" and a.gId != ");
                    sb.append(excludeId);
                    sb.append(" ");
                }
                excludeClause = sb.toString();
            }
            // With no keyword, lists groups in state 1 that have an active membership row, newest
            // createTime first and capped at limit. With a keyword, matches the pattern against
            // member user fields, member nicknames and the group name or intro.
            boolean noKeyword = keyword == null || keyword.isEmpty();
            // the keyword is bound as LIKE arguments instead of being pasted into the SQL
            String pattern = "%" + keyword + "%";
            Cursor cursor = database.rawQuery(noKeyword ? "SELECT DISTINCT a.* FROM tb_group as a, tb_usergroup as b WHERE a.state=1 AND b.state=1 AND a.gId=b.groupId " + excludeClause + "ORDER BY a.createTime DESC limit " + limit : "select distinct a.*  from tb_user as b,tb_group as a, tb_groupmember as c, tb_usergroup as d  where (b.phoneNum like ?  or b.nickName like ?  or b.aliasName like ?  or b.signature like ?  or c.nickName like ?  or a.name like ?  or a.intro like ?)  and b.state=1 and a.state=1 and d.state=1 and c.state=1 and b.uid=c.userId and c.groupId=a.gId and a.gId=d.groupId" + excludeClause, noKeyword ? null : new String[]{pattern, pattern, pattern, pattern, pattern, pattern, pattern});
            // Column 0 of a.* is gId, and each id is reloaded through getGroupById, with ids it
            // cannot load dropped. DISTINCT stops a group matched through several members from
            // repeating.
            while (cursor.moveToNext()) {
                GroupBean groupBean = getGroupById(cursor.getLong(0));
                if (groupBean != null) {
                    arrayList.add(groupBean);
                }
            }
            cursor.close();
        } catch (Exception unused) {
        }
        return arrayList;
    }

    /**
     * Returns 0 when the group is missing or the query fails, so a stored 0 and an absent row look
     * the same to callers.
     */
    public int getState(long groupId) {
        int state = 0;
        try {
            Cursor cursor = this.dbHelper.getReadableDatabase().rawQuery("select state from tb_group where gId=?", new String[]{String.valueOf(groupId)});
            if (cursor.moveToNext()) {
                state = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception unused) {
        }
        return state;
    }

    /**
     * Finds users in the given group whose own fields, the group's name or intro, or a member
     * nickname match the keyword, up to limit rows. Each tb_user row is split into a UserBean and
     * the friend fields held in the same row: columns 0-14 and 35-36 fill the user, 15-31 the
     * UserFriendBean, and 32-34 are not read.
     */
    public List<UserBean> searchGroupMembers(long groupId, String keyword, int limit) {
        ArrayList arrayList = new ArrayList();
        try {
            // the keyword is bound as LIKE arguments instead of being pasted into the SQL
            String pattern = "%" + keyword + "%";
            Cursor cursor = this.dbHelper.getReadableDatabase().rawQuery("select a.*  from tb_user as a,tb_group as b, tb_groupmember as c  where (a.phoneNum like ?  or a.nickName like ?  or a.aliasName like ?  or a.signature like ? or b.name like ?  or b.intro like ?  or c.nickName like ? )  and a.state=1 and a.uid=c.userId and c.groupId=b.gId  and b.gId=" + groupId + " limit " + limit, new String[]{pattern, pattern, pattern, pattern, pattern, pattern, pattern});
            while (cursor.moveToNext()) {
                UserBean userBean = new UserBean();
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
                userBean.setWifiState(cursor.getInt(35));
                userBean.setIsOutRegionUser(cursor.getInt(36));
                UserFriendBean userFriendBean = new UserFriendBean();
                userFriendBean.setUfId(cursor.getLong(15));
                userFriendBean.setUserId(cursor.getLong(16));
                userFriendBean.setFriendUserId(cursor.getLong(17));
                userFriendBean.setAliasName(cursor.getString(18));
                userFriendBean.setFromType(cursor.getInt(19));
                userFriendBean.setFromGroupId(cursor.getString(20));
                userFriendBean.setApplyInfo(cursor.getString(21));
                userFriendBean.setApplyTime(cursor.getLong(22));
                userFriendBean.setAgreeTime(cursor.getLong(23));
                userFriendBean.setRejectTime(cursor.getLong(24));
                userFriendBean.setDelTime(cursor.getLong(25));
                userFriendBean.setState(cursor.getInt(26));
                userFriendBean.setApplyType(cursor.getInt(27));
                boolean msgTipSet = false;
                // Flag columns count as true only when they hold exactly 1; 0 or any other value
                // gives false.
                userFriendBean.setBlack2Friend(cursor.getInt(28) == 1);
                userFriendBean.setBlack2User(cursor.getInt(29) == 1);
                userFriendBean.setTopSet(cursor.getInt(30) == 1);
                if (cursor.getInt(31) == 1) {
                    msgTipSet = true;
                }
                userFriendBean.setMsgTipSet(msgTipSet);
                userBean.setUserFriend(userFriendBean);
                arrayList.add(userBean);
            }
            cursor.close();
        } catch (Exception unused) {
        }
        return arrayList;
    }

    /**
     * When no row matches, the "" default is left in place.
     */
    public String getInitialName(long groupId) {
        String initialName = "";
        try {
            // Only initialName is selected, so index 0 is that column; a stored SQL NULL comes
            // back as null rather than the "" default.
            Cursor cursor = this.dbHelper.getReadableDatabase().query("tb_group", new String[]{"initialName"}, "gId = ?", new String[]{String.valueOf(groupId)}, null, null, null);
            if (cursor.moveToFirst()) {
                initialName = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception unused) {
        }
        return initialName;
    }

    /**
     * Counts matching rows without reading them, and save relies on it to choose between update
     * and replace. Unlike the other reads, a failure is logged before false is returned.
     */
    public final boolean isGroupExists(long groupId) {
        boolean exists = false;
        try {
            Cursor cursor = this.dbHelper.getReadableDatabase().rawQuery("select * from tb_group where gId = ?", new String[]{String.valueOf(groupId)});
            if (cursor.getCount() > 0) {
                exists = true;
            }
            cursor.close();
        } catch (Exception e) {
            LogUtil.log(e.toString());
        }
        return exists;
    }

    /**
     * Only a stored value of exactly 1 counts as anonymous; a missing row gives false.
     */
    public boolean isAnonymous(long groupId) {
        boolean anonymous = false;
        try {
            Cursor cursor = this.dbHelper.getReadableDatabase().rawQuery("SELECT anonymous FROM tb_group WHERE gId=?", new String[]{String.valueOf(groupId)});
            if (cursor.moveToNext() && cursor.getInt(0) == 1) {
                anonymous = true;
            }
            cursor.close();
        } catch (Exception unused) {
        }
        return anonymous;
    }

    /**
     * True only when the group is both anonymous and audited and the current user's role in
     * tb_groupmember is not 1. Example: anonymous=1, messageAudit=1 and role=2 give true, while
     * role 1, a missing group row or any exception give false.
     */
    public boolean isMessageAuditRequired(long groupId) {
        boolean anonymous = false;
        boolean messageAudit = false;
        try {
            SQLiteDatabase database = this.dbHelper.getReadableDatabase();
            Cursor cursor = database.rawQuery("SELECT anonymous,messageAudit FROM tb_group WHERE gId=?", new Object[]{Long.valueOf(groupId)});
            if (cursor.moveToNext()) {
                anonymous = cursor.getInt(0) == 1;
                messageAudit = cursor.getInt(1) == 1;
            }
            cursor.close();
            // The format fills in only column and table names, giving SELECT role FROM
            // tb_groupmember WHERE groupId=? AND userId=?, and both ids are still bound. A missing
            // member row counts as not role 1.
            Cursor roleCursor = database.rawQuery(String.format(Locale.getDefault(), "SELECT %s FROM %s WHERE %s=? AND %s=?", "role", "tb_groupmember", "groupId", "userId"), new Object[]{Long.valueOf(groupId), EvdenexIMApp.getInstance().userId});
            boolean isRoleOne = roleCursor.moveToNext() && roleCursor.getInt(0) == 1;
            roleCursor.close();
            // members with role 1 are not subject to the audit
            return anonymous && messageAudit && !isRoleOne;
        } catch (Exception unused) {
            return false;
        }
    }

    /**
     * Writes the listed bean fields, storing startState in adminPrivilegeState and each boolean
     * flag as 1 or 0. initialName is not among them, so an update keeps the stored value.
     */
    public void save(GroupBean groupBean) {
        try {
            SQLiteDatabase database = this.dbHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("gId", Long.valueOf(groupBean.getgId()));
            contentValues.put("userId", Long.valueOf(groupBean.getUserId()));
            contentValues.put("adminUserId", Long.valueOf(groupBean.getAdminUserId()));
            contentValues.put("type", Integer.valueOf(groupBean.getType()));
            contentValues.put("icon", groupBean.getIcon());
            contentValues.put("name", groupBean.getName());
            contentValues.put("intro", groupBean.getIntro());
            contentValues.put("createTime", Long.valueOf(groupBean.getCreateTime()));
            contentValues.put("releaseTime", Long.valueOf(groupBean.getReleaseTime()));
            contentValues.put("state", Integer.valueOf(groupBean.getState()));
            contentValues.put("adminPrivilegeState", Integer.valueOf(groupBean.getStartState()));
            contentValues.put("anonymous", Integer.valueOf(groupBean.isAnonymous() ? 1 : 0));
            contentValues.put("bleOffIsNotice", Integer.valueOf(groupBean.getBleOffIsNotice()));
            contentValues.put("bleDeviceModel", groupBean.getBleDeviceModel());
            contentValues.put("messageAudit", Integer.valueOf(groupBean.isAuditMessage() ? 1 : 0));
            // Existing rows are updated in place, so columns left out of contentValues keep their
            // values; replace is used only for ids not yet stored.
            if (isGroupExists(groupBean.getgId())) {
                database.update("tb_group", contentValues, "gId = ?", new String[]{String.valueOf(groupBean.getgId())});
            } else {
                database.replace("tb_group", null, contentValues);
            }
        } catch (Exception unused) {
        }
    }

    public void updateAdminPrivilegeState(long groupId, int state) {
        try {
            // Numeric values are concatenated into the SQL, while the string setters bind theirs
            // as arguments. An unknown gId updates no row, and errors are swallowed.
            this.dbHelper.getWritableDatabase().execSQL("update tb_group set adminPrivilegeState=" + state + " where gId=" + groupId);
        } catch (Exception unused) {
        }
    }

    public void updateBleDeviceModel(long groupId, String model) {
        try {
            // The model string is bound as an argument; only the numeric gId is concatenated.
            this.dbHelper.getWritableDatabase().execSQL("UPDATE tb_group SET bleDeviceModel=? WHERE gId=" + groupId, new Object[]{model});
        } catch (Exception unused) {
        }
    }

    public void updateBleOffIsNotice(long groupId, int notice) {
        try {
            this.dbHelper.getWritableDatabase().execSQL("UPDATE tb_group SET bleOffIsNotice=" + notice + " WHERE gId=" + groupId);
        } catch (Exception unused) {
        }
    }

    public void updateName(long groupId, String name) {
        try {
            this.dbHelper.getWritableDatabase().execSQL("update tb_group set name=? where gId=" + groupId, new Object[]{name});
        } catch (Exception unused) {
        }
    }

    public void updateState(long groupId, int state) {
        try {
            this.dbHelper.getWritableDatabase().execSQL("UPDATE tb_group SET state=" + state + " WHERE gId=" + groupId);
        } catch (Exception unused) {
        }
    }

    public void updateInitialName(long groupId, String initialName) {
        try {
            // getInitialName reads back this column, which save never writes.
            this.dbHelper.getWritableDatabase().execSQL("update tb_group set initialName=? where gId=" + groupId, new Object[]{initialName});
        } catch (Exception unused) {
        }
    }

    public void updateMessageAudit(long groupId, int messageAudit) {
        try {
            // The value is stored as given, but isMessageAuditRequired treats only 1 as on.
            this.dbHelper.getWritableDatabase().execSQL("UPDATE tb_group SET messageAudit=" + messageAudit + " WHERE gId=" + groupId);
        } catch (Exception unused) {
        }
    }
}
