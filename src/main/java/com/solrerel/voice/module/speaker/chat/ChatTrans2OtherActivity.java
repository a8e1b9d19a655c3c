/*
 * Lets the user pick friends and groups from the local database as targets, in a mode chosen by
 * the launching intent. The modes are: opening a chat, returning one target, returning a
 * multi-selection map, granting udisk permission levels in two phases, sending a name card, or
 * forwarding media received through a send intent. Typing is debounced through a main-looper
 * Handler, then two single-thread executors run the friend and group queries. Each query posts its
 * result back to the UI thread and drops it if it was cancelled or the box text has changed.
 * Shared done and empty flags let whichever search finishes second reveal the lists and hide the
 * loading layout, while selections from both lists are mirrored into a horizontal strip that
 * drives the confirm button.
 */
package com.solrerel.voice.module.speaker.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;

import com.galrania.mutiimgloader.util.JImageLoader;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.luck.picture.lib.config.PictureMimeType;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseActivity;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.entity.GroupBean;
import com.solrerel.voice.entity.EvdenexMsgBean;
import com.solrerel.voice.entity.RecentChatBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.module.speaker.chat.view.ChatTrans2FriendListView;
import com.solrerel.voice.module.speaker.chat.view.ChatTrans2GroupListView;
import com.solrerel.voice.module.speaker.chat.view.SelectedHorizontalView;
import com.solrerel.voice.module.speaker.friend.FriendInfoActivity;
import com.solrerel.voice.module.speaker.friend.FriendManageActivity;
import com.solrerel.voice.module.speaker.group.GroupInfoActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.network.Payload;
import com.solrerel.voice.util.AppUtils;
import com.solrerel.voice.util.MessageSender;
import com.solrerel.voice.view.DialogIOSAlert;
import com.solrerel.voice.view.EmptyView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.evdenex.imui.msglist.commons.models.IMessage;

import unnamed.FileDownloadCallback;
import unnamed.GridOptions;
import unnamed.ImageBatchLoader;
import unnamed.GlideImageLoader;
import unnamed.IndexableEntity;
import unnamed.JsonMap;
import unnamed.JsonUtil;
import unnamed.Logger3;
import unnamed.MediaProcessor;
import unnamed.QiNiuUploader;
import unnamed.SessionIdGenerator;
import unnamed.ToastUtil;
import unnamed.UserApi;

/**
 * onCreate must set dataType, maxSelectCount and uidList before initViews runs, because initViews
 * branches on dataType to hide the confirm button and to switch multi-select off, and the search
 * tasks read uidList as a filter.
 */
public class ChatTrans2OtherActivity extends BaseSwipeBackActivity {


    /**
     * Destination tags, stored as values in the multi-selection result map and as the first
     * element of the select_one array, and used to choose between a group chat and a friend chat;
     * sendMediaMessage turns DEST_GROUP into target type 2 and anything else into 1.
     */
    public static final int DEST_FRIEND = 1;

    public static final int DEST_GROUP = 2;

    /**
     * A missing extra reads back as 0, which matches no mode constant, so initViews leaves
     * multi-select on and onCreate runs searchAll straight away.
     */
    private static final String KEY_DATA_TYPE = "KEY_DATA_TYPE";

    /**
     * Browse mode: item clicks open a chat or info page, an empty keyword shows the empty view
     * instead of searching, and onCreate starts no search; onResume repeats the search only after
     * an onStop.
     */
    public static final int TRANS_TYPE_NORMAL = 2;

    /**
     * The first item click finishes with a select_one long array holding the destination tag and
     * the id.
     */
    public static final int TRANS_TYPE_SINGLE_SELECTION = 4;

    /**
     * Read with a default of -1, which means no cap on how many targets may be chosen.
     */
    private static final String KEY_DATA_MAX_SELECT_COUNT = "KEY_DATA_MAX_SELECT_COUNT";

    /**
     * All the udisk extras are read only in onCreate when the type is
     * TRANS_TYPE_UDISK_AUTHORIZATION; the two authorized lists come back through
     * getSerializableExtra and are cast to ArrayList.
     */
    private static final String KEY_DATA_UDISK_AUTHORIZED_USER = "KEY_DATA_UDISK_AUTHORIZED_USER";

    private static final String KEY_DATA_UDISK_AUTHORIZED_GROUP = "KEY_DATA_UDISK_AUTHORIZED_GROUP";

    private static final String KEY_DATA_UDISK_OWNER_ID = "KEY_DATA_UDISK_OWNER_ID";

    private static final String KEY_DATA_UDISK_SUPPORT_READONLY = "KEY_DATA_UDISK_SUPPORT_READONLY";

    private static final String KEY_DATA_UDISK_IS_PADLOCK = "KEY_DATA_UDISK_IS_PADLOCK";

    /**
     * Read only in name card mode, where onCreate makes it the single entry of uidList; it is both
     * the friend-search filter and the user whose card is sent.
     */
    private static final String KEY_DATA_UID = "KEY_DATA_UID";

    /**
     * Request code for FriendManageActivity; an OK result reruns the friend search with the
     * current keyword.
     */
    private static final int REQUEST_MANAGE = 101;

    /**
     * A click asks for confirmation and then forwards the media carried by this activity's own
     * ACTION_SEND or ACTION_SEND_MULTIPLE intent to the chosen target.
     */
    public static final int TRANS_TYPE_SHARE = 6;

    /**
     * The confirm button gathers every selected friend and group into selectedPermissionMap and
     * returns it under KEY_RESULT_DATA.
     */
    public static final int TRANS_TYPE_MULTI_SELECTION = 1;

    /**
     * A click shows a dialog that sends the card of uidList's first user to the clicked friend or
     * group.
     */
    public static final int TRANS_TYPE_SINGLE_NAME_CARD = 3;

    /**
     * Two taps of the confirm button: the first switches from choosing targets to assigning
     * levels, and the second returns the two permission maps.
     */
    public static final int TRANS_TYPE_UDISK_AUTHORIZATION = 5;

    public static final String INTENT_KEY_UDISK_USER_PERMISSION_MAP = "INTENT_KEY_UDISK_USER_PERMISSION_MAP";

    /**
     * Message code for the debounced search; every keystroke removes any pending one and posts a
     * new one SEARCH_DELAY_TIME ms later. For example, typing three characters 100 ms apart runs
     * one search, 200 ms after the last character.
     */
    private static final int WHAT_SEARCH_DELAY = 555;

    private static final int SEARCH_DELAY_TIME = 200;
    private static final String INTENT_KEY_UDISK_GROUP_PERMISSION_MAP = "INTENT_KEY_UDISK_GROUP_PERMISSION_MAP";

    /**
     * Media kinds chosen from the shared MIME type; the value is also handed to QiNiuUploader as
     * its media type.
     */
    private static final int MEDIA_TYPE_IMAGE = 1;

    private static final int MEDIA_TYPE_VIDEO = 2;
    private int dataType;

    /**
     * When it is 0 or more, the combined friend and group selection is capped: each list's cap
     * becomes this value minus the other list's count. For example, a value of 5 with 2 friends
     * chosen leaves groups a cap of 3.
     */
    private int maxSelectCount = -1;

