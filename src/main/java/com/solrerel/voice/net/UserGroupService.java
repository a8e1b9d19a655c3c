/*
 * Sends the group-chat requests of the app to the API server as HTTP form POSTs. Each public
 * method builds a new String-to-String map from its arguments and calls callback.preRequest(). It
 * then passes the map, one endpoint URL and a token argument to NetManager.getInstance().post,
 * which runs the request and reports to the callback. The endpoint URLs are built once by the
 * private constructor of a lazily created singleton, so callers must go through getInstance().
 * Some methods put the session token in the form under "token" and pass "" to post, others pass it
 * as post's first argument, and a few send no token. Some methods check their arguments first and
 * throw ServiceException before preRequest runs, so on bad input the callback is never called.
 */
package com.solrerel.voice.net;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.solrerel.voice.R;
import com.solrerel.voice.constants.AppConfig;
import com.solrerel.voice.net.base.NetCallback;
import com.solrerel.voice.net.base.NetManager;
import com.solrerel.voice.net.exception.ServiceException;
import com.solrerel.voice.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no per-request state: only the final URL strings and the singleton reference, so one
 * instance serves every caller.
 */
public class UserGroupService {
    /**
     * Each URL field is set once in the constructor. Field names do not always match the path:
     * Url_SetReceiveVoiceMsg points at setVoiceMsgTip and Url_GroupManagerTransfer points at
     * update2GroupAdminUserId.
     */
    private final String Url_AddGroup;
    private final String Url_GetGroup;
    private final String Url_AddUsers;
    private final String Url_Join2Qrcode;
    private final String Url_DelUsers;
    private final String Url_ShutupUser;
    private final String Url_Update2GroupIcon;
    private final String Url_Update2GroupName;
    private final String Url_Update2GroupIntro;
    private final String Url_GetList;
    private final String Url_SetNickname;
    private final String Url_SetAutoRec;
    private final String Url_SetReceiveVoiceMsg;
    private final String Url_SetTopSet;
    private final String Url_SetMsgTip;
    private final String Url_SetTtsState;
    private final String Url_SetShareLocation;
    private final String Url_QuitGroup;
    private final String Url_SetActiveGroup;
    private final String Url_SetPrivilegeState;
    private final String Url_SetPrivilegeMembers;
    private final String Url_GroupManagerTransfer;
    private final String Url_SaveAddressBook;
    private final String Url_GenerateGroupCommand;
    private final String Url_JoinGroupByCommand;
    /**
     * Created on the first getInstance() call and kept for as long as the class stays loaded.
     */
    private static UserGroupService instance;

