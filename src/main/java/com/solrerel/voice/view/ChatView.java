/*
 * Wraps the chat screen layout. Once its children exist, bindViews looks each one up by id, takes
 * the record and album buttons from the chat input, and applies the list and input setup. After
 * that the class acts as a facade: getters hand out the child views, and listeners, the adapter
 * and the layout manager go straight to the message list or the chat input. Every field set in
 * bindViews stays null until it runs, so bindViews must come before any other call.
 * setOnlineStatus and setLockState turn state values into the subtitle text, its colour and the
 * lock icon.
 */
package com.solrerel.voice.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.solrerel.voice.R;
import com.solrerel.voice.module.main.view.CountDownCircleView;
import com.solrerel.voice.util.AppPrefs;

import net.evdenex.imui.chatinput.ChatInputView;
import net.evdenex.imui.chatinput.emoji.Constants;
import net.evdenex.imui.chatinput.listener.OnCameraCallbackListener;
import net.evdenex.imui.chatinput.listener.OnClickEditTextListener;
import net.evdenex.imui.chatinput.listener.OnMenuClickListener;
import net.evdenex.imui.chatinput.listener.OnMoreClickListener;
import net.evdenex.imui.chatinput.listener.RecordVoiceListener;
import net.evdenex.imui.chatinput.record.RecordVoiceButton;
import net.evdenex.imui.msglist.messages.MessageList;
import net.evdenex.imui.msglist.messages.MsgListAdapter;

import unnamed.DensityUtils;

public class ChatView extends RelativeLayout {
	public final int[] colors = new int[]{
			-3591113,
			-13149199,
			-536002,
			-13327536};

	public Context context;

	public NavView navView;

	public MessageList messageList;
	public ChatInputView chatInputView;
	public RecordVoiceButton recordVoiceButton;
	public ImageButton selectAlbumButton;
	public TextView goUnreadView;
	public ImageView lockView;
	public ImageView requestLocationView;
	public ImageView addBlacklistView;
	public SmartRefreshLayout refreshLayout;
	public CountDownCircleView countDownView;

	public ChatView(Context context) {
		this(context, null);
	}

