// Stand-in for the vendor text-to-speech SDK (com.evrovan.tts), which is not served here. The speech
// server is outside: speak() asks no server and reports the synthesis as failed (onError), the way
// the SDK reports an unreachable service, so the app goes on without the spoken part.
package com.evrovan.tts;

public final class ZhiyinInitInfo {
    public final String baseUrl, appid, appkey, uuid;

    private ZhiyinInitInfo(Builder b) {
        baseUrl = b.baseUrl;
        appid = b.appid;
        appkey = b.appkey;
        uuid = b.uuid;
    }

    public static final class Builder {
        private String baseUrl, appid, appkey, uuid;

        public Builder setBaseUrl(String baseUrl) { this.baseUrl = baseUrl; return this; }
        public Builder setAppid(String appid) { this.appid = appid; return this; }
        public Builder setAppkey(String appkey) { this.appkey = appkey; return this; }
        public Builder setUuid(String uuid) { this.uuid = uuid; return this; }
        public ZhiyinInitInfo create() { return new ZhiyinInitInfo(this); }
    }
}
