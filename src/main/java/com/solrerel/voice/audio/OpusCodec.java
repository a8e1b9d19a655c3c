package com.solrerel.voice.audio;

import android.util.Log;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusException;

/**
 * Opus for the voice messages: 16 kHz mono, 20 ms frames of 320 samples, constant 16 kbit/s, so
 * every encoded frame is 40 bytes. Encoding and decoding each keep one codec state; both return
 * the byte or sample count, or a negative value on error.
 */
public final class OpusCodec {

    public static final int SAMPLE_RATE = 16000;
    public static final int FRAME_SAMPLES = 320;
    public static final int FRAME_BYTES = 40;

    private static OpusEncoder encoder;
    private static OpusDecoder decoder;

    private OpusCodec() {
    }

    public static String getVersion() {
        return "concentus 1.0.2 (opus 1.1)";
    }

    /** Encodes one frame of pcm (320 samples) into out; returns the bytes written. */
    public static synchronized int encodeBytes(short[] pcm, byte[] out) {
        try {
            if (encoder == null) {
                encoder = new OpusEncoder(SAMPLE_RATE, 1, OpusApplication.OPUS_APPLICATION_VOIP);
                encoder.setBitrate(FRAME_BYTES * 8 * SAMPLE_RATE / FRAME_SAMPLES);
                encoder.setUseVBR(false);
            }
            return encoder.encode(pcm, 0, FRAME_SAMPLES, out, 0, out.length);
        } catch (OpusException e) {
            Log.e("OpusCodec", "encode: " + e);
            return -1;
        }
    }

    /** Decodes one frame into pcm (320 samples); returns the samples written. */
    public static synchronized int decodeBytes(byte[] data, short[] pcm) {
        try {
            if (decoder == null) decoder = new OpusDecoder(SAMPLE_RATE, 1);
            return decoder.decode(data, 0, data.length, pcm, 0, FRAME_SAMPLES, false);
        } catch (OpusException e) {
            Log.e("OpusCodec", "decode: " + e);
            return -1;
        }
    }
}
