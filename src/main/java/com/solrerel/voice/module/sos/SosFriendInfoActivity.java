/*
 * Shows another user's profile and lets the viewer act on the friend relation with them. The
 * profile comes first from the local database, using the id passed in the launch intent, and is
 * then refetched from the server on every resume. updateButtons turns the relation's state and
 * apply type into which buttons and tips are shown. Accepting or rejecting a pending request calls
 * the server, updates the in-memory relation, sends a notice message and returns the new state to
 * the caller as the activity result. Accepting also stores a local chat message and broadcasts
 * updates. A bound network service and a new-friend broadcast receiver live from onCreate to
 * onDestroy.
 */
package com.solrerel.voice.module.sos;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.entity.EvdenexMsgBean;
import com.solrerel.voice.entity.RecentChatBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.speaker.chat.FriendChatActivity;
import com.solrerel.voice.module.speaker.friend.EditFriendAliasActivity;
import com.solrerel.voice.module.speaker.friend.FriendInfoSetActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.network.Payload;
import com.solrerel.voice.view.IconKeyValueItemView;
import com.solrerel.voice.view.NavView;

import java.util.ArrayList;

import net.evdenex.imui.msglist.commons.models.IMessage;

import unnamed.ApiClient;
import unnamed.ApiException;
import unnamed.GlideImageLoader;
import unnamed.ImagePreviewHelper;
import unnamed.JsonUtils;
import unnamed.SessionIdGenerator;
import unnamed.StringUtils;
import unnamed.ThreadPoolHelper;
import unnamed.ToastUtil;

