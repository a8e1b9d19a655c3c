package com.solrerel.voice.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * This install's identity: a UUID made on first use and kept in the app's global prefs, and the
 * device facts sent at login. The UUID is 32 hex digits, so its bytes serve as a 256-bit key
 * (AESCipher, ByteXorCipher).
 */
public final class DeviceUtil {

    private static final String PREFS = "device_info";
    private static final String KEY_UUID = "devUUID";

    private DeviceUtil() {
    }

    /** What login and registration send as the client description. */
    public static class DeviceInfo {
        public String devUUID;
        public String devId;
        public String devBrand = Build.BRAND;
        public String devModel = Build.MODEL;
        public String osType = "android";
        public String osVersion = Build.VERSION.RELEASE;
        public int sdkInt = Build.VERSION.SDK_INT;
        public String appVersion;
    }

    public static synchronized String getDeviceUUID(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    /** The key this install encrypts its own voice files with. */
    public static String getDeviceKey(Context context) {
        return getDeviceUUID(context);
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : getDeviceUUID(context);
    }

    public static DeviceInfo loadDeviceInfo(Context context) {
        DeviceInfo info = new DeviceInfo();
        info.devUUID = getDeviceUUID(context);
        info.devId = getDeviceId(context);
        info.appVersion = AppUtils.getVersionName(context);
        return info;
    }
}
