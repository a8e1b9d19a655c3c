/*
 * Reads and writes rows of tb_user, where each row holds both a user's profile and that user's
 * friend-relation settings, through the EvdenexDbHelper given at construction. Methods that return
 * several users first select matching uids, then load each row again by uid through getUserBean,
 * which maps the columns by position into a UserBean with a nested UserFriendBean. saveUserBean
 * flattens both objects back into one row with replace, and each update method changes a single
 * column for one uid. Several queries keep only rows with friendstate 1 and black2Friend 0, while
 * cleanUser marks friends absent from a given list with friendstate 3, a value that deleteAll
 * leaves in place.
 */
package com.solrerel.voice.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import com.tencent.wcdb.compat.SQLiteDatabase;

import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import unnamed.EvdenexDbHelper;

import java.util.ArrayList;
import java.util.List;

public class UserDao {

    /**
     * Source of the database for every call; the constructor stores it and no method replaces it.
     */
    private EvdenexDbHelper mDBHelper;

    public UserDao(EvdenexDbHelper dbHelper) {
        mDBHelper = dbHelper;
    }

    /**
     * Returns one page of friends that are not blocked, ordered by uid, with pages counted from 1.
     * The first query only picks uids; each is then reloaded with getUserBean without the friend
     * filter, and a null from that lookup is skipped.
     */
    public List<UserBean> getUserBeans(int page, int limit) {
        StringBuffer sql = new StringBuffer();
        sql.append("select * from tb_user where black2Friend =0 ");
        sql.append(" and friendstate =1 ");
        sql.append(" order by uid asc ");
        // SQLite reads "limit a,b" as offset a, count b. A page of zero or less counts as page 1,
        // so with limit 20, page 3 gives offset (3-1)*20 = 40 and page 0 gives offset 0.
        sql.append(" limit " + (((page <= 0 ? 1 : page) - 1) * limit) + "," + limit);
        Cursor cursor = mDBHelper.getReadableDatabase().rawQuery(sql.toString(), null);
        List<UserBean> datas = new ArrayList<>();
        UserBean userBean;
        while (cursor.moveToNext()) {
            userBean = getUserBean(cursor.getLong(cursor.getColumnIndex("uid")));
            if (userBean != null) {
                datas.add(userBean);
            }
        }
        cursor.close();
        return datas;
    }

    /**
     * Loads a user by uid whatever its friendstate.
     */
    public UserBean getUserBean(long userId) {
        return getUserBean(userId, false);
    }

