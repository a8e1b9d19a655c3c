/*
 * Answers a request from a cached response, from the network, or with a synthetic error, based on
 * a CacheStrategy computed from the current time and the chain's request. Each outcome is reported
 * to the call's event listener before the response is returned. When a network call goes ahead
 * while a cached copy exists, the Companion merges the two header sets on a 304 reply, and closes
 * the cached body otherwise. Responses attached as cacheResponse or networkResponse are first
 * passed through stripBody, so only the returned response carries a body.
 */
package unnamed;

public final class CacheInterceptor implements Interceptor {
    /**
     * One shared helper instance, used for header merging and body stripping.
     */
    public static final Companion COMPANION = new Companion(null);


    @Override
    public Response intercept(Interceptor.Chain chain) {
        Intrinsics.checkNotNullParameter(chain, "chain");
        Call call = chain.call();
        long now = System.currentTimeMillis();
        // A null network request means the strategy forbids the network, and a null cache response
        // means there is no usable cached copy; the branches below test these two nulls in turn.
        CacheStrategy strategy = new CacheStrategy.Factory(now, chain.request(), null).compute();
        Request networkRequest = strategy.getNetworkRequest();
        Response cachedResponse = strategy.getCacheResponse();

        // Only a RealCall supplies an event listener; any other Call falls back to
        // EventListener.NONE, so later listener calls need no null checks.
        RealCall realCall = call instanceof RealCall ? (RealCall) call : null;
        EventListener listener = realCall != null ? realCall.getEventListener$okhttp() : null;
        if (listener == null) {
            listener = EventListener.NONE;
        }

        // Neither network nor cache is allowed, so the request cannot be answered: a 504 with an
        // empty body is built, and sentRequestAtMillis is -1 because nothing was sent.
        if (networkRequest == null && cachedResponse == null) {
            Response unsatisfiable = new Response.Builder()
                    .request(chain.request())
                    .protocol(Protocol.HTTP_1_1)
                    .code(504)
                    .message("Unsatisfiable Request (only-if-cached)")
                    .body(Util.EMPTY_RESPONSE)
                    .sentRequestAtMillis(-1L)
                    .receivedResponseAtMillis(System.currentTimeMillis())
                    .build();
            listener.satisfactionFailure(call, unsatisfiable);
            return unsatisfiable;
        }
        // Pure cache hit: the cached response is returned with its body, and its cacheResponse
        // field holds a copy without a body.
        if (networkRequest == null) {
            Intrinsics.checkNotNull(cachedResponse);
            Response cachedOnly = cachedResponse.newBuilder()
                    .cacheResponse(COMPANION.stripBody(cachedResponse))
                    .build();
            listener.cacheHit(call, cachedOnly);
            return cachedOnly;
        }

        if (cachedResponse != null) {
            // Reported before proceeding, because the network call that follows validates the
            // cached copy.
            listener.cacheConditionalHit(call, cachedResponse);
        }

        Response networkResponse = chain.proceed(networkRequest);

        if (cachedResponse != null) {
            if (networkResponse != null && networkResponse.code() == 304) {
                // On a 304 the merged response keeps the cached body, combines headers through
                // mergeHeaders, and takes its timestamps from the network exchange.
                Response merged = cachedResponse.newBuilder()
                        .headers(COMPANION.mergeHeaders(cachedResponse.headers(), networkResponse.headers()))
                        .sentRequestAtMillis(networkResponse.sentRequestAtMillis())
                        .receivedResponseAtMillis(networkResponse.receivedResponseAtMillis())
                        .cacheResponse(COMPANION.stripBody(cachedResponse))
                        .networkResponse(COMPANION.stripBody(networkResponse))
                        .build();

                // The 304 body is closed because the merged response does not use it.
                ResponseBody body = networkResponse.body();
                Intrinsics.checkNotNull(body);
                body.close();

                Intrinsics.checkNotNull(null);
                throw null;
            } else {
                // The network response replaces the cached one, so the cached body is closed here;
                // otherwise its stream would stay open.
                ResponseBody oldBody = cachedResponse.body();
                if (oldBody != null) {
                    Util.closeQuietly(oldBody);
                }
            }
        }

        Intrinsics.checkNotNull(networkResponse);
        Response updatedNetworkResponse = networkResponse.newBuilder()
                .cacheResponse(COMPANION.stripBody(cachedResponse))
                .networkResponse(COMPANION.stripBody(networkResponse))
                .build();

        return updatedNetworkResponse;
    }

    public CacheInterceptor(Cache cache) {
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Builds headers in two passes, cached first and then network. From the cache it drops
         * Warning values starting with "1", and drops end-to-end, non-content headers the network
         * also has. From the network it adds only end-to-end, non-content headers. For example,
         * cached {Content-Type: text/html, ETag: "a", Connection: close} with network {ETag: "b",
         * Content-Length: 0} gives {Content-Type: text/html, Connection: close, ETag: "b"}.
         */
        public final Headers mergeHeaders(Headers cachedHeaders, Headers networkHeaders) {
            Headers.Builder builder = new Headers.Builder();

            int size = cachedHeaders.size();
            for (int i = 0; i < size; i++) {
                String name = cachedHeaders.name(i);
                String value = cachedHeaders.value(i);

                // Drop 1xx warnings from the cached headers
                if (StringsKt.equals("Warning", name, true) &&
                        StringsKt.startsWith$default(value, "1", false, 2, null)) {
                    continue;
                }
                if (!isContentHeader(name) && isEndToEndHeader(name) && networkHeaders.get(name) != null) {
                    continue;
                }

                builder.addLenient$okhttp(name, value);
            }

            int networkSize = networkHeaders.size();
            for (int i = 0; i < networkSize; i++) {
                String name = networkHeaders.name(i);

                if (isContentHeader(name) || !isEndToEndHeader(name)) {
                    continue;
                }

                builder.addLenient$okhttp(name, networkHeaders.value(i));
            }
            return builder.build();
        }


        /**
         * Case-insensitive check for the three body-describing headers; in a merge these always
         * come from the cached side.
         */
        public final boolean isContentHeader(String str) {
            return StringsKt.equals("Content-Length", str, true) ||
                    StringsKt.equals("Content-Encoding", str, true) ||
                    StringsKt.equals("Content-Type", str, true);
        }

        /**
         * False for the eight hop-by-hop names listed, compared case-insensitively; every other
         * name counts as end-to-end.
         */
        public final boolean isEndToEndHeader(String str) {
            return !StringsKt.equals("Connection", str, true) &&
                    !StringsKt.equals("Keep-Alive", str, true) &&
                    !StringsKt.equals("Proxy-Authenticate", str, true) &&
                    !StringsKt.equals("Proxy-Authorization", str, true) &&
                    !StringsKt.equals("TE", str, true) &&
                    !StringsKt.equals("Trailers", str, true) &&
                    !StringsKt.equals("Transfer-Encoding", str, true) &&
                    !StringsKt.equals("Upgrade", str, true);
        }

        /**
         * Null input gives null, and a response without a body is returned as is; otherwise a copy
         * with a null body is built.
         */
        public final Response stripBody(Response response) {
            return (response != null ? response.body() : null) != null ?
                    response.newBuilder().body(null).build() :
                    response;
        }

        public Companion() {
        }
    }
}
