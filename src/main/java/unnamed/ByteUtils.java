package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

/**
 * Byte helpers for device frames and logs: hex text, unsigned values, and the UTF-16LE names
 * that devices send (as HexUtils reads them).
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    /** {0x0A, 0xFF} gives "0AFF", or "0A, FF" with separators. */
    public static String toHex(byte[] data, boolean separated) {
        StringBuilder sb = new StringBuilder();
        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                if (separated && i > 0) {
                    sb.append(", ");
                }
                sb.append(String.format(Locale.US, "%02X", data[i] & 0xFF));
            }
        }
        return sb.toString();
    }

    public static String toHexString(byte[] data, boolean separated) {
        return toHex(data, separated);
    }

    /** Hex without separators, e.g. a MAC's six bytes as "AABBCCDDEEFF". */
    public static String toHexString(byte[] data) {
        return toHex(data, false);
    }

    /** b AND mask with b widened to int; toUnsigned(b, 255) gives 0..255. */
    public static int toUnsigned(byte b, int mask) {
        return b & mask;
    }

    /** The bytes without their trailing zero padding. */
    public static byte[] trim(byte[] data) {
        int end = data.length;
        while (end > 0 && data[end - 1] == 0) {
            end--;
        }
        return Arrays.copyOf(data, end);
    }

    /** A device's UTF-16LE text; a high zero byte that trim took off the last character is put back. */
    public static String toText(byte[] data) {
        byte[] even = data.length % 2 == 0 ? data : Arrays.copyOf(data, data.length + 1);
        return new String(even, StandardCharsets.UTF_16LE);
    }

    /** A reversed copy, e.g. a MAC sent low byte first. */
    public static byte[] reverse(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = data[data.length - 1 - i];
        }
        return out;
    }

    /** The bytes as hex text; data itself is left as it is. */
    public static String encode(byte[] data) {
        return toHex(data, false);
    }
}
