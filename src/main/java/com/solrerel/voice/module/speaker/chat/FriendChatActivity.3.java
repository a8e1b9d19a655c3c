package com.solrerel.voice.module.speaker.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.Device;
import com.solrerel.voice.entity.MessageBean;
import com.solrerel.voice.entity.EvdenexMsgBean;
import com.solrerel.voice.entity.TempSessionInfo;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.main.view.CountDownCircleView;
import com.solrerel.voice.module.speaker.friend.FriendChatSetActivity;
import com.solrerel.voice.module.speaker.friend.FriendInfoActivity;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.service.BluetoothService;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.util.AppUtils;
import com.solrerel.voice.util.MessageSender;
import com.solrerel.voice.util.StorageUtils;
import com.solrerel.voice.view.ChatView;
import com.solrerel.voice.view.DialogIOSAlert;
import com.solrerel.voice.view.NavView;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import net.evdenex.app.telphone.core.BleManager;
import net.evdenex.imui.msglist.commons.models.IMessage;
import net.evdenex.imui.msglist.messages.MsgListAdapter;
import net.evdenex.imui.msglist.messages.ViewHolderController;
import unnamed.DensityUtil;
import unnamed.DeviceHelper;
import unnamed.IndexableEntity;
import unnamed.Logger3;
import unnamed.NetworkUtil;
import unnamed.PopupMenuHelper;
import unnamed.ToastUtil;
import unnamed.VoicePlayerManager;

public class FriendChatActivity extends BaseSwipeBackActivity implements View.OnTouchListener {
    public MsgListAdapter msgAdapter;
    public AccountBean account;
    public UserBean friendUser;
    public UserFriendBean friendInfo;
    public int unreadCount;
    public boolean isTempSession;
    public boolean isFromMall;
    public String tempName;
    public MediaPlayer mediaPlayer;
    public KProgressHUD progressHud;
    public boolean isBusy;
    public long markTime;
    public SensorManager sensorManager;
    public DBManager dbManager;
    public boolean reportReadEnabled;
    public PopupWindow volumePopup;
    public long targetId;
    public SwitchCompat autoPlaySwitch;
    public int menuX;
    public int menuY;
    public String forwardContent;
    public NetWorkerService netService;
    public boolean isReceivingVoice;
    public ChatView chatView;
    public int newMessageCount = 0;
    /**
     * Zero means no time label has been shown yet, so the first message always gets one.
     */
    public long lastMessageTime = 0L;
    /**
     * These two lists grow in step, one entry each per media message, so the same index refers to
     * the same message in both.
     */
    public final ArrayList mediaSessionIds = new ArrayList<>();
    public final ArrayList mediaItems = new ArrayList<>();

    public final void showMessageMenu(View view, MessageBean selectedMessage, int position) {
        if (VoicePlayerManager.getInstance().isPlaying()) {
            return;
        }
        if (ViewHolderController.getInstance().getLastMsgId().equals(selectedMessage.getSessionId())) {
            return;
        }
        setSessionActive(true);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        // The menu is anchored at the horizontal centre of the view's top edge. A view at x = 100
        // with width 300 gives 250.
        menuX = x + view.getWidth() / 2;
        menuY = y;
        ArrayList arrayList = new ArrayList<>();
        int type = selectedMessage.getType();
        switch (type) {
            case 1:
            case 2:
                arrayList.add(Integer.valueOf(R.string.msg_long_click_menu_copy));
                arrayList.add(Integer.valueOf(R.string.msg_long_click_menu_forward));
                arrayList.add(Integer.valueOf(R.string.msg_long_click_menu_favorite));
                break;
            case 3:
            case 4:
            case 7:
            case 8:
                // Media messages offer actions only while the file named by the text still exists;
                // otherwise only delete remains.
                if (StorageUtils.uriExists(selectedMessage.getText())) {
                    arrayList.add(Integer.valueOf(R.string.msg_long_click_menu_forward));
                    arrayList.add(Integer.valueOf(R.string.msg_long_click_menu_favorite));
                    arrayList.add(Integer.valueOf(R.string.common_save));
                }
                break;
            case 5:
            case 6:
            case 18:
            case 19:
                // Offers the mode that is not active now; speaker mode is the default when the
                // preference is unset.
                arrayList.add(Integer.valueOf(AppPrefs.getCurrentUserPrefs().getBoolean("keySpeakerMode", true)
                        ? R.string.msg_long_click_menu_use_handset
                        : R.string.msg_long_click_menu_use_speaker));
                arrayList.add(Integer.valueOf(R.string.msg_long_click_menu_favorite));
                break;
            case 9:
            case 10:
                arrayList.add(Integer.valueOf(R.string.msg_long_click_menu_forward));
                arrayList.add(Integer.valueOf(R.string.msg_long_click_menu_favorite));
                break;
            case 16:
            case 17:
                arrayList.add(Integer.valueOf(R.string.msg_long_click_menu_forward));
                break;
            default:
                break;
        }
        // Snapchat messages keep only the delete entry added next.
        if (selectedMessage.isSnapchat()) {
            arrayList.clear();
        }
        arrayList.add(Integer.valueOf(R.string.msg_long_click_menu_delete));
        if (arrayList.isEmpty()) {
            return;
        }
        // Temporary sessions cannot favourite messages.
        if (isTempSession) {
            arrayList.remove(Integer.valueOf(R.string.msg_long_click_menu_favorite));
        }
        PopupMenuHelper.Builder builder = PopupMenuHelper.with(this.context).builder.setAnchor(view, 0)
                .setItems(arrayList).setLocation(menuX, menuY);
        builder.setPadding(DensityUtil.dp2px(this.context, 15), DensityUtil.dp2px(this.context, 10),
                DensityUtil.dp2px(this.context, 15), DensityUtil.dp2px(this.context, 10))
                .setOnItemClickListener(new MessageMenuListener(this, selectedMessage)).show();
    }

