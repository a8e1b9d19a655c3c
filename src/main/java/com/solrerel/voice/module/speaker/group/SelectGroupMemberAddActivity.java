/*
 * Lets the user pick contacts to add to an existing group. onCreate reads the group id and role
 * from the intent, opens the database for the main account or a sub-account, and reads the group's
 * anonymous flag. Keyword searches run on a single-thread executor and are applied on the UI
 * thread only if the keyword still matches the search field. The horizontal strip of chosen users
 * and the list view's selection are kept in step by both click listeners. For an anonymous group
 * with role 1, the first commit switches to a role-selection step, and a second commit calls
 * addMembers. Once the request returns, new members are saved locally and invite notices are sent
 * on a background executor.
 */
package com.solrerel.voice.module.speaker.group;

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
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseActivity;
import com.solrerel.voice.entity.GroupBean;
import com.solrerel.voice.entity.GroupEvent;
import com.solrerel.voice.entity.GroupMemberBean;
import com.solrerel.voice.entity.EvdenexMsgBean;
import com.solrerel.voice.entity.RecentChatBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.module.speaker.friend.view.SelFriendHorizontalView;
import com.solrerel.voice.module.speaker.group.view.SelectGroupMemberAddListView;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.network.Payload;
import com.solrerel.voice.util.AppUtils;
import com.solrerel.voice.util.MessageSender;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.evdenex.imui.msglist.commons.models.IMessage;

import unnamed.AppExecutors;
import unnamed.GroupApi;
import unnamed.JsonConverter;
import unnamed.SessionIdGenerator;

/**
 * Selection state lives in two places: the horizontal strip and the list view. Every path that
 * changes one also changes the other, then calls updateCommitButton.
 */
public class SelectGroupMemberAddActivity extends BaseActivity {

    public TextView titleView;
    public EditText searchEdit;
    public ImageView searchIcon;
    public TextView commitView;

    public SelFriendHorizontalView selFriendView;
    public SelectGroupMemberAddListView memberListView;

    public TextView selFriendTip;
    /**
     * accountName is passed as the first argument to addMembers. selfUid is used as inviter and
     * message source, and is compared with the group's admin id.
     */
    public String accountName;
    public long selfUid;

    public NetWorkerService netService;

