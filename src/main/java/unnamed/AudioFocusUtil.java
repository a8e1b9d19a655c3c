package unnamed;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import com.solrerel.voice.EvdenexIMApp;

/**
 * Audio focus for voice playback and the speaker/earpiece route. Focus is taken transiently so
 * other players pause while a voice message plays; setEnabled(false) turns focus requests off.
 */
public class AudioFocusUtil {
    private static boolean enabled = true;
    private static final AudioManager.OnAudioFocusChangeListener LISTENER = focusChange -> { };

    private static AudioManager audio(Context context) {
        return (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    private static Context app() {
        return EvdenexIMApp.getInstance().getAppContext();
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean requestFocus(Context context) {
        if (!enabled) {
            return false;
        }
        AudioManager am = audio(context);
        return am != null && am.requestAudioFocus(LISTENER, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public static boolean requestFocus() {
        return requestFocus(app());
    }

    public static boolean requestAudioFocus(Context context) {
        return requestFocus(context);
    }

    public static void abandonFocus(Context context) {
        AudioManager am = audio(context);
        if (am != null) {
            am.abandonAudioFocus(LISTENER);
        }
    }

    public static void abandonFocus() {
        abandonFocus(app());
    }

    public static void abandonAudioFocus(Context context) {
        abandonFocus(context);
    }

    /** Plays through the loudspeaker (true) or the earpiece (false). */
    public static void setSpeakerOn(Context context, boolean on) {
        AudioManager am = audio(context);
        if (am == null) {
            return;
        }
        am.setMode(on ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION);
        am.setSpeakerphoneOn(on);
    }

    public static void setSpeaker(Context context, boolean on) {
        setSpeakerOn(context, on);
    }

    public static void setSpeakerphoneOn(Context context, boolean on) {
        setSpeakerOn(context, on);
    }

    public static boolean isSpeaker(Context context) {
        AudioManager am = audio(context);
        return am != null && (am.isSpeakerphoneOn() || am.getMode() == AudioManager.MODE_NORMAL);
    }

    public static boolean isSpeakerMode(Context context) {
        return isSpeaker(context);
    }

    /** Back to the normal mode with the loudspeaker. */
    public static void restore(Context context) {
        setSpeakerOn(context, true);
    }

    public static void restoreSpeaker(Context context) {
        restore(context);
    }

    public static void resetAudioMode(Context context) {
        AudioManager am = audio(context);
        if (am != null) {
            am.setMode(AudioManager.MODE_NORMAL);
        }
    }

    public static boolean isHeadsetConnected(Context context) {
        AudioManager am = audio(context);
        if (am == null) {
            return false;
        }
        for (AudioDeviceInfo device : am.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            switch (device.getType()) {
                case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                case AudioDeviceInfo.TYPE_USB_HEADSET:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    public static boolean isHeadsetOn(Context context) {
        return isHeadsetConnected(context);
    }
}
