package com.solrerel.voice.audio;

/**
 * Voice activity detection on one 20 ms frame of 16-bit samples: the frame counts as speech
 * (1) when its RMS level is above a fixed floor, as silence (0) otherwise.
 */
public final class VAD {

    /** RMS floor, about -46 dBFS. */
    private static final double SPEECH_RMS = 160.0;

    private VAD() {
    }

    public static int check_webrtc_vad(short[] frame) {
        if (frame == null || frame.length == 0) return 0;
        double sum = 0;
        for (short s : frame) sum += (double) s * s;
        return Math.sqrt(sum / frame.length) >= SPEECH_RMS ? 1 : 0;
    }

    public static String get_webrtc_vad_ver() {
        return "energy-vad 1.0";
    }

    public static String get_opus_vad_ver() {
        return "energy-vad 1.0";
    }
}
