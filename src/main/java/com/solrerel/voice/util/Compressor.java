package com.solrerel.voice.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Compresses captured media into the app cache before sending: photos (type 1) are scaled to at
 * most 1280 px on the long side and saved as JPEG at quality 80; videos (type 2) are copied as
 * they are, not re-encoded.
 */
public final class Compressor {

    private static final Compressor INSTANCE = new Compressor();
    private final Handler main = new Handler(Looper.getMainLooper());

    private Compressor() {
    }

    public static Compressor get() {
        return INSTANCE;
    }

    public interface Callback {
        default void onStart() {
        }

        default void onProgress(float progress) {
        }

        void onSuccess(String compressPath);

        default void onFailure() {
        }
    }

    public void compress(Context context, int type, String path, Callback callback) {
        callback.onStart();
        new Thread(() -> {
            try {
                File out = new File(context.getCacheDir(), "compress_" + System.currentTimeMillis()
                        + (type == 1 ? ".jpg" : "_" + new File(path).getName()));
                if (type == 1) {
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, o);
                    int sample = 1;
                    while (Math.max(o.outWidth, o.outHeight) / sample > 1280) sample *= 2;
                    o = new BitmapFactory.Options();
                    o.inSampleSize = sample;
                    Bitmap bitmap = BitmapFactory.decodeFile(path, o);
                    if (bitmap == null) throw new IllegalArgumentException("not an image: " + path);
                    try (FileOutputStream fos = new FileOutputStream(out)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                    }
                } else {
                    Files.copy(new File(path).toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                main.post(() -> {
                    callback.onProgress(1f);
                    callback.onSuccess(out.getAbsolutePath());
                });
            } catch (Exception e) {
                LogUtils.e("Compressor", String.valueOf(e));
                main.post(callback::onFailure);
            }
        }).start();
    }
}