    /**
     * Passed as a filter to searchUsersFiltered; it stays null unless the mode is name card or
     * udisk, where it holds one uid.
     */
    private ArrayList uidList;

    private TextView titleView;
    private TextView searchButton;
    private EditText searchEdit;

    private RelativeLayout friendTipLayout;
    private TextView groupTipView;
    private TextView moreFriendView;
    private TextView moreGroupView;

    private ChatTrans2FriendListView friendListView;

    private ChatTrans2GroupListView groupListView;

    private SelectedHorizontalView selectedView;

    private TextView selectedTip;

    private NestedScrollView scrollView;
    private TextView jumpGroupView;
    /**
     * Only the latest task of each kind is kept, so it can be cancelled when a newer search
     * replaces it or when the screen is left.
     */
    private SearchFriendTask friendSearchTask;
    private SearchGroupTask groupSearchTask;

    private final int defaultSearchLimit = 99;

    /**
     * Maps each selected id to DEST_FRIEND or DEST_GROUP and is rebuilt on each confirm tap;
     * groups are put after friends, so a group id equal to a friend uid overwrites that entry.
     */
    private final Map selectedPermissionMap = new HashMap<>();
    private KProgressHUD progressHud;
    /**
     * Set in onStop and cleared in onResume, so a browse-mode search reruns only when the user
     * comes back from another screen.
     */
    private boolean needRefresh = false;
    private DBManager dbManager;
    private LinearLayout loadingLayout;
    private boolean friendSelected = false;
    private boolean groupSelected = false;
    /**
     * Result flags written by the search tasks on the UI thread; each done flag is reset when its
     * search is queued and set when its result is applied.
     */
    private boolean friendResultEmpty = false;
    private boolean groupResultEmpty = false;
    private boolean friendSearchDone = false;
    private boolean groupSearchDone = false;
    private EmptyView emptyView;
    /**
     * False while targets are being chosen and true while levels are being assigned in udisk mode;
     * handleBackPressed switches it back to false instead of finishing.
     */
    private boolean udiskPermissionMode;
    /**
     * A single worker thread per kind runs friend queries in the order they were queued, and
     * likewise for groups; both executors are shut down in handleBackPressed and in onDestroy.
     */
    private final ExecutorService friendExecutor = Executors.newSingleThreadExecutor();

    /**
     * Latest search box text, written by the watcher; the handler reads it when the delay fires,
     * so a burst of typing searches for the final text only.
     */
    private String keyword;
    private final ExecutorService groupExecutor = Executors.newSingleThreadExecutor();

