/*
 * Gathers file-system helpers: paths under the app's external files directory, or under the
 * internal one when external is unavailable; reading files or content URIs into byte arrays with
 * an optional XOR key; saving bitmaps to the public Pictures collection; and pruning old data.
 * scheduleStorageCheck ties several of these together. On a background thread, at most once a day
 * as recorded in AppPrefs' global file, it deletes all stored messages when free space is low and
 * removes log entries older than three days through listFilesSorted and deleteRecursively. Many
 * methods catch their own exceptions and report failure as null, false or 0.
 */
package com.solrerel.voice.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.model.db.DBManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AppExecutors;
import unnamed.Logger3;
import unnamed.ByteXorCipher;

public abstract class StorageUtils {

    /**
     * Free space in whole megabytes on the app files volume, or 0 if the query fails.
     */
    public static long availableSpaceMb() {
        return queryAvailableSpaceMb();
    }

    public static void scheduleStorageCheck(final Context context) {
        AppExecutors.getInstance().backgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A missing timestamp reads as -1, which makes the difference huge, so the
                    // first run always proceeds.
                    long previousCheckTime = AppPrefs.getGlobalPrefs().getLong("keyCheckStorageSpaceTime", -1);
                    long currentTime = System.currentTimeMillis();
                    long difference = currentTime - previousCheckTime;
                    // 24 hours is 86,400,000 ms, which still fits in int arithmetic.
                    if (difference >= (1000 * 60 * 60 * 24)) {
                        // The time is saved before the cleanup work, so a failure below is not
                        // retried until a day later.
                        AppPrefs.getGlobalPrefs().putLong("keyCheckStorageSpaceTime", System.currentTimeMillis());
                        // Below 2048 MB free, every row in the message table is deleted; a failed
                        // space query returns 0 and so takes this path too.
                        if (availableSpaceMb() < 2048) {
                            DBManager dbManager = new DBManager(context);
                            dbManager.getEvdenexMsgDao().deleteAll();
                        }

                        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                        // Removes entries in Documents/ExampleApp/log last modified more than 3
                        // days ago.
                        deleteFilesOlderThan(new File(folder, "ExampleApp/log").getAbsolutePath(), 3); // 3 days
                    }
                } catch (Exception ignore) {
                }
            }
        });
    }

    /**
     * Deletes children depth first and then the directory itself, because a directory must be
     * empty before it can be deleted. For an unreadable directory listFiles returns null; the
     * resulting exception is logged and that branch stops.
     */
    public static void deleteRecursively(File file) {
        try {
            new StringBuilder().append("delete").append("\uff1a").append(file.getName());
            if (file.isDirectory()) {
                for (File files : file.listFiles()) {
                    deleteRecursively(files);
                }
                file.delete();
            } else {
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            Logger3.error(e.toString());
        }
    }

    /**
     * With a non-empty key, the bytes go through ByteXorCipher.xor with the key's UTF-8 bytes.
     * A null or empty key returns them unchanged. Any failure yields null.
     */
    public static byte[] readFileBytes(Context context, String key, File file) {
        // The whole file is held in memory; the array is sized from available() and filled by a
        // single read.
        byte[] bytes;
        try (FileInputStream fis = new FileInputStream(file)) {
            // Read the bytes from the file
            bytes = new byte[fis.available()];
            fis.read(bytes);
            fis.close();

            if (!TextUtils.isEmpty(key)) {
                bytes = ByteXorCipher.xor(bytes, key.getBytes(StandardCharsets.UTF_8));
            }
            return bytes;
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    public static byte[] readUriBytes(Context context, @Nullable String key, String imagePath) {
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri fileUri = parseUri(imagePath);
            try (InputStream is = resolver.openInputStream(fileUri)) {
                // Read the bytes from the file, to its end: a provider's available() may be less
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int len;
                while ((len = is.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                byte[] bytes = out.toByteArray();
                is.close();
                if (!TextUtils.isEmpty(key)) {
                    bytes = ByteXorCipher.xor(bytes, key.getBytes(StandardCharsets.UTF_8));
                }
                return bytes;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sorts in place, oldest last-modified first.
     */
    public static void sortByModified(List<File> fileList) {
        Collections.sort(fileList, (f1, f2) -> compareByModified(f1, f2));
    }

    public static int compareByModified(File f1, File f2) {
        return Long.compare(f1.lastModified(), f2.lastModified());
    }

    /**
     * The name depends only on accId and suffix, so "12" and "jpg" give vf_camera_12.jpg and each
     * account reuses one path. The folder Pictures/ExampleApp is created if missing.
     */
    public static File createCameraImageFile(String accId, String suffix) {
        String tmpFilePath = "vf_camera_" + accId + "." + suffix;
        File parentFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ExampleApp");
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        return new File(parentFile, tmpFilePath);
    }

    /**
     * Returns the directory's entries oldest first; a missing path, a plain file or an unreadable
     * directory gives an empty list.
     */
    public static List listFilesSorted(File dir) {
        List<File> fileList = new ArrayList<File>();
        File[] fileArray = dir.listFiles();
        if (fileArray == null) {
            return fileList;
        }
        Collections.addAll(fileList, fileArray);
        sortByModified(fileList);
        return fileList;
    }

    /**
     * Appends path after a slash to the external files directory, or to the internal one when
     * there is none; "voice" gives <dir>/voice and null gives <dir>/ with a trailing slash. No
     * directory is created here.
     */
    public static String getAppFilesPath(@Nullable String path) {
        if (path == null) {
            path = "";
        }
        File externalFilesDir = EvdenexIMApp.getInstance().getExternalFilesDir(null);
        if (externalFilesDir != null) {
            return externalFilesDir.getAbsolutePath() + "/" + path;
        } else {
            return EvdenexIMApp.getInstance().getFilesDir().getAbsolutePath() + "/" + path;
        }
    }


    public static Uri parseUri(String uriStr) {
        try {
            Uri fileUri;
            if (uriStr.startsWith("content://")) {
                fileUri = Uri.parse(uriStr);
            } else {
                fileUri = Uri.fromFile(new File(uriStr));
            }
            return fileUri;
        } catch (Exception e) {
            return Uri.parse(uriStr);
        }
    }

    /**
     * StatFs is opened on the app files root, and bytes are divided down with integer division:
     * 3,221,225,472 bytes gives 3072. Failures are logged and return 0.
     */
    public static long queryAvailableSpaceMb() {
        try {
            StatFs statFs = new StatFs(getAppFilesPath(null));
            long availableMB = statFs.getAvailableBytes() / 1024 / 1024;
            new StringBuilder().append("\u624b\u673a\u53ef\u7528\u7a7a\u95f4\uff1a").append(availableMB).append("M");
            return availableMB;
        } catch (Exception e) {
            Logger3.error(e.toString());
            return 0L;
        }
    }

    public static File getPicturesFile(String fileName) {
        String filePath = getPicturesPath(fileName);
        return new File(filePath);
    }

    /**
     * Creates <files>/pictures on demand and returns the full path of fileName inside it; the file
     * itself is not created.
     */
    public static String getPicturesPath(String fileName) {
        String filePath = getAppFilesPath("pictures");
        File parentFile = new File(filePath);
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        return parentFile.getPath() + "/" + fileName;
    }

    /**
     * Uses the same public Pictures/ExampleApp folder as createCameraImageFile.
     */
    public static File getPublicPictureFile(String fileName) {
        File parentFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ExampleApp");
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        return new File(parentFile, fileName);
    }


    public static File getTtsFile(String fileName) {
        String filePath = getTtsPath(fileName);
        return new File(filePath);
    }

    /**
     * Like getPicturesPath but under <files>/tts with a .tts suffix: "abc" gives
     * <files>/tts/abc.tts.
     */
    public static String getTtsPath(String fileName) {
        String filePath = getAppFilesPath("tts");
        File parentFile = new File(filePath);
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        return parentFile.getPath() + "/" + fileName + ".tts";
    }

    public static File getVoiceFile(String fileName) {
        String filePath = getVoicePath(fileName);
        return new File(filePath);
    }

    /**
     * Same pattern under <files>/voice with a .ptt suffix.
     */
    public static String getVoicePath(String fileName) {
        String filePath = getAppFilesPath("voice");
        File parentFile = new File(filePath);
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        return parentFile.getPath() + "/" + fileName + ".ptt";
    }


    /**
     * True only if the content resolver opens a non-null stream for the path or URI; the stream is
     * closed at once, and any error gives false.
     */
    public static boolean uriExists(String thumbPath) {
        try {
            Context context = EvdenexIMApp.getInstance().getAppContext();
            Uri thumbUri = parseUri(thumbPath);
            InputStream inputStream = context.getContentResolver().openInputStream(thumbUri);
            if (inputStream != null) {
                inputStream.close();
                return true;
            }
        } catch (Exception ignore) {

        }
        return false;
    }

    /**
     * Broadcasts a media-scanner request so the file appears in gallery apps.
     */
    public static void scanMediaFile(Context context, @NonNull Uri fileUri) {
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
        context.sendBroadcast(scannerIntent);
    }


    /**
     * Age is compared in milliseconds; days 3 gives 259,200,000 ms. Each old entry is deleted
     * recursively, so an old folder goes with its contents, judged by the folder's own timestamp.
     * A failure on one entry is logged and the loop continues.
     */
    public static void deleteFilesOlderThan(String path, int days) {
        List<File> fileList = listFilesSorted(new File(path));
        for (File file : fileList) {
            try {
                long lastModified = file.lastModified();
                long currentTime = System.currentTimeMillis();
                long timeElapsed = currentTime - lastModified;
                long daysInMillis = 60 * 60 * 24 * days * 1000L;
                if (timeElapsed > daysInMillis) {
                    deleteRecursively(file);
                }
            } catch (Exception e) {
                Logger3.error(e.toString());
            }
        }
    }

    /**
     * On Q and later the image is inserted into MediaStore under Pictures/ExampleApp with
     * IS_PENDING set, so other apps cannot see it until it is written; the flag is then cleared.
     * On failure the row is deleted and null is returned. The returned value is the content URI's
     * path part, not a file-system path. Older versions write the PNG straight into the public
     * folder, request a media scan and return the absolute path.
     */
    public static String saveBitmapToPictures(String fileName, Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Add a specific media item.
            ContentResolver resolver = EvdenexIMApp.getInstance().getApplicationContext()
                    .getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/ExampleApp");
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Uri fileUri = resolver.insert(collection, values);
            if (fileUri == null) {
                return null;
            }
            try (OutputStream fos = resolver.openOutputStream(fileUri)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                if (fos != null) {
                    fos.close();
                }
                values.clear();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                resolver.update(fileUri, values, null, null);
                return fileUri.getPath();
            } catch (Exception e) {
                Logger3.error(e.toString());
                resolver.delete(fileUri, null, null);
            }
            return null;
        } else {
            File myDirectory = getPublicPictureFile(fileName);
            try (FileOutputStream fos = new FileOutputStream(myDirectory)) {
                // Use the compress method on the Bitmap object to write image to the OutputStream
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                // Tell the media scanner about the new file so that it is immediately available to the user.
                EvdenexIMApp application = EvdenexIMApp.getInstance();
                Context context = application.getApplicationContext();
                scanMediaFile(context, Uri.fromFile(myDirectory));
                return myDirectory.getAbsolutePath();
            } catch (Exception e) {
                Logger3.error(e.toString());
            }
            return null;
        }
    }


}
