package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The account, device, label and common endpoints. Each method builds the form for one endpoint
 * and posts it through HttpHelper.postWithLanguage to the app's server (ApiConfig.apiAddress);
 * apiCallback.onStart() runs first. A "token" entry goes in the token header, else the app's own
 * token does.
 */
public class AccountApi {
    private static AccountApi instance;

    public static synchronized AccountApi getInstance() {
        if (instance == null) {
            instance = new AccountApi();
        }
        return instance;
    }

    private void post(String path, Map<String, String> map, ApiCallback apiCallback) {
        apiCallback.onStart();
        HttpHelper.getInstance2().postWithLanguage("", ApiConfig.apiAddress + path, map, apiCallback);
    }

    public void authorizeLogin(long uid, String uuid, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", String.valueOf(uid));
        map.put("uuid", uuid);
        post("/app/account/v1/authorizeLogin", map, apiCallback);
    }

    public void bindDevice(String deviceNum, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("deviceNum", deviceNum);
        post("/app/device/v1/bindDevice", map, apiCallback);
    }

    public void bindDeviceByCode(String pairingCode, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("pairingCode", pairingCode);
        post("/app/device/v1/bindDeviceByCode", map, apiCallback);
    }

    public void checkAppVersion(ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        post("/app/common/v1/checkAppVersion", map, apiCallback);
    }

    public void checkMail(String mail, String vcode, int type, String countryName, String areaCode, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("mail", mail);
        map.put("vcode", vcode);
        map.put("type", String.valueOf(type));
        map.put("countryName", countryName);
        map.put("areaCode", areaCode);
        post("/app/account/v1/checkMail", map, apiCallback);
    }

    public void checkPhone(Context context, String tag, String phone, String vcode, int type, String countryName, String areaCode, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("vcode", vcode);
        map.put("type", String.valueOf(type));
        map.put("countryName", countryName);
        map.put("areaCode", areaCode);
        post("/app/account/v1/checkPhone", map, apiCallback);
    }

    public void createSubAccount(ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        post("/app/account/v1/createSubAccount", map, apiCallback);
    }

    public void delLabel(String labelName, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("labelName", labelName);
        post("/app/label/v1/delLabel", map, apiCallback);
    }

    public void deviceLogin(String device, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("device", device);
        post("/app/account/v1/deviceLogin", map, apiCallback);
    }

    public void editLabel(String oldLabelName, String labelName, List<Long> userIds, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("oldLabelName", oldLabelName);
        map.put("labelName", labelName);
        map.put("userIds", JsonUtil.toJson(userIds));
        post("/app/label/v1/editLabel", map, apiCallback);
    }

    public void enrollByEmail(String mail, String vcode, String pwd, String submitPwd, String nickname, String device, String countryName, String areaCode, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("mail", mail);
        map.put("vcode", vcode);
        map.put("pwd", pwd);
        map.put("submitPwd", submitPwd);
        map.put("nickname", nickname);
        map.put("device", device);
        map.put("countryName", countryName);
        map.put("areaCode", areaCode);
        post("/app/account/v1/regByMail", map, apiCallback);
    }

    public void fetchBusinessAddr(ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        post("/app/common/v1/getBusinessAddr", map, apiCallback);
    }

    public void fetchLabelList(ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        post("/app/label/v1/getLabels", map, apiCallback);
    }

    public void fetchOffOnSendMail(String countryName, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("countryName", countryName);
        post("/app/common/v1/getOffOnSendMail", map, apiCallback);
    }

    public void fetchRandom(String token, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        post("/app/common/v1/getRandom", map, apiCallback);
    }

    public void fetchRegions(ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        post("/app/common/v1/getRegions", map, apiCallback);
    }

    public void fetchWebsocketRandom(ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        post("/app/common/v1/getWebsocketRandom", map, apiCallback);
    }

    public void findPassword(String pwd, String submitPwd, String tempToken, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("pwd", pwd);
        map.put("submitPwd", submitPwd);
        map.put("tempToken", tempToken);
        post("/app/account/v1/findPassword", map, apiCallback);
    }

    public void getAccount(String token, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        post("/app/account/v1/getAccount", map, apiCallback);
    }

    public void getDeviceInfo(ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        post("/app/device/v1/getDeviceInfo", map, apiCallback);
    }

    public void getDeviceInfo(long userId, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", String.valueOf(userId));
        post("/app/device/v1/getDeviceInfo", map, apiCallback);
    }

    public void getDeviceList(ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        post("/app/device/v1/getDeviceList", map, apiCallback);
    }

    public void getDeviceRadarInfo(String token, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        post("/app/device/v1/getDeviceRadarInfo", map, apiCallback);
    }

    public void getRadarInfo(String token, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        post("/app/device/v1/getRadarInfo", map, apiCallback);
    }

    public void getSubAccountList(ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        post("/app/account/v1/getUserSubAccount", map, apiCallback);
    }

    public void getSubAccountToken(long subAccountId, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("subAccountId", String.valueOf(subAccountId));
        post("/app/account/v1/getSubAccountToken", map, apiCallback);
    }

    public void getUserDetail(long userId, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", String.valueOf(userId));
        post("/app/account/v1/getUserDetail", map, apiCallback);
    }

    public void insertLabel(String labelName, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("labelName", labelName);
        post("/app/label/v1/insertLabel", map, apiCallback);
    }

