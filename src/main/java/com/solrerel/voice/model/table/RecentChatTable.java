/*
 * Names the recent-chat table, one row per conversation with its last content, time, avatar,
 * unread count and the isTop and isAt flags.
 */
package com.solrerel.voice.model.table;

public class RecentChatTable {

    public static final String TB_NAME = "tb_recentchat";

    public static final String COL_UID = "uid";
    public static final String COL_NAME = "name";
    public static final String COL_TYPE = "type";
    public static final String COL_CONTENT = "content";
    public static final String COL_TIMESTAMP = "timestamp";
    public static final String COL_AVATAR = "avatar";
    public static final String COL_UNREADCOUNT = "unreadcount";
    public static final String COL_ISTOP = "isTop";
    public static final String COL_ISAT = "isAt";

    /**
     * The table's columns run uid, type, name, which is not the field order above, so positional
     * reads must follow this string. Keying on uid with type lets one uid hold a row per type.
     * DBHelper's version-17 step adds isAt to older files.
     */
    public static final String CREATE_TABLE = "create table " + TB_NAME + " ("
            + COL_UID + " integer,"
            + COL_TYPE + " integer,"
            + COL_NAME + " text,"
            + COL_CONTENT + " text,"
            + COL_TIMESTAMP + " integer,"
            + COL_AVATAR + " text,"
            + COL_UNREADCOUNT + " integer,"
            + COL_ISTOP + " integer,"
            + COL_ISAT + " integer,"
            + " PRIMARY KEY(" + COL_UID + "," + COL_TYPE + "));";
    public static final String DROP_TABLE = "drop table if exists " + TB_NAME + ";";
}
