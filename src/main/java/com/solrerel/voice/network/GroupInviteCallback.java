/*
 * On a successful reply, parses the group, stores it with the user's group entry and replaces its
 * member list. It then asks the parent to show a group-invite notice with the values given at
 * construction.
 */
package com.solrerel.voice.network;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.solrerel.voice.entity.GroupBean;
import com.solrerel.voice.entity.GroupMemberBean;
import com.solrerel.voice.entity.UserGroupBean;
import com.solrerel.voice.net.base.DefaultNetCallback;

import java.util.List;

class GroupInviteCallback extends DefaultNetCallback {

  final long groupId;
  final int type;
  /**
   * Ids of the invited users, passed unchanged to the notice.
   */
  final List beInviterId;
  final long inviterId;
  final String msgText;

  final FriendMsgCallback parent;

  GroupInviteCallback(FriendMsgCallback parent, Context c, long groupId, int type, long inviterId, List beInviterId, String msgText) {
    super(c);
    this.parent = parent;
    this.groupId = groupId;
    this.type = type;
    this.inviterId = inviterId;
    this.beInviterId = beInviterId;
    this.msgText = msgText;
  }

  @Override
  public void successCallback(int code, String message, String extra, long time_elapsed, String data) {
    super.successCallback(code, message, extra, time_elapsed, data);

    GroupBean g = JSONObject.parseObject(data, GroupBean.class);
    UserGroupBean userGroupBean = g.getUserGroup();
    List<GroupMemberBean> groupMembers = g.getGroupMembers();

    parent.service.dbManager.getMessageDao().save(g);//更新群信息 或 插入新群
    parent.service.dbManager.getUserGroupDao().saveUserGroupBean(userGroupBean);
    // This group's members are cleared before the loop below saves each one again.
    parent.service.dbManager.getGroupMemberDao().cleanGroupMembers(groupId, groupMembers);//群成员, 要先删除后插入

    for (GroupMemberBean bean : groupMembers) {
      bean.setGroupId(g.getgId());
      // A member is flagged admin only when its user id matches the group's admin user id.
      bean.setAdmin(g.getAdminUserId() == bean.getUserId());
      parent.service.dbManager.getGroupMemberDao().saveGroupMemberBean(bean);
    }

    // The notice is sent only after all the database writes above.
    parent.sendGroupInviteNotice(type, inviterId, beInviterId, msgText, groupId, g);//显示群邀请通知
  }
}
