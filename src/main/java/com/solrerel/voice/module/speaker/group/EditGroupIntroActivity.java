/*
 * Lets the user edit either a group's intro or the user's own remark for the group, chosen by an
 * int extra, and returns the new text to the caller. The static starters put the group and type
 * into the intent, and onCreate builds the views before filling them from those extras. A text
 * watcher compares each edit with the loaded text and toggles the save flag and the nav button
 * colour. Saving runs a remote sensitive-word check on non-empty text, then calls the matching
 * group API and finishes with the text as the result.
 */
package com.solrerel.voice.module.speaker.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseActivity;
import com.solrerel.voice.entity.GroupBean;
import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.view.NavView;

import java.util.Locale;
import java.util.Objects;

import unnamed.GroupApi;
import unnamed.HttpHelper;
import unnamed.JsonMap;
import unnamed.JsonUtil;
import unnamed.ToastUtil;

public class EditGroupIntroActivity extends BaseActivity {
    /**
     * Null when the intent had no group extra; initData then returns before loading any text.
     */
    @Nullable
    public GroupBean group;
    /**
     * Baseline set in initData; an edit equal to it keeps save disabled. Set to "" when the group
     * has no value.
     */
    public String introText;//原始文本
    public EditText editText;
    public NavView navView;
    public TextView countView;//数字
    public TextView tipsView;//提示语句
    /**
     * Gates the nav bar's right text button; only the watcher changes it.
     */
    public boolean saveEnabled;
    public int introType;//1、編輯簡介 2、编辑群备注