	public ChatView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChatView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}

	/**
	 * Must run after the layout's children are attached, since each findViewById searches this
	 * view's subtree. The ids are resolved in one pass, and the two setup calls then use the views
	 * found.
	 */
	public void bindViews() {
		navView = findViewById(R.id.NavView);
		messageList = findViewById(R.id.msg_list);
		chatInputView = findViewById(R.id.chat_input);
		goUnreadView = findViewById(R.id.tv_go_unread);
		lockView = findViewById(R.id.iv_lock);
		requestLocationView = findViewById(R.id.iv_request_location);
		refreshLayout = findViewById(R.id.smartRefreshLayout);
		countDownView = findViewById(R.id.count_down_view);
		addBlacklistView = findViewById(R.id.iv_add_blacklist);
		
		// These two come from the chat input rather than from the layout, so chatInputView has to
		// be found first.
		recordVoiceButton = chatInputView.getRecordVoiceButton();
		selectAlbumButton = chatInputView.getSelectAlbumBtn();

		setupMessageList();

		setupInputView();
	}

	public final void setupInputView() {
		// The height is read from the global prefs under the soft keyboard key, or is 300 dp
		// converted to pixels when nothing is stored. The menu container is then set to that
		// stored keyboard height.
		int keyboardHeight = AppPrefs.getGlobalPrefs()
				.getInt(Constants.SOFT_KEYBOARD_HEIGHT, DensityUtils.dp2px(context, 300.0F));
		chatInputView.setMenuContainerHeight(keyboardHeight);
		// Set chat input compose area bg
		chatInputView.getInputView().setBackgroundResource(R.drawable.chat_input_bg);
	}

	public final void setupMessageList() {
		// Tells the RecyclerView that adapter changes do not alter its own size, so item updates
		// skip a full relayout of the list.
		messageList.setHasFixedSize(true);
	}

	public void setCameraCaptureFile(String photoName, String directory) {
		chatInputView.setCameraCaptureFile(photoName, directory);
	}

	public void setLockState(boolean show, boolean isLock) {
		// When the lock is hidden the icon is left as it was; isLock only matters if show is true.
		lockView.setVisibility(show ? VISIBLE : GONE);
		if (show) {
			lockView.setImageResource(isLock ? R.drawable.ic_lock : R.drawable.ic_unlock);
		}
	}

	public void setOnlineStatus(int onlineStatus, String deviceType) {
		// The device icon is a glyph string from the icon font. It stays empty when deviceType is
		// null, empty, or neither android nor ios, compared case-insensitively.
		String deviceTypeIcon = "";
		if (!TextUtils.isEmpty(deviceType)) {
			AssetManager assetManager = context.getAssets();
			// The font is loaded from assets on every call, and it is set on the subtitle's paint
			// only when a device type is given.
			Typeface face = Typeface.createFromAsset(assetManager, "iconfont.ttf");
			navView.getSmallTitle().getPaint().setTypeface(face);

			switch (deviceType.toLowerCase()) {
				case "android":
					deviceTypeIcon += context.getString(R.string.str_icon_android);
					break;
				case "ios":
					deviceTypeIcon += context.getString(R.string.str_icon_ios);
					break;
			}
		}
		String online = deviceTypeIcon;
		// Status 0 shows offline in colorBlack33_61, and 1 online and 2 calling in white. Any
		// other value leaves the subtitle's visibility and colour untouched and sets its text to
		// the bare icon; for example, status 5 with "ios" shows only the ios glyph.
		switch (onlineStatus) {
			case 0:
				navView.getSmallTitle().setVisibility(VISIBLE);
				online = deviceTypeIcon + context.getString(R.string.str_offline);
				navView.setSmallTitleColor(getResources().getColor(R.color.colorBlack33_61));
				break;
			case 1:
				navView.getSmallTitle().setVisibility(VISIBLE);
				online = deviceTypeIcon + context.getString(R.string.str_online);
				navView.setSmallTitleColor(getResources().getColor(R.color.colorWhite));
				break;
			case 2:
				navView.getSmallTitle().setVisibility(VISIBLE);
				online = deviceTypeIcon + context.getString(R.string.str_calling);
				navView.setSmallTitleColor(getResources().getColor(R.color.colorWhite));
		}
		navView.getSmallTitle().setText(online);
	}

	public ImageView getAddBlacklistView() {
		return addBlacklistView;
	}

	public ChatInputView getChatInputView() {
		return chatInputView;
	}

	public CountDownCircleView getCountDownView() {
		return countDownView;
	}

	public TextView getGoUnread() {
		return goUnreadView;
	}

	public MessageList getMessageListView() {
		return messageList;
	}

	public NavView getNavView() {
		return navView;
	}

	public SmartRefreshLayout getRefreshLayout() {
		return refreshLayout;
	}

	public ImageView getRequestLocationBtn() {
		return requestLocationView;
	}

	public ImageButton getSelectAlbumBtn() {
		return selectAlbumButton;
	}

	@Override
	public boolean performClick() {
		// The result of super is ignored, and the click is always reported as handled.
		super.performClick();
		return true;
	}

	public void setAdapter(MsgListAdapter adapter) {
		messageList.setAdapter(adapter, false);
	}

	public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
		messageList.setLayoutManager(layoutManager);
	}

	public void setLockOnClickListener(OnClickListener listener) {
		lockView.setOnClickListener(listener);
	}

	public void setMenuClickListener(OnMenuClickListener listener) {
		chatInputView.setMenuClickListener(listener);
	}

	public void setNavTitle(String title) {
		navView.setNavTitle(title);
	}

	public void setOnCameraCallbackListener(OnCameraCallbackListener listener) {
		chatInputView.setOnCameraCallbackListener(listener);
	}

	public void setOnMoreClickListener(OnMoreClickListener listener) {
		chatInputView.setOnMoreClickListener(listener);
	}

	public void setOnTouchEditTextListener(OnClickEditTextListener listener) {
		chatInputView.setOnClickEditTextListener(listener);
	}


	/**
	 * Overrides the View method so the listener is attached to the message list and not to this
	 * layout; touches elsewhere in the chat view never reach it.
	 */
	@Override
	public void setOnTouchListener(OnTouchListener listener) {
		messageList.setOnTouchListener(listener);
	}

	public void setRecordVoiceListener(RecordVoiceListener listener) {
		chatInputView.setRecordVoiceListener(listener);
	}

}
