package unnamed;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

public class DeviceProvisionHelper {
    public static DeviceProvisionHelper instance;
    public int provisioned = 0;
    public Context context;

    public DeviceProvisionHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static DeviceProvisionHelper getInstance(Context context) {
        if (null == instance) {
            instance = new DeviceProvisionHelper(context);
        }
        return instance;
    }

    public boolean isMiuiDevice() {
        String device = DeviceInfo.manufacturer;
        return device.contains("xmsf") || device.contains("xiaomi") || device.contains("miui");
    }

    public int getProvisioned() {
        if (0 != provisioned) {
            return provisioned;
        }
        try {
            provisioned = Settings.Global.getInt(
                    context.getContentResolver(),
                    Settings.Global.DEVICE_PROVISIONED, 0
            );
        } catch (Exception e) {
            // ignore
        }
        return provisioned;
    }

    public Uri getProvisionedUri() {
        return Settings.Global.getUriFor(Settings.Global.DEVICE_PROVISIONED);
    }
}
