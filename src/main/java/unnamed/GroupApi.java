package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The group endpoints. Each method builds the form for one endpoint and posts it through
 * HttpHelper.postWithLanguage to the app's server (ApiConfig.apiAddress); apiCallback.onStart()
 * runs first. Id lists and role maps go as JSON text.
 */
public class GroupApi {
    private static GroupApi instance;

    public static synchronized GroupApi getInstance() {
        if (instance == null) {
            instance = new GroupApi();
        }
        return instance;
    }

    private void post(String path, Map<String, String> map, ApiCallback apiCallback) {
        apiCallback.onStart();
        HttpHelper.getInstance2().postWithLanguage("", ApiConfig.apiAddress + path, map, apiCallback);
    }

    public void addMembers(String token, String groupId, List<Long> userIds, Map<Long, Integer> userRoles, boolean anonymous, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("groupId", groupId);
        map.put("userIds", JsonUtil.toJson(userIds));
        map.put("userRoles", JsonUtil.toJson(userRoles));
        map.put("anonymous", anonymous ? "1" : "0");
        post("/app/userGroup/v1/addUsers", map, apiCallback);
    }

    public void applyJoinGroup(String token, String groupId, int role, long inviterId, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("groupId", groupId);
        map.put("role", String.valueOf(role));
        map.put("inviterId", String.valueOf(inviterId));
        post("/app/userGroup/v1/applyJoinGroup", map, apiCallback);
    }

    public void auditJoin(List<Long> ugIds, boolean accept, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("ugIds", JsonUtil.toJson(ugIds));
        map.put("state", accept ? "1" : "0");
        post("/app/userGroup/v1/auditJoin", map, apiCallback);
    }

    public void createCommandName(String token, long groupId, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("groupId", String.valueOf(groupId));
        post("/app/userGroup/v1/generateGroupCommand", map, apiCallback);
    }

    public void createGroup(String token, String groupName, String groupIcon, List<Long> userIds, Map<Long, Integer> userRoles, boolean anonymous, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("groupName", groupName);
        map.put("groupIcon", groupIcon);
        map.put("userIds", JsonUtil.toJson(userIds));
        map.put("userRoles", JsonUtil.toJson(userRoles));
        map.put("anonymous", anonymous ? "1" : "0");
        post("/app/userGroup/v1/addGroup", map, apiCallback);
    }

    public void disbandGroup(String token, long groupId, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("groupId", String.valueOf(groupId));
        post("/app/userGroup/v1/disbandGroup", map, apiCallback);
    }

    public void getGroupInfo(Context context, String tag, String groupId, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("groupId", groupId);
        post("/app/userGroup/v1/getGroup", map, apiCallback);
    }

    public void getGroupInfo(String token, String groupId, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("groupId", groupId);
        post("/app/userGroup/v1/getGroup", map, apiCallback);
    }

    public void getGroupList(String token, int allMember, int addressBookState, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("allMember", String.valueOf(allMember));
        map.put("addressBookState", String.valueOf(addressBookState));
        post("/app/userGroup/v1/getList", map, apiCallback);
    }

    public void getGroups(String token, int allMember, int addressBookState, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("allMember", String.valueOf(allMember));
        map.put("addressBookState", String.valueOf(addressBookState));
        post("/app/userGroup/v1/getList", map, apiCallback);
    }

    public void getGroupMembers(long groupId, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("groupId", String.valueOf(groupId));
        post("/app/userGroup/v1/getJoinApplies", map, apiCallback);
    }

    public void joinGroupByPassword(String token, String commandName, int role, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("commandName", commandName);
        map.put("role", String.valueOf(role));
        post("/app/userGroup/v1/joinGroupByCommand", map, apiCallback);
    }

    public void queryGroupByPassword(String token, String commandName, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("commandName", commandName);
        post("/app/userGroup/v1/getGroupByCommand", map, apiCallback);
    }

    public void quitGroup(String token, String groupId, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("groupId", groupId);
        post("/app/userGroup/v1/quitGroup", map, apiCallback);
    }

