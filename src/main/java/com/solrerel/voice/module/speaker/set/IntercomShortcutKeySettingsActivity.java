/*
 * Shows shortcutCount shortcut rows, each bound to a chat target stored in per-user preferences as
 * "type,id" under SHORTCUT_KEY_n. onCreate picks the database, token and owner id from the current
 * sub-account or the main login, builds the rows, then syncs the keys from the server, which
 * rewrites the stored entries and refreshes the rows. Tapping row n opens a chooser with request
 * code n, and its result updates that one row and its entry. Group names come from the local
 * database, and loadGroupInfo fetches each group, saves it on a background thread and then sets
 * the row text on the UI thread.
 */
package com.solrerel.voice.module.speaker.set;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.core.content.ContextCompat;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.databinding.ActivityIntercomShortcutKeySettingsBinding;
import com.solrerel.voice.entity.GroupBean;
import com.solrerel.voice.entity.GroupMemberBean;
import com.solrerel.voice.entity.ShortcutKey;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserGroupBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.view.IconKeyValueItemView;
import com.solrerel.voice.view.NavView;

import java.util.List;
import java.util.concurrent.Executor;

import unnamed.AppExecutors;
import unnamed.GroupApi;
import unnamed.JsonUtil;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.text.StringsKt;
import kotlin.concurrent.ThreadsKt;
import kotlin.Unit;
import unnamed.UserApi;

@StabilityInferred(parameters = 0)
public final class IntercomShortcutKeySettingsActivity extends BaseSwipeBackActivity implements View.OnClickListener {
    public static final Companion Companion = new Companion();
    public static final int KEY_COUNT = 8;
    public DBManager dbManager;
    public String accountToken;
    public String ownerUserId;
    /**
     * Slot i-1 holds the value view for shortcut key i, so each 1-based key number maps to exactly
     * one slot.
     */
    public IconKeyValueItemView[] ikvViews;
    /**
     * Rows and preference keys are numbered 1 to shortcutCount. onCreate sets it before
     * initShortcutViews sizes ikvViews from it.
     */
    public int shortcutCount = 18;
    /**
     * The binding is inflated on the first getBinding call, so setContentView and
     * initShortcutViews share the same instance.
     */
    public final Lazy binding = LazyKt.lazy(() -> inflateBinding(this));

    public static final ActivityIntercomShortcutKeySettingsBinding inflateBinding(IntercomShortcutKeySettingsActivity activity) {
        return ActivityIntercomShortcutKeySettingsBinding.inflate(activity.getLayoutInflater());
    }

    public final ActivityIntercomShortcutKeySettingsBinding getBinding() {
        return (ActivityIntercomShortcutKeySettingsBinding) this.binding.getValue();
    }

    // Fetches the shortcut keys from the server and stores them locally as "type,id"
    private void syncShortcutKeys() {
        // On error the rows are still refreshed from whatever is already stored locally.
        UserApi.getInstance().getUserKeyboard(accountToken, new DefaultNetCallback(context, true) {
            @Override
            public void handleError(int code, String msg) {
                super.handleError(code, msg);
                IntercomShortcutKeySettingsActivity.this.refreshShortcutKeys();
            }

            @Override
            public void onBusinessResult(int resultCode, String resultMsg, String reqId, long timestamp, String resultData) {
                // Stored shortcuts are cleared first, so any key missing from the response ends up
                // unset. A null or empty parsed list leaves every key cleared.
                AppPrefs.getShortcutPrefs(ownerUserId)
                        .clearShortcuts(shortcutCount);
                List list = JsonUtil.parseArray(resultData, ShortcutKey.class);
                if (list != null && !list.isEmpty()) {
                    for (ShortcutKey key : (List<ShortcutKey>) list) {
                        AppPrefs.getShortcutPrefs(ownerUserId)
                                .putShortcut("SHORTCUT_KEY_" + key.getKeyCode(), key.getKeyType() + "," + key.getKeyId());
                    }
                }
                IntercomShortcutKeySettingsActivity.this.refreshShortcutKeys();
            }
        });
    }

