/*
 * Shows the current account's incoming friend requests and lets the user open or delete them. The
 * account id is chosen once in onCreate (the sub-account token under the sub-account theme,
 * otherwise the app token) and every request uses it. onResume and the update broadcast both clear
 * the new-friend dot and refetch the list through loadNewFriends. A long press stores the row in
 * selectedUser and opens a one-item menu, built once, whose delete action sends del2FriendApply
 * for that uid. The empty-state footer is attached only while the list has no entries.
 */
package com.solrerel.voice.module.speaker.contact;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseActivity;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.module.speaker.contact.view.NewFriendListView;
import com.solrerel.voice.module.speaker.friend.FriendInfoActivity;
import com.solrerel.voice.module.speaker.friend.SearchFriendActivity;
import com.solrerel.voice.module.speaker.group.GroupSelectFriendActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.popwin.ListBottomPushMenu;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.util.AppUtils;
import com.solrerel.voice.util.NotificationUtils;
import com.solrerel.voice.view.EmptyView;
import com.solrerel.voice.view.NavView;

import java.util.ArrayList;
import java.util.List;

import unnamed.JsonUtil;
import unnamed.ToastUtil;
import unnamed.UserApi;

public class NewFriendActivity extends BaseSwipeBackActivity {

    public NewFriendListView friendList;
    /**
     * Last row long-pressed or clicked; the delete menu reads it when its item is chosen, not when
     * the menu is opened.
     */
    public UserBean selectedUser;
    /**
     * Non-null only between registerMsgReceiver and unregisterNewFriendReceiver; clearing it makes
     * a second unregister call do nothing.
     */
    public NewFriendReceiver receiver6;
    /**
     * Empty-state view inflated once in initViews, then added to or removed from the list as it
     * empties or fills.
     */
    public View footerView;
    /**
     * Account id sent with every fetch and delete request on this screen.
     */
    public String currentUid;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, NewFriendActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_new_friend);
        // The token source is fixed here; the first fetch happens in onResume, which runs after
        // onCreate, so currentUid is already set by then.
        if (isSubAccountTheme) {
            currentUid = SubAccountActivity.Companion.getToken();
        } else {
            currentUid = EvdenexIMApp.getInstance().token;
        }
        initViews();
        registerMsgReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the receiver together with the activity, so later broadcasts no longer call into
        // it.
        unregisterNewFriendReceiver();
    }

    // 注册通知广播接收者
    private void registerMsgReceiver() {
        receiver6 = new NewFriendReceiver();
        IntentFilter filter6 = new IntentFilter();
        filter6.addAction("net.evdenex.im.msgservice.upnewfriend");
        // RECEIVER_EXPORTED lets broadcasts sent from outside this app reach the receiver as well.
        ContextCompat.registerReceiver(context, receiver6, filter6, ContextCompat.RECEIVER_EXPORTED);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cancels the notification posted under id -2, then clears the dot and refetches, so each
        // return to this screen shows fresh requests.
        NotificationUtils.cancelNotify(this, -2);
        clearNewFriendPoint();
        reloadFriends();
    }

    public final void loadNewFriends() {
        UserApi.getInstance().getUsers2Apply(currentUid,new DefaultNetCallback(context, true) {
            @Override
            public void onBusinessResult(int code, String responseBody, String msg, long optional1, String optional2) {
                super.onBusinessResult(code, responseBody, msg, optional1, optional2);
                // optional2 carries the JSON list; a null or empty result still goes to setUsers,
                // and the branch below then shows the empty footer.
                List<UserBean> list = JsonUtil.parseList(optional2,UserBean.class);
                friendList.setUsers(list);
                if (list == null || list.isEmpty()) {
                    // Removing first keeps the footer from being attached twice when two empty
                    // responses arrive in a row.
                    friendList.removeFooterView(footerView);
                    friendList.addFooterView(footerView);
                } else {
                    friendList.removeFooterView(footerView);
                }
            }
        });
    }

    /**
     * Shared refresh entry used by onResume and by NewFriendReceiver.
     */
    public void reloadFriends() {
        loadNewFriends();
    }

    public void initViews() {
        NavView navView = (NavView)super.findViewById(R.id.NavView);
        navView.setOnNavListener(new NavView.NavListener() {
            @Override
            public void onNavButtonClick(NavView.NavButton navBtn) {
                if (navBtn==NavView.NavButton.LeftBtnIcon) {
                    finish();
                } else if (navBtn==NavView.NavButton.RightBtnIcon) {
                    SearchFriendActivity.launch((Activity) context);
                }
            }
        });

        this.friendList = (NewFriendListView)super.findViewById(R.id.NewFriendListView);
        this.friendList.setOnNewFriendListener(new NewFriendListView.OnNewFriendListener() {
            @Override
            public void onItemLongPress(int position, UserBean user) {
                // Stored before the menu opens so its delete item acts on this row.
                selectedUser = user;
                showDeleteMenu();
            }

            @Override
            public void onItemClick(int position, UserBean user) {
                // Opens the requester's profile with request code 1 and remembers the row as the
                // current selection.
                FriendInfoActivity.openFriendInfoForResult((BaseActivity) context,  1, user.getUid());
                selectedUser = user;
            }
        });

        // attachToRoot is false, so the footer stays detached until a response shows the list
        // empty.
        footerView = getLayoutInflater().inflate(R.layout.view_empty_view, friendList,false);
        EmptyView emptyView = footerView.findViewById(R.id.emptyView);
        emptyView.setTip(R.string.str_no_new_friend);
        emptyView.setImage(R.drawable.no_user);

        // The mobile-contacts header is added only when neither the edition nor the account is
        // restricted; under the sub-account theme it also reveals the row that opens
        // GroupSelectFriendActivity.
        if (!AppUtils.isRestrictedEdition() && !AppUtils.isRestrictedAccount()) {
            View headerView = getLayoutInflater().inflate(R.layout.list_header_mobile_contacts, friendList, false);
            headerView.findViewById(R.id.ll_mobile_contacts).setOnClickListener(v -> openMobileContacts(v));
            if (isSubAccountTheme) {
                View subAccountSyncView = headerView.findViewById(R.id.ll_sync_main_account_contacts);
                subAccountSyncView.setVisibility(View.VISIBLE);
                subAccountSyncView.setOnClickListener(v -> openGroupSelect(v));
            }
            friendList.addHeaderView(headerView);
        }
    }

    private void openMobileContacts(View view) {
        MobileContactsActivity.Launcher.start((Activity) context);
    }

    private void openGroupSelect(View view) {
        GroupSelectFriendActivity.startWithType2((Activity) context);
    }

    public ListBottomPushMenu pushMenu_del;

    public final void showDeleteMenu() {
        // Built on the first long press and reused afterwards; later long presses only change
        // selectedUser.
        if (pushMenu_del == null) {
            List<String> list = new ArrayList<>();
            list.add(getString(R.string.common_delete));
            pushMenu_del = new ListBottomPushMenu(context, list);
            pushMenu_del.setOnBottomPushMenuListener(new ListBottomPushMenu.BottomPushMenuListener() {
                @Override
                public void onItemClick(int position) {
                    switch (position) {
                        case 0:
                            pushMenu_del.dismiss();
                            if (selectedUser != null) {
                                deleteFriendRequest(selectedUser.getUid());
                            }
                            break;
                    }
                }
                @Override
                public void onCancel() {
                    pushMenu_del.dismiss();
                }
            });
        }
        pushMenu_del.show((Activity) context);
    }

    public final void deleteFriendRequest(long uid) {
        UserApi.getInstance().del2FriendApply(currentUid, String.valueOf(uid), new DefaultNetCallback(context) {
            @Override
            public void onBusinessResult(int code, String responseBody, String msg, long optional1, String optional2) {
                super.onBusinessResult(code, responseBody, msg, optional1, optional2);
                // The row is removed locally instead of refetching, and the footer is then
                // re-evaluated from the remaining count; for example, deleting the only request
                // leaves a count of 0 and attaches the empty view.
                friendList.removeUser(uid);
                if(friendList.getCount()==0){
                    friendList.removeFooterView(footerView);
                    friendList.addFooterView(footerView);
                }else{
                    friendList.removeFooterView(footerView);
                }
                ToastUtil.show(context, R.string.str_delete_success_txt);
            }
        });
    }

    private void clearNewFriendPoint() {
        AppPrefs.UserPrefs prefs = AppPrefs.getCurrentUserPrefs();
        // Clears the flag that ContactListView's header reads for the new-friend dot, then
        // broadcasts a count of 0 so receivers of the add-contact action can drop their badge.
        prefs.putBoolean("KEY_NOTICE_ADD_FRIEND_POINT", false);
        Intent intent = new Intent("net.evdenex.im.msgservice.addcontact");
        intent.putExtra("count", 0);
        sendBroadcast(intent);//发出消息的广播
    }

    /**
     * Inner class rather than static so onReceive can call this activity's methods; any action
     * other than the new-friend update is ignored.
     */
    public class NewFriendReceiver extends BroadcastReceiver {
        public NewFriendReceiver() {}

        @Override
        public void onReceive(Context ctx, Intent intent) {
            final String action = intent.getAction();
            if ("net.evdenex.im.msgservice.upnewfriend".equals(action)) {
                clearNewFriendPoint();
                reloadFriends();
            }
        }
    }

    public final void unregisterNewFriendReceiver() {
        if (receiver6 != null) {
            super.unregisterReceiver(receiver6);//取消注册的消息接收器
            receiver6 = null;
        }
    }
}
