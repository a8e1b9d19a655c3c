package unnamed;

/**
 * Connection state of a device as BleManager reports it: a failed connect, a connect, and a
 * disconnect (manual when the app asked for it). Listeners override what they use.
 */
public abstract class BleStateListener {

    public void onConnectFailed(BleDevice device) {
    }

    public void onConnected(BleDevice device) {
    }

    public void onDisconnected(boolean manually, BleDevice device) {
    }
}
