package unnamed;

import java.util.List;

/**
 * A ScanListener under the names BluetoothService gives it: the addresses it waits for and the
 * devices found among them.
 */
public interface ScanCallback extends ScanListener {
    List getAddresses();

    void onScanResult(BleDevice device);

    @Override
    default void onDeviceFound(BleDevice device) {
        onScanResult(device);
    }

    @Override
    default List<String> getAddressFilter() {
        return getAddresses();
    }
}
