package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Friend and real-name requests of the SOS and settings screens. The friend requests are
 * UserApi's endpoints under the signed-in token (an empty token lets HttpHelper use the app's);
 * the real-name requests post their own forms the same way.
 */
public class ApiClient {
    private static ApiClient instance;

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public void getUserInfo(Context context, String tag, String friendUserId, ApiCallback callback) {
        UserApi.getInstance().getUserByContext(context, "", friendUserId, callback);
    }

    public void addBlacklist(Context context, String tag, String friendUserId, ApiCallback callback) {
        UserApi.getInstance().addBlack2Friend(context, "", friendUserId, callback);
    }

    public void removeBlacklist(Context context, String tag, String friendUserId, ApiCallback callback) {
        UserApi.getInstance().rmBlack2Friend(context, "", friendUserId, callback);
    }

    public void deleteFriend(String token, String friendUserId, ApiCallback callback) {
        UserApi.getInstance().delFriend(token, friendUserId, callback);
    }

    public void sendFriendApply(String token, String toUserId, String content, Integer fromType,
                                String fromGroupId, ApiCallback callback) {
        UserApi.getInstance().apply2AddFriend(token, toUserId, content, fromType == null ? 0 : fromType,
                fromGroupId, callback);
    }

    public void getNewFriendList(String token, ApiCallback callback) {
        UserApi.getInstance().getUsers2Apply(token, callback);
    }

    public void deleteNewFriend(String token, String friendUserId, ApiCallback callback) {
        UserApi.getInstance().del2FriendApply(token, friendUserId, callback);
    }

    public void rejectFriend(Context context, String friendUserId, ApiCallback callback) {
        UserApi.getInstance().reject2FriendApply("", friendUserId, callback);
    }

    public void agreeFriend(Context context, String friendUserId, ApiCallback callback) {
        UserApi.getInstance().agree2FriendApply("", friendUserId, callback);
    }

    public void searchUser(String token, String key, ApiCallback callback) {
        UserApi.getInstance().getUsers2NotFriend(token, key, callback);
    }

    public void getRealNameInfo(ApiCallback callback) {
        post("/app/user/v1/getRealNameInfo", new HashMap<>(), callback);
    }

    public void reportFaceVerify(String metaInfoToken, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("certifyId", metaInfoToken);
        post("/app/user/v1/reportFaceVerify", params, callback);
    }

    public void requestRealNameAuth(String realName, String idNumber, String metaInfo, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("realName", realName);
        params.put("idNumber", idNumber);
        params.put("metaInfo", metaInfo);
        post("/app/user/v1/realNameAuth", params, callback);
    }

    private void post(String path, Map<String, String> params, ApiCallback callback) {
        callback.onStart();
        HttpHelper.getInstance2().postWithLanguage("", ApiConfig.apiAddress + path, params, callback);
    }
}
