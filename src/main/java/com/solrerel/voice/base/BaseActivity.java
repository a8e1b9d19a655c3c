package com.solrerel.voice.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.util.AppUtils;

/**
 * Base of the app's screens. context and mContext are this activity. Results of
 * startActivityForVfResult arrive in onActivityResultCompat. With setBackPressEnabled(true) back
 * presses go to handleBackPressed, which finishes unless a screen overrides it. A screen opened
 * while the sub-account screen is up works on the sub-account (isSubAccountTheme, isSubAccount).
 */
public class BaseActivity extends AppCompatActivity {

    public Context context;
    public Context mContext;
    public boolean isSubAccountTheme;
    public boolean isSubAccount;
    public final Handler handler = new Handler(Looper.getMainLooper());
    private boolean hideKeyboardOnTouch;
    private View badgeView;

    private final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            handleBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        mContext = this;
        isSubAccountTheme = SubAccountActivity.Companion.isForeground();
        isSubAccount = isSubAccountTheme;
        super.onCreate(savedInstanceState);
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshBadge();
    }

    protected void initView() {
    }

    /** findViewById for views a layout may leave out. */
    public <T extends View> T findViewOrNull(int id) {
        return findViewById(id);
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null && view != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Dark status bar icons on a light bar (true), or light icons (false). */
    public void setLightStatusBar(boolean light) {
        AppUtils.setupStatusBar(this, null, 0, 0, light, light, true);
    }

    public void initStatusBar(boolean light) {
        setLightStatusBar(light);
    }

    /** A dot shown while notices wait to be read; refreshed on every resume. */
    public void setBadgeView(View view) {
        badgeView = view;
        refreshBadge();
    }

    public void bindUnreadTip(View view) {
        setBadgeView(view);
    }

    private void refreshBadge() {
        if (badgeView != null) {
            badgeView.setVisibility(EvdenexIMApp.getInstance().getNotices().size() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    protected void initData() {
    }

    public void setBackPressEnabled(boolean enabled) {
        backPressedCallback.setEnabled(enabled);
    }

    /** Runs for back presses while setBackPressEnabled(true). */
    public void handleBackPressed() {
        finish();
    }

    public void setHideKeyboardOnTouch(boolean hide) {
        this.hideKeyboardOnTouch = hide;
    }

    public void startActivityForVfResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onActivityResultCompat(requestCode, resultCode, data);
    }

    public void onActivityResultCompat(int requestCode, int resultCode, Intent data) {
    }

    /** A touch outside the focused text field closes the soft keyboard. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (hideKeyboardOnTouch && ev.getAction() == MotionEvent.ACTION_DOWN) {
            View focus = getCurrentFocus();
            if (focus instanceof EditText) {
                Rect r = new Rect();
                focus.getGlobalVisibleRect(r);
                if (!r.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                    focus.clearFocus();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
