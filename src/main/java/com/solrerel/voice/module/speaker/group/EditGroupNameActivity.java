/*
 * Screen for renaming a group. It shows the current name from the intent and enables the save
 * button only for a changed, non-blank name. On save it posts the name to a sensitive-word check
 * whose callback chain renames the group. After a rename it writes a notice message to the group
 * and the local chat database off the main thread, and for sub-accounts with a shortcut slot it
 * drives the upload through DownloadManager and ChunkUploader. onCreate picks the account token
 * and user id once from isSubAccountTheme, and service holds the bound NetWorkerService while it
 * is connected.
 */
package com.solrerel.voice.module.speaker.group;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseActivity;
import com.solrerel.voice.entity.GroupBean;
import com.solrerel.voice.entity.GroupEvent;
import com.solrerel.voice.entity.EvdenexMsgBean;
import com.solrerel.voice.entity.RecentChatBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.network.Payload;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.util.MessageSender;
import com.solrerel.voice.view.NavView;

import java.util.Locale;

import net.evdenex.imui.msglist.commons.models.IMessage;

import unnamed.AppExecutors;
import unnamed.DownloadManager;
import unnamed.HttpHelper;
import unnamed.JsonConverter;
import unnamed.SessionIdGenerator;

public class EditGroupNameActivity extends BaseActivity {
    public EditText nameEdit;
    public TextView countText;
    public NavView navView;
    /**
     * Set only by NameTextWatcher; the save button does nothing while it is false.
     */
    public boolean canSave;
    public GroupBean group;
    public NetWorkerService service;
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            NetWorkerService.LocalBinder binder = (NetWorkerService.LocalBinder) iBinder;
            service = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    /**
     * Token passed to GroupApi when renaming; it comes from the sub-account or from the app
     * instance, depending on the theme.
     */
    public String accountId;
    /**
     * Sender id stamped on the notice message.
     */
    public long uid;
    public KProgressHUD progressHud = null;

