/*
 * Lets the user pick users from a searchable local list and then acts on the pick according to the
 * launch mode in the "KEY_TYPE" extra. By default it creates a group. Mode 2 adds contacts for the
 * sub-account, modes 3 and 5 save a visit-user or allow-view-tracks list on the server, and mode 4
 * hands the picks back to the caller. Each search-box change posts a delayed handler message, and
 * the handler queues a SearchTask on the single-thread executor; the task queries the database and
 * posts its results back to the main thread. Picks live in two views kept in step, the friend list
 * and the horizontal strip, and the strip's size drives the confirm button. In default mode with
 * the anonymous box ticked, the first confirm opens a role-picking phase and only the second
 * creates the group; back leaves that phase before it leaves the screen.
 */
package com.solrerel.voice.module.speaker.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseActivity;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.entity.GroupBean;
import com.solrerel.voice.entity.GroupEvent;
import com.solrerel.voice.entity.EvdenexMsgBean;
import com.solrerel.voice.entity.RecentChatBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.module.speaker.chat.GroupChatActivity;
import com.solrerel.voice.module.speaker.friend.SearchFriendActivity;
import com.solrerel.voice.module.speaker.group.view.GroupFriendListView;
import com.solrerel.voice.module.speaker.friend.view.SelFriendHorizontalView;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.network.Payload;
import com.solrerel.voice.util.AppUtils;
import com.solrerel.voice.util.MessageSender;
import com.solrerel.voice.view.DialogIOSAlert;
import com.solrerel.voice.view.EmptyView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.evdenex.imui.msglist.commons.models.IMessage;

import unnamed.JsonConverter;
import unnamed.AppExecutors;
import unnamed.SessionIdGenerator;
import unnamed.GroupApi;
import unnamed.Logger3;
import unnamed.JsonUtil;
import unnamed.UserApi;
import unnamed.JsonMap;

public class GroupSelectFriendActivity extends BaseSwipeBackActivity {

    private TextView titleView;
    private EditText searchEdit;
    private ImageView searchIcon;
    private ImageView selectAllIcon;
    private ConstraintLayout selectAllLayout;
    private TextView selFriendTip;
    private SelFriendHorizontalView selFriendView;
    private CheckBox anonymousCheck;
    private TextView commitView;
    private EmptyView emptyView;
    private GroupFriendListView friendListView;
    /**
     * Several checks compare it numerically (type > 0, type > 1), so the absent value -1 counts as
     * the default group-creation mode.
     */
    private int type = -1; // launch mode read from "KEY_TYPE"
    /**
     * Set in onCreate to the sub-account database when the sub-account theme is on and the mode is
     * not 2, otherwise to the default one. Every search, message save and recent-chat save below
     * goes through it.
     */
    private DBManager dbManager;
    private String token;
    /**
     * Used as the inviter and as the source id of every invite message.
     */
    private long selfUid;
    /**
     * The most recently queued search, kept so that the next search or leaving the screen can
     * cancel it.
     */
    private SearchTask searchTask;
    /**
     * Keyword for the next search, updated on every text change, so a search restarted from back
     * handling uses the current text.
     */
    private String searchKeyword = "";
    /**
     * Single thread, so searches never overlap; it is shut down when leaving through
     * handleBackPressed or when the activity is destroyed.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * True during the anonymous role-picking phase started by confirmSelection. It changes what a
     * list tap does, the confirm-button rule and back handling.
     */
    private boolean selectingRole = false;
    /**
     * Only mode 2 fills it, in onCreate; every search passes it to queryUsers.
     */
    private final List<Long> friendIds = new ArrayList<>();
    /**
     * Uid from "KEY_DATA_USER_ID", or -1 when absent. Only values above 0 count as a preset
     * member, who joins the group without being in the strip.
     */
    private long presetUserId;

    /**
     * Default mode (type -1): pick users and create a group.
     */
    public static void startDefault(Activity activity) {
        Intent i = new Intent(activity, GroupSelectFriendActivity.class);
        activity.startActivity(i);
    }

    /**
     * Default mode with a preset member, who is added on top of the picks and lowers the minimum
     * pick count to one.
     */
    public static void startWithUserId(Activity activity, long uid) {
        Intent i = new Intent(activity, GroupSelectFriendActivity.class);
        i.putExtra("KEY_DATA_USER_ID", uid);
        activity.startActivity(i);
    }

