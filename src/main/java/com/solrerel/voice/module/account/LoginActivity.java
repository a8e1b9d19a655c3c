package com.solrerel.voice.module.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.module.speaker.main.MainActivity;
import com.solrerel.voice.module.welcome.QrCodeLoginActivity;
import com.solrerel.voice.net.AccountService;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.net.exception.ServiceException;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.util.PopDialogUtil;

import unnamed.AccountApi;
import unnamed.ByteXorCipher;
import com.solrerel.voice.util.DeviceUtil;
import unnamed.JsonUtil;
import unnamed.ToastUtil;

/**
 * Login with phone number and password. Accounts that last logged in by e-mail ("useEmailLogin")
 * go on to EmailLoginActivity. The phone and password of a successful login are kept in the global
 * prefs ("phone", "pwd"), the password only while "savepwd" is set.
 */
public class LoginActivity extends AppCompatActivity {

    public EditText phoneEdit;
    public EditText pwdEdit;
    public CheckBox savePwdCheckBox;

    /** Opens login; with clearTask the back stack goes, as after a logout. */
    public static void start(Context context, boolean clearTask) {
        Intent intent = createIntent(context);
        if (clearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void start(Context context) {
        start(context, true);
    }

    /** After the token expired: login replaces whatever the task held. */
    public static void startAfterExpiry(Context context) {
        start(context, true);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppPrefs.getGlobalPrefs().getBoolean("useEmailLogin", false)) {
            startActivity(new Intent(this, EmailLoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        phoneEdit = findViewById(R.id.et_phone);
        pwdEdit = findViewById(R.id.et_pwd);
        savePwdCheckBox = findViewById(R.id.cb_save_pwd);
        findViewById(R.id.btn_login).setOnClickListener(v -> login());
        findViewById(R.id.tv_register).setOnClickListener(v -> RegActivity.start(this));
        findViewById(R.id.tv_find_pwd).setOnClickListener(v -> startActivity(new Intent(this, FindPwd2PhoneActivity.class)));
        findViewById(R.id.tv_email_login).setOnClickListener(v -> {
            startActivity(new Intent(this, EmailLoginActivity.class));
            finish();
        });
        findViewById(R.id.tv_device_id_login).setOnClickListener(v -> startActivity(new Intent(this, DeviceIdLoginActivity.class)));
        findViewById(R.id.tv_qrcode_login).setOnClickListener(v -> startActivity(new Intent(this, QrCodeLoginActivity.class)));

        boolean savePwd = AppPrefs.getGlobalPrefs().getBoolean("savepwd", true);
        savePwdCheckBox.setChecked(savePwd);
        phoneEdit.setText(AppPrefs.getGlobalPrefs().getString("phone", ""));
        if (savePwd) {
            pwdEdit.setText(AppPrefs.getGlobalPrefs().getString("pwd", ""));
        }
        new PopDialogUtil(this).handleNotices();
    }

    public final void login() {
        String phone = phoneEdit.getText().toString().trim();
        String pwd = pwdEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(this, getString(R.string.msg_param_not_empty, getString(R.string.str_phone)));
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showToast(this, getString(R.string.msg_password_cant_empty));
            return;
        }
        // The phone and password go out encrypted with the random value the server hands out.
        AccountApi.getInstance().fetchRandom("", new DefaultNetCallback(this, true) {
            @Override
            public void onBusinessResult(int code, String msg, String errUrl, long timestamp, String data) {
                String random = JsonUtil.parseObject(data).getString("random");
                String device = JsonUtil.toJson(DeviceUtil.loadDeviceInfo(LoginActivity.this));
                try {
                    AccountService.getInstance().login(LoginActivity.this, "", ByteXorCipher.encrypt(phone, random),
                            ByteXorCipher.encrypt(pwd, random), device, new DefaultNetCallback(LoginActivity.this, true) {
                                @Override
                                public void onBusinessResult(int code, String msg, String errUrl, long timestamp, String data) {
                                    onLoggedIn(JsonUtil.fromJson(data, AccountBean.class), phone, pwd);
                                }
                            });
                } catch (ServiceException e) {
                    ToastUtil.showToast(LoginActivity.this, e.getMessage());
                }
            }
        });
    }

    public final void onLoggedIn(AccountBean account, String phone, String pwd) {
        if (account == null) {
            ToastUtil.showToast(this, getString(R.string.msg_fail, getString(R.string.str_login)));
            return;
        }
        EvdenexIMApp.getInstance().saveAccount(account);
        EvdenexIMApp.getInstance().loadMessagesInBackground(0, 200);
        AppPrefs.getGlobalPrefs().putBoolean("savepwd", savePwdCheckBox.isChecked());
        AppPrefs.getGlobalPrefs().putString("phone", phone);
        AppPrefs.getGlobalPrefs().putString("pwd", savePwdCheckBox.isChecked() ? pwd : null);
        MainActivity.start(this);
        finish();
    }
}
