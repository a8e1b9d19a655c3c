/*
 * Keeps process-wide local playback state in one lazily created singleton: the song list, the
 * playing flag, the current song, the play mode and the progress. The setters for the list,
 * playing flag, current song and mode send a broadcast action so that listeners can refresh.
 * Progress and max are plain unsynchronized fields that send no broadcast. Every getInstance call
 * replaces the stored context with the caller's application context, and a broadcasting setter
 * needs getInstance to have run first.
 */
package com.solrerel.voice.module.soundbox.data;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class LocalMusicState {
	
	public static final String ACITON_LOACL_PALY_LIST_CHANGED = "ACITON_LOACL_PALY_LIST_CHANGED";
	
	public static final String ACITON_LOACL_PALY_STATE_CHANGED = "ACITON_LOACL_PALY_STATE_CHANGED";
	
	public static final String ACITON_LOACL_PALY_MODE_CHANGED = "ACITON_LOACL_PALY_MODE_CHANGED";
	
	public static final String ACITON_NOW_PALYING_MUSIC_CHANGED = "ACITON_NOW_PALYING_MUSIC_CHANGED";
	
	private ArrayList<LocalMusic> musiclist;
	
	private boolean isPlayingNow = false;
	
	private LocalMusic nowPlayingMusic = null;
	
	private static LocalMusicState mState;
	
	/**
	 * Static, so it is one value for the whole process and starts at 0.
	 */
	private static int playMode;
	
	private static Context mContext;
	
	private LocalMusicState() {
		this.musiclist = new ArrayList<LocalMusic>();
	}
	
	public static synchronized LocalMusicState getInstance(Context context) {
		if (mState == null) {
			mState = new LocalMusicState();
		}
		mContext = context.getApplicationContext();
		return mState;
	}
	
	public synchronized void setLocalMusicList(ArrayList<LocalMusic> musiclist) {
		// Keeps the caller's list object itself, so later changes the caller makes to it show here
		// without any broadcast.
		this.musiclist = musiclist;
		mContext.sendBroadcast(new Intent(ACITON_LOACL_PALY_LIST_CHANGED));
	}
	
	public synchronized ArrayList<LocalMusic> getLocalMusicList() {
		return musiclist;
	}
	
	public synchronized void setIsPlayingNow(boolean isPlayingNow) {
		this.isPlayingNow = isPlayingNow;
		mContext.sendBroadcast(new Intent(ACITON_LOACL_PALY_STATE_CHANGED));
	}
	
	public synchronized boolean getIsPlayingNow() {
		return isPlayingNow;
	}
	
	public synchronized int getLocalPlayMode() {
		return playMode;
	}
	
	public synchronized void setLocalPlayMode(int mode) {
		// Folds the mode with Java's remainder: 5 becomes 1 and 4 becomes 0, while a negative
		// input stays negative, e.g. -1. The broadcast fires only when the folded value differs
		// from the stored one.
		mode = mode % 4;
		if (playMode != mode) {
			playMode = mode;
			mContext.sendBroadcast(new Intent(ACITON_LOACL_PALY_MODE_CHANGED));
		}
	}
	
	public synchronized void setNowPlayingMusic(LocalMusic nowPlayingMusic) {
		this.nowPlayingMusic = nowPlayingMusic;
		mContext.sendBroadcast(new Intent(ACITON_NOW_PALYING_MUSIC_CHANGED));
	}
	
	public synchronized LocalMusic getNowPlayingMusic() {
		return nowPlayingMusic;
	}

	private int curMusicProgress;

	private int curMusicMax;

	public int getCurMusicMax() {
		return curMusicMax;
	}

	public int getCurMusicProgress() {
		return curMusicProgress;
	}

	public void setCurMusicMax(int curMusicMax) {
		this.curMusicMax = curMusicMax;
	}

	public void setCurMusicProgress(int curMusicProgress) {
		this.curMusicProgress = curMusicProgress;
	}

	/**
	 * Returns -1 when no song is set.
	 */
	public int getNowPlayingSondId() {
		if (nowPlayingMusic != null) {
			return nowPlayingMusic.song_id;
		}
		return -1;
	}
}
