/*
 * Finds a user by an ID or phone keyword and opens their profile in FriendInfoActivity. onCreate
 * picks the database and token of the sub-account or the main account, builds the views, then asks
 * the server whether mail sending is on. That setting swaps the hint, the empty tip and the toast
 * for an empty keyword. Typing only shows a tip row; the nav button, the tip row and the
 * keyboard's search action all call performSearch. performSearch checks the local session database
 * first and queries the server for non-friends only when nothing is found locally.
 */
package com.solrerel.voice.module.speaker.friend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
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
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.module.speaker.friend.view.SearchFriendListView;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.util.AppUtils;
import com.solrerel.voice.view.EmptyView;
import com.solrerel.voice.view.LoadingLayout;

import java.util.List;

import unnamed.AccountApi;
import unnamed.JsonMap;
import unnamed.JsonUtil;
import unnamed.SearchLoadingListener;
import unnamed.ToastUtil;
import unnamed.UserApi;

public class SearchFriendActivity extends BaseSwipeBackActivity {
    public DBManager dbManager;
    public View tipView;
    public SearchFriendListView resultList;
    public EditText searchInput;
    public TextView searchTipKeyView;
    public LoadingLayout loadingLayout;
    public EmptyView emptyView;
    public String ownerAccount;
    public String ownPhone;
    public String ownNmId;
    /**
     * Stays false until the server reports offOnSendMail equal to 1; it also picks which toast
     * performSearch shows for an empty keyword.
     */
    public boolean sendMailEnabled;

    private void onBackClick(View view) {
        finish();
    }

