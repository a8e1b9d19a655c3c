package unnamed;

/**
 * Receives the signal strength (dBm) read from a connected device.
 */
public interface RssiListener {
    void onRssiChanged(BleDevice device, int rssi);
}
