/*
 * Shows an entry screen with login and register buttons and a version label, drawn edge to edge
 * under a transparent status bar with dark icons. onCreate sets the layout, stores the activity as
 * activityContext, sets up the window, and then wires the views. Those views depend on that
 * context already being set.
 */
package com.solrerel.voice.module.welcome;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.solrerel.voice.R;
import com.solrerel.voice.module.account.LoginActivity;
import com.solrerel.voice.module.account.RegActivity;
import com.solrerel.voice.util.AppUtils;

public class WelcomeActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate before initViews; the click handlers use it, and onRegisterClick casts
     * it to Activity.
     */
    public Context activityContext;
    public long lastClickTime = 0L;
    public int pressCount = 0;

    private void initExtras() {
    }

    /**
     * Needs the layout set and activityContext assigned. A version name of "1.2.0" is shown as
     * "v1.2.0".
     */
    private void initViews() {
        findViewById(R.id.Btn_login).setOnClickListener(this::onLoginClick);
        findViewById(R.id.Btn_reg).setOnClickListener(this::onRegisterClick);
        ((TextView)findViewById(R.id.tv_version)).setText(String.format("v%s", AppUtils.getVersionName(activityContext)));
    }

    private void onLoginClick(View v) {
        LoginActivity.start(activityContext, false);
    }

    private void onRegisterClick(View v) {
        RegActivity.start(((Activity) activityContext));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        activityContext = this;

        // With decor fitting off, content is laid out behind the system bars, which is why the
        // status bar is made transparent below.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        // 获取 WindowInsetsController
        WindowInsetsControllerCompat controller =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());

        // 设置状态栏图标为深色
        controller.setAppearanceLightStatusBars(true);

        // 将状态栏设置为透明
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        initViews();
        initExtras();

    }
}
