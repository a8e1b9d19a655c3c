package com.solrerel.voice.module.soundbox.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.solrerel.voice.module.soundbox.data.LocalMusic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The phone's own songs for the sound box: files over 800 KB, with their length as mm:ss. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaUtilTest {

    /** The media store of a phone holding two songs and one short clip. */
    public static class Media extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE});
            c.addRow(new Object[]{11, 3, "晴天", "周杰伦", "/sdcard/Music/qingtian.mp3", 185000, 4_500_000L});
            c.addRow(new Object[]{12, 3, "Ring", "", "/sdcard/Notifications/ring.mp3", 3000, 819_200L});
            c.addRow(new Object[]{13, 4, "Long Live", "Band", "/sdcard/Music/long.mp3", 6_000_000, 90_000_000L});
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void scanKeepsSongsOver800KbWithTheirLength() {
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        List<LocalMusic> songs = MediaUtil.scanAllAudioFiles(RuntimeEnvironment.getApplication());
        assertEquals(2, songs.size());
        LocalMusic first = songs.get(0);
        assertEquals(11, first.song_id);
        assertEquals("晴天", first.name);
        assertEquals("周杰伦", first.singer);
        assertEquals("/sdcard/Music/qingtian.mp3", first.url);
        assertEquals("03:05", first.duration);
        assertEquals("100:00", songs.get(1).duration);
    }
}
