package unnamed;

/**
 * Connecting progress of a device: connecting started or stopped, and connected.
 */
public interface ConnectListener {
    void onStateChanged(BleDevice device, boolean connecting);

    void onDeviceConnected(BleDevice device);
}
