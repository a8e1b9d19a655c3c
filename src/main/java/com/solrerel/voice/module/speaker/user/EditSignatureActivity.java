/*
 * Edits the user's signature, loading it from the sub-account's current user in sub-account theme
 * or from the app's stored account otherwise. SignatureTextWatcher compares each edit with
 * originalSignature to switch the right nav button and saveEnabled on or off, and it refreshes a
 * counter out of 50. Tapping save sends non-empty text to a remote sensitive-word check and saves
 * it through AccountApi only if it passes; empty text is saved directly. After the save, the new
 * signature is written back to the same local account source it came from, and the screen closes.
 */
package com.solrerel.voice.module.speaker.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.view.NavView;

import java.util.Locale;
import java.util.Objects;

import unnamed.HttpHelper;
import unnamed.JsonMap;
import unnamed.JsonUtil;
import unnamed.Logger3;
import unnamed.AccountApi;
import unnamed.ToastUtil;

public class EditSignatureActivity extends BaseSwipeBackActivity {

    public NavView navView;
    public EditText signatureEdit;
    public TextView textCountView;

    /**
     * Baseline for the watcher. It is set to "" first and again after a null lookup, so it is
     * never null once initContent returns.
     */
    public String originalSignature;
    /**
     * Token for update2Signature, taken from the sub-account or from the app depending on the
     * theme.
     */
    public String userId;
    public boolean saveEnabled = false;

    public static void start(Activity activity) {
        Intent it = new Intent(activity, EditSignatureActivity.class);
        activity.startActivity(it);
    }

    /**
     * Besides saveEnabled, this watcher also enables or disables the nav button itself through
     * setRightTxtBtnEnable.
     */
    public class SignatureTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            new StringBuilder().append("beforeTextChanged---").append(s.toString());
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            new StringBuilder().append("onTextChanged---").append(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = signatureEdit.getText().toString();
            // Unchanged text disables save; for example, original "hi" and text "hi".
            if (text.equals(originalSignature)) {
                navView.setRightTxtColor(getResources().getColor(R.color.colorBlack33_61));
                navView.setRightTxtBtnEnable(false);
                saveEnabled = false;
            } else if (text.length() > 0 && TextUtils.isEmpty(text.trim())) { // 全是空格的时候也要置灰
                navView.setRightTxtColor(getResources().getColor(R.color.colorBlack33_61));
                navView.setRightTxtBtnEnable(false);
                saveEnabled = false;
            } else {
                navView.setRightTxtColor(getResources().getColor(R.color.colorWhite));
                navView.setRightTxtBtnEnable(true);
                saveEnabled = true;
            }
            // For example, "hello" shows 5/50.
            textCountView.setText(String.format(Locale.getDefault(), "%d/%d", text.length(), 50));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_signature);
        // initViews must come first, because initContent writes into the views and relies on the
        // watcher attached there.
        initViews();
        initContent();
    }

    public final void submitSignature() {
        final String signature = signatureEdit.getText().toString();
        // An empty signature skips the sensitive-word check and is saved directly.
        if (TextUtils.isEmpty(signature)) {
            saveSignature(signature);
            return;
        }
        // 敏感词过滤
        String url = "https://apistore.example/sw/isContains";
        HttpHelper.getInstance2().postWithAppCode(url, signature, new DefaultNetCallback(context, true) {
            @Override
            public void onBusinessResult(int code, String msg, String error, long id, String d) {

                try {
                    JsonMap jsonresult = JsonUtil.parseObject(d);
                    String status1 = jsonresult.getString("status");
                    // Only this exact status value proceeds. Any other status, or an exception
                    // while reading d, shows the network-error toast and keeps the screen open.
                    if (Objects.equals(status1, "00000")) {
                        Boolean isContain = jsonresult.getBoolean("result");
                        //包含敏感词
                        if (isContain) {
                            ToastUtil.show(EditSignatureActivity.this.context, R.string.str_content_contains_sensitive_words);

                        } else {
                            saveSignature(signature);
                        }
                    } else {
                        //获取网络失败
                        ToastUtil.show(EditSignatureActivity.this.context, R.string.msg_network_is_error);
                    }
                } catch (Exception e) {
                    Logger3.error(e.toString());
                    ToastUtil.show(EditSignatureActivity.this.context, R.string.msg_network_is_error);
                }

            }
        });
    }

    public void initContent() {

        originalSignature = "";

        if (isSubAccountTheme) {
            SubAccountActivity.Companion aa = SubAccountActivity.Companion;
            userId = aa.getToken();
            originalSignature = aa.getCurrentUser().getSignature();
        } else {
            userId = EvdenexIMApp.getInstance().token;
            AccountBean account = EvdenexIMApp.getInstance().getAccountOrDefault();
            if (account != null) {
                originalSignature = account.getSignature();
            }
        }

        if (originalSignature == null) {
            originalSignature = "";
        }

        // This setText triggers the already attached watcher, which compares the text with
        // originalSignature. The explicit disabling that follows leaves save off for the untouched
        // text.
        signatureEdit.setText(originalSignature);
        signatureEdit.setSelectAllOnFocus(true);

        navView.setRightTxtColor(getResources().getColor(R.color.colorBlack33_61));
        navView.setRightTxtBtnEnable(false);
        saveEnabled = false;

        // The counter starts from the loaded text; for example, an empty signature shows 0/50.
        textCountView.setText(String.format(Locale.getDefault(), "%d/%d", originalSignature.length(), 50));
    }

    public void initViews() {

        navView = (NavView) findViewById(R.id.NavView);
        navView.setOnNavListener(new NavView.NavListener() {
            @Override
            public void onNavButtonClick(NavView.NavButton navButton) {
                if (navButton == NavView.NavButton.LeftBtnIcon) {
                    EditSignatureActivity.this.finish();
                } else if (navButton == NavView.NavButton.RightBtnTxt) {
                    // Taps are ignored unless the watcher has enabled saving.
                    if (!saveEnabled) return;
                    submitSignature();
                }
            }
        });

        signatureEdit = (EditText) this.findViewById(R.id.EditText_signature);
        signatureEdit.addTextChangedListener(new SignatureTextWatcher());
        textCountView = (TextView) this.findViewById(R.id.tv_textcount);
    }

    /**
     * Runs after the business result. It updates the signature on the local source that matches
     * the theme, persists it for the main account through saveAccount, then closes without a
     * result.
     */
    public final void saveSignature(final String signature) {
        AccountApi.getInstance().update2Signature(userId, signature, new DefaultNetCallback(context, true) {
            @Override
            public void onBusinessResult(int code, String msg, String error, long id, String d) {
                super.onBusinessResult(code, msg, error, id, d);

                if (isSubAccountTheme) {
                    SubAccountActivity.Companion.getCurrentUser().setSignature(signature);
                } else {
                    AccountBean account = EvdenexIMApp.getInstance().getAccountOrDefault();
                    // With no stored account, only the remote copy changes.
                    if (account != null) {
                        account.setSignature(signature);
                        EvdenexIMApp.getInstance().saveAccount(account);
                    }
                }
                EditSignatureActivity.this.finish();
            }
        });
    }

}
