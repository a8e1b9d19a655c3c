/*
 * Builds a security-settings screen whose rows open phone or email rebinding, password change,
 * WxAuthorizationActivity and account cancellation. Cancellation goes through a non-cancelable
 * confirm dialog and then a server logout request. Local state is torn down and the login screen
 * opened only from the callback's business result. All the getContextFor helpers return the same
 * inherited context field.
 */
package com.solrerel.voice.module.speaker.set;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.model.dao.DataBaseDao;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.account.LoginActivity;
import com.solrerel.voice.module.account.WxAuthorizationActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.service.BluetoothService;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.util.NotificationUtils;
import com.solrerel.voice.view.DialogIOSAlert;
import com.solrerel.voice.view.IconKeyValueItemView;
import com.solrerel.voice.view.NavView;

import unnamed.SessionCleaner;
import unnamed.UserApi;

public class SafeActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    public void initViews() {
        NavView nv = findViewById(R.id.NavView);
        nv.setOnNavListener(this::onNavLeftClick);
        AccountBean accountBean = EvdenexIMApp.getInstance().getAccountOrDefault();

        IconKeyValueItemView bindPhoneBtn = findViewById(R.id.Item_set_updatePhone);
        bindPhoneBtn.setOnClickListener(this);
        View pwdBtn = findViewById(R.id.Item_set_updatePwd);
        pwdBtn.setOnClickListener(this);
        View cancelAccountBtn = findViewById(R.id.ikv_cancel_account);
        cancelAccountBtn.setOnClickListener(this);
        View wxAuthBtn = findViewById(R.id.ikv_wx_authorization);
        wxAuthBtn.setOnClickListener(this);
        // Email accounts reuse the phone row; only its label changes.
        if (accountBean.isEmailAccount()) {
            bindPhoneBtn.setKey(R.string.switch_binding_email);
        }
        // Derived sub-accounts hide the phone and password rows, though their click listeners stay
        // set.
        if (accountBean.isDeriveSub()) {
            bindPhoneBtn.setVisibility(View.GONE);
            pwdBtn.setVisibility(View.GONE);
        }
    }

    private void onNavLeftClick(NavView.NavButton nb) {
        if (nb == NavView.NavButton.LeftBtnIcon) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe);
        initViews();
        // Empty here, and it runs after the views are wired, so a subclass can add setup that
        // needs them.
        hookAfterSetup();
    }

    public void hookAfterSetup() {}

    public final void showCancelAccountDialog() {
        DialogIOSAlert dialog = new DialogIOSAlert(this);
        dialog.setTitleText(getString(R.string.set_safe_cancel_account_key));
        dialog.setMessageText(getString(R.string.str_cancel_account_dialog_msg));
        dialog.setMessageGravity(Gravity.CENTER);
        // The dialog cannot be dismissed by cancel, so only its buttons close it. The negative
        // button has no listener.
        dialog.setCancelable(false);
        dialog.setTitleColor(ContextCompat.getColor(context, R.color.colorPrimary));
        dialog.setNegativeButton(getString(R.string.common_cancel), null);
        // Only the positive button leads on to the server logout and local teardown.
        dialog.setPositiveButton(getString(R.string.common_confirm), this::onCancelAccountConfirmed);
        dialog.showDialog();
    }

    public final void onCancelAccountConfirmed(View v) {
        logoutAndCleanup();
    }

    // Cancels the account on the server, then clears all local session data and returns to login
    public final void logoutAndCleanup() {
        UserApi.getInstance().setLogoutUser(new DefaultNetCallback(this, true) {
            @Override
            public void onBusinessResult(int resultCode, String resultMsg, String reqId, long timestamp, String resultData) {
                // Teardown runs in this order: session, Bluetooth service, TCP connection,
                // database files, DB manager, app and preference login state, notifications, then
                // the login screen.
                SessionCleaner.getInstance().clear();
                SafeActivity.this.stopService(new Intent(getContextForBluetooth(SafeActivity.this), BluetoothService.class));
                // The network service is null-checked because getInstance may return null here,
                // and in that case the disconnect step is skipped.
                if (NetWorkerService.getInstance() != null)
                    NetWorkerService.getInstance().disconnect2TcpServer();
                new DataBaseDao(getContextForDatabase(SafeActivity.this)).deleteDatabase();
                DBManager dbManager = new DBManager(getContextForDbManager(SafeActivity.this));
                // A new DBManager is built on the activity context only to be released.
                dbManager.release();
                EvdenexIMApp.getInstance().logout();
                AppPrefs.logout(getContextForCache(SafeActivity.this));
                NotificationUtils.clearNotification(getContextForNotification(SafeActivity.this));
                LoginActivity.start(getContextForLogin(SafeActivity.this));
            }
        });
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SafeActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.Item_set_updatePhone) {
            // Jump to update phone number section
            UpdatePhoneActivity.start((Activity) context);
        } else if (v.getId() == R.id.Item_set_updatePwd) {
            // Jump to update password section
            UpdatePwdActivity.start((Activity) context);
        } else if (v.getId() == R.id.ikv_cancel_account) {
            showCancelAccountDialog();
        } else if (v.getId() == R.id.ikv_wx_authorization) {
            WxAuthorizationActivity.launch(this);
        }
    }

    /**
     * Each helper returns the activity's inherited context field. The logout callback uses them
     * for the service, database, cache, notification and login steps.
     */
    public static Context getContextForBluetooth(SafeActivity activity) { return activity.context; }
    public static Context getContextForDatabase(SafeActivity activity) { return activity.context; }
    public static Context getContextForDbManager(SafeActivity activity) { return activity.context; }
    public static Context getContextForCache(SafeActivity activity) { return activity.context; }
    public static Context getContextForNotification(SafeActivity activity) { return activity.context; }
    public static Context getContextForLogin(SafeActivity activity) { return activity.context; }
}
