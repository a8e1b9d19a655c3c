/*
 * Shows one user's profile and drives the friend relationship with them: viewing, applying,
 * accepting or rejecting, blacklisting, deleting, and binding them to a numbered shortcut key. The
 * flow starts in onCreate, which reads the target uid from the intent or a deep link. Each
 * onResume, and each "upnewfriend" broadcast, then fetches the user from UserApi, caches it in
 * DBManager and re-renders through refreshProfile, refreshAliasInfo and refreshActionButtons.
 * Every action is a UserApi call whose success callback updates the local database and
 * preferences, sends a notice message and broadcasts change intents. Most steps branch on
 * isSubAccountTheme, which switches the database, token and contact lists to the sub-account.
 */
package com.solrerel.voice.module.speaker.friend;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseActivity;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.databinding.DialogItemSetShortcutKeyBinding;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.GroupBean;
import com.solrerel.voice.entity.GroupMemberBean;
import com.solrerel.voice.entity.EvdenexMsgBean;
import com.solrerel.voice.entity.RecentChatBean;
import com.solrerel.voice.entity.ShortcutKey;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.entity.UserGroupBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.module.speaker.chat.ChatTrans2OtherActivity;
import com.solrerel.voice.module.speaker.chat.FriendChatActivity;
import com.solrerel.voice.module.speaker.chat.LocationActivity;
import com.solrerel.voice.module.speaker.chat.WebActivity;
import com.solrerel.voice.module.speaker.group.GroupMemberActivity;
import com.solrerel.voice.module.speaker.label.SelectLabelActivity;
import com.solrerel.voice.module.speaker.main.MainActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.network.Payload;
import com.solrerel.voice.popwin.ListBottomPushMenu;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.util.CommonUtils;
import com.solrerel.voice.util.MessageSender;
import com.solrerel.voice.util.StringChecks;
import com.solrerel.voice.view.DialogIOSAlert;
import com.solrerel.voice.view.IconKeyValueItemView;
import com.solrerel.voice.view.NavView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import net.evdenex.imui.msglist.commons.models.IMessage;

import unnamed.AppExecutors;
import unnamed.DownloadManager;
import unnamed.GroupApi;
import unnamed.ImageItem;
import unnamed.GlideImageLoader;
import unnamed.ImageViewer;
import unnamed.JsonMap;
import unnamed.JsonUtil;
import unnamed.Logger3;
import unnamed.ResultException;
import unnamed.ScreenUtil;
import unnamed.SessionCleaner;
import unnamed.SessionIdGenerator;
import unnamed.ToastUtil;
import unnamed.UserApi;

public class FriendInfoActivity extends BaseSwipeBackActivity implements View.OnClickListener {
    public static final String TAG = "FriendInfoActivity";

    /**
     * Session values copied in parseIntentData from either the sub-account or the application
     * instance; they stay null if parseIntentData returns early.
     */
    public String authToken;
    public String selfId;
    public String selfRegion;

    /**
     * Derived in refreshActionButtons from the fetched friend record. The click handlers gate
     * alias, describe, label and send actions on it.
     */
    public boolean isFriend = false;
    /**
     * Last known relationship state (0 pending, 1 friend, 2 rejected in the setters below).
     * handleBackPressed hands it back to the caller.
     */
    public int friendState = 0;
    /**
     * Target uid, first from the intent. It is overwritten by the server's uid after every
     * successful profile fetch.
     */
    public long friendUid;
    public String friendNmId;
    public String friendNickname;
    public String groupNickname;


    public DBManager dbManager;
    public KProgressHUD progressHud = null;
    /**
     * Null until the binding below connects, and again after a disconnect. deleteFriend and
     * blockFriend read its intercom slots.
     */
    public NetWorkerService netWorkerService;

    //控件
    public NavView navView;

    public TextView aliasNameView;
    public TextView signatureView;
    public ImageView headIconView;
    public ImageView genderIconView;
    public TextView nmIdView;
    public IconKeyValueItemView aliasItemView;
    public IconKeyValueItemView describeItemView;
    public IconKeyValueItemView labelItemView;
    public TextView nmIdTextView;
    public TextView genderTextView;
    public TextView nicknameView;
    public TextView phoneView;
    public LinearLayout blackTipView;
    public TextView actionButton;
    public View agreeRejectView;
    public IconKeyValueItemView shopItemView;
    public IconKeyValueItemView trajectoryItemView;
    public IconKeyValueItemView shortcutItemView;

    /**
     * Last profile fetched from the server. It is null until the first callback, so onClick and
     * showMoreMenu ignore input until then.
     */
    public UserBean userBean;

    public FriendUpdateReceiver friendUpdateReceiver;

    /**
     * Each launcher puts the uid under "KEY_DATA", which parseIntentData reads. The variants add a
     * group nickname or an nm id.
     */
    public static void openFriendInfo(Activity activity, long friendUid) {
        Intent openIntent = new Intent(activity, FriendInfoActivity.class);
        openIntent.putExtra("KEY_DATA", friendUid);
        activity.startActivity(openIntent);
    }

    public static void openFriendInfoWithNickname(Activity activity, long friendUid, String groupNickname) {
        Intent openIntent = new Intent(activity, FriendInfoActivity.class);
        openIntent.putExtra("KEY_DATA", friendUid);
        openIntent.putExtra("KEY_GROUP_NICKNAME", groupNickname);
        activity.startActivity(openIntent);
    }

    /**
     * The nm id is passed alongside the uid to getUserWithNmId in refreshFriendInfo.
     */
    public static void openFriendInfoByNmId(Activity activity, String userNmId, long friendUid) {
        Intent openIntent = new Intent(activity, FriendInfoActivity.class);
        openIntent.putExtra("KEY_NM_ID", userNmId);
        openIntent.putExtra("KEY_DATA", friendUid);
        activity.startActivity(openIntent);
    }

    /**
     * The caller receives "KEY_USER_FRIEND_STATE_RESULT" through the result set in
     * handleBackPressed or in the accept and reject callbacks.
     */
    public static void openFriendInfoForResult(BaseActivity activity, int requestCode, long friendUid) {
        Intent openIntent = new Intent(activity, FriendInfoActivity.class);
        openIntent.putExtra("KEY_DATA", friendUid);
        activity.startActivityForVfResult(openIntent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_info);
        setBackPressEnabled(true);
        // Sub-account mode opens the database of the sub-account's user, so every DAO call here
        // reads and writes that user's data.
        if (isSubAccountTheme) {
            dbManager = new DBManager(context, SubAccountActivity.Companion.getCurrentUser().getId());
        } else {
            dbManager = new DBManager(context);
        }
        // Views must be bound before parseIntentData, because it writes the shortcut row's value
        // and visibility.
        bindViews();
        parseIntentData();

        // The receiver refreshes the profile on friend updates. It is removed in onDestroy through
        // unregisterPushReceiver.
        registerMsgReceiver();
        bindService(new Intent(this, NetWorkerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so server-side changes made elsewhere are picked up.
        // This is also the first fetch after onCreate.
        refreshFriendInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds whether or not the service has connected, since the bind was made in onCreate.
        unregisterPushReceiver();
        if (serviceConnection != null)
            unbindService(serviceConnection);

        // While the target is blacklisted, closing this screen also finishes every open
        // FriendChatActivity.
        if (userBean != null && userBean.getUserFriend() != null && userBean.getUserFriend().isBlack2Friend())
            EvdenexIMApp.getInstance().finishActivitiesOfClass(FriendChatActivity.class);
    }

    @Override
    public void onActivityResultCompat(int requestCode, int resultCode, Intent data) {
        // Request codes match those passed in onClick: 1 from the add screen, 2 from alias
        // editing, 3 from describe editing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {//返回的申请好友信息
                if (data.getBooleanExtra("KEY_IS_APPLY_RESULT", false)) {//申请成功
                    //申请成功后，对方在被申请，自己申请中
                    setFriendState(0, 1);
                    refreshActionButtons();
                }
            } else if (requestCode == 2) {//返回的别名
                // Alias and describe results come back under the same extra key. Only the local
                // bean is updated, and the server copy is reloaded on the next onResume.
                String aliasResult = data.getStringExtra("KEY_ALIASNAME_RESULT");
                userBean.getUserFriend().setAliasName(aliasResult);
                refreshAliasInfo();
            } else if (requestCode == 3) {//返回的描述
                String describeResult = data.getStringExtra("KEY_ALIASNAME_RESULT");
                userBean.getUserFriend().setDescribe(describeResult);
                refreshAliasInfo();
            }
        }
    }

