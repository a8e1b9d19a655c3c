/*
 * Lets the user edit a friend's alias or, when launched with type 2, the friend's description. It
 * saves the text to the server and returns it to the caller as the activity result. The text
 * watcher enables or disables the save button and updates a length counter as the user types. On
 * save, non-empty text is first checked by a sensitive-word service, while empty text skips that
 * check. An alias save also updates the local session database and sends a contact-update
 * broadcast. For a sub-account it then either re-uploads the friend's shortcut voice through
 * VoiceUploadCallback or sends a data notice before closing.
 */
package com.solrerel.voice.module.speaker.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseActivity;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.util.MessageSender;
import com.solrerel.voice.view.NavView;

import java.util.Locale;
import java.util.Objects;

import unnamed.DownloadManager;
import unnamed.HttpHelper;
import unnamed.JsonMap;
import unnamed.JsonUtil;
import unnamed.Logger3;
import unnamed.ToastUtil;
import unnamed.UserApi;

// 好友备注修改
public class EditFriendAliasActivity extends BaseActivity {

    public NavView navView;

    public EditText aliasNameEdit;
    public TextView textCountView;

    /**
     * Friend being edited, read from the KEY_DATA extra in initAliasText. It stays null when the
     * extra is absent, and the watcher then skips its name comparison.
     */
    public UserBean user;
    // 2-编辑描述,其他-编辑备注名
    public int type = 0;