    public final void updateMessage2(String sessionId, int fromType, int msgStatus) {
        dismissPopup();
        // Any update to a received voice message ends the receiving state.
        if (fromType == IMessage.MessageType.RECEIVE_VOICE.ordinal()) {
            isReceivingVoice = false;
        }
        EvdenexMsgBean u = dbManager.getChatDao().findMessage(targetId, sessionId);
        if (u == null) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        String formatTime = formatTime(currentTimeMillis);
        // No time label when the previous one was shown less than three minutes ago
        if (lastMessageTime != 0L && (currentTimeMillis - lastMessageTime) / 60000L < 3L) {
            formatTime = "";
        }
        // Status 1 does not move the three-minute window. With the last label at 10:00:00, an
        // update at 10:02:59 gives 179000 / 60000 = 2, so no label; at 10:03:00 it gives 3 and a
        // label is shown.
        if (msgStatus != 1) {
            lastMessageTime = currentTimeMillis;
        }
        MessageBean messageBean = new MessageBean(u.getText(), u.getMessagetype());
        if (fromType == IMessage.MessageType.SEND_VOICE.ordinal()) {
            messageBean.setUserInfo(new UserBean(account.getUidLong(), account.getNickName(), account.getIcon()));
        } else {
            messageBean.setUserInfo(new UserBean(friendUser.getUid(), friendUser.getName(), friendUser.getIcon()));
        }
        // The stored status is used as an index into MessageStatus, so it must be a valid ordinal;
        // reordering that enum changes how saved messages display, and an out-of-range value
        // throws.
        messageBean.setMessageStatus(IMessage.MessageStatus.values()[u.getMessagestatus()]);
        messageBean.setMediaFilePath(u.getMediaFilePath());
        messageBean.setDuration(u.getDuration());
        messageBean.setTimeString(formatTime);
        messageBean.setTimestamp(u.getTimestamp());
        messageBean.setOffline(u.isOffline());
        messageBean.setSessionId(u.getSessionid());
        messageBean.setTargetType(u.getTargettype());
        messageBean.setSnapchat(u.isSnapchat());
        // Counted only when the adapter reports it added or updated a row, as decided by its own
        // return value.
        if (msgAdapter.updateOrAddMessage(messageBean.getSessionId(), messageBean, isLastItemVisible())) {
            newMessageCount++;
        }
    }

    public final void openSenderProfile(MessageBean bean) {
        setSessionActive(true);
        UserBean fromUser = (UserBean) bean.getFromUser();
        FriendInfoActivity.openFriendInfo((Activity) this.context, fromUser.getUid());
    }

