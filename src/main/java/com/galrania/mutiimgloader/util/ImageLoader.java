/*
 * Caches images in memory, with a limit of an eighth of the maximum heap, and on disk when there
 * is enough free space. Load results arrive as LoadResult messages on a main-thread handler. A
 * plain ImageView gets its bitmap only if the view's tag still equals the result's url. A
 * CircularImageView always receives the bitmaps; when its tag matches and it holds more than one
 * bitmap, the view is snapshotted and the PNG is written to disk on the shared executor, under an
 * MD5-derived key of the url.
 */
package com.galrania.mutiimgloader.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.galrania.mutiimgloader.circularavatar.CircularImageView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.DiskCache;
import unnamed.LoadResult;
import unnamed.MemoryCache;
import unnamed.ResourceIds;

public class ImageLoader {
    public static final int defaultIconRes = ResourceIds.ic_launcher;
    /**
     * With an unbounded queue, tasks wait in the queue once the five core threads are busy instead
     * of starting more threads; idle threads above the core count expire after five seconds.
     */
    public static final Executor executor = new ThreadPoolExecutor(5, 9, 5, TimeUnit.SECONDS, new LinkedBlockingQueue());
    /**
     * Application context, so the loader keeps no reference to the context passed to the
     * constructor.
     */
    public Context appContext;
    // 磁盘缓存对象
    public DiskCache diskCache = null;
    // 内存缓存对象
    public MemoryCache memoryCache;
    public int roundIconRes = ResourceIds.ic_launcher_round;
    // 日志标签
    public String tag = "ImageLoader";
    // 图片url对应的传递handler对象
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            LoadResult result = (LoadResult) msg.obj;
            ImageView imageView = result.imageView;
            if (imageView != null) {
                // The tag is stored under the resource id defaultIconRes; if the view has been
                // rebound to another url, the stale bitmap is dropped.
                if (((String) imageView.getTag(getDefaultIconRes())).equals(result.url)) {
                    imageView.setImageBitmap(result.bitmap);
                }
            } else {
                final String tag = (String) result.view.getTag(getDefaultIconRes());
                CircularImageView cImgView = (CircularImageView) result.view;
                cImgView.setImageBitmaps(result.bitmaps);
                if (tag.equals(result.url) && result.bitmaps.size() > 1) {
                    // The snapshot is taken here on the main thread; only the PNG encoding and the
                    // disk write run on the executor.
                    final Bitmap bitmap = ImageLoader.captureView(ImageLoader.this, cImgView);
                    Runnable runnable = new Runnable() {
                        public void run() {
                            try {
                                ImageLoader.this.saveBitmap(tag, bitmap);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // captureView returns null when the view has no drawing cache, and in that
                    // case nothing is saved.
                    if (bitmap != null)
                        ImageLoader.executor.execute(runnable);
                }
            }
        }
    };

    public ImageLoader(Context context) {
        appContext = context.getApplicationContext();
        // The value is in kilobytes; for example, a 256 MB heap gives 262144 / 8 = 32768 KB.
        int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
        // 实例化内存缓存对象
        memoryCache = new MemoryCache(memoryCacheSize) {
        };
        File cacheFile = getCacheDirectory(appContext, "images");
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }
        long usableSpace = cacheFile.getUsableSpace();
        long cacheSize = 30 * 1024 * 1024;
        // The disk cache opens only when more than 30 MB (31457280 bytes) is free; otherwise
        // diskCache stays null and saveBitmap does nothing.
        if (usableSpace > cacheSize) {
            // 实例化磁盘缓存对象
            try {
                diskCache = DiskCache.open(cacheFile, 1, 1, cacheSize);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The same id also serves as the key for the url tag on views.
     */
    public static int getDefaultIconRes() {
        return defaultIconRes;
    }

    public static Bitmap captureView(ImageLoader loader, View view) {
        return loader.drawViewToBitmap(view);
    }

    // 获取应用缓存路径的方法
    public static File getCacheDirectory(Context context, String child) {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            cachePath = context.getExternalCacheDir().getPath();
        else {
            cachePath = context.getCacheDir().getPath();
        }
        return new File(cachePath + File.separator + child);
    }

    // byte数组转换成字符的方法
    public static String bytesToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            sb.append(bytes[i]);
        }
        return sb.toString();
    }

    public final Bitmap drawViewToBitmap(View view) {
        Bitmap bitmap = null;
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap drawingCache = view.getDrawingCache();
        if (drawingCache != null) {
            // createBitmap copies the cache, so the result stays valid after the drawing cache is
            // disabled on the next line.
            bitmap = Bitmap.createBitmap(drawingCache);
            view.setDrawingCacheEnabled(false);
        }
        return bitmap;
    }

    // 通过Url生成MD5转换成对应字符串的方法
    public final String md5(String str) {
        byte[] digest = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the key depends on it for non-ASCII
            // urls.
            md5.update(str.getBytes());
            digest = md5.digest();
            return bytesToString(digest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable; the key then becomes the url's hashCode in
        // decimal.
        return String.valueOf(str.hashCode());
    }

    // 保存位图对象到磁盘缓存的方法
    public void saveBitmap(String url, Bitmap bitmap) throws IOException {
        if (diskCache == null)
            return;
        String key = md5(url);
        DiskCache.Editor edit = diskCache.edit(key);
        // If no editor is returned, nothing is written for this key.
        if (edit != null) {
            OutputStream outputStream = edit.newOutputStream(0);
            boolean compressed;
            try {
                compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
            } finally {
                // The stream is closed before commit or abort, and the finally block closes it
                // even when compress throws.
                outputStream.close();
            }
            // The entry is committed only when compression succeeded; otherwise it is aborted, so
            // no partial image stays under the key.
            if (compressed)
                edit.commit();
            else
                edit.abort();

            diskCache.flush();
        }
    }
}
