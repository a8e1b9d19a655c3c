/*
 * Declares the callbacks a client implements to hear phone-call and state changes, device
 * discovery, connection progress and signal strength.
 */
package net.evdenex.app.telphone.core;

public interface EvdenexPower {
    void onPhoneCall(int state, TelphoneDevice device);
    void onStateChange(PowerState state);
    void onDiscover(TelphoneDevice device);
    void onConnecting(TelphoneDevice device);
    void onConnected(TelphoneDevice device);
    void onDisConnected(TelphoneDevice device);
    void onRssiChange(String addr, int rssi);
}
