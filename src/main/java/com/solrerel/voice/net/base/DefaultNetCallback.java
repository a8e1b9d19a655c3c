/*
 * Base network callback that feeds both ApiCallback and NetCallback events into one handler,
 * onNetResult, which switches on the result code. NetCallback's success and fail reach onNetResult
 * and onNetTimeout through successCallback and failCallback, which subclasses may override. A
 * progress HUD can be requested in the constructor and is dismissed on any result or timeout.
 * Subclasses usually override onBusinessResult for success and handleError for other codes. Code
 * 102 runs token-expiry handling and 400001 starts a forced update check.
 */
package com.solrerel.voice.net.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.entity.NoticeBean;
import com.solrerel.voice.entity.base.BaseResultBean;
import com.solrerel.voice.module.account.LoginActivity;
import com.solrerel.voice.module.account.management.AccountManagementActivity;
import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.service.BluetoothService;
import com.solrerel.voice.util.NotificationUtils;

import java.util.Objects;

import unnamed.ApiCallback;
import unnamed.ToastUtil;
import unnamed.SessionCleaner;
import unnamed.Logger3;
import unnamed.AppUpdater;

public abstract class DefaultNetCallback  implements ApiCallback, NetCallback {

    /**
     * Used by the token-expiry path to stop a service, clear and post notifications, send a
     * broadcast and open login.
     */
    public final Context context;
    /**
     * Set on the UI thread by showProgress; it stays null when no progress was asked for, which
     * dismissProgress checks.
     */
    public KProgressHUD progressHud; // 统一处理进度显示

    public DefaultNetCallback(Context context){
        this(context, false);
    }
    public DefaultNetCallback(Context context, boolean showProgress){
        this(context, showProgress, null);
    }
    /**
     * If context is not an Activity, the top activity hosts the HUD. The HUD is posted with
     * runOnUiThread, so the constructor may run on any thread; errors are logged, not thrown.
     */
    public DefaultNetCallback(Context context, boolean showProgress, String message) {
        this.context = context;
        try {
            // 处理进度显示
            if (showProgress) {
                Activity activity = context instanceof Activity ? (Activity) context
                        : EvdenexIMApp.getInstance().getTopActivity();
                if (activity != null) {
                    activity.runOnUiThread(() ->
                            showProgress(message, context, activity));
                }
            }
        } catch (Exception e)   {
            Logger3.log(e.toString());
        }
    }

    // ============== 可重写方法 ==============

    /**
     * 业务层成功回调（仅实现此方法处理业务逻辑）
     */
    public void onBusinessResult(int opId, String partnerId, String array,
                                    long extraId, String extraData){

    }
    /**
     * 成功结果分发
     */
    public void dispatchSuccess(int opId, String partnerId, String array,
                                long extraId, String extraData, String tag) {
        // Passes on every argument except tag.
        onBusinessResult(opId,partnerId,array,extraId,extraData);
    }


    /**
     * 统一错误处理（可重写）
     */
    public void handleError(int opId, String errorMsg) {
        // Toasts only while the app is in the foreground, using the application context. A null or
        // empty message falls back to the generic network error, and timeouts pass null, so they
        // always get that text.
        if (EvdenexIMApp.getInstance().isForeground()) {
            // 全局错误提示
            Context context = EvdenexIMApp.getInstance().getAppContext();
            ToastUtil.showToastText(context, TextUtils.isEmpty(errorMsg)?context.getString(R.string.msg_network_is_error):errorMsg);
        }
    }



    // ============== 内部实现 ==============

    @Override
    public void onNetStart() {
        // 网络开始无需处理
    }

