/*
 * Wraps user, friend, chat-code, device and account server endpoints as methods on a lazily
 * created singleton that keeps no instance state. Each endpoint method builds a String-to-String
 * parameter map, or passes null or the caller's map, then calls apiCallback.onStart(), appends an
 * endpoint path to ApiConfig.apiAddress and hands everything, callback included, to
 * HttpHelper.getInstance2().postWithLanguage. Numbers become text through String.valueOf and lists
 * through toString or JsonUtil.toJson. The first postWithLanguage argument is null, an empty
 * string, a token or a tag depending on the method, and the methods that pass the token there
 * leave it out of the map.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.solrerel.voice.module.account.management.SubAccountActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserApi {
    /**
     * This field is public and non-final, so code elsewhere can replace or clear it. getInstance
     * builds a new object only while the field is null.
     */
    public static UserApi instance;

    /**
     * Creates the instance on the first call. The method is synchronized on the UserApi class, so
     * two threads calling it at once cannot both see null and construct separate instances.
     */
    public static synchronized UserApi getInstance(){
        if(instance == null){
            instance = new UserApi();
        }
        return instance;
    }

    /**
     * The friend id and both ends of the time range are sent as decimal strings, so a startTime of
     * 1000 becomes "1000". The range is not checked here, so a start after the end reaches the
     * server as given.
     */
    public void getMotionTrajectory(long friendUserId, long startTime, long endTime, ApiCallback apiCallback) {
        Map<String,String> map = new HashMap<>();
        map.put("friendUserId", String.valueOf(friendUserId));
        map.put("startTime", String.valueOf(startTime));
        map.put("endTime", String.valueOf(endTime));
        // onStart runs on the caller's thread before the URL is built and before HttpHelper gets
        // the request, so it has already run even if posting throws.
        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/user/v1/getMotionTrajectory";
        HttpHelper.getInstance2().postWithLanguage(null, url, map, apiCallback);
    }

    /**
     * Unlike the motion-trajectory calls, the token travels inside the parameter map and the first
     * postWithLanguage argument is an empty string rather than null. The same pairing recurs in
     * the other friend-list and friend-apply methods.
     */
    public void getUsers2Apply(String token, ApiCallback apiCallback) {
        Map<String,String> map = new HashMap<>();
        map.put("token", token);

        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/user/v1/getUsers2Apply";
        HttpHelper.getInstance2().postWithLanguage("", url, map, apiCallback);
    }

    public void getUsers2Friend(String token, ApiCallback apiCallback) {
        Map<String,String> map = new HashMap<>();
        map.put("token", token);
        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/user/v1/getUsers2Friend";
        HttpHelper.getInstance2().postWithLanguage("", url, map, apiCallback);
    }

    /**
     * key is stored as given. HashMap accepts null values, so a null key argument reaches
     * HttpHelper as a null entry rather than being left out.
     */
    public void getUsers2NotFriend(String token, String key, ApiCallback apiCallback) {
        Map<String,String> map = new HashMap<>();
        map.put("key", key);
        map.put("token", token);

        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/user/v1/getUsers2NotFriend";
        HttpHelper.getInstance2().postWithLanguage("", url, map, apiCallback);
    }

    public void reject2FriendApply(String token, String friendUserId, ApiCallback apiCallback) {
        Map<String,String> map = new HashMap<>();
        map.put("token", token);
        map.put("friendUserId", friendUserId);
        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/user/v1/reject2FriendApply";
        HttpHelper.getInstance2().postWithLanguage("", url, map, apiCallback);
    }

    /**
     * The token goes as the first postWithLanguage argument instead of as a map entry, so the map
     * carries only friendUserId.
     */
    public void rmBlack2Friend(Context context, String token, String friendUserId, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("friendUserId", friendUserId);
        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/user/v1/rmBlack2Friend";
        HttpHelper.getInstance2().postWithLanguage(token, url, map, apiCallback);
    }

    public void setAliasName2Friend(String token, String friendUserId, String aliasName, ApiCallback apiCallback) {
        Map<String,String> map = new HashMap<>();
        map.put("friendUserId", friendUserId);
        map.put("aliasName", aliasName);
        map.put("token", token);
        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/user/v1/setAliasName2Friend";
        HttpHelper.getInstance2().postWithLanguage("", url, map, apiCallback);
    }

    /**
     * displayPositionWeek is sent only for a non-null list and is formatted by List.toString, so
     * [1, 3, 5] becomes "[1, 3, 5]". An empty list still sends "[]", while null leaves the key out
     * entirely.
     */
    public void setDisplayPosition(long userId, int displayPosition, String displayPositionTime, List<Integer> devDisplayPositionWeek, ApiCallback apiCallback) {
        Map<String,String> params = new HashMap<>();
        params.put("userId", String.valueOf(userId));
        params.put("displayPosition", String.valueOf(displayPosition));
        params.put("displayPositionTime", displayPositionTime);
        if (devDisplayPositionWeek != null) {
            params.put("displayPositionWeek", devDisplayPositionWeek.toString());
        }
        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/user/v1/setDisplayPosition";
        HttpHelper.getInstance2().postWithLanguage(null, url, params, apiCallback);
    }

    /**
     * Builds the same request shape as setDisplayPosition under trajectory keys: the int
     * trajectory is sent as motionTrajectory, and motionTrajectoryWeek is added only for a
     * non-null list, as List.toString text such as "[2, 4]".
     */
    public void setMotionTrajectory(long userId, int trajectory, String motionTrajectoryTime, List<Integer> devTrajectoryWeek, ApiCallback apiCallback) {
        Map<String,String> params = new HashMap<>();
        params.put("userId", String.valueOf(userId));
        params.put("motionTrajectory", String.valueOf(trajectory));
        params.put("motionTrajectoryTime", motionTrajectoryTime);
        if (devTrajectoryWeek != null) {
            params.put("motionTrajectoryWeek", devTrajectoryWeek.toString());
        }
        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/user/v1/setMotionTrajectory";
        HttpHelper.getInstance2().postWithLanguage(null, url, params, apiCallback);
    }

    /**
     * All ids go as one string from List.toString, so [10, 20] becomes "[10, 20]". A null list
     * throws NullPointerException before onStart is called.
     */
    public void setAllowViewTracks(List<Long> userId, ApiCallback apiCallback) {
        Map<String,String> params = new HashMap<>();
        params.put("userIds", userId.toString());
        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/account/v1/setAllowViewTracks";
        HttpHelper.getInstance2().postWithLanguage(null, url, params, apiCallback);
    }

    public void setDescriptionFriend(String token, String friendUserId, String describe, ApiCallback apiCallback) {
        Map<String,String> map = new HashMap<>();
        map.put("friendUserId", friendUserId);
        map.put("describe", describe);
        map.put("token", token);
        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/user/v1/setDescriptionFriend";
        HttpHelper.getInstance2().postWithLanguage("", url, map, apiCallback);
    }

    /**
     * Uses the same id-list encoding as setAllowViewTracks and differs only in the endpoint path.
     */
    public void setVisitUser(List<Long> userId, ApiCallback apiCallback) {
        Map<String,String> params = new HashMap<>();
        params.put("userIds", userId.toString());
        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/account/v1/setVisitUser";
        HttpHelper.getInstance2().postWithLanguage(null, url, params, apiCallback);
    }

    /**
     * status is sent under the key hideChatHistory as its decimal string, so 1 becomes "1". No
     * range check is made here.
     */
    public void setHideChatHistoryStatus(long friendUserId, int status, ApiCallback apiCallback) {
        Map<String,String> params = new HashMap<>();
        params.put("friendUserId", String.valueOf(friendUserId));
        params.put("hideChatHistory", String.valueOf(status));
        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/user/v1/setHideChatHistoryStatus";
        HttpHelper.getInstance2().postWithLanguage("", url, params, apiCallback);
    }

    /**
     * A token is added only while SubAccountActivity reports being in the foreground; otherwise no
     * token key is sent. labelNames goes through JsonUtil.toJson, unlike the id lists in this
     * class, which use List.toString.
     */
    public void setUserLabel(long id, List<String> labelNames, ApiCallback apiCallback) {
        Map<String,String> params = new HashMap<>();
        if(SubAccountActivity.Companion.isForeground()){
            params.put("token", SubAccountActivity.Companion.getToken());
        }

        params.put("userId", String.valueOf(id));
        params.put("labelNames", JsonUtil.toJson(labelNames));
        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/user/v1/setUserLabel";
        HttpHelper.getInstance2().postWithLanguage(null, url, params, apiCallback);
    }

    /**
     * The token goes as the first postWithLanguage argument, and userId and state are sent as
     * decimal strings.
     */
    public void setMsgTip(Context context, String token, long userId, int state, ApiCallback apiCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(userId));
        params.put("state", String.valueOf(state));
        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/user/v1/setMsgTip";
        HttpHelper.getInstance2().postWithLanguage(token, url, params, apiCallback);
    }

    /**
     * status is sent as unidChannelState, and time is sent unchanged as invalidTime, so a null
     * time becomes a null map value.
     */
    public void setUserUnidChannel(long userId, int status, String time, ApiCallback apiCallback) {
        Map<String,String> params = new HashMap<>();
        params.put("userId", String.valueOf(userId));
        params.put("unidChannelState", String.valueOf(status));
        params.put("invalidTime", time);
        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/user/v1/setUserUnidChannel";
        HttpHelper.getInstance2().postWithLanguage(null, url, params, apiCallback);
    }

    /**
     * The token is a map entry here, but the first postWithLanguage argument is null rather than
     * the empty string the friend methods use.
     */
    public void setUserKeyboard(String token, int keyCode, long keyId, int keyType, ApiCallback apiCallback) {
        Map<String,String> params = new HashMap<>();
        params.put("keyCode", String.valueOf(keyCode));
        params.put("keyId", String.valueOf(keyId));
        params.put("keyType", String.valueOf(keyType));
        params.put("token", token);
        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/user/v1/setUserKeyboard";
        HttpHelper.getInstance2().postWithLanguage(null, url, params, apiCallback);
    }

    public void setSnapChat(long friendUserId, int status, ApiCallback apiCallback) {
        Map<String,String> params = new HashMap<>();
        params.put("friendUserId", String.valueOf(friendUserId));
        params.put("isSnapChat", String.valueOf(status));
        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/user/v1/setSnapChat";
        HttpHelper.getInstance2().postWithLanguage("", url, params, apiCallback);
    }

    /**
     * Builds the same request shape as setMsgTip; only the endpoint path differs.
     */
    public void setTop2User(Context context, String token, long userId, int state, ApiCallback apiCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(userId));
        params.put("state", String.valueOf(state));
        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/user/v1/setTop2User";
        HttpHelper.getInstance2().postWithLanguage(token, url, params, apiCallback);
    }

    /**
     * The keys are shortened for the request: fromUserId is sent as fromUid and toUserId as toUid.
     */
    public void subToSub(long fromUserId, long toUserId, ApiCallback apiCallback) {
        Map<String,String> params = new HashMap<>();
        params.put("fromUid", String.valueOf(fromUserId));
        params.put("toUid", String.valueOf(toUserId));
        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/user/v1/subToSub";
        HttpHelper.getInstance2().postWithLanguage(null, url, params, apiCallback);
    }

    /**
     * The three device strings are stored as given, so null arguments become null map values.
     */
    public void setHardwareDevice(String devName, String devType, String devIdentifier, ApiCallback apiCallback) {
        Map<String,String> map = new HashMap<>();
        map.put("devName", devName);
        map.put("devType", devType);
        map.put("devIdentifier", devIdentifier);
        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/device/v1/setHardwareDevice";
        HttpHelper.getInstance2().postWithLanguage(null, url, map, apiCallback);
    }

    /**
     * A null map is replaced by a new HashMap. A non-null map is the caller's own object, so the
     * token added below changes it in place and overwrites any token the caller set. When the
     * foreground check passes, an unmodifiable caller map makes put throw
     * UnsupportedOperationException before onStart runs.
     */
    public void unboundUserCode(Map<String,String> params, ApiCallback apiCallback) {
        if(params==null)
            params = new HashMap<>();
        if(SubAccountActivity.Companion.isForeground()){
            params.put("token", SubAccountActivity.Companion.getToken());
        }

        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/chat/v1/unboundUserCode";
        HttpHelper.getInstance2().postWithLanguage(null, url, params, apiCallback);
    }

    /**
     * Handles null and injects the sub-account token in the same way as unboundUserCode; only the
     * endpoint differs.
     */
    public void updateUserCode(Map<String,String> params, ApiCallback apiCallback) {
        if(params==null)
            params = new HashMap<>();
        if(SubAccountActivity.Companion.isForeground()){
            params.put("token", SubAccountActivity.Companion.getToken());
        }

        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/chat/v1/updateUserCode";
        HttpHelper.getInstance2().postWithLanguage(null, url, params, apiCallback);
    }

    /**
     * shortcutKey is sent as its decimal string and shortcutValue unchanged. The token is a map
     * entry, while the first postWithLanguage argument is null.
     */
    public void uploadShortCutKeyFile(String token, int  shortcutKey, String shortcutValue, ApiCallback apiCallback) {
        Map<String,String> params = new HashMap<>();
        params.put("token", token);
        params.put("shortcutKey", String.valueOf(shortcutKey));
        params.put("shortcutValue", shortcutValue);

        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/msg/v1/uploadShortCutKeyFile";
        HttpHelper.getInstance2().postWithLanguage(null, url, params, apiCallback);
    }

    /**
     * String.valueOf(double) yields Double.toString text, so 31.25 becomes "31.25" but 0.0001
     * becomes "1.0E-4". Very small coordinates therefore reach the server in scientific notation.
     */
    public void addMotionTrajectory(double latitude, double longitude, ApiCallback apiCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("latitude", String.valueOf(latitude));
        params.put("longitude", String.valueOf(longitude));
        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/user/v1/addMotionTrajectory";
        HttpHelper.getInstance2().postWithLanguage(null, url, params, apiCallback);
    }

    /**
     * Passes the caller's map straight through, with no null replacement and no sub-account token,
     * so a null map reaches postWithLanguage as null.
     */
    public void addMailFriend(Map<String, String> params, ApiCallback apiCallback) {
        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/user/v1/addMailFriend";
        HttpHelper.getInstance2().postWithLanguage(null, url, params, apiCallback);
    }

    /**
     * The token travels as the first postWithLanguage argument, as in rmBlack2Friend.
     */
    public void addBlack2Friend(Context context, String token, String friendUserId, ApiCallback apiCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("friendUserId", friendUserId);
        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/user/v1/addBlack2Friend";
        HttpHelper.getInstance2().postWithLanguage(token, url, params, apiCallback);
    }

    public void agree2FriendApply(String token, String friendUserId, ApiCallback apiCallback) {
        Map<String,String> params = new HashMap<>();
        params.put("token", token);
        params.put("friendUserId", friendUserId);
        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/user/v1/agree2FriendApply";
        HttpHelper.getInstance2().postWithLanguage("", url, params, apiCallback);
    }

    /**
     * content is sent under the key applyInfo, and fromType as its decimal string. fromGroupId is
     * stored as given, so a null group id becomes a null map value rather than a missing key.
     */
    public void apply2AddFriend(String token, String toUserId, String content, int fromType, String fromGroupId, ApiCallback apiCallback) {
        Map<String,String> params = new HashMap<>();
        params.put("toUserId", toUserId);
        params.put("applyInfo", content);
        params.put("fromType", String.valueOf(fromType));
        params.put("fromGroupId", fromGroupId);
        params.put("token", token);
        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/user/v1/apply2AddFriend";
        HttpHelper.getInstance2().postWithLanguage("", url, params, apiCallback);
    }

    /**
     * Uses the same caller-map handling and sub-account token rule as unboundUserCode.
     */
    public void bindingUserCode(Map<String,String> params, ApiCallback apiCallback) {
        if(params==null)
            params = new HashMap<>();

        if(SubAccountActivity.Companion.isForeground()){
            params.put("token", SubAccountActivity.Companion.getToken());
        }

        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/chat/v1/bindingUserCode";
        HttpHelper.getInstance2().postWithLanguage(null, url, params, apiCallback);
    }

    /**
     * Sends an empty map rather than null, with the token as the first postWithLanguage argument.
     */
    public void blackList2Friend(Context context, String token, ApiCallback apiCallback) {
        Map<String, String> params = new HashMap<>();
        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/user/v1/blackList2Friend";
        HttpHelper.getInstance2().postWithLanguage(token, url, params, apiCallback);
    }

    /**
     * Sends no parameter map at all and a null first argument. getActivityInfo, getAllowViewTracks
     * and getVisitUser post in the same form.
     */
    public void setLogoutUser(ApiCallback apiCallback) {
        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/user/v1/setLogoutUser";
        HttpHelper.getInstance2().postWithLanguage(null, url, null, apiCallback);
    }

    /**
     * phoneNums is serialized with JsonUtil.toJson, as setUserLabel does with labelNames, and the
     * token is a map entry.
     */
    public void getMailList(String token, List<String> phoneNums, ApiCallback apiCallback) {
        Map<String,String> params = new HashMap<>();
        params.put("token", token);
        params.put("phoneNums", JsonUtil.toJson(phoneNums));

        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/user/v1/getMailList";
        HttpHelper.getInstance2().postWithLanguage(null, url, params, apiCallback);
    }

    /**
     * Uses the same caller-map handling and sub-account token rule as unboundUserCode.
     */
    public void setUserCode(Map<String,String> params, ApiCallback apiCallback) {
        if(params==null)
            params = new HashMap<>();

        if(SubAccountActivity.Companion.isForeground()){
            params.put("token", SubAccountActivity.Companion.getToken());
        }

        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/chat/v1/setUserCode";
        HttpHelper.getInstance2().postWithLanguage(null, url, params, apiCallback);
    }

    /**
     * Sends the same parameter set as reject2FriendApply and agree2FriendApply; only the endpoint
     * path differs.
     */
    public void del2FriendApply(String token, String friendUserId, ApiCallback apiCallback) {
        Map<String,String> params = new HashMap<>();
        params.put("friendUserId", friendUserId);
        params.put("token", token);
        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/user/v1/del2FriendApply";
        HttpHelper.getInstance2().postWithLanguage("", url, params, apiCallback);
    }

    /**
     * The uid argument is sent under the key friendUserId.
     */
    public void delFriend(String token, String uid, ApiCallback apiCallback) {
        Map<String,String> map = new HashMap<>();
        map.put("friendUserId", uid);
        map.put("token", token);

        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/user/v1/delFriend";
        HttpHelper.getInstance2().postWithLanguage("", url, map, apiCallback);
    }

    /**
     * All ids go in one friendUserIds entry as List.toString text, so [3, 8] becomes "[3, 8]",
     * whereas delFriend sends a single id. A null list throws NullPointerException before onStart.
     */
    public void delFriends(String token, List<Long> uidList, ApiCallback apiCallback) {
        Map<String,String> map = new HashMap<>();
        map.put("token", token);
        map.put("friendUserIds", uidList.toString());

        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/user/v1/delFriends";
        HttpHelper.getInstance2().postWithLanguage("", url, map, apiCallback);
    }

    /**
     * Ends the temporary chat with friendUserId on the server; tag tags the request. Same
     * sub-account token injection as unboundUserCode.
     */
    public void deleteChat(Context context, String tag, String friendUserId, ApiCallback apiCallback) {
        Map<String,String> params = new HashMap<>();
        // friendUserId is stored before the foreground check, so while the sub-account screen is
        // in front the map carries both keys.
        params.put("friendUserId", friendUserId);
        if(SubAccountActivity.Companion.isForeground()){
            params.put("token", SubAccountActivity.Companion.getToken());
        }

        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/chat/v1/deleteChat";
        HttpHelper.getInstance2().postWithLanguage(tag, url, params, apiCallback);
    }

    /**
     * Uses the same caller-map handling and sub-account token rule as unboundUserCode.
     */
    public void deleteUserCode(Map<String,String> params, ApiCallback apiCallback) {
        if(params==null)
            params = new HashMap<>();

        if(SubAccountActivity.Companion.isForeground()){
            params.put("token", SubAccountActivity.Companion.getToken());
        }

        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/chat/v1/deleteUserCode";
        HttpHelper.getInstance2().postWithLanguage(null, url, params, apiCallback);
    }

    public void getActivityInfo(ApiCallback apiCallback){
        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/account/v1/getActivityInfo";
        HttpHelper.getInstance2().postWithLanguage(null, url, null, apiCallback);
    }

    public void getAllowViewTracks(ApiCallback apiCallback){
        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/account/v1/getAllowViewTracks";
        HttpHelper.getInstance2().postWithLanguage(null, url, null, apiCallback);
    }

    public void getVisitUser(ApiCallback apiCallback){
        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/account/v1/getVisitUser";
        HttpHelper.getInstance2().postWithLanguage(null, url, null, apiCallback);
    }

    /**
     * userId is the only parameter; no token goes in the map, and the first argument is null.
     */
    public void getUserUnidChannel(long userId, ApiCallback apiCallback) {
        Map<String,String> params = new HashMap<>();
        params.put("userId", String.valueOf(userId));
        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/user/v1/getUserUnidChannel";
        HttpHelper.getInstance2().postWithLanguage(null, url, params, apiCallback);
    }

    /**
     * The token goes in the map with a null first argument, as in setUserKeyboard.
     */
    public void getUserKeyboard(String token, ApiCallback apiCallback) {
        Map<String,String> params = new HashMap<>();
        params.put("token", token);
        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/user/v1/getUserKeyboard";
        HttpHelper.getInstance2().postWithLanguage(null, url, params, apiCallback);
    }

    /**
     * Uses the same caller-map handling and sub-account token rule as unboundUserCode.
     */
    public void getUserCodeDetails(Map<String,String> params, ApiCallback apiCallback) {
        if(params==null)
            params = new HashMap<>();
        if(SubAccountActivity.Companion.isForeground()){
            params.put("token", SubAccountActivity.Companion.getToken());
        }

        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/chat/v1/getUserCodeDetails";
        HttpHelper.getInstance2().postWithLanguage(null, url, params, apiCallback);
    }

    /**
     * Uses the same caller-map handling and sub-account token rule as unboundUserCode.
     */
    public void getUserCodeState(Map<String,String> params, ApiCallback apiCallback) {
        if(params==null)
            params = new HashMap<>();

        if(SubAccountActivity.Companion.isForeground()){
            params.put("token", SubAccountActivity.Companion.getToken());
        }

        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/chat/v1/getUserCodeState";
        HttpHelper.getInstance2().postWithLanguage(null, url, params, apiCallback);
    }

    /**
     * Uses the same caller-map handling and sub-account token rule as unboundUserCode.
     */
    public void getUserCodeList(Map<String,String> params, ApiCallback apiCallback) {
        if(params==null)
            params = new HashMap<>();

        if(SubAccountActivity.Companion.isForeground()){
            params.put("token", SubAccountActivity.Companion.getToken());
        }

        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/chat/v1/getUserCodeList";
        HttpHelper.getInstance2().postWithLanguage(null, url, params, apiCallback);
    }

    /**
     * Posts to the same getUser endpoint as getUser, but with the token as the first
     * postWithLanguage argument and with no token map entry.
     */
    public void getUserByContext(Context context, String token, String friendUserId, ApiCallback apiCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("friendUserId", friendUserId);
        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/user/v1/getUser";
        HttpHelper.getInstance2().postWithLanguage(token, url, params, apiCallback);
    }

    /**
     * The token is a map entry and the first argument is an empty string. getUserWithNmId builds
     * this same request plus an optional nmId.
     */
    public void getUser(String token, String friendUserId, ApiCallback apiCallback) {
        Map<String,String> params = new HashMap<>();
        params.put("friendUserId", friendUserId);
        params.put("token", token);
        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/user/v1/getUser";
        HttpHelper.getInstance2().postWithLanguage("", url, params, apiCallback);
    }

    public void getUserWithNmId(String token, String friendUserId, String nmId, ApiCallback apiCallback) {
        Map<String,String> map = new HashMap<>();
        map.put("friendUserId", friendUserId);
        map.put("token", token);
        // TextUtils.isEmpty is true for null and for "", so nmId is added only when it has at
        // least one character. Otherwise the request matches getUser exactly.
        if (!TextUtils.isEmpty(nmId)) {
            map.put("nmId", nmId);
        }

        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/user/v1/getUser";
        HttpHelper.getInstance2().postWithLanguage("", url, map, apiCallback);
    }

    /**
     * Sends only friendUserId, with no token in the map and a null first argument.
     */
    public void getUserOnlineDisturbState(String friendUserId, ApiCallback apiCallback) {
        Map<String,String> map = new HashMap<>();
        map.put("friendUserId", friendUserId);

        apiCallback.onStart();
        String url = ApiConfig.apiAddress + "/app/user/v1/getUserOnlineDisturbState";
        HttpHelper.getInstance2().postWithLanguage(null, url, map, apiCallback);
    }
}