    public class IntroTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            new StringBuilder().append("beforeTextChanged---").append(s.toString());
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            new StringBuilder().append("onTextChanged---").append(s.toString());
        }

        /**
         * Three cases: unchanged text disables save; empty or non-blank text enables it, so
         * clearing the field counts as a valid change; whitespace-only text such as "   " disables
         * it. The counter shows length over 50, e.g. "hello" gives "5/50".
         */
        @Override
        public void afterTextChanged(Editable s) {
            String temp = editText.getText().toString();
            if (temp.equals(introText)) {
                navView.setRightTxtColor(ContextCompat.getColor(context, R.color.colorBlack33_61));
                saveEnabled = false;
            } else if (temp.isEmpty() || !TextUtils.isEmpty(temp.trim())) {
                navView.setRightTxtColor(ContextCompat.getColor(context, R.color.colorWhite));
                saveEnabled = true;
            } else {
                navView.setRightTxtColor(ContextCompat.getColor(context, R.color.colorBlack33_61));
                saveEnabled = false;
            }
            countView.setText(String.format(Locale.getDefault(), "%d/%d", temp.length(), 50));
        }
    }

    /**
     * Type 1 opens the screen for the group intro; the caller receives the edited text in its
     * result under KEY_INTRO_RESULT.
     */
    public static void startEditIntro(BaseActivity context, int requestCode,
                                      @NonNull GroupBean group) {
        Intent i = new Intent(context, EditGroupIntroActivity.class);
        i.putExtra("KEY_DATA", group);
        i.putExtra("KEY_TYPE", 1);
        context.startActivityForVfResult(i, requestCode);
    }

    /**
     * Type 2 opens it for the user's remark on the group, with the same extras and result key as
     * startEditIntro.
     */
    public static void startEditRemark(BaseActivity context, int requestCode,
                                       @NonNull GroupBean group) {
        Intent i = new Intent(context, EditGroupIntroActivity.class);
        i.putExtra("KEY_DATA", group);
        i.putExtra("KEY_TYPE", 2);
        context.startActivityForVfResult(i, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_edit_intro);// 加入内容画面
        // initViews must run first: initData writes into navView, tipsView and editText, and its
        // setText fires the watcher, which needs navView and countView.
        initViews();
        initData();
    }

    public void initViews() {
        navView = (NavView) findViewById(R.id.NavView);
        navView.setOnNavListener(new NavView.NavListener() {
            @Override
            public void onNavButtonClick(NavView.NavButton nav) {
                if (nav == NavView.NavButton.LeftBtnIcon) {
                    finish();
                } else if (nav == NavView.NavButton.RightBtnTxt) {
                    // Ignores taps until the watcher has marked the text as a valid change.
                    if (!saveEnabled) return;
                    checkAndSubmit();
                }
            }
        });
        editText = (EditText) findViewById(R.id.EditText_name);
        IntroTextWatcher textWatcher = new IntroTextWatcher();
        editText.addTextChangedListener(textWatcher);
        countView = (TextView) findViewById(R.id.tv_textcount);
        tipsView = (TextView) findViewById(R.id.tv_tips);
    }

    public void initData() {
        if (getIntent().hasExtra("KEY_DATA")) {
            group = (GroupBean) getIntent().getSerializableExtra("KEY_DATA");
        }
        // A missing type defaults to 0, which, like a null group, stops setup here and leaves the
        // title, tips and text unset.
        introType = getIntent().getIntExtra("KEY_TYPE", 0);
        if (group == null || introType == 0) return;

        if (introType == 1) {
            navView.setNavTitle(R.string.nav_group_edit_intro);
            tipsView.setText(R.string.group_info_edit_intro_tip);
            introText = group.getIntro();
        } else if (introType == 2) {
            navView.setNavTitle(R.string.set_group_remark);
            tipsView.setText(R.string.set_group_remark_tips);
            introText = group.getUserGroup().getGroupUserRemark();
        }
        if (introText == null) introText = "";
        // The watcher is already attached, so this fires afterTextChanged; because introText was
        // assigned first, the text matches it and save starts disabled.
        editText.setText(introText);
        editText.setSelectAllOnFocus(true);

        // Sets the counter directly as well, e.g. an intro of 12 characters shows "12/50".
        countView.setText(String.format(Locale.getDefault(), "%d/%d", introText.length(), 50));
    }

    private void checkAndSubmit() {
        final String gId = String.valueOf(group.getgId());
        final String text = editText.getText().toString();
        // Sub-account screens use the sub-account token; otherwise the app-wide token is sent.
        final String token = isSubAccountTheme ? SubAccountActivity.Companion.getToken() : EvdenexIMApp.getInstance().token;
        // Clearing the text skips the sensitive-word check and saves the empty value directly.
        if (TextUtils.isEmpty(text)) {
            sendUpdate(token, gId, text);
            return;
        }
        // Posts the raw text for a sensitive-word check; the verdict is read from acParam, not
        // from data.
        HttpHelper.getInstance2().postWithAppCode("https://apistore.example/sw/isContains", text, new DefaultNetCallback(context, true) {
            @Override
            public void onBusinessResult(int code, @NonNull String msg, @Nullable String data, long requestId, @Nullable String acParam) {
                try {
                    JsonMap jsonMap = JsonUtil.parse(acParam);
                    String resultKey = jsonMap.getString("status");
                    // Only this status string counts as a completed check; any other status, or a
                    // parse error, shows the network error toast and nothing is saved.
                    if (Objects.equals(resultKey, "00000")) {
                        // True means a sensitive word was found, so the user is warned and stays
                        // on the screen to edit.
                        if (jsonMap.getBoolean("result")) {
                            ToastUtil.show(EditGroupIntroActivity.this.context,
                                    R.string.str_content_contains_sensitive_words);
                        } else {
                            sendUpdate(token, gId, text);
                        }
                    } else {
                        ToastUtil.show(EditGroupIntroActivity.this.context, R.string.msg_network_is_error);
                    }
                } catch (Exception e) {
                    ToastUtil.show(EditGroupIntroActivity.this.context, R.string.msg_network_is_error);
                }
            }
        });
    }

    /**
     * Picks the API by introType; any other value sends nothing. In the callback the base handler
     * runs first, then the text is returned with RESULT_OK and the screen closes.
     */
    public final void sendUpdate(final String token, final String gId, final String text) {
        if (introType == 1) {
            GroupApi.getInstance().updateGroupIntro(token, gId, text, new DefaultNetCallback(context) {
                @Override
                public void onBusinessResult(int code, @NonNull String msg, @Nullable String data, long requestId, @Nullable String acParam) {
                    super.onBusinessResult(code, msg, data, requestId, acParam);
                    Intent i = new Intent();
                    i.putExtra("KEY_INTRO_RESULT", text);
                    setResult(Activity.RESULT_OK, i);
                    finish();
                }
            });

        } else if (introType == 2) {
            GroupApi.getInstance().updateGroupRemark(token, gId, text, new DefaultNetCallback(context) {
                @Override
                public void onBusinessResult(int code, @NonNull String msg, @Nullable String data, long requestId, @Nullable String acParam) {
                    super.onBusinessResult(code, msg, data, requestId, acParam);
                    Intent i = new Intent();
                    i.putExtra("KEY_INTRO_RESULT", text);
                    setResult(Activity.RESULT_OK, i);
                    finish();
                }
            });
        }
    }
}
