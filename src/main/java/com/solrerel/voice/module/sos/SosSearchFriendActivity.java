/*
 * Lets the user look up a contact by ID or phone number and opens the SOS friend info screen for
 * the match. onCreate chooses a database, token and the user's own ID and phone, taken either from
 * the app's logged-in account or, when the sub-account holder reports foreground, from that
 * holder's current user. Three search triggers (the nav search text, the tip row and the keyboard
 * search action) all call searchFriend. searchFriend rejects empty or own input, then checks the
 * local user table, then falls back to ApiClient.searchUser. The text watcher shows a tip row that
 * echoes the typed key.
 */
package com.solrerel.voice.module.sos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.module.speaker.friend.view.SearchFriendListView;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.view.EmptyView;
import com.solrerel.voice.view.LoadingLayout;

import java.util.List;

import unnamed.ApiClient;
import unnamed.JsonUtils;
import unnamed.ToastUtil;

public class SosSearchFriendActivity extends BaseSwipeBackActivity {

    public SearchFriendListView friendListView;
    public EditText searchEditText;

    public View searchTipView;
    public TextView searchTipKeyView;
    public LoadingLayout loadingLayout;

    /**
     * Set only in onCreate; searchFriend compares input against selfNmId and selfPhoneNum and
     * sends accountKey with the network search.
     */
    public DBManager dbManager;
    public String accountKey;

    public String selfNmId;
    public String selfPhoneNum;

