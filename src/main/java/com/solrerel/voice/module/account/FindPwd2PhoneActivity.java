/*
 * Verifies the user for a password reset, by phone or, when started through startForEmail, by
 * email. The type extra read in onCreate picks the labels, input types, prefilled value and API
 * calls used. requestVcode asks the server to send a code and starts a 60-second countdown that
 * keeps the get-code button disabled. submitVerify sends the entered target and code, and once the
 * reply holds a temporary token it opens FindPwd2UpdateActivity with that token and finishes. The
 * country comes from preferences at start-up and from SelectCountryActivity through an
 * activity-result launcher, and the plus sign is stripped from its code before it is sent. In
 * email mode the country row is disabled and the code label shows the email string.
 */
package com.solrerel.voice.module.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.solrerel.voice.R;
import com.solrerel.voice.base.VfActivityRequest;
import com.solrerel.voice.base.VfActivityResult;
import com.solrerel.voice.base.VfActivityResultContract;
import com.solrerel.voice.entity.CountryCode;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.view.NavView;

import unnamed.AccountApi;
import unnamed.JsonUtil;
import unnamed.ToastUtil;

public class FindPwd2PhoneActivity extends AppCompatActivity {
    /**
     * Set to this in onCreate; the anonymous callbacks use it as their context.
     */
    public FindPwd2PhoneActivity activity;
    public EditText phoneEdit;
    public EditText vcodeEdit;
    public TextView countryNameView;
    public TextView countryCodeView;
    public TextView getVcodeButton;
    /**
     * Registered in onCreate, before the activity starts, as registerForActivityResult requires.
     */
    public ActivityResultLauncher countryPickerLauncher;
    /**
     * Filled by loadSavedCountry and replaced by a picker result. countryCode keeps its leading
     * plus, e.g. +86, which becomes 86 before a request.
     */
    public String countryName;
    public String countryCode;
    public static final String TAG = "FindPwd2PhoneActivity";
    /**
     * 0 is phone mode and 1 is email mode. It is read from EXTRA_KEY_ACTIVITY_TYPE before
     * initViews, which branches on it.
     */
    public int activityType = 0;

