package unnamed;

import java.io.File;

/**
 * Progress of a batch of files being fetched: one onSuccess or onError per source.
 */
public interface FileDownloadCallback {
    void onStart();

    void onSuccess(String url, File file);

    void onError(String url, Throwable ex);
}
