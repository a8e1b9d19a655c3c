/*
 * Process-wide singleton that builds form parameter maps for SOS and device settings and posts
 * them to paths under ApiConfig.apiAddress through HttpHelper. Each method calls callback.onStart
 * before posting and hands the same callback to the post. setDeviceUserIds and
 * setAlarmDefenseRemark share one endpoint and the fixed type "1" and mode "2" fields, and differ
 * only in the field they set.
 */
package unnamed;

import android.content.Context;

import com.solrerel.voice.module.account.management.SubAccountActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SosRequestManager {
    public static SosRequestManager instance;

    /**
     * Synchronized, so concurrent first calls still create exactly one instance.
     */
    public static synchronized SosRequestManager getInstance() {
        if (instance == null) {
            instance = new SosRequestManager();
        }
        return instance;
    }


    public void setDeviceUserIds(List<Long> deviceUserIds, ApiCallback callback) {
        callback.onStart();
        Map<String, String> map = new HashMap<>();
        map.put("type", "1");
        map.put("mode", "2");
        // The whole ID list is serialized into a single JSON string field.
        map.put("userIds", JsonUtil.toJson(deviceUserIds));
        String url = ApiConfig.apiAddress + "/app/device/v1/setDeviceExt";
        HttpHelper.getInstance2().postWithLanguage("NetRequest", url, map, callback);
    }


    public void setAlarmDefenseRemark(String remark, ApiCallback callback) {
        callback.onStart();
        Map<String, String> map = new HashMap<>();
        map.put("type", "1");
        map.put("mode", "2");
        map.put("alarmDefenseRemark", remark);
        String url = ApiConfig.apiAddress + "/app/device/v1/setDeviceExt";
        HttpHelper.getInstance2().postWithLanguage("NetRequest", url, map, callback);
    }

    public void setSosRingSet(boolean isChecked, ApiCallback callback) {
        callback.onStart();
        Map<String, String> map = new HashMap<>();
        SubAccountActivity.Companion companion = SubAccountActivity.Companion;
        // The token field is added only while SubAccountActivity reports itself in the foreground;
        // otherwise the request carries no token.
        if (companion.isForeground()) {
            // 如果是，设置token
            map.put("token", companion.getToken());
        }
        // The boolean is sent as "1" for checked and "0" otherwise.
        map.put("sosRingSet", isChecked ? "1" : "0");
        String url = ApiConfig.apiAddress + "/app/userSos/v1/update2SosRingSet";
        HttpHelper.getInstance2().postWithLanguage("", url, map, callback);
    }

    public void saveUserSos(String token, List<Long> userIds, ApiCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("userIds", JsonUtil.toJson(userIds));
        // Here onStart runs after the map is built, unlike the methods above; only the request
        // itself follows it.
        callback.onStart();
        String url = ApiConfig.apiAddress + "/app/userSos/v1/saveUserSos";
        HttpHelper.getInstance2().postWithLanguage("tag", url, map, callback);
    }

    public void updateSosSet(Context context, String token, int currentIndex, ApiCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        // The index is sent as its decimal string, for example 2 becomes "2".
        map.put("sosSet", String.valueOf(currentIndex));
        callback.onStart();
        String url = ApiConfig.apiAddress + "/app/userSos/v1/update2SosSet";
        HttpHelper.getInstance2().postWithLanguage("", url, map, callback);
    }

}