    /**
     * Only the left icon button closes the screen; other nav buttons are ignored.
     */
    public static final void onNavClick(IntercomShortcutKeySettingsActivity activity, NavView.NavButton button) {
        if (button == NavView.NavButton.LeftBtnIcon) {
            activity.finish();
        }
    }

    // The request code is the 1-based index of the shortcut key
    @Override
    public void onActivityResultCompat(int requestCode, int resultCode, Intent data) {
        // Without result data no row is touched, whatever the result code.
        if (data == null) {
            return;
        }
        if (resultCode == RESULT_OK) {
            int keyType = data.getIntExtra("EXTRA_KEY_TYPE", -1);
            long keyId = data.getLongExtra("EXTRA_KEY_ID", -1L);
            // For a group key this also starts a server fetch that later overwrites the row text.
            String name = resolveKeyName(requestCode, keyType, keyId);
            // The request code is the row view id set in initShortcutViews, so code n maps to slot
            // n-1.
            int index = requestCode - 1;
            ikvViews[index].setValue(name);
            // A -1 for either extra means no target was chosen, so the entry is cleared and the
            // row greyed.
            if (keyType != -1 && keyId != -1L) {
                ikvViews[index].setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                AppPrefs.getShortcutPrefs(ownerUserId).putShortcut("SHORTCUT_KEY_" + requestCode, keyType + "," + keyId);
            } else {
                ikvViews[index].setBackgroundColor(ContextCompat.getColor(this, R.color.colorGrayF1));
                AppPrefs.getShortcutPrefs(ownerUserId).putShortcut("SHORTCUT_KEY_" + requestCode, null);
            }
            // Sent after each change so receivers registered for this action learn of the new
            // shortcut.
            sendBroadcast(new Intent("net.evdenex.im.msgservice.uprecent"));
        }
    }

    public final void loadGroupInfo(int index, long groupId) {
        GroupApi.getInstance().getGroupInfo(accountToken, String.valueOf(groupId), new DefaultNetCallback(context) {
            // Runs off the UI thread. It saves the group, its user-group record and its members,
            // marking a member as admin when its user id equals the group's admin id, then posts
            // the display name to the row. A response that does not parse to a group changes
            // nothing. It returns Unit so it can serve as a Kotlin thread body.
            public static final Unit saveGroup(String data, IntercomShortcutKeySettingsActivity activity, long gid, int position) {
                GroupBean bean = JsonUtil.parseObject(data, GroupBean.class);
                if (bean == null) {
                    return Unit.INSTANCE;
                }
                UserGroupBean userGroup = bean.getUserGroup();
                List<GroupMemberBean> groupMembers = bean.getGroupMembers();
                activity.dbManager.getMessageDao().save(bean);
                if (userGroup != null) {
                    activity.dbManager.getUserGroupDao().saveUserGroupBean(userGroup);
                }
                if (groupMembers != null) {
                    // The stale-member cleanup uses the requested group id, while each member
                    // below takes its group id from the response.
                    activity.dbManager.getGroupMemberDao().cleanGroupMembers(gid, groupMembers);
                    for (GroupMemberBean member : groupMembers) {
                        member.setGroupId(bean.getgId());
                        member.setAdmin(bean.getAdminUserId() == member.getUserId());
                        activity.dbManager.getGroupMemberDao().saveGroupMemberBean(member);
                    }
                }
                String displayName = bean.getDisplayName();
                activity.runOnUiThread(() -> showGroupName(activity, position, displayName));
                return Unit.INSTANCE;
            }

            public static final void showGroupName(IntercomShortcutKeySettingsActivity activity, int position, String name) {
                // position is the 1-based key number, hence the -1.
                activity.ikvViews[position - 1].setValue(name);
            }

            @Override
            public void onBusinessResult(int resultCode, String resultMsg, String reqId, long timestamp, String resultData) {
                // Starts a new non-daemon thread at once; priority -1 leaves the default priority.
                ThreadsKt.thread(true, false, null, null, -1, () -> saveGroup(resultData, IntercomShortcutKeySettingsActivity.this, groupId, index));
            }
        });
    }