    /**
     * The two "more" links rerun both searches with the current box text, passing 100 as the limit
     * for the tapped list and the default for the other; the jump link scrolls to the group
     * header.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.TextView_morefriend:
                    String searchContent = searchEdit.getText().toString();
                    // 搜索好友
                    searchFriends(searchContent, 100);
                    searchGroups(searchContent, defaultSearchLimit);
                    break;
                case R.id.TextView_moregroup:
                    String searchContent1 = searchEdit.getText().toString();
                    // 搜索群组
                    searchFriends(searchContent1, defaultSearchLimit);
                    searchGroups(searchContent1, 100);
                    break;
                case R.id.tv_jump_group:
                    // The header's Y is taken relative to its parent, so the scroll lands at the
                    // header only if the header sits directly in the scroll content.
                    scrollView.smoothScrollTo(0, (int) groupTipView.getY());
                    break;
            }
        }
    };
    private final TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Drops the pending search so that only the final text of a burst is searched.
            if (searchHandler.hasMessages(WHAT_SEARCH_DELAY)) {
                searchHandler.removeMessages(WHAT_SEARCH_DELAY);
            }
            keyword = s.toString();
            // In browse mode an empty box clears both lists and shows the empty view without
            // querying; other modes go on and rerun the search with the empty keyword.
            if (TextUtils.isEmpty(keyword) && dataType == TRANS_TYPE_NORMAL) {
                loadingLayout.setVisibility(View.GONE);
                jumpGroupView.setVisibility(View.GONE);
                friendTipLayout.setVisibility(View.GONE);
                groupTipView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                friendListView.setData(null, keyword);
                groupListView.setGroupData(null, keyword);
                return;
            }

            // The selected strip is hidden while a search runs; the finish handlers show it again
            // only when the keyword is empty.
            if (friendListView.isMultiSelectEnabled()) {
                selectedView.setVisibility(View.GONE);
                selectedTip.setVisibility(View.GONE);
            }

            // Everything is hidden behind the loading layout until both searches report back, so a
            // half-finished pair of lists is never shown.
            friendListView.setVisibility(View.GONE);
            friendListView.setData(null, keyword);
            friendTipLayout.setVisibility(View.GONE);
            groupListView.setVisibility(View.GONE);
            groupListView.setGroupData(null, keyword);
            groupTipView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            searchHandler.sendEmptyMessageDelayed(WHAT_SEARCH_DELAY, SEARCH_DELAY_TIME);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread and reads the keyword field
     * at the moment it fires, not at the moment of the keystroke.
     */
    private final Handler searchHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_SEARCH_DELAY) {
                searchFriends(keyword, defaultSearchLimit);
                searchGroups(keyword, defaultSearchLimit);
            }

        }
    };
    /**
     * The caller gets RESULT_OK with "select_one", a long array of the form {DEST_FRIEND or
     * DEST_GROUP, id}.
     */
    public static void startPickFriendForResult(BaseActivity activity, int requestCode) {
        Intent intent = new Intent(activity, ChatTrans2OtherActivity.class);
        intent.putExtra(KEY_DATA_TYPE, TRANS_TYPE_SINGLE_SELECTION);
        activity.startActivityForVfResult(intent, requestCode);
    }

    /**
     * Returns the intent rather than starting it, so the caller launches it and reads the two
     * permission maps from the result.
     */
    public static Intent createUdiskIntent(Activity activity, int maxSelectCount,
                                           ArrayList authorizedUsers, ArrayList authorizedGroupId, long uDiskOwnerId,
                                           boolean supportReadonly, boolean isPadlock) {
        Intent intent = new Intent(activity, ChatTrans2OtherActivity.class);
        intent.putExtra(KEY_DATA_TYPE, TRANS_TYPE_UDISK_AUTHORIZATION);
        intent.putExtra(KEY_DATA_MAX_SELECT_COUNT, maxSelectCount);
        intent.putExtra(KEY_DATA_UDISK_AUTHORIZED_USER, authorizedUsers);
        intent.putExtra(KEY_DATA_UDISK_AUTHORIZED_GROUP, authorizedGroupId);
        intent.putExtra(KEY_DATA_UDISK_OWNER_ID, uDiskOwnerId);
        intent.putExtra(KEY_DATA_UDISK_SUPPORT_READONLY, supportReadonly);
        intent.putExtra(KEY_DATA_UDISK_IS_PADLOCK, isPadlock);
        return intent;
    }
    /**
     * Goes through the back-press dispatcher so that the toolbar arrow gets the same back handling
     * as the system back key.
     */
    private void onBackClicked(View v) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Udisk mode uses its own two-phase confirm; in other modes an empty selection makes the tap
     * do nothing.
     */
    private void onSearchNavClicked(View v) {
        if (dataType == TRANS_TYPE_UDISK_AUTHORIZATION) {
            confirmUdiskPermission();
            return;
        }

        selectedPermissionMap.clear();

        List<Long> sels = friendListView.getSelUsers();
        if (sels != null && !sels.isEmpty()) {
            for (int i = 0; i < sels.size(); i++) {
                selectedPermissionMap.put(sels.get(i), DEST_FRIEND);
            }
        }

        sels = groupListView.getSelUsers();
        if (sels != null && !sels.isEmpty()) {
            for (int i = 0; i < sels.size(); i++) {
                selectedPermissionMap.put(sels.get(i), DEST_GROUP);
            }
        }

        if (selectedPermissionMap.isEmpty()) {
            return;
        }

        returnSelectedResult();
    }

    /**
     * The current keyword is passed on, and context is cast to BaseActivity to launch for a
     * result.
     */
    private void onManageClicked(View v) {
        FriendManageActivity.launch((BaseActivity) context, keyword, REQUEST_MANAGE);
    }

    /**
     * First tap: hides search and shows the level title, then reloads each list with only the
     * entries already chosen in the strip, using an empty keyword. Second tap: returns the maps,
     * and refreshConfirmButton keeps it disabled until every chosen entry has a level.
     */
    private void confirmUdiskPermission() {
        if (!udiskPermissionMode) {
            udiskPermissionMode = true;
            titleView.setText(R.string.select_authorization_level);
            titleView.setVisibility(View.VISIBLE);

            searchEdit.setVisibility(View.GONE);
            jumpGroupView.setVisibility(View.GONE);
            refreshConfirmButton();

            selectedView.setVisibility(View.GONE);
            selectedTip.setVisibility(View.GONE);

            friendListView.setSelectUDiskPermission(true);
            List<UserBean> oldSelectUsers = selectedView.getSelectedUsers();
            friendListView.setData(oldSelectUsers, "");
            // Each header is shown only when its list has chosen entries, so a phase with only
            // groups shows no friend header.
            friendTipLayout.setVisibility(oldSelectUsers.isEmpty() ? View.GONE : View.VISIBLE);

            groupListView.setSelectUDiskPermission(true);
            List<GroupBean> oldSelectGroups = selectedView.getSelectedGroups();
            groupListView.setGroupData(oldSelectGroups, "");
            groupTipView.setVisibility(oldSelectGroups.isEmpty() ? View.GONE : View.VISIBLE);

            return;
        }

        // The maps are taken from the list views as they stand; a chosen entry without a level is
        // absent from them, which is why the button waits until the counts match.
        HashMap userPermissionMap = friendListView.getUserUDiskPermissionMap();
        HashMap groupPermissionMap = groupListView.getGroupUDiskPermissionMap();

        Intent intent = new Intent();
        intent.putExtra(INTENT_KEY_UDISK_USER_PERMISSION_MAP, userPermissionMap);
        intent.putExtra(INTENT_KEY_UDISK_GROUP_PERMISSION_MAP, groupPermissionMap);

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * In udisk level mode the button is enabled only when the number of level entries equals the
     * strip count; for example, 3 chosen with 2 levels gives "(2/3)" and stays disabled. Otherwise
     * it is enabled for any non-zero count and labelled with that count.
     */
    private void refreshConfirmButton() {
        int selUsersSize = selectedView.getItemCount();
        if (udiskPermissionMode) {
            HashMap userPermissionMap = friendListView.getUserUDiskPermissionMap();
            HashMap groupPermissionMap = groupListView.getGroupUDiskPermissionMap();
            int finishPermissionCount = userPermissionMap.size() + groupPermissionMap.size();
            searchButton.setEnabled(selUsersSize == finishPermissionCount);
            searchButton.setTextColor(selUsersSize == finishPermissionCount
                    ? getResources().getColor(R.color.colorPrimaryDark)
                    : getResources().getColor(R.color.colorBlack33_61));
            searchButton.setText(
                    String.format(
                            Locale.getDefault(),
                            "%s(%d/%d)",
                            getString(R.string.common_complete),
                            finishPermissionCount,
                            selUsersSize
                    )
            );
        } else {
            if (selUsersSize > 0) {
                searchButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                searchButton.setEnabled(true);
            } else {
                searchButton.setTextColor(getResources().getColor(R.color.colorBlack33_61));
                searchButton.setEnabled(false);
            }
            searchButton.setText(
                    String.format(
                            Locale.getDefault(),
                            "%s(%d)",
                            getString(R.string.common_confirm),
                            selUsersSize
                    )
            );
        }
    }

    /**
     * The view argument only matches the click-listener lambda's shape and is not read.
     */
    private static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }
    /**
     * Returns false when the focused view is not an EditText, null included, so the keyboard is
     * hidden only when an EditText has focus. The bounds are exclusive: with left 40 and width
     * 600, an x of exactly 40 counts as outside.
     */
    private boolean isOutsideEditText(View view, MotionEvent ev) {
        boolean flag = false;
        if ((view instanceof EditText)) {
            int[] pos = {0, 0};
            view.getLocationInWindow(pos);
            int left = pos[0];
            int top = pos[1];
            int down = top + view.getHeight();
            int right = left + view.getWidth();
            flag = !((ev.getX() > left) && (ev.getX() < right) && (ev.getY() > top) && (ev.getY() < down));
        }
        return flag;
    }
    /**
     * Plain start with no result, used for modes such as browse, where a click opens a chat.
     */
    public static void startWithType(Activity activity, int dataType) {
        Intent intent = new Intent(activity, ChatTrans2OtherActivity.class);
        intent.putExtra(KEY_DATA_TYPE, dataType);
        activity.startActivity(intent);
    }

    /**
     * The uid extra is honoured by onCreate only when dataType is TRANS_TYPE_SINGLE_NAME_CARD.
     */
    public static void startWithUid(Activity activity, long uid, int dataType) {
        Intent intent = new Intent(activity, ChatTrans2OtherActivity.class);
        intent.putExtra(KEY_DATA_UID, uid);
        intent.putExtra(KEY_DATA_TYPE, dataType);
        activity.startActivity(intent);
    }

    /**
     * Starts multi-selection for a result, which arrives under KEY_RESULT_DATA as an id to
     * destination map.
     */
    public static void startWithUidForResult(BaseActivity baseActivity, int requestCode, long uid) {
        Intent intent = new Intent(baseActivity, ChatTrans2OtherActivity.class);
        intent.putExtra(KEY_DATA_TYPE, TRANS_TYPE_MULTI_SELECTION);
        intent.putExtra(KEY_DATA_UID, uid);
        baseActivity.startActivityForVfResult(intent, requestCode);
    }

    @Override
    public void onActivityResultCompat(int requestCode, int resultCode, Intent dataIntent) {
        // Only the friend list is refreshed, since managing friends leaves groups untouched.
        if (requestCode == REQUEST_MANAGE && resultCode == RESULT_OK) {
            // 重新检索联系人列表
            searchFriends(keyword, defaultSearchLimit);
        }
    }

    @Override
    public void handleBackPressed() {
        // Back in the level phase returns to choosing targets and reruns both searches with an
        // empty keyword; their results apply only if the box is empty, since each task drops a
        // result whose keyword differs from the box text.
        if (udiskPermissionMode) {
            udiskPermissionMode = false;
            titleView.setVisibility(View.GONE);
            searchEdit.setVisibility(View.VISIBLE);
            refreshConfirmButton();

            friendListView.setSelectUDiskPermission(false);
            groupListView.setSelectUDiskPermission(false);
            searchFriends("", 0);
            searchGroups("", 0);
            return;
        }

        // Leaving clears the pending debounce and cancels both tasks, so a query already running
        // on a worker skips its UI update.
        if (searchHandler.hasMessages(WHAT_SEARCH_DELAY)) {
            searchHandler.removeMessages(WHAT_SEARCH_DELAY);
        }

        if (friendSearchTask != null) {
            friendSearchTask.cancel();
        }

        if (groupSearchTask != null) {
            groupSearchTask.cancel();
        }

        // shutdown lets a running query finish but accepts no new ones; calling it again from
        // onDestroy has no further effect.
        friendExecutor.shutdown();
        groupExecutor.shutdown();
        finish();
    }

    // 加载全部
    public void searchAll() {
        // Used by onCreate for non-browse modes and by onResume in browse mode, so both searches
        // use the current box text.
        String searchContent = searchEdit.getText().toString();
        // 搜索好友
        searchFriends(searchContent, defaultSearchLimit);
        // 搜索群组
        searchGroups(searchContent, defaultSearchLimit);

    }


    /**
     * Depends on dataType and maxSelectCount being set already; the lookup of selectedView and
     * selectedTip at the end depends on the setMulSel calls made before it.
     */
    public void initViews() {

        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(v -> onBackClicked(v));

        titleView = findViewById(R.id.tv_title);

        searchButton = findViewById(R.id.nav_search_txt);

        // The button starts disabled and grey; refreshConfirmButton and onSelectedItemClick enable
        // it once something is chosen.
        searchButton.setTextColor(getResources().getColor(R.color.colorBlack33_61));
        searchButton.setEnabled(false);

        searchButton.setOnClickListener(v -> onSearchNavClicked(v));

        searchEdit = findViewById(R.id.EditText_search);
        searchEdit.addTextChangedListener(searchWatcher);
        friendTipLayout = findViewById(R.id.rl_friend_list_tip);

        groupTipView = findViewById(R.id.tv_group_list_tip);

        moreFriendView = findViewById(R.id.TextView_morefriend);

        moreGroupView = findViewById(R.id.TextView_moregroup);

        moreFriendView.setOnClickListener(clickListener);
        moreGroupView.setOnClickListener(clickListener);

        scrollView = findViewById(R.id.scroll_view);
        jumpGroupView = findViewById(R.id.tv_jump_group);
        jumpGroupView.setOnClickListener(clickListener);

        friendListView = (ChatTrans2FriendListView) findViewById(R.id.FriendListView);

        friendListView.setOnItemListener(new ChatTrans2FriendListView.OnItemListener() {

            @Override
            public void onItemClick(int position, UserBean userBean) {
                // Item clicks act by mode; multi-selection has no case, so clicks there change
                // only the selection.
                switch (dataType) {
                    case TRANS_TYPE_NORMAL:
                        // When isSubAccountTheme is set, a browse click opens the friend's info
                        // page instead of a chat.
                        if(isSubAccountTheme){
                            FriendInfoActivity.openFriendInfo((Activity) context, userBean.getUid());
                        }else {
                            FriendChatActivity.launchChat(context, userBean.getUid());
                        }
                        break;
                    case TRANS_TYPE_SINGLE_NAME_CARD:
                        showShareNameCardDialog(userBean, null);
                        break;
                    case TRANS_TYPE_SINGLE_SELECTION:
                        Intent intent = new Intent();
                        // For example, picking the friend with uid 42 returns {1, 42}.
                        intent.putExtra("select_one", new long[]{DEST_FRIEND, userBean.getUid()});
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    // The list view handles the permission choice itself; this only updates the
                    // "(done/total)" count on the button.
                    case TRANS_TYPE_UDISK_AUTHORIZATION:
                        // refresh ui
                        refreshConfirmButton();
                        break;
                    case TRANS_TYPE_SHARE:
                        showConfirmDialog(userBean.getName(), userBean.getUid(), DEST_FRIEND);
                        break;
                }

            }

            // Counts are read from both lists after the change, and the strip follows
            // userBean.isSel() rather than the sel argument. The strip scrolls to its last
            // position so the newest chip is visible.
            @Override
            public void onSelectionChanged(boolean sel, UserBean userBean) {
                friendSelected = sel;
                int mFriendSelCount = friendListView.getSelUsers().size();
                int mGroupSelCount = groupListView.getSelUsers().size();
                if (userBean.isSel()) {
                    selectedView.addItem(userBean);
                    selectedView.scrollToPosition(selectedView.getItemCount() - 1);
                } else {
                    selectedView.removeItem(userBean);
                }

                // The strip and its hint swap places: the strip is shown for a non-zero total, the
                // hint for zero.
                selectedView.setVisibility((mFriendSelCount + mGroupSelCount) > 0 ? View.VISIBLE : View.GONE);
                selectedTip.setVisibility((mFriendSelCount + mGroupSelCount) > 0 ? View.GONE : View.VISIBLE);

                refreshConfirmButton();

                // Caps the other list by what remains of the overall limit; for example, a limit
                // of 4 with 3 friends leaves the group list a cap of 1.
                if (maxSelectCount > -1) {
                    groupListView.setMaxSelectedCount(maxSelectCount - mFriendSelCount);
                }

                // Clearing the text fires searchWatcher, which in non-browse modes reruns both
                // searches with an empty keyword, so picking from search results returns to the
                // full lists.
                hideKeyboard(searchEdit);
                if (searchEdit.getText().length() > 0) {
                    searchEdit.getText().clear();
                }

            }
        });

        // Mirrors the friend listener, with group ids and DEST_GROUP.
        groupListView = (ChatTrans2GroupListView) findViewById(R.id.GroupListView);
        groupListView.setOnItemListener(new ChatTrans2GroupListView.OnGroupSelectListener() {

            @Override
            public void onItemClick(int position, GroupBean groupBean) {
                switch (dataType) {
                    case TRANS_TYPE_NORMAL:
                        if (isSubAccountTheme){
                            GroupInfoActivity.startGroupInfo((Activity) context, groupBean.getgId());
                        }else {
                            GroupChatActivity.launchFromContext(context, groupBean.getgId());
                        }
                        break;
                    case TRANS_TYPE_SINGLE_NAME_CARD:
                        showShareNameCardDialog(null, groupBean);
                        break;
                    case TRANS_TYPE_SINGLE_SELECTION:
                        Intent intent = new Intent();
                        // 返回群标识和群id， DEST_FRIEND为1 DEST_GROUP为2
                        intent.putExtra("select_one", new long[]{DEST_GROUP, groupBean.getgId()});
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    case TRANS_TYPE_UDISK_AUTHORIZATION:
                        // refresh ui
                        refreshConfirmButton();
                        break;
                    case TRANS_TYPE_SHARE:
                        showConfirmDialog(groupBean.getDisplayName(), groupBean.getgId(), DEST_GROUP);
                        break;
                }
            }

            @Override
            public void onSelectionChanged(boolean sel, GroupBean groupBean) {
                groupSelected = sel;
                int mFriendSelCount = friendListView.getSelUsers().size();
                int mGroupSelCount = groupListView.getSelUsers().size();
                if (groupBean.isSel()) {
                    selectedView.addItem(groupBean);
                    selectedView.scrollToPosition(selectedView.getItemCount() - 1);
                } else {
                    selectedView.removeItem(groupBean);
                }

                selectedView.setVisibility((mFriendSelCount + mGroupSelCount) > 0 ? View.VISIBLE : View.GONE);
                selectedTip.setVisibility((mFriendSelCount + mGroupSelCount) > 0 ? View.GONE : View.VISIBLE);

                refreshConfirmButton();

                // Same remaining-limit rule, applied in the other direction.
                if (maxSelectCount > -1) {
                    friendListView.setMaxSelectedCount(maxSelectCount - mGroupSelCount);
                }

                hideKeyboard(searchEdit);
                if (searchEdit.getText().length() > 0) {
                    searchEdit.getText().clear();
                }
            }
        });

        // Before anything is chosen, each list may take the whole limit on its own.
        if (maxSelectCount > -1) {
            friendListView.setMaxSelectedCount(maxSelectCount);
            groupListView.setMaxSelectedCount(maxSelectCount);
        }
        // Multi-select is on by default and is switched off below for the single-choice modes,
        // which must happen before isMultiSelectEnabled is checked.
        friendListView.setMulSel(true);
        groupListView.setMulSel(true);

        // The empty view is added at run time to the friend list's parent, alongside the lists.
        emptyView = new EmptyView(context);
        emptyView.setTip(R.string.str_forward_search_tip_txt);
        emptyView.setImage(R.drawable.no_user);
        ((ViewGroup) friendListView.getParent()).addView(emptyView);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        // These modes act on a single click, so the confirm button and the section headers are
        // hidden.
        if (dataType == TRANS_TYPE_NORMAL
                || dataType == TRANS_TYPE_SINGLE_NAME_CARD
                || dataType == TRANS_TYPE_SINGLE_SELECTION
                || dataType == TRANS_TYPE_SHARE) {
            searchButton.setVisibility(View.GONE);
            friendListView.setMulSel(false);
            groupListView.setMulSel(false);

            friendTipLayout.setVisibility(View.GONE);
            groupTipView.setVisibility(View.GONE);

            if (dataType == TRANS_TYPE_NORMAL) {
                // In browse mode the keyboard is raised 200 ms after setup so typing can start at
                // once.
                searchEdit.postDelayed(this::focusSearchEdit, 200);

                // 好友管理
                findViewById(R.id.btn_management).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_management).setOnClickListener(v -> onManageClicked(v));
            }
        }

        // selectedTip and selectedView are looked up only in multi-select modes and stay null
        // otherwise, so any code using them must run only in those modes.
        if (friendListView.isMultiSelectEnabled()) {
            selectedTip = findViewById(R.id.selectedHorizontalViewTip);
            selectedTip.setVisibility(View.VISIBLE);
            selectedView = findViewById(R.id.selectedHorizontalView);
            selectedView.setOnItemClickListener(item -> onSelectedItemClick(item));
        }

        // Under a Chinese locale the hint and empty text are replaced by fixed Chinese strings
        // naming nickname, remark and signature as searchable fields.
        if(AppUtils.isChineseLocale()){
            searchEdit.setHint("昵称、备注、签名");
            emptyView.setTip("请输入昵称、备注、签名搜索");
        }

    }

    //判断点击范围外关闭软键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN checks whether to hide the keyboard; other events go straight to the
        // window and then to onTouchEvent, bypassing super.dispatchTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isOutsideEditText(view, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && view != null) {
                    imm.hideSoftInputFromWindow(
                            view.getWindowToken(),
                            0
                    );
                }
            }

            return super.dispatchTouchEvent(ev);
        }

        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }

        return onTouchEvent(ev);
    }

    /**
     * Used as a method reference for postDelayed.
     */
    private void focusSearchEdit() {
        showKeyboard(searchEdit);
    }

    /**
     * Removing a chip also clears that entry's selection in its list view; the button is then
     * relabelled with R.string.send and the count, not with the confirm text that
     * refreshConfirmButton uses.
     */
    private void onSelectedItemClick(IndexableEntity item) {
        hideKeyboard(searchEdit);

        // The item's class decides which list view to clear: UserBean goes to the friends,
        // GroupBean to the groups.
        selectedView.removeItem(item);
        if (item instanceof UserBean) {
            friendListView.removeSelectedUser((UserBean) item);
        } else if (item instanceof GroupBean) {
            groupListView.removeSelUser((GroupBean) item);
        }

        int mFriendSelCount = friendListView.getSelUsers().size();
        int mGroupSelCount = groupListView.getSelUsers().size();
        selectedView.setVisibility((mFriendSelCount + mGroupSelCount) > 0 ? View.VISIBLE : View.GONE);
        selectedTip.setVisibility((mFriendSelCount + mGroupSelCount) > 0 ? View.GONE : View.VISIBLE);

        int selCount = mFriendSelCount + mGroupSelCount;
        if (selCount > 0) {
            searchButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            searchButton.setEnabled(true);
        } else {
            searchButton.setTextColor(getResources().getColor(R.color.colorBlack33_61));
            searchButton.setEnabled(false);
        }
        searchButton.setText(String.format(Locale.getDefault(), "%s(%d)", getString(R.string.send),
                selCount));
    }

    // 子线程查找本地数据库，完成后切换到主线程更新
    private final class SearchFriendTask implements Runnable {
        /**
         * Snapshot of the box text when the task was queued; on the UI thread it is compared with
         * the live text to drop stale results.
         */
        private final String keyword;
        /**
         * volatile because cancel runs on the UI thread while run reads the flag on the worker.
         */
        private volatile boolean cancelled;

        public SearchFriendTask(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public void run() {
            // Queries with no row cap; the third argument is true only in browse mode and the
            // fourth is false for udisk and share, and uidList is passed through as given.
            try {
                List<UserBean> friends = dbManager.getSessionDao().searchUsersFiltered(
                        keyword,
                        uidList,
                        (dataType == TRANS_TYPE_NORMAL),
                        (dataType != TRANS_TYPE_UDISK_AUTHORIZATION && dataType != TRANS_TYPE_SHARE),
                        Integer.MAX_VALUE
                );
                // The early check avoids posting work for a search that was already replaced.
                if (cancelled) {
                    return;
                }

                runOnUiThread(() -> {
                    // The check is repeated on the UI thread because cancel or new typing may come
                    // after the post. For example, a query for "ab" that returns after the box
                    // reads "abc" is discarded.
                    if (cancelled || !Objects.equals(keyword, searchEdit.getText().toString())) {
                        return;
                    }

                    // A null result is treated like an empty one.
                    if (friends != null) {
                        onFriendsLoaded(friends);
                    } else {
                        onFriendsEmpty();
                    }

                    onFriendSearchFinished();
                });
            } catch (Exception e) {
                // On an exception nothing is posted, so friendSearchDone stays false and the group
                // side will not reveal the lists for this round.
                Logger3.log(e.toString());
            }

        }

        private void onFriendsLoaded(List<UserBean> friends) {
            friendListView.setData(friends, keyword);
            moreFriendView.setVisibility(View.GONE);
            // Also hides the "more" link, whatever the result size.
            friendResultEmpty = friends.isEmpty();
        }

        private void onFriendsEmpty() {
            friendResultEmpty = true;
            moreFriendView.setVisibility(View.GONE);
        }

        /**
         * Both finish handlers set the empty view, but only the second one to run reveals the
         * lists, since each checks the other's done flag.
         */
        private void onFriendSearchFinished() {
            friendSearchDone = true;
            if (friendResultEmpty && groupResultEmpty) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            if (groupSearchDone) {
                loadingLayout.setVisibility(View.GONE);
                friendTipLayout.setVisibility(friendResultEmpty ? View.GONE : View.VISIBLE);
                friendListView.setVisibility(friendResultEmpty ? View.GONE : View.VISIBLE);
                groupTipView.setVisibility(groupResultEmpty ? View.GONE : View.VISIBLE);
                groupListView.setVisibility(groupResultEmpty ? View.GONE : View.VISIBLE);
                if (friendListView.isMultiSelectEnabled()) {
                    // Reads the activity's keyword field, not the task's; the strip comes back
                    // only with an empty box, matching the watcher that hid it.
                    if (TextUtils.isEmpty(ChatTrans2OtherActivity.this.keyword)) {
                        int mFriendSelCount = friendListView.getSelUsers().size();
                        int mGroupSelCount = groupListView.getSelUsers().size();
                        selectedView.setVisibility((mFriendSelCount + mGroupSelCount) > 0 ? View.VISIBLE : View.GONE);
                        selectedTip.setVisibility((mFriendSelCount + mGroupSelCount) > 0 ? View.GONE : View.VISIBLE);
                    }
                }
            }
        }

        public void cancel() {
            this.cancelled = true;
        }
    }

    /**
     * Cancels the previous task, resets the done flag and queues the new query on the friend
     * executor.
     */
    private void searchFriends(String keyword, int limit) {
        if (friendSearchTask != null) {
            friendSearchTask.cancel();
        }

        friendSearchTask = new SearchFriendTask(keyword);
        friendSearchDone = false;
        friendExecutor.execute(friendSearchTask);
    }

    /**
     * Runs the group query the same way as the friend task, without uid filters, and schedules the
     * jump-link check when it is the second search to finish.
     */
    private final class SearchGroupTask implements Runnable {
        private final String keyword;
        private volatile boolean cancelled;

        public SearchGroupTask(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public void run() {
            try {
                // The group query takes only the keyword and an unlimited row cap.
                List<GroupBean> groups = dbManager.getMessageDao().searchGroups(keyword, Integer.MAX_VALUE);
                if (cancelled) {
                    return;
                }

                runOnUiThread(() -> {
                    if (cancelled || !Objects.equals(keyword, searchEdit.getText().toString())) {
                        return;
                    }

                    if (groups != null) {
                        onGroupsLoaded(groups);
                    } else {
                        onGroupsEmpty();
                    }

                    onGroupSearchFinished(groups);
                });
            } catch (Exception e) {
                Logger3.log(e.toString());
            }
        }

        private void onGroupsLoaded(List<GroupBean> groups) {
            groupListView.setGroupData(groups, keyword);
            moreGroupView.setVisibility(View.GONE);
            groupResultEmpty = groups.isEmpty();
        }

        private void onGroupsEmpty() {
            groupResultEmpty = true;
            moreGroupView.setVisibility(View.GONE);
        }

        /**
         * getChildAt returns null for an index outside the attached children, including -1 for an
         * empty list, and then the jump link is left as it is. Otherwise the link shows when the
         * visible part of the last group row starts below its top edge.
         */
        private void updateJumpVisibility(List<GroupBean> groups) {
            View childAt = groupListView.getRecyclerView().getChildAt(groups.size() - 1);
            if (childAt != null) {
                Rect localVisibleRect = new Rect();
                childAt.getLocalVisibleRect(localVisibleRect);
                jumpGroupView.setVisibility((localVisibleRect.top > 0) ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Same reveal rule as the friend side, plus a jump-link check 500 ms after the lists have
         * been given the new data.
         */
        private void onGroupSearchFinished(List<GroupBean> groups) {
            groupSearchDone = true;
            if (friendResultEmpty && groupResultEmpty) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            if (friendSearchDone) {
                loadingLayout.setVisibility(View.GONE);
                friendTipLayout.setVisibility(friendResultEmpty ? View.GONE : View.VISIBLE);
                friendListView.setVisibility(friendResultEmpty ? View.GONE : View.VISIBLE);
                groupTipView.setVisibility(groupResultEmpty ? View.GONE : View.VISIBLE);
                groupListView.setVisibility(groupResultEmpty ? View.GONE : View.VISIBLE);
                if (friendListView.isMultiSelectEnabled()) {
                    if (TextUtils.isEmpty(ChatTrans2OtherActivity.this.keyword)) {
                        int mFriendSelCount = friendListView.getSelUsers().size();
                        int mGroupSelCount = groupListView.getSelUsers().size();
                        selectedView.setVisibility((mFriendSelCount + mGroupSelCount) > 0 ? View.VISIBLE : View.GONE);
                        selectedTip.setVisibility((mFriendSelCount + mGroupSelCount) > 0 ? View.GONE : View.VISIBLE);
                    }
                }
                groupListView.postDelayed(() -> updateJumpVisibility(groups), 500);
            }
        }

        public void cancel() {
            this.cancelled = true;
        }
    }

    /**
     * Cancels the previous group task, resets groupSearchDone and queues the new query.
     */
    private void searchGroups(String keyword, int limit) {
        if (groupSearchTask != null) {
            groupSearchTask.cancel();
        }

        groupSearchTask = new SearchGroupTask(keyword);
        groupSearchDone = false;
        groupExecutor.execute(groupSearchTask);
    }

    /**
     * The clicked view is not read; the receiver and its destination type come from the dialog
     * that was built.
     */
    private void onShareConfirm(long receiverId, int destType, View v) {
        handleShareIntent(receiverId, destType);

    }

    /**
     * 发送单发名片
     */
    private void sendNameCard(AlertDialog dialog, UserBean userBean, long uid, boolean isGroup, View v) {
        // The card describes the given user (curUser from showShareNameCardDialog, that is,
        // uidList's first uid), while uid is the receiving friend or group.
        dialog.dismiss();
        JsonMap map = new JsonMap();
        map.put("idStr", String.valueOf(userBean.getUid()));
        map.put("nmIdStr", userBean.getNmId());
        map.put("nameStr", userBean.getNickName());
        map.put("imageStr", userBean.getAvatar());

        // The card goes out as a text message whose body is the JSON map, tagged with the NameCard
        // payload and message types.
        MessageSender.sendTextMessage(context, map.toJsonString(), uid, isGroup, Payload.EvdenexMsg.PayloadType.NameCard, IMessage.MessageType.SEND_NAME_CARD);

        // The notice is sent before finish, and its callback runs after the activity has finished.
        sendNameCardNotice(userBean.getUid(), uid);
        finish();
    }

    /**
     * Saves a local message marked SEND_GOING and a recent-chat entry before uploading; on success
     * the upload URL is sent under the same session id, and on error the row is marked SEND_FAILED
     * and a broadcast carries the session id.
     */
    private void sendMediaMessage(String path, int mediaType, long targetId, int targetType) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        Payload.EvdenexMsg.PayloadType payloadType;
        IMessage.MessageType messageType;
        // Any media type other than video is treated as an image.
        if (mediaType == MEDIA_TYPE_VIDEO) {
            payloadType = Payload.EvdenexMsg.PayloadType.Video;
            messageType = IMessage.MessageType.SEND_VIDEO;
        } else {
            payloadType = Payload.EvdenexMsg.PayloadType.Picture;
            messageType = IMessage.MessageType.SEND_IMAGE;
        }
        long senderId = EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong();

        String sessionId = SessionIdGenerator.generate().toString();
        EvdenexMsgBean sendData = new EvdenexMsgBean();
        sendData.setText(path);
        sendData.setMediaFilePath(path);
        sendData.setTargetid(targetId);
        sendData.setSourceid(senderId);
        // The source group id is set to the target id for friends as well as groups.
        sendData.setSourcegroupid(targetId);
        sendData.setTargettype(targetType == DEST_GROUP ? 2 : 1);
        sendData.setSessionid(sessionId);
        sendData.setTimestamp(System.currentTimeMillis());
        sendData.setPayloadtype(payloadType.getNumber());
        // Enum ordinals are stored, so reordering IMessage.MessageType or MessageStatus would
        // change what saved rows mean.
        sendData.setMessagetype(messageType.ordinal());
        sendData.setMessagestatus(IMessage.MessageStatus.SEND_GOING.ordinal());
        dbManager.getChatDao().saveMessage(sendData);

        dbManager.getGroupDao().saveRecentChat(new RecentChatBean(targetId, targetType));

        int finalMediaType = mediaType;
        // The upload key is the first 16 characters of the session id, so the generated id must
        // have at least 16 characters or substring throws.
        String key = sessionId.substring(0, 16);

        QiNiuUploader.getInstance().uploadWithKey(
                context,
                path,
                key,
                finalMediaType,
                new QiNiuUploader.UploadCallback() {
                    @Override
                    public void onProgress(double progress) {
                    }

                    @Override
                    public void onSuccess(QiNiuUploader.UploadResult data) {
                        String downloadUrl = data.getUrl();
                        // Sends the uploaded URL together with the local path and the session id
                        // created above, as a group message when the target type is DEST_GROUP.
                        MessageSender.sendNewMessage(context, downloadUrl, path, sessionId, targetId, targetType == DEST_GROUP, payloadType, messageType, false);
                    }

                    @Override
                    public void onError(String msg) {
                        dbManager.getChatDao().updateMessageStatus(sessionId, IMessage.MessageStatus.SEND_FAILED.ordinal());
                        // Any receiver registered for this action can look up the failed message
                        // by the sessionId extra.
                        Intent intent = new Intent("net.evdenex.im.update_msg_status");
                        intent.putExtra("sessionId", sessionId);
                        sendBroadcast(intent);
                    }
                });
    }
    /**
     * The order matters: the database first, then the extras, then initViews, then the udisk setup
     * that uses the list views, then the first search.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_trans2other);
        setBackPressEnabled(true);

        // In sub-account theme the database is opened for the current sub-account user's id.
        if(isSubAccountTheme){
            dbManager = new DBManager(context, SubAccountActivity.Companion.getCurrentUser().getId());
        }else {
            dbManager = new DBManager(context);
        }

        Intent intent = getIntent();
        dataType = intent.getIntExtra(KEY_DATA_TYPE, 0);
        maxSelectCount = intent.getIntExtra(KEY_DATA_MAX_SELECT_COUNT, -1);
        // For a name card the uid comes from KEY_DATA_UID, with -1 when it is missing; the udisk
        // branch below fills uidList with the owner id instead.
        if (dataType == TRANS_TYPE_SINGLE_NAME_CARD) {
            long uid = getIntent().getLongExtra(KEY_DATA_UID, -1);
            uidList = new ArrayList();
            uidList.add(uid);
        }

        initViews();

        // The udisk owner becomes the friend-search filter, and the already-authorized users and
        // groups are preselected before searchAll runs.
        if (dataType == TRANS_TYPE_UDISK_AUTHORIZATION) {
            long uDiskOwnerId = getIntent().getLongExtra(KEY_DATA_UDISK_OWNER_ID, -1);
            uidList = new ArrayList();
            uidList.add(uDiskOwnerId);

            ArrayList authorizedUsers = (ArrayList) getIntent().getSerializableExtra(KEY_DATA_UDISK_AUTHORIZED_USER);
            ArrayList authorizedGroups = (ArrayList) getIntent().getSerializableExtra(KEY_DATA_UDISK_AUTHORIZED_GROUP);
            friendListView.setSelectedUid(authorizedUsers);
            groupListView.setSelectedUid(authorizedGroups);

            boolean supportReadonly = getIntent().getBooleanExtra(KEY_DATA_UDISK_SUPPORT_READONLY, false);
            friendListView.setUDiskSupportReadonly(supportReadonly);
            groupListView.setUDiskSupportReadonly(supportReadonly);
            boolean isPadLock = getIntent().getBooleanExtra(KEY_DATA_UDISK_IS_PADLOCK, false);
            friendListView.setPadlockDevice(isPadLock);
            groupListView.setPadlockDevice(isPadLock);
        }

        // Non-browse modes list results immediately; browse mode waits for the user to type.
        if (dataType != TRANS_TYPE_NORMAL) {
            searchAll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The rerun happens only after an onStop, not on the first resume after onCreate.
        if (dataType == TRANS_TYPE_NORMAL && needRefresh) {
            searchAll();
        }

        needRefresh = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        needRefresh = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a queued debounce so that it cannot start a search after destruction.
        searchHandler.removeMessages(WHAT_SEARCH_DELAY);
        friendExecutor.shutdown();
        groupExecutor.shutdown();
    }

    /**
     * Reads the action and streams from this activity's launching intent. The progress HUD is
     * shown first, and each failure path dismisses it, shows a toast and finishes.
     */
    private void handleShareIntent(final long receiverId, final int targetType) {

        progressHud = KProgressHUD.create(context).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.str_please_wait))
                .setCancellable(true)
                .setAnimationSpeed(2)

                .show();
        Intent intent = getIntent();
        String action = intent.getAction();
        if (action == null) {
            showShareFailed();
            return;
        }

        // A single stream may be an image or a video; any other MIME type fails.
        if (Intent.ACTION_SEND.equals(action)) {
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri == null) {
                showShareFailed();
                return;
            }

            String mimeType = intent.getType();
            new StringBuilder().append("uri:").append(uri).append(", mimeType:").append(mimeType);

            int type;
            if (PictureMimeType.isHasImage(mimeType)) {
                type = MEDIA_TYPE_IMAGE;
            } else if (PictureMimeType.isHasVideo(mimeType)) {
                type = MEDIA_TYPE_VIDEO;
            } else {
                showShareFailed();
                return;
            }

            final int mediaType = type;
            // The processor turns the content URI into a file path; on success the message is sent
            // and the chat with the receiver opens.
            MediaProcessor.getInstance().process(context, type, uri.toString(), new MediaProcessor.ProcessCallback() {
                @Override
                public void onFailure() {
                    showShareFailed();
                }

                @Override
                public void onSuccess(String path) {
                    sendMediaMessage(path, mediaType, receiverId, targetType);
                    finishShareWithChat(receiverId, targetType);
                }
            });
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            // Multiple streams are accepted only for image MIME types, and each downloaded file is
            // sent as an image.
            ArrayList<Uri> arrayList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (arrayList == null) {
                showShareFailed();
                return;
            }

            String mimeType = intent.getType();
            new StringBuilder().append("uri:").append(arrayList).append(", mimeType:").append(mimeType);
            int mediaType = MEDIA_TYPE_IMAGE;

            if (PictureMimeType.isHasImage(mimeType)) {
                ImageBatchLoader.with(context)
                        .setSources(arrayList)
                        .setCallback(new FileDownloadCallback() {
                            // Counts down on both success and error, so the chat opens after the
                            // last callback whatever the mix; for example, 3 URIs with 2 successes
                            // and 1 error open it on the third callback.
                            private int pending = arrayList.size();

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(String url, File file) {
                                sendMediaMessage(file.getAbsolutePath(), mediaType, receiverId, targetType);
                                if (--pending == 0) {
                                    finishShareWithChat(receiverId, targetType);
                                }
                            }

                            @Override
                            public void onError(String url, Throwable ex) {
                                if (--pending == 0) {
                                    finishShareWithChat(receiverId, targetType);
                                }
                            }
                        })
                        .start();
            } else {
                showShareFailed();
            }
        }
    }

    /**
     * HashMap is Serializable, so the cast lets the whole map travel as one extra.
     */
    private void returnSelectedResult() {
        Intent intent = new Intent();
        intent.putExtra("KEY_RESULT_DATA", (Serializable) selectedPermissionMap);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    /**
     * The HUD may not exist yet, hence the null check.
     */
    private void showShareFailed() {
        if (progressHud != null) {
            progressHud.dismiss();
        }

        ToastUtil.show(context, R.string.failed_to_share);
        finish();
    }

    /**
     * Opens the group chat for DEST_GROUP and the friend chat otherwise, then closes this screen.
     */
    private void finishShareWithChat(long receiverId, int targetType) {
        if (progressHud != null) {
            progressHud.dismiss();
        }

        if (targetType == DEST_GROUP) {
            GroupChatActivity.launch((Activity) context, receiverId);
        } else {
            FriendChatActivity.startChat((Activity) context, receiverId);
        }

        finish();
    }

    /**
     * The title is formatted with an empty name and the target's name goes in the message; cancel
     * has no listener, and confirm starts handleShareIntent.
     */
    private void showConfirmDialog(String title, long receiverId, int destType) {
        DialogIOSAlert confirmDialog = new DialogIOSAlert(context);
        confirmDialog.setTitleText(getString(R.string.send_to_, ""));
        confirmDialog.setMessageText(title);
        confirmDialog.setNegativeButton(getString(R.string.common_cancel), null);
        confirmDialog.setPositiveButton(getString(R.string.common_confirm), v -> onShareConfirm(receiverId, destType, v));
        confirmDialog.showDialog();
    }

    /**
     * The card owner is uidList's first uid, which onCreate sets only in name card mode. The
     * dialog shows the clicked target: a friend avatar, or a group icon stored as a JSON list of
     * image URLs drawn as a grid, with a default icon when it is empty.
     */
    private void showShareNameCardDialog(UserBean userBean, GroupBean groupBean) {
        long curUid = (Long) uidList.get(0);
        UserBean curUser = dbManager.getSessionDao().findUserByUid(curUid);
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        View confirmDialogView = View.inflate(this, R.layout.dialog_item_share_name_card, null);
        ImageView ivAvatar = confirmDialogView.findViewById(R.id.iv_avatar);
        TextView tvName = confirmDialogView.findViewById(R.id.tv_name);
        TextView tvShareName = confirmDialogView.findViewById(R.id.tv_share_name);
        // curUser is used without a null check, so the card owner must exist in the local session
        // table.
        tvShareName.setText(getString(R.string.str_send_name_card, curUser.getName()));
        long mUid;
        boolean isGroup;
        if (userBean != null) {
            mUid = userBean.getUid();
            isGroup = false;
            GlideImageLoader.loadImage(this, userBean.getAvatar(), ivAvatar);
            tvName.setText(userBean.getName());
        } else {
            mUid = groupBean.getgId();
            isGroup = true;
            String initialName = groupBean.getIcon();
            if (TextUtils.isEmpty(initialName)) {
                ivAvatar.setImageResource(R.drawable.contact_group_icon);
            } else {
                List<String> tempList = JsonUtil.parseList(initialName, String.class);
                JImageLoader imageLoader = new JImageLoader(this);
                imageLoader.displayImages(tempList, ivAvatar, new GridOptions());
            }

            tvName.setText(groupBean.getInitialName());
        }
        confirmDialogView.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismissDialog(alertDialog, v));
        // Confirm sends curUser's card to the clicked target, marked as a group when a group was
        // clicked.
        confirmDialogView.findViewById(R.id.tv_confirm).setOnClickListener(v -> sendNameCard(alertDialog, curUser, mUid, isGroup, v));
        alertDialog.setView(confirmDialogView);
        alertDialog.show();
    }

    /**
     * The view is made focusable and focused first, since showSoftInput acts on the focused view.
     */
    public void showKeyboard(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.showSoftInput(editText, 0);
        }
    }
    /**
     * The Notice message with body "0" goes from the card owner to the target as a non-group
     * message, and only when the server call reports a business result; errors are ignored.
     */
    private void sendNameCardNotice(long uid, long targetId) {
        UserApi.getInstance().subToSub(uid, targetId, new DefaultNetCallback(context) {
            @Override
            public void handleError(int code, String msg) {
            }

            @Override
            public void onBusinessResult(int code, String msg, String data, long value, String extra) {
                MessageSender.sendMessage("0", uid, targetId, false, Payload.EvdenexMsg.PayloadType.Notice, null);
            }
        });
    }
}