    private void onSearchClick(View view) {
        performSearch(searchInput.getText().toString());
    }

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, SearchFriendActivity.class);
        activity.startActivity(intent);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend);
        // Under the sub-account theme, the database, token, nmId and phone all come from the
        // current sub-account; otherwise they come from the main account.
        if (isSubAccountTheme) {
            dbManager = new DBManager(context, SubAccountActivity.Companion.getCurrentUser().getId());
            ownerAccount = SubAccountActivity.Companion.getToken();
            ownNmId = SubAccountActivity.Companion.getCurrentUser().getNmId();
            ownPhone = SubAccountActivity.Companion.getCurrentUser().getPhoneNum();
        } else {
            dbManager = new DBManager(context);
            ownerAccount = EvdenexIMApp.getInstance().token;
            ownNmId = EvdenexIMApp.getInstance().getAccountOrDefault().getNmId();
            ownPhone = EvdenexIMApp.getInstance().getAccountOrDefault().getPhoneNum();
        }
        initViews();
        loadSettings();
    }

    /**
     * Errors are dropped here: handleError is overridden as empty, so the default handler never
     * runs, and a parse failure is swallowed, leaving the defaults. For data2 of
     * {"offOnSendMail":1}, the hint and empty tip switch to their second texts; for 0 they stay
     * unchanged.
     */
    public final void fetchSettingsFromServer() {
        AccountApi.getInstance().fetchOffOnSendMail(null,new DefaultNetCallback(context,false) {
            @Override
            public void handleError(int errorCode, String errorMessage) {
            }

            @Override
            public void onBusinessResult(int businessCode, String serverMessage, String data0, long serverTime, String data2) {
                try {
                    JsonMap valueMap = JsonUtil.parseObject(data2);
                    sendMailEnabled = 1 == valueMap.getIntValue("offOnSendMail");
                    if (sendMailEnabled) {
                        searchInput.setHint(R.string.search_friend_search_input_hint2);
                        emptyView.setTip(R.string.str_search_friend_tip_txt2);
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Runs after initViews, so searchInput and emptyView exist when the reply arrives. An enabled
     * reply also replaces the "ID" hint set for ID-only search.
     */
    public void loadSettings() {
        fetchSettingsFromServer();
    }

    public void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
        findViewById(R.id.nav_search_txt).setOnClickListener(this::onSearchClick);
        tipView = findViewById(R.id.search_friend_tip_view);
        tipView.setVisibility(View.GONE);
        tipView.setOnClickListener(searchClickListener);
        searchTipKeyView = findViewById(R.id.TextView_search_tip_key);
        searchInput = findViewById(R.id.EditText_search);
        searchInput.addTextChangedListener(inputWatcher);
        searchInput.setOnEditorActionListener(this::onEditorAction);
        // Posted so that focus is requested once the view is attached, rather than during
        // onCreate.
        searchInput.post(this::focusSearchInput);
        resultList = findViewById(R.id.SearchFriendListView);
        resultList.setOnSearchFriendListener(this::onUserSelected);
        loadingLayout = findViewById(R.id.LoadingLayout);
        loadingLayout.setOnLoadingLayoutListener(new SearchLoadingListener(this));
        emptyView = new EmptyView(context);
        emptyView.setTip(R.string.str_search_friend_tip_txt);
        emptyView.setImage(R.drawable.no_user);
        ((ViewGroup) resultList.getParent()).addView(emptyView);
        resultList.setEmptyView(emptyView);
        // ID-only search overrides the default hint and tip; fetchSettingsFromServer can overwrite
        // them again later.
        if (AppUtils.isIdOnlySearch()) {
            searchInput.setHint("ID");
            emptyView.setTip("按ID搜索");
        }
    }

    public final View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String keyword = searchInput.getText().toString();
            performSearch(keyword);

        }
    };

    /**
     * Returns false so the editor's own action handling still runs after the search.
     */
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            performSearch(searchInput.getText().toString());
        }
        return false;
    }

    public final void focusSearchInput() {
        searchInput.requestFocus();
    }

    /**
     * Clears the results before opening the profile by nmId and uid.
     */
    public final void onUserSelected(int position, UserBean agent) {
        resultList.setResults(null);
        FriendInfoActivity.openFriendInfoByNmId((Activity) context, agent.getNmId(), agent.getUid());
    }

    public final TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // A keyword with any non-whitespace character shows the tip row echoing it. Empty or blank
        // text, such as "  ", hides the row and clears both the results and the echo.
        @Override
        public void afterTextChanged(Editable s) {
            String keyword = searchInput.getText().toString();
            if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(keyword.trim())) {
                tipView.setVisibility(View.VISIBLE);
                searchTipKeyView.setText(keyword);
            } else {
                tipView.setVisibility(View.GONE);
                resultList.setResults(null);
                searchTipKeyView.setText("");
            }
        }
    };

    public final void performSearch(String keyword) {
        hideKeyboard(searchInput);
        resultList.setResults(null);
        // A keyword that is empty or only spaces is rejected; spaces are stripped afterwards, so
        // "138 0013" is searched as "1380013".
        if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(keyword.replace(" ", ""))) {
            if (sendMailEnabled) {
                ToastUtil.show(context,R.string.str_please_enter_id_or_phone_txt2);
            } else {
                ToastUtil.show(context,R.string.str_please_enter_id_or_phone_txt);
            }

            return;
        }
        keyword = keyword.replace(" ", "");
        // A local match opens the profile straight away with no server call; only a miss goes to
        // the server.
        UserBean agent = dbManager.getSessionDao().findUserByPhoneOrNmId(keyword);
        if (null != agent) {
            loadingLayout.hideWithAnimation();
            resultList.setResults(null);
            FriendInfoActivity.openFriendInfo((Activity) context, agent.getUid());
            return;
        } else {
            UserApi.getInstance().getUsers2NotFriend(ownerAccount, keyword, new DefaultNetCallback(context) {
                @Override
                public void onBusinessResult(int businessCode, String serverMessage, String data0, long serverTime, String data2) {
                    // Only the first user of the returned list is opened; a null or empty list
                    // shows the not-exist toast.
                    List<UserBean> agent = JsonUtil.parseArray(data2, UserBean.class);
                    if (null != agent && !agent.isEmpty()) {
                        UserBean userBean = agent.get(0);
                        loadingLayout.hideWithAnimation();
                        resultList.setResults(null);
                        FriendInfoActivity.openFriendInfo((Activity) SearchFriendActivity.this.context, userBean.getUid());
                    } else {
                        ToastUtil.show(SearchFriendActivity.this.context,R.string.str_user_not_exist_txt);
                    }
                }

                @Override
                public void handleError(int errorCode, String errorMessage) {
                    // The default error handling runs first, then the loading layout is hidden.
                    super.handleError(errorCode, errorMessage);
                    loadingLayout.hideWithAnimation();
                }
            });
        }

    }
}