    public final void showOnewayAlert() {
        DialogIOSAlert dialogIOSAlert = new DialogIOSAlert(this.context);
        dialogIOSAlert.setTitle(getString(R.string.str_warm_prompt_txt));
        dialogIOSAlert.setMessage(getString(R.string.str_oneway_cant_intercom_tips));
        dialogIOSAlert.setMessageGravity(17);
        dialogIOSAlert.setPositiveButton(getString(R.string.str_confirm), null);
        dialogIOSAlert.show();
    }

    public final void resendMessage(MessageBean msg) {
        setSessionActive(true);
        // Temporary sessions may resend without being friends; the blacklist check applies to
        // every chat.
        if (!isTempSession && !isFriend()) {
            ToastUtil.show(this.context, R.string.str_is_not_friend_txt);
            return;
        }
        if (isBlacklisted()) {
            ToastUtil.show(this.context, R.string.str_you_have_been_join_blacklist_txt);
            return;
        }
        // The network must be both available and connected before resending.
        if (NetworkUtil.isNetworkAvailable(this.context) && NetworkUtil.isNetworkConnected(this.context)) {
            netService.removePendingMessage(msg.getSessionId());
            netService.resendMessage(msg.getSessionId());
            return;
        }
        ToastUtil.show(this.context, R.string.msg_network_failed);
    }

    public final void showPermissionDialog(Context context, String permission) {
        String string = getString(R.string.str_request_permission_txt);
        switch (permission) {
            case "android.permission.ACCESS_FINE_LOCATION":
                string = getString(R.string.str_request_location_permission_txt);
                break;
            case "android.permission.READ_EXTERNAL_STORAGE":
            case "android.permission.READ_MEDIA_IMAGES":
            case "android.permission.WRITE_EXTERNAL_STORAGE":
                string = getString(R.string.str_request_storage_permission_txt);
                break;
            case "android.permission.CAMERA":
                string = getString(R.string.str_request_camera_capture_permission_txt);
                break;
            default:
                break;
        }
        new DialogIOSAlert(context).setTitle(getString(R.string.str_request_permission_title_txt)).setMessage(string)
                .setButtonColor(ContextCompat.getColor(this.context, R.color.colorPrimary))
                .setNegativeButton(getString(R.string.common_cancel), null)
                .setPositiveButton(getString(R.string.str_auto_run_go_setting_txt), view -> onSettingsClick2(view))
                .show();
    }

    public final void onVolumeClick(View p0) {
        Device primaryDevice = BluetoothService.getActiveInstance().getPrimaryDevice();
        // The volume popup is shown only for a connected device without speaker support; in every
        // other case the button toggles the message tip.
        if (primaryDevice != null && !DeviceHelper.supportsSpeaker(primaryDevice.getDevAddr())) {
            showVolumePopup();
        } else {
            setMsgTipSwitch(null, !friendInfo.isMsgTipSet());
        }
    }

    public final void toggleSessionLock(View p0) {
        // The lock value is "1," plus the target id, for example "1,42". Locking again when this
        // chat is locked clears it.
        boolean locked = Objects.equals(AppPrefs.getLockedUser(this.context), "1," + targetId);
        AppPrefs.setLockedUser(this.context, locked ? null : "1," + targetId);
        // The new state is the opposite of the one read above.
        chatView.setLockState(true, !locked);
        ToastUtil.show(this.context,
                locked ? R.string.str_unlock_current_session
                : R.string.str_lock_current_session);
    }

    public final void showReceivingVoice(String sessionId) {
        dismissPopup();
        isReceivingVoice = true;
        long currentTimeMillis = System.currentTimeMillis();
        String formatTime = formatTime(currentTimeMillis);
        if (lastMessageTime != 0L && (currentTimeMillis - lastMessageTime) / 60000L < 3L) {
            formatTime = "";
        }
        // This placeholder has zero duration and the "ready_voice" path while the voice is still
        // arriving. It does not move lastMessageTime.
        MessageBean messageBean = new MessageBean("收到语音消息", IMessage.MessageType.RECEIVE_VOICE.ordinal());
        messageBean.setUserInfo(new UserBean(friendUser.getUid(), friendUser.getName(), friendUser.getIcon()));
        messageBean.setMessageStatus(IMessage.MessageStatus.RECEIVE_GOING);
        messageBean.setTimeString(formatTime);
        messageBean.setMediaFilePath("ready_voice");
        messageBean.setDuration(0L);
        messageBean.setSessionId(sessionId);
        // The placeholder is added only after a 150 ms delay.
        this.messageHandler.postDelayed(() -> updateReceivedMessage(messageBean), 150L);
    }

