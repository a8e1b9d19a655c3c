/*
 * Keeps one shared controller for a popup drawn over other apps, which names a sender and, for
 * group targets, the group, and offers buttons to open that chat or to skip. The id-taking
 * showVoiceWindow asks for overlay permission and, once granted, stores the ids, reads names and
 * avatars from the local database and adds the view through the WindowManager. The no-argument
 * overload replays the stored ids, but only while needShowWindow is set. If the group is not
 * stored locally, getGroup fetches it over the network, saves it and redraws a popup that is still
 * showing. The isShowing flag pairs each addView with one removeView, and inChatUid decides
 * whether the go-to-chat button is hidden.
 */
package com.solrerel.voice.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrania.mutiimgloader.util.JImageLoader;
import com.galrania.mutiimgloader.weixin.WeixinMerge;
import com.alibaba.fastjson.JSONObject;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.entity.GroupBean;
import com.solrerel.voice.entity.GroupMemberBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.entity.UserGroupBean;
import com.solrerel.voice.model.dao.UserDao;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.speaker.chat.FriendChatActivity;
import com.solrerel.voice.module.speaker.chat.GroupChatActivity;
import com.solrerel.voice.net.UserGroupService;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.network.Payload;
import com.solrerel.voice.util.image.GlideUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.ArrayList;
import java.util.List;

public class VoiceWindowUtil {
    private Context mContext;
    private DBManager dbManager;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;
    private View voicePopView;
    /**
     * Compared with sourceId for user targets and with targetId for group targets; it starts at 0
     * until setInChatUid is called.
     */
    private long inChatUid;//当前聊天的uid
    /**
     * These three ids are written only after permission is granted; the no-argument
     * showVoiceWindow and setBtnGoChatGone read them later.
     */
    private long sourceId;
    private long targetId;
    private int targetType;
    private JImageLoader jimageLoader;
    private static VoiceWindowUtil instance = null;
    /**
     * Gates only the no-argument showVoiceWindow; the skip button clears it, so later replays do
     * nothing until setNeedShowWindow(true) is called.
     */
    private boolean needShowWindow;
    /**
     * Set only after addView returns without error, and cleared by removeVoiceWindow, so show and
     * remove stay paired.
     */
    private boolean isShowing;
    /**
     * The skip button sets it to true; in the code shown it is otherwise only read and written
     * through isSkip and setSkip.
     */
    private boolean skip;//跳过显示窗口一次

    public void setInChatUid(long inChatUid) {
        this.inChatUid = inChatUid;
    }

    public boolean isSkip() {
        return skip;
    }
    public void setSkip(boolean skip) {
        this.skip = skip;
    }

    /**
     * Creates the instance on the first call under the class lock; every later call returns that
     * same object.
     */
    public static VoiceWindowUtil getInstance() {
        if(instance == null) {
            synchronized (VoiceWindowUtil.class){
                if(instance == null) {
                    instance = new VoiceWindowUtil();
                }
            }
        }
        return instance;
    }

    private VoiceWindowUtil() {
        mContext = EvdenexIMApp.getAppContext();
        // One loader is kept and reused to merge the member avatars of every group popup.
        jimageLoader = new JImageLoader(mContext);
    }

    public void showVoiceWindow() {
        // Returns without showing anything unless needShowWindow is set; otherwise it reuses the
        // ids stored by the last granted display.
        if(!needShowWindow) {
            return;
        }
        showVoiceWindow(this.sourceId, this.targetId, this.targetType);
    }

