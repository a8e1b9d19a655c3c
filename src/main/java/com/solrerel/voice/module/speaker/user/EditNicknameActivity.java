/*
 * Edits a single short text in one of four modes, chosen by the integer type extra: user nickname
 * (0, the default), QR-code account name (1), SOS note (2) or alarm fortification remark (3). The
 * static starters put the mode and the current text into the intent, and onCreate reads the mode
 * first so that initViews can pick the titles and initContent can load the starting text.
 * NicknameTextWatcher compares the edited text with originalContent to keep saveEnabled and the
 * save-button colour in step, and the right nav button submits only while saveEnabled is true.
 * Non-empty text goes through a remote sensitive-word check before the mode-specific save. That
 * save either calls an account or SOS API or hands the text back to the caller as the "content"
 * result extra.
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

import androidx.core.content.ContextCompat;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseActivity;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.util.MessageSender;
import com.solrerel.voice.view.NavView;

import java.util.Locale;
import java.util.Objects;

import unnamed.HttpHelper;
import unnamed.JsonMap;
import unnamed.JsonUtil;
import unnamed.Logger3;
import unnamed.AccountApi;
import unnamed.SosRequestManager;
import unnamed.ToastUtil;

public class EditNicknameActivity extends BaseActivity {

    public NavView navView;
    public EditText nicknameEdit;
    public TextView textCountView;

    /**
     * Baseline that the watcher compares each edit with. It is never null after initContent, which
     * replaces null with an empty string.
     */
    public String originalContent;
    /**
     * Token passed to the nickname and SOS-note API calls. It is filled for modes 0, 2 and 3 and
     * left null in mode 1, which makes no API call.
     */
    public String userId;
    /**
     * Gate read by onNavClick. It is written by initContent and by the watcher on every text
     * change.
     */
    public boolean saveEnabled = false;
    /**
     * type:1设置二维码账名 2设置sos备注 3告警防御备注 0设置用户昵称
     */
    public int type;

    /**
     * Opens in nickname mode: with no type extra, onCreate falls back to 0, and no result is
     * awaited.
     */
    public static void start(Activity activity) {
        Intent it = new Intent(activity, EditNicknameActivity.class);
        activity.startActivity(it);
    }

    /**
     * Alarm-remark mode (3). Content is the current remark shown for editing, and requestCode tags
     * the result; that result carries a "content" extra only when the text is handed back instead
     * of being saved here.
     */
    public static void startForAlarmRemark(BaseActivity activity, String content, int requestCode) {
        Intent it = new Intent(activity, EditNicknameActivity.class);
        it.putExtra("extra_key_type", 3);
        it.putExtra("extra_key_content", content);
        activity.startActivityForVfResult(it, requestCode);
    }

    /**
     * QR-code name mode (1). This mode makes no save call and only hands the checked text back in
     * the "content" result extra.
     */
    public static void startForQrCodeName(BaseActivity activity, String content, int requestCode) {
        Intent it = new Intent(activity, EditNicknameActivity.class);
        it.putExtra("extra_key_type", 1);
        it.putExtra("extra_key_content", content);
        activity.startActivityForVfResult(it, requestCode);
    }

    /**
     * SOS-note mode (2). The note is saved through the SOS remark API and is then returned as the
     * "content" result extra.
     */
    public static void startForSosNote(BaseActivity activity, String content, int requestCode) {
        Intent it = new Intent(activity, EditNicknameActivity.class);
        it.putExtra("extra_key_type", 2);
        it.putExtra("extra_key_content", content);
        activity.startActivityForVfResult(it, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_nickname);
        // Read before initViews because the titles and tips depend on it. Any value other than 1,
        // 2 or 3 is treated as nickname mode.
        type = getIntent().getIntExtra("extra_key_type", 0);
        // initViews must run first: initContent writes into these views, and its setText relies on
        // the watcher attached there.
        initViews();
        initContent();
    }

    private void onNavClick(final NavView.NavButton navButton) {
        if (navButton == NavView.NavButton.LeftBtnIcon) {
            finish();
        } else if (navButton == NavView.NavButton.RightBtnTxt) {
            // Taps are ignored while the watcher has marked the text as unchanged or not allowed.
            if (!saveEnabled) return;
            hideKeyboard(nicknameEdit);
            submitNickname();
        }
    }

    private void submitNickname() {
        String content = nicknameEdit.getText().toString();
        // Empty text skips the sensitive-word check so that an empty SOS note or alarm remark can
        // be saved. Modes 0 and 1 cannot reach here with empty text, because the watcher keeps
        // save disabled for blank input in those modes.
        if (type == 2 && TextUtils.isEmpty(content)) {//2是设置SOS备注且为空
            saveSosNote(content);
            return;
        }
        if (type == 3 && TextUtils.isEmpty(content)) {//3是设置告警防御备注且为空
            // In sub-account theme the remark is only returned to the caller in the result, not
            // sent through SosRequestManager.
            if (isSubAccountTheme) {
                Intent newIt = new Intent();
                newIt.putExtra("content", content);
                setResult(Activity.RESULT_OK, newIt);
                finish();
            } else {
                saveAlarmRemark(content);
            }
            return;
        }
        // 敏感词过滤
        String url = "https://apistore.example/sw/isContains";
        // The callback receives the reply body as d. The mode dispatch runs only when the status
        // field equals the exact string checked below; any exception while reading the reply lands
        // in the catch and shows the network-error toast.
        HttpHelper.getInstance2().postWithAppCode(url, content, new DefaultNetCallback(context, true) {
            @Override
            public void onBusinessResult(int code, String msg, String error, long id, String d) {
                try {
                    JsonMap jsonresult = JsonUtil.parseObject(d);
                    String status = jsonresult.getString("status");
                    if (Objects.equals(status, "00000")) {
                        Boolean isContain = jsonresult.getBoolean("result");
                        //包含敏感词
                        if (isContain) {
                            // The screen stays open so the user can change the text.
                            ToastUtil.show(EditNicknameActivity.this.context, R.string.str_content_contains_sensitive_words);
                            return;
                        }
                        if (type == 1) {//设置二维码账名
                            Intent newIt = new Intent();
                            newIt.putExtra("content", content);
                            setResult(Activity.RESULT_OK, newIt);
                            finish();
                        } else if (type == 2) {//2是设置SOS备注
                            saveSosNote(content);
                        } else if (type == 3) {//3是告警防御备注
                            if (isSubAccountTheme) {
                                Intent newIt = new Intent();
                                newIt.putExtra("content", content);
                                setResult(Activity.RESULT_OK, newIt);
                                finish();
                            } else {
                                saveAlarmRemark(content);
                            }
                        } else {//0是设置用户昵称
                            saveNickname(content);
                        }
                    } else {
                        //获取网络失败
                        ToastUtil.show(EditNicknameActivity.this.context, R.string.msg_network_is_error);
                    }
                } catch (Exception e) {
                    Logger3.error(e.toString());
                    ToastUtil.show(EditNicknameActivity.this.context, R.string.msg_network_is_error);
                }
            }
        });
    }

    /**
     * Sets originalContent and userId for the current mode, then fills the field. Mode 0 reads the
     * nickname from the sub-account's current user in sub-account theme, and from the app's stored
     * account otherwise.
     */
    public void initContent() {

        if (type == 1) {
            originalContent = getIntent().getStringExtra("extra_key_content");
            navView.setRightTxtColor(ContextCompat.getColor(context, R.color.colorBlack33_61));
            saveEnabled = false;
        } else if (type == 2 || type == 3) {
            // Modes 2 and 3 take the token from SubAccountActivity whatever the theme.
            userId = SubAccountActivity.Companion.getToken();
            originalContent = getIntent().getStringExtra("extra_key_content");
            navView.setRightTxtColor(ContextCompat.getColor(context, R.color.colorWhite));
            saveEnabled = true;
        } else {

            if (isSubAccountTheme) {
                SubAccountActivity.Companion aa = SubAccountActivity.Companion;
                userId = aa.getToken();
                originalContent = aa.getCurrentUser().getNickName();
            } else {
                userId = EvdenexIMApp.getInstance().token;
                AccountBean account = EvdenexIMApp.getInstance().getAccountOrDefault();
                // With no account, originalContent stays null until the check below turns it into
                // an empty string.
                if (account != null) {
                    originalContent = account.getNickName();
                }
            }
            navView.setRightTxtColor(ContextCompat.getColor(context, R.color.colorBlack33_61));
            saveEnabled = false;
        }

        if (originalContent == null) {
            originalContent = "";
        }
        // The watcher is already attached by initViews, so this setText runs afterTextChanged.
        // That call compares the text with the originalContent set above and recomputes
        // saveEnabled and the button colour.
        nicknameEdit.setText(originalContent);
        // Selecting all on focus lets typing replace the old text in one go.
        nicknameEdit.setSelectAllOnFocus(true);
        // The counter shows length over 20; for example, "Tom" gives 3/20.
        textCountView.setText(String.format(Locale.getDefault(), "%d/%d", originalContent.length(), 20));
    }

    /**
     * Binds the views, attaches the nav listener and the watcher, and sets the title and hint by
     * mode, so type must already be set.
     */
    public void initViews() {
        this.navView = (NavView) this.findViewById(R.id.NavView);
        navView.setOnNavListener(this::onNavClick);
        nicknameEdit = (EditText) this.findViewById(R.id.EditText_nickname);
        nicknameEdit.addTextChangedListener(new NicknameTextWatcher());
        textCountView = (TextView) this.findViewById(R.id.tv_textcount);
        TextView tvTips = (TextView) findViewById(R.id.tv_tips);
        if (type == 1) {
            navView.setNavTitle(R.string.str_qr_code_name);
            tvTips.setText(R.string.str_plz_enter_qr_code_name);
        } else if (type == 2) {
            navView.setNavTitle(R.string.str_set_sos_note);
            tvTips.setText(R.string.str_plz_enter_sos_note);
        } else if (type == 3) {
            navView.setNavTitle(R.string.alarm_fortification_remark);
            tvTips.setText(R.string.plz_enter_alarm_fortify_remark);
        } else {
            navView.setNavTitle(R.string.nav_edit_user_nickname);
            tvTips.setText(R.string.edit_nickname_tip);
        }
    }

    /**
     * Sends the remark, then on the business result caches it in the current user's prefs under
     * keyAlarmFortifyRemark. It finishes with RESULT_OK but no data, so the new value is reachable
     * through the prefs rather than through the result intent.
     */
    public final void saveAlarmRemark(final String content) {
        SosRequestManager.getInstance().setAlarmDefenseRemark(content, new DefaultNetCallback(context, true) {
            @Override
            public void onBusinessResult(int code, String msg, String error, long id, String d) {
                AppPrefs.getCurrentUserPrefs().putString("keyAlarmFortifyRemark", content);
                EditNicknameActivity.this.setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Updates the nickname remotely, then mirrors it locally. In sub-account theme it sets the
     * value on the shared current user and sends a data notice with code 1; otherwise it sets the
     * value on the app's stored account and saves that account back.
     */
    public final void saveNickname(final String content) {
        AccountApi.getInstance().update2NickName(userId, content, new DefaultNetCallback(context, true) {
            @Override
            public void onBusinessResult(int code, String msg, String error, long id, String d) {
                super.onBusinessResult(code, msg, error, id, d);
                if (isSubAccountTheme) {
                    SubAccountActivity.Companion.getCurrentUser().setNickName(content);
                    // The screen closes 600 ms after the notice reports success; if the notice
                    // reports failure, the screen stays open.
                    MessageSender.sendDataNoticeWithoutId(EditNicknameActivity.this.context, 1, isDone -> closeIfSaved(isDone));
                } else {
                    AccountBean account = EvdenexIMApp.getInstance().getAccountOrDefault();
                    if (account != null) {
                        account.setNickName(content);
                        EvdenexIMApp.getInstance().saveAccount(account);
                    }
                    // Closes at once without setting a result, matching start(), which does not
                    // await one.
                    EditNicknameActivity.this.finish();
                }
            }

            private void closeIfSaved(boolean isDone) {
                if (isDone)
                    navView.postDelayed(EditNicknameActivity.this::finish, 600);
            }
        });
    }

    // 保存SOS备注
    public final void saveSosNote(String content) {
        // Saves the note for userId and sends a data notice with code 64. Only once that notice
        // reports success is the note returned to the caller, after 600 ms. An empty string is
        // sent unchanged.
        AccountApi.getInstance().setSosRemarks(userId, content, new DefaultNetCallback(context, true) {

            @Override
            public void onBusinessResult(int code, String msg, String error, long id, String d) {
                super.onBusinessResult(code, msg, error, id, d);
                MessageSender.sendDataNoticeWithoutId(EditNicknameActivity.this.context, 64, isDone -> finishIfSaved(isDone));
            }

            public final void finishIfSaved(boolean isDone) {
                if (isDone) {
                    // Posting through navView runs the block on the main thread. The captured
                    // content is the text that was submitted, not the field's current value.
                    navView.postDelayed(() -> {
                        Intent it = new Intent();
                        it.putExtra("content", content);
                        setResult(Activity.RESULT_OK, it);
                        finish();
                    }, 600);
                }
            }
        });
    }

    /**
     * Only afterTextChanged does work. On each edit, including the setText in initContent, it
     * recomputes saveEnabled and the right-button colour and refreshes the counter.
     */
    public class NicknameTextWatcher implements TextWatcher {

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
            String text = nicknameEdit.getText().toString();
            // Unchanged text disables save; for example, original "Tom" and text "Tom".
            if (text.equals(originalContent)) {
                navView.setRightTxtColor(
                        ContextCompat.getColor(context, R.color.colorBlack33_61));
                saveEnabled = false;
            } else if (TextUtils.isEmpty(text.trim()) && type != 2 && type != 3) {
                navView.setRightTxtColor(
                        ContextCompat.getColor(context, R.color.colorBlack33_61));
                saveEnabled = false;
            } else {
                navView.setRightTxtColor(
                        ContextCompat.getColor(context, R.color.colorWhite));
                saveEnabled = true;
            }
            // Uses the same length-over-20 format as initContent, so the counter stays consistent
            // after each edit.
            textCountView.setText(String.format(Locale.getDefault(), "%d/%d", text.length(), 20));
        }
    }

}
