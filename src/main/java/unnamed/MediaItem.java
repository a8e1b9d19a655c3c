package unnamed;

/**
 * A picture or video of a chat, for the previewer and the save action: kind 1 picture, 2 video,
 * with its file path or url and the session id of its message.
 */
public class MediaItem {
    public final int type;
    public final String path;
    public final String sessionId;

    public MediaItem(int type, String path, String sessionId) {
        this.type = type;
        this.path = path;
        this.sessionId = sessionId;
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isVideo() {
        return type == 2;
    }
}
