// Stand-in backend (stands in for the app's server): account management - binding Wi-Fi and 4G
// devices as sub-accounts (by number or by the pairing code a 4G device shows), a sub-account's
// detail and unbinding, the QR-code login a scan authorizes, the WeChat binding, and the regions
// the country picker lists.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Http.fail;
import static backend.Http.ok;

public final class AccountsRoutes {

    /** The answer when a device is bound to another account (the app checks for it). */
    static final int BOUND_ELSEWHERE = 100005;

    private AccountsRoutes() {
    }

    public static void register(Backend b) {
        Store s = b.store;
        Http h = b.http;

        // the 4G device asks for the code it shows; the app sends it back with bindDeviceByCode
        h.onOpen("/device/v1/pairingCode", r -> {
            if (r.str("deviceNum").isEmpty()) return fail(Http.FAIL, "device number empty");
            String code = s.newCode(6);
            s.pairingCodes.put(code, r.str("deviceNum"));
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("pairingCode", code);
            return ok(d);
        });
        // by the number a scan or the BLE set-up read; a device waiting on the QR-code login screen
        // (its key is the number) is logged in as the bound account
        h.on("/app/device/v1/bindDevice", r -> {
            Http.Res res = bind(b, r.account, r.str("deviceNum"), 0);
            if (res.code == Http.OK) loginWaiting(b, r.str("deviceNum"), s.deviceAccount(r.str("deviceNum")));
            return res;
        });
        h.on("/app/device/v1/bindDeviceByCode", r -> {
            String deviceNum = s.pairingCodes.remove(r.str("pairingCode"));
            if (deviceNum == null) return fail(Http.FAIL, "pairing code wrong");
            return bind(b, r.account, deviceNum, 5);
        });
        h.on("/app/device/v1/unbindUser", r -> unbind(b, r.account, s.accounts.get(r.num("userId", -1))));
        h.on("/app/device/v1/unbindDevice", r -> {
            String deviceNum = r.str("deviceNum");
            for (Store.Account a : s.accounts.values()) {
                if (deviceNum.equals(a.deviceNum)) return unbind(b, r.account, a);
            }
            return fail(Http.FAIL, "no such device");
        });
        h.on("/app/device/v1/getDeviceList", r -> {
            List<Object> l = new ArrayList<>();
            for (Store.Account a : s.accounts.values()) {
                if (a.parentUid == r.account.uid && a.deviceNum != null && !a.deviceNum.isEmpty()) l.add(user(b, a));
            }
            return ok(l);
        });
        // a user's detail; the owner of a sub-account also gets its token to act for it
        h.on("/app/account/v1/getUserDetail", r -> {
            Store.Account a = s.accounts.get(r.num("userId", -1));
            if (a == null) return fail(Http.FAIL, "no such user");
            Map<String, Object> d = user(b, a);
            if (a.parentUid == r.account.uid) {
                if (a.token == null) s.issueToken(a);
                d.put("token", a.token);
            } else {
                d.remove("token");
            }
            return ok(d);
        });

        // QR-code login: the screen shows a code keyed with this random and waits on its socket
        h.onOpen("/app/common/v1/getWebsocketRandom", r -> {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("random", s.newToken());
            return ok(d);
        });
        // the screen's socket (its key is u) gets the answer a scan authorizes, once
        h.onSocket("/app/websocket", q -> {
            Map<String, Object> answer = s.qrLogins.remove(q.getOrDefault("u", ""));
            return answer == null ? null : Json.write(answer);
        });
        // a scan of a login code (its key) by a logged-in account logs the waiting side in as that
        // account, on the scanner's own token (a new one would log the scanner out)
        h.on("/app/account/v1/loginByQrCode", r -> {
            if (r.str("loginKey").isEmpty()) return fail(Http.FAIL, "no QR code");
            s.qrLogins.put(r.str("loginKey"), new LinkedHashMap<>(Map.of("rescode", Http.OK, "data", b.accountJson(r.account))));
            return ok(null);
        });
        // a scan of that code logs the screen in as one of the scanner's sub-accounts
        h.on("/app/account/v1/authorizeLogin", r -> {
            Store.Account sub = s.accounts.get(r.num("uid", -1));
            if (r.str("uuid").isEmpty()) return fail(Http.FAIL, "no QR code");
            if (sub == null || sub.parentUid != r.account.uid) return fail(Http.FAIL, "no such sub account");
            loginWaiting(b, r.str("uuid"), sub);
            return ok(null);
        });

        // the regions the country picker lists, each served by this server (the app takes the
        // picked region's server as its own), and whether this server sends mail codes
        h.onOpen("/app/common/v1/getRegions", r -> {
            List<Object> l = new ArrayList<>();
            for (String[] c : s.regions) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("regionCode", c[0]);
                m.put("areaCode", c[1]);
                m.put("nameCn", c[2]);
                m.put("nameEn", c[3]);
                m.put("schema", "http");
                m.put("domain", "127.0.0.1");
                m.put("port", String.valueOf(h.port()));
                l.add(m);
            }
            return ok(Map.of("regions", l));
        });
        h.onOpen("/app/common/v1/getOffOnSendMail", r -> ok(Map.of("offOnSendMail", s.offOnSendMail)));

