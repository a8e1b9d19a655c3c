package unnamed;

import java.util.List;

/**
 * Receives devices found by BleManager's scan. A listener that gives an address filter only hears
 * of the devices listed in it; null (the default) hears of all.
 */
public interface ScanListener {
    void onDeviceFound(BleDevice device);

    default List<String> getAddressFilter() {
        return null;
    }
}
