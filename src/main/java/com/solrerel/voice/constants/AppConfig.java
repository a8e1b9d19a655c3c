package com.solrerel.voice.constants;

import unnamed.ApiConfig;

/**
 * Server address the net/ services build their URLs from: the app's server setting (ApiConfig),
 * read when this class is first used.
 */
public final class AppConfig {

    public static final String API_SERVER_ADDR = ApiConfig.apiAddress;

    private AppConfig() {
    }
}
