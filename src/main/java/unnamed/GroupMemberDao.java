/*
 * Reads and writes group membership rows in tb_groupmember through the database helper, putting
 * the numeric ids straight into most SQL strings. Listing queries filter on state=1 and turn rows
 * into GroupMemberBean objects with readMember, which reads columns by position. Writes go through
 * saveMember, which upserts a whole row, or through one-column updates keyed by groupId and
 * userId. markMembersQuitExcept combines a query with a setMemberState call per row. Apart from
 * readMember, each method catches any Exception and falls back to an empty list, null, 0 or no
 * change; only two of them log.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.tencent.wcdb.compat.SQLiteDatabase;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.entity.GroupMemberBean;
import com.solrerel.voice.module.account.management.SubAccountActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GroupMemberDao {
    public final EvdenexDbHelper dbHelper;

    public GroupMemberDao(EvdenexDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    // Sets state 3 on every member of the group (other than state 4) that is not in the given list.
    public void markMembersQuitExcept(long groupId, List<GroupMemberBean> retainMembers) {
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            StringBuilder sb = new StringBuilder();
            sb.append("select * from tb_groupmember");
            sb.append(" where groupId=");
            sb.append(groupId);
            sb.append(" and state!=4");
            // Each retained member adds one exclusion. For example, retaining users 5 and 7 gives
            // "... state!=4 and userId!=5 and userId!=7". An empty list marks every member whose
            // state is not 4.
            for (GroupMemberBean member : retainMembers) {
                sb.append(" and userId!=");
                sb.append(member.getUserId());
            }
            Cursor cursor = db.rawQuery(sb.toString(), null);
            while (cursor.moveToNext()) {
                // Column 1 is userId, as readMember reads it. Each row is updated by its own
                // setMemberState call while this read cursor is still open.
                setMemberState(groupId, cursor.getLong(1), 3);
            }
            cursor.close();
        } catch (Exception e) {
            Logger3.log(e.toString());
        }
    }

    public void deletePendingMembers(long groupId) {
        try {
            // Removes the group's rows with state 1. Any failure is ignored without logging.
            this.dbHelper.getWritableDatabase().execSQL("delete from tb_groupmember where groupId=" + groupId + " and state=1");
        } catch (Exception e) {
        }
    }

    public List<Long> getAdminUserIds(long groupId, boolean includeSelfAdmin) {
        List<Long> userIds = new ArrayList<>();
        try {
            // With includeSelfAdmin the condition is "(administratorState=1 or isAdmin=1)",
            // otherwise only "(administratorState=1)". Only rows with state=1 qualify, and userId
            // is taken from column 1.
            Cursor cursor = this.dbHelper.getReadableDatabase()
                    .rawQuery("select * from tb_groupmember where groupId=" + groupId + " and " + "state" + "=1 and (" + "administratorState" + "=1" + (includeSelfAdmin ? " or isAdmin=1)" : ")"), null);
            while (cursor.moveToNext()) {
                userIds.add(cursor.getLong(1));
            }
            cursor.close();
        } catch (Exception e) {
        }
        return userIds;
    }

    public GroupMemberBean getMember(long groupId, long userId) {
        GroupMemberBean member = null;
        try {
            // Ids are bound as arguments. Only the first matching row is read, and the result
            // stays null when there is no match or the query fails.
            Cursor cursor = this.dbHelper.getReadableDatabase().rawQuery("select * from tb_groupmember where groupId=?  and userId=?", new String[]{String.valueOf(groupId), String.valueOf(userId)});
            if (cursor.moveToNext()) {
                member = readMember(cursor);
            }
            cursor.close();
        } catch (Exception e) {
        }
        return member;
    }

    public List<GroupMemberBean> getMemberPage(long groupId, int page, int pageSize) {
        List<GroupMemberBean> members = new ArrayList<>();
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            // A page below 1 counts as 1, and a negative pageSize becomes 0, which gives an empty
            // page. For example, page 3 with size 20 gives "limit 40, 20". Admins come first, then
            // members by earliest joinTime.
            int pageIndex = page <= 0 ? 1 : page;
            if (pageSize <= 0) {
                pageSize = 0;
            }
            Cursor cursor = db.rawQuery("select * from tb_groupmember where groupId=" + groupId + " and state=1 order by isAdmin desc, joinTime asc  limit " + ((pageIndex - 1) * pageSize) + ", " + pageSize, null);
            while (cursor.moveToNext()) {
                members.add(readMember(cursor));
            }
            cursor.close();
        } catch (Exception e) {
        }
        return members;
    }

    public List<GroupMemberBean> searchMembers(long groupId, boolean includeSelf, String keyword) {
        List<GroupMemberBean> members = new ArrayList<>();
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            // The current user is the sub-account user when SubAccountActivity is in the
            // foreground, otherwise the app's account. It is excluded from results unless
            // includeSelf is set.
            long currentUid = SubAccountActivity.Companion.isForeground() ? SubAccountActivity.Companion.getCurrentUser().getUid() : EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong();
            // A null or empty keyword takes the plain query with no LIKE and null arguments, so
            // the pattern is left unused.
            boolean empty = TextUtils.isEmpty(keyword);
            String pattern = "%" + keyword + "%";
            // The keyword query left joins tb_user on uid, so members without a tb_user row can
            // still match by group nickname. Distinct collapses any duplicate tb_user rows,
            // and b.* keeps the column order that readMember expects.
            Cursor cursor = db.rawQuery(empty ? "select * from tb_groupmember where groupId = " + groupId + " and " + "state" + "=1" + (includeSelf ? "" : " and userId != " + currentUid) + " order by " + "isAdmin" + " desc, " + "administratorState" + " desc, " + "joinTime" + " asc " : "select distinct b.*  from tb_groupmember as b left join tb_user as a on a.uid = b.userId  where b.groupId = " + groupId + " and b.state = 1" + (includeSelf ? "" : " and b.userId != " + currentUid) + " and ( b.nickName like ?  or a.aliasName like ?  or a.nickName like ? )  order by b.isAdmin desc, b.administratorState desc, b.joinTime asc", empty ? null : new String[]{pattern, pattern, pattern});
            while (cursor.moveToNext()) {
                members.add(readMember(cursor));
            }
            cursor.close();
        } catch (Exception e) {
        }
        return members;
    }

    public int getMemberCount(long groupId) {
        try {
            Cursor cursor = this.dbHelper.getReadableDatabase().rawQuery("select * from tb_groupmember where groupId=" + groupId + " and state=1", null);
            // The count is the number of state-1 rows for the group. On failure it logs and
            // returns 0.
            int size = cursor.getCount();
            cursor.close();
            return size;
        } catch (Exception e) {
            Logger3.log(e.toString());
            return 0;
        }
    }

    public int getMemberRole(long groupId, long userId) {
        int role = 0;
        try {
            // String.format only fills in the fixed column and table names, while groupId and
            // userId are bound as arguments. The role stays 0 when no row matches or the query
            // fails.
            Cursor cursor = this.dbHelper.getReadableDatabase().rawQuery(String.format(Locale.getDefault(), "SELECT %s FROM %s WHERE %s=? AND %s=?", "role", "tb_groupmember", "groupId", "userId"), new Object[]{groupId, userId});
            if (cursor.moveToNext()) {
                role = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception ignored) {
        }
        return role;
    }

    public List<Long> getManagerUserIds(long groupId) {
        List<Long> managerUserIds = new ArrayList<>();
        try {
            // Unlike getAdminUserIds, this also requires privilegeState=0 and never includes
            // isAdmin rows.
            Cursor cursor = this.dbHelper.getReadableDatabase().rawQuery("select * from tb_groupmember where groupId=" + groupId + " and state=1 and administratorState=1 and privilegeState=0", null);
            while (cursor.moveToNext()) {
                managerUserIds.add(cursor.getLong(1));
            }
            cursor.close();
        } catch (Exception e) {
        }
        return managerUserIds;
    }

    public List<Long> getPrivilegedUserIds(long groupId) {
        List<Long> privilegedUserIds = new ArrayList<>();
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            long currentUid = SubAccountActivity.Companion.isForeground() ? SubAccountActivity.Companion.getCurrentUser().getUid() : EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong();
            // Returns userIds of state-1 members with privilegeState=1, earliest joiners first.
            Cursor cursor = db.rawQuery("select * from tb_groupmember where groupId=" + groupId + " and state=1 and privilegeState=1 order by joinTime asc", null);
            while (cursor.moveToNext()) {
                privilegedUserIds.add(cursor.getLong(1));
            }
            cursor.close();
        } catch (Exception e) {
        }
        return privilegedUserIds;
    }

    /**
     * Expects the cursor positioned on a row whose columns 0 to 14 follow tb_groupmember's order,
     * as select * and b.* give. Column 10 maps to admin only when it equals 1. There is no catch
     * here, so errors reach the caller's handler.
     */
    public final GroupMemberBean readMember(Cursor cursor) {
        GroupMemberBean member = new GroupMemberBean();
        member.setUgId(cursor.getLong(0));
        member.setUserId(cursor.getLong(1));
        member.setGroupId(cursor.getLong(2));
        member.setNickName(cursor.getString(3));
        member.setIcon(cursor.getString(4));
        member.setLetter(cursor.getString(5));
        member.setGender(cursor.getInt(6));
        member.setJoinTime(cursor.getLong(7));
        member.setState(cursor.getInt(8));
        member.setUserState(cursor.getInt(9));
        member.setAdmin(cursor.getInt(10) == 1);
        member.setUserNickName(cursor.getString(11));
        member.setUserManagerState(cursor.getInt(12));
        member.setAliasName(cursor.getString(13));
        member.setRole(cursor.getInt(14));
        return member;
    }

    public void saveMember(GroupMemberBean member) {
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("ugId", member.getUgId());
            cv.put("userId", member.getUserId());
            cv.put("groupId", member.getGroupId());
            cv.put("nickName", member.getNickName());
            cv.put("icon", member.getIcon());
            cv.put("letter", member.getLetter());
            cv.put("gender", member.getGender());
            cv.put("joinTime", member.getJoinTime());
            cv.put("state", member.getState());
            // Bean and column names differ here: userState is stored as privilegeState,
            // userNickName as groupNickname, and userManagerState as administratorState.
            // readMember reads them back at positions 9, 11 and 12.
            cv.put("privilegeState", member.getUserState());
            cv.put("isAdmin", member.isAdmin() ? 1 : 0);
            cv.put("groupNickname", member.getUserNickName());
            cv.put("administratorState", member.getUserManagerState());
            cv.put("aliasName", member.getAliasName());
            cv.put("role", member.getRole());
            // replace behaves like SQLite INSERT OR REPLACE, so a row that conflicts on a unique
            // constraint is deleted before the new one is inserted.
            db.replace("tb_groupmember", null, cv);
        } catch (Exception e) {
        }
    }

    public void setPrivilegeState(long groupId, long userId, int state) {
        try {
            // Updates only an existing row. When no row matches groupId and userId, nothing is
            // inserted.
            this.dbHelper.getWritableDatabase().execSQL("update tb_groupmember set privilegeState=" + state + " where groupId=" + groupId + " and userId=" + userId);
        } catch (Exception e) {
        }
    }

    public void setMemberState(long groupId, long userId, int state) {
        try {
            // Like setPrivilegeState, this changes only an existing row. markMembersQuitExcept
            // calls it with state 3.
            this.dbHelper.getWritableDatabase().execSQL("update tb_groupmember set state=" + state + " where groupId=" + groupId + " and userId=" + userId);
        } catch (Exception e) {
        }
    }
}
