package com.solrerel.voice;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LongSparseArray;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.NoticeBean;
import com.solrerel.voice.entity.RecentChatBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.util.AppPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * The Application: holds the logged-in account (kept in the global prefs under "account", so it
 * survives a restart), the activities that are alive, the notices waiting to be shown, and a few
 * app-wide flags.
 */
public class EvdenexIMApp extends Application implements Application.ActivityLifecycleCallbacks {

    private static EvdenexIMApp instance;

    /** The logged-in account's token, uid (as text and as a number) and region; empty when logged out. */
    public String token;
    public String uid;
    public long userId;
    public String region = "";

    /** An SOS alarm is sounding. */
    public boolean isAlerting;
    /** A call notice is waiting to be shown. */
    public boolean pendingFlag;
    /** A web page is loading with its timeout armed. */
    public boolean timeoutFlag;

    /** Recent chats loaded by loadMessagesInBackground: {List<RecentChatBean>, Boolean append}. */
    public final MutableLiveData<Object[]> resultLiveData = new MutableLiveData<>();

    private AccountBean account;
    private final List<Activity> activities = new ArrayList<>();
    private int startedActivities;
    private final LongSparseArray<NoticeBean> notices = new LongSparseArray<>();
    private boolean loginFlag;
    private boolean voiceMsgWaitPlay;

    public static EvdenexIMApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(this);
        setAccount(loadSavedAccount());
    }

    private AccountBean loadSavedAccount() {
        String json = AppPrefs.getGlobalPrefs().getString("account", null);
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, AccountBean.class);
    }

    /** The logged-in account, or null. */
    public AccountBean getAccount() {
        return account;
    }

    /** The logged-in account, or an empty one (uid 0, no token) when nobody is logged in. */
    public AccountBean getAccountOrDefault() {
        return account != null ? account : new AccountBean();
    }

    /** Makes account the current one for this run, without storing it. */
    public void setAccount(AccountBean account) {
        this.account = account;
        token = account == null ? null : account.getToken();
        uid = account == null ? null : account.getUid();
        userId = account == null ? 0 : account.getUidLong();
        region = account == null || account.getRegion() == null ? "" : account.getRegion();
    }

    /** Makes account the current one and stores it, so the next start finds it logged in. */
    public void saveAccount(AccountBean account) {
        setAccount(account);
        AppPrefs.getGlobalPrefs().putString("account", account == null ? null : new Gson().toJson(account));
    }

    public void clearAccount() {
        saveAccount(null);
    }

    /** Clears the stored credentials and the current user's prefs, then the account itself. */
    public void logout() {
        AppPrefs.logout(this);
        clearAccount();
        notices.clear();
    }

    /**
     * Loads limit recent chats from offset on a worker thread and posts them to resultLiveData;
     * a batch from offset 0 replaces the list, any other is appended.
     */
    public void loadMessagesInBackground(int offset, int limit) {
        new Thread(() -> {
            List<RecentChatBean> chats = new DBManager(this).getRecentChatDao()
                    .getRecentChats(offset, limit);
            resultLiveData.postValue(new Object[]{chats, offset > 0});
        }).start();
    }

    public int getVersionCode() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    // Notices: what the app has to show the user (token expiry, SOS, calls), keyed by their key.

    public LongSparseArray<NoticeBean> getNotices() {
        return notices;
    }

    public void addNotice(NoticeBean notice) {
        notices.put(notice.getKey(), notice);
    }

    public void removeNotice(long key) {
        notices.remove(key);
    }

    // Flags: a voice message is playing or being recorded; incoming voice waits to be played.

    public boolean getLoginFlag() {
        return loginFlag;
    }

    public void setLoginFlag(boolean loginFlag) {
        this.loginFlag = loginFlag;
    }

    public boolean isVoiceMsgWaitPlay() {
        return voiceMsgWaitPlay;
    }

    public void setVoiceMsgWaitPlay(boolean voiceMsgWaitPlay) {
        this.voiceMsgWaitPlay = voiceMsgWaitPlay;
    }

    // Activities alive in this process, oldest first.

    /** Some activity of the app is started (visible). */
    public boolean isForeground() {
        return startedActivities > 0;
    }

    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public boolean isTopActivity(Class<?> cls) {
        Activity top = getTopActivity();
        return top != null && top.getClass() == cls;
    }

    /** The newest live activity of class cls, or null. */
    public Activity findActivity(Class<?> cls) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass() == cls) {
                return activities.get(i);
            }
        }
        return null;
    }

    public void finishActivity(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public void finishActivity(Class<?> cls) {
        finishActivity(findActivity(cls));
    }

    public void finishActivitiesOfClass(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() == cls) {
                finishActivity(activity);
            }
        }
    }

    /** Finishes every activity but the top one. */
    public void finishOtherActivities() {
        Activity top = getTopActivity();
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity != top) {
                finishActivity(activity);
            }
        }
    }

    public void exitApp() {
        for (Activity activity : new ArrayList<>(activities)) {
            finishActivity(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
