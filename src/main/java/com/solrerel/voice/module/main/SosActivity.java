/*
 * Drives the SOS screen: the account's SOS switch, the chosen SOS contacts, an alarm toggle, an
 * early-warning toggle, auto-answer and a short note, with button images kept in step with stored
 * preferences and broadcasts. Starting an early warning first gets a GPS fix through
 * LocationHelper. Then, on the IO executor, it sends each contact an EarlySOSState message, stores
 * its session id under "sosLocationMsgSessionId:<id>", saves a local record and switches connected
 * devices to warning mode. Stopping sends close messages for the stored session ids. State is
 * shared through AppPrefs, the saved account and the pending-lookup fields, and refreshSosState
 * re-reads it on resume, after the account loads and on broadcasts.
 */
package com.solrerel.voice.module.main;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseActivity;
import com.solrerel.voice.databinding.DialogItemSelectIntervalBinding;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.Device;
import com.solrerel.voice.entity.DeviceBindMsgBean;
import com.solrerel.voice.entity.Location;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.main.view.SlidingDrawer;
import com.solrerel.voice.module.sos.GraphicEditingActivity;
import com.solrerel.voice.module.sos.SosSelectFriendActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.network.LocationHelper;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.network.Payload;
import com.solrerel.voice.service.BluetoothService;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.util.AppUtils;
import com.solrerel.voice.util.CommonUtils;
import com.solrerel.voice.util.MessageSender;
import com.solrerel.voice.util.PreferencesUtils;
import com.solrerel.voice.view.DialogIOSAlert;
import com.solrerel.voice.view.NavView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.evdenex.app.telphone.core.BleManager;
import unnamed.AccountApi;
import unnamed.AppExecutors;
import unnamed.BleController;
import unnamed.DeviceHelper;
import unnamed.GpsUtil;
import unnamed.HttpHelper;
import unnamed.JsonConverter;
import unnamed.JsonUtil;
import unnamed.Logger3;
import unnamed.SessionIdGenerator;
import unnamed.SosAudioRecorder;
import unnamed.SosRequestManager;
import unnamed.ToastUtil;

public class SosActivity extends BaseActivity {
    /**
     * Maps the checked radio button to minutes stored under "keySosAlarmInterval": rb_10 gives 2,
     * rb_30 gives 5, rb_60 gives 10, and no selection falls back to 5, which is also the default
     * that showAlarmIntervalDialog reads. The ids keep their layout names while their labels are
     * set to 2, 5 and 10 minutes.
     */
    private static void saveAlarmInterval(DialogItemSelectIntervalBinding binding, View v) {
        int checkedRadioButtonId = binding.radioGroup.getCheckedRadioButtonId();
        int alarmInterval;
        if (checkedRadioButtonId == R.id.rb_10) {
            alarmInterval = 2;
        } else if (checkedRadioButtonId == R.id.rb_30) {
            alarmInterval = 5;
        } else if (checkedRadioButtonId == R.id.rb_60) {
            alarmInterval = 10;
        } else {
            alarmInterval = 5;
        }
        AppPrefs.getCurrentUserPrefs().putInt("keySosAlarmInterval", alarmInterval);
    }

    /**
     * Plain start from an existing activity. launchNewTask adds FLAG_ACTIVITY_NEW_TASK because
     * Android requires it when a non-activity context starts an activity.
     */
    public static void launch(Activity context) {
        Intent starter = new Intent(context, SosActivity.class);
        context.startActivity(starter);
    }

    public static void launchNewTask(Context context) {
        Intent starter = new Intent(context, SosActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    /**
     * netWorkerService is non-null only while bound. onDestroy relies on serviceBound to decide
     * whether to unbind.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast to NetWorkerService.LocalBinder only holds because the service is bound
            // inside this process.
            netWorkerService = ((NetWorkerService.LocalBinder) iBinder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            netWorkerService = null;
        }
    };

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Shows the live length against 20, so seven characters read "7/20". This listener
            // only displays the count and does not cut the text.
            noteLengthText.setText(String.format(Locale.getDefault(), "%d/20", s.length()));
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextView contactText;
    private LinearLayout contactLayout;
    private ImageView switchButton;
    private ImageView callIcon;

    private ImageView alarmButton;
    private ImageView earlyWarningButton;
    private ImageView warningPictureButton;
    /**
     * Package-private so that SensitiveWordCheckCallback can lock the editor and hide the counter
     * after a note passes the check.
     */
    EditText noteEdit;
    TextView noteLengthText;
    private LocationHelper locationHelper;
    private KProgressHUD progressHud;
    private DBManager dbManager;
    private SosStateReceiver stateReceiver;
    /**
     * Set by startLocationLookup and cleared on the first successful fix, so one lookup sends at
     * most one batch to pendingContacts even if the helper reports more fixes.
     */
    private boolean waitingForLocation;
    /**
     * Raw list of contact uids, each a Long, to warn once the fix arrives. Each new lookup
     * replaces it.
     */
    private List pendingContacts;
    private NetWorkerService netWorkerService;
    private boolean serviceBound;

    private LinearLayout autoAnswerLayout;

    private TextView callText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_sos);
        setHideKeyboardOnTouch(true);
        // Must exist before refreshSosState runs from onResume or from the account callback,
        // because contact names are resolved through it.
        dbManager = new DBManager(mContext);
        initViews();
        // Registered here and removed in onDestroy. It redraws state when contacts or the SOS
        // alarm or early-warning state change elsewhere.
        registerMsgReceiver();
        Intent serviceIntent = new Intent(this, NetWorkerService.class);
        serviceBound = bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);

