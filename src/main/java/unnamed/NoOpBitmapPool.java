/*
 * Bitmap pool that keeps nothing: put recycles the bitmap at once and each get allocates a new
 * bitmap.
 */
package unnamed;

import android.graphics.Bitmap;

public class NoOpBitmapPool implements BitmapPool {
    @Override
    public void trimMemory(int level) {
    }

    @Override
    public void clearMemory() {
    }

    /**
     * The bitmap is recycled straight away, so the caller must not use it afterwards.
     */
    @Override
    public void put(Bitmap bitmap) {
        bitmap.recycle();
    }

    @Override
    public Bitmap get(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    /**
     * Fresh bitmaps are used here too, so dirty and clean requests behave the same.
     */
    @Override
    public Bitmap getDirty(int width, int height, Bitmap.Config config) {
        return get(width, height, config);
    }
}