    /**
     * Mirrors the right nav button's enabled state. onNavAction ignores save taps while it is
     * false.
     */
    public boolean saveEnabled = false;
    /**
     * Recomputes save eligibility after every edit. Only afterTextChanged changes any state.
     */
    public class AliasTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            new StringBuilder().append("beforeTextChanged---").append(s.toString());
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            new StringBuilder().append("onTextChanged---").append(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
            String edit = aliasNameEdit.getText().toString();
            // Text equal to the friend's current name disables save. The same comparison against
            // the name is made in description mode too.
            if(user != null && edit.equals(user.getName())){
                navView.setRightTxtColor(getResources().getColor(R.color.colorBlack33_61));
                navView.setRightTxtBtnEnable(false);
                saveEnabled = false;
            } else if (!edit.isEmpty() && TextUtils.isEmpty(edit.trim())) {
                //空格不可作为备注名和描述
                navView.setRightTxtColor(getResources().getColor(R.color.colorBlack33_61));
                // For example, three spaces are not empty but trim to empty, so save stays
                // disabled while the counter reads 3/20.
                navView.setRightTxtBtnEnable(false);
                saveEnabled = false;
            } else{
                // Any other text enables save, including the empty string, which submitAlias sends
                // without the sensitive-word check.
                navView.setRightTxtColor(getResources().getColor(R.color.colorWhite));
                navView.setRightTxtBtnEnable(true);
                saveEnabled = true;
            }

            // The counter shows the length over 20, e.g. "hello" gives 5/20. Nothing in this
            // method limits the length.
            textCountView.setText(String.format(Locale.getDefault(), "%d/20", edit.length()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_edit_aliasname);
        initViews();
        // Must run after initViews, which sets type and attaches the watcher. The setText here
        // then fires the watcher, so the counter shows the prefilled length and save starts
        // disabled when the prefilled text equals the name.
        initAliasText();
    }

    public void initViews() {

        // A missing extra gives 0, the alias mode. Of the two launchers here, only
        // startEditDescribe passes 2.
        type = getIntent().getIntExtra("KEY_TYPE", 0);

        navView = (NavView) findViewById(R.id.NavView);
        navView.setOnNavListener(this::onNavAction);
        // Save starts disabled until the watcher first runs.
        navView.setRightTxtColor(getResources().getColor(R.color.colorBlack33_61));
        navView.setRightTxtBtnEnable(false);
        saveEnabled = false;

        aliasNameEdit = (EditText) findViewById(R.id.EditText_aliasname);
        aliasNameEdit.addTextChangedListener(new AliasTextWatcher());

        textCountView = (TextView) findViewById(R.id.tv_textcount);

        // Description mode only changes the title and tip text; the edit box and watcher are
        // shared with alias mode.
        if (type==2){
            navView.setNavTitle(R.string.nav_friend_edit_describe);
            ((TextView)findViewById(R.id.tv_tips)).setText(R.string.friend_info_describe_tips);
        }
    }


    public void initAliasText(){
        if (getIntent().hasExtra("KEY_DATA")) {
            user = (UserBean) getIntent().getSerializableExtra("KEY_DATA");
        }
        if (type==2){
            if (user!=null){
                UserFriendBean userFriend = user.getUserFriend();
                if (userFriend != null){
                    String describe = userFriend.getDescribe();
                    // An empty description skips setText, so the watcher never fires and save
                    // stays disabled until the user types.
                    if (!TextUtils.isEmpty(describe)){
                        aliasNameEdit.setText(describe);
                    }
                }
            }
        }else{
            if (user != null) {
                aliasNameEdit.setText(user.getName());
            }
        }
    }

    private void onNavAction(NavView.NavButton nav) {
        if (nav == NavView.NavButton.LeftBtnIcon) {
            finish();
        } else if (nav == NavView.NavButton.RightBtnTxt) {
            // Guards the save tap while the button is shown as disabled.
            if (!saveEnabled) {
                return;
            }
            hideKeyboard(aliasNameEdit);
            submitAlias();
        }
    }

    private void submitAlias() {
        String token = null, ownerId = null;
        // Picks credentials by account mode: the sub-account token and current sub-account user
        // id, or the app-wide token and uid.
        if (isSubAccountTheme) {
            token = SubAccountActivity.Companion.getToken();
            ownerId = SubAccountActivity.Companion.getCurrentUser().getId();
        } else {
            token = EvdenexIMApp.getInstance().token;
            ownerId = EvdenexIMApp.getInstance().uid;
        }
        // token and ownerId are assigned twice, so they are copied into effectively final locals
        // that the anonymous callback below can capture.
        String sessionToken = token;
        String friendUid = String.valueOf(user.getUid());
        String alias = aliasNameEdit.getText().toString();
        String uid = ownerId;

        // 敏感词库接口
        if (!TextUtils.isEmpty(alias)){
            // Only a status of "00000" counts as a valid answer. A true result means a sensitive
            // word was found, so the save is abandoned with a toast.
            HttpHelper.getInstance2().postWithAppCode(
                    "https://apistore.example/sw/isContains",
                    alias, new DefaultNetCallback(context, true) {

                        @Override
                        public void onBusinessResult(int status, String msg, String contentType, long time, String body) {
                            try {
                                JsonMap jsonObject = JsonUtil.parseObject(body);
                                if (Objects.equals(jsonObject.getString("status"), "00000")) {
                                    boolean result = jsonObject.getBooleanValue("result");
                                    if (result) {
                                        ToastUtil.show(EditFriendAliasActivity.this.context,
                                                R.string.str_content_contains_sensitive_words);
                                        return;
                                    }
                                    // 不包含敏感词则上传
                                    saveAlias(sessionToken, friendUid, alias, uid);
                                } else {
                                    // Any other status is reported as a network error and nothing
                                    // is saved.
                                    ToastUtil.show(EditFriendAliasActivity.this.context,
                                            R.string.msg_network_is_error);
                                }

                            } catch (Exception e) {
                                // A body that fails to parse is treated the same as a bad status.
                                Logger3.log(e.toString());
                                ToastUtil.show(EditFriendAliasActivity.this.context,
                                        R.string.msg_network_is_error);
                            }
                        }
                    });
        }else {
            // 输入为空直接保存
            saveAlias(sessionToken, friendUid, alias, uid);
        }
    }

    /**
     * Type 2 stores the text as the friend's description and only returns it. Other types store it
     * as the alias and also update the in-memory friend, the database and the shortcut voice.
     */
    public final void saveAlias(String sessionToken, String friendUid, String alias, String uid) {
        if (type==2){
            UserApi.getInstance().setDescriptionFriend(sessionToken,
                    friendUid, alias, new DefaultNetCallback(context) {

                        @Override
                        public void onBusinessResult(int status, String msg, String contentType, long time, String body) {
                            super.onBusinessResult(status, msg, contentType, time, body);
                            // 保存成功并返回备注名
                            Intent i = new Intent();
                            // In both modes the caller reads the saved text from
                            // KEY_ALIASNAME_RESULT.
                            i.putExtra("KEY_ALIASNAME_RESULT", alias);
                            setResult(RESULT_OK, i);
                            finish();
                        }
                    });
        }else {
            UserApi.getInstance().setAliasName2Friend(sessionToken,
                    friendUid, alias, new DefaultNetCallback(context) {

                        @Override
                        public void onBusinessResult(int status, String msg, String contentType, long time, String body) {
                            super.onBusinessResult(status, msg, contentType, time, body);
                            // Assumes user.getUserFriend() is non-null, so the in-memory friend
                            // matches what the server now holds.
                            user.getUserFriend().setAliasName(alias);

                            // 更新备注名到数据库
                            DBManager dbManager = new DBManager(EditFriendAliasActivity.this.context, uid);
                            // The database is opened for the owner uid, so the alias is updated in
                            // that owner's session store.
                            dbManager.getSessionDao().updateAliasName(user.getUid(), alias);

                            sendContactUpdateBroadcast();

                            // 保存成功并返回备注名
                            Intent i = new Intent();
                            i.putExtra("KEY_ALIASNAME_RESULT", alias);
                            // The result is set before any delayed finish, so the caller gets it
                            // whichever branch closes the page.
                            setResult(RESULT_OK, i);

                            if (isSubAccountTheme) {
                                // The slot key is "1," plus the friend uid, e.g. "1,12345". A
                                // positive slot goes to uploadFriendVoice; any other value sends a
                                // data notice of type 2 instead.
                                int value = AppPrefs.getShortcutPrefs(SubAccountActivity.Companion.getCurrentUser().getId()).findShortcutSlot(1 + "," + friendUid);
                                if (value > 0) {
                                    uploadFriendVoice(friendUid, alias);
                                } else {
                                    MessageSender.sendDataNotice(EditFriendAliasActivity.this.context, 2, user.getUid(), new MessageSender.SendResult() {
                                        @Override
                                        public void done(boolean result) {
                                            // 成功后延迟关闭页面
                                            if (result) {
                                                // Closes 600 ms after a successful notice. A failed
                                                // notice leaves the page open.
                                                navView.postDelayed(()->{
                                                    finish();
                                                }, 600);
                                            }

                                        }
                                    });
                                }

                            } else {
                                // Without a sub-account there is no voice step, so the page closes
                                // at once.
                                finish();

                            }
                        }
                    });
        }
    }

    public final void uploadFriendVoice(String friendUid2, String alias) {
        int value = AppPrefs.getShortcutPrefs(SubAccountActivity.Companion.getCurrentUser().getId()).findShortcutSlot(1 + "," + friendUid2);
        // Re-reads the slot; a slot of 0 closes the page without uploading.
        if (value == 0) {
            finish();
            return;
        }

        // The HUD stays up until UploadResultCallback or VoiceUploadCallback.onFailure dismisses
        // it.
        showProgress();

        if (TextUtils.isEmpty(alias)){
            // An empty alias falls back to the nickname, so there is still text to download audio
            // for.
            alias = user.getNickName();
        }

        // VoiceUploadCallback buffers the downloaded audio and uploads it to this slot.
        DownloadManager.getInstance().download(alias, new VoiceUploadCallback(this, value, friendUid2));
    }


    private void sendContactUpdateBroadcast() {
        Intent intent = new Intent("net.evdenex.im.msgservice.upcontact");
        sendBroadcast(intent);
    }

    public KProgressHUD progressHud = null;

    private void showProgress() {
        try {
            // Dismisses any earlier HUD so only one is shown. Exceptions while showing are
            // ignored.
            if (progressHud != null) {
                progressHud.dismiss();
            }
            progressHud = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(getString(R.string.common_loading))
                    .setAnimationSpeed(2)
                    .setCancellable(true)
                    .show();
        } catch (Exception ex) {
        }
    }

    private void dismissProgress() {
        try {
            if (progressHud != null) {
                progressHud.dismiss();
                // Clearing the reference makes repeated calls do nothing.
                progressHud = null;
            }
        } catch (Exception ex) {

        }
    }

    public static void startEditAlias(BaseActivity ctx, int requestCode, UserBean user) {
        Intent intent = new Intent(ctx, EditFriendAliasActivity.class);
        // No KEY_TYPE extra is passed, so the activity opens in alias mode.
        intent.putExtra("KEY_DATA", user);
        ctx.startActivityForVfResult(intent, requestCode);
    }

    public static void startEditDescribe(BaseActivity ctx, int requestCode, UserBean user) {
        Intent intent = new Intent(ctx, EditFriendAliasActivity.class);
        intent.putExtra("KEY_DATA", user);
        intent.putExtra("KEY_TYPE", 2);
        ctx.startActivityForVfResult(intent, requestCode);
    }

    // 供语音上传回调访问
    public static NavView getNavView(EditFriendAliasActivity activity) {
        return activity.navView;
    }

    /**
     * These static accessors let the upload callbacks reach the private HUD, nav view and context;
     * both context getters return the same object.
     */
    public static void hideProgress(EditFriendAliasActivity activity) {
        activity.dismissProgress();
    }

    public static Context getUploadContext(EditFriendAliasActivity activity) {
        return activity.context;
    }

    public static Context getRequestContext(EditFriendAliasActivity activity) {
        return activity.context;
    }
}
