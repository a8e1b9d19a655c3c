package com.solrerel.voice.module.speaker.chat;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.HypertextLink;
import com.solrerel.voice.entity.MessageBean;
import com.solrerel.voice.entity.TempSessionInfo;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.account.management.AccountManagementActivity;
import com.solrerel.voice.module.main.DeviceListActivity;
import com.solrerel.voice.module.main.MapSOSActivity;
import com.solrerel.voice.module.speaker.friend.FriendInfoActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.util.MessageSender;
import com.solrerel.voice.view.ChatView;
import com.solrerel.voice.view.DialogIOSAlert;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import net.evdenex.imui.msglist.commons.models.IMessage;
import net.evdenex.imui.msglist.messages.MsgListAdapter;
import unnamed.ToastUtil;
import unnamed.VoiceMessagePlayer;
import unnamed.JsonMap;
import unnamed.ProximityScreenHelper;
import unnamed.SnapchatPreview;
import unnamed.AudioFocusUtil;
import unnamed.VoicePlayerManager;
import unnamed.PreviewMedia;
import unnamed.SessionCleaner;
import unnamed.TempSessionDao;
import unnamed.Logger3;
import unnamed.JsonUtil;
import unnamed.UserApi;

public class FriendChatActivity extends BaseSwipeBackActivity implements View.OnTouchListener {
    public MsgListAdapter msgListAdapter;
    public InputMethodManager inputMethodManager;
    public Window window;
    public ChatScrollListener scrollListener;
    public AccountBean account;
    public UserBean friendUser;
    public boolean loadingHistory;
    public boolean blackToFriend;
    public boolean hasMoreHistory;
    public int unreadCount;
    public boolean keyboardVisible;
    public boolean panelVisible;
    public String alias;
    public KProgressHUD progressHud;
    public boolean receivingVoice;
    public Timer mTimer;
    public int mCountDown;
    public long prevTargetType;
    public long prevId;
    public SensorManager sensorManager;
    public DBManager dbManager;
    public long selfUid;
    public long friendId;
    public SwitchCompat optionSwitch;
    public int mode;
    public String inputText;
    public VoiceMessagePlayer voicePlayer;
    public NetWorkerService netService;
    public ChatBroadcastReceiver messageReceiver;
    public ChatView chatView;
    public int position = 0;
    public final ArrayList messageList = new ArrayList<>();
    public final ArrayList selectedList = new ArrayList<>();
    public boolean initialized = false;
    public boolean handsetMode = false;

    private void stopProximitySensor() {
        handsetMode = false;
        // The speaker is restored only without a headset, so headset routing is left as it is.
        if (!AudioFocusUtil.isHeadsetOn(mContext)) {
            AudioFocusUtil.restoreSpeaker(this);
        }
        // Clearing sensorManager lets startProximitySensor register again later. The helper is
        // released only when a manager existed, so a second stop call only resets the mode and the
        // speaker.
        SensorManager manager = sensorManager;
        if (manager != null) {
            manager.unregisterListener(proximityListener);
            sensorManager = null;
            ProximityScreenHelper.release();
        }
    }

    private void registerMsgReceiver() {
        // This guard keeps repeated init calls from registering the same receiver twice.
        if (messageReceiver == null) {
            messageReceiver = new ChatBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("net.evdenex.im.msgservice.voice_start");
            filter.addAction("net.evdenex.im.msgservice.voice_end");
            filter.addAction("net.evdenex.im.msgservice.send_voice_end");
            filter.addAction("net.evdenex.im.msgservice.upfriendstate");
            filter.addAction("net.evdenex.im.msgservice.text_end");
            filter.addAction("net.evdenex.im.msgservice.cancelvoicerecord");
            filter.addAction("net.evdenex.im.update_msg_status");
            filter.addAction("net.evdenex.im.msgservice.sos.dialog");
            ContextCompat.registerReceiver(mContext, messageReceiver, filter, 2);
        }
    }

