/*
 * Receives share intents from other apps and forwards them to the in-app forwarding screen.
 * Without a login token it opens the splash flow instead. A single ACTION_SEND stream, or an
 * ACTION_SEND_MULTIPLE list of up to nine items of a concrete non-video type, is repackaged with
 * KEY_DATA_TYPE 6. That intent is launched after the main screen, and rejected shares show a
 * toast. Both share actions finish the activity in every branch.
 */
package com.solrerel.voice.module.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.compose.runtime.internal.StabilityInferred;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.module.speaker.chat.ChatTrans2OtherActivity;
import com.solrerel.voice.module.speaker.main.MainActivity;
import com.solrerel.voice.module.welcome.SplashActivity;

import java.util.ArrayList;

import unnamed.ObjectUtils2;
import kotlin.text.StringsKt;
import unnamed.ToastUtil;

@StabilityInferred(parameters = 1)
public final class ShareTrampolineActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SubAccountActivity.Companion.setSwitchingAccount(false);

        CharSequence token = EvdenexIMApp.getInstance().token;
        // A null or empty token means no one is logged in, so nothing is forwarded.
        if (token == null || token.length() == 0) {
            SplashActivity.launchFresh(this);
            finish();
            return;
        }
        final String action = getIntent().getAction();
        if (ObjectUtils2.areEqual(Intent.ACTION_SEND, action)) {
            final String type = getIntent().getType();
            final Uri uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
            if (type != null && uri != null) {
                // The main screen is started first, so the forwarding screen opens on top of it.
                MainActivity.start(this);

                Intent intent = new Intent(this, ChatTrans2OtherActivity.class);
                intent.setAction(action);
                intent.setType(type);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // The same data type value 6 is put on both the single and the multiple share
                // paths.
                intent.putExtra("KEY_DATA_TYPE", 6);
                startActivity(intent);
                finish();
            } else {
                ToastUtil.showRes(this, R.string.failed_to_share);
                finish();
            }
        } else if (ObjectUtils2.areEqual(Intent.ACTION_SEND_MULTIPLE, action)) {
            final String type = getIntent().getType();
            final ArrayList<Uri> uris = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (type != null && uris != null) {
                if (StringsKt.contains(type, "*", false) || StringsKt.contains(type, "video", false)) {
                    ToastUtil.showRes(this, R.string.share_failed_only_photo);
                    finish();
                } else if (uris.size() > 9) {
                    ToastUtil.showText(this, getString(R.string.share_failed_max_num, 9));
                    finish();
                } else {
                    MainActivity.start(this);

                    Intent intent = new Intent(this, ChatTrans2OtherActivity.class);
                    intent.setAction(action);
                    intent.setType(type);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(Intent.EXTRA_STREAM, uris);
                    intent.putExtra("KEY_DATA_TYPE", 6);
                    startActivity(intent);
                    finish();
                }
            } else {
                ToastUtil.showRes(this, R.string.failed_to_share);
                finish();
            }
        }
    }
}