    public void loginByEmail(String mail, String pwd, String device, String countryName, String areaCode, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("mail", mail);
        map.put("pwd", pwd);
        map.put("device", device);
        map.put("countryName", countryName);
        map.put("areaCode", areaCode);
        post("/app/account/v1/loginByMail", map, apiCallback);
    }

    public void loginByQrCode(String token, String loginKey, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("loginKey", loginKey);
        post("/app/account/v1/loginByQrCode", map, apiCallback);
    }

    public void logout(String token, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        post("/app/account/v1/logout", map, apiCallback);
    }

    public void sendMail(String mail, int type, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("mail", mail);
        map.put("type", String.valueOf(type));
        post("/app/account/v1/getMailVCode", map, apiCallback);
    }

    public void sendVCode(Context context, String tag, String phone, int type, String countryName, String areaCode, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("type", String.valueOf(type));
        map.put("countryName", countryName);
        map.put("areaCode", areaCode);
        post("/app/account/v1/getVCode", map, apiCallback);
    }

    public void setAutoAddSub(String token, int state, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("state", String.valueOf(state));
        post("/app/account/v1/update2AutoAddSubSet", map, apiCallback);
    }

    public void setBleConnectState(int state, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("state", String.valueOf(state));
        post("/app/device/v1/setBleConnectState", map, apiCallback);
    }

    public void setDeviceAssociationStatus(int state, String deviceSerialNum, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("state", String.valueOf(state));
        map.put("deviceSerialNum", deviceSerialNum);
        post("/app/device/v1/setDeviceAssociation", map, apiCallback);
    }

    public void setDialState(String token, int state, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("state", String.valueOf(state));
        post("/app/account/v1/update2DialSet", map, apiCallback);
    }

    public void setDisplayPosition(String token, int state, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("state", String.valueOf(state));
        post("/app/account/v1/update2DisplayPositionSet", map, apiCallback);
    }

    public void setDistributionSystem(int state, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("state", String.valueOf(state));
        post("/app/account/v1/update2DistributionSystemSet", map, apiCallback);
    }

    public void setDisturbState(String token, int disturbState, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("disturbState", String.valueOf(disturbState));
        post("/app/account/v1/update2DisturbStateSet", map, apiCallback);
    }

    public void setExtensionCable(boolean extension, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("state", extension ? "1" : "0");
        post("/app/account/v1/update2ExtensionCableSet", map, apiCallback);
    }

    public void setFriendSet(String token, int friendSet, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("friendSet", String.valueOf(friendSet));
        post("/app/account/v1/update2FriendSet", map, apiCallback);
    }

    public void setHeadsetMode(String token, boolean headset, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("state", headset ? "1" : "0");
        post("/app/account/v1/update2HeadsetModeSet", map, apiCallback);
    }

    public void setMotionTrajectory(String token, int state, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("state", String.valueOf(state));
        post("/app/account/v1/update2MotionTrajectorySet", map, apiCallback);
    }

    public void setOnlineSet(String token, int userStatus, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("userStatus", String.valueOf(userStatus));
        post("/app/account/v1/update2UserStatusSet", map, apiCallback);
    }

    public void setSearchSet(String token, int seachSet, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("seachSet", String.valueOf(seachSet));
        post("/app/account/v1/update2SeachSet", map, apiCallback);
    }

    public void setSosRemarks(String token, String remarks, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("remarks", remarks);
        post("/app/account/v1/update2SosRemarks", map, apiCallback);
    }

    public void unbindDevice(String deviceNum, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("deviceNum", deviceNum);
        post("/app/device/v1/unbindDevice", map, apiCallback);
    }

    public void unbindUser(long userId, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", String.valueOf(userId));
        post("/app/device/v1/unbindUser", map, apiCallback);
    }

    public void update2Gender(String token, int gender, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("gender", String.valueOf(gender));
        post("/app/account/v1/update2Gender", map, apiCallback);
    }

    public void update2Icon(String token, String icon, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("icon", icon);
        post("/app/account/v1/update2Icon", map, apiCallback);
    }

    public void update2NickName(String token, String nickname, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("nickname", nickname);
        post("/app/account/v1/update2NickName", map, apiCallback);
    }

    public void update2Signature(String token, String signature, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("signature", signature);
        post("/app/account/v1/update2Signature", map, apiCallback);
    }

    public void updateMail(String mail, String password, String vcode, String countryName, String areaCode, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("mail", mail);
        map.put("password", password);
        map.put("vcode", vcode);
        map.put("countryName", countryName);
        map.put("areaCode", areaCode);
        post("/app/account/v1/updateMail", map, apiCallback);
    }

    public void updatePassword(Context context, String tag, String oldPwd, String pwd, String submitPwd, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("oldPwd", oldPwd);
        map.put("pwd", pwd);
        map.put("submitPwd", submitPwd);
        post("/app/account/v1/updatePassword", map, apiCallback);
    }

    public void updatePhone(Context context, String tag, String phoneNum, String password, String vcode, String countryName, String areaCode, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("phoneNum", phoneNum);
        map.put("password", password);
        map.put("vcode", vcode);
        map.put("countryName", countryName);
        map.put("areaCode", areaCode);
        post("/app/account/v1/updatePhone", map, apiCallback);
    }
}