    /**
     * 60 s in total, ticking once per second. Each tick shows whole seconds left, e.g. 59999 ms
     * shows 59, and onFinish restores the label and re-enables the button.
     */
    public final CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            getVcodeButton.setText(getString(R.string.msg_count_down_tip, (millisUntilFinished / 1000)));
        }

        @Override
        public void onFinish() {
            getVcodeButton.setText(getResources().getString(R.string.reg_get_vocode_txt));
            setVcodeButtonEnabled(true);
        }
    };

    /**
     * Checks that the target and then the code are non-empty and stops at the first empty one. For
     * an empty target the message names email or phone to match the mode.
     */
    private void submitVerify() {
        String phone = phoneEdit.getText().toString();
        String code = vcodeEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            if (activityType == 1) {
                ToastUtil.showToast(this, getString(R.string.msg_param_not_empty, getString(R.string.str_email)));
            } else {
                ToastUtil.showToastRes(activity, R.string.msg_phone_number_cant_empty);
            }

            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showToastRes(activity, R.string.msg_verification_code_cant_empty);
            return;
        }

        String areaNo = countryCode.replace("+", "");
        if (activityType == 1) {
            // Email path: the reset token arrives as mailTempToken, while the phone path reads
            // tempToken.
            AccountApi.getInstance().checkMail(phone, code, 1, countryName, areaNo, new DefaultNetCallback(activity, true) {
                @Override
                public void onBusinessResult(int retCode, String retMsg, String signType, long timestamp, String businessJson) {
                    // A reply without the token, or one that fails to parse, leaves the user on
                    // this screen with no message from this code.
                    try {
                        String temporaryToken = JsonUtil.parseObject(businessJson).getString("mailTempToken");
                        if (!TextUtils.isEmpty(temporaryToken)) {
                            FindPwd2UpdateActivity.start(FindPwd2PhoneActivity.this.activity, temporaryToken);
                            finish();
                        }
                    } catch (Exception ignore) {
                    }
                }
            });
        } else {
            // The phone path also passes the activity and TAG, and sends the country name with the
            // stripped area code.
            AccountApi.getInstance().checkPhone(activity, TAG, phone, code, 1,
                    countryName, areaNo, new DefaultNetCallback(activity, true) {

                        @Override
                        public void onBusinessResult(int retCode, String retMsg, String signType, long timestamp, String businessJson) {
                            try {
                                String temporaryToken = JsonUtil.parseObject(businessJson).getString("tempToken");
                                if (!TextUtils.isEmpty(temporaryToken)) {
                                    FindPwd2UpdateActivity.start(FindPwd2PhoneActivity.this.activity, temporaryToken);
                                    finish();
                                }
                            } catch (Exception ignore) {
                            }
                        }
                    });
        }
    }

    /**
     * Needs only a non-empty target. The button is disabled when the request starts and re-enabled
     * on error. On success it stays disabled while the countdown runs.
     */
    private void requestVcode() {
        String phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            if (activityType == 1) {
                ToastUtil.showToast(this, getString(R.string.msg_param_not_empty, getString(R.string.str_email)));
            } else {
                ToastUtil.showToastRes(activity, R.string.msg_phone_number_cant_empty);
            }
            return;
        }

        String areaNo = countryCode.replace("+", "");
        if (activityType == 1) {
            // The email request takes only the address and the same 4 that sendVCode gets; no
            // country data is sent.
            AccountApi.getInstance().sendMail(phone, 4, new DefaultNetCallback(activity, true) {

                @Override
                public void onNetStart() {
                    setVcodeButtonEnabled(false);
                }

                @Override
                public void handleError(int retCode, String retMsg) {
                    super.handleError(retCode, retMsg);
                    setVcodeButtonEnabled(true);
                }

                @Override
                public void onBusinessResult(int retCode, String retMsg, String signType, long timestamp, String businessJson) {
                    setVcodeButtonEnabled(false);
                    countDownTimer.start();
                }
            });

        } else {
            AccountApi.getInstance().sendVCode(activity, TAG, phone, 4,
                    countryName, areaNo, new DefaultNetCallback(activity, true) {

                        @Override
                        public void onNetStart() {
                            setVcodeButtonEnabled(false);
                        }

                        @Override
                        public void handleError(int retCode, String retMsg) {
                            super.handleError(retCode, retMsg);
                            setVcodeButtonEnabled(true);
                        }

                        @Override
                        public void onBusinessResult(int retCode, String retMsg, String signType, long timestamp, String businessJson) {
                            setVcodeButtonEnabled(false);
                            countDownTimer.start();
                        }
                    });
        }
    }

    /**
     * Opens in phone mode, since the type extra then defaults to 0.
     */
    public static void start(Activity context) {
        Intent starter = new Intent(context, FindPwd2PhoneActivity.class);
        context.startActivity(starter);
    }

    /**
     * Sets the type extra to 1, which selects email mode.
     */
    public static void startForEmail(Activity activity) {
        Intent starter = new Intent(activity, FindPwd2PhoneActivity.class);
        starter.putExtra("EXTRA_KEY_ACTIVITY_TYPE", 1);
        activity.startActivity(starter);
    }

    private void clearPhone(View v) {
        // Null text empties the field.
        phoneEdit.setText(null);
    }

    private void onVcodeClick(View v) {
        requestVcode();
    }

    private void onSubmitClick(View v) {
        submitVerify();
    }

    private void onCountryClick(View v) {
        Intent intent = SelectCountryActivity.createIntent(this);
        // The picker answers with RESULT_OK and the chosen country, which onCountryResult takes.
        VfActivityRequest request = new VfActivityRequest(201, intent);
        countryPickerLauncher.launch(request);
    }

    /**
     * Cancelled or empty results are ignored. In email mode only the name label changes, because
     * the code label there shows the email string.
     */
    private void onCountryResult(VfActivityResult result) {
        int resultCode = result.getResultCode();
        Intent data = result.getData();
        if (resultCode == RESULT_OK && data != null) {
            this.countryName = data.getStringExtra("country_name");
            this.countryCode = data.getStringExtra("country_code");
            countryNameView.setText(this.countryName);
            if(activityType == 0) {
                countryCodeView.setText(this.countryCode);
            }
        }
    }

    private void registerCountryLauncher() {
        countryPickerLauncher = registerForActivityResult(new VfActivityResultContract(), result -> {
            onCountryResult(result);
        });
    }

    /**
     * Changes the click state and the text colour together: primary colour when enabled,
     * colorBlack33_61 when disabled.
     */
    private void setVcodeButtonEnabled(boolean enabled) {
        if (enabled) {
            getVcodeButton.setEnabled(true);
            int color = ContextCompat.getColor(activity, R.color.colorPrimary);
            getVcodeButton.setTextColor(color);
        } else {
            getVcodeButton.setEnabled(false);
            int color = ContextCompat.getColor(activity, R.color.colorBlack33_61);
            getVcodeButton.setTextColor(color);
        }
    }

    /**
     * Binds the views and listeners, then adapts the form to the mode. Email mode switches the
     * inputs to text and email types, hides the country arrow, disables the country row and
     * prefills the saved loginEmail. Phone mode prefills the saved phone.
     */
    public void initViews() {
        NavView mNavView = findViewById(R.id.NavView);
        mNavView.setOnNavListener(this::onNavClick);

        phoneEdit = findViewById(R.id.EditText_phone);
        View clearPhoneButton = findViewById(R.id.Btn_clear_phone);
        clearPhoneButton.setOnClickListener(this::clearPhone);

        vcodeEdit = findViewById(R.id.EditText_vcode);
        getVcodeButton = findViewById(R.id.Btn_get_vcode);
        getVcodeButton.setOnClickListener(this::onVcodeClick);

        TextView submitButton = findViewById(R.id.Btn_submit);
        submitButton.setOnClickListener(this::onSubmitClick);

        countryNameView = findViewById(R.id.tv_country_name);
        countryCodeView = findViewById(R.id.tv_country_code);
        View areaCodePickerView = findViewById(R.id.ll_select_country);
        areaCodePickerView.setOnClickListener(this::onCountryClick);

        if (activityType == 1) {
            // Opaque dark grey, used in email mode.
            countryNameView.setTextColor(0xFF333333);
            countryCodeView.setText(R.string.str_email);
            phoneEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            phoneEdit.setHint(R.string.please_enter_email);
            vcodeEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            findViewById(R.id.iv_country_arrow).setVisibility(View.GONE);
            findViewById(R.id.ll_select_country).setEnabled(false);
            String email = AppPrefs.getGlobalPrefs().getString("loginEmail", "");
            phoneEdit.setText(email);
        } else {
            String phone = AppPrefs.getGlobalPrefs().getString("phone", "");
            phoneEdit.setText(phone);
        }
    }

    /**
     * Only the left icon closes the screen; other nav buttons do nothing here.
     */
    public final void onNavClick(NavView.NavButton button) {
        if (button == NavView.NavButton.LeftBtnIcon) {
            finish();
        }
    }

    /**
     * Reads two sources in turn. First come the plain countryName and countryCode preferences,
     * with the China string and +86 as defaults. Then a stored countryJson, when present and
     * parsable, overrides both, taking the name from getFieldIndexBy(). If parsing fails, the
     * first values stay.
     */
    public void loadSavedCountry() {
        this.countryName = AppPrefs.getGlobalPrefs().getString("countryName", getString(R.string.str_china));
        countryNameView.setText(this.countryName);
        this.countryCode = AppPrefs.getGlobalPrefs().getString("countryCode", "+86");
        if (activityType == 0) {
            countryCodeView.setText(this.countryCode);
        }

        String countryJson = AppPrefs.getGlobalPrefs().getString("countryJson", null);
        if (!TextUtils.isEmpty(countryJson)) {
            try {
                CountryCode countryCode = JsonUtil.fromJson(countryJson, CountryCode.class);
                this.countryName = countryCode.getFieldIndexBy();
                this.countryCode = countryCode.getAreaCode();
                countryNameView.setText(this.countryName);
                if (activityType == 0) {
                    countryCodeView.setText(this.countryCode);
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_find_pwd_2_phone);
        // Order matters: the launcher is registered first, activityType is read before initViews
        // branches on it, and loadSavedCountry needs the views that initViews finds.
        activity = this;
        registerCountryLauncher();
        activityType = getIntent().getIntExtra("EXTRA_KEY_ACTIVITY_TYPE", 0);
        initViews();
        loadSavedCountry();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Cancels the countdown so no further tick runs. onFinish is then called directly to
            // restore the button's label and enabled state.
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
    }
}
