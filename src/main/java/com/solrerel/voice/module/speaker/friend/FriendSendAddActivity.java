/*
 * Lets the user edit a friend-request note for one target user, send it, and report the outcome to
 * the caller and to other screens. onCreate wires the views, fills the note from intent extras and
 * binds NetWorkerService. The nav bar's right button runs sendFriendRequest, whose callback
 * branches on the server's data2. When data2 is "1" on the main account, a local chat message and
 * a notification are written on a background thread. The account token, database and own name or
 * uid all come from the sub-account when isSubAccountTheme is set, and otherwise from the app's
 * main account.
 */
package com.solrerel.voice.module.speaker.friend;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.EditText;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseActivity;
import com.solrerel.voice.entity.EvdenexMsgBean;
import com.solrerel.voice.entity.RecentChatBean;
import com.solrerel.voice.entity.TempSessionInfo;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.module.speaker.main.MainActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.network.Payload;
import com.solrerel.voice.util.MessageSender;
import com.solrerel.voice.util.NotificationUtils;
import com.solrerel.voice.view.NavView;

import net.evdenex.imui.msglist.commons.models.IMessage;

import unnamed.AppExecutors;
import unnamed.SessionCleaner;
import unnamed.SessionIdGenerator;
import unnamed.ToastUtil;
import unnamed.UserApi;

public class FriendSendAddActivity extends BaseActivity {
    public EditText applyInfoInput;
    public Long userId;
    public String fromGroupId;
    public String nickname;
    public Integer fromType;
    public NetWorkerService netService;
    public boolean applyResult = false;
    /**
     * Holds the bound NetWorkerService in netService between connect and disconnect; onDestroy
     * unbinds it.
     */
    public final ServiceConnection connection = new ServiceConnection() {
        @Override public void onServiceConnected(ComponentName name, IBinder service) { netService = ((NetWorkerService.LocalBinder) service).getService(); }
        @Override public void onServiceDisconnected(ComponentName name) { netService = null; }
    };


    private void onClearClick(View view) {
        applyInfoInput.setText("");
    }

    /**
     * Packs the target into four extras that loadIntentExtras reads back; the caller gets
     * KEY_IS_APPLY_RESULT back under requestCode.
     */
    public static void startFriendSendAdd(final BaseActivity context, int requestCode, final Long userId,final String nickname,final Integer fromType,final String fromGroupId) {
        Intent intent = new Intent(context, FriendSendAddActivity.class);
        intent.putExtra("KEY_DATA_USERID", userId);
        intent.putExtra("KEY_DATA_USER_NICKNAME", nickname);
        intent.putExtra("KEY_DATA_FROMTYPE", fromType);
        intent.putExtra("KEY_DATA_FROMGROUPID", fromGroupId);
        context.startActivityForVfResult(intent, requestCode);
    }

    /**
     * Each field is set only when its extra is present, so a missing extra leaves userId,
     * nickname, fromType or fromGroupId null. The note is then prefilled from
     * R.string.str_default_apply_info with the sender's own nickname, not the target's. This needs
     * applyInfoInput, which initViews assigns, to already be set.
     */
    public void loadIntentExtras() {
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
        String name = isSubAccountTheme ? SubAccountActivity.Companion.getCurrentUser().getNickName() : EvdenexIMApp.getInstance().getAccountOrDefault().getNickName();
        applyInfoInput.setText(getString(R.string.str_default_apply_info, name));

    }

    public void initViews() {
        NavView navView = findViewById(R.id.NavView);
        navView.setOnNavListener(this::onNavAction);
        applyInfoInput = findViewById(R.id.EditText_applyInfo);
        findViewById(R.id.Btn_clear_applyInfo).setOnClickListener(this::onClearClick);
    }


