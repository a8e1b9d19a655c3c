/*
 * Shows the signed-in user's contacts (or a sub-account's, picked by the "token" argument) with a
 * pull-to-refresh list and a navigation bar. On view creation it picks a per-account DBManager,
 * builds the views, then loads cached contacts from the database on a worker thread and asks the
 * server for the full friend list. The server reply is parsed off the main thread, written back to
 * the database and filtered before display. The first successful load can also insert one-time
 * local notice messages into the chat store and broadcast that recent chats and unread counts
 * changed.
 */
package com.solrerel.voice.module.speaker.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseFragment;
import com.solrerel.voice.entity.ContactGroupBean;
import com.solrerel.voice.entity.EvdenexMsgBean;
import com.solrerel.voice.entity.RecentChatBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.module.speaker.chat.ChatTrans2OtherActivity;
import com.solrerel.voice.module.speaker.contact.GroupListActivity;
import com.solrerel.voice.module.speaker.contact.NewFriendActivity;
import com.solrerel.voice.module.speaker.contact.view.ContactListView;
import com.solrerel.voice.module.speaker.friend.FriendInfoActivity;
import com.solrerel.voice.module.speaker.friend.SearchFriendActivity;
import com.solrerel.voice.module.speaker.group.GroupSelectFriendActivity;
import com.solrerel.voice.module.speaker.group.JoinGroupActivity;
import com.solrerel.voice.module.speaker.label.ContactsTagsActivity;
import com.solrerel.voice.module.speaker.main.MainActivity;
import com.solrerel.voice.module.speaker.main.ScanQRCodeActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.popwin.MoreActionPopWin;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.util.AppUtils;
import com.solrerel.voice.util.CommonUtils;
import com.solrerel.voice.view.NavView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.evdenex.imui.msglist.commons.models.IMessage;

import unnamed.DimenUtils;
import unnamed.JsonUtil;
import unnamed.AppExecutors;
import unnamed.ResultException;
import unnamed.SessionIdGenerator;
import unnamed.ToastUtil;
import unnamed.UserApi;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * 联系人页面
 */
public class ContactFragment extends BaseFragment {

    public NavView navView;
    public ContactListView contactListView;
    public SmartRefreshLayout refreshLayout;
    public String token;
    /**
     * isNotOwner is true when the fragment's token differs from the app's own token, and switches
     * the nav bar to back-arrow mode and skips first-login notices.
     */
    public boolean isNotOwner, viewCreated = false;
    /**
     * Built lazily on the first tap of the right nav icon and reused afterwards, so its listener
     * and hidden scan button are set up only once.
     */
    public MoreActionPopWin morePopWin;
    /**
     * Raw list from the most recent server reply, replaced on each successful parse; it may be
     * null when the reply holds nothing parseable.
     */
    public List contacts;
    /**
     * Opened in onViewCreated before anything that reads it; every method below reaches the
     * database through this instance.
     */
    public DBManager dbManager;

    /**
     * The local read runs on a worker thread while the network request starts at once, so cached
     * contacts can appear first and be overwritten when the server reply is parsed.
     */
    public void loadContacts() {
        //先加载本地数据
        AppExecutors.getInstance().workExecutor().execute(() -> loadLocalContacts());
        //后从网络获取所有的联系人
        requestContacts();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        navView.setUnreadTipVisible(dbManager.getFriendDao().isUntreatedSosMsg());
        requestContacts();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readArguments();
        if (isSubAccount) {
            // A sub-account gets a database scoped to its user id, so its cached friends stay
            // separate from the owner's.
            dbManager = new DBManager(context, SubAccountActivity.Companion.getCurrentUser().getId());
        } else {
            dbManager = new DBManager(context);
        }
        // Objects.equals tolerates null, so a missing token argument counts as "not owner"
        // whenever the app holds a token.
        isNotOwner = !Objects.equals(token, EvdenexIMApp.getInstance().token);
        // Ordering matters: readArguments must run before isNotOwner is computed, and initViews
        // before loadContacts, whose callbacks write to contactListView and refreshLayout.
        viewCreated = true;
        initViews();
        loadContacts();
    }


    public final void readArguments() {
        // With no arguments the token stays null and requests go out with a null token.
        Bundle args = getArguments();
        if (args != null) {
            token = args.getString("token");
        }
    }

    public void resetContactList() {
        if (contactListView != null) {
            contactListView.refreshHeader();
        }
    }

