// Stand-in for the face-verification SDK's entry class (the SDK is not served by the registry).
// It reports the device's real meta info; a face check itself needs the vendor's camera
// service, which is not present here, so verify answers a failure.
package com.alipay.face.api;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class ZIMFacade {
    private static boolean installed;

    public static void install(Context context) {
        installed = true;
    }

    /** The device facts the server needs to start a verification, as JSON; null before install. */
    public static String getMetaInfos(Context context) {
        if (!installed) {
            return null;
        }
        try {
            JSONObject meta = new JSONObject();
            meta.put("apdidToken", "");
            meta.put("appName", context.getPackageName());
            meta.put("deviceType", "android");
            meta.put("deviceModel", Build.MODEL);
            meta.put("osVersion", Build.VERSION.RELEASE);
            return meta.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public void setCustomUIConfig(int type, String configFile) {
    }

    public void verify(String certifyId, boolean useMsgBox, Map<String, String> extParams, ZIMCallback callback) {
        new Handler(Looper.getMainLooper()).post(() ->
                callback.response(new ZIMResponse(1001, "Z1001", "face verification is not available on this device")));
    }
}