    /**
     * Reads AppConfig.API_SERVER_ADDR only here, so the URLs keep the server address in effect
     * when the singleton was first made. Each URL is that address followed by "/app/userGroup/v1/"
     * and an action name.
     */
    private UserGroupService() {
        Url_AddGroup = AppConfig.API_SERVER_ADDR + "/app/userGroup/v1/addGroup";
        Url_GetGroup = AppConfig.API_SERVER_ADDR + "/app/userGroup/v1/getGroup";
        Url_AddUsers = AppConfig.API_SERVER_ADDR + "/app/userGroup/v1/addUsers";
        Url_Join2Qrcode = AppConfig.API_SERVER_ADDR + "/app/userGroup/v1/join2Qrcode";
        Url_DelUsers = AppConfig.API_SERVER_ADDR + "/app/userGroup/v1/delUsers";
        Url_ShutupUser = AppConfig.API_SERVER_ADDR + "/app/userGroup/v1/shutupUser";
        Url_Update2GroupIcon = AppConfig.API_SERVER_ADDR + "/app/userGroup/v1/update2GroupIcon";
        Url_Update2GroupName = AppConfig.API_SERVER_ADDR + "/app/userGroup/v1/update2GroupName";
        Url_Update2GroupIntro = AppConfig.API_SERVER_ADDR + "/app/userGroup/v1/update2GroupIntro";
        Url_GetList = AppConfig.API_SERVER_ADDR + "/app/userGroup/v1/getList";
        Url_SetNickname = AppConfig.API_SERVER_ADDR + "/app/userGroup/v1/setNickname";
        Url_SetAutoRec = AppConfig.API_SERVER_ADDR + "/app/userGroup/v1/setAutoRec";
        Url_SetReceiveVoiceMsg = AppConfig.API_SERVER_ADDR + "/app/userGroup/v1/setVoiceMsgTip";
        Url_SetTopSet = AppConfig.API_SERVER_ADDR + "/app/userGroup/v1/setTopSet";
        Url_SetMsgTip = AppConfig.API_SERVER_ADDR + "/app/userGroup/v1/setMsgTip";
        Url_SetTtsState = AppConfig.API_SERVER_ADDR + "/app/userGroup/v1/setTtsState";
        Url_SetShareLocation = AppConfig.API_SERVER_ADDR + "/app/userGroup/v1/setShareLocation";
        Url_QuitGroup = AppConfig.API_SERVER_ADDR + "/app/userGroup/v1/quitGroup";
        Url_SetActiveGroup = AppConfig.API_SERVER_ADDR + "/app/userGroup/v1/setActiveGroup";
        Url_SetPrivilegeState = AppConfig.API_SERVER_ADDR + "/app/userGroup/v1/setPrivilegeState";
        Url_SetPrivilegeMembers = AppConfig.API_SERVER_ADDR + "/app/userGroup/v1/setPrivilegeMembers";
        Url_GroupManagerTransfer = AppConfig.API_SERVER_ADDR + "/app/userGroup/v1/update2GroupAdminUserId";
        Url_SaveAddressBook = AppConfig.API_SERVER_ADDR + "/app/userGroup/v1/setAddressBook";
        Url_GenerateGroupCommand = AppConfig.API_SERVER_ADDR + "/app/userGroup/v1/generateGroupCommand";
        Url_JoinGroupByCommand = AppConfig.API_SERVER_ADDR + "/app/userGroup/v1/joinGroupByCommand";
    }

    /**
     * The synchronized modifier and the inner block lock the same UserGroupService.class monitor.
     * The thread that holds it re-enters freely, and other threads wait, so at most one instance
     * is ever constructed.
     */
    public synchronized static UserGroupService getInstance() {
        synchronized (UserGroupService.class) {
            if (instance == null) {
                instance = new UserGroupService();
            }
            return instance;
        }
    }

    /**
     * 新建群聊
     *
     * @param groupName
     * @param groupIcon
     * @param callback
     * @param userIds
     */
    public void addGroup(String token,String groupIcon, String groupName, List<Long> userIds, NetCallback callback) {
        // Sends the token inside the form, so post gets "" as its token argument. groupName is put
        // in the map even when null, while groupIcon is left out when null.
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("groupName", groupName);
        if (groupIcon != null) {
            params.put("groupIcon", groupIcon);
        }
        // userIds is sent as fastjson's JSON text of the list, e.g. [3, 7] becomes "[3,7]". A null
        // or empty list leaves the key out of the form entirely.
        if (userIds != null && userIds.size() > 0) {
            params.put("userIds", JSON.toJSONString(userIds));
        }
        // preRequest runs before the request is handed to NetManager, so whatever the callback
        // does there happens before any response can arrive.
        callback.preRequest();
        NetManager.getInstance().post("", Url_AddGroup, params, callback);
    }

    /**
     * 获取群信息
     *
     * @param groupId
     * @param callback
     */
    public void getGroup(Context context, String accessToken, String groupId, NetCallback callback) {
        // Unlike the overload below, this one gives accessToken to post as its token argument and
        // does not put it in the form. The context argument is not read.
        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        callback.preRequest();
        NetManager.getInstance().post(accessToken, Url_GetGroup, params, callback);
    }

    /**
     * Same endpoint as the overload above, but the token travels as a form field and post gets "".
     */
    public void getGroup(String token, String groupId, NetCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("token", token);
        callback.preRequest();
        NetManager.getInstance().post("", Url_GetGroup, params, callback);
    }