    /**
     * In the shown code this is called only for sub-accounts, from onCreate.
     */
    public final void loadGroups() {
        GroupApi.getInstance().getGroupList(accountToken, 0, 1, new DefaultNetCallback(context) {
            public static final void saveGroups(IntercomShortcutKeySettingsActivity activity, String data) {
                // Everything in the message DAO is deleted before the response is saved.
                activity.dbManager.getMessageDao().deleteAll();
                List list = JsonUtil.parseArray(data, GroupBean.class);
                if (list != null && !list.isEmpty()) {
                    for (GroupBean bean : (List<GroupBean>) list) {
                        activity.dbManager.getMessageDao().save(bean);
                        UserGroupBean userGroup = bean.getUserGroup();
                        if (userGroup != null) {
                            activity.dbManager.getUserGroupDao().saveUserGroupBean(userGroup);
                        }
                        List<GroupMemberBean> groupMembers = bean.getGroupMembers();
                        if (groupMembers != null) {
                            activity.dbManager.getGroupMemberDao().cleanGroupMembers(bean.getgId(), groupMembers);
                            for (GroupMemberBean member : groupMembers) {
                                member.setGroupId(bean.getgId());
                                member.setAdmin(bean.getAdminUserId() == member.getUserId());
                                activity.dbManager.getGroupMemberDao().saveGroupMemberBean(member);
                            }
                        }
                    }
                }
            }

            @Override
            public void onBusinessResult(int resultCode, String resultMsg, String reqId, long timestamp, String resultData) {
                super.onBusinessResult(resultCode, resultMsg, reqId, timestamp, resultData);
                Executor executor = AppExecutors.getInstance().getIoExecutor();
                IntercomShortcutKeySettingsActivity activity = IntercomShortcutKeySettingsActivity.this;
                // The database writes run on the IO executor, and the rows refresh on the UI
                // thread only after every group is saved, so names resolve against the new data.
                executor.execute(() -> {
                    saveGroups(activity, resultData);
                    activity.runOnUiThread(activity::refreshShortcutKeys);
                });
            }
        });
    }

    // keyType 1 is a user, anything else a group
    public final String resolveKeyName(int index, int keyType, long keyId) {
        // The "not set" text is kept when the type or id is -1 or no matching record exists.
        String name = getString(R.string.str_not_set_txt);
        if (keyType != -1 && keyId != -1L) {
            if (keyType == 1) {
                UserBean user = dbManager.getUserDao().getUserBean(keyId);
                if (user != null) {
                    name = user.getName();
                }
            } else {
                GroupBean group = dbManager.getMessageDao().getGroupById(keyId);
                if (group != null) {
                    if (!TextUtils.isEmpty(group.getName())) {
                        name = group.getName();
                    } else if (!TextUtils.isEmpty(group.getInitialName())) {
                        name = group.getInitialName();
                    } else {
                        // Build a name from the first members of the group
                        List list = dbManager.getGroupMemberDao().getGroupMemberBeans(keyId, 1, 10);
                        // Member names are joined with an ideographic comma. For example, members
                        // whose names are A and B give "A、B". A member without a user record uses
                        // its nickname.
                        name = "";
                        for (GroupMemberBean member : (List<GroupMemberBean>) list) {
                            if (!TextUtils.isEmpty(name)) {
                                name = name + "\u3001";
                            }
                            UserBean user = dbManager.getUserDao().getUserBean(member.getUserId());
                            String memberName = user == null ? member.getNickName() : user.getName();
                            name = name + memberName;
                        }
                        // An empty member list leaves the name empty, so it falls back to the "not
                        // set" text.
                        if (name.length() == 0) {
                            name = getString(R.string.str_not_set_txt);
                        }
                    }
                }
                // Every group key triggers this fetch, whether or not a local record was found.
                loadGroupInfo(index, keyId);
            }
        }
        return name;
    }