    public void showVoiceWindow(long sourceId,
                                long targetId, int targetType) {
        // While a popup is already on screen, a new request is dropped and the stored ids keep
        // their old values.
        if(isShowing) {
            return;
        }
        // The rationale and denial handlers are empty, so if overlay permission is refused nothing
        // is shown and nothing is stored; start() sends the request.
        AndPermission.with(mContext)
                .overlay()
                .rationale(new Rationale<Void>() {
                    @Override
                    public void showRationale(Context context, Void data, RequestExecutor executor) {
                    }
                })
                .onDenied(new Action<Void>() {
                    @Override
                    public void onAction(Void data) {
                    }
                })
                .onGranted(new Action<Void>() {
                    @Override
                    public void onAction(Void data) {
                        try {
                            // The ids are saved before the foreground check, so a request made
                            // while the app is in the background can still be replayed later by
                            // the no-argument overload.
                            VoiceWindowUtil.this.sourceId = sourceId;
                            VoiceWindowUtil.this.targetId = targetId;
                            VoiceWindowUtil.this.targetType = targetType;
                            if (!EvdenexIMApp.getInstance().isForeground()) {
                                return;
                            }
                            if (dbManager == null) {
                                dbManager = new DBManager(mContext);
                            }
                            // A new view is inflated for each display, and voicePopView then
                            // points to it; removeVoiceWindow and the button setters act on this
                            // latest view.
                            voicePopView = View.inflate(mContext, R.layout.popup_item_voice_msg, null);
                            ImageView ivAvatar = voicePopView.findViewById(R.id.iv_avatar);
                            TextView tvNickName = voicePopView.findViewById(R.id.tv_nickname);
                            TextView tvGroupName = voicePopView.findViewById(R.id.tv_group_name);
                            Button btnGotoChat = voicePopView.findViewById(R.id.btn_go_chat);
                            Button btnSkip = voicePopView.findViewById(R.id.btn_skip);
                            // targetType is matched against enum ordinals; any other value adds
                            // the popup with the layout's default content and no names.
                            if (targetType == Payload.EvdenexMsg.TargetType.ToUser.ordinal()) { //用户
                                // When the user is already chatting with the sender, the
                                // go-to-chat button is hidden.
                                if (inChatUid == sourceId) { //当前聊天用户
                                    btnGotoChat.setVisibility(View.GONE);
                                }
                                tvGroupName.setVisibility(View.GONE);
                                // If there is no local user record, the nickname stays empty and
                                // the avatar view is left as the layout defines it.
                                UserBean user = dbManager.getUserDao().getUserBean(sourceId);
                                String nickName = "";
                                if (user != null) {
                                    nickName = user.getName();
                                    String avatar = user.getAvatar();
                                    GlideUtils.loadImage(mContext, avatar, ivAvatar);
                                }
                                tvNickName.setText(nickName);
                            } else if (targetType == Payload.EvdenexMsg.TargetType.ToGroup.ordinal()) { //组
                                // The default group icon is set first, so something is shown even
                                // if the merged avatar load below does not complete.
                                ivAvatar.setImageResource(R.drawable.contact_group_icon);
                                if (inChatUid == targetId) { //当前聊天的群组
                                    btnGotoChat.setVisibility(View.GONE);
                                }
                                GroupBean group = dbManager.getMessageDao().getGroupById(targetId);
                                // A missing group triggers an asynchronous fetch; this display
                                // goes on with group null, which leaves the group name empty until
                                // the fetch callback redraws the popup.
                                if (group == null) {
                                    getGroup(targetId);
                                }
                                GroupMemberBean currGroupMember = dbManager.getGroupMemberDao().getGroupMemberBean(targetId, sourceId);
                                // The sender's name is shown only when a member row exists: the
                                // friend alias if it is non-empty, otherwise the member nickname.
                                if (currGroupMember != null) {
                                    UserBean user = dbManager.getUserDao().getUserBean(sourceId);
                                    String nickname = "";
                                    if (user != null) {
                                        UserFriendBean userFriendBean = user.getUserFriend();
                                        if (userFriendBean != null) {
                                            nickname = userFriendBean.getAliasName();
                                        }
                                    }
                                    if (nickname == null || nickname.equals("")) {
                                        nickname = currGroupMember.getNickName();
                                    }
                                    tvNickName.setText(nickname);
                                }
                                //显示群头像
                                List<GroupMemberBean> groupTop9 = dbManager.getGroupMemberDao().getGroupMemberBeans(targetId, 1, 9);
                                // Name fallback order: the group name, then the stored initial
                                // name, then a name built from the members and saved back.
                                String groupName = "";
                                if (group != null) {
                                    groupName = group.getName();
                                    //自动群成员名字作为群名称
                                    if (group.getName() == null || group.getName().equals("")) {
                                        groupName = group.getInitialName();
                                        //需要更新群名称显示
                                        if (TextUtils.isEmpty(groupName)) {
                                            // Builds a name from the listed members, e.g. names
                                            // Ann, Bo, Cy give "Ann、Bo、Cy"; a separator is added
                                            // only once the builder holds text.
                                            StringBuilder sb = new StringBuilder();
                                            UserDao userDao = dbManager.getUserDao();
                                            for (int i = 0; i < groupTop9.size(); i++) {
                                                if (!TextUtils.isEmpty(sb.toString())) {
                                                    sb.append("、");
                                                }
                                                GroupMemberBean groupMemberBean = groupTop9.get(i);
                                                // Uses the user record's name when one exists and
                                                // falls back to the member nickname.
                                                UserBean userBean = userDao.getUserBean(groupMemberBean.getUserId(), true);
                                                if (userBean == null) {
                                                    sb.append(groupMemberBean.getNickName());
                                                } else {
                                                    sb.append(userBean.getName());
                                                }
                                            }
                                            // Saving the built name as the initial name means the
                                            // next display finds it in getInitialName and skips
                                            // this loop.
                                            dbManager.getMessageDao().updateInitialName(group.getgId(), sb.toString());
                                            groupName = sb.toString();
                                        }
                                    }
                                }
                                List<String> urlList = new ArrayList<>();
                                for (GroupMemberBean member : groupTop9) {
                                    // One URL per listed member, in list order, is passed to the
                                    // merging loader.
                                    String avatarUrl = PubUtil.iconJson2Url(member.getIcon());
                                    urlList.add(avatarUrl);
                                }
                                // With at least one member the avatars are merged into a single
                                // image; with an empty list the default group icon stays.
                                if (urlList.size() > 0) {
                                    jimageLoader.displayImages(urlList, ivAvatar, new WeixinMerge());
                                } else {
                                    ivAvatar.setImageResource(R.drawable.contact_group_icon);
                                }
                                tvGroupName.setVisibility(View.VISIBLE);
                                tvGroupName.setText(groupName);
                            }
                            // The listener reads the fields, so it opens the chat for the ids
                            // stored at display time and finishes any open chat screen of the
                            // other kind; only the button hides, and the popup stays.
                            btnGotoChat.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (targetType == Payload.EvdenexMsg.TargetType.ToUser.ordinal()) {
                                        FriendChatActivity.toActivity(mContext, sourceId);
                                        EvdenexIMApp.getInstance().finishActivity(GroupChatActivity.class);
                                    } else if (targetType == Payload.EvdenexMsg.TargetType.ToGroup.ordinal()) {
                                        GroupChatActivity.launchFromContext(mContext, targetId);
                                        EvdenexIMApp.getInstance().finishActivity(FriendChatActivity.class);
                                    }
                                    view.setVisibility(View.GONE);
                                }
                            });
                            // Skipping clears needShowWindow so that replays stop, sets skip, and
                            // removes the popup.
                            btnSkip.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    needShowWindow = false;
                                    skip = true;
                                    removeVoiceWindow();
                                }
                            });
                            // The WindowManager is looked up once and cached for every later
                            // display and removal.
                            if (mWindowManager == null) {
                                mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                            }
                            if (mWindowManager == null) {
                                return;
                            }
                            // Layout parameters are built on the first display and reused for
                            // every later one.
                            if (mParams == null) {
                                //实例化布局参数
                                mParams = new WindowManager.LayoutParams();
                                // On Android 8.0 and above, overlay windows must use
                                // TYPE_APPLICATION_OVERLAY; older versions use TYPE_SYSTEM_ALERT.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    // android 8.0及以上系统悬浮窗必须使用
                                    // TYPE_APPLICATION_OVERLAY
                                    mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                                } else {
                                    mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                                }
                                //设置图片格式
                                mParams.format = PixelFormat.RGBA_8888;
                                //不能抢占聚焦点
                                mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                                Point point = new Point();
                                mWindowManager.getDefaultDisplay().getSize(point);
                                mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                                mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                // Places the popup at the top, centred horizontally, with a y
                                // offset of 200 pixels from the top edge.
                                mParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                                mParams.y = 200;
                            }
                            //显示悬浮窗口
                            mWindowManager.addView(voicePopView, mParams);
                            // Any exception above, including one from addView, is swallowed, and
                            // isShowing then stays false.
                            isShowing = true;
                        } catch (Exception e) {
                            //do nothing
                        }
                    }
                }).start();
    }

    /**
     * Fetches a group by id; on success it saves the group and the user's group record, passes the
     * new member list to cleanGroupMembers, and then saves each member.
     */
    private void getGroup(long groupId) {
        UserGroupService.getInstance().getGroup(mContext, "", String.valueOf(groupId), new DefaultNetCallback(mContext) {
            @Override
            public void successCallback(int code, String successMsg, String auth, long timestamp, String payload) {
                super.successCallback(code, successMsg, auth, timestamp, payload);
                // Assumes a parseable payload with a member list; a null group or member list
                // would throw inside this callback.
                GroupBean group = JSONObject.parseObject(payload, GroupBean.class);
                UserGroupBean userGroupBean = group.getUserGroup();
                List<GroupMemberBean> groupMembers = group.getGroupMembers();
                dbManager.getMessageDao().save(group);
                dbManager.getUserGroupDao().saveUserGroupBean(userGroupBean);
                dbManager.getGroupMemberDao().cleanGroupMembers(groupId, groupMembers);
                //分别保存群成员
                for (GroupMemberBean groupMember : groupMembers) {
                    // Each member gets the group id from the response and is flagged admin when
                    // its user id equals the group's admin user id.
                    groupMember.setGroupId(group.getgId());
                    boolean isAdmin = group.getAdminUserId() == groupMember.getUserId();
                    groupMember.setAdmin(isAdmin);
                    dbManager.getGroupMemberDao().saveGroupMemberBean(groupMember);
                }
                // If the popup is still up, it is removed and rebuilt from the stored ids so that
                // the newly saved name and members appear; the rebuild happens only while
                // needShowWindow is set.
                if(isShowing) {
                    removeVoiceWindow();
                    showVoiceWindow();
                }
            }
        });
    }

    public void removeVoiceWindow() {
        // Does nothing unless a popup is showing; errors from removeView are ignored.
        if(!isShowing) {
            return;
        }
        if(mWindowManager != null) {
            try {
                mWindowManager.removeView(voicePopView);
            } catch (Exception e) {
                //do nothing
            }
            // isShowing is cleared only when a WindowManager exists, which it does after any
            // successful display.
            isShowing = false;
        }
    }

    public void setBtnGoChatVisible() {
        // Acts only while a popup is showing; it shows the go-to-chat button again, for example
        // after the user leaves the chat it points to.
        if(voicePopView == null || !isShowing) {
            return;
        }
        voicePopView.findViewById(R.id.btn_go_chat).setVisibility(View.VISIBLE);
    }

    public void setBtnGoChatGone() {
        if(voicePopView == null || !isShowing) {
            return;
        }
        boolean isChatting;
        // Any non-user targetType is treated as a group here, whereas showVoiceWindow checks for
        // the group ordinal explicitly.
        if (targetType == Payload.EvdenexMsg.TargetType.ToUser.ordinal()) { //用户
            isChatting = inChatUid == sourceId;
        } else {
            isChatting = inChatUid == targetId;
        }
        // This method only hides the button; it never makes it visible again.
        if(isChatting) {
            voicePopView.findViewById(R.id.btn_go_chat).setVisibility(View.GONE);
        }
    }

    public boolean isNeedShowWindow() {
        return needShowWindow;
    }

    public void setNeedShowWindow(boolean needShowWindow) {
        this.needShowWindow = needShowWindow;
    }

    public boolean isShowing() {
        return isShowing;
    }

    public View getPopView() {
        // Null before the first display; after removal it still returns the last inflated view.
        return voicePopView;
    }
}
