/*
 * Glide bitmap transformation that draws a source image into a same-sized bitmap with rounded
 * corners. The corner radius is a static field set in pixels by the constructor, so roundBitmap
 * uses the value stored by the most recently constructed instance.
 */
package com.solrerel.voice.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import java.security.MessageDigest;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class GlideRoundTransform extends BitmapTransformation {

    /**
     * Corner radius in pixels, shared by all instances.
     */
    public static float radius = 0f;

    public GlideRoundTransform(Context context) {
        this(context, 4);
    }


    /**
     * Example: 4 dp on a screen with density 2.0 stores 8 px.
     */
    public GlideRoundTransform(Context context, float dp) {
        // The value is converted from dp to pixels before it is stored.
        radius = dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * The requested output size is ignored. The result keeps the source bitmap's dimensions.
     */
    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundBitmap(pool, toTransform);
    }

    public static Bitmap roundBitmap(BitmapPool pool, Bitmap toTransform) {
        if (toTransform == null) {
            return null;
        }

        // Glide's pool get returns a bitmap with only transparent pixels, so the corners outside
        // the rounded rectangle stay transparent. A new bitmap is created if none is available.
        Bitmap roundBitmap = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);

        if (roundBitmap == null) {
            roundBitmap = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(roundBitmap);
        Paint paint = new Paint();
        // The shader paints the source pixels at their own positions. CLAMP only matters outside
        // the bitmap, which the rectangle never reaches.
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        RectF rectF = new RectF(0f, 0f, toTransform.getWidth(), toTransform.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return roundBitmap;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }

}