        // Fetches the account from the server and saves it before redrawing, so the switch shows
        // server state. Until the reply arrives, onResume has drawn the cached account.
        loadAccountInfo();
        // Asks for the required permissions plus RECORD_AUDIO. Declining the explanation dialog
        // closes the screen.
        requestPermissionsIfNeeded();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.noteEdit != null) {
            // Removing the watcher stops later text changes from writing into noteLengthText after
            // the screen is gone.
            this.noteEdit.removeTextChangedListener(this.textWatcher);
        }
        unregisterMsgReceiver();
        if (locationHelper != null) {
            // Releases the location client and drops the reference, so it is not touched again
            // after destruction.
            locationHelper.destroyClient();
            locationHelper = null;
        }
        // Unbinds whenever bindService succeeded.
        if (serviceBound) {
            serviceBound = false;
            unbindService(serviceConnection);
        }
    }

    /**
     * Saves the parsed account only when parsing succeeded, but redraws either way, so an
     * unreadable reply leaves the previously saved account on display.
     */
    private void loadAccountInfo() {
        AccountApi.getInstance().getAccount(EvdenexIMApp.getInstance().token,
                new DefaultNetCallback(SosActivity.this.mContext) {
                    @Override
                    public void onBusinessResult(int resultCode, String msg, String error_code, long nonce, String json) {
                        AccountBean ab = JsonUtil.fromJson(json, AccountBean.class);
                        if (ab != null) {
                            EvdenexIMApp.getInstance().saveAccount(ab);
                        }
                        refreshSosState();
                    }

                });
    }

    /**
     * Listens for contact changes and for alarm or early-warning state changes sent by other
     * components. The addcontact action is in the filter but reaches the receiver's default branch
     * and changes nothing. It is registered as exported, so senders outside this app can reach it.
     */
    private void registerMsgReceiver() {
        stateReceiver = new SosStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("net.evdenex.im.msgservice.addcontact");
        filter.addAction("net.evdenex.im.msgservice.upcontact");
        filter.addAction("com.solrerel.voice.ACTION_UPDATE_SOS_ALARM_STATE");
        filter.addAction("com.solrerel.voice.ACTION_UPDATE_SOS_EARLY_WARNING_STATE");
        ContextCompat.registerReceiver(this.mContext, stateReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
    }

    private void unregisterMsgReceiver() {
        if (stateReceiver != null) {
            unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
    }

    private void requestPermissionsIfNeeded() {
        // Copies the required list into an array one element longer and puts RECORD_AUDIO in the
        // last slot, so three required permissions become four.
        String[] permissions = AppUtils.getRequiredPermissions();
        permissions = Arrays.copyOf(permissions, permissions.length + 1);
        permissions[permissions.length - 1] = Manifest.permission.RECORD_AUDIO;
        final String[] finalPermissions = permissions;
        // When every permission is already granted nothing is shown. Otherwise an explanation
        // dialog comes before the system request, and its Cancel button finishes the activity.
        if (AppUtils.hasPermissions(finalPermissions)) {
            return;
        }
        new DialogIOSAlert(this.mContext)
                .setTitleText(getString(R.string.str_request_permission_title_txt))
                .setMessageText(getString(R.string.sos_request_permission_tips))
                .setNegativeButton(getString(R.string.common_cancel),
                        this::onCancelPermissionClick)
                .setPositiveButton(getString(R.string.common_confirm),
                        v -> requestRecordAudioPermission(finalPermissions, v))
                .showDialog();
    }


    /**
     * Not cancelable, so the user must pick a button. The negative button has no listener and only
     * closes the dialog, while the positive button opens the system location settings.
     */
    private void showLocationDisabledDialog() {
        new DialogIOSAlert(this.mContext)
                .setTitleText(getString(R.string.str_warm_prompt_txt))
                .setMessageText(getString(R.string.str_open_sos_gps_tip_txt))
                .setCancelable(false)
                .setNegativeButtonTextColor(Color.LTGRAY)
                .setPositiveButtonTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark))
                .setNegativeButton(getString(R.string.str_dont_open_txt),
                        null)
                .setPositiveButton(getString(R.string.str_open_txt),
                        this::openLocationSettings)
                .showDialog();
    }

    /**
     * Cancelling the spinner only stops the location helper. waitingForLocation and
     * pendingContacts are left as they are.
     */
    private void showLocatingDialog() {
        this.progressHud = KProgressHUD.create(this.mContext)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.str_is_located_txt))
                .setOverlay()
                .setCancellable(this::onLocationDialogDismiss)
                .setAnimationSpeed(2)
                .show();
    }

    /**
     * Joins the names of stored SOS contacts with the "、" separator and skips uids missing from
     * the local user table, so three ids with one unknown give "A、B". When none resolve, a
     * placeholder string is shown. Each stored id must be a Long, or the cast fails.
     */
    private void updateContactNames() {
        List contacts = CommonUtils.getSosContacts(this.mContext);
        StringBuilder builder = new StringBuilder();
        for (Object contactId : contacts) {
            long id = (long) contactId;
            UserBean user = this.dbManager.getSessionDao().findUserByUid(id);
            if (user == null) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append("、");
            }
            builder.append(user.getName());
        }
        if (TextUtils.isEmpty(builder)) {
            this.contactText.setText(R.string.main_sos_sosusername_key);
        } else {
            this.contactText.setText(builder);
        }
    }


    /**
     * Redraws every state-driven control from stored data. The switch image and the contact row
     * follow the account's SOS flag, the alarm button follows "sosAlarmState", and the
     * early-warning and picture buttons follow whether any SOS session id is stored. It writes no
     * state, so it can be called as often as needed.
     */
    public void refreshSosState() {
        boolean sosOpen = EvdenexIMApp.getInstance().getAccountOrDefault().isSosOpened();
        this.switchButton.setImageResource(sosOpen ? R.drawable.btn_close_sos : R.drawable.btn_open_sos);
        this.contactLayout.setVisibility(sosOpen ? View.VISIBLE : View.GONE);
        updateContactNames();


        updateAutoAnswerUi(sosOpen);

        boolean isAlarming = AppPrefs.getCurrentUserPrefs().getBoolean("sosAlarmState");
        alarmButton.setImageResource(isAlarming ? R.drawable.sel_btn_sos_alarm_stop : R.drawable.sel_btn_sos_alarm);

        boolean hasSession = CommonUtils.hasSosSession(this.mContext);
        if (hasSession) {
            this.earlyWarningButton.setImageResource(R.drawable.sel_btn_stop_early_warning);
            warningPictureButton.setVisibility(View.VISIBLE);
        } else {
            this.earlyWarningButton.setImageResource(R.drawable.sel_btn_start_early_warning);
            warningPictureButton.setVisibility(View.GONE);
        }
    }


    public void initViews() {
        SlidingDrawer slidingDrawer = findViewById(R.id.slidingDrawer);
        NavView navView = findViewById(R.id.NavView);
        setBadgeView(navView.getUnreadTip());
        navView.setOnNavListener(action -> onNavAction(slidingDrawer, action));


        // One listener serves all click targets and tells them apart by view id.
        final SosClickListener listener = new SosClickListener();

        switchButton = findViewById(R.id.iv_sos_switch);
        switchButton.setOnClickListener(listener);

        contactLayout = findViewById(R.id.ll_sos_contact);
        contactLayout.setOnClickListener(listener);

        contactText = findViewById(R.id.tv_sos_contact);

        // 初始化 Android 8.0 及以上版本才显示的布局
        autoAnswerLayout = findViewById(R.id.ll_sos_auto_answer);
        autoAnswerLayout.setOnClickListener(listener);

        callIcon = findViewById(R.id.iv_call);
        callText = findViewById(R.id.tv_call);

        alarmButton = findViewById(R.id.iv_sos_alarm);
        alarmButton.setOnClickListener(listener);

        earlyWarningButton = findViewById(R.id.iv_sos_early_warning);
        earlyWarningButton.setOnClickListener(listener);

        warningPictureButton = findViewById(R.id.iv_warning_picture);
        warningPictureButton.setOnClickListener(listener);

        noteLengthText = findViewById(R.id.tv_sos_note_length);
        noteEdit = findViewById(R.id.et_sos_note);
        // The note starts read-only. The edit button enables it, and a successful save disables it
        // again.
        noteEdit.setEnabled(false);
        noteEdit.addTextChangedListener(textWatcher);
        // The saved note is set after the watcher is added, so the counter shows its length at
        // once.
        noteEdit.setText(AppPrefs.getCurrentUserPrefs().getString("sosAlarmNote"));

        ImageView editButton = findViewById(R.id.iv_sos_note_edit);
        ImageView commitButton = findViewById(R.id.iv_sos_note_commit);
        editButton.setOnClickListener(v -> onEditNoteClick(editButton, commitButton, v));
        commitButton.setOnClickListener(v -> onSaveNoteClick(commitButton, editButton, v));
    }

    private void onNavAction(SlidingDrawer slidingDrawer, NavView.NavButton action) {
        // The left nav icon opens the drawer and the right icon opens the alarm interval picker.
        if (action == NavView.NavButton.LeftBtnIcon) {
            slidingDrawer.openDrawer(Gravity.START);
        } else if (action == NavView.NavButton.RightBtnIcon) {
            this.showAlarmIntervalDialog();
        }
    }

    /**
     * Switches the note to edit mode: it enables and selects the text, swaps the edit button for
     * the commit button, shows the counter and opens the keyboard.
     */
    private void onEditNoteClick(ImageView editButton, ImageView commitButton, View v) {
        this.noteEdit.setEnabled(true);
        this.noteEdit.selectAll();
        editButton.setVisibility(View.GONE);
        this.noteLengthText.setVisibility(View.VISIBLE);
        commitButton.setVisibility(View.VISIBLE);
        CommonUtils.showKeyboard(this.noteEdit);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResultCompat(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the contact picker started from the contact row.
        if (resultCode == RESULT_OK && requestCode == 1) {
            // Both lists hold contact uids, and either extra may be absent.
            ArrayList<Long> addList = (ArrayList) data.getSerializableExtra("addSosContacts");
            ArrayList<Long> removeList = (ArrayList) data.getSerializableExtra("removeSosContacts");
            // Removed contacts get a close-warning message. Added contacts get a fresh location
            // and an open-warning message. While a remaining contact still has a warning, the
            // devices stay in the warning state.
            if (removeList != null && !removeList.isEmpty()) {
                if (CommonUtils.hasSosSession(this.mContext)) {
                    AppExecutors.getInstance().ioExecutor().execute(() -> sendCloseWarningMessages(removeList));
                } else {
                    this.stopEarlyWarning(removeList);
                }
            }
            if (addList != null && !addList.isEmpty()) {
                // Added contacts need a new fix. pendingContacts is replaced, so only this added
                // list is warned.
                showLocatingDialog();
                startLocationLookup(addList);
            }
        } else if (requestCode == 257) {
            requestPermissionsIfNeeded();
        }

    }

    /**
     * An empty trimmed note is stored at once with no server call. Any other text is stored only
     * after SensitiveWordCheckCallback sees a passing check. Leading and trailing spaces are
     * dropped in both cases.
     */
    private void onSaveNoteClick(ImageView commitButton, ImageView editButton, View v) {
        final String error = noteEdit.getText().toString().trim();
        if (TextUtils.isEmpty(error)) {
            AppPrefs.getCurrentUserPrefs().putString("sosAlarmNote", error);
            noteEdit.setEnabled(false);
            noteLengthText.setVisibility(View.GONE);
            commitButton.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
        } else {
            final String URL = "https://apistore.example/sw/isContains";
            // Posts the note with a progress indicator and hands over both buttons, so the
            // callback can restore read mode itself.
            HttpHelper.getInstance2().postWithAppCode(URL, error, new SensitiveWordCheckCallback(this, mContext, true, error, commitButton, editButton));
        }
    }

    private void onLocationResult(int errCode, String errInfo, double lng, double lat, String addr, String locTime) {
        // errCode 0 means a fix. Updates stop at once, so one request yields one fix. The stored
        // time is the device's current time, not locTime.
        if (errCode == 0) {
            if (locationHelper != null) {
                locationHelper.stopLocation();
            }
            Location location = new Location();
            location.setLatitude(lat);
            location.setLongitude(lng);
            location.setLocationTime(System.currentTimeMillis());
            location.setAddress(addr);
            // Sends only while a lookup is pending, and clears the flag first. A failure logs and
            // toasts without stopping updates, so a later fix can still send.
            if (waitingForLocation) {
                waitingForLocation = false;
                startLocationSend(location, pendingContacts);
            }
        } else {
            Logger3.error("location Error, ErrCode:" + errCode + ", errInfo:" + errInfo);
            ToastUtil.show(this.mContext, R.string.str_location_fail);
        }
    }

    private void onCancelPermissionClick(View v) {
        // Declining the permission explanation closes the SOS screen, because it is not used
        // without those permissions.
        finish();
    }

    private void requestRecordAudioPermission(String[] permissions, View v) {
        // Requests the whole array, not only RECORD_AUDIO, under PERMISSION_CODE_RECORD_AUDIO.
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_CODE_RECORD_AUDIO);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Auto-answer is turned on only when ANSWER_PHONE_CALLS was granted. Otherwise a toast
        // explains why the phone permission is needed.
        if (requestCode == PERMISSION_CODE_ANSWER_PHONE_CALLS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppPrefs.getCurrentUserPrefs().putBoolean("sosAutoAnswer", true);
            } else {
                ToastUtil.show(this.mContext, R.string.str_request_phone_permission_txt);
            }
        } else if (requestCode == PERMISSION_CODE_RECORD_AUDIO) {
            // Finds the first denied permission, so grants of [GRANTED, DENIED] point to
            // permissions[1]. An empty result, which Android returns when the request is
            // interrupted, also counts as denied, and the empty permission string then leads to
            // the generic rationale.
            boolean hasPermission = false;
            String permission = "";
            if (grantResults.length > 0) {
                hasPermission = true;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        hasPermission = false;
                        permission = permissions[i];
                        break;
                    }
                }
            }
            if (!hasPermission) {
                showPermissionRationale(permission);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on each return, picking up changes made while another screen was on top.
        refreshSosState();
    }

    private void resetEarlyWarningButton() {
        // Runs through runOnUiThread when the last session is closed from the IO thread.
        this.earlyWarningButton.setImageResource(R.drawable.sel_btn_start_early_warning);
        warningPictureButton.setVisibility(View.GONE);
    }


    /**
     * Confirm opens GraphicEditingActivity. The picture button that leads here is shown only while
     * a session is stored.
     */
    private void showSendMessageDialog() {
        new DialogIOSAlert(this.mContext)
                .setTitleText(getString(R.string.str_send_message_to_sos_contacts))
                .setMessageText(getString(R.string.str_send_message_to_sos_contacts_content))
                .setCancelable(false)
                .setNegativeButtonTextColor(Color.LTGRAY)
                .setPositiveButtonTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark))
                .setNegativeButton(getString(R.string.common_cancel), null)
                .setPositiveButton(getString(R.string.common_confirm),
                        this::onOpenEditorClick)
                .showDialog();
    }

    private void showAlarmIntervalDialog() {
        DialogItemSelectIntervalBinding binding = DialogItemSelectIntervalBinding.inflate(getLayoutInflater());
        binding.rb10.setText(R.string.str_2_minutes);
        binding.rb30.setText(R.string.str_5_minutes);
        binding.rb60.setText(R.string.str_10_minutes);
        try {
            // Preselects the stored interval: 2 checks rb_10, 10 checks rb_60, and 5 or any other
            // value checks rb_30. An exception here is swallowed and leaves the layout's own
            // selection.
            int alarmInterval = AppPrefs.getCurrentUserPrefs().getIntOr("keySosAlarmInterval", 5);
            int checkedRadioId = R.id.rb_30;
            if (alarmInterval == 2) {
                checkedRadioId = R.id.rb_10;
            } else if (alarmInterval == 10) {
                checkedRadioId = R.id.rb_60;
            }
            binding.radioGroup.check(checkedRadioId);
        } catch (Exception ignored) {

        }
        new DialogIOSAlert(this.mContext)
                .setTitleText(getString(R.string.str_set_sos_alarm_interval))
                .setCustomContentView(binding.getRoot())
                .setPositiveButton(getString(R.string.common_confirm),
                        v -> SosActivity.saveAlarmInterval(binding, v))
                .showDialog();
    }

    /**
     * Confirming looks up a fix and then warns every stored SOS contact.
     */
    private void showEarlyWarningDialog() {
        new DialogIOSAlert(this.mContext)
                .setTitleText(getString(R.string.str_warm_prompt_txt))
                .setMessageText(getString(R.string.str_open_sos_warning_tip_txt))
                .setCancelable(false)
                .setNegativeButtonTextColor(Color.LTGRAY)
                .setPositiveButtonTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark))
                .setNegativeButton(getString(R.string.str_dont_open_txt),
                        null)
                .setPositiveButton(getString(R.string.str_open_txt),
                        this::onRetryContactsClick)
                .showDialog();
    }

    /**
     * Needs SOS switched on and at least one contact. With a session stored it stops the warning
     * for all contacts. Otherwise GPS must be on before the confirmation dialog appears.
     */
    private void onEarlyWarningToggle() {
        if (!EvdenexIMApp.getInstance().getAccountOrDefault().isSosOpened()) {
            ToastUtil.show(this.mContext, R.string.str_please_connect_device_txt2);
        } else if (!CommonUtils.getSosContacts(this.mContext).isEmpty()) {
            boolean hasSession = CommonUtils.hasSosSession(this.mContext);
            if (hasSession) {
                stopEarlyWarning(CommonUtils.getSosContacts(this.mContext));
            } else if (!GpsUtil.isGpsEnabled(this.mContext)) {
                showLocationDisabledDialog();
            } else {
                showEarlyWarningDialog();
            }
        } else {
            ToastUtil.show(this.mContext, R.string.str_no_sos_contact_tips);
        }
    }


    /**
     * Sends the new switch value, 1 for on and 0 for off, to the server. In onBusinessResult it
     * mirrors the value in the saved account and redraws.
     */
    private void setSosSetting(final int setting) {
        SosRequestManager.getInstance().updateSosSet(mContext, null, setting,
                new DefaultNetCallback(this.mContext, true) {
                    @Override
                    public void onBusinessResult(int resultCode, String msg, String error_code, long nonce, String json) {
                        AccountBean ab = EvdenexIMApp.getInstance().getAccountOrDefault();
                        ab.setSosSet(setting);
                        EvdenexIMApp.getInstance().saveAccount(ab);
                        // The one-button SOS screen and the link service read the switch as "sosStatus".
                        PreferencesUtils.putBoolean(mContext, "sosStatus", setting == 1);
                        refreshSosState();
                        // Turning off also clears the alarm flag and sets its image again,
                        // broadcasts the alarm stop, and closes early warnings for all contacts.
                        if (setting == 0) {
                            AppPrefs.getCurrentUserPrefs().putBoolean("sosAlarmState", false);
                            alarmButton.setImageResource(R.drawable.sel_btn_sos_alarm);
                            sendBroadcast(new Intent("com.solrerel.voice.ACTION_STOP_SOS_ALARM"));
                            stopEarlyWarning(CommonUtils.getSosContacts(SosActivity.this.mContext));
                        }
                    }
                });
    }

    private void openLocationSettings(View v) {
        GpsUtil.openGpsSettings(this.mContext);
    }

    private void onLocationDialogDismiss(DialogInterface dialog) {
        if (this.locationHelper != null) {
            this.locationHelper.stopLocation();
        }
    }

    private void dismissLocatingDialog() {
        if (this.progressHud != null && this.progressHud.isShowing()) {
            this.progressHud.dismiss();
        }
    }

    private void startEarlyWarning() {
        // Starting means only switching SOS on. Warnings to contacts start separately from the
        // early-warning button.
        this.setSosSetting(1);
    }

    /**
     * Sets protocol-2 devices among the connected ones to brightness mode 30, where
     * sendOpenWarningMessages uses 120, and then syncs devices with false. The device work runs
     * even for a null or empty list; only the close messages are skipped.
     */
    private void stopEarlyWarning(final List<Long> contactIds) {
        BluetoothService service = BluetoothService.getActiveInstance();
        if (service != null) {
            for (Device device : service.connectedDevices.values()) {
                BleController controller = BleManager.getInstance(this.mContext).getOrCreateBleController(device.getDevAddr());
                if (controller.isProtocol2Device()) {
                    controller.setBrightnessMode(30);
                }
            }
        }
        DeviceHelper.syncDevicesAsync(false);
        if (contactIds == null || contactIds.isEmpty()) {
            return;
        }
        // Close messages run on the IO executor because they sleep between contacts.
        AppExecutors.getInstance().ioExecutor().execute(() -> sendCloseWarningMessages(contactIds));
    }


    private void onCloseClick(View v) {
        finish();
    }

    private void onOpenPermissionSettings(View v) {
        // 257 comes back through onActivityResultCompat and starts a fresh permission check.
        AppUtils.openAppSettings(this.mContext, 257);
    }

    private void onOpenEditorClick(View v) {
        GraphicEditingActivity.Companion.launch(this);
    }

    private void onRetryContactsClick(View v) {
        // The spinner shows until sendOpenWarningMessages finishes and calls
        // updateEarlyWarningState.
        showLocatingDialog();
        List contactIds = CommonUtils.getSosContacts(this.mContext);
        startLocationLookup(contactIds);
    }

    /**
     * Request codes matched in onRequestPermissionsResult.
     */
    private static final int PERMISSION_CODE_ANSWER_PHONE_CALLS = 3;
    private static final int PERMISSION_CODE_RECORD_AUDIO = 5;

    private void onCancelCallPermission(View v) {
        finish();
    }

    /**
     * The result comes back with code 3, which turns auto-answer on when granted.
     */
    private void requestAnswerPhonePermission(View v) {
        String[] permission = new String[]{Manifest.permission.ANSWER_PHONE_CALLS};
        ActivityCompat.requestPermissions(this, permission, PERMISSION_CODE_ANSWER_PHONE_CALLS);
    }

    /**
     * Auto-answer is offered only on Android 8.0 (API 26) and later, where ANSWER_PHONE_CALLS
     * exists, and the row is hidden while SOS is off. The local isAlarming holds the
     * "sosAutoAnswer" flag.
     */
    private void updateAutoAnswerUi(boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            autoAnswerLayout.setVisibility(show ? View.VISIBLE : View.GONE);
            boolean isAlarming = AppPrefs.getCurrentUserPrefs().getBoolean("sosAutoAnswer");
            callIcon.setImageResource(isAlarming ? R.drawable.ic_call_sel : R.drawable.ic_call_nor);
            callText.setTextColor(getColor(isAlarming ? R.color.secondColorPrimary : R.color.colorBlack_8A));
        } else {
            autoAnswerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Turning on needs ANSWER_PHONE_CALLS. Without it an explanation dialog comes first, and its
     * Cancel button closes the screen. Turning off needs no check. Below API 26 the click does
     * nothing.
     */
    private void toggleAutoAnswer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean isAutoAnswer = AppPrefs.getCurrentUserPrefs().getBoolean("sosAutoAnswer");
            if (!isAutoAnswer) {
                if (!AppUtils.hasPermission(Manifest.permission.ANSWER_PHONE_CALLS)) {
                    new DialogIOSAlert(this.mContext)
                            .setTitleText(getString(R.string.str_request_permission_title_txt))
                            .setMessageText(getString(R.string.answer_phone_call_request_permission_tips))
                            .setNegativeButton(getString(R.string.common_cancel),
                                    this::onCancelCallPermission)
                            .setPositiveButton(getString(R.string.common_confirm),
                                    this::requestAnswerPhonePermission)
                            .showDialog();
                } else {
                    AppPrefs.getCurrentUserPrefs().putBoolean("sosAutoAnswer", true);
                    callIcon.setImageResource(R.drawable.ic_call_sel);
                    callText.setTextColor(getColor(R.color.secondColorPrimary));
                }
            } else {
                AppPrefs.getCurrentUserPrefs().putBoolean("sosAutoAnswer", false);
                callIcon.setImageResource(R.drawable.ic_call_nor);
                callText.setTextColor(getColor(R.color.colorBlack_8A));
            }
        }
    }

    private void onSosSwitchToggle() {
        // Switching on needs GPS, while switching off needs no check.
        if (!EvdenexIMApp.getInstance().getAccountOrDefault().isSosOpened()) {
            if (GpsUtil.isGpsEnabled(this.mContext)) {
                startEarlyWarning();
            } else {
                showLocationDisabledDialog();
            }
        } else {
            setSosSetting(0);
        }
    }

    /**
     * Maps the first denied permission to a matching explanation, and all three location
     * permissions share one message. Cancel finishes the activity, and the other button opens app
     * settings with request code 257.
     */
    private void showPermissionRationale(String permission) {
        String rationale;
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
            case Manifest.permission.ACCESS_BACKGROUND_LOCATION:
                rationale = getString(R.string.str_request_location_permission_txt);
                break;
            case Manifest.permission.RECORD_AUDIO:
                rationale = getString(R.string.str_request_microphone_permission_txt);
                break;
            default:
                rationale = getString(R.string.str_request_permission_txt);
                break;
        }
        new DialogIOSAlert(this)
                .setTitleText(getString(R.string.str_request_permission_title_txt))
                .setMessageText(rationale)
                .setNegativeButton(getString(R.string.common_cancel),
                        this::onCloseClick)
                .setPositiveButton(getString(R.string.str_auto_run_go_setting_txt),
                        this::onOpenPermissionSettings)
                .showDialog();
    }

    /**
     * Runs on the IO executor. For each contact it reads the friendship, block and wifi flags from
     * the local user table, and a contact missing there counts as not a friend. Only friends who
     * are not blocked get the EarlySOSState message with the location as JSON, and their session
     * id is stored so the warning can be closed later. Every contact gets a local record whose
     * sosState is 0, -1 for a non-friend or -2 for a blocked contact.
     */
    private void sendOpenWarningMessages(List contactIds, Location location) {
        int sendCount = 0;
        for (int i = 0; i < contactIds.size(); i++) {
            boolean isUnblock = false;
            boolean isFriend = false;
            boolean isWifi = false;
            long contactId = (long) contactIds.get(i);
            UserBean u = this.dbManager.getSessionDao().findUserByUid(contactId);
            if (u != null) {
                UserFriendBean ufb = u.getUserFriend();
                if (ufb != null) {
                    isFriend = ufb.getState() == 1;
                    isUnblock = !ufb.isBlack2User();
                }
                isWifi = u.getWifiState() != 0;
            }
            String content = new JsonConverter().toJson(location);
            // A fresh session id for each contact marks this warning. It also becomes the local
            // record's msgId, from its most-significant bits, and its sessionId.
            SessionIdGenerator sessionId = SessionIdGenerator.create();
            long uid = EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong();
            if (isFriend && isUnblock) {
                Payload.EvdenexMsg.Builder builder = Payload.EvdenexMsg.newBuilder();
                builder.setTargetId(contactId);
                builder.setSourceId(uid);
                builder.setTargetType(Payload.EvdenexMsg.TargetType.ToUser);
                builder.setSessionIdLeast(sessionId.getLeastBits());
                builder.setSessionIdMost(sessionId.getMostBits());
                builder.setTimeStamp(System.currentTimeMillis());
                builder.setPayloadType(Payload.EvdenexMsg.PayloadType.EarlySOSState);
                new StringBuilder().append("发送开启SOS预警消息: ").append(sessionId);
                MessageSender.forwardMessage(content, builder, null);
                AppPrefs.getCurrentUserPrefs().putString("sosLocationMsgSessionId:" + contactId, sessionId.toString());
                AppUtils.setSosWarningOpened(true);
                ++sendCount;
            }
            DeviceBindMsgBean msg = new DeviceBindMsgBean();
            msg.setMsgId(sessionId.getMostBits());
            msg.setSessionId(sessionId.toString());
            msg.setMsgType(4);
            msg.setTargetId(contactId);
            msg.setSourceId(uid);
            msg.setContent(content);
            msg.setTimestamp(System.currentTimeMillis());
            msg.setSosState(0);
            if (!isFriend) {
                String tips = getString(R.string.str_sos_send_fail_txt, getString(R.string.str_sos_warning_txt));
                ToastUtil.showText(this.mContext, tips);
                msg.setSosState(-1);
            } else if (!isUnblock) {
                String tips = getString(R.string.str_sos_send_fail_2_txt, getString(R.string.str_sos_warning_txt));
                ToastUtil.showText(this.mContext, tips);
                msg.setSosState(-2);
            }
            this.dbManager.getFriendDao().saveDeviceBindMsgBean(msg);
            // An audio notice naming the user also goes to friends whose wifi state is non-zero,
            // but only when the user has a nickname.
            if (isWifi && isFriend && isUnblock) {
                String myName = EvdenexIMApp.getInstance().getAccountOrDefault().getNickName();
                if (!TextUtils.isEmpty(myName)) {
                    SosAudioRecorder.getInstance().startSendingAudio("您有一条来自" + myName + "的预警消息，请及时关注", contactId);
                }
            }
            // A 100 ms pause between contacts and none after the last, so five contacts add 400
            // ms.
            if (i < contactIds.size() - 1) {
                SystemClock.sleep(100);
            }
        }
        // After all contacts, remote-controllable devices get raw command 0x29 with argument 2 and
        // protocol-2 devices get brightness mode 120. This happens even when no message was sent.
        BluetoothService service = BluetoothService.getActiveInstance();
        if (service != null) {
            for (Device device : service.connectedDevices.values()) {
                final BleController controller = BleManager.getInstance(this.mContext).getOrCreateBleController(device.getDevAddr());
                if (DeviceHelper.isRemoteControllable(device.getDevAddr())) {
                    controller.sendRawCommand(0x29, (byte) 2);
                }
                if (controller.isProtocol2Device()) {
                    controller.setBrightnessMode(120);
                }
            }
        }
        DeviceHelper.syncDevicesAsync(true);
        // The button switches to stop only if at least one message went out, and the spinner
        // closes in every case.
        boolean sent = sendCount > 0;
        runOnUiThread(() -> this.updateEarlyWarningState(sent));
    }

    private void startLocationSend(Location location, List contactIds) {
        // A null or empty list sends nothing.
        if (contactIds != null && !contactIds.isEmpty()) {
            AppExecutors.getInstance().ioExecutor().execute(() -> sendOpenWarningMessages(contactIds, location));
        }
    }

    private void startLocationLookup(List contactIds) {
        // The helper is created once and reused for later lookups. pendingContacts is assigned
        // after startLocation returns, and onLocationResult reads it.
        this.waitingForLocation = true;
        if (this.locationHelper == null) {
            this.locationHelper = LocationHelper.create(this.mContext)
                    .configure(false, true, true)
                    .setLocationCallback(this.locationCallback);
        }
        this.locationHelper.startLocation();
        this.pendingContacts = contactIds;
    }

    /**
     * Skips contacts with no stored session id. For each other contact it sends a close message
     * that carries the old session id under a new message session id. It then clears the stored
     * id, recomputes the global warning flag from the ids left, and marks the local record found
     * by the old id's most-significant bits with sosState 3.
     */
    private void sendCloseWarningMessages(final List contactIds) {
        Payload.EvdenexMsg.Builder builder;
        for (int i = 0; i < contactIds.size(); i++) {
            long contactId = (long) contactIds.get(i);
            String sessionIdStr = AppPrefs.getCurrentUserPrefs().getString("sosLocationMsgSessionId:" + contactId);
            if (!TextUtils.isEmpty(sessionIdStr)) {
                Location location = new Location();
                location.setCloseWarning(true);
                location.setSessionId(sessionIdStr);
                String content = new JsonConverter().toJson(location);
                builder = Payload.EvdenexMsg.newBuilder();
                long uid = EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong();
                builder.setTargetId(contactId);
                builder.setSourceId(uid);
                builder.setTargetType(Payload.EvdenexMsg.TargetType.ToUser);
                SessionIdGenerator sessionId = SessionIdGenerator.create();
                builder.setSessionIdLeast(sessionId.getLeastBits());
                builder.setSessionIdMost(sessionId.getMostBits());
                builder.setTimeStamp(System.currentTimeMillis());
                builder.setPayloadType(Payload.EvdenexMsg.PayloadType.EarlySOSState);
                new StringBuilder().append("发送关闭SOS预警消息: ").append(sessionId);
                MessageSender.forwardMessage(content, builder, null);
                // The id must be cleared before the flag is recomputed on the next line, or this
                // contact would still count as open.
                AppPrefs.getCurrentUserPrefs().putString("sosLocationMsgSessionId:" + contactId, null);
                AppUtils.setSosWarningOpened(CommonUtils.hasSosSession(this.mContext));
                long sessionIdTo = SessionIdGenerator.fromString(sessionIdStr).getMostBits();
                this.dbManager.getFriendDao().updateSosState(sessionIdTo, 3);
                // The pause follows only contacts that had a session, and never the last index.
                if (i < contactIds.size() - 1) {
                    SystemClock.sleep(100);
                }
            }
        }
        // The button is reset even when no contact had a session, but not while a stored
        // contact still has one.
        if (!CommonUtils.hasSosSession(this.mContext)) {
            runOnUiThread(this::resetEarlyWarningButton);
        }
    }


    /**
     * Only switches the button to its stop state. Resetting it is done by resetEarlyWarningButton.
     */
    private void updateEarlyWarningState(boolean opened) {
        if (opened) {
            this.earlyWarningButton.setImageResource(R.drawable.sel_btn_stop_early_warning);
            warningPictureButton.setVisibility(View.VISIBLE);
        }
        dismissLocatingDialog();
    }

    private void toggleSosAlarm() {
        if (!EvdenexIMApp.getInstance().getAccountOrDefault().isSosOpened()) {
            ToastUtil.show(this.mContext, R.string.str_please_connect_device_txt2);
            return;
        }
        // Stopping clears "sosAlarmState" here and broadcasts the stop.
        if (AppPrefs.getCurrentUserPrefs().getBoolean("sosAlarmState")) {
            alarmButton.setImageResource(R.drawable.sel_btn_sos_alarm);
            AppPrefs.getCurrentUserPrefs().putBoolean("sosAlarmState", false);
            sendBroadcast(new Intent("com.solrerel.voice.ACTION_STOP_SOS_ALARM"));
        } else {
            if (!GpsUtil.isGpsEnabled(this.mContext)) {
                showLocationDisabledDialog();
                return;
            }
            if (CommonUtils.getSosContacts(this.mContext).isEmpty()) {
                ToastUtil.show(this.mContext, R.string.str_no_sos_contact_tips);
                return;
            }
            // Starting needs GPS and at least one contact. It then only changes the image and
            // broadcasts the send request. This method never sets the flag to true, and
            // refreshSosState and the alarm-state broadcast redraw from that flag.
            alarmButton.setImageResource(R.drawable.sel_btn_sos_alarm_stop);
            sendBroadcast(new Intent("net.evdenex.im.msgservice.sendsos"));
        }
    }

    /**
     * Kept as one field so the same callback is handed to the helper when it is created.
     */
    private final LocationHelper.LocationCallback locationCallback =
            (errCode, errInfo, lng, lat, addr, time) -> onLocationResult(errCode, errInfo, lng, lat, addr, time);

    public class SosClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            if (id == switchButton.getId()) {
                onSosSwitchToggle();
            } else if (id == contactLayout.getId()) {
                // Opens the friend picker with request code 1, which onActivityResultCompat
                // handles. The cast needs mContext to be this activity.
                SosSelectFriendActivity.startForResult((BaseActivity) SosActivity.this.mContext, 1);
            } else if (id == autoAnswerLayout.getId()) {
                toggleAutoAnswer();
            } else if (id == alarmButton.getId()) {
                toggleSosAlarm();
            } else if (id == earlyWarningButton.getId()) {
                onEarlyWarningToggle();
            } else if (id == warningPictureButton.getId()) {
                showSendMessageDialog();
            }
        }
    }


    /**
     * upcontact redraws the whole screen, while the alarm and early-warning actions redraw only
     * their own buttons from stored state. It runs on the main thread because it is registered
     * without a handler, so it can touch views directly.
     */
    class SosStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            new StringBuilder().append("收到广播 ").append(intent.getAction());
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case "net.evdenex.im.msgservice.upcontact":

                    refreshSosState();
                    break;
                case "com.solrerel.voice.ACTION_UPDATE_SOS_ALARM_STATE":
                    boolean isAlarming = AppPrefs.getCurrentUserPrefs().getBoolean("sosAlarmState");
                    alarmButton.setImageResource(isAlarming ? R.drawable.sel_btn_sos_alarm_stop : R.drawable.sel_btn_sos_alarm);
                    break;
                case "com.solrerel.voice.ACTION_UPDATE_SOS_EARLY_WARNING_STATE":
                    boolean hasSession = CommonUtils.hasSosSession(SosActivity.this.mContext);
                    if (hasSession) {
                        earlyWarningButton.setImageResource(R.drawable.sel_btn_stop_early_warning);
                        warningPictureButton.setVisibility(View.VISIBLE);
                    } else {
                        earlyWarningButton.setImageResource(R.drawable.sel_btn_start_early_warning);
                        warningPictureButton.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
