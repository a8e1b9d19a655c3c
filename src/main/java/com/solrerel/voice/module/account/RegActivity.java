/*
 * Runs an email sign-up screen: the "phone" input is treated as an email address, a code is mailed
 * to it, and registration needs the code, a confirmed password and a ticked agreement box.
 * Registration makes two chained network calls: fetchRandom returns a random value, which is the
 * key used to pass the address and password through ByteXorCipher before enrollByEmail is sent. On
 * success the credentials and the parsed AccountBean are stored, MainActivity opens for a new user
 * and this screen finishes. Country name and area code come from global prefs at creation and can
 * be replaced by a result from a launched activity.
 */
package com.solrerel.voice.module.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.text.method.LinkMovementMethodCompat;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.VfActivityResult;
import com.solrerel.voice.base.VfActivityResultContract;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.CountryCode;
import com.solrerel.voice.module.speaker.chat.WebActivity;
import com.solrerel.voice.module.speaker.main.MainActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.util.CommonUtils;
import com.solrerel.voice.view.NavView;

import unnamed.AccountApi;
import unnamed.ByteXorCipher;
import com.solrerel.voice.util.DeviceUtil;
import unnamed.JsonUtil;
import unnamed.RandomUtil;
import unnamed.ToastUtil;

public class RegActivity extends AppCompatActivity {

    /**
     * The code button stays locked for 60 seconds after a mail is sent, with the label refreshed
     * once per second.
     */
    private static final long VCODE_COUNT_DOWN_MS = 60 * 1000L;
    private static final long COUNT_DOWN_INTERVAL_MS = 1000L;

    private static final int SCROLL_DELAY_MS = 100;

    public View clearPhoneButton;
    public EditText phoneInput;
    public EditText pwdInput;
    public EditText repwdInput;
    public EditText vcodeInput;
    public ImageView togglePwdButton;
    public ImageView toggleRepwdButton;
    public TextView vcodeButton;
    public TextView countryNameView;
    public CheckBox privacyCheckBox;
    public ScrollView scrollView;

    /**
     * Both start false, which means masked; each toggle method flips its flag and sets the
     * transformation and icon to match.
     */
    public boolean pwdVisible = false;
    public boolean repwdVisible = false;

    /**
     * Alias of this, set in onCreate, so anonymous callbacks and spans can pass the activity as a
     * Context.
     */
    public RegActivity activity;

    /**
     * Assigned in registerCountryResult; its results are delivered to onCountrySelected.
     */
    public ActivityResultLauncher activityResultLauncher;

    /**
     * Sent with the registration: countryName as it is, countryCode with "+" removed; set by
     * loadCountryInfo and onCountrySelected.
     */
    public String countryName;
    public String countryCode;

