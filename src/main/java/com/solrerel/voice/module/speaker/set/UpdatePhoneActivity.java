/*
 * Lets the user rebind the account's login phone number, or its email when the current account is
 * an email account, after confirming with a verification code and the password. emailMode is read
 * once in onCreate before the views are built, so initViews can relabel the same phone field for
 * email input, and every later request picks its branch from that flag. Country name and dial code
 * come from preferences in loadCountryCode and are sent with code requests and updates with the
 * plus sign removed. A successful code request starts a single 60-second countdown that locks the
 * resend button. submit fetches a server random key, encodes the entered value and password with
 * it, sends the update, saves the new login value and closes.
 */
package com.solrerel.voice.module.speaker.set;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.entity.CountryCode;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.util.StringChecks;
import com.solrerel.voice.view.NavView;

import unnamed.AccountApi;
import unnamed.ByteXorCipher;
import unnamed.JsonUtil;
import unnamed.ToastUtil;

public class UpdatePhoneActivity extends BaseSwipeBackActivity {

    private static final String TAG = UpdatePhoneActivity.class.getSimpleName();

    /**
     * Passes no extras, so everything the screen needs is read from the current account and the
     * global preferences.
     */
    public static void start(Activity activity){
        Intent it = new Intent(activity, UpdatePhoneActivity.class);
        activity.startActivity(it);
    }

