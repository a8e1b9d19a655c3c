// Stand-in backend (stands in for the app's server): accounts - codes, register, login, token
// check, profile fields, the me tab's settings, sub accounts (net/AccountService, /app/account/v1/*).
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Http.fail;
import static backend.Http.ok;

public final class AccountRoutes {

    private AccountRoutes() {
    }

    public static void register(Backend b) {
        Store s = b.store;
        Http h = b.http;
        String p = "/app/account/v1/";

        h.onOpen(p + "getVCode", r -> {
            String phone = r.str("phone");
            if (phone.isEmpty()) return fail(Http.FAIL, "phone is empty");
            String code = s.newCode(6);
            s.vcodes.put(phone, code);
            System.out.println("[vcode] " + phone + " type " + r.str("type") + ": " + code);
            return ok(null);
        });
        h.onOpen(p + "checkPhone", r -> {
            String phone = r.str("phone");
            if (!checkCode(s, phone, r.str("vcode"))) return fail(Http.FAIL, "verification code wrong");
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("registered", s.byPhone.containsKey(phone));
            String temp = s.newToken();
            s.tempTokens.put(temp, phone);
            d.put("tempToken", temp);
            return ok(d);
        });
        h.onOpen(p + "reg", r -> {
            String[] f = plain(s, r.str("phone"), r.str("pwd"), r.str("submitPwd"));
            String phone = f[0];
            if (phone.isEmpty() || f[1].isEmpty()) return fail(Http.FAIL, "phone or password empty");
            if (!f[1].equals(f[2])) return fail(Http.FAIL, "passwords differ");
            if (s.byPhone.containsKey(phone)) return fail(Http.FAIL, "phone already registered");
            if (!checkCode(s, phone, r.str("vcode"))) return fail(Http.FAIL, "verification code wrong");
            s.vcodes.remove(phone);
            Store.Account a = s.createAccount(phone, f[1],
                    r.str("nickname").isEmpty() ? phone : r.str("nickname"));
            s.issueToken(a);
            return ok(b.accountJson(a));
        });
        h.onOpen(p + "login", r -> {
            String[] f = plain(s, r.str("phone"), r.str("password"));
            Store.Account a = s.byPhone.get(f[0]);
            if (a == null || a.password == null || !a.password.equals(f[1])) {
                return fail(Http.FAIL, "phone or password wrong");
            }
            b.link.drop(a.uid);
            s.issueToken(a);
            return ok(b.accountJson(a));
        });
        h.on(p + "logout", r -> {
            s.revokeToken(r.account);
            b.link.drop(r.account.uid);
            return ok(null);
        });
        h.on(p + "checkToken", r -> ok(b.accountJson(r.account)));
        h.on(p + "getAccount", r -> ok(b.accountJson(r.account)));
        h.onOpen(p + "findPassword", r -> {
            String phone = s.tempTokens.get(r.str("tempToken"));
            Store.Account byMail = s.mailTempTokens.get(r.str("tempToken"));
            if (phone == null && byMail == null) return fail(Http.FAIL, "verification expired");
            String[] f = plain(s, r.str("pwd"), r.str("submitPwd"));
            if (f[0].isEmpty() || !f[0].equals(f[1])) return fail(Http.FAIL, "passwords differ");
            s.tempTokens.remove(r.str("tempToken"));
            s.mailTempTokens.remove(r.str("tempToken"));
            Store.Account a = byMail != null ? byMail : s.byPhone.get(phone);
            if (a == null) return fail(Http.FAIL, "no such account");
            a.password = f[0];
            s.revokeToken(a);
            b.link.drop(a.uid);
            return ok(null);
        });
        h.on(p + "updatePassword", r -> {
            String[] f = plain(s, r.str("oldPwd"), r.str("pwd"), r.str("submitPwd"));
            if (!r.account.password.equals(f[0])) return fail(Http.FAIL, "old password wrong");
            if (f[1].isEmpty() || !f[1].equals(f[2])) return fail(Http.FAIL, "passwords differ");
            r.account.password = f[1];
            return ok(null);
        });
        h.on(p + "updatePhone", r -> {
            String[] f = plain(s, r.str("phoneNum"), r.str("password"));
            String phone = f[0];
            if (!r.account.password.equals(f[1])) return fail(Http.FAIL, "password wrong");
            if (!checkCode(s, phone, r.str("vcode"))) return fail(Http.FAIL, "verification code wrong");
            if (s.byPhone.containsKey(phone)) return fail(Http.FAIL, "phone already registered");
            s.byPhone.remove(r.account.phone);
            r.account.phone = phone;
            s.byPhone.put(phone, r.account);
            return ok(null);
        });
        h.on(p + "update2Icon", r -> {
            r.account.icon = r.str("icon");
            return ok(null);
        });
        h.on(p + "update2NickName", r -> {
            if (r.str("nickname").isEmpty()) return fail(Http.FAIL, "nickname empty");
            r.account.nickName = r.str("nickname");
            return ok(null);
        });
        h.on(p + "update2Gender", r -> {
            r.account.gender = (int) r.num("gender", r.account.gender);
            return ok(null);
        });
        h.on(p + "update2Signature", r -> {
            r.account.signature = r.str("signature");
            return ok(null);
        });
        h.on(p + "update2SeachSet", r -> {
            r.account.seachSet = (int) r.num("seachSet", r.account.seachSet);
            return ok(null);
        });
        h.on(p + "update2FriendSet", r -> {
            r.account.friendSet = (int) r.num("friendSet", r.account.friendSet);
            return ok(null);
        });
        h.on(p + "update2UserStatusSet", r -> {
            r.account.userStatus = (int) r.num("userStatus", r.account.userStatus);
            return ok(null);
        });
        h.on(p + "update2DisturbStateSet", r -> {
            r.account.disturbState = (int) r.num("disturbState", r.account.disturbState);
            if (r.account.disturbState == 1) r.account.ext.put("headsetMode", 0);   // the two are never on together (UserFragment)
            return ok(null);
        });
        // The me tab's switches (UserFragment), on the account under the names getAccount's UserBean reads.
        h.on(p + "update2HeadsetModeSet", r -> {
            if (r.num("state", 0) == 1) r.account.disturbState = 0;
            return setting(r, "headsetMode");
        });
        h.on(p + "update2DialSet", r -> setting(r, "dialState"));
        h.on(p + "update2DisplayPositionSet", r -> setting(r, "displayPosition"));
        h.on(p + "update2AutoAddSubSet", r -> setting(r, "autoAddSub"));
        h.on(p + "update2DistributionSystemSet", r -> setting(r, "distributionSystem"));
        h.on(p + "update2ExtensionCableSet", r -> setting(r, "isExtensionCable"));
        // The friends the me tab picks (GroupSelectFriendActivity): who may see one's trajectory,
        // and who may use one's distributor entrance; each read answers {"id": [uids]}.
        Map<Long, List<Long>> viewTracks = new java.util.concurrent.ConcurrentHashMap<>();
        Map<Long, List<Long>> visitUsers = new java.util.concurrent.ConcurrentHashMap<>();
        h.on(p + "setAllowViewTracks", r -> {
            viewTracks.put(r.account.uid, SosRoutes.ids(r.str("userIds")));
            return ok(null);
        });
        h.on(p + "getAllowViewTracks", r -> ok(Map.of("id", viewTracks.getOrDefault(r.account.uid, List.of()))));
        h.on(p + "setVisitUser", r -> {
            visitUsers.put(r.account.uid, SosRoutes.ids(r.str("userIds")));
            return ok(null);
        });
        h.on(p + "getVisitUser", r -> ok(Map.of("id", visitUsers.getOrDefault(r.account.uid, List.of()))));
        // The points activity the profile links to (UserInfoActivity): none runs on this server.
        h.on(p + "getActivityInfo", r -> ok(Map.of("state", 0, "activityLink", "", "activityRuleLink", "")));
        // the note editor's save (EditNicknameActivity.saveSosNote); the account's JSON carries it back
        h.on(p + "update2SosRemarks", r -> {
            r.account.ext.put("sosRemarks", r.str("remarks"));
            return ok(null);
        });
        h.on(p + "createSubAccount", r -> {
            String deviceNum = r.str("deviceNum");
            Store.Account sub = s.createAccount(null, null, deviceNum.isEmpty() ? r.account.nickName : deviceNum);
            sub.parentUid = r.account.uid;
            sub.deviceNum = deviceNum;
            return ok(b.accountJson(sub));
        });
        h.on(p + "getUserSubAccount", r -> {
            List<Object> l = new ArrayList<>();
            for (Store.Account a : s.accounts.values()) {
                if (a.parentUid == r.account.uid) l.add(b.accountJson(a));
            }
            return ok(l);
        });
        h.on(p + "updateSubAccount", r -> {
            Store.Account sub = s.accounts.get(r.num("subAccountId", -1));
            if (sub == null || sub.parentUid != r.account.uid) return fail(Http.FAIL, "no such sub account");
            s.revokeToken(sub);
            b.link.drop(sub.uid);
            s.accounts.remove(sub.uid);
            return ok(null);
        });
        h.on(p + "getSubAccountToken", r -> {
            Store.Account sub = s.accounts.get(r.num("subAccountId", -1));
            if (sub == null || sub.parentUid != r.account.uid) return fail(Http.FAIL, "no such sub account");
            if (sub.token == null) s.issueToken(sub);
            return ok(b.accountJson(sub));
        });
        // a key for the QR-code login screen; net/AccountService.getLoginKey
        h.onOpen("/app/common/v1/getRandom", r -> {
            String key = s.newToken();
            s.loginKeys.put(key, System.currentTimeMillis());
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("random", key);
            return ok(d);
        });
    }

