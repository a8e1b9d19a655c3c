package com.solrerel.voice.module.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.databinding.ActivityAutoTestBinding;
import com.solrerel.voice.util.AutoTestManager;
import com.solrerel.voice.view.NavView;

import unnamed.SpUtils;

/**
 * The automatic test screen (a long press on the chat list's title opens it): the run's settings
 * (duration, interval and arrival delay in seconds, blank speech, Wi-Fi only), kept between
 * visits, and the right nav button that starts or stops the run.
 */
public class AutoTestActivity extends BaseSwipeBackActivity {
    private ActivityAutoTestBinding binding;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, AutoTestActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAutoTestBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.durationEdit.setText(String.valueOf(SpUtils.getInt(this, "autoTestDuration", 60)));
        binding.intervalEdit.setText(String.valueOf(SpUtils.getInt(this, "autoTestInterval", 10)));
        binding.arrivedDelayEdit.setText(String.valueOf(SpUtils.getInt(this, "autoTestArrivedDelay", 3)));
        binding.blankSpeechCheckBox.setChecked(SpUtils.getBoolean(this, "autoTestBlankSpeech", false));
        binding.onlyWifiCheckBox.setChecked(SpUtils.getBoolean(this, "autoTestOnlyWifi", false));
        binding.navView.setShowRightTxt(true);
        binding.navView.setOnNavListener(this::onNavClick);
        refreshState();
    }

    private void onNavClick(NavView.NavButton button) {
        if (button == NavView.NavButton.LeftBtnIcon) {
            finish();
        } else if (button == NavView.NavButton.RightBtnTxt) {
            AutoTestManager manager = AutoTestManager.getInstance();
            if (manager.isRunning()) {
                manager.stopAutoTest();
            } else {
                saveSettings();
                manager.startAutoTest();
            }
            refreshState();
        }
    }

    private void saveSettings() {
        SpUtils.putInt(this, "autoTestDuration", readInt(binding.durationEdit.getText(), 60));
        SpUtils.putInt(this, "autoTestInterval", readInt(binding.intervalEdit.getText(), 10));
        SpUtils.putInt(this, "autoTestArrivedDelay", readInt(binding.arrivedDelayEdit.getText(), 3));
        SpUtils.putBoolean(this, "autoTestBlankSpeech", binding.blankSpeechCheckBox.isChecked());
        SpUtils.putBoolean(this, "autoTestOnlyWifi", binding.onlyWifiCheckBox.isChecked());
    }

    private static int readInt(CharSequence text, int defValue) {
        if (TextUtils.isEmpty(text)) {
            return defValue;
        }
        try {
            return Integer.parseInt(text.toString().trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    private void refreshState() {
        boolean running = AutoTestManager.getInstance().isRunning();
        binding.navView.setRightTxt(running ? R.string.str_stop_auto_test : R.string.str_start_auto_test);
        binding.firstText.setText(running ? R.string.str_auto_test_running : R.string.str_auto_test_stopped);
    }
}
