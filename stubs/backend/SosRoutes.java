// Stand-in backend (stands in for the app's server): an account's SOS contacts and SOS settings
// (unnamed/SosRequestManager, unnamed/SosApiClient), the search for another account, the Bluetooth
// devices an account bound, their connection and the one associated with the account, the
// alarm-fortify settings of a device account (setDeviceExt, read back by getDeviceRadarInfo), and
// the motion trajectory switch and the points reported while it is on. The values live in the
// account's ext map, so login and account info hand them back under the names AccountBean reads.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Http.ok;

public final class SosRoutes {

    private SosRoutes() {
    }

    public static void register(Backend b) {
        b.http.on("/app/userSos/v1/saveUserSos", r -> {
            setSosContacts(r.account, ids(r.str("userIds")));
            return ok(null);
        });
        b.http.on("/app/userSos/v1/delSos2users", r -> {
            List<Long> contacts = new ArrayList<>(sosContacts(r.account));
            contacts.removeAll(ids(r.str("uids")));
            setSosContacts(r.account, contacts);
            return ok(null);
        });
        b.http.on("/app/userSos/v1/update2SosRingSet", r -> {
            r.account.ext.put("sosRingSet", (int) r.num("sosRingSet", 0));
            return ok(null);
        });
        b.http.on("/app/userSos/v1/update2SosSet", r -> {
            r.account.ext.put("sosSet", (int) r.num("sosSet", 0));
            return ok(null);
        });
        b.http.on("/app/device/v1/setDeviceExt", r -> {
            // Each call sends only the field it changes.
            if (r.form.containsKey("userIds")) {
                r.account.ext.put("alarmDefenseUserIds", ids(r.str("userIds")));
            }
            Map<String, Object> ext = deviceExt(r.account);
            for (String key : new String[]{"type", "mode", "delayTime", "offOnSound", "autoStart", "autoEnd", "md"}) {
                if (r.form.containsKey(key)) ext.put(key, r.num(key, 0));
            }
            for (String key : new String[]{"autoWeekGroup", "alarmDefenseRemark"}) {
                if (r.form.containsKey(key)) ext.put(key, r.str(key));
            }
            return ok(null);
        });
        // The me tab's trajectory switch, and each point service/LocationService reports while it is on.
        b.http.on("/app/account/v1/update2MotionTrajectorySet", r -> {
            r.account.ext.put("motionTrajectory", (int) r.num("state", 0));
            return ok(null);
        });
        b.http.on("/app/user/v1/addMotionTrajectory", r -> {
            Map<String, Object> point = new LinkedHashMap<>();
            point.put("latitude", Double.parseDouble(r.str("latitude")));
            point.put("longitude", Double.parseDouble(r.str("longitude")));
            point.put("time", System.currentTimeMillis());
            motionTrajectories(r.account).add(point);
            return ok(null);
        });
        // Whether the account's Bluetooth device is connected (service/BluetoothService).
        b.http.on("/app/device/v1/setBleConnectState", r -> {
            r.account.ext.put("bleConnectState", (int) r.num("state", 0));
            return ok(null);
        });
        // The device list's association switch (DeviceListActivity): on with the device's serial, off with none.
        b.http.on("/app/device/v1/setDeviceAssociation", r -> {
            r.account.ext.put("deviceAssociationStatus", (int) r.num("state", 0));
            r.account.ext.put("associatedDeviceSerial", r.str("deviceSerialNum"));
            return ok(null);
        });
        // A Bluetooth device the user bound (DeviceListActivity): name and type by its address.
        b.http.on("/app/device/v1/setHardwareDevice", r -> {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("devName", r.str("devName"));
            d.put("devType", r.str("devType"));
            hardwareDevices(r.account).put(r.str("devIdentifier"), d);
            return ok(null);
        });
        b.http.on("/app/device/v1/getDeviceRadarInfo", r -> {
            // A device account shows what its owner set for it, unless it set values itself.
            Store.Account a = r.account;
            if (!a.ext.containsKey("deviceExt") && a.parentUid != 0 && b.store.accounts.containsKey(a.parentUid)) {
                a = b.store.accounts.get(a.parentUid);
            }
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("alarmDefenseUserIds", a.ext.getOrDefault("alarmDefenseUserIds", new ArrayList<Long>()));
            d.put("deviceExt", deviceExt(a));
            return ok(d);
        });
    }

    /** The ids of a JSON list such as [1,2] or ["1","2"], or of Arrays.toString's "[1, 2]". */
    static List<Long> ids(String text) {
        List<Long> ids = new ArrayList<>();
        for (String part : text.replaceAll("[\\[\\]\"\\s]", "").split(",")) {
            if (!part.isEmpty()) ids.add(Long.parseLong(part));
        }
        return ids;
    }

    @SuppressWarnings("unchecked")
    static List<Long> sosContacts(Store.Account a) {
        return (List<Long>) a.ext.getOrDefault("sosContactIds", new ArrayList<Long>());
    }

    /** Kept under both names the account JSON carries: the id list and one entry per contact. */
    static void setSosContacts(Store.Account a, List<Long> ids) {
        List<Map<String, Object>> friends = new ArrayList<>();
        for (Long id : ids) {
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("friendUserId", id);
            friends.add(f);
        }
        a.ext.put("sosContactIds", ids);
        a.ext.put("userSosFriends", friends);
    }

    /** The account's bound Bluetooth devices, by address. */
    @SuppressWarnings("unchecked")
    public static Map<String, Map<String, Object>> hardwareDevices(Store.Account a) {
        return (Map<String, Map<String, Object>>) a.ext.computeIfAbsent("hardwareDevices", k -> new java.util.concurrent.ConcurrentHashMap<>());
    }

    /** The points the account's phone reported while its trajectory switch was on, oldest first. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> motionTrajectories(Store.Account a) {
        return (List<Map<String, Object>>) a.ext.computeIfAbsent("motionTrajectories", k -> new java.util.concurrent.CopyOnWriteArrayList<>());
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> deviceExt(Store.Account a) {
        return (Map<String, Object>) a.ext.computeIfAbsent("deviceExt", k -> {
            Map<String, Object> ext = new LinkedHashMap<>();
            ext.put("type", 1);
            ext.put("mode", 0);
            ext.put("delayTime", 0);
            ext.put("offOnSound", 0);
            ext.put("autoStart", 0);
            ext.put("autoEnd", 0);
            ext.put("autoWeekGroup", "[]");
            ext.put("alarmDefenseRemark", "");
            ext.put("md", 1);
            return ext;
        });
    }
}
