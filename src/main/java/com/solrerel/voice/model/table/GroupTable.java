/*
 * Names the group table, one row per group. Each row holds owner and admin user IDs, type, icon,
 * names, intro, create and release times, state and admin privilege, and the class gives create
 * and drop statements. Each *_INDEX is the column's position in CREATE_TABLE.
 */
package com.solrerel.voice.model.table;

public class GroupTable {

    public static final String TB_NAME = "tb_group";

    public static final String COL_GID = "gId";
    public static final int COL_GID_INDEX = 0;
    public static final String COL_USERID = "userId";
    public static final int COL_USERID_INDEX = 1;
    public static final String COL_ADMINUSERID = "adminUserId";
    public static final int COL_ADMINUSERID_INDEX = 2;
    public static final String COL_TYPE = "type";
    public static final int COL_TYPE_INDEX = 3;
    public static final String COL_ICON = "icon";
    public static final int COL_ICON_INDEX = 4;
    public static final String COL_INITIAL_NAME = "initialName";
    public static final int COL_INITIAL_NAME_INDEX = 5;
    public static final String COL_NAME = "name";
    public static final int COL_NAME_INDEX = 6;
    public static final String COL_INTRO = "intro";
    public static final int COL_INTRO_INDEX = 7;
    public static final String COL_CREATETIME = "createTime";
    public static final int COL_CREATETIME_INDEX = 8;
    public static final String COL_RELEASETIME = "releaseTime";
    public static final int COL_RELEASETIME_INDEX = 9;
    public static final String COL_STATE = "state";
    public static final int COL_STATE_INDEX = 10;
    /**
     * DBHelper's version-24 step adds this column to older files. ALTER TABLE ADD appends it as
     * the twelfth column, so its index is 11 in both new and upgraded files.
     */
    public static final String COL_ADMIN_PRIVILEGE_STATE = "adminPrivilegeState";
    public static final int COL_ADMIN_PRIVILEGE_STATE_INDEX = 11;

    /**
     * gId as an integer primary key is SQLite's rowid. An insert repeating an existing gId
     * conflicts, and an insert omitting gId gets a new one.
     */
    public static final String CREATE_TABLE = "create table " + TB_NAME + " ("
            + COL_GID + " integer primary key,"
            + COL_USERID + " integer,"
            + COL_ADMINUSERID + " integer,"
            + COL_TYPE + " integer,"
            + COL_ICON + " text,"
            + COL_INITIAL_NAME + " text,"
            + COL_NAME + " text,"
            + COL_INTRO + " text,"
            + COL_CREATETIME + " integer,"
            + COL_RELEASETIME + " integer,"
            + COL_STATE + " integer,"
            + COL_ADMIN_PRIVILEGE_STATE + " integer);";
    public static final String DROP_TABLE = "drop table if exists " + TB_NAME + ";";
}
