/*
 * Names the group member table, one row per user per group. Each row holds profile fields, join
 * time, state, privilege and admin flags and a per-group nickname, and the class gives create and
 * drop statements.
 */
package com.solrerel.voice.model.table;

public class GroupMemberTable {

    public static final String TB_NAME = "tb_groupmember";

    public static final String COL_UGID = "ugId";
    public static final int COL_UGID_INDEX = 0;
    public static final String COL_USERID = "userId";
    public static final int COL_USERID_INDEX = 1;
    public static final String COL_GROUPID = "groupId";
    public static final int COL_GROUPID_INDEX = 2;
    public static final String COL_NICKNAME = "nickName";
    public static final int COL_NICKNAME_INDEX = 3;
    public static final String COL_ICON = "icon";
    public static final int COL_ICON_INDEX = 4;
    public static final String COL_LETTER = "letter";
    public static final int COL_LETTER_INDEX = 5;
    public static final String COL_GENDER = "gender";
    public static final int COL_GENDER_INDEX = 6;
    public static final String COL_JOINTIME = "joinTime";
    public static final int COL_JOINTIME_INDEX = 7;
    public static final String COL_STATE = "state";
    public static final int COL_STATE_INDEX = 8;
    /**
     * privilegeState and isAdmin are added to older files by DBHelper's version-24 step, and
     * groupNickname by version 30. Appending them in that order gives positions 9, 10 and 11,
     * which is the same layout the version-25 rebuild produces from CREATE_TABLE.
     */
    public static final String COL_PRIVILEGE_STATE = "privilegeState";
    public static final int COL_PRIVILEGE_STATE_INDEX = 9;
    public static final String COL_IS_ADMIN = "isAdmin";
    public static final int COL_IS_ADMIN_INDEX = 10;
    public static final String COL_GROUP_NICKNAME = "groupNickname";
    public static final int COL_GROUP_NICKNAME_INDEX = 11;

    /**
     * The key is userId with groupId, so a user appears once per group while ugId may repeat. The
     * version-25 rebuild copies every old column by name into this layout.
     */
    public static final String CREATE_TABLE = "create table " + TB_NAME + " ("
            + COL_UGID + " integer,"
            + COL_USERID + " integer,"
            + COL_GROUPID + " integer,"
            + COL_NICKNAME + " text,"
            + COL_ICON + " text,"
            + COL_LETTER + " text,"
            + COL_GENDER + " integer,"
            + COL_JOINTIME + " integer,"
            + COL_STATE + " integer,"
            + COL_PRIVILEGE_STATE + " integer,"
            + COL_IS_ADMIN + " integer,"
            + COL_GROUP_NICKNAME + " text,"
            + " PRIMARY KEY(" + COL_USERID + "," + COL_GROUPID + "));";
    public static final String DROP_TABLE = "drop table if exists " + TB_NAME + ";";
}
