/*
 * Drives the FM radio screen of a Bluetooth soundbox: it sends raw opcode commands through the
 * controller for the hosting activity's current device address, then redraws the station list,
 * frequency, volume and play state from the replies. Replies reach the data listener only between
 * onResume and onPause; it drops other devices and hands each reply to the UI thread. On every
 * resume a background task asks for the station list (or, if one is cached, the current station),
 * then the playback state and the volume. A 30-second timer, restarted by each station-list reply,
 * feeds a synthetic search-finished event into the same listener so a stalled scan still closes
 * the progress dialog.
 */
package com.solrerel.voice.module.soundbox.activity.main.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseFragment;
import com.solrerel.voice.base.LViewHolder;
import com.solrerel.voice.module.soundbox.activity.main.SoundboxMainActivity;
import com.solrerel.voice.view.NavView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.evdenex.app.telphone.core.BleManager;
import net.evdenex.app.telphone.core.SongBean;

import unnamed.AppExecutors;
import unnamed.BleCallback;
import unnamed.BleController;
import unnamed.BleDevice;

public class SoundboxFMFragment extends BaseFragment {

    private BleManager telephone;
    private BleController radio;
    private SongAdapter adapter;

    private ImageView playPauseButton;
    private SeekBar volumeSeekBar;
    private TextView mhzText;
    private Button scanButton;
    private TextView noFmTips;
    private KProgressHUD progressHud;

    /**
     * Set once a scan command is accepted and cleared only by the background init task; while set,
     * an empty search result does not start another scan.
     */
    private boolean scanning;
    /**
     * Whether the search timeout was pending at pause time, so onResume can arm it again.
     */
    private boolean timeoutArmed;

