// Stand-in backend (stands in for the app's server): the in-memory store that every route and
// the TCP link share. Other parts keep their own tables in maps of their own route files, keyed
// by account uid.
package backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class Store {

    /** One account; fields are those the app reads from the login/getAccount answer (AccountBean). */
    public static final class Account {
        public long uid;
        public long devid;
        public String phone;
        public String password;
        public String nickName;
        public String icon = "";
        public String signature = "";
        public int gender;
        public String region = "";
        public int seachSet = 1;
        public int friendSet = 1;
        public int userStatus = 1;
        public int disturbState;
        public long regTime;
        public long lastLoginTime;
        public String token;
        public long parentUid;   // for sub accounts: the owner
        public String deviceNum; // for sub accounts: the device it belongs to
        public final Map<String, Object> ext = new ConcurrentHashMap<>(); // values other parts keep
    }

    /** The app's assistant (小助手): every account's friend, the uid the app's own notices come from. */
    public static final long ASSISTANT = 1000;

    private final SecureRandom random = new SecureRandom();
    private final AtomicLong nextUid = new AtomicLong(10001);
    /** The next friendship record's id (StartRoutes gives one to each side of a friendship). */
    public final AtomicLong nextUfId = new AtomicLong(1);
    public final Map<Long, Account> accounts = new ConcurrentHashMap<>();
    public final Map<String, Account> byPhone = new ConcurrentHashMap<>();
    public final Map<String, Account> byToken = new ConcurrentHashMap<>();
    /** phone -> last verification code sent (printed on the console: there is no SMS here). */
    public final Map<String, String> vcodes = new ConcurrentHashMap<>();
    /** one-time tokens given by checkPhone for findPassword -> phone */
    public final Map<String, String> tempTokens = new ConcurrentHashMap<>();
    /** login keys handed out by getRandom */
    public final Map<String, Long> loginKeys = new ConcurrentHashMap<>();
    /** words the sensitive-word check and the app's fraud-word list use */
    public final List<String> fraudWords = new ArrayList<>(List.of("转账到安全账户", "刷单返利", "验证码给我"));
    /** wristband settings by kind ("A", "B", "C") */
    public final Map<String, Map<String, Object>> telphoneConfig = new ConcurrentHashMap<>();
    /** group id -> member uids (the groups part fills it; the link delivers ToGroup by it) */
    public final Map<Long, List<Long>> groupMembers = new ConcurrentHashMap<>();
    /** messages waiting for an account that was offline, by uid */
    public final Map<Long, List<byte[]>> offline = new ConcurrentHashMap<>();
    /** every message by session id (32 hex digits), so one can be asked for again */
    public final Map<String, byte[]> messages = new ConcurrentHashMap<>();
    /** each ClientReply an account sent, "uid session id": that it has a message complete */
    public final List<String> clientReplies = new java.util.concurrent.CopyOnWriteArrayList<>();

    public String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    public String newCode(int digits) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    public Store() {
        Account assistant = new Account();
        assistant.uid = ASSISTANT;
        assistant.devid = ASSISTANT;
        assistant.nickName = "小助手";
        assistant.regTime = System.currentTimeMillis();
        accounts.put(ASSISTANT, assistant);
    }

    public synchronized Account createAccount(String phone, String password, String nickName) {
        Account a = new Account();
        a.uid = nextUid.getAndIncrement();
        a.devid = a.uid;
        a.phone = phone;
        a.password = password;
        a.nickName = nickName;
        a.regTime = System.currentTimeMillis();
        accounts.put(a.uid, a);
        if (phone != null) byPhone.put(phone, a);
        // each account has the assistant for a friend from the start
        StartRoutes.agree(this, nextUfId, new LinkedHashMap<>(), a.uid, ASSISTANT);
        return a;
    }

    public synchronized String issueToken(Account a) {
        if (a.token != null) byToken.remove(a.token);
        a.token = newToken();
        a.lastLoginTime = System.currentTimeMillis();
        byToken.put(a.token, a);
        return a.token;
    }

    public synchronized void revokeToken(Account a) {
        if (a.token != null) byToken.remove(a.token);
        a.token = null;
    }

    public Account byToken(String token) {
        return token == null || token.isEmpty() ? null : byToken.get(token);
    }

    /** The account as the app's AccountBean reads it, with the link address it should connect to. */
    public Map<String, Object> accountJson(Account a, String tcpHost, int tcpPort) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uid", a.uid);
        m.put("devid", a.devid);
        m.put("nmId", String.valueOf(a.uid));   // the ID users see and search by
        m.put("phoneNum", a.phone);
        m.put("nickName", a.nickName);
        m.put("icon", a.icon);
        m.put("signature", a.signature);
        m.put("gender", a.gender);
        m.put("region", a.region);
        m.put("friendSet", a.friendSet);
        m.put("seachSet", a.seachSet);
        m.put("userStatus", a.userStatus);
        m.put("disturbState", a.disturbState);
        m.put("regTime", a.regTime);
        m.put("lastLoginTime", a.lastLoginTime);
        m.put("token", a.token);
        m.put("tcpUrl", tcpHost);
        m.put("tcpPort", String.valueOf(tcpPort));
        m.putAll(a.ext);
        return m;
    }

    /** pairing codes a 4G device shows -> its device number (the device asks for one, accounts part) */
    public final Map<String, String> pairingCodes = new ConcurrentHashMap<>();
    /** QR-code logins authorized by a scan: the screen's key (u) -> the answer its socket gets */
    public final Map<String, Map<String, Object>> qrLogins = new ConcurrentHashMap<>();
    /** WeChat bindings by uid: tId, nickName, followAccount and the notify switches */
    public final Map<Long, Map<String, Object>> wechat = new ConcurrentHashMap<>();

    /** The account of the device with this number, made when the server first meets it. */
    public synchronized Account deviceAccount(String deviceNum) {
        for (Account a : accounts.values()) {
            if (deviceNum.equals(a.deviceNum)) return a;
        }
        Account a = createAccount(null, null, deviceNum);
        a.deviceNum = deviceNum;
        return a;
    }
    /** uid -> friend uid -> the friendship as the app's UserFriendBean reads it (state 1 = friend) */
    public final Map<Long, Map<Long, Map<String, Object>>> friends = new ConcurrentHashMap<>();
    /** uid asked -> uid asking -> the friend request (state 0) */
    public final Map<Long, Map<Long, Map<String, Object>>> applies = new ConcurrentHashMap<>();
    /** group id -> the group's own fields as the app's GroupBean reads them (ContactsRoutes) */
    public final Map<Long, Map<String, Object>> groups = new ConcurrentHashMap<>();
    /** group id -> member uid -> that member's row (UserGroupBean / GroupMemberBean), state 0 = waiting for audit */
    public final Map<Long, Map<Long, Map<String, Object>>> groupUsers = new ConcurrentHashMap<>();
    /** uid -> that account's contact label names */
    public final Map<Long, List<String>> labels = new ConcurrentHashMap<>();
    /** the regions the country picker lists: region code, area code, Chinese and English name */
    public final List<String[]> regions = new java.util.concurrent.CopyOnWriteArrayList<>(List.of(
            new String[]{"cn", "+86", "中国大陆", "China"},
            new String[]{"us", "+1", "美国", "United States"},
            new String[]{"gb", "+44", "英国", "United Kingdom"}));
    /** temporary tokens a mail password reset gives (checkMail) -> the mail account, taken by findPassword */
    public final Map<String, Account> mailTempTokens = new ConcurrentHashMap<>();
    /** 1 while this server sends verification codes by mail (the picker offers mail login then) */
    public volatile int offOnSendMail = 1;
    /** device number -> what that device reported of itself: deviceName (its model), deviceVersion (SoundboxRoutes) */
    public final Map<String, Map<String, Object>> deviceInfo = new ConcurrentHashMap<>();
}
