package com.solrerel.voice.smartconfig;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Encodes a Wi-Fi name and password for AirKiss provisioning: every value of getEncodedData() is
 * sent as the length of one broadcast UDP packet, which the unconfigured device sniffs. The data
 * carried is the password, a random char and the SSID; the device answers with that random char.
 */
public class AirKissEncoder {

    private final List<Integer> encoded = new ArrayList<>();
    private final char randomChar;

    public AirKissEncoder(String ssid, String password) {
        randomChar = (char) new Random().nextInt(127);
        byte[] ssidBytes = ssid.getBytes(StandardCharsets.UTF_8);
        byte[] pwdBytes = password.getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[pwdBytes.length + 1 + ssidBytes.length];
        System.arraycopy(pwdBytes, 0, data, 0, pwdBytes.length);
        data[pwdBytes.length] = (byte) randomChar;
        System.arraycopy(ssidBytes, 0, data, pwdBytes.length + 1, ssidBytes.length);

        // Guide code: lengths 1..4, so the device can find the length offset of the channel.
        for (int i = 0; i < 5; i++) {
            add(1, 2, 3, 4);
        }
        // Magic code: the total data length and the SSID's CRC, a nibble per packet.
        int ssidCrc = crc8(ssidBytes);
        for (int i = 0; i < 20; i++) {
            add((data.length >> 4) & 0xF, 0x10 | (data.length & 0xF), 0x20 | ((ssidCrc >> 4) & 0xF), 0x30 | (ssidCrc & 0xF));
        }
        // Prefix code: the password length and its CRC.
        int pwdCrc = crc8(new byte[]{(byte) pwdBytes.length});
        for (int i = 0; i < 20; i++) {
            add(0x40 | ((pwdBytes.length >> 4) & 0xF), 0x50 | (pwdBytes.length & 0xF), 0x60 | ((pwdCrc >> 4) & 0xF), 0x70 | (pwdCrc & 0xF));
        }
        // Sequences: 4 data bytes each, behind a header of the block's CRC and index.
        for (int index = 0; index * 4 < data.length; index++) {
            int end = Math.min(data.length, index * 4 + 4);
            byte[] block = new byte[end - index * 4 + 1];
            block[0] = (byte) index;
            System.arraycopy(data, index * 4, block, 1, block.length - 1);
            add(0x80 | (crc8(block) & 0x7F), 0x80 | index);
            for (int i = 1; i < block.length; i++) {
                add(0x100 | (block[i] & 0xFF));
            }
        }
    }

    private void add(int... lengths) {
        for (int length : lengths) {
            encoded.add(length);
        }
    }

    /** CRC-8 (polynomial 0x31, reflected), as AirKiss checks its fields. */
    static int crc8(byte[] bytes) {
        int crc = 0;
        for (byte b : bytes) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8C : crc >>> 1;
            }
        }
        return crc;
    }

    public int[] getEncodedData() {
        int[] result = new int[encoded.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = encoded.get(i);
        }
        return result;
    }

    public char getRandomChar() {
        return randomChar;
    }
}
