/*
 * Commands to toggle Bluetooth, connect, disconnect and discover TelphoneDevice objects, with on*
 * callbacks for state changes, received bytes and signal strength.
 */
package net.evdenex.app.telphone.core;

public interface TelephoneConnector {

    void openBluetooth();
    void closeBluetooth();
    boolean connect(TelphoneDevice dev);
    void disconnect(TelphoneDevice dev);
    boolean startDiscover();
    void stopDiscover();

    void onConnecting(TelphoneDevice dev);
    void onConnected(TelphoneDevice dev);
    void onDisconnected(TelphoneDevice dev);
    void onDiscovered(TelphoneDevice dev);
    void onReceivedWrite(TelphoneDevice dev, byte[] data);
    void onReceivedData(TelphoneDevice dev, byte[] data);
    /**
     * Signal updates are keyed by address string, not by device object.
     */
    void onRssiChange(String addr, int rssi);
}
