package com.galrania.mutiimgloader.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.galrania.mutiimgloader.circularavatar.CircularImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.GridOptions;
import unnamed.LoadResult;

/**
 * Loads one picture per url (memory cache, then Glide) and shows a group's member pictures merged
 * into one avatar; a merged avatar is also kept in the disk cache under the joined urls.
 */
public class JImageLoader extends ImageLoader {
    private int defaultImageRes = getDefaultIconRes();

    public JImageLoader(Context context) {
        super(context);
    }

    /** The picture shown for a url that does not load. */
    public void setDefaultImage(int defaultRes) {
        defaultImageRes = defaultRes;
    }

    /** Shows the pictures of the urls merged into the view, loading off the main thread. */
    public void displayImages(List<String> urls, ImageView view, GridOptions options) {
        final String key = TextUtils.join(",", urls);
        view.setTag(getDefaultIconRes(), key);
        if (view instanceof CircularImageView) {
            ((CircularImageView) view).setOptions(options);
        }
        Bitmap cached = memoryCache.get(key);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageResource(defaultImageRes);
        final List<String> copy = new ArrayList<>(urls);
        executor.execute(() -> {
            List<Bitmap> bitmaps = new ArrayList<>();
            for (String url : copy) {
                bitmaps.add(loadBitmap(url));
            }
            Message msg = handler.obtainMessage();
            if (view instanceof CircularImageView) {
                msg.obj = new LoadResult(view, key, bitmaps);
            } else {
                Bitmap merged = bitmaps.size() == 1 ? bitmaps.get(0) : options.merge(bitmaps);
                memoryCache.put(key, merged);
                msg.obj = new LoadResult(view, key, merged);
            }
            handler.sendMessage(msg);
        });
    }

    /** The merged picture of the urls, loaded on the calling thread (not the main thread). */
    public Bitmap loadMergedBitmap(List<String> urls, GridOptions options) {
        String key = TextUtils.join(",", urls);
        Bitmap cached = loadFromDisk(key);
        if (cached != null) {
            return cached;
        }
        List<Bitmap> bitmaps = new ArrayList<>();
        for (String url : urls) {
            bitmaps.add(loadBitmap(url));
        }
        return options.merge(bitmaps);
    }

    private Bitmap loadFromDisk(String key) {
        if (diskCache == null) {
            return null;
        }
        try {
            File file = diskCache.get(md5(key), 0);
            return file == null ? null : BitmapFactory.decodeFile(file.getPath());
        } catch (Exception e) {
            return null;
        }
    }

    private Bitmap loadBitmap(String url) {
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            return bitmap;
        }
        try {
            if (!TextUtils.isEmpty(url)) {
                bitmap = Glide.with(appContext).asBitmap().load(url).submit(120, 120).get();
            }
        } catch (Exception ignored) {
            bitmap = null;
        }
        if (bitmap == null) {
            Drawable d = ContextCompat.getDrawable(appContext, defaultImageRes);
            bitmap = BitmapFactory.decodeResource(appContext.getResources(), defaultImageRes);
            if (bitmap == null && d != null) {
                bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
                android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
                d.setBounds(0, 0, 120, 120);
                d.draw(canvas);
            }
            return bitmap;
        }
        memoryCache.put(url, bitmap);
        return bitmap;
    }
}