    private EditText phoneEdit;
    private EditText vcodeEdit;
    private EditText passwordEdit;
    private TextView vcodeButton;
    private ImageView pwdToggleIcon;
    /**
     * Holds the dial code as stored, including its leading plus, which is stripped just before
     * each request.
     */
    private String countryCode;
    private String countryName;
    /**
     * Fixed for the activity's lifetime; when true, phoneEdit holds an email address instead of a
     * phone number.
     */
    private boolean emailMode;
    private boolean pwdVisible = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_phone);
        // Must run before initViews, which reads emailMode to switch the title, label and input
        // types.
        emailMode = EvdenexIMApp.getInstance().getAccountOrDefault().isEmailAccount();
        initViews();
        // Runs after initViews, but still before any click can happen; requestVerificationCode and
        // submit call replace on countryCode and need it set.
        loadCountryCode();
    }

    private void onNavEvent(NavView.NavButton buttonType){
        if (buttonType == NavView.NavButton.LeftBtnIcon) {
            finish();
        }
    }

    private void clearPhoneInput(View v){
        phoneEdit.setText(null);
    }

    private void onTogglePwdClick(View v){
        togglePasswordVisibility();
    }

    private void onGetVcodeClick(View v){
        requestVerificationCode();
    }

    private void onSubmitClick(View v){
        submit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer so onTick no longer writes to the button after the activity is
        // destroyed.
        cancelCountdown();
    }

    /**
     * Non-null only while a countdown runs; startCountdown checks it so repeated successful
     * requests never start a second timer.
     */
    private CountDownTimer countdownTimer;

    /**
     * Runs when the countdown ends: the label changes to the request-again text and the normal
     * enabled color comes back.
     */
    private void resetVcodeButton() {
        vcodeButton.setText(R.string.msg_request_verification_code_again);
        vcodeButton.setEnabled(true);
        vcodeButton.setTextColor(ContextCompat.getColor(context, R.color.common_txt_btn_color));
    }

    /**
     * Only a blank field is rejected here; the message names the email or the phone number
     * depending on the mode.
     */
    private void requestVerificationCode() {
        String phone = phoneEdit.getText().toString();
        if (StringChecks.isBlank(phone)) {
            if (emailMode){
                ToastUtil.showToastText(this, getString(R.string.msg_param_not_empty, getString(R.string.str_email)));
            }else {
                ToastUtil.showToast(context, R.string.msg_phone_number_cant_empty);
            }
            return;
        }

        // Removes every plus sign, e.g. "+44" becomes "44"; the email branch does not use the
        // result.
        String ccode = countryCode.replace("+", "");
        if (emailMode){
            // The email branch sends only the address; the phone branch also sends the country
            // name and stripped code. The countdown starts only when onBusinessResult runs, so the
            // button stays enabled if the request does not reach it.
            AccountApi.getInstance().sendMail(phone, 3, new DefaultNetCallback(context, true){
                @Override
                public void onBusinessResult(int resultCode, String retMsg, String data, long timestamp, String sign) {
                    startCountdown();
                }
            });
        }else {
            AccountApi.getInstance().sendVCode(context, TAG, phone, 3, countryName, ccode, new DefaultNetCallback(context, true) {
                @Override
                public void onBusinessResult(int resultCode, String retMsg, String data, long timestamp, String sign) {
                    startCountdown();
                }
            });
        }
    }

    private void startCountdown() {
        if (countdownTimer == null) {
            // 60,000 ms in total with 1,000 ms ticks; each tick shows whole seconds by integer
            // division (59,400 ms shows 59) and keeps the button disabled and greyed.
            countdownTimer  = new CountDownTimer(60*1000, 1000) {
                public void onTick(long millisUntilFinished) {
                    vcodeButton.setText(getString(R.string.msg_count_down_tip, millisUntilFinished / 1000));
                    vcodeButton.setTextColor(ContextCompat.getColor(context, R.color.colorBlack33_61));
                    vcodeButton.setEnabled(false);
                }

                public void onFinish() {
                    // Clearing the field first lets the next successful request create a fresh
                    // timer; otherwise startCountdown would see a finished timer and skip it.
                    cancelCountdown();
                    resetVcodeButton();
                }
            }.start();
        }
    }

    /**
     * Does nothing when no timer is running, so calling it from both the success path and
     * onDestroy is harmless.
     */
    private void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * Checks run in order: entered value, code, then password. The first blank one shows a toast
     * and stops before any network call.
     */
    private void submit() {
        final String phone = phoneEdit.getText().toString();
        if (StringChecks.isBlank(phone)) {
            if (emailMode){
                ToastUtil.showToastText(this, getString(R.string.msg_param_not_empty, getString(R.string.str_email)));
            }else {
                ToastUtil.showToast(context, R.string.msg_phone_number_cant_empty);
            }
            return;
        }
        final String vcode = vcodeEdit.getText().toString();
        if (StringChecks.isBlank(vcode)) {
            ToastUtil.showToast(context, R.string.msg_verification_code_cant_empty);
            return;
        }

        final String password = passwordEdit.getText().toString();
        if (StringChecks.isBlank(password)) {
            ToastUtil.showToast(context, R.string.msg_confirm_password_cant_empty);
            return;
        }

        final String ccode = countryCode.replace("+", "");

        // The update request is made only inside this success callback, because both values must
        // be encoded with the random key it returns.
        AccountApi.getInstance().fetchRandom("", new DefaultNetCallback(context, true){
            @Override
            public void onBusinessResult(int resultCode, String retMsg, String data, long timestamp, String sign) {
                // Both values are encrypted with the random key returned by the server
                String random = JsonUtil.parse(sign).getString("random");
                // In email mode this encodes the email address, since phoneEdit holds it.
                String newessPhone = ByteXorCipher.encrypt(phone, random);
                String newPassword = ByteXorCipher.encrypt(password, random);

                // Both branches send the same encoded values, code, country name and stripped
                // code. The email call omits the context and tag arguments.
                if (emailMode){
                    AccountApi.getInstance().updateMail(newessPhone, newPassword, vcode, countryName, ccode, new DefaultNetCallback(UpdatePhoneActivity.this.context, true) {
                        @Override
                        public void onBusinessResult(
                                int resultCode, String retMsg, String data, long timestamp, String sign) {
                            ToastUtil.showToast(UpdatePhoneActivity.this.context, R.string.modify_successful);
                            // Stores the plain entered address under "loginEmail"; the phone
                            // branch stores the plain number under "phone" instead.
                            AppPrefs.getGlobalPrefs().putString("loginEmail", phone);
                            // The timer is cancelled before finish, so the button stops updating
                            // right away rather than at onDestroy.
                            cancelCountdown();
                            UpdatePhoneActivity.this.finish();
                        }
                    });
                }else {
                    AccountApi.getInstance().updatePhone(UpdatePhoneActivity.this.context, TAG, newessPhone, newPassword, vcode, countryName, ccode, new DefaultNetCallback(UpdatePhoneActivity.this.context, true) {
                        @Override
                        public void onBusinessResult(
                                int resultCode, String retMsg, String data, long timestamp, String sign) {
                            ToastUtil.showToast(UpdatePhoneActivity.this.context, R.string.modify_successful);
                            AppPrefs.getGlobalPrefs().putString("phone", phone);
                            cancelCountdown();
                            UpdatePhoneActivity.this.finish();
                        }
                    });
                }
            }
        });
    }


    /**
     * Flips pwdVisible, then shows plain text via HideReturnsTransformationMethod or masks it via
     * PasswordTransformationMethod, swapping the eye icon to match.
     */
    private void togglePasswordVisibility(){
        pwdVisible = !pwdVisible;
        if(pwdVisible){
            TransformationMethod method = HideReturnsTransformationMethod.getInstance();
            passwordEdit.setTransformationMethod(method);
            pwdToggleIcon.setImageResource(R.drawable.pwd_show_icon);
        }else{
            TransformationMethod method = PasswordTransformationMethod.getInstance();
            passwordEdit.setTransformationMethod(method);
            pwdToggleIcon.setImageResource(R.drawable.pwd_hide_icon);
        }
        passwordEdit.postInvalidate();
        // Moves the cursor after the last character once the transformation has been replaced, so
        // typing continues at the end.
        Editable text = passwordEdit.getText();
        if (text != null) {
            Selection.setSelection(text, text.length());
        }
    }


    /**
     * Starts from the plain "countryName" and "countryCode" keys with built-in defaults. A
     * non-empty "countryJson" overrides both, and if parsing it throws, the plain-key values are
     * kept.
     */
    public void loadCountryCode(){
        countryName = AppPrefs.getGlobalPrefs().getString("countryName", getString(R.string.str_china));
        countryCode = AppPrefs.getGlobalPrefs().getString("countryCode", "+86");

        String countryJson = AppPrefs.getGlobalPrefs().getString( "countryJson", null );
        if (!TextUtils.isEmpty(countryJson)) {
            try {
                CountryCode cCode = JsonUtil.fromJson(countryJson, CountryCode.class);
                countryName = cCode.getFieldIndexBy();
                countryCode = cCode.getAreaCode();
            } catch (Exception e) {
                // keep the stored defaults
            }
        }
    }

    /**
     * Every click handler is bound here. Only the email-mode block at the end changes layout
     * defaults; in phone mode the layout's own title, hint and input types stay.
     */
    public void initViews(){

        NavView navView = findViewById(R.id.NavView);
        navView.setOnNavListener((v)->{
            onNavEvent(v);
        });

        phoneEdit = findViewById(R.id.EditText_phone);
        vcodeEdit = findViewById(R.id.EditText_vcode);

        View delTelBtn = findViewById(R.id.Btn_clear_phone);
        delTelBtn.setOnClickListener((v)->{
            clearPhoneInput(v);
        });

        passwordEdit = findViewById(R.id.EditText_pwd);
        pwdToggleIcon = findViewById(R.id.Btn_toggle_pwd);
        pwdToggleIcon.setOnClickListener((v)->{
            onTogglePwdClick(v);
        });

        vcodeButton = findViewById(R.id.Btn_get_vcode);
        vcodeButton.setOnClickListener((v)->{
            onGetVcodeClick(v);
        });

        TextView submitBtn = findViewById(R.id.Btn_submit);
        submitBtn.setOnClickListener((v)->{
            onSubmitClick(v);
        });

        TextView countryCodeTv = findViewById(R.id.tv_country_code);
        if (emailMode){
            navView.setNavTitle(R.string.switch_binding_email);
            countryCodeTv.setText(R.string.str_email);
            // Switches the field to an email keyboard and also makes the code field plain text,
            // replacing the input types set in the layout.
            phoneEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            phoneEdit.setHint(R.string.please_enter_would_change_email);
            vcodeEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }
}
