/*
 * Shows and manages four modal dialogs over one Context: a call-phone toast, a request dialog for
 * device sign notices and move-car messages, an SOS or infrared alarm, and a session-timeout
 * alarm. handleNotices is the entry point. It walks the app's pending notices and routes each one
 * by its action string to a show method. Each show method builds an MDDialog from a layout and
 * binds its views into fields inside the builder callback; the toast and request dialogs later
 * reuse those fields to refresh their text instead of building again. Button handlers report the
 * user's choice by broadcast or by a server message, then cancel the notification, drop the notice
 * from the app and finish WindowMessageActivity.
 */
package com.solrerel.voice.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.LongSparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cmic.gen.sdk.view.GenLoginAuthActivity;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.entity.Device;
import com.solrerel.voice.entity.NoticeBean;
import com.solrerel.voice.module.account.DeviceIdLoginActivity;
import com.solrerel.voice.module.account.LoginActivity;
import com.solrerel.voice.module.main.WindowMessageActivity;
import com.solrerel.voice.module.main.view.MDDialog;
import com.solrerel.voice.network.Payload;
import com.solrerel.voice.view.CircleImageView;

import java.util.Objects;

import unnamed.DeviceHelper;
import unnamed.JsonMap;
import unnamed.JsonUtil;
import unnamed.Logger;
import unnamed.SessionIdGenerator;

/**
 * One instance holds at most one dialog of each kind. The showing flags and sosMsgId are the only
 * guard against stacking duplicates. The dialogs' views are touched directly, so calls belong on
 * the UI thread that built them.
 */
public class PopDialogUtil {
    private final Context context;
    /**
     * True from a successful showToast until the confirm button or dismissToast runs. While true,
     * showToast only rewrites the title and content of the existing dialog.
     */
    private boolean toastShowing = false;
    private MDDialog toastDialog;
    private TextView toastTitleView;
    private TextView toastContentView;
    private Button toastConfirmButton;
    private CircleImageView toastIconView;
    /**
     * Content text for the request dialog, chosen by type. It is shared by the update branch and
     * the builder callback. It starts empty, and a type with no matching case, such as 2, leaves
     * the previous value in place.
     */
    private String message = "";
    /**
     * Set at the end of showRequestDialog, and cleared by dismissRequest and by both answer paths
     * (sendWeChatAppletAck and sendSignNoticeStop).
     */
    private boolean requestShowing = false;
    private MDDialog requestDialog;
    private TextView requestTitleView;
    private TextView requestContentView;
    private TextView ignoreAView;
    private TextView ignoreBView;
    private TextView ignoreCView;
    private TextView iKnowView;
    private Button yesButton;
    private LinearLayout connectLayout;
    /**
     * While true, showAlarmDialog ignores new calls; cleared by confirm or dismissAlarm.
     */
    private boolean alarmShowing = false;
    private MDDialog alarmDialog;
    private TextView alarmTitleView;
    private TextView alarmContentView;
    private Button alarmConfirmButton;
    private CircleImageView alarmIconView;

    /**
     * Notice key of the SOS dialog now on screen. showSosDialog compares it to skip a repeat, and
     * uses it to remove the notice that a new SOS replaces.
     */
    private long sosMsgId;
    private MDDialog sosDialog;
    private CircleImageView sosIconView;
    private TextView sosTitleView;
    private TextView sosContentView;
    private CheckBox doNotReceiveCheckBox;
    private Button sosConfirmButton;

    /**
     * The context inflates the dialogs and sends the broadcasts. handleNotices also chooses the
     * session-timeout path by this context's class.
     */
    public PopDialogUtil(Context appContext) {
        this.context = appContext;
    }

