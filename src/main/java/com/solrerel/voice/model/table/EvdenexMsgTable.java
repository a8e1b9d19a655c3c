/*
 * Names the message table and its columns with their positions, and gives its create and drop
 * statements. DBHelper.onCreate builds the table from CREATE_TABLE, and the version 18 and 22
 * steps rebuild it from the same string. The version 23 and 28 steps add isOffline and isComplete
 * to older files only when those columns are missing.
 */
package com.solrerel.voice.model.table;

/**
 * Messages. Each *_INDEX constant is the column's position in CREATE_TABLE, so adding a column
 * means appending it at the end and giving it the next index.
 */
public class EvdenexMsgTable {

    public static final String TB_NAME = "tb_newminemsg";

    public static final String COL_MSGID = "msgId";
    public static final int COL_MSGID_INDEX = 0;
    public static final String COL_TARGETID = "targetid";
    public static final int COL_TARGETID_INDEX = 1;
    public static final String COL_SOURCEID = "sourceid";
    public static final int COL_SOURCEID_INDEX = 2;
    public static final String COL_TARGETTYPE = "targettype";
    public static final int COL_TARGETTYPE_INDEX = 3;
    public static final String COL_SESSIONID = "sessionid";
    public static final int COL_SESSIONID_INDEX = 4;
    public static final String COL_TIMESTAMP = "timestamp";
    public static final int COL_TIMESTAMP_INDEX = 5;
    public static final String COL_PAYLOADTYPE = "payloadtype";
    public static final int COL_PAYLOADTYPE_INDEX = 6;
    public static final String COL_SOURCEGROUPID = "sourcegroupid";
    public static final int COL_SOURCEGROUPID_INDEX = 7;
    public static final String COL_MESSAGETYPE = "messagetype";
    public static final int COL_MESSAGETYPE_INDEX = 8;
    public static final String COL_TEXT = "text";
    public static final int COL_TEXT_INDEX = 9;
    public static final String COL_MEDIAFILEPATH = "mediaFilePath";
    public static final int COL_MEDIAFILEPATH_INDEX = 10;
    public static final String COL_DURATION = "duration";
    public static final int COL_DURATION_INDEX = 11;
    public static final String COL_MESSAGESTATUS = "messagestatus";
    public static final int COL_MESSAGESTATUS_INDEX = 12;
    public static final String COL_TIMESTRING = "timestring";
    public static final int COL_TIMESTRING_INDEX = 13;
    public static final String COL_IUSER_ID = "iuser_id";
    public static final int COL_IUSER_ID_INDEX = 14;
    public static final String COL_IUSER_DISPLAYNAME = "iuser_displayname";
    public static final int COL_IUSER_DISPLAYNAME_INDEX = 15;
    public static final String COL_IUSER_AVATARFILEPATH = "iuser_avatarfilepath";
    public static final int COL_IUSER_AVATARFILEPATH_INDEX = 16;
    /**
     * ALTER TABLE ADD appends a column at the end. Because step 23 adds isOffline before step 28
     * adds isComplete, altered files get positions 17 and 18, the same as CREATE_TABLE gives new
     * or rebuilt ones.
     */
    public static final String COL_IS_OFFLINE = "isOffline";
    public static final int COL_IS_OFFLINE_INDEX = 17;
    public static final String COL_IS_COMPLETE = "isComplete";
    public static final int COL_IS_COMPLETE_INDEX = 18;

    /**
     * The primary key is targetid, sourceid, targettype and sessionid together, and msgId is not
     * part of it. A second row repeating all four values conflicts even if its msgId differs,
     * while rows sharing a msgId with a different session both fit.
     */
    public static final String CREATE_TABLE = "create table " + TB_NAME + " ("
            + COL_MSGID + " integer,"
            + COL_TARGETID + " integer,"
            + COL_SOURCEID + " integer,"
            + COL_TARGETTYPE + " integer,"
            + COL_SESSIONID + " text,"
            + COL_TIMESTAMP + " integer,"
            + COL_PAYLOADTYPE + " integer,"
            + COL_SOURCEGROUPID + " integer,"
            + COL_MESSAGETYPE + " integer,"
            + COL_TEXT + " text,"
            + COL_MEDIAFILEPATH + " text,"
            + COL_DURATION + " integer,"
            + COL_MESSAGESTATUS + " integer,"
            + COL_TIMESTRING + " integer,"
            + COL_IUSER_ID + " text,"
            + COL_IUSER_DISPLAYNAME + " text,"
            + COL_IUSER_AVATARFILEPATH + " text,"
            + COL_IS_OFFLINE + " integer,"
            + COL_IS_COMPLETE + " integer,"
            + " PRIMARY KEY(" + COL_TARGETID + "," + COL_SOURCEID + "," + COL_TARGETTYPE + "," + COL_SESSIONID + "));";
    /**
     * Succeeds even when the table is missing, because of "if exists".
     */
    public static final String DROP_TABLE = "drop table if exists " + TB_NAME + ";";
}
