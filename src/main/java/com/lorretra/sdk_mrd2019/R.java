package com.lorretra.sdk_mrd2019;

public final class R {
    private R() {}

    public static final class string {
        public static final int app_name = 0x7f1200aa;

        private string() {}
    }
}
