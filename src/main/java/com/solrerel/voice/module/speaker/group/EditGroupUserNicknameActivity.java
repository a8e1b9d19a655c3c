/*
 * Lets the user set their own nickname within a group. The group arrives in the intent, initData
 * fills the field, falling back to the account nickname, and the text watcher keeps canSave, the
 * right nav button and the length counter in step. On save, an empty nickname goes straight to
 * GroupApi. A non-empty one is first posted to a sensitive-word endpoint and saved only if that
 * check comes back clean. After a successful save the new nickname is returned to the caller as
 * the activity result and the screen closes.
 */
package com.solrerel.voice.module.speaker.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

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
import unnamed.LogUtils;
import unnamed.ToastUtil;

/**
 * 编辑指挥组，用户自己的昵称
 */
public class EditGroupUserNicknameActivity extends BaseActivity {

    /**
     * When a save succeeds, the caller gets RESULT_OK with the saved nickname under
     * "KEY_USER_NICKNAME_RESULT"; requestCode tells that result apart from others.
     */
    public static void start(BaseActivity activity, int requestCode, GroupBean groupBean) {
        Intent intent = new Intent(activity, EditGroupUserNicknameActivity.class);
        intent.putExtra("KEY_DATA", groupBean);
        activity.startActivityForVfResult(intent, requestCode);
    }