    public DBManager dbManager;
    /**
     * groupId defaults to 0 when the intent carries no id. When role is 1 and the group is
     * anonymous, commit adds the role-selection step.
     */
    public long groupId = 0;
    public int role = 1;
    /**
     * netService is only non-null between the connect and disconnect callbacks. The binding is
     * made at the end of onCreate and released in onDestroy.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            netService = ((NetWorkerService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            netService = null;
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_group_member_add);
        setBackPressEnabled(true);
        setImmersive(true);
        setLightStatusBar(true);

        // The key matches the one written by start(). A missing extra yields 0, which the check
        // below treats as no group.
        groupId = getIntent().getLongExtra("KEY_GROUP_MEMBER_DATA", 0);
        if (groupId == 0){
            finish();
        }
        role = getIntent().getIntExtra("KEY_GROUP_ROLE", 1);
        // In sub-account mode, the database is scoped to the current sub-account user's id, and
        // the token and uid come from SubAccountActivity. Otherwise they come from the application
        // instance.
        if (isSubAccount) {
            dbManager = new DBManager(context, SubAccountActivity.Companion
                    .getCurrentUser().getId());
            accountName = SubAccountActivity.Companion.getToken();
            selfUid = SubAccountActivity.Companion.getAccount().getUidLong();
        } else {
            dbManager = new DBManager(context);
            accountName = EvdenexIMApp.getInstance().token;
            selfUid = EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong();
        }
        // The flag is read before init so that commit and updateCommitButton see it. A group that
        // is missing from the database leaves it false.
        GroupBean groupBean = dbManager.getMessageDao().getGroupById(groupId);
        if (groupBean != null){
            groupAnonymous = groupBean.isAnonymous();
        }
        // initView must run first, because the search started by init writes its results into
        // memberListView and compares against searchEdit.
        initView();
        init();

        Intent intent = new Intent(this, NetWorkerService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the queued debounce message first keeps a pending search from being handed to
        // the executor after it is shut down.
        handler.removeMessages(UI_UPDATE_SEARCH);
        executor.shutdown();
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }

    }

    @Override
    public void handleBackPressed() {
        // Leaving role-selection mode restores the normal selection views. startSearch then
        // refills the list, because commit replaced the list's items with only the chosen users.
        if (roleSelectMode){
            roleSelectMode = false;
            titleView.setText(R.string.nav_select_friend);
            searchIcon.setVisibility(View.VISIBLE);
            searchEdit.setVisibility(View.GONE);

            updateCommitButton();

            selFriendView.setVisibility(View.VISIBLE);
            selFriendTip.setVisibility(View.GONE);

            memberListView.setIndexBarVisibility(true);
            memberListView.setSelectRole(false);

            startSearch();
        } else {
            // Outside role mode, back drops any pending or running search and stops the executor
            // before closing.
            if (handler.hasMessages(UI_UPDATE_SEARCH)) {
                handler.removeMessages(UI_UPDATE_SEARCH);
            }
            if (searchTask != null) {
                searchTask.cancel();
            }
            executor.shutdown();
            finish();
        }
    }

    public void initView() {
        titleView = findViewById(R.id.tv_title);
        ImageView backIcon = findViewById(R.id.iv_back);
        searchEdit = findViewById(R.id.et_search_user);
        searchIcon = findViewById(R.id.iv_search);
        ImageView clearTV = findViewById(R.id.iv_clear);

        backIcon.setOnClickListener(this::onBackClick);
        // Each change hides the strip, the tip and the list, then re-arms the delayed message. The
        // views come back only when the search task posts its results.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (handler.hasMessages(UI_UPDATE_SEARCH)) {
                    handler.removeMessages(UI_UPDATE_SEARCH);
                }
                keyword = s.toString();
                selFriendView.setVisibility(View.GONE);
                selFriendTip.setVisibility(View.GONE);
                memberListView.setVisibility(View.GONE);

                handler.sendEmptyMessageDelayed(UI_UPDATE_SEARCH, 200);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // The search icon swaps itself for the text field and opens the keyboard on it.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                searchEdit.setVisibility(View.VISIBLE);
                showSoftInput(searchEdit);
            }
        });

        clearTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });

        // The commit button starts disabled and grey because nothing is selected yet.
        // updateCommitButton re-enables it later.
        commitView = findViewById(R.id.tv_commit);
        commitView.setVisibility(View.VISIBLE);
        commitView.setEnabled(false);
        commitView.setTextColor(getResources().getColor(R.color.colorBlack33_61));
        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same click drives both stages of commit; in role mode the strip still holds
                // the chosen users.
                List<UserBean> selFriendList = selFriendView.getSelFriendData();
                commit(selFriendList);
            }
        });

        selFriendTip = findViewById(R.id.SelFriendHorizontalView_tip);

        selFriendView = findViewById(R.id.SelFriendHorizontalView);
        // On tablet layouts, the strip is turned vertical when its layout manager is linear.
        if (AppUtils.isTabletLayout()) {
            RecyclerView.LayoutManager layoutManager = selFriendView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager){
                ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
            }
        }
        selFriendView.setOnItemClickListener(this::onSelectedFriendClick);

        memberListView = findViewById(R.id.FriendListView);
        memberListView.setRole(role);
        memberListView.setOnFriendListener(new SelectGroupMemberAddListView.OnFriendSelectListener() {
            @Override
            public void onSelected(UserBean data) {
                // In role mode a tap only changes the role map, so only the button needs
                // recounting.
                if (roleSelectMode){
                    updateCommitButton();
                    return;
                }
                if (data.isSel()){
                    selFriendView.addSelected(data);

                    selFriendView.scrollToPosition(selFriendView.getAdapter().getItemCount()-1);
                } else {
                    // Removal matches on uid rather than object identity, and stops at the first
                    // match.
                    List<UserBean> selFriendList = selFriendView.getSelFriendData();
                    for (UserBean friendData : selFriendList) {
                        if (data.getUid() == friendData.getUid()) {
                            selFriendView.removeSelected(friendData);
                            break;
                        }
                    }
                }
                // Clearing a non-empty search fires onTextChanged, which schedules an
                // empty-keyword search. That search's delayed runnable then restores the strip or
                // the tip.
                if (searchEdit.getText().length() > 0) {
                    searchEdit.getText().clear();
                } else {
                    if (!selFriendView.getSelFriendData().isEmpty()) {
                        selFriendView.setVisibility(View.VISIBLE);
                        selFriendTip.setVisibility(View.GONE);
                    } else {
                        selFriendView.setVisibility(View.GONE);
                        selFriendTip.setVisibility(View.VISIBLE);
                    }
                }
                updateCommitButton();
            }
        });

        // Nothing is chosen yet, so the tip shows in place of the strip.
        selFriendView.setVisibility(View.GONE);
        selFriendTip.setVisibility(View.VISIBLE);
    }

    public void init() {
        // With the keyword still empty, this first search fills the list with the unfiltered query
        // result.
        startSearch();

        AppExecutors.getInstance().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Page 1 with Integer.MAX_VALUE as the size reads every current member. Only their
                // user ids go to the list view, and that hand-off is posted back to the UI thread.
                List<GroupMemberBean> devices = dbManager.getDeviceDao()
                        .getMemberPage(groupId, 1, Integer.MAX_VALUE);
                List<Long> friendIds = new ArrayList<>();
                for (GroupMemberBean bean : devices) {
                    friendIds.add(bean.getUserId());
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        memberListView.setOldSelFriendIds(friendIds);
                    }
                });
            }
        });
    }

    public final void commit(List<UserBean> selFriendList) {
        // The first commit in an anonymous group with role 1 only enters role-selection mode. It
        // shows just the chosen users with role pickers, and the button stays disabled until each
        // of them has a role. The next click falls through to the request.
        if (groupAnonymous && role == 1 && !roleSelectMode){
            roleSelectMode = true;
            titleView.setText(R.string.str_choose_identity);
            searchIcon.setVisibility(View.GONE);
            searchEdit.setVisibility(View.GONE);

            updateCommitButton();

            selFriendView.setVisibility(View.GONE);
            selFriendTip.setVisibility(View.GONE);

            memberListView.setIndexBarVisibility(false);
            memberListView.setSelectRole(true);

            memberListView.setItems(selFriendView.getSelFriendData());

            return;
        }

        if (selFriendList == null || selFriendList.isEmpty()) {
            return;
        }

        List<Long> userIds = new ArrayList<>();

        // Names are quoted and joined by "、". For users A and B the loop gives "A" and then
        // "A"、"B". TextUtils.isEmpty checks the builder's length, so no separator comes before the
        // first name.
        StringBuilder userNames = new StringBuilder();
        for (int i = 0; i < selFriendList.size(); i++){
            UserBean userBean = selFriendList.get(i);
            userIds.add(userBean.getUid());
            if (!TextUtils.isEmpty(userNames)){
                userNames.append("、");
            }
            userNames.append("\"").append(userBean.getName()).append("\"");
        }

        if (userIds.isEmpty()){
            return;
        }

        final boolean anonymous = groupAnonymous;

        // The role map gathered by the list view during role selection is sent with the ids. In
        // onBusinessResult, the local save and the finish run after the superclass has handled the
        // response.
        GroupApi.getInstance().addMembers(accountName, String.valueOf(groupId), userIds, memberListView.getSelUserRoleMap(), anonymous,
                new DefaultNetCallback(context, true) {

                    @Override
                    public void onBusinessResult(int requestId, String refId, String response, long errCode, String errMsg) {
                        super.onBusinessResult(requestId, refId, response, errCode, errMsg);
                        saveNewMembers(userIds, userNames.toString());
                        finish();
                    }
                });
    }

    /**
     * A tap on a chip in the strip deselects that user in both the strip and the list. The strip
     * or the tip is then shown, depending on whether anything is left.
     */
    public final void onSelectedFriendClick(UserBean bean) {
        selFriendView.removeSelected(bean);

        memberListView.removeSelected(bean);

        if (selFriendView.getSelFriendData().size() > 0) {
            selFriendView.setVisibility(View.VISIBLE);
            selFriendTip.setVisibility(View.GONE);
        } else {
            selFriendView.setVisibility(View.GONE);
            selFriendTip.setVisibility(View.VISIBLE);
        }
        updateCommitButton();
    }

