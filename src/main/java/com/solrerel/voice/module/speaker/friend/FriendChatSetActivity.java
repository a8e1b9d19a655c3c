/*
 * Shows and edits the per-contact chat settings for one user id passed in the launching intent,
 * writing each change to the server and then to the local database or the in-memory friend
 * settings. On every resume it reloads the cached user, builds the member grid, and starts a
 * server fetch whose result saves the user and redraws all switches. Most switch handlers call
 * UserApi and flip their switch back when the call fails. The location and trajectory switches
 * share one permission flow: ensureLocationPermission stores the requesting type in
 * pendingPermissionType, request code 101 comes back through onRequestPermissionsResult, and that
 * opens the same period dialog used for direct edits.
 */
package com.solrerel.voice.module.speaker.friend;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseActivity;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.ChatSet;
import com.solrerel.voice.entity.GroupMemberBean;
import com.solrerel.voice.entity.ImageBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.speaker.chat.FavoritesActivity;
import com.solrerel.voice.module.speaker.chat.FindChatRecordActivity;
import com.solrerel.voice.module.speaker.chat.WebActivity;
import com.solrerel.voice.module.speaker.group.GroupSelectFriendActivity;
import com.solrerel.voice.module.speaker.group.view.GroupMemberGridView;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.network.Payload;
import com.solrerel.voice.util.AppUtils;
import com.solrerel.voice.util.MessageSender;
import com.solrerel.voice.view.DatePickerView;
import com.solrerel.voice.view.DialogIOSAlert;
import com.solrerel.voice.view.IconKeySwitchItemView;
import com.solrerel.voice.view.IconKeyValueItemView;
import com.solrerel.voice.view.NavView;
import com.solrerel.voice.view.WeekSelectorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import unnamed.McsLogger;
import unnamed.ResultException;
import unnamed.JsonUtil;
import unnamed.ToastUtil;
import unnamed.UserApi;

/**
 * 接收人设置
 */
public class FriendChatSetActivity extends BaseActivity {

    /**
     * Puts the contact id under "KEY_USERID_DATA", the only extra loadData reads; a missing or
     * non-positive id leaves the screen unfilled.
     */
    public static void start(Activity act, long userId) {
        Intent intent = new Intent(act, FriendChatSetActivity.class);
        intent.putExtra("KEY_USERID_DATA", userId);
        act.startActivity(intent);
    }

    /**
     * Passed as the request tag to the UserApi calls that take one.
     */
    public static final String TAG = FriendChatSetActivity.class.getSimpleName();

    /**
     * Twenty-four whole-hour labels, in which the label at index i is hour i.
     */
    public static final String[] hourOptions = {
            "00:00", "01:00", "02:00", "03:00", "04:00", "05:00", "06:00", "07:00",
            "08:00", "09:00", "10:00", "11:00", "12:00", "13:00", "14:00", "15:00",
            "16:00", "17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00"
    };

    /**
     * Picker positions map to these strings in setOneWayEnabled: index 0 gives "10" and index 5
     * gives "60". This matches the 10 * (index + 1) minutes shown on screen.
     */
    public static final String[] intervalMinuteOptions = {"10", "20", "30", "40", "50", "60"};

    /**
     * Type codes shared by the permission flow, the period dialog, the revert handlers and
     * pendingPermissionType.
     */
    private static final int LOCATION_PERMISSION = 1, TRAJECTORY_PERMISSION = 2;

    /**
     * Created in onCreate before initViews, because the auto-play listeners and every server
     * callback write through it.
     */
    public DBManager dbManager;

    /**
     * Read from the intent on each loadData; it stays 0 when the extra is absent.
     */
    public long userId;
    /**
     * First the locally cached copy, then replaced by the server copy in fetchUserInfo. Its
     * UserFriendBean holds the state that the dialogs read for preselection and that the save
     * callbacks update.
     */
    public UserBean user;
    public IconKeySwitchItemView topSetSwitch;
    public IconKeySwitchItemView msgTipSwitch;
    public IconKeySwitchItemView bleAutoPlaySwitch;
    public IconKeySwitchItemView phoneAutoPlaySwitch;
    public IconKeySwitchItemView locationSwitch;
    public IconKeyValueItemView locationTimeItem;
    public IconKeySwitchItemView trajectorySwitch;
    public IconKeyValueItemView trajectoryTimeItem;

    public IconKeySwitchItemView oneWaySwitch;
    public IconKeyValueItemView oneWayTimeItem;
    public LinearLayout moreFunctionLayout;
    public IconKeySwitchItemView snapchatSwitch;
    public IconKeySwitchItemView hideHistorySwitch;
    public GroupMemberGridView memberGrid;

