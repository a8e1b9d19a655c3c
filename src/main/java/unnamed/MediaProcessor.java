package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Prepares a picked or shared picture or video for sending, off the main thread: a content uri is
 * copied into the app's media folder, a local file or an already uploaded url is used as it is.
 * The result comes back on the main thread.
 */
public class MediaProcessor {
    private static final MediaProcessor INSTANCE = new MediaProcessor();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    public interface ProcessCallback {
        void onSuccess(String path);

        void onFailure();
    }

    public static MediaProcessor getInstance() {
        return INSTANCE;
    }

    /** mediaType 1 picture, 2 video; name, when given, names the copied file. */
    public void process(Context context, int mediaType, String source, String name, FileProcessor.Callback callback) {
        process(context, mediaType, source, name, new ProcessCallback() {
            @Override
            public void onSuccess(String path) {
                callback.onComplete(path);
            }

            @Override
            public void onFailure() {
                callback.onFailed();
            }
        });
    }

    public void process(Context context, int mediaType, String source, ProcessCallback callback) {
        process(context, mediaType, source, null, callback);
    }

    private void process(Context context, int mediaType, String source, String name, ProcessCallback callback) {
        Context app = context.getApplicationContext();
        executor.execute(() -> {
            String path = prepare(app, mediaType, source, name);
            main.post(() -> {
                if (path != null) {
                    callback.onSuccess(path);
                } else {
                    callback.onFailure();
                }
            });
        });
    }

    private static String prepare(Context context, int mediaType, String source, String name) {
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        if (source.startsWith("http://") || source.startsWith("https://")) {
            return source;
        }
        if (!source.startsWith("content://")) {
            String local = source.startsWith("file://") ? Uri.parse(source).getPath() : source;
            return local != null && new File(local).isFile() ? local : null;
        }
        File dir = new File(context.getFilesDir(), "media");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        String fileName = !TextUtils.isEmpty(name) ? name
                : System.currentTimeMillis() + (mediaType == 2 ? ".mp4" : ".jpg");
        File out = new File(dir, fileName);
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(source));
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
            return out.getPath();
        } catch (Exception e) {
            return null;
        }
    }
}
