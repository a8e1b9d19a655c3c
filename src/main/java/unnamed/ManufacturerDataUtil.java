package unnamed;

import android.util.SparseArray;

import java.util.Locale;

/**
 * Reads the manufacturer data of an advertisement: the key is the first manufacturer id as four
 * hex digits (id 0x4E4D gives "4E4D"), the payload its bytes.
 */
public final class ManufacturerDataUtil {
    private ManufacturerDataUtil() {
    }

    public static String getKey(SparseArray<byte[]> data) {
        if (data == null || data.size() == 0) {
            return "";
        }
        int id = data.keyAt(0);
        return String.format(Locale.US, "%04X", id & 0xFFFF);
    }

    public static byte[] getPayload(SparseArray<byte[]> data) {
        if (data == null || data.size() == 0 || data.valueAt(0) == null) {
            return new byte[0];
        }
        return data.valueAt(0);
    }

    public static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format(Locale.US, "%02X", b & 0xFF));
        }
        return builder.toString();
    }
}
