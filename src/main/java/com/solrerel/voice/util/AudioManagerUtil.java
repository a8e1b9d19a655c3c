package com.solrerel.voice.util;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import com.solrerel.voice.EvdenexIMApp;

/** Audio routing and focus for voice playback. */
public final class AudioManagerUtil {

    private static final AudioManager.OnAudioFocusChangeListener FOCUS_LISTENER = focusChange -> { };

    private AudioManagerUtil() {
    }

    private static AudioManager am(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static boolean requestAudioFocus(Context context) {
        return am(context).requestAudioFocus(FOCUS_LISTENER, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public static void abandonAudioFocus(Context context) {
        am(context).abandonAudioFocus(FOCUS_LISTENER);
    }

    public static boolean isMusicActive() {
        return am(EvdenexIMApp.getAppContext()).isMusicActive();
    }

    public static boolean isBluetoothA2dpOn(Context context) {
        for (AudioDeviceInfo d : am(context).getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            if (d.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) return true;
        }
        return false;
    }

    /** A wired headset or headphones are plugged in. */
    public static boolean isConnectedHeadset(Context context) {
        for (AudioDeviceInfo d : am(context).getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            int t = d.getType();
            if (t == AudioDeviceInfo.TYPE_WIRED_HEADSET || t == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                    || t == AudioDeviceInfo.TYPE_USB_HEADSET) return true;
        }
        return false;
    }

    /** Speaker on: loudspeaker in normal mode; off: earpiece in communication mode. */
    public static void setSpeakerMode(Context context, boolean speakerOn) {
        AudioManager am = am(context);
        am.setMode(speakerOn ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION);
        am.setSpeakerphoneOn(speakerOn);
    }

    /** Back to normal mode on the loudspeaker after a call-style playback. */
    public static void restoreAudioChannel(Context context) {
        setSpeakerMode(context, true);
    }
}
