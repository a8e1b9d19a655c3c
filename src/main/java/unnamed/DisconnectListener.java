package unnamed;

/**
 * Classic (SPP) link of a device: connected, and disconnected (isActive when the app asked for it).
 */
public abstract class DisconnectListener {

    public void onSppConnected(BleDevice device) {
    }

    public void onDisconnect(BleDevice device, boolean isActive) {
    }
}
