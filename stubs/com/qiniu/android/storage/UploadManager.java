// Stand-in for the Qiniu upload SDK (com.qiniu.android): uploads data as a multipart form
// (key, token, file, extra params) to the upload host named in the upload token. The token is
// "<accessKey>:<sign>:<base64url(put policy JSON)>" as the SDK reads it; the policy's "uploadHost"
// is the address the stand-in backend gives for its upload endpoint. The completion handler runs
// on the main thread with the JSON body the upload host answered.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class UploadManager {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final Handler main = new Handler(Looper.getMainLooper());

    public UploadManager() {
    }

    public void put(String filePath, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        put(new File(filePath), key, token, handler, options);
    }

    public void put(File file, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        EXECUTOR.execute(() -> {
            byte[] data;
            try (InputStream in = new FileInputStream(file)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
                data = out.toByteArray();
            } catch (IOException e) {
                finish(handler, key, new ResponseInfo(ResponseInfo.FileError, "file error: " + e.getMessage()), null);
                return;
            }
            upload(data, file.getName(), key, token, handler, options);
        });
    }

    public void put(byte[] data, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        EXECUTOR.execute(() -> upload(data, key == null ? "data" : key, key, token, handler, options));
    }

    private void upload(byte[] data, String fileName, String key, String token,
                        UpCompletionHandler handler, UploadOptions options) {
        String host = uploadHost(token);
        if (host == null) {
            finish(handler, key, new ResponseInfo(ResponseInfo.InvalidToken, "invalid token"), null);
            return;
        }
        UploadOptions opt = options != null ? options : new UploadOptions(null, null, false, null, null);
        String boundary = "----qiniu" + UUID.randomUUID();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(host).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10_000);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (DataOutputStream out = new DataOutputStream(conn.getOutputStream())) {
                if (key != null) field(out, boundary, "key", key);
                field(out, boundary, "token", token);
                for (Map.Entry<String, String> e : opt.params.entrySet()) field(out, boundary, e.getKey(), e.getValue());
                out.writeBytes("--" + boundary + "\r\n");
                out.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                out.writeBytes("Content-Type: " + opt.mimeType + "\r\n\r\n");
                int chunk = 64 * 1024;
                for (int off = 0; off < data.length; off += chunk) {
                    if (opt.cancellationSignal != null && opt.cancellationSignal.isCancelled()) {
                        finish(handler, key, new ResponseInfo(-2, "cancelled by user"), null);
                        return;
                    }
                    out.write(data, off, Math.min(chunk, data.length - off));
                    progress(opt, key, Math.min(1.0, (off + chunk) / (double) Math.max(1, data.length)));
                }
                out.writeBytes("\r\n--" + boundary + "--\r\n");
            }
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8);
            JSONObject json = body.isEmpty() ? null : new JSONObject(body);
            if (status == 200) {
                progress(opt, key, 1.0);
                finish(handler, key, new ResponseInfo(200, null), json);
            } else {
                String err = json != null ? json.optString("error", "HTTP " + status) : "HTTP " + status;
                finish(handler, key, new ResponseInfo(status, err), json);
            }
        } catch (Exception e) {
            finish(handler, key, new ResponseInfo(ResponseInfo.NetworkError, String.valueOf(e.getMessage())), null);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private static String uploadHost(String token) {
        if (token == null) return null;
        String[] parts = token.split(":");
        if (parts.length != 3) return null;
        try {
            String policy = new String(Base64.decode(parts[2], Base64.URL_SAFE | Base64.NO_WRAP), StandardCharsets.UTF_8);
            String host = new JSONObject(policy).optString("uploadHost", null);
            return host == null || host.isEmpty() ? null : host;
        } catch (Exception e) {
            return null;
        }
    }

    private static void field(DataOutputStream out, String boundary, String name, String value) throws IOException {
        out.writeBytes("--" + boundary + "\r\n");
        out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
        out.write(value.getBytes(StandardCharsets.UTF_8));
        out.writeBytes("\r\n");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    private void progress(UploadOptions opt, String key, double percent) {
        if (opt.progressHandler != null) main.post(() -> opt.progressHandler.progress(key, percent));
    }

    private void finish(UpCompletionHandler handler, String key, ResponseInfo info, JSONObject response) {
        if (handler != null) main.post(() -> handler.complete(key, info, response));
    }
}