    // Debounces keyword input: the search runs once typing pauses
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UI_UPDATE_SEARCH) {
                startSearch();
            }
        }
    };

    /**
     * This is only the Message.what id that the handler and the text watcher use to find the
     * debounce message.
     */
    private static final int UI_UPDATE_SEARCH = 555;

    /**
     * A single thread runs searches one at a time in submission order. A newer search waits behind
     * an older one instead of interrupting it.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public KeywordSearchTask searchTask;
    public String keyword = "";

    /**
     * Cancelling only flags the previous task, and the keyword is captured into the new one at
     * creation. Typing "a" and then "ab" gives two tasks, and only the one for "ab" may update the
     * list.
     */
    private void startSearch() {
        if (searchTask != null) {
            searchTask.cancel();
        }
        searchTask = new KeywordSearchTask(keyword);
        executor.execute(searchTask);
    }

    /**
     * Cancellation is checked once, after the query returns. A cancelled task still runs its
     * database query but posts nothing to the UI.
     */
    public class KeywordSearchTask implements Runnable {
        public boolean cancelled;
        public final String keyword;

        public KeywordSearchTask(String keyword) {
            this.keyword = keyword;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            try {
                // Integer.MAX_VALUE as the last argument applies no practical cap to the number of
                // rows returned.
                List<UserBean> sessions = dbManager.getSessionDao()
                        .queryUsers(keyword, null, false, true, true, Integer.MAX_VALUE);
                if (cancelled){
                    return;
                }
                runOnUiThread(() -> {
                // This second guard on the UI thread drops stale results that slipped past the
                // cancel flag. If a task for "a" finishes after the field reads "ab", it is
                // ignored.
                if (Objects.equals(keyword, searchEdit.getText().toString())) {

                    memberListView.setItems(sessions);

                    // After a 100 ms delay, the activity's current keyword is read, not the
                    // task's. The strip or tip is restored only when no search text is present.
                    searchEdit.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (TextUtils.isEmpty(SelectGroupMemberAddActivity.this.keyword)) {
                                if (!selFriendView.getSelFriendData().isEmpty()) {
                                    selFriendView.setVisibility(View.VISIBLE);
                                    selFriendTip.setVisibility(View.GONE);
                                } else {
                                    selFriendView.setVisibility(View.GONE);
                                    selFriendTip.setVisibility(View.VISIBLE);
                                }
                            }

                            // An empty result makes the list INVISIBLE rather than GONE, so it
                            // keeps its layout space.
                            memberListView.setVisibility(sessions.isEmpty() ? View.INVISIBLE : View.VISIBLE);
                        }
                    }, 100);
                }
                });
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The field must be focusable and focused before the input method is asked to show the
     * keyboard. A null service is skipped.
     */
    public void showSoftInput(EditText searchEdit) {
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();

        InputMethodManager inputManager = (InputMethodManager)
                searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.showSoftInput(searchEdit, 0);
        }
    }


    /**
     * This launcher writes the two extras that onCreate reads back. Both key strings must stay in
     * step with onCreate.
     */
    public static void start(Activity activity, long groupId, int role) {
        Intent intent = new Intent(activity, SelectGroupMemberAddActivity.class);
        intent.putExtra("KEY_GROUP_MEMBER_DATA", groupId);
        intent.putExtra("KEY_GROUP_ROLE", role);
        activity.startActivity(intent);
    }

    public boolean groupAnonymous = false;
    /**
     * roleSelectMode is set by commit and cleared by handleBackPressed. It switches the meaning of
     * list taps and the rule for enabling the commit button.
     */
    public boolean roleSelectMode = false;

    /**
     * In role mode, the button is enabled only when the role map has one entry per chosen user;
     * with 3 chosen and 2 roles set, it stays disabled. Otherwise any selection enables it, and
     * the label shows the count, such as "Confirm(2)" with the localized word.
     */
    private void updateCommitButton() {
        final int count = selFriendView.getSelFriendData().size();
        if (roleSelectMode) {
            boolean enable = count == memberListView.getSelUserRoleMap().size();
            commitView.setEnabled(enable);

            // 设置文字颜色
            int textColor = enable ? getResources().getColor(R.color.colorPrimaryDark) :
                    getResources().getColor(R.color.colorBlack33_61);
            commitView.setTextColor(textColor);

            // In role mode the label drops the count and uses the completion string.
            commitView.setText(R.string.common_complete);
        } else {
            boolean enable = count > 0;
            commitView.setEnabled(enable);

            // 设置文字颜色
            int textColor = enable ? getResources().getColor(R.color.colorPrimaryDark) :
                    getResources().getColor(R.color.colorBlack33_61);
            commitView.setTextColor(textColor);

            commitView.setText(String.format(Locale.getDefault(), "%s(%d)",
                    getString(R.string.common_confirm), count));
        }
    }

    /**
     * The groupAnonymous parameter shadows the field; saveNewMembers passes its needReview value
     * here and the group admin id as toId. When true, code "18" is sent to that one user.
     * Otherwise a type-1 GroupEvent, listing the inviter and invitees, is serialized to JSON and
     * sent to the group.
     */
    public final void sendInviteMessages(boolean groupAnonymous, long toId, List<Long> userIds, String userNames) {
        String code;
        Payload.EvdenexMsg.TargetType targetType;
        long targetId;
        if (groupAnonymous) {
            code = "18";
            targetId = toId;
            targetType = Payload.EvdenexMsg.TargetType.ToUser;
        } else {
            GroupEvent groupEvent = new GroupEvent();
            groupEvent.setType(1);
            groupEvent.setInviterId(selfUid);
            groupEvent.setBeInviterIdForLong(userIds);
            JsonConverter jsonConverter = new JsonConverter();
            code = jsonConverter.toJson(groupEvent);
            targetId = groupId;
            targetType = Payload.EvdenexMsg.TargetType.ToGroup;
        }

        Payload.EvdenexMsg.Builder builder = Payload.EvdenexMsg.newBuilder();
        builder.setTargetId(targetId);
        builder.setSourceId(selfUid);
        builder.setSourceGroupId(groupId);
        builder.setTargetType(targetType);

        // Both halves of the session id come from one generator, so they belong to the same id.
        SessionIdGenerator sessionIdGenerator = SessionIdGenerator.create();
        builder.setSessionIdLeast(sessionIdGenerator.getLeast());
        builder.setSessionIdMost(sessionIdGenerator.getMost());

        builder.setTimeStamp(System.currentTimeMillis());
        builder.setPayloadType(Payload.EvdenexMsg.PayloadType.Notice);

        // The builder is built only after forwarding, and the local record copies its fields from
        // that built message.
        MessageSender.forwardMessage(code, builder, null);


        Payload.EvdenexMsg sourceMsg = builder.build();
        // The local event record uses the group id as its target, type 2 and a freshly generated
        // session id string. Its text is the invite line with the quoted names, plus the review
        // suffix when the flag is set.
        EvdenexMsgBean msgBean = new EvdenexMsgBean();
        msgBean.setMsgId(sourceMsg.getSessionIdLeast());
        msgBean.setTargetid(sourceMsg.getSourceGroupId());
        msgBean.setSourceid(sourceMsg.getSourceId());
        msgBean.setSourcegroupid(sourceMsg.getSourceGroupId());
        msgBean.setTargettype(2);
        msgBean.setSessionid(SessionIdGenerator.create().toString());
        msgBean.setTimestamp(sourceMsg.getTimeStamp());
        msgBean.setPayloadtype(sourceMsg.getPayloadTypeValue());
        msgBean.setMessagetype(IMessage.MessageType.EVENT.ordinal());
        msgBean.setText(getString(R.string.str_invite_join_event_txt, userNames)
                + (groupAnonymous ? getString(R.string.str_be_invite_join_event_wait_review_txt) : ""));
        msgBean.setMessagestatus(IMessage.MessageStatus.SEND_SUCCEED.ordinal());
        msgBean.setTimestring(sourceMsg.getTimeStamp());

        dbManager.getChatDao().saveMessage(msgBean);

        // The first broadcast announces the saved message with its session, source, target and
        // type. The uprecent broadcast follows once the recent-chat row for the group is saved.
        Intent msgEndIntent = new Intent("net.evdenex.im.msgservice.text_end");
        msgEndIntent.putExtra("sessionId", msgBean.getSessionid());
        msgEndIntent.putExtra("sourceId", msgBean.getSourceid());
        msgEndIntent.putExtra("targetId", msgBean.getSourcegroupid());
        msgEndIntent.putExtra("targetType", msgBean.getTargettype());
        sendBroadcast(msgEndIntent);

        // 更新最近聊天会话
        RecentChatBean recentChatBean = new RecentChatBean(msgBean.getTargetid(), msgBean.getTargettype());
        dbManager.getGroupDao().saveRecentChat(recentChatBean);
        sendBroadcast(new Intent("net.evdenex.im.msgservice.uprecent"));

        // Without review, each invitee also gets a separate user-targeted notice with code "10"
        // and its own session id. The 50 ms sleep spaces these sends out, and it runs on the
        // background executor, so the UI thread is not blocked.
        if (!groupAnonymous) {
            for (long uid : userIds){
                Payload.EvdenexMsg.Builder sourceBuilder = Payload.EvdenexMsg.newBuilder();
                sourceBuilder.setTargetId(uid);
                sourceBuilder.setSourceId(selfUid);
                sourceBuilder.setSourceGroupId(groupId);
                sourceBuilder.setTargetType(Payload.EvdenexMsg.TargetType.ToUser);

                SessionIdGenerator sg = SessionIdGenerator.create();
                sourceBuilder.setSessionIdLeast(sg.getLeast());
                sourceBuilder.setSessionIdMost(sg.getMost());

                sourceBuilder.setTimeStamp(System.currentTimeMillis());
                sourceBuilder.setPayloadType(Payload.EvdenexMsg.PayloadType.Notice);

                MessageSender.forwardMessage("10", sourceBuilder, null);
                SystemClock.sleep(50);
            }
        }

        // This runs last, after the local save and every send have been issued.
        GroupBean.updateInitialName(groupId);
    }

    /**
     * oldSelList holds the ids just sent to addMembers. needReview is true only for an anonymous
     * group when the current user is not the admin.
     */
    public final void saveNewMembers(List<Long> oldSelList, String userNames) {
        long ownerId = dbManager.getMessageDao().getAdminUserId(groupId);
        boolean isOwner = selfUid == ownerId;
        boolean needReview = groupAnonymous && !isOwner;

        for (long u : oldSelList){
            // Users missing from the local database are skipped, so no member row is saved for
            // them.
            UserBean userBean = dbManager.getSessionDao().findUserByUid(u);
            if (userBean != null){
                GroupMemberBean memberBean = new GroupMemberBean();
                memberBean.setGroupId(groupId);
                memberBean.setUserId(u);
                memberBean.setNickName(userBean.getName());
                memberBean.setIcon(userBean.getIcon());
                // The state is 4 when review is needed and 1 otherwise.
                memberBean.setState(needReview ? 4 : 1);
                memberBean.setJoinTime(System.currentTimeMillis());
                memberBean.setGender(userBean.getGender());
                dbManager.getDeviceDao().saveMember(memberBean);
            }
        }

        // Sending runs off this thread because sendInviteMessages saves to the database,
        // broadcasts and sleeps between per-user sends.
        AppExecutors.getInstance().getBackgroundExecutor().execute(() -> sendInviteMessages(needReview, ownerId, oldSelList, userNames));
    }

    /**
     * The toolbar icon goes through the activity's OnBackPressedDispatcher, the same path the
     * system back action uses.
     */
    private void onBackClick(View v) {
        getOnBackPressedDispatcher().onBackPressed();
    }
}
