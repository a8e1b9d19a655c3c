// Stand-in for the log helper that the app's shrunk code calls as unnamed.bf2 (it logs under the
// camera-scan tag). camera-scan 1.2.0, which the build takes from the registry, holds no such class
// (the library logs through com.king.logx.LogX).
package unnamed;

import android.util.Log;

public final class bf2 {
    public static void a(String msg) {
        Log.w("CameraScan", String.valueOf(msg));
    }
}
