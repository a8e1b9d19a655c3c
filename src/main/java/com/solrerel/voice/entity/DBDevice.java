/*
 * Maps Device objects to a WCDB table. A static block declares 19 columns with field ids 1 to 19,
 * and the per-row methods use those ids to move values between Device fields and SQL statements.
 * bindField writes one field into a statement parameter, extractObject builds a new Device from a
 * result row, and allFields lists every column in id order. The field id links the column
 * declarations, both switches and allFields, so a new column needs a matching id in all four
 * places. The table has a composite primary key on devCode and devAddr.
 */
package com.solrerel.voice.entity;

import com.tencent.wcdb.core.PreparedStatement;
import com.tencent.wcdb.orm.Binding;
import com.tencent.wcdb.orm.Field;
import com.tencent.wcdb.orm.TableBinding;
import com.tencent.wcdb.winq.Column;
import com.tencent.wcdb.winq.ColumnConstraint;
import com.tencent.wcdb.winq.ColumnDef;
import com.tencent.wcdb.winq.ColumnType;
import com.tencent.wcdb.winq.TableConstraint;

public class DBDevice implements TableBinding<Device> {

    /**
     * Column definitions and the table constraint are collected once in the static block and
     * returned by baseBinding.
     */
    private static final Binding baseBinding;
    /**
     * Single shared binding instance; every Field is created with it, so it must exist before any
     * Field in the static block.
     */
    public static final DBDevice INSTANCE;
    public static final Field<Device> devAddr;
    public static final Field<Device> devCode;
    public static final Field<Device> devName;
    public static final Field<Device> devType;
    public static final Field<Device> devModel;
    public static final Field<Device> rssi;
    public static final Field<Device> devBtAddress;
    public static final Field<Device> sensitivityLevel;
    public static final Field<Device> alarmPath;
    public static final Field<Device> ignoreAlarm;
    public static final Field<Device> ignoreTime;
    public static final Field<Device> ignoreDuration;
    public static final Field<Device> devIgnoreDuration;
    public static final Field<Device> allowBell;
    public static final Field<Device> allowVibrate;
    public static final Field<Device> allowAntiLost;
    public static final Field<Device> allowBeepAlarm;
    public static final Field<Device> allowFlashAlarm;
    public static final Field<Device> deleted;

    public DBDevice () {
    }

    /**
     * Builds a new array on each call, ordered by field id; when this list drives a query,
     * extractObject reads the columns back in this same order.
     */
    public static Field<Device>[] allFields () {
        Field<Device>[] fieldArr = new Field[]{devAddr, devCode, devName, devType,
                devModel, rssi, devBtAddress, sensitivityLevel, alarmPath,
                ignoreAlarm, ignoreTime, ignoreDuration, devIgnoreDuration,
                allowBell, allowVibrate, allowAntiLost, allowBeepAlarm,
                allowFlashAlarm, deleted
        };
        return fieldArr;
    }

