package unnamed;

/**
 * Result callback of the HTTP helpers: onNetResult gets the response's rescode, msg, the token
 * sent, sysTime and data (tag is the caller's request tag); onNetTimeout a request that got no
 * answer.
 */
public interface ApiCallback {

    void onNetStart();

    void onNetResult(int opId, String partnerId, String array, long extraId, String extraData, String tag);

    void onNetTimeout();

    /** Called by the API classes before they post. */
    default void onStart() {
        onNetStart();
    }
}