    public final void toggleMsgTip(View p0) {
        setMsgTipSwitch(null, !friendInfo.isMsgTipSet());
    }

    public final void initTempSession() {
        // Reset first so an earlier result cannot linger when no record exists.
        isTempSession = false;
        TempSessionInfo c = dbManager.getTagDao().getTempSession(targetId);
        if (c == null) {
            return;
        }
        // Mall sessions never expire and show no countdown, only the blacklist button.
        if (c.isFromMall()) {
            isTempSession = true;
            isFromMall = true;
            chatView.getAddBlacklistView().setOnClickListener(view -> onCancelClick(view));
            chatView.getAddBlacklistView().setVisibility(0);
            return;
        }
        // The stored duration is in minutes. For example, 30 gives 1800 s; scanned 600 s ago, the
        // countdown runs from 600 of 1800 for 1200 s, which is 1,200,000 ms.
        int sessionDuration = c.getSessionDuration() * 60;
        int elapsedSeconds = (int) ((System.currentTimeMillis() - c.getScanTime()) / 1000L);
        // The temporary session has expired: remove its data and close the chat
        if (elapsedSeconds >= sessionDuration) {
            dbManager.getTagDao().delete(targetId);
            dbManager.getGroupDao().deleteSession(targetId, 1);
            dbManager.getChatDao().deleteMessages(targetId, 1);
            sendBroadcast(new Intent("net.evdenex.im.msgservice.unreadcount"));
            finish();
            return;
        }
        isTempSession = true;
        tempName = c.getTempName();
        CountDownCircleView countDownView = chatView.getCountDownView();
        countDownView.setMaxValue(sessionDuration);
        countDownView.setCurrentValue(elapsedSeconds);
        countDownView.start((sessionDuration - elapsedSeconds) * 1000, new CountDownCircleView.OnCountDownListener() {
            @Override
            public void onCancel() {
                countDownView.setVisibility(8);
                FriendChatActivity.getChatView(FriendChatActivity.this).getAddBlacklistView().setVisibility(8);
            }

            @Override
            public void onFinish() {
                countDownView.setVisibility(8);
                FriendChatActivity.getChatView(FriendChatActivity.this).getAddBlacklistView().setVisibility(8);
            }
        });
        countDownView.setVisibility(0);
        chatView.getAddBlacklistView().setOnClickListener(view -> onCancelClick2(view));
        chatView.getAddBlacklistView().setVisibility(0);
    }

    public final void scrollToUnread(int n, View goUnread) {
        try {
            goUnread.setVisibility(8);
            // Assumes the unread messages are the last ones: 50 items and 5 unread scroll to
            // position 45. Above 100 unread it jumps instead of animating through every row.
            if (unreadCount < 100) {
                chatView.getMessageListView().smoothScrollToPosition(n - unreadCount);
            } else {
                chatView.getMessageListView().scrollToPosition(n - unreadCount);
            }
            // Cleared after scrolling so the button is not shown again for the same messages.
            unreadCount = 0;
        } catch (Exception e) {
            Logger3.log(e.toString());
        }
    }

