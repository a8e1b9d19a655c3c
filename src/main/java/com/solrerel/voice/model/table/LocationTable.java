/*
 * Names the location table, with one row per received location tied to a message ID, and gives its
 * create statement.
 */
package com.solrerel.voice.model.table;

public class LocationTable {

    public static final String TB_NAME = "tb_location";

    public static final String COL_ID = "_id";
    public static final String COL_MSGID = "msgId";
    public static final String COL_LATITUDE = "latitude";
    public static final String COL_LONGITUDE = "longitude";
    public static final String COL_ADDRESS = "address";
    public static final String COL_LOCATIONTIME = "locationTime";
    public static final String COL_RECEIVEDTIME = "receivedTime";

    /**
     * AUTOINCREMENT means SQLite never reuses the _id of a deleted row. msgId carries no key, so
     * several rows may share one msgId.
     */
    public static final String CREATE_TABLE = "create table " + TB_NAME + " ("
            + COL_ID + " integer PRIMARY KEY AUTOINCREMENT,"
            + COL_MSGID + " integer,"
            + COL_LATITUDE + " real,"
            + COL_LONGITUDE + " real,"
            + COL_ADDRESS + " text,"
            + COL_LOCATIONTIME + " integer,"
            + COL_RECEIVEDTIME + " integer"
            + ");";
}
