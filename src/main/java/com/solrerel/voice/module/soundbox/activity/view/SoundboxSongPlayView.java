package com.solrerel.voice.module.soundbox.activity.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.solrerel.voice.R;
import com.solrerel.voice.module.main.view.CountDownCircleView;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.view.VerticalSeekBar;

import java.util.Locale;

import unnamed.ToastUtil;

/**
 * The Class SoundboxSongPlayView.
 */
public class SoundboxSongPlayView extends LinearLayout {

	public final Context context;

	/**
	 * mediaDuration, unit is milliseconds
	 */
	public double songDuration = 0.0;

	/**
	 * True while the song is playing, false otherwise
	 */
	public boolean playing = false;

	/**
	 * This is static, so every instance of this view shares the last cycle mode set or stepped.
	 */
	public static byte cycleMode;

	public TextView songNameView;
	public SeekBar progressBar;
	public ImageView songIcon;
	public TextView startTimeTxt;
	public TextView endTimeTxt;
	public ImageView cycleModeBtn;
	public ImageView playStatusBtn;
	public VerticalSeekBar volumeBar;
	public ObjectAnimator rotationAnimator;
	public LinearLayout volumeControlLayout;
	public ImageView volumeIcon;
	public ImageView powerIcon;
	public CountDownCircleView countDownView;
	public PopupMenu timerMenu;
	public CountDownTimer hideTimer;
	public int powerOffMinutes;

	@Nullable
	public SongPlayListener songPlayListener;

	/**
	 * The listener interface for receiving songPlay events.
	 * The class that is interested in processing a songPlay
	 * event implements this interface, and the object created
	 * with that class is registered with a component using the
	 * component's setOnSongPlayListener method. When
	 * the songPlay event occurs, that object's appropriate
	 * method is invoked.
	 */
	public interface SongPlayListener {

		/**
		 * On play clicked.
		 */
		void onPlayClicked();

		/**
		 * On pause clicked.
		 */
		void onPauseClicked();

		/**
		 * On next clicked.
		 */
		void onNextClicked();

		/**
		 * On previous clicked.
		 */
		void onPreviousClicked();

		/**
		 * On cycle mode changed.
		 *
		 * @param cycleMode the cycle mode
		 */
		void onCycleModeChanged(byte cycleMode);

		/**
		 * On playlist clicked.
		 */
		void onPlaylistClicked();

		/**
		 * On adjust clicked.
		 */
		void onAdjustClicked();

		/**
		 * Volume values max : 14, min : 0
		 **/
		void onVolumeSet(int volumeValue, boolean fromUser);

		void onPowerOffSelected(int powerOffMinutes);
	}

	/**
	 * Instantiates a new soundbox song play view.
	 *
	 * @param context the context
	 */
	public SoundboxSongPlayView(Context context) {
		super(context);
		this.context = context;
		// initViews reads the context field, so the field is assigned before the call in every
		// constructor.
		initViews();
	}

