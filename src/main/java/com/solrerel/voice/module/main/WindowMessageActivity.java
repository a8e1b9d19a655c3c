/*
 * Pops over the lock screen to show pending notices. Its window flags let it appear on a locked
 * screen, turn the display on and keep it on. Each onResume walks the app's notice map and opens a
 * PopDialogUtil dialog chosen by each notice's action string. Tapping the message text disables
 * the keyguard, opens MessageActivity and finishes. The keyguard lock taken there is re-enabled in
 * onDestroy.
 */
package com.solrerel.voice.module.main;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.entity.Device;
import com.solrerel.voice.entity.NoticeBean;
import com.solrerel.voice.util.PopDialogUtil;

public class WindowMessageActivity extends Activity {
	/**
	 * Set to this in onCreate; the click handler uses it for the keyguard service and to launch
	 * MessageActivity.
	 */
	public Context context;
	public PopDialogUtil popDialog;
	/**
	 * Null until the message is tapped, so onDestroy re-enables only a lock that was actually
	 * taken.
	 */
	private KeyguardManager.KeyguardLock keyguardLock;

	public WindowMessageActivity() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		boolean isLocked = getIntent().getBooleanExtra("isLocked", false);
		setContentView(R.layout.activity_main_window_message);
		context = this;
		popDialog = new PopDialogUtil(this);
		setMessageClickListener();
	}

	public final void setMessageClickListener() {
		findViewById(R.id.tv_message).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The lock is stored in the field as well as the local, so onDestroy can undo the
				// disable.
				KeyguardManager.KeyguardLock k = keyguardLock = ((KeyguardManager) context.getSystemService(KEYGUARD_SERVICE)).newKeyguardLock("");
				//解锁
				k.disableKeyguard();
				context.startActivity(new Intent(context, MessageActivity.class));
				WindowMessageActivity.this.finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		LongSparseArray<NoticeBean> noticeMap = EvdenexIMApp.getInstance().getNotices();
		if (noticeMap.size() > 0) {
			// This loop does not remove notices, so each resume opens dialogs again for every
			// notice still in the app's map.
			for (int i = 0; i < noticeMap.size(); i++) {
				NoticeBean noticeBean = noticeMap.valueAt(i);
				int type = noticeBean.getType();
				int toastType = noticeBean.getToastType();
				String title = noticeBean.getTitle();
				String message = noticeBean.getMessage();
				String targetIntent = noticeBean.getAction();
				Device device = noticeBean.getDevice();
				// Actions not listed here are ignored.
				switch (targetIntent) {
					case "net.evdenex.im.msgservice.token.outtime":
						popDialog.showAlarmDialog(title, message);
						break;
					case "net.evdenex.im.msgservice.sign.notice":
						popDialog.showRequestDialog(device, type, title, message);
						break;
					case "net.evdenex.im.msgservice.call.phone":
						//打电话
						popDialog.showToast(toastType, device, title, message);
						break;
					case "net.evdenex.im.msgservice.sos.dialog":
						// SOS dialogs take the notice's map key as the user id instead of the
						// device.
						long userId = noticeBean.getKey();
						popDialog.showSosDialog(userId, title, message, type);
						break;
				}
			}
		}
	}

	public PopDialogUtil getPopDialog() {
		return popDialog;
	}

	@Override
	protected void onDestroy() {
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
		}
		super.onDestroy();
	}
}