    /**
     * 添加成员
     *
     * @param groupId
     * @param userIds
     * @param callback
     */
    public void addUsers(String token,String groupId, List<Long> userIds, NetCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("token", token);
        // Same rule as addGroup: a non-empty list goes as JSON text such as "[12,15]", and null or
        // empty sends no "userIds" field.
        if (userIds != null && userIds.size() > 0) {
            params.put("userIds", JSON.toJSONString(userIds));
        }
        callback.preRequest();
        NetManager.getInstance().post("", Url_AddUsers, params, callback);
    }

    /**
     * 加入群
     *
     * @param groupId
     */
    public void join2Qrcode(String token, String groupId, NetCallback callback) {
        // Sends only the group id and token; nothing else about the scan is passed.
        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("token", token);
        callback.preRequest();
        NetManager.getInstance().post("", Url_Join2Qrcode, params, callback);
    }

    /**
     * 删除用户
     *
     * @param groupId
     * @param userIds
     * @param callback
     */
    public void delUsers(String token,String groupId, List<Long> userIds, NetCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("token", token);
        // A null or empty list sends the request with no "userIds" field rather than failing
        // locally.
        if (userIds != null && userIds.size() > 0) {
            params.put("userIds", JSON.toJSONString(userIds));
        }
        callback.preRequest();
        NetManager.getInstance().post("", Url_DelUsers, params, callback);
    }


