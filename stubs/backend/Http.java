// Stand-in backend (stands in for the app's server): the HTTP side. Every call is a form POST;
// the answer is JSON {rescode, msg, sysTime, data} with 100 = success and 102 = token error, as
// the app's net/base/NetManager reads it. Route files add their paths with on(...).
package backend;

import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Function;

public final class Http {

    public static final int OK = 100;
    public static final int TOKEN_ERROR = 102;
    public static final int FAIL = 101;

    /** One request: its form fields and the account its token belongs to (null on an open path). */
    public static final class Req {
        public final Map<String, String> form;
        public final Store.Account account;

        Req(Map<String, String> form, Store.Account account) {
            this.form = form;
            this.account = account;
        }

        public String str(String key) {
            String v = form.get(key);
            return v == null ? "" : v;
        }

        public long num(String key, long def) {
            try {
                return Long.parseLong(form.get(key).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }
    }

    /** The answer of a route. */
    public static final class Res {
        final int code;
        final String msg;
        final Object data;

        private Res(int code, String msg, Object data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }
    }

    public static Res ok(Object data) {
        return new Res(OK, "success", data);
    }

    public static Res fail(int code, String msg) {
        return new Res(code, msg, null);
    }

    public interface Route {
        Res handle(Req req) throws Exception;
    }

    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, Boolean> open = new ConcurrentHashMap<>();
    private final Map<String, HttpHandler> rawHandlers = new LinkedHashMap<>();
    private final Map<String, Function<Map<String, String>, String>> sockets = new ConcurrentHashMap<>();
    private final Store store;
    private HttpServer server;
    private Sockets front;

    public Http(Store store) {
        this.store = store;
    }

    /** A route that needs a valid token (else 102). */
    public void on(String path, Route r) {
        routes.put(path, r);
    }

    /** A route that needs no token (register, login, codes, config). */
    public void onOpen(String path, Route r) {
        routes.put(path, r);
        open.put(path, Boolean.TRUE);
    }

    /** A path prefix served by its own handler (uploads, file downloads); add before start. */
    public void onRaw(String prefix, HttpHandler handler) {
        rawHandlers.put(prefix, handler);
    }

    /** A web socket (Sockets): next gets its query's fields and gives the next text to send, null for none yet. */
    public void onSocket(String path, Function<Map<String, String>, String> next) {
        sockets.put(path, next);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        Filter close = Filter.beforeHandler("one request a connection", ex -> ex.getResponseHeaders().set("Connection", "close"));
        server.createContext("/", this::serve).getFilters().add(close);
        for (Map.Entry<String, HttpHandler> e : rawHandlers.entrySet()) server.createContext(e.getKey(), e.getValue()).getFilters().add(close);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        front = new Sockets(port, server.getAddress().getPort(), sockets);
    }

    public int port() {
        return front.port();
    }

    private void serve(HttpExchange ex) throws IOException {
        String body;
        int status = 200;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> form = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), form);
            try (InputStream in = ex.getRequestBody()) {
                parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), form);
            }
            String token = ex.getRequestHeaders().getFirst("token");
            if (token == null || token.isEmpty()) token = form.get("token");
            Store.Account account = store.byToken(token);
            Route r = routes.get(path);
            Res res;
            if (r == null) {
                status = 404;
                res = fail(404, "no such call: " + path);
            } else if (account == null && !open.containsKey(path)) {
                res = fail(TOKEN_ERROR, "token invalid");
            } else {
                res = r.handle(new Req(form, account));
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("rescode", res.code);
            m.put("msg", res.msg);
            m.put("sysTime", System.currentTimeMillis());
            m.put("data", res.data);
            body = Json.write(m);
            System.out.println("[http] " + path + " " + form.keySet() + " -> " + res.code);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = "{\"rescode\":500,\"msg\":\"" + e.getClass().getSimpleName() + "\",\"sysTime\":"
                    + System.currentTimeMillis() + ",\"data\":null}";
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }
}
