/*
 * Runs the app's main screen: a three-page pager (recent chats, contacts, user) kept in step with
 * a tab bar, plus a side drawer. On create it builds the views, loads the account, groups and
 * shortcut keys from the server into the local database and preferences, registers an in-app
 * broadcast receiver, starts the Bluetooth and network services, and shows the startup prompts. On
 * each resume it recounts unread messages, restarts services, checks for updates and refreshes
 * push config at most once per 24 hours. The fragments array built in initFragments is shared by
 * the pager adapter, the receiver and the refresh helpers. initViews must therefore run before
 * loadData and the receiver, which index that array and use tabView. Number keys map to shortcut
 * keys and F1 to F3 map to tabs.
 */
package com.solrerel.voice.module.speaker.main;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.OnPermissionInterceptor;
import com.hjq.permissions.XXPermissions;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseActivity;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.GroupBean;
import com.solrerel.voice.entity.GroupMemberBean;
import com.solrerel.voice.entity.RecentChatBean;
import com.solrerel.voice.entity.ShortcutKey;
import com.solrerel.voice.entity.UserGroupBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.main.DeviceListActivity;
import com.solrerel.voice.module.main.view.SlidingDrawer;
import com.solrerel.voice.module.speaker.chat.WebActivity;
import com.solrerel.voice.module.speaker.friend.SearchFriendActivity;
import com.solrerel.voice.module.speaker.main.fragment.ContactFragment;
import com.solrerel.voice.module.speaker.main.fragment.RecentChatFragment;
import com.solrerel.voice.module.speaker.main.fragment.UserFragment;
import com.solrerel.voice.module.speaker.main.view.ViewPagerSlide;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.service.BluetoothService;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.util.AppUtils;
import com.solrerel.voice.util.ActivityStackManager;
import com.solrerel.voice.util.StorageUtils;
import com.solrerel.voice.util.CommonUtils;
import com.solrerel.voice.view.DialogIOSAlert;
import com.solrerel.voice.view.MainTabView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppExecutors;
import unnamed.AccountApi;
import unnamed.AppUpdater;
import unnamed.GroupApi;
import unnamed.JsonUtils;
import unnamed.LogUtils;
import unnamed.PushConfig;
import unnamed.ResultException;
import unnamed.UserApi;

