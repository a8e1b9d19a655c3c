// Stand-in backend (stands in for the app's server): temporary-session QR codes ("user codes":
// create, update, bind, unbind, delete, details, state, list; read as entity/TempQrCode) and the
// end of a temporary chat (unnamed/UserApi setUserCode ... getUserCodeList, deleteChat). Groups are
// ContactsRoutes'.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Http.fail;
import static backend.Http.ok;

public final class ChatRoutes {

    private ChatRoutes() {
    }

    /** The form fields a code takes from create, update and bind, with their kind. */
    private static final String[] TEXT = {"codeName", "locationStr"};
    private static final String[] NUMBER = {"codeCategory", "codeState", "effectiveDur", "sessionDur"};
    private static final String[] DECIMAL = {"longitude", "latitude"};

    public static void register(Backend b) {
        String p = "/app/chat/v1/";
        Map<String, Map<String, Object>> codes = new LinkedHashMap<>();
        long[] nextId = {1};

        b.http.on(p + "setUserCode", r -> {
            Map<String, Object> c = new LinkedHashMap<>();
            synchronized (codes) {
                c.put("id", nextId[0]);
                c.put("codeId", "qr" + nextId[0]++ + b.store.newCode(6));
                c.put("userId", r.account.uid);
                c.put("startTime", System.currentTimeMillis());
                c.put("codeType", 1);
                c.put("isBind", 1);
                fill(c, r);
                codes.put((String) c.get("codeId"), c);
            }
            return ok(c);
        });
        b.http.on(p + "updateUserCode", r -> {
            synchronized (codes) {
                Map<String, Object> c = owned(codes, r);
                if (c == null) return fail(Http.FAIL, "no such code");
                fill(c, r);
                return ok(c);
            }
        });
        b.http.on(p + "bindingUserCode", r -> {
            synchronized (codes) {
                Map<String, Object> c = codes.get(r.str("codeId"));
                if (c == null) return fail(Http.FAIL, "no such code");
                if ((int) c.get("isBind") == 1) return fail(Http.FAIL, "code already bound");
                c.put("userId", r.account.uid);
                c.put("isBind", 1);
                c.put("startTime", System.currentTimeMillis());
                fill(c, r);
                return ok(c);
            }
        });
        b.http.on(p + "unboundUserCode", r -> {
            synchronized (codes) {
                Map<String, Object> c = owned(codes, r);
                if (c == null) return fail(Http.FAIL, "no such code");
                c.put("isBind", 0);
                c.put("userId", 0L);
                return ok(null);
            }
        });
        b.http.on(p + "deleteUserCode", r -> {
            synchronized (codes) {
                if (owned(codes, r) == null) return fail(Http.FAIL, "no such code");
                codes.remove(r.str("codeId"));
                return ok(null);
            }
        });
        Http.Route details = r -> {
            synchronized (codes) {
                Map<String, Object> c = codes.get(r.str("codeId"));
                return c == null ? fail(Http.FAIL, "no such code") : ok(c);
            }
        };
        b.http.on(p + "getUserCodeDetails", details);
        b.http.on(p + "getUserCodeState", details);
        b.http.on(p + "getUserCodeList", r -> {
            List<Map<String, Object>> d = new ArrayList<>();
            synchronized (codes) {
                for (Map<String, Object> c : codes.values()) {
                    if ((long) c.get("userId") == r.account.uid) d.add(c);
                }
            }
            return ok(d);
        });
        b.http.on(p + "deleteChat", r -> {
            long friend = r.num("friendUserId", -1);
            if (!b.store.accounts.containsKey(friend)) return fail(Http.FAIL, "no such user");
            return ok(null);
        });
    }

    private static Map<String, Object> owned(Map<String, Map<String, Object>> codes, Http.Req r) {
        Map<String, Object> c = codes.get(r.str("codeId"));
        return c != null && (long) c.get("userId") == r.account.uid ? c : null;
    }

    private static void fill(Map<String, Object> c, Http.Req r) {
        for (String k : TEXT) if (r.form.containsKey(k)) c.put(k, r.str(k));
        for (String k : NUMBER) if (r.form.containsKey(k)) c.put(k, (int) r.num(k, 0));
        for (String k : DECIMAL) {
            if (r.form.containsKey(k)) {
                try {
                    c.put(k, Double.parseDouble(r.str(k)));
                } catch (NumberFormatException e) {
                    c.put(k, 0.0);
                }
            }
        }
    }
}
