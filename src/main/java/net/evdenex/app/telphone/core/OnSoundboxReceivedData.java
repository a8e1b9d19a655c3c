/*
 * One callback that delivers received bytes together with a device type, length and register
 * address.
 */
package net.evdenex.app.telphone.core;

public interface OnSoundboxReceivedData {
    void onReceivedData(int dev_type, byte[] bt, int length, int reg_addr);
}
