// Stand-in backend (stands in for the app's server): file storage in the form the app's Qiniu
// uploads use (net/QiniuService, unnamed/QiNiuUploader): the upload token and links, the upload
// endpoint the Qiniu stand-in posts to (multipart: key, token, file) and the files by key.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static backend.Http.ok;

public final class FileRoutes {

    private FileRoutes() {
    }

    public static void register(Backend b) {
        Map<String, byte[]> files = new ConcurrentHashMap<>();
        Map<String, Long> uploadTokens = new ConcurrentHashMap<>();

        b.http.on("/app/file/v1/getQINIUToken", r -> {
            String base = "http://127.0.0.1:" + b.http.port();
            Map<String, Object> policy = new LinkedHashMap<>();
            policy.put("scope", "app");
            policy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
            policy.put("uploadHost", base + "/qiniu/upload");
            String encoded = Base64.getUrlEncoder().encodeToString(Json.write(policy).getBytes(StandardCharsets.UTF_8));
            String token = "local:" + b.store.newToken() + ":" + encoded;
            uploadTokens.put(token, r.account.uid);
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("token", token);
            d.put("qiniuLinkUrl", base + "/file/");
            d.put("qiniuCDNUrl", base + "/file/");
            return ok(d);
        });

        b.http.onRaw("/qiniu/upload", ex -> {
            try {
                Map<String, byte[]> parts = multipart(ex);
                String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : "";
                byte[] data = parts.get("file");
                if (!uploadTokens.containsKey(token) || data == null) {
                    send(ex, 401, Map.of("error", "bad token or no file"));
                    return;
                }
                String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : sha1(data);
                files.put(key, data);
                int[] size = imageSize(data);
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("key", key);
                answer.put("hash", sha1(data));
                answer.put("fsize", data.length);
                answer.put("imgW", size[0]);
                answer.put("imgH", size[1]);
                System.out.println("[file] stored " + key + " (" + data.length + " bytes)");
                send(ex, 200, answer);
            } catch (Exception e) {
                send(ex, 400, Map.of("error", String.valueOf(e.getMessage())));
            }
        });

        b.http.onRaw("/file/", ex -> {
            String key = ex.getRequestURI().getPath().substring("/file/".length());
            byte[] data = files.get(key);
            if (data == null) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            ex.sendResponseHeaders(200, data.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
        });
    }

    private static void send(HttpExchange ex, int status, Object body) throws IOException {
        byte[] out = Json.write(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The named parts of a multipart/form-data body. */
    static Map<String, byte[]> multipart(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int bi = type == null ? -1 : type.indexOf("boundary=");
        if (bi < 0) throw new IOException("not multipart");
        byte[] boundary = ("--" + type.substring(bi + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int start = pos + boundary.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int next = indexOf(body, boundary, headEnd + 4);
            if (next < 0) break;
            int end = next - 2; // CRLF before the boundary
            int ni = head.indexOf("name=\"");
            if (ni >= 0) {
                String name = head.substring(ni + 6, head.indexOf('"', ni + 6));
                byte[] value = new byte[Math.max(0, end - (headEnd + 4))];
                System.arraycopy(body, headEnd + 4, value, 0, value.length);
                parts.put(name, value);
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = from; i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String sha1(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(data)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Width and height of a PNG, GIF or JPEG image; 0, 0 for anything else. */
    static int[] imageSize(byte[] d) {
        if (d.length > 24 && (d[0] & 0xFF) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
            return new int[]{be32(d, 16), be32(d, 20)};
        }
        if (d.length > 10 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') {
            return new int[]{(d[6] & 0xFF) | (d[7] & 0xFF) << 8, (d[8] & 0xFF) | (d[9] & 0xFF) << 8};
        }
        if (d.length > 4 && (d[0] & 0xFF) == 0xFF && (d[1] & 0xFF) == 0xD8) {
            int i = 2;
            while (i + 9 < d.length) {
                if ((d[i] & 0xFF) != 0xFF) { i++; continue; }
                int marker = d[i + 1] & 0xFF;
                int len = (d[i + 2] & 0xFF) << 8 | (d[i + 3] & 0xFF);
                if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
                    int h = (d[i + 5] & 0xFF) << 8 | (d[i + 6] & 0xFF);
                    int w = (d[i + 7] & 0xFF) << 8 | (d[i + 8] & 0xFF);
                    return new int[]{w, h};
                }
                i += 2 + len;
            }
        }
        return new int[]{0, 0};
    }

    private static int be32(byte[] d, int i) {
        return (d[i] & 0xFF) << 24 | (d[i + 1] & 0xFF) << 16 | (d[i + 2] & 0xFF) << 8 | (d[i + 3] & 0xFF);
    }
}
