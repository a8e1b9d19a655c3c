/*
 * Handles app-internal broadcasts told apart by action string: three refresh group, friend or
 * contact data from the server into the local database, and one raises an incoming-message alert.
 * Each onReceive stores the context and a fresh DBManager in fields, which the fetch methods and
 * their network callbacks read later. The group and single-user refreshes end by sending the
 * "uprecent" broadcast; the contact refresh does not. The alert path may open a popup activity
 * when the app is in the background and then posts a notification whose tap target depends on the
 * title.
 */
package com.solrerel.voice.receiver;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.entity.DeviceBindMsgBean;
import com.solrerel.voice.entity.GroupBean;
import com.solrerel.voice.entity.GroupMemberBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserGroupBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.account.LoginActivity;
import com.solrerel.voice.module.main.MapSOSActivity;
import com.solrerel.voice.module.main.MessageActivity;
import com.solrerel.voice.module.main.WindowMessageActivity;
import com.solrerel.voice.module.speaker.main.MainActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.util.NotificationUtils;

import java.util.List;
import java.util.Objects;

import unnamed.GroupApi;
import unnamed.JsonUtil;
import unnamed.ResultException;
import unnamed.UserApi;

public class MsgReceiver extends BroadcastReceiver {

    public final static String TAG = MsgReceiver.class.getSimpleName();
    public Context context;
    public DBManager dbManager;

    /**
     * Filled by fetchGroup's callback; userGroup and groupMembers are taken from it, and all three
     * are overwritten on each fetch.
     */
    public GroupBean group;
    public UserGroupBean userGroup;
    public List<GroupMemberBean> groupMembers;

    /**
     * Requests group info by id; the callback parses the JSON into a GroupBean, stops if that
     * yields null, and otherwise saves the group, its user-group settings and its members.
     */
    public final void fetchGroup(long groupId) {
        try {
            GroupApi.getInstance().getGroupInfo(
                    context,
                    TAG,
                    String.valueOf(groupId),
                    new DefaultNetCallback(context) {
                        @Override
                        public void onBusinessResult(int code, String desp, String errcode, long timestamp, String data) {
                            super.onBusinessResult(code, desp, errcode, timestamp, data);
                            group = JsonUtil.toObject(data, GroupBean.class);
                            if (group == null) {
                                return;
                            }
                            //设置
                            userGroup = group.getUserGroup();
                            groupMembers = group.getGroupMembers();
                            //更新
                            dbManager.getMessageDao().save(group);
                            dbManager.getSettingDao().saveUserGroupBean(userGroup);
                            // Members stored for this group but absent from the server's list are
                            // marked as quit first; the loop below then saves every listed member.
                            dbManager.getDeviceDao().markMembersQuitExcept(groupId, groupMembers);
                            for (GroupMemberBean groupMemberBean : groupMembers) {
                                // Each member gets the group id and an admin flag that is true
                                // only when its user id equals the group's admin id; with admin id
                                // 7, only user 7 is marked admin.
                                groupMemberBean.setGroupId(group.getgId());
                                groupMemberBean.setAdmin(group.getAdminUserId() == groupMemberBean.getUserId());
                                dbManager.getDeviceDao().saveMember(groupMemberBean);
                            }
                            sendUpdateBroadcast();
                        }
                    }
            );
        } catch (ResultException e) {
            // A ResultException from issuing the request is swallowed, so the refresh is skipped
            // without further effect.
            e.getDetail();
        }
    }

    public final void fetchUser(long userId) {
        try {
            UserApi.getInstance().getUserByContext(
                    context,
                    TAG,
                    String.valueOf(userId),
                    new DefaultNetCallback(context) {
                        @Override
                        public void onBusinessResult(int code, String desp, String errcode, long timestamp, String data) {
                            super.onBusinessResult(code, desp, errcode, timestamp, data);
                            UserBean sessionBean = JsonUtil.toObject(data, UserBean.class);
                            if (sessionBean != null) {
                                //更新
                                sessionBean.setAvatar(sessionBean.getIcon());
                                dbManager.getSessionDao().saveUser(sessionBean);
                                sendUpdateBroadcast();
                            }
                        }
                    }
            );
        } catch (ResultException e) {
            e.getDetail();
        }
    }

    public void fetchContacts() {
        //fetch user data
        try {
            UserApi.getInstance().getUsers2Friend(
                    EvdenexIMApp.getInstance().token,
                    new DefaultNetCallback(context) {
                        @Override
                        public void onBusinessResult(int code, String desp, String errcode, long timestamp, String data) {
                            super.onBusinessResult(code, desp, errcode, timestamp, data);
                            List<UserBean> users = JsonUtil.toList(data, UserBean.class);
                            // Runs before the null and empty check, so it receives the parsed
                            // result as is, even when parsing gave null or an empty list.
                            dbManager.getSessionDao().deleteFriendsExcept(users);
                            if (users != null && users.size() > 0) {
                                for (UserBean user : users) {
                                    user.setAvatar(user.getIcon());
                                    dbManager.getSessionDao().saveUser(user);
                                }
                            }
                        }
                    }
            );
        } catch (ResultException e) {
            e.getDetail();
        }
    }

