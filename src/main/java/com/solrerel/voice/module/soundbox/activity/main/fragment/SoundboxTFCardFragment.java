/*
 * Drives playback of songs stored on a connected Bluetooth sound box. User actions in the player
 * view, the song-list popup and the seek bar become raw numbered commands sent through the
 * BleController. Replies reach commandListener, which is registered in onResume and removed in
 * onPause, and are handled on the UI thread by command number. Handlers share the ready gate,
 * songPosition and songDuration, and the controller's cached playlist and lastFormat.
 * onViewCreated must look up the controller before initControls and onResume use it; some replies
 * chain further requests, such as 2, then 49, then 50, then 8.
 */
package com.solrerel.voice.module.soundbox.activity.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseFragment;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.soundbox.activity.LedSettingActivity;
import com.solrerel.voice.module.soundbox.activity.SoundBoxEqAdjustActivity;
import com.solrerel.voice.module.soundbox.activity.SoundEffectsActivity;
import com.solrerel.voice.module.soundbox.activity.SoundboxEqAdjustSetActivity;
import com.solrerel.voice.module.soundbox.activity.main.SoundboxMainActivity;
import com.solrerel.voice.module.soundbox.activity.view.SongListView;
import com.solrerel.voice.module.soundbox.activity.view.SoundboxSongPlayView;
import com.solrerel.voice.module.soundbox.service.MusicService;
import com.solrerel.voice.module.soundbox.view.ExplodeLayout;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.view.NavView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.evdenex.app.telphone.core.SongBean;
import net.evdenex.app.telphone.core.BleManager;

import unnamed.BleCallback;
import unnamed.BleController;
import unnamed.BleDevice;
import unnamed.CommandRequest;
import unnamed.HexUtils;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import unnamed.Logger3;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import unnamed.ToastUtil;

/**
 * TF卡(SD卡)功能列表
 */
public class SoundboxTFCardFragment extends BaseFragment {
    /**
     * Controller for the device at the host activity's current address. Its playlistSongs,
     * lastFormat and pendingSongId outlive this fragment and are read back on resume.
     */
    public BleController controller;
    public BleManager phoneCore;
    /**
     * Only checked for emptiness after a song click; a non-empty list clears the search box.
     */
    public List<SongBean> searchResults = new ArrayList<>();
    public TextView musicCountText;
    public EditText searchEdit;
    public PopupWindow musicListPopup;
    public DBManager dbManager;
    /**
     * touchX and touchY hold the last ACTION_DOWN point inside the song list and become the origin
     * of the popup's explode animation when a song is picked.
     */
    public float touchX;
    public float touchY;
    /**
     * Replaced by the controller's playlist reference on replies 4 and 19 and in refreshSongs, so
     * its size is the paging offset for load-more.
     */
    public List<SongBean> songs = new ArrayList<>();
    /**
     * One-command-at-a-time gate. Set false before a send and reset when the send fails, or when
     * reply 2, 7 or 13 arrives.
     */
    public boolean ready = true;
    public boolean listLoaded = true;
    public KProgressHUD loadingHud;
    /**
     * Id of the highlighted song; also used to scroll the list when the popup opens.
     */
    public int selectedSongId;
    public SongListView songListView;
    public View rootView;
    /**
     * True while the seek bar is dragged. Timer ticks then skip advancing songPosition, and
     * lastProgress stays frozen at its value before the drag.
     */
    public boolean seeking;
    public SmartRefreshLayout refreshLayout;
    public CountDownTimer progressTimer;
    /**
     * Estimated milliseconds played. Reply 50 sets it to the reported value plus round-trip time,
     * each timer tick adds 100, and each seek adds its offset.
     */
    public int songPosition;
    public SoundboxSongPlayView songPlayView;
    public TextView playModeText;
    public ImageView playModeIcon;
    /**
     * Songs requested per load-more page.
     */
    public final int pageSize = 20;
    /**
     * Total song length in milliseconds from reply 49, the same unit the seek math divides by 1000
     * to get seconds.
     */
    public int songDuration;
    /**
     * When command 50 was sent, so reply 50 can add the elapsed time to the reported position.
     */
    public long lastCommandTime;
    /**
     * When true, a volume carried by a non-success reply 5 is not applied to the view.
     */
    public boolean ignoreEvents;
    /**
     * 100dp converted to pixels; added to touchY when a song is picked.
     */
    public float popupHeight;

