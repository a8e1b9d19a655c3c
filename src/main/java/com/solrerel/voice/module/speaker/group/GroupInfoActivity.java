/*
 * Shows and edits one group chat's settings, either for the signed-in account or for the
 * sub-account chosen in SubAccountActivity when isSubAccountTheme is set. onCreate picks the
 * database and identity, binds the views, reads the group's cached rows on a background thread and
 * binds to NetWorkerService; onResume then asks the server for the group, and that answer replaces
 * the cached state, is written back to the database and is drawn by refreshUi. All drawing reads
 * the shared fields groupBean, userGroupBean, isAdmin, isManager and the two counts, so they must
 * be filled before refreshUi runs. Most switches send a request and, where the code has an error
 * handler, flip back on failure; a few settings are stored only in the local database. A separate
 * flow binds the group to one of 18 shortcut keys, and for sub-accounts it also uploads an icon
 * and sends device commands.
 */
package com.solrerel.voice.module.speaker.group;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.databinding.DialogItemSelectDeviceBinding;
import com.solrerel.voice.databinding.DialogItemSetShortcutKeyBinding;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.ChatSet;
import com.solrerel.voice.entity.GroupBean;
import com.solrerel.voice.entity.GroupEvent;
import com.solrerel.voice.entity.GroupMemberBean;
import com.solrerel.voice.entity.GroupMemberOnlineStatus;
import com.solrerel.voice.entity.ImageBean;
import com.solrerel.voice.entity.EvdenexMsgBean;
import com.solrerel.voice.entity.RecentChatBean;
import com.solrerel.voice.entity.ShortcutKey;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserGroupBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.module.speaker.chat.FavoritesActivity;
import com.solrerel.voice.module.speaker.chat.FindChatRecordActivity;
import com.solrerel.voice.module.speaker.chat.GroupChatActivity;
import com.solrerel.voice.module.speaker.chat.SelectAtUserActivity;
import com.solrerel.voice.module.speaker.chat.WebActivity;
import com.solrerel.voice.module.speaker.friend.FriendInfoActivity;
import com.solrerel.voice.module.speaker.group.view.GroupMemberGridView;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.network.EvdenexNetLink;
import com.solrerel.voice.network.Payload;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.util.AppUtils;
import com.solrerel.voice.util.MessageSender;
import com.solrerel.voice.util.StringChecks;
import com.solrerel.voice.view.DatePickerView;
import com.solrerel.voice.view.DialogIOSAlert;
import com.solrerel.voice.view.IconKeySwitchItemView;
import com.solrerel.voice.view.IconKeyValueItemView;
import com.solrerel.voice.view.NavView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.evdenex.imui.msglist.commons.models.IMessage;

import unnamed.AppExecutors;
import unnamed.DownloadManager;
import unnamed.GroupApi;
import unnamed.JsonConverter;
import unnamed.JsonMap;
import unnamed.JsonUtils;
import unnamed.ResultException;
import unnamed.ScreenUtils;
import unnamed.SessionIdGenerator;
import unnamed.ToastUtil;
import unnamed.UserApi;

/**
 * 聊天设置
 */