    /**
     * Started only after a successful sendMail; together with updateVcodeButton it keeps the code
     * button disabled until onFinish runs.
     */
    public final CountDownTimer countDownTimer = new CountDownTimer(VCODE_COUNT_DOWN_MS, COUNT_DOWN_INTERVAL_MS) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left by integer division, for example 42500 ms left shows 42.
            vcodeButton.setText(getResources().getString(R.string.msg_count_down_tip, millisUntilFinished / COUNT_DOWN_INTERVAL_MS));
        }

        @Override
        public void onFinish() {
            // Restores the original label and re-enables the button so another code can be
            // requested.
            vcodeButton.setText(getResources().getString(R.string.reg_get_vocode_txt));
            updateVcodeButton(true);
        }
    };

    /**
     * Shows the clear button only while the email field has text; the field starts empty, so
     * initViews hides the button at first.
     */
    public class PhoneTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            String eventStr = "beforeTextChanged---" + s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String eventStr = "onTextChanged---" + s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the field itself rather than s, but both hold the same text here.
            if (phoneInput.getText().toString().isEmpty()) {
                clearPhoneButton.setVisibility(View.GONE);
            } else {
                clearPhoneButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onClearPhoneClick(View ignore) {
        phoneInput.setText(null);
    }

    /**
     * The result is used only when it is RESULT_OK and carries an Intent; otherwise the current
     * country stays unchanged.
     */
    private void onCountrySelected(VfActivityResult result) {
        int resultCode = result.getResultCode();
        Intent intent = result.getData();
        if (resultCode == RESULT_OK) {
            if (intent != null) {
                countryName = intent.getStringExtra("country_name");
                countryCode = intent.getStringExtra("country_code");
                countryNameView.setText(countryName);
            }
        }
    }

    private void onTogglePwdClick(View ignore) {
        togglePwdVisibility();
    }

    private void onToggleRepwdClick(View ignore) {
        toggleRepwdVisibility();
    }

    private void onRegClick(View ignore) {
        submitRegister();
    }

    /**
     * Clicking the agreement text toggles the checkbox, so the text behaves as part of the box.
     */
    private void onPrivacyClick(View ignore) {
        boolean newState = !privacyCheckBox.isChecked();
        privacyCheckBox.setChecked(newState);
    }

    /**
     * Once the confirm-password field gains focus, the form is scrolled to the bottom so the lower
     * fields stay visible.
     */
    public final void onRepwdFocusChange(View ignore, boolean hasFocus) {
        if (hasFocus) {
            scrollToBottomDelayed(scrollView);
        }
    }

    private void onVcodeClick(View ignore) {
        requestVcode();
    }

    private void onNavClick(NavView.NavButton button) {
        if (button == NavView.NavButton.LeftBtnIcon) {
            finish();
        }
    }

    /**
     * Makes the agreement title and the privacy policy title clickable in the agreement sentence,
     * each opening its page in WebActivity and drawn in the primary color. The titles are located
     * with indexOf; if one is missing its start is -1, setSpan throws, and the catch returns the
     * sentence with no links. For example, a title found at index 9 with length 5 gets a span over
     * 9 to 14.
     */
    private SpannableString createPrivacySpannable() {
        String fullStr = getString(R.string.login_privacy_text_3);
        String userLicenceKey = getString(R.string.str_software_license_and_service_agreement);
        String privacyKey = getString(R.string.str_privacy_policy);
        try {
            int userRightStart = fullStr.indexOf(userLicenceKey);
            int userRightEnd = userRightStart + userLicenceKey.length();
            int privacyRightStart = fullStr.indexOf(privacyKey);
            int privacyRightEnd = privacyRightStart + privacyKey.length();
            SpannableString sp = new SpannableString(fullStr);
            ClickableSpan userRightSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    WebActivity.startDisclaimer(activity);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(activity, R.color.colorPrimary));
                }
            };
            ClickableSpan privacyRightSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    WebActivity.startPrivacyPolicy(activity);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(activity, R.color.colorPrimary));
                }
            };
            sp.setSpan(userRightSpan, userRightStart, userRightEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(privacyRightSpan, privacyRightStart, privacyRightEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return sp;
        } catch (Exception e) {
            return new SpannableString(fullStr);
        }
    }

    /**
     * Sends a code to the entered address. Button state follows the request: disabled on start,
     * enabled again on error, and left disabled on success while the countdown runs.
     */
    private void requestVcode() {
        CommonUtils.hideKeyboard(phoneInput);
        String phone = phoneInput.getText().toString();
        // An empty address ends the method with a toast and no request, so the button is never
        // disabled.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(activity, getString(R.string.msg_param_not_empty, getString(R.string.str_email)));
            return;
        }


        AccountApi.getInstance().sendMail(phone, 1, new DefaultNetCallback(activity, true) {
            @Override
            public void onNetStart() {
                updateVcodeButton(false);
            }

            @Override
            public void handleError(int code, String msg) {
                super.handleError(code, msg);
                updateVcodeButton(true);
            }

            @Override
            public void onBusinessResult(int code, String msg, String errUrl, long timestamp, String data) {
                updateVcodeButton(false);
                countDownTimer.start();
            }
        });
    }

    /**
     * Delegates to doRegister, which does the checking and the network calls.
     */
    public final void submitRegister() {
        doRegister();
    }

    /**
     * Checks the fields in a fixed order: address, code, password, confirmation, equality of both
     * passwords, agreement box. Only the first failure is shown as a toast. Only after every check
     * passes are the values derived and the random value requested.
     */
    public final void doRegister() {
        String phone = phoneInput.getText().toString();
        String pwd = pwdInput.getText().toString();
        String rePwd = repwdInput.getText().toString();
        String vcode = vcodeInput.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(activity, getString(R.string.msg_param_not_empty, getString(R.string.str_email)));
            return;
        }

        if (TextUtils.isEmpty(vcode)) {
            ToastUtil.showRes(activity, R.string.msg_verification_code_cant_empty);
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showRes(activity, R.string.msg_password_cant_empty);
            return;
        }
        if (TextUtils.isEmpty(rePwd)) {
            ToastUtil.showRes(activity, R.string.msg_confirm_password_cant_empty);
            return;
        }
        if (!pwd.equals(rePwd)) {
            ToastUtil.show(activity, getResources().getString(R.string.msg_twice_pwd_differ));
            return;
        }
        if (!privacyCheckBox.isChecked()) {
            ToastUtil.showRes(activity, R.string.check_privacy_tips);
            return;
        }


        // A stored code such as "+86" is sent as "86".
        String areaCode = this.countryCode.replace("+", "");
        String clientInfo = JsonUtil.toJson(DeviceUtil.loadDeviceInfo(activity));
        // Nickname is the part of the address before "@" plus a random suffix
        int atIndex = phone.indexOf("@");
        String localPart = atIndex >= 0 ? phone.substring(0, atIndex) : phone;
        String nickname = localPart + "_" + RandomUtil.randomString(2);

        // Registration waits for this random value because it is the key for both encrypted
        // fields.
        AccountApi.getInstance().fetchRandom("", new DefaultNetCallback(activity, true) {
            @Override
            public void onBusinessResult(int code, String msg, String errUrl, long timestamp, String data) {
                String random = JsonUtil.parseObject(data).getString("random");
                // Account and password are encrypted with the server-provided random value
                String encryptPhone = ByteXorCipher.encrypt(phone, random);
                String encryptPwd = ByteXorCipher.encrypt(pwd, random);
                // The encrypted password is passed both as password and as confirmation, since the
                // two were already checked equal above.
                AccountApi.getInstance().enrollByEmail(encryptPhone, vcode, encryptPwd, encryptPwd,
                        nickname, clientInfo, countryName, areaCode, new DefaultNetCallback(activity, true) {
                            @Override
                            public void onBusinessResult(int code, String msg, String errUrl, long timestamp, String data) {
                                // Stores the plain address and password under email-login keys and
                                // sets useEmailLogin, then saves the account before MainActivity
                                // is opened.
                                AppPrefs.getGlobalPrefs().putString("loginEmail", phone);
                                AppPrefs.getGlobalPrefs().putString("loginEmailPassword", pwd);
                                AppPrefs.getGlobalPrefs().putBoolean("useEmailLogin", true);
                                AccountBean accountBean = JsonUtil.fromJson(data, AccountBean.class);
                                EvdenexIMApp.getInstance().saveAccount(accountBean);//保存用户信息
                                MainActivity.startForNewUser(activity, true);
                                RegActivity.this.finish();
                                ToastUtil.show(activity, getResources().getString(R.string.msg_reg_success));
                            }
                        });
            }
        });
    }

    /**
     * Toggles between plain and masked text, switching the icon to match. The cursor is then put
     * at the end so typing goes on after the last character.
     */
    private void togglePwdVisibility() {
        pwdVisible = !pwdVisible;
        if (pwdVisible) {
            pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            togglePwdButton.setImageResource(R.drawable.pwd_show_icon);
        } else {
            pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            togglePwdButton.setImageResource(R.drawable.pwd_hide_icon);
        }
        Editable editable = pwdInput.getText();
        if (editable != null) {
            Selection.setSelection(editable, editable.length());
        }
    }

    /**
     * Same as togglePwdVisibility but for the confirmation field, with its own flag and icon.
     */
    private void toggleRepwdVisibility() {
        repwdVisible = !repwdVisible;
        if (repwdVisible) {
            repwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            toggleRepwdButton.setImageResource(R.drawable.pwd_show_icon);
        } else {
            repwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            toggleRepwdButton.setImageResource(R.drawable.pwd_hide_icon);
        }
        Editable editable = repwdInput.getText();
        if (editable != null) {
            Selection.setSelection(editable, editable.length());
        }
    }

    /**
     * Called from onCreate before the activity is started, as the Activity Result API requires for
     * registerForActivityResult.
     */
    private void registerCountryResult() {
        activityResultLauncher = registerForActivityResult(new VfActivityResultContract(), this::onCountrySelected);
    }

    /**
     * Besides the enabled flag, the text color is set to show the state: the button color when
     * enabled, a dimmed color when disabled.
     */
    private void updateVcodeButton(boolean isEnable) {
        if (isEnable) {
            vcodeButton.setEnabled(true);
            vcodeButton.setTextColor(ContextCompat.getColor(activity, R.color.common_txt_btn_color));
        } else {
            vcodeButton.setEnabled(false);
            vcodeButton.setTextColor(ContextCompat.getColor(activity, R.color.colorBlack33_61));
        }
    }

    /**
     * Looks up the views and wires their listeners; it must run after setContentView and before
     * loadCountryInfo, which writes to countryNameView.
     */
    public void initViews() {
        NavView navView = findViewById(R.id.NavView);
        navView.setOnNavListener(this::onNavClick);

        scrollView = findViewById(R.id.scrollView);

        phoneInput = findViewById(R.id.EditText_phone);
        phoneInput.addTextChangedListener(new PhoneTextWatcher());

        clearPhoneButton = findViewById(R.id.Btn_clear_phone);
        clearPhoneButton.setVisibility(View.GONE);
        clearPhoneButton.setOnClickListener(this::onClearPhoneClick);

        pwdInput = findViewById(R.id.EditText_pwd);
        repwdInput = findViewById(R.id.EditText_repwd);
        repwdInput.setOnFocusChangeListener(this::onRepwdFocusChange);

        togglePwdButton = findViewById(R.id.Btn_toggle_pwd);
        togglePwdButton.setOnClickListener(this::onTogglePwdClick);

        toggleRepwdButton = findViewById(R.id.Btn_toggle_repwd);
        toggleRepwdButton.setOnClickListener(this::onToggleRepwdClick);

        vcodeInput = findViewById(R.id.EditText_vcode);

        vcodeButton = findViewById(R.id.Btn_get_vcode);
        vcodeButton.setOnClickListener(this::onVcodeClick);

        TextView regBtn = findViewById(R.id.Btn_reg);
        regBtn.setOnClickListener(this::onRegClick);

        countryNameView = findViewById(R.id.tv_country_name);

        privacyCheckBox = findViewById(R.id.cb_privacy);
        TextView privacyView = findViewById(R.id.tv_privacy);
        privacyView.setOnClickListener(this::onPrivacyClick);
        privacyView.setText(createPrivacySpannable());
        // The movement method is what lets the ClickableSpans receive taps.
        privacyView.setMovementMethod(LinkMovementMethodCompat.getInstance());
    }

    /**
     * Loads the country in two steps: first name and code from separate prefs with built-in
     * defaults, then, if countryJson is non-empty, the parsed CountryCode replaces both. A parse
     * failure is ignored, so the values from the first step stay.
     */
    public void loadCountryInfo() {
        countryName = AppPrefs.getGlobalPrefs().getString("countryName", getString(R.string.str_china));
        countryCode = AppPrefs.getGlobalPrefs().getString("countryCode", "+86");
        countryNameView.setText(countryName);

        String countryJson = AppPrefs.getGlobalPrefs().getString("countryJson", null);
        if (!TextUtils.isEmpty(countryJson)) {
            try {
                // This local shadows the field, so the field is written through this.countryCode.
                CountryCode countryCode = JsonUtil.fromJson(countryJson, CountryCode.class);
                countryName = countryCode.getFieldIndexBy();
                this.countryCode = countryCode.getAreaCode();
                countryNameView.setText(countryName);
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reg);

        // Must be set before initViews, because spans and callbacks created there use activity.
        activity = this;

        registerCountryResult();

        initViews();

        loadCountryInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // After cancel, onFinish is called directly so the button gets its default label and
            // enabled state back.
            countDownTimer.onFinish();
        }
    }

    /**
     * Scrolls to the height of the first child, or to the view's own height if it has no child.
     * ScrollView clamps the value to its maximum scroll, which means the bottom.
     */
    public final void scrollToBottom(ScrollView scrollView) {
        View content = scrollView.getChildAt(0);
        scrollToPositionDelayed(scrollView, content != null ? content.getHeight() : scrollView.getHeight());
    }

    public static void scrollToY(ScrollView scrollView, int y) {
        scrollView.scrollTo(0, y);
    }

    /**
     * The height is read 100 ms after the call, and the scroll happens another 100 ms later
     * through scrollToPositionDelayed, so it uses the layout as it stands then.
     */
    public void scrollToBottomDelayed(ScrollView scrollView) {
        scrollView.postDelayed(() -> scrollToBottom(scrollView), SCROLL_DELAY_MS);
    }

    public void scrollToPositionDelayed(ScrollView scrollView, int y) {
        scrollView.postDelayed(() -> scrollToY(scrollView, y), SCROLL_DELAY_MS);
    }

    /**
     * Opens this screen with a plain Intent; no extras are needed, since the country data comes
     * from prefs.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, RegActivity.class);
        activity.startActivity(intent);
    }
}
