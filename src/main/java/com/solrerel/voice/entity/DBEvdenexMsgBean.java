/*
 * Maps EvdenexMsgBean objects to a WCDB table of 23 columns and back again. A static setup step
 * fills one shared Binding with every column definition and with a primary key over targetid,
 * sourceid, targettype and sessionid. The Field constants carry ids 1 to 23, and these ids tie
 * each column to a bean field. When writing, WCDB asks bindField for one statement slot at a time.
 * When reading, extractObject builds a fresh bean and copies result columns into it in the order
 * of the fields array. The bean is never given its SQLite row id.
 */
package com.solrerel.voice.entity;

import com.tencent.wcdb.core.PreparedStatement;
import com.tencent.wcdb.orm.Binding;
import com.tencent.wcdb.orm.Field;
import com.tencent.wcdb.orm.TableBinding;
import com.tencent.wcdb.winq.Column;
import com.tencent.wcdb.winq.ColumnDef;
import com.tencent.wcdb.winq.ColumnType;
import com.tencent.wcdb.winq.TableConstraint;

/**
 * WCDB table binding for EvdenexMsgBean. It declares the columns and the composite primary key,
 * and maps statement slots to and from bean fields. Callers share the single INSTANCE.
 */
public class DBEvdenexMsgBean implements TableBinding<EvdenexMsgBean> {
    /**
     * Shared by every statement on this table. It is filled once in the static block below and
     * returned by baseBinding(), so a new column needs a ColumnDef there as well as a Field
     * constant.
     */
    private static final Binding baseBinding = new Binding();
    /**
     * Must be created before the Field constants, because each of them passes INSTANCE to its
     * constructor. Java runs static initializers in text order, so moving this line below them
     * would hand them null.
     */
    public static final DBEvdenexMsgBean INSTANCE = new DBEvdenexMsgBean();

    /**
     * The third argument is the field id that bindField and extractObject switch on. Ids must stay
     * unique and match those case labels, or a column would be bound from or read into the wrong
     * bean field.
     */
    public static final Field<EvdenexMsgBean> msgId = new Field<>("msgId", INSTANCE, 1, false, false);
    public static final Field<EvdenexMsgBean> targetid = new Field<>("targetid", INSTANCE, 2, false, false);
    public static final Field<EvdenexMsgBean> sourceid = new Field<>("sourceid", INSTANCE, 3, false, false);
    public static final Field<EvdenexMsgBean> targettype = new Field<>("targettype", INSTANCE, 4, false, false);
    public static final Field<EvdenexMsgBean> sessionid = new Field<>("sessionid", INSTANCE, 5, false, false);
    public static final Field<EvdenexMsgBean> timestamp = new Field<>("timestamp", INSTANCE, 6, false, false);
    public static final Field<EvdenexMsgBean> payloadtype = new Field<>("payloadtype", INSTANCE, 7, false, false);
    public static final Field<EvdenexMsgBean> sourcegroupid = new Field<>("sourcegroupid", INSTANCE, 8, false, false);
    public static final Field<EvdenexMsgBean> messagetype = new Field<>("messagetype", INSTANCE, 9, false, false);
    public static final Field<EvdenexMsgBean> text = new Field<>("text", INSTANCE, 10, false, false);
    public static final Field<EvdenexMsgBean> mediaFilePath = new Field<>("mediaFilePath", INSTANCE, 11, false, false);
    public static final Field<EvdenexMsgBean> duration = new Field<>("duration", INSTANCE, 12, false, false);
    public static final Field<EvdenexMsgBean> messagestatus = new Field<>("messagestatus", INSTANCE, 13, false, false);
    public static final Field<EvdenexMsgBean> timestring = new Field<>("timestring", INSTANCE, 14, false, false);
    public static final Field<EvdenexMsgBean> iuser_id = new Field<>("iuser_id", INSTANCE, 15, false, false);
    public static final Field<EvdenexMsgBean> iuser_displayname = new Field<>("iuser_displayname", INSTANCE, 16, false, false);
    public static final Field<EvdenexMsgBean> iuser_avatarfilepath = new Field<>("iuser_avatarfilepath", INSTANCE, 17, false, false);
    /**
     * The column is named isOffline while the constant and bean field are named offline, so SQL
     * text must use the column name. The same split applies to complete (isComplete) and snapchat
     * (isSnapchat).
     */
    public static final Field<EvdenexMsgBean> offline = new Field<>("isOffline", INSTANCE, 18, false, false);
    public static final Field<EvdenexMsgBean> complete = new Field<>("isComplete", INSTANCE, 19, false, false);