public class GroupInfoActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    /**
     * Callers must use this launcher or put the group id under "KEY_GROUP_ID" themselves:
     * readIntentAndLoad reads only that extra, and without it groupId stays 0 and every lookup and
     * request targets group 0.
     */
    public static void startGroupInfo(Activity activity, long groupId) {
        Intent intent = new Intent(activity, GroupInfoActivity.class);
        intent.putExtra("KEY_GROUP_ID", groupId);
        activity.startActivity(intent);
    }
    private static final String TAG = GroupInfoActivity.class.getSimpleName();

    private NavView navView;
    private GroupMemberGridView memberGridView;

    private IconKeyValueItemView nameView;
    private LinearLayout qrcodeLayout;
    private TextView introView;
    private TextView remarkView;

    private IconKeyValueItemView nickNameView;
    private IconKeySwitchItemView autoRecSwitch;
    private IconKeySwitchItemView topSetSwitch;
    private IconKeySwitchItemView msgTipSwitch;
    private IconKeySwitchItemView shareLocationSwitch;
    private IconKeySwitchItemView ttsSwitch;
    private TextView optButton;
    private IconKeySwitchItemView bleAutoPlayView;
    private IconKeySwitchItemView phoneAutoPlayView;
    private LinearLayout managementFunctionLayout;
    private IconKeySwitchItemView setManagementFunctionView;
    private IconKeyValueItemView privilegeUserView;
    private TextView lookAllMembersView;
    private LinearLayout groupManagerTransferLayout;
    private IconKeyValueItemView groupAdminView;
    private IconKeySwitchItemView saveAddressBookView;
    private IconKeySwitchItemView prohibitAutoPlayTimeSwitch;
    private IconKeyValueItemView prohibitAutoPlayTimeView;
    private LinearLayout bleDisconnectLayout;
    private IconKeySwitchItemView bleDisconnectNotifyView;
    private IconKeyValueItemView selectBleDeviceView;
    private IconKeySwitchItemView auditMessageView;

    private LinearLayout groupPasswordLayout;
    private TextView groupPasswordView;

    private TextView disbandGroupButton;

    private ConstraintLayout sellerQrcodeLayout;

    private ConstraintLayout buyerQrcodeLayout;

    private IconKeyValueItemView shortcutKeyView;

    /**
     * Token passed to every GroupApi and UserApi call that takes one; onCreate takes it from the
     * sub-account when isSubAccountTheme is set, otherwise from the application instance.
     */
    private String accountKey;
    private long myUid;
    private String myNickName;
    private NetWorkerService netWorkerService;
    /**
     * True for the group admin or for a member whose userManagerState is 1. It decides whether the
     * grid holds 23 or 24 avatars, whether the remove tile is added, and which editing sections
     * are visible.
     */
    private boolean isManager;
    /**
     * True only when the group's adminUserId equals myUid; it controls the transfer and disband
     * entries and lets an admin open member profiles in anonymous groups.
     */
    private boolean isAdmin;
    /**
     * Together with onlineCount this fills the title as "(online/total)", for example "(3/10)" for
     * 3 of 10 members; both the cache path and the server path set it from a member count.
     */
    private int memberCount;
    private int onlineCount;
    private long groupId;
    private GroupBean groupBean;
    private UserGroupBean userGroupBean;
    private DBManager dbManager;
    /**
     * netWorkerService stays null until the binding made at the end of onCreate connects, which
     * happens asynchronously; the quit and disband handlers read its intercom arrays when the main
     * account is active.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            netWorkerService = ((NetWorkerService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            netWorkerService = null;
        }
    };
    /**
     * Used only by the sub-account shortcut flow; showProgressHud replaces any earlier instance
     * and dismissProgressHud clears the field.
     */
    private KProgressHUD progressHud = null;
    /**
     * Blocks a second updateShortcutKey while a download or upload is running; only
     * dismissProgressHud sets it back to false.
     */
    private boolean requestInFlight = false;
    /**
     * Set on the first server answer so that a cache read that finishes later cannot overwrite
     * fresher server data in the UI-thread block of loadGroupData.
     */
    private boolean serverLoaded = false;

    @Override
    public void onActivityResultCompat(int requestCode, int resultCode, Intent data) {
        // Each request code is the one passed when the child screen was started: 87 name, 88
        // intro, 89 own nickname, 97 remark (all from onClick) and 96 sign-in (from openSignIn).
        // Any result other than RESULT_OK is ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 87) {
                String result = data.getStringExtra("KEY_NAME_RESULT");
                // A blank result, or one equal to the current value, changes nothing; only the
                // in-memory bean and the matching view are updated here, and the next onResume
                // reloads from the server anyway.
                if (!StringChecks.isBlank(result) && !result.equals(groupBean.getName())) {
                    groupBean.setName(result);
                    refreshNameView();
                }
            } else if (requestCode == 88) {
                String result = data.getStringExtra("KEY_INTRO_RESULT");
                if (!StringChecks.isBlank(result) && !result.equals(groupBean.getIntro())) {
                    groupBean.setIntro(result);
                    refreshIntro();
                }
            } else if (requestCode == 89) {
                String result = data.getStringExtra("KEY_USER_NICKNAME_RESULT");
                if (!StringChecks.isBlank(result) && !result.equals(groupBean.getUserGroup().getNickName())) {
                    groupBean.getUserGroup().setNickName(result);
                    refreshNickName();
                }
            } else if (requestCode == 97) {
                // The remark is edited through EditGroupIntroActivity.startEditRemark, so its
                // result arrives under the same "KEY_INTRO_RESULT" extra as the intro; only the
                // request code tells the two apart.
                String result = data.getStringExtra("KEY_INTRO_RESULT");
                if (!StringChecks.isBlank(result) && !result.equals(groupBean.getUserGroup().getGroupUserRemark())) {
                    groupBean.getUserGroup().setGroupUserRemark(result);
                    remarkView.setText(result);
                }
            } else if (requestCode == 96) {
                // After a successful sign-in the group id is broadcast with the sign-in action and
                // this screen closes.
                Intent intent2 = new Intent("com.solrerel.voice.ACTION_SEND_SIGN_IN_MESSAGE");
                intent2.putExtra("group_id", groupId);
                sendBroadcast(intent2);
                finish();
            }
        }
    }

    private void refreshNameView() {
        nameView.setValue(groupBean.getName());
    }

    private void refreshIntro() {
        introView.setText(groupBean.getIntro());
    }

    private void refreshNickName() {
        nickNameView.setValue(groupBean.getUserGroup().getNickName());
    }

    /**
     * Redraws every setting row from the shared fields. Empty beans stand in when nothing has
     * loaded yet, so it can run before either load finishes without a null check at each getter.
     */
    private void refreshUi() {
        if (groupBean == null) {
            groupBean = new GroupBean();
        }

        if (userGroupBean == null) {
            userGroupBean = new UserGroupBean();
        }

        // For example, with onlineCount 3 and memberCount 10 the title reads the chat-message
        // string followed by "(3/10)".
        navView.setNavTitle(getString(R.string.str_chat_msg_txt) + "(" + onlineCount + "/" + memberCount + ")");

        // An empty name leaves whatever the row already shows instead of clearing it.
        if (!TextUtils.isEmpty(groupBean.getName())) {
            nameView.setValue(groupBean.getName());
        }

        // An empty or missing intro, and below an empty remark, show the "not set" text instead.
        String intro = groupBean.getIntro();
        if (intro == null || intro.isEmpty()) {
            intro = getString(R.string.str_not_set_txt);
        }
        introView.setText(intro);

        String remark = userGroupBean.getGroupUserRemark();
        if (TextUtils.isEmpty(remark)) {
            remark = getString(R.string.str_not_set_txt);
        }
        remarkView.setText(remark);

        // Fallback order for the displayed nickname: the group nickname, then the account's own
        // nickname, then an empty string.
        String nickName = userGroupBean.getNickName();
        if (StringChecks.isBlank(nickName)) {
            nickName = myNickName;
            if (StringChecks.isBlank(nickName)) {
                nickName = "";
            }
        }

        // In anonymous groups the member row cached for this user wins, shown through
        // getDisplayName(true); if no such row is cached the fallback above stays.
        if (groupBean.isAnonymous()) {
            GroupMemberBean blackMemberBean = dbManager.getDeviceDao().getMember(groupId, myUid);
            if (blackMemberBean != null) {
                nickName = blackMemberBean.getDisplayName(true);
            }
        }
        nickNameView.setValue(nickName);

        // The stored flags are read with different senses: auto-receive is on when msgVoiceState
        // is 0 (setMsgVoiceStateRemote sends "0" to turn it on), message tips are on for any value
        // except 1, and the rest are on only at 1.
        autoRecSwitch.setSwitchOpen(userGroupBean.getMsgVoiceState() == 0);
        topSetSwitch.setSwitchOpen(userGroupBean.getTopSetState() == 1);
        msgTipSwitch.setSwitchOpen(userGroupBean.getMsgTipState() != 1);
        shareLocationSwitch.setSwitchOpen(userGroupBean.getShareLocationState() == 1);

        ttsSwitch.setSwitchOpen(userGroupBean.getTtsState() == 1);

        saveAddressBookView.setSwitchOpen(userGroupBean.getAddressBookState() == 1);

        // Auto-play and quiet-hours settings live only in the local chat-set table, keyed by group
        // id and target type 2, the same 2 that marks a group in shortcut values. With no row the
        // three switches keep their current state.
        ChatSet blackListBean = dbManager.getBlacklistDao().getChatSet(groupId, 2);
        if (blackListBean != null) {
            bleAutoPlayView.setSwitchOpen(blackListBean.isBleAutoPlay());
            phoneAutoPlayView.setSwitchOpen(blackListBean.isPhoneAutoPlay());
            prohibitAutoPlayTimeSwitch.setSwitchOpen(blackListBean.isProhibitAutoPlay());
            if (blackListBean.isProhibitAutoPlay()) {
                prohibitAutoPlayTimeView.setVisibility(View.VISIBLE);
                // Shows the stored hours as a range; for example, begin 22 and end 7 display
                // "22:00 - 07:00".
                prohibitAutoPlayTimeView.setKey(String.format(Locale.getDefault(), "%02d:00 - %02d:00", blackListBean.getProhibitAutoPlayBeginTime(), blackListBean.getProhibitAutoPlayEndTime()));
            }
        }

        // Role-based visibility: only the admin sees ownership transfer and disband, only managers
        // see the disconnect-notice and management sections, and the set-admin row is hidden in
        // anonymous groups.
        groupManagerTransferLayout.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
        groupAdminView.setVisibility(groupBean.isAnonymous() ? View.GONE : View.VISIBLE);
        bleDisconnectLayout.setVisibility(isManager ? View.VISIBLE : View.GONE);
        bleDisconnectNotifyView.setSwitchOpen(groupBean.getBleOffIsNotice() == 1);
        // When disconnect notice is on, the device row shows the stored model codes turned into
        // labels by mapBleDeviceModel; when off, the row is hidden.
        if (groupBean.getBleOffIsNotice() == 1) {
            selectBleDeviceView.setVisibility(View.VISIBLE);
            selectBleDeviceView.setKey(mapBleDeviceModel(groupBean.getBleDeviceModel()));
        } else {
            selectBleDeviceView.setVisibility(View.GONE);
        }

        auditMessageView.setSwitchOpen(groupBean.isAuditMessage());
        // The audit switch is offered only when this user's role in the group is 1.
        auditMessageView.setVisibility(userGroupBean.getRole() == 1 ? View.VISIBLE : View.GONE);
        managementFunctionLayout.setVisibility(isManager ? View.VISIBLE : View.GONE);
        setManagementFunctionView.setSwitchOpen(groupBean.getStartState() == 1);
        disbandGroupButton.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
        // Anonymous groups hide the password and the normal QR code. Role 1 sees both the seller
        // and buyer QR entries and loses the quit and disband buttons; role 2 sees only the seller
        // entry and role 3 only the buyer entry.
        if (groupBean.isAnonymous()) {
            groupPasswordLayout.setVisibility(View.GONE);
            qrcodeLayout.setVisibility(View.GONE);
            if (userGroupBean.getRole() == 1) {
                sellerQrcodeLayout.setVisibility(View.VISIBLE);
                buyerQrcodeLayout.setVisibility(View.VISIBLE);
                optButton.setVisibility(View.GONE);
                disbandGroupButton.setVisibility(View.GONE);
            } else if (userGroupBean.getRole() == 2) {
                sellerQrcodeLayout.setVisibility(View.VISIBLE);
            } else if (userGroupBean.getRole() == 3) {
                buyerQrcodeLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // A manager with no group password yet gets an enabled, primary-colored "generate"
            // button wired to fetchCommandName; once a password exists it is shown as disabled
            // grey text. Non-managers see the row only when a password already exists.
            if (isManager) {
                groupPasswordLayout.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(groupBean.getCommandName())) {
                    groupPasswordView.setEnabled(true);
                    groupPasswordView.setText(R.string.str_generate_group_password);
                    groupPasswordView.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    groupPasswordView.setEnabled(false);
                    groupPasswordView.setText(groupBean.getCommandName());
                    groupPasswordView.setTextColor(getResources().getColor(R.color.colorBlack33_61));
                }
            } else {
                groupPasswordLayout.setVisibility(TextUtils.isEmpty(groupBean.getCommandName()) ? View.GONE : View.VISIBLE);
                if (!TextUtils.isEmpty(groupBean.getCommandName())) {
                    groupPasswordView.setEnabled(false);
                    groupPasswordView.setText(groupBean.getCommandName());
                    groupPasswordView.setTextColor(getResources().getColor(R.color.colorBlack33_61));
                }
            }
        }

        // The group's slot is found by its stored value "2,<groupId>". A result above 0 is the key
        // number shown on the row; for example, 3 shows the key string for 3, while 0 or less
        // shows "not set".
        int groupShortcutKey = AppPrefs.getShortcutPrefs(String.valueOf(myUid)).findShortcutSlot("2," + groupId);
        if (groupShortcutKey > 0) {
            shortcutKeyView.setValue(getString(R.string.shortcut_cut_, groupShortcutKey));
        } else {
            shortcutKeyView.setValue(getString(R.string.str_not_set_txt));
        }
        // These checks run last, so they override the visibility chosen earlier: hidden extra
        // features also hide the disconnect section and the report entry, and any region other
        // than "cn" hides the disconnect section.
        if (AppUtils.shouldHideExtraFeatures()) {
            bleDisconnectLayout.setVisibility(View.GONE);
            findViewById(R.id.ikv_report).setVisibility(View.GONE);
        }
        if (!"cn".equals(EvdenexIMApp.getInstance().region)) {
            bleDisconnectLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info);
        // The database, token, uid and nickname must be chosen before bindViews and
        // readIntentAndLoad, because the background cache read uses dbManager and myUid.
        // Sub-accounts also lose the group-settings and chat-record sections and get the
        // set-device-current-chat button.
        if (isSubAccountTheme) {
            this.dbManager = new DBManager(context, SubAccountActivity.Companion.getCurrentUser().getId());
            this.accountKey = SubAccountActivity.Companion.getToken();
            this.myUid = SubAccountActivity.Companion.getCurrentUser().getUid();
            this.myNickName = SubAccountActivity.Companion.getCurrentUser().getNickName();
            findViewById(R.id.ll_group_setting).setVisibility(View.GONE);
            View deviceCurrentChatView = findViewById(R.id.btn_set_device_current_chat);
            deviceCurrentChatView.setVisibility(View.VISIBLE);
            deviceCurrentChatView.setOnClickListener(this);

            findViewById(R.id.ll_find_chat_record).setVisibility(View.GONE);
        } else {
            this.dbManager = new DBManager(context);
            this.accountKey = EvdenexIMApp.getInstance().token;
            AccountBean accountBean = EvdenexIMApp.getInstance().getAccount();
            this.myUid = accountBean.getUidLong();
            this.myNickName = accountBean.getNickName();
            findViewById(R.id.ll_group_setting).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_find_chat_record).setVisibility(View.VISIBLE);
        }
        bindViews();
        readIntentAndLoad();
        // BIND_AUTO_CREATE starts the service if needed; netWorkerService is filled in later by
        // serviceConnection and released by the unbind in onDestroy.
        Intent intent = new Intent(this, NetWorkerService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so coming back from an
        // edit or member screen always fetches the group again.
        loadGroupFromServer();
    }

    public void readIntentAndLoad() {
        Intent intent = getIntent();
        if (intent.hasExtra("KEY_GROUP_ID")) {
            // The -1 default applies only when the extra is present but holds no long; with no
            // extra at all groupId keeps its default of 0.
            this.groupId = intent.getLongExtra("KEY_GROUP_ID", -1);
        }
        // The database read runs off the main thread; its result is posted back in loadGroupData.
        AppExecutors.getInstance().background().execute(this::loadGroupData);
    }

    /**
     * Stops without touching the UI when the group or this user's group row is not cached yet (the
     * server's answer, which may have come first, is then left in place).
     */
    private void loadGroupData() {
        GroupBean cached = dbManager.getMessageDao().getGroupById(groupId);
        if (cached == null) {
            return;
        }
        UserGroupBean cachedRow = dbManager.getSettingDao().getUserGroupBean(groupId, myUid);
        if (cachedRow == null) {
            return;
        }
        // Admin and manager are derived the same way as in the server path so that both paths give
        // the same layout.
        boolean cachedAdmin = cached.getAdminUserId() == myUid;
        boolean cachedManager = cachedAdmin || cachedRow.getUserManagerState() == 1;
        // Managers also get a remove tile, so with the add tile the grid holds 25 tiles in both
        // cases: 23 + add + remove, or 24 + add.
        int avatarCount = cachedManager ? 23 : 24;
        // one more than shown, to tell whether the "look all members" entry is needed
        List<GroupMemberBean> members = dbManager.getDeviceDao().getMemberPage(groupId, 1, avatarCount + 1);
        int cachedCount = dbManager.getDeviceDao().getMemberCount(groupId);
        // The fields are written only on the UI thread, and only if the server has not answered
        // yet.
        runOnUiThread(() -> {
            if (serverLoaded) {
                return;
            }
            groupBean = cached;
            userGroupBean = cachedRow;
            isAdmin = cachedAdmin;
            isManager = cachedManager;
            memberCount = cachedCount;
            showLocalMembers(members, avatarCount);
        });
    }

    private void showLocalMembers(List<GroupMemberBean> members, int avatarCount) {
        // Example for a non-manager: avatarCount 24 and 25 rows read, so row 25 is dropped and
        // "look all members" is shown; 24 rows or fewer hide it.
        if (members.size() > avatarCount) {
            members.remove(avatarCount);
            lookAllMembersView.setVisibility(View.VISIBLE);
        } else {
            lookAllMembersView.setVisibility(View.GONE);
        }
        // The tiles go into a copy, so the add and remove entries never become part of the member
        // list itself.
        List<GroupMemberBean> membersClone = new ArrayList<>(members);
        // user id -1 is the "add member" entry
        GroupMemberBean groupMemberAdd = new GroupMemberBean();
        groupMemberAdd.setUserId(-1);
        groupMemberAdd.setNickName("");
        ImageBean iconAdd = new ImageBean();
        iconAdd.setKey("-1");
        iconAdd.setWidth(100);
        iconAdd.setHeight(100);
        iconAdd.setUrl("R.drawable.icon_addpic_focused");
        groupMemberAdd.setIcon(JsonUtils.toJson(iconAdd));
        membersClone.add(groupMemberAdd);
        // The remove tile needs a manager and more than one listed member, counted after trimming.
        if (isManager && members.size() > 1) {
            // user id -2 is the "remove member" entry
            GroupMemberBean groupMemberDel = new GroupMemberBean();
            groupMemberDel.setUserId(-2);
            groupMemberDel.setNickName("");
            ImageBean iconDel = new ImageBean();
            iconDel.setKey("-1");
            iconDel.setWidth(100);
            iconDel.setHeight(100);
            iconDel.setUrl("R.drawable.icon_subpic_focused");
            groupMemberDel.setIcon(JsonUtils.toJson(iconDel));
            membersClone.add(groupMemberDel);
        }
        // Unlike the server path, this path does not turn on online-state display, since cached
        // rows carry no live status.
        memberGridView.setAnonymous(groupBean.isAnonymous());
        memberGridView.setMembers(membersClone);
        refreshUi();
    }

    /**
     * Finds every row and wires its listener. It must run before either load reaches refreshUi,
     * which dereferences these fields. Switch rows report (target, checked) through
     * setOnIKVItemListener, while plain rows go to onClick or to method references.
     */
    public void bindViews() {
        memberGridView = findViewById(R.id.GroupMemberGridView);

        nameView = findViewById(R.id.Item_name);
        qrcodeLayout = findViewById(R.id.Item_qrcode2);
        ConstraintLayout introLayout = findViewById(R.id.cl_group_intro);
        ConstraintLayout remarkLayout = findViewById(R.id.cl_group_remark);
        introView = findViewById(R.id.TextView_intro);
        remarkView = findViewById(R.id.tv_group_remark);

        nickNameView = findViewById(R.id.Item_userNickName);
        autoRecSwitch = findViewById(R.id.Item_autoRecState);
        topSetSwitch = findViewById(R.id.Item_topSetState);
        msgTipSwitch = findViewById(R.id.Item_msgTipState);
        ttsSwitch = findViewById(R.id.Item_ttsState);
        optButton = findViewById(R.id.Btn_opt);
        bleAutoPlayView = findViewById(R.id.Item_bleAutoPlayState);
        phoneAutoPlayView = findViewById(R.id.Item_phoneAutoPlayState);
        managementFunctionLayout = findViewById(R.id.ll_management_function);
        setManagementFunctionView = findViewById(R.id.Item_setManagementFunction);
        privilegeUserView = findViewById(R.id.ikv_set_privilege_user);
        lookAllMembersView = findViewById(R.id.tv_look_all_members);
        groupManagerTransferLayout = findViewById(R.id.ll_groupManagerTransfer);
        groupAdminView = findViewById(R.id.ikv_set_group_admin);
        saveAddressBookView = findViewById(R.id.Item_saveAddressBook);
        prohibitAutoPlayTimeSwitch = findViewById(R.id.Item_prohibits_auto_play_time);
        prohibitAutoPlayTimeView = findViewById(R.id.tv_prohibits_auto_play_time);

        groupPasswordLayout = findViewById(R.id.ll_group_password);
        groupPasswordView = findViewById(R.id.tv_group_password);
        sellerQrcodeLayout = findViewById(R.id.cl_seller_qrcode);
        buyerQrcodeLayout = findViewById(R.id.cl_buyer_qrcode);

        navView = findViewById(R.id.NavView);
        navView.setOnNavListener(this::onNavEvent);
        memberGridView.setOnGroupMemberListListener(this::onMemberClicked);
        nameView.setOnClickListener(this);
        qrcodeLayout.setOnClickListener(this);
        introLayout.setOnClickListener(this);
        remarkLayout.setOnClickListener(this);
        nickNameView.setOnClickListener(this);
        optButton.setOnClickListener(this);
        groupPasswordView.setOnClickListener(this);
        sellerQrcodeLayout.setOnClickListener(this);
        buyerQrcodeLayout.setOnClickListener(this);

        autoRecSwitch.setOnIKVItemListener(this::onAutoRecStateChanged);
        topSetSwitch.setOnIKVItemListener(this::onTopSetChanged);
        msgTipSwitch.setOnIKVItemListener(this::onMsgTipChanged);
        ttsSwitch.setOnIKVItemListener(this::onTtsChanged);
        // The location switch is looked up here, between listener setups, but before anything
        // reads it.
        shareLocationSwitch = findViewById(R.id.Item_shareLocationState);
        shareLocationSwitch.setOnIKVItemListener(this::onShareLocationChanged);
        bleAutoPlayView.setOnIKVItemListener(this::onBleAutoPlayChanged);
        phoneAutoPlayView.setOnIKVItemListener(this::onPhoneAutoPlayChanged);
        setManagementFunctionView.setOnIKVItemListener(this::onManagementFunctionChanged);
        privilegeUserView.setOnClickListener(this);
        lookAllMembersView.setOnClickListener(this);
        findViewById(R.id.ikv_group_admin_transfer).setOnClickListener(this);
        groupAdminView.setOnClickListener(this);
        saveAddressBookView.setOnIKVItemListener(this::onAddressBookSwitched);
        prohibitAutoPlayTimeSwitch.setOnIKVItemListener(this::onProhibitSwitched);
        prohibitAutoPlayTimeView.setOnClickListener(this);
        findViewById(R.id.ikv_find_chat_record).setOnClickListener(this::openFindChatRecord);
        findViewById(R.id.ikv_favorites).setOnClickListener(this::openFavorites);
        findViewById(R.id.ikv_report).setOnClickListener(this::openReport);
        disbandGroupButton = findViewById(R.id.btn_disband_group);
        disbandGroupButton.setOnClickListener(this);
        bleDisconnectLayout = findViewById(R.id.ll_ble_disconnect_notify);
        bleDisconnectNotifyView = findViewById(R.id.iks_ble_disconnect_notify);
        selectBleDeviceView = findViewById(R.id.ikv_sel_ble_device);
        bleDisconnectNotifyView.setOnIKVItemListener(this::onBleNotifySwitched);
        auditMessageView = findViewById(R.id.iks_audit_message);
        auditMessageView.setOnIKVItemListener(this::onAuditSwitched);
        findViewById(R.id.ikv_sign_in).setOnClickListener(this::openSignIn);
        shortcutKeyView = findViewById(R.id.ikv_shortcut_key);
        shortcutKeyView.setOnClickListener(this::openShortcutDialog);
        // Outside the "cn" region the sign-in entry is hidden, matching the region check at the
        // end of refreshUi.
        if (!"cn".equals(EvdenexIMApp.getInstance().region)) {
            findViewById(R.id.ikv_sign_in).setVisibility(View.GONE);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // Dispatches plain taps by view id. The request codes used here are the ones matched in
        // onActivityResultCompat.
        switch (view.getId()) {
            case R.id.Item_name:
                // Only managers may edit the name or the intro; others get a toast explaining why.
                if (isManager) {
                    EditGroupNameActivity.start(this, 87, groupBean);
                } else {
                    ToastUtil.showRes(context, R.string.str_cont_modify_group_name);
                }
                break;
            case R.id.Item_qrcode2:
                // GroupQrcodeActivity is started with 1 for the normal code, 2 for the seller
                // entry and 3 for the buyer entry.
                GroupQrcodeActivity.start((Activity) context, groupBean, 1);
                break;
            case R.id.cl_group_intro:
                if (isManager) {
                    EditGroupIntroActivity.startEditIntro(this, 88, groupBean);
                } else {
                    ToastUtil.showRes(context, R.string.str_cont_modify_group_introduce);
                }
                break;
            case R.id.cl_group_remark:
                EditGroupIntroActivity.startEditRemark(this, 97, groupBean);
                break;
            case R.id.Item_userNickName:
                // The nickname is not editable in anonymous groups, where refreshUi shows the
                // anonymous display name instead.
                if (!groupBean.isAnonymous()) {
                    EditGroupUserNicknameActivity.start(this, 89, groupBean);
                }
                break;
            case R.id.Btn_opt:
                showQuitGroupDialog();
                break;
            case R.id.ikv_set_privilege_user:
                // SelectAtUserActivity is opened in mode 2 for the privilege row, 3 for admin
                // transfer and 4 for setting admins, each time with isAdmin.
                SelectAtUserActivity.launch((Activity) context, groupId, 2, isAdmin);
                break;
            case R.id.ikv_group_admin_transfer:
                SelectAtUserActivity.launch((Activity) context, groupId, 3, isAdmin);
                break;
            case R.id.ikv_set_group_admin:
                SelectAtUserActivity.launch((Activity) context, groupId, 4, isAdmin);
                break;
            case R.id.tv_look_all_members:
                GroupMemberActivity.Companion.launch((Activity) context, groupId);
                break;
            case R.id.btn_disband_group:
                showDisbandConfirm();
                break;
            case R.id.cl_seller_qrcode:
                GroupQrcodeActivity.start((Activity) context, groupBean, 2);
                break;
            case R.id.cl_buyer_qrcode:
                GroupQrcodeActivity.start((Activity) context, groupBean, 3);
                break;
            case R.id.tv_prohibits_auto_play_time:
                showProhibitTimeDialog(false);
                break;
            case R.id.tv_group_password:
                fetchCommandName();
                break;
            case R.id.btn_set_device_current_chat:
                // This button is shown only for sub-accounts in onCreate; it sends chat command 5
                // with this group's id and empty extra fields.
                MessageSender.sendChatCommand(context, 5, this.groupId, "", "");
                break;
        }
    }

    private void openSignIn(View view) {
        // Request code 96 brings the result back to onActivityResultCompat, which broadcasts the
        // sign-in and closes this screen.
        WebActivity.Launcher.startSign(this, groupId, groupBean.getBleOffIsNotice() == 1, 96);
    }

    private void openReport(View view) {
        WebActivity.Launcher.startFeedback((Activity) context);
    }

    private void openFindChatRecord(View view) {
        FindChatRecordActivity.Companion.startActivity(context, groupId, 2);
    }

    private void openFavorites(View view) {
        FavoritesActivity.Companion.start((Activity) context, groupId, 2);
    }

    private void onBleNotifySwitched(IconKeySwitchItemView.ClickTarget clickTarget, boolean checked) {
        // Turning the notice on first asks which device models apply, and the request is sent only
        // after confirming. Turning it off sends the request at once with an empty model.
        if (checked) {
            showBleDeviceDialog();
        } else {
            setBleDeviceRemote(false, "");
        }
    }

    private void onAuditSwitched(IconKeySwitchItemView.ClickTarget clickTarget, boolean checked) {
        setAuditEnabled(checked);
    }

    private void onAddressBookSwitched(IconKeySwitchItemView.ClickTarget clickTarget, boolean checked) {
        setAddressBookStateRemote(checked);
    }

    private void onBleModelConfirmed(DialogItemSelectDeviceBinding dialogItemSelectDeviceBinding, DialogIOSAlert dialogIOSAlert, View view) {
        // Builds a comma-separated list of the checked codes in checkbox order; for example, boxes
        // 1 and 3 give "002A,0015". The comma goes in only when something is already present.
        StringBuilder bleDeviceModel = new StringBuilder();
        if (dialogItemSelectDeviceBinding.check1.isChecked()) {
            if (!TextUtils.isEmpty(bleDeviceModel)) {
                bleDeviceModel.append(",");
            }
            bleDeviceModel.append("002A");
        }
        if (dialogItemSelectDeviceBinding.check2.isChecked()) {
            if (!TextUtils.isEmpty(bleDeviceModel)) {
                bleDeviceModel.append(",");
            }
            bleDeviceModel.append("0005");
        }
        if (dialogItemSelectDeviceBinding.check3.isChecked()) {
            if (!TextUtils.isEmpty(bleDeviceModel)) {
                bleDeviceModel.append(",");
            }
            bleDeviceModel.append("0015");
        }
        if (dialogItemSelectDeviceBinding.check4.isChecked()) {
            if (!TextUtils.isEmpty(bleDeviceModel)) {
                bleDeviceModel.append(",");
            }
            bleDeviceModel.append("0002");
        }
        // With nothing checked a toast is shown and the dialog stays open; showBleDeviceDialog
        // registers the confirm button without auto-dismiss for this reason.
        if (TextUtils.isEmpty(bleDeviceModel)) {
            ToastUtil.showRes(context, R.string.plz_select_ble_device_model);
            return;
        }
        dialogIOSAlert.dismiss();
        setBleDeviceRemote(true, bleDeviceModel.toString());
    }

    private void openShortcutDialog(View view) {
        loadShortcutKeys();
    }

    private void loadShortcutKeys() {
        // Refreshes the local slots from the server before showing the picker, so the dialog
        // reflects bindings made elsewhere.
        UserApi.getInstance().getUserKeyboard(accountKey, new DefaultNetCallback(context, true) {
            @Override
            public void onBusinessResult(int code, String message, String subCode, long id, String data) {
                // Clears all 18 local slots, then writes each returned key as
                // "SHORTCUT_KEY_<code>" = "<type>,<id>". An empty or unparsable list leaves every
                // slot cleared.
                AppPrefs.getShortcutPrefs(String.valueOf(myUid)).clearShortcuts(18);
                List<ShortcutKey> shortcutKeyList = JsonUtils.fromJsonList(data, ShortcutKey.class);
                if (shortcutKeyList != null && !shortcutKeyList.isEmpty()) {
                    for (ShortcutKey shortcutKey : shortcutKeyList) {
                        AppPrefs.getShortcutPrefs(String.valueOf(myUid)).putShortcut("SHORTCUT_KEY_" + shortcutKey.getKeyCode(), shortcutKey.getKeyType() + "," + shortcutKey.getKeyId());
                    }
                }
                showShortcutKeyDialog();
            }
        });
    }

    /**
     * Builds the shortcut picker. Each row's view id carries its key code: 0 for the "cancel" row,
     * added only when this group already holds a slot, and 1..18 for the keys.
     */
    private void showShortcutKeyDialog() {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        DialogItemSetShortcutKeyBinding dialogItemSetShortcutKeyBinding = DialogItemSetShortcutKeyBinding.inflate(getLayoutInflater());
        int groupShortcutKey = AppPrefs.getShortcutPrefs(String.valueOf(myUid)).findShortcutSlot("2," + groupId);
        if (groupShortcutKey > 0) {
            View listItem = View.inflate(context, R.layout.list_item_2, null);
            listItem.setId(0);
            ((TextView) listItem.findViewById(R.id.text1)).setText(getString(R.string.cancel_the_shortcut_key));
            ((TextView) listItem.findViewById(R.id.text2)).setVisibility(View.GONE);
            listItem.setOnClickListener(view1 -> onShortcutCancelClicked(dialog, groupShortcutKey, view1));
            dialogItemSetShortcutKeyBinding.llItems.addView(listItem);
        }
        for (int i = 1; i <= 18; i++) {
            View listItem = View.inflate(context, R.layout.list_item_2, null);
            listItem.setId(i);
            ((TextView) listItem.findViewById(R.id.text1)).setText(getString(R.string.shortcut_cut_, i));
            TextView shortcutUserInfoView = listItem.findViewById(R.id.text2);
            shortcutUserInfoView.setVisibility(View.GONE);
            String shortcutValue = AppPrefs.getShortcutPrefs(String.valueOf(myUid)).getShortcut("SHORTCUT_KEY_" + i);
            // A bound slot shows its target name in brackets. A malformed value, such as one
            // without a comma or with non-numeric parts, is skipped by the catch and leaves the
            // label hidden.
            if (!TextUtils.isEmpty(shortcutValue)) {
                try {
                    String[] shortcutValueArray = shortcutValue.split(",");
                    String name = resolveShortcutName(shortcutUserInfoView, Integer.parseInt(shortcutValueArray[0]), Long.parseLong(shortcutValueArray[1]));
                    if (!TextUtils.isEmpty(name)) {
                        shortcutUserInfoView.setText(String.format("(%s)", name));
                        shortcutUserInfoView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ignore) {
                }
            }
            listItem.setOnClickListener(view1 -> onShortcutItemClicked(dialog, groupShortcutKey, view1));
            dialogItemSetShortcutKeyBinding.llItems.addView(listItem);
        }
        dialog.setView(dialogItemSetShortcutKeyBinding.getRoot());
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The dialog is sized from the screen; for example, on a 1080 by 2400 screen it
            // becomes 864 by 1440.
            window.setLayout((int) ((double) ScreenUtils.getScreenWidth(context) * 0.8), (int) ((double) ScreenUtils.getScreenHeight(context) * 0.6));
        }
    }

    /**
     * Type 1 is looked up as a cached user and type 2 as a cached group. A group that is not
     * cached returns null for now and starts a fetch that fills the label later; any other type
     * returns null.
     */
    private String resolveShortcutName(TextView shortcutUserInfoView, int keyType, long keyId) {
        if (keyType == 1) {
            UserBean friendInfo = dbManager.getSessionDao().findUserByUid(keyId);
            return friendInfo == null ? null : friendInfo.getName();
        } else if (keyType == 2) {
            GroupBean groupBean = dbManager.getMessageDao().getGroupById(keyId);
            if (groupBean != null) {
                return groupBean.getDisplayName();
            } else {
                fetchGroupDisplayName(shortcutUserInfoView, keyId);
            }
        }
        return null;
    }

    private void onShortcutCancelClicked(AlertDialog dialog, int shortcutKey, View view1) {
        // Cancelling targets the group's current slot, so both slot arguments are that same key.
        applyShortcutChoice(dialog, shortcutKey, shortcutKey, true);
    }

    private void onShortcutItemClicked(AlertDialog dialog, int shortcutKey, View view) {
        applyShortcutChoice(dialog, shortcutKey, view.getId(), false);
    }

    /**
     * Decides what to bind. Cancel uses id and type -1; picking the slot the group already holds
     * only closes the dialog; any other key binds this group as type 2. For example, with the
     * group on key 3, tapping key 5 calls setShortcutKeyRemote(dialog, 3, 5, false, groupId, 2).
     */
    private void applyShortcutChoice(AlertDialog dialog, int shortcutKey, int keyCode, boolean cancelShortcut) {
        long keyId;
        int keyType;
        if (cancelShortcut) {
            keyId = -1;
            keyType = -1;
        } else if (shortcutKey == keyCode) {
            dialog.dismiss();
            return;
        } else {
            keyId = groupId;
            keyType = 2;
        }
        // Only the sub-account flow shows the progress HUD, since only it continues into the
        // download and upload steps.
        if (isSubAccountTheme) {
            showProgressHud();
        }
        setShortcutKeyRemote(dialog, shortcutKey, keyCode, cancelShortcut, keyId, keyType);
    }

    /**
     * The parameter named cancelKeyCode is the key being changed in both cases: the slot being
     * cleared, or the new slot being bound.
     */
    private void setShortcutKeyRemote(AlertDialog dialog, int shortcutKey, int cancelKeyCode, boolean cancelShortcut, long keyId, int keyType) {
        UserApi.getInstance().setUserKeyboard(accountKey, cancelKeyCode, keyId, keyType, new DefaultNetCallback(context, true) {
            @Override
            public void handleError(int code, String message) {
                super.handleError(code, message);
                dismissProgressHud();
            }

            @Override
            public void onBusinessResult(int code, String message, String subCode, long id, String data) {
                // On success the local prefs mirror the server. Cancel clears the slot; otherwise
                // the new slot gets "<type>,<id>" and the old one is cleared when it was above 0.
                // Continuing the example, SHORTCUT_KEY_5 becomes "2,<groupId>" and SHORTCUT_KEY_3
                // is cleared.
                if (cancelShortcut) {
                    shortcutKeyView.setValue(getString(R.string.str_not_set_txt));
                    AppPrefs.getShortcutPrefs(String.valueOf(myUid)).putShortcut("SHORTCUT_KEY_" + cancelKeyCode, null);
                } else {
                    shortcutKeyView.setValue(getString(R.string.shortcut_cut_, cancelKeyCode));
                    AppPrefs.getShortcutPrefs(String.valueOf(myUid)).putShortcut("SHORTCUT_KEY_" + cancelKeyCode, keyType + "," + keyId);
                    if (shortcutKey > 0) {
                        AppPrefs.getShortcutPrefs(String.valueOf(myUid)).putShortcut("SHORTCUT_KEY_" + shortcutKey, null);
                    }
                }
                // The main account is done here; a sub-account also needs the icon uploaded and
                // the commands sent, so the dialog stays open until that finishes.
                if (isSubAccountTheme) {
                    updateShortcutKey(dialog, shortcutKey, cancelKeyCode, cancelShortcut, keyId, keyType);
                } else {
                    dialog.dismiss();
                }
            }
        });
    }

    private void updateShortcutKey(AlertDialog dialog, int shortcutKey, int cancelKeyCode, boolean cancelShortcut, long keyId, int keyType) {
        if (requestInFlight) {
            return;
        }
        requestInFlight = true;
        // Cancelling (id and type -1) needs no icon, so an empty name is uploaded straight away.
        boolean downloadHead = keyId != -1 && keyType != -1;
        if (!downloadHead) {
            updateShortcutKeyWithName(dialog, shortcutKey, cancelKeyCode, cancelShortcut, keyId, keyType, "");
            return;
        }
        // The group's name is used as the download key; when it is empty an empty name is uploaded
        // instead.
        String key = groupBean.getName();
        if (!TextUtils.isEmpty(key)) {
            DownloadManager.getInstance().download(key, new DownloadManager.DownloadCallback() {
                private byte[] buffer;

                @Override
                public void onStart() {
                    buffer = new byte[0];
                }

                @Override
                public void onData(byte[] data) {
                    // Appends each chunk by growing a copy; for example, a 10-byte buffer and a
                    // 4-byte chunk give 14 bytes, with the chunk written from index 10.
                    final int originalLength = buffer.length;
                    buffer = Arrays.copyOf(buffer, originalLength + data.length);
                    System.arraycopy(data, 0, buffer, buffer.length - data.length, data.length);
                }

                @Override
                public void onComplete() {
                    // Flag 0 is Base64.DEFAULT, whose output includes line breaks.
                    String iconData = Base64.encodeToString(buffer, 0);
                    updateShortcutKeyWithName(dialog, shortcutKey, cancelKeyCode, cancelShortcut, keyId, keyType, iconData);
                }

                @Override
                public void onError() {
                    // A failed download only clears the HUD and the in-flight flag; the dialog
                    // stays open so another key can be tried.
                    dismissProgressHud();
                }
            });
        } else {
            updateShortcutKeyWithName(dialog, shortcutKey, cancelKeyCode, cancelShortcut, keyId, keyType, "");
        }
    }

    private void updateShortcutKeyWithName(AlertDialog dialog, int shortcutKey, int cancelKeyCode, boolean cancelShortcut, long keyId, int keyType, String keyName) {
        UserApi.getInstance().uploadShortCutKeyFile(accountKey, cancelKeyCode, keyName, new DefaultNetCallback(context, true) {
            @Override
            public void handleError(int code, String message) {
                super.handleError(code, message);
                dismissProgressHud();
            }

            @Override
            public void onBusinessResult(int code, String message, String subCode, long id, String data) {
                // After the upload the dialog closes. When the group moved from one key to
                // another, the old key is first released with id -1, then the new key is sent with
                // the group id, or with -1 when cancelling.
                dialog.dismiss();
                if (!cancelShortcut && shortcutKey > 0) {
                    sendShortcutCommand(shortcutKey, -1);
                }
                sendShortcutCommand(cancelKeyCode, keyId);
                dismissProgressHud();
            }
        });
    }

    /**
     * Sends command 7 with the key index. A negative id sends uid "0" and type 0 to empty the key;
     * otherwise uid is the id as a string and type is 2.
     */
    private void sendShortcutCommand(int shortcutKey, long uid) {
        JsonMap replyMap = new JsonMap();
        replyMap.put("index", shortcutKey);
        if (uid < 0) {
            replyMap.put("uid", "0");
            replyMap.put("type", 0);
        } else {
            replyMap.put("uid", String.valueOf(uid));
            replyMap.put("type", 2);
        }
        MessageSender.sendCommand(context, 7, replyMap, null);
    }

    /**
     * Any HUD already shown is dismissed first, so at most one is on screen; failures while
     * showing are swallowed.
     */
    private void showProgressHud() {
        try {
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

    private void dismissProgressHud() {
        // Every shortcut error path ends here, so resetting requestInFlight at this point is what
        // re-enables updateShortcutKey.
        requestInFlight = false;
        try {
            if (progressHud != null) {
                progressHud.dismiss();
                progressHud = null;
            }
        } catch (Exception ignored) {
        }
    }

    private void fetchGroupDisplayName(TextView shortcutUserInfoView, long keyId) {
        // Used when a shortcut points at a group that is not cached. The answer is saved like the
        // main server load, and the name is then posted to the row's text view.
        GroupApi.getInstance().getGroupInfo(accountKey, String.valueOf(keyId), new DefaultNetCallback(context) {
            @Override
            public void onBusinessResult(int code, String message, String subCode, long cmid, String data) {
                AppExecutors.getInstance().background().execute(() -> saveGroup(data, keyId, shortcutUserInfoView));
            }

            private void saveGroup(String data, long keyId, TextView shortcutUserInfoView) {
                // A response that does not parse into a group is dropped, and the label stays
                // hidden.
                GroupBean groupBean = JsonUtils.fromJson(data, GroupBean.class);
                if (groupBean == null) {
                    return;
                }
                UserGroupBean userGroup = groupBean.getUserGroup();
                List<GroupMemberBean> members = groupBean.getGroupMembers();
                dbManager.getMessageDao().save(groupBean);
                if (userGroup != null) {
                    dbManager.getSettingDao().saveUserGroupBean(userGroup);
                }
                if (members != null) {
                    // Members missing from the server list are marked as quit before the current
                    // ones are saved with their group id and admin flag.
                    dbManager.getDeviceDao().markMembersQuitExcept(keyId, members);
                    for (GroupMemberBean member : members) {
                        member.setGroupId(groupBean.getgId());
                        member.setAdmin(groupBean.getAdminUserId() == member.getUserId());
                        dbManager.getDeviceDao().saveMember(member);
                    }
                }
                String name = groupBean.getDisplayName();
                // The database work runs on a background thread, so the label is set on the UI
                // thread.
                runOnUiThread(() -> showName(shortcutUserInfoView, name));
            }

            private void showName(TextView shortcutUserInfoView, String name) {
                shortcutUserInfoView.setText(String.format("(%s)", name));
                shortcutUserInfoView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showBleDeviceDialog() {
        // Confirm is registered without auto-dismiss so onBleModelConfirmed can keep the dialog
        // open when no model is checked; cancel turns the notice switch back off.
        DialogItemSelectDeviceBinding binding = DialogItemSelectDeviceBinding.inflate(getLayoutInflater());
        DialogIOSAlert dialog = new DialogIOSAlert(context);
        dialog.setTitleText(getString(R.string.str_select_ble_device_model));
        dialog.setCustomContentView(binding.getRoot());
        dialog.setNegativeButton(getString(R.string.common_cancel), this::onBleModelCancelled);
        dialog.setPositiveButtonAutoDismiss(getString(R.string.common_confirm), false, (view) -> onBleModelConfirmed(binding, dialog, view));
        dialog.showDialog();
    }

    private void showDisbandConfirm() {
        DialogIOSAlert dialog = new DialogIOSAlert(context);
        dialog.setTitleText(getString(R.string.str_warm_prompt_txt));
        dialog.setMessageText(getString(R.string.group_confirm_disband_the_group));
        dialog.setPositiveButton(getString(R.string.common_confirm), this::onDisbandConfirmed);
        // Cancel has no action; only confirm calls disbandGroup.
        dialog.setNegativeButton(getString(R.string.common_cancel), null);
        dialog.showDialog();
    }

    private void onBleModelCancelled(View view) {
        bleDisconnectNotifyView.setSwitchOpen(false);
    }

    private void showQuitGroupDialog() {
        DialogIOSAlert dialog = new DialogIOSAlert(context);
        dialog.setTitleText(getString(R.string.str_warm_prompt_txt));
        dialog.setMessageText(getString(R.string.str_quit_group_tip));
        dialog.setPositiveButton(getString(R.string.common_confirm), this::onQuitConfirmed);
        dialog.setNegativeButton(getString(R.string.common_cancel), null);
        dialog.showDialog();
    }

    /**
     * isSwitchOn is true when the dialog comes from turning the switch on and false when the time
     * row is tapped. Cancel uses it to restore the switch: off in the first case, on in the
     * second.
     */
    private void showProhibitTimeDialog(boolean isSwitchOn) {
        ChatSet blackListBean = dbManager.getBlacklistDao().getChatSet(groupId, 2);
        DialogIOSAlert dialog = new DialogIOSAlert(context);
        dialog.setCancelable(false);
        dialog.setTitleText(getString(R.string.voice_disable_automatic_time));
        dialog.setTitleColor(ContextCompat.getColor(context, R.color.colorBlack_8A));
        TypedValue appColorPrimaryDark = new TypedValue();
        // The button color comes from the theme's appColorPrimaryDark attribute, so sub-account
        // themes get their own color.
        getTheme().resolveAttribute(R.attr.appColorPrimaryDark, appColorPrimaryDark, true);
        dialog.setButtonTextColor(ContextCompat.getColor(context, appColorPrimaryDark.resourceId));
        View chooseView = View.inflate(context, R.layout.dialog_pick_period, null);
        ArrayList<String> data = new ArrayList<>();
        // The picker offers the 24 whole hours, "00:00" to "23:00"; an item's index equals its
        // hour, which onProhibitTimeConfirmed relies on.
        for (int i = 0; i < 24; i++) {
            data.add(String.format(Locale.getDefault(), "%02d:00", i));
        }
        DatePickerView beginTimePicker = chooseView.findViewById(R.id.dp_begin_time);
        beginTimePicker.setData(data);
        // Stored hours are preselected only when a chat-set row exists; otherwise the pickers keep
        // their defaults.
        if (blackListBean != null) {
            beginTimePicker.setSelected(String.format(Locale.getDefault(), "%02d:00", blackListBean.getProhibitAutoPlayBeginTime()));
        }
        DatePickerView endTimePicker = chooseView.findViewById(R.id.dp_end_time);
        endTimePicker.setData(data);
        if (blackListBean != null) {
            endTimePicker.setSelected(String.format(Locale.getDefault(), "%02d:00", blackListBean.getProhibitAutoPlayEndTime()));
        }
        dialog.setNegativeButton(getString(R.string.common_cancel), (view) -> onProhibitTimeCancelled(isSwitchOn, view));
        dialog.setPositiveButton(getString(R.string.common_confirm), (view) -> onProhibitTimeConfirmed(data, beginTimePicker, endTimePicker, view));
        dialog.setCustomContentView(chooseView);
        dialog.showDialog();
    }

    private void loadGroupFromServer() {
        // Online status is requested on its own, alongside the group info, and arrives through
        // onOnlineStatus, which may run before or after the group answer.
        EvdenexNetLink.getInstance().getOnlineStatus(2, groupId, (EvdenexNetLink.GroupOnlineStatusCallback) this::onOnlineStatus);
        GroupApi.getInstance().getGroupInfo(accountKey, String.valueOf(this.groupId), new DefaultNetCallback(context) {
            @Override
            public void onBusinessResult(int code, String message, String subCode, long cmid, String data) {
                // The flag is set first, so any cache result still waiting in loadGroupData is
                // discarded.
                serverLoaded = true;
                groupBean = JsonUtils.fromJson(data, GroupBean.class);
                userGroupBean = groupBean.getUserGroup();
                List<GroupMemberBean> members = groupBean.getGroupMembers();
                // The grid gets a copy: the trimming and added tiles below change only the copy,
                // while the full list is what saveMembers persists.
                List<GroupMemberBean> membersClone = new ArrayList<>(members);
                // Here memberCount is the full server list size, while onlineCount comes from the
                // group's own online number until a status update arrives.
                memberCount = membersClone.size();
                isAdmin = groupBean.getAdminUserId() == myUid;
                isManager = isAdmin || userGroupBean.getUserManagerState() == 1;
                onlineCount = groupBean.getOnlineNum();
                int avatarCount = isManager ? 23 : 24;
                // The same limit as in loadGroupData; for example, a manager in a 30-member group
                // sees 23 avatars plus the add and remove tiles, and "look all members" is shown.
                if (membersClone.size() > avatarCount) {
                    lookAllMembersView.setVisibility(View.VISIBLE);
                    membersClone = membersClone.subList(0, avatarCount);
                } else {
                    lookAllMembersView.setVisibility(View.GONE);
                }
                GroupMemberBean groupMemberAdd = new GroupMemberBean();
                groupMemberAdd.setUserId(-1);
                groupMemberAdd.setNickName("");
                ImageBean iconAdd = new ImageBean();
                iconAdd.setKey("-1");
                iconAdd.setWidth(100);
                iconAdd.setHeight(100);
                iconAdd.setUrl("R.drawable.icon_addpic_focused");
                groupMemberAdd.setIcon(JsonUtils.toJson(iconAdd));
                membersClone.add(groupMemberAdd);
                // Here the remove-tile test uses the full member list, not the trimmed one.
                if (isManager && members.size() > 1) {
                    GroupMemberBean groupMemberDel = new GroupMemberBean();
                    groupMemberDel.setUserId(-2);
                    groupMemberDel.setNickName("");
                    ImageBean iconDel = new ImageBean();
                    iconDel.setKey("-1");
                    iconDel.setWidth(100);
                    iconDel.setHeight(100);
                    iconDel.setUrl("R.drawable.icon_subpic_focused");
                    groupMemberDel.setIcon(JsonUtils.toJson(iconDel));
                    membersClone.add(groupMemberDel);
                }
                // Only the server path turns on online-state display, since it comes with a live
                // online count.
                memberGridView.setShowOnlineState(true);
                memberGridView.setAnonymous(groupBean.isAnonymous());
                memberGridView.setMembers(membersClone);
                // Persisting runs off the main thread; refreshUi then draws from the new fields.
                AppExecutors.getInstance().background().execute(() -> saveMembers(members));
                refreshUi();
            }

            private void saveMembers(List<GroupMemberBean> members) {
                // Writes the group and this user's row, marks members absent from the list as
                // quit, then saves each listed member with its group id and admin flag.
                dbManager.getMessageDao().save(groupBean);
                dbManager.getSettingDao().saveUserGroupBean(userGroupBean);
                dbManager.getDeviceDao().markMembersQuitExcept(groupId, members);
                for (GroupMemberBean member : members) {
                    member.setGroupId(groupBean.getgId());
                    member.setAdmin(groupBean.getAdminUserId() == member.getUserId());
                    dbManager.getDeviceDao().saveMember(member);
                }
            }
        });
    }

    private void onOnlineStatus(GroupMemberOnlineStatus onlineStatus) {
        // Live update of the title and the online markers; memberCount is whatever the last load
        // set, or 0 if neither load has finished.
        onlineCount = onlineStatus.getOnlineCount();
        navView.setNavTitle(getString(R.string.str_chat_msg_txt) + "(" + onlineCount + "/" + memberCount + ")");
        memberGridView.updateOnlineMembers(onlineStatus.getOnlineMembers());
    }

    private void fetchCommandName() {
        // The button is enabled only while the group has no password. On success the returned
        // "commandName" is stored in groupBean and shown as disabled grey text, as refreshUi would
        // show it; unparsable data changes nothing.
        GroupApi.getInstance().createCommandName(accountKey, groupId, new DefaultNetCallback(context, true) {
            @Override
            public void onBusinessResult(int code, String message, String subCode, long cmid, String data) {
                super.onBusinessResult(code, message, subCode, cmid, data);
                try {
                    String commandName = JsonUtils.toJsonMap(data).getString("commandName");
                    groupBean.setCommandName(commandName);
                    groupPasswordView.setEnabled(false);
                    groupPasswordView.setText(commandName);
                    groupPasswordView.setTextColor(getResources().getColor(R.color.colorBlack33_61));
                } catch (Exception ignore) {
                }
            }
        });
    }

    private void onNavEvent(NavView.NavButton navButton) {
        // Only the left icon is handled; it closes the screen.
        if (navButton == NavView.NavButton.LeftBtnIcon) {
            finish();
        }
    }

    private void onMemberClicked(int i, GroupMemberBean memberBean) {
        // User id -1 is the add tile and -2 the remove tile, both made by the grid builders; the
        // add screen gets this user's role and the remove screen gets the admin id.
        if (memberBean.getUserId() == -1) {
            SelectGroupMemberAddActivity.start((Activity) context, groupId, userGroupBean.getRole());
        } else if (memberBean.getUserId() == -2) {
            //删除群成员
            SelectGroupMemberDelActivity.start((Activity) context, groupId, groupBean.getAdminUserId());
        } else {
            // In anonymous groups only the admin may open member profiles; other taps do nothing.
            if (groupBean != null && groupBean.isAnonymous() && !isAdmin) return;
            String nickName = "";
            if (memberBean.getUserId() != myUid) {
                //不是自己时需要传
                nickName = memberBean.getUserNickName();
            }
            FriendInfoActivity.openFriendInfoWithNickname((Activity) context, memberBean.getUserId(), nickName);
        }
    }

    private void onTopSetChanged(IconKeySwitchItemView.ClickTarget clickTarget, boolean checked) {
        setTopStateRemote(checked);
    }

    private void onTtsChanged(IconKeySwitchItemView.ClickTarget clickTarget, boolean checked) {
        setTtsStateRemote(checked);
    }

    private void onAutoRecStateChanged(IconKeySwitchItemView.ClickTarget clickTarget, boolean checked) {
        setMsgVoiceStateRemote(checked);
    }

    private void onMsgTipChanged(IconKeySwitchItemView.ClickTarget clickTarget, boolean checked) {
        setTtsOrVoiceRemote(checked);
    }

    private void onShareLocationChanged(IconKeySwitchItemView.ClickTarget clickTarget, boolean checked) {
        setShareLocationStateRemote(checked);
    }

    private void onBleAutoPlayChanged(IconKeySwitchItemView.ClickTarget clickTarget, boolean checked) {
        // Auto-play over the headset and on the phone are stored only locally; no request is sent.
        dbManager.getBlacklistDao().updateBleAutoPlay(groupId, 2, checked ? 1 : 0);
    }

    private void onPhoneAutoPlayChanged(IconKeySwitchItemView.ClickTarget clickTarget, boolean checked) {
        dbManager.getBlacklistDao().updatePhoneAutoPlay(groupId, 2, checked ? 1 : 0);
    }

    private void onManagementFunctionChanged(IconKeySwitchItemView.ClickTarget clickTarget, boolean checked) {
        // The privilege row follows the switch immediately; setGroupStartState reverses both if
        // the request fails.
        setGroupStartState(checked);
        privilegeUserView.setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    private void onProhibitSwitched(IconKeySwitchItemView.ClickTarget clickTarget, boolean checked) {
        // Turning quiet hours on opens the hour picker, which saves only on confirm; turning it
        // off clears the local row and hides the time.
        if (checked) {
            showProhibitTimeDialog(true);
        } else {
            dbManager.getBlacklistDao().updateProhibitAutoPlay(groupId, 2, 0, 0, 0);
            prohibitAutoPlayTimeView.setVisibility(View.GONE);
        }
    }

    private void setAuditEnabled(boolean checked) {
        // On success the group's audit state is stored in memory and in the database, and a notice
        // event of type 42 carries "1" or "0" to the group. On error the switch flips back.
        GroupApi.getInstance().setAuditMessage(groupId, checked, new DefaultNetCallback(context) {
            @Override
            public void onBusinessResult(int code, String message, String subCode, long checkCode, String data) {
                groupBean.setAuditState(checked ? 1 : 0);
                dbManager.getMessageDao().updateMessageAudit(groupId, checked ? 1 : 0);
                GroupEvent env = new GroupEvent();
                env.setType(42);
                env.setMsgText(checked ? "1" : "0");
                env.setInviterId(myUid);
                MessageSender.sendMessageWithFlag(new JsonConverter().toJson(env), myUid, groupId, true, Payload.EvdenexMsg.PayloadType.Notice, true, null);
            }

            @Override
            public void handleError(int code, String message) {
                super.handleError(code, message);
                auditMessageView.setSwitchOpen(!checked);
            }
        });
    }

    private void setAddressBookStateRemote(boolean checked) {
        // On success the state is stored in this user's group row; on error the switch flips back.
        GroupApi.getInstance().setAddressBookState(groupId, checked ? 1 : 0, new DefaultNetCallback(context) {
            @Override
            public void onBusinessResult(int code, String message, String subCode, long id, String data) {
                super.onBusinessResult(code, message, subCode, id, data);
                dbManager.getSettingDao().updateAddressBookState(groupId, myUid, checked ? 1 : 0);
            }

            @Override
            public void handleError(int code, String message) {
                super.handleError(code, message);
                saveAddressBookView.setSwitchOpen(!checked);
            }
        });
    }

    /**
     * On success the model and flag are stored in memory and in the database, and a notice event
     * of type 13 is sent, with inviter id -1 for on, -2 for off, and the model list as text. On
     * error the switch flips back.
     */
    private void setBleDeviceRemote(boolean checked, String model) {
        GroupApi.getInstance().setBleOffNotice(groupId, (checked ? 1 : 0), model, new DefaultNetCallback(context) {
            @Override
            public void handleError(int code, String message) {
                super.handleError(code, message);
                bleDisconnectNotifyView.setSwitchOpen(!checked);
            }

            @Override
            public void onBusinessResult(int code, String message, String subCode, long checkCode, String data) {
                // When turning on, the device row is shown with labels; when turning off, it is
                // hidden, and the stored model is left unchanged.
                if (checked) {
                    selectBleDeviceView.setKey(mapBleDeviceModel(model));
                    selectBleDeviceView.setVisibility(View.VISIBLE);
                    groupBean.setBleDeviceModel(model);
                    dbManager.getMessageDao().updateBleDeviceModel(groupId, model);
                } else {
                    selectBleDeviceView.setVisibility(View.GONE);
                }
                groupBean.setBleOffIsNotice(checked ? 1 : 0);
                dbManager.getMessageDao().updateBleOffIsNotice(groupId, checked ? 1 : 0);
                GroupEvent env = new GroupEvent();
                env.setType(13);
                env.setInviterId(checked ? -1 : -2);
                env.setMsgText(model);
                MessageSender.sendMessage(new JsonConverter().toJson(env), myUid, groupId, true, Payload.EvdenexMsg.PayloadType.Notice, null);
            }
        });
    }

    private String mapBleDeviceModel(String model) {
        // Replaces each known code inside the comma list with its display label, keeping the
        // commas. Null or empty gives an empty string.
        if (!TextUtils.isEmpty(model)) {
            model = model.replace("002A", "V66").replace("0005", "V75").replace("0015", "V75C").replace("0002", "V76");
        } else {
            model = "";
        }
        return model;
    }

    private void setGroupStartState(boolean checked) {
        // On success the start state is stored in memory and in the database. The error handler
        // restores the switch and the privilege row to their state before the tap.
        String state = checked ? "1" : "0";
        GroupApi.getInstance().setStartState(String.valueOf(groupId), state, new DefaultNetCallback(context) {
            @Override
            public void onBusinessResult(int code, String message, String subCode, long checkCode, String data) {
                groupBean.setStartState(checked ? 1 : 0);
                dbManager.getMessageDao().updateAdminPrivilegeState(groupId, checked ? 1 : 0);
            }

            @Override
            public void handleError(int code, String message) {
                super.handleError(code, message);
                setManagementFunctionView.setSwitchOpen(!checked);
                privilegeUserView.setVisibility(checked ? View.GONE : View.VISIBLE);
            }
        });
    }

    private void setTopStateRemote(boolean checked) {
        String state = checked ? "1" : "0";
        try {
            // Code 100 counts as success and stores the state for this user. Any other code shows
            // the server message and flips the switch back, as do transport errors and a
            // ResultException thrown when the call is made.
            GroupApi.getInstance().setTopState(context, TAG, String.valueOf(groupId), state, new DefaultNetCallback(context) {
                @Override
                public void onBusinessResult(int code, String message, String subCode, long id, String data) {
                    super.onBusinessResult(code, message, subCode, id, data);
                    if (code == 100) {
                        int state1 = checked ? 1 : 0;
                        //更新数据库
                        dbManager.getSettingDao().upTopSetState(groupId, myUid, state1);
                    } else {
                        ToastUtil.show(context, message);
                        //恢复原状态
                        topSetSwitch.setSwitchOpen(!checked);
                    }
                }

                @Override
                public void handleError(int code, String message) {
                    super.handleError(code, message);
                    topSetSwitch.setSwitchOpen(!checked);
                }
            });
        } catch (ResultException e) {
            ToastUtil.show(context, e.getDetail());
            //恢复原状态
            topSetSwitch.setSwitchOpen(!checked);
        }
    }

    private void setMsgVoiceStateRemote(boolean checked) {
        // The flag is inverted: on sends "0" and off sends "1", matching the read in refreshUi.
        String flag = checked ? "0" : "1";
        try {
            GroupApi.getInstance().setMsgVoiceState(context, TAG, String.valueOf(groupId), flag, new DefaultNetCallback(context) {
                @Override
                public void onBusinessResult(int code, String message, String subCode, long id, String data) {
                    super.onBusinessResult(code, message, subCode, id, data);
                    // On code 100 the new value is written to the group's user row, to the field
                    // and to a freshly read database row, which is then saved.
                    if (code == 100) {
                        groupBean.getUserGroup().setMsgVoiceState(!checked ? 1 : 0);
                        userGroupBean.setMsgVoiceState(!checked ? 1 : 0);
                        UserGroupBean userGroup = dbManager.getSettingDao().getUserGroupBean(groupId, myUid);
                        userGroup.setMsgVoiceState(!checked ? 1 : 0);
                        dbManager.getSettingDao().saveUserGroupBean(userGroup);
                    } else {
                        ToastUtil.show(context, message);
                    }
                }
            });
        } catch (ResultException e) {
            ToastUtil.show(context, e.getDetail());
        }
    }

    private void setTtsStateRemote(boolean checked) {
        // On code 100 the value is written to memory and to a freshly read database row; other
        // codes and exceptions only show a message.
        String flag = checked ? "1" : "0";
        try {
            GroupApi.getInstance().setTtsState(context, TAG, String.valueOf(groupId), flag, new DefaultNetCallback(context) {
                @Override
                public void onBusinessResult(int code, String message, String subCode, long id, String data) {
                    super.onBusinessResult(code, message, subCode, id, data);
                    if (code == 100) {
                        groupBean.getUserGroup().setTtsState(checked ? 1 : 0);
                        userGroupBean.setTtsState(checked ? 1 : 0);
                        UserGroupBean userGroup = dbManager.getSettingDao().getUserGroupBean(groupId, myUid);
                        userGroup.setTtsState(checked ? 1 : 0);
                        dbManager.getSettingDao().saveUserGroupBean(userGroup);
                    } else {
                        ToastUtil.show(context, message);
                    }
                }
            });
        } catch (ResultException e) {
            ToastUtil.show(context, e.getDetail());
        }
    }

    private void setShareLocationStateRemote(boolean checked) {
        // Same pattern as the TTS setting: on code 100 memory and the database row are updated,
        // otherwise a message is shown.
        String flag = checked ? "1" : "0";
        try {
            GroupApi.getInstance().setShareLocationState(context, TAG, String.valueOf(groupId), flag, new DefaultNetCallback(context) {
                @Override
                public void onBusinessResult(int code, String message, String subCode, long id, String data) {
                    super.onBusinessResult(code, message, subCode, id, data);
                    if (code == 100) {
                        groupBean.getUserGroup().setShareLocationState(checked ? 1 : 0);
                        userGroupBean.setShareLocationState(checked ? 1 : 0);
                        UserGroupBean userGroup = dbManager.getSettingDao().getUserGroupBean(groupId, myUid);
                        userGroup.setShareLocationState(checked ? 1 : 0);
                        dbManager.getSettingDao().saveUserGroupBean(userGroup);
                    } else {
                        ToastUtil.show(context, message);
                    }
                }
            });
        } catch (ResultException e) {
            ToastUtil.show(context, e.getDetail());
        }
    }

    private void onProhibitTimeCancelled(boolean isSwitchOn, View view1) {
        // Reverses the switch only when the dialog was opened from it; see showProhibitTimeDialog.
        prohibitAutoPlayTimeSwitch.setSwitchOpen(!isSwitchOn);
    }

    private void onProhibitTimeConfirmed(ArrayList<String> data, DatePickerView beginTimePicker, DatePickerView endTimePicker, View view12) {
        // The index of the picked label is the hour; for example, "07:00" gives 7. The row is
        // saved with the enabled flag 1.
        int beginTime = data.indexOf(beginTimePicker.getValue());
        int endTime = data.indexOf(endTimePicker.getValue());
        dbManager.getBlacklistDao().updateProhibitAutoPlay(groupId, 2, 1, beginTime, endTime);
        prohibitAutoPlayTimeView.setVisibility(View.VISIBLE);
        // TIME_OPTIONS holds the same labels by hour, so this shows the chosen range, for example
        // "22:00 - 07:00".
        prohibitAutoPlayTimeView.setKey(String.format("%s - %s", TIME_OPTIONS[beginTime], TIME_OPTIONS[endTime]));
    }

    private void onQuitConfirmed(View view) {
        quitGroupRequest();
    }

    private void onDisbandConfirmed(View view) {
        disbandGroup();
    }

    /**
     * 24 hour labels indexed by hour, matching the picker list in showProhibitTimeDialog.
     */
    private static final String[] TIME_OPTIONS = new String[]{"00:00",
            "01:00",
            "02:00",
            "03:00",
            "04:00",
            "05:00",
            "06:00",
            "07:00",
            "08:00",
            "09:00",
            "10:00",
            "11:00",
            "12:00",
            "13:00",
            "14:00",
            "15:00",
            "16:00",
            "17:00",
            "18:00",
            "19:00",
            "20:00",
            "21:00",
            "22:00",
            "23:00"};

    private void disbandGroup() {
        // On success the group is marked with state 2 and a local event message saying the group
        // was disbanded is saved as already sent, with a recent-chat entry, so the chat list shows
        // it.
        GroupApi.getInstance().disbandGroup(accountKey, groupId, new DefaultNetCallback(context, true) {
            @Override
            public void onBusinessResult(int code, String message, String subCode, long cmid, String data) {
                //1. 更新数据库
                dbManager.getMessageDao().updateState(groupId, 2);
                // A new session supplies both the message id and the session id string.
                SessionIdGenerator sessionIdGenerator = SessionIdGenerator.create();
                EvdenexMsgBean msg = new EvdenexMsgBean();
                msg.setMsgId(sessionIdGenerator.generateMsgId());
                msg.setTargetid(groupId);
                msg.setSourceid(myUid);
                msg.setSourcegroupid(groupId);
                msg.setTargettype(2);
                msg.setSessionid(sessionIdGenerator.toString());
                msg.setTimestamp(System.currentTimeMillis());
                msg.setPayloadtype(3);
                msg.setMessagetype(IMessage.MessageType.EVENT.ordinal());
                msg.setText(getString(R.string.str_group_manager_has_disband_the_group));
                msg.setMessagestatus(IMessage.MessageStatus.SEND_SUCCEED.ordinal());
                dbManager.getChatDao().saveMessage(msg);
                RecentChatBean recentChatBean = new RecentChatBean(groupId, 2);
                dbManager.getGroupDao().saveRecentChat(recentChatBean);
                // For the main account, the group is removed from the shortcut prefs, from the
                // service's default and reply intercom targets (stored as [id, type]), and from
                // the current chat. A sub-account instead sends target command 4, and
                // finishDelayed closes the screen.
                if (!isSubAccountTheme) {
                    AppPrefs.getCurrentShortcutPrefs().removeShortcut("2," + groupId);
                    if (netWorkerService.defaultIntercomUser[0] == groupId && netWorkerService.defaultIntercomUser[1] == 2L) {
                        netWorkerService.defaultIntercomUser[0] = -1;
                        netWorkerService.defaultIntercomUser[1] = -1;
                    }
                    if (netWorkerService.replyIntercomUser[0] == groupId && netWorkerService.replyIntercomUser[1] == 2L) {
                        netWorkerService.replyIntercomUser[0] = -1;
                        netWorkerService.replyIntercomUser[1] = -1;
                    }
                    String shortcutkey = AppPrefs.getCurrentChat(context);
                    if (Objects.equals(shortcutkey, "2," + groupId)) {
                        AppPrefs.setCurrentChat(context, null);
                    }
                } else {
                    MessageSender.sendTargetCommand(context, 4, groupId, GroupInfoActivity.this::finishDelayed);
                }
                //发送群事件消息
                GroupEvent groupEvent = new GroupEvent();
                // Event type 10 tells the members the group was disbanded; the broadcast then
                // makes the recent-chat list reload.
                groupEvent.setType(10);
                groupEvent.setInviterId(myUid);
                MessageSender.sendMessage(new JsonConverter().toJson(groupEvent), myUid, groupId, true, Payload.EvdenexMsg.PayloadType.Notice, null);
                //刷新chatlistfragment
                sendBroadcast(new Intent("net.evdenex.im.msgservice.uprecent"));
                // The main account closes the open group chat and this screen at once; a
                // sub-account waits for the callback from the command.
                if (!isSubAccountTheme) {
                    EvdenexIMApp.getInstance().finishActivity(GroupChatActivity.class);
                    finish();
                }
            }
        });
    }

    private void finishDelayed(boolean success) {
        // Closes 600 ms after a successful command or 1500 ms after a failed one, posted on a view
        // so it runs on the UI thread.
        navView.postDelayed(this::finish, success ? 600 : 1500);
    }

    private void quitGroupRequest() {
        // On success every local trace of the group is deleted: recent chat, messages, the group
        // row, user settings, members and the local chat-set row.
        GroupApi.getInstance().quitGroup(accountKey, String.valueOf(groupId), new DefaultNetCallback(context) {
            @Override
            public void onBusinessResult(int code, String message, String subCode, long id, String data) {
                super.onBusinessResult(code, message, subCode, id, data);
                dbManager.getGroupDao().deleteRecentChat(groupId, 2);
                dbManager.getChatDao().deleteByTarget(groupId, 2);
                dbManager.getMessageDao().deleteById(groupId);
                dbManager.getSettingDao().deleteByGroupId(groupId);
                dbManager.getGroupMemberDao().deleteAll(groupId);
                dbManager.getBlacklistDao().deleteChatSet(groupId, 2);
                // The shortcut, intercom and current-chat cleanup is the same as in disbandGroup,
                // including the sub-account command.
                if (!isSubAccountTheme) {
                    AppPrefs.getCurrentShortcutPrefs().removeShortcut("2," + groupId);
                    if (netWorkerService.defaultIntercomUser[0] == groupId && netWorkerService.defaultIntercomUser[1] == 2L) {
                        netWorkerService.defaultIntercomUser[0] = -1;
                        netWorkerService.defaultIntercomUser[1] = -1;
                    }
                    if (netWorkerService.replyIntercomUser[0] == groupId && netWorkerService.replyIntercomUser[1] == 2L) {
                        netWorkerService.replyIntercomUser[0] = -1;
                        netWorkerService.replyIntercomUser[1] = -1;
                    }
                    String shortcutkey = AppPrefs.getCurrentChat(context);
                    if (Objects.equals(shortcutkey, "2," + groupId)) {
                        AppPrefs.setCurrentChat(context, null);
                    }
                } else {
                    MessageSender.sendTargetCommand(context, 4, groupId, GroupInfoActivity.this::finishDelayed);
                }
                // The response may name a new admin; if it does not, or does not parse, the id
                // stays 0 and no admin event is sent.
                long newAdminId = 0;
                try {
                    newAdminId = JsonUtils.toJsonMap(data).getLongValue("newAdminId");
                } catch (Exception ignored) {
                }
                sendGroupEventAsync(newAdminId);
                //刷新chatlistfragment
                sendBroadcast(new Intent("net.evdenex.im.msgservice.uprecent"));
                if (!isSubAccountTheme) {
                    EvdenexIMApp.getInstance().finishActivity(GroupChatActivity.class);
                    finish();
                }
            }
        });
    }

    private void sendGroupEventAsync(long newAdminId) {
        // The notice events are sent on a background thread, so they do not block finishing the
        // screen.
        AppExecutors.getInstance().background().execute(() -> sendGroupEvents(newAdminId));
    }

    private void sendGroupEvents(long newAdminId) {
        // Event type 5 announces that this user left. When a new admin id above 0 was returned, an
        // event of type 3 follows, listing that id.
        GroupEvent groupEvent = new GroupEvent();
        groupEvent.setType(5);
        groupEvent.setInviterId(myUid);
        MessageSender.sendMessage(new JsonConverter().toJson(groupEvent), myUid, groupId, true, Payload.EvdenexMsg.PayloadType.Notice, null);
        if (newAdminId > 0) {
            GroupEvent adminEvent = new GroupEvent();
            adminEvent.setType(3);
            adminEvent.setInviterId(myUid);
            List<Long> newManagerList = new ArrayList<>();
            newManagerList.add(newAdminId);
            adminEvent.setBeInviterIdForLong(newManagerList);
            MessageSender.sendMessage(new JsonConverter().toJson(adminEvent), myUid, groupId, true, Payload.EvdenexMsg.PayloadType.Notice, null);
        }
    }

    private void setTtsOrVoiceRemote(boolean checked) {
        // This sets message tips: tipState 1 means the switch is off, which matches refreshUi
        // treating any value other than 1 as on. Code 100 stores it locally; other codes, errors
        // and exceptions flip the switch back.
        int tipState = !checked ? 1 : 0;
        try {
            GroupApi.getInstance().setMsgTipState(context, TAG, groupId, tipState, new DefaultNetCallback(context) {
                @Override
                public void onBusinessResult(int code, String message, String subCode, long id, String data) {
                    super.onBusinessResult(code, message, subCode, id, data);
                    if (code == 100) {
                        //更新数据库
                        dbManager.getSettingDao().updateIsMsgTip(groupId, myUid, tipState);
                    } else {
                        ToastUtil.show(context, message);
                        //恢复原状态
                        msgTipSwitch.setSwitchOpen(!checked);
                    }
                }

                @Override
                public void handleError(int code, String message) {
                    super.handleError(code, message);
                    msgTipSwitch.setSwitchOpen(!checked);
                }
            });
        } catch (ResultException e) {
            ToastUtil.show(context, e.getDetail());
            //恢复原状态
            msgTipSwitch.setSwitchOpen(!checked);
        }
    }
}
