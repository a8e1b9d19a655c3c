package unnamed;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.solrerel.voice.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves a chat picture or video into the phone's gallery (Pictures/Movies), fetching it first when
 * it is only on the server. A toast tells how it went.
 */
public class FileSaveUtil {

    public static void saveMedia(Activity activity, MediaItem item) {
        if (item == null || TextUtils.isEmpty(item.getPath())) {
            return;
        }
        new Thread(() -> {
            boolean saved = save(activity, item);
            activity.runOnUiThread(() -> ToastUtil.show(activity,
                    saved ? R.string.str_save_succeed : R.string.str_save_failed));
        }).start();
    }

    private static boolean save(Activity activity, MediaItem item) {
        try {
            File source = new File(item.getPath());
            if (!source.isFile()) {
                source = Glide.with(activity).downloadOnly().load(item.getPath()).submit().get();
            }
            boolean video = item.isVideo();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, System.currentTimeMillis() + (video ? ".mp4" : ".jpg"));
            values.put(MediaStore.MediaColumns.MIME_TYPE, video ? "video/mp4" : "image/jpeg");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
            ContentResolver resolver = activity.getContentResolver();
            Uri uri = resolver.insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            try (InputStream in = new FileInputStream(source); OutputStream out = resolver.openOutputStream(uri)) {
                if (out == null) {
                    return false;
                }
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
