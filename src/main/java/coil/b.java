/*
 * An event listener for image requests in which every callback has an empty default body, so an
 * implementation overrides only the events it needs. The four methods marked @Override come from
 * ImageRequest.a and also default to doing nothing. The shared instance b_3 is therefore a
 * listener with no behaviour. The nested factory interface c hands out that same instance for any
 * request through its own b_3.
 */
package coil;

import android.graphics.Bitmap;

import coil.request.ImageRequest;
import coil.size.d;

import unnamed.DataDecoder;
import unnamed.DataFetcher;
import unnamed.DecodeOutcome;
import unnamed.FetchOutcome;
import unnamed.RequestError;
import unnamed.RequestOptions;
import unnamed.RequestSuccess;
import unnamed.TransitionEffect;

public interface b extends ImageRequest.a {
    final class b_2 {
        /**
         * Single instance of b_2, also exposed through the interface constant a_3.
         */
        public static final b_2 a = new b_2();
    }

    b_2 a_3 = b_2.a;

    // Listener that ignores every event
    b b_3 = new b() {
    };

    default void e(ImageRequest request, String key) {
    }

    default void f(ImageRequest request, DataFetcher fetcher,
                   RequestOptions options) {
    }

    default void g(ImageRequest request, Object data) {
    }

    default void h(ImageRequest request, TransitionEffect transition) {
    }

    default void i(ImageRequest request, Object data) {
    }

    default void l(ImageRequest request, d size) {
    }

    default void j(ImageRequest request, Bitmap bitmap) {
    }

    default void n(ImageRequest request, Bitmap bitmap) {
    }

    default void k(ImageRequest request, TransitionEffect transition) {
    }

    default void o(ImageRequest request, DataDecoder decoder,
                   RequestOptions options) {
    }

    default void m(ImageRequest request, Object output) {
    }

    default void p(ImageRequest request) {
    }

    default void q(ImageRequest request,
                   DataFetcher fetcher,
                   RequestOptions options,
                   FetchOutcome outcome) {
    }

    /**
     * Because these inherited methods also get empty defaults, an anonymous b with an empty body,
     * such as b_3, needs no overrides.
     */
    @Override
    default void d(ImageRequest request, RequestSuccess success) {
    }

    @Override
    default void b(ImageRequest request) {
    }

    @Override
    default void c(ImageRequest request) {
    }

    @Override
    default void a(ImageRequest request, RequestError error) {
    }

    default void r(ImageRequest request, DataDecoder decoder,
                   RequestOptions options,
                   DecodeOutcome outcome) {
    }

    interface c {
        final class a {
            public static final a a = new a();
        }

        a a_3 = a.a;

        // Factory that always hands out the no-op listener
        c b_3 = (request) -> c(request);

        /**
         * Returns the listener for one request; the lambda in b_3 implements this by delegating to
         * the static c.
         */
        b a(ImageRequest request);

        /**
         * Ignores the request and returns the shared b.b_3, so every call yields the same no-op
         * instance.
         */
        static b c(ImageRequest request) {
            return b.b_3;
        }
    }
}