    /**
     * Maps the first row for the uid into a UserBean with its UserFriendBean attached; with
     * onlyFriend true a row only counts if friendstate is 1. Returns null when no row matches or
     * when any exception is thrown, because the catch prints the trace and falls through to the
     * null start value.
     */
    public UserBean getUserBean(long userId, boolean onlyFriend) {
        UserBean userBean = null;
        try {
            SQLiteDatabase db = mDBHelper.getReadableDatabase();
            StringBuffer sql = new StringBuffer("select * from tb_user where uid=?");
            if (onlyFriend) {
                sql.append(" and friendstate=1");
            }
            Cursor cursor = db.rawQuery(sql.toString(), new String[]{String.valueOf(userId)});
            if (cursor.moveToNext()) {
                userBean = new UserBean();
                // Columns are read by index, so this order must match the table's column order: 0
                // to 14 are the profile, 15 to 33 the friend relation. Changing the table's
                // columns means changing this mapping and the identical one in getUserBeanBySql.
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

                UserFriendBean uf = new UserFriendBean();
                uf.setUfId(cursor.getLong(15));
                uf.setUserId(cursor.getLong(16));
                uf.setFriendUserId(cursor.getLong(17));
                uf.setAliasName(cursor.getString(18));
                uf.setFromType(cursor.getInt(19));
                uf.setFromGroupId(cursor.getString(20));
                uf.setApplyInfo(cursor.getString(21));
                uf.setApplyTime(cursor.getLong(22));
                uf.setAgreeTime(cursor.getLong(23));
                uf.setRejectTime(cursor.getLong(24));
                uf.setDelTime(cursor.getLong(25));
                uf.setState(cursor.getInt(26));
                uf.setApplyType(cursor.getInt(27));
                // Flag columns hold integers; only 1 becomes true, so 0 or any other number reads
                // as false.
                uf.setBlack2Friend(cursor.getInt(28) ==1 );
                uf.setBlack2User(cursor.getInt(29) ==1 );
                uf.setTopSet(cursor.getInt(30) ==1 );
                uf.setMsgTipSet(cursor.getInt(31) ==1 );
                uf.setBleAutoPlay(cursor.getInt(32) ==1 );
                uf.setPhoneAutoPlay(cursor.getInt(33) ==1 );
                userBean.setUserFriend(uf);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userBean;
    }

    /**
     * Finds a friend whose phoneNum or nmId equals the argument; both placeholders get the same
     * value. Returns the first match or null.
     */
    public UserBean getUserBeanByPhoneOrNmId(String phoneOrNmId) {
        String sql = "select * from tb_user where(phoneNum=? or nmId=?) and friendstate=1";
        return getUserBeanBySql(sql, new String[]{phoneOrNmId, phoneOrNmId});
    }

    /**
     * Same search with no uids excluded.
     */
    public List<UserBean> getUserBeanByKey(String key, int size) {
        return getUserBeanByKey(key, null, size);
    }

    /**
     * Searches unblocked friends, leaving out each uid in ignore, sorted by letter and capped at
     * size rows, then reloads every hit with getUserBean and drops nulls.
     */
    public List<UserBean> getUserBeanByKey(String key, List<Long> ignore, int size) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        StringBuilder ignoreSql = new StringBuilder();
        // Each ignored uid adds its own clause, so ignore [5, 9] yields " and uid != 5 and uid !=
        // 9"; a null or empty list adds nothing.
        if (ignore != null && !ignore.isEmpty()) {
            for (long uid : ignore) {
                ignoreSql.append(" and uid != ");
                ignoreSql.append(uid);
            }
        }

        String sql;
        String[] args = null;
        // A null or empty key lists all unblocked friends; args stays null because this query has
        // no placeholders.
        if (key == null || key.equals("")) {
            sql = "select * from tb_user where friendstate=1 " +
                    " and black2Friend=0 " +
                    ignoreSql.toString() +
                    " order by letter asc " +
                    " limit  " + size;
        } else {

            sql = "select * from tb_user where ( phoneNum like ? " +
                    " or nickName like ? " +
                    " or aliasName like ? " +
                    " or signature like ? " +
                    ") " +
                    " and friendstate=1 " +
                    " and black2Friend=0 " +
                    ignoreSql.toString() +
                    " order by letter asc " +
                    " limit  " + size;
            // The key is matched as a substring against all four columns, so key "an" becomes
            // "%an%" and matches "Dana" or "Anne" (LIKE in SQLite ignores ASCII case).
            String pattern = "%" + key + "%";
            args = new String[]{pattern, pattern, pattern, pattern};
        }

        Cursor cursor = db.rawQuery(sql, args);

        List<UserBean> datas = new ArrayList<>();
        UserBean userBean;
        while (cursor.moveToNext()) {
            // Column 0 is uid.
            userBean = getUserBean(cursor.getLong(0));
            if (userBean != null) {
                datas.add(userBean);
            }
        }

        cursor.close();
        return datas;
    }

    /**
     * The first parameter holds a complete select statement, not only a condition, as
     * getUserBeanByPhoneOrNmId passes it. Only the first row is mapped, the same way as in
     * getUserBean, so the statement must return all tb_user columns in table order. Unlike
     * getUserBean there is no catch, so database errors reach the caller.
     */
    public UserBean getUserBeanBySql(String where, String[] values) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(where, values);
        UserBean userBean = null;
        if (cursor.moveToNext()) {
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

            UserFriendBean uf = new UserFriendBean();
            uf.setUfId(cursor.getLong(15));
            uf.setUserId(cursor.getLong(16));
            uf.setFriendUserId(cursor.getLong(17));
            uf.setAliasName(cursor.getString(18));
            uf.setFromType(cursor.getInt(19));
            uf.setFromGroupId(cursor.getString(20));
            uf.setApplyInfo(cursor.getString(21));
            uf.setApplyTime(cursor.getLong(22));
            uf.setAgreeTime(cursor.getLong(23));
            uf.setRejectTime(cursor.getLong(24));
            uf.setDelTime(cursor.getLong(25));
            uf.setState(cursor.getInt(26));
            uf.setApplyType(cursor.getInt(27));
            uf.setBlack2Friend(cursor.getInt(28) ==1 );
            uf.setBlack2User(cursor.getInt(29) ==1 );
            uf.setTopSet(cursor.getInt(30) ==1 );
            uf.setMsgTipSet(cursor.getInt(31) ==1 );
            uf.setBleAutoPlay(cursor.getInt(32) ==1 );
            uf.setPhoneAutoPlay(cursor.getInt(33) ==1 );
            userBean.setUserFriend(uf);
        }
        cursor.close();
        return userBean;
    }

