/*
 * Keeps the settings of anti-loss Bluetooth devices in a "device" table of a per-user, per-region
 * WCDB database, one row per devAddr. The constructor chooses the database file name, first
 * copying an older-named file to the new name if only the old one exists, and then takes the
 * shared DbHelper singleton. Each setter first checks that a non-deleted row exists, then updates
 * only its own columns from a partly filled Device object. Deleting a device only sets its deleted
 * flag. Every database error is logged and swallowed, so methods fall back to default results
 * instead of throwing.
 */
package com.solrerel.voice.model.dao;

import android.content.Context;

import com.tencent.wcdb.base.Value;
import com.tencent.wcdb.compat.SQLiteDatabase;
import com.tencent.wcdb.orm.Field;
import com.tencent.wcdb.winq.Expression;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.entity.DBDevice;
import com.solrerel.voice.entity.Device;
import com.solrerel.voice.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import unnamed.ApiConfig;
import unnamed.BaseDbHelper;
import unnamed.Logger3;

/**
 * 保存防丢设备的一些配置信息
 */
public class DataBaseDao{

    /**
     * Points at the process-wide DbHelper singleton, so closing or deleting through one
     * DataBaseDao affects every holder of the same helper.
     */
    public final DbHelper dbHelper;

    public DataBaseDao(Context context){
        // Concatenates uid and region with no separator between them; for example, uid 42 and
        // region "cn" give "newmineantilost_42cn.db".
        String evdenexDbName = "newmineantilost_"+EvdenexIMApp.getInstance().uid+ EvdenexIMApp.getInstance().region + ".db";
        // Strips the dots from the API domain, so each server domain gets its own file; for
        // example, "api.example.com" with uid 42 and region "cn" gives
        // "apiexamplecom_vfbledevice_42cn.db".
        String devicesDbName = ApiConfig.domain.replace(".","")+"_"+"vfbledevice_"+EvdenexIMApp.getInstance().uid+ EvdenexIMApp.getInstance().region + ".db";
        File oldDb1 = context.getDatabasePath(evdenexDbName);
        File newDb = context.getDatabasePath(devicesDbName);
        String dbName = devicesDbName;
        // Migration runs only when the new file is missing and the old one is present. If both
        // exist the new file wins, and if neither exists the helper creates the new file empty.
        if(!newDb.exists() && oldDb1.exists()) {
            // keep using the old database unless it was copied over completely
            dbName = evdenexDbName;
            if (oldDb1.exists() && !newDb.exists()) {
                try (FileInputStream fis = new FileInputStream(oldDb1);
                     FileOutputStream fos = new FileOutputStream(newDb)) {
                    // Copies the old file byte for byte in 1 KB chunks until read returns -1.
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = fis.read(buffer)) != -1) {
                        fos.write(buffer, 0, length);
                    }
                    fis.close();
                    fos.flush();
                    fos.close();
                    // The name switches to the new file only after the whole copy finished without
                    // an exception; the old file is left in place either way.
                    dbName = devicesDbName;
                } catch (Exception e) {
                    Logger3.log(e.toString());
                    // Removes a partly written copy, so the new file does not exist on the next
                    // run and migration is tried again, while this run keeps the old name.
                    newDb.delete();
                }
            }
        }
        dbHelper = DbHelper.getInstance(context, dbName);
    }


    /**
     * A SQLite helper for the device database, opened at schema version 1012; only one instance is
     * kept at a time, tied to the file name it was built with.
     */
    public static class DbHelper extends BaseDbHelper{

        public static volatile DbHelper instance;
        /**
         * Holds the file name of the current instance, set in the constructor and compared in
         * getInstance to decide whether the helper must be replaced.
         */
        public static String dbName;

        /**
         * Overwrites the static dbName, so building a helper directly instead of through
         * getInstance also changes which file getInstance and deleteDatabaseFile consider current.
         */
        public DbHelper(Context context, String dbName){
            super(context, dbName, 1012);
            DbHelper.dbName = dbName;
        }

        /**
         * When asked for a different file name, for example after the uid changes, the method
         * closes the current helper and builds a new one. Any DataBaseDao created earlier still
         * holds the closed helper.
         */
        public static synchronized DbHelper getInstance(Context context, String dbName){
            if (!Objects.equals(DbHelper.dbName, dbName)) {
                if (instance != null) instance.close();
                instance = null;
            }
            if (instance == null) {
                synchronized (DbHelper.class) {
                    if (instance == null) {
                        instance = new DbHelper(context, dbName);
                    }
                }
            }
            return instance;
        }

        @Override
        public void onCreate(SQLiteDatabase database){
            // Creates the device table from the column bindings in DBDevice.INSTANCE.
            database.getInnerDB().createTable("device", DBDevice.INSTANCE);//创建设备表
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion){
            // Makes the same createTable call as onCreate, whatever the old and new versions are;
            // there are no per-version migration steps.
            sqLiteDatabase.getInnerDB().createTable("device", DBDevice.INSTANCE);//创建设备表
        }

        public void deleteDatabaseFile(){
            // Uses the static dbName, which names the current singleton's file and is not
            // necessarily the file this DataBaseDao opened.
            File dbPath = EvdenexIMApp.getInstance().getAppContext().getDatabasePath(dbName);
            FileUtil.deleteRecursively(dbPath);
        }

    }

    public void deleteDatabase(){
        dbHelper.deleteDatabaseFile();
    }

    public void close(){
        // Closes the shared helper, so it also closes it for every other DataBaseDao holding the
        // same instance.
        dbHelper.close();
    }

    /* 保存设备信息到数据库 */
    public void saveDevice(String devName, String devAddress, int type, int model, String code) {
        // A null address is ignored without logging, so nothing is saved.
        if (devAddress == null) {
            return;
        }
        // Only the address, code, name, type and model are set; every other column written below
        // takes the Device default.
        final Device device = new Device();
        device.setDevAddr(devAddress);
        device.setDevCode(code);
        device.setDevName(devName);
        device.setDevType(type);
        device.setDevModel(model);
        // Passing true also counts soft-deleted rows, so re-saving a deleted device updates its
        // row in place and writes the deleted column from the new object. The update keeps columns
        // it does not list, such as sensitivityLevel and alarmPath. The insert branch writes all
        // fields instead.
        if (checkDeviceExists(devAddress,true)) {
            try {
                dbHelper.getWritableDatabase().getInnerDB().updateObject(device,
                        new Field[]{DBDevice.devCode, DBDevice.devName, DBDevice.devType, DBDevice.devModel, DBDevice.deleted},
                        "device",
                        DBDevice.devAddr.eq(devAddress)
                );
            } catch (Exception e) {
                Logger3.log(e.toString());
            }
        } else {
            try {
                dbHelper.getWritableDatabase().getInnerDB().insertOrReplaceObject(device, DBDevice.allFields(), "device");
            } catch (Exception e) {
                Logger3.log(e.toString());
            }
        }
    }


    /* 删除设备 */
    public void markDeleted(String devAddress) {
        // A soft delete that keeps the row. No existence check is made, so an unknown address
        // matches no row and changes nothing.
        try {
            Device device = new Device();
            device.setDevAddr(devAddress);
            device.setDeleted(true);
            dbHelper.getWritableDatabase().getInnerDB().updateObject(device,
                    DBDevice.deleted,
                    "device",
                    DBDevice.devAddr.eq(devAddress)
            );
        } catch (Exception e) {
            Logger3.log(e.toString());
        }
    }

    /* 判断设备是否存在 */
    public boolean isDeviceExists(String devAddress) {
        // Leaves out soft-deleted rows, so every setter guarded by this check ignores a device
        // after markDeleted until saveDevice stores it again.
        return checkDeviceExists(devAddress,false);
    }

    public boolean checkDeviceExists(String devAddress, boolean containsDeleted) {
        // Starting at true means a failed query reports the device as existing, so setters then go
        // ahead with their update and saveDevice takes its update branch.
        boolean exist = true;
        try {
            Expression expression = DBDevice.devAddr.eq(devAddress);
            if (!containsDeleted) {
                // Adds the deleted-flag filter only when deleted rows must be left out.
                expression = expression.and(DBDevice.deleted.eq(false));
            }
            List<Value[]> objects = dbHelper.getReadableDatabase().getInnerDB().getAllRows(
                    new Field[]{DBDevice.devAddr},
                    "device",
                    expression
            );
            // Only the devAddr column is fetched, since the row count is the only thing used.
            exist = !objects.isEmpty();
        } catch (Exception e) {
            Logger3.log(e.toString());
        }
        return exist;
    }

    /* 获取设备地址 */
    public String getAddrByBtAddress(String btAddress) {
        // Returns an empty string when no row matches or the query fails. This lookup does not
        // filter out deleted rows.
        String devAddress = "";
        try {
            Value[] values = dbHelper.getReadableDatabase().getInnerDB().getOneRow(
                    new Field[]{DBDevice.devAddr},
                    "device",
                    DBDevice.devBtAddress.eq(btAddress)
            );
            if (values != null) {
                // Index 0 is devAddr, because it is the only field requested.
                devAddress = values[0].getText();
            }
        } catch (Exception e) {
            Logger3.log(e.toString());
        }
        return devAddress;
    }

    /* 获取设备 */
    public Device getDevice(String devAddress) {
        // Returns a fresh Device instead of null when the address is missing, deleted or the query
        // fails; callers can only tell these cases apart by its field values.
        Device device = new Device();
        try {
            Device dbDevice = dbHelper.getReadableDatabase().getInnerDB().getFirstObject(
                    DBDevice.allFields(),
                    "device",
                    DBDevice.devAddr.eq(devAddress).and(DBDevice.deleted.eq(false)),
                    Device.class
            );
            if (dbDevice != null) {
                device = dbDevice;
            }
        } catch (Exception e) {
            Logger3.log(e.toString());
        }
        return device;
    }

    /* 获取所有设备 */
    public ArrayList getAllDevices() {
        // A raw ArrayList filled with Device objects; it is empty when no row exists or the query
        // fails.
        ArrayList devices = new ArrayList();
        try {
            devices.addAll(
                    dbHelper.getReadableDatabase().getInnerDB().getAllObjects(
                            DBDevice.allFields(),
                            "device",
                            DBDevice.deleted.eq(false),
                            Device.class
                    )
            );
        } catch (Exception e) {
            Logger3.log(e.toString());
        }
        return devices;
    }


    /* 获取灵敏度 */
    public int getSensitivityLevel(String devAddress) {
        // 4 is the value returned when no row matches or the query fails. This read does not
        // filter out deleted rows and goes through the writable database.
        int sensitivityLevel = 4;
        try {
            Value[] values = dbHelper.getWritableDatabase().getInnerDB().getOneRow(
                    new Field[]{DBDevice.sensitivityLevel},
                    "device",
                    DBDevice.devAddr.eq(devAddress)
            );
            if (values != null) {
                sensitivityLevel = values[0].getInt();
            }
        } catch (Exception e) {
            Logger3.log(e.toString());
        }
        return sensitivityLevel;
    }

    public void setAlarmPath(String alarmPath, String devAddress) {
        // Setters return silently for a missing or soft-deleted device, so nothing is written and
        // nothing is logged.
        if (!isDeviceExists(devAddress)) return;
        try {
            Device device = new Device();
            device.setDevAddr(devAddress);
            device.setAlarmPath(alarmPath);
            dbHelper.getWritableDatabase().getInnerDB().updateObject(device,
                    DBDevice.alarmPath,
                    "device",
                    DBDevice.devAddr.eq(devAddress)
            );
        } catch (Exception e) {
            Logger3.log(e.toString());
        }
    }

    public void setAllowBellAndVibrate(int allowBell, int allowVibrate, String devAddress) {
        if (!isDeviceExists(devAddress)) return;
        try {
            Device device = new Device();
            device.setDevAddr(devAddress);
            // The int flags are mapped with == 1, so only 1 enables; 0, 2 or -1 all store false.
            device.setAllowBell(allowBell == 1);
            device.setAllowVibrate(allowVibrate == 1);
            dbHelper.getWritableDatabase().getInnerDB().updateObject(device,
                    new Field[]{DBDevice.allowBell, DBDevice.allowVibrate},
                    "device",
                    DBDevice.devAddr.eq(devAddress)
            );
        } catch (Exception e) {
            Logger3.log(e.toString());
        }
    }

    public void setAllowBeepAndFlashAlarm(int allowBeep, int allowFlash, String devAddress) {
        if (!isDeviceExists(devAddress)) return;
        try {
            Device device = new Device();
            device.setDevAddr(devAddress);
            device.setAllowBeepAlarm(allowBeep == 1);
            device.setAllowFlashAlarm(allowFlash == 1);
            dbHelper.getWritableDatabase().getInnerDB().updateObject(device,
                    new Field[]{DBDevice.allowBeepAlarm, DBDevice.allowFlashAlarm},
                    "device",
                    DBDevice.devAddr.eq(devAddress)
            );
        } catch (Exception e) {
            Logger3.log(e.toString());
        }
    }

    public void setAllowAntiLost(int allowAntiLost, String devAddress) {
        if (!isDeviceExists(devAddress)) return;
        try {
            Device device = new Device();
            device.setDevAddr(devAddress);
            device.setAllowAntiLost(allowAntiLost == 1);
            dbHelper.getWritableDatabase().getInnerDB().updateObject(device,
                    DBDevice.allowAntiLost,
                    "device",
                    DBDevice.devAddr.eq(devAddress)
            );
        } catch (Exception e) {
            Logger3.log(e.toString());
        }
        // Turning anti-loss off with exactly 0 also clears the ignore state, even if the update
        // above failed. Any other value other than 1 stores false but leaves the ignore fields as
        // they are.
        if (allowAntiLost == 0) {
            setIgnoreAlarm(0, 0, 0, devAddress);
        }
    }

    public void setBtAddress(String btAddress, String devAddress) {
        if (!isDeviceExists(devAddress)) return;
        try {
            Device device = new Device();
            device.setDevAddr(devAddress);
            device.setDevBtAddress(btAddress);
            dbHelper.getWritableDatabase().getInnerDB().updateObject(device,
                    DBDevice.devBtAddress,
                    "device",
                    DBDevice.devAddr.eq(devAddress)
            );
        } catch (Exception e) {
            Logger3.log(e.toString());
        }
    }

    public void setIgnoreDuration(long ignoreDuration, String devAddress) {
        if (!isDeviceExists(devAddress)) return;
        try {
            Device device = new Device();
            device.setDevAddr(devAddress);
            device.setDevIgnoreDuration(ignoreDuration);
            // Writes the devIgnoreDuration column, which is separate from the ignoreDuration
            // column that setIgnoreAlarm writes.
            dbHelper.getWritableDatabase().getInnerDB().updateObject(device,
                    DBDevice.devIgnoreDuration,
                    "device",
                    DBDevice.devAddr.eq(devAddress)
            );
        } catch (Exception e) {
            Logger3.log(e.toString());
        }
    }

    /**
     * Writes the ignore flag, the time and the duration together in one update, so none of the
     * three can change without the other two.
     */
    public void setIgnoreAlarm(int ignoreAlarm, long ignoreTime, long ignoreDuration, String devAddr) {
        if (!isDeviceExists(devAddr)) return;
        try {
            Device device = new Device();
            device.setDevAddr(devAddr);
            device.setIgnoreAlarm(ignoreAlarm == 1);
            device.setIgnoreTime(ignoreTime);
            device.setIgnoreDuration(ignoreDuration);
            dbHelper.getWritableDatabase().getInnerDB().updateObject(device,
                    new Field[]{DBDevice.ignoreAlarm, DBDevice.ignoreTime, DBDevice.ignoreDuration},
                    "device",
                    DBDevice.devAddr.eq(devAddr)
            );
        } catch (Exception e) {
            Logger3.log(e.toString());
        }
    }

    public void setDevName(String name, String devAddress) {
        if (!isDeviceExists(devAddress)) return;
        try {
            Device device = new Device();
            device.setDevAddr(devAddress);
            device.setDevName(name);
            dbHelper.getWritableDatabase().getInnerDB().updateObject(device,
                    DBDevice.devName,
                    "device",
                    DBDevice.devAddr.eq(devAddress)
            );
        } catch (Exception e) {
            Logger3.log(e.toString());
        }
    }

    /**
     * Stores the rssi argument unchanged as the sensitivity level; getSensitivityLevel reads it
     * back, with 4 as the default.
     */
    public void setSensitivityLevel(int rssi, String devAddress) {
        if (!isDeviceExists(devAddress)) return;
        try {
            Device device = new Device();
            device.setDevAddr(devAddress);
            device.setSensitivityLevel(rssi);
            dbHelper.getWritableDatabase().getInnerDB().updateObject(device,
                    DBDevice.sensitivityLevel,
                    "device",
                    DBDevice.devAddr.eq(devAddress)
            );
        } catch (Exception e) {
            Logger3.log(e.toString());
        }
    }

}
