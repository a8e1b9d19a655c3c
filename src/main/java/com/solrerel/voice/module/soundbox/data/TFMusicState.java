/*
 * Keeps process-wide state for the sound box's play sources in one singleton and announces changes
 * as broadcast intents using the action strings declared here. It tracks TF and USB play modes,
 * pause state, volume, the now-playing number and name, Bluetooth signal and voltage, and an EQ
 * mode for each source chosen by AppConstance.sPlayState. The track list is a public static
 * ArrayList. addMusic only broadcasts the bean, while clearMusicList empties the list and
 * broadcasts. Setters read mContext, so getInstance has to be called before any of them.
 */
package com.solrerel.voice.module.soundbox.data;

import android.content.Context;
import android.content.Intent;

import com.solrerel.voice.module.soundbox.bean.MusicBean;
import com.solrerel.voice.module.soundbox.util.AppConstance;

import java.util.ArrayList;

public class TFMusicState {
	
	public static final String ACTION_ALERT_TOAST_MSG = "ACTION_ALERT_TOAST_MSG";
	
	public static final String EXTRA_TOSAT_MSG = "EXTRA_TOSAT_MSG";
	
	public static final String ACTION_ADD_MUSIC_BEAN = "ACTION_ADD_MUSIC_BEAN";
	
	public static final String ACTION_TF_MUSIC_LIST_CHANGED = "ACTION_TF_MUSIC_LIST_CHANGED";
	
	public static final String ACTION_TFPLAY_MODE_CHANGDE = "ACTION_TFPLAY_MODE_CHANGDE";
	
	public static final String ACTION_USBPLAY_MODE_CHANGDE = "ACTION_USBPLAY_MODE_CHANGDE";
	
	/**
	 * Receivers match the string value ACTION_STATE_CHANGDE, which differs from the constant's
	 * name.
	 */
	public static final String ACTION_PLAY_PAUSE_CHANGDE = "ACTION_STATE_CHANGDE";
	
	public static final String ACTION_VOLUME_CHANGDE = "ACTION_VOLUME_CHANGDE";
	
	public static final String ACTION_NOW_PLAYING_CHANGDE = "ACTION_NOW_PLAYING_CHANGDE";
	
	public static final String EXTRA_MUSIC_NO = "EXTRA_MUSIC_NO";
	
	public static final String EXTRA_MUSIC_NAME = "EXTRA_MUSIC_NAME";
	
	public static final String ACTION_BT_SINGAL_CHANGED = "ACTION_BT_SINGAL_CHANGED";
	
	public static final String ACTION_SWITCH_TO_USB = "ACTION_SWITCH_TO_USB";
	
	public static final String ACTION_SWITCH_TO_TFCARD = "ACTION_SWITCH_TO_TFCARD";
	
	public static final String ACTION_READY_SWITCH_TO_USB = "ACTION_READY_SWITCH_TO_USB";
	
	public static final String ACTION_READY_SWITCH_TO_TFCARD = "ACTION_READY_SWITCH_TO_TFCARD";
	
	public static final String ACTION_SWITCH_TO_YINXIANG = "ACTION_SWITCH_TO_YINXIANG";
	
	public static final String ACTION_SWITCH_TO_LINEIN = "ACTION_SWITCH_TO_LINEIN";
	
	public static final String ACTION_BT_VOLTAGE_CHANGED = "ACTION_BT_VOLTAGE_CHANGED";
	
	public static final String ACTION_EQMODE_CHANGED = "ACTION_EQMODE_CHANGED";
	
	/**
	 * Starts at -1, so the first setTFPlayMode call with any folded mode from 0 to 3 broadcasts.
	 */
	private static int tfPlayMode = -1;
	
	private static int usbPlayMode = -1;
	
	private boolean isPause = false;
	
	private int playVolume = 0;
	
	private static Context mContext;
	
	private int playingNo;
	
	private String playingName;
	
	private static TFMusicState mState;
	
	/**
	 * Public and static, so code outside this class can change the list directly. Nothing in this
	 * class adds to it.
	 */
	public static ArrayList<MusicBean> musicList = new ArrayList<>();
	
	private static int signal = -1;
	
	private int voltage = -1;
	
	private TFMusicState() {
	}
	
	public static synchronized TFMusicState getInstance(Context context) {
		if (mState == null) {
			mState = new TFMusicState();
			// Only the application context of the context passed on the first call is kept; later
			// calls never replace it.
			mContext = context.getApplicationContext();
		}
		return mState;
	}
	
	/**
	 * Carries the bean's name and number as the extras EXTRA_MUSIC_NAME and EXTRA_MUSIC_NO.
	 */
	public void sendAddBroadcast(MusicBean bean) {
		Intent intent = new Intent(ACTION_ADD_MUSIC_BEAN);
		intent.putExtra(EXTRA_MUSIC_NAME, bean.getName());
		intent.putExtra(EXTRA_MUSIC_NO, bean.getNo());
		mContext.sendBroadcast(intent);
	}

