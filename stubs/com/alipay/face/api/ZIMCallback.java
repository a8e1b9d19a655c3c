// Stand-in for the face-verification SDK's result callback (the SDK is not served by the registry).
package com.alipay.face.api;

public interface ZIMCallback {
    /** Returns whether the caller consumed the result. */
    boolean response(ZIMResponse response);
}
