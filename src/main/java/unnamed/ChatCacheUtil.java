package unnamed;

import android.content.Context;

import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.util.PreferencesUtils;

/**
 * Per-account chat settings kept in the preferences: the current chat ("type,id") and the
 * shortcut slots that point at a chat.
 */
public class ChatCacheUtil {
    private static final String KEY_CURRENT_CHAT = "currentChat";

    public static String getCurrentChat(Context context) {
        return AppPrefs.getCurrentUserPrefs().getString(KEY_CURRENT_CHAT);
    }

    public static void setCurrentChat(Context context, String chat) {
        AppPrefs.getCurrentUserPrefs().putString(KEY_CURRENT_CHAT, chat);
    }

    /** Frees every shortcut slot that holds the chat ("type,id"). */
    public static void removeChatRecord(Context context, String chat) {
        AppPrefs.ShortcutPrefs shortcuts = AppPrefs.getCurrentShortcutPrefs();
        for (int i = 1; i <= PreferencesUtils.SHORTCUT_SLOTS; i++) {
            String key = "SHORTCUT_KEY_" + i;
            if (chat.equals(shortcuts.getShortcut(key))) {
                shortcuts.putShortcut(key, null);
            }
        }
    }

    public static void putString(Context context, String key, String value) {
        PreferencesUtils.putString(context, key, value);
    }
}
