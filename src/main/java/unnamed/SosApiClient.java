package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** The SOS contact endpoints the friend screens call, posted to the app's server. */
public class SosApiClient {
    private static SosApiClient instance;

    public static synchronized SosApiClient getInstance() {
        if (instance == null) {
            instance = new SosApiClient();
        }
        return instance;
    }

    /** Removes the given users (uids as a JSON-like list text, e.g. "[123]") from the SOS contacts. */
    public void cancelSos(Context context, String tag, String uids, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("uids", uids);
        apiCallback.onStart();
        HttpHelper.getInstance2().postWithLanguage(tag, ApiConfig.apiAddress + "/app/userSos/v1/delSos2users", map, apiCallback);
    }
}
