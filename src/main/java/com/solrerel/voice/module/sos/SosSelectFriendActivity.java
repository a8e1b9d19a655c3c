/*
 * Lets the user pick friends from the local contact database, either as SOS contacts or as
 * alarm-fortification contacts, and then saves or returns the picked user ids. onCreate reads the
 * mode from the intent, builds the views, then seeds the selection strip and the commit counter
 * from ids already stored or passed in. Typing in the search box posts a delayed message whose
 * handler runs search(), which queries the database on a single background thread and posts the
 * matches back to the main thread. Toggling rows in the list and tapping chips in the strip keep
 * both views and the commit button in step. The confirm click chooses between a server save and a
 * plain activity result by mode.
 */
package com.solrerel.voice.module.sos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseActivity;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.module.sos.view.SosFriendListView;
import com.solrerel.voice.module.sos.view.SosSelFriendHorizontalView;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.util.CommonUtils;
import com.solrerel.voice.util.MessageSender;
import com.solrerel.voice.view.EmptyView;
import com.solrerel.voice.view.NavView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.JsonUtil;
import unnamed.Logger3;
import unnamed.SosRequestManager;

public class SosSelectFriendActivity extends BaseSwipeBackActivity {


    public TextView selFriendTipView;
    public SosSelFriendHorizontalView selFriendView;
    public SosFriendListView friendListView;
    public EditText searchEdit;
    public TextView commitView;
    public EmptyView emptyView;

    /**
     * One worker thread, so queued searches run in submission order. It is shut down on back and
     * on destroy, after which no more searches may be submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Bound to the current sub-account's id when the sub-account theme is on, else to the default
     * account. Used for both the initial strip lookup and every search.
     */
    public DBManager dbManager;

    public String keyword = "";
    public int activityType = 0;   // type: 0-sos好友，1-告警设防联系人（返回结果），2-告警设防联系人（提交服务器）
    /**
     * The most recent search submitted; search() cancels it before replacing it, so only the
     * newest task can show results.
     */
    public SearchRunnable searchTask;

    /**
     * Holds the activity through a weak reference so a delayed search message left in the queue
     * does not keep a finished activity reachable. handleMessage simply drops the message once the
     * activity is gone.
     */
    public static class WeakHandler extends Handler {

        public final WeakReference<SosSelectFriendActivity> activityRef;

