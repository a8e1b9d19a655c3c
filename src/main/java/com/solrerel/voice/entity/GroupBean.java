package com.solrerel.voice.entity;

import android.text.TextUtils;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.model.db.DBManager;

import java.io.Serializable;
import java.util.List;

import unnamed.IndexableEntity;

/**
 * A group as the server sends it and tb_group stores it. initialName is the name built from
 * member names for a group that has no name of its own.
 */
public class GroupBean implements Serializable, IndexableEntity {
    private long gId;
    private long userId;
    private long adminUserId; //群主
    private int type;
    private String icon;
    private String initialName;
    private String name;
    private String intro;
    private long createTime;
    private long releaseTime;
    private int state;
    private int startState; //管理功能开关
    private boolean anonymous; //匿名群
    private int bleOffIsNotice;
    private String bleDeviceModel;
    private int auditState; //消息审核
    private String commandName; //群口令
    private int onlineNum;
    private List<GroupMemberBean> groupMembers;
    private UserGroupBean userGroup;
    private boolean sel;

    public long getgId() {
        return gId;
    }

    public void setgId(long gId) {
        this.gId = gId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getAdminUserId() {
        return adminUserId;
    }

    public void setAdminUserId(long adminUserId) {
        this.adminUserId = adminUserId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getInitialName() {
        return initialName;
    }

    public void setInitialName(String initialName) {
        this.initialName = initialName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(long releaseTime) {
        this.releaseTime = releaseTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getStartState() {
        return startState;
    }

    public void setStartState(int startState) {
        this.startState = startState;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public int getBleOffIsNotice() {
        return bleOffIsNotice;
    }

    public void setBleOffIsNotice(int bleOffIsNotice) {
        this.bleOffIsNotice = bleOffIsNotice;
    }

    public String getBleDeviceModel() {
        return bleDeviceModel;
    }

    public void setBleDeviceModel(String bleDeviceModel) {
        this.bleDeviceModel = bleDeviceModel;
    }

    public int getAuditState() {
        return auditState;
    }

    public void setAuditState(int auditState) {
        this.auditState = auditState;
    }

    public String getCommandName() {
        return commandName;
    }

    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }

    public int getOnlineNum() {
        return onlineNum;
    }

    public void setOnlineNum(int onlineNum) {
        this.onlineNum = onlineNum;
    }

    public List<GroupMemberBean> getGroupMembers() {
        return groupMembers;
    }

    public void setGroupMembers(List<GroupMemberBean> groupMembers) {
        this.groupMembers = groupMembers;
    }

    public UserGroupBean getUserGroup() {
        return userGroup;
    }

    public void setUserGroup(UserGroupBean userGroup) {
        this.userGroup = userGroup;
    }

    public boolean isSel() {
        return sel;
    }

    public void setSel(boolean sel) {
        this.sel = sel;
    }

    public boolean isAuditMessage() {
        return auditState == 1;
    }

    /**
     * The group's own name, or the name built from its members when it has none.
     */
    public String getDisplayName() {
        return TextUtils.isEmpty(name) ? initialName : name;
    }

    /**
     * The A-Z list indexes a group by its display name.
     */
    @Override
    public String getFieldIndexBy() {
        return getDisplayName();
    }

    /**
     * Writes the index text back into the field the display name comes from.
     */
    @Override
    public void setFieldIndexBy(String indexBy) {
        if (TextUtils.isEmpty(name)) {
            initialName = indexBy;
        } else {
            name = indexBy;
        }
    }

    @Override
    public void setFieldPinyinIndexBy(String pinyin) {
    }

    /**
     * Rebuilds the stored initialName of a group from its first nine members, joined by "、".
     */
    public static void updateInitialName(long groupId) {
        DBManager dbManager = new DBManager(EvdenexIMApp.getInstance().getAppContext());
        StringBuilder sb = new StringBuilder();
        for (GroupMemberBean member : dbManager.getDeviceDao().getMemberPage(groupId, 1, 9)) {
            if (sb.length() > 0) {
                sb.append("、");
            }
            UserBean userBean = dbManager.getSessionDao().findUserByUidAndFriendFlag(member.getUserId(), true);
            sb.append(userBean == null ? member.getNickName() : userBean.getName());
        }
        dbManager.getMessageDao().updateInitialName(groupId, sb.toString());
    }
}
