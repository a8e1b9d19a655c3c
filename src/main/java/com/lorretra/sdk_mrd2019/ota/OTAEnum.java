package com.lorretra.sdk_mrd2019.ota;

/**
 * Stages of a firmware update of the band.
 */
public enum OTAEnum {
    DeviceConnecting,
    DfuProcessStarting,
    OTAComplete,
    OTAError
}
