/*
 * A bitmap transformation that delegates to BitmapTransformUtils.fitCenter for the requested width
 * and height. Its cache identity is fixed: the digest gets a constant id string, equals accepts
 * any instance and hashCode is constant, so all instances count as one transformation.
 */
package unnamed;

import android.graphics.Bitmap;

import java.security.MessageDigest;

public class FitCenterTransformation extends BitmapTransformation {

    /**
     * Encoded once with CacheKey.CHARSET, so every digest receives identical bytes.
     */
    public static final byte[] ID_BYTES = "com.bumptech.glide.load.resource.bitmap.FitCenter".getBytes(CacheKey.CHARSET);

    @Override
    public void updateDigest(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }

    @Override // unnamed.BitmapTransformation
    public Bitmap transform(BitmapPool bitmapPool, Bitmap bitmap, int outWidth, int outHeight) {
        return BitmapTransformUtils.fitCenter(bitmapPool, bitmap, outWidth, outHeight);
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        return obj instanceof FitCenterTransformation;
    }

    @Override // java.lang.Object
    public int hashCode() {
        return 1572326941;
    }
}