    /**
     * Message 101 is the search timeout; handling it replays opcode 0x13 with no payload through
     * the listener, as if the device had finished searching.
     */
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                deviceListener.onCommandData(radio.deviceInfo, 19, 0, null);
            }
        }
    };

    private final BleCallback deviceListener = new BleCallback() {
        @Override
        public void onCommandData(BleDevice deviceInfo, int opcode, int subops, byte[] data) {
            // Replies for any other device address are ignored.
            if (!Objects.equals(radio.deviceAddress, deviceInfo.getAddress())) {
                return;
            }
            // Every branch touches views, so the reply is always re-posted to the UI thread, even
            // when the timeout already runs there.
            activity.runOnUiThread(() -> handleData(opcode, data, subops));
        }

        private void handleData(int opcode, byte[] data, int subops) {
            switch (opcode) {
                case 0x16: // Station list
                    // The payload is not read; the controller's cached list is shown in full on
                    // each reply.
                    List<SongBean> songInfoList = radio.songInfoList;
                    if (songInfoList != null) {
                        adapter.updateData(songInfoList);
                    }
                    timeoutHandler.removeMessages(101);
                    // Each batch pushes the timeout back, so it fires only 30 s after the last
                    // station-list reply.
                    timeoutHandler.sendEmptyMessageDelayed(101, 30_000);
                    break;
                case 0x08:
                case 0x07: // Playback status
                    // A first byte of 1 means playing. The selected state is what the play button
                    // and a repeat tap on the current station read to send the opposite value.
                    boolean powered = (data[0] & 0xFF) == 1;
                    playPauseButton.setSelected(powered);
                    playPauseButton.setImageResource(powered ? R.drawable.ic_soundbox_pause_white : R.drawable.ic_soundbox_play_white);
                    break;
                case 0x05: // Set volume
                    // A set-volume reply with subop 85 leaves the bar alone; any other carries the
                    // new level in its first byte.
                    if (subops == 85) {
                        break;
                    }
                    volumeSeekBar.setProgress(data[0] & 0xFF);
                    break;
                case 0x06: // Get volume
                    // Only a subop 85 reply carries a level to show.
                    if (subops == 85) {
                        int value = (data[0] & 0xFF);
                        volumeSeekBar.setProgress(value);
                    }
                    break;
                case 0x17: // Current station
                    if (data.length >= 3) {
                        int status = (data[0] & 0xFF);
                        // Bytes 1 and 2 form a little-endian value, and a dot goes before its last
                        // two digits: bytes 0x4C, 0x27 give 10060, shown as 100.60. Byte 0 is used
                        // as the selected station id.
                        int freq10 = ((data[1] & 0xFF)) | ((data[2] & 0xFF) << 8);
                        StringBuilder stringBuilder = new StringBuilder(String.valueOf(freq10));
                        stringBuilder.insert(stringBuilder.length() - 2, ".");
                        adapter.setSelectedId(status);
                        mhzText.setText(stringBuilder.toString());
                    }
                    break;
                case 0x13: // Search finished or timed out
                    // Reached by a real reply or by the timeout. With no stations and no scan
                    // under way, a scan is started through the button; otherwise the current
                    // station is requested so its row can be highlighted.
                    timeoutHandler.removeMessages(101);
                    dismissLoading();
                    if (adapter.getItemCount() == 0) {
                        if (!scanning) {
                            scanButton.callOnClick();
                        }
                    } else {
                        radio.sendRawCommand(0x17);
                    }
                default:
                    break;
            }
        }
    };

    private void onNavClick(NavView.NavButton button) {
        if (button == NavView.NavButton.LeftBtnIcon) {
            activity.finish();
        }
    }

    private void onScanClick(View view) {
        // Argument 1 starts a search, unlike the 0 sent on resume; the screen is reset only when
        // the controller accepted the command.
        if (radio.sendRawCommand(0x16, (byte) 1)) {
            showLoading();
            scanning = true;
            if (radio.songInfoList != null) {
                radio.songInfoList.clear();
            }
            adapter.updateData(null);
            adapter.setSelectedId(-1);
            mhzText.setText("--");
        }
    }

    private void onPlayPauseClick(View view) {
        boolean selected = playPauseButton.isSelected();
        // Sends the opposite of the shown state, 0 while playing and 1 while stopped; the button
        // itself changes only when the device replies.
        radio.sendRawCommand(0x07, (byte) (selected ? 0 : 1));
    }

    private void dismissLoading() {
        try {
            // Any exception from dismissing the HUD is swallowed.
            if (progressHud != null) {
                progressHud.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    private void showLoading() {
        try {
            // One HUD is built on first use and reused; the user can cancel it, and failures to
            // show it are ignored.
            if (progressHud == null) {
                progressHud = KProgressHUD.create(context)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel(getString(R.string.searching))
                        .setCancellable(true)
                        .setAnimationSpeed(2);
            }
            progressHud.show();
        } catch (Exception ignored) {

        }

    }

    private void refreshList() {
        adapter.updateData(radio.songInfoList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_soundbox_more, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A pending timeout is remembered and dropped so it cannot fire while the listener is
        // detached.
        timeoutArmed = timeoutHandler.hasMessages(101);
        timeoutHandler.removeMessages(101);
        if (telephone != null) {
            telephone.removeDataListener(deviceListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        telephone.addDataListener(deviceListener);
        if (timeoutArmed) {
            timeoutArmed = false;
            // The full 30 s restart, not the time left at pause.
            timeoutHandler.sendEmptyMessageDelayed(101, 30_000);
        }
        // Device state is queried again on every resume.
        startInitTask();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String currentMac = ((SoundboxMainActivity) activity).currentMac;
        telephone = BleManager.getInstance(context);
        // The controller is looked up by the MAC address held by the hosting activity.
        radio = telephone.getOrCreateBleController(currentMac);

        initViews();
    }

    public void startInitTask() {
        // The init task blocks on sleeps between sends, so it runs on the background executor.
        AppExecutors.getInstance().backgroundExecutor().execute(this::initDevice);
    }

    public void initViews() {
        NavView nav = (NavView) findViewOrNull(R.id.NavView);
        nav.setOnNavListener(this::onNavClick);

        mhzText = (TextView) findViewOrNull(R.id.tv_fm_mhz);
        noFmTips = (TextView) findViewOrNull(R.id.tv_no_fm_tips);
        volumeSeekBar = (SeekBar) findViewOrNull(R.id.sb_volume);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // True when the latest progress change came from a touch, so levels set from device
            // replies are not sent back.
            private boolean tracking;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tracking = fromUser;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (tracking) {
                    // Set-volume with a 0 byte first and the level second.
                    radio.sendRawCommand(0x05, (byte) 0, (byte) seekBar.getProgress());
                }
            }
        });
        // A level already cached by the controller is shown at once; negative means none yet.
        int selectedValue = radio.selectedValue;
        if (selectedValue > -1) {
            volumeSeekBar.setProgress(selectedValue);
        }

        scanButton = (Button) findViewOrNull(R.id.btn_scan_fm);
        scanButton.setOnClickListener(this::onScanClick);
        playPauseButton = (ImageView) findViewOrNull(R.id.btn_play_pause);
        playPauseButton.setOnClickListener(this::onPlayPauseClick);

        RecyclerView recyclerView = (RecyclerView) findViewOrNull(R.id.rv_fm_list);
        recyclerView.setAdapter(adapter = new SongAdapter());
        // With no animator, the frequent full rebinds redraw rows without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
    }

    /**
     * Each query is sent until the controller accepts it, at most four tries 50 ms apart; after
     * the fourth failure the next query runs anyway.
     */
    private void initDevice() {
        List<SongBean> songInfoList = radio.songInfoList;
        // With nothing cached, 0x16 with argument 0 asks for the station list; otherwise the
        // cached list is shown and only the current station (0x17) is requested.
        if (songInfoList == null || songInfoList.isEmpty()) {
            int count = 0;
            while (!radio.sendRawCommand(0x16, (byte) 0)) {
                if (count++ >= 3) {
                    break;
                }
                SystemClock.sleep(50);
            }
            // Clearing the flag lets an empty search-finished event start a scan.
            scanning = false;
            SystemClock.sleep(50);
        } else {
            activity.runOnUiThread(this::refreshList);
            int count = 0;
            while (!radio.sendRawCommand(0x17)) {
                if (count++ >= 3) {
                    break;
                }
                SystemClock.sleep(50);
            }
            SystemClock.sleep(50);
        }
        int count = 0;
        // Asks for the playback state; replies as 0x08 or 0x07 update the play button.
        while (!radio.sendRawCommand(0x08)) {
            if (count++ >= 3) {
                break;
            }
            SystemClock.sleep(50);
        }
        SystemClock.sleep(50);

        // Query the volume until the device has reported it
        count = 0;
        // At most three volume queries, 200 ms apart, stopping early once the controller's
        // selectedValue is no longer negative.
        while (radio.selectedValue < 0) {
            if (count++ >= 3) {
                break;
            }
            radio.sendRawCommand(0x06, (byte) 0);
            SystemClock.sleep(200);
        }
    }

    /**
     * Holds its own copy of the stations. selectedId is a station id, from a click or from byte 0
     * of a 0x17 reply; selectedPosition is the row last bound or clicked as selected, so that row
     * can be redrawn when the choice moves.
     */
    public class SongAdapter extends RecyclerView.Adapter {

        private final ArrayList<SongBean> items = new ArrayList<>();
        private int selectedId = -1;
        private int selectedPosition = -1;

        /**
         * Returns true when the choice moves to another station, after redrawing the old and new
         * rows and showing the station name as the frequency; a tap on the already selected
         * station only redraws its row and returns false.
         */
        public boolean selectSong(SongBean songBean, int position) {
            if (selectedId != songBean.getId()) {
                selectedId = songBean.getId();
                notifyItemChanged(selectedPosition);
                selectedPosition = position;
                notifyItemChanged(position, songBean);
                mhzText.setText(songBean.getSongName());
                return true;
            }
            notifyItemChanged(position, songBean);
            return false;
        }

        private void onSongClick(SongBean songBean, LViewHolder holder, View view) {
            // A new station is tuned with 0x18 and its id; tapping the current station toggles
            // playback instead.
            boolean selected = selectSong(songBean, holder.getAbsoluteAdapterPosition());
            if (selected) {
                radio.sendRawCommand(0x18, (byte) songBean.getId());
            } else {
                boolean powered = playPauseButton.isSelected();
                radio.sendRawCommand(0x07, (byte) (powered ? 0 : 1));
            }
        }

        public void bindSong(LViewHolder viewHolder, int position) {
            SongBean songBean = items.get(position);
            viewHolder.setViewText(R.id.TextView_songName, "FM " + songBean.getSongName() + " MHz");
            if (selectedId == songBean.getId()) {
                // Binding the selected row records its position, which setSelectedId does not look
                // up.
                selectedPosition = viewHolder.getAbsoluteAdapterPosition();
                viewHolder.setViewVisibility(R.id.v_selected, View.VISIBLE).setViewTextColor(R.id.TextView_songName, getResources().getColor(R.color.colorPrimary));
            } else {
                viewHolder.setViewVisibility(R.id.v_selected, View.INVISIBLE).setViewTextColor(R.id.TextView_songName, getResources().getColor(R.color.colorBlack_8A));
            }
            // The listener is set again on each bind so it refers to this row's station.
            viewHolder.itemView.setOnClickListener(view -> onSongClick(songBean, viewHolder, view));
        }

        @Override
        public LViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return LViewHolder.inflate2(context, parent, R.layout.view_soundbox_song_list_item);
        }

        public void setSelectedId(int selectedId) {
            this.selectedId = selectedId;
            // Every row is rebound, since the position of the chosen id is not known here.
            notifyDataSetChanged();
        }

        public void updateData(List<SongBean> data) {
            items.clear();
            if (data != null) {
                items.addAll(data);
            }
            notifyDataSetChanged();
            // An empty list shows the no-station tip and hides the play button.
            noFmTips.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            playPauseButton.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSong((LViewHolder) holder, position);
        }

    }
}
