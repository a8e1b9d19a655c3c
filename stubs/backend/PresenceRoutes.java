// Stand-in backend (stands in for the app's server): whether an account is on the link now and
// its do-not-disturb state (net/UserService.getUserOnlineState, read by NetWorkerService).
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

import static backend.Http.fail;
import static backend.Http.ok;

public final class PresenceRoutes {

    private PresenceRoutes() {
    }

    public static void register(Backend b) {
        b.http.on("/app/user/v1/getUserOnlineDisturbState", r -> {
            Store.Account a = b.store.accounts.get(r.num("friendUserId", -1));
            if (a == null) return fail(Http.FAIL, "no such user");
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("userId", a.uid);
            d.put("onlineState", b.link.isOnline(a.uid) ? 1 : 0);
            d.put("disturbState", a.disturbState);
            return ok(d);
        });
    }
}
