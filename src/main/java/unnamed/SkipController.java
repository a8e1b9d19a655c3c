package unnamed;

/** Whether the user asked to skip the voice message now playing; the players check and clear it. */
public final class SkipController {

    private static final SkipController INSTANCE = new SkipController();
    private volatile boolean skipRequested;

    private SkipController() {
    }

    public static SkipController getInstance() {
        return INSTANCE;
    }

    public boolean isSkipRequested() {
        return skipRequested;
    }

    public void setSkipRequested(boolean skipRequested) {
        this.skipRequested = skipRequested;
    }
}
