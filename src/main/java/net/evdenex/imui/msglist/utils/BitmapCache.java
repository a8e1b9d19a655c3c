package net.evdenex.imui.msglist.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache {
    /**
     * Created when the class loads; every caller shares this one cache.
     */
    private static BitmapCache mInstance = new BitmapCache();
    private LruCache<String, Bitmap> mMemoryCache;

    private BitmapCache() {
        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/4th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 4;

        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            public int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    public static BitmapCache getInstance() {
        return mInstance;
    }

    public Bitmap getBitmapFromMemCache(String key) {
        if (key == null) {
            return null;
        }
        return mMemoryCache.get(key);
    }

    public void setBitmapCache(String key, Bitmap bitmap) {
        // An existing entry is never replaced, and this lookup also marks it most recently used.
        if ((getBitmapFromMemCache(key) == null) && (bitmap != null)) {
            mMemoryCache.put(key, bitmap);
        }
    }
}