    private void unregisterMsgReceiver() {
        ChatBroadcastReceiver receiver = messageReceiver;
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    private void init() {
        selfUid = (account = EvdenexIMApp.getInstance().getCurrentAccount()).getUidLong();
        try {
            Uri data = getIntent().getData();
            if (data != null) {
                String url = data.toString();
                new StringBuilder().append("url scheme: ").append(url);
                String queryParameter = data.getQueryParameter("targetid");
                if (queryParameter != null) {
                    friendId = Long.parseLong(queryParameter);
                    // A non-friend opened from the mall link is kept as a temporary session
                    if (url.startsWith("solrerel://userinfo/jumptochatoraddfriend")
                            && !dbManager.getFriendDao().isFriend(friendId)) {
                        TempSessionDao sessionDao = dbManager.getTempSessionDao();
                        TempSessionInfo info = sessionDao.get(friendId);
                        // A missing session is created already tagged. An existing session that is
                        // not tagged is cleared first and then retagged. An already tagged session
                        // is left alone, but the friend request below is still sent every time.
                        if (info == null) {
                            TempSessionInfo newInfo = new TempSessionInfo();
                            newInfo.setUserId(friendId);
                            newInfo.setQrCodeId("from_mall");
                            sessionDao.save(newInfo);
                        } else if (!info.isFromMall()) {
                            SessionCleaner.getInstance().clear(friendId);
                            info.setQrCodeId("from_mall");
                            sessionDao.save(info);
                        }
                        UserApi.getInstance().requestFriend(friendId, 1, "10", new DefaultNetCallback(mContext, true) {
                            @Override
                            public void onFailure(int code, String message) {
                                super.onFailure(code, message);
                            }

                            @Override
                            public void onSuccess(int code, String message, String data, long time, String extra) {
                                super.onSuccess(code, message, data, time, extra);
                            }
                        });
                    }
                } else {
                    ToastUtil.show(mContext, "\u53c2\u6570\u9519\u8bef\uff0c\u8df3\u8f6c\u5931\u8d25");
                }
            }
        } catch (NumberFormatException e) {
            Logger3.log(e.toString());
            ToastUtil.show(mContext, "\u53c2\u6570\u9519\u8bef\uff0c\u8df3\u8f6c\u5931\u8d25");
        }
        // An intent extra overrides any target parsed from the URI. If the URI number fails to
        // parse, friendId stays 0 and the activity finishes below unless this extra supplies a
        // positive id.
        if (getIntent().hasExtra("KEY_USER_FRIEND_KEY")) {
            friendId = getIntent().getLongExtra("KEY_USER_FRIEND_KEY", 0L);
        }
        // This must run before any view or receiver setup so a chat without a valid friend never
        // binds the service or registers the receiver.
        if (friendId <= 0L) {
            finish();
            return;
        }
        prevTargetType = getIntent().getLongExtra("KEY_PREV_TARGET_TYPE_KEY", -1L);
        prevId = getIntent().getLongExtra("KEY_PREV_ID_KEY", -1L);
        inputMethodManager = (InputMethodManager) getSystemService("input_method");
        window = getWindow();
        (chatView = (ChatView) findViewById(com.solrerel.voice.R.id.chat_view)).init();
        chatView.getMessageListView().setShowSenderDisplayName(false);
        chatView.getMessageListView().setShowReceiverDisplayName(false);
        if (scrollListener == null) {
            scrollListener = new ChatScrollListener();
            chatView.getMessageListView().addOnScrollListener(scrollListener);
        }
        initMsgAdapter();
        registerMsgReceiver();
        // The first open binds the service, and the connection callback takes over. When the
        // service is already bound, the input view mirrors a connected device that is not
        // recording. The mic icon is reset unless the recording target pairs type 1 with this
        // friend.
        NetWorkerService service = netService;
        if (service == null) {
            bindService(new Intent(this, NetWorkerService.class), serviceConnection, 1);
        } else if (service.deviceConnected && !service.deviceRecording) {
            chatView.getChatInputView().setBleDeviceRecordVoice(true);
            long[] target = netService.recordingTarget;
            if (target[1] != 1L || target[0] != friendId) {
                chatView.getChatInputView()
                        .setRecordButtonImageResource(com.solrerel.voice.R.drawable.aurora_recordvoice_record_mic_nor);
            }
        }
        loadFriendInfo();
        initInputView();
        initListeners();
        refreshInputState();
        loadHistory();
    }

    private void startProximitySensor() {
        // Handset switching runs only when the user preference is on and no headset is plugged in.
        if (!AppPrefs.getInstance().getBoolean("keyAutoSwitchHandsetMode")) {
            return;
        }
        if (AudioFocusUtil.isHeadsetOn(mContext)) {
            return;
        }
        // A non-null sensorManager marks the listener as registered, so repeat calls do not
        // register twice. It stays set even when the device has no proximity sensor, so no retry
        // happens until stopProximitySensor clears it.
        if (sensorManager == null) {
            Sensor defaultSensor = (sensorManager = (SensorManager) getSystemService("sensor")).getDefaultSensor(8);
            if (defaultSensor != null) {
                sensorManager.registerListener(proximityListener, defaultSensor, 3);
            }
        }
    }

    /**
     * Callers may be off the main thread, so the state change is posted to the UI thread.
     */
    private void postOnlineState(boolean state) {
        FriendChatActivity activity = this;
        runOnUiThread(() -> activity.applyOnlineState(state));
    }

    /**
     * Returns false only when the voice player is busy; every other click is consumed. Open input
     * is reset first, even for clicks that end up doing nothing.
     */
    public final boolean onMessageClick(MessageBean bean) {
        resetInput(true);
        int type = bean.getType();
        boolean received = false;
        switch (type) {
            case 4:
            case 8:
                // Only snapchat media with extras opens the timed preview; plain images and videos
                // do nothing here. The preview resumes from the stored remaining time.
                if (bean.isSnapchat()) {
                    HashMap<String, Object> extras = bean.getExtras();
                    if (extras != null) {
                        ImageView view = (ImageView) extras.get("picture_view");
                        int remainingTime = (Integer) extras.get("picture_preview_time_remaining");
                        String sessionId = (String) extras.get("session_id");
                        int mimeType = (Integer) extras.get("mime_type");
                        SnapchatPreview.show(mContext, view, bean, new PreviewMedia(mimeType, bean.getText(), sessionId), 5, remainingTime);
                    }
                }
                break;
            case 5:
            case 6:
            case 18:
            case 19:
                {
                    if (VoicePlayerManager.getInstance().isBusy()) {
                        return false;
                    }
                    int msgType = bean.getType();
                    IMessage.MessageType receiveVoice = IMessage.MessageType.RECEIVE_VOICE;
                    if (msgType == receiveVoice.ordinal() || bean.getType() == IMessage.MessageType.RECEIVE_VOICE_MAIL.ordinal()) {
                        IMessage.MessageStatus messageStatus = bean.getMessageStatus();
                        IMessage.MessageStatus status = IMessage.MessageStatus.RECEIVE_LISTENED;
                        // The listened status is written before playback, and only once per
                        // message. The sender is notified only for voice mail, offline or snapchat
                        // voice messages.
                        if (messageStatus != status) {
                            dbManager.getMessageDao().updateStatus(bean.getSessionId(), status.ordinal());
                            if (bean.getType() == IMessage.MessageType.RECEIVE_VOICE_MAIL.ordinal() || bean.isOffline()
                                    || bean.isSnapchat()) {
                                MessageSender.reportListened(friendId, bean.getSessionId());
                            }
                        }
                    }
                    // The player is told the message is received only for the two receive voice
                    // types; sent voice plays with false.
                    boolean receivedVoice = bean.getType() == receiveVoice.ordinal()
                            || bean.getType() == IMessage.MessageType.RECEIVE_VOICE_MAIL.ordinal() ? true : received;
                    // The adapter's current id is set before playback starts, so the list can mark
                    // the playing item.
                    msgListAdapter.setCurPlayVoiceMsgId(bean.getSessionId());
                    playVoice(bean, receivedVoice);
                    break;
                }
            case 9:
            case 10:
                LocationActivity.Companion.start(this, bean.getText());
                break;
            case 16:
            case 17:
                try {
                    // A card that fails to parse is only logged and opens nothing.
                    JsonMap json = JsonUtil.parseObject(bean.getText());
                    FriendInfoActivity.start((Activity) mContext, json.getString("nmIdStr"), json.getLongValue("idStr"));
                    break;
                } catch (Exception e) {
                    Logger3.log(e.toString());
                    break;
                }
            case 21:
                {
                    String text = bean.getText();
                    text.hashCode();
                    switch (text) {
                        case "1":
                            WebActivity.Companion.openDefault(mContext);
                            break;
                        // Options "2" and "3" close this chat after starting the next screen.
                        // Option "1" keeps the chat on the back stack, and unknown values do
                        // nothing.
                        case "2":
                            DeviceListActivity.start((Activity) mContext, false);
                            finish();
                            break;
                        case "3":
                            AccountManagementActivity.Companion.start((Activity) mContext);
                            finish();
                            break;
                        default:
                            break;
                    }
                    break;
                }
            case 22:
            case 23:
                try {
                    HypertextLink link = (HypertextLink) JsonUtil.toBean(bean.getText(), HypertextLink.class);
                    int linkType = link.getLinkType();
                    // Link types -100, -101 and -102 open the SOS map for this friend. Every other
                    // type opens its link in the web view, and a parse failure is only logged.
                    if (linkType != -100 && linkType != -101 && linkType != -102) {
                        WebActivity.Companion.open((Activity) mContext, link.getLink(), null);
                        break;
                    }
                    // SOS links open the map instead of a web page
                    MapSOSActivity.start((Activity) mContext, friendId);
                    break;
                } catch (Exception e) {
                    Logger3.log(e.toString());
                    break;
                }
            default:
                break;
        }
        return true;
    }

    /**
     * Cancel only dismisses the dialog. The positive button sends the user to the app settings
     * screen, where the microphone permission can be granted.
     */
    public final void showMicPermissionDialog() {
        FriendChatActivity activity = this;
        new DialogIOSAlert(this).setTitle(getString(com.solrerel.voice.R.string.str_request_permission_title_txt))
                .setMessage(getString(com.solrerel.voice.R.string.str_request_microphone_permission_txt))
                .setNegativeButton(getString(com.solrerel.voice.R.string.common_cancel), null)
                .setPositiveButton(getString(com.solrerel.voice.R.string.str_auto_run_go_setting_txt), view -> activity.openAppSettings(view)).show();
    }
}
