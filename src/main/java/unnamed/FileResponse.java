package unnamed;

/**
 * The body of a downloaded file.
 */
public class FileResponse {
    private final byte[] data;

    public FileResponse(byte[] data) {
        this.data = data;
    }

    public long length() {
        return data.length;
    }

    public byte[] bytes() {
        return data;
    }
}
