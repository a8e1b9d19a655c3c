/*
 * Lets the user pick an alarm sound for the current device from the .ogg files at the root of the
 * app assets, previewing each sound on tap. onCreate fills alarmFiles and the adapter in the same
 * order, so a list position indexes both, and it preselects the sound stored in the database for
 * DeviceSettingActivity.currentDevice. Tapping an item replaces any playing preview and moves the
 * selection. Leaving through back or the nav icon calls saveAlarmSelection, which writes the
 * choice to the database and the shared device object, returns it in the result intent and
 * finishes.
 */
package com.solrerel.voice.module.power.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseActivity;
import com.solrerel.voice.model.dao.DataBaseDao;
import com.solrerel.voice.module.main.DeviceSettingActivity;
import com.solrerel.voice.module.power.adapter.AlarmAdapter;
import com.solrerel.voice.view.NavView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.Logger3;
import unnamed.ToastUtil;

public class AlarmListActivity extends BaseActivity {
    /**
     * Result extra key; it is not assigned in this class, so it holds whatever other code stored
     * in it.
     */
    public static String alarmPathExtra;
    public List alarmFiles;
    public AlarmAdapter adapter;
    public DataBaseDao dao;
    public int selectedIndex = 0;
    /**
     * Selection at startup; it stays -1 until onCreate sets it, and saveAlarmSelection compares
     * against it to decide on the success toast.
     */
    public int originalIndex = -1;
    public MediaPlayer player;

    /**
     * Back saves the selection; saveAlarmSelection finishes the activity itself on every path.
     */
    @Override
    public void handleBackPressed() {
        saveAlarmSelection();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_alarm_list);
        setBackPressEnabled(true);
        dao = new DataBaseDao(this);
        final NavView navView = this.findViewById(R.id.navView);
        navView.setOnNavListener(this::onNavLeftClick);

        alarmFiles = new ArrayList<String>();
        adapter = new AlarmAdapter(this);
        ListView listView = (ListView) findViewById(R.id.alarm_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        try {
            // list("") returns only the names at the asset root; entries not ending in .ogg are
            // skipped.
            String[] fileList = getAssets().list("");
            if (null != fileList) {
                for (String s : fileList) {
                    if (s.endsWith(".ogg")) {
                        alarmFiles.add(s);
                        adapter.addItem(s);
                    }
                }
            }
        } catch (IOException e) {
            Logger3.log(e.toString());
        }

        if (null != DeviceSettingActivity.currentDevice) {
            String alarm_path = dao.getDevice(DeviceSettingActivity.currentDevice.getDevAddr()).getAlarmPath();
            // If the stored name matches no asset, selectedIndex stays 0, so the first sound is
            // preselected.
            for (int i = 0; i < alarmFiles.size(); i++) {
                if (alarm_path.equals(alarmFiles.get(i))) {
                    selectedIndex = i;
                }
            }
        }
        adapter.setSelectedPosition(selectedIndex);
        // Captured after the stored selection is applied, so saving without a new tap compares
        // equal and shows no toast.
        originalIndex = selectedIndex;
    }


    public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String alarmPath = (String)alarmFiles.get(position);
            // The previous preview is released first so two sounds don't play over each other and
            // the old player isn't leaked.
            releasePlayer();
            playPreview(alarmPath);
            selectedIndex = position;
            adapter.setSelectedPosition(selectedIndex);
        }
    };

    public final void playPreview(String alarmPath) {
        if (TextUtils.isEmpty(alarmPath)) return;
        try {
            // Assets sit inside the APK, so they are read through a file descriptor whose start
            // offset and length select just this file.
            AssetFileDescriptor assetFd = getAssets().openFd(alarmPath);
            player = new MediaPlayer();
            player.setDataSource(assetFd.getFileDescriptor(), assetFd.getStartOffset(), assetFd.getLength());
            player.prepare();
            // On completion the player is released and the field cleared, so a later releasePlayer
            // sees null and does nothing.
            player.setOnCompletionListener(this::onPlaybackComplete);
            player.start();
            assetFd.close();
        } catch (Exception ignored) {
        }
    }

    public final void onPlaybackComplete(MediaPlayer mp) {
        player.release();
        player = null;
    }

    public final void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    public final void saveAlarmSelection() {
        // With no sounds or no current device, nothing is saved and no result is set.
        if (null == alarmFiles || alarmFiles.isEmpty() || null == DeviceSettingActivity.currentDevice) {
            finish();
            return;
        }
        String sel = (String) alarmFiles.get(selectedIndex);
        String devAddr = DeviceSettingActivity.currentDevice.getDevAddr();
        // The database is updated only for an existing device row, but the in-memory device always
        // gets the new path.
        if (dao.isDeviceExists(devAddr)) {
            dao.setAlarmPath(sel, devAddr);
        }
        DeviceSettingActivity.currentDevice.setAlarmPath(sel);
        Intent resultIntent = new Intent();
        resultIntent.putExtra(alarmPathExtra, sel);
        setResult(RESULT_OK, resultIntent);
        // The toast appears only when the selection differs from the starting one, e.g. start 0,
        // pick 2, save shows it; going back to 0 before saving shows nothing.
        if (originalIndex != -1 && originalIndex != selectedIndex) {
            //只有不是第一次设置的时候，选择新闹钟才弹出
            ToastUtil.showToast(this, R.string.str_remind_bell_set_success);
        }
        finish();
    }

    public final void onNavLeftClick(NavView.NavButton navButton) {
        if (navButton == NavView.NavButton.LeftBtnIcon) {
            // Goes through the back dispatcher rather than finish(), so the icon takes the same
            // back handling as the system back button.
            getOnBackPressedDispatcher().onBackPressed();
        }
    }
}
