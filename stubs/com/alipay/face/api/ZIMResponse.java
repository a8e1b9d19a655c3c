// Stand-in for the face-verification SDK's result (the SDK is not served by the registry).
package com.alipay.face.api;

public class ZIMResponse {
    /** 1000 is a pass; anything else a failure with a reason. */
    public int code;
    public String reason;

    public ZIMResponse(int code, String reason, String msg) {
        this.code = code;
        this.reason = reason;
    }
}
