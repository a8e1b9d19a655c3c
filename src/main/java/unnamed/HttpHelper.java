package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.util.AppPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Posts the app's forms to its server. The answer is JSON {rescode, msg, sysTime, data}; the
 * callback gets rescode, msg, the token sent, sysTime, data and the caller's tag on the main
 * thread, or onNetTimeout when no answer came. The token goes in the "token" header: the map's
 * "token" entry, else the app's own token. Every request goes to the server the app is set to
 * (ApiConfig.apiAddress): a URL naming another host keeps only its path.
 */
public class HttpHelper {
    private static volatile HttpHelper instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static HttpHelper getInstance() {
        if (instance == null) {
            synchronized (HttpHelper.class) {
                if (instance == null) {
                    instance = new HttpHelper();
                }
            }
        }
        return instance;
    }

    public static HttpHelper getInstance2() {
        return getInstance();
    }

    /** The URL with its scheme, host and port replaced by the app's server setting. */
    public static String toServerUrl(String url) {
        HttpUrl given = HttpUrl.parse(url);
        HttpUrl server = HttpUrl.parse(ApiConfig.apiAddress);
        if (given == null || server == null) {
            return url;
        }
        return given.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build().toString();
    }

    public void postWithLanguage(String tag, String url, Map<String, String> params, ApiCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        String token = null;
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if ("token".equals(entry.getKey())) {
                    token = entry.getValue();
                } else if (entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
        }
        if (TextUtils.isEmpty(token)) {
            token = EvdenexIMApp.getInstance().token;
        }
        Request.Builder builder = new Request.Builder().url(toServerUrl(url)).post(form.build())
                .header("language", Locale.getDefault().getLanguage());
        if (!TextUtils.isEmpty(token)) {
            builder.header("token", token);
        }
        enqueue(builder.build(), token, tag, callback);
    }

    /** The request function of the first helper: the same form post. */
    public void request(String tag, String url, Map<String, String> params, ApiCallback callback) {
        postWithLanguage(tag, url, params, callback);
    }

    /** Posts text to a check of the app's text service (the sensitive-word check), with the app's code. */
    public void postWithAppCode(String url, String content, ApiCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        FormBody form = new FormBody.Builder()
                .add("content", content == null ? "" : content)
                .add("appCode", EvdenexIMApp.getInstance().getPackageName())
                .build();
        Request request = new Request.Builder().url(toServerUrl(url)).post(form).build();
        enqueue(request, "", "", callback);
    }

    private void enqueue(Request request, String token, String tag, ApiCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger3.error("HttpHelper", request.url() + " " + e);
                if (callback != null) {
                    mainHandler.post(callback::onNetTimeout);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try (ResponseBody responseBody = response.body()) {
                    body = responseBody == null ? "" : responseBody.string();
                }
                JSONObject json;
                try {
                    json = JSONObject.parseObject(body);
                } catch (Exception e) {
                    json = null;
                }
                if (json == null) {
                    if (callback != null) {
                        mainHandler.post(callback::onNetTimeout);
                    }
                    return;
                }
                final JSONObject result = json;
                if (callback != null) {
                    mainHandler.post(() -> callback.onNetResult(result.getIntValue("rescode"), result.getString("msg"),
                            token, result.getLongValue("sysTime"), result.getString("data"), tag));
                }
            }
        });
    }

    /** Opens a web socket to the given address on the app's server (ws for an http server, wss for https). */
    public WebSocket enqueueCall(String url, Map<String, String> headers, WebSocketListener listener) {
        Request.Builder builder = new Request.Builder().url(toServerUrl(url.replaceFirst("^ws", "http")));
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        return client.newWebSocket(builder.build(), listener);
    }

    /**
     * Downloads a message's file (image, voice ...) to the given path, undoing the cipher its upload
     * put on it (unnamed/QiNiuUploader: the key is the session id's first 16 characters; a video has only
     * its first 2048 bytes enciphered, anything else all of it).
     */
    public void downloadFile(String url, int msgType, String path, String sessionId, DownloadListener listener) {
        Request request = new Request.Builder().url(toServerUrl(url)).get().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = new File(path);
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        listener.onError("HTTP " + response.code());
                        return;
                    }
                    File dir = file.getParentFile();
                    if (dir != null && !dir.exists()) {
                        dir.mkdirs();
                    }
                    byte[] data = body.bytes();
                    int head = msgType == 2 ? Math.min(2048, data.length) : data.length;
                    byte[] plain = ByteXorCipher.xor(Arrays.copyOf(data, head), sessionId.getBytes(StandardCharsets.UTF_8));
                    System.arraycopy(plain, 0, data, 0, head);
                    try (OutputStream out = new FileOutputStream(file)) {
                        out.write(data);
                    }
                    listener.onComplete(file);
                } catch (IOException e) {
                    listener.onError(e.getMessage());
                }
            }
        });
    }

    /** Fetches the fraud-warning words that StringChecks reads (KEY_FRAUD_WORDS). */
    public void fetchFraudWords() {
        fetchToPrefs("/app/common/v1/getFraudWords", "KEY_FRAUD_WORDS");
    }

    public void fetchTelphoneConfigA() {
        fetchToPrefs("/app/common/v1/getTelphoneConfigA", "KEY_TELPHONE_CONFIG_A");
    }

    public void fetchTelphoneConfigB() {
        fetchToPrefs("/app/common/v1/getTelphoneConfigB", "KEY_TELPHONE_CONFIG_B");
    }

    public void fetchTelphoneConfigC() {
        fetchToPrefs("/app/common/v1/getTelphoneConfigC", "KEY_TELPHONE_CONFIG_C");
    }

    private void fetchToPrefs(String path, String key) {
        postWithLanguage("", ApiConfig.apiAddress + path, null, new ApiCallback() {
            @Override
            public void onNetStart() {
            }

            @Override
            public void onNetResult(int code, String msg, String token, long sysTime, String data, String tag) {
                if (code == 100 && data != null) {
                    AppPrefs.getGlobalPrefs().putString(key, data);
                }
            }

            @Override
            public void onNetTimeout() {
            }
        });
    }
}
