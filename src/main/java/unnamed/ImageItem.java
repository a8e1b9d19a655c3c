package unnamed;

/** One image for the image viewer: its kind (1 a picture address or icon, 2 a chat image file), the address and its message. */
public class ImageItem {
    private final int type;
    private final String url;
    private final String sessionId;

    public ImageItem(int type, String url, String sessionId) {
        this.type = type;
        this.url = url;
        this.sessionId = sessionId;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getSessionId() {
        return sessionId;
    }
}
