/*
 * Maps RecentChatBean objects to a WCDB table of seven columns keyed by the pair uid and type. One
 * shared Binding, filled in the static block, holds the column definitions and the key. Field ids
 * 1 to 7 link each Field constant to its case in bindField and extractObject. Writes bind one slot
 * per call. Reads build a new bean and fill it column by column in the order of the fields array.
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
 * WCDB table binding for RecentChatBean. It follows the same rules as the EvdenexMsgBean binding,
 * with field ids 1 to 7.
 */
public class DBRecentChatBean implements TableBinding<RecentChatBean> {
    private static final Binding baseBinding = new Binding();
    /**
     * Declared ahead of the Field constants because each of them passes INSTANCE to its
     * constructor, and static initializers run from top to bottom.
     */
    public static final DBRecentChatBean INSTANCE = new DBRecentChatBean();

    public static final Field<RecentChatBean> uid = new Field<>("uid", INSTANCE, 1, false, false);
    public static final Field<RecentChatBean> type = new Field<>("type", INSTANCE, 2, false, false);
    public static final Field<RecentChatBean> timestamp = new Field<>("timestamp", INSTANCE, 3, false, false);
    public static final Field<RecentChatBean> content = new Field<>("content", INSTANCE, 4, false, false);
    public static final Field<RecentChatBean> unreadVoiceMessageCount = new Field<>("unreadVoiceMessageCount", INSTANCE, 5, false, false);
    public static final Field<RecentChatBean> unreadLeaveMessageCount = new Field<>("unreadLeaveMessageCount", INSTANCE, 6, false, false);
    /**
     * Declared below as an Integer column, but written with bindBool and read with getBool.
     */
    public static final Field<RecentChatBean> hasAtMessage = new Field<>("hasAtMessage", INSTANCE, 7, false, false);


    static {
        baseBinding.addColumnDef(new ColumnDef(uid, ColumnType.Integer));
        baseBinding.addColumnDef(new ColumnDef(type, ColumnType.Integer));
        baseBinding.addColumnDef(new ColumnDef(timestamp, ColumnType.Integer));
        baseBinding.addColumnDef(new ColumnDef(content, ColumnType.Text));
        baseBinding.addColumnDef(new ColumnDef(unreadVoiceMessageCount, ColumnType.Integer));
        baseBinding.addColumnDef(new ColumnDef(unreadLeaveMessageCount, ColumnType.Integer));
        baseBinding.addColumnDef(new ColumnDef(hasAtMessage, ColumnType.Integer));
        // Primary key over uid and type, so a second row with the same pair collides with the
        // first. The same uid may appear once for each distinct type.
        baseBinding.addTableConstraint(new TableConstraint().primaryKey().indexedBy(new Column[]{uid, type}));

    }

    public static Field<RecentChatBean>[] allFields() {
        // Builds a new array on each call, listing the same fields in the same order as
        // allBindingFields. The two lists must change together when a column is added.
        return new Field[]{uid, type, timestamp, content, unreadVoiceMessageCount, unreadLeaveMessageCount, hasAtMessage};
    }

    @Override
    public Field<RecentChatBean>[] allBindingFields() {
        return new Field[]{uid, type, timestamp, content, unreadVoiceMessageCount, unreadLeaveMessageCount, hasAtMessage};
    }

    @Override
    public Binding baseBinding() {
        return baseBinding;
    }

    @Override
    public Class<RecentChatBean> bindingType() {
        return RecentChatBean.class;
    }

    @Override
    public boolean isAutoIncrement(RecentChatBean object) {
        // Always false, and setLastInsertRowId below ignores the row id it receives. Rows are
        // found by uid and type, not by a generated id.
        return false;
    }

    @Override
    public void setLastInsertRowId(RecentChatBean object, long rowid) {
    }

    @Override
    public void bindField(RecentChatBean object, Field<RecentChatBean> field, int index, PreparedStatement stat) {
        // Binds the bean field chosen by the field's id into slot index. An id with no case binds
        // nothing, and a null content is bound as SQL NULL.
        switch (field.getFieldId()) {
            case 1:
                stat.bindInteger(object.uid, index);
                break;
            case 2:
                stat.bindInteger(object.type, index);
                break;
            case 3:
                stat.bindInteger(object.timestamp, index);
                break;
            case 4:
                if (null != object.content) {
                    stat.bindText(object.content, index);
                } else {
                    stat.bindNull(index);
                }
                break;
            case 5:
                stat.bindInteger(object.unreadVoiceMessageCount, index);
                break;
            case 6:
                stat.bindInteger(object.unreadLeaveMessageCount, index);
                break;
            case 7:
                stat.bindBool(object.hasAtMessage, index);
                break;
        }
    }

    @Override
    public <R extends RecentChatBean> R extractObject(Field<RecentChatBean>[] fields, PreparedStatement stat, Class<R> objectClass) throws ReflectiveOperationException {
        // objectClass needs a no-argument constructor that reflection can reach, or newInstance
        // throws the declared ReflectiveOperationException.
        R object = objectClass.newInstance();
        // index advances for every field, known or not, so the order of fields must match the
        // statement's result columns. For example, with fields {content, uid}, column 0 fills
        // content and column 1 fills uid.
        int index = 0;
        for (int i = 0, length = fields.length; i < length; ++i) {
            Field<RecentChatBean> field = fields[i];
            switch (field.getFieldId()) {
                case 1:
                    object.uid = stat.getLong(index);
                    break;
                case 2:
                    object.type = stat.getInt(index);
                    break;
                case 3:
                    object.timestamp = stat.getLong(index);
                    break;
                case 4:
                    // A NULL content column is skipped, so content keeps the value the new
                    // instance started with.
                    if (stat.getColumnType(index) != ColumnType.Null) {
                        object.content = stat.getText(index);
                    }
                    break;
                case 5:
                    object.unreadVoiceMessageCount = stat.getInt(index);
                    break;
                case 6:
                    object.unreadLeaveMessageCount = stat.getInt(index);
                    break;
                case 7:
                    object.hasAtMessage = stat.getBool(index);
                    break;
                default:
                    break;
            }
            ++index;
        }
        return object;
    }

}