    /**
     * The "not set" text doubles as the marker for a greyed row. An absent or empty entry only
     * resets the text and leaves the background as it was.
     */
    public void refreshShortcutKeys() {
        int count = shortcutCount;
        for (int i = 1; i <= count; i++) {
            CharSequence value = AppPrefs.getShortcutPrefs(ownerUserId).getShortcut("SHORTCUT_KEY_" + i);
            if (value != null && value.length() != 0) {
                // Each stored value must be two comma-separated numbers, as written by
                // syncShortcutKeys and onActivityResultCompat. For example, "2,15" gives type 2
                // and id 15, a group key.
                List list = StringsKt.split(value, new String[]{","}, false, 0);
                String name = resolveKeyName(i, Integer.parseInt((String) list.get(0)), Long.parseLong((String) list.get(1)));
                int index = i - 1;
                ikvViews[index].setValue(name);
                if (getString(R.string.str_not_set_txt).equals(name)) {
                    ikvViews[index].setBackgroundColor(ContextCompat.getColor(this, R.color.colorGrayF1));
                } else {
                    ikvViews[index].setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                }
            } else {
                ikvViews[i - 1].setValue(getString(R.string.str_not_set_txt));
            }
        }
    }

    public void initShortcutViews() {
        getBinding().navView.setOnNavListener(button -> onNavClick(this, button));
        int count = shortcutCount;
        ikvViews = new IconKeyValueItemView[count];
        for (int i = 1; i <= count; i++) {
            // attachToRoot is false so the view can be given its id and listener before it is
            // added below.
            View view = getLayoutInflater().inflate(R.layout.view_intercom_shortcut_key, getBinding().containerLayout, false);
            // The view id is the 1-based key number. onClick passes it on as the request code,
            // which onActivityResultCompat turns back into a slot.
            view.setId(i);
            view.setOnClickListener(this);
            IconKeyValueItemView itemView = (IconKeyValueItemView) view.findViewById(R.id.ikv_shortcut_key);
            itemView.setKey(getString(R.string.str_shortcut_key_txt, Integer.valueOf(i)));
            ikvViews[i - 1] = itemView;
            getBinding().containerLayout.addView(view);
        }
    }

    @Override
    public void onClick(View view) {
        // The view id is the key number, and it becomes the chooser's request code.
        SelectShortcutChatActivity.Launcher.start(this, view.getId());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getBinding().getRoot());
        // isSubAccount is inherited. Both branches use 18 rows, but sub-accounts bind the database
        // and token to the current sub-account user and also reload the group list.
        if (isSubAccount) {
            SubAccountActivity.Companion subAccount = SubAccountActivity.Companion;
            dbManager = new DBManager(context, subAccount.getCurrentUser().getId());
            accountToken = subAccount.getToken();
            ownerUserId = subAccount.getCurrentUser().getId();
            shortcutCount = 18;
            loadGroups();
        } else {
            dbManager = new DBManager(context);
            accountToken = EvdenexIMApp.getInstance().token;
            ownerUserId = String.valueOf(EvdenexIMApp.getInstance().userId);
            shortcutCount = 18;
        }
        // The rows must exist before syncShortcutKeys, whose callbacks write into ikvViews.
        initShortcutViews();
        syncShortcutKeys();
    }

    public static final class Companion {
        /**
         * Opens this screen with a plain intent that carries no extras.
         */
        public final void launch(Activity activity) {
            activity.startActivity(new Intent(activity, IntercomShortcutKeySettingsActivity.class));
        }

        public Companion() {
        }
    }
}
