package unnamed;

/**
 * A ConnectCallback that only wants to know whether the device is connected now.
 */
public abstract class BleConnectCallback extends ConnectCallback {

    public abstract void onConnectStateChanged(boolean isConnectReal, BleDevice device);

    @Override
    public void onConnected(BleDevice device) {
        onConnectStateChanged(true, device);
    }

    @Override
    public void onConnectFail(BleDevice device) {
        onConnectStateChanged(false, device);
    }

    @Override
    public void onDisconnected(boolean isActive, BleDevice device) {
        onConnectStateChanged(false, device);
    }
}