        // WeChat: the sign-in answer (the stand-in for WeChat's callback to this server) binds it
        h.onOpen("/wx/v1/oauth", r -> {
            Store.Account a = s.byToken(r.str("state"));
            if (a == null || r.str("openid").isEmpty()) return fail(Http.FAIL, "sign-in refused");
            Map<String, Object> w = new LinkedHashMap<>();
            w.put("tId", r.str("openid"));
            w.put("nickName", r.str("nickname"));
            w.put("followAccount", 0);
            w.put("allowWechatNotify", 0);
            w.put("textNotify", 0);
            w.put("voiceNotify", 0);
            s.wechat.put(a.uid, w);
            return ok(null);
        });
        h.on("/app/account/v1/getThirdAccountInfo", r -> {
            Map<String, Object> w = s.wechat.get(r.account.uid);
            return ok(w != null ? w : Map.of("tId", "", "nickName", ""));
        });
        h.on("/app/account/v1/allowWeChatNotify", r -> {
            Map<String, Object> w = s.wechat.get(r.account.uid);
            if (w == null) return fail(Http.FAIL, "WeChat not bound");
            for (String k : new String[]{"allowWeChatNotify", "textNotify", "voiceNotify"}) {
                w.put(k.equals("allowWeChatNotify") ? "allowWechatNotify" : k, (int) r.num(k, 0));
            }
            return ok(null);
        });
        h.on("/app/account/v1/unBindWx", r -> {
            Map<String, Object> w = s.wechat.get(r.account.uid);
            if (w == null || !w.get("tId").equals(r.str("tId"))) return fail(Http.FAIL, "WeChat not bound");
            s.wechat.remove(r.account.uid);
            return ok(null);
        });
    }

    /** Binds the device's account to the user as a sub-account; devType 5 is a 4G device. */
    private static Http.Res bind(Backend b, Store.Account user, String deviceNum, int devType) {
        if (deviceNum.isEmpty()) return fail(Http.FAIL, "device number empty");
        Store.Account dev = b.store.deviceAccount(deviceNum);
        if (dev.parentUid != 0 && dev.parentUid != user.uid) return fail(BOUND_ELSEWHERE, "device bound to another account");
        dev.parentUid = user.uid;
        if (devType != 0) dev.ext.put("devType", devType);
        return ok(user(b, dev));
    }

    /** What the QR-code login screen with this key gets on its socket: a login as the account. */
    private static void loginWaiting(Backend b, String key, Store.Account a) {
        b.store.issueToken(a);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("rescode", Http.OK);
        answer.put("data", b.accountJson(a));
        b.store.qrLogins.put(key, answer);
    }

    private static Http.Res unbind(Backend b, Store.Account user, Store.Account sub) {
        if (sub == null || sub.parentUid != user.uid) return fail(Http.FAIL, "no such sub account");
        sub.parentUid = 0;
        b.store.revokeToken(sub);
        b.link.drop(sub.uid);
        return ok(null);
    }

    /** The account as the app's UserBean reads it: with its phone and whether it is on the link. */
    static Map<String, Object> user(Backend b, Store.Account a) {
        Map<String, Object> m = b.accountJson(a);
        m.put("phoneNum", a.phone != null ? a.phone : a.deviceNum);
        m.put("onlineState", b.link.isOnline(a.uid) ? 1 : 0);
        return m;
    }
}