    public final void addReceivedMessage(String sessionId, int fromType) {
        EvdenexMsgBean u = dbManager.getChatDao().findMessage(targetId, sessionId);
        if (u == null) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        String formatTime = formatTime(currentTimeMillis);
        if (lastMessageTime != 0L && (currentTimeMillis - lastMessageTime) / 60000L < 3L) {
            formatTime = "";
        }
        // Unlike a status update, every added message restarts the three-minute label window.
        lastMessageTime = currentTimeMillis;
        MessageBean messageBean = new MessageBean(u.getText(), u.getMessagetype());
        // fromType 5 is shown as the user's own message and marked sent at once; anything else is
        // shown as coming from the friend.
        if (fromType == 5) {
            messageBean.setUserInfo(new UserBean(account.getUidLong(), account.getNickName(), account.getIcon()));
            messageBean.setMessageStatus(IMessage.MessageStatus.SEND_SUCCEED);
        } else {
            messageBean.setUserInfo(new UserBean(friendUser.getUid(), friendUser.getName(), friendUser.getIcon()));
        }
        messageBean.setTimeString(formatTime);
        messageBean.setOffline(u.isOffline());
        messageBean.setSessionId(u.getSessionid());
        messageBean.setTargetType(u.getTargettype());
        messageBean.setMediaFilePath(u.getMediaFilePath());
        messageBean.setSnapchat(u.isSnapchat());
        msgAdapter.updateOrAddMessage(messageBean.getSessionId(), messageBean, isLastItemVisible());
        // Types 3 and 7 are always indexed; types 4 and 8 only when they are not snapchat. The
        // first pair is indexed under kind 1, the second under kind 2.
        if ((u.getMessagetype() == 4 && !messageBean.isSnapchat()) || u.getMessagetype() == 3) {
            mediaSessionIds.add(messageBean.getSessionId());
            mediaItems.add(new IndexableEntity(1, messageBean.getText(), messageBean.getSessionId()));
        }
        if ((u.getMessagetype() == 8 && !messageBean.isSnapchat()) || u.getMessagetype() == 7) {
            mediaSessionIds.add(messageBean.getSessionId());
            mediaItems.add(new IndexableEntity(2, messageBean.getText(), messageBean.getSessionId()));
        }
        newMessageCount++;
        // A read receipt goes out only when reporting is on and the message is not snapchat.
        if (reportReadEnabled && !messageBean.isSnapchat()) {
            MessageSender.sendReviewedFlag(targetId, sessionId);
        }
    }

