// Stand-in backend (stands in for the app's server): the contacts part's calls - finding users,
// friend requests refused or dropped, a friend's details, alias, description, top/tip flags, the
// friend chat's settings, blacklist and removal, a sub-account's request from a name card
// (unnamed/UserApi); contact labels (/app/label/v1, unnamed/AccountApi); phone contacts that have
// an account (getMailList) and requests to them (addMailFriend); groups - create, details, list,
// members added and removed, name, intro, own nickname and card, the group page's switches,
// silenced members, admins and owner, password, join by password or QR code with the owner's
// audit, quit and disband (/app/userGroup/v1, unnamed/GroupApi). Friends live in
// Store.friends / applies (StartRoutes adds and agrees), groups in Store.groups / groupUsers,
// with Store.groupMembers kept as the link's delivery list.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import static backend.Http.fail;
import static backend.Http.ok;

public final class ContactsRoutes {

    private ContactsRoutes() {
    }

    public static void register(Backend b) {
        Store s = b.store;
        Http h = b.http;
        String u = "/app/user/v1/";
        String g = "/app/userGroup/v1/";
        AtomicLong nextGroupId = new AtomicLong(20001);
        AtomicLong nextUgId = new AtomicLong(1);

        // ---- friends ----
        h.on(u + "getUsers2NotFriend", r -> {
            String key = r.str("key").trim();
            if (key.isEmpty()) return fail(Http.FAIL, "key is empty");
            Map<Long, Map<String, Object>> mine = s.friends.getOrDefault(r.account.uid, Map.of());
            List<Object> l = new ArrayList<>();
            for (Store.Account a : s.accounts.values()) {
                if (a.uid == r.account.uid || mine.containsKey(a.uid) || a.seachSet == 0) continue;
                if (key.equals(a.phone) || key.equals(String.valueOf(a.uid))
                        || (a.nickName != null && a.nickName.contains(key))) {
                    l.add(StartRoutes.userJson(b, a, null));
                }
            }
            return ok(l);
        });
        h.on(u + "reject2FriendApply", r -> {
            Map<String, Object> f = s.applies.getOrDefault(r.account.uid, Map.of()).get(r.num("friendUserId", -1));
            if (f == null) return fail(Http.FAIL, "no such request");
            f.put("state", 2);
            f.put("rejectTime", System.currentTimeMillis());
            return ok(null);
        });
        h.on(u + "del2FriendApply", r -> {
            if (s.applies.getOrDefault(r.account.uid, new ConcurrentHashMap<>()).remove(r.num("friendUserId", -1)) == null) {
                return fail(Http.FAIL, "no such request");
            }
            return ok(null);
        });
        h.on(u + "getUser", r -> {
            Store.Account a = s.accounts.get(r.num("friendUserId", -1));
            if (a == null) return fail(Http.FAIL, "no such user");
            // The friendship, else a request between the two: applyType 0 when the other asked, 1 when one asked him.
            Map<String, Object> f = s.friends.getOrDefault(r.account.uid, Map.of()).get(a.uid);
            int applyType = 0;
            if (f == null) f = s.applies.getOrDefault(r.account.uid, Map.of()).get(a.uid);
            if (f == null) {
                f = s.applies.getOrDefault(a.uid, Map.of()).get(r.account.uid);
                applyType = 1;
            }
            if (f != null) {
                f = new LinkedHashMap<>(f);
                f.putIfAbsent("labelNames", "");   // a friend with no labels has an empty list of them
                if (!f.get("state").equals(1)) f.put("applyType", applyType);
            } else {
                // no friendship or request yet: the SOS and chat screens read a record; state -1 (none of
                // 0 asked, 1 friends, 2 refused, 3 removed) is what the app's pages show an add button for
                f = new LinkedHashMap<>(Map.of("ufId", 0, "userId", r.account.uid, "friendUserId", a.uid, "state", -1));
            }
            return ok(StartRoutes.userJson(b, a, f));
        });
        h.on(u + "setAliasName2Friend", r -> friendSet(s, r, "aliasName", r.str("aliasName")));
        h.on(u + "setDescriptionFriend", r -> friendSet(s, r, "describe", r.str("describe")));
        h.on(u + "setTop2User", r -> friendSet(s, r, "topSet", r.num("state", 0) == 1));
        h.on(u + "setMsgTip", r -> friendSet(s, r, "msgTipSet", r.num("state", 0) == 1));
        // What the friend chat's settings (FriendChatSetActivity) let this friend see and do; hours as
        // "8-18", weeks as the list's text ("[1, 3]"), minutes as text.
        h.on(u + "setDisplayPosition", r -> friendSet(s, r, "displayPosition", r.num("displayPosition", 0) == 1,
                "displayPositionTime", r.form.get("displayPositionTime"), "displayPositionWeek", r.form.get("displayPositionWeek")));
        h.on(u + "setMotionTrajectory", r -> friendSet(s, r, "motionTrajectory", r.num("motionTrajectory", 0) == 1,
                "motionTrajectoryTime", r.form.get("motionTrajectoryTime"), "motionTrajectoryWeek", r.form.get("motionTrajectoryWeek")));
        h.on(u + "setUserUnidChannel", r -> friendSet(s, r, "unidChannel", r.num("unidChannelState", 0) == 1,
                "unidChannelTime", r.str("invalidTime")));
        // The one-way channel the friend (userId) gave this account, as FriendChatActivity reads it: absent when none.
        h.on(u + "getUserUnidChannel", r -> {
            Map<String, Object> theirs = s.friends.getOrDefault(r.num("userId", -1), Map.of()).get(r.account.uid);
            if (theirs == null || !Boolean.TRUE.equals(theirs.get("unidChannel"))) return ok(Map.of());
            return ok(Map.of("unidChannel", true, "unidChannelTime", theirs.get("unidChannelTime")));
        });
        // Burn after reading: one's own side, and the friend's record of it.
        h.on(u + "setSnapChat", r -> {
            int on = (int) r.num("isSnapChat", 0);
            Http.Res res = friendSet(s, r, "userToFriendSnapChat", on);
            Map<String, Object> theirs = s.friends.getOrDefault(r.num("friendUserId", -1), Map.of()).get(r.account.uid);
            if (res.code == Http.OK && theirs != null) theirs.put("friendToUserSnapChat", on);
            return res;
        });
        h.on(u + "setUserLabel", r -> {
            List<String> names = strings(r.str("labelNames"));
            List<String> labels = s.labels.computeIfAbsent(r.account.uid, k -> new ArrayList<>());
            synchronized (labels) {
                for (String n : names) if (!labels.contains(n)) labels.add(n);
            }
            return friendSet(s, r, "labelNames", String.join(",", names));
        });
        h.on(u + "delFriend", r -> {
            long other = r.num("friendUserId", -1);
            if (!unfriend(s, r.account.uid, other)) return fail(Http.FAIL, "not friends");
            return ok(null);
        });
        h.on(u + "delFriends", r -> {
            for (Object id : (List<?>) Json.parse(r.str("friendUserIds").isEmpty() ? "[]" : r.str("friendUserIds"))) {
                unfriend(s, r.account.uid, ((Number) id).longValue());
            }
            return ok(null);
        });
        h.on(u + "addBlack2Friend", r -> black(s, r, true));
        h.on(u + "rmBlack2Friend", r -> black(s, r, false));
        h.on(u + "blackList2Friend", r -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> f : s.friends.getOrDefault(r.account.uid, Map.of()).values()) {
                Store.Account a = s.accounts.get((Long) f.get("friendUserId"));
                if (a != null && Boolean.TRUE.equals(f.get("black2Friend"))) l.add(StartRoutes.userJson(b, a, f));
            }
            return ok(l);
        });
        // The phone's contacts that have an account here, by phone number.
        h.on(u + "getMailList", r -> {
            List<Object> l = new ArrayList<>();
            for (String phone : strings(r.str("phoneNums"))) {
                Store.Account a = s.byPhone.get(phone.replaceAll("[^0-9+]", ""));
                if (a != null && a.uid != r.account.uid) {
                    l.add(StartRoutes.userJson(b, a, s.friends.getOrDefault(r.account.uid, Map.of()).get(a.uid)));
                }
            }
            return ok(l);
        });
        // A friend request to each of those phone contacts (as apply2AddFriend; their own ufId range).
        // One whose friend setting asks no verification (friendSet 0) is a friend at once; the answer
        // lists those (the app opens a chat with each), the others' requests wait.
        AtomicLong nextMailUfId = new AtomicLong(1000001);
        h.on(u + "addMailFriend", r -> {
            List<Object> l = new ArrayList<>();
            for (Long uid : longs(r.str("friendUserIds"))) {
                Store.Account to = s.accounts.get(uid);
                if (to == null || to.uid == r.account.uid || s.friends.getOrDefault(r.account.uid, Map.of()).containsKey(uid)) continue;
                StartRoutes.apply(s, nextMailUfId.getAndIncrement(), r.account, to, "", 0, "");
                if (to.friendSet != 0) continue;
                StartRoutes.agree(s, nextMailUfId, s.applies.get(to.uid).remove(r.account.uid), to.uid, r.account.uid);
                l.add(StartRoutes.userJson(b, to, s.friends.get(r.account.uid).get(to.uid)));
            }
            return ok(l);
        });
        // A name card shared with a chat (ChatTrans2OtherActivity): when the card is one of this
        // account's sub-accounts and the chat another, the first asks the second to be friends.
        h.on(u + "subToSub", r -> {
            Store.Account from = s.accounts.get(r.num("fromUid", -1));
            Store.Account to = s.accounts.get(r.num("toUid", -1));
            if (from == null || to == null || from.parentUid != r.account.uid || to.parentUid != r.account.uid || from == to) {
                return fail(Http.FAIL, "not two of your sub accounts");
            }
            if (s.friends.getOrDefault(from.uid, Map.of()).containsKey(to.uid)) return fail(Http.FAIL, "already friends");
            StartRoutes.apply(s, nextMailUfId.getAndIncrement(), from, to, "", 0, "");
            return ok(null);
        });

        // ---- labels: names per account; a friend's labels are on the friendship (labelNames) ----
        String lp = "/app/label/v1/";
        h.on(lp + "getLabels", r -> {
            List<String> labels = s.labels.computeIfAbsent(r.account.uid, k -> new ArrayList<>());
            synchronized (labels) {
                return ok(new ArrayList<>(labels));
            }
        });
        h.on(lp + "insertLabel", r -> {
            String name = r.str("labelName").trim();
            if (name.isEmpty()) return fail(Http.FAIL, "label name empty");
            List<String> labels = s.labels.computeIfAbsent(r.account.uid, k -> new ArrayList<>());
            synchronized (labels) {
                if (labels.contains(name)) return fail(Http.FAIL, "label exists");
                labels.add(name);
            }
            return ok(null);
        });
        h.on(lp + "delLabel", r -> {
            String name = r.str("labelName");
            List<String> labels = s.labels.computeIfAbsent(r.account.uid, k -> new ArrayList<>());
            synchronized (labels) {
                if (!labels.remove(name)) return fail(Http.FAIL, "no such label");
            }
            for (Map<String, Object> f : s.friends.getOrDefault(r.account.uid, Map.of()).values()) {
                List<String> names = labelsOf(f);
                if (names.remove(name)) f.put("labelNames", String.join(",", names));
            }
            return ok(null);
        });
        // Renames a label (or makes it, with no old name) and gives it exactly these friends.
        h.on(lp + "editLabel", r -> {
            String old = r.str("oldLabelName");
            String name = r.str("labelName").trim();
            if (name.isEmpty()) return fail(Http.FAIL, "label name empty");
            List<String> labels = s.labels.computeIfAbsent(r.account.uid, k -> new ArrayList<>());
            synchronized (labels) {
                if (!name.equals(old) && labels.contains(name)) return fail(Http.FAIL, "label exists");
                int i = labels.indexOf(old);
                if (i >= 0) labels.set(i, name);
                else labels.add(name);
            }
            List<Long> ids = new ArrayList<>();
            for (Object id : (List<?>) Json.parse(r.str("userIds").isEmpty() ? "[]" : r.str("userIds"))) {
                ids.add(((Number) id).longValue());
            }
            for (Map<String, Object> f : s.friends.getOrDefault(r.account.uid, Map.of()).values()) {
                List<String> names = labelsOf(f);
                names.remove(old);
                names.remove(name);
                if (ids.contains((Long) f.get("friendUserId"))) names.add(name);
                f.put("labelNames", String.join(",", names));
            }
            return ok(null);
        });

        // ---- groups ----
        h.on(g + "addGroup", r -> {
            List<Long> ids = longs(r.str("userIds"));
            Map<?, ?> roles = r.str("userRoles").isEmpty() ? Map.of() : (Map<?, ?>) Json.parse(r.str("userRoles"));
            ids.remove(r.account.uid);
            if (ids.isEmpty()) return fail(Http.FAIL, "no members chosen");
            long id = nextGroupId.getAndIncrement();
            boolean anonymous = "1".equals(r.str("anonymous"));
            String name = r.str("groupName").trim();
            if (name.isEmpty()) {
                List<String> nicks = new ArrayList<>(List.of(r.account.nickName));
                for (Long uid : ids.subList(0, Math.min(2, ids.size()))) {
                    Store.Account a = s.accounts.get(uid);
                    if (a != null) nicks.add(a.nickName);
                }
                name = String.join("、", nicks);
            }
            Map<String, Object> gr = new ConcurrentHashMap<>();
            gr.put("userId", r.account.uid);
            gr.put("adminUserId", r.account.uid);
            gr.put("name", name);
            gr.put("icon", r.str("groupIcon"));
            gr.put("intro", "");
            gr.put("commandName", "");
            gr.put("createTime", System.currentTimeMillis() / 1000);   // seconds, as the group screens read it
            gr.put("state", 1);
            gr.put("anonymous", anonymous);
            gr.put("auditState", 0);
            s.groups.put(id, gr);
            s.groupUsers.put(id, new ConcurrentHashMap<>());
            s.groupMembers.put(id, new ArrayList<>());
            join(s, nextUgId, id, r.account.uid, anonymous ? 1 : 0, 0, 1);
            for (Long uid : ids) {
                if (!s.accounts.containsKey(uid)) continue;
                Object role = roles.get(String.valueOf(uid));
                join(s, nextUgId, id, uid, role instanceof Number ? ((Number) role).intValue() : 0, r.account.uid, 1);
            }
            return ok(groupJson(b, id, r.account.uid));
        });
        // Anyone may look a group up (a scanned QR code names a group one is not in yet).
        h.on(g + "getGroup", r -> {
            long id = r.num("groupId", -1);
            if (!s.groups.containsKey(id)) return fail(Http.FAIL, "no such group");
            return ok(groupJson(b, id, r.account.uid));
        });
        h.on(g + "getList", r -> {
            List<Object> l = new ArrayList<>();
            for (Long id : s.groups.keySet()) {
                Map<String, Object> row = s.groupUsers.getOrDefault(id, Map.of()).get(r.account.uid);
                if (row == null || !row.get("state").equals(1)) continue;
                if (r.num("addressBookState", 0) == 1 && !row.get("addressBookState").equals(1)) continue;
                l.add(groupJson(b, id, r.account.uid));
            }
            return ok(l);
        });
        // Members add friends; in a group under audit those a non-manager adds wait for the owner.
        h.on(g + "addUsers", r -> {
            long id = r.num("groupId", -1);
            Map<String, Object> me = member(s, id, r.account.uid);
            if (me == null) return fail(Http.FAIL, "not a member");
            List<Long> ids = longs(r.str("userIds"));
            Map<?, ?> roles = r.str("userRoles").isEmpty() ? Map.of() : (Map<?, ?>) Json.parse(r.str("userRoles"));
            int state = s.groups.get(id).get("auditState").equals(1) && !manager(s, id, r.account.uid) ? 0 : 1;
            for (Long uid : ids) {
                if (member(s, id, uid) != null) return fail(Http.FAIL, "already a member");
                if (!s.accounts.containsKey(uid)) return fail(Http.FAIL, "no such user");
            }
            for (Long uid : ids) {
                Object role = roles.get(String.valueOf(uid));
                join(s, nextUgId, id, uid, role instanceof Number ? ((Number) role).intValue() : 0, r.account.uid, state);
            }
            return ok(groupJson(b, id, r.account.uid));
        });
        h.on(g + "delUsers", r -> {
            long id = r.num("groupId", -1);
            if (!manager(s, id, r.account.uid)) return fail(Http.FAIL, "only managers remove members");
            List<Long> ids = longs(r.str("userIds"));
            for (Long uid : ids) {
                if (member(s, id, uid) == null) return fail(Http.FAIL, "not a member");
                if (s.groups.get(id).get("adminUserId").equals(uid)) return fail(Http.FAIL, "the owner cannot be removed");
            }
            for (Long uid : ids) leave(s, id, uid);
            return ok(null);
        });
        h.on(g + "update2GroupName", r -> groupSet(s, r, "name", r.str("name").trim(), true));
        h.on(g + "update2GroupIntro", r -> groupSet(s, r, "intro", r.str("intro"), false));
        h.on(g + "setAuditMessage", r -> {
            if (!manager(s, r.num("groupId", -1), r.account.uid)) return fail(Http.FAIL, "only managers");
            return groupSet(s, r, "auditState", (int) r.num("state", 0), false);
        });
        h.on(g + "setNickname", r -> memberSet(s, r, "nickName", r.str("nickname")));
        h.on(g + "update2GroupRemark", r -> memberSet(s, r, "groupUserRemark", r.str("remark")));
        h.on(g + "setTopSet", r -> memberSet(s, r, "topSetState", (int) r.num("state", 0)));
        h.on(g + "setMsgTip", r -> memberSet(s, r, "msgTipState", (int) r.num("state", 0)));
        h.on(g + "setAddressBook", r -> memberSet(s, r, "addressBookState", (int) r.num("state", 0)));
        // The group page's switches (GroupInfoActivity); msgVoiceState 0 plays voice messages as they come.
        h.on(g + "setTtsState", r -> memberSet(s, r, "ttsState", (int) r.num("state", 0)));
        h.on(g + "setVoiceMsgTip", r -> memberSet(s, r, "msgVoiceState", (int) r.num("state", 0)));
        h.on(g + "setShareLocation", r -> memberSet(s, r, "shareLocationState", (int) r.num("state", 0)));
        // Managers' switches: the management function, and the notice when members' Bluetooth devices
        // (these models, a comma list) go off.
        h.on(g + "setAutoRec", r -> {
            if (!manager(s, r.num("groupId", -1), r.account.uid)) return fail(Http.FAIL, "only managers");
            return groupSet(s, r, "startState", (int) r.num("state", 0), false);
        });
        h.on(g + "setBleOffNotice", r -> {
            if (!manager(s, r.num("groupId", -1), r.account.uid)) return fail(Http.FAIL, "only managers");
            if (r.num("state", 0) == 1) s.groups.get(r.num("groupId", -1)).put("bleDeviceModel", r.str("model"));
            return groupSet(s, r, "bleOffIsNotice", (int) r.num("state", 0), false);
        });
        // Managers silence members (userState 1): userIds lists all who are silenced now (SelectAtUserActivity).
        h.on(g + "setShutupMembers", r -> {
            long id = r.num("groupId", -1);
            if (!manager(s, id, r.account.uid)) return fail(Http.FAIL, "only managers");
            return markMembers(s, id, r.str("userIds"), "userState");
        });
        // The owner names the admins (userIds, all of them) and may hand the group to another member.
        h.on(g + "setPrivilegeMembers", r -> {
            long id = r.num("groupId", -1);
            if (!owner(s, id, r.account.uid)) return fail(Http.FAIL, "only the owner");
            return markMembers(s, id, r.str("userIds"), "userManagerState");
        });
        h.on(g + "update2GroupAdminUserId", r -> {
            long id = r.num("groupId", -1);
            if (!owner(s, id, r.account.uid)) return fail(Http.FAIL, "only the owner");
            if (member(s, id, r.num("userId", -1)) == null) return fail(Http.FAIL, "not a member");
            s.groups.get(id).put("adminUserId", r.num("userId", -1));
            return ok(null);
        });
        // A group password (six digits, one per group) that others join by.
        h.on(g + "generateGroupCommand", r -> {
            long id = r.num("groupId", -1);
            if (!manager(s, id, r.account.uid)) return fail(Http.FAIL, "only managers");
            Map<String, Object> gr = s.groups.get(id);
            synchronized (gr) {
                if (!"".equals(gr.get("commandName"))) return fail(Http.FAIL, "the group has a password");
                String code;
                do {
                    code = s.newCode(6);
                } while (byCommand(s, code) != null);
                gr.put("commandName", code);
            }
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("commandName", gr.get("commandName"));
            return ok(d);
        });
        h.on(g + "getGroupByCommand", r -> {
            Long id = byCommand(s, r.str("commandName"));
            if (id == null) return fail(Http.FAIL, "no group has this password");
            return ok(groupJson(b, id, r.account.uid));
        });
        h.on(g + "joinGroupByCommand", r -> {
            Long id = byCommand(s, r.str("commandName"));
            if (id == null) return fail(Http.FAIL, "no group has this password");
            return joinBy(b, nextUgId, id, r, 0);
        });
        // By QR code: a group under audit puts the request in getJoinApplies for its owner.
        h.on(g + "applyJoinGroup", r -> {
            long id = r.num("groupId", -1);
            if (!s.groups.containsKey(id)) return fail(Http.FAIL, "no such group");
            return joinBy(b, nextUgId, id, r, r.num("inviterId", 0));
        });
        h.on(g + "getJoinApplies", r -> {
            long id = r.num("groupId", -1);
            if (!manager(s, id, r.account.uid)) return fail(Http.FAIL, "only managers");
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> row : s.groupUsers.get(id).values()) {
                if (row.get("state").equals(0)) l.add(memberJson(b, row));
            }
            return ok(l);
        });
        h.on(g + "auditJoin", r -> {
            boolean accept = "1".equals(r.str("state"));
            for (Long ugId : longs(r.str("ugIds"))) {
                for (Map.Entry<Long, Map<Long, Map<String, Object>>> e : s.groupUsers.entrySet()) {
                    for (Map<String, Object> row : e.getValue().values()) {
                        if (!row.get("ugId").equals(ugId) || !row.get("state").equals(0)) continue;
                        if (!manager(s, e.getKey(), r.account.uid)) return fail(Http.FAIL, "only managers");
                        if (accept) {
                            row.put("state", 1);
                            List<Long> uids = s.groupMembers.get(e.getKey());
                            synchronized (uids) {
                                uids.add((Long) row.get("userId"));
                            }
                        } else {
                            e.getValue().remove((Long) row.get("userId"));
                        }
                    }
                }
            }
            return ok(null);
        });
        // The owner cannot quit (he disbands); anyone else leaves.
        h.on(g + "quitGroup", r -> {
            long id = r.num("groupId", -1);
            if (member(s, id, r.account.uid) == null) return fail(Http.FAIL, "not a member");
            if (s.groups.get(id).get("adminUserId").equals(r.account.uid)) return fail(Http.FAIL, "the owner disbands the group");
            leave(s, id, r.account.uid);
            return ok(null);
        });
        h.on(g + "disbandGroup", r -> {
            long id = r.num("groupId", -1);
            Map<String, Object> gr = s.groups.get(id);
            if (gr == null || !gr.get("adminUserId").equals(r.account.uid)) return fail(Http.FAIL, "only the owner disbands");
            s.groups.remove(id);
            s.groupUsers.remove(id);
            s.groupMembers.remove(id);
            return ok(null);
        });
    }

    /** Values (key, value, key, value, ...) kept on one's own record of the friendship. */
    private static Http.Res friendSet(Store s, Http.Req r, Object... keysAndValues) {
        long other = r.num("friendUserId", r.num("userId", -1));
        Map<String, Object> f = s.friends.getOrDefault(r.account.uid, Map.of()).get(other);
        if (f == null) return fail(Http.FAIL, "not friends");
        for (int i = 0; i < keysAndValues.length; i += 2) f.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return ok(null);
    }

    private static boolean unfriend(Store s, long uid, long other) {
        boolean was = s.friends.getOrDefault(uid, new ConcurrentHashMap<>()).remove(other) != null;
        s.friends.getOrDefault(other, new ConcurrentHashMap<>()).remove(uid);
        return was;
    }

    /** Blacklisting marks both sides: black2Friend on one's own record, black2User on the other's. */
    private static Http.Res black(Store s, Http.Req r, boolean on) {
        long other = r.num("friendUserId", -1);
        Map<String, Object> mine = s.friends.getOrDefault(r.account.uid, Map.of()).get(other);
        if (mine == null) return fail(Http.FAIL, "not friends");
        mine.put("black2Friend", on);
        Map<String, Object> theirs = s.friends.getOrDefault(other, Map.of()).get(r.account.uid);
        if (theirs != null) theirs.put("black2User", on);
        return ok(null);
    }

    private static List<String> labelsOf(Map<String, Object> f) {
        List<String> l = new ArrayList<>();
        Object v = f.get("labelNames");
        if (v instanceof String && !((String) v).isEmpty()) l.addAll(List.of(((String) v).split(",")));
        return l;
    }

    /** A JSON list of strings as the app sends it (JsonUtil.toJson), or a comma-joined text. */
    private static List<String> strings(String text) {
        List<String> l = new ArrayList<>();
        if (text.trim().startsWith("[")) {
            for (Object o : (List<?>) Json.parse(text)) l.add(String.valueOf(o));
        } else if (!text.isEmpty()) {
            l.addAll(List.of(text.split(",")));
        }
        return l;
    }

    private static List<Long> longs(String text) {
        List<Long> l = new ArrayList<>();
        for (String v : strings(text)) l.add(Long.parseLong(v.trim()));
        return l;
    }

    private static Map<String, Object> member(Store s, long id, long uid) {
        Map<String, Object> row = s.groupUsers.getOrDefault(id, Map.of()).get(uid);
        return row != null && row.get("state").equals(1) ? row : null;
    }

    /** key is 1 on the group's rows of the members userIds lists, 0 on the others. */
    private static Http.Res markMembers(Store s, long id, String userIds, String key) {
        List<Long> ids = longs(userIds);
        for (Map<String, Object> row : s.groupUsers.get(id).values()) row.put(key, ids.contains((Long) row.get("userId")) ? 1 : 0);
        return ok(null);
    }

    private static boolean owner(Store s, long id, long uid) {
        return member(s, id, uid) != null && s.groups.get(id).get("adminUserId").equals(uid);
    }

    private static boolean manager(Store s, long id, long uid) {
        Map<String, Object> row = member(s, id, uid);
        return row != null && (s.groups.get(id).get("adminUserId").equals(uid) || row.get("userManagerState").equals(1));
    }

    private static void join(Store s, AtomicLong nextUgId, long id, long uid, int role, long inviter, int state) {
        Map<String, Object> row = new ConcurrentHashMap<>();
        row.put("ugId", nextUgId.getAndIncrement());
        row.put("userId", uid);
        row.put("groupId", id);
        row.put("role", role);
        row.put("nickName", "");
        row.put("groupUserRemark", "");
        row.put("joinTime", System.currentTimeMillis());
        row.put("state", state);
        row.put("userState", 0);   // 1: silenced (setShutupMembers)
        row.put("userManagerState", 0);
        row.put("inviteUserId", inviter);
        row.put("topSetState", 0);
        row.put("msgTipState", 1);
        row.put("addressBookState", 1);
        row.put("autoRecState", 1);
        s.groupUsers.get(id).put(uid, row);
        if (state == 1) {
            List<Long> uids = s.groupMembers.get(id);
            synchronized (uids) {
                uids.add(uid);
            }
        }
    }

    private static void leave(Store s, long id, long uid) {
        s.groupUsers.get(id).remove(uid);
        List<Long> uids = s.groupMembers.get(id);
        synchronized (uids) {
            uids.remove(uid);
        }
    }

    private static Http.Res joinBy(Backend b, AtomicLong nextUgId, long id, Http.Req r, long inviter) {
        Store s = b.store;
        if (s.groupUsers.get(id).containsKey(r.account.uid)) return fail(Http.FAIL, "already a member or waiting");
        int state = s.groups.get(id).get("auditState").equals(1) ? 0 : 1;
        join(s, nextUgId, id, r.account.uid, (int) r.num("role", 0), inviter, state);
        return ok(groupJson(b, id, r.account.uid));
    }

    private static Long byCommand(Store s, String command) {
        if (command.isEmpty()) return null;
        for (Map.Entry<Long, Map<String, Object>> e : s.groups.entrySet()) {
            if (command.equals(e.getValue().get("commandName"))) return e.getKey();
        }
        return null;
    }

    private static Http.Res groupSet(Store s, Http.Req r, String key, Object value, boolean required) {
        long id = r.num("groupId", -1);
        if (member(s, id, r.account.uid) == null) return fail(Http.FAIL, "not a member");
        if (required && "".equals(value)) return fail(Http.FAIL, key + " empty");
        s.groups.get(id).put(key, value);
        return ok(null);
    }

    private static Http.Res memberSet(Store s, Http.Req r, String key, Object value) {
        Map<String, Object> row = member(s, r.num("groupId", -1), r.account.uid);
        if (row == null) return fail(Http.FAIL, "not a member");
        row.put(key, value);
        return ok(null);
    }

    /** A member as the app's GroupMemberBean reads it: the account's name and icon with its row. */
    static Map<String, Object> memberJson(Backend b, Map<String, Object> row) {
        Map<String, Object> m = new LinkedHashMap<>(row);
        Store.Account a = b.store.accounts.get((Long) row.get("userId"));
        m.put("userNickName", row.get("nickName"));
        m.put("nickName", a == null ? "" : a.nickName);
        m.put("icon", a == null ? "" : a.icon);
        m.put("gender", a == null ? 0 : a.gender);
        m.put("onlineState", b.link.isOnline((Long) row.get("userId")) ? 1 : 0);
        Store.Account inviter = b.store.accounts.get((Long) row.get("inviteUserId"));
        m.put("inviteUserName", inviter == null ? "" : inviter.nickName);
        return m;
    }

    /** The group as the app's GroupBean reads it, with its members and the asking account's row. */
    static Map<String, Object> groupJson(Backend b, long id, long forUid) {
        Map<String, Object> gr = new LinkedHashMap<>(b.store.groups.get(id));
        gr.put("gId", id);
        List<Object> members = new ArrayList<>();
        int online = 0;
        for (Map<String, Object> row : b.store.groupUsers.get(id).values()) {
            if (!row.get("state").equals(1)) continue;
            Map<String, Object> m = memberJson(b, row);
            online += (Integer) m.get("onlineState");
            members.add(m);
        }
        gr.put("groupMembers", members);
        gr.put("onlineNum", online);
        Map<String, Object> mine = b.store.groupUsers.get(id).get(forUid);
        gr.put("userGroup", mine == null ? null : new LinkedHashMap<>(mine));
        return gr;
    }
}
