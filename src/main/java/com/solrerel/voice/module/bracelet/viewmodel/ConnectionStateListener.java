/*
 * Connection callback that BraceletMainViewModel registers; its only override has an empty body.
 */
package com.solrerel.voice.module.bracelet.viewmodel;

import unnamed.BleConnectCallback;
import unnamed.BleDevice;

public final class ConnectionStateListener extends BleConnectCallback {
    // Connection state changes are ignored here.
    @Override
    public void onConnectStateChanged(boolean isConnectReal, BleDevice device) {
    }
}
