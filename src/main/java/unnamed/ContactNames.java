package unnamed;

import android.content.Context;

/** How a phone-book name is shown: trimmed, or empty when the phone book has none. */
public class ContactNames {
    public static String getDisplayName(Context context, String contactName) {
        return contactName == null ? "" : contactName.trim();
    }
}
