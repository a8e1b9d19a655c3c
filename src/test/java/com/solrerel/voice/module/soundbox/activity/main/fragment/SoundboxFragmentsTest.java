package com.solrerel.voice.module.soundbox.activity.main.fragment;

import static com.solrerel.voice.module.soundbox.SoundBoxBluetooth.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrerel.voice.AppStart;
import com.solrerel.voice.R;
import com.solrerel.voice.module.soundbox.SoundBoxBluetooth;
import com.solrerel.voice.module.soundbox.activity.main.SoundboxMainActivity;
import com.solrerel.voice.module.soundbox.service.MusicService;
import com.solrerel.voice.view.DatePickerView;
import com.solrerel.voice.view.VerticalSeekBar;

import net.evdenex.app.telphone.core.SongBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The main screen's source tabs against the box: its card's songs, its radio and its recordings. */
@RunWith(RobolectricTestRunner.class)
public class SoundboxFragmentsTest {

    private SoundBoxBluetooth bt;

    @Before
    public void setUp() {
        bt = SoundBoxBluetooth.connected(RuntimeEnvironment.getApplication(), SoundBoxBluetooth.MAC);
    }

    /** The main screen, as the device list opens it, on the box in the given mode. */
    private SoundboxMainActivity openIn(int mode, int tab) throws Exception {
        bt.box.mode = mode;
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, SoundboxMainActivity.class)
                .putExtra("currentMac", SoundBoxBluetooth.MAC)
                .putExtra("KEY_DATA_LEFT_ICON_TYPE", 1);
        SoundboxMainActivity a = Robolectric.buildActivity(SoundboxMainActivity.class, intent).setup().get();
        assertTrue(await(() -> a.viewPager.viewPager.getCurrentItem() == tab && a.fragments.get(tab).getView() != null));
        return a;
    }

    @Test
    public void cardSongsListAndTheTappedOnePlays() throws Exception {
        SoundboxTFCardFragment tf = (SoundboxTFCardFragment) openIn(3, 1).fragments.get(1);
        tf.songPlayView.findViewById(R.id.Btn_music_list).performClick();
        assertTrue(await(() -> tf.songListView.getAdapter().getCount() == 3));
        assertEquals("Song Two", ((SongBean) tf.songListView.getAdapter().getItem(1)).getSongName());
        assertEquals(2, ((SongBean) tf.songListView.getAdapter().getItem(1)).getId());

        tf.songListView.performItemClick(null, 1, 0);
        assertTrue(await(() -> bt.box.songIndex == 1 && tf.songPlayView.isPlaying()));
        assertEquals("Song Two", tf.songPlayView.songNameView.getText().toString());
        // its length, asked after the box named the song (49, 200 s)
        assertTrue(await(() -> "03:20".equals(tf.songPlayView.endTimeTxt.getText().toString())));
    }

    @Test
    public void theCardPlayingShowsTheMusicNotification() throws Exception {
        bt.box.playing = true;
        SoundboxTFCardFragment tf = (SoundboxTFCardFragment) openIn(3, 1).fragments.get(1);
        assertTrue(await(() -> tf.songPlayView.isPlaying()));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MusicService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(MusicService.class, started).create().startCommand(0, 1);   // as the system runs it
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(nm).getNotification(999));
    }

    @Test
    public void cardPauseNextAndVolumeReachTheBox() throws Exception {
        bt.box.playing = true;
        SoundboxTFCardFragment tf = (SoundboxTFCardFragment) openIn(3, 1).fragments.get(1);
        assertTrue(await(() -> tf.songPlayView.isPlaying() && tf.ready));
        tf.songPlayView.findViewById(R.id.Btn_playStatus).performClick();
        // the box's answer (its play state) lets the controls take the next tap
        assertTrue(await(() -> !bt.box.playing && tf.ready));
        assertFalse(tf.songPlayView.isPlaying());

        tf.songPlayView.findViewById(R.id.Btn_songNext).performClick();
        assertTrue(await(() -> bt.box.songIndex == 1 && "Song Two".equals(tf.songPlayView.songNameView.getText().toString())));

        // the volume bar dragged to 11 and let go
        VerticalSeekBar volume = tf.songPlayView.findViewById(R.id.SeekBar_volume);
        volume.startTracking();
        volume.setPressed(true);
        volume.setProgress(11);
        volume.stopTracking();
        assertTrue(await(() -> bt.box.volume == 11));
    }

    @Test
    public void radioWithoutStationsScansThenTunesTheTappedOne() throws Exception {
        SoundboxMainActivity a = openIn(5, 3);
        RecyclerView list = a.fragments.get(3).getView().findViewById(R.id.rv_fm_list);
        TextView mhz = a.fragments.get(3).getView().findViewById(R.id.tv_fm_mhz);
        // the box had no stations stored, so the screen started a scan itself
        assertTrue(await(() -> list.getAdapter().getItemCount() == 4 && "88.00".equals(mhz.getText().toString())));
        assertEquals(4, bt.box.stations.size());

        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(await(() -> bt.box.station == 3 && "101.70".equals(mhz.getText().toString())));
    }

    @Test
    public void recordingsListAndANewOneJoinsIt() throws Exception {
        bt.box.notes.set(1, "meeting");
        SoundboxRecordFragment rec = (SoundboxRecordFragment) openIn(7, 2).fragments.get(2);
        rec.mView.list.performClick();
        SongAdapter adapter = rec.getMAdapter$voice();
        assertTrue(await(() -> adapter.getData().size() == 2));
        // name and note share the text: the first 29 characters are the name
        assertEquals("meeting", adapter.getData().get(1).getSinger());
        assertEquals(1, adapter.getData().get(1).getId());

        // the record button starts, then stops a recording; the box reports the new file
        assertTrue(await(() -> rec.mView.record.isEnabled()));
        rec.mView.record.performClick();
        assertTrue(await(() -> bt.box.recording && rec.mView.record.isEnabled()));
        rec.mView.record.performClick();
        assertTrue(await(() -> adapter.getData().size() == 3));
        assertEquals("REC0003", adapter.getData().get(2).getSongName());
        assertEquals(3, bt.box.recordings.size());
    }

    /** Opens the record tab's recordings popup, waits for the box's two recordings and lays the list out. */
    private RecyclerView openRecordings(SoundboxRecordFragment rec) throws Exception {
        rec.mView.list.performClick();
        SongAdapter adapter = rec.getMAdapter$voice();
        assertTrue(await(() -> adapter.getData().size() == 2));
        RecyclerView list = rec.getListPopup$voice().getContentView().findViewById(R.id.rv_record_list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void aTappedRecordingPlaysWithItsNameAndLength() throws Exception {
        SoundboxRecordFragment rec = (SoundboxRecordFragment) openIn(7, 2).fragments.get(2);
        RecyclerView list = openRecordings(rec);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(await(() -> "REC0002".equals(rec.tvRecordName.getText().toString().trim())));
        assertTrue(bt.box.playing);
        assertEquals(1, bt.box.songIndex);
        assertEquals(View.VISIBLE, rec.clMediaControl.getVisibility());
        // the box's length for it (90 s)
        TextView length = list.getRootView().findViewById(R.id.TextView_songEndTime);
        assertTrue(await(() -> "01:30".equals(length.getText().toString())));
    }

    @Test
    public void aRecordingsNoteIsSetFromItsLongPressMenu() throws Exception {
        SoundboxRecordFragment rec = (SoundboxRecordFragment) openIn(7, 2).fragments.get(2);
        RecyclerView list = openRecordings(rec);
        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        AppStart.clickText(menu.getWindow().getDecorView(), rec.getResources().getStringArray(R.array.record_options)[1]);
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.et_user)).setText("lunch");
        AppStart.clickText(note.getWindow().getDecorView(), rec.getString(R.string.common_confirm));
        // the box keeps the note and answers with the recording's name and note
        SongAdapter adapter = rec.getMAdapter$voice();
        assertTrue(await(() -> "lunch".equals(adapter.getData().get(1).getSinger())));
        assertEquals("lunch", bt.box.notes.get(1));
        assertEquals("REC0002", adapter.getData().get(1).getSongName().trim());
    }

    @Test
    public void recordingsAreSearchedByLongestLengthAndKeyword() throws Exception {
        bt.box.notes.set(0, "lunch");
        bt.box.notes.set(1, "meeting");
        bt.box.recordings.add("REC0003");
        bt.box.notes.add("meeting");
        bt.box.recordTimes.add("20260107080000");
        bt.box.recordSeconds.add(45);
        SoundboxRecordFragment rec = (SoundboxRecordFragment) openIn(7, 2).fragments.get(2);
        rec.mView.list.performClick();
        SongAdapter adapter = rec.getMAdapter$voice();
        assertTrue(await(() -> adapter.getData().size() == 3));

        View search = rec.getListPopup$voice().getContentView().findViewById(R.id.iv_search);
        assertEquals(View.VISIBLE, search.getVisibility()); // the box can search
        search.performClick();
        View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // at most one minute: the picker's wheels (minutes, seconds), then its OK
        filter.findViewById(R.id.cb_record_max_time).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        List<DatePickerView> wheels = new ArrayList<>();
        wheels(picker.getWindow().getDecorView(), wheels);
        wheels.get(0).setSelected("01");
        wheels.get(1).setSelected("00");
        AppStart.clickText(picker.getWindow().getDecorView(), rec.getString(android.R.string.ok));
        filter.findViewById(R.id.cb_keyword).performClick();
        ((EditText) filter.findViewById(R.id.et_keyword)).setText("meet");
        filter.findViewById(R.id.btn_search).performClick();

        assertTrue(await(() -> adapter.getData().size() == 1));
        assertEquals("REC0003", adapter.getData().get(0).getSongName().trim());
        assertEquals(2, adapter.getData().get(0).getId());
    }

    private static void wheels(View v, List<DatePickerView> out) {
        if (v instanceof DatePickerView) {
            out.add((DatePickerView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                wheels(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void recordingsAreFoundByKeywordOnAPhoneInArabic() throws Exception {
        bt.box.notes.set(1, "meeting");
        SoundboxRecordFragment rec = (SoundboxRecordFragment) openIn(7, 2).fragments.get(2);
        rec.mView.list.performClick();
        SongAdapter adapter = rec.getMAdapter$voice();
        assertTrue(await(() -> adapter.getData().size() == 2));
        rec.getListPopup$voice().getContentView().findViewById(R.id.iv_search).performClick();
        View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        filter.findViewById(R.id.cb_keyword).performClick();
        ((EditText) filter.findViewById(R.id.et_keyword)).setText("meet");
        // the phone writes its numbers in Arabic digits
        java.util.Locale phone = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.forLanguageTag("ar-EG"));
        try {
            filter.findViewById(R.id.btn_search).performClick();
        } finally {
            java.util.Locale.setDefault(phone);
        }
        assertTrue(await(() -> adapter.getData().size() == 1));
        assertEquals("REC0002", adapter.getData().get(0).getSongName().trim());
    }
}
