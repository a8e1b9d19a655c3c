package unnamed;

import com.alibaba.fastjson.JSONObject;
import com.solrerel.voice.EvdenexIMApp;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Streams audio to a callback in chunks: a text is spoken by the server's speech synthesis
 * (/apis/tts/v1/synthesize on the app's server), an http(s) address is fetched from the app's
 * server. The callback gets onStart, then onData for each chunk, then onComplete, or onFailure.
 * Callbacks run on the download thread.
 */
public class DownloadManager {
    private static volatile DownloadManager instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).build();

    public interface DownloadCallback {
        void onStart();

        void onData(byte[] data);

        void onComplete();

        default void onFailure() {
            onError();
        }

        default void onError() {
        }
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public void download(String textOrUrl, DownloadCallback callback) {
        Request request;
        if (textOrUrl != null && (textOrUrl.startsWith("http://") || textOrUrl.startsWith("https://"))) {
            request = new Request.Builder().url(HttpHelper.toServerUrl(textOrUrl)).get().build();
        } else {
            JSONObject input = new JSONObject();
            input.put("text", textOrUrl);
            JSONObject body = new JSONObject();
            body.put("input", input);
            Request.Builder builder = new Request.Builder()
                    .url(ApiConfig.apiAddress + "/apis/tts/v1/synthesize")
                    .post(RequestBody.create(body.toJSONString().getBytes(StandardCharsets.UTF_8),
                            MediaType.parse("application/json")));
            String token = EvdenexIMApp.getInstance().token;
            if (token != null) {
                builder.header("token", token);
            }
            request = builder.build();
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger3.error("DownloadManager", e.toString());
                callback.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        callback.onFailure();
                        return;
                    }
                    callback.onStart();
                    InputStream in = body.byteStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        callback.onData(Arrays.copyOf(buffer, n));
                    }
                    callback.onComplete();
                } catch (IOException e) {
                    Logger3.error("DownloadManager", e.toString());
                    callback.onFailure();
                }
            }
        });
    }
}
