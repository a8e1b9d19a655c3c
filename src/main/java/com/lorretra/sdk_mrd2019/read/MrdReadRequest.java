package com.lorretra.sdk_mrd2019.read;

/**
 * The result of reading one frame. status 0: not a frame of the band's data protocol (the caller
 * reads the raw bytes itself); 1: read, with mrdReadEnum and its values as JSON.
 */
public class MrdReadRequest {
    private final int status;
    private final MrdReadEnum mrdReadEnum;
    private final String json;

    public MrdReadRequest(int status, MrdReadEnum mrdReadEnum, String json) {
        this.status = status;
        this.mrdReadEnum = mrdReadEnum;
        this.json = json;
    }

    public int getStatus() {
        return status;
    }

    public MrdReadEnum getMrdReadEnum() {
        return mrdReadEnum;
    }

    public String getJson() {
        return json;
    }
}
