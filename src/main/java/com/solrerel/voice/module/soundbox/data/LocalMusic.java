/*
 * Public-field record describing one locally stored song.
 */
package com.solrerel.voice.module.soundbox.data;

public class LocalMusic {
	
	public int song_id;

	public int album_id;

	public String duration;

	public String singer;

	public String name;

	public String url;
}