    /**
     * Wires the nav bar, effect and LED buttons, player callbacks, song-list popup and seek bar.
     * It reads controller and activity, so it runs only after onViewCreated has set them.
     */
    public void initControls() {
        final int iconType = ((SoundboxMainActivity) activity).leftIconType;
        NavView navView = (NavView) findViewOrNull(R.id.NavView);
        // Type 1 shows a back arrow that finishes the activity; any other type shows a menu icon
        // that opens the drawer.
        if (iconType == 1) {
            navView.setLeftIcon(R.drawable.nav_back_icon);
        } else {
            navView.setLeftIcon(R.drawable.nav_menu_icon);
        }

        navView.setOnNavListener(new NavView.NavListener() {
            @Override
            public void onNavButtonClick(NavView.NavButton navBtn) {
                if (navBtn == NavView.NavButton.LeftBtnIcon) {
                    // 回退到主页
                    if (iconType == 1) {
                        activity.finish();
                    } else {
                        ((SoundboxMainActivity) activity).openDrawer();
                    }
                } else if (navBtn == NavView.NavButton.RightBtnIcon) {
                    SoundboxEqAdjustSetActivity.start(activity, controller.deviceAddress);
                }
            }
        });

        View soundEffects = findViewOrNull(R.id.btn_sound_effects);
        // With EQ ability, type 2 opens the sound-effects screen and types 3 and 4 open the EQ
        // adjust screen; both hide the nav right icon. Other EQ types leave the button and icon as
        // the layout set them.
        if (controller.bleAbility.isEq()) {
            if (controller.bleAbility.getType() == 2) {
                navView.setShowRightIcon(false);
                soundEffects.setVisibility(View.VISIBLE);
                soundEffects.setOnClickListener(this::onSoundEffectsClick);
            } else if (controller.bleAbility.getType() == 3
                    || controller.bleAbility.getType() == 4) {
                navView.setShowRightIcon(false);
                soundEffects.setVisibility(View.VISIBLE);
                soundEffects.setOnClickListener(this::onEqAdjustClick);
            }
        } else {
            navView.setShowRightIcon(true);
            soundEffects.setVisibility(View.GONE);
        }

        initLedButton();

        this.songPlayView = (SoundboxSongPlayView) findViewOrNull(R.id.SoundboxSongPlayView);
        songPlayView.setOnSongPlayListener(new SoundboxSongPlayView.SongPlayListener() {
            @Override
            public void onPowerOffSelected(int powerOffTime) {
                // -1 cancels the timer with command 53. Any other value goes as one byte with
                // command 51, and 0 also shuts down at once.
                if (powerOffTime == -1) {
                    //取消定时关机
                    controller.sendRawCommand(53, null);
                } else {
                    controller.sendRawCommand(51, (byte) powerOffTime);
                    if (powerOffTime == 0) { //直接关机，不需要设置定时器
                        ((SoundboxMainActivity) activity).setConnected(false);
                        AppPrefs.getCurrentUserPrefs().putInt("powerOffTime", -1);
                        AppPrefs.getCurrentUserPrefs().putLong("setPowerOffTime", System.currentTimeMillis());
                        phoneCore.disconnect(controller.deviceAddress);
                        activity.finish();
                    }
                }
            }

            @Override
            public void onVolumeSet(int vol, boolean fromUser) {
                // Only user drags are sent. Values the view reports with fromUser false are not
                // echoed back to the device.
                if (fromUser) {
                    // Command 5 carries a leading 0 byte and the volume truncated to one byte.
                    controller.sendRawCommand(5, (byte) 0, (byte) vol);
                }
            }

            @Override
            public void onAdjustClicked() {
                SoundboxEqAdjustSetActivity.start(activity, controller.deviceAddress);
            }

            @Override
            public void onPreviousClicked() {
                // Previous and next both show the NEXT play state, stop the timer and zero both
                // times. The times refresh after reply 2, which chains 49, 50 and 8, restarting
                // the timer.
                if (!ready) return;
                ready = false; // 防止回调过程中被多次调用
                // On a successful send, ready stays false until a resetting reply arrives; command
                // 17 has no handler of its own.
                if (!controller.sendRawCommand(17, (byte) 0)) ready = true;
                songPlayView.setPlayState(true, SoundboxSongPlayView.PlayReason.NEXT);
                setProgressTimer(false);
                songPlayView.setSongStartTimeTxt(0);
                songPlayView.setSongEndTimeTxt(0);
            }

            @Override
            public void onCycleModeChanged(byte newCycleMode) {
                if (!ready) return;
                ready = false; // 防止回调过程中被多次调用
                if (!controller.sendRawCommand(13, newCycleMode)) ready = true;
                // Recorded before the reply so the reply-13 toast and the end-of-song check use
                // the requested mode.
                controller.lastFormat = newCycleMode;
            }

            @Override
            public void onPauseClicked() {
                if (!ready) return;
                ready = false; // 防止回调过程中被多次调用
                if (!controller.sendRawCommand(7, (byte) 0)) ready = true;
            }

            @Override
            public void onPlayClicked() {
                if (!ready) return;
                ready = false; // 防止回调过程中被多次调用
                // Play sends 7 with 1 and pause sends 7 with 0; reply 7 resets ready either way.
                if (!controller.sendRawCommand(7, (byte) 1)) ready = true;
            }

            @Override
            public void onNextClicked() {
                if (!ready) return;
                ready = false; // 防止回调过程中被多次调用
                if (!controller.sendRawCommand(17, (byte) 1)) ready = true;
                songPlayView.setPlayState(true, SoundboxSongPlayView.PlayReason.NEXT);
                setProgressTimer(false);
                songPlayView.setSongStartTimeTxt(0);
                songPlayView.setSongEndTimeTxt(0);
            }

            @Override
            public void onPlaylistClicked() {
                // 列表是空的，需要获取列表内容
                if (controller.playlistSongs == null) {
                    if (controller.sendRawCommand(3, (byte) 1, (byte) 0, (byte) 20, (byte) 0)) {
                        refreshLayout.setEnableLoadMore(false);
                        showLoading();
                    }
                }
                musicListPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                // Scrolls so the selected song sits about five rows below the top.
                songListView.setSelection(selectedSongId - 5);
            }
        });

        initMusicListPopup();

        // 歌曲播放进度条
        {
            // Progress is read as a percentage of songDuration.
            SeekBar songProgressBar = songPlayView.getSongProgressBar();
            songProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // Progress before the current drag, kept so the release can compute how far the
                // thumb moved.
                public int lastProgress = 0;
                public long touchStartTime = 0;

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        // While dragging, the start time shows the thumb's position: progress 25
                        // of a 200000 ms song displays 50000 ms.
                        int currTime = (int) ((progress / 100.0) * songDuration);
                        songPlayView.setSongStartTimeTxt(currTime);
                    }

                    if (!seeking) {
                        lastProgress = progress;
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    touchStartTime = System.currentTimeMillis();
                    seeking = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    seeking = false;

                    // Example: lastProgress 10, release at 40, songDuration 180000 gives offset 30
                    // and offsetTime 54000. A 2000 ms drag while playing makes it 52000, sent as
                    // 52 seconds.
                    int touchDuration = (int) (System.currentTimeMillis() - touchStartTime);

                    int offset = seekBar.getProgress() - lastProgress;
                    int offsetTime = (int) ((offset / 100.0) * songDuration);
                    lastProgress = seekBar.getProgress();

                    // songPosition takes the offset before the drag time is subtracted.
                    songPosition += offsetTime;

                    // The direction byte is 0 forward and 1 backward, followed by whole seconds as
                    // a 16-bit little-endian value. A zero offset takes the backward branch with 0
                    // seconds.
                    if (offsetTime > 0) { // 快进
                        if (songPlayView.isPlaying()) {
                            offsetTime -= touchDuration;
                        }
                        int time = Math.abs(offsetTime / 1000);
                        // A successful reply 29 triggers 30, then 50, which resyncs songPosition
                        // with the device.
                        controller.sendRawCommand(29, (byte) 0x00, (byte) time, (byte) (time >> 8));
                    } else { // 快退
                        if (songPlayView.isPlaying()) {
                            offsetTime -= touchDuration;
                        }
                        int time = Math.abs(offsetTime / 1000);
                        controller.sendRawCommand(29, (byte) 0x01, (byte) time, (byte) (time >> 8));
                    }
                }
            });
        }

    }

    private void onSoundEffectsClick(View v) {
        SoundEffectsActivity.start(activity, controller.deviceAddress);
    }

    private void onEqAdjustClick(View v) {
        SoundBoxEqAdjustActivity.launcher.start(activity, controller.deviceAddress);
    }

    /**
     * The LED button is handled only if the layout has it; it shows and opens LED settings when
     * the device reports LED ability.
     */
    public void initLedButton() {
        View v = findViewOrNull(R.id.btn_set_led);
        if (v != null) {
            if (controller.bleAbility.isLed()) {
                v.setVisibility(View.VISIBLE);
                v.setOnClickListener(this::onLedSettingClick);
            } else {
                v.setVisibility(View.GONE);
            }
        }
    }

    private void onLedSettingClick(View v) {
        LedSettingActivity.start(activity, controller.deviceAddress);
    }

    public final void initMusicListPopup() {
        // 100dp in pixels for the current display density.
        popupHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());

        final ExplodeLayout popupLayout = (ExplodeLayout) View.inflate(activity, R.layout.popup_item_music_list, null);

        // Closing and song picks both run the explode animation, and the popup is dismissed only
        // when it ends.
        popupLayout.setOnAnimationListener(new ExplodeLayout.AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                musicListPopup.dismiss();
            }
        });
        // Made visible before each explode and hidden again by the dismiss listener.
        final View blankView = popupLayout.findViewById(R.id.blankView);

        popupLayout.findViewById(R.id.tv_empty_tip);

        LinearLayout playModeContainer = (LinearLayout) popupLayout.findViewById(R.id.ll_play_mode);
        playModeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ready) return;
                ready = false; // 防止回调过程中被多次调用

                // Same flow as onCycleModeChanged, with the next mode taken from the player view.
                byte cycleMode = songPlayView.getNextCycleMode();
                if (!controller.sendRawCommand(13, cycleMode)) ready = true;
                controller.lastFormat = cycleMode;
            }
        });
        playModeIcon = (ImageView) popupLayout.findViewById(R.id.iv_play_mode);
        playModeText = (TextView) popupLayout.findViewById(R.id.tv_play_mode);
        musicCountText = (TextView) popupLayout.findViewById(R.id.tv_music_count);

        final View tvClose = popupLayout.findViewById(R.id.tv_close);
        // The explosion starts at half the close button's height, half a button width in from the
        // popup's right edge.
        tvClose.setOnClickListener(v -> {
            blankView.setVisibility(View.VISIBLE);
            popupLayout.explode(popupLayout.getWidth() - v.getWidth() / 2f, v.getHeight() / 2f);
        });

        TextView tvSearch = (TextView) popupLayout.findViewById(R.id.tv_search);
        searchEdit = (EditText) popupLayout.findViewById(R.id.et_search_music);

        tvSearch.setOnClickListener(v -> {
            // The typed text is converted by HexUtils and sent as command 91. On a successful send
            // the cached playlist and shown list are cleared and a spinner waits for reply 19 with
            // the results.
            byte[] data = HexUtils.stringToBytes(searchEdit.getText().toString());
            if (controller.sendRawCommand(91, data)) {
                if (controller.playlistSongs != null) {
                    controller.playlistSongs.clear();
                }
                songListView.setSongs(null);
                refreshLayout.setEnableLoadMore(false);
                showLoading();
            }
        });

        refreshLayout = (SmartRefreshLayout) popupLayout.findViewById(R.id.refreshLayout);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                // Requests the next page as start songs.size()+1 and end songs.size()+pageSize,
                // each split into low and high bytes. With 20 loaded that is 21 (0x15, 0x00) to 40
                // (0x28, 0x00). Load-more stays off until reply 19 turns it back on.
                if (controller.sendRawCommand(3,
                        (byte) (songs.size() + 1),
                        (byte) ((songs.size() + 1) >> 8),
                        (byte) (songs.size() + pageSize),
                        (byte) ((songs.size() + pageSize) >> 8))) {
                    refreshLayout.finishLoadMore();
                    refreshLayout.setEnableLoadMore(false);
                }
            }
        });

        songListView = (SongListView) popupLayout.findViewById(R.id.songListView);
        songListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the press point is recorded; returning false leaves scrolling and item
                // clicks to the list.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchX = event.getX();
                    touchY = event.getY();
                }

                return false;
            }
        });
        songListView.setOnSongListListener(new SongListView.OnSongClickListener() {
            @Override
            public void onSongClick(int index, SongBean song) {
                if (!ready) return;
                ready = false; // 防止回调过程中被多次调用

                // Copied into controller.pendingSongId so requestSoundboxState can restore the
                // highlight after the fragment resumes.
                SoundboxTFCardFragment.this.selectedSongId = song.getId();
                controller.pendingSongId = SoundboxTFCardFragment.this.selectedSongId;
                controller.songName = song.getSongName();

                // 播放本地歌曲列表中的歌曲
                if (songListView.playSong(song)) {
                    songPlayView.setSongStartTimeTxt(0);
                    songPlayView.setSongEndTimeTxt(0);
                    if (!controller.sendRawCommand(16, (byte) song.getId(), (byte) (song.getId() >> 8))) ready = true;
                    songPlayView.setSongNameTxt(song.getSongName());

                    blankView.setVisibility(View.VISIBLE);
                    // The explode origin's y is the list-relative touchY shifted down by
                    // popupHeight.
                    popupLayout.explode(SoundboxTFCardFragment.this.touchX, SoundboxTFCardFragment.this.touchY + popupHeight);
                } else { //控制播放/暂停
                    if (!controller.sendRawCommand(7, (byte) (song.isPlay() ? 1 : 0))) ready = true;
                }

                if (!searchResults.isEmpty()) {
                    searchEdit.setText(null);
                }
            }
        });

        // 创建PopupWindow对象
        musicListPopup = new PopupWindow(popupLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // The popup is full-screen and focusable. Touches outside it are not treated as dismissing
        // it, and its layout fills the window, so it closes through the close button or a song
        // pick.
        musicListPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        musicListPopup.setOutsideTouchable(false);
        musicListPopup.setAnimationStyle(R.style.Animations_BottomPush1);
        musicListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                blankView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * true starts MusicService and a countdown over the remaining milliseconds, ticking every 100
     * ms. false only cancels. Example: duration 180000 and position 60000 give a 120000 ms timer
     * of about 1200 ticks.
     */
    public final void setProgressTimer(boolean play) {
        if (play) {
            // The card plays: the "playing music" notification shows.
            activity.startService(new Intent(activity, MusicService.class));
            // Cancelling first keeps at most one timer advancing songPosition.
            if (progressTimer != null) {
                progressTimer.cancel();
            }

            progressTimer = new CountDownTimer(songDuration - songPosition, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // During a drag the countdown keeps running but the position stops advancing.
                    if (!seeking) {
                        songPosition += 100;
                        songPlayView.setSongStartTimeTxt(songPosition);
                    }
                }

                @Override
                public void onFinish() {
                    if (controller.lastFormat == 1) { //单曲播放结束
                        // In mode 1 the times reset and 49 is requested, which chains 50 and 8 to
                        // restart the timer for the repeated song.
                        songPlayView.setSongStartTimeTxt(0);
                        songPlayView.setSongEndTimeTxt(0);
                        controller.sendRawCommand(49, null);
                    }
                }

            }.start();
        } else {
            if (progressTimer != null) {
                progressTimer.cancel();
            }
        }
    }

    /**
     * Maps modes 0 to 3 to a label and updates the popup's mode icon and text. Any other value
     * returns an empty string and leaves the popup unchanged.
     */
    public final String getCycleModeName(byte format) {
        String cycleMode = "";
        if (format == 0) {
            playModeIcon.setImageResource(R.drawable.ic_soundbox_cycle_list);
            playModeText.setText(R.string.str_order_play);
            cycleMode = getResources().getString(R.string.str_order_play);
        } else if (format == 1) {
            playModeIcon.setImageResource(R.drawable.ic_soundbox_cycle_one);
            playModeText.setText(R.string.str_single_cycle);
            cycleMode = getResources().getString(R.string.str_single_cycle);
        } else if (format == 2) {
            playModeIcon.setImageResource(R.drawable.ic_soundbox_cycle_play);
            playModeText.setText(R.string.str_list_cycle);
            cycleMode = getResources().getString(R.string.str_list_cycle);
        } else if (format == 3) {
            playModeIcon.setImageResource(R.drawable.ic_soundbox_random_play);
            playModeText.setText(R.string.str_random_play);
            cycleMode = getResources().getString(R.string.str_random_play);
        }

        return cycleMode;
    }

    /**
     * Android recreates fragments through a public no-argument constructor.
     */
    public SoundboxTFCardFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_soundbox_tfcard, container, false);
        return rootView;
    }

    @Override
    public void onPause() {
        // Stops the play animation, closes the popup, detaches the reply listener and stops the
        // timer, so no replies update the view while paused.
        super.onPause();

        if (songPlayView != null) {
            songPlayView.setPlayState(false, SoundboxSongPlayView.PlayReason.PLAY);
        }

        if (musicListPopup != null && musicListPopup.isShowing()) {
            musicListPopup.dismiss();
        }

        if (phoneCore != null) {
            phoneCore.removeDataListener(commandListener);
        }

        setProgressTimer(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is attached before the state requests, so their replies are handled;
        // phoneCore must already be set by onViewCreated.
        phoneCore.addDataListener(commandListener);
        requestSoundboxState();
    }

    private void showLoading() {
        // Shows at most one spinner; failures are logged rather than thrown.
        try {
            if (loadingHud != null && loadingHud.isShowing()) {
                return;
            }
            loadingHud = KProgressHUD.create(activity).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(getString(R.string.searching))
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .show();
        } catch (Exception e) {
            Logger3.logError(e.toString());
        }
    }

    private void dismissLoading() {
        // Hides the spinner if one is showing; failures are logged.
        try {
            if (loadingHud != null && loadingHud.isShowing()) {
                loadingHud.dismiss();
            }
        } catch (Exception e) {
            Logger3.logError(e.toString());
        }
    }

    public final BleCallback commandListener = new BleCallback() {
        @Override
        public void onCommandData(BleDevice bleDevice, int cmd, int state, byte[] data) {
            // Replies from other devices are ignored; a state of 85 counts as success.
            if (!Objects.equals(controller.deviceAddress, bleDevice.getAddress())) {
                return;
            }
            final boolean success = state == 85;

            // All view updates run on the main thread, reading cmd, success and data captured from
            // this callback.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (cmd) {
                        case 16:
                            if (success) {
                                songPlayView.setPlayState(true, SoundboxSongPlayView.PlayReason.NEXT);
                            }
                            break;

                        case 2:  // 第一首歌文件属性(歌曲名)
                            // The id comes from bytesToId and the name from the remaining bytes.
                            // After highlighting and resetting ready, a 30 ms pause precedes 49,
                            // which starts the duration, position and state chain.
                            selectedSongId = HexUtils.bytesToId(data);
                            byte[] temp = HexUtils.subBytes(data);
                            String name = HexUtils.decodeString(temp);
                            songListView.setSelSongId(selectedSongId);
                            songPlayView.setSongNameTxt(name);
                            ready = true;
                            SystemClock.sleep(30);
                            controller.sendRawCommand(49, null);
                            break;

                        case 20:
                            // A first byte of 0 closes the popup and empties the shown list.
                            if (data[0] == 0) {
                                musicListPopup.dismiss();
                                listLoaded = true;
                                songs.clear();
                                songListView.setSongs(songs);
                            }
                            break;

                        case 4:  // 获取播放列表所有歌曲
                            // Shows the controller's cached playlist and its count; a null cache
                            // leaves the list as is.
                            if (controller.playlistSongs != null) {
                                songs = controller.playlistSongs;
                                songListView.setSongs(songs);
                                musicCountText.setText(String.format(Locale.getDefault(), "（%d）", songs.size()));
                            }
                            break;

                        case 19:  // 获取播放列表所有歌曲
                            if (controller.playlistSongs != null) {
                                // Same as reply 4, but load-more is re-enabled and the spinner is
                                // hidden even when the cache is null.
                                songs = controller.playlistSongs;

                                songListView.setSongs(songs);
                                musicCountText.setText(String.format(Locale.getDefault(), "（%d）", songs.size()));

                                refreshLayout.setEnableLoadMore(true);
                            }
                            dismissLoading();
                            break;

                        case 13:  // 设置播放/循环模式
                            ready = true;

                            // Counts as accepted on success or any payload. The toast names
                            // lastFormat via getCycleModeName, which also updates the popup;
                            // otherwise an unsupported-mode toast shows.
                            if (success || data.length > 0) {
                                songPlayView.setCycleMode(controller.lastFormat);
                                Context context = SoundboxTFCardFragment.this.context;
                                Resources resources = getResources();
                                ToastUtil.show(context, resources.getString(R.string.str_switch_mode_toast_txt,
                                        getCycleModeName(controller.lastFormat)));
                            } else {
                                ToastUtil.show(SoundboxTFCardFragment.this.context, R.string.str_device_not_support_playback_mode_txt);
                            }
                            break;

                        case 14:  // 读取播放模式
                            // Stores the mode in lastFormat so the end-of-song check and the
                            // reply-13 toast use it.
                            if (success) {
                                songPlayView.setCycleMode(data[0]);
                                getCycleModeName(data[0]);
                                controller.lastFormat = data[0];
                            }
                            break;

                        case 5:
                            // A successful reply 5 is ignored; otherwise data[0] is shown as the
                            // volume unless ignoreEvents is set.
                            if (success) {
                                break;
                            }
                            if (!ignoreEvents) {
                                int vol = data[0];
                                songPlayView.setVolumeValue(vol);
                            }
                            break;

                        case 6:
                            if (success) {
                                int vol = data[0];
                                songPlayView.setVolumeValue(vol);
                            }
                            break;

                        case 12: // 音量变化推送、当前音量推送
                            // Applied only when at least two bytes arrive and the first is 0x02;
                            // the volume is the second byte.
                            if (data.length >= 2) {
                                if (data[0] == 0x02) { // 当前音量变化
                                    int vol = data[1];
                                    songPlayView.setVolumeValue(vol);
                                }
                            }
                            break;

                        case 8:
                            // End of the 49, 50, 8 chain: a first byte of 1 shows playing and
                            // starts the timer, and any other value stops it.
                            songPlayView.setPlayState(data[0] == 1, SoundboxSongPlayView.PlayReason.PLAY);
                            setProgressTimer(data[0] == 1);
                            break;

                        case 7:
                            // Both outcomes reset ready; on failure the play state and timer
                            // follow data[0].
                            if (success) {
                                ready = true;
                            } else {
                                ready = true;
                                songPlayView.setPlayState(data[0] == 1, SoundboxSongPlayView.PlayReason.PLAY);
                                setProgressTimer(data[0] == 1);
                            }
                            break;

                        case 29:
                            // A successful seek reply triggers 30, whose reply requests 50 to
                            // reread the position.
                            if (success) {
                                controller.sendRawCommand(30, null);
                            }
                            break;

                        case 30:
                            controller.sendRawCommand(50, null);
                            // Stamped when 50 is sent so reply 50 can add the round-trip time.
                            lastCommandTime = System.currentTimeMillis();
                            break;

                        case 49: // 获取歌曲总时长
                            // Stores the total length, then asks for the current position while
                            // recording the send time.
                            songDuration = HexUtils.bytesToInt(data);
                            songPlayView.setSongEndTimeTxt(songDuration);
                            controller.sendRawCommand(50, null);
                            lastCommandTime = System.currentTimeMillis();
                            break;

                        case 50: // 获取当前播放秒数
                            // Requests the play state first, then computes the position. Example:
                            // a reported 30000 arriving 120 ms after the request gives 30120.
                            controller.sendRawCommand(8, null);
                            songPosition = (int) (HexUtils.bytesToInt(data) + (System.currentTimeMillis() - lastCommandTime));
                            songPlayView.setSongStartTimeTxt(songPosition);
                            break;

                        case 52: // 定时关机
                            if (success) {
                                // Formats the byte as two hex digits and parses it back, yielding
                                // its unsigned value: byte -1 becomes "FF", then 255.
                                int selIndex = Integer.parseInt(String.format("%02X", data[0]), 16);
                                songPlayView.setPowerStatus(selIndex);
                            }
                            break;
                        case 51:
                        case 53:
                            // Replies 51 and 53 share this handler.
                            if (success) {
                                songPlayView.applyPowerOffTimer();
                            }
                            break;
                    }
                }
            });
        }
    };

    /**
     * Restores the highlighted id from the controller, queues commands 1, 14 and 6 with byte 0,
     * then fills the list from the cache.
     */
    public void requestSoundboxState() {
        selectedSongId = controller.pendingSongId;

        controller.sendCommandsAsync(
                new CommandRequest(1, null),
                new CommandRequest(14, null),
                new CommandRequest(6, new byte[]{(byte) 0x00})
        );

        refreshSongs();
    }

    /**
     * Reuses the controller's cached playlist; a null cache leaves the view unchanged. The
     * highlight is set only for a non-empty list and an id above -1.
     */
    public final void refreshSongs() {
        List<SongBean> playlistSongs = controller.playlistSongs;
        if (playlistSongs != null) {
            songs = playlistSongs;
            songListView.setSongs(songs);
            musicCountText.setText(String.format(Locale.getDefault(), "（%d）", songs.size()));
            if (!songs.isEmpty() && selectedSongId > -1) {
                songListView.setSelSongId(selectedSongId);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Takes the MAC from the host activity and the controller for it from the BleManager
        // instance. This must run before initControls and onResume read phoneCore or controller.
        super.onViewCreated(view, savedInstanceState);

        String mac = ((SoundboxMainActivity) activity).currentMac;
        dbManager = new DBManager(context);

        phoneCore = BleManager.getInstance(context);
        controller = phoneCore.getOrCreateBleController(mac);

        initControls();
    }

}
