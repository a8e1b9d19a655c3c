package com.solrerel.voice.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;

import unnamed.TimeUtils;

/** Rules the voice files and the no-auto-play hours of NetWorkerService rest on. */
@RunWith(RobolectricTestRunner.class)
public class VoiceAndQuietHoursRulesTest {

    /** A 40-byte opus frame is stored as one 48-byte block under the device's UUID, and read back. */
    @Test
    public void voiceFrameEncryptsTo48BytesAndBack() {
        byte[] frame = new byte[40];
        for (int i = 0; i < frame.length; i++) frame[i] = (byte) (i * 7);
        byte[] key = "123e4567-e89b-12d3-a456-426614174000".getBytes();

        byte[] stored = AESCipher.aesEncryptBytes(frame, key);
        assertEquals(48, stored.length);
        assertFalse(Arrays.equals(Arrays.copyOf(stored, 40), frame));
        assertArrayEquals(frame, AESCipher.aesDecryptBytes(stored, key));
        assertFalse(Arrays.equals(frame, AESCipher.aesDecryptBytes(stored, "another-device".getBytes())));
    }

    /** PCM is 16-bit little endian both ways. */
    @Test
    public void pcmSamplesAreLittleEndian() {
        short[] samples = ByteUtil.byteArray2ShortArray(new byte[]{0x01, 0x02, (byte) 0xff, (byte) 0x7f, 0x00, (byte) 0x80});
        assertArrayEquals(new short[]{0x0201, 0x7fff, (short) 0x8000}, samples);
        assertArrayEquals(new byte[]{0x01, 0x02, (byte) 0xff, (byte) 0x7f, 0x00, (byte) 0x80},
                ByteUtil.shortArray2ByteArray(samples));
    }

    /** A window whose end is not after its begin runs over midnight (hours as the chat settings give them). */
    @Test
    public void quietHoursWindowMayRunOverMidnight() {
        int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        assertTrue(TimeUtils.isCurrentInTimeScope((h + 23) % 24, 0, (h + 1) % 24, 0));
        assertFalse(TimeUtils.isCurrentInTimeScope((h + 1) % 24, 0, h, 0));
        assertTrue(TimeUtils.isCurrentInTimeScope(22, 0, 22, 0));
    }
}
