/*
 * Wraps a non-null Bitmap together with the BitmapPool it goes back to. get hands out the bitmap,
 * getSize reports its byte count via BitmapUtil, initialize calls prepareToDraw, and recycle puts
 * the bitmap into the pool instead of freeing it.
 */
package unnamed;

import android.graphics.Bitmap;

public class BitmapResource implements ResourceHolder<Bitmap>, Initializable {
    public final Bitmap bitmap;
    public final BitmapPool bitmapPool;

    public BitmapResource(Bitmap bitmap, BitmapPool bitmapPool) {
        this.bitmap = (Bitmap) Preconditions.checkNotNull(bitmap, "Bitmap must not be null");
        this.bitmapPool = (BitmapPool) Preconditions.checkNotNull(bitmapPool, "BitmapPool must not be null");
    }

    /**
     * Returns null for a null bitmap instead of throwing as the constructor does. A null pool
     * still fails in the constructor's check.
     */
    public static BitmapResource create(Bitmap bitmap, BitmapPool bitmapPool) {
        if (bitmap == null) {
            return null;
        }
        return new BitmapResource(bitmap, bitmapPool);
    }

    @Override
    public Class<Bitmap> getResourceClass() {
        return Bitmap.class;
    }

    @Override
    public Bitmap get() {
        return this.bitmap;
    }

    @Override
    public int getSize() {
        return BitmapUtil.getBitmapByteSize(this.bitmap);
    }

    @Override
    public void initialize() {
        this.bitmap.prepareToDraw();
    }

    @Override
    public void recycle() {
        this.bitmapPool.put(this.bitmap);
    }
}
