package net.evdenex.app.telphone.core;

import java.util.Locale;

/**
 * Byte helpers of the Bluetooth core: hex text for logs, and names sent as UTF-16LE.
 */
public final class ByteUtil {
    private ByteUtil() {
    }

    /** {0x0A, 0xFF} gives "0AFF", or "0A FF" with spaces. */
    public static String byte2hex(byte[] data, boolean withSpace) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (withSpace && i > 0) {
                builder.append(' ');
            }
            builder.append(String.format(Locale.US, "%02X", data[i] & 0xFF));
        }
        return builder.toString();
    }

    public static String byte2hex(byte[] data) {
        return byte2hex(data, false);
    }

    /** The bytes of a UTF-16LE text as hex, four digits a character. */
    public static String byte2Unicode(byte[] data) {
        return byte2hex(data, false);
    }

    /** Reads the hex of byte2Unicode back as UTF-16LE text, up to the first 0 character. */
    public static String unicodeToString(String hex) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i + 4 <= hex.length(); i += 4) {
            int low = Integer.parseInt(hex.substring(i, i + 2), 16);
            int high = Integer.parseInt(hex.substring(i + 2, i + 4), 16);
            char c = (char) (high << 8 | low);
            if (c == 0) {
                break;
            }
            builder.append(c);
        }
        return builder.toString();
    }
}
