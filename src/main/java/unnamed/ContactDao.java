package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.wcdb.compat.SQLiteDatabase;
import com.solrerel.voice.entity.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact labels (tb_tags, in their display order) and the friends that carry them
 * (tb_contacts_tags). A friend is a tb_user row with friendstate 1 that is not blocked.
 */
public class ContactDao {
    private static final String FRIENDS = "select * from tb_user where friendstate=1 and black2Friend=0";

    private final EvdenexDbHelper dbHelper;

    public ContactDao(EvdenexDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public List<String> queryLabels() {
        List<String> labels = new ArrayList<>();
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select tagName from tb_tags order by tagOrder", null);
        while (cursor.moveToNext()) {
            labels.add(cursor.getString(0));
        }
        cursor.close();
        return labels;
    }

    /**
     * Appends the label after the existing ones.
     */
    public void addLabel(String label) {
        dbHelper.getWritableDatabase().execSQL("insert or replace into tb_tags (tagName,tagOrder) select ?,ifnull(max(tagOrder),-1)+1 from tb_tags", new Object[]{label});
    }

    /**
     * Removes the label, and it from every contact.
     */
    public void deleteLabel(String label) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("tb_tags", "tagName=?", new String[]{label});
        db.delete("tb_contacts_tags", "tag=?", new String[]{label});
    }

    public void clearLabels() {
        dbHelper.getWritableDatabase().delete("tb_tags", null, null);
    }

    /**
     * Stores the labels in list order.
     */
    public void insertLabels(List<String> labels) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (int i = 0; i < labels.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("tagName", labels.get(i));
            values.put("tagOrder", i);
            db.replace("tb_tags", null, values);
        }
    }

    /**
     * The friends that carry no label.
     */
    public List<UserBean> queryContactLabels() {
        return queryFriends(FRIENDS + " and uid not in (select contactsId from tb_contacts_tags)", null);
    }

    /**
     * The friends that carry the label tag.
     */
    public List<UserBean> queryTagUsers(String tag) {
        return queryFriends(FRIENDS + " and uid in (select contactsId from tb_contacts_tags where tag=?)", new String[]{tag});
    }

    /**
     * For the label tag, or for no label when tag is empty: the number of friends and their names
     * joined by "、".
     */
    public Object[] getTagUseNumberAndNames(String tag) {
        List<UserBean> users = tag.isEmpty() ? queryContactLabels() : queryTagUsers(tag);
        StringBuilder names = new StringBuilder();
        for (UserBean user : users) {
            if (names.length() > 0) {
                names.append("、");
            }
            names.append(user.getName());
        }
        return new Object[]{users.size(), names.toString()};
    }

    private List<UserBean> queryFriends(String sql, String[] args) {
        UserDao userDao = new UserDao(dbHelper);
        List<UserBean> users = new ArrayList<>();
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, args);
        while (cursor.moveToNext()) {
            users.add(userDao.readUserFromCursor(cursor));
        }
        cursor.close();
        return users;
    }
}
