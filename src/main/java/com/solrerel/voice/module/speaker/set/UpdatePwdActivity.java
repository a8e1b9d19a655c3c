/*
 * Changes the account password using three fields: old, new and repeat, each masked with its own
 * show/hide toggle. The submit button is routed through onClick. submit validates locally,
 * requests a server random key, encodes the old and new passwords with it and calls
 * updatePassword. On success it saves the new password under the preference key for the current
 * account type, honouring the "savepwd" flag, and closes the screen.
 */
package com.solrerel.voice.module.speaker.set;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.util.StringChecks;
import com.solrerel.voice.view.NavView;

import unnamed.AccountApi;
import unnamed.ByteXorCipher;
import unnamed.JsonUtil;
import unnamed.ToastUtil;

/**
 * The class itself listens only for the submit button; the three toggles use lambdas instead.
 */
public class UpdatePwdActivity extends BaseSwipeBackActivity implements View.OnClickListener{

    private static final String TAG = UpdatePwdActivity.class.getSimpleName();

    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText repeatPwdEdit;

    private ImageView oldPwdToggleIcon;
    private ImageView newPwdToggleIcon;
    private ImageView repeatPwdToggleIcon;

    /**
     * Each flag belongs to one field and icon pair; all start false to match the fields' masked
     * state.
     */
    private boolean oldPwdVisible = false;
    private boolean newPwdVisible = false;
    private boolean repeatPwdVisible = false;