    /**
     * 禁/解 言群员
     * @param context
     * @param accessToken
     * @param groupId
     * @param userId
     * @param state
     * @param callback
     * @throws ServiceException
     */
    public void shutupUser( Context context,String accessToken,String groupId,String userId,String state,NetCallback callback) throws ServiceException {

        // The checks run in the order group, user, state, and the first one StringUtil.isEmpty
        // flags throws ServiceException with code 1. Its message is R.string.msg_param_is_empty
        // filled with a label for that field. No map is built and preRequest is not called, so the
        // caller must handle the exception itself.
        if (StringUtil.isEmpty(groupId)) {
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_is_empty, "群组"));
        }
        if (StringUtil.isEmpty(userId)) {
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_is_empty, "用户"));
        }
        if (StringUtil.isEmpty(state)) {
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_is_empty, "状态"));
        }

        // state is passed through as the caller's string, so its allowed values are whatever the
        // server accepts.
        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("userId", userId);
        params.put("state", state);
        callback.preRequest();
        // Token goes as post's first argument; the form carries no "token" field here.
        NetManager.getInstance().post(accessToken, Url_ShutupUser, params, callback);
    }
    /**
     * 更改群头像
     *
     * @param groupId
     * @param icon
     * @param callback
     */
    public void update2GroupIcon(Context context,String accessToken, String groupId, String icon, NetCallback callback) throws ServiceException {

        // The group id is checked before the icon, so when both are empty the message names the
        // group. The icon string is sent unchanged under the key "icon".
        if (StringUtil.isEmpty(groupId)) {
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_is_empty, "群组"));
        }
        if (StringUtil.isEmpty(icon)) {
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_is_empty, "群组头像"));
        }
        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("icon", icon);
        callback.preRequest();
        NetManager.getInstance().post(accessToken, Url_Update2GroupIcon, params, callback);
    }


    /**
     *
     * @param accessToken
     * @param groupId
     * @param name
     * @param callback
     */
    public void update2GroupName(String accessToken, String groupId, String name, NetCallback callback) {
        // Although named accessToken, the token is sent as the "token" form field and post gets
        // "", unlike the Context-taking methods.
        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("name", name);
        params.put("token", accessToken);
        callback.preRequest();
        NetManager.getInstance().post("", Url_Update2GroupName, params, callback);
    }

    /**
     * 更新群介绍
     *
     * @param groupId
     * @param intro
     * @param callback
     */
    public void update2GroupIntro(String token,String groupId, String intro, NetCallback callback) {
        // intro is put in the map as given, with no emptiness check.
        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("intro", intro);
        params.put("token", token);
        callback.preRequest();
        NetManager.getInstance().post("", Url_Update2GroupIntro, params, callback);
    }

    /**
     * 设置群内昵称
     * @param token
     * @param groupId
     * @param nickname
     * @param callback
     */
    public void setNickname(String token,String groupId, String nickname,NetCallback callback) {
        // Sets the caller's own nickname in the group; which user is meant comes only from the
        // token.
        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("nickname", nickname);
        params.put("token", token);
        callback.preRequest();
        NetManager.getInstance().post("", Url_SetNickname, params, callback);
    }


    /**
     * 自动接听
     * @param context
     * @param accessToken
     * @param groupId
     * @param state
     * @param callback
     * @throws ServiceException
     */
    public void setAutoRec(Context context,String accessToken,String groupId,String state,NetCallback callback) throws ServiceException {

        // Same validation pattern as shutupUser, with group checked before state; failure throws
        // before preRequest.
        if (StringUtil.isEmpty(groupId)) {
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_is_empty, "群组"));
        }
        if (StringUtil.isEmpty(state)) {
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_is_empty, "状态"));
        }
        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("state", state);
        callback.preRequest();
        NetManager.getInstance().post(accessToken, Url_SetAutoRec, params, callback);
    }

    /**
     * 接收语音消息提示
     * @param context
     * @param accessToken
     * @param groupId
     * @param state
     * @param callback
     * @throws ServiceException
     */
    public void setReceiveVoiceMsg(Context context,String accessToken,String groupId,String state,NetCallback callback) throws ServiceException {

        // Posts to the setVoiceMsgTip path, the one Url_SetReceiveVoiceMsg holds.
        if (StringUtil.isEmpty(groupId)) {
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_is_empty, "群组"));
        }
        if (StringUtil.isEmpty(state)) {
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_is_empty, "状态"));
        }

        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("state", state);
        callback.preRequest();
        NetManager.getInstance().post(accessToken, Url_SetReceiveVoiceMsg, params, callback);
    }

    /**
     * 置顶
     * @param context
     * @param accessToken
     * @param groupId
     * @param state
     * @param callback
     * @throws ServiceException
     */
    public void setTopSet(Context context,String accessToken,String groupId,String state,NetCallback callback) throws ServiceException {

        // Unlike setAutoRec, no emptiness checks run here, so groupId and state are sent exactly
        // as given and the declared ServiceException is never thrown from this body.
        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("state", state);
        callback.preRequest();
        NetManager.getInstance().post(accessToken, Url_SetTopSet, params, callback);
    }

    public void setMsgTip(Context context,String accessToken,long groupId,int state,NetCallback callback) throws ServiceException {

        // Numbers become decimal strings, e.g. groupId 1024 and state 1 are sent as "1024" and
        // "1".
        Map<String, String> params = new HashMap<>();
        params.put("groupId", String.valueOf(groupId));
        params.put("state", String.valueOf(state));
        callback.preRequest();
        NetManager.getInstance().post(accessToken, Url_SetMsgTip, params, callback);
    }

    /**
     * 根据语音语调
     * @param context
     * @param accessToken
     * @param groupId
     * @param state
     * @param callback
     * @throws ServiceException
     */
    public void setTtsState(Context context,String accessToken,String groupId,String state,NetCallback callback) throws ServiceException {
        // Empty group or state throws ServiceException code 1 before any request; otherwise both
        // strings are posted with the token as post's first argument.
        if (StringUtil.isEmpty(groupId)) {
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_is_empty, "群组"));
        }
        if (StringUtil.isEmpty(state)) {
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_is_empty, "状态"));
        }

        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("state", state);
        callback.preRequest();
        NetManager.getInstance().post(accessToken, Url_SetTtsState, params, callback);
    }

    /**
     * 共享位置
     * @param context
     * @param accessToken
     * @param groupId
     * @param state
     * @param callback
     * @throws ServiceException
     */
    public void setShareLocation(Context context,String accessToken,String groupId,String state,NetCallback callback) throws ServiceException {
        // Same check order and exception as setTtsState; only the endpoint differs.
        if (StringUtil.isEmpty(groupId)) {
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_is_empty, "群组"));
        }
        if (StringUtil.isEmpty(state)) {
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_is_empty, "状态"));
        }

        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("state", state);
        callback.preRequest();
        NetManager.getInstance().post(accessToken, Url_SetShareLocation, params, callback);
    }


    /**
     * 退出群
     */
    public void quitGroup(String token, String groupId, NetCallback callback) {
        // Sends the token inside the form and "" to post, like the other token-in-form methods.
        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("token", token);
        callback.preRequest();
        NetManager.getInstance().post("", Url_QuitGroup, params, callback);
    }

    public void getList(String token,int allMember, int addressBookState,NetCallback callback) {
        // Both ints are sent as decimal text, e.g. allMember 1 and addressBookState 0 become "1"
        // and "0".
        Map<String, String> params = new HashMap<>();
        params.put("allMember", String.valueOf(allMember));
        params.put("token", token);
        params.put("addressBookState", String.valueOf(addressBookState));
        callback.preRequest();
        NetManager.getInstance().post("", Url_GetList, params, callback);
    }

    public void setActiveGroup(Context context,String accessToken,String groupId,NetCallback callback) throws ServiceException {
        // No argument is checked here, and context is not read; groupId goes as given with the
        // token as post's first argument.
        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        callback.preRequest();
        NetManager.getInstance().post(accessToken, Url_SetActiveGroup, params, callback);
    }

    public void setPrivilegeState(String groupId, String state, NetCallback callback) {
        // Neither the form nor post's token argument carries a token here, so the request holds
        // only groupId and state.
        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("state", state);
        callback.preRequest();
        NetManager.getInstance().post("", Url_SetPrivilegeState, params, callback);
    }


    public void setPrivilegeMembers(String token,String groupId, String userIds, NetCallback callback) {
        // userIds is a ready-made string sent as is, unlike addUsers and delUsers, which turn a
        // List into JSON text themselves.
        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("userIds", userIds);
        params.put("token", token);
        callback.preRequest();
        NetManager.getInstance().post("", Url_SetPrivilegeMembers, params, callback);
    }

    /**
     * 群主转让
     * @param token
     * @param groupId
     * @param userId
     * @param callback
     */
    public void groupManagerTransfer(String token,String groupId, String userId,NetCallback callback) {
        // Posts to the update2GroupAdminUserId path with the target user's id and the caller's
        // token in the form.
        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("userId", userId);
        params.put("token", token);
        callback.preRequest();
        NetManager.getInstance().post("", Url_GroupManagerTransfer, params, callback);
    }


    /**
     * 保存通讯录联系人信息
     */
    public void saveAddressBook(long groupId,int state,NetCallback callback) {

        // No token is sent in the form or to post; groupId and state go as decimal strings, e.g.
        // 88 and 1 become "88" and "1".
        Map<String, String> params = new HashMap<>();
        params.put("groupId", String.valueOf(groupId));
        params.put("state", String.valueOf(state));
        callback.preRequest();
        NetManager.getInstance().post("", Url_SaveAddressBook, params, callback);
    }


    /**
     * 生成群组口令
     * @param token
     * @param groupId
     * @param callback
     */
    public void generateGroupCommand(String token,long groupId,NetCallback callback) {

        // The long groupId is sent as decimal text alongside the token in the form.
        Map<String, String> params = new HashMap<>();
        params.put("groupId", String.valueOf(groupId));
        params.put("token", token);
        callback.preRequest();
        NetManager.getInstance().post("", Url_GenerateGroupCommand, params, callback);
    }

    /**
     * 通过口令加群
     * @param commandName
     * @param callback
     */
    public void JoinGroupByCommand(String token,String commandName, NetCallback callback) {
        // The command text is the only group identifier sent; no group id is included, so the
        // server must resolve the group from it.
        Map<String, String> params = new HashMap<>();
        params.put("commandName", commandName);
        params.put("token", token);
        callback.preRequest();
        NetManager.getInstance().post("",Url_JoinGroupByCommand, params, callback);
    }
}