    /**
     * Mode 3: the views are built only after the server's current visit-user ids arrive, and those
     * ids start out selected.
     */
    public static void startWithType3(Activity activity) {
        Intent i = new Intent(activity, GroupSelectFriendActivity.class);
        i.putExtra("KEY_TYPE", 3);
        activity.startActivity(i);
    }

    /**
     * Mode 5: same as mode 3, but with the allow-view-tracks list.
     */
    public static void startWithType5(Activity activity) {
        Intent i = new Intent(activity, GroupSelectFriendActivity.class);
        i.putExtra("KEY_TYPE", 5);
        activity.startActivity(i);
    }

    /**
     * Mode 4: the given users start selected, and the final pick comes back under "selected_users"
     * with RESULT_OK. initData casts the extra back to ArrayList, so the list passed here must be
     * an ArrayList.
     */
    public static void startForResult(BaseActivity activity, List<UserBean> selFriend, int requestCode) {
        Intent i = new Intent(activity, GroupSelectFriendActivity.class);
        i.putExtra("KEY_TYPE", 4);
        i.putExtra("selected_users", (Serializable) selFriend);
        activity.startActivityForVfResult(i, requestCode);
    }

    /**
     * Mode 2: the sub-account picks users from the main account's data to add as contacts.
     */
    public static void startWithType2(Activity activity) {
        Intent i = new Intent(activity, GroupSelectFriendActivity.class);
        i.putExtra("KEY_TYPE", 2);
        activity.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_select_friend);
        setBackPressEnabled(true);
        setHideKeyboardOnTouch(true);
        type = getIntent().getIntExtra("KEY_TYPE", -1);
        // Mode 2 reads the sub-account's own database through a local DBManager, whatever the
        // theme. It collects every stored user (page 1, page size Integer.MAX_VALUE) plus the
        // sub-account itself.
        if (type == 2) {
            DBManager dbManager = new DBManager(context, SubAccountActivity.Companion.getCurrentUser().getId());
            List<UserBean>  beans = dbManager.getSessionDao().loadUserPage(1, Integer.MAX_VALUE);
            for(UserBean bean : beans) {
                friendIds.add(bean.getUid());
            }
            friendIds.add(SubAccountActivity.Companion.getCurrentUser().getUid());
        }
        // Mode 2 always takes the else branch, so its searches, token and selfUid come from the
        // main account.
        if (isSubAccountTheme && type != 2) {
            dbManager = new DBManager(context, SubAccountActivity.Companion.getCurrentUser().getId());
            token = SubAccountActivity.Companion.getToken();
            selfUid = SubAccountActivity.Companion.getCurrentUser().getUid();
        } else {
            dbManager = new DBManager(context);
            token = EvdenexIMApp.getInstance().token;
            selfUid = EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong();
        }
        presetUserId = getIntent().getLongExtra("KEY_DATA_USER_ID", -1);

