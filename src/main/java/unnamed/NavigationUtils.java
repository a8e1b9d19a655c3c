package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a route to an installed map app. The first map app (see array_map_app) takes BD-09
 * coordinates, converted here from GCJ-02; the second takes GCJ-02 as given. A start within 0.01 of
 * "0","0" (so also "0","0" converted) means "from where I am". Without the app, a plain geo: intent
 * shows the destination.
 */
public final class NavigationUtils {
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * GCJ-02 longitude and latitude to BD-09; returns {longitude, latitude}.
     */
    public static double[] convertCoordinate(double lng, double lat) {
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        return new double[]{z * Math.cos(theta) + 0.0065, z * Math.sin(theta) + 0.006};
    }

    public static void openConvertedNavigation(Context context, String startLat, String startLng,
                                               String endLat, String endLng) {
        StringBuilder uri = new StringBuilder("baidumap://map/direction?coord_type=bd09ll&mode=driving");
        if (!isZero(startLat) || !isZero(startLng)) {
            uri.append("&origin=").append(startLat).append(',').append(startLng);
        }
        uri.append("&destination=").append(endLat).append(',').append(endLng);
        open(context, uri.toString(), endLat, endLng);
    }

    public static void openNavigation(Context context, String startLat, String startLng,
                                      String endLat, String endLng) {
        StringBuilder uri = new StringBuilder("amapuri://route/plan/?dev=0&t=0");
        if (!isZero(startLat) || !isZero(startLng)) {
            uri.append("&slat=").append(startLat).append("&slon=").append(startLng);
        }
        uri.append("&dlat=").append(endLat).append("&dlon=").append(endLng);
        open(context, uri.toString(), endLat, endLng);
    }

    private static boolean isZero(String value) {
        try {
            return Math.abs(Double.parseDouble(value)) < 0.01;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    private static void open(Context context, String uri, String endLat, String endLng) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + endLat + "," + endLng));
            geo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(geo);
            } catch (ActivityNotFoundException e2) {
                ToastUtil.show(context, e2.toString());
            }
        }
    }
}
