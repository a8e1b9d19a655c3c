package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.util.AppPrefs;

import java.util.HashMap;
import java.util.Map;

/**
 * The phone maker's push channel: the token a maker's push service hands the app is kept and
 * reported to the server for the logged-in account, so the server can wake the app.
 */
public class PushConfig {
    private static final String KEY_VENDOR = "pushVendor";
    private static final String KEY_TOKEN = "pushToken";
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** Reports the kept token once the app has one and an account is logged in. */
    public static void register(Context context) {
        init(context);
        upload();
    }

    /** Reports the kept token again (the server drops tokens that were not renewed). */
    public static void refresh(Context context) {
        register(context);
    }

    /** A maker's push service handed over a new token. */
    public static void updatePushToken(String vendor, String token) {
        AppPrefs.getGlobalPrefs().putString(KEY_VENDOR, vendor);
        AppPrefs.getGlobalPrefs().putString(KEY_TOKEN, token);
        upload();
    }

    private static void upload() {
        String vendor = AppPrefs.getGlobalPrefs().getString(KEY_VENDOR, "");
        String token = AppPrefs.getGlobalPrefs().getString(KEY_TOKEN, "");
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(EvdenexIMApp.getInstance().token)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("vendor", vendor);
        map.put("pushToken", token);
        HttpHelper.getInstance2().postWithLanguage("", ApiConfig.apiAddress + "/app/account/v1/updatePushToken", map,
                new ApiCallback() {
                    @Override
                    public void onNetStart() {
                    }

                    @Override
                    public void onNetResult(int code, String msg, String sentToken, long sysTime, String data, String tag) {
                        Logger3.log("push token report: " + code);
                    }

                    @Override
                    public void onNetTimeout() {
                    }
                });
    }
}
