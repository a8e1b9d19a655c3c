/*
 * Lets the user pick members of one group, and the select type in the launching intent decides
 * what the pick does. Type 1 returns the chosen member to the caller. Type 3 confirms and
 * transfers group ownership. Type 2 edits which members are silenced, and type 4 picks up to three
 * admins. Typing in the search box is debounced through a main-thread handler into startSearch,
 * which runs a database query as a MemberSearchTask on a single-thread executor and posts the
 * results back to the list view. After a server call succeeds, each group change is sent as a
 * notice message through MessageSender, saved to the local chat and recent-chat tables, and
 * announced by broadcasts on a background executor.
 */
package com.solrerel.voice.module.speaker.chat;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseActivity;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.entity.GroupEvent;
import com.solrerel.voice.entity.GroupMemberBean;
import com.solrerel.voice.entity.EvdenexMsgBean;
import com.solrerel.voice.entity.RecentChatBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.module.speaker.chat.view.GroupMemberListView;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.network.Payload;
import com.solrerel.voice.util.MessageSender;
import com.solrerel.voice.view.DialogIOSAlert;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.evdenex.imui.msglist.commons.models.IMessage;

import unnamed.AppExecutors;
import unnamed.GroupApi;
import unnamed.JsonConverter;
import unnamed.JsonUtils;
import unnamed.Logger3;
import unnamed.SessionIdGenerator;
import unnamed.ToastUtil;

public class SelectAtUserActivity extends BaseSwipeBackActivity {
    /**
     * Message code for the pending debounced search. Every post and removal uses it, so the
     * handler holds at most one delayed search at a time.
     */
    private static final int SEARCH_END_WHAT = 555;

    public EditText searchEdit;
    public ImageView selectAllIcon;
    public LinearLayout selectAllLayout;
    public GroupMemberListView memberListView;
    /**
     * Read from the intent in onCreate. It is -1 when the extra is missing, and it is passed as a
     * string to every GroupApi call.
     */
    public long groupId;
    public boolean isAdmin;
    public int selectType;
    public DBManager dbManager;
    public TextView commitButton;
    /**
     * Token of the active account, either the sub-account or the main app account, passed to each
     * GroupApi request.
     */
    public String userAccount;
    /**
     * Each selected id is compared with this uid so that the current user is named by the "you"
     * string instead of an alias.
     */
    public long selfUid;

