package unnamed;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns several shared pictures (content uris, paths or urls) into local files, reporting each on
 * the main thread. Remote urls are fetched through the media processor's rules (kept as urls),
 * so only local sources give files.
 */
public class ImageBatchLoader {
    private final Context context;
    private final List<String> sources = new ArrayList<>();
    private FileDownloadCallback callback;

    private ImageBatchLoader(Context context) {
        this.context = context;
    }

    public static ImageBatchLoader with(Context context) {
        return new ImageBatchLoader(context);
    }

    public ImageBatchLoader setSources(List<?> items) {
        sources.clear();
        for (Object item : items) {
            sources.add(String.valueOf(item));
        }
        return this;
    }

    public ImageBatchLoader setCallback(FileDownloadCallback callback) {
        this.callback = callback;
        return this;
    }

    public void start() {
        if (callback != null) {
            callback.onStart();
        }
        for (String source : sources) {
            MediaProcessor.getInstance().process(context, 1, source, new MediaProcessor.ProcessCallback() {
                @Override
                public void onSuccess(String path) {
                    if (callback != null) {
                        callback.onSuccess(source, new File(path));
                    }
                }

                @Override
                public void onFailure() {
                    if (callback != null) {
                        callback.onError(source, new IllegalStateException("cannot read " + source));
                    }
                }
            });
        }
    }
}
