/*
 * Returns a new ImageLoader built by a fresh ImageLoader.Builder for the given context.
 */
package coil;

import android.content.Context;

public abstract class c {
    public static final ImageLoader a(Context context) {
        return new ImageLoader.Builder(context).d();
    }
}