    /**
     * Writes the user and its friend relation as one row. replace inserts the row after removing
     * any existing row that conflicts with it on a primary or unique key, so every column is
     * overwritten rather than merged. getUserFriend() must not return null, since every friend
     * column is read from it.
     */
    public void saveUserBean(UserBean userBean) {

        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("uid", userBean.getUid());
        cv.put("nmId", userBean.getNmId());
        cv.put("phoneNum", userBean.getPhoneNum());
        cv.put("nickName", userBean.getNickName());
        cv.put("signature", userBean.getSignature());
        cv.put("icon", userBean.getIconJson());
        cv.put("letter", userBean.getLetter());
        cv.put("gender", userBean.getGender());
        cv.put("seachSet", userBean.getSeachSet());
        cv.put("friendSet", userBean.getFriendSet());
        cv.put("state", userBean.getState());
        cv.put("onlineState", userBean.getOnlineState());
        cv.put("regTime", userBean.getRegTime());
        cv.put("lastLoginTime", userBean.getLastLoginTime());
        cv.put("avatar", userBean.getAvatar());

        cv.put("ufId", userBean.getUserFriend().getUfId());
        cv.put("userId", userBean.getUserFriend().getUserId());
        cv.put("friendUserId", userBean.getUserFriend().getFriendUserId());
        cv.put("aliasName", userBean.getUserFriend().getAliasName());
        cv.put("fromType", userBean.getUserFriend().getFromType());
        cv.put("fromGroupId", userBean.getUserFriend().getFromGroupId());
        cv.put("applyInfo", userBean.getUserFriend().getApplyInfo());
        cv.put("applyTime", userBean.getUserFriend().getApplyTime());
        cv.put("agreeTime", userBean.getUserFriend().getAgreeTime());
        cv.put("rejectTime", userBean.getUserFriend().getRejectTime());
        cv.put("delTime", userBean.getUserFriend().getDelTime());
        cv.put("friendstate", userBean.getUserFriend().getState());
        cv.put("applyType", userBean.getUserFriend().getApplyType());
        // Booleans are bound as 1 or 0, which the readers turn back into booleans with == 1.
        cv.put("black2Friend", userBean.getUserFriend().isBlack2Friend());
        cv.put("black2User", userBean.getUserFriend().isBlack2User());

        cv.put("topSet", userBean.getUserFriend().isTopSet());
        cv.put("msgTipSet", userBean.getUserFriend().isMsgTipSet());
        cv.put("bleAutoPlay", userBean.getUserFriend().isBleAutoPlay());
        cv.put("phoneAutoPlay", userBean.getUserFriend().isPhoneAutoPlay());

        db.replace("tb_user", null, cv);
    }

