/*
 * Static conversions between dp and px using the system display metrics, plus checks of the Build
 * brand and model against fixed device names.
 */
package net.evdenex.imui.chatinput.utils;

import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * View 工具箱
 */
public final class ViewUtil {
    /**
     * Get display density independent coordinates(Device independent pixels)
     * pixels——dp（每寸像素计算只与视窗大小相关与像素密度无关）、px(像素)
     */

    /**
     * dp 转 px
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // Multiplies by density and rounds. For example, 10 dp at density 2.0 gives 20 px.
        return Math.round(dp * (displayMetrics.density));
    }

    /**
     * px 转 dp
     */
    public static float pxToDp( float px) {
        // Divides by densityDpi / 160 (DENSITY_DEFAULT). For example, 30 px at 480 dpi gives 30 /
        // 3.0 = 10 dp. The result is not rounded.
        return px/ (Resources.getSystem().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }


    public static boolean isEvdenexLandlineD9082() {
        String strBrand = Build.BRAND;
        String strModel = Build.MODEL;
        // Compares upper-cased values, so brand and model match regardless of case. Two model
        // names are accepted here.
        if ("EVDENEX".equals(strBrand.toUpperCase())
                && ("D9082".equals(strModel.toUpperCase())
                ||"D9083".equals(strModel.toUpperCase()))
                ){
            return true;
        }
        return false;
    }

    public static boolean isEvdenexLandlineZ5628() {
        String strBrand = Build.BRAND;
        String strModel = Build.MODEL;
        // The same case-insensitive comparison, with a single model name.
        if ("EVDENEX".equals(strBrand.toUpperCase())
                && "Z5628".equals(strModel.toUpperCase())){
            return true;
        }
        return false;
    }

}