    public static void start(Activity context){
        Intent it = new Intent(context, UpdatePwdActivity.class);
        context.startActivity(it);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd);
        initViews();
        // Called after initViews, so an override can use the bound fields; here it does nothing.
        onPostInit();
    }

    // Hook for extra setup once the views are bound
    public void onPostInit(){

    }

    private void onNavEvent(NavView.NavButton buttonType){
        if (buttonType == NavView.NavButton.LeftBtnIcon) {
            finish();
        }
    }

    private void onOldToggleClick(View v){
        toggleOldPwdVisibility();
    }

    private void onNewToggleClick(View v){
        toggleNewPwdVisibility();
    }

    private void onRepeatToggleClick(View v){
        toggleRepeatPwdVisibility();
    }

    public void initViews(){

        NavView navView = findViewById(R.id.NavView);
        navView.setOnNavListener((v)->{
            onNavEvent(v);
        });


        oldPwdEdit = findViewById(R.id.EditText_oldpwd);
        newPwdEdit = findViewById(R.id.EditText_pwd);
        repeatPwdEdit = findViewById(R.id.EditText_repwd);

        oldPwdToggleIcon = findViewById(R.id.Btn_toggle_oldpwd);
        newPwdToggleIcon = findViewById(R.id.Btn_toggle_pwd);
        repeatPwdToggleIcon = findViewById(R.id.Btn_toggle_repwd);
        oldPwdToggleIcon.setOnClickListener((v)->{
            onOldToggleClick(v);
        });
        newPwdToggleIcon.setOnClickListener((v)->{
            onNewToggleClick(v);
        });
        repeatPwdToggleIcon.setOnClickListener((v)->{
            onRepeatToggleClick(v);
        });

        TextView submitBtn = findViewById(R.id.Btn_submit);
        submitBtn.setOnClickListener(this);
    }

    /**
     * The same toggle logic is repeated for all three fields; only the field, icon and flag
     * differ.
     */
    private void toggleOldPwdVisibility(){
        oldPwdVisible = !oldPwdVisible;
        if(oldPwdVisible){
            TransformationMethod method = HideReturnsTransformationMethod.getInstance();
            oldPwdEdit.setTransformationMethod(method);
            oldPwdToggleIcon.setImageResource(R.drawable.pwd_show_icon);
        }else{
            TransformationMethod method = PasswordTransformationMethod.getInstance();
            oldPwdEdit.setTransformationMethod(method);
            oldPwdToggleIcon.setImageResource(R.drawable.pwd_hide_icon);
        }
        // Redraws the field and moves the cursor to the end after the transformation changes, so
        // typing continues after the last character.
        oldPwdEdit.postInvalidate();
        Editable text = oldPwdEdit.getText();
        if (text != null) {
            Selection.setSelection(text, text.length());
        }
    }

    private void toggleNewPwdVisibility(){
        newPwdVisible = !newPwdVisible;
        if(newPwdVisible){
            TransformationMethod method = HideReturnsTransformationMethod.getInstance();
            newPwdEdit.setTransformationMethod(method);
            newPwdToggleIcon.setImageResource(R.drawable.pwd_show_icon);
        }else{
            TransformationMethod method = PasswordTransformationMethod.getInstance();
            newPwdEdit.setTransformationMethod(method);
            newPwdToggleIcon.setImageResource(R.drawable.pwd_hide_icon);
        }
        newPwdEdit.postInvalidate();
        Editable text = newPwdEdit.getText();
        if (text != null) {
            Selection.setSelection(text, text.length());
        }
    }

    private void toggleRepeatPwdVisibility(){
        repeatPwdVisible = !repeatPwdVisible;
        if(repeatPwdVisible){
            TransformationMethod method = HideReturnsTransformationMethod.getInstance();
            repeatPwdEdit.setTransformationMethod(method);
            repeatPwdToggleIcon.setImageResource(R.drawable.pwd_show_icon);
        }else{
            TransformationMethod method = PasswordTransformationMethod.getInstance();
            repeatPwdEdit.setTransformationMethod(method);
            repeatPwdToggleIcon.setImageResource(R.drawable.pwd_hide_icon);
        }
        repeatPwdEdit.postInvalidate();
        Editable text = repeatPwdEdit.getText();
        if (text != null) {
            Selection.setSelection(text, text.length());
        }
    }

    @Override
    public void onClick(View v) {
        // Filters by id because this listener is attached only to the submit button; any other id
        // is ignored.
        if(v.getId() == R.id.Btn_submit){
            submit();
        }
    }

    /**
     * Checks run in order: old, new and repeat must be non-blank, new must equal repeat, and old
     * must differ from new. With "abc" in all three fields, every check passes until the last one,
     * which shows a toast and stops.
     */
    private void submit() {
        final String oldPwd = oldPwdEdit.getText().toString();
        if (StringChecks.isBlank(oldPwd)) {
            ToastUtil.showToast(context, R.string.msg_old_password_cant_empty);
            return;
        }

        final String newPwd = newPwdEdit.getText().toString();
        if (StringChecks.isBlank(newPwd)) {
            ToastUtil.showToast(context, R.string.msg_new_password_cant_empty);
            return;
        }

        final String resPwd = repeatPwdEdit.getText().toString();
        if (StringChecks.isBlank(resPwd)) {
            ToastUtil.showToast(context, R.string.msg_confirm_password_cant_empty);
            return;
        }

        if (!newPwd.equals(resPwd)) {
            ToastUtil.showToastText(context, getResources().getString(R.string.msg_twice_pwd_differ));
            return;
        }
        if (oldPwd.equals(newPwd)){
            ToastUtil.showToastText(context, getResources().getString(R.string.msg_oldpwd_pwd_differ));
            return;
        }

        // updatePassword runs only inside this success callback, because both passwords must be
        // encoded with the returned random key.
        AccountApi.getInstance().fetchRandom("", new DefaultNetCallback(context, true){
            @Override
            public void onBusinessResult(int resultCode, String retMsg, String data, long timestamp, String sign) {
                // Both passwords are encrypted with the random key returned by the server
                String random = JsonUtil.parse(sign).getString("random");
                final String oldUFPwd = ByteXorCipher.encrypt(oldPwd, random);
                final String newUFPwd = ByteXorCipher.encrypt(newPwd, random);
                // The encoded new password is passed twice, as both the new value and its
                // confirmation.
                AccountApi.getInstance().updatePassword(UpdatePwdActivity.this.context, TAG, oldUFPwd, newUFPwd, newUFPwd, new DefaultNetCallback(UpdatePwdActivity.this.context, true) {
                    @Override
                    public void onBusinessResult(
                            int resultCode, String retMsg, String data, long timestamp, String sign) {
                        ToastUtil.showToast(UpdatePwdActivity.this.context, R.string.msg_modify_password_success_error);
                        // If "savepwd" has never been set it reads as true, so the new password is
                        // stored.
                        boolean savePwd = AppPrefs.getGlobalPrefs().getBoolean("savepwd", true);
                        // The account type is read again at success time rather than cached. Email
                        // accounts store under "loginEmailPassword", with "" when saving is off;
                        // phone accounts store under "pwd", with null when saving is off.
                        if (EvdenexIMApp.getInstance().getAccountOrDefault().isEmailAccount()){
                            AppPrefs.getGlobalPrefs().putString("loginEmailPassword", savePwd ? newPwd : "");
                        }else {
                            AppPrefs.getGlobalPrefs().putString("pwd", savePwd ? newPwd : null);
                        }
                        UpdatePwdActivity.this.finish();
                    }
                });
            }
        });
    }

}