    static {
        // Order matters: the binding and INSTANCE are created first because every Field refers to
        // INSTANCE, and column definitions are then added in id order.
        baseBinding = new Binding();
        INSTANCE = new DBDevice();
        // Each Field gets its column name and a unique id that bindField and extractObject switch
        // on; strings use Text columns, while ints, longs and booleans use Integer columns.
        devAddr = new Field<Device>("devAddr", INSTANCE, 1, false, false);
        baseBinding.addColumnDef(new ColumnDef(devAddr, ColumnType.Text));
        devCode = new Field<Device>("devCode", INSTANCE, 2, false, false);
        baseBinding.addColumnDef(new ColumnDef(devCode, ColumnType.Text));
        devName = new Field<Device>("devName", INSTANCE, 3, false, false);
        baseBinding.addColumnDef(new ColumnDef(devName, ColumnType.Text));
        devType = new Field<Device>("devType", INSTANCE, 4, false, false);
        baseBinding.addColumnDef(new ColumnDef(devType, ColumnType.Integer));
        devModel = new Field<Device>("devModel", INSTANCE, 5, false, false);
        baseBinding.addColumnDef(new ColumnDef(devModel, ColumnType.Integer));
        rssi = new Field<Device>("rssi", INSTANCE, 6, false, false);
        baseBinding.addColumnDef(new ColumnDef(rssi, ColumnType.Integer));
        devBtAddress = new Field<Device>("devBtAddress", INSTANCE, 7, false, false);
        baseBinding.addColumnDef(new ColumnDef(devBtAddress, ColumnType.Text));
        sensitivityLevel = new Field<Device>("sensitivityLevel", INSTANCE, 8, false, false);
        // sensitivityLevel is one of three columns with a SQL default: 3 here, 10 for
        // devIgnoreDuration and 1 for allowBell. The default applies when an insert omits the
        // column.
        ColumnDef columnDef = new ColumnDef(sensitivityLevel, ColumnType.Integer);
        columnDef.constraint(new ColumnConstraint().defaultTo(3));
        baseBinding.addColumnDef(columnDef);

        alarmPath = new Field<Device>("alarmPath", INSTANCE, 9, false, false);
        baseBinding.addColumnDef(new ColumnDef(alarmPath, ColumnType.Text));
        ignoreAlarm = new Field<Device>("ignoreAlarm", INSTANCE, 10, false, false);
        baseBinding.addColumnDef(new ColumnDef(ignoreAlarm, ColumnType.Integer));
        ignoreTime = new Field<Device>("ignoreTime", INSTANCE, 11, false, false);
        baseBinding.addColumnDef(new ColumnDef(ignoreTime, ColumnType.Integer));
        ignoreDuration = new Field<Device>("ignoreDuration", INSTANCE, 12, false, false);
        baseBinding.addColumnDef(new ColumnDef(ignoreDuration, ColumnType.Integer));
        devIgnoreDuration = new Field<Device>("devIgnoreDuration", INSTANCE, 13, false, false);
        ColumnDef column_ignoreDuration = new ColumnDef(devIgnoreDuration, ColumnType.Integer);
        column_ignoreDuration.constraint(new ColumnConstraint().defaultTo(10));
        baseBinding.addColumnDef(column_ignoreDuration);

        allowBell = new Field<Device>("allowBell", INSTANCE, 14, false, false);
        ColumnDef column_allowBell = new ColumnDef(allowBell, ColumnType.Integer);
        column_allowBell.constraint(new ColumnConstraint().defaultTo(1));
        baseBinding.addColumnDef(column_allowBell);
        allowVibrate = new Field<Device>("allowVibrate", INSTANCE, 15, false, false);
        baseBinding.addColumnDef(new ColumnDef(allowVibrate, ColumnType.Integer));
        allowAntiLost = new Field<Device>("allowAntiLost", INSTANCE, 16, false, false);
        baseBinding.addColumnDef(new ColumnDef(allowAntiLost, ColumnType.Integer));
        allowBeepAlarm = new Field<Device>("allowBeepAlarm", INSTANCE, 17, false, false);
        baseBinding.addColumnDef(new ColumnDef(allowBeepAlarm, ColumnType.Integer));
        allowFlashAlarm = new Field<Device>("allowFlashAlarm", INSTANCE, 18, false, false);
        baseBinding.addColumnDef(new ColumnDef(allowFlashAlarm, ColumnType.Integer));
        deleted = new Field<Device>("deleted", INSTANCE, 19, false, false);
        baseBinding.addColumnDef(new ColumnDef(deleted, ColumnType.Integer));
        // Declares devCode and devAddr together as the primary key, so two rows may share either
        // value but not both.
        TableConstraint tableConstraint = new TableConstraint().primaryKey().indexedBy(new Column[]{devCode, devAddr});
        baseBinding.addTableConstraint(tableConstraint);
    }

    @Override
    public void bindField ( Device obj, Field<Device> field, int i, PreparedStatement stmt) {
        switch (field.getFieldId()) {
            case 1:
                if (obj.devAddr != null) {
                    stmt.bindText(obj.devAddr, i);
                    return;
                } else {
                    stmt.bindNull(i);
                    return;
                }
            case 2:
                if (obj.devCode != null) {
                    stmt.bindText(obj.devCode, i);
                    return;
                } else {
                    stmt.bindNull(i);
                    return;
                }
            case 3:
                if (obj.devName != null) {
                    stmt.bindText(obj.devName, i);
                    return;
                } else {
                    stmt.bindNull(i);
                    return;
                }
            case 4:
                // devType, devModel, rssi and sensitivityLevel are cast to long for bindInteger,
                // whereas ignoreTime, ignoreDuration and devIgnoreDuration are passed without a
                // cast and read back with getLong.
                stmt.bindInteger((long) obj.devType, i);
                return;
            case 5:
                stmt.bindInteger((long) obj.devModel, i);
                return;
            case 6:
                stmt.bindInteger((long) obj.rssi, i);
                return;
            case 7:
                if (obj.devBtAddress != null) {
                    stmt.bindText(obj.devBtAddress, i);
                    return;
                } else {
                    stmt.bindNull(i);
                    return;
                }
            case 8:
                stmt.bindInteger((long) obj.sensitivityLevel, i);
                return;
            case 9:
                if (obj.alarmPath != null) {
                    stmt.bindText(obj.alarmPath, i);
                    return;
                } else {
                    stmt.bindNull(i);
                    return;
                }
            case 10:
                stmt.bindBool(obj.ignoreAlarm, i);
                return;
            case 11:
                stmt.bindInteger(obj.ignoreTime, i);
                return;
            case 12:
                stmt.bindInteger(obj.ignoreDuration, i);
                return;
            case 13:
                stmt.bindInteger(obj.devIgnoreDuration, i);
                return;
            case 14:
                stmt.bindBool(obj.allowBell, i);
                return;
            case 15:
                stmt.bindBool(obj.allowVibrate, i);
                return;
            case 16:
                stmt.bindBool(obj.allowAntiLost, i);
                return;
            case 17:
                stmt.bindBool(obj.allowBeepAlarm, i);
                return;
            case 18:
                stmt.bindBool(obj.allowFlashAlarm, i);
                break;
            case 19:
                stmt.bindBool(obj.deleted, i);
                return;
        }
    }