    public static final Field<EvdenexMsgBean> snapchat = new Field<>("isSnapchat", INSTANCE, 20, false, false);
    public static final Field<EvdenexMsgBean> snapchatClickMs = new Field<>("snapchatClickMs", INSTANCE, 21, false, false);
    public static final Field<EvdenexMsgBean> snapchatDurationS = new Field<>("snapchatDurationS", INSTANCE, 22, false, false);
    public static final Field<EvdenexMsgBean> auditState = new Field<>("auditState", INSTANCE, 23, false, false);

    static {
        // These types set each column's declared SQL type. The three boolean fields are declared
        // as Integer columns and go through bindBool and getBool.
        baseBinding.addColumnDef(new ColumnDef(msgId, ColumnType.Integer));
        baseBinding.addColumnDef(new ColumnDef(targetid, ColumnType.Integer));
        baseBinding.addColumnDef(new ColumnDef(sourceid, ColumnType.Integer));
        baseBinding.addColumnDef(new ColumnDef(targettype, ColumnType.Integer));
        baseBinding.addColumnDef(new ColumnDef(sessionid, ColumnType.Text));
        baseBinding.addColumnDef(new ColumnDef(timestamp, ColumnType.Integer));
        baseBinding.addColumnDef(new ColumnDef(payloadtype, ColumnType.Integer));
        baseBinding.addColumnDef(new ColumnDef(sourcegroupid, ColumnType.Integer));
        baseBinding.addColumnDef(new ColumnDef(messagetype, ColumnType.Integer));
        baseBinding.addColumnDef(new ColumnDef(text, ColumnType.Text));
        baseBinding.addColumnDef(new ColumnDef(mediaFilePath, ColumnType.Text));
        baseBinding.addColumnDef(new ColumnDef(duration, ColumnType.Integer));
        baseBinding.addColumnDef(new ColumnDef(messagestatus, ColumnType.Integer));
        // timestring is declared Integer, written with bindInteger and read back with getLong, so
        // this column holds a number.
        baseBinding.addColumnDef(new ColumnDef(timestring, ColumnType.Integer));
        baseBinding.addColumnDef(new ColumnDef(iuser_id, ColumnType.Integer));
        baseBinding.addColumnDef(new ColumnDef(iuser_displayname, ColumnType.Text));
        baseBinding.addColumnDef(new ColumnDef(iuser_avatarfilepath, ColumnType.Text));
        baseBinding.addColumnDef(new ColumnDef(offline, ColumnType.Integer));
        baseBinding.addColumnDef(new ColumnDef(complete, ColumnType.Integer));

        baseBinding.addColumnDef(new ColumnDef(snapchat, ColumnType.Integer));
        baseBinding.addColumnDef(new ColumnDef(snapchatClickMs, ColumnType.Integer));
        baseBinding.addColumnDef(new ColumnDef(snapchatDurationS, ColumnType.Integer));
        baseBinding.addColumnDef(new ColumnDef(auditState, ColumnType.Integer));

        // Composite primary key: two rows with the same targetid, sourceid, targettype and
        // sessionid collide. msgId is not part of the key, so the same msgId may appear under
        // different keys.
        baseBinding.addTableConstraint(new TableConstraint().primaryKey().indexedBy(new Column[]{targetid, sourceid, targettype, sessionid}));
    }

