/*
 * Shows the pending new-friend entries for the active account and lets the user open or delete
 * one. accountId is chosen once in onCreate, using the sub-account token if SubAccountActivity is
 * in the foreground and the app token otherwise, and every request reuses it. Each onResume and
 * each upnewfriend broadcast clears notification -2 and the new-friend flag, then reloads the list
 * from the server. The receiver is registered in onCreate and removed in onDestroy. Tapping a row
 * opens the friend detail screen for result, a long press offers deletion through a bottom menu,
 * and the empty view leads to friend search.
 */
package com.solrerel.voice.module.sos;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.module.speaker.contact.view.NewFriendListView;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.popwin.ListBottomPushMenu;
import com.solrerel.voice.util.NotificationUtils;
import com.solrerel.voice.view.EmptyView;
import com.solrerel.voice.view.NavView;

import java.util.ArrayList;
import java.util.List;

import unnamed.SpUtils;
import unnamed.JsonUtils;
import unnamed.ApiClient;
import unnamed.ToastUtil;

public class SosNewFriendActivity extends BaseSwipeBackActivity {

    public NewFriendListView friendListView;
    public ListBottomPushMenu bottomMenu;
    public UserBean selectedUser;

    public String accountId;
    public NewFriendReceiver receiver;

    public static void start(Activity context) {
        Intent intent = new Intent(context, SosNewFriendActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_sos_new_friend);
        SubAccountActivity.Companion subAccount = SubAccountActivity.Companion;
        accountId =
                subAccount.isForeground() ? subAccount.getToken() : EvdenexIMApp.getInstance().token;
        initViews();
        registerFriendReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterFriendReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cancels the notification posted under id -2, then clears the new-friend flag and fetches
        // the list, so returning from the detail screen also shows fresh data.
        NotificationUtils.cancelNotify(this, -2);
        clearNewFriendPoint();
        refreshList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the one passed to launchForResult in onItemClick.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            data.getIntExtra("KEY_USER_FRIEND_STATE_RESULT", 0);
        }
    }

    public void initViews() {
        NavView navView = (NavView) findViewById(R.id.NavView);
        navView.setNavTitle(R.string.msg_sos_contact);
        navView.setOnNavListener(new NavView.NavListener() {
            @Override
            public void onNavButtonClick(NavView.NavButton navButton) {
                if (navButton == NavView.NavButton.LeftBtnIcon) {
                    finish();
                }
            }
        });
        friendListView = (NewFriendListView) findViewById(R.id.NewFriendListView);
        friendListView.setOnNewFriendListener(new NewFriendListView.OnNewFriendListener() {
            @Override
            public void onItemClick(int position, UserBean bean) {
                SosFriendInfoActivity.launchForResult(
                        (Activity) mContext, 1, bean.getUid(), true);
                // selectedUser is set on both tap and long press, so the delete menu always acts
                // on the row touched last.
                selectedUser = bean;
            }

            @Override
            public void onItemLongPress(int position, UserBean bean) {
                selectedUser = bean;
                showDeleteMenu();
            }
        });
        // 设置空页面
        EmptyView emptyView = new EmptyView(mContext);
        emptyView.setTip(R.string.str_no_new_friend);
        emptyView.setImage(R.drawable.no_user);
        // The empty view is added as a sibling inside the list's parent, which must therefore be a
        // ViewGroup; the list then receives it through setEmptyView.
        ViewGroup viewParent = (ViewGroup) friendListView.getParent();
        viewParent.addView(emptyView);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SosSearchFriendActivity.launch((Activity) mContext);
            }
        });
        emptyView.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
        friendListView.setEmptyView(emptyView);
    }

    public final void showDeleteMenu() {
        List<String> menus = new ArrayList<String>();
        menus.add(getString(R.string.common_delete));
        // The menu is created once and reused. Its listener reads selectedUser when an item is
        // clicked, not when the menu is built, so it follows later long presses.
        if (bottomMenu == null) {
            bottomMenu = new ListBottomPushMenu(mContext, menus);
            bottomMenu.setOnBottomPushMenuListener(new ListBottomPushMenu.BottomPushMenuListener() {
                @Override
                public void onItemClick(int position) {
                    // The menu has one entry, so position 0 is always the delete option; it
                    // dismisses first and then deletes only if a row has been chosen.
                    if (position == 0) {
                        bottomMenu.dismiss();
                        if (selectedUser != null) {
                            deleteFriend(selectedUser.getUid());
                        }
                    }
                }

                @Override
                public void onCancel() {
                    bottomMenu.dismiss();
                }
            });
        }
        bottomMenu.show();
    }

    public final void loadFriendList() {
        ApiClient.getInstance().getNewFriendList(
                accountId,
                new DefaultNetCallback(mContext) {
                    @Override
                    public void onBusinessResult(int code, String desc, String dataTag, long paramTag, final String data) {
                        super.onBusinessResult(code, desc, dataTag, paramTag, data);
                        // Replaces the whole list with the parsed server array each time; there is
                        // no merging with the rows already shown.
                        List<UserBean> topList = JsonUtils.parseArray(data, UserBean.class);
                        friendListView.setUsers(topList);
                    }
                });
    }

    public final void deleteFriend(final long uid) {
        ApiClient.getInstance().deleteNewFriend(
                accountId,
                String.valueOf(uid),
                new DefaultNetCallback(mContext) {
                    @Override
                    public void onBusinessResult(int code, String desc, String dataTag, long paramTag, final String data) {
                        super.onBusinessResult(code, desc, dataTag, paramTag, data);
                        // The removed row is the one whose uid was sent in this request.
                        friendListView.removeUser(uid);
                        ToastUtil.show(SosNewFriendActivity.this.mContext, R.string.str_delete_success_txt);
                    }
                });
    }

    public void refreshList() {
        loadFriendList();
    }

    private void registerFriendReceiver() {
        receiver = new NewFriendReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("net.evdenex.im.msgservice.upnewfriend");
        // On API 33 and above the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
        // from other apps cannot reach it; older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }
    }

    private void unregisterFriendReceiver() {
        // Clearing the field after unregistering means a second call does nothing, instead of
        // unregistering a receiver that is already gone.
        if (null != receiver) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public class NewFriendReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter holds only this action, so the check only guards against being delivered
            // some other intent.
            if ("net.evdenex.im.msgservice.upnewfriend".equals(intent.getAction())) {
                clearNewFriendPoint();
                refreshList();
            }
        }
    }

    public final void clearNewFriendPoint() {
        // Saves the KEY_NOTICE_ADD_FRIEND_POINT flag as false and broadcasts addcontact with a
        // count of 0, which lets other screens drop their new-friend indicator.
        SpUtils.putBoolean(mContext, "KEY_NOTICE_ADD_FRIEND_POINT", false);
        Intent pointIntent = new Intent("net.evdenex.im.msgservice.addcontact");
        pointIntent.putExtra("count", 0);
        sendBroadcast(pointIntent);
    }
}