    /**
     * Starts with no extras, since onCreate reads everything it needs from app or sub-account
     * state.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, SosSearchFriendActivity.class);
        activity.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend);
        // When the sub-account screen is in the foreground, the database is opened for that user's
        // id and the holder's token is used, so both local and network searches act for the
        // sub-account instead of the main account.
        SubAccountActivity.Companion holder = SubAccountActivity.Companion;
        if (!holder.isForeground()) {
            dbManager = new DBManager(context);
            accountKey = EvdenexIMApp.getInstance().token;
            AccountBean accountBean = EvdenexIMApp.getInstance().getAccount();
            selfNmId = accountBean.getNmId();
            selfPhoneNum = accountBean.getPhoneNum();
        } else {
            UserBean mainAccount = holder.getCurrentUser();
            dbManager = new DBManager(context, mainAccount.getId());
            accountKey = holder.getToken();
            UserBean currUser = holder.getCurrentUser();
            selfNmId = currUser.getNmId();
            selfPhoneNum = currUser.getPhoneNum();
        }
        // initViews assigns every view field and attaches the listeners that call searchFriend, so
        // it must run before the user can type or tap.
        initViews();
        initData();
    }

    /**
     * Shared by the tip row: initViews attaches it, and every text change attaches it again.
     */
    public View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String key = searchEditText.getText().toString();
            // 搜索联系人
            searchFriend(key);
        }
    };

    /**
     * Resolves the key to one user and opens SosFriendInfoActivity for that user's uid. The local
     * table is tried first, and the network only when no local row matches.
     */
    private void searchFriend(String key) {
        // Old results are cleared before validation, so even a rejected key leaves the list empty.
        friendListView.setResults(null);
        // 先搜索本地好友列表
        if (key == null || key.equals("")) {
            ToastUtil.show(context, R.string.str_please_enter_id_or_phone_txt);
            return;
        }
        // Exact string comparison with no trimming, so "123" matches its own ID but " 123" does
        // not.
        if (key.equals(selfNmId) || key.equals(selfPhoneNum)) {
            ToastUtil.show(context, R.string.str_cant_add_self_txt);
            return;
        }
        // A local hit returns early and no network request is sent.
        UserBean user = dbManager.getUserDao().getUserBeanByPhoneOrNmId(key);
        if (user != null) {
            loadingLayout.hideWithAnimation();
            this.friendListView.setResults(null);
            SosFriendInfoActivity.launch((Activity) context, user.getUid(),
                    true);
            return;
        }
        // 再搜索网络好友列表
        ApiClient.getInstance().searchUser(accountKey, key, new DefaultNetCallback(context) {
            @Override
            public void handleError(int rspCode, String msg) {
                super.handleError(rspCode, msg);
                loadingLayout.hideWithAnimation();
            }

            @Override
            public void onBusinessResult(int rspCode, String rspGroup, String rspEvent,
                          long cost, String rsp) {
                super.onBusinessResult(rspCode, rspGroup, rspEvent, cost, rsp);
                // Only the first parsed user is used; if the server returns three users, only
                // userList.get(0) is opened.
                List<UserBean> userList = JsonUtils.parseList(rsp,
                        UserBean.class);

                if (userList != null && userList.size() > 0) {
                    final UserBean user = userList.get(0);
                    // Points the tip row at this user so tapping it opens the same profile without
                    // searching again. The next text change puts searchClickListener back.
                    searchTipView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            friendListView.setResults(null);
                            SosFriendInfoActivity.launch((Activity) SosSearchFriendActivity.this.context,
                                    user.getUid(), true);
                        }
                    });
                    loadingLayout.hideWithAnimation();
                    friendListView.setResults(null);
                    SosFriendInfoActivity.launch((Activity) SosSearchFriendActivity.this.context, user.getUid(), true);

                } else {
                    // Reached when parsing yields null or an empty list.
                    ToastUtil.show(SosSearchFriendActivity.this.context, R.string.str_user_not_exist_txt);
                }
            }
        });
    }

    public TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        // A key made only of whitespace counts as empty here: it hides the tip, clears results and
        // blanks the echoed key.
        @Override
        public void afterTextChanged(Editable s) {
            String key = searchEditText.getText().toString();
            if (!key.trim().equals("") && key.length() > 0) {
                searchTipView.setVisibility(View.VISIBLE);
                searchTipKeyView.setText(key);
            } else {
                searchTipView.setVisibility(View.GONE);
                friendListView.setResults(null);
                searchTipKeyView.setText("");
            }
            // Reattached on every edit so that a direct-launch listener set after a network hit
            // stops applying once the text changes.
            searchTipView.setOnClickListener(searchClickListener);
        }
    };

    public void initData() {

    }

    public void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Nav search button; it goes through the same checks as the tip row and keyboard search.
        findViewById(R.id.nav_search_txt).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String key = searchEditText.getText().toString();
                        // 搜索联系人
                        searchFriend(key);
                    }
                });
        searchTipView = findViewById(R.id.search_friend_tip_view);
        searchTipView.setVisibility(View.GONE);
        searchTipView.setOnClickListener(searchClickListener);

        searchTipKeyView = (TextView) findViewById(R.id.TextView_search_tip_key);
        searchEditText = (EditText) findViewById(R.id.EditText_search);
        searchEditText.addTextChangedListener(searchTextWatcher);
        searchEditText//设置编辑框的监听
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // Only the keyboard's search action triggers a lookup; other editor
                        // actions fall through.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            String key = searchEditText.getText().toString();
                            // 搜索联系人
                            searchFriend(key);
                        }
                        // Returning false leaves the event unconsumed, so the default editor
                        // action handling still runs after the search.
                        return false;
                    }
                });
        friendListView = (SearchFriendListView) findViewById(R.id.SearchFriendListView);
        friendListView
                .setOnSearchFriendListener(new SearchFriendListView.OnSearchFriendListener() {

                    @Override
                    public void onAddClick(int position, UserBean user) {
                        // A tapped row opens the same info screen that searchFriend opens, keyed
                        // by the row user's uid.
                        SosFriendInfoActivity.launch((Activity) context, user.getUid(), true);
                    }
                });

        loadingLayout = (LoadingLayout) findViewById(R.id.LoadingLayout);
        loadingLayout.setOnLoadingLayoutListener(new LoadingLayout.OnLoadingLayoutListener() {

        });
        // The empty view is added to the list's parent and registered with the list, so it takes
        // the list's place whenever there are no results.
        EmptyView emptyView = new EmptyView(context);
        emptyView.setTip(R.string.str_search_friend_tip_txt);
        emptyView.setImage(R.drawable.no_user);
        ((ViewGroup)friendListView.getParent()).addView(emptyView);
        friendListView.setEmptyView(emptyView);
    }
}