    /** A 0/1 switch (the form's state) kept on the account under key. */
    private static Http.Res setting(Http.Req r, String key) {
        r.account.ext.put(key, (int) r.num("state", 0));
        return ok(null);
    }

    /**
     * The fields as the app typed them: the login and register forms send them XORed with a key
     * from getRandom (unnamed.ByteXorCipher: UTF-8 XOR key, Base64). The key that turns every field
     * into printable text (the newest first) is used once and dropped; fields no key decodes are taken as sent.
     */
    static String[] plain(Store s, String... fields) {
        // newest key first: the app asks for a key just before it sends the fields
        for (String key : s.loginKeys.entrySet().stream().sorted(Map.Entry.<String, Long>comparingByValue().reversed()).map(Map.Entry::getKey).toList()) {
            String[] out = new String[fields.length];
            boolean all = true;
            for (int i = 0; i < fields.length && all; i++) {
                out[i] = unxor(fields[i], key);
                all = out[i] != null;
            }
            if (all) {
                s.loginKeys.remove(key);
                return out;
            }
        }
        return fields;
    }

    private static String unxor(String field, String key) {
        try {
            byte[] data = java.util.Base64.getDecoder().decode(field);
            byte[] k = key.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            for (int i = 0; i < data.length; i++) data[i] ^= k[i % k.length];
            String text = new String(data, java.nio.charset.StandardCharsets.UTF_8);
            for (char c : text.toCharArray()) if (c < 0x20 || c == 0xFFFD) return null;
            return text.isEmpty() && !field.isEmpty() ? null : text;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static boolean checkCode(Store s, String phone, String vcode) {
        String sent = s.vcodes.get(phone);
        return sent != null && sent.equals(vcode);
    }
}
