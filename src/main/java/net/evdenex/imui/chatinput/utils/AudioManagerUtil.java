/*
 * Static helpers that take and release audio focus through the application-wide AudioManager. Each
 * call looks up the service again from the application context and uses a null listener.
 */
package net.evdenex.imui.chatinput.utils;

import android.content.Context;
import android.media.AudioManager;

public class AudioManagerUtil {

    /**
     * Releases focus with the same null listener that requestAudioFocus passes. It does nothing
     * when the service lookup returns null.
     */
    public static void abandonAudioFocus(Context context) {
        AudioManager mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(null);
        }
    }

    public static void requestAudioFocus(Context context) {
        AudioManager mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested only while music is already playing. Otherwise no request is made.
        if (mAudioManager != null &&mAudioManager.isMusicActive()){
            //Request transient exclusive audio focus on the music stream
            mAudioManager.requestAudioFocus(null,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
        }
    }

}
