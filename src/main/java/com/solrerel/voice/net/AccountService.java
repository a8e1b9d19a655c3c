/*
 * Builds and sends the app's account requests: login, logout, registration, phone and
 * verification-code checks, password and phone changes, profile and privacy settings, and
 * sub-account management. Each method fills a string map with form fields, calls preRequest on the
 * callback, then posts to one fixed endpoint through the shared NetManager, so results arrive only
 * through the callback. Some methods pass the token to post as its first argument; the others put
 * it in the form as "token" and pass an empty string. A few methods validate input first and throw
 * ServiceException before preRequest, leaving the callback untouched.
 */
package com.solrerel.voice.net;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.solrerel.voice.R;
import com.solrerel.voice.constants.AppConfig;
import com.solrerel.voice.entity.ImageBean;
import com.solrerel.voice.net.base.NetCallback;
import com.solrerel.voice.net.base.NetManager;
import com.solrerel.voice.net.exception.ServiceException;
import com.solrerel.voice.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class AccountService {

    /**
     * Created lazily by getInstance and then shared by all callers.
     */
    static private AccountService instance;

    /**
     * Every endpoint is AppConfig.API_SERVER_ADDR plus a fixed path, and all but the login-key one
     * sit under /app/account/v1.
     */
    private final String Url_Login              = AppConfig.API_SERVER_ADDR + "/app/account/v1/login";
    private final String Url_Logout             = AppConfig.API_SERVER_ADDR + "/app/account/v1/logout";
    private final String Url_Reg                = AppConfig.API_SERVER_ADDR + "/app/account/v1/reg";
    private final String Url_CheckToken          = AppConfig.API_SERVER_ADDR + "/app/account/v1/checkToken";
    private final String Url_CheckPhone         = AppConfig.API_SERVER_ADDR + "/app/account/v1/checkPhone";
    private final String Url_GetVCode            = AppConfig.API_SERVER_ADDR + "/app/account/v1/getVCode";
    private final String Url_FindPassword       = AppConfig.API_SERVER_ADDR +"/app/account/v1/findPassword";
    private final String Url_UpdatePassword     = AppConfig.API_SERVER_ADDR + "/app/account/v1/updatePassword";
    private final String Url_UpdatePhone        = AppConfig.API_SERVER_ADDR + "/app/account/v1/updatePhone";
    private final String Url_Update2Icon        = AppConfig.API_SERVER_ADDR + "/app/account/v1/update2Icon";
    private final String Url_Update2NickName    = AppConfig.API_SERVER_ADDR + "/app/account/v1/update2NickName";
    private final String Url_Update2Gender      = AppConfig.API_SERVER_ADDR + "/app/account/v1/update2Gender";
    private final String Url_Update2Signature   = AppConfig.API_SERVER_ADDR + "/app/account/v1/update2Signature";
    private final String Url_Update2SeachSet    = AppConfig.API_SERVER_ADDR + "/app/account/v1/update2SeachSet";
    private final String Url_Update2FriendSet   = AppConfig.API_SERVER_ADDR + "/app/account/v1/update2FriendSet";
    private final String Url_GetAccount         = AppConfig.API_SERVER_ADDR + "/app/account/v1/getAccount";
    /**
     * The login key comes from the common path, not the account path.
     */
    private final String Url_GetLoginKey        = AppConfig.API_SERVER_ADDR + "/app/common/v1/getRandom";
    private final String Url_UpdateOnlineSet    = AppConfig.API_SERVER_ADDR + "/app/account/v1/update2UserStatusSet";
    private final String Url_SetDoNotDisturbState = AppConfig.API_SERVER_ADDR + "/app/account/v1/update2DisturbStateSet";
    private final String Url_CreateSubAccount   = AppConfig.API_SERVER_ADDR + "/app/account/v1/createSubAccount";
    private final String Url_GetUserSubAccount  = AppConfig.API_SERVER_ADDR + "/app/account/v1/getUserSubAccount";
    /**
     * The unbind action posts to the updateSubAccount path.
     */
    private final String Url_UnbindSubAccount   = AppConfig.API_SERVER_ADDR + "/app/account/v1/updateSubAccount";
    private final String Url_GetSubAccountToken = AppConfig.API_SERVER_ADDR + "/app/account/v1/getSubAccountToken";


    static public AccountService getInstance()
    {
        // Both blocks lock the same class monitor, so the null check and creation run under one
        // lock and at most one instance is made; every call takes the lock.
        synchronized( AccountService.class)
        {
            synchronized (AccountService.class) {
                if( instance == null)
                    instance = new AccountService();
                return instance;
            }
        }
    }

    /**
     * Private, so getInstance is the only way to obtain the service.
     */
    private AccountService()
    {

    }

    public void getLoginKey(String token, NetCallback callback) throws ServiceException {
        callback.preRequest();
        // Posts a null form with the caller's token as the first argument.
        NetManager.getInstance().post(token, Url_GetLoginKey, null, callback);
    }

    /**
     * 用户登录、 回调登陆成功后返回的JSON信息
     *
     * @param context
     * @param token
     * @param phone
     * @param password
     * @param device
     * @param callback
     * @throws ServiceException
     */
    public void login(Context context, String token, String phone, String password, String device, NetCallback callback) throws ServiceException {
        // Credentials go in the form body while the token is passed separately to post; context is
        // not used.
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", password);
        params.put("device", device);
        // preRequest is always called before post, the same order every method here keeps.
        callback.preRequest();
        NetManager.getInstance().post(token, Url_Login, params, callback);
    }

    public void logout(String token, NetCallback callback) throws ServiceException {
        Map<String, String> params = new HashMap<>();
        // Unlike login, the token travels in the form field "token" and post gets an empty string.
        params.put("token", token);
        callback.preRequest();
        NetManager.getInstance().post("", Url_Logout, params, callback);
    }

    /**
     * 用户注册、 回调注册成功后返回的JSON信息
     */
    public void reg(Context context, String token, String phone, String vcode, String nickname, String pwd, String submitPwd, String device, NetCallback callback) {
        // No local checks are made; both password copies and the device are sent as given.
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("vcode", vcode);
        params.put("nickname", nickname);
        params.put("pwd", pwd);
        params.put("submitPwd", submitPwd);
        params.put("device", device);
        callback.preRequest();
        NetManager.getInstance().post(token, Url_Reg, params, callback);
    }

    public void checkToken(NetCallback callback){
        callback.preRequest();
        // Posts no form fields and an empty string as the token argument.
        NetManager.getInstance().post("", Url_CheckToken, null, callback);
    }


    /**
     * 检测手机号
     *
     * @param context
     * @param phone
     * @param vcode
     * @param type
     * @param callback
     */
    public void checkPhone(Context context, String token, String phone, String vcode, int type, NetCallback callback) {
        // Checks run in order and the first failure throws: an empty phone gives code 1 and a bad
        // phone format code 2, then the same pair follows for the verification code. Because
        // checkPhone declares no throws clause, ServiceException is unchecked.
        if (StringUtil.isEmpty(phone))
            throw new ServiceException(1, context.getString(R.string.msg_phone_number_cant_empty));
        if (!StringUtil.isPhone(phone))
            throw new ServiceException(2, context.getString(R.string.msg_phone_number_format_error));

        if (StringUtil.isEmpty(vcode))
            throw new ServiceException(1, context.getString(R.string.msg_verification_code_cant_empty));
        if (!StringUtil.isVCode(vcode))
            throw new ServiceException(2, context.getString(R.string.msg_verification_code_format_error));

        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("vcode", vcode);
        // type is sent as its decimal string, for example 2 becomes "2".
        params.put("type", String.valueOf(type));
        callback.preRequest();
        // Reached only if all four checks pass, so preRequest is never called for invalid input.
        NetManager.getInstance().post(token, Url_CheckPhone, params, callback);

    }


    /**
     * 发送手机验证码
     *
     * @param context
     * @param phone
     * @param type
     */
    public void getVCode(Context context, String token, String phone, int type, NetCallback callback) {
        // Only the phone is validated, with the same codes 1 and 2 as checkPhone; type is not
        // checked.
        if (StringUtil.isEmpty(phone))
            throw new ServiceException(1, context.getString(R.string.msg_phone_number_cant_empty));
        if (!StringUtil.isPhone(phone))
            throw new ServiceException(2, context.getString(R.string.msg_phone_number_format_error));

        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("type", String.valueOf(type));

        callback.preRequest();
        NetManager.getInstance().post(token, Url_GetVCode, params, callback);
    }


    /**
     * 找回用户密码
     *
     * @param context
     * @param pwd
     * @param submitPwd
     * @param tempToken 找回密码临时的tempToken(由于找回密码时用户验证手机验证码成功后)
     */
    public void findPassword(Context context, String token, String pwd, String submitPwd, String tempToken, NetCallback callback) {
        // Codes 5 to 10 follow the check order: empty password, bad password, empty confirmation,
        // bad confirmation, mismatch, then missing tempToken. For example, pwd "abc123" with
        // submitPwd "abc124", both passing isPassword, throws code 9 before tempToken is looked
        // at.
        if (StringUtil.isEmpty(pwd))
            throw new ServiceException(5, context.getString(R.string.msg_password_cant_empty));
        if (!StringUtil.isPassword(pwd))
            throw new ServiceException(6, context.getString(R.string.msg_password_format_error));
        if (StringUtil.isEmpty(submitPwd))
            throw new ServiceException(7, context.getString(R.string.msg_confirm_password_cant_empty));
        if (!StringUtil.isPassword(submitPwd))
            throw new ServiceException(8, context.getString(R.string.msg_confirm_password_format_error));
        // Compared only after both values pass isPassword, so a format error is reported before a
        // mismatch.
        if (!pwd.equals(submitPwd))
            throw new ServiceException(9, context.getString(R.string.msg_twice_pwd_differ));
        if (StringUtil.isEmpty(tempToken))
            throw new ServiceException(10, context.getString(R.string.msg_resubmit_the_phone_verification));

        Map<String, String> params = new HashMap<>();
        params.put("pwd", pwd);
        params.put("submitPwd", submitPwd);
        params.put("tempToken", tempToken);

        callback.preRequest();
        NetManager.getInstance().post(token, Url_FindPassword, params, callback);
    }


    /**
     * 通过原密码修改密码
     *
     * @param context
     * @param oldPwd
     * @param pwd
     * @param submitPwd
     */
    public void updatePassword(Context context, String token, String oldPwd, String pwd, String submitPwd, NetCallback callback) {

        // Unlike findPassword, nothing is validated here, so empty or mismatched values reach the
        // server as given.
        Map<String, String> params = new HashMap<>();
        params.put("oldPwd", oldPwd);
        params.put("pwd", pwd);
        params.put("submitPwd", submitPwd);
        callback.preRequest();
        NetManager.getInstance().post(token, Url_UpdatePassword, params, callback);
    }


    /**
     * 通过原密码、验证码修改手机号
     *
     * @param context
     * @param phoneNum
     * @param password
     * @param vcode
     */
    public void updatePhone(Context context, String token, String phoneNum, String password, String vcode, NetCallback callback) {
        // Sent without local checks, with the token passed to post.
        Map<String, String> params = new HashMap<>();
        params.put("phoneNum", phoneNum);
        params.put("password", password);
        params.put("vcode", vcode);
        callback.preRequest();
        NetManager.getInstance().post(token, Url_UpdatePhone, params, callback);
    }


    /**
     * 修改用户头像
     *
     * @param token
     * @param icon
     * @param callback
     */
    public void update2Icon(String token, ImageBean icon, NetCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Like the other profile updates below, the token goes in the form and post gets an empty
        // string.
        params.put("token", token);
        // The ImageBean is serialized to one JSON string with fastjson and sent as a single form
        // field.
        params.put("icon", JSON.toJSONString(icon));
        callback.preRequest();
        NetManager.getInstance().post("", Url_Update2Icon, params, callback);
    }


    /**
     * 修改用户昵称
     *
     * @param token
     * @param nickname
     * @param callback
     */
    public void update2NickName(String token, String nickname, NetCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("nickname", nickname);
        callback.preRequest();
        NetManager.getInstance().post("", Url_Update2NickName, params, callback);
    }


    /**
     * 修改用户性别
     *
     * @param token
     * @param gender
     * @param callback
     */
    public void update2Gender(String token, int gender, NetCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // Numeric settings are sent as decimal strings, and the same holds for the other int and
        // long fields below.
        params.put("gender", String.valueOf(gender));
        callback.preRequest();
        NetManager.getInstance().post("", Url_Update2Gender, params, callback);
    }


    /**
     * 修改用户签名
     *
     * @param token
     * @param signature
     * @param callback
     */
    public void update2Signature(String token, String signature, NetCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // The signature text is sent as given, with no length or emptiness check here.
        params.put("signature", signature);
        callback.preRequest();
        NetManager.getInstance().post("", Url_Update2Signature, params, callback);
    }


    /**
     * 修改用户被搜索设置
     *
     * @param token
     * @param seachSet
     * @param callback
     */
    public void update2SeachSet(String token, int seachSet, NetCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("seachSet", String.valueOf(seachSet));
        callback.preRequest();
        NetManager.getInstance().post("", Url_Update2SeachSet, params, callback);
    }


    /**
     * 修改用户被添加为好友设置
     *
     * @param token
     * @param friendSet
     * @param callback
     */
    public void update2FriendSet(String token, int friendSet, NetCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("friendSet", String.valueOf(friendSet));
        callback.preRequest();
        NetManager.getInstance().post("", Url_Update2FriendSet, params, callback);
    }

    /**
     * 获取用户信息
     *
     * @param token
     * @param callback
     */
    public void getAccount(String token, NetCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The token is the only field, and the account data comes back through the callback.
        params.put("token", token);
        callback.preRequest();
        NetManager.getInstance().post("", Url_GetAccount, params, callback);
    }

    /**
     * 设置用户在线状态
     *
     * @param token
     * @param userStatus
     * @param callback
     */
    public void updateOnlineSet(String token, int userStatus, NetCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // userStatus is sent as given, with no range check here.
        params.put("userStatus", String.valueOf(userStatus));
        callback.preRequest();
        NetManager.getInstance().post("", Url_UpdateOnlineSet, params, callback);
    }

    //设置免打扰模式
    public void setDoNotDisturbState(String token, int disturbState, NetCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // disturbState is sent as given, with no range check here.
        params.put("disturbState", String.valueOf(disturbState));
        callback.preRequest();
        NetManager.getInstance().post("", Url_SetDoNotDisturbState, params, callback);
    }

    public void createSubAccount(String deviceNum, NetCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Only the device number is sent, with an empty token argument.
        params.put("deviceNum", deviceNum);
        callback.preRequest();
        NetManager.getInstance().post("", Url_CreateSubAccount, params, callback);
    }

    public void getUserSubAccount(NetCallback callback) {
        callback.preRequest();
        // No form fields are sent.
        NetManager.getInstance().post("", Url_GetUserSubAccount, null, callback);
    }

    public void unbindSubAccount(long subAccountId, NetCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The id is sent as its decimal string, for example 42L becomes "42".
        params.put("subAccountId", String.valueOf(subAccountId));
        callback.preRequest();
        NetManager.getInstance().post("", Url_UnbindSubAccount, params, callback);
    }

    /**
     * 获取子账号的Token
     *
     * @param subAccountId
     * @param callback
     */
    public void getSubAccountToken(long subAccountId, NetCallback callback) {
        // Same form as unbindSubAccount, posted to the sub-account token endpoint.
        Map<String, String> params = new HashMap<>();
        params.put("subAccountId", String.valueOf(subAccountId));
        callback.preRequest();
        NetManager.getInstance().post("", Url_GetSubAccountToken, params, callback);
    }
}