        public WeakHandler(SosSelectFriendActivity activity) {
            // Bound to the main looper, so search() is always started from the UI thread, where
            // keyword is written.
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SosSelectFriendActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 555:
                    activity.search();
                    break;
            }
        }
    }

    /**
     * Created at construction, so it exists before initViews registers the text watcher that posts
     * to it.
     */
    public final Handler handler = new WeakHandler(this);


    /**
     * Opens in mode 0 without ids, so the strip is seeded from the stored SOS contacts unless the
     * sub-account theme is on.
     */
    public static void startForResult(BaseActivity activity, int requestCode) {
        Intent intent = new Intent(activity, SosSelectFriendActivity.class);
        activity.startActivityForVfResult(intent, requestCode);
    }

    /**
     * Mode 1 shows the caller's ids as the starting selection and hands the picked ids back in the
     * result instead of saving them.
     */
    public static void startForResultWithUserIds(BaseActivity activity, int requestCode, List<Long> userIdList) {
        Intent intent = new Intent(activity, SosSelectFriendActivity.class);
        intent.putExtra("KEY_DATA_ACTIVITY_TYPE", 1);
        intent.putExtra("KEY_DATA_USER_IDS", (Serializable) userIdList);
        activity.startActivityForVfResult(intent, requestCode);
    }

    /**
     * Mode 2 starts from the stored fortification contacts and sends the picked ids to the server
     * before returning.
     */
    public static void startForResultWithType(BaseActivity activity, int requestCode) {
        Intent intent = new Intent(activity, SosSelectFriendActivity.class);
        intent.putExtra("KEY_DATA_ACTIVITY_TYPE", 2);
        activity.startActivityForVfResult(intent, requestCode);
    }


    /**
     * Not started for a result. The passed ids are read only when the sub-account theme is on,
     * since the mode stays 0.
     */
    public static void startWithUserIds(Activity activity, List<Long> userIdList) {
        Intent intent = new Intent(activity, SosSelectFriendActivity.class);
        intent.putExtra("KEY_DATA_USER_IDS", (Serializable) userIdList);
        activity.startActivity(intent);
    }

    /**
     * Drops any pending debounced search before shutting the executor, because execute() on a
     * shut-down executor throws RejectedExecutionException.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_sosfriend);
        setBackPressEnabled(true);
        // Sub-account mode reads the database of the user chosen in SubAccountActivity rather than
        // that of the signed-in account.
        if (isSubAccountTheme) {
            dbManager = new DBManager(context, SubAccountActivity.Companion.getCurrentUser().getId());
        } else {
            dbManager = new DBManager(context);
        }
        // A missing extra means mode 0. initViews reads activityType, so this must come before it.
        activityType = getIntent().getIntExtra("KEY_DATA_ACTIVITY_TYPE", 0);
        initViews();
        // Runs after initViews because it writes into the views found there.
        loadSelectedFriends();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        handler.removeMessages(555);
        if (searchTask != null) {
            searchTask.cancel();
        }
        executor.shutdown();
        super.onDestroy();
    }

    public void loadSelectedFriends() {
        List<Long> userIdList;
        // In the sub-account theme the caller's ids win even in mode 2. A missing extra gives an
        // empty list rather than null.
        if (isSubAccountTheme || activityType == 1) {
            Serializable userIdListS = getIntent().getSerializableExtra("KEY_DATA_USER_IDS");
            userIdList = userIdListS != null ? (List<Long>) userIdListS : new ArrayList<>();
        } else if (activityType == 2) {
            userIdList = CommonUtils.getFortifyContacts(context);
        } else {
            userIdList = CommonUtils.getSosContacts(context);
        }
        // Modes 1 and 2 allow up to 10 contacts, mode 0 up to 5. With 3 stored ids in mode 0 the
        // button reads as the confirm text followed by "(3/5)".
        if (activityType == 1 || activityType == 2) {
            commitView.setText(String.format(Locale.getDefault(), "%s(%d/%d)", getString(R.string.common_confirm), userIdList.size(), 10));
        } else {
            commitView.setText(String.format(Locale.getDefault(), "%s(%d/%d)", getString(R.string.common_confirm), userIdList.size(), 5));
        }
        if (userIdList.isEmpty()) {
            selFriendView.setVisibility(View.GONE);
            selFriendTipView.setVisibility(View.VISIBLE);
        } else {
            // Hands the ids to the list before the first search results are posted to it.
            friendListView.setSelectedFriendIds(userIdList);
            selFriendView.setVisibility(View.VISIBLE);
            selFriendTipView.setVisibility(View.GONE);
            // Looks each id up in the local session store on the calling thread; the strip shows
            // them in stored order.
            for (Long id : userIdList) {
                UserBean userBean = dbManager.getSessionDao().findUserByUid(id);
                selFriendView.addFriend(userBean);
            }
        }
        // The first search runs with an empty keyword, which lists every friend the query returns.
        search();
    }

    public void initViews() {
        // The title bar's back serves the long-press picker (SosSelectFriendActivity2), which shares
        // this layout; this screen goes back by its own icon.
        ((NavView) findViewById(R.id.NavView)).getMenuBtn().setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(this::onBackClick);
        // Only modes 1 and 2 change the title; mode 0 keeps the layout's own.
        TextView titleView = findViewById(R.id.tv_title);
        if (activityType == 1 || activityType == 2) {
            titleView.setText(R.string.select_alarm_fortification_contact);
        }
        searchEdit = (EditText) findViewById(R.id.et_search_user);
        ImageView searchImageView = (ImageView) findViewById(R.id.iv_search);
        ImageView clearImageView = (ImageView) findViewById(R.id.iv_clear);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke replaces the pending message, so a search runs only once typing
                // pauses for 200 ms. Typing "ab" quickly yields a single search for "ab".
                if (handler.hasMessages(555)) {
                    handler.removeMessages(555);
                }
                keyword = s.toString();
                // With an empty box, the strip or its tip reappears depending on whether anything
                // is picked. While a keyword is typed both are hidden so the result list gets the
                // room.
                if (TextUtils.isEmpty(keyword)) {
                    if (!selFriendView.getSelFriendData().isEmpty()) {
                        selFriendView.setVisibility(View.VISIBLE);
                        selFriendTipView.setVisibility(View.GONE);
                    } else {
                        selFriendView.setVisibility(View.GONE);
                        selFriendTipView.setVisibility(View.VISIBLE);
                    }
                } else {
                    selFriendView.setVisibility(View.GONE);
                    selFriendTipView.setVisibility(View.GONE);
                }
                handler.sendEmptyMessageDelayed(555, 200);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchImageView.setOnClickListener(this::onSearchIconClick);
        clearImageView.setOnClickListener(this::onClearClick);

        commitView = (TextView) findViewById(R.id.tv_commit);
        // Starts disabled and grey. Only a toggle in the list or strip recolors it and may enable
        // it, so the screen cannot be opened and confirmed unchanged.
        commitView.setEnabled(false);
        commitView.setTextColor(ContextCompat.getColor(context, R.color.colorBlack33_61));
        commitView.setOnClickListener(this::onConfirmClick);

        selFriendTipView = findViewById(R.id.SelFriendHorizontalView_tip);
        selFriendView = (SosSelFriendHorizontalView) findViewById(R.id.SelFriendHorizontalView);
        selFriendView.setOnItemClickListener(this::onSelectedFriendClick);

        friendListView = (SosFriendListView) findViewById(R.id.FriendListView);
        // The same 10 or 5 cap as in the counter text, passed to the list view.
        if (activityType == 1 || activityType == 2) {
            friendListView.setMemberLimit(10);
        } else {
            friendListView.setMemberLimit(5);
        }
        friendListView.setOnFriendListener(this::onFriendListToggle);

        // Default state; loadSelectedFriends shows the strip afterwards if there are stored ids.
        selFriendView.setVisibility(View.GONE);
        selFriendTipView.setVisibility(View.VISIBLE);
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        emptyView.setTip(R.string.str_not_friend_txt);
        emptyView.setImage(R.drawable.no_user);
    }


    /**
     * The search icon hides itself and reveals the edit box with the keyboard up.
     */
    private void onSearchIconClick(View searchView) {
        searchView.setVisibility(View.GONE);
        searchEdit.setVisibility(View.VISIBLE);
        showKeyboard(searchEdit);
    }

    /**
     * Modes 1 and 2 go through submitSelection; mode 0 saves SOS contacts through submitToServer.
     */
    private void onConfirmClick(View confirmView) {
        if (selFriendView != null) {
            List<UserBean> selFriendList = selFriendView.getSelFriendData();
            if (activityType == 1 || activityType == 2) {
                submitSelection(selFriendList);
            } else {
                submitToServer(selFriendList);
            }
        }
    }

    /**
     * Clearing the text fires the watcher, which restores the strip and schedules a full search.
     */
    private void onClearClick(View clearView) {
        searchEdit.setText("");
    }

    /**
     * Goes through the back-press dispatcher, the same path the system back gesture takes.
     */
    public final void onBackClick(View backView) {
        getOnBackPressedDispatcher().onBackPressed();
    }


    public final void submitToServer(List<UserBean> selFriendList) {
        // Token of the sub-account being managed, or of the signed-in user.
        String token = isSubAccountTheme ? SubAccountActivity.Companion.getToken() : EvdenexIMApp.getInstance().token;
        ArrayList<Long> ids = new ArrayList<>();
        for (UserBean userBean : selFriendList) {
            ids.add(userBean.getUid());
        }
        // DefaultNetCallback is built with the activity context and true, and this override runs
        // when the business result comes back.
        SosRequestManager.getInstance().saveUserSos(token, ids, new DefaultNetCallback(context, true) {
            @Override
            public void onBusinessResult(int errorCode, String errorMsg, String bo, long elapsedTime, String errorDetail) {
                // Sub-account saves send a data notice instead of updating the local account. The
                // screen closes only once that notice reports success.
                if (SosSelectFriendActivity.this.isSubAccountTheme) {
                    MessageSender.sendDataNoticeWithoutId(SosSelectFriendActivity.this.context, 8, this::onConfirmSuccess);
                } else {
                    AccountBean accountBean = EvdenexIMApp.getInstance().getAccountOrDefault();
                    accountBean.setSosContactIds(ids);
                    EvdenexIMApp.getInstance().saveAccount(accountBean);
                    Intent intent = new Intent();
                    // With an SOS session, the result carries the difference between the picked
                    // ids and the ids getSosContacts returns at this point. Picked [1, 2, 3]
                    // against [2, 4] gives addSosContacts [1, 3] and removeSosContacts [4].
                    if (CommonUtils.hasSosSession(SosSelectFriendActivity.this.context)) {
                        List<Long> originSosContactIds = CommonUtils.getSosContacts(SosSelectFriendActivity.this.context);
                        ArrayList<Long> addList = new ArrayList<>(ids);
                        addList.removeAll(originSosContactIds);
                        ArrayList<Long> removeList = new ArrayList<>(originSosContactIds);
                        removeList.removeAll(ids);
                        intent.putExtra("addSosContacts", addList);
                        intent.putExtra("removeSosContacts", removeList);
                    }
                    ((Activity) SosSelectFriendActivity.this.context).setResult(Activity.RESULT_OK, intent);
                    SosSelectFriendActivity.this.finish();
                }
            }

            // Waits 600 ms before closing so the screen stays up briefly after the notice
            // succeeds.
            private void onConfirmSuccess(boolean ok) {
                if (ok) {
                    commitView.postDelayed(SosSelectFriendActivity.this::finish, 600);
                }
            }
        });
    }

    /**
     * Collects uids in strip order; a mode 1 caller reads them from
     * EXTRA_KEY_ALARM_FORTIFY_CONTACT.
     */
    public final void submitSelection(List<UserBean> selFriendList) {
        ArrayList<Long> ids = new ArrayList<>();
        for (UserBean userBean : selFriendList) {
            ids.add(userBean.getUid());
        }
        if (activityType == 2) {
            SosRequestManager.getInstance().setDeviceUserIds(ids, new DefaultNetCallback(context, true) {
                @Override
                public void onBusinessResult(int errorCode, String errorMsg, String bo, long elapsedTime, String errorDetail) {
                    // Stores the ids as JSON in the current user's prefs so the next mode 2
                    // opening starts from them, then returns RESULT_OK with no data.
                    AppPrefs.getCurrentUserPrefs().putString("keyAlarmFortifyContacts", JsonUtil.toJson(ids));
                    SosSelectFriendActivity.this.setResult(RESULT_OK);
                    SosSelectFriendActivity.this.finish();
                }
            });
        } else {
            Intent intent = new Intent();
            intent.putExtra("EXTRA_KEY_ALARM_FORTIFY_CONTACT", ids);
            setResult(RESULT_OK, intent);
            finish();
        }

    }


    /**
     * Reads isSel as the row's current state: true appends the friend to the strip, and false
     * removes the matching strip entry.
     */
    public final void onFriendListToggle(UserBean userBean) {
        hideKeyboard(searchEdit);
        if (userBean.isSel()) {
            selFriendView.addFriend(userBean);
            // Scrolls so the newly added chip, appended at the end, is visible.
            selFriendView.scrollToPosition(selFriendView.getItemCount() - 1);
        } else {
            // remove the selected entry with the same uid
            for (UserBean selectedUser : selFriendView.getSelFriendData()) {
                if (userBean.getUid() == selectedUser.getUid()) {
                    selFriendView.removeFriend(selectedUser);
                    break;
                }
            }
        }
        // Picking clears any search text, which through the watcher brings back the full list and
        // the strip.
        if (searchEdit.getText().length() > 0) {
            searchEdit.getText().clear();
        }
        int selFriendCount = selFriendView.getSelFriendData().size();
        commitView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        // Modes 1 and 2 require at least one pick. Mode 0 stays enabled at zero so the SOS list
        // can be saved empty.
        if (activityType == 1 || activityType == 2) {
            commitView.setText(String.format(Locale.getDefault(), "%s(%d/%d)", getString(R.string.common_confirm), selFriendCount, 10));
            commitView.setEnabled(selFriendCount > 0);
        } else {
            commitView.setText(String.format(Locale.getDefault(), "%s(%d/%d)", getString(R.string.common_confirm), selFriendCount, 5));
            commitView.setEnabled(true);
        }
        if (selFriendCount > 0) {
            selFriendView.setVisibility(View.VISIBLE);
            selFriendTipView.setVisibility(View.GONE);
        } else {
            selFriendView.setVisibility(View.GONE);
            selFriendTipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tapping a chip unpicks that friend in both views so the list matches the strip.
     */
    public final void onSelectedFriendClick(UserBean selectedUserBean) {
        hideKeyboard(searchEdit);
        selFriendView.removeFriend(selectedUserBean);
        friendListView.removeFriend(selectedUserBean);
        int selFriendCount = selFriendView.getSelFriendData().size();
        if (selFriendCount > 0) {
            selFriendView.setVisibility(View.VISIBLE);
            selFriendTipView.setVisibility(View.GONE);
        } else {
            selFriendView.setVisibility(View.GONE);
            selFriendTipView.setVisibility(View.VISIBLE);
        }
        commitView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        if (activityType == 1 || activityType == 2) {
            commitView.setText(String.format(Locale.getDefault(), "%s(%d/%d)", getString(R.string.common_confirm), selFriendCount, 10));
            commitView.setEnabled(selFriendCount > 0);
        } else {
            commitView.setText(String.format(Locale.getDefault(), "%s(%d/%d)", getString(R.string.common_confirm), selFriendCount, 5));
            commitView.setEnabled(true);
        }
    }


    public void showKeyboard(EditText editText) {
        // requestFocus does nothing on a view that cannot take focus, so focusability is switched
        // on first.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, 0);
        }
    }


    /**
     * Cancels the previous task so its results, even if already queried, are never shown.
     */
    public final void search() {
        if (searchTask != null) {
            searchTask.cancel();
        }
        // Captures keyword now; later typing does not change what this task searches for.
        searchTask = new SearchRunnable(keyword);
        executor.execute(searchTask);
    }

    /**
     * One search pass: it queries off the main thread, then publishes on it unless it has been
     * cancelled or has gone stale.
     */
    public class SearchRunnable implements Runnable {

        public final String keyword;
        /**
         * Volatile because cancel() is called on the main thread while run() reads the flag on the
         * worker.
         */
        public volatile boolean cancelled;

        public SearchRunnable(String keyword) {
            this.keyword = keyword;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            try {
                List<UserBean> friends = dbManager.getSessionDao().queryUsers(keyword, null, false, true, false, Integer.MAX_VALUE);
                // Skips posting when the task was cancelled while the query ran.
                if (cancelled) {
                    return;
                }
                // Guards against the text changing after this task was created.
                // Views may only be touched on the main thread.
                runOnUiThread(() -> {
                    if (cancelled || !Objects.equals(keyword, searchEdit.getText().toString())) {
                        return;
                    }
                    showResult(friends);
                });
            } catch (Exception e) {
                // Any query failure is only logged; the list keeps its previous contents.
                Logger3.log(e.toString());
            }
        }

        public final void showResult(List<UserBean> friends) {
            friendListView.setFriends(friends);
            friendListView.setVisibility(friends.isEmpty() ? View.GONE : View.VISIBLE);
            // The empty view appears only when an unfiltered search finds nothing. A keyword with
            // no matches hides both the list and the empty view.
            emptyView.setVisibility(friends.isEmpty() && TextUtils.isEmpty(keyword) ? View.VISIBLE : View.GONE);
        }
    }
}
