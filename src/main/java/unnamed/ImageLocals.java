/*
 * Creates one Compose composition local in a static initializer and exposes it through
 * getDefaultLocal.
 */
package unnamed;

import androidx.compose.runtime.ProvidableCompositionLocal;

public abstract class ImageLocals {
    public static final ProvidableCompositionLocal defaultLocal;

    static {
        defaultLocal = CompositionLocals.createDefault(null, 1, null);
    }

    public static final ProvidableCompositionLocal getDefaultLocal() {
        return defaultLocal;
    }
}