    @Override
    public void handleBackPressed() {
        // Always reports RESULT_OK with the current friendState, so the caller can update its list
        // even if nothing changed.
        Intent intent = new Intent();
        intent.putExtra("KEY_USER_FRIEND_STATE_RESULT", friendState);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Ignores all clicks until refreshFriendInfo has delivered a profile, because every branch
        // below reads userBean.
        if (userBean == null) {
            return;
        }
        // Click on header icon
        if (v.getId() == R.id.ImageView_headIcon) {
            ImageViewer.showImage(context, new ImageItem(1, userBean.getIcon(), ""), headIconView);
        } else if (v.getId() == R.id.Item_friend_alias) {//设置别名
            if (isFriend)
                EditFriendAliasActivity.startEditAlias((BaseActivity) context, 2, userBean);
            else
                ToastUtil.showToast(context, R.string.msg_please_add_friend);
        } else if (v.getId() == R.id.Btn_opt) {//动作按钮，可能是申请，也可能是发送消息
            // A friend in sub-account mode gets an account notice instead. Otherwise any
            // GroupMemberActivity is closed, chat is opened, and this screen finishes.
            if (isFriend) {
                if (isSubAccountTheme) {
                    MessageSender.sendAccountNotice(context, 4, userBean.getUid(), userBean.getNmId(), userBean.getPhoneNum());
                } else {
                    EvdenexIMApp.getInstance().finishActivitiesOfClass(GroupMemberActivity.class);
                    FriendChatActivity.launchChat(context, userBean.getUid());
                    finish();
                }
            } else
                FriendSendAddActivity.startFriendSendAdd((BaseActivity) context, 1, friendUid, friendNickname, 1, "");
        } else if (v.getId() == R.id.Btn_reject) {//拒绝申请
            rejectFriendRequest(String.valueOf(friendUid));
        } else if (v.getId() == R.id.Btn_agree) {//同意申请
            acceptFriendRequest(String.valueOf(friendUid));
        } else if (v.getId() == R.id.ikv_describe) {//设置描述
            if (isFriend) {
                EditFriendAliasActivity.startEditDescribe((BaseActivity) context, 3, userBean);
            } else {
                ToastUtil.showToast(context, R.string.msg_please_add_friend);
            }
        } else if (v.getId() == R.id.ikv_label) {//选择标签
            if (isFriend) {
                // Passes the friend record's current label names, or null when there is no record,
                // to the label picker.
                String friendLabelNames = null;
                UserFriendBean friendBean = userBean.getUserFriend();
                if (friendBean != null) {
                    friendLabelNames = friendBean.getLabelNames();
                }
                SelectLabelActivity.Companion.start(this, friendUid, friendLabelNames);
            } else {
                ToastUtil.showToast(context, R.string.msg_please_add_friend);
            }
        } else if (v.getId() == R.id.ikv_shop) {//购物
            try {
                // Sends both the current account's nm id and the target's nm id as parameters to
                // the web page. Any exception here is only logged.
                HashMap<String, String> params = new HashMap<>();
                String userSign = EvdenexIMApp.getInstance().getAccountOrDefault().getNmId();
                params.put("user_sign", userSign);
                params.put("shopping_sign", userBean.getNmId());
                WebActivity.Launcher.startWithUrl((Activity) context, "http://shop.example/shoppe/receptionist/#/home", params);
            } catch (Exception e) {
                Logger3.logError(e.toString());
            }
        } else if (v.getId() == R.id.ikv_view_trajectory) {//查看用户轨迹
            LocationActivity.LAUNCHER.start(this, friendUid);
        } else if (v.getId() == R.id.ikv_shortcut_key) {
            loadShortcutKeys();
        }
    }

