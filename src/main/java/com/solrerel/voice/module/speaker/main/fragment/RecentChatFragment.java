/*
 * Shows the signed-in account's recent one-to-one and group chats, with a nav bar, an empty-state
 * view, pull-to-refresh paging and a long-press menu to pin to top, add a desktop shortcut or
 * delete a chat. Loads never return data directly: loadWithMode starts a worker thread that asks
 * EvdenexIMApp to load messages, and the results come back through resultLiveData into
 * onChatsUpdated, which replaces or appends the list. The fields loadedCount, pageSize and loading
 * link these steps between calls. A broadcast receiver keeps the server-connection tip and the
 * auto-test card in step with broadcasts. On view creation it also purges or schedules expiry for
 * temporary sessions.
 */
package com.solrerel.voice.module.speaker.main.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.lifecycle.LifecycleOwner;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseFragment;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.RecentChatBean;
import com.solrerel.voice.entity.TempSessionInfo;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.help.AutoTestActivity;
import com.solrerel.voice.module.speaker.chat.ChatTrans2OtherActivity;
import com.solrerel.voice.module.speaker.chat.FriendChatActivity;
import com.solrerel.voice.module.speaker.chat.GroupChatActivity;
import com.solrerel.voice.module.speaker.chat.view.RecentChatRecyclerView;
import com.solrerel.voice.module.speaker.friend.SearchFriendActivity;
import com.solrerel.voice.module.speaker.group.GroupSelectFriendActivity;
import com.solrerel.voice.module.speaker.group.JoinGroupActivity;
import com.solrerel.voice.module.speaker.main.MainActivity;
import com.solrerel.voice.module.speaker.main.ScanQRCodeActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.network.EvdenexNetLink;
import com.solrerel.voice.popwin.ListBottomPushMenu;
import com.solrerel.voice.popwin.MoreActionPopWin;
import com.solrerel.voice.service.BluetoothService;
import com.solrerel.voice.util.NotificationUtils;
import com.solrerel.voice.util.AppUtils;
import com.solrerel.voice.util.AutoTestManager;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.util.CommonUtils;
import com.solrerel.voice.view.DialogIOSAlert;
import com.solrerel.voice.view.EmptyView;
import com.solrerel.voice.view.NavView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import unnamed.ToastUtil;
import unnamed.ResultException;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import unnamed.ChatShortcutHelper;
import unnamed.UserApi;
import unnamed.DensityUtil;
import unnamed.SessionCleaner;
import unnamed.GroupApi;
import unnamed.Logger3;

public class RecentChatFragment extends BaseFragment {

    public static final String TAG = "RecentChatFragment";

    public StatusReceiver statusReceiver;
    public NavView navView;
    public EmptyView emptyView;
    public RecentChatRecyclerView chatListView;
    public SmartRefreshLayout refreshLayout;
    public TextView tcpTipView;
    public ProgressBar loadingBar;
    public CardView autoTestCard;
    public DBManager dbManager;

    public AccountBean account;
    public MoreActionPopWin moreActionPopWin;
    public ListBottomPushMenu bottomMenu;
    /**
     * Time of the last successful NetWorkerService reconnect; startBackgroundServices skips any
     * call made within 10 seconds of it. Only a reconnect that returns true updates it, so
     * starting a service does not.
     */
    public long lastServiceStartTime;
    public RecentChatBean selectedChat; // 当前长按的会话
    /**
     * Lets the first onResume skip the reload and connection-tip update that every later resume
     * performs.
     */
    public boolean firstResume = true;