    /**
     * True if at least one row has this uid; a null cursor or an exception yields false.
     */
    private boolean userIsExist(long uid) {
        boolean result = false;
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery("select * from tb_user where uid="+uid, null);
            if(cursor != null){
                if(cursor.getCount() > 0){
                    result = true;
                }
                cursor.close();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Marks every stored friend that is not blocked and whose uid is absent from the given list
     * with friendstate 3, which keeps the row through deleteAll but removes it from the friend
     * queries. An empty list marks all such friends. A null list or a database error is caught and
     * printed; updates made before the error stay.
     */
    public void cleanUser(List<UserBean> freindData) {
        try {
            SQLiteDatabase db = mDBHelper.getReadableDatabase();
            StringBuilder sql = new StringBuilder();
            sql.append("select * from tb_user");
            sql.append(" where friendstate=1");
            sql.append(" and black2Friend=0");

            // One clause per listed uid, so a list with uids 4 and 7 adds " and uid!=4 and
            // uid!=7".
            for (int i = 0; i < freindData.size(); i++) {
                UserBean userBean = freindData.get(i);
                sql.append(" and uid!=");
                sql.append(userBean.getUid());
            }

            Cursor cursor = db.rawQuery(sql.toString(), null);
            while (cursor.moveToNext()) {
                // Column 0 is uid; each update runs while the cursor is still open.
                updateFriendState(cursor.getLong(0), 3);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every row except those with friendstate 3.
     */
    public void deleteAll() {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String sql = sqlDeleteTable();
        db.execSQL(sql);
    }

    /**
     * Removes the row for this uid whatever its state.
     */
    public void deleteById(long userId) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String sql = sqlDeleteByUid(userId);
        db.execSQL(sql);
    }

    /**
     * The flag is written as given; readers treat only 1 as blocked, and a blocked row drops out
     * of getUserBeans, getUserBeanByKey and cleanUser.
     */
    public void updateIsBlack(long userId, int flag) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String sql = "update tb_user set black2Friend=" + flag + " where uid=" + userId;
        db.execSQL(sql);
    }

    /**
     * Sets black2User for one uid; only 1 reads back as true.
     */
    public void updateIsBlack2User(long userId, int flag) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String sql = "update tb_user set black2User=" + flag + " where uid=" + userId;
        db.execSQL(sql);
    }

    /**
     * Sets topSet for one uid; only 1 reads back as true.
     */
    public void updateIsTop(long userId, int flag) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String sql = "update tb_user set topSet=" + flag + " where uid=" + userId;
        db.execSQL(sql);
    }

    /**
     * Sets msgTipSet for one uid; isMsgTip and getUserBean read only 1 as true.
     */
    public void updateIsMsgTip(long userId, int flag) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String sql = "update tb_user set msgTipSet=" + flag + " where uid=" + userId;
        db.execSQL(sql);
    }

    /**
     * Friend queries return only friendstate 1, and deleteAll keeps rows with 3.
     */
    public void updateFriendState(long userId, int flag) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String sql = "update tb_user set friendstate=" + flag + " where uid=" + userId;
        db.execSQL(sql);
    }

    /**
     * Sets bleAutoPlay for one uid; only 1 reads back as true.
     */
    public void updateBleAutoPlay(long userId, int flag) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String sql = "update tb_user set bleAutoPlay=" + flag + " where uid=" + userId;
        db.execSQL(sql);
    }

    /**
     * Sets phoneAutoPlay for one uid; only 1 reads back as true.
     */
    public void updatePhoneAutoPlay(long userId, int flag) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String sql = "update tb_user set phoneAutoPlay=" + flag + " where uid=" + userId;
        db.execSQL(sql);
    }

    /**
     * The alias is bound as an argument, so quotes in it need no escaping.
     */
    public void updateFriendAliasName(long userId, String aliasName) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String sql = "update tb_user set aliasName=? where uid=" + userId;
        db.execSQL(sql, new Object[]{aliasName});
    }

    /**
     * True only when the row exists and msgTipSet is 1; a missing uid gives false.
     */
    public boolean isMsgTip(long userId) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String sql = "select msgTipSet from tb_user where uid = " + userId;
        Cursor cursor = db.rawQuery(sql, null);
        boolean result = false;
        if (cursor.moveToNext()) {
            result = cursor.getInt(0) == 1;
        }
        cursor.close();
        return result;
    }

    /**
     * Keeps rows with friendstate 3, the state cleanUser sets.
     */
    private String sqlDeleteTable() {
        return "delete from tb_user where friendstate != 3";
    }

    private String sqlDeleteByUid(long uid) {
        return "delete from tb_user where uid = " + uid;
    }
}
