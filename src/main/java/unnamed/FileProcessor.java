package unnamed;

/**
 * A media file prepared for sending: the callback gets the local path of the file to upload.
 */
public class FileProcessor {

    public abstract static class Callback {
        /** The file is ready at realPath (a local path, or the url when it is already uploaded). */
        public abstract void onComplete(String realPath);

        public void onFailed() {
        }
    }
}
