/*
 * Shows SOS message groups from the local database in pages of PAGE_SIZE. Pull-to-refresh reloads
 * from page 1 and load-more appends the next page. pageIndex holds the next page to fetch. The
 * first page reloads on each resume, after a delete, and when the registered SOS broadcast
 * arrives. A long press deletes a group unless it has an unfinished SOS warning, and a tap on
 * message types 2 to 5 opens MapSOSActivity.
 */
package com.solrerel.voice.module.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseActivity;
import com.solrerel.voice.entity.DeviceBindMsgBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.main.view.DeviceBindMsgListView;
import com.solrerel.voice.module.main.view.SlidingDrawer;
import com.solrerel.voice.view.DialogIOSAlert;
import com.solrerel.voice.view.EmptyView;
import com.solrerel.voice.view.NavView;

import java.util.List;
import java.util.Objects;

import unnamed.ToastUtil;

public class MessageActivity extends BaseActivity {

    public SlidingDrawer slidingDrawer;
    public NavView navView;

    public SmartRefreshLayout refreshLayout;
    public DeviceBindMsgListView msgListView;
    public EmptyView emptyView;
    public DBManager dbManager;

    /**
     * Rows per page; a page this full is the sign that more may follow.
     */
    public static int PAGE_SIZE = 20;

    /**
     * Modes passed to loadPage; any other value fetches nothing but still advances pageIndex.
     */
    public final int modeLoadMore = 0;
    public final int modeRefresh = 1;

    public int pageIndex = 0;

    public SosReceiver sosReceiver;

    public static void launch(Activity owner) {
        Intent intent = new Intent(owner, MessageActivity.class);
        owner.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message);
        setBackPressEnabled(true);

        // Created before the first load; onResume, which calls reloadFirstPage, runs only after
        // onCreate.
        dbManager = new DBManager(context);

        // Must come before initRefreshAndNav, which uses navView and msgListView.
        bindViews();

        initRefreshAndNav();

