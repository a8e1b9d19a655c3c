package unnamed;

import android.app.Activity;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Keeps the activity that last initialised itself here (weakly), with the state it was created
 * from.
 */
public final class ActivityHelper {
    private static WeakReference<Activity> current = new WeakReference<>(null);
    private static Bundle savedState;

    public static void init(Activity activity, Bundle savedInstanceState) {
        current = new WeakReference<>(activity);
        savedState = savedInstanceState;
    }

    public static Activity getCurrentActivity() {
        return current.get();
    }
}