    public final void sendUpdateBroadcast() {
        // Sent with no extras; only the action signals that cached data changed.
        Intent intent = new Intent("net.evdenex.im.msgservice.uprecent");
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        new StringBuilder().append("MsgReceiver...").append(intent.getAction());
        // The context and a new DBManager are stored on every broadcast before dispatch, because
        // the fetch methods read these fields instead of taking parameters.
        this.context = context;
        dbManager = new DBManager(context);
        String action = intent.getAction();
        // Intents without an action are ignored; actions not listed below fall through the switch
        // with no effect.
        if (action == null) {
            return;
        }
        switch (action) {
            case "net.evdenex.im.msgservice.upgroup":
                //收到更新群组intent
                long groupId = intent.getLongExtra("groupId", 0);
                // A missing extra defaults to 0, and only positive ids trigger a fetch.
                if (groupId > 0) {
                    fetchGroup(groupId);
                }
                break;
            case "net.evdenex.im.msgservice.upcontactsingle":
                //收到更新好友信息intent
                long friendId = intent.getLongExtra("friendId", 0);
                if (friendId > 0) {
                    fetchUser(friendId);
                }
                break;
            case "net.evdenex.im.msgservice.upcontact.to.reiceiver":
                //收到更新联系人intent
                fetchContacts();
                break;
            case "net.evdenex.im.msgservice.windowmsg":
                //弹窗
                KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                String statusText = "屏幕亮着的";
                if (keyguardManager.inKeyguardRestrictedInputMode()) {
                    statusText = "锁屏了";
                }
                new StringBuilder().append("text: ").append(statusText);
                boolean screenLocked = keyguardManager.inKeyguardRestrictedInputMode();
                boolean alertOnForeground = EvdenexIMApp.getInstance().isForeground();
                new StringBuilder().append("EvdenexIMApp.popDialogInApp = ").append(alertOnForeground);
                // The popup activity starts only while the app is not in the foreground;
                // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
                // activity.
                if (!alertOnForeground) {
                    Intent windowIntent = new Intent(context, WindowMessageActivity.class);
                    windowIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    windowIntent.putExtra("isLocked", screenLocked);
                    context.startActivity(windowIntent);
                }

                //显示通知
                String title2 = this.context.getString(R.string.str_notify_txt);
                String title = intent.getStringExtra("title");
                String messages = intent.getStringExtra("messages");
                Intent targetIntent;

                int alarmType = intent.getIntExtra("alarmType", 0);
                // The target is chosen by comparing the title with localized strings, in order:
                // other-device login opens the login screen, SOS alarm or the literal
                // "jump_to_chat" opens the SOS map or message list, a move-car request opens the
                // main screen, anything else opens the message list.
                if (this.context.getString(R.string.account_login_in_other_equipment_title).equals(title)) {
                    targetIntent = LoginActivity.createIntent(context);
                } else if (this.context.getString(R.string.str_sos_alarm_txt).equals(title) || "jump_to_chat".equals(title)) {
                    //sos、红外线通知打开app
                    title = this.context.getString(alarmType == 1 ? R.string.infrared_alarm_message : R.string.str_sos_alarm_txt);
                    long sosMsgId = intent.getLongExtra("sosMsgId", 0);
                    // Looks up the stored message by sosMsgId (default 0); if none is found the
                    // tap opens the message list, otherwise the map screen receives the message's
                    // sourceId.
                    DeviceBindMsgBean sosMsgBean = dbManager.getFriendDao().getDeviceBindMsgBean(sosMsgId);
                    if (sosMsgBean == null) {
                        targetIntent = new Intent(context, MessageActivity.class);
                    } else {
                        targetIntent = new Intent(this.context, MapSOSActivity.class);
                        targetIntent.putExtra("sourceId", sosMsgBean.getSourceId());
                    }
                } else if (Objects.equals(this.context.getString(R.string.str_move_car_request), title)) {
                    //挪车请求消息
                    targetIntent = new Intent(context, MainActivity.class);
                    try {
                        // The messages extra is parsed as JSON and its codeName fills the request
                        // template; any failure, such as bad JSON, a missing key or null messages,
                        // fills it with an empty string instead.
                        messages = this.context.getString(
                                R.string.str_move_car_request_content,
                                JsonUtil.toJsonObject(messages).getString("codeName")
                        );
                    } catch (Exception e) {
                        messages = this.context.getString(
                                R.string.str_move_car_request_content,
                                ""
                        );
                    }
                } else {
                    targetIntent = new Intent(context, MessageActivity.class);
                }

                NotificationUtils.showNotification(
                        context,
                        R.mipmap.ic_launcher,
                        title2,
                        title,
                        messages,
                        targetIntent,
                        -1
                        ,-1
                );
                break;
        }
    }
}
