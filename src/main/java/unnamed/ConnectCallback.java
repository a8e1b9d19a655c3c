package unnamed;

/**
 * Connection progress of a device as BleManager reports it; listeners override what they use.
 */
public abstract class ConnectCallback {

    public void onConnecting(BleDevice device) {
    }

    public void onConnected(BleDevice device) {
    }

    public void onConnectFail(BleDevice device) {
    }

    /** isActive: the app asked for the disconnect. */
    public void onDisconnected(boolean isActive, BleDevice device) {
    }
}