    public void initViews() {
        navView = (NavView) findViewOrNull(R.id.navView);
        if (isNotOwner) {//子帐号只是返回上一页箭头
            navView.setLeftIcon(R.drawable.nav_back_icon);
            navView.setNavTitle(R.string.sub_main_tab_contact);
            UserBean current = SubAccountActivity.Companion.getCurrentUser();
            // Device type 5 swaps in a different title string for this account.
            if (current != null && current.getDevType() == 5) {//4G设备使用专用标题
                navView.setNavTitle(R.string.sub_4g_tab_contact);
            }
        }
        navView.setOnNavListener(action -> onNavAction(action));
        navView.setOnClickListener(v -> onNavViewClick(v));
        contactListView = (ContactListView) findViewOrNull(R.id.ContactListView);
        contactListView.setOnContactListener(new ContactListView.ContactItemListener() {
            @Override
            public void onItemContentClick(int sectionIndex, int groupOffset, ContactGroupBean group, UserBean user) {
                // A normal contact row opens that user's profile by uid.
                FriendInfoActivity.openFriendInfo(activity, user.getUid());
            }

            @Override
            public void onItemHeaderClick(int position, UserBean user) {
                // Header rows are fixed by position: 0 new friends, 1 group list, 2 contact tags,
                // 3 a profile for the user passed with the header; other positions do nothing.
                switch (position) {
                    case 0:
                        NewFriendActivity.launch(activity);
                        break;
                    case 1:
                        GroupListActivity.launch(activity);
                        break;
                    case 2:
                        ContactsTagsActivity.Companion.start(activity);
                        break;
                    case 3:
                        FriendInfoActivity.openFriendInfo(activity, user.getUid());
                        break;
                }
            }
        });
        // While a finger is down or dragging on the alphabet index bar, pull-to-refresh is
        // switched off so the drag is not taken as a pull; UP or CANCEL turns it back on.
        contactListView.setIndexBarTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_DOWN:
                        refreshLayout.setEnableRefresh(false);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        refreshLayout.setEnableRefresh(true);
                }
                // Returning false leaves the event unconsumed so the index bar still does its own
                // scrolling.
                return false;
            }
        });
        refreshLayout = (SmartRefreshLayout) findViewOrNull(R.id.RefreshLayout);
        refreshLayout.setOnRefreshListener(refreshLayout -> onRefresh(refreshLayout));
        // The list is loaded in one go, so only pull-down refresh is enabled.
        refreshLayout.setEnableLoadMore(false);
    }


    public final void onRefresh(RefreshLayout refreshLayout) {
        this.requestContacts();
    }

    private void onNavViewClick(View v) {
        if (CommonUtils.allowAction()) {
            return;
        }
        // Assumes the first child of the contact list view is its RecyclerView.
        RecyclerView rv = (RecyclerView) contactListView.getChildAt(0);
        rv.smoothScrollToPosition(0);
    }

    private void onNavAction(NavView.NavButton action) {
        switch (action) {
            // The left icon is a back arrow for a sub-account and closes the hosting activity; for
            // the owner it opens MainActivity's drawer, so the host context must be a MainActivity
            // in that case.
            case LeftBtnIcon:
                if (isNotOwner) {//子帐号返回
                    activity.finish();
                } else {
                    ((MainActivity) context).openDrawer();
                }
                break;
            case RightBtnIcon:
                showMoreActionPopWin();
                break;
            case RightBtnIcon2:
                // Passes type 2 to the forwarding screen.
                ChatTrans2OtherActivity.startWithType(activity, 2);
                break;
        }
    }

    private void showMoreActionPopWin() {
        if (morePopWin == null) {
            morePopWin = new MoreActionPopWin(context);
            morePopWin.setOnMoreActionListener(new MoreActionPopWin.MoreActionListener() {
                @Override
                public void onScan() {
                    ScanQRCodeActivity.launch(context);
                }

                @Override
                public void onCreateGroup() {
                    GroupSelectFriendActivity.startDefault((Activity) context);
                }

                @Override
                public void onAddFriend() {
                    SearchFriendActivity.launch((Activity) context);
                }

                @Override
                public void onJoinGroup() {
                    JoinGroupActivity.Companion.start((Activity) context);
                }
            });
            // The scan entry is hidden once at creation if either app setting hides or disables
            // scanning.
            if (AppUtils.isScanHidden() || AppUtils.isScanDisabled()) {
                morePopWin.hideView(R.id.Btn_scan);
            }
        }
        final int[] theLoc = new int[2];
        int w = morePopWin.getContentView().getMeasuredWidth();
        View anchor = navView.getRightIcon();
        anchor.getLocationOnScreen(theLoc);
        // The popup is shifted left by its own width, less 50dp, so it ends just right of the
        // icon's left edge; for example a 600px-wide popup at density 3 gives -600 + 150 = -450px.
        int offsetX = -w + DimenUtils.dpToPx(context, 50.0f);
        // Dims the window behind the popup to half opacity while it shows.
        morePopWin.setWindowAlpha(0.5f);
        morePopWin.showAsDropDown(anchor, offsetX, 0);
    }

    public final void checkFirstLogin() {
        // Only the owner account gets these notices, and an app switch can turn the check off.
        if (isNotOwner || AppUtils.isFirstLoginCheckDisabled()) {
            return;
        }
        // Two separate per-user flags gate two one-time inserts; each flag is cleared before the
        // notice check, so a disabled notice setting still uses up the flag. Returning here also
        // skips the second block on that call.
        boolean bFirstSystemMessage = AppPrefs.getCurrentUserPrefs().getBooleanOr("firstLogin", true);
        if (bFirstSystemMessage) {
            AppPrefs.getCurrentUserPrefs().putBoolean("firstLogin", false);
            if (AppUtils.isSystemNoticeDisabled()) return;
            AppExecutors.getInstance().ioExecutor().execute(() -> insertWelcomeMessage());
        }
        // The second flag is read on every call, so on later calls, once "firstLogin" is already
        // false, the secondary messages can still be added the first time this flag is seen as
        // true.
        bFirstSystemMessage = AppPrefs.getCurrentUserPrefs().getBooleanOr("firstLogin1", true);
        if (bFirstSystemMessage) {
            AppPrefs.getCurrentUserPrefs().putBoolean("firstLogin1", false);
            if (AppUtils.isSystemNoticeDisabled()) return;
            AppExecutors.getInstance().ioExecutor().execute(() -> insertSecondaryMessages());
        }
    }

    public final void loadLocalContacts() {
        // Page 1 with Integer.MAX_VALUE as the page size reads every stored user in one page.
        List list = dbManager.getSessionDao().loadUserPage(1, Integer.MAX_VALUE);
        contactListView.setContacts(list);
    }

    public void requestContacts() {
        try {
            UserApi.getInstance().getUsers2Friend(token, new DefaultNetCallback(context) {

                private void parseContacts(String content) {
                    // The database first drops every stored friend not in the new reply, so the
                    // cache ends up matching the server list.
                    contacts = JsonUtil.parseArray(content, UserBean.class);
                    dbManager.getSessionDao().deleteFriendsExcept(contacts);
                    if (contacts == null || contacts.isEmpty()) {
                        contactListView.setContacts(null);
                    } else {
                        List<UserBean> displayList = new ArrayList<>();
                        for (UserBean user : (List<UserBean>) contacts) {
                            // The list shows the avatar field, so it is copied from the server's
                            // icon value before saving.
                            user.setAvatar(user.getIcon());
                            dbManager.getSessionDao().saveUser(user);
                            UserFriendBean ufb = user.getUserFriend();
                            if (ufb != null) {
                                // Cached labels for this uid are deleted and rewritten from the
                                // reply's label names, so removed labels do not linger.
                                dbManager.getCacheDao().deleteByUid(user.getUid());
                                String labelNames = ufb.getLabelNames();
                                dbManager.getCacheDao().saveLabels(user.getUid(), labelNames);
                            }
                            // Every user is saved to the database, but users flagged black2Friend
                            // and the uid 1000 entry are left out of the displayed list.
                            if ((ufb == null || !ufb.isBlack2Friend()) && !(user.getUid() == 1000L)) {
                                displayList.add(user);
                            }
                        }
                        contactListView.setContacts(displayList);
                        // Runs only when the reply held at least one contact, so an empty friend
                        // list inserts no first-login messages.
                        checkFirstLogin();
                    }
                }

                @Override
                public void handleError(int code, String message) {
                    super.handleError(code, message);
                    // Both the error and result callbacks end the refresh animation so the pull
                    // spinner never stays stuck.
                    refreshLayout.finishRefresh();
                }

                @Override
                public void onBusinessResult(int code, String message, String data, long requestId, String backup1) {
                    super.onBusinessResult(code, message, data, requestId, backup1);
                    refreshLayout.finishRefresh();
                    // Only code 100 leads to parsing; the JSON is read from the last callback
                    // argument (backup1), not from data, and is parsed on a worker thread because
                    // it writes to the database.
                    if (code == 100) {
                        AppExecutors.getInstance().workExecutor().execute(() -> parseContacts(backup1));
                    } else {
                        ToastUtil.show(ContactFragment.this.context, message);
                    }
                }
            });
        } catch (ResultException e) {
            ToastUtil.show(context, e.getDetail());
            // A request that fails at setup also ends the refresh animation.
            refreshLayout.finishRefresh();
        }
    }

    /**
     * Builds a received notice from source id 1000 to the current account with a fresh session id
     * and the current time, and saves it as already delivered.
     */
    public final void insertWelcomeMessage() {
        EvdenexMsgBean nmMsg = new EvdenexMsgBean();
        nmMsg.setMsgId(1000L);
        nmMsg.setTargetid(EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong());
        nmMsg.setSourceid(1000L);
        nmMsg.setTargettype(1);
        nmMsg.setSessionid(SessionIdGenerator.generate().toString());
        nmMsg.setTimestamp(System.currentTimeMillis());
        nmMsg.setPayloadtype(4);
        nmMsg.setMessagetype(IMessage.MessageType.RECEIVE_NOTICE.ordinal());
        String text = context.getString(R.string.welcome_use_solrerel);
        nmMsg.setText(text);
        nmMsg.setMessagestatus(IMessage.MessageStatus.RECEIVE_SUCCEED.ordinal());
        dbManager.getChatDao().saveMessage(nmMsg);
        String brand = android.os.Build.BRAND.toLowerCase();
        // When the lowercased device brand is one of a fixed list, a second notice with the same
        // message id and text "1" is saved after the welcome one.
        if ("huawei".equals(brand) || "honor".equals(brand)
                || "xiaomi".equals(brand) || "redmi".equals(brand)
                || "oppo".equals(brand) || "vivo".equals(brand)
                || "samsung".equals(brand) || "meizu".equals(brand)
                || "realme".equals(brand) || "smartisan".equals(brand)) {
            nmMsg = new EvdenexMsgBean();
            nmMsg.setMsgId(1000L);
            nmMsg.setTargetid(EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong());
            nmMsg.setSourceid(1000L);
            nmMsg.setTargettype(1);
            nmMsg.setSessionid(SessionIdGenerator.generate().toString());
            nmMsg.setTimestamp(System.currentTimeMillis());
            nmMsg.setPayloadtype(4);
            nmMsg.setMessagetype(IMessage.MessageType.RECEIVE_NOTICE.ordinal());
            text = "1";
            nmMsg.setText(text);
            nmMsg.setMessagestatus(IMessage.MessageStatus.RECEIVE_SUCCEED.ordinal());
            dbManager.getChatDao().saveMessage(nmMsg);
        }
        // The recent-chat entry is keyed by source id 1000 and target type 1, which both branches
        // set the same way.
        RecentChatBean nmRecent = new RecentChatBean(nmMsg.getSourceid(), nmMsg.getTargettype());
        dbManager.getGroupDao().saveRecentChat(nmRecent);
        // Two broadcasts tell listeners to reload recent chats and unread counts after the direct
        // database writes.
        Intent intent = new Intent("net.evdenex.im.msgservice.uprecent");
        context.sendBroadcast(intent);
        Intent intentCount = new Intent("net.evdenex.im.msgservice.unreadcount");
        context.sendBroadcast(intentCount);
    }

    public final void insertSecondaryMessages() {
        EvdenexMsgBean nmMsg = new EvdenexMsgBean();
        nmMsg.setMsgId(1000L);
        nmMsg.setTargetid(EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong());
        nmMsg.setSourceid(1000L);
        nmMsg.setTargettype(1);
        nmMsg.setSessionid(SessionIdGenerator.generate().toString());
        // Timestamps of +2ms and +4ms sort these notices after one saved at the current time.
        nmMsg.setTimestamp(System.currentTimeMillis() + 2L);
        nmMsg.setPayloadtype(4);
        nmMsg.setMessagetype(IMessage.MessageType.RECEIVE_NOTICE.ordinal());
        nmMsg.setMessagestatus(IMessage.MessageStatus.RECEIVE_SUCCEED.ordinal());
        nmMsg.setText("2");
        dbManager.getChatDao().saveMessage(nmMsg);
        // The empty branch means the "3" notice is skipped when system notices are off or the
        // account is a derived sub-account.
        if (AppUtils.isSystemNoticeDisabled() || EvdenexIMApp.getInstance().getAccountOrDefault().isDeriveSub()) {
        } else {
            // The same bean is reused with a new session id, time and text, and saved again under
            // the same message id.
            nmMsg.setTimestamp(System.currentTimeMillis() + 4L);
            nmMsg.setSessionid(SessionIdGenerator.generate().toString());
            nmMsg.setText("3");
            dbManager.getChatDao().saveMessage(nmMsg);
        }
        RecentChatBean nmRecent = new RecentChatBean(nmMsg.getSourceid(), nmMsg.getTargettype());
        dbManager.getGroupDao().saveRecentChat(nmRecent);
        Intent intent = new Intent("net.evdenex.im.msgservice.uprecent");
        context.sendBroadcast(intent);
        Intent intentCount = new Intent("net.evdenex.im.msgservice.unreadcount");
        context.sendBroadcast(intentCount);
    }
}
