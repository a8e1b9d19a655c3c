package unnamed;

import com.solrerel.voice.EvdenexIMApp;

import net.evdenex.app.telphone.core.BleManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one DeviceSyncTask per connected device (by address): initTasks builds them, startTasks
 * starts each sync, syncTasks drops and stops the tasks of devices no longer connected.
 */
public final class DeviceTaskManager {
    private static final DeviceTaskManager INSTANCE = new DeviceTaskManager();
    private final Map<String, DeviceSyncTask> tasks = new LinkedHashMap<>();

    public static DeviceTaskManager getInstance() {
        return INSTANCE;
    }

    private BleManager bleManager() {
        return BleManager.getInstance(EvdenexIMApp.getAppContext());
    }

    public synchronized void initTasks() {
        List devices = bleManager().getConnectedDevices();
        for (Object o : devices) {
            BleController controller = (BleController) o;
            if (!tasks.containsKey(controller.deviceAddress)) {
                tasks.put(controller.deviceAddress, new DeviceSyncTask(controller));
            }
        }
    }

    public synchronized void startTasks() {
        for (DeviceSyncTask task : tasks.values()) {
            task.startSync();
        }
    }

    public synchronized void syncTasks() {
        BleManager manager = bleManager();
        tasks.entrySet().removeIf(entry -> {
            if (manager.isDeviceConnected(entry.getKey())) {
                return false;
            }
            entry.getValue().stop();
            return true;
        });
    }
}
