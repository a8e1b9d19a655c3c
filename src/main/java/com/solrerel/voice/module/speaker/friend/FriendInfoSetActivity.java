/*
 * Shows the settings screen for one contact, fetched by id from the launching intent, and lets the
 * user blacklist, unblacklist or delete that contact. onCreate wires the views, loads the user
 * through ApiClient and binds NetWorkerService, whose binder fills netService. Each server action
 * reports through a DefaultNetCallback, where result code 100 means success: local database rows,
 * chat cache entries and the service's intercom targets are then updated, broadcasts are sent and
 * a notice message goes to the contact. On any failure, each blacklist path flips the switch back
 * to its previous position and closes the menu.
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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.speaker.chat.FriendChatActivity;
import com.solrerel.voice.module.speaker.group.GroupInfoActivity;
import com.solrerel.voice.module.speaker.main.MainActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.network.Payload;
import com.solrerel.voice.popwin.ListBottomPushMenu;
import com.solrerel.voice.view.DialogIOSAlert;
import com.solrerel.voice.view.IconKeySwitchItemView;
import com.solrerel.voice.view.NavView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import unnamed.ApiClient;
import unnamed.ApiException;
import com.google.protobuf.ByteString;
import unnamed.ChatCacheUtil;
import unnamed.JsonUtils;
import com.solrerel.voice.util.CommonUtils;
import unnamed.SessionIdGenerator;
import unnamed.SosApiClient;
import unnamed.ToastUtil;

/**
 * 功能：联系人信息设置
 */
public class FriendInfoSetActivity extends BaseSwipeBackActivity {
    public static final String TAG = GroupInfoActivity.class.getSimpleName();
    /**
     * Contact id read from the intent extra; it stays 0 when the extra is absent, which stops the
     * load.
     */
    public long userId;
    /**
     * Filled by loadUserInfo after a successful server reply; null until then, so every reader
     * checks for null.
     */
    public UserBean user;
    public IconKeySwitchItemView blackSwitch;
    public TextView deleteButton;
    public ListBottomPushMenu blackMenu;
    public ListBottomPushMenu deleteMenu;
    /**
     * True while the blacklist menu is open with no confirmed choice, so that dismissing the menu
     * resets the switch; a confirm click clears it and the confirm dialog's cancel sets it again.
     */
    public boolean blackPending;
    public DBManager dbManager;
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected.
     */
    public NetWorkerService netService;

