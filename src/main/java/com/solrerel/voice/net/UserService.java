/*
 * Wraps the user and friend endpoints of the app's server. Each public method packs its arguments
 * into a string-to-string form map and calls the callback's preRequest on the caller's thread. It
 * then hands the map, a fixed endpoint URL and the callback to the shared NetManager, which posts
 * the request asynchronously and later reports success or fail on the main thread. A "token" entry
 * in the map is sent by NetManager as a request header, not as a form field. The three methods
 * that check friendUserId throw ServiceException before preRequest, so no callback method runs for
 * that input. No method keeps state between calls.
 */
package com.solrerel.voice.net;

import android.content.Context;

import com.solrerel.voice.R;
import com.solrerel.voice.constants.AppConfig;
import com.solrerel.voice.net.base.NetCallback;
import com.solrerel.voice.net.base.NetManager;
import com.solrerel.voice.net.exception.ServiceException;
import com.solrerel.voice.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 跟用户相关的请求到此类中
 */
public class UserService {

    /**
     * Only one instance is ever created through getInstance, so each endpoint URL is concatenated
     * from the base address once and reused by every later request.
     */
    private final String Url_GetUsers2NotFriend = AppConfig.API_SERVER_ADDR
            + "/app/user/v1/getUsers2NotFriend";
    private final String Url_GetUsers2Friend = AppConfig.API_SERVER_ADDR
            + "/app/user/v1/getUsers2Friend";
    private final String Url_GetUsers2Apply = AppConfig.API_SERVER_ADDR
            + "/app/user/v1/getUsers2Apply";
    private final String Url_Apply2AddFriend = AppConfig.API_SERVER_ADDR
            + "/app/user/v1/apply2AddFriend";
    private final String Url_Agree2FriendApply = AppConfig.API_SERVER_ADDR
            + "/app/user/v1/agree2FriendApply";
    private final String Url_Reject2FriendApply = AppConfig.API_SERVER_ADDR
            + "/app/user/v1/reject2FriendApply";
    private final String Url_Del2FriendApply = AppConfig.API_SERVER_ADDR
            + "/app/user/v1/del2FriendApply";
    private final String Url_DelFriend = AppConfig.API_SERVER_ADDR
            + "/app/user/v1/delFriend";
    private final String Url_GetUser = AppConfig.API_SERVER_ADDR
            + "/app/user/v1/getUser";
    private final String Url_SetAliasName2Friend = AppConfig.API_SERVER_ADDR
            + "/app/user/v1/setAliasName2Friend";
    private final String Url_AddBlack2Friend = AppConfig.API_SERVER_ADDR
            + "/app/user/v1/addBlack2Friend";
    private final String Url_BlackList2Friend = AppConfig.API_SERVER_ADDR
            + "/app/user/v1/blackList2Friend";
    private final String Url_RmBlack2Friend = AppConfig.API_SERVER_ADDR
            + "/app/user/v1/rmBlack2Friend";
    private final String Url_Complain2Friend = AppConfig.API_SERVER_ADDR
            + "/app/user/v1/complain2Friend";
    private final String Url_SetTop2User = AppConfig.API_SERVER_ADDR
            + "/app/user/v1/setTop2User";
    private final String Url_SetMsgTip = AppConfig.API_SERVER_ADDR
            + "/app/user/v1/setMsgTip";
    private final String Url_GetUserOnlineState = AppConfig.API_SERVER_ADDR
            + "/app/user/v1/getUserOnlineDisturbState";
    private final String Url_SetUserShortcutKey = AppConfig.API_SERVER_ADDR
            + "/app/user/v1/setUserKeyboard";
    private final String Url_GetUserShortcutKey = AppConfig.API_SERVER_ADDR
            + "/app/user/v1/getUserKeyboard";
    private final String Url_UploadShortcutKeyFile = AppConfig.API_SERVER_ADDR
            + "/app/msg/v1/uploadShortCutKeyFile";

    /**
     * The singleton is created lazily, and it is read and written only while getInstance holds the
     * class lock.
     */
    private static UserService instance;

    private UserService() {
    }

    public static UserService getInstance() {
        // Every call takes the class lock, so creation happens at most once even when several
        // threads call at the same time. The inner block re-enters the same monitor, which Java
        // allows for the thread that already holds it.
        synchronized (UserService.class) {
            synchronized (UserService.class) {
                if (instance == null) {
                    instance = new UserService();
                }
                return instance;
            }
        }
    }