    /**
     * Remembers which switch started the permission request, so the grant, denial and cancel paths
     * know which switch to reset and which period dialog to open.
     */
    public int pendingPermissionType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_chat_set);
        // Must come before initViews, since listeners bound there use dbManager.
        dbManager = new DBManager(context);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume, not only on create, re-fetches the user and rebuilds the grid
        // each time the screen returns to the foreground.
        loadData();
    }

    public void loadData() {
        // -1 is the default for a missing value, so the check below also rejects it.
        if (getIntent().hasExtra("KEY_USERID_DATA")) {
            userId = getIntent().getLongExtra("KEY_USERID_DATA", -1);
        }
        if (userId <= 0) return;

        // The cached user supplies the grid's name and icon right away, because the fetch below
        // finishes later.
        user = dbManager.getSessionDao().findUserByUid(userId);

        fetchUserInfo();

        // The grid always starts with the contact itself; every user except 1000 also gets the add
        // placeholder after it.
        List<GroupMemberBean> members = new ArrayList<>();
        GroupMemberBean self = new GroupMemberBean();
        self.setUserId(userId);
        self.setNickName(user.getName());
        self.setIcon(user.getIcon());
        members.add(self);

        if (userId != 1000L) {
            // Placeholder entry that opens the friend picker
            GroupMemberBean add = new GroupMemberBean();
            // A user id of -1 is the marker that the grid click listener in initViews checks to
            // route to the friend picker.
            add.setUserId(-1L);
            add.setNickName("");
            // The placeholder icon is an ImageBean serialized with JsonUtil, and its url field
            // holds the drawable name string as written here.
            ImageBean img = new ImageBean();
            img.setKey("-1");
            img.setWidth(100);
            img.setHeight(100);
            img.setUrl("R.drawable.icon_addpic_focused");
            add.setIcon(JsonUtil.toJson(img));
            members.add(add);
        }
        memberGrid.setMemberList(members);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 101 is the code sent by requestLocationPermission; any other code is left to the
        // superclass.
        if (requestCode == 101) {
            boolean granted = false;
            // Counts as granted only when at least one result came back and every result is
            // PERMISSION_GRANTED; an empty array counts as denied.
            if (grantResults.length > 0) {
                granted = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            }
            if (granted) {
                // Opens the dialog as a fresh enable (isOn true), so cancelling it turns the
                // switch back off.
                showPeriodDialog(pendingPermissionType, true);
            } else {
                // On denial, the switch that started the request is turned off, and a dialog then
                // offers the app settings page.
                switch (pendingPermissionType) {
                    case LOCATION_PERMISSION:
                        locationSwitch.setSwitchOpen(false);
                        break;
                    case TRAJECTORY_PERMISSION:
                        trajectorySwitch.setSwitchOpen(false);
                        break;
                }
                showLocationPermissionDialog();
            }
        }
    }

    /**
     * Binds every view and listener. It must run after setContentView and before the first
     * loadData, which uses memberGrid.
     */
    public void initViews() {
        NavView nav = findViewById(R.id.NavView);
        memberGrid = findViewById(R.id.memberGridView);
        topSetSwitch = (IconKeySwitchItemView) findViewById(R.id.Item_topSetState);
        msgTipSwitch = (IconKeySwitchItemView) findViewById(R.id.Item_msgTipState);
        bleAutoPlaySwitch = (IconKeySwitchItemView) findViewById(R.id.Item_bleAutoPlayState);
        phoneAutoPlaySwitch = (IconKeySwitchItemView) findViewById(R.id.Item_phoneAutoPlayState);
        locationSwitch = (IconKeySwitchItemView) findViewById(R.id.isv_allow_friends_check_location);
        locationTimeItem = (IconKeyValueItemView) findViewById(R.id.tv_allow_friends_check_location_time);
        trajectorySwitch = (IconKeySwitchItemView) findViewById(R.id.isv_allow_friends_check_trajectory);
        trajectoryTimeItem = (IconKeyValueItemView) findViewById(R.id.tv_allow_friends_check_trajectory_time);
        oneWaySwitch = (IconKeySwitchItemView) findViewById(R.id.isv_oneway_conversation);
        oneWayTimeItem = (IconKeyValueItemView) findViewById(R.id.tv_oneway_conversation_time);
        moreFunctionLayout = (LinearLayout) findViewById(R.id.ll_more_function);
        snapchatSwitch = (IconKeySwitchItemView) findViewById(R.id.isv_snapchat);
        hideHistorySwitch = (IconKeySwitchItemView) findViewById(R.id.isv_hide_chat_history);

        nav.setOnNavListener(navButton -> {
            // Only the left icon button is handled; other nav buttons do nothing.
            if (navButton == NavView.NavButton.LeftBtnIcon) finish();
        });
        // The top and message-tip switches go to the server first and are reverted by their
        // handlers on failure.
        topSetSwitch.setOnIKVItemListener((clickTarget, isOpen) -> handleTopSetSwitch(isOpen));
        msgTipSwitch.setOnIKVItemListener((clickTarget, isOpen) -> handleMsgTipSwitch(isOpen));
        // The auto-play switches write only to the local blacklist DAO, with no server call. The 1
        // passed here is the same 1 that refreshSettingsView uses in getChatSet(userId, 1).
        bleAutoPlaySwitch.setOnIKVItemListener((clickTarget, isOpen) ->
                dbManager.getBlacklistDao().updateBleAutoPlay(userId, 1, isOpen ? 1 : 0));
        phoneAutoPlaySwitch.setOnIKVItemListener((clickTarget, isOpen) ->
                dbManager.getBlacklistDao().updatePhoneAutoPlay(userId, 1, isOpen ? 1 : 0));

        memberGrid.setOnGroupMemberListListener((position, member) -> {
            // The -1 placeholder opens the friend picker for this contact; any real member opens
            // that member's profile.
            if (member.getUserId() == -1) {
                GroupSelectFriendActivity.startWithUserId((Activity) context, userId);
            } else {
                FriendInfoActivity.openFriendInfo((Activity) context, member.getUserId());
            }
        });

        findViewById(R.id.ikv_find_chat_record).setOnClickListener(v ->
                FindChatRecordActivity.Companion.startActivity(context, userId, 1));

        // The location switch follows the same enable and disable path as the trajectory switch
        // below, through onLocationSwitch.
        locationSwitch.setOnIKVItemListener(this::onLocationSwitch);
        locationTimeItem.setOnClickListener(v -> showPeriodDialog(LOCATION_PERMISSION, false));

        trajectorySwitch.setOnIKVItemListener((clickTarget, checked) -> {
            // Enabling checks permission first. When permission is missing,
            // ensureLocationPermission returns false and the dialog is opened later from
            // onRequestPermissionsResult.
            if (checked) {
                if (ensureLocationPermission(TRAJECTORY_PERMISSION)) {
                    showPeriodDialog(TRAJECTORY_PERMISSION, true);
                }
            } else {
                // Disabling needs no dialog: it sends an empty time, null weeks and hours 0 and 0.
                saveTrajectoryPeriod(null, false, null, 0, 0);
            }
        });
        // Tapping the time row edits an existing period (isOn false), so cancelling leaves the
        // switch on.
        trajectoryTimeItem.setOnClickListener(v -> showPeriodDialog(TRAJECTORY_PERMISSION, false));

        findViewById(R.id.ikv_favorites).setOnClickListener(v ->
                FavoritesActivity.Companion.start((Activity) context, userId, 1));
        findViewById(R.id.ikv_report).setOnClickListener(this::openWebPage);
        oneWaySwitch.setOnIKVItemListener(this::onOneWaySwitch);
        oneWayTimeItem.setOnClickListener(this::onOneWayTimeClick);
        snapchatSwitch.setOnIKVItemListener(this::onSnapchatSwitch);
        hideHistorySwitch.setOnIKVItemListener(this::onHideHistorySwitch);

        // The report row is hidden whenever AppUtils.shouldHideReport returns true.
        if (AppUtils.shouldHideReport()) {
            findViewById(R.id.ikv_report).setVisibility(View.GONE);
        }
    }

    private void fetchUserInfo() {
        try {
            // A ResultException thrown while starting the call is caught below; server replies
            // arrive in the callback.
            UserApi.getInstance().getUserByContext(context, TAG, String.valueOf(userId), new DefaultNetCallback(context) {
                @Override
                public void onBusinessResult(int code, String message, String detail, long time, String data) {
                    super.onBusinessResult(code, message, detail, time, data);
                    // Only code 100 replaces the user; any other code just shows the server
                    // message and keeps the cached user.
                    if (code == 100) {
                        user = JsonUtil.fromJson(data, UserBean.class);
                        // The avatar is copied from the icon before the user is saved, so the
                        // stored row carries both fields.
                        user.setAvatar(user.getIcon());
                        dbManager.getSessionDao().saveUser(user);
                        // Switches are drawn only from the server copy; the cached user alone
                        // never fills them.
                        refreshSettingsView();
                    } else {
                        ToastUtil.show(context, message);
                    }
                }
            });
        } catch (ResultException e) {
            ToastUtil.show(context, e.getDetail());
        }
    }

    private void refreshSettingsView() {
        // Without friend settings the method returns early and every switch keeps its current
        // state.
        UserFriendBean uf = user.getUserFriend();
        if (uf == null) return;

        AccountBean account = EvdenexIMApp.getInstance().getAccountOrDefault();

        topSetSwitch.setSwitchOpen(uf.isTopSet());
        // Inverted on purpose: handleMsgTipSwitch sends 0 when the switch is on, so a set
        // message-tip flag shows as off.
        msgTipSwitch.setSwitchOpen(!uf.isMsgTipSet());

        // Auto-play states come from the local DAO, not from the server user; with no row the
        // switches are left as they are.
        ChatSet blacklist = dbManager.getBlacklistDao().getChatSet(userId, 1);
        if (blacklist != null) {
            bleAutoPlaySwitch.setSwitchOpen(blacklist.isBleAutoPlay());
            phoneAutoPlaySwitch.setSwitchOpen(blacklist.isPhoneAutoPlay());
        }

        int wifiState = user.getWifiState();
        // Any non-zero wifi state hides the whole ll_more_function layout; only 0 shows it and
        // fills the items below.
        if (wifiState != 0) {
            moreFunctionLayout.setVisibility(View.GONE);
        } else {
            moreFunctionLayout.setVisibility(View.VISIBLE);

            // The switch and time row are only touched when the flag is on.
            if (uf.isDisplayPosition()) {
                locationSwitch.setSwitchOpen(true);
                locationTimeItem.setVisibility(View.VISIBLE);
                try {
                    String posTime = uf.getDisplayPositionTime();
                    if (posTime != null) {
                        String weekStr = "";
                        // Week numbers are 1-based: week w reads R.array.weeks[w - 1]. For
                        // example, [1, 3] joins entries 0 and 2 with "、", and substring(1) drops
                        // the leading separator.
                        List<Integer> weeks = uf.getDisplayPositionWeek();
                        if (!weeks.isEmpty()) {
                            String[] arr = getResources().getStringArray(R.array.weeks);
                            StringBuilder sb = new StringBuilder();
                            for (int w : weeks) sb.append("、").append(arr[w - 1]);
                            weekStr = sb.substring(1);
                        }
                        // The stored period is "begin-end" in whole hours; "8-20" shows as "(08:00
                        // - 20:00)". A non-numeric part is logged and leaves the label unchanged.
                        String[] times = posTime.split("-");
                        locationTimeItem.setKey(String.format(Locale.getDefault(),
                                "%s (%02d:00 - %02d:00)", weekStr,
                                Integer.parseInt(times[0]), Integer.parseInt(times[1])));
                    }
                } catch (NumberFormatException e) {
                    McsLogger.log(e.toString());
                }
            }

            // Same decoding as the location block, applied to the trajectory fields.
            if (uf.isMotionTrajectory()) {
                trajectorySwitch.setSwitchOpen(true);
                trajectoryTimeItem.setVisibility(View.VISIBLE);
                try {
                    String trajTime = uf.getMotionTrajectoryTime();
                    if (trajTime != null) {
                        String weekStr = "";
                        List<Integer> weeks = uf.getMotionTrajectoryWeek();
                        if (!weeks.isEmpty()) {
                            String[] arr = getResources().getStringArray(R.array.weeks);
                            StringBuilder sb = new StringBuilder();
                            for (int w : weeks) sb.append("、").append(arr[w - 1]);
                            weekStr = sb.substring(1);
                        }
                        String[] times = trajTime.split("-");
                        trajectoryTimeItem.setKey(String.format(Locale.getDefault(),
                                "%s (%02d:00 - %02d:00)", weekStr,
                                Integer.parseInt(times[0]), Integer.parseInt(times[1])));
                    }
                } catch (NumberFormatException e) {
                    McsLogger.log(e.toString());
                }
            }

            if (uf.isUnidChannel()) {
                oneWaySwitch.setSwitchOpen(true);
                oneWayTimeItem.setVisibility(View.VISIBLE);
                try {
                    // The stored one-way time is a minute count string such as "30", shown through
                    // str_d_minutes.
                    int minutes = Integer.parseInt(uf.getUnidChannelTime());
                    oneWayTimeItem.setValue(getString(R.string.str_d_minutes, minutes));
                } catch (NumberFormatException e) {
                    McsLogger.log(e.toString());
                }
            }

            // When device association is opened, snapchat shows on only if the flag is 1 and a
            // device is connected; otherwise the flag alone decides.
            if (account.isDeviceAssociationOpened()) {
                snapchatSwitch.setSwitchOpen(uf.getUserToFriendSnapChat() == 1 && account.hasConnectedAssociationDevice());
            } else {
                snapchatSwitch.setSwitchOpen(uf.getUserToFriendSnapChat() == 1);
            }
        }

        // The hide-history switch is visible only when association is opened and a device is
        // connected; it is hidden in both other cases.
        hideHistorySwitch.setSwitchOpen(uf.isHideChatHistory());
        if (account.isDeviceAssociationOpened()) {
            hideHistorySwitch.setVisibility(account.hasConnectedAssociationDevice() ? View.VISIBLE : View.GONE);
        } else {
            hideHistorySwitch.setVisibility(View.GONE);
        }

        // Objects.equals counts two null regions as equal; any other mismatch hides both the
        // location and trajectory switches.
        if (!Objects.equals(user.getRegion(), EvdenexIMApp.getInstance().region)) {
            locationSwitch.setVisibility(View.GONE);
            trajectorySwitch.setVisibility(View.GONE);
        }

        // User 1000 always loses these sections, whatever the checks above decided; the same id
        // also gets no add placeholder in loadData.
        if (userId == 1000L) {
            moreFunctionLayout.setVisibility(View.GONE);
            hideHistorySwitch.setVisibility(View.GONE);
        }
    }

    /**
     * Sends 0 when the switch is turned on and 1 when it is turned off, the inverse of isMsgTipSet
     * shown in refreshSettingsView. A business error, a transport error or a thrown
     * ResultException each put the switch back to !isOpen; only code 100 persists the value
     * locally.
     */
    private void handleMsgTipSwitch(boolean isOpen) {
        int msgTipEnabled = isOpen ? 0 : 1;
        try {
            UserApi.getInstance().setMsgTip(context, TAG, userId, msgTipEnabled, new DefaultNetCallback(context) {
                @Override
                public void onBusinessResult(int code, String message, String detail, long time, String data) {
                    super.onBusinessResult(code, message, detail, time, data);
                    if (code == 100) {
                        dbManager.getSessionDao().updateMsgTipSet(userId, msgTipEnabled);
                    } else {
                        ToastUtil.show(context, message);
                        msgTipSwitch.setSwitchOpen(!isOpen);
                    }
                }

                @Override
                public void handleError(int code, String message) {
                    super.handleError(code, message);
                    msgTipSwitch.setSwitchOpen(!isOpen);
                }
            });
        } catch (ResultException e) {
            ToastUtil.show(context, e.getDetail());
            msgTipSwitch.setSwitchOpen(!isOpen);
        }
    }

    /**
     * Sends 1 for on and 0 for off. Code 100 stores the value in the session DAO, and the three
     * failure paths each revert the switch to !isOpen.
     */
    private void handleTopSetSwitch(boolean isOpen) {
        try {
            UserApi.getInstance().setTop2User(context, TAG, userId, isOpen ? 1 : 0, new DefaultNetCallback(context) {
                @Override
                public void onBusinessResult(int code, String message, String detail, long time, String data) {
                    super.onBusinessResult(code, message, detail, time, data);
                    if (code == 100) {
                        dbManager.getSessionDao().updateTopSet(userId, isOpen ? 1 : 0);
                    } else {
                        ToastUtil.show(context, message);
                        topSetSwitch.setSwitchOpen(!isOpen);
                    }
                }

                @Override
                public void handleError(int code, String message) {
                    super.handleError(code, message);
                    topSetSwitch.setSwitchOpen(!isOpen);
                }
            });
        } catch (ResultException e) {
            ToastUtil.show(context, e.getDetail());
            topSetSwitch.setSwitchOpen(!isOpen);
        }
    }

    /**
     * Shown after a denial; the positive button leads to the app settings page through
     * openAppSettings.
     */
    private void showLocationPermissionDialog() {
        DialogIOSAlert dialog = new DialogIOSAlert(this);
        dialog.setTitleText(getString(R.string.str_request_permission_title_txt))
                .setMessageText(getString(R.string.str_request_location_permission_txt))
                .setNegativeButton(getString(R.string.common_cancel), null)
                .setPositiveButton(getString(R.string.str_auto_run_go_setting_txt), this::openAppSettings)
                .showDialog();
    }

    public final void openAppSettings(View v) {
        // The -1 is passed to AppUtils.openAppSettings as written.
        AppUtils.openAppSettings(context, -1);
    }

    private void openWebPage(View v) {
        WebActivity.Launcher.startFeedback((Activity) context);
    }

    private void onOneWaySwitch(IconKeySwitchItemView.ClickTarget clickTarget, boolean checked) {
        // Enabling opens the minute picker as a fresh enable; disabling sends at once, and the
        // index 0 is ignored because open is false.
        if (checked) showOneWayTimeDialog(true);
        else setOneWayEnabled(null, false, 0);
    }

    private void onOneWayTimeClick(View v) {
        showOneWayTimeDialog(false);
    }

    /**
     * Preselects the saved interval as min / 10 - 1; for example, "30" gives index 2, and the
     * picker then selects "30". A missing UserFriendBean, a disabled channel or a parse failure
     * leaves index 0, which selects "10".
     */
    public final void showOneWayTimeDialog(boolean isOpen) {
        int selectedTimeIndex = 0;
        try {
            UserFriendBean uf = user.getUserFriend();
            if (uf != null) {
                boolean isEnableOneWay = uf.isUnidChannel();
                if (isEnableOneWay) {
                    int min = Integer.parseInt(uf.getUnidChannelTime());
                    selectedTimeIndex = min / 10 - 1;
                    if (selectedTimeIndex < 0 && selectedTimeIndex > 5) {
                        selectedTimeIndex = 0;
                    }
                }
            }
        } catch (Exception e) {
            McsLogger.log(e.toString());
        }

        DialogIOSAlert dialog = new DialogIOSAlert(context);
        // Not cancelable, so the dialog closes only through a button, and each button decides the
        // switch state.
        dialog.setCancelable(false);
        dialog.setTitleText(getString(R.string.str_oneway_conversation_time));
        dialog.setNegativeButtonTextColor(ContextCompat.getColor(context, R.color.colorBlack_8A));
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.appColorPrimaryDark, typedValue, true);
        dialog.setPositiveButtonTextColor(ContextCompat.getColor(context, typedValue.resourceId));

        View dialogView = View.inflate(context, R.layout.dialog_pick_minutes, null);
        ((TextView) dialogView.findViewById(R.id.tv_tips)).setText(R.string.str_oneway_conversation_tips);

        ArrayList<String> data = new ArrayList<>();
        // Builds "10" through "60" with "%d0" for i from 1 to 6, in the same order as
        // intervalMinuteOptions, so a picker index is a valid index there.
        for (int i = 1; i < 7; i++) {
            String min = String.format(Locale.getDefault(), "%d0", i);
            data.add(min);
        }
        DatePickerView datePickerView = dialogView.findViewById(R.id.dp_minutes);
        datePickerView.setData(data);
        datePickerView.setSelected(String.format(Locale.getDefault(), "%d0", selectedTimeIndex + 1));
        // isOpen true (switch just turned on) sets the switch back off. isOpen false (opened from
        // the time row) calls setSwitchOpen(true), so it stays on.
        dialog.setNegativeButton(getString(R.string.common_cancel), v -> revertOneWaySwitch(isOpen, v));
        // Confirm passes the picked label's position, not its text, on to setOneWayEnabled.
        dialog.setPositiveButton(getString(R.string.common_confirm), v -> onOneWayTimeConfirmed(data, datePickerView, dialog, v));
        dialog.setCustomContentView(dialogView);
        dialog.showDialog();
    }

    public final void revertOneWaySwitch(boolean fromOpen, View v) {
        // Sets the switch to the opposite of fromOpen, which undoes a fresh enable and keeps an
        // edited one on.
        oneWaySwitch.setSwitchOpen(!fromOpen);
    }

    public final void onOneWayTimeConfirmed(ArrayList<String> data, DatePickerView datePickerView, DialogIOSAlert dialog, View v) {
        // The position of the picked label in data is the index into intervalMinuteOptions used by
        // setOneWayEnabled.
        int time = data.indexOf(datePickerView.getValue());
        setOneWayEnabled(dialog, true, time);
    }

    private void onSnapchatSwitch(IconKeySwitchItemView.ClickTarget clickTarget, boolean checked) {
        // No local change happens here; the switch reverts only if setSnapchatEnabled's call
        // reports an error.
        setSnapchatEnabled(checked);
    }

    private void onHideHistorySwitch(IconKeySwitchItemView.ClickTarget clickTarget, boolean checked) {
        setHideChatHistoryEnabled(checked);
    }

    public final void onLocationSwitch(IconKeySwitchItemView.ClickTarget clickTarget, boolean checked) {
        // Opens the period dialog only when permission is already held; otherwise the permission
        // flow reopens it.
        if (checked) {
            if (ensureLocationPermission(LOCATION_PERMISSION)) {
                showPeriodDialog(LOCATION_PERMISSION, true);
            }
        } else {
            // Disabling sends right away, with an empty time and null weeks.
            savePositionPeriod(null, false, null, 0, 0);
        }
    }

    /**
     * Returns true when all location permissions are held. Otherwise it records permType, shows an
     * explanation dialog and returns false; confirming requests the permissions, and cancelling
     * turns off the switch that asked.
     */
    public final boolean ensureLocationPermission(int permType) {
        String[] permissions = AppUtils.getLocationPermissions();
        if (!AppUtils.hasPermissions(permissions)) {
            pendingPermissionType = permType;
            new DialogIOSAlert(context)
                    .setTitleText(getString(R.string.str_request_permission_title_txt))
                    .setMessageText(getString(R.string.location_request_permission_tips))
                    .setNegativeButton(getString(R.string.common_cancel), this::onPermissionCancel)
                    .setPositiveButton(getString(R.string.common_confirm), this::requestLocationPermission)
                    .showDialog();
            return false;
        }
        return true;
    }

    public final void onPermissionCancel(View v) {
        // Resets whichever switch started the request; any other stored value changes nothing.
        switch (pendingPermissionType) {
            case LOCATION_PERMISSION: locationSwitch.setSwitchOpen(false); break;
            case TRAJECTORY_PERMISSION: trajectorySwitch.setSwitchOpen(false); break;
        }
    }

    public final void requestLocationPermission(View v) {
        String[] permissions = AppUtils.getLocationPermissions();
        // 101 must match the code checked in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, permissions, 101);
    }

    /**
     * With isOn true (fresh enable) the switch goes off; with isOn false (edit from the time row)
     * it is set on, so it stays on.
     */
    public final void revertPeriodSwitch(int type, boolean isOpen, View v) {
        switch (type) {
            case LOCATION_PERMISSION: locationSwitch.setSwitchOpen(!isOpen); break;
            case TRAJECTORY_PERMISSION: trajectorySwitch.setSwitchOpen(!isOpen); break;
        }
    }

    public final void onPeriodConfirmed(ArrayList<String> hourList, DatePickerView beginPicker, DatePickerView endPicker,
                                   WeekSelectorView weekView, int type, DialogIOSAlert dialog, View v) {
        // Labels sit at the index equal to their hour, so "08:00" gives 8 and "20:00" gives 20.
        int begin = hourList.indexOf(beginPicker.getValue());
        int end = hourList.indexOf(endPicker.getValue());
        List<Integer> weeks = weekView.getSelectedWeeks();
        // An empty week selection shows a toast and returns; the dialog stays up because its
        // confirm button does not auto-dismiss.
        if (weeks.isEmpty()) {
            ToastUtil.showRes(context, R.string.str_plz_select_allow_for_weeks);
            return;
        }
        // Any type other than the two codes does nothing.
        switch (type) {
            case LOCATION_PERMISSION: savePositionPeriod(dialog, true, weeks, begin, end); break;
            case TRAJECTORY_PERMISSION: saveTrajectoryPeriod(dialog, true, weeks, begin, end); break;
        }
    }

    /**
     * Preselects the saved "begin-end" hours for the given type when that feature is on. With no
     * saved period, both pickers start at 00:00, and any exception while reading is logged with
     * the same defaults kept.
     */
    public final void showPeriodDialog(int type, boolean isOn) {
        int beginHour = 0;
        int endHour = 0;
        try {
            UserFriendBean uf = user.getUserFriend();
            if (type == LOCATION_PERMISSION && uf != null && uf.isDisplayPosition()) {
                String posTime = uf.getDisplayPositionTime();
                String[] times = posTime.split("-");
                beginHour = Integer.parseInt(times[0]);
                endHour = Integer.parseInt(times[1]);
            } else if (type == TRAJECTORY_PERMISSION && uf != null && uf.isMotionTrajectory()) {
                String trajTime = uf.getMotionTrajectoryTime();
                String[] times = trajTime.split("-");
                beginHour = Integer.parseInt(times[0]);
                endHour = Integer.parseInt(times[1]);
            }
        } catch (Exception e) {
            McsLogger.log(e.toString());
        }

        DialogIOSAlert dialog = new DialogIOSAlert(context);
        // Not cancelable, so each exit goes through a button that sets the switch state.
        dialog.setCancelable(false);
        dialog.setNegativeButtonTextColor(ContextCompat.getColor(context, R.color.colorBlack_8A));
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.appColorPrimaryDark, typedValue, true);
        dialog.setPositiveButtonTextColor(ContextCompat.getColor(context, typedValue.resourceId));

        View dialogView = View.inflate(context, R.layout.dialog_pick_period, null);
        TextView titleText = dialogView.findViewById(R.id.tv_title);
        // The title is set on the dialog itself for each of the two known types.
        if (type == LOCATION_PERMISSION) {
            dialog.setTitleText(getString(R.string.str_allow_friends_check_location_time));
        } else if (type == TRAJECTORY_PERMISSION) {
            dialog.setTitleText(getString(R.string.str_allow_friends_check_trajectory_time));
        }

        WeekSelectorView weekSelector = dialogView.findViewById(R.id.week_selector);
        weekSelector.setVisibility(View.VISIBLE);

        // Restores the saved weeks for this type, so the confirm check passes at once on an edit.
        UserFriendBean uf = user.getUserFriend();
        if (uf != null) {
            if (type == LOCATION_PERMISSION) {
                weekSelector.setSelectedWeeks(uf.getDisplayPositionWeek());
            } else if (type == TRAJECTORY_PERMISSION) {
                weekSelector.setSelectedWeeks(uf.getMotionTrajectoryWeek());
            }
        }

        ArrayList<String> data = new ArrayList<>();
        // Labels "00:00" to "23:00"; the index equals the hour, which onPeriodConfirmed relies on.
        for (int i = 0; i < 24; i++) {
            String hour = String.format(Locale.getDefault(), "%02d:00", i);
            data.add(hour);
        }
        DatePickerView beginPicker = dialogView.findViewById(R.id.dp_begin_time);
        beginPicker.setData(data);
        beginPicker.setSelected(String.format(Locale.getDefault(), "%02d:00", beginHour));
        DatePickerView endPicker = dialogView.findViewById(R.id.dp_end_time);
        endPicker.setData(data);
        endPicker.setSelected(String.format(Locale.getDefault(), "%02d:00", endHour));
        // Cancelling reverts through revertPeriodSwitch, using isOn to tell a fresh enable from an
        // edit.
        dialog.setNegativeButton(getString(R.string.common_cancel), v -> revertPeriodSwitch(type, isOn, v));
        // The dialog stays open on confirm so an empty week selection can be corrected
        dialog.setPositiveButtonAutoDismiss(getString(R.string.common_confirm), false,
                v -> onPeriodConfirmed(data, beginPicker, endPicker, weekSelector, type, dialog, v));
        dialog.setCustomContentView(dialogView);
        dialog.showDialog();
    }

    /**
     * Encodes the period without zero padding, so hours 8 and 20 become "8-20"; disabling sends
     * "". When onBusinessResult arrives it closes the dialog, redraws the time row and updates
     * only the in-memory UserFriendBean, so the next dialog preselects these values. Weeks are
     * stored through List.toString, for example "[1, 3]". handleError turns the switch back on
     * only for a failed disable, and does not touch the dialog.
     */
    public final void savePositionPeriod(DialogIOSAlert dialog, boolean open, List<Integer> weeks,
                                    int begin, int end) {
        String displayPosTime = open ?
                String.format(Locale.getDefault(), "%d-%d", begin, end) : "";
        UserApi.getInstance().setDisplayPosition(userId, open ? 1 : 0, displayPosTime, weeks,
                new DefaultNetCallback(context, true) {
                    @Override
                    public void onBusinessResult(int code, String message, String detail, long time, String data) {
                        super.onBusinessResult(code, message, detail, time, data);
                        if (dialog != null) dialog.dismiss();
                        if (open) {
                            // Same week joining as refreshSettingsView: week w reads array entry w
                            // - 1.
                            String[] arr = getResources().getStringArray(R.array.weeks);
                            StringBuilder sb = new StringBuilder();
                            for (int w : weeks) sb.append("、").append(arr[w - 1]);
                            String weekStr = sb.substring(1);
                            locationTimeItem.setVisibility(View.VISIBLE);
                            locationTimeItem.setKey(String.format(Locale.getDefault(),
                                    "%s (%02d:00 - %02d:00)", weekStr, begin, end));
                            UserFriendBean uf = user.getUserFriend();
                            if (uf != null) {
                                uf.setDisplayPosition(true);
                                uf.setDisplayPositionTime(displayPosTime);
                                uf.setDisplayPositionWeek(weeks.toString());
                            }
                        } else {
                            locationTimeItem.setVisibility(View.GONE);
                            UserFriendBean uf = user.getUserFriend();
                            if (uf != null) {
                                uf.setDisplayPosition(false);
                                uf.setDisplayPositionTime(null);
                                uf.setDisplayPositionWeek(null);
                            }
                        }
                    }

                    @Override
                    public void handleError(int code, String message) {
                        super.handleError(code, message);
                        if (!open) locationSwitch.setSwitchOpen(true);
                    }
                });
    }

    public final void saveTrajectoryPeriod(DialogIOSAlert dialog, boolean open, List<Integer> weeks,
                                      int begin, int end) {
        // Same time encoding as savePositionPeriod; for example, 0 and 23 become "0-23".
        String motionTrajectoryTime = open ?
                String.format(Locale.getDefault(), "%d-%d", begin, end) : "";
        UserApi.getInstance().setMotionTrajectory(userId, open ? 1 : 0, motionTrajectoryTime, weeks,
                new DefaultNetCallback(context, true) {
                    @Override
                    public void onBusinessResult(int code, String message, String detail, long time, String data) {
                        super.onBusinessResult(code, message, detail, time, data);
                        if (dialog != null) dialog.dismiss();
                        // Updates the label and the in-memory trajectory fields the same way
                        // savePositionPeriod does for location.
                        if (open) {
                            String[] arr = getResources().getStringArray(R.array.weeks);
                            StringBuilder sb = new StringBuilder();
                            for (int w : weeks) sb.append("、").append(arr[w - 1]);
                            String weekStr = sb.substring(1);
                            trajectoryTimeItem.setVisibility(View.VISIBLE);
                            trajectoryTimeItem.setKey(String.format(Locale.getDefault(),
                                    "%s (%02d:00 - %02d:00)", weekStr, begin, end));
                            UserFriendBean uf = user.getUserFriend();
                            if (uf != null) {
                                uf.setMotionTrajectory(true);
                                uf.setMotionTrajectoryTime(motionTrajectoryTime);
                                uf.setMotionTrajectoryWeek(weeks.toString());
                            }
                        } else {
                            trajectoryTimeItem.setVisibility(View.GONE);
                            UserFriendBean uf = user.getUserFriend();
                            if (uf != null) {
                                uf.setMotionTrajectory(false);
                                uf.setMotionTrajectoryTime(null);
                                uf.setMotionTrajectoryWeek(null);
                            }
                        }

                        // The notice is sent from the logged-in account's uid to this contact,
                        // with type "16" for on and "17" for off.
                        long fromId = EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong();
                        MessageSender.dispatchMessage(open ? "16" : "17", fromId, userId, false,
                                Payload.EvdenexMsg.PayloadType.Notice, true, null);
                    }

                    @Override
                    public void handleError(int code, String message) {
                        super.handleError(code, message);
                        // Only a failed disable is undone here; a failed enable leaves the switch
                        // on.
                        if (!open) trajectorySwitch.setSwitchOpen(true);
                    }
                });
    }

    public final void setHideChatHistoryEnabled(boolean open) {
        // Sends 1 or 0. This onBusinessResult does not call super and writes the value to the
        // session DAO, while handleError sets the switch back to !open.
        UserApi.getInstance().setHideChatHistoryStatus(userId, open ? 1 : 0,
                new DefaultNetCallback(context) {
                    @Override
                    public void onBusinessResult(int code, String message, String detail, long time, String data) {
                        dbManager.getSessionDao().updateHideChatHistory(userId, open ? 1 : 0);
                    }

                    @Override
                    public void handleError(int code, String message) {
                        super.handleError(code, message);
                        hideHistorySwitch.setSwitchOpen(!open);
                    }
                });
    }

    /**
     * Picker index to minutes: index 2 sends "30" and shows 10 * (2 + 1) = 30 minutes. Disabling
     * sends "". The callback closes the dialog, sends notice "14" for on or "15" for off to this
     * contact, and updates the in-memory friend settings. On disable only the flag is cleared, and
     * the saved time is kept.
     */
    public final void setOneWayEnabled(DialogIOSAlert dialog, boolean open, int minuteIndex) {
        String unidChannelTime = open ? intervalMinuteOptions[minuteIndex] : "";
        UserApi.getInstance().setUserUnidChannel(userId, open ? 1 : 0, unidChannelTime,
                new DefaultNetCallback(context, true) {
                    @Override
                    public void onBusinessResult(int code, String message, String detail, long time, String data) {
                        super.onBusinessResult(code, message, detail, time, data);
                        if (dialog != null) dialog.dismiss();
                        long fromId = EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong();
                        MessageSender.dispatchMessage(open ? "14" : "15", fromId, userId,
                                false, Payload.EvdenexMsg.PayloadType.Notice, true, null);
                        if (open) {
                            oneWayTimeItem.setVisibility(View.VISIBLE);
                            oneWayTimeItem.setValue(getString(R.string.str_d_minutes,
                                    10 * (minuteIndex + 1)));
                            UserFriendBean uf = user.getUserFriend();
                            if (uf != null) {
                                uf.setUnidChannel(true);
                                uf.setUnidChannelTime(unidChannelTime);
                            }
                        } else {
                            oneWayTimeItem.setVisibility(View.GONE);
                            UserFriendBean uf = user.getUserFriend();
                            if (uf != null) uf.setUnidChannel(false);
                        }
                    }

                    @Override
                    public void handleError(int code, String message) {
                        super.handleError(code, message);
                        // Only a failed disable is reverted; a failed enable keeps the switch on.
                        if (!open) oneWaySwitch.setSwitchOpen(true);
                    }
                });
    }

    /**
     * Sends 1 or 0. onBusinessResult stores the value in the session DAO and sends notice "21" for
     * on or "22" for off to this contact, while handleError sets the switch back to !isChecked.
     */
    public final void setSnapchatEnabled(boolean isChecked) {
        UserApi.getInstance().setSnapChat(userId, isChecked ? 1 : 0,
                new DefaultNetCallback(context) {
                    @Override
                    public void onBusinessResult(int code, String message, String detail, long time, String data) {
                        dbManager.getSessionDao().updateUserToFriendSnapChat(userId, isChecked ? 1 : 0);
                        long fromId = EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong();
                        MessageSender.dispatchMessage(isChecked ? "21" : "22", fromId, userId, false,
                                Payload.EvdenexMsg.PayloadType.Notice, true, null);
                    }

                    @Override
                    public void handleError(int code, String message) {
                        super.handleError(code, message);
                        snapchatSwitch.setSwitchOpen(!isChecked);
                    }
                });
    }
}