    /**
     * The left icon leaves without sending; the right text button hides the keyboard and then
     * sends.
     */
    private void onNavAction(NavView.NavButton action) {
        if (action == NavView.NavButton.LeftBtnIcon) {
            finish();
        } else if (action == NavView.NavButton.RightBtnTxt) {
            hideKeyboard(applyInfoInput);
            sendFriendRequest();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_send_add);
        // initViews must run before loadIntentExtras, which writes the default note into
        // applyInfoInput.
        initViews();
        loadIntentExtras();
        bindService(new Intent(this, NetWorkerService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The outcome is carried in KEY_IS_APPLY_RESULT, which stays false unless onBusinessResult
        // ran. A result set here comes after finish has handed one back, so onBusinessResult sets
        // it before finishing.
        Intent retUpData=new Intent();
        retUpData.putExtra("KEY_IS_APPLY_RESULT",applyResult);
        setResult(Activity.RESULT_OK,retUpData);
        // Releases the binding made in onCreate, whether or not a connection was made.
        if (null != connection) {
            unbindService(connection);
        }
    }


    /**
     * Picks the token and DBManager for the active account, then sends the note exactly as typed,
     * including an empty one.
     */
    private void sendFriendRequest() {
        DBManager dbManager;
        String account;
        if (isSubAccountTheme) {
            account = SubAccountActivity.Companion.getToken();
            dbManager = new DBManager(context,SubAccountActivity.Companion.getCurrentUser().getId());
        }else {
            account=  EvdenexIMApp.getInstance().token;
            dbManager = new DBManager(context);
        }
        String apply = applyInfoInput.getText().toString();

        TempSessionInfo tempSessionInfo = dbManager.getTagDao().getTempSessionInfo(userId);
        // A temporary session marked as from the mall overrides the caller's fromType with 3; for
        // example, fromType 1 from the intent is sent as 3.
        if (null!=tempSessionInfo&&tempSessionInfo.isFromMall()){
            fromType=3;
        }
        UserApi.getInstance().apply2AddFriend(account,
                String.valueOf(userId),
                apply, fromType, fromGroupId, new DefaultNetCallback(
                        context,true) {
                    @Override
                    public void onBusinessResult(int code, String msg, String data1, long serverTime, String data2) {
                        super.onBusinessResult(code, msg, data1, serverTime,data2);
                        // Any business result marks the apply as done, hands it back to the
                        // caller and sends the notice payload, before branching on data2.
                        applyResult=true;
                        setResult(Activity.RESULT_OK,new Intent().putExtra("KEY_IS_APPLY_RESULT",applyResult));
                        sendNoticePayload();

                        // A data2 of "1" takes the path that records the friendship at once
                        // (friend state 1). Any other value, including null, takes the
                        // request-sent path (friend state 0).
                        if (("1").equals(data2)) {
                            if (isSubAccountTheme) {
                                // In the sub-account theme no local message is written. The screen
                                // closes after the data notice, waiting 600 ms when the callback
                                // passes true and 1500 ms otherwise.
                                MessageSender.sendDataNoticeWithoutId(FriendSendAddActivity.this.context,2,shouldFinishActivity -> {
                                    applyInfoInput.postDelayed(FriendSendAddActivity.this::finish, shouldFinishActivity ? 600 : 1500);
                                });
                            }else {
                                insertSuccessChatMessage();
                                broadcastFriendState(1);
                                FriendSendAddActivity.this.finish();
                            }

                        } else {
                            ToastUtil.show(FriendSendAddActivity.this.context,R.string.msg_add_friend_send_succeed);
                            // Closes every open FriendInfoActivity as well as this screen.
                            EvdenexIMApp.getInstance().finishActivitiesOfClass(FriendInfoActivity.class);
                            broadcastFriendState(0);
                            FriendSendAddActivity.this.finish();
                        }


                    }

                    @Override
                    public void handleError(int errorCode, String errorMessage) {
                        // Code 109 gets its own toast and closes the FriendInfoActivity screens
                        // and this one; every other code goes to the default handler.
                        if (109 == errorCode) {
                            ToastUtil.show(FriendSendAddActivity.this.context,R.string.msg_other_refuse_message);
                            EvdenexIMApp.getInstance().finishActivitiesOfClass(FriendInfoActivity.class);
                            FriendSendAddActivity.this.finish();
                        } else {
                            super.handleError(errorCode,errorMessage);
                        }
                    }
                });
    }

    /**
     * Called only on the main-account path, so it uses the default DBManager. It clears the
     * target's session and tag, then builds a received text message from the target to the own
     * uid, with the current time as both msgId and timestamp. The message is saved off the main
     * thread.
     */
    private void insertSuccessChatMessage() {
        final DBManager dbManager = new DBManager(context);
        SessionCleaner.getInstance().remove(userId);
        //删除之前的标签
        dbManager.getTagDao().delete(userId);

        //聊天列表插入一条消息
        EvdenexMsgBean msg = new EvdenexMsgBean();
        long currentTimeMillis = System.currentTimeMillis();
        msg.setMsgId(currentTimeMillis);
        msg.setTargetid(EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong());
        msg.setSourceid(userId);
        msg.setTargettype(1);
        msg.setSessionid(SessionIdGenerator.generate().toString());
        msg.setTimestamp(currentTimeMillis);
        msg.setPayloadtype(4);
        msg.setMessagetype(IMessage.MessageType.RECEIVE_TEXT.ordinal());
        msg.setText(getString(R.string.msg_add_friend_success_chat));
        msg.setMessagestatus(IMessage.MessageStatus.RECEIVE_GOING.ordinal());
        msg.setTimestring(currentTimeMillis);

        AppExecutors.getInstance().backgroundExecutor().execute(() -> saveMessageAndNotify(dbManager, msg));

    }

    /**
     * Runs on the background executor. It saves the message, sets the friend state to 1 and adds a
     * recent-chat entry of target type 1. It then shows a notification that opens MainActivity and
     * broadcasts recent-list, unread-count and contact updates.
     */
    public final void saveMessageAndNotify(DBManager dbManager, EvdenexMsgBean msg) {
        dbManager.getChatDao().saveMessage(msg);
        dbManager.getSessionDao().updateFriendState(userId, (int) 1);
        UserBean agent = dbManager.getSessionDao().findUserByUid(userId);
        // The uid is narrowed to int for the notification id, which keeps its low 32 bits; for
        // example, uid 4294967298 gives 2.
        int notifyId = (int) (agent.getUid());
        agent.getUserFriend();
        String nick_name = agent.getName();
        RecentChatBean recentChatBean = new RecentChatBean(userId, msg.getTargettype());
        dbManager.getGroupDao().saveRecentChat(recentChatBean);

        String summaryTitle = getString(R.string.str_new_msg_notify_txt);
        String text = msg.getText();
        Intent intent = new Intent(context, MainActivity.class);
        NotificationUtils.showNotification(context, R.mipmap.ic_launcher, summaryTitle, nick_name, text, intent, notifyId, -1);
        sendBroadcast(new Intent("net.evdenex.im.msgservice.uprecent"));
        sendBroadcast(new Intent("net.evdenex.im.msgservice.unreadcount"));
        broadcastContactUpdate();
    }

    private void broadcastContactUpdate() {
        sendBroadcast(new Intent("net.evdenex.im.msgservice.upcontact"));
    }

    /**
     * Receivers read the "friendState" extra: 1 after a "1" result, and 0 after a plain request.
     */
    private void broadcastFriendState(int friendState) {
        Intent retDataIntent = new Intent("com.solrerel.voice.ACTION_UPDATE_FRIEND_STATE");
        retDataIntent.putExtra("friendState", friendState);
        sendBroadcast(retDataIntent);
    }

    /**
     * Sent on every business result as a Notice payload with uuid "0", from the active account's
     * own uid to the target.
     */
    public final void sendNoticePayload() {
        String uuid = "0";
        long selfUid = isSubAccountTheme ? SubAccountActivity.Companion.getCurrentUser().getUid() : EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong();
        MessageSender.sendMessage(uuid, selfUid, userId,false, Payload.EvdenexMsg.PayloadType.Notice,null);
    }
}
