package com.solrerel.voice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.solrerel.voice.module.welcome.SplashActivity;

import unnamed.LogUtil;

public class MediaButtonReceiver extends BroadcastReceiver {
    public MediaButtonReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Both the down and the up event arrive for one press, so only ACTION_DOWN launches the
        // app.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
                LogUtil.log("AAA", "启动APP操作");
                Intent intentStart = new Intent(context, SplashActivity.class);
                // 从非 Activity 的 Context 启动需要新任务栈
                intentStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Runs for every media key, not only the headset hook; abortBroadcast only takes
                // effect when the broadcast is ordered.
                context.startActivity(intentStart);

            }
        }
        //终止广播(不让别的程序收到)
        abortBroadcast();
    }
}
