package com.solrerel.voice.smartconfig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Reads the packet lengths back the way the device does and checks each field and CRC. */
public class AirKissEncoderTest {

    @Test
    public void crcIsCrc8Maxim() {
        assertEquals(0xA1, AirKissEncoder.crc8("123456789".getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    public void lengthsCarryGuideMagicPrefixAndData() {
        String ssid = "家里的WiFi-5G";
        String pwd = "pass word!";
        AirKissEncoder encoder = new AirKissEncoder(ssid, pwd);
        int[] e = encoder.getEncodedData();
        byte[] ssidBytes = ssid.getBytes(StandardCharsets.UTF_8);
        byte[] pwdBytes = pwd.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(pwdBytes, 0, pwdBytes.length);
        expected.write(encoder.getRandomChar());
        expected.write(ssidBytes, 0, ssidBytes.length);
        byte[] data = expected.toByteArray();

        for (int i = 0; i < 20; i++) {
            assertEquals(i % 4 + 1, e[i]);
        }
        for (int i = 20; i < 100; i += 4) { // magic: data length, SSID CRC
            assertEquals(data.length, (e[i] & 0xF) << 4 | e[i + 1] & 0xF);
            assertEquals(AirKissEncoder.crc8(ssidBytes), (e[i + 2] & 0xF) << 4 | e[i + 3] & 0xF);
            assertArrayEquals(new int[]{0x00, 0x10, 0x20, 0x30}, new int[]{e[i] & 0xF0, e[i + 1] & 0xF0, e[i + 2] & 0xF0, e[i + 3] & 0xF0});
        }
        for (int i = 100; i < 180; i += 4) { // prefix: password length and its CRC
            assertEquals(pwdBytes.length, (e[i] & 0xF) << 4 | e[i + 1] & 0xF);
            assertEquals(AirKissEncoder.crc8(new byte[]{(byte) pwdBytes.length}), (e[i + 2] & 0xF) << 4 | e[i + 3] & 0xF);
            assertEquals(0x40, e[i] & 0xF0);
            assertEquals(0x70, e[i + 3] & 0xF0);
        }
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        int i = 180;
        for (int index = 0; i < e.length; index++) {
            assertEquals(0x80 | index, e[i + 1]);
            int n = Math.min(4, data.length - index * 4);
            byte[] block = new byte[n + 1];
            block[0] = (byte) index;
            for (int k = 0; k < n; k++) {
                int v = e[i + 2 + k];
                assertEquals(0x100, v & 0x300);
                block[k + 1] = (byte) v;
            }
            assertEquals(0x80 | AirKissEncoder.crc8(block) & 0x7F, e[i]);
            got.write(block, 1, n);
            i += 2 + n;
        }
        assertEquals(e.length, i);
        assertArrayEquals(data, got.toByteArray());
        assertEquals(180 + (data.length + 3) / 4 * 2 + data.length, e.length);
    }
}