    public final void updateGoUnreadButton() {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) msgAdapter.getLayoutManager();
        int itemCount = linearLayoutManager.getItemCount();
        int findFirstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
        // Shows the button only when the unread messages reach above the first visible row. For
        // example, 50 items with row 40 first visible leaves 10 rows to the end, so 12 unread
        // shows it and 8 hides it. -1 means nothing is laid out yet.
        if (findFirstVisibleItemPosition > -1 && unreadCount > itemCount - findFirstVisibleItemPosition) {
            chatView.getGoUnread().setText(getResources().getString(R.string.msg_go_unread_msg, Integer.valueOf(unreadCount)));
            chatView.getGoUnread().setVisibility(0);
            // itemCount is captured now, so the jump target is based on the list size when the
            // button was set up.
            chatView.getGoUnread().setOnClickListener(view -> scrollToUnread(itemCount, view));
        } else {
            chatView.getGoUnread().setVisibility(8);
        }
    }

    public final void showVolumePopup() {
        int width = getWindow().getDecorView().getWidth();
        View inflate = View.inflate(this, R.layout.popup_item_volume_control, null);
        autoPlaySwitch = (SwitchCompat) inflate.findViewById(R.id.sw_auto_play);
        // The switch is checked when the message tip is not set, so its meaning is inverted
        // against the flag.
        autoPlaySwitch.setChecked(!friendInfo.isMsgTipSet());
        autoPlaySwitch.setOnCheckedChangeListener((compoundButton, z) -> onSwitchChanged(compoundButton, z));
        SeekBar seekBar = (SeekBar) inflate.findViewById(R.id.sb_volume);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar p0) {
                // Phone audio uses the music stream, otherwise the volume goes to the Bluetooth device
                if (FriendChatActivity.getNetWorkerService(FriendChatActivity.this).isUsingPhoneAudio()) {
                    try {
                        ((AudioManager) FriendChatActivity.this.getSystemService("audio"))
                                .setStreamVolume(3, p0.getProgress(), 0);
                    } catch (Exception e) {
                        Logger3.log(e.toString());
                    }
                } else {
                    Device primaryDevice = BluetoothService.getActiveInstance().getPrimaryDevice();
                    if (primaryDevice != null) {
                        BleManager.getInstance(FriendChatActivity.getActivityContext(FriendChatActivity.this))
                                .getDeviceController(primaryDevice.getDevAddr())
                                .sendCommand(5, (byte) 1, (byte) p0.getProgress());
                    }
                }
            }

            @Override
            public void onProgressChanged(SeekBar p0, int p1, boolean p2) {}

            @Override
            public void onStartTrackingTouch(SeekBar p0) {}
        });
        if (netService.isUsingPhoneAudio()) {
            try {
                AudioManager audioManager = (AudioManager) getSystemService("audio");
                int streamMaxVolume = audioManager.getStreamMaxVolume(3);
                int streamVolume = audioManager.getStreamVolume(3);
                seekBar.setMax(streamMaxVolume);
                seekBar.setProgress(streamVolume);
            } catch (Exception e) {
                Logger3.log(e.toString());
            }
        } else {
            Device primaryDevice = BluetoothService.getActiveInstance().getPrimaryDevice();
            int volume;
            if (primaryDevice != null) {
                volume = BleManager.getInstance(this.context).getDeviceController(primaryDevice.getDevAddr()).volume;
            } else {
                // -1 marks that no device is connected; together with any other negative reading
                // it makes the seek bar start at 10.
                volume = -1;
            }
            seekBar.setMax(15);
            seekBar.setProgress(volume < 0 ? 10 : volume);
        }
        // The popup is 90% of the window width and wraps its height. The 5% offset below centres
        // it: with a 1080 px window it is 972 px wide and shifted 54 px.
        volumePopup = new PopupWindow(inflate, (int) (0.9 * width), -2, true);
        // A transparent background together with outside touch lets a tap outside close the popup.
        volumePopup.setBackgroundDrawable(new ColorDrawable(0));
        volumePopup.setOutsideTouchable(true);
        if (VoicePlayerManager.getInstance().hasAnchorView()) {
            View anchorView = VoicePlayerManager.getInstance().getAnchorView();
            if (anchorView != null) {
                // Shown through post so it runs after the anchor view's pending layout work.
                anchorView.post(() -> showPopupMenu(anchorView, width));
            } else {
                volumePopup.showAsDropDown(chatView.getNavView(), (int) (width * 0.1 / 2.0), 40);
            }
        } else {
            volumePopup.showAsDropDown(chatView.getNavView(), (int) (width * 0.1 / 2.0), 40);
        }
    }

    public final void onExtraClick(View p0) {
        showExtraPanel();
    }

    public final void scrollToBottom() {
        chatView.getMessageListView().smoothScrollToPosition(msgAdapter.getItemCount());
    }

    public final void onMoreClick(View view) {
        showMoreMenu();
    }

    public final void onPlaceholder() {
    }

    public final void onOptionClick(View view) {
        showOptionsMenu();
    }

    public final void onNavClick(NavView.NavButton position) {
        if (position == NavView.NavButton.LeftBtnIcon) {
            getOnBackPressedDispatcher().onBackPressed();
        } else if (position == NavView.NavButton.RightBtnIcon) {
            FriendChatSetActivity.start((Activity) this.context, friendUser.getUid());
        }
    }

    public final void releasePlayer(MediaPlayer player) {
        mediaPlayer.release();
        mediaPlayer = null;
    }

    public final void markMessagesRead() {
        // Local messages are deleted and marked read only when history is not hidden.
        if (!shouldHideHistory()) {
            deleteLocalMessages();
            dbManager.getChatDao().markAllRead(targetId, 1);
        }
    }

    public final void requestRecordPermission(View p0) {
        // Request code 200 tells this request apart in the permission result; the camera and
        // storage request uses 201.
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.RECORD_AUDIO"}, 200);
    }

    @Override
    public void onActivityResultCompat(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. Request code 5 returns forward targets, 101 a location and 102
        // captured media.
        if (resultCode == -1) {
            if (requestCode != 5) {
                if (requestCode != 101) {
                    if (requestCode == 102) {
                        int intExtra = data.getIntExtra("mimeType", -1);
                        String originalOutput = data.getStringExtra("originalOutput");
                        String compressOutput = data.getStringExtra("compressOutput");
                        // Media is sent only when the type and both output paths are present.
                        if (intExtra != -1 && originalOutput != null && compressOutput != null) {
                            sendMediaMessage(originalOutput, compressOutput, intExtra);
                        }
                    }
                } else {
                    sendLocationMessage(data.getStringExtra("location"));
                }
            } else {
                Map map = (Map) data.getSerializableExtra("KEY_RESULT_DATA");
                // Maps target ids to values; targets with a null value are skipped.
                for (Long key : (Set<Long>) map.keySet()) {
                    Integer num = (Integer) map.get(key);
                    if (num == null) {
                        continue;
                    }
                    forwardMessage(key, num);
                }
                // The pending forward text is cleared and success reported only when at least one
                // target was returned.
                if (!map.entrySet().isEmpty()) {
                    forwardContent = "";
                    ToastUtil.show(this.context, R.string.str_forward_success_txt);
                }
            }
        }
    }

    public final void requestStoragePermission(View p0) {
        ActivityCompat.requestPermissions(this, AppUtils.getCameraStoragePermissions(), 201);
    }
}
