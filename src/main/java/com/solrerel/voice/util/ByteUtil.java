package com.solrerel.voice.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Conversions between PCM bytes and samples (16-bit little endian). */
public final class ByteUtil {

    private ByteUtil() {
    }

    public static short[] byteArray2ShortArray(byte[] bytes) {
        short[] out = new short[bytes.length / 2];
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(out);
        return out;
    }

    public static byte[] shortArray2ByteArray(short[] shorts) {
        ByteBuffer buf = ByteBuffer.allocate(shorts.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        buf.asShortBuffer().put(shorts);
        return buf.array();
    }
}
