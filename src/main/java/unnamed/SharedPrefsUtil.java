/*
 * Wraps SharedPreferences.Editor.apply, which writes edits asynchronously without reporting
 * success.
 */
package unnamed;

import android.content.SharedPreferences;

public abstract class SharedPrefsUtil {

    public static void applyEditor(SharedPreferences.Editor editor) {
        editor.apply();
    }

}
