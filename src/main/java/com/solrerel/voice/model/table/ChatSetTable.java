/*
 * Names the per-conversation settings table, which holds one row per (_id, type) pair with the
 * auto-play choices and a prohibit window. Each *_INDEX is the column's position in CREATE_TABLE.
 */
package com.solrerel.voice.model.table;

public class ChatSetTable {

    public static final String TB_NAME = "tb_chat_set";

    public static final String COL_ID = "_id";
    public static final int COL_ID_INDEX = 0;
    public static final String COL_TYPE = "type";
    public static final int COL_TYPE_INDEX = 1;
    public static final String COL_BLE_AUTO_PLAY = "ble_auto_play";
    public static final int COL_BLE_AUTO_PLAY_INDEX = 2;
    public static final String COL_PHONE_AUTO_PLAY = "phone_auto_play";
    public static final int COL_PHONE_AUTO_PLAY_INDEX = 3;
    public static final String COL_PROHIBIT_AUTO_PLAY = "prohibit_auto_play";
    public static final int COL_PROHIBIT_AUTO_PLAY_INDEX = 4;
    public static final String COL_PROHIBIT_AUTO_PLAY_BEGIN_TIME = "prohibit_auto_play_begin_time";
    public static final int COL_PROHIBIT_AUTO_PLAY_BEGIN_TIME_INDEX = 5;
    public static final String COL_PROHIBIT_AUTO_PLAY_END_TIME = "prohibit_auto_play_end_time";
    public static final int COL_PROHIBIT_AUTO_PLAY_END_TIME_INDEX = 6;

    /**
     * DBHelper's version-27 step copies into this table by position with seven values, so an added
     * or reordered column must be matched there. ble_auto_play becomes 1 when an insert omits it.
     */
    public static final String CREATE_TABLE = "create table " + TB_NAME + " ("
            + COL_ID + " integer,"
            + COL_TYPE + " integer,"
            + COL_BLE_AUTO_PLAY + " integer default 1,"
            + COL_PHONE_AUTO_PLAY + " integer,"
            + COL_PROHIBIT_AUTO_PLAY + " integer,"
            + COL_PROHIBIT_AUTO_PLAY_BEGIN_TIME + " integer,"
            + COL_PROHIBIT_AUTO_PLAY_END_TIME + " integer, PRIMARY KEY("
            + COL_ID + "," + COL_TYPE + "));";
}
