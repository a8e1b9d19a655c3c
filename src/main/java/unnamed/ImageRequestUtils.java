/*
 * Helpers for Coil image requests: a shared RequestDefaults object, a size precision check, and a
 * placeholder resolver that falls back from a drawable to a resource id.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import coil.request.ImageRequest;
import coil.size.DisplaySizeResolver;
import coil.size.e;

public abstract class ImageRequestUtils {
    public static final RequestDefaults defaultOptions = new RequestDefaults(null, null, null, null, null, null, null, false, false, null, null, null, null, null, null, 32767, null);

    public static final boolean isSizeResolved(ImageRequest imageRequest) {
        SizePrecision precision = imageRequest.H();
        // INEXACT gives true and EXACT gives false; AUTOMATIC depends on the request's size
        // resolver and target.
        switch (precision) {
            case AUTOMATIC:
                // With no m() value and a DisplaySizeResolver, AUTOMATIC returns true; otherwise
                // true only when the target is a ViewBackedTarget whose view is an ImageView and
                // the same object as the view of K() cast to e.
                if (imageRequest.q().m() != null || !(imageRequest.K() instanceof DisplaySizeResolver)) {
                    return (imageRequest.M() instanceof ViewBackedTarget) && (imageRequest.K() instanceof e) && ((ViewBackedTarget) imageRequest.M()).getView() instanceof ImageView && ((ViewBackedTarget) imageRequest.M()).getView() == ((e) imageRequest.K()).getView();
                }
                return true;
            case INEXACT:
                return true;
            case EXACT:
                return false;
            default:
                throw new NoBranchMatchedException();
        }
    }

    public static final RequestDefaults getDefaultOptions() {
        return defaultOptions;
    }

    public static final Drawable resolvePlaceholder(ImageRequest imageRequest, Drawable drawable, Integer num, Drawable drawable2) {
        // Returns drawable if non-null; else drawable2 when num is null, null when num is 0,
        // otherwise the drawable loaded for num through DrawableLoader with l().
        return drawable == null ? num != null ? num.intValue() == 0 ? null : DrawableLoader.load(imageRequest.l(), num.intValue()) : drawable2 : drawable;
    }
}
