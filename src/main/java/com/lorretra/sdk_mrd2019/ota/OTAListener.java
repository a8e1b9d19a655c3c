package com.lorretra.sdk_mrd2019.ota;

/**
 * Hears how a firmware update of the band goes: its progress and its stages.
 */
public interface OTAListener {
    void onProgress(float progress);

    void onState(OTAEnum state);
}