    /**
     * When a toast is already up, only its title and content change. The tostType and dev of a
     * later call are not used, because the confirm handler keeps the values captured when the
     * dialog was built.
     */
    public void showToast(int tostType, Device dev, String title, String content) {
        if (toastShowing) {
            toastTitleView.setText(title);
            toastContentView.setText(content);
        } else {
            // With no device nothing is shown and toastShowing stays false, so handleNotices does
            // not count this notice as manual.
            if (dev == null) return;
            // AppTheme is applied to the context before the builder inflates the layout from it;
            // every show method does the same.
            context.setTheme(R.style.AppTheme);
            toastDialog = new MDDialog.Builder(context)
                    .setLayoutRes(R.layout.content_toast)
                    .setItemClickListener(new MDDialog.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view) {
                            // The builder hands this callback the inflated content_toast view. The
                            // fields bound here are what the update branch writes to, so that
                            // branch depends on this having run.
                            toastIconView = view.findViewById(R.id.circleImg);
                            // avatar
                            DeviceHelper.loadDeviceThumbnail(toastIconView, dev.getDevAddr());
                            toastTitleView = view.findViewById(R.id.tv_title);
                            toastContentView = view.findViewById(R.id.title0);
                            toastConfirmButton = view.findViewById(R.id.btn_yes);
                            // Confirm broadcasts the call-phone stop with the captured type and
                            // device, clears the flag, drops notice key 3 and closes any
                            // WindowMessageActivity.
                            toastConfirmButton.setOnClickListener(v -> {
                                toastDialog.dismiss();
                                NotificationUtils.cancelNotify(context, -1);
                                sendCallPhoneStop(tostType, dev);
                                toastShowing = false;
                                EvdenexIMApp.getInstance().removeNotice(3L);
                                EvdenexIMApp.getInstance().finishActivitiesOfClass(WindowMessageActivity.class);
                            });
                            toastTitleView.setText(title);
                            toastContentView.setText(content);
                        }
                    }).setShowTitle(false)
                    .setCancelable(false)
                    .build();
            toastDialog.show();
            toastShowing = true;
        }
    }

    /**
     * Each helper first checks for a built, showing dialog, so this can be called even when some
     * dialogs were never shown.
     */
    public void dismissAll() {
        dismissToast();
        dismissRequest();
        dismissSos();
        dismissAlarm();
    }

    public void dismissToast() {
        if (toastDialog != null && toastDialog.isShowing())
            toastDialog.dismiss();
        toastShowing = false;
    }

    public void dismissRequest() {
        if (requestDialog != null && requestDialog.isShowing())
            requestDialog.dismiss();
        requestShowing = false;
    }

    /**
     * There is no flag to reset, since showSosDialog reads sosDialog.isShowing() directly.
     */
    public void dismissSos() {
        if (sosDialog != null && sosDialog.isShowing()) {
            sosDialog.dismiss();
        }
    }

    public void dismissAlarm() {
        if (alarmDialog != null && alarmDialog.isShowing()) {
            alarmDialog.dismiss();
        }
        alarmShowing = false;
    }

    /**
     * Type 0 hides connectLayout and shows the single yes button. Type 1 shows connectLayout and
     * hides yes. Type 3 treats content as JSON holding codeName and hides yes. When already
     * showing, only texts and visibility change; listeners keep the device, type and content of
     * the first call.
     */
    public void showRequestDialog(Device device, int type, String title, String content) {
        if (requestShowing) {
            switch (type) {
                case 0:
                    message = context.getString(R.string.ble_dev_disconnected_reminder);
                    connectLayout.setVisibility(View.GONE);
                    yesButton.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    message = context.getString(R.string.dialog_lost_msg);
                    connectLayout.setVisibility(View.VISIBLE);
                    yesButton.setVisibility(View.GONE);
                    break;
                case 3:
                    // Any exception while parsing content or reading codeName falls back to an
                    // empty name, so the dialog still shows.
                    try {
                        String codeNameStr = JsonUtil.parse(content).getString("codeName");
                        message = context.getString(R.string.str_move_car_request_content, codeNameStr);
                    } catch (Exception e) {
                        message = context.getString(R.string.str_move_car_request_content, "");
                    }
                    yesButton.setVisibility(View.GONE);
            }
            requestTitleView.setText(title);
            requestContentView.setText(message);
        } else {
            context.setTheme(R.style.AppTheme);
            requestDialog = new MDDialog.Builder(context)
                    .setLayoutRes(R.layout.content_dialog)
                    .setItemClickListener(new MDDialog.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view) {
                            requestTitleView = view.findViewById(R.id.tv_title);
                            requestContentView = view.findViewById(R.id.title0);
                            ignoreAView = view.findViewById(R.id.tv_ignorea);
                            ignoreBView = view.findViewById(R.id.tv_ignoreb);
                            ignoreCView = view.findViewById(R.id.tv_ignorec);
                            iKnowView = view.findViewById(R.id.tv_iknow);
                            connectLayout = view.findViewById(R.id.layout_connect);
                            yesButton = view.findViewById(R.id.btn_yes);
                            // For move-car messages the three ignore labels become arrival times
                            // and a free-text reply area appears. The reply control is enabled
                            // only while the edit text is non-empty, e.g. disabled again once the
                            // last character is deleted.
                            if (type == 3) {
                                ignoreAView.setText(R.string.str_move_car_10_min_arrive);
                                ignoreBView.setText(R.string.str_move_car_20_min_arrive);
                                ignoreCView.setText(R.string.str_move_car_30_min_arrive);
                                iKnowView.setText(R.string.str_move_car_i_will_not);
                                ConstraintLayout customCl = view.findViewById(R.id.cl_custom_content);
                                customCl.setVisibility(View.VISIBLE);
                                EditText mEditText = view.findViewById(R.id.edit_text);
                                TextView replyTv = view.findViewById(R.id.tv_reply);
                                replyTv.setEnabled(false);
                                mEditText.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int add) {
                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    }

                                    @Override
                                    public void afterTextChanged(Editable editable) {
                                        String temp = mEditText.getText().toString();
                                        if (temp.length() > 0) {
                                            replyTv.setEnabled(true);
                                        } else {
                                            replyTv.setEnabled(false);
                                        }
                                    }
                                });

                                // Reply sends the original JSON with replyText added, e.g.
                                // {"codeName":"A","replyText":"ok"}, under action 9.
                                // sendWeChatAppletAck then also sets "text" to "9".
                                replyTv.setOnClickListener(v -> {
                                    String strContent = mEditText.getText().toString();
                                    JsonMap navMap = JsonUtil.parse(content);
                                    navMap.put("replyText", strContent);
                                    sendWeChatAppletAck(navMap.toJsonString(), 9);
                                });
                            }

                            // Each choice maps to a code. For type 3, ignore A, B, C and I-know
                            // send actions 1, 2, 3 and 0 to the server. For other types they
                            // broadcast ignoreTime 2, 10, 30 or 0, and isIknow is true only for
                            // I-know.
                            ignoreAView.setOnClickListener(v -> {
                                if (type == 3) {
                                    sendWeChatAppletAck(content, 1);
                                } else {
                                    sendSignNoticeStop(device, 2, false);
                                }
                            });
                            ignoreBView.setOnClickListener(v -> {
                                if (type == 3) {
                                    sendWeChatAppletAck(content, 2);
                                } else {
                                    sendSignNoticeStop(device, 10, false);
                                }
                            });
                            ignoreCView.setOnClickListener(v -> {
                                if (type == 3) {
                                    sendWeChatAppletAck(content, 3);
                                } else {
                                    sendSignNoticeStop(device, 30, false);
                                }
                            });
                            iKnowView.setOnClickListener(v -> {
                                if (type == 3) {
                                    sendWeChatAppletAck(content, 0);
                                } else {
                                    sendSignNoticeStop(device, 0, true);
                                }
                            });
                            // Yes broadcasts ignoreTime 0 with isIknow false, the same values the
                            // hidden negative button would send.
                            yesButton.setOnClickListener(v -> {
                                sendSignNoticeStop(device, 0, false);
                            });

                            // Same per-type selection as the update branch, repeated here because
                            // the views exist only once this callback runs.
                            switch (type) {
                                case 0:
                                    message = context.getString(R.string.ble_dev_disconnected_reminder);
                                    connectLayout.setVisibility(View.GONE);
                                    yesButton.setVisibility(View.VISIBLE);
                                    break;
                                case 1:
                                    message = context.getString(R.string.dialog_lost_msg);
                                    connectLayout.setVisibility(View.VISIBLE);
                                    yesButton.setVisibility(View.GONE);
                                    break;
                                case 3:
                                    try {
                                        String codeNameStr = JsonUtil.parse(content).getString("codeName");
                                        message = context.getString(R.string.str_move_car_request_content, codeNameStr);
                                    } catch (Exception e) {
                                        message = context.getString(R.string.str_move_car_request_content, "");
                                    }
                                    yesButton.setVisibility(View.GONE);
                            }
                            requestTitleView.setText(title);
                            requestContentView.setText(PopDialogUtil.this.message);
                        }
                    }).setShowTitle(false)
                    .setShowNegative(false)
                    .setNegativeButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendSignNoticeStop(device, 0, false);
                        }
                    })
                    .setShowPositive(false)
                    .setCancelable(false)
                    .build();
        }
        // Runs for both branches: re-shows the dialog and marks it showing.
        requestDialog.show();
        requestShowing = true;
    }

    /**
     * msg is parsed as JSON and gets "text" set to the action as a string; action 2 gives
     * "text":"2". It is then forwarded inside a WeChatAppletAck envelope addressed to the server,
     * stamped with the account uid, the current session ids and the current time.
     */
    private void sendWeChatAppletAck(String msg, int action) {
        try {
            String actionStr = String.valueOf(action);
            JsonMap npm = JsonUtil.parse(msg);
            npm.put("text", actionStr);
            Payload.EvdenexMsg.Builder nmb = Payload.EvdenexMsg.newBuilder();
            nmb.setSourceId(EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong());
            nmb.setTargetType(Payload.EvdenexMsg.TargetType.ToServer);
            SessionIdGenerator sig = SessionIdGenerator.getInstance();
            nmb.setSessionIdLeast(sig.getSessionIdLeast());
            nmb.setSessionIdMost(sig.getSessionIdMost());
            nmb.setTimeStamp(System.currentTimeMillis());
            nmb.setPayloadType(Payload.EvdenexMsg.PayloadType.WeChatAppletAck);
            MessageSender.forwardMessage(npm.toJsonString(), nmb, null);
        } catch (Exception e) {
            // A failure to build or forward the message is only logged.
            Logger.i(e.toString());
        } finally {
            NotificationUtils.cancelNotify(context, -1);
            EvdenexIMApp.getInstance().removeNotice(5L);
            if (requestDialog != null) requestDialog.dismiss();
            EvdenexIMApp.getInstance().finishActivitiesOfClass(WindowMessageActivity.class);
            requestShowing = false;
            EvdenexIMApp.getInstance().pendingFlag = false;
        }
    }

    /**
     * Asks the message service to stop the call-phone alert. Device travels as an Intent extra, so
     * it must be a type putExtra accepts.
     */
    private void sendCallPhoneStop(int type, Device dev) {
        Intent mIntent = new Intent();
        mIntent.setAction("net.evdenex.im.msgservice.call.phone.stop");
        mIntent.putExtra("tostType", type);
        mIntent.putExtra("dev", dev);
        context.sendBroadcast(mIntent);
    }

    /**
     * Broadcasts the sign-notice choice with the device, then does the request dialog's cleanup
     * itself: cancels the notification, removes notice key 2, closes the dialog and clears
     * requestShowing.
     */
    private void sendSignNoticeStop(Device mDevGroup, int ignoreTime, boolean isIknow) {
        Intent mIntent = new Intent();
        mIntent.setAction("net.evdenex.im.msgservice.sign.notice.stop");
        mIntent.putExtra("dev", mDevGroup);
        mIntent.putExtra("isIknow", isIknow);
        mIntent.putExtra("ignoreTime", ignoreTime);
        context.sendBroadcast(mIntent);
        NotificationUtils.cancelNotify(context, -1);
        EvdenexIMApp.getInstance().removeNotice(2L);
        if (requestDialog != null) requestDialog.dismiss();
        requestShowing = false;
        EvdenexIMApp.getInstance().finishActivitiesOfClass(WindowMessageActivity.class);
    }

    /**
     * This only broadcasts; the SOS confirm handler does the dismiss and notice cleanup.
     * doNotReceive carries the checkbox state, and type carries the alarm kind.
     */
    private void sendSosDialogStop(long sosId, String title, boolean doNotReceive, int type) {
        Intent mIntent = new Intent();
        mIntent.setAction("net.evdenex.im.msgservice.sos.dialog.stop");
        mIntent.putExtra("sosMsgId", sosId);
        mIntent.putExtra("sosTitle", title);
        mIntent.putExtra("doNotReceiveAlarm", doNotReceive);
        mIntent.putExtra("alarmType", type);
        context.sendBroadcast(mIntent);
    }

    /**
     * A broadcast with no extras, sent when the user confirms the session-timeout alarm.
     */
    private void sendExitApp() {
        Intent mIntent = new Intent();
        mIntent.setAction("net.evdenex.im.msgservice.exitApp");
        context.sendBroadcast(mIntent);
    }

    /**
     * Returns true if at least one notice ended in a dialog the user has to answer. Notices are
     * read in the array's order, so with several of one kind the request and toast dialogs end up
     * showing the text of the later ones.
     */
    public boolean handleNotices() {
        boolean hasManualNotice = false;
        LongSparseArray<NoticeBean> noticeList = EvdenexIMApp.getInstance().getNotices();
        if (noticeList != null && noticeList.size() > 0) {
            for (int i = 0; i < noticeList.size(); i++) {
                NoticeBean item = noticeList.valueAt(i);
                int type = item.getType();
                int tostType = item.getToastType();
                String title = item.getTitle();
                String content = item.getMessage();
                String msgAction = item.getAction();
                Device mCurDevGroup = item.getDevice();
                // With no token, every notice other than a token timeout is removed from the app
                // and skipped.
                if (TextUtils.isEmpty(EvdenexIMApp.getInstance().token)) {
                    if (!Objects.equals(msgAction, "net.evdenex.im.msgservice.token.outtime")) {
                        EvdenexIMApp.getInstance().removeNotice(item.getKey());
                        continue;
                    }
                }

                // msgAction must be non-null here, since a switch on a null String throws
                // NullPointerException. Unknown actions are passed over.
                switch (msgAction) {
                    case "net.evdenex.im.msgservice.call.phone":
                        showToast(tostType, mCurDevGroup, title, content);
                        // Counted only when the toast is really up; a null device leaves it
                        // hidden.
                        if (toastShowing) hasManualNotice = true;
                        break;
                    case "net.evdenex.im.msgservice.token.outtime":
                        // On any of the three login screens, the other activities are closed and
                        // the timeout alarm is shown; its confirm exits the app. From any other
                        // screen, the login page is opened instead and the notice is not counted.
                        if (context instanceof LoginActivity) {
                            EvdenexIMApp.getInstance().finishOtherActivities();
                            hasManualNotice = true;
                            showAlarmDialog(title, content);
                        } else if (context instanceof GenLoginAuthActivity) {
                            EvdenexIMApp.getInstance().finishOtherActivities();
                            hasManualNotice = true;
                            showAlarmDialog(title, content);
                        } else if (context instanceof DeviceIdLoginActivity) {
                            EvdenexIMApp.getInstance().finishOtherActivities();
                            hasManualNotice = true;
                            showAlarmDialog(title, content);
                        } else {
                            LoginActivity.start(context);
                        }
                        break;
                    case "net.evdenex.im.msgservice.sign.notice":
                        hasManualNotice = true;
                        showRequestDialog(mCurDevGroup, type, title, content);
                        break;
                    case "net.evdenex.im.msgservice.sos.dialog":
                        hasManualNotice = true;
                        // The notice key doubles as the SOS message id, so confirming removes
                        // exactly this notice.
                        long sosMsgId = item.getKey();
                        showSosDialog(sosMsgId, title, content, type);
                        break;
                }
            }
        }
        return hasManualNotice;
    }

    /**
     * Turns the checkbox into a plain label by removing its box and showing that the other party
     * stopped the SOS.
     */
    private void resetDoNotReceiveText() {
        doNotReceiveCheckBox.setButtonDrawable(null);
        doNotReceiveCheckBox.setText(R.string.str_other_party_has_stopped_sos);
    }

    /**
     * View.post queues the reset on the checkbox's UI thread, so this may be called from another
     * thread. It does nothing before an SOS dialog has bound the checkbox.
     */
    public void postResetDoNotReceiveText() {
        if (doNotReceiveCheckBox != null) {
            doNotReceiveCheckBox.post(this::resetDoNotReceiveText);
        }
    }

    /**
     * A repeat of the SOS already on screen is ignored.
     */
    public void showSosDialog(long msgId, String title, String message, int type) {
        if (sosMsgId == msgId && sosDialog != null && sosDialog.isShowing())
            return;
        // A different SOS replaces the open one. The old notice is removed by sosMsgId here,
        // before the next line overwrites it.
        if (sosDialog != null && sosDialog.isShowing()) {
            sosDialog.dismiss();
            EvdenexIMApp.getInstance().removeNotice(sosMsgId);
        }
        sosMsgId = msgId;
        context.setTheme(R.style.AppTheme);
        sosDialog = new MDDialog.Builder(context)
                .setLayoutRes(R.layout.content_toast)
                .setItemClickListener(new MDDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view) {
                        sosIconView = view.findViewById(R.id.circleImg);
                        sosTitleView = view.findViewById(R.id.tv_title);
                        sosContentView = view.findViewById(R.id.title0);
                        doNotReceiveCheckBox = view.findViewById(R.id.checkBox);
                        sosConfirmButton = view.findViewById(R.id.btn_yes);
                        // Confirm reports this dialog's own msgId and type plus the checkbox
                        // choice, then clears that notice. The values captured here stay tied to
                        // this dialog even after sosMsgId changes.
                        sosConfirmButton.setOnClickListener(v -> {
                            sosDialog.dismiss();
                            sendSosDialogStop(msgId, title, doNotReceiveCheckBox.isChecked(), type);
                            NotificationUtils.cancelNotify(context, -1);
                            EvdenexIMApp.getInstance().removeNotice(msgId);
                            EvdenexIMApp.getInstance().finishActivitiesOfClass(WindowMessageActivity.class);
                        });
                        sosConfirmButton.setText(R.string.common_confirm);
                        // Default title is the SOS text; type 1 swaps it for the infrared alarm
                        // text.
                        sosTitleView.setText(R.string.str_sos_alarm_txt);
                        if (type == 1) {
                            sosTitleView.setText(R.string.infrared_alarm_message);
                        }
                        sosContentView.setText(message);
                        sosContentView.setGravity(Gravity.START);
                        sosIconView.setImageResource(R.mipmap.ic_launcher);
                        doNotReceiveCheckBox.setVisibility(View.VISIBLE);
                    }
                }).setShowTitle(false)
                .setCancelable(false)
                .build();
        sosDialog.show();
    }

    /**
     * While an alarm is up, later calls are dropped, including their title and message.
     */
    public void showAlarmDialog(String title, String message) {
        if (alarmShowing) return;
        context.setTheme(R.style.AppTheme);
        alarmDialog = new MDDialog.Builder(context)
                .setLayoutRes(R.layout.content_toast)
                .setItemClickListener(new MDDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view) {
                        alarmIconView = view.findViewById(R.id.circleImg);
                        // The icon is hidden and the title is drawn bold, unlike the toast and SOS
                        // dialogs that share this layout.
                        alarmIconView.setVisibility(View.GONE);
                        alarmTitleView = view.findViewById(R.id.tv_title);
                        alarmTitleView.getPaint().setFakeBoldText(true);
                        alarmTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        alarmContentView = view.findViewById(R.id.title0);
                        alarmConfirmButton = view.findViewById(R.id.btn_yes);
                        alarmConfirmButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Confirm broadcasts exitApp, cancels the notification, clears
                                // notice key 1 and the flag, and closes any WindowMessageActivity.
                                alarmDialog.dismiss();
                                sendExitApp();
                                NotificationUtils.cancelNotify(context, -1);
                                EvdenexIMApp.getInstance().removeNotice(1L);
                                alarmShowing = false;
                                EvdenexIMApp.getInstance().finishActivitiesOfClass(WindowMessageActivity.class);
                            }
                        });
                        alarmConfirmButton.setText(R.string.common_confirm);
                        alarmTitleView.setText(title);
                        alarmContentView.setText(message);
                        alarmContentView.setGravity(Gravity.START);
                        alarmIconView.setImageResource(R.mipmap.ic_launcher);
                    }
                }).setShowTitle(false)
                .setCancelable(false)
                .build();
        alarmDialog.show();
        alarmShowing = true;
    }
}
