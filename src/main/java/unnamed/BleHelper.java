package unnamed;

import com.lorretra.sdk_mrd2019.Lorretra;

/**
 * Reads a band's data for the wristband screens: startSync asks the band, one request after
 * another, for its settings and records (DeviceSyncTask); stopTest makes sure the band's
 * measurement is off; release ends a running series. Without a band it does nothing.
 */
public final class BleHelper {
    private final BleController device;
    private final DeviceSyncTask syncTask;

    public BleHelper(BleController device) {
        this.device = device;
        this.syncTask = device == null ? null : new DeviceSyncTask(device);
    }

    public void startSync() {
        if (syncTask != null) {
            syncTask.startSync();
        }
    }

    public void stopTest() {
        if (device != null) {
            device.sendBytes(Lorretra.getMrdSend().setHrTest(0).getDatas());
        }
    }

    public void release() {
        if (syncTask != null) {
            syncTask.stop();
        }
    }
}