public class MainActivity extends BaseActivity {
    /**
     * Starts the screen without the new-user extra, so showStartupDialogs reads false and skips
     * the one-off warning dialog.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Stores the flag under the key that showStartupDialogs reads; true shows a non-cancelable
     * warning dialog when the activity is created.
     */
    public static void startForNewUser(Activity activity, boolean isNewRegUser) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("KEY_EXTRA_NEW_REGISTERED_USER", isNewRegUser);
        activity.startActivity(intent);
    }

    private SlidingDrawer drawer;
    private MainTabView tabView;
    private MessageReceiver msgReceiver;
    private DBManager dbManager;
    private ViewPagerSlide viewPager;
    /**
     * Index of the selected page, written by selectTab, the pager callback and the tab listener;
     * the listener compares it with the tapped position to detect a repeat tap on the first tab.
     */
    private int currentTab;
    /**
     * Created once in initFragments with tabCount slots: 0 recent chats, 1 contacts, 2 user; the
     * receiver and refresh helpers call into these instances directly.
     */
    private Fragment[] fragments;

    /**
     * Number of pager pages; it also sets the offscreen limit and the size of fragments.
     */
    private final int tabCount = 3;
    /**
     * Lets checkServices skip the first onResume, which follows the onCreate that has just started
     * both services.
     */
    private boolean firstResume = true;
    /**
     * Time of the last push config refresh in this instance; zero makes the first onResume
     * refresh.
     */
    private long lastDailyTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speaker_content);
        AppUtils.applyStatusBar(this, null);
        // If the activity is already finishing, setup stops here, so msgReceiver stays null and
        // onDestroy skips unregistering.
        if (isFinishing()) {
            return;
        }
        setBackPressEnabled(true);
        if (!AppUtils.isIntercomEdition()) {
            PushConfig.init(this.getApplicationContext());
        }
        // Created before anything that reads it: onResume, the receiver and the group fetch
        // callback.
        dbManager = new DBManager(context);
        // Must run before loadData and registerMsgReceiver, because both index fragments and use
        // tabView, which initViews creates.
        initViews();
        loadData();
        registerMsgReceiver();
        // start service
        BluetoothService.startBluetoothService(this);
        NetWorkerService.startNetWorkerService(this);
        showStartupDialogs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration from onCreate; its null check makes it a no-op when onCreate
        // returned early.
        unregisterMsgReceiver();
        AppUpdater.getInstance().resetDialogState();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        LogUtils.log("KEY_ACTION_UP keyCode: " + keyCode);
        switch (keyCode) {
            // number keys 1-9 trigger the matching shortcut key
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9: {
                NetWorkerService service = NetWorkerService.getActiveInstance();
                if (service != null) {
                    // Key codes 1 to 9 are consecutive, so subtracting KEYCODE_0 gives the digit,
                    // e.g. KEYCODE_5 gives 5; the key is consumed even when no network service
                    // instance is active.
                    service.handleShortcutKey(keyCode - KeyEvent.KEYCODE_0);
                }
                return true;
            }
            // F1-F3 switch between the tabs
            case KeyEvent.KEYCODE_F1:
            case KeyEvent.KEYCODE_F2:
            case KeyEvent.KEYCODE_F3:
                // F1 to F3 are consecutive key codes, so subtracting KEYCODE_F1 gives tab 0, 1 or
                // 2; e.g. F3 selects the user tab.
                selectTab(keyCode - KeyEvent.KEYCODE_F1);
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The intercom badge shows voice plus leave messages, the same sum the receiver computes,
        // but here it is counted on the main thread.
        int unreadCount = dbManager.getGroupDao().countUnreadVoiceMessages()
                + dbManager.getGroupDao().countUnreadLeaveMessages();
        tabView.setIntercomUnreadCount(unreadCount);
        checkServices();
        setupPushSettings();
        StorageUtils.scheduleStorageCheck(this);
        refreshConfig();
        long now = System.currentTimeMillis();
        // 86,400,000 ms is 24 hours; the time lives only in this instance, so a recreated activity
        // refreshes on its first resume.
        if (now - lastDailyTime > 86400000) {
            lastDailyTime = now;
            PushConfig.refresh(this.context);
        }
    }

    public int getCurrentTab() {
        // Returns 0 if called before initViews has set tabView.
        if (tabView == null) {
            return 0;
        }
        return tabView.getCurrentItem();
    }

    /**
     * Opens the system prompt to exempt the app from battery optimization, only when it is not yet
     * exempt; any exception, such as no activity handling the intent, is logged and ignored.
     */
    private void requestIgnoreBatteryOptimization(Context context) {
        try {
            PowerManager powerManager = (PowerManager)
                    context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                if (!powerManager.isIgnoringBatteryOptimizations(context.getPackageName())) {
                    Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            LogUtils.log(e.toString());
        }
    }

    /**
     * Refreshes the Bluetooth icons from local state, then sends three independent requests whose
     * callbacks write to the database and preferences.
     */
    public void loadData() {
        updateFragmentsState();
        fetchAccountInfo();
        fetchGroups();
        fetchShortcutKeys();
    }

    /**
     * Listens for five in-app actions; RECEIVER_NOT_EXPORTED delivers only broadcasts from this
     * app, including the ones fetchGroups sends.
     */
    private void registerMsgReceiver() {
        msgReceiver = new MessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("net.evdenex.im.msgservice.upcontact");
        intentFilter.addAction("net.evdenex.im.msgservice.uprecent");
        intentFilter.addAction("net.evdenex.im.msgservice.unreadcount");
        intentFilter.addAction("net.evdenex.im.msgservice.addcontact");
        intentFilter.addAction("com.solrerel.voice.ACTION_UPDATE_DO_NOT_DISTURB_STATE");
        intentFilter.setPriority(1000);
        ContextCompat.registerReceiver(context, msgReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void unregisterMsgReceiver() {
        if (msgReceiver != null) {
            unregisterReceiver(msgReceiver);
            msgReceiver = null;
        }
    }

    /**
     * Inner class so it can reach fragments, tabView and dbManager; onReceive runs on the main
     * thread.
     */
    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            new StringBuilder().append("收到广播 ").append(intent.getAction());
            String action = intent.getAction();
            // Intents without an action are dropped, since switching on a null string throws
            // NullPointerException.
            if (action == null) {
                return;
            }
            switch (action) {
                case "net.evdenex.im.msgservice.upcontact":
                    if (fragments[1] != null && fragments[1] instanceof ContactFragment) {
                        ContactFragment contactFragment = (ContactFragment) fragments[1];
                        contactFragment.loadContacts();
                    }
                    break;
                case "net.evdenex.im.msgservice.uprecent":
                    if ((fragments[0] != null) && (fragments[0] instanceof RecentChatFragment)) {
                        RecentChatFragment recentChatFragment = (RecentChatFragment) fragments[0];
                        recentChatFragment.onRefreshRequested();
                    }
                    // Also refreshes the Bluetooth icons, which does nothing while no
                    // BluetoothService instance is active.
                    updateFragmentsState();
                    break;
                case "net.evdenex.im.msgservice.addcontact":
                    // count >= 1, show add contact badge
                    int i = intent.getIntExtra("count", 0);
                    // A missing count extra reads as 0 and hides the badge on tab 2.
                    if (i >= 1) {
                        tabView.showBadge(2);
                    } else {
                        tabView.hideBadge(2);
                    }
                    if (fragments[1] != null && (fragments[1] instanceof ContactFragment)) {
                        ContactFragment contactFragment = (ContactFragment) fragments[1];
                        contactFragment.resetContactList();
                    }
                    break;
                case "com.solrerel.voice.ACTION_UPDATE_DO_NOT_DISTURB_STATE":
                    refreshDoNotDisturb();
                    break;
                case "net.evdenex.im.msgservice.unreadcount":
                    // The database count runs on a background thread; updateUnreadCount posts the
                    // result back to the UI thread.
                    AppExecutors.getInstance().background().execute(()-> updateUnreadCount());
                    break;
            }
        }

        private void updateIntercomUnread(int unreadCount) {
            tabView.setIntercomUnreadCount(unreadCount);
        }

        /**
         * Sums unread voice and leave messages off the main thread, then hands the count to
         * runOnUiThread because tabView may only be touched there.
         */
        private void updateUnreadCount() {
            final int newUnreadCount = dbManager.getGroupDao().countUnreadVoiceMessages()
                    + dbManager.getGroupDao().countUnreadLeaveMessages();
            runOnUiThread(() -> updateIntercomUnread(newUnreadCount));
        }
    }

    /**
     * Requests the group list; only business code 100 is parsed, on a background thread because
     * saving writes to the database.
     */
    private void fetchGroups() {
        try {
            GroupApi.getInstance().getGroups("", 0, 0,
                    new DefaultNetCallback(this.context) {
                        @Override
                        public void onBusinessResult(int businessCode, String message, String requestId, long timestamp, String businessData) {
                            super.onBusinessResult(businessCode, message, requestId, timestamp, businessData);
                            if (businessCode == 100) {
                                AppExecutors.getInstance().background().execute(() -> parseGroups(businessData));
                            }
                        }

                        private void parseGroups(String businessData) {
                            final List<GroupBean> groupBeans = JsonUtils.parseList(businessData, GroupBean.class);
                            // A null or empty list saves nothing and leaves stored groups as they
                            // are.
                            if (groupBeans == null || groupBeans.isEmpty()) {
                                return;
                            }
                            for (GroupBean groupBean : groupBeans) {
                                dbManager.getMessageDao().save(groupBean);
                                UserGroupBean myGroupInfo = groupBean.getUserGroup();
                                if (myGroupInfo != null) {
                                    dbManager.getSettingDao().saveUserGroupBean(myGroupInfo);
                                }
                                List<GroupMemberBean> members = groupBean.getGroupMembers();
                                if (members != null) {
                                    // Members of this group absent from the server list are marked
                                    // as quit before the fresh list is saved, so the local roster
                                    // follows the server's.
                                    dbManager.getDeviceDao().markMembersQuitExcept(groupBean.getgId(), members);
                                    for (GroupMemberBean groupMemberBean : members) {
                                        // Members are tagged with their group id, and the admin
                                        // flag is true only when a member's user id equals the
                                        // group's admin user id.
                                        groupMemberBean.setGroupId(groupBean.getgId());
                                        groupMemberBean.setAdmin(groupBean.getAdminUserId() == groupMemberBean.getUserId());
                                        dbManager.getDeviceDao().saveMember(groupMemberBean);
                                    }
                                }
                                // add a recent chat entry for type 2 groups that have none yet
                                if (AppUtils.isIntercomEdition() && groupBean.getType() == 2) {
                                    // The existence check keeps repeated fetches from adding a
                                    // second entry; the broadcast goes only when an entry was
                                    // added, and this activity's receiver then refreshes the
                                    // recent chats page.
                                    if (!dbManager.getGroupDao().exists(groupBean.getgId(), 2)) {
                                        dbManager.getGroupDao().saveRecentChat(new RecentChatBean(groupBean.getgId(), 2));
                                        sendBroadcast(new Intent("net.evdenex.im.msgservice.uprecent"));
                                    }
                                }
                            }
                        }
                    });
        } catch (ResultException e) {
            // A ResultException from the request is logged and the fetch is not retried.
            LogUtils.log(e.toString());
        }
    }

    private void fetchShortcutKeys() {
        UserApi.getInstance().getUserKeyboard(EvdenexIMApp.getInstance().token,
                new DefaultNetCallback(this.context) {
                    @Override
                    public void onBusinessResult(int businessCode, String message, String requestId, long timestamp, String businessData) {
                        super.onBusinessResult(businessCode, message, requestId, timestamp, businessData);
                        // Runs whatever the business code is: the stored shortcuts are cleared
                        // before parsing, so an empty or unparsable body leaves none stored.
                        AppPrefs.getShortcutPrefs(EvdenexIMApp.getInstance().uid).clearShortcuts(18);
                        final List<ShortcutKey> shortcutKeys = JsonUtils.parseList(businessData, ShortcutKey.class);
                        if (shortcutKeys == null || shortcutKeys.isEmpty()) {
                            return;
                        }
                        for (ShortcutKey shortcutKey : shortcutKeys) {
                            // Each shortcut is stored under SHORTCUT_KEY_ plus its key code, with
                            // the value type and id joined by a comma; e.g. key code 3, type 1, id
                            // 42 gives SHORTCUT_KEY_3 mapped to "1,42", which number key 3 then
                            // triggers.
                            AppPrefs.getCurrentShortcutPrefs().putShortcut("SHORTCUT_KEY_" + shortcutKey.getKeyCode(),
                                    shortcutKey.getKeyType() + "," + shortcutKey.getKeyId());
                        }
                    }
                });
    }

    private void fetchAccountInfo() {
        AccountApi.getInstance().getAccount(EvdenexIMApp.getInstance().token,
                new DefaultNetCallback(this.context) {
                    @Override
                    public void onBusinessResult(int businessCode, String message, String requestId, long timestamp, String businessData) {
                        super.onBusinessResult(businessCode, message, requestId, timestamp, businessData);
                        // Only business code 100 with a parsed account replaces the stored
                        // account.
                        if (businessCode != 100) {
                            return;
                        }
                        final AccountBean accountBean = JsonUtils.parseObject(businessData, AccountBean.class);
                        if (accountBean != null) {
                            EvdenexIMApp.getInstance().saveAccount(accountBean);
                        }
                    }
                });
    }

    private void setupViewPager() {
        viewPager = findViewById(R.id.ViewPager);
        // A limit of tabCount - 1 = 2 keeps both neighbours of any page alive, so none of the
        // three pages is dropped for being off screen.
        viewPager.setOffscreenPageLimit(tabCount - 1);
        viewPager.setAdapter(new FragmentStateAdapter(MainActivity.this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Hands the pager the instances already held in fragments instead of building new
                // ones.
                return fragments[position];
            }

            @Override
            public int getItemCount() {
                return tabCount;
            }
        });

        // Keeps the tab bar and currentTab in step when the user swipes between pages.
        viewPager.setPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                tabView.setCurrentItem(position);
                currentTab = position;
            }
        });
    }

    public void openDrawer() {
        drawer.openDrawer(Gravity.START);
    }

    public void openChatOrSearch() {
        // Checks the first page of up to 10 sessions: with none it opens friend search, otherwise
        // it switches to the contacts tab.
        List<?> sessionBeanList = dbManager.getSessionDao().loadUserPage(1, 10);
        if (sessionBeanList == null || sessionBeanList.isEmpty()) {
            SearchFriendActivity.launch((Activity) context);
        } else {
            selectTab(1);
        }
    }

    private void showStartupDialogs() {
        if (getIntent().getBooleanExtra("KEY_EXTRA_NEW_REGISTERED_USER", false)) {
            DialogIOSAlert dialogIOSAlert = new DialogIOSAlert(this.context);
            dialogIOSAlert.setTitleText(getString(R.string.str_warm_prompt_txt));
            dialogIOSAlert.setMessageText(getString(R.string.fraud_preventing_tips));
            dialogIOSAlert.setCancelable(false);
            dialogIOSAlert.setPositiveButton(getString(R.string.common_confirm), null);
            dialogIOSAlert.showDialog();
        }
        // The flag is saved before any prompt is shown, so the battery and auto-run prompts appear
        // once per install, whatever the user answers.
        boolean hasShowTipDialog = AppPrefs.getGlobalPrefs().getBoolean("has_showtip", false);
        if (!hasShowTipDialog) {
            AppPrefs.getGlobalPrefs().putBoolean("has_showtip", true);
            if (AppUtils.isIntercomEdition()) {
                requestIgnoreBatteryOptimization(this.context);
            }
            // request auto run
            if (!AppUtils.isDedicatedDevice() && !AppUtils.isAutomotive() && !AppUtils.isEmbeddedDevice() && !AppUtils.isIntercomEdition()) {
                String brand = Build.BRAND;
                // On vivo, oppo and realme devices, running mode 1 is stored and applied to the
                // active network service before the auto-run dialog.
                if ("vivo".equalsIgnoreCase(brand) || "oppo".equalsIgnoreCase(brand) || "realme".equalsIgnoreCase(brand)) {
                    AppPrefs.getGlobalPrefs().putInt("keyRunningMode", 1);
                    NetWorkerService service = NetWorkerService.getActiveInstance();
                    if (service != null) {
                        service.applyRunningMode();
                    }
                }
                // Shown on every brand that passes the device checks above.
                showAutoRunDialog();
            }
        }
        long refuseTime = AppPrefs.getCurrentUserPrefs().getLong("refuseApplyNotification1");
        // Asks again only when at least 604,800,000 ms, seven days, have passed since the user
        // last declined in the custom dialog.
        if (System.currentTimeMillis() - refuseTime >= 7L * 24L * 3600L * 1000L) {
            String permission;
            // The permission name depends on the target SDK; 33 and above uses POST_NOTIFICATIONS.
            if (getApplicationInfo().targetSdkVersion >= 33) {
                permission = Manifest.permission.POST_NOTIFICATIONS;
            } else {
                permission = "android.permission.NOTIFICATION_SERVICE";
            }
            XXPermissions.with(this)
                    // 申请单个权限
                    .permission(permission)
                    .interceptor(new OnPermissionInterceptor() {
                        @Override
                        public void launchPermissionRequest(Activity activity, List<String> allPermissions, OnPermissionCallback callback) {
                            DialogIOSAlert dialogIOSAlert = new DialogIOSAlert(
                                    MainActivity.this.context);
                            dialogIOSAlert.setTitleText(getString(R.string.str_warm_prompt_txt));
                            dialogIOSAlert.setMessageText(getString(R.string.str_request_notify_permission_txt));
                            dialogIOSAlert.setMessageGravity(Gravity.CENTER);
                            dialogIOSAlert.setNegativeButtonTextColor(Color.LTGRAY);
                            dialogIOSAlert.setPositiveButtonTextColor(ContextCompat.getColor(
                                    MainActivity.this.context, R.color.colorPrimaryDark));
                            dialogIOSAlert.setNegativeButton(getString(R.string.str_negative_notify_permission_txt), (View v) -> {
                                AppPrefs.getCurrentUserPrefs().putLong("refuseApplyNotification1", System.currentTimeMillis());
                            });
                            dialogIOSAlert.setPositiveButton(getString(R.string.str_postive_notify_permission_txt),
                                    (View v) -> OnPermissionInterceptor.super.launchPermissionRequest(activity, allPermissions, callback));
                            dialogIOSAlert.showDialog();
                        }
                    })
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean allGranted) {

                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                            // After a denial, opens the app's permission settings page through the
                            // library.
                            XXPermissions.startPermissionActivity(MainActivity.this, permissions);
                        }
                    });
        }

        // On API 30 and above, asks for phone state at most once every 43,200,000 ms (12 hours)
        // after a refusal in the dialog or the system prompt.
        if (Build.VERSION.SDK_INT >= 30) {
            long permissionTime = AppPrefs.getCurrentUserPrefs().getLong(
                    "refuseApplyPhoneStatePermissionTime");
            if (System.currentTimeMillis() - permissionTime > 12 * 60 * 60 * 1000) {
                XXPermissions.with(context)
                        .permission(Manifest.permission.READ_PHONE_STATE)
                        .interceptor(new OnPermissionInterceptor() {
                            @Override
                            public void launchPermissionRequest(Activity activity, List<String> allPermissions, OnPermissionCallback callback) {
                                DialogIOSAlert dialogIOSAlert = new DialogIOSAlert(
                                        MainActivity.this.context);
                                dialogIOSAlert.setTitleText(getString(R.string.str_request_permission_title_txt));
                                dialogIOSAlert.setMessageText(getString(R.string.phone_state_request_permission_tips));
                                dialogIOSAlert.setCancelable(false);
                                dialogIOSAlert.setNegativeButton(getString(R.string.common_cancel), (View v) -> {
                                    AppPrefs.getCurrentUserPrefs().putLong("refuseApplyPhoneStatePermissionTime", System.currentTimeMillis());
                                });
                                dialogIOSAlert.setPositiveButton(getString(R.string.common_confirm),
                                        (View v) -> OnPermissionInterceptor.super.launchPermissionRequest(activity, allPermissions, callback));
                                dialogIOSAlert.showDialog();
                            }
                        }).request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean allGranted) {
                                // Only when everything is granted do the active services register
                                // their phone state listeners; services without an instance are
                                // skipped.
                                if (allGranted) {
                                    NetWorkerService service = NetWorkerService.getActiveInstance();
                                    if (service != null) {
                                        service.registerCallStateListener();
                                    }
                                    BluetoothService ble = BluetoothService.getActiveInstance();
                                    if (ble != null) {
                                        ble.registerPhoneStateListener();
                                    }
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                                // Saving the time starts the 12-hour wait before the next request
                                // and shows a tip about the denied permission.
                                AppPrefs.getCurrentUserPrefs().putLong("refuseApplyPhoneStatePermissionTime", System.currentTimeMillis());
                                AppUtils.showPermissionDeniedTip(MainActivity.this.context, Manifest.permission.READ_PHONE_STATE);
                            }
                        });
            }
        }
    }

    private void refreshConfig() {
        ActivityStackManager.getInstance().refresh();
    }

    private void showAutoRunDialog() {
        DialogIOSAlert dialogIOSAlert = new DialogIOSAlert(this.context);
        dialogIOSAlert.setTitleText(getString(R.string.str_warm_prompt_txt));
        dialogIOSAlert.setMessageText(getString(R.string.str_request_auto_run_txt));
        dialogIOSAlert.setMessageGravity(Gravity.CENTER);
        dialogIOSAlert.setNegativeButtonTextColor(Color.LTGRAY);
        dialogIOSAlert.setPositiveButtonTextColor(ContextCompat.getColor(
                this.context, R.color.colorPrimaryDark));
        dialogIOSAlert.setNegativeButton(getString(R.string.str_set_up_later_txt), null);
        dialogIOSAlert.setPositiveButton(getString(R.string.str_now_go_to_set_txt), this::openSettingsWeb);
        dialogIOSAlert.showDialog();
    }

    private void updateFragmentsState() {
        // Returns early while no BluetoothService instance is active, leaving the icons as they
        // are; otherwise the user page gets the connected state.
        BluetoothService ble = BluetoothService.getActiveInstance();
        if (ble == null) {
            return;
        }
        if (fragments[0] != null && (fragments[0] instanceof RecentChatFragment)) {
            RecentChatFragment recentChatFragment = (RecentChatFragment) fragments[0];
            recentChatFragment.updateBluetoothIcon();
        }
        if (fragments[2] != null && (fragments[2] instanceof UserFragment)) {
            UserFragment userFragment = (UserFragment) fragments[2];
            userFragment.onBluetoothStatusChanged(BluetoothService.getActiveInstance().hasConnectedDevices());
        }
    }

    /**
     * Updates the do-not-disturb indicators on the recent chats and user pages; the receiver calls
     * it for its do-not-disturb action.
     */
    public void refreshDoNotDisturb() {
        if (fragments[0] != null && (fragments[0] instanceof RecentChatFragment)) {
            RecentChatFragment myChatFragment = (RecentChatFragment) fragments[0];
            myChatFragment.updateDoNotDisturbIcon();
        }
        if (fragments[2] != null && (fragments[2] instanceof UserFragment)) {
            UserFragment userFragment = (UserFragment) fragments[2];
            userFragment.refreshDoNotDisturbState();
        }
    }

    @Override
    public void handleBackPressed() {
        // Back closes an open drawer first; dedicated devices finish, and other devices move to
        // the home screen so the activity stays alive, finishing only if that launch throws.
        if (drawer != null && drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
            return;
        }
        if (AppUtils.isDedicatedDevice()) {
            finish();
            return;
        }
        try {
            // move to the home screen instead of closing
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Moves the tab bar and the pager together; callers pass 0 to 2, and the pager callback then
     * writes the same value to currentTab.
     */
    public void selectTab(int item) {
        currentTab = item;
        tabView.setCurrentItem(currentTab);
        viewPager.setCurrentItem(currentTab);
    }

    private void initFragments() {
        fragments = new Fragment[tabCount];
        fragments[0] = new RecentChatFragment();
        Bundle bundle = new Bundle();
        // The contacts page gets the current token as an argument when it is created.
        bundle.putString("token", EvdenexIMApp.getInstance().token);
        ContactFragment contactFragment = new ContactFragment();
        contactFragment.setArguments(bundle);
        fragments[1] = contactFragment;
        fragments[2] = new UserFragment();
    }

    /**
     * Runs a silent update check, with no loading view and no toast, on every resume unless
     * updates are disabled.
     */
    private void setupPushSettings() {
        if (AppUtils.isUpdateDisabled()) {
            return;
        }
        AppUpdater updater = AppUpdater.getInstance().init(this.context);
        updater.setShowLoading(false);
        updater.setShowToast(false);
        updater.checkUpdate();
    }

    /**
     * Skips the first resume. On other brands each service is started only if it is not running,
     * and a running network service that is not connected reconnects; the two checks are wrapped
     * separately, so a failure in one does not stop the other.
     */
    private void checkServices() {
        if (firstResume) {
            firstResume = false;
            return;
        }
        String brand = Build.BRAND;
        if (!"huawei".equalsIgnoreCase(brand) && !"honor".equalsIgnoreCase(brand)) {
            try {
                if (!CommonUtils.isServiceRunning(this, BluetoothService.class)) {
                    BluetoothService.startBluetoothService(this);
                }
            } catch (Exception e) {
                LogUtils.log(e.toString());
            }
            try {
                if (!CommonUtils.isServiceRunning(this, NetWorkerService.class)) {
                    NetWorkerService.startNetWorkerService(this);
                } else {
                    NetWorkerService service = NetWorkerService.getActiveInstance();
                    if (service != null && !service.nativeIsConnected()) {
                        service.connect();
                    }
                }
            } catch (Exception e) {
                LogUtils.log(e.toString());
            }
            return;
        }
        // on huawei and honor the services are always started again
        BluetoothService.startBluetoothService(this);
        NetWorkerService.startNetWorkerService(this);
    }

    /**
     * Returning true consumes the long press on the device tab, so nothing else handles it.
     */
    private static boolean onDeviceLongClick(View view) {
        return true;
    }

    public void initViews() {
        initFragments();
        setupViewPager();
        drawer = findViewById(R.id.slidingDrawer);
        // Listener positions index this list, so its order must match the tab bar: chat, contact,
        // user, device.
        List<Integer> tabIds = new ArrayList<>();
        tabIds.add(R.id.Tab_chat);
        tabIds.add(R.id.Tab_contact);
        tabIds.add(R.id.Tab_user);
        tabIds.add(R.id.Tab_device);
        tabView = findViewById(R.id.MainTab);
        tabView.setTabIds(tabIds);
        tabView.setOnTabChangeListener((view, position) -> {
            int clickedId = tabIds.get(position);
            // Tabs that only open another screen return false, leaving the pager and currentTab
            // unchanged.
            if (clickedId == R.id.Tab_trading_area) {
                WebActivity.Launcher.startRoomCard((Activity) context);
                return false;
            } else if (clickedId == R.id.Tab_device) {
                // only Navigate
                DeviceListActivity.start((Activity) context, false);
                return false;
            }
            // Tapping the already-selected first tab reloads the chat list, but only when
            // CommonUtils.allowAction() returns false.
            if (currentTab == position && !CommonUtils.allowAction() && position == 0) {
                if (fragments[0] instanceof RecentChatFragment) {
                    RecentChatFragment myChatFragment = (RecentChatFragment) fragments[0];
                    myChatFragment.reloadList();
                }
            }
            viewPager.setCurrentItem(position);
            currentTab = position;
            return true;
        });

        // Restores the add-friend badge on tab 2 from the saved flag.
        if (AppPrefs.getCurrentUserPrefs().getBoolean("KEY_NOTICE_ADD_FRIEND_POINT")) {
            tabView.showBadge(2);
        } else {
            tabView.hideBadge(2);
        }

        tabView.setDeviceTabVisible(true);
        // The device tab is shown by default and hidden on dedicated devices and in the intercom
        // edition.
        if (AppUtils.isDedicatedDevice() || AppUtils.isIntercomEdition()) {
            tabView.setDeviceTabVisible(false);
        }

        View deviceTab = tabView.findViewById(R.id.Tab_device);
        deviceTab.setOnLongClickListener(MainActivity::onDeviceLongClick);
    }

    /**
     * Click handler for the auto-run dialog's confirm button; it opens the course web page.
     */
    private void openSettingsWeb(View view) {
        WebActivity.Launcher.startCourse((Activity) context);
    }
}
