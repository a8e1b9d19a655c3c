package net.evdenex.imui.msglist.utils;

import android.content.Context;
import android.media.AudioManager;

public class AudioManagerUtil {
    public AudioManagerUtil() {
    }

    public static void requestAudioFocus(Context context) {
        AudioManager audioManager = (AudioManager)context.getApplicationContext().getSystemService(android.content.Context.AUDIO_SERVICE);
        if (audioManager != null && audioManager.isMusicActive()) {
            // 3 is STREAM_MUSIC and 4 is AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE; focus is taken only
            // while music is already playing.
            audioManager.requestAudioFocus((AudioManager.OnAudioFocusChangeListener)null, 3, 4);
        }
    }

    public static void abandonAudioFocus(Context context) {
        AudioManager audioManager = (AudioManager)context.getApplicationContext().getSystemService(android.content.Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // The null listener matches the null one passed when requesting, so this releases that
            // request.
            audioManager.abandonAudioFocus((AudioManager.OnAudioFocusChangeListener)null);
        }
    }
}
