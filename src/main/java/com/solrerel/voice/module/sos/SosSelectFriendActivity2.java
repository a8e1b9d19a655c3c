/*
 * Lists the friends saved in the local database and lets one be chosen as the SOS emergency
 * contact. The list reloads on every onResume, so friends added through the empty view's search
 * screen show up on return. A null or empty result swaps the list for the empty view. Tapping a
 * friend opens its info page, and long-pressing stores that friend in selUserBean and opens a
 * bottom menu whose single item writes the friend's uid and name to the sosUserId and sosUserName
 * preferences.
 */
package com.solrerel.voice.module.sos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.sos.view.SosSelectFriendListView;
import com.solrerel.voice.module.speaker.friend.SearchFriendActivity;
import com.solrerel.voice.popwin.ListBottomPushMenu;
import com.solrerel.voice.util.PreferencesUtils;
import unnamed.ToastUtil;
import com.solrerel.voice.view.EmptyView;
import com.solrerel.voice.view.NavView;

import java.util.ArrayList;
import java.util.List;

public class SosSelectFriendActivity2 extends BaseSwipeBackActivity {
	
	private static final String TAG = SosSelectFriendActivity2.class.getSimpleName();
	
	private SosSelectFriendListView mSosSelectFriendListView;
	
	private EmptyView emptyView;
	
	private DBManager dbManager;
	
	/**
	 * Extra key for the UserBean list that this screen hands back to the caller that started it
	 * through toActivity.
	 */
	public final static String KEY_RESULT_DATA = "KEY_RESULT_DATA";
	
	private ListBottomPushMenu deletePushMenu;
	
	/**
	 * Friend last long-pressed. The reused menu's listener reads it when its item is tapped, so it
	 * has to be set before showDeletePushMenu runs.
	 */
	private UserBean selUserBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_sosfriend);
		dbManager = new DBManager(mContext);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}
	
	@Override
	public void onBackPressed() {
		// Back returns RESULT_OK with an empty UserBean list under KEY_RESULT_DATA, just like the
		// nav bar's left icon, so the caller gets an empty list from either exit.
		Intent backIntent = new Intent();
		ArrayList<UserBean> listDatas = new ArrayList<>();
		backIntent.putExtra(KEY_RESULT_DATA, listDatas);
		((Activity) mContext).setResult(RESULT_OK, backIntent);
		super.onBackPressed();
	}
	
	@Override
	protected void initView() {
		NavView navView = findViewById(R.id.NavView);
		// The layout is shared with the search picker (SosSelectFriendActivity), whose back, search and
		// clear icons this screen does not use; it goes back by its title bar.
		findViewById(R.id.iv_back).setVisibility(View.GONE);
		findViewById(R.id.iv_search).setVisibility(View.GONE);
		findViewById(R.id.iv_clear).setVisibility(View.GONE);
		navView.setOnNavListener(new NavView.NavListener() {
			@Override
			public void onNavButtonClick(NavView.NavButton type) {
				if (type == NavView.NavButton.LeftBtnIcon) {
					Intent backIntent = new Intent();
					ArrayList<UserBean> listDatas = new ArrayList<>();
					backIntent.putExtra(KEY_RESULT_DATA, listDatas);
					((Activity) mContext).setResult(RESULT_OK, backIntent);
					finish();
				}
			}
		});
		mSosSelectFriendListView = findViewById(R.id.SosSelectFriendListView);
		mSosSelectFriendListView.setOnSosFriendListener(new SosSelectFriendListView.OnSosFriendListener() {
			@Override
			public void onShow(int index, UserBean userBean) {
				SosFriendInfoActivity.launch((Activity) mContext, userBean.getUid(), true);
			}
			
			@Override
			public void onLongShow(int index, UserBean userBean) {
				selUserBean = userBean;
				showDeletePushMenu();
			}
		});
		emptyView = findViewById(R.id.EmptyView);
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchFriendActivity.launch((Activity) mContext);
			}
		});
		emptyView.setTip("您还没有好友，请先添加好友吧");
	}
	
	@Override
	protected void initData() {
		// The loaded list goes to the view first, and then the visibility of the list and the
		// empty view is switched on whether it has any entries.
		List<UserBean> listModels = dbManager.getUserDao().getUserBeans(1, 1000);
		mSosSelectFriendListView.updateData(listModels);
		if (listModels != null && listModels.size() > 0) {
			mSosSelectFriendListView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		} else {
			mSosSelectFriendListView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The menu and its listener are built on the first call only and then reused. On later calls
	 * the items list built here is thrown away.
	 */
	private void showDeletePushMenu() {
		final List<String> items = new ArrayList<>();
		items.add("设置为sos紧急联系人");
		if (deletePushMenu == null) {
			deletePushMenu = new ListBottomPushMenu(mContext, items);
			deletePushMenu.setOnBottomPushMenuListener(new ListBottomPushMenu.BottomPushMenuListener() {
				@Override
				public void onItemClick(int position) {
					switch (position) {
					case 0:
						// A stored id that is not positive never matches. When the stored id
						// equals the selected friend's uid, only a toast shows. Otherwise the
						// friend's uid and name overwrite the stored contact: for example, stored
						// 7 with friend 42 saves 42.
						long userId = PreferencesUtils.getLong(mContext, "sosUserId");
						if (userId > 0 && selUserBean != null && userId == selUserBean.getUid()) {
							ToastUtil.show(mContext, "此好友已被设为sos紧急联系人");
						} else {
							PreferencesUtils.putLong(mContext, "sosUserId", selUserBean.getUid());
							PreferencesUtils.putString(mContext, "sosUserName", selUserBean.getName());
							ToastUtil.show(mContext, "设置成功");
						}
						// Dismissed on both branches, so the menu closes whether or not anything
						// was saved.
						deletePushMenu.dismiss();
						break;
					
					}
				}
				
				@Override
				public void onCancel() {
					deletePushMenu.dismiss();
				}
			});
		}
		deletePushMenu.show();
	}
	
	public static void toActivity (Activity activity, int requestCode) {
		Intent intent = new Intent(activity, SosSelectFriendActivity2.class);
		activity.startActivityForResult(intent, requestCode);
	}
}
