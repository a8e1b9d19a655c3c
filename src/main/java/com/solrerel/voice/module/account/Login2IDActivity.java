/*
 * Login screen with a phone field that has a clear button and a password field that has a
 * show/hide toggle, plus buttons that lead on to the login and registration screens. onCreate
 * inflates the layout and then calls initListeners, which is also where the view fields get
 * assigned, so the clear and toggle handlers rely on that call having run. The password's
 * visibility lives in one flag that each toggle flips and then mirrors into both the field's
 * transformation and the eye icon.
 */
package com.solrerel.voice.module.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.view.NavView;

public class Login2IDActivity extends BaseSwipeBackActivity {

    /**
     * Assigned in initListeners, not in initViews; they stay null until onCreate has wired the
     * screen.
     */
    public EditText phoneInput, passwordInput;
    public View clearPhoneButton;
    public ImageView togglePwdButton;
    /**
     * Starts false, so the first tap on the toggle reveals the password.
     */
    public boolean passwordVisible = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_2_id);

        initViews();
        initListeners();
    }

    public void initViews() {


    }

    public void initListeners() {
        NavView navView = findViewById(R.id.NavView);
        // Only the left icon button reacts; any other nav action is ignored.
        navView.setOnNavListener(action -> {
            if (action == NavView.NavButton.LeftBtnIcon)
                finish();
        });

        phoneInput = findViewById(R.id.EditText_phone);
        clearPhoneButton =  findViewById(R.id.Btn_clear_phone);
        clearPhoneButton.setOnClickListener(this::onClearPhoneClick);

        passwordInput = findViewById(R.id.EditText_pwd);
        togglePwdButton = findViewById(R.id.Btn_toggle_pwd);
        togglePwdButton.setOnClickListener(this::onTogglePwdClick);

        findViewById(R.id.Btn_login_2_phone).setOnClickListener(this::onLoginClick);
        findViewById(R.id.Btn_reg).setOnClickListener(this::onRegisterClick);

    }


    private void onClearPhoneClick(View view) {
        // Passing null empties the field.
        phoneInput.setText(null);
    }

    private void onTogglePwdClick(View view) {
        togglePasswordVisibility();
    }

    private void onLoginClick(View view) {
        LoginActivity.start(context);
    }

    private void onRegisterClick(View view) {
        // Casts the inherited context, so it must refer to an Activity here.
        RegActivity.start((Activity) context);
    }


    public final void togglePasswordVisibility() {
        // The flag is flipped first and then applied, so the field and the icon always follow it.
        passwordVisible = !passwordVisible;

        if (passwordVisible) {
            // 显示密码
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            togglePwdButton.setImageResource(R.drawable.pwd_show_icon); // 眼睛睁开图标
        } else {
            // 隐藏密码
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            togglePwdButton.setImageResource(R.drawable.pwd_hide_icon); // 眼睛闭着图标
        }

        // 光标移到末尾
        passwordInput.postInvalidate();
        // Puts the caret after the last character again, e.g. at position 8 for an 8-character
        // password, so typing carries on at the end after the switch.
        Editable text = passwordInput.getText();
        if (text instanceof Spannable) {
            Selection.setSelection(text, text.length());
        }
    }

}