    /**
     * Number of rows the list held after the last result; MODE_REFRESH continues loading from this
     * offset.
     */
    public int loadedCount = 0;
    /**
     * Row count asked for when the list is reloaded from offset 0. It grows to the current row
     * count once that passes 200, so a reload keeps every row already shown.
     */
    public int pageSize = 200;
    public final int MODE_REFRESH = 0;
    public final int MODE_LOAD_MORE = 1;
    /**
     * Set before the worker thread starts and cleared when it finishes, so loadWithMode drops any
     * request that arrives in between.
     */
    public boolean loading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because the pin and delete paths later need the member uid via
        // account.getUidLong().
        account = EvdenexIMApp.getInstance().getAccountOrDefault();
        dbManager = new DBManager(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_recent_chat, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is registered in onViewCreated but removed only here, when the fragment
        // itself is destroyed.
        unregisterStatusReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (dbManager == null) {
            dbManager = new DBManager(context);
        }
        // The nav bar's unread tip reflects whether the friend DAO reports an untreated SOS
        // message, checked on every resume.
        boolean hasUnread = dbManager.getFriendDao().isUntreatedSosMsg();
        navView.setUnreadTipVisible(hasUnread);

        // The first resume only sets the SOS tip; each later resume also refreshes the connection
        // tip and reloads from offset 0.
        if (firstResume) {
            firstResume = false;
        } else {
            // Re-reads the native link state because connect or disconnect broadcasts may have
            // been missed while the fragment was paused.
            tcpTipView.setVisibility(EvdenexNetLink.getInstance().nativeIsConnected() ? View.GONE : View.VISIBLE);
            loadWithMode(MODE_LOAD_MORE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        cleanupExpiredSessions();
        registerStatusReceiver();
    }

    public void initViews() {
        navView = (NavView) findViewOrNull(R.id.navView);
        navView.setOnNavListener(btnType -> {
            switch (btnType) {
                case LeftBtnIcon:
                    ((MainActivity) context).openDrawer();
                    break;
                case RightBtnIcon:
                    showMoreActions();
                    break;
                case RightBtnIcon2:
                    ChatTrans2OtherActivity.startWithType(activity, 2);
                    break;
            }
        });
        navView.setOnClickListener(v -> {
            if (!CommonUtils.allowAction()) {
                chatListView.smoothScrollToPosition(0);
            }
        });

        // The Bluetooth badge is set up only when a BluetoothService instance is active; it stays
        // hidden unless a device is connected.
        if (BluetoothService.getActiveInstance() != null) {
            navView.setLeftSmallIconResource(R.drawable.bluetooth3x);
            navView.setLeftSmallIconGone(!BluetoothService.getActiveInstance().hasConnectedDevices());
        }
        navView.setRightSmallIconVisible(EvdenexIMApp.getInstance().getAccountOrDefault().isDoNotDisturb());

        emptyView = (EmptyView) findViewOrNull(R.id.emptyView);
        // Tapping the empty state hands off to MainActivity, which decides whether to open a chat
        // or a search.
        emptyView.setOnClickListener(v -> ((MainActivity) activity).openChatOrSearch());
        emptyView.setImage(R.drawable.no_user);

        refreshLayout = (SmartRefreshLayout) findViewOrNull(R.id.RefreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh first starts or reconnects the background services, then resets
                // the page size so the reload fetches at most 200 rows from offset 0.
                startBackgroundServices();
                pageSize = 200;
                loadWithMode(MODE_LOAD_MORE);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Loading more uses MODE_REFRESH, which keeps the existing rows and asks for the
                // next 200 after loadedCount.
                loadWithMode(MODE_REFRESH);
            }
        });
        refreshLayout.setEnableLoadMore(true);

        chatListView = (RecentChatRecyclerView) findViewOrNull(R.id.RecentChatListView);
        chatListView.setOnRecentChatListener(new RecentChatRecyclerView.OnRecentChatListener() {
            @Override
            public void onChatClick(int position, RecentChatBean bean) {
                bean.toString();
                if (CommonUtils.allowAction()) {
                    FriendChatActivity.startChat(activity, bean.getUid());
                }
            }

            @Override
            public void onChatLongClick(int position, RecentChatBean bean) {
                // Kept so showBottomMenu and the menu actions, including showDeleteDialog, know
                // which chat the long press picked.
                selectedChat = bean;
                showBottomMenu();
            }

            @Override
            public void onGroupChatClick(int position, RecentChatBean bean) {
                bean.toString();
                if (CommonUtils.allowAction()) {
                    GroupChatActivity.launch(activity, bean.getUid());
                }
            }
        });

        tcpTipView = (TextView) findViewOrNull(R.id.tv_tcp_tip);
        loadingBar = (ProgressBar) findViewOrNull(R.id.pb_loading);

        // 初始化长按监听
        navView.setOnLongClickListener(v -> {
            // Returning true in both branches consumes the long press, so the nav bar's click
            // listener does not also fire.
            if (AppUtils.isAutoTestLocked()) {
                return true;
            }
            AutoTestActivity.launch(activity);
            return true;
        });
        // 初始化自动测试卡片显示状态
        autoTestCard = (CardView) findViewOrNull(R.id.cv_auto_test);
        // The card shows only while AutoTestManager reports a test running; the receiver updates
        // it on ACTION_UPDATE_AUTO_TEST_UI.
        autoTestCard.setVisibility(AutoTestManager.getInstance().isRunning() ? View.VISIBLE : View.GONE);
        // 关闭按钮点击事件
        findViewOrNull(R.id.tv_close_auto_test).setOnClickListener(v -> {
            // 停止自动测试
            AutoTestManager.getInstance().stopAutoTest();
            autoTestCard.setVisibility(View.GONE);
        });

        // The view is the lifecycle owner, so updates are observed only while this view exists.
        EvdenexIMApp.getInstance().resultLiveData.observe(getViewLifecycleOwner(), this::onChatsUpdated);
    }