    public NavView navView;
    public EditText nicknameInput;
    public TextView countText;
    public GroupBean groupBean;
    /**
     * Mirrors whether the right nav button is enabled; onNavClick checks it so a tap cannot save
     * while the button is shown as disabled.
     */
    public boolean canSave;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_edit_user_nickname);

        initViews();
        initData();
    }

    /**
     * Re-evaluates the whole field after every edit; only afterTextChanged affects state.
     */
    public class NicknameWatcher implements TextWatcher {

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
            String name = nicknameInput.getText().toString();

            // Text equal to the stored nickname means nothing to save, e.g. stored "Ann" and typed
            // "Ann" disables save while "Ann " enables it; a null bean or userGroup skips this
            // comparison.
            if (groupBean != null && groupBean.getUserGroup() != null && name.equals(groupBean.getUserGroup().getNickName())) {
                navView.setRightTxtColor(getResources().getColor(R.color.colorBlack33_61));
                navView.setRightTxtBtnEnable(false);
                canSave = false;
            } else {
                // Whitespace-only text such as "   " is rejected, but the empty string falls
                // through to the enabled branch, so the nickname can be cleared.
                if (!name.isEmpty() && TextUtils.isEmpty(name.trim())) {
                    // 名字为空格的处理
                    navView.setRightTxtColor(getResources().getColor(R.color.colorBlack33_61));
                    navView.setRightTxtBtnEnable(false);
                    canSave = false;
                } else {
                    navView.setRightTxtColor(getResources().getColor(R.color.colorWhite));
                    navView.setRightTxtBtnEnable(true);
                    canSave = true;
                }
            }
            // Shows the length in UTF-16 units against 20, e.g. "Alice" gives "5/20".
            countText.setText(String.format(Locale.getDefault(), "%d/%d", name.length(), 20));
        }
    }

    /**
     * Save starts disabled, and the watcher and countText are in place before initData, because
     * its setText fires the watcher, which touches navView and countText.
     */
    public void initViews() {
        navView = findViewById(R.id.NavView);
        navView.setOnNavListener(this::onNavClick);
        navView.setRightTxtColor(getResources().getColor(R.color.colorBlack33_61));
        navView.setRightTxtBtnEnable(false);
        canSave = false;

        nicknameInput = findViewById(R.id.EditText_name);
        nicknameInput.addTextChangedListener(new NicknameWatcher());
        countText = findViewById(R.id.tv_textcount);
    }

    public void initData() {
        if (getIntent().hasExtra("KEY_DATA")) {
            groupBean = (GroupBean) getIntent().getSerializableExtra("KEY_DATA");
        }

        if (groupBean != null) {
            String name = groupBean.getUserGroup().getNickName();
            // With no group nickname, the account's nickname is used, taken from the sub-account
            // when that theme is active.
            if (TextUtils.isEmpty(name)) {
                // 没有设置昵称，就用个人信息里的昵称
                if (isSubAccountTheme) {
                    name = SubAccountActivity.Companion.getAccount().getNickName();
                } else {
                    name = EvdenexIMApp.getInstance().getAccountOrDefault().getNickName();
                }
                if (TextUtils.isEmpty(name)) {
                    name = "";
                }
            }

            // This setText fires the watcher, so a non-empty fallback name (which differs from the
            // empty stored one) enables save at once, while a stored nickname leaves it disabled.
            nicknameInput.setText(name);
            nicknameInput.setSelectAllOnFocus(true);
            countText.setText(String.format(Locale.getDefault(), "%d/%d", name.length(), 20));
        }
    }

    private void onNavClick(NavView.NavButton clickPart) {
        if (clickPart == NavView.NavButton.LeftBtnIcon) {
            finish();
        } else if (clickPart == NavView.NavButton.RightBtnTxt) {
            // Guards against a tap while the state says there is nothing valid to save.
            if (!canSave) {
                return;
            }
            checkNicknameAndSave();
        }
    }

    /**
     * 控制内容不能包含一些敏感词和极端词
     */
    private void checkNicknameAndSave() {
        // Values are captured before the asynchronous call so the callback saves exactly what was
        // checked.
        String groupId = String.valueOf(groupBean.getgId());
        String nickname = nicknameInput.getText().toString();
        String token = isSubAccountTheme ? SubAccountActivity.Companion.getToken() : EvdenexIMApp.getInstance().token;
        // An empty nickname skips the word check and is saved directly, clearing the group
        // nickname.
        if (TextUtils.isEmpty(nickname)) {
            // 空的直接放行
            saveNickname(token, groupId, nickname);
            return;
        }

        String url = "https://apistore.example/sw/isContains";
        // The response JSON needs "status" equal to "00000" and a boolean "result"; true means a
        // sensitive word was found, so a toast is shown and nothing is saved. Any other status, or
        // a parse exception, shows the network-error toast instead.
        HttpHelper.getInstance2().postWithAppCode(url, nickname, new DefaultNetCallback(context, true) {
            @Override
            public void onBusinessResult(int status, String info, String msg, long timestamp, String result) {
                try {
                    JsonMap node = JsonUtil.parseObject(result);
                    String code = node.getString("status");
                    if (Objects.equals(code, "00000")) {
                        boolean hasWord = node.getBoolean("result");
                        if (hasWord) {
                            ToastUtil.show(context, R.string.str_content_contains_sensitive_words);
                            return;
                        }
                        saveNickname(token, groupId, nickname);
                    } else {
                        ToastUtil.show(context, R.string.msg_network_is_error);
                    }
                } catch (Exception e) {
                    LogUtils.log(e.toString());
                    ToastUtil.show(context, R.string.msg_network_is_error);
                }
            }
        });
     }

    /**
     * Reached only for an empty nickname or one that passed the word check. The cached bean is
     * updated before building the result, so the returned value is the nickname just sent.
     */
    public final void saveNickname(String token, String groupId, String nickname)  {
        GroupApi.getInstance().updateGroupNickname(token, groupId, nickname, new DefaultNetCallback(context) {
            @Override
            public void onBusinessResult(int status, String info, String msg, long timestamp, String result) {
                super.onBusinessResult(status, info, msg, timestamp, result);

                groupBean.getUserGroup().setNickName(nickname);

                Intent intent = new Intent();
                intent.putExtra("KEY_USER_NICKNAME_RESULT", groupBean.getUserGroup().getNickName());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
     }
}
