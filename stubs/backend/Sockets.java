// Stand-in backend (stands in for the app's server): its web sockets (RFC 6455, text frames). The
// HTTP server takes no upgrade, so this listens on the server's port in front of it: a request for
// a web socket on a path Http.onSocket names is answered here, any other connection is passed on
// to the HTTP server (whose answers keep no connection open, so each one's first request is seen).
package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

final class Sockets {

    private final ServerSocket server;
    private final int httpPort;
    private final Map<String, Function<Map<String, String>, String>> paths;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-socket");
        t.setDaemon(true);
        return t;
    });

    Sockets(int port, int httpPort, Map<String, Function<Map<String, String>, String>> paths) throws IOException {
        this.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        this.httpPort = httpPort;
        this.paths = paths;
        pool.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket c = server.accept();
                    pool.execute(() -> serve(c));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    int port() {
        return server.getLocalPort();
    }

    private void serve(Socket c) {
        try (c) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int last = 0; last != 0x0d0a0d0a; ) {
                int b = in.read();
                if (b < 0) return;
                head.write(b);
                last = last << 8 | b;
            }
            String h = head.toString(StandardCharsets.ISO_8859_1);
            String target = h.split(" ")[1];
            int q = target.indexOf('?');
            Function<Map<String, String>, String> next = paths.get(q < 0 ? target : target.substring(0, q));
            String key = h.replaceAll("(?is).*\r\nSec-WebSocket-Key: *([^\r]*)\r\n.*", "$1");
            if (next == null || key.equals(h)) {
                pass(c, head.toByteArray());
                return;
            }
            Map<String, String> query = new LinkedHashMap<>();
            // a '+' in the query is the app's own (Base64 keys), not a space
            Http.parseForm(q < 0 ? "" : target.substring(q + 1).replace("+", "%2B"), query);
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
            OutputStream out = c.getOutputStream();
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            talk(c, query, next);
        } catch (Exception e) {
            // the peer went away
        }
    }

    /** Sends each text next has for this socket; answers the peer's ping and close. */
    private static void talk(Socket c, Map<String, String> query, Function<Map<String, String>, String> next) throws IOException {
        DataInputStream in = new DataInputStream(c.getInputStream());
        OutputStream out = c.getOutputStream();
        while (true) {
            String text = next.apply(query);
            if (text != null) frame(out, 1, text.getBytes(StandardCharsets.UTF_8));
            c.setSoTimeout(100);
            int b0;
            try {
                b0 = in.read();
            } catch (SocketTimeoutException e) {
                continue;
            }
            if (b0 < 0) return;
            c.setSoTimeout(0);
            int b1 = in.readUnsignedByte();
            long len = b1 & 0x7f;
            len = len == 126 ? in.readUnsignedShort() : len == 127 ? in.readLong() : len;
            byte[] mask = new byte[4];
            if ((b1 & 0x80) != 0) in.readFully(mask);
            byte[] payload = new byte[(int) len];
            in.readFully(payload);
            for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
            if ((b0 & 0x0f) == 8) {
                frame(out, 8, payload);
                return;
            }
            if ((b0 & 0x0f) == 9) frame(out, 10, payload);
        }
    }

    /** One unmasked frame (server to client); the texts here stay under 64 KB. */
    private static void frame(OutputStream out, int opcode, byte[] payload) throws IOException {
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(0x80 | opcode);
        if (payload.length < 126) {
            f.write(payload.length);
        } else {
            f.write(126);
            f.write(payload.length >> 8);
            f.write(payload.length);
        }
        f.write(payload);
        out.write(f.toByteArray());
        out.flush();
    }

    /** Any other connection: passed both ways to the HTTP server until it closes. */
    private void pass(Socket c, byte[] head) throws IOException {
        try (Socket s = new Socket(InetAddress.getByName("127.0.0.1"), httpPort)) {
            s.getOutputStream().write(head);
            pool.execute(() -> {
                try {
                    c.getInputStream().transferTo(s.getOutputStream());
                    s.shutdownOutput();
                } catch (IOException e) {
                    // closed from the other side
                }
            });
            s.getInputStream().transferTo(c.getOutputStream());
        }
    }
}