    @Override
    public void onNetResult(int opId, String partnerId, String array,
                                  long extraId, String extraData, String tag) {
        // Done before the switch, so every code closes the HUD.
        dismissProgress(); // 最终关闭进度

        switch (opId) {
            case 100: // 成功
                dispatchSuccess(opId, partnerId, array, extraId, extraData, tag);
                break;
            case 102: // token 失效
                // When called through successCallback, array holds the response token. A token
                // that differs from the app's current one counts as sub-account expiry: an open
                // SubAccountActivity is swapped for account management. The method returns either
                // way, with no logout.
                if (!Objects.equals(array, EvdenexIMApp.getInstance().token)){
                    Activity activity = EvdenexIMApp.getInstance().findActivity(SubAccountActivity.class);
                    if (activity != null) {
                        activity.startActivity(new Intent(activity, AccountManagementActivity.class));
                        activity.finish();
                        ToastUtil.showToast(context, R.string.str_sub_account_token_expired);
                    }
                    return;
                }
                // If login is already on top, nothing is done.
                if (EvdenexIMApp.getInstance().isTopActivity(LoginActivity.class)) {
                    // 登录页已在前台
                } else {
                    // Clears the session and logs out, stops the network and Bluetooth services,
                    // then replaces notifications, broadcasts the expiry, records a notice and
                    // opens login.
                    SessionCleaner.getInstance().clear();
                    EvdenexIMApp.getInstance().logout();

                    if (NetWorkerService.getInstance() != null){
                        NetWorkerService.getInstance().stopService();
                    }
                    context.stopService(new Intent(context, BluetoothService.class));

                    //清除之前的通知
                    NotificationUtils.clearNotification(context);
                    //发送一条通知给UI显示
                    String notifyTitle = context.getString(R.string.str_notify_txt);
                    String statusTitle = context.getString(R.string.account_login_expire_title);
                    String statusText = context.getString(R.string.account_login_expire_message);
                    Intent intentOutTime = LoginActivity.createIntent(context);
                    NotificationUtils.showNotification(context, R.mipmap.ic_launcher,
                            notifyTitle, statusTitle, statusText, intentOutTime, -1, -1);
                    Intent it = new Intent();
                    it.setAction("net.evdenex.im.msgservice.token.outtime");
                    context.sendBroadcast(it);

                    NoticeBean noticeBean = new NoticeBean();
                    noticeBean.setKey(1L);
                    noticeBean.setAction("net.evdenex.im.msgservice.token.outtime");
                    noticeBean.setTitle(context.getString(R.string.account_login_expire_title));
                    noticeBean.setMessage(context.getString(R.string.account_login_expire_message));
                    EvdenexIMApp.getInstance().addNotice(noticeBean);
                    LoginActivity.startAfterExpiry(context);
                }
                break;
            // No toast for this code; it only runs the forced update check.
            case 400001:
                showErrorDialog();
                break;
            default:
                // partnerId is passed as the error text; through successCallback it is showMsg.
                handleError(opId, partnerId); // 通用错误处理
                break;
        }
    }
    @Override
    public void onNetTimeout() {
        dismissProgress();
        handleError(-111, null); // 超时处理
    }

    // ============== NetManager (NetCallback) ==============

    /**
     * Results of the net/ services: the same handling as onNetResult, reached through
     * successCallback and failCallback so callers can step in before it.
     */
    @Override
    public void success(int code, String showMsg, String token, long sysTime,
                        String data, BaseResultBean resultBean) {
        // Maps code to opId, showMsg to partnerId, token to array, sysTime to extraId and data to
        // extraData, with tag "". resultBean is not passed on.
        successCallback(code, showMsg, token, sysTime, data);
    }

    @Override
    public void fail() {
        failCallback(-111, null);
    }

    @Override
    public void preRequest() {
        onNetStart();
    }

    public void successCallback(int code, String msg, String token, long sysTime, String data) {
        onNetResult(code, msg, token, sysTime, data, "");
    }

    public void failCallback(int code, String msg) {
        // A NetCallback failure is handled like a timeout, with code -111.
        onNetTimeout();
    }

    // ============== 工具方法 ==============
    public final void showProgress(String message, Context context, Activity activity) {
        try {
            String content = TextUtils.isEmpty(message)?context.getString(R.string.common_loading):message;
            // Cancellable, so the user can dismiss the HUD with Back.
            progressHud = KProgressHUD.create(activity)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(content)
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .show();
        }catch (Exception e) {
            Logger3.log(e.toString());
        }

    }
    /**
     * Does nothing if no activity is on top.
     */
    public final void showErrorDialog() {
        Activity topActivity = EvdenexIMApp.getInstance().getTopActivity();
        if (topActivity != null) {
            AppUpdater appUpdater = AppUpdater.getInstance();
            appUpdater.init(topActivity).startForcedCheck();
        }
    }

    /**
     * Errors from dismiss are logged, not thrown, so onNetResult goes on to its switch.
     */
    public final void dismissProgress() {
        try {
            if(progressHud != null && progressHud.isShowing()) {
                progressHud.dismiss();
            }
        } catch (Exception e) {
            Logger3.log(e.toString());
        }
    }

}
