/*
 * Names a device table holding each device's name, address, type, allowBeel and allowShock
 * switches, sensitivity level, last position and alarmPath, and gives its create and drop
 * statements.
 */
package com.solrerel.voice.model.table;

import android.provider.BaseColumns;

public class DeviceTable {

    public static final String TB_NAME = "tb_device";

    public static final String COL_DEVNAME = "devName";
    public static final String COL_DEVADDR = "devAddr";
    public static final String COL_DEVTYPE = "devType";
    public static final String COL_ALLOWBEEL = "allowBeel";
    public static final String COL_ALLOWSHOCK = "allowShock";
    public static final String COL_SENSILEVEL = "sensiLevel";
    public static final String COL_LATITUDE = "latitude";
    public static final String COL_LONGITUDE = "longitude";
    public static final String COL_ADDRESS = "address";
    public static final String COL_LOCTIME = "locTime";
    public static final String COL_ALARMPATH = "alarmPath";

    /**
     * The key column is BaseColumns._ID, the "_id" name that Android cursor adapters expect. As an
     * integer primary key it is SQLite's rowid, so an insert without it gets the next id. The
     * coordinates are stored as doubles, while locTime is stored as text.
     */
    public static final String CREATE_TABLE = "create table " + TB_NAME + " ("
            + BaseColumns._ID + " integer primary key,"
            + COL_DEVNAME + " text,"
            + COL_DEVADDR + " text,"
            + COL_DEVTYPE + " integer,"
            + COL_ALLOWBEEL + " integer,"
            + COL_ALLOWSHOCK + " integer,"
            + COL_SENSILEVEL + " integer,"
            + COL_LATITUDE + " double,"
            + COL_LONGITUDE + " double,"
            + COL_ADDRESS + " text,"
            + COL_LOCTIME + " text,"
            + COL_ALARMPATH + " text);";
    public static final String DROP_TABLE = "drop table if exists " + TB_NAME + ";";
}
