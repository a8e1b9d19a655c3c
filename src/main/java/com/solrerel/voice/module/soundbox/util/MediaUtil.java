/*
 * Queries MediaStore for external audio sorted by title key, keeps only files larger than 800 KB,
 * and builds LocalMusic entries whose duration is formatted as mm:ss. Album art is loaded as a
 * Bitmap, looked up by album id or, when none is given, by song id.
 */
package com.solrerel.voice.module.soundbox.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.solrerel.voice.module.soundbox.data.LocalMusic;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class MediaUtil {
	private static final Uri sArtworkUri = Uri
			.parse("content://media/external/audio/albumart");

	/*
	 * 加载本地所有音乐 size>800KB
	 */
	public static ArrayList<LocalMusic> scanAllAudioFiles(Context context) {
		ArrayList<LocalMusic> list = new ArrayList<LocalMusic>();
		LocalMusic song_entity = null;
		String sortString = "title_key";
		Cursor c = context.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
				null, null, sortString);

		// A null cursor yields an empty list instead of an exception.
		if (c == null) {
			return list;
		}

		if (c.moveToFirst()) {
			while (!c.isAfterLast()) {
				// 音乐ID
				int song_id = c
						.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
				// 专辑ID
				int album_id = c
						.getInt(c
								.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
				// 音乐名称
				String song_name = c
						.getString(c
								.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
				// 歌手名称
				String artist_name = c
						.getString(c
								.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
				// 歌曲的地址
				String url = c.getString(c
						.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
				// 歌曲的总时间
				int duration = c
						.getInt(c
								.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
				// 歌曲的大小
				Long size = Long
						.valueOf(c.getLong(c
								.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)));
				// 1024 * 800 = 819200 bytes; a file of exactly that size is left out.
				if (size > 1024 * 800) { // size大于800KB
					song_entity = new LocalMusic();
					song_entity.song_id = song_id;
					song_entity.album_id = album_id;
					song_entity.name = song_name;
					song_entity.singer = artist_name;
					song_entity.url = url;
					song_entity.duration = getDuration(duration);
					list.add(song_entity);
				}
				c.moveToNext();
			}
		}
		c.close();
		return list;
	}

	public static String getDuration(int duration) {
		// Converts milliseconds to whole seconds, truncating: 125900 ms gives 125 s, which prints
		// as "02:05". Minutes above 99 print in full.
		duration /= 1000;
		int minute = duration / 60;
		int second = duration % 60;
		return (minute < 10 ? "0" + minute : minute) + ":"
				+ (second < 10 ? "0" + second : second);
	}

	public static Bitmap getMusicBitemp(Context context, long song_id,
			long album_id) {
		// A negative id means "not given", so at least one of the two ids must be zero or more.
		if (album_id < 0 && song_id < 0) {
			throw new IllegalArgumentException("Must specify an album or a song id");
		}
		Bitmap bm = null;
		try {
			// The song id path is used only when the album id is negative; otherwise the album id
			// wins, even when a song id is also given.
			if (album_id < 0) {
				Uri uri = Uri.parse("content://media/external/audio/media/"
						+ song_id + "/albumart");
				ParcelFileDescriptor pfd = context.getContentResolver()
						.openFileDescriptor(uri, "r");
				if (pfd != null) {
					FileDescriptor fd = pfd.getFileDescriptor();
					// decodeFileDescriptor returns null when the data is not a decodable image.
					bm = BitmapFactory.decodeFileDescriptor(fd);
					pfd.close();
				}
			} else {
				Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
				ParcelFileDescriptor pfd = context.getContentResolver()
						.openFileDescriptor(uri, "r");
				if (pfd != null) {
					FileDescriptor fd = pfd.getFileDescriptor();
					bm = BitmapFactory.decodeFileDescriptor(fd);
					pfd.close();
				}
			}
		} catch (IOException ex) {

		}
		// Null when no art was found, including when openFileDescriptor throws
		// FileNotFoundException, which the IOException catch absorbs.
		return bm;
	}
}
