// Stand-in backend (stands in for the app's server): the device behind a device account, as the
// device-info screen reads it (getDeviceInfo): its model and firmware version as the device itself
// reported them when it came up, and the number the app bound it by.
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

import static backend.Http.fail;
import static backend.Http.ok;

public final class SoundboxRoutes {

    private SoundboxRoutes() {
    }

    public static void register(Backend b) {
        Store s = b.store;
        // the device's own report (its number, model and firmware), made before or after it is bound
        b.http.onOpen("/device/v1/reportDeviceInfo", r -> {
            if (r.str("deviceNum").isEmpty()) return fail(Http.FAIL, "device number empty");
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("deviceName", r.str("deviceName"));
            d.put("deviceVersion", r.str("deviceVersion"));
            s.deviceInfo.put(r.str("deviceNum"), d);
            return ok(null);
        });
        // the device of the account with userId, else of the asking account
        b.http.on("/app/device/v1/getDeviceInfo", r -> {
            Store.Account a = r.form.containsKey("userId") ? s.accounts.get(r.num("userId", -1)) : r.account;
            if (a == null || a.deviceNum == null || a.deviceNum.isEmpty()) return fail(Http.FAIL, "no device");
            Map<String, Object> d = new LinkedHashMap<>(s.deviceInfo.getOrDefault(a.deviceNum, Map.of()));
            d.put("deviceUUID", a.deviceNum);
            return ok(d);
        });
    }
}