    public void removeMembers(String token, String groupId, List<Long> userIds, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("groupId", groupId);
        map.put("userIds", JsonUtil.toJson(userIds));
        post("/app/userGroup/v1/delUsers", map, apiCallback);
    }

    public void setAddressBookState(long groupId, int state, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("groupId", String.valueOf(groupId));
        map.put("state", String.valueOf(state));
        post("/app/userGroup/v1/setAddressBook", map, apiCallback);
    }

    public void setAuditMessage(long groupId, boolean audit, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("groupId", String.valueOf(groupId));
        map.put("state", audit ? "1" : "0");
        post("/app/userGroup/v1/setAuditMessage", map, apiCallback);
    }

    public void setBleOffNotice(long groupId, int state, String model, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("groupId", String.valueOf(groupId));
        map.put("state", String.valueOf(state));
        map.put("model", model);
        post("/app/userGroup/v1/setBleOffNotice", map, apiCallback);
    }

    public void setGroupAdmins(String token, String groupId, String userIds, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("groupId", groupId);
        map.put("userIds", userIds);
        post("/app/userGroup/v1/setPrivilegeMembers", map, apiCallback);
    }

    public void setMsgTip(Context context, String tag, long groupId, int state, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("groupId", String.valueOf(groupId));
        map.put("state", String.valueOf(state));
        post("/app/userGroup/v1/setMsgTip", map, apiCallback);
    }

    public void setMsgTipState(Context context, String tag, long groupId, int state, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("groupId", String.valueOf(groupId));
        map.put("state", String.valueOf(state));
        post("/app/userGroup/v1/setMsgTip", map, apiCallback);
    }

    public void setMsgVoiceState(Context context, String tag, String groupId, String state, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("groupId", groupId);
        map.put("state", state);
        post("/app/userGroup/v1/setVoiceMsgTip", map, apiCallback);
    }

    public void setShareLocationState(Context context, String tag, String groupId, String state, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("groupId", groupId);
        map.put("state", state);
        post("/app/userGroup/v1/setShareLocation", map, apiCallback);
    }

    public void setStartState(String groupId, String state, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("groupId", groupId);
        map.put("state", state);
        post("/app/userGroup/v1/setAutoRec", map, apiCallback);
    }

    public void setTop(Context context, String tag, String groupId, String state, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("groupId", groupId);
        map.put("state", state);
        post("/app/userGroup/v1/setTopSet", map, apiCallback);
    }

    public void setTopState(Context context, String tag, String groupId, String state, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("groupId", groupId);
        map.put("state", state);
        post("/app/userGroup/v1/setTopSet", map, apiCallback);
    }

    public void setTtsState(Context context, String tag, String groupId, String state, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("groupId", groupId);
        map.put("state", state);
        post("/app/userGroup/v1/setTtsState", map, apiCallback);
    }

    public void transferGroupOwner(String token, String groupId, String userId, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("groupId", groupId);
        map.put("userId", userId);
        post("/app/userGroup/v1/update2GroupAdminUserId", map, apiCallback);
    }

    public void updateGroupIntro(String token, String groupId, String intro, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("groupId", groupId);
        map.put("intro", intro);
        post("/app/userGroup/v1/update2GroupIntro", map, apiCallback);
    }

    public void updateGroupName(String token, String groupId, String name, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("groupId", groupId);
        map.put("name", name);
        post("/app/userGroup/v1/update2GroupName", map, apiCallback);
    }

    public void updateGroupNickname(String token, String groupId, String nickname, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("groupId", groupId);
        map.put("nickname", nickname);
        post("/app/userGroup/v1/setNickname", map, apiCallback);
    }

    public void updateGroupRemark(String token, String groupId, String remark, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("groupId", groupId);
        map.put("remark", remark);
        post("/app/userGroup/v1/update2GroupRemark", map, apiCallback);
    }

    public void updateSilencedMembers(String token, String groupId, String userIds, ApiCallback apiCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("groupId", groupId);
        map.put("userIds", userIds);
        post("/app/userGroup/v1/setShutupMembers", map, apiCallback);
    }
}
