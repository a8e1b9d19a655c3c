/*
 * A single-method callback that delivers a signal strength reading together with its device.
 */
package net.evdenex.app.telphone.core;

public interface BleRssiCallback {
    void onRssi(BleDevice device, int rssi);
}