    public final ServiceConnection connection =
        new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                netService = ((NetWorkerService.LocalBinder) service).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                netService = null;
            }
        };

    /**
     * Starts the screen with the contact id stored under the same extra key that
     * loadUserFromIntent reads.
     */
    public static void launch(final Activity activity, long userId) {
        Intent intent = new Intent(activity, FriendInfoSetActivity.class);
        intent.putExtra("KEY_USERID_DATA", userId);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_info_set);
        // The database manager is created before loadUserFromIntent, whose callbacks save into it.
        dbManager = new DBManager(this.context);
        initViews();
        loadUserFromIntent();
        // The service binds asynchronously, so netService is only available once the connection
        // callback has fired.
        bindService(new Intent(this, NetWorkerService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds the connection bound in onCreate, whether or not the service has connected.
        if (connection != null) {
            unbindService(connection);
        }

        // If the contact ends up blacklisted when this screen closes, any open chat screen is
        // finished as well.
        if(user != null){
            UserFriendBean userFriend = user.getUserFriend();
            if(userFriend != null && userFriend.isBlack2Friend()){
                //已拉黑，关闭聊天界面
                EvdenexIMApp.getInstance().finishActivity(FriendChatActivity.class);
            }
        }
    }

    public void initViews() {
        NavView navView = (NavView) findViewById(R.id.NavView);
        navView.setOnNavListener(navButton -> {
            if (navButton == NavView.NavButton.LeftBtnIcon)
                this.finish();
        });

        blackSwitch = (IconKeySwitchItemView) findViewById(R.id.Item_isBlack);
        // Every change of the switch goes to onBlackSwitchChanged, including changes made by the
        // user before the menu or request finishes.
        blackSwitch.setOnIKVItemListener((type, isOn) -> onBlackSwitchChanged(isOn));

        deleteButton = (TextView) findViewById(R.id.Btn_delete);
        deleteButton.setOnClickListener(v -> showDeleteMenu());
    }

    public void loadUserFromIntent() {
        // With no extra, userId keeps its default of 0; a present extra without a long value gives
        // -1, and both are caught by the check below.
        if (getIntent().hasExtra("KEY_USERID_DATA"))
            userId = getIntent().getLongExtra("KEY_USERID_DATA", -1L);

        if(userId <= 0) {
            return;
        }

        loadUserInfo();
    }

    private void loadUserInfo() {
        try {
            // The id is sent as a string; the reply body is parsed only when the code is 100,
            // otherwise the server message is shown as a toast.
            ApiClient.getInstance().getUserInfo(context, TAG, String.valueOf(userId),
                new DefaultNetCallback(context){
                    @Override
                    public void onBusinessResult(int code, String msg, String act, long timestamp, String result) {
                        super.onBusinessResult(code, msg, act, timestamp, result);
                        if(code == 100){
                            user = JsonUtils.fromJson(result,UserBean.class);

                            // The avatar is copied from the icon field before saving, so the
                            // stored record carries both values.
                            user.setAvatar(user.getIcon());
                            dbManager.getUserDao().saveUserBean(user);

                            // Runs after the user is saved so the switch and delete button reflect
                            // the freshly fetched friend state.
                            refreshFriendState();
                        } else {
                            ToastUtil.showText(context, msg);
                        }
                    }
                }
            );
        } catch (ApiException ex){
            ToastUtil.showText(context, ex.getErrorMsg());
        }
    }

    private void refreshFriendState() {
        // Without a user or a friend record nothing changes, so the switch keeps its default and
        // the delete button stays visible.
        UserFriendBean userFriend = user == null ? null : user.getUserFriend();
        if(userFriend == null) return;

        blackSwitch.setSwitchOpen(userFriend.isBlack2Friend());

        // A state other than 1 hides the delete button; nothing in this class makes it visible
        // again.
        if(userFriend.getState() != 1){
            //非好友时隐藏删除按钮
            deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Turning the switch on asks for confirmation through the menu, while turning it off
     * unblacklists at once with no prompt.
     */
    public final void onBlackSwitchChanged(boolean isOn) {
        if (isOn)
            showBlackMenu(true);
        else unblockFriend(false);
    }

    /**
     * The menu and its listeners are created once and reused, so the listeners keep the isOn value
     * of the first call; the only caller here passes true.
     */
    public final void showBlackMenu(final boolean isOn) {
        List<String> menuTexts = new ArrayList<>();
        menuTexts.add(getString(com.solrerel.voice.R.string.str_add_black_tip_txt));
        menuTexts.add(getString(com.solrerel.voice.R.string.common_confirm));

        // Set before showing, so closing the menu any way other than the confirm item flips the
        // switch back.
        blackPending = true;
        if (blackMenu == null) {
            blackMenu = new ListBottomPushMenu(context, menuTexts);
            blackMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (blackPending)
                        blackSwitch.setSwitchOpen(!isOn);
                }
            });

            blackMenu.setOnBottomPushMenuListener(new ListBottomPushMenu.BottomPushMenuListener() {
                @Override
                public void onItemClick(int position) {
                    // The menu's texts are the tip at index 0 and confirm at index 1, so only
                    // position 1 acts; a tap on the tip does nothing.
                    if (position == 1) {
                        blackPending = false;
                        // 拉黑时，检查是否SOS用户，是则确认后再加入黑名单
                        if (CommonUtils.getSosContacts(context).contains(userId)) {
                            confirmBlock(isOn);
                        } else {
                            blockFriend(isOn);
                        }
                    }
                }

                @Override
                public void onCancel() {
                    // Cancel puts the switch back and closes the menu directly.
                    blackSwitch.setSwitchOpen(!isOn);
                    blackMenu.dismiss();
                }
            });
        }

        blackMenu.show((Activity) context);
    }

    /**
     * On success, the contact's blacklist flag is set, the recent chat and cached record are
     * removed, and the contact is cleared from the service's intercom targets and from the current
     * chat; on an HTTP error, a non-100 code or an ApiException, the switch is reverted with !isOn
     * (off when blocking) and the menu is closed.
     */
    public final void blockFriend(final boolean isOn) {
        try {
            ApiClient.getInstance().addBlacklist(context, TAG, String.valueOf(userId), new DefaultNetCallback(context) {
                @Override
                public void handleError(int httpCode, String error) {
                    super.handleError(httpCode, error);
                    // 恢复开关状态
                    blackSwitch.setSwitchOpen(!isOn);
                    dismissBlackMenu();
                }

                @Override
                public void onBusinessResult(int code, String msg, String act, long timestamp, String result) {
                    super.onBusinessResult(code, msg, act, timestamp, result);

                    if (code == 100) {
                        dbManager.getUserDao().updateIsBlack(userId, 1);
                        dbManager.getRecentChatDao().deleteRecentChat(userId, 1);

                        // Chat keys join target type 1 with the id, so userId 42 gives "1,42"; the
                        // same key is compared with the current chat below.
                        ChatCacheUtil.removeChatRecord(context, "1,"+userId);
                        // Each intercom target array holds the id at index 0 and the target type
                        // at index 1; a match on both for type 1 is reset to -1 in both slots.
                        if(netService.defaultIntercomUser[0] == userId && netService.defaultIntercomUser[1] == 1){
                            netService.defaultIntercomUser[0] = -1;
                            netService.defaultIntercomUser[1] = -1;
                        }
                        if(netService.replyIntercomUser[0] == userId && netService.replyIntercomUser[1] == 1){
                            netService.replyIntercomUser[0] = -1;
                            netService.replyIntercomUser[1] = -1;
                        }
                        if (Objects.equals(ChatCacheUtil.getCurrentChat(context), "1,"+userId)) {
                            ChatCacheUtil.setCurrentChat(context, null);
                        }
                        //刷新
                        broadcastRecentUpdate();
                        broadcastContactUpdate();
                        broadcastUnreadUpdate();
                        // The in-memory user is updated too, so refreshFriendState shows the
                        // switch on without reloading from the server.
                        if(user != null && user.getUserFriend() != null) {
                            user.getUserFriend().setBlack2Friend(true);
                        }
                        refreshFriendState();
                        dismissBlackMenu();

                        // Blocking sends notice "8"; the unblock path sends "9" and deletion sends
                        // "3".
                        sendNoticeMsg("8");
                    } else {
                        blackSwitch.setSwitchOpen(!isOn);
                        dismissBlackMenu();

                        ToastUtil.showText(context, msg);
                    }
                }
            });
        } catch (ApiException ex){
            ToastUtil.showText(context, ex.getErrorMsg());
            // 恢复开关状态
            blackSwitch.setSwitchOpen(!isOn);
            dismissBlackMenu();
        }
    }

    /**
     * Cancel sets blackPending back to true before dismissing the menu, so the menu's dismiss
     * listener resets the switch; confirm continues to unmarkSos.
     */
    public final void confirmBlock(final boolean isOn) {
        DialogIOSAlert dlg = new DialogIOSAlert(context);
        dlg.setTitleText(getString(com.solrerel.voice.R.string.str_warm_prompt_txt));
        dlg.setMessageText(getString(com.solrerel.voice.R.string.str_add_blacklist_tip_txt));
        dlg.setNegativeButton(getString(com.solrerel.voice.R.string.common_cancel), new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                blackPending = true;

                dismissBlackMenu();
            }
        });
        dlg.setPositiveButton(getString(com.solrerel.voice.R.string.common_confirm), new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                unmarkSos(isOn);
            }
        });
        dlg.showDialog();
    }

    /**
     * The SOS list is read again here; if the id is no longer in it, no request is made and
     * blockFriend is not called.
     */
    public final void unmarkSos(final boolean isOn) {
        final List<Long> sosUserIds = CommonUtils.getSosContacts(context);
        if(sosUserIds.contains(userId)) {
            String[] uids = {String.valueOf(userId)};
            // The request body is the array text of the single id, so userId 42 becomes "[42]".
            SosApiClient.getInstance().cancelSos(context, TAG, Arrays.toString(uids),
                new DefaultNetCallback(context){
                    @Override
                    public void handleError(int httpCode, String error) {
                        super.handleError(httpCode, error);
                        // 恢复开关状态
                        blackSwitch.setSwitchOpen(!isOn);
                        dismissBlackMenu();
                    }

                    @Override
                    public void onBusinessResult(int code, String msg, String act, long timestamp, String result) {
                        super.onBusinessResult(code, msg, act, timestamp, result);
                        if(code == 100){
                            // userId is a primitive long, so it is boxed to Long and
                            // List.remove(Object) removes the matching element; it is never
                            // treated as an index.
                            boolean res = sosUserIds.remove(userId);
                            if(res) {
                                com.solrerel.voice.util.MessageSender.clearSosAlarm(context, userId);
                                // 保存更新后的SOS用户列表
                                ChatCacheUtil.putString(context, "sosUserId", JsonUtils.toJson(sosUserIds));
                            }

                            // The block request starts only after the SOS removal succeeds; a
                            // failed removal reverts the switch and skips blocking.
                            blockFriend(isOn);
                        } else {
                            // 恢复开关状态
                            blackSwitch.setSwitchOpen(!isOn);
                            dismissBlackMenu();

                            ToastUtil.showText(context, msg);
                        }
                    }
                });
        }
    }

    /**
     * Called with isOn false, so each failure path turns the switch back on.
     */
    public final void unblockFriend(final boolean isOn) {
        try {
            ApiClient.getInstance().removeBlacklist(context, TAG, String.valueOf(userId), new DefaultNetCallback(context){
                @Override
                public void handleError(int httpCode, String error) {
                    super.handleError(httpCode, error);
                    blackSwitch.setSwitchOpen(!isOn);
                    dismissBlackMenu();
                }

                @Override
                public void onBusinessResult(int code, String msg, String act, long timestamp, String result) {
                    super.onBusinessResult(code, msg, act, timestamp, result);

                    if (code == 100) {
                        /*
                        本地数据库中解除黑名单标记
                         */
                        UserBean userBean = dbManager.getUserDao().getUserBean(userId);
                        // The stored record is updated only when it exists and has a friend
                        // record; otherwise only the in-memory user is changed.
                        if(userBean != null) {
                            /*
                            如果是从数据库中取的，这里要double check，确保UserFriend存在
                             */
                            if(userBean.getUserFriend() != null) {
                                userBean.getUserFriend().setBlack2Friend(false);
                                dbManager.getUserDao().updateIsBlack(userId, 0);
                            }
                        }

                        if(user != null && user.getUserFriend() != null) {
                            user.getUserFriend().setBlack2Friend(false);
                        }

                        //刷新
                        broadcastContactUpdate();
                        refreshFriendState();
                        dismissBlackMenu();

                        sendNoticeMsg("9");
                    } else{
                        ToastUtil.showText(context, msg);

                        // 恢复开关状态
                        blackSwitch.setSwitchOpen(!isOn);
                        dismissBlackMenu();
                    }
                }
            });
        } catch (ApiException ex){
            ToastUtil.showText(context, ex.getErrorMsg());
            // 恢复开关状态
            blackSwitch.setSwitchOpen(!isOn);
            dismissBlackMenu();
        }
    }

    /**
     * Safe to call before the menu exists, since the unblock path can reach it without the menu
     * ever being shown.
     */
    public final void dismissBlackMenu() {
        if (blackMenu != null)
            blackMenu.dismiss();
    }

    /**
     * The menu has a single confirm entry, so position 0 is the confirm action and is the only one
     * handled.
     */
    private void showDeleteMenu() {
        List<String> menuTexts = new ArrayList<>();
        menuTexts.add(getString(com.solrerel.voice.R.string.common_confirm));
        if (deleteMenu == null) {
            deleteMenu = new ListBottomPushMenu(this.context, menuTexts);
            deleteMenu.setOnBottomPushMenuListener(new ListBottomPushMenu.BottomPushMenuListener() {
                @Override
                public void onItemClick(int position) {
                    if (position == 0) {
                        // 删除，检查是否SOS用户，是则确认后再删除
                        if (CommonUtils.getSosContacts(context).contains(userId)) {
                            showDeleteDialog();
                        } else {
                            deleteFriend();
                        }
                    }
                }

                @Override
                public void onCancel() {
                    deleteMenu.dismiss();
                }
            });
        }

        deleteMenu.show((Activity) context);
    }

    /**
     * On success, the contact's user, chat, recent-chat and chat-setting rows are removed, the
     * cached record, intercom targets and current chat are cleared, and the id is dropped from the
     * saved SOS list; then notice "3" and the broadcasts are sent and the screen closes and opens
     * MainActivity. A non-100 code or ApiException only shows a toast.
     */
    public final void deleteFriend() {
        try {
            ApiClient.getInstance().deleteFriend("", String.valueOf(userId), new DefaultNetCallback(context) {
                @Override
                public void onBusinessResult(int code, String msg, String act, long timestamp, String result) {
                    super.onBusinessResult(code, msg, act, timestamp, result);
                    if (code == 100) {
                        ToastUtil.showTextRes(context, R.string.str_delete_success_txt);
                        // 清除本地数据库对该好友的记录
                        dbManager.getUserDao().deleteById(userId);
                        dbManager.getChatDao().deleteByTarget(userId, 1);
                        dbManager.getRecentChatDao().deleteRecentChat(userId, 1);
                        dbManager.getChatSetDao().deleteChatSet(userId, 1);
                        ChatCacheUtil.removeChatRecord(context, "1,"+userId);
                        if(netService.defaultIntercomUser[0] == userId && netService.defaultIntercomUser[1] == 1){
                            netService.defaultIntercomUser[0] = -1;
                            netService.defaultIntercomUser[1] = -1;
                        }
                        if(netService.replyIntercomUser[0] == userId && netService.replyIntercomUser[1] == 1){
                            netService.replyIntercomUser[0] = -1;
                            netService.replyIntercomUser[1] = -1;
                        }
                        if (Objects.equals(ChatCacheUtil.getCurrentChat(context), "1,"+userId)) {
                            ChatCacheUtil.setCurrentChat(context, null);
                        }

                        List<Long> sosUserIds = CommonUtils.getSosContacts(context);
                        // remove returns true only if the id was in the list, so the alarm is
                        // cleared and the list saved back only for SOS contacts.
                        if(sosUserIds.remove(userId)) {
                            com.solrerel.voice.util.MessageSender.clearSosAlarm(context, userId);
                            // 保存更新后的SOS用户列表
                            ChatCacheUtil.putString(context, "sosUserId", JsonUtils.toJson(sosUserIds));
                        }

                        sendNoticeMsg("3");

                        broadcastContactUpdate();
                        broadcastRecentUpdate();
                        broadcastUnreadUpdate();

                        // The screen is finished before MainActivity is started, so returning does
                        // not land on the settings of a contact that no longer exists.
                        finish();
                        MainActivity.start((Activity) context);
                    } else {
                        ToastUtil.showText(context, msg);
                    }
                }
            });
        } catch (ApiException ex) {
            ToastUtil.showText(context, ex.getErrorMsg());
        }
    }

    /**
     * Builds a notice from the current account to this contact and passes its serialized bytes to
     * the bound service; netService must already be connected.
     */
    public final void sendNoticeMsg(String type){
        long fromId = EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong();
        long toId = userId;
        // The type string becomes its UTF-8 bytes, so "8" yields a one-byte payload and a payload
        // length of 1.
        ByteString payload = ByteString.copyFrom(type.getBytes(StandardCharsets.UTF_8));
        long timeStamp = System.currentTimeMillis();

        Payload.EvdenexMsg.Builder builder = Payload.EvdenexMsg.newBuilder();
        {
            builder.setTargetId(toId);
            builder.setSourceId(fromId);
            builder.setTargetType(Payload.EvdenexMsg.TargetType.ToUser);

            // A newly generated session id is split into its least and most significant halves for
            // the two fields.
            SessionIdGenerator sessionIdGenerator = SessionIdGenerator.generate();
            builder.setSessionIdLeast(sessionIdGenerator.getLeast());
            builder.setSessionIdMost(sessionIdGenerator.getMost());
            builder.setPartNumber(-268435455);
            builder.setTimeStamp(timeStamp);

            builder.setPayloadType(Payload.EvdenexMsg.PayloadType.Notice);
            builder.setPayloadLen(payload.size());
            builder.setPayloadBytes(payload);
        }

        // The message is encoded to protobuf bytes before sending.
        byte[] buff = builder.build().toByteArray();
        netService.nativeSendData(buff);
    }

    /**
     * Cancel closes the dialog with no other effect; confirm runs deleteFriend.
     */
    private void showDeleteDialog() {
        DialogIOSAlert dlg = new DialogIOSAlert(context);
        dlg.setTitleText(getString(com.solrerel.voice.R.string.str_warm_prompt_txt));
        dlg.setMessageText(getString(com.solrerel.voice.R.string.str_del_contact_tip_txt));
        dlg.setNegativeButton(getString(com.solrerel.voice.R.string.common_cancel), new View.OnClickListener(){
            @Override
            public void onClick(View v) {}
        });
        dlg.setPositiveButton(getString(com.solrerel.voice.R.string.common_confirm), new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                deleteFriend();
            }
        });
        dlg.showDialog();
    }

    /**
     * Sent after blocking, unblocking and deletion, the three changes that affect the contact
     * list.
     */
    private void broadcastContactUpdate() {
        Intent intent = new Intent("net.evdenex.im.msgservice.upcontact");
        sendBroadcast(intent);
    }

    /**
     * Sent after blocking and deletion, which both remove the contact's recent chat.
     */
    private void broadcastUnreadUpdate() {
        Intent intent = new Intent("net.evdenex.im.msgservice.unreadcount");
        sendBroadcast(intent);
    }

    /**
     * Sent after blocking and deletion, since both remove the contact's recent chat row.
     */
    private void broadcastRecentUpdate() {
        Intent intent = new Intent("net.evdenex.im.msgservice.uprecent");
        sendBroadcast(intent);
    }


}
