package unnamed;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The favourites calls of the app's server, and file downloads. Each call posts one form, like
 * the other api classes, to the server the app is set to (ApiConfig).
 */
public class NetApiClient {
    private static NetApiClient instance;
    private final OkHttpClient client = new OkHttpClient();
    /** Urls (or file names) being downloaded now. */
    public final Set<String> downloadingTasks = Collections.synchronizedSet(new HashSet<>());

    public static synchronized NetApiClient getInstance() {
        if (instance == null) {
            instance = new NetApiClient();
        }
        return instance;
    }

    /** Keeps a message of a friend (targetType 1) or group (2) chat as a favourite. */
    public void addFavorite(long targetId, int targetType, String fromUserId, String sessionId, int payloadType,
                            String text, long timestamp, long duration, ApiCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("targetId", String.valueOf(targetId));
        map.put("targetType", String.valueOf(targetType));
        map.put("fromUserId", fromUserId);
        map.put("sessionId", sessionId);
        map.put("payloadType", String.valueOf(payloadType));
        map.put("text", text);
        map.put("timestamp", String.valueOf(timestamp));
        map.put("duration", String.valueOf(duration));
        callback.onStart();
        HttpHelper.getInstance2().postWithLanguage("", ApiConfig.apiAddress + "/app/favorite/v1/addFavorite", map, callback);
    }

    public void getFavorites(long targetId, int targetType, ApiCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("targetId", String.valueOf(targetId));
        map.put("targetType", String.valueOf(targetType));
        callback.onStart();
        HttpHelper.getInstance2().postWithLanguage("", ApiConfig.apiAddress + "/app/favorite/v1/getFavorites", map, callback);
    }

    public void deleteFavorite(long targetId, String fromUserId, String sessionId, int subType, ApiCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("targetId", String.valueOf(targetId));
        map.put("fromUserId", fromUserId);
        map.put("sessionId", sessionId);
        map.put("subType", String.valueOf(subType));
        callback.onStart();
        HttpHelper.getInstance2().postWithLanguage("", ApiConfig.apiAddress + "/app/favorite/v1/deleteFavorite", map, callback);
    }

    /** Fetches the file at url; the callback runs on a worker thread. */
    public void downloadFile(String url, DownloadCallback callback) {
        downloadingTasks.add(url);
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response r = response) {
                    if (!r.isSuccessful() || r.body() == null) {
                        callback.onFailure("HTTP " + r.code());
                        return;
                    }
                    callback.onSuccess(new FileResponse(r.body().bytes()));
                }
            }
        });
    }
}
