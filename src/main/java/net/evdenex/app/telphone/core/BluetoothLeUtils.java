/*
 * Static helpers read fields from key-to-bytes SparseArrays, and print and compare both those and
 * Maps of byte arrays. Most readers look only at the entry at index 0, while getBoundUuid uses the
 * last entry. Each reader returns a default (0, false, "", null or an empty array) when the array
 * is null or empty. The multi-byte values are assembled in different orders: big-endian in
 * getNmType, and low byte first in getBoundUuid, getBleManufacturerData and getBleManufacturerKey.
 */
package net.evdenex.app.telphone.core;

import android.util.SparseArray;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

class BluetoothLeUtils {

    static String toString(SparseArray<byte[]> array) {
        if (array == null) {
            return "null";
        }

        if (array.size() == 0) {
            return "{}";
        }

        StringBuilder buffer = new StringBuilder();
        buffer.append('{');
        for (int i = 0; i < array.size(); ++i) {
            // Entries are appended one after another as key=[bytes], with no separator between
            // them.
            buffer.append(array.keyAt(i)).append("=").append(Arrays.toString(array.valueAt(i)));
        }
        buffer.append('}');
        return buffer.toString();
    }

    // type byte sits five bytes before the end of the first manufacturer entry
    static int getType(SparseArray<byte[]> array) {
        if (array == null) {
            return 0;
        }

        if (array.size() == 0) {
            return 0;
        }
        byte[] val = array.valueAt(0);

        if (val == null || val.length < 5) {
            return 0;
        }

        int i = val.length;
        // The mask gives an unsigned value from 0 to 255. For a 12-byte entry, index 7 is read.
        // Entries shorter than 5 bytes return 0.
        int type = val[i - 5] & 0xFF;
        return type;
    }

    static int getNmType(SparseArray<byte[]> array) {
        if (array == null) {
            return 0;
        }

        if (array.size() == 0) {
            return 0;
        }
        byte[] val = array.valueAt(0);

        if (val.length < 10) {
            return 0;
        }

        // Bytes 8 and 9 are joined big-endian into an unsigned 16-bit value: 0x12 followed by 0x34
        // gives 0x1234, which is 4660.
        int type = ((val[8] & 0xFF) << 8) | (val[9] & 0xFF);
        return type;
    }

    static boolean isLanXunChip(SparseArray<byte[]> array) {
        if (array == null) {
            return false;
        }

        if (array.size() == 0) {
            return false;
        }
        byte[] val = array.valueAt(0);

        // At least 10 bytes are required, even though only byte 8 is read.
        if (val.length < 10) {
            return false;
        }

        // highest bit of byte 8 marks the chip
        int type = (val[8] & 0xFF) >> 7;
        // This is true exactly when byte 8 is 0x80 or more.
        return (type == 1);
    }

    static long getBoundUuid(SparseArray<byte[]> array) {
        if (array == null) {
            return 0;
        }

        if (array.size() == 0) {
            return 0;
        }

        // Unlike the other readers, this one takes the entry with the highest index.
        byte[] val = array.valueAt(array.size() - 1);

        StringBuilder res = new StringBuilder();

        if (val != null && val.length >= 4) {
            int len = val.length;
            // last four bytes, read in reverse order as hex
            for (int i = len - 1; i >= len - 4; i--) {
                String sign = Integer.toHexString(val[i] & 0xFF);
                if (sign.length() < 2) {
                    res.append(0);
                }
                res.append(sign);
            }
            // Ending bytes 01 02 03 04 become "04030201", which is 0x04030201 = 67305985. Eight
            // hex digits are at most 0xFFFFFFFF, which always fits in a long.
            return Long.parseLong(res.toString(), 16);
        } else {
            return 0;
        }
    }

    static <T> String toString(Map<T, byte[]> map) {
        if (map == null) {
            return "null";
        }

        if (map.isEmpty()) {
            return "{}";
        }

        StringBuilder buffer = new StringBuilder();
        buffer.append('{');
        Iterator<Map.Entry<T, byte[]>> entries = map.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<T, byte[]> entry = entries.next();
            T key = entry.getKey();
            buffer.append(key)
                    .append("=")
                    .append(Arrays.toString(map.get(key)));

            if (entries.hasNext()) {
                buffer.append(", ");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }

    static boolean equals(SparseArray<byte[]> array, SparseArray<byte[]> obj) {
        if (array == obj) {
            return true;
        }

        if (array == null || obj == null) {
            return false;
        }

        if (array.size() != obj.size()) {
            return false;
        }

        // SparseArray keeps its keys in ascending order, so comparing by index pairs up matching
        // keys. Values are compared by content.
        for (int i = 0; i < array.size(); i++) {
            if (array.keyAt(i) != obj.keyAt(i) || !Arrays.equals(array.valueAt(i), obj.valueAt(i))) {
                return false;
            }
        }

        return true;
    }

    static <T> boolean equals(Map<T, byte[]> map, Map<T, byte[]> obj) {
        if (map == obj) {
            return true;
        }

        if (map == null || obj == null) {
            return false;
        }

        if (map.size() != obj.size()) {
            return false;
        }

        Set<T> keys = map.keySet();
        if (!keys.equals(obj.keySet())) {
            return false;
        }

        for (T key : keys) {
            // deepEquals compares the byte arrays by content rather than by reference.
            if (!Objects.deepEquals(map.get(key), obj.get(key))) {
                return false;
            }
        }

        return true;
    }

    static byte[] getBleManufacturerData(SparseArray<byte[]> array) {
        if (array == null) {
            return null;
        }

        if (array.size() == 0) {
            return new byte[0];
        }

        int key = array.keyAt(0);
        byte[] val = array.valueAt(0);
        // Two bytes are prepended for the key, low byte first: key 0x1234 with data [AA] gives
        // [34, 12, AA].
        byte[] data = new byte[val.length + 2];
        System.arraycopy(val, 0, data, 2, val.length);
        data[0] = (byte) (key & 0xFF);
        data[1] = (byte) ((key >> 8) & 0xFF);
        return data;
    }

    static String getBleManufacturerKey(SparseArray<byte[]> array) {
        if (array == null || array.size() == 0) {
            return "";
        }
        int key = array.keyAt(0);
        // The key comes out in the same low-byte-first order as text, so 0x1234 gives "3412".
        return String.format("%02X%02X", key & 0xFF, (key >> 8) & 0xFF);
    }

    static String byte2HexString(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02X on a Byte prints negative values as unsigned, so (byte) -1 gives "FF" and
            // [0x0A, 0xFF] gives "0AFF".
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
