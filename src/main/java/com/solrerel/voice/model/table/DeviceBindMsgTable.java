/*
 * Names the device-bind message table and gives its create and drop statements.
 */
package com.solrerel.voice.model.table;

public class DeviceBindMsgTable {

    public static final String TB_NAME = "tb_devicebindmsg";

    public static final String COL_MSGID = "msgId";
    public static final String COL_SOURCEID = "sourceId";
    public static final String COL_TARGETID = "targetId";
    public static final String COL_MSGTYPE = "msgType";
    public static final String COL_CONTENT = "content";
    public static final String COL_TIMETAMP = "timestamp";
    public static final String COL_SOSSTATE = "sosState";
    public static final String COL_SESSIONID = "sessionId";

    /**
     * msgId alone is the primary key, so a second insert with an existing msgId conflicts.
     * DROP_TABLE uses "if exists", so it succeeds when the table is absent.
     */
    public static final String CREATE_TABLE = "create table " + TB_NAME + " ("
            + COL_MSGID + " integer,"
            + COL_SOURCEID + " integer,"
            + COL_TARGETID + " integer,"
            + COL_MSGTYPE + " integer,"
            + COL_CONTENT + " text,"
            + COL_TIMETAMP + " integer,"
            + COL_SOSSTATE + " integer,"
            + COL_SESSIONID + " text,"
            + " PRIMARY KEY(" + COL_MSGID + "));";
    public static final String DROP_TABLE = "drop table if exists " + TB_NAME + ";";
}