    /**
     * 获取当前联系人中不在自己的好友列表里的数据
     * 
     * @param token
     * @param key
     * @param callback
     */
    public void getUsers2NotFriend(String token, String key,
            NetCallback callback) {
        // Both the search key and the token go into the map. NetManager lifts the token out into a
        // header, so only key becomes a form field. For example, key "ab" with token "t1" posts
        // key=ab with the header token: t1. A null key makes the post report fail without sending.
        Map<String, String> paksMap = new HashMap<String, String>();
        paksMap.put("key", key);
        paksMap.put("token", token);
        // preRequest runs synchronously before the post is queued, so it always comes before
        // success or fail. The callback must be non-null, because it is dereferenced directly
        // here.
        callback.preRequest();
        NetManager.getInstance().post("", Url_GetUsers2NotFriend, paksMap,
                callback);
    }

    /**
     * 获取好友列表
     * 
     * @param token
     * @param callback
     * @throws ServiceException
     */
    public void getUsers2Friend(String token, NetCallback callback)
            throws ServiceException {
        // The token is the only entry, so the posted form body is empty and the token travels as a
        // header. A null or empty token makes NetManager use the app-wide token instead.
        Map<String, String> paksMap = new HashMap<String, String>();
        paksMap.put("token", token);
        callback.preRequest();
        NetManager.getInstance().post("", Url_GetUsers2Friend, paksMap,
                callback);
    }

    /**
     * 获取好友申请列表
     * 
     * @param callback 回调函数
     */
    public void getUsers2Apply(String token, NetCallback callback) {
        // This has the same token-only shape as getUsers2Friend: an empty form body plus a token
        // header.
        Map<String, String> paksMap = new HashMap<String, String>();
        paksMap.put("token", token);
        callback.preRequest();
        NetManager.getInstance().post("", Url_GetUsers2Apply, paksMap, callback);
    }

    /**
     * 添加好友
     * 
     * @param toUserId 添加用户ID
     * @param applyInfo 申请信息
     * @param fromType 来源方式
     * @param fromGroupId 群id
     * @param callback 回调函数
     * @throws ServiceException 业务异常
     */
    public void apply2AddFriend(String token, String toUserId,
            String applyInfo, int fromType, String fromGroupId,
            NetCallback callback) throws ServiceException {

        // fromType is converted to its decimal text, so 2 becomes "2". applyInfo and fromGroupId
        // go in exactly as given. A null in either one stops the request before it is sent, and
        // the callback then receives fail.
        Map<String, String> paksMap = new HashMap<String, String>();
        paksMap.put("toUserId", toUserId);
        paksMap.put("applyInfo", applyInfo);
        paksMap.put("fromType", String.valueOf(fromType));
        paksMap.put("fromGroupId", fromGroupId);
        paksMap.put("token", token);
        callback.preRequest();
        NetManager.getInstance().post("", Url_Apply2AddFriend, paksMap,
                callback);
    }

    /**
     * 同意添加好友
     * 
     * @param friendUserId 申请加自己为好友的用户id
     * @param callback 回调函数
     * @throws ServiceException 业务异常
     */
    public void agree2FriendApply(String token, String friendUserId,
            NetCallback callback) throws ServiceException {
        // friendUserId is the only form field, and the token rides in the header. Agree, reject,
        // delete-application and delFriend all build this same two-entry map and differ only in
        // the endpoint.
        Map<String, String> paksMap = new HashMap<String, String>();
        paksMap.put("token", token);
        paksMap.put("friendUserId", friendUserId);
        callback.preRequest();
        NetManager.getInstance().post("", Url_Agree2FriendApply, paksMap,
                callback);
    }

    /**
     * 拒绝添加好友
     * 
     * @param friendUserId 申请加自己为好友的用户id
     * @param callback 回调函数
     * @throws ServiceException 业务异常
     */
    public void reject2FriendApply(String token, String friendUserId,
            NetCallback callback) throws ServiceException {

        // The order of the put calls does not matter. The order of fields in the body follows
        // HashMap iteration, not insertion order.
        Map<String, String> paksMap = new HashMap<String, String>();
        paksMap.put("token", token);
        paksMap.put("friendUserId", friendUserId);
        callback.preRequest();
        NetManager.getInstance().post("", Url_Reject2FriendApply, paksMap,
                callback);
    }

    /**
     * 删除加好友的申请
     * 
     * @param friendUserId 申请加自己为好友的用户id
     * @param callback 回调函数
     */
    public void del2FriendApply(String token, String friendUserId,
            NetCallback callback) {

        // This builds the same map as agree2FriendApply and removes the pending application
        // instead of accepting it.
        Map<String, String> paksMap = new HashMap<String, String>();
        paksMap.put("friendUserId", friendUserId);
        paksMap.put("token", token);
        callback.preRequest();
        NetManager.getInstance().post("", Url_Del2FriendApply, paksMap,
                callback);
    }

