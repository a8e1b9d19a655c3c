/*
 * Lets the user pick members of a group and remove them from it. onCreate reads the group and
 * admin ids from the launching intent, opens a database manager for either the sub-account or the
 * main account, builds the views, loads the members and binds a network service. Each edit of the
 * search box posts a delayed handler message. When it fires, startSearch cancels the running
 * MemberSearchTask and queues a new one on a single-thread executor, which reads matching members
 * from the database and fills the list. Picked entries go into a horizontal strip of selected
 * users, and the confirm button shows their count. Confirming sends the removal request, then
 * updates the local database, stores and broadcasts a group notice, and sends a notice to each
 * removed user.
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
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.module.speaker.friend.view.SelFriendHorizontalView;
import com.solrerel.voice.module.speaker.group.view.SelectGroupMemberDelListView;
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
import unnamed.IconResolver;
import unnamed.JsonConverter;
import unnamed.Logger3;
import unnamed.SessionIdGenerator;

/**
 * Selection state lives in two places that must stay in step: memberListView marks entries as
 * selected, and selFriendView holds the chosen users that confirm acts on.
 */
public class SelectGroupMemberDelActivity extends BaseActivity {
    public EditText searchEdit;
    public TextView confirmButton;
    /**
     * Uid of the current account, taken from the sub-account or the main account in onCreate. It
     * is the source id of every notice sent after a removal.
     */
    public long selfUid;
    /**
     * Database manager for the same account that selfUid and accountName come from, so searches
     * and member updates stay in that account's data.
     */
    public DBManager dbManager;
    public TextView selFriendTip;
    public SelFriendHorizontalView selFriendView;
    /**
     * Holds the service only while it is bound: set on connect, cleared on disconnect.
     */
    public NetWorkerService netService;
    /**
     * Zero means no group id came with the intent, and onCreate then calls finish.
     */
    public long groupId = 0L;
    public long adminId = 0L;
    public SelectGroupMemberDelListView memberListView;
    /**
     * Token passed to GroupApi.removeMembers as the account of the request.
     */
    public String accountName;
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // 获取Binder引用并保存NetWorkerService的引用
            NetWorkerService.LocalBinder binder = (NetWorkerService.LocalBinder) service;
            netService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            netService = null;
        }
    };
    /**
     * A single thread runs search tasks one at a time, in the order they were queued. It is shut
     * down in onDestroy and in handleBackPressed.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * One search for a fixed keyword. It runs on the executor and writes its results into
     * memberListView.
     */
    public class MemberSearchTask implements Runnable {
        /**
         * Set by startSearch or teardown when a newer search replaces this one. It is checked
         * once, after the database query returns.
         */
        public boolean cancelled;
        public final String keyword;

        public MemberSearchTask(String keyword) {
            this.keyword = keyword;
            this.cancelled = false;
        }

        /**
         * Reads the activity's current searchKeyword, not this task's keyword. With an empty box
         * it shows the selection strip if anything is picked, and otherwise the tip. The list is
         * made INVISIBLE rather than GONE when there are no results.
         */
        public final void updateVisibility(List<UserBean> data) {
            if (TextUtils.isEmpty(searchKeyword)) {
                List<UserBean> selFriends = selFriendView.getSelFriendData();
                if (!selFriends.isEmpty()) {
                    selFriendView.setVisibility(View.VISIBLE);
                    selFriendTip.setVisibility(View.GONE);
                } else {
                    selFriendView.setVisibility(View.GONE);
                    selFriendTip.setVisibility(View.VISIBLE);
                }
            }
            memberListView.setVisibility(data.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            try {
                List<GroupMemberBean> dbData = dbManager.getDeviceDao().searchMembers(groupId, false, keyword);
                // A task that was replaced, or whose keyword no longer matches the box, stops
                // before touching the list. For example, a task for "ab" returns without effect
                // while the box reads "abc".
                if (cancelled) return;
                if (!Objects.equals(keyword, searchEdit.getText().toString())) return;
                List<UserBean> newData = new ArrayList<>();
                for (GroupMemberBean item : dbData) {
                    // A matching friend record is preferred so that the friend's alias is kept. If
                    // there is none, a UserBean is built from the group member row.
                    UserBean newModel = dbManager.getSessionDao().findUserByUidAndFriendFlag(item.getUserId(), true);
                    if (newModel == null) {
                        newModel = new UserBean();
                        newModel.setUid(item.getUserId());
                        newModel.setNickName(item.getNickName());
                        newModel.setAvatar(IconResolver.resolve(item.getIcon()));
                        newModel.setLetter(item.getLetter());
                    } else {
                        UserFriendBean userFriend = newModel.getUserFriend();
                        String aliasName = (userFriend == null) ? "" : userFriend.getAliasName();
                        // A friend with no alias shows the member's group nickname instead of the
                        // friend record's name.
                        if (TextUtils.isEmpty(aliasName)) {
                            newModel.setNickName(item.getNickName());
                        }
                    }
                    newData.add(newModel);
                }
                memberListView.setItems(newData);
                // Runs on the main thread 100 ms later, through the search box's handler.
                searchEdit.postDelayed(() -> updateVisibility(newData), 100);
            } catch (Exception e) {
                Logger3.log(e.toString());
            }
        }
    }

    /**
     * Latest text of the search box, updated on every change. startSearch builds each task from
     * it.
     */
    public String searchKeyword = "";
    /**
     * Runs on the main looper. Message 555 is the debounce token for searches and is removed on
     * each edit and on teardown.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 555) {
                // 延迟执行搜索
                startSearch();
            }
        }
    };
    /**
     * The most recently queued task. Only this one can be cancelled from outside.
     */
    public MemberSearchTask searchTask;


    /**
     * The extra keys must match the ones onCreate reads.
     */
    public static void start(Activity context, long groupId, long adminId) {
        Intent intent = new Intent(context, SelectGroupMemberDelActivity.class);
        intent.putExtra("KEY_GROUP_MEMBER_DATA", groupId);
        intent.putExtra("KEY_GROUP_ADMIN_ID", adminId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_group_member_del);
        setBackPressEnabled(true);
        initStatusBar(true);
        groupId = getIntent().getLongExtra("KEY_GROUP_MEMBER_DATA", 0L);
        if (groupId == 0L) {
            finish();
        }
        adminId = getIntent().getLongExtra("KEY_GROUP_ADMIN_ID", 0L);
        // isSubAccount comes from BaseActivity. It decides whose database, token and uid this
        // screen uses.
        if (isSubAccount) {
            SubAccountActivity.Companion sai = SubAccountActivity.Companion;
            dbManager = new DBManager(mContext, sai.getCurrentUser().getId());
            accountName = sai.getToken();
            selfUid = sai.getCurrentUser().getUid();
        } else {
            dbManager = new DBManager(mContext);
            accountName = EvdenexIMApp.getInstance().token;
            selfUid = EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong();
        }
        // Views must exist before initData, because its search and its callback both write to
        // memberListView.
        initView();
        initData();

        Intent intent = new Intent(this, NetWorkerService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending and running searches are stopped before the executor is shut down, so no new
        // search gets queued after it.
        handler.removeMessages(555);
        if (searchTask != null) {
            searchTask.cancel();
        }
        executor.shutdown();
        if (serviceConnection != null) unbindService(serviceConnection);
    }

    /**
     * Collects the uids and a display string of quoted names. For users A and B the string is
     * "A"、"B". An empty or null selection sends nothing.
     */
    public final void deleteMembers(final List<UserBean> data) {
        if (data == null || data.isEmpty()) return;
        final StringBuilder nameBuilder = new StringBuilder();
        final List<Long> ids = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            UserBean item = data.get(i);
            ids.add(item.getUid());
            // The separator goes only before the second and later names.
            if (!TextUtils.isEmpty(nameBuilder)) {
                nameBuilder.append("、");
            }
            nameBuilder.append("\"").append(item.getName()).append("\"");
        }
        if (ids.isEmpty()) return;
        // The group id is sent as a string. The result callback records the removal locally and
        // closes the screen.
        GroupApi.getInstance().removeMembers(accountName, groupId + "", ids, new DefaultNetCallback(mContext, true) {
            @Override
            public void onBusinessResult(int code, String desc, String log, long timestamp, String debugToast) {
                super.onBusinessResult(code, desc, log, timestamp, debugToast);
                notifyMembersRemoved(ids, nameBuilder.toString());
                finish();
            }
        });

    }

    /**
     * startSearch with the initial empty keyword loads the full member list. In parallel, every
     * member's user id is collected in the background and handed to memberListView.setData on the
     * UI thread, together with adminId.
     */
    public void initData() {
        startSearch();

        // 查询数据后更新界面
        AppExecutors.getInstance().getExecutor().execute(() -> {
            final List<GroupMemberBean> list = dbManager.getDeviceDao().searchMembers(groupId, false, null);
            SelectGroupMemberDelActivity.this.runOnUiThread(() -> {
                List<Long> adminIds = new ArrayList<>();
                for (GroupMemberBean member : list) {
                    adminIds.add(member.getUserId());
                }
                memberListView.setData(adminId, adminIds);
            });
        });
    }

    public void initView() {
        ImageView iv_back = findViewById(R.id.iv_back);
        searchEdit = findViewById(R.id.et_search_user);
        ImageView iv_search = findViewById(R.id.iv_search);
        ImageView iv_clear = findViewById(R.id.iv_clear);

        iv_back.setOnClickListener(v -> this.onBackClick(v));
        // Debounce: each edit cancels the pending message and posts a new one 200 ms later. Typing
        // "abc" quickly therefore searches only for "abc". The three views stay hidden until the
        // task's updateVisibility shows them again.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (handler.hasMessages(555)) {
                    handler.removeMessages(555);
                }
                searchKeyword = s.toString();
                selFriendView.setVisibility(View.GONE);
                selFriendTip.setVisibility(View.GONE);
                memberListView.setVisibility(View.GONE);
                handler.sendEmptyMessageDelayed(555, 200L);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search icon gives way to the edit box, which then gets focus and the
                // keyboard.
                v.setVisibility(View.GONE);
                searchEdit.setVisibility(View.VISIBLE);
                showKeyboard(searchEdit);
            }
        });

        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which reloads the full member list.
                searchEdit.setText("");
            }
        });

        confirmButton = findViewById(R.id.tv_commit);
        confirmButton.setVisibility(View.VISIBLE);
        // Disabled and greyed out until at least one member is picked.
        confirmButton.setEnabled(false);
        confirmButton.setTextColor(getResources().getColor(R.color.colorBlack33_61));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<UserBean> data = selFriendView.getSelFriendData();
                deleteMembers(data);
            }
        });
        selFriendTip = findViewById(R.id.SelFriendHorizontalView_tip);
        selFriendView = findViewById(R.id.SelFriendHorizontalView);
        selFriendView.setOnItemClickListener(selFriend -> {
            onSelFriendClick(selFriend);
        });
        memberListView = findViewById(R.id.FriendListView);

        // In vertical layout mode the selection strip scrolls vertically instead of horizontally.
        if (AppUtils.isVerticalLayout()) {
            RecyclerView.LayoutManager layoutManager = selFriendView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
            }
        }
        // isSel already holds the entry's new state. A deselected entry is matched by uid, because
        // the strip may hold a different object for the same user.
        memberListView.setOnFriendListener(new SelectGroupMemberDelListView.OnMemberSelectListener() {
            @Override
            public void onSelected(UserBean newData) {
                hideKeyboard(searchEdit);
                boolean selStatus = newData.isSel();
                if (!selStatus) {
                    for (UserBean item : selFriendView.getSelFriendData()) {
                        if (newData.getUid() == item.getUid()) {
                            selFriendView.removeSelected(item);
                            break;
                        }
                    }

                } else {
                    selFriendView.addSelected(newData);
                    // Scrolls to the end of the strip so the newly added user is visible.
                    selFriendView.scrollToPosition(selFriendView.getAdapter().getItemCount() - 1);
                }
                // 移除搜索的条目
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
                // 更新确定按钮样式
                int size = selFriendView.getSelFriendData().size();
                boolean isEnable = size > 0;
                confirmButton.setEnabled(isEnable);
                confirmButton.setTextColor(isEnable ? getResources().getColor(R.color.colorPrimaryDark) : getResources().getColor(R.color.colorBlack33_61));
                // The label carries the selection count, so picking two members shows the confirm
                // text followed by "(2)".
                confirmButton.setText(String.format(Locale.getDefault(), "%s(%d)", getString(R.string.common_confirm), size));
            }
        });
        selFriendView.setVisibility(View.GONE);
        selFriendTip.setVisibility(View.VISIBLE);
    }

    private void onBackClick(View view) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Removing a user from the strip also unmarks it in the list, so both views stay in step. The
     * button and tip are then updated the same way as in onSelected.
     */
    private void onSelFriendClick(UserBean selFriend) {
        hideKeyboard(searchEdit);
        selFriendView.removeSelected(selFriend);
        memberListView.removeSelected(selFriend);
        // 更新确定按钮样式
        int size = selFriendView.getSelFriendData().size();
        boolean isEnable = size > 0;
        if (size > 0) {
            selFriendView.setVisibility(View.VISIBLE);
            selFriendTip.setVisibility(View.GONE);
        } else {
            selFriendView.setVisibility(View.GONE);
            selFriendTip.setVisibility(View.VISIBLE);
        }
        confirmButton.setEnabled(isEnable);
        confirmButton.setTextColor(isEnable ? getResources().getColor(R.color.colorPrimaryDark) : getResources().getColor(R.color.colorBlack33_61));
        confirmButton.setText(String.format(Locale.getDefault(), "%s(%d)", getString(R.string.common_confirm), size));
    }

    /**
     * Cancels the previous task and queues a new one. With one thread, the new task waits until
     * any running query has finished.
     */
    public final void startSearch() {
        if (searchTask != null) {
            searchTask.cancel();
        }
        searchTask = new MemberSearchTask(searchKeyword);
        executor.execute(searchTask);
    }


    /**
     * Stops the pending debounce message and the current task, shuts the executor down and
     * finishes. onDestroy repeats the shutdown, and a second shutdown call has no further effect.
     */
    @Override
    public void handleBackPressed() {
        if (handler.hasMessages(555)) {
            handler.removeMessages(555);
        }
        if (searchTask != null) {
            searchTask.cancel();
        }
        executor.shutdown();
        finish();
    }

    /**
     * The view is made focusable first, because showSoftInput acts on the focused view.
     */
    public void showKeyboard(EditText v) {
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(v, 0);
        }
    }

    /**
     * Member states are updated on the callback's thread. Building, storing and sending the
     * notices happens on a background executor.
     */
    private void notifyMembersRemoved(final List<Long> ids, final String names) {
        // 同步数据库
        for (Long memberId : ids) {
            dbManager.getDeviceDao().setMemberState(groupId, memberId, 3);
        }
        AppExecutors.getInstance().getExecutor().execute(() -> {
            Payload.EvdenexMsg.Builder builder;
            Payload.EvdenexMsg msg;
            // 通知群成员
            {
                // 构建事件数据
                GroupEvent groupEvent = new GroupEvent();
                // Event body: self as the inviter and every removed uid, turned into JSON as the
                // notice payload.
                groupEvent.setType(2);
                groupEvent.setInviterId(selfUid);
                groupEvent.setBeInviterIdForLong(ids);
                String notify = new JsonConverter().toJson(groupEvent);

                // 构建协议数据
                builder = Payload.EvdenexMsg.newBuilder();
                builder.setTargetId(groupId);
                builder.setSourceId(selfUid);
                builder.setSourceGroupId(groupId);
                builder.setTargetType(Payload.EvdenexMsg.TargetType.ToGroup);
                // One generated id supplies both the least and the most half of the session id of
                // the group notice.
                SessionIdGenerator id = SessionIdGenerator.generate();
                builder.setSessionIdLeast(id.getLeast());
                builder.setSessionIdMost(id.getMost());
                builder.setTimeStamp(System.currentTimeMillis());
                builder.setPayloadType(Payload.EvdenexMsg.PayloadType.Notice);
                MessageSender.forwardMessage(notify, builder, null);
                // The message is built after forwarding, and the local record copies its target,
                // source, type and timestamp.
                msg = builder.build();
                // 构建本地数据并入库
                EvdenexMsgBean evdenexBean = new EvdenexMsgBean();
                // The local message id is the least half of the sent session id. The session id
                // column gets a freshly generated id instead.
                evdenexBean.setMsgId(msg.getSessionIdLeast());
                evdenexBean.setTargetid(msg.getTargetId());
                evdenexBean.setSourceid(msg.getSourceId());
                evdenexBean.setSourcegroupid(msg.getSourceGroupId());
                evdenexBean.setTargettype(msg.getTargetTypeValue());
                evdenexBean.setSessionid(SessionIdGenerator.generate().toString());
                evdenexBean.setTimestamp(msg.getTimeStamp());
                evdenexBean.setPayloadtype(msg.getPayloadTypeValue());
                evdenexBean.setMessagetype(IMessage.MessageType.EVENT.ordinal());
                // The stored event text is the string resource filled in with the quoted names
                // built in deleteMembers.
                evdenexBean.setText(SelectGroupMemberDelActivity.this.getString(R.string.str_shift_out_event_txt, names));
                evdenexBean.setMessagestatus(IMessage.MessageStatus.SEND_SUCCEED.ordinal());
                evdenexBean.setTimestring(msg.getTimeStamp());
                dbManager.getChatDao().saveMessage(evdenexBean);
                // 通知UI刷新
                Intent intentFriendBadge = new Intent("net.evdenex.im.msgservice.text_end");
                intentFriendBadge.putExtra("sessionId", evdenexBean.getSessionid());
                intentFriendBadge.putExtra("sourceId", evdenexBean.getSourceid());
                intentFriendBadge.putExtra("targetId", evdenexBean.getSourcegroupid());
                intentFriendBadge.putExtra("targetType", evdenexBean.getTargettype());
                sendBroadcast(intentFriendBadge);
                // Saves the group as a recent chat and then broadcasts that the recent list
                // changed.
                RecentChatBean recentUserBean = new RecentChatBean(evdenexBean.getTargetid(), evdenexBean.getTargettype());
                dbManager.getGroupDao().saveRecentChat(recentUserBean);
                sendBroadcast(new Intent("net.evdenex.im.msgservice.uprecent"));
            }

            // 通知被踢人
            for (long beInviterUid : ids) {
                Payload.EvdenexMsg.Builder builder9 = Payload.EvdenexMsg.newBuilder();
                builder9.setTargetId(beInviterUid);
                builder9.setSourceId(selfUid);
                builder9.setSourceGroupId(groupId);
                builder9.setTargetType(Payload.EvdenexMsg.TargetType.ToUser);
                SessionIdGenerator id1 = SessionIdGenerator.generate();
                builder9.setSessionIdLeast(id1.getLeast());
                builder9.setSessionIdMost(id1.getMost());
                builder9.setTimeStamp(System.currentTimeMillis());
                builder9.setPayloadType(Payload.EvdenexMsg.PayloadType.Notice);
                MessageSender.forwardMessage("11", builder9, null);
                SystemClock.sleep(50);
            }
            // Runs only after every per-user notice has been sent.
            GroupBean.updateInitialName(groupId);
        });
    }
}
