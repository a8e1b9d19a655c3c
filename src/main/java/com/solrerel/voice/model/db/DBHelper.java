/*
 * Opens one SQLite database per name and brings its schema up to DB_VERSION. getInstance keeps a
 * single shared helper and replaces it when a different database name is requested.
 * SQLiteOpenHelper then calls onCreate for a new file, or onUpgrade for a file with a lower stored
 * version. onCreate builds every table from the table classes' CREATE_TABLE strings plus an inline
 * user table, and onUpgrade applies one version step at a time. columnList and hasColumn read a
 * table's live column names, so rebuild steps can copy rows by name and add-column steps can skip
 * columns that already exist.
 */
package com.solrerel.voice.model.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solrerel.voice.model.table.ChatSetTable;
import com.solrerel.voice.model.table.DeviceBindMsgTable;
import com.solrerel.voice.model.table.GroupMemberTable;
import com.solrerel.voice.model.table.GroupTable;
import com.solrerel.voice.model.table.LocationTable;
import com.solrerel.voice.model.table.EvdenexMsgTable;
import com.solrerel.voice.model.table.RecentChatTable;
import com.solrerel.voice.model.table.UserGroupTable;
import com.solrerel.voice.util.LogUtils;

import java.util.Objects;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Case N in onUpgrade moves a file from version N to N+1, so reaching 31 needs cases up to 30.
     * Raising this value needs a case for the old value.
     */
    private static final int DB_VERSION = 31;
    private static DBHelper instance;
    private static String dbName;

    /**
     * Asking for a different name closes the open helper, and with it its database, before a new
     * one is built; asking for the same name returns the existing helper. Example: after
     * getInstance(ctx, "a"), a call to getInstance(ctx, "b") closes the helper for a.
     * Objects.equals treats two null names as equal.
     */
    public static DBHelper getInstance(Context context, String newDBName) {
        LogUtils.i("DBName：" + dbName + " | newDBName：" + newDBName);
        if (!Objects.equals(dbName, newDBName) && instance != null) {
            instance.close();
            instance = null;
        }
        if (instance == null) {
            synchronized (DBHelper.class) {
                // The second check under the lock stops two threads that both saw null from each
                // building a helper.
                if (instance == null) {
                    instance = new DBHelper(context, newDBName);
                }
            }
        }
        return instance;
    }

    private DBHelper(Context context, String dbName) {
        super(context, dbName, null, DB_VERSION);
        this.dbName = dbName;
    }

    /**
     * Runs only when the file is new, and onUpgrade never runs for such a file, so this must
     * produce the full current schema. A column added by a new upgrade step must also appear in
     * the matching CREATE_TABLE or here.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(EvdenexMsgTable.CREATE_TABLE);
        sqLiteDatabase.execSQL(RecentChatTable.CREATE_TABLE);
        sqLiteDatabase.execSQL("create table tb_user (uid integer primary key,nmId text,phoneNum text,nickName text,signature text,icon text,letter text,gender integer,seachSet integer,friendSet integer,state integer,onlineState integer,regTime integer,lastLoginTime integer,avatar text,ufId integer,userId integer,friendUserId integer,aliasName text,fromType integer,fromGroupId text,applyInfo text,applyTime integer,agreeTime integer,rejectTime integer,delTime integer,friendstate integer,applyType integer,black2Friend integer,black2User integer,topSet integer,msgTipSet integer,bleAutoPlay integer default 1,phoneAutoPlay integer);");
        sqLiteDatabase.execSQL(GroupTable.CREATE_TABLE);
        sqLiteDatabase.execSQL(UserGroupTable.CREATE_TABLE);
        sqLiteDatabase.execSQL(GroupMemberTable.CREATE_TABLE);
        sqLiteDatabase.execSQL(DeviceBindMsgTable.CREATE_TABLE);
        sqLiteDatabase.execSQL(LocationTable.CREATE_TABLE);
        sqLiteDatabase.execSQL(ChatSetTable.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: a file at version 27 opened with DB_VERSION 31 runs cases 27, 28, 29 and 30 in
        // that order. Versions without a case, such as any below 16, fall to default and change
        // nothing.
        for (int version = oldVersion; version < newVersion; version++) {
            switch (version) {
                case 16:
                    //更新用户组信息表
                    db.execSQL("alter table " + UserGroupTable.TB_NAME + " add " + UserGroupTable.COL_MSGVOICESTATE + " INT");
                    break;
                case 17:
                    //更新最近聊天表
                    db.execSQL("alter table " + RecentChatTable.TB_NAME + " add " + RecentChatTable.COL_ISAT + " INT");
                    break;
                case 19:
                    //更新设备绑定消息表
                    db.execSQL("alter table " + DeviceBindMsgTable.TB_NAME + " add sendSosState INT");
                    break;
                case 20:
                    //更新用户信息表
                    db.execSQL("alter table tb_user add bleAutoPlay INT default 1");
                    db.execSQL("alter table tb_user add phoneAutoPlay INT");
                    break;
                case 21:
                    //新建聊天会话设置表
                    db.execSQL(ChatSetTable.CREATE_TABLE);
                    break;
                // Versions 18 and 22 share one rebuild from the current CREATE_TABLE. The new
                // table already holds isOffline and isComplete, so the guarded steps 23 and 28
                // then add nothing.
                case 18:
                case 22:
                    //重建 新消息 表
                    db.execSQL("alter table " + EvdenexMsgTable.TB_NAME + " rename to tb_old_newminemsg");
                    db.execSQL(EvdenexMsgTable.CREATE_TABLE);
                    // The copy names the renamed table's columns, so columns it lacks keep their
                    // defaults in CREATE_TABLE.
                    db.execSQL("insert into " + EvdenexMsgTable.TB_NAME + " (" + columnList(db, "tb_old_newminemsg") + ") select " + columnList(db, "tb_old_newminemsg") + " from tb_old_newminemsg");
                    db.execSQL("drop table tb_old_newminemsg");
                    break;
                case 23:
                    //更新 新消息 表
                    if (!hasColumn(db, EvdenexMsgTable.TB_NAME, EvdenexMsgTable.COL_IS_OFFLINE)) db.execSQL("alter table " + EvdenexMsgTable.TB_NAME + " add " + EvdenexMsgTable.COL_IS_OFFLINE + " INT");
                    break;
                case 24:
                    //更新组、用户组、群成员表 添加权限字段
                    db.execSQL("alter table " + GroupTable.TB_NAME + " add " + GroupTable.COL_ADMIN_PRIVILEGE_STATE + " INT");
                    db.execSQL("alter table " + GroupMemberTable.TB_NAME + " add " + GroupMemberTable.COL_PRIVILEGE_STATE + " INT");
                    db.execSQL("alter table " + GroupMemberTable.TB_NAME + " add " + GroupMemberTable.COL_IS_ADMIN + " INT");
                    db.execSQL("alter table " + UserGroupTable.TB_NAME + " add " + UserGroupTable.COL_PRIVILEGE_STATE + " INT");
                    break;
                case 25:
                    //重建群成员表
                    db.execSQL("alter table " + GroupMemberTable.TB_NAME + " rename to tb_old_groupmember");
                    db.execSQL(GroupMemberTable.CREATE_TABLE);
                    // This is the same copy by column name, so every old column must exist in
                    // GroupMemberTable.CREATE_TABLE.
                    db.execSQL("insert into " + GroupMemberTable.TB_NAME + " (" + columnList(db, "tb_old_groupmember") + ") select " + columnList(db, "tb_old_groupmember") + " from tb_old_groupmember");
                    db.execSQL("drop table tb_old_groupmember");
                    break;
                case 26:
                    //更新 用户组 表
                    db.execSQL("alter table " + UserGroupTable.TB_NAME + " add " + UserGroupTable.COL_ADDRESS_BOOK_STATE + " INT");
                    break;
                case 27:
                    //更新 会话设置 表
                    db.execSQL("alter table " + ChatSetTable.TB_NAME + " rename to " + "tb_old_chat_set");
                    db.execSQL(ChatSetTable.CREATE_TABLE);
                    // This copy is by position. The select supplies seven values in ChatSetTable's
                    // column order: it keeps _id and both auto-play settings, and sets type and
                    // the three prohibit columns to 0. Example: an old row with _id 5, ble 1 and
                    // phone 0 becomes (5, 0, 1, 0, 0, 0, 0). If CREATE_TABLE gains a column, the
                    // value count no longer matches and the insert fails.
                    db.execSQL("insert into " + ChatSetTable.TB_NAME +
                            " select " + ChatSetTable.COL_ID + ",0," + ChatSetTable.COL_BLE_AUTO_PLAY
                            + "," + ChatSetTable.COL_PHONE_AUTO_PLAY + ",0,0,0"
                            + " from tb_old_chat_set");
                    db.execSQL("drop table tb_old_chat_set");
                    break;
                case 28:
                    //更新 消息 表 是否完整接收的标示
                    if (!hasColumn(db, EvdenexMsgTable.TB_NAME, EvdenexMsgTable.COL_IS_COMPLETE)) db.execSQL("alter table " + EvdenexMsgTable.TB_NAME + " add " + EvdenexMsgTable.COL_IS_COMPLETE + " INT");
                    break;
                case 29:
                    //更新 会话设置 表 禁止自动播放
                    if (!hasColumn(db, ChatSetTable.TB_NAME, ChatSetTable.COL_PROHIBIT_AUTO_PLAY)) db.execSQL("alter table " + ChatSetTable.TB_NAME + " add " + ChatSetTable.COL_PROHIBIT_AUTO_PLAY + " INT");
                    if (!hasColumn(db, ChatSetTable.TB_NAME, ChatSetTable.COL_PROHIBIT_AUTO_PLAY_BEGIN_TIME)) db.execSQL("alter table " + ChatSetTable.TB_NAME + " add " + ChatSetTable.COL_PROHIBIT_AUTO_PLAY_BEGIN_TIME + " INT");
                    if (!hasColumn(db, ChatSetTable.TB_NAME, ChatSetTable.COL_PROHIBIT_AUTO_PLAY_END_TIME)) db.execSQL("alter table " + ChatSetTable.TB_NAME + " add " + ChatSetTable.COL_PROHIBIT_AUTO_PLAY_END_TIME + " INT");
                    break;
                case 30:
                    //更新 群成员 群昵称
                    if (!hasColumn(db, GroupMemberTable.TB_NAME, GroupMemberTable.COL_GROUP_NICKNAME)) db.execSQL("alter table " + GroupMemberTable.TB_NAME + " add " + GroupMemberTable.COL_GROUP_NICKNAME + " TEXT");
                    break;
                default:
                    break;
            }
        }
    }

    private static String columnList(SQLiteDatabase db, String table) {
        StringBuilder columns = new StringBuilder();
        Cursor cursor = db.rawQuery("pragma table_info(" + table + ")", null);
        try {
            while (cursor.moveToNext()) {
                if (columns.length() > 0) columns.append(',');
                columns.append(cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        return columns.toString();
    }

    /**
     * Wrapping both sides in commas matches whole names only, and lowering the case matches
     * SQLite's case-insensitive column names. Example: "msgId,isOffline" becomes
     * ",msgid,isoffline,", which contains ",isoffline," but not ",isoff,".
     */
    private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        return ("," + columnList(db, table) + ",").toLowerCase().contains("," + column.toLowerCase() + ",");
    }
}