    /**
     * Builds a new array on each call, so a caller may reorder or trim it for a query without
     * changing the binding. It lists the same fields in the same order as allBindingFields, and
     * the two lists must be changed together when a column is added.
     */
    public static Field<EvdenexMsgBean>[] allFields() {
        return new Field[]{msgId, targetid, sourceid, targettype, sessionid, timestamp, payloadtype, sourcegroupid, messagetype, text, mediaFilePath, duration, messagestatus, timestring, iuser_id, iuser_displayname, iuser_avatarfilepath, offline, complete,
                snapchat, snapchatClickMs, snapchatDurationS, auditState};
    }

    @Override
    public Field<EvdenexMsgBean>[] allBindingFields() {
        return new Field[]{msgId, targetid, sourceid, targettype, sessionid, timestamp, payloadtype, sourcegroupid, messagetype, text, mediaFilePath, duration, messagestatus, timestring, iuser_id, iuser_displayname, iuser_avatarfilepath, offline, complete,
                snapchat, snapchatClickMs, snapchatDurationS, auditState};
    }

    @Override
    public Binding baseBinding() {
        return baseBinding;
    }

    @Override
    public Class<EvdenexMsgBean> bindingType() {
        return EvdenexMsgBean.class;
    }

    @Override
    public boolean isAutoIncrement(EvdenexMsgBean object) {
        // Always false, so inserts supply every key column themselves and no generated id is
        // expected back.
        return false;
    }

    @Override
    public void setLastInsertRowId(EvdenexMsgBean object, long rowid) {}

    @Override
    public void bindField(EvdenexMsgBean object, Field<EvdenexMsgBean> field, int index, PreparedStatement stat) {
        // Binds the single bean field chosen by the field's id into statement slot index. An id
        // with no matching case binds nothing, and the slot keeps whatever it held before.
        switch (field.getFieldId()) {
            case 1:
                stat.bindInteger(object.msgId, index);
                break;
            case 2:
                stat.bindInteger(object.targetid, index);
                break;
            case 3:
                stat.bindInteger(object.sourceid, index);
                break;
            case 4:
                stat.bindInteger(object.targettype, index);
                break;
            case 5:
                // Each text field is checked for null first and bound as SQL NULL in that case, so
                // a bean with no sessionid can still be written. The same pattern repeats for
                // text, mediaFilePath, iuser_displayname and iuser_avatarfilepath.
                if (null != object.sessionid) {
                    stat.bindText(object.sessionid, index);
                } else {
                    stat.bindNull(index);
                }
                break;
            case 6:
                stat.bindInteger(object.timestamp, index);
                break;
            case 7:
                stat.bindInteger(object.payloadtype, index);
                break;
            case 8:
                stat.bindInteger(object.sourcegroupid, index);
                break;
            case 9:
                stat.bindInteger(object.messagetype, index);
                break;
            case 10:
                if (null != object.text) {
                    stat.bindText(object.text, index);
                } else {
                    stat.bindNull(index);
                }
                break;
            case 11:
                if (null != object.mediaFilePath) {
                    stat.bindText(object.mediaFilePath, index);
                } else {
                    stat.bindNull(index);
                }
                break;
            case 12:
                stat.bindInteger(object.duration, index);
                break;
            case 13:
                stat.bindInteger(object.messagestatus, index);
                break;
            case 14:
                stat.bindInteger(object.timestring, index);
                break;
            case 15:
                stat.bindInteger(object.iuser_id, index);
                break;
            case 16:
                if (null != object.iuser_displayname) {
                    stat.bindText(object.iuser_displayname, index);
                } else {
                    stat.bindNull(index);
                }
                break;
            case 17:
                if (null != object.iuser_avatarfilepath) {
                    stat.bindText(object.iuser_avatarfilepath, index);
                } else {
                    stat.bindNull(index);
                }
                break;
            case 18:
                // Booleans are bound with bindBool into the Integer columns declared above, and
                // extractObject reads them back with getBool.
                stat.bindBool(object.offline, index);
                break;
            case 19:
                stat.bindBool(object.complete, index);
                break;

            case 20:
                stat.bindBool(object.snapchat, index);
                break;
            case 21:
                stat.bindInteger(object.snapchatClickMs, index);
                break;
            case 22:
                stat.bindInteger(object.snapchatDurationS, index);
                break;
            case 23:
                stat.bindInteger(object.auditState, index);
                break;
        }
    }

