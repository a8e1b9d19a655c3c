/*
 * Reads and writes rows of tb_user, where each row joins a user's profile with the friend relation
 * to that user, through the helper given to the constructor. Reads use getReadableDatabase and
 * writes use getWritableDatabase. Query rows become a UserBean holding a UserFriendBean, built
 * from a Cursor by readUserFromCursor or from WCDB Value rows by loadUserPage. Both builders use
 * the same fixed column positions 0 to 39. Most methods catch every exception and return a default
 * (null, false, an empty list, or no change), so a caller cannot tell a missing row from a
 * failure. queryUsers instead lets errors reach its caller.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.wcdb.base.Value;
import com.tencent.wcdb.compat.SQLiteDatabase;
import com.tencent.wcdb.winq.Column;
import com.tencent.wcdb.winq.Order;
import com.tencent.wcdb.winq.StatementSelect;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserDao  {
    /**
     * Every query and update in this class obtains its database handle from this helper.
     */
    public final EvdenexDbHelper dbManager;
    public UserDao(EvdenexDbHelper dbHelper) {
        this.dbManager = dbHelper;
    }

    /**
     * Numbers are concatenated straight into the SQL, and any exception is swallowed, so a failed
     * update and an update matching no uid both pass silently.
     */
    public void updateMsgTipSet(long uid, int msgTipSet) {
        try {
            final String sql = "update tb_user set msgTipSet=" + msgTipSet + " where uid=" + uid;
            dbManager.getWritableDatabase().execSQL(sql);
        } catch (Exception e) {
        }
    }

    /**
     * readUserFromCursor reads topSet as true only when it equals 1, so any stored value other
     * than 0 or 1 reads back as false.
     */
    public void updateTopSet(long friendUid, int topSet) {
        try {
            final String sql = "update tb_user set topSet=" + topSet + " where uid=" + friendUid;
            dbManager.getWritableDatabase().execSQL(sql);
        } catch (Exception e) {
        }
    }

    /**
     * isSnapChatEnabled reports true when this value or friendToUserSnapChat equals 1.
     */
    public void updateUserToFriendSnapChat(long friendUid, int snapChat) {
        try {
            final String sql = "update " + "tb_user" + " set " + "userToFriendSnapChat" + "=" + snapChat
                    + " where " + "uid" + "=" + friendUid;
            dbManager.getWritableDatabase().execSQL(sql);
        } catch (Exception e) {
        }
    }

    /**
     * True when any row has this uid, whatever its friend state; an error is logged and gives
     * false.
     */
    public boolean hasUser(long uid) {
        boolean result = false;
        try {
            Cursor c = dbManager.getReadableDatabase().rawQuery("select * from tb_user where uid=" + uid, null);
            if (c.getCount() > 0) {
                result = true;
            }
            c.close();
        } catch (Exception e) {
            McsLogger.log(e.toString());
        }
        return result;
    }

    /**
     * Only rows with friendstate 1 and black2Friend 0 are candidates, so blacklisted or non-friend
     * rows keep their state. An empty list marks every such friend, and a null list throws inside
     * the try, so the error is logged and nothing changes.
     */
    public void deleteFriendsExcept(List<UserBean> userList) {
        try {
            // The readable handle serves only the query; each state change goes through
            // updateFriendState, which takes its own writable handle.
            SQLiteDatabase db = dbManager.getReadableDatabase();
            StringBuilder sb = new StringBuilder();
            sb.append("select " + "* from tb_user")
                    .append(" where " + "friendstate" + "=" + 1)
                    .append(" and " + "black2Friend" + "=" + 0);
            for (int i = 0; i < userList.size(); i++) {
                UserBean u = userList.get(i);
                // Each listed user adds one condition; for example, uids 5 and 7 append " and
                // uid!=5 and uid!=7".
                sb.append(" and uid!=").append(u.getUid());
            }
            Cursor c = db.rawQuery(sb.toString(), null);
            // every friend not in the given list gets friend state 3
            while (c.moveToNext()) {
                // Column 0 is taken as uid, and each update runs while this cursor is still open.
                updateFriendState(c.getLong(0), 3);
            }
            c.close();
        } catch (Exception e) {
            McsLogger.log(e.toString());
        }
    }

    /**
     * 通过手机号查找好友的备注名
     */
    public String findNameByPhone(String phoneNum) {
        // Stays null when no friend has this phone number or the query fails; with several
        // matches, the first row returned wins.
        String name = null;
        try {
            // The CASE falls back to nickName when the alias is NULL or empty; for example,
            // aliasName '' with nickName 'Ann' yields 'Ann'.
            String sql = "SELECT (CASE WHEN (aliasName IS NULL OR aliasName='') THEN nickName ELSE aliasName END) AS name " +
                    "FROM tb_user WHERE phoneNum=? AND friendstate=1";
            Cursor c = dbManager.getReadableDatabase().rawQuery(sql, new String[]{phoneNum});
            if (c.moveToNext()) {
                name = c.getString(0);
            }
            c.close();
        } catch (Exception e) {
        }
        return name;
    }

    /**
     * Matches any row with the uid, friend or not; returns null on no row or on error, without
     * logging.
     */
    public String findPhoneNumByUid(long uid) {
        String result = null;
        try {
            final String sql = "select phoneNum from tb_user where uid=?";
            SQLiteDatabase db = dbManager.getReadableDatabase();
            Cursor c = db.rawQuery(sql, new String[]{
                    String.valueOf(uid)
            });
            if (c.moveToNext()) {
                result = c.getString(0);
            }
            c.close();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Passes false, so no friend-state filter is applied.
     */
    public UserBean findUserByUid(long uid) {
        return findUserByUidAndFriendFlag(uid, false);
    }

    /**
     * With isFriend true, the row must also have friendstate 1. The uid is bound as a string
     * parameter, and errors are logged and give null.
     */
    public UserBean findUserByUidAndFriendFlag(long uid, boolean isFriend) {
        UserBean result = null;
        try {
            final String sql = "select * from tb_user where uid=?"
                    + (isFriend ? " and friendstate=1" : "");
            SQLiteDatabase db = dbManager.getReadableDatabase();
            Cursor c = db.rawQuery(sql, new String[]{String.valueOf(uid)});
            if (c.moveToNext()) {
                result = readUserFromCursor(c);
            }
            c.close();
        } catch (Exception e) {
            McsLogger.log(e.toString());
        }
        return result;
    }

    /**
     * Applies no exclusions, leaves out uid 1000 and out-of-region filtering, and keeps
     * device-account users.
     */
    public List<UserBean> searchUsers(String key, int limit) {
        return searchUsersExcluding(key, null, limit);
    }

    /**
     * excludeUids must hold Long elements, because queryUsers casts each one.
     */
    public List<UserBean> searchUsersExcluding(String key, List excludeUids, int limit) {
        return queryUsers(key, excludeUids, false, true, false, limit);
    }

    /**
     * Out-of-region users are never filtered by this entry point.
     */
    public List<UserBean> searchUsersFiltered(
            String key,
            List excludeUids,
            boolean includeSystemUser,
            boolean includeWifiUser,
            int limit
    ) {
        return queryUsers(key, excludeUids, includeSystemUser, includeWifiUser, false, limit);
    }

    /**
     * Always limits results to friendstate 1 and black2Friend 0. It adds uid!=1000 unless
     * includeSystemUser is set, deviceAccount!=1 unless includeWifiUser is set, isOutRegionUser=0
     * when excludeOutRegionUsers is set, and one uid!= per excluded id. A non-empty key adds a
     * LIKE match on phone, nickname, alias or signature. Results are sorted by letter and cut at
     * limit.
     */
    public List<UserBean> queryUsers(
            String key,
            List excludeUids,
            boolean includeSystemUser,
            boolean includeWifiUser,
            boolean excludeOutRegionUsers,
            int limit
    ) {
        List result = new ArrayList<>();
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String excludeClause = "";
        if (excludeUids != null && !excludeUids.isEmpty()) {
            StringBuilder excludeSb = new StringBuilder();
            Iterator it = excludeUids.iterator();
            while (it.hasNext()) {
                // An element that is not a Long throws ClassCastException, and a null element
                // throws NullPointerException; both reach the caller.
                excludeSb.append(" and " + "uid" + " != ").append(((Long) it.next()).longValue());
            }
            excludeClause = excludeSb.toString();
        }
        // deviceAccount is the column that saveUser fills from the bean's wifiState.
        String wifiClause = includeWifiUser ? "" : " and " + "deviceAccount" + "!=1";
        String systemClause = includeSystemUser ? "" : " and uid!=1000";
        String outRegionClause = excludeOutRegionUsers ? " and isOutRegionUser=0 " : "";
        String sql;
        if (key != null && !key.isEmpty()) {
            // Single quotes are doubled so the key remains one SQL string literal; for example,
            // O'Neil becomes '%O''Neil%'.
            String escapedKey = key.replace("'", "''");
            sql = "select * from tb_user where ( "
                    + "phoneNum"
                    + " like '%" + escapedKey + "%'  or " + "nickName" + " like '%" + escapedKey + "%'  or " + "aliasName" + " like '%" + escapedKey + "%'  or " + "signature" + " like '%" + escapedKey + "%' " +
                    ")  and " + "friendstate" + "=1 " +
                    " and " + "black2Friend" + "=0 " + systemClause + wifiClause + outRegionClause + excludeClause
                    + " order by " + "letter" + " asc "
                    + " limit  " + limit;
        } else {
            // A null or empty key leaves only the filter clauses. A limit of 0 returns no rows,
            // and SQLite treats a negative limit as no upper bound.
            sql = "select * from tb_user where " + "friendstate" + "=1 " +
                    " and " + "black2Friend" + "=0 " + systemClause + wifiClause + outRegionClause + excludeClause
                    + " order by " + "letter" + " asc "
                    + " limit  " + limit;
        }
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            // readUserFromCursor reads by position, so the table's column order must match its
            // fixed indexes.
            result.add(readUserFromCursor(c));
        }
        c.close();
        return result;
    }

    /**
     * The one value is bound twice, to match either phoneNum or nmId, among rows with friendstate
     * 1.
     */
    public UserBean findUserByPhoneOrNmId(String phoneOrNmId) {
        return findUserByQuery("select * from tb_user where(phoneNum=? or nmId=?) and friendstate=1", new String[]{phoneOrNmId, phoneOrNmId});
    }

    /**
     * Only the first row is mapped, so the query must return tb_user's full column layout in table
     * order. Errors give null without logging.
     */
    public UserBean findUserByQuery(String sql, String[] params) {
        UserBean result = null;
        try {
            SQLiteDatabase db = dbManager.getReadableDatabase();
            Cursor c = db.rawQuery(sql, params);
            if (c.moveToNext()) {
                result = readUserFromCursor(c);
            }
            c.close();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Pages through friends with black2Friend 0, ordered by uid. It uses WCDB's statement builder
     * and Value rows instead of a Cursor, but reads the same positions as readUserFromCursor.
     */
    public List<UserBean> loadUserPage(int pageNum, int pageSize) {
        List list = new ArrayList<>();
        try {
            SQLiteDatabase db = dbManager.getReadableDatabase();
            // Page numbers below 1 are treated as page 1.
            if (pageNum <= 0) {
                pageNum = 1;
            }
            // Row offset; for example, pageNum 3 with pageSize 20 skips 40 rows and returns rows
            // 41 to 60.
            int pageStart = (pageNum - 1) * pageSize;
            StatementSelect select = new StatementSelect();
            select.select("*").from("tb_user")
                    .where(
                            new Column("black2Friend").eq(0)
                                    .and(new Column("friendstate").eq(1))
                    ).orderBy(new Column("uid").order(Order.Asc)).limit(pageStart, pageSize);
            // The whole page is loaded into memory at once. An error here leaves the list empty;
            // an error in the loop below leaves it partly filled; either way the error is logged.
            List<Value[]> allRows = db.getInnerDB().getAllRowsFromStatement(select);
            for (Value[] row : allRows) {
                UserBean user = new UserBean();
                user.setUid(row[0].getLong());
                user.setNmId(row[1].getText());
                user.setPhoneNum(row[2].getText());
                user.setNickName(row[3].getText());
                user.setSignature(row[4].getText());
                user.setIcon(row[5].getText());
                user.setLetter(row[6].getText());
                user.setGender(row[7].getInt());
                user.setSeachSet(row[8].getInt());
                user.setFriendSet(row[9].getInt());
                user.setState(row[10].getInt());
                user.setOnlineState(row[11].getInt());
                user.setRegTime(row[12].getLong());
                user.setLastLoginTime(row[13].getLong());
                user.setAvatar(row[14].getText());
                // Positions 35 and 36 come after the friend columns 15 to 34, so profile fields
                // are not contiguous in the row.
                user.setWifiState(row[35].getInt());
                user.setIsOutRegionUser(row[36].getInt());

                UserFriendBean uf = new UserFriendBean();
                uf.setUfId(row[15].getLong());
                uf.setUserId(row[16].getLong());
                uf.setFriendUserId(row[17].getLong());
                uf.setAliasName(row[18].getText());
                uf.setFromType(row[19].getInt());
                uf.setFromGroupId(row[20].getText());
                uf.setApplyInfo(row[21].getText());
                uf.setApplyTime(row[22].getLong());
                uf.setAgreeTime(row[23].getLong());
                uf.setRejectTime(row[24].getLong());
                uf.setDelTime(row[25].getLong());
                uf.setState(row[26].getInt());
                uf.setApplyType(row[27].getInt());
                // Boolean flags are read with Value.getBool here, whereas readUserFromCursor
                // compares the integer with 1.
                uf.setBlack2Friend(row[28].getBool());
                uf.setBlack2User(row[29].getBool());
                uf.setTopSet(row[30].getBool());
                uf.setMsgTipSet(row[31].getBool());
                uf.setBleAutoPlay(row[32].getBool());
                uf.setPhoneAutoPlay(row[33].getBool());
                uf.setLabelNames(row[34].getText());
                uf.setUserToFriendSnapChat(row[37].getInt());
                uf.setFriendToUserSnapChat(row[38].getInt());
                uf.setHideChatHistory(row[39].getInt());
                user.setUserFriend(uf);
                list.add(user);
            }
        } catch (Exception e) {
            McsLogger.log(e.toString());
        }
        return list;
    }

    /**
     * The caller must have moved the cursor onto a row that carries every tb_user column in table
     * order. This method neither moves nor closes the cursor.
     */
    public final UserBean readUserFromCursor(Cursor c) {
        UserBean user = new UserBean();
        user.setUid(c.getLong(0));
        user.setNmId(c.getString(1));
        user.setPhoneNum(c.getString(2));
        user.setNickName(c.getString(3));
        user.setSignature(c.getString(4));
        user.setIcon(c.getString(5));
        user.setLetter(c.getString(6));
        user.setGender(c.getInt(7));
        user.setSeachSet(c.getInt(8));
        user.setFriendSet(c.getInt(9));
        user.setState(c.getInt(10));
        user.setOnlineState(c.getInt(11));
        user.setRegTime(c.getLong(12));
        user.setLastLoginTime(c.getLong(13));
        user.setAvatar(c.getString(14));
        user.setWifiState(c.getInt(35));
        user.setIsOutRegionUser(c.getInt(36));

        UserFriendBean uf = new UserFriendBean();
        uf.setUfId(c.getLong(15));
        uf.setUserId(c.getLong(16));
        uf.setFriendUserId(c.getLong(17));
        uf.setAliasName(c.getString(18));
        uf.setFromType(c.getInt(19));
        uf.setFromGroupId(c.getString(20));
        uf.setApplyInfo(c.getString(21));
        uf.setApplyTime(c.getLong(22));
        uf.setAgreeTime(c.getLong(23));
        uf.setRejectTime(c.getLong(24));
        uf.setDelTime(c.getLong(25));
        uf.setState(c.getInt(26));
        uf.setApplyType(c.getInt(27));
        // Each flag is true only when stored as exactly 1; for example, 0 or 2 give false.
        uf.setBlack2Friend(c.getInt(28) == 1);
        uf.setBlack2User(c.getInt(29) == 1);
        uf.setTopSet(c.getInt(30) == 1);
        uf.setMsgTipSet(c.getInt(31) == 1);
        uf.setBleAutoPlay(c.getInt(32) == 1);
        uf.setPhoneAutoPlay(c.getInt(33) == 1);
        uf.setLabelNames(c.getString(34));
        // These three stay integers, although saveUser writes hideChatHistory as 0 or 1 from a
        // boolean getter.
        uf.setUserToFriendSnapChat(c.getInt(37));
        uf.setFriendToUserSnapChat(c.getInt(38));
        uf.setHideChatHistory(c.getInt(39));
        user.setUserFriend(uf);
        return user;
    }

    /**
     * True only when a row exists and its black2User equals 1; a missing row or an error gives
     * false.
     */
    public boolean isBlack2User2(long friendUid) {
        boolean isBlack = false;
        try {
            Cursor c = dbManager.getReadableDatabase().rawQuery(
                            "SELECT " + "black2User" + " FROM " + "tb_user" + " WHERE uid=?",
                            new Object[]{Long.valueOf(friendUid)}
                    );
            if (c.moveToNext() && c.getInt(0) == 1) {
                isBlack = true;
            }
            c.close();
        } catch (Exception e) {
        }
        return isBlack;
    }

    /**
     * Checks friendstate alone and ignores black2Friend, unlike isActiveFriend.
     */
    public boolean isFriend(long uid) {
        boolean result = false;
        try {
            Cursor c = dbManager.getReadableDatabase().rawQuery("SELECT friendstate FROM tb_user WHERE uid=?", new Object[]{Long.valueOf(uid)});
            if (c.moveToNext()) {
                int state = c.getInt(0);
                if (state == 1) {
                    result = true;
                }
            }
            c.close();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Needs both friendstate 1 and black2Friend 0, and decides by row count rather than by reading
     * a column.
     */
    public boolean isActiveFriend(long uid) {
        boolean result = false;
        try {
            final String sql = "select * from tb_user where uid=? " +
                    "and " + "black2Friend" + "=0 " +
                    "and " + "friendstate" + "=1";
            SQLiteDatabase db = dbManager.getReadableDatabase();
            Cursor c = db.rawQuery(sql, new String[]{
                    String.valueOf(uid)
            });
            if (c.getCount() > 0) {
                result = true;
            }
            c.close();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * True only for a stored value of 1; a missing row or an error gives false.
     */
    public boolean isHideChatHistory(long uid) {
        boolean result = false;
        try {
            final String sql = "SELECT " + "hideChatHistory" + " FROM " + "tb_user" + " WHERE uid=?";
            SQLiteDatabase db = dbManager.getReadableDatabase();
            Cursor c = db.rawQuery(sql, new Object[]{
                    Long.valueOf(uid)
            });
            if (c.moveToNext() && c.getInt(0) == 1) {
                result = true;
            }
            c.close();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Defaults to true, so a missing row or a failed query returns true, and only a stored value
     * other than 1 returns false. For example, msgTipSet 0 gives false, while an unknown uid gives
     * true.
     */
    public boolean isMsgTipSet(long friendUid) {
        boolean result = true;
        try {
            String sql = "select " + "msgTipSet"
                    + " from " + "tb_user" + " where uid = " + friendUid;
            SQLiteDatabase db = dbManager.getReadableDatabase();
            Cursor c = db.rawQuery(sql, null);
            if (c.moveToNext() && c.getInt(0) != 1) {
                result = false;
            }
            c.close();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * True when either direction equals 1; for example, 0 and 1 gives true, while 0 and 2 gives
     * false.
     */
    public boolean isSnapChatEnabled(long friendUid) {
        boolean result = false;
        try {
            Cursor c = dbManager.getReadableDatabase().rawQuery("SELECT userToFriendSnapChat,friendToUserSnapChat" + " FROM " + "tb_user" + " WHERE uid=?", new Object[]{Long.valueOf(friendUid)});
            if (c.moveToNext() && (c.getInt(0) == 1 || c.getInt(1) == 1)) {
                result = true;
            }
            c.close();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Every column, including the friend fields, is written from the bean through db.replace
     * (INSERT OR REPLACE). Whether an older row is overwritten therefore depends on the table's
     * unique keys. A null getUserFriend throws inside the try, so the error is logged and nothing
     * is saved.
     */
    public void saveUser(UserBean user) {
        try {
            SQLiteDatabase db = dbManager.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("uid", Long.valueOf(user.getUid()));
            cv.put("nmId", user.getNmId());
            cv.put("phoneNum", user.getPhoneNum());
            cv.put("nickName", user.getNickName());
            cv.put("signature", user.getSignature());
            // The icon column takes getIconJson, while the readers pass the stored string back
            // through setIcon.
            cv.put("icon", user.getIconJson());
            cv.put("letter", user.getLetter());
            cv.put("gender", Integer.valueOf(user.getGender()));
            cv.put("seachSet", Integer.valueOf(user.getSeachSet()));
            cv.put("friendSet", Integer.valueOf(user.getFriendSet()));
            cv.put("state", Integer.valueOf(user.getState()));
            cv.put("onlineState", Integer.valueOf(user.getOnlineState()));
            cv.put("regTime", Long.valueOf(user.getRegTime()));
            cv.put("lastLoginTime", Long.valueOf(user.getLastLoginTime()));

            cv.put("avatar", user.getAvatar());
            // Stored under deviceAccount, the column that queryUsers filters with
            // deviceAccount!=1.
            cv.put("deviceAccount", Integer.valueOf(user.getWifiState()));
            cv.put("isOutRegionUser", Integer.valueOf(user.getIsOutRegionUser()));

            cv.put("ufId", Long.valueOf(user.getUserFriend().getUfId()));
            cv.put("userId", Long.valueOf(user.getUserFriend().getUserId()));
            cv.put("friendUserId", Long.valueOf(user.getUserFriend().getFriendUserId()));
            cv.put("aliasName", user.getUserFriend().getAliasName());
            cv.put("fromType", Integer.valueOf(user.getUserFriend().getFromType()));
            cv.put("fromGroupId", user.getUserFriend().getFromGroupId());
            cv.put("applyInfo", user.getUserFriend().getApplyInfo());
            cv.put("applyTime", Long.valueOf(user.getUserFriend().getApplyTime()));
            cv.put("agreeTime", Long.valueOf(user.getUserFriend().getAgreeTime()));
            cv.put("rejectTime", Long.valueOf(user.getUserFriend().getRejectTime()));
            cv.put("delTime", Long.valueOf(user.getUserFriend().getDelTime()));
            cv.put("friendstate", Integer.valueOf(user.getUserFriend().getState()));
            cv.put("applyType", Integer.valueOf(user.getUserFriend().getApplyType()));
            cv.put("black2Friend", Integer.valueOf(user.getUserFriend().isBlack2Friend() ? 1 : 0));
            cv.put("black2User", Integer.valueOf(user.getUserFriend().isBlack2User() ? 1 : 0));
            cv.put("topSet", Integer.valueOf(user.getUserFriend().isTopSet() ? 1 : 0));
            cv.put("msgTipSet", Integer.valueOf(user.getUserFriend().isMsgTipSet() ? 1 : 0));
            cv.put("bleAutoPlay", Integer.valueOf(user.getUserFriend().isBleAutoPlay() ? 1 : 0));
            cv.put("phoneAutoPlay", Integer.valueOf(user.getUserFriend().isPhoneAutoPlay() ? 1 : 0));
            // The column name written here is labelName; readers take labels from position 34.
            cv.put("labelName", user.getUserFriend().getLabelNames());
            cv.put("userToFriendSnapChat", Integer.valueOf(user.getUserFriend().getUserToFriendSnapChat()));
            cv.put("friendToUserSnapChat", Integer.valueOf(user.getUserFriend().getFriendToUserSnapChat()));
            cv.put("hideChatHistory", Integer.valueOf(user.getUserFriend().isHideChatHistory() ? 1 : 0));
            db.replace("tb_user", null, cv);
        } catch (Exception e) {
            McsLogger.log(e.toString());
        }
    }

    /**
     * The alias becomes a quoted literal with single quotes doubled, or SQL NULL when it is null;
     * for example, Bob's becomes 'Bob''s'. A NULL or empty alias makes findNameByPhone fall back
     * to nickName.
     */
    public void updateAliasName(long touid, String aliasname) {
        try {
            String sql = new StringBuilder("update ").append("tb_user").append(" set ")
                    .append("aliasName").append("=")
                    .append(aliasname == null ? "NULL" : "'" + aliasname.replace("'", "''") + "'")
                    .append(" where ").append("uid").append("=").append(touid).toString();
            SQLiteDatabase db = dbManager.getWritableDatabase();
            db.execSQL(sql);
        } catch (Exception e) {
        }
    }

    /**
     * deleteFriendsExcept calls this with 3, and the friend lookups in this class match only state
     * 1.
     */
    public void updateFriendState(long uid, int friendstate) {
        try {
            String sql = new StringBuilder("update ").append("tb_user")
                    .append(" set ")
                    .append("friendstate")
                    .append("=")
                    .append(friendstate)
                    .append(" where ")
                    .append("uid")
                    .append("=")
                    .append(uid).toString();
            SQLiteDatabase db = dbManager.getWritableDatabase();
            db.execSQL(sql);
        } catch (Exception e) {
        }
    }

    /**
     * Paired with userToFriendSnapChat in isSnapChatEnabled.
     */
    public void updateFriendToUserSnapChat(long friendUid, int snapChat) {
        try {
            final String sql = "update " + "tb_user" + " set "
                    + "friendToUserSnapChat" + "=" + snapChat
                    + " where " + "uid" + "=" + friendUid;
            dbManager.getWritableDatabase().execSQL(sql);
        } catch (Exception e) {
        }
    }

    /**
     * isHideChatHistory reports true only when this value is 1.
     */
    public void updateHideChatHistory(long friendUid, int hideChatHistory) {
        try {
            final String sql = "update " + "tb_user" + " set " + "hideChatHistory" + "=" + hideChatHistory
                    + " where " + "uid" + "=" + friendUid;
            dbManager.getWritableDatabase().execSQL(sql);
        } catch (Exception e) {
        }
    }

    /**
     * Any value other than 0 removes the row from queryUsers, loadUserPage, isActiveFriend and
     * deleteFriendsExcept.
     */
    public void updateBlack2Friend(long uid, int state) {
        try {
            String sql = new StringBuilder("update ").append("tb_user").append(" set ")
                    .append("black2Friend").append("=").append(state)
                    .append(" where ")
                    .append("uid").append("=").append(uid)
                    .toString();
            SQLiteDatabase db = dbManager.getWritableDatabase();
            db.execSQL(sql);
        } catch (Exception e) {
        }
    }

    /**
     * isBlack2User2 reads this as true only for the value 1.
     */
    public void updateBlack2User(long uid, int state) {
        try {
            String sql = new StringBuilder("update ").append("tb_user").append(" set ")
                    .append("black2User").append("=").append(state)
                    .append(" where ")
                    .append("uid").append("=").append(uid)
                    .toString();
            SQLiteDatabase db = dbManager.getWritableDatabase();
            db.execSQL(sql);
        } catch (Exception e) {
        }
    }

}
