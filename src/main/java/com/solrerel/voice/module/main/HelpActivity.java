/*
 * Shows a help screen with two entries. Tapping the protection item opens InstructionsActivity,
 * tapping the window item opens HelpWindowActivity, and the nav bar's left icon closes the screen
 * through the application singleton's finishActivity. onCreate inflates the layout and wires the
 * listeners once, and onResume calls initData, which does nothing here.
 */
package com.solrerel.voice.module.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.module.help.HelpWindowActivity;
import com.solrerel.voice.module.power.activity.InstructionsActivity;
import com.solrerel.voice.view.IconKeyValueItemView;
import com.solrerel.voice.view.NavView;

public class HelpActivity extends BaseSwipeBackActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_help);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}
	
	@Override
	protected void initView() {
		NavView navView = findViewById(R.id.NavView);
		IconKeyValueItemView Item_protect = findViewById(R.id.Item_protect);
		IconKeyValueItemView Item_window = findViewById(R.id.Item_window);
		navView.setOnNavListener(new NavView.NavListener() {
			@Override
			public void onNavButtonClick(NavView.NavButton type) {
				if (type == NavView.NavButton.LeftBtnIcon) {
					EvdenexIMApp.getInstance().finishActivity(HelpActivity.this);
				}
			}
		});
		MyOnClickListener onClickListener = new MyOnClickListener();
		Item_protect.setOnClickListener(onClickListener);
		Item_window.setOnClickListener(onClickListener);
	}
	
	/**
	 * One instance serves both items and tells them apart by view id, so a new clickable item
	 * needs its own case here or its taps are ignored.
	 */
	class MyOnClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
				case R.id.Item_protect:
					// The inherited mContext is cast to Activity, so it must hold an Activity or
					// the cast throws.
					InstructionsActivity.start((Activity) mContext, 103);
					break;
				case R.id.Item_window:
					HelpWindowActivity.toActivity((Activity) mContext);
					break;
			}
		}
	}
	
	@Override
	protected void initData() {
	
	}
	
	public static void toActivity(Activity context) {
		context.startActivity(new Intent(context, HelpActivity.class));
	}
}
