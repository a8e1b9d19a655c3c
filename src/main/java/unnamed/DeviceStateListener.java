package unnamed;

/**
 * A device connected or disconnected (actively when the app asked for it).
 */
public interface DeviceStateListener {
    void onConnected(BleDevice device);

    void onDisconnected(boolean isActiveDisconnect, BleDevice device);
}
