/*
 * Lists the groups of either the main account or the current sub-account; onCreate chooses between
 * them using isSubAccountTheme, which fixes the database, the token and the account type used for
 * every request. The list is loaded by fetchGroupList(0) on the first automatic refresh, on
 * pull-to-refresh, on every later resume and on the update broadcast; that call puts the parsed
 * groups into the list view and shows the empty view when there are none. fetchGroupList(1)
 * instead hands the groups to saveGroupsToDb, which rewrites the stored groups, user-group records
 * and members on a background thread. The broadcast receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.solrerel.voice.module.speaker.contact;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.entity.GroupBean;
import com.solrerel.voice.entity.GroupMemberBean;
import com.solrerel.voice.entity.UserGroupBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.module.speaker.chat.GroupChatActivity;
import com.solrerel.voice.module.speaker.contact.view.GroupListView;
import com.solrerel.voice.module.speaker.group.GroupInfoActivity;
import com.solrerel.voice.module.speaker.group.GroupSelectFriendActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.util.CommonUtils;
import com.solrerel.voice.view.EmptyView;
import com.solrerel.voice.view.NavView;

import java.util.List;

import unnamed.GroupApi;
import unnamed.JsonUtil;
import unnamed.ResultException;
import unnamed.AppExecutors;
import unnamed.ToastUtil;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class GroupListActivity extends BaseSwipeBackActivity {

    public static void launch(Activity context) {
        Intent intent = new Intent(context, GroupListActivity.class);
        context.startActivity(intent);
    }

    private GroupListView groupListView;
    private SmartRefreshLayout refreshLayout;
    private EmptyView emptyView;
    private DBManager dbManager;
    private List<GroupBean> groups;
    /**
     * Lets onResume skip the first resume, because autoRefresh in initViews already starts the
     * initial load.
     */
    private boolean firstLoad;
    private String accountId;
    /**
     * Set to 0 for the main account and 1 for a sub-account in onCreate, and sent with every
     * group-list request.
     */
    private int accountType;
    private GroupListReceiver receiver5;

    private void registerMsgReceiver() {
        receiver5 = new GroupListReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("net.evdenex.im.update_group_list");
        // Registered as exported, so the update action is received from any sender.
        ContextCompat.registerReceiver(context, receiver5, intentFilter, ContextCompat.RECEIVER_EXPORTED);
    }

    private void unregisterMsgReceiver() {
        // The null check and reset mean a second call, or a call before registering, does nothing.
        if (null != receiver5) {
            unregisterReceiver(receiver5);
            receiver5 = null;
        }
    }

    private void clearGroupNotice() {
        AppPrefs.getCurrentUserPrefs().putBoolean("KEY_NOTICE_JOIN_GROUP_POINT", false);
        // Broadcasts a count of 0 on this action, alongside clearing the stored join-group flag.
        Intent intent = new Intent("net.evdenex.im.msgservice.addcontact");
        intent.putExtra("count", 0);
        sendBroadcast(intent);
    }
    private void fetchGroupList(int update) {
        try {
            // update 1 only saves the result to the database and leaves the list alone; any other
            // value shows the result in the list.
            if (update == 1) {
                GroupApi.getInstance().getGroupList(accountId, update, accountType, new DefaultNetCallback(context) {
                    @Override
                    public void handleError(int code, String msg) {
                        super.handleError(code, msg);
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onBusinessResult(int code, String msgId, String version, long serverTime, String bizData) {
                        super.onBusinessResult(code, msgId, version, serverTime, bizData);
                        // This local list shadows the groups field, so the field is left as it
                        // was.
                        List<GroupBean> groups = JsonUtil.parseList(bizData, GroupBean.class);
                        saveGroupsToDb(groups);
                    }
                });
            } else {
                GroupApi.getInstance().getGroupList(accountId, update, accountType, new DefaultNetCallback(context) {
                    @Override
                    public void handleError(int code, String msg) {
                        super.handleError(code, msg);
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onBusinessResult(int code, String msgId, String version, long serverTime, String bizData) {
                        super.onBusinessResult(code, msgId, version, serverTime, bizData);
                        refreshLayout.finishRefresh();
                        // The parsed result can be null; both null and empty show the empty view.
                        groups = JsonUtil.parseList(bizData, GroupBean.class);
                        groupListView.setGroups(groups);
                        if (groups != null && groups.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        } catch (ResultException e) {
            ToastUtil.show(context, e.getDetail());
            refreshLayout.finishRefresh();
        }

    }

    public void reloadGroups() {
        fetchGroupList(0);
    }

    public void initViews() {
        NavView navView = findViewById(R.id.NavView);
        navView.setOnNavListener(new NavView.NavListener() {
            @Override
            public void onNavButtonClick(NavView.NavButton navButton) {
                if (navButton == NavView.NavButton.LeftBtnIcon) {
                    finish();
                } else if (navButton == NavView.NavButton.RightBtnIcon) {
                    if (CommonUtils.allowAction()) {
                        GroupSelectFriendActivity.startDefault((Activity) context);
                    }
                }
            }
        });
        groupListView = findViewById(R.id.GroupListView);
        groupListView.setOnGroupListListener(new GroupListView.OnGroupClickListener() {
            @Override
            public void onGroupClick(int itemPosition, GroupBean group) {
                // On the sub-account theme a tap opens the group info screen instead of the group
                // chat.
                if (isSubAccountTheme) {
                    GroupInfoActivity.startGroupInfo((Activity) context, group.getgId());
                } else {
                    GroupChatActivity.launchFromContext(context, group.getgId());
                }

            }
        });
        emptyView = findViewById(R.id.emptyView);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks on the placeholder do nothing
            }
        });
        emptyView.setTip(getString(R.string.str_no_group_tip));
        // Replaces the default tip set just above when on the sub-account theme.
        if (isSubAccountTheme) {
            emptyView.setTip(getString(R.string.str_sub_no_group_tip));
        }
        emptyView.setImage(R.drawable.no_user);
        refreshLayout = findViewById(R.id.RefreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                fetchGroupList(0);
            }
        });
        refreshLayout.setEnableLoadMore(false);
        // Triggers onRefresh right away, which starts the initial fetchGroupList(0).
        refreshLayout.autoRefresh();
    }

    private void saveGroupsToDb(List<GroupBean> a) {
        // The database writes run on a background executor, and nothing on screen is updated when
        // they finish.
        AppExecutors.getInstance().backgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // A null or empty response leaves the stored data untouched instead of clearing
                // it.
                if (a != null && !a.isEmpty()) {
                    // Both tables are cleared before rewriting, so groups missing from the
                    // response drop out of them.
                    dbManager.getMessageDao().deleteAll();
                    dbManager.getSettingDao().deleteAll();
                    for (GroupBean group : a) {
                        dbManager.getMessageDao().save(group);
                        UserGroupBean userGroupBean = group.getUserGroup();
                        if (userGroupBean != null) {
                            dbManager.getSettingDao().saveUserGroupBean(userGroupBean);
                        }
                        List<GroupMemberBean> groupMemberBeans = group.getGroupMembers();
                        if (groupMemberBeans != null) {
                            // Members absent from this response are marked as quit before the
                            // listed members are saved.
                            dbManager.getDeviceDao().markMembersQuitExcept(group.getgId(), groupMemberBeans);
                            for (GroupMemberBean groupMemberBean : groupMemberBeans) {
                                groupMemberBean.setGroupId(group.getgId());
                                // A member is admin only when its userId equals the group's admin
                                // user id.
                                groupMemberBean.setAdmin(group.getAdminUserId() == groupMemberBean.getUserId());
                                dbManager.getDeviceDao().saveMember(groupMemberBean);
                            }
                        }
                    }
                }
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        firstLoad = true;
        if (isSubAccountTheme) {
            SubAccountActivity.Companion subAccountInfo = SubAccountActivity.Companion;
            // The sub-account's database is opened with the current sub-account user's id, and its
            // token is used for requests.
            dbManager = new DBManager(context, subAccountInfo.getCurrentUser().getId());
            this.accountId = subAccountInfo.getToken();
            this.accountType = 1;
        } else {
            this.dbManager = new DBManager(context);
            this.accountId = EvdenexIMApp.getInstance().token;
            this.accountType = 0;
        }
        // Views are set up before the receiver is registered, so a reload from a broadcast always
        // finds the list, empty view and refresh layout.
        initViews();
        registerMsgReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterMsgReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes fetch again to show changes made on other screens, while the join-group
        // notice is cleared on every resume.
        if (!firstLoad) {
            reloadGroups();
        }
        clearGroupNotice();
        firstLoad = false;
    }

    public class GroupListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the update-group-list action is handled; it reloads through the same
            // fetchGroupList(0) path as pull-to-refresh.
            if ("net.evdenex.im.update_group_list".equals(action)) {
                reloadGroups();
            }
        }
    }
}