        registerMsgReceiver();
    }
    private void registerMsgReceiver() {
        sosReceiver = new SosReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("net.evdenex.im.msgservice.sos");
        // Registered as exported, so senders outside this app can deliver the action; it is
        // unregistered in onDestroy.
        ContextCompat.registerReceiver(context, sosReceiver, filter,
                ContextCompat.RECEIVER_EXPORTED);
    }

    private void unregisterMsgReceiver() {
        // The null check and reset mean a second call does not unregister the same receiver twice.
        if (sosReceiver != null) {
            unregisterReceiver(sosReceiver);
            sosReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterMsgReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadFirstPage();
    }

    //返回键监听
    @Override
    public void handleBackPressed() {
        // Back closes an open drawer first and leaves the screen only when the drawer is shut.
        if (slidingDrawer.isDrawerOpen(Gravity.START)) {
            slidingDrawer.closeDrawer(Gravity.START);
        } else {
            finish();
        }
    }

    public final void loadPage(int mode) {
        List<DeviceBindMsgBean> msgs;
        if (mode == modeRefresh) {
            // Example: refresh fetches page 1 and leaves pageIndex at 2; the next load-more
            // fetches page 2 and leaves it at 3.
            pageIndex = 1;

            if (dbManager != null && dbManager.getFriendDao() != null) {
                msgs = dbManager.getFriendDao().getSosMsgGroupBeans(pageIndex, PAGE_SIZE);
                msgListView.setMessages(msgs);
                // The empty view changes only on refresh, so an empty load-more page leaves it as
                // it was.
                emptyView.setVisibility(msgs.isEmpty() ? View.VISIBLE : View.GONE);
                // setEnableLoadMore gets whether the page was full: with PAGE_SIZE 20, 20 rows passes true and 19
                // passes false.
                refreshLayout.setEnableLoadMore(msgs.size() >= PAGE_SIZE);
            }
        } else {
            if (mode == modeLoadMore) {
                msgs = dbManager.getFriendDao().getSosMsgGroupBeans(pageIndex, PAGE_SIZE);
                // Appends to the rows already shown instead of replacing them.
                msgListView.addMessages(msgs);
                refreshLayout.setEnableLoadMore(msgs.size() >= PAGE_SIZE);
            }
        }

        // Runs after every load, whichever mode or branch was taken.
        pageIndex++;
    }

    public void reloadFirstPage() {
        loadPage(modeRefresh);
    }

    public final void initRefreshAndNav() {
        setBadgeView(navView.getUnreadTip());

        navView.setOnNavListener(this::onNavClick);

        refreshLayout = findViewById(R.id.RefreshLayout);
        refreshLayout.setOnRefreshListener(this::onRefreshStart);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
        // Starts enabled; each loadPage then sets it from whether the fetched page was full.
        refreshLayout.setEnableLoadMore(true);

        msgListView.setOnMsgClickListener(new MsgClickListener());
    }

    public void bindViews() {
        slidingDrawer = findViewById(R.id.slidingDrawer);
        navView = findViewById(R.id.navView);
        refreshLayout = findViewById(R.id.RefreshLayout);
        msgListView = findViewById(R.id.DeviceBindMsgListView);

        emptyView = findViewById(R.id.emptyView);
        emptyView.setImage(R.drawable.no_sos_message);
        emptyView.setTip(R.string.no_content_tips);
    }

    public final void onNavClick(NavView.NavButton button) {
        switch (button) {
            case LeftBtnIcon:
                slidingDrawer.openDrawer(Gravity.START);
                break;

            default:
                break;
        }
    }

    public final void onRefreshStart(RefreshLayout refresh) {
        loadPage(modeRefresh);
        // The load runs synchronously, so the refresh indicator can be ended right after it.
        refreshLayout.finishRefresh();
    }

    public final void onLoadMore(RefreshLayout refresh) {
        loadPage(modeLoadMore);
        refreshLayout.finishLoadMore();
    }

    public final void onDeleteConfirmed(long sourceId, View view) {
        // Removes all rows for this source id, then reloads from page 1 so paging restarts.
        dbManager.getFriendDao().deleteBySourceId(sourceId);
        reloadFirstPage();
    }

    public final void showDeleteDialog(long sourceId) {
        new DialogIOSAlert(context)
                .setTitleText(getString(R.string.str_warm_prompt_txt))
                .setMessageText(getString(R.string.str_delete_sos_session_txt))
                .setNegativeButton(getString(R.string.common_cancel), null)
                .setPositiveButton(getString(R.string.common_delete), view -> onDeleteConfirmed(sourceId, view))
                .showDialog();
    }

    public class MsgClickListener implements DeviceBindMsgListView.OnMsgClickListener {

        @Override
        public void onMsgLongClick(DeviceBindMsgBean message) {
            // Groups with an unfinished SOS warning cannot be deleted; a toast explains this
            // instead of showing the dialog.
            if (dbManager.getFriendDao().hasUnfinishedSosWarningMsg(message.getSourceId())) {
                ToastUtil.show(context, R.string.str_cant_delete_sos_warning_2_txt);
            }else {
                showDeleteDialog(message.getSourceId());
            }
        }

        @Override
        public void onMsgClick(DeviceBindMsgBean message) {
            int msgType = message.getMsgType();
            // Only these four types open the map; taps on other types do nothing.
            if (msgType == 2 || msgType == 3
                    || msgType == 4 || msgType == 5
            ) {

                MapSOSActivity.start(MessageActivity.this, message.getSourceId());
            }

        }
    }

    public class SosReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            new StringBuilder().append("收到广播 ").append(intent.getAction());
            // The action is checked again because onReceive runs for every intent delivered to
            // this receiver.
            if (Objects.equals(intent.getAction(), "net.evdenex.im.msgservice.sos")) {
                reloadFirstPage();
            }
        }
    }

}
