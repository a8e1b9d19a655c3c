package unnamed;

/**
 * The result of a file download.
 */
public interface DownloadCallback {
    void onSuccess(FileResponse response);

    void onFailure(String message);
}
