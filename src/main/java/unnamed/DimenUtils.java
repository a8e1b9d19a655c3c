package unnamed;

import android.content.Context;

/** dp and sp to pixels by the display metrics. */
public class DimenUtils {
    public static int dp2px(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }

    public static int spToPx(Context context, float sp) {
        return DensityUtils.sp2px(context, sp);
    }
}
