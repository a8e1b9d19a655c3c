package unnamed;

import android.content.Context;
import android.location.LocationManager;

/**
 * Whether the system location service is on (GPS or network), and its settings page.
 */
public final class LocationUtil {

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        return manager.isLocationEnabled();
    }

    public static void openLocationSettings(Context context) {
        GpsUtil.openGpsSettings(context);
    }
}
