package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

/**
 * How a phone-book entry is shown: the phone book's display name of the contact with this id
 * (the id tb_mobileContacts keeps), or empty when the phone book has none.
 */
public class ContactNames {
    public static String getDisplayName(Context context, String contactId) {
        if (TextUtils.isEmpty(contactId)) {
            return "";
        }
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME}, ContactsContract.Contacts._ID + "=?",
                new String[]{contactId}, null)) {
            if (cursor != null && cursor.moveToNext() && cursor.getString(0) != null) {
                return cursor.getString(0).trim();
            }
        } catch (SecurityException e) {
            Logger3.error("ContactNames", e.toString());
        }
        return "";
    }
}
