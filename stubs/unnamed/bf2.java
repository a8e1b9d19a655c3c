// Stand-in for the camera-scan library's log helper (the library is not served by the registry).
package unnamed;

import android.util.Log;

public final class bf2 {
    public static void a(String msg) {
        Log.w("CameraScan", String.valueOf(msg));
    }
}