    public class NameTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            new StringBuilder().append("beforeTextChanged---").append(s.toString());

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            new StringBuilder().append("onTextChanged---").append(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example with the original name Team: Team keeps save off, and three spaces trim to
            // empty and also keep it off. Team2 turns the button white and enables save. group
            // must already be set, which populateName does before its setText fires this watcher.
            String content = nameEdit.getText().toString();
            //与原来的名字一样则不允许保存
            if (content.equals(group.getName())) {
                navView.setRightTxtColor(getResources().getColor(R.color.colorBlack33_61));
                canSave = false;
            } else {
                if (TextUtils.isEmpty(content.trim())) {
                    navView.setRightTxtColor(getResources().getColor(R.color.colorBlack33_61));
                    canSave = false;
                } else {
                    navView.setRightTxtColor(getResources().getColor(R.color.colorWhite));
                    canSave = true;
                }
            }

            // The counter shows the current length over a fixed 20, so Team2 gives 5/20.
            countText.setText(String.format(Locale.getDefault(), "%d/%d", content.length(), 20));
        }
    }

    private void showLoading() {
        try {
            // Any HUD still showing is dismissed first, so repeated calls leave only one on
            // screen; exceptions from the HUD are swallowed.
            if (progressHud != null) {
                progressHud.dismiss();
            }
            progressHud = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(getString(com.solrerel.voice.R.string.common_loading))
                    .setAnimationSpeed(2)
                    .setCancellable(true)
                    .show();
        } catch (Exception e) {
        }

    }

    private void dismissLoading() {
        try {
            if (progressHud != null) {
                progressHud.dismiss();
                progressHud = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.solrerel.voice.R.layout.activity_group_edit_name);
        // Token and user id must be set here before any save, since the rename and notice paths
        // read them.
        if (isSubAccountTheme) {
            accountId = SubAccountActivity.Companion.getToken();
            uid = SubAccountActivity.Companion.getCurrentUser().getUid();
        } else {
            accountId = EvdenexIMApp.getInstance().token;
            uid = EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong();
        }
        initViews();
        // initViews runs first so the views exist and the watcher is attached when populateName
        // fills the text.
        populateName();

        //绑定到 NetWorkerService
        Intent intent = new Intent(this, NetWorkerService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // serviceConnection is final and is bound in onCreate, so this unbinds on every destroy.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
    }

    public void populateName() {
        if (getIntent().hasExtra("KEY_DATA")) {
            group = (GroupBean) getIntent().getSerializableExtra("KEY_DATA");
        }
        if (group != null) {
            String name = group.getName();
            // A null or empty name becomes empty, so the counter reads 0/20.
            if (TextUtils.isEmpty(name)) {
                name = "";
            }
            nameEdit.setText(name);
            nameEdit.setSelectAllOnFocus(true);
            countText.setText(String.format(Locale.getDefault(), "%d/%d", name.length(), 20));
        }
    }

    public void initViews() {
        navView = findViewById(R.id.NavView);
        navView.setOnNavListener(navButton -> onNavClick(navButton));

        nameEdit = findViewById(R.id.EditText_name);
        nameEdit.addTextChangedListener(new NameTextWatcher());

        countText = findViewById(R.id.tv_textcount);
    }

    /**
     * 导航按钮点击
     */
    private void onNavClick(NavView.NavButton btn) {
        if (btn == NavView.NavButton.LeftBtnIcon) {
            finish();
        } else if (btn == NavView.NavButton.RightBtnTxt) {
            if (!canSave) {
                return;
            }
            hideKeyboard(nameEdit);
            // This only starts the check; CheckNameCallback does the rename later if the name is
            // not flagged.
            checkSensitiveWords();
        }
    }

    /**
     * 检测敏感词
     */
    private void checkSensitiveWords() {
        // The id and the typed text are captured now and carried through the callback chain, so
        // later edits do not change what is renamed.
        String groupId = String.valueOf(group.getgId());
        String newName = nameEdit.getText().toString();
        HttpHelper.getInstance2().postWithAppCode("http://api.example/sw/isContains",
                newName, new CheckNameCallback(this, context, true, groupId, newName));
    }

    public void hideLoadingDialog() {
        dismissLoading();
    }

    public boolean isSubAccount() {
        return isSubAccountTheme;
    }

    public Context getHostContext() {
        return context;
    }

    /**
     * Looks up the shortcut slot for this group under the current sub-account. Slot 0 means none,
     * so the screen just closes. Otherwise the new name is fed to DownloadManager, and
     * ChunkUploader uploads the result under that slot while the loading HUD shows.
     */
    void uploadGroupName(String groupId, String newName) {
        AppPrefs.ShortcutPrefs appPrefs = AppPrefs.getShortcutPrefs(SubAccountActivity.Companion.getCurrentUser().getId());
        int idx = appPrefs.findShortcutSlot("2," + groupId);

        if (idx == 0) {
            finish();
            return;
        }

        showLoading();
        DownloadManager.getInstance().download(newName, new ChunkUploader(this, idx, groupId));
    }

    public void notifyGroupNameChange(String newName) {
        sendNoticeInBackground(newName);
    }

    public final void sendNoticeInBackground(String newName) {
        // Runs sendNoticeMessage on a background executor because it does database writes.
        AppExecutors.getInstance().background().execute(() -> sendNoticeMessage(newName));
    }

    public final void sendNoticeMessage(String newName) {
        if (group == null)
            return;

        // 1.构建消息体
        long to = group.getgId();
        // Sub-accounts use a database scoped to the current user's id.
        DBManager dbManager = isSubAccountTheme
                ? new DBManager(context, SubAccountActivity.Companion.getCurrentUser().getId())
                : new DBManager(context);

        GroupEvent groupEvent = new GroupEvent();
        groupEvent.setType(6);  //6 修改群名
        String noticeText = newName;
        groupEvent.setMsgText(noticeText);
        String noticeJson = new JsonConverter().toJson(groupEvent);

        Payload.EvdenexMsg.Builder msgBuilder = Payload.EvdenexMsg.newBuilder();
        msgBuilder.setTargetId(to);
        msgBuilder.setSourceId(uid);
        msgBuilder.setSourceGroupId(to);
        msgBuilder.setTargetType(Payload.EvdenexMsg.TargetType.ToGroup);
        // One generator supplies both the message session bits and the stored session id, so the
        // sent message and its database row match.
        SessionIdGenerator sessionIdGenerator = SessionIdGenerator.get();
        msgBuilder.setSessionIdLeast(sessionIdGenerator.getLeast());
        msgBuilder.setSessionIdMost(sessionIdGenerator.getMost());
        msgBuilder.setTimeStamp(System.currentTimeMillis());
        msgBuilder.setPayloadType(Payload.EvdenexMsg.PayloadType.Notice);

        // The message is sent from the builder before build, and the same builder is then built
        // for the database copy, so both carry the same ids and timestamp.
        MessageSender.forwardMessage(noticeJson, msgBuilder, null);

        // 保存数据库
        Payload.EvdenexMsg evdenexMsg = msgBuilder.build();
        EvdenexMsgBean dbmsgbean = new EvdenexMsgBean();
        dbmsgbean.setMsgId(evdenexMsg.getSessionIdLeast());
        dbmsgbean.setTargetid(evdenexMsg.getTargetId());
        dbmsgbean.setSourceid(evdenexMsg.getSourceId());
        dbmsgbean.setSourcegroupid(evdenexMsg.getSourceGroupId());
        dbmsgbean.setTargettype(evdenexMsg.getTargetTypeValue());
        dbmsgbean.setSessionid(sessionIdGenerator.toString());
        dbmsgbean.setTimestamp(evdenexMsg.getTimeStamp());
        dbmsgbean.setPayloadtype(evdenexMsg.getPayloadTypeValue());
        // Stored as an event already marked sent, with display text from a format resource filled
        // with the new name.
        dbmsgbean.setMessagetype(IMessage.MessageType.EVENT.ordinal());
        dbmsgbean.setText(getString(R.string.str_modify_group_name_event_txt, newName));
        dbmsgbean.setMessagestatus(IMessage.MessageStatus.SEND_SUCCEED.ordinal());
        dbmsgbean.setTimestring(evdenexMsg.getTimeStamp());
        dbManager.getChatDao().saveMessage(dbmsgbean);

        // 通知存库完成
        {

            // The first broadcast announces the saved message. The recent-chat row is saved before
            // the second broadcast, so listeners that refresh on it can find the row.
            Intent broadcast = new Intent("net.evdenex.im.msgservice.text_end");
            broadcast.putExtra("sessionId", dbmsgbean.getSessionid());
            broadcast.putExtra("sourceId", dbmsgbean.getSourceid());
            broadcast.putExtra("targetId", dbmsgbean.getSourcegroupid());
            broadcast.putExtra("targetType", dbmsgbean.getTargettype());
            sendBroadcast(broadcast);
            RecentChatBean recentChatBean = new RecentChatBean(dbmsgbean.getTargetid(), dbmsgbean.getTargettype());
            dbManager.getGroupDao().saveRecentChat(recentChatBean);
            sendBroadcast(new Intent("net.evdenex.im.msgservice.uprecent"));
        }
    }


    /**
     * Passes the group as the KEY_DATA extra that populateName reads and starts the screen for a
     * result; RenameCallback sets KEY_NAME_RESULT with the new name.
     */
    public static void start(BaseActivity activity, int requestCode, GroupBean data) {
        Intent intent = new Intent(activity, EditGroupNameActivity.class);
        intent.putExtra("KEY_DATA", data);
        activity.startActivityForVfResult(intent, requestCode);
    }

}
