/*
 * Entry point for launcher shortcuts. Once a login token is confirmed, it starts the main screen.
 * Then, by the shortcut_type extra, it opens the QR code, SOS, device list or account management
 * screen above it with a fade-in, and finishes. Without a token it routes to a fresh splash
 * launch.
 */
package com.solrerel.voice.module.main;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.module.account.management.AccountManagementActivity;
import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.module.speaker.main.MainActivity;
import com.solrerel.voice.module.speaker.user.UserQrcodeActivity;
import com.solrerel.voice.module.welcome.SplashActivity;

public class TrampolineActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SubAccountActivity.Companion.setSwitchingAccount(false);

        if (TextUtils.isEmpty(EvdenexIMApp.getInstance().token)) {
            SplashActivity.launchFresh(this);
            finish();
            return;
        }

        String shortcutType = getIntent().getStringExtra("shortcut_type");
        // Without the extra, nothing is launched and the activity just finishes. An unknown value
        // opens only the main screen.
        if (shortcutType != null) {
            MainActivity.start(this);
            // Each overridePendingTransition follows its start call, so the fade applies to that
            // launch.
            overridePendingTransition(R.anim.fade_in, 0);
            switch (shortcutType) {
                case "qrcode":
                    UserQrcodeActivity.start(this);
                    overridePendingTransition(R.anim.fade_in, 0);
                    break;
                case "sos":
                    SosActivity.launch(this);
                    overridePendingTransition(R.anim.fade_in, 0);
                    break;
                case "ble":
                    DeviceListActivity.start(this, true);
                    overridePendingTransition(R.anim.fade_in, 0);
                    break;
                case "wifi":
                    AccountManagementActivity.Companion.start(this);
                    overridePendingTransition(R.anim.fade_in, 0);
                    break;
            }
        }
        finish();
    }
}