public class SosFriendInfoActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    public static final String TAG = "SosFriendInfoActivity";

    /**
     * Set only by serviceConnection; it is null before the service connects and after it
     * disconnects.
     */
    public NetWorkerService netWorkerService;
    /**
     * Holds what bindService returned, so onDestroy unbinds only a binding that actually
     * succeeded.
     */
    private boolean serviceBound = false;

    /**
     * Recomputed by updateButtons as relation state == 1. It decides whether alias editing and the
     * settings icon are allowed, and whether the main button opens a chat or the add-request
     * screen.
     */
    public boolean isFriend = false;
    /**
     * Loaded from the local database in loadIntentData and replaced on each successful fetch.
     * updateNameViews, updateButtons and insertAcceptMessage dereference it directly, so they need
     * it to be set.
     */
    public UserBean user;
    public ImageView headIconView;
    public ImageView genderIconView;
    public TextView nameText;
    public TextView signatureText;
    public TextView noText;
    public IconKeyValueItemView aliasItem;
    public TextView nmIdText;
    public TextView genderText;
    public TextView nicknameText;
    public TextView phoneText;

    public TextView optButton;
    public View agreeRejectView;
    public LinearLayout blackTipView;

    /**
     * Stays 0 when the launch intent lacks the extra; getLongExtra falls back to -1 when the extra
     * is present but not a long.
     */
    public long friendId;
    /**
     * The last state passed to setFriendState, starting at 0. Both the back key and the left nav
     * icon return it to the caller under KEY_USER_FRIEND_STATE_RESULT.
     */
    public int friendState = 0;
    public String nickName;
    public boolean hideButtons;
    public NavView navView;
    public DBManager dbManager;
    public TextView sosButton;
    public NewFriendReceiver newFriendReceiver;

    /**
     * The caller gets back KEY_USER_FRIEND_STATE_RESULT in onActivityResult under its own
     * requestCode.
     */
    public static void launchForResult(Activity activity, int requestCode, long friendId, boolean hideButtons) {
        Intent intent = new Intent(activity, SosFriendInfoActivity.class);
        intent.putExtra("KEY_DATA", friendId);
        intent.putExtra("KEY_DATA_HIDEBTNS", hideButtons);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void launch(Activity activity, long friendId, boolean hideButtons) {
        Intent intent = new Intent(activity, SosFriendInfoActivity.class);
        intent.putExtra("KEY_DATA", friendId);
        intent.putExtra("KEY_DATA_HIDEBTNS", hideButtons);
        activity.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Request code 1 is the add-request screen, opened from the Btn_opt click. Request
            // code 2 is the alias editor, opened from the alias item.
            if (requestCode == 1) {//申请
                boolean isApplyResult = data.getBooleanExtra("KEY_IS_APPLY_RESULT", false);
                if (isApplyResult) {
                    // State 0 with apply type 1 marks a pending request this user sent.
                    // updateButtons then finds it pending with flag true, so it hides agree/reject
                    // and shows the main button.
                    setFriendState(0, 1);
                    updateButtons();
                }
            } else if (requestCode == 2) {//修改备注
                String aliasname = data.getStringExtra("KEY_ALIASNAME_RESULT");
                // Changes only the in-memory relation. The next fetchUserInfo, which runs on
                // resume, replaces user with the server copy.
                user.getUserFriend().setAliasName(aliasname);
                updateNameViews();
            }

        }
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        Intent intent = new Intent();
        intent.putExtra("KEY_USER_FRIEND_STATE_RESULT", friendState);
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_info);
        // Must exist before loadIntentData, which reads the cached user through it.
        dbManager = new DBManager(context);
        // Views are bound before anything fills them. The first fill happens in onResume via
        // fetchUserInfo, after onCreate returns.
        initViews();
        loadIntentData();
        registerNewFriendReceiver();
        Intent intent = new Intent(this, NetWorkerService.class);
        // BIND_AUTO_CREATE starts the service if it is not running. The flag returned is kept so
        // the unbind in onDestroy is conditional.
        serviceBound = bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterNewFriendReceiver();
        // Clearing serviceBound first means a repeated onDestroy path does not unbind twice.
        if (serviceBound && (serviceConnection != null)) {
            serviceBound = false;
            unbindService(serviceConnection);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the profile is refreshed after returning from the alias editor,
        // the chat or the settings screen.
        fetchUserInfo();
    }

    public final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            netWorkerService = ((NetWorkerService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            netWorkerService = null;
        }
    };

    public void loadIntentData() {
        if (this.getIntent().hasExtra("KEY_DATA"))
            this.friendId = this.getIntent().getLongExtra("KEY_DATA", -1);

        // With no valid id, hideButtons stays false and user stays unset.
        if (this.friendId <= 0) return;
        this.hideButtons = this.getIntent().getBooleanExtra("KEY_DATA_HIDEBTNS", false);
        this.user = dbManager.getUserDao().getUserBean(this.friendId);
    }

    public void initViews() {
        navView = (NavView) findViewById(R.id.NavView);
        navView.setOnNavListener(new NavView.NavListener() {
            @Override
            public void onNavButtonClick(NavView.NavButton navButton) {
                // Mirrors onBackPressed: it returns the current friendState as RESULT_OK before
                // finishing.
                if (navButton == NavView.NavButton.LeftBtnIcon) {
                    Intent intent = new Intent();
                    intent.putExtra("KEY_USER_FRIEND_STATE_RESULT", friendState);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else if (navButton == NavView.NavButton.RightBtnIcon) {
                    // Opens friend settings only for an accepted friend; anyone else gets a prompt
                    // to add them first.
                    if (isFriend) {
                        FriendInfoSetActivity.launch((Activity) context, friendId);
                    } else {
                        ToastUtil.showResToast(context, R.string.msg_please_add_friend);
                    }
                }
            }
        });
        // The right icon is hidden here, and nothing in this class shows it again.
        navView.setShowRightIcon(false);

        headIconView = (ImageView) findViewById(R.id.ImageView_headIcon);
        headIconView.setOnClickListener(this);
        genderIconView = (ImageView) findViewById(R.id.ImageView_gender);
        nameText = (TextView) findViewById(R.id.TextView_name);
        signatureText = (TextView) findViewById(R.id.TextView_signature);
        noText = (TextView) findViewById(R.id.TextView_no);

        aliasItem = (IconKeyValueItemView) findViewById(R.id.Item_friend_alias);
        aliasItem.setOnClickListener(this);
        nmIdText = (TextView) findViewById(R.id.TextView_nmId);
        genderText = (TextView) findViewById(R.id.TextView_gender);
        nicknameText = (TextView) findViewById(R.id.TextView_nickname);
        phoneText = (TextView) findViewById(R.id.TextView_phone_number);

        optButton = (TextView) findViewById(R.id.Btn_opt);
        optButton.setOnClickListener(this);
        agreeRejectView = findViewById(R.id.View_agree_reject);
        // Stays hidden until updateButtons finds a pending request that this user did not send.
        agreeRejectView.setVisibility(View.GONE);
        findViewById(R.id.Btn_reject).setOnClickListener(this);
        findViewById(R.id.Btn_agree).setOnClickListener(this);
        blackTipView = (LinearLayout) findViewById(R.id.BlackTipView);
        sosButton = (TextView) findViewById(R.id.Btn_sos);
        sosButton.setOnClickListener(this);
    }

    public final void fetchUserInfo() {
        try {
            // TAG is passed as the request tag. On success the callback swaps in a freshly parsed
            // UserBean and rebinds the views.
            ApiClient.getInstance().getUserInfo(
                    context
                    , TAG
                    , String.valueOf(friendId)
                    , new DefaultNetCallback(context) {
                        @Override
                        public void onNetResult(
                                final int status
                                , final String message
                                , final String error
                                , final long timestamp
                                , final String result
                                , final String tag
                        ) {
                            super.onNetResult(status, message, error, timestamp, result, tag);
                            // Status 100 is the only success case; any other status shows the
                            // server message as a toast.
                            if (status == 100) {
                                user = (UserBean) JsonUtils.fromJson(result, UserBean.class);
                                // Copies icon into avatar because insertAcceptMessage reads
                                // getAvatar for the message's avatar path.
                                user.setAvatar(user.getIcon());
                                // The fetched user is cached locally unless it is the signed-in
                                // account itself.
                                if (!user.getId().equals(EvdenexIMApp.getInstance().userId)) {
                                    dbManager.getUserDao().saveUserBean(user);
                                }
                                // The reply can arrive after the activity is destroyed. In that
                                // case user and the database are still updated, but views are not
                                // touched.
                                if (!isDestroyed()) {
                                    updateProfileViews();
                                }
                            } else {
                                ToastUtil.showToast(context, message);
                            }
                        }
                    });
        } catch (ApiException exception) {
            ToastUtil.showToast(context, exception.getErrorMessage());
        }
    }

    public final void updateProfileViews() {
        nickName = user.getNickName();
        String icon = user.getIcon();
        if (icon != null) {
            // An icon string naming a bundled drawable is resolved by name. For example,
            // "R.drawable.head_3" becomes the resource name "head_3" in this package. Any other
            // non-null string is loaded as a remote image.
            if (icon.contains("R.drawable")) {
                int res_id = context.getResources().getIdentifier(icon.replace("R.drawable.", ""),
                        "drawable", context.getPackageName());
                headIconView.setImageResource(res_id);
            } else {
                GlideImageLoader.loadImage(context, icon, headIconView);
            }
        } else {
            headIconView.setImageResource(R.drawable.user_header_default);
        }
        // Gender 1 is shown as male and 2 as female. Any other value leaves both gender views as
        // they were.
        if (user.getGender() == 1) {
            genderText.setText(R.string.friend_info_gender_man_key);
            genderIconView.setImageResource(R.drawable.user_gender_man);
        } else if (user.getGender() == 2) {
            genderText.setText(R.string.friend_info_gender_women_key);
            genderIconView.setImageResource(R.drawable.user_gender_women);
        }
        updateNameViews();

        String signature = user.getSignature();
        // A null or empty signature falls back to the default signature text.
        if (signature == null || signature.equals("")) {
            signature = getString(R.string.user_info_default_signature);
        }
        signatureText.setText(signature);
        // The same id fills two views, the list row and the header.
        nmIdText.setText(user.getNmId());
        noText.setText(user.getNmId());
        updateButtons();
    }

    /**
     * A non-empty alias wins for the title. For example, alias "Bob" with nickname "Robert" gives
     * title "Bob" and alias row "Bob". With no alias the title is "Robert" and the row shows the
     * placeholder text. The nickname row always shows the nickname.
     */
    public final void updateNameViews() {
        UserFriendBean userFriend = user.getUserFriend();
        if (userFriend != null && !StringUtils.isEmpty(userFriend.getAliasName())) {
            nameText.setText(userFriend.getAliasName());
            aliasItem.setValue(userFriend.getAliasName());
        } else {
            nameText.setText(user.getNickName());
            aliasItem.setValue(getString(R.string.friend_info_alias_name_value));
        }

        nicknameText.setText(user.getNickName());
        phoneText.setText(user.getPhoneNum());
    }

    /**
     * Sets the main button, agree/reject, SOS button and blacklist tip from the relation. With no
     * relation, all three predicates return false, so the user counts as a non-friend with the add
     * label.
     */
    public final void updateButtons() {
        // Tells requests this user sent apart from incoming ones. It only matters in the pending
        // branch below.
        boolean flag = isOutgoingApply(user.getUserFriend());
        isFriend = isAcceptedRequest(user.getUserFriend());

        if (isFriend) {
            optButton.setText(R.string.friend_info_submit_btn_2_send_txt);
            sosButton.setVisibility(View.VISIBLE);
        } else {
            optButton.setText(R.string.friend_info_submit_btn_2_add_txt);
            sosButton.setVisibility(View.GONE);
        }

        // Pending and outgoing: the main button stays visible. Pending and incoming (for example
        // state 0, apply type 2): the agree/reject pair replaces the main button.
        if (isPendingRequest(user.getUserFriend())) {
            if (flag) {
                agreeRejectView.setVisibility(View.GONE);
                optButton.setVisibility(View.VISIBLE);
            } else {
                agreeRejectView.setVisibility(View.VISIBLE);
                optButton.setVisibility(View.GONE);
            }
        } else {
            agreeRejectView.setVisibility(View.GONE);
            // Decides by comparing the label set just above. So when not pending, the main button
            // shows only while it carries the add label, and with the send label it is hidden. For
            // example, state 1 gives the send label, so the button is hidden.
            if (optButton.getText().equals(getResources().getString(R.string.friend_info_submit_btn_2_add_txt))) {
                optButton.setVisibility(View.VISIBLE);
            } else {
                optButton.setVisibility(View.GONE);
            }
            // hideButtons from the launch intent hides the button for accepted friends.
            if (isFriend && hideButtons) {
                optButton.setVisibility(View.GONE);
            }
        }

        // A blacklisted relation overrides everything above: it hides the main and SOS buttons and
        // shows the tip.
        if (user.getUserFriend() != null) {
            if (user.getUserFriend().isBlack2Friend()) {
                optButton.setVisibility(View.GONE);
                sosButton.setVisibility(View.GONE);
                blackTipView.setVisibility(View.VISIBLE);
            } else {
                blackTipView.setVisibility(View.GONE);
            }
        } else {
            blackTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Apply type 1 is what this class records after the user sends a request themself (see
     * onActivityResult); reject and accept record type 2.
     */
    public final boolean isOutgoingApply(UserFriendBean addPresent) {
        if (addPresent != null) {
            return addPresent.getApplyType() == 1;
        }
        return false;
    }

    /**
     * State 0 is pending, 1 is accepted, and 2 is what rejectFriendRequest records.
     */
    public final boolean isPendingRequest(UserFriendBean addPresent) {
        if (addPresent != null) {
            return addPresent.getState() == 0;
        }
        return false;
    }

    public final boolean isAcceptedRequest(UserFriendBean addPresent) {
        if (addPresent != null) {
            return addPresent.getState() == 1;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ImageView_headIcon) {
            if (user == null) return;
            // The preview takes a list; here it holds just the one icon value.
            ArrayList headers = new ArrayList();
            headers.add(user.getIcon());
            ImagePreviewHelper.preview(context, headers, headIconView);
        } else if (v.getId() == R.id.Item_friend_alias) {
            if (isFriend) {
                EditFriendAliasActivity.startEditAlias(this, 2, user);
            } else {
                ToastUtil.showResToast(context, R.string.msg_please_add_friend);
            }
        } else if (v.getId() == R.id.Btn_opt) {
            if (isFriend) {
                FriendChatActivity.start(context, user.getUid());
            } else {
                // Request code 1 routes the add screen's result to onActivityResult's first
                // branch.
                SosFriendSendAddActivity.start(
                        (Activity) context
                        , 1
                        , friendId
                        , nickName
                        , 1
                        , ""
                );
            }
        } else if (v.getId() == R.id.Btn_reject) {
            rejectFriendRequest(String.valueOf(friendId));
        } else if (v.getId() == R.id.Btn_agree) {
            acceptFriendRequest(String.valueOf(friendId));
        } else if (v.getId() == R.id.Btn_sos) {
            TextView tb = (TextView) v;
            // The SOS button's current label picks the argument: friendId when it shows the
            // set-contact text, otherwise null.
            if (tb.getText().equals(getString(R.string.msg_set_sos_contact))) {
                handleSOSContact(friendId);
            } else {
                handleSOSContact(null);
            }
        }
    }

    /**
     * Passes the id, or null, through unchanged to onSOSContactSelected.
     */
    public final void handleSOSContact(Long contactId) {
        onSOSContactSelected(contactId);
    }

    public final void onSOSContactSelected(Long contactId) {

    }

    /**
     * The server call uses the application context, and its callback uses the activity context for
     * toasts.
     */
    public final void rejectFriendRequest(String userFriendId) {
        try {
            ApiClient.getInstance().rejectFriend(
                    EvdenexIMApp.getAppContext()
                    , userFriendId
                    , new DefaultNetCallback(context) {
                        @Override
                        public void onNetResult(
                                final int status
                                , final String message
                                , final String error
                                , final long timestamp
                                , final String result
                                , final String tag
                        ) {
                            super.onNetResult(status, message, error, timestamp, result, tag);
                            if (status == 100) {
                                // Records state 2 with apply type 2. updateButtons then treats the
                                // user as a non-friend who is not pending, so the add button is
                                // shown again.
                                setFriendState(2, 2);
                                updateButtons();
                                Intent intent = new Intent();
                                // friendState now also equals 2, so a later back press returns the
                                // same value.
                                intent.putExtra("KEY_USER_FRIEND_STATE_RESULT", 2);
                                setResult(Activity.RESULT_OK, intent);
                                // Notice "2" goes to the friend as the rejection notice; accept
                                // sends "1".
                                sendFriendNotice("2");
                            } else {
                                ToastUtil.showToast(context, message);
                            }
                        }
                    });
        } catch (ApiException exception) {
            ToastUtil.showToast(context, exception.getErrorMessage());
        }
    }

    public final void acceptFriendRequest(String userFriendId) {
        try {
            ApiClient.getInstance().agreeFriend(
                    EvdenexIMApp.getAppContext()
                    , userFriendId
                    , new DefaultNetCallback(context) {
                        @Override
                        public void onNetResult(
                                final int status
                                , final String message
                                , final String error
                                , final long timestamp
                                , final String result
                                , final String tag
                        ) {
                            super.onNetResult(status, message, error, timestamp, result, tag);
                            if (status == 100) {
                                // Records state 1 with apply type 2 and then saves the user, so
                                // the local database also holds the new relation before the UI
                                // updates.
                                setFriendState(1, 2);
                                dbManager.getUserDao().saveUserBean(user);
                                updateButtons();
                                Intent intent = new Intent();
                                intent.putExtra("KEY_USER_FRIEND_STATE_RESULT", 1);
                                setResult(Activity.RESULT_OK, intent);
                                sendFriendNotice("1");
                                // Adds a local incoming text message from the new friend and then
                                // tells the contact list to refresh.
                                insertAcceptMessage();
                                broadcastContactUpdate();
                            } else {
                                ToastUtil.showToast(context, message);
                            }
                        }
                    });
        } catch (ApiException exception) {
            ToastUtil.showToast(context, exception.getErrorMessage());
        }
    }


    /**
     * Sends a notice-type message whose content is the given code, from the signed-in account's
     * uid to friendId.
     */
    public final void sendFriendNotice(String noticeType) {
        com.solrerel.voice.util.MessageSender.sendMessage(noticeType, EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong(),
                friendId, false, Payload.EvdenexMsg.PayloadType.Notice, null);
    }

    /**
     * Creates the relation when the user has none. friendState is updated even when user is null,
     * so the activity result still carries the new state.
     */
    public final void setFriendState(int state, int applyType) {
        if (user != null) {
            UserFriendBean userFriend = user.getUserFriend();
            if (userFriend == null)
                userFriend = new UserFriendBean();
            userFriend.setState(state);
            userFriend.setApplyType(applyType);
            user.setUserFriend(userFriend);
        }
        friendState = state;
    }

    private void registerNewFriendReceiver() {
        newFriendReceiver = new NewFriendReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("net.evdenex.im.msgservice.upnewfriend");
        // On Android 13 and later, runtime receivers must declare whether they are exported.
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(newFriendReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(newFriendReceiver, filter);
        }
    }

    /**
     * Setting the field to null after unregistering makes a second call do nothing.
     */
    public final void unregisterNewFriendReceiver() {
        if (newFriendReceiver != null) {
            unregisterReceiver(newFriendReceiver);
            newFriendReceiver = null;
        }
    }

    /**
     * Builds a received text message that appears to come from the new friend, addressed to the
     * signed-in account. The same currentTimeMillis value serves as message id, timestamp and time
     * string.
     */
    public final void insertAcceptMessage() {
        final EvdenexMsgBean msg = new EvdenexMsgBean();
        long id = System.currentTimeMillis();
        msg.setMsgId(id);
        msg.setTargetid(EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong());
        msg.setSourceid(friendId);
        msg.setTargettype(1);
        msg.setSessionid(SessionIdGenerator.generate().toString());
        msg.setTimestamp(id);
        msg.setPayloadtype(4);
        msg.setMessagetype(IMessage.MessageType.RECEIVE_TEXT.ordinal());
        msg.setText(getString(R.string.msg_accept_add_friend_chat));
        UserFriendBean friend = user.getUserFriend();
        // The applicant's apply text, when present, replaces the default acceptance text.
        if (friend != null && !StringUtils.isEmpty(friend.getApplyInfo())) {
            msg.setText(friend.getApplyInfo());
        }
        msg.setMessagestatus(IMessage.MessageStatus.RECEIVE_SUCCEED.ordinal());
        msg.setTimestring(id);
        msg.setIuser_id(friendId);
        msg.setIuser_displayname(user.getName());
        msg.setIuser_avatarfilepath(user.getAvatar());

        // The database writes run on the pool thread. The two broadcasts are sent after both
        // saves, so the recent-chat list and unread count read the saved rows.
        ThreadPoolHelper.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                dbManager.getChatDao().saveMessage(msg);
                // Keys the recent-chat entry by friendId and the message's target type, which is 1
                // as set above.
                RecentChatBean recentchat = new RecentChatBean(friendId, msg.getTargettype());
                dbManager.getRecentChatDao().saveRecentChat(recentchat);
                sendBroadcast(new Intent("net.evdenex.im.msgservice.uprecent"));
                sendBroadcast(new Intent("net.evdenex.im.msgservice.unreadcount"));
            }
        });
    }

    /**
     * Has listeners reload the contact list now that the relation is accepted.
     */
    public final void broadcastContactUpdate() {
        Intent addlistIntent = new Intent();
        addlistIntent.setAction("net.evdenex.im.msgservice.upcontact");
        sendBroadcast(addlistIntent);
    }

    /**
     * Refetches the profile when the app broadcasts a new-friend update, so buttons reflect a
     * relation changed elsewhere.
     */
    public class NewFriendReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("net.evdenex.im.msgservice.upnewfriend".equals(action)) {
                fetchUserInfo();
            }
        }
    }

}
