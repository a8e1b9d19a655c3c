// Stand-in for the vendor text-to-speech SDK (com.evrovan.tts), which is not served here. The speech
// server is outside: speak() asks no server and reports the synthesis as failed (onError), the way
// the SDK reports an unreachable service, so the app goes on without the spoken part.
package com.evrovan.tts;

public final class ZhiyinInitInfo {

    private ZhiyinInitInfo(Builder b) {
    }

    public static final class Builder {
        public Builder setBaseUrl(String baseUrl) { return this; }
        public Builder setAppid(String appid) { return this; }
        public Builder setAppkey(String appkey) { return this; }
        public Builder setUuid(String uuid) { return this; }
        public ZhiyinInitInfo create() { return new ZhiyinInitInfo(this); }
    }
}
