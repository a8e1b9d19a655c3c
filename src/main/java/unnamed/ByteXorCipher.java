package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * XOR with a repeating key. On bytes (xor) it is its own inverse. On strings,
 * encrypt XORs the UTF-8 bytes of the text with the key's and returns them as Base64 without
 * line breaks (the login forms send passwords this way, keyed with the server's random); decrypt
 * reverses it.
 */
public final class ByteXorCipher {

    private ByteXorCipher() {
    }

    public static byte[] xor(byte[] data, byte[] key) {
        if (data == null || key == null || key.length == 0) return data;
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }

    public static String encrypt(String text, String key) {
        if (text == null) return null;
        byte[] k = key == null ? new byte[0] : key.getBytes(StandardCharsets.UTF_8);
        return Base64.encodeToString(xor(text.getBytes(StandardCharsets.UTF_8), k), Base64.NO_WRAP);
    }

    public static String decrypt(String text, String key) {
        if (text == null) return null;
        byte[] k = key == null ? new byte[0] : key.getBytes(StandardCharsets.UTF_8);
        return new String(xor(Base64.decode(text, Base64.NO_WRAP), k), StandardCharsets.UTF_8);
    }
}