    /**
     * 删除好友
     * 
     * @param friendUserId 用户id
     * @param callback
     */
    public void delFriend(String token, String friendUserId,
            NetCallback callback) {

        // This builds the same map again and sends it to the delete-friend endpoint.
        Map<String, String> paksMap = new HashMap<String, String>();
        paksMap.put("friendUserId", friendUserId);
        paksMap.put("token", token);
        callback.preRequest();
        NetManager.getInstance().post("", Url_DelFriend, paksMap, callback);
    }

    /**
     * 获取用户资料
     * 
     * @param token
     * @param friendUserId 用户id
     * @param callback
     */
    public void getUser(Context context, String token, String friendUserId,
            NetCallback callback) {

        // Unlike the overload below, this map holds friendUserId alone. The token argument is
        // passed as post's first argument instead of as a map entry.
        Map<String, String> paksMap = new HashMap<String, String>();
        paksMap.put("friendUserId", friendUserId);
        callback.preRequest();
        NetManager.getInstance().post(token, Url_GetUser, paksMap, callback);
    }

    public void getUser(String token, String friendUserId,
            NetCallback callback) {

        // The token goes into the map, so NetManager sends it as a header. An empty friendUserId
        // is posted as an empty field, while a null one ends in fail without a request.
        Map<String, String> paksMap = new HashMap<String, String>();
        paksMap.put("friendUserId", friendUserId);
        paksMap.put("token", token);
        callback.preRequest();
        NetManager.getInstance().post("", Url_GetUser, paksMap, callback);
    }

    /**
     * 为好友设置备注
     * 
     * @param token
     * @param friendUserId 用户账号id
     * @param aliasName 备注名字
     * @param callback
     */
    public void setAliasName2Friend(String token, String friendUserId,
            String aliasName, NetCallback callback) {
        // friendUserId and aliasName both become form fields. A null aliasName fails before
        // sending, while an empty string is posted as an empty field.
        Map<String, String> paksMap = new HashMap<String, String>();
        paksMap.put("friendUserId", friendUserId);
        paksMap.put("aliasName", aliasName);
        paksMap.put("token", token);
        callback.preRequest();
        NetManager.getInstance().post("", Url_SetAliasName2Friend, paksMap,
                callback);
    }

    /**
     * 添加黑名单
     * 
     * @param context 上下文
     * @param friendUserId 好友账号
     * @param callback
     * @throws ServiceException
     */
    public void addBlack2Friend(Context context, String token,
            String friendUserId, NetCallback callback) throws ServiceException {
        // When StringUtil.isEmpty reports friendUserId as empty, the caller gets a
        // ServiceException with code 1. Its localized message comes from
        // R.string.msg_param_is_empty with 好友id filled in. This check runs before preRequest, so
        // the callback is never touched.
        if (StringUtil.isEmpty(friendUserId)) {
            throw new ServiceException(1,
                    context.getResources().getString(R.string.msg_param_is_empty,
                    "好友id"));
        }
        // friendUserId is the only form field.
        Map<String, String> paksMap = new HashMap<String, String>();
        paksMap.put("friendUserId", friendUserId);
        callback.preRequest();
        NetManager.getInstance().post(token, Url_AddBlack2Friend, paksMap,
                callback);
    }

    /**
     * 获取黑名单列表
     * 
     * @param context 上下文
     * @param callback
     * @throws ServiceException
     */
    public void blackList2Friend(Context context, String token,
            NetCallback callback) throws ServiceException {
        // The map stays empty, so NetManager posts an empty form body.
        HashMap<String, String> paksMap = new HashMap<String, String>();
        callback.preRequest();
        NetManager.getInstance().post(token, Url_BlackList2Friend, paksMap,
                callback);
    }

    /**
     * 移除黑名单
     * 
     * @param context 上下文
     * @param friendUserId 好友账号
     * @param callback
     * @throws ServiceException
     */
    public void rmBlack2Friend(Context context, String token,
            String friendUserId, NetCallback callback) throws ServiceException {
        // This is the same guard as in addBlack2Friend. Because it runs before preRequest, a
        // rejected call leaves the callback untouched.
        if (StringUtil.isEmpty(friendUserId)) {
            throw new ServiceException(1,
                    context.getResources().getString(R.string.msg_param_is_empty,
                    "好友id"));
        }
        Map<String, String> paksMap = new HashMap<String, String>();
        paksMap.put("friendUserId", friendUserId);
        callback.preRequest();
        NetManager.getInstance().post(token, Url_RmBlack2Friend, paksMap,
                callback);
    }