	/**
	 * Instantiates a new soundbox song play view.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public SoundboxSongPlayView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	/**
	 * Instantiates a new soundbox song play view.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 * @param defStyleAttr the def style attr
	 */
	public SoundboxSongPlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initViews();
	}

	/**
	 * Checks if is playing.
	 *
	 * @return true, if is playing
	 */
	public boolean isPlaying() {
		return playing;
	}

	/**
	 * Sets the play state.
	 *
	 * @param needPlay the new play state
	 * @param reason the reason
	 */
	public void setPlayState(boolean needPlay, PlayReason reason) {
		this.playing = needPlay;

		if (needPlay) {
			// Only a PLAY request continues a paused rotation. NEXT, or an animator that is not
			// paused, restarts the spin from 0 degrees.
			if (reason == PlayReason.PLAY && rotationAnimator.isPaused()) {
				rotationAnimator.resume();
			} else {
				rotationAnimator.start();
			}
			playStatusBtn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_soundbox_pause_white));
		} else {
			rotationAnimator.pause();
			playStatusBtn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_soundbox_play_white));
		}
	}

	public enum PlayReason {
		PLAY, NEXT
	}

	/**
	 * Sets the song name txt.
	 *
	 * @param songNameTxt the name of the song
	 */
	public void setSongNameTxt(String songNameTxt) {
		songNameView.setText(songNameTxt);
	}

	/**
	 * Gets the song name txt.
	 *
	 * @return the song name txt
	 */
	public TextView getSongNameTxt() {
		return songNameView;
	}

	/**
	 * Sets the song icon.
	 *
	 * @param bitmap the bitmap icon of song
	 */
	public void setSongIcon(Bitmap bitmap) {
		songIcon.setImageBitmap(bitmap);
	}

	/**
	 * Sets the song start time txt.
	 *
	 * @param startTimeMilliseconds unit : millisecond
	 */
	public void setSongStartTimeTxt(int startTimeMilliseconds) {

		// Progress is a percentage of songDuration, so setSongEndTimeTxt has to run first. For
		// example, 45000 ms of a 180000 ms song gives 25. While the duration is still 0, 0 / 0.0
		// is NaN and the cast gives 0.
		progressBar.setProgress((int) (startTimeMilliseconds / songDuration * 100));

		int startTimeSeconds = startTimeMilliseconds / 1000;
		startTimeTxt.setText(String.format(Locale.getDefault(),
				"%02d:%02d",
				startTimeSeconds / 60,
				startTimeSeconds % 60));
	}

	/**
	 * Sets the song end time txt.
	 *
	 * @param endTimeMilliseconds the end time milliseconds
	 */
	public void setSongEndTimeTxt(int endTimeMilliseconds) {

		songDuration = endTimeMilliseconds;

		int endTimeSeconds = endTimeMilliseconds / 1000;
		endTimeTxt.setText(String.format(Locale.getDefault(),
				"%02d:%02d",
				endTimeSeconds / 60,
				endTimeSeconds % 60));

	}

	/**
	 * Sets the song progress bar.
	 *
	 * @param progress the new song progress bar
	 */
	public void setSongProgressBar(int progress) {
		progressBar.setProgress(progress);
	}

	/**
	 * Gets the song progress bar.
	 *
	 * @return the song progress bar
	 */
	public SeekBar getSongProgressBar() {
		return progressBar;
	}

	/**
	 * Sets the on song play listener.
	 *
	 * @param songPlayListener the song play listener
	 */
	public void setOnSongPlayListener(@Nullable SongPlayListener songPlayListener) {
		this.songPlayListener = songPlayListener;
	}

	public void setCycleModeVisibility( boolean visibility ) {
		cycleModeBtn.setVisibility( visibility ? VISIBLE : GONE );
	}

	/**
	 * Sets the cycle mode.
	 *
	 * @param cycleMode Cycle mode type Cycle playlist : 0 Cycle single song : 1
	 * Cycle play : 2 Random play : 3
	 */
	public void setCycleMode(byte cycleMode) {
		SoundboxSongPlayView.cycleMode = cycleMode;

		if (cycleMode == 0) {
			cycleModeBtn.setImageResource(R.drawable.ic_soundbox_cycle_list_white);
		} else if (cycleMode == 1) {
			cycleModeBtn.setImageResource(R.drawable.ic_soundbox_cycle_one_white);
		} else if (cycleMode == 2) {
			cycleModeBtn.setImageResource(R.drawable.ic_soundbox_cycle_play_white);
		} else if (cycleMode == 3) {
			cycleModeBtn.setImageResource(R.drawable.ic_soundbox_random_play_white);
		}
	}

	/**
	 * Gets the next cycle mode.
	 *
	 * @return the next cycle mode
	 */
	public byte getNextCycleMode() {
		// This increments the shared static field itself, and only the returned value is reduced
		// to 0..3. From 3 the field becomes 4 and 0 is returned. The icon does not change until
		// setCycleMode is called.
		return (byte) (++cycleMode % 4);
	}

	/**
	 * Sets the volume value.
	 *
	 * @param volume the new volume value
	 */
	public void setVolumeValue(int volume) {

		// The valid range is 0..14, matching volumeBar.setMax(14). Values outside it are ignored
		// without any change.
		if (volume > 14 || volume < 0) {
			return;
		}

		volumeBar.setProgress(volume);
	}

	public final void initViews() {

		// The layout must be inflated before any findViewById call below, or every lookup returns
		// null.
		LayoutInflater.from(context).inflate(R.layout.view_soundbox_song_play, this);

		songIcon = (ImageView) findViewById(R.id.ImageView_songIcon);
		songNameView = (TextView) findViewById(R.id.TextView_songName);
		progressBar = (SeekBar) findViewById(R.id.SeekBar_songProgress);
		startTimeTxt = (TextView) findViewById(R.id.TextView_songStartTime);
		endTimeTxt = (TextView) findViewById(R.id.TextView_songEndTime);
		ImageView fastBackBtn = (ImageView) findViewById(R.id.Btn_songFastBack);
		ImageView fastForwardBtn = (ImageView) findViewById(R.id.Btn_songFastForward);
		cycleModeBtn = (ImageView) findViewById(R.id.Btn_cycleMode);
		ImageView previousBtn = (ImageView) findViewById(R.id.Btn_songLast);
		ImageView nextBtn = (ImageView) findViewById(R.id.Btn_songNext);
		playStatusBtn = (ImageView) findViewById(R.id.Btn_playStatus);
		ImageView adjustBtn = (ImageView) findViewById(R.id.Btn_adjust);
		volumeBar = (VerticalSeekBar) findViewById(R.id.SeekBar_volume);
		ImageView musicListBtn = (ImageView) findViewById(R.id.Btn_music_list);
		volumeControlLayout = (LinearLayout) findViewById(R.id.ll_volume_control);
		volumeIcon = (ImageView) findViewById(R.id.iv_volume);
		powerIcon = (ImageView) findViewById(R.id.iv_power);
		countDownView = (CountDownCircleView) findViewById(R.id.count_down_view);
		//计时器Menu可以选择多少分钟后关闭电源

		progressBar.setMax(100);
		// These defaults run before any listener is set, so none of them is reported.
		// setSongEndTimeTxt(0) leaves songDuration at 0.
		setSongProgressBar(0);
		setSongStartTimeTxt(0);
		setSongEndTimeTxt(0);
		// This sets the shared static mode to 2 each time any instance is built.
		setCycleMode((byte) 2);

		cycleModeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (songPlayListener != null) {
					songPlayListener.onCycleModeChanged(getNextCycleMode());
				}
			}
		});

		previousBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (songPlayListener != null) {
					songPlayListener.onPreviousClicked();
				}
			}
		});

		nextBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (songPlayListener != null) {
					songPlayListener.onNextClicked();
				}
			}
		});

		// The view starts in the paused look until setPlayState is called.
		playStatusBtn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_soundbox_play_white));
		playStatusBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (songPlayListener != null) {
					// The state flips only when a listener is present, so with no listener the
					// button does nothing. setPlayState may later overwrite this value.
					playing = !playing;
					if (playing) {
						songPlayListener.onPlayClicked();
					} else {
						songPlayListener.onPauseClicked();
					}
				}
			}
		});

		adjustBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (songPlayListener != null) {
					songPlayListener.onAdjustClicked();
				}
			}
		});

		volumeBar.setMax(14);

		volumeBar.setOnSeekBarChangeListener(new VerticalSeekBar.SeekListener() {

			// This keeps the flag from the latest change, because onStopTrackingTouch does not
			// receive one and reports this value instead.
			public boolean lastFromUser;

			@Override
			public void onStartTrackingTouch(VerticalSeekBar seekBar) {
				// Auto-hide is stopped while the user drags, so the bar cannot disappear mid-drag.
				// It starts again on release.
				updateVolumeAutoHide(false);
			}

			@Override
			public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
				setVolumeImage(progress);
				lastFromUser = fromUser;
			}

			@Override
			public void onStopTrackingTouch(VerticalSeekBar seekBar) {
				updateVolumeAutoHide(true);
				if (songPlayListener != null) {
					songPlayListener.onVolumeSet(seekBar.getProgress(), lastFromUser);
				}
			}
		});

		musicListBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (songPlayListener != null) {
					songPlayListener.onPlaylistClicked();
				}
			}
		});

		rotationAnimator = ObjectAnimator.ofFloat(songIcon, "rotation", 0, 360);
		rotationAnimator.setInterpolator(new LinearInterpolator());
		rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
		rotationAnimator.setRepeatMode(ObjectAnimator.RESTART);
		// The icon turns once every 30 s at constant speed and repeats without end.
		rotationAnimator.setDuration(30 * 1000);//30s转一圈

		volumeIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hiding cancels the pending auto-hide. Showing starts a fresh 3 s hide.
				if (volumeControlLayout.getVisibility() == View.VISIBLE) {
					volumeControlLayout.setVisibility(View.GONE);
					updateVolumeAutoHide(false);
				} else {
					volumeControlLayout.setVisibility(View.VISIBLE);
					updateVolumeAutoHide(true);
				}
			}
		});

		powerIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimerMenu(v);
			}
		});
		// The power icon stays hidden until setPowerStatus or applyPowerOffTimer makes it visible.
		powerIcon.setVisibility(INVISIBLE);

		countDownView.setShowCountDownText(true);
		countDownView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimerMenu(v);
			}
		});
	}

	/**
	 * Item ids double as minutes until power-off: 0 means shut down now and -1 means cancel.
	 * Cancel is offered only while a countdown is showing. The menu is rebuilt on every show so it
	 * matches the current state.
	 */
	public final void populateTimerMenu() {
		Menu menu = timerMenu.getMenu();
		menu.clear();
		if (countDownView.getVisibility() == VISIBLE) {
			menu.add(0, -1, 0, R.string.str_cancel_timer_txt);
			menu.add(0, 0, 0, R.string.str_shut_down_txt);
			menu.add(0, 10, 0, R.string.str_10_minutes_close_txt);
			menu.add(0, 20, 0, R.string.str_20_minutes_close_txt);
			menu.add(0, 30, 0, R.string.str_30_minutes_close_txt);
			menu.add(0, 60, 0, R.string.str_1_hour_close_txt);
			menu.add(0, 120, 0, R.string.str_2_hour_close_txt);
			menu.add(0, 180, 0, R.string.str_3_hour_close_txt);
			menu.add(0, 240, 0, R.string.str_4_hour_close_txt);
		} else {
			menu.add(0, 0, 0, R.string.str_shut_down_txt);
			menu.add(0, 10, 0, R.string.str_10_minutes_close_txt);
			menu.add(0, 20, 0, R.string.str_20_minutes_close_txt);
			menu.add(0, 30, 0, R.string.str_30_minutes_close_txt);
			menu.add(0, 60, 0, R.string.str_1_hour_close_txt);
			menu.add(0, 120, 0, R.string.str_2_hour_close_txt);
			menu.add(0, 180, 0, R.string.str_3_hour_close_txt);
			menu.add(0, 240, 0, R.string.str_4_hour_close_txt);
		}
	}

	public final void showTimerMenu(View v) {
		// The popup is built once and stays anchored to whichever view opened it first, either the
		// power icon or the countdown view.
		if (timerMenu == null) {
			timerMenu = new PopupMenu(context, v);
			timerMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// The id is stored as minutes for applyPowerOffTimer, which reads
					// powerOffMinutes after the listener has been notified.
					powerOffMinutes = item.getItemId();
					if (songPlayListener != null) {
						songPlayListener.onPowerOffSelected(powerOffMinutes);
					}
					// Returning false leaves the click unconsumed. The popup still dismisses after
					// the selection.
					return false;
				}
			});
		}
		populateTimerMenu();
		timerMenu.show();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The pending hide is cancelled here so onFinish cannot change the layout after the view
		// has left the window.
		if (hideTimer != null) {
			hideTimer.cancel();
			hideTimer = null;
		}
	}

	public final void updateVolumeAutoHide(boolean run) {
		if (run) {
			if (hideTimer != null) {
				hideTimer.cancel();
			}
			// This is a one-shot 3 s timer, and onTick is unused. Any earlier timer is cancelled
			// first, so only one hide is ever pending.
			hideTimer = new CountDownTimer(3000, 3000) {
				@Override
				public void onTick(long millisUntilFinished) {

				}

				@Override
				public void onFinish() {
					volumeControlLayout.setVisibility(GONE);
				}
			}.start();
		} else {
			if (hideTimer != null) {
				hideTimer.cancel();
			}
		}
	}

	/**
	 * The bands are 0 for mute, 1-5, 6-10 and 11-15. The bar never goes above 14.
	 */
	private void setVolumeImage(int progress) {
		if (progress == 0) {
			volumeIcon.setImageResource(R.drawable.volume_mute);
		} else if (progress > 0 && progress <= 5) {
			volumeIcon.setImageResource(R.drawable.volume_1);
		} else if (progress > 5 && progress <= 10) {
			volumeIcon.setImageResource(R.drawable.volume_2);
		} else if (progress > 10 && progress <= 15) {
			volumeIcon.setImageResource(R.drawable.volume_3);
		}
	}

	// Stores the selected timer with its start time and updates the countdown display
	public void applyPowerOffTimer() {
		// Both keys are written even for -1 and 0. setPowerStatus then reads a negative or zero
		// window for them, so no countdown is resumed.
		AppPrefs.getCurrentUserPrefs().putInt("powerOffTime", powerOffMinutes);
		AppPrefs.getCurrentUserPrefs().putLong("setPowerOffTime", System.currentTimeMillis());
		if (powerOffMinutes == -1) {
			powerIcon.setVisibility(VISIBLE);
			countDownView.cancelCountDown();
			ToastUtil.showToast(context, R.string.str_cancel_timer_tip_txt);
		} else if (powerOffMinutes != 0) {
			powerIcon.setVisibility(INVISIBLE);
			// Any running countdown is cancelled before the new one starts, so only one timer
			// drives the circle.
			countDownView.cancelCountDown();
			// The circle's maximum is in seconds while the timer runs in milliseconds. For
			// example, 30 minutes gives a maximum of 1800 and 1800000 ms.
			countDownView.setMaxValue(powerOffMinutes * 60);
			countDownView.setCurrentValue(0);
			countDownView.startCountDown(powerOffMinutes * 60 * 1000L, new CountDownCircleView.OnCountDownListener() {
				@Override
				public void onFinish() {
					countDownView.setVisibility(GONE);
				}

				@Override
				public void onCancel() {
					countDownView.setVisibility(GONE);
				}
			});
			countDownView.setVisibility(VISIBLE);
			ToastUtil.showToastText(context, getResources().getString(R.string.str_ble_timer_tip_txt, powerOffMinutes));
		}
	}

	public void setPowerStatus(int powerStatus) {
		if (powerStatus == 0) {
			powerIcon.setVisibility(VISIBLE);
		} else {
			// A status of 0 only shows the power icon. Any other status resumes a stored timer
			// whose window has not yet passed.
			int dumpOffMinutes = AppPrefs.getCurrentUserPrefs().getInt("powerOffTime");
			long dumpOffCreateMillis = AppPrefs.getCurrentUserPrefs().getLong("setPowerOffTime");
			long nowMillis = System.currentTimeMillis();
			// Elapsed time is measured from when the timer was stored. For example, a 30 minute
			// timer set 10 minutes ago has 600000 ms elapsed, so the circle starts at 600 s with
			// 1200000 ms left.
			if(nowMillis - dumpOffCreateMillis < (dumpOffMinutes * 60 * 1000L)) {
				powerIcon.setVisibility(INVISIBLE);
				countDownView.setVisibility(VISIBLE);
				countDownView.setMaxValue(dumpOffMinutes * 60);
				countDownView.setCurrentValue((int) ((nowMillis - dumpOffCreateMillis) / 1000));
				countDownView.startCountDown(dumpOffMinutes * 60 * 1000L - (nowMillis - dumpOffCreateMillis), new CountDownCircleView.OnCountDownListener() {
					@Override
					public void onFinish() {
						countDownView.setVisibility(GONE);
					}

					@Override
					public void onCancel() {
						countDownView.setVisibility(GONE);
					}
				});
			}
		}
	}
}