    private void loadWithMode(int mode) {
        // A null emptyView means initViews has not run yet, so there are no views to put results
        // into.
        if (emptyView == null) {
            return;
        }
        if (loading) {
            return;
        }
        loading = true;
        // The load runs off the main thread; its result returns only through resultLiveData to
        // onChatsUpdated.
        new Thread(() -> loadChats(mode)).start();
    }

    public final void loadChats(int mode) {
        // MODE_LOAD_MORE clears loadedCount and reloads pageSize rows from offset 0; MODE_REFRESH
        // requests 200 rows starting at loadedCount.
        if (mode == MODE_LOAD_MORE) {
            loadedCount = 0;
            EvdenexIMApp.getInstance().loadMessagesInBackground(0, pageSize);
        } else if (mode == MODE_REFRESH) {
            EvdenexIMApp.getInstance().loadMessagesInBackground(loadedCount, 200);
        }
        // Runs on the worker thread after loadMessagesInBackground returns, ending the single-load
        // window that loadWithMode opened.
        loading = false;
    }

    public final void onChatsUpdated(Object[] values) {
        if (values == null) {
            return;
        }
        // values[0] holds the chat list and the optional values[1] says whether to append; a
        // missing flag means the whole list is replaced.
        List<RecentChatBean> recentChats = new ArrayList<>();
        if (values.length > 0) {
            recentChats.addAll((List<RecentChatBean>) values[0]);
        }
        boolean forRefresh = false;
        if (values.length > 1) {
            forRefresh = (boolean) values[1];
        }

        // Appending does not touch the empty view, because the rows already shown stay in the
        // list.
        if (forRefresh) {
            chatListView.appendItems(recentChats);
        } else {
            if (recentChats.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setTip(R.string.str_find_friend_talk);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            chatListView.setItems(recentChats);
        }
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();

        // Load-more remains enabled only while a batch comes back full. For example, 200 rows keep
        // it on, while 150 rows switch it off, since no more rows are expected.
        boolean loadmoreFinished = recentChats.size() >= 200 ? true : false;
        refreshLayout.setEnableLoadMore(loadmoreFinished);

        // Read from the adapter after the update, so an append counts all rows. For example, 200 +
        // 150 gives loadedCount 350 and pageSize 350, so the next resume reloads all 350 rows at
        // once.
        loadedCount = chatListView.getItemCount();
        if (loadedCount > 200) {
            pageSize = loadedCount;
        }
    }

    /**
     * Outside callers use this to request a reload from offset 0 with the current pageSize.
     */
    public void onRefreshRequested() {
        loadWithMode(MODE_LOAD_MORE);
    }

    /**
     * Called from outside when Bluetooth state changes; the navView check skips the update before
     * initViews has run.
     */
    public void updateBluetoothIcon() {
        if (navView != null) {
            navView.setLeftSmallIconResource(R.drawable.bluetooth3x);
            navView.setLeftSmallIconGone(!BluetoothService.getActiveInstance().hasConnectedDevices());
        }
    }

    public void updateDoNotDisturbIcon() {
        if (navView != null) {
            navView.setRightSmallIconVisible(EvdenexIMApp.getInstance().getAccountOrDefault().isDoNotDisturb());
        }
    }

    private void showMoreActions() {
        // The popup is built once and reused. Hiding the scan button is also done only at build
        // time.
        if (moreActionPopWin == null) {
            moreActionPopWin = new MoreActionPopWin(context);
            moreActionPopWin.setOnMoreActionListener(new MoreActionPopWin.MoreActionListener() {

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

            if (AppUtils.isScanUnsupported() || AppUtils.isScanRestricted()) {
                moreActionPopWin.hideView(R.id.Btn_scan);
            }
        }

        int[] on_location = new int[2];
        int getContentWidth = moreActionPopWin.getContentView().getMeasuredWidth();
        navView.getRightIcon().getLocationOnScreen(on_location);

        // Moves the popup left by its measured width, less 50dp, so it opens beneath and to the
        // left of the right icon. For example, width 300px at density 3 gives xoff = -300 + 150 =
        // -150.
        int xoff = -getContentWidth + DensityUtil.dp2px(context, 50.0F);
        moreActionPopWin.setWindowAlpha(0.5f);
        moreActionPopWin.showAsDropDown(navView.getRightIcon(), xoff, 0);
    }

    private void startBackgroundServices() {
        if (System.currentTimeMillis() - lastServiceStartTime < 10 * 1000) {
            return;
        }

        try {
            // Each service is tried in its own try block, so a failure starting Bluetooth is only
            // logged and does not stop the network service step.
            if (!CommonUtils.isServiceRunning(context, BluetoothService.class)) {
                Intent intent = new Intent(context, BluetoothService.class);
                context.startService(intent);
            }
        } catch (Exception e) {
            Logger3.log(e.toString());
        }

        try {
            if (!CommonUtils.isServiceRunning(context, NetWorkerService.class)) {
                Intent intent = new Intent(context, NetWorkerService.class);
                context.startService(intent);
            } else {
                // When the network service is already running, the fragment asks it to reconnect
                // instead of starting it again.
                NetWorkerService service = NetWorkerService.getInstance();
                if (service != null && service.reconnect()) {
                    lastServiceStartTime = System.currentTimeMillis();
                }
            }
        } catch (Exception e) {
            Logger3.log(e.toString());
        }
    }

    // 注册BroadcastReceiver
    private void registerStatusReceiver() {
        // Removing any earlier receiver first means calling this again never leaves two receivers
        // registered.
        unregisterStatusReceiver();
        statusReceiver = new StatusReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrerel.voice.ACTION_TCP_SERVER_CONNECTED");
        filter.addAction("com.solrerel.voice.ACTION_TCP_SERVER_DISCONNECTED");
        filter.addAction("com.solrerel.voice.ACTION_UPDATE_AUTO_TEST_UI");
        ContextCompat.registerReceiver(context, statusReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
    }

    private void unregisterStatusReceiver() {
        if (statusReceiver != null) {
            activity.unregisterReceiver(statusReceiver);
            statusReceiver = null;
        }
    }

    public class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread and touches views directly, so it assumes initViews has
            // already set tcpTipView and autoTestCard.
            String action = intent.getAction();
            if (action == null)
                return;

            switch (action) {
                case "com.solrerel.voice.ACTION_TCP_SERVER_CONNECTED":
                    tcpTipView.setVisibility(View.GONE);
                    break;
                case "com.solrerel.voice.ACTION_TCP_SERVER_DISCONNECTED":
                    tcpTipView.setVisibility(View.VISIBLE);
                    break;
                case "com.solrerel.voice.ACTION_UPDATE_AUTO_TEST_UI":
                    if (autoTestCard != null) {
                        autoTestCard.setVisibility(
                                AutoTestManager.getInstance().isRunning() ? View.VISIBLE : View.GONE);
                    }
                    break;
            }
        }
    }

    public final void cleanupExpiredSessions() {
        List<TempSessionInfo> sessions = dbManager.getTagDao().getAll();
        for (TempSessionInfo session : sessions) {
            // Sessions flagged as from the mall are never expired here.
            if (session.isFromMall()) {
                continue;
            }
            int remainingDuration = session.getRemainingDuration();
            // Nearly expired temporary sessions are removed now, the rest get an expiry timer
            if (remainingDuration < 8) {
                dbManager.getTagDao().delete(session.getUserId());
                dbManager.getGroupDao().deleteRecentChat(session.getUserId(), 1);
                dbManager.getChatDao().deleteByTarget(session.getUserId(), 1);

                // Tells the message service to recount unread messages after the deleted records
                // are gone.
                Intent intent = new Intent("net.evdenex.im.msgservice.unreadcount");
                context.sendBroadcast(intent);
            } else {
                SessionCleaner.getInstance().schedule(session.getUserId(), remainingDuration);
            }
        }
    }

    /**
     * Only scrolls the list to its selected item; it does not query for new data.
     */
    public void reloadList() {
        chatListView.scrollToSelected();
    }

    public final void updateTopLocal(long toUserId, int top) {
        try {
            // Sends a pin change for a single user through UserApi; top is 1 to pin and 0 to
            // unpin.
            UserApi.getInstance().setTop2User(context, TAG, toUserId, top, new DefaultNetCallback(context) {

                @Override
                public void onBusinessResult(int status, String msg, String msgCode, long serverTime,
                        String jsonResult) {
                    super.onBusinessResult(status, msg, msgCode, serverTime, jsonResult);
                    // Status 100 shows the set or cancelled toast, and any other status shows the
                    // server message.
                    if (status == 100) {
                        ToastUtil.showRes(context, (top == 1) ? R.string.str_has_set_top : R.string.str_cancelled_set_top);
                    } else {
                        ToastUtil.showText(context, msg);
                    }
                    // Unlike updateTopRemote, this writes the local top flag and reloads for every
                    // status that reaches the callback, not only for 100.
                    dbManager.getSessionDao().updateTopSet(toUserId, top);
                    loadWithMode(MODE_LOAD_MORE);
                }

            });
        } catch (ResultException e) {
            ToastUtil.showText(context, e.getDetail());
        }
    }

    public final void updateTopRemote(long toGroupId, int top) {
        try {
            // Sends a group pin change through GroupApi, with the group id and top value sent as
            // strings.
            GroupApi.getInstance().setTop(context, TAG, String.valueOf(toGroupId), String.valueOf(top),
                    new DefaultNetCallback(context) {

                        @Override
                        public void onBusinessResult(int status, String msg, String msgCode, long serverTime,
                                String jsonResult) {
                            super.onBusinessResult(status, msg, msgCode, serverTime, jsonResult);
                            if (status == 100) {
                                ToastUtil.showRes(context,
                                        (top == 1) ? R.string.str_has_set_top : R.string.str_cancelled_set_top);
                                // The group's top state is stored per member under the signed-in
                                // account's uid, and only after status 100.
                                dbManager.getSettingDao().upTopSetState(toGroupId,
                                    account.getUidLong(), top);
                                loadWithMode(MODE_LOAD_MORE);
                            } else {
                                ToastUtil.showText(context, msg);
                            }
                        }

                    });
        } catch (ResultException e) {
            ToastUtil.showText(context, e.getDetail());
        }
    }

    /**
     * Needs selectedChat, set by the long press, to be non-null when the confirm button is
     * clicked.
     */
    public final void showDeleteDialog() {
        DialogIOSAlert iosDialog = new DialogIOSAlert(context);
        iosDialog.setTitleText(getString(R.string.str_warm_prompt_txt));
        iosDialog.setMessageText(getString(R.string.str_delete_chat_record_tip));
        iosDialog.setNegativeButton(getString(R.string.common_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        iosDialog.setButtonTextColor(context.getResources().getColor(R.color.colorPrimary));
        iosDialog.setPositiveButton(getString(R.string.common_confirm), new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The notification id comes from the chat uid cut down to an int with
                // Long.intValue.
                NotificationUtils.cancelNotify(context,
                        Long.valueOf(selectedChat.getUid()).intValue());

                // Forget the deleted chat if the service still points at it
                NetWorkerService service = NetWorkerService.getInstance();
                if (service != null) {
                    // Each intercom target holds a [uid, type] pair; a pair that matches the
                    // deleted chat is reset to -1, -1.
                    if (service.defaultIntercomUser[0] == selectedChat.getUid()
                            && service.defaultIntercomUser[1] == selectedChat.getType()) {
                        service.defaultIntercomUser[0] = -1;
                        service.defaultIntercomUser[1] = -1;
                    }
                    if (service.replyIntercomUser[0] == selectedChat.getUid()
                            && service.replyIntercomUser[1] == selectedChat.getType()) {
                        service.replyIntercomUser[0] = -1;
                        service.replyIntercomUser[1] = -1;
                    }
                }

                // The locked user is kept as "type,uid", for example "2,1234" for a group with uid
                // 1234, and is cleared when it matches this chat.
                String lockedUser = AppPrefs.getLockedUser(context);
                if (Objects.equals(lockedUser, selectedChat.getType() + "," +
                        selectedChat.getUid())) {
                    AppPrefs.setLockedUser(context, null);
                }

                // The UI row is removed first and the empty view updated from the adapter count,
                // and only then are the database rows deleted.
                chatListView.removeByUid(selectedChat.getUid());
                emptyView.setVisibility(chatListView.getAdapter().getItemCount() > 0 ? View.GONE : View.VISIBLE);
                dbManager.getGroupDao().deleteRecentChat(selectedChat.getUid(),
                        selectedChat.getType());
                dbManager.getChatDao().deleteByTarget(selectedChat.getUid(),
                        selectedChat.getType());
                dbManager.getTagDao().delete(selectedChat.getUid());
                // Cancels any expiry timer that cleanupExpiredSessions may have set for this chat.
                SessionCleaner.getInstance().cancel(selectedChat.getUid());

                Intent intent = new Intent("net.evdenex.im.msgservice.unreadcount");
                context.sendBroadcast(intent);
            }
        });
        iosDialog.showDialog();
    }

    private void showBottomMenu() {
        List<String> menuItems = new ArrayList<>();
        // The pin item comes first, so the delete switch expects pin at 0, shortcut at 1 and
        // delete at 2.
        if (selectedChat != null) {
            menuItems.add(getString(selectedChat.isTop() ? R.string.str_cancel_top : R.string.str_set_top));
        }
        menuItems.add(getString(R.string.str_add_shortcuts_to_the_desktop));
        menuItems.add(getString(R.string.str_delete_the_chat));

        // The menu is built once along with its listener; later calls only pass in the new labels,
        // and the listener reads selectedChat at click time.
        if (bottomMenu == null) {
            bottomMenu = new ListBottomPushMenu(context, menuItems);
            bottomMenu.setOnBottomPushMenuListener(new ListBottomPushMenu.BottomPushMenuListener() {

                @Override
                public void onItemClick(int position) {
                    switch (position) {
                        case 0: // 置顶/取消置顶
                            // Type 1 goes to the per-user pin call and type 2 to the group pin
                            // call; any other type changes nothing.
                            if (selectedChat.getType() == 1) {
                                updateTopLocal(selectedChat.getUid(), selectedChat.isTop() ? 0 : 1);
                            } else if (selectedChat.getType() == 2) {
                                updateTopRemote(selectedChat.getUid(), selectedChat.isTop() ? 0 : 1);
                            }
                            break;

                        case 1: // 添加到桌面
                            ChatShortcutHelper.pinChatShortcut(selectedChat.getUid(), selectedChat.getType());
                            break;

                        case 2: // 删除这个聊天
                            showDeleteDialog();
                            break;
                    }
                    bottomMenu.dismiss();
                }

                @Override
                public void onCancel() {
                    bottomMenu.dismiss();
                }
            });
        } else {
            bottomMenu.addListItems(menuItems);
        }

        // Hides the shortcut row at child index 1 when the launcher cannot pin shortcuts.
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            bottomMenu.getItemContainer().getChildAt(1).setVisibility(View.GONE);
        }

        // For a group, the delete row at child index 2 is hidden when the stored member role for
        // this account is 1.
        if (selectedChat.getType() == 2) {
            int type = dbManager.getDeviceDao().getMemberRole(selectedChat.getUid(), account.getUidLong());
            if (type == 1) {
                bottomMenu.getItemContainer().getChildAt(2).setVisibility(View.GONE);
            }
        }

        bottomMenu.show((Activity) context);
    }
}
