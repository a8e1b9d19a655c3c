/*
 * Sends a friend application to one user and reports back to the caller whether it went through.
 * start puts the target uid, nickname, source type and group id into extras and opens the screen
 * for a result. onCreate builds the views, reads those extras, pre-fills the application text and
 * binds NetWorkerService. The right nav text posts the application under the sub-account token
 * when SubAccountActivity is in the foreground, otherwise under the app token. On success it sets
 * the result flag, sends a Notice message and, when the server data is "1" and no sub-account is
 * in the foreground, stores a local welcome chat message on a worker thread before finishing.
 */
package com.solrerel.voice.module.sos;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.EditText;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseActivity;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.EvdenexMsgBean;
import com.solrerel.voice.entity.RecentChatBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.module.speaker.main.MainActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.network.Payload;
import com.solrerel.voice.util.Navigator;
import com.solrerel.voice.util.NotificationUtils;
import com.solrerel.voice.view.NavView;

import net.evdenex.imui.msglist.commons.models.IMessage;

import unnamed.ThreadPoolHelper;
import unnamed.SessionIdGenerator;
import unnamed.ApiClient;
import unnamed.ToastUtil;

public class SosFriendSendAddActivity extends BaseActivity {

    public EditText applyInfoEdit;
    public Long userId;
    public Integer fromType;
    public String fromGroupId;
    public String nickname;
    public NetWorkerService netService;
    /**
     * Becomes true only in onBusinessResult, which returns it to the caller under
     * "KEY_IS_APPLY_RESULT" before finishing. The result onDestroy sets comes after finish has
     * handed one back.
     */
    public boolean applyResult = false;
    /**
     * Keeps netService pointing at the bound service while it is connected, and sets it back to
     * null when the connection drops.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            netService = ((NetWorkerService.LocalBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            netService = null;
        }
    };

    /**
     * Uses startActivityForResult, so the caller gets the KEY_IS_APPLY_RESULT flag back under the
     * requestCode it passes.
     */
    public static void start(Activity context,
                             int requestCode,
                             Long uid,
                             String nickname,
                             Integer fromType,
                             String fromGroupId) {
        Intent intent = new Intent(context, SosFriendSendAddActivity.class);
        intent.putExtra("KEY_DATA_USERID", uid);
        intent.putExtra("KEY_DATA_USER_NICKNAME", nickname);
        intent.putExtra("KEY_DATA_FROMTYPE", fromType);
        intent.putExtra("KEY_DATA_FROMGROUPID", fromGroupId);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_send_add);
        initViews();
        // Must run after initViews, because it writes into applyInfoEdit, which initViews assigns;
        // swapping the two calls would hit a null field.
        loadIntentData();
        bindService(new Intent(this, NetWorkerService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Intent intent = new Intent();
        intent.putExtra("KEY_IS_APPLY_RESULT", applyResult);
        setResult(RESULT_OK, intent);
        // Unbinds the connection bound in onCreate, whether or not the service has connected.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
    }

    public void loadIntentData() {
        // An absent extra leaves its field null. The 0 defaults are used only when the extra is
        // present but not stored as a long or an int.
        if (getIntent().hasExtra("KEY_DATA_USERID")) {
            userId = getIntent().getLongExtra("KEY_DATA_USERID", 0);
        }
        if (getIntent().hasExtra("KEY_DATA_USER_NICKNAME")) {
            nickname = getIntent().getStringExtra("KEY_DATA_USER_NICKNAME");
        }
        if (getIntent().hasExtra("KEY_DATA_FROMTYPE")) {
            fromType = getIntent().getIntExtra("KEY_DATA_FROMTYPE", 0);
        }
        if (getIntent().hasExtra("KEY_DATA_FROMGROUPID")) {
            fromGroupId = getIntent().getStringExtra("KEY_DATA_FROMGROUPID");
        }
        AccountBean accountBean = EvdenexIMApp.getInstance().getAccount();
        // Pre-fills the editable text with a formatted string built from the signed-in account's
        // nickname; the clear button can empty it before sending.
        applyInfoEdit.setText(getString(R.string.str_default_apply_info, accountBean.getNickName()));
    }

    public void initViews() {
        NavView navView = (NavView) findViewById(R.id.NavView);
        navView.setOnNavListener(new NavView.NavListener() {
            @Override
            public void onNavButtonClick(NavView.NavButton navButton) {
                // The left icon closes the screen without applying, so applyResult stays false;
                // the right text button is the only path that sends a request.
                if (navButton == NavView.NavButton.LeftBtnIcon) {
                    finish();
                } else if (navButton == NavView.NavButton.RightBtnTxt) {
                    sendFriendRequest();
                }
            }
        });
        applyInfoEdit = (EditText) findViewById(R.id.EditText_applyInfo);
        View clearBtn = findViewById(R.id.Btn_clear_applyInfo);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyInfoEdit.setText("");
            }
        });
    }

    private void sendFriendRequest() {
        SubAccountActivity.Companion subAccount = SubAccountActivity.Companion;
        // The same foreground test picks the sender in sendAddNotice and decides in
        // onBusinessResult whether the welcome message is stored. The result can differ if the
        // foreground state changes while the request is in flight.
        String accountId =
                subAccount.isForeground() ? subAccount.getToken() : EvdenexIMApp.getInstance().token;
        String applyInfo = applyInfoEdit.getText().toString();
        ApiClient.getInstance().sendFriendApply(
                accountId,
                String.valueOf(userId),
                applyInfo,
                fromType,
                fromGroupId,
                new DefaultNetCallback(mContext, true) {
                    @Override
                    public void handleError(int code, String desc) {
                        // Code 109 shows the refusal toast and closes the screen without setting
                        // applyResult. Every other error code goes to the default handling and
                        // leaves the screen open.
                        if (code == 109) {
                            ToastUtil.show(SosFriendSendAddActivity.this.mContext, R.string.msg_other_refuse_message);
                            finish();
                        } else {
                            super.handleError(code, desc);
                        }
                    }

                    @Override
                    public void onBusinessResult(int code, String desc, String dataTag, long paramTag, final String data) {
                        super.onBusinessResult(code, desc, dataTag, paramTag, data);
                        // The flag and the result are set before any finish call, so the caller
                        // receives true whichever branch below runs.
                        applyResult = true;
                        setResult(RESULT_OK, new Intent().putExtra("KEY_IS_APPLY_RESULT", applyResult));
                        sendAddNotice();
                        // When data is "1", no toast is shown, and the welcome message is stored
                        // only for the main account, not while a sub-account is in the foreground.
                        // Any other data, including null, shows the sent toast instead.
                        if ("1".equals(data)) {
                            if (!SubAccountActivity.Companion.isForeground()) {
                                insertWelcomeMessage();
                            }
                            finish();
                        } else {
                            ToastUtil.show(SosFriendSendAddActivity.this.mContext, R.string.msg_add_friend_send_succeed);
                            finish();
                        }
                    }
                });
    }

    /**
     * Builds an already-received text message from userId to the signed-in account's uid, then
     * saves it and updates the local lists off the main thread.
     */
    private void insertWelcomeMessage() {
        final DBManager dbManager = new DBManager(mContext);
        final EvdenexMsgBean msgBean = new EvdenexMsgBean();
        long currentTime = System.currentTimeMillis();
        // The message id and both timestamps come from one clock reading, so they match; for
        // example, 1700000000000 becomes the id, the timestamp and the time string.
        msgBean.setMsgId(currentTime);
        msgBean.setTargetid(EvdenexIMApp.getInstance().getAccount().getUidLong());
        msgBean.setSourceid(userId);
        msgBean.setTargettype(1);
        msgBean.setSessionid(SessionIdGenerator.generate().toString());
        msgBean.setTimestamp(currentTime);
        msgBean.setPayloadtype(4);
        msgBean.setMessagetype(IMessage.MessageType.RECEIVE_TEXT.ordinal());
        msgBean.setText(getString(R.string.msg_add_friend_success_chat));
        msgBean.setMessagestatus(IMessage.MessageStatus.RECEIVE_SUCCEED.ordinal());
        msgBean.setTimestring(currentTime);
        // The runnable is queued just before finish is called, so it works only from the captured
        // dbManager, msgBean and userId and never touches the views.
        ThreadPoolHelper.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                dbManager.getChatDao().saveMessage(msgBean);
                // Sets the stored friend state for userId to 1 before that user row is read back
                // below.
                dbManager.getUserDao().updateFriendState(userId, 1);

                UserBean userInfo = dbManager.getUserDao().getUserBean(userId);
                userInfo.getUserFriend();
                String nickname = userInfo.getName();
                RecentChatBean recentChatBean =
                        new RecentChatBean(userId, msgBean.getTargettype());
                dbManager.getRecentChatDao().saveRecentChat(recentChatBean);
                String title = getString(R.string.str_new_msg_notify_txt);
                String content = msgBean.getText();
                Intent intent = new Intent(mContext, MainActivity.class);
                // The notification opens MainActivity and uses the friend's uid, cast to int, as
                // its id, so a later notification for the same friend replaces this one.
                NotificationUtils.showNotification(
                        mContext,
                        R.mipmap.ic_launcher,
                        title,
                        nickname,
                        content,
                        intent,
                        (int) userInfo.getUid(),
                        -1);

                // These three broadcasts tell listeners to reload the recent-chat list, the unread
                // count and the contacts after the database writes above.
                Intent recentIntent = new Intent("net.evdenex.im.msgservice.uprecent");
                sendBroadcast(recentIntent);
                Intent countIntent = new Intent("net.evdenex.im.msgservice.unreadcount");
                sendBroadcast(countIntent);
                broadcastContactUpdate();
            }
        });
    }

    // 更新联系人页面
    private void broadcastContactUpdate() {
        Intent intent = new Intent();
        intent.setAction("net.evdenex.im.msgservice.upcontact");
        sendBroadcast(intent);
    }

    /**
     * Sends a Notice payload from the acting account to userId. The sender is the sub-account's
     * current user when that screen is in the foreground, otherwise the main account's uid.
     */
    public final void sendAddNotice() {
        SubAccountActivity.Companion subAccount = SubAccountActivity.Companion;
        Long account_uid;
        if (subAccount.isForeground()) {
            account_uid = subAccount.getCurrentUser().getUid();
        } else {
            account_uid = EvdenexIMApp.getInstance().getAccount().getUidLong();
        }
        Navigator.sendMessage(
                "0",
                account_uid,
                userId,
                false,
                Payload.EvdenexMsg.PayloadType.Notice,
                null);
    }
}
