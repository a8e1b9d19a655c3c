/*
 * Rasterizes a Drawable into a Bitmap with a requested config and target size under a scale mode.
 * When the drawable is a BitmapDrawable that already matches, its bitmap is returned as is;
 * hasConfig and isReusable are the two checks that decide this. Otherwise a mutated drawable is
 * drawn into a new bitmap sized by the ScaleUtil factor, and its bounds are restored afterwards.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class DrawableToBitmap {
    public static final DrawableToBitmap INSTANCE = new DrawableToBitmap();

    // Reuses the bitmap of a BitmapDrawable when it fits, otherwise draws the drawable into a new bitmap.
    public final Bitmap convert(Drawable drawable, Bitmap.Config requestedConfig, coil.size.d size, ScaleMode scale, boolean allowInexactSize) {
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (hasConfig(bitmap, requestedConfig) && isReusable(allowInexactSize, bitmap, size, scale)) {
                return bitmap;
            }
        }
        Drawable mutateDrawable = drawable.mutate();
        int width = SizeUtil.widthOf(mutateDrawable);
        // A drawable with no positive intrinsic width or height falls back to 512 pixels on that
        // side.
        int safeConfigWidth = width > 0 ? width : 512;
        int height = SizeUtil.heightOf(mutateDrawable);
        int safeConfigHeight = height > 0 ? height : 512;
        // When coil.size.b.a(size) is true, the target is the drawable's own size. Otherwise
        // size.b() gives the target width and size.a() the target height, each converted to pixels
        // with the scale mode.
        int targetWidth = coil.size.b.a(size) ? safeConfigWidth : SizeUtil.toPx(size.b(), scale);
        int targetHeight = coil.size.b.a(size) ? safeConfigHeight : SizeUtil.toPx(size.a(), scale);
        double scaleFactor = ScaleUtil.computeScaleFromInts(safeConfigWidth, safeConfigHeight, targetWidth, targetHeight, scale);
        // For example, a 100x50 source with a scale factor of 2.0 gives a 200x100 bitmap;
        // fractional products are rounded to whole pixels.
        int newWidth = MathUtil.roundToInt(safeConfigWidth * scaleFactor);
        int newHeight = MathUtil.roundToInt(safeConfigHeight * scaleFactor);
        Bitmap result = Bitmap.createBitmap(newWidth, newHeight, ConfigMapper.normalize(requestedConfig));
        Rect rect = mutateDrawable.getBounds();
        int oldLeft = rect.left;
        int oldTop = rect.top;
        int oldRight = rect.right;
        int oldBottom = rect.bottom;
        // The drawable is stretched over the whole new bitmap, then its original bounds are put
        // back so the caller's drawable keeps its layout.
        mutateDrawable.setBounds(0, 0, newWidth, newHeight);
        Canvas canvas = new Canvas(result);
        mutateDrawable.draw(canvas);
        mutateDrawable.setBounds(oldLeft, oldTop, oldRight, oldBottom);
        return result;
    }

    public final boolean hasConfig(Bitmap $this$hasConfig, Bitmap.Config requestedConfig) {
        return $this$hasConfig.getConfig() == ConfigMapper.normalize(requestedConfig);
    }

    public final boolean isReusable(boolean allowInexactSize, Bitmap output, coil.size.d size, ScaleMode scale) {
        // Allowing an inexact size skips the size test, so only the config check remains.
        if (allowInexactSize) {
            return true;
        }
        double multiplier = ScaleUtil.computeScaleFromInts(output.getWidth(), output.getHeight(), coil.size.b.a(size) ? output.getWidth() : SizeUtil.toPx(size.b(), scale), coil.size.b.a(size) ? output.getHeight() : SizeUtil.toPx(size.a(), scale), scale);
        // The bitmap is reused only when the computed factor is exactly 1.0, meaning no rescaling
        // would be needed.
        return multiplier == 1.0d;
    }
}
