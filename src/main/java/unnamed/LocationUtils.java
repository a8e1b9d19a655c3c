package unnamed;

import android.content.Context;
import android.location.LocationManager;

/**
 * Whether the device's location service is switched on.
 */
public class LocationUtils {

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isLocationEnabled();
    }
}
