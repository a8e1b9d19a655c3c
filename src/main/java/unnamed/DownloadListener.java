package unnamed;

import java.io.File;

/** Result of HttpHelper.downloadFile: the saved file, or the error text. */
public interface DownloadListener {
    void onComplete(File file);

    void onError(String msg);
}
