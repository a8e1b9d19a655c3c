package unnamed;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps by key in memory, bounded by their size in KiB.
 */
public class MemoryCache extends LruCache<String, Bitmap> {

    public MemoryCache(int maxSizeKiB) {
        super(maxSizeKiB);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount() / 1024;
    }
}
