/*
 * A single-method callback that receives a scanned device after it has been turned into a
 * BleDevice.
 */
package net.evdenex.app.telphone.core;

public interface BleScanCallback {
    /**
     *
     * @param device 经过简单处理后的扫描到的设备
     */
    void onScanResult(BleDevice device);
}