    public void bindViews() {
        navView = (NavView) findViewById(R.id.NavView);
        navView.setOnNavListener(this::onNavClick);
        navView.setShowRightIcon(false);
        headIconView = (ImageView) findViewById(R.id.ImageView_headIcon);
        headIconView.setOnClickListener(this);
        genderIconView = (ImageView) findViewById(R.id.ImageView_gender);
        aliasNameView = (TextView) findViewById(R.id.TextView_name);
        signatureView = (TextView) findViewById(R.id.TextView_signature);
        nmIdView = (TextView) findViewById(R.id.TextView_no);
        aliasItemView = (IconKeyValueItemView) findViewById(R.id.Item_friend_alias);
        aliasItemView.setOnClickListener(this);
        describeItemView = (IconKeyValueItemView) findViewById(R.id.ikv_describe);
        describeItemView.setOnClickListener(this);
        labelItemView = (IconKeyValueItemView) findViewById(R.id.ikv_label);
        labelItemView.setOnClickListener(this);
        nmIdTextView = (TextView) findViewById(R.id.TextView_nmId);
        genderTextView = (TextView) findViewById(R.id.TextView_gender);
        nicknameView = (TextView) findViewById(R.id.TextView_nickname);
        phoneView = (TextView) findViewById(R.id.TextView_phone_number);
        // One button serves as both "send message" and "add friend". refreshActionButtons sets its
        // text and visibility.
        actionButton = (TextView) findViewById(R.id.Btn_opt);
        actionButton.setOnClickListener(this);
        agreeRejectView = findViewById(R.id.View_agree_reject);
        // Agree and reject stay hidden until refreshActionButtons finds a pending request that
        // needs answering.
        agreeRejectView.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.Btn_reject)).setOnClickListener(this);
        ((TextView) findViewById(R.id.Btn_agree)).setOnClickListener(this);

        blackTipView = findViewById(R.id.BlackTipView);

        shopItemView = (IconKeyValueItemView) findViewById(R.id.ikv_shop);
        shopItemView.setOnClickListener(this);

        trajectoryItemView = (IconKeyValueItemView) findViewById(R.id.ikv_view_trajectory);
        trajectoryItemView.setOnClickListener(this);

        shortcutItemView = (IconKeyValueItemView) findViewById(R.id.ikv_shortcut_key);
        shortcutItemView.setOnClickListener(this);
    }

    public final void onNavClick(NavView.NavButton which) {
        if (which == NavView.NavButton.LeftBtnIcon) {//返回按钮
            // The back button goes through the dispatcher, so it ends in handleBackPressed, which
            // sets the activity result.
            this.getOnBackPressedDispatcher().onBackPressed();
        } else if (which == NavView.NavButton.RightBtnIcon) {//更多按钮
            // The right icon is hidden until refreshActionButtons shows it, and showMoreMenu does
            // nothing without a friend record.
            showMoreMenu();
        }
    }

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            NetWorkerService.LocalBinder binder = (NetWorkerService.LocalBinder) service;
            netWorkerService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            netWorkerService = null;
        }
    };

    private void registerMsgReceiver() {
        friendUpdateReceiver = new FriendUpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("net.evdenex.im.msgservice.upnewfriend");
        // Registered as exported, so the receiver also gets this action when another app sends it.
        ContextCompat.registerReceiver(context, friendUpdateReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
    }

    private void unregisterPushReceiver() {
        // Nulling the field makes a second call harmless, so unregisterReceiver is never called
        // twice on the same receiver.
        if (friendUpdateReceiver != null) {
            unregisterReceiver(friendUpdateReceiver);
            friendUpdateReceiver = null;
        }
    }

    /**
     * Inner class, so onReceive can call refreshFriendInfo on the activity directly.
     */
    public class FriendUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("net.evdenex.im.msgservice.upnewfriend".equals(intent.getAction())) {
                refreshFriendInfo();
            }
        }
    }

    public void parseIntentData() {
        try {
            String data;
            // A deep link carries the uid in the "targetid" query parameter. If that user is
            // already in the session table, chat opens directly and this screen finishes.
            Uri uri = getIntent().getData();
            if (uri != null) {
                data = uri.toString();
                new StringBuilder().append("url scheme: ").append(data);
                data = uri.getQueryParameter("targetid");
                if (data != null) {
                    friendUid = Long.parseLong(data);
                    boolean friendExisted = dbManager.getSessionDao().hasUser(friendUid);
                    if (friendExisted) {
                        FriendChatActivity.launchChat(context, friendUid);
                        finish();
                        return;
                    }
                } else {
                    ToastUtil.showErrorToast(context, "参数错误，跳转失败");
                }
            }
        } catch (NumberFormatException e) {
            Logger3.logError(e.toString());
            ToastUtil.showErrorToast(context, "参数错误，跳转失败");
        }
        // The extra, when present, overrides a uid taken from a deep link. If the extra is
        // missing, getLongExtra would have returned -1.
        if (getIntent().hasExtra("KEY_DATA")) {
            friendUid = getIntent().getLongExtra("KEY_DATA", -1L);
        }
        // Zero or negative means no valid target. The method returns before nm id, token, own id
        // and region are read, so those stay null.
        if (friendUid <= 0) {
            return;
        }
        friendNmId = getIntent().getStringExtra("KEY_NM_ID");
        groupNickname = getIntent().getStringExtra("KEY_GROUP_NICKNAME");
        if (isSubAccountTheme) {
            authToken = SubAccountActivity.Companion.getToken();
            selfId = SubAccountActivity.Companion.getCurrentUser().getId();
            selfRegion = SubAccountActivity.Companion.getCurrentUser().getRegion();
        } else {
            authToken = EvdenexIMApp.getInstance().token;
            selfId = EvdenexIMApp.getInstance().uid;
            selfRegion = EvdenexIMApp.getInstance().region;
        }
        // Shortcut values are stored as "type,id". A friend with uid 42 is looked up as "1,42",
        // and a slot number above zero means a key is already bound.
        int shortcutKeyIndex = AppPrefs.getShortcutPrefs(selfId).findShortcutSlot("1," + friendUid);
        if (shortcutKeyIndex > 0) {
            shortcutItemView.setValue(getString(R.string.shortcut_cut_, shortcutKeyIndex));
        } else {
            shortcutItemView.setValue(getString(R.string.str_not_set_txt));
        }
        // uid 1000 is handled specially here and in refreshActionButtons, where its shortcut,
        // alias, describe and label rows are all hidden.
        if (friendUid == 1000L) {
            shortcutItemView.setVisibility(View.GONE);
        }
    }

    private void refreshFriendInfo() {
        // Looks the user up by uid and nm id. The callback runs only for business results, and the
        // parsed bean replaces userBean wholesale.
        UserApi.getInstance().getUserWithNmId(authToken, String.valueOf(friendUid), friendNmId, new DefaultNetCallback(context) {
            @Override
            public void onBusinessResult(int code, String message, String msg1, long timeStamp, String rawData) {
                super.onBusinessResult(code, message, msg1, timeStamp, rawData);
                userBean = JsonUtil.parse(rawData, UserBean.class);
                // Rebinds friendUid to the server's uid, which matters when the screen was opened
                // by nm id or deep link.
                friendUid = userBean.getUid();
                userBean.setAvatar(userBean.getIcon());
                // The signed-in user's own profile is not written into the session or label
                // tables.
                if (!userBean.getId().equals(selfId)) {
                    dbManager.getSessionDao().saveUser(userBean);
                    UserFriendBean userFriendBean = userBean.getUserFriend();
                    if (userFriendBean != null) {
                        // Cached labels for this uid are deleted before the friend record's label
                        // names are saved, so stale labels do not survive.
                        dbManager.getCacheDao().deleteByUid(userBean.getUid());
                        dbManager.getCacheDao().saveLabels(userBean.getUid(), userFriendBean.getLabelNames());
                    }
                }
                refreshProfile();
            }
        });
    }

    private void refreshProfile() {
        friendNickname = userBean.getNickName();
        String iconPath = userBean.getIcon();
        GlideImageLoader.loadImage(context, iconPath, headIconView);
        // Only gender 1 and 2 set the text and icon. Any other value leaves the layout defaults.
        if (userBean.getGender() == 1) {
            genderTextView.setText(R.string.friend_info_gender_man_key);
            genderIconView.setImageResource(R.drawable.user_gender_man);
        } else if (userBean.getGender() == 2) {
            genderTextView.setText(R.string.friend_info_gender_women_key);
            genderIconView.setImageResource(R.drawable.user_gender_women);
        }
        refreshAliasInfo();
        // ------- Signature --------
        String signature = userBean.getSignature();
        if (signature == null || signature.isEmpty())
            signature = getString(R.string.user_info_default_signature);
        signatureView.setText(signature);

        nmIdTextView.setText(userBean.getNmId());
        // The top id line shows the group nickname when the screen was opened from a group.
        // Otherwise it shows the nm id, which also appears in its own row.
        if (TextUtils.isEmpty(groupNickname)) {
            nmIdView.setText(userBean.getNmId());
        } else {
            nmIdView.setText(getString(R.string.str_group_nickname, groupNickname));
        }
        shopItemView.setVisibility(View.GONE);
        // 轨迹
        int trajectoryFlag = userBean.getMotionTrajectory();
        // The trajectory row is visible only when the server flag equals exactly 1.
        trajectoryItemView.setVisibility(trajectoryFlag == 1 ? View.VISIBLE : View.GONE);

        // The region tip is only ever made visible here, never hidden again, once a region
        // differing from the user's own has been seen.
        if (!Objects.equals(userBean.getRegion(), selfRegion)) {
            findViewById(R.id.tv_tips).setVisibility(View.VISIBLE);
        }
        refreshActionButtons();
    }

    /**
     * The header name falls back to the nickname when no alias is set. The alias row then shows a
     * placeholder string instead of the nickname.
     */
    public final void refreshAliasInfo() {
        UserFriendBean userFriendBean = userBean.getUserFriend();
        String aliasName = "";
        if (userFriendBean == null || StringChecks.isBlank(userFriendBean.getAliasName())) {
            aliasName = userBean.getNickName();
            aliasItemView.setValue(getString(R.string.friend_info_alias_name_value));
        } else {
            aliasName = userFriendBean.getAliasName();
            aliasItemView.setValue(aliasName);
        }
        aliasNameView.setText(aliasName);
        nicknameView.setText(userBean.getNickName());
        phoneView.setText(userBean.getPhoneNum());

        // 更新描述
        if (userFriendBean == null || TextUtils.isEmpty(userFriendBean.getDescribe())) {
            describeItemView.setValue(getString(R.string.friend_info_describe_default_value));
        } else
            describeItemView.setValue(userFriendBean.getDescribe());

        // 更新标签显示
        if (userFriendBean != null && !TextUtils.isEmpty(userFriendBean.getLabelNames())) {
            labelItemView.setValue(userFriendBean.getLabelNames());
        } else {
            labelItemView.setValue(getString(R.string.friend_info_label_value));
        }

    }

    /**
     * State 0 means waiting. Only this state can show the agree and reject pair.
     */
    public final boolean isPendingState(UserFriendBean userFriendBean) {
        // 等待验证的(只有等待验证显示特有的 同意和拒绝按钮)
        return null != userFriendBean && userFriendBean.getState() == 0;
    }

    /**
     * applyType 1 is the value setFriendState writes after this user's own application succeeds.
     * Accept and reject write 2.
     */
    public final boolean isIncomingRequest(UserFriendBean userFriendBean) {
        return userFriendBean != null && userFriendBean.getApplyType() == 1;
    }

    public final boolean isFriendState(UserFriendBean userFriendBean) {
        return userFriendBean != null && userFriendBean.getState() == 1;
    }

    /**
     * 刷新操作按钮，可能是申请对方，或者发送消息给对方
     */
    public final void refreshActionButtons() {
        UserFriendBean userFriendBean = userBean.getUserFriend();

        // -------- 发消息  /  申请好友 (功能不一样) ---------
        boolean isApplyByFriend = isIncomingRequest(userFriendBean);
        isFriend = isFriendState(userFriendBean);
        if (userFriendBean != null) {
            // friendState keeps its previous value when there is no friend record.
            friendState = userFriendBean.getState();
        }
        if (isFriend) {
            if (isSubAccountTheme) {
                actionButton.setText(R.string.str_set_device_current_chat);
            } else {
                actionButton.setText(R.string.friend_info_submit_btn_2_send_txt);
            }
            navView.setShowRightIcon(true);
            shortcutItemView.setVisibility(View.VISIBLE);
        } else {
            actionButton.setText(R.string.friend_info_submit_btn_2_add_txt);
            navView.setShowRightIcon(false);
            shortcutItemView.setVisibility(View.GONE);
        }

        // -------- 判断是否显示 例 申请好友 ，拒绝是 同意和拒绝按钮 -------
        // ------- 是否是别人申请加自己 -> 显示 同意 和 拒绝按钮，并隐藏 发送按钮，否则不显示 -------
        boolean isWaitingFriend = isPendingState(userFriendBean);

        // Pending with applyType 1 keeps the add button. Pending with any other applyType swaps it
        // for agree and reject, so the request can be answered.
        if (isWaitingFriend) {
            if (isApplyByFriend) {
                agreeRejectView.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
            } else {
                agreeRejectView.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.GONE);
            }
        } else {
            agreeRejectView.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
        }

        // ------- 是否黑名单好友  -------
        if (userBean.getUserFriend() != null) {
            // A blacklisted target loses the action button, but the more icon is shown so the
            // blacklist can be lifted from the menu.
            boolean valid = userBean.getUserFriend().isBlack2Friend();
            if (valid) {
                navView.setShowRightIcon(true);
                actionButton.setVisibility(View.GONE);
                blackTipView.setVisibility(View.VISIBLE);
            } else {
                blackTipView.setVisibility(View.GONE);
            }
        } else {
            blackTipView.setVisibility(View.GONE);
        }

        // Viewing one's own profile hides every friend-only control, whatever the earlier blocks
        // decided.
        if (userBean.getId().equals(selfId)) {
            actionButton.setVisibility(View.GONE);
            navView.setShowRightIcon(false);
            aliasItemView.setVisibility(View.GONE);
            describeItemView.setVisibility(View.GONE);
            labelItemView.setVisibility(View.GONE);
            shortcutItemView.setVisibility(View.GONE);
        }

        if (friendUid == 1000L) {
            navView.setShowRightIcon(false);
            aliasItemView.setVisibility(View.GONE);
            describeItemView.setVisibility(View.GONE);
            labelItemView.setVisibility(View.GONE);
            shortcutItemView.setVisibility(View.GONE);
        }
    }

    public final void sendNoticeMessage(String content) {
        // Sends a Notice-type payload from the own uid to the target. The content string is a code
        // the receiver reads: "1" accept, "2" reject, "3" delete, "8" block, "9" unblock. selfId
        // must be numeric.
        MessageSender.sendMessage(content, Long.parseLong(selfId), friendUid, false, Payload.EvdenexMsg.PayloadType.Notice, null);
    }

    public final void deleteFriend() {
        // All cleanup happens only after the server confirms the deletion. On failure, nothing
        // local is touched.
        UserApi.getInstance().delFriend(authToken, String.valueOf(friendUid), new DefaultNetCallback(context) {
            @Override
            public void onBusinessResult(int code, String message, String msg1, long timeStamp, String rawData) {
                super.onBusinessResult(code, message, msg1, timeStamp, rawData);
                ToastUtil.showToast(context, R.string.str_delete_success_txt);
                // Marks the user with state 3 and removes the one-to-one chat messages,
                // recent-chat entry and chat settings. The trailing 1 is the target type used for
                // users throughout.
                dbManager.getSessionDao().updateFriendState(friendUid, 3);
                dbManager.getChatDao().deleteByTarget(friendUid, 1);
                dbManager.getGroupDao().deleteRecentChat(friendUid, 1);
                dbManager.getBlacklistDao().deleteChatSet(friendUid, 1);
                if (isSubAccountTheme) {
                    // sosFlag starts at 2 and becomes 10 when the friend was an SOS contact. It
                    // gains 256 when the friend was a key-alarm contact, so both gives 266 and
                    // alarm only gives 258.
                    int sosFlag = 2;
                    List<Long> sosContacts = SubAccountActivity.getAccount().getSosContactIds();
                    // friendUid is a primitive long, so this resolves to List.remove(Object) with
                    // a boxed Long. It removes by value and returns whether the id was present.
                    if (sosContacts.remove(friendUid)) {
                        sosFlag = 10;
                        AccountBean account = SubAccountActivity.getAccount();
                        account.setSosContactIds(sosContacts);
                        SubAccountActivity.saveAccount(account);
                    }
                    List<Long> keyAlarmContacts = SubAccountActivity.getKeyAlarmContacts();
                    if (keyAlarmContacts.remove(friendUid)) {
                        sosFlag += 256;
                        AppPrefs.getUserPrefs(SubAccountActivity.getAccount().getUidLong()).putString("keyAlarmFortifyContacts", JsonUtil.toJson(keyAlarmContacts));
                    }
                    // The sub-account screen closes itself after the data notice reports back: 600
                    // ms after a true flag, 1500 ms otherwise. It does not go to MainActivity.
                    MessageSender.sendDataNotice(context, sosFlag, friendUid, flag -> navView.postDelayed(FriendInfoActivity.this::finish, flag ? 600L : 1500L));
                } else {
                    AppPrefs.getCurrentShortcutPrefs().removeShortcut("1," + friendUid);
                    // The intercom slots hold a [id, type] pair. A pair naming this user with type
                    // 1 is reset to -1, -1 so the deleted friend is no longer the default or reply
                    // target.
                    if (netWorkerService.defaultIntercomUser[0] == friendUid && netWorkerService.defaultIntercomUser[1] == 1L) {
                        netWorkerService.defaultIntercomUser[0] = -1L;
                        netWorkerService.defaultIntercomUser[1] = -1L;
                    }
                    if (netWorkerService.replyIntercomUser[0] == friendUid && netWorkerService.replyIntercomUser[1] == 1L) {
                        netWorkerService.replyIntercomUser[0] = -1L;
                        netWorkerService.replyIntercomUser[1] = -1L;
                    }
                    String lockTarget = AppPrefs.getLockedUser(context);
                    // The locked target uses the same "type,id" form as shortcut values, so "1,"
                    // plus the uid matches this friend.
                    if (Objects.equals(lockTarget, "1," + friendUid)) {
                        AppPrefs.setLockedUser(context, null);
                    }
                    List<Long> sosContacts = CommonUtils.getSosContacts(context);
                    // Removing an SOS contact also clears their alarm, saves the updated account,
                    // and drops them from the SOS alarm receivers list. That receivers list is
                    // only checked when they were an SOS contact.
                    if (sosContacts.remove(friendUid)) {
                        MessageSender.clearSosAlarm(context, friendUid);
                        AccountBean account = EvdenexIMApp.getInstance().getAccountOrDefault();
                        account.setSosContactIds(sosContacts);
                        EvdenexIMApp.getInstance().saveAccount(account);
                        // SOS联系人接收SOS报警
                        List<Long> sosAlarmReceiveContacts = CommonUtils.getLongListSetting(context, "sosAlarmReceiveContacts");
                        if (sosAlarmReceiveContacts.remove(friendUid)) {
                            AppPrefs.getCurrentUserPrefs().putString("sosAlarmReceiveContacts", JsonUtil.toJson(sosAlarmReceiveContacts));
                        }
                    }
                    List<Long> fortifyContacts = CommonUtils.getFortifyContacts(context);
                    // Same pattern for the fortify list: its receivers list is only pruned when
                    // the user was in the fortify list itself.
                    if (fortifyContacts.remove(friendUid)) {
                        AppPrefs.getCurrentUserPrefs().putString("keyAlarmFortifyContacts", JsonUtil.toJson(fortifyContacts));
                        // 故障守护联系人接收警报
                        List<Long> fortifyReceive = CommonUtils.getLongListSetting(context, "keyAlarmFortifyReceiveContacts");
                        if (fortifyReceive.remove(friendUid)) {
                            AppPrefs.getCurrentUserPrefs().putString("keyAlarmFortifyReceiveContacts", JsonUtil.toJson(fortifyReceive));
                        }
                    }
                }
                // The notice and broadcasts run in both modes, before the main-account screen is
                // replaced by MainActivity.
                sendNoticeMessage("3");
                broadcastContactUpdate();
                broadcastRecentUpdate();
                broadcastUnreadUpdate();
                if (!isSubAccountTheme) {
                    finish();
                    MainActivity.start((Activity) context);
                }
            }
        });
    }

    /**
     * Menu rows are built in a fixed order (0 recommend, 1 blacklist toggle, 2 delete), and
     * onItemClick switches on those same positions. Adding or reordering rows must keep the two in
     * step.
     */
    public final void showMoreMenu() {
        if (userBean == null) {
            return;
        }
        UserFriendBean userFriend = userBean.getUserFriend();
        if (null == userFriend) {
            return;
        }
        String recommendText = userBean.getGender() == 2 ? getString(R.string.friend_info_recommend_her_to_a_friend) : getString(R.string.friend_info_recommend_him_to_a_friend);
        // The blacklist row's label and action both follow the record's current isBlack2Friend
        // flag.
        String addTxt = userFriend.isBlack2Friend() ? getString(R.string.friend_info_set_remove_black_txt) : getString(R.string.friend_info_set_add_black_txt);
        ArrayList<String> items = new ArrayList<>();
        items.add(recommendText);
        items.add(addTxt);
        items.add(getString(R.string.friend_info_set_delete));
        ListBottomPushMenu menu = new ListBottomPushMenu(context, items);
        // Non-friends keep only the blacklist row. Sub-accounts lose recommend and blacklist, so a
        // non-friend in sub-account mode sees no rows.
        if (!isFriendState(userFriend)) {
            menu.getItemContainer().getChildAt(0).setVisibility(View.GONE);
            menu.getItemContainer().getChildAt(2).setVisibility(View.GONE);
        }
        if (isSubAccountTheme) {
            menu.getItemContainer().getChildAt(0).setVisibility(View.GONE);
            menu.getItemContainer().getChildAt(1).setVisibility(View.GONE);
        }
        menu.setOnBottomPushMenuListener(new ListBottomPushMenu.BottomPushMenuListener() {
            @Override
            public void onItemClick(int position) {
                menu.dismiss();
                switch (position) {
                    case 0:
                        ChatTrans2OtherActivity.startWithUid((Activity) context, friendUid, 3);
                        break;
                    case 1:
                        // The flag is read at click time from the same record captured when the
                        // menu opened.
                        if (userFriend.isBlack2Friend()) {
                            unblockFriend();
                        } else {
                            showAddBlackDialog();
                        }
                        break;
                    case 2:
                        showDeleteDialog();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCancel() {
            }
        });
        menu.show(this);
    }

    private void showDeleteDialog() {
        DialogIOSAlert alert = new DialogIOSAlert(context);
        alert.setTitleText(getString(R.string.friend_info_set_delete));
        alert.setMessageText(getString(R.string.friend_info_set_delete_tip));
        alert.setNegativeButton(getString(R.string.common_cancel), null);
        alert.setPositiveButton(getString(R.string.common_delete), this::onDeleteConfirm);
        alert.showDialog();
    }

    /**
     * Before deleting, checks whether the friend is an SOS contact, a key-alarm contact or both.
     * Sub-accounts read lists stored on the sub-account instead of the CommonUtils lists.
     */
    public final void onDeleteConfirm(View view) {
        boolean isSosContact;
        boolean isAlarmFortContact;
        if (isSubAccountTheme) {
            List<Long> sosContacts = SubAccountActivity.getAccount().getSosContactIds();
            isSosContact = sosContacts.contains(friendUid);
            List<Long> alarmContacts = SubAccountActivity.getKeyAlarmContacts();
            isAlarmFortContact = alarmContacts.contains(friendUid);
        } else {
            List<Long> sosContacts = CommonUtils.getSosContacts(context);
            isSosContact = sosContacts.contains(friendUid);
            List<Long> alarmContacts = CommonUtils.getFortifyContacts(context);
            isAlarmFortContact = alarmContacts.contains(friendUid);
        }
        // warnState 3 means both lists, 1 SOS only, 2 alarm only. Without either, deletion
        // proceeds without a second dialog.
        if (isSosContact && isAlarmFortContact) {
            showDeleteWarning(3);
        } else if (isSosContact || isAlarmFortContact) {
            showDeleteWarning(isSosContact ? 1 : 2);
        } else {
            deleteFriend();
        }
    }

    private void showAddBlackDialog() {
        DialogIOSAlert alert = new DialogIOSAlert(context);
        alert.setTitleText(getString(R.string.friend_info_set_add_black_txt));
        alert.setMessageText(getString(R.string.str_add_black_tip_txt));
        alert.setNegativeButton(getString(R.string.common_cancel), null);
        alert.setPositiveButton(getString(R.string.common_confirm), this::onAddBlackConfirm);
        alert.showDialog();
    }

    /**
     * Uses the same 1, 2, 3 scheme as onDeleteConfirm, checked against the CommonUtils SOS and
     * fortify lists.
     */
    public final void onAddBlackConfirm(View view) {
        List<Long> sosContacts = CommonUtils.getSosContacts(context);
        boolean isSosContact = sosContacts.contains(friendUid);
        List<Long> alarmContacts = CommonUtils.getFortifyContacts(context);
        boolean isAlarmFortContact = alarmContacts.contains(friendUid);
        if (isSosContact && isAlarmFortContact) {
            showBlackWarning(3);
        } else if (isSosContact || isAlarmFortContact) {
            showBlackWarning(isSosContact ? 1 : 2);
        } else {
            blockFriend();
        }
    }

    public final void showDeleteWarning(int warnState) {
        String warnMsg;
        // warnState 1, and any value other than 2 or 3, falls through to the plain delete-contact
        // text.
        if (warnState == 3) {
            warnMsg = getString(R.string.delete_sos_and_fortify_contact_tips);
        } else if (warnState == 2) {
            warnMsg = getString(R.string.delete_alarm_fortify_contact_tips);
        } else {
            warnMsg = getString(R.string.str_del_contact_tip_txt);
        }
        DialogIOSAlert disAlertDialog = new DialogIOSAlert(context);
        disAlertDialog.setTitleText(getString(R.string.str_warm_prompt_txt));
        disAlertDialog.setMessageText(warnMsg);
        disAlertDialog.setNegativeButton(getString(R.string.common_cancel), null);
        disAlertDialog.setPositiveButton(getString(R.string.common_delete), this::onDeleteConfirmed);
        disAlertDialog.showDialog();
    }

    public final void onDeleteConfirmed(View view) {
        deleteFriend();
    }

    public final void showBlackWarning(int warnState) {
        String warnMsg;
        // As in showDeleteWarning, values other than 2 and 3 get the plain blacklist text.
        if (warnState == 3) {
            warnMsg = getString(R.string.add_blacklist_sos_and_fortify_contact_tips);
        } else if (warnState == 2) {
            warnMsg = getString(R.string.add_blacklist_alarm_fortify_contact_tips);
        } else {
            warnMsg = getString(R.string.str_add_blacklist_tip_txt);
        }
        DialogIOSAlert disAlertDialog = new DialogIOSAlert(context);
        disAlertDialog.setTitleText(getString(R.string.str_warm_prompt_txt));
        disAlertDialog.setMessageText(warnMsg);
        disAlertDialog.setNegativeButton(getString(R.string.common_cancel), null);
        disAlertDialog.setPositiveButton(getString(R.string.common_confirm), this::onBlockConfirmed);
        disAlertDialog.showDialog();
    }

    public final void onBlockConfirmed(View view) {
        blockFriend();
    }

    private void loadShortcutKeys() {
        // Reloads every binding from the server before opening the dialog, so its slot labels
        // reflect the server. The callback does not call super.
        UserApi.getInstance().getUserKeyboard(authToken, new DefaultNetCallback(context, true) {
            @Override
            public void onBusinessResult(int code, String message, String msg1, long timeStamp, String rawData) {
                // Clears the 18 local slots first, so a slot missing from the server response ends
                // up empty. Each key is then stored as "SHORTCUT_KEY_" plus its code, with the
                // value "type,id".
                AppPrefs.getShortcutPrefs(selfId).clearShortcuts(18);
                List<ShortcutKey> shortcutKeys = JsonUtil.parseList(rawData, ShortcutKey.class);
                if (shortcutKeys != null && !shortcutKeys.isEmpty()) {
                    for (ShortcutKey key : shortcutKeys) {
                        AppPrefs.getShortcutPrefs(selfId).putShortcut("SHORTCUT_KEY_" + key.getKeyCode(), key.getKeyType() + "," + key.getKeyId());
                    }
                }
                showShortcutDialog();
            }
        });
    }

    public final void showShortcutDialog() {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        DialogItemSetShortcutKeyBinding binding = DialogItemSetShortcutKeyBinding.inflate(getLayoutInflater());
        // When this friend is already bound, an extra "cancel shortcut" row with id 0 is added
        // first. Its click clears that slot.
        int currentIndex = AppPrefs.getShortcutPrefs(selfId).findShortcutSlot("1," + friendUid);
        if (currentIndex > 0) {
            View view = View.inflate(context, R.layout.list_item_2, null);
            view.setId(0);
            TextView tv1 = view.findViewById(R.id.text1);
            tv1.setText(getString(R.string.cancel_the_shortcut_key));
            TextView tv2 = view.findViewById(R.id.text2);
            tv2.setVisibility(View.GONE);
            view.setOnClickListener(v -> onShortcutClear(dialog, currentIndex, v));
            binding.llItems.addView(view);
        }
        // Rows 1 to 18 use their slot number as the view id, which onShortcutSelect passes on as
        // the new index.
        for (int i = 1; i <= 18; i++) {
            View view = View.inflate(context, R.layout.list_item_2, null);
            view.setId(i);
            TextView tv1 = view.findViewById(R.id.text1);
            tv1.setText(getString(R.string.shortcut_cut_, i));
            TextView tv2 = view.findViewById(R.id.text2);
            tv2.setVisibility(View.GONE);
            String value = AppPrefs.getShortcutPrefs(selfId).getShortcut("SHORTCUT_KEY_" + i);
            if (!TextUtils.isEmpty(value)) {
                try {
                    // A stored value such as "2,77" splits into type 2 and id 77. A malformed
                    // value throws and is swallowed, leaving that row's label hidden.
                    String[] split = value.split(",");
                    int type = Integer.parseInt(split[0]);
                    long id = Long.parseLong(split[1]);
                    String target = resolveShortcutTarget(tv2, type, id);
                    // A null result means no local name yet. For groups, loadGroupName may still
                    // fill the label later.
                    if (!TextUtils.isEmpty(target)) {
                        tv2.setText(String.format("(%s)", target));
                        tv2.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ignore) {
                }
            }
            view.setOnClickListener(v -> onShortcutSelect(dialog, currentIndex, v));
            binding.llItems.addView(view);
        }
        dialog.setView(binding.getRoot());
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Sized to 80% of the screen width and 60% of its height. The transparent background
            // lets the inflated layout's own shape show.
            window.setLayout((int) (ScreenUtil.getScreenWidth(context) * 0.8), (int) (ScreenUtil.getScreenHeight(context) * 0.6));
        }
    }

    /**
     * Type 1 resolves a user name from the session table, and type 2 a group name from the message
     * table. A missing group starts an async fetch that writes straight into tv and returns null
     * for now.
     */
    public final String resolveShortcutTarget(TextView tv, int type, long id) {
        String target = null;
        if (type == 1) {
            UserBean userBean = dbManager.getSessionDao().findUserByUid(id);
            if (userBean != null) {
                target = userBean.getName();
            }
        } else if (type == 2) {
            GroupBean groupBean = dbManager.getMessageDao().getGroupById(id);
            if (groupBean != null) {
                target = groupBean.getDisplayName();
            } else {
                loadGroupName(tv, id);
            }
        }
        return target;
    }

    public final void loadGroupName(TextView tv, long gId) {
        GroupApi.getInstance().getGroupInfo(authToken, String.valueOf(gId), new DefaultNetCallback(context) {
            @Override
            public void onBusinessResult(int code, String message, String msg1, long timeStamp, String rawData) {
                // Parsing and database writes run on the io executor. Only the final label update
                // goes back to the UI thread.
                AppExecutors.getInstance().io().execute(() -> {
                    GroupBean groupBean = JsonUtil.parse(rawData, GroupBean.class);
                    if (groupBean == null) {
                        return;
                    }
                    UserGroupBean userGroupBean = groupBean.getUserGroup();
                    List<GroupMemberBean> members = groupBean.getGroupMembers();
                    dbManager.getMessageDao().save(groupBean);
                    if (userGroupBean != null) {
                        dbManager.getSettingDao().saveUserGroupBean(userGroupBean);
                    }
                    if (members != null) {
                        // Members absent from the fresh list are marked as quit before each
                        // returned member is saved, with the group id and an admin flag from
                        // adminUserId.
                        dbManager.getDeviceDao().markMembersQuitExcept(gId, members);
                        for (GroupMemberBean member : members) {
                            member.setGroupId(groupBean.getgId());
                            member.setAdmin(groupBean.getAdminUserId() == member.getUserId());
                            dbManager.getDeviceDao().saveMember(member);
                        }
                    }
                    String displayName = groupBean.getDisplayName();
                    runOnUiThread(() -> setGroupNameText(tv, displayName));
                });
            }
        });
    }

    public static void setGroupNameText(TextView tv, String groupName) {
        String target = groupName;
        tv.setText(String.format("(%s)", target));
        tv.setVisibility(View.VISIBLE);
    }

    public final void onShortcutClear(AlertDialog dialog, int currentIndex, View v) {
        applyShortcutChange(dialog, currentIndex, currentIndex, true);
    }

    public final void onShortcutSelect(AlertDialog dialog, int currentIndex, View v) {
        applyShortcutChange(dialog, currentIndex, v.getId(), false);
    }

    /**
     * Clearing sends uid -1 and type -1 for the current slot. Choosing the already bound slot just
     * closes the dialog without a server call.
     */
    public final void applyShortcutChange(AlertDialog dialog, int oldIndex, int newIndex, boolean clear) {
        long uid = friendUid;
        int targetType = 1;
        if (clear) {
            uid = -1L;
            targetType = -1;
        } else if (oldIndex == newIndex) {
            dialog.dismiss();
            return;
        }
        // The loading overlay is shown only for sub-accounts, whose flow continues with an audio
        // upload that ends in hideLoading.
        if (isSubAccountTheme) {
            showLoading();
        }
        updateShortcutKey(dialog, oldIndex, newIndex, clear, uid, targetType);
    }

    public final void updateShortcutKey(AlertDialog dialog, int oldIndex, int newIndex, boolean clear, long uid, int targetType) {
        // Server errors hide the overlay. Local prefs change only after the server accepts the
        // binding.
        UserApi.getInstance().setUserKeyboard(authToken, newIndex, uid, targetType, new DefaultNetCallback(context, true) {
            @Override
            public void handleError(int code, String message) {
                super.handleError(code, message);
                hideLoading();
            }

            @Override
            public void onBusinessResult(int code, String message, String msg1, long timeStamp, String rawData) {
                if (clear) {
                    shortcutItemView.setValue(getString(R.string.str_not_set_txt));
                    // Clearing nulls the slot. Moving to a new slot writes "1,uid" there and nulls
                    // the old slot, so a friend is bound to at most one slot here.
                    AppPrefs.getShortcutPrefs(selfId).putShortcut("SHORTCUT_KEY_" + newIndex, null);
                } else {
                    shortcutItemView.setValue(getString(R.string.shortcut_cut_, newIndex));
                    AppPrefs.getShortcutPrefs(selfId).putShortcut("SHORTCUT_KEY_" + newIndex, targetType + "," + uid);
                    if (oldIndex > 0) {
                        AppPrefs.getShortcutPrefs(selfId).putShortcut("SHORTCUT_KEY_" + oldIndex, null);
                    }
                }
                if (isSubAccountTheme) {
                    saveShortcutKey(dialog, oldIndex, newIndex, clear, uid, targetType);
                } else {
                    dialog.dismiss();
                }
            }
        });
    }

    public final void saveShortcutKey(AlertDialog dialog, int oldIndex, int newIndex, boolean clear, long uid, int targetType) {
        // The saving flag blocks a second save while one is in flight. hideLoading resets it, on
        // the error and success paths of the upload and on download failure.
        if (saving) {
            return;
        }
        saving = true;
        // A clear uploads an empty audio string. A binding first downloads the audio named by the
        // user's name.
        if (uid == -1L || targetType == -1) {
            setShortcutWithAudio(dialog, oldIndex, newIndex, clear, uid, targetType, "");
        } else {
            DownloadManager.getInstance().download(userBean.getName(), new DownloadManager.DownloadCallback() {
                private byte[] buffer;

                @Override
                public void onStart() {
                    buffer = new byte[0];
                }

                @Override
                public void onData(byte[] data) {
                    // Grows the buffer to fit each chunk and appends it at the old end. With 3
                    // bytes held and a 2-byte chunk, the new length is 5 and the chunk is copied
                    // at offset 3.
                    buffer = Arrays.copyOf(buffer, buffer.length + data.length);
                    System.arraycopy(data, 0, buffer, buffer.length - data.length, data.length);
                }

                @Override
                public void onComplete() {
                    // Flag 0 is Base64.DEFAULT, which wraps the output with line breaks.
                    String audioStr = Base64.encodeToString(buffer, 0);
                    setShortcutWithAudio(dialog, oldIndex, newIndex, clear, uid, targetType, audioStr);
                }

                @Override
                public void onFailure() {
                    hideLoading();
                }
            });
        }
    }

    public final void setShortcutWithAudio(AlertDialog dialog, int oldIndex, int newIndex, boolean clear, long uid, int targetType, String audioStr) {
        UserApi.getInstance().uploadShortCutKeyFile(authToken, newIndex, audioStr, new DefaultNetCallback(context, true) {
            @Override
            public void handleError(int code, String message) {
                super.handleError(code, message);
                hideLoading();
            }

            @Override
            public void onBusinessResult(int code, String message, String msg1, long timeStamp, String rawData) {
                dialog.dismiss();
                // After the upload, a moved binding first announces its old slot as empty (uid
                // -1), then announces the new slot. A clear sends only the cleared slot with uid
                // -1.
                if (!clear) {
                    if (oldIndex > 0) {
                        sendShortcutSetting(oldIndex, -1L);
                    }
                }
                sendShortcutSetting(newIndex, uid);
                hideLoading();
            }
        });
    }

    public final void sendShortcutSetting(int index, long uid) {
        JsonMap params = new JsonMap();
        params.put("index", index);
        // Any negative uid is sent as uid "0" with type 0, meaning an empty slot. Otherwise the
        // uid is sent as a string with type 1.
        if (uid < 0) {
            params.put("uid", "0");
            params.put("type", 0);
        } else {
            params.put("uid", String.valueOf(uid));
            params.put("type", 1);
        }
        MessageSender.sendTypedNotice(context, 7, params, null);
    }

    private void showLoading() {
        try {
            // Any previous overlay is dismissed first, so repeated calls never stack overlays.
            // Exceptions are swallowed.
            if (progressHud != null) {
                progressHud.dismiss();
            }
            progressHud = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(getString(R.string.common_loading))
                    .setAnimationSpeed(2)
                    .setCancellable(true)
                    .show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Guard for saveShortcutKey. It is set there and cleared only in hideLoading.
     */
    public boolean saving = false;

    private void hideLoading() {
        saving = false;
        try {
            if (progressHud != null) {
                progressHud.dismiss();
                progressHud = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 拒绝好友申请
     */
    public final void rejectFriendRequest(String targetId) {
        try {
            UserApi.getInstance().reject2FriendApply(authToken, targetId, new DefaultNetCallback(context) {
                @Override
                public void onBusinessResult(int code, String message, String msg1, long timeStamp, String rawData) {
                    super.onBusinessResult(code, message, msg1, timeStamp, rawData);

                    // Only code 100 is treated as success. Other codes show the server message and
                    // leave the state alone.
                    if (code == 100) {
                        // Sets state 2 and applyType 2, sets the activity result to 2, then
                        // notifies the other side and broadcasts the new state.
                        setFriendState(2, 2);//拒绝状态，对方申请的
                        refreshActionButtons();
                        Intent intent = new Intent();
                        intent.putExtra("KEY_USER_FRIEND_STATE_RESULT", 2);
                        setResult(Activity.RESULT_OK, intent);
                        sendNoticeMessage("2");
                        broadcastFriendState(2);
                    } else {
                        ToastUtil.showErrorToast(context, message);
                    }
                }
            });
        } catch (ResultException e) {
            ToastUtil.showErrorToast(context, e.getDetail());
        }

    }

    /**
     * 同意申请的好友，成为好友
     */
    public final void acceptFriendRequest(String targetId) {
        try {
            UserApi.getInstance().agree2FriendApply(authToken, targetId, new DefaultNetCallback(context) {
                @Override
                public void onBusinessResult(int code, String message, String msg1, long timeStamp, String rawData) {
                    super.onBusinessResult(code, message, msg1, timeStamp, rawData);
                    if (code == 100) {
                        // Becomes a friend with applyType 2. The user is saved again so the local
                        // table sees the new friend record.
                        setFriendState(1, 2);
                        dbManager.getSessionDao().saveUser(userBean);
                        refreshActionButtons();

                        Intent intent = new Intent();
                        intent.putExtra("KEY_USER_FRIEND_STATE_RESULT", 1);
                        setResult(Activity.RESULT_OK, intent);
                        sendNoticeMessage("1");
                        if (isSubAccountTheme) {
                            MessageSender.sendDataNoticeWithoutId(context, 2, null);
                        } else {
                            // In the main account, the old session and tag are cleared and a local
                            // "accepted" message is inserted, so the chat starts with it.
                            SessionCleaner.getInstance().clearSession(friendUid);
                            dbManager.getTagDao().delete(friendUid);
                            sendAcceptMessage();
                        }
                        broadcastContactUpdate();
                        broadcastFriendState(1);
                    } else {
                        ToastUtil.showErrorToast(context, message);
                    }
                }
            });
        } catch (ResultException e) {
            ToastUtil.showErrorToast(context, e.getDetail());
        }

    }

    /**
     * Builds a message that looks received from the friend (source friend, target self, type 1).
     * The message id and timestamp both use the same current millis.
     */
    public final void sendAcceptMessage() {
        //保存消息，发送广播
        EvdenexMsgBean msgBean = new EvdenexMsgBean();
        long currentTimeMillis = System.currentTimeMillis();
        msgBean.setMsgId(currentTimeMillis);
        msgBean.setTargetid(Long.parseLong(selfId));
        msgBean.setSourceid(friendUid);
        msgBean.setTargettype(1);
        msgBean.setSessionid(SessionIdGenerator.generate().toString());
        msgBean.setTimestamp(currentTimeMillis);
        msgBean.setPayloadtype(4);
        msgBean.setMessagetype(IMessage.MessageType.RECEIVE_TEXT.ordinal());

        msgBean.setText(getString(R.string.msg_accept_add_friend_chat));
        UserFriendBean userFriendBean = userBean.getUserFriend();
        // A friend record's non-empty apply info replaces the default text.
        if (userFriendBean != null && !TextUtils.isEmpty(userFriendBean.getApplyInfo())) {
            // A friend record's non-empty apply info replaces the default text.
            msgBean.setText(userFriendBean.getApplyInfo());
        }
        msgBean.setMessagestatus(IMessage.MessageStatus.RECEIVE_SUCCEED.ordinal());
        msgBean.setTimestring(currentTimeMillis);
        msgBean.setIuser_id(friendUid);
        msgBean.setIuser_displayname(userBean.getName());
        msgBean.setIuser_avatarfilepath(userBean.getAvatar());
        // Saving runs off the UI thread. saveAndBroadcastMessage then inserts the recent-chat row
        // and sends the recent and unread broadcasts.
        AppExecutors.getInstance().io().execute(() -> saveAndBroadcastMessage(msgBean));
    }

    public final void saveAndBroadcastMessage(EvdenexMsgBean msgBean) {
        dbManager.getChatDao().saveMessage(msgBean);
        RecentChatBean recentChatBean = new RecentChatBean(friendUid, msgBean.getTargettype());
        dbManager.getGroupDao().insertRecentChat(recentChatBean);
        sendBroadcast(new Intent("net.evdenex.im.msgservice.uprecent"));
        sendBroadcast(new Intent("net.evdenex.im.msgservice.unreadcount"));
    }

    private void blockFriend() {
        UserApi.getInstance().addBlack2Friend(context, TAG, String.valueOf(friendUid), new DefaultNetCallback(context) {
            @Override
            public void onBusinessResult(int code, String message, String msg1, long timeStamp, String rawData) {
                super.onBusinessResult(code, message, msg1, timeStamp, rawData);
                Activity activity = EvdenexIMApp.getInstance().findActivity(FriendChatActivity.class);
                // Only a chat screen that is open on this same friend is closed.
                if (activity instanceof FriendChatActivity && ((FriendChatActivity) activity).friendId == friendUid) {
                    activity.finish();
                }
                // Blocking writes state 1 to the session table and removes the recent chat, but
                // keeps the message history, unlike deleteFriend.
                dbManager.getSessionDao().updateFriendState(friendUid, 1);
                dbManager.getGroupDao().deleteRecentChat(friendUid, 1);

                // The shortcut, intercom, lock, SOS and fortify cleanup repeats deleteFriend's
                // main-account branch, but runs here in both modes.
                AppPrefs.getCurrentShortcutPrefs().removeShortcut("1," + friendUid);
                if (netWorkerService.defaultIntercomUser[0] == friendUid && netWorkerService.defaultIntercomUser[1] == 1L) {
                    netWorkerService.defaultIntercomUser[0] = -1L;
                    netWorkerService.defaultIntercomUser[1] = -1L;
                }
                if (netWorkerService.replyIntercomUser[0] == friendUid && netWorkerService.replyIntercomUser[1] == 1L) {
                    netWorkerService.replyIntercomUser[0] = -1L;
                    netWorkerService.replyIntercomUser[1] = -1L;
                }
                String lockTarget = AppPrefs.getLockedUser(context);
                if (Objects.equals(lockTarget, "1," + friendUid)) {
                    AppPrefs.setLockedUser(context, null);
                }

                List<Long> sosContacts = CommonUtils.getSosContacts(context);
                if (sosContacts.remove(friendUid)) {
                    MessageSender.clearSosAlarm(context, friendUid);
                    AccountBean account = EvdenexIMApp.getInstance().getAccountOrDefault();
                    account.setSosContactIds(sosContacts);
                    EvdenexIMApp.getInstance().saveAccount(account);
                    // SOS联系人接收SOS报警
                    List<Long> sosAlarmReceiveContacts = CommonUtils.getLongListSetting(context, "sosAlarmReceiveContacts");
                    if (sosAlarmReceiveContacts.remove(friendUid)) {
                        AppPrefs.getCurrentUserPrefs().putString("sosAlarmReceiveContacts", JsonUtil.toJson(sosAlarmReceiveContacts));
                    }
                }
                List<Long> fortifyContacts = CommonUtils.getFortifyContacts(context);
                if (fortifyContacts.remove(friendUid)) {
                    AppPrefs.getCurrentUserPrefs().putString("keyAlarmFortifyContacts", JsonUtil.toJson(fortifyContacts));
                    // 故障守护联系人接收警报
                    List<Long> fortifyReceive = CommonUtils.getLongListSetting(context, "keyAlarmFortifyReceiveContacts");
                    if (fortifyReceive.remove(friendUid)) {
                        AppPrefs.getCurrentUserPrefs().putString("keyAlarmFortifyReceiveContacts", JsonUtil.toJson(fortifyReceive));
                    }
                }

                broadcastRecentUpdate();
                broadcastContactUpdate();
                broadcastUnreadUpdate();

                // The local flag is set so refreshProfile shows the blacklist tip and hides the
                // action button without another fetch.
                if (userBean.getUserFriend() != null) {
                    userBean.getUserFriend().setBlack2Friend(true);
                }
                refreshProfile();
                sendNoticeMessage("8");
            }
        });
    }

    public final void unblockFriend() {
        UserApi.getInstance().rmBlack2Friend(context, TAG, String.valueOf(friendUid), new DefaultNetCallback(context) {
            @Override
            public void onBusinessResult(int code, String message, String msg1, long timeStamp, String rawData) {
                super.onBusinessResult(code, message, msg1, timeStamp, rawData);
                // Unblocking writes state 0 to the session table and clears the local flag.
                // refreshProfile then restores the buttons for the current relationship.
                dbManager.getSessionDao().updateFriendState(friendUid, 0);
                if (userBean.getUserFriend() != null) {
                    userBean.getUserFriend().setBlack2Friend(false);
                }
                broadcastContactUpdate();
                refreshProfile();
                sendNoticeMessage("9");
            }
        });
    }

    /**
     * Creates an empty friend record when none exists, so the button logic has a state to read.
     * friendState is updated even when userBean is still null.
     */
    public final void setFriendState(int state, int applyType) {
        if (userBean != null) {
            UserFriendBean userFriendBean = userBean.getUserFriend();
            if (userFriendBean == null) {
                userFriendBean = new UserFriendBean();
            }
            userFriendBean.setState(state);
            userFriendBean.setApplyType(applyType);
            userBean.setUserFriend(userFriendBean);
        }
        friendState = state;
    }

    public final void broadcastFriendState(int state) {
        // Carries the new state under "friendState" for any listener registered on this action.
        Intent intent = new Intent("com.solrerel.voice.ACTION_UPDATE_FRIEND_STATE");
        intent.putExtra("friendState", state);
        sendBroadcast(intent);
    }

    public final void broadcastContactUpdate() {
        sendBroadcast(new Intent("net.evdenex.im.msgservice.upcontact"));
    }

    public final void broadcastRecentUpdate() {
        sendBroadcast(new Intent("net.evdenex.im.msgservice.uprecent"));
    }

    public final void broadcastUnreadUpdate() {
        sendBroadcast(new Intent("net.evdenex.im.msgservice.unreadcount"));
    }
}