    public NetWorkerService netWorkerService;
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast only works when the service returns its LocalBinder, that is, when it runs
            // in this process.
            NetWorkerService.LocalBinder binder = (NetWorkerService.LocalBinder) service;
            netWorkerService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            netWorkerService = null;
        }
    };
    /**
     * A single thread runs searches one at a time in submission order. A superseded task still
     * runs its query, but it is dropped through its cancelled flag.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Latest text of the search box. It is written by the text watcher on every change and copied
     * into each new MemberSearchTask.
     */
    public String keyword = "";
    /**
     * Most recently started search. It is cancelled when a newer one starts or when back is
     * pressed.
     */
    public MemberSearchTask searchTask;
    // Runs the member search once typing has paused
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            // Only the debounce message is handled here. Any other message code falls through to
            // the default handling.
            if (what == SEARCH_END_WHAT) {
                startSearch();
            }
        }
    };

    private void onBackClicked(View view) {
        // Sends the toolbar back icon through the same back-press dispatch as the system back key.
        getOnBackPressedDispatcher().onBackPressed();
    }

    private void onSearchIconClicked(View view) {
        // Hides the tapped search icon itself and reveals the edit field in its place before
        // focusing it.
        view.setVisibility(View.GONE);
        searchEdit.setVisibility(View.VISIBLE);
        showKeyboard(searchEdit);
    }

    private void onClearClicked(View view) {
        // Clearing the text fires onTextChanged, which schedules a search with an empty keyword
        // and so restores the full member list.
        searchEdit.setText("");
    }

    private void onAddMembersClicked(View view) {
        List<Long> selectedUserIds = memberListView.getNewSelectedUserIds();
        addMembers(selectedUserIds);
    }

    private void onSetAdminClicked(View view) {
        List<Long> selectedUserIds = memberListView.getNewSelectedUserIds();
        setAdmins(selectedUserIds);
    }

    /**
     * The caller chooses the select type. This path starts the activity without a request code, so
     * any result set by type 1 is not delivered.
     */
    public static void launch(Activity activity, long groupId, int selectType, boolean isAdmin) {
        Intent intent = new Intent(activity, SelectAtUserActivity.class);
        intent.putExtra("KEY_GROUP_ID_DATA", groupId);
        intent.putExtra("KEY_SELECT_TYPE", selectType);
        intent.putExtra("KEY_GROUP_IS_ADMIN_DATA", isAdmin);
        activity.startActivity(intent);
    }

    /**
     * Forces select type 1, the only type whose item click sets a result with the member's id and
     * nickname.
     */
    public static void launchForResult(BaseActivity activity, long groupId, boolean isAdmin, int requestCode) {
        Intent intent = new Intent(activity, SelectAtUserActivity.class);
        intent.putExtra("KEY_GROUP_ID_DATA", groupId);
        intent.putExtra("KEY_GROUP_IS_ADMIN_DATA", isAdmin);
        intent.putExtra("KEY_SELECT_TYPE", 1);
        activity.startActivityForVfResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_at_user);
        setBackPressEnabled(true);

        // The sub-account theme switches the database, the token and the own uid to the
        // sub-account's user, so every later query and request acts for that account.
        if (isSubAccountTheme) {
            dbManager = new DBManager(context, SubAccountActivity.Companion.getCurrentUser().getId());
            userAccount = SubAccountActivity.Companion.getToken();
            selfUid = SubAccountActivity.Companion.getCurrentUser().getUid();
        } else {
            dbManager = new DBManager(context);
            userAccount = EvdenexIMApp.getInstance().token;
            selfUid = EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong();
        }

        groupId = getIntent().getLongExtra("KEY_GROUP_ID_DATA", -1);
        isAdmin = getIntent().getBooleanExtra("KEY_GROUP_IS_ADMIN_DATA", false);
        // A missing select type falls back to 1, the mention-style pick that returns a result.
        selectType = getIntent().getIntExtra("KEY_SELECT_TYPE", 1);
        // initViews must run first, because loadData's search and preselection write into
        // memberListView, which is looked up there.
        initViews();
        loadData();
        Intent intent = new Intent(this, NetWorkerService.class);
        // Bound with auto-create and unbound in onDestroy.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    public void initViews() {
        TextView title = findViewById(R.id.tv_title);
        // Select types other than 1, 2, 3 and 4 keep whatever title the layout gives.
        switch (selectType) {
            case 1:
                title.setText(R.string.msg_select_at_member);
                break;
            case 3:
                title.setText(R.string.str_select_new_group_admin);
                break;
            case 4:
            case 2:
                title.setText(R.string.str_select_group_member);
                break;
        }

        ImageView backIcon = findViewById(R.id.iv_back);
        searchEdit = findViewById(R.id.et_search_user);
        ImageView searchIcon = findViewById(R.id.iv_search);
        ImageView clearIcon = findViewById(R.id.iv_clear);
        backIcon.setOnClickListener(this::onBackClicked);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Replaces any pending search with a new one due in 200 ms. For example, typing
                // "a" at time t and "b" at t+100 leaves a single search at t+300 with keyword
                // "ab".
                if (handler.hasMessages(SEARCH_END_WHAT)) {
                    handler.removeMessages(SEARCH_END_WHAT);
                }
                keyword = s.toString();
                // In types 2 and 4 the commit button is visible, and then the clear icon is left
                // untouched. Otherwise it shows only while the keyword is non-empty.
                if (commitButton == null || commitButton.getVisibility() != View.VISIBLE) {
                    if (TextUtils.isEmpty(keyword)) {
                        clearIcon.setVisibility(View.GONE);
                    } else {
                        clearIcon.setVisibility(View.VISIBLE);
                    }
                }
                handler.sendEmptyMessageDelayed(SEARCH_END_WHAT, 200);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchIcon.setOnClickListener(this::onSearchIconClicked);
        clearIcon.setOnClickListener(this::onClearClicked);
        memberListView = findViewById(R.id.groupMemberListView);
        memberListView.setAdmin(isAdmin);
        memberListView.setOnItemClickListener(this::onItemClicked);
        switch (selectType) {
            // Type 2 starts with the commit button disabled and grey until the selection changes,
            // and it shows the select-all row.
            case 2:
                commitButton = findViewById(R.id.tv_commit);
                commitButton.setVisibility(View.VISIBLE);
                commitButton.setEnabled(false);
                commitButton.setTextColor(getResources().getColor(R.color.colorBlack33_61));
                commitButton.setOnClickListener(this::onAddMembersClicked);
                memberListView.setMultiSelect(true);
                selectAllIcon = findViewById(R.id.iv_select_all);
                selectAllIcon.setSelected(false);
                selectAllLayout = findViewById(R.id.ll_select_all);
                selectAllLayout.setVisibility(View.VISIBLE);
                selectAllLayout.setOnClickListener(this::onSelectAllClicked);
                break;
            // Type 4 enables commit at once and caps the multi-select at three entries.
            case 4:
                commitButton = findViewById(R.id.tv_commit);
                commitButton.setVisibility(View.VISIBLE);
                commitButton.setEnabled(true);
                commitButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                commitButton.setOnClickListener(this::onSetAdminClicked);
                memberListView.setMultiSelect(true);
                memberListView.setMaxSelectCount(3);
                memberListView.setSelectType(1);
                break;
        }
    }

    /**
     * Acts by select type. In type 1, the chosen member's id is -1 when the "all" entry added by
     * MemberSearchTask is tapped.
     */
    public final void onItemClicked(GroupMemberListView.MyAdapter.MyViewHolder viewHolder, GroupMemberBean bean, boolean fromKeyboard) {
        switch (selectType) {
            case 1: {
                Intent intent = new Intent();
                intent.putExtra("groupMemberId", bean.getUserId());
                intent.putExtra("groupMemberNickname", bean.getNickName());
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
            case 3:
                showTransferDialog(bean);
                break;
            case 2: {
                hideKeyboard(searchEdit);
                List<Long> chosenUserIds = memberListView.getSelectedUserIds();
                List<Long> removedUserIds = memberListView.getRemovedUserIds();
                // Commit turns on when the list reports any selected id or any removed id, and it
                // goes grey again when both lists are empty.
                boolean enabled = !chosenUserIds.isEmpty() || !removedUserIds.isEmpty();
                commitButton.setEnabled(enabled);
                commitButton.setTextColor(enabled ? getResources().getColor(R.color.colorPrimaryDark) : getResources().getColor(R.color.colorBlack33_61));
                boolean isSelectedAll = memberListView.isAllSelected();
                selectAllIcon.setSelected(isSelectedAll);
                if (isSelectedAll) {
                    selectAllIcon.setImageResource(R.drawable.sel_icon);
                } else {
                    selectAllIcon.setImageResource(R.drawable.unsel_icon);
                }
                // Clearing a search after a pick triggers a fresh search with an empty keyword.
                // That shows the whole list and the select-all row again.
                if (searchEdit.getText().length() > 0) {
                    searchEdit.getText().clear();
                }
                break;
            }
            case 4: {
                hideKeyboard(searchEdit);
                if (searchEdit.getText().length() > 0) {
                    searchEdit.getText().clear();
                }
                break;
            }
        }
    }

    public final void onSelectAllClicked(View view) {
        // The icon's own selected flag is toggled first and then copied into the list, so the icon
        // and the list always agree after a tap.
        selectAllIcon.setSelected(!selectAllIcon.isSelected());
        memberListView.setSelectAll(selectAllIcon.isSelected());
        if (selectAllIcon.isSelected()) {
            selectAllIcon.setImageResource(R.drawable.sel_icon);
        } else {
            selectAllIcon.setImageResource(R.drawable.unsel_icon);
        }
        List<Long> selectedUserIds = memberListView.getSelectedUserIds();
        List<Long> removedUserIds = memberListView.getRemovedUserIds();
        // Same enable rule as an item click. Deselecting all can still leave commit on, because
        // the removed ids then become non-empty.
        boolean enabled = !selectedUserIds.isEmpty() || !removedUserIds.isEmpty();
        commitButton.setEnabled(enabled);
        commitButton.setTextColor(enabled ? getResources().getColor(R.color.colorPrimaryDark) : getResources().getColor(R.color.colorBlack33_61));
    }

    /**
     * Runs on a background executor through sendGroupEventAsync. It serialises a GroupEvent of the
     * given type naming the current user as inviter and userIds as targets, and sends it as a
     * Notice to the group. It then stores a local event record and refreshes the chat screens by
     * broadcast.
     */
    public final void sendGroupEventMessage(int eventType, List<Long> userIds, String desc) {
        GroupEvent groupEvent = new GroupEvent();
        groupEvent.setType(eventType);
        groupEvent.setInviterId(selfUid);
        groupEvent.setBeInviterIdForLong(userIds);
        JsonConverter converter = new JsonConverter();
        String content = converter.toJson(groupEvent);
        Payload.EvdenexMsg.Builder builder = Payload.EvdenexMsg.newBuilder();
        builder.setTargetId(groupId);
        builder.setSourceId(selfUid);
        builder.setSourceGroupId(groupId);
        builder.setTargetType(Payload.EvdenexMsg.TargetType.ToGroup);
        SessionIdGenerator sessionIdGenerator = SessionIdGenerator.create();
        builder.setSessionIdLeast(sessionIdGenerator.getLeastBits());
        builder.setSessionIdMost(sessionIdGenerator.getMostBits());
        builder.setTimeStamp(System.currentTimeMillis());
        builder.setPayloadType(Payload.EvdenexMsg.PayloadType.Notice);
        // build() comes after the forward, so the local record reads its fields from the same
        // builder that was handed to MessageSender.
        MessageSender.forwardMessage(content, builder, null);
        Payload.EvdenexMsg evdenexMsg = builder.build();

        EvdenexMsgBean evdenexMsgBean = new EvdenexMsgBean();
        evdenexMsgBean.setMsgId(evdenexMsg.getSessionIdLeast());
        evdenexMsgBean.setTargetid(evdenexMsg.getTargetId());
        evdenexMsgBean.setSourceid(evdenexMsg.getSourceId());
        evdenexMsgBean.setSourcegroupid(evdenexMsg.getSourceGroupId());
        evdenexMsgBean.setTargettype(evdenexMsg.getTargetTypeValue());
        evdenexMsgBean.setSessionid(SessionIdGenerator.create().toString());
        evdenexMsgBean.setTimestamp(evdenexMsg.getTimeStamp());
        evdenexMsgBean.setPayloadtype(evdenexMsg.getPayloadTypeValue());
        evdenexMsgBean.setMessagetype(IMessage.MessageType.EVENT.ordinal());
        // The event text fills a format string with desc, for example "\"Ann\"、\"Bo\"". Types 4,
        // 7, 12 and 3 are silenced, unsilenced, made admin and ownership transferred. Any other
        // type leaves the text unset.
        switch (eventType) {
            case 4:
                evdenexMsgBean.setText(getString(R.string.str_group_forbid_speaking_event_txt, desc));
                break;
            case 7:
                evdenexMsgBean.setText(getString(R.string.str_group_relieve_forbid_speaking_event_txt, desc));
                break;
            case 12:
                evdenexMsgBean.setText(getString(R.string.str_group_set_admin_event_txt, desc));
                break;
            case 3:
                evdenexMsgBean.setText(getString(R.string.str_group_manager_transfer_event_txt, desc));
                break;
        }
        // The local record is saved as already sent, since the notice was forwarded just above.
        evdenexMsgBean.setMessagestatus(IMessage.MessageStatus.SEND_SUCCEED.ordinal());
        evdenexMsgBean.setTimestring(evdenexMsg.getTimeStamp());
        dbManager.getChatDao().saveMessage(evdenexMsgBean);

        Intent actionIntent = new Intent("net.evdenex.im.msgservice.text_end");
        actionIntent.putExtra("sessionId", evdenexMsgBean.getSessionid());
        actionIntent.putExtra("sourceId", evdenexMsgBean.getSourceid());
        actionIntent.putExtra("targetId", evdenexMsgBean.getSourcegroupid());
        actionIntent.putExtra("targetType", evdenexMsgBean.getTargettype());
        sendBroadcast(actionIntent);

        // Marks the group as a recent chat, keyed by the message's target id and target type, then
        // asks listeners to reload the recent list.
        RecentChatBean recentChatBean = new RecentChatBean(evdenexMsgBean.getTargetid(), evdenexMsgBean.getTargettype());
        dbManager.getGroupDao().saveRecentChat(recentChatBean);
        Intent upRecentChatIntent = new Intent("net.evdenex.im.msgservice.uprecent");
        sendBroadcast(upRecentChatIntent);
    }

    public final void onTransferConfirmed(GroupMemberBean bean, String desc, View view) {
        // Called from the dialog's confirm button with the quoted display name built in
        // showTransferDialog.
        transferOwner(bean.getUserId(), desc);
    }

    public final void relieveSpeaking() {
        // Ids that were privileged when loaded and are now unticked. When there are none, no event
        // is sent and no local state changes.
        List<Long> removeUserIds = memberListView.getRemovedUserIds();
        if (removeUserIds.isEmpty()) {
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (Long userId : removeUserIds) {
            if (!TextUtils.isEmpty(stringBuilder)) {
                stringBuilder.append("、");
            }
            // The Long is unboxed for the comparison with the primitive selfUid.
            if (userId == selfUid) {
                stringBuilder.append(getString(R.string.str_you_txt));
            } else {
                String usernickname = getAliasOrNickName(userId);
                // A member with neither a friend alias nor a group nickname adds an empty string,
                // which leaves two separators next to each other.
                stringBuilder.append(usernickname);
            }
        }
        String beRelieveIds = stringBuilder.toString();
        // Event 7 is queued on another thread. The local privilege updates below therefore run
        // without waiting for the notice to be stored.
        sendGroupEventAsync(7, removeUserIds, beRelieveIds);
        for (Long userId : removeUserIds) {
            // State 0 marks the member as no longer silenced in the local member table.
            dbManager.getDeviceDao().setPrivilegeState(groupId, userId, 0);
        }
    }

    @Override
    public void handleBackPressed() {
        // Stops the pending debounce and the running search before the executor is shut down.
        // After shutdown, execute would reject new tasks.
        if (handler.hasMessages(SEARCH_END_WHAT)) {
            handler.removeMessages(SEARCH_END_WHAT);
        }
        if (searchTask != null) {
            searchTask.cancel();
        }
        executor.shutdown();
        finish();
    }

    /**
     * Prefers the friend alias, then the member's group nickname, and wraps the result in double
     * quotes. For example, alias Bo gives "\"Bo\"". When neither is found it returns an empty
     * unquoted string.
     */
    public final String getAliasOrNickName(long userId) {
        String usernickname = "";
        UserBean userBean = dbManager.getSessionDao().findUserByUidAndFriendFlag(userId, true);
        if (userBean != null) {
            UserFriendBean userFriendBean = userBean.getUserFriend();
            if (userFriendBean != null) {
                usernickname = userFriendBean.getAliasName();
            }
        }
        if (TextUtils.isEmpty(usernickname)) {
            GroupMemberBean groupMemberBean = dbManager.getDeviceDao().getMember(groupId, userId);
            if (groupMemberBean != null) {
                usernickname = groupMemberBean.getNickName();
            }
        }
        if (!TextUtils.isEmpty(usernickname)) {
            usernickname = String.format("\"%s\"", usernickname);
        }
        return usernickname;
    }

    public final void forbidSpeaking() {
        // Uses every currently selected id, including members that were preselected and left
        // unchanged.
        List<Long> selectedUserIds = memberListView.getSelectedUserIds();
        if (selectedUserIds.isEmpty()) {
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (Long userId : selectedUserIds) {
            if (!TextUtils.isEmpty(stringBuilder)) {
                stringBuilder.append("、");
            }
            if (userId == selfUid) {
                stringBuilder.append(getString(R.string.str_you_txt));
            } else {
                String usernickname = getAliasOrNickName(userId);
                stringBuilder.append(usernickname);
            }
        }
        String beRemoveIds = stringBuilder.toString();
        // Event 4 carries the whole selected list, and state 1 then marks each of those members as
        // silenced locally.
        sendGroupEventAsync(4, selectedUserIds, beRemoveIds);
        for (Long userId : selectedUserIds) {
            dbManager.getDeviceDao().setPrivilegeState(groupId, userId, 1);
        }
    }

    public void loadData() {
        // The search result is posted back to the main thread, which is still busy in onCreate.
        // The preselection set below is therefore in place before the first list is shown.
        startSearch();
        switch (selectType) {
            case 2:
                loadSelectedAndAdmins();
                break;
            case 4:
                loadSelectedMembers();
                break;
        }
    }

    public final void loadSelectedAndAdmins() {
        // Preselects every privileged member. The count of manager ids is handed to the list
        // separately.
        List<Long> selectedAndAdmins = dbManager.getDeviceDao().getPrivilegedUserIds(groupId);
        memberListView.setSelectedUserIds(selectedAndAdmins);
        List<Long> admins = dbManager.getDeviceDao().getManagerUserIds(groupId);
        memberListView.setNotSilenceAdminCount(admins.size());
    }

    public final void loadSelectedMembers() {
        // Preselects the ids returned by getAdminUserIds for this group with a false flag.
        List<Long> users = dbManager.getDeviceDao().getAdminUserIds(groupId, false);
        memberListView.setSelectedUserIds(users);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending debounced search so that no search starts after the activity is gone.
        handler.removeMessages(SEARCH_END_WHAT);
        executor.shutdown();
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
    }

    /**
     * Display names are built before the request, on the main thread, from the local database. The
     * server receives the ids as a JSON array, for example [12,34].
     */
    public final void setAdmins(final List<Long> userIds) {
        final StringBuilder stringBuilder = new StringBuilder();
        for (Long userId : userIds) {
            if (!TextUtils.isEmpty(stringBuilder)) {
                stringBuilder.append("、");
            }
            if (userId == selfUid) {
                stringBuilder.append(getString(R.string.str_you_txt));
            } else {
                String usernickname = getAliasOrNickName(userId);
                stringBuilder.append(usernickname);
            }
        }
        final String beAdminIds = stringBuilder.toString();
        GroupApi.getInstance().setGroupAdmins(userAccount, String.valueOf(groupId), JsonUtils.toJson(userIds), new DefaultNetCallback(context, true) {
            @Override
            public void onBusinessResult(int businessCode, String businessDesc, String businessData,
                                         long serverTimestamp, String requestId) {
                // An empty list still reaches the server and closes the screen, but it sends no
                // admin event.
                if (!userIds.isEmpty()) {
                    sendGroupEventAsync(12, userIds, beAdminIds);
                }
                SelectAtUserActivity.this.finish();
            }
        });
    }

    public final void addMembers(List<Long> userIds) {
        // Sends the full id list from getNewSelectedUserIds. On success, forbidSpeaking and
        // relieveSpeaking each read the list view's state at callback time.
        GroupApi.getInstance().updateSilencedMembers(userAccount, String.valueOf(groupId), JsonUtils.toJson(userIds), new DefaultNetCallback(context, true) {
            @Override
            public void onBusinessResult(int businessCode, String businessDesc, String businessData,
                                         long serverTimestamp, String requestId) {
                forbidSpeaking();
                // Unsilencing runs after silencing. Each call queues its own notice with its own
                // name list.
                relieveSpeaking();
                SelectAtUserActivity.this.finish();
            }
        });
    }

    /**
     * One database search for a fixed keyword. cancelled is volatile because the main thread sets
     * it while the executor thread and the posted UI callback read it.
     */
    public class MemberSearchTask implements Runnable {
        public volatile boolean cancelled;
        public final String keyword;

        public MemberSearchTask(String keyword) {
            this.keyword = keyword;
        }

        /**
         * Runs on the main thread. The select-all row exists only in type 2 and shows only for an
         * empty keyword, so select-all always applies to the whole list.
         */
        public final void showResult(List<GroupMemberBean> list) {
            SelectAtUserActivity.this.memberListView.setData(list);
            if (selectAllLayout != null) {
                selectAllLayout.setVisibility(TextUtils.isEmpty(keyword) ? View.VISIBLE : View.GONE);
                boolean isSelectedAll = memberListView.isAllSelected();
                selectAllIcon.setSelected(isSelectedAll);
                if (isSelectedAll) {
                    selectAllIcon.setImageResource(R.drawable.sel_icon);
                } else {
                    selectAllIcon.setImageResource(R.drawable.unsel_icon);
                }
            }
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            try {
                final List<GroupMemberBean> list = dbManager.getDeviceDao().searchMembers(groupId, false, keyword);
                // Checked after the query, so a superseded search does no UI work.
                if (cancelled) {
                    return;
                }
                // Admins may mention everyone through a leading "all" entry
                if (selectType == 1 && TextUtils.isEmpty(keyword) && isAdmin) {
                    GroupMemberBean allMemberBean = new GroupMemberBean();
                    allMemberBean.setGroupId(groupId);
                    // Id -1 marks the synthetic "all" entry, which is returned as groupMemberId
                    // when picked in type 1.
                    allMemberBean.setUserId(-1);
                    allMemberBean.setNickName(getString(R.string.str_all_txt));
                    list.add(0, allMemberBean);
                }
                // The query runs on the executor thread, but the search box, the list and the
                // select-all views may only be touched on the main thread.
                runOnUiThread(() -> {
                    // Drop results for a keyword that is no longer in the search box
                    if (!cancelled && Objects.equals(keyword, searchEdit.getText().toString())) {
                        showResult(list);
                    }
                });
            } catch (Exception e) {
                // Any failure is only logged. The list keeps its previous contents.
                Logger3.log(e.toString());
            }
        }
    }

    public final void startSearch() {
        // Cancels the older task before replacing it, so at most one search result is still
        // eligible for display.
        if (searchTask != null) {
            searchTask.cancel();
        }
        searchTask = new MemberSearchTask(keyword);
        executor.execute(searchTask);
    }

    public final void sendGroupEventAsync(int eventType, List<Long> userIds, String desc) {
        // Moves the send, the database writes and the broadcasts off the main thread. Callers
        // return before the notice is stored.
        AppExecutors.getInstance().background().execute(() -> sendGroupEventMessage(eventType, userIds, desc));
    }

    /**
     * The extra string is passed to the callback along with the context. On success a type 3 event
     * names the single new owner, a toast confirms, and the screen closes.
     */
    public final void transferOwner(long userId, String desc) {
        GroupApi.getInstance().transferGroupOwner(userAccount, String.valueOf(groupId), String.valueOf(userId), new DefaultNetCallback(context, true,
                getString(R.string.str_is_transfer)) {
            @Override
            public void handleError(int statusCode, String errorDesc) {
                super.handleError(statusCode, errorDesc);
            }

            @Override
            public void onBusinessResult(int businessCode, String businessDesc, String businessData,
                                         long serverTimestamp, String requestId) {
                super.onBusinessResult(businessCode, businessDesc, businessData, serverTimestamp, requestId);
                List<Long> userIds = new ArrayList<>();
                userIds.add(userId);
                sendGroupEventAsync(3, userIds, desc);
                ToastUtil.show(SelectAtUserActivity.this.context, R.string.str_transfer_success);
                SelectAtUserActivity.this.finish();
            }
        });
    }

    public final void showTransferDialog(GroupMemberBean bean) {
        // Friend alias first, then the nickname already on the clicked bean. Unlike
        // getAliasOrNickName, this does not read the group member table.
        String usernickname = "";
        UserBean userBean = dbManager.getSessionDao().findUserByUidAndFriendFlag(bean.getUserId(), true);
        if (userBean != null) {
            UserFriendBean userFriendBean = userBean.getUserFriend();
            if (userFriendBean != null) {
                usernickname = userFriendBean.getAliasName();
            }
        }
        if (TextUtils.isEmpty(usernickname)) {
            usernickname = bean.getNickName();
        }
        // The dialog text shows the bare name, while desc keeps the quoted form used in the event
        // text.
        String desc = String.format("\"%s\"", usernickname);
        new DialogIOSAlert(context).setTitleText(getString(R.string.str_warm_prompt_txt))
                .setMessageText(getString(R.string.str_group_manager_transfer_tip, usernickname))
                .setNegativeButton(getString(R.string.common_cancel), null)
                .setPositiveButton(getString(R.string.common_confirm), view -> onTransferConfirmed(bean, desc, view)).showDialog();
    }

    public void showKeyboard(EditText et) {
        // The field must be focusable and focused before showSoftInput, or the keyboard request
        // does nothing.
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
        InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(et, 0);
        }
    }
}
