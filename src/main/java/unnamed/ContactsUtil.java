package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.solrerel.voice.entity.MobileContacts;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** The phone's own contacts, read through the contacts provider. */
public class ContactsUtil {

    /**
     * Every phone entry of the phone book: slot 0 the entries (contact id, number, name), slot 1
     * the numbers alone. Numbers keep only their digits (a leading + is dropped with the rest).
     */
    public static Object[] readContacts(Context context) {
        ArrayList<MobileContacts> contacts = new ArrayList<>();
        ArrayList<String> numbers = new ArrayList<>();
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
        try (Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String number = normalize(cursor.getString(1));
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                MobileContacts contact = new MobileContacts();
                contact.id = cursor.getString(0);
                contact.number = number;
                contact.name = cursor.getString(2);
                contacts.add(contact);
                numbers.add(number);
            }
        } catch (SecurityException e) {
            Logger3.error("ContactsUtil", e.toString());
        }
        return new Object[]{contacts, numbers};
    }

    /** The entries with a mobile number (11 digits starting with 1), one per number. */
    public static ArrayList<MobileContacts> filterContacts(Context context, ArrayList<MobileContacts> contacts) {
        Map<String, MobileContacts> byNumber = new LinkedHashMap<>();
        for (MobileContacts contact : contacts) {
            String number = contact.number;
            if (number != null && number.startsWith("86") && number.length() == 13) {
                number = number.substring(2);
            }
            if (number != null && number.length() == 11 && number.startsWith("1") && !byNumber.containsKey(number)) {
                contact.number = number;
                byNumber.put(number, contact);
            }
        }
        return new ArrayList<>(byNumber.values());
    }

    private static String normalize(String number) {
        return number == null ? null : number.replaceAll("[^0-9]", "");
    }
}
