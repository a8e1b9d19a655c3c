/*
 * A Factory builds a Fetcher from data, options and an ImageLoader; fetch takes a continuation.
 */
package unnamed;

import coil.ImageLoader;

public interface Fetcher {

    interface Factory {
        Fetcher create(Object data, LoaderContext options, ImageLoader imageLoader);
    }

    Object fetch(Continuation completion);

}
