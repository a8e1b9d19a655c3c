// Stand-in backend (stands in for the app's server): the TCP link that network/NetWorkerService
// keeps through the native library libEvdenexNetLink (src/main/c). Frames both ways:
// uint32 length (big endian; type byte + body), uint8 type, body.
//   1 LOGIN (uint64 uid, token)  2 LOGIN_ACK (0 ok, 1 token refused)  3 DATA (Payload.EvdenexMsg)
//   4 PING  5 PONG
// A DATA message for a user (or each member of a group) goes to that account's open links, or
// waits in the store until the account asks for its history (RequestHistory). The last part of a
// user/group message is acknowledged to its sender with a ServerReply of the same session id.
package backend;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Link {

    public static final int LOGIN = 1, LOGIN_ACK = 2, DATA = 3, PING = 4, PONG = 5;

    /** One logged-in connection. */
    public final class Session {
        final Socket socket;
        final DataOutputStream out;
        Store.Account account;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        public synchronized boolean send(int type, byte[] body) {
            try {
                out.writeInt(body.length + 1);
                out.writeByte(type);
                out.write(body);
                out.flush();
                return true;
            } catch (IOException e) {
                close();
                return false;
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private final Store store;
    private final Map<Long, List<Session>> online = new ConcurrentHashMap<>();
    private ServerSocket server;

    public Link(Store store) {
        this.store = store;
    }

    public void start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::acceptLoop, "link-accept");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    public boolean isOnline(long uid) {
        List<Session> l = online.get(uid);
        return l != null && !l.isEmpty();
    }

    /** Closes every link of an account (after logout or a new login elsewhere). */
    public void drop(long uid) {
        List<Session> l = online.remove(uid);
        if (l != null) for (Session s : l) s.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "link-" + s.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!server.isClosed()) e.printStackTrace();
            }
        }
    }

    private void serve(Socket socket) {
        Session session = null;
        try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
            session = new Session(socket);
            while (true) {
                int len = in.readInt();
                if (len < 1 || len > 16 * 1024 * 1024) break;
                int type = in.readUnsignedByte();
                byte[] body = new byte[len - 1];
                in.readFully(body);
                if (type == LOGIN) {
                    if (!login(session, body)) break;
                } else if (type == PING) {
                    session.send(PONG, new byte[0]);
                } else if (type == DATA && session.account != null) {
                    onData(session, Proto.parse(body), body);
                }
            }
        } catch (IOException e) {
            // link closed
        } finally {
            if (session != null) {
                session.close();
                if (session.account != null) {
                    List<Session> l = online.get(session.account.uid);
                    if (l != null) l.remove(session);
                    System.out.println("[link] " + session.account.uid + " offline");
                }
            }
        }
    }

    private boolean login(Session session, byte[] body) {
        String token = new String(body, 8, body.length - 8, StandardCharsets.UTF_8);
        Store.Account a = store.byToken(token);
        if (a == null) {
            session.send(LOGIN_ACK, new byte[]{1});
            System.out.println("[link] login refused");
            return false;
        }
        session.account = a;
        online.computeIfAbsent(a.uid, k -> new CopyOnWriteArrayList<>()).add(session);
        session.send(LOGIN_ACK, new byte[]{0});
        System.out.println("[link] " + a.uid + " online");
        return true;
    }

    private void onData(Session from, Proto m, byte[] raw) {
        long uid = from.account.uid;
        System.out.println("[link] " + uid + " -> type " + m.targetType + " id " + m.targetId
                + " payload " + m.payloadType + " session " + sessionId(m));
        switch (m.targetType) {
            case Proto.TO_USER:
            case Proto.TO_ANONYMOUS:
            case Proto.TO_NON_FRIEND_BUSINESS:
                remember(m, raw);
                deliver(m.targetId, raw);
                ownOther(from, m);
                acknowledge(from, m);
                break;
            case Proto.TO_GROUP: {
                remember(m, raw);
                List<Long> members = store.groupMembers.get(m.sourceGroupId != 0 ? m.sourceGroupId : m.targetId);
                if (members != null) {
                    for (long member : members) {
                        if (member == uid) continue;
                        Proto copy = Proto.parse(raw);
                        copy.targetId = member;
                        deliver(member, copy.toBytes());
                    }
                }
                ownOther(from, m);
                acknowledge(from, m);
                break;
            }
            case Proto.TO_SERVER:
                if (m.payloadType == Proto.REQUEST_HISTORY || m.payloadType == Proto.REQUEST_HISTORY_WITH_DEV) {
                    history(from, m);
                }
                if (m.payloadType == Proto.CLIENT_REPLY) {
                    store.clientReplies.add(uid + " " + sessionId(m));
                }
                // ClientReply and other requests to the server need no answer here.
                break;
            default:
                break;
        }
    }

    /** Messages that arrived while the account was away, or the one message asked for. */
    private void history(Session to, Proto m) {
        if (m.sessionIdLeast != 0 || m.sessionIdMost != 0) {
            byte[] one = store.messages.get(sessionId(m));
            if (one != null) to.send(DATA, one);
            return;
        }
        List<byte[]> waiting = store.offline.remove(to.account.uid);
        if (waiting != null) for (byte[] b : waiting) to.send(DATA, b);
    }

    private void remember(Proto m, byte[] raw) {
        if (m.sessionIdLeast != 0 || m.sessionIdMost != 0) store.messages.put(sessionId(m), raw);
    }

    /** To the account's open links, else kept until it asks for its history. */
    public void deliver(long uid, byte[] raw) {
        boolean sent = false;
        List<Session> l = online.get(uid);
        if (l != null) for (Session s : l) sent |= s.send(DATA, raw);
        if (!sent) store.offline.computeIfAbsent(uid, k -> new ArrayList<>()).add(raw);
    }

    /** The sender's other logged-in devices see what it sent (ToOwnOther). */
    private void ownOther(Session from, Proto m) {
        List<Session> l = online.get(from.account.uid);
        if (l == null || l.size() < 2) return;
        Proto copy = Proto.parse(m.toBytes());
        copy.targetType = Proto.TO_OWN_OTHER;
        byte[] b = copy.toBytes();
        for (Session s : l) if (s != from) s.send(DATA, b);
    }

    private void acknowledge(Session from, Proto m) {
        if (!m.isLastPart()) return;
        Proto reply = new Proto();
        reply.sourceId = 0;
        reply.targetId = from.account.uid;
        reply.targetType = Proto.TO_CLIENT;
        reply.sessionIdLeast = m.sessionIdLeast;
        reply.sessionIdMost = m.sessionIdMost;
        reply.timeStamp = System.currentTimeMillis();
        reply.payloadType = Proto.SERVER_REPLY;
        reply.partNumber = 0xF0000001;
        from.send(DATA, reply.toBytes());
    }

    /** The app's session id text (network/GUID): 32 hex digits, most significant half first. */
    public static String sessionId(Proto m) {
        return String.format(Locale.ROOT, "%016x%016x", m.sessionIdMost, m.sessionIdLeast);
    }
}
