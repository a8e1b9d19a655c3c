/*
 * Names the user-group table, one row per ugId. Each row holds userId, groupId, nickname, join and
 * delete times and a set of per-group state columns. Each *_INDEX is the column's position in
 * CREATE_TABLE.
 */
package com.solrerel.voice.model.table;

public class UserGroupTable {

    public static final String TB_NAME = "tb_usergroup";

    public static final String COL_UGID = "ugId";
    public static final int COL_UGID_INDEX = 0;
    public static final String COL_USERID = "userId";
    public static final int COL_USERID_INDEX = 1;
    public static final String COL_GROUPID = "groupId";
    public static final int COL_GROUPID_INDEX = 2;
    public static final String COL_NICKNAME = "nickName";
    public static final int COL_NICKNAME_INDEX = 3;
    public static final String COL_JOINTIME = "joinTime";
    public static final int COL_JOINTIME_INDEX = 4;
    public static final String COL_DELTIME = "delTime";
    public static final int COL_DELTIME_INDEX = 5;
    public static final String COL_AUTORECSTATE = "autoRecState";
    public static final int COL_AUTORECSTATE_INDEX = 6;
    public static final String COL_TOPSETSTATE = "topSetState";
    public static final int COL_TOPSETSTATE_INDEX = 7;
    public static final String COL_TOPSETTIMESTAMP = "topSetTimestamp";
    public static final int COL_TOPSETTIMESTAMP_INDEX = 8;
    public static final String COL_MSGTIPSTATE = "msgTipState";
    public static final int COL_MSGTIPSTATE_INDEX = 9;
    public static final String COL_TTSSTATE = "ttsState";
    public static final int COL_TTSSTATE_INDEX = 10;
    public static final String COL_SHARELOCATIONSTATE = "shareLocationState";
    public static final int COL_SHARELOCATIONSTATE_INDEX = 11;
    public static final String COL_STATE = "state";
    public static final int COL_STATE_INDEX = 12;
    /**
     * The last three columns come from upgrade steps: msgVoiceState at version 16, privilegeState
     * at 24 and addressBookState at 26. ALTER TABLE ADD appends each in that order, giving
     * positions 13, 14 and 15 in upgraded files, as CREATE_TABLE does for new ones. A new column
     * must likewise go last, with index 16.
     */
    public static final String COL_MSGVOICESTATE = "msgVoiceState";
    public static final int COL_MSGVOICESTATE_INDEX = 13;
    public static final String COL_PRIVILEGE_STATE = "privilegeState";
    public static final int COL_PRIVILEGE_STATE_INDEX = 14;
    public static final String COL_ADDRESS_BOOK_STATE = "addressBookState";
    public static final int COL_ADDRESS_BOOK_STATE_INDEX = 15;

    /**
     * ugId as an integer primary key is SQLite's rowid, so there is one row per ugId. userId and
     * groupId carry no uniqueness, so the same pair can appear in more than one row.
     */
    public static final String CREATE_TABLE = "create table " + TB_NAME + " ("
            + COL_UGID + " integer primary key,"
            + COL_USERID + " integer,"
            + COL_GROUPID + " integer,"
            + COL_NICKNAME + " text,"
            + COL_JOINTIME + " integer,"
            + COL_DELTIME + " integer,"
            + COL_AUTORECSTATE + " integer,"
            + COL_TOPSETSTATE + " integer,"
            + COL_TOPSETTIMESTAMP + " integer,"
            + COL_MSGTIPSTATE + " integer,"
            + COL_TTSSTATE + " integer,"
            + COL_SHARELOCATIONSTATE + " integer,"
            + COL_STATE + " integer,"
            + COL_MSGVOICESTATE + " integer,"
            + COL_PRIVILEGE_STATE + " integer,"
            + COL_ADDRESS_BOOK_STATE + " integer);";
    public static final String DROP_TABLE = "drop table if exists " + TB_NAME + ";";
}