        // Modes 3 and 5 build their views only inside the network callback, so view fields such as
        // selFriendView stay null until the reply arrives.
        if (type == 3) {
            loadFriendIdsForType3();
        } else if (type == 5) {
            loadFriendIdsForType5();
        } else {
            initViews();
            initData();
        }

    }

    private void onBackClick(View v) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    private void onSearchIconClick(View v) {
        v.setVisibility(View.GONE);
        searchEdit.setVisibility(View.VISIBLE);
        focusAndShowKeyboard(searchEdit);
    }

    private void onClearClick(View v) {
        searchEdit.setText("");
    }

    private void onCommitClick(View v) {
        // Covers the window in modes 3 and 5 before the server reply has built the views.
        if (selFriendView == null) {
            return;
        }
        List<UserBean> beans = selFriendView.getSelFriendData();
        beans.toString();
        // Modes 3 and 5 send the list's selected ids, because their strip is collapsed and seeded
        // with placeholder users. The other modes act on the strip's users.
        switch (type) {
            case 4:
                Intent intent = new Intent();
                intent.putExtra("selected_users", (Serializable) beans);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case 5:
                removeSelectedFriends(friendListView.getSelFriendIds());
                break;
            case 3:
                addSelectedFriends(friendListView.getSelFriendIds());
                break;
            case 2:
                addContacts(beans);
                break;
            default:
                confirmSelection(beans);
                break;
        }
    }

    /**
     * Runs when a user in the strip is tapped. It drops them from both views, then refreshes the
     * select-all icon, the strip/tip swap and the confirm button, the same way a list tap does.
     */
    private void onSelFriendRemoved(UserBean bean) {
        selFriendView.removeSelected(bean);
        friendListView.unselectFriend(bean);
        boolean selectAll = friendListView.isAllSelected();
        selectAllIcon.setSelected(selectAll);
        if (selectAll) {
            selectAllIcon.setImageResource(R.drawable.sel_icon);
        } else {
            selectAllIcon.setImageResource(R.drawable.unsel_icon);
        }
        if (selFriendView.getSelFriendData().size() > 0) {
            selFriendView.setVisibility(View.VISIBLE);
            selFriendTip.setVisibility(View.GONE);
        } else {
            selFriendView.setVisibility(View.GONE);
            selFriendTip.setVisibility(View.VISIBLE);
        }
        updateConfirmButton();
    }

    private void onFriendItemClick(UserBean bean) {
        // In role mode the tap is handled inside the list; only the confirm button is rechecked,
        // because it depends on the role map's size.
        if (selectingRole) {
            updateConfirmButton();
            return;
        }
        List<UserBean> selFriend = selFriendView.getSelFriendData();
        boolean isTherePresentInSelFriend = false;
        // bean.isSel() is read as the state after the tap. A selected user is appended unless the
        // strip already holds that uid, so duplicates are skipped. An unselected user is removed
        // by uid, because the strip may hold a different object for it, such as a mode 3 or 5
        // placeholder.
        if (bean.isSel()) {
            for (UserBean uBean : selFriend) {
                if (bean.getUid() == uBean.getUid()) {
                    isTherePresentInSelFriend = true;
                    break;
                }
            }
            if (!isTherePresentInSelFriend) {
                selFriendView.addSelected(bean);
                RecyclerView rv = selFriendView;
                // Keeps the newly appended last item in view.
                rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
            }
        } else {
            for (UserBean uBean : selFriend) {
                if (bean.getUid() == uBean.getUid()) {
                    selFriendView.removeSelected(uBean);
                    break;
                }
            }
        }

        // Clearing a non-empty search fires onTextChanged and an empty-keyword search, whose
        // applyResults refreshes the select-all icon and the strip. With an empty box that refresh
        // is done here directly.
        if (searchEdit.getText().length() > 0) {
            searchEdit.getText().clear();
        } else {
            boolean selectAll = friendListView.isAllSelected();
            selectAllIcon.setSelected(selectAll);
            if (selectAll) {
                selectAllIcon.setImageResource(R.drawable.sel_icon);
            } else {
                selectAllIcon.setImageResource(R.drawable.unsel_icon);
            }

            if (!selFriendView.getSelFriendData().isEmpty()) {
                selFriendView.setVisibility(View.VISIBLE);
                selFriendTip.setVisibility(View.GONE);
            } else {
                selFriendView.setVisibility(View.GONE);
                selFriendTip.setVisibility(View.VISIBLE);
            }
        }
        updateConfirmButton();
    }

    private void onSelectAllLayoutClick(View v) {
        // The icon's selected flag holds the select-all state; it is flipped first and then pushed
        // to the list.
        selectAllIcon.setSelected(!selectAllIcon.isSelected());
        friendListView.setSelectAll(selectAllIcon.isSelected());
        if (selectAllIcon.isSelected()) {
            selectAllIcon.setImageResource(R.drawable.sel_icon);
        } else {
            selectAllIcon.setImageResource(R.drawable.unsel_icon);
        }
    }

    private void onSelectAllIconClick(View v) {
        // Same toggle as onSelectAllLayoutClick, for taps on the icon itself.
        selectAllIcon.setSelected(!selectAllIcon.isSelected());
        friendListView.setSelectAll(selectAllIcon.isSelected());
        if (selectAllIcon.isSelected()) {
            selectAllIcon.setImageResource(R.drawable.sel_icon);
        } else {
            selectAllIcon.setImageResource(R.drawable.unsel_icon);
        }
    }

    private void onEmptyClick(View v) {
        // The empty view shows only when an unfiltered search finds no users; tapping it opens the
        // user search screen.
        SearchFriendActivity.launch((Activity) context);
    }

    @Override
    public void handleBackPressed() {
        // Leaving the role phase restores the picking UI and reruns the search, because the role
        // phase replaced the list data with only the chosen members.
        if (selectingRole) {
            selectingRole = false;

            titleView.setText(R.string.nav_select_friend);
            searchIcon.setVisibility(View.VISIBLE);
            searchEdit.setVisibility(View.GONE);

            updateConfirmButton();
            selFriendView.setVisibility(View.VISIBLE);
            selFriendTip.setVisibility(View.GONE);
            selectAllLayout.setVisibility(View.VISIBLE);

            friendListView.setIndexBarVisibility(true);
            friendListView.setSelectRole(false);
            startSearchTask();
        } else {
            // Otherwise the pending search message and the current task are cancelled, and the
            // executor is stopped before finishing.
            if (handler.hasMessages(0x22b)) {
                handler.removeMessages(0x22b);
            }
            if (searchTask != null) {
                searchTask.cancel();
            }
            executor.shutdown();
            finish();
        }
    }

    /**
     * One query for one keyword. run() executes on the executor thread, and all view work is
     * posted to searchEdit's main-thread queue. cancel() is called from the main thread.
     */
    private final class SearchTask implements Runnable {
        private final String keyword;
        private boolean cancelled;

        SearchTask(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public void run() {
            try {
                // The boolean before the limit is true only in default mode. Integer.MAX_VALUE
                // loads every match.
                List<UserBean> users = dbManager.getSessionDao().queryUsers(keyword, friendIds, false, true, type == -1, Integer.MAX_VALUE);
                // Checked again after the slow query, so a search replaced meanwhile posts
                // nothing.
                if (cancelled) {
                    return;
                }
                searchEdit.post(() -> {
                    // drop results whose keyword no longer matches the search box
                    if (cancelled || !Objects.equals(keyword, searchEdit.getText().toString())) {
                        return;
                    }

                    // applyResults reads isAllSelected from the list, so the list gets the data
                    // first; applyResults follows as a second post 100 ms later.
                    friendListView.setFriendData(users, presetUserId);
                    searchEdit.postDelayed(() -> applyResults(users), 100);
                });


            } catch (Exception e) {
                // A failed query is only logged, so after a text change the hidden views stay
                // hidden.
                Logger3.log(e.toString());
            }
        }

        private void applyResults(List<UserBean> users) {

            // The strip, the tip and select-all appear only for the unfiltered list. A filtered
            // list always hides select-all.
            if (TextUtils.isEmpty(keyword)) {
                if (!selFriendView.getSelFriendData().isEmpty()) {
                    selFriendView.setVisibility(View.VISIBLE);
                    selFriendTip.setVisibility(View.GONE);
                } else {
                    selFriendView.setVisibility(View.GONE);
                    selFriendTip.setVisibility(View.VISIBLE);
                }
                selectAllLayout.setVisibility(users.isEmpty() ? View.GONE : View.VISIBLE);
                boolean selectAll = friendListView.isAllSelected();
                selectAllIcon.setSelected(selectAll);
                if (selectAll) {
                    selectAllIcon.setImageResource(R.drawable.sel_icon);
                } else {
                    selectAllIcon.setImageResource(R.drawable.unsel_icon);
                }
            } else {
                selectAllLayout.setVisibility(View.GONE);
            }
            // An empty keyword with no users shows the empty view. A keyword with no match leaves
            // the list INVISIBLE and the empty view gone, so a miss shows blank space rather than
            // the prompt.
            if (users.isEmpty() && TextUtils.isEmpty(keyword)) {
                friendListView.setVisibility(View.GONE);
                selFriendTip.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                friendListView.setVisibility(users.isEmpty() ? View.INVISIBLE : View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }

        void cancel() {
            cancelled = true;
        }
    }

    private void loadFriendIdsForType5() {
        // Mode 5: builds the views and starts the first search, then marks the returned ids. The
        // strip gets placeholder UserBeans carrying only the uid, which count toward the confirm
        // button. A payload without "id" selects nothing.
        UserApi.getInstance().getAllowViewTracks(new DefaultNetCallback(context, true) {
            @Override
            public void onBusinessResult(int code, String message, String desc, long serverTimestamp, String payload) {
                initViews();
                initData();
                JsonMap response = JsonUtil.parseMap(payload);
                if (response.containsKey("id")) {
                    List<Long> ids = response.getArray("id").toList(Long.class);
                    for (Long uid : ids) {
                        selFriendView.addSelected(new UserBean(uid, "", ""));
                    }
                    friendListView.setSelFriendIds(ids);
                }
            }
        });
    }

    private void loadFriendIdsForType3() {
        // Mode 3: the same flow as loadFriendIdsForType5, with the visit-user list.
        UserApi.getInstance().getVisitUser(new DefaultNetCallback(context, true) {
            @Override
            public void onBusinessResult(int code, String message, String desc, long serverTimestamp, String payload) {
                initViews();
                initData();
                JsonMap response = JsonUtil.parseMap(payload);
                if (response.containsKey("id")) {
                    List<Long> ids = response.getArray("id").toList(Long.class);
                    for (Long uid : ids) {
                        selFriendView.addSelected(new UserBean(uid, "", ""));
                    }
                    friendListView.setSelFriendIds(ids);
                }
            }
        });
    }

    public void initData() {
        // The first search uses the current keyword, which is empty at start.
        startSearchTask();

        // In mode 4 the caller's users are passed to the list by uid as earlier picks.
        if (type == 4) {
            Object selFriendData = getIntent().getSerializableExtra("selected_users");
            if (selFriendData != null) {
                ArrayList<Long> selFriendIds = new ArrayList<>();
                for (UserBean bean : (ArrayList<UserBean>) selFriendData) {
                    selFriendIds.add(bean.getUid());
                }
                friendListView.setPrevSelFriendIds(selFriendIds);
            }
        }
    }

    private void confirmSelection(List<UserBean> selFriend) {
        boolean isAnonymous = anonymousCheck.isChecked();
        // With the anonymous box ticked, the first call only enters the role phase. The next call,
        // with selectingRole true, falls through and creates the group.
        if (isAnonymous && !selectingRole) {
            selectingRole = true;

            titleView.setText(R.string.str_choose_identity);
            searchIcon.setVisibility(View.GONE);
            searchEdit.setVisibility(View.GONE);

            updateConfirmButton();
            selFriendView.setVisibility(View.GONE);
            selFriendTip.setVisibility(View.GONE);
            selectAllLayout.setVisibility(View.GONE);

            friendListView.setIndexBarVisibility(false);
            friendListView.setSelectRole(true);

            // The role list holds only the strip's users plus the preset member, if the database
            // finds them, so each member can be given a role.
            List<UserBean> data = new ArrayList<>(selFriendView.getSelFriendData());
            if (presetUserId > 0) {
                UserBean curUserData = dbManager.getSessionDao().findUserByUid(presetUserId);
                if (null != curUserData) {
                    data.add(curUserData);
                }
            }

            friendListView.setFriendData(data, presetUserId);
            return;
        }
        // ids and names start with the preset member, followed by the strip's users in order.
        // Example: preset Ann with picks Bo and Cy gives their three uids and the text
        // "Ann"、"Bo"、"Cy", each name in double quotes.
        List<Long> ids = new ArrayList<>();
        StringBuilder names = new StringBuilder();
        if (presetUserId > 0) {
            UserBean curUserData = dbManager.getSessionDao().findUserByUid(presetUserId);
            if (null != curUserData) {
                ids.add(curUserData.getUid());
                names.append("\"").append(curUserData.getName()).append("\"");
            }
        }
        for (int i = 0; i < selFriend.size(); i++) {
            UserBean bean = selFriend.get(i);
            ids.add(bean.getUid());
            // The separator goes before every name except the first, judged by whether the builder
            // is still empty.
            if (!TextUtils.isEmpty(names)) {
                names.append("、");
            }
            names.append("\"").append(bean.getName()).append("\"");
        }

        // No group is created when there is neither a preset member nor any pick.
        if (ids.isEmpty()) {
            return;
        }
        // The role map is sent even when not anonymous; isAnonymous is the check box state read at
        // the top.
        GroupApi.getInstance().createGroup(token, "", "", ids, friendListView.getSelUserRoleMap(), isAnonymous, new DefaultNetCallback(context, true) {

            @Override
            public void onBusinessResult(int code, String message, String desc, long serverTimestamp, String payload) {
                super.onBusinessResult(code, message, desc, serverTimestamp, payload);
                GroupBean groupBean = JsonUtil.parseObject(payload, GroupBean.class);
                // Invites go out on a background executor with "10" as each invitee's notice
                // content. ids includes the preset member, so they are invited as well.
                sendInviteMessagesAsync("10", ids, groupBean.getgId(), names.toString());
                // Under the sub-account theme, a data notice of kind 4 is sent and the screen
                // closes after a delay. Otherwise the new group's chat opens and this screen
                // closes at once.
                if (isSubAccountTheme) {
                    MessageSender.sendDataNoticeWithoutId(context, 4, GroupSelectFriendActivity.this::finishDelayed);
                } else {
                    GroupChatActivity.launchFromContext(context, groupBean.getgId());
                    finish();
                }
            }
        });
    }

    private void finishDelayed(boolean success) {
        // Stays up 600 ms after a successful notice and 1500 ms otherwise, scheduled on
        // titleView's queue.
        titleView.postDelayed(this::finish, success ? 600L : 1500L);
    }

    private void removeSelectedFriends(List<Long> ids) {
        // Mode 5 commit: sends the list's selected ids as the new allow-view-tracks list and
        // closes on a business result.
        UserApi.getInstance().setAllowViewTracks(ids, new DefaultNetCallback(this.context, true) {
            @Override
            public void onBusinessResult(int code, String message, String desc, long serverTimestamp, String payload) {
                finish();
            }
        });
    }

    private void addSelectedFriends(List<Long> ids) {
        // Mode 3 commit: the same, with the visit-user list.
        UserApi.getInstance().setVisitUser(ids, new DefaultNetCallback(this.context, true) {
            @Override
            public void onBusinessResult(int code, String message, String desc, long serverTimestamp, String payload) {
                finish();
            }
        });
    }

    /**
     * Default mode needs at least two picks; a preset member or any of modes 2 to 5 needs one.
     * Example: default mode, no preset, one pick disables the button, and the label shows the
     * confirm text with "(1)".
     */
    private void updateConfirmButton() {
        int selectedCount = selFriendView.getSelFriendData().size();
        boolean canConfirm = selectedCount > 1;
        if (selectingRole) {
            // In the role phase every member needs a role entry: two picks plus a preset member
            // need a role map of size 3.
            int allUserCount = presetUserId > 0 ? selectedCount + 1 : selectedCount;
            canConfirm = allUserCount == friendListView.getSelUserRoleMap().size();
            commitView.setEnabled(canConfirm);
            commitView.setTextColor(canConfirm ? getResources().getColor(R.color.colorPrimaryDark) : getResources().getColor(R.color.colorBlack33_61));
            commitView.setText(R.string.common_complete);
            return;
        }
        if (presetUserId > 0) {
            canConfirm = selectedCount > 0;
        } else if (this.type > 1) {
            canConfirm = selectedCount > 0;
        }
        commitView.setEnabled(canConfirm);
        commitView.setTextColor(canConfirm ? getResources().getColor(R.color.colorPrimaryDark) : getResources().getColor(R.color.colorBlack33_61));
        commitView.setText(String.format(Locale.getDefault(), "%s(%d)", getString(R.string.common_confirm), selectedCount));
    }

    public void initViews() {
        titleView =  findViewById(R.id.tv_title);
        // Only mode 2 gets its own title; the other modes keep the layout's.
        if (type == 2) {
            titleView.setText(R.string.str_sel_main_account_friend);
        }
        ImageView backIcon =  findViewById(R.id.iv_back);
        searchEdit = findViewById(R.id.et_search_user);
        searchIcon =  findViewById(R.id.iv_search);
        ImageView clearIcon =  findViewById(R.id.iv_clear);
        backIcon.setOnClickListener(this::onBackClick);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Each keystroke replaces the pending message, so a search runs only once the text
                // has been left unchanged for the delay.
                if (handler.hasMessages(0x22b)) {
                    handler.removeMessages(0x22b);
                }
                searchKeyword = charSequence.toString();

                // All result views stay hidden until applyResults shows them again.
                selFriendView.setVisibility(View.GONE);
                selFriendTip.setVisibility(View.GONE);
                selectAllLayout.setVisibility(View.GONE);
                friendListView.setVisibility(View.GONE);

                // debounce the search by 200 ms
                handler.sendEmptyMessageDelayed(0x22b, 200);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        searchIcon.setOnClickListener(this::onSearchIconClick);
        clearIcon.setOnClickListener(this::onClearClick);

        commitView =  findViewById(R.id.tv_commit);
        commitView.setEnabled(false);
        commitView.setTextColor(getResources().getColor(R.color.colorBlack33_61));
        commitView.setOnClickListener(this::onCommitClick);

        selFriendTip =  findViewById(R.id.SelFriendHorizontalView_tip);
        selFriendView =  findViewById(R.id.SelFriendHorizontalView);

        // Turns the strip vertical when AppUtils reports a vertical layout.
        if (AppUtils.isVerticalLayout()) {
            RecyclerView.LayoutManager layoutManager = selFriendView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
            }
        }

        selFriendView.setOnItemClickListener(this::onSelFriendRemoved);

        friendListView =  findViewById(R.id.FriendListView);
        friendListView.setOnFriendListener(this::onFriendItemClick);

        selFriendView.setVisibility(View.GONE);
        selFriendTip.setVisibility(View.VISIBLE);

        selectAllIcon =  findViewById(R.id.iv_select_all);
        selectAllIcon.setSelected(false);
        selectAllLayout =  findViewById(R.id.ll_select_all);
        selectAllLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.tv_select_all).setOnClickListener(this::onSelectAllLayoutClick);
        selectAllIcon.setOnClickListener(this::onSelectAllIconClick);

        emptyView =  findViewById(R.id.emptyView);
        emptyView.setOnClickListener(this::onEmptyClick);
        emptyView.setTip(R.string.str_not_friend_txt);
        emptyView.setImage(R.drawable.no_user);

        // Modes 3 and 5 collapse the strip and its tip to zero height, so picks show only in the
        // list.
        if (type == 3 || type == 5) {
            selFriendView.getLayoutParams().height = 0;
            selFriendTip.getLayoutParams().height = 0;
        }

        anonymousCheck =  findViewById(R.id.cb_anonymous);
        ImageView anonymousHelpIcon =  findViewById(R.id.iv_anonymous_help);
        // The anonymous option shows only for a non-positive type outside the sub-account theme,
        // and is hidden whenever AppUtils reports it disabled.
        if (type > 0 || isSubAccountTheme) {
            anonymousCheck.setVisibility(View.GONE);
            anonymousHelpIcon.setVisibility(View.GONE);
        } else {
            anonymousCheck.setVisibility(View.VISIBLE);
            anonymousHelpIcon.setVisibility(View.VISIBLE);
            anonymousHelpIcon.setOnClickListener(this::onAnonymousHelpClick);
        }
        if (AppUtils.isAnonymousDisabled()) {
            anonymousCheck.setVisibility(View.GONE);
            anonymousHelpIcon.setVisibility(View.GONE);
        }
    }

    private void onAnonymousHelpClick(View v) {
        showAnonymousHelpDialog();
    }

    private void startSearchTask() {
        // The previous task is cancelled before the next is queued. The single thread runs tasks
        // in order, and a cancelled task skips its posting.
        if (searchTask != null)
            searchTask.cancel();
        searchTask = new SearchTask(searchKeyword);
        executor.execute(searchTask);
    }

    @Override
    public void onDestroy() {
        // Drops any pending search message before the activity goes away.
        handler.removeMessages(0x22b);
        executor.shutdown();
        super.onDestroy();
    }

    private void sendInviteMessages(List<Long> beInviterIds, long sendTo, String userNames, String noticeType) {

        // Runs on a worker thread because it sleeps. It sends one group notice carrying a
        // GroupEvent (type 1, inviter, invitees) as JSON, saves a local copy of it, and broadcasts
        // so the chat and the recent list refresh. Then it sends each invitee a user notice
        // carrying noticeType.
        GroupEvent event = new GroupEvent();
        event.setType(1);
        event.setInviterId(selfUid);
        event.setBeInviterIdForLong(beInviterIds);

        JsonConverter converter = new JsonConverter();
        String content = converter.toJson(event);

        Payload.EvdenexMsg.Builder builder = Payload.EvdenexMsg.newBuilder();

        builder.setTargetId(sendTo);
        builder.setSourceId(selfUid);
        builder.setSourceGroupId(sendTo);
        builder.setTargetType(Payload.EvdenexMsg.TargetType.ToGroup);

        SessionIdGenerator sessionIdGenerator = SessionIdGenerator.create();
        builder.setSessionIdLeast(sessionIdGenerator.getLeastBits());
        builder.setSessionIdMost(sessionIdGenerator.getMostBits());
        builder.setTimeStamp(System.currentTimeMillis());
        builder.setPayloadType(Payload.EvdenexMsg.PayloadType.Notice);
        MessageSender.forwardMessage(content, builder, null);

        // Built from the same builder that was just sent, so the stored copy has the same ids,
        // targets and timestamp.
        Payload.EvdenexMsg message = builder.build();

        EvdenexMsgBean msgBean = new EvdenexMsgBean();
        msgBean.setMsgId(message.getSessionIdLeast());
        msgBean.setTargetid(message.getTargetId());
        msgBean.setSourceid(message.getSourceId());
        msgBean.setSourcegroupid(message.getSourceGroupId());
        msgBean.setTargettype(message.getTargetTypeValue());

        // The stored session id comes from the generator whose ids were set on the outgoing
        // message; msgId takes the message's least bits.
        msgBean.setSessionid(sessionIdGenerator.toString());
        msgBean.setTimestamp(message.getTimeStamp());
        msgBean.setPayloadtype(message.getPayloadTypeValue());
        msgBean.setMessagetype(IMessage.MessageType.EVENT.ordinal());
        // The event text is formatted with the quoted, joined names from confirmSelection.
        msgBean.setText(getString(R.string.str_invite_join_event_txt, userNames));
        msgBean.setMessagestatus(IMessage.MessageStatus.SEND_SUCCEED.ordinal());
        msgBean.setTimestring(message.getTimeStamp());

        dbManager.getChatDao().saveMessage(msgBean);

        // Tells listeners that a message for this group session was stored.
        Intent msg = new Intent("net.evdenex.im.msgservice.text_end");
        msg.putExtra("sessionId", msgBean.getSessionid());
        msg.putExtra("sourceId", msgBean.getSourceid());
        msg.putExtra("targetId", msgBean.getSourcegroupid());
        msg.putExtra("targetType", msgBean.getTargettype());
        sendBroadcast(msg);

        // Records the group as a recent chat, keyed by the stored message's target id and type.
        RecentChatBean recentChatBean = new RecentChatBean(msgBean.getTargetid(), msgBean.getTargettype());
        dbManager.getGroupDao().saveRecentChat(recentChatBean);
        sendBroadcast(new Intent("net.evdenex.im.msgservice.uprecent"));


        // Each invitee gets a fresh builder and a new session id. The 50 ms pause after each send
        // blocks the thread, which is why sendInviteMessagesAsync runs this off the main thread.
        for (long uid : beInviterIds) {
            builder = Payload.EvdenexMsg.newBuilder();
            builder.setTargetId(uid);
            builder.setSourceId(selfUid);
            builder.setSourceGroupId(sendTo);
            builder.setTargetType(Payload.EvdenexMsg.TargetType.ToUser);

            sessionIdGenerator = SessionIdGenerator.create();
            builder.setSessionIdLeast(sessionIdGenerator.getLeastBits());
            builder.setSessionIdMost(sessionIdGenerator.getMostBits());
            builder.setTimeStamp(System.currentTimeMillis());
            builder.setPayloadType(Payload.EvdenexMsg.PayloadType.Notice);
            MessageSender.forwardMessage(noticeType, builder, null);
            SystemClock.sleep(50);
        }
    }

    private void sendInviteMessagesAsync(String noticeType, List<Long> beInviterIds, long sendTo, String userNames) {
        // Note the argument order differs from sendInviteMessages: noticeType comes first here.
        AppExecutors.getInstance().getExecutor().execute(() -> {
            sendInviteMessages(beInviterIds, sendTo, userNames, noticeType);
        });
    }

    private void showAnonymousHelpDialog() {
        new DialogIOSAlert(context)
                .setCancelable(true)
                .setTitleText(getString(R.string.str_anonymous_group_chat))
                .setMessageText(getString(R.string.str_anonymous_group_chat_help))
                .setMessageGravity(Gravity.CENTER)
                .setPositiveButton(getString(R.string.common_confirm), null)
                .showDialog();
    }

    public void focusAndShowKeyboard(EditText et) {
        // The view is made focusable first, because requestFocus fails on a view that cannot take
        // focus.
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
        InputMethodManager imm = (InputMethodManager) et.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(et, 0);
        }
    }


    private void addContacts(List<UserBean> selFriend) {
        // Mode 2 commit. friendUserIds is the list's toString form; for example, uids 12 and 34
        // give "[12, 34]".
        ArrayList<Long> ids = new ArrayList<>();
        for (UserBean bean : selFriend) {
            ids.add(bean.getUid());
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("token", SubAccountActivity.Companion.getToken());//请求参数
        params.put("friendUserIds", ids.toString());
        UserApi.getInstance().addMailFriend(
                params, new DefaultNetCallback(this, true) {
                    @Override
                    public void onBusinessResult(int code, String message, String desc, long serverTimestamp, String payload) {
                        // On success, the sub-account sends each added user a "0" notice. It then
                        // broadcasts a contact refresh and sends data notice kind 2, after which
                        // the screen closes with a delay.
                        for (Long uId : ids) {
                            MessageSender.sendMessage("0",
                                    SubAccountActivity.Companion.getCurrentUser().getUid(),
                                    uId, false, Payload.EvdenexMsg.PayloadType.Notice, null);
                        }
                        sendBroadcast(new Intent("net.evdenex.im.msgservice.upcontact"));
                        MessageSender.sendDataNoticeWithoutId(context, 2, GroupSelectFriendActivity.this::finishDelayed);
                    }
                });
    }

    /**
     * Runs on the main looper. 0x22b is the delayed-search message code shared by the text
     * watcher, back handling and onDestroy.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0x22b) {
                startSearchTask();
            }
        }
    };
}