    /**
     * 投诉好友信息
     * 
     * @param context 上下文
     * @param friendUserId 好友账号
     * @param content 投诉内容
     * @param callback
     * @throws ServiceException
     */
    public void complain2Friend(Context context, String token,
            String friendUserId, String content, NetCallback callback)
            throws ServiceException {
        // Only friendUserId is checked here. A null content gets past this guard and is reported
        // later through fail rather than thrown.
        if (StringUtil.isEmpty(friendUserId)) {
            throw new ServiceException(1,
                    context.getResources().getString(R.string.msg_param_is_empty,
                    "好友id"));
        }
        Map<String, String> paksMap = new HashMap<String, String>();
        paksMap.put("friendUserId", friendUserId);
        paksMap.put("content", content);
        callback.preRequest();
        NetManager.getInstance().post(token, Url_Complain2Friend, paksMap,
                callback);
    }

    /**
     * 设置好友置顶或不置顶
     * 
     * @param context 上下文
     * @param userId 好友账号
     * @param state 状态
     * @param callback
     * @throws ServiceException
     */
    public void setTop2User(Context context, String token, long userId,
            int state, NetCallback callback) throws ServiceException {
        // userId and state are sent as decimal text. For example, userId 42 and state 1 post
        // userId=42 and state=1.
        Map<String, String> paksMap = new HashMap<String, String>();
        paksMap.put("userId", String.valueOf(userId));
        paksMap.put("state", String.valueOf(state));
        callback.preRequest();
        NetManager.getInstance().post(token, Url_SetTop2User, paksMap, callback);
    }

    /**
     * 设置是否消息推送
     * 
     * @param context 上下文
     * @param userId 好友账号
     * @param state 状态
     * @param callback
     * @throws ServiceException
     */
    public void setMsgTip(Context context, String token, long userId,
            int state, NetCallback callback) throws ServiceException {
        // This sends the same two-field body as setTop2User to the message-tip endpoint.
        Map<String, String> paksMap = new HashMap<String, String>();
        paksMap.put("userId", String.valueOf(userId));
        paksMap.put("state", String.valueOf(state));
        callback.preRequest();
        NetManager.getInstance().post(token, Url_SetMsgTip, paksMap, callback);
    }

    /**
     * 获取用户是否在线
     * 
     * @param friendUserId 好友id
     * @param callback
     */
    public void getUserOnlineState(String friendUserId, NetCallback callback) {
        // The map has no token and post receives null for its token argument, so any token header
        // is the app-wide one that NetManager reads itself.
        Map<String, String> paksMap = new HashMap<String, String>();
        paksMap.put("friendUserId", friendUserId);
        callback.preRequest();
        NetManager.getInstance().post(null, Url_GetUserOnlineState, paksMap,
                callback);
    }

    /**
     * 设置用户的快捷键
     * 
     * @param token 全局token
     * @param keyCode 快捷键
     * @param keyId 快捷键绑定的id
     * @param keyType 快捷键类型
     * @param callback
     */
    public void setShortcutKey(String token, int keyCode, long keyId,
            int keyType, NetCallback callback) {
        // All three numbers are sent as decimal text. For example, keyCode 3, keyId 1001 and
        // keyType 2 post keyCode=3, keyId=1001 and keyType=2, with the token in the header.
        Map<String, String> paksMap = new HashMap<String, String>();
        paksMap.put("keyCode", String.valueOf(keyCode));
        paksMap.put("keyId", String.valueOf(keyId));
        paksMap.put("keyType", String.valueOf(keyType));
        paksMap.put("token", token);
        callback.preRequest();
        NetManager.getInstance().post(null, Url_SetUserShortcutKey, paksMap,
                callback);
    }

    /**
     * 获取用户的快捷键
     * 
     * @param token 全局token
     * @param callback
     */
    public void getShortcutKey(String token, NetCallback callback) {
        // This is a token-only request, so the form body is empty.
        Map<String, String> paksMap = new HashMap<String, String>();
        paksMap.put("token", token);
        callback.preRequest();
        NetManager.getInstance().post(null, Url_GetUserShortcutKey, paksMap,
                callback);
    }

    /**
     * 上传用户快捷键绑定的文件
     * 
     * @param token 全局token
     * @param shortcutKey 快捷键
     * @param shortcutValue 快捷键绑定的值
     * @param callback
     */
    public void uploadShortcutKeyFile(String token, int shortcutKey,
            String shortcutValue, NetCallback callback) {
        // Despite the file wording, the body is just two form fields: shortcutKey as decimal text
        // and shortcutValue as given. A null shortcutValue ends in fail without a request.
        Map<String, String> paksMap = new HashMap<String, String>();
        paksMap.put("token", token);
        paksMap.put("shortcutKey", String.valueOf(shortcutKey));
        paksMap.put("shortcutValue", shortcutValue);
        callback.preRequest();
        NetManager.getInstance().post(null, Url_UploadShortcutKeyFile,
                paksMap, callback);
    }

}
