/*
 * Lets a user set a new password using a temporary token that arrives as an intent extra from an
 * earlier verification step. onCreate inflates the layout, stores itself in selfActivity, reads
 * the token, then wires the nav bar, two visibility toggles and the submit button. Submit checks
 * both fields and the token locally, then makes two chained network calls: it fetches a random
 * value, then sends the password, encrypted with that value, together with the token. When the
 * second call's success callback runs, the screen closes.
 */
package com.solrerel.voice.module.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.solrerel.voice.R;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.view.NavView;

import unnamed.AccountApi;
import unnamed.ByteXorCipher;
import unnamed.JsonUtil;
import unnamed.ToastUtil;

public class FindPwd2UpdateActivity extends AppCompatActivity {
    /**
     * Set in onCreate before any listener is bound; toasts and network callbacks use it as their
     * context.
     */
    public FindPwd2UpdateActivity selfActivity;
    /**
     * Null if the launching intent carried no such extra; submit checks for this and asks the user
     * to redo phone verification.
     */
    public String tempToken;
    public EditText pwdInput;
    public EditText submitPwdInput;
    public ImageView pwdToggleBtn;
    public ImageView repwdToggleBtn;
    /**
     * Both flags start false, which matches masked input; each toggle flips only its own flag, so
     * the two fields change independently.
     */
    public boolean pwdVisible = false;
    public boolean repwdVisible = false;

    public void readIntentExtras() {
        Intent startIntent = getIntent();
        tempToken = startIntent.getStringExtra("tempToken");
    }

    public void bindViews() {
        NavView nv = findViewById(R.id.NavView);
        nv.setOnNavListener(this::onNavButtonClick);

        pwdInput = findViewById(R.id.EditText_pwd);
        submitPwdInput = findViewById(R.id.EditText_submit_pwd);

        pwdToggleBtn = findViewById(R.id.Btn_toggle_pwd);
        repwdToggleBtn = findViewById(R.id.Btn_toggle_repwd);

        pwdToggleBtn.setOnClickListener(this::onTogglePwdClick);
        repwdToggleBtn.setOnClickListener(this::onToggleRepwdClick);

        findViewById(R.id.Btn_submit).setOnClickListener(this::onSubmitClick);
    }

    private void onNavButtonClick(NavView.NavButton navButton) {
        if (navButton == NavView.NavButton.LeftBtnIcon) {
            finish();
        }
    }

    private void onTogglePwdClick(View v) {
        togglePwdVisibility();
    }

    private void onToggleRepwdClick(View v) {
        toggleRepwdVisibility();
    }

    private void onSubmitClick(View v) {
        submit();
    }

    /**
     * The extra key written here must match the one readIntentExtras reads, or tempToken will be
     * null.
     */
    public static void start(Activity activity, String tempToken) {
        Intent intent = new Intent(activity, FindPwd2UpdateActivity.class);
        intent.putExtra("tempToken", tempToken);
        activity.startActivity(intent);
    }

    private void togglePwdVisibility() {
        pwdVisible = !pwdVisible;
        if (pwdVisible) {
            pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            pwdToggleBtn.setImageResource(R.drawable.pwd_show_icon);
        } else {
            pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pwdToggleBtn.setImageResource(R.drawable.pwd_hide_icon);
        }
        // keep cursor at end
        Editable e = pwdInput.getText();
        if (e != null) {
            Selection.setSelection(e, e.length());
        }
    }

    private void toggleRepwdVisibility() {
        repwdVisible = !repwdVisible;
        if (repwdVisible) {
            submitPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            repwdToggleBtn.setImageResource(R.drawable.pwd_show_icon);
        } else {
            submitPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            repwdToggleBtn.setImageResource(R.drawable.pwd_hide_icon);
        }
        // keep cursor at end
        Editable e = submitPwdInput.getText();
        if (e != null) {
            Selection.setSelection(e, e.length());
        }
    }

    private void submit() {
        // The checks run in a fixed order (password, confirmation, equality, token), and the first
        // failure shows its toast and returns, so no network call is made.
        String pwd = pwdInput.getText().toString();
        String subPwd = submitPwdInput.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.show(selfActivity, R.string.msg_password_cant_empty);
            return;
        }
        if (TextUtils.isEmpty(subPwd)) {
            ToastUtil.show(selfActivity, R.string.msg_confirm_password_cant_empty);
            return;
        }
        if (!pwd.equals(subPwd)) {
            ToastUtil.show(selfActivity, R.string.msg_twice_pwd_differ);
            return;
        }
        if (TextUtils.isEmpty(tempToken)) {
            ToastUtil.show(selfActivity, R.string.msg_resubmit_the_phone_verification);
            return;
        }
        // 先获取随机数
        AccountApi.getInstance().fetchRandom("", new DefaultNetCallback(selfActivity, true) {
            @Override
            public void onBusinessResult(int flagNo, String flagStr, String desc, long timestampMs, String signature) {
                // The random value is read from the JSON in the callback's last argument under the
                // key "random"; the typed password is only ever passed to encrypt, never sent as
                // it is.
                String random = JsonUtil.parseObject(signature).getString("random");
                String pwdEnc = ByteXorCipher.encrypt(pwd, random);
                // The same encrypted string fills both password arguments, because the two inputs
                // were already checked as equal above.
                AccountApi.getInstance().findPassword(pwdEnc, pwdEnc, tempToken, new DefaultNetCallback(selfActivity, true) {
                    @Override
                    public void onBusinessResult(int flagNo, String flagStr, String desc, long timestampMs, String dataStr) {
                        // After the toast, finishing this activity returns the user to whatever
                        // screen lies below it in the back stack.
                        ToastUtil.show(selfActivity, R.string.msg_modify_password_success_error);
                        FindPwd2UpdateActivity.this.finish();
                    }
                });
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd_2_update);
        // This must come before bindViews, so that no click handler can run while selfActivity is
        // still null.
        selfActivity = this;
        readIntentExtras();
        bindViews();
    }

}
