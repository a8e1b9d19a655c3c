package unnamed;

import android.view.inputmethod.EditorBoundsInfo;

/**
 * For static method only. Object creation is not allowed.
 */
public abstract class EditorBoundsFactory {

    /**
     * Returns a new builder on every call; the caller owns and configures it.
     */
    public static EditorBoundsInfo.Builder newBuilder() {
        return new EditorBoundsInfo.Builder();
    }
}
