// Stand-in backend (stands in for the app's server): temporary-session QR codes ("user codes":
// create, update, bind, unbind, delete, details, state, list; read as entity/TempQrCode) and the
// end of a temporary chat (unnamed/UserApi setUserCode ... getUserCodeList, deleteChat); and the
// groups a group chat is held in (unnamed/GroupApi createGroup, getGroupInfo: addGroup, getGroup),
// whose members Store.groupMembers keeps for the link's fan-out.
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
        String g = "/app/userGroup/v1/";
        Map<Long, Map<String, Object>> groups = new java.util.concurrent.ConcurrentHashMap<>();
        long[] nextGroup = {1001};
        b.http.on(g + "addGroup", r -> {
            List<Long> uids = new ArrayList<>(List.of(r.account.uid));
            Object listed = r.str("userIds").isEmpty() ? null : Json.parse(r.str("userIds"));
            if (listed instanceof List) {
                for (Object o : (List<?>) listed) {
                    long uid = ((Number) o).longValue();
                    if (!b.store.accounts.containsKey(uid)) return fail(Http.FAIL, "no such user");
                    if (!uids.contains(uid)) uids.add(uid);
                }
            }
            Map<String, Object> grp = new LinkedHashMap<>();
            synchronized (groups) {
                grp.put("gId", nextGroup[0]++);
            }
            grp.put("name", r.str("groupName"));
            grp.put("icon", r.str("groupIcon"));
            grp.put("adminUserId", r.account.uid);
            grp.put("userId", r.account.uid);
            grp.put("anonymous", "1".equals(r.str("anonymous")));
            grp.put("createTime", System.currentTimeMillis());
            grp.put("state", 1);
            groups.put((Long) grp.get("gId"), grp);
            b.store.groupMembers.put((Long) grp.get("gId"), java.util.Collections.synchronizedList(uids));
            return ok(groupJson(b, grp, r.account.uid));
        });
        b.http.on(g + "getGroup", r -> {
            Map<String, Object> grp = groups.get(r.num("groupId", -1));
            return grp == null ? fail(Http.FAIL, "no such group") : ok(groupJson(b, grp, r.account.uid));
        });
        b.http.on(p + "deleteChat", r -> {
            long friend = r.num("friendUserId", -1);
            if (!b.store.accounts.containsKey(friend)) return fail(Http.FAIL, "no such user");
            return ok(null);
        });
    }

    /** A group as the app's GroupBean reads it: its members, and the asking account's membership. */
    private static Map<String, Object> groupJson(Backend b, Map<String, Object> grp, long uid) {
        Map<String, Object> d = new LinkedHashMap<>(grp);
        List<Object> members = new ArrayList<>();
        List<Long> uids = b.store.groupMembers.getOrDefault((Long) grp.get("gId"), List.of());
        int online = 0;
        synchronized (uids) {
            for (long member : uids) {
                Store.Account a = b.store.accounts.get(member);
                if (a == null) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("userId", a.uid);
                m.put("groupId", grp.get("gId"));
                m.put("nickName", a.nickName);
                m.put("icon", a.icon);
                m.put("state", 1);
                m.put("role", a.uid == (long) grp.get("adminUserId") ? 1 : 0);
                m.put("onlineState", b.link.isOnline(a.uid) ? 1 : 0);
                online += b.link.isOnline(a.uid) ? 1 : 0;
                members.add(m);
            }
            if (uids.contains(uid)) {
                Map<String, Object> ug = new LinkedHashMap<>();
                ug.put("userId", uid);
                ug.put("groupId", grp.get("gId"));
                ug.put("role", uid == (long) grp.get("adminUserId") ? 1 : 0);
                ug.put("state", 1);
                ug.put("msgTipState", 1);
                d.put("userGroup", ug);
            }
        }
        d.put("onlineNum", online);
        d.put("groupMembers", members);
        return d;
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
