package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Text and number conversions for the sound box frames. Text travels as UTF-16LE (low byte
 * first, as BTRUtil.string2Byte writes it); a song id is two bytes, low byte first; a time or
 * length is an unsigned number, low byte first (as BTRUtil.cGetMusicTime reads it).
 */
public final class HexUtils {

    private HexUtils() {
    }

    /** Text to the bytes the device takes. */
    public static byte[] stringToBytes(String text) {
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_16LE);
    }

    /** Same as stringToBytes: the text's bytes as sent in a query or note. */
    public static byte[] hexStringToBytes(String text) {
        return stringToBytes(text);
    }

    /** Bytes the device sent back to text. */
    public static String decodeString(byte[] data) {
        return data == null ? "" : new String(data, StandardCharsets.UTF_16LE);
    }

    /** The song id in bytes 0-1, low byte first. */
    public static int bytesToId(byte[] data) {
        if (data == null || data.length < 2) {
            return -1;
        }
        return (data[0] & 0xFF) | ((data[1] & 0xFF) << 8);
    }

    /** What follows the two id bytes. */
    public static byte[] subBytes(byte[] data) {
        if (data == null || data.length <= 2) {
            return new byte[0];
        }
        return Arrays.copyOfRange(data, 2, data.length);
    }

    /** Unsigned number of up to four bytes, low byte first. */
    public static int bytesToInt(byte[] data) {
        int value = 0;
        if (data == null) {
            return 0;
        }
        for (int i = Math.min(data.length, 4) - 1; i >= 0; i--) {
            value = (value << 8) | (data[i] & 0xFF);
        }
        return value;
    }

    public static int bytesToNumber(byte[] data) {
        return bytesToInt(data);
    }

    /** Uppercase hex, two digits per byte. */
    public static String bytesToHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        if (data != null) {
            for (byte b : data) {
                sb.append(String.format("%02X", b & 0xFF));
            }
        }
        return sb.toString();
    }

    /** Hex digits back to the text whose bytes they spell. */
    public static String hexToText(String hex) {
        if (hex == null) {
            return "";
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return decodeString(data);
    }
}