    @Override
    public <R extends EvdenexMsgBean> R extractObject(Field<EvdenexMsgBean>[] fields, PreparedStatement stat, Class<R> objectClass) throws ReflectiveOperationException {
        // objectClass needs a no-argument constructor that reflection can reach. Otherwise
        // newInstance throws, and the error surfaces as the declared ReflectiveOperationException.
        R object = objectClass.newInstance();
        // index counts result columns and advances once per field, even for an unknown id, so the
        // fields array must list columns in the statement's result order. For example, with fields
        // {text, msgId}, column 0 fills text and column 1 fills msgId.
        int index = 0;
        for (int i = 0, length = fields.length; i < length; ++i) {
            Field<EvdenexMsgBean> field = fields[i];
            switch (field.getFieldId()) {
                case 1:
                    object.msgId = stat.getLong(index);
                    break;
                case 2:
                    object.targetid = stat.getLong(index);
                    break;
                case 3:
                    object.sourceid = stat.getLong(index);
                    break;
                case 4:
                    // targettype, payloadtype, messagetype, messagestatus and auditState are read
                    // with getInt, and the other numeric columns are read with getLong.
                    object.targettype = stat.getInt(index);
                    break;
                case 5:
                    // A NULL text column is skipped rather than read, so the field keeps the value
                    // the new instance started with. The other four text fields are handled the
                    // same way.
                    if(stat.getColumnType(index) != ColumnType.Null){
                        object.sessionid = stat.getText(index);
                    }
                    break;
                case 6:
                    object.timestamp = stat.getLong(index);
                    break;
                case 7:
                    object.payloadtype = stat.getInt(index);
                    break;
                case 8:
                    object.sourcegroupid = stat.getLong(index);
                    break;
                case 9:
                    object.messagetype = stat.getInt(index);
                    break;
                case 10:
                    if(stat.getColumnType(index) != ColumnType.Null){
                        object.text = stat.getText(index);
                    }
                    break;
                case 11:
                    if(stat.getColumnType(index) != ColumnType.Null){
                        object.mediaFilePath = stat.getText(index);
                    }
                    break;
                case 12:
                    object.duration = stat.getLong(index);
                    break;
                case 13:
                    object.messagestatus = stat.getInt(index);
                    break;
                case 14:
                    object.timestring = stat.getLong(index);
                    break;
                case 15:
                    object.iuser_id = stat.getLong(index);
                    break;
                case 16:
                    if(stat.getColumnType(index) != ColumnType.Null){
                        object.iuser_displayname = stat.getText(index);
                    }
                    break;
                case 17:
                    if(stat.getColumnType(index) != ColumnType.Null){
                        object.iuser_avatarfilepath = stat.getText(index);
                    }
                    break;
                case 18:
                    object.offline = stat.getBool(index);
                    break;
                case 19:
                    object.complete = stat.getBool(index);
                    break;
                case 20:
                    object.snapchat = stat.getBool(index);
                    break;
                case 21:
                    object.snapchatClickMs = stat.getLong(index);
                    break;
                case 22:
                    object.snapchatDurationS = stat.getLong(index);
                    break;
                case 23:
                    object.auditState = stat.getInt(index);
                    break;
                // An unknown id leaves the bean untouched but still uses up one column, through
                // the ++index below.
                default:
                    break;
            }
            ++index;
        }
        return object;
    }
}
