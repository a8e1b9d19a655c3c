// Stand-in backend (stands in for the app's server): what the way from start to the main screen
// asks beyond AccountRoutes - mail codes, mail registration, login, password reset and mail change
// (unnamed/AccountApi), account cancellation, device-id login, the push token report, the app version
// check, and the main screen's first loads: shortcut keys, friends (with the friend requests that
// fill that list) and the radar device (unnamed/UserApi, AccountApi); groups are in ContactsRoutes.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import static backend.Http.fail;
import static backend.Http.ok;

public final class StartRoutes {

    private StartRoutes() {
    }

    public static void register(Backend b) {
        Store s = b.store;
        Http h = b.http;
        String p = "/app/account/v1/";
        // mail -> account, device uuid -> account
        Map<String, Store.Account> byMail = new ConcurrentHashMap<>();
        Map<String, Store.Account> byDevice = new ConcurrentHashMap<>();
        // uid -> key code -> {keyCode, keyType, keyId}
        Map<Long, Map<Integer, Map<String, Object>>> keyboards = new ConcurrentHashMap<>();
        // uid -> friend uid -> the friendship; uid asked -> uid asking -> the request (Store)
        Map<Long, Map<Long, Map<String, Object>>> friends = s.friends;
        Map<Long, Map<Long, Map<String, Object>>> applies = s.applies;
        AtomicLong nextUfId = s.nextUfId;

        h.onOpen(p + "getMailVCode", r -> {
            String mail = r.str("mail");
            if (mail.isEmpty()) return fail(Http.FAIL, "mail is empty");
            String code = s.newCode(6);
            s.vcodes.put(mail, code);
            System.out.println("[vcode] " + mail + " type " + r.str("type") + ": " + code);
            return ok(null);
        });
        h.onOpen(p + "regByMail", r -> {
            String[] f = AccountRoutes.plain(s, r.str("mail"), r.str("pwd"), r.str("submitPwd"));
            String mail = f[0];
            if (mail.isEmpty() || f[1].isEmpty()) return fail(Http.FAIL, "mail or password empty");
            if (!f[1].equals(f[2])) return fail(Http.FAIL, "passwords differ");
            if (byMail.containsKey(mail)) return fail(Http.FAIL, "mail already registered");
            String sent = s.vcodes.get(mail);
            if (sent == null || !sent.equals(r.str("vcode"))) return fail(Http.FAIL, "verification code wrong");
            s.vcodes.remove(mail);
            Store.Account a = s.createAccount(null, f[1], r.str("nickname").isEmpty() ? mail : r.str("nickname"));
            byMail.put(mail, a);
            s.issueToken(a);
            return ok(b.accountJson(a));
        });
        // a password reset by mail: the code sent there gives the temporary token findPassword takes
        h.onOpen(p + "checkMail", r -> {
            String mail = r.str("mail");
            String sent = s.vcodes.get(mail);
            if (sent == null || !sent.equals(r.str("vcode"))) return fail(Http.FAIL, "verification code wrong");
            if (!byMail.containsKey(mail)) return fail(Http.FAIL, "no such account");
            String temp = s.newToken();
            s.mailTempTokens.put(temp, byMail.get(mail));
            return ok(Map.of("mailTempToken", temp));
        });
        h.onOpen(p + "loginByMail", r -> {
            String[] f = AccountRoutes.plain(s, r.str("mail"), r.str("pwd"));
            Store.Account a = byMail.get(f[0]);
            if (a == null || a.password == null || !a.password.equals(f[1])) {
                return fail(Http.FAIL, "mail or password wrong");
            }
            b.link.drop(a.uid);
            s.issueToken(a);
            return ok(b.accountJson(a));
        });
        // A new mail for the account (UpdatePhoneActivity), sent XORed as login sends it, with the code mailed to it.
        h.on(p + "updateMail", r -> {
            String[] f = AccountRoutes.plain(s, r.str("mail"), r.str("password"));
            if (!f[1].equals(r.account.password)) return fail(Http.FAIL, "password wrong");
            String sent = s.vcodes.get(f[0]);
            if (sent == null || !sent.equals(r.str("vcode"))) return fail(Http.FAIL, "verification code wrong");
            if (byMail.containsKey(f[0])) return fail(Http.FAIL, "mail already registered");
            s.vcodes.remove(f[0]);
            byMail.values().remove(r.account);
            byMail.put(f[0], r.account);
            return ok(null);
        });
        // Cancelling the account (SafeActivity): it and each way into it are gone.
        h.on("/app/user/v1/setLogoutUser", r -> {
            s.revokeToken(r.account);
            b.link.drop(r.account.uid);
            s.accounts.remove(r.account.uid);
            if (r.account.phone != null) s.byPhone.remove(r.account.phone);
            byMail.values().remove(r.account);
            byDevice.values().remove(r.account);
            return ok(null);
        });
        // The device is the identity: its first login creates the account that belongs to it.
        h.onOpen(p + "deviceLogin", r -> {
            Object d = r.str("device").isEmpty() ? null : Json.parse(r.str("device"));
            Object uuid = d instanceof Map ? ((Map<?, ?>) d).get("devUUID") : null;
            if (!(uuid instanceof String) || ((String) uuid).isEmpty()) return fail(Http.FAIL, "device id is empty");
            Object model = ((Map<?, ?>) d).get("devModel");
            String id = (String) uuid;
            Store.Account a = byDevice.computeIfAbsent(id, k -> s.createAccount(null, null,
                    (model instanceof String ? model + " " : "") + k.substring(Math.max(0, k.length() - 4))));
            b.link.drop(a.uid);
            s.issueToken(a);
            return ok(b.accountJson(a));
        });
        // The push token a maker's push service gave the app (unnamed/PushConfig), by account.
        Map<Long, Map<String, Object>> pushTokens = new ConcurrentHashMap<>();
        h.on(p + "updatePushToken", r -> {
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("vendor", r.str("vendor"));
            t.put("pushToken", r.str("pushToken"));
            pushTokens.put(r.account.uid, t);
            return ok(null);
        });
        // No release is published on this backend: version 0, nothing to download.
        h.onOpen("/app/common/v1/checkAppVersion", r -> {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("version", 0);
            d.put("downloadApkUrl", "");
            return ok(d);
        });
        // No radar device can be bound here (device binding is not served), so there is none.
        h.on("/app/device/v1/getRadarInfo", r -> ok(null));

        // Shortcut keys: slot keyCode holds one chat (keyType 1 user, 2 group); keyType -1 clears
        // the slot, and a chat put in a slot leaves the slot it held before.
        h.on("/app/user/v1/setUserKeyboard", r -> {
            int code = (int) r.num("keyCode", -1);
            if (code < 0) return fail(Http.FAIL, "key code missing");
            long id = r.num("keyId", -1);
            int type = (int) r.num("keyType", -1);
            Map<Integer, Map<String, Object>> keys = keyboards.computeIfAbsent(r.account.uid, k -> new TreeMap<>());
            synchronized (keys) {
                if (type < 0) {
                    keys.remove(code);
                } else {
                    keys.values().removeIf(k -> k.get("keyId").equals(id) && k.get("keyType").equals(type));
                    Map<String, Object> k = new LinkedHashMap<>();
                    k.put("keyCode", code);
                    k.put("keyType", type);
                    k.put("keyId", id);
                    keys.put(code, k);
                }
            }
            return ok(null);
        });
        // The spoken name a key's chat is announced by (base64 audio) is answered; no route reads it.
        h.on("/app/msg/v1/uploadShortCutKeyFile", r -> {
            int code = (int) r.num("shortcutKey", -1);
            if (code < 0) return fail(Http.FAIL, "key code missing");
            return ok(null);
        });
        h.on("/app/user/v1/getUserKeyboard", r -> {
            Map<Integer, Map<String, Object>> keys = keyboards.computeIfAbsent(r.account.uid, k -> new TreeMap<>());
            synchronized (keys) {
                return ok(new ArrayList<>(keys.values()));
            }
        });

        // Friends: a request waits in applies until the one asked agrees; then both are friends.
        h.on("/app/user/v1/apply2AddFriend", r -> {
            Store.Account to = s.accounts.get(r.num("toUserId", -1));
            if (to == null || to.uid == r.account.uid) return fail(Http.FAIL, "no such user");
            if (friends.getOrDefault(r.account.uid, Map.of()).containsKey(to.uid)) return fail(Http.FAIL, "already friends");
            apply(s, nextUfId.getAndIncrement(), r.account, to, r.str("applyInfo"), (int) r.num("fromType", 0), r.str("fromGroupId"));
            return ok(null);
        });
        h.on("/app/user/v1/getUsers2Apply", r -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> f : applies.getOrDefault(r.account.uid, Map.of()).values()) {
                Store.Account from = s.accounts.get((Long) f.get("friendUserId"));
                if (from != null) l.add(userJson(b, from, f));
            }
            return ok(l);
        });
        h.on("/app/user/v1/agree2FriendApply", r -> {
            long other = r.num("friendUserId", -1);
            Map<String, Object> apply = applies.getOrDefault(r.account.uid, new ConcurrentHashMap<>()).remove(other);
            if (apply == null || !s.accounts.containsKey(other)) return fail(Http.FAIL, "no such request");
            agree(s, nextUfId, apply, r.account.uid, other);
            return ok(null);
        });
        h.on("/app/user/v1/getUsers2Friend", r -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> f : friends.getOrDefault(r.account.uid, Map.of()).values()) {
                Store.Account friend = s.accounts.get((Long) f.get("friendUserId"));
                if (friend != null) l.add(userJson(b, friend, f));
            }
            return ok(l);
        });
    }

    /** A friend request from one account to another, waiting in Store.applies until the one asked agrees. */
    static void apply(Store s, long ufId, Store.Account from, Store.Account to, String applyInfo, int fromType, String fromGroupId) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("ufId", ufId);
        f.put("userId", to.uid);
        f.put("friendUserId", from.uid);
        f.put("state", 0);
        f.put("applyTime", System.currentTimeMillis());
        f.put("applyInfo", applyInfo);
        f.put("fromType", fromType);
        f.put("fromGroupId", fromGroupId);
        s.applies.computeIfAbsent(to.uid, k -> new ConcurrentHashMap<>()).put(from.uid, f);
    }

    /** The one asked (uid) agrees to other's request: a friendship record for each side. */
    static void agree(Store s, AtomicLong nextUfId, Map<String, Object> apply, long uid, long other) {
        long now = System.currentTimeMillis();
        for (long[] pair : new long[][]{{uid, other}, {other, uid}}) {
            Map<String, Object> f = new LinkedHashMap<>(apply);
            f.put("ufId", nextUfId.getAndIncrement());
            f.put("userId", pair[0]);
            f.put("friendUserId", pair[1]);
            f.put("state", 1);
            f.put("agreeTime", now);
            s.friends.computeIfAbsent(pair[0], k -> new ConcurrentHashMap<>()).put(pair[1], f);
        }
    }

    /** Another account as the app's UserBean reads it (no token), with its friendship record. */
    static Map<String, Object> userJson(Backend b, Store.Account a, Map<String, Object> userFriend) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uid", a.uid);
        m.put("nmId", String.valueOf(a.uid));
        m.put("phoneNum", a.phone);
        m.put("nickName", a.nickName);
        m.put("icon", a.icon);
        m.put("avatar", a.icon);
        m.put("signature", a.signature);
        m.put("gender", a.gender);
        m.put("region", a.region);
        m.put("seachSet", a.seachSet);
        m.put("friendSet", a.friendSet);
        m.put("disturbState", a.disturbState);
        m.put("onlineState", b.link.isOnline(a.uid) ? 1 : 0);
        m.put("regTime", a.regTime);
        m.put("lastLoginTime", a.lastLoginTime);
        m.put("userFriend", userFriend);
        return m;
    }
}