    @Override
    public Binding baseBinding () {
        return baseBinding;
    }

    @Override
    public Class<Device> bindingType () {
        return Device.class;
    }

    @Override
    public Field<Device>[] allBindingFields () {
        return allFields();
    }

    @Override
    public boolean isAutoIncrement ( Device obj) {
        return false;
    }

    @Override
    public void setLastInsertRowId ( Device obj, long rowId) {
    }

    @Override
    public <R extends Device> R extractObject(Field<Device>[] fieldArr, PreparedStatement stmt, Class<R> setClass) throws ReflectiveOperationException {
        // Creates the result by reflection, so setClass needs an accessible no-argument
        // constructor, or a ReflectiveOperationException propagates.
        R newBaseInstance = setClass.newInstance();
        // i is the result column index and advances once per entry of fieldArr, whether or not a
        // case matches, so fieldArr must list fields in the same order as the row's columns. With
        // fieldArr [devName, rssi], column 0 fills devName and column 1 fills rssi.
        int i = 0;
        for (Field<Device> field : fieldArr) {
            switch (field.getFieldId()) {
                case 1:
                    // For a nullable text column, SQL NULL leaves the field at whatever the Device
                    // constructor gave it instead of assigning null.
                    if (stmt.getColumnType(i) != ColumnType.Null) {
                        newBaseInstance.devAddr = stmt.getText(i);
                        break;
                    } else {
                        break;
                    }
                case 2:
                    if (stmt.getColumnType(i) != ColumnType.Null) {
                        newBaseInstance.devCode = stmt.getText(i);
                        break;
                    } else {
                        break;
                    }
                case 3:
                    if (stmt.getColumnType(i) != ColumnType.Null) {
                        newBaseInstance.devName = stmt.getText(i);
                        break;
                    } else {
                        break;
                    }
                case 4:
                    // Integer and boolean columns are read directly, without the null check used
                    // for text columns.
                    newBaseInstance.devType = stmt.getInt(i);
                    break;
                case 5:
                    newBaseInstance.devModel = stmt.getInt(i);
                    break;
                case 6:
                    newBaseInstance.rssi = stmt.getInt(i);
                    break;
                case 7:
                    if (stmt.getColumnType(i) != ColumnType.Null) {
                        newBaseInstance.devBtAddress = stmt.getText(i);
                        break;
                    } else {
                        break;
                    }
                case 8:
                    newBaseInstance.sensitivityLevel = stmt.getInt(i);
                    break;
                case 9:
                    if (stmt.getColumnType(i) != ColumnType.Null) {
                        newBaseInstance.alarmPath = stmt.getText(i);
                        break;
                    } else {
                        break;
                    }
                case 10:
                    newBaseInstance.ignoreAlarm = stmt.getBool(i);
                    break;
                case 11:
                    // The time and duration columns are read with getLong, matching the uncast
                    // bindInteger calls in bindField.
                    newBaseInstance.ignoreTime = stmt.getLong(i);
                    break;
                case 12:
                    newBaseInstance.ignoreDuration = stmt.getLong(i);
                    break;
                case 13:
                    newBaseInstance.devIgnoreDuration = stmt.getLong(i);
                    break;
                case 14:
                    newBaseInstance.allowBell = stmt.getBool(i);
                    break;
                case 15:
                    newBaseInstance.allowVibrate = stmt.getBool(i);
                    break;
                case 16:
                    newBaseInstance.allowAntiLost = stmt.getBool(i);
                    break;
                case 17:
                    newBaseInstance.allowBeepAlarm = stmt.getBool(i);
                    break;
                case 18:
                    newBaseInstance.allowFlashAlarm = stmt.getBool(i);
                    break;
                case 19:
                    newBaseInstance.deleted = stmt.getBool(i);
                    break;
            }
            i++;
        }
        // Fields whose ids are absent from fieldArr keep the values the Device constructor gave
        // them.
        return newBaseInstance;
    }

}
