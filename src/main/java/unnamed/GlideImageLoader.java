/*
 * Loads avatar and message images through Glide and hands them to an ImageView or a Glide Target,
 * falling back to default drawables on empty urls or failures. Urls ending in a marker suffix are
 * uploaded images: their bytes pass through StorageUtils.readFileBytes and are kept in the
 * pictures directory by savePicture, and later calls swap the url for that local path when the
 * file exists. downloadFile and the marker branch of loadImageInto report on MAIN_HANDLER, while
 * loadBitmapSync blocks its caller. AppUtils.useAlternateAvatar overrides both avatar loaders with
 * a fixed drawable.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.util.AppUtils;
import com.solrerel.voice.util.StorageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class GlideImageLoader {
    /**
     * Bound to the main looper, so posted callbacks run on the UI thread even when a download
     * finishes on a worker thread.
     */
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static Handler getMainHandler() {
        return MAIN_HANDLER;
    }

    /**
     * Serves the file from the pictures directory when it already exists, otherwise downloads url
     * into that path; either way callback hears of success or failure through MAIN_HANDLER, never
     * on the calling thread. A null callback still lets the download run, but nobody is told.
     */
    public static void downloadFile(final int msgType, final String url, final String fileName,
                                    @Nullable final Target callback) {
        EvdenexIMApp.getInstance().getAppContext();
        new StringBuilder().append("url: ").append(url).append(", sessionId: ").append(fileName);
        if(url == null) {
            if(callback != null) {
                MAIN_HANDLER.post(() -> notifyFailure(callback));
            }
            return;
        }
        final File desFile = StorageUtils.getPicturesFile(fileName);
        if(desFile.exists()) {
            if(callback != null) {
                MAIN_HANDLER.post(() -> notifySuccess(callback, desFile));
            }
        } else {
            // The first 16 characters of fileName serve as the session id, so fileName must be at
            // least 16 characters long or substring throws StringIndexOutOfBoundsException.
            final String sessionId = fileName.substring(0, 16);
            HttpHelper.getInstance2().downloadFile(url, msgType, desFile.getAbsolutePath(),
                    sessionId, new DownloadListener() {
                        @Override
                        public void onComplete(@Nullable File file) {
                            // A completed download counts only if a file exists at the returned
                            // path; a null file is reported as failure.
                            if (file != null && file.exists()) {
                                if (callback != null) {
                                    getMainHandler().post(() -> notifySuccess(callback, file));
                                }
                            } else {
                                if(callback != null) {
                                    getMainHandler().post(() -> notifyFailure(callback));
                                }
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            if (callback != null) {
                                getMainHandler().post(() -> notifyFailure(callback));
                            }
                        }
            });
        }
    }

    /**
     * Returns a thumbnail size near 160 px on the longer side and lifted towards 80 px on the
     * shorter one, or null for a missing or recycled bitmap. The bitmap is JPEG-encoded and the
     * bytes decoded for bounds only, so the dimensions are read without allocating pixels.
     */
    @Nullable
    public static Size computeThumbnailSize(@Nullable Bitmap img) {
        if(img == null || img.isRecycled()) {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        img.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        byte[] byteArray = stream.toByteArray();
        try {
            stream.close();
        } catch (IOException e) {
            McsLogger.log(e.toString());
        }
        //将存储于 byteArry中的数据，以Bitmap的形式声明
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        //此时返回bm为空，但此时返回的options中存储了原图高宽
        Bitmap bm = BitmapFactory.decodeByteArray(byteArray,
                0, byteArray.length, opts);

        //原图的高宽
        int bmHeight = opts.outHeight;
        int bmWidth = opts.outWidth;
        //最大的高宽,接近目标值就行了
        final int MAX_HEIGHT = 160;
        final int MAX_WIDTH = 160;
        //最小的高宽
        final int MIN_HEIGHT = 80;
        final int MIN_WIDTH = 80;
        //目标的高宽
        int desiredHeight;
        int desiredWidth = MIN_WIDTH;
        // Integer quotients pick the branch: 640x480 gives 4 > 3, height 480*160/640 = 120 and
        // width 160, so 160x120; 200x170 gives 1 > 1 false and takes the height-led branch,
        // becoming 188x160.
        if( (bmWidth/MAX_WIDTH) > (bmHeight/MAX_HEIGHT)){
            if (bmWidth >= MAX_WIDTH) {
                desiredHeight = bmHeight * MAX_WIDTH / bmWidth;
                desiredWidth = MAX_WIDTH;
            } else {
                desiredWidth = bmWidth;
                desiredHeight = bmHeight;
            }
            // A flat image is raised to 80 high: 1000x50 first gives 160x8, then width
            // min(1000*80/50, 160) = 160 and height 80.
            if(bmHeight < MIN_HEIGHT){
                desiredWidth = Math.min(bmWidth * MIN_HEIGHT / bmHeight, MAX_WIDTH);
                desiredHeight = MIN_HEIGHT;
            }

        }else {
            int scaledWidth;
            // Height-led example: 300x1200 gives scaled width 300*160/1200 = 40 and height 160;
            // 300 is not below 80, so the result is 40x160.
            if (bmHeight >= MAX_HEIGHT) {
                scaledWidth = bmWidth * MAX_HEIGHT / bmHeight;
                desiredHeight = MAX_HEIGHT;
            } else {
                scaledWidth = bmWidth;
                desiredHeight = bmHeight;
            }
            // A narrow source keeps desiredWidth at its starting 80: 50x400 gives height
            // min(400*80/50, 160) = 160, so 80x160.
            if(bmWidth < MIN_WIDTH){
                desiredHeight = Math.min(bmHeight * MIN_WIDTH / bmWidth, MAX_HEIGHT);
            } else {
                desiredWidth = scaledWidth;
            }
        }
        return new Size(desiredWidth, desiredHeight);
    }

    /**
     * callback must expect a File, as the raw Target type lets any Target through; the transition
     * is passed as null.
     */
    public static void notifySuccess(Target callback, File resource) {
        callback.onResourceReady(resource, null);
    }

    /**
     * Passes null instead of an error drawable, unlike the loaders below that hand over the
     * default avatar.
     */
    public static void notifyFailure(Target callback) {
        callback.onLoadFailed(null);
    }

    /** Writes the bytes to a temporary file beside the picture, then renames it, so no half-written copy is kept. */
    private static void savePicture(File effectFile, byte[] bytes) throws IOException {
        // The temporary file is created in the target's own directory so renameTo stays within one
        // filesystem.
        File tmpFile = File.createTempFile("img", ".tmp", effectFile.getParentFile());
        try (FileOutputStream fos = new FileOutputStream(tmpFile)) {
            fos.write(bytes);
        } catch (IOException e) {
            tmpFile.delete();
            throw e;
        }
        // When the rename fails, the temporary copy is removed and the method returns without
        // error, leaving any earlier picture as it was.
        if (!tmpFile.renameTo(effectFile)) {
            tmpFile.delete();
        }
    }

    /**
     * Synchronous counterpart of loadImageInto: blocks the calling thread on Glide's
     * submit().get() and returns a Bitmap, using the default avatar for an empty url, a null read
     * result or any exception raised inside the load.
     */
    public static Bitmap loadBitmapSync(Context context, String iconUrl) {
        new StringBuilder().append("url: ").append(iconUrl);
        if (AppUtils.useAlternateAvatar()) {
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.jd_user_header_default);
        }

        if (TextUtils.isEmpty(iconUrl)) {
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.user_header_default);
        } else {
            RequestOptions requestOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .placeholder(R.drawable.user_header_default)
                    .error(R.drawable.user_header_default);
            String sessionId = "";
            // The session id is the tail from the last slash, slash included, so a url ending in
            // "/ab12" plus the marker yields "/ab12" plus the marker. When that local copy exists
            // the url becomes its absolute path, which fails the http test below and loads through
            // the plain bitmap branch.
            if (iconUrl.endsWith("@examplecorp@")) {
                sessionId = iconUrl.substring(iconUrl.lastIndexOf("/"));
                File picturesFile = StorageUtils.getPicturesFile(sessionId);
                if (picturesFile.exists()) {
                    iconUrl = picturesFile.getAbsolutePath();
                }
            }
            // Only a remote marker url without a local copy gets here: the file is fetched, its
            // bytes read through StorageUtils.readFileBytes, and saved so the next call finds the
            // local copy.
            if (iconUrl.startsWith("http") && iconUrl.endsWith("@examplecorp@")) {
                try {
                    RequestBuilder<File> fileImageRequest2 = com.bumptech.glide.Glide.with(context).asFile().load(iconUrl).apply(requestOptions);
                    File file = fileImageRequest2.submit().get();
                    byte[] bytes = StorageUtils.readFileBytes(context, "YOUR_AES_KEY_16B", file);
                    if(bytes == null) {
                        return BitmapFactory.decodeResource(context.getResources(), R.drawable.user_header_default);
                    }
                    savePicture(StorageUtils.getPicturesFile(sessionId), bytes);
                    // Decodes from the bytes already in memory rather than rereading the saved
                    // file.
                    return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } catch (Exception e) {
                    return BitmapFactory.decodeResource(context.getResources(), R.drawable.user_header_default);
                }
            } else {
                try {
                    return com.bumptech.glide.Glide.with(context).asBitmap().load(iconUrl).apply(requestOptions).submit().get();
                } catch (Exception e) {
                    return BitmapFactory.decodeResource(context.getResources(), R.drawable.user_header_default);
                }
            }
        }
    }

    /**
     * Uses the default avatar as both placeholder and error image and passes no callback, so the
     * result goes straight to imageView.
     */
    public static void loadImage(Context context, String imageUrl, ImageView imageView) {
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(R.drawable.user_header_default) // Placeholder image for loading state
                .error(R.drawable.user_header_default);// Error image if loading fails

        loadImageInto(context, imageUrl, imageView, options, null);
    }

    /**
     * A given callback takes precedence over imageView in every branch. Without either, the marker
     * branch still downloads and saves the picture but shows nothing. The alternate-avatar and
     * empty-url branches call back on the calling thread, while the marker branch delivers through
     * MAIN_HANDLER.
     */
    public static void loadImageInto(Context context, String imageUrl, @Nullable ImageView imageView,
                                     RequestOptions options, @Nullable final Target callback) {
        Context appContext = EvdenexIMApp.getInstance().getAppContext();
        new StringBuilder().append("url: ").append(imageUrl);
        if (AppUtils.useAlternateAvatar()) {
            if (callback != null) {
                Bitmap bitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.jd_user_header_default);
                callback.onResourceReady(bitmap, null);
            } else {
                if(imageView != null) {
                    imageView.setImageResource(R.drawable.jd_user_header_default);
                }
            }
        } else {
            if (TextUtils.isEmpty(imageUrl)) {
                if (callback != null) {
                    Drawable drawable = AppCompatResources.getDrawable(appContext, R.drawable.user_header_default);
                    callback.onLoadFailed(drawable);
                } else {
                    if(imageView != null) {
                        imageView.setImageResource(R.drawable.user_header_default);
                    }
                }
            } else {
                String sessionId = "";
                if (imageUrl.endsWith("@examplecorp@")) {
                    sessionId = imageUrl.substring(imageUrl.lastIndexOf("/"));
                    File picturesFile = StorageUtils.getPicturesFile(sessionId);
                    if (picturesFile.exists()) {
                        imageUrl = picturesFile.getAbsolutePath();
                    }
                }
                String finalSessionId = sessionId;
                if (imageUrl.startsWith("http") && imageUrl.endsWith("@examplecorp@")) {
                    // Glide needs a view target; a detached view is used when none was given
                    ImageView targetView;
                    if(imageView == null) {
                        targetView = new ImageView(appContext);
                        // A detached view is never measured, so fixed 500x500 layout params give
                        // CustomViewTarget a size to request.
                        targetView.setLayoutParams(new ViewGroup.LayoutParams(500, 500));
                    } else {
                        targetView = imageView;
                    }
                    com.bumptech.glide.Glide.with(appContext).asFile().load(imageUrl).apply(options).into(new CustomViewTarget<View, File>(targetView) {
                        // Set when Glide clears this target; the main-thread posts check it so a
                        // bitmap decoded after clearing is not delivered.
                        private boolean cleared;

                        @Override
                        protected void onResourceCleared(@Nullable Drawable placeholder) {
                            cleared = true;
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            if(callback != null) {
                                callback.onLoadFailed(AppCompatResources.getDrawable(appContext, R.drawable.user_header_default));
                            } else if(imageView != null) {
                                imageView.setImageResource(R.drawable.user_header_default);
                            }
                        }

                        @Override
                        public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                            File file = (File) resource;
                            // Reading and decoding the file run on the io executor, off the main
                            // thread, and every outcome is posted back through getMainHandler.
                            AppExecutors.getInstance().ioExecutor().execute(() -> {
                                try {
                                    byte[] bytes = StorageUtils.readFileBytes(appContext, "YOUR_AES_KEY_16B", file);
                                    if(bytes == null) {
                                        if(callback != null) {
                                            getMainHandler().post(()-> {
                                                Drawable drawable = AppCompatResources.getDrawable(appContext, R.drawable.user_header_default);
                                                callback.onLoadFailed(drawable);
                                            });
                                        } else {
                                            if(imageView != null) {
                                                getMainHandler().post(()-> imageView.setImageResource(R.drawable.user_header_default));
                                            }
                                        }
                                        return;
                                    }
                                    // Saving under finalSessionId lets later calls swap the url
                                    // for the local path; the copy exists because sessionId is
                                    // reassigned and so cannot be captured by the lambda.
                                    savePicture(StorageUtils.getPicturesFile(finalSessionId), bytes);
                                    final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                    if(callback != null) {
                                        getMainHandler().post(()-> {
                                            if(!cleared) {
                                                callback.onResourceReady(bitmap, null);
                                            }
                                        });
                                    } else {
                                        if(imageView != null) {
                                            getMainHandler().post(()-> {
                                                if(!cleared) {
                                                    imageView.setImageBitmap(bitmap);
                                                }
                                            });
                                        }
                                    }
                                } catch (Exception e) {
                                    // A failed save also lands here, so no bitmap is shown even
                                    // though the bytes were read.
                                    McsLogger.log(e.toString());
                                    if(callback != null) {
                                        getMainHandler().post(()-> {
                                            Drawable drawable = AppCompatResources.getDrawable(appContext, R.drawable.user_header_default);
                                            callback.onLoadFailed(drawable);
                                        });
                                    } else {
                                        if(imageView != null) {
                                            getMainHandler().post(()-> imageView.setImageResource(R.drawable.user_header_default));
                                        }
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // Local paths and other urls load as a plain Glide bitmap; with neither
                    // callback nor imageView no request is started.
                    RequestBuilder<Bitmap> req = com.bumptech.glide.Glide.with(appContext).asBitmap().load(imageUrl).apply(options);
                    if(callback != null) {
                        req.into(callback);
                    } else {
                        if(imageView != null) {
                            req.into(imageView);
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike loadImage, the caller picks both resource ids, and the request is made with the
     * context passed in rather than the application context, so Glide ties it to that context's
     * lifecycle.
     */
    public static void loadImageWithPlaceholder(Context context, String imageUrl,
                                                @DrawableRes int errorResId,
                                                @DrawableRes int placeholderResId,
                                                ImageView imageView) {

        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(placeholderResId)
                .error(errorResId);

        com.bumptech.glide.Glide.with(context)
                .load(imageUrl)
                .apply(options)
                .into(imageView);
    }

    /**
     * A null url delivers the drawable taken from options. An uploaded image (an http url) is shown
     * from its local copy, named fileName (the message's session id), which downloadFile makes when
     * missing, undoing the upload's cipher. Any other url, empty too, is passed to Glide.
     */
    public static void fetchImage(Context context, String imageUrl, String fileName,
                                  RequestOptions options, final Target callback) {
        Context appContext = EvdenexIMApp.getInstance().getAppContext();
        new StringBuilder().append("url: ").append(imageUrl).append(", sessionId: ").append(fileName);

        // Uses options.getErrorId(), so options must carry its error image as a resource id.
        if(imageUrl == null) {
            if(callback != null) {
                Drawable drawable = AppCompatResources.getDrawable(appContext, options.getErrorId());
                callback.onLoadFailed(drawable);
            }
        } else if (callback != null && imageUrl.startsWith("http")) {
            // Once downloadFile hands back the local file, it is decoded through Glide with the
            // same options, so placeholder, size and transforms still apply, and the bitmap goes
            // to callback.
            downloadFile(1, imageUrl, fileName, new CustomTarget<File>() {
                @Override
                public void onResourceReady(@NonNull File file, @Nullable Transition<? super File> transition) {
                    com.bumptech.glide.Glide.with(appContext).asBitmap().load(file).apply(options).into(callback);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    callback.onLoadFailed(AppCompatResources.getDrawable(appContext, options.getErrorId()));
                }

                // Nothing to release here: the File is only passed on to a new Glide request.
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        } else {
            // Also reached with an http url and a null callback; that case does nothing.
            if(callback != null) {
                com.bumptech.glide.Glide.with(appContext).asBitmap().load(imageUrl).apply(options).into(callback);
            }
        }
    }

    public static void fetchImageWithDefaults(Context context, String imageUrl, String fileName,
                                              final Target callback) {
        // override(300) asks for 300x300 and sizeMultiplier(0.5F) halves it, so Glide decodes
        // about 150x150 before centerCrop fills that square.
        RequestOptions options = new RequestOptions()
                .override(300)
                .sizeMultiplier(0.5F)
                .centerCrop()
                .placeholder(R.drawable.ic_placeholder)
                .error(R.drawable.icon_error);

        fetchImage(context, imageUrl, fileName, options, callback);
    }
}