	public synchronized void addMusic(MusicBean bean) {
		// Only broadcasts and leaves musicList unchanged.
		sendAddBroadcast(bean);
	}

	public synchronized ArrayList<MusicBean> getMusicList() {
		return musicList;
	}

	public int getMusicNum() {
		if (musicList != null) {
			return musicList.size();
		}
		return 0;
	}

	public synchronized void setTFPlayMode(int mode) {
		// Same folding as the USB setter: 6 becomes 2, and the broadcast goes out only if 2
		// differs from the stored mode.
		mode = mode % 4;
		if (tfPlayMode != mode) {
			tfPlayMode = mode;
			mContext.sendBroadcast(new Intent(ACTION_TFPLAY_MODE_CHANGDE));
		}
	}

	public synchronized int getTFPlayMode() {
		return tfPlayMode;
	}

	public synchronized void setUSBPlayMode(int mode) {
		mode = mode % 4;
		if (usbPlayMode != mode) {
			usbPlayMode = mode;
			mContext.sendBroadcast(new Intent(ACTION_USBPLAY_MODE_CHANGDE));
		}
	}

	public synchronized int getUSBPlayMode() {
		return usbPlayMode;
	}

	public synchronized void setIsPauseState(boolean isPause) {
		this.isPause = isPause;
		mContext.sendBroadcast(new Intent(ACTION_PLAY_PAUSE_CHANGDE));
	}

	public synchronized void setVolume(int volume) {
		this.playVolume = volume;
		mContext.sendBroadcast(new Intent(ACTION_VOLUME_CHANGDE));
	}

	public synchronized boolean getIsPauseState() {
		return isPause;
	}

	public synchronized int getVolume() {
		return playVolume;
	}

	/**
	 * Not synchronized, and it broadcasts on every call, even when the number and name are
	 * unchanged.
	 */
	public void setNowPlayNoAndName(int no, String name) {
		this.playingNo = no;
		this.playingName = name;
		mContext.sendBroadcast(new Intent(ACTION_NOW_PLAYING_CHANGDE));
	}

	public int getPlayingNo() {
		return playingNo;
	}

	public String getPlayingName() {
		return playingName;
	}

	public synchronized void setBtSignal(int signal) {
		// The comparison only guards the store. The broadcast below goes out on every call,
		// changed or not.
		if (TFMusicState.signal != signal) {
			TFMusicState.signal = signal;
		}
		mContext.sendBroadcast(new Intent(ACTION_BT_SINGAL_CHANGED));
	}

	public synchronized int getBtSignal() {
		return signal;
	}

	public void setVoltage(int voltage) {
		// Broadcasts only on change. Because it starts at -1, the first reading of any other value
		// is announced.
		if (this.voltage != voltage) {
			this.voltage = voltage;
			mContext.sendBroadcast(new Intent(ACTION_BT_VOLTAGE_CHANGED));
		}
	}

	public int getBtVoltage() {
		return voltage;
	}

	public synchronized void clearMusicList() {
		if (musicList != null) {
			musicList.clear();
		}
		mContext.sendBroadcast(new Intent(ACTION_TF_MUSIC_LIST_CHANGED));
	}

	public MusicBean getMusicItem(int position) {
		// Returns null when the list is null or the position is at or past its end, e.g. position
		// 3 of a 3-item list.
		if (musicList != null && position < musicList.size()) {
			return musicList.get(position);
		}
		return null;
	}
	
	private int eqYinxiang;
	
	private int eqUSB;
	
	private int eqTFcard;
	
	private int eqLINEIN;
	
	// Each play source keeps its own EQ mode, selected by AppConstance.sPlayState
	public void setEQMode(int mode) {
		// State 2 maps to the line-in field and 3 to the TF card field. Any other state value
		// changes nothing and sends no broadcast. All four fields start at 0, so setting 0 on an
		// untouched source sends nothing.
		switch (AppConstance.sPlayState) {
		case 0:
			if (eqYinxiang != mode) {
				eqYinxiang = mode;
				mContext.sendBroadcast(new Intent(ACTION_EQMODE_CHANGED));
			}
			break;
		case 1:
			if (eqUSB != mode) {
				eqUSB = mode;
				mContext.sendBroadcast(new Intent(ACTION_EQMODE_CHANGED));
			}
			break;
		case 3:
			if (eqTFcard != mode) {
				eqTFcard = mode;
				mContext.sendBroadcast(new Intent(ACTION_EQMODE_CHANGED));
			}
			break;
		case 2:
			if (eqLINEIN != mode) {
				eqLINEIN = mode;
				mContext.sendBroadcast(new Intent(ACTION_EQMODE_CHANGED));
			}
			break;
		}
	}
	
	public int getEQMode() {
		// Stays 0 when sPlayState is outside 0 to 3.
		int mode = 0;
		switch (AppConstance.sPlayState) {
		case 0:
			mode = eqYinxiang;
			break;
		case 1:
			mode = eqUSB;
			break;
		case 3:
			mode = eqTFcard;
			break;
		case 2:
			mode = eqLINEIN;
			break;
		}
		return mode;
	}
}
