/*
 * Implements the activity callback with an empty body, so the Activity passed in is ignored.
 */
package unnamed;

import android.app.Activity;

public final class NoOpActivityListener implements ActivityCallback {
    @Override
    public void onActivityReady(Activity activity) {
    }
}
